/*
 * Downloads a URL described by a DownloadCallback to a file while showing a non-cancelable dialog
 * with a progress bar and a size label. doInBack runs on the background thread: it keeps the
 * callback, streams the response to savePath in 1 KB chunks and publishes a percentage.
 * onProgressUpdate moves the bar and posts runnableUi to refresh the label from progressCount and
 * progressLength. The dialog's cancel button sets interceptFlag, which ends the copy loop, and
 * tells the callback. onSuccess runs doCallback only for an uncancelled download; a thrown failure
 * goes through BaseTask to onError.
 */
package velsato.android.base.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import calnora.kotisuper.R;

import velsato.android.base.exception.HttpException;
import velsato.android.base.exception.TaskResultException;
import velsato.android.base.http.HttpClient;
import velsato.android.base.http.HttpResponse;
import velsato.android.base.util.BeanUtils;
import velsato.android.base.util.DownloadCallback;

/**
 * Download Task
 * 
 */
public class DownloadTask extends
		BaseTask<DownloadCallback, Integer, Boolean> {
	private HttpClient httpClient;

	private Dialog downloadDialog;
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Written by the cancel button on the UI thread and read by the copy loop on the background
	 * thread; onPreExecute resets it for each run.
	 */
	private Boolean interceptFlag = false;
	/**
	 * Taken from params[0] in doInBack, then used by the cancel button and by onSuccess.
	 */
	private DownloadCallback downloadCallback;

	public DownloadTask(Context context, HttpClient client) {
		super(context);
		this.httpClient = client;

		// 进度条
		progressBar = new ProgressBar(context);
		// Clears the bar's mOnlyIndeterminate field through BeanUtils reflection; without this a
		// ProgressBar built in code ignores setIndeterminate(false) and never shows determinate
		// progress.
		BeanUtils.setFieldValue(progressBar, "mOnlyIndeterminate", new Boolean(
				false));
		progressBar.setIndeterminate(false);
		progressBar.setProgressDrawable(context.getResources().getDrawable(
				android.R.drawable.progress_horizontal));
		progressBar.setIndeterminateDrawable(context.getResources()
				.getDrawable(
						android.R.drawable.progress_indeterminate_horizontal));

		// 百分比文本
		RelativeLayout relativeLayout = new RelativeLayout(context);
		// The bar fills the width at 20 px high; the label below is pinned right with a 20 px top
		// margin, so it sits under the bar.
		relativeLayout.addView(progressBar, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 20));

		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the rule on.
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		layoutParam.setMargins(0, 20, 0, 0);
		progressText = new TextView(context);
		progressText.setLayoutParams(layoutParam);
		relativeLayout.addView(progressText);

		// 下载框
		downloadDialog = new AlertDialog.Builder(context).setView(
				relativeLayout).setTitle(R.string.downloading).setPositiveButton(
				R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The loop sees this before its next read, so the copy stops after at most
						// one more chunk; the partly written file is left on disk.
						interceptFlag = true;
						downloadCallback.cancelDownCallback();
					}
				}).create();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		interceptFlag = false;
		progressBar.setProgress(0);
		// Blocks the back key, so only the cancel button or the end of the task closes the dialog.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		progressBar.setProgress(values[0]);
		// runnableUi reads fields the background thread wrote just before publishProgress.
		handler.post(runnableUi);
	}

	@Override
	protected void onError() {
		super.onError();
		progressBar.setProgress(0);
		downloadDialog.dismiss();
	}

	@Override
	protected void onSuccess(Boolean result) {
		progressBar.setProgress(100);
		downloadDialog.dismiss();

		// After a cancel, cancelDownCallback has already run from the button, so only the dialog
		// is closed here.
		if (interceptFlag==false)
			downloadCallback.doCallback();
	}

	@Override
	protected Boolean doInBack(DownloadCallback... params)
			throws HttpException, IOException, TaskResultException {
		 downloadCallback = params[0];
		Log.i("DownloadTask", "--------------1111");
		HttpResponse rp = httpClient.get(downloadCallback.getUrl(),
				downloadCallback.getParams());
		 Log.i("DownloadTask", "--------------2222");
		
		 Long length = rp.getContentLength();
		InputStream is = rp.asStream();
		// output
		File saveFile = new File(downloadCallback.getSavePath());
		// A plain file sitting where the parent directory should be is deleted, so mkdirs can
		// create the directory.
		if (saveFile.getParentFile().exists()
				&& saveFile.getParentFile().isFile())
			saveFile.getParentFile().delete();
		saveFile.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(saveFile);
		try {
			Integer count = 0;
			Integer numread = -1;
			byte[] buf = new byte[1024];

			Log.i("DownloadTask", "--------------3333");
			while (interceptFlag==false && (numread = is.read(buf)) != -1) {
				os.write(buf, 0, numread);
				count += numread;
				// Percentage of bytes read; for example 512000 of 1024000 bytes gives 0.5 * 100 =
				// 50.
				int progress = (int) (((float) count / length) * 100);

				progressCount = count;
				progressLength = length;
				publishProgress(progress);
			}
			Log.i("DownloadTask", "--------------4444");
			os.flush();
			Log.i("DownloadTask", "--------------5555");
		
			// True when the stream ran to its end, false when the cancel button stopped it.
			return !interceptFlag;
		} finally {
			try {
				Log.i("DownloadTask", "--------------6666");
				os.close();
				Log.i("DownloadTask", "--------------7777");
			} finally {
				Log.i("DownloadTask", "--------------8888");
				is.close();
				Log.i("DownloadTask", "--------------9999");
			}
		}
	}

	private int progressCount;
	private long progressLength;
	Runnable runnableUi = new Runnable() {

		@Override
		public void run() {
			progressText.setText(convertProgressString(progressCount,
					progressLength));
		}

	};

	/**
	 * Created during field setup, so it posts to the looper of the thread that constructs the
	 * task.
	 */
	private Handler handler = new Handler();

	private String convertProgressString(int progressCount, long progressLength) {
		return convertSizeString(progressCount) + "/"
				+ convertSizeString(progressLength);
	}

	/**
	 * Values up to 1024, including a content length of -1, give "Unkown size!". Below 1 MiB the
	 * result is in KB, otherwise in MB, with two decimals: 1536 gives "1.50KB" and 3145728 gives
	 * "3.00MB".
	 */
	private String convertSizeString(long number) {
		String rst = "";

		if (number <= 1024) {
			rst = "Unkown size!";
		} else {
			String unitName;
			float unitSize;
			if (number < 1024 * 1024) {
				unitSize = ((float) number) / 1024;
				unitName = "KB";
			} else {
				unitSize = ((float) number) / (1024 * 1024);
				unitName = "MB";
			}
			DecimalFormat formater = new DecimalFormat("#0.00");
			rst = formater.format(unitSize) + unitName;
		}

		return rst;
	}
}
