package oracle.oats.utilities.sysinfo;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides collected information about the environment, the Java virtual machine (VM), which is running in the given environment, as well as memory related information.
 * 
 * This class is mainly focusing on 2 features:
 * 
 * 1. encapsulate memory usage information for physical, swap, virtual, heap, non-heap and collection usage of the memory pools
 * 2. detect environment information like the operating system type, the CPU type and the JVM data model
 * 
 * 
 * 
 * <b>Physical, Virtual, and Swap Memory</b><br>
 * <br>
 * {@link #getOSMemoryUsage()} returns information on the memory usage of physical, virtual and swap memory.
 * 
 * <b>Heap and Non-Heap Memory</b><br>
 * <br>
 * {@link #getHeapMemoryUsage()} and {@link #getNonHeapMemoryUsage()} return memory usage information for the heap and non-heap, respectively.
 * 
 * <b>Garbage Collection Memory</b><br>
 * <br>
 * 
 * {@link #getCollectionMemoryUsage(MemoryType)} provides memory usage information on collection usage of the memory pools, summed up into a single {@link MemoryUsage} object.
 * The pools can be filtered by {@link MemoryType} with one of following values:
 * 
 * {@link MemoryType#HEAP}
 * {@link MemoryType#NON_HEAP}
 * 
 * {@link #getCollectionMemoryUsages(MemoryType)} returns the collection usages of the memory pools as a list of {@link MemoryUsage} objects, one {@link MemoryUsage} for each pool.
 * 
 * The class is a singleton.
 * 
 * 
 * 
 */
public class SystemInfoProvider 
{
   /**
    * Created during class initialization. The constructor throws for an unknown architecture or OS
    * name, so on such a platform the first use of this class fails with an initialization error.
    */
   private static final SystemInfoProvider SINGLETON = new SystemInfoProvider();
  
   
   /**
    * decimal kilo, 10^3
    */
   public static final int   KILOBYTE = 1000;
   /**
    * binary kilo, 2^10
    */
   public static final int    KIBIBYTE = 0x00000400;
   
   /**
    * decimal mega, 10^6
    */ 
   public static final int   MEGABYTE = (1000 * KILOBYTE);

   /**
    * binary mega, 2^20
    */ 
   public static final int   MEBIBYTE = (KIBIBYTE * KIBIBYTE);
   
   /**
    * decimal giga, 10^9
    */ 
   public static final long  GIGABYTE = (MEGABYTE * KILOBYTE);

   /**
    * binary giga, 2^30
    */ 
   public static final long   GIGIBYTE = 0x40000000;

   /**
    * decimal tera, 10^12
    */ 
   public static final long   TERABYTE = (GIGABYTE * KILOBYTE);
   
   /**
    * binary tera, 2^40
    */ 
   public static final long   TEBIBYTE = (GIGIBYTE * KIBIBYTE);
   
 
   // ========================================================  
   private final MemoryMXBean          memoryMxBean    = ManagementFactory.getMemoryMXBean();
   /**
    * Set in the constructor after cpuType, because the fallback data model depends on the CPU
    * type.
    */
   private final JVMDataModel          jvmDataModel;
   /** OS type (Windows, Linux, Solaris, HP-UX, AIX)*/
   private final OSType                osType;
   /** CPU type (i686, AMD 64, Sun SPARC, PowerPC 64, Intel Itanium, Arm 64)*/
   private final CPUType                cpuType;
   /**
    * Field initializers run before the constructor body, so this bean is already set when the
    * constructor reads the architecture and OS name.
    */
   private final OperatingSystemMXBean osSystemMxBean  = ManagementFactory.getOperatingSystemMXBean();
   // ========================================================
   
   /**
    * Get singleton of this class.
    * @return singleton
    */
   public static SystemInfoProvider getInstance()
   {
      return SINGLETON;
   }
   
   
   
   /**
    * Detects the CPU type, the JVM data model and the OS type of the running environment.
    */
   private SystemInfoProvider()
   {
      // map external architecture textual representation onto abstract enum constant
      this.cpuType = CPUType.toCpuType(this.osSystemMxBean.getArch()); 
      // determine the data model of the JVM
      this.jvmDataModel = JVMDataModel.parse(this.cpuType, System.getProperty("sun.arch.data.model"));
      // map external host OS textual representation onto abstract enum constant
      this.osType = OSType.parse(this.osSystemMxBean.getName());
   }
   
   
   /**
    * Returns the number of processors available to the Java virtual machine. This value may change during a 
    * particular invocation of the virtual machine.
    * @return number of processors available to the Java virtual machine
    */
   public int getAvailableProcessors() 
   {
      // Read on every call instead of being cached, because the count can change while the JVM
      // runs.
      return this.osSystemMxBean.getAvailableProcessors();
   }
   
   
   /**
    * Returns the memory usage of the memory pools after the last garbage collection, summed up into a single
    * {@link MemoryUsage} object. For pools without collection usage, the current usage is taken; values of the
    * collection usage that are not positive are replaced by the values of the current usage.
    * 
    * @param type
    *           filters by type of {@code MemoryType#HEAP} or {@code MemoryType#NON_HEAP}. All types if parameter is NULL
    * @return <code>null</code> if no memory usage values were found, else the summed memory usage
    * @see #getMemoryPools()
    * @see #getMemoryMXBean()
    */
   public MemoryUsage getCollectionMemoryUsage(MemoryType type) 
   {
      // retrieve all available memory pools
      List<MemoryPoolMXBean> memoryPools    = ManagementFactory.getMemoryPoolMXBeans();
      // initial default
      long                   init           = -1;
      // -1 means no pool has contributed yet. The first positive value replaces it rather than
      // being added to it.
      long                   used           = -1;
      long                   committed      = -1;
      long                   max            = -1;
      
      /*
       * Start iterating over all existing memory pools
       */
      for (MemoryPoolMXBean memoryPool : memoryPools)
      {  
         // consider given filter parameter (if any)
         if (type != null)  {
            if (memoryPool.getType() != type)  {
               continue; /* jump to next loop iteration */
            }
         }
         // Pools whose current usage is null are skipped entirely, even if they have a collection
         // usage.
         MemoryUsage currentMemoryUsage = memoryPool.getUsage();
         
         if (currentMemoryUsage != null)
         {
            MemoryUsage collectionUsage = memoryPool.getCollectionUsage();
            
            long memoryInit      = 0;
            long memoryUsed      = 0;
            long memoryCommitted = 0;
            long memoryMax       = 0;
            
            if (collectionUsage != null)
            {
               memoryInit      = collectionUsage.getInit();
               memoryUsed      = collectionUsage.getUsed();
               memoryCommitted = collectionUsage.getCommitted();
               memoryMax       = collectionUsage.getMax();
             
               // A non-positive collection value is replaced by the current value only if that is
               // larger. Example: collection used 0 and current used 300 give 300.
               if (memoryInit <= 0 && currentMemoryUsage.getInit() > memoryInit)  {
                  memoryInit = currentMemoryUsage.getInit();
               }
               if (memoryUsed <= 0 && currentMemoryUsage.getUsed() > memoryUsed)  {
                  memoryUsed = currentMemoryUsage.getUsed();
               }
               if (memoryCommitted <= 0 && currentMemoryUsage.getCommitted() > memoryCommitted)  {
                  memoryCommitted = currentMemoryUsage.getCommitted();
               }
               if (memoryMax <= 0 && currentMemoryUsage.getMax() > memoryMax)  {
                  memoryMax = currentMemoryUsage.getMax();
               }
            }
            else
            {
               memoryInit      = currentMemoryUsage.getInit();
               memoryUsed      = currentMemoryUsage.getUsed();
               memoryCommitted = currentMemoryUsage.getCommitted();
               memoryMax       = currentMemoryUsage.getMax();
            }
            
            // Only positive values are summed. Example: pool maxima of -1, 100 and 50 give 150. If
            // no pool has a positive value, the field stays -1.
            init      = memoryInit <= 0       ? init      : ( init       == -1 ? memoryInit      : init + memoryInit );
            used      = memoryUsed <= 0       ? used      : ( used       == -1 ? memoryUsed      : used + memoryUsed );
            committed = memoryCommitted <= 0  ? committed : ( committed  == -1 ? memoryCommitted : committed + memoryCommitted );
            max       = memoryMax <= 0        ? max       : ( max        == -1 ? memoryMax       : max + memoryMax );
         }
      } // EOF 'for' loop
    
      // all counters default undefined? ...return simply 'null'.
      if (init == -1) {
         // Null is returned only when all four fields stayed -1.
         if (used == -1) {
            if (committed == -1) {
               if (max == -1) {
                  return null;
               }
            }
         }
      }
     
      return new MemoryUsage(init, used, committed, max);
   }
   
   
   /**
    * Returns the collection usages of the memory pools for this VM returned as a list in {@link MemoryUsage} objects, 
    * 
    * one <code>MemoryUsage</code> object for each pool that provides a collection usage.
    * 
    * @param type
    *           filters by type of {@code MemoryType#HEAP} or {@code MemoryType#NON_HEAP}. All types if parameter is NULL
    * @return a list with the collection usages of the memory pools, empty if none were found
    * @see #getMemoryPools()
    * @see #getMemoryMXBean()
    */
   public List<MemoryUsage> getCollectionMemoryUsages(MemoryType type) 
   {
      // retrieve all available memory pools
      List<MemoryPoolMXBean> memoryPools    = ManagementFactory.getMemoryPoolMXBeans();
      // The pool count is an upper bound on the result size.
      List<MemoryUsage> resultUsages = new ArrayList<MemoryUsage>(memoryPools.size());
      
      
      /*
       * Start iterating over all existing memory pools
       */
      for (MemoryPoolMXBean memoryPool : memoryPools)
      {  
         // consider given filter parameter (if any)
         if (type != null)  {
            if (memoryPool.getType() != type)  {
               continue; /* jump to next loop iteration */
            }
         }
         // Pools without a collection usage add nothing. The list can therefore be shorter than
         // getMemoryPools, and its indexes need not match that list.
         MemoryUsage memoryUsage = memoryPool.getCollectionUsage();
         if (memoryUsage != null)  {
            resultUsages.add(memoryUsage);
         }
      } // EOF 'for' loop
    
     return resultUsages;
   }
   
   
   /**
    * Returns the current memory usage of the heap that is used for object allocation. 
    * The amount of used memory in the returned is the amount of memory occupied by both
    * live objects and garbage objects that have not been collected, if any.
    * @return The heap memory usage.
    * 
    * @see #getMemoryPools()
    * @see #getMemoryMXBean()
    * @see #getCollectionMemoryUsages(MemoryType)
    */
   public MemoryUsage getHeapMemoryUsage() {
      return this.memoryMxBean.getHeapMemoryUsage();
   }
   
   
   /**
    * Returns the data model of the JVM, determined from the system property
    * <code>sun.arch.data.model</code> and the CPU type.
    * 
    * @return returns the JVM data model
    */
   public JVMDataModel getJVMDataModel() 
   {
      return this.jvmDataModel;
   }

   
   /**
    * Returns the MemoryMXBean associated with this instance.
    * @return MemoryMXBean
    */
   public MemoryMXBean getMemoryMXBean() {
      return this.memoryMxBean;
   }
   
   
   /**
    * Retrieves all available memory pools for this VM.
    * 
    * @return List of the memory pool beans
    */
   public List<MemoryPoolMXBean> getMemoryPools() {
      // A fresh list is fetched on every call.
      return ManagementFactory.getMemoryPoolMXBeans();
   }
  
   
   /**
    * Returns the current memory usage of the non-heap memory that is used by the Java virtual machine.
    * @return non-heap memory usage
    */
   public MemoryUsage getNonHeapMemoryUsage() 
   {
      return this.memoryMxBean.getNonHeapMemoryUsage();
   }
   

   /**
    * Returns the OS Memory usage information (physical, swap and virtual memory).
    * 
    * @return return OS memory usage information
    */
   public OSMemoryInfo getOSMemoryUsage() 
   {      
      
      // These locals are assigned exactly once in either branch. The anonymous class below can
      // read them only because they are final.
      final long committedVirtualMemory;
      final long usedPhysicalMemory;
      final long usedSwapMemory;
      
      final long totalPhysicalMemory;
      final long totalSwapMemory;
      
      
      // the com.sun.management implementation provides all relevant information
      if (this.osSystemMxBean instanceof com.sun.management.OperatingSystemMXBean)  
      {
         // Values are in bytes. Example: total 16,000,000,000 and free 4,000,000,000 give
         // 12,000,000,000 used.
         totalPhysicalMemory = this.getSystemMemoryByReflectMethod("getTotalPhysicalMemorySize"); //  byte size
         usedPhysicalMemory  = totalPhysicalMemory - this.getSystemMemoryByReflectMethod("getFreePhysicalMemorySize") ; //  byte size   
         totalSwapMemory     = this.getSystemMemoryByReflectMethod("getTotalSwapSpaceSize");
         usedSwapMemory      = totalSwapMemory - this.getSystemMemoryByReflectMethod("getFreeSwapSpaceSize");
         committedVirtualMemory = this.getSystemMemoryByReflectMethod("getCommittedVirtualMemorySize"); 
      }
      else 
      {
         // other implementations: only the total physical memory is known
         totalPhysicalMemory    = this.getSystemMemoryByReflectMethod("getTotalPhysicalMemory");
         // The zeros stand for unknown. Swap and virtual figures built from them reflect only
         // physical memory.
         usedPhysicalMemory     = 0l; // unknown 
         totalSwapMemory        = 0l; // unknown
         usedSwapMemory         = 0l; // unknown
         committedVirtualMemory = 0l; // unknown
      }
      
      
      return new OSMemoryInfo()
      {

         private final MemoryUsage physicalMemory;
         private final MemoryUsage swapMemory;
         private final MemoryUsage virtualMemory;
         {
            // The init slot holds the committed virtual memory of the process, as OSMemoryInfo
            // documents. Used and committed both hold used physical memory.
            this.physicalMemory = new MemoryUsage(committedVirtualMemory, usedPhysicalMemory, usedPhysicalMemory, totalPhysicalMemory);
            // -1 is the value MemoryUsage accepts for an undefined init.
            this.swapMemory     = new MemoryUsage(-1l, usedSwapMemory, usedSwapMemory, totalSwapMemory);

            // Each field is the sum of the physical and swap fields. Example: 12 GB plus 1 GB of
            // used memory gives 13 GB.
            this.virtualMemory  = new MemoryUsage(
                  -1l,  
                  this.physicalMemory.getUsed() + this.swapMemory.getUsed(), 
                  this.physicalMemory.getCommitted() + this.swapMemory.getCommitted(), 
                  this.physicalMemory.getMax() + this.swapMemory.getMax()
            );
         }

         @Override
         public MemoryUsage getPhysicalMemory() {
            return this.physicalMemory;
         }

         @Override
         public MemoryUsage getSwapMemory() {
            return this.swapMemory;
         }

         @Override
         public MemoryUsage getVirtualMemory() {
            return this.virtualMemory;
         }
         
         
         @Override
         public String toString()
         {
            StringBuilder strBldr = new StringBuilder();
            strBldr.append("OSMemoryInfo: {");
            strBldr.append("Physical: "); strBldr.append(this.physicalMemory);
            strBldr.append("; Swap: ");   strBldr.append(this.swapMemory);
            strBldr.append("; Virtual: ");strBldr.append(this.virtualMemory);
            strBldr.append("}");
            return strBldr.toString();
         }
         
       };
   }
   
   
   /**
    * Invokes the given memory size method of the OS MXBean by reflection; returns 0 if that fails.
    */
   private long getSystemMemoryByReflectMethod(String methodName)  
   { 
      // 0 is returned whenever lookup or invocation fails, so callers cannot tell a failure from a
      // real 0.
      long specifiedMemory = 0;  
      // The outer catch also swallows errors, so this method never throws.
      try  
      {  
          try  
          {  
            // For the com.sun.management bean, the method is looked up on the public interface.
            // Otherwise only methods declared directly on the concrete class are found, not
            // inherited ones.
            Method method = (this.osSystemMxBean instanceof com.sun.management.OperatingSystemMXBean ? com.sun.management.OperatingSystemMXBean.class : this.osSystemMxBean.getClass()).getDeclaredMethod(methodName);  
            if (method != null)  
            {  
               // This allows a non-public method of the implementing class to be invoked. If
               // access is refused, the exception is caught below and 0 is returned.
               method.setAccessible(true);   
               // The call is expected to return a long. Any other return type throws
               // ClassCastException, which is caught below.
               specifiedMemory =  ((Long)method.invoke(this.osSystemMxBean)).longValue();  
            }  
         }  
         catch(Exception e)  
         {   
         }  
      }  
      catch(Throwable t)  
      {   
      }  
      return specifiedMemory;  
   }
   
   /**
    * @return the OS type
    */
   public OSType getOSType()
   {
      return this.osType;
   }
   
   
   /**
    * @return the CPU type
    */
   public CPUType getCPUType()
   {
      return this.cpuType;
   }
}
