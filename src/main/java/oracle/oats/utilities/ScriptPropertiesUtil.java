package oracle.oats.utilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import oracle.oats.util.ArrayUtil;

import org.apache.log4j.Logger;

public class ScriptPropertiesUtil
{
	private static final Logger logger = Logger.getLogger(ScriptPropertiesUtil.class);
	
	public static final String SCRIPT_PROPERTIES_FILE = "script.properties";
	
	/**
	 * Reads properties from a properties file. 
	 * 
	 * @param propFile File object of the properties.
	 * @return a Properties object. Returns an empty properties if propFile is null
	 * 			or the file does not exist.
	 */
	public static Properties readPropertiesFile(File propFile)
	{
		// Never returns null. A missing file gives empty properties, and a read error leaves
		// whatever was loaded.
		SortedProperties properties = new SortedProperties(new StringComparator());
		
		FileInputStream is = null;
			
		try
		{
			if (propFile == null || !propFile.exists())
			{
				return properties;
			}
			
			is = new FileInputStream(propFile);
			
			properties.load(is);
		} catch (FileNotFoundException e) {
			logger.error("Cannot find the properties file: " + propFile.getAbsolutePath());
		}
		catch (IOException ex)
		{
			logger.error("Failed to read properties from properties file: " + propFile.getAbsolutePath(), ex);
		}
		finally
		{
			if(is != null) {
				try {
					is.close();
				} catch(Exception e) {
					logger.error("Failed to close the input stream of the properties file: " + propFile.getAbsolutePath(), e);
				}
			}
		}
		
		return properties;
	}
	
	/**
	 * Save the properties to the specified file
	 * 
	 * @param propFile - File object of the properties.
	 * @param properties - the properties.
	 */
	public static void savePropertiesFile(File propFile, Properties properties)
	{
		// Null arguments write nothing.
		if(propFile == null || properties == null) {
			return;
		}
		
		FileOutputStream os = null;
		try {
			if(!propFile.exists()) {
				propFile.createNewFile();
			}
				
			os = new FileOutputStream(propFile);
			
			// Rewrites the whole file, so keys not in properties are lost.
			properties.store(os, "OpenScript Auto-generated version file.");
			
		} catch (FileNotFoundException e) {
			logger.error("Cannot find the properties file: " + propFile.getAbsolutePath());
		} catch (IOException ex) {
			logger.error("Failed to write properties to the properties file: " + propFile.getAbsolutePath(), ex);
		} finally {
			if(os != null) {
				try {
					os.close();
				} catch(Exception e) {
					logger.error("Failed to close the input stream of the properties file: " + propFile.getAbsolutePath(), e);
				}
			}
		}
	}
	
	/**
	 * Reads properties from a properties file(which should be stored in a jwg file).
	 * The method will try to read from file "script.properties".
	 * 
	 * @param instream JarInputStream reader of the jwg file.
	 * @return a Properties object.
	 */
	public static Properties readPropertiesFile(JarInputStream instream) {
		// Advances the stream and returns the first non-empty script.properties entry found.
		// Returns null if there is none or on an I/O error.
		if(instream == null) {
			return null;
		}
		
		try {
			JarEntry entry = instream.getNextJarEntry();
			
			while(entry != null) {
				if(entry.isDirectory()) {
					entry = instream.getNextJarEntry();
					continue;
				}
				
				Properties props = readPropertiesFile(instream, entry);
				if(props != null) {
					return props;
				}
				
				entry = instream.getNextJarEntry();
			}
		} catch (IOException e) {
			logger.error("Failed to load properites from jwg file.");
		}
		
		return null;

	}
	
	public static Properties readPropertiesFile(JarInputStream instream, JarEntry entry) {
		if(instream == null || entry == null) {
			return null;
		}
		
		int entrySize = (int)entry.getSize();
		// Matches any name ending in script.properties, including nested paths. Size 0 is treated
		// as absent.
		if (entrySize == 0 || !entry.getName().endsWith(SCRIPT_PROPERTIES_FILE)) {
			return null;
		}
		
		try {
			byte[] entryData = ArrayUtil.readUntilEOF( instream, entrySize);
			
			ByteArrayInputStream bStream = new ByteArrayInputStream(entryData);
			
			// A plain Properties is used here, unlike the file-based reader.
			Properties props = new Properties();
			props.load(bStream);
			
			return props;
		} catch(IOException e) {
			logger.error("Failed to load properites from jwg file.");
		}
		
		return null;
	}
}
