package oracle.oats.db;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * this class encapsulates the type of a database.
 * it can tell the connect string pattern required for JDBC.
 * 
 */
public class DBType
    implements Serializable
{
    /**
     * Only the vendor string is serialized, because every other field is transient, so a stream
     * needs nothing beyond that name to find the registered type again.
     */
    private static final long serialVersionUID = 1L;

    /**
     * a string identifying the database and vendor version. this string can be useful
     * for users to select a database from a list.
     */
    private final String m_vendor_string;
    /**
     * the name of the jdbc driver class.
     */
    private transient final String m_jdbc_driver;

    
    /**
     * describes the properties and the pattern for the jdbc connect string.
     */
    private transient final DriverDescriptor m_driver_desc;
    
    /**
     * the version of the given database server.
     */
    private transient final int m_vendor_version;

    /**
     * make a visible type, visible types are types which were registered thru
     * the use of the various static NewDBType() methods (which uses a
     * bVisible=true)
     */
    private transient final boolean m_visible;

    // the maps and the logger must exist before the types below are registered
    private static final Map<String, String> s_name_map
    = new HashMap<String,String>( 10 );
    /**
     * Keyed by vendor string; every read and write of this map and of s_name_map is done while
     * holding the lock on this map.
     */
    private static final Map<String, DBType> s_instance_map
    = new HashMap<String, DBType>( 10 );

    protected static final transient Logger s_logger = Logger.getLogger( DBType.class );
    
    /**
     * the ACCESS_ODBC type for use in the DB class
     */
    public static final DBType ACCESS_ODBC
    = NewDBType( "Microsoft Access (ODBC)", 2000 );
    /**
     * the SQL_Server_ODBC type for use in the DB class
     */
    public static final DBType SQL_SERVER_ODBC
    = NewDBType( "Microsoft SQL Server (ODBC)", 2000 );
    /**
     * the ORACLE type for use in the DB class
     */
    public static final DBType ORACLE
    = NewDBType( "Oracle", 900, "oracle.jdbc.driver.OracleDriver", new OracleDescriptor(), false );

    /**
     * TDS Driver type
     */
    public static final DBType SQL_SERVER_TDSDRIVER =
      NewDBType("Microsoft SQL Server (TDS Driver)", 2000, "com.inet.tds.TdsDriver", new TDSDescriptor());

    
    /**
     * listTypes
     *
     * @return  The list of all registered DB types
     */
    public static final List<DBType> listTypes()
    {
        // The values are copied while the lock is held. The list follows HashMap order, not
        // registration order, and it also holds types that are not visible, such as ORACLE.
        LinkedList<DBType> l = new LinkedList<DBType >();
        synchronized( s_instance_map )
        {
            l.addAll( s_instance_map.values() );
        }
        return Collections.unmodifiableList( l );
    }

    /**
     * getType
     *
     * @param   typestr Type to retrieve, either a vendor string or an alias of one
     *
     * @return  The specific registered "DBType" object.
     *
     * @throws InstantiationException if no type is registered under this name
     */
    public static DBType getType( final String typestr )
    throws InstantiationException
    {
        synchronized( s_instance_map )
        {
            // Aliases are resolved one level only. A name found in s_name_map always resolves to
            // its target, even if that name is also a vendor string itself.
            String vendor = typestr;
            if ( s_name_map.containsKey( vendor ) )
                vendor = s_name_map.get( vendor );
            if ( !s_instance_map.containsKey( vendor ) )
                throw new InstantiationException(
                "DBType with this vendor string does not exists: " + vendor
                );
            return s_instance_map.get( vendor );
        }
    }
    
    /**
     * Registers a visible type. It returns null, and logs the error, if the vendor string is
     * already taken.
     */
    public static DBType NewDBType(
    final String vendor,
    final int version,
    final String driver,
    final DriverDescriptor ddesc
    )
    {
        return NewDBType( vendor, version, driver, ddesc, true );
    }
    
    public static DBType NewDBType(
    final String vendor,
    final int version,
    final String driver,
    final DriverDescriptor ddesc,
    final boolean bVisible
    )
    {
        DBType dbt;
        try
        {
            // The constructor registers the instance itself. A duplicate vendor string ends up
            // here as an InstantiationException, so callers must check for a null result.
            dbt = new DBType( vendor, version, driver, ddesc, bVisible );
        }
        catch( InstantiationException e )
        {
            s_logger.error( "DBType instantiation error (" + vendor + "): ", e );
            dbt = null;
        }
        return dbt;
    }
    
    /**
     * NewDBType
     *
     * @param   vendor  The vendor name
     * @param   version The version number
     *
     * @return  The database type created
     */
    public static DBType NewDBType(
    final String vendor,
    final int version
    )
    {
        // Every type made this way gets its own fresh ODBCDescriptor, so types never share a
        // properties map.
        return NewDBType(
        vendor, version,
        "sun.jdbc.odbc.JdbcOdbcDriver",
        new ODBCDescriptor() );
    }

    /**
     * register a database type (the vendor string uniquely identifies a database type.)
     * @param t DBType the type of the database to be registered.
     * @throws InstantiationException if a type with this vendor string already exists.
     */
    private static void register(
        final DBType t
    )
        throws InstantiationException
    {
        synchronized( s_instance_map )
        {
            // Vendor strings are unique and a later duplicate never replaces the type already
            // registered. This keeps exactly one instance per name, which equals and readResolve
            // rely on.
            if (s_instance_map.containsKey(t.getVendorVersionString()))
                throw new InstantiationException(
                "DBType with this vendor string already exists: " +
                t.getVendorVersionString()
                );
            s_instance_map.put(t.getVendorVersionString(), t);
        }
    }

    /**
     * create a new DBType with a given DriverDescriptor, and register it with
     * the boolean bVisible indicating if this is a visible type or not.
     * 
     * @param vendor the vendor string, this uniquely identifies the type.
     * @param version the vendor version.
     * @param driver the name of the jdbc driver class.
     * @param ddesc DriverDescriptor the format descriptor for config info and the format driver.
     * @param bVisible whether this Database type should be registered as a "visible" type
     * @throws InstantiationException if type cannot be registered
     */
    protected DBType(
    final String vendor,
    final int version,
    final String driver,
    final DriverDescriptor ddesc,
    final boolean bVisible
    )
        throws InstantiationException
    {
        // All fields are assigned before register, because register reads the vendor string and
        // other threads can reach the instance as soon as it is in the map.
        m_jdbc_driver = driver;
        m_vendor_string = vendor;
        m_vendor_version = version;
        m_driver_desc = ddesc;
        m_visible = bVisible;
        register( this );
    }

    /**
     * Identity equality is enough because readResolve swaps deserialized copies for the registered
     * instance. The method is final so subclasses cannot break this.
     */
    public final boolean equals( Object o )
    {
        return super.equals( o );
    }
    
    public final int hashCode()
    {
        return super.hashCode();
    }
    
    public String toString()
    {
        return "<DBType " +  m_vendor_string + ">";
    }
    
    private class InstanceNotFoundException extends ObjectStreamException
    {
        private static final long serialVersionUID = 1L;

        InstanceNotFoundException( String msg )
        {
            super( msg );
        }
    }
    
    
    /**
     * A deserialized object has only its vendor string; its transient fields keep their default
     * values (null, 0, false). It is replaced by the registered instance, with aliases resolved as
     * in getType. It fails if this JVM has no type under that name.
     */
    protected Object readResolve()
    throws ObjectStreamException
    {
        synchronized( s_instance_map )
        {
            String vstr = getVendorVersionString();
            if ( s_name_map.containsKey( vstr ) )
                vstr = s_name_map.get( vstr );
            if ( s_instance_map.containsKey( vstr ) )
            { // the transient and final fields are not sent.
                return s_instance_map.get( vstr );
            }
        }
        throw new InstanceNotFoundException(
        "DBType not found: " + getVendorVersionString() );
    }
    
    
    //----------------------------------------------------------------------------------
    /**
     * @return String the name of the jdbc driver class.
     */
    public String getJDBCDriver()
    {
        return m_jdbc_driver;
    }
    
    /**
     * This returns the descriptor's own map, not a copy, so any change made through it is seen by
     * every user of this type.
     */
    public SortedMap<String,DBDriverProperty> getJDBCFormatProperties()
    {
        return m_driver_desc.getProperties();
    }

    /**
     * The caller's Properties object may be changed: an empty charset entry is removed during
     * validation. Default values held by the descriptor are never filled in, so required keys must
     * be present in props.
     */
    public String getJDBCConnectionString(
        Properties props
    )
    throws Exception
    {
        return m_driver_desc.formatConnectionString(props);
    }

    public String getJDBCStringFormat()
    {
        return m_driver_desc.getFormatString();
    }

    
    //----------------------------------------------------------------------------------
    /**
     * getVendorVersion
     *
     * @return  The database version
     */
    public int getVendorVersion()
    {
        return m_vendor_version;
    }
    
    /**
     * getVendorVersionString
     *
     * @return  The vendor string
     */
    public String getVendorVersionString()
    {
        return m_vendor_string;
    }
    
    
    /**
     * boolean visibiltiy condition of the DBType
     * 
     * @return true if this type should be shown as a consumer DBType, otherwise
     * it should be treated as an internal type.
     */
    public boolean isVisible()
    {
        return m_visible;
    }
    
    //----------------------------------------------------------------------------------

    // Local class to describe driver
    private static abstract class DriverDescriptor
    {
        /**
         * TreeMap, so iteration follows property name, not the order in which the properties were
         * added.
         */
        protected SortedMap<String, DBDriverProperty> m_properties;
        protected String m_format;
        
        public DriverDescriptor(
        final String format,
        final Map<String, DBDriverProperty> props
        )
        {
            m_format = format;
            m_properties = new TreeMap<String, DBDriverProperty>();
            if ( props != null )
                m_properties.putAll( props );
        }
        
        public SortedMap<String,DBDriverProperty> getProperties()
        {
            return m_properties;
        }

        public String getFormatString()
        {
            return m_format;
        }

        /**
         * validate driver properties to do a quick completeness and/or sanity check
         * for the full creation of a jdbc driver string.
         * @param props Properties the properties to be used for validation.
         * @throws Exception if not validate throws an exception.
         */
        public abstract void validateProperties(
            Properties props
        )
        throws Exception;
        
        /**
         * format the config properties info to create full jdbc driver connect string
         * @param props Properties the credential and other optional info.
         * @return String the full jdbc driver connect string. (value of connect_string property)
         * @throws Exception if the properties are not valid
         */
        public abstract String formatConnectionString(
            Properties props
        )
        throws Exception;
    }
    
    // class for the ODBC driver type
    private static class ODBCDescriptor
    extends DriverDescriptor
    {
        private final int DSN_POS = 0;
        private final int USER_POS = 1;
        private final int PW_POS = 2;
        private final int CHARSET_POS = 3;
        
        public ODBCDescriptor()
        {
            // Only {0} appears in the pattern, so only DSN reaches the URL. For example DSN
            // "sales" gives "jdbc:odbc:sales".
            super("jdbc:odbc:{0}", null );
            // 1.
            m_properties.put(
            "DSN",
            new DBDriverProperty(
            "DSN",
            true,
            "",
            m_properties.size()+1,
            false
            )
            );
            // 2.
            m_properties.put(
            "user",
            new DBDriverProperty(
            "user",
            false,
            "",
            m_properties.size()+1,
            false
            )
            );
            // 3.
            m_properties.put(
            "password",
            new DBDriverProperty(
            "password",
            false,
            "",
            m_properties.size()+1,
            true
            )
            );
            // 4.
            m_properties.put(
            "charSet",
            new DBDriverProperty(
            "charSet",
            false,
            "",
            m_properties.size()+1,
            false
            )
            );
        }
        
        public void validateProperties(
            Properties props
        )
        throws Exception
        {
            // Presence is all that is checked. An empty DSN passes and produces "jdbc:odbc:".
            if ( !props.containsKey( "DSN" ) )
                throw new IllegalArgumentException( "property is required: DSN" );

            if ( props.containsKey( "charSet" ) )
            {
                final String charSet = props.getProperty( "charSet" );
                // An empty value counts as absent and is removed from the caller's properties.
                // Charset.isSupported throws IllegalCharsetNameException for names that are not
                // legal.
                if ( "".equals( charSet ) )
                    props.remove( "charSet" );
                else if ( !Charset.isSupported( charSet ) )
                    throw new IllegalArgumentException(
                    "charSet is not supported (try UTF-8): " + charSet );
            }
        }
        
        public String formatConnectionString(
            Properties props
        )
        throws Exception
        {
            validateProperties(props);
            Object fmtArgs[] = {
                props.getProperty("DSN"),
                props.getProperty("user", ""),
                props.getProperty("password", ""),
                props.getProperty("charSet", "")
            };
            return MessageFormat.format( m_format, fmtArgs );
        }
    }

    // class for the TDSDriver type
    private static class TDSDescriptor
    extends DriverDescriptor
    {
        private final int HOST_POS = 0;
        private final int PORT_POS = 1;
        private final int USER_POS = 2;
        private final int PW_POS = 3;
        private final int DB_POS = 4;
        
        public TDSDescriptor()
        {
            // For example host "dbhost" and port "1433" give "jdbc:inetdae7:dbhost:1433". User,
            // password and database are passed as arguments but do not appear in the URL.
            super("jdbc:inetdae7:{0}:{1}", null );
            // 1.
            m_properties.put(
            "host",
            new DBDriverProperty(
            "host",
            true,
            "",
            m_properties.size()+1,
            false
            )
            );
            // 2.
            m_properties.put(
            "port",
            new DBDriverProperty(
            "port",
            true,
            "1433",
            m_properties.size()+1,
            false
            )
            );
            // 3.
            m_properties.put(
            "database",
            new DBDriverProperty(
            "database",
            true,
            "master",
            m_properties.size()+1,
            false
            )
            );
            // 4.
            m_properties.put(
            "user",
            new DBDriverProperty(
            "user",
            false,
            "sa",
            m_properties.size()+1,
            false
            )
            );
            // 5.
            m_properties.put(
            "password",
            new DBDriverProperty(
            "password",
            false,
            "",
            m_properties.size()+1,
            true
            )
            );
            // 6.
            m_properties.put(
            "charset",
            new DBDriverProperty(
            "charset",
            false,
            "",
            m_properties.size()+1,
            false
            )
            );
        }
        
        public void validateProperties(
            Properties props
        )
        throws Exception
        {
            if ( !props.containsKey( "host" ) )
                throw new IllegalArgumentException( "property is required: host" );
            // The "1433" default held by the descriptor is not applied here; a props object
            // without a port key is rejected.
            if ( !props.containsKey( "port" ) )
                throw new IllegalArgumentException( "property is required: port" );
            if ( !props.containsKey( "database" ) )
                throw new IllegalArgumentException( "property is required: database" );
            
            // The key is lowercase "charset" here, while ODBC uses "charSet", and Properties keys
            // are case-sensitive.
            if ( props.containsKey( "charset" ) )
            {
                final String charSet = props.getProperty( "charset" );
                if ( "".equals( charSet ) )
                    props.remove( "charset" );
                else if ( !Charset.isSupported( charSet ) )
                    throw new IllegalArgumentException(
                    "charset is not supported (try UTF-8): " + charSet );
            }
        }
        
        public String formatConnectionString(
            Properties props
        )
        throws Exception
        {
            validateProperties(props);
            Object fmtArgs[] = {
                props.getProperty("host"),
                props.getProperty("port"),
                props.getProperty("user", ""),
                props.getProperty("password", ""),
                props.getProperty("database", "")
            };
            return MessageFormat.format( m_format, fmtArgs );
        }
    }
    
    // class for the Oracle Driver type
    private static class OracleDescriptor
    extends DriverDescriptor
    {
        private final int HOST_POS = 0;
        private final int PORT_POS = 1;
        private final int SID_POS = 2;
        private final int USER_POS = 3;
        private final int PW_POS = 4;
        
        public OracleDescriptor()
        {
            // The credentials go into the URL. For example host "dbhost", port "1521", SID "orcl",
            // user "app" and password "pw" give "jdbc:oracle:thin:app/pw@dbhost:1521:orcl".
            super("jdbc:oracle:thin:{3}/{4}@{0}:{1}:{2}", null );
            // 1.
            m_properties.put(
            "host",
            new DBDriverProperty(
            "host",
            true,
            "",
            m_properties.size()+1,
            false
            )
            );
            // 2.
            m_properties.put(
            "port",
            new DBDriverProperty(
            "port",
            true,
            "1521",
            m_properties.size()+1,
            false
            )
            );
            // 3.
            m_properties.put(
            "SID",
            new DBDriverProperty(
            "SID",
            true,
            "",
            m_properties.size()+1,
            false
            )
            );
            // 4.
            m_properties.put(
            "user",
            new DBDriverProperty(
            "user",
            true,
            "",
            m_properties.size()+1,
            false
            )
            );
            // 5.
            m_properties.put(
            "password",
            new DBDriverProperty(
            "password",
            true,
            "",
            m_properties.size()+1,
            true
            )
            );
        }
        
        public void validateProperties(
            Properties props
        )
        throws Exception
        {
            // All five keys must be present, even those with defaults, and no charset check is
            // made for this type.
            if ( !props.containsKey( "host" ) )
                throw new IllegalArgumentException( "property is required: host" );
            if ( !props.containsKey( "port" ) )
                throw new IllegalArgumentException( "property is required: port" );
            if ( !props.containsKey( "SID" ) )
                throw new IllegalArgumentException( "property is required: SID" );
            if ( !props.containsKey( "user" ) )
                throw new IllegalArgumentException( "property is required: user" );
            if ( !props.containsKey( "password" ) )
                throw new IllegalArgumentException( "property is required: password" );
        }
        
        public String formatConnectionString(
            Properties props
        )
        throws Exception
        {
            validateProperties(props);
            Object fmtArgs[] = {
                props.getProperty("host"),
                props.getProperty("port"),
                props.getProperty("SID", ""),
                props.getProperty("user", ""),
                props.getProperty("password", "")
            };
            return MessageFormat.format( m_format, fmtArgs );
        }
    }

    //----------------------------------------------------------------------------------
    static
    {
        // register some variations of types with different names, such as
        // variations between versions, administrative preference, etc.
        // map some of those aliased to a normal type of this definition.
        // use getType() in this class to retrieve the object.
        s_name_map.put( "Microsoft Access 97", "Microsoft Access (ODBC)" );
        // Aliases must point at vendor strings registered above. They run after the constants,
        // which is harmless because getType can only be called once class initialization has
        // finished.
        s_name_map.put( "Microsoft Access 2000", "Microsoft Access (ODBC)" );
        s_name_map.put( "Microsoft SQL Server 7.0", "Microsoft SQL Server (ODBC)" );
        s_name_map.put( "Microsoft SQL Server 2000", "Microsoft SQL Server (ODBC)" );

        s_name_map.put( "Microsoft SQL Server 2000 (TDS Driver)",
          "Microsoft SQL Server (TDS Driver)");
       
    }
    
}
