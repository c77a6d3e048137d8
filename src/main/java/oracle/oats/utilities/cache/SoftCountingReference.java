package oracle.oats.utilities.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.concurrent.atomic.AtomicStampedReference;

/**
 * {@linkplain SoftCountingReference} is a {@linkplain SoftReference} that also keeps a point count.
 * <p>
 * While the point count is zero or more, a strong reference to the referent is kept as well; when withdrawing
 * points would drop the count below zero, the strong reference is released, leaving only the soft one. Assigning
 * points to a reference whose referent is still reachable restores the strong reference.
 */
public class SoftCountingReference<T> extends SoftReference<T> {

	/**
	 * The stamp is the point count. The reference is the strong referent, or null once it has been
	 * released.
	 */
	private final AtomicStampedReference<T> strongRef;

	public SoftCountingReference(T referent) {
		this(referent, 0);
	}

	public SoftCountingReference(T referent, int initialPoints) {
		super(referent);
		strongRef = new AtomicStampedReference<T>(referent, initialPoints);
	}

	public SoftCountingReference(T referent, ReferenceQueue<? super T> q) {
		this(referent, q, 0);
	}

	public SoftCountingReference(T referent, ReferenceQueue<? super T> q, int initialPoints) {
		super(referent, q);
		strongRef = new AtomicStampedReference<T>(referent, initialPoints);
	}

	public SoftCountingReference<T> assignPoint() {
		return assignPoints(1);
	}

	public SoftCountingReference<T> assignPoints(int points) {
		if (points <= 0) {
			throw new IllegalArgumentException("points assigned must be positive");
		}
		// Once the referent is cleared, points are neither added nor withdrawn.
		T referent = get();
		if (referent != null) {
			T strongRef;
			T newStrongRef;
			int[] stamp = new int[1];
			// the stamp holds the point count; restore a released strong reference while adding points
			do {
				strongRef = this.strongRef.get(stamp);
				newStrongRef = strongRef;
				// Any assignment restores the strong reference, even when the count stays
				// negative: -3 plus 1 gives -2, held strongly.
				if (strongRef == null) {
					newStrongRef = referent;
				}
			} while (!this.strongRef.compareAndSet(strongRef, newStrongRef, stamp[0], stamp[0] + points));
		}
		return this;
	}

	public SoftCountingReference<T> withdrawPoint() {
		return withdrawPoints(1);
	}

	public SoftCountingReference<T> withdrawPoints(int points) {
		if (points <= 0) {
			throw new IllegalArgumentException("points withdrawn must be positive");
		}
		T referent = get();
		if (referent != null) {
			T strongRef;
			T newStrongRef;
			int[] stamp = new int[1];
			// release the strong reference once the point count drops below zero
			do {
				strongRef = this.strongRef.get(stamp);
				newStrongRef = strongRef;

				// Example: at 0, withdrawing 1 gives -1 and releases the strong reference. Further
				// withdrawals keep lowering the count.
				if (stamp[0] - points < 0) {
					newStrongRef = null;
				}
			} while (!this.strongRef.compareAndSet(strongRef, newStrongRef, stamp[0], stamp[0] - points));
		}
		return this;
	}

}
