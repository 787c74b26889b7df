/*
 * Drives an air-conditioner remote screen: it picks one of two layouts from the device's
 * module_id, wires fourteen buttons to IR keys, and sends control messages when buttons are
 * pressed. Buttons are tagged 1..14 in init(), and every key lookup goes through findIrKey, either
 * by that tag or by an 8-digit hex tag string. Power, mode, fan and temperature choices are kept
 * both in this screen's fields and on the shared HiDevice (state, modeResId, fengsResId,
 * wendIndex), and initState() restores them from it. onCreate must run init() before initState(),
 * because initState reads button tags and views that init() sets up.
 */
package calnora.kotisuper.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.utils.DataUtil;

import velsato.android.base.util.NullUtils;

/**
 * Each button press either sends a key through the application's message channel or, in edit mode,
 * selects a custom key to learn or rename.
 */
public class DeviceAcControll extends DevBaseControl implements View.OnClickListener {
	private static final String TAG = "DeviceAcControll";
	ImageView ac_num_img;
	Button bt_cold;
	Button bt_add;
	Button bt_sub;
	Button bt_on;
	Button bt_hot;
	Button define1, define2, define3, define4, define5, define6, define7, define8, define9;
	TextView tv_ac_moudle, tv_ac_fengs;

//	按键名称资源数组
	public static int[] nameResIds = new int[] { R.string.power,
			R.string.ac_temperature_sub, R.string.ac_temperature_add,
			R.string.accol, R.string.achot, R.string.ac_chus,
			R.string.ac_qingf, R.string.ac_auto, R.string.ac_dif,
			R.string.ac_zhongf, R.string.ac_gaof, R.string.ac_shangx,
			R.string.ac_zuoy, R.string.tv_define};
	/**
	 * Parallel to nameResIds, whose 14 entries line up with the 14 buttons in bts order; only the
	 * last three entries, for define7..define9, hold 1.
	 */
	public static int[] canRenames = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 1, 1, 1};

//	温度数字图片资源数组
	public static int[] tempuratuers = new int[] { R.drawable.num_16,
			R.drawable.num_17, R.drawable.num_18, R.drawable.num_19,
			R.drawable.num_20, R.drawable.num_21, R.drawable.num_22,
			R.drawable.num_23, R.drawable.num_24, R.drawable.num_25,
			R.drawable.num_26, R.drawable.num_27, R.drawable.num_28,
			R.drawable.num_29, R.drawable.num_30 };

