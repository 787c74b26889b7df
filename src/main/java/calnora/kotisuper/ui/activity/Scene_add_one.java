/*
 * First step of creating a scene: the user names it, picks an icon, optionally links a scene
 * controller and checks the devices to include. onCreate calls init to bind views and name
 * filtering, then initData to load controllable devices and attach the checkbox adapter. That
 * adapter's mChecked list runs parallel to mDeviceList. The icon and link pickers are launched for
 * result with request codes 1 and 2, and onActivityResult stores their answers in img_pos and
 * SceneConLinkDev. The next button validates the selection and name, then hands devices, icon
 * index, name and linked device to Scene_add_three and finishes.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.HiScene;
import calnora.kotisuper.db.SceneCommand;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.dialog.ListSceneSwitchDialog;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

public class Scene_add_one extends TemplateActivity implements View.OnClickListener {

    public static final String SCENE_DEVICE_LIST = "scene_device_list";
    public static final String SCENE_ADD_IMG_POS = "scene_add_img_pos";
    public static final String SCENE_ADD_NAME = "scene_add_name";
    private static final String TAG = "Scene_add_one";

    private static final int UPDATE_SCENE_SWITCH_ICON = 0;

    ImageView scene_switch_img,sense_img;
    EditText scene_name_et;
    Button next_bt;
    ListView device_list;
    /**
     * Static, so the chosen icon index carries over into later instances of this screen; onCreate
     * shows the icon at this index.
     */
    public static int img_pos = 0;
    MyListAdapter listAdapter;
    ArrayList<SceneCommand> scList;
    List<HiDevice> mDeviceList;

    LinearLayout linkLayout;
    /**
     * The linked scene controller, or null. It is sent to SceneControllerLink as the current
     * choice and forwarded to Scene_add_three.
     */
    HiDevice SceneConLinkDev = null;
    ListSceneSwitchDialog listSwitchDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_scene_one);
        // init must run first, because initData attaches the adapter to device_list, which init
        // looks up.
        init();
        initData();
        sense_img.setImageResource(HiScene.ingResIds[img_pos]);
    }

    private void initData() {
        // When defence_function is on, type 0 is left out of the requested device types.
        if (Parameter.curAlmighty.defence_function){
            mDeviceList = DataManage.getControlDeviceList(new int[]{6,7, 8, 9,11});
        }else {
            mDeviceList = DataManage.getControlDeviceList(new int[]{0,6,7,8,9,11});
        }
        if(mDeviceList.size()>0){
            // Devices with the "00" id prefix and sub_type 3 or 4 are collected and removed only
            // after the loop. Removing from mDeviceList while the for-each iterates over it would
            // throw ConcurrentModificationException.
            List<HiDevice> delDeviceList=new ArrayList<HiDevice>();
            for(HiDevice device:mDeviceList){
                Log.i("aa", "11-device.sub_type = "+device.sub_type);
                if(device.device_id.startsWith("00") && (device.sub_type==3 || device.sub_type==4)){
                    delDeviceList.add(device);
                }
            }
            if(delDeviceList.size()>0){
                for(HiDevice delDevice:delDeviceList){
                    mDeviceList.remove(delDevice);
                }
            }

        }
        // Built only after mDeviceList is final, since the adapter sizes mChecked from it at
        // construction.
        listAdapter = new MyListAdapter();
        device_list.setAdapter(listAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        sense_img = (ImageView) findViewById(R.id.sense_img);
        scene_switch_img = (ImageView) findViewById(R.id.sense_switch_img);
        scene_name_et = (EditText) findViewById(R.id.scene_name_et);
        device_list = (ListView) findViewById(R.id.lv_content);
        next_bt = (Button) findViewById(R.id.next_bt);
        linkLayout = (LinearLayout) findViewById(R.id.scene_link_layout);
        // The link row is shown only when the current device's scene_controller flag is set.
        if(Parameter.curAlmighty.scene_controller){
            linkLayout.setVisibility(View.VISIBLE);
        }else {
            linkLayout.setVisibility(View.GONE);
        }

        // Prefills a name that DataManage derives from the base string and puts the cursor at its
        // end.
        String name = DataManage.getSceneName(mContext.getResources().getString(R.string.scene_basic_name));
        scene_name_et.setText(name);
        scene_name_et.setSelection(name.length());
        sense_img.setOnClickListener(this);
        scene_switch_img.setOnClickListener(this);
        next_bt.setOnClickListener(this);
        device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
                // Tapping a row flips its state in mChecked, and notifyDataSetChanged rebinds the
                // cached row so its CheckBox matches.
                boolean isChecked = listAdapter.mChecked.get(position);
                if (isChecked) {
                    listAdapter.mChecked.set(position, false);
                } else {
                    listAdapter.mChecked.set(position, true);
                }
                listAdapter.notifyDataSetChanged();
            }

        });

        // Caps the scene name at 32 bytes in GBK. The edit is applied to a copy of the text, and
        // while the result is too long the inserted text loses its last character. For example,
        // with 30 bytes already present and 'abc' typed, 33 bytes fails, 'ab' gives 32 and is
        // accepted. If nothing fits, an empty insertion is returned.
        InputFilter inputFilter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence cs = "Exception";
                try {
                    while (true){
                        SpannableStringBuilder ssb = new SpannableStringBuilder(dest).replace(dstart, dend, source.subSequence(start, end));
                        if (ssb.toString().getBytes("GBK").length > 32) {
                            end--;
                            source = source.subSequence(start, end);
                            continue;
                        } else {
                            cs = source;
                        }
                        break;
                    }
                } catch (UnsupportedEncodingException e) {
                }
                return cs;
            }
        };
        scene_name_et.setFilters(new InputFilter[] { inputFilter });
        // Strips disallowed characters after every change. Writing the cleaned text back fires
        // this listener again, but the second pass finds nothing to change, which ends the
        // repetition.
        scene_name_et.addTextChangedListener(new TextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String oldStr = scene_name_et.getText().toString();
                String newStr = stringFilter(oldStr.toString());
                if (!oldStr.equals(newStr)) {
                    scene_name_et.setText(newStr);
                    scene_name_et.setSelection(newStr.length());
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Keeps only ASCII letters, digits, whitespace, underscore and the CJK range U+4E00 to U+9FA5,
     * so 'a#b!' becomes 'ab'. It then trims spaces at either end.
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // 只允许字母和数字和_   // 只允许汉字,下划线，空格 // 清除掉所有特殊字符
        String regEx = "[^a-zA-Z0-9\\s_\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        java.util.regex.Matcher m = p.matcher(str);
        String result = m.replaceAll("");
//        --------------------去除字符串两边字符-----------------------
        if(result.length()==0){
            return result;
        }else {
            // Only a literal space at the start triggers trimming. One space is dropped, then
            // Utils.findNextIsNotNull gives the index to keep from, with -1 meaning nothing is
            // left to keep.
            String para = result.substring(0, 1);
            if(" ".equals(para)){
                result = result.substring(1, result.length());
                int firstNoneNullChar = Utils.findNextIsNotNull(result);
                if(firstNoneNullChar == -1){
                    return "";
                }else {
                    result = result.substring(firstNoneNullChar, result.length());
                }
            }
            // The same is done for a trailing space: one is dropped, then findPreIsNotNull gives
            // the last index to keep. On -1 the once-trimmed text is returned.
            String para1 = result.substring(result.length()-1, result.length());
            if(" ".equals(para1)){
                result = result.substring(0, result.length()-1);
                int firstNoneNullChar= Utils.findPreIsNotNull(result);
                if(firstNoneNullChar==-1){
                    return result;
                }
                result = result.substring(0, firstNoneNullChar+1);
            }

        }
        return result;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results are handled only when an Intent comes back.
        if (data != null) {
            // Request 1 is the icon picker Scene_add_two, which returns the icon index as
            // "img_pos".
            if (requestCode==1) {
                img_pos = data.getExtras().getInt("img_pos");
                sense_img.setImageResource(HiScene.ingResIds[img_pos]);
            } else if(requestCode==2) {
                SceneConLinkDev = (HiDevice) data.getSerializableExtra(IntentExtraName.SELECT_SCENE_CONTROL_LINK);
                if(SceneConLinkDev != null){
                    scene_switch_img.setImageResource(R.drawable.scene_controller_link_on_sel);
                }else {
                    scene_switch_img.setImageResource(R.drawable.scene_controller_link_off_sel);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    class MyListAdapter extends BaseAdapter {
        /**
         * Each row view is inflated once and cached by position here instead of reusing
         * convertView. This keeps a row's CheckBox and its click listener bound to one position.
         */
        HashMap<Integer, View> map = new HashMap<Integer, View>();
        /**
         * Read when the adapter is constructed, so mChecked gets one false per device present at
         * that time.
         */
        int size = mDeviceList.size();
        List<Boolean> mChecked = new ArrayList<Boolean>();

        public MyListAdapter() {
            for (int i = 0; i < size; i++) {
                mChecked.add(false);
            }
        }

        /**
         * Counts the true entries in mChecked, that is, how many devices are selected.
         */
        int getCheckedSize() {
            int result = 0;
            int size = mChecked.size();
            for (int i = 0; i < size; i++) {
                if (mChecked.get(i)) {
                    result++;
                }
            }
            return result;
        }

        @Override
        public int getCount() {
            return mDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int p, View convertView, ViewGroup parent) {
            View v = null;
            final ViewHolder holder;
            if ((v = map.get(p)) == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.checkbox_list_item, null);
                holder = new ViewHolder();
                holder.selected = (CheckBox) v.findViewById(R.id.list_select);
                holder.selected.setChecked(mChecked.get(p));
                holder.name = (TextView) v.findViewById(R.id.list_name);
                final int position = p;
                map.put(p, v);
                // A direct tap on the CheckBox writes its new state into mChecked at this row's
                // position.
                holder.selected.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        CheckBox cb = (CheckBox) view;
                        mChecked.set(position, cb.isChecked());

                    }
                });
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Re-applied on every bind, so a row click that changed mChecked shows up in the
            // cached view.
            holder.selected.setChecked(mChecked.get(p));
            holder.name.setText(mDeviceList.get(p).name);
            return v;
        }

    }

    static class ViewHolder {
        TextView name;
        android.widget.CheckBox selected;
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener(){
            @Override
            public void onLeftClick() {
                Scene_add_one.this.onBackPressed();
                super.onLeftClick();
            }
            @Override public void onRightClick() {}
            @Override public void onMoreBtClick() {}
            @Override public void onMiddleClick() {}
        }, true, false, false);
    }

    @Override
    protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sense_img:
                // Opens the icon picker, whose result arrives with request code 1.
                Intent it = new Intent(this, Scene_add_two.class);
                startActivityForResult(it, 1);
                break;
            case R.id.next_bt:
                scList = new ArrayList<SceneCommand>();
                int size = listAdapter.getCheckedSize();
                ArrayList<HiDevice> mSelectDeviceList = new ArrayList<HiDevice>();
                // Gathers the checked devices in list order, since mChecked index i belongs to
                // mDeviceList entry i.
                for(int i=0;i<mDeviceList.size();i++){
                    if(listAdapter.mChecked.get(i)){
                        mSelectDeviceList.add(mDeviceList.get(i));
                        Log.i(TAG, "9999"+mSelectDeviceList);
                    }
                }
                // At most 50 devices are allowed and at least one is required. Each failure shows
                // a toast and stays on this screen.
                if (size > 50) {
                    Toast.makeText(mContext, R.string.tip_50_irkey, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (size == 0) {
                    Toast.makeText(getApplicationContext(), mContext.getString(R.string.select_device), Toast.LENGTH_SHORT).show();
                    break;
                }
                String scene_name = scene_name_et.getText().toString();
                // An empty name, or one DataManage reports as already used, keeps the user here
                // with a hint explaining why. A duplicate name is also cleared from the field.
                if(NullUtils.isEmpty(scene_name)){
                    scene_name_et.setHint(R.string.not_null);
                    if(size != 0){
                        Toast.makeText(getApplicationContext(), mContext.getString(R.string.scene_name_cannot_null), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                if(DataManage.isSameSenseName(scene_name)){
                    scene_name_et.setText("");
                    scene_name_et.setHint(R.string.duplicate_name);
                    break;
                }
                // Everything chosen here is passed as extras to Scene_add_three, and this screen
                // is finished so it is removed from the back stack.
                Intent it5 = new Intent(this, Scene_add_three.class);
                it5.putExtra(SCENE_DEVICE_LIST, mSelectDeviceList);
                it5.putExtra(SCENE_ADD_IMG_POS, img_pos);
                it5.putExtra(SCENE_ADD_NAME, scene_name);
                it5.putExtra(IntentExtraName.SELECT_SCENE_CONTROL_LINK,SceneConLinkDev);
                startActivity(it5);
                this.finish();
                break;
            case R.id.sense_switch_img:
                // Passes the current link so SceneControllerLink can show it; the choice comes
                // back with request code 2.
                Intent it6 = new Intent(this, SceneControllerLink.class);
                it6.putExtra(IntentExtraName.SELECT_SCENE_CONTROL_LINK,SceneConLinkDev);
                startActivityForResult(it6,2);

                break;
            default:
                break;
        }
    }

    /**
     * Sets the link icon to its on state for any message it receives.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            scene_switch_img.setImageResource(R.drawable.scene_controller_link_on_sel);
        }
    };

    @Override
    public void eventNotifyReceived(String uuid, long seq, String varName, String value) {}
}
