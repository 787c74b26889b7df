/*
 * Shows the stored repeater boxes in pages of twelve inside a horizontally scrolling ScrollLayout,
 * each page being a three-column DynamicGridView with its own RepeaterAdapter, where the lists,
 * deviceAdapters and gridviews collections share one index per page. A tap in normal mode opens a
 * dialog of the devices whose control_channel matches that box's id, while in edit mode (isDel) it
 * highlights the box and the tip bar offers renaming. The title bar's right button opens an add
 * dialog and broadcasts a UDP search; register requests follow, and each box's network settings
 * come back through getBoxNetworkMsg to the handler, which stores the box and places it on the
 * last page. A parser thread started in onCreate must have its handler ready before onResume
 * creates the UDP socket thread, and a "data_update" broadcast announcing a deletion rebuilds
 * every page from the database.
 */
package calnora.kotisuper.repeaterBox.boxui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.BoxConfig;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.repeaterBox.BoxCallBack;
import calnora.kotisuper.repeaterBox.BoxManageCallBack;
import calnora.kotisuper.repeaterBox.BoxStateManager;
import calnora.kotisuper.repeaterBox.boxmsg.BoxInstp;
import calnora.kotisuper.repeaterBox.boxmsg.BoxMsg;
import calnora.kotisuper.repeaterBox.boxmsg.BoxMsgFactory;
import calnora.kotisuper.repeaterBox.boxnet.BoxMsgParser;
import calnora.kotisuper.repeaterBox.boxnet.UDPBoxSocket;
import calnora.kotisuper.ui.adapter.RepeaterAdapter;
import calnora.kotisuper.ui.dialog.BoxLinkDevDialog;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.drag.Configure;
import calnora.kotisuper.ui.drag.PageControlView;
import calnora.kotisuper.ui.drag.ScrollLayout;
import calnora.kotisuper.ui.drag1.DynamicGridView;
import calnora.kotisuper.ui.view.CustomProgressDialog;
import calnora.kotisuper.ui.view.layout.TitleBar;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

/**
 * 中继器管理页面
 */
public class RepeaterManageActivity extends TemplateActivity implements BoxCallBack {

    private static final String TAG = "RepeaterManageActivity";

    /**
     * Devices whose control_channel equals the boxId of a stored box, rebuilt by getLinkedDevList
     * on each initViews; a device is added once for every box it matches.
     */
    private List<HiDevice> linkedDevList = new ArrayList<HiDevice>();

    /**
     * Devices of the box just tapped, taken from linkedDevList; it is cleared and refilled only
     * when linkedDevList is non-empty, then handed to BoxLinkDevDialog.
     */
    private List<HiDevice> ownerLinkedDevList = new ArrayList<HiDevice>();

    /** 展示中继器列表的九宫格 */
    private DynamicGridView gridView;

    /** 动态显示下面页码的点 */
    PageControlView pageControl;

    /** 外层容纳gridView的容器 */
    private LinearLayout linear;

    /** 未开启中继器功能时的提示语 */
    TextView tip;

    /**
     * Outer container whose touch listener takes the screen out of edit mode.
     */
    private LinearLayout relate;

    /** 中继器拖动控件 */
    private ScrollLayout lst_views;

    /** 中继器列表数据 */
    private List<BoxConfig> boxconfigList;
    private BoxConfig boxConfigEdit;

    /** 每页对应的gridView，作为一个整体添加到 lst_views 中 */
    ArrayList<DynamicGridView> gridviews = new ArrayList<DynamicGridView>();

    /** 每页展示个数 */
    public final static int PAGE_SIZE = 12;

    /** 每页展示中继器列表的适配器 */
    ArrayList<RepeaterAdapter> deviceAdapters = new ArrayList<RepeaterAdapter>();
    /** 把中继器分为 countPages 段，按段设置给 GridView 填充 */
    ArrayList<ArrayList<BoxConfig>> lists = new ArrayList<ArrayList<BoxConfig>>();

    /** 是否处于编辑状态 */
    public boolean isDel = false;

    private boolean temp = false;

    /**
     * 界面更新消息类型
     */
    public final static int DEL_CHANGE = 0;
    /**
     * Message type whose msg.obj carries the BoxConfig to add, posted by getBoxNetworkMsg.
     */
    public final static int ADD_BOX_UPDATE_UI = 1;

