/*
 * Checks that PatternSolver returns every capture group of every match in order, with a parallel
 * list of start offsets. It returns null when nothing matches or when the pattern does not
 * compile.
 */
package oracle.oats.regexp;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PatternSolverTest {

	@Test
	void capturesEveryMatchWithOffsets() {
		List<Integer> offsets = new ArrayList<Integer>();
		List<String> captures = PatternSolver.solveIt(PatternSolver.getPerlPattern("(\\w+)=(\\d+)"),
				"a=1, bb=22", offsets);
		assertEquals(Arrays.asList("a", "1", "bb", "22"), captures);
		// There is one offset per capture: "a" starts at 0, "1" at 2, "bb" at 5 and "22" at 8 in
		// "a=1, bb=22".
		assertEquals(Arrays.asList(0, 2, 5, 8), offsets);
		assertNull(PatternSolver.solveIt("(x+)", "abc"));

		// The text has no literal "_multiline_", so the prefix is not matched as text. The lazy
		// group still spans the inner line break, and case-insensitivity lets begin and end match
		// BEGIN and END.
		assertEquals(Arrays.asList("a\nb"), PatternSolver.solveIt(
				PatternSolver.getPerlPatternCaseInsensitive("_multiline_begin\n(.*?)\nend"), "BEGIN\na\nb\nEND"));
	}

	@Test
	void malformedPatternGivesNoPatternAndNoCaptures() {
		// The unbalanced parenthesis makes compilation fail, and the result is null rather than an
		// exception.
		assertNull(PatternSolver.getPerlPattern("(a"));
		assertNull(PatternSolver.solveIt("(a", "aaa"));
	}
}
