/*
 * A confirmation dialog for binding one gateway. Its right button builds the bind payload from the
 * stored remote credentials, the gateway's uuid and the machine code. It posts the payload on a
 * worker thread and hands the reply back to the UI thread through the SystemSetting activity.
 * showReply turns the reply into a toast. On success, saveBindState updates the shared bound list,
 * the gateway objects and their saved preferences, then broadcasts so the settings screen redraws.
 * RemoteUnbindGateway reuses saveBindState and two of the reply codes.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;
import java.util.Map;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.dialog.CustomDialog;

/**
 * Asks to bind a gateway (by uuid and machine code) to the logged-in remote account and, on yes,
 * sends {"oper":"bindGateway","bindData":"b64(user;password;uuid;machineCode;MD5)"} to the
 * platform's account address (see RemoteAddAccount.postAccountRequest). Reply "3": no such
 * account, "8": wrong password, "6": the gateway is bound to another account; any other reply:
 * bound. Shows itself when made.
 */
public class RemoteBindGateway extends CustomDialog {
	private static final String TAG = "RemoteBindGateway";
	/**
	 * Package-visible because RemoteUnbindGateway compares its replies against these two codes as
	 * well.
	 */
	static final String NO_USER = "3";
	static final String PASSWORD_ERROR = "8";
	private static final String BOUND_TO_OTHER = "6";

	private SystemSetting mContext;
	private GateWay gateway;
	private String machineCode;

	public RemoteBindGateway(GateWay gateway, String machineCode, int position, SystemSetting context) {
		super(context, true, true, false, true, true);
		this.mContext = context;
		this.gateway = gateway;
		this.machineCode = machineCode;
		Log.i(TAG, "bind gateway " + gateway.uuid + " at row " + position);
		mTitle.setText(R.string.js_remote_bind);
		mMessage.setText(context.getString(R.string.bind_tip, gateway.name, Parameter.REMOTE_USERNAME));
		mLefterBtn.setText(R.string.cancel);
		right_button.setText(R.string.js_remote_bind);
		// Texts must be set before this call, because the dialog is shown from within its
		// constructor.
		show();
	}

	@Override
	protected void performLeftBtn() {
		dismiss();
	}

	@Override
	protected void performRightBtn() {
		// Both buttons stay disabled for the rest of the dialog's life, which blocks a second
		// request while one is in flight. showReply always dismisses, so they are never needed
		// again.
		mMessage.setText(R.string.remote_request_wait);
		mLefterBtn.setEnabled(false);
		right_button.setEnabled(false);
		// For user "a", password "b", uuid "U" and machine code "M" this gives "a;b;U;M".
		// postAccountRequest turns it into the bindData value.
		final String rawData = Parameter.REMOTE_USERNAME + ";" + Parameter.REMOTE_PASSWORD + ";"
				+ gateway.uuid + ";" + machineCode;
		new Thread() {
			@Override
			public void run() {
				// The request runs on a worker thread so the network call never blocks the UI. A
				// null result is handled below as a failed request.
				final String reply = RemoteAddAccount.postAccountRequest("bindGateway", "bindData", rawData);
				// The toasts and dialog changes in showReply must run on the UI thread, so the
				// result is posted through the activity.
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showReply(reply);
					}
				});
			}
		}.start();
	}

	private void showReply(String reply) {
		Log.i(TAG, "reply==" + reply);
		// Dismissing first means every outcome closes the dialog, errors included.
		dismiss();
		if (reply == null) {
			Toast.makeText(mContext, R.string.remote_request_fail, Toast.LENGTH_SHORT).show();
		} else if (NO_USER.equals(reply)) {
			Toast.makeText(mContext, R.string.usererror, Toast.LENGTH_SHORT).show();
		} else if (PASSWORD_ERROR.equals(reply)) {
			Toast.makeText(mContext, R.string.js_remote_set_user_pass_error, Toast.LENGTH_SHORT).show();
		} else if (BOUND_TO_OTHER.equals(reply)) {
			Toast.makeText(mContext, R.string.unbind_to_bind, Toast.LENGTH_SHORT).show();
		} else {
			// Any non-null reply other than "3", "8" or "6" counts as success, including
			// unexpected text.
			saveBindState(mContext, gateway, "bind");
			Toast.makeText(mContext, R.string.remote_bind_success, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Records a bind ("bind") or unbind ("unbind") of the gateway as a platform login would: the
	 * bound list, the gateway's flag and its saved entry; then "remote_bind_update" (TYPE 1) makes
	 * SystemSetting redraw the rows from the bound list.
	 */
	static void saveBindState(Context context, GateWay gateway, String bindStr) {
		// Every entry whose remoteId equals the uuid is removed, so duplicates go too and an
		// unbind leaves none. Iterator.remove is used so the list can be changed while it is
		// walked.
		Iterator<GateWay> it = Parameter.bindGateWayList.iterator();
		while (it.hasNext()) {
			if (gateway.uuid.equals(it.next().remoteId)) {
				it.remove();
			}
		}
		// Only "bind" puts a fresh entry back. Any other string just leaves the gateway removed.
		if ("bind".equals(bindStr)) {
			// The bind button shows only for a gateway whose remote switch is on, so it is online.
			Parameter.bindGateWayList.add(new GateWay(gateway.name, gateway.uuid, 1));
		}
		gateway.isBindStr = bindStr;
		// Every map entry with the same uuid gets the new flag and is written back to preferences
		// under its own key, using the object's toString form.
		for (Map.Entry<String, GateWay> entry : Parameter.gatewayMap.entrySet()) {
			if (entry.getValue().uuid.equals(gateway.uuid)) {
				entry.getValue().isBindStr = bindStr;
				KotiSuperApllication.getInstance().savePreference(entry.getKey(), entry.getValue().toString());
			}
		}
		// The broadcast is sent last so receivers already see the updated list and flags.
		Intent intent = new Intent("remote_bind_update");
		intent.putExtra("TYPE", 1);
		context.sendBroadcast(intent);
	}
}
