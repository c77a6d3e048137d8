package oracle.oats.utilities.osgi;

/**
 * An OSGi version range such as "[1.0.0,2.0.0)", or a single minimum version, as implemented by
 * <code>org.eclipse.osgi.service.resolver.VersionRange</code>.
 */
public class VersionRange extends org.eclipse.osgi.service.resolver.VersionRange {

    /** The range that includes every version (minimum 0.0.0, no maximum). */
    public static final VersionRange emptyRange = new VersionRange(null);

    /**
     * Parses a version range; a null or empty string gives the range of all versions.
     *
     * @param versionRange
     * @throws IllegalArgumentException if the range is malformed.
     */
    public VersionRange(final String versionRange) {
        super(versionRange);
    }
}
