/*
 * Amplifier remote-control screen for one stored device. onCreate loads the device by the id
 * extra, picks one of two layouts from its module_id and fills the base class's bts list, where a
 * button's 1-based position is both its tag and its IrKey number. It then asks for the state of
 * the device passed as an extra. Plain taps go to the base btClick. Touch events set the hold
 * flags for the two volume keys, a long press starts the matching thread, and that thread resends
 * key 7 or 8 every 500 ms while the flag stays set, until the activity finishes or is destroyed.
 */
package calnora.kotisuper.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.IrKey;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;

/**
 * 功放控制界面
 * className: DeviceGfControll
 */
public class DeviceGfControll extends DevBaseControl implements OnClickListener, OnLongClickListener, OnTouchListener {

    private static final String TAG = "DeviceGfControll";

    // 名称资源id
    public static int[] nameResIds = {R.string.poweron, R.string.poweroff, R.string.slient, R.string.swadd, R.string.swsub, R.string.treadd, R.string.tresub, R.string.vol_add, R.string.vol_sub, R.string.vcrdvr, R.string.aux1, R.string.cblsat, R.string.gametv, R.string.aux2, R.string.netusb,
            R.string.tv_define, R.string.tv_define, R.string.tv_define, R.string.bt_str1, R.string.bt_str2, R.string.bt_str3,
            R.string.bt_str4, R.string.bt_str5, R.string.bt_str6, R.string.bt_str7, R.string.bt_str8, R.string.bt_str9,R.string.bt_str_ds,R.string.bt_str0};

    // 名称是否可重命名资源id
    public static int[] canRenames = {0, 0, 0, 0, 0, 0, 0, 0, 0,
            1, 1, 1, 1, 1, 1,
            1, 1, 1, 0,0,0,0,0,0,0,0,0,0,0

    };

    /**
     * Buttons of the main layout; bt_1 to bt_0 in the list further down come from the pop-up view
     * instead.
     */
    Button bt_on, bt_slient, bt_tre_add, bt_tre_sub, bt_sw_add, bt_sw_sub;

    Button bt_vol_sub, bt_vol_add;
    /**
     * Made on the first tap of more_show_bt and kept for later taps; null until then.
     */
    PopupWindow popupWindow;

    View popView;
    LinearLayout gray_ll;
    Button more_show_bt;

    private ArrayList<HiDevice> mAllDevices;

    Button define1, define2, define3, define4, define5, define6, define7, define8, define9,
            // more
            bt_1, bt_2, bt_3, bt_4, bt_5, bt_6, bt_7, bt_8, bt_9, bt_ds,bt_0;


    /**
     * Each flag stays true between ACTION_DOWN and ACTION_UP or ACTION_CANCEL on its volume
     * button, written by onTouch and polled by thread0 and thread1.
     */
    private boolean sub_flag, add_flag;

