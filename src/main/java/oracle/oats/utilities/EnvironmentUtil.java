/*
 * Gathers facts about the host for a diagnostic report: the user's home and name, whether the user
 * is in the Administrators group, browser versions read from the Windows registry, and OS
 * properties. getEnvInfo joins the date, OS line, OpenScript version and browser versions into
 * line-separated text, which main prints. The methods are static and share no mutable state.
 */
package oracle.oats.utilities;

import java.util.Date;

import oracle.oats.utilities.win32.RegistryUtility;

public class EnvironmentUtil {
	private static final String IE_KEY = "\"HKLM\\SOFTWARE\\Microsoft\\Internet Explorer\"";
	private static final String IE_VERSION = "Version";

	private static final String FIREFOX_INSTALL_KEY = "\"HKLM\\SOFTWARE\\Mozilla\\Mozilla Firefox\"";
	private static final String FIREFOX_ESR_INSTALL_KEY = "\"HKLM\\SOFTWARE\\Mozilla\\Mozilla Firefox ESR\"";

	private static final String FIREFOX_VERSION_NAME = "CurrentVersion";

	public static String getUserHome() {
		// Prefers the USERPROFILE environment variable and falls back to the JVM user.home
		// property only when it is unset.
		String userprofile = System.getenv("USERPROFILE");
		if (userprofile != null)
			return userprofile;

		return System.getProperty("user.home");
	}

	public static String getUsername() {
		return System.getProperty("user.name");
	}

	/**
	 * Query user login right to determine whether the current user has Administrators privilege
	 * @return boolean true indicate user has Administrators privilege, false indicate not
	 */
	public static boolean isLoginUserHasAdminPrivilege() {
		try {
			String cmd = String.format("net user \"%s\"",getUsername());
			// Runs the net user command for the current user; its group list is searched below.
			Process process = Runtime.getRuntime().exec(cmd);

			StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();

			// Waiting for the process and then joining the reader ensures all output has been read
			// before getResult is called.
			process.waitFor();
			reader.join();
			String result = reader.getResult();

			// The group list marks each group with a leading asterisk, so this matches membership
			// in Administrators; any exception along the way yields false.
			int p = result.indexOf("*Administrators");
			if (-1 != p) {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

		return false;
	}

	public static String getIEVersion() {
		return RegistryUtility.regQuery(IE_KEY, IE_VERSION);
	}

	public static String getFireFoxVersion() {
		String value = RegistryUtility.regQuery(FIREFOX_INSTALL_KEY, FIREFOX_VERSION_NAME);
		// Falls back to the ESR install key only when the regular Firefox key gives no value.
		value = (value == null) ? RegistryUtility.regQuery(FIREFOX_ESR_INSTALL_KEY, FIREFOX_VERSION_NAME) : value;

		if (value == null)
			return null;

		// Keeps the text before the first space, so a value such as "52.0 (x86 en-US)" becomes
		// "52.0".
		return value.substring(0, value.indexOf(" "));
	}

	private static String getSystemProperty(String prop) {
		String s = System.getProperty(prop);
		// Maps a missing property to an empty string so the OS line never contains "null".
		return s == null ? "" : s;
	}

	public static String getOSInfo() {
		StringBuilder sb = new StringBuilder();
		// Produces "name version patch, arch".
		sb.append(getSystemProperty("os.name")).append(' ');
		sb.append(getSystemProperty("os.version")).append(" ");
		sb.append(getSystemProperty("sun.os.patch.level")).append(", ");
		sb.append(getSystemProperty("os.arch"));
		return sb.toString();
	}

	public static String getEnvInfo() {
		final String NL = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		sb.append(new StringBuilder("Date ").append(new Date())).append(NL);
		sb.append(getOSInfo()).append(NL);
		sb.append(new StringBuilder("OpenScript ").append(OpenScriptInstallation.getOpenScriptVersion()))
				.append(NL);
		// A null browser version is appended as the text "null".
		sb.append(new StringBuilder("Internet Explorer ").append(getIEVersion()))
				.append(NL);
		sb.append(new StringBuilder("FireFox ").append(getFireFoxVersion())).append(
				NL);

		return sb.toString();
	}

	public static void main(String[] args) {
		System.out.println(EnvironmentUtil.getEnvInfo());
	}

}
