/*
 * Hashes a file with MD5 by streaming it in 8 KB blocks, so the whole file is never held in
 * memory. The digest is formatted by Utils.toHex.
 */
package calnora.kotisuper.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of files.
 */
public class MD5Util {

	private static final String TAG = "MD5Util";

	/** MD5 of the file's content as 32 lower-case hex characters; null when it can't be read. */
	public static String getMd5ByFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				digest.update(buffer, 0, count);
			}
			return Utils.toHex(digest.digest());
		} catch (IOException e) {
			Log.i(TAG, "can't read " + file + ": " + e);
			return null;
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must supply MD5, so its absence is treated as a broken runtime
			// and not as a read failure.
			throw new IllegalStateException(e);
		} finally {
			// closeQuietly accepts the null left when the file could not be opened.
			FileUtil.closeQuietly(in);
		}
	}
}
