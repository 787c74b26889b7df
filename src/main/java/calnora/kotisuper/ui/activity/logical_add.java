/*
 * Edits the ordered list of LogicalCommand steps that belong to one Logical, which arrives in the
 * launching Intent. onCreate loads the stored commands for that Logical into mLcList. init wires a
 * drag-sort list whose adapter draws each command straight from mLcList: dragging reorders the
 * list and renumbers it, and a swipe reveals a copy/delete panel on one row. The title bar adds
 * commands from chosen devices or imports them from a scene. Each row's button toggles a state or
 * opens a key dialog, and its bar edits the delay. The ok button renumbers indexes 1..n and saves
 * through DataManage.insertLcList, closing the screen only when that succeeds.
 */
package calnora.kotisuper.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.HiScene;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.db.LogicalCommand;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.dialog.DeviceControlDialog;
import calnora.kotisuper.ui.dialog.ListDevDialog;
import calnora.kotisuper.ui.dialog.ListKeyDialog;
import calnora.kotisuper.ui.dialog.ListRFKeyDialog;
import calnora.kotisuper.ui.dialog.ListSceneDialog;
import calnora.kotisuper.ui.view.dslv.DragSortController;
import calnora.kotisuper.ui.view.dslv.DragSortListView;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

public class logical_add extends TemplateActivity implements View.OnClickListener {

    /**
     * The Logical being edited; its guid is used to load the commands, to build new commands, and
     * to save.
     */
    Logical logical;
     Button next_bt;
    private Context mContext;

    private DeviceControlDialog mDeviceControlDialog;
    private DragSortListView mDevice_list;
    private static final String ON_TAG = "on";
    private static final String OFF_TAG = "off";
    /**
     * Working copy of the commands; list position is the display order, and nothing is saved until
     * the ok button runs onClick.
     */
    ArrayList<LogicalCommand> mLcList;
    Myadapter myAdapter;
    private static final String TAG = "logical_add";
    /**
     * Position of the row whose delay seekbar panel was last opened, or -1 for none; the row's
     * progress bar sets it and a click on another row clears it.
     */
    public int seekRlPos = -1;
    /**
     * Width of a row's copy/delete panel, read from its layout params in getView and used as a
     * negative left margin to slide the row over.
     */
    private int delItemLayoutWidth = 0;
    /**
     * Stays false until the first swipe; until then getView leaves row margins and panel
     * visibility at their layout defaults.
     */
    private boolean isClickorMove = false;
    /**
     * Written by getView for the last row it lays out, telling whether that row's copy/delete
     * panel was shown.
     */
    private boolean isShowDelItemLayout = false;
    private DragSortController mController;

