package oracle.oats.xml;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * Interface for XML serialization
 */
public interface IXMLSerializationContext
{
	/**
	 * Page document
	 * @return
	 */
	Document getDocument();

	/**
	 * Parent element
	 * @return
	 */
	Node getParentElement();

	/**
	 *
	 * Method to create an XML element
	 * @param name the name of the element
	 * @return the created element
	 */
	Element createElement(String name);

	/**
	 *
	 * Method to return a child element by name
	 * @param parent the parent element
	 * @param name the name of the child element
	 * @return the element or null
	 */
	public Element getChildElement(Node parent, String name) throws XMLSerializationException;

	/**
	 *
	 * Create a child context
	 * @param parent the parent element
	 * @return child context
	 */
	 public IXMLSerializationContext createChildContext(Element parent);

	/**
	 *
	 * Serialize a list of objects to XML.
	 */
	@SuppressWarnings("rawtypes")
	public void serializeList(Node element, String name, List list) throws XMLSerializationException;
	/**
	 *
	 * Serialize Map object to XML.
	 */
	@SuppressWarnings("rawtypes")
	public void serializeMap(Node element, String name, Map map) throws XMLSerializationException;

	/**
	 *
	 * De-serialize a list of objects from XML.
	 */
	@SuppressWarnings("rawtypes")
	public List deserializeList(Node element, String name, List defaultVal) throws XMLSerializationException;
	/**
	 *
	 * De-serialize a Map object from XML.
	 */
	@SuppressWarnings("rawtypes")
	public Map deserializeMap(Node element, String name, Map defaultVal) throws XMLSerializationException;

	/**
	 *
	 * Serialize a collection of objects to XML.
	 */
	@SuppressWarnings("rawtypes")
	public void serializeCollection(Node element, String name, Collection collection) throws XMLSerializationException;

	/**
	 *
	 * Serialize an array of objects to XML.
	 */
	public void serializeArray(Node element, String name, Object[] objArray) throws XMLSerializationException;

	/**
	 *
	 * De-serialize an array of objects from XML.
	 */
	public Object[] deserializeArray(Node element, String name, Object[] defaultVal) throws XMLSerializationException;

	/**
	 *
	 * Serialize an object to XML
	 */
	public void serializeObject(Node element, String name, Object object) throws XMLSerializationException;

	/**
	 *
	 * De-serialize an object from XML
	 */
	public Object deserializeObject(Element element, String name) throws XMLSerializationException;

	/**
	 *
	 * Serialize integer values to XML
	 */
	public void serialize(Node element, String name, int value) throws XMLSerializationException;

	/**
	 *
	 * Serialize short values to XML
	 */
	public void serialize(Node element, String name, short value) throws XMLSerializationException;

	/**
	 *
	 * Serialize long values to XML
	 */
	public void serialize(Node element, String name, long value) throws XMLSerializationException;

	/**
	 *
	 * Serialize float values to XML
	 */
	public void serialize(Node element, String name, float value) throws XMLSerializationException;

	/**
	 *
	 * Serialize double values to XML
	 */
	public void serialize(Node element, String name, double value) throws XMLSerializationException;

	/**
	 *
	 * Serialize byte values to XML
	 */
	public void serialize(Node element, String name, byte value) throws XMLSerializationException;

	/**
	 *
	 * Serialize char values to XML
	 */
	public void serialize(Node element, String name, char value) throws XMLSerializationException;

	/**
	 *
	 * Serialize boolean values to XML
	 */
	public void serialize(Node element, String name, boolean value) throws XMLSerializationException;

	/**
	 *
	 * Serialize string values to XML
	 */
	public void serialize(Node element, String name, String value) throws XMLSerializationException;

	/**
	 * 
	 * Serialize CDATA string value to XML
	 */
	public void serializeCDATA(Node element, String name, String value) throws XMLSerializationException;

	/**
	 *
	 * De-serialize integer values from XML
	 */
	public int deserializeInt(Node element, String name) throws XMLSerializationException;

	/**
	 *
	 * De-serialize short values from XML
	 */
	public short deserializeShort(Node element, String name) throws XMLSerializationException;

	/**
	 *
	 * De-serialize long values from XML
	 */
	public long deserializeLong(Node element, String name) throws XMLSerializationException;

	/**
	 *
	 * De-serialize float values from XML
	 */
	public float deserializeFloat(Node element, String name) throws XMLSerializationException;

	/**
	 *
	 * De-serialize double values from XML
	 */
	public double deserializeDouble(Node element, String name) throws XMLSerializationException;

	/**
	 *
	 * De-serialize char values from XML
	 */
	public char deserializeChar(Node element, String name) throws XMLSerializationException;

	/**
	 *
	 * De-serialize byte values from XML
	 */
	public byte deserializeByte(Node element, String name) throws XMLSerializationException;

	/**
	 *
	 * De-serialize boolean values from XML
	 */
	public boolean deserializeBoolean(Node element, String name) throws XMLSerializationException;

	/**
	 *
	 * De-serialize string values from XML
	 */
	public String deserializeString(Node element, String name) throws XMLSerializationException;

	/**
	 * 
	 * De-serialize CDATA string value from XML
	 */
	public String deserializeCDATA(Node element, String name) throws XMLSerializationException;

	/**
	 *
	 * De-serialize integer values from XML
	 */
	public int deserializeInt(Node element, String name, int defaultVal);

	/**
	 *
	 * De-serialize short values from XML
	 */
	public short deserializeShort(Node element, String name, short defaultVal);

