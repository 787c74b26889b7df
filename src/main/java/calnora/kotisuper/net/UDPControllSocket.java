/*
 * Keeps one UDP link to the current gateway (Parameter.curServer, port 6877) and turns its
 * datagrams into KOTIListener callbacks. linkServer opens a socket, sends a register message, then
 * starts the Receiver thread and a once-per-second link timeout timer. The Receiver filters and
 * parses packets and posts each Msg to the LooperThread handler, so parseService and handleService
 * run one message at a time, fire listener events and reply through sendMsg and send. Progress is
 * published in the static state through fireConnectionState, and close/shutdown stop the threads
 * and the socket. AutoLinkThread resends register messages until a registration ack calls
 * stopAutoLink.
 */
package calnora.kotisuper.net;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.download.SimpleFtpUtil;
import calnora.kotisuper.exception.KOTIAckTimeoutException;
import calnora.kotisuper.exception.KOTIConnectionClosedException;
import calnora.kotisuper.exception.KOTIException;
import calnora.kotisuper.exception.KOTIMessageFormatException;
import calnora.kotisuper.exception.KOTITimeoutException;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.msg.base.BODY;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.msg.body.DEVICE_CONTROL_ERROR_ACK;
import calnora.kotisuper.msg.body.DEVICE_STATE_UPDATE_REQ;
import calnora.kotisuper.msg.body.GATEWAY_NAME_SET_ACK;
import calnora.kotisuper.msg.body.GATEWAY_REMOTE_CONTROL_ACK;
import calnora.kotisuper.msg.body.HEARTBEAT;
import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE_ACK;
import calnora.kotisuper.msg.body.IR_STUDY_DATA_REQ;
import calnora.kotisuper.msg.body.REGISTER_DATA_REQ;
import calnora.kotisuper.msg.body.REGISTER_MAGICTOUCH_ACK;
import calnora.kotisuper.msg.body.SECURITYAREA_UPDATE_ACK;
import calnora.kotisuper.utils.Utils;

public class UDPControllSocket extends SocketClient {

	public static final int GATEWAY_PORT = 6877;

	/**
	 * Initiator codes passed to close and fireConnectionClosed; close compares the closing counter
	 * against INTERNAL in setState.
	 */
	private static final int CLIENT = 0;
	private static final int SERVER = 1;
	private static final int INTERNAL = 2;

	public static final int MSG_CON_PENDING = 4;
	public static final int CLOSED = 1;
	public static final int ACK_PENDING = 2;
	public static final int ACK_ERROR = 3;

	private static final int CONNECT_REQ_TIMEOUT = 6;

	/**
	 * Static so every reader sees the same value; starts at 24, shutdown sets it back to 24, and
	 * registration acks, heartbeats, the link timer and HeartbeatMonitor move it through
	 * fireConnectionState.
	 */
	private static int mCounter = 0;

	public static int LOCAL_PORT = 6866;

	/**
	 * Static so every reader sees the same value; starts at 24, shutdown sets it back to 24, and
	 * registration acks, heartbeats, the link timer and HeartbeatMonitor move it through
	 * fireConnectionState.
	 */
	private static int state = 24;

	private String TAG = "UDPControllSocket";
	int mTotalTime = 7;
	private boolean isWaitConnection = true;

	public static String CHANGE_CONNECTION_TYPE = "change_connection_type";
	public static String AUTO_LINK_ATFTER_UPLOAED = "auto_link_after_uploaded";

	private AutoLinkThread autoLinkThread;

	int maxSendAttempts = 3;

	int OK = 0;

	private HeartbeatMonitor heartbeat;

	private boolean isStopHeartbeatMonitor = false;
	/**
	 * Zero while the link is usable; close sets it to 1 so later close calls return early, and
	 * linkServer resets it to 0.
	 */
	private volatile int closing;

	private volatile int internalState = CLOSED;
	private volatile boolean updateState = true;

	private InetSocketAddress remoteEP;
	private Receiver receiver;

	private DatagramSocket socket;

	private int seqNoSend;
	private BlockingMode NONBLOCKING = new BlockingMode("nonblocking");
	private BlockingMode WAIT_FOR_ACK = new BlockingMode("wait for ack");
	/**
	 * Raw list guarded by synchronizing on itself; every change rebuilds listenersCopy, so the
	 * fire methods iterate a snapshot and a listener removed mid-loop cannot disturb the
	 * iteration.
	 */
	private final List listeners = new ArrayList();
	private List<KOTIListener> listenersCopy = new ArrayList();
	/**
	 * Monitor shared by send and setStateNotify so a send and a state change with notifyAll never
	 * interleave.
	 */
	Object lock = new Object();

	private boolean AutoLinkFlag = false;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private int seqNoRcv;
	int responseTimeout;
	private MsgProcess msgProcess = new MsgDealProcess();

	private LooperThread looperThread = new LooperThread();

	/**
	 * Starting the looper thread here means the handler exists before the Receiver is normally
	 * started, because Receiver only starts in linkServer.
	 */
	private UDPControllSocket() {
		looperThread.start();
	}

