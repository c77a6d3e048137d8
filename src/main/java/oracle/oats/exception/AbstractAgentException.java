package oracle.oats.exception;

/**
 * Exception that is thrown by Dispatcher Agent. Agent exceptions are designed
 * to contain component and error code information in them so that it can be
 * used to triage errors in the field.
 */
public abstract class AbstractAgentException extends Exception implements ICodifiedException {

    private static final long serialVersionUID = 1L;

    protected String m_component;

    protected String m_errorCode;

    /**
     * Constructor
     */
    public AbstractAgentException(String localizedMessage) {
        super(localizedMessage);
    }

    /**
     * Constructor
     */
    public AbstractAgentException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor
     */
    public AbstractAgentException(String localizedMessage, Throwable cause, String component, String errorCode) {
        super(localizedMessage, cause);
        // Only this constructor sets component and error code; the other two leave both null.
        this.m_component = component;
        this.m_errorCode = errorCode;
    }

    @Override
    public String getErrorComponent() {
        return this.m_component;
    }

    @Override
    public String getErrorCode() {
        return this.m_errorCode;
    }

    @Override
    public ICodifiedException getRootCodifiedException() {
        ICodifiedException resultException = this;
        Throwable t = this;
        // Walks at most 100 causes so a cyclic or very deep chain still ends. It keeps the deepest
        // ICodifiedException seen, even past non-codified links, and returns this when none is
        // found.
        for (int i = 0; i < 100 && t.getCause() != null; i++) {
            t = t.getCause();
            if (t instanceof ICodifiedException) {
                resultException = (ICodifiedException) t;
            }
        }
        return resultException;
    }

    /**
     * Get the orignal or root cause of the exception
     * 
     * @return the original or root cause of the stack.
     */
    public Throwable getRootCause() {
        // Returns null, not this, when there is no cause. Otherwise returns the last link,
        // stopping after 100 steps.
        Throwable t = this.getCause();
        if (t == null) {
            return null;
        }
        int i = 0;
        for (; i < 100 && t.getCause() != null; i++) {
            t = t.getCause();
        }
        return t;
    }

    @Override
    public Exception getException() {
        return this;
    }

}
