package calnora.kotisuper.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

/**
 * Video screen after the video-cloud login: lists the cameras of the logged-in account. The
 * access token is the one held by Parameter.mEZOpenSDK; the list comes from the cloud's method
 * address like VideoLoginActivity's token request:
 * {"id":..,"system":{"ver":"1.0","time":sec},"method":"camera/list","params":{"accessToken":..,"pageStart":0,"pageSize":20}}
 * answered by {"result":{"code":"200","data":[{"cameraId":..,"cameraName":..,"status":1|0},..]}}.
 * Tapping a camera selects it.
 */
public class VideoControll extends TemplateActivity {
	private static final String TAG = "VideoControll";
	private static final String API_URL = "https://open.ys7.com/api/method";
	private static final int PAGE_SIZE = 20;

	private TextView videonameTV;
	private LinearLayout cameraListLy;
	private Button refreshBT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		videonameTV = (TextView) findViewById(R.id.videonameTV);
		cameraListLy = (LinearLayout) findViewById(R.id.cameraListLy);
		refreshBT = (Button) findViewById(R.id.video_refresh);
		refreshBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCameras();
			}
		});
		loadCameras();
	}

	private void loadCameras() {
		cameraListLy.removeAllViews();
		videonameTV.setText(R.string.ysy_video_getcamera_data);
		refreshBT.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				final List<String[]> cameras = getCameraList();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showCameras(cameras);
					}
				});
			}
		}.start();
	}

	private void showCameras(List<String[]> cameras) {
		refreshBT.setEnabled(true);
		if (cameras.isEmpty()) {
			videonameTV.setText(R.string.ysy_camera_list_none);
			return;
		}
		videonameTV.setText("");
		for (final String[] camera : cameras) {
			TextView row = new TextView(this);
			row.setPadding(16, 16, 16, 16);
			row.setText("1".equals(camera[2]) ? camera[1]
					: camera[1] + " (" + getString(R.string.camera_not_online) + ")");
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "camera selected: " + camera[0]);
					videonameTV.setText(camera[1]);
				}
			});
			cameraListLy.addView(row);
		}
	}

	/**
	 * Asks the cloud for the account's cameras: each entry is {cameraId, cameraName, status}.
	 * Without a token or on any failure the list is empty.
	 */
	private List<String[]> getCameraList() {
		List<String[]> cameras = new ArrayList<String[]>();
		if (Parameter.mEZOpenSDK == null || Parameter.mEZOpenSDK.getEZAccessToken().getAccessToken() == null) {
			Log.i(TAG, "no video access token");
			return cameras;
		}
		try {
			JSONObject system = new JSONObject();
			system.put("ver", "1.0");
			system.put("time", System.currentTimeMillis() / 1000);
			JSONObject params = new JSONObject();
			params.put("accessToken", Parameter.mEZOpenSDK.getEZAccessToken().getAccessToken());
			params.put("pageStart", 0);
			params.put("pageSize", PAGE_SIZE);
			JSONObject obj = new JSONObject();
			obj.put("id", String.valueOf(System.currentTimeMillis()));
			obj.put("system", system);
			obj.put("method", "camera/list");
			obj.put("params", params);

			String reply = Utils.httpPost(API_URL, obj.toString(), 10000);
			if (reply == null) {
				return cameras;
			}
			JSONObject result = new JSONObject(reply).getJSONObject("result");
			if (!"200".equals(result.get("code").toString())) {
				Log.i(TAG, "camera list code " + result.get("code"));
				return cameras;
			}
			JSONArray data = result.optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject camera = data.getJSONObject(i);
				cameras.add(new String[]{camera.optString("cameraId"), camera.optString("cameraName"),
						camera.optString("status")});
			}
		} catch (JSONException e) {
			Log.i(TAG, "camera list reply: " + e);
		}
		return cameras;
	}

	@Override
	public void eventNotifyReceived(String wrAddress, long streamId, String eventName,
									String eventArgs) {
	}

	@Override
	protected void setTipView(Button btn_left, Button btn_right, TextView tipText) {
	}

	@Override
	protected void setupTitleBar(TitleBar mTitleBar) {
		mTitleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			@Override
			public void onRightClick() {
			}

			@Override
			public void onMoreBtClick() {
			}

			@Override
			public void onMiddleClick() {
			}

			@Override
			public void onLeftClick() {
				onBackPressed();
			}
		}, true, false, false);
	}
}
