/*
 * Collects an account name, its current password and a new password typed twice, and checks them
 * locally before anything is sent. It then passes the joined fields to
 * RemoteAddAccount.postAccountRequest, and the reply comes back to showReply. The ok button stays
 * disabled from the send until showReply runs, so a second tap cannot start a second request while
 * one is pending. Both error labels are hidden at the start of every ok tap, so only the current
 * attempt's error shows. The forget button swaps this dialog for a ResetPasswordDialog placed at
 * the top of the screen.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.activity.RemoteAddAccount;

/**
 * Changes the password of a remote account, with the same request as ModifyPasswordDialog:
 * {"oper":"modifyPassword","modifyData":"b64(user;pass;new;MD5)"}. Reply "3" (no such account)
 * or "8" (wrong password) shows the account error; any other reply means changed.
 */
public class RemotePassModifyDialog extends BaseDialog implements View.OnClickListener {
	private static final String TAG = "RemotePassModifyDialog";
	private static final String USERNAME_ERROR = "3";
	private static final String PASSWORD_ERROR = "8";

	/**
	 * Kept for the toasts and for building the reset dialog.
	 */
	private Context mContext;
	private EditText userET, passET, newPassET, newPassOkET;
	private TextView userPswErrorTV, difPswErrorTV;
	private Button forgetBT, okBT;

	public RemotePassModifyDialog(Context context) {
		super(context, R.style.Theme_base_resetPassword);
		mContext = context;
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.remote_password_modify_dialog);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		userET = (EditText) findViewById(R.id.modify_userET);
		passET = (EditText) findViewById(R.id.modify_passET);
		newPassET = (EditText) findViewById(R.id.modify_newpasswordET);
		newPassOkET = (EditText) findViewById(R.id.modify_newpasswordokET);
		userPswErrorTV = (TextView) findViewById(R.id.user_psw_error);
		difPswErrorTV = (TextView) findViewById(R.id.dif_psw_error);
		forgetBT = (Button) findViewById(R.id.modify_forgetBT);
		okBT = (Button) findViewById(R.id.modify_okBT);
		forgetBT.setOnClickListener(this);
		okBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_forgetBT:
			// Same placement as ModifyPasswordDialog gives its reset dialog.
			ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog(mContext);
			Window dialogWindow = resetPasswordDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setWindowAnimations(R.style.password_dialog);
			dialogWindow.setGravity(Gravity.TOP);
			// The multiplication comes before the division, so the integer result keeps its scale;
			// with SCREEN_HEIGHT 1080 the top margin is 1080*425/1440 = 318 after truncation.
			lp.y = Parameter.SCREEN_HEIGHT * 425 / 1440;
			// Width and height scale the same way from SCREEN_WIDTH and SCREEN_HEIGHT; with
			// SCREEN_WIDTH 1536 the width is 1536*1382/2048 = 1036.
			lp.width = Parameter.SCREEN_WIDTH * 1382 / 2048;
			lp.height = Parameter.SCREEN_HEIGHT * 782 / 1440;
			dialogWindow.setAttributes(lp);
			resetPasswordDialog.show();
			dismiss();
			break;
		case R.id.modify_okBT:
			userPswErrorTV.setVisibility(View.INVISIBLE);
			difPswErrorTV.setVisibility(View.INVISIBLE);
			// Every field is trimmed, so a field holding only spaces counts as empty and
			// surrounding spaces are never sent.
			String username = userET.getText().toString().trim();
			String password = passET.getText().toString().trim();
			String newpassword = newPassET.getText().toString().trim();
			String newpasswordok = newPassOkET.getText().toString().trim();
			// Any empty field stops here with a toast, and no request is made.
			if ("".equals(username) || "".equals(password) || "".equals(newpassword) || "".equals(newpasswordok)) {
				Toast.makeText(mContext, R.string.reset_dialog_note, Toast.LENGTH_SHORT).show();
				break;
			}
			// The check compares the trimmed new passwords; on a mismatch only difPswErrorTV shows
			// and nothing is sent.
			if (!newpassword.equals(newpasswordok)) {
				difPswErrorTV.setVisibility(View.VISIBLE);
				break;
			}
			// The fields are joined with ';' in the order account, current, new; the confirmation
			// is not sent because it equals the new password by this point.
			String rawData = username + ";" + password + ";" + newpassword;
			// Disabled until showReply enables it again, which happens for every reply, including
			// null.
			okBT.setEnabled(false);
			RemoteAddAccount.postAccountRequest("modifyPassword", "modifyData", rawData, new RemoteAddAccount.OnReplyListener() {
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
	 * The ok button is enabled again before anything else. A null reply counts as a failed request
	 * and leaves the dialog open. Either account error code shows userPswErrorTV and also leaves
	 * it open. Any other reply, even an empty string, is taken as success, and the dialog closes.
	 */
	private void showReply(String reply) {
		Log.i(TAG, "reply==" + reply);
		okBT.setEnabled(true);
		if (reply == null) {
			Toast.makeText(mContext, R.string.remote_request_fail, Toast.LENGTH_SHORT).show();
		} else if (USERNAME_ERROR.equals(reply) || PASSWORD_ERROR.equals(reply)) {
			userPswErrorTV.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(mContext, R.string.modify_password_success, Toast.LENGTH_SHORT).show();
			dismiss();
		}
	}
}
