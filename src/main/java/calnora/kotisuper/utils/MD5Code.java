/*
 * Turns the lower-case hex from Utils.md5 into its upper-case form.
 */
package calnora.kotisuper.utils;

/**
 * MD5 of strings for the remote platform login.
 */
public class MD5Code {

	/** MD5 of the UTF-8 bytes as 32 upper-case hex characters. */
	public String getMD5ofStr(String str) {
		return Utils.md5(str).toUpperCase();
	}
}
