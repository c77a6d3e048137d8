package oracle.oats.utilities.osgi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import oracle.oats.util.ArrayUtil;

public class ScriptVersionUtility {
    public static final String VERSION_FILE = "version.txt"; //$NON-NLS-1$
    public static final Version VERSION90 = new Version(2, 3, 0);
    public static final String VERSION_NAME = "version"; //$NON-NLS-1$
    private static final Version VERSION91 = new Version(2, 4, 0);
    private static final Version VERSION92_PRERELEASE = new Version(2, 5, 0);
    private static final Version VERSION12_3 = new Version(2, 9, 0);

    public static final String SAVED_VERSION = "saved_version"; //$NON-NLS-1$
    public static final String CREATED_VERSION = "created_version"; //$NON-NLS-1$
    public static final String BROWSER_VERSION = "browser"; //$NON-NLS-1$
    public static final String CREATED_MARKETING_VERSION = "created_marketing_version"; //$NON-NLS-1$
    public static final String SAVED_MARKETING_VERISON = "saved_marketing_version"; //$NON-NLS-1$

    /**
     * Returns the version of the script stored within the script jar file as a <code>Version</code>
     * object.
     *
     * @param instream
     * @return the saved or created version from script.properties, else the version derived from
     *         version.txt, else VERSION90; an empty version if reading fails.
     */
    public static Version getScriptVersion(final JarInputStream instream) {
        // script.properties wins: saved_version, else created_version, returned as soon as it is
        // read, even if version.txt came earlier. Otherwise the mapped version.txt value is
        // returned. If neither gives a version, the result is VERSION90 (2.3.0).
        Version version = Version.emptyVersion;
        Version versionFileVersion = null;
        try {
            JarEntry entry = instream.getNextJarEntry();
            byte[] entryData = null;
            int entrySize = 0;
            while (entry != null) {
                if (entry.isDirectory()) {
                    entry = instream.getNextJarEntry();
                    continue;
                }
                entrySize = (int) entry.getSize();
                if (entrySize != 0) {
                    // Matching is by suffix, so any entry whose name ends in "script.properties"
                    // qualifies, including nested paths. If it has neither version key, the scan
                    // goes on.
                    if (entry.getName().endsWith("script.properties")) { //$NON-NLS-1$
                        entryData = ArrayUtil.readUntilEOF(instream, entrySize);
                        ByteArrayInputStream bStream = new ByteArrayInputStream(entryData);
                        Properties props = new Properties();
                        props.load(bStream);
                        String sVersion = props.getProperty(SAVED_VERSION);
                        if ((sVersion != null) && (sVersion.length() != 0)) {
                            return new Version(sVersion);
                        }
                        sVersion = props.getProperty(CREATED_VERSION);
                        if ((sVersion != null) && (sVersion.length() != 0)) {
                            return new Version(sVersion);
                        }
                    }
                    else if (entry.getName().endsWith(VERSION_FILE)) {
                        entryData = ArrayUtil.readUntilEOF(instream, entrySize);
                        ByteArrayInputStream bStream = new ByteArrayInputStream(entryData);
                        Properties props = new Properties();
                        props.load(bStream);
                        String sVersion = props.getProperty(VERSION_NAME);
                        if ((sVersion != null) && (sVersion.length() != 0)) {
                            version = new Version(sVersion);
                        }
                        // This runs even when version.txt lacks a version property, so any
                        // version.txt replaces the VERSION90 fallback. An unmapped value such as
                        // 10.0 makes the method return an empty version.
                        versionFileVersion = getVersionByVersionFileVersion(version);
                    }
                }
                entry = instream.getNextJarEntry();
            }
        }
        catch (IOException e) {
            // Any read failure, even partway through the jar, gives Version.emptyVersion.
            return Version.emptyVersion;
        }

        if(null != versionFileVersion){
            return versionFileVersion;
        } else{
            return VERSION90;
        }
    }

