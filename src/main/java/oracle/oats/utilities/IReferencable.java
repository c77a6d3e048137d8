package oracle.oats.utilities;

/**
 * Implemented by objects that count how many holders refer to them.
 */
public interface IReferencable {
	public int addReference();
	public int decReference();
	/**
	 * The returned value should be >= 0.
	 */
	public int getReferenceCount();
}
