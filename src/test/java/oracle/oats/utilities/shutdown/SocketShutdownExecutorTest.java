/*
 * Checks the shared SocketShutdownExecutor. Sockets from ProxySocketFactory can be registered and
 * unregistered one at a time. Shutdown closes a registered socket that another thread is blocked
 * reading, so the read fails with a SocketException and the executor is left shut down with an
 * empty set.
 */
package oracle.oats.utilities.shutdown;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class SocketShutdownExecutorTest
{
    @Test
    public void shutdownClosesBlockedSockets() throws Exception
    {
        SocketShutdownExecutor executor = SocketShutdownExecutor.getInstance();
        List<Socket> sockets = new ArrayList<Socket>();
        // Each of the 201 add and remove calls must return true, and the set must hold all 201 in
        // between and be empty after.
        for (int i = 0; i < 201; i++)
        {
            sockets.add(ProxySocketFactory.createSocket());
            assertTrue(executor.add(sockets.get(i)));
        }
        assertEquals(201, executor.getSocketSet().size());
        for (Socket socket : sockets)
        {
            assertTrue(executor.remove(socket));
        }
        assertTrue(executor.getSocketSet().isEmpty());

        // With backlog 1 on loopback, the connect completes without an accept, and since nothing
        // is ever written, the read below blocks.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            Socket socket = ProxySocketFactory.createSocket();
            socket.connect(server.getLocalSocketAddress());
            executor.add(socket);
            FutureTask<Integer> read = new FutureTask<Integer>(() -> socket.getInputStream().read());
            new Thread(read).start();
            // The pause lets the reader thread enter its blocking read before shutdown runs.
            Thread.sleep(200);

            executor.shutdown();
            // The read's exception surfaces from get wrapped in ExecutionException, and the
            // ten-second bound stops a missed close from hanging the test.
            ExecutionException e = assertThrows(ExecutionException.class, () -> read.get(10, TimeUnit.SECONDS));
            assertInstanceOf(SocketException.class, e.getCause());
            assertTrue(socket.isClosed());
            assertTrue(executor.isShutdown());
            assertTrue(executor.getSocketSet().isEmpty());
        }
    }
}
