// Stand-in for the host platform, written for this project.
package kd.bos.form.control.events;

/**
 * A toolbar item is about to be clicked; a listener may cancel.
 */
public class BeforeItemClickEvent extends ItemClickEvent {
    private static final long serialVersionUID = 1L;
    private boolean cancel;

    public BeforeItemClickEvent(Object source, String operationKey) {
        super(source, operationKey);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
