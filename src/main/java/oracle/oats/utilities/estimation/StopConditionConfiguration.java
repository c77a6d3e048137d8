package oracle.oats.utilities.estimation;

public class StopConditionConfiguration
{

	public enum StopConditionType
	{
		/**
		 * ITERATIONS_PLAYED, AFTER_DELAY and SPECIFIC_TIME take their count or time from
		 * stopConditionValue.
		 */
		BUTTON_PRESSED, ITERATIONS_PLAYED, AFTER_DELAY, SPECIFIC_TIME
	}

	/**
	 * The stop condition type of a session
	 */
	private StopConditionType stopConditionType;

	/**
	 * A value which works for the stop condition which are timed or number dependent
	 */
	private long stopConditionValue;

	public StopConditionType getStopConditionType()
	{
		return stopConditionType;
	}

	public void setStopConditionType(StopConditionType stopConditionType)
	{
		this.stopConditionType = stopConditionType;
	}

	public long getStopConditionValue()
	{
		return stopConditionValue;
	}

	public void setStopConditionValue(long stopConditionValue)
	{
		this.stopConditionValue = stopConditionValue;
	}



	public static StopConditionConfiguration loadDefaultConfig()
	{
		// The default stops on a button press, which needs no value, so stopConditionValue stays
		// 0.
		StopConditionConfiguration stopConditionConfig = new StopConditionConfiguration();
		stopConditionConfig.setStopConditionType(StopConditionType.BUTTON_PRESSED);
		return stopConditionConfig;
	}

}
