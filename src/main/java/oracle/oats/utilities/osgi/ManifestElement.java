package oracle.oats.utilities.osgi;

/**
 * One element of a parsed manifest header, handing on to
 * <code>org.eclipse.osgi.util.ManifestElement</code>.
 */
public class ManifestElement {

    private final org.eclipse.osgi.util.ManifestElement m_oElement;

    private ManifestElement(final org.eclipse.osgi.util.ManifestElement element) {
        m_oElement = element;
    }

    /**
     * Parses a manifest header value into its elements.
     *
     * @param header the header name, used in error messages.
     * @param value the header value.
     * @return the elements, or null if the value is null.
     * @throws BundleException if the value is malformed; the original exception is nested.
     */
    public static ManifestElement[] parseHeader(final String header, final String value) throws BundleException {
        org.eclipse.osgi.util.ManifestElement[] elements;
        try {
            elements = org.eclipse.osgi.util.ManifestElement.parseHeader(header, value);
        } catch (org.osgi.framework.BundleException e) {
            throw new BundleException(e.getMessage(), e);
        }
        if (elements == null) {
            return null;
        }
        ManifestElement[] ret = new ManifestElement[elements.length];
        for (int i = 0; i < elements.length; i++) {
            ret[i] = new ManifestElement(elements[i]);
        }
        return ret;
    }

    /**
     * Returns the value of the element, e.g. the bundle name.
     *
     * @return
     */
    public String getValue() {
        return m_oElement.getValue();
    }

    /**
     * Returns the value of the named attribute, or null if the element has none.
     *
     * @param key
     * @return
     */
    public String getAttribute(final String key) {
        return m_oElement.getAttribute(key);
    }
}
