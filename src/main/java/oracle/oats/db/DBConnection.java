/*
 * Wraps a JDBC Connection, forwards most calls to it, and keeps every result set returned by query
 * so that closeAll can later close each one, its statement and then the connection. The wrapped
 * connection comes either from a caller's DataSource or from an OracleDataSource that is created
 * once per connect-info object and cached in a static weak map, guarded by a read/write lock with
 * a second check under the write lock. query switches the connection to read-only and
 * read-uncommitted before running, and execute switches read-only off and refuses to run if it
 * stays on, so the two can be called in any order. Several Connection methods throw
 * UnsupportedOperationException or silently do nothing.
 */
package oracle.oats.db;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

/**
 * Wrapper for a DB connection that keeps track of the result sets it returns.
 *
 */
public class DBConnection implements Connection {
    // class variables

    private static final Logger logger = Logger.getLogger(DBConnection.class);

    // Connect info used when the connection comes from a DataSource
    private static final IDBConnectInfo FAKE_DB_CONNECT_INFO = new IDBConnectInfo() {

        private static final long serialVersionUID = 1L;
        // The same empty Properties instance is returned on every call, so a change one caller
        // makes to it is seen by every later caller of this shared object.
        private final Properties fakeProps = new Properties();

        @Override
        public String getAccount() { return "nouser"; }

        @Override
        public Properties getConnectionProperties() { return fakeProps; }

        @Override
        public String getConnectString() { return "jdbc:oracle:thin:fake"; }

        @Override
        public String getPW() { return ""; }

        @Override
        public DBType getType() { return DBType.ORACLE; }
    };

    /**
     * Used only for getConnectInfo, toString and the read-only error in execute; connections built
     * from a DataSource get the shared fake info here.
     */
    private final IDBConnectInfo m_info;
    /**
     * Every delegating method forwards to this connection, and close closes only this, not the
     * tracked result sets.
     */
    private final Connection m_cxn;

    /**
     * Runs a single command on any connection through a throwaway statement that is closed in the
     * finally block even when execute throws; unlike the instance execute, it neither logs nor
     * touches the read-only flag.
     */
    public static void execute(Connection conn, String command) throws SQLException {
        Statement stmt = conn.createStatement();
        try {
            stmt.execute(command);
        } finally {
            stmt.close();
        }
    }

    /**
     * Always throws; the cause is attached with initCause because this SQLException constructor
     * takes only a message.
     */
    public static void throwException(String msg, Throwable cause) throws SQLException {
        SQLException e = new SQLException(msg);
        e.initCause(cause);
        throw e;
    }

