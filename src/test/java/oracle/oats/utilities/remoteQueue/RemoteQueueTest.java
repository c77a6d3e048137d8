package oracle.oats.utilities.remoteQueue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

public class RemoteQueueTest {

	@Test
	public void putGetOldestAndClear() throws Exception {
		try (RemoteQueueServer server = new RemoteQueueServer(0)) {
			RemoteQueue queue = new RemoteQueue();
			assertTrue(queue.connect(InetAddress.getLoopbackAddress().getHostAddress(), server.getPort()));
			queue.put("jobs", "first");
			queue.put("jobs", "second");
			assertEquals("first", queue.getOldest("jobs", 5000));
			assertEquals("second", queue.getOldest("jobs", 5000));
			assertNull(queue.getOldest("jobs", 300));
			queue.put("jobs", "third");
			queue.clearQueue("jobs");
			assertNull(queue.getOldest("jobs", 300));
			queue.disconnect();
		}
	}
}
