/*
 * Wraps an operation's failure as a UtilitiesException, so its text comes from the Utilities
 * bundle, and adds the cause to toString and each printStackTrace variant.
 */
package oracle.oats.exception;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception indicating that an operation failed.
 * 
 */
public class OperationFailedException extends UtilitiesException {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return new StringBuilder("OperationFailedException: ").append(getMessage()).append(" ").append(getCause())
                .toString();
    }

    /**
     * Constructor
     */
    public OperationFailedException(Throwable e) {
        super(e);
    }

    /**
     * Constructor
     */
    public OperationFailedException(String s) {
        // The string becomes the bundle key; if the bundle has no entry, getString returns it
        // unchanged, so it shows as the message.
        super(s, null, null);
    }

    /**
     * Constructor
     */
    public OperationFailedException(String s, Throwable e) {
        super(s, null, e);
    }

    @Override
    public void printStackTrace() {
        super.printStackTrace();
        // Then prints "Linked exception:" plus the cause's message and trace to System.err, only
        // when the cause is non-null and not this.
        Utilities.printStackTrace(this);
    }

    @Override
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        Utilities.printStackTrace(this, s);
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        Utilities.printStackTrace(this, s);
    }

    /**
     * Returns the exception thrown while operation was executing
     */
    public Throwable getLinkedException() {
        return this.getCause();
    }

}
