/*
 * Stand-in for com.videogo.openapi.EZOpenSDK of the Ezviz video cloud SDK (com.videogo).
 * Only the members the app calls: the one instance, the access token that the app got from the cloud, and the
 * account's cameras, asked from the cloud (through EzvizAPI) with that token:
 *   {"id":"<millis>","method":"camera/list","params":{"accessToken":..,"pageStart":..,"pageSize":..}}
 * answered by data [{"cameraId","cameraName","deviceSerial","channelNo","status"}].
 */
package com.videogo.openapi;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZCameraInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EZOpenSDK {

	/** Code the SDK gives for a request made without an access token. */
	private static final int NO_TOKEN = 10002;

	private static EZOpenSDK instance;

	private String accessToken;

	public static synchronized EZOpenSDK getInstance() {
		if (instance == null) {
			instance = new EZOpenSDK();
		}
		return instance;
	}

	public synchronized void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public synchronized EZAccessToken getEZAccessToken() {
		return new EZAccessToken(accessToken);
	}

	/** One page (from 0) of the cameras of the account whose access token is set. */
	public List<EZCameraInfo> getCameraList(int pageStart, int pageSize) throws BaseException {
		String token = getEZAccessToken().getAccessToken();
		if (token == null) {
			throw new BaseException("no access token", NO_TOKEN);
		}
		List<EZCameraInfo> list = new ArrayList<EZCameraInfo>();
		try {
			JSONObject params = new JSONObject();
			params.put("accessToken", token);
			params.put("pageStart", pageStart);
			params.put("pageSize", pageSize);
			JSONObject obj = new JSONObject();
			obj.put("id", String.valueOf(System.currentTimeMillis()));
			obj.put("method", "camera/list");
			obj.put("params", params);
			JSONArray data = EzvizAPI.getInstance().post(obj.toString()).optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject c = data.getJSONObject(i);
				list.add(new EZCameraInfo(c.optString("cameraId"), c.optString("cameraName"), c.optInt("status")));
			}
		} catch (JSONException e) {
			throw new BaseException(e.toString(), NO_TOKEN);
		}
		return list;
	}

}
