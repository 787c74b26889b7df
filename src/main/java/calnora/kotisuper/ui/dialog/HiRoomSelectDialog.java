/*
 * Dialog that shows a floor and room list from the floor_room_listview layout. Every constructor
 * calls initDialog(), which sizes the list to 630/1440 of Parameter.windowsW. With more than four
 * entries, the list also gets a fixed height of 885/2048 of windowsH and the scrolling cache. No
 * adapter is attached here; callers use the public list view and adapter fields.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calnora.kotisuper.R;
import calnora.kotisuper.adapter.FloorRoomAdapter;
import calnora.kotisuper.macro.Parameter;

public class HiRoomSelectDialog extends BaseDialog{
	/**
	 * Public and not assigned here, so the caller creates it and attaches it to floorRoomListView.
	 */
	public FloorRoomAdapter floorRoomAdapter;
	public Context mContext;
	public ListView floorRoomListView;
	private List<Map<String,String>> mList = new ArrayList<Map<String,String>>();
	 
	/**
	 * Leaves mList empty, so initDialog uses the short, wrap-content layout.
	 */
	public HiRoomSelectDialog(Context context){
		super(context,R.style.Theme_base_RoomSelectDialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		initDialog();
	}
	public HiRoomSelectDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setCanceledOnTouchOutside(true);	
		initDialog();
	}
	
	public HiRoomSelectDialog(Context context,List<Map<String,String>> mList){
		super(context,R.style.Theme_base_custom_dialog);
		mContext = context;
		this.mList = mList;
		setCanceledOnTouchOutside(true);
		initDialog();
	}
	
	public void initDialog(){
		LayoutInflater li = LayoutInflater.from(getContext());
		View loadView = li.inflate(R.layout.floor_room_listview, null);
		setContentView(loadView);
		floorRoomListView = (ListView)loadView.findViewById(R.id.floor_room_lv); 
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(Parameter.windowsW*630/1440, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// A null list counts as short. Example: five entries with windowsH 2048 give a fixed
		// height of 885 pixels, while four entries keep wrap-content.
		if (mList == null||mList.size() <= 4) {
			floorRoomListView.setScrollingCacheEnabled(false);
		 }else{
			lParams = new LinearLayout.LayoutParams(Parameter.windowsW*630/1440, Parameter.windowsH*885/2048);
			floorRoomListView.setScrollingCacheEnabled(true);
		 }
		floorRoomListView.setLayoutParams(lParams);
	}
}
