/*
 * Static helpers used across the app. They cover the locale, network state, parts of the current
 * gateway's uuid, MD5 and hex formatting, a blocking HTTP POST, base conversions, text filtering,
 * bitmaps and list copies. md5 and toHex serve MD5Code, MD5Util and SignUtil. getRfid,
 * getTypeOfHost and saveMD5toFile read the shared Parameter.curServer and do nothing useful
 * without it.
 */
package calnora.kotisuper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;
import android.util.Log;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.FilePath;
import calnora.kotisuper.macro.Parameter;

/**
 * Small helpers shared by the whole app.
 */
public class Utils {

	private static final String TAG = "Utils";

	/** Folder of the panel layout files and their images. */
	private static final String LAYOUT_PATH = "/data/data/calnora.kotisuper/Layout/";

	private static final Pattern IPV4 = Pattern
			.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

	/** Language code of the system, e.g. "zh" or "en". */
	public static String getCurrentSystemLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

	/** ConnectivityManager type of the active network, or -1 when there is none. */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return -1;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// For example ConnectivityManager.TYPE_WIFI or TYPE_MOBILE.
		return info != null ? info.getType() : -1;
	}

	/** True when Wi-Fi is available and connected. */
	public static boolean getWifiConnectState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnected();
	}

	/** The current gateway's own RF channel: its uuid from the ninth character on; "" without one. */
	public static String getRfid() {
		// With exactly 8 characters the result is also ""; "0123456789" gives "89".
		if (Parameter.curServer == null || Parameter.curServer.uuid == null
				|| Parameter.curServer.uuid.length() < 8) {
			return "";
		}
		return Parameter.curServer.uuid.substring(8);
	}

	/** Model code of the current gateway ("111", "114", "115"): uuid characters 4 to 6; "" without one. */
	public static String getTypeOfHost() {
		// Needs at least 7 characters; "0123456789" gives "456".
		if (Parameter.curServer == null || Parameter.curServer.uuid == null
				|| Parameter.curServer.uuid.length() < 7) {
			return "";
		}
		return Parameter.curServer.uuid.substring(4, 7);
	}

	/** A new random guid. */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** MD5 of the UTF-8 bytes, 32 lower-case hex characters. */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The 16-byte digest becomes 32 hex characters. MD5 and UTF-8 always exist on the
			// platform, so their checked exceptions are rethrown unchecked.
			return toHex(digest.digest(str.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two digits, high half first. Masking after the shift clears the sign
			// extension: byte -1 (0xFF) gives 15 and 15, "ff". Character.forDigit returns
			// lower-case letters.
			sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(b & 0x0F, 16));
		}
		return sb.toString();
	}

	/**
	 * Posts the body (UTF-8) to the address and returns the reply text, trimmed; null when the
	 * request failed or the answer was not HTTP 200. Blocks: call it off the UI thread.
	 */
	public static String httpPost(String address, String body, int timeout) {
		// Declared outside the try so finally can disconnect it after any failure.
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.flush();
			os.close();
			Log.i(TAG, address + " ResponseCode==" + conn.getResponseCode());
			// Any code but 200, including other 2xx codes, returns null.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			// All bytes are gathered first and decoded once, so a UTF-8 character split between
			// two reads stays whole.
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			return new String(baos.toByteArray(), "UTF-8").trim();
		} catch (IOException e) {
			Log.i(TAG, "POST to " + address + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Hex text to int, e.g. "00FF" gives 255; throws NumberFormatException on bad input. */
	public static int tranferHexStringToInt(String hex) {
		// No "0x" prefix is accepted, and values above "7FFFFFFF", such as "FFFFFFFF", overflow
		// and throw.
		return Integer.parseInt(hex.trim(), 16);
	}

	/** Hex to binary digits without leading zeros, e.g. "0005" gives "101". */
	public static String HToB(String hex) {
		// Parsed as a long, so up to "7FFFFFFFFFFFFFFF" fits; "0000" gives "0".
		return Long.toBinaryString(Long.parseLong(hex.trim(), 16));
	}

	/** Binary digits to upper-case hex without leading zeros, e.g. "00111111" gives "3F". */
	public static String BToH(String binary) {
		// An empty or non-binary string throws NumberFormatException.
		return Long.toHexString(Long.parseLong(binary.trim(), 2)).toUpperCase();
	}

	/** Reverses the bit order (high and low swap), so character i becomes zone i. */
	public static String reverse2(String str) {
		// Example: HToB("0006") gives "110", which reverses to "011", so zone 0 is off and zones 1
		// and 2 are on.
		return new StringBuilder(str).reverse().toString();
	}

	/** Decodes an app drawable. */
	public static Bitmap getBitmap(int resId) {
		return BitmapFactory.decodeResource(KotiSuperApllication.getInstance().getResources(), resId);
	}

	/** Decodes an image of the panel layout folder by file name; null when it is missing. */
	public static Bitmap getBitmap(String name) {
		// decodeFile returns null for a missing or undecodable file.
		return BitmapFactory.decodeFile(LAYOUT_PATH + name);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values to the nearest pixel, e.g. 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** Index of the first character that is not a space, or -1. */
	public static int findNextIsNotNull(String str) {
		// Only ' ' is skipped; a tab or newline counts as a non-space character.
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != ' ') {
				return i;
			}
		}
		return -1;
	}

	/** Index of the last character that is not a space, or -1. */
	public static int findPreIsNotNull(String str) {
		for (int i = str.length() - 1; i >= 0; i--) {
			if (str.charAt(i) != ' ') {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Keeps letters, digits, whitespace, underscore and CJK characters, then drops leading and
	 * trailing spaces (the rule of CustomDialog.stringFilter).
	 */
	public static String stringFilter(String str) {
		// \s also keeps tabs and newlines, but the trim below removes only spaces. Example: "
		// a-b!  " becomes "  ab  " and then "ab"; an input left empty or all spaces gives "".
		String s = str.replaceAll("[^a-zA-Z0-9\\s_\u4E00-\u9FA5]", "");
		int first = findNextIsNotNull(s);
		if (first == -1) {
			return "";
		}
		int last = findPreIsNotNull(s);
		// last + 1 because the end index of substring is exclusive.
		return s.substring(first, last + 1);
	}

	/** Puts the caret after the text. */
	public static void setCursorEnd(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	/** Allows network use on the calling (main) thread. */
	public static void netWorkOnMainThread() {
		// permitAll turns off every StrictMode thread check, not only network ones, and only for
		// the calling thread.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	/** A copy of the loaded device list; empty before the first load. */
	public static List<HiDevice> getAllDevList() {
		// A new list, so callers can change it without touching DataManage.deviceList; the device
		// objects themselves are shared.
		List<HiDevice> devices = new ArrayList<HiDevice>();
		if (DataManage.deviceList != null) {
			devices.addAll(DataManage.deviceList);
		}
		return devices;
	}

	/** A new list holding the same elements. */
	public static <T> List<T> getSameList(List<T> list) {
		// The copy shares its elements; a null list gives an empty copy.
		List<T> copy = new ArrayList<T>();
		if (list != null) {
			copy.addAll(list);
		}
		return copy;
	}

	/** True for a dotted IPv4 address such as "192.168.1.10". */
	public static boolean ipIsExact(String ip) {
		return ip != null && IPV4.matcher(ip.trim()).matches();
	}

	/**
	 * Stores the MD5 of the current database file in "localsets" under uuid + "MD5", as
	 * kotisuperMain.saveDBMD5 does, so a changed file is told apart at the next start.
	 */
	public static void saveMD5toFile(Context context) {
		// The key is built from the gateway's uuid, so nothing is stored without a current
		// gateway.
		if (Parameter.curServer == null || context == null) {
			return;
		}
		// null when the file cannot be read; putString with null removes the key.
		String md5 = MD5Util.getMd5ByFile(new File(FilePath.DB_PATH + FilePath.getNewDbName()));
		SharedPreferences sp = context.getSharedPreferences("localsets", Context.MODE_PRIVATE);
		// commit writes before returning, so the value is on disk when the method ends.
		sp.edit().putString(Parameter.curServer.uuid + "MD5", md5).commit();
		Log.i(TAG, "db md5 saved: " + md5);
	}
}
