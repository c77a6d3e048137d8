package oracle.oats.xml.BeanSerialization;

/**
 * Holds the key and the value of a map entry while XmlLoader loads it
 * (&lt;Entry&gt;&lt;key .../&gt;&lt;value .../&gt;&lt;/Entry&gt;, as XmlWriter writes a map).
 */
public class Entry
{
	private Object m_key;
	private Object m_value;

	public Object getKey()
	{
		return m_key;
	}

	public void setKey(Object key)
	{
		m_key = key;
	}

	public Object getValue()
	{
		return m_value;
	}

	public void setValue(Object value)
	{
		m_value = value;
	}
}
