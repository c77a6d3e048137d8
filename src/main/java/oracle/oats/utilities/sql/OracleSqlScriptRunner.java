/*
 * Makes SqlScriptRunner read scripts through OracleSqlStatementReader, overriding both reader
 * factory overloads, with or without a character set name.
 */
package oracle.oats.utilities.sql;

import java.io.IOException;
import java.io.InputStream;

public class OracleSqlScriptRunner extends SqlScriptRunner
{
    @Override
    protected SqlStatementReader getSqlStatementReader(InputStream is, String charSet) throws IOException
    {
        return new OracleSqlStatementReader(is, charSet);
    }

    @Override
    protected SqlStatementReader getSqlStatementReader(InputStream is)throws IOException
    {
        // Without a character set, encoding choice is left to the reader's own constructor.
        return new OracleSqlStatementReader(is);
    }
}
