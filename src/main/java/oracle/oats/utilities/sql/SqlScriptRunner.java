package oracle.oats.utilities.sql;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.oats.utilities.WorkStatusUpdater;
import oracle.oats.utilities.sql.SqlScriptRunner.SqlScriptExecutorStatus.StatusType;

import org.apache.log4j.Logger;

/**
 * Executes SQL scripts, ensuring that the entire script is executed within a transaction.
 * </p>
 * Upon successful completing, the transaction is committed, otherwise it's rolled back and the
 * exception is re-thrown.
 */
public abstract class SqlScriptRunner
{
   /**
    * Progress record passed to the status updater. A new instance is built for every report, so
    * each one describes only the state of the run at that moment.
    */
   public static class SqlScriptExecutorStatus
   {
      public enum StatusType
      {
         SUCCESS, FAILURE;
      }

      private StatusType statusType;
      /**
       * Running count of completed statements, counted from the start of the script rather than
       * per chunk.
       */
      private int        totalExecuted;
      /**
       * can be null, expecting list will not be used unless there is a failure and a reason to get
       * it
       */
      private List<String> failedStatements;

      public int getTotalExecuted()
      {
         return totalExecuted;
      }

      public void setTotalExecuted(int totalExecuted)
      {
         this.totalExecuted = totalExecuted;
      }

      /**
       * The list is created on first access, so callers can add to the returned list directly and
       * never get null.
       */
      public List<String> getFailedStatements()
      {
         if (failedStatements == null)
         {
            failedStatements = new ArrayList<String>();
         }
         return failedStatements;
      }

      public StatusType getStatusType()
      {
         return statusType;
      }

      public void setStatusType(StatusType statusType)
      {
         this.statusType = statusType;
      }
   }

   private static final Logger logger = Logger.getLogger(SqlScriptRunner.class);

   /**
    * Executes the sql statements in the script specified by {@code filePath}. if one fails to
    * execute remaining statements are not executed
    * 
    * @param filePath
    *           File containing the sql statments to execute, taken as the canonical path
    * @param conn
    *           The connection to use for running the statement
    * @throws IOException
    *            If there was a problem reading the statements
    * @throws SQLException
    *            If there was a problem in the execution of the statements
    */
   public void executeSqlScript(String filePath, Connection conn) throws IOException, SQLException
   {
      // A null encoding makes the runner create the reader through the single-argument factory,
      // with no charset given.
      executeSqlScript(filePath, null, conn);
   }

   /**
    * Executes the sql statements in the script specified by {@code filePath}. if one fails to
    * execute remaining statements are not executed
    * 
    * @param filePath
    *           File containing the sql statments to execute, taken as the canonical path
    * @param encoding
    *           The character set encoding this script is using
    * @param conn
    *           The connection to use for running the statements
    * @throws IOException
    *            If there was a problem reading the statements
    * @throws SQLException
    *            If there was a problem in the execution of the statements
    */
   public void executeSqlScript(String filePath, String encoding, Connection conn)
      throws IOException, SQLException
   {
      executeSqlScript(filePath, encoding, conn, null);
   }

   /**
    * Executes the sql statements in the script specified by {@code filePath}. if one fails to
    * execute remaining statements are not executed
    * 
    * @param filePath
    *           File containing the sql statments to execute, taken as the canonical path
    * @param conn
    *           The connection to use for running the statments
    * @param statusUpdater
    *           An optional status updated that records the number of statements that have been
    *           executed successfully
    * @throws IOException
    *            If there was a problem reading the statements
    * @throws SQLException
    *            If there was a problem in the execution of the statements
    */
   public void executeSqlScript(String filePath, Connection conn, WorkStatusUpdater statusUpdater)
      throws IOException, SQLException
   {
      executeSqlScript(filePath, null, conn, statusUpdater);
   }

   /**
    * get the associated comments for the passed in filePath
    * 
    * @param filePath
    * @return the upgrade comments, or an empty string if there are none
    * @throws IOException
    */
   public String getUpgradeComments(String filePath) throws IOException
   {
      return getUpgradeComments(filePath, null);
   }

   /**
    * get the upgrade comments for the specified file
    * 
    * @param filePath
    * @param encoding
    * @return the upgrade comments, or an empty string if there are none
    * @throws IOException
    */
   public String getUpgradeComments(String filePath, String encoding) throws IOException
   {
      // The canonical form is used both to open the file and in the log messages, so relative
      // paths are resolved before reading.
      File file = new File(filePath).getCanonicalFile();
      logger.info("Get upgrade comments for script file " + file.getPath());
      try
      {
         FileInputStream fis = new FileInputStream(file);
         try
         {
            BufferedInputStream bis = new BufferedInputStream(fis);
            try
            {
               SqlStatementReader reader = encoding == null
                  ? getSqlStatementReader(fis)
                  : getSqlStatementReader(fis, encoding);
               String upgradeComments = reader.getUpgradeComments();
               // A null or an empty result from the reader both come back as an empty string, so
               // callers need no null check.
               if (upgradeComments == null || upgradeComments.length() == 0)
               {
                  return "";
               }
               else
               {
                  return upgradeComments;
               }

            }
            finally
            {
               // Closing the wrapper also closes the file stream. The outer finally still closes
               // the file stream if this close throws; a second close is harmless.
               bis.close();
            }
         }
         finally
         {
            fis.close();
         }
      }
      catch (IOException e)
      {
         // The canonical path is logged here, and the original exception is rethrown to the caller
         // unchanged.
         logger.error("Failed to read script " + file, e);
         throw e;
      }
   }

