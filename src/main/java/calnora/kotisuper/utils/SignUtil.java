/*
 * Builds the JSON body of a "msg/get" call as id, system (key, sign, time, ver), method and
 * params. The sign is the MD5 of the param pairs, then the method, the time in seconds and the
 * secret. The same time value goes into both the sign and system.time, so the two match.
 */
package calnora.kotisuper.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import calnora.kotisuper.macro.Parameter;

/**
 * Builds signed requests for the video cloud's open API, signed like
 * VideoLoginActivity.getAccessToken: MD5 of "param:value,...,method:m,time:t,secret:s" with the
 * params in name order.
 */
public class SignUtil {

	private static final String TAG = "SignUtil";
	private static final String APP_KEY = "YOUR_APP_KEY";
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";
	private static final String VER = "1.0";
	private static final String ID = "123456";

	/**
	 * The request body asking the cloud to text a verification code (type 1) to the phone of
	 * the signed-in video account; null if it can't be built.
	 */
	public static String getGetSmsCodeSign(String phone) {
		final String method = "msg/get";
		final int type = 1;
		final String userId = Parameter.YSY_USERNAME;
		// Seconds since the epoch, taken once so the signed and the sent time are equal.
		final long time = System.currentTimeMillis() / 1000;
		// The pairs follow name order: phone, type, then userId.
		String beforeSign = "phone:" + phone
				+ ",type:" + type
				+ ",userId:" + userId
				+ ",method:" + method
				+ ",time:" + time
				+ ",secret:" + SECRET_KEY;
		String sign = Utils.md5(beforeSign.trim()).toLowerCase();
		try {
			JSONObject system = new JSONObject();
			system.put("key", APP_KEY);
			system.put("sign", sign);
			system.put("time", time);
			system.put("ver", VER);

			JSONObject params = new JSONObject();
			params.put("type", type);
			params.put("userId", userId);
			params.put("phone", phone);

			JSONObject obj = new JSONObject();
			obj.put("id", ID);
			obj.put("system", system);
			obj.put("method", method);
			obj.put("params", params);
			return obj.toString();
		} catch (JSONException e) {
			Log.i(TAG, "can't build the sms code request: " + e);
			return null;
		}
	}
}
