/*
 * Checks that LatchedContainer hands a value or an exception set on another thread to a waiting
 * reader, and times out when nothing is set.
 */
package oracle.oats.concurrent;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.Test;

class LatchedContainerTest {

	/**
	 * Exposes the protected getInternal, which waits up to the given time for a set call.
	 */
	static class Holder extends LatchedContainer<String, IOException> {
		String get(long millis) throws Exception {
			return getInternal(TimeUnit.MILLISECONDS, millis);
		}
	}

	@Test
	void handsValueOrExceptionToWaitingThread() throws Exception {
		Holder value = new Holder();
		new Thread(() -> value.set("ready")).start();
		assertEquals("ready", value.get(5000));

		Holder failure = new Holder();
		new Thread(() -> failure.set(new IOException("lost"))).start();
		assertEquals("lost", assertThrows(IOException.class, () -> failure.get(5000)).getMessage());

		// Nothing ever calls set, so the 10 ms wait ends in a TimeoutException.
		assertThrows(TimeoutException.class, () -> new Holder().get(10));
	}
}
