/*
 * Shows the alarm history as a list that the user can extend by pulling to load more, and offers a
 * floor-and-room picker in the status bar. onCreate registers two broadcast receivers and sends
 * the first history request, either as a local message or over the remote TCP socket with the
 * current list size as offset. historyAlarmResponseReceiver merges each reply into mList, sorts it
 * newest alarm time first and refreshes the adapter, while totalItemIsnullReceiver reports that
 * everything is loaded. Both receivers end the list's loading animation through onLoad.
 */
package calnora.kotisuper.defence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.adapter.DefenceHistoryAdapter;
import calnora.kotisuper.adapter.FloorRoomAdapter;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Floor;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.ui.base.HiBasePage;
import calnora.kotisuper.ui.base.HiRightLayout;
import calnora.kotisuper.ui.base.HiStatusBarLayout;
import calnora.kotisuper.ui.dialog.HiRoomSelectDialog;
import calnora.kotisuper.ui.widget.XListView;
import calnora.kotisuper.utils.Utils;

/**
 * 
 * <p>标题：防区报警历史页面</p>
 */
public class HiDefenceHistory extends HiBasePage implements XListView.IXListViewListener {
	
	private static final String TAG = "HiDefenceHistory";
	
	private Context mContext;
	
	public static Boolean ISREFRESH = false;
	
	private XListView mListView;
	private LinearLayout defenceHistoryLL;
	
	private ImageView alarmInfoIV, alarmTimeIV, disalarmIV;
	private TextView alarmInfoTV, alarmTimeTV, disalarmTV;
	
	// 列表数据源
	private List<HISTORY_ALARM_RESPONSE> mList = new ArrayList<HISTORY_ALARM_RESPONSE>();
	private DefenceHistoryAdapter defenceHistoryAdapter;
	
	private Handler handler;
	
	private int mIndex = 0;
    private int mRefreshIndex = 0;
    
    private HiRoomSelectDialog hiRoomSelectDialog;
    /**
     * Each map holds the keys floor_guid, room_guid and name; it feeds the room picker's adapter.
     */
    private List<Map<String, String>> mFloorRoomList = new ArrayList<Map<String, String>>();
	private List<Floor> floorList = new ArrayList<Floor>();
	private List<Room> roomList = new ArrayList<Room>();
	
	private String thisPageTitle = "";
	
