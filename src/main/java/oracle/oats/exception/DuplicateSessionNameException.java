package oracle.oats.exception;

/**
 * Exception that is thrown when an attempt is made to create a session with the
 * same name as an existing session.
 */
public class DuplicateSessionNameException extends UtilitiesException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public DuplicateSessionNameException(String name) {
        // The name fills {0} of the "dupSessionName" message; there is no cause.
        super("dupSessionName", new Object[] { name }, null);
    }
}
