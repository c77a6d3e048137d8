package oracle.oats.i18n;

import java.util.Locale;

/**
 * Interface for classes that are responsible for providing localized messages.
 * 
 * A resource pair in the following format is expected in the properties file:
 * atr.alias.duplicate=Alias ''{0}'' is defined multiple times
 * 
 */
public interface ILocalizer {

    /**
     * Get the current locale configured
     * 
     * @return current locale
     */
    Locale getLocale();

    /**
     * Get message for the given key based on the current locale parameter
     * 
     * @param keyname name for the property key for which the message is required
     * @return String message for the given key
     */
    String getMessage(String keyName);

    /**
     * Get the formatted message for the given key based on the current locale
     * parameter. The resource message could have embedded ''{n}'' tokens where ''n''
     * is an integer value that can be substituted with a given parameter.
     * 
     * @param keyname name for the property key for which the message is required
     * @param parameter String parameter that shall be substituted in the message
     * @return String message
     */
    String getMessage(String keyName, String parameter);

    /**
     * Check message exists for the given key based on the current locale parameter
     * 
     * @param keyname name for the property key for which the message is required
     * @return if message exists
     */
    boolean hasMessage(String keyName);

    /**
     * Check formatted message for the given key based on the current locale
     * parameter. The resource message could have embedded ''{n}'' tokens where ''n''
     * is an integer value that can be substituted with a given parameter.
     * 
     * @param keyname key for the required property
     * @return if message exists
     */
    boolean hasMessage(String keyName, String parameter);
}
