/*
 * Turns mode reports from the UDP control socket, which the constructor subscribes this listener
 * to, into socket actions. Mode 21 starts the heartbeat monitor and mode 23 starts automatic
 * relinking with an argument of 10; every other mode is ignored.
 */
package calnora.kotisuper.net;

import android.util.Log;

/**
 * 用来管理UDP连接状态
 * 
 */
public class UDPStateManager implements KOTIListener {

	private static final String TAG = "UDPStateManager";

	public UDPStateManager() {
		UDPControllSocket.getInstance().addConnectionListener(this);
	}

	@Override
	public void frameReceived(FrameEvent e) {

	}

	@Override
	public void connectionStateChanged(ConnectionStateEvent e) {
		int state = e.getConnectionMode();
		Log.i(TAG, "receive the state of connection : " + state);
		dealWithUDPState(state);
	}

	/**
	 * 处理UDP状态
	 * 
	 * @param state
	 */
	private void dealWithUDPState(int state) {
		// Exceptions from the socket calls are printed and swallowed, so they do not reach the
		// code that dispatched the event.
		try {
			if (state == 21) {
				UDPControllSocket.getInstance().startHeartbeatMonitor();
			} else if (state == 23) {
				UDPControllSocket.getInstance().startAutoLink(10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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