	/**
	 *
	 * De-serialize long values from XML
	 */
	public long deserializeLong(Node element, String name, long defaultVal);

	/**
	 *
	 * De-serialize float values from XML
	 */
	public float deserializeFloat(Node element, String name, float defaultVal);

	/**
	 *
	 * De-serialize double values from XML
	 */
	public double deserializeDouble(Node element, String name, double defaultVal);

	/**
	 *
	 * De-serialize char values from XML
	 */
	public char deserializeChar(Node element, String name, char defaultVal) throws XMLSerializationException;

	/**
	 *
	 * De-serialize byte values from XML
	 */
	public byte deserializeByte(Node element, String name, byte defaultVal) throws XMLSerializationException;

	/**
	 *
	 * De-serialize boolean values from XML
	 */
	public boolean deserializeBoolean(Node element, String name, boolean defaultVal);

	/**
	 *
	 * De-serialize string values from XML
	 */
	public String deserializeString(Node element, String name, String defaultVal) throws XMLSerializationException;

	/**
	 * 
	 * De-serialize CDATA string value from XML
	 */
	public String deserializeCDATA(Node element, String name, String defaultVal);

	/**
	 * 
	 * Add an integer attribute to an element
	 */
	public void addAttribute(Element element, String attribName, int value) throws XMLSerializationException;

	/**
	 * 
	 * Add a short attribute to an element
	 */
	public void addAttribute(Element element, String attribName, short value) throws XMLSerializationException;

	/**
	 * 
	 * Add a long attribute to an element
	 */
	public void addAttribute(Element element, String attribName, long value) throws XMLSerializationException;

	/**
	 * 
	 * Add a float attribute to an element
	 */
	public void addAttribute(Element element, String attribName, float value) throws XMLSerializationException;

	/**
	 * 
	 * Add a double attribute to an element
	 */
	public void addAttribute(Element element, String attribName, double value) throws XMLSerializationException;

	/**
	 * 
	 * Add a byte attribute to an element
	 */
	public void addAttribute(Element element, String attribName, byte value) throws XMLSerializationException;

	/**
	 * 
	 * Add a char attribute to an element
	 */
	public void addAttribute(Element element, String attribName, char value) throws XMLSerializationException;

	/**
	 * 
	 * Add a boolean attribute to an element
	 */
	public void addAttribute(Element element, String attribName, boolean value) throws XMLSerializationException;

	/**
	 * 
	 * Add a string attribute to an element
	 */
	public void addAttribute(Element element, String attribName, String value) throws XMLSerializationException;

	/**
	 * 
	 * Get the integer value of an attribute
	 */
	public int getAttributeInt(Element element, String attribName) throws XMLSerializationException;

	/**
	 * 
	 * Get the short value of an attribute
	 */
	public short getAttributeShort(Element element, String attribName) throws XMLSerializationException;

	/**
	 * 
	 * Get the long value of an attribute
	 */
	public long getAttributeLong(Element element, String attribName) throws XMLSerializationException;

	/**
	 * 
	 * Get the float value of an attribute
	 */
	public float getAttributeFloat(Element element, String attribName) throws XMLSerializationException;

	/**
	 * 
	 * Get the double value of an attribute
	 */
	public double getAttributeDouble(Element element, String attribName) throws XMLSerializationException;

	/**
	 * 
	 * Get the char value of an attribute
	 */
	public char getAttributeChar(Element element, String attribName) throws XMLSerializationException;

	/**
	 * 
	 * Get the byte value of an attribute
	 */
	public byte getAttributeByte(Element element, String attribName) throws XMLSerializationException;

	/**
	 * 
	 * Get the boolean value of an attribute
	 */
	public boolean getAttributeBoolean(Element element, String attribName) throws XMLSerializationException;

	/**
	 * 
	 * Get the string value of an attribute
	 */
	public String getAttributeString(Element element, String attribName) throws XMLSerializationException;

	/**
	 * 
	 * Get the integer value of an attribute - with default
	 */
	public int getAttributeInt(Element element, String attribName, int defaultVal);

	/**
	 * 
	 * Get the short value of an attribute - with default
	 */
	public short getAttributeShort(Element element, String attribName, short defaultVal);

	/**
	 * 
	 * Get the long value of an attribute - with default
	 */
	public long getAttributeLong(Element element, String attribName, long defaultVal);

	/**
	 * 
	 * Get the float value of an attribute - with default
	 */
	public float getAttributeFloat(Element element, String attribName, float defaultVal);

	/**
	 * 
	 * Get the double value of an attribute - with default
	 */
	public double getAttributeDouble(Element element, String attribName, double defaultVal);

	/**
	 * 
	 * Get the char value of an attribute - with default
	 */
	public char getAttributeChar(Element element, String attribName, char defaultVal) throws XMLSerializationException;

	/**
	 * 
	 * Get the byte value of an attribute - with default
	 */
	public byte getAttributeByte(Element element, String attribName, byte defaultVal) throws XMLSerializationException;

	/**
	 * 
	 * Get the boolean value of an attribute - with default
	 */
	public boolean getAttributeBoolean(Element element, String attribName, boolean defaultVal);

	/**
	 * 
	 * Get the string value of an attribute - with default
	 */
	public String getAttributeString(Element element, String attribName, String defaultVal) throws XMLSerializationException;

    /**
     * Create element for the given name space
     * @param namespaceURI
     * @param name
     * @return
     */
    Element createElementNS(String namespaceURI, String name);
}
