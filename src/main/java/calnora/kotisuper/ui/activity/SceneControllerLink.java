/*
 * Lets the user pick which scene-controller device to link, or none, and returns the choice to the
 * calling activity. onCreate reads the currently linked device from the intent. initData then
 * builds two parallel lists from DataManage: display names with a leading 'none' entry, and the
 * matching devices. initView wires a toggleable ListView backed by those names. A list tap records
 * the pick in sceneConLinkDev and isSelectNone, and the OK button sends sceneConLinkDev back as
 * RESULT_OK, asking for confirmation first when an existing link is being cleared.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.Scene_Control_Link;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.view.layout.TitleBar;

public class SceneControllerLink extends TemplateActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * Display names for the list. Index 0 is the 'none' entry whenever the list is non-empty, so
     * name i+1 belongs to mScenceConDevList entry i.
     */
    List<String> mScenceConNameList = new ArrayList<String>();
    List<HiDevice> mScenceConDevList = new ArrayList<HiDevice>();
    List<HiDevice> mDeviceList;
    /**
     * Starts as the device passed in by the caller (may be null) and is overwritten by list picks;
     * this is what setActivityResult returns.
     */
    HiDevice sceneConLinkDev;
    Button mShowListBT,mOkBT;
    TextView mSelecedSceneConNameTV,mCurSceneConTV;
    ListView mSceneConList;
    SceneConAdapter adapter;
    List<Scene_Control_Link> linkList=new ArrayList<Scene_Control_Link>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scene_controller_link);
        mContext = this;
        sceneConLinkDev = (HiDevice) getIntent().getSerializableExtra(IntentExtraName.SELECT_SCENE_CONTROL_LINK);
        initData();
        initView();
    }

    private void initData() {
        // If loading throws, mDeviceList may stay null, which leaves the list empty, while
        // linkList keeps its initial empty list.
        try {
            mDeviceList = DataManage.getDeviceList();
            linkList=DataManage.getSceneLink();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no devices, not even the 'none' entry is added, so the list shows zero rows.
        if (mDeviceList != null && mDeviceList.size() > 0) {
            mScenceConNameList.add(getResources().getString(R.string.select_none));
            for(HiDevice device:mDeviceList){
                // Only devices with this id prefix and type are candidates. Of those, any whose
                // device_id equals the device_id of a saved link is skipped.
                if(device.device_id.startsWith("73") && device.type==11){
                    boolean isExist=false;
                    for(Scene_Control_Link link:linkList){
                        // A link with a null or empty device_id cannot match, so it is passed
                        // over.
                        if(link.device_id!=null && link.device_id.length()!=0){
                            if(link.device_id.equals(device.device_id)){
                                isExist=true;
                                break;
                            }
                        }else {
                            continue;
                        }
                    }
                    if(!isExist){
                        mScenceConNameList.add(device.name);
                        mScenceConDevList.add(device);
                    }
                }
            }
        }
    }

    /**
     * Holds what the next isShowList call will do, with true meaning show. It starts false, so the
     * first call from initView hides the list and flips the flag to true.
     */
    private boolean isShowListTemp = false;
    private void initView() {
        mOkBT = (Button) findViewById(R.id.scene_con_ok_bt);
        mShowListBT = (Button) findViewById(R.id.select_scene_con_bt);
        mCurSceneConTV = (TextView) findViewById(R.id.scene_con_current);
        mSelecedSceneConNameTV = (TextView) findViewById(R.id.selected_scene_con_name);
        mSceneConList = (ListView) findViewById(R.id.scene_con_list);
        adapter = new SceneConAdapter();
        mSceneConList.setAdapter(adapter);
        mSceneConList.setOnItemClickListener(listItemClickListener);
        mShowListBT.setOnClickListener(this);
        mOkBT.setOnClickListener(this);
        mSelecedSceneConNameTV.setText(R.string.select_none);
        isShowList();
        if (sceneConLinkDev != null) {
            mCurSceneConTV.setText(String.format(getResources().getString(R.string.scene_button_current),sceneConLinkDev.name));
        } else {
            mCurSceneConTV.setText(String.format(getResources().getString(R.string.scene_button_current),getResources().getString(R.string.select_none)));
        }
    }

    /**
     * Toggles list visibility and swaps the button background, flipping isShowListTemp on each
     * call. After initView the list is hidden, and each button press alternates between show and
     * hide.
     */
    private void isShowList() {
        if (isShowListTemp) {
            // 显示列表
            isShowListTemp = false;
            mSceneConList.setVisibility(View.VISIBLE);
            mShowListBT.setBackgroundResource(R.drawable.select_scene_con_off);
        } else {
            // 隐藏列表
            isShowListTemp = true;
            mSceneConList.setVisibility(View.GONE);
            mShowListBT.setBackgroundResource(R.drawable.select_scene_con_on);
        }
    }

    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is 'none': it sets isSelectNone but leaves sceneConLinkDev untouched, so
            // the OK handler can still see the previously linked device. Other positions map to
            // device position - 1; for example, row 2 selects mScenceConDevList.get(1).
            mSelecedSceneConNameTV.setText((String) adapter.getItem(position));
            if (position == 0) {
                isSelectNone = true;
            } else {
                isSelectNone = false;
                sceneConLinkDev = mScenceConDevList.get(position - 1);
            }


        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_scene_con_bt:
                isShowList();
                break;
            case R.id.scene_con_ok_bt:
                // The confirmation appears only when 'none' was picked while a device is still
                // set, either passed in or picked earlier. Picking 'none' with nothing set returns
                // null directly. The flag is cleared before the dialog shows, so pressing OK again
                // after dismissing it returns sceneConLinkDev unchanged unless 'none' is tapped
                // again.
                if(isSelectNone && sceneConLinkDev!=null){
                    isSelectNone = false;
                    CustomDialog tipDialog = new CustomDialog(mContext,true,true,false,true,true) {
                        @Override
                        protected void performLeftBtn() {
                            // Confirming clears the link, so the caller receives a null device.
                            sceneConLinkDev = null;
                            setActivityResult();
                        }

                        @Override
                        protected void performRightBtn() {
                            dismiss();
                        }
                    };
                    tipDialog.mTitle.setText(R.string.scene_link_note);
                    tipDialog.mMessage.setText(R.string.scene_dialog_msg);
                    tipDialog.mLefterBtn.setText(R.string.del_room_dialog_yes);
                    tipDialog.right_button.setText(R.string.del_room_dialog_no);
                    tipDialog.show();
                }else {
                    setActivityResult();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns sceneConLinkDev, possibly null, under the same extra key the caller used, then
     * closes the activity.
     */
    private void setActivityResult(){

        Intent intent = new Intent();
        intent.putExtra(IntentExtraName.SELECT_SCENE_CONTROL_LINK, sceneConLinkDev);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Set by a tap on row 0 and read by the OK handler.
     */
    private boolean isSelectNone = false;
    /**
     * Rows show mScenceConNameList entries, and getItem returns the name string, which the item
     * click listener casts to String.
     */
    class SceneConAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mScenceConNameList.size();
        }

        @Override
        public Object getItem(int position) {
            return mScenceConNameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Holder reuse: a recycled row already carries its TextView in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.scene_controller_link_list_item, null);
                holder.mSceneConName = (TextView) convertView.findViewById(R.id.scene_con_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mSceneConName.setText(mScenceConNameList.get(position));
            return convertView;
        }
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener(){
            @Override
            public void onLeftClick() {
                SceneControllerLink.this.onBackPressed();
            }
            @Override public void onRightClick() {}
            @Override public void onMoreBtClick() {}
            @Override public void onMiddleClick() {}
        }, true, false, false);
    }

    @Override
    protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {}

    @Override
    public void eventNotifyReceived(String uuid, long seq, String varName, String value) {}

    class ViewHolder {
        TextView mSceneConName;
    }
}
