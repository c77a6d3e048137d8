/*
 * Runs a command through /bin/sh -c after MessageFormat substitution and an optional su rewrite,
 * and returns the exit code. While waiting for the process to end, helper threads read stdout and
 * stderr so the child cannot block on a full pipe. With an IShellResultHook, the chosen stream is
 * copied through a pipe by InputStreamTransfer to ShellResultCollector, which hands lines to the
 * hook, and the other stream is logged. Otherwise both streams are read in 1024-byte chunks.
 */
package oracle.oats.utilities.linux.shell.basic;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Executing shell and submit result.
 * 
 * 
 */
public final class ShellRunner {

	static Logger logger = Logger.getLogger(ShellRunner.class);

	/**
	 * Default way to run a shell. Both outputs will be logged.
	 * 
	 * @param shCommand
	 * @param args
	 * @return the exit code of the process
	 */
	public static int runShell(String shCommand, Object... args) {
		// With no env and no directory, the child inherits this JVM's environment and working
		// directory.
		return runShellWithResultHook(shCommand, null, null, null, args);
	}

	/**
	 * With specific hook.
	 * 
	 * @param shCommand
	 * @param hook
	 * @param args
	 * @return the exit code of the process
	 */
	public static int runShellWithResultHook(String shCommand,
			IShellRunnerHook hook, Object... args) {
		return runShellWithResultHook(shCommand, null, null, hook, args);
	}

	/**
	 * Args are applied only when present, so a command without args keeps literal braces and
	 * apostrophes. With args, "ls {0}" and "/tmp" give "ls /tmp".
	 */
	private static String rewriteCmd(String shCommand, Object... args) {

		// parse params
		if (args != null && args.length > 0) {
			shCommand = MessageFormat.format(shCommand, args);
		}

		// The INITIALIZING check stops LinuxUserHelper's own constructor commands from calling
		// getInstance, which would build another instance recursively. With rewrite user u, echo
		// 'a' becomes su u -c 'echo '\''a'\'''.
		if (LinuxUserHelper.getStatus() != LinuxUserHelper.INITIALIZING
				&& LinuxUserHelper.getInstance().CURRENT_USER_REWRITE != null) {
			// single quotes keep the command whole from the outer shell; each quote in it is closed, escaped and reopened
			shCommand = ("su " + LinuxUserHelper.getInstance().CURRENT_USER_REWRITE + " -c '" + shCommand.replace("'", "'\\''") + "'");
			logger.debug(">>> rewrite the shell command as: " + shCommand);
		} else {
			logger.debug(">>> " + shCommand);
		}
		return shCommand;
	}

	public static int runShellWithResultHook(String shCommand, String[] env,
			File f, IShellRunnerHook hook, Object... args) {

		shCommand = rewriteCmd(shCommand, args);

		// Execute the shell
		Process process = null;
		Exception exp = null;
		try {
			process = Runtime.getRuntime().exec(
					new String[] { "/bin/sh", "-c", shCommand }, env, f);
		} catch (IOException e) {
			exp = e;
			logger.error("IOException occurred when exec shell command!", e);
		}
		
		//self destroy the process before the exception propagate the call stack.
		if (exp != null && process!= null){
			process.destroy();
			process = null;
		}
				

		// Process is null only when exec threw. With an IErrorBufferHook the failure goes into the
		// buffer and -1 is returned; otherwise a RuntimeException wraps the IOException.
		if (process == null) {

			if (hook != null && hook instanceof IErrorBufferHook) {
				((IErrorBufferHook) hook).apendErrorMsg(
						"The Process is null while running shell:").apendErrorMsg(
								shCommand).apendErrorMsg(".").apendErrorMsg(exp.getMessage().trim());
				return -1;
			}

			throw new RuntimeException(
					"The Process is null while running shell:" + shCommand, exp);
		}

		InputStream stdout = null;
		InputStream stdErr = null;
		boolean interrupted = false;

		try {
			
			// Readers start before waitFor so output is drained while the process runs.
			ShellRunnerIOMonitor monitor = new ShellRunnerIOMonitor(hook, process);
			monitor.start();
			
			try{
				process.waitFor();
			}
			catch (InterruptedException e){
				logger.warn("Forcibly terminating shell process!");
				process.destroy();
				process.onExit().join();
				interrupted = true;
			}
			
			// Waits for the readers to reach end of stream, so the hook holds all output before
			// the exit code is returned.
			monitor.join();

			// The streams are fetched only to close them. The nested finally still closes stdout
			// when closing stderr fails.
			stdout = process.getInputStream();
			stdErr = process.getErrorStream();
		} finally {

			try {
				if (stdErr != null) {
					stdErr.close();
				}
			} catch (IOException e) {
				logger.warn("IOException occurred while close the ErrorStream of Process");
			} finally {
				try {
					if (stdout != null) {
						stdout.close();
					}
				} catch (IOException e) {
					logger.warn("IOException occurred while close the InputStream of Process");
				}

			}
		}
		int exitCode = process.exitValue();
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		return exitCode;
	}

	/**
	 * Owns up to three threads and starts and joins them in a fixed order.
	 */
	static final class ShellRunnerIOMonitor {

		private Thread firstThread;

		private Thread secondThread;
		
		private Thread thirdThread;

