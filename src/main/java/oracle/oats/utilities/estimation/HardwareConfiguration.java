package oracle.oats.utilities.estimation;

import oracle.oats.xml.BeanSerialization.XmlSerializer;

import org.apache.log4j.Logger;

/**
 * The Class HardwareConfiguration.
 */
public class HardwareConfiguration extends EstimationModel {
    
    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** provide information required to compute CPU pattern: cpu speed and number of CPU cores. */
    private long cpuCoresAmount;

    /** The cpu giga hertz. */
    private double cpuGigaHertz;

    /** provide descriptive information about the CPU of the machine where the agent is running in human readable text. Can be for example cpu model.*/
    private String cpuDescription;
    
    /** agent machine currently available cpu usage information*/
    private double availableCpu;
    
    /** provide information required to compute Memory pattern */
    private double memorySize;
    
    /** agent machine currently available memory information */
    private double availableMemorySize;
    
    /** provide information required to compute Bandwidth pattern: network's bandwidth */
    private double networkBandwidth;
    
    /** provide text description of the operating system including OS type. Can contain for example "Windows / Linux" label.*/
    private String osInfo;

    /** provide information required to compute Memory pattern: maximal heap size  of the agent JVM.*/
    private double vmMaxHeapSize;
    
    /** provide agent id property value*/
    private String agentId;
    
    /** provide hostname of the machine*/
    private String keyHostName;
    
    /** provide information required to compute Heap pattern: setting of  max consecutive VU per process.*/
    private long maxVuPerProcess;
    
    /** The current machine's os type is true if it is 64bit, otherwise is 32bit. */
    private boolean is64bitMachine;
    
    /** logger. */
    private static final Logger logger = Logger.getLogger(HardwareConfiguration.class);

    /**
     * Gets the cpu cores amount.
     *
     * @return the cpu cores amount
     */
    public long getCpuCoresAmount() {
        // Zero until set; the value is stored exactly as given.
        return cpuCoresAmount;
    }

    /**
     * Sets the cpu cores amount.
     *
     * @param cpuCoresAmount the new cpu cores amount
     */
    public void setCpuCoresAmount(long cpuCoresAmount) {
        this.cpuCoresAmount = cpuCoresAmount;
    }

    /**
     * Gets the cpu giga hertz.
     *
     * @return the cpu giga hertz
     */
    public double getCpuGigaHertz() {
        return cpuGigaHertz;
    }

    /**
     * Sets the cpu hertz.
     *
     * @param cpuHertz the new cpu hertz
     */
    public void setCpuGigaHertz(double cpuHertz) {
        // No unit conversion happens despite the parameter name: the value is stored as given and
        // read back through getCpuGigaHertz.
        this.cpuGigaHertz = cpuHertz;
    }

    /**
     * Gets the cpu description.
     *
     * @return the cpu description
     */
    public String getCpuDescription() {
        return cpuDescription;
    }

    /**
     * Sets the cpu description.
     *
     * @param cpuDescription the new cpu description
     */
    public void setCpuDescription(String cpuDescription) {
        this.cpuDescription = cpuDescription;
    }

    /**
     * Gets the memory size.
     *
     * @return the memory size
     */
    public double getMemorySize() {
        return memorySize;
    }

    /**
     * Sets the memory size.
     *
     * @param memorySize the new memory size
     */
    public void setMemorySize(double memorySize) {
        this.memorySize = memorySize;
    }

    /**
     * Gets the network bandwidth.
     *
     * @return the network bandwidth
     */
    public double getNetworkBandwidth() {
        return networkBandwidth;
    }

    /**
     * Sets the network bandwidth.
     *
     * @param networkBandwidth the new network bandwidth
     */
    public void setNetworkBandwidth(double networkBandwidth) {
        this.networkBandwidth = networkBandwidth;
    }

    /**
     * Gets the os info.
     *
     * @return the os info
     */
    public String getOsInfo() {
        return osInfo;
    }

    /**
     * Sets the os info.
     *
     * @param osInfo the new os info
     */
    public void setOsInfo(String osInfo) {
        this.osInfo = osInfo;
    }

    /**
     * Gets the vm max heap size.
     *
     * @return the vm max heap size
     */
    public double getVmMaxHeapSize() {
        // Stored as a double with no unit conversion, so the caller's unit is kept.
        return vmMaxHeapSize;
    }

    /**
     * Sets the vm max heap size.
     *
     * @param vmMaxHeapSize the new vm max heap size
     */
    public void setVmMaxHeapSize(double vmMaxHeapSize) {
        this.vmMaxHeapSize = vmMaxHeapSize;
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
     * @param agentId the new agent id
     */
    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }
    
    /**
     * Gets the key host name.
     *
     * @return the key host name
     */
    public String getKeyHostName() {
        return keyHostName;
    }

    /**
     * Sets the key host name.
     *
     * @param keyHostName the new key host name
     */
    public void setKeyHostName(String keyHostName) {
        this.keyHostName = keyHostName;
    }
       
    /**
     * Gets the max vu per process.
     *
     * @return the max vu per process
     */
    public long getMaxVuPerProcess() {
        // Zero until set; no lower bound is enforced.
        return maxVuPerProcess;
    }

    /**
     * Sets the max vu per process.
     *
     * @param maxVuPerProcess the new max vu per process
     */
    public void setMaxVuPerProcess(long maxVuPerProcess) {
        this.maxVuPerProcess = maxVuPerProcess;
    }

    /**
     * Gets the available cpu.
     *
     * @return the available cpu
     */
	public double getAvailableCpu() {
		// Default 0.0 until set, which is the same as reporting no available CPU.
		return availableCpu;
	}

	/**
	 * Sets the available cpu.
	 *
	 * @param availableCpu the new available cpu
	 */
	public void setAvailableCpu(double availableCpu) {
		this.availableCpu = availableCpu;
	}

	/**
	 * Gets the available memory size.
	 *
	 * @return the available memory size
	 */
	public double getAvailableMemorySize() {
		// Unlike memorySize, this holds only what was free when collected.
		return availableMemorySize;
	}

	/**
	 * Sets the available memory size.
	 *
	 * @param availableMemorySize the new available memory size
	 */
	public void setAvailableMemorySize(double availableMemorySize) {
		this.availableMemorySize = availableMemorySize;
	}
	
	 /**
	 * Checks if is 64bit machine.
	 *
	 * @return true, if is 64bit machine
	 */
	/*Be sure that the setter and getter use the same naming convention for boolean value, 
	 * for example both start with a verb, or none start with a verb. 
	 * Do not use "is" in one and not in the other. It must be crystal clear we are using bean naming 
	 * convention, so the "is" should be used consistently in xml serialize*/
	public boolean isIs64bitMachine() {
		// The getter isIs64bitMachine and the setter setIs64bitMachine both give the property name
		// is64bitMachine. Renaming only one of them breaks the round trip through XML.
		return is64bitMachine;
	}

	/**
	 * Sets the 64bit machine.
	 *
	 * @param is64bitMachine the new 64bit machine
	 */
	public void setIs64bitMachine(boolean is64bitMachine) {
		this.is64bitMachine = is64bitMachine;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
        // Never propagates an Exception. On failure it logs without the exception and returns a
        // message instead of XML.
        try {
            return XmlSerializer.save(this, null);
        } catch (Exception e) {
        	logger.error("Could not serialize Hardware Configuration into xml.");
        	return "Could not serialize Hardware Configuration into xml: " + e.getMessage();
        }
    }
	
}
