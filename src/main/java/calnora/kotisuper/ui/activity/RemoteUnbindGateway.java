/*
 * A dialog that collects the account and its password again and posts "user;password;uuid" on a
 * worker thread. It brings the reply back to the UI thread through the SystemSetting activity. It
 * shares RemoteBindGateway's reply codes and its saveBindState, so a successful unbind updates the
 * same shared lists, preferences and broadcast as a bind. The dialog stays open on errors so the
 * user can retry.
 */
package calnora.kotisuper.ui.activity;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import calnora.kotisuper.R;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.dialog.BaseDialog;

/**
 * Unbinds a gateway from a remote account after the account's password is typed again. Sends
 * {"oper":"unbindGateway","unbindData":"b64(user;password;uuid;MD5)"} to the platform's account
 * address (see RemoteAddAccount.postAccountRequest). Reply "3": no such account, "8": wrong
 * password; any other reply: unbound. Shows itself when made.
 */
public class RemoteUnbindGateway extends BaseDialog implements View.OnClickListener {
	private static final String TAG = "RemoteUnbindGateway";

	private SystemSetting mContext;
	private GateWay gateway;
	private EditText userET, passwordET;
	private TextView uidTV;
	private Button okBT, cancelBT;

	public RemoteUnbindGateway(SystemSetting context, GateWay gateway, int position) {
		super(context, R.style.Theme_base_resetPassword);
		this.mContext = context;
		this.gateway = gateway;
		Log.i(TAG, "unbind gateway " + gateway.uuid + " at row " + position);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.remote_unbind_gateway);
		userET = (EditText) findViewById(R.id.remote_unbind_account_user);
		passwordET = (EditText) findViewById(R.id.remote_unbind_account_password);
		uidTV = (TextView) findViewById(R.id.remote_unbind_account_uid);
		okBT = (Button) findViewById(R.id.remote_unbind_ok);
		cancelBT = (Button) findViewById(R.id.remote_unbind_cancel);
		// The account is only prefilled. The typed values, not those in Parameter, are what gets
		// sent.
		userET.setText(Parameter.REMOTE_USERNAME);
		uidTV.setText(gateway.uuid);
		okBT.setOnClickListener(this);
		cancelBT.setOnClickListener(this);
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remote_unbind_cancel:
			dismiss();
			break;
		case R.id.remote_unbind_ok:
			String user = userET.getText().toString().trim();
			String password = passwordET.getText().toString().trim();
			// A field holding only spaces is rejected too, because of the trim above.
			if ("".equals(user) || "".equals(password)) {
				Toast.makeText(mContext, R.string.js_remote_set_user_pass_isnotnull, Toast.LENGTH_SHORT).show();
				break;
			}
			// Only OK is disabled while waiting, so Cancel stays usable during the request.
			okBT.setEnabled(false);
			// Unlike a bind there is no machine code: user "a", password "b", uuid "U" gives
			// "a;b;U".
			final String rawData = user + ";" + password + ";" + gateway.uuid;
			new Thread() {
				@Override
				public void run() {
					final String reply = RemoteAddAccount.postAccountRequest("unbindGateway", "unbindData", rawData);
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showReply(reply);
						}
					});
				}
			}.start();
			break;
		default:
			break;
		}
	}

	private void showReply(String reply) {
		Log.i(TAG, "reply==" + reply);
		// OK is re-enabled on every reply so the user can try again after an error.
		okBT.setEnabled(true);
		if (reply == null) {
			Toast.makeText(mContext, R.string.remote_request_fail, Toast.LENGTH_SHORT).show();
		} else if (RemoteBindGateway.NO_USER.equals(reply)) {
			Toast.makeText(mContext, R.string.usererror, Toast.LENGTH_SHORT).show();
		} else if (RemoteBindGateway.PASSWORD_ERROR.equals(reply)) {
			Toast.makeText(mContext, R.string.js_remote_set_user_pass_error, Toast.LENGTH_SHORT).show();
		} else {
			// Any non-null reply other than "3" or "8" counts as success. Only this path closes
			// the dialog.
			RemoteBindGateway.saveBindState(mContext, gateway, "unbind");
			Toast.makeText(mContext, R.string.remote_unbind_success, Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}
}
