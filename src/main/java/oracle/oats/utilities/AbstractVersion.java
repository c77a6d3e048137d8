package oracle.oats.utilities;

/**
 * Represents a version with three components: major, minor, and revision.
 */
public abstract class AbstractVersion implements Comparable<AbstractVersion>
 {
	private final int major;
	private final int minor;
	private final int revision;

	/**
	 * Constructs a new version. Major version must be greater than or equal to 1, minor version must
	 * be between 0 and 99 (inclusive), revision must be between 0 and 9999 (inclusive).
	 * 
	 * @param major major version number (must be >= 1).
	 * @param minor minor version number (must be between 0 and 99 inclusive).
	 * @param revision revision number (must be between 0 and 9999 inclusive).
	 */
	public AbstractVersion(int major, int minor, int revision){
		if (major < 1) throw new IllegalArgumentException("major");
		if (minor < 0 || minor > 99) throw new IllegalArgumentException("minor");
		if (revision < 0 || revision > 9999) throw new IllegalArgumentException("revision");

		this.major = major;
		this.minor = minor;
		this.revision = revision;
	}

	public int compareTo(AbstractVersion o)
	{
		// The constructor bounds keep the fields apart in one int, since 99*10000 < 1000000 and
		// 9999 < 10000. For example, 2.5.30 becomes 2050030.
		int version = major * 1000000 + minor * 10000 + revision;
		int otherVersion = o.major * 1000000 +o.minor * 10000 + o.revision;
		
		// signum reduces the difference to -1, 0 or 1.
		return (int)Math.signum(version - otherVersion);
	}

	public int getMajor() { return major; }

	public int getMinor() { return minor; }

	public int getRevision() { return revision; }

	@Override
	public String toString()
	{
		return String.format("%d.%d.%d", major, minor, revision);
	}
}
