package oracle.oats.utilities.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p><code>SelectorProcessor</code> facilitates creation and processing
 * of multiple sockets using NIO Selectors.
 * <p>
 * This class supports creation of non-blocking Sockets and ServerSockets whose
 * I/O is event driven. An event handler is passed to this class
 * every time a new Socket or ServerSocket is created, and it receives the
 * selector events of the underlying channel in a worker thread.
 */
public class SelectorProcessor
{
	/**
	 * Shared by all workers of every processor.
	 */
	private static final Logger logger = Logger.getLogger(SelectorProcessor.class);

	/** Thread Group of all underlying processors */
	private final ThreadGroup threadGroup;

	/** Number of internal Worker Selectors */
	private final int workerCount;

	/** Internal Worker Selectors */
	private final SelectorWorker[] workers;

	/** Next round robin selector */
	private final AtomicInteger roundRobinOffset;

	/** Sockets hashed to SelectorProcessors */
	private final Map<SelectableChannel, SelectorWorker> channelWorkers = Collections.synchronizedMap(new WeakHashMap<SelectableChannel, SelectorWorker>());

	/**
	 * Creates a new SelectorProcessor that creates and executes Sockets over Selector's channels.
	 * The SelectorProcessor manages Socket objects based on the number of configured processors.
	 * Each selector is managed by its worker thread with an assigned priority.
	 * The default number of processors is equal to number of CPUs reported by Runtime.
	 * The default priority is {@link Thread#NORM_PRIORITY} for each processor.
	 * @param name String name of the Selector, where each Processor is numbered sequentially.
	 * @throws IOException
	 */
	public SelectorProcessor(String name) throws IOException
	{
		// One worker per reported CPU; a machine reporting 4 CPUs gets 4 selector threads.
		this(name, Runtime.getRuntime().availableProcessors(), Thread.NORM_PRIORITY);
	}

	/**
	 * Creates a new SelectorProcessor that creates and executes Sockets over Selector's channels.
	 * The SelectorProcessor manages Socket objects based on the number of configured processors.
	 * Each selector is managed by its worker thread with an assigned priority.
	 * @param name String name of the Selector, where each Processor is numbered sequentially.
	 * @param workerCount int number of processors
	 * @param priority Thread priority for worker processor threads
	 * @throws IOException
	 */
	public SelectorProcessor(String name, int workerCount, int priority) throws IOException
	{
		// workerCount must be at least 1: with 0 the first socket creation throws
		// ArithmeticException from floorMod.
		this.roundRobinOffset = new AtomicInteger(0);

		this.workerCount = workerCount;
		this.workers = new SelectorWorker[workerCount];
		this.threadGroup = new ThreadGroup(name);

		// Caps the priority; each worker reads this cap back as its own priority.
		threadGroup.setMaxPriority(priority);

		// All selectors are opened before any thread starts, so an IOException from Selector.open
		// leaves no started worker behind.
		for (int i = 0; i < workerCount; i++)
			workers[i] = new SelectorWorker(threadGroup, i);

		for (int i = 0; i < workerCount; i++)
			workers[i].start();
	}

	/**
	 * <P>Creates {@link ServerSocket}.
	 * <p>
	 * The socket is set to non-blocking I/O mode and its {@link ServerSocketChannel}
	 * is registered with a worker Selector.
	 * When a connection is accepted, {@link ServerSocketEventHandler#onConnectionAccept(SocketChannel)}
	 * receives the accepted {@link SocketChannel}.
	 * @param socketEventHandler {@link ServerSocketEventHandler} to receive Selector operations
	 * @return {@link ServerSocket} instance
	 * @throws IOException thrown by opening a new Socket channel or configuring it.
	 */
	public ServerSocket createServerSocket(ServerSocketEventHandler socketEventHandler) throws IOException
	{
		ServerSocketChannel socketChannel = ServerSocketChannel.open();
		ServerSocket socket = socketChannel.socket();

		// Must precede register, which rejects a channel in blocking mode.
		socketChannel.configureBlocking(false);

		SelectorWorker selectorWorker = workers[getNextWorkerIndex()];
		// A register failure is reported to the handler, not thrown, and the socket is still
		// returned.
		selectorWorker.register(socketChannel, socketEventHandler);
		// Recorded so bind and connect can find the worker that owns the channel's key. Weak keys
		// drop the entry once the channel is unreachable.
		channelWorkers.put(socketChannel, selectorWorker);

		return socket;
	}

