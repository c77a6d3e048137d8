package oracle.oats.exception;

/**
 * Exception that is thrown when a session is not found.
 */
public class SessionNotFoundException extends UtilitiesException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public SessionNotFoundException(String name) {
        // The name fills {0} of the "sessionNotFound" message.
        super("sessionNotFound", new Object[] { name }, null);
    }
}
