package oracle.oats.utilities.netconfmon;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.oats.i18n.CommonResourceBundle;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Network Configuration Monitor for OATS.
 * <p>
 * This tool restarts OATS Agent and Controller services when the network interfaces of the machine change.
 * <p>
 * On start, the tool enumerates all interfaces (including sub-interfaces) and remembers them. It then executes
 * an infinite loop with 10-seconds delay between each iteration. During each iteration network interfaces are
 * enumerated again. Should an interface be new or changed, should a known interface change its up/down state,
 * or should the number of interfaces differ from the remembered one, the services are restarted and the new
 * set of interfaces is remembered for the next iteration.
 * <p>
 * Services are restarted with two commands:
 * <pre>
 *  net stop
 *  net start
 * </pre>
 * If a command fails, then a message is logged.
 * <p>
 * Configuration file for logging (log4j.xml) is expected to be provided through <b>log4j.configuration</b>
 * property.
 */
public class NetConfMonMain
{
	/** Timeout in seconds to stop an OATS service. */
	private static final long STOP_TIMEOUT_SEC = 120;

	/** Timeout in seconds to start an OATS service. */
	private static final long START_TIMEOUT_SEC = 300;

	/** Number of milliseconds between scans for the network adapters. */
	private static final long CHECK_PERIOD_MS = 10000;

	/** Logger instance. */
	private static final Logger logger = Logger.getLogger(NetConfMonMain.class);

	/** Interfaces that are known to this tool. */
	private final Map<NetworkInterface, Boolean> currentIfs = new HashMap<NetworkInterface, Boolean>();

	/** Resource bundle. */
	private final CommonResourceBundle resourceBundle = new CommonResourceBundle("oracle/oats/utilities/netconfmon/ApplicationResources");

	/** Command line arguments. */
	private final String[] args;

	/**
	 * Main method.
	 *
	 * @param args
	 *            command line arguments
	 */
	public static void main(final String[] args)
	{
		(new NetConfMonMain(args)).run();
	}

	/**
	 * Constructor.
	 *
	 * @param args
	 *            command line arguments
	 */
	public NetConfMonMain(final String[] args)
	{
		this.args = args;
	}

	/**
	 * Configures logging and runs the monitoring loop.
	 */
	public void run()
	{
		// Re-reads the log4j file every 15000 ms, i.e. 15 seconds, so logging can change without a
		// restart.
		DOMConfigurator.configureAndWatch(System.getProperty("log4j.configuration"), 15000);

		try
		{
			// The baseline is taken before the loop, so the first comparison runs one period
			// later.
			initializeIfs();

			while (true)
			{
				Thread.sleep(CHECK_PERIOD_MS);

				checkIfs();
			}
		}
		catch (Exception e)
		{
			// Any failure, including an interrupted sleep, ends the whole monitor with status 1.
			logger.fatal("Unknown failure", e);

			System.exit(1);
		}
	}

	/**
	 * Initializes internal 'known' interface list.
	 *
	 * @throws SocketException
	 *             thrown from the Java socket class
	 */
	public void initializeIfs() throws SocketException
	{
		currentIfs.clear();

		initializeIfs(enumerationToList(NetworkInterface.getNetworkInterfaces()));
	}

	/**
	 * Initializes internal 'known' interface list from the provided list of network interfaces.
	 *
	 * @param ifs
	 *            list of interfaces
	 * @throws SocketException
	 *             thrown from the Java socket class
	 */
	public void initializeIfs(final List<NetworkInterface> ifs) throws SocketException
	{
		for (final NetworkInterface iface : ifs)
		{
			// NetworkInterface equality compares name and addresses, so an address change shows up
			// as a missing key.
			currentIfs.put(iface, iface.isUp());

			logger.info(String.format("%nFound interface:%n%s", iface));

			// Sub-interfaces go into the same flat map, so its size counts them too.
			initializeIfs(enumerationToList(iface.getSubInterfaces()));
		}
	}

