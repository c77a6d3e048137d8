/*
 * Checks that SoftCountingCache keeps the first value stored under a key and records its activity.
 * It also checks that SoftCountingReference drops its strong hold once its points fall below zero;
 * the private strongRef field is read by reflection for this.
 */
package oracle.oats.utilities.cache;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SoftCountingCacheTest {

	@Test
	void keepsFirstValueAndCountsActivity() {
		SoftCountingCache<String, String> cache = new SoftCountingCache<String, String>(4);
		String first = new String("one");
		assertSame(first, cache.putIfAbsent("k", first, 1));
		// putIfAbsent hands back the value already stored, not the new one.
		assertSame(first, cache.putIfAbsent("k", new String("two"), 1));
		assertSame(first, cache.get("k"));
		cache.withdrawPoints();
		cache.withdrawPoints();
		assertSame(first, cache.get("k"));
		assertEquals(4, cache.getLastActivity());
		cache.remove("k");
		assertNull(cache.get("k"));
	}

	@Test
	void referenceReleasesStrongHoldBelowZeroPoints() throws Exception {
		SoftCountingReference<Object> ref = new SoftCountingReference<Object>(new Object(), 0);
		java.lang.reflect.Field f = SoftCountingReference.class.getDeclaredField("strongRef");
		f.setAccessible(true);
		java.util.concurrent.atomic.AtomicStampedReference<?> strong = (java.util.concurrent.atomic.AtomicStampedReference<?>) f.get(ref);
		// The reference starts at 0 points, so one withdrawal takes it below zero and clears the
		// strong reference.
		ref.withdrawPoint();
		assertNull(strong.getReference());
		ref.assignPoints(2);
		assertNotNull(strong.getReference());
		assertEquals(1, strong.getStamp());
		// Assigning zero points is rejected.
		assertThrows(IllegalArgumentException.class, () -> ref.assignPoints(0));
	}
}
