package calnora.kotisuper.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of strings for the remote platform login.
 */
public class MD5Code {

	/** MD5 of the UTF-8 bytes as 32 upper-case hex characters. */
	public String getMD5ofStr(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return Utils.toHex(digest.digest(str.getBytes("UTF-8"))).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
