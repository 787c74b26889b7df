/*
 * Reacts to connection modes from the UDP and TCP control sockets, which the constructor
 * subscribes this object to. When isNeed is set, or the application has no connection, and a
 * current server is known, modes 11 and 14 start a UDP reconnect. A one-shot timer then starts a
 * TCP connect ten seconds later if isNeed is still set. The static state records which attempt was
 * started, and isUDPSocketClose decides between rebuilding the UDP socket and only resending
 * registration.
 */
package calnora.kotisuper.net;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.macro.Parameter;

/**
 * 重连
 * 
 */
public class Reconnection implements KOTIListener {

	private static final String TAG = "Reconnection";

	public static final int UDP_CONNECTING = 0;
	public static final int UDP_CONNECT_SUCCESS = 1;
	public static final int UDP_CONNECT_FAIL = 2;

	public static final int TCP_CONNECTING = 3;
	public static final int TCP_CONNECT_SUCCESS = 4;
	public static final int TCP_CONNECT_FAIL = 5;

	/**
	 * Written here only with UDP_CONNECTING or TCP_CONNECTING; it is static, so every instance
	 * shares it.
	 */
	public static int state;

	public static boolean isNeed = false;
	
	public static boolean isUDPSocketClose = false;

	public Reconnection() {
		UDPControllSocket.getInstance().addConnectionListener(this);
		TCPControllSocket.getInstance().addConnectionListener(this);
	}

	@Override
	public void frameReceived(FrameEvent e) {
	}

	@Override
	public void connectionStateChanged(ConnectionStateEvent e) {
	}

	/**
	 * 处理当前的连接状态
	 * 
	 * @param connectionState
	 *            当前状态
	 */
	private void dealWithConnectionState(int connectionState) {
		Log.i(TAG, "Do you need reconnect？ "+ isNeed);
		// 只有当需要重连接或没有连接时才执行以下的代码
		if (isNeed
				|| KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
			// With no current server there is nothing to reconnect to, so the mode is ignored.
			if(Parameter.curServer == null){
				return;
			}
			Log.i(TAG, "receive the connection state is " + connectionState);
			if (connectionState == 11 || connectionState == 14) {
				startUDPConnect();
			}
		}

	}

	private void startUDPConnect() {
		state = UDP_CONNECTING;
		try {
			// The flag is consumed here, so a closed socket is torn down and relinked once; later
			// attempts only resend the registration message.
			if(isUDPSocketClose){
				isUDPSocketClose = false;
				// 断开连接
				UDPControllSocket.getInstance().disConnection();
				// 重新建立连接
				UDPControllSocket.getInstance().linkServer();
			}else{
				UDPControllSocket.getInstance().sendRegisterMsg();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 10秒后如仍需重连则改用TCP连接
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// isNeed is read when the timer fires, not when it is scheduled, so clearing it
				// within the 10000 ms suppresses the TCP fallback.
				if (isNeed) {
					startTCPConnect();
				}
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 10000);
	}

	private void startTCPConnect() {
		state = TCP_CONNECTING;
		TCPControllSocket.getInstance().linkServer();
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
	public void historyAlarmReceived(HistoryAlarmEvent e) {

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
	public void remoteLoginResult(int status) {

	}

}
