package oracle.oats.utilities;

/**
 * Implementations issue tokens for an address, optionally scoped by port and credentials, and
 * validate them.
 */
public interface HostAuthenticator {

	public abstract String getToken(String address, int port, byte[] creds);

	public abstract String getToken(String address, int port);
	
	public abstract String getToken(String address);

	// checks a token for an address (port specified) & process (can be empty - "")
	public abstract boolean isValidToken(String token, int port, String address, String process);
}
