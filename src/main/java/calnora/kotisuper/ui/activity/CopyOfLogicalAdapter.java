/*
 * Shows a list of Logical rules and lets the user edit one of them inline, converting between the
 * stored hex judge strings and on-screen widgets. Each row has an on/off icon, which sends control
 * messages, plus edit and delete buttons. Pressing edit stores the row in the static edit_pos and
 * redraws the list. getView then calls editLayout for that row, which binds the row's editor
 * widgets into shared fields once and loads its LogicalJudge list through DataManage. It decodes
 * time judges into calendar, cyclePos and the weekday boxes, and sensor judges into spinner
 * selections. The ok button encodes the widgets back into that same judge list through getTypeLj
 * and saves it with DataManage.updateLogical.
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
 * The class is its own click listener for the editor's time, add-items and ok buttons, which are
 * wired in initEditll.
 */
public class CopyOfLogicalAdapter extends BaseAdapter  implements View.OnClickListener{
	private static final String TAG = "LogicalAdapter";
	private List<Logical> mLogicals;
	private LogicalControll mContext;	
	private static final String ON = "0001";
	private static final String OFF = "0000";
	/**
	 * Index of the one row whose editor is expanded, or -1 for none. It is static, so every
	 * instance of this adapter shares it. It returns to -1 only after a successful save.
	 */
	public static int edit_pos = -1;

