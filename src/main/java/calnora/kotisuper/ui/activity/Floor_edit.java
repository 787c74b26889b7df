/*
 * Lists the stored floors in an editable list and lets the title bar's right button add new
 * floors. onCreate inflates the layout and binds the ListView, then init loads the floor list from
 * DataManage and gives that same list object to FloorEditAdapter. The add handler and getNoUseName
 * read that shared list, so init must have run before any add click.
 */
package calnora.kotisuper.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Floor;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.adapter.FloorEditAdapter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

public class Floor_edit extends TemplateActivity{
	private static final String		TAG		="Floor_edit";
	private ListView				listView;
	private List<Floor>				floorList;
	private FloorEditAdapter		adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.floor_edit);
		initViews();
		init();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.floor_edit_lv);
		
	}
	
	private void init(){
		floorList = DataManage.getFloorList();
		Log.i(TAG, "size:"+floorList.size());
		adapter = new FloorEditAdapter(mContext, floorList);
		listView.setAdapter(adapter);
		// Padding is 50 units of a 1440 reference, scaled by Parameter.windowsW, with the multiply
		// done before the integer divide; a windowsW of 720 gives 25. The bottom padding stays 0.
		int lrPadding = Parameter.windowsW*50/1440;
		listView.setPadding(lrPadding, lrPadding, lrPadding, 0);
		listView.setDividerHeight(Parameter.windowsH*50/2048);
	}
	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {
		
	}

	@Override
	protected void setupTitleBar(TitleBar mLayoutTitleBar) {
		mLayoutTitleBar.setRigthText(R.string.add_floor);
		mLayoutTitleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener(){

			@Override
			public void onMiddleClick() {
			}

			@Override
			public void onRightClick() {
				// At most five floors are allowed. A new floor's index is the current count plus
				// one, so with three floors it gets 4.
				if(floorList.size()>=5){
					showToast(R.string.tip_5_floor);
				}else{
					int floorIndex  = floorList.size();
					String name = getNoUseName(getString(R.string.new_floor));
					Floor floor  = new Floor(Utils.getUUID(), 
							 name, 
							floorIndex + 1);
					DataManage.insertFloor(floor);
					adapter.setFloorList(floorList);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onMoreBtClick() {
			}}, true, false, true);
	}
	
	/**
	 * Returns name plus the smallest i from 1 to the list size for which name+i matches no
	 * existing floor name, or name plus size+1 when all of them are taken. With floors "X1" and
	 * "X2" it returns "X3", with only "X2" it returns "X1", and on an empty list it returns "X1".
	 */
	private String getNoUseName(String name){
		boolean isHave = false;
		
		int size = floorList.size();
		String tempName ="";
		int index =1;
		for(int i=1; i<=size;i++){
			tempName = name+i;
			index =i;
			for(int j=1; j<=size; j++){
				if(!tempName.equals(floorList.get(j-1).name)){
					isHave=false;
				}else{
					isHave=true;
					break;
				}
			}
			if(!isHave){
				return name +index; 
			}
		}
		
		return name + (size+1);
	}
	@Override
	public void eventNotifyReceived(String uuid, long handle, String varName, String value) {
		
	}

}
