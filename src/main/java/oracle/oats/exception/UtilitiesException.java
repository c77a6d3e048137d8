package oracle.oats.exception;

/**
 * Exception utilities operations
 */
public class UtilitiesException extends AbstractInternationalizedException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor with no parameters or rootcause
     */
    public UtilitiesException() {
        // Every constructor but the four-argument one uses this bundle name, the same as
        // UtilitiesResources.RESOURCE_BUNDLE.
        super("oracle.oats.i18n.Utilities");
    }

    /**
     * Constructor requiring root cause
     */
    public UtilitiesException(Throwable cause) {
        super("oracle.oats.i18n.Utilities", cause);
    }

    /**
     * Constructor with error message, parameter array and root "cause"
     */
    public UtilitiesException(String key, Object[] parts, Throwable cause) {
        super("oracle.oats.i18n.Utilities", key, parts, cause);
    }

    /**
     * Constructor with specific resource bundle key, error message, parameter array
     * and root "cause"
     */
    public UtilitiesException(String rb, String key, Object[] parts, Throwable cause) {
        // Lets a subclass read its keys from a different bundle.
        super(rb, key, parts, cause);
    }

}
