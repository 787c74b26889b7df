/*
 * Carries a download's URL, destination path, optional request params and a Callback. DownloadTask
 * reads the getters. doCallback passes savePath to the Callback, and cancelDownCallback forwards a
 * cancel. The three-argument constructor leaves params null.
 */
package velsato.android.base.util;

import java.util.Map;

/**
 * 下载回调信息
 * 
 */
public class DownloadCallback {
	private String url;
	private String savePath;
	private Callback callback;
	private Map<String, String> params;

	public DownloadCallback(String url, String savePath, Callback callback) {
		this.url = url;
		this.savePath = savePath;
		this.callback = callback;
	}

	public DownloadCallback(String url, String savePath, Callback callback,
			Map<String, String> params) {
		this.url = url;
		this.savePath = savePath;
		this.callback = callback;
		this.params = params;
	}

	public void doCallback() {
		this.callback.doCallback(this.savePath);
	}

	public void cancelDownCallback() {
		this.callback.cancelDownCallback();
	}

	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public static interface Callback {
		void doCallback(String savePath);
		void cancelDownCallback();
	}
}
