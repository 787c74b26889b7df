/*
 * A screen that shows a single message naming the refused account, read from the launching
 * intent's extra. The OK button and the title bar's left button both go through onBackPressed.
 * onBackPressed clears the shared Parameter flag, returns RESULT_OK and finishes, so every normal
 * exit resets the flag.
 */
package calnora.kotisuper.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.layout.TitleBar;

/**
 * Tells the user that the remote platform refused the account (it no longer exists or is used
 * elsewhere). The callers set Parameter.isRemoteConnectionErrShow so that the screen opens only
 * once; leaving it clears the flag again.
 */
public class RemoteConnectionErrActivity extends TemplateActivity {
	private static final String TAG = "RemoteConnectionErrActivity";
	private TextView titleTV;
	private TextView messageTV;
	private Button okBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_connection_err_activity);
		String account = getIntent().getStringExtra(IntentExtraName.REMOTE_CONNECTION_ERR_ACCOUNT);
		// A missing extra becomes an empty string, so the formatted message shows no account name
		// instead of "null".
		if (account == null) {
			account = "";
		}
		Log.i(TAG, "the account is " + account);
		titleTV = (TextView) findViewById(R.id.remote_connection_err_title);
		messageTV = (TextView) findViewById(R.id.remote_connection_err_message);
		okBtn = (Button) findViewById(R.id.remote_connection_err_ok_btn);
		titleTV.setText(R.string.remote_connection_err_title);
		messageTV.setText(getString(R.string.remote_connection_err_message, account));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK goes through onBackPressed so the flag reset and the result stay in one
				// place.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Parameter.isRemoteConnectionErrShow = false;
		// RESULT_OK lets a caller that started this screen for a result know it was closed.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * This screen ignores device event notifications.
	 */
	@Override
	public void eventNotifyReceived(String wrAddress, long streamId, String eventName,
									String eventArgs) {
	}

	@Override
	protected void setTipView(Button btn_left, Button btn_right, TextView tipText) {
	}

	/**
	 * Only the left title button does anything; it leaves the screen the same way as OK.
	 */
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