   /**
    * Executes the sql statements in the script specified by {@code filePath}. if one fails to
    * execute remaining statements are not executed
    * 
    * @param filePath
    *           File containing the sql statments to execute, taken as the canonical path
    * @param encoding
    *           The character set encoding this script is using
    * @param conn
    *           The connection to use for running the statments
    * @param statusUpdater
    *           An optional status updated that records the number of statements that have been
    *           executed successfully
    * @throws IOException
    *            If there was a problem reading the statements
    * @throws SQLException
    *            If there was a problem in the execution of the statements
    */
   public void executeSqlScript(String filePath, String encoding, Connection conn,
      WorkStatusUpdater statusUpdater) throws IOException, SQLException
   {
      File file = new File(filePath).getCanonicalFile();
      logger.info("Running script file " + file.getPath());
      try
      {
         FileInputStream fis = new FileInputStream(file);
         try
         {
            BufferedInputStream bis = new BufferedInputStream(fis);
            try
            {
               SqlStatementReader reader = encoding == null
                  ? getSqlStatementReader(fis)
                  : getSqlStatementReader(fis, encoding);
               try
               {
                  // tells the reader to read as much input as possible in one call to next
                  reader.setMaximizeBatching(true);
                  /*
                   * execute the statements in order; if anything throws a SQLException, stop
                   * processing in this transaction and abort all work in this script.
                   */
                  int totalExecutedStatements = 0;
                  // Metadata is fetched once, before the loop. Whether to batch is then decided
                  // for each chunk from this object.
                  DatabaseMetaData dbMetadata = conn.getMetaData();
                  // Auto-commit must be off before any statement runs. Otherwise each statement
                  // would commit by itself, and the rollback below could not undo earlier
                  // statements of the script.
                  conn.setAutoCommit(false);
                  // One statement object is reused for every chunk. The finally below closes it
                  // after either the commit or the rollback.
                  Statement st = conn.createStatement();
                  try
                  {
                     try
                     {
                        // findNext moves the reader to the next chunk, and getNext then returns
                        // the statements of that chunk.
                        while (reader.findNext())
                        {
                           String[] statements = reader.getNext();
                           if (!dbMetadata.supportsBatchUpdates())
                           {
                              // no batch support, so execute the statements one at a time
                              for (String statement : statements)
                              {
                                 try
                                 {
                                    st.execute(statement);
                                    // The count goes up only after execute returns, so a failing
                                    // statement is never counted.
                                    totalExecutedStatements++;
                                    if (statusUpdater != null)
                                    {
                                       SqlScriptExecutorStatus status = new SqlScriptExecutorStatus();
                                       status.setStatusType(StatusType.SUCCESS);
                                       status.setTotalExecuted(totalExecutedStatements);
                                       statusUpdater.updateStatus(status);
                                    }
                                 }
                                 catch (SQLException e)
                                 {
                                    // This report carries only the failing statement. Its total is
                                    // not set, so it stays at the int default of zero.
                                    if (statusUpdater != null)
                                    {
                                       SqlScriptExecutorStatus status = new SqlScriptExecutorStatus();
                                       status.setStatusType(StatusType.FAILURE);
                                       status.getFailedStatements().add(statement);
                                       statusUpdater.updateStatus(status);
                                    }
                                    logger.warn("Failed to execute statement:\n" + statement, e);
                                    // Rethrown so the handler below rolls back the whole script.
                                    // No later statement of this chunk or of later chunks is run.
                                    throw e;
                                 }
                              }
                           }
                           else
                           {
                              try
                              {
                                 // Clearing first makes sure the batch holds exactly the
                                 // statements of this chunk.
                                 st.clearBatch();
                                 for (String statement : statements)
                                 {
                                    st.addBatch(statement);
                                 }
                                 st.executeBatch();
                                 // The whole chunk is counted at once, so reported progress jumps
                                 // by the chunk size: 3 before a chunk of five becomes 8.
                                 totalExecutedStatements += statements.length;
                                 if (statusUpdater != null)
                                 {
                                    SqlScriptExecutorStatus status = new SqlScriptExecutorStatus();
                                    status.setStatusType(StatusType.SUCCESS);
                                    status.setTotalExecuted(totalExecutedStatements);
                                    statusUpdater.updateStatus(status);
                                 }
                              }
                              catch (BatchUpdateException e)
                              {
                                 // Drivers report in one of two ways. Some give one count per
                                 // statement and mark failures with EXECUTE_FAILED. Others stop at
                                 // the first failure and give counts only for the statements
                                 // before it. Both shapes are handled below.
                                 int[] updateCounts = e.getUpdateCounts();
                                 if (statusUpdater != null)
                                 {
                                    SqlScriptExecutorStatus status = new SqlScriptExecutorStatus();
                                    status.setStatusType(StatusType.FAILURE);
                                    if (updateCounts.length > 0)
                                    {
                                       /*
                                        * some statements may have succeeded, so find the ones that
                                        * did not and add to the failure information
                                        */
                                       for (int i = 0; i < updateCounts.length; i++)
                                       {
                                          // The indexes line up with statements because the batch
                                          // was built from this same array, in order.
                                          if (updateCounts[i] == Statement.EXECUTE_FAILED)
                                          {
                                             status.getFailedStatements().add(statements[i]);
                                          }
                                          else
                                          {
                                             // Counted only when an updater is present, and only
                                             // for the report. The whole transaction is still
                                             // rolled back afterwards.
                                             totalExecutedStatements++;
                                          }
                                       }
                                       // a driver that stops at the first failure counts only the
                                       // statements before it
                                       if (updateCounts.length < statements.length)
                                       {
                                          // Example: five statements and three counts mean the
                                          // statement at index 3 failed. The statements after it
                                          // were never run.
                                          status.getFailedStatements().add(statements[updateCounts.length]);
                                       }
                                    }
                                    else
                                    {
                                       // no update counts available, so report all statements as
                                       // failed
                                       Collections.addAll(status.getFailedStatements(), statements);
                                    }
                                    // The total covers earlier chunks plus the statements of this
                                    // batch that succeeded.
                                    status.setTotalExecuted(totalExecutedStatements);
                                    statusUpdater.updateStatus(status);
                                 }
                                 // Logging repeats the same analysis on its own, so failures are
                                 // logged even when no updater is present.
                                 if (updateCounts.length > 0)
                                 {
                                    for (int i = 0; i < updateCounts.length; i++)
                                    {
                                       if (updateCounts[i] == Statement.EXECUTE_FAILED)
                                       {
                                          logger.warn("Failed to execute statement:\n"
                                             + statements[i], e);
                                       }
                                    }
                                    if (updateCounts.length < statements.length)
                                    {
                                       logger.warn("Failed to execute statement:\n"
                                          + statements[updateCounts.length], e);
                                    }
                                 }
                                 else
                                 {
                                    /*
                                     * with an empty update counts array it cannot be determined
                                     * which statement failed, so show them all
                                     */
                                    logger.warn("Failed to execute statements:\n"
                                       + Arrays.toString(statements), e);
                                 }
                                 // Rethrown so the handler below rolls back the whole script.
                                 throw e;
                              }
                           }
                        }
                     }
                     catch (SQLException | IOException | RuntimeException e)
                     {
                        /*
                         * exception aborted transaction (a failed statement or a failed read of
                         * the script) so rollback before trying another statement execution
                         */
                        rollback(conn);
                        // Rethrown after the rollback. The outer handlers log it with the script
                        // path.
                        throw e;
                     }
                     // auto-commit is off, so commit the work of the whole script at once
                     conn.commit();
                  }
                  finally
                  {
                     // The statement is closed after the commit or the rollback. Then the reader
                     // is closed, and only then the streams.
                     st.close();
                  }
               }
               finally
               {
                  // By its contract the reader leaves the stream open, so the streams are closed
                  // in the outer finally blocks.
                  reader.close();
               }
            }
            finally
            {
               bis.close();
            }
         }
         finally
         {
            fis.close();
         }
      }
      catch (SQLException e)
      {
         // Logged with the canonical path and rethrown unchanged. RuntimeExceptions pass through
         // without this log entry.
         logger.error("Failed to execute script " + file, e);
         throw e;
      }
      catch (IOException e)
      {
         logger.error("Failed to read script " + file, e);
         throw e;
      }
   }

