package oracle.oats.utilities.shutdown;

import java.net.Socket;
import java.util.Set;

/**
 * An interface for operations on the collection of blocked Sockets
 */
public interface IBlockedSocketHolder
{
    /**
     * Add a socket that has an operation submitted to it.
     * 
     * @param socket
     *            Socket to be added
     */
    public boolean add(Socket socket);

    /**
     * Remove a socket whose operation is finished
     * 
     * @param socket
     *            Socket to be removed
     */
    public boolean remove(Socket socket);

    /**
     * Get the set of blocked sockets
     * 
     * @return the sockets being blocked
     */
    public Set<Socket> getSocketSet();
}
