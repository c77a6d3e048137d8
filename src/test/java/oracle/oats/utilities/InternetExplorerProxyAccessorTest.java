/*
 * Sets each global proxy setting through InternetExplorerProxyAccessor and reads it back: the
 * proxy host and port, the auto-configure script URL, the bypass list and three on/off flags. Each
 * setter must return true, and each getter must return exactly the stored value, with no
 * normalisation. The test leaves these settings changed after it runs. The flags end switched off
 * and the strings keep their test values.
 */
package oracle.oats.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class InternetExplorerProxyAccessorTest
{

    @Test
    public void eachSettingReadsBackWhatWasSet()
    {
        assertTrue(InternetExplorerProxyAccessor.setGlobalInternetExplorerProxy("proxy.example.com:8080"));
        assertEquals("proxy.example.com:8080", InternetExplorerProxyAccessor.getGlobalInternetExplorerProxy());
        assertTrue(InternetExplorerProxyAccessor.setGlobalInternetExplorerAutoConfigureURL("http://wpad.example.com/proxy.pac"));
        assertEquals("http://wpad.example.com/proxy.pac", InternetExplorerProxyAccessor.getGlobalInternetExplorerAutoConfigureURL());
        // The bypass list stays one semicolon-separated string, with wildcards and the <local>
        // token kept verbatim.
        assertTrue(InternetExplorerProxyAccessor.setGlobalInternetExplorerProxyBypass("localhost;*.example.com;<local>"));
        assertEquals("localhost;*.example.com;<local>", InternetExplorerProxyAccessor.getGlobalInternetExplorerProxyBypass());
        // Each flag is set true and then false, so a getter that returns a fixed value fails on
        // one of the two passes.
        for (boolean enabled : new boolean[] { true, false })
        {
            assertTrue(InternetExplorerProxyAccessor.setGlobalInternetExplorerProxyEnabled(enabled));
            assertEquals(enabled, InternetExplorerProxyAccessor.getGlobalInternetExplorerProxyEnabled());
            assertTrue(InternetExplorerProxyAccessor.setGlobalInternetExplorerAutomaticDetectEnabled(enabled));
            assertEquals(enabled, InternetExplorerProxyAccessor.getGlobalInternetExplorerAutomaticDetectEnabled());
            assertTrue(InternetExplorerProxyAccessor.setGlobalInternetExplorerAutoConfigureEnabled(enabled));
            assertEquals(enabled, InternetExplorerProxyAccessor.getGlobalInternetExplorerAutoConfigureEnabled());
        }
    }

}
