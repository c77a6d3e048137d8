/*
 * Drives SelectorProcessor over loopback. A server socket and a client socket are registered with
 * handlers, then bound and connected, and the accepted channel's handler collects what the client
 * writes. Latches let the test thread wait for callbacks on the selector thread: the first
 * message, the hang-up and a second client's message. Twenty server sockets are then created and
 * bound to check the acceptor never receives a null channel. Last, shutdownAll must close both the
 * server and client channels.
 */
package oracle.oats.utilities.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

public class SelectorProcessorTest
{
	/** Socket handler ignoring every event its subclass does not override. */
	static class Handler implements SocketEventHandler
	{
		public boolean onError(SelectableChannel channel, IOException exception) { return false; }
		public void onClosed(SelectableChannel channel, ClosedChannelException exception) {}
		public void onConnectComplete(SocketChannel channel) {}
		public void onReadyToRead(SocketChannel channel) {}
		public void onReadyToWrite(SocketChannel channel) {}
	}

	/** Client handler writing its text once connected. */
	static class Writer extends Handler
	{
		/**
		 * Holds the unsent bytes; each write moves its position forward, so a partial write
		 * resumes on the next ready-to-write event.
		 */
		private final ByteBuffer out;

		Writer(String text) { out = ByteBuffer.wrap(text.getBytes(StandardCharsets.US_ASCII)); }

		@Override
		public void onReadyToWrite(SocketChannel channel) {
			try {
				channel.write(out);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void acceptedChannelReadsWhatClientWrites() throws Exception
	{
		SelectorProcessor processor = new SelectorProcessor("selector-test", 1, Thread.NORM_PRIORITY);
		// A StringBuffer is used because the selector thread appends while the test thread reads.
		StringBuffer received = new StringBuffer();
		CountDownLatch done = new CountDownLatch(1);
		CountDownLatch hungUp = new CountDownLatch(1);
		CountDownLatch again = new CountDownLatch(1);
		// Counts accept callbacks that arrive with no accepted channel.
		AtomicInteger nullAccepts = new AtomicInteger();

		ServerSocketEventHandler acceptor = new ServerSocketEventHandler() {
			public boolean onError(SelectableChannel channel, IOException exception) { return false; }
			public void onClosed(SelectableChannel channel, ClosedChannelException exception) {}
			public SelectorEventHandler onConnectionAccept(SocketChannel accepted) {
				if (accepted == null)
					nullAccepts.incrementAndGet();
				return new Handler() {
					@Override
					public void onReadyToRead(SocketChannel channel) {
						ByteBuffer buffer = ByteBuffer.allocate(64);
						try {
							int count = channel.read(buffer);
							if (count == -1) { // the peer hung up
								channel.close();
								hungUp.countDown();
							}
							// Math.max turns the -1 from end of stream into a length of 0.
							received.append(new String(buffer.array(), 0, Math.max(count, 0), StandardCharsets.US_ASCII));
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
						// An exact match means the latch opens only after all five bytes have
						// arrived, whether in one read or several.
						if (received.toString().equals("hello"))
							done.countDown();
						// The second client's bytes append to the same buffer, so the full text
						// becomes "helloagain".
						if (received.toString().equals("helloagain"))
							again.countDown();
					}
				};
			}
		};
		ServerSocket server = processor.createServerSocket(acceptor);
		Socket client = processor.createSocket(new Writer("hello"));
		Thread.sleep(100); // both channels are polled before bind and connect
		// Port 0 lets the system choose a free port, and getLocalSocketAddress then reports the
		// port actually bound.
		processor.bind(server, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		processor.connect(client, server.getLocalSocketAddress());

		// await returns false after 10 seconds instead of hanging, and the message shows what had
		// arrived by then.
		assertTrue(done.await(10, TimeUnit.SECONDS), "received: " + received);
		assertEquals("hello", received.toString());

		// the first client hangs up and its handler closes the accepted channel; a new client is still served
		client.close();
		assertTrue(hungUp.await(10, TimeUnit.SECONDS));
		client = processor.createSocket(new Writer("again"));
		processor.connect(client, server.getLocalSocketAddress());
		assertTrue(again.await(10, TimeUnit.SECONDS), "received: " + received);
		// server sockets polled just before their bind find no pending connection
		for (int i = 0; i < 20; i++) {
			// Each new server socket gets 5 ms to be polled before it is bound.
			ServerSocket polled = processor.createServerSocket(acceptor);
			Thread.sleep(5);
			processor.bind(polled, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		}
		Thread.sleep(100);
		// After a 100 ms pause for pending callbacks, no accept may have seen a null channel.
		assertEquals(0, nullAccepts.get());

		processor.shutdownAll();
		// Closing may finish after shutdownAll returns, so the loop waits up to 100 × 50 ms = 5
		// seconds.
		for (int i = 0; i < 100 && (server.getChannel().isOpen() || client.getChannel().isOpen()); i++)
			Thread.sleep(50);
		assertFalse(server.getChannel().isOpen());
		assertFalse(client.getChannel().isOpen());
	}
}
