package oracle.oats.db;

import java.sql.SQLException;

/**
 * The connect info carries no connection object, so this factory is where a connection is actually
 * opened from the type, URL and credentials.
 */
public interface IDBConnectionFactory {

  /**
   * Creates a JDBC connection.
   * @param connectInfo IDBConnectInfo abstracting the connect info needed for the user
   * to connect to the database.
   * 
   * @return DBConnection - translated from JDBC {@link java.sql.Connection}
   * if successful
   * @throws SQLException if the database could not be contacted or the 
   * connections string or account information was incorrect
   * @throws ClassNotFoundException if the jdbc driver class could not be found
   */
  public DBConnection createConnection(IDBConnectInfo connectInfo)
    throws SQLException, ClassNotFoundException; 
}
