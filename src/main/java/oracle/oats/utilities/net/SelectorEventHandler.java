package oracle.oats.utilities.net;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;

/**
 * Base of all handlers. Errors and closes arrive on a worker thread, or on the calling thread from
 * bind, connect or register.
 */
public interface SelectorEventHandler
{
	/**
	 * Called when the socket channel detects an error on an I/O operation.
	 * @param channel SelectableChannel
	 * @param exception IOException
	 * @return boolean
	 */
    public boolean onError(SelectableChannel channel, IOException exception);

    /**
	 * Called when an operation on the socket channel fails because the channel is closed.
	 * @param channel SelectableChannel
	 * @param exception ClosedChannelException
	 */
    public void onClosed(SelectableChannel channel, ClosedChannelException exception);
}
