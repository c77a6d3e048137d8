package oracle.oats.db;

/**
 * Contains database driver property information.
 *  
 */
public class DBDriverProperty {

	// instance variables
	private String m_name; 
	private String m_defaultValue;
	/**
	 * The sort order is stored as given, with no range check and no uniqueness check across
	 * properties.
	 */
	private int m_sortOrder;
	private boolean m_isPassword;
	
	// set to true if the property is mandatory
	private boolean m_mandatory; 
	
	// constructors 
	
	public DBDriverProperty(String name, boolean isMandatory, String defaultValue, int sortOrder, boolean isPassword) {
		// name is the only argument that may not be null; defaultValue may be null.
		if (name == null) {
			throw new NullPointerException("must be non-null: name");
		}

		m_name = name;
		m_mandatory = isMandatory;
		m_defaultValue = defaultValue;
		m_sortOrder = sortOrder;
		m_isPassword = isPassword;
	}

	public String getName() {
		return m_name;
	}
	
	public boolean isMandatory() {
		return m_mandatory;
	}
	
	public String getDefaultValue() {
		return m_defaultValue;
	}
	
	/**
	 * Get the sort order.
	 */
	public int getSortOrder() {
		return m_sortOrder;
	}
	
	public boolean isPassword() {
		return m_isPassword;
	}
}
