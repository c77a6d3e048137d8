package oracle.oats.utilities.net;

import java.nio.channels.SocketChannel;

/**
 * Receives read-readiness events for a socket channel on the worker thread of its selector.
 */
public interface ReadableSelectorEventHandler extends SelectorEventHandler
{
	/**
	 * Called when the socket is ready to be read without waiting on other I/O operations.
	 * @param channel SocketChannel
	 */
    public void onReadyToRead(SocketChannel channel);
}
