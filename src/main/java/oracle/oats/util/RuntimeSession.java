/*
 * Wraps an immutable session id, using "defaultSession" when the given id is null or empty.
 */
package oracle.oats.util;

public class RuntimeSession {

	private final String m_Id;

	public RuntimeSession(String id) {
		if ((id == null) || (id.length() == 0)) {
			this.m_Id = "defaultSession";
		} else {
			this.m_Id = id;
		}
	}

	public String getId() {
		return this.m_Id;
	}
}
