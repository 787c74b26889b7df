/*
 * Keeps the app's UDP and TCP control sockets in step with the device's network. A connectivity
 * receiver closes or reopens the sockets on background threads, writes the result to the
 * application-wide isConnection and connectionType fields, and announces it with a state
 * broadcast. After a UDP relink on Wi-Fi, a daemon ConnectMonitor thread polls every two seconds
 * and relinks UDP while the connection type is local. As a Watcher it also gets page numbers; on a
 * local connection these either relogin the remote account or start a 20-second countdown that
 * quits it. Clients bind and reach the instance through SimpleBinder.
 */
package calnora.kotisuper;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Timer;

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
import calnora.kotisuper.net.Reconnection;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.net.TCPStateManager;
import calnora.kotisuper.net.UDPControllSocket;
import calnora.kotisuper.net.UDPStateManager;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.watcher.ConcreteWatched;
import calnora.kotisuper.watcher.Content;
import calnora.kotisuper.watcher.Watched;
import calnora.kotisuper.watcher.Watcher;

/**
 * Of the KOTIListener callbacks, only hostPasswordUpdated has a body; the rest do nothing.
 */
public class ConnectService extends Service implements KOTIListener,Watcher {

    public static final String ACTION = "calnora.kotisuper.action.ConnectService";

    private static final String TAG ="ConnectionSevice";
    /**
     * Action of the broadcast from sendStateChangedBroadcast; its int extra under STATE_NAME is -1
     * here when no network is usable and 0 when the connection was dropped or is being rebuilt.
     */
    public final static String NET_CONNECTION_STATE_CHANGED_ACION="koti.net.conn.NET_STATE_CHANGED";
    public final static String STATE_NAME="state";
    private static boolean isLogin = false;// 是否登录


    private NetworkChangeReceiver networkChangeReceiver;
    public SimpleBinder mBinder;
    private ConnectMonitor connectMonitor;
    private Thread connectThread;
    /**
     * Written by the receiver and true only while Wi-Fi is connected; a mobile-only connection
     * leaves it false, so ConnectMonitor skips its UDP check.
     */
    private boolean networkIsAvailable;

    /**
     * Last page number from the watched Content, updated only on a local connection; the countdown
     * checks it again just before logging out.
     */
    private int pageNum = 0;
    private Timer timer;
    /**
     * Seconds left in the logout countdown, reset to 20 on each start and decremented by the
     * countdown thread.
     */
    private int TOTAL_TIME = 20;
    /**
     * True while a countdown thread runs, so startLogoutTimeDown does not start a second one.
     */
    private boolean temp = false;
    /**
     * True while a relogin thread runs, so repeated notifications for pages 1 or 4 start at most
     * one at a time.
     */
    private boolean temp2 = false;
    /**
     * Cleared by stopLogoutTimeDown to end the countdown loop; also checked once more right before
     * logout.
     */
    private boolean isRunning = false;

    public ConnectService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        mBinder = new SimpleBinder();
        networkChangeReceiver = new NetworkChangeReceiver();

        IntentFilter mFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the two calls stay paired across the
        // service's lifetime.
        registerReceiver(networkChangeReceiver, mFilter);//注册网络连接状态的监听

        timer = new Timer();

        Watched mConcreteWatched = ConcreteWatched.getInstance();
        // Registering as watcher is what routes page changes into updateNotify.
        mConcreteWatched.add(this);

        UDPControllSocket.getInstance().addConnectionListener(this);
        TCPControllSocket.getInstance().addConnectionListener(this);

        UDPStateManager compsite = new UDPStateManager();
        TCPStateManager compsite2 = new TCPStateManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        unregisterReceiver(networkChangeReceiver);
        // quit also joins the monitor, so onDestroy returns only after the polling thread has
        // ended.
        if (connectMonitor != null) connectMonitor.quit();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * In-process binder; getService hands bound clients the service object itself, so they call
     * its methods directly.
     */
    public class SimpleBinder extends Binder {
        public ConnectService getService() {
            return ConnectService.this;
        }
    }

