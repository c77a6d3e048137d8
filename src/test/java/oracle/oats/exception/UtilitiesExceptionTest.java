/*
 * Checks that exception messages and descriptions come from the localized resource bundle, with
 * arguments filled in.
 */
package oracle.oats.exception;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import oracle.oats.i18n.UtilitiesResources;

import org.junit.jupiter.api.Test;

class UtilitiesExceptionTest {

	@Test
	void describesExceptionsFromBundle() {
		// The description holds a literal backslash-n pair, not a line break, and ends with the
		// message id of its bundle entry.
		assertEquals("Session 's1' was not found.\\n\\n(message id=sessionNotFound)",
				new SessionNotFoundException("s1").getErrorDescription(Locale.ENGLISH));
		// The bundle text comes first, followed by the argument given to the constructor.
		assertTrue(new RequestRejectedException("busy").getMessage().startsWith("The request was rejected: busy"));
		assertTrue(new UtilitiesException().getLocalizedMessage().startsWith("An unexpected error occurred."));
		assertTrue(new OperationFailedException("No such enum").getMessage().startsWith("No such enum"));
		assertEquals("Error encrypting authman data.",
				UtilitiesResources.getLocalizedString("AUTHMAN_ENCRYPT_ERROR", Locale.ENGLISH));
	}
}
