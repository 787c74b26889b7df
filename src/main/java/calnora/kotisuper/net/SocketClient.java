/*
 * Declares what every control socket client must offer: linking to the server, sending a Msg to a
 * GateWay, disconnecting, timeout monitoring and a state query.
 */
package calnora.kotisuper.net;

import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.exception.KOTIException;
import calnora.kotisuper.msg.base.Msg;

public abstract class SocketClient {
	
	public abstract void linkServer() throws Exception, KOTIException;

	/**
	 * 发送消息
	 */
	public abstract void sendMsg(Msg msg, GateWay gateWay);

	/**
	 * 断开网关连接
	 */

	public abstract void disConnection();
	
	public abstract void startTimeOutMonitor();
	
	public abstract int getState();

	
}