   /**
    * Gets the reader implementing the sublanguage in use by the target database for the specified
    * {@code stream} of a source SQL script.
    * 
    * @param stream
    *           An input stream of a source SQL script
    * @return The reader instance for the sublanguage in use by the target database
    * @throws IOException
    */
   protected abstract SqlStatementReader getSqlStatementReader(InputStream stream)
      throws IOException;

   /**
    * Gets the reader implementing the sublenguage in use by the target database for the specified
    * {@code stream} of a source SQL script with the specified {@code encoding}.
    * 
    * @param stream
    *           An input stream of a source SQL script
    * @param encoding
    *           The encoding to use for the reader
    * @return The reader instance for the sublanguage in use by the target database
    * @throws IOException
    */
   protected abstract SqlStatementReader getSqlStatementReader(InputStream stream, String encoding)
      throws IOException;

   /**
    * Roll's back a connection no matter what state it is in, will not propagate and exception but
    * will record any problems that possibly occurred in the log
    * 
    * @param conn
    *           The connection to rollback
    */
   private void rollback(Connection conn)
   {
      try
      {
         // A failed rollback is only logged. The caller therefore sees the original statement or
         // read failure, not the rollback error.
         conn.rollback();
      }
      catch (SQLException e)
      {
         logger.warn("Unable to rollback transaction", e);
      }
   }
}
