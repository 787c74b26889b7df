/*
 * Lists the rooms of one floor as rows with a name, a rename button and a delete button. Both
 * buttons share one listener that reads the row index from the button's tag. Rename_dialog checks
 * the trimmed new name against the floor set by setCurrentFloorGUID and saves it through
 * DataManage. Del_dialog deletes the room, renumbers every room, reloads all rooms, keeps those on
 * the current floor and refreshes the list.
 */
package calnora.kotisuper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.ui.dialog.CustomDialog;

import velsato.android.base.util.NullUtils;

/**
 * <p>房间列表的帮助类</p>
 */
public class RoomEditAdapter extends BaseAdapter {
	private static final String TAG = "RoomEditAdapter";
	private List<Room> roomList;
	private Context context;
	/**
	 * The floor whose rooms are shown; the rename duplicate check and the post-delete filter both
	 * compare against it, so callers set it before those dialogs run.
	 */
	private String floor_guid = "";
	
	static class ViewHolder {
		TextView rlvName;
		LinearLayout rlvLL;
		Button rlvEdit, rlvDel;
	}
	
	public RoomEditAdapter(Context paramContext, List<Room> paramRoomList) {
		context = paramContext;
		roomList = paramRoomList;
	}

	/** Renames or deletes the room of the row whose position the button carries. */
	private View.OnClickListener rowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Only the delete button is matched by id; a click from any other view carrying a
			// position tag opens the rename dialog.
			if (v.getId() == R.id.room_manage_del_btn) {
				Del_dialog delDialog = new Del_dialog(context, false, true, false, true, true, position);
				delDialog.mLefterBtn.setText(R.string.no);
				delDialog.right_button.setText(R.string.yes);
				delDialog.show();
			} else {
				new Rename_dialog(context, roomList.get(position), true, false, true, true, true).show();
			}
		}
	};

	public void setRoomList(List<Room> paramRoomList) {
		roomList = paramRoomList;
	}
	
	public void setCurrentFloorGUID(String guid) {
		floor_guid = guid;
	}
	

	@Override
	public int getCount() {
		return roomList.size();
	}

	@Override
	public Object getItem(int position) {
		return roomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		
		final Room room = roomList.get(position);
		
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.room_manage_item, null);
			mHolder.rlvName = (TextView) convertView.findViewById(R.id.room_edit_name);
			mHolder.rlvEdit = (Button) convertView.findViewById(R.id.room_manage_refactor_btn);
			mHolder.rlvDel = (Button) convertView.findViewById(R.id.room_manage_del_btn);
			// Listeners are attached once per inflated row, while the tags set below are refreshed
			// on every bind, so recycled rows report the position they now show.
			mHolder.rlvEdit.setOnClickListener(rowClick);
			mHolder.rlvDel.setOnClickListener(rowClick);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)convertView.getTag();
		}
		mHolder.rlvName.setText(room.name);
		mHolder.rlvEdit.setTag(position);
		mHolder.rlvDel.setTag(position);
		
		return convertView;
	}
//******************************************************
// 内部类
//******************************************************
	class Rename_dialog extends CustomDialog{
		private Room room;
		public Rename_dialog(Context context, Room room, boolean isTitlell,
				boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
				boolean isRightBt) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
			this.room = room;
			mTitle.setText(R.string.rename_room);
			mEditText.setText(room.name);
			
		}

		/**
		 * In this dialog the left button saves and the right button only dismisses.
		 */
		@Override
		protected void performLeftBtn() {
			String name = mEditText.getText().toString().trim();
			// 房间名称没有和原来的名称不一样
			if (room.name.equals(name)) {
				dismiss();
			} else {
				// 判断重名（判断当前楼层下）
				if (DataManage.isSameNameOfRoom(name, floor_guid)) {
					mEditText.setText("");
					mEditText.setHint(R.string.duplicate_name);
				
				// 判断为空
				} else if (NullUtils.isEmpty(name)) {
					mEditText.setHint(R.string.room_name);
				} else {
					// 保存到数据库
					room.name = name;
					long result = DataManage.updateRoom(room);
					if (result > 0) {
						dismiss();
						// 刷新
						notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected void performRightBtn() {
			dismiss();
		}
	}
	
	class Del_dialog extends CustomDialog{
		/**
		 * Null when the public constructor is used; performRightBtn then only dismisses.
		 */
		Integer delPos;
		public Del_dialog(Context context, boolean isTitlell,
				boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
				boolean isRightBt) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
		}
		
		private Del_dialog(Context context, boolean isTitlell,
				boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
				boolean isRightBt, int position) {
			super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
			delPos = position;
			mMessage.setText(context.getString(R.string.is_del_item) + roomList.get(delPos).name);
		}
		/*
		 * 取消
		 */
		@Override
		protected void performLeftBtn() {
			dismiss();
		}

		/*
		 * 确定
		 */
		@Override
		protected void performRightBtn() {
			if (delPos != null) {
				boolean isDel = DataManage.delRoom(roomList.get(delPos));
				if (isDel) {
					dismiss();
					//更新不同楼层下的房间index
					for (int i=0; i<DataManage.getAllRoomList().size(); i++) {
						DataManage.updateDSLIndex(DataManage.getAllRoomList().get(i).guid, i+1, 5);
					}
					// The adapter now uses the freshly loaded list rather than the one passed in,
					// and the filter below shrinks it in place.
					roomList = DataManage.getAllRoomList();
					//筛选出当前楼层的房间
					for (int i=0; i<roomList.size(); i++) {
						if (!floor_guid.equals(roomList.get(i).floor_guid)) {
							// Stepping i back after a removal makes the next pass read the element
							// that slid into index i.
							roomList.remove(i);
							i--;
						}
					}
					setRoomList(roomList);
					notifyDataSetChanged();
				}
			} else {
				dismiss();
			}
		}
		
	}
}
