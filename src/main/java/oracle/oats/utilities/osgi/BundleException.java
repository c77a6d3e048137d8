package oracle.oats.utilities.osgi;

/**
 * The cause lives in its own final field and is set only through the constructors. getCause and
 * getNestedException return the same value.
 */
public class BundleException extends Exception {

    static final long serialVersionUID = 3571095144220455665L;

    /**
     * Throwable's own cause is never set, because the constructors call super(msg) only and
     * initCause is overridden.
     */
    private final Throwable cause;

    public BundleException(final String msg, final Throwable cause) {
        super(msg);
        this.cause = cause;
    }

    public BundleException(final String msg) {
        super(msg);
        this.cause = null;
    }

    /**
     * Returns the exception that is the cause of this exception.
     *
     * @return The exception that is the cause of this exception or
     *         <code>null</code> if no nested exception is set.
     */
    public Throwable getNestedException() {
        return this.cause;
    }

    /**
     * Returns the cause of this exception or <code>null</code> if no
     * cause was set.
     *
     * @return  The cause of this exception or <code>null</code> if no
     *          cause was set.
     */
    @Override
    public Throwable getCause() {
        return this.cause;
    }

    /**
     * The cause can only be set through the constructors, so this method
     * always fails.
     *
     * @throws IllegalStateException always.
     */
    @Override
    public Throwable initCause(final Throwable cause) {
        throw new IllegalStateException();
    }
}
