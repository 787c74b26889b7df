/*
 * Shows a numeric keypad dialog that verifies the host password and forwards a per-feature message
 * to the caller's Handler when it is correct. Digits come from each button's tag and are capped at
 * six. A drawable showing 0 to 6 filled positions tracks the count. On OK the hash of the input is
 * compared with Parameter.SP_HOST_PASS; for type ALARM with a gateway connected,
 * Parameter.SP_HOST_PASS_FOR_ALARM is accepted as well. Error, empty-input and too-long toasts are
 * posted through mHandler by a short-lived thread that also blocks repeats for two seconds through
 * the shared temp flag. A correct entry saves the remember-password choice and the stored host
 * password before the dialog closes.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.SaveLocalDataSharePre;
import calnora.kotisuper.utils.Utils;

/**
 * 输入密码对话框
 */
public class HostPwdDialog1 extends BaseDialog implements android.view.View.OnClickListener {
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
	private Button delBT;// 退格
	private Button okBT;// 确认
	private TextView titleTV;
	private EditText passwordET;
	/**
	 * Digits typed so far. Every edit writes it back to passwordET and refreshes the position
	 * drawable from its length.
	 */
	private String passwordText = "";
	private Context mContext;
	private String type = "";// 类别
	/**
	 * Codes posted to the caller's Handler after a correct password, one for each accepted type
	 * string (201 to 213).
	 */
	private static final int DEVICE_FLAG = 201;
	private static final int SCENE_FLAG = 202;
	private static final int LOGIC_FLAG = 203;
	private static final int UP_FLAG = 204;
	private static final int DOWN_FLAG = 205;
	private static final int OTHER_FLAG = 206;
    private static final int SYS_FLAG = 207;
    private static final int ROOM_FLAG = 208;
    private static final int VIDEO_FLAG = 209;
    private static final int DEFENCE_FLAG= 210;
    private static final int REPEATER_FLAG= 211;
    private static final int SYS_DEFENCE_FLAG= 212;
    private static final int ALARM_FLAG= 213;
	/**
	 * Internal codes that mHandler turns into toasts; they never reach the caller's Handler.
	 */
	private static final int PSW_ERROR = 0;
	private static final int PSW_MAXLENGTH = 1;
	private static final int PSW_NULL = 2;
	// 动态显示密码的图标
	private ImageView password_input_bg;
	// 记住密码
	private CheckBox mRememberPassword;
	// 记住密码的标签
	private TextView remmeberPswTv;
	// 忘记密码标签
	private TextView fogetPswTV;
	/**
	 * While false, a two-second window is running after a toast was requested, and further error,
	 * empty or too-long requests are dropped. For example, three quick OK taps on an empty field
	 * give one toast.
	 */
	private boolean temp = true;
	// 转发
	private Handler handler;
	private static final String TAG = "hostPasswdVerifyDialog2";

	public HostPwdDialog1(Context context, String type, Handler handler) {
		super(context, R.style.Theme_base_hostbg);
		Log.i("aa", "11-HostPwdDialog1");
		this.type = type;
		this.mContext = context;
		this.handler = handler;
		// Unlike the plain keypad dialog, a touch outside closes this one without any message to
		// the caller.
		setCanceledOnTouchOutside(true);
		initDialog();
	}

