package oracle.oats.utilities.shutdown;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;

/**
 * Socket factory to generate sockets with proxies built in
 */
public class ProxySocketFactory
{
    /**
     * Create a socket from socket proxy
     * 
     * @return A empty socket proxy
     */
    public static Socket createSocket()
    {
        // Returns an unconnected socket; both connect overloads of it funnel through doConnect.
        return new SocketProxy();
    }

    /**
     * Create a socket with a socket implementation proxy
     * 
     * @param impl
     *            Proxied socket implementation
     * @return Socket with implementation proxy
     * @throws SocketException
     */
    public static Socket createSocket(SocketImpl impl)
    throws SocketException
    {
        return new SocketProxy(impl);
    }

    /**
     * A socket proxy that routes connect calls through a single method
     */
    private static class SocketProxy extends Socket
    {
        private SocketProxy(SocketImpl impl) 
        throws SocketException
        {
            super(impl);
        }

        private SocketProxy()
        {
            super();
        }

        /*
         * Override connect to execute blocking operations
         */
        @Override
        public void connect(SocketAddress endpoint, int timeout)
        throws IOException
        {
            // The timeout is in milliseconds; Socket rejects a negative value.
            doConnect(this, endpoint, timeout);
        }

        @Override
        public void connect(SocketAddress endpoint)
        throws IOException
        {
            // Timeout 0 means wait with no limit, as in Socket; delegating keeps every connect on
            // one path.
            connect(endpoint, 0);
        }

        private void doConnect(Socket socket, SocketAddress endpoint, int timeout) 
        throws IOException
        {
            try
            {
                // Any IOException, including SocketTimeoutException when the timeout expires,
                // reaches the caller unchanged.
                super.connect(endpoint, timeout);
            }
            catch (IOException e)
            {
                // Simply propagate
                throw e;
            }
        }
    }
}
