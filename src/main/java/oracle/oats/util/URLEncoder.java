package oracle.oats.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * URL Encoding utility
 */
public final class URLEncoder {

	/**
	 * BitSet to keep a list of characters that do not need to be encoded. The ASCII
	 * values for alphanumeric and specific 'safe' characters (' ', '-', '_', '.',
	 * '*', '@') that do not need to be encoded are set to true. Alphanumeric have
	 * continuous ranges which are set first.
	 */

	static BitSet dontNeedEncoding;
	static final int caseDiff = ('a' - 'A');

	static {
		dontNeedEncoding = new BitSet(256);
		int i;
		for (i = 'a'; i <= 'z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = 'A'; i <= 'Z'; i++) {
			dontNeedEncoding.set(i);
		}
		for (i = '0'; i <= '9'; i++) {
			dontNeedEncoding.set(i);
		}
		dontNeedEncoding.set(' '); /* encoding a space to a + is done in the encode() method */
		dontNeedEncoding.set('-');
		dontNeedEncoding.set('_');
		dontNeedEncoding.set('.');
		dontNeedEncoding.set('*');
		dontNeedEncoding.set('@');
	}

	private static char g_hex[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Translates a string into application/x-www-form-urlencoded format. This
	 * method uses the given encoding, or the default encoding if none is given,
	 * to obtain the bytes for unsafe characters above 127.
	 * 
	 * @param s <code>String</code> to be translated.
	 * @param out <code>StringBuilder</code> to write the encoded string to.
	 * @param enc character encoding to use
	 * @param noEncodeList to exempt characters from encoding
	 * @exception UnsupportedEncodingException If character encoding needs to be
	 *                                         consulted, but named character encoding
	 *                                         is not supported
	 **/

	public static void encode(StringBuilder out, String s, String enc, String noEncodeList)
			throws UnsupportedEncodingException {
		int i, c;

		for (i = 0; i < s.length(); i++) {

			c = s.charAt(i);

			if (dontNeedEncoding.get(c) || ((noEncodeList != null) && (noEncodeList.indexOf(c) != -1))) {

				if ((c == ' ') && ((noEncodeList == null) || (noEncodeList.indexOf(c) == -1))) {
					c = '+';
				}
				out.append((char) c);
			} else if (c > 127) {
				String cString = s.substring(i, i + Character.charCount(s.codePointAt(i)));
				i += cString.length() - 1;

				byte[] ba = null;
				if ((enc == null) || (enc.length() == 0)) {
					ba = cString.getBytes();
				} else {
					ba = cString.getBytes(enc);
				}

				char ch;
				for (int j = 0; j < ba.length; j++) {
					if (dontNeedEncoding.get((char) ba[j])) {
						if (ba[j] == ' ') {
							out.append('+');
						} else {
							out.append((char) ba[j]);
						}
					} else {
						out.append('%');
						ch = Character.forDigit((ba[j] >> 4) & 0xF, 16);
						if (Character.isLetter(ch)) {
							ch -= caseDiff;
						}
						out.append(ch);
						ch = Character.forDigit(ba[j] & 0xF, 16);
						if (Character.isLetter(ch)) {
							ch -= caseDiff;
						}
						out.append(ch);
					}
				}
			} else {
				// table lookup rather than expensive divide operations
				out.append('%').append(g_hex[(c >> 4) & 0xF]).append(g_hex[c & 0xF]);
			}

		}

	}

	/**
	 * Encode just spaces in URL command to handle cases where the recorded URL
	 * contains spaces. Spaces before the '?' become "%20" when wholeURL is set,
	 * all others become '+'.
	 */
	public static String encodeURLForSpaceOnly(boolean wholeURL, StringBuilder s) {

		if (s == null) {
			return null;
		}

		boolean beforeQuestionMark = true;

		char curChar;

		for (int i = 0; i < s.length(); i++) {

			curChar = s.charAt(i);

			switch (curChar) {
			case ' ':
				if (wholeURL && beforeQuestionMark) {
					s.setCharAt(i, '%');
					s.insert(i + 1, "20");
					i += 2;
				} else {
					s.setCharAt(i, '+');
				}
				break;
			case '?':
				beforeQuestionMark = false;
				break;
			default:
				break;
			}
		}

		return s.toString();
	}

	/**
	 * Resolves a relative file name against the directory of the given URL.
	 * Returns null if the file name starts with "http" or '/'.
	 */
	public static String constructURL(URL url, String file) {

		if (file.startsWith("http") || file.startsWith("/")) {
			return null;
		}

		String urlString = url.toString();
		if (urlString.indexOf('?') != -1) {
			urlString = urlString.substring(0, urlString.indexOf('?'));
		}

		/* Now find the last '/' in the URL to find the dir-name */
		int lastIndex = urlString.lastIndexOf("/");
		return urlString.substring(0, lastIndex + 1) + file;
	}

	/**
	 * Decodes the specified String.
	 * <p>
	 * In <CODE>%.</CODE> the <CODE>%</CODE> is dropped, and in
	 * <CODE>%x.</CODE> the <CODE>%</CODE> and the following character are dropped.
	 * <CODE>%uXXXX</CODE> is decoded as a Unicode character.
	 * 
	 * @param str                         the String to decode.
	 * @param enc                         the charset to use to perform the decode
	 * @exception                         IllegalArgumentException if a '%' escape
	 *                                    is incomplete or not followed by a valid
	 *                                    hexadecimal number
	 * @throws UnsupportedEncodingException If the named encoding is not supported
	 */
	public static String decode(String str, String enc) throws UnsupportedEncodingException {

		boolean needToChange = false;
		int numChars = str.length();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		for (int i = 0; i < numChars; i++) {
			char c = str.charAt(i);

			switch (c) {
			case '+':
				bos.write(' ');
				needToChange = true;
				break;

			case '%':
				if (i + 1 < numChars && str.charAt(i + 1) == '.') {
					/* drop the '%' and go on at the '.' */
					continue;
				}
				if (i + 2 < numChars && str.charAt(i + 2) == '.') {
					/* drop the '%' and the next char, go on at the '.' */
					i++;
					continue;
				}
				if (i + 1 < numChars && str.charAt(i + 1) == 'u') {

					if (i + 5 < numChars) {

						char[] chars = Character.toChars(Integer.parseInt(str.substring(i + 2, i + 6), 16));
						if (chars == null || chars.length != 1) {
							throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
						}

						byte[] bytes = null;
						if (enc == null || enc.length() <= 0) {
							bytes = String.valueOf(chars).getBytes();
						} else {
							bytes = String.valueOf(chars).getBytes(enc);
						}

						if (bytes != null) {
							for (byte currentByte : bytes) {
								bos.write(currentByte);
							}
						}

						needToChange = true;
						i += 5;
					} else {
						throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
					}
				} else {
					if (i + 2 < numChars) {
						/* try to convert to a byte; if not, throw exception */

						bos.write((byte) Integer.parseInt(str.substring(i + 1, i + 3), 16));

						needToChange = true; /* encoding changed */

						i += 2; /* the escape is 3 chars, and one gets added in
						 * for-construct */

					} else {
						throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
					} /* end of else */
				} /* end of else %u case */
				break;

			default:
				if (c > 127) {
					String cString = str.substring(i, i + Character.charCount(str.codePointAt(i)));
					byte[] bytes = (enc == null || enc.length() <= 0) ? cString.getBytes() : cString.getBytes(enc);
					bos.write(bytes, 0, bytes.length);
					i += cString.length() - 1;
				} else {
					bos.write(c);
				}
				break;
			}
		}

		/* if needToChange is false, all chars were copied without %-escapes */
		if (needToChange) {
			byte[] result = bos.toByteArray();
			if (enc != null && enc.length() > 0) {
				return new String(result, enc);
			} else {
				return new String(result);
			}
		} else {
			return str;
		}
	}

	private static Map<String, String> msToSunTable = new HashMap<String, String>();
	static {
		msToSunTable.put("windows-1252", "Cp1252");
		msToSunTable.put("", "");
		msToSunTable.put("iso-2022-jp", "ISO2022JP");
		msToSunTable.put("shift_jis", "SJIS");
		msToSunTable.put("unicode", "Unicode");
		msToSunTable.put("unicodefffe", "UnicodeBig");
		msToSunTable.put("utf-8", "UTF8");
		msToSunTable.put("", "");
		msToSunTable.put("", "");
		msToSunTable.put("iso-8859-1", "ISO8859_1");
	}

	/**
	 * Convert Microsoft's character set names to Sun's version. Microsoft and Sun
	 * use different names for some character sets, so they are translated with a
	 * table.
	 * <P>
	 * 
	 * @param name Microsoft character set name.
	 * @return Sun's name for the parameter, the parameter itself if it is not in
	 *         the table, or null for "_autodetect".
	 */
	public static String charSetFromMSToSun(String name) {

		// Just return if the name is null
		if (name == null) {
			return null;
		}

		String newName = msToSunTable.get(name.toLowerCase());
		if (newName == null) {
			// Couldn't find the name, so the parameter name is returned as is,
			// except for the "_autodetect" character set, which maps to null.
			if (name != null && name.equalsIgnoreCase("_autodetect") == true) {
				newName = null;
			} else {
				newName = name;
			}
		} // fi
		return newName;
	} // charSetFromMSToSun()

	/**
	 * Evaluates if a given string needs to be URLEncoded
	 * <P>
	 * 
	 * @param data String to be evaluated
	 * @return true if the String contains a character that needs to be encoded
	 *         (anything other than the characters in dontNeedEncoding and ':',
	 *         '=', '&', '+', '%', '$')
	 * @return false if no character of the String needs to be encoded
	 */
	public static boolean containsCharsToURLEncode(String data) {
		char c;
		for (int i = 0; i < data.length(); i++) {
			c = data.charAt(i);
			if (dontNeedEncoding.get(c) == false) {
				if (c == ':' /* 58 */ || c == '=' /* 61 */ || c == '&' /* 38 */ || c == '+' /* 43 */|| c == '%' /* 37 */|| c == '$'
						/* 36 */) {

				} else {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Decodes the specified String. All characters are decoded on the basis of the
	 * specified character set.
	 * <P>
	 * 
	 * @param s       the String to decode.
	 * @param charset the charset to use to perform the decode
	 * @exception IllegalArgumentException             if a '%' escape is
	 *                                                 incomplete or not followed
	 *                                                 by a valid hexadecimal
	 *                                                 number
	 * @exception java.io.UnsupportedEncodingException If the named encoding is not
	 *                                                 supported
	 */
	public static String decodeURIComponent(String s, String charset) throws java.io.UnsupportedEncodingException {
		return decode(s, charset);
	}

	/**
	 * Translates a string into application/x-www-form-urlencoded format. All
	 * characters are encoded on the basis of specified character set.
	 * <P>
	 * 
	 * @param s    <code>String</code> to be translated.
	 * @param enc  the name of the character set to be used
	 * @return the translated <code>String</code>, or s itself if the encoding
	 *         is not supported.
	 */
	public static String encodeURIComponent(String s, String enc) throws UnsupportedEncodingException {

		String result;

		StringBuilder strBld = new StringBuilder();
		try {
			encode(strBld, s, enc, "");
			result = strBld.toString().replaceAll("\\+", "%20")
			.replaceAll("@", "%40") .replaceAll("%25","%");

		} catch (UnsupportedEncodingException e) {
			result = s;
		}

		return result;
	}
	
	/**
	 * This method evaluates if a given string is already URL encoded.
	 * <P>
	 * 
	 * @param str String to be evaluated
	 * @return true if the string is considered URL encoded
	 * @return false if the string needs to be encoded
	 */

	public static boolean isURLEncoded(String str) {
		if (str.matches("([A-Za-z0-9\\-_.*+]|%[0-9A-Fa-f]{2})*")) {
			return true;
		} else
			return false;
	}

	/**
	 * Encodes the names and values of the query string of a URL with UTF-8,
	 * leaving the parts that are already encoded as they are.
	 * 
	 * @param url URL to encode
	 * @return the URL with its query string encoded
	 */
	public static String encodeQueryString(String url) {
		if (url == null) {
			return null;
		}
		int pos = url.indexOf('?');
		if (pos <= 0) {
			return url;
		}
		try {
			String queryString = url.substring(pos + 1);
			String[] qsItems = queryString.split("&");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < qsItems.length; ++i) {
				String item = qsItems[i];
				int posEqual = item.indexOf('=');
				String name = (posEqual >= 0) ? item.substring(0, posEqual) : item;
				String value = (posEqual >= 0) ? item.substring(posEqual + 1) : "";

				if (!isURLEncoded(name)) {
					sb.append(encodeURIComponent(name, "UTF-8"));
				} else
					sb.append(name);

				if (posEqual >= 0) {
					sb.append('=');
					if (!isURLEncoded(value)) {
						sb.append(encodeURIComponent(value, "UTF-8"));
					} else
						sb.append(value);
				}
				if (i < qsItems.length - 1) {
					sb.append('&');
				}
			}
			return url.substring(0, pos + 1) + sb.toString();
		} catch (Exception exc) {
			exc.printStackTrace();
			return url;
		}
	}

}
