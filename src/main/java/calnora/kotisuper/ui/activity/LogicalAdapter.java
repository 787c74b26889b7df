/*
 * Backs a list of logic rules (Logical), one row per rule showing its name and an on/off image,
 * with an inline editor that opens only under the row whose index is in edit_pos. Tapping the
 * image sends a device-control message to flip the rule's activation, sometimes after a host
 * password dialog. The edit button stores the row in edit_pos and rebinds, so getView calls
 * editLayout, which looks up the editor widgets, loads the rule's LogicalJudge conditions from
 * DataManage and sets the spinners from them. The editor widgets, cyclePos, calendar, sensorDevice
 * and mLogicalJudges are adapter fields shared by that single open editor, and pressing OK turns
 * the spinners back into judges and saves them with DataManage.updateLogical.
 */
package calnora.kotisuper.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.db.LogicalJudge;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.RegThreadListenerThread;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;
import calnora.kotisuper.ui.view.time.ScreenInfo;
import calnora.kotisuper.ui.view.time.WheelMain;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

public class LogicalAdapter extends BaseAdapter implements View.OnClickListener{
	private static final String TAG = "LogicalAdapter";
	private List<Logical> mLogicals;
	private List<LogicalJudge> mLogicalJudges;
	private LogicalControll mContext;
	/**
	 * Index of the row whose editor is open, or -1 when none is open. It is static, so it survives
	 * across adapter instances, which is why the constructor logs its current value.
	 */
	public static int edit_pos = -1;
	private static final int OTHER_FLAG = 206;
	int flag = 0;
	/**
	 * While true, binding the edited row refills its editor from the stored judges in editLayout.
	 * The edit button sets it, and getView sets it again after binding the edited row or the row
	 * below it.
	 */
	public  boolean SUBLIST_FLUSH = true;	
	CustomDialog tipDialog;
	/**
	 * The list is held by reference, not copied. Every position-based lookup in this class,
	 * including edit_pos and the delete dialog's index, indexes into it.
	 */
	public LogicalAdapter(LogicalControll context,List<Logical> list)
	{
		Log.i(TAG, "-------edit_pos=="+edit_pos);
		mLogicals=list;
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final Logical logical=mLogicals.get(position);
		ViewHolder holder;
		if(convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.calendar_listview_item, null);
			holder = new ViewHolder();
			holder.mTextView=(TextView)convertView.findViewById(R.id.scene_name);
			holder.item_right=(LinearLayout)convertView.findViewById(R.id.item_right);
			holder.edit_ll=(LinearLayout)convertView.findViewById(R.id.edit_ll);
			holder.item_right.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
			
		}
		final ImageView mImageView=(ImageView)convertView.findViewById(R.id.image);
		mImageView.setOnClickListener(new View.OnClickListener() 
	    {	     		
	    	@Override
			public void onClick(View v) 
			{
	    	//	主机密码为32位且为首次点击时，弹出密码框
	    		
	    		if (Parameter.SP_HOST_PASS.length()==32) {				
	    			
	    				
				
				if(Parameter.FIRST_CLICK){					
					startDialog("OTHER");					
					
				}else{
					// The click only sends a request and does not change logical.activation. The
					// on/off image therefore changes only when the list is rebound with updated
					// data.
					if(logical.activation==Logical.STATE_OFF)
					{			
						SetLogicalStateMsg(logical,Logical.STATE_ON);
					}else
					{
						SetLogicalStateMsg(logical,Logical.STATE_OFF);
					}
				}
	    		}else {
					if(logical.activation==Logical.STATE_OFF)
					{			
						SetLogicalStateMsg(logical,Logical.STATE_ON);
					}else
					{
						SetLogicalStateMsg(logical,Logical.STATE_OFF);
					}
			} 										
			}				
		});
		Button edit_bt=(Button)convertView.findViewById(R.id.edit_bt);
		Button del_bt=(Button)convertView.findViewById(R.id.del_bt);												
		edit_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				// Opening a row clears both init flags so editLayout looks up the editor widgets
				// again inside the newly bound row. The shared widget fields would otherwise still
				// point at views from the row that was edited before.
				edit_pos=position;				
				SUBLIST_FLUSH=true;
				notifyDataSetChanged();
				isInitSensorSp = false;
				isInitEditLayout = false;
				onEditListener.editPos(position ,true);
			}
		});
		del_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// The last argument is the row index, which the dialog uses both for its prompt
				// text and for the delete.
				Del_dialog cd = new Del_dialog(mContext,false,true,false,true,true,position);				
				cd.mLefterBtn.setText(R.string.no);
				cd.right_button.setText(R.string.yes);
				cd.show();
				
			}
		});
		holder.mTextView.setText(logical.name);
		holder.item_right.setVisibility(View.GONE);		
		// Only the row matching edit_pos shows edit_ll. Every other row, recycled ones included,
		// has it hidden again, so at most one editor is visible.
		if(edit_pos==position)
		{
			if(SUBLIST_FLUSH)
			{
				editLayout(logical, convertView);				
			}			
			holder.edit_ll.setVisibility(View.VISIBLE);
		}else
		{
			holder.edit_ll.setVisibility(View.GONE);	
		}		
		if(logical.activation==Logical.STATE_OFF)
			mImageView.setBackgroundResource(R.drawable.calendar_off);
		else
			mImageView.setBackgroundResource(R.drawable.calendar_on);
		if(position == edit_pos || position==edit_pos+1)
		{
			SUBLIST_FLUSH= true;
		}
		return convertView;
	}
	/**
	 * Editor widgets and editor state shared by the one open row. cyclePos is 0 for no repeat and
	 * 1 to 4 for the choices built in initEditll, and calendar holds the chosen time.
	 */
	EditText name_et;
	Calendar calendar;
	DateFormat dateFormat;
	Spinner cycle_sp;
	SimpleAdapter cyclAdapter;
	WheelMain wheelMain;
	int cyclePos;
	Button time_bt;
	LinearLayout zou_ll;
	CheckBox zou1,zou2,zou3,zou4,zou5,zou6,zou7;

	/**
	 * Refills the editor from the judges stored for mLogicals.get(edit_pos), replacing
	 * mLogicalJudges. A judge with judge_type 0 drives the cycle spinner, time text and weekday
	 * boxes, and any other type drives the sensor spinner and the sensor rows. The spinner
	 * listeners are set after the selections, so the selections are already in place when the
	 * listeners are registered.
	 */
	private void editLayout(Logical logical,View view) {
		if(!isInitEditLayout)
		{
			initEditll(view);
		}	
		Logical mLogical =  mLogicals.get(edit_pos);
		name_et.setText(mLogical.name);
		try {
			// If loading throws, mLogicalJudges keeps whatever list it held before.
			mLogicalJudges = DataManage.getLjList(mLogical);			
		} catch (Exception e) {			
			e.printStackTrace();
		}
		int ljSize = mLogicalJudges.size();
		Log.i(TAG, "0mLogicalJudges.size()=="+mLogicalJudges.size());
		for (int i = 0; i < ljSize; i++) {			
			LogicalJudge lj = mLogicalJudges.get(i);
			// The sensor widgets are looked up on the first sensor judge only, which keeps a rule
			// with several sensor judges from rebuilding them each time.
			if(lj.judge_type!=0){		
				int sensorDevicePos = 0;				
				if(!isInitSensorSp)
				{					
					initSensor(view);
				}				
				int sdSize = sensorDevices.size();
				// If no sensor matches the judge's device_id, position 0 (the first sensor) is
				// used. With no sensors left, no sensor is selected.
				for (int j = 0; j < sdSize; j++) {
					if(sensorDevices.get(j).device_id.equals(lj.device_id))
					{
						sensorDevicePos = j;
						break;
					}					
				}
				sensorDevice = sdSize > 0 ? sensorDevices.get(sensorDevicePos) : null;
				// Spinner index 0 is the placeholder entry, so device j appears at index j+1.
				sensor_sp.setSelection(sdSize > 0 ? sensorDevicePos+1 : 0);
				initSensorData(lj);
				
			}else
			{
				// getCalendarByJv also sets cyclePos from the judge's two-character prefix, so the
				// next line depends on this call running first.
				calendar = getCalendarByJv(lj.judge_value);
				cycle_sp.setSelection(cyclePos);
				if(cyclePos == 2) {
					zou_ll.setVisibility(View.VISIBLE);
					// Characters from offset 14 onward are the weekday mask written by getWeekStr,
					// parsed as hex. For example, "41" gives 65, which checks zou7 and zou1.
					Integer tempVal = Integer.parseInt(lj.judge_value.substring(14),16);
				    initWeek(tempVal);
				}else {
					zou_ll.setVisibility(View.GONE);
				}
				
				time_bt.setText(getFormatTime(calendar, cyclePos));
			}			
		}
		sensor_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				
				// Index 0 means no sensor, so sensorDevice is cleared and the sensor panel is
				// hidden. On OK this leads to every sensor judge being removed.
				if(position==0){
					sensorDevice = null;
					sensor_ll.setVisibility(View.GONE);
				}else{
					if(!isInitSensorSp)
					{					
						initSensor(view);
					}
					sensor_ll.setVisibility(View.VISIBLE);
					// Positions are shifted by one because of the placeholder entry. sub_type 1
					// shows anisaldehyde_ll, and sub_type 0 hides it.
					sensorDevice = sensorDevices.get(position-1);
					Log.i(TAG, "sensorDevice.name:"+sensorDevice.name);
					Log.i(TAG, "sensorDevice.device_id:"+sensorDevice.device_id);
					switch (sensorDevice.sub_type) {
					case 0:
						anisaldehyde_ll.setVisibility(View.GONE);
						break;

					case 1:
						anisaldehyde_ll.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
					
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
				
				// Choosing any repeat mode makes sure calendar exists, defaulting to now, so that
				// getFormatTime and a later OK have a time to work with.
				if(cyclePos>0)
				{	if(calendar==null)
					  calendar = Calendar.getInstance();			
					time_bt.setText(getFormatTime(calendar, position));
					if(cyclePos == 2) {
						zou_ll.setVisibility(View.VISIBLE);
					}else {
						zou_ll.setVisibility(View.GONE);
					}
					
				}else
				{
					time_bt.setText("");
					zou_ll.setVisibility(View.GONE);
				}				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {		
				
			}
		});		
		
	}
	/**
	 * Looks up the editor views inside the row passed in and fills both spinner adapters. The
	 * sensor spinner lists the devices DataManage.getDeviceByType(6) returns at the moment it
	 * runs.
	 */
	private void initEditll(View view) {
		isInitEditLayout = true;
		name_et = (EditText)view.findViewById(R.id.name_et);
		time_bt  = (Button)view.findViewById(R.id.time_bt);
		time_bt.setOnClickListener(this);
		cycle_sp = (Spinner)view.findViewById(R.id.cycle_sp);
		sensor_sp = (Spinner)view.findViewById(R.id.sensor_sp);
		sensor_ll = (LinearLayout)view.findViewById(R.id.sensor_ll);
        anisaldehyde_ll = (LinearLayout)view.findViewById(R.id.anisaldehyde_ll); 
        zou_ll = (LinearLayout)view.findViewById(R.id.zou_ll);
        zou7 = (CheckBox)view.findViewById(R.id.zou7); 
        zou6 = (CheckBox)view.findViewById(R.id.zou6); 
        zou5 = (CheckBox)view.findViewById(R.id.zou5); 
        zou4 = (CheckBox)view.findViewById(R.id.zou4); 
        zou3 = (CheckBox)view.findViewById(R.id.zou3); 
        zou2 = (CheckBox)view.findViewById(R.id.zou2); 
        zou1 = (CheckBox)view.findViewById(R.id.zou1);        
	    add_logic_items_bt  = (Button)view.findViewById(R.id.add_logic_items_bt);
	    add_logic_items_bt.setOnClickListener(this);
	    ok_bt  = (Button)view.findViewById(R.id.ok_bt);
	    ok_bt.setOnClickListener(this);
	    // 名称按GBK编码最多32字节，超出部分截掉
	    InputFilter lengthFilter = new InputFilter() { 
	        @Override
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	        	CharSequence input = "Exception";
				try { // 得到目标字符串
	            	while(true) {
	            		SpannableStringBuilder builder = new
	            				SpannableStringBuilder(dest).replace(dstart, dend,
	            				source.subSequence(start, end));
	            		boolean isOver;
	            		if(builder.toString().getBytes("GBK").length > 32) {
	            			isOver = true;
	            		}else {
	            			isOver = false;
	            		}
	            		
	            		if(isOver) {
	            			end--;
	            			source = source.subSequence(start, end);
	            		}else {
	            			input = source;
	            			break;
	            		}
	            	}
				}catch(UnsupportedEncodingException ex) {
					
				}
			return input;
	        }
	    };  
		
	    name_et.setFilters(new InputFilter[] { lengthFilter }); 
		name_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The filter runs on the whole text. Writing back only when it changed stops the
				// loop, because the setText call fires this listener again but the second pass
				// finds nothing left to strip.
				String editable = name_et.getText().toString();  
				String str = stringFilter(editable.toString()); 
				if(!editable.equals(str)) {
					name_et.setText(str);
					name_et.setSelection(str.length());
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		name_et.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				 name_et.setFocusableInTouchMode(true);
				// Returning false lets the EditText handle the touch as usual after focus is
				// enabled.
				return false;
			}
		});

		list_cycle = new ArrayList<HashMap<String,String>>();
		// The index in this list becomes cyclePos. getJvByCurrentTime maps 1, 2, 3 and 4 to the
		// prefixes "03", "04", "02" and "01", and getCalendarByJv maps them back.
		int[] cycles = new int[]{
			R.string.no_select,
			R.string.everyday,
			R.string.everyweek,
			R.string.everymonth,
			R.string.everyyear,						
		};
		
		for (int i = 0; i < 5; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemText", mContext.getString(cycles[i]));
			list_cycle.add(map);
		}		
		list_sensor =  new ArrayList<HashMap<String,String>>();
		sensorDevices = DataManage.getDeviceByType(6);
		int size = sensorDevices.size();
		
		// Starting at -1 puts the placeholder first, so a device at list index i sits at spinner
		// index i+1.
		for (int i = -1; i < size; i++) {
			if(i==-1)
			{
			   HashMap<String, String> map = new HashMap<String, String>();
			   map.put("ItemText",mContext.getString(R.string.no_select));
			   list_sensor.add(map);
			}else
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ItemText",sensorDevices.get(i).name);
				list_sensor.add(map);
			}
			
		}
		SimpleAdapter cyclAdapter=new SimpleAdapter(mContext, list_cycle, R.layout.spiner_items, new String[]{"ItemText"}, new int[] { R.id.ItemText });	
		sensorlAdapter=new SimpleAdapter(mContext, list_sensor, R.layout.spiner_items, new String[]{"ItemText"}, new int[] { R.id.ItemText });		
		cycle_sp.setAdapter(cyclAdapter);
		sensor_sp.setAdapter(sensorlAdapter);		
	}
	
	/**
	 * Strips every character outside the allowed set, then removes a leading and a trailing plain
	 * space, using the Utils helpers to skip further blanks. For example, "a#b" becomes "ab". If
	 * only blanks remain after the leading space, the result is "".
	 */
	public String stringFilter(String str) throws PatternSyntaxException  {     
        // 只允许字母、数字、汉字、下划线和空白
        String regEx="[^a-zA-Z0-9\\s_\u4E00-\u9FA5]";                  
        Pattern p = Pattern.compile(regEx);                     
        String result = p.matcher(str).replaceAll("");
        // Only the character " " is tested at each end, so a tab or newline at either edge is
        // kept.
        if(result.length() != 0) { 
      	  if(" ".equals(result.substring(0,1))) {
      		  result = result.substring(1,result.length());
      		int position = Utils.findNextIsNotNull(result);
      		if(position == -1) {
                  return "";
              }
      		result = result.substring(position,result.length());      		
      	  }
      	  if(" ".equals(result.substring(result.length()-1,result.length()))) {
      		  result = result.substring(0,result.length()-1);
      		int position = Utils.findPreIsNotNull(result);
      		if(position!=-1) {
      		    result = result.substring(0, position+1);
      		}      		      		
      	  }
        }       
		return result;
		
    } 
    /**
     * Decodes the weekday mask by testing bits from 64 down to 1, subtracting each one that fits.
     * For example, 5 checks zou3 (4) and zou1 (1) and clears the other five boxes.
     */
    private void initWeek(Integer tempVal) {
		if(tempVal-64>=0) {  
			tempVal = tempVal - 64;
			zou7.setChecked(true);
		}else {
			zou7.setChecked(false);
		}
		if(tempVal-32>=0) {  
	    	tempVal = tempVal - 32;
			zou6.setChecked(true);
		}else {
			zou6.setChecked(false);
		}
		if(tempVal-16>=0) {  
	    	tempVal = tempVal - 16;
			zou5.setChecked(true);
		}else {
			zou5.setChecked(false);
		}
		if(tempVal-8>=0) {  
	    	tempVal = tempVal - 8;
			zou4.setChecked(true);
		}else {
			zou4.setChecked(false);
		}
		if(tempVal-4>=0) {  
	    	tempVal = tempVal - 4;
			zou3.setChecked(true);
		}else {
			zou3.setChecked(false);
		}
		if(tempVal-2>=0) {  
	    	tempVal = tempVal - 2;
			zou2.setChecked(true);
		}else {
			zou2.setChecked(false);
		}
		if(tempVal-1>=0) {  
	    	tempVal = tempVal - 1;
			zou1.setChecked(true);
		}else {
			zou1.setChecked(false);
		}
	}
	/**
	 * The inverse of initWeek: zou1 adds 1 and each following box doubles, up to zou7 adding 64.
	 * The sum is written as two hex digits, so all seven boxes checked gives 127.
	 */
	private String getWeekStr(){
		int val = 0;
		if(zou1.isChecked()) {  
	    	val = val + 1;	
		}
		if(zou2.isChecked()) {  
	    	val = val + 2;	
		}
		if(zou3.isChecked()) {  
	    	val = val + 4;	
		}
		if(zou4.isChecked()) {  
	    	val = val + 8;	
		}
		if(zou5.isChecked()) {  
	    	val = val + 16;	
		}
		if(zou6.isChecked()) {  
	    	val = val + 32;	
		}
		if(zou7.isChecked()) {  
	    	val = val + 64;	
		}
		return DataUtil.toHexString(val, 2);
	}
	
	class Del_dialog extends CustomDialog{
		Integer delPos;
		public Del_dialog(Context context, boolean isTitlell, boolean isMessageTv, boolean isContentEt,
				boolean isVerLineMsg, boolean isRightBt) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
		}
		/**
		 * The delete index is given only through this constructor. The public one leaves delPos
		 * null, so confirming just closes the dialog.
		 */
		private Del_dialog(Context context, boolean isTitlell, boolean isMessageTv, boolean isContentEt,
				boolean isVerLineMsg, boolean isRightBt,int delPos) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
			this.delPos=delPos;
			mMessage.setText(context.getString(R.string.is_del_item)+mLogicals.get(delPos).name);
		}
		@Override
		protected void performLeftBtn() {
				dismiss();
		}
		
		@Override
		protected void performRightBtn(){
			if(delPos!=null)
			{
				// On success the editor is closed and every remaining rule is renumbered from 1 in
				// list order through updateDSLIndex. If the delete fails, the dialog stays open.
				boolean isDel = DataManage.delLogic(mLogicals.get(delPos),
						mContext);
				if(isDel)
				{
					dismiss();
					edit_pos=-1;
					for (int i = 0; i < mLogicals.size(); i++) {
						DataManage.updateDSLIndex(mLogicals.get(i).logic_id, i+1,
								3);
					}
					LogicalAdapter.this.notifyDataSetChanged();
				}
				
			}
			else
			{
				dismiss();
			}
			
		}
	}
	Spinner sensor_sp;
	Integer[] sensor1Vals;
	Integer[] sensor2Vals;
	Integer[] sensor3Vals;
	Integer[] sensor4Vals;
	Spinner sensor1_jduge_sp;
	Spinner sensor1_val_sp;
	Spinner sensor2_jduge_sp;
	Spinner sensor2_val_sp;
	Spinner sensor3_jduge_sp;
	Spinner sensor3_val_sp;
	Spinner sensor4_jduge_sp;
	Spinner sensor4_val_sp;
	List<HashMap<String,String>> list_cycle;
	List<HashMap<String,String>> list_sensor;
	ArrayList<HiDevice> sensorDevices;
	HiDevice sensorDevice;
	LinearLayout sensor_ll;
	SimpleAdapter sensorlAdapter;
	LinearLayout anisaldehyde_ll;
	Button add_sensor_bt;
	Button add_logic_items_bt;
	Button ok_bt;
	/**
	 * Index 0 is the placeholder shown first in every operator spinner. Indexes 1 to 5 are the
	 * operators stored in LogicalJudge.judge, and initSensorData searches this array to find them.
	 */
	String[] judges = {"未选择",">","<","=",">=","<="};
	SimpleAdapter judge1Adapter;
	SimpleAdapter value1Adapter;
	SimpleAdapter judge2Adapter;
	SimpleAdapter value2Adapter;
	SimpleAdapter judge3Adapter;
	SimpleAdapter value3Adapter;
	SimpleAdapter judge4Adapter;
	SimpleAdapter value4Adapter;
	List<HashMap<String,String>> jdugeList;
	List<HashMap<String,String>> sensor1ValList;
	List<HashMap<String,String>> sensor2ValList;
	List<HashMap<String,String>> sensor3ValList;
	List<HashMap<String,String>> sensor4ValList;
	boolean isInitSensorSp = false;
	boolean isInitEditLayout = false;
	
	/**
	 * Builds the operator and value lists for four sensor rows. Value spinner index 0 is a
	 * placeholder, so a value at array index i appears at spinner index i+1.
	 */
	protected void initSensor(View view) {
    	isInitSensorSp = true;
    	sensor_ll.setVisibility(View.VISIBLE);
    	sensor1_jduge_sp = (Spinner) view.findViewById(R.id.sensor1_jduge_sp);
    	sensor1_val_sp = (Spinner) view.findViewById(R.id.sensor1_val_sp);
    	sensor2_jduge_sp = (Spinner) view.findViewById(R.id.sensor2_jduge_sp);
    	sensor2_val_sp = (Spinner) view.findViewById(R.id.sensor2_val_sp);
    	sensor3_jduge_sp = (Spinner) view.findViewById(R.id.sensor3_jduge_sp);
    	sensor3_val_sp = (Spinner) view.findViewById(R.id.sensor3_val_sp);
    	sensor4_jduge_sp = (Spinner) view.findViewById(R.id.sensor4_jduge_sp);
    	sensor4_val_sp = (Spinner) view.findViewById(R.id.sensor4_val_sp);
    	jdugeList = new ArrayList<HashMap<String,String>>();
    	for (int i = 0; i < judges.length; i++) {
    		HashMap<String, String> map = new HashMap<String, String>();
			map.put("ItemText", judges[i]);
			jdugeList.add(map);
		}
    	sensor1Vals = new Integer[15];
    	// Fifteen values in steps of 5 starting at -20, so the last is -20 + 14*5 = 50, each
    	// labelled with ℃.
    	for (int i = 0,j=-20; i < 15; i++,j+=5) {
    		sensor1Vals[i] = j;
		}
    	int length = sensor1Vals.length;
    	sensor1ValList = new ArrayList<HashMap<String,String>>(); 
    	HashMap<String, String> map = new HashMap<String, String>();
		map.put("ItemText", mContext.getString(R.string.no_select));
		sensor1ValList.add(map);
    	for (int i = 0; i < length; i++) {
    		HashMap<String, String> mapi = new HashMap<String, String>();
			mapi.put("ItemText", sensor1Vals[i]+"℃");
			sensor1ValList.add(mapi);
		}
    	
    	sensor2Vals = new Integer[11];
    	// Eleven values from 0 to 100 in steps of 10, each labelled %RH.
    	for (int i = 0,j = 0; i < 11; i++,j+=10) {
    		sensor2Vals[i] = j;
		}
    	
    	length = sensor2Vals.length;
    	sensor2ValList = new ArrayList<HashMap<String,String>>(); 
    	HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("ItemText", mContext.getString(R.string.no_select));
		sensor2ValList.add(map2);
    	for (int i = 0; i < length; i++) {
    		HashMap<String, String> mapi = new HashMap<String, String>();
			mapi.put("ItemText", sensor2Vals[i]+"%RH");
			sensor2ValList.add(mapi);
		}
    	
    	sensor3Vals = new Integer[6];
    	// Stores codes 1 to 6 paired by index with the six labels below. The stored value is the
    	// code, not the label.
    	for (int i = 0,j = 1; i < 6; i++,j++) {
    		sensor3Vals[i] = j;
		}
    	String[] sensor3ValStrs = new String[]{
    			mContext.getString(R.string.pm_you),
    			mContext.getString(R.string.pm_lang),
    			mContext.getString(R.string.pm_qingd),
    			mContext.getString(R.string.pm_zhongd),
    			mContext.getString(R.string.pm_weight),
    			mContext.getString(R.string.pm_yanz),
    			};
    	sensor3ValList = new ArrayList<HashMap<String,String>>();   	
    	HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("ItemText", mContext.getString(R.string.no_select));
		sensor3ValList.add(map3);	
		length = sensor3Vals.length;
    		for (int i = 0; i < length; i++) {
    			HashMap<String, String> mapi = new HashMap<String, String>();
    			mapi.put("ItemText", sensor3ValStrs[i]);
    			sensor3ValList.add(mapi);
    		}
    	
	    	// Like sensor3Vals, codes 1 to 6 paired by index with the six labels that follow.
	    	sensor4Vals = new Integer[6];
	    	for (int i = 0,j = 1; i < 6; i++,j++) {
	    		sensor4Vals[i] = j;
			}
	    	
        	String[] sensor4ValStrs = new String[]{
        			mContext.getString(R.string.formaldehyde_liang),
        			mContext.getString(R.string.formaldehyde_qingd),
        			mContext.getString(R.string.formaldehyde_weig),
        			mContext.getString(R.string.formaldehyde_gao),
        			mContext.getString(R.string.formaldehyde_yanz),
        			mContext.getString(R.string.formaldehyde_weix),
        			};
        	sensor4ValList = new ArrayList<HashMap<String,String>>();
	    	HashMap<String, String> map4 = new HashMap<String, String>();
			map4.put("ItemText", mContext.getString(R.string.no_select));
			sensor4ValList.add(map4);
			length = sensor4Vals.length;
	    	for (int i = 0; i < length; i++) {
	    		HashMap<String, String> mapi = new HashMap<String, String>();
				mapi.put("ItemText", sensor4ValStrs[i]);
				sensor4ValList.add(mapi);
			}
    	
        	judge1Adapter = new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items, new String[]{"ItemText"}, new int[] { R.id.ItemText });
        	judge2Adapter = new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items, new String[]{"ItemText"}, new int[] { R.id.ItemText });
        	judge3Adapter = new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items, new String[]{"ItemText"}, new int[] { R.id.ItemText });
        	judge4Adapter = new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items, new String[]{"ItemText"}, new int[] { R.id.ItemText });        	
        	value1Adapter = new SimpleAdapter(mContext, sensor1ValList, R.layout.spiner_items, new String[]{"ItemText"}, new int[] { R.id.ItemText });
        	value2Adapter = new SimpleAdapter(mContext, sensor2ValList, R.layout.spiner_items, new String[]{"ItemText"}, new int[] { R.id.ItemText });
        	value3Adapter = new SimpleAdapter(mContext, sensor3ValList, R.layout.spiner_items, new String[]{"ItemText"}, new int[] { R.id.ItemText });        	
        	value4Adapter = new SimpleAdapter(mContext, sensor4ValList, R.layout.spiner_items, new String[]{"ItemText"}, new int[] { R.id.ItemText });
    	
    		sensor1_jduge_sp.setAdapter(judge1Adapter);
    		sensor2_jduge_sp.setAdapter(judge2Adapter);
    		sensor3_jduge_sp.setAdapter(judge3Adapter);
    		sensor4_jduge_sp.setAdapter(judge4Adapter);    		
        	sensor1_val_sp.setAdapter(value1Adapter);
        	sensor2_val_sp.setAdapter(value2Adapter);
        	sensor3_val_sp.setAdapter(value3Adapter);
        	sensor4_val_sp.setAdapter(value4Adapter);        	
    		
    }
	
	
	/**
	 * Splits judge_value into a two-character prefix and a hex number, then selects the operator
	 * and value in the row that prefix maps to: "03" goes to sensor1, "02" to sensor2, "01" to
	 * sensor3 and "05" to sensor4. When nothing matches, the operator falls back to the
	 * placeholder and the value spinner is left as it was.
	 */
	private void initSensorData(LogicalJudge lj) {
		String type = lj.judge_value.substring(0, 2);
		String valStr = lj.judge_value.substring(2);
		// BigInteger parses hex strings of any length, and intValue keeps the low 32 bits, which
		// matches the 8 hex digits getTypeLj writes.
		Integer val = new BigInteger(valStr,16).intValue();
		String judge = lj.judge;
		int judgePos = 0;
		int length = judges.length;
		for (int i = 0; i < length; i++) 
		{
			if(judges[i].equals(judge))
			{
				judgePos = i;
				break;
			}
		}
		if("01".equals(type))
		{
			sensor3_jduge_sp.setSelection(judgePos);
			length = sensor3Vals.length;
			for (int i = 0; i < length; i++) {
				if(sensor3Vals[i]==val)
				{
					sensor3_val_sp.setSelection(i+1);
					break;	
				}
			}
		}
		if("02".equals(type))
		{
			sensor2_jduge_sp.setSelection(judgePos);
			length = sensor2Vals.length;
			for (int i = 0; i < length; i++) {
				if(sensor2Vals[i]==val)
				{
					sensor2_val_sp.setSelection(i+1);
					break;	
				}
			}
		}
		if("03".equals(type))
		{
			sensor1_jduge_sp.setSelection(judgePos);
			length = sensor1Vals.length;
			for (int i = 0; i < length; i++) {
				if(sensor1Vals[i]==val)
				{
					sensor1_val_sp.setSelection(i+1);
					break;	
				}
			}
		}
		if("05".equals(type))
		{
			sensor4_jduge_sp.setSelection(judgePos);
			length = sensor4Vals.length;
			for (int i = 0; i < length; i++) {
				if(sensor4Vals[i]==val)
				{
					sensor4_val_sp.setSelection(i+1);
					break;	
				}
			}
		}
		
	}
	/**
	 * Reads a time judge_value laid out as a two-character prefix, then hex year (4 digits),
	 * month, day, hour and minute (2 digits each). A prefix that matches none of the four leaves
	 * cyclePos unchanged. If a field is not valid hex, the calendar returned stays at the current
	 * time, because set runs only after every field has parsed.
	 */
	private Calendar getCalendarByJv(String judge_value) {
		Calendar calendar = Calendar.getInstance();
		try {	
			String type = judge_value.substring(0, 2);
			if("04".equals(type))	{		
				this.cyclePos=2;
			}
			if("01".equals(type))	{		
				this.cyclePos=4;
			}
			if("02".equals(type))	{		
				this.cyclePos=3;
			}
			if("03".equals(type))	{		
				this.cyclePos=1;
			}						
			String yearHex = judge_value.substring(2, 6);
			String monthHex = judge_value.substring(6, 8);
			String dayHex = judge_value.substring(8, 10);
			String hourHex = judge_value.substring(10, 12);
			String minute = judge_value.substring(12, 14);
			int year = Integer
					.parseInt(yearHex, 16);
			int month = Integer.parseInt(monthHex, 16);
			int day = Integer.parseInt(dayHex, 16);
			int hour = Integer
					.parseInt(hourHex, 16);
			int min = Integer.parseInt(minute, 16);
			// Calendar months are zero-based, so a stored month 1 becomes 0.
			calendar.set(year, month - 1, day, hour, min);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * Builds the 14-character time part of judge_value in the same layout getCalendarByJv reads.
	 * For example, with position 1, hour 8 and minute 30, it writes the prefix "03", then the
	 * year, month and day, then the two hex digits for 8 and for 30 (0x1E). A position of 0
	 * appends no prefix at all.
	 */
	protected String getJvByCurrentTime(Calendar cal,int position) {
		StringBuilder sb = new StringBuilder();
		
		if(4 == position)
		{
			sb.append("01");
		}
		if(3 == position)
		{
			sb.append("02");
		}
		if(2 == position)
		{
			sb.append("04");
		}
		if(1 == position)
		{
			sb.append("03");
		}	
		sb.append(DataUtil.toHexString(cal.get(Calendar.YEAR), 4));
		sb.append(DataUtil.toHexString(cal.get(Calendar.MONTH)+1, 2));
		sb.append(DataUtil.toHexString(cal.get(Calendar.DAY_OF_MONTH), 2));
		sb.append(DataUtil.toHexString(cal.get(Calendar.HOUR_OF_DAY), 2));
		sb.append(DataUtil.toHexString(cal.get(Calendar.MINUTE), 2));
		
		return sb.toString();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.time_bt:
			// Picking a time needs a repeat mode first, because WheelMain and getFormatTime both
			// depend on cyclePos.
			if (this.cyclePos == 0) {
				mContext.showToast(R.string.select_cycle_first);
			} else {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View timepickerview = inflater.inflate(R.layout.timepicker,
						null);
				ScreenInfo screenInfo = new ScreenInfo(mContext);
				wheelMain = new WheelMain(mContext, timepickerview, true);
				wheelMain.screenheight = screenInfo.getHeight();				
				wheelMain.initDateTimePicker(calendar,cyclePos);
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.choose_time)
						.setView(timepickerview)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {								
										dialog.dismiss();
										// calendar is replaced only when the dialog's OK is
										// pressed. Cancelling leaves the earlier time in place.
										if (wheelMain != null) {											
											calendar = wheelMain
													.getTime();
										}
										time_bt
												.setText(getFormatTime(calendar, cyclePos));
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}

			break;		
		case R.id.add_logic_items_bt:		
			Intent it = new Intent(mContext,logical_add.class);
			// Passes the Logical currently being edited, so this branch needs edit_pos to point at
			// a valid row.
			it.putExtra(IntentExtraName.LOGICAL, mLogicals.get(edit_pos));
			mContext.startActivity(it);
			break;
		case R.id.ok_bt:			
			// Validates the name, updates or removes each judge in mLogicalJudges to match the
			// editor, then saves. Keeping the rule's own unchanged name passes the duplicate
			// check, and the editor closes only when updateLogical reports a positive result.
			String name = name_et.getText().toString();
			if(NullUtils.isEmpty(name))
			{
				name_et.setHint(R.string.not_null);
				return;
			} else if (!name.equals(mLogicals.get(edit_pos).name)
					&& DataManage.isSameLogicalName(name)) {
				name_et.setText("");
				name_et.setHint(R.string.duplicate_name);
				return;
			}
			
			Log.i(TAG, "cyclePos=="+cyclePos);
			if(cyclePos>0)
			{
				// The time judge value is the 14 time characters plus the two-digit weekday mask,
				// 16 characters in total. The mask is appended whatever the cycle, but editLayout
				// reads it back only for cycle 2.
				String judge_value = getJvByCurrentTime(calendar, cyclePos)+getWeekStr();
				getTypeLj(mLogicalJudges, 0, "00", "=", judge_value , sensorDevice);
			}else
			{
				delSensorJudge0(mLogicalJudges);
			}			
			// Each sensor row is saved only when both its operator and its value are chosen.
			// Otherwise the judge with that row's prefix is removed. The "05" row counts only for
			// a device with sub_type 1, and with no device selected every sensor judge is dropped.
			if(sensorDevice!=null)
			{
				if(sensorDevice.sub_type == 1)
				{
					if(sensor4_val_sp.getSelectedItemPosition()!=0&&sensor4_jduge_sp.getSelectedItemPosition()!=0)
					{
							Integer judge_value = sensor4Vals[sensor4_val_sp.getSelectedItemPosition()-1];
							String judge = judges[sensor4_jduge_sp.getSelectedItemPosition()];
							getTypeLj(mLogicalJudges, 1, "05", judge, judge_value+"", sensorDevice);						
					}else
					{
						delSensorJudge1(mLogicalJudges, "05");	
					}
				}else
				{
					delSensorJudge1(mLogicalJudges, "05");
				}
					if(sensor3_val_sp.getSelectedItemPosition()!=0&&sensor3_jduge_sp.getSelectedItemPosition()!=0)
					{
							Integer judge_value = sensor3Vals[sensor3_val_sp.getSelectedItemPosition()-1];
							String judge = judges[sensor3_jduge_sp.getSelectedItemPosition()];
							getTypeLj(mLogicalJudges, 1, "01", judge, judge_value+"", sensorDevice);						
					}else
					{
						delSensorJudge1(mLogicalJudges, "01");	
					}
					if(sensor2_val_sp.getSelectedItemPosition()!=0&&sensor2_jduge_sp.getSelectedItemPosition()!=0)
					{
							Integer judge_value = sensor2Vals[sensor2_val_sp.getSelectedItemPosition()-1];
							String judge = judges[sensor2_jduge_sp.getSelectedItemPosition()];
							getTypeLj(mLogicalJudges, 1, "02", judge, judge_value+"", sensorDevice);						
					}else
					{
						delSensorJudge1(mLogicalJudges, "02");	
					}
					if(sensor1_val_sp.getSelectedItemPosition()!=0&&sensor1_jduge_sp.getSelectedItemPosition()!=0)
					{
							Integer judge_value = sensor1Vals[sensor1_val_sp.getSelectedItemPosition()-1];
							String judge = judges[sensor1_jduge_sp.getSelectedItemPosition()];
							getTypeLj(mLogicalJudges, 1, "03", judge, judge_value+"", sensorDevice);
					}else
					{
						delSensorJudge1(mLogicalJudges, "03");	
					}
					
			}else
			{
				delSensorJudge(mLogicalJudges);
			}						
			Logical editLogical = mLogicals.get(edit_pos);
			editLogical.name = name;
			long result = DataManage.updateLogical(editLogical, mLogicalJudges, mContext);
			if (result>0) {
				edit_pos = -1;
				notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}
	private void delSensorJudge(List<LogicalJudge> mLogicalJudges) {
		 int size = mLogicalJudges.size();
		 // Walking backwards lets remove(i) run without shifting indexes that have not been
		 // visited yet.
		 for (int i = size-1; i>=0; i--) {
			 if(mLogicalJudges.get(i).judge_type==1)
			 mLogicalJudges.remove(i);
		}
	}
	
	private void delSensorJudge0(List<LogicalJudge> mLogicalJudges) {
		 int size = mLogicalJudges.size();
		 for (int i = size-1; i>=0; i--) {
			 if(mLogicalJudges.get(i).judge_type==0)
			 mLogicalJudges.remove(i);
		}
	}
	private void delSensorJudge1(List<LogicalJudge> mLogicalJudges,String subType) {
		 // Decrementing i after a removal re-checks the element that slid into slot i. Time judges
		 // are never removed here, even when their prefix matches.
		 for (int i = 0; i<mLogicalJudges.size(); i++) { 
			if(subType.equals(mLogicalJudges.get(i).judge_value.substring(0,2))&&mLogicalJudges.get(i).judge_type!=0)
			 mLogicalJudges.remove(i--);
		}
	}
	/**
	 * Updates the first judge of the same type in place. For sensor judges the two-character
	 * prefix must match as well, while for time judges the first type-0 judge matches whatever its
	 * prefix. If none matches, a new judge is appended for the edited rule's guid.
	 */
	private LogicalJudge getTypeLj(List<LogicalJudge> mLogicalJudges,
			int judge_type, String judge_subtype, String judge,String judge_value,
			HiDevice sensorDevice) {
		int size = mLogicalJudges.size()	;	
		LogicalJudge logicalJudge  = null; 
		for (int i = 0; i < size; i++) {
			LogicalJudge lj = mLogicalJudges.get(i);
			String subType = lj.judge_value.substring(0, 2);
			if(judge_type==lj.judge_type)
			{
				if(judge_type==0)
				{
					logicalJudge = lj;
					break;
				}else
				{
					if(subType.equals(judge_subtype))
					{
						logicalJudge = lj;
						break;
					}
				}
				
			}
		}
		if(judge_type!=0){
			// A sensor value arrives as a decimal string and is stored as the prefix plus the
			// number formatted by toHexString with width 8. For example, "50" in row "02" becomes
			// "02" followed by the digits for 0x32.
			judge_value = judge_subtype + DataUtil.toHexString(Integer.parseInt(judge_value), 8);
		}
		if(logicalJudge==null){
			String device_id = null;
			try {
				// With no sensor selected, this access throws and the new judge gets an empty
				// device_id, which also happens for the time judge.
				device_id = sensorDevice.device_id;
			} catch (Exception e) {
				device_id = "";
				e.printStackTrace();
			}
			logicalJudge = new LogicalJudge(Utils.getUUID(),mLogicals.get(edit_pos).guid,
					judge_type, judge, judge_value, device_id, 1)	;
			mLogicalJudges.add(logicalJudge);
		}else{
			logicalJudge.judge_value = judge_value;
			logicalJudge.judge = judge;
			if(sensorDevice!=null)
			{
				logicalJudge.device_id=sensorDevice.device_id;
			}
			
		}
		return logicalJudge;
	}
	
	/**
	 * Cycles 1 and 2 show only hours and minutes, cycle 3 adds the day, and cycle 4 adds month and
	 * day. Any other value returns null.
	 */
	protected String getFormatTime(Calendar calendar2, int cyclePos2) {
		String formatStr = null;
		SimpleDateFormat dateFormat;
		switch (cyclePos2) {
		case 1:
		case 2:
			dateFormat = new SimpleDateFormat("HH:mm");
			formatStr = dateFormat.format(calendar2.getTime());
			break;
		case 3:
			dateFormat = new SimpleDateFormat("dd  HH:mm");
			formatStr = dateFormat.format(calendar2.getTime());
		    break;
		case 4:
			 dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			formatStr = dateFormat.format(calendar2.getTime());
			break;

		default:
			break;
		}
		return formatStr;
	}
	private void SetLogicalStateMsg(Logical logical,int state)
	{
		 String rFID = Utils.getRfid();
		 // The target state is sent as 4 hex digits, for example 1 becomes the digits for 0x0001,
		 // together with the rule's logic_id and the current RFID.
		 Msg msg = MsgFactory.getDeviceControlReqWithVal("1", logical.logic_id, DataUtil.toHexString(state, 4), rFID);
		 KotiSuperApllication.sendMsg(msg);
		 
	}
	/**
	 * Holds only the name, item_right and edit_ll views. The image and the edit and delete buttons
	 * are looked up again on each bind.
	 */
	static class ViewHolder
	{
		TextView mTextView;
		LinearLayout item_right;
		LinearLayout edit_ll;
	}

	OnEditListener onEditListener;

	public void setOnEditListener(OnEditListener onEditListener) {

		this.onEditListener = onEditListener;

	}
	// 当当前所编辑的项目发生改变的时候调用的接口
	public interface OnEditListener {

		/**
		 * getView calls this overload with true when a row's edit button is pressed. The
		 * no-argument form is not called in this class.
		 */
		void editPos(int position ,boolean isVisiable);
		void editPos();

	}

	RegThreadListenerThread regThreadListenerThread;
	/**
	 * Opens the host password dialog at the bottom of the screen, full width and 60% of the
	 * display height. The dialog is given this adapter's handler.
	 */
	private void startDialog(final String type) {
	WindowManager manager = mContext.getWindowManager();
	Display display = manager.getDefaultDisplay();
	HostPwdDialog1 dialog = new HostPwdDialog1(mContext, type, handler);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// For example, a 1920-pixel-tall display gives a dialog 1152 pixels high.
			lp.height = (int) (display.getHeight() * 0.6);
			lp.width = display.getWidth();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setAttributes(lp);
			dialog.show();
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
		}
	};
}
