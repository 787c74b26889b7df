/*
 * Runs the screen that sends infrared commands for one device and lets the user learn or rename
 * the codes behind its buttons. onCreate and onResume load the device and its IrKey rows through
 * DataManage. In normal mode a button tap sends that key's stored code via MsgFactory and
 * KotiSuperApllication.sendMsg. The title bar switches to edit mode, where a tap selects editBt
 * and editIrKey for the learn and rename dialogs. Learned codes arrive through irStudyDataReceived
 * (via the handler) or the "ir_learn" broadcast, and handleIrCode stores them. "data_update"
 * broadcasts keep the power state and power icon in step through update.
 */
package calnora.kotisuper.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.IRStudyDataReceivedEvent;
import calnora.kotisuper.net.RegThreadListenerThread;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

public class DevBaseControl extends TemplateActivity {

	/**
	 * device is the serialized copy from the intent, which this screen reads and changes; device0
	 * is loaded from DataManage by id and is used only as the extra for the channel chooser.
	 */
	HiDevice device, device0;
	/**
	 * Buttons in learning order, each tagged with an Integer button index; position 0 is the power
	 * button and getNextBt follows this order.
	 */
	List<Button> bts;
	/**
	 * IrKey rows for device.guid; reloaded in onResume so lookups see keys saved while the screen
	 * was away.
	 */
	ArrayList<IrKey> list;

	/**
	 * isSecondLearn is true once key1 of editIrKey is captured, so the next learned code goes to
	 * key2.
	 */
	boolean isEdit = false, isSecondLearn = false;
	IRLearn_dialog iRLearn_dialog;
	Button editBt;
	/**
	 * editBt and editIrKey are the button and key being edited or learned; while editBt is null,
	 * learned codes are ignored.
	 */
	IrKey editIrKey;
	/**
	 * Forwarded to ChooseTemplate as the "targetclass" extra.
	 */
	Class cls;
	private static final String TAG = "DevBaseControl";
	private static final int STATE_CLOSE = 0X00;
	/**
	 * Compared with the parsed state value in stateUpdateReceiver for socket-linked devices.
	 */
	private static final int STATE_OPEN = 0XFF;
	private String deviceId;

	private RegThreadListenerThread regThreadListenerThread = null;
	/**
	 * For devices without a socket link: while true, the next power tap sends the tag "00000001"
	 * key.
	 */
	boolean isNoBindDevOpened = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		deviceId = getIntent().getStringExtra(
				"device_controll_deviceId");
		// A lookup failure is only logged, leaving device0 null.
		try {
			device0 = DataManage.getDevice(deviceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "DevBaseControl界面");

		device = (HiDevice) getIntent().getSerializableExtra("device");

		// device must be non-null here because its guid is read at once.
		list = DataManage.getKeyByDev(device.guid);// 查询此设备所对应的irkey;

		// The state receiver is registered only for a socket-linked device or sub_type 7; the
		// "data_update" action carries state changes.
		if (!"".equals(device.socket_link_id) || device.sub_type == 7) {
			registerAppReceiver(stateUpdateReceiver, new IntentFilter(
					"data_update"));// 空调状态同步
		}
		// super.onCreate runs after device, device0 and list are set.
		super.onCreate(savedInstanceState);
	}

	private void registerAppReceiver(BroadcastReceiver receiver,
			IntentFilter filter) {
		// From Android 13 the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it; older versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume()方法执行");
		list = DataManage.getKeyByDev(device.guid);// 查询此设备所对应的irkey;
		// Registered on each resume and unregistered in onStop, so the two calls stay paired.
		registerAppReceiver(irLearnReceiver, new IntentFilter(
				"ir_learn"));// 控制器红外代码
	}

	@Override
	public void irStudyDataReceived(IRStudyDataReceivedEvent e) {
		super.irStudyDataReceived(e);
		// The code is posted to handler rather than handled here, so handleIrCode runs on the
		// thread that owns handler.
		Message msg = new Message();
		msg.what = HANDLE_IR_CODE;
		msg.obj = e.getIrCode();
		Log.i(TAG, "receive the ircode : " + e.getIrCode());
		handler.sendMessage(msg);
	}

	/**
	 * Static guard: handleMessage skips a code while one is being handled; being static, it is
	 * shared by every instance.
	 */
	private static boolean temp = false;

