/*
 * Immutable set of four edge distances, convertible from an Android Rect or Insets and back to
 * platform Insets. Every instance is made through of, which hands back the shared EMPTY instance
 * when all four values are zero. Equality and hashing compare the four fields, so two equal values
 * need not be the same object.
 */
package app.insets;

import android.graphics.Insets;
import android.graphics.Rect;

/**
 * 方向是距四边缘的距离
 */
public final class EdgeInsets {
    public static final EdgeInsets EMPTY = new EdgeInsets(0, 0, 0, 0);

    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    private EdgeInsets(int l, int t, int r, int b) {
        left = l;
        top = t;
        right = r;
        bottom = b;
    }

    public static EdgeInsets union(EdgeInsets a, EdgeInsets b) {
        // Takes the larger value per edge, e.g. (10,0,5,0) and (4,8,5,0) give (10,8,5,0); negative
        // values take part in the max like any other.
        return of(Math.max(a.left, b.left), Math.max(a.top, b.top), Math.max(a.right, b.right), Math.max(a.bottom, b.bottom));
    }


    public static EdgeInsets of(int left, int top, int right, int bottom) {
        // All-zero input returns EMPTY instead of allocating a new instance.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return EMPTY;
        }
        return new EdgeInsets(left, top, right, bottom);
    }

    public static EdgeInsets ofRect(Rect r) {
        return of(r.left, r.top, r.right, r.bottom);
    }

    public static EdgeInsets ofInsets(Insets i) {
        return of(i.left, i.top, i.right, i.bottom);
    }

    public Insets toPlatformInsets() {
        return Insets.of(left, top, right, bottom);
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        EdgeInsets insets = (EdgeInsets) obj;
        return bottom == insets.bottom &&
                left == insets.left &&
                right == insets.right &&
                top == insets.top;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal insets hash equally.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }
}
