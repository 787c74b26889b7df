/*
 * Contract to send a message under resend tracking and drop it by serial number.
 */
package calnora.kotisuper.net;

import calnora.kotisuper.msg.base.Msg;

public interface MsgReSend {
	void reSendMsg(String serverIP, int port, Msg msg);
	void deleteMsg(String serialNUM);
}
