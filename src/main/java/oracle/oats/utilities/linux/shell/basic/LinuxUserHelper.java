package oracle.oats.utilities.linux.shell.basic;

import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * This is a singleton class. use {@link #getInstance()} to get the instance.
 * 
 * 
 */
public class LinuxUserHelper {

	public static Logger logger = Logger.getLogger(LinuxUserHelper.class);

	/**
	 * Fetch the user name of current Java Process.
	 */
	public final String CURRENT_USER;

	/**
	 * if the current user is root and HOME is under /home/, the user name taken from HOME.<br/>
	 * null if no rewrite, or rewrite is not expected.
	 */
	public final String CURRENT_USER_REWRITE;

	/**
	 * fetch the current account home directory.
	 */
	public final String HOME;

	/**
	 * fetch the current machine host name
	 */
	public final String hostName;

	/**
	 * Initialization states. INITIALIZING lets ShellRunner skip the user rewrite while the
	 * constructor runs its own shell commands.
	 */
	public static int NOTREADY = 0;

	public static int INITIALIZING = 1;

	public static int INITIALIZED = 2;

	private static int status = NOTREADY;

	/**
	 * #getInstance() -> the singleton instance of the LinuxUserHelper
	 */
	private static volatile LinuxUserHelper singletonInstance;

	private LinuxUserHelper() {
		// Must be set first. The shell calls below go through ShellRunner, which would otherwise
		// call getInstance() during construction and recurse, because the lock is reentrant and
		// the instance is still null.
		status = INITIALIZING;
		logger.info("In LinuxUserHelper constructor~");
		// CURRENT_USER must be assigned before isCurrentUserAsRoot() reads it below.
		CURRENT_USER = getCurrentUserName();
		HOME = getHomeVal();
		hostName= getHostName();
		
		logger.info("Current user is: " + CURRENT_USER);
		if (isCurrentUserAsRoot()) {
			// Takes everything after the 6-character "/home/" prefix, so "/home/tester" gives
			// "tester". The other two branches assign null because the final field must be set on
			// every path.
			if (HOME.startsWith("/home/")) {
				CURRENT_USER_REWRITE = HOME.substring(6);
				logger.info("rewrite current user: " + CURRENT_USER_REWRITE);
			} else {
				CURRENT_USER_REWRITE = null;
			}
		} else {
			CURRENT_USER_REWRITE = null;
		}

		logger.info("Trace $HOME: " + HOME);
	}
	
	private String getHostName()
	{
		AbstractShellResultHook<String> hook = new AbstractShellResultHook<String>() {
			@Override
			public InputStream getTargetStream(Process p) {
				return p.getInputStream();
			}

			@Override
			public void doParseResult(String line) {
				// Blank lines are skipped so they never become the result.
				if (line != null && !line.trim().equals("")) {
					setResult(line.trim());
				}
			}
		};
		ShellRunner.runShellWithResultHook("uname -n", hook);

		// A missing host name is logged and null is returned. Unlike a missing user name, it does
		// not stop construction.
		if (hook.getResult() == null) {
			logger.error(hook.getErrorMsg());
		}

		return hook.getResult();
	}

	/**
	 * Fetches the home directory from the environment, falling back to the shell.
	 * 
	 * @return the home directory
	 */
	private String getHomeVal() {
		// The shell is consulted only when the HOME variable is unset.
		String systemHomePath = System.getenv("HOME");
		if (systemHomePath != null) {
			return systemHomePath;
		}

		AbstractShellResultHook<String> hook = new AbstractShellResultHook<String>() {
			@Override
			public InputStream getTargetStream(Process p) {
				return p.getInputStream();
			}

			@Override
			public void doParseResult(String line) {
				if (line != null && !line.trim().equals("")) {
					setResult(line.trim());
				}
			}
		};
		ShellRunner.runShellWithResultHook("echo $HOME", hook);

		if (hook.getResult() == null) {
			logger.error(hook.getErrorMsg());
		}

		return hook.getResult();
	}

	public boolean isCurrentUserAsRoot() {
		return "root".equals(CURRENT_USER);
	}

	private String getCurrentUserName() {
		AbstractShellResultHook<String> hook = new AbstractShellResultHook<String>() {
			@Override
			public InputStream getTargetStream(Process p) {
				return p.getInputStream();
			}

			@Override
			public void doParseResult(String line) {
				if (line != null && !line.trim().equals("")) {
					setResult(line.trim());
				}
			}
		};
		ShellRunner.runShellWithResultHook("whoami", hook);

		// Without a user name the constructor throws, so getInstance() throws and the instance
		// stays null.
		if (hook.getResult() == null) {
			throw new RuntimeException(hook.getErrorMsg());
		}

		return hook.getResult();
	}

	/**
	 * Get the LinuxUserHelper's singleton instance.
	 * 
	 * @return the singleton instance
	 */
	public static LinuxUserHelper getInstance() {
		if (singletonInstance == null) {
			synchronized (LinuxUserHelper.class) { // While we are in this
													// block, JVM will prevent
													// other threads from
													// entering anything
													// sync related to
													// LinuxUserHelper class
				if (singletonInstance == null) {
					singletonInstance = new LinuxUserHelper();
					// status changes only after the constructor returns, so INITIALIZING covers
					// every shell call made during construction.
					status = INITIALIZED;
				}
			}
		}
		return singletonInstance;
	}

	protected static int getStatus() {
		return status;
	}
}
