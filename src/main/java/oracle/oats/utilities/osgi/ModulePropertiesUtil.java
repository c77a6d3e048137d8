/*
 * Reads a properties stream and collects, in key order, the last dot-separated segment of each
 * "module.id.N" value, with any ";version" suffix dropped.
 */
package oracle.oats.utilities.osgi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ModulePropertiesUtil {
    public static List<String> getOSEModules(
            final InputStream modulePropertyStream) {
        ArrayList<String> list = new ArrayList<String>();
        Properties props = new Properties();

        try {
            props.load(modulePropertyStream);

            // Keys are tried from 1 up to the total number of properties, so a numbered key above
            // that count is never read, and missing numbers are skipped.
            for (int i = 1; i <= props.size(); i++) {
                String prop = props.getProperty("module.id." + i);
                if (prop == null) {
                    continue;
                }
                int endIndex = prop.indexOf(";version") == -1 ? prop.length()
                        : prop.indexOf(";version");
                String type = prop.substring(0, endIndex);
                int lastDotIndex = type.lastIndexOf('.');

                // For example, "a.b.mod;version=1" is cut to "a.b.mod" and then to "mod". A value
                // with no dot, or ending in a dot, is kept whole.
                if ((lastDotIndex != -1) && (lastDotIndex + 1 < type.length())) {
                    type = type.substring(lastDotIndex + 1);
                }

                list.add(type);
            }
        } catch (IOException e) {
            // Simply return empty list
        }

        return list;
    }
}
