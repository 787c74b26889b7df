package calnora.kotisuper.ui.activity;

import Decoder.BASE64Encoder;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

/**
 * Registers a new remote-platform account. The request goes to the platform's account address
 * like ModifyPasswordDialog's: {"oper":"addAccount","addData":"b64(user;name;phone;email;address;MD5)"}.
 * Reply "2": the account exists already; any other reply: the account was made and the platform
 * sends its password to the phone / e-mail.
 */
public class RemoteAddAccount extends TemplateActivity implements View.OnClickListener {
	private static final String TAG = "RemoteAddAccount";
	private static final String ENCRYPTION_ELEMENT = "ENCRYPTION_ELEMENT_PLACEHOLDER";
	private static final String ACCOUNT_EXISTS = "2";

	private EditText userET, nameET, phoneET, emailET, addressET;
	private Button resetBT, okBT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_add_account);
		userET = (EditText) findViewById(R.id.remote_add_account_user);
		nameET = (EditText) findViewById(R.id.remote_add_user_name);
		phoneET = (EditText) findViewById(R.id.remote_add_account_phone);
		emailET = (EditText) findViewById(R.id.remote_add_account_email);
		addressET = (EditText) findViewById(R.id.remote_add_address);
		resetBT = (Button) findViewById(R.id.remote_add_account_reset);
		okBT = (Button) findViewById(R.id.remote_add_account_ok);
		resetBT.setOnClickListener(this);
		okBT.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remote_add_account_reset:
			userET.setText("");
			nameET.setText("");
			phoneET.setText("");
			emailET.setText("");
			addressET.setText("");
			break;
		case R.id.remote_add_account_ok:
			String user = userET.getText().toString().trim();
			String name = nameET.getText().toString().trim();
			String phone = phoneET.getText().toString().trim();
			String email = emailET.getText().toString().trim();
			String address = addressET.getText().toString().trim();
			if ("".equals(user) || "".equals(phone) || "".equals(email)) {
				showToast(R.string.remote_add_account_need);
				break;
			}
			final String rawData = user + ";" + name + ";" + phone + ";" + email + ";" + address;
			okBT.setEnabled(false);
			showLoding(getString(R.string.remote_request_wait), null);
			new Thread() {
				@Override
				public void run() {
					final String reply = postAccountRequest("addAccount", "addData", rawData);
					runOnUiThread(new Runnable() {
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
		hideLoding();
		okBT.setEnabled(true);
		if (reply == null) {
			showToast(R.string.remote_request_fail);
		} else if (ACCOUNT_EXISTS.equals(reply)) {
			showToast(R.string.remote_add_account_exists);
		} else {
			Toast.makeText(mContext, R.string.remote_add_account_success, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Posts one account request ({"oper":oper, dataKey:"b64(rawData;MD5UPPER(rawData;element))"})
	 * to the platform's account address, as ModifyPasswordDialog does. Returns the reply text, or
	 * null when the request failed. Blocks: call it off the UI thread.
	 */
	static String postAccountRequest(String oper, String dataKey, String rawData) {
		String md5Data = Utils.md5(rawData + ";" + ENCRYPTION_ELEMENT).toUpperCase().trim();
		String result = new BASE64Encoder().encode((rawData + ";" + md5Data).getBytes()).replace("\n", "").trim();
		String sendStr = "{\"oper\":\"" + oper + "\",\"" + dataKey + "\":\"" + result + "\"}";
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
			Log.i(TAG, oper + " ResponseCode==" + conn.getResponseCode());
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
			Log.i(TAG, oper + " request failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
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
