// Stand-in for the host platform, written for this project.
package kd.bos.form.events;

/**
 * A hyperlink in a list was clicked; a plugin may cancel the default handling.
 */
public class HyperLinkClickArgs {
    private final String fieldName;
    private boolean cancel;

    public HyperLinkClickArgs(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
