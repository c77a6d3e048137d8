/*
 * Client for a queue service reached over a TCP socket, speaking one XML-like message per line.
 * connect opens the socket and starts a Connection reader thread. put, getOldest and clearQueue
 * each format one message and send it with the platform line separator after it. The reader splits
 * incoming text into lines and passes each one to onMessage, which keeps a line only while a
 * getOldest call is waiting for it. The caller and the reader thread share m_status and
 * m_waitedResult under this object's monitor, and nothing is sent before a successful connect or
 * after disconnect.
 */
package oracle.oats.utilities.remoteQueue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.text.MessageFormat;

import oracle.oats.utilities.RegistryUtility;

import org.apache.log4j.Logger;

public class RemoteQueue {
	
	/**
	 * DEFAULT means no reply is wanted; getOldest sets WAITING_RESULT just before sending, and
	 * onMessage clears it when the next line arrives.
	 */
	protected static enum STATUS {DEFAULT,WAITING_RESULT};
	
	public static int DEFAULT_SERVICE_PORT = 7937;	
	public static String DEFAULT_SERVICE_ADDRESS = "localhost";	
	private static final String ENVIRONMENT_KEY = "\"HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\"";	
	private static final String REMOTE_QUEUE_SERVICE_PORT = "REMOTE_QUEUE_SERVICE_PORT";
	
	/**
	 * On Windows the port is read from a registry value through RegistryUtility; elsewhere, or
	 * when that read gives null, DEFAULT_SERVICE_PORT is used. A value that is not a decimal
	 * integer makes parseInt throw NumberFormatException.
	 */
	public static int getRemoteQueueServicePort(){
    	String sPort = null;
    	if(System.getProperty("os.name").toLowerCase().indexOf("windows")>-1) sPort  =  RegistryUtility.regQuery(ENVIRONMENT_KEY, REMOTE_QUEUE_SERVICE_PORT);
		
		if (sPort != null) return Integer.parseInt(sPort);		
		return DEFAULT_SERVICE_PORT;
		
	}
    
	private static final Logger sLogger = Logger.getLogger(RemoteQueue.class.getName()); 
	
	private Connection m_connection;	
	private String m_waitedResult;	
	private STATUS m_status;
		
    private static final String FAILURE_MESSAGE = "<Message name=\"Result\"><Parameter result=\"FAILED\" /> </Message>";
    
    private static final String MESSAGE_PUT_QUEUE = "<Message action=\"enqueue\" queueName=\"{0}\" value=\"{1}\"/>";    
    private static final String MESSAGE_GET_OLDEST = "<Message action=\"getOldest\" queueName=\"{0}\"/>";
    private static final String MESSAGE_CLEAR_QUEUE = "<Message action=\"clearQueue\" queueName=\"{0}\"/>";
	

    /**
     * Returns false after logging if the socket cannot be opened. The status is reset before
     * start, so the new reader thread begins with DEFAULT rather than a WAITING_RESULT left from
     * an earlier connection.
     */
    public boolean connect() {
    	try {
    		m_connection = new Connection(new Socket(DEFAULT_SERVICE_ADDRESS, getRemoteQueueServicePort()),this);	
		} catch (Exception e) {
			sLogger.error("Failed to connect to " + DEFAULT_SERVICE_ADDRESS + ":" + getRemoteQueueServicePort(), e);
			return false;
		} 		
		m_status = STATUS.DEFAULT;
		m_connection.start();
		return true;
	    
	  }
    
    public boolean connect(String sAddr, int iPort){
    	try {
    		m_connection = new Connection(new Socket(sAddr, iPort),this);	
		} catch (Exception e) {
			sLogger.error("Failed to connect to " + sAddr + ":" + iPort, e);
			return false;
		} 
		
		m_status = STATUS.DEFAULT;
		m_connection.start();
		return true;
    	
    }
    
    /**
     * Closing the socket makes the reader thread's blocked read fail, which ends that thread;
     * later calls send nothing until connect succeeds again.
     */
    public void disconnect() {
    	if (m_connection != null) {
    		m_connection.terminate();
    		m_connection = null;
    	}
    }
    
