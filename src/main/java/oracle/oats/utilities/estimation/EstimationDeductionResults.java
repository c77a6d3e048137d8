package oracle.oats.utilities.estimation;

import java.io.Serializable;

import oracle.oats.xml.BeanSerialization.XmlSerializer;

/**
 * The outer object holds only the scenario name and a report error. The nested static classes are
 * separate serializable types that no outer field references.
 */
public class EstimationDeductionResults implements Serializable
{

	/**
	 * Package-private, but serialization still uses it. Changing the value makes previously
	 * serialized instances unreadable.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * Result for one script. Instances are collected in the array held by
	 * EstimationDeductionReportData.
	 */
	public static class EstimationDeductionResultData implements Serializable
	{

		/**
		 * Fixed UID: compatible field changes keep old streams readable, while a new value makes
		 * them fail with InvalidClassException.
		 */
		private static final long serialVersionUID = 6689300324376957105L;

		/** The data belongs to which script */
		private String m_scriptName;

		/**
		 * Primitive fields default to 0, so an unset result cannot be told apart from a zero
		 * estimate.
		 */
		private long m_targetVUNumber;

		private double m_cpuConsumption;

		private double m_memoryConsumption;

		private double m_networkConsumption;

		private String m_errorMessage;

		public String getScriptName()
		{
			return m_scriptName;
		}

		public void setScriptName(String scriptName)
		{
			this.m_scriptName = scriptName;
		}

		public long getTargetVUNumber()
		{
			return m_targetVUNumber;
		}

		public void setTargetVUNumber(long targetVUNumber)
		{
			this.m_targetVUNumber = targetVUNumber;
		}

		public double getCpuConsumption()
		{
			return m_cpuConsumption;
		}

		public void setCpuConsumption(double cpuConsumption)
		{
			this.m_cpuConsumption = cpuConsumption;
		}

		public double getMemoryConsumption()
		{
			return m_memoryConsumption;
		}

		public void setMemoryConsumption(double memoryConsumption)
		{
			this.m_memoryConsumption = memoryConsumption;
		}

		public double getNetworkConsumption()
		{
			return m_networkConsumption;
		}

		public void setNetworkConsumption(double networkConsumption)
		{
			this.m_networkConsumption = networkConsumption;
		}

		public String getErrorMessage()
		{
			return m_errorMessage;
		}

		public void setErrorMessage(String errorMessage)
		{
			this.m_errorMessage = errorMessage;
		}
	}

	/**
	 * Per-agent report. It combines hardware fields that mirror HardwareConfiguration with the
	 * suggestions computed from them.
	 */
	public static class EstimationDeductionReportData implements Serializable
	{

		private static final long serialVersionUID = -9088834546292732515L;

		private String m_agentName;

		private double m_cpuGigaHertz;

		/** provide information required to compute CPU pattern: cpu speed and number of CPU cores. */
		private long m_cpuCoresAmount;

		/** cpu description information */
		private String m_cpuDescription;

		/** agent machine currently available cpu usage information */
		private double m_cpuIdleUsage;

		/** provide information required to compute Memory pattern */
		private double m_memoryConfiguration;

		/** The Data need to show the current Memory configuration without the consumption of OS */
		private double m_memoryIdleConfiguration;

		/** provide information required to compute Bandwidth pattern: network's bandwidth */
		private double m_networkConfiguration;

		/** The operating system type */
		private String m_osType;

		/** provide information required to compute Heap pattern: the maximal heap size of the agent JVM */
		private double m_jvmHeapSize;

		/**
		 * provide information required to compute Heap pattern: The current agent engine setting of max consecutive VU
		 * per process.
		 */
		private long m_maxVUperProcess;

		/** Agent Machine can handle vu number */
		private int m_sum_VuNumber;

		/** Current machine CPU free scale */
		private double m_sumCpu;

		/** Current machine Memory free scale */
		private double m_sumMemory;

		/** Current machine Network free scale */
		private double m_sumNetwork;

		/** Suggest new machine numbers need to run the test */
		private int m_suggestMachineNumber;

		/** Suggest JVM heap size */
		private int m_suggestHeapSize;

		/** Suggest max VU per process */
		private int m_suggestMaxVUperProcess;

		/** The error message */
		private String m_errorMessage;

		/** The per-script deduction results */
		private EstimationDeductionResultData[] m_estimationDeductionResultData;

		public String getAgentName()
		{
			return m_agentName;
		}

		public void setAgentName(String agentName)
		{
			this.m_agentName = agentName;
		}

		public double getCpuGigaHertz()
		{
			return m_cpuGigaHertz;
		}

		public void setCpuGigaHertz(double cpuGigaHertz)
		{
			this.m_cpuGigaHertz = cpuGigaHertz;
		}

		public long getCpuCoresAmount()
		{
			return m_cpuCoresAmount;
		}

