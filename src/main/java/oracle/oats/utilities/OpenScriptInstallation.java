package oracle.oats.utilities;

import oracle.oats.utilities.win32.RegistryUtility;

/**
 * The OpenScript installed on this machine, as its installer records it in the registry.
 */
public class OpenScriptInstallation {
	private static final String OPENSCRIPT_KEY = "HKLM\\SOFTWARE\\Oracle\\OpenScript";
	private static final String OPENSCRIPT_VERSION = "Version";

	/**
	 * @return the version of the installed OpenScript, or null if none is installed
	 */
	public static String getOpenScriptVersion() {
		return RegistryUtility.regQuery(OPENSCRIPT_KEY, OPENSCRIPT_VERSION);
	}
}
