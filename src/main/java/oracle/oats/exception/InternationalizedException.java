package oracle.oats.exception;

import java.util.Locale;

/**
 * Contract for exceptions whose text is looked up by key in a resource bundle and filled with
 * message parts. GENERIC_KEY is the key used when none is given. getMessage is expected to return
 * English text with the error code appended.
 */
public interface InternationalizedException {

    /**
     * The key that provides the generic description.
     */
    public static final String GENERIC_KEY = "genericException";

    /**
     * Get a human-readable description of the event in the locale requested if one
     * is available. The returned String will account for any embedded parameter
     * markers as well as any error code appended to the description.
     * 
     * @param locale the locale for which the description should be formulated.
     * @return the human-readable description of the event in the locale provided.
     *         If the locale could not be found the English version should be
     *         returned. If no English version is found then the code should be
     *         returned.
     */
    public String getErrorDescription(Locale locale);

    /**
     * Get the message key that describes the event.
     * 
     * @return the message key of the event.
     */
    public String getDescription();

    /**
     * Returns an array of objects that can be utilized as parts of the final
     * message formatting.
     * 
     * @return the array of parts, or an empty array if there are no objects to
     *         use.
     */
    public Object[] getMessageParts();

    /**
     * Get a human-readable description of the event in English. The returned
     * String will account for any embedded parameter markers as well as any error
     * code appended to the description.
     * 
     * @return the human-readable description of the event.
     */
    public String getMessage();
}
