// Stand-in for the host platform, written for this project.
package kd.bos.form.events;

/**
 * A form this one showed was closed, with the data it returned.
 */
public class ClosedCallBackEvent {
    private final String actionId;
    private final Object returnData;

    public ClosedCallBackEvent(String actionId, Object returnData) {
        this.actionId = actionId;
        this.returnData = returnData;
    }

    public String getActionId() {
        return actionId;
    }

    public Object getReturnData() {
        return returnData;
    }
}
