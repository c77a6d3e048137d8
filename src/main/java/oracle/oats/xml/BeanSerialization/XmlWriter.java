/*
 * Serializes a JavaBean object graph into XML text built up in one StringBuilder. serialize
 * records the root's package, then addObject walks the graph depth-first. Strings and wrapper
 * values become attributes or value elements, and read-write bean properties holding objects
 * become child elements. Collections, maps and arrays go to addCollection, addMap and addArray,
 * which call back into addObject for each element. A reference map shared across the walk tracks
 * each non-null, non-scalar instance other than AbstractConstantEnum values, so a second visit to
 * the same instance is written through ReferenceInfo instead of being expanded again. Class names
 * in _class_ attributes are shortened relative to the root's package by getClassName.
 */
package oracle.oats.xml.BeanSerialization;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.oats.client.enumerations.AbstractConstantEnum;

/**
 * XML serializes an object. It uses the Introspector class to get the
 * object's properties. It then recursively goes through all the properties
 * outputting them. Objects and collections are outputted as elements,
 * primitive types are outputted as attributes.
 * The "_index_" and "_class_" attributes are also added for array
 * indexes and property types.
 */
class XmlWriter
{
	/**
	 * Markup characters; besides building tags, several of these also serve as case labels in
	 * escape, so they must stay compile-time constants.
	 */
	public static final char OPEN_PAREN  = '<';
	public static final char CLOSE_PAREN = '>';
	public static final char END_MARK    = '/';
	public static final char SPACE       = ' ';
	public static final char QUOTE       = '"';
	public static final char EQUALS      = '=';
	public static final char AMP         = '&';

	public static final String INDENT = "   ";

	/**
	 * Decimal character references that escape puts in place of the four markup characters inside
	 * attribute values.
	 */
	public static final String QUOTE_ESCAPE       = "&#34;";
	public static final String AMP_ESCAPE         = "&#38;";
	public static final String OPEN_PAREN_ESCAPE  = "&#60;";
	public static final String CLOSE_PAREN_ESCAPE = "&#62;";

	/**
	 * Read from the running platform, so output line endings differ between systems.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * Reserved attribute names written by this class; bean properties named like those in
	 * s_keywords are kept out of the attribute pass so they cannot clash.
	 */
	public static final String OBJECT_ID = "_objId_";
	public static final String REFERENCE_ID = "_refId_";
	public static final String CLASS = "_class_";
	public static final String PACKAGE = "_package_";
	public static final String LENGTH = "_length_";
	public static final String INDEX = "_index_";
	public static final String NULL = "_null_";
	public static final String VALUE_ATTRIBUTE = "value";

	public static final String TRUE = "true";

	/**
	 * Element names for collection, array and map entries, and for the key and value children
	 * inside each map entry.
	 */
	public static final String ENTRY = "Entry";
	public static final String KEY = "key";
	public static final String VALUE_TAG = "value";

	/**
	 * Type names written in _class_ for scalar values and used by getClassName to spell primitive
	 * array types; ARRAY is appended once per array dimension.
	 */
	public static final String BOOLEAN = "boolean";
	public static final String BYTE    = "byte";
	public static final String SHORT   = "short";
	public static final String INT     = "int";
	public static final String LONG    = "long";
	public static final String FLOAT   = "float";
	public static final String DOUBLE  = "double";
	public static final String CHAR    = "char";
	public static final String STRING  = "string";
	public static final String ARRAY   = "[]";

	///////////////////////////////////////////////////////////////
	//
	// private members
	//
	///////////////////////////////////////////////////////////////
	private static Set<String> s_keywords = Collections.synchronizedSet(
			new HashSet<String>());

	/**
	 * Only names added in the static block count; VALUE_ATTRIBUTE and NULL are not reserved here.
	 */
	public static boolean isKeyword(String key)
	{
		return s_keywords.contains(key);
	}

	static {
		s_keywords.add(PACKAGE);
		s_keywords.add(CLASS);
		s_keywords.add(OBJECT_ID);
		s_keywords.add(REFERENCE_ID);
		s_keywords.add(LENGTH);
		s_keywords.add(INDEX);
	}

