package oracle.oats.utilities.estimation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.oats.xml.BeanSerialization.XmlSerializer;

/**
 * The Class HardwareEstimationResults.
 */
public class HardwareEstimationResults implements Serializable {
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;
    
    /** result file extension. */
    public static final String RESULT_EXTENSION = "estimation";

    /** Session name */
    private String sessionName;

    /** Estimated scenario */
    private String scenarioName;

    /** Stores the targetAgentList param of the estimation. */
    private List<HardwareConfiguration> targetAgentList = new ArrayList<HardwareConfiguration>();

    /**
     * Stores the results grouped by vu. The list contains group information for all VUs recorded.
     */
    private List<VURecordsGroup> heResults = new ArrayList<VURecordsGroup>();

    /** Stores session configuration. */
    private SessionConfiguration sessionConfiguration = new SessionConfiguration();

    /**
     * Gets the session name.
     *
     * @return the session name
     */
    public String getSessionName() {
        return sessionName;
    }

    /**
     * Sets the session name.
     *
     * @param sessionName the new session name
     */
    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    /**
     * Gets the scenario name.
     *
     * @return the scenario name
     */
    public String getScenarioName() {
        return scenarioName;
    }

    /**
     * Sets the scenario name.
     *
     * @param scenarioName the new scenario name
     */
    public void setScenarioName(String scenarioName) {
        this.scenarioName = scenarioName;
    }

    /**
     * Gets the results.
     *
     * @return the results
     */
    public List<VURecordsGroup> getResults() {
        // Returns the live list, so additions by the caller bypass the grouping done in
        // addMonitoringRecord.
        return heResults;
    }

    /**
     * Sets the results.
     *
     * @param results the new results
     */
    public void setResults(List<VURecordsGroup> results) {
        // A null list makes the next addMonitoringRecord call throw NullPointerException.
        this.heResults = results;
    }

    /**
     * Gets the session configuration.
     *
     * @return the session configuration
     */
    public SessionConfiguration getSessionConfiguration() {
        return sessionConfiguration;
    }

    /**
     * Sets the session configuration.
     *
     * @param sessionConfiguration the new session configuration
     */
    public void setSessionConfiguration(
            SessionConfiguration sessionConfiguration) {
        this.sessionConfiguration = sessionConfiguration;
    }

    /**
     * Adds a MonitoringRecord to the results, also takes care of grouping. Records are grouped by VUID and ScriptName.
     *
     * @param record the current record.
     */
    public void addMonitoringRecord(MonitoringRecord record) {
        // The group key is script name plus VU id. Both must be non-null, because a group's values
        // are dereferenced with equals. Each record scans all groups linearly.
        String scriptName = record.getScriptName();
        for (VURecordsGroup group : heResults) {
            if (group.getScriptName().equals(scriptName)
                    && group.getVUId().equals(record.getVuId())) {
                group.addMonitoringRecord(record);
                return;
            }
        }
        VURecordsGroup tempGroup = new VURecordsGroup();
        tempGroup.setScriptName(scriptName);
        // The agent id is not part of the key: the first record fixes it, and later records with
        // another agent id join this group anyway.
        tempGroup.setVUId(record.getVuId());
        tempGroup.setAgentId(record.getAgentId());
        tempGroup.addMonitoringRecord(record);
        // New groups are appended in the order their first record arrives.
        heResults.add(tempGroup);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        try {
            return XmlSerializer.save(this, null);
        } catch (Exception e) {
            e.printStackTrace();
            return "Could not serialize Scenario object into xml: "
                    + e.getMessage();
        }
    }

    /**
     * Adds the agent configuration.
     *
     * @param configuration the configuration
     */
    public void addAgentConfiguration(HardwareConfiguration configuration) {
        // No duplicate check; the same configuration can be added more than once.
        this.targetAgentList.add(configuration);
    }

    /**
     * Sets the agent list.
     *
     * @param agentList the new agent list
     */
    public void setTargetAgentList(List<HardwareConfiguration> agentList) {
        this.targetAgentList = agentList;
    }

    /**
     * Gets the agent list.
     *
     * @return the agent list
     */
    public List<HardwareConfiguration> getTargetAgentList() {
        return this.targetAgentList;
    }

}