    /**
     * Remove all entries in props if their value is null or empty (zero-length)
     */
    private static void scrubEmptyProperties(Properties props) {

        // Removing through the iterator is what allows entries to be dropped while the key set is
        // being walked without a ConcurrentModificationException. A non-String key fails the cast,
        // and getProperty returns null for a non-String value, so such an entry is removed too.
        Iterator iter = props.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = props.getProperty(key);
            if (value == null || "".equals(value)) {
                iter.remove();
            }
        }
    }

    // instance variables

    // variables to keep track of result sets we return so that we can close them all
    private final List<ResultSet> m_resultSets = new ArrayList<ResultSet>();

    // synchronized: WeakHashMap.get also expunges stale entries, even under the shared read lock
    private static final Map<IDBConnectInfo, OracleDataSource> legacyDataSources =
                                                Collections.synchronizedMap(new WeakHashMap<IDBConnectInfo, OracleDataSource>());

    /**
     * Guards creation of cached data sources: lookups share the read lock, and only the thread
     * that builds a new data source takes the exclusive write lock.
     */
    private static final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private static final ReentrantReadWriteLock.ReadLock rLock = rwLock.readLock();
    private static final ReentrantReadWriteLock.WriteLock wLock = rwLock.writeLock();

    /**
     * Creates a DS object if one has not already been associated with the connInfo object,
     * with connection caching enabled, and returns a connection from it.
     */
    protected static Connection getConnection(IDBConnectInfo connInfo) throws SQLException {
        OracleDataSource ds = null;
        // Fast path: when a data source already exists for this connInfo, no exclusive lock is
        // needed.
        rLock.lock();
        try {
            ds = legacyDataSources.get(connInfo);
        } finally {
            rLock.unlock();
        }
        if (ds == null) {
            wLock.lock();
            try {
                // Checked again because another thread may have stored a data source between the
                // read lock being released and the write lock being taken; without this, two data
                // sources could be built for the same connInfo.
                ds = legacyDataSources.get(connInfo);
                if (ds == null) {
                    Properties props = new Properties();
                    // The properties are copied first so that scrubbing empty values never changes
                    // the caller's own Properties object.
                    props.putAll(connInfo.getConnectionProperties());
                    DBConnection.scrubEmptyProperties(props);

                    ds = new OracleDataSource(); // will only be set up this way once per connInfo/OracleDataSource
                    ds.setURL(connInfo.getConnectString());
                    // After scrubbing, a "user" property with an empty value has been removed, so
                    // the user is set to null rather than to an empty string.
                    ds.setUser(props.getProperty("user"));
                    ds.setPassword(connInfo.getPW());
                    ds.setConnectionCachingEnabled(true);
                    // Entries are keyed by connInfo through its equals and hashCode, and because
                    // the map holds keys weakly an entry can disappear once nothing else
                    // references that connInfo, causing a new data source on the next call.
                    legacyDataSources.put(connInfo, ds);
                }
            } finally {
                wLock.unlock();
            }
        }
        // Called outside both locks, so threads sharing one data source can obtain connections
        // concurrently.
        return ds.getConnection();
    }


    /**
     * Public constructor with DataSource.
     */
    public DBConnection(DataSource ds) throws SQLException {
        // If the data source fails to supply a connection, the exception propagates and no wrapper
        // is created.
        m_cxn = ds.getConnection();
        m_info = FAKE_DB_CONNECT_INFO;
    }

    /**
     * Public constructor.
     */
    @Deprecated
    public DBConnection(IDBConnectInfo config) throws SQLException {
        // Connections for the same connInfo all come from the one cached caching data source built
        // in getConnection.
        m_info = config;
        m_cxn = getConnection(config);
    }

    // public methods

    @Override
    public void abort(Executor executor) throws SQLException { /*not supported*/ }

    /**
     * Always reports 10000 ms; setNetworkTimeout ignores its arguments, so this value never
     * changes.
     */
    @Override
    public int getNetworkTimeout() throws SQLException { return 10000; /*10s*/ }


    /**
     * We do not support getSchema.
     * @return null
     */
    @Override
    public String getSchema() throws SQLException {
        return null;
    }

    /**
     * We do not support setSchema.
     */
    @Override
    public void setSchema(String schema) throws SQLException {
    }

    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { /* not supported */ }

    @Override
    public void clearWarnings() throws SQLException {
        m_cxn.clearWarnings();
    }

    @Override
    public void close() throws SQLException {
        // Result sets gathered by query stay open and stay in the list; use closeAll to release
        // them as well.
        m_cxn.close();
    }

    /**
     * Close all {@link ResultSet}s retrieved with the {@link #query(String)} call and their
     * statements, then close the connection.  Exceptions encountered during close are ignored.
     */
    public void closeAll() {
        // Each close step has its own try block so that one failing result set or statement does
        // not stop the rest from being closed.
        Iterator<ResultSet> iter = m_resultSets.iterator();
        while (iter.hasNext()) {
            ResultSet rs = iter.next();
            Statement stmt = null;
            try {
                // fetch the statement first: a closed result set no longer gives it
                stmt = rs.getStatement();
            } catch (SQLException e) { }
            try {
                rs.close();
            } catch (SQLException e) { }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e) { }
        }
        // Cleared so that a second closeAll does not try to close the same result sets again.
        m_resultSets.clear();

        try {
            // The connection is closed last, after its statements, and any failure is ignored like
            // the others.
            close();
        } catch (SQLException e) { }
    }

    @Override
    public void commit() throws SQLException {
        m_cxn.commit();
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Blob createBlob() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Clob createClob() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public NClob createNClob() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Statement createStatement() throws SQLException {
        return m_cxn.createStatement();
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return m_cxn.createStatement(resultSetType, resultSetConcurrency);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability) throws SQLException {
        return m_cxn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new UnsupportedOperationException();
    }

    /**
     * Executes a command.  Note that no results are returned from this method.  Use query() if
     * results are expected.
     */
    public void execute(String command) throws SQLException {
        // A null command does nothing rather than failing.
        if (command == null) {
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug(command);
        }
        // A prior query leaves the connection read-only, so it must be switched back before an
        // update can run.
        m_cxn.setReadOnly(false);
        // If the driver keeps the connection read-only anyway, the command is refused here instead
        // of being sent to the database.
        if (m_cxn.isReadOnly()) {
            throw new SQLException("Database is read-only: " + m_info.toString());
        }
        Statement stmt = null;
        try {
            stmt = m_cxn.createStatement();
            // JDBC executeUpdate throws SQLException when a statement produces a result set, so
            // queries belong in query instead.
            stmt.executeUpdate(command);
        } finally {
            // Errors while closing are swallowed so that an exception from executeUpdate is the
            // one that reaches the caller.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) { }
        }
    }

    /**
     * Executes multiple commands separated by lines of "go" ended by "\r\n" (in any letter case).
     * @param commands SQL commands separated by "go".
     * @param ignoreExceptions true iff any exceptions executing the commands should be ignored.
     */
    public void executeMultiple(String commands, boolean ignoreExceptions) throws SQLException {
        if (commands == null) {
            return;
        }
        // split on lines of "go" in any letter case directly followed by "\r\n"
        String[] cmdArray = commands.split("(?m)^\\s*[gG][oO]\r\n");
        for (int i = 0; i < cmdArray.length; i++) {
            try {
                // Trimming removes the line breaks and indentation left around each piece by the
                // split.
                execute(cmdArray[i].trim());
            } catch (SQLException e) {
                // When exceptions are ignored, a failing piece is skipped and the remaining ones
                // still run; otherwise the first failure stops the loop and pieces already
                // executed are not undone here.
                if (ignoreExceptions == false) {
                    throw e;
                }
            }
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return m_cxn.getAutoCommit();
    }

    @Override
    public String getCatalog() throws SQLException {
        return m_cxn.getCatalog();
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getClientInfo(String name) throws SQLException {
        throw new UnsupportedOperationException();
    }

    /**
     * Return the current column of data, as a String type regardless of the
     * column type.
     */
    public String getColumnAsString(ResultSet rs, int col) throws SQLException {
        // A null result set is reported as an SQLException rather than causing a
        // NullPointerException further down.
        if (rs == null) {
            throw new SQLException("Result Set is null.");
        }
        ResultSetMetaData rsmd = rs.getMetaData();
        // The driver's Java class name for the column, such as java.lang.String, picks the getter,
        // compared without regard to letter case.
        String colClass = rsmd.getColumnClassName(col);
        // Decide how we get the column based on the class name.
        if (colClass.equalsIgnoreCase(String.class.getName())) {
            String s = rs.getString(col);
            // SQL NULL in a string column becomes an empty string.
            return (s == null) ? "" : s;
        } else if (colClass.equalsIgnoreCase(Double.class.getName())) {
            // getDouble, getFloat and getInt return zero for SQL NULL, so a NULL in these columns
            // comes back as "0.0", "0.0" or "0" rather than empty.
            double d = rs.getDouble(col);
            return String.valueOf(d);
        } else if (colClass.equalsIgnoreCase(Float.class.getName())) {
            float f = rs.getFloat(col);
            return String.valueOf(f);
        } else if (colClass.equalsIgnoreCase(Integer.class.getName())) {
            int i = rs.getInt(col);
            return String.valueOf(i);
        } else if (colClass.equalsIgnoreCase(BigDecimal.class.getName())) {
            BigDecimal bd = rs.getBigDecimal(col);
            // Unlike the primitive getters, getBigDecimal gives null for SQL NULL, which is turned
            // into an empty string here.
            return (bd != null) ? bd.toString() : "";
        } else {
            // Any other column class, for example java.sql.Timestamp or java.lang.Long, is
            // rejected with the class name in the message.
            throw new SQLException("Unknown class type: " + colClass);
        }
    }


    /**
     * Not part of the {@link Connection} API.  This provides access to the connection's
     * connect information instead.
     */
    public IDBConnectInfo getConnectInfo() {
        // Returns the shared fake info for a wrapper that was built from a DataSource.
        return m_info;
    }

    @Override
    public int getHoldability() throws SQLException {
        return m_cxn.getHoldability();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        return m_cxn.getMetaData();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return m_cxn.getTransactionIsolation();
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return m_cxn.getTypeMap();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return m_cxn.getWarnings();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return m_cxn.isClosed();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return m_cxn.isReadOnly();
    }

    @Override
    public boolean isValid(int timeout) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String nativeSQL(String sql) throws SQLException {
        return m_cxn.nativeSQL(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        return m_cxn.prepareCall(sql);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency) throws SQLException {
        return m_cxn.prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return m_cxn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return m_cxn.prepareStatement(sql);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return m_cxn.prepareStatement(sql, autoGeneratedKeys);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return m_cxn.prepareStatement(sql, columnIndexes);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency) throws SQLException {
        return m_cxn.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return m_cxn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return m_cxn.prepareStatement(sql, columnNames);
    }

    /**
     * Queries the database and return the {@link ResultSet}.  If multiple result sets from multiple queries
     * are required, then createStatement or prepareCall must be used instead.
     */
    public ResultSet query(String query) throws SQLException {
        // A null query returns null and adds nothing to the tracked result sets.
        if (query == null) {
            return null;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(query);
        }
        try {
            // These settings persist on the connection after the query returns; execute turns
            // read-only off again before an update.
            m_cxn.setReadOnly(true);
            m_cxn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_UNCOMMITTED);
        } catch (Exception e) { /* ignore and hope that our driver ignored it too */ }
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = m_cxn.createStatement();
            // If the query fails, the statement is closed and the original exception rethrown, so
            // nothing is added to the tracked list.
            rs = stmt.executeQuery(query);
        } catch (SQLException e) {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException e1) { /* just try to close */ }
            throw e;
        }
        // The statement is left open because closing it would also close the result set being
        // returned; closeAll closes both later.
        if (rs != null) {
            m_resultSets.add(rs);
        }
        return rs;
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        m_cxn.releaseSavepoint(savepoint);
    }

    @Override
    public void rollback() throws SQLException {
        m_cxn.rollback();
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException {
        m_cxn.rollback(savepoint);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        m_cxn.setAutoCommit(autoCommit);
    }

    @Override
    public void setCatalog(String catalog) throws SQLException {
        m_cxn.setCatalog(catalog);
    }

    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setHoldability(int holdability) throws SQLException {
        m_cxn.setHoldability(holdability);
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        m_cxn.setReadOnly(readOnly);
    }

    @Override
    public Savepoint setSavepoint() throws SQLException {
        return m_cxn.setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException {
        return m_cxn.setSavepoint(name);
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        m_cxn.setTransactionIsolation(level);
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        m_cxn.setTypeMap(map);
    }

    @Override
    public String toString() {
        // Stays "unknown" when isClosed itself throws, so toString never fails.
        String isClosed = "unknown";
        try {
            if (m_cxn.isClosed()) {
                isClosed = "closed";
            } else {
                isClosed = "open";
            }
        } catch (SQLException e) { /* ignore */ }
        return "<DBConnection " + m_info + " (" + isClosed + ")>";
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new UnsupportedOperationException();
    }

}
