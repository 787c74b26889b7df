/*
 * Reacts to defence-area state reports from both control sockets and keeps alarm screens, alarm
 * audio and pending operations in step with them. Each report whose device ID starts with "00" is
 * posted to the handler and processed in startDealWithData, which first settles the oldest entry
 * in Parameter.listForXJorCF according to Parameter.handlerAlarm, then updates the cached area
 * list. When no cached area is in ALARM it stops the alarm audio and tells open alarm screens; a
 * fresh ALARM or TROUBLE with nothing pending opens DefenceAlarmActivity instead. A timer thread
 * started for a non-empty pending list posts checks that report success and clears the list after
 * a timeout. Shared state lives in static Parameter fields that other screens also read and write.
 */
package calnora.kotisuper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.defence.DefenceState;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.net.CloseEvent;
import calnora.kotisuper.net.ConnectionStateEvent;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.net.FrameEvent;
import calnora.kotisuper.net.GatewayBindEvent;
import calnora.kotisuper.net.HistoryAlarmEvent;
import calnora.kotisuper.net.IRStudyDataReceivedEvent;
import calnora.kotisuper.net.KOTIListener;
import calnora.kotisuper.net.RFRegisterDataReceivedEvent;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.net.UDPControllSocket;
import calnora.kotisuper.ui.dialog.DefenceAlarmDialog;

/**
 * Of the KOTIListener callbacks, only deviceStateUpdated does any work here.
 */
public class DefenceStateService extends Service implements KOTIListener {

    private static final String TAG = "DefenceStateService";
    private DefenceAlarmDialog defenceAlarmDialog;
    public static final String HAVE_NOT_ALARM = "have_not_alarm";
    public static final String HAD_BEEN_XJ_OR_CF = "had_been_xj_or_cf";
    private static final int TIME_OUT = 0;
    private static final int SEND_XJ_MSG = 1;
    private static final int SEND_CF_MSG = 2;
    private static final int DISMISS_RESULT_DIALOG = 3;
    private static final int CHECK_XJ_OR_CF_LIST = 4;
    private static final int UPDATE_SECURITY_AREA_STATE = 5;
    public static final String ALARM_DEVICE_ID = "alarm_device_id";
    private static String DEVICE_ID = "device_id";
    private static String NEW_VALUE = "new_value";
    private Context mContext;
    /**
     * Set by handlerResult2 to the pending entry that its reply settled, or null; it is kept
     * between calls.
     */
    HiDevice resultDev = null;
    HiDevice sendDev = null;
    HiDevice nextSendDev = null;
    /**
     * Written by the timer thread; difTime is the milliseconds elapsed since startTimeLimit ran.
     */
    long startTime = 0, endTime = 0, difTime = 0;

