/*
 * Runs the same password check as AlarmPasswdVerifyDialog, but entry happens on an on-screen
 * keypad of ten digit buttons and a back button rather than the system keyboard. Digit presses
 * append to passwordText, up to six characters, and copy it into passwordET; back removes the last
 * character. OK compares the field's text with the stored security password. On a match it starts
 * the service, sends the messages chosen by flag (1 to 4), broadcasts two actions and dismisses.
 * On a mismatch it shows an AlarmPasswdErrorDialog and stays open.
 */
package calnora.kotisuper.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.utils.ScreenUtil;
import calnora.kotisuper.utils.Utils;

/**
 * 弹出框
 * 
 *
 */
public class AlarmPasswdVerifyDialog2 extends HiBaseDialog implements View.OnClickListener {
	private TextView titleTV;
	private EditText passwordET;
	private Button okBT, cancelBT, backBT;
	private Button num1BT, num2BT, num3BT, num4BT, num5BT, num6BT, num7BT,
			num8BT, num9BT, num0BT;

	/**
	 * Keypad entry built by numClick and shortened by the back button. Every change is written
	 * into passwordET, which is what the OK branch reads.
	 */
	private String passwordText = "";

	private Context mContext;
	private String deviceId;
	private String value;
	// flag 1--msg=布防，2--msg=消警，3--布防和消警 4--全部撤防
	private int flag;

	private final static String TAG = "AlarmPasswdVerifyDialog2";
	/**
	 * Flag codes: 1 sends the defence-control message, 2 the alarm-clear message, 3 clear then
	 * defence-control, and 4 clear then sendCFALLMsg. Any other value sends nothing but still
	 * broadcasts and dismisses.
	 */
	private final int BU_CE_FANG = 1;
	private final int XiaoJin = 2;
	private final int CeFang = 3;
	private final int CeFangAll = 4;

	/**
	 * @param context
	 * @param deviceId
	 *            设备ID
	 * @param value
	 *            布防还是撤防的值
	 * @param flag
	 *            1--msg=布防，2--msg=消警，3--布防和消警 4--全部撤防
	 */
	public AlarmPasswdVerifyDialog2(Context context, int theme,
			String deviceId, String value, int flag) {
		super(context, R.style.Theme_base_resetPassword);
		this.mContext = context;
		this.deviceId = deviceId;
		this.value = value;
		this.flag = flag;
		setCanceledOnTouchOutside(false);

		initDialog();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param deviceId
	 * @param value
	 * @param flag
	 */
	public AlarmPasswdVerifyDialog2(Context context, String deviceId,
			String value, int flag) {
		// Like the other constructor, this stores the state before initDialog, so click handlers
		// always see deviceId, value and flag.
		super(context, R.style.Theme_base_resetPassword);
		this.mContext = context;
		this.deviceId = deviceId;
		this.value = value;
		this.flag = flag;
		setCanceledOnTouchOutside(false);
		
		initDialog();
	}

	/**
	 * Views are looked up from the freshly inflated layout, so inflation and setContentView come
	 * first. Sizes and listeners are then applied to every keypad button.
	 */
	private void initDialog() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.alarm_passwd_verify_dialog2, null);
		setContentView(view);

		// 找控件
		titleTV = (TextView) view.findViewById(R.id.alarm_passwd_title);
		passwordET = (EditText) view.findViewById(R.id.alarm_passwdET);
		num0BT = (Button) view.findViewById(R.id.alarm_num0);
		num1BT = (Button) view.findViewById(R.id.alarm_num1);
		num2BT = (Button) view.findViewById(R.id.alarm_num2);
		num3BT = (Button) view.findViewById(R.id.alarm_num3);
		num4BT = (Button) view.findViewById(R.id.alarm_num4);
		num5BT = (Button) view.findViewById(R.id.alarm_num5);
		num6BT = (Button) view.findViewById(R.id.alarm_num6);
		num7BT = (Button) view.findViewById(R.id.alarm_num7);
		num8BT = (Button) view.findViewById(R.id.alarm_num8);
		num9BT = (Button) view.findViewById(R.id.alarm_num9);
		okBT = (Button) view.findViewById(R.id.alarm_ok);
		cancelBT = (Button) view.findViewById(R.id.alarm_cancel);
		backBT = (Button) view.findViewById(R.id.alarm_back);

