/*
 * A dialog for adding a room or editing one: a name plus one of eight icons. initDialog inflates
 * the layout and fills the title and name from the edit room, or a generated default. Tapping an
 * icon makes it mCurrentImageButton. confirm validates the input, then addRoom inserts or
 * updateRoomData updates through DataManage, and each successful path dismisses and sends
 * ADD_ROOM_UPDATE_UI to the caller's handler.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;
import java.util.UUID;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.macro.NameLengthFilter;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.ui.view.MyToast;
import calnora.kotisuper.utils.Utils;

public class Add_room_Dialog extends BaseDialog implements android.view.View.OnClickListener {

	private static final String TAG = "Add_room_Dialog";
	
    private Context mContext;
    private List<Room> roomItems;

    private TextView mTitleTV;
    
    private EditText mRoomName;
    private Button mCancel;
    private Button mConfirm;
    /**
     * Icon index when the edit dialog opened, compared on confirm to tell whether the icon
     * changed.
     */
    private int mEditRoomIconIndex;
    
    private Room mEditRoom;
    
    private Handler mHandler;
    
    private static final int ADD_ROOM_UPDATE_UI = 1;

    private ImageButton mImageButton1;
    private ImageButton mImageButton2;
    private ImageButton mImageButton3;
    private ImageButton mImageButton4;
    private ImageButton mImageButton5;
    private ImageButton mImageButton6;
    private ImageButton mImageButton7;
    private ImageButton mImageButton8;

    
    /**
     * Null in add mode until an icon is tapped, and checkRoomData refuses to confirm while it is
     * null.
     */
    private ImageButton mCurrentImageButton = null;

    
    /**
     * Normal drawables, pressed drawables and stored icon names are parallel arrays of eight. The
     * code parses each button's tag as an integer and subtracts 1 to index them, so tag "3" gives
     * index 2, room_child.
     */
    int[] icon_nor = { R.drawable.room_balcony, R.drawable.room_guest,
			R.drawable.room_child, R.drawable.room_restaurant,
			R.drawable.room_bedroom, R.drawable.room_bath, R.drawable.room_living,
			R.drawable.room_kitchen };
	
	
	int[] icon_down = { R.drawable.btn_balcony_down, R.drawable.btn_guest_down,
			R.drawable.btn_child_down, R.drawable.btn_restaurant_down,
			R.drawable.btn_bedroom_down, R.drawable.btn_bath_down,
			R.drawable.btn_living_down, R.drawable.btn_kitchen_down };
	
	String icon_name[] = {"room_balcony", "room_guest", 
			"room_child", "room_restaurant", "room_bedroom", "room_bath", 
			"room_living", "room_kitchen"};
	
    /**
     * @param context
     * @param editRoom
     * @param list
     * @param handler
     */
    public Add_room_Dialog(Context context, Room editRoom, List<Room> list, Handler handler) {
        super(context, R.style.Theme_base_hostbg);

        // Tapping outside closes the dialog without saving.
        this.setCanceledOnTouchOutside(true);
        this.mEditRoom = editRoom;
        this.mContext = context;
        this.roomItems = list;
        this.mHandler = handler;
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.add_room_dialog, null);
        setContentView(view);

        mTitleTV = (TextView)view.findViewById(R.id.room_title_tv);
        
        mImageButton1 = (ImageButton)view.findViewById(R.id.img1);
        mImageButton2 = (ImageButton)view.findViewById(R.id.img2);
        mImageButton3 = (ImageButton)view.findViewById(R.id.img3);
        mImageButton4 = (ImageButton)view.findViewById(R.id.img4);

        mImageButton5 = (ImageButton)view.findViewById(R.id.img5);
        mImageButton6 = (ImageButton)view.findViewById(R.id.img6);
        mImageButton7 = (ImageButton)view.findViewById(R.id.img7);
        mImageButton8 = (ImageButton)view.findViewById(R.id.img8);

        mImageButton1.setOnClickListener(new IconClick());
        mImageButton2.setOnClickListener(new IconClick());
        mImageButton3.setOnClickListener(new IconClick());
        mImageButton4.setOnClickListener(new IconClick());
        mImageButton5.setOnClickListener(new IconClick());
        mImageButton6.setOnClickListener(new IconClick());
        mImageButton7.setOnClickListener(new IconClick());
        mImageButton8.setOnClickListener(new IconClick());

        mConfirm = (Button)view.findViewById(R.id.add_room_confirm);
        mCancel = (Button)view.findViewById(R.id.add_room_cancel);
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        mRoomName = (EditText)view.findViewById(R.id.add_room_name);
        
        if (mEditRoom == null) {
            mTitleTV.setText(R.string.add_room);
        	// New rooms start with a name built by DataManage.getRoomName from the default-name
        	// resource.
        	mRoomName.setText(DataManage.getRoomName(mContext.getResources().getString(R.string.default_room_name)));
        	
        } else {
            mTitleTV.setText(R.string.edit_room);
        	mRoomName.setText(mEditRoom.name);
            // Highlights the stored icon and records its index as the starting selection.
            setEditRoomIconDown();
        }
        
		// Cursor at the end, and names are limited through NameLengthFilter(32).
		mRoomName.setSelection(mRoomName.length());
		InputFilter[] filters = {new NameLengthFilter(32)};
		mRoomName.setFilters(filters);
		
		mRoomName.addTextChangedListener(textWatcher);
    }

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The whole text is re-filtered on each change. setText fires this watcher again, and
			// that pass stops once filtering leaves the text unchanged.
			String inputStr = mRoomName.getText().toString();  
			String filterStr = Utils.stringFilter(inputStr);  
			if(!inputStr.equals(filterStr)){
				mRoomName.setText(filterStr);
				mRoomName.setSelection(filterStr.length());
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.add_room_cancel:
                Add_room_Dialog.this.dismiss();
                break;
            case R.id.add_room_confirm:
                confirm();
                break;
            default:
                break;
        }
    }
    
    /**
     * 新增或编辑房间
     */
    private void confirm() {
    	String roomName = mRoomName.getText().toString();
    	// Validation sees the raw text and trimming happens only afterward, so stored names have
    	// no leading or trailing spaces.
    	if(checkRoomData(roomName)){
    		Log.i(TAG, "原始 Roomname 是 "+roomName);
    		// 去掉首尾空格
    		roomName = roomName.trim();
    		Log.i(TAG, "去掉首尾空格的 Roomname 是 "+roomName);
    		
			// Button tag to a 0-based icon index, the same tag-minus-one rule changeIcon uses.
			int icon_name_index = Integer.parseInt(mCurrentImageButton.getTag().toString()) - 1;
			
			if (mEditRoom == null) {
				addRoom(roomName, icon_name_index);
			} else {
				updateRoomData(roomName, icon_name_index);
			}
    	}
    }
    
    /**
     * 检查输入房间数据
     * @param roomName
     * @return
     */
    private boolean checkRoomData(String roomName){
		boolean isRoomData = false;
		
		if ("".equals(roomName)) {
			ShowTip.showText(mContext, R.string.room_name_null);
		} else if (mCurrentImageButton == null) {
			ShowTip.showText(mContext, R.string.icon_null);
		} else {
			isRoomData = true;
		}
		return isRoomData;
    }
     
    /**
     * 编辑房间名称或者图标时，修改房间数据
     * @param roomName
     * @param icon_name_index
     */
    private void updateRoomData(String roomName, int icon_name_index){
        // 房间名称和图标都没有修改
        if (mEditRoom.name!=null && mEditRoom.name.equals(roomName) && (mEditRoomIconIndex == icon_name_index)) {
    		Log.i(TAG, "没有修改房间名称或者房间名，不需要更新数据库");

        	dismiss();
        	mHandler.sendEmptyMessage(ADD_ROOM_UPDATE_UI);
        	
        } else {
    		Log.i(TAG, "修改了房间名称或房间名，需要更新数据库");
        	
        	mEditRoom.setName(roomName);
        	mEditRoom.setIcon(icon_name[icon_name_index]);
        	DataManage.updateRoom(mEditRoom);
        	
        	dismiss();
        	mHandler.sendEmptyMessage(ADD_ROOM_UPDATE_UI);
        }
    }
    
    /**
     * 新增房间
     * @param roomName
     * @param icon_name_index
     */
    private void addRoom(String roomName, int icon_name_index){
    	// 判断添加的房间名是否已经存在
    	for(Room r : roomItems){
    		if (roomName.equals(r.name)) {
        		ShowTip.showText(mContext, R.string.add_room_error);
        		return;
        	}
    	}
		try {
			Room room = new Room();
			room.setName(roomName); 
			// Every new room gets this same fixed floor guid.
			room.setFloorGuid("d7a82aea-b08e-43cf-b05f-e585acf6c097");
			room.setGuid(UUID.randomUUID().toString());
			room.setIcon(icon_name[icon_name_index]);
			// Order equals the current room count, placing the room last; three existing rooms
			// give order 3.
			room.setOrder(roomItems.size());
			DataManage.insertRoom(room);
			dismiss();
			Log.i("aa", "11-icon_name_index = " + icon_name_index);
			mHandler.sendEmptyMessage(ADD_ROOM_UPDATE_UI);
		} catch (Exception e) {
			MyToast toast = new MyToast(mContext);
			toast.setText(e.getMessage());
			toast.show();
		}
    }

    
    private void setEditRoomIconDown () {
		ImageButton[] imgBtn = { mImageButton1, mImageButton2, mImageButton3, mImageButton4, 
				mImageButton5, mImageButton6, mImageButton7, mImageButton8 };
		// A null or unknown icon name maps to index 0, the balcony icon.
		int index = getEditIconIndex (mEditRoom.icon);
		imgBtn [index].setBackgroundResource(icon_down [index]);
		mCurrentImageButton = imgBtn [index];
		
		mEditRoomIconIndex = index;
    }
       	
    /**
     * 获得Icon对应下标
     * @return
     */
    private int getEditIconIndex (String editIconName){
    	if(editIconName != null){
    		for(int i=0; i<icon_name.length; i++){
    			if(editIconName.equals(icon_name[i])){
    				return i;
    			}
    		}
    		return 0;
    	}else{
    		return 0;
    	}
    }
    
    private void changeIcon(View view){
    	
    	// The previous selection returns to its normal drawable before the new one is highlighted.
    	// Tapping the same button resets it and highlights it again.
    	if (null != mCurrentImageButton){

			mCurrentImageButton
					.setBackgroundResource(icon_nor[Integer
							.parseInt(mCurrentImageButton.getTag().toString()) - 1]);
    	}
               		
		view.setBackgroundResource(icon_down[Integer
				.parseInt(view.getTag().toString()) - 1]);
		mCurrentImageButton = (ImageButton) view;
    }
    
    class IconClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Each icon button has its own IconClick instance, but all of them route here.
            changeIcon(v);
        }
    }
}