    /**
     * maxCount is the pending list size when the timer starts and scales both timeouts.
     */
    private int progressCount = 0, maxCount = 0;
    /**
     * timeLimit stays true while a timer thread runs, so startTimeLimit starts at most one at a
     * time.
     */
    private boolean timeLimit = false, isLastSendMsg = false, isCheckEnd = true;
    /**
     * alarmNothing records whether the last processed report found no cached area in ALARM; the
     * audio watcher thread polls it.
     */
    private boolean alarmNothing = false, isStartSendMsg = false;
    /**
     * Cleared by checkXJorCFList when a pending entry is not yet disarmed; a success message also
     * clears it.
     */
    boolean allDisarm = true;
    /**
     * Cleared by checkXJorCFList when a pending entry is still in ALARM or TROUBLE; a success
     * message also clears it.
     */
    boolean allXiaoJing = true;
    private List<HiDevice> mAlarmDeviceList = new ArrayList<HiDevice>();//报警设备防区列表
    private List<HiDevice> mCancelAlarmFailList = null;
    private static final String ALARM_RESULT_MESSAGE = "alarm_result_message";
    private static final String ALARM_RESULT_UPDATE_UI = "alarm_result_update_ui";
    private static final String ALARM_RESULT_RECEIVE_ID = "alarm_result_reveive_id";
    private static final String ALARM_PWD_RECEIVER_TYPE_FINISH = "alarm_pwd_receiver_type_finish";

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        DataManage.getAllDevices();
        mCancelAlarmFailList = new ArrayList<HiDevice>();
        // Registered with both socket singletons, so reports arriving over either transport reach
        // deviceStateUpdated.
        UDPControllSocket.getInstance().addConnectionListener(this);
        TCPControllSocket.getInstance().addConnectionListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a sticky service with a null intent; returning START_STICKY keeps it
        // running with nothing else to do.
        if (intent == null) {
            return START_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created during construction, so every report is handled on that one thread, whichever thread
     * the socket calls deviceStateUpdated on.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_XJ_OR_CF_LIST:
                    if (isCheckEnd) {
                        isCheckEnd = false;
                        checkXJorCFList();
                        isCheckEnd = true;
                    }
                    break;
                case UPDATE_SECURITY_AREA_STATE:
                    Bundle bundle = msg.getData();
                    String devId = bundle.getString(DEVICE_ID);
                    String value = bundle.getString(NEW_VALUE);
                    // Values travel in a Bundle because the report is handled later, on the
                    // handler thread.
                    startDealWithData(devId, value);
                    break;
                default:
                    break;
            }
        }
    };

    public void deviceStateUpdated(DeviceStateUpdatedEvent e) {

        Log.i(TAG, "receive the state change at the ConnectionSevice");

        String devId = e.getDeviceId();
        String value = e.getValue();
        if (devId != null && value != null) {
            // Only IDs beginning with "00" are treated as defence areas, e.g. "0012" is handled
            // and "0112" is dropped.
            if (devId.startsWith("00")) {

                Message msg = new Message();
                msg.what = UPDATE_SECURITY_AREA_STATE;
                Bundle bundle = new Bundle();
                bundle.putString(DEVICE_ID, devId);
                bundle.putString(NEW_VALUE, value);
                msg.setData(bundle);
                handler.sendMessage(msg);

                Log.i(TAG, "this a defence , info : deviId = " + devId + ", value = " + value);
            }
        }
    }

    /**
     * 处理数据
     *
     * @param devId
     * @param value
     */
    private void startDealWithData(String devId, String value) {
        if (value != null && devId != null) {
            boolean isAlarmDev = false, isExistDev = false;
            if (Parameter.listForXJorCF != null && Parameter.listForXJorCF.size() > 0) {
                try {
                    // Runs only while operations are pending; startTimeLimit returns at once if a
                    // timer is already running.
                    startTimeLimit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            List<HiDevice> allDefencesList = DataManage.getAllDfenceAreas();
            if (timeLimit) {
                if (!value.equals(DefenceState.ALARM) || !value.equals(DefenceState.TROUBLE)) {
                    handlerResult2(devId, value);
                }
            } else {
                handlerResult2(devId, value);
            }
            // Acts as a gate: it is cleared while the cached list is processed and restored at the
            // end, so a report arriving while it is false skips the cache update and screen
            // handling.
            if (Parameter.receiverTemp) {
                Parameter.receiverTemp = false;
                if (allDefencesList != null && allDefencesList.size() > 0) {
                    // One pass both updates the reported area and scans every area for ALARM. With
                    // areas [ARM, ALARM], isAlarmDev ends true even when the reported area just
                    // went to DISARM.
                    for (HiDevice device : allDefencesList) {
                        if (device != null && device.device_id != null && device.value != null) {
                            if (device.device_id.equals(devId)) {
                                if (!device.value.equals(value)) {
                                    device.value = value;
                                    // The in-memory value changes at once; the database write runs
                                    // on its own thread.
                                    updateDevice(device);
                                }
                                isExistDev = true;
                            }
                            if (device.value.equals(DefenceState.ALARM)) {//只要有一个防区告警，视为告警解除判断失败
                                isAlarmDev = true;
                            }
                        }
                    }

                    // Only ALARM keeps the alarm alive here; an area in TROUBLE alone still counts
                    // as no alarm.
                    if (!isAlarmDev) {
                        alarmNothing = true;
                        if (Parameter.isPlayAlarmAudio) {
                            stopAlarmAudio(mContext);
                        }
                        // The watcher keeps checking after this call, because the alarm screen may
                        // still be open and the audio may still be running.
                        alarmAudioListener();//监听并停止报警音频
                        if (Parameter.isDefenceAlarmDialogShow) {
                            //报警消除，告知报警Activity关闭
                            operateDefenceAlarmActivity(HAVE_NOT_ALARM);
                            showAlarmResultDialog(R.string.defence_alarm_has_ben_processed);
                        }
                        if (Parameter.isDefenceAlarmPasswordDialogShow) {
                            operateDefenceAlarmPwdActivity(ALARM_PWD_RECEIVER_TYPE_FINISH);
                            showAlarmResultDialog(R.string.defence_alarm_has_ben_processed);
                        }
                        // Only in xiaojing mode does a cleared alarm drop the remaining pending
                        // entries; in disarm mode they stay until answered or timed out.
                        if (Parameter.handlerAlarm != null && Parameter.handlerAlarm.equals("xiaojing") && Parameter.listForXJorCF.size() > 0) {
                            Parameter.listForXJorCF.clear();
                        }
                    } else {
                        alarmNothing = false;
                    }

                    Log.i(TAG, "isExistDev = " + isExistDev + "," +
                            "Parameter.isDefenceAlarmDialogShow = " + Parameter.isDefenceAlarmDialogShow + ", " +
                            "Parameter.listForXJorCF.size() = " + Parameter.listForXJorCF.size());

                    // The alarm screen opens only for a known area, only when no alarm screen is
                    // shown and only when no disarm or xiaojing operation is pending.
                    if (isExistDev
                            && !Parameter.isDefenceAlarmDialogShow
                            && (value.equals(DefenceState.ALARM) || value.equals(DefenceState.TROUBLE))
                            && Parameter.listForXJorCF.size() == 0) {//如果为告警或故障，并且不是点击的消警或撤防
                        isShowAlarmDialog(devId);

                    }
                }
                Parameter.receiverTemp = true;
            }

        }
    }

    /**
     * Forwards a new ALARM or TROUBLE value to the alarm screen, but only while that screen is
     * shown.
     */
    private void haveAlarm(String value, String devId) {
        if (Parameter.isDefenceAlarmDialogShow) {
            Intent i = new Intent("update_alarm_content_action");
            i.putExtra("alarm_value", value);
            i.putExtra("alarm_devid", devId);
            i.putExtra("alarm_message_type", "have_alarm_info");
            i.setPackage(getPackageName());
            sendBroadcast(i);
        }
    }

    /**
     * 对返回结果的处理
     *
     * @param devId
     * @param value
     */
    private void handlerResult2(String devId, String value) {
        // Entries are settled strictly in list order: with list [A, B], a reply for B is ignored
        // until A has been removed.
        if (Parameter.listForXJorCF != null && Parameter.listForXJorCF.size() > 0) {
            //只取列表中的第一个设备与回执的ID匹配
            Iterator<HiDevice> iterator = Parameter.listForXJorCF.iterator();
            if (iterator.hasNext()) {
                HiDevice device = iterator.next();
                if (device.device_id.equals(devId)) {
                    Log.i(TAG, "receive devId is " + devId + ", the device.device_id is " + device.device_id + "at the Parameter.listForXJorCF");
                    // In disarm mode, only a DISARM reply settles the entry; ARM, ALARM or TROUBLE
                    // record the value and keep it pending.
                    if (Parameter.handlerAlarm.equals("disarm")) {//如果是撤防操作
                        if (value.equals(DefenceState.DISARM)) {//判断回执的状态为撤防
                            device.value = value;
                            resultDev = device;
                        } else if (value.equals(DefenceState.ARM)) {
                            device.value = value;
                            resultDev = null;
                        } else if (value.equals(DefenceState.ALARM) || value.equals(DefenceState.TROUBLE)) {//如果防区关联的任一设备在撤防的过程中出现故障或告警状态
                            device.value = value;
                            resultDev = null;
                        }
                    } else if (Parameter.handlerAlarm.equals("xiaojing")) {//如果是消警操作
                        if (value.equals(DefenceState.DISARM)) {//判断回执的状态为撤防

                            device.value = value;
                            resultDev = device;
                        } else if (value.equals(DefenceState.ARM)) {
                            device.value = value;
                            resultDev = device;
                        } else if (value.equals(DefenceState.ALARM) || value.equals(DefenceState.TROUBLE)) {//如果防区关联的任一设备在消警的过程中出现故障或告警状态
                            device.value = value;
                            resultDev = null;
                        }
                    }
                }
            }

            if (resultDev != null) {
                Log.i(TAG, "del the device at the Parameter.listForXJorCF : " + resultDev);
                Parameter.listForXJorCF.remove(resultDev);
            }
        }
    }

    // 更新防区状态
    private void updateDevice(final HiDevice device) {
        // A separate thread keeps the database write off the thread that runs the handler.
        new Thread() {
            public void run() {
                DataManage.updateDevice(device);
            }
        }.start();
    }

    /**
     * The thread polls once a second. With 2 pending entries it posts CHECK_XJ_OR_CF_LIST every
     * second after 2 s and gives up after 6 s, clearing the list. If the list empties first, it
     * posts one check and exits.
     */
    private void startTimeLimit() {
        if (!timeLimit) {
            timeLimit = true;
            maxCount = Parameter.listForXJorCF.size();
            startTime = System.currentTimeMillis();
            new Thread() {
                public void run() {
                    while (true) {
                        endTime = System.currentTimeMillis();
                        difTime = endTime - startTime;
                        // An empty or null list means every entry was answered, so one final check
                        // reports the result.
                        if (Parameter.listForXJorCF == null || Parameter.listForXJorCF.size() <= 0) {
                            handler.sendEmptyMessage(CHECK_XJ_OR_CF_LIST);
                            timeLimit = false;
                            return;
                        }
                        Log.i("aa", "11-difTime = " + difTime);
                        // Past maxCount seconds a check is posted every second, so checkXJorCFList
                        // can report success before the hard limit.
                        if (difTime > maxCount * 1000) {
                            handler.sendEmptyMessage(CHECK_XJ_OR_CF_LIST);
                        }
                        if (difTime > maxCount * 3 * 1000) {
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    timeLimit = false;
                    if (Parameter.listForXJorCF.size() > 0) {
                        Parameter.listForXJorCF.clear();
                    }
                }
            }.start();
        }
    }

    /**
     * Waits one second, then each second stops the audio if no area is in alarm and no alarm
     * screen is shown. It exits once isPlayAlarmAudio is false. Each call starts its own thread.
     */
    private void alarmAudioListener() {
        new Thread() {
            public void run() {
                boolean firstTemp = true;
                while (true) {
                    if (firstTemp) {
                        firstTemp = false;
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (!Parameter.isPlayAlarmAudio) {
                        break;
                    }
                    if (alarmNothing) {
                        if (!Parameter.isDefenceAlarmDialogShow) {//判断是否有告警窗口显示，true:没有显示
                            stopAlarmAudio(mContext);
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    //给报警Activity传递告警状态的信息
    private void operateDefenceAlarmActivity(String type) {
        // The alarm screen listens for update_alarm_content_action; type tells it whether any
        // alarm is left.
        Intent intent = new Intent("update_alarm_content_action");
        intent.putExtra("alarm_message_type", type);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Sends the password screen the given type on alarm_pwd_receiver, e.g. the finish request once
     * no area is in alarm.
     */
    private void operateDefenceAlarmPwdActivity(String type) {
        Intent intent = new Intent("alarm_pwd_receiver");
        intent.putExtra("alarm_pwd_receiver_type", type);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Starts the audio service by action and package and raises isPlayAlarmAudio, which
     * stopAlarmAudio and the watcher thread clear.
     */
    public void playAlarmAudio() {
        Intent intent = new Intent();
        intent.setAction("calnora.kotisuper.action.AlarmService");
        intent.setPackage("calnora.kotisuper");
        mContext.startService(intent);
        Parameter.isPlayAlarmAudio = true;
    }

    public void stopAlarmAudio(Context context) {
        Intent intent = new Intent();
        intent.setAction("calnora.kotisuper.action.AlarmService");
        intent.setPackage("calnora.kotisuper");
        stopService(intent);
        Parameter.isPlayAlarmAudio = false;
    }

    /**
     * Nothing opens while windowsH is still 0 or the password dialog is up. The flag is raised
     * before the launch so that later reports do not open a second screen.
     */
    private void isShowAlarmDialog(String devId) {
        if (Parameter.windowsH > 0) {
            if (!Parameter.isDefenceAlarmPasswordDialogShow) {
                Parameter.isDefenceAlarmDialogShow = true;

                Intent intent = new Intent("calnora.kotisuper.action.DefenceAlarmActivity");
                // Required when starting an activity from a service context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(ALARM_DEVICE_ID, devId);
                startActivity(intent);
            }
        }
    }

    /**
     * If the result screen is already up it gets the new message by broadcast; otherwise it is
     * launched with the message and the flag is raised.
     */
    private void showAlarmResultDialog(int id) {
        if (Parameter.isAlarmResultDialogShow) {
            Intent intent = new Intent(ALARM_RESULT_UPDATE_UI);
            intent.putExtra(ALARM_RESULT_RECEIVE_ID, id);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else {
            Intent intent = new Intent("calnora.kotisuper.action.AlarmResultActivity");
            intent.putExtra(ALARM_RESULT_MESSAGE, id);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Parameter.isAlarmResultDialogShow = true;
        }
    }

    /**
     * With pending entries, success is reported only if every entry has reached the target state,
     * and the flag is cleared after reporting. For example, in xiaojing mode [DISARM, ARM] reports
     * xiaojing_success if allXiaoJing was still true. An empty list means every entry was
     * answered, so success is shown for the current mode.
     */
    private void checkXJorCFList() {
        if (Parameter.listForXJorCF.size() > 0) {
            for (HiDevice device : Parameter.listForXJorCF) {
                if (device.value.equals(DefenceState.ARM) || device.value.equals(DefenceState.ALARM) || device.value.equals(DefenceState.TROUBLE)) {
                    allDisarm = false;
                }
                if (device.value.equals(DefenceState.ALARM) || device.value.equals(DefenceState.TROUBLE)) {
                    allXiaoJing = false;
                }
            }
            if (allDisarm && Parameter.handlerAlarm.equals("disarm")) {
                allDisarm = false;
                showAlarmResultDialog(R.string.disarm_success);
            } else if (allXiaoJing && Parameter.handlerAlarm.equals("xiaojing")) {
                allXiaoJing = false;
                showAlarmResultDialog(R.string.xiaojing_success);
            }
        } else {
            if (Parameter.handlerAlarm.equals("disarm")) {
                showAlarmResultDialog(R.string.disarm_success);
            } else if (Parameter.handlerAlarm.equals("xiaojing")) {
                showAlarmResultDialog(R.string.xiaojing_success);
            }
        }
    }

    /**
     * 遍历防区列表，如果正在告警中的设备解除了告警,由告警状态变为其它状态，进行告警列表处理
     *
     * @param devId
     * @param value
     */
    public void checkAlarmList(String devId, String value) {
        // A new ALARM or TROUBLE is passed on to the alarm screen and nothing else happens.
        if (value.equals(DefenceState.ALARM) || value.equals(DefenceState.TROUBLE)) {
            haveAlarm(value, devId);
            return;
        }
        if (Parameter.isDefenceAlarmDialogShow) {
            boolean temp = false;
            HiDevice device = null;
            // This is the same list object as Parameter.alarmList, so the removal below changes
            // the shared list.
            mAlarmDeviceList = Parameter.alarmList;
            int size = mAlarmDeviceList.size();
            for (int j = 0; j < size; j++) {
                if (devId.equals(mAlarmDeviceList.get(j).device_id)) {
                    if (!value.equals(DefenceState.ALARM) || !value.equals(DefenceState.TROUBLE)) {//表明缩到了告警解除的信息(进行处理);
                        temp = true;
                        device = mAlarmDeviceList.get(j);
                        break;
                    }
                }
            }
            if (temp) {
                mAlarmDeviceList.remove(device);
                // An empty list tells the alarm screen that nothing is in alarm; otherwise it only
                // learns that one area was handled.
                if (mAlarmDeviceList.size() == 0) {
                    //表明此时没有防区处于告警
                    operateDefenceAlarmActivity(HAVE_NOT_ALARM);
                } else {
                    operateDefenceAlarmActivity(HAD_BEEN_XJ_OR_CF);
                }
            }
            if (mAlarmDeviceList.size() == 0) {
                Parameter.isClickXJorCFbtn = false;
            }
        }
    }

    /**
     * Empty bodies satisfy KOTIListener; none of these events affect defence state here.
     */
    @Override
    public void frameReceived(FrameEvent e) {

    }

    @Override
    public void remoteLoginResult(int status) {

    }

    @Override
    public void gateWayBindInfoUpdated(GatewayBindEvent e) {

    }

    @Override
    public void hostPasswordUpdated(String value) {

    }

    @Override
    public void hostRemoteTagUpdated(String result) {

    }

    @Override
    public void hostNameChanged(String result) {

    }

    @Override
    public void irStudyDataReceived(IRStudyDataReceivedEvent e) {

    }

    @Override
    public void rfRegisterDataReceived(RFRegisterDataReceivedEvent e) {

    }

    @Override
    public void connectionResponsed() {

    }

    @Override
    public void connectionClosed(CloseEvent e) {

    }

    @Override
    public void connectionStateChanged(ConnectionStateEvent e) {

    }

    @Override
    public void historyAlarmReceived(HistoryAlarmEvent e) {

    }

}