    /**
     * Checks whether the script stored within the script jar file is an asset version or later.
     *
     * @param instream
     * @return true if this is an asset version or later, false otherwise.
     */
    public static boolean isAssetVersion(final JarInputStream instream) {
        // Consumes the stream through getScriptVersion, so the same stream cannot be read again.
        // Asset versions start at VERSION91, 2.4.0, inclusive.
        Version version = getScriptVersion(instream);
        return version.compareTo(VERSION91) >= 0;
    }

    /**
     * Checks whether the passed version is the asset version or later.
     *
     * @param version
     * @return true if this is an asset version or later, false otherwise.
     */
    public static boolean isAssetVersion(final Version version) {
        return version.compareTo(VERSION91) >= 0;
    }

    /**
     * Checks whether the passed version is version 9.2 or later.
     *
     * @param version
     * @return true if this is version 9.2 or later, false otherwise.
     */
    public static boolean isVersion92(final Version version) {
        // The bound is VERSION92_PRERELEASE, 2.5.0, inclusive.
        return version.compareTo(VERSION92_PRERELEASE) >= 0;
    }

    /**
     * Maps the version found in the version.txt file to the internal script version.
     *
     * @param vfVersion
     * @return VERSION91 for 9.1.x, VERSION92_PRERELEASE for 9.2.0, the given version for 2.3.x,
     *         otherwise an empty version.
     */
    public static Version getVersionByVersionFileVersion(final Version vfVersion) {

        // Examples: 9.1.5 gives 2.4.0, and 9.2.0 gives 2.5.0. 9.2.1 gives empty, 2.3.7 is returned
        // as is, and 2.4.0 gives empty. A null argument also gives empty.
        if (vfVersion == null) {
            return Version.emptyVersion;
        }

        if (vfVersion.getMajor() == 9) {
            if (vfVersion.getMinor() == 1) {
                return VERSION91;
            }
            else if ((vfVersion.getMinor() == 2) && (vfVersion.getMicro() == 0)) {
                return VERSION92_PRERELEASE;
            }
            return Version.emptyVersion;
        }
        else if ((vfVersion.getMajor() == 2) && (vfVersion.getMinor() == 3)) {
            return vfVersion;
        }
        else {
            return Version.emptyVersion;
        }

    }

    /**
     * Returns the GUID of the script stored within the script jar file.
     *
     * @param instream
     * @return Returns GUID if jar package contains the GUID and null if jar package does not
     *         contain the GUID.
     */
    public static String getScriptGUID(final JarInputStream instream) {
        // Reads only the first non-empty entry whose name ends in script.properties and returns
        // its GUID property. The result is null if that property is missing, no such entry exists,
        // or reading fails. Entries are consumed up to that point.
        try {
            JarEntry entry = instream.getNextJarEntry();
            byte[] entryData = null;
            int entrySize = 0;
            while (entry != null) {
                if (entry.isDirectory()) {
                    entry = instream.getNextJarEntry();
                    continue;
                }
                entrySize = (int) entry.getSize();
                if (entrySize != 0) {
                    if (entry.getName().endsWith("script.properties")) { //$NON-NLS-1$
                        entryData = ArrayUtil.readUntilEOF(instream, entrySize);
                        ByteArrayInputStream bStream = new ByteArrayInputStream(entryData);
                        Properties props = new Properties();
                        props.load(bStream);
                        return props.getProperty("GUID");
                    }
                }
                entry = instream.getNextJarEntry();
            }
            return null;
        }
        catch (IOException e) {
            return null;
        }

    }

    /**
     * Checks whether the given version supports the script encryption improvement.
     *
     * @param version
     * @return
     */
    public static boolean isScriptEncryptionImprovementVersion(final Version version) {
        // The bound is VERSION12_3, 2.9.0, inclusive.
        return version.compareTo(VERSION12_3) >= 0 ? true : false;
    }
}
