package oracle.oats.utilities.linux.shell.basic;

/**
 * apendErrorMsg returns the hook itself so that calls can be chained.
 */
public interface IErrorBufferHook extends IShellRunnerHook
{
	/**
	 * append a line/a buffer of the ErrorStream of the process
	 * @param msg
	 * @return ErrorBufferHook
	 */
	public IErrorBufferHook apendErrorMsg(String msg);

	/**
	 * get the total ErrorBuffer
	 * @return  the ErrorBuffer
	 */
	public String getErrorMsg();
}