    // Set in onDestroy so the repeat threads also end when the activity is recreated.
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "功放界面");

        cls = getClass();
        String deviceId = getIntent().getStringExtra("device_controll_deviceId");
        try {
            // The id extra picks the stored device that supplies the title, layout choice and
            // keys; a failure here is only printed.
            device = DataManage.getDevice(deviceId);

        } catch (Exception e) {
            e.printStackTrace();
        }

        tempResIds = new int[]{R.layout.template_gf_1, R.layout.template_gf_2};
        tempImgResIds = new int[]{R.drawable.gf_temp_1, R.drawable.gf_temp_2};
        // module_id is 1-based: 1 selects template_gf_1, 2 selects template_gf_2, and only those
        // two fit the array.
        setContentView(tempResIds[device.module_id - 1]);
        // init needs the layout already set to find its buttons, and must run before the listener
        // lines below, which use bt_vol_sub and bt_vol_add.
        init();
        bt_vol_sub.setOnLongClickListener(this);
        bt_vol_sub.setOnTouchListener(this);
        bt_vol_add.setOnLongClickListener(this);
        bt_vol_add.setOnTouchListener(this);

        // The state request targets the HiDevice serialized into the intent, which is separate
        // from the device looked up by id.
        HiDevice gfDevice = (HiDevice) getIntent().getSerializableExtra("device");

        sendQueryRFDeviceMsg(gfDevice);

    }

    private void sendQueryRFDeviceMsg(HiDevice device) {
        // Builds a state message from the device id and control channel and passes it to the
        // application for sending.
        Msg msg = MsgFactory.getDeviveStateMsg(device.device_id, device.control_channel);
        KotiSuperApllication.sendMsg(msg);
    }


    private static final int SEND_MESSAGE = 0;

    @Override
    protected void onResume() {
        Log.i(TAG, "DeviceGfControll onresume方法执行");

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
        // 得到全部控制设备
        mAllDevices = DataManage.getControlDeviceList(new int[]{8, 9});

        mTitleBar.setTitle(device.name);
        // bts is rebuilt here; the add order below decides every button's tag and key number.
        bts = new ArrayList<Button>();
        bt_vol_sub = (Button) findViewById(R.id.bt_vol_sub);
        bt_vol_add = (Button) findViewById(R.id.bt_vol_add);

        bt_on = (Button) findViewById(R.id.bt_on);
        bt_slient = (Button) findViewById(R.id.bt_slient);
        bt_tre_add = (Button) findViewById(R.id.bt_tre_add);
        bt_sw_add = (Button) findViewById(R.id.bt_sw_add);

        define1 = (Button) findViewById(R.id.define1);
        define2 = (Button) findViewById(R.id.define2);
        define3 = (Button) findViewById(R.id.define3);
        define4 = (Button) findViewById(R.id.define4);
        define5 = (Button) findViewById(R.id.define5);
        define6 = (Button) findViewById(R.id.define6);
        define7 = (Button) findViewById(R.id.define7);
        define8 = (Button) findViewById(R.id.define8);
        define9 = (Button) findViewById(R.id.define9);

        bt_sw_sub = (Button) findViewById(R.id.bt_sw_sub);
        bt_tre_sub = (Button) findViewById(R.id.bt_tre_sub);
        gray_ll = (LinearLayout) findViewById(R.id.gray_ll);
        more_show_bt = (Button) findViewById(R.id.more_show_bt);
        // Reads popView at tap time, after the inflate below has run; taps alternate between
        // showing the popup centred over gray_ll and dismissing it.
        more_show_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow == null) {
                    // Both -2 arguments equal ViewGroup.LayoutParams.WRAP_CONTENT.
                    popupWindow = makePopupWindow(DeviceGfControll.this, android.R.style.Animation_Dialog, popView, -2, -2);

                }
                if (popupWindow.isShowing()) {
                    // 隐藏窗口，如果设置了点击窗口外消失即不需要此方式隐藏
                    popupWindow.dismiss();


                } else {

                    // 显示窗口
                    popupWindow.showAtLocation(gray_ll, Gravity.CENTER, 0, 0);

                }
            }
        });


        // The digit keys belong to this separately inflated view, not the activity layout, so they
        // are looked up on popView.
        popView = getLayoutInflater().inflate(R.layout.template_more_ll, null);
        bt_1 = (Button) popView.findViewById(R.id.bt_1);
        bt_2 = (Button) popView.findViewById(R.id.bt_2);
        bt_3 = (Button) popView.findViewById(R.id.bt_3);
        bt_4 = (Button) popView.findViewById(R.id.bt_4);
        bt_5 = (Button) popView.findViewById(R.id.bt_5);
        bt_6 = (Button) popView.findViewById(R.id.bt_6);
        bt_7 = (Button) popView.findViewById(R.id.bt_7);
        bt_8 = (Button) popView.findViewById(R.id.bt_8);
        bt_9 = (Button) popView.findViewById(R.id.bt_9);
        bt_ds = (Button) popView.findViewById(R.id.bt_ds);
        bt_0 = (Button) popView.findViewById(R.id.bt_0);

        // Resulting numbers: bt_on 1, bt_sw_add 3, bt_tre_add 5, bt_vol_add 7, bt_vol_sub 8,
        // define1 9 through define9 17; the repeat threads rely on 7 and 8.
        bts.add(bt_on);
        bts.add(bt_slient);
        bts.add(bt_sw_add);
        bts.add(bt_sw_sub);
        bts.add(bt_tre_add);
        bts.add(bt_tre_sub);
        bts.add(bt_vol_add);
        bts.add(bt_vol_sub);
        bts.add(define1);
        bts.add(define2);
        bts.add(define3);
        bts.add(define4);
        bts.add(define5);
        bts.add(define6);
        bts.add(define7);
        bts.add(define8);
        bts.add(define9);
        // 5*4 is 20, so the digit keys join, numbered 18 to 28, only when list has 21 or more
        // entries; otherwise the button that shows them is hidden.
        if(list.size()> 5*4){//加入数字键盘
            bts.add(bt_1);
            bts.add(bt_2);
            bts.add(bt_3);
            bts.add(bt_4);
            bts.add(bt_5);
            bts.add(bt_6);
            bts.add(bt_7);
            bts.add(bt_8);
            bts.add(bt_9);
            bts.add(bt_ds);
            bts.add(bt_0);
        }else{
            more_show_bt.setVisibility(View.GONE);

        }

        int size = bts.size();
        for (int i = 0; i < size; i++) {
            // For example i = 6 tags bt_vol_add with 7 and reads IrKey 7; a key with is_show_name
            // 1 shows its stored name instead of the layout label.
            bts.get(i).setTag(i + 1);
            bts.get(i).setOnClickListener(this);
            //按钮名
            IrKey irKey = findIrKey(i + 1);
            if (irKey.is_show_name == 1) {
                bts.get(i).setText(irKey.name);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // All tagged buttons, digit keys included, are handled by the base btClick with the tapped
        // view.
        btClick(v);


    }

    @Override
    public boolean onLongClick(View v) {
        Button button = (Button) v;
        // A second long press calls start on a thread that already runs, which throws
        // IllegalThreadStateException; the catch logs it, and the running loop keeps answering the
        // flag.
        switch (button.getId()) {
            case R.id.bt_vol_sub: // 音量-

                Log.i(TAG, "音量-");
                try {

                    thread1.start();

                } catch (Exception e) {
                    Log.i(TAG, "音量-线程异常");
                    e.printStackTrace();
                }

                break;
            case R.id.bt_vol_add:// 音量+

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
        // Returning true consumes the long press, so lifting the finger does not also trigger
        // onClick.
        return true;
    }

    /**
     * run returns once the screen finishes or is destroyed. Each pass with add_flag set waits 500 ms, then sends key 7 if add_flag is still set. Holding for
     * two seconds after the long press sends about four extra volume-up keys.
     */
    Thread thread0 = new Thread() {

        @Override
        public void run() {
            while (!isFinishing() && !destroyed) {
                if (add_flag) {
                    try {
                        Thread.sleep(500);
                        int vol_add_index = 7;
                        // Checking add_flag again after the sleep means a release during the wait
                        // sends nothing.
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
     * Same loop as thread0, driven by sub_flag and sending key 8, the tag of bt_vol_sub.
     */
    Thread thread1 = new Thread() {

        @Override
        public void run() {

            while (!isFinishing() && !destroyed) {

                if (sub_flag) {

                    try {
                        Thread.sleep(500);
                        int vol_sub_index = 8;
                        if (sub_flag) sendControlDeviceMsg(device, findIrKey(vol_sub_index));
                        Log.i(TAG, "音量->>线程执行中");
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    };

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

        // Returning false leaves the event unconsumed, so the view's own click and long-press
        // detection still runs.
        return false;
    }

}
