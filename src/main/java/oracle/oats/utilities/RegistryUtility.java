package oracle.oats.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

/*
 * This class is a utility for helping to work with the windows registry.
 */
public class RegistryUtility
{
    /**
     * Register Type
     */
    public enum RegType
    {
        /**
         * Unicode nul terminated string
         */
        REG_SZ("REG_SZ"),
        /**
         * Unicode nul terminated strings + A multiple string is an array of
         * strings, organized one after another. Two zero bytes “” at the end
         * signal the end of the array.
         */
        REG_MULTI_SZ("REG_MULTI_SZ"),
        /**
         * 32-bit number in big-endian format Big-endian means that the most
         * significant byte of a word is stored at the lowest memory address
         * (big-end first).
         */
        REG_DWORD_BIG_ENDIAN("REG_DWORD_BIG_ENDIAN"),
        /**
         * 32-bit number in little-endian format Little-endian means that the
         * first byte is the lowest one (little-end first).
         */
        REG_DWORD("REG_DWORD"),
        /**
         * Free form binary
         */
        REG_BINARY("REG_BINARY"),
        /**
         * 32-bit number in little-endian format
         */
        REG_DWORD_LITTLE_ENDIAN("REG_DWORD_LITTLE_ENDIAN"),
        /**
         * No defined value
         */
        REG_NONE("REG_NONE"),
        /**
         * String that may contain unexpanded environment variable references
         */
        REG_EXPAND_SZ("REG_EXPAND_SZ");
		
        private String strValue;
        RegType(String value)
	    {
		    strValue = value;
		}
        /**
	     * Get the String value of this RegType
	     * @return the RegType String
	     */
       public String getStrValue()
	    {
		    return strValue;
		}
	};
	
    /**
     * Commands and options are split into separate arguments by regCommand, so the spaces in these
     * constants only separate words.
     */
    private final static String REG_QUERY = "reg query ";
    private final static String REG_ADD = "reg add ";
    private final static String REG_DELETE = "reg delete ";
    private final static String REG_VALUE_OPTION = " /V ";
    private final static String REG_VALUE_DEFAULT_OPTION = " /VE ";
    private final static String REG_TYPE_OPTION = " /T ";
    private final static String REG_DATA_OPTION = " /D ";
    private final static String REG_FORCE_OPTION = " /F";
    /**
     * Appended after all other arguments when a 64-bit view is forced.
     */
    private final static String REG_64 = " /reg:64";
    // Let the code know that we want to force reg to open the 64-bit view of the registry
    
	/**
	 * Queries a registry value
	 * @param strKey Registry key to query
	 * @param strName Registry value to query in the key
	 * @return The data of the registry
	 */	
	public static synchronized String regQuery(String strKey, String strName)
	{
        return regQuery(strKey, strName, RegType.REG_SZ);
    }
	
	/**
	 * Queries a registry value
	 * @param strKey Registry key to query
	 * @param strName Registry value to query in the key
	 * @param type the registry value type
	 * @return The data of the registry
	 */
	public static synchronized String regQuery(String strKey, String strName, RegType type)
	{
		// A null key returns null without running reg.
		strKey = quoteKeyName(strKey);
		if (strKey == null)
		{
			return (null);
		}

		ArrayList<String> command = null;
		// A null name lists the whole key. A blank name queries the default value (/VE). Any other
		// name queries that value.
		if (strName == null)
		{
			command = regCommand(RegistryUtility.REG_QUERY, strKey);
		}
		else if ((strName.trim()).length() == 0)
		{
			command = regCommand(RegistryUtility.REG_QUERY, strKey, RegistryUtility.REG_VALUE_DEFAULT_OPTION);
		}
		else
		{
			command = regCommand(RegistryUtility.REG_QUERY, strKey, RegistryUtility.REG_VALUE_OPTION, strName);
		}
		
		try
		{
			// Start the process
			Process process = Runtime.getRuntime().exec (command.toArray(new String[0]));

			// Start the stream reader
			StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();

			process.waitFor(); 

			// Wait for the complete output and build it
			reader.join();
			String result = reader.getResult(); // Getting the string output
			
			// The data follows the type name in the output. "    Version    REG_SZ    9.02" gives
			// "9.02". If the type is not in the output, the result is null.
			int p = result.indexOf(type.toString());
			
			if (p == -1)
			{
				return null;
			}
			
			result = result.substring(p + type.toString().length()).trim();
			
			switch (type)
			{
			case REG_SZ:
				
				return result;
				
			case REG_DWORD:
				
				// REG_DWORD data is printed as hex with a "0x" prefix. "0x1f" becomes "31".
				// Parsing as a Long keeps values above 0x7fffffff positive.
				result = result.substring(2);
				result = Long.valueOf(result, 16).toString();
				
				return result;
			}
			
			return result;
		}
		catch (Exception e)
		{
			// Any failure, such as reg not starting or bad hex, gives null.
			return null;
		}
	}

