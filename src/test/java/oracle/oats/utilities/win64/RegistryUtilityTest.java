/*
 * Drives the win64 RegistryUtility against a test key under HKEY_CURRENT_USER. It writes values
 * and sub-keys with regAdd and reads them back through regQuery and regQuerySubKeys. regDelete
 * must drop one named value or, given a null name, the entire key.
 */
package oracle.oats.utilities.win64;

import static org.junit.jupiter.api.Assertions.*;

import oracle.oats.utilities.win64.RegistryUtility.RegType;
import org.junit.jupiter.api.Test;

/** Registry read, write, delete and sub-keys on the reg stand-in. */
class RegistryUtilityTest {
	@Test
	void addQuerySubKeysDelete() {
		String k = "HKEY_CURRENT_USER\\Software\\OatsTest\\win64";
		// Deleting the whole key first removes leftovers of an earlier run, so the sub-key list
		// starts empty.
		RegistryUtility.regDelete(k, null);
		// The quotes wrapped around the data must be stripped on read, giving hello world.
		RegistryUtility.regAdd(k + "\\Sub one", "Name", RegType.REG_SZ, "\"hello world\"");
		RegistryUtility.regAdd(k, "Count", RegType.REG_DWORD, "0x2A", true);
		assertEquals("hello world", RegistryUtility.regQuery(k + "\\Sub one", "Name"));
		// The hex DWORD 0x2A must come back as the decimal string 42.
		assertEquals("42", RegistryUtility.regQuery(k, "Count", RegType.REG_DWORD));
		assertArrayEquals(new String[] { k + "\\Sub one" }, RegistryUtility.regQuerySubKeys(k));
		RegistryUtility.regDelete(k + "\\Sub one", "Name");
		assertNull(RegistryUtility.regQuery(k + "\\Sub one", "Name"));
		// Deleting the last value of "Sub one" leaves the sub-key itself in place.
		assertArrayEquals(new String[] { k + "\\Sub one" }, RegistryUtility.regQuerySubKeys(k));
		RegistryUtility.regDelete(k, null);
		assertNull(RegistryUtility.regQuery(k, "Count", RegType.REG_DWORD));
		// After the key is deleted, the sub-key query must return an empty array rather than null.
		assertArrayEquals(new String[0], RegistryUtility.regQuerySubKeys(k));
	}

	@Test
	void keysNamesAndDataWithBlanks() {
		// each stays one argument of reg; the output is read as text
		String k = "HKEY_CURRENT_USER\\Software\\OatsTest\\win64 blanks";
		RegistryUtility.regDelete(k, null);
		// Data stored with no value name must be found again by regQuery under the empty name.
		RegistryUtility.regAdd(k, RegType.REG_SZ, "C:\\Program Files\\Café");
		RegistryUtility.regAdd(k, "Install Dir", RegType.REG_SZ, "C:\\Program Files\\OATS");
		RegistryUtility.regAdd(k, "Data Dir", RegType.REG_SZ, "D:\\OATS data", true);
		assertEquals("C:\\Program Files\\Café", RegistryUtility.regQuery(k, ""));
		assertEquals("C:\\Program Files\\OATS", RegistryUtility.regQuery(k, "Install Dir"));
		assertEquals("D:\\OATS data", RegistryUtility.regQuery(k, "Data Dir", RegType.REG_SZ, true));
		RegistryUtility.regDelete(k, null);
	}
}
