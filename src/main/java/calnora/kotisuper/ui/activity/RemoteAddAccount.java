/*
 * Account registration screen. It checks that user, phone and e-mail are filled, joins the five
 * trimmed fields with semicolons, and posts them on a worker thread while a loading view shows and
 * OK is disabled. The reply comes back to the main thread through OnReplyListener to showReply.
 * showReply turns OK back on and then reports a failure (null reply), reports an existing account,
 * or shows success and closes the screen. The static postAccountRequest methods build the hashed,
 * Base64 request body and can be called from other screens.
 */
package calnora.kotisuper.ui.activity;

import Decoder.BASE64Encoder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
	/**
	 * Appended to the data only to compute the MD5; it is never sent itself.
	 */
	private static final String ENCRYPTION_ELEMENT = "ENCRYPTION_ELEMENT_PLACEHOLDER";
	/**
	 * Reply text meaning the user name is already taken.
	 */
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
			// Name and address may be empty, which leaves empty fields between semicolons, for
			// example "user;;phone;email;".
			if ("".equals(user) || "".equals(phone) || "".equals(email)) {
				showToast(R.string.remote_add_account_need);
				break;
			}
			final String rawData = user + ";" + name + ";" + phone + ";" + email + ";" + address;
			// Disabling OK stops a second request while one is pending; showReply turns it back
			// on.
			okBT.setEnabled(false);
			showLoding(getString(R.string.remote_request_wait), null);
			postAccountRequest("addAccount", "addData", rawData, new OnReplyListener() {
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

	private void showReply(String reply) {
		Log.i(TAG, "reply==" + reply);
		hideLoding();
		okBT.setEnabled(true);
		// null is checked first because it means the request failed, not that the platform
		// replied.
		if (reply == null) {
			showToast(R.string.remote_request_fail);
		} else if (ACCOUNT_EXISTS.equals(reply)) {
			showToast(R.string.remote_add_account_exists);
		} else {
			// A long toast, because the screen finishes right after it.
			Toast.makeText(mContext, R.string.remote_add_account_success, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/** Gets the reply of an account request on the main thread; null when the request failed. */
	public interface OnReplyListener {
		void onReply(String reply);
	}

	/**
	 * Posts one account request ({"oper":oper, dataKey:"b64(rawData;MD5UPPER(rawData;element))"})
	 * to the platform's account address, as ModifyPasswordDialog does. Returns the reply text, or
	 * null when the request failed. Blocks: call it off the UI thread.
	 */
	public static String postAccountRequest(String oper, String dataKey, String rawData) {
		// The hashed text is rawData, a semicolon and the element; the result is upper-cased so
		// the platform sees one fixed letter case.
		String md5Data = Utils.md5(rawData + ";" + ENCRYPTION_ELEMENT).toUpperCase().trim();
		// The sent text is rawData, a semicolon and the hash, never the element. Line breaks that
		// the encoder may insert are removed, and Base64 contains no quotes, so the value fits in
		// one JSON string without escaping.
		String result = new BASE64Encoder().encode((rawData + ";" + md5Data).getBytes()).replace("\n", "").trim();
		String sendStr = "{\"oper\":\"" + oper + "\",\"" + dataKey + "\":\"" + result + "\"}";
		// The address is read from Parameter.REMOTE_TEMP_IP on each call, so a change there
		// applies to the next request.
		return Utils.httpPost("http://" + Parameter.REMOTE_TEMP_IP + "/apprequest", sendStr, 5000);
	}

	/** The same request on a worker thread; the listener gets the reply on the main thread. */
	public static void postAccountRequest(final String oper, final String dataKey, final String rawData,
			final OnReplyListener listener) {
		// Each call starts its own thread; nothing here cancels it.
		new Thread() {
			@Override
			public void run() {
				final String reply = postAccountRequest(oper, dataKey, rawData);
				// Posting to the main looper lets the listener update views.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onReply(reply);
					}
				});
			}
		}.start();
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

			// Unlike Device_ir_add_two, this does not call the listener's base onLeftClick before
			// going back.
			@Override
			public void onLeftClick() {
				onBackPressed();
			}
		}, true, false, false);
	}
}