    @Override
    protected void setTipView(Button tip_left_bt,Button tip_right_bt, TextView tip_tv) {

    }
    /**
     * setContentView must run before init because init looks up views in that layout. The Intent
     * must carry a Logical under IntentExtraName.LOGICAL, since its guid is read at once to load
     * the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_scene_three);
        mContext = this;
        Intent intent=getIntent();
        logical= (Logical) intent.getSerializableExtra(IntentExtraName.LOGICAL);
        mLcList= DataManage.getLcList(logical.guid);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        // The shared next button is relabelled ok, and this activity's onClick handles it as the
        // save action.
        next_bt = (Button)findViewById(R.id.next_bt);
        next_bt.setText(R.string.ok);
        next_bt.setOnClickListener(this);

        mDevice_list = (DragSortListView) findViewById(R.id.select_device_list);
        // One controller serves as both the float-view manager and the touch listener, so drags
        // and swipes are decided in one place from the settings in buildController.
        mController = buildController(mDevice_list);
        mDevice_list.setFloatViewManager(mController);
        mDevice_list.setOnTouchListener(mController);
        mDevice_list.setDragEnabled(true);
        myAdapter = new Myadapter();
        mDevice_list.setAdapter(myAdapter);
        // Reorders by shifting index values, not list slots, then sorts and renumbers. Example
        // with indexes 1,2,3,4 and from=3, to=1: the moved item takes index 2, positions 1..2 go
        // up to 3,4, giving 1,3,4,2. With from=0, to=2 and indexes 1,2,3: the moved item takes 3,
        // positions 2 and 1 drop to 2 and 1, giving 3,1,2.
        mDevice_list.setDragListener(new DragSortListView.DragListener() {
            @Override
            public void drag(int from, int to) {
                if (from != to) {
                    if (from > to) {
                        mLcList.get(from).index = mLcList.get(to).index;
                        for (int i = to; i < from;i++){
                            int tempIndex = mLcList.get(i).index + 1;

                            mLcList.get(i).index = tempIndex;
                        }
                    }else {
                        mLcList.get(from).index =mLcList.get(to).index;
                        for (int i = to;i > from; i--){
                            int tempIndex = mLcList.get(i).index - 1;
                            mLcList.get(i).index=tempIndex;
                        }
                    }
                    // Collections.sort uses LogicalCommand's own ordering; the loop after it then
                    // resets the indexes to 1..n in the new list order, so they stay contiguous
                    // whatever values the shifting left.
                    Collections.sort(mLcList);
                    for(int i=0;i<mLcList.size();i++){
                        mLcList.get(i).index = i + 1;
                    }
                    myAdapter.notifyDataSetChanged();
                }

            }
        });
        // No item is deleted here: the remove gesture only picks the row that shows the
        // copy/delete panel. A swipe with positive velocityX hides every panel, and any other
        // swipe opens the panel on row which.
        mDevice_list.setRemoveListener(new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which, double velocityX) {
                // Once set, this stays true, so every later getView also sets panel margins and
                // visibility from editPos.
                isClickorMove = true;
                if (velocityX > 0){
                    myAdapter.setEditPos(-1);
                } else {
                    myAdapter.setEditPos(which);
                }
                myAdapter.notifyDataSetChanged();
            }
        });

        // Clicking a row other than the one whose delay panel is open clears seekRlPos and redraws
        // the list; getView always hides seekbar_rl, so the redraw closes that panel.
        mDevice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (seekRlPos != -1 && seekRlPos != position){
                    seekRlPos = -1;
                    myAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * Drags start from R.id.drag_handle, which in each row is the device-name TextView. The public
     * fields read here are declared below, but field initializers run when the activity is
     * constructed, so they hold their values by the time init calls this method.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);


        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    /**
     * Settings read only by buildController; dragEnabled is not passed to it, because init calls
     * setDragEnabled(true) directly.
     */
    public int dragStartMode = 2;
    public boolean removeEnabled = true;
    public int removeMode = 1;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;

