/*
 * Runs the Windows reg command-line tool as a child process to read, write and delete registry
 * keys and values. Each public operation quotes key names that contain spaces and builds an
 * argument list through regCommand. That list starts with the command prefix chosen in the static
 * block and adds the reg switches. It is run with Runtime.exec, and the caller waits for the
 * process to exit. Queries drain the output on a StreamReader thread and parse the text; failures
 * return null from queries and are silently ignored by writes.
 */
package oracle.oats.utilities.win64;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;

import static oracle.oats.utilities.RegistryUtility.regCommand;

public class RegistryUtility
{
	/**
	 * Runs before the field declarations below; this is safe because those fields have no
	 * initializers, so adding one would overwrite the value set here. When os.arch contains "64",
	 * plain "reg" is used; otherwise the command is prefixed with the path under the windir
	 * environment variable.
	 */
	static
	{
		if ( System.getProperty( "os.arch" ).indexOf( "64" ) >= 0 )
		{
			REG_QUERY = "reg query ";
			REG_ADD = "reg add ";
			REG_DELETE = "reg delete ";
		}
		else
		{
			REG_QUERY = System.getenv( "windir" ) + "\\System32\\" + "reg query ";
			REG_ADD = System.getenv( "windir" ) + "\\System32\\" + "reg add ";
			REG_DELETE = System.getenv( "windir" ) + "\\System32\\" + "reg delete ";
		}
	}

	/**
	 * Command prefixes set once by the static block; each ends with a space so switches and key
	 * names can follow.
	 */
	private static String		REG_QUERY;
	private static String		REG_ADD;
	private static String		REG_DELETE;

	private static final String	REG_VALUE_OPTION			= " /V ";
	private static final String	REG_VALUE_DEFAULT_OPTION	= " /VE ";
	private static final String	REG_TYPE_OPTION				= " /T ";
	private static final String	REG_DATA_OPTION				= " /D ";
	private static final String	REG_FORCE_OPTION			= " /F";
	/**
	 * Appended after the other arguments only by the overloads taking forceToUseReg64.
	 */
	private static final String	REG_64						= " /reg:64";



//-----------------------------------<PUBLIC_ACCESSOR_METHODS>---------------------------------//

	public static boolean is64BitOS()
	{
		boolean is64bit = false;
		if ( System.getProperty( "os.name" ).contains( "Windows" ) )
		{
			// On Windows, 64-bit is inferred from whether the ProgramFiles(x86) environment
			// variable exists, not from os.arch.
			is64bit = ( System.getenv( "ProgramFiles(x86)" ) != null );
		}
		else
		{
			is64bit = ( System.getProperty( "os.arch" ).indexOf( "64" ) != -1 );
		}
		return is64bit;
	}


	/**
	 * Same as the three-argument form with REG_SZ, so only lines tagged REG_SZ produce a result.
	 */
	public synchronized static String regQuery( String strKey, String strName )
	{
		return regQuery( strKey, strName, RegType.REG_SZ );
	}

	// Query information from registry
	// Given Reg_KEY and Reg_VALUE_NAME, return corresponding data in registry.
	// If there doesn't exist any key or value, return null
	public synchronized static String regQuery( String strKey, String strName, RegType type )
	{
		strKey = quoteKeyName( strKey );
		if ( strKey == null )
		{
			return null;
		}

		ArrayList<String> command;
		if ( strName == null )
		{
			command = regCommand( REG_QUERY, strKey );
		}
		else if ( strName.trim().length() == 0 ) // Query default value
		{
			command = regCommand( REG_QUERY, strKey, REG_VALUE_DEFAULT_OPTION );
		}
		else
		// Query value with given value name
		{
			command = regCommand( REG_QUERY, strKey, REG_VALUE_OPTION, quoteKeyName( strName ) );
		}

		try
		{
			// The array comes from regCommand's list; the process output is then read on a
			// separate thread while this thread blocks in waitFor, so the child cannot stall on a
			// full output pipe.
			Process process = Runtime.getRuntime().exec( command.toArray( new String[0] ) );

			StreamReader reader = new StreamReader( process.getInputStream() );
			reader.start();
			process.waitFor();
			// join is needed before getResult, otherwise the buffer may still be filling.
			reader.join();
			String result = reader.getResult();
			// Finds the first occurrence of the type tag in the output; the data is whatever
			// follows it, trimmed, e.g. "    Path    REG_SZ    C:\x" gives "C:\x".
			int p = result.indexOf( type.toString() );
			if ( p == -1 )
			{
				return null;
			}
			result = result.substring( p + type.toString().length() ).trim();

			switch ( type )
			{
				case REG_SZ:
					return result;
				case REG_DWORD:
					// reg prints DWORD data in hex with a 0x prefix: "0x1a" becomes "1a", which
					// parses to 26 and is returned as "26".
					result = result.substring( 2 );
					result = Long.valueOf( result, 16 ).toString();
					return result;
				default:
					return result;
			}
		}
		catch ( Exception e )
		{
			// Any failure, including a malformed hex value or a failed exec, is reported as null,
			// the same as a missing value.
			return null;
		}
	}