	/**
	 * Holder idiom: the instance, and with it the looper thread, is created on the first
	 * getInstance call, and class initialization makes that creation happen once.
	 */
	private static class SingletonHolder {
		private static final UDPControllSocket instance = new UDPControllSocket();
	}

	public static UDPControllSocket getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * A null or already-registered listener is ignored, so each listener receives each event at
	 * most once.
	 */
	public void addConnectionListener(KOTIListener l) {
		if (l != null)
			synchronized (listeners) {
				if (!listeners.contains(l)) {
					listeners.add(l);
					listenersCopy = new ArrayList<KOTIListener>(listeners);
				} else {
					Log.d(TAG, "event listener already registered");
				}
			}
	}

	public void removeConnectionListener(KOTIListener l) {
		synchronized (listeners) {
			if (listeners.remove(l)) {
				listenersCopy = new ArrayList<KOTIListener>(listeners);
			}

		}
	}

	/**
	 * This and the fire methods below walk the snapshot; a listener that throws a RuntimeException
	 * is unregistered and the loop carries on with the rest.
	 */
	protected void fireConnectionResponsed() {

		for (Iterator<KOTIListener> i = listenersCopy.iterator(); i.hasNext();) {
			final KOTIListener l = (KOTIListener) i.next();

			try {
				l.connectionResponsed();
			} catch (RuntimeException e) {
				removeConnectionListener(l);
			}
		}
	}

