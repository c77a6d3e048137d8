package oracle.oats.utilities.osgi;

/**
 * An OSGi bundle version (major.minor.micro.qualifier), as implemented by
 * <code>org.osgi.framework.Version</code>.
 */
public class Version extends org.osgi.framework.Version {

    /** The empty version "0.0.0". */
    public static final Version emptyVersion = new Version(0, 0, 0);

    public Version(final int major, final int minor, final int micro) {
        super(major, minor, micro);
    }

    /**
     * Parses a version of the form major[.minor[.micro[.qualifier]]].
     *
     * @param version
     * @throws IllegalArgumentException if the version is malformed.
     */
    public Version(final String version) {
        super(version);
    }
}