	/**
	 * Learns two codes per key: the first goes to key1, the second to key2, and only then is the
	 * key saved. The power button (index 1) covers two keys. Example trace: code A becomes key1 of
	 * "00000001"; code B becomes its key2 and saves it, and editIrKey moves to "00000002"; codes C
	 * and D fill and save that key, and learning moves to the next button in bts.
	 */
	private void handleIrCode(String ircode) {
		// Codes that another screen learns (e.g. AcLeanrn over the AC) are not this screen's.
		if (null == editBt || ircode == null || null == iRLearn_dialog)
			return;
		Log.i(TAG, "the ircode is " + ircode);
		Integer button_index = (Integer) editBt.getTag();// 记录按钮index
		if (button_index == 1) {
			if (isSecondLearn) {
				isSecondLearn = false;
				editIrKey.key2 = ircode;
				DataManage.updateIrkey(editIrKey, this);
				// After the power-off key the power button is finished, so learning moves on to
				// the next button's key.
				if ("00000002".equals(editIrKey.tag)) {
					editBt = getNextBt(editBt);
					Integer button_index1 = (Integer) editBt.getTag();
					editIrKey = findIrKey(button_index1);
				} else {
					editIrKey = findIrKey("00000002");
				}
				iRLearn_dialog.setMessage("'" + editIrKey.name + "'"
						+ this.getString(R.string.it_learn_oneLearn));
			} else {
				isSecondLearn = true;
				editIrKey.key1 = ircode;
				iRLearn_dialog.setMessage("'" + editIrKey.name + "'"
						+ this.getString(R.string.it_learn_secondLearn));
			}
		} else {
			if (isSecondLearn) {
				isSecondLearn = false;
				editIrKey.key2 = ircode;
				DataManage.updateIrkey(editIrKey, this);
				editBt = getNextBt(editBt);
				// null means the last button in bts was learned, so the dialog closes and learning
				// stops.
				if (null == editBt) {
					iRLearn_dialog.performLeftBtn();
				} else {
					Integer button_index1 = (Integer) editBt.getTag();
					editIrKey = findIrKey(button_index1);
					iRLearn_dialog.setMessage("'" + editIrKey.name + "'"
							+ this.getString(R.string.it_learn_oneLearn));
				}
			} else {
				isSecondLearn = true;
				editIrKey.key1 = ircode;
				iRLearn_dialog.setMessage("'" + editIrKey.name + "'"
						+ this.getString(R.string.it_learn_secondLearn));
			}
		}
	}

	/**
	 * Acts only when the state differs: it sets the power icon, sets isNoBindDevOpened to match,
	 * and saves the device.
	 */
	public void update(int state, HiDevice device) {
		Log.i(TAG, "device.state = " + device.state + ", new state = " + state
				+ " at the devBaseControl");
		if (device.state != state) {
			device.state = state;
			if (state == 1) {
				bts.get(0).setBackgroundResource(R.drawable.tv1_onsel);
				isNoBindDevOpened = true;
			} else {
				bts.get(0).setBackgroundResource(R.drawable.tv1_offsel);
				isNoBindDevOpened = false;
			}
			DataManage.updateDevice(device);
		}

	}

