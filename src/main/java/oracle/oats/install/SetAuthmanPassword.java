/*
 * Takes a root folder and a new password from the command line, builds the path of the authman
 * properties file inside the root's OFT folder, and has AuthmanCrypt store the password there. The
 * exit status is -1 for a wrong argument count, -2 when the update reports failure, and 0 on
 * success.
 */
package oracle.oats.install;

import java.io.File;

import oracle.oats.utilities.AuthmanCrypt;

public class SetAuthmanPassword {
	private static String OFT_FOLDER = "OFT";
	private static String CONFIG_FILE = "authman.properties";
	
	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("Invalid number of arguments for SetAuthmanPassword(), expected 2 recieved " + args.length);
			usage();
			System.exit(-1);
		}
		
		String rootpath = args[0];
		String password = args[1];
		
		// With the root "C:\OracleATS" on Windows, this gives
		// "C:\OracleATS\OFT\authman.properties".
		String filename = rootpath + File.separatorChar + OFT_FOLDER + File.separatorChar + CONFIG_FILE;
		
		File file = new File(filename);
		
		AuthmanCrypt crypt = AuthmanCrypt.createAuthmanCrypt(file);
		boolean result = crypt.updatePassword(password);
		
		if (!result) {
			System.out.println("Error updating authman password");
			System.exit(-2);
		}
	
		System.out.println("Successfully updated authman password");
		System.exit(0);
	}

	private static void usage() {
		System.out.println("Usage: SetAuthmanPassword rootfolder password");
		System.out.println("Example: SetAuthmanPassword \"C:\\OracleATS\" \"new password\"");
	}

}
