/*
 * Runs DDL, single inserts and "go"-separated scripts against an Oracle database, reads the rows
 * back as strings, and checks how DBType builds JDBC URLs from connection properties.
 */
package oracle.oats.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

public class DBConnectionTest {

    /** What a caller hands in for the Oracle database named sid (on the stand-in). */
    public static IDBConnectInfo oracleInfo(String sid) throws Exception {
        Properties props = new Properties();
        props.setProperty("host", "localhost");
        props.setProperty("port", "1521");
        props.setProperty("SID", sid);
        props.setProperty("user", "scott");
        props.setProperty("password", "tiger");
        // The URL is built from the same properties that are then handed back as the connection
        // properties.
        String url = DBType.ORACLE.getJDBCConnectionString(props);
        return new IDBConnectInfo() {
            public DBType getType() { return DBType.ORACLE; }
            public String getConnectString() { return url; }
            public Properties getConnectionProperties() { return props; }
            public String getAccount() { return "scott"; }
            public String getPW() { return "tiger"; }
        };
    }

    @Test
    void queryExecuteAndBatchesOnOracleDatabase() throws Exception {
        DBConnection db = new DBConnection(oracleInfo("EMPDB"));
        DBConnection.execute(db, "CREATE TABLE emp (id INTEGER, name VARCHAR2(20), sal NUMBER(8,2), rate DOUBLE PRECISION)");
        db.execute("INSERT INTO emp VALUES (1, 'King', 5000.50, 0.5)");
        // The script is split at lines reading "go" in either case; with true, the failing insert
        // into a missing table is passed over and the third insert still runs, giving row 3.
        db.executeMultiple("INSERT INTO emp VALUES (2, NULL, 10, 1.5)\r\ngo\r\nINSERT INTO nosuch VALUES (1)\r\nGO\r\n"
            + "INSERT INTO emp VALUES (3, 'Ford', 30, 2)", true);
        // With false, the first failure throws, so the insert of row 4 never runs, as the expected
        // rows show.
        assertThrows(SQLException.class, () -> db.executeMultiple("INSERT INTO nosuch VALUES (1)\r\ngo\r\n"
            + "INSERT INTO emp VALUES (4, 'Never', 1, 1)", false));
        ResultSet rs = db.query("SELECT id, name, sal, rate FROM emp ORDER BY id");
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            for (int col = 1; col <= 4; col++) {
                rows.append(db.getColumnAsString(rs, col)).append(col < 4 ? "," : ";");
            }
        }
        // Column texts: NUMBER(8,2) keeps its two decimals (5000.50), NULL becomes an empty string
        // and the double 2 is shown as 2.0.
        assertEquals("1,King,5000.50,0.5;2,,10,1.5;3,Ford,30,2.0;", rows.toString());
        // A date column is expected to be refused with SQLException rather than turned into text.
        assertThrows(SQLException.class, () -> db.getColumnAsString(db.query("SELECT CURRENT_DATE FROM dual"), 1));
        db.closeAll();
        // closeAll must leave the connection closed.
        assertTrue(db.isClosed());
    }

    @Test
    void connectionStrings() throws Exception {
        Properties props = new Properties();
        props.setProperty("host", "dbhost");
        props.setProperty("port", "1521");
        props.setProperty("SID", "ORCL");
        props.setProperty("user", "scott");
        // Without a password the Oracle URL cannot be built.
        assertThrows(IllegalArgumentException.class, () -> DBType.ORACLE.getJDBCConnectionString(props));
        props.setProperty("password", "tiger");
        // The Oracle thin form is user/password@host:port:SID.
        assertEquals("jdbc:oracle:thin:scott/tiger@dbhost:1521:ORCL", DBType.ORACLE.getJDBCConnectionString(props));

        Properties tds = new Properties();
        tds.setProperty("host", "sqlhost");
        tds.setProperty("port", "1433");
        // The TDS driver needs a database property even though the URL does not include it.
        assertThrows(IllegalArgumentException.class, () -> DBType.SQL_SERVER_TDSDRIVER.getJDBCConnectionString(tds));
        tds.setProperty("database", "master");
        tds.setProperty("charset", "");
        // The empty charset is dropped from the properties while the URL is built, as the next
        // assertion checks.
        assertEquals("jdbc:inetdae7:sqlhost:1433", DBType.SQL_SERVER_TDSDRIVER.getJDBCConnectionString(tds));
        assertFalse(tds.containsKey("charset"));
    }
}
