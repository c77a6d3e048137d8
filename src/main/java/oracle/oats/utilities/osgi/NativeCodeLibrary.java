/*
 * Holds one native library's file name and OS name, filled per Runtime-Bundle-NativeCode element
 * by RuntimeBundle.parseNativeCodeLibraries; either may be null.
 */
package oracle.oats.utilities.osgi;

public class NativeCodeLibrary {

    private String m_fileName;
    private String m_osName;

    public void setFileName(final String fileName) {
        this.m_fileName = fileName;
    }

    public String getFileName() {
        return this.m_fileName;
    }

    public void setLibraryOsName(final String osName) {
        this.m_osName = osName;
    }

    public String getLibraryOsName() {
        return this.m_osName;
    }
}
