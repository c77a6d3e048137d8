package oracle.oats.xml.BeanSerialization;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
 * XmlSerializer. The class for Serializing / Deserializing java objects, and reading / writing to XML
 */
public class XmlSerializer {
  private static final String DEFAULT_ENCODING =  "UTF-8";

    /**
     * Values select the cases in getStreamWriter.
     */
    public static final int ENCODING_UTF8 = 0;
    public static final int ENCODING_UTF16LE = 1;
    public static final int ENCODING_UTF16BE = 2;
    public static final int ENCODING_UTF32LE = 3;
    public static final int ENCODING_UTF32BE = 4;

  
  /**
   * Serialize an object into an XML string
   * @param obj object to serialize
   * @param prefix namespace prefix
   * @throws XmlSerializationException any serialization errors
   */
  public static String save(Object obj, String prefix) throws XmlSerializationException {
    // A null object yields null rather than an empty document.
    if (obj == null) return null;
    XmlWriter writer = new XmlWriter(prefix, obj); 
    return writer.serialize();
  }

  /**
   *  Serialize an object into an XML string, pass list of fields to ignore
   * @param obj object to serialize
   * @param prefix namespace prefix
   * @param exceptList list of fields to ignore when serializing 
   * @throws XmlSerializationException any serialization errors
   */
  public static String save(Object obj, String prefix, List<String> exceptList) throws XmlSerializationException {
    if (obj == null) return null;
    XmlWriter writer = new XmlWriter(prefix, obj, exceptList); 
    return writer.serialize();
  }

  /**
   * Deserialize an XML stream into a java object 
   * @param xmlstream the stream containing XML of a java object
   * @return the deserialized object
   * @throws XmlSerializationException any deserialization errors
   */
  public static Object load(InputStream xmlstream) throws XmlSerializationException {
    // A null stream yields null without creating a loader.
    if (xmlstream == null) return null;
    XmlLoader loader = new XmlLoader(xmlstream);
    return loader.deserialize();
  }

  public static Object load(Reader xmlreader) throws XmlSerializationException{
    if (xmlreader == null) return null;
    XmlLoader loader = new XmlLoader(xmlreader);
    return loader.deserialize();   
  }

  /**
   * Deserialize the XML string into a java object
   * @param xmlstring the string containing the XML representation of a java object
   * @return the deserialized object
   * @throws XmlSerializationException any deserialization errors
   */
  public static Object load(String xmlstring) throws XmlSerializationException {
    if (xmlstring == null) return null;
    XmlLoader loader = new XmlLoader(xmlstring);
    return loader.deserialize();
  }

  /**
   * Write text to file, always encode UTF-8 with BOM
   * @param text the string to be written 
   * @param filename the destination file
   * @throws XmlSerializationException any errors from opening/writing to file
   */ 
  public static void writeToFile(String text, String filename) throws XmlSerializationException{
    FileOutputStream fos = null;
    OutputStreamWriter osw = null;
    try {
      fos = new FileOutputStream(filename);
    }
    catch (FileNotFoundException fnfe){
      throw new XmlSerializationException("file not found: " + filename, fnfe);
    }
    catch (SecurityException se){
      throw new XmlSerializationException("error opening file for write: " + filename, se);
    }

    try {
      // The BOM goes straight to the file stream before the writer wraps it, so it is written as
      // raw bytes rather than encoded as characters.
      fos.write(0xEF); //add UTF8 BOM
      fos.write(0xBB);
      fos.write(0xBF);
      osw = new OutputStreamWriter(fos, DEFAULT_ENCODING);
      osw.write(text);
      // Closing the writer flushes the encoded text and also closes the file stream.
      osw.close();
    }
    catch (IOException | RuntimeException ioe){
      // On failure both streams are closed quietly so the original write error is the one
      // reported.
      try {
        if (osw != null) osw.close();
      } catch (IOException closeEx) {}
      try {
        fos.close();
      } catch (IOException closeEx) {}      
      throw new XmlSerializationException("error writing to file: " + filename, ioe);
    }   
  }
  
