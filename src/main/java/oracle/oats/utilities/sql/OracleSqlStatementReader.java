package oracle.oats.utilities.sql;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleSqlStatementReader implements SqlStatementReader {
	/**
	 * Anchored at the start of the statement buffer, which never holds leading whitespace or a
	 * leading comment, because READY drops both. It is matched while a token just ended, before
	 * the delimiter is appended, so "create or replace package" matches once the token "package"
	 * is complete.
	 */
	private static final Pattern CREATE_STORED_PROC_MARKER = Pattern.compile(
			"^create(?:\\s+or\\s+replace)?\\s+(?:function|library|package(?:\\s+body)?|procedure|trigger|type)",
			Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

	/**
	 * Checks one token after CREATE. Any other token ends the search for that statement, so
	 * "create table t (...)" stays a plain statement ended by ';'.
	 */
	private static final Pattern CREATE_STORED_PROC_TOKENS = Pattern
			.compile(
					"^(or|replace|function|library|package|body|procedure|trigger|type)$",
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

	private enum ParserState {
		/**
		 * previousState holds a single level: the state to return to when a literal or comment
		 * closes, and the state a block comment's content is judged by.
		 */
		READY, IN_STATEMENT, IN_QUOTED_IDENTIFIER, IN_STRING_LITERAL, IN_PLSQL_BLOCK, IN_LINE_COMMENT, IN_BLOCK_COMMENT
	}
	private enum DetectionState {
		/**
		 * Flags about the characters just read. NEW_LINE stays set while only whitespace, '.' or
		 * '/' followed the last line break, which is how a lone "/" or "." line is recognised.
		 * PAST_FIRST_TOKEN and DONT_LOOK_FOR_PLSQL_BLOCK last until the next resetInternal, that
		 * is, one statement.
		 */
		PAST_FIRST_TOKEN, DONT_LOOK_FOR_PLSQL_BLOCK, FOUND_DOT, FOUND_FORWARD_SLASH, FOUND_ASTERISK, FOUND_DASH, NEW_LINE
	}

	private final Reader reader;
	private final StringBuilder statement = new StringBuilder(256);
	private final StringBuilder tokenBuf = new StringBuilder(20);
	private final List<String> batch = new ArrayList<String>();
	private final EnumSet<DetectionState> detectionState = EnumSet
			.noneOf(DetectionState.class);

	private boolean batchingMode = false;
	private ParserState primaryState;
	private ParserState previousState;

	/**
	 * Not touched by resetInternal; only reset() clears it, so after EOF findNext keeps returning
	 * false.
	 */
	private boolean reachedEof;

	public OracleSqlStatementReader(final InputStream input) {
		this.reader = new BufferedReader(new InputStreamReader(input));

		this.resetInternal();
	}

	public OracleSqlStatementReader(final InputStream input,
			final String charset) throws IOException {

		this.reader = new BufferedReader(new InputStreamReader(input, charset));

		this.resetInternal();
	}

	public OracleSqlStatementReader(final String source) {
		this.reader = new StringReader(source);

		this.resetInternal();
	}

	/**
	 * Reads statements from the given reader.
	 */
	public OracleSqlStatementReader(final Reader reader) {
		this.reader = reader;

		this.resetInternal();
	}

	/**
	 * Resets the parser state and clears the end-of-stream flag. The
	 * underlying reader is not rewound.
	 */
	public void reset() throws IOException {
		this.resetInternal();
		this.reachedEof = false;
	}

	/**
	 * Resets this parser back to state it was in when it was created.
	 */
	private void resetInternal() {
		this.primaryState = ParserState.READY;
		this.previousState = ParserState.READY;

		this.detectionState.clear();
		this.detectionState.add(DetectionState.NEW_LINE);
	}

	/*
	 * Returns the first line if it is an instruction comment, otherwise an
	 * empty string. The reader is closed afterwards.
	 */
	@Override
	public String getUpgradeComments() throws IOException {
		// Check if the file starts with --! which indicates that we potentially
		// have a comment with instructions. If we find anything else the method
		// is done.
		final BufferedReader fileReader = new BufferedReader(this.reader);
		try {
			String line;
			// Only the first line is inspected, and it is consumed whether or not it matches.
			if ((line = fileReader.readLine()) != null
					&& line.startsWith("--!")) {
				return line;
			}

		} finally {
			// Closes the underlying reader as well.
			fileReader.close();
		}

		return "";
	}

	@Override
	public boolean findNext() throws IOException {
		// Only read further when no statement or batch is pending.
		if ((this.statement.length() == 0) && (this.batch.size() == 0)) {
			// If we have reached the EOF there is nothing to read so we just
			// return false.
			if (this.reachedEof) {
				return false;
			}

			// Wrapper to catch EOF for us!
			try {
				for (;;) {
					char ch = this.getNextChar();

					// Check if we have found a token. Tokens are consisted of
					// letters, digits, _ $ and #.
					if (!Character.isLetterOrDigit(ch) && (ch != '_')
							&& (ch != '$') && (ch != '#')) {
						// A token has ended so lets verify some things.
						if (tokenBuf.length() > 0) {
							// Token detection runs before the character switch, so the statement
							// buffer does not yet contain the delimiter.
							switch (this.primaryState) {
							case READY:
							case IN_STATEMENT:
								// Check if this is a PL/SQL Block.
								if (this.startOfBlockStatement()) {
									this.previousState = this.primaryState;
									this.primaryState = ParserState.IN_PLSQL_BLOCK;
								}
								this.clearToken();
								break;
							}
						}
					} else {
						switch (this.primaryState) {
						case READY:
						case IN_STATEMENT:
							// Continue building the tokenBuf.
							this.tokenBuf.append(ch);
						}
					}

					// Handle the parsing!
					switch (ch) {
					case '\r':
						this.detectionState.remove(DetectionState.FOUND_ASTERISK);
						this.detectionState.remove(DetectionState.FOUND_DASH);

						switch (this.primaryState) {
						case IN_QUOTED_IDENTIFIER:
						case IN_STRING_LITERAL:
							// Add the character representation for carriage
							// return.
							this.addChar(ch);
							break;

						case IN_BLOCK_COMMENT:
							// Comment text is kept only when the comment sits inside a statement;
							// a comment before any statement is dropped entirely.
							if (this.previousState != ParserState.READY) {
								this.addChar(ch);
							}
							break;
						}
						// Ignore the carriage return.
						break;

					case '\n':
						this.detectionState.remove(DetectionState.FOUND_ASTERISK);
						this.detectionState.remove(DetectionState.FOUND_DASH);

						switch (this.primaryState) {
						case READY:
							this.detectionState.remove(DetectionState.FOUND_FORWARD_SLASH);
							this.detectionState.add(DetectionState.NEW_LINE);

							// Primary state is READY so we just print out the
							// the buffer and reset everything.
							if (this.processEndOfStatement(false)) {
								// False means batching mode kept the statement; keep reading.
								return true;
							} else {
								break;
							}

						case IN_STATEMENT:
						case IN_PLSQL_BLOCK:
							// Check for the / marker - batch marker.
							// Make sure there is a leading new line before the
							// batch marker.
							if ((this.detectionState
									.contains(DetectionState.FOUND_FORWARD_SLASH) || this.detectionState
									.contains(DetectionState.FOUND_DOT))
									&& this.detectionState
											.contains(DetectionState.NEW_LINE)) {

								if (this.processEndOfStatement(true)) {
									return true;
								} else {
									break;
								}
							}

							this.addChar(ch);
							// Lets a "/" or "." on the next line end the statement.
							this.detectionState.add(DetectionState.NEW_LINE);
							break;

						case IN_QUOTED_IDENTIFIER:
						case IN_STRING_LITERAL:
							// Add the character representation for new line
							// position.
							this.addChar(ch);
							break;

						case IN_LINE_COMMENT:
							// Line comment text is never stored, but the newline is kept inside a
							// statement so the lines stay apart.
							this.primaryState = this.previousState;
							if (this.primaryState != ParserState.READY) {
								this.addChar(ch);
							}
							this.detectionState.add(DetectionState.NEW_LINE);
							break;

						case IN_BLOCK_COMMENT:
							if (this.previousState != ParserState.READY) {
								this.addChar(ch);
							}
							break;
						}
						break;

					case '\'':
						this.detectionState.remove(DetectionState.FOUND_FORWARD_SLASH);
						this.detectionState.remove(DetectionState.FOUND_DASH);
						this.detectionState.remove(DetectionState.FOUND_ASTERISK);
						this.detectionState.remove(DetectionState.FOUND_DOT);
						this.detectionState.remove(DetectionState.NEW_LINE);

						switch (this.primaryState) {
						case READY:
							// Falls through so previousState records IN_STATEMENT, and the closing
							// quote returns there rather than to READY.
							this.primaryState = ParserState.IN_STATEMENT;
						case IN_STATEMENT:
						case IN_PLSQL_BLOCK:
							// Add the string literal.
							this.previousState = this.primaryState;
							this.primaryState = ParserState.IN_STRING_LITERAL;
							this.addChar(ch);
							break;

						case IN_QUOTED_IDENTIFIER:
							// Add the character representation for ' - string
							// literal marker.
							this.addChar(ch);
							break;

						case IN_STRING_LITERAL:
							// Add the string literal.
							this.primaryState = this.previousState;
							this.addChar(ch);
							break;

						case IN_BLOCK_COMMENT:
							if (this.previousState != ParserState.READY) {
								this.addChar(ch);
							}
							break;
						}
						break;

					case '"':
						this.detectionState.remove(DetectionState.FOUND_FORWARD_SLASH);
						this.detectionState.remove(DetectionState.FOUND_DASH);
						this.detectionState.remove(DetectionState.FOUND_ASTERISK);
						this.detectionState.remove(DetectionState.FOUND_DOT);
						this.detectionState.remove(DetectionState.NEW_LINE);

						switch (this.primaryState) {
						case READY:
							this.primaryState = ParserState.IN_STATEMENT;
						case IN_STATEMENT:
						case IN_PLSQL_BLOCK:
							// Add a quotedidentifier.
							this.previousState = this.primaryState;
							this.primaryState = ParserState.IN_QUOTED_IDENTIFIER;
							this.addChar(ch);
							break;

						case IN_QUOTED_IDENTIFIER:
							// Add the character representation for " - quoted
							// identifer marker.
							// Pop a quotedidentifier.
							this.primaryState = this.previousState;
							this.addChar(ch);
							break;

						case IN_STRING_LITERAL:
							// Add the character representation for " - quoted
							// identifer marker.
							this.addChar(ch);
							break;

						case IN_BLOCK_COMMENT:
							if (this.previousState != ParserState.READY) {
								this.addChar(ch);
							}
							break;
						}
						break;

					case '*':
						this.detectionState.remove(DetectionState.NEW_LINE);
						this.detectionState.remove(DetectionState.FOUND_DASH);
						this.detectionState.remove(DetectionState.FOUND_DOT);

						switch (this.primaryState) {
						case READY:
						case IN_STATEMENT:
						case IN_PLSQL_BLOCK:
							// Check if this is the beginning of a block
							// comment? /* multi_line */
							if (this.detectionState
									.contains(DetectionState.FOUND_FORWARD_SLASH)) {
								// We have a block comment.
								this.detectionState
										.remove(DetectionState.FOUND_FORWARD_SLASH);
								this.previousState = this.primaryState;
								this.primaryState = ParserState.IN_BLOCK_COMMENT;

								// Comments inside a statement are kept, a
								// leading comment drops the / added before.
								if (this.previousState != ParserState.READY) {
									this.addChar(ch);
								} else {
									this.deleteLastChar();
								}
							} else {
								this.addChar(ch);
							}
							break;

						case IN_QUOTED_IDENTIFIER:
						case IN_STRING_LITERAL:
							this.addChar(ch);
							break;

						case IN_BLOCK_COMMENT:
							this.detectionState
									.add(DetectionState.FOUND_ASTERISK);
							if (this.previousState != ParserState.READY) {
								this.addChar(ch);
							}
							break;
						}
						break;

					case '.':
						this.detectionState.remove(DetectionState.FOUND_DASH);
						this.detectionState.remove(DetectionState.FOUND_ASTERISK);
						this.detectionState
								.remove(DetectionState.FOUND_FORWARD_SLASH);

						switch (this.primaryState) {
						case READY:
						case IN_STATEMENT:
						case IN_PLSQL_BLOCK:
							// A dot alone on a line also ends the statement.
							this.detectionState.add(DetectionState.FOUND_DOT);
							this.addChar(ch);
							break;

						case IN_QUOTED_IDENTIFIER:
						case IN_STRING_LITERAL:
							this.addChar(ch);
							break;

						case IN_BLOCK_COMMENT:
							if (this.previousState != ParserState.READY) {
								this.addChar(ch);
							}
							break;
						}
						break;

					case '/':
						this.detectionState.remove(DetectionState.FOUND_DASH);
						this.detectionState.remove(DetectionState.FOUND_DOT);

						switch (this.primaryState) {
						case READY:
						case IN_STATEMENT:
						case IN_PLSQL_BLOCK:
							// Check if this is a / being used to run the
							// procedure.
							if (this.detectionState
									.contains(DetectionState.FOUND_FORWARD_SLASH)) {
								// We have a line comment // comment
								this.detectionState
										.remove(DetectionState.FOUND_FORWARD_SLASH);
								// Drops the first '/' already appended; "//" and "--" comments
								// store nothing.
								this.deleteLastChar();

								this.previousState = this.primaryState;
								this.primaryState = ParserState.IN_LINE_COMMENT;
							} else {
								this.detectionState
										.add(DetectionState.FOUND_FORWARD_SLASH);
								this.addChar(ch);
							}
							break;

						case IN_QUOTED_IDENTIFIER:
						case IN_STRING_LITERAL:
							// Add the character representation for / - batch
							// marker.
							this.addChar(ch);
							break;

						case IN_BLOCK_COMMENT:
							// Check if this is the end of block comment?
							if (this.detectionState
									.contains(DetectionState.FOUND_ASTERISK)) {
								this.detectionState
										.remove(DetectionState.FOUND_ASTERISK);
								if (this.previousState != ParserState.READY) {
									this.addChar(ch);
								}
								this.primaryState = this.previousState;
							}
							break;
						}
						break;

					case '-':
						this.detectionState.remove(DetectionState.NEW_LINE);
						this.detectionState.remove(DetectionState.FOUND_DOT);
						this.detectionState
								.remove(DetectionState.FOUND_FORWARD_SLASH);
						this.detectionState.remove(DetectionState.FOUND_ASTERISK);

						switch (this.primaryState) {
						case READY:
						case IN_STATEMENT:
						case IN_PLSQL_BLOCK:
							// Check if we'd like to start a line comment?
							// -- single_line
							if (this.detectionState
									.contains(DetectionState.FOUND_DASH)) {
								// We have a line comment -- comment
								this.detectionState
										.remove(DetectionState.FOUND_DASH);
								this.deleteLastChar();

								this.previousState = this.primaryState;
								this.primaryState = ParserState.IN_LINE_COMMENT;
							} else {
								this.detectionState
										.add(DetectionState.FOUND_DASH);
								this.addChar(ch);
							}
							break;

						case IN_QUOTED_IDENTIFIER:
						case IN_STRING_LITERAL:
							// Add the character representation for -.
							this.addChar(ch);
							break;

						case IN_BLOCK_COMMENT:
							if (this.previousState != ParserState.READY) {
								this.addChar(ch);
							}
							break;
						}
						break;

					case ' ':
					case '\t':
					case (char) 0x0c: // Form feed.
						this.detectionState.remove(DetectionState.FOUND_ASTERISK);
						this.detectionState.remove(DetectionState.FOUND_DASH);
						this.detectionState.remove(DetectionState.FOUND_DOT);

						switch (this.primaryState) {
						case IN_STATEMENT:
						case IN_QUOTED_IDENTIFIER:
						case IN_STRING_LITERAL:
						case IN_PLSQL_BLOCK:
							// Add the whitespace if it is not leading.
							this.addChar(ch);
						// Intentional fall-through: whitespace in READY is leading and is dropped.
						case READY:
							break;

						case IN_BLOCK_COMMENT:
							if (this.previousState != ParserState.READY) {
								this.addChar(ch);
							}
							break;
						}
						break;

					case ';':
						this.detectionState
								.remove(DetectionState.FOUND_FORWARD_SLASH);
						this.detectionState.remove(DetectionState.FOUND_ASTERISK);
						this.detectionState.remove(DetectionState.FOUND_DOT);
						this.detectionState.remove(DetectionState.NEW_LINE);
						this.detectionState.remove(DetectionState.FOUND_DASH);

						switch (this.primaryState) {
						case READY:
							// A ';' with no statement yields nothing, so ";;" adds no empty
							// entries.
							continue;

						case IN_BLOCK_COMMENT:
							if (this.previousState != ParserState.READY) {
								this.addChar(ch);
							}
							break;

						case IN_STATEMENT:

							// Statement is now complete.
							if (this.processEndOfStatement(false)) {
								return true;
							} else {
								break;
							}

						case IN_QUOTED_IDENTIFIER:
						case IN_STRING_LITERAL:
						// Inside a PL/SQL block ';' only ends inner statements; the block ends at
						// a "/" or "." line.
						case IN_PLSQL_BLOCK:
							this.addChar(ch);
							break;
						}
						break;

					default: {
						this.detectionState
								.remove(DetectionState.FOUND_FORWARD_SLASH);
						this.detectionState.remove(DetectionState.FOUND_ASTERISK);
						this.detectionState.remove(DetectionState.NEW_LINE);
						this.detectionState.remove(DetectionState.FOUND_DASH);
						this.detectionState.remove(DetectionState.FOUND_DOT);

						switch (this.primaryState) {
						case READY:
							this.addChar(ch);
							this.primaryState = ParserState.IN_STATEMENT;
							break;
						case IN_STATEMENT:
						case IN_QUOTED_IDENTIFIER:
						case IN_STRING_LITERAL:
						case IN_PLSQL_BLOCK:
							this.addChar(ch);
							break;

						case IN_BLOCK_COMMENT:
							if (this.previousState != ParserState.READY) {
								this.addChar(ch);
							}
							break;
						}
						break;
					}
					}
				}
			} catch (final EOFException e) {
				// If it is true then we have data.
				this.reachedEof = true;

				// At EOF an unterminated statement or block is flushed as if a batch marker had
				// been read; in READY or a comment only what is pending is flushed.
				final boolean terminate = this
						.processEndOfStatement(this.primaryState != ParserState.READY
								&& this.primaryState != ParserState.IN_BLOCK_COMMENT
								&& this.primaryState != ParserState.IN_LINE_COMMENT);

				// True whenever anything is pending, even if batching mode did not request
				// termination.
				if (terminate || this.batch.size() > 0
						|| this.statement.length() > 0) {
					return true;
				} else {
					return false;
				}
			}
		}

		// A statement or batch is still waiting to be fetched.
		return true;
	}

	@Override
	public boolean getMaximizeBatching() {
		return this.batchingMode;
	}

	@Override
	public String[] getNext() {
		String[] result;

		// If there is a batch return the batch.
		if (this.batch.size() != 0) {
			// Statements come back in the order they were read.
			result = this.batch.toArray(new String[] {});
			this.batch.clear();

			return result;
		} else {
			// Single statement.
			result = new String[1];

			result[0] = this.statement.toString();
			// StringBuilder.delete clamps the end to the length, so this clears the buffer.
			this.statement.delete(0, Integer.MAX_VALUE);

			return result;
		}
	}

	@Override
	public void setMaximizeBatching(final boolean val) {
		this.batchingMode = val;
	}

	/**
	 * Moves the finished statement into the batch and returns true when findNext should stop.
	 * Example: "select 1 from dual\n.\n" yields "select 1 from dual"; the dot goes first, then the
	 * trailing newline.
	 */
	private boolean processEndOfStatement(final boolean isBatch) {
		boolean terminateProcessing = false;

		// A dot alone on the last line ends the statement and is no part of it.
		if (this.detectionState.contains(DetectionState.FOUND_DOT)
				&& this.detectionState.contains(DetectionState.NEW_LINE)
				&& (this.statement.length() > 0)
				&& (this.statement.charAt(this.statement.length() - 1) == '.')) {
			this.deleteLastChar();
		}

		// Remove trailing white space and batch markers.
		for (int i = this.statement.length() - 1; i >= 0; i--) {
			final char c = this.statement.charAt(i);

			// Trims the marker line, so "begin null; end;\n/" becomes "begin null; end;".
			if (Character.isWhitespace(c) || (c == '/')) {
				this.statement.deleteCharAt(i);
				continue;
			}

			break;
		}
		final int statementLength = this.statement.length();

		// The block stays in the statement buffer. getNext returns any pending batch first, and
		// the next findNext/getNext returns the block on its own.
		if (this.primaryState == ParserState.IN_PLSQL_BLOCK) {
			// PL/SQL Block so we don't batch; it is returned on its own.
			terminateProcessing = true;
		} else if (statementLength > 0) {
			this.batch.add(this.statement.toString());
			this.statement.delete(0, Integer.MAX_VALUE);

			// A "/" or "." line flushes the batch even in batching mode.
			if (!this.batchingMode || isBatch) {
				// We are done and have returned a statement.
				terminateProcessing = true;
			}
		}

		// Back to READY with NEW_LINE set, so a marker on the line right after a statement is
		// still recognised.
		this.resetInternal();

		return terminateProcessing;
	}

	/**
	 * Called at the end of each token. DECLARE or BEGIN as the first token starts a block at once.
	 * After CREATE, each following token is checked until the marker matches or a foreign token
	 * appears. Example: "create or replace package body" matches at "package".
	 */
	private boolean startOfBlockStatement() {
		// Check if we have found a PL/SQL block?
		if (!this.detectionState
				.contains(DetectionState.DONT_LOOK_FOR_PLSQL_BLOCK)) {
			// Just finished reading our first token...
			if (!this.detectionState
					.contains(DetectionState.PAST_FIRST_TOKEN)) {
				this.detectionState.add(DetectionState.PAST_FIRST_TOKEN);

				// Check for the DECLARE and BEGIN
				if (this.equalsIgnoreCase(this.tokenBuf, "declare")
						|| this.equalsIgnoreCase(this.tokenBuf, "begin")) {
					this.detectionState
							.add(DetectionState.DONT_LOOK_FOR_PLSQL_BLOCK);
					return true;
				} else if (this.equalsIgnoreCase(this.tokenBuf, "create")) {
					// Valid so do nothing - fall through here.
				} else {
					this.detectionState
							.add(DetectionState.DONT_LOOK_FOR_PLSQL_BLOCK);
					return false;
				}
			} else {
				// Check if we have a create statement that we should look for.

				Matcher m = CREATE_STORED_PROC_TOKENS.matcher(this.tokenBuf);
				if (!m.find()) {
					this.detectionState
							.add(DetectionState.DONT_LOOK_FOR_PLSQL_BLOCK);
				} else {
					// Matches stored procedure so lets search for the marker?
					m = CREATE_STORED_PROC_MARKER.matcher(this.statement);
					// Here we call find and if the regex is true we return
					// true.
					if (m.find()) {
						this.detectionState
								.add(DetectionState.DONT_LOOK_FOR_PLSQL_BLOCK);
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean equalsIgnoreCase(final CharSequence cs1,
			final CharSequence cs2) {
		if (cs1 == cs2) {
			return true;
		}

		final int cs1Len = cs1.length();
		final int cs2Len = cs2.length();

		if (cs1Len != cs2Len) {
			return false;
		}

		for (int i = 0; i < cs1Len; i++) {
			final char c1 = cs1.charAt(i);
			final char c2 = cs2.charAt(i);

			// Tests both upper- and lower-case forms, as String.equalsIgnoreCase does, since some
			// characters match in only one of the two.
			if ((c1 != c2)
					&& (Character.toUpperCase(c1) != Character.toUpperCase(c2))
					&& (Character.toLowerCase(c1) != Character.toLowerCase(c2))) {
				return false;
			}
		}

		return true;
	}

	private void clearToken() {
		this.tokenBuf.delete(0, Integer.MAX_VALUE);
	}

	private void addChar(final char ch) {
		this.statement.append(ch);
	}

	private void deleteLastChar() {
		this.statement.deleteCharAt(this.statement.length() - 1);
	}

	/**
	 * Turns end of stream into EOFException so the parsing loop has one exit, handled in findNext.
	 */
	private char getNextChar() throws IOException {
		final int i = this.reader.read();
		if (i < 0) {
			throw new EOFException();
		}
		return (char) i;
	}

	@Override
	public void close() throws java.io.IOException {
		this.reader.close();
	}

	public static void main(final String[] args) {

		try (final FileInputStream input = new FileInputStream(
				"/home/jdoe/Documents/src/example/common/install/static/data/scripts/en/oats.sql")) {
			final OracleSqlStatementReader parser = new OracleSqlStatementReader(input);
			parser.setMaximizeBatching(true);
			parser.reset();

			while (parser.findNext()) {
				System.out.println("---- Batch Started ----");
				final String statements[] = parser.getNext();

				for (final String statement : statements) {
					System.out.println(statement);
					System.out.println("====");
				}
				System.out.println("---- Batch Ended ----");

			}

		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
}
