/*
 * Checks that HostNameResolver turns raw addresses into InetAddress objects whose text form is the
 * dotted address. Repeated lookups return the same cached instance, and getAllByName's first
 * element is the object getByName returned.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class HostNameResolverTest {

	@Test
	void resolvesAndCachesLoopbackAddresses() throws Exception {
		InetAddress a = HostNameResolver.getByAddress(new byte[] { 127, 0, 0, (byte) 200 });
		InetAddress b = HostNameResolver.getByAddress(new byte[] { 127, 0, 0, (byte) 201 });
		assertEquals("127.0.0.200", HostNameResolver.getHostAddress(a));
		assertEquals("127.0.0.201", HostNameResolver.getHostAddress(b));
		assertSame(a, HostNameResolver.getByAddress(new byte[] { 127, 0, 0, (byte) 200 }));

		InetAddress local = HostNameResolver.getByName("localhost");
		assertTrue(local.isLoopbackAddress());
		assertSame(local, HostNameResolver.getAllByName("localhost")[0]);
	}
}
