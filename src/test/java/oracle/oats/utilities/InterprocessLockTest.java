/*
 * Checks InterprocessLock from this JVM and from a second JVM that runs this class's main on the
 * same file. The parent takes the lock and shows that a second lock call keeps it. The child then
 * reports the state it sees and its own lock result, once while the parent holds the lock and once
 * after release.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.oats.utilities.InterprocessLock.LockState;

public class InterprocessLockTest
{
    /** Runs in the second JVM: prints the state it sees, then the result of locking. */
    public static void main(String[] args) throws Exception
    {
        InterprocessLock lock = new InterprocessLock(new File(args[0]));
        // State and lock result go out on one line without a newline, and the parent trims the
        // output before comparing.
        System.out.print(lock.getLockState() + " " + lock.lock());
        lock.release();
    }

    private static String inOtherProcess(File file) throws Exception
    {
        // stderr goes to the test's own console so child failures stay visible, while stdout is
        // captured for the result.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), InterprocessLockTest.class.getName(), file.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String output = new String(process.getInputStream().readAllBytes()).trim();
        // A non-zero exit means main threw in the child, and the parent fails here rather than on
        // garbled output.
        assertEquals(0, process.waitFor());
        return output;
    }

    @Test
    public void lockIsSeenByAnotherProcess(@TempDir File dir) throws Exception
    {
        File file = new File(dir, "shared.lock");
        InterprocessLock lock = new InterprocessLock(file);
        assertEquals(LockState.NOT_LOCKED, lock.getLockState());
        assertEquals(LockState.THIS_LOCKED, lock.lock());
        assertEquals(LockState.ALREADY_LOCKED, lock.getLockState());
        assertEquals(LockState.ALREADY_LOCKED, lock.lock()); // the held lock stays

        // While the parent holds the lock, the child sees ANOTHER_LOCKED and lock returns
        // ANOTHER_LOCKED instead of taking it.
        assertEquals("ANOTHER_LOCKED ANOTHER_LOCKED", inOtherProcess(file));
        lock.release();
        // After release, the child finds the file free and takes the lock. It has released and
        // exited before the parent checks the state again.
        assertEquals("NOT_LOCKED THIS_LOCKED", inOtherProcess(file));
        assertEquals(LockState.NOT_LOCKED, lock.getLockState());
    }
}
