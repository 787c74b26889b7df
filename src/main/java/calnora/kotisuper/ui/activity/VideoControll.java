/*
 * Loads the camera list on a worker thread through getCameraList and hands it to showCameras on
 * the UI thread. showCameras adds one tappable text row per camera to a LinearLayout. The refresh
 * button repeats the load and stays disabled until the previous load has been shown. Each camera
 * is passed along as a String array of id, name and status.
 */
package calnora.kotisuper.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.layout.TitleBar;

/**
 * Video screen after the video-cloud login: lists the cameras of the logged-in account, which
 * Parameter.mEZOpenSDK asks with the access token that VideoLoginActivity gave it. Tapping a
 * camera selects it.
 */
public class VideoControll extends TemplateActivity {
	private static final String TAG = "VideoControll";
	/**
	 * Only the first page (index 0) is asked for, so at most this many cameras are listed.
	 */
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
		// Old rows are cleared and refresh is disabled first, so two loads never overlap or add
		// duplicate rows.
		cameraListLy.removeAllViews();
		videonameTV.setText(R.string.ysy_video_getcamera_data);
		refreshBT.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				// The SDK call runs off the UI thread, and its result is posted back for drawing.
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
		// An empty list looks the same whether the account has no cameras or the SDK call failed.
		if (cameras.isEmpty()) {
			videonameTV.setText(R.string.ysy_camera_list_none);
			return;
		}
		videonameTV.setText("");
		for (final String[] camera : cameras) {
			TextView row = new TextView(this);
			row.setPadding(16, 16, 16, 16);
			// Status "1" shows the plain name. Any other status adds the not-online note, for
			// example status "0" gives "Name (…)".
			row.setText("1".equals(camera[2]) ? camera[1]
					: camera[1] + " (" + getString(R.string.camera_not_online) + ")");
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selecting a camera only logs its id and shows its name at the top.
					Log.i(TAG, "camera selected: " + camera[0]);
					videonameTV.setText(camera[1]);
				}
			});
			cameraListLy.addView(row);
		}
	}

	/**
	 * The account's cameras from the video SDK, each {cameraId, cameraName, status}. Without a token
	 * or on any failure the list is empty.
	 */
	private List<String[]> getCameraList() {
		List<String[]> cameras = new ArrayList<String[]>();
		try {
			for (EZCameraInfo camera : Parameter.mEZOpenSDK.getCameraList(0, PAGE_SIZE)) {
				// The status is stored as text, which is why showCameras compares it with "1".
				cameras.add(new String[]{camera.getCameraId(), camera.getCameraName(),
						String.valueOf(camera.getStatus())});
			}
		} catch (BaseException e) {
			Log.i(TAG, "camera list: " + e.getErrorCode());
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
