/*
 * Rewrites the jwg archive stored in a script folder under the folder's own name, taking changed
 * files from the folder and copying the rest from the old archive. updateJwg first writes each
 * updated entry from disk. It then copies the old entries that are not updated, deleted, the
 * manifest or empty, builds the archive in memory, and replaces the file only if that succeeded.
 * generateEntries turns files into entry names relative to the folder, the form updateJwg expects.
 */
package oracle.oats.utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.oats.exception.FileCopyException;

import org.apache.log4j.Logger;

public class ScriptJwgUtil {
	private static final Logger logger = Logger.getLogger(ScriptJwgUtil.class);
	
	public static boolean updateJwg(File scriptFolder, List<String> entriesToUpdate, List<String> entriesToDelete, Manifest manifest) {	
		boolean success = true;
		
		if(scriptFolder == null || !scriptFolder.exists()) {
			return false;
		}
		
		// For example, folder C:\s\Login maps to C:\s\Login\Login.jwg; a missing folder or archive
		// returns false without writing anything.
		File jwgFile = new File(scriptFolder, scriptFolder.getName() + ".jwg" );
		if(!jwgFile.exists()) {
			return false;
		}
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		JarOutputStream out = null;
		try {
			JarInputStream inStream = new JarInputStream(new BufferedInputStream(new FileInputStream(jwgFile)));
			
			// The output stream writes the manifest itself, taken from the old archive unless one
			// is passed, which is why the old META-INF/MANIFEST.MF entry is skipped below.
			out = new JarOutputStream(bos, 
			manifest == null ? inStream.getManifest() : manifest);
			
			//1. output the updated entries
			outputZippedEntries(scriptFolder, entriesToUpdate, out);
			
			//2. output entires unchanged and not in deleted set.
			JarEntry entry;
			String entryName;
			int entrySize = 0;
			
			try {
				byte[] buffer = new byte[1024*32];
				
				// Copied entries use level 0; the updated entries above were already written at
				// the default level.
				out.setLevel(Deflater.NO_COMPRESSION);
				
				while ((entry = inStream.getNextJarEntry()) != null) {
					entryName = entry.getName();
					
					// Names are compared ignoring case. Updated names are skipped because their
					// new content is already in the output, and a repeated entry name would make
					// the zip stream throw.
					if (isEntryContained(entryName.toLowerCase(), entriesToUpdate) ||
						"META-INF/MANIFEST.MF".equalsIgnoreCase(entryName) || 
						isEntryContained(entryName.toLowerCase(), entriesToDelete)) {
						continue;
					}

					// Only entries reporting size 0 are dropped; an unknown size of -1 is still
					// copied.
					entrySize = (int) entry.getSize();

					if (entrySize == 0) {
						continue;
					}

					out.putNextEntry(new ZipEntry(entryName));

					int count = -1;
					while (( count = inStream.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				}
			} finally {
				try {
					inStream.close();
				} catch (Exception e) {
					//close quietly
				}
			}

			out.flush();
			
		} catch (Exception ex) {
			logger.warn("error updating jwg file", ex);
			success = false;
		} finally {
			try {
				if(out != null) {
					out.close();
				}
				
			} catch (Exception e) {
				//close quietly
			}
		}
		
		// The file is overwritten only after the in-memory archive closed without error, so a
		// failed build leaves the old jwg in place.
		if(success) {
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			
			try {
				FileUtility.copyFile(bis, jwgFile, true);
			} catch (FileCopyException e) {
				logger.warn("error updating jwg file", e);
				success = false;
			}
		}
		
		return success;
	}
	
	public static boolean updateJwg(File scriptFolder, List<String> entriesToUpdate, List<String> entriesToDelete) {
		return ScriptJwgUtil.updateJwg(scriptFolder, entriesToUpdate, entriesToDelete, null);
	}
	
	
	private static void outputZippedEntries(File scriptFolder, List<String> entriesToUpdate, JarOutputStream out) {
		if(scriptFolder == null || entriesToUpdate == null || 
		   out == null) {
			return;
		}
		
		for(String entryName: entriesToUpdate) {
			zipChangedFile(scriptFolder, entryName, out);
		}
	}

	
	public static List<String> generateEntries(File scriptFolder, List<File> files) {
		List<String> entries = new ArrayList<String>();
		
		if(scriptFolder == null || files == null) {
			return entries;
		}
		
		for(File f : files) {
			try {
				String rel = getRelativePath(f, scriptFolder);
				
				if(rel != null) {
					entries.add(rel);
				}
				
			} catch(Exception e) {
				logger.warn("Failed to get relative path for file: " + f.getName());
			}
		}
		
		return entries;
	}
	
	
	
	/**
	 * The entry name is the relative path as given. Files that no longer exist are skipped, and an
	 * I/O error is logged so the remaining entries still get written.
	 */
	private static void zipChangedFile(File scriptFolder, String filename, ZipOutputStream out) {
		File f = new File(scriptFolder, filename);
		if(f.exists()) {
			try {
				ZipEntry entry = new ZipEntry(filename);
				entry.setMethod(ZipEntry.DEFLATED);
				entry.setTime(f.lastModified());
				out.putNextEntry(entry);	
				FileUtility.copyStream(new BufferedInputStream(new FileInputStream(f)), out);
			} catch (IOException e) {
				logger.warn("error adding " + filename + " to jwg", e);
			}
		}
	}
	
	private static String getRelativePath(File f, File scriptFolder) throws Exception {
		String absFile = f.getAbsolutePath();
		String absBase = scriptFolder.getAbsolutePath();
		
		// The prefix match ignores case; for example, C:\s\Login\a\x.xml against C:\s\Login gives
		// a\x.xml. A file outside the folder throws, which generateEntries logs before skipping
		// that file.
		if(!absFile.regionMatches(true, 0, absBase, 0, absBase.length())) {
			throw new RuntimeException("file path: " + absFile + " cannot be converted to relative to folder: " + absBase);
		}
		
		String relativePath = absFile.substring(absBase.length(), absFile.length());
		if(relativePath.startsWith(File.separator)) {
			return relativePath.substring(1);
		}
		
		return relativePath;
	}
	
	private static boolean isEntryContained(String entryName, List<String> entries) {
		if(entryName == null || entries == null) {
			return false;
		}
		
		for(String entry : entries) {
			if(entry.equalsIgnoreCase(entryName)) {
				return true;
			}
		}
		
		return false;
	}
	
}
