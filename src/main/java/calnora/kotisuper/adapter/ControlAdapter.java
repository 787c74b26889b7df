/*
 * Shows a list of Logical rules as rows that can expand, each with an on/off image that sends
 * control requests and a detail table built from the rule's judges loaded through DataManage.
 * getView inflates and binds each row's name, sizes and switch. changeImageVisable takes the
 * clicked row's view and collapses the row clicked before it. It then runs drawTableLine to drop
 * table rows that don't apply and logicItemContentInit to fill the time and sensor texts. Judge
 * values are hex strings whose first two characters pick their kind. The helpers share state
 * through mLogicalJudges, lj, cyclePos, calendar and Parameter.itemGjdText, so getCalendarByJv
 * must run before cyclePos is read.
 */
package calnora.kotisuper.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.HiLogic;
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.db.LogicalJudge;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.ScreenUtil;
import calnora.kotisuper.utils.Utils;

/**
 * Adapter for the list of Logical items. It inflates one view per position and keeps it in lmap
 * until the list is replaced; convertView is never used. Table rows removed from a cached view
 * stay removed on later calls.
 */
public class ControlAdapter extends BaseAdapter{

	private static final String TAG = "ControlAdapter";

	private Context mContext;
	private List<Logical> mList;
	/**
	 * Keyed by position in mList and filled only by getView; changeImageVisable later reads the
	 * holders stored as tags on these views.
	 */
	HashMap<Integer,View> lmap =new HashMap<Integer,View>();
	/**
	 * Judge count per position, written by drawTableLine; changeImageVisable reads the entry for
	 * mLastPosition, which its own earlier call wrote.
	 */
	HashMap<Integer,Integer> itemJudgeSize =new HashMap<Integer,Integer>();
	/**
	 * Scratch state shared by drawTableLine and logicItemContentInit; each call reloads it, so
	 * neither method may rely on the other's leftover values.
	 */
	private List<LogicalJudge> mLogicalJudges;
	private LogicalJudge lj ;
	/**
	 * Set by getCalendarByJv from the judge prefix: "03" gives 1, "04" gives 2, "02" gives 3, "01"
	 * gives 4; any other prefix leaves the value from an earlier judge.
	 */
	private int cyclePos;
	/**
	 * Starts at 0 and, with mLastView, records the row expanded by the last changeImageVisable
	 * call so the next click on another row can collapse it.
	 */
	private int mLastPosition;
	Calendar calendar;
	private View mLastView;
	private List<HiDevice> devList ;
	
	
	/**
	 * Stale cached views would show the old items, so the cache is cleared together with the list
	 * swap.
	 */
	public void setControlList(List<Logical> list){
		mList = list;
		lmap.clear();
	}
   /**
    * Temperature values initSensorData may show, in steps of 5; a decoded value not listed here is
    * shown as 0.
    */
   private Integer[] valsWd = new Integer[]{-20,-15,-10,-5,0,5,10,15,20,25,30,35,40,45,50};
   /**
    * Humidity values in steps of 10; as with temperature, an unlisted value is shown as 0.
    */
   private Integer[] valsSd= new Integer[]{0,10,20,30,40,50,60,70,80,90,100};
   /**
    * Indexed by value minus one, so a decoded value of 1 picks the first string; values outside
    * 1..6 leave the text empty.
    */
   private Integer[] valsPM=new Integer[]{R.string.control_you,R.string.control_liang,R.string.control_qingwei,R.string.control_zhongdu,R.string.control_zhongdudu,R.string.control_yanzhongwuran};
   private String[] judges= new String[]{">","<","=","\ufffd\ufffd","\ufffd\ufffd"};
   /**
    * Read the same way as valsPM: value 1 maps to index 0, and anything outside 1..6 gives an
    * empty string.
    */
   private Integer[] valsAnisaldehyde=new Integer[]{R.string.control_liang,R.string.control_qingdu,R.string.control_weigao,R.string.control_gao,R.string.control_yanzhong,R.string.control_weixian};


