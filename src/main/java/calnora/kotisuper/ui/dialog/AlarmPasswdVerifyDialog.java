/*
 * Asks for the security password before sending alarm commands. The user types into a text field.
 * On OK the text is compared with DataManage.getSecutityPhonePasswd(). A match stores the password
 * in Parameter.SYSTEM_PASSWD, starts the app's service, sends the messages chosen by flag through
 * KotiSuperApllication.sendMsg, broadcasts CANCEL_SERVICE_OF_XJ and closes. A mismatch opens an
 * AlarmPasswdErrorDialog on top and leaves this dialog open for another try. deviceId and value
 * are fixed at construction and are read only when the defence-control message is built.
 */
package calnora.kotisuper.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
public class AlarmPasswdVerifyDialog extends HiBaseDialog implements View.OnClickListener {
	private TextView titleTV;
	private EditText editText;
	private Button okBT;

	private Context mContext;
	private String deviceId;
	/**
	 * Passed unchanged as the last argument of getControllDefenceMsg; this class never reads or
	 * checks it otherwise.
	 */
	private String value;
	// flag 1--msg=布防，2--msg=消警，3--布防和消警
	private int flag;
	
	private final static String TAG = "AlarmPasswdVerifyDialog";
	/**
	 * Flag codes: 1 sends only the defence-control message, 2 only the alarm-clear message, and 3
	 * both, with the clear message first. Any other value sends nothing but still broadcasts and
	 * dismisses.
	 */
	private final int BU_CE_FANG = 1;
	private final int XiaoJin = 2;
	private final int CeFang = 3;
	
	/**
	 * @param context
	 * @param deviceId 设备ID
	 * @param value 布防还是撤防的值
	 * @param flag 1--msg=布防，2--msg=消警，3--布防和消警
	 */
	public AlarmPasswdVerifyDialog(Context context, int theme, String deviceId,
			String value, int flag) {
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
	 * @param context
	 * @param deviceId
	 * @param value
	 * @param flag
	 */
	public AlarmPasswdVerifyDialog(Context context, String deviceId,
			String value, int flag) {
		// Both constructors store the same state and call initDialog last, so deviceId, value and
		// flag are set before any click can read them.
		super(context, R.style.Theme_base_resetPassword);
		this.mContext = context;
		this.deviceId = deviceId;
		this.value = value;
		this.flag = flag;
		setCanceledOnTouchOutside(false);
		initDialog();
	}

	/**
	 * Inflates the layout and finds the title, input field and OK button. Only OK is given a click
	 * listener, so onClick only ever sees that id.
	 */
	private void initDialog() {

		View view = LayoutInflater.from(mContext).inflate(
				R.layout.alarm_passwd_verify_dialog, null);
		setContentView(view);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 找控件
		titleTV = (TextView) view.findViewById(R.id.alarm_passwd_verify_title);
		editText = (EditText) view.findViewById(R.id.alarm_passwd_verify_et);
		okBT = (Button) view.findViewById(R.id.alarm_passwd_verify_ok);

		// 点击事件
		okBT.setOnClickListener(this);

		// textsize
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));
		okBT.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (Parameter.TEXTSIZE_18SP));

		ScreenUtil.setllViewSizeInScreen(editText, 655, 90);
		ScreenUtil.setllViewSizeInScreen(okBT, 267, 90);

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.alarm_passwd_verify_ok:
			// An empty field shows a toast and keeps the dialog open; no password lookup or
			// message takes place.
			String passwdStr = editText.getText().toString();
			if ("".equals(passwdStr)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.defence_passwd_input),
						Toast.LENGTH_SHORT).show();
			} else {
				String tempPassword = DataManage.getSecutityPhonePasswd();
				// An exact, case-sensitive match is required; a stored "1234" against a typed
				// "1234 " fails and leads to the error dialog.
				if (tempPassword.equals(passwdStr)) {
					Parameter.SYSTEM_PASSWD = tempPassword;
					// Setting both an action and this app's package directs the intent to a
					// service inside the same package.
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
					default:
						break;
					}

					// Sent after the flag's messages, even for an unknown flag, and the dialog
					// then closes.
					mContext.sendBroadcast(new Intent(
							ReceiverAction.CANCEL_SERVICE_OF_XJ));
					dismiss();
				} else {
					AlarmPasswdErrorDialog passwdErrorDialog = new AlarmPasswdErrorDialog(
							mContext);
					Window dialogWindow = passwdErrorDialog.getWindow();
					dialogWindow
							.setWindowAnimations(R.style.password_dialog);
					WindowManager.LayoutParams lp = dialogWindow
							.getAttributes();
					// Scales a 725 by 500 design on a 2048 by 1440 screen. With SCREEN_WIDTH 1280
					// and SCREEN_HEIGHT 800, integer math gives 1280*725/2048 = 453 and
					// 800*500/1440 = 277 pixels. Multiplying before dividing keeps precision.
					lp.width = Parameter.SCREEN_WIDTH * 725 / 2048;
					lp.height = Parameter.SCREEN_HEIGHT * 500 / 1440;
					dialogWindow.setAttributes(lp);
					// The window type is set before show(). Android only allows TYPE_SYSTEM_ALERT
					// windows when the app holds the system-alert-window permission.
					passwdErrorDialog.getWindow()
							.setType(
									WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					passwdErrorDialog.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送消警信息
	 */
	private void sendXJMsg(){
		// 消警不需要设备id，使用0000FFFF
		Msg xjMsg = MsgFactory
				.setXiaoJinStateMsg("0000FFFF", Utils.getRfid());
		Log.i(TAG, "xjMsg="+xjMsg);
		KotiSuperApllication.sendMsg(xjMsg);
	}
	
	/**
	 * 发送布防/撤防信息
	 */
	private void sendCFMsg(){
		// Combines the constructor's deviceId and value with Utils.getRfid(), and logs the message
		// before handing it to KotiSuperApllication.sendMsg.
		Msg msg = MsgFactory.getControllDefenceMsg(deviceId,
				Utils.getRfid(), value);
		Log.i(TAG, "msg="+msg);
		KotiSuperApllication.sendMsg(msg);
				
	}
	
	
}
