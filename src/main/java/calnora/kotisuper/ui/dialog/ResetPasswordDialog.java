/*
 * Collects an account name, a phone number and an e-mail address, and refuses the request locally
 * when any of them is empty. Otherwise the three are joined by ';' and sent through
 * RemoteAddAccount.postAccountRequest, and the reply comes back to showReply. showReply maps each
 * known code to the error label of the field at fault. hideErrors runs at the start of every send,
 * so labels from an earlier attempt disappear, and the get button stays disabled from the send
 * until the reply arrives. errorTV is shared by the empty-field note and the request-failure
 * message, and showError sets its text.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import calnora.kotisuper.R;
import calnora.kotisuper.ui.activity.RemoteAddAccount;

/**
 * Asks the remote platform to reset the password of an account. The account, its phone number
 * and its e-mail address go to the platform's account address like ModifyPasswordDialog's
 * request: {"oper":"resetPassword","resetData":"b64(user;phone;email;MD5)"}. Reply "3": no such
 * account, "4": the phone number does not match, "5": the e-mail does not match; any other reply:
 * the platform has sent a new password.
 */
public class ResetPasswordDialog extends BaseDialog implements View.OnClickListener {
	private static final String TAG = "ResetPasswordDialog";
	private static final String NO_USER = "3";
	private static final String PHONE_ERROR = "4";
	private static final String EMAIL_ERROR = "5";

	private Context mContext;
	private EditText userET, phoneET, emailET;
	/**
	 * There is one label for each field's reply code, plus errorTV for messages that are not about
	 * a single field.
	 */
	private TextView userErrorTV, phoneErrorTV, emailErrorTV, errorTV;
	private Button getBT, backBT;

	public ResetPasswordDialog(Context context) {
		super(context, R.style.Theme_base_resetPassword);
		mContext = context;
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.resetpassword_dialog);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		userET = (EditText) findViewById(R.id.reset_userET);
		phoneET = (EditText) findViewById(R.id.reset_phoneET);
		emailET = (EditText) findViewById(R.id.reset_emailET);
		userErrorTV = (TextView) findViewById(R.id.reset_usererrorTV);
		phoneErrorTV = (TextView) findViewById(R.id.reset_phoneerrorTV);
		emailErrorTV = (TextView) findViewById(R.id.reset_emailerrorTV);
		errorTV = (TextView) findViewById(R.id.reset_error);
		getBT = (Button) findViewById(R.id.reset_getBT);
		backBT = (Button) findViewById(R.id.reset_backBT);
		getBT.setOnClickListener(this);
		backBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_backBT:
			dismiss();
			break;
		case R.id.reset_getBT:
			hideErrors();
			// Trimmed, so a field holding only spaces counts as empty.
			String user = userET.getText().toString().trim();
			String phone = phoneET.getText().toString().trim();
			String email = emailET.getText().toString().trim();
			if ("".equals(user) || "".equals(phone) || "".equals(email)) {
				showError(R.string.reset_dialog_note);
				break;
			}
			// The phone number and e-mail format are not checked here; only the platform's reply
			// decides whether they match the account.
			String rawData = user + ";" + phone + ";" + email;
			getBT.setEnabled(false);
			RemoteAddAccount.postAccountRequest("resetPassword", "resetData", rawData, new RemoteAddAccount.OnReplyListener() {
				@Override
				public void onReply(String reply) {
					showReply(reply);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * The get button is enabled again for every reply. A null reply means the request failed, and
	 * the dialog stays. Each of the three field codes shows that field's label and leaves the
	 * dialog open for another try. Any other reply, including an empty string, shows the long
	 * toast and closes the dialog.
	 */
	private void showReply(String reply) {
		Log.i(TAG, "reply==" + reply);
		getBT.setEnabled(true);
		if (reply == null) {
			showError(R.string.remote_request_fail);
		} else if (NO_USER.equals(reply)) {
			userErrorTV.setVisibility(View.VISIBLE);
		} else if (PHONE_ERROR.equals(reply)) {
			phoneErrorTV.setVisibility(View.VISIBLE);
		} else if (EMAIL_ERROR.equals(reply)) {
			emailErrorTV.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(mContext, R.string.reset_password_sent, Toast.LENGTH_LONG).show();
			dismiss();
		}
	}

	/**
	 * INVISIBLE, not GONE, keeps each label's space, so the layout does not shift when a label
	 * appears.
	 */
	private void hideErrors() {
		userErrorTV.setVisibility(View.INVISIBLE);
		phoneErrorTV.setVisibility(View.INVISIBLE);
		emailErrorTV.setVisibility(View.INVISIBLE);
		errorTV.setVisibility(View.INVISIBLE);
	}

	/**
	 * Only errorTV changes; the field labels hidden by hideErrors stay hidden.
	 */
	private void showError(int resId) {
		errorTV.setText(resId);
		errorTV.setVisibility(View.VISIBLE);
	}
}
