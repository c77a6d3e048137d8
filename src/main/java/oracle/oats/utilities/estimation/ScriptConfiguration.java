package oracle.oats.utilities.estimation;

import org.apache.log4j.Logger;

/**
 * 
 * ScriptConfiguration defines the behavior of script execution in different scenarios
 */
public class ScriptConfiguration extends EstimationModel
{

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger
			.getLogger(ScriptConfiguration.class);
	
	public enum ThinkTimeType
	{
		/**
		 * The lower and upper think time bounds apply to RANDOM and RECORDED_RANDOM.
		 */
		RECORDED, RECORDED_RANDOM, RANDOM, NODELAY
	}

	/**
	 * the script uniquest name including directory name
	 */
	private String scriptName;

	/**
	 * the think time behavior
	 */
	private ThinkTimeType thinkTimeType;

	/**
	 * the system name that the script will be used to simulated
	 */
	private String systemName;

	/**
	 * the lower boundary of think time interval in random or record-random mode
	 */
	private long lowerThinkTimeValue;

	/**
	 * the upper boundary of think time interval in random or record-random mode
	 */
	private long upperThinkTimeValue;

	/**
	 * time interval between two iterations in second
	 */
	private long iterationDelay;

	/**
	 * the default numbers of VU that will be simulated for current scripts
	 */
	private long targetvuNum;

	public long getLowerThinkTimeValue()
	{
		return lowerThinkTimeValue;
	}

	/**
	 * Keep lowerThinkTimeValue at or below upperThinkTimeValue, since neither setter checks the
	 * other.
	 */
	public void setLowerThinkTimeValue(long lowerThinkTimeValue)
	{
		this.lowerThinkTimeValue = lowerThinkTimeValue;
	}

	public long getUpperThinkTimeValue()
	{
		return upperThinkTimeValue;
	}

	public void setUpperThinkTimeValue(long upperThinkTimeValue)
	{
		this.upperThinkTimeValue = upperThinkTimeValue;
	}

	public long getTargetvuNum()
	{
		return targetvuNum;
	}

	public void setTargetvuNum(long targetvuNum)
	{
		this.targetvuNum = targetvuNum;
	}

	public ThinkTimeType getThinkTimeType()
	{
		return thinkTimeType;
	}

	public void setThinkTimeType(ThinkTimeType thinkTimeType)
	{
		this.thinkTimeType = thinkTimeType;
	}

	public String getScriptName()
	{
		return scriptName;
	}

	public void setScriptName(String scriptName)
	{
		this.scriptName = scriptName;
	}

	public long getIterationDelay()
	{
		return iterationDelay;
	}

	public void setIterationDelay(long iterationDelay)
	{
		this.iterationDelay = iterationDelay;
	}

	public String getSystemName()
	{
		return systemName;
	}

	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}

	/**
	 * Write default configuration for script
	 * 
	 * @return the default script configuration
	 */
	public static ScriptConfiguration loadDefaultConfig()
	{
		// Defaults: recorded think time, 1 second between iterations and 10 target virtual users.
		// The 0 to 10 bounds are filled in even though RECORDED does not use them, so a switch to
		// a random mode starts from a valid range. Script and system names stay null here.
		ScriptConfiguration scriptConfig = new ScriptConfiguration();
		scriptConfig.setIterationDelay(1);
		scriptConfig.setThinkTimeType(ThinkTimeType.RECORDED);
		scriptConfig.setLowerThinkTimeValue(0);
		scriptConfig.setUpperThinkTimeValue(10);
		scriptConfig.setTargetvuNum(10);
		return scriptConfig;
	}
}
