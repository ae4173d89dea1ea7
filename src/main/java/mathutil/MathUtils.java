/*
 * Clamps an int into [min, max], checking the lower bound first, so clamp(15, 0, 10) gives 10.
 */
package mathutil;

public class MathUtils {
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        }
        return value;
    }
}
