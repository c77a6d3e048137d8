/*
 * Checked exception reporting any failure while turning XML back into objects; the no-argument
 * form carries a generic message.
 */
package oracle.oats.xml.BeanSerialization;

public class XmlSerializationException extends Exception 
{
	private static final long serialVersionUID = 1L;

	public XmlSerializationException() 
	{
		super("Xml Serialization Failed.");
	}

	public XmlSerializationException(String msg) 
	{
		super(msg);
	}

	public XmlSerializationException(Throwable error) 
	{
		super(error);
	}

	public XmlSerializationException(String msg, Throwable error) 
	{
		super(msg, error);
	}

}
