/*
 * Builds ZIP archives in two ways: entry by entry through addFile into an in-memory buffer or a
 * caller's stream, or in one step from files on disk through createZipFile. The instance methods
 * share one ZipOutputStream that wraps the inner stream, and one 1024-byte copy buffer. They are
 * synchronized, so entries from concurrent callers do not interleave. getBytes closes the archive
 * first, so entries cannot be added after calling it. main zips two fixed files, then extracts
 * them back through Unzipper.
 */
package oracle.oats.utilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Class to facilitate the zipping of files into one archive.
 */
public class Zipper{

	/**
	 * Zips two fixed files under different entry paths, then unpacks each entry back to disk and
	 * creates parent directories as needed.
	 */
	public static void main(String[] args){
        String[] filenames = new String[]{"c:\\wutemp\\test1.txt","c:\\wutemp\\test2.txt"};
        String[] zipnames = new String[]{"abc\\test1.txt","xyz\\test2.txt"};
        byte[] buf = new byte[1024];
        
        try{
            // Create the ZIP file
            String outFilename = "c:\\wutemp\\outfile.zip";
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFilename));
        
            // Compress the files
            for (int i=0; i<filenames.length; i++){
                FileInputStream in = new FileInputStream(filenames[i]);
        
                // Add ZIP entry to output stream.
                out.putNextEntry(new ZipEntry(zipnames[i]));
        
                // Transfer bytes from the file to the ZIP file
                int len;
                // read returns -1 at end of file, which ends the copy for this entry.
                while ((len = in.read(buf)) > 0){
                    out.write(buf, 0, len);
                }
        
                // Complete the entry
                out.closeEntry();
                in.close();
            }
        
            out.close();
        
            
            // Reads the archive back one entry at a time; getNextFile returns null once no entries
            // remain.
            Unzipper unzipper = new Unzipper(new FileInputStream(outFilename));
            Unzipper.UnzippedFile file = unzipper.getNextFile();
            while (file != null) {
              File diskFile = new File("c:\\wutemp\\"+file.getName());
              File dir = new File(diskFile.getParent());
              if(!dir.exists()){
                dir.mkdirs();
              }
              
              FileOutputStream fos = new FileOutputStream(diskFile.getAbsolutePath());
              try{
                FileChannel outChannel = fos.getChannel();
                // Asks for up to Long.MAX_VALUE bytes from position 0, which bounds the count at
                // the whole entry.
                outChannel.transferFrom(file.getReadableByteChannel(), 0, Long.MAX_VALUE);          
              }finally{
                fos.close();
              }
        
              file = unzipper.getNextFile();
            }
        
        }catch(Exception e){
          e.printStackTrace();
        }
	}

	/**
	 * Receives the archive bytes; all writes reach it through m_zipStream.
	 */
	private OutputStream m_innerStream;
	private ZipOutputStream m_zipStream;
	/**
	 * A single buffer serves both addFile methods, and synchronization keeps two callers from
	 * using it at once.
	 */
	private byte[] m_tempBuffer = new byte[1024];

	public Zipper() {
		m_innerStream = new ByteArrayOutputStream();
		m_zipStream = new ZipOutputStream(m_innerStream);
	}

	/**
	 * With a caller's stream, getBytes returns an empty array, so the archive exists only in that
	 * stream.
	 */
	public Zipper(OutputStream stream) {
		m_innerStream = stream;
		m_zipStream = new ZipOutputStream(m_innerStream);
	}

	/**
	 * Copies the stream into one entry and then closes the caller's stream. A name already added
	 * makes putNextEntry throw ZipException.
	 */
	public synchronized void addFile(String name, InputStream stream) throws IOException {
		m_zipStream.putNextEntry(new ZipEntry(name));
		int len = stream.read(m_tempBuffer);
		while(len > 0){
			m_zipStream.write(m_tempBuffer,0,len);
			len = stream.read(m_tempBuffer);
		}
		m_zipStream.closeEntry();
		stream.close();
	}

	public synchronized void addFile(String name, String data) throws IOException {
		m_zipStream.putNextEntry(new ZipEntry(name));
		// String.getBytes() encodes with the platform default charset.
		ByteArrayInputStream stream  = new ByteArrayInputStream(data.getBytes());
		int len = stream.read(m_tempBuffer);
		while(len > 0){
			m_zipStream.write(m_tempBuffer,0,len);
			len = stream.read(m_tempBuffer);
		}
		m_zipStream.closeEntry();
		stream.close();
	}

	/**
	 * Flushes the inner stream directly, not the ZIP stream that wraps it.
	 */
	public synchronized void flush() throws IOException {
		m_innerStream.flush();
	}

	/**
	 * Closing first writes the ZIP central directory, so the returned bytes form a complete
	 * archive.
	 */
	public synchronized byte[] getBytes() throws IOException {
		close();
		if(m_innerStream instanceof ByteArrayOutputStream){
			return ((ByteArrayOutputStream)m_innerStream).toByteArray();
		}else{
			return new byte[0];
		}
	}

	/**
	 * Errors from either close are swallowed, so a second close, or a close after getBytes, does
	 * not throw.
	 */
	public synchronized void close(){
		try{
			m_zipStream.close();
		}catch(Exception ignore){
		}
		try{
			m_innerStream.close();
		}catch(Exception ignore){
		}
	}

	public static File createZipFile(String[] sourceFilenames, String zipFilename){
		List<File> files = new ArrayList<File>();

		for(String filename : sourceFilenames){
		  files.add(new File(filename));
		}

		return createZipFile(files, zipFilename);
	}
	
	public static File createZipFile(List<File> sourceFiles, String strZipFileName){
		
		File zipFile = null;
		ZipOutputStream out = null;
		
		try{
		  zipFile = FileUtility.createDestinationFile(strZipFileName, true);
			
			// Create the ZIP file
			out = new ZipOutputStream(new FileOutputStream(zipFile));
		
			// Compress the files
			for (File file: sourceFiles) {
				
				// Null or missing files are skipped silently, so the archive can hold fewer
				// entries than the list.
				if (file != null && file.exists()) {
					// Add ZIP entry to output stream.
					out.putNextEntry(new ZipEntry(file.getName()));
						out.write(FileUtility.readBytesFromFile(file));
					// Complete the entry
					out.closeEntry();
				}
			}
		}catch(Exception e){
			zipFile = null;
		}finally{
			if (out != null) {
                try {
                        out.close();
                } catch (IOException e) {
                        // Closing writes the central directory, so a failure here also returns
                        // null.
                        zipFile = null;
                }
            }
		}
		return zipFile;
	}
}
