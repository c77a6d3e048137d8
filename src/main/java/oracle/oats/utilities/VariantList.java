/*
 * Provides an ArrayList whose typed add overloads wrap each primitive or array in a simpleStore
 * tagged with a type code. Each getX returns the value only when the tag matches and otherwise
 * throws an Exception whose message ends with the stored code. Dates are doubles stored under
 * their own tag. getNumberAsInt and getNumberAsDouble convert across the four numeric tags. A
 * separate cursor, m_index, is kept apart from the list contents.
 */
package oracle.oats.utilities;

import java.io.Serializable;
import java.util.ArrayList;

public class VariantList extends ArrayList<Object> implements Serializable
{
	
	static final long serialVersionUID = 498967904029330000L;
	
	/**
	 * Inner, not static, so each instance holds a reference to its VariantList, and serializing
	 * one also serializes that list.
	 */
	public class simpleStore implements Serializable
	{
		
		static final long serialVersionUID = 1L;
		/**
		 * The codes are distinct, and comparisons of varType use them; only the field that matches
		 * m_varType holds a meaningful value.
		 */
		private final static int varEmpty = -1;
		private final static int varInt = 1;
		private final static int varBool = 2;
		private final static int varByteArr = 3;
		private final static int varFloat = 4;
		private final static int varDouble = 5;
		private final static int varDate = 6;
		private final static int varIntArr = 7;
		private final static int varShort = 9;
		private final static int varNull = 20;
		
		private short m_short;
		private int m_int;
		private boolean m_bool;
		private float m_float;
		private double m_double;
		private byte[] m_byteArr;
		private int[] m_intArr;
		private int m_varType = varEmpty;
		
		protected simpleStore()
		{
			this.m_varType = varEmpty;
		}
		
		protected simpleStore(short v)
		{
			this.m_short = v;
			this.m_varType = varShort;
		}
		
		protected simpleStore(int v)
		{
			this.m_int = v;
			this.m_varType = varInt;
		}
		
		protected simpleStore(boolean v)
		{
			this.m_bool = v;
			this.m_varType = varBool;
		}
		
		protected simpleStore(byte[] v)
		{
			this.m_byteArr = v;
			this.m_varType = varByteArr;
		}
		
		protected simpleStore(int[] v)
		{
			this.m_intArr = v;
			this.m_varType = varIntArr;
		}
		
		protected simpleStore(float v)
		{
			this.m_float = v;
			this.m_varType = varFloat;
		}
		
		protected simpleStore(double v)
		{
			this.m_double = v;
			this.m_varType = varDouble;
		}
		
		/**
		 * Stores a double under any tag. addDate passes varDate, so getDate accepts the value and
		 * getDouble rejects it.
		 */
		protected simpleStore(double v, int varType)
		{
			this.m_double = v;
			this.m_varType = varType;
		}
		
		protected int varType()
		{
			return this.m_varType;
		}
	}
	
	/**
	 * Like every typed getter, this casts without checking, so an element added through the
	 * inherited add(Object) throws ClassCastException, and a bad index throws from get.
	 */
	public short getShort(int index) throws Exception
	{
		Object obj = this.get(index);
		if ( ( (simpleStore) obj).varType() == simpleStore.varShort)
			return ( (simpleStore) obj).m_short;
		throw new Exception("variant type not match");
	}
	
	/**
	 * The overload is chosen by static type. add((short) 5) lands here, but add(5) goes to the int
	 * overload, and getShort then throws.
	 */
	public boolean add(short v)
	{
		return add(new simpleStore(v));
	}
	
	/**
	 * Elements that are not simpleStore are returned as stored. An empty or null-tagged store
	 * gives null, and any other tag throws.
	 */
	public Object getObject(int index) throws Exception
	{
		Object obj = this.get(index);
		if (obj instanceof simpleStore)
		{
			if ( ( ( (simpleStore) obj).varType() == simpleStore.varEmpty)
					|| ( ( (simpleStore) obj).varType() == simpleStore.varNull))
				return null;
			throw new Exception("variant type not match"
					+ ( ( (simpleStore) obj).varType()));
		}
		return obj;
	}
	
	public int getInteger(int index) throws Exception
	{
		Object obj = this.get(index);
		if ( ( (simpleStore) obj).varType() == simpleStore.varInt)
			return ( (simpleStore) obj).m_int;
		throw new Exception("variant type not match"
				+ ( ( (simpleStore) obj).varType()));
	}
	
	public boolean add(int v)
	{
		return add(new simpleStore(v));
	}
	
