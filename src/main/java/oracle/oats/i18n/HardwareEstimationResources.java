package oracle.oats.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class loads the Hardware Estimation Wizard resource bundle.
 * 
 */
public class HardwareEstimationResources {

    public static final String RESOURCE_BUNDLE = "oracle.oats.i18n.HardwareEstimation";

    /**
     * Returns the ResourceBundle for Hardware Estimation Wizard
     * 
     * @param locale the locale for the bundle
     */
    public static ResourceBundle getLocalizedResourceBundle(Locale locale) {
        // Shares the process-wide wrapper cache. Throws MissingResourceException if the bundle
        // cannot be loaded.
        return CommonResourceBundle.getBundle(RESOURCE_BUNDLE).getResourceBundle(locale);
    }

    /**
     * Returns the localized string for the given key
     * 
     * @param key the key in the bundle
     * @param locale the requested locale
     */
    public static String getLocalizedString(String key, Locale locale) {
        // Returns the key itself when the bundle lacks it.
        return CommonResourceBundle.getBundle(RESOURCE_BUNDLE).getString(key, locale);
    }
}
