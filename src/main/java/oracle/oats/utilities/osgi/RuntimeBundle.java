package oracle.oats.utilities.osgi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

/**
 * Represents a minimal version of an OSGi bundle in the cache.
 */
public class RuntimeBundle extends Bundle {
	private File m_oBundleFile;
	private String m_relativePath;

	private static final Logger logger = Logger.getLogger(RuntimeBundle.class.getName());

	/**
	 * Sets the relative path of the runtime bundle.
	 * 
	 * @param relativePath
	 */
	public void setRelativePath(final String relativePath) {
		m_relativePath = relativePath;
	}

	/**
	 * Returns the relative path of the runtime bundle.
	 * 
	 * @return
	 */
	public String getRelativePath() {
		return m_relativePath;
	}

	/**
	 * Returns the file representing the bundle jar file.
	 * 
	 * @return
	 */
	public File getBundleFile() {
		return m_oBundleFile;
	}

	/**
	 * Sets the file representing the bundle jar file.
	 * 
	 * @param file
	 */
	public void setBundleFile(final File file) {
		m_oBundleFile = file;
	}

	/**
	 * Verifies that a runtime bundle that is listed as a dependency (the compareTo field) can
	 * replace the currently declared dependency as specified by the version range. Typically the
	 * 'compareToBundle' field is the bundle that appears higher in the classpath and the 'bundle'
	 * field is the bundle that would otherwise appear later in the classpath.
	 * 
	 * @param bundle
	 * @param compareToBundle
	 * @return
	 */
	public static boolean verifyBundleVersion(final RuntimeBundle bundle, final RuntimeBundle compareToBundle) {
		// Unlike Bundle.verifyBundleVersion, a "qualifier" qualifier is not stripped here. Calls
		// with two RuntimeBundle arguments, such as the one in findHighestVersionBundle, resolve
		// to this method.
		if ((bundle != null) && (compareToBundle != null)) {
			VersionRange vr = bundle.getVersionRange();
			return vr.isIncluded(compareToBundle.getBundleVersion());
		}
		return false;
	}

	/**
	 * Both bundles must be non-null. Two null paths count as equal, but a null and a non-null path
	 * do not.
	 */
	public static boolean isRelativePathsEqual(RuntimeBundle b1, RuntimeBundle b2) {
		String path1 = b1.getRelativePath();
		String path2 = b2.getRelativePath();
		if ((path1 == null) && (path2 == null)) {
			return true;
		}
		if ((path1 != null) && (path1.equals(path2))) {
			return true;
		}
		return false;
	}

	/**
	 * Returns Version.emptyVersion, never null, when the manifest is null or Bundle-Version is
	 * missing or empty.
	 */
	public static Version parseBundleVersion(final Manifest manifest) {
		if (manifest == null) {
			return Version.emptyVersion;
		}
		String strBundleVersion = manifest.getMainAttributes().getValue("Bundle-Version");
		if ((strBundleVersion != null) && (!"".equals(strBundleVersion))) {
			return new Version(strBundleVersion);
		}
		return Version.emptyVersion;
	}

	/**
	 * Builds one NativeCodeLibrary per header clause. A null manifest, a missing or empty header,
	 * or no clauses give an empty list.
	 */
	public static List<NativeCodeLibrary> parseNativeCodeLibraries(final Manifest manifest)
			throws BundleException {
		List<NativeCodeLibrary> libraries = new ArrayList<NativeCodeLibrary>();
		if (manifest == null) {
			return libraries;
		}
		String nativeLibs = manifest.getMainAttributes().getValue("Runtime-Bundle-NativeCode");
		if ((nativeLibs == null) || (nativeLibs.equals(""))) {
			return libraries;
		}
		ManifestElement[] elements = ManifestElement.parseHeader("Runtime-Bundle-NativeCode",
				nativeLibs);
		if ((elements == null) || (elements.length <= 0)) {
			return libraries;
		}
		for (int i = 0; i < elements.length; i++) {
			ManifestElement me = elements[i];
			NativeCodeLibrary lib = new NativeCodeLibrary();
			lib.setFileName(me.getValue());
			lib.setLibraryOsName(me.getAttribute("osname"));
			libraries.add(lib);
		}
		return libraries;
	}

