/*
 * Remote-control screen for one stored device. onCreate loads the device by the id extra, picks
 * one of three layouts from its module_id and fills the base class's bts list with the on-screen
 * buttons. It then asks for the state of the device passed as an extra. Each button's 1-based tag
 * also selects its IrKey, so clicks go to the base btClick. While a volume key is held, a
 * background thread resends key 8 or 9: onTouch raises and lowers the hold flags, onLongClick
 * starts the thread, and both threads loop until the activity finishes or is destroyed.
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
 * The two public tables below each hold 34 entries, matched by position; canRenames marks with 1
 * only positions 18 to 23, the gf_jcc through gf_out entries of nameResIds.
 */
public class DeviceBfControll extends DevBaseControl implements OnClickListener, OnLongClickListener, OnTouchListener {

    private static final String TAG = "DeviceAcControll";
    // 名称资源id
    public static int[] nameResIds = {R.string.poweron, R.string.poweroff, R.string.slient, R.string.pause,
            R.string.kuaij, R.string.play, R.string.kuait, R.string.stop, R.string.vol_sub, R.string.vol_add,
            R.string.prev, R.string.next, R.string.okok, R.string.top, R.string.bottom, R.string.left, R.string.right,
            R.string.gf_jcc, R.string.tv_define, R.string.gf_menu, R.string.gf_set, R.string.tv_define,

            R.string.gf_out, R.string.bt_str1, R.string.bt_str2, R.string.bt_str3, R.string.bt_str4, R.string.bt_str5,
            R.string.bt_str6, R.string.bt_str7, R.string.bt_str8, R.string.bt_str9, R.string.bt_str_ds,
            R.string.bt_str0};

