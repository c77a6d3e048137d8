package oracle.oats.utilities.sysinfo;

import java.lang.management.MemoryUsage;

/**
 * Snapshot of operating system memory. The implementation in SystemInfoProvider computes all three
 * values once, when it is created, so repeated calls return the same figures until
 * getOSMemoryUsage is called again. If the com.sun.management bean is not available, every figure
 * except total physical memory is 0.
 */
public interface OSMemoryInfo
{
   /**
    * Returns a <code>MemoryUsage</code> object representing the physical memory
    * usage for this operating system.
    * <pre>
    *    init          the committed virtual memory of the running process in bytes.
    *    used          the amount of used physical memory in bytes.
    *    committed     the amount of used physical memory in bytes.
    *    max           the total amount of physical memory in bytes
    * </pre>
    *
    * @return a <code>MemoryUsage</code> object
    */
   public abstract MemoryUsage getPhysicalMemory();


   /**
    * Returns a <code>MemoryUsage</code> object representing the swap memory
    * usage for this operating system.
    * <pre>
    *    init          -1
    *    used          the amount of used swap memory in bytes.
    *    committed     the amount of used swap memory in bytes.
    *    max           the total amount of swap memory in bytes
    * </pre>
    *
    * @return a <code>MemoryUsage</code> object
    */
   public abstract MemoryUsage getSwapMemory();


   /**
    * Returns a <code>MemoryUsage</code> object representing a combination of {@link #getPhysicalMemory()} and {@link #getSwapMemory()}
    * usage for this operating system.
    * <pre>
    *    init          -1
    *    used          sum of {@link #getPhysicalMemory()} and {@link #getSwapMemory()}
    *    committed     sum of {@link #getPhysicalMemory()} and {@link #getSwapMemory()}
    *    max           the sum of {@link #getPhysicalMemory()} and {@link #getSwapMemory()} in bytes
    * </pre>
    *
    * @return a <code>MemoryUsage</code> object
    */
   public abstract MemoryUsage getVirtualMemory();
}
