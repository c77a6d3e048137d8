package oracle.oats.exception;

/**
 * An exception that is codified uniquely.
 */
public interface ICodifiedException {

    /**
     * Get the component of the error. Provides information about which part of the
     * system has thrown this exception.
     * 
     * @return the component of the error.
     */
    public String getErrorComponent();

    /**
     * Get the unique error code.
     * 
     * @return the error code for this exception.
     */
    public String getErrorCode();

    /**
     * Get access to the root codified exception.
     * 
     * @return a ICodifiedException interface linking to the root of the codified
     *         exception chain.
     */
    public ICodifiedException getRootCodifiedException();

    /**
     * Get access to the original Throwable (Exception or Error) that caused this
     * exception to be thrown.
     * 
     * @return the original Throwable that caused this exception to be in the
     *         position it is in.
     */
    public Throwable getRootCause();

    /**
     * Get access to the actual exception that implements this interface. This
     * method provides the default cast method.
     * 
     * @return the actual exception that implements this interface.
     */
    public Exception getException();

}
