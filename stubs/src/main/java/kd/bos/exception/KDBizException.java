// Stand-in for the host platform, written for this project.
package kd.bos.exception;

/**
 * A business error shown to the user.
 */
public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