		// textsize
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		// Text sizes are raw pixel values from Parameter, cast to int.
		passwordET.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		num0BT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		num1BT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		num2BT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		num3BT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		num4BT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		num5BT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		num6BT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		num7BT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		num8BT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		num9BT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		okBT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		cancelBT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		backBT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));

		ScreenUtil.setllViewSizeInScreen(passwordET, 655, 100);

		ScreenUtil.setllViewSizeInScreen(num0BT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(num1BT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(num2BT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(num3BT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(num4BT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(num5BT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(num6BT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(num7BT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(num8BT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(num9BT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(backBT, 100, 100);
		ScreenUtil.setllViewSizeInScreen(okBT, 200, 100);
		ScreenUtil.setllViewSizeInScreen(cancelBT, 200, 100);

		// 点击事件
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

		// 禁止弹出系统软键盘
		if (Build.VERSION.SDK_INT <= 10) {
			passwordET.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			try {
				// getMethod also finds public methods inherited from TextView. If the lookup or
				// the call fails, the exception is printed and setup carries on without this
				// suppression.
				@SuppressWarnings("rawtypes")
				Class editClass = EditText.class;
				@SuppressWarnings("unchecked")
				Method method = editClass.getMethod("setShowSoftInputOnFocus",
						new Class[] { boolean.class });
				method.setAccessible(true);
				method.invoke(passwordET, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		// Each digit id is routed to numClick with its own button, whose label supplies the
		// appended character.
		switch (v.getId()) {
		case R.id.alarm_num1:
			numClick(num1BT);
			break;
		case R.id.alarm_num2:
			numClick(num2BT);
			break;
		case R.id.alarm_num3:
			numClick(num3BT);
			break;
		case R.id.alarm_num4:
			numClick(num4BT);
			break;
		case R.id.alarm_num5:
			numClick(num5BT);
			break;
		case R.id.alarm_num6:
			numClick(num6BT);
			break;
		case R.id.alarm_num7:
			numClick(num7BT);
			break;
		case R.id.alarm_num8:
			numClick(num8BT);
			break;
		case R.id.alarm_num9:
			numClick(num9BT);
			break;
		case R.id.alarm_num0:
			numClick(num0BT);
			break;
		case R.id.alarm_ok:
			// The check reads passwordET rather than passwordText; an empty entry only shows a
			// toast.
			String passwdStr = passwordET.getText().toString();
			if ("".equals(passwdStr)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.defence_passwd_input),
						Toast.LENGTH_SHORT).show();
			} else {
				String tempPassword = DataManage.getSecutityPhonePasswd();
				// With the keypad, a stored "123456" matches after pressing 1 to 6 in order; any
				// differing digit or length goes to the error dialog.
				if (tempPassword.equals(passwdStr)) {
					Parameter.SYSTEM_PASSWD = tempPassword;
					Intent intent = new Intent();
					intent.setAction("calnora.kotisuper.action.MyService");
					intent.setPackage("calnora.kotisuper");
					mContext.startService(intent);
					switch (flag) {
					case BU_CE_FANG:
						sendCFMsg();
						break;
					case XiaoJin:
						sendXJMsg();
						break;
					case CeFang:
						sendXJMsg();
						sendCFMsg();
						break;
					// Flag 4 sends the clear message first and then the message built in
					// sendCFALLMsg.
					case CeFangAll:
						
						sendXJMsg();
						sendCFALLMsg();
						break;
					default:
						break;
					}

					// Both broadcasts go out after the flag's messages, for every flag value, just
					// before the dialog closes.
					mContext.sendBroadcast(new Intent(
							ReceiverAction.CANCEL_SERVICE_OF_XJ));
					mContext.sendBroadcast(new Intent(
							ReceiverAction.CHANGE_HISUBDEFENCE_PAGE_TITLE));
					dismiss();
				} else {
					AlarmPasswdErrorDialog passwdErrorDialog = new AlarmPasswdErrorDialog(
							mContext);
					Window dialogWindow = passwdErrorDialog.getWindow();
					dialogWindow.setWindowAnimations(R.style.password_dialog);
					WindowManager.LayoutParams lp = dialogWindow
							.getAttributes();
					lp.width = Parameter.SCREEN_WIDTH * 725 / 2048;
					// Uses the same width formula as the other verify dialog, but a 700/1440
					// height ratio; for SCREEN_HEIGHT 800 that is 800*700/1440 = 388 pixels.
					lp.height = Parameter.SCREEN_HEIGHT * 700 / 1440;
					dialogWindow.setAttributes(lp);
					// The system-alert window type is set before show(), which is when Android
					// checks the overlay permission.
					passwdErrorDialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					passwdErrorDialog.show();
				}
			}
			break;
		case R.id.alarm_back:
			// The length check keeps substring from getting a negative end on an empty entry;
			// "123" becomes "12". The cursor moves to the end either way.
			if (passwordText.length() != 0) {
				passwordText = passwordText.substring(0,
						passwordText.length() - 1);
				passwordET.setText(passwordText);
			}
			Utils.setCursorEnd(passwordET);
			break;
		default:
			break;
		}
	}

	private void numClick(Button btn) {
		// Caps the entry at six characters: from "12345", pressing 6 gives "123456", and later
		// digit presses are ignored until back removes one.
		if (passwordText.length() < 6) {
			// btn.getText() is the key's label, so the label text decides which character is
			// appended.
			passwordText += btn.getText();
			passwordET.setText(passwordText);
			Utils.setCursorEnd(passwordET);
		}
	}

	/**
	 * 发送消警信息
	 */
	private void sendXJMsg() {
		// 消警不需要设备id，使用0000FFFF
		Msg xjMsg = MsgFactory
				.setXiaoJinStateMsg("0000FFFF", Utils.getRfid());
		KotiSuperApllication.sendMsg(xjMsg);
	}

	/**
	 * 发送布防/撤防信息
	 */
	private void sendCFMsg() {
		// Used for flags 1 and 3, with deviceId and value from the constructor.
		Msg msg = MsgFactory.getControllDefenceMsg(deviceId,
				Utils.getRfid(), value);
		KotiSuperApllication.sendMsg(msg);
				
	}
	
	/**
	 * Builds the defence-control message from deviceId, Utils.getRfid() and value and sends it;
	 * only flag 4 calls it.
	 */
	private void sendCFALLMsg() {
		Msg msg = MsgFactory.getControllDefenceMsg(deviceId,
				Utils.getRfid(), value);
		KotiSuperApllication.sendMsg(msg);	
	}

}
