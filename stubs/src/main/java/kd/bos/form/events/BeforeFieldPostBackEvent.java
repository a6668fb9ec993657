// Stand-in for the host platform, written for this project.
package kd.bos.form.events;

/**
 * A value the user entered is about to reach the model; a plugin may cancel it.
 */
public class BeforeFieldPostBackEvent {
    private final String key;
    private final Object value;
    private final int rowIndex;
    private boolean cancel;

    public BeforeFieldPostBackEvent(String key, Object value, int rowIndex) {
        this.key = key;
        this.value = value;
        this.rowIndex = rowIndex;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