	public boolean getBoolean(int index) throws Exception
	{
		Object obj = this.get(index);
		if ( ( (simpleStore) obj).varType() == simpleStore.varBool)
			return ( (simpleStore) obj).m_bool;
		throw new Exception("variant type not match"
				+ ( ( (simpleStore) obj).varType()));
	}
	
	public boolean add(boolean v)
	{
		return add(new simpleStore(v));
	}
	
	public byte[] getByteArray(int index) throws Exception
	{
		Object obj = this.get(index);
		if ( ( (simpleStore) obj).varType() == simpleStore.varByteArr)
			return ( (simpleStore) obj).m_byteArr;
		throw new Exception("variant type not match"
				+ ( ( (simpleStore) obj).varType()));
	}
	
	/**
	 * The array is kept by reference, so later changes to it show through getByteArray.
	 */
	public boolean add(byte[] v)
	{
		return add(new simpleStore(v));
	}
	
	public int[] getIntArray(int index) throws Exception
	{
		Object obj = this.get(index);
		if ( ( (simpleStore) obj).varType() == simpleStore.varIntArr)
			return ( (simpleStore) obj).m_intArr;
		throw new Exception("variant type not match"
				+ ( ( (simpleStore) obj).varType()));
	}
	
	public boolean add(int[] v)
	{
		return add(new simpleStore(v));
	}
	
	public float getFloat(int index) throws Exception
	{
		Object obj = this.get(index);
		if ( ( (simpleStore) obj).varType() == simpleStore.varFloat)
			return ( (simpleStore) obj).m_float;
		throw new Exception("variant type not match"
				+ ( ( (simpleStore) obj).varType()));
	}
	
	public boolean add(float v)
	{
		return add(new simpleStore(v));
	}
	
	public double getDouble(int index) throws Exception
	{
		Object obj = this.get(index);
		if ( ( (simpleStore) obj).varType() == simpleStore.varDouble)
			return ( (simpleStore) obj).m_double;
		throw new Exception("variant type not match"
				+ ( ( (simpleStore) obj).varType()));
	}
	
	public boolean add(double v)
	{
		return add(new simpleStore(v));
	}
	
	public double getDate(int index) throws Exception
	{
		Object obj = this.get(index);
		if ( ( (simpleStore) obj).varType() == simpleStore.varDate)
			return ( (simpleStore) obj).m_double;
		throw new Exception("variant type not match"
				+ ( ( (simpleStore) obj).varType()));
	}
	
	public boolean addDate(double v)
	{
		return add(new simpleStore(v, simpleStore.varDate));
	}
	
	/**
	 * Adds an empty entry, which getObject reads as null and every typed getter rejects.
	 */
	public boolean add()
	{
		return add(new simpleStore());
	}
	
	/**
	 * float and double are narrowed by casting, which truncates toward zero: 2.9 gives 2, -2.9
	 * gives -2, and values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE. Dates,
	 * booleans and arrays throw.
	 */
	public int getNumberAsInt(int index) throws Exception
	{
		Object obj = this.get(index);
		
		switch ( ( (simpleStore) obj).varType())
		{
			case simpleStore.varInt:
				return ( (simpleStore) obj).m_int;
			case simpleStore.varFloat:
				return ( int) ( (simpleStore) obj).m_float;
			case simpleStore.varDouble:
				return ( int) ( (simpleStore) obj).m_double;
			case simpleStore.varShort:
				return ( (simpleStore) obj).m_short;
			default:
				throw new Exception("variant type not match"
						+ ( ( (simpleStore) obj).varType()));
				
		}
	}
	
	/**
	 * Widens int, short and float to double; 0.1f comes back as 0.10000000149011612 because the
	 * float's exact value is kept.
	 */
	public double getNumberAsDouble(int index) throws Exception
	{
		Object obj = this.get(index);
		
		switch ( ( (simpleStore) obj).varType())
		{
			case simpleStore.varInt:
				return ( (simpleStore) obj).m_int;
			case simpleStore.varFloat:
				return ( (simpleStore) obj).m_float;
			case simpleStore.varDouble:
				return ( (simpleStore) obj).m_double;
			case simpleStore.varShort:
				return ( (simpleStore) obj).m_short;
				
			default:
				throw new Exception("variant type not match"
						+ ( ( (simpleStore) obj).varType()));
				
		}
	}
	
	private int m_index;
	
	/**
	 * Sets the cursor to 0, so the next advanceIndex returns 0.
	 */
	public void resetIndex(int index)
	{
		m_index = 0;
	}
	
	/**
	 * Post-increment: returns the current cursor, then adds one, so calls after a reset give 0, 1,
	 * 2 and so on.
	 */
	public int advanceIndex()
	{
		return m_index++;
	}
	
}
