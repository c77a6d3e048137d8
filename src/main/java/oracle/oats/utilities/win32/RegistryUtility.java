package oracle.oats.utilities.win32;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;

import static oracle.oats.utilities.RegistryUtility.regCommand;

/**
 * <p>
 * This class allows non jni access to the windows registry by running the "reg" command line tool. It works on
 * both 32 bit and 64 bit systems.
 * </p>
 * <p>
 * <b><i>NOTE:</i></b> Every operation starts an external process, so it is much slower than a JNI
 * implementation. Use this class only if required </p>
 * 
 */
public class RegistryUtility {

	// 64 bit support
	private static String	REG_QUERY;
	private static String	REG_ADD;
	private static String	REG_DELETE;

	/**
	 * These options carry their own surrounding spaces because some are concatenated into a single
	 * argument, as in regAdd.
	 */
	private static final String	REG_VALUE_OPTION		= " /V ";
	private static final String	REG_VALUE_DEFAULT_OPTION	= " /VE ";
	private static final String	REG_TYPE_OPTION		= " /T ";
	private static final String	REG_DATA_OPTION		= " /D ";
	private static final String	REG_FORCE_OPTION		= " /F";
	// Forces the registry operation to use the 64-bit registry view (REG64),
	// even when running as a 32-bit process i.e., for WOW64
	private static final String	REG_64				= " /reg:64";

	static {
		// If the OS is 'x86', will simply use 'reg query'. If OS is not x86, use Windows's "SysWOW64" for accessing registry in the WOW64 area
		final String arch = System.getProperty("os.arch");
		// os.arch reports the JVM's architecture, for example "x86" or "amd64". Any value
		// containing "64" selects the reg.exe under the windir SysWOW64 folder.
		if (arch.indexOf("64") == -1) {
			REG_QUERY = "reg query ";
			REG_ADD = "reg add ";
			REG_DELETE = "reg delete ";
		} else {
			REG_QUERY = System.getenv("windir") + "\\SysWOW64\\" + "reg query ";
			REG_ADD = System.getenv("windir") + "\\SysWOW64\\" + "reg add ";
			REG_DELETE = System.getenv("windir") + "\\SysWOW64\\" + "reg delete ";
		}
	}

	/**
	 * Each strValue equals its constant's name. regQuery searches for toString() while regAdd
	 * passes getStrValue(), so both must stay the same.
	 */
	public enum RegType {
		REG_SZ("REG_SZ"),
		REG_MULTI_SZ("REG_MULTI_SZ"),
		REG_DWORD_BIG_ENDIAN("REG_DWORD_BIG_ENDIAN"),
		REG_DWORD("REG_DWORD"),
		REG_BINARY("REG_BINARY"),
		REG_DWORD_LITTLE_ENDIAN("REG_DWORD_LITTLE_ENDIAN"),
		REG_NONE("REG_NONE"),
		REG_EXPAND_SZ("REG_EXPAND_SZ");

		private String	strValue;

		RegType(final String value) {
			strValue = value;
		}

		public String getStrValue() {
			return strValue;
		}
	}

	/**
	 * Returns the registry entry for the given key and name. It assumes that type of the name is REG_SZ.
	 * 
	 * @param strKey reg key
	 * @param strName reg name
	 * @return reg data
	 */
	public static synchronized String regQuery(String strKey, final String strName) {
		return regQuery(strKey, strName, RegType.REG_SZ);
	}

	/**
	 * Returns the registry entry for the given key and name for the given type.
	 * 
	 * @param strKey reg key
	 * @param strName reg name
	 * @param type reg name type
	 * @return reg data for the registry key. Return null if value is not found or on exception
	 */
	public static synchronized String regQuery(String strKey, final String strName, final RegType type) {

		strKey = quoteKeyName(strKey);
		// A null key returns null before any process is started.
		if (strKey == null) {
			return null;
		}

		ArrayList<String> command = null;

		// A null name queries the whole key, a blank name queries the key's default value, and any
		// other name queries that named value.
		if (strName == null) {
			command = regCommand(REG_QUERY, strKey);
		} else if (strName.trim().length() == 0) {
			command = regCommand(REG_QUERY, strKey, REG_VALUE_DEFAULT_OPTION);
		} else {
			command = regCommand(REG_QUERY, strKey, REG_VALUE_OPTION, quoteKeyName(strName));
		}

		try {
			final Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));

			// The output is drained on a separate thread while waiting, so the process cannot
			// stall on a full output pipe. join() after waitFor() makes sure all output is read
			// before getResult().
			final StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();
			process.waitFor();
			reader.join();

			final String result = reader.getResult();

