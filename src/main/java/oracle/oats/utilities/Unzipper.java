/*
 * Reads zip archives in two ways. An Unzipper wraps one stream and hands out each non-directory
 * entry in turn as an UnzippedFile that shares the one ZipInputStream. The static unzip methods
 * write every entry under a target directory and reject any entry whose canonical path falls
 * outside it. Each UnzippedFile must be read fully before the next getNextFile call, because
 * getNextEntry moves the shared stream on to the next entry.
 */
package oracle.oats.utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <p>
 * <b>Title:</b> Unzipper
 * </p>
 * <p>
 * <b>Description: </b>Decompresses zipped files
 * </p>
 */
public class Unzipper
{
	
	private ZipInputStream m_stream = null;
	
	public Unzipper(InputStream stream)
	{
		// Only a FileInputStream gets a buffer; any other stream is used as given.
		m_stream = new ZipInputStream(stream instanceof FileInputStream ? new BufferedInputStream(
				stream) : stream);
	}
	
	/**
	 * Returns null once the archive is exhausted, and on every later call, because the stream is
	 * then closed and set to null.
	 */
	public synchronized UnzippedFile getNextFile() throws IOException
	{
		if (m_stream == null)
		{
			return null;
		}
		ZipEntry entry = null;
		// On the first pass entry is null, so the loop reads an entry before testing it; directory
		// entries are skipped until a file entry or the end is reached.
		do
		{
			if ( (entry != null) && !entry.isDirectory())
			{
				String name = entry.getName();
				return new UnzippedFile(name, m_stream);
			}
			entry = m_stream.getNextEntry();
		}
		while (entry != null);
		m_stream.close();
		m_stream = null;
		return null;
	}
	
	/**
	 * Can be called more than once; after the first call the null check makes it do nothing.
	 */
	public synchronized void close() throws IOException
	{
		if (m_stream != null)
		{
			m_stream.close();
			m_stream = null;
		}
	}
	
	/**
	 * Inner class, so it holds a reference to its Unzipper; the channel wraps the same stream, so
	 * reading from either one consumes the same entry data.
	 */
	public class UnzippedFile
	{
		private final String name;
		private final InputStream inStream;
		private final ReadableByteChannel inChannel;
		
		public UnzippedFile(String name, InputStream inStream)
		{
			this.name = name;
			this.inStream = inStream;
			this.inChannel = Channels.newChannel(inStream);
		}
		
		public String getName()
		{
			return this.name;
		}
		
		public InputStream getInputStream()
		{
			return this.inStream;
		}
		
		public ReadableByteChannel getReadableByteChannel()
		{
			return this.inChannel;
		}
		
	}
	
	/**
	 * Unzip the specified zip file to the specified output directory
	 * 
	 * @param zipFile
	 * @param outputDir
	 */
	public static void unzip(String zipFile, String outputDir) throws IOException
	{
		InputStream is = new FileInputStream(zipFile);
		File destDir = new File(outputDir);
		unzip(is, destDir);
	}
	
	/**
	 * Unzip the specified inputStream (a zip file) to the specified destination directory
	 * 
	 * @param zipStream
	 * @param outputDir
	 * @throws IOException
	 */
	public static void unzip(InputStream zipStream, File outputDir) throws IOException
	{
		// mkdir creates only the last level, so the parent of outputDir must already exist.
		if ( !outputDir.exists())
		{
			outputDir.mkdir();
		}
		String basePath = outputDir.getAbsolutePath() + File.separator;
		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(zipStream));
		try
		{
			ReadableByteChannel inChannel = Channels.newChannel(zin);
			try
			{
				ZipEntry entry = null;
				while ( (entry = zin.getNextEntry()) != null)
				{
					
					// Backslashes become the platform separator, so an entry named a\b.txt is
					// written as file b.txt inside subdirectory a.
					String tmpname = basePath + entry.getName().replace('\\', File.separatorChar);
					File tmpFile = new File(tmpname);
					if ( !isInsideDirectory(outputDir, tmpFile))
					{
						throw new IOException("Entry is outside of the target directory: "
								+ entry.getName());
					}
					if (entry.isDirectory())
					{// may include some empty dir
						tmpFile.mkdir();
					}
					else
					{
						// create if necessary
						FileUtility.createDestinationFile(tmpname, true);
						
						FileOutputStream outStream = new FileOutputStream(tmpFile);
						try
						{
							FileChannel outChannel = outStream.getChannel();
							
							try
							{
								// The zip stream reports end of data at the close of the current
								// entry, so the shared channel gives only this entry's bytes.
								FileUtility.transferFrom(inChannel, outChannel, 0, Long.MAX_VALUE);
							}
							finally
							{
								outChannel.close();
							}
						}
						finally
						{
							outStream.close();
						}
					}
				}
			}
			finally
			{
				inChannel.close();
			}
		}
		catch (Exception e)
		{
			// Every failure, including the outside-directory check, is rethrown as a plain
			// IOException that keeps only the message.
			throw new IOException(e.getMessage());
		}
		finally
		{
			zin.close();
		}
		
	}
	
	public static void unzip(File srcZip, File destDir) throws IOException
	{
		FileInputStream fis = new FileInputStream(srcZip);
		try
		{
			Unzipper unzipper = new Unzipper(fis);
			for (UnzippedFile file = unzipper.getNextFile(); file != null; file = unzipper
					.getNextFile())
			{
				// Unlike the stream variant, backslashes in entry names are not converted here.
				File diskFile = new File(destDir + File.separator + file.getName());
				if ( !isInsideDirectory(destDir, diskFile))
				{
					throw new IOException("Entry is outside of the target directory: "
							+ file.getName());
				}
				// mkdirs creates all missing levels, so nested entries need no separate directory
				// entries.
				File dir = new File(diskFile.getParent());
				if ( !dir.exists())
				{
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(diskFile.getAbsolutePath());
				try
				{
					FileChannel outChannel = fos.getChannel();
					ReadableByteChannel inChannel = file.getReadableByteChannel();
					FileUtility.transferFrom(inChannel, outChannel, 0, Long.MAX_VALUE);
				}
				finally
				{
					fos.close();
				}
			}
		}
		finally
		{
			try
			{
				// A failure to close is ignored, so it cannot replace an exception thrown from the
				// loop.
				fis.close();
			}
			catch (IOException ex)
			{
			}
		}
	}
	
	/**
	 * Compares canonical paths, which resolve .. and links. For base /out, the entry ../etc/x
	 * resolves to /etc/x and fails. Adding the separator stops /outside from matching base /out.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException
	{
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		if (path.equals(base))
		{
			return true;
		}
		if ( !base.endsWith(File.separator))
		{
			base = base + File.separator;
		}
		return path.startsWith(base);
	}
	
}
