/*
 * Exposes static Java wrappers around native methods, loaded from the Win32Native library, that
 * read and write global proxy settings: the proxy address, its enabled flag, automatic detection,
 * auto-configuration and its URL, and the bypass host list. Each getter returns the native result
 * directly. Each setter first logs its argument at info level and then returns the native method's
 * boolean result. The class holds no state of its own and cannot be instantiated.
 */
package oracle.oats.utilities;

import org.apache.log4j.Logger;

public class InternetExplorerProxyAccessor
{

    private static Logger s_logger = Logger.getLogger(InternetExplorerProxyAccessor.class);

    /**
     * Runs once when the class is initialized, so the library is bound before any wrapper can be
     * called.
     */
    static
    {
        try
        {
            System.loadLibrary("Win32Native");
        }
        catch (UnsatisfiedLinkError e)
        {
            // A load failure is only printed to standard error and class initialization still
            // succeeds; any later call into one of the native methods then throws
            // UnsatisfiedLinkError instead.
            System.err.println(e.toString());
        }
    }

    /**
     * Native entry points with no Java body; they are private, so callers must go through the
     * public wrappers below.
     */
    private static native String getGlobalInternetExplorerProxyNative();

    private static native boolean setGlobalInternetExplorerProxyNative(String proxy);

    private static native boolean getGlobalInternetExplorerProxyEnabledNative();

    private static native boolean setGlobalInternetExplorerProxyEnabledNative(boolean enabled);

    private static native boolean getGlobalInternetExplorerAutomaticDetectEnabledNative();

    private static native boolean setGlobalInternetExplorerAutomaticDetectEnabledNative(boolean enabled);

    private static native boolean getGlobalInternetExplorerAutoConfigureEnabledNative();

    private static native boolean setGlobalInternetExplorerAutoConfigureEnabledNative(boolean enabled);

    private static native String getGlobalInternetExplorerAutoConfigureURLNative();

    private static native boolean setGlobalInternetExplorerAutoConfigureURLNative(String url);

    private static native String getGlobalInternetExplorerProxyBypassNative();

    private static native boolean setGlobalInternetExplorerProxyBypassNative(String hosts);

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private InternetExplorerProxyAccessor()
    {
        return;
    }

    public static String getGlobalInternetExplorerProxy()
    {
        return getGlobalInternetExplorerProxyNative();
    }

    /**
     * Logs the requested value before the native call, so the log records the attempt even when
     * the native setter returns false.
     */
    public static boolean setGlobalInternetExplorerProxy(String proxy)
    {
        s_logger.info("InternetExplorerProxyAccessor.setGlobalInternetExplorerProxy: " + proxy);

        return setGlobalInternetExplorerProxyNative(proxy);
    }

    public static boolean getGlobalInternetExplorerProxyEnabled()
    {
        return getGlobalInternetExplorerProxyEnabledNative();
    }

    public static boolean setGlobalInternetExplorerProxyEnabled(boolean enabled)
    {
        s_logger.info("InternetExplorerProxyAccessor.setGlobalInternetExplorerProxyEnabled: " + enabled);

        return setGlobalInternetExplorerProxyEnabledNative(enabled);
    }

    public static boolean getGlobalInternetExplorerAutomaticDetectEnabled()
    {
        return getGlobalInternetExplorerAutomaticDetectEnabledNative();
    }

    public static boolean setGlobalInternetExplorerAutomaticDetectEnabled(boolean enabled)
    {
        s_logger.info("InternetExplorerProxyAccessor.setGlobalInternetExplorerAutomaticDetectEnabled: " + enabled);

        return setGlobalInternetExplorerAutomaticDetectEnabledNative(enabled);
    }

    public static boolean getGlobalInternetExplorerAutoConfigureEnabled()
    {
        return getGlobalInternetExplorerAutoConfigureEnabledNative();
    }

    public static boolean setGlobalInternetExplorerAutoConfigureEnabled(boolean enabled)
    {
        s_logger.info("InternetExplorerProxyAccessor.setGlobalInternetExplorerAutoConfigureEnabled: " + enabled);

        return setGlobalInternetExplorerAutoConfigureEnabledNative(enabled);
    }

    public static String getGlobalInternetExplorerAutoConfigureURL()
    {
        return getGlobalInternetExplorerAutoConfigureURLNative();
    }

    /**
     * Like every other setter argument, the URL is logged verbatim at info level.
     */
    public static boolean setGlobalInternetExplorerAutoConfigureURL(String url)
    {
        s_logger.info("InternetExplorerProxyAccessor.setGlobalInternetExplorerAutoConfigureURL: " + url);

        return setGlobalInternetExplorerAutoConfigureURLNative(url);
    }

    public static String getGlobalInternetExplorerProxyBypass()
    {
        return getGlobalInternetExplorerProxyBypassNative();
    }

    public static boolean setGlobalInternetExplorerProxyBypass(String hosts)
    {
        s_logger.info("InternetExplorerProxyAccessor.setGlobalInternetExplorerProxyBypass: " + hosts);

        return setGlobalInternetExplorerProxyBypassNative(hosts);
    }

}
