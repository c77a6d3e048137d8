package oracle.oats.utilities.linux.shell.basic;

/**
 * Base of the result hooks: keeps the parsed result and, as an
 * {@link ErrorBufferHook}, buffers the error messages of the shell.
 * 
 * @param <T> type of the parse result
 */
public abstract class AbstractShellResultHook<T> extends ErrorBufferHook implements IShellResultHook<T>
{
	private T result;

	@Override
	public T getResult()
	{
		return result;
	}

	/**
	 * set the parse result; lines are no longer parsed once it is set
	 * @param result
	 */
	public void setResult(T result)
	{
		this.result = result;
	}
}
