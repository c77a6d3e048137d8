package oracle.oats.utilities.osgi;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Process-wide singleton that caches bundle scans per folder. Only instance creation is locked,
 * and the cache map is read and written without locking.
 */
public class RuntimeBundleManager {

	private static RuntimeBundleManager g_instance;
	private static Logger g_logger = Logger.getLogger(RuntimeBundleManager.class.getName());

	private Map<String, List<RuntimeBundle>> m_foundBundles = new HashMap<String, List<RuntimeBundle>>();

	private RuntimeBundleManager() {
		// Hidden
	}

	/**
	 * Returns the singleton instance of this bundle manager.
	 * 
	 * @return
	 */
	public static RuntimeBundleManager getInstance() {
		synchronized (RuntimeBundleManager.class) {
			if (RuntimeBundleManager.g_instance == null) {
				RuntimeBundleManager.g_instance = new RuntimeBundleManager();
			}
			return RuntimeBundleManager.g_instance;
		}
	}

	/**
	 * Returns the bundle represented by desiredBundle with the highest version in the found bundle
	 * set, or foundBundle if no better match is found. Only bundles whose names and version ranges
	 * match the desired bundle are considered.
	 * 
	 * @param bundlesFolder
	 *            A folder containing jar files considered to be OSGi bundles, still to be pruned to
	 *            contain only those that satisfy the desired bundle version range.
	 * @param desiredBundle
	 *            The name and version range required.
	 * @param foundBundle
	 *            The best found match so far, possibly null.
	 * @return
	 */
	public RuntimeBundle findHighestVersionBundle(File bundlesFolder, RuntimeBundle desiredBundle,
			RuntimeBundle foundBundle) {
		// The list searched is the cached scan, so jars added to the folder after the first call
		// are not seen.
		List<RuntimeBundle> bundlesInRepository = findBundles(bundlesFolder);
		return RuntimeBundle.findHighestVersionBundle(bundlesInRepository, desiredBundle,
				foundBundle);
	}

	/**
	 * Searches for all bundles within the given folder, returning the cached value if it has
	 * already been found.
	 * 
	 * @param bundlesFolder
	 * @return
	 */
	private List<RuntimeBundle> findBundles(File bundlesFolder) {
		// Cached by absolute path, so each folder is scanned once. A missing folder caches an
		// empty list. A failed scan is not cached: it returns an empty list and is retried on the
		// next call.
		List<RuntimeBundle> bundlesInRepository = m_foundBundles.get(bundlesFolder
				.getAbsolutePath());
		if (bundlesInRepository != null) {
			return bundlesInRepository;
		}
		List<RuntimeBundle> bundlesInFolder = new ArrayList<RuntimeBundle>();
		try {
			bundlesInFolder = RuntimeBundle.createBundles(bundlesFolder);
			m_foundBundles.put(bundlesFolder.getAbsolutePath(), bundlesInFolder);
		} catch (BundleException e) {
			g_logger.warn("Error looking for runtime bundles, folder will be ignored: "
					+ bundlesFolder.getAbsolutePath(), e);
		}
		return bundlesInFolder;
	}

}
