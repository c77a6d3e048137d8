/*
 * Converts between VB date doubles, which hold whole days plus a fraction of a day, and Java
 * milliseconds. The boolean picks between an absolute date measured from the epoch and a plain
 * duration.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;

import org.junit.jupiter.api.Test;

class VBToJavaTest {

	@Test
	void convertsVBDatesBothWays() {
		long expected = Instant.parse("2003-08-21T12:34:56Z").toEpochMilli();
		// The fraction 0.5242592593 of a day is 45,296 seconds, which is 12:34:56 of the parsed
		// instant.
		long millis = VBToJava.convertVBDateDoubleToJavaLong(true, 37854.5242592593);
		assertEquals(expected, millis);
		assertEquals(Instant.parse("1999-12-31T23:59:59Z").toEpochMilli(),
				VBToJava.convertVBDateDoubleToJavaLong(true, 36525.99998842592));
		// Ten whole-second steps must each round-trip exactly, so rounding in either direction
		// must never shift a value by a millisecond.
		for (long second = expected; second < expected + 10000; second += 1000) {
			assertEquals(second, VBToJava.convertVBDateDoubleToJavaLong(true, VBToJava.convertJavaLongToVBDateDouble(true, second)));
		}
		assertEquals(37854.5242592593, VBToJava.convertJavaLongToVBDateDouble(true, expected), 1e-9);
		// a duration of one and a half days
		assertEquals(129600000L, VBToJava.convertVBDateDoubleToJavaLong(false, 1.5));
		assertEquals(1.5, VBToJava.convertJavaLongToVBDateDouble(false, 129600000L), 0);
		// A zero date maps to 0 epoch milliseconds.
		assertEquals(0, VBToJava.convertVBDateDoubleToJavaLong(true, 0));
	}
}
