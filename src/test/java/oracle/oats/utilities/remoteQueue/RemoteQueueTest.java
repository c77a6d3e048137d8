/*
 * Exercises RemoteQueue end to end against a RemoteQueueServer started in the same JVM. It checks
 * first-in-first-out order and what empty and cleared queues give back, and that the service port
 * comes from the Windows environment key when os.name names Windows.
 */
package oracle.oats.utilities.remoteQueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

import oracle.oats.utilities.RegistryUtility;
import oracle.oats.utilities.RegistryUtility.RegType;

public class RemoteQueueTest {

	@Test
	public void putGetOldestAndClear() throws Exception {
		// Port 0 lets the system pick a free loopback port, which getPort reads back. Closing the
		// server at the end of the try ends its accept loop.
		try (RemoteQueueServer server = new RemoteQueueServer(0)) {
			RemoteQueue queue = new RemoteQueue();
			assertTrue(queue.connect(InetAddress.getLoopbackAddress().getHostAddress(), server.getPort()));
			queue.put("jobs", "first");
			queue.put("jobs", "second");
			assertEquals("first", queue.getOldest("jobs", 5000));
			assertEquals("second", queue.getOldest("jobs", 5000));
			// The queue is now empty, so the server answers with its failure message, which
			// getOldest must turn into null.
			assertNull(queue.getOldest("jobs", 300));
			queue.put("jobs", "third");
			queue.clearQueue("jobs");
			assertNull(queue.getOldest("jobs", 300));
			queue.disconnect();
		}
	}

	@Test
	public void portFromTheWindowsEnvironmentKey() {
		String key = "HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";
		RegistryUtility.regAdd(key, "REMOTE_QUEUE_SERVICE_PORT", RegType.REG_SZ, "7999");
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		try {
			assertEquals(7999, RemoteQueue.getRemoteQueueServicePort());
		} finally {
			// Restoring os.name and deleting the value keep the faked platform and the 7999 port
			// out of other tests.
			System.setProperty("os.name", os);
			RegistryUtility.regDelete(key, "REMOTE_QUEUE_SERVICE_PORT");
		}
	}
}