    /**
     * Fire and forget: no reply is awaited.
     */
    public void put(String sQueueName, String sValue) throws Exception {
    	if (m_connection != null){
    		String sMessage = MessageFormat.format(MESSAGE_PUT_QUEUE, sQueueName, sValue);    		
    		m_connection.send(sMessage);
    	}    
    }
    
    /**
     * Polls until a value arrives or lTimeout ms have passed, with a 500 ms pause after each null
     * result. Each attempt may itself wait up to one second, so the total time can exceed lTimeout
     * by about 1.5 s. A zero or negative lTimeout returns null without sending anything.
     */
    public String getOldest(String sQueueName, long lTimeout) throws Exception {
    	long lCurrent = System.currentTimeMillis();
    	while (System.currentTimeMillis() - lCurrent < lTimeout){    		
    		String ret =  getOldest(sQueueName);    		
			if (ret != null) return ret;     		
    		Thread.sleep(500);
    	}
    	return null;    	
    }
    
    /**
     * The old reply is cleared and WAITING_RESULT is set before sending, all while holding the
     * monitor. A fast reply cannot slip past, because onMessage needs the same monitor, and wait
     * releases it. Returns null on a one-second timeout, on the failure reply or on interrupt.
     */
    private String getOldest(String sQueueName) throws Exception {
    	synchronized (this){
    	String result = null;
        if (m_connection != null){
        	String sMessage = MessageFormat.format(MESSAGE_GET_OLDEST, sQueueName);
            m_waitedResult = null;            
            m_status = STATUS.WAITING_RESULT;
            m_connection.send(sMessage);
            try {
				this.wait(1000);
				result = m_waitedResult;
			} catch (InterruptedException e) {}
        }
        return result;
    	}
    }
    
    public void clearQueue(String sQueueName) throws Exception {
    	if (m_connection != null) {
    		String sMessage = MessageFormat.format(MESSAGE_CLEAR_QUEUE, sQueueName);
    		m_connection.send(sMessage);
    	}
    }
    
    /**
     * Runs on the reader thread for every received line; lines that arrive when no getOldest is
     * waiting are dropped.
     */
    private void onMessage(String message){
    	synchronized(this){
    		if (m_status == STATUS.WAITING_RESULT){
    			m_waitedResult = this.parseMessage(message);            
    			m_status = STATUS.DEFAULT;
    			notify();
    		}
    	}    
    }
    
    private String parseMessage(String message){
    	// Returns null when the line is a leading part of FAILURE_MESSAGE, the whole message
    	// included, so getOldest treats that reply as no value.
    	if (FAILURE_MESSAGE.startsWith(message)) return null;    	
    	return message;
    }
    
    /**
     * Reader thread that owns the socket: it decodes bytes, splits them at the platform line
     * separator and hands each trimmed line to the enclosing RemoteQueue. send writes to the same
     * socket from the caller's thread.
     */
    private class Connection extends Thread{
    	
        private final Logger s_logger = Logger.getLogger(Connection.class.getName()); 
    	
    	private final String END_OF_MESSAGE = System.getProperty("line.separator");
        public final int BUFF_INCREMENT = 512;
    	
    	private Socket m_oSocket;
    	private RemoteQueue m_messageHandler;
    	
    	private String m_sEncoding = "UTF8";
    	
    	private StringBuilder m_TotalBuffer;
    	private StringBuilder m_currentBuffer;
    	
    	public Connection(Socket s, RemoteQueue messageHandler){
    		m_oSocket = s;
    		m_messageHandler = messageHandler;    		
    	}
    	
    	/**
    	 * Reads until end of stream. Any exception ends the loop and closes the socket quietly,
    	 * including the one raised when terminate closes it.
    	 */
    	public void run() {
             try {
               InputStream is = m_oSocket.getInputStream();
               OutputStream os = m_oSocket.getOutputStream(); 
               s_logger.debug("Reading data");
               // decoded as a stream, so a character split across two reads stays whole
               Reader r = new InputStreamReader(is, m_sEncoding);
               char b[] = new char[BUFF_INCREMENT];
               int i;
               while( ( i = r.read( b ) ) > 0 )
               {
                  onCharsReceived(b, i);
               }
               is.close();
               os.close();
             } catch( Exception e ) {
               try {
                  m_oSocket.close();
               } catch( IOException e2 ) {
               }
             }
           }    	
    
