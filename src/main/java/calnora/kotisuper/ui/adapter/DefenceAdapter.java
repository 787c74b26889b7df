/*
 * Shows defence zones as grid cells with a state icon, a name and a delete badge. The badge is
 * visible only while the owning DefenceControll activity has isDel set. Tapping the badge opens a
 * DelDialog; isShowDelDialog stops a second dialog from opening until the first is dismissed or
 * succeeds. A confirmed delete removes the device through DataManage and sends a "data_update"
 * broadcast carrying the deleted position. mItems itself is not changed here. getImage picks the
 * icon from the device's state text, and a missing link or sub_type 4 overrides it.
 */
package calnora.kotisuper.ui.adapter;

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
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.defence.DefenceState;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.activity.DefenceControll;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.drag1.BaseDynamicGridAdapter;

public class DefenceAdapter extends BaseDynamicGridAdapter<HiDevice> {
	private DefenceControll mContext;
	public static final String TAG = "DeviceAdapter";
	/**
	 * Set when a DelDialog opens. It is cleared on cancel or on a successful delete only, so a
	 * failed delete keeps it set.
	 */
	public boolean isShowDelDialog = false;
	
	/**
	 * Collects each row view the first time it is inflated. Recycled views are not added again.
	 */
	private List<View> views = new ArrayList<View>();
	
	public List<View> getViews() {
		return views;
	}
	
	public ArrayList<HiDevice> getList() {
		return mItems;
	}

	
	/**
	 * Replaces the backing list without calling notifyDataSetChanged.
	 */
	public void setList(ArrayList<HiDevice> list) {
		mItems = list;
	}

	public DefenceAdapter(DefenceControll context, List<HiDevice> items,int page, int columnCount) {
		super(context, items, columnCount);
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public HiDevice getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public void exchange(int startPosition, int endPosition) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured so the delete listener and dialog use the position this row was bound to.
		final int pos = position;
		final HiDevice device = mItems.get(position);
		final DeviceItem deviceItem;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
			deviceItem = new DeviceItem();
			deviceItem.mDeviceIcon = (ImageView) convertView.findViewById(R.id.icon);
			deviceItem.mDeviceName = (TextView) convertView.findViewById(R.id.name);
			deviceItem.mDelIcon = (ImageView) convertView.findViewById(R.id.delicon);
			convertView.setTag(deviceItem);
			views.add(convertView);
		}else{
			deviceItem = (DeviceItem) convertView.getTag();
		}
		// The icon side scales with screen height. For example, windowsH 1024 gives 110*1024/1024
		// = 110 px, and 2048 gives 220.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(110*Parameter.windowsH/1024, 110*Parameter.windowsH/1024);
		deviceItem.mDeviceIcon.setLayoutParams(params);
		
			if (device != null) {
				int res = getImage(device);
				deviceItem.mDeviceIcon.setImageResource(res);
				deviceItem.mDeviceName.setText(device.name);
				// The listener is attached only when the device is non-null, so a recycled row
				// with a null item keeps its old listener.
				deviceItem.mDelIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!isShowDelDialog){
							isShowDelDialog = true;
							new DelDialog(mContext, false, true, false, true, true, pos).show();
						}
					}
				});
			}

            if (mContext.isDel){
				deviceItem.mDelIcon.setVisibility(View.VISIBLE);
			}else{
				deviceItem.mDelIcon.setVisibility(View.GONE);
			}
        // The cast happens before the integer division. For example, windowsH 800 gives (int)726.2
        // = 726, then 726/5 = 145 px per cell side.
        AbsListView.LayoutParams ps = new AbsListView.LayoutParams( (int)(Parameter.windowsH - 73.8)/5, (int)(Parameter.windowsH - 73.8)/5);
		convertView.setLayoutParams(ps);
		return convertView;
	}

	class DelDialog extends CustomDialog{
		int delpos;
		public DelDialog(Context context, boolean isTitlell, boolean isMessageTv,
				boolean isContentEt, boolean isVerLineMsg, boolean isRightBt, int delPos) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
			// Reads the name from mItems at construction time, so delPos must still be a valid
			// index here.
			mMessage.setText(context.getString(R.string.is_del_item)+mItems.get(delPos).name);
			mLefterBtn.setText(R.string.no);
			right_button.setText(R.string.yes);
			delpos = delPos; 
			
		}
		@Override
		protected void performLeftBtn() {
			this.dismiss();
			isShowDelDialog = false;
		}

		@Override
		protected void performRightBtn() {
			// Logs are taken before and after to time the delete and broadcast.
			Log.i(TAG, "time1:" + System.currentTimeMillis());
			long row = DataManage.delDevice(mItems.get(delpos), mContext);
			// When the delete reports no rows, the dialog stays open and isShowDelDialog stays
			// true.
			if (row > 0) {
				this.dismiss();
				isShowDelDialog = false;
				// Listeners for "data_update" get message_type "del_defence" and the deleted
				// position as del_pos.
				Intent it = new Intent("data_update");
				it.putExtra("message_type", "del_defence");
				it.putExtra("del_pos", delpos);
				mContext.sendBroadcast(it);	
				Log.i(TAG, "time2:" + System.currentTimeMillis());
			}
		}
	}
	
	
	class DeviceItem{
		ImageView mDeviceIcon;
		TextView mDeviceName;
		ImageView mDelIcon;
	}
	
	/**
	 * 获取图标对应的圖片
	 */
	private int getImage(HiDevice device) {
		// The default is the disarmed icon, which covers a null value and any state other than
		// ARM, ALARM or TROUBLE.
		int res = R.drawable.defence_area_icon_disarm_sel;
		if(device.value == null){
			res = R.drawable.defence_area_icon_disarm_sel;
		}else{
			// Compares against DefenceState constants after trimming, so padded state text still
			// matches.
			if(device.value.trim().equals(DefenceState.ARM)){
				res = R.drawable.defence_area_icon_arm_sel;
			}else if(device.value.trim().equals(DefenceState.ALARM)||device.value.trim().equals(DefenceState.TROUBLE)){
				res = R.drawable.defence_area_icon_warn_sel;
			}
		}
		Log.i("aa","11-device.socket_link_id = "+device.socket_link_id);
		// Runs last, so a device with no socket_link_id, or with sub_type 4, shows the stop icon
		// whatever its state.
		if (device.socket_link_id == null || device.socket_link_id.length() == 0 ||device.sub_type ==4){
			res = R.drawable.defence_area_icon_stop_sel;
		}
		return res;
	}
}
