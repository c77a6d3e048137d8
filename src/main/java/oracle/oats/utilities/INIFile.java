package oracle.oats.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;

/**
 * Read data from INI file
 * 
 */
public final class INIFile {

	/**
	 * Section names and keys are kept trimmed and lower-cased, so lookups ignore case;
	 * LinkedHashMap keeps file order.
	 */
	private String m_strFile;
	private LinkedHashMap<String, INISection> m_Sections;

	/**
	 * Constructor
	 * 
	 * @param strFile
	 *            INI file
	 */
	public INIFile(String strFile) {
		m_Sections = new LinkedHashMap<String, INISection>();
		m_strFile = strFile;
		// A missing file or a directory leaves no sections, and every lookup then returns null.
		if (checkFile(strFile)) {
			loadFile();
		}
	}

	/**
	 * To check whether the file exists.
	 * 
	 * @param strFile
	 * @return true if the file exists.
	 */
	private boolean checkFile(String strFile) {
		boolean bExist = false;
		File file = new File(strFile);
		bExist = file.exists() && file.isFile();
		return bExist;
	}

	/**
	 * To load the file contents into memory.
	 */
	private void loadFile() {
		String strLine, strSection = null;
		INISection section = null;
		BufferedReader bufferedReader = null;
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(m_strFile);
			bufferedReader = new BufferedReader(fileReader);
			while (bufferedReader.ready()) {
				int iPos = -1;
				// Lines are trimmed; blank lines and lines starting with ';' are skipped.
				strLine = bufferedReader.readLine().trim();
				if (strLine == null || strLine.length() == 0
						|| strLine.substring(0, 1).equals(";")) {
					continue;
				}
				// A new header stores the previous section; a repeated section name replaces the
				// earlier section with all its keys.
				if (strLine.startsWith("[") && strLine.endsWith("]")) {
					if (section != null) {
						insertSection(section, strSection);
					}
					section = null;
					// Example: "[ Main ]" is stored under "main".
					strSection = strLine.substring(1, strLine.length() - 1);
					section = new INISection(strSection.trim());
					continue;
				}
				// Only the first '=' splits, so "a=b=c" gives key "a" and value "b=c". Lines
				// starting with '=', lines without '=', and lines before any header are ignored.
				if (((iPos = strLine.indexOf("=")) > 0) && (section != null)) {
					section.setParameter(strLine.substring(0, iPos), strLine
							.substring(iPos + 1));
				}
			}
			// The last section has no following header, so it is stored here.
			if (section != null) {
				insertSection(section, strSection);
			}
		} catch (FileNotFoundException e) {
			// Any read failure leaves no sections rather than a partial file.
			m_Sections.clear();
		} catch (IOException e) {
			m_Sections.clear();
		} catch (NullPointerException e) {
			m_Sections.clear();
		} finally {
			if (bufferedReader != null) {
				closeReader(bufferedReader);
			}
			if (fileReader != null) {
				closeReader(fileReader);
			}
		}
	}

	/**
	 * To insert section object into m_Sections.
	 */
	private void insertSection(INISection section, String strSection) {
		m_Sections.put(strSection.trim().toLowerCase(), section);
	}

	/**
	 * To get the string value by given section name and key.
	 * 
	 * @param section
	 *            string value
	 * @param key
	 *            string value
	 * @return string value of the given section and keyword
	 */
	public String getStringProperty(String section, String key) {
		String strValue = null;
		try {
			// A null section or key throws here and is caught below, giving null.
			String strSection = section.trim().toLowerCase();
			String strKey = key.trim().toLowerCase();
			INISection iniSection = m_Sections.get(strSection);
			if (iniSection != null) {
				INIParameter parameter = iniSection.getParameter(strKey);
				if (parameter != null) {
					strValue = parameter.getValue();
				}
			}
		} catch (Exception e) {
			strValue = null;
		}
		return strValue;
	}

	/**
	 * To close Readers (BufferedReader and FileReader)
	 * 
	 * @param reader
	 *            reader to be closed
	 */
	private void closeReader(Reader reader) {
		if (reader == null) {
			return;
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Element: Section
	 */
	private class INISection {

		private String m_strName;
		private LinkedHashMap<String, INIParameter> m_Parameters;

		public INISection(String strName) {
			m_strName = strName;
			m_Parameters = new LinkedHashMap<String, INIParameter>();
		}

		/**
		 * To set Parameter.
		 * 
		 * @param strKey
		 * @param strValue
		 */
		public void setParameter(String strKey, String strValue) {
			INIParameter param = new INIParameter(strKey, strValue);
			// A duplicate key in one section keeps the later line's value.
			m_Parameters.put(param.getKey().toLowerCase(), param);
		}

		/**
		 * To get Parameter.
		 * 
		 * @param strKey
		 * @return
		 */
		public INIParameter getParameter(String strKey) {
			return m_Parameters.get(strKey);
		}

		/**
		 * To get the section name
		 * 
		 * @return
		 */
		public String getName() {
			return m_strName;
		}
	}

	/**
	 * Element: Parameter in the Section
	 */
	private class INIParameter {

		private String m_strKey;
		private String m_strValue;

		/**
		 * Constructor
		 * 
		 * @param strKey
		 * @param strValue
		 */
		public INIParameter(String strKey, String strValue) {
			m_strKey = strKey.trim();
			m_strValue = strValue.trim();
		}

		/**
		 * To get the real value.
		 * 
		 * @return
		 */
		public String getValue() {
			// Only the first %NAME% pair is replaced, from the environment, on every call.
			// Example: "%HOME%/x" becomes the HOME value plus "/x"; an unset variable leaves the
			// text unchanged, percent signs included.
			String strValue = m_strValue;
			String strEnv;
			int iStart, iEnd;
			iStart = strValue.indexOf("%");
			if (iStart >= 0) {
				iEnd = strValue.indexOf("%", iStart + 1);
				if (iEnd > 0) {
					strEnv = strValue.substring(iStart + 1, iEnd);
					strEnv = System.getenv(strEnv);
					if (strEnv != null) {
						strValue = strValue.substring(0, iStart) + strEnv
								+ strValue.substring(iEnd + 1);
					}
				}
			}
			return strValue;
		}

		/**
		 * To get the current Key
		 * 
		 * @return
		 */
		public String getKey() {
			return m_strKey;
		}
	}
}
