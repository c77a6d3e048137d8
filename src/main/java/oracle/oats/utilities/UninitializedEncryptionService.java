package oracle.oats.utilities;

public class UninitializedEncryptionService implements EncryptionService {
	
	// Singleton
	private static UninitializedEncryptionService m_instance;
	public static UninitializedEncryptionService getInstance(){
		if(m_instance == null){
			m_instance = new UninitializedEncryptionService();
		}
		return m_instance;
	}
	
	/**
	 * Private so that getInstance is the only way to get an instance.
	 */
	private UninitializedEncryptionService(){};
	
	
	/**
	 * Unchecked, so callers of encrypt and decrypt are not forced to catch it.
	 */
	public static class UninitializedEncryptionException extends RuntimeException{
		private static final long serialVersionUID = -9167905575843196656L;

		public UninitializedEncryptionException(String s){
			super(s);
		}
		
		public UninitializedEncryptionException(String s, Throwable t){
			super(s,t);
		}
	}
	
	
	//Uninitialized is not authenticated so use the basic string cipher
	private AuthmanCrypt authmanCrypt = AuthmanCrypt.createAuthmanCrypt();
	
	
	
	
	

	/**
	 * Returns false and changes no state.
	 */
	@Override
	public boolean clearPassword() {
		return false;
	}

	
	
	@Override
	public String decrypt(String in) {
		throw new UninitializedEncryptionException("Encryption service is not initialized");
	}

	@Override
	public String deobfuscate(String in) {
		return authmanCrypt.deobfuscate(in);
	}

	@Override
	public String encrypt(String in) {
		throw new UninitializedEncryptionException("Encryption service is not initialized");
	}

	@Override
	public boolean hasPassword() {
		return true;
	}

	@Override
	public String obfuscate(String in) {
		return authmanCrypt.obfuscate(in);
	}

	/**
	 * Returns false; the password argument is not stored.
	 */
	@Override
	public boolean updatePassword(String password) {
		return false;
	}
	
}
