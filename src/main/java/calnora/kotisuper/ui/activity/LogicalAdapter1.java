/*
 * Drives a list of logic rules (Logical) in which each row has an on/off image, an edit button and
 * a delete button, and the row at the static edit_pos expands into an edit form. editLayout loads
 * that rule's judges through DataManage.getLjList and fills the form. Time judges are hex strings
 * made of a 2-char cycle code, then year (4), month, day, hour and minute (2 each), then a 2-char
 * weekday mask. Sensor judges are a 2-char subtype followed by a hex value. On ok_bt, the form
 * values are written back into mLogicalJudges through getTypeLj and saved with
 * DataManage.updateLogical. The form widgets are fields bound to the expanded row's views by
 * initEditll and initSensor, and the isInitEditLayout and isInitSensorSp flags guard that binding.
 */
package calnora.kotisuper.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.db.LogicalJudge;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.RegThreadListenerThread;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.view.time.ScreenInfo;
import calnora.kotisuper.ui.view.time.WheelMain;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

/**
 * Also serves as the click listener for time_bt, add_logic_items_bt and ok_bt in the expanded row;
 * onClick tells them apart by view id.
 */
public class LogicalAdapter1 extends BaseAdapter implements View.OnClickListener{

	private static final String TAG = "LogicalAdapter";
	private LogicalControll mContext;
	private List<Logical> mLogicals;
	SimpleAdapter sensorlAdapter;
	SimpleAdapter cyclAdapter;
	DateFormat dateFormat;
	Calendar calendar;
	WheelMain wheelMain;
	Button time_bt;
	/**
	 * A judge spinner's position is an index into this array, both when showing a stored judge and
	 * when saving one, so its order fixes which symbol each spinner row stores.
	 */
	String[] judges = { ">", "<", "=", "≥", "≤" };
	private static final String ON = "0001";
	private static final String OFF = "0000";
	/** 当前编辑逻辑 */
	public static int edit_pos = -1;
	LinearLayout sensor_ll;
	Spinner sensor_sp;
	LinearLayout zou_ll;
	Spinner cycle_sp;
	Button add_logic_items_bt;
	Button ok_bt;
	EditText name_et;
	CheckBox zou1, zou2, zou3, zou4, zou5, zou6, zou7;
	/** 用于检测是否已经初始化*/
	boolean isInitSensorSp = false;
	boolean isInitEditLayout = false;

	/**
	 * Row 0 of list_sensor is the no_select entry, so sensor spinner position p refers to
	 * sensorDevices.get(p - 1).
	 */
	List<HashMap<String, String>> list_sensor, list_cycle;
	ArrayList<HiDevice> sensorDevices;
	private List<LogicalJudge> mLogicalJudges;
	/**
	 * Index into the cycle spinner, following the order of the cycles array in initEditll: 0
	 * no_select, 1 everyday, 2 everyweek, 3 everymonth, 4 everyyear. It is set by getCalendarByJv
	 * while parsing and by the cycle spinner listener.
	 */
	int cyclePos;
	/**
	 * Null while the sensor spinner is on row 0; ok_bt writes sensor judges only when this is
	 * non-null.
	 */
	HiDevice sensorDevice;

	public void setOnEditListener(OnEditListener onEditListener) {
		this.onEditListener = onEditListener;
	}

	OnEditListener onEditListener;

	/**
	 * The caller's list is kept by reference, so changes made to it show up on the next
	 * notifyDataSetChanged.
	 */
	public LogicalAdapter1(LogicalControll context, List<Logical> list) {
		this.mLogicals = list;
		this.mContext = context;
	}

	public void setmLogicals(List<Logical> mLogicals) {
		this.mLogicals = mLogicals;
	}

	@Override
	public int getCount() {
		return mLogicals.size();
	}