		public final void start() {
			if (firstThread != null) {
				firstThread.start();
			}
			if (secondThread != null) {
				secondThread.start();
			}
			if (thirdThread != null) {
				thirdThread.start();
			}

		}
		/**
		 * An interrupt during a join is swallowed and clears the flag; that thread is not waited
		 * for, and the next one is joined.
		 */
		public final void join() {
			if (firstThread != null) {
				try{
					firstThread.join();
				}
				catch (InterruptedException e){}
			}
			if (secondThread != null) {
				try{
					secondThread.join();
				}
				catch (InterruptedException e){}
			}
			if (thirdThread != null) {
				try{
					thirdThread.join();
				}
				catch (InterruptedException e){}
			}

		}

		/**
		 * Initialize this Monitor, rely on the hook and proc handler status.
		 * 
		 * @param hook
		 * @param proc
		 */
		public ShellRunnerIOMonitor(IShellRunnerHook hook, Process proc) {
			
			// errorFlag is true when the hook chose the stderr object. The third thread then logs
			// the other stream, at error level only when that stream is stderr.
			if (hook != null && hook instanceof IShellResultHook) { // got result hook
				InputStream is = ((IShellResultHook<?>) hook).getTargetStream(proc);
				boolean errorFlag = is == proc.getErrorStream();
				
				PipedInputStream pin = new PipedInputStream();

				firstThread = new InputStreamTransfer(is, pin);
				secondThread = new ShellResultCollector(pin, hook, errorFlag);
				thirdThread = createInputStreamReaderThread(
						errorFlag ? proc.getInputStream() : proc.getErrorStream(), 
						null, errorFlag);
				
			} else { // no result hook
				
				// stdout is always only logged; stderr goes to the hook when it is an
				// IErrorBufferHook.
				firstThread = createInputStreamReaderThread(proc.getInputStream(), null, false);
				secondThread = createInputStreamReaderThread(proc.getErrorStream(), hook, true);				
			}
		}
		
		private Thread createInputStreamReaderThread(final InputStream procIS, final IShellRunnerHook hook, final boolean errorFlag)
		{
			return new Thread() {
				@Override
				public void run() {
					byte[] buffer = new byte[1024];
					int bytesRead = 0;
					// read the stream in chunks of 1024 bytes
					try {
						// read returns -1 at end of stream. Chunks can split lines or multi-byte
						// characters and are decoded with the default charset.
						while ((bytesRead = procIS.read(buffer, 0, buffer.length)) >= 0) {
							if (hook != null && hook instanceof IErrorBufferHook) {
								((IErrorBufferHook) hook)
										.apendErrorMsg(new String(buffer, 0, bytesRead));
							} else { // print to err or console
								if (errorFlag)
									logger.error(new String(buffer, 0, bytesRead));
								else
									logger.info(new String(buffer, 0, bytesRead));
							}

						}
					} catch (IOException e) {
						logger.error(e);
					}
				}
			};
		}

	}

	/**
	 * Copies raw bytes into the pipe. Closing out in finally gives the collector end of stream, so
	 * its readLine returns null.
	 */
	private static final class InputStreamTransfer extends Thread {
		private PipedOutputStream out;
		private final InputStream is;
		private final byte[] buffer = new byte[1024];

		public InputStreamTransfer(InputStream is, PipedInputStream pin) {
			this.is = is;
			try {
				this.out = new PipedOutputStream(pin);
			} catch (IOException e) {
				logger.error(e);
				throw new RuntimeException(e);
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					int bytesRead = is.read(buffer, 0, buffer.length);
					if (bytesRead >= 0) {
						out.write(buffer, 0, bytesRead);
					} else {
						out.flush();
						break;
					}
				}
			} catch (IOException e) {
				logger.error(e);
			} finally {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Reads the piped bytes line by line and hands each line to the hook.
	 */
	private static final class ShellResultCollector extends Thread {
		private final BufferedReader reader;
		private final PipedInputStream pin;
		private final IShellRunnerHook hook;
		private boolean errorFlag;

		public ShellResultCollector(PipedInputStream pin, IShellRunnerHook hook, boolean errorFlag) {
			this.pin = pin;
			this.reader = new BufferedReader(new InputStreamReader(pin));
			this.hook = hook;
			this.errorFlag = errorFlag;
		}

		@Override
		public void run() {
			String line;
			try {
				while (true) {
					line = reader.readLine();
					if (line != null) {
						if (hook == null) { // print to err or console
							if (errorFlag)
								logger.error(line);
							else
								logger.info(line);
						} else {
							// doParseResult is called only while getResult is null, so the first
							// line that sets a result wins. A blank line leaves the result null
							// and the next line is tried.
							if ((hook instanceof IShellResultHook)
									&& ((IShellResultHook<?>) hook).getResult() == null) { // 1st,parse result
								((IShellResultHook<?>) hook).doParseResult(line);
							}
							// Every line is also appended when the hook is an error buffer.
							if (hook instanceof IErrorBufferHook) {
								((IErrorBufferHook) hook).apendErrorMsg(line);
							}
						}
					} else {
						break;
					}
				}

			} catch (IOException e) {
				logger.error(e);
			} finally {
				try {
					// Closes both ends of the reading side even after an IOException.
					pin.close();
				} catch (IOException e) {
				}
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
