/*
 * Checks that Property equality and hashing match across value types: int 3 equals "3", and a null
 * String value equals a null Object value.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class PropertyTest {

	@Test
	void equalPropertiesFindEachOtherInHashSets() {
		HashSet<Property> set = new HashSet<Property>(List.of(new Property("count", 3), new Property("none", (String) null)));
		assertTrue(set.contains(new Property("count", "3")));
		assertTrue(set.contains(new Property("none", (Object) null)));
	}
}
