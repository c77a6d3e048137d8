/*
 * Keeps a random upper-case UUID under the GUID key of a properties file and creates it on first
 * read. setScriptGuid holds a fair lock across its whole read, change and save. getScriptGuid
 * reads without the lock; when the key is absent, it calls setScriptGuid and reads the file again.
 */
package oracle.oats.utilities;

import java.io.File;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class ScriptGuidUtil
{
	private static ReentrantLock s_lock = new ReentrantLock(true);
	
	public static final String SCRIPT_GUID = "GUID";
	
	public static void setScriptGuid(File propFile, boolean isOverwrite) {
		s_lock.lock();
		
		try {
			Properties properties = ScriptPropertiesUtil.readPropertiesFile(propFile);
					
			String scriptGuid = properties.getProperty(SCRIPT_GUID);
			// An existing GUID is kept unless isOverwrite is set.
			if(scriptGuid == null || isOverwrite) {
				String guid = generateGuid();
				properties.put(SCRIPT_GUID, guid);
			}
			
			ScriptPropertiesUtil.savePropertiesFile(propFile, properties);
			
		} finally {
			s_lock.unlock();
		}
		
	}
	
	public static void setScriptGuid(File propFile) {
		setScriptGuid(propFile, false);
	}
	
	public static String getScriptGuid(File propFile) {
		Properties properties = ScriptPropertiesUtil.readPropertiesFile(propFile);
		String guid = properties.getProperty(SCRIPT_GUID);
		
		if(guid == null) {
			setScriptGuid(propFile);
			return ScriptPropertiesUtil.readPropertiesFile(propFile).getProperty(SCRIPT_GUID);
		}
		
		return guid;
	}	
	
	private static String generateGuid()
	{
		return UUID.randomUUID().toString().toUpperCase();
	}
	
	
}
