/*
 * Checks Windows services. isServiceStarted runs "net start" and returns true when any output line
 * contains the given name, case-sensitively.
 */
package oracle.oats.utilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class WindowService {

	/**
	 * Not supported; always returns false.
	 */
	public static boolean isServiceInstalled(String sServiceName) {
		return false;
	}

	/**
	 * Returns whether the service is running
	 */
	public static boolean isServiceStarted(String sServiceName) {
		// Any failure, such as the command being unavailable, is swallowed and gives false.
		try {
			Process process = Runtime.getRuntime().exec("net start ");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.indexOf(sServiceName) != -1)
					return true;
			}
		}

		catch (Exception e) {

		}
		return false;
	}
}
