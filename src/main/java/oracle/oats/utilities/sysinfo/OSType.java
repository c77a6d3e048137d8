/*
 * Maps an operating system name onto one of these constants, comparing in lower case and throwing
 * IllegalArgumentException for any name it does not recognise.
 */
package oracle.oats.utilities.sysinfo;

/**
 * Provides uniform enumeration of the known OSs.
 */
public enum OSType
{
   Windows, Linux, Solaris, HPUX, AIX, FreeBSD, MacOS, MacOSX;

   public static OSType parse(String name)
   {
      String lcName = name.toLowerCase();
      // Only Windows matches by prefix, so a name such as "Windows 10" still maps here; every
      // other name must match exactly.
      if (lcName.startsWith("windows"))
      {
         return OSType.Windows;
      }
      else if (lcName.equals("linux"))
      {
         return OSType.Linux;
      }
      else if (lcName.equals("solaris"))
      {
         return OSType.Solaris;
      }
      else if (lcName.equals("sunos"))
      {
         return OSType.Solaris;
      }
      else if (lcName.equals("hp-ux"))
      {
         return OSType.HPUX;
      }
      else if (lcName.equals("aix"))
      {
         return OSType.AIX;
      }
      else if (lcName.equals("freebsd"))
      {
         return OSType.FreeBSD;
      }
      else if (lcName.equals("mac os"))
      {
         // Exact equality keeps "Mac OS X" out of this branch; a prefix test here would shadow the
         // next one.
         return OSType.MacOS;
      }
      else if (lcName.equals("mac os x"))
      {
         return OSType.MacOSX;
      }
      else
      {
         throw new IllegalArgumentException("unsupported OS type " + name);
      }
   }
}
