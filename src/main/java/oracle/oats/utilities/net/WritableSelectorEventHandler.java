package oracle.oats.utilities.net;

import java.nio.channels.SocketChannel;

/**
 * Receives write-readiness events for a socket channel on the worker thread of its selector.
 */
public interface WritableSelectorEventHandler extends SelectorEventHandler
{
	/**
	 * Called when the socket is ready to be written without blocking on other I/O operations.
	 * @param channel SocketChannel
	 */
    public void onReadyToWrite(SocketChannel channel);
}
