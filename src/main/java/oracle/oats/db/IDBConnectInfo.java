package oracle.oats.db;

import java.io.Serializable;
import java.util.Properties;

/**
 * IDBConnectInfo interface to hide and abstract the basic attributes from
 * another object to be able to create JDBC connection and statements, it
 * practically represents all elements needed so all it is needed is a
 * JDBC URL connection_string, and user_name/password elements. MOST IMPORTANTLY
 * THIS INTERFACE does not require a connection object! a connection info
 * can be retrieved and provided to create a connection.
 * 
 */
public interface IDBConnectInfo
    extends Serializable
{
    /**
     * get the vendor info of the connection, this might be needed for
     * vendor dependent applications.
     * @return DBType needed to definetively identify the vendor.
     */
    DBType getType();

    /**
     * get the jdbc connection string in format: jdbc:odbc:DSN or other, this
     * string is used on the jdbc calls to create the connection.
     * this should not throw exceptions.
     * @return String the jdbc URL (like jdbc:odbc:DSN) , it should not throw exceptions.
     */
    String getConnectString();

    /**
     * get the jdbc connection properties
     */
    Properties getConnectionProperties();
    
    /**
     * get the username credential needed to connect.
     * @return String the username.
     */
    String getAccount();

    /**
     * get the password credential
     * @return String the password.
     */
    String getPW();

    /**
     * toString method for this Object, it should not throw exceptions.
     * @return String the description string for debugging or user display.
     */
    String toString();
}