	/**
	 * The list must be non-null, since getCount and getItem use it directly.
	 */
	public ControlAdapter(Context context,List<Logical> list) {
		mContext =context;
		mList =list;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setControlList replaces the list.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v= null;
		ViewHolder holder;
		// Views are cached by position, not recycled. setControlList swaps mList and clears lmap,
		// so views are built again for the new items.
		if(lmap.get(position)==null){
			v = LayoutInflater.from(mContext).inflate(R.layout.subcontrol_listview_item, null);
			holder = new ViewHolder();
			
			holder.mTextView =(TextView) v.findViewById(R.id.control_name);
			holder.timeTV = (TextView)v.findViewById(R.id.timeTV);
			holder.judgeTV = (TextView)v.findViewById(R.id.judgeTV);
			holder.judgesensorTV = (TextView)v.findViewById(R.id.judgesensorTV);
			holder.judge_gjdTV= (TextView)v.findViewById(R.id.judge_gjdTV);
			holder.beizhuLeftTV =(TextView)v.findViewById(R.id.beizhuTV);
			//all view
			holder.top_ll =(LinearLayout)v.findViewById(R.id.top_ll);
			holder.edit_ll = v.findViewById(R.id.edit_ll);
			//sensor
			holder.ll_control_sensor =(LinearLayout)v.findViewById(R.id.ll_control_sensor);
			holder.ll_control_sensor_content =(LinearLayout)v.findViewById(R.id.ll_control_sensor_content);
			//gjd
			holder.ll_control_gjd =(LinearLayout)v.findViewById(R.id.ll_control_gjd);
			holder.ll_control_gjd_content =(LinearLayout)v.findViewById(R.id.ll_control_gjd_content);
			
			holder.controlName =(TextView)v.findViewById(R.id.control_name);
			holder.control_all=(LinearLayout)v.findViewById(R.id.control_all);
			holder.controlShow =(ImageView)v.findViewById(R.id.controlLvIV);
			holder.mImageView =(ImageView)v.findViewById(R.id.image);
			holder.tr_beizhu = (TableRow)v.findViewById(R.id.tr_control_beizhu);
			holder.tab_layout = (TableLayout)v.findViewById(R.id.control_tablelayout);
			holder.tv_beizhu =(TextView)v.findViewById(R.id.tv_beizhu);
			holder.cycleTmTv =(TextView)v.findViewById(R.id.cycle_tm);
			holder.timeTv = (TextView)v.findViewById(R.id.time);
			holder.weekTv =(TextView)v.findViewById(R.id.week);
			holder.sensor_wenduTv =(TextView)v.findViewById(R.id.sensor_wendu);
			holder.sensor_shiduTv =(TextView)v.findViewById(R.id.sensor_shidu);
			holder.sensor_pmTv =(TextView)v.findViewById(R.id.sensor_pm);
			holder.sensor_anisaldehyde =(TextView)v.findViewById(R.id.sensor_anisaldehyde);
			holder.gjdTv = (TextView)v.findViewById(R.id.tv_gjd);
			holder.tr_time = (TableRow)v.findViewById(R.id.tr_control_time);
			holder.tr_judge = (TableRow)v.findViewById(R.id.tr_control_judge);
			
			holder.ll_control_judge_title = (LinearLayout)v.findViewById(R.id.ll_judge_title);
			holder.ll_control_judge_context = (LinearLayout)v.findViewById(R.id.ll_judge_context);
			
			holder.ll_beizhu1 = (LinearLayout)v.findViewById(R.id.ll_berzhu1);
			holder.ll_beizhu2 = (LinearLayout)v.findViewById(R.id.ll_berzhu2);
			
			holder.control_lineLL = (LinearLayout)v.findViewById(R.id.control_lineLL);
			
			holder.sensorNameTv  = (TextView) v.findViewById(R.id.sensor_judge);
			
			//image
			holder.controlTimeIV = (ImageView)v.findViewById(R.id.control_timeIV);
			holder.controlTiaoJIanIV = (ImageView)v.findViewById(R.id.control_tiaojianIV);
			holder.controlTiaoJianDotIV  = (ImageView)v.findViewById(R.id.control_tiaojian_dotIV);
			holder.controlTiaoJianDotIV2  = (ImageView)v.findViewById(R.id.control_tiaojian_dot2IV);
			holder.controlBeiZhuIV =(ImageView)v.findViewById(R.id.control_beizhuIV);
			
			holder.timeTitleLL = (LinearLayout)v.findViewById(R.id.control_time_titleLL);
			holder.timeContentLL = (LinearLayout)v.findViewById(R.id.control_time_contentLL);
			
			lmap.put(position, v);
			v.setTag(holder);
		}else{
		  v = lmap.get(position);
		  holder =(ViewHolder)v.getTag();
		}
		
		// Row height is 186/1440 of the screen height; multiplying first keeps the integer
		// division exact enough, e.g. 2560 × 186 / 1440 = 330.
		LinearLayout.LayoutParams top_allparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Parameter.SCREEN_HEIGHT*186/1440);
		holder.top_ll.setLayoutParams(top_allparams);
		
