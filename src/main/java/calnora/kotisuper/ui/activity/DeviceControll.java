/*
 * Shows the host's controllable devices as a paged grid of twelve per page inside a horizontal
 * ScrollLayout. From that grid the user can filter by category or room, open control dialogs or
 * activities, rename devices, link sockets, reorder devices by dragging and register new RF
 * devices. initViews loads devices from DataManage into mAllDevices, and allocationPageData slices
 * that list into lists. addGridView builds one DynamicGridView and DeviceAdapter per page, kept in
 * the parallel lists gridviews and deviceAdapters, indexed by Configure.curentPage. State changes
 * arrive through deviceStateUpdated (posted to handler) and "data_update" broadcasts, and both end
 * in refreshUI. isDel marks edit mode; DEL_CHANGE repaints all adapters and the tip bar, and the
 * static editHiDevice holds the device edit actions apply to.
 */
package calnora.kotisuper.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.adapter.FloorRoomAdapter;
import calnora.kotisuper.base.activity.PartialTemplateActivity;
import calnora.kotisuper.custom.dialog.CustomControlDialog;
import calnora.kotisuper.db.BoxConfig;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Floor;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.Room;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.net.RFRegisterDataReceivedEvent;
import calnora.kotisuper.net.RegThreadListenerThread;
import calnora.kotisuper.ui.adapter.MenuAdapter;
import calnora.kotisuper.ui.dialog.Add_device_Dialog;
import calnora.kotisuper.ui.dialog.ChooseConcrolChannelDialog;
import calnora.kotisuper.ui.dialog.Curtain;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.dialog.DeviceControlDialog;
import calnora.kotisuper.ui.dialog.HiRoomSelectDialog;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;
import calnora.kotisuper.ui.dialog.Light;
import calnora.kotisuper.ui.dialog.RoomListDialog;
import calnora.kotisuper.ui.dialog.SensorSelectDialog;
import calnora.kotisuper.ui.dialog.TitleMenuItem;
import calnora.kotisuper.ui.drag.Configure;
import calnora.kotisuper.ui.drag.PageControlView;
import calnora.kotisuper.ui.drag.ScrollLayout;
import calnora.kotisuper.ui.drag1.DynamicGridView;
import calnora.kotisuper.ui.view.custom.ChangePage;
import calnora.kotisuper.ui.view.custom.DeviceAdapter;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

/**
 * Serves as the click listener for the five category filter buttons and as its own ChangePage,
 * which forwards page changes to the delegate given to setChangePage when one is set.
 */
public class DeviceControll extends PartialTemplateActivity implements ChangePage, View.OnClickListener {
    private static final String TAG = "DeviceControll";
    /**
     * Intent extra key that carries a device id to the per-device control activities; the sensor
     * branch of showDeviceDialog writes the same literal key directly.
     */
    public static final String DEVICE_CONTROLL_DEVICEID = "device_controll_deviceId";
    private Context mContext;
    private PopupWindow mPopupWindow;

    private List<TitleMenuItem> mTitleMenuItems;

    private ArrayList<HiDevice> mAllDevices;
    private DeviceControlDialog mDeviceControlDialog;
    /**
     * The values 1 to 4 select the filter in initViews; in showDeviceDialog, LIGHT_DEVICE and
     * SOCKET_DEVICE are also compared against device.type.
     */
    private static final int LIGHT_DEVICE = 1;
    private static final int INFRARED_DEVICE = 2;
    private static final int SOCKET_DEVICE = 3;
    private static final int CURTAIN_DEVICE = 4;
    /**
     * Handler message code that calls showDeviceDialog for the last clicked device; startDialog
     * gives the handler to the host password dialog.
     */
    private static final int OTHER_FLAG = 206;
    /**
     * 255 and 0 are the open and closed values used by getSensorState and by the toggle in
     * sendControlRFDeviceMsg.
     */
    private static final int STATE_OPEN = 255;
    private static final int STATE_CLOSE = 0;

    /**
     * True while the category drop list is open; onKeyDown closes the list before any other key
     * handling.
     */
    private boolean mSelectButtonState;
    private ImageButton mSelect;
    private LinearLayout mSelectList;
    private TextView mDeviceALL;
    private TextView mDeviceLight;
    private TextView mDeviceInfrared;
    private TextView mDeviceSocket;
    private TextView mDeviceCurtain;
    private static final int ALL_DEVICE = 0;

    /**
     * Default limit until onResume replaces it with the host's maximum; both add-device paths
     * compare the current device count against it.
     */
    private int MAX_DEVICE_NUM = 120;

    private Handler myHandler;

    /**
     * While true, an incoming RF registration is stored as a new device; the socket-link dialog
     * sets it false so the next registration is saved as editHiDevice's socket_link_id instead.
     */
    public static boolean is_RegRFDev = true;
    CustomDialog socket_dialog;

    /**
     * The "close registration" Add_dialog shown while scanning; runnable dismisses it when
     * registration times out.
     */
    private Add_dialog closeDialog;

    private static long INTEVAL_TIME = 500;// 防止用户双击事件响应的间隔
    /**
     * Set true when a single room is chosen in the room picker.
     */
    public static boolean ADD_DEVICE_FLAG = false;

    /**
     * DEL_CHANGE (0), UPDATE_DEVICE_STATE (1), BIND_SOCKET_HANDLER (2) and OTHER_FLAG (206) share
     * one handler, so their values must stay distinct.
     */
    private static final int BIND_SOCKET_HANDLER = 2;

    /**
     * Values of the "message_type" extra on "data_update" broadcasts, each handled by its own
     * branch in stateUpdateReceiver.
     */
    public static final String BIND_SOCKET = "bind_socket";
    public static final String CLOSE_GIALOG = "close_gialog";
    public static final String REG_DEV_DUPLICATE = "REG_DEV_DUPLICATE";
    public static final String DEL_DEV = "del_dev";
    public static final String REG_DEV = "reg_dev";
    public static final String SHOW_SENSOR_BRAND_DIALOG = "show_sensor_brand_dialog";
    public static final int DEL_CHANGE = 0;
    public static final int UPDATE_DEVICE_STATE = 1;

    private int currentDeviceNum = 0;

    LinearLayout mFlingLayout;
    Animation down;
    Animation up;

    /**
     * Static, so the double-click guard in listener is shared by every instance of this activity.
     */
    private static long lastClickTime = 0;
    private static int lastClickPosition = 0;

