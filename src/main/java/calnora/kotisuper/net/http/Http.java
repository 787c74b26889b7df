/*
 * Checks for an app update over HTTP using a shared, lazily created HttpClient. checkUpdate picks
 * the Chinese or English update feed from the current language, posts to it, and lets UpdateHelper
 * parse the response stream. Any UpdateInfo is converted into a JSONObject. When there is none, it
 * records whether the helper judged the app the latest version, and callers read that through
 * isLastestVersion afterwards.
 */
package calnora.kotisuper.net.http;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.UpdateHelper;
import calnora.kotisuper.utils.UpdateInfo;

import org.json.JSONException;
import org.json.JSONObject;

import velsato.android.base.exception.HttpException;
import velsato.android.base.http.HttpClient;
import velsato.android.base.http.HttpResponse;

public class Http {
	private static final String TAG = "Http";
	private static HttpClient client;
	private boolean isLastestVersion = false;
	Context ctx;
	private static Http http;

	public Http(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * 获取http单例
	 * 
	 * @param ctx
	 * @return
	 */
	public static Http getSingleTongle(Context ctx) {
		// Lazily creates one shared instance; only the context from the first call is stored.
		if (null == http) {
			http = new Http(ctx);
		}
		return http;
	}

	public static HttpClient getClient() {
		if (client == null) {
			client = new HttpClient();
		}
		return client;
	}

	/**
	 * 检查升级
	 * 
	 * @throws IOException
	 * @throws HttpException
	 */
	public JSONObject checkUpdate(Context context) throws HttpException,
			IOException {

		Log.i(TAG, "开始检查更新");
		// a newer version or a failed check is not "the latest"
		setIsLastestVersion(false);

		if (client == null) {
			client = new HttpClient();
		}

		String path = null;
		// Any language value containing zh selects the Chinese feed; every other language gets the
		// English one.
		if (Parameter.CURRENT_LANGUAGE.contains("zh")) {
			path = "http://updates.example/app/zh.xml";

		} else {
			path = "http://updates.example/app/en.xml";
		}
		HttpResponse rp = client.post(path);

		// 解析XML
		UpdateHelper updateHelper = new UpdateHelper(context);
		UpdateInfo updateInfo = updateHelper.processUpdateInfo(rp.asStream());
		JSONObject object = null;

		if (null != updateInfo) {

			Log.i(TAG, "updateInfo != null");
			object = new JSONObject();
			try {

				object.put("downloadAddress",
						updateInfo.getDownloadUrl());
				object.put("ver", updateInfo.getVersionCode());
				object.put("verName", updateInfo.getVersionName());
				object.put("releaseNote", updateInfo.getReleaseNote());
				object.put("versionData", updateInfo.getVersionData());
				// forceUpdate is always written as false here, regardless of the parsed info.
				object.put("forceUpdate", false);

			} catch (JSONException e) {

				// A JSON failure also returns null but leaves the flag false. So a null result
				// with a true flag means the app is the latest version, and a null result with a
				// false flag means no usable update info.
				object = null;

			}

		} else {
			// 最后版本
			setIsLastestVersion(updateHelper.isLastestVersion());
			Log.i(TAG, "updateInfo == null");
		}

		return object;
	}

	public boolean isLastestVersion() {
		return isLastestVersion;
	}

	public void setIsLastestVersion(boolean isLastestVersion) {
		this.isLastestVersion = isLastestVersion;
	}

}