			// The value is found by searching for the first occurrence of the type name in the
			// output and taking what follows it. For example, the line "    Path    REG_SZ    abc"
			// gives "abc".
			final int p = result.indexOf(type.toString());
			// If the output string does not have any such key
			if (p == -1) {
				return null;
			}
			// Takes everything after the first match to the end of the output, trimmed. When
			// several values are listed, later lines stay in the result.
			final String strValue = result.substring(p + type.toString().length()).trim();

			switch (type) {
			case REG_SZ:
				return strValue;
			case REG_DWORD:
				// strip the "0x" prefix of the hexadecimal value
				return Long.valueOf(strValue.substring(2), 16).toString();
			default:
				return strValue;
			}

		} catch (Exception e) {
			// Return null as if no such entry is present
			return null;
		}
	}

	/**
	 * Returns the registry entry for the given key and name for the given type.
	 * 
	 * @param strKey reg key
	 * @param strName reg name
	 * @param type reg data type
	 * @param forceToUseReg64 The flag to determine if 64 bit registry view should be used
	 * @return reg data for the registry key. Return null if value is not found or on exception
	 */
	public static synchronized String regQuery(String strKey, final String strName, final RegType type,
			final boolean forceToUseReg64) {

		strKey = quoteKeyName(strKey);
		if (strKey == null) {
			return null;
		}

		ArrayList<String> command = null;

		if (strName == null) {
			command = regCommand(REG_QUERY, strKey);
		} else if (strName.trim().length() == 0) {
			command = regCommand(REG_QUERY, strKey, REG_VALUE_DEFAULT_OPTION);
		} else {
			command = regCommand(REG_QUERY, strKey, REG_VALUE_OPTION, strName);
		}

		try {
			if (forceToUseReg64) {
				// The view option is appended after every other argument.
				command.addAll(regCommand(REG_64));
			}
			final Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));

			final StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();
			process.waitFor();
			reader.join();

			final String result = reader.getResult();

			final int p = result.indexOf(type.toString());
			// If the output string does not have any such key
			if (p == -1) {
				return null;
			}
			final String strValue = result.substring(p + type.toString().length()).trim();

			switch (type) {
			case REG_SZ:
				return strValue;
			case REG_DWORD:
				// strip the "0x" prefix of the hexadecimal value
				return Long.valueOf(strValue.substring(2), 16).toString();
			default:
				return strValue;
			}

		} catch (Exception e) {
			// Return null as if no such entry is present
			return null;
		}
	}

	/**
	 * Returns the registry entries for the given key.
	 * 
	 * @param strKey reg key
	 * @return reg data for the registry key. Return null if value is not found or on exception
	 */
	public static synchronized String[] regQuerySubKeys(final String strKey) {

		if (strKey == null) {
			return null;
		}

		final ArrayList<String> command = regCommand(REG_QUERY, quoteKeyName(strKey));

		try {
			final Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));

			final StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();
			process.waitFor();
			reader.join();

			final String result = reader.getResult();

			final String[] keys = result.split("\r\n");
			final ArrayList<String> validKeys = new ArrayList<String>();

			for (final String key : keys) {
				// Keeps output lines that contain the key as passed and are longer than it. A line
				// equal to the key itself is dropped.
				if (key.indexOf(strKey) != -1 && key.length() > strKey.length()) {
					validKeys.add(key);
				}
			}

			final String[] returnValues = new String[validKeys.size()];
			System.arraycopy(validKeys.toArray(), 0, returnValues, 0, validKeys.size());

			return returnValues;
		} catch (Exception e) {
			// Return null as if no such entry is present
			return null;
		}
	}

	/**
	 * Returns the brace enclosed names ("{...}") found in the output of the query for the given key.
	 * 
	 * @param strKey reg key
	 * @return the brace enclosed names. Return null if value is not found or on exception
	 */
	public static synchronized String[] regQuerySubNumKeys(final String strKey) {

		if (strKey == null) {
			return null;
		}

		final ArrayList<String> command = regCommand(REG_QUERY, quoteKeyName(strKey));

		try {
			final Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));

			final StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();
			process.waitFor();
			reader.join();

			final String result = reader.getResult();

			final String[] keys = result.split("\r\n");
			final ArrayList<String> validKeys = new ArrayList<String>();

			for (final String key : keys) {
				if (key.indexOf("{") != -1) {
					// Takes the text from the first "{" to the first "}". If a line has "{" but no
					// "}", substring throws and the whole call returns null.
					validKeys.add(key.substring(key.indexOf("{"), key.indexOf("}") + 1));
				}
			}

			final String[] returnValues = new String[validKeys.size()];
			System.arraycopy(validKeys.toArray(), 0, returnValues, 0, validKeys.size());

			return returnValues;
		} catch (Exception e) {
			// Return null as if no such entry is present
			return null;
		}
	}

	/**
	 * Adds an entry in the registry
	 * 
	 * @param strKey reg key
	 * @param type reg data type
	 * @param strData reg data
	 */
	public static synchronized void regAdd(final String strKey, final RegType type, final String strData) {
		// This overload always writes the key's default value (/VE), never a named value.
		final ArrayList<String> command = regCommand(REG_ADD, strKey, REG_VALUE_DEFAULT_OPTION + REG_TYPE_OPTION + type.getStrValue()
				+ REG_DATA_OPTION, strData, REG_FORCE_OPTION);
		try {
			final Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));
			// The exit status and output are not read, so a failed add is not reported.
			process.waitFor();
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Adds an entry in the registry
	 * 
	 * @param strKey reg key
	 * @param strName reg name
	 * @param type reg data type
	 * @param strData reg data
	 */
	public static synchronized void regAdd(String strKey, final String strName, RegType type, final String strData) {

		strKey = quoteKeyName(strKey);
		if (strKey == null) {
			return;
		}

		ArrayList<String> command = null;

		// With a null name, only the key is created and type and data are not used.
		if (strName == null) {
			command = regCommand(REG_ADD, strKey, REG_FORCE_OPTION);
		} else {
			// A null type defaults to REG_SZ only when a name is given.
			if (type == null) {
				type = RegType.REG_SZ;
			}
			command = regCommand(REG_ADD, strKey, REG_VALUE_OPTION, quoteKeyName(strName), REG_TYPE_OPTION
					+ type.getStrValue() + REG_DATA_OPTION, strData, REG_FORCE_OPTION);
		}
		try {
			final Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));
			process.waitFor();
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Adds an entry in the registry
	 * 
	 * @param strKey reg key
	 * @param strName reg name
	 * @param type reg data type
	 * @param strData reg data
	 * @param forceToUseReg64 The flag to determine if 64 bit registry view should be used
	 */
	public static synchronized void regAdd(String strKey, final String strName, RegType type, final String strData,
			final boolean forceToUseReg64) {

		strKey = quoteKeyName(strKey);
		if (strKey == null) {
			return;
		}

		ArrayList<String> command = null;

		if (strName == null) {
			command = regCommand(REG_ADD, strKey, REG_FORCE_OPTION);
		} else {
			if (type == null) {
				type = RegType.REG_SZ;
			}
			command = regCommand(REG_ADD, strKey, REG_VALUE_OPTION, strName, REG_TYPE_OPTION + type.getStrValue()
					+ REG_DATA_OPTION, strData, REG_FORCE_OPTION);
		}
		try {
			if (forceToUseReg64) {
				command.addAll(regCommand(REG_64));
			}
			final Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));
			process.waitFor();
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Deletes an entry from the registry
	 * 
	 * @param strKey reg key
	 * @param strName reg name
	 */
	public static synchronized void regDelete(String strKey, final String strName) {

		strKey = quoteKeyName(strKey);
		if (strKey == null) {
			return;
		}

		ArrayList<String> command = null;

		// A null name deletes the whole key. /F suppresses reg's confirmation prompt.
		if (strName == null) {
			command = regCommand(REG_DELETE, strKey, REG_FORCE_OPTION);
		} else {
			command = regCommand(REG_DELETE, strKey, REG_VALUE_OPTION, quoteKeyName(strName), REG_FORCE_OPTION);
		}
		try {
			final Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));
			process.waitFor();
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Returns null for null input, which the callers treat as a reason to skip the operation.
	 */
	private static String quoteKeyName(String strKey) {
		if (strKey == null) {
			return null;
		}
		// Wraps the text in quotes only when it contains a space and does not already start with a
		// quote. For example, My Key becomes "My Key", and Software\X is unchanged.
		if (!strKey.startsWith("\"") && strKey.indexOf(' ') != -1) {
			strKey = "\"" + strKey + "\"";
		}
		return strKey;
	}

	/**
	 * Collects a process stream into a string on its own thread.
	 */
	private static class StreamReader extends Thread {
		private InputStream	is	= null;
		private StringWriter	sw	= null;

		StreamReader(final InputStream is) {
			this.is = is;
			sw = new StringWriter();
		}

		@Override
		public void run() {
			try {
				int c;
				// Decodes with the platform default charset. An IOException ends reading early,
				// and the result holds what was read so far.
				final Reader reader = new InputStreamReader(is);
				while ((c = reader.read()) != -1) {
					sw.write(c);
				}
			} catch (IOException e) {
				// ignored
			}
		}

		String getResult() {
			return sw.toString();
		}
	}

}
