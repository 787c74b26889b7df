/*
 * Shows Room entries as square grid cells. Each cell has an icon chosen from the room's icon name,
 * the room name, and a delete icon shown while the RoomManage activity's isDel is true. Tapping
 * the delete icon opens one DelDialog at a time, guarded by isShowDelDialog; confirming deletes
 * the room via DataManage and broadcasts data_update with the index. When the drag grid reports a
 * move, exchange redistributes the stored order values over the moved range and writes each room
 * back.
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
import java.util.Collections;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.activity.RoomManage;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.drag1.BaseDynamicGridAdapter;

public class RoomAdapter extends BaseDynamicGridAdapter<Room> {
	private RoomManage mContext;
    public static final String TAG = "DeviceAdapter";
    private List<View> views = new ArrayList<View>();

    public RoomAdapter(RoomManage context, List<Room> list, int cols, int columnCount) {
        super(context, list, columnCount);
        mContext = context;
    }

    public List<View> getViews() {
        return views;
    }

    public ArrayList<Room> getList() {
        return mItems;
    }

    public void setList(ArrayList<Room> list) {
        mItems = list;
    }

    @Override
    public int getCount() {
    	return mItems.size();
    }

    @Override
    public Room getItem(int position) {
        return mItems.get(position);
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Room device = mItems.get(position);
        DeviceItem deviceItem;
        if (convertView == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
            deviceItem = new DeviceItem();
            deviceItem.mDeviceIcon = (ImageView) view.findViewById(R.id.icon);
            deviceItem.mDeviceName = (TextView) view.findViewById(R.id.name);
            deviceItem.mDelIcon = (ImageView) view.findViewById(R.id.delicon);
            view.setTag(deviceItem);
            convertView = view;
            views.add(view);
        } else {
            deviceItem = (DeviceItem) convertView.getTag();
        }

		// The icon side tracks Parameter.windowsH with integer math; for example, 1024 gives
		// 1024*110/1024 = 110.
		FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(
                Parameter.windowsH * 110 / 1024 , Parameter.windowsH * 110 / 1024);
        deviceItem.mDeviceIcon.setLayoutParams(ps);
        int res;
        // A null room leaves the cell's icon, name and any earlier delete listener as they were
        // from a previous bind.
        if (device != null) {
        	res = getImage(device);//转换跟icon对应
	        deviceItem.mDeviceIcon.setImageResource(res);
	        deviceItem.mDeviceName.setText(device.name);
	        deviceItem.mDelIcon.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// The flag blocks a second dialog while one is open. It is cleared only on
	            	// cancel or on a successful delete.
	            	if (!isShowDelDialog) {
	            		isShowDelDialog = true;
	            		new DelDialog(mContext, false, true, false, true, true, position).show();
	            	}
	            }
	        });
        }
		if (mContext.isDel) {
			deviceItem.mDelIcon.setVisibility(View.VISIBLE);
		} else {
			deviceItem.mDelIcon.setVisibility(View.GONE);
		}
		AbsListView.LayoutParams ps2 = new AbsListView.LayoutParams(
                (int) (Parameter.windowsH - 73.8) / 5, (int) (Parameter.windowsH - 73.8)/5);
		convertView.setLayoutParams(ps2);
		
        return convertView;
    }

    /**
     * Shared by all cells, so the cell listeners open at most one delete dialog at a time.
     */
    public boolean isShowDelDialog = false;

    class DelDialog extends CustomDialog {
    	
    	int delpos;
    	
		public DelDialog(Context context, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt, int delPos) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
			mMessage.setText(context.getString(R.string.is_del_item_room) + mItems.get(delPos).name);
			mLefterBtn.setText(R.string.no);
			right_button.setText(R.string.yes);
			delpos = delPos;
		}

		@Override
		protected void performLeftBtn() {
			dismiss();
			RoomAdapter.this.isShowDelDialog = false;
		}

		@Override
		protected void performRightBtn() {
			Log.i(TAG, "time1:" + System.currentTimeMillis());
			// The room is read from mItems at the stored index, so it is whichever room is at that
			// position when confirm is pressed.
			boolean isDel = DataManage.delRoom(mItems.get(delpos));
			if (isDel) {
				dismiss();
				RoomAdapter.this.isShowDelDialog = false;
				Intent it = new Intent ("data_update");
				it.putExtra("message_type", "del_room");
				it.putExtra("del_pos", delpos);//传递索引
				RoomAdapter.this.mContext.sendBroadcast(it);//发送广播
				Log.i(TAG, "time2:" + System.currentTimeMillis());
			}
			
		}
    }
    
    /**
     * icon_nor and icon_name are parallel arrays: the drawable at index i belongs to the name at
     * index i, and getImage depends on that pairing.
     */
    int[] icon_nor = new int[] {
    		R.drawable.room_balcony,
    		R.drawable.room_guest,
    		R.drawable.room_child,
    		R.drawable.room_restaurant,
    		R.drawable.room_bedroom,
    		R.drawable.room_bath,
    		R.drawable.room_living,
    		R.drawable.room_kitchen
    };
    String[] icon_name = new String[] {
    		"room_balcony",
    		"room_guest",
    		"room_child",
    		"room_restaurant",
    		"room_bedroom",
    		"room_bath",
    		"room_living",
    		"room_kitchen"
    };

    private int getImage(Room room) {
    	// Starts from the room_living drawable, which is returned when the icon is null or matches
    	// no name.
    	int res = icon_nor[6];
    	if (room.icon != null) {
	    	for (int i = 0; i < icon_name.length; i++) {
	    		// Both sides are trimmed, so " room_kitchen " still matches index 7 and yields
	    		// room_kitchen.
	    		if (room.icon.trim().equals(icon_name[i].trim())) {
	    			res = icon_nor[i];
	    			break;
	    		}
	    	}
    	}
    	return res;
	}

	@Override
    public void exchange(int dragPostion, int dropPostion) {
        Log.e("DragGrid", "exchange startPosition=" + dragPostion + " endPosition=" + dropPostion);
        // The grid has moved the room already: the moved range takes its orders in the new sequence
        // and is stored.
        int from = Math.min(dragPostion, dropPostion);
        int to = Math.max(dragPostion, dropPostion);
        ArrayList<Integer> orders = new ArrayList<Integer>();
        for (int i = from; i <= to; i++) {
            orders.add(mItems.get(i).order);
        }
        Collections.sort(orders);
        // Every room in the range is saved, even when its order value did not change.
        for (int i = from; i <= to; i++) {
            mItems.get(i).order = orders.get(i - from);
            DataManage.updateRoom(mItems.get(i));
        }
    }
    
    class DeviceItem {
        ImageView mDeviceIcon;
		ImageView mDelIcon;

        TextView mDeviceName;

    }
}