	/**
	 * <p>Creates {@link Socket}.
	 * <p>
	 * The socket is set to non-blocking I/O mode and its {@link SocketChannel}
	 * is registered with a worker Selector.
	 * Because the Socket is non-blocking, one should call {@link #connect(Socket, SocketAddress)}
	 * to receive a connect call back to {@link SocketEventHandler#onConnectComplete(SocketChannel)}.
	 * <p>
	 * The {@link SocketEventHandler} receives events of selectable operations in a separate
	 * worker thread of the selected Selector.
	 * @param eventHandler {@link SocketEventHandler} to receive Selector operations
	 * @return {@link Socket} instance
	 * @see SocketEventHandler
	 * @throws IOException thrown by opening a new Socket channel or configuring it.
	 */
	public Socket createSocket(SocketEventHandler eventHandler) throws IOException
	{
		SocketChannel socketChannel = SocketChannel.open();
		Socket socket = socketChannel.socket();

		// Must precede register, which rejects a channel in blocking mode.
		socketChannel.configureBlocking(false);

		SelectorWorker selectorWorker = workers[getNextWorkerIndex()];
		selectorWorker.register(socketChannel, eventHandler);
		// Recorded so bind and connect can find the worker that owns the channel's key.
		channelWorkers.put(socketChannel, selectorWorker);

		return socket;
	}

	/**
	 * Binds a {@link ServerSocket} to an address.
	 *
	 * <p>The {@link ServerSocket} is expected to be created using {@link #createServerSocket(ServerSocketEventHandler)}.
	 * If a bind exception occurs then it is reported to the event handler registered
	 * for the socket's channel and rethrown.
	 * @param socket ServerSocket
	 * @param addr SocketAddress
	 * @throws IOException
	 */
	public void bind(ServerSocket socket, SocketAddress addr) throws IOException
	{
		try {
			socket.bind(addr);
		} catch (IOException e) {
			SelectableChannel channel = socket.getChannel();
			// Only sockets from createServerSocket have an entry in channelWorkers; for any other
			// socket get returns null.
			channelWorkers.get(channel).handleChannelIOException(e, channel);
			throw e;
		}
	}

	/**
	 * <p>Connects {@link Socket} to an address.
	 * <p>
	 * The {@link Socket} is expected to be created using {@link #createSocket(SocketEventHandler)}.
	 * If the connection operation fails then the error is reported to the {@link SocketEventHandler}
	 * associated with this socket channel and rethrown.
	 * @param socket Socket
	 * @param addr SocketAddress
	 * @return true if connection completed immediately and false otherwise
	 * @throws IOException
	 */
	public boolean connect(Socket socket, SocketAddress addr) throws IOException
	{
		SocketChannel channel = socket.getChannel();

		 try {
			// True only if the connection completed at once; otherwise the worker completes it on
			// OP_CONNECT and calls onConnectComplete.
			return channel.connect(addr);
		} catch (IOException e) {
			// Only sockets from createSocket have an entry in channelWorkers.
			channelWorkers.get(channel).handleChannelIOException(e, channel);
			throw e;
		}
	}

	/**
	 * Sends a signal to all relevant threads to interrupt their work
	 * and terminate execution.
	 */
	public void shutdownAll()
	{
		// Interrupting a thread blocked in select makes select return with the interrupt flag
		// still set, which the worker turns into exit.
		threadGroup.interrupt();
	}

