package oracle.oats.exception;

/**
 * Exception that is thrown when a operation on a session fails.
 */
public class SessionOperationException extends UtilitiesException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public SessionOperationException() {
        super("sessionOpFailed", null, null);
    }

    /**
     * Constructor
     */
    public SessionOperationException(String errStr) {
        // errStr is used as the bundle key, not literal text. The no-arg and cause-only
        // constructors use "sessionOpFailed".
        super(errStr, null, null);
    }

    /**
     * Constructor
     */
    public SessionOperationException(String message, Throwable cause) {
        super(message, null, cause);
    }

    /**
     * Constructor
     */
    public SessionOperationException(Throwable cause) {
        super("sessionOpFailed", null, cause);
    }
}
