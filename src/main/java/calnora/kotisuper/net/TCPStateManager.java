/*
 * Relinks the TCP control socket when that socket, which the constructor subscribes this listener
 * to, reports mode 11, 14 or 18. While the application has no connection, a repeat of the same
 * mode within INTERVAL_TIME is dropped, so reconnects are not started back to back.
 */
package calnora.kotisuper.net;

import android.util.Log;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.macro.Parameter;

/**
 * 用来管理TCP连接状态
 * 
 */
public class TCPStateManager implements KOTIListener {

	private static final String TAG = "TCPStateManager";

	/** 上一次接收到的状态 */
	private int lastState;
	/** 上一次处理状态的时间 */
	private long lastTime = 0;
	/** 间隔时间 */
	private int INTERVAL_TIME = 5000;

	public TCPStateManager() {
		TCPControllSocket.getInstance().addConnectionListener(this);
	}

	@Override
	public void frameReceived(FrameEvent e) {

	}

	@Override
	public void connectionStateChanged(ConnectionStateEvent e) {
		int state = e.getConnectionMode();
		Log.i(TAG, "receive the state of connection : " + state);
		dealWithTCPState(state);
	}

	/**
	 * 处理TCP状态
	 * 
	 * @param state
	 */
	private void dealWithTCPState(int state) {
		switch (state) {
		case 14:
		case 11:
		case 18:
			if(isAllow(state)){
				startTCPConnect();
			}
			break;
		}
	}

	/**
	 * 没有连接时，相同状态在间隔5秒内只处理一次
	 * 
	 * @param newState
	 *            最新的状态
	 * @return true:需要处理这个状态
	 */
	private boolean isAllow(int newState) {

		// When any connection exists the throttle is skipped: every mode is allowed, and lastState
		// and lastTime are left unchanged.
		if (KotiSuperApllication.connectionType == Parameter.NO_CONNECTION) {
			// A mode that differs from the last one always passes without touching lastTime.
			// Example: 11 at t=1000 is new and passes; 11 at t=3000 passes because lastTime is
			// still 0, and lastTime becomes 3000; 11 at t=6000 gives difTime 3000 < 5000 and is
			// dropped.
			if (lastState != newState) {
				lastState = newState;
			} else {
				long difTime = System.currentTimeMillis() - lastTime;
				Log.i(TAG, "difTime = " + difTime);
				if(difTime < INTERVAL_TIME){
					return false;
				}else{
					lastTime = System.currentTimeMillis();
				}
			}

		}

		return true;
	}

	/**
	 * 开始进行tcp重连
	 */
	private void startTCPConnect() {
		TCPControllSocket.getInstance().setHandler(null);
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