    /** 删除中继器广播的消息类型 */
    public static final String DEL_BOX = "del_box";

    /**
     * 要修改的中继器
     */
    public static BoxConfig editBoxConfig;

    private Context mContext;
    /**
     * 当选择设备时，该控件保存其句柄
     */
    public View currentEditView;

    /**
     * Set and cleared only inside runOnUiThread, so show and dismiss run on the UI thread
     * whichever thread calls them.
     */
    private CustomProgressDialog progress;

    /**
     * Parser thread whose parserHandler becomes non-null only once its Looper runs; initUDPThread
     * waits for that.
     */
    private BoxMsgParser mBoxMsgParser;

    /**
     * Created once by onResume while null, used for the search and register sends, and
     * disconnected in onDestroy.
     */
    private UDPBoxSocket mUDPBoxSocket;

    LinearLayout mFlingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before initViews, since initViews adds pages to lst_views and binds
        // pageControl, which init looks up.
        setContentView(R.layout.device_layout);
        mContext = this;
        init();
        initViews();
        initBoxMsgParserThread();
        lst_views.setPageListener(new ScrollLayout.PageListener() {

            @Override
            public void page(int page) {
                // Turning to another page leaves edit mode, refreshes the adapter at
                // Configure.curentPage and moves the page dots.
                Log.e("DragGrid", "ScrollLayout.PageListener \tpage=" + page);
                isDel = false;
                handler.sendEmptyMessage(DEL_CHANGE);
                updateCurGridView();
                setCurPage(page);
            }
        });
        // The export flag argument exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from this app; below API 33 the app's signature permission does.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(repeaterUpdateReceive, new IntentFilter("data_update"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(repeaterUpdateReceive, new IntentFilter("data_update"), ReceiverAction.APP_BROADCAST_PERMISSION, null);
        }
    }

    private void init() {
        pageControl = (PageControlView) findViewById(R.id.pageControl);
        tip = (TextView) findViewById(R.id.show_tip);
        relate = (LinearLayout) findViewById(R.id.relate);
        lst_views = (ScrollLayout) findViewById(R.id.views);
        // The scroll layout gets the same handler, so its messages go through the DEL_CHANGE /
        // ADD_BOX_UPDATE_UI switch below.
        lst_views.setHandler(handler);
        Configure.init(this);
        mFlingLayout = (LinearLayout)findViewById(R.id.fling_layout);
        // Side padding is 10 units scaled by Parameter.scaleX; with scaleX 1.5 that is 15 px on
        // each side.
        mFlingLayout.setPadding((int)(10*Parameter.scaleX), 0, (int)(10*Parameter.scaleX), 0);
        relate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isDel = false;
                handler.sendEmptyMessage(DEL_CHANGE);
                // Returning false lets the touch go on to the views inside after edit mode is
                // cleared.
                return false;
            }
        });

        // With the box function off, only the tip is shown and the title bar's right button is
        // hidden, so no add dialog can be opened.
        if(Parameter.curAlmighty.box_function)
        {
            tip.setVisibility(View.GONE);
            pageControl.setVisibility(View.VISIBLE);
            mFlingLayout.setVisibility(View.VISIBLE);
            mTitleBar.hideRightBtnRemote(R.string.add_boxconfig);
        }
        else
        {
            tip.setVisibility(View.VISIBLE);
            pageControl.setVisibility(View.GONE);
            mFlingLayout.setVisibility(View.GONE);
            mTitleBar.setRigthText("");
            mTitleBar.right_lay.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化中继器数据，开始分页展示
     */
    public void initViews() {
        // initViews runs again after each deletion broadcast, so the per-page collections are
        // emptied first; the old page views are removed only when a grid has been built before,
        // which the last-built gridView field signals.
        gridviews.clear();
        deviceAdapters.clear();
        lists.clear();
        if (gridView != null) lst_views.removeAllViews();
        try {
            // A failed load is only logged; the list is then read from whatever DataManage already
            // holds.
            DataManage.load();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 获取中继器集合
        boxconfigList = DataManage.getBoxconfigList();
        getLinkedDevList();
        // boxconfigList.size() is called here, so DataManage.getBoxconfigList must not return
        // null.
        Log.i("aa", "11-roomItems.size() = " + boxconfigList.size());
        // 开始分页
        allocationPageData();
    }

    private void initBoxMsgParserThread() {
        mBoxMsgParser = new BoxMsgParser();
        mBoxMsgParser.start();
    }

    private void initUDPThread() {
        // Needs the parser thread started in onCreate; its handler is set once its Looper runs.
        while (mBoxMsgParser.parserHandler == null) {
            Thread.yield();
        }
        Handler parserHandler = mBoxMsgParser.parserHandler;
        // The socket thread passes what it receives to the parser's handler, and the parser is
        // given the socket once both exist.
        mUDPBoxSocket = new UDPBoxSocket(mContext,parserHandler);
        Thread tReceived = new Thread(mUDPBoxSocket);
        tReceived.start();
        mBoxMsgParser.setUDPSocket(mUDPBoxSocket);
    }

    private void getLinkedDevList() {
        List<HiDevice> allDevList = null;
        try {
            allDevList = DataManage.getDeviceList();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // 找出挂在中继器下的设备
        if (allDevList != null && allDevList.size() > 0 &&
                boxconfigList != null && boxconfigList.size() > 0) {
            linkedDevList.clear();
            for (HiDevice device : allDevList) {
                for (BoxConfig boxConfig : boxconfigList) {
                    Log.i("aa", "11-device.control_channel = " + device.control_channel + ",boxConfig.boxId = " + boxConfig.boxId);
                    // Calling equals on boxId means a device with a null control_channel simply
                    // does not match.
                    if (boxConfig.boxId.equals(device.control_channel)) {
                        linkedDevList.add(device);
                    }
                }
            }

        }

    }

    /**
     * 开始分页，每页最多显示 12 条
     */
    private void allocationPageData() {
        int allSize = boxconfigList.size();
        // 页数
        Configure.countPages = (int) Math.ceil(allSize / 12.0f);
        // 把中继器信息分段放在 ArrayList 中
        for (int i = 0; i < Configure.countPages; i++) {
            lists.add(new ArrayList<BoxConfig>());
            // Page i takes indexes from 12*i up to, but not including, the smaller of 12*(i+1) and
            // allSize; with 13 boxes page 1 holds index 12 only.
            for (int j = i * 12; j < ((i + 1) * 12 > allSize ? allSize
                    : (i + 1) * 12); j++) {
                lists.get(i).add(boxconfigList.get(j));
            }
        }

        for (int i = 0; i < Configure.countPages; i++) {
            lst_views.addView(addGridView(i));
        }
        // Dots are bound after all pages are added so their number matches the pages built.
        pageControl.bindScrollViewGroup(lst_views, Configure.curentPage);
    }

    /**
     * 创建指定页的 gridView 及其适配器
     *
     * @param i 页码
     */
    @SuppressWarnings("rawtypes")
    public LinearLayout addGridView(final int i) {
        // 每页创建一个 GridView 放在 lst_view 中
        gridView = new DynamicGridView(RepeaterManageActivity.this, handler,
                false, false, false, true, false);
        // The adapter is built on lists.get(i), so that page's slice must be added to lists before
        // this call; each call appends one adapter and one grid, keeping both aligned with lists
        // by page.
        RepeaterAdapter repeaterAdapter = new RepeaterAdapter(RepeaterManageActivity.this,
                lists.get(i), i, 3);
        // 每页创建一个适配器，对应对应的 GridView
        deviceAdapters.add(repeaterAdapter);
        gridView.setAdapter(repeaterAdapter);
        gridView.setNumColumns(3);
        // Mode 2 is GridView.STRETCH_COLUMN_WIDTH, so the three columns widen to fill the row.
        gridView.setStretchMode(2);
        gridView.setStackFromBottom(false);
        gridView.setSelector(R.anim.grid_light);
        gridView.setOnItemClickListener(listener);
        gridView.setPositionListener(new DynamicGridView.G_PositionListener() {
            @Override
            public void clickPos(int pos) {
                // 判断是否点击的无效区域
                if (pos == -1 && isDel) {
                    isDel = false;
                    handler.sendEmptyMessage(DEL_CHANGE);
                }
            }
        });
        gridView.setPageListener(new DynamicGridView.G_PageListener() {
            @Override
            public void page(int cases, int page) {
                // Cases 2 and 3 set and clear Configure.isDelDark; case 0 snaps the scroll layout
                // to the given page and clears Configure.isChangingPage 800 ms later.
                switch (cases) {
                    case 2:
                        Configure.isDelDark = true;
                        break;
                    case 3:
                        Configure.isDelDark = false;
                        break;
                    case 0:
                        lst_views.snapToScreen(page);
                        setCurPage(page);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Configure.isChangingPage = false;
                            }
                        }, 800);
                        break;
                }
            }
        });

        // 条目交换时不做处理
        gridView.setOnItemChangeListener(new DynamicGridView.G_ItemChangeListener() {
            @Override
            public void change(int before, int after, int page) {
            }
        });
        gridviews.add(gridView);
        linear = new LinearLayout(RepeaterManageActivity.this);
        // Each page's grid is full width and 1600 units of Parameter.scaleY tall; with scaleY 0.5
        // that is 800 px.
        linear.addView(gridviews.get(i), LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (1600 * Parameter.scaleY));
        linear.setGravity(Gravity.CENTER);
        return linear;
    }

    /**
     * 更新当前屏数据
     */
    private void updateCurGridView() {
        updateGridView(Configure.curentPage);
    }

    /**
     * 更新指定屏数据
     *
     * @param index
     */
    private void updateGridView(int index) {
        RepeaterAdapter adapter = getGridViewAdapter(index);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取指定屏gridview的适配器
     *
     * @param index
     * @return
     */
    private RepeaterAdapter getGridViewAdapter(int index) {
        RepeaterAdapter adapter = null;
        // An index at or beyond the number of grids yields null, which updateGridView skips.
        if (gridviews.size() <= index || gridviews.size() == 0) {
            return adapter;
        }
        GridView gridView = gridviews.get(index);
        adapter = (RepeaterAdapter) gridView.getAdapter();
        return adapter;
    }


    /**
     * 中继器列表点击处理
     *
     * @see DynamicGridView
     */
    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The item is read from the adapter at Configure.curentPage, so the current page must
            // be the page that was tapped.
            editBoxConfig = deviceAdapters.get(Configure.curentPage).getItem(position);
            // In edit mode the green highlight moves from the previously chosen view to this one
            // and the view is kept for DEL_CHANGE.
            if (isDel) {
                if (currentEditView != null) {
                    currentEditView
                            .setBackgroundResource(R.drawable.transparent);
                }
                view.setBackgroundResource(R.drawable.greenlight);
                currentEditView = view;
            } else {
                Log.i("aa", "11-linkedDevList = " + linkedDevList.size());
                if (linkedDevList != null && linkedDevList.size() > 0) {
                    ownerLinkedDevList.clear();
                    for (HiDevice device : linkedDevList) {
                        if(device.control_channel.equals(editBoxConfig.boxId)) {
                            ownerLinkedDevList.add(device);
                        }
                    }
                }
                Log.i("aa", "11-ownerLinkedDevList = " + ownerLinkedDevList.size());
                BoxLinkDevDialog dialog = new BoxLinkDevDialog(
                        mContext, ownerLinkedDevList);
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = (int) (Parameter.windowsW * 0.85);
                lp.height = (int) (Parameter.windowsH * 3.0f / 5);
                dialog.show();
            }
        }
    };

    /**
     * 指定当前页的圆点
     */
    public void setCurPage(int paramInt) {
        pageControl.generatePageControl(paramInt);
    }

    /**
     * 处理界面更新消息
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("aa","11-msg.what = " + msg.what);
            switch (msg.what) {
                case DEL_CHANGE:
                    // Every page's adapter is refreshed, not only the current one, so all pages
                    // redraw for the new edit state.
                    int len = deviceAdapters.size();
                    // 通知所有中继器Adapter执行更新
                    for (int i = 0; i < len; i++) {
                        deviceAdapters.get(i).notifyDataSetChanged();
                    }
                    showTipView(isDel, true, true);
                    if (isDel) {
                        if (currentEditView != null)
                            currentEditView
                                    .setBackgroundResource(R.drawable.greenlight);
                        // The chosen box's absolute index is page times PAGE_SIZE plus the
                        // position within the page; page 1, position 4 gives 16, and a bundle
                        // without the key gives position 0.
                        int pos = msg.getData().getInt("repeater_select_pos");
                        editBoxConfig = boxconfigList.get(Configure.curentPage * PAGE_SIZE + pos);
                        tip_right_bt.setVisibility(View.INVISIBLE);
                    } else {
                        if (currentEditView != null)
                            currentEditView
                                    .setBackgroundResource(R.drawable.transparent);
                    }
                    break;
                case ADD_BOX_UPDATE_UI:
                    // addBox runs here on the handler's thread, where touching the grids is
                    // allowed.
                    addBox((BoxConfig) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 添加中继器及ui的显示
     * @param newbox
     */
    private void addBox(BoxConfig newbox) {
        // A fresh guid is made for each box, and the owner guid is read from Parameter.curServer,
        // which must be set at this point.
        String guid = Utils.getUUID();
        String ownerguid = Parameter.curServer.uuid;
        newbox.setGuid(guid);
        newbox.setOwnerGuid(ownerguid);
        //添加到boxconfig table中
        DataManage.insertRepeaterBox(newbox);
        //添加到boxconfigList列表中
        boxconfigList.add(newbox);

        Log.i(TAG,"当前所在页为："+Configure.countPages);
        //判断当前所添加的中继器应该放在哪个位置
        int lastPage = Configure.countPages - 1;
        // A new page is needed when no page exists or the last one is full: with 12 boxes on one
        // page countPages becomes 2, lastPage 1 and a new grid is added; with 5 boxes the new one
        // joins page 0.
        if(lastPage < 0 || lists.get(lastPage).size()==PAGE_SIZE)
        {
            Configure.countPages = Configure.countPages + 1;
            lastPage++;
            ArrayList<BoxConfig> addBoxList = new ArrayList<BoxConfig>();
            addBoxList.add(newbox);
            lists.add(addBoxList);
            lst_views.addView(addGridView(lastPage));
        }
        else
            lists.get(lastPage).add(newbox);

        //该句处理后可添加到目标位置
        deviceAdapters.get(lastPage).notifyDataSetChanged();

        //切换到最后一页
        lst_views.snapToScreen(lastPage);

    }

    /**
     * 接收删除中继器的广播
     */
    BroadcastReceiver repeaterUpdateReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message_type = intent.getStringExtra("message_type");
            String del_boxid = intent.getStringExtra("del_boxid");
            if(DEL_BOX.equals(message_type)) {
                // Channels are reassigned first, while linkedDevList still holds the devices
                // linked before the deletion; initViews then rebuilds that list.
                changeControlChannel(del_boxid);
                // Slot of the deleted box within the current page, 0 when the extra is absent.
                int delPos = intent.getIntExtra("del_pos", 0);
                initViews();
                try{
                    // The box now at the deleted slot becomes the edit target; if that slot is
                    // past the end, the one before it is taken, and an empty list leaves edit mode
                    // instead.
                    editBoxConfig = boxconfigList.get(Configure.curentPage * PAGE_SIZE + delPos);
                } catch (Exception e) {
                    if (boxconfigList.size() == 0) {
                        isDel = false;
                        handler.sendEmptyMessage(DEL_CHANGE);
                        return;
                    }
                    editBoxConfig = boxconfigList.get(Configure.curentPage * PAGE_SIZE + delPos - 1);
                    e.printStackTrace();
                }

                // Each remaining box is written back; a failure for one box is logged and the loop
                // goes on with the rest.
                for (int i = 0; i < boxconfigList.size(); i++) {
                    try {
                        DataManage.updateBoxConfig(boxconfigList.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                initViews();

                //删除后剩余数量正好占满整页时，退出编辑模式并调整当前页
                if(boxconfigList.size()==60
                        ||boxconfigList.size()==48
                        ||boxconfigList.size()==36
                        ||boxconfigList.size()==24
                        ||boxconfigList.size()==12)
                {
                    isDel = false;
                    handler.sendEmptyMessage(DEL_CHANGE);
                    setCurPage(Configure.curentPage);
                    if(Configure.curentPage!=0)
                        Configure.curentPage--;

                }

            }
        }
    };

    /**
     * 根据删除的中继器的id，来修改相关设备的控制通道id
     *
     * @param boxId
     */
    private void changeControlChannel(String boxId) {
        for (HiDevice device : linkedDevList) {
            if (boxId.equals(device.control_channel)) {
                if (Parameter.curServer != null) {
                    if (Parameter.curServer.uuid.length() > 0) {
                        // The device's channel becomes the server uuid from its ninth character
                        // on, and only while a server is set with a non-empty uuid.
                        device.control_channel = Parameter.curServer.uuid.substring(8);
                    }
                }
                Log.i("aa", "11-changeControlChannel-device.control_channel = " + device.control_channel);
                // The update result is logged only; the loop goes on to the other devices either
                // way.
                long result = DataManage.updateDevice(device, mContext);
                Log.i("aa", "11-changeControlChannel-result = " + result);
            }
        }
    }

    class Rename_dialog extends CustomDialog {
        public Rename_dialog(Context context, boolean isTitlell,
                             boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
                             boolean isRightBt) {
            super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
                    isRightBt);

            InputFilter filter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    CharSequence sequence = "Exception";
                    try {
                        boolean unfit;
                        // 名称按GBK编码不超过32字节，超出则截断输入
                        do {
                            SpannableStringBuilder b = new SpannableStringBuilder(
                                    dest);
                            b.replace(dstart, dend,
                                    source.subSequence(start, end));
                            unfit = b.toString().getBytes("GBK").length > 32;
                            if (unfit) {
                                end--;
                                source = source.subSequence(start, end);
                            }
                        } while (unfit);
                        // Returning the possibly shortened source makes it the text inserted in
                        // place of the original input.
                        sequence = source;
                    } catch (UnsupportedEncodingException e) {
                    }

                    return sequence;
                }
            };

            mEditText.setFilters(new InputFilter[] { filter });

            mTitle.setText(R.string.refactor_txt);
            // editBoxConfig must already be set, by a tap or by DEL_CHANGE, before the dialog is
            // built.
            mEditText.setText(editBoxConfig.boxName);
            mEditText.setSelection(editBoxConfig.boxName.length());
        }

        @Override
        protected void performLeftBtn() {
            String boxName_new = mEditText.getText().toString().trim();
            // An unchanged name just closes; a duplicate is cleared with a hint; an empty name
            // gets a hint; the duplicate check is made before the empty check.
            if (editBoxConfig.boxName.equals(boxName_new)) {
                dismiss();
            } else if (DataManage.isSameName(boxName_new)) {
                mEditText.setText("");
                mEditText.setHint(R.string.duplicate_name);
            } else if (NullUtils.isEmpty(boxName_new)) {
                mEditText.setHint(R.string.device_name);
            } else {
                editBoxConfig.boxName = boxName_new;
                // The dialog closes and the current page redraws only when the database reports
                // updated rows; otherwise it stays open with the new name already set on the
                // object in memory.
                if (DataManage.updateBoxConfig(editBoxConfig) > 0) {
                    dismiss();
                    deviceAdapters.get(Configure.curentPage)
                            .notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void performRightBtn() {
            dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Parameter.curServer == null)
            mTitleBar.setTitle(R.string.app_name);
        else
            mTitleBar.setTitle(Parameter.curServer.name);
        // One socket (port 6902) and state manager for the screen's life
        if (mUDPBoxSocket == null) {
            initUDPThread();
            BoxStateManager stateManager = new BoxStateManager();
        }
    }

    @Override
    protected void setTipView(Button tip_left_bt, Button tip_right_bt,TextView tip_tv) {
        // In edit mode the tip bar shows only a rename button, which opens Rename_dialog for
        // editBoxConfig.
        tip_right_bt.setVisibility(View.GONE);
        tip_left_bt.setBackgroundResource(R.drawable.device_rename_sel);
        tip_left_bt.setText(R.string.refactor_txt);

        tip_left_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Rename_dialog dialog = new Rename_dialog(mContext, true, false,
                        true, true, true);
                dialog.show();
            }
        });
    }

    @Override
    protected void setupTitleBar(TitleBar titleBar) {

        titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {

            @Override
            public void onLeftClick() {
                super.onLeftClick();
                onBackPressed();
            }

            @Override
            public void onRightClick() {
                // Adding is refused when the list holds 8 boxes or more.
                if (boxconfigList != null && boxconfigList.size() >= 8) {
                    ShowTip.showMessageDialog(mContext, R.string.add_box_max_num_tip);
                } else {
                    AddRepeaterBoxDialog dialog = new AddRepeaterBoxDialog(mContext){
                        @Override
                        public void saveBox() {
                            // The screen is registered as the callback before any register request
                            // is sent, so the boxes' network settings reach addBox.
                            BoxManageCallBack.getInstance().setBoxCallBack(RepeaterManageActivity.this);
                            BoxConfig boxConfig;
                            // One register request per selected box is sent through the shared
                            // socket.
                            for(int i=0;i<selectedBoxList.size();i++) {
                                boxConfig = selectedBoxList.get(i);
                                BoxMsg boxMsg = BoxMsgFactory.getRegisterMagicTouchReqMsg(boxConfig.getBoxId());
                                mUDPBoxSocket.sendBoxMsg(boxMsg.toString());
                            }
                        }
                    };
                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    lp.width = (int) (Parameter.windowsW * 0.85);
                    lp.height = (int) (Parameter.windowsH * 3.0f / 5);
                    // The dialog is sized to 85 percent of the window width and three fifths of
                    // its height; a 1080 by 1920 window gives 918 by 1152.
                    dialogWindow.setAttributes(lp);

                    // The handler is passed in so the dialog can post messages that reach the
                    // switch above.
                    dialog.setHandler(handler);
                    dialog.show();
                    // Sent once the dialog, the search's callback, is registered: the answer
                    // comes back on the parser thread, which may be at once.
                    sendSearchBoxReqMsg();
                }
            }

            @Override
            public void onMiddleClick() {}

            @Override
            public void onMoreBtClick() {}
        }, true, false, true);
    }

    /**
     * 发包搜索中继器
     */
    private void sendSearchBoxReqMsg() {
        // The search request goes out through the socket created in onResume, so this needs
        // onResume to have run.
        BoxMsg boxMsg = BoxMsgFactory.getSearchBoxReqMsg();
        mUDPBoxSocket.sendBoxMsg(boxMsg.toString());
    }

    private void showProgressDialog(final int resid)
    {
        // Creation is posted to the UI thread, so this may be called from the parser or socket
        // threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress = CustomProgressDialog.show(mContext, mContext.getString(resid));
                progress.setCanceledOnTouchOutside(false);
                progress.setCancelable(true);
            }
        });
    }

    private void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            }
        });
    }

    private void getAllRepeaterBoxList() {
        // The shared allRepeaterBoxList is emptied when it holds entries; the DEVICE_FIND_REQ
        // message is built and logged.
        String cmd = BoxInstp.DEVICE_FIND_REQ;
        BoxMsg msg = new BoxMsg();
        msg.setINSTP(cmd);
        Log.i("aa","11-getAllRepeaterBoxList - msg.toString() = " + msg.toString());
        if(Parameter.allRepeaterBoxList.size() > 0) {
            Parameter.allRepeaterBoxList.clear();
        }
    }

    private BoxConfig getBox(BoxConfig editBoxConfig, int num) {
        // Every field is filled from num or an empty string; num 3 gives id "3", name "box3", guid
        // "3" and port 3.
        editBoxConfig.setBoxId(Integer.toString(num));
        editBoxConfig.setBoxName("box" + Integer.toString(num));
        editBoxConfig.setGuid(Integer.toString(num));
        editBoxConfig.setOwnerGuid("");
        editBoxConfig.setIsdhcp(num);
        editBoxConfig.setIp("");
        editBoxConfig.setPort(num);
        editBoxConfig.setGateway("");
        editBoxConfig.setMask("");
        editBoxConfig.setServerip("");
        editBoxConfig.setServerport(num);
        editBoxConfig.setIsdns(num);
        editBoxConfig.setDnsserver("");
        editBoxConfig.setPlatformaddr("");
        editBoxConfig.setPlatformport(num);
        return editBoxConfig;

    }

    @Override
    public void eventNotifyReceived(String fromGuid, long msgid, String iid, String val) {

    }

    @Override
    public void searchResult(BoxConfig box) {}

    @Override
    public void getBoxNetworkMsg(BoxConfig boxConfig) {
        // The box is handed to the handler, created on the thread that built the activity, so
        // addBox runs there whatever thread calls this.
        Message msg = new Message();
        msg.what = ADD_BOX_UPDATE_UI;
        msg.obj = boxConfig;
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed and the socket closed when the screen
        // goes away.
        if(repeaterUpdateReceive != null) {
            unregisterReceiver(repeaterUpdateReceive);
        }
        if(mUDPBoxSocket != null) {
            mUDPBoxSocket.disconnect();
        }
    }
}
