/*
 * Shows an alarm password dialog above all other windows each time the service is started. When
 * the start intent carries a deviceId, an AlarmPasswdVerifyDialog2 is built from the deviceId,
 * value and flag extras, and that start ends there. Otherwise a bottom-anchored HostPwdDialog1 is
 * shown and Parameter.isDefenceAlarmPasswordDialogShow is raised; closing that dialog clears the
 * flag and stops the service. The dialog reports back through verifyPswHandler, which turns a
 * success message into an app-local broadcast carrying the operate value saved from the start
 * intent.
 */
package calnora.kotisuper.service;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.dialog.AlarmPasswdVerifyDialog2;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;

public class AlarmPasswordService extends Service {

    private static final String TAG = "AlarmPasswordService";
    private static final int ALARM_FLAG = 0xd5;//报警密码验证成功的标识
    private String deviceId, value;
    public static final String VERIFY_PSW_SUCCESS = "verify_psw_success";
    private int flag;
    /**
     * Saved from the handle_alarm extra on each start so verifyPswHandler can send it back with
     * the success broadcast; a later start replaces it.
     */
    private String operate = "";

    private HostPwdDialog1 passwdVerifyDialog = null;
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("aa", "11-AlarmPasswordService");
        operate = intent.getStringExtra("handle_alarm");
        // A partition (DefenceAdapterForArea) gives its zones' value and how to send it: its own
        // security password dialog checks and sends.
        deviceId = intent.getStringExtra("deviceId");
        value = intent.getStringExtra("value");
        flag = intent.getIntExtra("flag", 0);
        if (deviceId != null) {
            // This path leaves isDefenceAlarmPasswordDialogShow untouched and registers no dismiss
            // listener, so nothing here stops the service when the area dialog closes.
            AlarmPasswdVerifyDialog2 areaDialog = new AlarmPasswdVerifyDialog2(getApplicationContext(), deviceId, value, flag);
            areaDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            areaDialog.show();
            return START_NOT_STICKY;
        }
        // The field holds only the most recent dialog, and that is the one onDestroy dismisses.
        passwdVerifyDialog = new HostPwdDialog1(getApplicationContext(), "ALARM", verifyPswHandler);
        Window dialogWindow = passwdVerifyDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Bottom sheet spanning the full stored width and 60% of the stored height, e.g. windowsH
        // 1920 gives 1152 pixels.
        lp.height = (int) (Parameter.windowsH * 0.6);
        lp.width = Parameter.windowsW;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        passwdVerifyDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);//调用系统级别的弹出框（保证在所有Activity之上显示）
        passwdVerifyDialog.show();
        // DefenceStateService reads this flag to hold back its alarm screen and to tell the
        // password screen to finish once no area is in alarm.
        Parameter.isDefenceAlarmPasswordDialogShow = true;
        passwdVerifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {//销毁这个服务
                Parameter.isDefenceAlarmPasswordDialogShow = false;
                Intent intent = new Intent();
                intent.setAction("calnora.kotisuper.action.AlarmPasswordService");
                intent.setPackage("calnora.kotisuper");
                stopService(intent);
            }
        });
        // not started again with no intent after the process is killed: the dialog needs its intent
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (passwdVerifyDialog != null) {
            passwdVerifyDialog.dismiss();
        }
    }

    /**
     * Created while the service object is constructed, so its messages run on that thread's
     * looper; the host password dialog sends its result here.
     */
    Handler verifyPswHandler = new Handler() {

        public void handleMessage(Message msg) {
            Log.i("aa", "11-VerifyPswHandler-msg.what = " + msg.what);
            switch (msg.what) {
                case ALARM_FLAG:
                    Log.i("aa", "11-ALARM_FLAG");
                    Intent intent = new Intent("update_alarm_content_action");
                    intent.putExtra("alarm_message_type", VERIFY_PSW_SUCCESS);
                    intent.putExtra("handle_alarm", operate);
                    // Limits delivery to receivers inside this app.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    };
}
