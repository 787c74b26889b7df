/*
 * Shows a modal numeric keypad that collects up to six digits, checks them against the stored host
 * password, and on a match tells the caller which protected action was unlocked. Digit and
 * backspace taps edit passwordText and mirror it into passwordET, while OK reads passwordET,
 * hashes it with Utils.md5 after adding a fixed suffix, and compares the result with
 * Parameter.SP_HOST_PASS. On success the message code chosen by type goes to the caller's Handler
 * and the dialog closes. On failure a toast is shown and the typed digits stay in place.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.Utils;

/**
 * 输入密码对话框
 */
public class HostPwdDialog extends BaseDialog implements android.view.View.OnClickListener {
	private Button num0BT;// 0键
	private Button num1BT;// 1键
	private Button num2BT;// 2键
	private Button num3BT;// 3键
	private Button num4BT;// 4键
	private Button num5BT;// 5键
	private Button num6BT;// 6键
	private Button num7BT;// 7键
	private Button num8BT;// 8键
	private Button num9BT;// 9键
	private Button backBT;// 退格
	private Button okBT;// 确认
	private Button cancelBT;// 取消
	private TextView titleTV;
	private EditText passwordET;
	/**
	 * Working copy of the typed digits that the digit and backspace handlers edit and then write
	 * back to passwordET, so the two stay equal.
	 */
	private String passwordText = "";
	private Context mContext;
	/**
	 * Chooses which *_FLAG message is sent after a correct password; only DEVICE, SCENE, LOGIC, UP
	 * and DOWN produce a message.
	 */
	private String type = "";// 类别
	/**
	 * Message codes posted to the caller's Handler, so the receiver must use the same values (201
	 * to 205).
	 */
	private static final int DEVICE_FLAG = 201;
	private static final int SCENE_FLAG = 202;
	private static final int LOGIC_FLAG = 203;
	private static final int UP_FLAG = 204;
	private static final int DOWN_FLAG = 205;
	private Handler handler;
	private static final String TAG = "hostPasswdVerifyDialog2";

	public HostPwdDialog(Context context, String type, Handler handler) {
		super(context, R.style.Theme_base_resetPassword);
		this.type = type;
		this.mContext = context;
		this.handler = handler;
		// A touch outside the dialog does not close it; only Cancel or a correct password
		// dismisses it.
		setCanceledOnTouchOutside(false);
		initDialog();
	}

