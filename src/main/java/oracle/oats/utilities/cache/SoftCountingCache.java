package oracle.oats.utilities.cache;

import java.lang.ref.ReferenceQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * {@linkplain SoftCountingCache} is a cache of values held by {@linkplain SoftCountingReference}s. Entries whose
 * referents have been cleared by the garbage collector are removed from the cache on later access.
 * <p>
 * Each successful {@linkplain #get(Object)} assigns a point to the entry, while {@linkplain #withdrawPoints()}
 * withdraws a point from every entry. See {@linkplain SoftCountingReference} for how points affect a reference.
 */
public class SoftCountingCache<K, V> {

	private static final Logger logger = Logger.getLogger(SoftCountingCache.class);

	private class SoftKeyedCounterReference<KK, VV> extends SoftCountingReference<VV> {
		private final KK key;

		public SoftKeyedCounterReference(KK key, VV referent) {
			super(referent);
			this.key = key;
		}

		public SoftKeyedCounterReference(KK key, VV referent, int initialPoints) {
			super(referent, initialPoints);
			this.key = key;
		}

		public SoftKeyedCounterReference(KK key, VV referent, ReferenceQueue<? super VV> q) {
			super(referent, q);
			this.key = key;
		}

		public SoftKeyedCounterReference(KK key, VV referent, ReferenceQueue<? super VV> q, int initialPoints) {
			super(referent, q, initialPoints);
			this.key = key;
		}

		public KK getKey() {
			return key;
		}
	}

	private final ConcurrentHashMap<K, SoftKeyedCounterReference<K, V>> map;

	private final ReferenceQueue<V> expiredReferences = new ReferenceQueue<V>();

	/**
	 * Counts get and put calls, not time, so a caller can spot idleness by seeing the value
	 * unchanged.
	 */
	private final AtomicLong lastActivity = new AtomicLong(0);

	public SoftCountingCache(int initialCapacity) {
		map = new ConcurrentHashMap<K, SoftKeyedCounterReference<K, V>>(initialCapacity);
	}

	public SoftCountingCache(int initialCapacity, float loadFactor) {
		map = new ConcurrentHashMap<K, SoftKeyedCounterReference<K, V>>(initialCapacity, loadFactor);
	}

	public SoftCountingCache(int initialCapacity, float loadFactor, int concurrencyLevel) {
		map = new ConcurrentHashMap<K, SoftKeyedCounterReference<K, V>>(initialCapacity, loadFactor, concurrencyLevel);
	}

	/**
	 * Returns the existent value, or <code>null</code> if it is not present.
	 * 
	 * @param k
	 *            the key
	 * @return the value from the cache, or <code>null</code>
	 */
	public V get(Object k) {
		expungeStaleEntries();
		lastActivity.incrementAndGet();
		SoftKeyedCounterReference<K, V> ref = map.get(k);
		// The point restores the strong reference only if the referent survives. A cleared entry
		// still returns null until expunged.
		return ref == null ? null : ref.assignPoint().get();
	}

	public V putIfAbsent(K key, V value, int initialPoints) {
		expungeStaleEntries();

		// retry until the key maps to a reference whose referent is still alive
		while (true) {
			lastActivity.incrementAndGet();
			// Registering with the queue lets a cleared entry be found and expunged on a later get
			// or put.
			SoftKeyedCounterReference<K, V> newRef = new SoftKeyedCounterReference<K, V>(key, value, expiredReferences, initialPoints);
			SoftKeyedCounterReference<K, V> existingRef = map.putIfAbsent(key, newRef);
			newRef = existingRef == null ? newRef : existingRef;
			// The existing entry is usable only while its referent is alive. The returned value
			// may be another caller's, not the value passed in.
			if (existingRef == null || existingRef.get() != null) {
				return newRef.get();
			}
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("removing stale cache block ").append(key).toString());
			}
			// The two-argument remove drops only this dead reference, so an entry put meanwhile by
			// another thread survives. The loop then retries.
			map.remove(existingRef.getKey(), existingRef);
		}
	}

	public void remove(K key) {
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("removing cache block ").append(key).toString());
		}
		map.remove(key);
	}

	public long getLastActivity() {
		return lastActivity.get();
	}

	public void withdrawPoints() {
		int entries = 0;
		// The map iteration is weakly consistent; entries added during the loop may miss this
		// withdrawal.
		for (Map.Entry<K, SoftKeyedCounterReference<K, V>> entry : map.entrySet()) {
			entry.getValue().withdrawPoint();
			entries++;
		}
		if (logger.isDebugEnabled() && entries > 0) {
			logger.debug(this + ": withdrew a point from " + entries + " entries");
		}
	}

	private void expungeStaleEntries() {
		SoftKeyedCounterReference<K, V> expiredRef;
		int expiredEntries = 0;
		while ((expiredRef = (SoftKeyedCounterReference<K, V>) expiredReferences.poll()) != null) {
			if (logger.isDebugEnabled()) {
				logger.debug(new StringBuilder("removing stale cache block ").append(expiredRef.getKey()).toString());
			}
			// The key may already map to a newer live reference, so only this exact one is
			// removed.
			map.remove(expiredRef.getKey(), expiredRef);
			expiredEntries++;
		}
		if (logger.isDebugEnabled() && expiredEntries > 0) {
			logger.debug(this + ": expired " + expiredEntries + " entries");
		}
	}
}
