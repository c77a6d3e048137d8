package oracle.oats.utilities.estimation;

/**
 * The Class EstimatedResourceConsumptionItem.
 */
public class EstimatedResourceConsumptionItem {
    
    /** Provide hostname of the agent machine which this object belongs to */
    private String keyHostName;
    
    /** The data belongs to which script */
    private String scriptName;
    
    /** The estimate value of CPU consumption in target machine */
    private double cpuUsage;
    
    /** The estimate value of heap size consumption in target machine */
    private double heapSize;
    
    /** The bandwidth of the network */
    private double bandwidth;
    
    /** The target numbers of VU */
    private long targetVuNumber;
    
    /** Show the error message from EstimatedResourceConsumptionItem */
    private String errorMessage;

    /**
     * Gets the key host name.
     *
     * @return the key host name
     */
    public String getKeyHostName() {
        // Returns null until setKeyHostName is called; no default host name is filled in.
        return keyHostName;
    }

    /**
     * Sets the key host name.
     *
     * @param keyHostName the new key host name
     */
    public void setKeyHostName(String keyHostName) {
        // Stored as given; null and empty strings are accepted.
        this.keyHostName = keyHostName;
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
     * Sets the script name.
     *
     * @param scriptName the new script name
     */
    public void setScriptName(String scriptName) {
        this.scriptName = scriptName;
    }

    /**
     * Gets the cpu usage.
     *
     * @return the cpu usage
     */
    public double getCpuUsage() {
        return cpuUsage;
    }

    /**
     * Sets the cpu usage.
     *
     * @param cpuUsage the new cpu usage
     */
    public void setCpuUsage(double cpuUsage) {
        // No range check, so negative or NaN values are kept as passed.
        this.cpuUsage = cpuUsage;
    }

    /**
     * Gets the heap size.
     *
     * @return the heap size
     */
    public double getHeapSize() {
        return heapSize;
    }

    /**
     * Sets the heap size.
     *
     * @param heapSize the new heap size
     */
    public void setHeapSize(double heapSize) {
        this.heapSize = heapSize;
    }

    /**
     * Gets the bandwidth.
     *
     * @return the bandwidth
     */
    public double getBandwidth() {
        return bandwidth;
    }

    /**
     * Sets the bandwidth.
     *
     * @param bandwidth the new bandwidth
     */
    public void setBandwidth(double bandwidth) {
        this.bandwidth = bandwidth;
    }

    /**
     * Gets the target vu number.
     *
     * @return the target vu number
     */
    public long getTargetVuNumber() {
        // Zero until set, because the field is a primitive long.
        return targetVuNumber;
    }

    /**
     * Sets the target vu number.
     *
     * @param targetVuNumber the new target vu number
     */
    public void setTargetVuNumber(long targetVuNumber) {
        // Not validated: zero or negative counts are stored unchanged.
        this.targetVuNumber = targetVuNumber;
    }

    /**
     * Gets the error message.
     *
     * @return the error message
     */
    public String getErrorMessage() {
        // Null unless a message was set. A null message is the only sign here that no error was
        // recorded.
        return errorMessage;
    }

    /**
     * Sets the error message.
     *
     * @param errorMessage the new error message
     */
    public void setErrorMessage(String errorMessage) {
        // Setting a message does not clear the numeric fields, so both can be present at once.
        this.errorMessage = errorMessage;
    }
}