	/**
	 * Selects next round robin worker.
	 * @return index of the next worker
	 */
	private int getNextWorkerIndex()
	{
		// floorMod keeps the index non-negative after the counter wraps past Integer.MAX_VALUE:
		// with 4 workers, -2147483647 % 4 is -3, but floorMod gives 1.
		return Math.floorMod(roundRobinOffset.getAndIncrement(), workerCount);
	}

	/**
	 * Worker thread managing a batch of channels with its own Selector.
	 * <p>
	 * For each channel, the worker uses a {@link SelectorEventHandler} to deliver
	 * selector events, which include:
	 * <ul>
	 * <li>onConnectComplete
	 * <li>onReadyToRead
	 * <li>onReadyToWrite
	 * <li>onConnectionAccept
	 * <li>onError
	 * <li>onClosed
	 * </ul>
	 * <p>
	 * When a Selector receives the events it processes them
	 * and skips to the next selection key until all events are processed.
	 */
	class SelectorWorker extends Thread
	{
		/**
		 * Selector that is used to read and write using
		 * channel instances.
		 */
		private final Selector selector;

		/**
		 * Whether the worker thread should terminate.
		 */
		private boolean exit;

		/**
		 * Creates a new selector worker with a priority of thread group specified.
		 * @param group ThreadGroup containing worker thread
		 * @param threadNumber int number of the thread worker for naming purposes
		 * @throws IOException thrown if the selector can not be opened
		 */
		public SelectorWorker(ThreadGroup group, int threadNumber) throws IOException
		{
			// A null Runnable makes the thread run the overridden run(). The name is the group
			// name plus the index, e.g. "net0".
			super(group, null, group.getName() + threadNumber);

		    setPriority(group.getMaxPriority());
			// exit is read and written only on this thread, so it needs no synchronization.
			exit = false;
			selector = Selector.open();
		}