    /**
     * The add and import buttons are set up only when connectionType is NO_CONNECTION or
     * LOCAL_CONNECTION; with any other connection type the title bar's right area is hidden and
     * the list can only be reordered, edited and saved.
     */
    @Override
    protected void setupTitleBar(TitleBar mTitleBar2) {

        if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION
                || KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
            mTitleBar2.setRigthText(R.string.add_device);
            mTitleBar2.setMoreBtVisible(true);
            mTitleBar2.setMoreBtText(R.string.import_sence);
            mTitleBar2.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {

                @Override
                public void onRightClick() {

                    //自定义列表对话框
                    if (mLcList.size() > 50) {
                        Toast.makeText(mContext, R.string.tip_50_irkey, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final ListDevDialog listDevDialog = new ListDevDialog(mContext);
                    listDevDialog.show();
                    // The selection is read only after the dialog closes; a null list means
                    // nothing was chosen and mLcList is left as it is.
                    listDevDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            ArrayList<HiDevice> mSelectDeviceList = listDevDialog.getmSelectDeviceList();
                            if (mSelectDeviceList != null) {
                                int len = mSelectDeviceList.size();
                                // New commands get indexes after the current size: with 3 commands
                                // and 2 chosen devices they get 4 and 5.
                                int index = mLcList.size();
                                for (int i = 0; i < len; i++) {
                                    // Each device starts from the same defaults.
                                    String key_tag = "0";
                                    String key_name = "0";
                                    String actionName = "";
                                    index++;
                                    HiDevice hiDevice = mSelectDeviceList.get(i);

                                    // The type 4 branch, except sub_type 7, looks up the IR key
                                    // whose button matches the localized power-off label. If
                                    // found, its tag and name are used. If not, only the label is
                                    // set.
                                    if (hiDevice.type.intValue() == 4 && hiDevice.sub_type.intValue() != 7) {
                                        IrKey key = DataManage.getKeyByButton_index2(hiDevice.guid, mContext.getString(R.string.poweroff));
                                        if (key != null) {
                                            key_tag = key.tag;
                                            actionName = key.name;

                                        } else {
                                            actionName = getString(R.string.poweroff);
                                        }
                                    } else {
                                        // For types 1, 2 and 3 the action code becomes "0000" with
                                        // the off label. These tests are separate ifs, so a
                                        // sub_type of 7 afterwards overrides the tag and code with
                                        // "0008" whatever the type. Other types keep "0" and an
                                        // empty label.
                                        if (hiDevice.type.intValue() == 1) {
                                            key_name = "0000";
                                            actionName = getString(R.string.off);

                                        }
                                        if (hiDevice.type.intValue() == 3) {
                                            key_name = "0000";
                                            actionName = getString(R.string.off);
                                        }
                                        if (hiDevice.type.intValue() == 2) {
                                            key_name = "0000";
                                            actionName = getString(R.string.off);
                                        }
                                        if (hiDevice.sub_type.intValue() == 7) {
                                            key_tag = "0008";
                                            key_name = "0008";
                                            actionName = getString(R.string.off);
                                        }
                                    }

                                    // Each new command gets a fresh UUID, the edited Logical's
                                    // guid and the device's identity fields, then is appended at
                                    // the end of mLcList.
                                    LogicalCommand lc = new LogicalCommand(Utils.getUUID(), logical.guid, hiDevice.guid, hiDevice.device_id,
                                            hiDevice.type, hiDevice.sub_type,
                                            hiDevice.name, hiDevice.control_channel,
                                            key_tag, key_name,
                                           actionName, index);
                                    mLcList.add(lc);
                                }
                                myAdapter.notifyDataSetChanged();

                            }

                        }
                    });
                }

                // Imports the commands of a chosen scene. The limit check here is >= 50 and runs
                // only before the dialog, so 49 commands plus a 10-command scene gives 59.
                @Override
                public void onMoreBtClick() {

                    //自定义列表对话框
                    if (mLcList.size() >= 50) {
                        Toast.makeText(mContext, R.string.tip_50_irkey, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // DataManage.sceneList is used as it is; an empty list stops here with a toast
                    // instead of opening an empty dialog.
                    final List<HiScene> sceneList = DataManage.sceneList;
                    if (sceneList.size()==0){
                        Toast.makeText(mContext, R.string.scene_is_empty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final ListSceneDialog listSceneDialog = new ListSceneDialog(mContext, sceneList);
                    listSceneDialog.show();
                    listSceneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            final HiScene selectScene = listSceneDialog.getSelectScene();
                            if (selectScene != null) {
                                try {
                                    // If getLcListFromSc throws, addAll is never reached, so
                                    // mLcList is left unchanged and the exception is only printed.
                                    // Imported commands are not renumbered here; onClick renumbers
                                    // before saving.
                                    final ArrayList<LogicalCommand> mLcListFromSc=DataManage.getLcListFromSc(selectScene.guid,logical);
                                    mLcList.addAll(mLcListFromSc);
                                    myAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                // Runs the activity's back handling first, then the listener's default left-click
                // handling.
                @Override
                public void onLeftClick() {
                    logical_add.this.onBackPressed();
                    super.onLeftClick();
                }

                @Override
                public void onMiddleClick() {
                }
            }, true, false, true, true);
        } else {
            mTitleBar2.right_lay.setVisibility(View.GONE);
        }
    }
    @Override
    public void eventNotifyReceived(String notifyType, long sn, String jsonPath, String notifyContent) {

    }



    /**
     * Checks run in order: more than 50 commands is refused, then an empty list is refused with
     * the logic_note toast. Only after both does saving start.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()== R.id.next_bt){
            if (mLcList.size() > 50) {
                Toast.makeText(mContext, R.string.tip_50_irkey, Toast.LENGTH_SHORT).show();
                return;
            }
            if ((mLcList.size() == 0)) {
                Toast.makeText(getApplicationContext(), mContext.getString(R.string.logic_note), Toast.LENGTH_SHORT).show();
                return;
            }

            Log.e(TAG, "onClick" + mLcList.size());
            // Indexes are reset to 1..n in the order shown, because copy, delete and import can
            // leave gaps or duplicates. For example, after two commands are deleted from a list of
            // 5, the remaining three are saved as 1, 2, 3.
            for (int i = 0; i < mLcList.size(); i++) {
                mLcList.get(i).index = i + 1;

            }
            // The screen closes only when insertLcList returns true; on false it stays open with
            // the edits still in mLcList.
            boolean result = DataManage.insertLcList(logical, mLcList,logical_add.this);
            if (result) {
                finish();

            }
        }
    }

    /**
     * Draws rows straight from the activity's mLcList, so any change to that list shows after
     * notifyDataSetChanged. editPos is the row showing the copy/delete panel, or -1. prevSeekBarRl
     * is the delay panel opened last, kept so that opening another can close it.
     */
    class Myadapter extends BaseAdapter {

        /**
         * Log calls inside the adapter use this tag, not the activity's.
         */
        public static final String TAG = "Myadapter";
        RelativeLayout prevSeekBarRl = null;
        private int editPos = -1;

        public void setEditPos(int editPos) {
            this.editPos = editPos;
        }

        /**
         * 获取数据适配器中的数据总数
         */
        @Override
        public int getCount() {
            return mLcList.size();
        }

        /**
         * 获取Item对象
         */
        @Override
        public LogicalCommand getItem(int position) {

            return mLcList.get(position);
        }

        /**
         * 获取Item对象的id
         */
        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift whenever rows move or are removed.
            return position;
        }

        /**
         * 获取每个Item的显示内容
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final LogicalCommand lc = mLcList.get(position);
            View view = LayoutInflater.from(mContext).inflate(R.layout.add_sense_code_item, null);
            final DeviceItem deviceItem = new DeviceItem();
            deviceItem.listitem = (LinearLayout) view.findViewById(R.id.listitem);
            deviceItem.mCodebt = (Button) view.findViewById(R.id.listitem_codebt);
            deviceItem.mDeviceName = (TextView) view.findViewById(R.id.drag_handle);
            deviceItem.progress_tv = (TextView) view.findViewById(R.id.listitem_pb_tv);
            deviceItem.mProgressBar = (ProgressBar) view.findViewById(R.id.listitem_pb);
            deviceItem.item_tv = (TextView) view.findViewById(R.id.item_tv);
            deviceItem.item_sb = (SeekBar) view.findViewById(R.id.item_sb);
            deviceItem.seekbar_rl = (RelativeLayout) view.findViewById(R.id.seekbar_rl);

            deviceItem.item_right = (LinearLayout) view.findViewById(R.id.item_right);
            deviceItem.copy_bt = (Button) view.findViewById(R.id.copy_bt);
            deviceItem.del_bt = (Button) view.findViewById(R.id.del_bt);

            // The row content is set to the window width Parameter.windowsW, so the copy/delete
            // panel lies past it on the right. A left margin of minus the panel's width slides the
            // panel into view.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deviceItem.listitem.getLayoutParams();
            params.width = Parameter.windowsW;
            deviceItem.listitem.setLayoutParams(params);
            delItemLayoutWidth = deviceItem.item_right.getLayoutParams().width;

            view.setTag(deviceItem);

            deviceItem.copy_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Copying is refused once the list holds 50 commands, so a copy can never take
                    // it past 50.
                    int tempIndex = mLcList.size();
                    if (tempIndex >= 50) {
                        Toast.makeText(mContext, R.string.tip_50_irkey, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.i(TAG, "position==" + position);
                    LogicalCommand tempLc = mLcList.get(position);
                    // The copy repeats the device, channel, key tag, action code, label and delay
                    // of the original; it gets a new guid, and its index is then set from the list
                    // size.
                    LogicalCommand logicalCommand=new LogicalCommand(tempLc.owner_guid,tempLc.device_guid,
                tempLc.device_id,tempLc.device_type,tempLc.device_subtype,
                tempLc.device_name,tempLc.control_channel,tempLc.key_tag,
                tempLc.action,tempLc.action_name,tempLc.delay);

                    logicalCommand.guid = Utils.getUUID();
                    // The copy is inserted right below the original, then all indexes are
                    // renumbered in list order so it keeps that place when the list is sorted.
                    logicalCommand.index = tempIndex;
                    mLcList.add(position + 1, logicalCommand);
                    for (int i = 0; i < mLcList.size(); i++) {
                        mLcList.get(i).index = i + 1;
                    }
                    // Closing the panel after a copy keeps the copy, which lands in the next slot,
                    // from showing the panel instead.
                    editPos = -1;
                    myAdapter.notifyDataSetChanged();

                }
            });

            deviceItem.del_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this row was drawn. The remaining
                    // indexes are not renumbered here; onClick renumbers them before saving.
                    mLcList.remove(position);
                    // 刷新界面
                    myAdapter.setEditPos(-1);
                    myAdapter.notifyDataSetChanged();
                }
            });
            // After any swipe, only the editPos row slides left and shows its panel; every other
            // row is reset to margin 0 with the panel hidden.
            if (isClickorMove){
                if (editPos == position){
                    isShowDelItemLayout = true;
                    params.leftMargin = -delItemLayoutWidth;
                    deviceItem.item_right.setVisibility(View.VISIBLE);
                } else {
                    isShowDelItemLayout = false;
                    params.leftMargin = 0 ;
                    deviceItem.item_right.setVisibility(View.GONE);
                }
                deviceItem.listitem.setLayoutParams(params);
            }


            // The label starts as the stored action_name. The type branches below override it:
            // types 1 (other than sub-type 1) and 3 show off or on from whether action is "0000",
            // and type 0 shows disarming or arming. The button tag records that state for the
            // click handler.
            if (NullUtils.isNotEmpty(lc.action_name)) {
                deviceItem.mCodebt.setText(lc.action_name);

            } else {
                if (NullUtils.isNotNull(lc.key_tag)) {
                    deviceItem.mCodebt.setText(lc.action_name);
                }
            }
            if (lc.device_type.intValue() == 1) {
                if (lc.device_subtype == 1) {
                    deviceItem.mCodebt.setText(lc.action_name);
                } else {
                    if ("0000".equals(lc.action)) {
                        deviceItem.mCodebt.setText(R.string.off);
                        deviceItem.mCodebt.setTag(OFF_TAG);
                    } else {
                        deviceItem.mCodebt.setText(R.string.on);
                        deviceItem.mCodebt.setTag(ON_TAG);
                    }
                }
            } else if (lc.device_type.intValue() == 3) {
                if ("0000".equals(lc.action)) {
                    deviceItem.mCodebt.setText(R.string.off);
                    deviceItem.mCodebt.setTag(OFF_TAG);
                } else {
                    deviceItem.mCodebt.setText(R.string.on);
                    deviceItem.mCodebt.setTag(ON_TAG);
                }
            }else if (lc.device_type.intValue() == 0) {
                if ("0000".equals(lc.action)) {
                    deviceItem.mCodebt.setText(R.string.disarming);
                    deviceItem.mCodebt.setTag(OFF_TAG);
                } else {
                    deviceItem.mCodebt.setText(R.string.arming);
                    deviceItem.mCodebt.setTag(ON_TAG);
                }
            }else {
                deviceItem.mCodebt.setText(lc.action_name);
            }
            // A click first clears editPos and hides the delay panel opened last. A toggle changes
            // the text, tag and lc directly without a redraw, so an open copy/delete panel stays
            // visible until the next redraw.
            deviceItem.mCodebt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    editPos = -1;
                    if (prevSeekBarRl != null){
                        prevSeekBarRl.setVisibility(View.GONE);
                    }

                    // Type 0 toggles on the tag: OFF_TAG switches to arming with code "0001", and
                    // any other tag switches to disarming with "0000".
                    if (lc.device_type.intValue() == 0) {

                        Object tag = v.getTag();
                        if (OFF_TAG.equals(tag)) {
                            deviceItem.mCodebt.setText(R.string.arming);
                            v.setTag(ON_TAG);
                            lc.action = "0001";
                            lc.action_name=getString(R.string.arming);
                        } else {
                            lc.action = "0000";
                            lc.action_name = getString(R.string.disarming);
                            deviceItem.mCodebt.setText(lc.action_name);
                            v.setTag(OFF_TAG);
                        }
                    } else

                        if (lc.device_type.intValue() == 1) {
                            // Sub-type 1 of type 1 opens the RF key dialog with this lc. The list
                            // is redrawn on cancel or dismiss, so any label the dialog set
                            // appears.
                            if (lc.device_subtype == 1) {
                                // 自定义按钮时弹出发码对话框
                                mDeviceControlDialog = new ListRFKeyDialog(mContext, lc);
                                mDeviceControlDialog.show();
                                mDeviceControlDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        myAdapter.notifyDataSetChanged();
                                    }
                                });
                                mDeviceControlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        myAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                            // Other type 1 sub-types toggle between "00FF" labelled on and "0000"
                            // labelled off, using the same tag test as type 0.
                            Object tag = v.getTag();
                            if (OFF_TAG.equals(tag)) {
                                deviceItem.mCodebt.setText(R.string.on);
                                v.setTag(ON_TAG);
                                lc.action ="00FF";
                                lc.action_name = getString(R.string.on);
                            } else {
                                lc.action = "0000";
                                lc.action_name = getString(R.string.off);
                                deviceItem.mCodebt.setText(lc.action_name);
                                v.setTag(OFF_TAG);
                            }
                        }

                        } else if (lc.device_type.intValue() == 2) {
                            // 自定义按钮时弹出发码对话框
                            mDeviceControlDialog = new ListRFKeyDialog(mContext, lc);
                            mDeviceControlDialog.show();
                            mDeviceControlDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    myAdapter.notifyDataSetChanged();
                                }
                            });
                            mDeviceControlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    myAdapter.notifyDataSetChanged();
                                }
                            });

                        } else if (lc.device_type.intValue() == 3) {
                            // Type 3 uses the same on/off codes as switch-like type 1 rows.
                            Object tag = v.getTag();
                            if (OFF_TAG.equals(tag)) {
                                v.setTag(ON_TAG);
                                lc.action ="00FF";
                                lc.action_name = getString(R.string.on);
                                deviceItem.mCodebt.setText(lc.action_name);
                            } else {
                                v.setTag(OFF_TAG);
                                lc.action = "0000";
                                lc.action_name = getString(R.string.off);
                                deviceItem.mCodebt.setText(lc.action_name);
                            }

                        } else {
                            // Type 4, except sub-type 7, opens ListKeyDialog, which a touch
                            // outside can also cancel. Every other remaining case opens
                            // ListRFKeyDialog, including type 4 sub-type 7 and any type not
                            // handled above. Each dialog gets lc and redraws the list on cancel or
                            // dismiss.
                            if (lc.device_type.intValue() == 4 && lc.device_subtype != 7) {
                                // 自定义按钮时弹出发码对话框
                                mDeviceControlDialog = new ListKeyDialog(mContext, lc);
                                mDeviceControlDialog.setCanceledOnTouchOutside(true);
                                mDeviceControlDialog.show();
                                mDeviceControlDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        myAdapter.notifyDataSetChanged();
                                    }
                                });
                                mDeviceControlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        myAdapter.notifyDataSetChanged();

                                    }
                                });
                            } else {
                                // 自定义按钮时弹出发码对话框
                                mDeviceControlDialog = new ListRFKeyDialog(mContext, lc);
                                mDeviceControlDialog.show();
                                mDeviceControlDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        myAdapter.notifyDataSetChanged();
                                    }
                                });
                                mDeviceControlDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        myAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            // Redraws as soon as a dialog opens; closing editPos takes effect on
                            // the rows behind it, and a second redraw follows when the dialog
                            // closes.
                            Myadapter.this.notifyDataSetChanged();
                        }
                }
            });
            // The delay panel always starts hidden on each draw, which is how the redraw in the
            // activity's item-click handler closes it. The stored delay is shown in the progress
            // bar and as text with an "S" suffix.
            deviceItem.seekbar_rl.setVisibility(View.GONE);
            deviceItem.mProgressBar.setProgress(lc.delay);
            deviceItem.progress_tv.setText(lc.delay + "S");
            deviceItem.seekbar_rl.setVisibility(View.GONE);
            deviceItem.mDeviceName.setText(lc.device_name);
            // Opens this row's delay editor with the seekbar set to the current delay, records the
            // row in seekRlPos, and hides the panel opened before it so that only one is visible.
            deviceItem.mProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    deviceItem.seekbar_rl.setVisibility(View.VISIBLE);
                    deviceItem.item_tv.setText(lc.delay + "S");
                    Log.i(TAG, "sc.delay==" + lc.delay);
                    deviceItem.item_sb.setProgress(lc.delay);
                    seekRlPos = position;
                    if (deviceItem.seekbar_rl != prevSeekBarRl){
                        if (prevSeekBarRl != null){
                            prevSeekBarRl.setVisibility(View.GONE);
                        }
                        prevSeekBarRl = deviceItem.seekbar_rl;
                    }

                }
            });
            deviceItem.item_sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                    // The delay never goes below 1 through this bar: dragging to 0 sets both bars
                    // and lc.delay to 1. The setProgress(1) call runs this listener again with 1,
                    // which updates both texts to "1S".
                    if (i>=1) {
                        deviceItem.item_tv.setText(i + "S");
                        deviceItem.progress_tv.setText(i + "S");
                        deviceItem.mProgressBar.setProgress(i);
                        lc.delay = i;
                    }else{
                        deviceItem.mProgressBar.setProgress(1);
                        deviceItem.item_sb.setProgress(1);
                        lc.delay = 1;
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                        deviceItem.seekbar_rl.setVisibility(View.GONE);

                }
            });
            return view;
        }

        /**
         * Holds one row's views while getView wires them, with the row's layout, button, delay bar
         * and copy/delete panel together.
         */
        class DeviceItem {
            ProgressBar mProgressBar;
            RelativeLayout seekbar_rl;
            TextView mDeviceName;
            TextView progress_tv;
            Button mCodebt;
            LinearLayout listitem;
            TextView item_tv;
            SeekBar item_sb;
            LinearLayout item_right;
            Button copy_bt;
            Button del_bt;

        }
    }

}