	public static List<RuntimeBundle> createBundles(File bundleCache) throws BundleException {
		return createBundles(bundleCache, null);
	}

	/**
	 * Recurses into subdirectories and records each jar's folder relative to the starting cache.
	 * For example, cache/a/b/x.jar gets "a" + File.separator + "b", while jars directly in the
	 * cache get null. Only names ending in lowercase ".jar" are read. Jars without a manifest or
	 * Bundle-SymbolicName are skipped, and one unreadable jar aborts the whole scan with
	 * BundleException.
	 */
	private static List<RuntimeBundle> createBundles(File bundleCache, String relativePath)
			throws BundleException {
		List<RuntimeBundle> bundles = new ArrayList<RuntimeBundle>();
		if (bundleCache.exists() == false) {
			return bundles;
		}
		for (File file : bundleCache.listFiles()) {
			if (file.isDirectory()) {
				String newRelativePath = (relativePath == null) ? file.getName() : relativePath
						+ File.separator + file.getName();
				List<RuntimeBundle> newBundles = createBundles(file, newRelativePath);
				bundles.addAll(newBundles);
			} else if (file.getName().endsWith(".jar")) {
				RuntimeBundle bundle = createBundle(file, relativePath);
				if (bundle != null) {
					bundles.add(bundle);
				}
			}
		}
		return bundles;
	}

