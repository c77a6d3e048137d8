// Stand-in for the remote queue service that RemoteQueue talks to (localhost:7937 on a test host):
// reads the newline-terminated <Message action="enqueue|getOldest|clearQueue" .../> lines RemoteQueue
// writes, keeps one FIFO per queue name, and answers getOldest with the oldest value or the failure message.
package oracle.oats.utilities.remoteQueue;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class RemoteQueueServer implements Closeable {

	private static final Logger sLogger = Logger.getLogger(RemoteQueueServer.class.getName());

	private static final String FAILURE_MESSAGE = "<Message name=\"Result\"><Parameter result=\"FAILED\" /> </Message>";
	private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final Map<String, Queue<String>> m_queues = new HashMap<String, Queue<String>>();
	private final ServerSocket m_serverSocket;

	/** Listens on the loopback port given (0 for a free one) and serves each connection in its own thread. */
	public RemoteQueueServer(int iPort) throws IOException {
		m_serverSocket = new ServerSocket(iPort, 50, InetAddress.getLoopbackAddress());
		new Thread(this::acceptLoop, "RemoteQueueServer").start();
	}

	public static void main(String[] args) throws IOException {
		int iPort = args.length > 0 ? Integer.parseInt(args[0]) : RemoteQueue.DEFAULT_SERVICE_PORT;
		RemoteQueueServer server = new RemoteQueueServer(iPort);
		System.out.println("Remote queue service listening on localhost:" + server.getPort());
	}

	public int getPort() {
		return m_serverSocket.getLocalPort();
	}

	public void close() throws IOException {
		m_serverSocket.close();
	}

	private void acceptLoop() {
		try {
			while (true) {
				Socket s = m_serverSocket.accept();
				Thread t = new Thread(() -> serve(s), "RemoteQueueServer connection");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			sLogger.debug("Remote queue service stopped", e);
		}
	}

	private void serve(Socket s) {
		try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF8"))) {
			OutputStream os = s.getOutputStream();
			String sLine;
			while ((sLine = in.readLine()) != null) {
				String sAnswer = handleMessage(sLine);
				if (sAnswer != null) {
					os.write((sAnswer + System.lineSeparator()).getBytes("UTF8"));
					os.flush();
				}
			}
		} catch (IOException e) {
			sLogger.debug("Remote queue connection closed", e);
		}
	}

	private String handleMessage(String sMessage) {
		Map<String, String> attributes = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(sMessage);
		while (m.find()) attributes.put(m.group(1), m.group(2));
		String sAction = attributes.get("action");
		String sQueueName = attributes.get("queueName");
		synchronized (m_queues) {
			Queue<String> queue = m_queues.computeIfAbsent(sQueueName, k -> new ArrayDeque<String>());
			if ("enqueue".equals(sAction)) {
				queue.add(attributes.get("value"));
			} else if ("getOldest".equals(sAction)) {
				String sValue = queue.poll();
				return sValue != null ? sValue : FAILURE_MESSAGE;
			} else if ("clearQueue".equals(sAction)) {
				queue.clear();
			} else {
				sLogger.warn("Unknown message: " + sMessage);
			}
		}
		return null;
	}
}
