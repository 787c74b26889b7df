/*
 * Checks the typed account and password and stores them in Parameter. It then runs
 * JgRemote.loginRemote on a worker thread with loginHandler as the callback target. Results come
 * back as messages on the UI thread and are acted on only while isLogining is true. A cancelled
 * loading dialog therefore makes any later result a no-op. connectionStateChanged feeds the
 * unreachable-platform case into the same handler, and onDestroy detaches the socket's handler.
 */
package calnora.kotisuper.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.net.ConnectionStateEvent;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.service.JgRemote;
import calnora.kotisuper.ui.dialog.RemotePassModifyDialog;
import calnora.kotisuper.ui.dialog.ResetPasswordDialog;
import calnora.kotisuper.ui.view.layout.TitleBar;

/**
 * Logs in to the remote platform with the account and password typed here (opened by SystemSetting
 * with request code 1). The socket answers through loginHandler: 1 logged in, 2 refused,
 * 13 platform unreachable. Also leads to registration and to the password dialogs.
 */
public class RemoteLoginActivity extends TemplateActivity implements View.OnClickListener {
	private static final String TAG = "RemoteLoginActivity";
	private static final int LOGIN_SUCCESS = 1;
	private static final int LOGIN_FAIL = 2;

	private EditText userET, passwordET;
	private TextView errorTV;
	private Button loginBT, modifyBT, forgetBT, registerBT;
	/**
	 * Guards the handler: true only between starting a login and its result, its cancel or its
	 * end.
	 */
	private boolean isLogining = false;

	/**
	 * The handler is created with the activity on the UI thread, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the loading dialog was cancelled, or after an earlier
			// result ended the login, are dropped.
			if (!isLogining) {
				return;
			}
			Log.i(TAG, "login result what=" + msg.what + " arg1=" + msg.arg1);
			switch (msg.what) {
			case LOGIN_SUCCESS:
				loginEnd();
				// Returns RESULT_OK so the opener knows the login succeeded before the screen
				// closes.
				setResult(RESULT_OK);
				finish();
				break;
			case LOGIN_FAIL:
				loginEnd();
				showError(R.string.js_remote_set_user_pass_error);
				break;
			// This message arrives from the socket directly, or from connectionStateChanged when
			// the connection mode drops to 0.
			case TCPControllSocket.CONNECT_PLATFORM_FAIL:
				loginEnd();
				showError(R.string.js_remote_connect_platform_fail);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_account_login);
		userET = (EditText) findViewById(R.id.setting_remote_userET);
		passwordET = (EditText) findViewById(R.id.setting_remote_passwordET);
		errorTV = (TextView) findViewById(R.id.errorTV);
		loginBT = (Button) findViewById(R.id.setting_remote_loginBT);
		modifyBT = (Button) findViewById(R.id.setting_remote_resetBT);
		forgetBT = (Button) findViewById(R.id.setting_remote_forgetBT);
		registerBT = (Button) findViewById(R.id.setting_remote_register);
		loginBT.setOnClickListener(this);
		modifyBT.setOnClickListener(this);
		forgetBT.setOnClickListener(this);
		registerBT.setOnClickListener(this);
		// Prefills the last account used, when there is one.
		if (Parameter.REMOTE_USERNAME != null) {
			userET.setText(Parameter.REMOTE_USERNAME);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_remote_loginBT:
			login();
			break;
		case R.id.setting_remote_resetBT:
			new RemotePassModifyDialog(mContext).show();
			break;
		case R.id.setting_remote_forgetBT:
			new ResetPasswordDialog(mContext).show();
			break;
		case R.id.setting_remote_register:
			startActivity(new Intent(mContext, RemoteAddAccount.class));
			break;
		default:
			break;
		}
	}

	private void login() {
		errorTV.setVisibility(View.INVISIBLE);
		// Input is trimmed, so a field holding only spaces counts as empty.
		String username = userET.getText().toString().trim();
		String password = passwordET.getText().toString().trim();
		if ("".equals(username) || "".equals(password)) {
			showError(R.string.js_remote_set_user_pass_isnotnull);
			return;
		}
		// The credentials are stored before the request starts, and they stay in Parameter even if
		// the login then fails.
		Parameter.REMOTE_USERNAME = username;
		Parameter.REMOTE_PASSWORD = password;
		// The flag is set before the thread starts so that a fast result is not dropped by the
		// check in handleMessage.
		isLogining = true;
		loginBT.setEnabled(false);
		showLoding(getString(R.string.remote_login_wait), new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling only clears the flag and re-enables the button. A later result from
				// the running thread is then ignored.
				isLogining = false;
				loginBT.setEnabled(true);
			}
		});
		// linkServer closes the old connection first, so keep it off the UI thread.
		new Thread() {
			@Override
			public void run() {
				new JgRemote(mContext).loginRemote(loginHandler);
			}
		}.start();
	}

	/**
	 * Shared by every result path. It resets the flag, re-enables login and hides the loading
	 * dialog.
	 */
	private void loginEnd() {
		isLogining = false;
		loginBT.setEnabled(true);
		hideLoding();
	}

	private void showError(int resId) {
		errorTV.setText(resId);
		errorTV.setVisibility(View.VISIBLE);
	}

	/**
	 * The socket reports an unreachable platform (state 0) only as a connection state, not
	 * through the handler.
	 */
	@Override
	public void connectionStateChanged(ConnectionStateEvent e) {
		super.connectionStateChanged(e);
		// This message still passes the isLogining check, so a connection drop outside a login
		// attempt is ignored.
		if (e.getConnectionMode() == 0) {
			loginHandler.sendEmptyMessage(TCPControllSocket.CONNECT_PLATFORM_FAIL);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Later socket results must not reach this closed screen.
		TCPControllSocket.getInstance().setHandler(null);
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
