package oracle.oats.utilities.net;

import java.nio.channels.SocketChannel;

/**
 * A non-null returned handler gets the accepted channel registered non-blocking with the accepting
 * worker.
 */
public interface ServerSocketEventHandler extends SelectorEventHandler {
	/**
	 * Called when the server socket channel has accepted a connection.
	 * 
	 * @param channel
	 *            the accepted channel
	 * @return the SelectorEventHandler to handle Socket events, or Null - if not interested
	 */
	public SelectorEventHandler onConnectionAccept(SocketChannel channel);
}