    PageControlView pageControl;
    LinearLayout.LayoutParams param;
    private boolean temp = false;
    /**
     * Set while stateUpdateReceiver handles a broadcast; a broadcast that arrives while it is set
     * is dropped, and each exit path of onReceive clears it again.
     */
    private boolean temp2 = false;
    public AdapterView.OnItemClickListener listener;
    /**
     * gridviews and deviceAdapters run parallel to lists: index i holds page i's grid, adapter and
     * device slice. initViews and the room picker clear all three together before rebuilding them.
     */
    ArrayList<DynamicGridView> gridviews = new ArrayList<DynamicGridView>();
    ArrayList<DeviceAdapter> deviceAdapters = new ArrayList<DeviceAdapter>();
    List<BoxConfig> allBoxConfig = new ArrayList<BoxConfig>();
    private DynamicGridView gridView;
    private LinearLayout linear;
    public View currentEditView;
    private HiDevice device;
    private boolean onClickInteval = false;
    private LinearLayout relate;
    private ScrollLayout lst_views;
    ArrayList<ArrayList<HiDevice>> lists = new ArrayList<ArrayList<HiDevice>>();// 记录每一页显示的设备
    private HiRoomSelectDialog hiRoomSelectDialog;
    private ChangePage mChangePage = null;
    public static final int PAGE_SIZE = 12;
    /**
     * Edit mode flag: while true, a tap selects a device for rename or socket linking instead of
     * controlling it.
     */
    public boolean isDel = false;
    public boolean isSensorBrandDialogShow = false;
    /**
     * Room chosen in the room picker, or null for all rooms; onRightClick passes it to
     * RoomListDialog as the preselected room.
     */
    public String thisPageRoomGuid;
    /**
     * Times of the last light and curtain clicks; showDeviceDialog skips opening a second dialog
     * when the next click comes within 200 ms.
     */
    long lastTime = System.currentTimeMillis();
    long curtainLastTime = System.currentTimeMillis();
    /**
     * Room picker entries; position 0 is the "all rooms" entry with empty guids whenever floors
     * exist.
     */
    private List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
    private List<Floor> floorList = new ArrayList<Floor>();
    private List<Room> roomList = new ArrayList<Room>();
    private String thisPageTitle = "";
    /**
     * Cleared when the user stops registration, so a timeout runnable that is already queued does
     * nothing.
     */
    private boolean OVERTIME_FLAG = true;
    /**
     * Posted two minutes after registration starts. If registration is still running, it closes
     * the scan dialog and shows a timeout alert whose OK sends the stop-registration message with
     * argument 0. The isFinishing check keeps the alert from being shown on an activity that is
     * closing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (OVERTIME_FLAG) {

                if (closeDialog != null) {
                    closeDialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getString(R.string.hint));
                builder.setMessage(getString(R.string.reg_timeout));
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Msg msg = MsgFactory.getStopRegDeviveMsg(0);
                        KotiSuperApllication.sendMsg(msg);
                        dialog.dismiss();
                    }
                });
                if (!isFinishing()) {
                    builder.create().show();
                }
            }
        }
    };

    // 扫描用到的线程
    private RegThreadListenerThread regThreadListenerThread = null;
    /**
     * Created on the main thread and also handed to ScrollLayout, every DynamicGridView and
     * HostPwdDialog1, so those can post the message codes below as well.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Repaints every page's adapter, then shows or hides the tip bar to match isDel.
                case DEL_CHANGE:// 调动adapter更新界面
                    int size = deviceAdapters.size();
                    Log.i(TAG, "size==" + size + ":Configure.curentPage==" + Configure.curentPage);
                    for (int i = 0; i < size; i++) {
                        deviceAdapters.get(i).notifyDataSetChanged();
                    }

                    showTipView(isDel, true, true);
                    if (isDel) {
                        if (currentEditView != null) {
                            currentEditView.setBackgroundResource(R.drawable.greenlight);
                        }
                        // Absolute index = current page × 12 + position on the page; page 1,
                        // position 4 gives mAllDevices index 16. An empty message has no bundle
                        // data, so getInt returns 0 and the first device on the page is chosen.
                        int pos = msg.getData().getInt("device_select_pos");
                        editHiDevice = mAllDevices.get(Configure.curentPage * PAGE_SIZE + pos);
                        // The socket-link button appears only for type 4 devices whose sub_type is
                        // neither 4 nor 7; its label shows whether a socket is already linked.
                        if (editHiDevice.type == 4 && editHiDevice.sub_type != 4 && editHiDevice.sub_type != 7) {
                            tip_right_bt.setVisibility(View.VISIBLE);
                            if (NullUtils.isNotEmpty(editHiDevice.socket_link_id)) {
                                tip_right_bt.setText(R.string.del_socket_link);
                            } else {
                                tip_right_bt.setText(R.string.socket_link);
                            }
                        } else {
                            tip_right_bt.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        if (currentEditView != null) {
                            currentEditView.setBackgroundResource(R.drawable.transparent);
                        }
                    }
                    break;

                case UPDATE_DEVICE_STATE://当服务器下发 设备状态变化通知的时候进行更新状态和UI
                    // Sent by deviceStateUpdated, with the device id in obj and the parsed state
                    // in arg1.
                    String devId = (String) msg.obj;
                    int state = msg.arg1;
                    Log.i(TAG, "prepare enter refreshUI");
                    refreshUI(devId, state);
                    break;
                case BIND_SOCKET_HANDLER:
                    boolean isBindSocket = (Boolean) msg.obj;
                    bindSocket(isBindSocket);
                    break;
                case OTHER_FLAG:
                    showDeviceDialog(device);
                    break;
            }
        }

        ;
    };

    /**
     * 点击设备跳转到设备控制界面监听
     */
    {
        // Assigned in an instance initializer so the listener exists before onCreate builds the
        // grids in addGridView.
        listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // A repeat tap on the same position within INTEVAL_TIME is ignored. lastClickTime
                // is written only when such a repeat is accepted: with a stored time of 1000, a
                // tap at 1300 is dropped (300 < 500) and a tap at 1600 is accepted and stored.
                if (lastClickPosition == position) {
                    // 允许用户间隔一段时间再点击最后一次点击的位置
                    if (System.currentTimeMillis() - lastClickTime < INTEVAL_TIME) {
                        return;
                    } else {
                        lastClickTime = System.currentTimeMillis();
                    }
                }
                lastClickPosition = position;
                // position is relative to the current page, so the item is read from that page's
                // adapter.
                device = deviceAdapters.get(Configure.curentPage).getItem(position);

                Log.i(TAG, "55555Configure.curentPage==" + Configure.curentPage + ":position==" + position);
                // In edit mode the tap moves the green highlight to this cell and makes the device
                // the edit target; it controls nothing.
                if (isDel) {

                    if (currentEditView != null) {
                        currentEditView.setBackgroundResource(R.drawable.transparent);
                    }
                    view.setBackgroundResource(R.drawable.greenlight);
                    currentEditView = view;

                    if (device.type == 4 && device.sub_type != 4 && device.sub_type != 7) {
                        tip_right_bt.setVisibility(View.VISIBLE);
                    } else {
                        tip_right_bt.setVisibility(View.INVISIBLE);
                    }
                    if (NullUtils.isNotEmpty(device.socket_link_id)) {
                        tip_right_bt.setText(R.string.del_socket_link);
                    } else {
                        tip_right_bt.setText(R.string.socket_link);
                    }

                    editHiDevice = device;
                } else {
                    // When the stored host password has 32 characters and the application reports
                    // that a password must be entered, the password dialog is shown first; in
                    // every other case the device opens directly.
                    boolean isInputPassword = KotiSuperApllication.getInstance().isInputHostPassword(true);
                    if (Parameter.SP_HOST_PASS.length() == 32) {
                        if (isInputPassword) {
                            startDialog("OTHER");
                        } else {
                            showDeviceDialog(device);
                        }
                    } else {
                        showDeviceDialog(device);
                    }

                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        // Each filter choice resets paging to the first page, closes the drop list and resets the
        // title to all rooms before rebuilding the grid.
        Configure.curentPage = 0;
        mSelectButtonState = false;
        mSelect.setBackgroundResource(R.drawable.device_select_nor);
        mSelectList.setVisibility(View.GONE);
        mTitleBar.setTitle(mContext.getString(R.string.all_room));
        lst_views.snapToScreen(0);
        switch (v.getId()) {
            case R.id.device_all:
                initViews(ALL_DEVICE);
                break;
            case R.id.device_light:
                initViews(LIGHT_DEVICE);
                break;
            case R.id.device_infrared:
                initViews(INFRARED_DEVICE);
                break;
            case R.id.device_socket:
                initViews(SOCKET_DEVICE);
                break;
            case R.id.device_curtain:
                initViews(CURTAIN_DEVICE);
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext is set first because thisPageTitle reads a string through it.
        mContext = this;
        thisPageTitle = mContext.getString(R.string.all_room);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_control_layout);
        Log.i("aa", "11-进入设备控制界面");

        // init has to run before initViews, because allocationPageData uses lst_views and
        // pageControl, which init looks up.
        init();
        initViews(0);
        initDropWown();
        initPopupMenu();
        myHandler = new Handler();
        // Moving to another page leaves edit mode, repaints the new current page and moves the
        // page indicator.
        lst_views.setPageListener(new ScrollLayout.PageListener() {

            @Override
            public void page(int page) {
                Log.e("DragGrid", "ScrollLayout.PageListener \tpage=" + page);
                isDel = false;
                handler.sendEmptyMessage(DEL_CHANGE);
                updateCurGridView();
                setCurPage(page);
            }

        });

        /**
         * 点击屏幕空白部分，退出删除模式
         */
        relate.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                Log.e("DeviceControll", "relate LongClick");
                return false;
            }
        });
        // Any touch on the background leaves edit mode; returning false lets the touch continue to
        // other handlers.
        relate.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mira", "long- -");
                isDel = false;
                handler.sendEmptyMessage(DEL_CHANGE);
                return false;
            }
        });

        /**
         * 注册广播,当有数据更新时,更新ui
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED is available from API 33 and keeps the receiver private to the
            // app. The app's own sendBroadcast of "data_update" still reaches it. Below API 33 the
            // app's signature permission does the same.
            registerReceiver(stateUpdateReceiver, new IntentFilter("data_update"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stateUpdateReceiver, new IntentFilter("data_update"), ReceiverAction.APP_BROADCAST_PERMISSION, null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The title shows the current server's name, or the app name when there is no server.
        if (Parameter.curServer == null) {
            mTitleBar.setTitle(R.string.app_name);
        } else {
            mTitleBar.setTitle(Parameter.curServer.name);
        }
        // Reads the device limit from Parameter.curAlmighty, so that object must already be set
        // when this screen resumes.
        MAX_DEVICE_NUM = Parameter.curAlmighty.getDeviceNumMax();
    }

    /**
     * 初始化数据并导入设备
     */
    public void initViews(int devicetype) {
        // Clears the page lists and, if pages were built before (gridView is set), removes their
        // views. It then reloads DataManage and chooses the device list for the filter. Each
        // filter passes its own type array to getControlDeviceList; an unknown devicetype keeps
        // the previous mAllDevices.
        gridviews.clear();
        deviceAdapters.clear();
        lists.clear();
        if (gridView != null) {
            lst_views.removeAllViews();
        }
        try {
            // A load or state-check failure is only logged, and the device lists below come from
            // whatever DataManage already holds.
            DataManage.load();
            KotiSuperApllication.getInstance().checkAllState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        allBoxConfig = DataManage.getBoxconfigList();
        switch (devicetype) {
            case ALL_DEVICE:
                mAllDevices = DataManage.getControlDeviceList(new int[]{0, 8, 9});
                break;
            case LIGHT_DEVICE:
                mAllDevices = DataManage.getControlDeviceList(new int[]{0, 2, 3, 4, 5, 6, 7, 8, 9, 11});
                break;
            case INFRARED_DEVICE:
                mAllDevices = DataManage.getControlDeviceList(new int[]{0, 1, 2, 3, 5, 6, 7, 8, 9, 11});
                break;
            case SOCKET_DEVICE:
                mAllDevices = DataManage.getControlDeviceList(new int[]{0, 1, 2, 4, 5, 6, 7, 8, 9, 11});
                break;
            case CURTAIN_DEVICE:
                mAllDevices = DataManage.getControlDeviceList(new int[]{0, 1, 3, 4, 5, 6, 7, 8, 9, 11});
                break;
        }
        allocationPageData();

    }

    /**
     * 分配页面数据
     */
    private void allocationPageData() {
        int allSize = mAllDevices.size();
        // Page count is the ceiling of size / 12: 25 devices give 3 pages, 24 give 2, and 0 give
        // none, so no grid is added.
        Configure.countPages = (int) Math.ceil(allSize / (PAGE_SIZE * 1.0f));
        for (int i = 0; i < Configure.countPages; i++) {
            lists.add(new ArrayList<HiDevice>());
            // Each page takes indices i×12 up to the smaller of (i+1)×12 and the total; with 25
            // devices, page 2 holds only index 24.
            for (int j = i * PAGE_SIZE; j < ((i + 1) * PAGE_SIZE > allSize ? allSize : (i + 1)
                    * PAGE_SIZE); j++) {
                lists.get(i).add(mAllDevices.get(j));
            }

        }

        for (int i = 0; i < Configure.countPages; i++) {
            lst_views.addView(addGridView(i));
        }
        Log.i("aa", "11-Configure.curentPage = " + Configure.curentPage);
        // The indicator is bound at Configure.curentPage, which the callers either reset or keep.
        pageControl.bindScrollViewGroup(lst_views, Configure.curentPage);
    }


    /**
     * 初始化布局和添加点击事件
     */
    private void init() {
        pageControl = (PageControlView) findViewById(R.id.pageControl);
        lists = new ArrayList<ArrayList<HiDevice>>();
        relate = (LinearLayout) findViewById(R.id.relate);
        lst_views = (ScrollLayout) this.findViewById(R.id.views);
        // ScrollLayout gets the shared handler so it can post the message codes handled above.
        lst_views.setHandler(handler);
        Configure.init(DeviceControll.this);
        mFlingLayout = (LinearLayout) findViewById(R.id.fling_layout);
        // Horizontal padding of 10 units scaled by the screen's X factor.
        mFlingLayout.setPadding((int) (10 * Parameter.scaleX), 0, (int) (10 * Parameter.scaleX), 0);
        mDeviceALL = (TextView) findViewById(R.id.device_all);
        mDeviceLight = (TextView) findViewById(R.id.device_light);
        mDeviceInfrared = (TextView) findViewById(R.id.device_infrared);
        mDeviceSocket = (TextView) findViewById(R.id.device_socket);
        mDeviceCurtain = (TextView) findViewById(R.id.device_curtain);

        mDeviceALL.setOnClickListener(this);
        mDeviceLight.setOnClickListener(this);
        mDeviceInfrared.setOnClickListener(this);
        mDeviceSocket.setOnClickListener(this);
        mDeviceCurtain.setOnClickListener(this);

        mSelect = (ImageButton) findViewById(R.id.dev_selset);
        mSelectList = (LinearLayout) findViewById(R.id.device_sel_list);
        // Tapping the open list itself closes it, the same as tapping the toggle button again.
        mSelectList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectButtonState = false;
                mSelect.setBackgroundResource(R.drawable.device_select_nor);
                mSelectList.setVisibility(View.GONE);
            }
        });
        mSelectButtonState = false;
        // The image button toggles the list and its pressed or normal background together with
        // mSelectButtonState.
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mSelectButtonState) {
                    mSelectButtonState = false;
                    mSelect.setBackgroundResource(R.drawable.device_select_nor);
                    mSelectList.setVisibility(View.GONE);
                } else {
                    mSelectButtonState = true;
                    mSelect.setBackgroundResource(R.drawable.device_select_down);
                    mSelectList.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * Runs once in onCreate, so the room picker reflects the floors and rooms that exist when the
     * screen opens. A room whose floor_guid matches no floor gets no entry.
     */
    private void initDropWown() {
        floorList = DataManage.getFloorList();
        roomList = DataManage.getRoomList();
        // Entries are built only when floors exist, each room under its own floor. With no floors
        // mList stays empty, and onMiddleClick shows room_list_none.
        if (floorList != null && floorList.size() != 0) {//如果该智控主机有楼层
            for (int i = 0; i < floorList.size(); i++) {//遍历楼层
                for (int j = 0; j < roomList.size(); j++) {//遍历房间
                    if (!floorList.get(i).guid.equals(roomList.get(j).floor_guid)) continue;
                    HashMap<String, String> itemMap = new HashMap<String, String>();
                    itemMap.put("floor_guid", floorList.get(i).guid);
                    itemMap.put("room_guid", roomList.get(j).guid);
                    itemMap.put("name", roomList.get(j).name);
                    mList.add(itemMap);
                }
            }

            HashMap<String, String> itemMap = new HashMap<String, String>();
            itemMap.put("floor_guid", "");
            itemMap.put("room_guid", "");
            itemMap.put("name", getString(R.string.all_room));
            // Inserting at index 0 is what lets the picker treat position 0 as "all devices".
            mList.add(0, itemMap);
        }
    }

    private boolean isRFDevice(int type) {
        boolean result = false;
        if (type == 1 || type == 2 || type == 3 || type == 11 || type == 98 || type == 19) {
            result = true;
        }
        return result;
    }

    /**
     * Integer ceiling of size / 12: 25 gives 2 + 1 = 3, 24 gives 2, and 0 or less gives 0.
     */
    private int calculatePageCount(int size) {
        int pageCount = 0;

        if (size > 0) {
            pageCount = size / PAGE_SIZE;
            if (size % PAGE_SIZE != 0) {
                pageCount = pageCount + 1;
            }
        }

        return pageCount;
    }

    /**
     * 添加一页gridview
     */
    public LinearLayout addGridView(int i) {
        // Builds one page: a new grid over lists.get(i), with its adapter recorded in
        // deviceAdapters and the grid in gridviews. The grid is wrapped in a centered
        // LinearLayout. gridviews.get(i) is the grid just added only when pages are added in order
        // 0, 1, 2…, as allocationPageData does. The field gridView ends up holding the last page's
        // grid.
        Log.i("aa", "11-addGridView-i = " + i);
        gridView = new DynamicGridView(this, handler, true, false, false, false, false);
        DeviceAdapter deviceAdapter = new DeviceAdapter(this, lists.get(i), i, 3);
        deviceAdapters.add(deviceAdapter);
        gridView.setAdapter(deviceAdapter);

        // Three columns; with PAGE_SIZE 12 each page is four rows.
        gridView.setNumColumns(3);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setStackFromBottom(false);
        //设置选中颜色
        gridView.setSelector(R.anim.grid_light);


        /**
         * 点击gridview的监听
         */
        gridView.setOnItemClickListener(listener);
        // A tap on empty grid space in edit mode leaves edit mode.
        gridView.setPositionListener(new DynamicGridView.G_PositionListener() {

            @Override
            public void clickPos(int pos) {
                //空白位置点击返回正常模式
                if (pos == AdapterView.INVALID_POSITION && isDel) {
                    Log.i("aa", "11-pos == AdapterView.INVALID_POSITION && isDel");
                    isDel = false;
                    handler.sendEmptyMessage(DEL_CHANGE);
                }
            }
        });
        /**
         * 翻页
         */
        gridView.setPageListener(new DynamicGridView.G_PageListener() {

            @Override
            public void page(int cases, int page) {
                // Case 0 snaps to the requested page and clears Configure.isChangingPage after 800
                // ms; cases 2 and 3 set and clear Configure.isDelDark.
                switch (cases) {
                    case 0:
                        Log.e("DeviceControll", "G_PageListener \tpage=" + page);
                        lst_views.snapToScreen(page);
                        setCurPage(page);
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Configure.isChangingPage = false;
                            }
                        }, 800);

                        break;
                    case 2:
                        Configure.isDelDark = true;
                        break;
                    case 3:
                        Configure.isDelDark = false;
                        break;
                }
            }
        });


        /**
         * 拖动某一条目更换位置
         */
        gridView.setOnItemChangeListener(new DynamicGridView.G_ItemChangeListener() {

            @Override
            public void change(int from, int to, int count) {
                // fromPos counts from the page `count` pages before the current one; toPos is on
                // the current page and is clamped to the last device. Example: a drag from page 0,
                // slot 2 to page 1, slot 5 with count 1 gives fromPos 2 and toPos 17.
                int fromPos = (Configure.curentPage - count) * PAGE_SIZE + from;
                int toPos = Configure.curentPage * PAGE_SIZE + to;
                if (toPos >= mAllDevices.size()) {

                    toPos = mAllDevices.size() - 1;

                }
                // For a positive count, the dragged device takes toPos's index and every device
                // from fromPos+1 to toPos moves down one. Otherwise it takes toPos's index and the
                // devices from fromPos−1 down to toPos move up one; from 10 to 3, devices 9…3 each
                // gain 1.
                if (count > 0) {

                    mAllDevices.get(fromPos).index = mAllDevices.get(toPos).index;

                    for (int i = fromPos + 1; i <= toPos; i++) {
                        int index = mAllDevices.get(i).index - 1;
                        mAllDevices.get(i).index = index;
                    }
                } else {

                    mAllDevices.get(fromPos).index = mAllDevices.get(toPos).index;
                    for (int i = fromPos - 1; i >= toPos; i--) {
                        int index = mAllDevices.get(i).index + 1;
                        mAllDevices.get(i).index = index;
                    }
                }
                // The new order is saved, then the grid is rebuilt with the all-devices filter,
                // which replaces any category or room filter in use.
                DataManage.updateDevs2(mAllDevices, fromPos, toPos);
                initViews(0);
            }
        });

        gridviews.add(gridView);

        linear = new LinearLayout(this);
        // Width -1 is MATCH_PARENT; the height is 1600 units scaled by the screen's Y factor.
        linear.addView(gridviews.get(i), -1, (int) (1600 * Parameter.scaleY));
        linear.setGravity(Gravity.CENTER);
        return linear;
    }

    /**
     * Called from BIND_SOCKET_HANDLER after a link succeeds; on true it dismisses socket_dialog,
     * which therefore must already exist.
     */
    private void bindSocket(boolean isBindSocket) {
        if (isBindSocket) {
            socket_dialog.dismiss();
            tip_right_bt.setText(R.string.del_socket_link);
        } else {
            tip_right_bt.setText(R.string.socket_link);
            ;
        }
    }

    /**
     * 根据不同类型的设备来显不同的dialog,或者直接点击操作
     */

    public void showDeviceDialog(HiDevice device) {
        // Type 1 with sub_type 1 opens the Light dialog unless the previous light click came less
        // than 200 ms earlier. Other type 1 devices, and types 3 and 19, are toggled directly by
        // sendControlRFDeviceMsg. Type 2 opens the Curtain dialog behind its own 200 ms guard.
        // Types 6, 7 and 4 start activities, and any other type gets the generic control dialog.
        Log.i(TAG, "55555device.type==" + device.type + ":device.device_id==" + device.device_id);
        switch (device.type) {
            case LIGHT_DEVICE:
                if (device.sub_type == 1) {
                    if (System.currentTimeMillis() - lastTime > 200) {

                        mDeviceControlDialog = new Light(mContext, device);
                        mDeviceControlDialog.show();
                    }

                } else {
                    sendControlRFDeviceMsg(device);
                }
                // Updated on every type 1 click, so a direct toggle also starts the 200 ms window
                // for the Light dialog.
                lastTime = System.currentTimeMillis();
                break;

            case SOCKET_DEVICE:
                Log.i(TAG, "55555这是插座！！！");
                sendControlRFDeviceMsg(device);
                break;

            case 2:
                if (System.currentTimeMillis() - curtainLastTime > 200) {
                    mDeviceControlDialog = new Curtain(mContext, device);
                    mDeviceControlDialog.show();
                }
                curtainLastTime = System.currentTimeMillis();
                break;

            case 6://传感器
                Intent it = new Intent(DeviceControll.this, DeviceSensor.class);
                it.putExtra("device_controll_deviceId", device.device_id);
                startActivity(it);
                break;
            case 19:
                sendControlRFDeviceMsg(device);
                break;
            case 7:
                Intent intent1 = new Intent(DeviceControll.this, DeviceOutChannelControll.class);
                intent1.putExtra(DEVICE_CONTROLL_DEVICEID, device.device_id);
                startActivity(intent1);
                break;
            // Type 4 chooses its control activity from sub_type and passes the device both as an
            // id extra and as the serialized "device" bundle entry.
            case 4:
                Intent intent = null;
                Log.i(TAG, "Choose_channel2=" + device.control_channel);
                if (device.sub_type == 1) {
                    intent = new Intent(DeviceControll.this, DeviceTvControll.class);
                }
                if (device.sub_type == 4) {
                    intent = new Intent(DeviceControll.this, DeviceAcControll.class);
                }
                if (device.sub_type == 3) {
                    intent = new Intent(DeviceControll.this, DeviceGfControll.class);
                }
                if (device.sub_type == 6) {
                    intent = new Intent(DeviceControll.this, DeviceTyyControll.class);
                }
                if (device.sub_type == 99) {
                    intent = new Intent(DeviceControll.this, DeviceQitControll.class);
                }
                if (device.sub_type == 2) {
                    intent = new Intent(DeviceControll.this, DeviceBfControll.class);
                }
                if (device.sub_type == 7) {//面板新风

                    intent = new Intent(DeviceControll.this, DeviceRfAcControll.class);
                }
                intent.putExtra(DEVICE_CONTROLL_DEVICEID, device.device_id);
                Bundle bundle = new Bundle();
                bundle.putSerializable("device", device);
                intent.putExtras(bundle);
                Log.i(TAG, "Choose_channel3=" + device.control_channel);
                startActivity(intent);
                break;
            default:
                mDeviceControlDialog = new CustomControlDialog(mContext, device, R.style.Theme_base_custom_dialog);
                mDeviceControlDialog.show();
                break;
        }
    }

    /**
     * 发送控制不是红外类型设备的消息
     */
    private void sendControlRFDeviceMsg(HiDevice device) {
        // Toggles the device: closed state 0 sends "00FF", and any other state, such as 255, sends
        // "0000". device.state is not changed here; the grid changes when the new state arrives
        // through refreshUI.
        String actionvalue = "0000";
        if (device.state == STATE_CLOSE) {
            actionvalue = "00FF";
        }

        Msg msg = MsgFactory.getControllDeviveMsg(device.device_id, device.control_channel, actionvalue);
        KotiSuperApllication.sendMsg(msg);
    }

    /**
     * Used after a bulk update: refreshes any open control dialog and repaints only the current
     * page.
     */
    private void refreshUI() {
        refreshDialog();
        updateCurGridView();
    }

    private void updateGridView(int page) {
        DeviceAdapter adapter = getGridViewAdapter(page);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches the incoming id against the lower- and upper-case forms of each stored id, so stored
     * "abCD" matches "abcd" or "ABCD" but not "abCD". Only the first match is updated.
     */
    private void refreshUI(String id, int state) {
        for (HiDevice device : mAllDevices) {
            String idLower = device.device_id.toLowerCase();
            String idUpper = device.device_id.toUpperCase();
            if (idLower.equals(id)) {
                update(state, device);
                Log.e("DeviceControll", device.name + ";" + state);
                break;
            } else if (idUpper.equals(id)) {
                update(state, device);
                Log.e("DeviceControll", device.name + ";" + state);
                break;
            }
        }
    }

    /**
     * Acts only when the state really changes. It persists the device, refreshes an open dialog
     * and repaints the current page if that page holds the device. Other pages are repainted when
     * the page listener makes them current.
     */
    private void update(int state, HiDevice device) {
        if (device.state != state) {
            device.state = state;
            DataManage.updateDevice(device);
            refreshDialog();
            updateCurGridView(device);
        }
    }

    private void refreshDialog(String id, int state) {
        if (mDeviceControlDialog != null && mDeviceControlDialog.isShowing()) {
            mDeviceControlDialog.refreshDialog(id, state);
        }
    }

    private void refreshDialog() {
        if (mDeviceControlDialog != null && mDeviceControlDialog.isShowing()) {
            mDeviceControlDialog.refreshDialog();
        }
    }

    /**
     * Repaints only when the current page's list contains this device.
     */
    private void updateCurGridView(HiDevice device) {
        DeviceAdapter adapter = getGridViewAdapter(Configure.curentPage);
        if (adapter != null) {
            List<HiDevice> list = adapter.getList();
            if (list.contains(device)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null when no grid exists for the page, for example when there are no devices and
     * gridviews is empty.
     */
    private DeviceAdapter getGridViewAdapter(int page) {
        DeviceAdapter adapter = null;
        Log.i(TAG, "---gridviews.size()2==" + gridviews.size());
        Log.i(TAG, "---page:" + page);
        if (gridviews.size() > page && gridviews.size() != 0) {//为0时强行退出
            GridView gridView = gridviews.get(page);
            adapter = (DeviceAdapter) gridView.getAdapter();
        }
        return adapter;

    }

    @Override
    public void eventNotifyReceived(String uuid, long seq, final String varName, final String value) {

    }

    @Override
    public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
        super.deviceStateUpdated(e);
        Log.i(TAG, "device control reveice device state changed");
        String devId = e.getDeviceId();
        String value = e.getValue();
        if (devId.startsWith("00") || value == null)
            return;

        Log.i(TAG, "receive device state , info : devId = " + devId + ", value = " + value);

        int state = 0;
        try {
            state = Utils.tranferHexStringToInt(value);
        } catch (Exception ex) {
            Log.i(TAG, "ignore java.lang.NumberFormatException");
        }

        //得到sensor的状态
        if (devId.startsWith("70")) {
            state = getSensorState(devId, value);
        }

        Message msg = new Message();
        msg.what = UPDATE_DEVICE_STATE;
        msg.obj = devId;
        msg.arg1 = state;
        handler.sendMessage(msg);
    }

    /**
     * "0000" gives 0. A 32-character value gives 255 if any character is not '0', otherwise 0. Any
     * other value, such as "0001", gives 255.
     */
    private int getSensorState(String devId, String value) {
        int state = 0;
        if (!value.equals("0000")) {
            if (value.length() == 32) {
                for (int i = 0; i < value.length(); i++) {
                    if (value.charAt(i) != '0') {
                        state = STATE_OPEN;
                        break;
                    }
                }
            } else {
                state = STATE_OPEN;
            }
        }
        return state;
    }

    @Override
    public void rfRegisterDataReceived(RFRegisterDataReceivedEvent e) {
        Log.i(TAG, "deviceId = " + e.getDeviceId() + "," + "deviceRFId = " + e.getRfId());
        if (is_RegRFDev) {
            DataUtil.insertRfDevs(e.getRfId(), e.getDeviceId(), mContext);
        } else {
            dealWithBindSocket(e.getDeviceId());
            Message msg = new Message();
            msg.what = BIND_SOCKET_HANDLER;
            msg.obj = true;
            handler.sendMessage(msg);
        }
    }

    /**
     * Requires editHiDevice, the device chosen in edit mode, to be set.
     */
    private void dealWithBindSocket(String devId) {
        editHiDevice.socket_link_id = devId;
        DataManage.updateDevice(editHiDevice, mContext);
    }

    public void setChangePage(ChangePage changePage) {
        mChangePage = changePage;
    }

    /**
     * Forwards the page to the delegate, if one is set, then repaints the page at
     * Configure.curentPage.
     */
    @Override
    public void changePage(int pageNumber) {
        Log.i(TAG, "mChangePage==" + mChangePage);
        if (mChangePage != null) {
            mChangePage.changePage(pageNumber);
        }
        updateCurGridView();
    }

    private void updateCurGridView() {
        updateGridView(Configure.curentPage);
    }

    /**
     * Only redraws the page indicator; Configure.curentPage is not changed here.
     */
    public void setCurPage(final int page) {

        pageControl.generatePageControl(page);

    }


    /**
     * Handles "data_update" broadcasts sent by this app, including the one sent by the socket-link
     * button. Broadcasts flagged "junk" are ignored, and temp2 keeps two broadcasts from being
     * handled at the same time.
     */
    BroadcastReceiver stateUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message_type = intent.getStringExtra("message_type");
            boolean isJunk = intent.getBooleanExtra("junk", false);
            if (isJunk) {
                return;
            }
            Log.i("aa", "11-" + "广播更新设备状态" + "-intent.getAction() = " + intent.getAction() + ",message_type = " + message_type);
            if (temp2) {
                return;
            } else {
                temp2 = true;
            }
            if (DeviceControll.BIND_SOCKET.equals(message_type)) {
                // A missing extra counts as a successful link; the unlink button sends false
                // explicitly.
                boolean is_bind = intent.getBooleanExtra(DeviceControll.BIND_SOCKET, true);
                if (is_bind) {
                    socket_dialog.dismiss();
                    tip_right_bt.setText(R.string.del_socket_link);
                } else {
                    tip_right_bt.setText(R.string.socket_link);
                }
                temp2 = false;
                return;
            } else if (DeviceControll.CLOSE_GIALOG.equals(message_type)) {
                temp2 = false;
                return;
            } else if (DeviceControll.REG_DEV_DUPLICATE.equals(message_type)) {
                Toast.makeText(context, R.string.duplicate_device, Toast.LENGTH_SHORT).show();
                temp2 = false;
                return;
            } else if (DeviceControll.SHOW_SENSOR_BRAND_DIALOG.equals(message_type)) {
                // This branch has no return, so the id handling below also runs after the sensor
                // dialog is shown.
                String rfId = intent.getStringExtra("rfId");
                String devId = intent.getStringExtra("devId");
                displaySensorBrandDialog(rfId, devId);
            } else if (REG_DEV.equals(message_type)) {
                // After a registration the list is rebuilt with all devices and shown at its last
                // page, where the new device is; Configure.isChangingPage is cleared 800 ms later.
                mTitleBar.setTitle(mContext.getString(R.string.all_room));
                initViews(ALL_DEVICE);
                lst_views.snapToScreen(Configure.countPages - 1);
                setCurPage(Configure.countPages - 1);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Configure.isChangingPage = false;
                    }
                }, 800);
                temp2 = false;
                return;
            } else if (DEL_DEV.equals(message_type)) {
                // The new edit target is the device now at the deleted slot. If that index is past
                // the end, the one before is used: with 23 devices left, page 1, slot 11 points to
                // index 23, so index 22 is chosen.
                int delPos = intent.getIntExtra("del_pos", 0);

                initViews(ALL_DEVICE);

                try {
                    // If nothing is left, edit mode ends and no edit target is chosen.
                    if (mAllDevices.size() == 0) {
                        isDel = false;
                        handler.sendEmptyMessage(DEL_CHANGE);
                        temp2 = false;
                        return;
                    }
                    editHiDevice = mAllDevices.get(Configure.curentPage * PAGE_SIZE + delPos);
                } catch (Exception e) {
                    editHiDevice = mAllDevices.get(Configure.curentPage * PAGE_SIZE + delPos - 1);
                    e.printStackTrace();
                }
                if (editHiDevice.type == 4 && editHiDevice.sub_type != 4 && editHiDevice.sub_type != 7) {
                    tip_right_bt.setVisibility(View.VISIBLE);
                } else {
                    tip_right_bt.setVisibility(View.INVISIBLE);
                }
                // Rewrites the stored order as 1…n to match the rebuilt list.
                for (int i = 0; i < mAllDevices.size(); i++) {
                    try {
                        DataManage.updateDSLIndex(mAllDevices.get(i).device_id, i + 1, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // When the remaining count is a multiple of 12 from 12 to 120, the last page may
                // now be gone. Edit mode ends and the current page steps back by one, for example
                // from 13 devices to 12: page 1 becomes page 0. The indicator is updated before
                // the page index is decremented.
                if (mAllDevices.size() == 120 || mAllDevices.size() == 108 || mAllDevices.size() == 96 || mAllDevices.size() == 84
                        || mAllDevices.size() == 72 || mAllDevices.size() == 60 || mAllDevices.size() == 48 || mAllDevices
                        .size() == 36 || mAllDevices.size() == 24 || mAllDevices.size() == 12) {
                    Log.i("aa", "11-从第二页开始,删除第一个");
                    isDel = false;
                    handler.sendEmptyMessage(DEL_CHANGE);
                    setCurPage(Configure.curentPage);
                    if (Configure.curentPage != 0)
                        Configure.curentPage = Configure.curentPage - 1;
                }
                temp2 = false;
                return;
            }

            String id = intent.getStringExtra("id");
            // The literal id "ffffffff" marks a bulk update whose "state" extra maps device ids,
            // in lower or upper case, to states. The states are written directly and then
            // repainted once.
            if ("ffffffff".equals(id)) {
                HashMap<String, Integer> hashMap = (HashMap<String, Integer>) intent.getSerializableExtra("state");
                for (HiDevice device : mAllDevices) {
                    String idLower = device.device_id.toLowerCase();
                    String idUpper = device.device_id.toUpperCase();
                    if (hashMap.containsKey(idLower)) {
                        device.state = hashMap.get(idLower);
                        Log.e("DeviceControll", device.name + ";" + device.state);
                    } else if (hashMap.containsKey(idUpper)) {
                        device.state = hashMap.get(idUpper);
                        Log.e("DeviceControll", device.name + ";" + device.state);
                    }
                }

                refreshUI();
            } else {
                // A missing "state" extra gives -1.
                int state = intent.getIntExtra("state", -1);
                refreshUI(id, state);
            }
            temp2 = false;
        }
    };

    /**
     * Opens the room list with editHiDevice's current room preselected; OK moves the device to
     * Parameter.REGISER_DEVICE_SELECED_ROOM_GUID and saves it.
     */
    View.OnClickListener modifyRoomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RoomListDialog roomListDialog = new RoomListDialog(mContext, roomList, editHiDevice.room_guid) {
                @Override
                protected void clickOKBtn() {
                    editHiDevice.room_guid = Parameter.REGISER_DEVICE_SELECED_ROOM_GUID;
                    DataManage.updateDevice(editHiDevice, DeviceControll.this.mContext);
                }
            };
            roomListDialog.show();
        }
    };

    private void displaySensorBrandDialog(String rfId, String devId) {
        // The flag is cleared by the dismiss listener, so only one sensor brand dialog can be open
        // at a time.
        if (!isSensorBrandDialogShow) {
            isSensorBrandDialogShow = true;
            SensorSelectDialog dialog = new SensorSelectDialog(mContext, devId, rfId);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog is half the window in each dimension (1.5 / 3). isSensorBrandDialogShow
            // blocks a second dialog while this one shows (OK dismisses, back cancels).
            lp.width = (int) (Parameter.windowsW * 1.5 / 3);
            lp.height = (int) (Parameter.windowsH * 1.5 / 3);
            dialogWindow.setAttributes(lp);
            dialog.setTitle(R.string.sensor_type);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    isSensorBrandDialogShow = false;
                }
            });

        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen always ends edit mode.
        isDel = false;
        handler.sendEmptyMessage(DEL_CHANGE);
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(stateUpdateReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, first closes the category list, then ends edit mode, and reaches
        // the base class only when neither is active.
        if (mSelectButtonState) {
            mSelectButtonState = false;
            mSelect.setBackgroundResource(R.drawable.device_select_nor);
            mSelectList.setVisibility(View.GONE);
            return true;
        } else if (isDel) {
            isDel = false;
            handler.sendEmptyMessage(DEL_CHANGE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The three menu entries are recognized by their type strings in the click handler below. The
     * popup is 150 dp wide and closes on any touch outside it.
     */
    protected void initPopupMenu() {
        if (mTitleMenuItems == null) {
            mTitleMenuItems = new ArrayList<TitleMenuItem>();
            mTitleMenuItems.add(new TitleMenuItem("ADD_DEVICE", null, null, getString(R.string.add_device)));
            mTitleMenuItems.add(new TitleMenuItem("FLOOR_EDIT", null, null, getString(R.string.floor_edit)));
            mTitleMenuItems.add(new TitleMenuItem("ROOM_EDIT", null, null, getString(R.string.room_edit)));
        }

        ListView menuListView = new ListView(this);
        menuListView.setBackgroundResource(R.drawable.title_menu_bg);
        menuListView.setDivider(new ColorDrawable(-12500671));
        menuListView.setDividerHeight(Utils.dip2px(this, 0.5f));
        menuListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        menuListView.setPadding(0, Utils.dip2px(this, 7.5f), 0, 0);
        mPopupWindow = new PopupWindow(menuListView, Utils.dip2px(this, 150), LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        MenuAdapter mMenuAdapter = new MenuAdapter(this, mTitleMenuItems);
        menuListView.setAdapter(mMenuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TitleMenuItem menuItem = (TitleMenuItem) parent.getItemAtPosition(position);
                if ("ADD_DEVICE".equals(menuItem.getType())) {
                    // The current count from getControlDeviceList is compared to MAX_DEVICE_NUM.
                    // Limits of 60 and 120 show their own tip; at any other limit the press simply
                    // returns.
                    List<HiDevice> list = DataManage.getControlDeviceList(new int[]{8, 9});
                    currentDeviceNum = list.size();
                    if (currentDeviceNum >= MAX_DEVICE_NUM) {
                        if (MAX_DEVICE_NUM == 60) {
                            ShowTip.showMessageDialog(mContext,
                                    R.string.tip_60_dev);
                            return;
                        } else if (MAX_DEVICE_NUM == 120) {
                            ShowTip.showMessageDialog(mContext,
                                    R.string.tip_120_dev);
                        }
                        return;
                    } else {

                        // Type 2 (OPEN_RF_DIALOG) starts the registration listener thread and
                        // shows the top and bottom buttons.
                        Add_dialog add_dialog = new Add_dialog(DeviceControll.this, true, true, 2);
                        WindowManager.LayoutParams lp = add_dialog.getWindow().getAttributes();
                        lp.width = Parameter.windowsW;
                        add_dialog.getWindow().setAttributes(lp);
                        add_dialog.setCanceledOnTouchOutside(true);
                        add_dialog.show();
                    }
                } else if ("FLOOR_EDIT".equals(menuItem.getType())) {
                    Intent intent = new Intent(DeviceControll.this, Floor_edit.class);
                    startActivity(intent);
                } else if ("ROOM_EDIT".equals(menuItem.getType())) {
                    Intent intent = new Intent(DeviceControll.this, RoomEdit.class);
                    startActivity(intent);
                }
                mPopupWindow.dismiss();
            }
        });
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {
        titleBar.hideRightBtnRemote(R.string.edit);
        // More opens the popup menu, the title opens the room picker, left goes back, and right
        // starts adding a device.
        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {

            @Override
            public void onMoreBtClick() {
                mPopupWindow.showAsDropDown(mTitleBar, 0, 0, Gravity.END);
            }

            @Override
            public void onMiddleClick() {
                // 楼层房间显示
                if (mList != null && mList.size() == 0) {
                    ShowTip.showMessageDialog(mContext, R.string.room_list_none);
                } else {
                    hiRoomSelectDialog = new HiRoomSelectDialog(mContext, mList);

                    Window dialogWindow = hiRoomSelectDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    dialogWindow.setGravity(Gravity.TOP);
                    // Places the picker 90 pixels below the top of the screen.
                    lp.y = 90;
                    dialogWindow.setAttributes(lp);

                    hiRoomSelectDialog.show();
                    setOnFloorAndRoomLvClick();
                }

            }

            private void setOnFloorAndRoomLvClick() {
                // 1.获得楼层房间列表
                hiRoomSelectDialog.floorRoomAdapter = new FloorRoomAdapter(mContext, mList);
                hiRoomSelectDialog.floorRoomListView.setAdapter(hiRoomSelectDialog.floorRoomAdapter);
                hiRoomSelectDialog.floorRoomListView.setSelector(new ColorDrawable(Color.argb(30, 192, 192, 192)));

                // 2.对列表设置点击事件
                hiRoomSelectDialog.floorRoomListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        thisPageTitle = mList.get(position).get("name");
                        mTitleBar.setTitle(thisPageTitle);
                        // Each pick reloads the all-devices list and, for a room, removes devices
                        // from other rooms. The ii-- after a removal rechecks the device that
                        // moved into that slot: for [A(r1), B(r2), C(r2)] and room r2, A is
                        // removed and B is checked next at index 0.
                        mAllDevices = DataManage.getControlDeviceList(new int[]{0, 8, 9});
                        if (position != 0) {//如果点击的不是所有设备
                            ADD_DEVICE_FLAG = true;
                            String room_guid = mList.get(position).get("room_guid");
                            thisPageRoomGuid = room_guid;
                            for (int ii = 0; ii < mAllDevices.size(); ii++) {
                                if (!room_guid.equals(mAllDevices.get(ii).room_guid)) {
                                    mAllDevices.remove(ii);
                                    ii--;
                                }
                            }
                            lst_views.snapToScreen(0);
                        } else {//点击所有设备
                            thisPageRoomGuid = null;
                        }
                        // Rebuilds the pages from the filtered list without reloading DataManage,
                        // unlike initViews.
                        gridviews.clear();
                        deviceAdapters.clear();
                        lists.clear();
                        if (gridView != null) {
                            lst_views.removeAllViews();
                        }
                        allocationPageData();
                        if (hiRoomSelectDialog != null) {
                            hiRoomSelectDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onLeftClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick() {
                List<HiDevice> list = DataManage.getControlDeviceList(new int[]{8, 9});
                currentDeviceNum = list.size();
                // At the limit, 60 and 120 show their tip and any other limit does nothing. Below
                // it, the user picks a room first, preselected with thisPageRoomGuid, and OK opens
                // the add dialog. With no rooms the user is asked to add one.
                if (currentDeviceNum >= MAX_DEVICE_NUM) {
                    if (MAX_DEVICE_NUM == 60) {
                        ShowTip.showMessageDialog(mContext,
                                R.string.tip_60_dev);
                        return;
                    } else if (MAX_DEVICE_NUM == 120) {
                        ShowTip.showMessageDialog(mContext,
                                R.string.tip_120_dev);
                        return;
                    }
                } else {
                    if (roomList != null && roomList.size() > 0) {
                        final RoomListDialog roomListDialog = new RoomListDialog(mContext,
                                roomList, thisPageRoomGuid) {
                            protected void clickOKBtn() {
                                showAddDialog();
                            }

                            ;
                        };
                        Window dialogWindow = roomListDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.width = (int) (Parameter.windowsW * 0.85);
                        // The room dialog is 85% of the window width and three fifths of its
                        // height.
                        lp.height = Parameter.windowsH * 3 / 5;
                        dialogWindow.setAttributes(lp);
                        roomListDialog.show();
                    } else {
                        addRoomBeforeRegDev();
                    }
                }
            }

        }, true, true, true, true);
        titleBar.setMoreBtText(R.string.menu);
        titleBar.setTitleRightImgShow();
    }

    @Override
    protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {
        // The left tip button renames editHiDevice; the right one unlinks its socket when one is
        // linked and otherwise starts socket linking.
        tip_left_bt.setBackgroundResource(R.drawable.device_rename_sel);
        tip_left_bt.setText(R.string.device_rename);
        tip_left_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Rename_dialog dialog = new Rename_dialog(DeviceControll.this, true, false, true, true, true);
                dialog.show();
            }
        });
        tip_right_bt.setBackgroundResource(R.drawable.device_rename_sel);
        tip_right_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NullUtils.isNotEmpty(editHiDevice.socket_link_id)) {
                    // Unlinking clears the id, saves it, and broadcasts BIND_SOCKET false so the
                    // receiver relabels the button.
                    editHiDevice.socket_link_id = "";
                    DataManage.updateDevice(editHiDevice, mContext);
                    Intent it = new Intent("data_update");
                    it.putExtra("message_type", BIND_SOCKET);
                    it.putExtra(BIND_SOCKET, false);
                    sendBroadcast(it);
                } else {
                    // Linking starts the listener thread, sends start-registration with "1" and
                    // sets is_RegRFDev to false. The next registration therefore goes to
                    // dealWithBindSocket while this dialog is open.
                    regThreadListenerThread = RegThreadListenerThread.getInstance(DeviceControll.this);
                    regThreadListenerThread.start();
                    Msg msg = MsgFactory.getstartRegDeviveMsg("1");
                    KotiSuperApllication.sendMsg(msg);
                    is_RegRFDev = false;
                    socket_dialog = new CustomDialog(DeviceControll.this, true, true, false, false, false) {

                        @Override
                        protected void performRightBtn() {
                        }

                        @Override
                        protected void performLeftBtn() {
                            dismiss();
                        }
                    };
                    socket_dialog.mTitle.setText(R.string.socket_link);
                    socket_dialog.mMessage.setText(R.string.socket_link_msg);
                    socket_dialog.mLefterBtn.setText(R.string.cancel);
                    socket_dialog.show();
                    socket_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancel and dismiss both send stop-registration with 1, stop the
                            // thread and restore is_RegRFDev. A successful link dismisses the
                            // dialog, so registration is stopped after linking as well.
                            Msg msg = MsgFactory.getStopRegDeviveMsg(1);
                            KotiSuperApllication.sendMsg(msg);
                            regThreadListenerThread.setThreadFlag(false);
                            is_RegRFDev = true;
                        }
                    });
                    socket_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Msg msg = MsgFactory.getStopRegDeviveMsg(1);
                            KotiSuperApllication.sendMsg(msg);
                            regThreadListenerThread.setThreadFlag(false);
                            is_RegRFDev = true;
                        }
                    });
                }
            }
        });
        tip_right_bt.setVisibility(View.VISIBLE);
    }

    /**
     * Edits editHiDevice's name with a GBK byte limit; the left button saves and the right button
     * closes the dialog.
     */
    class Rename_dialog extends CustomDialog {

        public Rename_dialog(Context context, boolean isTitlell,
                             boolean isMessageTv, boolean isContentEt,
                             boolean isVerLineMsg, boolean isRightBt) {
            super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
            InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    CharSequence mSourceText = "Exception";
                    try {
                        boolean over;
                        // 名称按GBK编码不超过32字节,超出时逐个截掉末尾字符
                        do {
                            SpannableStringBuilder builder = new SpannableStringBuilder(dest);
                            CharSequence nSource = source.subSequence(start, end);
                            builder.replace(dstart, dend, nSource);
                            over = builder.toString().getBytes("GBK").length > 32;

                            if (over) {
                                end--;
                                source = source.subSequence(start, end);
                            }
                        } while (over);
                        mSourceText = source;

                    } catch (UnsupportedEncodingException e) {
                    }
                    return mSourceText;
                }
            };


            mEditText.setFilters(new InputFilter[]{filter});
            mTitle.setText(R.string.rename_device);
            mEditText.setText(editHiDevice.name);
            mEditText.setSelection(editHiDevice.name.length());

        }

        @Override
        protected void performRightBtn() {
            dismiss();
        }

        @Override
        protected void performLeftBtn() {
            String newName = mEditText.getText().toString().trim();

            // The checks run in order: unchanged name, duplicate name, then empty name. Only a
            // new, unique, non-empty name is saved, and the current page is repainted when the
            // update reports a changed row.
            if (editHiDevice.name.equals(newName)) {

                dismiss();
            } else if (DataManage.isSameName(newName)) {
                mEditText.setText("");
                mEditText.setHint(R.string.duplicate_name);
            } else if (NullUtils.isEmpty(newName)) {
                mEditText.setHint(R.string.device_name);
            } else {
                editHiDevice.name = newName;
                if (DataManage.updateDevice(editHiDevice, DeviceControll.this) > 0) {
                    dismiss();
                    deviceAdapters.get(Configure.curentPage).notifyDataSetChanged();
                }
            }

        }

    }

    /**
     * 添加设备dialog
     */
    class Add_dialog extends Add_device_Dialog {
        /**
         * dialogType 1 (CLOSE_RF_DIALOG) relabels the top button to stop scanning. Type 2
         * (OPEN_RF_DIALOG) starts the listener thread as soon as it is built, and its top button
         * starts registration.
         */
        Context context;
        final int CLOSE_RF_DIALOG = 1; // 扫描已经打开，关闭扫描的dialog
        final int OPEN_RF_DIALOG = 2;
        int dialogType;
        private Add_dialog(Context context, boolean isTopVisiale,
                           boolean isBottomVisible) {
            super(context, isTopVisiale, isBottomVisible);
            this.context = context;
        }

        public Add_dialog(Context context, boolean isTopVisiale,
                          boolean isBottomVisible, int dialogType) {
            super(context, isTopVisiale, isBottomVisible);
            this.context = context;
            this.dialogType = dialogType;
            if (dialogType == CLOSE_RF_DIALOG) {
                rf_add_button.setText(R.string.close_reg);
            }
            if (dialogType == OPEN_RF_DIALOG) {
                regThreadListenerThread = RegThreadListenerThread
                        .getInstance(context);
                regThreadListenerThread.start();
            }
        }

        @Override
        protected void performTopBtn() {
            if (dialogType == OPEN_RF_DIALOG) {
                startRFRegByAlmghty();
            }
            // Stopping clears OVERTIME_FLAG and removes the queued timeout before sending
            // stop-registration with 0.
            if (dialogType == CLOSE_RF_DIALOG) {
                Log.i("DeviceControll", "stop register!");
                OVERTIME_FLAG = false;
                myHandler.removeCallbacks(runnable);
                dismiss();
                regThreadListenerThread.setThreadFlag(false);// 常开扫描关闭
                Msg msg = MsgFactory.getStopRegDeviveMsg(0);
                KotiSuperApllication.sendMsg(msg);

            }
        }

        /**
         * 是否存在盒子
         */
        private void existBox() {
            // When box configurations exist the user picks a channel first; otherwise registration
            // goes through the host directly.
            if (allBoxConfig != null && allBoxConfig.size() > 0) {
                ChooseConcrolChannelDialog chooseChannelDialog = new ChooseConcrolChannelDialog(DeviceControll.this.mContext,
                        allBoxConfig) {

                    @Override
                    public void clickOkBtn() {
                        startRFReg(selectPosition, selectBox);
                    }

                };
                Window dialogWindow = chooseChannelDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = (int) (Parameter.windowsW * 0.85);
                lp.height = (int) (Parameter.windowsH * 3 / 5f);
                dialogWindow.setAttributes(lp);
                chooseChannelDialog.show();
            } else {
                startRFRegByAlmghty();
            }
        }

        private void startRFReg(int position, BoxConfig box) {
            // Position 0 registers through the host; any other position only shows a tip naming
            // the box.
            if (position == 0) {
                startRFRegByAlmghty();

            } else {
                Log.i("aa", "box.boxName = " + box.boxName);
                ShowTip.messageDialog(DeviceControll.this, "Choose box");
            }
        }

        /**
         * Arms the timeout flag, closes this dialog and sends start-registration with "0". It then
         * shows a type 1 dialog that only its button can close and posts runnable after 2 × 60 ×
         * 1000 = 120000 ms.
         */
        private void startRFRegByAlmghty() {
            OVERTIME_FLAG = true;
            dismiss();
            Msg msg = MsgFactory.getstartRegDeviveMsg("0");
            KotiSuperApllication.sendMsg(msg);
            closeDialog = new Add_dialog(context, true, false, 1);
            WindowManager.LayoutParams lp = closeDialog.getWindow()
                    .getAttributes();
            lp.width = Parameter.windowsW;
            closeDialog.getWindow().setAttributes(lp);
            closeDialog.setCanceledOnTouchOutside(false);
            closeDialog.show();
            myHandler.postDelayed(runnable, 2 * 60 * 1000);
        }

        /**
         * The bottom button leaves registration and opens the infrared add screen.
         */
        @Override
        protected void performBottomBtn() {
            Intent it = new Intent(DeviceControll.this,
                    Device_ir_add_one.class);
            startActivity(it);
            dismiss();
        }

    }

    /**
     * Same full-width add dialog as the menu path, opened after a room is chosen in onRightClick.
     */
    private void showAddDialog() {
        Add_dialog add_dialog = new Add_dialog(DeviceControll.this, true, true, 2);
        WindowManager.LayoutParams lp = add_dialog.getWindow().getAttributes();
        lp.width = Parameter.windowsW;
        add_dialog.getWindow().setAttributes(lp);
        add_dialog.setCanceledOnTouchOutside(true);
        add_dialog.show();
    }

    private void addRoomBeforeRegDev() {
        CustomDialog noRoomTipDialog = new CustomDialog(mContext, false, true, false
                , false, false) {
            @Override
            protected void performLeftBtn() {//确定
                dismiss();
                // Confirming clears the globally selected room guid.
                Parameter.REGISER_DEVICE_SELECED_ROOM_GUID = "";
            }

            @Override
            protected void performRightBtn() {//取消
            }
        };
        noRoomTipDialog.mMessage.setText(R.string.room_list_none_tip);
        noRoomTipDialog.mLefterBtn.setText(R.string.ok);
        noRoomTipDialog.show();
    }

    /**
     * The host password dialog sits at the bottom, full width and 60% of the display height; it
     * gets the shared handler.
     */
    private void startDialog(String from_intent) {
        WindowManager manager =
                this.getWindowManager();
        Display display = manager.getDefaultDisplay();
        HostPwdDialog1 customDialog = new HostPwdDialog1(this, from_intent, handler);
        Window dialogWindow = customDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.height = (int) (display.getHeight() * 0.6);
        lp.width = (int) (display.getWidth());

        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        customDialog.show();

    }

    /**
     * Static target of rename, socket linking and room change. It is set by a tap in edit mode, by
     * DEL_CHANGE, by the DEL_DEV broadcast and by setEditDev.
     */
    public static HiDevice editHiDevice;

    /**
     * currentEditView must already be set, because its highlight is cleared before the new view is
     * highlighted.
     */
    public void setEditDev(HiDevice item, View view) {
        editHiDevice = item;
        currentEditView.setBackgroundResource(R.drawable.transparent);
        currentEditView = view;
        currentEditView.setBackgroundResource(R.drawable.greenlight);

    }

}
