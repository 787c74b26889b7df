/*
 * Shows rooms in a list and lets the user pick a floor from a dropdown dialog, then add numbered
 * rooms to that floor. onCreate loads all floors and rooms, builds the dropdown's floor list once
 * and binds the room adapter. Picking a floor sets the static flag and TEMP_FLOOR_GUID, which the
 * title bar's right button needs before it inserts a room. Each refresh reloads every room from
 * DataManage, filters it in place by floor guid and hands the result to the adapter.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calnora.kotisuper.R;
import calnora.kotisuper.adapter.FloorRoomAdapter;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Floor;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.adapter.RoomEditAdapter;
import calnora.kotisuper.ui.dialog.HiRoomSelectDialog;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

/**
 * 房间编辑界面
 */
public class RoomEdit extends TemplateActivity {
	
	private static final String TAG = "Room_edit";
	private Context mContext;
	
	private ListView listView;  // 显示房间
	private RoomEditAdapter adapter; // 房间设置
	
	// 楼层房间对话框
	private HiRoomSelectDialog hiRoomSelectDialog;
	/**
	 * One map per floor with keys "floor_guid" and "name", in floorList order; the dialog rows and
	 * the click position both index into it.
	 */
	private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	
	private List<Floor> floorList = new ArrayList<Floor>();
	private List<Room> roomList = new ArrayList<Room>();
	
	private String thisPageTitle = "";
	/**
	 * Stays empty until a floor is picked in the dialog; while empty, the add-room button does
	 * nothing.
	 */
	private String TEMP_FLOOR_GUID = ""; // 记住楼层的guid

