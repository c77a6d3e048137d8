package oracle.oats.utilities;

import java.io.Serializable;
import java.util.Objects;

/**
 * A read-only class representing a name and value pair.
 *
 */

public class Property implements Serializable
{
	/**
	 * Fixed so serialized instances stay readable across builds while the two fields stay as they
	 * are.
	 */
	private static final long serialVersionUID = 1l;
	
	private String m_name;
    private String m_value;

    /**
     * Constructs a new <code>Property</code> with the specified name and value
     * @param name the Property name
     * @param value the Property value
     */
    public Property(String name, String value)
    {
        m_name = name;
        m_value = value;
    }

    /**
     * Constructs a new <code>Property</code> with the specified name and integer value
     * @param name the Property name 
     * @param value the Property value
     */
    public Property(String name, int value)
    {
        // Numbers are kept only as text and parsed again on each getter call. A long such as
        // 3000000000 is stored as "3000000000", so intValue on it throws NumberFormatException.
        this(name, Integer.toString(value));
    }

    /**
     * Constructs a new <code>Property</code> with the specified name and long value
     * @param name the Property name
     * @param value the Property value
     */
    public Property(String name, long value)
    {
        this(name, Long.toString(value));
    }

    /**
     * Constructs a new <code>Property</code> with the specified name and float value
     * @param name the Property name
     * @param value the Property value
     */
    public Property(String name, float value)
    {
        // Float.toString gives forms such as "1.5" or "1.0E10", which floatValue parses back to
        // the same float.
        this(name, Float.toString(value));
    }

    /**
     * Constructs a new <code>Property</code> with the specified name and boolean value
     * @param name the Property name
     * @param value the Property value
     */
    public Property(String name, boolean value)
    {
        this(name, value ? "true" : "false");
    }

    /**
     * Constructs a new <code>Property</code> with the specified name and Object value
     * @param name the Property name
     * @param value the Property value
     */
    public Property(String name, Object value)
    {
        // A null object gives a null value, not the text "null".
        this(name, (value != null ? value.toString() : null));
    }

    /**
     * Constructs a new <code>Property</code> which the is same as the specified Property
     * @param p the Property to copy
     */
    public Property(Property p)
    {
        // p must not be null. The copy holds the same name and value strings.
        this(p.getName(), p.getValue());
    }

    /**
     * Get the property name
     * @return the property name
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Get the property value
     * @return the property value
     */
    public String getValue()
    {
        return m_value;
    }

    /**
     * Parses the property value and returns a float value
     * @return float value
     * @throws NumberFormatException if value cannot be parsed
     */
    public float floatValue() throws NumberFormatException
    {
        return Float.parseFloat(m_value);
    }

    /**
     * Parses the property value and returns an integer value
     * @return integer value
     * @throws NumberFormatException if value cannot be parsed
     */
    public int intValue() throws NumberFormatException
    {
        // A null value also throws NumberFormatException here.
        return Integer.parseInt(m_value);
    }

    /**
     * Parses the property value and returns a long value
     * 
     * @return long value
     * @throws NumberFormatException if value cannot be parsed
     */
    public long longValue() throws NumberFormatException
    {
        return Long.parseLong(m_value);
    }

    /**
     * Parses the property value and returns a boolean value
     * @return boolean value
     * @throws NumberFormatException if value cannot be parsed
     */
    public boolean booleanValue() throws NumberFormatException
    {
        // This never throws. It returns true only for "true" in any letter case, and false for
        // null or any other text.
        return Boolean.parseBoolean(m_value);
    }

    /**
     * Compares the specified object with the Property. Returns true if the objects are the same. Two Property are the same if they have the same name and value.
     * @param obj Object to be compared to the Property
     * @return true if the specified Object is equal to this Property
     */
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof Property))
        {
            return false;
        }
        Property p = (Property)obj;
        // The reference test lets two null names match. Otherwise both must be non-null and equal.
        if (m_name != p.getName() && (m_name == null || p.getName() == null || !m_name.equals(p.getName())))
        {
            return false;
        }
        // Same null-tolerant rule for the value.
        if (p.getValue() != m_value && (p.getValue() == null || m_value == null || !p.getValue().equals(m_value)))
        {
            return false;
        }
        return true;
    }

    /**
     * Returns a hash code for this Property, from its name and value, so that equal Property objects have equal hash codes.
     * @return the hash code of this Property
     */
    @Override
    public int hashCode()
    {
        // Objects.hash accepts null parts, which matches equals treating two nulls as equal.
        return Objects.hash(m_name, m_value);
    }

    /**
     * Get the String representation for this Property
     * 
     * @return String representation for this Property
     * @see Object#toString()
     */
    @Override
    public String toString()
    {
        // Parts are joined without escaping and null parts print as "null", so a name containing a
        // comma cannot be split back.
        return m_name + "," + m_value;
    }

}
