// Stand-in for the host platform, written for this project.
package kd.bos.form.events;

import kd.bos.form.operate.FormOperate;

/**
 * An operation is about to run; a plugin may cancel it.
 */
public class BeforeDoOperationEventArgs {
    private final FormOperate source;
    private boolean cancel;

    public BeforeDoOperationEventArgs(FormOperate source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