	private void initDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.host_password_dialog,
				null);
		setContentView(view);
		titleTV = (TextView) view.findViewById(R.id.host_passwd_title);
		passwordET = (EditText) view.findViewById(R.id.host_passwdET);
		num0BT = (Button) view.findViewById(R.id.host_num0);
		num1BT = (Button) view.findViewById(R.id.host_num1);
		num2BT = (Button) view.findViewById(R.id.host_num2);
		num3BT = (Button) view.findViewById(R.id.host_num3);
		num4BT = (Button) view.findViewById(R.id.host_num4);
		num5BT = (Button) view.findViewById(R.id.host_num5);
		num6BT = (Button) view.findViewById(R.id.host_num6);
		num7BT = (Button) view.findViewById(R.id.host_num7);
		num8BT = (Button) view.findViewById(R.id.host_num8);
		num9BT = (Button) view.findViewById(R.id.host_num9);
		okBT = (Button) view.findViewById(R.id.host_ok);
		cancelBT = (Button) view.findViewById(R.id.host_cancel);
		backBT = (Button) view.findViewById(R.id.host_back);
		// Sizes are given in a 1440 by 2048 design grid and scaled to the real window, so the
		// keypad keeps its proportions on any screen.
		setllViewSizeInScreen(passwordET, 455, 100);
		setllViewSizeInScreen(num0BT, 100, 100);
		setllViewSizeInScreen(num1BT, 100, 100);
		setllViewSizeInScreen(num2BT, 100, 100);
		setllViewSizeInScreen(num3BT, 100, 100);
		setllViewSizeInScreen(num4BT, 100, 100);
		setllViewSizeInScreen(num5BT, 100, 100);
		setllViewSizeInScreen(num6BT, 100, 100);
		setllViewSizeInScreen(num7BT, 100, 100);
		setllViewSizeInScreen(num8BT, 100, 100);
		setllViewSizeInScreen(num9BT, 100, 100);
		setllViewSizeInScreen(backBT, 200, 100);
		setllViewSizeInScreen(okBT, 250, 100);
		setllViewSizeInScreen(cancelBT, 250, 100);
		num0BT.setOnClickListener(this);
		num1BT.setOnClickListener(this);
		num2BT.setOnClickListener(this);
		num3BT.setOnClickListener(this);
		num4BT.setOnClickListener(this);
		num5BT.setOnClickListener(this);
		num6BT.setOnClickListener(this);
		num7BT.setOnClickListener(this);
		num8BT.setOnClickListener(this);
		num9BT.setOnClickListener(this);
		okBT.setOnClickListener(this);
		cancelBT.setOnClickListener(this);
		backBT.setOnClickListener(this);
		// 禁止弹出软键盘
		if (Build.VERSION.SDK_INT <= 10) {
			passwordET.setInputType(InputType.TYPE_NULL);
		} else {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// setShowSoftInputOnFocus is reached by reflection. If getMethod or invoke throws, the
			// exception is only printed, and the window's always-hidden mode is the only thing
			// keeping the system keyboard away.
			try {
				Class<EditText> cls = EditText.class;
				Method setShowSoftInputOnFocus;
				setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus",
						boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(passwordET, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void setllViewSizeInScreen(View view, int width, int height) {
		// Multiplying before dividing keeps integer precision. With windowsW 1080 and width 100,
		// the width is 1080*100/1440 = 75; with windowsH 1920 and height 100, the height is
		// 192000/2048 = 93, because the fraction is truncated.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Parameter.windowsW * width / 1440, Parameter.windowsH * height / 2048);
		view.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.host_back:
				// On an empty entry backspace changes nothing but still moves the cursor to the
				// end.
				if (passwordText.length() != 0) {
					passwordText = passwordText
							.substring(0, passwordText.length() - 1);
					passwordET.setText(passwordText);
				}
				Utils.setCursorEnd(passwordET);
				break;

			case R.id.host_num1:
				numClick(num1BT);
				break;

			case R.id.host_num4:
				numClick(num4BT);
				break;

			case R.id.host_num7:
				numClick(num7BT);
				break;

			case R.id.host_num2:
				numClick(num2BT);
				break;

			case R.id.host_num5:
				numClick(num5BT);
				break;

			case R.id.host_num8:
				numClick(num8BT);
				break;

			case R.id.host_num3:
				numClick(num3BT);
				break;

			case R.id.host_num6:
				numClick(num6BT);
				break;

			case R.id.host_num9:
				numClick(num9BT);
				break;

			case R.id.host_ok:
				// The check uses the field's text rather than passwordText; both hold the same
				// digits because every edit writes one into the other.
				String pwdStr = passwordET.getText().toString();
				if ("".equals(pwdStr)) {
					Toast.makeText(mContext,
							mContext.getString(R.string.host_pwd_dialog_pwdisnull),
							Toast.LENGTH_SHORT).show();
				} else {
					// Only the hash of the digits plus the fixed suffix is compared, so
					// Parameter.SP_HOST_PASS must hold a value produced the same way.
					String pwdStrOfMD5 = Utils.md5(pwdStr + "KOTI2015");
					if (pwdStrOfMD5.equals(Parameter.SP_HOST_PASS)) {// 相同
						// A type that matches none of these names sends no message, but the dialog
						// still closes.
						if ("DEVICE".equals(type)) {
							handler.sendEmptyMessage(DEVICE_FLAG);// 设备
						} else if ("SCENE".equals(type)) {
							handler.sendEmptyMessage(SCENE_FLAG);// 情景
						} else if ("LOGIC".equals(type)) {
							handler.sendEmptyMessage(LOGIC_FLAG);// 情景逻辑
						} else if ("UP".equals(type)) {
							handler.sendEmptyMessage(UP_FLAG);// 点动UP
						} else if ("DOWN".equals(type)) {
							handler.sendEmptyMessage(DOWN_FLAG);// 点动DOWN
						}
						dismiss();
					} else {
						// A wrong password leaves the typed digits in place so the user can
						// correct them with backspace.
						Toast.makeText(mContext,
								mContext.getString(R.string.host_pwd_dialog_pwdiserror),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;

			case R.id.host_num0:
				numClick(num0BT);
				break;

			case R.id.host_cancel:
				dismiss();
				break;
		}
	}

	private void numClick(Button btn) {
		// Input is capped at six digits, so further taps are ignored silently. The appended
		// character is the button's visible label.
		if (passwordText.length() < 6) {
			passwordText = passwordText + btn.getText();
			passwordET.setText(passwordText);
			Utils.setCursorEnd(passwordET);
		}
	}
}
