package oracle.oats.utilities.osgi;

import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Represents a minimal version of an OSGi bundle.
 */
public class Bundle {

    private String m_sId;
    private Version m_oBundleVersion;
    private VersionRange m_oVersionRange;

    /**
     * Returns the bundle version.
     *
     * @return
     */
    public Version getBundleVersion() {
        return m_oBundleVersion;
    }

    /**
     * Sets the bundle version.
     *
     * @param bundleVersion
     */
    public void setBundleVersion(final Version bundleVersion) {
        m_oBundleVersion = bundleVersion;
    }

    /**
     * Returns the bundle ID.
     *
     * @return
     */
    public String getBundleId() {
        return m_sId;
    }

    /**
     * Sets the bundle ID.
     *
     * @param id
     */
    public void setBundleId(final String id) {
        m_sId = id;
    }

    /**
     * Returns the version range. This value is only used for bundles declared as dependencies
     * (require bundle)
     *
     * @return
     */
    public VersionRange getVersionRange() {
        return m_oVersionRange;
    }

    /**
     * Sets the version range. This value is only used for bundles declared as dependencies
     * (require bundle)
     *
     * @param versionRange
     */
    public void setVersionRange(final VersionRange versionRange) {
        m_oVersionRange = versionRange;
    }

    /**
     * Builds one Bundle per Require-Bundle clause, using the clause value as the ID. A null
     * manifest, a missing or empty header, or no parsed clauses all give an empty list, never
     * null.
     */
    public static List<Bundle> parseRequireBundles(final Manifest m) throws BundleException {
        List<Bundle> ret = new ArrayList<Bundle>();
        if (m == null) {
            return ret;
        }
        Attributes attr = m.getMainAttributes();
        String value = attr.getValue("Require-Bundle");
        if ((value == null) || ("".equals(value))) {
            return ret;
        }
        ManifestElement[] elements = ManifestElement.parseHeader("Require-Bundle", value);
        if ((elements == null) || (elements.length <= 0)) {
            return ret;
        }
        for (int i = 0; i < elements.length; i++) {
            ManifestElement me = elements[i];
            Bundle bundle = new Bundle();
            String name = me.getValue();
            bundle.setBundleId(name);
            String strVersionRange = me.getAttribute("bundle-version");
            if ((strVersionRange != null) && (!"".equals(strVersionRange))) {
                VersionRange vr = new VersionRange(strVersionRange);
                bundle.setVersionRange(vr);
            } else {
                // A clause without bundle-version gets VersionRange.emptyRange rather than null,
                // so later isIncluded calls on the range need no null check.
                bundle.setVersionRange(VersionRange.emptyRange);
            }
            ret.add(bundle);
        }
        return ret;
    }

    /**
     * Verifies that a bundle that is listed as a dependency (the compareTo field) can replace the
     * currently declared dependency as specified by the version range. Typically the
     * 'compareToBundle' field is the bundle that appears higher in the classpath and the 'bundle'
     * field is the bundle that would otherwise appear later in the classpath.
     *
     * @param bundle
     * @param compareToBundle
     * @return
     */
    public static boolean verifyBundleVersion(final Bundle bundle, final Bundle compareToBundle) {
        // Returns false if either bundle is null. Non-null bundles must carry a version range and
        // a bundle version respectively, since both are dereferenced.
        if ((bundle != null) && (compareToBundle != null)) {
            VersionRange vr = bundle.getVersionRange();
            Version compareToVersion = compareToBundle.getBundleVersion();
            // A qualifier that is the literal text "qualifier" is dropped before the range test.
            // For example, 1.2.3.qualifier is tested as 1.2.3.
            if ("qualifier".equals(compareToVersion.getQualifier())) {
                compareToVersion = new Version(compareToVersion.getMajor(), compareToVersion.getMinor(), compareToVersion.getMicro());
            }
            return vr.isIncluded(compareToVersion);
        }
        return false;
    }
}
