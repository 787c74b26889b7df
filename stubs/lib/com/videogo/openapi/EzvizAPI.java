/*
 * Stand-in for com.videogo.openapi.EzvizAPI of the Ezviz video cloud SDK (com.videogo).
 * Only the members the app calls. Each call POSTs one JSON request to the video cloud at
 * https://open.ys7.com/api/method (the address the app itself uses for the token) and reads
 * the reply {"result":{"code":"200",...}}; a code other than 200 becomes a BaseException with
 * that code.
 *   getSmsCode(type, json): the request is the caller's signed JSON as given
 *     (method "msg/get", see utils.SignUtil).
 *   verifySmsCode(type, userId, phone, smsCode): the request is
 *     {"id":"<millis>","method":"msg/verify","params":{"type":..,"userId":..,"phone":..,"smsCode":..}}
 * EZOpenSDK sends its requests through post() too.
 */
package com.videogo.openapi;

import com.videogo.exception.BaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class EzvizAPI {

	private static final String API_URL = "https://open.ys7.com/api/method";

	/** Code the callers use for a failed network. */
	private static final int NETWORK_ERROR = 20006;

	private static final int SUCCESS = 200;

	private static EzvizAPI instance;

	public static synchronized EzvizAPI getInstance() {
		if (instance == null) {
			instance = new EzvizAPI();
		}
		return instance;
	}

	public boolean getSmsCode(int type, String signJson) throws BaseException {
		post(signJson);
		return true;
	}

	public void verifySmsCode(int type, String userId, String phone, String smsCode) throws BaseException {
		JSONObject obj = new JSONObject();
		try {
			JSONObject params = new JSONObject();
			params.put("type", type);
			params.put("userId", userId);
			params.put("phone", phone);
			params.put("smsCode", smsCode);
			obj.put("id", String.valueOf(System.currentTimeMillis()));
			obj.put("method", "msg/verify");
			obj.put("params", params);
		} catch (JSONException e) {
			throw new BaseException(e.getMessage(), NETWORK_ERROR);
		}
		post(obj.toString());
	}

	/**
	 * Sends the request; returns the cloud's result when it answers code 200, else throws.
	 */
	JSONObject post(String body) throws BaseException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(API_URL).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new BaseException("HTTP " + status, status);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				reply.write(buf, 0, n);
			}
			in.close();
			JSONObject result = new JSONObject(new String(reply.toByteArray(), StandardCharsets.UTF_8))
					.getJSONObject("result");
			int code = Integer.parseInt(result.get("code").toString());
			if (code != SUCCESS) {
				throw new BaseException(result.optString("msg", "code " + code), code);
			}
			return result;
		} catch (IOException e) {
			throw new BaseException(e.toString(), NETWORK_ERROR);
		} catch (JSONException e) {
			throw new BaseException(e.toString(), NETWORK_ERROR);
		} catch (NumberFormatException e) {
			throw new BaseException(e.toString(), NETWORK_ERROR);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

}
