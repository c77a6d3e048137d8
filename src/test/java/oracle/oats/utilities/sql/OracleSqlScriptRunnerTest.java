/*
 * Runs SQL scripts through OracleSqlScriptRunner on the Oracle connection from DBConnectionTest.
 * It checks the status handed to the listener and the "--!" upgrade comments, and that nothing
 * stays behind when a statement or a later read fails. It then checks how OracleSqlStatementReader
 * ends PL/SQL blocks at a "/" or "." line and plain statements at ";".
 */
package oracle.oats.utilities.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.oats.db.DBConnection;
import oracle.oats.db.DBConnectionTest;
import oracle.oats.db.IDBConnectInfo;
import oracle.oats.utilities.sql.SqlScriptRunner.SqlScriptExecutorStatus;
import oracle.oats.utilities.sql.SqlScriptRunner.SqlScriptExecutorStatus.StatusType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OracleSqlScriptRunnerTest {

    @TempDir
    Path dir;

    @Test
    void runsScriptsOnOracleDatabase() throws Exception {
        IDBConnectInfo info = DBConnectionTest.oracleInfo("ITEMDB");
        Path script = dir.resolve("create.sql");
        // The script mixes the things the splitter must get right: line and block comments, a CRLF
        // line end, "--" and ";" inside a quoted literal, and a comment that cuts a statement
        // running on into the next line.
        Files.writeString(script, "--! requires a restart\n-- items table\n"
            + "CREATE TABLE item (id NUMBER(5) PRIMARY KEY, name VARCHAR2(20));\n"
            + "/* seed rows */\nINSERT INTO item VALUES (1, 'one');\r\n"
            + "INSERT INTO item VALUES (2, 'a--b;c'); -- trailing comment\n"
            + "INSERT INTO item SELECT 3, name--copy\nFROM item WHERE id = 1;\n");
        OracleSqlScriptRunner runner = new OracleSqlScriptRunner();
        List<SqlScriptExecutorStatus> updates = new ArrayList<SqlScriptExecutorStatus>();
        DBConnection db = new DBConnection(info);
        runner.executeSqlScript(script.toString(), db, objects -> updates.add((SqlScriptExecutorStatus) objects[0]));
        assertEquals(StatusType.SUCCESS, updates.get(0).getStatusType());
        // Four statements run (the CREATE and three INSERTs), while comment lines count for none.
        assertEquals(4, updates.get(0).getTotalExecuted());
        // Only the line starting "--!" is returned as upgrade comment, and plain "--" comments are
        // left out.
        assertEquals("--! requires a restart", runner.getUpgradeComments(script.toString()));

        Path bad = dir.resolve("bad.sql");
        Files.writeString(bad, "INSERT INTO item VALUES (4, 'four');\nINSERT INTO nosuch VALUES (5);\n");
        updates.clear();
        assertThrows(SQLException.class,
            () -> runner.executeSqlScript(bad.toString(), db, objects -> updates.add((SqlScriptExecutorStatus) objects[0])));
        assertEquals(StatusType.FAILURE, updates.get(0).getStatusType());
        // Only the statement naming the missing table is reported as failed, with its trailing ";"
        // removed.
        assertEquals(Arrays.asList("INSERT INTO nosuch VALUES (5)"), updates.get(0).getFailedStatements());
        // A script without a "--!" line yields the empty string.
        assertEquals("", runner.getUpgradeComments(bad.toString()));

        // a read that fails after a batch ran rolls that batch back too
        Path cut = dir.resolve("cut.sql");
        Files.writeString(cut, "INSERT INTO item VALUES (5, 'five')\n/\n");
        OracleSqlScriptRunner failing = new OracleSqlScriptRunner() {
            @Override
            protected SqlStatementReader getSqlStatementReader(InputStream is) throws IOException {
                // Only the first bulk read passes through, and every later read throws
                // IOException.
                return super.getSqlStatementReader(new FilterInputStream(is) {
                    private boolean m_read;

                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        if (m_read) {
                            throw new IOException("disk read failed");
                        }
                        m_read = true;
                        return super.read(b, off, len);
                    }
                });
            }
        };
        assertThrows(IOException.class, () -> failing.executeSqlScript(cut.toString(), db));
        // The commit would make row 5 permanent if it were still pending, so its absence from the
        // rows below shows the runner undid it.
        db.commit();

        DBConnection reader = new DBConnection(info);
        ResultSet rs = reader.query("SELECT id, name FROM item ORDER BY id");
        StringBuilder rows = new StringBuilder();
        while (rs.next()) {
            rows.append(rs.getInt(1)).append('=').append(rs.getString(2)).append(';');
        }
        // Rows 4 and 5 are both absent, so neither failing script left its successful INSERT
        // behind, while row 2 keeps "--" and ";" from its literal.
        assertEquals("1=one;2=a--b;c;3=one;", rows.toString());
        reader.closeAll();
        db.closeAll();

        // The procedure ends at the "/" line and the anonymous block at the "." line, while the
        // SELECT ends at its ";".
        OracleSqlStatementReader plsql = new OracleSqlStatementReader(
            "CREATE OR REPLACE PROCEDURE p IS\nBEGIN\n  NULL; -- nothing\nEND;\n/\nSELECT 1 FROM dual;\n"
            + "BEGIN\n  NULL;\nEND;\n.\n");
        plsql.setMaximizeBatching(true);
        assertTrue(plsql.findNext());
        // The "-- nothing" comment is stripped but the blank before it stays, and "END;" keeps its
        // semicolon where the SELECT below loses its own.
        assertArrayEquals(new String[] {"CREATE OR REPLACE PROCEDURE p IS\nBEGIN\n  NULL; \nEND;"}, plsql.getNext());
        assertTrue(plsql.findNext());
        assertArrayEquals(new String[] {"SELECT 1 FROM dual"}, plsql.getNext());
        assertTrue(plsql.findNext());
        // With maximized batching set, each findNext here still yields a one-element array.
        assertArrayEquals(new String[] {"BEGIN\n  NULL;\nEND;"}, plsql.getNext());
        assertFalse(plsql.findNext());
    }
}
