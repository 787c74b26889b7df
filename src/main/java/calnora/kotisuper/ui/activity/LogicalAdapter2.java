/*
 * Feeds a drag-and-drop grid of Logical rules for LogicalControll2, showing each rule's on/off
 * icon, its name and, while the owner's isDel flag is set, a delete badge. Tapping the badge opens
 * DelDialog, and a confirmed, successful delete removes the rule from mItems and sends a
 * LOGIC_STATE broadcast. After a drag, exchange renumbers the index fields, saves them, re-sorts
 * the list and passes the moved cell back to the owner through setEdit. The isShowDelDialog flag
 * is shared by all cells, so only one delete dialog opens at a time.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.drag1.BaseDynamicGridAdapter;

public class LogicalAdapter2 extends BaseDynamicGridAdapter<Logical>{

	private LogicalControll2 context;
	public static final String TAG = "LogicalAdapter2";
	/**
	 * Every cell inflated by getView is kept here in creation order. Recycled cells are not added
	 * again.
	 */
	private List<View> views;
	/**
	 * Set when a delete dialog opens and cleared on No or on a successful delete. A failed delete
	 * leaves the dialog open and the flag set.
	 */
	public boolean isShowDelDialog = false;
	protected LogicalAdapter2(LogicalControll2 context, List<Logical> items, int page,
			int columnCount) {
		super(context, items, columnCount);
		this.context = context;
		views =  new ArrayList<View>();
	}
	
	public List<View> getViews(){
		return views;
	}
	public List<Logical> getList(){
		return mItems;
	}
	public void setList (ArrayList<Logical> mItems){
		this.mItems = mItems;
	}
	
	
	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Logical getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Logical logical = mItems.get(position);
		DeviceItem sceneItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
			sceneItem = new DeviceItem();
			sceneItem.mDeviceIcon = (ImageView)convertView.findViewById(R.id.icon);
			sceneItem.mDeviceName = (TextView)convertView.findViewById(R.id.name);
			sceneItem.mDelIcon=(ImageView)convertView.findViewById(R.id.delicon);
			convertView.setTag(sceneItem);
			views.add(convertView);
		} else {
			sceneItem = (DeviceItem) convertView.getTag();
		
		}
		// Clears any background left on a recycled cell's icon before the state image is set.
		sceneItem.mDeviceIcon.setBackgroundResource(0);
		// The icon side is 110 per 1024 of Parameter.windowsH, so it is 110 px when windowsH is
		// 1024.
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(Parameter.windowsH*110/1024, Parameter.windowsH*110/1024);
		sceneItem.mDeviceIcon.setLayoutParams(params);
		
		if(logical.activation.intValue()==Logical.STATE_ON){
			sceneItem.mDeviceIcon.setImageResource(R.drawable.logical_on_sel);
		}else{
			sceneItem.mDeviceIcon.setImageResource(R.drawable.logical_off_sel);
		}
		
		sceneItem.mDelIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isShowDelDialog){
					isShowDelDialog = true;
					new DelDialog(context, false, true, false, true , true, logical).show();
				}
			}
		});
		
		sceneItem.mDeviceName.setText(logical.name);
		
		if(context.isDel){
			sceneItem.mDelIcon.setVisibility(View.VISIBLE);
		}else{
			sceneItem.mDelIcon.setVisibility(View.GONE);
		}
		
		// The cast applies before the divide by 5. A windowsH of 1024 gives 950.2, which truncates
		// to 950, so each cell is 190 px square.
		AbsListView.LayoutParams ps=new AbsListView.LayoutParams((int) (Parameter.windowsH-73.8)/5, (int) (Parameter.windowsH-73.8)/5);
		convertView.setLayoutParams(ps);
		return convertView;
	}

	
	/**
	 * 交换位置
	 * @param startPosition
	 * @param endPosition
	 */
	@Override
	public void exchange(int startPosition, int endPosition) {
		 // The item at endPosition takes its in-range neighbour's index and every other item in
		 // the range moves one step, up when dragging backward and down when dragging forward. The
		 // new indices are saved through DataManage.updateLogicals before mItems is re-sorted by
		 // Logical's natural order.
		 if(startPosition>endPosition){
			 for (int i = endPosition; i <= startPosition; i++) {
				 if(i==endPosition){
					 mItems.get(i).index=mItems.get(i+1).index;
				 }else{
					 mItems.get(i).index=mItems.get(i).index+1;
				 }
			 }
		 } else {
			 for (int i = endPosition; i >= startPosition; i--) {
				 if(i==endPosition){
					 mItems.get(i).index=mItems.get(i-1).index;
				 }else{
					 mItems.get(i).index =  mItems.get(i).index-1;
				 }
			 }
		 }
		 DataManage.updateLogicals(mItems, startPosition, endPosition);
	    Collections.sort(mItems);
	    notifyDataSetChanged();
	    // setEdit receives the item now at endPosition after sorting, together with the cell
	    // stored at that slot of views.
	    context.setEdit(mItems.get(endPosition), views.get(endPosition));
		
	}
	
	class DeviceItem{
		 ImageView mDeviceIcon;
		 ImageView mDelIcon;
	   	 TextView mDeviceName;
	}
	
	class DelDialog extends CustomDialog{
        Logical logical;
	    public DelDialog(Context context, boolean isTitlell, boolean isMessageTv,
	    		boolean isContentEt, boolean isVerLineMsg,boolean isRightBt,Logical logical) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
			// The message is the is_del_item text followed by the rule's name. The left button is
			// No and the right button is Yes.
			mMessage.setText(context.getString(R.string.is_del_item)+logical.name);
			mLefterBtn.setText(R.string.no);
			right_button.setText(R.string.yes);
			this.logical=logical;
		}
		@Override
		protected void performLeftBtn() {
			dismiss();
			isShowDelDialog = false;
		}
		@Override
		protected void performRightBtn() {
			// Deletion goes through DataManage.delLogic first, and mItems and the grid change only
			// when it reports success.
			boolean result=DataManage.delLogic(logical, LogicalAdapter2.this.context);
			Log.i("LogicalAdapter2", "result=="+result);
			if(result){
			   dismiss();
			   isShowDelDialog = false;
			   
				mItems.remove(logical);
				notifyDataSetChanged();
				// The pages are rebuilt, so later pages map taps to the right rules again.
				Intent it = new Intent(ReceiverAction.LOGIC_STATE);
				it.putExtra("message_type", LogicalControll2.LOGIC_CHANGE);
				LogicalAdapter2.this.context.sendBroadcast(it);
			}
		}
	}
}