    	/**
    	 * m_currentBuffer holds only the latest chunk, and m_TotalBuffer holds the unfinished line
    	 * carried between chunks. With separator "\n", leftover "X" and chunk "A\nB\nC" give the
    	 * lines "XA" and "B", handled in order, and "C" becomes the new leftover.
    	 */
    	private void onCharsReceived(char[] b, int iLength) throws Exception{
    		if (m_TotalBuffer == null) m_TotalBuffer = new StringBuilder(BUFF_INCREMENT);
    		if (m_currentBuffer == null) m_currentBuffer = new StringBuilder(BUFF_INCREMENT);
    		m_currentBuffer.append(b, 0, iLength);
    		int iLastPos = m_currentBuffer.lastIndexOf(this.END_OF_MESSAGE);
        	
    		if (iLastPos >= 0){
            	
            	String pre = m_currentBuffer.substring(0, iLastPos);
            	
            	String[] preMessagesArr = pre.split(END_OF_MESSAGE);
            	
            	// concat prev if exists.
            	preMessagesArr[0] = m_TotalBuffer.toString() + preMessagesArr[0];
            	
            	for (int i=0;i<preMessagesArr.length;i++)handleMessage(preMessagesArr[i].trim());
                    
            	resetBuffer(m_TotalBuffer);
                m_TotalBuffer.append(m_currentBuffer.substring(iLastPos+END_OF_MESSAGE.length(), m_currentBuffer.length()));
            	
            } 
        	
        	else {
        	 //concat to m_TotalBuffer and find the end of message	
        	 int origLen = m_TotalBuffer.length();
        	 m_TotalBuffer.append(m_currentBuffer);
        	 if (m_TotalBuffer.length() > origLen){
        		 // When the chunk has no full separator, the last carried character and the first
        		 // new character are compared with END_OF_MESSAGE. This catches a separator split
        		 // across two reads.
        		 if (origLen >= 1){
        			if (END_OF_MESSAGE.equals(m_TotalBuffer.substring(origLen - 1, origLen +1))){
        			   // end_message
        			 handleMessage(m_TotalBuffer.substring(0, origLen + 1).trim());
        			 // remove pre message from totalBuffer
        			 String str = m_TotalBuffer.substring(origLen + 1);
        			 resetBuffer(m_TotalBuffer);
        			 m_TotalBuffer.append(str);
        			}
        		 }
        		 
        	 }
        	 
        	}    	     		
    		resetBuffer(m_currentBuffer);    		
    	}
    	
    	private void resetBuffer(StringBuilder buffer){
    		if (buffer != null){
    		   if (buffer.length() > 0) buffer.delete(0, buffer.length());
    		}    		
    	}
    	
    	private synchronized void handleMessage(String sMessage) throws Exception{
    		s_logger.debug("handleMessage("+sMessage+")");
    		m_messageHandler.onMessage(sMessage);    		
    	}
    	
       public void send(String sMessage) throws Exception{
    	  if (m_oSocket != null && !m_oSocket.isClosed()){
    	    OutputStream os = m_oSocket.getOutputStream();
       	    // The message is encoded with m_sEncoding, but the separator uses the platform default
       	    // charset.
       	    os.write(sMessage.getBytes(m_sEncoding));
       	    os.write(END_OF_MESSAGE.getBytes());      
       	    os.flush();
    	  }
       }
       
       public void setEncoding(String sEncoding){
    	   m_sEncoding  = sEncoding;
       }
       
       public String getEncoding(){
    	   return m_sEncoding;
       }
       
       public void terminate(){
    	   try {
			m_oSocket.close();
		    } catch (IOException e){
		       s_logger.error("Terminate connection exception", e);
		    }
       }
    	
    }
    
}
