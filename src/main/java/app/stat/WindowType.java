package app.stat;

/**
 * getValue returns the number as text, e.g. FloatWindow gives "2".
 */
public enum WindowType {
    PopWindow(1),
    FloatWindow(2);

    WindowType(int value) {
        this.value = value;
    }

    public String getValue() {
        return String.valueOf(value);
    }
    private int value;
}
