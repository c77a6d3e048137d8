package oracle.oats.i18n;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Common class for loading "ResourceBundles" or (". properties" files)
 * 
 */
public class CommonResourceBundle {
    /**
     * Process-wide cache of wrappers keyed by bundle name. Entries are never removed.
     */
    private static Map<String, CommonResourceBundle> m_bundleMap = Collections
            .synchronizedMap(new HashMap<String, CommonResourceBundle>());

    private Map<Locale, ResourceBundle> m_localeMap;

    private String m_bundleName;

    /**
     * Retrieve a resource bundle for the specified bundle name
     * 
     * @param key bundle name
     * @return resource bundle
     */
    public static CommonResourceBundle getBundle(String key) {
        // Check and insert under one lock, so concurrent callers always get the same wrapper for a
        // name. A null name throws from the constructor before anything is cached.
        synchronized (m_bundleMap) {
            if (m_bundleMap.containsKey(key)) {
                return m_bundleMap.get(key);
            } else {
                final CommonResourceBundle rb = new CommonResourceBundle(key);
                m_bundleMap.put(key, rb);
                return rb;
            }
        }
    }

    /**
     * Constructor for a wrapper class around a bundle
     * 
     * @param bundleName the name of the bundle to load
     */
    public CommonResourceBundle(String bundleName) {
        if (bundleName == null) {
            throw new NullPointerException("must be non-null: bundleName");
        }
        this.m_bundleName = bundleName;

        m_localeMap = Collections.synchronizedMap(new HashMap<Locale, ResourceBundle>());
    }

    /**
     * Get the resource bundle instance for the requested locale
     * 
     * @param locale locale to use for the returned bundle
     * @return the resource bundle for the desired locale
     * @throws MissingResourceException if the bundle cannot be found
     */
    public ResourceBundle getResourceBundle(Locale locale) throws MissingResourceException {
        // A null locale means the JVM default at the time of the call.
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Check and put are not atomic, so two threads may both load, and the later put replaces
        // the earlier. A failed load throws MissingResourceException and caches nothing, so the
        // next call retries.
        if (!m_localeMap.containsKey(locale)) {
            // Loads with the calling thread's context class loader. The cache is keyed only by
            // locale, so the first loader to succeed serves all later callers.
            final ResourceBundle current = ResourceBundle.getBundle(m_bundleName, locale, Thread.currentThread()
                    .getContextClassLoader());
            m_localeMap.put(locale, current);
        }

        return m_localeMap.get(locale);
    }

    /**
     * Get a localized string for the specified key
     * 
     * @param key the resource key for the string
     * @param locale the locale to retrieve the string for
     * 
     * @return the localized string value
     */
    public String getString(String key, Locale locale) {
        final ResourceBundle rb = getResourceBundle(locale);
        try {
            // A missing key returns the key itself, but a missing bundle still throws from
            // getResourceBundle.
            return rb.getString(key);
        } catch (final MissingResourceException e) {
            return key;
        }
    }
}
