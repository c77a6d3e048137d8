/*
 * Callback contract for reporting work status as arbitrary argument values.
 */
package oracle.oats.utilities;

public interface WorkStatusUpdater {
	public void updateStatus(Object...objects);
}
