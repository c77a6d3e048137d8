package oracle.oats.utilities.linux.shell.basic;

/**
 * This Hook used as a mark interface.
 * 
 * This interface defines no method or field, which is used simply to identify
 * the IShellRunnerHook functionality of a class.
 * 
 */
public interface IShellRunnerHook
{
	
}
