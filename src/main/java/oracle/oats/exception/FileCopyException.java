package oracle.oats.exception;

/**
 * Exception that is thrown when a file cannot be copied to its destination.
 */
public class FileCopyException extends UtilitiesException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    public FileCopyException(String s, Throwable e) {
        super(s, null, e);
    }
}
