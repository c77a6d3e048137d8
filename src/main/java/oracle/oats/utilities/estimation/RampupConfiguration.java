package oracle.oats.utilities.estimation;

import org.apache.log4j.Logger;

/**
 * RampupConfiguration defines the ramp up strategy for a session.
 *
 */
public class RampupConfiguration extends EstimationModel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger
			.getLogger(RampupConfiguration.class);
	
	/**
	 * AddPerStepType defines the type of an increment when ramp up virtual users
	 */
	public enum AddPerStepType {
		/**
		 * USERS adds a fixed number of virtual users at each ramp-up step, and PERCENT adds a
		 * percentage.
		 */
		USERS, PERCENT
	};

	/**
	 * RampupUnit defines the relationship between ramp up value and next action
	 */
	public enum RampupUnit {
		SECONDS, ITERATIONS
	}

	/**
	 * one increment percentage or total number for user increase during ramp-up
	 */
	private AddPerStepType addPerStepType;
	/**
	 * How this value is read depends on addPerStepType: a user count for USERS, a percentage for
	 * PERCENT.
	 */
	private double addPerStepValue;

	/**
	 * the ramp up relationship type
	 */
	private RampupUnit rampupUnit;
	
	/**
	 * indicates the time interval between ramp up VU instances in second or
	 * iteration
	 */
	private long rampupRate;
	
	
	public double getAddPerStepValue() {
		return addPerStepValue;
	}

	public void setAddPerStepValue(double addPerStepValue) {
		this.addPerStepValue = addPerStepValue;
	}

	/**
	 * The rate counts seconds under SECONDS and iterations under ITERATIONS.
	 */
	public long getRampupRate() {
		return rampupRate;
	}

	public void setRampupRate(long rampupRate) {
		this.rampupRate = rampupRate;
	}

	public AddPerStepType getAddPerStepType() {
		return addPerStepType;
	}

	public void setAddPerStepType(AddPerStepType addPerStepType) {
		this.addPerStepType = addPerStepType;
	}

	public RampupUnit getRampupUnit() {
		return rampupUnit;
	}

	public void setRampupUnit(RampupUnit rampupUnit) {
		this.rampupUnit = rampupUnit;
	}

	/**
	 * Write default configuration for ramp-up session
	 * 
	 * @return the default ramp-up configuration
	 */
	public static RampupConfiguration loadDefaultConfig() {
		// Defaults: add 10 percent per step, with one step every 5 seconds.
		RampupConfiguration rampupConfig = new RampupConfiguration();
		rampupConfig.setAddPerStepType(AddPerStepType.PERCENT);
		rampupConfig.setAddPerStepValue(10);
		rampupConfig.setRampupUnit(RampupUnit.SECONDS);
		rampupConfig.setRampupRate(5);
		return rampupConfig;
	}
}
