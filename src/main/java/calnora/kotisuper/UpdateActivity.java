/*
 * Shows a new-version dialog built from intent extras. If the user accepts, it downloads the APK
 * to external storage and opens the system installer for it. onCreate builds the dialog; updateApk
 * checks the network and starts DownloadTask with this activity as its callback; doCallback
 * installs only a package whose name and signatures match the running app. Every exit path
 * (cancel, failed download, no network, signature mismatch or install) goes through freeActivity,
 * which stops UpdataService and finishes.
 */
package calnora.kotisuper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import calnora.kotisuper.net.http.Http;
import calnora.kotisuper.service.UpdataService;

import velsato.android.base.task.DownloadTask;
import velsato.android.base.util.DownloadCallback;
import velsato.android.base.util.NetworkUtil;

public class UpdateActivity extends Activity implements DownloadCallback.Callback {
	/**
	 * Set to the most recently created instance and never cleared here.
	 */
	public static UpdateActivity instance;
	String downloadAddress = null;
	File rootDir = Environment.getExternalStorageDirectory();
	String dirName = "/download";

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdateActivity.instance = this;
		// Touches outside do not finish the activity, so only the dialog buttons end it.
		setFinishOnTouchOutside(false);
		// The extras must be present. Commas in releaseNote are turned into line breaks for
		// display.
		downloadAddress = getIntent().getExtras().getString("downloadAddress");
		getIntent().getExtras().getString("ver");
		String verName = getIntent().getExtras().getString("verName");
		String releaseNote = getIntent().getExtras().getString("releaseNote").replace(",", "\n");
		String versionData = getIntent().getExtras().getString("versionData");

		View v = View.inflate(getApplicationContext(), R.layout.update, null);
		TextView releaseNoteText = (TextView) v.findViewById(R.id.vesion_note_content);
		TextView versionDataText = (TextView) v.findViewById(R.id.vesion_data_time);
		releaseNoteText.setText(releaseNote);
		versionDataText.setText(versionData);
		AlertDialog d = new AlertDialog.Builder(UpdateActivity.this).setTitle(getString(R.string.version_newer)
				+ verName).setView(v).setPositiveButton(getString(R.string.version_update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				updateApk();
			}
		}).setNegativeButton(getString(R.string.version_cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				freeActivity();
			}
		}).create();
		// The dialog window gets the toast window type instead of the activity's default.
		d.getWindow().setType((WindowManager.LayoutParams.TYPE_TOAST));
		d.show();
	}

	private void freeActivity() {
		UpdataService.stopService(getApplicationContext());
		finish();
	}

	@SuppressWarnings("deprecation")
	private void updateApk() {
		// With no network, the user is only told so, and confirming ends the activity. Otherwise
		// the download directory is created if needed and the APK is saved as kotisuper.apk inside
		// it.
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			Log.i("aa", "11-rootDir + dirName = " + rootDir + dirName);
			File new_dir = new File(rootDir + dirName);
			if (!new_dir.exists()) {
				new_dir.mkdirs();
			}
			String savePath = rootDir + dirName + "/kotisuper.apk";
			new DownloadTask(this, Http.getClient()).execute(new DownloadCallback(downloadAddress, savePath, this));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.tip); // 设置标题
			builder.setMessage(R.string.check_net);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					freeActivity();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();

		}
	}

	@Override
	public void doCallback(String savePath) {
		// A mismatched or unreadable archive is never passed to the installer; the activity still
		// ends through freeActivity.
		if (!isSignedLikeThisApp(savePath)) {
			Log.w("aa", "downloaded package signature does not match: " + savePath);
			freeActivity();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + savePath), "application/vnd.android.package-archive");
		startActivity(intent);
		freeActivity();
	}

	@Override
	public void cancelDownCallback() {
		freeActivity();
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * package name, and has a signature array equal to the installed one element by element, in
	 * the same order. For example, an archive signed with the same key but under a different
	 * package name returns false. A failed lookup of this app's own package also gives false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			Signature[] own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return own != null && Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
