/*
 * Thin wrappers over DatatypeConverter's Base64 conversion; byte input and output use the platform
 * default charset.
 */
package oracle.oats.util;

import javax.xml.bind.DatatypeConverter;

public class Base64 {

	public static byte[] encode(byte[] inBytes) {
		return DatatypeConverter.printBase64Binary(inBytes).getBytes();
	}
	
	public static byte[] decode(byte[] inBytes) {
		return decode(new String(inBytes));
	}
	
	public static byte[] decode(String inString) {
		return DatatypeConverter.parseBase64Binary(inString);
	}
}