	/**
	 * Checks whether interface list has been changed.
	 *
	 * @return <code>true</code> if services are restarted
	 * @throws SocketException
	 *             thrown from the Java socket class
	 * @throws IOException
	 *             generic I/O failure processing streams of spawned processes
	 * @throws InterruptedException
	 *             should the monitor be interrupted by other application thread
	 */
	public boolean checkIfs() throws SocketException, IOException, InterruptedException
	{
		final List<NetworkInterface> ifs = enumerationToList(NetworkInterface.getNetworkInterfaces());

		final int numberOfIfsProcessed = checkIfs(ifs);

		// -1 means a new or changed interface. The size test catches removals: 3 known interfaces
		// and 2 found, all known, gives 2 against 3 and a restart.
		if ((numberOfIfsProcessed == -1) || (numberOfIfsProcessed != currentIfs.size()))
		{
			logger.info("Restarting OATS services...");

			// Services are restarted before relearning. If the restart throws, the old baseline is
			// kept and run() exits.
			restartServices();

			currentIfs.clear();

			// Relearns from the list just checked, not from a fresh enumeration.
			initializeIfs(ifs);

			return true;
		}

		return false;
	}

	/**
	 * Checks interfaces of the machine. The latter is represented by the list of interfaces - from zero to many.
	 *
	 * @param ifs
	 *            list of interfaces to check
	 * @return -1 if some interface is either new or modified or total number of interfaces of this group
	 * @throws SocketException
	 *             thrown from the Java socket class
	 */
	public int checkIfs(final List<NetworkInterface> ifs) throws SocketException
	{
		int ifCount = 0;

		for (final NetworkInterface iface : ifs)
		{
			// Counts this interface; its sub-interfaces are added below, recursively.
			++ifCount;

			if (!currentIfs.containsKey(iface))
			{
				logger.info(String.format("%nNew or changed interface:%n%s", iface));

				return -1;
			}

			final boolean oldUp = currentIfs.get(iface);

			if (oldUp != iface.isUp())
			{
				logger.info(String.format("Known interface %s changed state from %s to %s",
						iface.getDisplayName(), (oldUp ? "up" : "down"), (iface.isUp() ? "up" : "down")));

				return -1;
			}

			final int subIfCount = checkIfs(enumerationToList(iface.getSubInterfaces()));

			if (subIfCount == -1)
				return -1;

			ifCount += subIfCount;
		}

		return ifCount;
	}

	/**
	 * Transformation from java.util.Enumeration<NetworkInterface> to java.util.List<NetworkInterface>.
	 *
	 * @param ifs
	 *            enumeration with zero or more network interfaces
	 * @return converted list
	 */
	private List<NetworkInterface> enumerationToList(final Enumeration<NetworkInterface> ifs)
	{
		final ArrayList<NetworkInterface> result = new ArrayList<NetworkInterface>();

		while (ifs.hasMoreElements())
			result.add(ifs.nextElement());

		return result;
	}

	/**
	 * Restarts both OATS services.
	 *
	 * @throws IOException
	 *             generic I/O failure processing streams of spawned processes
	 * @throws InterruptedException
	 *             should the monitor be interrupted by other application thread
	 */
	private void restartServices() throws IOException, InterruptedException
	{
		// The agent is restarted before the controller.
		restartService("agent.service.name");
		restartService("controller.service.name");
	}

	/**
	 * Restarts particular Windows Service. A service that was not started is left stopped.
	 *
	 * @param serviceNameResource
	 *            name of the service as known to resource bundle
	 * @throws IOException
	 *             generic I/O failure processing streams of spawned processes
	 * @throws InterruptedException
	 *             should the monitor be interrupted by other application thread
	 */
	private void restartService(final String serviceNameResource) throws IOException, InterruptedException
	{
		final String serviceName = resourceBundle.getString(serviceNameResource, Locale.getDefault());

		// These texts are matched against the output of the net command, so they must appear
		// verbatim in that output.
		final String serviceNotStarted = resourceBundle.getString("service.not.started", Locale.getDefault());

		final String serviceIsInvalid = resourceBundle.getString("service.is.invalid", Locale.getDefault());

		final String serviceStarted = resourceBundle.getString("service.started", Locale.getDefault());

		// COMSPEC names the command interpreter; /c runs one command and exits.
		final String stopResult = runProcess(TimeUnit.SECONDS, STOP_TIMEOUT_SEC, System.getenv().get("COMSPEC"), "/c", "net", "stop", serviceName);

		// Start runs only if stop neither reported "not started" nor "invalid". A service that was
		// not started is left alone, and an invalid one is logged as a stop failure.
		if (!stopResult.contains(serviceNotStarted) && !stopResult.contains(serviceIsInvalid))
		{
			final String startResult = runProcess(TimeUnit.SECONDS, START_TIMEOUT_SEC, System.getenv().get("COMSPEC"), "/c", "net", "start", serviceName);

			if (!startResult.contains(serviceStarted))
				logger.error(String.format("Unable to start service '%s':%n%s", serviceName, startResult));
		}
		else if (!stopResult.contains(serviceNotStarted))
		{
			logger.error(String.format("Unable to stop service '%s':%n%s", serviceName, stopResult));
		}
	}

