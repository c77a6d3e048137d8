package oracle.oats.utilities.estimation;

import java.io.IOException;
import java.io.InputStream;

import oracle.oats.xml.BeanSerialization.XmlSerializationException;
import oracle.oats.xml.BeanSerialization.XmlSerializer;

import org.apache.log4j.Logger;

/**
 * The Class HardwareEstimationPersistence.
 */
public class HardwareEstimationPersistence {

    /** The logger. */
    private static final Logger m_logger = Logger
            .getLogger(HardwareEstimationPersistence.class);

    /**
     * Save results to file.
     * 
     * @param results
     *            the results
     * @param fileName
     *            the file name
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public static void saveResultsToFile(HardwareEstimationResults results,
            String fileName) throws IOException {
        // A serialization failure is logged and then rethrown as IOException with the original
        // cause kept.
        try {
            XmlSerializer.writeToFile(XmlSerializer.save(results, null), fileName);
        } catch (XmlSerializationException e) {
            m_logger.error("Error while persistence object to file: "
                    + e.getMessage());
            throw new IOException(e.getMessage(), e);
        }
        // Only reached after a successful write. It serializes the results to XML again just for
        // the log.
        m_logger.info(results.toString());
    }

    /**
     * Load results from file.
     * 
     * @param fileName
     *            the file name
     * @return the hardware estimation results
     */
    public static HardwareEstimationResults loadResultsFromFile(String fileName) {
        // Returns null when loading fails, so callers must check for null. A file holding another
        // type fails the cast with a ClassCastException that is not caught.
        HardwareEstimationResults results = null;
        try {
            results = (HardwareEstimationResults) XmlSerializer
                    .loadFromFile(fileName);
        } catch (XmlSerializationException e) {
            m_logger.error("Error while load object from file: "
                    + e.getMessage());
        }
        return results;
    }

    /**
     * Load results from stream.
     * 
     * @param is
     *            input stream from which object need to be loaded
     * @return the loaded object
     */
    public static HardwareEstimationResults loadResultsFromStream(InputStream is) {
        // Same null-on-failure rule as loadResultsFromFile.
        HardwareEstimationResults results = null;
        try {
            results = (HardwareEstimationResults) XmlSerializer.load(is);
        } catch (XmlSerializationException e) {
            m_logger.error("Error while load object from file: "
                    + e.getMessage());
        }
        return results;
    }

}