	/**
	 * 时间选择器
	 */
	WheelMain wheelMain;
	LinearLayout zou_ll;
	CheckBox zou7, zou6, zou5, zou4, zou3, zou2, zou1;
	/**
	 * 意图：情景按钮
	 */
	Button time_bt,add_logic_items_bt, ok_bt, add_sensor_bt;
	EditText name_et;
	/**
	 * 周期,传感器，1级2级3级判断
	 */
	Spinner cycle_sp,sensor1_val_sp, sensor2_val_sp, sensor3_val_sp,  sensor1_jduge_sp, sensor2_jduge_sp, sensor3_jduge_sp,  sensor_sp;
	LinearLayout sensor_ll; 
	/**
	 * 意图spinner
	 */
	List<HashMap<String, String>> list_sensor,list_cycle, jdugeList, sensor1ValList, sensor2ValList, sensor3ValList;
	SimpleAdapter cyclAdapter,sensorlAdapter,judge1Adapter,judge2Adapter,judge3Adapter,value1Adapter,value2Adapter,value3Adapter;
	/**
	 * 判断条件,传感器值
	 */
	String[] judges = {">", "<", "=", "≥", "≤" } ;
	Integer[] sensor1Vals,  sensor2Vals, sensor3Vals ;
	/**
	 * 对话框
	 */
	CustomDialog tipDialog ;
	HiDevice sensorDevice;
	ArrayList<HiDevice> sensorDevices;
	RegThreadListenerThread regThreadListenerThread;
	/**
	 * Selected index of the cycle spinner, in the order built in initEditll: 0 none, 1 every day,
	 * 2 every week, 3 every month, 4 every year. getFormatTime, getJvByCurrentTime and onClick all
	 * branch on it.
	 */
	int cyclePos;
	/**
	 * These two flags are cleared by the edit button so the next editLayout rebinds widgets from
	 * the newly expanded row instead of keeping references to an earlier row's views.
	 */
	boolean isInitSensorSp = false;
	boolean isInitEditLayout = false;
	DateFormat dateFormat;
	Calendar calendar;
	/**
	 * 逻辑判断集合
	 */
	private List<LogicalJudge> mLogicalJudges;
	OnEditListener onEditListener;
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setOnEditListener(OnEditListener onEditListener){
		this.onEditListener=onEditListener;
	}
	public CopyOfLogicalAdapter(LogicalControll context,
			List<Logical> list) {
		 mLogicals = list;
		 mContext=context;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Logical logical=mLogicals.get(position);
		ViewHolder holder = null;
		
		// The listeners are attached once per inflated view and read the row index from the view
		// tag. Each bind below refreshes that tag, so a recycled view acts on its current row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.calendar_listview_item, null);
			
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
			holder.mTextView = (TextView) convertView.findViewById(R.id.scene_name);
			
			holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
			holder.edit_ll=(LinearLayout) convertView.findViewById(R.id.edit_ll);
			
			holder.edit_bt=(Button) convertView.findViewById(R.id.edit_bt);
			holder.del_bt=(Button) convertView.findViewById(R.id.del_bt);
			
			holder.item_right.setVisibility(View.GONE);
			
			holder.mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Asks for the opposite of the row's current activation. The local Logical is
					// not modified here, so the icon keeps its old state until the list data is
					// changed and redrawn.
					Logical logical = mLogicals.get((Integer) v.getTag());
					if (logical.activation.intValue() == Logical.STATE_OFF) {
						SetLogicalStateMsg(logical, Logical.STATE_ON);
					} else {
						SetLogicalStateMsg(logical, Logical.STATE_OFF);
                    }
				}
			});
			holder.edit_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					// Setting edit_pos before notifyDataSetChanged makes the redraw expand this
					// row and collapse any other.
					edit_pos=position;
					Log.e(TAG, "edit_pos="+edit_pos);
					CopyOfLogicalAdapter.this.notifyDataSetChanged();
					isInitSensorSp = false ;
					isInitEditLayout = false;
					// Called without a null check, so setOnEditListener must be called before any
					// edit button can be pressed.
					onEditListener.editPos(position, true);
				}
			});
			holder.del_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					/**
					 * 删除对话框
					 */
					Del_dialog delDialog=new Del_dialog(mContext, false, true, false, true, true,(Integer) v.getTag()) ;
					delDialog.mLefterBtn.setText(R.string.no);
					delDialog.right_button.setText(R.string.yes);
					delDialog.show();
				}
			});
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mTextView.setText(logical.name);
		holder.item_right.setVisibility(View.GONE);
		holder.mImageView.setTag(position);
		holder.edit_bt.setTag(position);
		holder.del_bt.setTag(position);
		
		// Every time the expanded row is rebound, editLayout runs again. Only the first run after
		// an edit click loads data.
		if (edit_pos==position) {
			Log.e(TAG, "编辑位置="+edit_pos);
			editLayout(logical,convertView);
			holder.edit_ll.setVisibility(View.VISIBLE);
		}else {
			holder.edit_ll.setVisibility(View.GONE);
		}
		
		if (logical.activation.intValue() == Logical.STATE_OFF) {
			holder.mImageView.setBackgroundResource(R.drawable.calendar_off);
		} else {
			holder.mImageView.setBackgroundResource(R.drawable.calendar_on);
		}

		return convertView;
	}
	/**
	 * 展示编辑布局
	 * @param m
	 * @param view
	 */
	private void editLayout(Logical m,final View view) {
		// The value is captured before initEditll sets the flag. The load below then happens once
		// per edit session, and later rebinds of this row return early, so unsaved input in the
		// widgets is kept.
		boolean isNewEdit = !isInitEditLayout;
		if (!isInitEditLayout) {
			initEditll(view);
		}
		if (!isNewEdit) {
			return;
		}
		 // The judge data comes from edit_pos rather than the parameter m.
		 Logical   mLogical = mLogicals.get(edit_pos);
		 name_et.setText(mLogical.name);
		 try {
				 mLogicalJudges = DataManage.getLjList(mLogical);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 int ljSize  = mLogicalJudges.size();
		 for (int i = 0; i < ljSize; i++) {
			 LogicalJudge lj = mLogicalJudges.get(i);
			 // Judge type 0 is a time condition; any other type is a sensor condition tied to a
			 // device.
			 if (lj.judge_type.intValue() != 0) {
				 int sensorDevicePos = 0 ;
				 if (!isInitSensorSp) {
					initSensor(view);
				}
				 int sdSize = sensorDevices.size();
				 if (sdSize == 0) {
					 continue;
				 }
				 // Looks up the judge's device by device_id. If none matches, sensorDevicePos
				 // stays 0 and the first sensor device is selected.
				 for (int j = 0; j < sdSize; j++) {
					 if (sensorDevices.get(j).device_id.equals(lj.device_id)) {
						sensorDevicePos =  j ;
						break;
							}
				}
				 sensorDevice = sensorDevices.get(sensorDevicePos);
				 // The sensor spinner's entry 0 is the "no select" placeholder, so device j sits
				 // at spinner position j+1.
				 sensor_sp.setSelection(sensorDevicePos +1);	
				initSensorData(lj);
				}else {
					// getCalendarByJv also sets cyclePos from the type prefix, which is why the
					// spinner is set after it.
					calendar=getCalendarByJv(lj.judge_value);
					cycle_sp.setSelection(cyclePos);
					if (cyclePos==2) {
						zou_ll.setVisibility(View.VISIBLE);
						// Characters from index 14 on hold the weekday mask in hex. For example
						// "41" parses to 65, and initWeek then checks zou7 (64) and zou1 (1).
						Integer tempVal = Integer.parseInt(lj.judge_value.substring(14),16);
						initWeek(tempVal);
					}else{
						zou_ll.setVisibility(View.GONE);
					}
					time_bt.setText(getFormatTime(calendar, cyclePos));
				}
		}
		 
		// Position 0 clears sensorDevice, so ok_bt writes no sensor judges. Any other position p
		// selects sensorDevices.get(p-1), matching the list built in initEditll.
		sensor_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view1,
					int position, long id) {
				if (position == 0) {
					sensorDevice = null;
					sensor_ll.setVisibility(View.GONE);		
				}else {
					if (!isInitSensorSp) {
						initSensor(view);
					}
					sensor_ll.setVisibility(View.VISIBLE);
					sensorDevice = sensorDevices.get(position - 1);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Choosing a cycle with no calendar loaded starts from the current time. Position 0 only
		// updates cyclePos and leaves the time text as it is.
		cycle_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				cyclePos = position ;
				if (cyclePos > 0) {
					if (calendar == null) {
						calendar = Calendar.getInstance();
					}
					time_bt.setText(getFormatTime(calendar, position));
					if (cyclePos == 2) {
						zou_ll.setVisibility(View.VISIBLE);
					}else{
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
	 * Resolves the expanded row's editor widgets into the shared fields and fills the cycle and
	 * sensor spinners. This must run before any code in editLayout or onClick uses those fields.
	 */
	private void initEditll(View view) {
		isInitEditLayout = true;
		name_et=(EditText) view.findViewById(R.id.name_et);
		time_bt=(Button) view.findViewById(R.id.time_bt);
		time_bt.setOnClickListener(this);
		cycle_sp=(Spinner) view.findViewById(R.id.cycle_sp);
		sensor_sp=(Spinner) view.findViewById(R.id.sensor_sp);
		sensor_ll=(LinearLayout) view.findViewById(R.id.sensor_ll);
		zou_ll=(LinearLayout) view.findViewById(R.id.zou_ll);
		zou7=(CheckBox) view.findViewById(R.id.zou7);
		zou6=(CheckBox) view.findViewById(R.id.zou6);
		zou5=(CheckBox) view.findViewById(R.id.zou5);
		zou4=(CheckBox) view.findViewById(R.id.zou4);
		zou3=(CheckBox) view.findViewById(R.id.zou3);
		zou2=(CheckBox) view.findViewById(R.id.zou2);
		zou1=(CheckBox) view.findViewById(R.id.zou1);
		add_logic_items_bt=(Button) view.findViewById(R.id.add_logic_items_bt);
		add_logic_items_bt.setOnClickListener(this);
		ok_bt=(Button) view.findViewById(R.id.ok_bt);
		ok_bt.setOnClickListener(this);
		
		list_cycle = new ArrayList<HashMap<String, String>>();
		int[] cycles = { R.string.no_select, R.string.everyday,
				R.string.everyweek, R.string.everymonth, R.string.everyyear };

		// These five entries fix what each cyclePos value means throughout this class.
		for (int i = 0; i < 5; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemText",  mContext.getString(cycles[i]));
			list_cycle.add(map);
		}
		
		list_sensor = new ArrayList<HashMap<String, String>>(); 
		// Only devices of type 6 are offered. Their order here defines the mapping between spinner
		// positions and sensorDevices indexes.
		sensorDevices = DataManage.getDeviceByType(6);
		int size = sensorDevices.size();
		// Starting at -1 puts the "no select" placeholder at position 0, ahead of the devices.
		for (int i = -1; i < size; i++) {
			if (i==-1) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ItemText",  mContext.getString(R.string.no_select));
				list_sensor.add(map);
			}else {
				HashMap<String, String> map = new HashMap<String, String>();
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
	 * Checks the boxes from the bitmask by subtracting from the highest bit down: zou7 is 64 and
	 * zou1 is 1. For example 21 checks zou5 (16), zou3 (4) and zou1 (1), and clears the rest.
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
	 * 获取星期选择值
	 * @return
	 */
	private String getWeekStr() {
		int val=0;
		if (zou1.isChecked()) {
			val++;
		}
		if (zou2.isChecked()) {
			val+=2;
		}
		if (zou3.isChecked()) {
			val+=4;
		}
		if (zou4.isChecked()) {
			val+=8;
		}
		if (zou5.isChecked()) {
			val+=16;
		}
		if (zou6.isChecked()) {
			val+=32;
		}
		if (zou7.isChecked()) {
			val+=64;
		}
		return DataUtil.toHexString(val, 2);
	}


	/**
	 * 以传感器重绘item
	 * @param lj
	 */
	private void initSensorData(LogicalJudge lj) {
		String type = lj.judge_value.substring(0, 2);
		String valStr = lj.judge_value.substring(2);
		Integer val = (new BigInteger(valStr, 16)).intValue();
		
		String judge = lj.judge;	
		int judgePos = 0;
		// An operator not found in judges leaves judgePos at 0, which is ">".
		for (int i = 0, length = judges.length; i < length; i++) {
			if (judges[i].equals(judge)) {
				judgePos = i;
				break;
			}
		}
		
		// Subtype "01" maps to the sensor3 spinners, "02" to sensor2 and "03" to sensor1, the same
		// pairing that ok_bt uses when writing. If the value is not in the list, the value spinner
		// is left unchanged. The +1 skips the placeholder, so for example 30 under "02" is
		// sensor2Vals index 3 and selection 4.
		if ("01".equals(type)) {
			sensor3_jduge_sp.setSelection(judgePos);
			for (int i = 0, length = sensor3Vals.length; i < length; i++) {
				if (sensor3Vals[i] == val) {
					sensor3_val_sp.setSelection(i+1);
					break;
				}
			}
		} 
		if ("02".equals(type)) {
			sensor2_jduge_sp.setSelection(judgePos);
			for (int i = 0, length = sensor2Vals.length; i < length; i++) {
				if (sensor2Vals[i] == val) {
					sensor2_val_sp.setSelection(i+1);
					break;
				}
			}
		} 
		if ("03".equals(type)) {
			sensor1_jduge_sp.setSelection(judgePos);
			for (int i = 0, length = sensor1Vals.length; i < length; i++) {
				if (sensor1Vals[i] == val) {
					sensor1_val_sp.setSelection(i+1);
					break;
				}
			}
		} 
	}
	
	/**
	 * Binds the six condition spinners and builds their lists. It has to run before
	 * initSensorData, because that method indexes sensor1Vals to sensor3Vals. It also makes the
	 * sensor panel visible.
	 */
	protected void initSensor(View view) {
		isInitSensorSp = true;
		sensor_ll.setVisibility(View.VISIBLE);		
		sensor1_jduge_sp=(Spinner) view.findViewById(R.id.sensor1_jduge_sp);
		sensor1_val_sp=(Spinner) view.findViewById(R.id.sensor1_val_sp);
		sensor2_jduge_sp=(Spinner) view.findViewById(R.id.sensor2_jduge_sp);
		sensor2_val_sp=(Spinner) view.findViewById(R.id.sensor2_val_sp);
		sensor3_jduge_sp=(Spinner) view.findViewById(R.id.sensor3_jduge_sp);
		sensor3_val_sp=(Spinner) view.findViewById(R.id.sensor3_val_sp);		
		
		// All three operator spinners share this one list, in the same order as judges, so a
		// spinner position indexes judges directly.
		jdugeList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < 5; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemText", judges[i]);
			jdugeList.add(map);
		}		
		// Each value list gets a "no select" first entry, so spinner position i+1 shows vals[i]
		// and position 0 means no condition. The first list runs from -20 to 50 in steps of 5 and
		// is labelled in ℃.
		sensor1Vals = new Integer[]{-20,-15,-10,-5,0,5,10,15,20,25,30,35,40,45,50};
		int length = sensor1Vals.length;
		sensor1ValList=new ArrayList<HashMap<String,String>>();
		HashMap<String, String> map =  new HashMap<String, String>();
		map.put("ItemText", mContext.getString(R.string.no_select));
		sensor1ValList.add(map);
		for (int i = 0; i < length; i++) {
			 map =  new HashMap<String, String>();
			map.put("ItemText", sensor1Vals[i]+"℃");
			sensor1ValList.add(map);
		}
		
		// Eleven entries from 0 to 100 in steps of 10, labelled %RH.
		sensor2Vals = new Integer[]{0,10,20,30,40,50,60,70,80,90,100} ;
		length = sensor2Vals.length;
		sensor2ValList=new ArrayList<HashMap<String,String>>();
		 map = new HashMap<String, String>();
		map.put("ItemText", mContext.getString(R.string.no_select));
		sensor2ValList.add(map);
		for (int i = 0; i < length; i++) {
			 map = new HashMap<String, String>();
			map.put("ItemText", sensor2Vals[i]+"%RH");
			sensor2ValList.add(map);
		}

		// Values 1 to 6 are stored and shown through the six string resources, in the same order.
		sensor3Vals = new Integer[]{1,2,3,4,5,6};
		String[] sensor3ValStrs = {mContext.getString(R.string.pm_you),mContext.getString(R.string.pm_lang),mContext.getString(R.string.pm_qingd),mContext.getString(R.string.pm_zhongd),mContext.getString(R.string.pm_weight),mContext.getString(R.string.pm_yanz)} ;
		 
		sensor3ValList=new ArrayList<HashMap<String,String>>();
		 map = new HashMap<String, String>();
		map.put("ItemText", mContext.getString(R.string.no_select));
		sensor3ValList.add(map);
		length = sensor3Vals.length;
		for (int i = 0; i < length; i++) {
			map = new HashMap<String, String>();
			map.put("ItemText", sensor3ValStrs[i]);
			sensor3ValList.add(map);
		}
		
		judge1Adapter=new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items,
				new String[] { "ItemText" }, new int[] { R.id.ItemText });
		judge2Adapter=new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items,
				new String[] { "ItemText" }, new int[] { R.id.ItemText });
		judge3Adapter=new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items,
				new String[] { "ItemText" }, new int[] { R.id.ItemText });
		value1Adapter=new SimpleAdapter(mContext, sensor1ValList, R.layout.spiner_items,
				new String[] { "ItemText" }, new int[] { R.id.ItemText });
		value2Adapter=new SimpleAdapter(mContext, sensor2ValList, R.layout.spiner_items,
				new String[] { "ItemText" }, new int[] { R.id.ItemText });
		value3Adapter=new SimpleAdapter(mContext, sensor3ValList, R.layout.spiner_items,
				new String[] { "ItemText" }, new int[] { R.id.ItemText });
		
		sensor1_jduge_sp.setAdapter(judge1Adapter);
		sensor2_jduge_sp.setAdapter(judge2Adapter);
		sensor3_jduge_sp.setAdapter(judge3Adapter);
		sensor1_val_sp.setAdapter(value1Adapter);
		sensor2_val_sp.setAdapter(value2Adapter);
		sensor3_val_sp.setAdapter(value3Adapter);

	
	}
	
	/**
	 * Expects at least 14 characters: a 2-character type, then year (4 hex digits), month, day,
	 * hour and minute (2 hex digits each). For example hour "0E" and minute "1E" give 14:30. Only
	 * NumberFormatException is caught; on it, the calendar keeps whatever fields were set before
	 * the failure.
	 */
	private Calendar getCalendarByJv(String judge_value) {
		Calendar calendar = Calendar.getInstance();
		try {
			String type = judge_value.substring(0, 2);
			// Type "03" means every day (1), "04" every week (2), "02" every month (3) and "01"
			// every year (4). An unknown type leaves cyclePos unchanged.
			if ("04".equals(type)) {
				cyclePos = 2;
			}
			if ("01".equals(type)) {
				cyclePos = 4;
			}
			if ("02".equals(type)) {
				cyclePos = 3;
			}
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
			// The month is reduced by one because Calendar months start at 0. Seconds and
			// milliseconds stay at their values from getInstance.
			calendar.set(year, month - 1, day, hour, min);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return calendar;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_bt:
			// A time cannot be picked until a cycle is chosen, because WheelMain is set up for the
			// selected cycle.
			if (cyclePos == 0) {
				mContext.showToast(R.string.select_cycle_first);
			}else {
				// 弹出选择值
				LayoutInflater inflater = LayoutInflater.from(mContext);
				final View timepickerview = inflater.inflate(
						R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(mContext);
				wheelMain = new WheelMain(mContext, timepickerview,true);
				wheelMain.screenheight = screenInfo.getHeight();

				wheelMain.initDateTimePicker(calendar, cyclePos);// 初始化时间
				// Both button handlers are empty. The dialog closes on either button, and the
				// chosen time is read back in the cancel and dismiss listeners below.
				AlertDialog alertDialog = new AlertDialog.Builder(mContext)
						.setTitle(R.string.choose_time)
						.setView(timepickerview)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (wheelMain != null) {
							calendar = wheelMain.getTime();
						}
						time_bt.setText(getFormatTime(
								calendar, cyclePos));
					}
				});
				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (wheelMain != null) {
							calendar = wheelMain.getTime();
						}
						time_bt.setText(getFormatTime(
								calendar, cyclePos));
					}
				});
			}
			break;
		case R.id.add_logic_items_bt:
			// Opens logical_add for the Logical being edited, passed as an intent extra.
			Intent it=new Intent(mContext, logical_add.class);
			it.putExtra(IntentExtraName.LOGICAL, mLogicals.get(edit_pos));
			mContext.startActivity(it);
			break;
		case R.id.ok_bt:
			// An empty name only sets a hint and aborts the save. A changed name that DataManage
			// already knows is cleared and aborts too. An unchanged name skips the duplicate
			// check, so a rule never clashes with itself.
			String name=name_et.getText().toString();
			if (NullUtils.isEmpty(name)) {
				name_et.setHint(R.string.not_null);
				return;
			}
			if (!(name.equals(mLogicals.get(edit_pos).name))&& DataManage.isSameLogicalName(name) ) {
				name_et.setText("");
				name_et.setHint(R.string.duplicate_name);
				return;
			}
			String judge_value;
			// The stored time value is the 14-character time encoding plus the 2-character weekday
			// mask, and the mask is appended for every cycle. When no cycle is chosen, an existing
			// time judge is left as it is in the list.
			if (cyclePos > 0) {			
				judge_value = getJvByCurrentTime(calendar,cyclePos)+getWeekStr();
				getTypeLj(mLogicalJudges, 0, "00", "=", judge_value, sensorDevice);
			}
			// Each value spinner that is not on the placeholder writes one judge. The value goes
			// in as a decimal string and getTypeLj converts it to hex.
			if (sensorDevice != null) {
				Integer sensor_val, judge_type;
				String judge;
				if (sensor3_val_sp.getSelectedItemPosition() != 0) {
					sensor_val = sensor3Vals[sensor3_val_sp.getSelectedItemPosition() - 1];
					judge_type = 1;
					judge = judges[sensor3_jduge_sp.getSelectedItemPosition()];
					getTypeLj(mLogicalJudges, judge_type, "01", judge, sensor_val + "", sensorDevice);					
				}
				if (sensor2_val_sp.getSelectedItemPosition() != 0) {
					sensor_val = sensor2Vals[sensor2_val_sp.getSelectedItemPosition() - 1];
					judge_type = 1;
					judge = judges[sensor2_jduge_sp.getSelectedItemPosition()];
					getTypeLj(mLogicalJudges, judge_type, "02", judge, sensor_val + "", sensorDevice);
				}
				if (sensor1_val_sp.getSelectedItemPosition() != 0) {
					sensor_val = sensor1Vals[sensor1_val_sp.getSelectedItemPosition() - 1];
					judge_type = 1;
					judge = judges[sensor1_jduge_sp.getSelectedItemPosition()];
					getTypeLj(mLogicalJudges, judge_type, "03", judge, sensor_val + "", sensorDevice);
				}			
			}
		    Logical  editLogical=mLogicals.get(edit_pos);
		    editLogical.name=name;
			// edit_pos is reset, collapsing the editor, only when DataManage.updateLogical reports
			// a positive result. Otherwise the editor stays open with the user's input.
			if (DataManage.updateLogical(editLogical, mLogicalJudges, mContext)>0) {
				edit_pos=-1;
				notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Finds an existing judge or creates one. A time judge (type 0) matches the first judge of
	 * type 0. A sensor judge must match both the type and the two-character subtype prefix of
	 * judge_value. The list is changed in place; the return value is not used by ok_bt.
	 */
	private LogicalJudge getTypeLj(List<LogicalJudge> mLogicalJudges, int judge_type,
			String judge_subtype, String judge, String judge_value,
			HiDevice sensorDevice) {
		LogicalJudge logicalJudge = null;
		int size = mLogicalJudges.size();
		for (int i = 0; i < size; i++) {
			LogicalJudge lj = mLogicalJudges.get(i);
			String subType = lj.judge_value.substring(0, 2);
			if (judge_type == lj.judge_type.intValue()) {
				if (judge_type == 0 ) { //周期判断只有一条那就是
					logicalJudge = lj ;
					break;
				}else {//传感器判断有多条
					if (subType.equals(judge_subtype)) {
						logicalJudge = lj;
						break;
					}
				}
			}		
		}
		String  judge_valueStr = null ;
		if (judge_type == 0) {
			judge_valueStr = judge_value ;
		}else {
			// For example subtype "02" with value "30" becomes "02" followed by 30 in hex at width
			// 8. This is the layout initSensorData parses back.
			judge_valueStr = judge_subtype + DataUtil.toHexString(Integer.parseInt(judge_value), 8);
		}
		if (logicalJudge == null) {
			String device_id;			
			// With no sensor device, the NullPointerException is caught and device_id becomes an
			// empty string, which is the case for a new time judge.
			try {
				device_id = sensorDevice.device_id;	
			} catch (Exception e) {
				device_id = "";
				e.printStackTrace();
			}	

			// A new judge gets a fresh UUID and the guid of the Logical being edited as its
			// parent.
			logicalJudge = new LogicalJudge(Utils.getUUID(), mLogicals.get(edit_pos).guid, judge_type, judge,
					judge_valueStr, device_id, new Integer(1));
			mLogicalJudges.add(logicalJudge);
		} else {			
			logicalJudge.judge_value = judge_valueStr;
			logicalJudge.judge = judge;
			// An existing time judge keeps its device_id. A sensor judge takes the currently
			// selected device.
			if (judge_type != 0 && sensorDevice != null) {
				logicalJudge.device_id = sensorDevice.device_id;
			}
		}
		
		return logicalJudge;
	}

	
	/**
	 * 按周期类型和时间生成判断值
	 * 
	 * @param position
	 *            周期位置
	 * @return 判断值字符串
	 */
	protected String getJvByCurrentTime(Calendar cal,int position) {
		StringBuilder sb = new StringBuilder();
		if (4 == position) {
			sb.append("01");
		}
		if (3 == position) {
			sb.append("02");
		}
		if (2 == position) {
			sb.append("04");
		} 
		if (1 == position) {
			sb.append("03");
		} 
		sb.append(DataUtil.toHexString(Integer.valueOf(cal.get(Calendar.YEAR)), 4));
		sb.append(DataUtil.toHexString(Integer.valueOf(cal.get(Calendar.MONTH) + 1), 2));
		sb.append(DataUtil.toHexString(Integer.valueOf(cal.get(Calendar.DAY_OF_MONTH)), 2));
		sb.append(DataUtil.toHexString(Integer.valueOf(cal.get(Calendar.HOUR_OF_DAY)), 2));
		sb.append(DataUtil.toHexString(Integer.valueOf(cal.get(Calendar.MINUTE)), 2));
		return sb.toString();
	}
	
	/**
	 * 根据当前时间和类型格式化时间字符串
	 * 
	 * @return 用于显示的时间数据
	 */
	protected String getFormatTime(Calendar calendar,int cyclePos) {
		String formatStr = null;
		switch (cyclePos) {
		case 4:
			/**
			 * 月-日 时:分
			 */
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			formatStr = dateFormat.format(calendar.getTime());
			break;
		case 3:
			/**
			 * 日 时:分
			 */
			dateFormat = new SimpleDateFormat("dd  HH:mm");
			formatStr = dateFormat.format(calendar.getTime());
			break;
		case 1:
		case 2:
			/**
			 * 时:分
			 */
			dateFormat = new SimpleDateFormat("HH:mm");
			formatStr = dateFormat.format(calendar.getTime());
			break;
		default:
			break;
		}
		return formatStr;
	}
	
	
	/**
	 * Holds the row's views so that a recycled convertView skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
        LinearLayout item_right,edit_ll;
		Button edit_bt,del_bt;
	}
	 
	/**
	 * Sends two control requests for the rule's logic_id, with the same state (hex, width 4) and
	 * RFID. They differ only in their first argument, "1" and "2".
	 */
	private void SetLogicalStateMsg(Logical logical, int state) {
		String rFID = Utils.getRfid();
		Msg msg = MsgFactory.getDeviceControlReqWithVal(
				"1", logical.logic_id,
				DataUtil.toHexString(state, 4), rFID);
		
		KotiSuperApllication.sendMsg(msg);
		
		msg = MsgFactory.getDeviceControlReqWithVal(
				"2", logical.logic_id,
				DataUtil.toHexString(state, 4), rFID);
		
		KotiSuperApllication.sendMsg(msg);
	}

	/**
	 * 编辑位置回调
	 */
	public interface OnEditListener {
		void editPos();
		void editPos(int pos,boolean b);
	}
	
	/**
	 * 内部类删除对话框
	 */
	class Del_dialog extends CustomDialog {
		Integer delPos;
		public Del_dialog(Context context,boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
				boolean isRightBt) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
		}

		private Del_dialog(Context context,boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
				boolean isRightBt, int delPos) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
			this.delPos = delPos;
			this.mMessage.setText(context.getString(R.string.is_del_item)+mLogicals.get(delPos).name );
		}
		
		@Override
		protected void performLeftBtn() {
			dismiss();
		}
		@Override
		protected void performRightBtn() {
			if (delPos != null) {
				boolean isDel = DataManage.delLogic(mLogicals.get(delPos), mContext);
				if(isDel){
					this.dismiss();
					notifyDataSetChanged();
				}
			} else {
				this.dismiss();
			}
		}
	}
}
