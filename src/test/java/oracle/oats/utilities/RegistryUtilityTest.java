package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.*;

import oracle.oats.utilities.RegistryUtility.RegType;
import org.junit.jupiter.api.Test;

/** J31: registry read, write, delete and sub-keys on the reg stand-in. */
class RegistryUtilityTest {
	@Test
	void addQuerySubKeysDelete() {
		String k = "HKEY_CURRENT_USER\\Software\\OatsTest\\base";
		RegistryUtility.regDelete(k, null);
		RegistryUtility.regAdd(k + "\\Sub one", "Name", RegType.REG_SZ, "\"hello world\"");
		RegistryUtility.regAdd(k, "Count", RegType.REG_DWORD, "0x2A", true);
		assertEquals("hello world", RegistryUtility.regQuery(k + "\\Sub one", "Name"));
		assertEquals("42", RegistryUtility.regQuery(k, "Count", RegType.REG_DWORD));
		assertArrayEquals(new String[] { k + "\\Sub one" }, RegistryUtility.regQuerySubKeys(k));
		RegistryUtility.regDelete(k + "\\Sub one", "Name");
		assertNull(RegistryUtility.regQuery(k + "\\Sub one", "Name"));
		assertArrayEquals(new String[] { k + "\\Sub one" }, RegistryUtility.regQuerySubKeys(k));
		RegistryUtility.regDelete(k, null);
		assertNull(RegistryUtility.regQuery(k, "Count", RegType.REG_DWORD));
		assertArrayEquals(new String[0], RegistryUtility.regQuerySubKeys(k));
	}
}