    // 名称是否可重命名资源id
    public static int[] canRenames = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0};


    /**
     * Buttons of the main layout; the digit keys bt_1 to bt_0 are not in it but in the pop-up view
     * inflated in init.
     */
    Button bt_on, bt_slient, bt_pause, bt_play, bt_stop, bt_prev, bt_next, bt_ok, bt_top, bt_bottom, bt_left, bt_right,
            define1, define2, define3, define4, define5, define6, bt_prevmusic, bt_nextmusic,
            // more
            bt_1, bt_2, bt_3, bt_4, bt_5, bt_6, bt_7, bt_8, bt_9, bt_ds, bt_0;

    Button bt_vol_sub, bt_vol_add;
    /**
     * Built on the first tap of more_show_bt and reused after that; stays null if that button is
     * never tapped.
     */
    PopupWindow popupWindow;

    View popView;
    LinearLayout gray_ll;
    Button more_show_bt;

    /**
     * Each flag is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on its volume button;
     * onTouch writes them on the UI thread and thread1 and thread0 poll them.
     */
    private boolean sub_flag, add_flag;

    // Set in onDestroy so the repeat threads also end when the activity is recreated.
    private volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cls = getClass();
        String deviceId = getIntent().getStringExtra("device_controll_deviceId");
        try {
            // The id extra chooses the stored device whose name, module_id and keys drive this
            // screen; an exception here is only printed.
            device = DataManage.getDevice(deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tempResIds = new int[]{R.layout.template_bf_3, R.layout.template_bf_2, R.layout.template_bf_1};
        tempImgResIds = new int[]{R.drawable.bf_temp_1, R.drawable.bf_temp_2, R.drawable.bf_temp_3};
        // module_id is 1-based: module_id 2 picks tempResIds[1], template_bf_2, and only 1 to 3
        // fall inside the array. tempImgResIds lists its drawables in the reverse order of the
        // layouts.
        setContentView(tempResIds[device.module_id - 1]);
        // init has to follow setContentView because it looks the buttons up in the inflated
        // layout, and it has to precede the lines below, which need bt_vol_add and bt_vol_sub set.
        init();

        // Each volume button gets a touch listener, which tracks press and release, and a
        // long-click listener, which starts its repeat thread.
        bt_vol_add.setOnLongClickListener(this);
        bt_vol_add.setOnTouchListener(this);
        bt_vol_sub.setOnLongClickListener(this);
        bt_vol_sub.setOnTouchListener(this);

        // The state query goes to the HiDevice serialized into the intent, not to the device
        // loaded by id above.
        HiDevice gfDevice = (HiDevice) getIntent().getSerializableExtra("device");
        sendQueryRFDeviceMsg(gfDevice);
    }

    private void sendQueryRFDeviceMsg(HiDevice device) {
        // The request is built from the device's id and control channel and handed to the
        // application to send; no reply is handled here.
        Msg msg = MsgFactory.getDeviveStateMsg(device.device_id, device.control_channel);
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
        // bts is refilled on each init; a button's position in it plus one becomes both its tag
        // and the number of its IrKey.
        bts = new ArrayList<Button>();
        bt_vol_sub = (Button) findViewById(R.id.bt_vol_sub);
        bt_vol_add = (Button) findViewById(R.id.bt_vol_add);
        bt_on = (Button) findViewById(R.id.bt_on);
        bt_slient = (Button) findViewById(R.id.bt_slient);
        bt_prev = (Button) findViewById(R.id.bt_prev);
        bt_next = (Button) findViewById(R.id.bt_next);
        define1 = (Button) findViewById(R.id.define1);
        define2 = (Button) findViewById(R.id.define2);
        define3 = (Button) findViewById(R.id.define3);
        define4 = (Button) findViewById(R.id.define4);
        define5 = (Button) findViewById(R.id.define5);
        define6 = (Button) findViewById(R.id.define6);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        bt_top = (Button) findViewById(R.id.bt_top);
        bt_bottom = (Button) findViewById(R.id.bt_bottom);
        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);
        bt_pause = (Button) findViewById(R.id.bt_pause);
        bt_prevmusic = (Button) findViewById(R.id.bt_prevmusic);
        bt_play = (Button) findViewById(R.id.bt_play);
        bt_nextmusic = (Button) findViewById(R.id.bt_nextmusic);
        bt_stop = (Button) findViewById(R.id.bt_stop);
        gray_ll = (LinearLayout) findViewById(R.id.gray_ll);
        more_show_bt = (Button) findViewById(R.id.more_show_bt);
        // The handler reads popView only when tapped, by which time the inflate below has run;
        // each tap toggles the popup between shown, centred over gray_ll, and dismissed.
        more_show_bt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow == null) {
                    // -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT.
                    popupWindow = makePopupWindow(DeviceBfControll.this, android.R.style.Animation_Dialog, popView, -2, -2);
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
        // The digit keys sit in their own inflated view, so they are found through popView rather
        // than the activity.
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

        // The order of these adds fixes each key number: bt_on is 1, bt_vol_sub 8, bt_vol_add 9,
        // define6 22, and the repeat threads depend on 8 and 9.
        bts.add(bt_on);
        bts.add(bt_slient);
        bts.add(bt_pause);
        bts.add(bt_prevmusic);
        bts.add(bt_play);
        bts.add(bt_nextmusic);
        bts.add(bt_stop);
        bts.add(bt_vol_sub);
        bts.add(bt_vol_add);
        bts.add(bt_prev);
        bts.add(bt_next);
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

        // The digit keys join only when list has more than 24 entries, taking numbers 23 to 33;
        // otherwise the button that opens them is hidden.
        if (list.size() > 24) {// 加入数字键盘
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
        } else {
            more_show_bt.setVisibility(View.GONE);

        }

        int size = bts.size();
        for (int i = 0; i < size; i++) {
            // For example i = 0 gives bt_on tag 1 and IrKey 1; a key whose is_show_name is 1
            // replaces the layout's label with its stored name.
            bts.get(i).setTag(i + 1);
            bts.get(i).setOnClickListener(this);

            IrKey irKey = findIrKey(i + 1);
            if (irKey.is_show_name == 1) {
                bts.get(i).setText(irKey.name);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Every tagged button, the digit keys included, is handled by the base btClick, which gets
        // the tapped view and so its tag.
        btClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        Button button = (Button) v;
        // Starting a thread that was already started throws IllegalThreadStateException; the catch
        // logs it, and the running loop still serves later holds because it polls the flag.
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
        // Returning true consumes the long press, so releasing the button does not also fire
        // onClick.
        return true;
    }

    /**
     * run returns once the screen finishes or is destroyed. Each pass with add_flag set waits 500 ms, then sends key 9 if add_flag is still set. Holding for
     * two seconds after the long press sends about four extra volume-up keys.
     */
    Thread thread0 = new Thread() {

        @Override
        public void run() {
            while (!isFinishing() && !destroyed) {
                if (add_flag) {
                    try {
                        Thread.sleep(500);
                        int vol_add_index = 9;
                        // The second flag check drops the send when the button was released during
                        // the sleep.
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
     * Same loop as thread0, but driven by sub_flag and sending key 8, the tag of bt_vol_sub.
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

        // Returning false leaves the event unconsumed, so the button still gets its normal click
        // and long-click handling.
        return false;
    }

}