		/**
		 * Waits for selected channel events and dispatches them to the
		 * event handlers until the thread is interrupted, then closes
		 * all remaining channels and the selector.
		 */
		public void run()
		{
			try {
				while (!exit)
				{
					int selectedKeys = 0;

					try {
						// Blocks until a key is ready, wakeup is called, or the thread is
						// interrupted.
						selectedKeys = selector.select();
						// interrupted() also clears the flag; this is the only way exit becomes
						// true.
						if (interrupted())
							exit = true;

					} catch (IOException e) {
						// selectedKeys stays 0, so this pass dispatches nothing and select is
						// retried.
						logger.error("Selector has thrown an error on select operation", e);
					}

					// Shutdown path. Selected keys are discarded undelivered, every open
					// registered channel is closed, and the loop then ends.
					if (exit)
					{
						/*
						 * Remove all keys that have been selected,
						 * but not processed.
						 */
						for (Iterator<?> itSelectedKeys = selector.selectedKeys().iterator(); itSelectedKeys.hasNext();)
						{
							itSelectedKeys.next();
							itSelectedKeys.remove();
						}

						/*
						 * Close all channels that are not cancelled.
						 */
						for (Iterator<?> itKeys = selector.keys().iterator(); itKeys.hasNext();)
						{
							SelectionKey key = (SelectionKey) itKeys.next();
							if (key.isValid())
							{
								SelectableChannel channel = key.channel();

								if (channel.isOpen()) {
									try {
										// Closing a channel cancels its keys, so no handler is
										// notified of it.
										channel.close();
									} catch (IOException e) {
										logger.info("I/O exception closing channel", e);
									}
								}
							}
						}
					}
					else if (selectedKeys > 0)
					{
						/*
						 * Process all keys that have been selected by the worker thread.
						 */
						for (Iterator<?> itSelectedKeys = selector.selectedKeys().iterator(); itSelectedKeys.hasNext();) {
							SelectionKey key = (SelectionKey) itSelectedKeys.next();
							// A handler call earlier in this pass may have cancelled the key.
							if (key.isValid()) {
								Object attachment = key.attachment();

								/*
								 * If the handler implements SocketEventHandler, then match each event
								 * and execute notification listener based on the following rules:
								 * <p>
								 * If the key results in connect notification and fails, notify the SocketEventHandler
								 * using <code>onError</code> or <code>onClosed</code>. If the key succeeds in connect, then the
								 * SocketEventHandler is notified of connection success.
								 * <p>
								 * If the key is set to readable and/or writable, then the SocketEventHandler
								 * is notified of IO readable/writable.
								 *
								 */
								if (attachment instanceof SocketEventHandler)
								{
									SocketEventHandler eventHandler = (SocketEventHandler) attachment;
									SocketChannel eventChannel = (SocketChannel) key.channel();

									// Without a pending connection, finishConnect has nothing to
									// finish.
									if (key.isConnectable() && eventChannel.isConnectionPending()) {
										try
										{
			    							// The handlers are caught by three catch clauses so
			    							// one failing handler cannot end the worker thread.
			    							// Any other Error still ends it, and the finally block
			    							// closes the selector.
			    							if (eventChannel.finishConnect()) {
			    								try
			    								{
			    									eventHandler.onConnectComplete(eventChannel);
			    								}
			    								catch (LinkageError e)
			    								{
			    									handleHandlerError(e, eventHandler);
			    								}
			    								catch (AssertionError e)
			    								{
			    									handleHandlerError(e, eventHandler);
			    								}
			    								catch (Exception e)
			    								{
			    									handleHandlerError(e, eventHandler);
			    								}
			    							}
			    							else
			    							{
			    								logger.error("Something went terribly wrong - SelectionKey is ready for connect, but finishConnect is false. Key will be cancelled.");
			    								// Cancelling stops the key from being selected again
			    								// for connect.
			    								key.cancel();
			    							}
	    								}
	    								catch (IOException e)
	    								{
	    									// A ClosedChannelException here cancels the key before
	    									// onClosed is called.
	    									handleChannelIOException(key, e, eventChannel, eventHandler);
	    								}
									}

									// Rechecked because a failed connect may have cancelled the
									// key, and reading ready ops of a cancelled key throws
									// CancelledKeyException.
									if (key.isValid() && key.isReadable()) {
										try
										{
											eventHandler.onReadyToRead(eventChannel);
			    						}
			    						catch (LinkageError e)
			    						{
			    							handleHandlerError(e, eventHandler);
			    						}
			    						catch (AssertionError e)
			    						{
			    							handleHandlerError(e, eventHandler);
			    						}
			    						catch (Exception e)
			    						{
			    							handleHandlerError(e, eventHandler);
			    						}
									}

									// Rechecked because onReadyToRead may have cancelled or closed
									// the key.
									if (key.isValid() && key.isWritable()) {
										try
										{
											eventHandler.onReadyToWrite(eventChannel);
			    						}
			    						catch (LinkageError e)
			    						{
			    							handleHandlerError(e, eventHandler);
			    						}
			    						catch (AssertionError e)
			    						{
			    							handleHandlerError(e, eventHandler);
			    						}
			    						catch (Exception e)
			    						{
			    							handleHandlerError(e, eventHandler);
			    						}
									}
								}

								// Checked independently of the socket branch, not as an else.
								if (attachment instanceof ServerSocketEventHandler)
								{
									ServerSocketEventHandler eventHandler = (ServerSocketEventHandler) attachment;
									ServerSocketChannel eventChannel = (ServerSocketChannel) key.channel();

									// accept on an unbound server channel throws
									// NotYetBoundException. The channel is registered before bind
									// is called.
									if (key.isAcceptable() && eventChannel.socket().isBound()) {
										try
										{
	    									// In non-blocking mode, accept returns null when no
	    									// connection is pending.
	    									SocketChannel socketChannel = eventChannel.accept();
	    									try
	    									{
	    										SelectorEventHandler selectorEventHandler = socketChannel == null ? null : eventHandler.onConnectionAccept(socketChannel);
	    										// The accepted channel joins this worker, not the
	    										// round robin, and gets no entry in channelWorkers.
	    										// configureBlocking returns the same channel.
	    										if (selectorEventHandler != null)
	    											register(socketChannel.configureBlocking(false), selectorEventHandler);
	    									}
		    								catch (LinkageError e)
		    								{
		    									handleHandlerError(e, eventHandler);
		    								}
		    								catch (AssertionError e)
		    								{
		    									handleHandlerError(e, eventHandler);
		    								}
		    								catch (Exception e)
		    								{
		    									handleHandlerError(e, eventHandler);
		    								}
	    								}
	    								catch (IOException e)
	    								{
	    									handleChannelIOException(key, e, eventChannel, eventHandler);
	    								}
									}
								}
							}

							// The selector never clears this set itself. A key left in it would be
							// dispatched again on the next pass.
							itSelectedKeys.remove();
						}
					}
				}
    		} finally {
    			try
    			{
					// Runs however the loop ends, including when an uncaught Error escapes a
					// handler.
					selector.close();
				} catch (IOException e)
				{
					logger.info("I/O exception closing selector", e);
				}
    		}
		}

