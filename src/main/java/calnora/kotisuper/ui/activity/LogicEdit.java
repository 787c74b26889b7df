/*
 * Edits one automation rule (a Logical) and its conditions (LogicalJudge entries) on one screen: a
 * name, an on/off toggle, at most one repeating time condition with optional weekday boxes, and
 * threshold conditions on the readings of one chosen sensor device. onCreate binds the views
 * through initViews. In "edit" mode, editLayout then loads the stored conditions and decodes each
 * hex judge_value back into spinner positions, the calendar and the weekday boxes. The OK button
 * reverses this: it encodes the current selections, adds, updates or removes entries in the shared
 * mLogicalJudges list, and passes the rule and the list to DataManage to insert or update. Time
 * and sensor conditions reuse the same two-character type codes, so judge_type (0 for time) is
 * what tells them apart.
 */
package calnora.kotisuper.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.db.LogicalJudge;
import calnora.kotisuper.macro.IntentExtraName;
import calnora.kotisuper.macro.NameLengthFilter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.ui.view.time.ScreenInfo;
import calnora.kotisuper.ui.view.time.WheelMain;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

/**
 * The launching Intent must carry the rule under "sensor_device" and the mode string under
 * "logic_temp". onCreate reads both before any view is touched, and every later step reads the
 * rule through the logical field.
 */
