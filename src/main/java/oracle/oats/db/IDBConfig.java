package oracle.oats.db;

import java.io.Serializable;
import java.util.Properties;

/**
 * IDBConfig interface intended to define config objects to be exchanged between
 * the api and clients creating or retrieving this config objects.
 * 
 */
public interface IDBConfig
    extends Serializable
{
    /**
     * get the name (id) of the config.
     * @return String the name of the config.
     */
    String getName();

    /**
     * set the name of the config.
     * @param name the (unique) name (id) of the config. 
     */
    void setName(
        String name
    );

    /**
     * get some description how the data is related, different, etc.
     * @return String the description.
     * it should not throw exceptions.
     */
    String getDescription();

    /**
     * set some info to describe what the config represents.
     * @param description the description.
     */
    void setDescription(
        String description
    );

    /**
     * set the db vendor type info
     * @param type the vendor type.
     */
    void setType(
        DBType type
    );
    
    /**
     * set the user account for the config.
     * @param account the username.
     */
    void setAccount(
        String account
    );

    /**
     * set the account's associated password.
     * @param pw the password.
     */
    void setPW(
        String pw
    );

    /**
     * set properties for the config. These properties represents the info
     * needed to created a valid jdbc driver through the properties defined
     * for a given vendor type.
     * @param props the properties.
     */
    void setConnectionProperties(
        Properties props
    );
    
    /**
     * set the jdbc connect string of this config.
     * @param connectString the connect string.
     */
    void setConnectString(
        String connectString
    );
    
    /**
     * toString method for this Object, it should not throw exceptions.
     * @return String the description string for debugging or user display.
     */
    String toString();
}