	private void initDialog() {
		boolean isRememberPassword = KotiSuperApllication.isRememberPassword;
		Log.i("aa", "11-initDialog");
		View view = LayoutInflater.from(mContext).inflate(R.layout.host_password_dialog1, null);
		setContentView(view);
		Log.i("aa", "11-initDialog22");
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
		delBT = (Button) view.findViewById(R.id.host_del);
		password_input_bg = (ImageView) view.findViewById(R.id.password_input_bg);
		mRememberPassword = (CheckBox) view.findViewById(R.id.password_rember_checkbox);
		remmeberPswTv = (TextView) view.findViewById(R.id.password_rember_text);
		fogetPswTV = (TextView) view.findViewById(R.id.password_input_foget);
		fogetPswTV.setOnClickListener(this);
		// The checkbox starts from the application-wide remember flag, which saveOkValue updates
		// after a successful entry.
		if (isRememberPassword) {
			mRememberPassword.setChecked(true);
		} else {
			mRememberPassword.setChecked(false);
		}
		// For ALARM the remember option is hidden, and saveOkValue is skipped on success, so the
		// stored choice is never changed from this mode.
		if (type.equals("ALARM")) {
			mRememberPassword.setVisibility(View.GONE);
			remmeberPswTv.setVisibility(View.GONE);
		} else {
			mRememberPassword.setVisibility(View.VISIBLE);
			remmeberPswTv.setVisibility(View.VISIBLE);
		}
		delBT.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long-pressing delete clears every digit. Returning false leaves the press
				// unconsumed, so the normal click handler also runs and finds nothing left to
				// remove.
				passwordET.setText("");
				passwordText = "";
				changePasswordBg(passwordText.length());
				return false;
			}
		});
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
		delBT.setOnClickListener(this);
		// 禁止弹出软键盘
		if (Build.VERSION.SDK_INT <= 10) {
			passwordET.setInputType(InputType.TYPE_NULL);
		} else {
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Parameter.windowsW * width / 1440, Parameter.windowsH * height / 2048);
		view.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		Log.i("nana", "onClick()");
		switch (v.getId()) {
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
				String pwdStr = passwordET.getText().toString();
				if ("".equals(pwdStr)) {
					// An empty OK only asks for a toast, and only when no two-second window is
					// running.
					if (temp) {
						startTimeDelay(PSW_NULL);
					}
				} else {
					String pwdStrOfMD5 = Utils.md5(pwdStr + "KOTI2015");
					Log.i("aa", "11-pwdStrOfMD5");
					String password = Parameter.SP_HOST_PASS;
					// The alarm password is tried only when a gateway connection exists, the main
					// comparison failed and the type is ALARM. For example, an ALARM entry whose
					// hash equals only SP_HOST_PASS_FOR_ALARM passes, but the same entry with
					// NO_CONNECTION fails.
					if (KotiSuperApllication.connectionType != Parameter.NO_CONNECTION) {// 网关存在
						if (!pwdStrOfMD5.equals(Parameter.SP_HOST_PASS) && type.equals("ALARM")) {
							Log.i("aa", "11-pwdStrOfMD5-使用备用密码");
							password = Parameter.SP_HOST_PASS_FOR_ALARM;
						}
					}
					if (pwdStrOfMD5.equals(password)) {
						// Any successful entry clears this shared flag before the type-specific
						// message is sent.
						Parameter.FIRST_CLICK = false;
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
						} else if ("OTHER".equals(type)) {
							handler.sendEmptyMessage(OTHER_FLAG);// 调用其他的页面
						} 
						else if ("SYS".equals(type)) {
							handler.sendEmptyMessage(SYS_FLAG);// 系统功能
						} 
						else if ("ROOM".equals(type)) {
							handler.sendEmptyMessage(ROOM_FLAG);// 房间管理
						} 
						else if ("VIDEO".equals(type)) {
							handler.sendEmptyMessage(VIDEO_FLAG);// 视频管理
						}
						else if ("DEFENCE".equals(type)) {
							handler.sendEmptyMessage(DEFENCE_FLAG);// 安防
						}
						else if ("REPEATER".equals(type)) {
							handler.sendEmptyMessage(REPEATER_FLAG);// 中继
						}
						else if ("SYS_DEFENCE".equals(type)) {
							handler.sendEmptyMessage(SYS_DEFENCE_FLAG);// 系统安防
						}
						else if ("ALARM".equals(type)) {
							handler.sendEmptyMessage(ALARM_FLAG);// 接收报警
						}
						// Saving runs after the message is posted, and the stored host password is
						// saved even in ALARM mode.
						if (!"ALARM".equals(type))
							saveOkValue();
						verifyHostPswSuccess();
						dismiss();// 密码正确关闭对话框
					} else {
						// A wrong password clears both the field and the working copy and resets
						// the drawable to zero, so the next attempt starts empty.
						passwordET.setText("");// 使用密码错误清空密码
						passwordText = "";
						changePasswordBg(passwordText.length());
						if (temp) {
							startTimeDelay(PSW_ERROR);
						}
					}
				}
				break;

			case R.id.host_num0:
				numClick(num0BT);
				break;
			case R.id.password_input_foget:
				showForgetPswDialog();
				break;
			case R.id.host_del:
				// Removes the last digit and shrinks the drawable by one step; on an empty entry
				// only the cursor moves.
				if (passwordText.length() != 0) {
					passwordText = passwordText
							.substring(0, passwordText.length() - 1);
					passwordET.setText(passwordText);
					changePasswordBg(passwordText.length());
				}
				Utils.setCursorEnd(passwordET);
				break;
		}
	}

	/** 开线程 */
	private void startTimeDelay(final int what) {
		// The message goes to mHandler at once, so the toast runs on mHandler's thread. This
		// worker thread then only sleeps two seconds before re-enabling toasts.
		new Thread() {
			@Override
			public void run() {
				try {
					temp = false;
					mHandler.sendEmptyMessage(what);
					Thread.sleep(2000);
					temp = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/** 密码正确保存密码 */
	private void verifyHostPswSuccess() {
		// 密码正确就保存
		Parameter.SAVE_HOST_PASS = "";
		// Stores the configured SP_HOST_PASS, not the typed digits. When the alarm password was
		// the one that matched, the main stored value is still what gets saved.
		Parameter.SAVE_HOST_PASS = Parameter.SP_HOST_PASS;
		KotiSuperApllication.getInstance().saveHostPassword(Parameter.SAVE_HOST_PASS);
	}

	/** 修改本地记录密码的状态 */
	private void saveOkValue() {
		// Runs on a background thread and writes the checkbox state both to the application-wide
		// flag and to the remember_password preference, so the next dialog starts with the same
		// choice.
		new Thread() {
			public void run() {
				super.run();
				KotiSuperApllication.isRememberPassword = mRememberPassword.isChecked();
				SaveLocalDataSharePre con = SaveLocalDataSharePre.getInstance(mContext);
				con.saveSharePreValue("remember_password", mRememberPassword.isChecked());
			};
		}.start();
	}

	/** 显示忘记密码对话框 */
	private void showForgetPswDialog() {
		// Only the left button acts. Inside the anonymous subclass, dismiss() closes this tip
		// dialog and leaves the password dialog open.
		CustomDialog forgetPswDialog = new CustomDialog(mContext, false, true, false, false,
				false) {
			@Override
			protected void performLeftBtn() {
				dismiss();
			}

			@Override
			protected void performRightBtn() {
			}
		};
		forgetPswDialog.mLefterBtn.setText(R.string.dialog_cancel);
		forgetPswDialog.mMessage.setText(R.string.forgot_psw_tip);
		if (type.equals("ALARM")) {
		}
		forgetPswDialog.show();
	}

	/** 数字键点击的操作 */
	private void numClick(Button btn) {
		Log.i("nana", "numClick()");
		// At six digits a further tap appends nothing and only requests the too-long toast,
		// subject to the temp window.
		if (passwordText.length() >= 6) {
			if (temp) {
				startTimeDelay(PSW_MAXLENGTH);
			}
		} else {
			// The digit comes from the button's tag, not its label, so each key's tag must be set
			// to the digit it enters.
			passwordText = passwordText + btn.getTag();
			passwordET.setText(passwordText);
			changePasswordBg(passwordText.length());
			Utils.setCursorEnd(passwordET);
		}
	}

	/** 改变密码输入的背景 */
	private void changePasswordBg(int xing) {
		Drawable drawable = null;
		// Lengths 0 to 6 each have their own drawable. Any other value leaves the current
		// background unchanged, which cannot happen while numClick keeps the length at six or
		// less.
		switch (xing) {
			case 0:
				drawable = mContext.getResources().getDrawable(R.drawable.password_enter0);
				break;
			case 1:
				drawable = mContext.getResources().getDrawable(R.drawable.password_enter1);
				break;
			case 2:
				drawable = mContext.getResources().getDrawable(R.drawable.password_enter2);
				break;
			case 3:
				drawable = mContext.getResources().getDrawable(R.drawable.password_enter3);
				break;
			case 4:
				drawable = mContext.getResources().getDrawable(R.drawable.password_enter4);
				break;
			case 5:
				drawable = mContext.getResources().getDrawable(R.drawable.password_enter5);
				break;
			case 6:
				drawable = mContext.getResources().getDrawable(R.drawable.password_enter6);
				break;
		}
		if (drawable != null) {
			password_input_bg.setBackground(drawable);
		}
	}

	/**
	 * Created with no Looper argument while the dialog is being built, so it handles messages on
	 * that thread; startTimeDelay relies on this to show toasts from its worker thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PSW_ERROR:
					toastErrorPsw();
					break;
				case PSW_MAXLENGTH:
					toastMaxLenghtPsw();
					break;
				case PSW_NULL:
					toastNullPsw();
					break;
			}
		};
	};

	/** 密码超长 */
	private void toastMaxLenghtPsw() {
		// Shown when a digit is tapped with six already entered.
		Toast.makeText(mContext, R.string.host_psw_maxlenght, Toast.LENGTH_SHORT).show();
	}

	/** 输入密码错误 */
	private void toastErrorPsw() {
		// Shown after a mismatch, when the field has already been cleared.
		Toast.makeText(mContext, mContext.getString(R.string.host_pwd_dialog_pwdiserror),
				Toast.LENGTH_SHORT).show();
	}

	/** 空的密码 */
	private void toastNullPsw() {
		// Shown when OK is tapped with no digits entered.
		Toast.makeText(mContext, mContext.getString(R.string.host_pwd_dialog_pwdisnull),
				Toast.LENGTH_SHORT).show();
	}
}
