package oracle.oats.utilities.sysinfo;

/**
 * Provides uniform enumeration of the Java Data Model types.
 * 
 * <p>
 * The data model names refer to words sizes.
 * </p>
 * 
 * @see System#getProperty(String)
 */
public enum JVMDataModel
{
   Width32Bits,
   Width64Bits;

   /**
    * parse the data model of the JVM; a value of <code>32</code> results in a
    * {@link JVMDataModel#Width32Bits}, <code>64</code> results in a
    * {@link JVMDataModel#Width64Bits}.
    * 
    * <p>
    * For any other value the default data model for the given CPU type is used; for SPARC and i686
    * the default is 32 bits, for x86_64, SPARCv9, PPC64, IA64 and AARCH64 the default is 64 bits.
    * </p>
    * 
    * @return returns the JVM data model
    */
   public static JVMDataModel parse(CPUType cpuType, String dataModel)
   {
      // An explicit 32 or 64 takes priority over the CPU type, so a 32-bit JVM on x86_64 reports
      // Width32Bits.
      if ("32".equals(dataModel))
      {
         return Width32Bits;
      }
      else if ("64".equals(dataModel))
      {
         return Width64Bits;
      }

      // Any other value, including null when the property is not set, falls back to the default
      // for the CPU type.
      switch (cpuType)
      {
         case SPARC:
         case i686:
            return Width32Bits;

         case IA64:
         case PPC64:
         case SPARCv9:
         case x86_64:
         case AARCH64:
            return Width64Bits;

         // Reached only if a constant is added to CPUType without a matching case here.
         default:
            throw new IllegalArgumentException("unrecognized architecture " + cpuType);
      }
   }
}
