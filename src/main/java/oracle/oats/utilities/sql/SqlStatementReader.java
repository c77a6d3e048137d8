package oracle.oats.utilities.sql;

import java.io.IOException;

/** Defines the interface to read statements from a sql file. */
public interface SqlStatementReader
{
   /**
    * Change the behavior of {@code next} to try and maximize batched sql statements returned from
    * {@code next}
    * 
    * @param value
    *           If {@code true}, try and maximize the number of batched sql calls, otherwise just
    *           return entries in oracle quasi batched fashion
    */
   public void setMaximizeBatching(boolean value);

   /**
    * Returns the mode set through setMaximizeBatching. The script runner always turns it on, so
    * one getNext call can return many statements, which then run as a single batch.
    */
   public boolean getMaximizeBatching();

   /**
    * Performs sql statement type recognition on the input stream, keeping internal state on the
    * type chunk found in the file and the file read position so that {@code getNext} will get the
    * statements for the chunk.
    * 
    * @return {@code true} if a table type statement found starting from the read pointer,
    *         {@code false} if not
    * @throws IOException
    *            If there was an error performing i/o on the stream
    */
   public boolean findNext() throws IOException;

   /**
    * Gets the next chunk of sql statements
    * 
    * @return The next set of sql statements, this entry will never be an empty array but could be
    *         null if end of stream was reached
    */
   public String[] getNext();

   /**
    * gets the upgrade comments for a specific statement
    * 
    * @return the upgrade comments
    * @throws IOException
    */
   public String getUpgradeComments() throws IOException;

   /**
    * close any opened resources in the object , the internal stream will not be closed however. in
    * the event this is not called, use of the ojbect should not be attempted
    * 
    * @throws IOException
    *            summarily should not be thrown
    */
   public void close() throws IOException;
}