	private Object m_object;
	/**
	 * Keyed by equals/hashCode, so objects that are equal but distinct share one list; each
	 * Object[] pair holds one exact instance and its ReferenceInfo, and lookups compare instances
	 * with ==.
	 */
	private Map<Object, List<Object[]>> m_references;
	private StringBuilder m_buffer;
	/**
	 * Next id handed to ReferenceInfo; starts at 1 and rises once per newly tracked instance.
	 */
	private int m_nextRefId = 1;
	/**
	 * Package of the root's class, set by serialize; stays null for a class in the default
	 * package, and getClassName then leaves names whole.
	 */
	private String m_package = null;
	/**
	 * Property names skipped in both passes of addObject; null, as left by the two-argument
	 * constructor, excludes nothing.
	 */
	private List<String> m_exceptList;

	///////////////////////////////////////////////////////////////
	//
	// public members
	//
	///////////////////////////////////////////////////////////////

	public XmlWriter(String prefix, Object obj)
	{
		m_object = obj;
		m_references = new HashMap<Object, List<Object[]>>();
		m_buffer = new StringBuilder();
		// With a non-null prefix the XML declaration comes first and the prefix follows verbatim
		// on the next line; a null prefix starts the output directly with the root element.
		if(prefix != null){
			m_buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			m_buffer.append(NEW_LINE);
			m_buffer.append(prefix);
		}
	}

	public XmlWriter(String prefix, Object obj, List<String> exceptList)
	{
		this(prefix, obj);
		m_exceptList = exceptList;
	}

	/**
	 * Builds the whole document in one call. For a root of class a.b.Foo, m_package becomes a.b
	 * and the root starts as <Foo _package_="a.b"; a class with no package gets no _package_
	 * attribute.
	 */
	public String serialize() throws XmlSerializationException
	{
		if(m_object == null)
			throw new XmlSerializationException("Object to serialize is null.");

		String name = m_object.getClass().getName();
		int index;
		String[] attrNames = null;
		String[] attrValues = null;

		index = name.lastIndexOf('.');
		if(index >= 0){
			m_package = name.substring(0, index);
			name = name.substring(index + 1);

			attrNames = new String[1];
			attrValues = new String[1];

			attrNames[0] = PACKAGE;
			attrValues[0] = m_package;
		}

		// Index -1 keeps _index_ off the root element.
		addObject(m_object, 0, name, attrNames, attrValues, -1);

		return m_buffer.toString();
	}

