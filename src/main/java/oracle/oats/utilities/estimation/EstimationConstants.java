/*
 * Gathers in one class the fixed strings and numbers used for resource estimation. They cover
 * platform MBean object and attribute names, system property keys, heap-size suffixes, failure
 * messages, think-time bounds, record and session property names, an iteration cap, and
 * consumption column keys. Every member is a public static final constant, so the class holds no
 * state.
 */
package oracle.oats.utilities.estimation;

/**
 * The Class EstimationConstants.
 */
public class EstimationConstants
{
    
    /** Marker for an operating system that is not supported. */
    public static final String NOTSUPPORTED_OS = "not supported OS";
    
    //hotspot mbean objectnames
    public static final String HOTSPOT_SYSTEM_OBJECTNAME = "java.lang:type=OperatingSystem";
    /**
     * Both object names follow the standard java.lang platform MXBean naming, so they can be
     * wrapped in an ObjectName and queried on the platform MBean server.
     */
    public static final String HOTSPOT_MEMORY_OBJECTNAME = "java.lang:type=Memory";
    
    //hotspot mbean attributes
    public static final String CPULOAD_ATTR = "SystemCpuLoad";
    /**
     * Read from the OperatingSystem bean, Name gives the OS name, while the two physical memory
     * attributes below are byte counts from the HotSpot extension of that bean.
     */
    public static final String OPERATION_SYSTEM_ATTR = "Name";
    public static final String TOTAL_PHYSICAL_MEMORY_ATTR ="TotalPhysicalMemorySize";
    public static final String FREE_PHYSICAL_MEMORY_ATTR ="FreePhysicalMemorySize";
    
    //system property keys
    public static final String OSNAME_KEY ="os.name";
    public static final String OSARCH_KEY ="os.arch";
    /**
     * Names an environment variable that 64-bit Windows defines, so its presence is a known sign
     * of a 64-bit Windows host.
     */
    public static final String WINDOWS_64BIT_PATH = "ProgramFiles(x86)";
    
    /**
     * Single-letter size suffixes as written after a heap option, for example 2g in -Xmx2g meaning
     * two gibibytes.
     */
    public static final String KILO_ABBR = "k";
    public static final String MEGA_ABBR = "m";
    public static final String GIGA_ABBR = "g";
    
    /**
     * The size follows this prefix with no space, as in -Xmx1024m.
     */
    public static final String MAX_HEAP_VM_ARGUMENT = "-Xmx";
    
    //failed information messages
    public static final String CPU_COLLECTING_FAILED_INFO = "Cannot retrieve cpu info when collecting hardware configuration.";
    public static final String MEMORY_COLLECTING_FAILED_INFO = "Cannot retrieve memory info when collecting hardware configuration.";
    public static final String OSINFO_COLLECTING_FAILED_INFO = "Cannot retireve operating system info when collecting hardware configuration.";
    public static final String JVMINFO_COLLECTING_FAILED_INFO = "Cannot retireve JVM info when collecting hardware configuration.";
    public static final String OS_WINDOWS = "windows";
    public static final String OS_LINUX = "linux";
    public static final String OSBIT_COLLECTING_FAILED_INFO = "Cannot retrieve OS bit when collecting hardware configuration.";
    
    //field that cannot be collected currently
    public static final String UNKNOWN = "Unknown";
    
    //think time bounds in percent
    public static final String MINIMUM_THINK_TIME_IN_PERCENT = "0";
    /**
     * Both bounds are strings, so callers must parse them before any numeric comparison; together
     * they span a percentage from 0 to 100.
     */
    public static final String MAXIMUM_THINK_TIME_IN_PERCENT = "100";
    
    //session feature names
    public static final String SCENARIO_NAME = "scenarioName";
    /**
     * Spelled like the sessionName, scenarioName and sessionConfiguration properties of
     * HardwareEstimationResults.
     */
    public static final String SESSION_NAME = "sessionName";
    public static final String SESSION_CONFIG = "sessionConfiguration";
    
    //model object objectnames
    public static final String PROFILE_RECORDS_GROUP = "ProfileRecordsGroup";
    
    /**
     * Except systemName, each key here matches a bean property name of MonitoringRecord, so
     * renaming one side needs the other to follow.
     */
    public static final String AGENT_ID = "agentId";
    public static final String SYSTEM_NAME = "systemName";
    public static final String SCRIPT_NAME = "scriptName";
    public static final String VUID = "vuId";
    public static final String RECORD_TYPE = "recordType";
    public static final String CPU_TIME = "cpuTime";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String THINK_TIME = "thinkTime";
    public static final String ACTUAL_THINK_TIME = "actualThinkTime";
    public static final String DOWNLOAD_SIZE = "downloadSize";
    public static final String THROUGHPUT = "throughput";
    public static final String RETAINED_SIZE = "retainedSize";
    public static final String ITERATION_NUMBER = "iterationNumber";
    
    //maximum number of iterations per VU
    public static final int MAXIMUM_ITERATIONS_PERVU = 100;
    
    //resource consumption column
    public static final String CONSUMPTION_CPU_USAGE = "cpuUsage";
    /**
     * Spelled like the cpuUsage, heapSize and bandwidth properties of
     * EstimatedResourceConsumptionItem.
     */
    public static final String CONSUMPTION_HEAP_SIZE = "heapSize";
    public static final String CONSUMPTION_BANDWIDTH = "bandwidth";
	
	//regex
	public static final String CURVE_BRACELET_PATTERN = ".*(?=\\{\\d+\\})";
}