	protected void fireFrameReceived(Msg msg) {
		FrameEvent fe = new FrameEvent(this, msg);

		for (Iterator<KOTIListener> i = listenersCopy.iterator(); i.hasNext();) {
			final KOTIListener l = i.next();

			try {
				l.frameReceived(fe);
			} catch (RuntimeException e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}
	}

	protected void fireDeviceStateUpdated(final DEVICE_STATE_UPDATE_REQ msg) {
		final DeviceStateUpdatedEvent de = new DeviceStateUpdatedEvent(this,
				msg.getTYPE(), msg.getDEVICEID(), msg.getVALUE());
		for (Iterator<KOTIListener> i = listenersCopy.iterator(); i.hasNext();) {
			final KOTIListener l = (KOTIListener) i.next();
			try {
				l.deviceStateUpdated(de);
			} catch (RuntimeException e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}
	}

	protected void fireDeviceStateUpdated(final Msg msg) {
		if (msg != null) {
			DeviceStateUpdatedEvent de = new DeviceStateUpdatedEvent(this, msg);
			Log.i(TAG, "fireDeviceStateUpdated -lis" + "tenersCopy.size() = "
					+ listenersCopy.size());
			for (final KOTIListener l : listenersCopy) {
				try {
					l.deviceStateUpdated(de);
				} catch (RuntimeException e) {
					removeConnectionListener(l);
					Log.e(TAG, "removed event listener", e);
				}
			}
		}
	}

	protected void fireHostPasswordUpdate(String value) {
		for (Iterator<KOTIListener> i = listenersCopy.iterator(); i.hasNext();) {
			final KOTIListener l = (KOTIListener) i.next();
			try {
				l.hostPasswordUpdated(value);
			} catch (RuntimeException e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}
	}

	protected void fireIRStudyDataReceived(final IR_STUDY_DATA_REQ msg) {
		Log.i(TAG, "the ircode is " + msg.getIRCODE());
		final IRStudyDataReceivedEvent de = new IRStudyDataReceivedEvent(this,
				msg.getRFID(), msg.getIRCODE());
		for (Iterator<KOTIListener> i = listenersCopy.iterator(); i.hasNext();) {
			final KOTIListener l = (KOTIListener) i.next();

			try {
				l.irStudyDataReceived(de);
			} catch (RuntimeException e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}
	}

	/**
	 * Catches any Exception, not only RuntimeException, and does nothing when result is null.
	 */
	protected void fireHostRemoteTagUpdated(String result) {
		if (result != null) {
			for (Iterator<KOTIListener> i = listenersCopy.iterator(); i
					.hasNext();) {
				final KOTIListener l = (KOTIListener) i.next();
				try {
					l.hostRemoteTagUpdated(result);
				} catch (Exception e) {
					removeConnectionListener(l);
					Log.e(TAG, "removed event listener", e);
				}
			}
		}
	}

	protected void fireHostNameChanged(String result) {
		if (result != null) {
			for (Iterator<KOTIListener> i = listenersCopy.iterator(); i
					.hasNext();) {
				final KOTIListener l = (KOTIListener) i.next();
				try {
					l.hostNameChanged(result);
				} catch (Exception e) {
					removeConnectionListener(l);
					Log.e(TAG, "removed event listener", e);
				}
			}
		}
	}

	protected void fireRFRegisterDataReceived(final REGISTER_DATA_REQ msg) {
		Log.i(TAG, "fireRFRegisterDataReceived");
		if (msg != null) {
			RFRegisterDataReceivedEvent de = new RFRegisterDataReceivedEvent(
					this, msg.getDEVICEID(), msg.getRFID());
			Log.d(TAG, "listenersCopy.size() = " + listenersCopy.size());
			for (Iterator<KOTIListener> i = listenersCopy.iterator(); i
					.hasNext();) {
				final KOTIListener l = (KOTIListener) i.next();

				try {
					l.rfRegisterDataReceived(de);
				} catch (RuntimeException e) {
					removeConnectionListener(l);
					Log.e(TAG, "removed event listener", e);
				}
			}
		}
	}

	private void fireConnectionClosed(int initiator, String reason) {
		ConnectionCloseEvent ce = new ConnectionCloseEvent(this, initiator,
				reason);

		for (Iterator<KOTIListener> i = listenersCopy.iterator(); i.hasNext();) {
			final KOTIListener l = i.next();

			try {
				l.connectionClosed(ce);
			} catch (RuntimeException e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}
	}

	/**
	 * Unlike the other fire methods, a failing listener is only logged here and stays registered.
	 */
	public void fireConnectionState(int newstate) {
		state = newstate;
		ConnectionStateEvent stateEvent = new ConnectionStateEvent(this,
				newstate);
		Log.i(TAG, "11-listenersCopy.size() = " + listenersCopy.size()
				+ ",state = " + state);
		for (final KOTIListener l : listenersCopy) {
			try {
				l.connectionStateChanged(stateEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected synchronized int getSeqNoSend() {
		return seqNoSend;
	}

	/**
	 * Wraps at 16 bits: 65535 becomes 0.
	 */
	protected synchronized void incSeqNoSend() {
		seqNoSend = ++seqNoSend & 0xFFFF;
	}

	final void startReceiver() {
		if (receiver == null) {
			Log.i(TAG, "receiver == null");
			receiver = new Receiver();
			receiver.start();
		} else {
			Log.i(TAG, "receiver != null");
		}
	}

	/**
	 * Drops the change while the socket is closing at INTERNAL or higher and state is CLOSED, and
	 * refuses to let OK overwrite ACK_PENDING; state follows internalState only while updateState
	 * is true.
	 */
	final void setState(int newState) {
		if ((closing >= INTERNAL) && (state == CLOSED))
			return;
		if ((internalState == ACK_PENDING) && (newState == OK))
			return;
		internalState = newState;
		if (updateState)
			state = newState;
	}

	final void setStateNotify(int newState) {
		synchronized (lock) {
			setState(newState);
			lock.notifyAll();
		}
	}

	public final void close() {
		close(CLIENT, "requested by client", null);
	}

	/**
	 * The check-and-set of closing runs under this object's monitor, so when several threads close
	 * at once only the first reaches shutdown.
	 */
	void close(int initiator, String reason, Throwable t) {
		synchronized (this) {
			Log.i(TAG, "closing = " + closing);

			if (closing > 0)
				return;
			closing = 1;
		}
		shutdown(initiator, reason, t);

	}

	/**
	 * Stops the heartbeat monitor, waiting for it to finish, and then the receiver; the socket is
	 * closed last, which ends a receive still blocked after the receiver's 50 ms join.
	 */
	void shutdown(int initiator, String reason, Throwable t) {
		if (t != null) {
			Log.d(TAG, "close Kotinet/IP connection - " + reason, t);

		} else {
			Log.d(TAG, "close Kotinet/IP connection - " + reason);
		}

		isStopHeartbeatMonitor = true;
		if (heartbeat != null) {
			heartbeat.quit();
			heartbeat = null;
		}

		if (receiver != null) {
			receiver.quit();
			receiver = null;
		}

		if (socket != null) {
			socket.close();
		}

		updateState = true;
		Log.i(TAG, "shutdown-state" + state);
		// Flags read by the Reconnection logic and the application to know that a new link and
		// registration are needed.
		Reconnection.isUDPSocketClose = true;
		Reconnection.isNeed = true;
		KotiSuperApllication.isRegistried = false;
		fireConnectionClosed(initiator, reason);
		fireConnectionState(24);

	}

	/**
	 * Every body is cast to DEVICE_STATE_UPDATE_REQ, but only the first body's TYPE chooses the
	 * branch: a TYPE beginning with "0" fires one device event per body, while "111", "114" or
	 * "115" sends the first body's VALUE to hostPasswordUpdated.
	 */
	private void handleDeviceState(Msg msg) {
		List<BODY> list = msg.getBodylist();
		BODY body = msg.getBodylist().get(0);
		DEVICE_STATE_UPDATE_REQ req = (DEVICE_STATE_UPDATE_REQ) body;
		String value = req.getVALUE();
		if (req.getTYPE().startsWith("0")) {
			if (list.size() == 1) {
				fireDeviceStateUpdated(req);
				Log.i(TAG, "");
			} else {
				Map<String, DeviceStateUpdatedEvent> map = new HashMap<String, DeviceStateUpdatedEvent>();
				for (BODY b : list) {
					DEVICE_STATE_UPDATE_REQ r = (DEVICE_STATE_UPDATE_REQ) b;
					fireDeviceStateUpdated(r);
				}
			}
		} else if ("111".equals(req.getTYPE()) || "114".equals(req.getTYPE())
				|| "115".equals(req.getTYPE())) {
			fireHostPasswordUpdate(value);
		}
	}

	public void stopAutoLink() {
		AutoLinkFlag = false;
	}

	/**
	 * Each call creates and starts a new AutoLinkThread; stopAutoLink clears the shared flag that
	 * ends their loops.
	 */
	public void startAutoLink(int intervalTime) {
		Log.i(TAG, "启动重连机制！");
		autoLinkThread = new AutoLinkThread(intervalTime);
		autoLinkThread.start();
	}

	/**
	 * Sets the retry pace from the round number, e.g. startAutoLink(5): rounds 1 to 3 sleep 5 s,
	 * round 4 switches to 3 s, round 30 sends nothing and switches to 10 s, and later rounds send
	 * every 10 s.
	 */
	private int linkLocalConnection(int count, int intervalTime) {
		if (count == 4) {
			intervalTime = 3;
		}
		Log.i(TAG, "count = " + count);
		if (count == 30) {
			intervalTime = 10;
		} else {
			sendRegisterMsg();
		}
		return intervalTime;
	}

	/**
	 * Without a socket it tears down and calls linkServer, which itself sends the register
	 * message; with a socket it sends one carrying the socket's local port.
	 */
	public void sendRegisterMsg() {
		try {
			if (Parameter.curServer == null) {
				Log.i(TAG, "Parameter curServer is null");
			} else if (socket == null) {
				disConnection();
				linkServer();
			} else {
				Msg msg = MsgFactory.getRegisterMsg(socket.getLocalPort());
				this.sendMsg(msg, Parameter.curServer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only one monitor thread is kept; a second call just clears the stop flag.
	 */
	public void startHeartbeatMonitor() {
		Log.i(TAG, "启动心跳监测");
		isStopHeartbeatMonitor = false;
		if (heartbeat == null) {
			Log.i(TAG, "HeartbeatMonitor-heartbeat == null");
			heartbeat = new HeartbeatMonitor();
			heartbeat.start();
		} else {
			isStopHeartbeatMonitor = false;
			Log.i(TAG, "HeartbeatMonitor-heartbeat != null");
		}
	}

	private void stopHeartbeatMonitor() {
		isStopHeartbeatMonitor = true;
		if (heartbeat != null) {
			heartbeat.quit();
			heartbeat = null;
		}
	}

	/**
	 * When uid_confirm is set, a message whose ID differs from the current server's uuid is
	 * dropped before any handling.
	 */
	private void parseService(Msg msg) throws KOTIMessageFormatException,
			IOException {
		Log.i(TAG, "Do need confirm uid ? "
				+ Parameter.curAlmighty.uid_confirm);
		if (Parameter.curAlmighty.uid_confirm && Parameter.curServer != null) {
			if (!msg.getID().equals(Parameter.curServer.uuid))
				return;
		}
		BODY body = msg.getBodylist().get(0);
		// Upper-cased here, so the checks below ignore case, while handleService compares the raw
		// INSTP exactly.
		String instp = body.getINSTP().toUpperCase();

		Log.d(TAG, "instp = " + instp);

		// Only logs; the message still goes through the chain below and can reach handleService.
		if (instp.equals("REGISTERMAGICTOUCHREQ")) {
			Log.d(TAG, "received connect request - ignored");

		}

		// A registration ack marks the app registered, stops the auto-link loop, lets
		// handleService request the initial states and then publishes state 21.
		if (instp.equals("REGISTERMAGICTOUCHACK")) {
			Log.d(TAG, "received connect response");
			int i1 = OK;
			Reconnection.isNeed = false;
			Reconnection.state = 1;
			stopAutoLink();
			REGISTER_MAGICTOUCH_ACK ack = (REGISTER_MAGICTOUCH_ACK) body;
			KotiSuperApllication.isRegistried = true;
			handleService(msg);
			fireConnectionState(21);

		} else if (instp.equals("HEARTBEAT")) {
			// Each gateway heartbeat publishes state 22, resets the monitor's timer and is
			// answered at once; send failures are ignored here because shutdown already handles a
			// broken socket.
			HEARTBEAT req = (HEARTBEAT) body;
			fireConnectionState(22);
			if (heartbeat != null) {
				heartbeat.setRequest(req.getSERVERIP());
			}
			Msg heartbeatRes = MsgFactory.getUdpHeartAckMsg(msg);
			try {
				this.send(heartbeatRes, NONBLOCKING);
			} catch (KOTITimeoutException e) {
			} catch (KOTIConnectionClosedException e) {
			}

		} else if (body.isAck()) {
			incSeqNoSend();

			if (internalState == ACK_ERROR) {
				Log.i(TAG, "internalState == ACK_ERROR");
			}
			handleService(msg);
		} else {
			Log.d(TAG, "Other handle.");
			// A plain request resets internalState to OK before the reply is built.
			internalState = OK;
			handleService(msg);
		}
	}

	/**
	 * Runs on the looper thread; a message with no bodies is ignored, and each request type below
	 * is answered through sendMsg, whose destination always comes from Parameter.curServer.
	 */
	void handleService(Msg msg) throws KOTIMessageFormatException, IOException {
		Log.i(TAG, "handleService");
		Msg ackMsg = new Msg();
		List<BODY> list = msg.getBodylist();
		if (list.size() == 0)
			return;
		BODY body = msg.getBodylist().get(0);
		String instp = body.getINSTP();
		// A device state report also counts as proof the gateway is alive, so it refreshes the
		// heartbeat timer before the events fire and the ack is sent.
		if (instp.equals("DEVICESTATEUPDATEREQ")) {
			if (heartbeat != null) {
				Log.i(TAG, "the heartMonitor is not null");
				heartbeat.setRequest("");
			} else {
				Log.i(TAG, "the heartMonitor is null");
			}
			handleDeviceState(msg);
			ackMsg = MsgFactory.getDeviceStateUpdateAckMsg(msg);
			this.sendMsg(ackMsg, null);
		} else if (instp.equals("REGISTERDATAREQ")) {
			REGISTER_DATA_REQ req = (REGISTER_DATA_REQ) body;
			fireRFRegisterDataReceived(req);
			ackMsg = MsgFactory.getRegisterDataAckMsg(msg);
			this.sendMsg(ackMsg, null);
		} else if (instp.equals("IRSTUDYDATAREQ")) {
			IR_STUDY_DATA_REQ req = (IR_STUDY_DATA_REQ) body;
			fireIRStudyDataReceived(req);
			ackMsg = MsgFactory.getIrStudyDataAckMsg(msg);
			this.sendMsg(ackMsg, Parameter.curServer);
		} else if (instp.equals("REGISTERMAGICTOUCHACK")) {

			// Right after registration it asks the gateway for all device and logical states and
			// for the password state, so listeners get a full picture.
			String rfid = Utils.getRfid();
			Msg req = MsgFactory.getCheckDeviceStateMsg("FFFFFFFF", rfid);
			sendMsg(req, Parameter.curServer);
			req = MsgFactory.getCheckLogicalStateMsg("FFFFFFFF", rfid);
			sendMsg(req, Parameter.curServer);

			Msg checkMsg = MsgFactory.getCheckPasswordStateMsg(
					Utils.getTypeOfHost(), Utils.getRfid(), Utils.getRfid());
			this.sendMsg(checkMsg, null);

		} else if (instp.equals("DEVICECONTROLERRORREQ")) {
			// The reply echoes the request's ID and serial number with RESULT "0".
			DEVICE_CONTROL_ERROR_ACK ack = new DEVICE_CONTROL_ERROR_ACK();
			ack.setINSTP("DEVICECONTROLERRORACK");
			ack.setRESULT("0");
			ackMsg = new Msg();
			Msg res = ackMsg;
			res.add(ack);
			res.setID(msg.getID());
			res.setSERIALNUM(msg.getSERIALNUM());
			this.sendMsg(res, Parameter.curServer);
		} else if (instp.equals("EXECLOCALSCENEACK")) {
		} else if (instp.equals("EXECLOCALSCENEREPORTREQ")) {
		} else if ("SYNCDATAACK".equals(instp)) {
			// The FTP query runs on the looper thread, so no other gateway message is handled
			// until it returns; the result is saved under a per-server preference key.
			SimpleFtpUtil mFtpUtil = new SimpleFtpUtil(Parameter.curServer);
			try {
				String info = mFtpUtil.ftpGetFileInfo(Parameter.curServer);
				KotiSuperApllication.getInstance().savePreference(
						Parameter.getDbFileSpKey(Parameter.curServer), info);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if ("GATEWAYNAMESETACK".equals(instp)) {
			Intent it = new Intent("gateway_update");
			GATEWAY_NAME_SET_ACK ack = (GATEWAY_NAME_SET_ACK) body;
			fireHostNameChanged(ack.getRESULT());
		} else if ("GATEWAYREMOTECONTROLACK".equals(instp)) {
			Intent it = new Intent("gateway_update");
			it.putExtra("message_type", "gateway_state");
			GATEWAY_REMOTE_CONTROL_ACK ack = (GATEWAY_REMOTE_CONTROL_ACK) body;
			fireHostRemoteTagUpdated(ack.getRESULT());
		} else if ("SECURITYAREAUPDATEREQ".equals(instp)) {
			// The reply echoes only the serial number, not the ID.
			SECURITYAREA_UPDATE_ACK ack = new SECURITYAREA_UPDATE_ACK();
			ack.setINSTP("SECURITYAREAACK");
			ack.setRESULT("0");
			ackMsg = new Msg();
			Msg res = ackMsg;
			res.add(ack);
			res.setSERIALNUM(msg.getSERIALNUM());
			this.sendMsg(res, Parameter.curServer);
		} else if ("HISTORYALARMRESPONSE".equals(instp)) {
			HISTORY_ALARM_RESPONSE_ACK ack = new HISTORY_ALARM_RESPONSE_ACK();
			ack.setINSTP("HISTORYALARMRESPONSEACK");
			ack.setRESULT("0");
			ackMsg = new Msg();
			Msg res = ackMsg;
			res.add(ack);
			res.setSERIALNUM(msg.getSERIALNUM());
			this.sendMsg(res, Parameter.curServer);
			// the records go to the history page (HiDefenceHistory) as a list
			Intent it = new Intent(ReceiverAction.BC_OF_HISTORYALARMREPONSE).putExtra("id", 2);
			// All bodies of the message are copied into the broadcast, which is limited to this
			// app's package.
			it.putExtra("state", new ArrayList<BODY>(list));
			KotiSuperApllication.getInstance().sendBroadcast(it.setPackage(KotiSuperApllication.getInstance().getPackageName()));
		}
	}

	/**
	 * Holds lock for the whole send, so sends from different threads go out one at a time; the
	 * target is rebuilt from Parameter.curServer on every call.
	 */
	public void send(Msg frame, BlockingMode mode)
			throws KOTITimeoutException, KOTIConnectionClosedException {
		Log.i(TAG, "send-state3 = " + state);
		synchronized (lock) {
			int attempt;
			try {
				// Encoded with the platform default charset, which on Android is UTF-8, matching
				// how the receiver decodes replies.
				byte[] buf = frame.toString().getBytes();
				remoteEP = new InetSocketAddress(
						Parameter.curServer.localIp, GATEWAY_PORT);
				DatagramPacket p = new DatagramPacket(buf, buf.length,
						remoteEP.getAddress(), remoteEP.getPort());
				// NONBLOCKING returns after the first datagram; WAIT_FOR_ACK repeats up to
				// maxSendAttempts (3) times and stops early only if internalState reads
				// MSG_CON_PENDING or OK after a send.
				for (attempt = 0; attempt < maxSendAttempts; ++attempt) {
					Log.v(TAG,
							"sending cEMI frame, " + mode + ", attempt "
									+ (attempt + 1));
					Log.i(TAG, "send msg : " + frame.toString());
					socket.send(p);
					internalState = ACK_PENDING;
					if (mode == NONBLOCKING) {
						return;

					} else {
						Log.d(TAG, mode.toString());
						if (internalState == MSG_CON_PENDING)
							break;
						if (internalState == OK)
							break;
					}
				}

				// All three attempts used without such a state raises KOTIAckTimeoutException.
				if (attempt == maxSendAttempts) {
					KOTIAckTimeoutException e = new KOTIAckTimeoutException(
							"no acknowledge reply received");
					throw e;
				} else if (mode == WAIT_FOR_ACK)
					return;
				internalState = OK;
			} catch (IOException e) {
				close(INTERNAL, "communication failure", e);
				throw new KOTIConnectionClosedException("connection closed");
			}
		}
	}

	@Override
	public void sendMsg(Msg msg, GateWay gateWay) {
		try {
			if (socket == null) {
				Log.i(TAG, "sendMsg socket == null");
				disConnection();
				linkServer();
			} else {
				Log.i(TAG, "sendMsg socket != null");
			}
			send(msg, NONBLOCKING);
		} catch (KOTIConnectionClosedException e) {
			Log.e(TAG, "Connection Closed");
			Reconnection.state = 2;
			Reconnection.isUDPSocketClose = true;
		} catch (KOTITimeoutException e) {
			Log.e(TAG, "send timeout");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startTimeOutMonitor() {

	}

	/**
	 * Throws KOTIException when no server is chosen or the first register datagram cannot be sent;
	 * in the second case the new socket is closed first.
	 */
	@Override
	public void linkServer() throws Exception, KOTIException {
		Log.i(TAG, "lindServer方法执行");
		if (Parameter.curServer == null)
			throw new KOTIException("Parameter curServer is null");
		remoteEP = new InetSocketAddress(Parameter.curServer.localIp,
				GATEWAY_PORT);

		// Clears the closing guard and state filters left by an earlier shutdown so setState and
		// close work again on the new socket.
		internalState = CLOSED;
		updateState = true;
		closing = 0;

		try {
			stopLinkTimeOutMonitor();
			// Binds to any free local port; the register message tells the gateway that port so
			// replies come back to it.
			socket = new DatagramSocket();
			Msg msg = MsgFactory.getRegisterMsg(socket.getLocalPort());
			byte[] buf = msg.toString().getBytes();
			DatagramPacket p = null;
			p = new DatagramPacket(buf, buf.length, remoteEP.getAddress(),
					remoteEP.getPort());
			socket.send(p);
		} catch (IOException e) {
			if (socket != null)
				socket.close();
			Log.e(TAG, "communication failure on connect", e);
			throw new KOTIException(e.getMessage());
		}
		Log.i(TAG, "wait for connect response from " + remoteEP + " ...");
		// startReceiver does nothing if a receiver is still set; shutdown clears it, so after a
		// close a new one is created.
		startReceiver();
		Log.i(TAG, "linkServer-waitForStateChange-before-state = " + state);

		startLinkTimeOutMonitor();

	}

	/**
	 * The task runs at once and then every second, e.g. mTotalTime 7 reaches 0 on the seventh run,
	 * about 6 s after start; if state is still 24 then, state 23 is published, and state 21 or 22
	 * cancels the task earlier.
	 */
	private void startLinkTimeOutMonitor() {
		Log.i(TAG, "开始连接超时监测");
		mTotalTime = 7;

		mTimerTask = new TimerTask() {

			@Override
			public void run() {
				mTotalTime--;
				if (state == 21 || state == 22) {
					cancel();
				}
				Log.i(TAG, "the totalTime is = " + mTotalTime);
				if (mTotalTime == 0) {
					if (state == 24)
						fireConnectionState(23);
					cancel();
				}
			}
		};
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * Cancelling the Timer ends its background thread as well as the task, so repeated linkServer
	 * calls do not pile up timers.
	 */
	private void stopLinkTimeOutMonitor() {
		Log.i(TAG, "停止连接超时监测");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}


	@Override
	public void disConnection() {
		Log.i(TAG, "11-UDPControllSocket-disConnection");
		close(CLIENT, "requested by client", null);
	}

	/**
	 * Parses a raw string and hands it to msgProcess, a path separate from the Receiver-to-looper
	 * route used for datagrams.
	 */
	private void processMsg(String str) throws Exception {
		Msg msg = MessageParser.parseFromString(str);
		Log.i("aa", "11-UDPControllSocket-processMsg");
		msgProcess.processMsgFromServer(msg);
	}


	/**
	 * Passes null to the MsgProcess constructor; only the heartbeat hook is overridden, and it
	 * only logs.
	 */
	public class MsgDealProcess extends MsgProcess {

		public MsgDealProcess() {
			super(null);
		}

		@Override
		protected void dealHeartbeatMsg(Msg msg) {
			Log.i("aa", "11-dealHeartbeatMsg");
		}

		/**
		 * Sends the same device and logical state requests that handleService sends after
		 * registration.
		 */
		private void checkStates() {
			String rfid = Utils.getRfid();
			Msg msg = MsgFactory.getCheckDeviceStateMsg("FFFFFFFF", rfid);
			UDPControllSocket.this.sendMsg(msg, Parameter.curServer);
			msg = MsgFactory.getCheckLogicalStateMsg("FFFFFFFF", rfid);
			UDPControllSocket.this.sendMsg(msg, Parameter.curServer);
		}

		private void notifyIsConection() {

		}

	}


	/**
	 * Daemon thread that blocks on the shared socket; its buffer is reused for each packet, so the
	 * text is decoded before the next receive overwrites it.
	 */
	private final class Receiver extends Thread {
		private static final int RCV_MAXBUF = 4096;

		private volatile boolean quit;

		Receiver() {
			super("Shcp Net/IP receiver");
			setDaemon(true);
		}

		public void run() {
			final byte[] buf = new byte[RCV_MAXBUF];
			try {
				quit = false;
				while (!quit) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);

					// Only the source address is compared with the gateway endpoint, not the port;
					// packets from any other host are skipped.
					InetSocketAddress gatewayEP = remoteEP;
					if (gatewayEP == null || gatewayEP.getAddress() == null
							|| !gatewayEP.getAddress().equals(p.getAddress())) {
						Log.d(TAG, "received frame from unexpected source "
								+ p.getAddress() + " - ignored");
						continue;
					}

					byte[] data = p.getData();
					int length = p.getLength();
					Log.d(TAG, "Received DATA LENGTH = " + data.length);
					if (length > 0) {
						String receivedContent = new String(data, 0, length,
								"UTF-8");
						Log.d(TAG, "received = " + receivedContent
								+ ",length=" + length + "data length="
								+ data.length);
						try {
							Msg msg = MessageParser
									.parseFromString(receivedContent);
							if (msg != null) {
								// Frames with no body or an empty INSTP are dropped here so
								// parseService never sees them.
								if (msg.getBodylist().size() == 0) {
									Log.d(TAG,
											"received frame does not full - ignored");
									continue;
								} else {
									BODY msgBody = msg.getBodylist().get(0);
									if (msgBody.getINSTP().isEmpty()) {
										Log.d(TAG,
												"received frame with service type empty - ignored");
										continue;
									}
								}
								// Handing the message to the looper keeps parsing on this thread
								// and all handling on one other thread.
								Message message = new Message();
								message.obj = msg;
								looperThread.handler.sendMessage(message);
							} else {
								Log.d(TAG, "MSG IS NULL");
							}

						} catch (KOTIMessageFormatException e) {
							Log.w(TAG,
									"can't parse mesage.xml message format error");
						} catch (Exception e) {
							Log.w(TAG,
									"parse msg error =" + e.toString());
						}
					}
				}
			} catch (InterruptedIOException e) {
			} catch (IOException e) {
				if (!quit)
					close(INTERNAL, "receiver communication failure", e);
			} catch (Exception e) {

			}

		}

		/**
		 * The interrupt alone does not unblock a socket receive; the join waits at most 50 ms, and
		 * the socket close in shutdown ends the loop.
		 */
		void quit() {
			quit = true;
			interrupt();
			if (currentThread() != this)
				try {
					join(50);
				} catch (InterruptedException e) {

				}
		}

		private boolean checkVersion(Msg msg) {
			return true;
		}
	}

	/**
	 * Checks every 10 s whether setRequest was called within the last 10000 ms; two stale checks
	 * in a row publish state 23 and end the monitor.
	 */
	private final class HeartbeatMonitor extends Thread {

		private static final int HEARTBEAT_INTERVAL = 10;
		private static final int MAX_REQUEST_ATTEMPTS = 4;
		private static final int MAX_HEARTBEAT_LOSE_COUNT = 2;

		private long lastHeartbeatReceiveTime;
		private boolean received;
		private int counter;

		HeartbeatMonitor() {
			super("KOTInet/IP heartbeat monitor");
			setDaemon(true);
		}

		public void run() {
			try {
				if (this != Thread.currentThread()) {
					Log.i(TAG, "HeartbeatMonitor线程已被开启，不可再次启动");
					throw new RuntimeException();
				}
				Log.i(TAG, "HeartbeatMonitor");
				setRequest("");
				for (;;) {
					if (Thread.interrupted()) {
						return;
					}

					Thread.sleep(HEARTBEAT_INTERVAL * 1000);

					Log.i(TAG, "HeartbeatMonitor-isStopHeartbeatMonitor = "
							+ isStopHeartbeatMonitor);
					if (isStopHeartbeatMonitor) {
						return;
					}

					// A gap longer than 10000 ms counts as a miss; any fresher heartbeat resets
					// the count, so misses must be consecutive.
					if (System.currentTimeMillis() - lastHeartbeatReceiveTime > HEARTBEAT_INTERVAL * 1000) {
						counter++;
					} else {
						counter = 0;
					}
					Log.i(TAG, "HeartbeatMonitor-the heart beart : counter is "
							+ counter);
					if (counter >= MAX_HEARTBEAT_LOSE_COUNT) {
						counter = 0;

						fireConnectionState(23);
						// Called on its own thread, quit only sets the interrupt flag, and the
						// loop returns at the next interrupted check without joining itself.
						quit();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				interrupted();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * From another thread it interrupts the sleep and waits without a timeout for the thread
		 * to end, so shutdown and stopHeartbeatMonitor block until then.
		 */
		void quit() {
			interrupt();
			if (currentThread() != this)
				try {
					join();
				} catch (InterruptedException e) {
				}
		}

		/**
		 * Called for heartbeats and device state reports; the timestamp is written under this
		 * monitor's lock.
		 */
		void setRequest(String serverIP) {
			synchronized (this) {
				Log.i(TAG, "setRequest info : ok is " + true);
				lastHeartbeatReceiveTime = System.currentTimeMillis();
				Log.i(TAG, "setRequest info : lastHeartbeatReceiveTime = "
						+ lastHeartbeatReceiveTime);

				received = true;
				notify();
			}
		}

	}


	/**
	 * The no-argument Handler is created inside run, so it binds to this thread's Looper; handler
	 * stays null until run has started.
	 */
	private class LooperThread extends Thread {

		Handler handler;

		public LooperThread() {

		}

		@Override
		public void run() {
			Looper.prepare();
			handler = new Handler() {
				public void handleMessage(Message m) {
					Msg receiveMsg = (Msg) m.obj;
					try {
						parseService(receiveMsg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			Looper.loop();
		}
	}

	/**
	 * Resends register messages at the pace set by linkLocalConnection until stopAutoLink clears
	 * the flag, no server is chosen, or an exception ends the loop.
	 */
	private class AutoLinkThread extends Thread {

		private int intervalTime = 10;
		private int count = 0;
		private String temp = null;

		AutoLinkThread(int intervalTime) {
			this.intervalTime = intervalTime;
			// Runs on the caller's thread, so the heartbeat monitor is stopped, and joined, before
			// the auto-link thread starts.
			stopHeartbeatMonitor();
		}

		public void run() {
			try {
				if (this != Thread.currentThread()) {
					throw new RuntimeException();
				}
				AutoLinkFlag = true;
				while (AutoLinkFlag) {
					if (Parameter.curServer == null) {
						Log.i(TAG,
								"Parameter curServer is null, so stop AutoLinkThread");
						return;
					} else {
						count++;
						intervalTime = linkLocalConnection(count, intervalTime);
						Thread.sleep(intervalTime * 1000);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the static state shared by every path that calls fireConnectionState or setState.
	 */
	@Override
	public final int getState() {
		return state;
	}

}
