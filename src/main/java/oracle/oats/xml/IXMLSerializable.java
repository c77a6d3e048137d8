package oracle.oats.xml;

import java.lang.reflect.Method;

import org.w3c.dom.Element;

/**
 * 
 * Interface for XML serialization
 */
public interface IXMLSerializable<T>
{
	/**
	 * 
	 * Get the method that should be used to create an instance of the class
	 */
	public Method creationMethod();

	/**
	 * 
	 * Get the class that the method will create an instance of
	 */
	public Class<T> creationClass();

	/**
	 * 
	 * Serialize an instance of a model object to XML
	 */
	public Element saveToXML(IXMLSerializationContext context) throws XMLSerializationException;

	/**
	 * 
	 * De-serialize an instance of a model object from XML.
	 * Implementers should look to restore the state of THIS object.
	 */
	public void restoreFromXML(IXMLSerializationContext context, Element element) throws XMLSerializationException;
}
