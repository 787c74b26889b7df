package calnora.kotisuper.ui.dialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import Decoder.BASE64Encoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import calnora.kotisuper.utils.Utils;

/**
 * Changes the password of a remote account, with the same request as ModifyPasswordDialog:
 * {"oper":"modifyPassword","modifyData":"b64(user;pass;new;MD5)"}. Reply "3" (no such account)
 * or "8" (wrong password) shows the account error; any other reply means changed.
 */
public class RemotePassModifyDialog extends BaseDialog implements View.OnClickListener {
	private static final String TAG = "RemotePassModifyDialog";
	private static final String ENCRYPTION_ELEMENT = "ENCRYPTION_ELEMENT_PLACEHOLDER";
	private static final String USERNAME_ERROR = "3";
	private static final String PASSWORD_ERROR = "8";

	private Context mContext;
	private EditText userET, passET, newPassET, newPassOkET;
	private TextView userPswErrorTV, difPswErrorTV;
	private Button forgetBT, okBT;
	private Handler mHandler = new Handler(Looper.getMainLooper());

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
			lp.y = Parameter.SCREEN_HEIGHT * 425 / 1440;
			lp.width = Parameter.SCREEN_WIDTH * 1382 / 2048;
			lp.height = Parameter.SCREEN_HEIGHT * 782 / 1440;
			dialogWindow.setAttributes(lp);
			resetPasswordDialog.show();
			dismiss();
			break;
		case R.id.modify_okBT:
			userPswErrorTV.setVisibility(View.INVISIBLE);
			difPswErrorTV.setVisibility(View.INVISIBLE);
			String username = userET.getText().toString().trim();
			String password = passET.getText().toString().trim();
			String newpassword = newPassET.getText().toString().trim();
			String newpasswordok = newPassOkET.getText().toString().trim();
			if ("".equals(username) || "".equals(password) || "".equals(newpassword) || "".equals(newpasswordok)) {
				Toast.makeText(mContext, R.string.reset_dialog_note, Toast.LENGTH_SHORT).show();
				break;
			}
			if (!newpassword.equals(newpasswordok)) {
				difPswErrorTV.setVisibility(View.VISIBLE);
				break;
			}
			String rawData = username + ";" + password + ";" + newpassword;
			String md5Data = Utils.md5(rawData + ";" + ENCRYPTION_ELEMENT).toUpperCase().trim();
			String result = new BASE64Encoder().encode((rawData + ";" + md5Data).getBytes()).replace("\n", "").trim();
			final String sendData = "{\"oper\":\"modifyPassword\",\"modifyData\":\"" + result + "\"}";
			okBT.setEnabled(false);
			new Thread() {
				@Override
				public void run() {
					final String reply = postRequest(sendData);
					mHandler.post(new Runnable() {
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

	/** Posts to the platform's account address; returns the reply, or null when it failed. */
	private String postRequest(String sendStr) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://" + Parameter.REMOTE_TEMP_IP + "/apprequest");
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream os = conn.getOutputStream();
			os.write(sendStr.getBytes("UTF-8"));
			os.flush();
			os.close();
			Log.i(TAG, "ResponseCode==" + conn.getResponseCode());
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			return new String(baos.toByteArray(), "UTF-8").trim();
		} catch (IOException e) {
			Log.i(TAG, "request failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
