package oracle.oats.utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class InfoRetriever {

	/**
	 * Key length in bytes; the file holds two blocks of this size, which are XORed together.
	 */
	private final int secretKeySize = 128;
	private String secretFileName = "";
	static Category cat = Logger.getLogger(InfoRetriever.class); 
	
	public InfoRetriever() {
		secretFileName = "config.dat"; 
	}
	
	public InfoRetriever(String secfile) {
		secretFileName = secfile;
	}
	
	//Fetch the secret key from secret file
	public byte[] getSecretFileData() {
	  //read the secret file in two chunks of 128 bytes to get secret key
		
		byte[] firstRead = new byte[secretKeySize];
		byte[] secondRead = new byte[secretKeySize ];
		byte[] resultArray= new byte[secretKeySize];
		File secretFile = new File(secretFileName);
		try{
			FileInputStream secretFis = new FileInputStream(secretFile);
			BufferedInputStream secretBis = new BufferedInputStream(secretFis);
			secretBis.read(firstRead, 0, secretKeySize);
			secretBis.read(secondRead, 0, secretKeySize);
			
			secretBis.close();
			secretFis.close();
		}
		catch (IOException ioe) {
			cat.error("Error reading config file",ioe);
			// The error is logged and null is returned, not a partial key.
			return null;
		}	
		
		int first = 0;
		int second = 0;
		int result = 0;
		// XOR the two byte arrays of the secretFile to get secret key
		for(int arrCount=0; arrCount < secretKeySize ; arrCount++){
			first = firstRead[arrCount];
			second = secondRead[arrCount];
			// Both ints are sign-extended bytes; the cast keeps the low 8 bits, which matches a
			// bytewise XOR. Example: 15 ^ -16 = -1, stored as byte 0xFF.
			result = first ^ second;
			resultArray[arrCount] = (byte)result;
		}		
		return resultArray;
	}
	
	public byte[] getAgentFileData(String agentFileName, int offset, int size) {
		
		// read up to size bytes from the file, starting offset bytes into it
		byte[] exeExtract = new byte[size];
		File agentFile = new File(agentFileName);
		// try-with-resources closes both streams even when a read fails; null is returned after
		// logging.
		try(FileInputStream agentFis = new FileInputStream(agentFile);
			BufferedInputStream agentBis = new BufferedInputStream(agentFis)){
			agentBis.skip(offset);
			agentBis.read(exeExtract, 0, size);
			return exeExtract;
		}
		catch (IOException ioe) {
			cat.error("Error reading agent file", ioe);
			return null;
		}	
	}
	
	//Fetch the agent name from respective agent file
	public byte[] getAgentNameBytes(String agentFileName) {	
		
		File agentFile = new File(agentFileName);
		String nameOnly = agentFile.getName();
		// Only the file name is used, with no directories, encoded in the platform default
		// charset.
		byte[] agentName = nameOnly.getBytes();
		return agentName;
	}
	
}
