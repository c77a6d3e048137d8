package oracle.oats.xml;

import oracle.oats.exception.UtilitiesException;

/**
 *
 * Exception thrown when a serialization problem is encountered
 */
public class XMLSerializationException extends UtilitiesException {

    /**
     * Keep fixed unless the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor with the exception description and exception cause
     *
     * @param description            the exception description
     * @param exception                the exception cause
     */
    public XMLSerializationException(String description, Throwable exception)
    {
        // No description parameters are passed, only the description and cause.
        super(description, null, exception);
    }

    /**
     * Constructor with the exception description, parameters for the description
     * message, and exception cause
     *
     * @param description
     *            the exception description
     * @param descriptionParameter
     *            parameters for the description message
     * @param exception
     *            the exception cause
     */
    public XMLSerializationException(String description, Object[] descriptionParameter, Throwable exception) {
        // All arguments pass through unchanged to UtilitiesException.
        super(description, descriptionParameter, exception);
    }

    /**
     * Constructor with the path to the correct resource bundle, the exception description, parameters for the
     * description message, and exception cause
     *
     * @param baseName
     *            the path to the properties file holding resource messages
     * @param description
     *            the exception description
     * @param descriptionParameter
     *            parameters for the description message
     * @param exception
     *            the exception cause
     */
    public XMLSerializationException(String baseName, String description, Object[] descriptionParameter, Throwable exception) {
        // Same as the three-argument form, but baseName names the properties file that holds the
        // messages.
        super(baseName, description, descriptionParameter, exception);
    }
}
