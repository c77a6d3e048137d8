package oracle.oats.exception;

/**
 * An exception thrown to indicate that a request was rejected. May have a
 * String which explains the reason for the rejection.
 */
public class RequestRejectedException extends UtilitiesException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor with no message
     */
    public RequestRejectedException() {
        // Null parts become an empty array in the base class.
        super("requestRejectedNoReason", null, null);
    }

    /**
     * Constructor with message explaining why the request was rejected.
     */
    public RequestRejectedException(String message) {
        // The reason fills {0} of "requestRejected". Constructors without a reason use
        // "requestRejectedNoReason".
        super("requestRejected", new Object[] { message }, null);
    }

    /**
     * Constructor with message explaining why the request was rejected.
     */
    public RequestRejectedException(String message, Throwable cause) {
        super("requestRejected", new Object[] { message }, cause);
    }

    /**
     * Constructor with a cause
     */
    public RequestRejectedException(Throwable cause) {
        super("requestRejectedNoReason", null, cause);
    }
}