    private final class NetworkChangeReceiver extends BroadcastReceiver {
        private int netState;
        private NetworkInfo.State wifiState;
        private NetworkInfo.State mobileState;
        public NetworkChangeReceiver() {
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            Log.d(TAG,"NetworkState Change in ConnectService");
            // Broadcasts that arrive while the app is loading are dropped and change no state.
            if (KotiSuperApllication.appIsLoading) {
                return;
            }
            ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connectivityManager==null){
                Log.d(TAG, "connectivityManager is null");
                return;
            }
            //获取WI-FI的连接信息
            NetworkInfo wifiNetworkInfoCeshi=connectivityManager.getNetworkInfo(ConnectivityManager .TYPE_WIFI);
            NetworkInfo mobileNetworkInfo=connectivityManager.getNetworkInfo(ConnectivityManager .TYPE_MOBILE);
            wifiState=wifiNetworkInfoCeshi==null?null:wifiNetworkInfoCeshi.getState();
            mobileState=mobileNetworkInfo==null?null:mobileNetworkInfo.getState();

            //首先置网络不可用
            networkIsAvailable = false;
            // When Wi-Fi is absent or not connected, the monitor is flagged and woken from its
            // sleep so it leaves its loop; it is not joined here.
            if ((wifiNetworkInfoCeshi == null || NetworkInfo.State.CONNECTED != wifiState) &&
                    connectMonitor != null) {
                connectMonitor.isQuit = true;
                connectMonitor.interrupt();
            }

            // The mobile branch below is empty, so networkIsAvailable stays false unless Wi-Fi is
            // connected.
            if(wifiState!=null&&NetworkInfo.State.CONNECTED==wifiState) {
                networkIsAvailable = true;
            }else if(mobileState!=null&&NetworkInfo.State.CONNECTED==mobileState){

            }

            NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();//获取当前的网络链接
            if (networkInfo == null) {
                Log.d(TAG, "ActiveNetwork is null");

                // Socket calls run on their own thread rather than on the thread that delivers the
                // broadcast.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TCPControllSocket.getInstance().disConnection();
                        UDPControllSocket.getInstance().disConnection();
                    }
                });
                thread.start();
                KotiSuperApllication.isConnection = false;
                KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
                sendStateChangedBroadcast(-1);

            }else{
                Log.d(TAG, "ActiveNetwork Name ="+networkInfo.getTypeName()+",Type="+networkInfo.getType());
                //判断当前网络连接是否可用
                if(wifiState!=null&&mobileState!=null&&NetworkInfo.State.CONNECTED!=wifiState&&NetworkInfo.State.CONNECTED!=mobileState){
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TCPControllSocket.getInstance().disConnection();
                            UDPControllSocket.getInstance().disConnection();
                        }
                    });
                    thread.start();
                    //WIFI和移动网络都不可用时也返回连接状态
                    KotiSuperApllication.isConnection = false;
                    KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
                    sendStateChangedBroadcast(-1);
                    Log.d(TAG, "没有网络");
                }else if(wifiState!=null&&NetworkInfo.State.CONNECTED==wifiState){
                    if(networkInfo!=null){
                        // Acts only when the active network is the Wi-Fi type; otherwise this
                        // branch does nothing.
                        if(networkInfo.getType()==wifiNetworkInfoCeshi.getType()){
                            // If the connection type is not already local, it resets Reconnection,
                            // drops both sockets and relinks UDP, then replaces the monitor. If
                            // linkServer throws, the failure is broadcast as 0 and no monitor
                            // starts. The TCP relink that follows runs either way. Example: with
                            // connectionType LOCAL, UDP is left alone and only TCP is relinked.
                            connectThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isConnectSuccess = false;
                                    if (KotiSuperApllication.connectionType != Parameter.LOCAL_CONNECTION) {
                                        // 不在局域网，重新连接
                                        Log.i(TAG, "UDPControllSocket.getInstance().getState() = " + UDPControllSocket.getInstance().getState());
                                            Log.i(TAG, "start connect udp");
                                            try {
                                                Reconnection.isNeed = false;
                                                Reconnection.state = 0;
                                                TCPControllSocket.getInstance().disConnection();
                                                UDPControllSocket.getInstance().disConnection();
                                                UDPControllSocket.getInstance().linkServer();
                                                isConnectSuccess = true;
                                                // The old monitor is quit and joined before a new
                                                // one starts, so only one polling thread runs at a
                                                // time.
                                                if (connectMonitor != null) connectMonitor.quit();
                                                connectMonitor = new ConnectMonitor();
                                                connectMonitor.start();
                                            } catch (Exception e) {
                                                //重新进行连接得出网络非正常状态时,回调连接错误状态
                                                //回调网络连接错误通知
                                                KotiSuperApllication.isConnection = false;
                                                KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
                                                sendStateChangedBroadcast(0);
                                                Log.d(TAG, "ConnectionSevice");
                                            }
                                    }
                                    Log.i(TAG, "isConnectSuccess = " + isConnectSuccess);
                                    Log.i(TAG, "start connect tcp");
                                    // These Reconnection values are set before the TCP relink. The
                                    // state is published as not connected (0) until TCP reports
                                    // back through its own callbacks.
                                    Reconnection.state = 3;
                                    Log.i(TAG, "TCPControllSocket.getInstance().getState() = " + TCPControllSocket.getInstance().getState());
                                        Reconnection.isNeed = true;
                                        KotiSuperApllication.isConnection = false;
                                        KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
                                        //回调网络连接错误通知
                                        sendStateChangedBroadcast(0);
                                        TCPControllSocket.getInstance().disConnection();
                                        TCPControllSocket.getInstance().setHandler(null);
                                        TCPControllSocket.getInstance().linkServer();
                                }
                            });
                            connectThread.start();
                        }
                    }
                }else if(mobileState!=null&&NetworkInfo.State.CONNECTED==mobileState){
                    //WIFI不可用但是2G,3G可用，关闭UDP连接并重新进行TCP连接
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UDPControllSocket.getInstance().disConnection();
                            KotiSuperApllication.isConnection = false;
                            KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
                            sendStateChangedBroadcast(0);
                            TCPControllSocket.getInstance().disConnection();
                            TCPControllSocket.getInstance().setHandler(null);
                            TCPControllSocket.getInstance().linkServer();
                        }
                    });
                    thread.start();
                }else{
                    // Any other combination, such as an active network whose Wi-Fi info is missing
                    // while mobile is not connected, is reported as no network.
                    KotiSuperApllication.isConnection = false;
                    KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
                    sendStateChangedBroadcast(-1);
                }
            }
        }
    }

    /**
     * Any state other than 1 cancels a running logout countdown. A second broadcast,
     * "notify_message", follows with no extras.
     */
    private void sendStateChangedBroadcast(int state)
    {

        Log.d(TAG, "sendStateChangedBroadcast STATE=" + state);
        if (state != 1)
            stopLogoutTimeDown();
        Intent intent=new Intent();
        intent.setAction(NET_CONNECTION_STATE_CHANGED_ACION);
        intent.putExtra(STATE_NAME,state);
        sendBroadcast(intent);
        Intent i = new Intent("notify_message");
        sendBroadcast(i);
    }

    // 局域网连接监视线程
    // 当网络可用且为局域网连接时，若UDP连接断开则重新连接
    private final class ConnectMonitor extends Thread {

        /**
         * Volatile so that writes from the receiver and from quit are seen by the polling loop.
         */
        volatile boolean isQuit = false;


        ConnectMonitor() {
            super("super connection monitor");
            setDaemon(true);
        }

        @Override
        public void run() {
            while (!isQuit) {
                Log.d("g", "running connection monitor");
                if (networkIsAvailable) {
                    // 网络可用并且当前是局域网连接的
                    if (KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
                        // 当前连接是局域网连接,但是UDPSocket不是连接状态
                        // 重新建立连接
                        if (UDPControllSocket.getInstance().getState() == 1) {
                            UDPControllSocket.getInstance().disConnection();//先关闭连接
                            KotiSuperApllication.isConnection = true;
                            //如果打开连接失败，不作任何操作
                            try {
                                // A failed relink is only logged; the next poll, two seconds
                                // later, tries again while the state is still 1.
                                UDPControllSocket.getInstance().linkServer();
                            } catch (Exception e) {
                                Log.d(TAG, "Link to server error=" + e.toString());
                            }
                        }
                    }
                }
                try {
                    // An interrupt from quit or from the receiver ends this sleep early, and the
                    // loop then re-checks isQuit.
                    Thread.sleep(1000 * 2);
                } catch (InterruptedException e) {

                }
            }
        }

        // 终止当前线程
        public void quit() {
            isQuit = true;
            interrupt();
            // The join is skipped when quit runs on the monitor itself, because a thread joining
            // itself would wait forever.
            if (currentThread() != this) try {
                join();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 监听主界面的动作，当离开主界面操作面板则自动注销该账号
     */
    @Override
    public void updateNotify(Content notify) {
        // Page notifications are ignored unless the connection type is local, so pageNum keeps its
        // old value otherwise.
        if(isLocalConnection()) {
            pageNum = notify.getPageNum();
            controlRemote();
        }
    }

    private boolean isLocalConnection(){
        return KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION;
    }

    private void controlRemote(){
        // Pages 1 and 4 cancel the countdown and, on a separate thread, relink TCP if the remote
        // account is logged out. Other pages start the countdown, but only when
        // REMOTE_LOGIN_SUCCESS is set.
        if (pageNum == 1 || pageNum == 4) {
            stopLogoutTimeDown();
            if (!temp2) {
                //发送重新登录的指令
                temp2 = true;
                Thread thread = new Thread(){
                    @Override
                    public void run() {
                        if(TCPControllSocket.getInstance().isLogout()){
                            login();
                        }
                        temp2 = false;
                    }
                };
                thread.start();
            }
        }else{
            if (Parameter.REMOTE_LOGIN_SUCCESS) startLogoutTimeDown();
        }
    }

    private void stopLogoutTimeDown() {
        isRunning = false;
    }

    /**
     * The countdown decrements before it sleeps. Starting at 20, it sleeps at values 19 down to 1
     * and reaches 0 after about 19 seconds. It then logs out only if pageNum is not 1 and
     * isRunning is still set. temp is set inside the thread, once it begins running.
     */
    private void startLogoutTimeDown() {
        if(!temp) {
            isRunning = true;
            TOTAL_TIME = 20;
            Thread t = new Thread() {
                @Override
                public void run() {
                    temp = true;
                    while (isRunning) {
                        TOTAL_TIME--;
                        if (TOTAL_TIME == 0) {
                            if (pageNum != 1 && isRunning)
                                logout();
                            break;
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    temp = false;
                }
            };
            t.start();
        }
    }

    //重新登录操作
    private void login(){
        // The handler is cleared before linkServer, the same order used by the receiver's TCP
        // relinks.
        TCPControllSocket.getInstance().setHandler(null);
        TCPControllSocket.getInstance().linkServer();
    }

    /**
     * Quits the remote account over TCP. Only when the connection type is not local is it reset to
     * NO_CONNECTION and broadcast as 0; a local connection keeps its type.
     */
    private void logout() {
        TCPControllSocket.getInstance().setHandler(null);
        TCPControllSocket.getInstance().quitCurrentRemoteAccount();
        if (KotiSuperApllication.connectionType!= Parameter.LOCAL_CONNECTION) {
            KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
            sendStateChangedBroadcast(0);
        }
    }

    @Override
    public void frameReceived(FrameEvent e) {

    }

    @Override
    public void deviceStateUpdated(DeviceStateUpdatedEvent e) {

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
    public void hostPasswordUpdated(String hostPwd) {
        // Hands the new host password to DataUtil.saveHostPwdMD5 for storage.
        DataUtil d = new DataUtil();
        d.saveHostPwdMD5(hostPwd);
    }

    @Override
    public void historyAlarmReceived(HistoryAlarmEvent e) {

    }

    @Override
    public void gateWayBindInfoUpdated(GatewayBindEvent e) {

    }

    @Override
    public void hostRemoteTagUpdated(String remoteTag) {

    }

    @Override
    public void hostNameChanged(String hostName) {

    }

    @Override
    public void remoteLoginResult(int reason) {

    }
}