	public static RuntimeBundle createBundle(File jarFile, String relativePath)
			throws BundleException {
		FileInputStream fin = null;
		JarInputStream jin = null;
		try {
			fin = new FileInputStream(jarFile);
			jin = new JarInputStream(fin);
			Manifest manifest = jin.getManifest();
			if (manifest == null) {
				return null;
			}

			String bundleId = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
			if (bundleId == null) {
				return null;
			}
			// Keeps only the symbolic name, so "foo;singleton:=true" becomes "foo".
			int semiColonPos = bundleId.indexOf(';');
			if (semiColonPos >= 0) {
				bundleId = bundleId.substring(0, semiColonPos);
			}
			Version version = RuntimeBundle.parseBundleVersion(manifest);

			RuntimeBundle bundle = new RuntimeBundle();
			String bundleIdFromFile = stripVersionAndExtension(jarFile.getName());
			// A mismatch between the file name and the manifest ID is only logged at debug level.
			// The manifest ID is the one kept.
			if (!bundleId.equals(bundleIdFromFile)) {
				String msg = "Bundle ID in MANIFEST.MF differs from JAR file name itself. " +
				             jarFile.getAbsolutePath() + ", MANIFEST.MF bundleId=" +
				             bundleId + ". Assuming the MANIFEST.MF bundleId is correct.";
				logger.debug(msg);
			}
			bundle.setBundleId(bundleId);
			bundle.setRelativePath(relativePath);
			bundle.setBundleFile(jarFile);
			bundle.setBundleVersion(version);
			return bundle;
		} catch (Exception e) {
			// Any failure, including one from parsing the Bundle-Version value, is wrapped with
			// the jar's path.
			throw new BundleException("Failed to load bundle: " + jarFile.getAbsolutePath(), e);
		} finally {
			// Closing the JarInputStream also closes the FileInputStream it wraps. fin is closed
			// directly only when the JarInputStream was never created.
			if (jin != null) {
				try {
					jin.close();
				} catch (Exception e) {
				}
			} else if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Derives the ID and version from the file name alone. For example, "foo_1.2.3.jar" gives ID
	 * "foo" and version 1.2.3. The relative path is the full file name, and no bundle file or
	 * range is set.
	 */
	public static RuntimeBundle createBundle(String fileName) throws BundleException {
		RuntimeBundle bundle = new RuntimeBundle();
		bundle.setBundleId(stripVersionAndExtension(fileName));
		bundle.setRelativePath(fileName);
		bundle.setBundleVersion(parseVersion(fileName));
		return bundle;

	}

	/**
	 * Only the ID and version are set. The relative path, bundle file and version range stay null.
	 */
	public static RuntimeBundle createBundle(String bundleId, String version) throws BundleException {
		RuntimeBundle bundle = new RuntimeBundle();
		bundle.setBundleId(bundleId);
		bundle.setBundleVersion(new Version(version));
		return bundle;
	}

	public static String createBundleJarFileName(RuntimeBundle bundle) {
		// Joins the ID and the version's string form with an underscore, following the name
		// pattern that stripVersionAndExtension and parseVersion split.
		return bundle.getBundleId() + "_" + bundle.getBundleVersion() + ".jar";
	}

	/**
	 * Drops a ".jar" or ".dll" suffix in any letter case, then everything from the last
	 * underscore. For example, "my_lib_2.0.JAR" gives "my_lib". An underscore at position 0 is not
	 * a split point, so "_1.0.jar" gives "_1.0".
	 */
	public static String stripVersionAndExtension(String bundleFileName) {
		if (bundleFileName == null) {
			return null;
		}
		String bundleNameLC = bundleFileName.toLowerCase();
		if (bundleNameLC.endsWith(".jar") || (bundleNameLC.endsWith(".dll"))) {
			bundleFileName = bundleFileName.substring(0, (bundleFileName.length() - 4));
		}
		int underscorePos = bundleFileName.lastIndexOf('_');
		if (underscorePos > 0) {
			return bundleFileName.substring(0, underscorePos);
		} else {
			return bundleFileName;
		}
	}

	/**
	 * Applies the same suffix and last-underscore rules as stripVersionAndExtension, and returns
	 * emptyVersion when there is no underscore. Unlike the ID split, an underscore at position 0
	 * is used here, so "_1.0.jar" yields version 1.0.
	 */
	private static Version parseVersion(String bundleFileName) {
		if (bundleFileName == null) {
			return null;
		}
		String bundleNameLC = bundleFileName.toLowerCase();
		if (bundleNameLC.endsWith(".jar") || (bundleNameLC.endsWith(".dll"))) {
			bundleFileName = bundleFileName.substring(0, (bundleFileName.length() - 4));
		}
		int underscorePos = bundleFileName.lastIndexOf('_');
		if (underscorePos == -1) {
			return Version.emptyVersion;
		} else {
			return new Version(bundleFileName.substring(underscorePos + 1));
		}
	}

	/**
	 * Returns the bundle represented by desiredBundle with the highest version in the found bundle
	 * set, or foundBundle if no better match is found. Only bundles whose names and version ranges
	 * match the desired bundle are considered.
	 * 
	 * @param bundles
	 *            A set of all located bundles, still to be pruned to contain only those that
	 *            satisfy the desired bundle version range.
	 * @param desiredBundle
	 *            The name and version range required.
	 * @param foundBundle
	 *            The best found match so far, possibly null.
	 * @return
	 */
	public static RuntimeBundle findHighestVersionBundle(List<RuntimeBundle> bundles,
			RuntimeBundle desiredBundle, RuntimeBundle foundBundle) {
		// Considers only bundles with an equal ID whose version lies in desiredBundle's range, and
		// keeps the strictly highest. On a tie, the earlier pick or the given foundBundle stays. A
		// non-null foundBundle is returned unchanged when nothing beats it, without checking it
		// against the range.
		String desiredBundleId = desiredBundle.getBundleId();
		Iterator<RuntimeBundle> iter = bundles.iterator();
		while (iter.hasNext()) {
			RuntimeBundle bundle = iter.next();
			if (bundle.getBundleId().equals(desiredBundleId)) {
				if (verifyBundleVersion(desiredBundle, bundle)) {
					if ((foundBundle == null)
							|| (bundle.getBundleVersion().compareTo(foundBundle.getBundleVersion()) > 0)) {
						foundBundle = bundle;
					}
				}
			}
		}
		return foundBundle;
	}

	/**
	 * Unpacks the contents of the specified bundle into a 'bundleId' subdirectory of the directory
	 * within which the jar file resides. The subdirectory is created if it does not exist yet;
	 * existing files in it are overwritten.
	 * <p>
	 * The filter is used to determine which files will actually be copied. When the filter returns
	 * true, the file is copied out, otherwise it is ignored. The filter can make decisions based on
	 * the JAR entry, or anything else the filter can access. For example if the files to be copied
	 * were simply '.so' and '.dll' files, the filter would simply become: <blockquote>
	 * 
	 * <pre>
	 * new FilenameFilter() {
	 * 	public boolean accept(File file, String name) {
	 * 		return name.endsWith(&quot;.so&quot;) || name.endsWith(&quot;.dll&quot;);
	 * 	}
	 * }
	 * </pre>
	 * 
	 * </blockquote>
	 * 
	 * Note that no test of the preceding path separators is performed here, so the filter should
	 * therefore determine if it is only interested in the file or if it will be taking into account
	 * the relative path name stored in addition to the file name.
	 * 
	 * @param bundle
	 *            the bundle to unpack the files from.
	 * @param filesToUnpack
	 *            the files to unpack from the bundle.
	 * @return the unpacked files.
	 * @throws BundleException
	 */
	public static List<File> unpackRootFiles(RuntimeBundle bundle, FilenameFilter filesToUnpack)
			throws BundleException {
		final File bundleFile = bundle.getBundleFile();
		if ((bundleFile == null) || (bundleFile.exists() == false)) {
			throw new BundleException("No bundle file");
		}
		// The target folder sits next to the jar and is named after the bundle ID.
		final File newBundleFolder = new File(bundleFile.getParent() + File.separator
				+ bundle.getBundleId());
		if (!newBundleFolder.exists()) {
			newBundleFolder.mkdirs();
		}

		final String baseDestinationFileName = newBundleFolder.getAbsolutePath() + File.separator;
		List<File> loadedFiles = new ArrayList<File>();

		FileInputStream fileInputStream = null;
		JarInputStream jarInputStream = null;
		try {
			// The canonical path plus a trailing separator makes the prefix check reject entries
			// that escape through "..". It also rejects sibling folders, such as "fooX" when the
			// target is "foo".
			final String canonicalDestinationFolder = newBundleFolder.getCanonicalPath()
					+ File.separator;
			fileInputStream = new FileInputStream(bundleFile);
			jarInputStream = new JarInputStream(fileInputStream);
			JarEntry entry = jarInputStream.getNextJarEntry();
			byte[] buf = new byte[1024];

			while (entry != null) {
				if (!entry.isDirectory()) {
					String entryName = entry.getName();
					// The filter receives an empty File as the directory, so it must decide on the
					// entry name, which includes the entry's path inside the jar.
					if (filesToUnpack.accept(new File(""), entryName)) {
						int entrySize = (int) entry.getSize();
						// Entries whose declared size is 0 are skipped and never created. A size
						// of -1 (unknown) is not 0, so those entries are still extracted.
						if (entrySize != 0) {
							File destFile = new File(baseDestinationFileName + entryName);
							// This exception is caught below and rewrapped, so callers find it as
							// the cause of "Failed to unpack file from bundle".
							if (!destFile.getCanonicalPath().startsWith(canonicalDestinationFolder)) {
								throw new BundleException("Bundle entry is outside of the target folder: "
										+ entryName);
							}
							loadedFiles.add(destFile);
							destFile.getParentFile().mkdirs();
							BufferedOutputStream out = new BufferedOutputStream(
									new FileOutputStream(destFile));
							try {
								int len = 0;
								// Reads on a JarInputStream stop at the end of the current entry,
								// so each file gets only its own bytes.
								while ((len = jarInputStream.read(buf, 0, 1024)) != -1) {
									out.write(buf, 0, len);
								}
							} finally {
								// The output is closed even when the copy fails, before the
								// exception leaves the loop.
								out.close();
							}
						}
					}
				}
				entry = jarInputStream.getNextJarEntry();
			}
			return loadedFiles;
		} catch (Exception e) {
			throw new BundleException("Failed to unpack file from bundle", e);
		} finally {
			if (jarInputStream != null) {
				try {
					jarInputStream.close();
				} catch (Exception e) {
				}
			} else if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Generates a string representation of a runtime bundle.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<RuntimeBundle");
		sb.append(" id=\"").append(getBundleId()).append("\"");
		sb.append(" relativePath=\"").append(m_relativePath).append("\"");
		sb.append(" file=\"").append(m_oBundleFile).append("\"");
		sb.append(" version=\"").append(getBundleVersion()).append("\"");
		sb.append(" versionRange=\"").append(getVersionRange()).append("\"");
		sb.append(" />");
		return sb.toString();
	}
}
