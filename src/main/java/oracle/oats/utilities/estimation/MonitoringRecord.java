package oracle.oats.utilities.estimation;

import org.apache.log4j.Logger;

/**
 * The Class MonitoringRecord.
 */
public class MonitoringRecord extends EstimationModel implements Cloneable,
        Comparable<MonitoringRecord> {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The logger. */
    private static final Logger logger = Logger
            .getLogger(MonitoringRecord.class);

    /** provide record associated script . */
    private String scriptName;

    /** provide record associated VUID. */
    private String vuId;

    /** provide record type, for example "action" */
    private String recordType;

    /** provide cpu time information*/
    private long cpuTime;

    /** provide downloaded size/ the size of download of the current record. */
    private long downloadSize;

    /** provide record's start time. */
    private long startTime;

    /** provide record's end time. */
    private long endTime;

    /** provide record's think time. */
    private long thinkTime;

    /** provide actual think time. */
    private long actualThinkTime;

    /** provide record's throughput. */
    private long throughput;

    /** provide record's agent Id. */
    private String agentId;

    /** provide record's iteration number. */
    private long iterationNumber;

    /** provide retained size */
    private long retainedSize;

    /**
     * Gets the cpu time.
     * 
     * @return the cpu time
     */
    public long getCpuTime() {
        // Zero until set, like every numeric field here; no unit conversion is done in this class.
        return cpuTime;
    }

    /**
     * Sets the cpu time.
     * 
     * @param cpuTime
     *            the new cpu time
     */
    public void setCpuTime(long cpuTime) {
        this.cpuTime = cpuTime;
    }

    /**
     * Gets the download size.
     * 
     * @return the download size
     */
    public long getDownloadSize() {
        return downloadSize;
    }

    /**
     * Sets the download size.
     * 
     * @param downloadSize
     *            the new download size
     */
    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    /**
     * Gets the start time.
     * 
     * @return the start time
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Sets the start time.
     * 
     * @param startTime
     *            the new start time
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Gets the end time.
     * 
     * @return the end time
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Sets the end time.
     * 
     * @param endTime
     *            the new end time
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Gets the think time.
     * 
     * @return the think time
     */
    public long getThinkTime() {
        return thinkTime;
    }

    /**
     * Sets the think time.
     * 
     * @param thinkTime
     *            the new think time
     */
    public void setThinkTime(long thinkTime) {
        this.thinkTime = thinkTime;
    }

    /**
     * Gets the actual think time.
     * 
     * @return the actual think time
     */
    public long getActualThinkTime() {
        return actualThinkTime;
    }

    /**
     * Sets the actual think time.
     * 
     * @param actualThinkTime
     *            the new actual think time
     */
    public void setActualThinkTime(long actualThinkTime) {
        this.actualThinkTime = actualThinkTime;
    }

    /**
     * Sets the script name.
     * 
     * @param name
     *            the new script name
     */
    public void setScriptName(String name) {
        this.scriptName = name;
    }

    /**
     * Gets the script name.
     * 
     * @return the script name
     */
    public String getScriptName() {
        return scriptName;
    }

    /**
     * Gets the vu id.
     * 
     * @return the vu id
     */
    public String getVuId() {
        return vuId;
    }

    /**
     * Sets the vu id.
     * 
     * @param vuId
     *            the new vu id
     */
    public void setVuId(String vuId) {
        // Together with the script name, this is the grouping key in
        // HardwareEstimationResults.addMonitoringRecord.
        this.vuId = vuId;
    }

    /**
     * Sets the record type.
     * 
     * @param recordType
     *            the new record type
     */
    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }

    /**
     * Gets the record type.
     * 
     * @return the record type
     */
    public String getRecordType() {
        return recordType;
    }

    /**
     * Gets the throughput.
     * 
     * @return the throughput
     */
    public long getThroughput() {
        return throughput;
    }

    /**
     * Sets the throughput.
     * 
     * @param throughput
     *            the new throughput
     */
    public void setThroughput(long throughput) {
        this.throughput = throughput;
    }

    /**
     * Gets the agent id.
     * 
     * @return the agent id
     */
    public String getAgentId() {
        return agentId;
    }

    /**
     * Sets the agent id.
     * 
     * @param agentId
     *            the new agent id
     */
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    /**
     * Gets the iteration number.
     * 
     * @return the iteration number
     */
    public long getIterationNumber() {
        return iterationNumber;
    }

    /**
     * Sets the iteration number.
     * 
     * @param iterationNumber
     *            the new iteration number
     */
    public void setIterationNumber(long iterationNumber) {
        this.iterationNumber = iterationNumber;
    }

    /**
     * Gets the retained size.
     * 
     * @return the retained size
     */
    public long getRetainedSize() {
        return retainedSize;
    }

    /**
     * Sets the retained size.
     * 
     * @param retainedSize
     *            the new retained size
     */
    public void setRetainedSize(long retainedSize) {
        this.retainedSize = retainedSize;
    }

    /**
     * Builds a new instance through setters instead of calling super.clone, so no
     * CloneNotSupportedException can occur. Every field added to this class must be copied here,
     * or clones silently drop it. All fields are primitives or Strings, so the copy shares nothing
     * mutable.
     */
    public MonitoringRecord clone() {
        MonitoringRecord cloneRecord = new MonitoringRecord();
        cloneRecord.setCpuTime(this.getCpuTime());
        cloneRecord.setDownloadSize(this.getDownloadSize());
        cloneRecord.setStartTime(this.getStartTime());
        cloneRecord.setEndTime(this.getEndTime());
        cloneRecord.setScriptName(this.getScriptName());
        cloneRecord.setThinkTime(this.getThinkTime());
        cloneRecord.setActualThinkTime(this.getActualThinkTime());
        cloneRecord.setRecordType(this.getRecordType());
        cloneRecord.setVuId(this.getVuId());
        cloneRecord.setThroughput(this.getThroughput());
        cloneRecord.setAgentId(this.getAgentId());
        cloneRecord.setIterationNumber(this.getIterationNumber());
        cloneRecord.setRetainedSize(this.getRetainedSize());
        return cloneRecord;
    }

    @Override
    public int compareTo(MonitoringRecord o) {
        // Orders by start time only. Records with equal start times compare as 0 while equals
        // stays identity-based, so a TreeSet keeps just one of them. Long.compare avoids
        // subtraction overflow; for example, starts of 1000 and 2000 give a negative result.
        return Long.compare(this.startTime, o.startTime);
    }

}
