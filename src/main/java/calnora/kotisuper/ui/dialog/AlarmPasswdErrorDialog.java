/*
 * A modal notice with a single OK button that closes it. The verify dialogs create it when a typed
 * password does not match the stored one, and they set its window size and type before showing it.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.ScreenUtil;

/**
 * 弹出框
 * 
 *
 */
public class AlarmPasswdErrorDialog extends HiBaseDialog implements View.OnClickListener {
	private TextView contentTV;
	private Button okBtn;

	private Context mContext;

	/**
	 * Touching outside does not close the notice. initDialog runs last in both constructors, so
	 * the views it looks up exist only after its own setContentView.
	 */
	public AlarmPasswdErrorDialog(Context context) {
		super(context, R.style.Theme_base_resetPassword);
		this.mContext = context;
		setCanceledOnTouchOutside(false);
		initDialog();
	}

	public AlarmPasswdErrorDialog(Context context, int theme) {
		super(context, R.style.Theme_base_resetPassword);
		this.mContext = context;
		setCanceledOnTouchOutside(false);
		initDialog();
	}

	/**
	 * Inflates the notice layout and finds the message text and the OK button; only OK gets a
	 * click listener.
	 */
	private void initDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.alarm_password_error_dialog, null);
		setContentView(view);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// 找控件
		contentTV = (TextView) view
				.findViewById(R.id.alarm_password_error_content);
		okBtn = (Button) view.findViewById(R.id.alarm_password_error_ok);

		// 点击事件
		okBtn.setOnClickListener(this);

		// Text sizes are set in raw pixels from the shared Parameter value, and the int cast drops
		// any fraction.
		contentTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));

		ScreenUtil.setllViewSizeInScreen(okBtn, 200, 100);

	}

	@Override
	public void onClick(View v) {
		// Only the OK id dismisses; any other view id is ignored.
		switch (v.getId()) {
		case R.id.alarm_password_error_ok:
			dismiss();
			break;

		default:
			break;
		}

	}
}
