/*
 * Callbacks for connection users: received frames, host and gateway updates, alarm, IR and RF
 * data, device state, login and connection status. ConnectionImpl calls frameReceived and
 * connectionClosed, and drops a listener whose callback throws a RuntimeException.
 */
package calnora.kotisuper.net;

import java.util.EventListener;

public interface KOTIListener extends EventListener {
	public void frameReceived(FrameEvent e);
	public void hostNameChanged(String hostname);
	public void hostRemoteTagUpdated(String remoteTag);
	public void hostPasswordUpdated(String hostPassword);

	public void historyAlarmReceived(HistoryAlarmEvent e);
	public void irStudyDataReceived(IRStudyDataReceivedEvent e);
	public void rfRegisterDataReceived(RFRegisterDataReceivedEvent e);
	public void gateWayBindInfoUpdated(GatewayBindEvent e);
	public void deviceStateUpdated(DeviceStateUpdatedEvent e);

	public void remoteLoginResult(int conn_mode);
	public void connectionResponsed();
	public void connectionClosed(CloseEvent e);
	public void connectionStateChanged(ConnectionStateEvent e);
}
