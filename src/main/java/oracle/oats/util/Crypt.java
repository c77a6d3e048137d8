package oracle.oats.util;

/**
 Symmetric encoding helpers.  The functions handle an empty 
 string correctly. 
 
  <code>encrypt</code> turns a string into a string drawn from 
  the characters 64-127; <code>decrypt</code> reverses it. 
 
  <code>hash</code> turns a string into a 16-char string that 
  cannot be turned back into the original. 

  <code>streamcrypt</code> and <code>streamdecrypt</code> 
  encode and decode a series of chunks, carrying a seed from 
  one call to the next. 
  @see #encrypt 
  @see #decrypt
*/
public class Crypt {
	/**	   
     * Text whose bytes make up the key table.
     */
	    
	static final String BILLSKEY = 
"Copyright 1997-2000 Acme Widgets, Inc. " +
"Portions of the software are Copyrighted MIT and Microsoft Corporation. " +
"This computer program is protected by US and international copyright laws. " +
"Unauthorized reproduction or distribution of this program, or any portion of it, " +
"may result in severe civil and criminal penalties, and will be prosecuted to the " +
"maximum extent possible under the law. " +
"If you would like to purchase this product, contact your Acme Widgets reseller or send e-mail " +
"to key@acmewidgets.example. " +
"For more information, or to report unauthorized use of this software, " +
"contact Acme Widgets directly by calling us at (555) 010-0000 " +
"from 9am to 6pm EST, Monday though Friday. " +
"Copyright 1997-2000 Acme Widgets, Inc. " +
"Portions of the software are Copyrighted MIT and Microsoft Corporation. " +
"This computer program is protected by US and international copyright laws. " +
"Unauthorized reproduction or distribution of this program, or any portion of it, " +
"may result in severe civil and criminal penalties, and will be prosecuted to the " +
"maximum extent possible under the law.";

	/**
     * Table of 256 ints, each built from 4 bytes of BILLSKEY.
     */
    private static int key[];

    private static int unsign(byte x) {
    	if (x >= 0)
    		return x;
    	return x + 256;
    }
    
    /**
     * Encrypts a string to an ASCII string
     **/
    public final static String encrypt(String s) {
        if (s== null)
		return null;
	int seed = 12345;
	byte[] data = s.getBytes();
	int len = data.length;
        int i;
	for (i = 0; i < len; i++) {
	    int c;
	    c = data[i] ^= seed;
	    seed = (seed >> 7) ^ key[c & 0xFF];
	}
	seed = 54321;
	for (i = len -1; i >= 0; i--) {
	    int c;
	    c = data[i] ^= seed;
	    seed = (seed >> 7) ^ key[c & 0xFF];
	}
	
	int new_len = (len * 4 + 2) / 3;
	byte[] new_str = new byte[new_len];
	
	/* Spread every 3 bytes over 4 chars of 6 bits each */
	int new_idx = 0;
	int bitcount = 0;
	int bits = 0;

	for (int idx = 0; idx < len; idx++) {
	    int c = unsign(data[idx]);
	    bits = (bits << 8) | c;
	    bitcount += 8;

	    while (bitcount >= 6) {
		bitcount -= 6;
		new_str[new_idx++] = (byte)
		    ((bits >> bitcount & 0x3F) | 0x40);
	    }
	}

	if (bitcount > 0)
	    new_str[new_idx++] = (byte)(0x40 | ((bits << (6 - bitcount)) & 0x3F));
	if (new_idx != new_len)
	    throw new RuntimeException("Crypt messed up the count");
	return new String(new_str);
    }

    /**
     * Decrypts an ASCII string to a string
     **/
    public final static String decrypt(String s) {
        if (s==null)
		return null;
	byte[] data = s.getBytes();
	int len = data.length;

	int new_len = len * 3 / 4;
	byte[] new_str = new byte[new_len];
	
	/* Pack the 6 bits of every char back into bytes */
	int new_idx = 0;
	int bitcount = 0;
	int bits = 0;
	for (int idx = 0; idx < len; idx++) {
	    bitcount += 6;
	    bits = (bits << 6) | (data[idx] & 0x3F);
	    if (bitcount >= 8) {
		bitcount -= 8;
		new_str[new_idx++] = (byte)((bits >> bitcount) & 0xFF);
	    }
	}
	if (new_idx != new_len)
	    throw new RuntimeException("Crypt messed up the count");
	
        int i;
	int seed = 54321;
	for (i = new_len -1; i >= 0; i--) {
	    int c;
	    c = new_str[i];
	    new_str[i] = (byte)(c ^ seed);
	    seed = (seed >> 7) ^ key[c & 0xFF];
	}
	seed = 12345;
	for (i = 0; i < new_len; i++) {
	    int c;
	    c = new_str[i];
	    new_str[i] = (byte)(c ^ seed);
	    seed = (seed >> 7) ^ key[c & 0xFF];
	}
	return new String(new_str);
    }

    /* Work buffer shared by hash and the stream methods */
    private StringBuilder bfr = new StringBuilder();