  /**
   * Read xml from file and deserialize into object
   * @param filename XML file to open and read
   * @return deserialized object
   * @throws XmlSerializationException
   */
  public static Object loadFromFile(String filename) throws XmlSerializationException {
    // open the file
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(filename);
      return load(fis);
    } catch (FileNotFoundException fnfe) {
      throw new XmlSerializationException("error opening file: " + filename, fnfe);    
    } finally {
      // Runs after load returns or throws, so the file is closed in every case.
      try {
        if (fis != null) fis.close();
      } catch (IOException closeEx) {}
    }
  }

  /**
   * Get BufferedReader for UTF-8 encoded files, will auto-detect if UTF-8/BOM encoded
   * @param is Input stream to open reader for
   * @return BufferedReader for stream
   * @throws IOException
   */
  public static Reader getStreamReader(InputStream is) throws IOException {
    return getStreamReader(is, null);
  }

  /**
   * Get BufferedReader for UTF-8/user-specified files, will auto-detect if UTF-8 encoded or user-specified charset
   * @param is Input stream to open reader for
   * @param overrideCharset Charset to use if file not UTF-8/BOM encoded
   * @return BufferedReader for stream
   * @throws IOException
   */
  public static Reader getStreamReader(InputStream is, String overrideCharset) throws IOException {
    BufferedReader rdr;
    InputStream bufIS = is;
    byte[] inbytes = new byte[5];
    int readInBom;
    //make buffered if not
    try {
      // mark/reset is needed for the BOM peek, so streams without it are wrapped in a
      // BufferedInputStream.
      if(!is.markSupported()) {
        bufIS = new BufferedInputStream(is);
      }
    } catch (Throwable t) {
      // failures while checking mark support are ignored
    }
    //detect UTF-8/BOM encoded files
    bufIS.mark(5);
    // Peek one byte; mark(5) above lets reset() rewind so a non-BOM byte is not lost. An empty
    // stream makes read return -1 and falls through to the platform default charset.
    readInBom = bufIS.read(inbytes, 0, 1);
    if(readInBom < 1) {
      bufIS.reset();
      rdr = new BufferedReader(new InputStreamReader(bufIS));
    } else if (inbytes[0] == -17) {
      // skip the remaining two BOM bytes
      readInBom = bufIS.read(inbytes, 0, 2);
      rdr = new BufferedReader(new InputStreamReader(bufIS, DEFAULT_ENCODING));
    } else {
      // Rewind so the peeked byte reaches the reader.
      bufIS.reset();
      // A null or empty override falls back to the file.encoding system property.
      if (overrideCharset == null || overrideCharset.isEmpty()) 
	  { overrideCharset = System.getProperty("file.encoding");
	  }
      rdr = new BufferedReader(new InputStreamReader(bufIS, overrideCharset));
    } 
    return rdr;    
  }
  
  /**
   * Get file writer for the requested encoding, writing its BOM first
   * @param os Output stream to open writer for
   * @param desiredEncodingConstant one of the ENCODING_* constants
   * @return OutputStreamWriter
   * @throws IOException
   */
  public static Writer getStreamWriter(OutputStream os, int desiredEncodingConstant) throws IOException { 
    String charset = "";
    // Each case writes its BOM bytes to the raw stream before the writer exists. An unrecognised
    // constant writes no BOM and leaves charset empty.
    switch(desiredEncodingConstant){
      case ENCODING_UTF8:
          os.write(0xEF);
          os.write(0xBB);
          os.write(0xBF);
          charset = "UTF-8";
          break;
      case ENCODING_UTF16LE:
          os.write(0xFF);
          os.write(0xFE);
          charset = "UTF-16LE";
          break;
      case ENCODING_UTF16BE:
          os.write(0xFE);
          os.write(0xFF);
          charset = "UTF-16BE";
          break;
      case ENCODING_UTF32LE:
          os.write(0xFF);
          os.write(0xFE);
          os.write(0x00);
          os.write(0x00);
          charset = "UTF-32LE";
          break;
      case ENCODING_UTF32BE:
          os.write(0x00);
          os.write(0x00);
          os.write(0xFE);
          os.write(0xFF);
          charset = "UTF-32BE";
          break;
    }
    return(new OutputStreamWriter(os, charset));
  }
}
