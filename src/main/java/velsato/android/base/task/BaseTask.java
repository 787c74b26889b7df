/*
 * Runs work off the UI thread through AsyncTask, with shared error handling and an optional
 * progress dialog. Subclasses put the work in doInBack and the result handling in onSuccess.
 * doInBackground turns any failure into a message, stops UpdataService, finishes
 * UpdateActivity.instance and sets error. onPostExecute then closes the dialog and calls either
 * onError, which shows that message as a toast, or onSuccess. The dialog is shown in onPreExecute
 * only when a non-empty loading message was given.
 */
package velsato.android.base.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import calnora.kotisuper.UpdateActivity;
import calnora.kotisuper.service.UpdataService;

import velsato.android.base.exception.HttpAuthException;
import velsato.android.base.exception.HttpException;
import velsato.android.base.exception.HttpRefusedException;
import velsato.android.base.exception.HttpServerException;
import velsato.android.base.exception.TaskResultException;
import velsato.android.base.util.NullUtils;

/**
 * 任务基类,包括错误处理和加载提示框
 */
public abstract class BaseTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	/**
	 * Set on the background thread when doInBack throws; onPostExecute reads it to choose onError
	 * over onSuccess.
	 */
	protected Boolean error = false;

	protected Context context;
	/**
	 * Holds the loading text until a failure, when doInBackground overwrites it with the text that
	 * onError shows.
	 */
	protected String message;
	protected ProgressDialog loadMask;
	/**
	 * True only when the two-argument constructor got a non-empty message; it controls both
	 * showing and dismissing loadMask.
	 */
	protected Boolean hasLoadMask = false;

	public BaseTask(Context context) {
		this.context = context;
	}

	public BaseTask(Context context, String loadingMsg) {
		this.context = context;
		this.hasLoadMask = NullUtils.isNotEmpty(loadingMsg);
		this.message=loadingMsg;
	}

	/**
	 * The first matching catch sets the message. Every branch then stops the update service and
	 * finishes the update activity, so any failure ends that screen.
	 */
	@Override
	protected Result doInBackground(Params... params) {
		try {
			return doInBack(params);
		}
		
		catch (HttpAuthException e) {
			message = "你无权访问该页面。";
			UpdataService.stopService(context);
			UpdateActivity.instance.finish();
		
		} catch (HttpRefusedException e) {
			message = "服务器拒绝访问。";
			UpdataService.stopService(context);
			UpdateActivity.instance.finish();
		} catch (HttpServerException e) {
			message = "系统调用异常， 服务器返回代码：" + e.getStatusCode();
			UpdataService.stopService(context);
			UpdateActivity.instance.finish();
		} catch (IOException e) {
			message = "网络错误，请稍后再试。";
			UpdataService.stopService(context);
			UpdateActivity.instance.finish();
		} catch (Exception e) {
			Log.e("BaseTask", e.toString());
			message = e.getMessage();
			UpdataService.stopService(context);
			UpdateActivity.instance.finish();
			e.printStackTrace();
		}
		// Reached only after a catch, because a successful doInBack returns directly from the try.
		error = true;
		return null;
	}

	protected abstract Result doInBack(Params... params) throws HttpException,
			IOException, TaskResultException;

	protected abstract void onSuccess(Result result);

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);

		// loadMask exists here only if onPreExecute created it under the same flag.
		if (hasLoadMask)
			loadMask.dismiss();

		if (error)
			onError();
		else
			onSuccess(result);
	}

	protected String getString(int resId) {
		return context.getString(resId);
	}

	protected void onError() {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPreExecute() {
		// Reuses a dialog already held in loadMask, updating its text, rather than creating a
		// second one.
		if (hasLoadMask)
			if (NullUtils.isNull(loadMask))
				loadMask = ProgressDialog.show(context, null, message);
			else {
				loadMask.setMessage(message);
				loadMask.show();
			}
	}
}
