package oracle.oats.utilities;

/**
 * Encodes the characters that are special in XML as entities.
 */
public class XmlEncoder {

	/**
	 * Converts &amp;, &lt;, &gt;, &quot; and &apos; to entities.
	 * 
	 * @param s the string to encode
	 * @return the encoded string, or null if s is null
	 */
	public static String xmlEncode(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
