/*
 * Checks TriState constants: case-insensitive lookup by name, upper-case names, int values and
 * declaration order, and an OperationFailedException for an unknown name.
 */
package oracle.oats.client.enumerations;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import oracle.oats.exception.OperationFailedException;

import org.junit.jupiter.api.Test;

class TriStateTest {

	@Test
	void namesIndexesAndLooksUpConstants() throws Exception {
		assertSame(TriState.UNKNOWN, TriState.toEnum("unknown"));
		assertEquals("FALSE", TriState.FALSE.toString());
		assertEquals(1, TriState.FALSE.toInt());
		assertEquals(Arrays.asList(TriState.TRUE, TriState.FALSE, TriState.UNKNOWN),
				AbstractConstantEnum.listValues(TriState.class));
		assertThrows(OperationFailedException.class, () -> TriState.toEnum("maybe"));
	}
}