	/**
	 * Writes one element named name for obj at the given depth and returns after its end tag or
	 * self-closing mark. A null obj writes nothing; callers that must record a null go through the
	 * four-argument overload. _index_ is written when index >= 0, and attrNames/attrValues are
	 * parallel arrays written after it.
	 */
	private void addObject(
			Object obj,
			int indent,
			String name,
			String[] attrNames,
			String[] attrValues,
			int index
	) throws XmlSerializationException
	{
		int i;
		String propName;
		String valueStr;
		Method getMethod;
		Method setMethod;
		Object value;
		BeanInfo info;
		PropertyDescriptor[] properties;
		ReferenceInfo ref;
		boolean hasChildren;

		if(obj == null)
			return;

		for(i = 0; i < indent; i++)
			m_buffer.append(INDENT);

		m_buffer.append(OPEN_PAREN);
		m_buffer.append(name);

		if(index >= 0){
			m_buffer.append(SPACE);
			m_buffer.append(INDEX);
			m_buffer.append(EQUALS);
			m_buffer.append(QUOTE);
			m_buffer.append(Integer.toString(index));
			m_buffer.append(QUOTE);
		}

		// If this exact instance was seen before, ReferenceInfo finishes the element as a
		// reference and nothing below it is written again, which also keeps cycles from recursing
		// forever.
		if(m_references.containsKey(obj)){
			List<Object[]> objRefList = m_references.get(obj);
			for(Object[] pair : objRefList){
				if(obj == pair[0]){
					ref = (ReferenceInfo)pair[1];
					ref.makeReference(m_buffer, m_references);
					m_buffer.append(END_MARK);
					m_buffer.append(CLOSE_PAREN);
					m_buffer.append(NEW_LINE);
					return;
				}
			}

			// An equal but distinct instance gets its own id and is serialized in full.
			Object[] pair = new Object[2];
			pair[0] = obj;
			// The recorded offset is the buffer position just after the element name and any
			// _index_, before other attributes.
			pair[1] = new ReferenceInfo(m_nextRefId++, m_buffer.length());
			objRefList.add(pair);
		}
		else if(canBeReferenced(obj)){
			Object[] pair = new Object[2];
			pair[0] = obj;
			pair[1] = new ReferenceInfo(m_nextRefId++, m_buffer.length());
			List<Object[]> objRefList = new ArrayList<Object[]>();
			objRefList.add(pair);
			m_references.put(obj, objRefList);
		}

		// Scalars return here before attrNames is written, so a _class_ passed in by the caller is
		// dropped and addPrimitive writes its own.
		if(isPrimitive(obj)){
			addPrimitive(obj);
			return;
		}

		if(attrNames != null){
			for(i = 0; i < attrNames.length; i++){
				m_buffer.append(SPACE);
				m_buffer.append(attrNames[i]);
				m_buffer.append(EQUALS);
				m_buffer.append(QUOTE);
				m_buffer.append(escape(attrValues[i]));
				m_buffer.append(QUOTE);
			}
		}

		// Containers write their own contents and end tag; bean introspection is skipped for them.
		if(obj instanceof Collection){
			addCollection((Collection)obj, indent, name);
			return;
		}
		else if(obj instanceof Map){
			addMap((Map)obj, indent, name);
			return;
		}
		else if(obj.getClass().isArray()){
			addArray(obj, indent, name);
			return;
		}

		// Introspector also reports the read-only class property from getClass; both passes drop
		// it because it has no setter and is not a Collection or Map.
		try{
			info = Introspector.getBeanInfo(obj.getClass());
			properties = info.getPropertyDescriptors();
		}catch(IntrospectionException e){
			throw new XmlSerializationException(
					"Could not inspect object of type: " +
					obj.getClass().getName() + ".", e);
		}

		// First pass: read-write scalar properties become attributes of the start tag. Default
		// values are left out, e.g. an int property count of 0 writes nothing, while 7 writes
		// count="7".
		for(i = 0; i < properties.length; i++){
			try{
				getMethod = properties[i].getReadMethod();
				setMethod = properties[i].getWriteMethod();

				if(getMethod == null || setMethod == null)
					continue;

				propName = properties[i].getName();
				if(propName == null || isKeyword(propName) || inExceptList(propName))
					continue;

				value = getMethod.invoke(obj, (Object[]) null);

				valueStr = getPrimitiveString(value);
				if(valueStr == null){
					continue;
				}

				m_buffer.append(SPACE);
				m_buffer.append(propName);
				m_buffer.append(EQUALS);
				m_buffer.append(QUOTE);
				m_buffer.append(escape(valueStr));
				m_buffer.append(QUOTE);
			}catch(Exception e){
				throw new XmlSerializationException(
						"Could not get value from object of type: " +
						obj.getClass().getName() + ".", e);
			}
		}

		// Second pass: non-scalar values become child elements. filterPrimitives keeps read-only
		// properties only when they hold a Collection or Map, and drops scalars of read-write
		// properties because the first pass wrote them. Keywords are not filtered here.
		hasChildren = false;
		for(i = 0; i < properties.length; i++){
			try{
				getMethod = properties[i].getReadMethod();
				setMethod = properties[i].getWriteMethod();

				if(getMethod == null)
					continue;

				propName = properties[i].getName();
				if(propName == null || inExceptList(propName))
					continue;

				value = getMethod.invoke(obj, (Object[]) null);
				value = filterPrimitives(value, setMethod != null);
				if(value == null)
					continue;

				// The start tag stays open until the first child is found, so an object without
				// children can still be closed with />.
				if(!hasChildren){
					m_buffer.append(CLOSE_PAREN);
					m_buffer.append(NEW_LINE);
					hasChildren = true;
				}

				attrNames = null;
				attrValues = null;

				// _class_ is added only for read-write properties whose runtime class differs from
				// the declared type, e.g. a List property holding an ArrayList gets
				// _class_="java.util.ArrayList".
				if(setMethod != null){
					if(!value.getClass().equals(properties[i].getPropertyType())){
						attrNames = new String[1];
						attrValues = new String[1];

						attrNames[0] = CLASS;
						attrValues[0] = getClassName(
								m_package,
								value.getClass());
					}
				}

				// Enumerated values carry their constant in a value attribute after any _class_:
				// toString for AbstractConstantEnum, name() for Java enums.
				if(value instanceof AbstractConstantEnum){
					if(attrNames == null){
						attrNames = new String[]{VALUE_ATTRIBUTE};
						attrValues = new String[]{value.toString()};
					}
					else{
						attrNames = new String[]{
								attrNames[0], VALUE_ATTRIBUTE};
						attrValues = new String[]{
								attrValues[0], value.toString()};
					}
				}
				
				if(value.getClass().isEnum()){
					if(attrNames == null){
						attrNames = new String[]{VALUE_ATTRIBUTE};
						attrValues = new String[]{((Enum<?>)value).name()};
					}
					else{
						attrNames = new String[]{
								attrNames[0], VALUE_ATTRIBUTE};
						attrValues = new String[]{
								attrValues[0], ((Enum<?>)value).name()};
					}
				}

				addObject(value,  indent + 1, propName, attrNames, attrValues, -1);

			}catch(Exception e){
				throw new XmlSerializationException(
						"Could not get value from object of type: " +
						obj.getClass().getName() + ".", e);
			}
		}

		// No child elements: the start tag is closed in place, e.g. <name a="1"/>.
		if(!hasChildren){
			m_buffer.append(END_MARK);
			m_buffer.append(CLOSE_PAREN);
			m_buffer.append(NEW_LINE);
		}
		else{
			for(i = 0; i < indent; i++)
				m_buffer.append(INDENT);

			m_buffer.append(OPEN_PAREN);
			m_buffer.append(END_MARK);
			m_buffer.append(name);
			m_buffer.append(CLOSE_PAREN);
			m_buffer.append(NEW_LINE);
		}
	}
	
