/*
 * Binds a list of HiDevice records to ListView rows and turns taps and slider drags on those rows
 * into control messages for the gateway. getItemViewType splits rows into plain on/off rows and
 * slider rows, and getView inflates or recycles the matching layout and holder, sizes it from the
 * Parameter screen values, and wires listeners that capture the row's device. Each send method
 * checks KotiSuperApllication.isConnection and then isRegistried before building a Msg through
 * MsgFactory, and shows a Toast if either check fails. The STATE and VALUE tables are shared by
 * getProgress and sendSeekBarData to convert between a device state and a slider position.
 */
package calnora.kotisuper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.utils.ScreenUtil;
import calnora.kotisuper.utils.Utils;

/**
 * @ClassName: LampAdapter
 * @Description: 照明、插座设备信息适配器
 */
public class LampAdapter extends BaseAdapter {

    private final static String TAG = "LampAdapter";

    /**
     * The two view type ids must stay 0 and 1, because BaseAdapter requires getItemViewType to
     * return values in the range 0 to getViewTypeCount() - 1.
     */
    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;

    private List<HiDevice> mList;
    private Context mContext;
    /**
     * Receives a Message whose obj is the device after a slider change, so the owner can react to
     * the updated state.
     */
    private Handler handler;

    /**
     * STATE and VALUE are parallel tables with 13 entries each: VALUE[i] is STATE[i] written as
     * four hex digits, for example STATE[3] = 0x33 pairs with "0033". A slider position is used
     * directly as the index into both, so the slider must stay within 0 to 12.
     */
    public static final short[] STATE = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88, 0x99, 0xaa, 0xbb, 0xFF};
    public static final String[] VALUE = {"0000", "0011", "0022", "0033", "0044", "0055",
            "0066", "0077", "0088", "0099", "00AA", "00BB", "00FF"};

    /**
     * Keeps the given list and handler references as passed; later changes to the caller's list
     * show up here once the adapter is told to refresh.
     */
    public LampAdapter(Context context, List<HiDevice> list, Handler handler) {

        mContext = context;
        mList = list;
        this.handler = handler;
    }

    /**
     * 设置设备信息列表
     */
    public void setDeviceList(List<HiDevice> list) {
        // Only swaps the reference; the caller still has to call notifyDataSetChanged for the
        // ListView to redraw with the new list.
        mList = list;
    }

    @Override
    public int getCount() {

        return mList.size();
    }

    @Override
    public Object getItem(int position) {

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the id, so ids are not stable across list replacements.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a device with type 1 and sub_type 1 gets the slider layout (the dimmable light per
        // the comment below); every other type and sub_type falls back to the plain on/off row.
        int type = TYPE_1;
        HiDevice device = mList.get(position);

        // 调光灯使用带SeekBar的布局
        if (device.type == 1) {
            if (device.sub_type == 1) {
                type = TYPE_2;
            }
        }

        return type;

    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return, so ListView keeps
        // separate recycle pools and a recycled convertView always has the same layout as the
        // requested type.
        return 2;
    }

    @Override
    public
    View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click and seek listeners created below can capture the device of
        // this exact position.
        final HiDevice device = mList.get(position);
        LampItem1 lampItem1 = null;
        LampItem2 lampItem2 = null;

        int type = getItemViewType(position);

        // A fresh row is inflated, its child views looked up once and stored in a holder through
        // setTag; the ScreenUtil sizing and text size are applied only here, so recycled rows keep
        // them without recomputing.
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.sublamp_listview_item, null);
                    lampItem1 = new LampItem1();
                    lampItem1.lampitemLL = (LinearLayout) convertView.findViewById(R.id.sublamp_listview_item_ll);
                    lampItem1.lampStateOne = (ImageView) convertView.findViewById(R.id.lamplv_state_one);
                    lampItem1.lampStateTwo = (ImageView) convertView.findViewById(R.id.lamplv_state_two);
                    lampItem1.lampName = (TextView) convertView.findViewById(R.id.lamplv_name);
                    lampItem1.lampOpen = (Button) convertView.findViewById(R.id.lamplv_open);
                    lampItem1.lampClose = (Button) convertView.findViewById(R.id.lamplv_close);

                    lampItem1.lampName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
                    ScreenUtil.setllViewSizeInScreen(lampItem1.lampStateOne, 130, 130);
                    ScreenUtil.setllViewSizeInScreen(lampItem1.lampStateTwo, 545, 88);
                    ScreenUtil.setllViewSizeInScreen(lampItem1.lampOpen, 195, 94);
                    ScreenUtil.setllViewSizeInScreen(lampItem1.lampClose, 195, 94);
                    convertView.setTag(lampItem1);
                    break;
                case TYPE_2:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.sublamp_listview_ktditem, null);
                    lampItem2 = new LampItem2();
                    lampItem2.lampitemLL = (LinearLayout) convertView.findViewById(R.id.sublamp_listview_item_ll2);
                    lampItem2.lampStateOne = (ImageView) convertView.findViewById(R.id.lamplv_state_one2);
                    lampItem2.lampSeekBar = (SeekBar) convertView.findViewById(R.id.lamp_seekbar2);
                    lampItem2.lampName = (TextView) convertView.findViewById(R.id.lamplv_name2);
                    lampItem2.lampOpen = (Button) convertView.findViewById(R.id.lamplv_open2);
                    lampItem2.lampClose = (Button) convertView.findViewById(R.id.lamplv_close2);

                    lampItem2.lampName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
                    ScreenUtil.setllViewSizeInScreen(lampItem2.lampStateOne, 130, 130);
                    ScreenUtil.setllViewSizeInScreen(lampItem2.lampSeekBar, 545, 88);
                    ScreenUtil.setllViewSizeInScreen(lampItem2.lampOpen, 195, 94);
                    ScreenUtil.setllViewSizeInScreen(lampItem2.lampClose, 195, 94);
                    convertView.setTag(lampItem2);
                    break;
                default:
                    break;
            }
        } else {
            // Recycled rows reuse the holder from getTag; the cast is valid because ListView only
            // hands back a convertView from the same type's pool.
            switch (type) {
                case TYPE_1:
                    lampItem1 = (LampItem1) convertView.getTag();
                    break;
                case TYPE_2:
                    lampItem2 = (LampItem2) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        // Everything from here runs on every bind, new or recycled, so icons, texts and listeners
        // always reflect the current device rather than the one the row last showed.
        switch (type) {
            case TYPE_1: {
                // Reapplies row height and background on every bind.
                adapterScreen1(lampItem1);
                int res = getImgRes(device);
                lampItem1.lampStateOne.setImageResource(res);
                // The same state test as getImgRes: 0x00 and 0x03 show the closed bar, any other
                // value shows the open bar.
                if (device.state == 0x00 || device.state == 0x03) {//关
                    lampItem1.lampStateTwo.setImageResource(R.drawable.lamplv_closestate_bar);
                } else {//开
                    lampItem1.lampStateTwo.setImageResource(R.drawable.lamplv_openstate_bar);
                }
                // Type 0x0C rows get their own button artwork; in both branches a language string
                // containing "zh" picks the Chinese drawables, otherwise the _en ones.
                if (device.type == 0x0C) {
                    if (Parameter.CURRENT_LANGUAGE.contains("zh")) {
                        lampItem1.lampOpen.setBackgroundResource(R.drawable.lamplv_jdqopen_click);
                        lampItem1.lampClose.setBackgroundResource(R.drawable.lamplv_jdqclose_click);
                    } else {
                        lampItem1.lampOpen.setBackgroundResource(R.drawable.lamplv_jdqopen_click_en);
                        lampItem1.lampClose.setBackgroundResource(R.drawable.lamplv_jdqclose_click_en);
                    }
                }
                else {
                    if (Parameter.CURRENT_LANGUAGE.contains("zh")){
                        lampItem1.lampOpen.setBackgroundResource(R.drawable.lamplv_open_click);
                        lampItem1.lampClose.setBackgroundResource(R.drawable.lamplv_close_click);
                    }
                    else{
                        lampItem1.lampOpen.setBackgroundResource(R.drawable.lamplv_open_click_en);
                        lampItem1.lampClose.setBackgroundResource(R.drawable.lamplv_close_click_en);
                    }
                }
                lampItem1.lampName.setText(device.name);

                //设置监听
                lampItem1.lampOpen.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendOpenData(device);
                    }
                });

                lampItem1.lampClose.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendCloseData(device);
                    }
                });

                //点击图标，控制开关
                lampItem1.lampStateOne.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Only a state of exactly 0x00 counts as off here; any other state,
                        // including values the bar shows as closed, makes the icon send the close
                        // command.
                        if (device.state == 0x00) {
                            sendOpenData(device);
                        } else {
                            sendCloseData(device);
                        }
                    }
                });

                break;
            }

            case TYPE_2: {
                adapterScreen2(lampItem2);
                int res = getImgRes(device);
                lampItem2.lampStateOne.setImageResource(res);
                // Converts the stored state to a slider index through STATE, for example state
                // 0x55 gives progress 5; a state not in the table gives 0.
                int progress = getProgress(device.state);
                lampItem2.lampSeekBar.setProgress(progress);
                if (Parameter.CURRENT_LANGUAGE.contains("zh")){
                    lampItem2.lampOpen.setBackgroundResource(R.drawable.lamplv_open_click);
                    lampItem2.lampClose.setBackgroundResource(R.drawable.lamplv_close_click);
                }
                else{
                    lampItem2.lampOpen.setBackgroundResource(R.drawable.lamplv_open_click_en);
                    lampItem2.lampClose.setBackgroundResource(R.drawable.lamplv_close_click_en);
                }
                lampItem2.lampName.setText(device.name);

                //设置监听
                lampItem2.lampOpen.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendOpenData(device);
                    }
                });

                lampItem2.lampClose.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sendCloseData(device);
                    }
                });

                //点击图标，控制开关
                lampItem2.lampStateOne.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (device.state == 0x00) {
                            sendOpenData(device);
                        } else {
                            sendCloseData(device);
                        }
                    }
                });

                //SeekBar 监听
                lampItem2.lampSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        sendSeekBarData(device, seekBar);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    }
                });

                break;
            }
        }

        return convertView;
    }

    /**
     * Holder for the plain on/off row; its fields are filled once at inflation and reused through
     * the view tag.
     */
    class LampItem1 {

        LinearLayout lampitemLL;
        ImageView lampStateOne;//灯的状态图标
        ImageView lampStateTwo;//灯的状态背景
        TextView lampName;//灯的名字
        Button lampOpen;
        Button lampClose;
        SeekBar lampSeekBar;
    }

    /**
     * Holder for the slider row; lampSeekBar replaces the state background image of the plain row.
     */
    class LampItem2 {

        LinearLayout lampitemLL;
        ImageView lampStateOne;//灯的状态图标
        SeekBar lampSeekBar;//灯的状态SeekBar
        TextView lampName;//灯的名字
        Button lampOpen;
        Button lampClose;
    }

    /**
     * Row height scales with screen height against a 1440 base, for example SCREEN_HEIGHT 720
     * gives 720 * 186 / 1440 = 93 pixels; side padding scales against a 2048 width base, for
     * example width 1024 gives 15 pixels, using integer division.
     */
    private void adapterScreen1(LampItem1 lampItem) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Parameter.SCREEN_HEIGHT * 186 / 1440);
        lampItem.lampitemLL.setLayoutParams(lp);
        lampItem.lampitemLL.setBackgroundResource(R.drawable.lamplv_bg);
        lampItem.lampStateTwo.setPadding(
                (int) (Parameter.SCREEN_WIDTH * 30 / 2048), 0, (int) (Parameter.SCREEN_WIDTH * 30 / 2048), 0);

    }

    /**
     * Runs on every bind of a slider row and rebuilds the thumb and progress drawables each time,
     * scaling bitmaps to the current screen size.
     */
    private void adapterScreen2(final LampItem2 lampItem) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Parameter.SCREEN_HEIGHT * 186 / 1440);
        lampItem.lampitemLL.setLayoutParams(lp);
        lampItem.lampitemLL.setBackgroundResource(R.drawable.lamplv_bg);
        // A density of exactly 320.0 uses 30 units of side padding against the 2048 base, any
        // other density uses 60, for example width 1024 gives 15 or 30 pixels.
        if (Parameter.SCREEN_DENSITY == 320.0) {
            lampItem.lampSeekBar.setPadding(
                    (int) (Parameter.SCREEN_WIDTH * 30 / 2048), 0, (int) (Parameter.SCREEN_WIDTH * 30 / 2048), 0);
        } else {
            lampItem.lampSeekBar.setPadding(
                    (int) (Parameter.SCREEN_WIDTH * 60 / 2048), 0, (int) (Parameter.SCREEN_WIDTH * 60 / 2048), 0);
        }

        Bitmap seekBarThumb = Utils.getBitmap(R.drawable.lamp_seekbar_thumb);
        // The thumb scale is twice the width ratio to 2048, so width 1024 keeps the bitmap at its
        // original size and width 2048 doubles it.
        float fScale = (2.0f * Parameter.SCREEN_WIDTH / 2048);
        Matrix matrix = new Matrix();
        matrix.postScale(fScale, fScale);
        seekBarThumb = Bitmap.createBitmap(seekBarThumb, 0, 0, seekBarThumb.getWidth(),
                seekBarThumb.getHeight(), matrix, true);
        lampItem.lampSeekBar.setThumb(new BitmapDrawable(seekBarThumb));
        Log.i(TAG, "1234lampItem.lampSeekBar=" + lampItem.lampSeekBar);

        // 重新设置seekbar progress和background的图片
        LayerDrawable progressDrawable = (LayerDrawable) lampItem.lampSeekBar.getProgressDrawable();
        Log.i(TAG, "1234progressDrawable=" + progressDrawable);
        Drawable[] outDrawables = new Drawable[progressDrawable.getNumberOfLayers()];
        Log.i(TAG, "1234outDrawables=" + outDrawables);
        Log.i(TAG, "1234progressDrawable.getNumberOfLayers()=" + progressDrawable.getNumberOfLayers());
        for (int i = 0; i < progressDrawable.getNumberOfLayers(); i++) {
            switch (progressDrawable.getId(i)) {
                case android.R.id.background: {
                    Bitmap bitmapBg = Utils.getBitmap(R.drawable.lamplv_closestate_bar);
                    // All three layers are scaled to the same size as the plain row's state bar,
                    // for example 1024 by 720 gives 272 by 44 pixels.
                    bitmapBg = Bitmap.createScaledBitmap(bitmapBg, Parameter.SCREEN_WIDTH * 545 / 2048,
                            Parameter.SCREEN_HEIGHT * 88 / 1440, true);
                    outDrawables[i] = new BitmapDrawable(bitmapBg);
                    break;
                }

                case android.R.id.progress: {
                    ClipDrawable oidDrawable = (ClipDrawable) progressDrawable.getDrawable(i);
                    Bitmap bitmapPr = Utils.getBitmap(R.drawable.lamplv_openstate_bar);
                    bitmapPr = Bitmap.createScaledBitmap(bitmapPr, Parameter.SCREEN_WIDTH * 545 / 2048,
                            Parameter.SCREEN_HEIGHT * 88 / 1440, true);
                    // Wrapping the bitmap in a horizontal ClipDrawable anchored left lets the
                    // SeekBar reveal it from the left edge in proportion to the progress level.
                    ClipDrawable proDrawable = new
                            ClipDrawable(new BitmapDrawable(bitmapPr), Gravity.LEFT, ClipDrawable.HORIZONTAL);
                    // Copies the current level so the fill already shown stays the same until the
                    // next setProgress.
                    proDrawable.setLevel(oidDrawable.getLevel());
                    outDrawables[i] = proDrawable;
                    break;
                }

                case android.R.id.secondaryProgress: {
                    Bitmap bitmapSp = Utils.getBitmap(R.drawable.lamplv_closestate_bar);
                    bitmapSp = Bitmap.createScaledBitmap(bitmapSp, Parameter.SCREEN_WIDTH * 545 / 2048,
                            Parameter.SCREEN_HEIGHT * 88 / 1440, true);
                    outDrawables[i] = new BitmapDrawable(bitmapSp);
                    break;
                }
                default:
                    break;
            }
        }

        // If building the new LayerDrawable throws, progressDrawable still holds the original,
        // which is then set back on the SeekBar.
        try {
            progressDrawable = new LayerDrawable(outDrawables);
        } catch (Exception e) {
            e.printStackTrace();
        }
        lampItem.lampSeekBar.setProgressDrawable(progressDrawable);
    }

    /**
     * 获取设备图标资源id
     *
     * @param device 设备信息
     * @return 灯图标资源id
     */
    private int getImgRes(HiDevice device) {

        // Both ids stay 0 for any type other than 0x01, 0x03 and 0x0C, so such devices get
        // resource id 0.
        int onResId = 0;
        int closeResId = 0;

        switch (device.type) {

            case 0x01://灯
                if (1 == device.sub_type) {
                    closeResId = R.drawable.lamp_dimlight_close;
                    onResId = R.drawable.lamp_dimlight_open;
                } else {
                    closeResId = R.drawable.lamp_light_close;
                    onResId = R.drawable.lamp_light_open;
                }
                break;

            case 0x03://插座
                closeResId = R.drawable.lamp_outlet_close;
                onResId = R.drawable.lamp_outlet_open;
                break;

            case 0x0C://继电器
                closeResId = R.drawable.lamp_relay_open;
                onResId = R.drawable.lamp_relay_close;
                break;

            default:
                break;
        }

        int resId;

        // States 0x00 and 0x03 select the closed icon and every other value the open one, for
        // example 0x11 gives the open icon.
        if (device.state == 0x00 || device.state == 0x03) {
            resId = closeResId;
        } else {
            resId = onResId;
        }

        return resId;
    }

    /**
     * 获取SeekBar Progress值
     *
     * @param state 状态
     * @return SeekBar Progress值
     */
    private int getProgress(int state) {

        int progress = 0;

        // Linear search over the 13 STATE entries returning the first matching index; no match
        // leaves 0.
        for (int i = 0; i < STATE.length; i++) {
            if (STATE[i] == state) {
                progress = i;
                break;
            }
        }

        return progress;
    }

    /**
     * 发送开指令的数据包
     *
     * @param device 设备信息
     */
    private void sendOpenData(final HiDevice device) {
        // Checks connection first and registration second; each failure shows its own Toast and
        // nothing is sent.
        String actionValue = "0000";
        Msg msg;
        if (KotiSuperApllication.isConnection) {//网关已经连接
            if (KotiSuperApllication.isRegistried) {
                // A device with type 0x0C and sub_type 0x02 is sent through the JDQ message with
                // "0001"; every other device goes through the device message.
                if (device.type == 0x0C && device.sub_type == 0x02) {//如果是继电器
                    actionValue = "0001";
                    msg = MsgFactory.getControllJDQMsg(device.device_id, device.control_channel,
                            actionValue);
                    KotiSuperApllication.getInstance().sendMsg(msg);
                } else {
                    // Type 1 with sub_type 1 opens with "00E0", other type 1 devices and type 3
                    // with "00FF"; any other type sends nothing.
                    if (device.type == 1) {
                        if (device.sub_type == 1)
                            actionValue = "00E0";
                        else
                            actionValue = "00FF";
                        msg = MsgFactory.getControllDeviveMsg(device.device_id, device.control_channel,
                                actionValue);
                        KotiSuperApllication.getInstance().sendMsg(msg);
                    } else if (device.type == 3) {
                        actionValue = "00FF";
                        msg = MsgFactory.getControllDeviveMsg(device.device_id, device.control_channel,
                                actionValue);
                        KotiSuperApllication.getInstance().sendMsg(msg);
                    }
                }
            } else {
                final String str = mContext.getResources().getString(R.string.no_register);
                Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
            }
        } else {
            final String str = mContext.getResources().getString(R.string.no_connection);
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 发送关指令的数据包
     *
     * @param device 设备信息
     */
    private void sendCloseData(HiDevice device) {
        // Mirrors sendOpenData with "0000" as the value; devices not matched by the relay, type 1
        // or type 3 tests send nothing.
        String actionValue = "0000";
        Msg msg;
        if (KotiSuperApllication.isConnection) {//网关已经连接
            if (KotiSuperApllication.isRegistried) {
                if (device.type == 0x0C && device.sub_type == 0x02) {//如果是继电器
                    actionValue = "0000";
                    msg = MsgFactory.getControllJDQMsg(device.device_id, device.control_channel,
                            actionValue);
                    KotiSuperApllication.getInstance().sendMsg(msg);
                } else if (device.type == 1 || device.type == 3) {
                    actionValue = "0000";
                    msg = MsgFactory.getControllDeviveMsg(device.device_id, device.control_channel,
                            actionValue);
                    KotiSuperApllication.getInstance().sendMsg(msg);
                }
            } else {
                final String str = mContext.getResources().getString(R.string.no_register);
                Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
            }
        } else {
            final String str = mContext.getResources().getString(R.string.no_connection);
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 发送控制数据包
     *
     * @param device  设备信息
     * @param seekBar seekbar
     */
    private void sendSeekBarData(HiDevice device, SeekBar seekBar) {

        String actionValue;
        Msg msg;

        if (KotiSuperApllication.isConnection) {//网关已经连接
            if (KotiSuperApllication.isRegistried) {
                // The progress indexes VALUE and STATE directly, for example progress 4 sends
                // "0044" and sets state 0x44.
                actionValue = VALUE[seekBar.getProgress()];

                // The device's state is updated locally and reported to the handler before the
                // gateway message is sent, so the UI follows the slider without waiting for a
                // reply; unlike the open and close methods, no type check is made here.
                device.state = STATE[seekBar.getProgress()];
                // The Message carries only the device in obj, leaving what at its default value,
                // so the handler has to tell these messages apart by obj.
                Message msg1 = new Message();
                msg1.obj = device;
                handler.sendMessage(msg1);

                msg = MsgFactory.getControllDeviveMsg(device.device_id, device.control_channel, actionValue);

                KotiSuperApllication.getInstance().sendMsg(msg);
            } else {
                final String str = mContext.getResources().getString(R.string.no_register);
                Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
            }
        } else {
            final String str = mContext.getResources().getString(R.string.no_connection);
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
        }
    }

}
