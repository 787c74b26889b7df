/*
 * Stand-in for Decoder.BASE64Decoder, the stand-alone copy of the old sun.misc Base64 decoder.
 * Only the member the app calls; hands on to java.util.Base64. Like the old class it skips line
 * breaks and other characters outside the alphabet, and reports bad input as an IOException.
 */
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

}