	/**
	 * Scratch flag for the single-record branch of historyAlarmResponseReceiver; it is put back to
	 * true after each record so the next one starts as new.
	 */
	private boolean isNotSame = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		// The title is set before the base class's onCreate runs, so it already holds the
		// all-zones text at that point.
		thisPageTitle = mContext.getString(R.string.defence_history_allzone);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.defence_history);
		initViews();
		init();	
		
		// 注册广播
		registerReceiver(historyAlarmResponseReceiver, new IntentFilter(ReceiverAction.BC_OF_HISTORYALARMREPONSE));
		registerReceiver(totalItemIsnullReceiver, new IntentFilter(ReceiverAction.BC_OF_HISTORYALARMREPONSE_0));
		
		// 按连接方式请求历史报警
		if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
			Msg msg = MsgFactory.getHistoryAlarmReq();
			KotiSuperApllication.sendMsg(msg);
		} else if (KotiSuperApllication.connectionType == Parameter.REMOTE_CONNECTION) {
			TCPControllSocket.getInstance().sendAlarmHistoryReq(mList.size());
		}
	}
	
	/**
	 * 初始化控件
	 * 
	 */
	protected void initViews() {
		mListView = (XListView)findViewById(R.id.defence_history_list);
		defenceHistoryLL = (LinearLayout)findViewById(R.id.defence_history_titlell);
		
		alarmInfoIV = (ImageView)findViewById(R.id.alarminfoIV);
		alarmTimeIV = (ImageView)findViewById(R.id.alarmtimeIV);
		disalarmIV = (ImageView)findViewById(R.id.disalarmIV);
		
		alarmInfoTV = (TextView)findViewById(R.id.alarminfoTV);
		alarmTimeTV = (TextView)findViewById(R.id.alarmtimeTV);
		disalarmTV = (TextView)findViewById(R.id.disalarmTV);
		
		// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the parameter is taken as a raw pixel size.
		alarmInfoTV.setTextSize(0, (int)Parameter.TEXTSIZE_18SP);
		alarmTimeTV.setTextSize(0, (int)Parameter.TEXTSIZE_18SP);
		disalarmTV.setTextSize(0, (int)Parameter.TEXTSIZE_18SP);
	}
	
	/**
	 * 初始化数据
	 * 
	 */
	private void init() {
		handler = new Handler();
		// 获取楼层和房间List
		floorList = Utils.getSameList(DataManage.getAllFloorList());
		roomList = Utils.getSameList(DataManage.getRoomList());
        
		defenceHistoryAdapter = new DefenceHistoryAdapter(mContext, mList);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
		mListView.setAdapter(defenceHistoryAdapter);
		// A transparent colour (0) hides the pressed-row highlight.
		mListView.setSelector(new ColorDrawable(0));
		// Padding scales from a 2048-pixel design width with integer division; on a
		// 1024-pixel-wide screen, 1024*50/2048 gives 25 px per side.
		mListView.setPadding(Parameter.SCREEN_WIDTH*50/2048, 0, Parameter.SCREEN_WIDTH*50/2048, 0);
		// The divider scales from a 1440-pixel design height; a 720-pixel screen gives 720*22/1440
		// = 11 px.
		mListView.setDividerHeight(Parameter.SCREEN_HEIGHT*22/1440);
		
		// Each room is paired with its floor by matching floor_guid to the floor's guid, and a
		// room whose floor_guid matches no floor is left out. With no floors the list stays empty
		// and gets no all-zones entry.
		if (floorList.size() != 0) {
			for (int i = 0; i < floorList.size(); i++) {
				for (int j = 0; j < roomList.size(); j++) {
					if (floorList.get(i).guid.equals(roomList.get(j).floor_guid)) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("floor_guid", floorList.get(i).guid);
						map.put("room_guid", roomList.get(j).guid);
						map.put("name", floorList.get(i).name + " " + roomList.get(j).name);
						mFloorRoomList.add(map);
					}
				}
			}
			Map<String, String> firstMap = new HashMap<String, String>();
			firstMap.put("floor_guid", "");
			firstMap.put("room_guid", "");
			firstMap.put("name", getString(R.string.defence_history_allzone));
			// The all-zones entry goes to index 0 with empty guids; onItemClick relies on position
			// 0 being this entry.
			mFloorRoomList.add(0, firstMap);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(historyAlarmResponseReceiver);
		unregisterReceiver(totalItemIsnullReceiver);
	}
	
	@Override
	public void setUpHiStatusLayout(final HiStatusBarLayout barLayout) {
		barLayout.setTitleText(null);
		barLayout.setOnTitleClickListener(new HiStatusBarLayout.OnTitleClickListener() {

			@Override
			public void onVideoClick() {

			}

			@Override
			public void onSceneClick() {

			}

			// 房间选择点击
			@Override
			public void onRoomSelectClick() {
				// A new dialog is built on every click and pinned to the top of the screen; on a
				// 1440-pixel-high screen it sits 205 px down and is 885 px tall.
				hiRoomSelectDialog = new HiRoomSelectDialog(mContext);
				Window dialogWindow = hiRoomSelectDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.TOP);
				lp.y = Parameter.SCREEN_HEIGHT * 205/1440;
				lp.width = Parameter.SCREEN_WIDTH * 725/2048;
				lp.height = Parameter.SCREEN_HEIGHT * 885/1440;
				dialogWindow.setAttributes(lp);
				hiRoomSelectDialog.show();
				setOnFloorAndRoomLvClick();
			}
			
			private void setOnFloorAndRoomLvClick() {
				// The adapter is rebuilt over the shared mFloorRoomList each time the dialog
				// opens, so it shows the list as built in init.
				hiRoomSelectDialog.floorRoomAdapter = new FloorRoomAdapter(mContext, mFloorRoomList);
				hiRoomSelectDialog.floorRoomListView.setAdapter(hiRoomSelectDialog.floorRoomAdapter);
				hiRoomSelectDialog.floorRoomListView.setSelector(new ColorDrawable(Color.argb(30, 192, 192, 192)));
				hiRoomSelectDialog.floorRoomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						thisPageTitle = mFloorRoomList.get(position).get("name");
						barLayout.setTitleText(thisPageTitle);
						
						// Position 0 is the all-zones entry with empty guids, so the guids are
						// read only for a real room; here they are only logged.
						if (position != 0) {
							String floor_guid = mFloorRoomList.get(position).get("floor_guid");
							String room_guid = mFloorRoomList.get(position).get("room_guid");
							Log.i(TAG, floor_guid + "-----" + room_guid);
						}
						
						// The dialog field is reassigned on each open, so this dismisses the most
						// recently shown dialog.
						if (hiRoomSelectDialog != null) {
							hiRoomSelectDialog.dismiss();
						}
					}
				});
			}

			// 防区点击
			@Override
			public void onDefenceClick() {
				
			}

		}, true, true, false, false, false);
	}
	
	@Override
	public void setRightHiRightLayout(HiRightLayout mRightbarlayout) {
		mRightbarlayout.setOnRightClickListener(new HiRightLayout.OnRightClickListener() {
            
            // 列表布局点击
			@Override
			public void listViewClick() {
				
			}

		}, false, false);
	}
	
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		Log.i(TAG, "onLoadMore------ mList.size()==" + mList.size());
		// For remote connections the offset is the number of records already held; with 20 loaded,
		// the request asks from 20. Local replies may repeat records, which the single-record
		// branch filters out.
		if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
			Msg msg = MsgFactory.getHistoryAlarmReq();
			KotiSuperApllication.sendMsg(msg);
		} else if (KotiSuperApllication.connectionType == Parameter.REMOTE_CONNECTION) {
			TCPControllSocket.getInstance().sendAlarmHistoryReq(mList.size());
		}
	}

	// 停止加载动画
	private void onLoad() {
		// Both animations are stopped, because either the pull-down header or the load-more footer
		// may be active when a reply arrives.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Formats the current time as month-day hour:minute for the list's last-refresh label.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}
	
	// 接收到返回消息
	BroadcastReceiver historyAlarmResponseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = -1;
			// An id of 1 carries one record and 2 carries a list. Any other value adds nothing,
			// but the list is still sorted and redrawn.
			flag = intent.getIntExtra("id", -1);
			Log.i(TAG, "historyAlarmResponseReceiver....");
			HISTORY_ALARM_RESPONSE res;
			switch (flag) {
			case 1:
				 res = (HISTORY_ALARM_RESPONSE)intent.getExtras().get("state");
				 // 这里过滤即可
				 for (int i=0;i<mList.size();i++){
					 HISTORY_ALARM_RESPONSE temp1 = mList.get(i);
					 String alarmTime = temp1.getALARMTIME();
					 String disalarmTime = temp1.getDISALARMTIME();
					 String in = temp1.getDESCRIPTION();
					 // A record counts as a duplicate only when its alarm time, disarm time and
					 // description all match one already held. Records from the list branch (case
					 // 2) are added without this check.
					 if(alarmTime.equals(res.getALARMTIME())&&disalarmTime.equals(res.getDISALARMTIME())&&in.equals(res.getDESCRIPTION())){//表示一样的数据过滤
						 isNotSame = false;
						 break;
					 }
				 }
				 if(isNotSame) 
					 mList.add(res);
				 isNotSame = true;
				break;
			case 2:
				List<HISTORY_ALARM_RESPONSE> list = (List<HISTORY_ALARM_RESPONSE>) intent.getExtras().get("state");
				for (HISTORY_ALARM_RESPONSE property : list) {
					mList.add(property);
				}
				break;
				
			}
			
			// Times are compared as text in reverse, so the largest string comes first. This
			// matches newest-first only when every time string has the same zero-padded layout;
			// for example, "9:00" compares above "10:00".
			Collections.sort(mList, new Comparator<HISTORY_ALARM_RESPONSE>(){
				@Override
				public int compare(HISTORY_ALARM_RESPONSE lhs,
						HISTORY_ALARM_RESPONSE rhs) {
					String alarmTime1 = lhs.getALARMTIME();
					String alarmTime2 = rhs.getALARMTIME();
					return alarmTime2.compareTo(alarmTime1);
				}
				
			});
			// The adapter gets the same mList instance, which this receiver has just changed.
			defenceHistoryAdapter.setList(mList);
			defenceHistoryAdapter.notifyDataSetChanged();
			
			// 停止显示进度
			onLoad();
		}
	};
	
	// 报警记录已全部加载
	BroadcastReceiver totalItemIsnullReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sent when the server has no more records, so the user learns loading is finished and
			// the footer stops spinning.
			Toast.makeText(mContext, mContext.getResources().getString(R.string.load_finish), Toast.LENGTH_SHORT).show();
			// 停止显示进度
			onLoad();
		}
	};
	
}
