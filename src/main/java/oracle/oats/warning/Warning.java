package oracle.oats.warning;

/**
 * 
 * Class that is returned to a caller if some processing has been completed, but something unexpected has happened.
 * Thrown Warnings will be handled as if they were caught at a higher level (e.g. a command) and that level should
 * handle the warning and perform any appropriate action.
 *
 */
public class Warning extends Exception
{
						/**
						 * Checked exception, so callers must catch or declare it.
						 */
						private static final long	serialVersionUID = 1L;
	/**
	 * 
	 * Constructor
	 */
	public Warning(String reason)
	{
		// The reason becomes the exception message.
		super(reason);
	}
}
