/*
 * Shows each BoxConfig as a grid cell with a fixed icon, the box name and a delete icon that is
 * visible only while the owning activity's isDel is true. Tapping the delete icon opens DelDialog
 * for that position. Confirming removes the box through DataManage and, on success, broadcasts a
 * data_update intent carrying the box id and position so the activity can update the grid. Every
 * freshly inflated cell is also collected in views.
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
import calnora.kotisuper.db.BoxConfig;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.repeaterBox.boxui.RepeaterManageActivity;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.drag1.BaseDynamicGridAdapter;

public class RepeaterAdapter extends BaseDynamicGridAdapter<BoxConfig> {
	private RepeaterManageActivity mContext;
    public static final String TAG = "DeviceAdapter";
    /**
     * Gets each newly inflated cell, while recycled cells are not added again, so its size counts
     * inflations rather than items.
     */
    private List<View> views = new ArrayList<View>();

    public RepeaterAdapter(RepeaterManageActivity context, List<BoxConfig> list, int cols, int columnCount) {
        super(context, list, columnCount);
        mContext = context;
    }

    public List<View> getViews() {
        return views;
    }

    public ArrayList<BoxConfig> getList() {
        return mItems;
    }

    public void setList(ArrayList<BoxConfig> list) {
        mItems = list;
    }

    @Override
    public int getCount() {
    	return mItems.size();
    }

    @Override
    public BoxConfig getItem(int position) {
        return mItems.get(position);
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BoxConfig device = mItems.get(position);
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

		// The icon side scales with Parameter.windowsH in integer arithmetic: for 768 it is
		// 768*110/1024 = 82, with 82.5 truncated.
		FrameLayout.LayoutParams ps = new FrameLayout.LayoutParams(
                Parameter.windowsH * 110 / 1024 , Parameter.windowsH * 110 / 1024);
        deviceItem.mDeviceIcon.setLayoutParams(ps);
        deviceItem.mDeviceIcon.setImageResource(R.drawable.main_repeater_sel);
        deviceItem.mDeviceName.setText(device.boxName);
		
		// The listener is replaced on every bind, so a recycled cell deletes the position it now
		// shows, not the one it was created for.
		deviceItem.mDelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new DelDialog(mContext, false, true, false, true, true, position).show();
            }
		});
		
		Log.i("aa", "11-mContext.isDel = " + mContext.isDel);
		if (mContext.isDel) {
			deviceItem.mDelIcon.setVisibility(View.VISIBLE);
		} else {
			deviceItem.mDelIcon.setVisibility(View.GONE);
		}
		
		// Cells are square. The subtraction is done in double and cast to int, then divided as
		// int, so 768 gives (int)694.2 = 694 and 694/5 = 138.
		AbsListView.LayoutParams ps2 = new AbsListView.LayoutParams(
                (int) (Parameter.windowsH - 73.8) / 5, (int) (Parameter.windowsH - 73.8)/5);
		convertView.setLayoutParams(ps2);
		
        return convertView;
    }

    @Override
    public void exchange(int dragPostion, int dropPostion) {
        Log.e("DragGrid", "exchange startPosition=" + dragPostion + " endPosition=" + dropPostion);
    }

    class DelDialog extends CustomDialog {
    	
    	int delpos;
    	
		public DelDialog(Context context, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt, int delPos) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
			// The prompt is built once here from the box at delPos, so it names the item at that
			// position when the dialog opens.
			mMessage.setText(context.getString(R.string.is_del_item) + mItems.get(delPos).boxName);
			mLefterBtn.setText(R.string.no);
			right_button.setText(R.string.yes);
			delpos = delPos;
		}

		@Override
		protected void performLeftBtn() {
			dismiss();
		}

		@Override
		protected void performRightBtn() {
			BoxConfig bc = mItems.get(delpos);
			// If the delete fails, the dialog stays open and nothing is broadcast.
			boolean isDel = DataManage.delBoxConfig(bc);
			if (isDel) {
				dismiss();
				// Receivers of the data_update action identify this case by message_type del_box
				// and read the removed box id and its former index.
				Intent it = new Intent ("data_update");
				it.putExtra("message_type", "del_box");
				it.putExtra("del_boxid", bc.boxId);
				it.putExtra("del_pos", delpos);//传递索引
				RepeaterAdapter.this.mContext.sendBroadcast(it);//发送广播
			}
		}
    }
    
    class DeviceItem {
        ImageView mDeviceIcon;
		ImageView mDelIcon;

        TextView mDeviceName;

    }
}