	/**
	 * Finds currentBt by tag equality and returns the following button, or null when currentBt is
	 * last; currentBt's tag must belong to a button in bts.
	 */
	protected Button getNextBt(Button currentBt) {
		int size = bts.size();
		int i;
		for (i = 0; i < size; i++) {
			if (bts.get(i).getTag().equals(currentBt.getTag())) {
				break;
			}
		}

		if ((i + 1) == size) {
			return null;
		} else {
			return bts.get(i + 1);
		}
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "onstop");
		// Pairs with the registration in onResume.
		unregisterReceiver(irLearnReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void setTipView(Button leftBt, Button rightBt, TextView tipTv) {
		leftBt.setBackgroundResource(R.drawable.device_rename_sel);
		rightBt.setBackgroundResource(R.drawable.device_rename_sel);
		leftBt.setText(R.string.ir_learn);
		rightBt.setText(R.string.ir_rename);

		leftBt.setOnClickListener(new View.OnClickListener() { // 左边下键监听

					@Override
					//红外学习开始
					public void onClick(View v) {
						// With no button selected, learning starts at the first button with the
						// power-on key.
						if (null == editBt) {
							editBt = bts.get(0);
							Integer button_index0 = (Integer) bts.get(0)
									.getTag();
							editIrKey = findIrKey("00000001");
						}

						// Building the dialog itself sends the start-learn message and starts the
						// listener thread.
						iRLearn_dialog = new IRLearn_dialog(
								DevBaseControl.this, false, true, false, true,
								true);
						iRLearn_dialog.setMessage("'" + editIrKey.name + "'"
								+ getString(R.string.it_learn_oneLearn));
						iRLearn_dialog.show();
					}
				});

		rightBt.setOnClickListener(new View.OnClickListener() { // 右边下键监听

					@Override
					public void onClick(View v) {
						// The dialog reads editIrKey.name and relabels editBt, so a button must
						// have been chosen in edit mode.
						Rename_dialog dialog = new Rename_dialog(
								DevBaseControl.this, true, false, true, true,
								true, editBt);
						dialog.show();
					}
				});
	}

	/**
	 * 通过按钮index得到irkey
	 * 
	 * @param button_index
	 * @return
	 */
	protected IrKey findIrKey(int button_index) {
		// Returns the first key whose button_index equals the argument; when none does, a stack
		// trace is logged and null is returned.
		IrKey irKey = null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).button_index.equals(button_index)) {
				irKey = list.get(i);
				break;
			}
		}
		if (null == irKey) {
			try {
				throw new Exception("DB 无对应button_index=" + button_index + "irkey");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return irKey;
	}

	/**
	 * 通过主键tag得到IrKey
	 * 
	 * @param keyTag
	 * @return
	 */
	IrKey findIrKey(String keyTag) {
		// Matches tags case-insensitively and returns the first match, or null without logging.
		IrKey irKey = null;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			if (list.get(i).tag.equalsIgnoreCase(keyTag)) {
				irKey = list.get(i);
				break;
			}
		}
		return irKey;
	}

	@Override
	public void eventNotifyReceived(String uuid, long seq, String varName,
			String value) {

	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		titleBar.setTitle(R.string.ac_title);
		titleBar.setRigthText(R.string.logic_edit);
		titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			@Override
			public void onRightClick() {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view;
				// Leaving edit mode clears the selection and rebuilds the centre title with the
				// device name and an icon chosen from KotiSuperApllication.connectionType.
				if (isEdit) { // 获取标题中间布局
					editBt = null;
					isEdit = false;
					titleBar.setRigthText(R.string.logic_edit);
					view = inflater.inflate(
							R.layout.titlebar_custom_center2, null);
					TextView title_tv = (TextView) view
							.findViewById(R.id.title_tv);
					title_tv.setText(device.name);
					int resId;
					if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
						resId = R.drawable.no_connection;
					} else if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
						resId = R.drawable.local_connection;
					} else {
						resId = R.drawable.remote_connection;
					}
					Drawable leftDrawable = getResources().getDrawable(
							resId);
					leftDrawable.setBounds(0, 0,
							leftDrawable.getMinimumWidth(),
							leftDrawable.getMinimumHeight());
					title_tv.setCompoundDrawables(leftDrawable, null, null,
							null);
				} else {
					isEdit = true;
					titleBar.setRigthText(R.string.save);
					view = inflater.inflate(R.layout.titlebar_custom_center,
							null);

					Button change_channel = (Button) view
							.findViewById(R.id.change_channel);
					Button choose_temp = (Button) view
							.findViewById(R.id.choose_temp);
					choose_temp
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The screen finishes before ChooseTemplate starts, so the
									// user does not come back to it.
									finish();
									Intent it = new Intent(
											DevBaseControl.this,
											ChooseTemplate.class);
									it.putExtra("device", device);
									it.putExtra("targetclass", cls);
									startActivity(it);
								}
							});
					change_channel
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent it = new Intent(
											DevBaseControl.this,
											Choose_channel.class);
									// The channel chooser gets the DataManage copy, device0, not
									// the intent copy.
									it.putExtra("device", device0);
									Log.i(TAG, "Choose_channel="
											+ device.control_channel);
									startActivity(it);
								}
							});
				}
				// Shows the learn and rename buttons in edit mode and hides them otherwise.
				showTipView(isEdit, true, false);
				titleBar.setCustomCenterView(view);
			}

			@Override
			public void onLeftClick() {
				// In edit mode this only leaves edit mode.
				onBackPressed();
				super.onLeftClick();
			}

			@Override
			public void onMoreBtClick() {

			}
			
			@Override
			public void onMiddleClick() {
				
			}
		}, true, false, true);
	}

	@Override
	public void onBackPressed() {
		// In edit mode back ends editing and rebuilds the title as the title-bar toggle does; only
		// outside edit mode does it close the screen.
		if (isEdit) { // 获取标题中间布局
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			editBt = null;
			isEdit = false;
			mTitleBar.setRigthText(R.string.logic_edit);
			view = inflater.inflate(R.layout.titlebar_custom_center2, null);
			showTipView(isEdit, true, false);
			mTitleBar.setCustomCenterView(view);

			TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
			title_tv.setText(device.name);
			int resId;
			if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
				resId = R.drawable.no_connection;
			} else if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
				resId = R.drawable.local_connection;
			} else {
				resId = R.drawable.remote_connection;
			}
			Drawable leftDrawable = getResources().getDrawable(
					resId);
			leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
					leftDrawable.getMinimumHeight());
			title_tv.setCompoundDrawables(leftDrawable, null, null,
					null);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * In edit mode a tap selects the key to edit: tag 1 picks the power-on key "00000001", any
	 * other tag picks the key with that button index. The rename button shows only when
	 * is_show_name is 1. In normal mode a tap sends the key's code.
	 */
	public void btClick(View v) {
		Integer tag = (Integer) v.getTag();
		Button bt = (Button) v;
		if (isEdit) {
			Integer button_index = (Integer) bt.getTag();// 记录按钮index
			Log.i(TAG, "button_index0=" + button_index);
			if (button_index == 1) {
				editIrKey = findIrKey("00000001");
			} else {
				editIrKey = findIrKey(button_index);
			}
			if (editIrKey.is_show_name == 1) {
				tip_right_bt.setVisibility(View.VISIBLE);
			} else {
				tip_right_bt.setVisibility(View.GONE);
			}
			if (null == editIrKey) {
				try {
					throw new Exception("数据库没对应irkey");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			editBt = bt;
		} else {
			Integer button_index = (Integer) bt.getTag();// 记录按钮index
			Log.i(TAG, "button_index1=" + button_index);
			if (button_index == 1) {// 控制电源
				// For a socket-linked device device.state picks the code: when state is 1 the
				// "00000002" key is sent, otherwise "00000001".
				if (!"".equals(device.socket_link_id)) {
					if (device.state == 1) {
						sendControlDevicePowerMsg(device,
								findIrKey("00000002"));
					} else {
						sendControlDevicePowerMsg(device,
								findIrKey("00000001"));
					}
				} else {// 控制非绑定设备控制器
					// Without a socket link the state is tracked by isNoBindDevOpened. Example:
					// when it is true the "00000001" key is sent, the icon shows on and the flag
					// turns false, so the next tap sends "00000002".
					if (isNoBindDevOpened) {
						sendControlDevicePowerMsg(device,
								findIrKey("00000001"));
						bts.get(0).setBackgroundResource(R.drawable.tv1_onsel);
						isNoBindDevOpened = false;
					} else {
						isNoBindDevOpened = true;
						bts.get(0).setBackgroundResource(R.drawable.tv1_offsel);
						sendControlDevicePowerMsg(device,
								findIrKey("00000002"));
					}
					// For sub_type 4 the flag is copied into device.state: 1 when the flag is
					// true, otherwise 0.
					if (device.sub_type == 4) {
						if (isNoBindDevOpened) {
							device.state = 1;
						} else {
							device.state = 0;
						}
					}

				}
			} else {
				sendControlDeviceMsg(device, findIrKey(button_index));
			}
		}
	}

	/**
	 * 发送控制设备的指令
	 */
	protected void sendControlDeviceMsg(HiDevice device, IrKey key) {
		Log.i(TAG, "发送设备控制指令");
		Log.i(TAG, "发送设备控制指令device.control_channel"
				+ device.control_channel);

		if (null != key) {

			String key1 = key.key1;
			String actionvalue = "";
			if (key.isFristSendKey) {
				key.isFristSendKey = false;
				actionvalue = key.key1;
			} else {
				key.isFristSendKey = true;
				actionvalue = key.key2;
			}
			if (!NullUtils.isEmpty(actionvalue)) {
				String tag = key.tag;
				Log.i(TAG, "tag=" + tag);
				boolean isPowerKey = false;
				// Keys with the tag "00000001" or "00000002" are sent with isPowerKey set.
				if ("00000001".equals(tag) || "00000002".equals(tag)) {
					isPowerKey = true;
				}
				Log.i(TAG, "isPowerKey==" + isPowerKey);
				Msg msg = MsgFactory.getControllIrDeviveMsg(isPowerKey,
						device.device_id, device.socket_link_id,
						device.control_channel, actionvalue);
				Log.i(TAG, "control_channel=" + device.control_channel
						+ ">>device.sub_type=" + device.sub_type);
				Log.i(TAG, "msg==" + msg);
				KotiSuperApllication.sendMsg(msg);
				Log.i(TAG, "发送设备控制指令结束");
			}
		}
	}

	/**
	 * Power messages always use key1, with no alternation.
	 */
	void sendControlDevicePowerMsg(HiDevice device, IrKey key) {
		Log.i(TAG, "sendControlDevicePowerMsg");
		if (null != key) {
			String actionvalue = "";
			actionvalue = key.key1;
			if (!NullUtils.isEmpty(actionvalue)) {
				String tag = key.tag;
				Log.i(TAG, "tag=" + tag);
				boolean isPowerKey = false;
				if ("00000001".equals(tag) || "00000002".equals(tag)) {
					isPowerKey = true;
				}
				Msg msg = MsgFactory.getControllIrDeviveMsg(isPowerKey,
						device.device_id, device.socket_link_id,
						device.control_channel, actionvalue);
				KotiSuperApllication.sendMsg(msg);
			}
		}
	}

	/**
	 * 红外学习对话框
	 * 
	 */
	class IRLearn_dialog extends CustomDialog {

		public IRLearn_dialog(Context context, boolean isTitlell,
				boolean isMessageTv, boolean isContentEt,
				boolean isVerLineMsg, boolean isRightBt) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
					isRightBt);
			Msg msg = MsgFactory.getStartIRLearnMsg(device.control_channel);
			KotiSuperApllication.sendMsg(msg);

			/* 启动红外学习监听线程 */
			regThreadListenerThread = RegThreadListenerThread
					.getInstance(context);
			regThreadListenerThread.start();

			mTitle.setText(R.string.ir_rename);
			mLefterBtn.setText(R.string.cancel);
			right_button.setText(R.string.tiaoguo);
		}

		void setMessage(int resid) {
			mMessage.setText(resid);
		}

		void setMessage(String txt) {
			mMessage.setText(txt);
		}

		/**
		 * 取消
		 */
		@Override
		protected void performLeftBtn() {
			regThreadListenerThread.setThreadFlag(false);
			Msg msg = MsgFactory.getStopIRLearnMsg(device.control_channel);
			KotiSuperApllication.sendMsg(msg);
			dismiss();
		}

		// Back or a touch outside stops learning as Cancel does.
		@Override
		public void cancel() {
			// Back or a touch outside the dialog goes through the same stop path as the Cancel
			// button.
			performLeftBtn();
		}

		/**
		 * 跳过
		 */
		@Override
		protected void performRightBtn() {
			// Skipping drops a key1 captured for this key without saving it.
			isSecondLearn = false;
			// 当刚开始编辑时是开机键时并且是第一学习
			if ((Integer) editBt.getTag() == 1
					&& editIrKey.tag.equals("00000001")) {
				editIrKey = findIrKey("00000002");
				iRLearn_dialog.setMessage("'" + editIrKey.name
						+ "'" + getString(R.string.it_learn_oneLearn));
			} else {
				editBt = getNextBt(editBt);
				if (null == editBt) {
					performLeftBtn();
				} else {
					int button_index = (Integer) editBt.getTag();
					editIrKey = findIrKey(button_index);
					iRLearn_dialog.setMessage("'" + editIrKey.name
							+ "'" + getString(R.string.it_learn_oneLearn));
				}
			}
		}
	}

	// 重命名对话框
	class Rename_dialog extends CustomDialog {

		/**
		 * Button whose label is replaced once the new name is saved.
		 */
		Button bt;

		public Rename_dialog(Context context, boolean isTitlell,
				boolean isMessageTv, boolean isContentEt,
				boolean isVerLineMsg, boolean isRightBt, Button bt) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
					isRightBt);
			this.bt = bt;
			// Shortens the inserted text from its end until the whole field encodes to at most 8
			// GBK bytes. Example: with "abcdef" (6 bytes) in the field, typing "xyz" gives 9
			// bytes, so the input is cut to "xy" for 8 bytes.
			InputFilter inputFilter = new InputFilter() {

				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					try {
						while (true) {
							int len = new SpannableStringBuilder(dest).replace(
									dstart, dend, source.subSequence(start, end))
									.toString().getBytes("GBK").length;
							if (len > 8) {
								end--;
								source = source.subSequence(start, end);
							} else {
								return source;
							}
						}

					} catch (UnsupportedEncodingException e) {
						return "Exception";
					}
				}
			};
			mEditText.setFilters(new InputFilter[] { inputFilter }); // setFilters
			mTitle.setText(R.string.ir_rename);
			mEditText.setText(editIrKey.name);
		}

		/**
		 * 确认
		 */
		@Override
		protected void performLeftBtn() {
			// An unchanged name just closes the dialog, and an empty one shows a hint and keeps it
			// open. Any other name is saved, and the dialog closes and the button is relabelled
			// only when updateIrkey returns an id above 0.
			String text = mEditText.getText().toString().trim();
			if (editIrKey.name.equals(text)) {
				dismiss();
			} else if (NullUtils.isEmpty(text)) {
				mEditText.setHint(R.string.device_name);
			} else {
				editIrKey.name = text;
				long id = DataManage.updateIrkey(editIrKey, DevBaseControl.this);
				if (id > 0) {
					dismiss();
					bt.setText(editIrKey.name);
				}

			}
		}

		/**
		 * 取消
		 */
		@Override
		protected void performRightBtn() {
			dismiss();
		}
	}

	private static final int HANDLE_IR_CODE = 0x00;
	/**
	 * Reads the "ir_code" extra and hands it to handleIrCode only when a button is selected.
	 */
	BroadcastReceiver irLearnReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != editBt) {
				String ircode = intent.getStringExtra("ir_code");
				handleIrCode(ircode);
			}
		}
	};

	/**
	 * 插座状态更新
	 */
	BroadcastReceiver stateUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");// 得到上传标识符
			String value = intent.getStringExtra("value");
			device.value = value;
			int state = 0;
			try {
				state = Utils.tranferHexStringToInt(value);
			} catch (Exception e) {
			}

			String idLower = device.device_id.toLowerCase();
			String idUpper = device.device_id.toUpperCase();

			// Without a socket link the parsed value is used as the state as it is, and the id
			// must equal device_id in all lower or all upper case.
			if ("".equals(device.socket_link_id)) {
				Log.i(TAG, "更新空调控制器");
				if (idLower.equals(id) || idUpper.equals(id)) {
					update(state, device);
				}
			} else {
				Log.i(TAG, "更新绑定插座");
				// For a linked socket, a parsed value of 0xFF or 0xF0 becomes 1 and any other
				// value becomes 0; either device_id or socket_link_id may match.
				if (state == STATE_OPEN || state == 0XF0) {
					state = 1;
				} else {
					state = 0;
				}
				String socket_link_idLower = device.socket_link_id
						.toLowerCase();
				String socket_link_idUpper = device.socket_link_id
						.toUpperCase();
				if (idLower.equals(id) || socket_link_idLower.equals(id)
						|| idUpper.equals(id) || socket_link_idUpper.equals(id)) {
					update(state, device);
				}
			}
		}
	};

	/**
	 * Created with the activity, so it handles messages on the thread that constructs the
	 * activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_IR_CODE:
				if (!temp) {
					temp = true;
					String ircode = (String) msg.obj;
					handleIrCode(ircode);
					temp = false;
				}
				break;
			}
		}
	};

}