	/**
	 * Behaves like the three-argument query, except that the value name is passed without quoting
	 * and /reg:64 can be appended.
	 */
	public synchronized static String regQuery( String strKey, String strName, RegType type, boolean forceToUseReg64 )
	{
		strKey = quoteKeyName( strKey );
		if ( strKey == null )
		{
			return null;
		}

		ArrayList<String> command;
		if ( strName == null )
		{
			command = regCommand( REG_QUERY, strKey );
		}
		else if ( strName.trim().length() == 0 ) // Query default value
		{
			command = regCommand( REG_QUERY, strKey, REG_VALUE_DEFAULT_OPTION );
		}
		else
		// Query value with given value name
		{
			command = regCommand( REG_QUERY, strKey, REG_VALUE_OPTION, strName );
		}

		try
		{
			if( forceToUseReg64 )
			{
				// The switch is added after the key and value arguments, at the end of the
				// command.
				command.addAll( regCommand( REG_64 ) );
			}
			Process process = Runtime.getRuntime().exec( command.toArray( new String[0] ) );

			StreamReader reader = new StreamReader( process.getInputStream() );
			reader.start();
			process.waitFor();
			reader.join();
			String result = reader.getResult();
			int p = result.indexOf( type.toString() );
			if ( p == -1 )
			{
				return null;
			}
			result = result.substring( p + type.toString().length() ).trim();

			switch ( type )
			{
				case REG_SZ:
					return result;
				case REG_DWORD:
					result = result.substring( 2 );
					result = Long.valueOf( result, 16 ).toString();
					return result;
				default:
					return result;
			}
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	// Return the lines of the query output that name subkeys of the given key
	public synchronized static String[] regQuerySubKeys( String strKey )
	{
		if ( strKey == null )
		{
			return null;
		}
		// Only the command uses the quoted key; the filter below still compares against the
		// unquoted strKey.
		ArrayList<String> command = regCommand( REG_QUERY, quoteKeyName( strKey ) );

		try
		{
			Process process = Runtime.getRuntime().exec( command.toArray( new String[0] ) );

			StreamReader reader = new StreamReader( process.getInputStream() );
			reader.start();
			process.waitFor();
			reader.join();
			String result = reader.getResult();

			String[] keys = result.split( "\r\n" );
			ArrayList<String> validKeys = new ArrayList<String>();

			for ( String key : keys )
			{
				// Keeps lines that contain the key and are longer than it, so the key's own header
				// line is dropped unless it carries extra text.
				if ( key.indexOf( strKey ) != -1 && key.length() > strKey.length() )
				{
					validKeys.add( key );
				}
			}

			// Copies into a String[]; an output with no matching lines gives an empty array, not
			// null.
			String[] returnValues = new String[validKeys.size()];
			System.arraycopy( validKeys.toArray(), 0, returnValues, 0, validKeys.size() );
			return returnValues;
		}
		catch ( Exception e )
		{
			return null;
		}
	}
	
	/**
	 * Returns the brace-delimited part of every output line containing "{".
	 */
	public synchronized static String[] regQuerySubNumKeys( String strKey )
	{
		if ( strKey == null )
		{
			return null;
		}
		ArrayList<String> command = regCommand( REG_QUERY, quoteKeyName( strKey ) );

		try
		{
			Process process = Runtime.getRuntime().exec( command.toArray( new String[0] ) );

			StreamReader reader = new StreamReader( process.getInputStream() );
			reader.start();
			process.waitFor();
			reader.join();
			String result = reader.getResult();

			String[] keys = result.split( "\r\n" );
			ArrayList<String> validKeys = new ArrayList<String>();

			for ( String key : keys )
			{
				if ( key.indexOf( "{" ) != -1 )
				{
					// Takes from the first "{" through the first "}", e.g. "HKLM\X\{A-1}" gives
					// "{A-1}"; a line with "{" but no "}" makes substring throw, and the method
					// returns null.
					validKeys.add( key.substring( key.indexOf( "{" ) ,key.indexOf( "}" )+1 ) );
				}
			}

			String[] returnValues = new String[validKeys.size()];
			System.arraycopy( validKeys.toArray(), 0, returnValues, 0, validKeys.size() );
			return returnValues;
		}
		catch ( Exception e )
		{
			return null;
		}
	}

	// Add information to Registry.
	// Given Key-Value pair, insert the pair to Registry.
	public synchronized static void regAdd( String strKey, RegType type, String strData )
	{

		// Writes the key's default value (/VE) with the given type and data, forcing overwrite.
		// The key is not quoted here, so callers must quote names containing spaces.
		ArrayList<String> command = regCommand( REG_ADD, strKey, REG_VALUE_DEFAULT_OPTION + REG_TYPE_OPTION + type.getStrValue()
				+ REG_DATA_OPTION, strData, REG_FORCE_OPTION );

		try
		{
			Process process = Runtime.getRuntime().exec( command.toArray( new String[0] ) );

			process.waitFor();
		}
		catch ( Exception e )
		{
		}

	}

	/**
	 * With a null strName, only the key is created; otherwise the named value is written with /F,
	 * so an existing value is overwritten without a prompt.
	 */
	public synchronized static void regAdd( String strKey, String strName, RegType type, String strData )
	{
		strKey = quoteKeyName( strKey );
		if ( strKey == null )
		{
			return;
		}

		ArrayList<String> command;
		if ( strName == null )
		{
			command = regCommand( REG_ADD, strKey, REG_FORCE_OPTION );
		}
		else
		{
			if ( type == null )
			{
				// A null type defaults to REG_SZ; type is not checked in the null-name branch
				// because it is unused there.
				type = RegType.REG_SZ;
			}
			command = regCommand( REG_ADD, strKey, REG_VALUE_OPTION, quoteKeyName( strName ), REG_TYPE_OPTION
					+ type.getStrValue() + REG_DATA_OPTION, strData, REG_FORCE_OPTION );
		}

		try
		{
			Process process = Runtime.getRuntime().exec( command.toArray( new String[0] ) );

			process.waitFor();
		}
		catch ( Exception e )
		{
		}

	}

	/**
	 * Like the four-argument regAdd, but the value name is not quoted and /reg:64 can be appended
	 * after the force switch.
	 */
	public synchronized static void regAdd( String strKey, String strName, RegType type, String strData, boolean forceToUseReg64 )
	{
		strKey = quoteKeyName( strKey );
		if ( strKey == null )
		{
			return;
		}

		ArrayList<String> command;
		if ( strName == null )
		{
			command = regCommand( REG_ADD, strKey, REG_FORCE_OPTION );
		}
		else
		{
			if ( type == null )
			{
				type = RegType.REG_SZ;
			}
			command = regCommand( REG_ADD, strKey, REG_VALUE_OPTION, strName, REG_TYPE_OPTION
					+ type.getStrValue() + REG_DATA_OPTION, strData, REG_FORCE_OPTION );
		}

		try
		{
			if( forceToUseReg64 ){
				command.addAll( regCommand( REG_64 ) );
			}
			Process process = Runtime.getRuntime().exec( command.toArray( new String[0] ) );

			process.waitFor();
		}
		catch ( Exception e )
		{
		}

	}

	// Delete information from Registry.
	// Given Key or Key-Value, it would delete registry information.
	// Pass strName as null to delete the whole key.
	public synchronized static void regDelete( String strKey, String strName )
	{
		strKey = quoteKeyName( strKey );
		if ( strKey == null )
		{
			return;
		}

		ArrayList<String> command;
		if ( strName == null )
		{
			// /F suppresses the confirmation prompt, which would otherwise wait on input that the
			// process never receives.
			command = regCommand( REG_DELETE, strKey, REG_FORCE_OPTION );
		}
		else
		{
			command = regCommand( REG_DELETE, strKey, REG_VALUE_OPTION, quoteKeyName( strName ), REG_FORCE_OPTION );
		}
		try
		{
			Process process = Runtime.getRuntime().exec( command.toArray( new String[0] ) );
			process.waitFor();
		}
		catch ( Exception e )
		{
		}
	}


	/**
	 * Wraps the name in double quotes only if it contains a space and does not already start with
	 * a quote, e.g. My Key becomes "My Key"; null passes through as null.
	 */
	private static String quoteKeyName( String strKey )
	{
		if ( strKey == null )
		{
			return null;
		}
		else if ( !strKey.startsWith( "\"" ) && strKey.indexOf( ' ' ) != -1 )
		{
			return "\"" + strKey + "\"";
		}
		return strKey;
	}



	/**
	 * Each strValue equals the constant's name, so the toString() calls in regQuery and the
	 * getStrValue() calls in regAdd yield the same tag.
	 */
	public enum RegType
	{
		REG_SZ( "REG_SZ" ), REG_MULTI_SZ( "REG_MULTI_SZ" ), REG_DWORD_BIG_ENDIAN( "REG_DWORD_BIG_ENDIAN" ), REG_DWORD(
				"REG_DWORD" ), REG_BINARY( "REG_BINARY" ), REG_DWORD_LITTLE_ENDIAN( "REG_DWORD_LITTLE_ENDIAN" ), REG_NONE(
				"REG_NONE" ), REG_EXPAND_SZ( "REG_EXPAND_SZ" );

		private String	strValue;

		RegType( String str )
		{
			this.strValue = str;
		}

		public String getStrValue()
		{
			return strValue;
		}
	}

	/**
	 * Collects a process stream into memory on its own thread; getResult is only complete once the
	 * thread has finished.
	 */
	private static class StreamReader extends Thread
	{
		private InputStream	is;
		private StringWriter	sw;

		StreamReader( InputStream is )
		{
			this.is = is;
			sw = new StringWriter();
		}

		public void run()
		{
			try
			{
				int c;
				Reader reader = new InputStreamReader( is );
				// Reads one char at a time with the platform default charset until end of stream;
				// an IOException ends reading and keeps whatever was already read.
				while ( ( c = reader.read() ) != -1 )
					sw.write( c );
			}
			catch ( IOException e )
			{
			}
		}

		String getResult()
		{
			return sw.toString();
		}
	}

}