    /**
     * Computes a 16-char hash of the string.
     * The function handles empty strings correctly. 
     **/
    public final String hash(String s) {
	int len2 = s.length();
	int len = len2 + len2 + 44; /* Two copies of the 22 char header and the original string */
	/* This takes the 256 value key[] from the encryption and
	 * uses it to scramble the doubled string, then folds the
	 * result into 8 chars.
	 */ 
							      
	String h = "Copyright Acme Widgets";
	int i;
	bfr.setLength(0);
	bfr.append(h);
	bfr.append(s);
	bfr.append(h);
	bfr.append(s);
	int seed = 12345;
        char c;
	for (i = 0; i < len; i++) {
	    c = bfr.charAt(i);
	    c ^= seed & 0xFFFF;
	    bfr.setCharAt(i, c);
	    seed = ((seed >> 7) ^ key[c & 0xFF]);
	}
	
	seed = 54321;
	for (i = len -1; i >= 0; i--) {
	    c = bfr.charAt(i);
	    c ^= seed & 0xFFFF;
	    bfr.setCharAt(i, c);
	    seed = ((seed >> 7) ^ key[c & 0xFF]);
	}
	char acc[] = new char[8];
	for (i = 0; i < 8; i++) {
	    acc[i] = bfr.charAt(i);
    }
	for (i = 8; i < len; i++) {
	    acc[i & 7] ^= bfr.charAt(i);
    }
	/* Acc now holds 8 scrambled chars, we just have to make them printable -- 4 bits a char */
	bfr.setLength(0);
	for (i = 0; i < 8; i++) {
	  c = acc[i];
	  bfr.append("0123456789ABCDEF".charAt((c >> 4) & 0xf));
	  bfr.append("0123456789ABCDEF".charAt(c & 0xf));
	}
	return new String(bfr);
    }

    /**
     * Encodes one chunk of a stream.  It is unrelated to
     * Java streams.
     **/
    private int open_parens = 5;
    private int seed = 12345;
    final public String streamcrypt(String s, boolean flush) {
	/* The first call starts with a header of ')' chars.
	 * Control chars are escaped with 127 (CR LF becomes 127 and a space,
	 * any other control char becomes 127 and the char | 64), 127 itself
	 * is doubled, and a line break is added every 64 chars.
	 * Then every printable ASCII char is scrambled with the seed,
	 * which is carried over from one call to the next.
	 */
    bfr.setLength(0);
	int ix = open_parens;
	while (open_parens > 0) {open_parens--; bfr.append(")");}
	int i;
	int len = s.length();
	for (i = 0; i < len; i++) {
	    char c = s.charAt(i);
        if ((c & ~0x7f) != 0) bfr.append(c);
	    else if ((c & ~0x1f) == 0) {
		bfr.append((char)127);
		if (c == 13 && i < len - 1 && s.charAt(i+1) == 10) {i++; bfr.append(' ');}
		else bfr.append((char)(c | 64));
	    } else if (c == 127) {bfr.append((char)127); bfr.append((char)127);}
	    else bfr.append(c);
	    lineCount++;
	    if (lineCount==64) {bfr.append((char)13); bfr.append((char)10); lineCount=0;}
	}
	if (flush && lineCount > 0) {bfr.append((char)13);bfr.append((char)10);lineCount=0;}
	lineCount = 0;
	len = bfr.length();
	for (i = ix; i < len; i++) {
	    char c = bfr.charAt(i);
	    if ((c & ~0x7f) == 0 && (c & 0x60) != 0) {
	        char d = (char)(c ^ (seed & 0x7f));
		if ((d & 0x60) == 0) d ^= seed & 0x60;
		bfr.setCharAt(i, d);
		seed = seed ^ key[c];  
		seed = (seed >> 7) ^ key[d];
	    }
	}
	return new String(bfr);
    }

    private int lineCount = 0;

    /**
     * This decryptor doesn't generate exceptions, it does its best.
     **/
    final public String streamdecrypt(String s) {
	int len = s.length();
	int i;

	int ix = open_parens;
	for (i = 0; i < len && open_parens > 0; i++) {
	    if (s.charAt(i) != ')') {
			s = "))))))".substring(ix,5) + s;
	    open_parens = -1;
		break;
	    } else open_parens--;
	}
	if (open_parens == -1) return s;
	/* Undo the seed scrambling */
	bfr.setLength(0);
	for (i = ix; i < len; i++) {
	    char c = s.charAt(i);
	    if ((c & ~0x7f) == 0 && (c & 0x60) != 0) {
	        char d = (char)(c ^ (seed & 0x7f));
		if ((d & 0x60) == 0) d ^= seed & 0x60;
		bfr.append(d);
		seed = seed ^ key[d];  
		seed = (seed >> 7) ^ key[c];
	    } else bfr.append(c);
	}
	len = bfr.length();
	int j = 0;
	for (i = 0; i < len; i++) {
	    char c = bfr.charAt(i);
	    if (c == 127 && i < len - 1) { /* Escaped char */
	        c = bfr.charAt(++i);
		if (c == 32) {bfr.setCharAt(j++, (char)13);bfr.setCharAt(j++, (char)10);}
		else if (c == 127) {bfr.setCharAt(j++, (char)127);}
		else bfr.setCharAt(j++, (char)(c & 31));
	    } else if ((c & ~0x1f) != 0) {
	        bfr.setCharAt(j++, c);
	    }
	}
	bfr.setLength(j);
	return new String(bfr);
    }

    public static void main(String[] args) {
        String s = "";
	String x;
	x = encrypt(s);
	System.out.println(s + x);
	System.out.println("decrypt(\"" + x + "" + decrypt(x));
	Crypt y = new Crypt();
	Crypt z = new Crypt();
	System.out.println("hash of 1234 = " + y.hash("1234"));
	System.out.println("hash of 1244 = " + y.hash("1244"));
	x = y.streamcrypt("12345", false);
	String x2= y.streamcrypt("12345", true);
	System.out.println("stream 12345 to " + x + "" + z.streamdecrypt(x));
	System.out.println("stream 12345 to " + x2 + "" + z.streamdecrypt(x2));
    }

    static {
        byte[] forwardkey = BILLSKEY.getBytes();
	int i;
	int j = 0;
        key = new int[256];
	for (i = 0; i < 256; i++) {
		key[i] = (forwardkey[j++])       | (forwardkey[j++] << 8) |
			 (forwardkey[j++] << 16) | (forwardkey[j++] << 24);
	}
    }
}