//	固定键值
	public static HashMap<Integer, ArrayList<Integer>> oneBtKeys = new HashMap<Integer, ArrayList<Integer>>();
	static {
		// Power maps to two entries and each temperature button maps to 15 entries, one per degree
		// from 16 to 30, the same span as tempuratuers.
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(R.string.poweron);
		list.add(R.string.poweroff);
		oneBtKeys.put(R.string.power, list);

		ArrayList<Integer> list1 = new ArrayList<Integer>();
		list1.add(R.string.zhil16);
		list1.add(R.string.zhil17);
		list1.add(R.string.zhil18);
		list1.add(R.string.zhil19);
		list1.add(R.string.zhil20);
		list1.add(R.string.zhil21);
		list1.add(R.string.zhil22);
		list1.add(R.string.zhil23);
		list1.add(R.string.zhil24);
		list1.add(R.string.zhil25);
		list1.add(R.string.zhil26);
		list1.add(R.string.zhil27);
		list1.add(R.string.zhil28);
		list1.add(R.string.zhil29);
		list1.add(R.string.zhil30);
		oneBtKeys.put(R.string.ac_temperature_sub, list1);

		ArrayList<Integer> list2 = new ArrayList<Integer>();
		list2.add(R.string.zhir16);
		list2.add(R.string.zhir17);
		list2.add(R.string.zhir18);
		list2.add(R.string.zhir19);
		list2.add(R.string.zhir20);
		list2.add(R.string.zhir21);
		list2.add(R.string.zhir22);
		list2.add(R.string.zhir23);
		list2.add(R.string.zhir24);
		list2.add(R.string.zhir25);
		list2.add(R.string.zhir26);
		list2.add(R.string.zhir27);
		list2.add(R.string.zhir28);
		list2.add(R.string.zhir29);
		list2.add(R.string.zhir30);
		oneBtKeys.put(R.string.ac_temperature_add, list2);
	}

	/**
	 * Temperature in degrees, 16..30; current_wd - 16 indexes tempuratuers, so 26 shows num_26 at
	 * index 10.
	 */
	Integer current_wd;
	/**
	 * Tag of the last mode button pressed; null until a mode is chosen, in which case temperature
	 * keys use the cold range.
	 */
	Integer mode_button_index;
	/**
	 * Key tag offsets: a cold temperature t maps to tag coldStartIndex + t - 16, so 16..30 gives
	 * 3..17, and hot gives 18..32.
	 */
	int coldStartIndex = 3;
	int hotStartIndex = 18;
	/**
	 * Defaults shown by intData when the device has no stored fan or mode resource (-1).
	 */
	int fengTxtTesId = R.string.ac_dif;
	int modeTxtTesId = R.string.accol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		tempResIds = new int[] { R.layout.template_ac_1,
								R.layout.template_ac_2};
		tempImgResIds = new int[] { R.drawable.ac_temp_1,
									R.drawable.ac_temp_2 };

		// module_id 1 selects template_ac_1 and 2 selects template_ac_2; any other value falls
		// outside the two-entry array and throws.
		setContentView(tempResIds[device.module_id - 1]);
		cls = this.getClass();
		init();

		// Runs after init() so that bt_hot already carries its tag and the text views exist.
		initState();
		intData();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Redraws the power button, the number image and the two status lines from device.state, and
	 * restores mode, fan and temperature from the device's stored values, where -1 means "not
	 * set".
	 */
	private void initState() {
		if (device.state == 1) {//设备为开启状态显示开按钮
			isNoBindDevOpened = true;
			bts.get(0).setBackgroundResource(R.drawable.tv1_onsel);
			tv_ac_moudle.setVisibility(View.VISIBLE);
			tv_ac_fengs.setVisibility(View.VISIBLE);
			if (device.modeResId != -1) {
				modeTxtTesId = device.modeResId;
				// Restoring hot mode also restores mode_button_index, so that later +/- presses
				// pick keys from the hot range; any other stored mode leaves it null, which means
				// the cold range.
				if (modeTxtTesId == R.string.achot) {
					mode_button_index = (Integer) bt_hot.getTag();
				}
			}
			if (device.fengsResId != -1) {
				fengTxtTesId = device.fengsResId;
			}
			// A missing temperature defaults to 26, which indexes tempuratuers[10].
			current_wd = device.wendIndex == -1 ? 26 : device.wendIndex;

			ac_num_img.setBackgroundResource(tempuratuers[current_wd - 16]);
		} else {
			isNoBindDevOpened = false;
			bts.get(0).setBackgroundResource(R.drawable.tv1_offsel);
			tv_ac_moudle.setVisibility(View.INVISIBLE);
			tv_ac_fengs.setVisibility(View.INVISIBLE);
			ac_num_img.setBackgroundResource(R.drawable.num_off);
			// current_wd is set even when off, so turning on later through update() can index
			// tempuratuers.
			current_wd = device.wendIndex == -1 ? 26 : device.wendIndex;
		}

	}

	//初始化名称
	private void intData() {
		// Fills the mode and fan lines by putting the current resource strings into the ac_moudle
		// and ac_fengs format strings.
		mTitleBar.setTitle(device.name);
		String format = getResources().getString(R.string.ac_moudle);
		String str = String.format(format, getString(modeTxtTesId));
		tv_ac_moudle.setText(str);
		format = getResources().getString(R.string.ac_fengs);
		str = String.format(format, getString(fengTxtTesId));
		tv_ac_fengs.setText(str);

	}

	//	初始化按钮
	private void init() {
		bts = new ArrayList<Button>();

		ac_num_img = (ImageView) findViewById(R.id.ac_num_img);
		tv_ac_moudle = (TextView) findViewById(R.id.tv_ac_moudle);
		tv_ac_fengs = (TextView) findViewById(R.id.tv_ac_fengs);

		bt_cold = (Button) findViewById(R.id.bt_cold);
		bt_add = (Button) findViewById(R.id.bt_add);
		bt_sub = (Button) findViewById(R.id.bt_sub);
		bt_on = (Button) findViewById(R.id.bt_on);
		bt_hot = (Button) findViewById(R.id.bt_hot);

		define1 = (Button) findViewById(R.id.define1);
		define2 = (Button) findViewById(R.id.define2);
		define3 = (Button) findViewById(R.id.define3);
		define4 = (Button) findViewById(R.id.define4);
		define5 = (Button) findViewById(R.id.define5);
		define6 = (Button) findViewById(R.id.define6);
		define7 = (Button) findViewById(R.id.define7);
		define8 = (Button) findViewById(R.id.define8);
		define9 = (Button) findViewById(R.id.define9);

		// The add order fixes each button's tag (bt_on=1, bt_sub=2, bt_add=3, bt_cold=4, bt_hot=5,
		// define1..define9=6..14), and onClick and findIrKey rely on it.
		bts.add(bt_on);
		bts.add(bt_sub);
		bts.add(bt_add);
		bts.add(bt_cold);
		bts.add(bt_hot);
		bts.add(define1);
		bts.add(define2);
		bts.add(define3);
		bts.add(define4);
		bts.add(define5);
		bts.add(define6);
		bts.add(define7);
		bts.add(define8);
		bts.add(define9);

		int size = bts.size();
		for (int i = 0; i < size; i++) {
			bts.get(i).setOnClickListener(this);
			// The tag is the 1-based key index that findIrKey(int) looks up.
			bts.get(i).setTag(i + 1);
			IrKey irKey = findIrKey(i + 1);
			// Keys flagged with is_show_name == 1 show their stored name instead of the layout's
			// text.
			if (irKey.is_show_name == 1) {
				bts.get(i).setText(irKey.name);
			}
		}
	}

	//学习及重命名按键的显示
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {
		// The left tip button opens the learning screen for this device; the right one renames
		// editBt, the button picked in edit mode through the define7..define9 case in onClick.
		tip_left_bt.setBackgroundResource(R.drawable.device_rename_sel);
		tip_right_bt.setBackgroundResource(R.drawable.device_rename_sel);
		tip_left_bt.setText(R.string.ir_learn);
		tip_right_bt.setText(R.string.ir_rename);
		tip_left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(DeviceAcControll.this, AcLeanrn.class);
				it.putExtra("device", device);
				startActivity(it);
			}
		});
		tip_right_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Rename_dialog dialog = new Rename_dialog(DeviceAcControll.this,
						true, false, true, true, true, editBt);
				dialog.show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 *
	 * @param device    智能的ir的特性设备
	 * @param irKey     ir的key值键值
	 * @param isOpenDev 未使用
	 */
	private void sendControlDeviceMsg(HiDevice device, IrKey irKey, boolean isOpenDev) {
		// Keys with no key1 code produce no message; isOpenDev is not read.
		if (irKey == null || NullUtils.isEmpty(irKey.key1)) {
			return;
		}
		String tag = irKey.tag;
		Log.i(TAG, "tag="+tag);
		// Only the two power tags set the first flag of the factory message; every other key,
		// including temperature and mode keys, sends with it false.
		boolean isShieb = false;
		// 开关键
		if("00000001".equals(tag) || "00000002".equals(tag)){
			isShieb = true;
		}
		// The message carries the device id, socket link and control channel with the key's code,
		// and is queued through the application singleton.
		Msg msgControll = MsgFactory.getControllIrDeviveMsg(isShieb, device.device_id,
				device.socket_link_id, device.control_channel, irKey.key1);
		KotiSuperApllication.getInstance().sendMsg(msgControll);

	}

	/**
	 * Applies a power-state report t (1 = on, anything else = off) to the device passed in, which
	 * is the parameter and not necessarily the device field, and updates the screen to match.
	 * Turning on reuses current_wd for the number image.
	 */
	@Override
	public void update(int t, HiDevice device) {
		device.state = t;
		if (t == 1) {
			bts.get(0).setBackgroundResource(R.drawable.tv1_onsel);
			isNoBindDevOpened = true;

			ac_num_img.setBackgroundResource(tempuratuers[current_wd - 16]);

			bts.get(0).setBackgroundResource(R.drawable.tv1_onsel);
			device.state = 1;
			tv_ac_moudle.setVisibility(View.VISIBLE);
			tv_ac_fengs.setVisibility(View.VISIBLE);
			this.showToast(device.name + "-->开" + t);

		} else {
			bts.get(0).setBackgroundResource(R.drawable.tv1_offsel);
			isNoBindDevOpened = false;
			ac_num_img.setBackgroundResource(R.drawable.num_off);

			bts.get(0).setBackgroundResource(R.drawable.tv1_offsel);
			device.state = 0;
			tv_ac_moudle.setVisibility(View.INVISIBLE);
			tv_ac_fengs.setVisibility(View.INVISIBLE);
			this.showToast(device.name + "-->关" + t);
		}
	}

	/**
	 * In edit mode most buttons only hide the rename button; define7..define9 instead select the
	 * key to edit. Outside edit mode, keys are sent only while the AC is marked open, except the
	 * power button, which toggles.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_on://开关控制

			// Power toggles by sending the key tagged 00000002 when open or 00000001 when closed,
			// then sets device.state optimistically and redraws through initState.
			if (!isEdit) {
				if (isNoBindDevOpened) {
					sendControlDevicePowerMsg(device,
							findIrKey("00000002"));
					device.state = 0;
					initState();
				} else {
					sendControlDevicePowerMsg(device,
							findIrKey("00000001"));
					device.state = 1;
					initState();
				}
			}
			break;
		case R.id.bt_add://温度控制
			if (isEdit&& tip_right_bt.getVisibility() == View.VISIBLE) {
				tip_right_bt.setVisibility(View.GONE);
			}
			// 1.如果空调已经打开,且不是编辑状态
			if (isNoBindDevOpened && !isEdit && current_wd < 30) {
				int tag;
				// The < 30 check keeps current_wd - 16 within tempuratuers' range. Example: hot
				// mode at 25 rises to 26, so the tag is 18 + 26 - 16 = 28.
				current_wd++;
				Integer modeHotTag = (Integer) bt_hot.getTag();
				// mode_button_index is 5 only after bt_hot; after any other mode button, or with
				// no mode set, the cold offset applies.
				if (mode_button_index == modeHotTag) {
					tag = hotStartIndex + current_wd - 16;
				} else {
					tag = coldStartIndex + current_wd - 16;
				}
				// The tag number is formatted with width 8 so it can be matched against the hex
				// tag strings that findIrKey(String) searches.
				String tagHex = DataUtil.toHexString(tag, 8);
				sendControlDeviceMsg(device, findIrKey(tagHex), true);

				ac_num_img.setBackgroundResource(tempuratuers[current_wd - 16]);
				device.wendIndex = current_wd;
			}

			break;

		case R.id.bt_sub://温度控制

			if (isEdit&& tip_right_bt.getVisibility() == View.VISIBLE) {
				tip_right_bt.setVisibility(View.GONE);
			}
			// 1.如果空调已经打开,且不是编辑状态
			if (isNoBindDevOpened && !isEdit && current_wd > 16) {
				// Lowers by one down to 16. Example: cold mode at 20 goes to 19, so the tag is 3 +
				// 19 - 16 = 6.
				int tag;
				current_wd--;
				Integer modeHotTag = (Integer) bt_hot.getTag();
				if (mode_button_index == modeHotTag) {
					tag = hotStartIndex + current_wd - 16;
				} else {
					tag = coldStartIndex + current_wd - 16;
				}
				String tagHex = DataUtil.toHexString(tag, 8);
				sendControlDeviceMsg(device, findIrKey(tagHex), true);

				ac_num_img.setBackgroundResource(tempuratuers[current_wd - 16]);
				device.wendIndex = current_wd;
			}

			break;
		case R.id.bt_hot://模式控制

			if (isEdit&& tip_right_bt.getVisibility() == View.VISIBLE) {
				tip_right_bt.setVisibility(View.GONE);
			}
			// 1.如果空调已经打开,且不是编辑状态
			if (isNoBindDevOpened && !isEdit) {
				// A mode change sends the mode key first, then resets the temperature to 26 and
				// sends that temperature's key.
				modeTxtTesId = R.string.achot;

				int button_index = (Integer) v.getTag();
				mode_button_index = button_index;
				sendControlDeviceMsg(device, findIrKey(button_index), true);
				String format = getResources().getString(R.string.ac_moudle);
				String str = String.format(format, getString(modeTxtTesId));
				tv_ac_moudle.setText(str);
				device.modeResId = modeTxtTesId;

				current_wd = 26;
				int tag = hotStartIndex + current_wd - 16;
				String tagHex = DataUtil.toHexString(tag, 8);
				// For heat this sends tag 18 + 26 - 16 = 28.
				sendControlDeviceMsg(device, findIrKey(tagHex), false);
				ac_num_img.setBackgroundResource(tempuratuers[current_wd - 16]);
			}
			break;
		case R.id.bt_cold://模式控制

			if (isEdit&& tip_right_bt.getVisibility() == View.VISIBLE) {
				tip_right_bt.setVisibility(View.GONE);
			}
			// 1.如果空调已经打开,且不是编辑状态
			if (isNoBindDevOpened && !isEdit) {
				modeTxtTesId = R.string.accol;
				int button_index = (Integer) v.getTag();
				mode_button_index = button_index;
				sendControlDeviceMsg(device, findIrKey(button_index), true);
				String format = getResources().getString(R.string.ac_moudle);
				String str = String.format(format, getString(modeTxtTesId));
				tv_ac_moudle.setText(str);
				device.modeResId = modeTxtTesId;

				current_wd = 26;
				// For cold this sends tag 3 + 26 - 16 = 13.
				int tag = coldStartIndex + current_wd - 16;
				String tagHex = DataUtil.toHexString(tag, 8);
				sendControlDeviceMsg(device, findIrKey(tagHex), false);
				ac_num_img.setBackgroundResource(tempuratuers[current_wd - 16]);
			}
			break;
		case R.id.define1://模式控制

			if (isEdit&& tip_right_bt.getVisibility() == View.VISIBLE) {
				tip_right_bt.setVisibility(View.GONE);
			}
			// 1.如果空调已经打开,且不是编辑状态
			if (isNoBindDevOpened && !isEdit) {
				// These three modes set mode_button_index to their own tags (6, 7 or 8) and leave
				// the temperature alone, so later +/- presses use the cold range.
				modeTxtTesId = R.string.ac_chus;
				int button_index = (Integer) v.getTag();
				mode_button_index = button_index;
				sendControlDeviceMsg(device, findIrKey(button_index), true);
				String format = getResources().getString(R.string.ac_moudle);
				String str = String.format(format, getString(modeTxtTesId));
				tv_ac_moudle.setText(str);
				device.modeResId = modeTxtTesId;
			}
			break;
		case R.id.define2://模式控制

			if (isEdit&& tip_right_bt.getVisibility() == View.VISIBLE) {
				tip_right_bt.setVisibility(View.GONE);
			}
			// 1.如果空调已经打开,且不是编辑状态
			if (isNoBindDevOpened && !isEdit) {
				modeTxtTesId = R.string.ac_qingf;
				int button_index = (Integer) v.getTag();
				mode_button_index = button_index;
				sendControlDeviceMsg(device, findIrKey(button_index), true);
				String format = getResources().getString(R.string.ac_moudle);
				String str = String.format(format, getString(modeTxtTesId));
				tv_ac_moudle.setText(str);
				device.modeResId = modeTxtTesId;
			}
			break;
		case R.id.define3://模式控制

			if (isEdit&& tip_right_bt.getVisibility() == View.VISIBLE) {
				tip_right_bt.setVisibility(View.GONE);
			}
			// 1.如果空调已经打开,且不是编辑状态
			if (isNoBindDevOpened && !isEdit) {
				modeTxtTesId = R.string.ac_auto;
				int button_index = (Integer) v.getTag();
				mode_button_index = button_index;
				sendControlDeviceMsg(device, findIrKey(button_index), true);
				String format = getResources().getString(R.string.ac_moudle);
				String str = String.format(format, getString(modeTxtTesId));
				tv_ac_moudle.setText(str);
				device.modeResId = modeTxtTesId;
			}
			break;
		case R.id.define4://风速

			if (isEdit&& tip_right_bt.getVisibility() == View.VISIBLE) {
				tip_right_bt.setVisibility(View.GONE);
			}
			// 1.如果空调已经打开,且不是编辑状态
			if (isNoBindDevOpened && !isEdit) {
				// Fan buttons change only the fan line and fengsResId; they leave
				// mode_button_index as it is, so the temperature range stays the same.
				fengTxtTesId = R.string.ac_dif;// 低风
				int button_index = (Integer) v.getTag();
				sendControlDeviceMsg(device, findIrKey(button_index), true);
				String format = getResources().getString(R.string.ac_fengs);
				String str = String.format(format, getString(fengTxtTesId));
				tv_ac_fengs.setText(str);
				device.fengsResId = fengTxtTesId;
			}
			break;
		case R.id.define5://风速

			if (isEdit&& tip_right_bt.getVisibility() == View.VISIBLE) {
				tip_right_bt.setVisibility(View.GONE);
			}
			// 1.如果空调已经打开,且不是编辑状态
			if (isNoBindDevOpened && !isEdit) {
				fengTxtTesId = R.string.ac_zhongf;
				int button_index = (Integer) v.getTag();
				sendControlDeviceMsg(device, findIrKey(button_index), true);
				String format = getResources().getString(R.string.ac_fengs);
				String str = String.format(format, getString(fengTxtTesId));
				tv_ac_fengs.setText(str);
				device.fengsResId = fengTxtTesId;
			}
			break;
		case R.id.define6://风速

			if (isEdit&& tip_right_bt.getVisibility() == View.VISIBLE) {
				tip_right_bt.setVisibility(View.GONE);
			}
			// 1.如果空调已经打开,且不是编辑状态
			if (isNoBindDevOpened && !isEdit) {
				fengTxtTesId = R.string.ac_gaof;
				int button_index = (Integer) v.getTag();
				sendControlDeviceMsg(device, findIrKey(button_index), true);
				String format = getResources().getString(R.string.ac_fengs);
				String str = String.format(format, getString(fengTxtTesId));
				tv_ac_fengs.setText(str);
				device.fengsResId = fengTxtTesId;
			}
			break;
		case R.id.define7:
		case R.id.define8:
		case R.id.define9://自定义按键

			// The tags here are 12, 13 or 14, which are also the renamable entries in canRenames.
			int button_index = (Integer) v.getTag();
			// In edit mode the pressed button becomes editBt for the rename dialog, and the rename
			// option appears only for keys whose names are shown.
			if (isEdit) {
				editIrKey = findIrKey(button_index);
				editBt = (Button) v;
				Log.i(TAG, "editIrKey.name="+editIrKey.name);
				if (editIrKey.is_show_name == 1) {
					tip_right_bt.setVisibility(View.VISIBLE);
				} else {
					tip_right_bt.setVisibility(View.GONE);
				}
			} else {
				// Outside edit mode a custom key is sent only while open; unlike the mode buttons,
				// it changes no on-screen state.
				if (isNoBindDevOpened) {
					sendControlDeviceMsg(device, findIrKey(button_index),
							true);
				}
			}
			break;
		default:
			break;
		}
	}

}
