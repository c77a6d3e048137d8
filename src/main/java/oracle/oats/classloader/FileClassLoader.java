/*
 * Defines classes straight from the bytes of a JAR file, descending into JARs nested inside it,
 * and keeps every class it defines in a map keyed by dotted name. loadJar opens the file and
 * passes the stream to addSubJar, which walks the entries, defines each .class entry and feeds
 * each buffered .jar entry back into itself. loadClass answers from that map first, then from
 * classes this loader has already loaded, then by delegating to the parent and finally to the
 * system loader.
 */
package oracle.oats.classloader;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import oracle.oats.util.ArrayUtil;

import org.apache.log4j.Logger;

public class FileClassLoader extends ClassLoader
{
  private static final String CLASS_EXT = ".class";
  private static final String JAR_EXT = ".jar";

  /**
   * A TreeMap, so listClasses returns the defined classes sorted by class name.
   */
  private Map<String, Class> m_classes = null;
  private Logger m_logger = null;

  public FileClassLoader()
  {
    // The calling thread's context class loader becomes the parent that super.loadClass delegates
    // to.
    super(Thread.currentThread().getContextClassLoader());
    m_logger = Logger.getLogger(getClass());
    m_classes = new TreeMap<String, Class>();
  }

  /**
   * Attempts to define new classes from the specified .jar file
   * 
   * @param path The path to the .jar file
   * 
   * @return true if successful, false otherwise
   * 
   * @throws FileNotFoundException if the path doesn't point to a file
   */
  public synchronized boolean loadJar(String path) throws FileNotFoundException
  {
    return addSubJar(new FileInputStream(path));
  }

  public Collection<Class> listClasses()
  {
    return m_classes.values();
  }

  private synchronized boolean addSubJar(InputStream data)
  {
    // Naming data in the resource header closes the stream passed in as well as the
    // JarInputStream, including the in-memory stream of each nested JAR.
    try (data; JarInputStream jarInputStream = new JarInputStream(data))
    {
      JarEntry entry = jarInputStream.getNextJarEntry();
      byte[] entryData = null;
      int entrySize = 0;

      String className = null;
      Class c = null;

      while (entry != null)
      {
        if (entry.isDirectory())
        {
          m_logger.debug("Skipping directory " + entry.getName());
        }
        else
        {
          m_logger.debug("Reading file " + entry.getName());

          entrySize = (int) entry.getSize();
          // Entries recorded with size zero are skipped without reading their bytes.
          if (entrySize != 0)
          {
            entryData = ArrayUtil.readUntilEOF(jarInputStream, entrySize);

            if (entry.getName().endsWith(CLASS_EXT))
            {
              // Drops the extension and turns path separators into dots, so a/b/Foo.class becomes
              // a.b.Foo.
              className = entry.getName().substring(0, entry.getName().length() - CLASS_EXT.length()).replace("/", ".");
              c = defineClass(className, entryData, 0, entryData.length);
              m_classes.put(className, c);
            }
            else
            // This is a JAR, copy the current stream and read from the sub jar
            if (entry.getName().endsWith(JAR_EXT))
            {
              // A failure inside a nested JAR aborts the whole load with false, but classes
              // defined before it stay in m_classes.
              if (!addSubJar(new ByteArrayInputStream(entryData)))
                return false;
            }
          }
        }

        entry = jarInputStream.getNextJarEntry();
      }

      return true;
    }
    catch (IOException e)
    {
      m_logger.error("Exception occurred loading JAR: " + e.toString());
      return false;
    }
  }



  /*
   * (non-Javadoc)
   * 
   * @see java.lang.ClassLoader#loadClass(java.lang.String, boolean)
   */
  synchronized public Class<?> loadClass(String classname, boolean resolve) throws ClassNotFoundException
  {
    // Classes defined from JARs are returned before any other lookup or delegation.
    Class c = m_classes.get(classname);

    if (c != null)
      return c;

    // Try to find the class locally first, then system
    c = findLoadedClass(classname);
    if (c != null)
      return c;

    try
    {
      c = super.loadClass(classname, resolve);
    }
    catch (ClassNotFoundException e)
    {
      // Reached when neither the parent nor findClass produces the class; a miss here throws
      // ClassNotFoundException to the caller.
      c = findSystemClass(classname);
    }

    return c;
  }
}