	/**
	 * Static, so its value is shared and outlives this activity instance; it is set true on the
	 * first floor pick and never reset here.
	 */
	public static boolean ADD_ROOM_FLAG = false; // 是否已在楼层房间菜单中选择了楼层
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		thisPageTitle = mContext.getString(R.string.floor);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_edit);
		initViews();
		init();
		initDropDown();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.room_edit_lv);
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		floorList = DataManage.getAllFloorList();
		roomList = DataManage.getAllRoomList();
		
		adapter = new RoomEditAdapter(mContext, roomList);
		listView.setAdapter(adapter);
		
		// Scales sizes laid out for a 1440x2048 screen; a windowsW of 1080 gives 1080*50/1440 =
		// 37, because integer division drops the .5.
		int padding = Parameter.windowsW * 50 / 1440;
		listView.setPadding(padding, padding, padding, 0);
		listView.setDividerHeight(Parameter.windowsH * 50 / 2048);
	}
	
	/** 初始化floor_room_adapert adapter适配器需要的资源 */
	private void initDropDown() {
		// Called only from onCreate, so floors added later do not reach the dropdown until the
		// activity is created again.
		if(floorList.size() != 0){
			for(int i = 0; i < floorList.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("floor_guid", floorList.get(i).guid);
				map.put("name", floorList.get(i).name);
				mList.add(map);
			}
		}
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume sets the title back to the floor label, even after a floor has been picked.
		mTitleBar.setTitle(mContext.getString(R.string.floor));
	}
	
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,	TextView tip_tv) {
	}
	
	@Override
	protected void setupTitleBar(TitleBar titleBar) {
		titleBar.setRigthText(R.string.add_room);
		
		titleBar.setTitleRightImgShow();
		titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			
			@Override
			public void onRightClick() {
				if(!ADD_ROOM_FLAG){
					showToast(R.string.select_floor);
				}else{
					
					if(!"".equals(TEMP_FLOOR_GUID)){
						roomList = DataManage.getAllRoomList();
						// Removing index i shifts the next room into slot i, so i-- makes the loop
						// check that slot again.
						for(int i = 0; i < roomList.size(); i++) {
							if(!TEMP_FLOOR_GUID.equals(roomList.get(i).floor_guid)) {
								roomList.remove(i);
								i--;
							}
						}
						// The limit of 10 is counted for the chosen floor only, after filtering.
						if(roomList.size() >= 10){ // 每个楼层最多有10个房间
							showToast(R.string.tip_10_room);
						}else{
							
							// The serial number spans all floors: with 7 rooms in total the new
							// room gets 8.
							int number = DataManage.getAllRoomList().size();
							
							String newRoom = getString(R.string.new_room);
							
							// getNoUseName reads roomList, which here holds only this floor's
							// rooms, so names are checked for uniqueness within the floor only.
							newRoom = getNoUseName(newRoom);
							
							// room中的serialNumber是区分所有楼层中的房间序号
							Room room = new Room(Utils.getUUID(), TEMP_FLOOR_GUID, newRoom, "", number + 1);
							
							DataManage.insertRoom(room);
							
							// Reloads after the insert so the new room appears in the filtered
							// list.
							roomList = DataManage.getAllRoomList();
							for(int i = 0; i < roomList.size(); i++) {
								if(!TEMP_FLOOR_GUID.equals(roomList.get(i).floor_guid)) {
									roomList.remove(i);
									i--;
								}
							}
							
							adapter.setRoomList(roomList);
							adapter.notifyDataSetChanged();
							
						}
					}
				}
			}
			
			@Override
			public void onMoreBtClick() {
			}

			@Override
			public void onMiddleClick() {
				hiRoomSelectDialog = new HiRoomSelectDialog(mContext);
				Window dialogWindow = hiRoomSelectDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.TOP);
				// With Gravity.TOP, this offsets the dialog 90 pixels down from the top edge.
				lp.y = 90; // 新位置y坐标
				// 宽度
				lp.width = Parameter.windowsW * 725 / 1440;
				// 高度
				lp.height = Parameter.windowsH * 885 / 2048;
				dialogWindow.setAttributes(lp);
				hiRoomSelectDialog.show();

				setOnFloorAndRoomLvClick();
			}
			
			/**
			 * 楼层房间下拉列表点击事件
			 */
			private void setOnFloorAndRoomLvClick() {
				hiRoomSelectDialog.floorRoomAdapter = new FloorRoomAdapter(mContext, mList);
				hiRoomSelectDialog.floorRoomListView.setAdapter(hiRoomSelectDialog.floorRoomAdapter);

				hiRoomSelectDialog.floorRoomListView.setSelector(new ColorDrawable(Color.argb(30, 192, 192, 192)));

				hiRoomSelectDialog.floorRoomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
												
						ADD_ROOM_FLAG = true;
						
						// The position indexes mList, the same list the dialog's adapter was built
						// from.
						thisPageTitle = mList.get(position).get("name");
						
						mTitleBar.setTitle(thisPageTitle);
						
						roomList = DataManage.getAllRoomList();
						
						String floor_guid = mList.get(position).get("floor_guid");
						TEMP_FLOOR_GUID = floor_guid;
						
						for(int i = 0; i < roomList.size(); i++) {
							if(!floor_guid.equals(roomList.get(i).floor_guid)) {
								roomList.remove(i);
								i--;
							}
						}						
								
						adapter.setRoomList(roomList);
						adapter.setCurrentFloorGUID(TEMP_FLOOR_GUID);
						adapter.notifyDataSetChanged();
						
						if(hiRoomSelectDialog != null){
							hiRoomSelectDialog.dismiss();
						}
					}
				});
			}
			
		}, true, true, true);
	}
	
	/**
	 * Tries old+1 up to old+roomCount and returns the first name no room has; if all are taken,
	 * returns old+(roomCount+1). With rooms named X1, X2 and Kitchen, X1 and X2 match and X3 is
	 * returned. With no rooms the loop never runs and the result is old+1.
	 */
	private String getNoUseName(String old){
		// 判断名字是否已经存在
		boolean isHave = false;
		
		int roomCount = roomList.size();
		
		int newFloorNumber = roomCount + 1;
		String new1 = "";
		for(int i = 1; i <= roomCount; i++) {
			new1 = old + i;
			newFloorNumber = i;
			
			for(int j = 1; j <= roomCount; j++) {
				if(new1.equals(roomList.get(j - 1).name)) {
					isHave = true;
					break;
				} else {
					// A match breaks the inner loop, so isHave stays true only when some room
					// already has this name.
					isHave = false;
				}
			}
			
			if(isHave) {  // 名字已经存在，继续判断NewRoom + (newRoomNumber + 1)
				continue;
			}else {  // 名字不存在，跳出循环
				break;
			}
		}
		
		if(isHave) { // 此时old加上room.size + 1
			old = old + (roomCount + 1);
		} else {
			old = old + newFloorNumber;
		}
		
		return old;
	}

	/**
	 * Device event notifications are ignored on this screen.
	 */
	@Override
	public void eventNotifyReceived(String uuid, long seq, String varName,
			String value) {
	}

	
}