		/**
		 * Reports an I/O exception of the channel to the event handler
		 * registered for the channel with this worker's selector.
		 * @param e IOException causing the error
		 * @param channel SelectableChannel that caused the exception
		 */
	    public void handleChannelIOException(IOException e, SelectableChannel channel)
	    {
	    	// The channel must be registered with this selector, or keyFor returns null.
	    	SelectionKey key = channel.keyFor(selector);
	    	SelectorEventHandler handler = (SelectorEventHandler) key.attachment();

	    	handleChannelIOException(key, e, channel, handler);
	    }

	    /**
	     * Logs handler errors with appropriate warnings.
	     * @param cause Throwable
	     * @param eventHandler Object
	     */
	    private void handleHandlerError(Throwable cause, Object eventHandler)
	    {
	    	// Exceptions thrown by a handler are logged as warnings, while LinkageError and
	    	// AssertionError are logged as errors.
	    	Level level = Level.ERROR;

	    	if (cause instanceof Exception)
    			level = Level.WARN;

	    	logger.log(level, "SocketEventHandler " + eventHandler.toString() + " has terminated abnormally", cause);
	    }

		/**
		 * Handles IOException caused by a broken network or events initiated by
		 * Non-Blocking Socket API.
		 * @param key SelectionKey of the channel, may be null
		 * @param e IOException causing the error
		 * @param channel SelectableChannel that caused the exception
		 * @param eventHandler SelectorEventHandler to notify
		 */
		private void handleChannelIOException(SelectionKey key, IOException e, SelectableChannel channel, SelectorEventHandler eventHandler)
		{
			// A closed channel's key is cancelled so the selector stops reporting it. The key is
			// null when the failure came from register.
			if (e instanceof ClosedChannelException)
			{
				if (logger.isDebugEnabled())
					logger.debug("Channel " + channel + " is closed, cancelling key");

				if (key != null)
					key.cancel();

				eventHandler.onClosed(channel, (ClosedChannelException) e);
			}
			else
			{
				eventHandler.onError(channel, e);
			}
		}

		/**
		 * Registers the channel with this worker's selector for the operations
		 * supported by the event handler.
		 * @param channel SelectableChannel to register
		 * @param eventHandler SelectorEventHandler attached to the channel's key
		 */
		public void register(SelectableChannel channel, SelectorEventHandler eventHandler)
		{
			// A handler implementing neither interface registers with no interest ops and is never
			// selected.
			int ops = 0;

			if (eventHandler instanceof SocketEventHandler)
				ops |= SelectionKey.OP_READ | SelectionKey.OP_WRITE | SelectionKey.OP_CONNECT;

			if (eventHandler instanceof ServerSocketEventHandler)
				ops |= SelectionKey.OP_ACCEPT;

			try
			{
				channel.register(selector, ops, eventHandler);
			}
			catch (IOException e)
			{
				handleChannelIOException(null, e, channel, eventHandler);
			}
			// Makes a blocked select return so the next pass uses the updated key set.
			selector.wakeup();
		}
	}
}