	/**
	 * Queries a registry value from a forced view
	 * @param strKey Registry key to query
	 * @param strName Registry value to query in the key
	 * @param type the registry value type
	 * @return The data of the registry
	 */
	public static synchronized String regQuery(String strKey, String strName, RegType type, boolean forceToUseReg64)
	{
		strKey = quoteKeyName(strKey);
		if (strKey == null)
		{
			return (null);
		}

		ArrayList<String> command = null;
		if (strName == null)
		{
			command = regCommand(RegistryUtility.REG_QUERY, strKey);
		}
		else if ((strName.trim()).length() == 0)
		{
			command = regCommand(RegistryUtility.REG_QUERY, strKey, RegistryUtility.REG_VALUE_DEFAULT_OPTION);
		}
		else
		{
			command = regCommand(RegistryUtility.REG_QUERY, strKey, RegistryUtility.REG_VALUE_OPTION, strName);
		}
		
		try
		{
			if (forceToUseReg64)
			{
				command.addAll(regCommand(REG_64));
			}
			
			// Start the process
			Process process = Runtime.getRuntime().exec (command.toArray(new String[0]));

			// Start the stream reader
			StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();

			process.waitFor(); 

			// Wait for the complete output and build it
			reader.join();
			String result = reader.getResult(); // Getting the string output
			
			int p = result.indexOf(type.toString());
			
			if (p == -1)
			{
				return null;
			}
			
			result = result.substring(p + type.toString().length()).trim();
			
			switch (type)
			{
			case REG_SZ:
				
				return result;
				
			case REG_DWORD:
				
				result = result.substring(2);
				result = Long.valueOf(result, 16).toString();
				
				return result;
			}
			
			return result;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Queries a registry key sub keys
	 *  
	 * Note that this sub keys must be listed with full path,
	 * 
	 * e.g., 
	 * 
	 *     HK_LOCAL_MACHINE\SOFTWARE\Oracle\OATS9
	 * 
	 * then it returns 
	 * 
	 *     HK_LOCAL_MACHINE\SOFTWARE\Oracle\OATS9\9.02.00
	 * 
	 * @param strKey Registry key to query. Note that the key device is also included in the key string. 
	 * @return Sub keys of the specified key <code> strKey </code>
	 */	
	public static synchronized String[] regQuerySubKeys(String strKey)
	{
		if (strKey == null)
		{
			return (null);
		}

		ArrayList<String> command = regCommand(REG_QUERY, quoteKeyName(strKey));
		
		try
		{
			// Start the process
			Process process = Runtime.getRuntime().exec (command.toArray(new String[0]));

			// Start the stream reader
			StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();

			process.waitFor(); 

			// Wait for the complete output and build it
			reader.join();
			String result = reader.getResult(); // Getting the string output

			// Keeps the lines that contain the key as given and are longer than it, which are the
			// full paths of its subkeys.
			String[] keys = result.split("\r\n");
			
			ArrayList<String> validKeys = new ArrayList<String>();
			
			for (String key : keys)
			{
				if (key.indexOf(strKey) != -1 && key.length() > strKey.length())
				{
					validKeys.add(key);
				}
			}
			
			String[] returnValues = new String[validKeys.size()];
			
			System.arraycopy(validKeys.toArray(), 0, returnValues, 0, validKeys.size());
					
			return returnValues;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Queries a registry key sub keys that are numerical
	 *  
	 * Note that this sub keys must be listed with full path,
	 * 
	 * e.g., 
	 * 
	 *     HK_LOCAL_MACHINE\SOFTWARE\Oracle\Products
	 * 
	 * then it returns 
	 * 
	 *     HK_LOCAL_MACHINE\SOFTWARE\Oracle\Products\{317A413A-E3D4-5F13-9289-B167E073E752}
	 *     HK_LOCAL_MACHINE\SOFTWARE\Oracle\Products\{004B42A8-2EC2-567C-B56F-CC49437A29AD} 
	 *     ......
	 *     
	 *     and this key returns 
	 *     
	 *     {317A413A-E3D4-5F13-9289-B167E073E752}
	 *     {004B42A8-2EC2-567C-B56F-CC49437A29AD}
	 * 
	 * @param strKey Registry key to query. Note that the key device is also included in the key string. 
	 * @return Sub keys that are number of the specified key <code> strKey </code>
	 */	
	public static synchronized String[] regQuerySubNumKeys(String strKey)
	{
		if (strKey == null)
		{
			return (null);
		}

		ArrayList<String> command = regCommand(REG_QUERY, quoteKeyName(strKey));
		
		try
		{
			// Start the process
			Process process = Runtime.getRuntime().exec (command.toArray(new String[0]));

			// Start the stream reader
			StreamReader reader = new StreamReader(process.getInputStream());
			reader.start();

			process.waitFor(); 

			// Wait for the complete output and build it
			reader.join();
			String result = reader.getResult(); // Getting the string output

			String[] keys = result.split("\r\n");
			
			ArrayList<String> validKeys = new ArrayList<String>();
			
			for (String key : keys)
			{
				// Returns the text from the first '{' through the first '}'. A line with '{' but
				// no '}' throws, and the whole call then returns null.
				if (key.indexOf("{") != -1 )
				{
					validKeys.add(key.substring(key.indexOf("{"), key.indexOf("}") + 1));
				}
			}
			
			String[] returnValues = new String[validKeys.size()];
			
			System.arraycopy(validKeys.toArray(), 0, returnValues, 0, validKeys.size());
					
			return returnValues;
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Adds a registry value
	 * @param strKey Registry key to add value
	 * @param type Value type
	 * @param strData Registry value to add in the key
	 */
	public static synchronized void regAdd(String strKey, RegType type, String strData)
	{
		// Sets the key's default value. The option text sits at an even place, so "/VE /T REG_SZ
		// /D" becomes separate words, while the data stays one argument even if it contains
		// spaces.
		ArrayList<String> command = regCommand(RegistryUtility.REG_ADD, strKey, RegistryUtility.REG_VALUE_DEFAULT_OPTION +
								RegistryUtility.REG_TYPE_OPTION + type.getStrValue() +
								RegistryUtility.REG_DATA_OPTION, strData, RegistryUtility.REG_FORCE_OPTION);
		try
		{
			Process process = Runtime.getRuntime().exec (command.toArray(new String[0]));
			// Failures and exit codes are ignored; the caller gets no result.
			process.waitFor(); 
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Adds a registry value
	 * @param strKey Registry key to add value
	 * @param strName Value name
	 * @param type Value type
	 * @param strData Registry value to add in the key
	 */
	public static synchronized void regAdd(String strKey, String strName, RegType type, String strData)
	{
		strKey = quoteKeyName(strKey);
		if (strKey == null)
		{
			return ;
		}

		ArrayList<String> command = null;
		if (strName == null)
		{
			// A null name only creates the key.
			command = regCommand(RegistryUtility.REG_ADD, strKey, RegistryUtility.REG_FORCE_OPTION);
		}
		else
		{
			if (type == null)
			{
				// A missing type defaults to REG_SZ.
				type = RegType.REG_SZ;
			}
			command = regCommand(RegistryUtility.REG_ADD, strKey, RegistryUtility.REG_VALUE_OPTION, strName,
					RegistryUtility.REG_TYPE_OPTION + type.getStrValue() +
					RegistryUtility.REG_DATA_OPTION, strData, RegistryUtility.REG_FORCE_OPTION);
		}
		
		try
		{
			Process process = Runtime.getRuntime().exec (command.toArray(new String[0]));
			process.waitFor(); 
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Adds a registry value
	 * @param strKey Registry key to add value
	 * @param strName Value name
	 * @param type Value type
	 * @param strData Registry value to add in the key
	 * @param forceToUseReg64 Forcing to use 64-bit view registry
	 */
	public static synchronized void regAdd(String strKey, String strName, RegType type, String strData, boolean forceToUseReg64)
	{
		strKey = quoteKeyName(strKey);
		if (strKey == null)
		{
			return ;
		}

		ArrayList<String> command = null;
		if (strName == null)
		{
			command = regCommand(RegistryUtility.REG_ADD, strKey, RegistryUtility.REG_FORCE_OPTION);
		}
		else
		{
			if (type == null)
			{
				type = RegType.REG_SZ;
			}
			command = regCommand(RegistryUtility.REG_ADD, strKey, RegistryUtility.REG_VALUE_OPTION, strName,
					RegistryUtility.REG_TYPE_OPTION + type.getStrValue() +
					RegistryUtility.REG_DATA_OPTION, strData, RegistryUtility.REG_FORCE_OPTION);
		}
		
		try
		{
			if (forceToUseReg64)
			{
				command.addAll(regCommand(REG_64));
			}
			
			Process process = Runtime.getRuntime().exec (command.toArray(new String[0]));
			process.waitFor(); 
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Deletes a registry key, or a value of it.
	 * @param strKey Registry key to delete value
	 * @param strName Value name
	 */
	public static synchronized void regDelete(String strKey, String strName)
	{
		strKey = quoteKeyName(strKey);
		if (strKey == null)
		{
			return ;
		}

		ArrayList<String> command = null;
		if (strName == null)
		{
			// A null name deletes the whole key; /F suppresses reg's confirmation prompt.
			command = regCommand(RegistryUtility.REG_DELETE, strKey, RegistryUtility.REG_FORCE_OPTION);
		}
		else
		{
			command = regCommand(RegistryUtility.REG_DELETE, strKey, RegistryUtility.REG_VALUE_OPTION, strName, RegistryUtility.REG_FORCE_OPTION);
		}
		
		try
		{
			Process process = Runtime.getRuntime().exec (command.toArray(new String[0]));
			process.waitFor(); 
		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Builds the arguments of a reg command, for this class and the win32 and win64 ones: the parts at
	 * even places (the command and its options) are split into words, each part at an odd place (a key,
	 * value name or data) stays one argument
	 */
	public static ArrayList<String> regCommand(String... parts)
	{
		// Parity decides how each part is handled. regCommand("reg query ", "\"A B\"", " /V ", "x
		// y") gives [reg, query, "A B", /V, x y]. A null part at an odd place becomes "null"; at
		// an even place it throws NullPointerException.
		ArrayList<String> command = new ArrayList<String>();
		for (int i = 0; i < parts.length; i++)
		{
			if (i % 2 == 1)
			{
				command.add(String.valueOf(parts[i]));
			}
			else
			{
				for (StringTokenizer words = new StringTokenizer(parts[i]); words.hasMoreTokens(); )
				{
					command.add(words.nextToken());
				}
			}
		}
		return command;
	}
	
	private static String quoteKeyName(String strKey)
	{
		if (strKey == null)
		{
			return null;
		}
		
		// Keys already starting with a quote, or without spaces, are left as they are.
		if (!strKey.startsWith("\"") && strKey.indexOf(' ') != -1)
		{
			strKey = "\"" + strKey + "\"";
		}
		
		return strKey;
	}
	
	/*
	 * Independent thread that collects the process output
	 */
	  private static class StreamReader extends Thread 
	  {
	    private InputStream is;
	    private StringWriter sw;

	    /**
	     * Reads with the platform default charset until end of stream. An IOException ends reading
	     * and keeps the partial output.
	     */
	    StreamReader(InputStream is) 
	    {
	    this.is = is;
	    sw = new StringWriter();
	    }

	    public void run() 
	    {
	      try 
	      {
	    	  int c;
	    	  Reader reader = new InputStreamReader(is);
	    	  
	        while ((c = reader.read()) != -1) 
	        {
	        	 sw.write(c);
	        }
	      }
	      catch (IOException e) 
	      { 
	      }
	    }

	    String getResult() 
	    {
	      return (sw.toString());
	    }
	  }

}
