package oracle.oats.utilities.sysinfo;

/**
 * Provides uniform enumeration of the known CPU types.
 */
public enum CPUType
{
   //@formatter:off

   // Intel i686
   // ----------
   // covers the 32-bit x86 architectures (i386 to i986, x86, i86pc)
   i686,

   // AMD 64
   // ------
   // covers x86_64 instruction set, also covers Intel EM64T and Intel-64 instruction set
   x86_64,

   // Oracle SPARC
   // ------------
   SPARC,

   // Oracle SPARCv9
   // --------------
   // covers 64-bit SPARC architecture v9
   SPARCv9,

   // PowerPC 64
   // ----------
   // 64-bit version of PowerPC instruction set
   PPC64,

   // Itanium
   // -------
   // 64-bit Itanium instruction set
   IA64,

   // Arm 64
   // ------
   // 64-bit Arm architecture (AArch64, arm64)
   AARCH64;

   //@formatter:on

   public static CPUType toCpuType(String arch)
   {
      // Lower-casing first lets mixed-case names such as "AMD64" match the lower-case literals.
      // The argument must not be null.
      final String lcArch = arch.toLowerCase();
      // Every 32-bit x86 spelling listed here maps to the same constant.
      if ("i386".equals(lcArch) || "i486".equals(lcArch) || "i586".equals(lcArch)
         || "i686".equals(lcArch) || "i786".equals(lcArch) || "i886".equals(lcArch)
         || "i986".equals(lcArch) || "x86".equals(lcArch) || "i86pc".equals(lcArch))
      {
         return CPUType.i686;
      }
      else if ("x86_64".equals(lcArch) || "amd64".equals(lcArch))
      {
         return CPUType.x86_64;
      }
      else if ("sparc".equals(lcArch))
      {
         return CPUType.SPARC;
      }
      else if ("sparcv9".equals(lcArch) || "sun4u".equals(lcArch) || "sun4v".equals(lcArch))
      {
         // Besides "sparcv9", the names "sun4u" and "sun4v" also map to the 64-bit SPARC constant.
         return CPUType.SPARCv9;
      }
      else if ("ppc64".equals(lcArch))
      {
         return CPUType.PPC64;
      }
      else if ("ia64".equals(lcArch) || "ia64n".equals(lcArch))
      {
         return CPUType.IA64;
      }
      else if ("aarch64".equals(lcArch) || "arm64".equals(lcArch))
      {
         return CPUType.AARCH64;
      }
      else
      {
         // Unknown names throw instead of falling back. SystemInfoProvider calls this while
         // building its singleton, so there an unknown architecture makes that class fail to
         // initialize.
         throw new IllegalArgumentException("unrecognized architecture " + arch);
      }
   }
}
