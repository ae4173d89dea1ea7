/*
 * Event categories, each carrying the string value sent for it in reports.
 */
package app.stat;

public enum EventType {
    Default("default"),
    Show("view"),
    Click("click"),

    Media("media");

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return String.valueOf(value);
    }
    private String value;
}
