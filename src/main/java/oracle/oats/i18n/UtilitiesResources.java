package oracle.oats.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class loads the OATs Utilities resource bundle.
 * 
 */
public final class UtilitiesResources extends CommonResourceBundle {

    /**
     * Same name UtilitiesException uses, so both share one cached wrapper.
     */
    public static final String RESOURCE_BUNDLE = "oracle.oats.i18n.Utilities";

    /**
     * Constructor.
     */
    private UtilitiesResources() {
        super(RESOURCE_BUNDLE);
    }

    /**
     * Returns the ResourceBundle for OATs utilities
     * 
     * @param locale the locale for the bundle
     */
    public static ResourceBundle getLocalizedResourceBundle(Locale locale) {
        // Goes through the shared cache, which holds plain CommonResourceBundle instances.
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
