package oracle.oats.utilities.linux.shell.basic;

import java.io.InputStream;

/**
 * getTargetStream chooses which process stream is parsed line by line, while the other stream is
 * only drained and logged. doParseResult receives lines only while getResult() is null.
 */
public interface IShellResultHook<T> extends IShellRunnerHook
{
	/**
	 *  get the parse result
	 * @return T
	 */
	public T getResult();

	/**
	 * get the target InputStream of the process to parse
	 * @param process
	 * @return InputStream
	 */
	public InputStream getTargetStream(Process process);

	/**
	 * do parse, each line of the InputStream will be pased
	 * @param line
	 */
	public void doParseResult(String line);
}
