/*
 * Runs commands through ShellRunner and checks exit codes, {0} argument filling, and result hooks
 * that read the output or error stream line by line. It also checks the -1 code and error message
 * given when no process starts. LinuxUserHelper must report the current user, home folder and host
 * name. When running as root with the rewrite user forced to root, a command that passes through
 * the user switch must keep its quoting and shell expansion.
 */
package oracle.oats.utilities.linux.shell.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ShellRunnerTest
{
	@Test
	public void runsShellCommandsAndReadsCurrentUser(@TempDir Path dir) throws Exception
	{
		assertEquals(0, ShellRunner.runShell("true"));
		// The argument 3 fills {0}, and the shell's exit status comes back unchanged.
		assertEquals(3, ShellRunner.runShell("exit {0}", 3));

		// the first non-blank line of the output is the result
		Path file = Files.writeString(dir.resolve("lines.txt"), "\n  alpha \nbeta\n");
		AbstractShellResultHook<String> hook = new AbstractShellResultHook<String>() {
			@Override
			public InputStream getTargetStream(Process p) {
				return p.getInputStream();
			}

			@Override
			public void doParseResult(String line) {
				if (!line.trim().equals("")) {
					setResult(line.trim());
				}
			}
		};
		// The file path fills {0} inside the double quotes.
		assertEquals(0, ShellRunner.runShellWithResultHook("cat \"{0}\"", hook, file));
		assertEquals("alpha", hook.getResult());

		// the error stream goes to an error buffer; a process that cannot start gives -1
		ErrorBufferHook errors = new ErrorBufferHook();
		assertEquals(2, ShellRunner.runShellWithResultHook("echo oops >&2; exit 2", errors));
		assertEquals("oops", errors.getErrorMsg());
		ErrorBufferHook noProcess = new ErrorBufferHook();
		// A working folder that does not exist stops the process from starting.
		assertEquals(-1, ShellRunner.runShellWithResultHook("true", (String[]) null, new File(dir.toFile(), "missing"), noProcess));
		assertTrue(noProcess.getErrorMsg().startsWith("The Process is null while running shell:"));

		LinuxUserHelper user = LinuxUserHelper.getInstance();
		assertEquals(System.getProperty("user.name"), user.CURRENT_USER);
		assertEquals(System.getenv("HOME"), user.HOME);
		// The expected host name is read from the kernel's hostname file under /proc.
		assertEquals(Files.readString(Path.of("/proc/sys/kernel/hostname")).trim(), user.hostName);
	}

	@Test
	public void commandRewrittenForHomeUserKeepsQuotesAndExpansions() throws Exception
	{
		// as root with HOME under /home/USER commands run through "su USER -c"; here USER is root itself
		LinuxUserHelper user = LinuxUserHelper.getInstance();
		// The test is skipped unless it runs as root.
		assumeTrue(user.isCurrentUserAsRoot());
		Field rewrite = LinuxUserHelper.class.getField("CURRENT_USER_REWRITE");
		rewrite.setAccessible(true);
		// The field is swapped for the test and restored in the finally block, so later code sees
		// the original value.
		Object old = rewrite.get(user);
		rewrite.set(user, "root");
		try {
			ErrorBufferHook out = new ErrorBufferHook();
			// The single quotes and $x must survive the rewrite for "a b" to reach the error
			// stream intact.
			assertEquals(0, ShellRunner.runShellWithResultHook("x='a b'; echo \"$x\" >&2", out));
			assertEquals("a b", out.getErrorMsg());
		} finally {
			rewrite.set(user, old);
		}
	}
}
