// Stand-in for the host platform, written for this project.
package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * A toolbar item was clicked.
 */
public class ItemClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final String operationKey;

    public ItemClickEvent(Object source, String operationKey) {
        super(source);
        this.operationKey = operationKey;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
