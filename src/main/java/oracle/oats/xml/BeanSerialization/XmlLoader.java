/*
 * Rebuilds an object graph from XML by acting as its own SAX content and error handler:
 * deserialize picks a source, runs the parser and returns the object built for the root element.
 * Each start tag pushes exactly one item onto m_objectStack and each end tag pops one, so the top
 * of the stack is the item the next element belongs to. The root tag names the class to build.
 * Deeper tags become collection, map or array entries, or bean properties of the object on top,
 * steered by attributes such as _class_, _refId_, _objId_, _null_, _length_ and _index_.
 */
package oracle.oats.xml.BeanSerialization;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.oats.client.enumerations.AbstractConstantEnum;
import oracle.oats.exception.OperationFailedException;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class XmlLoader extends DefaultHandler
{
	/**
	 * Sentinel pushed in place of a child whose setter is Transient; while it is on top, every
	 * nested element pushes it again, so the subtree is skipped and pops stay balanced.
	 */
	private static final Object IGNORE_INDICATOR = new Object();
	public static final String DEFAULT_PARSER = "org.apache.xerces.parsers.SAXParser";
	private static final Logger s_log = Logger.getLogger(XmlLoader.class);

	/**
	 * Each constructor sets only one of these three sources; deserialize checks the stream first,
	 * then the reader, then the string.
	 */
	private InputStream m_stream = null;
	private Reader m_reader = null;
	private String m_xmlString = null;
	/**
	 * Root object; it also tells startElement whether the root tag has been seen, so a loader
	 * handles one document only.
	 */
	private Object m_object = null;
	/**
	 * Value of the root's _package_ attribute, prefixed to _class_ names that start with a dot.
	 */
	private String m_package = null;
	/**
	 * Stack of objects under construction; LinkedList accepts the null pushed for a list entry
	 * marked _null_.
	 */
	private Deque<Object> m_objectStack = new LinkedList<Object>();
	/**
	 * Objects registered by _objId_ and looked up by _refId_; a reference only resolves if its
	 * target's start tag came earlier in the document.
	 */
	private Map<String, Object> m_references = new HashMap<String, Object>();


	public XmlLoader(InputStream stream)
	{
		m_stream = stream;
	}

	public XmlLoader(Reader reader)
	{
		m_reader = reader;
	}

	public XmlLoader(String xml)
	{
		m_xmlString = xml;
	}

	@Override
	public void warning(SAXParseException e)
		throws SAXException
	{
		// DefaultHandler.warning does nothing, so a warning is only logged and parsing continues.
		s_log.warn("SAX Parser warning", e);
		super.warning(e);
	}

	@Override
	public void error(SAXParseException e)
		throws SAXException
	{
		// The base error handler also returns normally, so recoverable errors are logged but do
		// not stop the parse.
		s_log.error("SAX Parser error", e);
		super.error(e);
	}

	@Override
	public void fatalError(SAXParseException e)
		throws SAXException
	{
		// DefaultHandler.fatalError rethrows the exception, which ends the parse and reaches the
		// catch in deserialize.
		super.fatalError(e);
	}

	/**
	 * Runs one parse over the configured source and returns the root object, or throws
	 * XmlSerializationException for any setup, parse or building failure.
	 */
	public Object deserialize()
		throws XmlSerializationException
	{
        SAXParser parser;
        XMLReader xmlReader;
        try
        {
            parser = createSaxParser();
            xmlReader = parser.getXMLReader();
        }
        catch(SAXException e)
        {
            throw new XmlSerializationException("Error parsing XML input", e);
        }
        catch(ParserConfigurationException e)
        {
            throw new XmlSerializationException("Error setting up XML parser", e);
        }
        // The handler is registered on the reader here and passed again to parse below, which
        // installs it as well.
        xmlReader.setContentHandler(this);
        xmlReader.setErrorHandler(this);
        InputSource isource = new InputSource();
        try
        {
        	//load the stream into a reader
        	if(m_stream != null)
        	{
        		// Wraps the stream when needed so getStreamReader receives one that supports mark
        		// and reset.
        		if(!m_stream.markSupported())
        			m_stream = new BufferedInputStream(m_stream);
        		// The bytes are decoded to characters here, and a parser reading a character
        		// stream ignores the encoding set on the InputSource below.
        		isource.setCharacterStream(XmlSerializer.getStreamReader(m_stream, "UTF-8"));
        	}
        	else if(m_reader != null)
        		isource.setCharacterStream(m_reader);
        	else if(m_xmlString != null)
	   		{
        		StringReader reader = new StringReader(m_xmlString);
	   			isource.setCharacterStream(reader);
	   		}
        	else
        		throw new XmlSerializationException("No source to read xml from.");

        	//parse the string data
	        isource.setEncoding("UTF-8");
	        parser.parse(isource, this);
        }
        catch(Exception e)
        {
        	// Errors from startElement and endElement arrive wrapped in SAXException; unwrapping
        	// the cause hands the caller the original XmlSerializationException and its message.
        	if(e instanceof XmlSerializationException)
        		throw (XmlSerializationException)e;
        	if(e.getCause() != null && e.getCause() instanceof XmlSerializationException)
        		throw (XmlSerializationException)e.getCause();
        	throw new XmlSerializationException("Error occured while parsing the xml", e);
        }
        finally
        {
        	// Only the input stream is closed here; a supplied Reader is left open.
        	if(m_stream != null)
        	{
	        	try
	        	{
	        		m_stream.close();
	        	}
	        	catch(IOException e)
	        	{
	        		//ignore failures while closing
	        	}
        	}
        }
        // Every start tag pushes one item and every end tag pops one, so a non-empty stack means
        // pushes and pops did not match.
        if(m_objectStack.size() > 0)
        	throw new XmlSerializationException("Xml Object Deque was unbalanced at the end of parsing.");
        return m_object;
	}

	/**
	 * Builds the root from the tag name, e.g. <Foo _package_="a.b"> gives class a.b.Foo, and
	 * remembers the package so a later _class_ of .Bar becomes a.b.Bar.
	 */
	private void createTopElement(String name, Attributes attrs)
		throws XmlSerializationException
	{
		//determine name for class
		m_package = attrs.getValue("_package_");
		String className = name;
		if(m_package != null)
			className = m_package + '.' + name;

		//create object
		Object obj = createInstance(className, attrs);
		if(obj == null)
			throw new XmlSerializationException("Cannot create instance of " + className);
		// m_object is set before attributes are applied; from now on startElement no longer treats
		// elements as the root.
		m_object = obj;
		m_objectStack.push(obj);
		setAttributes(obj, attrs);
	}

	/**
	 * Each child of a collection must be an Entry; there is no parent property to infer a type
	 * from, so getObject needs _class_, _refId_ or _null_ to produce a value.
	 */
	private void createListElement(String name, Attributes attrs)
		throws XmlSerializationException
	{
		//ensure the xml is in the right format
		if(!name.equals("Entry"))
			throw new XmlSerializationException("List child name is " + name + ", it should be" + "Entry");
		@SuppressWarnings("unchecked")
		Collection<Object> coll = (Collection<Object>)m_objectStack.peek();
		Object obj = getObject(attrs, null, null);
		// Pushed before add so the entry's own children fill it in place; a null from _null_ is
		// pushed and added as a null element.
		m_objectStack.push(obj);
		coll.add(obj);
	}

	/**
	 * A map child becomes an Entry holder, which is put into the map only when its end tag is
	 * reached.
	 */
	private void createMapElement(String name, Attributes attrs)
	throws XmlSerializationException
	{
		if(!name.equals("Entry"))
			throw new XmlSerializationException("Map child name is " + name + ", it should be" + "Entry");
		Entry entry = new Entry();
		m_objectStack.push(entry);
	}

	@SuppressWarnings("unchecked")
	private void endMapEntryElement(Entry entry)
	throws XmlSerializationException
{
	// Called from endElement after the Entry has been popped, so the map is back on top; a
	// repeated key replaces the earlier value.
	Object map = m_objectStack.peek();
		if(map == null || !(map instanceof Map))
			throw new XmlSerializationException("Map entry without map parent.");
		if(entry.getKey() == null)
			throw new XmlSerializationException("Map entry has null key.");
		((Map<Object,Object>)map).put(entry.getKey(), entry.getValue());
	}

	/**
	 * Array children must carry a numeric _index_; the value is stored at that slot, which must
	 * lie within the length the array was created with.
	 */
	private void createArrayElement(String name, Attributes attrs)
		throws XmlSerializationException
	{
		//ensure the xml is in the right format
		if(!name.equals("Entry"))
			throw new XmlSerializationException("Array child name is " + name + ", it should be" + "Entry");
		String str = attrs.getValue("_index_");
		if(str == null)
			throw new XmlSerializationException("Array child needs an index, none was found");
		int index = -1;
		try
		{
			index = Integer.parseInt(str);
		}
		catch(Exception e)
		{
			throw new XmlSerializationException("Array child with invalid index: " + str);
		}

		Object array = m_objectStack.peek();
		Object obj = getObject(attrs, null, null);
		m_objectStack.push(obj);
		// Array.set unwraps boxed values for primitive arrays, e.g. an Integer child stored into
		// an int[].
		Array.set(array, index, obj);
	}


	/**
	 * Handles an element under a bean, where the tag name is the property name on the parent.
	 */
	private void createBasicElement(String name, Attributes attrs)
		throws XmlSerializationException
	{
		//get the parent object
        Object parent = m_objectStack.peek();
        if(parent == null)
        	throw new XmlSerializationException("No parent object for element with tag name " + name);

        //get the object of the element
        Object obj = getObject(attrs, parent, name);
        if(obj == null)
        	throw new XmlSerializationException("Got null for object with tag name " + name);

        //set the child in its parent
        if(setProperty(parent, name, obj))
        	m_objectStack.push(obj);
        else
        	m_objectStack.push(IGNORE_INDICATOR);
	}

	/**
	 * Resolution order: _refId_ returns an already registered object without applying attributes;
	 * _class_ builds a primitive, array or class instance; _null_ set to true yields null;
	 * otherwise the parent's property decides the value.
	 */
	private Object getObject(Attributes attrs, Object parent, String name)
		throws XmlSerializationException
	{
    	//determine if a reference or an object has to be passed
    	Object obj = null;
    	String refId = attrs.getValue("_refId_");
    	if(refId != null)
    	{
    		obj = m_references.get(refId);
    		if(obj == null)
    			throw new XmlSerializationException("Reference id " + refId + " could not be matched.");

    		return obj;
    	}

    	//create the object
   		String className = attrs.getValue("_class_");
    	if(obj == null && className != null)
    	{
    		// Primitive names, including lowercase string, read their text from the value
    		// attribute, e.g. _class_="int" value="7" gives Integer 7.
    		if(isPrimitiveTypeName(className))
    		{
    			String value = attrs.getValue("value");
    			obj = createPrimitive(className, value);
    			if(obj == null)
    				throw new XmlSerializationException("Could not create primitve of type " + className + " with value \"" + value + "\".");
    		}
    		else if(isArrayTypeName(className))
    		{
    			// Counts trailing [] pairs, e.g. int[][] gives depth 2 and element name int.
    			int depth = 0;
    			String arrayClass = className;
    			while(arrayClass.endsWith("[]"))
    			{
    				depth++;
    				arrayClass = arrayClass.substring(0, arrayClass.length() - "[]".length());
    			}
    			if(m_package != null && arrayClass.startsWith("."))
    				arrayClass = m_package + arrayClass;
    			int length = getLength(className, attrs);
    			obj = createArray(arrayClass, depth, length, attrs.getValue("value"));
    			if(obj == null)
    				throw new XmlSerializationException("Could not create array of type \"" + className + "\" with length \"" + length + "\".");
    		}
    		else
    		{
    			if(m_package != null && className.startsWith("."))
    				className = m_package + className;
    			obj = createInstance(className, attrs);
    		}
    	}


    	String isNull = attrs.getValue("_null_");
    	// Boolean.valueOf treats a missing attribute as false.
    	if(obj == null && Boolean.valueOf(isNull))
    		return null;

        //if the bean needs to have a class created for it then a valid parent and child must exist.
        if(obj == null && parent != null && name != null)
        {
	    	//if the previous attributes did not include information about class creation
	    	//use information from the parent class to create its child class
	    	Class<? extends Object> type = getPropertyType(parent, name);
			if(type != null)
			{
		        obj = createInstance(type, attrs);
			}
			else
			{
				//nothing to create, but we can try to obtain a list
				obj = getCollection(parent, name);
			}
			if(obj == null)
				throw new XmlSerializationException("Unable to get type of parent property named " + name + ".");
        }

        if(obj == null)
        	throw new XmlSerializationException("Failed to create or obtain object.");

        // Attributes are applied and _objId_ registered before the element's children are parsed,
        // so descendants can refer back to this object.
        setAttributes(obj, attrs);
        return obj;
	}

    private Object createInstance(String className, Attributes attrs)
    	throws XmlSerializationException
    {
		try
        {
			// Class.forName needs a fully qualified name, so dotted package prefixes must already
			// be expanded.
			Class<? extends Object> type = Class.forName(className);
	        return createInstance(type, attrs);
        }
        catch(ClassNotFoundException e)
        {
			throw new XmlSerializationException("Class \"" + className + "\" not found.", e);
        }
    }

    /**
     * Chooses how to build: arrays via createArray, AbstractConstantEnum subclasses and Java enums
     * from the value attribute, anything else through its public no-argument constructor.
     */
    private Object createInstance(Class<? extends Object> type, Attributes attrs)
    	throws XmlSerializationException
    {
    	//all classes are not created using the default constructor.
    	//there are certain classes that should be special cased (ie classes with private constructors/arrays)
    	//add the special cases here
    	if(type.isArray())
    	{
    		return createArray(type, attrs);
    	}

        // Without a value attribute a constant enum falls through to the constructor path below.
        if (AbstractConstantEnum.class.isAssignableFrom(type))
        {
            String value = attrs.getValue("value");
            if (value != null)
            {
                try
				{
					Object obj = AbstractConstantEnum.toEnum(type, value);
					if(obj == null)
						throw new XmlSerializationException("Could not instantiate enum \"" + type.getName() + "." + value + "\".");
					return obj;
				}
				catch (OperationFailedException e)
				{
					throw new XmlSerializationException("Could not instantiate enum \"" + type.getName() + "." + value + "\".", e);
				}
            }
        }

        if(type.isEnum())
        {
			String value = attrs.getValue("value");
			if(value != null)
			{
				// Enum.valueOf throws IllegalArgumentException for an unknown constant name; it is
				// not caught here and leaves as an unchecked exception.
				Object obj = Enum.valueOf((Class<Enum>)type, value);
				if(obj == null)
					throw new XmlSerializationException("Could not instantiate enum \"" + type.getName() + "." + value + "\".");
				return obj;
			}
        }


    	//add default case for all classes
		try
		{
			// getConstructor only finds public constructors, so a class whose no-argument
			// constructor is not public fails with NoSuchMethodException.
			Constructor<? extends Object> constructor = type.getConstructor();
			Object obj = constructor.newInstance();
	        if(obj == null)
	        	throw new XmlSerializationException("Could not instantiate class " + type.getName() + ".");
	        return obj;
		}
		catch (NoSuchMethodException e)
		{
			throw new XmlSerializationException("Class " + type.getName() + " does not have default constructr.", e);
		}
		catch (IllegalAccessException e)
		{
			throw new XmlSerializationException("Cannot access class " + type.getName() + "'s default constructr.", e);
		}
		catch (InvocationTargetException e)
		{
			throw new XmlSerializationException("Cannot access class " + type.getName() + "'s default constructr.", e);
		}
		catch (InstantiationException e)
		{
			throw new XmlSerializationException("Cannot access class " + type.getName() + "'s default constructr.", e);
		}

    }


    /**
     * Copies attributes onto each bean property that has both getter and setter and is not a
     * keyword; a property with no matching attribute is set to 0, false or null, replacing any
     * value the constructor gave it.
     */
    private void setAttributes(Object obj, Attributes attrs)
    	throws XmlSerializationException
    {
        try
        {
            BeanInfo info = Introspector.getBeanInfo(obj.getClass());
            PropertyDescriptor[] properties = info.getPropertyDescriptors();
            for(int i = 0; i < properties.length; ++i)
            {
            	//ensure the property has a getter and a setter
            	Method getMethod = properties[i].getReadMethod();
            	Method setMethod = properties[i].getWriteMethod();
            	if(getMethod == null || setMethod == null)
            		continue;

            	//get the property name and ensure it is not a keyword
                String name = properties[i].getName();
                if(name == null || XmlWriter.isKeyword(name))
                	continue;

                //convert the attribute to the property type and set it
                Class type = properties[i].getPropertyType();
                Object value = getAttributeValue(type, name, attrs);
    	        Object[] values = { value };
                try
                {
                	// A failing setter is tolerated only for a null value, e.g. an int attribute
                	// "abc" converts to null, the int setter rejects it, and the property keeps
                	// its value.
                	setMethod.invoke(obj, values);
                }
                catch(Exception e)
                {
                	//if the value was non-null, then there is an issue in the deserialization
                	if(value != null)
                		throw e;
                }
            }
        }
        catch(Exception e)
        {
        	throw new XmlSerializationException("Error occured setting attributes.", e);
        }

		// A repeated _objId_ replaces the earlier registration.
		String objectId = attrs.getValue("_objId_");
        if(objectId != null)
        {
        	m_references.put(objectId, obj);
        }
    }

    /**
     * Converts attribute text to the property type: primitives are parsed, e.g. "42" for an int
     * gives 42, any other type gets the raw string; a missing attribute gives the primitive
     * default or null, and a parse failure gives null.
     */
    private Object getAttributeValue(Class type, String name, Attributes attrs)
    {
        String value = attrs.getValue(name);
        if(value == null)
        {
        	//return default values
        	if(type.equals(boolean.class))
        		return Boolean.valueOf(false);
        	if(type.equals(byte.class))
        		return new Byte((byte)0);
        	if(type.equals(short.class))
        		return new Short((short)0);
        	if(type.equals(int.class))
        		return new Integer(0);
        	if(type.equals(long.class))
        		return new Long(0);
        	if(type.equals(float.class))
        		return new Float(0);
        	if(type.equals(double.class))
        		return new Double(0);
        	return null;
        }

        //convert the string value to the specified value
        try
        {
        	// Boolean parsing never fails: any text other than true, ignoring case, gives false.
        	if(type.equals(boolean.class))
        		return Boolean.valueOf(value);
        	if(type.equals(byte.class))
        		return Byte.valueOf(value);
        	if(type.equals(short.class))
        		return Short.valueOf(value);
        	if(type.equals(int.class))
        		return Integer.valueOf(value);
        	if(type.equals(long.class))
        		return Long.valueOf(value);
        	if(type.equals(float.class))
        		return Float.valueOf(value);
        	if(type.equals(double.class))
        		return Double.valueOf(value);
            return value;
        }
        catch(Exception e)
        {
        	return null;
        }
    }

	/**
	 * Returns null rather than throwing when the property is missing, lacks a getter or setter, or
	 * lookup fails.
	 */
	private Class<? extends Object> getPropertyType(Object obj, String name)
    {
    	if(obj == null || name == null)
    		return null;

    	try
    	{
    		PropertyDescriptor desc = getBeanProperty(obj, name, true, true, true);
    		if(desc == null)
    			return null;
    		return desc.getPropertyType();
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    }

    /**
     * Reads the current value of a property that needs only a getter; any failure, including a
     * throwing getter, gives null.
     */
    private Object getCollection(Object obj, String name)
    {
    	if(obj == null || name == null)
    		return null;

    	try
    	{
    		PropertyDescriptor desc = getBeanProperty(obj, name, true, false, true);
    		if(desc == null)
    			return null;
        	Method getMethod = desc.getReadMethod();

            return getMethod.invoke(obj);
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    }

    /**
     * Names accepted in _class_ for single values; string is lowercase here, unlike the Java class
     * name.
     */
    private static boolean isPrimitiveTypeName(String name)
    {
    	if(name.equals("boolean") || name.equals("byte") || name.equals("short") || name.equals("int") || name.equals("long"))
    		return true;
    	if(name.equals("float") || name.equals("double") || name.equals("char") || name.equals("string"))
    		return true;
    	return false;
    }

    /**
     * Returns null on any parse failure, e.g. int with "x", or char with an empty or missing
     * value; boolean never fails and a missing value gives false.
     */
    private Object createPrimitive(String type, String value)
    {
    	try
    	{
	    	if(type.equals("boolean"))
	    		return Boolean.valueOf(value);
	    	if(type.equals("byte"))
	    		return new Byte(value);
	    	if(type.equals("short"))
	    		return new Short(value);
	    	if(type.equals("int"))
	    		return new Integer(value);
	    	if(type.equals("long"))
	    		return new Long(value);
	      	if(type.equals("float"))
	    		return new Float(value);
	    	if(type.equals("double"))
	    		return new Double(value);
	    	if(type.equals("char"))
	    		return new Character(value.charAt(0));
	      	if(type.equals("string"))
	    		return value;
	      	return null;
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    }

    private static boolean isArrayTypeName(String name)
    {
    	return name.endsWith("[]");
    }

    /**
     * Builds an array of the named element type with depth dimensions; only the outermost
     * dimension gets length, inner ones are filled later by Entry children.
     */
    private Object createArray(String arrayName, int depth, int length, String value)
        throws XmlSerializationException
    {
    	if(depth <= 0)
    		throw new XmlSerializationException("Cannot create an array with a negative or zero depth: " + depth + ".");

    	if(length < 0)
    		throw new XmlSerializationException("Cannot create an array with a negative length: " + length + ".");

    	Object array = null;

    	//create the initial array based on type, depth, and length
    	int curLength = 0;
    	if(depth == 1)
    		curLength = length;
    	if("boolean".equals(arrayName))
    	{
    		array = new boolean[curLength];
    	}
    	else if("byte".equals(arrayName))
    	{
    		array = new byte[curLength];
    	}
    	else if("short".equals(arrayName))
    	{
    		array = new short[curLength];
    	}
    	else if("int".equals(arrayName))
    	{
    		array = new int[curLength];
    	}
    	else if("long".equals(arrayName))
    	{
    		array = new long[curLength];
    	}
    	else if("float".equals(arrayName))
    	{
    		array = new float[curLength];
    	}
    	else if("double".equals(arrayName))
    	{
    		array = new double[curLength];
    	}
    	else if("char".equals(arrayName))
    	{
    		array = new char[curLength];
    	}
    	else
    	{
    		//create a regular object array
			try
	        {
				Class type = Class.forName(arrayName);
				array = Array.newInstance(type, curLength);
	        }
	        catch(ClassNotFoundException e)
	        {
				throw new XmlSerializationException("Class \"" + arrayName + "\" not found.", e);
	        }
    	}

    	//create array objects from the returned array
    	for(int curDepth = 1; curDepth < depth; curDepth++)
    	{
    		curLength = 0;
    		if(curDepth+1  == depth)
    			curLength = length;
    		Class<? extends Object> type = array.getClass();
        	array = Array.newInstance(type, curLength);
    	}

    	//get the data from the array element attribute
    	if(depth == 1 && value != null)
    	{
    		int start = 0;
    		int end = 0;
    		for(int i = 0; i < length; i++)
    		{
    			//a char element is one character and may itself be a comma
    			end = "char".equals(arrayName) ? start + 1 : value.indexOf(',', start);
    			if(end < 0)
    				end = value.length();
    			String data = value.substring(start, end);
    			// Element types that are not primitive names make createPrimitive return null, so
    			// those slots stay null.
    			Object child = createPrimitive(arrayName, data);
    			Array.set(array, i, child);
    			start = end + 1;
    		}
    	}

    	return array;
    }

    /**
     * Derives element name and depth from the name XmlWriter.getClassName gives, then reuses the
     * name-based createArray; names of two characters or fewer are rejected.
     */
    private Object createArray(Class<? extends Object> type, Attributes attrs)
        throws XmlSerializationException
    {
    	//get the name of the type
    	String name = XmlWriter.getClassName(null, type);

    	//determine the type name
    	if(name == null || name.length() <= "[]".length())
    		throw new XmlSerializationException("Could not create array of type \"" + type.getName() + "\".");
    	int depth = 0;
		while(name.endsWith("[]"))
		{
			depth++;
			name = name.substring(0, name.length() - "[]".length());
		}

		//get the length
		int length = getLength(name, attrs);

    	return createArray(name,  depth, length, attrs.getValue("value"));
    }

    /**
     * Requires a non-negative integer _length_ attribute.
     */
    private int getLength(String name, Attributes attrs)
		throws XmlSerializationException
    {
		//get the length of the array
		String str = attrs.getValue("_length_");
		if(str == null)
			throw new XmlSerializationException("Cannot create array of type \"" + name + "\" without a length property.");
		int length = 0;
		try
		{
			length = Integer.parseInt(str);
			// This exception is thrown inside the try, so the catch below replaces it and the
			// message quotes the raw attribute text instead.
			if(length < 0)
				throw new XmlSerializationException("Cannot create array of type \"" + name + "\" with a negative length: " + length + ".");
		}
		catch(Exception e)
		{
			throw new XmlSerializationException("Cannot create array of type \"" + name + "\" with length property equal to \"" + str + "\".");
		}
		return length;
    }


    /**
     * Returns false only when the setter is annotated Transient; a missing or read-only property
     * returns true so the child is still pushed and its children processed.
     */
    private boolean setProperty(Object obj, String name, Object value)
		throws XmlSerializationException
	{
    	try
    	{
    		PropertyDescriptor desc = getBeanProperty(obj, name, true, true, true);
    		if(desc == null)
    			return true;
        	Method setMethod = desc.getWriteMethod();
            Transient transientAnnotation = setMethod.getAnnotation(Transient.class);
            if(transientAnnotation == null)
            {
            	Object[] args = { value };
            	setMethod.invoke(obj, args);
            	return true;
            }

            return false;
    	}
    	catch(Exception e)
    	{
    		throw new XmlSerializationException("Could not set object of type " + obj.getClass().getName() + " property named " + name + ".", e);
    	}
	}

    /**
     * Linear search for a property by exact name; returns null when it is absent, is a keyword
     * while noKeywords is set, or lacks a getter or setter that is required.
     */
    private PropertyDescriptor getBeanProperty(Object obj, String name, boolean needsGet, boolean needsSet, boolean noKeywords)
    	throws XmlSerializationException
    {
    	if(obj == null || name == null)
    		return null;

    	try
    	{
	        BeanInfo info = Introspector.getBeanInfo(obj.getClass());
	        PropertyDescriptor[] properties = info.getPropertyDescriptors();
	        int i = 0;
	        for(i = 0; i < properties.length; ++i)
	        {
	        	String propName = properties[i].getName();
	        	if(propName != null && name.equals(propName))
	        		break;
	        }
	        if(i >= properties.length)
	        	return null;
	        if(noKeywords && XmlWriter.isKeyword(name))
	        	return null;

	    	if(needsGet)
	    	{
        		Method getMethod = properties[i].getReadMethod();
        		if(getMethod == null)
        			return null;
	    	}
	    	if(needsSet)
	    	{
        		Method setMethod = properties[i].getWriteMethod();
        		if(setMethod == null)
        			return null;
	    	}
	        return properties[i];
    	}
    	catch(Exception e)
    	{
    		throw new XmlSerializationException("Error setting property " + name + " on class " + obj.getClass().getName() + ".", e);
    	}
    }

    /**
     * Dispatches on the stack top: no root yet means the root, the ignore marker means a skipped
     * subtree, then collection, map and array containers in that order, otherwise a bean property.
     * XmlSerializationException is wrapped in SAXException to pass through the parser and
     * unwrapped in deserialize.
     */
    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
    	throws SAXException
    {
    	try
    	{
	    	if(m_object == null)
	    	{
	    		createTopElement(qName, attrs);
	    	}
	    	else if(m_objectStack.peek() == IGNORE_INDICATOR)
	    	{
	    		m_objectStack.push(IGNORE_INDICATOR);
	    	}
	    	else if(m_objectStack.peek() instanceof Collection)
	    	{
	    		createListElement(qName, attrs);
	    	}
	    	else if(m_objectStack.peek() instanceof Map)
	    	{
	    		createMapElement(qName, attrs);
	    	}
	    	else if(m_objectStack.peek().getClass().isArray())
	    	{
	    		createArrayElement(qName, attrs);
	    	}
	    	else
	    	{
	    		createBasicElement(qName, attrs);
	    	}
    	}
    	catch(XmlSerializationException e)
    	{
    		throw new SAXException(e);
    	}
    }

    /**
     * Pops exactly one item per end tag; when it is a map Entry, the entry is added to the map now
     * on top.
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName)
    	throws SAXException
    {
    	try
    	{
    		if(m_objectStack.size() <= 0)
    			throw new XmlSerializationException("Ending element with empty object stack.");
    		Object top = m_objectStack.pop();
    		if(top != null && top instanceof Entry)
    			endMapEntryElement((Entry)top);
    	}
    	catch(XmlSerializationException e)
    	{
    		throw new SAXException(e);
    	}
    }

    private static SAXParser createSaxParser()
    	throws ParserConfigurationException, SAXException
    {
        // The factory keeps its defaults, so the parser is not namespace aware and startElement
        // dispatches on qName.
        SAXParserFactory pfac = SAXParserFactory.newInstance();
        //do not resolve external entities
        pfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
        pfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return pfac.newSAXParser();
    }

}
