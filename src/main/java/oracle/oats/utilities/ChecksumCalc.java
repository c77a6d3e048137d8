/*
 * Computes and checks MD5 digests that tie an agent name to a shared secret and to a slice of that
 * agent's file data, all supplied by an InfoRetriever. The secret is read once in the constructor
 * and reused for every checksum. createChecksum digests the secret, the name bytes and the file
 * bytes in that order, and the validate methods compare the hex form of that digest with the
 * strings they are given.
 */
package oracle.oats.utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.BasicConfigurator;

/**
 * Simple Checksum calculator.
 *
 */
public class ChecksumCalc
{
	private InfoRetriever inRet;
	private int agentFileOffset = 0;
	/**
	 * Together with the offset, selects the first 4096 bytes of the agent file.
	 */
	private int agentFileSize = 4096;
	private final String msgDigestAlgo = "MD5";
	private byte[] empSecret;
	
	public ChecksumCalc()
	{
		inRet = new InfoRetriever();
		empSecret = inRet.getSecretFileData();
	}
	
	public ChecksumCalc(String configfile)
	{
		inRet = new InfoRetriever(configfile);
		empSecret = inRet.getSecretFileData();
	}
	
	/**
	 * Returns null only when MD5 is unavailable; changing the update order, offset or size changes
	 * every digest.
	 */
	public byte[] createChecksum(String agentName)
	{
		byte[] agentKey = inRet.getAgentFileData(agentName,agentFileOffset, agentFileSize);
		byte [] agentNameArray = inRet.getAgentNameBytes(agentName);
        try 
        {                
            MessageDigest mDigest = MessageDigest.getInstance(msgDigestAlgo);
            mDigest.reset();
            mDigest.update(empSecret);
            mDigest.update(agentNameArray);
            mDigest.update(agentKey);            
            byte [] empDigest = mDigest.digest();            
            return empDigest;
        }
        catch (NoSuchAlgorithmException e)
        {
        	//This should only be the case when the specified algorithm 
        	//is not available on the given platform
        	InfoRetriever.cat.error("No MD5 Algorithm Available");
        	return null;
	    }
		
	}
	
	public boolean validateChecksum(String agentName, String inChecksum)
	{
		byte [] actualAgentDigest = createChecksum(agentName);
		
		if(actualAgentDigest == null)
		{
			InfoRetriever.cat.error("Checksum creation failed");
			return false;
		}
        // The comparison is exact, so inChecksum must be in the strDigest format.
        String actChecksum = strDigest(actualAgentDigest);        
        
        if(actChecksum.equals(inChecksum))
        {
        	return true;
        }
        else
        {
        	InfoRetriever.cat.debug("Checksum mismatch");
        	return false;
        }
	}
	
    /**
     * Returns true if any given checksum matches and false for an empty array; each element must
     * be a String or the cast throws, and every element recomputes the digest.
     */
    public boolean validateChecksums(String agentName, Object[] inChecksums) {
        for (int arrCount=0;arrCount<inChecksums.length;arrCount++){
             String curChecksum = (String)inChecksums[arrCount];
             if(validateChecksum(agentName, curChecksum)){
                   return true;
             }
        }
        return false;
  }
	
	/**
	 * Bytes below 0x10 give a single hex digit, so 0x0a becomes "a" and 0xff becomes "ff", and an
	 * MD5 result is 16 to 32 lowercase characters.
	 */
	public static String strDigest(byte [] digest)
	{
		StringBuilder hexString = new StringBuilder();
        for (int i = 0;i<digest.length;i++){
        	hexString.append(Integer.toHexString(0xFF & digest[i]));
        }
        return hexString.toString();
	}
	
	/**
	 * args[0] is an optional config file, where an empty string selects the default constructor,
	 * and each later argument is an agent name whose checksum is printed.
	 */
	public static void main(String[] args)
	{
		BasicConfigurator.configure();
        String configfile = args.length>0 ? args[0] : null;            
        ChecksumCalc cc;
        if(configfile!=null&&!configfile.equals("")){
              cc = new ChecksumCalc(configfile);  
        }else{
              cc = new ChecksumCalc();
        }
        for (int i = 1; i < args.length; i++)
        {
            byte [] forDisp =  cc.createChecksum(args[i]);
            System.out.println(args[i]+" = "+ strDigest(forDisp));
        }
	}
}
