package oracle.oats.utilities.shutdown;

/**
 * IShutdownExecutor gives hazardous operations cancellation capability via
 * shutdown mechanism. Everytime before such operation takes place call
 * isShutdown() to avoid entering unsafe territory. And call shutdown() to put
 * hazardous operation immediately (and unconditionally) to halt.
 * 
 */
public interface IShutdownExecutor 
{
    /**
     * Halts in progress hazardous operation immediately.
     */
    public void shutdown();

    /**
     * Checks if it's safe to continue executing hazardous operation.
     * 
     * @return true if shutdown has been requested, false if it's OK to continue
     */
    public boolean isShutdown();
}
