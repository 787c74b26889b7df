/*
 * Shows a remote-control screen for one stored IR device and sends its key commands. onCreate
 * loads the device by the id in the intent and picks one of two layouts from its module_id. init
 * then binds twenty buttons to key indexes 1 to 20 in list order and labels the ones whose stored
 * key asks for a name. Taps go to the inherited btClick. Holding volume up or down starts a
 * background thread that resends that key every 500 ms while onTouch keeps the matching flag set.
 * Device_ir_add_three reads the static nameResIds and canRenames tables when it creates a device
 * of subtype 6.
 */
package calnora.kotisuper.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;

public class DeviceTyyControll extends DevBaseControl implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener {
    private final static String TAG = "DeviceAcControll";

    /**
     * Default key name string ids, 21 entries. Device_ir_add_three passes them with canRenames to
     * DataManage.insertIrDevice for subtype 6, and a position here lines up with the same position
     * in canRenames.
     */
    public static int[] nameResIds = {R.string.poweron, R.string.poweroff, R.string.slient,
            R.string.vol_add, R.string.vol_sub, R.string.channeladd, R.string.channelsub,
            R.string.ok, R.string.top, R.string.bottom, R.string.left,
            R.string.right, R.string.hdmi1, R.string.menu, R.string.hdmi2, R.string.cblsat,
            R.string.vga, R.string.svideo, R.string.tv_define, R.string.tv_define,
            R.string.tv_define};

    /**
     * Per-key flags parallel to nameResIds: 0 for the first twelve entries and 1 for the last
     * nine. They are handed over together with nameResIds when the device's keys are stored.
     */
    public static int[] canRenames = new int[]{
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            1};

    Button bt_ok;
    Button bt_top;
    Button bt_bottom;
    Button bt_left;
    Button bt_right;
    Button bt_on;
    Button bt_slient;
    Button bt_add;
    Button bt_sub;
    Button bt_vol_add;
    Button bt_vol_sub;
    Button define1;
    Button define2;
    Button define3;
    Button define4;
    Button define5;
    Button define6;
    Button define7;
    Button define8;
    Button define9;

    /**
     * onTouch sets these while the volume up (add_flag) or volume down (sub_flag) button is held,
     * and the repeat threads read them; each thread checks its flag again after sleeping.
     */
    private boolean add_flag;
    private boolean sub_flag;

    // Set in onDestroy so the repeat threads also end when the activity is recreated.
    private volatile boolean destroyed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cls = this.getClass();

        // The id selects the stored record, and the whole screen depends on it: its module_id
        // picks the layout and init shows its name in the title bar.
        String deviceId = getIntent().getStringExtra("device_controll_deviceId");