	@Override
	public Object getItem(int position) {
		return mLogicals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row is inflated on every call and convertView is ignored, so the form fields bound
	 * earlier point at an old view after each redraw; editLayout detects this and rebinds.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Logical logical = mLogicals.get(position);
		View view2 = LayoutInflater.from(mContext).inflate(
				R.layout.calendar_listview_item, null);

		ImageView mImageView;
		TextView mTextView;
		LinearLayout item_right;
		LinearLayout edit_ll;
		Button edit_bt, del_bt;

		mImageView = (ImageView) view2.findViewById(R.id.image);
		mTextView = (TextView) view2.findViewById(R.id.scene_name);
		item_right = (LinearLayout) view2.findViewById(R.id.item_right);
		edit_ll = (LinearLayout) view2.findViewById(R.id.edit_ll);
		edit_bt = (Button) view2.findViewById(R.id.edit_bt);
		del_bt = (Button) view2.findViewById(R.id.del_bt);
		item_right.setVisibility(View.GONE);

		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends only the opposite state; the image changes only once logical.activation
				// changes and the list is redrawn.
				if (logical.activation == Logical.STATE_OFF) {
					SetLogicalStateMsg(logical, Logical.STATE_ON);
				} else {
					SetLogicalStateMsg(logical, Logical.STATE_OFF);
				}
			}
		});

		edit_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// edit_pos is set before the redraw so that the next getView expands this row. The
				// flags are cleared so editLayout binds the new row's widgets. onEditListener must
				// have been set, or this call throws.
				edit_pos = position;
				Log.e(TAG, "edit_pos="+edit_pos);
				notifyDataSetChanged();
				isInitSensorSp = false;
				isInitEditLayout = false;
				onEditListener.editPos(position, true);
			}
		});

		/**
		 * 删除该一个逻辑
		 * */
		del_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The seven-argument constructor stores position and puts the rule's name into the
				// prompt.
				Del_dialog delDialog = new Del_dialog(mContext, false,
						true, false, true, true, position);
				delDialog.mLefterBtn.setText(R.string.no);
				delDialog.right_button.setText(R.string.yes);
				delDialog.show();
			}
		});

		mTextView.setText(logical.name);
		item_right.setVisibility(View.GONE);
		// Only the row equal to edit_pos is filled; every other row hides its edit area.
		if (edit_pos == position) {
			editLayout(logical, view2);
			edit_ll.setVisibility(View.VISIBLE);
		} else {
			edit_ll.setVisibility(View.GONE);
		}

		if (logical.activation == Logical.STATE_OFF) {
			mImageView.setBackgroundResource(R.drawable.calendar_off);
		} else {
			mImageView.setBackgroundResource(R.drawable.calendar_on);
		}
		return view2;
	}

	/**
	 * 定义编辑逻辑布局
	 * 思路：获取编辑逻辑的所有判断条件lj,再对对应的控件一一赋值；
	 * judge_type=0为时间条件，其他为传感器条件。
	 * @param view 
	 * */
	private void editLayout(Logical logical, final View view) {

		/** 避免重复初始化;由于notifyDataSetChanged()会自动加载所有Item(getView())*/
		if(!isInitEditLayout || name_et != view.findViewById(R.id.name_et)){
			// Because getView inflates a new row each time, name_et differing from this view's
			// name_et means the bound widgets are stale.
			initEditll(view);
		}

		// Reads edit_pos rather than the logical parameter; the two refer to the same rule because
		// getView calls this only when edit_pos equals position.
		Logical mLogical = mLogicals.get(edit_pos);
		int ljSize;
		LogicalJudge lj;

		/** 获取mLogical内的所有ljSize个逻辑判断条件的value*/
		name_et.setText(mLogical.name);
		try {
			// If this throws, mLogicalJudges keeps whatever list it held before.
			mLogicalJudges = DataManage.getLjList(mLogical);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ljSize = mLogicalJudges.size();

		/**
		 * 对编辑布局中的控件赋值
		 * */
		for (int lj_i = 0; lj_i < ljSize; lj_i++) {
			lj = mLogicalJudges.get(lj_i);
			if (lj.judge_type != 0) {
				int sensorDevicePos = 0;
				/** 对每一个传感器spinner设置adapter*/
		        if(!isInitSensorSp){
		        	initSensor(view);
		        } 

				// Without sensor devices, sensor judges cannot be shown and are skipped.
				if (sensorDevices.isEmpty()) {
					continue;
				}
				/** 读取传感器相关值,设置传感器spinner选项 */
				for (int i = 0, size = sensorDevices.size(); i < size; i++) {
					if (sensorDevices.get(i).device_id.equals(lj.device_id)) {
						sensorDevicePos = i;
						break;
					}
				}
				sensorDevice = sensorDevices.get(sensorDevicePos);
				// The +1 skips the no_select row at position 0.
				sensor_sp.setSelection(sensorDevicePos + 1);
				
				/** 初始值,后面才可以用*/
				initSensorData(lj);

			} else {
				/** 读取时间模式相关值,设置时间相关值*/

				calendar = getCalendarByJv(lj.judge_value);
				// cyclePos was just set as a side effect of getCalendarByJv on the previous line,
				// so these two steps must stay in this order.
				cycle_sp.setSelection(cyclePos);
				if (cyclePos == 2) {
					// 每周
					zou_ll.setVisibility(View.VISIBLE);
					// The week mask begins after the 14 chars of cycle code plus date and time.
					// For example, a suffix of 15 is 21, which is 16+4+1, so zou5, zou3 and zou1
					// are checked.
					Integer tempVal = Integer.parseInt(
							lj.judge_value.substring(14), 16);
					this.initWeek(tempVal);
				} else {
					// 非每周
					zou_ll.setVisibility(View.GONE);
				}
				time_bt.setText(getFormatTime(calendar, cyclePos));
			}
		}
		
		
		/**
		 * 选择传感器时显示传感器布局，未选择时隐藏
		 * */
		 sensor_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               
               @Override
               public void onItemSelected(AdapterView<?> parent, View view1, int position,
                       long id) {
            	
                   // Clearing sensorDevice here means ok_bt writes no sensor judges.
                   if (position == 0) {// no select
                	   sensorDevice = null;
                       sensor_ll.setVisibility(View.GONE);
                   } else {
                	   // Uses the row view captured by editLayout, not view1, which is the spinner
                	   // item's own view.
                	   if(!isInitSensorSp){
                       	   initSensor(view);
                       } 
                       sensor_ll.setVisibility(View.VISIBLE);
                       // Offset by one because row 0 is no_select.
                       sensorDevice = sensorDevices.get(position - 1);
                   }

               }

               @Override
               public void onNothingSelected(AdapterView<?> parent) {

               }
           });

		 cycle_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cyclePos = position;
				// Choosing row 0 leaves the time text and the week area as they were; any other
				// choice defaults calendar to now if none was parsed.
				if (cyclePos > 0) {
					if (calendar == null) {
						calendar = Calendar.getInstance();
					}
					time_bt.setText(getFormatTime(calendar, position));
					if (cyclePos == 2) {
						zou_ll.setVisibility(View.VISIBLE);
					} else {
						zou_ll.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * 定义ll布局相关
	 * 
	 * @param view
	 */
	private void initEditll(View view) {

		// Set first. editLayout calls this while the flag is false or the row view has changed,
		// and the edit button clears the flag for each new edit.
		isInitEditLayout = true;
		// Cleared so that the sensor spinners are rebound to this new row when they are first
		// needed.
		isInitSensorSp = false;
		name_et = (EditText) view.findViewById(R.id.name_et);
		time_bt = (Button) view.findViewById(R.id.time_bt);
		time_bt.setOnClickListener(this);
		cycle_sp = (Spinner) view.findViewById(R.id.cycle_sp);

		sensor_sp = (Spinner) view.findViewById(R.id.sensor_sp);
		sensor_ll = (LinearLayout) view.findViewById(R.id.sensor_ll);
		zou_ll = (LinearLayout) view.findViewById(R.id.zou_ll);
		zou7 = (CheckBox) view.findViewById(R.id.zou7);
		zou6 = (CheckBox) view.findViewById(R.id.zou6);
		zou5 = (CheckBox) view.findViewById(R.id.zou5);
		zou4 = (CheckBox) view.findViewById(R.id.zou4);
		zou3 = (CheckBox) view.findViewById(R.id.zou3);
		zou2 = (CheckBox) view.findViewById(R.id.zou2);
		zou1 = (CheckBox) view.findViewById(R.id.zou1);
		add_logic_items_bt = (Button) view
				.findViewById(R.id.add_logic_items_bt);
		add_logic_items_bt.setOnClickListener(this);
		ok_bt = (Button) view.findViewById(R.id.ok_bt);
		ok_bt.setOnClickListener(this);
		

		// Five entries whose indexes are the cyclePos values used throughout this class.
		list_cycle = new ArrayList<HashMap<String, String>>();
		int[] cycles = { R.string.no_select, R.string.everyday, R.string.everyweek,
				 R.string.everymonth, R.string.everyyear };
		HashMap<String, String> map;
		for (int i = 0; i < 5; i++) {
			map = new HashMap<String, String>();
			map.put("ItemText", mContext.getString(cycles[i]));
			list_cycle.add(map);
		}
		list_sensor = new ArrayList<HashMap<String, String>>();

		// The device list is re-read on every rebind, so sensor positions follow the current
		// result of getDeviceByType(6).
		sensorDevices = DataManage.getDeviceByType(6);
		// Starting at -1 puts the no_select row in front of the devices.
		for (int i = -1, size = sensorDevices.size(); i < size; i++) {
			if (i == -1) {
				map = new HashMap<String, String>();
				map.put("ItemText", mContext.getString(R.string.no_select));
				list_sensor.add(map);
			} else {
				map = new HashMap<String, String>();
				map.put("ItemText", sensorDevices.get(i).name);
				list_sensor.add(map);
			}
		}

		SimpleAdapter cyclAdapter = new SimpleAdapter(mContext, list_cycle,
				R.layout.spiner_items, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		sensorlAdapter = new SimpleAdapter(mContext, list_sensor,
				R.layout.spiner_items, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
     
		cycle_sp.setAdapter(cyclAdapter);
		sensor_sp.setAdapter(sensorlAdapter);

	}

	/**
	 * Peels bits from 64 down to 1, checking zou7 down to zou1. For example, 0x41 (65) checks zou7
	 * and zou1 and unchecks the rest.
	 */
	private void initWeek(Integer tempVal) {
		if (tempVal - 64 >= 0) {
			tempVal = tempVal - 64;
			zou7.setChecked(true);
		} else {
			zou7.setChecked(false);
		}
		if (tempVal - 32 >= 0) {
			tempVal = tempVal - 32;
			zou6.setChecked(true);
		} else {
			zou6.setChecked(false);
		}

		if (tempVal - 16 >= 0) {
			tempVal = tempVal - 16;
			zou5.setChecked(true);
		} else {
			zou5.setChecked(false);
		}
		if (tempVal - 8 >= 0) {
			tempVal = tempVal - 8;
			zou4.setChecked(true);
		} else {
			zou4.setChecked(false);
		}
		if (tempVal - 4 >= 0) {
			tempVal = tempVal - 4;
			zou3.setChecked(true);
		} else {
			zou3.setChecked(false);
		}
		if (tempVal - 2 >= 0) {
			tempVal = tempVal - 2;
			zou2.setChecked(true);
		} else {
			zou2.setChecked(false);
		}
		if (tempVal - 1 >= 0) {
			tempVal = tempVal - 1;
			zou1.setChecked(true);
		} else {
			zou1.setChecked(false);
		}

	}

	/**
	 * Inverse of initWeek: zou1 adds 1, and each following box doubles the weight, up to 64 for
	 * zou7. The result is formatted with width 2, matching the substring(14) that editLayout
	 * reads.
	 */
	private String getWeekStr() {
		int val = 0;
		if (zou1.isChecked()) {
			val = val + 1;
		}
		if (zou2.isChecked()) {
			val = val + 2;
		}
		if (zou3.isChecked()) {
			val = val + 4;
		}
		if (zou4.isChecked()) {
			val = val + 8;
		}
		if (zou5.isChecked()) {
			val = val + 16;
		}
		if (zou6.isChecked()) {
			val = val + 32;
		}
		if (zou7.isChecked()) {
			val = val + 64;
		}
		return DataUtil.toHexString(val, 2);
	}

	SimpleAdapter judge1Adapter, judge2Adapter, judge3Adapter;
	Spinner sensor1_jduge_sp, sensor2_jduge_sp, sensor3_jduge_sp;
	List<HashMap<String, String>> jdugeList;
	SimpleAdapter value1Adapter, value2Adapter, value3Adapter;
	Spinner sensor1_val_sp, sensor2_val_sp, sensor3_val_sp;
	List<HashMap<String, String>> sensor1ValList, sensor2ValList, sensor3ValList;
	/**
	 * Position i+1 in a value spinner holds element i of its array, because row 0 is no_select.
	 */
	Integer[] sensor1Vals, sensor2Vals, sensor3Vals;

	/**
	 * Splits judge_value into a 2-char subtype and a hex remainder. BigInteger.intValue keeps the
	 * low 32 bits, so an 8-digit FFFFFFEC reads as -20. An unknown judge symbol falls back to
	 * index 0.
	 */
	private void initSensorData(LogicalJudge lj) {
		String type = lj.judge_value.substring(0, 2);
		String valStr = lj.judge_value.substring(2);
		Integer val = new BigInteger(valStr, 16).intValue();
		String judge = lj.judge;
		int judgePos = 0;
		for (int i = 0, size = judges.length; i < size; i++) {
			if (judges[i].equals(judge)) {
				judgePos = i;
				break;
			}
		}

		/** 根据类型设置判断条件和判断值选项*/
		if ("01".equals(type)) {
			sensor3_jduge_sp.setSelection(judgePos);
			for (int i = 0, size = sensor3Vals.length; i < size; i++) {
				if (sensor3Vals[i] == val) {
					sensor3_val_sp.setSelection(i + 1);
					break;
				}
			}
		}
		if ("02".equals(type)) { 
			sensor2_jduge_sp.setSelection(judgePos);
			for (int i = 0, size = sensor2Vals.length; i < size; i++) {
				if (sensor2Vals[i] == val) {
					sensor2_val_sp.setSelection(i + 1);
					break;
				}
			}
		}
		if ("03".equals(type)) { 
			sensor1_jduge_sp.setSelection(judgePos);
			for (int i = 0, size = sensor1Vals.length; i < size; i++) {
				if (sensor1Vals[i] == val) {
					sensor1_val_sp.setSelection(i + 1);
					break;
				}
			}
		}
	}

	protected void initSensor(View view) {
		
		// Set first, so the sensor spinners are bound to this row's views only once per row
		// view.
		isInitSensorSp = true;
		
		// Shows sensor_ll while binding; the sensor spinner listener hides it again when row 0 is
		// selected.
		sensor_ll.setVisibility(View.VISIBLE);
		sensor1_jduge_sp = (Spinner) view
				.findViewById(R.id.sensor1_jduge_sp);
		sensor1_val_sp = (Spinner) view
				.findViewById(R.id.sensor1_val_sp);
		sensor2_jduge_sp = (Spinner) view
				.findViewById(R.id.sensor2_jduge_sp);
		sensor2_val_sp = (Spinner) view
				.findViewById(R.id.sensor2_val_sp);
		sensor3_jduge_sp = (Spinner) view
				.findViewById(R.id.sensor3_jduge_sp);
		sensor3_val_sp = (Spinner) view
				.findViewById(R.id.sensor3_val_sp);
		// The three judge spinners each get their own adapter, but all three share this single
		// list.
		jdugeList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map;
		for (int i = 0; i < 5; i++) {
			map = new HashMap<String, String>();
			map.put("ItemText", judges[i]);
			jdugeList.add(map);
		}
		// Fifteen temperature steps from -20 to 50, 5 apart, shown with a ℃ suffix.
		sensor1Vals = new Integer[] { -20, -15, -10, -5, 0, 5, 10, 15, 20, 25,
				30, 35, 40, 45, 50 };
		sensor1ValList = new ArrayList<HashMap<String, String>>();
		map = new HashMap<String, String>();
		map.put("ItemText", mContext.getString(R.string.no_select));
		sensor1ValList.add(map);
		for (int i = 0, size = sensor1Vals.length; i < size; i++) {
			map = new HashMap<String, String>();
			map.put("ItemText", sensor1Vals[i] + "℃");
			sensor1ValList.add(map);
		}
		// Eleven humidity steps from 0 to 100, 10 apart.
		sensor2Vals = new Integer[] { 0, 10, 20, 30, 40, 50, 60, 70, 80, 90,
				100 };
		sensor2ValList = new ArrayList<HashMap<String, String>>();
		map = new HashMap<String, String>();
		map.put("ItemText", mContext.getString(R.string.no_select));
		sensor2ValList.add(map);
		for (int i = 0, size = sensor2Vals.length; i < size; i++) {
			map = new HashMap<String, String>();
			map.put("ItemText", sensor2Vals[i] + "%RH");
			sensor2ValList.add(map);
		}
		
		// Codes 1 to 6, shown with the six pm_ strings at the same index.
		sensor3Vals = new Integer[] { 01, 02, 03, 04, 05, 06 };
		String[] sensor3ValStrs = new String[] { 
				mContext.getString(R.string.pm_you), 
				mContext.getString(R.string.pm_lang),
				mContext.getString(R.string.pm_qingd),
				mContext.getString(R.string.pm_zhongd),
				mContext.getString(R.string.pm_weight), 
				mContext.getString(R.string.pm_yanz)};
		sensor3ValList = new ArrayList<HashMap<String, String>>();
		map = new HashMap<String, String>();
		map.put("ItemText", mContext.getString(R.string.no_select));
		sensor3ValList.add(map);
		for (int i = 0, size = sensor3Vals.length; i < size; i++) {
			map = new HashMap<String, String>();
			map.put("ItemText", sensor3ValStrs[i]);
			sensor3ValList.add(map);
		}

		judge1Adapter = new SimpleAdapter(mContext, jdugeList,
				R.layout.spiner_items, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		judge2Adapter = new SimpleAdapter(mContext, jdugeList,
				R.layout.spiner_items, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		judge3Adapter = new SimpleAdapter(mContext, jdugeList,
				R.layout.spiner_items, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		value1Adapter = new SimpleAdapter(mContext, sensor1ValList,
				R.layout.spiner_items, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		value2Adapter = new SimpleAdapter(mContext, sensor2ValList,
				R.layout.spiner_items, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		value3Adapter = new SimpleAdapter(mContext, sensor3ValList,
				R.layout.spiner_items, new String[] { "ItemText" },
				new int[] { R.id.ItemText });
		sensor1_jduge_sp.setAdapter(judge1Adapter);
		sensor2_jduge_sp.setAdapter(judge2Adapter);
		sensor3_jduge_sp.setAdapter(judge3Adapter);
		sensor1_val_sp.setAdapter(value1Adapter);
		sensor2_val_sp.setAdapter(value2Adapter);
		sensor3_val_sp.setAdapter(value3Adapter);
	}

	/**
	 * 解析判断值中的周期类型和时间
	 * @param judge_value
	 * @return Calendar
	 */
	private Calendar getCalendarByJv(String judge_value) {
		Calendar calendar = Calendar.getInstance();
		try {
			String type = judge_value.substring(0, 2);
			// 每周
			if ("04".equals(type)) {
				cyclePos = 2;
			}
			// 每年
			if ("01".equals(type)) {
				cyclePos = 4;
			}
			// 每月
			if ("02".equals(type)) {
				cyclePos = 3;
			}
			// 每天
			if ("03".equals(type)) { 
				cyclePos = 1;
			}
			String yearHex = judge_value.substring(2, 6);
			String monthHex = judge_value.substring(6, 8);
			String dayHex = judge_value.substring(8, 10);
			String hourHex = judge_value.substring(10, 12);
			String minHex = judge_value.substring(12, 14);
			int year = Integer.parseInt(yearHex, 16);
			int month = Integer.parseInt(monthHex, 16);
			int day = Integer.parseInt(dayHex, 16);
			int hour = Integer.parseInt(hourHex, 16);
			int min = Integer.parseInt(minHex, 16);
			// Seconds and milliseconds keep the values from getInstance().
			calendar.set(year, month - 1, day, hour, min);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * 根据周期类型和时间生成十六进制的判断值
	 * @param cal
	 * @param position
	 * @return
	 */
	protected String getJvByCurrentTime(Calendar cal, int position) {
		StringBuilder sb = new StringBuilder();
		if ((4) == position) {
			sb.append("01");
		}
		if ((3) == position) {
			sb.append("02");
		}
		if ((2) == position) {
			sb.append("04");
		}
		if ((1) == position) {
			sb.append("03");
		}
		sb.append(DataUtil.toHexString(cal.get(Calendar.YEAR), 4));
		sb.append(DataUtil.toHexString(cal.get(Calendar.MONTH) + 1, 2));
		sb.append(DataUtil.toHexString(cal.get(Calendar.DATE), 2));
		sb.append(DataUtil.toHexString(cal.get(Calendar.HOUR_OF_DAY), 2));
		sb.append(DataUtil.toHexString(cal.get(Calendar.MINUTE), 2));
		return sb.toString();
	}

	/**
	 * 按周期类型格式化显示时间
	 * @param cal
	 * @param position
	 * @return
	 */
	protected String getFormatTime(Calendar cal, int position) {
		String formatStr = null;
		switch (position) {
		case 1:
		case 2:
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			formatStr = dateFormat.format(cal.getTime());
			break;
		case 3:
			dateFormat = new SimpleDateFormat("dd  HH:mm");
			formatStr = dateFormat.format(cal.getTime());
			break;
		case 4:
			dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			formatStr = dateFormat.format(cal.getTime());
			break;
		}
		return formatStr;
	}

	RegThreadListenerThread regThreadListenerThread;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_bt:
			// A time cannot be picked until a cycle is chosen, because the picker and the display
			// format both depend on cyclePos.
			if (cyclePos == 0) {
				mContext.showToast(R.string.select_cycle_first);
			} else {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				final View timepickerview = inflater.inflate(
						R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(mContext);
				wheelMain = new WheelMain(mContext, timepickerview, true);
				wheelMain.screenheight = screenInfo.getHeight();
				// The picker is seeded from the shared calendar, which the cycle listener makes
				// non-null whenever cyclePos is above 0.
				wheelMain.initDateTimePicker(calendar, cyclePos);
				AlertDialog alertDialog = new AlertDialog.Builder(
						mContext).setTitle(R.string.choose_time)
						.setView(timepickerview)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

									}
								}).show();
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (wheelMain != null) {
							calendar = wheelMain.getTime();
						}
						time_bt.setText(getFormatTime(calendar, cyclePos));

					}
				});
				// Both buttons close the dialog, so this listener stores the wheel's time
				// whichever button is used; a cancel also runs onCancel first.
				alertDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								if (wheelMain != null) {
									calendar = wheelMain.getTime();
								}
								time_bt.setText(getFormatTime(calendar,
										cyclePos));
							}
						});

			}
			break;
		case R.id.add_logic_items_bt:
			Intent it = new Intent(mContext, logical_add.class);
			// Passes the rule being edited so the next screen can add judges to it.
			it.putExtra(IntentExtraName.LOGICAL, mLogicals.get(edit_pos));
			mContext.startActivity(it);
			break;

		/** 点击完成后，更新判断条件的值*/
		case R.id.ok_bt:
			String name = name_et.getText().toString();
			// An empty name shows a hint and aborts the save.
			if(NullUtils.isEmpty(name)){
				name_et.setHint(R.string.not_null);
				return;
			}else{
				// 如果逻辑名称未修改则不进行重名的数据库查询
				if(!name.equals(mLogicals.get(edit_pos).name)){
					if(DataManage.isSameLogicalName(name)){
						name_et.setText("");
						name_et.setHint(R.string.duplicate_name);
						return;
					}
				}
			}
			if (cyclePos > 0) {
				// The time judge is the 14-char time value plus the 2-char week mask; the mask is
				// appended for every cycle, not only weekly.
				String judge_value = getJvByCurrentTime(calendar, cyclePos)
						+ getWeekStr();
				// The subtype argument is ignored for type 0, because getTypeLj only adds a prefix
				// to sensor judges.
				getTypeLj(mLogicalJudges, 0,"00", "=", judge_value, sensorDevice);
			}

			if (sensorDevice != null) {
				
				Integer judge_value;
				String judge;

				if (sensor3_val_sp.getSelectedItemPosition() != 0) {
					// For example, sensor2 position 3 gives sensor2Vals[2] = 20, saved as "20"
					// under subtype 02 with the chosen symbol.
					judge_value = sensor3Vals[sensor3_val_sp
							.getSelectedItemPosition() - 1];
					judge = judges[sensor3_jduge_sp.getSelectedItemPosition()];
					getTypeLj(mLogicalJudges, 1,"01", judge,
							judge_value + "", sensorDevice);
				}
				if (sensor2_val_sp.getSelectedItemPosition() != 0) {
					judge_value = sensor2Vals[sensor2_val_sp
							.getSelectedItemPosition() - 1];
					judge = judges[sensor2_jduge_sp.getSelectedItemPosition()];
					getTypeLj(mLogicalJudges, 1,"02", judge,
							judge_value + "", sensorDevice);
				}
				if (sensor1_val_sp.getSelectedItemPosition() != 0) {
					judge_value = sensor1Vals[sensor1_val_sp
							.getSelectedItemPosition() - 1];
					judge = judges[sensor1_jduge_sp.getSelectedItemPosition()];
					getTypeLj(mLogicalJudges, 1,"03", judge,
							judge_value + "", sensorDevice);
				}
			}
			
			Logical editLogical = mLogicals.get(edit_pos);
			editLogical.name = name;
			
			// The judges in mLogicalJudges have already been changed in memory; the form closes
			// only when updateLogical returns a positive value.
			long updateLogical = DataManage.updateLogical(editLogical, mLogicalJudges, mContext);
			if (updateLogical > 0) {
				edit_pos = -1;
				notifyDataSetChanged();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 查找或新建对应类型的判断条件，并写入判断值
	 * @return 判断条件
	 */
	private LogicalJudge getTypeLj(List<LogicalJudge> mLogicalJudges,
			int judge_type, String judge_subtype, String judge, String judge_value,
			HiDevice sensorDevice) {

		LogicalJudge logicalJudge, lj;
		int size = mLogicalJudges.size();
		logicalJudge = null;
		// The first time judge is always reused, and a sensor judge is reused only if its
		// subtype matches; otherwise a new judge is appended to the list.
		for (int i = 0; i < size; i++) {
			lj = mLogicalJudges.get(i);
			// Every judge's first two chars are read, including time judges, although the subtype
			// is compared only for sensor judges.
			String subType = lj.judge_value.substring(0, 2);
			if (judge_type == lj.judge_type) {
				if (judge_type == 0) {
					logicalJudge = lj;
				} else {
					if (subType.equals(judge_subtype)) {
						logicalJudge = lj;
					}
				}
				if (logicalJudge != null) {
					break;
				}
			}

		}
		
		// Turns a decimal string into the subtype followed by an 8-wide hex value, the layout
		// initSensorData splits at index 2.
		if(judge_type != 0){
			judge_value = judge_subtype+DataUtil.toHexString(Integer.parseInt(judge_value), 8);
		}

		if (logicalJudge == null) {
			String device_id;
			try {
				// When sensorDevice is null, the exception is caught and the new judge gets an
				// empty device_id.
				device_id = sensorDevice.device_id;
			} catch (Exception e) {
				device_id = "";
				e.printStackTrace();
			}
			// A new judge gets a fresh UUID and the edited rule's guid.
			logicalJudge = new LogicalJudge(Utils.getUUID(),mLogicals.get(edit_pos).guid, judge_type, judge,
					judge_value, device_id, 1);
			mLogicalJudges.add(logicalJudge);
		} else {
			// A reused judge keeps its stored device_id; only its value and symbol are replaced.
			logicalJudge.judge_value = judge_value;
			logicalJudge.judge = judge;
		}
		return logicalJudge;
	}

	/**
	 * Confirmation dialog for deleting one rule.
	 */
	class Del_dialog extends CustomDialog {

		public Del_dialog(Context context, boolean isTitlell,
				boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
				boolean isRightBt) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
					isRightBt);
		}
		/**
		 * Null when the public constructor is used; the right button then only closes the dialog.
		 */
		Integer delPos;
		private Del_dialog(Context context, boolean isTitlell,
				boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
				boolean isRightBt, int delPos) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
					isRightBt);
			this.delPos = delPos;
			mMessage.setText(context.getString(R.string.is_del_item)+
					mLogicals.get(delPos).name);
		}

		@Override
		protected void performLeftBtn() {
			dismiss();
		}

		@Override
		protected void performRightBtn() {
			if(delPos!=null){
				Logical logic = mLogicals.get(delPos);
				// When deletion fails, the dialog stays open and the list is not redrawn.
				boolean isDel = DataManage.delLogic(logic, mContext);
				if(isDel){
					dismiss();
					edit_pos = -1;
					notifyDataSetChanged();
				}
			}else{
				dismiss();
			}
		}
	}

	/**
	 * Sends two control requests, with "1" and "2" as the first argument, for the same logic_id.
	 * The state is formatted with width 4, and both carry the same RFID. Local activation is not
	 * changed here.
	 */
	private void SetLogicalStateMsg(Logical logical, int state) {
		String rFID = Utils.getRfid();

		// 发送逻辑开关的控制消息
		Msg msg = MsgFactory.getDeviceControlReqWithVal("1", logical.logic_id,
				DataUtil.toHexString(state, 4), rFID);
		KotiSuperApllication.getInstance().sendMsg(msg);
		msg = MsgFactory.getDeviceControlReqWithVal("2", logical.logic_id,
				DataUtil.toHexString(state, 4), rFID);

		KotiSuperApllication.getInstance().sendMsg(msg);
	}

	/**
	 * Only the two-argument editPos is called from this adapter.
	 */
	public interface OnEditListener {
		void editPos();
		void editPos(int position, boolean isEditLayout);
	}
}
