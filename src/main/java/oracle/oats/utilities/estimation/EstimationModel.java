package oracle.oats.utilities.estimation;

import java.io.Serializable;

/**
 * The Class EstimationModel.
 */
public class EstimationModel implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

}