        try {
            device = DataManage.getDevice(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Layouts are indexed by module_id - 1, so module_id 1 picks template_tyy_2 and module_id
        // 2 picks template_tyy_1.
        tempResIds = new int[] {R.layout.template_tyy_2,R.layout.template_tyy_1};
        tempImgResIds = new int[] {R.drawable.tyy_temp_1,R.drawable.tyy_temp_2};

        setContentView(tempResIds[device.module_id - 1]);

        // init must run after setContentView so that findViewById finds the buttons. It must also
        // run before the listeners below, which use the bt_vol_add and bt_vol_sub fields it
        // assigns.
        init();

        // The volume buttons get long-click and touch listeners on top of the click listener set
        // in init. The long click starts the repeat thread, and the touch events start and stop
        // the repeating.
        bt_vol_add.setOnLongClickListener(this);
        bt_vol_add.setOnTouchListener(this);
        bt_vol_sub.setOnLongClickListener(this);
        bt_vol_sub.setOnTouchListener(this);

        // The state query uses the HiDevice passed as the "device" extra, not the record loaded
        // from DataManage, and takes its device_id and control_channel.
        HiDevice gfDevice = (HiDevice) getIntent().getSerializableExtra("device");
        sendQueryRFDeviceMsg(gfDevice);
    }
    private void sendQueryRFDeviceMsg(final HiDevice device) {
        Msg msg = MsgFactory.getDeviveStateMsg(device.device_id ,
                device.control_channel );
        KotiSuperApllication.sendMsg(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }
    private void intData() {


    }
    private void init() {
        mTitleBar.setTitle(device.name);

        // The order of bts fixes each button's key index: the button at list position i gets tag
        // and key index i + 1. So bt_on is 1, bt_slient 2, bt_vol_add 3 and bt_vol_sub 4, which
        // are the indexes the repeat threads send.
        bts = new ArrayList<Button>();

        bt_vol_sub = (Button) findViewById(R.id.bt_vol_sub);
        bt_vol_add = (Button) findViewById(R.id.bt_vol_add);
        bt_on = (Button) findViewById(R.id.bt_on);
        bt_slient = (Button) findViewById(R.id.bt_slient);
        bt_add = (Button) findViewById(R.id.bt_add);
        bt_sub = (Button) findViewById(R.id.bt_sub);

        define1 = (Button) findViewById(R.id.define1);
        define2 = (Button) findViewById(R.id.define2);
        define3 = (Button) findViewById(R.id.define3);
        define4 = (Button) findViewById(R.id.define4);
        define5 = (Button) findViewById(R.id.define5);
        define6 = (Button) findViewById(R.id.define6);
        define7 = (Button) findViewById(R.id.define7);
        define8 = (Button) findViewById(R.id.define8);
        define9 = (Button) findViewById(R.id.define9);

        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_top = (Button) findViewById(R.id.bt_top);
        bt_bottom = (Button) findViewById(R.id.bt_bottom);
        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);

        bts.add(bt_on);
        bts.add(bt_slient);
        bts.add(bt_vol_add);
        bts.add(bt_vol_sub);
        bts.add(bt_add);
        bts.add(bt_sub);

        bts.add(bt_ok);
        bts.add(bt_top);
        bts.add(bt_bottom);
        bts.add(bt_left);
        bts.add(bt_right);
        bts.add(define1);
        bts.add(define2);
        bts.add(define3);
        bts.add(define4);
        bts.add(define5);
        bts.add(define6);
        bts.add(define7);
        bts.add(define8);
        bts.add(define9);

        int size = bts.size();
        IrKey irKey;
        for (int i = 0; i < size; i ++) {
            bts.get(i).setTag(i + 1);
            bts.get(i).setOnClickListener(this);
            irKey = findIrKey(i + 1);
            // Only keys whose is_show_name is 1 get their stored name; the other buttons keep the
            // text from the layout.
            if(irKey.is_show_name == 1) {
                bts.get(i).setText(irKey.name);
            }
        }
    }
    @Override
    public void onClick(View v) {
        btClick(v);
    }
    /**
     * Returning true consumes the long click, so releasing the button after a long press does not
     * also fire onClick and send one more key.
     */
    @Override
    public boolean onLongClick(View v) {
        Button bt_temp = (Button) v;
        int id = bt_temp.getId();
        switch (id) {
            case R.id.bt_vol_sub:
                Log.i(TAG, "音量-");
                try {
                    thread1.start();
                } catch (Exception e) {
                    Log.i(TAG, "音量-线程异常");
                    e.printStackTrace();
                }
                break;
            case R.id.bt_vol_add:
                Log.i(TAG, "音量+");
                try {
                    thread0.start();
                } catch (Exception e) {
                    Log.i(TAG, "音量+线程异常");
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Repeat loop for volume up, running until the activity is finishing or destroyed. While
     * add_flag is true it sleeps 500 ms, then checks the flag again so that a release during the
     * sleep sends nothing, and only then sends key index 3.
     */
    Thread thread0 = new Thread() {
        public void run() {
            while (!isFinishing() && !destroyed) {

                if (add_flag) {
                    try {
                        Thread.sleep(500);
                        int vol_add_index = 3;
                        if (add_flag) sendControlDeviceMsg(device, findIrKey(vol_add_index));
                        Log.i(TAG, "音量+>>线程执行中");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };
    /**
     * Same loop for volume down, driven by sub_flag and sending key index 4.
     */
    Thread thread1 = new Thread() {
        public void run() {
            while (!isFinishing() && !destroyed) {

                if (sub_flag) {
                    try {
                        Thread.sleep(500);
                        int vol_sub_index = 4;
                        if (sub_flag) sendControlDeviceMsg(device, findIrKey(vol_sub_index));
                        Log.i(TAG, "音量->>线程执行中");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    };
    /**
     * ACTION_DOWN sets the flag, and ACTION_UP or ACTION_CANCEL clears it, so a gesture taken over
     * by a parent view also stops the repeat. Returning false leaves the event to the button,
     * which still needs it to detect click and long click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.bt_vol_sub:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sub_flag = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        sub_flag = false;
                        break;
                }
                break;
            case R.id.bt_vol_add:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        add_flag = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        add_flag = false;
                        break;
                }
                break;

            default:
                break;
        }
        return false;
    }






}