		public void setCpuCoresAmount(long cpuCoresAmount)
		{
			this.m_cpuCoresAmount = cpuCoresAmount;
		}

		public String getCpuDescription()
		{
			return m_cpuDescription;
		}

		public void setCpuDescription(String cpuDescription)
		{
			this.m_cpuDescription = cpuDescription;
		}

		public double getCpuIdleUsage()
		{
			return m_cpuIdleUsage;
		}

		public void setCpuIdleUsage(double cpuIdleUsage)
		{
			this.m_cpuIdleUsage = cpuIdleUsage;
		}

		public double getMemoryConfiguration()
		{
			return m_memoryConfiguration;
		}

		public void setMemoryConfiguration(double memoryConfiguration)
		{
			this.m_memoryConfiguration = memoryConfiguration;
		}

		public double getMemoryIdleConfiguration()
		{
			return m_memoryIdleConfiguration;
		}

		public void setMemoryIdleConfiguration(double memoryIdleConfiguration)
		{
			this.m_memoryIdleConfiguration = memoryIdleConfiguration;
		}

		public double getNetworkConfiguration()
		{
			return m_networkConfiguration;
		}

		public void setNetworkConfiguration(double networkConfiguration)
		{
			this.m_networkConfiguration = networkConfiguration;
		}

		public String getOsType()
		{
			return m_osType;
		}

		public void setOsType(String osType)
		{
			this.m_osType = osType;
		}

		public double getJvmHeapSize()
		{
			return m_jvmHeapSize;
		}

		public void setJvmHeapSize(double jvmHeapSize)
		{
			this.m_jvmHeapSize = jvmHeapSize;
		}

		public long getMaxVUperProcess()
		{
			return m_maxVUperProcess;
		}

		public void setMaxVUperProcess(long maxVUperProcess)
		{
			this.m_maxVUperProcess = maxVUperProcess;
		}

		/**
		 * The underscore is part of the bean property name taken from these accessors. Renaming
		 * the getter or setter changes how saved data maps back.
		 */
		public int getSum_VuNumber()
		{
			return m_sum_VuNumber;
		}

		public void setSum_VuNumber(int sum_VuNumber)
		{
			this.m_sum_VuNumber = sum_VuNumber;
		}

		public double getSumCpu()
		{
			return m_sumCpu;
		}

		public void setSumCpu(double sumCpu)
		{
			this.m_sumCpu = sumCpu;
		}

		public double getSumMemory()
		{
			return m_sumMemory;
		}

		public void setSumMemory(double sumMemory)
		{
			this.m_sumMemory = sumMemory;
		}

		public double getSumNetwork()
		{
			return m_sumNetwork;
		}

		public void setSumNetwork(double sumNetwork)
		{
			this.m_sumNetwork = sumNetwork;
		}

		public int getSuggestMachineNumber()
		{
			return m_suggestMachineNumber;
		}

		public void setSuggestMachineNumber(int suggestMachineNumber)
		{
			this.m_suggestMachineNumber = suggestMachineNumber;
		}

		public int getSuggestHeapSize()
		{
			return m_suggestHeapSize;
		}

		public void setSuggestHeapSize(int suggestHeapSize)
		{
			this.m_suggestHeapSize = suggestHeapSize;
		}

		public int getSuggestMaxVUperProcess()
		{
			return m_suggestMaxVUperProcess;
		}

		public void setSuggestMaxVUperProcess(int suggestMaxVUperProcess)
		{
			this.m_suggestMaxVUperProcess = suggestMaxVUperProcess;
		}

		public String getErrorMessage()
		{
			return m_errorMessage;
		}

		public void setErrorMessage(String errorMessage)
		{
			this.m_errorMessage = errorMessage;
		}

		/**
		 * Returns the stored array itself, so changes made by the caller show up in this object.
		 * It is null until set.
		 */
		public EstimationDeductionResultData[] getEstimationDeductionResultData()
		{
			return m_estimationDeductionResultData;
		}

		public void setEstimationDeductionResultData(EstimationDeductionResultData[] estimationDeductionResultData)
		{
			// Keeps the caller's array reference; null is accepted.
			this.m_estimationDeductionResultData = estimationDeductionResultData;
		}

	}

	private String m_scenarioName;

	/** The report error message */
	private String m_reportError;

	public String getScenarioName()
	{
		return m_scenarioName;
	}

	public void setScenarioName(String scenarioName)
	{
		this.m_scenarioName = scenarioName;
	}

	public String getReportError()
	{
		return m_reportError;
	}

	public void setReportError(String error)
	{
		this.m_reportError = error;
	}

	/**
	 * Never propagates an Exception. On failure it prints the stack trace and returns a message
	 * instead of XML.
	 */
	public String toString()
	{
		try
		{
			return XmlSerializer.save(this, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "Could not serialize Scenario object into xml: " + e.getMessage();
		}
	}
}