	/**
	 * A null name or a missing except list means nothing is excluded.
	 */
	private boolean inExceptList(String name){
		if(!(name == null || m_exceptList == null))
			return m_exceptList.contains(name);
		return false;
	}

	/**
	 * Used for collection elements, map keys and values and array elements, whose declared type is
	 * unknown, so _class_ is always supplied. A null is written as an empty element so it is not
	 * lost, e.g. null at array index 2 gives <Entry _null_="true" _index_="2"/>.
	 */
	private void addObject(Object obj, int indent, String name, int index)
			throws XmlSerializationException
	{
		int i;
		String[] attrNames;
		String[] attrValues;
		String[] names;
		String[] values;

		if(obj == null){
			for(i = 0; i < indent; i++)
				m_buffer.append(INDENT);

			m_buffer.append(OPEN_PAREN);
			m_buffer.append(name);
			m_buffer.append(SPACE);
			m_buffer.append(NULL);
			m_buffer.append(EQUALS);
			m_buffer.append(QUOTE);
			m_buffer.append(TRUE);
			m_buffer.append(QUOTE);
			if(index >= 0){
				m_buffer.append(SPACE);
				m_buffer.append(INDEX);
				m_buffer.append(EQUALS);
				m_buffer.append(QUOTE);
				m_buffer.append(Integer.toString(index));
				m_buffer.append(QUOTE);
			}

			m_buffer.append(END_MARK);
			m_buffer.append(CLOSE_PAREN);
			m_buffer.append(NEW_LINE);
			return;
		}

		attrNames = new String[]{CLASS};
		attrValues = new String[]{getClassName(
				m_package,
				obj.getClass())};

		// Enumerated values also carry their constant in value; Java enums use name(),
		// AbstractConstantEnum uses toString().
		if(obj instanceof AbstractConstantEnum || obj.getClass().isEnum()){
			names = new String[]{attrNames[0], VALUE_ATTRIBUTE};
			values = new String[]{attrValues[0],
					obj instanceof Enum ? ((Enum<?>)obj).name() : obj.toString()};
			attrNames = names;
			attrValues = values;
		}

		addObject(obj, indent, name, attrNames, attrValues, index);
	}

