/*
 * Uploads the gateway's local database file to an FTP server through SimpleFtpUtil while a
 * background thread polls the upload percentage every 500 ms and passes it to the subclass through
 * updateProgress(int). When the percentage reaches 100, the gateway's ftpFileInfo is saved to the
 * "localsets" preferences and gotoHome is called. More than 20 polls without progress, or an
 * IOException from ftpUpload, ends in uploadFailed. The caller thread and the polling thread share
 * mIsUploading and mIsOverTime.
 */
package calnora.kotisuper.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import calnora.kotisuper.R;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.macro.FilePath;
import calnora.kotisuper.macro.Parameter;

public abstract class UploadManage {
	private Context mContext;
	GateWay gateWay;
	FtpUtil mFtpUtil;

	public UploadManage(Context context, GateWay gateWay) {
		this.gateWay = gateWay;
		this.mContext = context;
	}

	private String TAG = "UploadManage";
	private final int SLEEP_TIME = 500;
	private final int OVERTIME_COUNT = 20;
	private boolean mIsUploading = false;
	private boolean mIsOverTime = false;

	protected abstract void updateProgress(int progress);

	protected abstract void uploadFailed(String msg);

	public void upLoad() {
		mFtpUtil = new SimpleFtpUtil(gateWay);
		File uploadFile = null;
		try {
			uploadFile = new File("/data/data/calnora.kotisuper/databases/" + FilePath.getDbNameByGateWay(gateWay));
			String ftpFilePath = "koti.kotix";
			// The polling thread starts before ftpUpload because ftpUpload blocks on the caller's
			// thread until the transfer ends or fails.
			updateProgress();
			mFtpUtil.ftpUpload(uploadFile, ftpFilePath);
		}  catch (IOException e) {
			mIsUploading = false;
			// After a timeout, stopFtpUpload closes the data socket, which can make ftpUpload
			// throw here; mIsOverTime keeps uploadFailed from being reported a second time.
			if (!mIsOverTime) {
				uploadFailed(mContext.getString(R.string.load_download_faild));
			}
			e.printStackTrace();
		}
	}

	public void stopFtpUpload() {
		mIsUploading = false;
		if (mFtpUtil != null) {
			try {
				mFtpUtil.closeDataSocket();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void updateProgress() {
		Thread thread = new Thread() {
			int progress = 0;
			int progressFlag = 0;
			int count = 0;

			@Override
			public void run() {
				mIsUploading = true;
				while (mIsUploading) {
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progressFlag = mFtpUtil.getUploadProcess();
					// count returns to 0 whenever the percentage rises; a value stuck for 21 polls
					// gives count 21 > 20, so the upload is abandoned after about 10.5 seconds
					// without progress.
					if (progressFlag > progress) {
						count = 0;
					} else {
						count++;
					}
					progress = progressFlag;
					updateProgress(progress);
					Log.i(TAG, "progress==" + progress);
					if (progress == 100) {
						uploadSuccess();
						mIsUploading = false;
						break;
					}
					//Overtime check: progress has not advanced for too many polls
					if (count > OVERTIME_COUNT) {
						mIsUploading = false;
						mIsOverTime = true;
						stopFtpUpload();
						uploadFailed(mContext.getString(R.string.load_download_faild));
						break;
					}
				}
			}
		};
		thread.start();
	}


	private void uploadSuccess() {
		Log.i(TAG, "uploadSuccess");
		saveCurFileInfo(gateWay);
		initData();
		gotoHome();
	}

	protected abstract void gotoHome();


	/**
	 * The key comes from the gateway, so each gateway keeps its own stored file info; commit
	 * writes synchronously on the polling thread.
	 */
	private void saveCurFileInfo(GateWay gateWay) {
		SharedPreferences sp = mContext.getSharedPreferences("localsets",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(Parameter.getDbFileSpKey(gateWay), gateWay.ftpFileInfo).commit();
	}


	public void initData() {
		try {
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadData() {

	}

}
