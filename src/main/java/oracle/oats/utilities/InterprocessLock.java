package oracle.oats.utilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * This is an IPC-based lock to coordinate access to shared objects across processes. An example of using this class is below:
 * 
 * <pre>
 *  final InterprocessLock lock = new InterprocessLock(someFile);
 * 
 *  try
 *  {
 *      if (lock.lock() == InterprocessLock.LockState.THIS_LOCKED)
 *      {
 *          // Access shared resources...
 *      }
 *  }
 *  finally
 *  {
 *      // Should release the lock, otherwise, there might be a risk 
 *      // of a deadlock if the VM restarts
 *      lock.release();
 *  }
 * </pre>
 * 
 * 
 */
public class InterprocessLock
{
    /**
     * Represents the state of the IPC lock.
     */
    public enum LockState
    {
        /** The file is not locked. */
        NOT_LOCKED,
        /** The file has been locked by this VM. */
        THIS_LOCKED,
        /** The file is already locked by this VM. */
        ALREADY_LOCKED,
        /** The file has been locked by another VM. */
        ANOTHER_LOCKED
    }

    private final File m_lockFile;

    /**
     * Both fields are set while this instance holds the lock and are cleared together by release.
     */
    private FileLock m_fileLock;
    private RandomAccessFile m_raFile;

    /**
     * Creates a new IPC-based lock based on the given lock file.
     * 
     * @param lockFile The file that should be locked.
     */
    public InterprocessLock(File lockFile)
    {
        m_lockFile = lockFile;
    }

    /**
     * Attempts to lock the underlying file held by this IPC lock. Typically, if the file was locked by another 
     * VM, this returns immediately.
     * 
     * @return The current lock state after this method has returned.
     * 
     * @throws IOException If an I/O error occurs.
     */
    public synchronized LockState lock() throws IOException
    {
        // A repeated call on the same instance reports ALREADY_LOCKED, never a second THIS_LOCKED.
        if (m_fileLock != null)
        {
            return LockState.ALREADY_LOCKED;
        }

        // Open the file
        m_raFile = new RandomAccessFile(m_lockFile, "rw");

        // Lock the file
        try
        {
            // This takes an exclusive lock on the first byte only and does not block; null means
            // another process holds it. Every user must lock this same range for the locks to
            // conflict.
            m_fileLock = m_raFile.getChannel().tryLock(0, 1, false);

            return m_fileLock != null ? LockState.THIS_LOCKED : LockState.ANOTHER_LOCKED;
        }
        catch (OverlappingFileLockException e)
        {
            // Another channel in this JVM holds the range, for example a second InterprocessLock
            // on the same file.
            m_fileLock = null;

            return LockState.ALREADY_LOCKED;
        }
        finally
        {
            // Closing the file would drop the lock, so keep it open while the lock is held
            if (m_fileLock == null)
            {
                m_raFile.close();
                m_raFile = null;
            }
        }
    }

    /**
     * Releases the lock currently held on the underlying file.
     */
    public synchronized void release()
    {
        if (m_fileLock != null)
        {
            try
            {
                // Errors are ignored so the state is always cleared; release may be called
                // repeatedly or when nothing is held.
                m_fileLock.release();
            }
            catch (IOException e)
            {
            }
            m_fileLock = null;
        }
        if (m_raFile != null)
        {
            try
            {
                m_raFile.close();
            }
            catch (IOException e)
            {
            }
            m_raFile = null;
        }
    }

    /**
     * Returns the current lock state of the managed lock.
     * 
     * @return The current lock state; will never return {@link LockState#THIS_LOCKED}.
     * 
     * @throws IOException If an I/O error occurs.
     */
    public synchronized LockState getLockState() throws IOException
    {
        // Held by this instance.
        if (m_fileLock != null)
        {
            return LockState.ALREADY_LOCKED;
        }

        try
        {
            // Opening with "rw" creates the file when absent; FileNotFoundException arises only
            // when it cannot be opened or created, for example with a missing parent directory.
            RandomAccessFile temp = new RandomAccessFile(m_lockFile, "rw");
            FileLock tempLock = null;
            try
            {
                // The probe briefly holds the lock, so another process trying at the same moment
                // sees it as taken.
                tempLock = temp.getChannel().tryLock(0, 1, false);

                if (tempLock != null)
                {
                    tempLock.release();

                    return LockState.NOT_LOCKED;
                }

                return LockState.ANOTHER_LOCKED;
            }
            catch (OverlappingFileLockException e)
            {
                return LockState.ALREADY_LOCKED;
            }
            finally
            {
                // Closing also releases tempLock if it is still held.
                temp.close();
            }
        }
        catch (FileNotFoundException e)
        {
            // File does not exist, so it can't be locked; create it upon locking
            return LockState.NOT_LOCKED;
        }
    }

    /**
     * Returns the file managed by this lock instance.
     * 
     * @return The file managed by this lock; never <code>null</code>.
     */
    public synchronized File getLockFile()
    {
        return m_lockFile;
    }
}
