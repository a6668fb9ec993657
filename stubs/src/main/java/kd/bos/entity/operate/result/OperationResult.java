// Stand-in for the host platform, written for this project.
package kd.bos.entity.operate.result;

/**
 * The result of a form operation.
 */
public class OperationResult {
    private final boolean success;
    private final String message;

    public OperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
