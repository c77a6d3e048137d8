package oracle.oats.contentCompare;

/**
 * A range of tokens in the left and right comparands, with the kind of difference between them.
 */
public class RangeDifference {

	/** The ranges are equal. */
	public static final int NOCHANGE = 0;
	/** The ranges differ. */
	public static final int CHANGE = 2;
	/** The ranges could not be compared. */
	public static final int ERROR = 5;

	private final int m_kind;
	private final int m_rightStart;
	private final int m_rightLength;
	private final int m_leftStart;
	private final int m_leftLength;

	public RangeDifference(int kind, int rightStart, int rightLength, int leftStart, int leftLength) {
		m_kind = kind;
		m_rightStart = rightStart;
		m_rightLength = rightLength;
		m_leftStart = leftStart;
		m_leftLength = leftLength;
	}

	public int kind() {
		return m_kind;
	}

	public int leftStart() {
		return m_leftStart;
	}

	public int leftLength() {
		return m_leftLength;
	}

	public int leftEnd() {
		return m_leftStart + m_leftLength;
	}

	public int rightStart() {
		return m_rightStart;
	}

	public int rightLength() {
		return m_rightLength;
	}

	public int rightEnd() {
		return m_rightStart + m_rightLength;
	}

	/** Returns the larger of the left and right lengths. */
	public int maxLength() {
		return Math.max(m_leftLength, m_rightLength);
	}
}