		ScreenUtil.setllViewSizeInScreen(holder.controlShow, 130, 130);
		ScreenUtil.setllViewSizeInScreen(holder.mImageView, 294, 81);
		//图标
		ScreenUtil.setllViewSizeInScreen(holder.controlTimeIV, 49, 49);
		ScreenUtil.setllViewSizeInScreen(holder.controlTiaoJIanIV, 49, 49);
		ScreenUtil.setllViewSizeInScreen(holder.controlTiaoJianDotIV, 20, 20);
		ScreenUtil.setllViewSizeInScreen(holder.controlTiaoJianDotIV2, 20, 20);
		ScreenUtil.setllViewSizeInScreen(holder.controlBeiZhuIV, 49, 49);
		// Declared final so the touch listener below can capture it; since a cached view is bound
		// again on each call, the listener is replaced each time and always sees the current item.
		final Logical logical = mList.get(position);
		holder.mTextView.setText(logical.name);
		holder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
		
		
		holder.timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.cycleTmTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.timeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.weekTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.judgeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.judgesensorTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.sensorNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.sensor_wenduTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.sensor_shiduTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.sensor_pmTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.sensor_anisaldehyde.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.judge_gjdTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.gjdTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.beizhuLeftTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.tv_beizhu.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		holder.timeTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_16SP);
		
		//image
		if(logical.activation==HiLogic.STATE_OFF){
			holder.mImageView.setImageResource(R.drawable.control_lvimage_off);
		}else{
			holder.mImageView.setImageResource(R.drawable.control_lvimage_on);
		}
		//开关
		holder.mImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// The handler returns true for every action, including ACTION_DOWN, which is what
				// keeps the later ACTION_UP coming to this listener.
				switch (ev.getAction()) {
				case MotionEvent.ACTION_UP:
					
					// Both connection and registration are checked before sending; if either
					// fails, a long toast with the matching string is shown instead.
					if (KotiSuperApllication.isConnection) {
						if (KotiSuperApllication.isRegistried) {
							// The request asks for the opposite of the current state: an off rule
							// is sent STATE_ON, anything else STATE_OFF.
							if (logical.activation ==Logical.STATE_OFF) {
								SetLogicalStateMsg(
										logical,
										HiLogic.STATE_ON);
							} else {
								SetLogicalStateMsg(
										logical,
										HiLogic.STATE_OFF);
							}
						} else {
							String str = mContext.getResources()
									.getString(R.string.no_register);
							Toast.makeText(mContext, str, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						String str = mContext.getResources().getString(
								R.string.no_connection);
						Toast.makeText(mContext, str, Toast.LENGTH_LONG)
								.show();
					}
				}
				return true;
			}
		});
		
		return v;
	}
	/**
	 * Fills itemJudgeSize, then removes the time, judge, sensor, gjd and remarks rows that don't
	 * apply and gives the remaining rows title/content weights.
	 */
	private void drawTableLine(int position,ViewHolder holder,Logical logical) {
		try {
			// If getLjList throws, the stack trace is printed and mLogicalJudges keeps the list
			// from the previous call.
			mLogicalJudges = DataManage.getLjList(logical);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int ljSize=mLogicalJudges.size();
		itemJudgeSize.put(position, ljSize);
		List<Integer> typeList = new ArrayList<Integer>();
		LogicalJudge condLj = null;
		// Collects each judge_type; 0 marks a time judge and 1 a condition judge, and the table
		// layout below depends only on which of these occur.
		for(int i=0;i<ljSize;i++){
			lj=mLogicalJudges.get(i);
			typeList.add(lj.judge_type);
			if(lj.judge_type==1){
				condLj = lj;
			}
			
		}
		// lp1/lp2 are for the first visible row and keep a 1px top margin; lp3/lp4 drop it for
		// following rows so borders don't double. Weights 1.4 and 8.6 split the width 14% to 86%.
		LinearLayout.LayoutParams lp1 =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT); 
		lp1.weight = 1.4f;
		lp1.setMargins(1, 1, 1, 1);
		
		LinearLayout.LayoutParams lp2 =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT); 
		lp2.weight = 8.6f;
		lp2.setMargins(0, 1, 1, 1);
		
		LinearLayout.LayoutParams lp3 =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT); 
		lp3.weight = 1.4f;
		lp3.setMargins(1, 0, 1, 1);
		
		LinearLayout.LayoutParams lp4 =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT); 
		lp4.weight = 8.6f;
		lp4.setMargins(0, 0, 1, 1);
		
		//判断类型为时间时
		if(typeList.contains(0)){
			holder.timeTitleLL.setLayoutParams(lp1);
			holder.timeContentLL.setLayoutParams(lp2);
		}else{
			holder.tab_layout.removeView(holder.tr_time);
		}
		
		
		if(typeList.contains(1)){
			
			// The judge row takes first-row margins only when no time row sits above it.
			if(!typeList.contains(0)){
				holder.ll_control_judge_title.setLayoutParams(lp1);
				holder.ll_control_judge_context.setLayoutParams(lp2);
			}else{
			
			   holder.ll_control_judge_title.setLayoutParams(lp3);
			   holder.ll_control_judge_context.setLayoutParams(lp4);
			}
			
		// condLj holds the last condition judge from the loop above, so only its first two hex chars
		// choose the sections. 01–03 keep the sensor block and 04 keeps the gjd block. A
		// judge_value shorter than 2 chars throws here.
		String	type =condLj.judge_value.substring(0, 2);
		if(!(type.contains("01")||type.contains("02")||type.contains("03"))){
			holder.tab_layout.removeView(holder.ll_control_sensor);
			holder.tab_layout.removeView(holder.ll_control_sensor_content);
		}
		
		if(!(type.contains("04"))){
			holder.tab_layout.removeView(holder.ll_control_gjd);
			holder.tab_layout.removeView(holder.ll_control_gjd_content);
		}
			
		}else{
			holder.tab_layout.removeView(holder.tr_judge);
		}
		
		// The remarks row is the first row only when neither a time nor a judge row is present;
		// otherwise it uses the following-row margins.
		if(!"".equals(logical.remarks)){
			if(typeList.contains(0)||typeList.contains(1)){
				holder.ll_beizhu1.setLayoutParams(lp3);
				holder.ll_beizhu2.setLayoutParams(lp4);
			}else{
				holder.ll_beizhu1.setLayoutParams(lp1);
				holder.ll_beizhu2.setLayoutParams(lp2);
			}
			holder.tr_beizhu.setVisibility(View.VISIBLE);
			holder.tv_beizhu.setText(logical.remarks);
		}else{
			holder.tab_layout.removeView(holder.tr_beizhu);
		}
		
	}

	/**
	 * Sends two requests for the same logic_id and the same 4-character hex state: first with "1",
	 * then with "2", using the same rfid.
	 */
	private void SetLogicalStateMsg(final Logical logical, int flag) {
		String rfid = Utils.getRfid();

		Msg msg = MsgFactory.getDeviceControlReqWithVal("1",
				logical.logic_id, DataUtil.toHexString(flag, 4),
				rfid);
		Log.i(TAG, "1msg=" + msg);
		KotiSuperApllication.getInstance().sendMsg(msg);
		
		msg = MsgFactory.getDeviceControlReqWithVal("2",
				logical.logic_id, DataUtil.toHexString(flag, 4),
				rfid);
		Log.i(TAG, "2msg=" + msg);
		KotiSuperApllication.getInstance().sendMsg(msg);
		
	}
	/**
	 * Decodes a weekday bitmask from the top bit down: 64 Sunday, 32 Saturday, 16 Friday, 8
	 * Thursday, 4 Wednesday, 2 Tuesday, 1 Monday. E.g. 65 gives Sunday then Monday. Subtracting in
	 * this order matches bit tests for values 0..127; with 0, weekTv keeps its previous text.
	 */
	private void initWeek(Integer tempVal,TextView weekTv) {
		String week=mContext.getString(R.string.control_week);
		if(tempVal-64>= 0){
			tempVal-=64;
			week +=mContext.getString(R.string.control_sunday);
			weekTv.setText(week);
		}
		if(tempVal-32>= 0){
			tempVal-=32;
			week +=mContext.getString(R.string.control_saturday);
			weekTv.setText(week);
		}
		if(tempVal-16>= 0){
			tempVal-=16;
			week +=mContext.getString(R.string.control_friday);
			weekTv.setText(week);
		}
		if(tempVal-8>= 0){
			tempVal-=8;
			week +=mContext.getString(R.string.control_thursday);
			weekTv.setText(week);
		}
		if(tempVal-4>= 0){
			tempVal-=4;
			week +=mContext.getString(R.string.control_wednesday);
			weekTv.setText(week);
		}
		if(tempVal-2>= 0){
			tempVal-=2;
			week +=mContext.getString(R.string.control_tuesday);
			weekTv.setText(week);
		}
		if(tempVal-1>= 0){
			tempVal-=1;
			week +=mContext.getString(R.string.control_monday);
			weekTv.setText(week);
		}
	}

	
	

	/**
	 * Filled once for each inflated row and stored as the row view's tag, so getView and
	 * changeImageVisable can reach the child views without searching again.
	 */
	static class ViewHolder{
		TextView mTextView;//title(logical)
		TextView controlName;
		ImageView mImageView;
		ImageView controlShow;
		TextView cycleTmTv;
		TextView timeTv;
		TextView weekTv;
		TextView judgeTV;
		TextView timeTV;
		TextView judgesensorTV;
		TextView judge_gjdTV;
		TextView tv_beizhu; 
		TextView beizhuLeftTV;
		
		LinearLayout  control_all;
		LinearLayout top_ll;
		View edit_ll;
		LinearLayout ll_control_sensor;
		LinearLayout ll_control_sensor_content;
		TextView sensorNameTv; 
		TextView sensor_pmTv; 
		TextView sensor_anisaldehyde; 
		TextView sensor_shiduTv; 
		TextView sensor_wenduTv; 
		
		LinearLayout ll_control_gjd;
		LinearLayout ll_control_gjd_content;
		TextView  gjdTv;
		
		TableRow tr_time;
		TableRow tr_beizhu;
		TableRow tr_judge;
		
		LinearLayout ll_control_judge_context;
		LinearLayout ll_control_judge_title;
		LinearLayout control_lineLL;
		
		LinearLayout ll_beizhu1;
		LinearLayout ll_beizhu2;
		
		TableLayout tab_layout;
		
		ImageView controlTimeIV;
		ImageView controlTiaoJIanIV;
		ImageView controlTiaoJianDotIV;
		ImageView controlTiaoJianDotIV2;
		ImageView controlBeiZhuIV;
		
		LinearLayout timeTitleLL;
		LinearLayout timeContentLL;
	} 
	
	 /**
	  * Builds a time judge value: a 2-character cycle code (position 4→"01", 3→"02", 2→"04",
	  * 1→"03", the reverse of getCalendarByJv), then a 4-character hex year and 2-character hex
	  * month, day, hour and minute. The month gets +1 because Calendar months start at 0.
	  */
	 protected String getJvByCurrentTime(Calendar cal, int position) {
			StringBuilder sb = new StringBuilder();
			if(4==position){
				sb.append("01");//年
			}
			if(3==position){
				sb.append("02");//月
			}
			if(2==position){
				sb.append("04");//周
			}
		    if(1==position){
		    	sb.append("03");//日
		    }
		
		sb.append(DataUtil.toHexString(cal.get(Calendar.YEAR), 4));// 年
		sb.append(DataUtil.toHexString(cal.get(Calendar.MONTH)+1, 2));// 月
		sb.append(DataUtil.toHexString(cal.get(Calendar.DAY_OF_MONTH), 2));// 日
		
		sb.append(DataUtil.toHexString(cal.get(Calendar.HOUR_OF_DAY), 2));// 时
		sb.append(DataUtil.toHexString(cal.get(Calendar.MINUTE), 2));// 分
		return sb.toString();
	}
	 /**
	  * Picks the display pattern by cycle: 1 and 2 show only hours and minutes, 3 adds the day of
	  * month, 4 adds month and day; any other value returns null.
	  */
	 protected String getFormatTime(Calendar cal, int cyclePos) {
			String mTime =null;
			switch (cyclePos) {
			case 1:
				SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm"); // 定义格式，不显示毫秒
				mTime= dateFormat1.format(cal.getTime());
				break;

			case 2:
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm"); // 定义格式，不显示毫秒
				mTime= dateFormat2.format(cal.getTime());
				break;
			case 3:
				SimpleDateFormat dateFormat3 = new SimpleDateFormat("dd  HH:mm"); // 定义格式，不显示毫秒
				mTime= dateFormat3.format(cal.getTime());
				break;
			case 4:
				SimpleDateFormat dateFormat4 = new SimpleDateFormat("MM-dd HH:mm"); // 定义格式，不显示毫秒
				mTime= dateFormat4.format(cal.getTime());
				break;
			default:
				break;
			}
		return mTime;
	}
	 /**
	  * Collapses the previously expanded row if a different one is clicked, then rebuilds this
	  * row's table and texts and toggles it. A row with no judges and empty remarks never expands;
	  * only its image is set.
	  */
	 public void changeImageVisable(View v, int position) {
			//记录上一次点击item
			if(mLastView!=null&&mLastPosition!=position){
				ViewHolder mHolder=(ViewHolder) mLastView.getTag();
				
				if(itemJudgeSize.get(mLastPosition)==0&&("".equals(mList.get(mLastPosition).remarks))){
					if(mHolder.controlShow.getDrawable().getConstantState().equals(mContext.getResources().getDrawable(R.drawable.control_lvimage_click).getConstantState())){
						mHolder.controlShow.setImageResource(R.drawable.control_lvimage_click);
					}
				}
				switch(mHolder.edit_ll.getVisibility()){
				case View.VISIBLE:
					mHolder.controlShow.setImageResource(R.drawable.control_lvimage_click);
					mHolder.edit_ll.setVisibility(View.GONE);
					break;
				}
			}
			Log.i(TAG, "mLastPosition=="+mLastPosition);
			mLastPosition=position;
			mLastView = v;
			ViewHolder holder=(ViewHolder) v.getTag();
			Logical logical =mList.get(position);
			// Must run before the itemJudgeSize.get(position) reads below, because it writes that
			// entry.
			drawTableLine(position, holder,logical);
			
			logicItemContentInit(position, holder);
			
			
			// Expanding moves the background from top_ll to control_all so the whole block,
			// details included, is framed; collapsing moves it back.
			switch(holder.edit_ll.getVisibility()){
			case View.VISIBLE:
				if(itemJudgeSize.get(position)==0&&("".equals(mList.get(position).remarks))){
					if(holder.controlShow.getDrawable().getConstantState().equals(mContext.getResources().getDrawable(R.drawable.control_lvimage_click).getConstantState())){
						holder.controlShow.setImageResource(R.drawable.control_lvimage_click);
					}else{
					holder.controlShow.setImageResource(R.drawable.control_lvimage_click);
					}
				}else{
				    holder.controlShow.setImageResource(R.drawable.control_lvimage_click);
				    holder.edit_ll.setVisibility(View.GONE);
				    holder.top_ll.setBackgroundResource(R.drawable.control_lv_bg);
				    holder.control_all.setBackgroundResource(0);
				}
				
				break;
			case View.GONE:
				if(itemJudgeSize.get(position)==0&&("".equals(mList.get(position).remarks))){
					if(holder.controlShow.getDrawable().getConstantState().equals(mContext.getResources().getDrawable(R.drawable.control_lvimage_click).getConstantState())){
						holder.controlShow.setImageResource(R.drawable.control_lvimage_click);
					}else{
					holder.controlShow.setImageResource(R.drawable.control_lvimage_click);
					}
				}else{
					 holder.controlShow.setImageResource(R.drawable.control_lvimage_click);
					 holder.edit_ll.setVisibility(View.VISIBLE);
					 holder.top_ll.setBackgroundResource(0);
					 holder.control_all.setBackgroundResource(R.drawable.control_lv_bg);
				}
				break;
			}
		}
	/**
	 * Loads the rule's judges again and sends time judges to the time texts and every other judge
	 * to initSensorData.
	 */
	private void logicItemContentInit(int position,ViewHolder holder){
		
		final Logical logical =mList.get(position);
		
		try {
			mLogicalJudges = DataManage.getLjList(logical);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int ljSize=mLogicalJudges.size();
		// Reset before the loop because initSensorData appends each "04" judge's text to it, so
		// several such judges in one rule appear together.
		Parameter.itemGjdText ="";
		for(int i=0;i<ljSize;i++){
		    lj=mLogicalJudges.get(i);
			if(lj.judge_type ==0){
				//time类型
				
			calendar = getCalendarByJv(lj.judge_value);
			
			if(cyclePos==1){
				holder.cycleTmTv.setText(mContext.getString(R.string.control_cycle) +mContext.getString(R.string.control_everyday));
			}else  if(cyclePos==2){
				holder.cycleTmTv.setText(mContext.getString(R.string.control_cycle) +mContext.getString(R.string.control_everyweek));
			}else if(cyclePos==3){
				holder.cycleTmTv.setText(mContext.getString(R.string.control_cycle) +mContext.getString(R.string.control_everymonth));
			}else if(cyclePos==4){
				holder.cycleTmTv.setText(mContext.getString(R.string.control_cycle) +mContext.getString(R.string.control_everyyear));
			}
			holder.timeTv.setText(mContext.getString(R.string.control_time2) + getFormatTime(calendar, cyclePos));
			if(cyclePos==2){
				// For weekly rules the weekday mask follows the 14 characters of cycle code and
				// date-time; e.g. "41" parses to 65, which is Sunday and Monday.
				String weekStr=lj.judge_value.substring(14);
				Integer tempVal = Integer.parseInt(weekStr, 16);
				Log.i(TAG,"weekStr=="+weekStr);
				Log.i(TAG,"tempVal=="+tempVal);
				initWeek(tempVal,holder.weekTv);
				
			}
				
			}else{
			     // sensor类型 ; 或者 反馈类型
				initSensorData(lj,holder.sensorNameTv,holder.sensor_pmTv, holder.sensor_anisaldehyde,
						holder.sensor_shiduTv,holder.sensor_wenduTv,holder.gjdTv);
			}
			
			
		}
	}

	/**
	 * Reads the layout written by getJvByCurrentTime: characters 2–6 year, 6–8 month, 8–10 day,
	 * 10–12 hour, 12–14 minute, all hex. E.g. hour "0d" and minute "1e" give 13:30. The month is
	 * decremented for Calendar's zero-based months.
	 */
	private Calendar getCalendarByJv(String judge_value) {
		Calendar calendar = Calendar.getInstance();
		try{
			
			final String type = judge_value.substring(0, 2);
			if("04".equals(type)){
				cyclePos=2;
			}
			if("01".equals(type)){
				cyclePos=4;
			    
			}
			if("02".equals(type)){
				cyclePos=3;
			    
			}
			if("03".equals(type)){
				cyclePos=1;
			}
			String yearHex = judge_value.substring(2, 6);
			String monthHex = judge_value.substring(6, 8);
			String dayHex = judge_value.substring(8, 10);
			String hourHex = judge_value.substring(10, 12);
			String minHex = judge_value.substring(12, 14);
			
			int year = Integer.parseInt(yearHex, 16);
			int month = Integer.parseInt(monthHex, 16);
			int day = Integer.parseInt(dayHex, 16);
			int hour =  Integer.parseInt(hourHex, 16);
			int min =  Integer.parseInt(minHex, 16);
			
			// Seconds and milliseconds are not set, so they keep the values of the moment the
			// Calendar was created.
			calendar.set(year, month-1, day, hour, min);
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
		return calendar;
	}
	
	/*
	 * 将hex转换为真实内容
	 */
	private void initSensorData(LogicalJudge lj,TextView sensorNameTv,
			TextView pmTv,TextView anisaldehydeTv,TextView sdTv,TextView wdTv,TextView gjdTv) {
		String type =lj.judge_value.substring(0, 2);
		String valStr =lj.judge_value.substring(2);
		
		Integer val = new BigInteger(valStr,16).intValue();
		devList = Utils.getAllDevList();
		HiDevice tempDev =null;
		Log.i(TAG, "lj.device_id=="+lj.device_id);
		// The device name comes from the first entry whose device_id equals the judge's; if there
		// is none, "..." is shown.
		for(int i=0;i<devList.size();i++){
			if(devList.get(i).device_id.equals(lj.device_id)){
				tempDev =devList.get(i);
				break;
			}
		}
   	String sensorNameStr="";
	int sd=0;
	int wd=0;
	String anisaldehyde="";
	
	String pm ="";
	// A "04" value holds three hex fields: characters 2–6 on/off (0 means off), 6–10 delay
	// seconds, 10 onward hold seconds. E.g. "04" "0001" "000a" "001e" reads as on, delay 10S, hold
	// 30S.
	if("04".equals(type)){
		String gjdStr=lj.judge_value.substring(2,6);
		String gjdStrTm=lj.judge_value.substring(6,10);
		String gjdstateStrTm =lj.judge_value.substring(10,lj.judge_value.length());
		Integer gjdVal =new BigInteger(gjdStr,16).intValue();
		Integer gjdValTm =new BigInteger(gjdStrTm,16).intValue();
		Integer gjdstateValTm =new BigInteger(gjdstateStrTm,16).intValue();
		String gjdName="";
		if(tempDev ==null){
			gjdName="...";
		}else{
			gjdName=tempDev.name;
		}
		String timeStr ="";
		// The delay part is left out when the delay is 0.
		if(gjdValTm>0){
			timeStr =";"+mContext.getString(R.string.control_delay)+gjdValTm+"S";
		}
			
		String gjdText ="";
		if(gjdVal==0){
			gjdText =gjdName+":" +mContext.getString(R.string.control_off) +timeStr+";"+mContext.getString(R.string.control_state_hold)+gjdstateValTm+"S;";
		}else{
			gjdText =gjdName+":" +mContext.getString(R.string.control_on) +timeStr+";"+mContext.getString(R.string.control_state_hold)+gjdstateValTm+"S;";
		}
		Parameter.itemGjdText+=gjdText;
		gjdTv.setText(Parameter.itemGjdText);
		
	}else{
		if(tempDev ==null){
			sensorNameStr="...";
		}else{
			sensorNameStr =tempDev.name;
		}
		sensorNameTv.setText(sensorNameStr+mContext.getString(R.string.control_set_condition));
		if("01".equals(type)){//pm
			// Picks valsPM[val - 1], e.g. val 2 → index 1; a val outside the table leaves pm empty
			// but still writes the label.
			int length =valsPM.length;
			for(int i=0;i<length;i++){
				if(i==val-1){
					pm=mContext.getString(valsPM[i]);
					break;
				}
			}
			
			pmTv.setText(mContext.getString(R.string.control_pm25)+ lj.judge+pm+",");
		}
		if("02".equals(type)){
			// Only an exact match is shown; e.g. val 45 is not in valsSd, so the text shows 0.
			int length =valsSd.length;
			for(int i=0;i<length;i++){
				if(valsSd[i]==val){
					sd=valsSd[i];
					break;
				}
			}
			sdTv.setText(mContext.getString(R.string.control_shidu)+ lj.judge+sd+"RH"+",");
		}
		if("03".equals(type)){
			int length =valsWd.length;
			for(int i=0;i<length;i++){
				if(valsWd[i]==val){
					wd=valsWd[i];
					break;
				}
			}
			wdTv.setText(mContext.getString(R.string.control_temp)+ lj.judge+wd+"\ufffd\ufffd,");
		}
	
		if("05".equals(type)){//甲醛
			// Filled only when the device is unknown or its sub_type is 0x01; for other sub_types
			// this text view is left unchanged.
			if(tempDev ==null||tempDev.sub_type == 0x01){
				int length =valsAnisaldehyde.length;
				for(int i=0;i<length;i++){
					if(i==val-1){
						anisaldehyde=mContext.getString(valsAnisaldehyde[i]);
						break;
					}
				}
				
				anisaldehydeTv.setText(mContext.getString(R.string.control_formaldehyde_index)
				+ lj.judge+anisaldehyde);
			}
			
		}

	}

			
	}
	
	

}
