/*
 * Gathers non-blank error text, each piece trimmed and ended by a newline.
 */
package oracle.oats.utilities.linux.shell.basic;

public class ErrorBufferHook implements IErrorBufferHook
{
	private StringBuffer sb = new StringBuffer();

	@Override
	public IErrorBufferHook apendErrorMsg(String msg)
	{
		if (msg.trim().length() > 0)
		{
			sb.append(msg.trim()).append("\n");
		}
		return this;
	}

	@Override
	public String getErrorMsg()
	{
		// Drops the final newline; an empty buffer gives "".
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}
}