	/**
	 * Called with the start tag still open and its attributes written; closes it, writes each
	 * element as an Entry child without _index_ in iteration order, then the end tag. An empty
	 * collection still gets separate start and end tags.
	 */
	private void addCollection(Collection obj, int indent, String name)
			throws XmlSerializationException
	{
		int i;

		m_buffer.append(CLOSE_PAREN);
		m_buffer.append(NEW_LINE);

		Iterator iter = obj.iterator();
		while(iter.hasNext()){
			Object child = iter.next();
			addObject(child, indent + 1, ENTRY, -1);
		}

		for(i = 0; i < indent; i++)
			m_buffer.append(INDENT);

		m_buffer.append(OPEN_PAREN);
		m_buffer.append(END_MARK);
		m_buffer.append(name);
		m_buffer.append(CLOSE_PAREN);
		m_buffer.append(NEW_LINE);
	}

	/**
	 * Each entry becomes an Entry element with key and value children two levels deeper; a null
	 * key or value is kept as a _null_ element by the four-argument addObject.
	 */
	private void addMap(Map obj, int indent, String name)
			throws XmlSerializationException
	{
		int i;

		m_buffer.append(CLOSE_PAREN);
		m_buffer.append(NEW_LINE);

		Iterator iter = obj.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry entry = (Map.Entry)iter.next();

			for(i = 0; i < indent + 1; i++)
				m_buffer.append(INDENT);

			m_buffer.append(OPEN_PAREN);
			m_buffer.append(ENTRY);
			m_buffer.append(CLOSE_PAREN);
			m_buffer.append(NEW_LINE);
			addObject(entry.getKey(), indent + 2, KEY, -1);
			addObject(entry.getValue(), indent + 2, VALUE_TAG, -1);
			for(i = 0; i < indent + 1; i++)
				m_buffer.append(INDENT);

			m_buffer.append(OPEN_PAREN);
			m_buffer.append(END_MARK);
			m_buffer.append(ENTRY);
			m_buffer.append(CLOSE_PAREN);
			m_buffer.append(NEW_LINE);
		}

		for(i = 0; i < indent; i++)
			m_buffer.append(INDENT);

