import java.io.StringReader;
import java.util.ArrayList;

import oracle.oats.utilities.AESCrypt;
import oracle.oats.utilities.VBToJava;
import oracle.oats.utilities.csv.CSVDecoder;

/**
 * A short tour of the library: decodes a CSV text, encrypts and decrypts each password in it,
 * and turns a VB date into a Java date.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		CSVDecoder csv = new CSVDecoder(new StringReader("user,password\r\nalice,\"s3cr,et\"\r\nbob,\"say \"\"hi\"\"\"\r\n"));
		System.out.println("columns: " + csv.getNextRow());
		byte[] key = "0123456789abcdef".getBytes("UTF-8");
		for (ArrayList<String> row = csv.getNextRow(); !row.isEmpty(); row = csv.getNextRow()) {
			String encrypted = AESCrypt.encrypt(row.get(1), key);
			System.out.println(row.get(0) + ": " + encrypted + " -> " + AESCrypt.decrypt(encrypted, key));
		}
		long millis = VBToJava.convertVBDateDoubleToJavaLong(true, 37854.5242592593);
		System.out.println("VB date 37854.5242592593 is " + new java.util.Date(millis));
	}
}
