package oracle.oats.utilities.shutdown;

import java.io.IOException;
import java.net.Socket;
import java.util.Comparator;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * SocketShutdownExecutor implements IShutdownExecutor interface and provides
 * safe shutdown mechanism. SocketShutdownExecutor follows singleton pattern to
 * provide only one instance per JVM. Mainly used to close blocked sockets when
 * the process is asked to shutdown
 */
public class SocketShutdownExecutor implements IShutdownExecutor,
        IBlockedSocketHolder
{
    private volatile boolean shutdownFlag = false;
    // Sockets are compared by identity only; distinct sockets are never equal
    private ConcurrentSkipListSet<Socket> blockingSocketSet = new ConcurrentSkipListSet<Socket>(
            new Comparator<Socket>()
            {
                @Override
                public int compare(Socket o1, Socket o2)
                {
                    if (o1 == o2)
                    {
                        return 0;
                    }

                    return Integer.compare(System.identityHashCode(o1), System.identityHashCode(o2));
                }
            });
    /**
     * Volatile so threads that skip the lock see a fully constructed instance.
     */
    private static volatile SocketShutdownExecutor instance;

    /**
     * @return SocketShutdownExecutor instance per JVM basis
     */
    public static SocketShutdownExecutor getInstance()
    {
        // Double checked locking to avoid expensive lock
        if (null == instance)
        {
            synchronized(SocketShutdownExecutor.class)
            {
                if (null == instance)
                {
                    instance = new SocketShutdownExecutor();
                }
            }
        }

        return instance;
    }

    @Override
    public boolean isShutdown()
    {
        return shutdownFlag;
    }

    @Override
    public void shutdown()
    {
        // Set before closing so isShutdown reports true before any socket is closed.
        shutdownFlag = true;

        // The skip-list set's iterator tolerates removal during the loop without
        // ConcurrentModificationException.
        for (Socket socket : blockingSocketSet)
        {
            try
            {
                socket.close();
                // Only reached if close succeeds; a socket whose close throws stays in the set.
                remove(socket);
            }
            catch (IOException e)
            {
                // Nothing useful could be done here
            }
        }
    }

    @Override
    public boolean add(Socket s)
    {
        try
        {
            // Returns true even if the socket was already present; a null socket throws
            // NullPointerException, giving false.
            blockingSocketSet.add(s);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public boolean remove(Socket s)
    {
        try
        {
            // Returns true even when the socket was absent.
            blockingSocketSet.remove(s);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    @Override
    public Set<Socket> getSocketSet()
    {
        // This is the live set, so changes through it affect what shutdown closes.
        return blockingSocketSet;
    }

    // Singleton
    private SocketShutdownExecutor()
    {
    }
}
