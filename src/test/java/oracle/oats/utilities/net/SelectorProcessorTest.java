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

	@Test
	public void acceptedChannelReadsWhatClientWrites() throws Exception
	{
		SelectorProcessor processor = new SelectorProcessor("selector-test");
		StringBuffer received = new StringBuffer();
		CountDownLatch done = new CountDownLatch(1);

		ServerSocket server = processor.createServerSocket(new ServerSocketEventHandler() {
			public boolean onError(SelectableChannel channel, IOException exception) { return false; }
			public void onClosed(SelectableChannel channel, ClosedChannelException exception) {}
			public SelectorEventHandler onConnectionAccept(SocketChannel accepted) {
				return new Handler() {
					@Override
					public void onReadyToRead(SocketChannel channel) {
						ByteBuffer buffer = ByteBuffer.allocate(64);
						try {
							int count = channel.read(buffer);
							received.append(new String(buffer.array(), 0, Math.max(count, 0), StandardCharsets.US_ASCII));
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
						if (received.toString().equals("hello"))
							done.countDown();
					}
				};
			}
		});

		Socket client = processor.createSocket(new Handler() {
			private ByteBuffer out = ByteBuffer.wrap("hello".getBytes(StandardCharsets.US_ASCII));

			@Override
			public void onReadyToWrite(SocketChannel channel) {
				try {
					channel.write(out);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		});
		Thread.sleep(100); // both channels are polled before bind and connect
		processor.bind(server, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		processor.connect(client, server.getLocalSocketAddress());

		assertTrue(done.await(10, TimeUnit.SECONDS), "received: " + received);
		assertEquals("hello", received.toString());

		processor.shutdownAll();
		for (int i = 0; i < 100 && (server.getChannel().isOpen() || client.getChannel().isOpen()); i++)
			Thread.sleep(50);
		assertFalse(server.getChannel().isOpen());
		assertFalse(client.getChannel().isOpen());
	}
}
