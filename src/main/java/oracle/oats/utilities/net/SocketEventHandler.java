package oracle.oats.utilities.net;

import java.nio.channels.SocketChannel;

/**
 * Registered for OP_READ, OP_WRITE and OP_CONNECT at once by SelectorWorker.register.
 */
public interface SocketEventHandler extends ReadableSelectorEventHandler, WritableSelectorEventHandler
{
	/**
	 * Called when the socket connection has been completed.
	 * @param channel SocketChannel
	 */
    public void onConnectComplete(SocketChannel channel);
}