public class LogicEdit extends TemplateActivity implements View.OnClickListener {
    private static final String TAG = "LogicEdit";
    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        titleBar.setRightVisible(false);
    }

    @Override
    protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {
    }

    @Override
    public void eventNotifyReceived(String id, long evnotiId, String varName, String varValue) {
    }

    LinearLayout edit_ll, sensor_ll, anisaldehyde_ll, zou_ll;
    EditText name_et;
    TextView name_tv;
    Button time_bt, ok_bt, state_bt, add_logic_items_bt, add_sensor_bt;
    Spinner cycle_sp, sensor_sp, sensor1_jduge_sp, sensor1_val_sp,
            sensor2_jduge_sp, sensor2_val_sp, sensor3_jduge_sp, sensor4_val_sp,
            sensor3_val_sp, sensor4_jduge_sp;

    CheckBox zou7, zou6, zou5, zou4, zou3, zou2, zou1;
    Calendar calendar;
    DateFormat dateFormat;
    WheelMain wheelMain;
    List<HashMap<String, String>> list_cycle, list_sensor;
    SimpleAdapter cyclAdapter, sensorlAdapter, judge1Adapter, judge2Adapter,
            judge3Adapter, judge4Adapter, value1Adapter, value2Adapter,
            value3Adapter, value4Adapter;
    List<HashMap<String, String>> jdugeList, sensor1ValList, sensor2ValList, sensor3ValList, sensor4ValList;
    ArrayList<HiDevice> sensorDevices;
    HiDevice sensorDevice;
    /**
     * Rule being edited. Its name, activation and guid are read and written directly, and it is
     * the object passed to DataManage on save and to logical_add.
     */
    private Logical logical;
    /**
     * Mode string from the Intent. "add" makes OK insert the rule and lets onDestroy drop unsaved
     * actions; any other value makes OK update the rule.
     */
    private String temp;
    /** Set once an added rule is stored. */
    private boolean saved;
    /**
     * Selected cycle spinner position, following the label order built in initEditll: 0 none, 1
     * everyday, 2 everyweek, 3 everymonth, 4 everyyear. getCalendarByJv also sets it from a stored
     * type code, and onClick, getFormatTime and getJvByCurrentTime all branch on it.
     */
    int cyclePos;
    /**
     * Operators indexed by judge spinner position, where index 0 is the not-selected entry. OK
     * only saves a sensor judge when its position is nonzero. initSensorData finds a stored
     * operator's index by string equality.
     */
    String[] judges = { "未选择", ">", "<", "=", ">=", "<=" };
    /**
     * Threshold choices for the four value spinners, filled by initSensor. Spinner position p maps
     * to element p - 1 because each value list starts with a not-selected row.
     */
    Integer[] sensor1Vals,  sensor2Vals, sensor3Vals, sensor4Vals;
    /**
     * Working copy of the rule's conditions. editLayout loads it, the OK handler edits it in place
     * through getTypeLj and the delSensorJudge methods, and then the whole list is saved.
     */
    private List<LogicalJudge> mLogicalJudges = new ArrayList<LogicalJudge>();
    /**
     * Guards initSensor so its spinners and adapters are built only once, whether the sensor
     * spinner listener or editLayout needs them first.
     */
    boolean isInitSensorSp = false;
    boolean isInitEditLayout = false;


    /**
     * initViews must run before either branch, because editLayout sets selections on spinners that
     * initViews binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logic_edit);
        logical = (Logical) getIntent().getSerializableExtra("sensor_device");
        temp = getIntent().getStringExtra("logic_temp");
        initViews();
        if (temp.equals("add")) {
            addLogic(logical);
        } else if (temp.equals("edit")) {
            editLayout(logical);
        }
    }

    /**
     * Binds the views once through initEditll, copies the rule name into the field and its label,
     * and attaches the two spinner listeners that keep the sensor and time sections in step with
     * the selections.
     */
    private void initViews() {

        if (!isInitEditLayout)
            initEditll();

        name_et.setText(logical.name);
        name_tv.setText(logical.name);
        // The NameLengthFilter caps input at 32; separately, the text watcher added in initEditll
        // strips disallowed characters.
        InputFilter[] filters = { new NameLengthFilter(32) };// 可输入字数限制
        name_et.setFilters(filters);

        sensor_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Position 0 is the not-selected row. Clearing sensorDevice makes the OK handler
                // remove every judge_type 1 entry.
                if (position == 0) {
                    sensorDevice = null;
                    sensor_ll.setVisibility(View.GONE);
                } else {
                    // Sensor spinners are built lazily on the first real selection. The
                    // sensorDevices index is position - 1 because of the leading not-selected row
                    // in list_sensor.
                    if (!isInitSensorSp)
                        initSensor();

                    sensor_ll.setVisibility(View.VISIBLE);
                    sensorDevice = sensorDevices.get(position - 1);
                    // Only sub_type 1 shows the fourth reading row (type code 05 on save).
                    // sub_type 0 hides it, and any other value leaves its visibility as it was.
                    switch (sensorDevice.sub_type) {
                        case 0:
                            anisaldehyde_ll.setVisibility(View.GONE);
                            break;
                        case 1:
                            anisaldehyde_ll.setVisibility(View.VISIBLE);
                            break;
                    }

                    Log.i(TAG, "the select sensor id is " + sensorDevice.device_id);
                }

                // Requests a redraw of the whole content view after the visibility changes above.
                getWindow().getDecorView().findViewById(android.R.id.content).postInvalidate();


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cycle_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is recorded first because the time dialog and the OK handler read
                // cyclePos. A calendar holding the current time is created on first use, so the
                // button text and the later encoding always have a value.
                cyclePos = position;
                if(cyclePos > 0) {
                    if(calendar == null)
                        calendar = Calendar.getInstance();

                    time_bt.setText(getFormatTime(calendar, position));

                    //显示特定类型编辑布局,并方便后面的隐藏布局
                    if(cyclePos == 2) {
                        zou_ll.setVisibility(View.VISIBLE);
                    }else {
                        zou_ll.setVisibility(View.GONE);
                    }
                }else {
                    // With no cycle the time text is cleared and the weekday boxes are hidden; OK
                    // then removes any time condition.
                    time_bt.setText("");
                    zou_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Actions stored by logical_add for a rule that was never added are dropped.
        if ("add".equals(temp) && !saved) {
            DataManage.delLogic(logical, this);
        }
    }

    //添加逻辑
    private void addLogic(Logical addLogical) {

    }

    //编辑逻辑
    private void editLayout(Logical mLogical) {

        //获取数据库中已有的逻辑判断信息
        try {
            // A failure while loading is only printed, leaving mLogicalJudges as it was (empty
            // from its initializer), so the form shows no stored conditions.
            mLogicalJudges = DataManage.getLjList(mLogical);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //最多4个传感器判断,1个时间判断

        int ljSize = mLogicalJudges.size();
        Log.i("aa", "11-ljSize = " + ljSize);
        // Each stored entry fills its own part of the form. Every sensor entry sets the same
        // sensor spinner, so the last one processed decides which device is shown.
        for (int i = 0; i < ljSize; i++) {
            LogicalJudge lj = mLogicalJudges.get(i);
            Log.i("aa", "11-lj.judge_type = " + lj.judge_type);
            //传感器判断
            if (lj.judge_type != 0) {

                // Stays 0 when no device has the stored device_id, so the first sensor in the list
                // is selected in that case.
                int sensorDevicePos = 0;

                //如果没有初始化传感器选择spinner,则进行初始化
                if (!isInitSensorSp)
                    initSensor();

                int sdSize = sensorDevices.size();
                // With no sensor devices there is nothing to select, so this entry is not shown on
                // the form.
                if (sdSize == 0)
                    continue;
                for (int j = 0; j < sdSize; j++) {
                    Log.i(TAG, "the current sensor id is " + lj.device_id);
                    if (sensorDevices.get(j).device_id.equals(lj.device_id)) {
                        sensorDevicePos = j;
                        Log.i(TAG, "have the same sensor , the index is " + j);
                        break;
                    }
                }
                Log.i(TAG, "have the same sensor , the sensorDevicePos is " + sensorDevicePos);
                sensorDevice = sensorDevices.get(sensorDevicePos);
                // Position + 1 skips the not-selected row. The spinner's listener, when it fires,
                // also sets sensorDevice and toggles the fourth row.
                sensor_sp.setSelection(sensorDevicePos + 1);
                initSensorData(lj);

            }
            //时间周期判断
            else {
                // getCalendarByJv sets cyclePos from the stored type code as a side effect, which
                // is why cyclePos can be used on the next line.
                calendar = getCalendarByJv(lj.judge_value);
                cycle_sp.setSelection(cyclePos);
                //显示特定类型编辑布局,并方便后面的隐藏布局
                if(cyclePos == 2) {
                    zou_ll.setVisibility(View.VISIBLE);
                    // Characters from index 14 on hold the weekday mask appended on save. For
                    // example, a suffix 05 parses to 5, which initWeek turns into zou1 and zou3
                    // checked.
                    Integer tempVal = Integer.parseInt(lj.judge_value.substring(14), 16);
                    initWeek(tempVal);
                }else {
                    zou_ll.setVisibility(View.GONE);
                }
                time_bt.setText(getFormatTime(calendar, cyclePos));
            }

        }

    }

    //初始化编辑布局
    private void initEditll() {
        // Set first so initViews never binds twice. The method binds every control, sets the
        // toggle drawable from activation, attaches the name filter and fills the cycle and sensor
        // spinners. sensorDevices is loaded here, and its order defines sensor spinner positions 1
        // to size.
        isInitEditLayout = true;
        //TextView
        name_tv = (TextView) findViewById(R.id.logic_edit_name_tv);
        //EditText
        name_et = (EditText) findViewById(R.id.name_et);
        //Button
        time_bt = (Button) findViewById(R.id.time_bt);
        time_bt.setOnClickListener(this);
        //Spinner
        cycle_sp = (Spinner) findViewById(R.id.cycle_sp);
        sensor_sp = (Spinner) findViewById(R.id.sensor_sp);

        //逻辑启用开关
        state_bt = (Button) findViewById(R.id.logic_edit_bt);
        //传感器编辑layout
        sensor_ll = (LinearLayout) findViewById(R.id.sensor_ll);
        //logic Edit编辑Layout
        edit_ll = (LinearLayout) findViewById(R.id.edit_ll);
        //甲醛布局
        anisaldehyde_ll = (LinearLayout) findViewById(R.id.anisaldehyde_ll);
        //周几编辑布局,cycle为weekly时显示
        zou_ll = (LinearLayout) findViewById(R.id.zou_ll);

        //周几复选框(在weekly时显示)
        zou7 = (CheckBox) findViewById(R.id.zou7);
        zou6 = (CheckBox) findViewById(R.id.zou6);
        zou5 = (CheckBox) findViewById(R.id.zou5);
        zou4 = (CheckBox) findViewById(R.id.zou4);
        zou3 = (CheckBox) findViewById(R.id.zou3);
        zou2 = (CheckBox) findViewById(R.id.zou2);
        zou1 = (CheckBox) findViewById(R.id.zou1);



        //添加逻辑内容按钮
        add_logic_items_bt = (Button) findViewById(R.id.add_logic_items_bt);
        add_logic_items_bt.setOnClickListener(this);

        //确定按钮
        ok_bt = (Button) findViewById(R.id.ok_bt);
        ok_bt.setOnClickListener(this);

        //逻辑启用开关监听
        state_bt.setOnClickListener(this);
        // Activation values other than the two constants leave the layout's default background.
        if (logical.activation == Logical.STATE_OFF) {
            state_bt.setBackgroundResource(R.drawable.toggle_me_off);
        } else if (logical.activation == Logical.STATE_ON) {
            state_bt.setBackgroundResource(R.drawable.toggle_me_on);
        }
        name_et.addTextChangedListener(new TextWatcher() {
            String tmp = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the cursor at the end, including after afterTextChanged replaces the whole
                // text.
                name_et.setSelection(s.length());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot of the text before each change, including the nested change caused by
                // setText below; afterTextChanged compares against it to know when to stop
                // filtering.
                tmp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // setText below re-enters this watcher, and beforeTextChanged then stores the
                // unfiltered text. The nested pass filters again and calls setText once more, and
                // the third pass finds the text equal to its snapshot and stops. Typing "ab!"
                // after "ab" thus settles on "ab", with the label updated on the way out.
                if (!str.equals(tmp)) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < str.length(); i++) {
                        // Each character is tested on its own: digits, ASCII letters and
                        // characters in the CJK range 4E00 to 9FA5 are kept, and everything else,
                        // including spaces and punctuation, is dropped.
                        if (Pattern.compile("[0-9]*").matcher(String.valueOf(str.charAt(i))).matches()
                                || Pattern.compile("[a-zA-Z]").matcher(String.valueOf(str.charAt(i))).matches()
                                || Pattern.compile("[\u4e00-\u9fa5]").matcher(String.valueOf(str.charAt(i))).matches()) {

                            sb.append(str.charAt(i));
                        }
                    }

                    tmp = sb.toString();
                    name_et.setText(tmp);
                    name_tv.setText(tmp);
                }
            }
        });

        // Five fixed rows whose positions are the cyclePos values used throughout the class.
        list_cycle = new ArrayList<HashMap<String, String>>();
        int[] cycles = { R.string.no_select, R.string.everyday, R.string.everyweek, R.string.everymonth,
                R.string.everyyear };
        for (int i = 0; i < 5; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ItemText", mContext.getString(cycles[i]));
            list_cycle.add(map);
        }

        list_sensor = new ArrayList<HashMap<String, String>>();
        sensorDevices = DataManage.getDeviceByType(6);
        int size = sensorDevices.size();
        // i == -1 adds the leading not-selected row, so list_sensor is one longer than
        // sensorDevices.
        for (int i = -1; i < size; i++) {
            if (i == -1) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ItemText", mContext.getString(R.string.no_select));
                list_sensor.add(map);
            } else {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ItemText", sensorDevices.get(i).name);
                list_sensor.add(map);
            }

        }
        SimpleAdapter cyclAdapter = new SimpleAdapter(mContext, list_cycle, R.layout.spiner_items, new String[] { "ItemText" },
                new int[] { R.id.ItemText });
        sensorlAdapter = new SimpleAdapter(mContext, list_sensor, R.layout.spiner_items, new String[] { "ItemText" },
                new int[] { R.id.ItemText });
        cycle_sp.setAdapter(cyclAdapter);
        sensor_sp.setAdapter(sensorlAdapter);
    }

    //初始化week复选框,根据各位数值判断
    private void initWeek(Integer tempVal) {
        // Decodes the weekday mask greedily from the highest weight, 64 for zou7, down to 1 for
        // zou1, subtracting each weight that fits. For 5: 64, 32, 16 and 8 don't fit; 4 fits
        // (zou3, leaving 1); 2 doesn't; 1 fits (zou1). Every box is set explicitly, so earlier
        // checks are cleared. Inputs are expected in 0 to 127.
        if (tempVal - 64 >= 0) {
            tempVal = tempVal -64;
            zou7.setChecked(true);
        }else {
            zou7.setChecked(false);
        }
        if (tempVal - 32 >= 0) {
            tempVal = tempVal -32;
            zou6.setChecked(true);
        }else {
            zou6.setChecked(false);
        }
        if (tempVal - 16 >= 0) {
            tempVal = tempVal -16;
            zou5.setChecked(true);
        }else {
            zou5.setChecked(false);
        }
        if (tempVal - 8 >= 0) {
            tempVal = tempVal -8;
            zou4.setChecked(true);
        }else {
            zou4.setChecked(false);
        }
        if (tempVal - 4 >= 0) {
            tempVal = tempVal -4;
            zou3.setChecked(true);
        }else {
            zou3.setChecked(false);
        }
        if (tempVal - 2 >= 0) {
            tempVal = tempVal -2;
            zou2.setChecked(true);
        }else {
            zou2.setChecked(false);
        }
        if (tempVal - 1 >= 0) {
            tempVal = tempVal -1;
            zou1.setChecked(true);
        }else {
            zou1.setChecked(false);
        }
    }

    //根据复选框返回周几的时间叠加值
    private String getWeekStr() {
        // Inverse of initWeek: zou1 adds 1, doubling up to zou7, which adds 64, so zou1 plus zou3
        // gives 5. The two-hex-digit result is appended after the 14-character time value, where
        // editLayout reads it from index 14.
        int val = 0;
        if (zou1.isChecked()) {
            val += 1;
        }
        if (zou2.isChecked()) {
            val += 2;
        }
        if (zou3.isChecked()) {
            val += 4;
        }
        if (zou4.isChecked()) {
            val += 8;
        }
        if (zou5.isChecked()) {
            val += 16;
        }
        if (zou6.isChecked()) {
            val += 32;
        }
        if (zou7.isChecked()) {
            val += 64;
        }
        return DataUtil.toHexString(val, 2);

    }

    //通过judge_value来设置传感spinner中各个值
    private void initSensorData(LogicalJudge lj) {
        // judge_value is a two-character type code followed by the hex threshold written by
        // getTypeLj. BigInteger.intValue keeps only the low 32 bits, so eight digits holding a
        // negative number in two's complement, such as FFFFFFEC, come back as -20. Must run after
        // initSensor, which builds the spinners and value arrays used here.
        String type = lj.judge_value.substring(0, 2);
        String valStr = lj.judge_value.substring(2);

        //直接转成10进制
        Integer val = (new BigInteger(valStr, 16)).intValue();
        String judge = lj.judge;
        int judgePos = 0, length = judges.length;

        // Maps the stored operator back to its spinner index; an unknown string leaves 0, the
        // not-selected row.
        for (int i = 0; i < length; i++) {
            if (judges[i].equals(judge)) {
                judgePos = i;
                break;
            }
        }
        // Type codes map to rows: 01 to the third row (six levels), 02 to the second (%RH steps),
        // 03 to the first (°C steps), 05 to the fourth. i + 1 skips the not-selected row, and a
        // value not found in the array leaves the value spinner unchanged.
        if ("01".equals(type)) {
            sensor3_jduge_sp.setSelection(judgePos);
            length = sensor3Vals.length;
            for (int i = 0; i < length; i++) {
                if (sensor3Vals[i] == val) {
                    sensor3_val_sp.setSelection(i + 1);
                    break;
                }
            }
        }

        if ("02".equals(type)) {
            sensor2_jduge_sp.setSelection(judgePos);
            length = sensor2Vals.length;
            for (int i = 0; i < length; i++) {
                if (sensor2Vals[i] == val) {
                    sensor2_val_sp.setSelection(i + 1);
                    break;
                }
            }
        }

        if ("03".equals(type)) {
            sensor1_jduge_sp.setSelection(judgePos);
            length = sensor1Vals.length;
            for (int i = 0; i < length; i++) {
                if (sensor1Vals[i] == val) {
                    sensor1_val_sp.setSelection(i + 1);
                    break;
                }
            }
        }

        if ("05".equals(type)) {
            sensor4_jduge_sp.setSelection(judgePos);
            length = sensor4Vals.length;
            for (int i = 0; i < length; i++) {
                if (sensor4Vals[i] == val) {
                    sensor4_val_sp.setSelection(i + 1);
                    break;
                }
            }
        }


    }

    /**
     * 初始化传感器选择相应spinner
     */
    protected void initSensor() {
        // Set before building, so the sensor listener and editLayout together call this at most
        // once. The four judge spinners share one operator list, but each gets its own adapter.
        isInitSensorSp = true;
        //设为可见
        sensor_ll.setVisibility(View.VISIBLE);
        sensor1_jduge_sp = (Spinner) findViewById(R.id.sensor1_jduge_sp);
        sensor1_val_sp = (Spinner) findViewById(R.id.sensor1_val_sp);
        sensor2_jduge_sp = (Spinner) findViewById(R.id.sensor2_jduge_sp);
        sensor2_val_sp = (Spinner) findViewById(R.id.sensor2_val_sp);
        sensor3_jduge_sp = (Spinner) findViewById(R.id.sensor3_jduge_sp);
        sensor3_val_sp = (Spinner) findViewById(R.id.sensor3_val_sp);
        sensor4_jduge_sp = (Spinner) findViewById(R.id.sensor4_jduge_sp);
        sensor4_val_sp = (Spinner) findViewById(R.id.sensor4_val_sp);


        jdugeList = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < 6; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("ItemText", judges[i]);
            jdugeList.add(map);
        }

        // Fifteen temperature thresholds, -20 to 50 °C in steps of 5. Spinner position 10, for
        // example, is sensor1Vals[9] = 25.
        sensor1Vals = new Integer[] { -20, -15, -10, -5, 0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50 };
        int length = sensor1Vals.length;
        sensor1ValList = new ArrayList<HashMap<String, String>>();
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("ItemText", mContext.getString(R.string.no_select));
        sensor1ValList.add(map);
        for (int i = 0; i < length; i++) {
            HashMap<String, String> map1 = new HashMap<String, String>();
            map1.put("ItemText", sensor1Vals[i] + "℃");
            sensor1ValList.add(map1);
        }

        // Eleven humidity steps, 0 to 100 %RH.
        sensor2Vals = new Integer[] { 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 };
        length = sensor2Vals.length;
        sensor2ValList = new ArrayList<HashMap<String, String>>();
        HashMap<String,String> map1 = new HashMap<String,String>();
        map1.put("ItemText", mContext.getString(R.string.no_select));
        sensor2ValList.add(map1);
        for (int i = 0; i < length; i++) {
            HashMap<String, String> map2 = new HashMap<String, String>();
            map2.put("ItemText", sensor2Vals[i] + "%RH");
            sensor2ValList.add(map2);
        }

        // Level codes 1 to 6, each paired by index with the label at the same position in pm1Vals.
        // The stored threshold is the code, not the label.
        sensor3Vals = new Integer[] { 1, 2, 3, 4, 5, 6 };
        String[] pm1Vals = { mContext.getString(R.string.pm_you), mContext.getString(R.string.pm_lang), mContext.getString(R.string.pm_qingd),
                mContext.getString(R.string.pm_zhongd), mContext.getString(R.string.pm_weight), mContext.getString(R.string.pm_yanz) };
        sensor3ValList = new ArrayList<HashMap<String, String>>();
        HashMap<String,String> map2 = new HashMap<String,String>();
        map2.put("ItemText", mContext.getString(R.string.no_select));
        sensor3ValList.add(map2);
        length = sensor3Vals.length;
        for (int i = 0; i < length; i++) {
            HashMap<String, String> map3 = new HashMap<String, String>();
            map3.put("ItemText", pm1Vals[i]);
            sensor3ValList.add(map3);
        }

        // Same scheme for the fourth row: codes 1 to 6 paired by index with the labels in
        // jiaquanVals.
        sensor4Vals = new Integer[] { 1, 2, 3, 4, 5, 6 };
        String[] jiaquanVals = { mContext.getString(R.string.formaldehyde_liang), mContext.getString(R.string.formaldehyde_qingd), mContext.getString(R.string.formaldehyde_weig),
                mContext.getString(R.string.formaldehyde_gao), mContext.getString(R.string.formaldehyde_yanz), mContext.getString(R.string.formaldehyde_weix) };
        sensor4ValList = new ArrayList<HashMap<String, String>>();
        HashMap<String,String> map3 = new HashMap<String,String>();
        map3.put("ItemText", mContext.getString(R.string.no_select));
        sensor4ValList.add(map3);
        length = sensor4Vals.length;
        for (int i = 0; i < length; i++) {
            HashMap<String, String> map4 = new HashMap<String, String>();
            map4.put("ItemText", jiaquanVals[i]);
            sensor4ValList.add(map4);
        }

        judge1Adapter = new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items, new String[] { "ItemText" },
                new int[] { R.id.ItemText });
        judge2Adapter = new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items, new String[] { "ItemText" },
                new int[] { R.id.ItemText });
        judge3Adapter = new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items, new String[] { "ItemText" },
                new int[] { R.id.ItemText });
        judge4Adapter = new SimpleAdapter(mContext, jdugeList, R.layout.spiner_items, new String[] { "ItemText" },
                new int[] { R.id.ItemText });
        value1Adapter = new SimpleAdapter(mContext, sensor1ValList, R.layout.spiner_items, new String[] { "ItemText" },
                new int[] { R.id.ItemText });
        value2Adapter = new SimpleAdapter(mContext, sensor2ValList, R.layout.spiner_items, new String[] { "ItemText" },
                new int[] { R.id.ItemText });
        value3Adapter = new SimpleAdapter(mContext, sensor3ValList, R.layout.spiner_items, new String[] { "ItemText" },
                new int[] { R.id.ItemText });
        value4Adapter = new SimpleAdapter(mContext, sensor4ValList, R.layout.spiner_items, new String[] { "ItemText" },
                new int[] { R.id.ItemText });

        sensor1_jduge_sp.setAdapter(judge1Adapter);
        sensor2_jduge_sp.setAdapter(judge2Adapter);
        sensor3_jduge_sp.setAdapter(judge3Adapter);
        sensor4_jduge_sp.setAdapter(judge4Adapter);
        sensor1_val_sp.setAdapter(value1Adapter);
        sensor2_val_sp.setAdapter(value2Adapter);
        sensor3_val_sp.setAdapter(value3Adapter);
        sensor4_val_sp.setAdapter(value4Adapter);

    }


    //从16进制判断jv值中获取时间
    private Calendar getCalendarByJv(String judge_value) {

        // Starts from the current time, so a parse failure still returns a usable calendar. The
        // set call comes last, so on NumberFormatException nothing from the value is applied,
        // though cyclePos may already have changed. Layout, all hex: chars 0–1 type, 2–5 year, 6–7
        // month, 8–9 day, 10–11 hour, 12–13 minute.
        Calendar calendar = Calendar.getInstance();
        try {

            //获取类型
            String type = judge_value.substring(0, 2);
            // Type code to cycle position: 03 gives 1, 04 gives 2, 02 gives 3 and 01 gives 4. An
            // unknown code leaves cyclePos unchanged. getJvByCurrentTime writes the same mapping
            // in reverse.
            if ("04".equals(type)) {
                cyclePos = 2;
            }
            if ("01".equals(type)) {
                cyclePos = 4;
            }
            if ("02".equals(type)) {
                cyclePos = 3;
            }
            if ("03".equals(type)) {
                cyclePos = 1;
            }

            String yearHex = judge_value.substring(2, 6);
            String monthHex = judge_value.substring(6, 8);
            String dayHex = judge_value.substring(8, 10);
            String hourHex = judge_value.substring(10, 12);
            String minHex = judge_value.substring(12, 14);

            int year = Integer.parseInt(yearHex, 16);
            int month = Integer.parseInt(monthHex, 16);
            int day = Integer.parseInt(dayHex, 16);
            int hour = Integer.parseInt(hourHex, 16);
            int min = Integer.parseInt(minHex, 16);

            // Stored months are 1-based while Calendar months are 0-based. Seconds keep the
            // current time's value. For example, hour 0D and minute 1E set 13:30.
            calendar.set(year, month - 1, day, hour, min);
        } catch (NumberFormatException e) {
            e.printStackTrace();

        }

        return calendar;
    }

    //将日期以16进制值格式获取
    protected String getJvByCurrentTime(Calendar cal, int position) {
        // Builds the 14-character time value that getCalendarByJv reads at fixed offsets, so each
        // field must fill exactly its width: type code, 4-digit year, then 2 digits each for month
        // (1-based, hence + 1), day, hour and minute. Position 0 adds no type code; the OK handler
        // only calls this when cyclePos is above 0.
        StringBuilder sb = new StringBuilder();
        if (4 == position) {
            sb.append("01");
        }
        if (3 == position) {
            sb.append("02");
        }
        if (2 == position) {
            sb.append("04");
        }
        if (1 == position) {
            sb.append("03");
        }
        sb.append(DataUtil.toHexString(cal.get(Calendar.YEAR), 4));
        sb.append(DataUtil.toHexString(cal.get(Calendar.MONTH) + 1, 2));
        sb.append(DataUtil.toHexString(cal.get(Calendar.DAY_OF_MONTH), 2));
        sb.append(DataUtil.toHexString(cal.get(Calendar.HOUR_OF_DAY), 2));
        sb.append(DataUtil.toHexString(cal.get(Calendar.MINUTE), 2));
        return sb.toString();
    }

    //获得时间
    protected String getFormatTime(Calendar cal, int cycle) {
        // Text for the time button: positions 1 and 2 show only HH:mm, 3 the day and time, 4
        // month-day and time. Any other cycle, including 0, returns null.
        String formatStr = null;
        switch (cycle) {
            case 1:
            case 2:
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                formatStr = dateFormat.format(cal.getTime());
                break;

            case 3:
                dateFormat = new SimpleDateFormat("dd  HH:mm");
                formatStr = dateFormat.format(cal.getTime());
                break;

            case 4:
                dateFormat = new SimpleDateFormat("MM-dd HH:mm");
                formatStr = dateFormat.format(cal.getTime());
                break;
        }

        return formatStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_bt:
                // The picker is initialised with cyclePos, so it is not opened while no cycle is
                // chosen.
                if (cyclePos == 0) {
                    showToast(R.string.select_cycle_first);
                    break;
                }

                View timepickerview = LayoutInflater.from(mContext).inflate(R.layout.timepicker, null);
                ScreenInfo screenInfo = new ScreenInfo(this);
                wheelMain = new WheelMain(mContext, timepickerview, true);
                wheelMain.screenheight = screenInfo.getHeight();

                wheelMain.initDateTimePicker(calendar, cyclePos);
                Log.i(TAG, "calendar==" + calendar);
                Log.i(TAG, "wheelMain.getTime()==" + wheelMain.getTime());
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.choose_time)
                        .setView(timepickerview)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (wheelMain != null) {
                                    // Only the positive button replaces calendar; cancel keeps the
                                    // previous time and button text.
                                    calendar = wheelMain.getTime();
                                }
                                time_bt.setText(getFormatTime(calendar, cyclePos));

                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                break;

            case R.id.add_logic_items_bt:
                // Opens logical_add for the same rule, passed under IntentExtraName.LOGICAL, while
                // this screen stays open underneath.
                Intent it = new Intent(mContext, logical_add.class);
                //为传值做准备
                it.putExtra(IntentExtraName.LOGICAL, logical);
                mContext.startActivity(it);

                break;

            case R.id.ok_bt:
                // Validation stops at the first failure and leaves the screen open: an empty name
                // shows a hint, and a changed name that DataManage reports as taken is cleared.
                // Keeping the rule's own name skips the duplicate check.
                String name = name_et.getText().toString();
                if (NullUtils.isEmpty(name)) {
                    name_et.setHint(R.string.not_null);
                    break;
                }

                if (!name.equals(logical.name)) {
                    if (DataManage.isSameLogicalName(name)) {
                        name_et.setText("");
                        name_et.setHint(R.string.duplicate_name);
                        break;
                    }
                }
                Log.i("aa", "11-cyclePos =" + cyclePos);
                if (cyclePos > 0) {//选择时间


                    // Adds or updates the single time judge: 14 time characters plus the two-digit
                    // weekday mask. The mask is appended for every cycle, not just weekly, and
                    // getTypeLj ignores the "00" code passed here for time judges.
                    String judge_value = getJvByCurrentTime(calendar, cyclePos) + getWeekStr();//14+2
                    Log.i("aa", "11-judge_value = "+ judge_value);
                    getTypeLj(mLogicalJudges, 0, "00", "=", judge_value,
                            sensorDevice);


                } else {
                    //移除时间判断类型的所有LJ
                    delSensorJudge0(mLogicalJudges);
                }

                //是否选择传感器
                if (sensorDevice != null) {
                    Log.i(TAG, "the sensorDev is not null");
                    Log.i(TAG, "the sub_type of sensorDev is " + sensorDevice.sub_type);
                    Log.i(TAG, "when click the button of ok, the sensor id is " + sensorDevice.device_id);
                    // The fourth row (code 05) is kept only for sub_type 1 devices, matching the
                    // listener that shows that row. For any other device, its judge is removed
                    // even if its spinners still hold values.
                    if (sensorDevice.sub_type == 1) {
                        if ((sensor4_val_sp.getSelectedItemPosition() != 0) && (sensor4_jduge_sp.getSelectedItemPosition() != 0)) {//选择传感器查询类型device_value
                            Log.i(TAG, "add 甲醛");
                            Integer judge_value = sensor4Vals[sensor4_val_sp.getSelectedItemPosition() - 1];
                            String judge = judges[sensor4_jduge_sp.getSelectedItemPosition()];
                            getTypeLj(mLogicalJudges, 1, "05", judge, judge_value + "",
                                    sensorDevice);

                        } else {
                            Log.i(TAG, "del 甲醛");

                            delSensorJudge1(mLogicalJudges, "05");
                        }
                    } else {
                        delSensorJudge1(mLogicalJudges, "05");
                    }

                    // Each row is saved only when both its operator and its value are chosen;
                    // otherwise its stored judge is removed. The stored threshold is the array
                    // element at position - 1, not the label text.
                    if ((sensor3_val_sp.getSelectedItemPosition() != 0) && (sensor3_jduge_sp.getSelectedItemPosition() != 0)) {//选择传感器查询类型device_value
                        Log.i(TAG, "add PM2.5");
                        Integer judge_value = sensor3Vals[sensor3_val_sp.getSelectedItemPosition() - 1];
                        String judge = judges[sensor3_jduge_sp.getSelectedItemPosition()];

                        getTypeLj(mLogicalJudges, 1, "01", judge, judge_value + "",
                                sensorDevice);

                    } else {
                        Log.i(TAG, "del PM2.5");

                        delSensorJudge1(mLogicalJudges, "01");
                    }
                    if ((sensor2_val_sp.getSelectedItemPosition() != 0) && (sensor2_jduge_sp.getSelectedItemPosition() != 0)) {//选择传感器查询类型device_value
                        Log.i(TAG, "add 湿度");
                        Integer judge_value = sensor2Vals[sensor2_val_sp.getSelectedItemPosition() - 1];
                        String judge = judges[sensor2_jduge_sp.getSelectedItemPosition()];

                        getTypeLj(mLogicalJudges, 1, "02", judge, judge_value + "",
                                sensorDevice);

                    } else {
                        Log.i(TAG, "del 湿度");

                        delSensorJudge1(mLogicalJudges, "02");
                    }
                    if ((sensor1_val_sp.getSelectedItemPosition() != 0) && (sensor1_jduge_sp.getSelectedItemPosition() != 0)) {//选择传感器查询类型device_value
                        Log.i(TAG, "add 温度");
                        Integer judge_value = sensor1Vals[sensor1_val_sp.getSelectedItemPosition() - 1];
                        String judge = judges[sensor1_jduge_sp.getSelectedItemPosition()];
                        getTypeLj(mLogicalJudges, 1, "03", judge, judge_value + "",
                                sensorDevice);

                    } else {
                        Log.i(TAG, "del 温度");

                        delSensorJudge1(mLogicalJudges, "03");
                    }
                } else {
                    Log.i(TAG, "the sensorDev is null");
                    // With no sensor chosen, all judge_type 1 entries are removed, so only a time
                    // condition can remain.
                    delSensorJudge(mLogicalJudges);
                }

                // The name is written to the rule only after validation has passed. Add mode
                // records the insert result in saved, which onDestroy checks. Edit mode broadcasts
                // logical_data_update only when updateLogical returns a positive count. The screen
                // finishes in both modes, whatever the result.
                logical.name = name;
                if (temp.equals("add")) {
                    Log.i("aa", "11-insertLogic-logical.guid = " + logical.guid);
                    boolean result1 = DataManage.insertLogic(logical, mLogicalJudges, mContext);
                    saved = result1;
                    Log.i("aa", "11-result1 = "+ result1);
                } else {
                    Log.i("aa", "11-logical.activation = "+ logical.activation);
                    if (DataManage.updateLogical(logical, mLogicalJudges, mContext) > 0) {
                        Intent intent = new Intent("logical_data_update");
                        sendBroadcast(intent);
                    }
                }
                finish();

                break;

            case R.id.logic_edit_bt:
                // Flips between the two states and the matching drawable; other activation values
                // are left alone. The change reaches storage only when OK saves the rule.
                if (logical.activation == Logical.STATE_OFF) {
                    logical.activation = 1;
                    state_bt.setBackgroundResource(R.drawable.toggle_me_on);
                } else if (logical.activation == Logical.STATE_ON) {
                    logical.activation = 0;
                    state_bt.setBackgroundResource(R.drawable.toggle_me_off);
                }
                break;
            default:
                break;
        }

    }


    //移除所有传感器判断lj
    private void delSensorJudge(List<LogicalJudge> mLogicalJudges) {
        // Walks backwards so each removal does not shift elements still to be visited. Only
        // entries whose judge_type is exactly 1 are removed.
        for (int i = mLogicalJudges.size() - 1; i >= 0; i--) {
            if (mLogicalJudges.get(i).judge_type == 1) {
                mLogicalJudges.remove(i);
            }
        }
    }
    //移除所有时间判断lj
    private void delSensorJudge0(List<LogicalJudge> mLogicalJudges) {
        // Same backward walk, removing every entry whose judge_type is 0, the time conditions.
        for (int i = mLogicalJudges.size() - 1; i >= 0; i--) {
            if (mLogicalJudges.get(i).judge_type == 0) {
                mLogicalJudges.remove(i);
            }
        }
    }


    //移除某一类的传感器type的所有lj
    private void delSensorJudge1(List<LogicalJudge> mLogicalJudges, String subType) {
        // Forward walk that steps i back after each removal, so the element shifted into slot i is
        // checked too. The judge_type check is needed because time values start with the same
        // codes: a value saved at position 4 also begins with 01, like a third-row sensor judge.
        LogicalJudge lj;
        for (int i = 0; i < mLogicalJudges.size(); i++) {
            lj = mLogicalJudges.get(i);

            if (subType.equals(lj.judge_value.substring(0, 2))) {
                if (mLogicalJudges.get(i).judge_type != 0) {
                    mLogicalJudges.remove(i);
                    i -= 1;
                }

            }
        }

    }

    //返回mLogicalJudges中对应类型的LJ并更新其值,不存在则新建并加入
    private LogicalJudge getTypeLj(List<LogicalJudge> mLogicalJudges, int judge_type, String judge_subtype, String judge,
            String judge_value, HiDevice sensorDevice) {
        // Finds a judge to update: for time (judge_type 0) the first time judge regardless of its
        // code, and for sensors the first one whose leading two characters equal judge_subtype.
        // Sensor values are re-encoded as the code plus DataUtil.toHexString of the number with
        // width 8 (25 is hex 19), while time values are stored as given. A missing judge is
        // created with a fresh UUID under logical.guid and appended, so the returned judge is
        // always in the list.
        LogicalJudge logicalJudge = null, lj;
        int size = mLogicalJudges.size();
        Log.i("aa", "11-mLogicalJudges.size() = "+size);
        for (int i = 0; i < size; i++) {
            lj = mLogicalJudges.get(i);
            String subType = lj.judge_value.substring(0, 2);
            if (judge_type == lj.judge_type) {
                if (judge_type == 0) {
                    logicalJudge = lj;
                    break;
                } else if (subType.equals(judge_subtype)) {
                    logicalJudge = lj;
                    break;
                }
            }
        }

        String judge_valueStr;

        if (judge_type == 0) {
            judge_valueStr = judge_value;
        } else {
            judge_valueStr = judge_subtype + DataUtil.toHexString(Integer.parseInt(judge_value), 8);
        }
        String device_id = "";
        // Time judges also take the selected sensor's id, or an empty string when none is
        // selected. An existing judge's device_id is overwritten in both cases.
        if (sensorDevice != null) {
            try {
                device_id = sensorDevice.device_id;
            } catch (Exception e) {
                device_id = "";
                e.printStackTrace();
            }
        }

        if (logicalJudge == null) {
            Log.i(TAG, "the logicalJudge is null");
            logicalJudge = new LogicalJudge(Utils.getUUID(), logical.guid, judge_type, judge, judge_valueStr,
                    device_id, 1);
            mLogicalJudges.add(logicalJudge);
        } else {
            Log.i(TAG, "the logicalJudge is not null");
            logicalJudge.judge_value = judge_valueStr;
            logicalJudge.judge = judge;
            logicalJudge.device_id = device_id;
        }

        return logicalJudge;
    }

    public interface OnEditListener {

        public void editPos(int position, boolean isAdd);

        public void editPos();
    }

}
