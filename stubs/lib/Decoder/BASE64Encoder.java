/*
 * Stand-in for Decoder.BASE64Encoder, the stand-alone copy of the old sun.misc Base64 encoder.
 * Only the member the app calls; hands on to java.util.Base64. Like the old class it breaks the
 * output into lines of 76 characters with "\n" (the caller, ModifyPasswordDialog, strips them).
 */
package Decoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {

	private static final byte[] LINE_SEPARATOR = { '\n' };

	public String encode(byte[] data) {
		return new String(Base64.getMimeEncoder(76, LINE_SEPARATOR).encode(data), StandardCharsets.US_ASCII);
	}

}
