package oracle.oats.utilities;

/**
 * Generic implementation for a class that wishes to
 * allow external entities to keep a reference to it
 * or remove one when has finished with
 */
public class ReferencableObject implements IReferencable
{
	/**
	 * Starts at 0 with no lower bound: decReference past zero returns negative counts.
	 */
	private int reference;
	
	public ReferencableObject()
	{
		super();
	}
	/**
	 * Add a reference to this object
	 */
	public synchronized int addReference()
	{
		return(++reference);
	}
	/**
	 * Remove this reference to this object
	 */
	public synchronized int decReference()
	{
		return(--reference);
	}
	/**
	 * How many people currently have a reference to
	 * this object.
	 */
	public int getReferenceCount()
	{
		return (reference);
	}
}
