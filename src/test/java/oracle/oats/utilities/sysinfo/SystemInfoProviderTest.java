/*
 * Checks what SystemInfoProvider reports for the machine running the test: a CPU type matching
 * os.arch, a Linux OS and a 64-bit JVM. It also checks that the physical, swap and virtual memory
 * figures are positive and fit together.
 */
package oracle.oats.utilities.sysinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.MemoryUsage;

import org.junit.jupiter.api.Test;

public class SystemInfoProviderTest
{
   @Test
   public void describesThisMachine()
   {
      SystemInfoProvider provider = SystemInfoProvider.getInstance();
      String arch = System.getProperty("os.arch");
      assertEquals(arch.equals("aarch64") ? CPUType.AARCH64 : CPUType.x86_64, provider.getCPUType());
      // Linux is asserted outright, so this test passes only on a Linux host.
      assertEquals(OSType.Linux, provider.getOSType());
      assertEquals(OSType.MacOSX, OSType.parse("Mac OS X"));
      assertEquals(JVMDataModel.Width64Bits, provider.getJVMDataModel());

      OSMemoryInfo memory = provider.getOSMemoryUsage();
      MemoryUsage physical = memory.getPhysicalMemory();
      assertTrue(physical.getInit() > 0, "committed virtual memory: " + memory);
      assertTrue(physical.getUsed() > 0 && physical.getUsed() <= physical.getMax(), memory.toString());
      assertTrue(memory.getSwapMemory().getMax() >= 0);
      // The virtual maximum must equal the physical maximum plus the swap maximum.
      assertEquals(physical.getMax() + memory.getSwapMemory().getMax(), memory.getVirtualMemory().getMax());
   }
}