		m_buffer.append(OPEN_PAREN);
		m_buffer.append(END_MARK);
		m_buffer.append(name);
		m_buffer.append(CLOSE_PAREN);
		m_buffer.append(NEW_LINE);
	}

	/**
	 * Always writes _length_. Arrays of primitive element types are packed into one
	 * comma-separated value attribute and self-closed, e.g. int[]{1,2,3} gives _length_="3"
	 * value="1,2,3"/>; other arrays become Entry children with _index_, so positions and nulls are
	 * kept.
	 */
	private void addArray(Object obj, int indent, String name)
			throws XmlSerializationException
	{
		int i;
		int length;
		StringBuilder valueBuf;
		Object child;

		m_buffer.append(SPACE);
		m_buffer.append(LENGTH);
		m_buffer.append(EQUALS);
		m_buffer.append(QUOTE);
		m_buffer.append(Integer.toString(Array.getLength(obj)));
		m_buffer.append(QUOTE);

		valueBuf = null;
		if(
			obj instanceof boolean[] ||
			obj instanceof byte[] ||
			obj instanceof short[] ||
			obj instanceof char[] ||
			obj instanceof int[] ||
			obj instanceof long[] ||
			obj instanceof double[] ||
			obj instanceof float[]
		){
			valueBuf = new StringBuilder();
		}
		else{
			m_buffer.append(CLOSE_PAREN);
			m_buffer.append(NEW_LINE);
		}

		length = Array.getLength(obj);
		for(i = 0; i < length; i++){
			// Array.get boxes primitive elements, so child is never null in the packed branch.
			child = Array.get(obj, i);
			if(valueBuf != null){
				if(i > 0)
					valueBuf.append(',');
				valueBuf.append(child.toString());
			}else{
				addObject(child, indent + 1, ENTRY, i);
			}
		}

		if(valueBuf == null){
			for(i = 0; i < indent; i++)
				m_buffer.append(INDENT);

			m_buffer.append(OPEN_PAREN);
			m_buffer.append(END_MARK);
			m_buffer.append(name);
			m_buffer.append(CLOSE_PAREN);
			m_buffer.append(NEW_LINE);
		}
		else{
			m_buffer.append(SPACE);
			m_buffer.append(VALUE_ATTRIBUTE);
			m_buffer.append(EQUALS);
			m_buffer.append(QUOTE);
			m_buffer.append(escape(valueBuf.toString()));
			m_buffer.append(QUOTE);
			m_buffer.append(END_MARK);
			m_buffer.append(CLOSE_PAREN);
			m_buffer.append(NEW_LINE);
		}
	}

	/**
	 * Finishes a scalar element, e.g. a String "a<b" named title ends as title _class_="string"
	 * value="a&#60;b"/>.
	 */
	private void addPrimitive(Object obj)
			throws XmlSerializationException
	{
		m_buffer.append(SPACE);
		m_buffer.append(CLASS);
		m_buffer.append(EQUALS);
		m_buffer.append(QUOTE);
		m_buffer.append(getPrimitiveTypeString(obj));
		m_buffer.append(QUOTE);
		m_buffer.append(SPACE);
		m_buffer.append(VALUE_ATTRIBUTE);
		m_buffer.append(EQUALS);
		m_buffer.append(QUOTE);
		m_buffer.append(escape(obj.toString()));
		m_buffer.append(QUOTE);
		m_buffer.append(END_MARK);
		m_buffer.append(CLOSE_PAREN);
		m_buffer.append(NEW_LINE);
	}


	/**
	 * Escapes attribute text. After a replacement i skips the inserted reference so its own & is
	 * not escaped again: for a"b the quote at 1 becomes &#34;, i moves to 5, then 6, which is the
	 * b.
	 */
	private static String escape(String data)
	{
		int i;
		StringBuilder buf;

		buf = new StringBuilder(data);
		i = 0;
		while(i < buf.length()){
			switch(buf.charAt(i)){
			case QUOTE:
				buf.replace(i, i + 1, QUOTE_ESCAPE);
				i += QUOTE_ESCAPE.length() - 1;
				break;

			case AMP:
				buf.replace(i, i + 1, AMP_ESCAPE);
				i += AMP_ESCAPE.length() - 1;
				break;

			case OPEN_PAREN:
				buf.replace(i, i + 1, OPEN_PAREN_ESCAPE);
				i += OPEN_PAREN_ESCAPE.length() - 1;
				break;

			case CLOSE_PAREN:
				buf.replace(i, i + 1, CLOSE_PAREN_ESCAPE);
				i += CLOSE_PAREN_ESCAPE.length() - 1;
				break;

			// Tab, newline and carriage return become numeric references built from their code so
			// XML attribute-value normalization keeps them, e.g. a newline becomes &#10;.
			case '\t':
			case '\n':
			case '\r':
				String ref = "&#" + (int)buf.charAt(i) + ";";
				buf.replace(i, i + 1, ref);
				i += ref.length() - 1;
				break;
			}
			i++;
		}
		return buf.toString();
	}

	/**
	 * Returns null for anything not to be written as an attribute: null, non-scalars, and false or
	 * zero of each numeric wrapper. Because the comparison unboxes, -0.0 also counts as zero.
	 * Characters and strings are always returned, so an empty string becomes an empty attribute.
	 */
	private String getPrimitiveString(Object value)
	{

		if(value == null)
			return null;

		if(!isPrimitive(value))
			return null;

		if((value instanceof Boolean) && (((Boolean)value) == false))
			return null;

		if((value instanceof Byte) && (((Byte)value) == 0))
			return null;

		if((value instanceof Short) && (((Short)value) == 0))
			return null;

		if((value instanceof Integer) && (((Integer)value) == 0))
			return null;

		if((value instanceof Long) && (((Long)value) == 0))
			return null;

		if((value instanceof Float) && (((Float)value) == 0))
			return null;

		if((value instanceof Double) && (((Double)value) == 0))
			return null;

		return value.toString();
	}

	/**
	 * Names the scalar type for _class_; reached only from addPrimitive, which runs after
	 * isPrimitive has accepted the value.
	 */
	private String getPrimitiveTypeString(Object obj)
			throws XmlSerializationException
	{

		if(obj instanceof Boolean)
			return BOOLEAN;
		if(obj instanceof Byte)
			return BYTE;
		if(obj instanceof Short)
			return SHORT;
		if(obj instanceof Integer)
			return INT;
		if(obj instanceof Long)
			return LONG;
		if(obj instanceof Float)
			return FLOAT;
		if(obj instanceof Double)
			return DOUBLE;
		if(obj instanceof Character)
			return CHAR;
		if(obj instanceof String)
			return STRING;

		throw new XmlSerializationException("Unknown primitive type: " +
				obj.getClass().getName());
	}


	/**
	 * For read-only properties only Collections and Maps survive; for read-write properties every
	 * non-scalar survives. Null comes back as null either way and the caller skips it.
	 */
	private static Object filterPrimitives(Object obj, boolean hasSetMethod)
	{
                if(!hasSetMethod){
                    if(!((obj instanceof Collection) ||
                            (obj instanceof Map)))
                            return null;
                }
                else if(isPrimitive(obj))
                        return null;
		return obj;
	}

	/**
	 * String counts as a scalar alongside the eight wrapper types, so it is written as an
	 * attribute rather than introspected.
	 */
	private static boolean isPrimitive(Object value)
	{
		if(value instanceof Boolean)
			return true;
		if(value instanceof Byte)
			return true;
		if(value instanceof Short)
			return true;
		if(value instanceof Integer)
			return true;
		if(value instanceof Long)
			return true;
		if(value instanceof Float)
			return true;
		if(value instanceof Double)
			return true;
		if(value instanceof Character)
			return true;
		if(value instanceof String)
			return true;
		return false;
	}

	/**
	 * Scalars and AbstractConstantEnum values are written in full wherever they appear instead of
	 * being shared by reference.
	 */
	private static boolean canBeReferenced(Object value)
	{
		if(value == null)
			return false;
		if(isPrimitive(value))
			return false;
		if(value instanceof AbstractConstantEnum)
			return false;
		return true;
	}

	public static String getClassName(
			String pack,
			Class<? extends Object> cls
	)
	{
		String name;
		String depthStr;
		int i;
		int depth;

		if(cls == null)
			return null;
		name = cls.getName();

		if(cls.isArray()){
			depthStr = ARRAY;
			depth = 1;
			// Counts the leading [ characters; depth then indexes the element type code.
			for(i = 1; i < name.length() && name.charAt(i) == '['; i++){
				depth++;
				depthStr += ARRAY;
			}

			switch(name.charAt(depth)){
			case 'Z':
				name = BOOLEAN + depthStr;
				break;

			case 'B':
				name = BYTE + depthStr;
				break;

			case 'S':
				name = SHORT + depthStr;
				break;

			case 'C':
				name = CHAR + depthStr;
				break;

			case 'I':
				name = INT + depthStr;
				break;

			case 'J':
				name = LONG + depthStr;
				break;

			case 'D':
				name = DOUBLE + depthStr;
				break;

			case 'F':
				name = FLOAT + depthStr;
				break;

			default:
				// Object element types have the form Lname;, so the L and the trailing ; are cut
				// off.
				name = name.substring(depth + 1, name.length() - 1) + depthStr;
				break;
			}
		}

		if(name == null || name.length() <= 0)
			return name;

		if(pack == null || pack.length() <= 0)
			return name;

		if(!name.startsWith(pack + "."))
			return name;

		return name.substring(pack.length());
	}
}
