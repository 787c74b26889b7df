/*
 * Local-network connection: the constructor sets four send attempts and connects the two
 * endpoints, and handleService accepts three request types from a received message, handing each
 * to fireFrameReceived and then setting the state to OK. send only delegates to the inherited
 * implementation.
 */
package calnora.kotisuper.net;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;

import calnora.kotisuper.exception.KOTIConnectionClosedException;
import calnora.kotisuper.exception.KOTIException;
import calnora.kotisuper.exception.KOTIMessageFormatException;
import calnora.kotisuper.exception.KOTITimeoutException;
import calnora.kotisuper.msg.base.BODY;
import calnora.kotisuper.msg.base.Msg;

public class KOTInetIPLocalConnection extends ConnectionImpl {
	private final String TAG = "LocalConnection";
	
	public KOTInetIPLocalConnection(InetSocketAddress localEP, InetSocketAddress remoteEP)
	throws KOTIException, Exception {
		maxSendAttempts = 4;
		// A KOTIException from connect is swallowed, so construction still succeeds; any other
		// exception reaches the caller.
		try {
			connect(localEP, remoteEP);
		} catch (KOTIException e) {
		}
	}
	
	@Override
	public void send(Msg msg, BlockingMode mode) throws KOTITimeoutException,KOTIConnectionClosedException {
		super.send(msg, mode);
	}

	@SuppressWarnings("unchecked")
	@Override
	void handleService(Msg msg) throws KOTIMessageFormatException, IOException {
		List<BODY> bodylist = msg.getBodylist();
		// Only the first BODY decides; an empty body list makes get(0) throw
		// IndexOutOfBoundsException.
		BODY body = bodylist.get(0);
		String instp = body.getINSTP();
		// Upper-casing lets a value such as "deviceStateUpdateReq" match too.
		instp = instp.toUpperCase();
		if (instp.equals("DEVICESTATEUPDATEREQ")) {
			fireFrameReceived(msg);
			setStateNotify(OK);
		} else if (instp.equals("REGISTERDATAREQ")) {
			fireFrameReceived(msg);
			setStateNotify(OK);
		} else if (instp.equals("IRSTUDYDATAREQ")) {
			fireFrameReceived(msg);
			setStateNotify(OK);
		} else {
			Log.d(TAG, "received UNKNOWN request " + instp);
		}
	}
	
	@Override
	public String getName() {
		return "KOTInet/IP Local " + getRemoteAddress().getAddress().getHostAddress();
	}
}