	/**
	 * Launches external process from Java application (i.e. this monitor tool).
	 *
	 * @param timeUnit
	 *            how '<code>timeOut</code>' will be treated (e.g. seconds, milliseconds, etc.)
	 * @param timeOut
	 *            number of units as per '<code>timeUnit</code>' value
	 * @param args
	 *            command line arguments to be passed to the newly created process supplied as a simple list; the
	 *            first of which is the program to be run through Java's &quot;<code>Process</code>&quot; class
	 * @return combined output textual stream from the newly created process
	 * @throws IOException
	 *             generic I/O failure processing streams of spawned processes
	 * @throws InterruptedException
	 *             should the monitor be interrupted by other application thread
	 */
	private String runProcess(final TimeUnit timeUnit, final long timeOut, final String... args) throws IOException, InterruptedException
	{
		final CmdProcess cmdProcess = new CmdProcess(args);

		cmdProcess.start();
		// Waits for the output reader, which ends when the process exits. For a stop this is at
		// most 120000 ms.
		cmdProcess.join(timeUnit.toMillis(timeOut));
		// The process is destroyed whether or not it finished within the timeout.
		cmdProcess.terminate();

		return cmdProcess.getResult();
	}

	/**
	 * Runs an external process and collects its combined standard output and error.
	 */
	class CmdProcess extends Thread
	{
		private final String[] args;

		/**
		 * Stays empty if the process could not start, reading failed, or the reader has not
		 * finished.
		 */
		private String result = "";

		private InputStream stdout;

		private Process proc;

		public CmdProcess(final String... args)
		{
			this.args = args;
		}

		@Override
		public void run()
		{
			try
			{
				final ByteArrayOutputStream out = new ByteArrayOutputStream();

				final byte[] buffer = new byte[16384];

				int bytesRead = -1;

				// Reads until end of stream, which comes when the process exits and closes its
				// output.
				while ((bytesRead = stdout.read(buffer)) != -1)
				{
					out.write(buffer, 0, bytesRead);
				}

				// Decoded with the platform default charset.
				result = new String(out.toByteArray());
			}
			catch (final IOException e)
			{
				logger.error("Error processing STDOUT", e);
			}
		}

		/**
		 * Read after join, so the reader's write is visible once the reader has finished.
		 */
		public String getResult()
		{
			return result;
		}

		@Override
		public void start()
		{
			logger.info(new StringBuilder("Running ").append(Arrays.toString(args)).toString());

			try
			{
				final ProcessBuilder pb = new ProcessBuilder(args);

				// Merging stderr into stdout lets one reader drain both streams.
				pb.redirectErrorStream(true);

				// The process is started before the thread, so stdout is set before run() reads
				// it.
				proc = pb.start();

				stdout = proc.getInputStream();

				// The reader thread starts only if the process started.
				super.start();
			}
			catch (final IOException e)
			{
				logger.error(new StringBuilder("Error while starting process ").append(Arrays.toString(args)).toString(), e);
			}
		}

		public void terminate() throws IOException, InterruptedException
		{
			// Nothing to stop when the process never started.
			if (proc == null)
				return;

			proc.destroy();
			proc.waitFor();

			// Gives the reader 500 ms to reach end of stream after the process exits.
			join(500);

			if (isAlive())
				interrupt();
		}
	}
}
