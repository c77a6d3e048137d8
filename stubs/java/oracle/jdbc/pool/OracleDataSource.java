/*
 * Stand-in for Oracle's oracle.jdbc.pool.OracleDataSource (ojdbc) and for the Oracle
 * database behind it, neither of which can be had here. It hands every connection on to
 * an in-memory H2 database (com.h2database:h2) in Oracle compatibility mode, named by the
 * SID or service name of the jdbc:oracle:thin:...@host:port:SID URL; host and port are
 * not used. The database lives as long as the JVM, as a server's would outlast a connection.
 */
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class OracleDataSource implements DataSource {

    private String m_url;
    private String m_user;
    private String m_password;

    public void setURL(String url) {
        m_url = url;
    }

    public void setUser(String user) {
        m_user = user;
    }

    public void setPassword(String password) {
        m_password = password;
    }

    /** Accepted and not needed: H2 in-memory connections are cheap, each call opens a new one. */
    public void setConnectionCachingEnabled(boolean enabled) throws SQLException {
    }

    @Override
    public Connection getConnection() throws SQLException {
        return getConnection(m_user, m_password);
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException {
        if (m_url == null || !m_url.startsWith("jdbc:oracle:thin:") || m_url.indexOf('@') < 0) {
            throw new SQLException("Invalid Oracle URL specified: " + m_url);
        }
        // @host:port:SID, @host:port/service or @//host:port/service: the name is the last part
        String target = m_url.substring(m_url.lastIndexOf('@') + 1);
        String name = target.substring(Math.max(target.lastIndexOf(':'), target.lastIndexOf('/')) + 1);
        if (name.isEmpty()) {
            throw new SQLException("No SID or service name in URL: " + m_url);
        }
        Properties props = new Properties();
        props.setProperty("user", user == null ? "" : user);
        props.setProperty("password", password == null ? "" : password);
        return DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=Oracle;DB_CLOSE_DELAY=-1", props);
    }

    // the rest of javax.sql.DataSource is not called and not supported here

    @Override
    public PrintWriter getLogWriter() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }
}
