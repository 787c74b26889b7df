/*
 * Keeps one process-wide TCP session with a remote platform. Each login first asks a configuration
 * host for the platform address. It then opens the platform socket, fetches an auth code, sends
 * the login and keeps reading reply lines. The Receiver thread parses each line into a RemoteMsg
 * and posts it to the private LooperThread, where parseService routes it to the login, logout,
 * transparent-data, gateway-status and alarm-history handlers. HeartbeatMonitor writes heartbeat
 * requests and waits for the acknowledgements that parseService passes back through setResponse.
 * The socket, stream and reader fields are shared by the caller, login, receiver and heartbeat
 * threads; disConnection tears them down and the login thread rebuilds them. Results reach
 * KOTIListener objects through a snapshot list, and some also reach an optional Android Handler.
 */
package calnora.kotisuper.net;

import Decoder.BASE64Decoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.BODY;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.body.DEVICE_STATE_UPDATE_REQ;
import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE;
import calnora.kotisuper.msgRemote.RemoteMsg;
import calnora.kotisuper.msgRemote.TV;
import calnora.kotisuper.net.remote.RemoteMsgParser;
import calnora.kotisuper.net.remote.RemoteMsgProcess;
import calnora.kotisuper.utils.MD5Code;

/**
 * 远程TCP连接类
 */
public class TCPControllSocket extends SocketClient {
	private String TAG = "TCPControllSocket";
	private Context mContext;
	private Handler handler;

	private Socket tcpSocket;                  // Socket对象
	private OutputStream tcpOutput;            // 输出流
	private InputStream tcpInput;              // 输入流
	private HeartbeatMonitor heartbeat;        // 心跳线程
	private Receiver receiver;                 // 接受命令线程
	/**
	 * Line reader over tcpInput that the Receiver and the listener thread read from. disConnection
	 * sets it to null, so the next Receiver builds a fresh one unless the login thread has already
	 * handed over its own reader.
	 */
	private BufferedReader reader;
	/**
	 * Public and static. The heartbeat thread of startListenerThread increments it once per
	 * request, and lostConnection resets it to 0.
	 */
	public static int count = 0;

	private Thread listenerThread = null;      // 远程消息监听线程
	private Thread loginThread = null;         // 登录线程
	private Thread heartbeatThread = null;     // 发送心跳包线程
	/**
	 * Read timeout in milliseconds. Only checkSocketExist applies it, so only sockets reopened
	 * there stop a blocked read after 10 s.
	 */
	private int SOCKET_TIME_OUT = 10000;    // socket超时时间
	/**
	 * 记录连接的状态
	 */
	private volatile int state = 17;
	/**
	 * Loop condition of the listener thread from startReceiveThread. disConnection clears it only
	 * after the socket closes without error.
	 */
	private boolean isSocketOpen = false;      // 监听线程是否运行
	private boolean isGetAlarmInfo = false;    // 是否开启获取历史警报信息功能
	private boolean isLogout = false;          // 是否登出远程

	/**
	 * Set while a logout request is outstanding, so that a Receiver that reaches end of stream
	 * does not relink. A LOGOUT_ACK and each new login clear it.
	 */
	private boolean isPrepareLogout = false;
	/**
	 * Loop flag of the 30-second heartbeat thread from startListenerThread. Only the remote branch
	 * of lostConnection clears it.
	 */
	public boolean threadEnd = true;

	/**
	 * Used as the what code of messages sent to handler; LOGIN_FAIL is also passed as the arg1
	 * detail of a failure.
	 */
	private final int LOGIN_SUCCESS = 1;
	private final int LOGIN_FAIL = 2;

	private String remoteAccount;
	private String remotePassword;
	/**
	 * Each reply id is its request id with bit 0x8000 set, for example LOGIN_REQ 0x1 and LOGIN_ACK
	 * 0x8001.
	 */
	public static final int LOGIN_REQ = 0x1;      // 登陆请求
	public static final int LOGIN_ACK = 0x8001;   // 登陆应答
	public static final int LOGOUT_REQ = 0x2;     // 登出请求
	public static final int LOGOUT_ACK = 0x8002;  // 登出应答
	public static final int HEARTBEAT_REQ = 0x3;  // 心跳请求
	public static final int HEARTBEAT_ACK = 0x8003;// 心跳应答
	public static final int TRANSPARENT_DATA_REQ = 0x4; // 透传下行请求
	public static final int TRANSPARENT_DATA_ACK = 0x8004; // 透传下行应答
	public static final int BEFORE_LOGIN_REQ = 0x9;         // 登录前发送的请求
	public static final int BEFORE_LOGIN_ACK = 0x8009;      // 登录前应答
	public static final int GET_AUTH_CODE_REQ = 0xa;        // 获取安全码请求
	public static final int GET_AUTH_CODE_ACK = 0x800a;     // 获取安全码应答
	public static final int ALARM_HISTORY_REQ = 0x11;  // 历史警报信息请求
	public static final int ALARM_HISTORY_ACK = 0x8011;   // 历史警报信息应答
	public static final int BROADCAST_GW_STATUS = 0xC;   // 网关状态的广播
	public static final int HEARTBEAT_STATUS_SUCCESS = 0x1;   //心跳回应成功
	public static final int HEARTBEAT_STATUS_FAILURE = 0x2;   //心跳回应失败
	public static final int HEARTBEAT_STATUS_INCOMPATIBLE = 0x3;//长连接状态不兼容

	/**
	 * Both values are Handler what codes. CONNECT_PLATFORM_FAIL is also compared against state in
	 * dealWithBroadcastGWStatus.
	 */
	public static final int CONNECT_PLATFORM_FAIL = 0x0D; //远程连接平台失败
	public static final int REMOTE_LOGIN_OUT = 0x0A; //远程登出状态

	/**
	 * Loop flag of startAutoTCPLink. stopAutoTCPLink sets it, and it is called on every heartbeat
	 * acknowledgement.
	 */
	private boolean isStopAutoTCPLink = false;
	private int SLEEP_TIME = 10 * 1000;

	/**
	 * Guarded by synchronizing on the list itself. Every change replaces listenersCopy with a new
	 * snapshot, so the fire methods iterate without a lock and can remove a listener in mid-loop.
	 */
	private final List<KOTIListener> listeners = new ArrayList<KOTIListener>();
	private List<KOTIListener> listenersCopy = new ArrayList<KOTIListener>();

	private RemoteMsgProcess mMsgProcess = new RemoteMsgProcess();
	private BASE64Decoder bASE64Decoder = new BASE64Decoder();

	/**
	 * Owns the looper on which parseService runs. Receiver posts every parsed message to its
	 * handler.
	 */
	private LooperThread looperThread;

	/**
	 * Holder idiom: the instance, and with it the looper thread, is created on the first
	 * getInstance call, and class initialisation keeps that to one instance.
	 */
	private static class SingletonHolder {
		private static final TCPControllSocket instance = new TCPControllSocket();
	}

	public static TCPControllSocket getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Starts the looper thread at construction. Its handler field is assigned inside that thread's
	 * run method.
	 */
	private TCPControllSocket() {
		looperThread = new LooperThread();
		looperThread.start();
	}


	@Override
	public final int getState() {
		return state;
	}

	/**
	 * Null is allowed. With no handler, login failures go to listeners through
	 * fireRemoteLoginResult, and startLoginThread loads stored credentials for remote users.
	 */
	public void setHandler(Handler other) {
		handler = other;
	}

	/**
	 * A null listener is ignored without a log entry; adding the same listener twice only logs.
	 */
	public void addConnectionListener(KOTIListener l) {
		if (l != null) {
			synchronized (listeners) {
				if (!listeners.contains(l)) {
					listeners.add(l);
					listenersCopy = new ArrayList<KOTIListener>(listeners);
				} else {
					Log.d(TAG, "event listener already registered");
				}
			}
		}
	}

	/**
	 * The snapshot is rebuilt only when something was actually removed.
	 */
	public void removeConnectionListener(KOTIListener l) {
		synchronized (listeners) {
			if (listeners.remove(l)) {
				listenersCopy = new ArrayList<KOTIListener>(listeners);
			}
		}
	}

	/**
	 * 推送连接状态变化事件
	 */
	public void fireConnectionState(int newstate) {
		// state is assigned before any listener is called, so a listener that calls getState
		// already sees newstate.
		state = newstate;

		ConnectionStateEvent stateEvent = new ConnectionStateEvent(this, newstate);
		// Every exception is caught so that one listener cannot stop the rest. Unlike the other
		// fire methods, a failing listener stays registered here.
		for (KOTIListener l : listenersCopy) {

			try {
				l.connectionStateChanged(stateEvent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 推送设备状态信息
	 *
	 */
	protected void fireDeviceStateUpdated(final DEVICE_STATE_UPDATE_REQ msg) {

		final DeviceStateUpdatedEvent de = new DeviceStateUpdatedEvent(this,
				msg.getTYPE(), msg.getDEVICEID(), msg.getVALUE());
		for (final KOTIListener l : listenersCopy) {
			try {
				l.deviceStateUpdated(de);
			} catch (RuntimeException e) {
				// Removing during the loop does not disturb it: the loop walks the old snapshot,
				// and removeConnectionListener installs a new list.
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}
	}

	protected void fireDeviceStateUpdated(final Msg msg) {
		final DeviceStateUpdatedEvent de = new DeviceStateUpdatedEvent(this, msg);
		for (final KOTIListener l : listenersCopy) {
			try {
				l.deviceStateUpdated(de);
			} catch (RuntimeException e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}

		}
	}

	/**
	 * 推送已接受到消息事件
	 *
	 * @param msg
	 */
	protected void fireFrameReceived(final Msg msg) {
		final FrameEvent fe = new FrameEvent(this, msg);
		for (final KOTIListener l : listenersCopy) {
			try {
				l.frameReceived(fe);
			} catch (RuntimeException e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}
	}

	/**
	 * alarmList may be empty; getHistoryAlarmList sends an empty list when the reported total is
	 * "0".
	 */
	private void fireHistoryAlarmReceived(final List<HISTORY_ALARM_RESPONSE> alarmList) {
		final HistoryAlarmEvent he = new HistoryAlarmEvent(this, alarmList);
		for (final KOTIListener l : listenersCopy) {
			try {
				l.historyAlarmReceived(he);
			} catch (RuntimeException e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}
	}

	/**
	 * 发送网关绑定信息给用户
	 */
	private void fireGateWayBindInfo(int type) {
		// The only caller passes type 1, after a successful login ack.
		final GatewayBindEvent ge = new GatewayBindEvent(this, type);
		for (final KOTIListener l : listenersCopy) {
			try {
				l.gateWayBindInfoUpdated(ge);
			} catch (Exception e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}

	}

	/**
	 * 发送远程登陆结果
	 */
	private void fireRemoteLoginResult(int status) {
		// Catches every Exception, not only RuntimeException, and drops the listener that threw.
		Log.i(TAG, "fireRemoteLoginResult");
		for (final KOTIListener l : listenersCopy) {
			try {
				l.remoteLoginResult(status);
			} catch (Exception e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}

	}

	/**
	 * 推送网络断开
	 *
	 * @param initiator 断开原因
	 * @param reason    断开说明
	 */
	private void fireConnectionClosed(int initiator, String reason) {
		final ConnectionCloseEvent ce = new ConnectionCloseEvent(this,
				initiator, reason);

		for (final KOTIListener l : listenersCopy) {
			try {
				l.connectionClosed(ce);
			} catch (RuntimeException e) {
				removeConnectionListener(l);
				Log.e(TAG, "removed event listener", e);
			}
		}
	}

	/**
	 * 开始连接远程
	 */
	@Override
	public void linkServer() {
		// Tears down any current link first, then starts an asynchronous login thread and returns
		// without waiting. Only an exception thrown on this calling thread reaches the catch and
		// fires state 11.
		try {
			lostConnection();
			startLoginThread();

		} catch (Exception e) {
			fireConnectionState(11);
			e.printStackTrace();
		}

	}

	/**
	 * 设置远程的用户名和密码
	 */
	public void setRemoteData(String username, String password) {
		this.remoteAccount = username;
		this.remotePassword = password;
	}

	@Override
	public void startTimeOutMonitor() {
	}

	/**
	 * 发送退出请求
	 */
	public void quitCurrentRemoteAccount() {
		// Makes sure a socket exists, sets isPrepareLogout so that a later end of stream does not
		// trigger a relink, and writes one LOGOUT_REQ line. On a SocketException it disconnects,
		// starts a new login and calls itself again. Every path ends by blocking the caller for
		// one second.
		try {
			Log.i(TAG, "11-Parameter.REMOTE_COM_IP = " + Parameter.REMOTE_COM_IP + ",Parameter.REMOTE_COM_IP_PORT = " + Parameter.REMOTE_COM_IP_PORT);
			checkSocketExist();
			// tcpOutput stays null here when checkSocketExist had nothing to do (no successful
			// remote login) or its reconnect failed; the request is then skipped.
			if (tcpOutput == null) {
				Log.i("aa", "11-tcpOutput == null");
				return;
			}
			isPrepareLogout = true;
			RemoteMsg LOGOUT_REQ = new RemoteMsg(); // 初始化登出请求
			LOGOUT_REQ.setCmdid(TCPControllSocket.LOGOUT_REQ);
			if (Parameter.curServer != null) {
				LOGOUT_REQ.setSinkid(Parameter.curServer.uuid);
			}

			tcpOutput.write((LOGOUT_REQ.toString() + "\r\n").getBytes("UTF-8"));
			tcpOutput.flush();
		} catch (SocketException e) {
			e.printStackTrace();
			disConnection();
			linkServer();
			quitCurrentRemoteAccount();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {

		}

	}

	/**
	 * 断开远程连接
	 */
	@Override
	public void disConnection() {
		// Order matters: the heartbeat is stopped with an unbounded join and the receiver with a
		// 50 ms join, then the streams and socket are closed. Closing them also ends a receiver
		// still blocked in readLine. State 17 fires last.
		Log.e(TAG, "closeSocketServer关闭tcp");
		if (heartbeat != null) {
			Log.i(TAG, "heartbeat != null");
			heartbeat.quit();
			heartbeat = null;
		}

		if (receiver != null) {
			Log.i(TAG, "receiver != null");
			receiver.quit();
			receiver = null;
		}

		// Dropped so that the next Receiver does not read from a stream that is about to be
		// closed.
		reader = null;
		if (tcpInput != null) {
			Log.i(TAG, "tcpInput != null");
			try {
				tcpInput.close();
				tcpInput = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}


		if (tcpOutput != null) {
			try {
				tcpOutput.close();
				tcpOutput = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (tcpSocket != null) {
			try {
				tcpSocket.close();
				tcpSocket = null;
				isSocketOpen = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.e(TAG, "closeSocketServer关闭tcp - end");
		fireConnectionState(17);
	}


	/**
	 * 发送Msg数据
	 *
	 */
	@Override
	public void sendMsg(Msg msg, GateWay gateWay) {
		// Wraps msg.remoteToString() as a TV with tag 0x27 inside a TRANSPARENT_DATA_REQ line. If
		// msg or tcpOutput is null, nothing is sent and no error is reported.
		try {
			// 将Msg封装为远程透传数据
			if (msg != null && tcpOutput != null) {
				RemoteMsg remoteMsg = new RemoteMsg();
				remoteMsg.setCmdid(TCPControllSocket.TRANSPARENT_DATA_REQ);
				if (Parameter.curServer != null) {
					remoteMsg.setSinkid(Parameter.curServer.uuid);
				}
				// 0x27 is the same tag that dealWithTransparentDataReq reads back out of incoming
				// transparent data.
				TV tv = new TV(0x27, msg.remoteToString());
				remoteMsg.addTV(tv);

				Log.i(TAG, "send remote msg = " + remoteMsg.toString());
				tcpOutput.write((remoteMsg.toString() + "\r\n").getBytes("UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a new connection to REMOTE_COM_IP on port 6902 and stores it in the shared socket and
	 * stream fields. It writes a GET_AUTH_CODE_REQ and reads one reply line, which it discards. A
	 * failed read is reported as a login failure.
	 */
	public void sendBoxMsg(String sendBoxMsg) {
		try {
			tcpSocket = new Socket();
			tcpSocket = new Socket(Parameter.REMOTE_COM_IP, 6902);
			tcpOutput = tcpSocket.getOutputStream();
			tcpInput = tcpSocket.getInputStream();
			Log.i(TAG, "tcpSocket=" + tcpSocket);

			// 初始化获取安全码发送条件
			RemoteMsg GET_AUTH_CODE_REQ = new RemoteMsg();
			if (Parameter.curServer != null) {
				GET_AUTH_CODE_REQ.setSinkid(Parameter.curServer.uuid);
			}
			Log.i(TAG, "GET_AUTH_CODE_REQ=" + GET_AUTH_CODE_REQ);
			GET_AUTH_CODE_REQ.setCmdid(TCPControllSocket.GET_AUTH_CODE_REQ);
			tcpOutput.write((GET_AUTH_CODE_REQ.toString() + "\r\n").getBytes("UTF-8"));
			Log.i(TAG, "write=");
			tcpOutput.flush();
			Log.i(TAG, "tcpInput=" + tcpInput);

			BufferedReader reader2 = new BufferedReader(new InputStreamReader(
					tcpInput, "UTF-8"));

			Log.i(TAG, "reader2=" + reader2);
			try {
				reader2.readLine();// 获取安全码应答
			} catch (Exception e) {
				LoginRemoteFailed(LOGIN_FAIL);
				e.printStackTrace();
				Log.i(TAG, "e.printStackTrace()=" + e.toString());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 发送登出请求
	 */
	public void sendLogOutReqMsg() {
		// Returns at once. A background thread opens a new connection to the platform, stores it
		// in the shared socket fields and writes one LOGOUT_REQ. No reply is read on that thread.
		new Thread() {
			@Override
			public void run() {

				try {
					Log.i(TAG, "11-Parameter.REMOTE_COM_IP = " + Parameter.REMOTE_COM_IP + ",Parameter.REMOTE_COM_IP_PORT = " + Parameter.REMOTE_COM_IP_PORT);
					tcpSocket = new Socket(Parameter.REMOTE_COM_IP, Parameter.REMOTE_COM_IP_PORT);
					tcpOutput = tcpSocket.getOutputStream();
					tcpInput = tcpSocket.getInputStream();
					if (tcpOutput != null) {
						RemoteMsg LOGOUT_REQ = new RemoteMsg(); // 初始化登出请求
						LOGOUT_REQ.setCmdid(TCPControllSocket.LOGOUT_REQ);
						if (Parameter.curServer != null) {
							LOGOUT_REQ.setSinkid(Parameter.curServer.uuid);
						}


						tcpOutput.write((LOGOUT_REQ.toString() + "\r\n").getBytes("UTF-8"));
						tcpOutput.flush();
					}
				} catch (UnsupportedEncodingException el) {
					el.printStackTrace();
				} catch (IOException el) {
					el.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 检查socket连接
	 */
	private void checkSocketExist() {
		// Reconnects only after a successful remote login and only when the socket or a stream is
		// missing. The new socket gets the 10 s read timeout, a Receiver if none exists, and a
		// fresh HeartbeatMonitor. A timeout or a refused connection sends CONNECT_PLATFORM_FAIL to
		// handler; other errors are only logged.
		if (Parameter.REMOTE_LOGIN_SUCCESS
				&& (tcpSocket == null || tcpOutput == null || tcpInput == null)) {
			Log.i(TAG, "need to new socket");
			try {
				tcpSocket = new Socket(Parameter.REMOTE_COM_IP, Parameter.REMOTE_COM_IP_PORT);
				// 远程连接超时时间
				tcpSocket.setSoTimeout(SOCKET_TIME_OUT);
				tcpOutput = tcpSocket.getOutputStream();
				tcpInput = tcpSocket.getInputStream();
				startReceiver();
				heartbeat = new HeartbeatMonitor();
				heartbeat.start();
			} catch (SocketTimeoutException e) {
				connectPlatformFailed();
			} catch (ConnectException e) {
				connectPlatformFailed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开启远程监听线程和心跳线程
	 */
	public void startListenerThread() {
		// Starts the line listener of startReceiveThread and a second heartbeat writer that sends
		// one request every 30 s while threadEnd is true.
		startReceiveThread();
		Log.e(TAG, "启动心跳threadEnd=" + threadEnd);
		threadEnd = true;
		heartbeatThread = new Thread() {
			@Override
			public void run() {
				while (threadEnd) {
					RemoteMsg HEART_BEAT_REQ = new RemoteMsg(); // 心跳
					HEART_BEAT_REQ.setCmdid(TCPControllSocket.HEARTBEAT_REQ);
					if (Parameter.curServer != null) {
						HEART_BEAT_REQ.setSinkid(Parameter.curServer.uuid);
					}
					try {
						tcpOutput.write((HEART_BEAT_REQ.toString() + "\r\n").getBytes("UTF-8"));
						Log.e(TAG, "心跳发送时间==" + System.currentTimeMillis());
						Log.e(TAG, "HEART_BEAT_REQ.toString()==" + HEART_BEAT_REQ.toString());
						count++;
						//若3次心跳没有得到回复，则远程连接赋值为本地
						if (count == 3) {
							Log.e(TAG, "count == 3丢失远程连接,赋值为本地");
							fireConnectionState(14);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// 30s发送一次心跳
					try {
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// 需要做一个判断，防止多次进入
		heartbeatThread.setName("Remote_heartbeatThread");
		// Guard against duplicates by thread name. If any live thread is already named
		// Remote_heartbeatThread, the new thread is never started; because threadEnd was just set
		// true, the old loop keeps running.
		List<String> threadNameList = new ArrayList<String>();
		Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
		Thread[] threadArray = threadSet.toArray(new Thread[threadSet.size()]);
		for (int i = 0; i < threadArray.length; i++) {
			threadNameList.add(threadArray[i].getName());
		}
		try {
			if (!threadNameList.contains("Remote_heartbeatThread")) {
				heartbeatThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取历史警报列表
	 *
	 * @param msg
	 */
	private void getHistoryAlarmList(RemoteMsg msg) {
		// Sorts the reply's TVs into parallel lists by tag, in arrival order. Entry j of states,
		// contents, alarm times and disarm times is then assembled into one
		// HISTORY_ALARM_RESPONSE.
		List<TV> tvs = msg.getBodylist();
		List<String> totalItems = new ArrayList<String>();
		List<String> states = new ArrayList<String>();
		List<String> alarmtimes = new ArrayList<String>();
		List<String> disalarmtimes = new ArrayList<String>();
		List<String> contents = new ArrayList<String>();

		for (int i = 0; i < tvs.size(); i++) {
			if (tvs.get(i).getTag() == 0x903B) {
				totalItems.add(tvs.get(i).getValue());
			} else if (tvs.get(i).getTag() == 0x903E) {
				states.add(tvs.get(i).getValue());
			} else if (tvs.get(i).getTag() == 0x9037) {
				String time = tvs.get(i).getValue();
				// Reformats 14-digit stamps, for example "12345678901234" becomes "1234-56-78
				// 90:12:34". Characters after the 14th are dropped, and shorter or empty values
				// are kept unchanged.
				if (!"".equals(time) && time.length() >= 14) {
					String newTime;
					String ymd = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
					String hms = time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
					newTime = ymd + " " + hms;
					time = newTime;
				}
				alarmtimes.add(time);
			} else if (tvs.get(i).getTag() == 0x9051) {
				String time = tvs.get(i).getValue();
				if (!"".equals(time) && time.length() >= 14) {
					String newTime;
					String ymd = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
					String hms = time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
					newTime = ymd + " " + hms;
					time = newTime;
				}
				disalarmtimes.add(time);
			} else if (tvs.get(i).getTag() == 0x9038) {
				try {
					// The content is Base64-decoded and read as UTF-8. If decoding fails, the
					// error is logged and no content is added for that TV.
					String value = new String(bASE64Decoder.decodeBuffer(tvs.get(i).getValue()), "utf-8");
					contents.add(value);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		List<HISTORY_ALARM_RESPONSE> lists = new ArrayList<HISTORY_ALARM_RESPONSE>();
		// Only the first 0x903B value is checked. If the reply has no such TV, get(0) throws, the
		// LooperThread handler logs the exception and no event fires.
		if (totalItems.get(0).equals("0")) {
			fireHistoryAlarmReceived(lists);
		} else {
			// The number of records follows the number of 0x903E entries, and each index j is also
			// read from contents, alarmtimes and disalarmtimes.
			for (int j = 0; j < states.size(); j++) {
				HISTORY_ALARM_RESPONSE response = new HISTORY_ALARM_RESPONSE();
				/** 警报内容 **/
				response.setDESCRIPTION(contents.get(j));
				/** 警报时间 **/
				response.setALARMTIME(alarmtimes.get(j));
				/** 解除警报时间 **/
				response.setDISALARMTIME(disalarmtimes.get(j));
				lists.add(response);
			}

			fireHistoryAlarmReceived(lists);
		}
	}

	public boolean isLogout() {
		return isLogout;
	}

	public void setLogout(boolean isLogout) {
		this.isLogout = isLogout;
	}




	/**
	 * 开始连接过程响应线程
	 */
	final void startReceiver() {
		// At most one Receiver runs at a time. disConnection sets the field to null, so a later
		// call starts a fresh thread.
		if (receiver == null) {
			Log.i(TAG, "receiver == null");
			receiver = new Receiver();
			receiver.start();
		} else {
			Log.i(TAG, "receiver != null");
		}
	}

	/**
	 * Runs only on the LooperThread, one message at a time in the order the Receiver read them.
	 */
	private void parseService(RemoteMsg msg)
			throws IOException {

		int cmd = msg.getCmdid();

		// A heartbeat ack also stops the startAutoTCPLink loop. heartbeat is set by the login
		// thread or by checkSocketExist before acks arrive on that connection.
		if (cmd == TCPControllSocket.HEARTBEAT_ACK) {// 心跳回应
			stopAutoTCPLink();
			heartbeat.setResponse(msg.getStatus());
			mMsgProcess.processACK(msg); // remote state and isRegistried follow the heartbeat
		} else if (cmd == TCPControllSocket.LOGIN_ACK) { // 登陆响应
			dealWithLoginAckMsg(msg);
		} else if (cmd == TCPControllSocket.LOGOUT_ACK) { // 登出响应
			// Status 1 marks the logout as accepted. The handler is told, with the raw status,
			// only while REMOTE_LOGIN_SUCCESS is set. The link is then torn down either way.
			if (msg.getStatus() == 1) {
				isLogout = true;
			} else {
				isLogout = false;
			}
			isPrepareLogout = false;
			if (handler != null) {
				if (Parameter.REMOTE_LOGIN_SUCCESS) {
					Message m = new Message();
					m.arg1 = msg.getStatus();
					m.what = REMOTE_LOGIN_OUT;
					handler.sendMessage(m);
				}
			}
			lostConnection();
		} else if (cmd == TCPControllSocket.TRANSPARENT_DATA_REQ) {
			// Transparent data goes to mMsgProcess only when no device-state event was fired from
			// it.
			if (!dealWithTransparentDataReq(msg)) {//远程透传请求
				mMsgProcess.processACK(msg); // the frames that fired no device state (password reports: tamper alarm)
			}
		} else if (msg.getCmdid() == TCPControllSocket.BROADCAST_GW_STATUS) {
			dealWithBroadcastGWStatus(msg);//网关状态广播
		} else if (cmd == ALARM_HISTORY_ACK) {
			getHistoryAlarmList(msg);//历史警报信息
		}

	}

	/**
	 * 处理登录请求返回内容
	 *
	 * @param loginAck
	 */
	private boolean dealWithLoginAckMsg(RemoteMsg loginAck) {
		// Status 1 builds the bound-gateway list and returns true. Status 2 reports failure detail
		// 0, status 3 reports LOGIN_FAIL, and both return false. Any other status returns true
		// with no change.
		Log.e(TAG, "LOGIN_ACK=" + loginAck);
		if (loginAck.getStatus() == 1) { // 登陆成功
			// Assigned directly, without notifying listeners; the fireConnectionState calls
			// further down do the notifying.
			state = 0;
			LoginRemoteSuccess();

			TV gateway_node = loginAck.get(0x900F); // 网关数据
			if (gateway_node != null) {
				Log.i(TAG, "11-gateway_node != null");
				List<TV> gateway_list = gateway_node.getChild();
				int bindGateWayCount = 0;
				boolean temp = false;
				// Clearing first means a repeated login replaces the bound list instead of
				// appending to it.
				gatewayListNone();
				for (TV tv : gateway_list) {
					// Children without 0x900D are skipped. Those kept are read for 0x900E, parsed
					// as an int status, and 0x9003 as the id.
					if (tv.get(0x900D) != null) {
						GateWay gateWay = new GateWay();
						gateWay.remoteName = tv.get(0x900D).getValue();
						gateWay.remoteStatus = Integer.parseInt(tv.get(0x900E).getValue());
						gateWay.remoteId = tv.get(0x9003).getValue();
						Log.i(TAG, "11-gateWay.remoteName = " + gateWay.remoteName + ",gateWay.remoteStatus = " +
								gateWay.remoteStatus + ",gateWay.remoteId = " + gateWay.remoteId + ",Parameter.curServer.remoteTag = "
								+ Parameter.curServer.remoteTag);

						//用于显示用户当前绑定的主机功能
						if (gateWay.remoteId.equals(Parameter.curServer.uuid)) {
							temp = true;
							Parameter.curServer.remoteName = gateWay.remoteName;
							Parameter.curServer.remoteStatus = gateWay.remoteStatus;
							Parameter.curServer.remoteId = gateWay.remoteId;

							if (Parameter.curServer.remoteTag.equals("00FF") && gateWay.remoteStatus == 1) {
								fireConnectionState(13);
							} else {
								fireConnectionState(15);
							}
						}

						Parameter.bindGateWayList.add(gateWay);
						// Keys are numbered in the order kept, so three gateways are saved as
						// bind0, bind1 and bind2, and bind_gateway_list_size is later saved as
						// "3".
						String key = "bind" + Integer.toString(bindGateWayCount++);
						KotiSuperApllication.getInstance().savePreference(key, gateWay.getBindStr());
					}
				}
				// No bound gateway matched curServer: its remote fields are cleared and state 17
				// fires.
				if (!temp) {
					setRemoteData();
					fireConnectionState(17);
				}
			} else {// 若用户未绑定主机，也告诉远程登录成功
				gatewayListNone();
			}
			KotiSuperApllication.getInstance().savePreference("bind_gateway_list_size", Integer.toString(Parameter.bindGateWayList.size()));
			int type = 1;
			fireGateWayBindInfo(type);

		} else if (loginAck.getStatus() == 2) {
			LoginRemoteFailed(0);
			return false;
		} else if (loginAck.getStatus() == 3) {
			LoginRemoteFailed(LOGIN_FAIL);
			return false;
		}
		return true;
	}

	/**
	 * 处理透传下行
	 *
	 * @param msg
	 * @return whether it fired device states to the listeners
	 */
	private boolean dealWithTransparentDataReq(RemoteMsg msg) {

		// Decodes TV 0x27 and keeps the text between the first <value> and the following </value>;
		// for "<a><value>XY</value></a>" that is "XY". If a marker is missing, substring throws,
		// the catch logs it and false is returned.
		boolean fired = false;
		Msg localMsg;
		TV tv = msg.get(0x27);
		String value = "";
		try {
			if (tv != null) {
				value = new String(bASE64Decoder.decodeBuffer(tv.getValue()), "utf-8");
				int startIndex = value.indexOf("<value>") + "<value>".length();
				Log.e("RemoteMsgProcess", "value=" + value);
				int endIndex = value.indexOf("</value>");
				String localStr = value.substring(startIndex, endIndex);
				Log.e("RemoteMsgProcess", "远程透传ack=" + localStr);
				localMsg = MessageParser.parseFromString(localStr);  //本地需要解析的数据

				Log.i(TAG, "11-processACK-processMsgFromServer");
				fireFrameReceived(localMsg);//接收远程的数据
				List<BODY> list = localMsg.getBodylist();
				int size = list.size();
				if (size > 0) {
					for (BODY l : list) {
						// device states only (TYPE 0...), as on the LAN: a password report is no device
						if (l.getINSTP().equals("DEVICESTATEUPDATEREQ") && ((DEVICE_STATE_UPDATE_REQ) l).getTYPE().startsWith("0")) { // 设备状态推送
							fireDeviceStateUpdated((DEVICE_STATE_UPDATE_REQ) l);
							fired = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fired;
	}

	/**
	 * 广播网关状态
	 *
	 * @param msg
	 */
	private void dealWithBroadcastGWStatus(RemoteMsg msg) {

		// Status 1 starts a new login unless state equals CONNECT_PLATFORM_FAIL (0x0D, that is 13,
		// the same value dealWithLoginAckMsg fires for an online "00FF" gateway). Status 2 fires
		// 15. Any other value is only stored.
		String value = msg.get(0x900E).getValue();
		Parameter.curServer.remoteStatus = Integer.parseInt(value);
		if (Parameter.curServer.remoteStatus == 1) {
			if (state != CONNECT_PLATFORM_FAIL) {
				startLoginThread();
			}

			Log.i(TAG, "the status of the host is online");
		} else if (Parameter.curServer.remoteStatus == 2) {
			fireConnectionState(15);
			Log.i(TAG, "the status of the host is not online");
		}
	}

	/**
	 * 远程连接成功后-开启ReceiveThread线程
	 */
	private void startReceiveThread() {
		// isGetAlarmInfo stays true while this listener runs. Each line is handed to
		// mMsgProcess.processACK directly rather than through parseService, and a LOGOUT_ACK is
		// additionally sent to handler.
		isGetAlarmInfo = true;
		try {
			reader = new BufferedReader(new InputStreamReader(tcpInput,
					"UTF-8"));
			isSocketOpen = true;
			Log.e(TAG, "启动远程连接的监听isSocketOpe=" + isSocketOpen);
			listenerThread = new Thread() {

				@Override
				public void run() {

					while (isSocketOpen) {
						try {
							// 接受命令
							String ack = reader.readLine();
							// A null or empty line is treated as end of stream: the link is
							// dropped and the thread ends. An IOException is only logged, and the
							// loop reads again.
							if (ack != null && !ack.isEmpty() && ack.length() != 0) {
								try {
									Log.e(TAG, "11-远程回复ack =" + ack);
									RemoteMsg revMsg = RemoteMsgParser.parseFromString(ack);
									if (revMsg.getCmdid() == LOGOUT_ACK && handler != null) {
										if (Parameter.REMOTE_LOGIN_SUCCESS) {
											Message msg = new Message();
											msg.arg1 = revMsg.getStatus();
											msg.what = REMOTE_LOGIN_OUT;
											handler.sendMessage(msg);
										}
									}
									mMsgProcess.processACK(revMsg);//解析完成了处理数据的

									Log.i("null receiver message", ack);
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
							} else {
								Log.e(TAG, "Empty message");
								lostConnection();

								return;
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					isGetAlarmInfo = false;
				}
			};

			listenerThread.start();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("jink", e.toString());
		}

	}

	/**
	 * A remote user on a local connection only disconnects. In every other case the 30-second
	 * heartbeat loop is also stopped and both heartbeat counters are reset before disconnecting.
	 */
	private void lostConnection() {
		if (Parameter.curAlmighty.user_remote && KotiSuperApllication.connectionType == Parameter.LOCAL_CONNECTION) {
			disConnection();
		} else {
			count = 0;
			threadEnd = false;// 停止发送心跳包
			disConnection();
			Parameter.REMOTE_HEART_COUNT = 0;
		}
	}

	/**
	 * 开始登录线程
	 */

	private void startLoginThread() {

		// 远程用户的用户名密码由用户自己设定，未设置handler时从本地读取
		if (Parameter.curAlmighty.user_remote) {
			// With a handler set, the caller must already have stored the remote user's
			// credentials in Parameter; without one, they are loaded from storage here.
			if (handler == null) {
				KotiSuperApllication.getInstance().getRemoteUserAndPass();
			}

		} else {
			// 底盒版本用户无需设置，使用默认账号密码
			Parameter.REMOTE_USERNAME = Parameter.curServer.uuid;
			// Users who are not remote log in with the gateway uuid as the name and a fixed
			// built-in password.
			Parameter.REMOTE_PASSWORD = "<REMOTE_DEFAULT_PASSWORD>";

		}
		Log.i(TAG, "login remote , info : username = " + Parameter.REMOTE_USERNAME);
		// Missing credentials end the attempt before any thread starts: Reconnection.state becomes
		// 5 and state 10 fires.
		if (Parameter.REMOTE_USERNAME == null || Parameter.REMOTE_USERNAME.length() == 0 ||
				Parameter.REMOTE_PASSWORD == null || Parameter.REMOTE_PASSWORD.length() == 0) {

			Log.i(TAG, "login remote failed, because the username and password are null!");
			Reconnection.state = 5;
			fireConnectionState(10);
			return;
		}

		isLogout = false;
		isPrepareLogout = false;
		// Login sequence: resolve the platform address, fetch an auth code, send the login, handle
		// its ack, then hand the reader to a Receiver and start the heartbeat.
		loginThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Proceeds whenever LoginRemoteByIp returns true, which includes a refused or
				// failed config exchange; the stored REMOTE_COM_IP and port are then used.
				if (LoginRemoteByIp()) {
					try {
						Log.e(TAG, " 获取安全码" + Parameter.REMOTE_COM_IP + ":"
								+ Parameter.REMOTE_COM_IP_PORT);
						// No read timeout is set on this socket, so each readLine below blocks
						// until a line arrives or the stream closes.
						tcpSocket = new Socket(Parameter.REMOTE_COM_IP, Parameter.REMOTE_COM_IP_PORT);
						tcpOutput = tcpSocket.getOutputStream();
						tcpInput = tcpSocket.getInputStream();
						Log.i(TAG, "tcpSocket=" + tcpSocket);

						// 初始化获取安全码发送条件
						RemoteMsg GET_AUTH_CODE_REQ = new RemoteMsg();
						Log.i(TAG, "GET_AUTH_CODE_REQ=" + GET_AUTH_CODE_REQ);
						if (Parameter.curServer != null) {
							GET_AUTH_CODE_REQ.setSinkid(Parameter.curServer.uuid);
						}
						GET_AUTH_CODE_REQ.setCmdid(TCPControllSocket.GET_AUTH_CODE_REQ);
						tcpOutput.write((GET_AUTH_CODE_REQ.toString() + "\r\n").getBytes("UTF-8"));
						Log.i(TAG, "write=");
						tcpOutput.flush();
						Log.i(TAG, "tcpInput=" + tcpInput);

						BufferedReader reader2 = new BufferedReader(new InputStreamReader(
								tcpInput, "UTF-8"));

						Log.i(TAG, "reader2=" + reader2);
						String ack = "";
						try {
							ack = reader2.readLine();// 获取安全码应答
						} catch (Exception e) {
							LoginRemoteFailed(LOGIN_FAIL);
							e.printStackTrace();
							Log.i(TAG, "e.printStackTrace()=" + e.toString());
							return;
						}

						if (ack != null) {
							RemoteMsg msg = RemoteMsgParser.parseFromString(ack);
							Log.i(TAG, "msg.getStatus=" + msg.getStatus());
							// The auth-code reply must have status 1. Its keep value and its
							// 0x901B auth code are stored for the login hash.
							if (msg.getStatus() != 1) {
								Log.i(TAG, "return");
								LoginRemoteFailed(LOGIN_FAIL);
								return;
							}
							Parameter.REMOTE_KEEP = msg.getKeep();

							TV authCodeTv = msg.get(0x901B);
							if (authCodeTv != null) {
								Parameter.REMOTE_AUTH_CODE = authCodeTv.getValue();
							}
						} else {
							LoginRemoteFailed(LOGIN_FAIL);
							Log.i(TAG, "ack=null");
							return;
						}

						Log.e(TAG, "登录REMOTE_KEEP=" + Parameter.REMOTE_KEEP + ";REMOTE_AUTH_CODE=" + Parameter.REMOTE_AUTH_CODE);

						// 初始化登录请求
						RemoteMsg LOGIN_REQ = new RemoteMsg();
						if (Parameter.curServer != null) {
							LOGIN_REQ.setSinkid(Parameter.curServer.uuid);
						}
						LOGIN_REQ.setCmdid(TCPControllSocket.LOGIN_REQ);
						TV tv = new TV(0x9001, Parameter.REMOTE_USERNAME); // 用户名
						LOGIN_REQ.addTV(tv);
						MD5Code md5 = new MD5Code();
						// The password is sent as MD5(MD5(password) + authCode), so the plain
						// password is never written and the hash changes with each issued code.
						String password_md5 = md5.getMD5ofStr(md5.getMD5ofStr(Parameter.REMOTE_PASSWORD) + Parameter.REMOTE_AUTH_CODE);
						TV passwordTv = new TV(0x9002, password_md5); // 密码
						LOGIN_REQ.addTV(passwordTv);
						Log.e(TAG, "LOGIN_REQ=" + LOGIN_REQ.toString());
						tcpOutput.write((LOGIN_REQ.toString() + "\r\n").getBytes("UTF-8"));
						tcpOutput.flush();

						ack = reader2.readLine();//登录应答
						if (ack != null) {
							RemoteMsg LOGIN_ACK = RemoteMsgParser.parseFromString(ack);
							// false comes back only for login statuses 2 and 3, and those paths
							// have already reported the failure.
							boolean loginRemoteResult = dealWithLoginAckMsg(LOGIN_ACK);//处理登录结果
							if (loginRemoteResult == false) {
								Reconnection.isNeed = true;
								Reconnection.state = 5;
								fireConnectionState(11);
								return;
							} else {
								Reconnection.isNeed = false;
								Reconnection.state = 4;
							}
						}
						Log.e(TAG, "连接上远程remoteName:" + Parameter.curServer.remoteName + ";remoteId=" + Parameter.curServer.remoteId);
						// the Receiver reads on with this reader: it may already hold the lines after the ack
						reader = reader2;
						// This starts a Receiver only if none exists; a Receiver that already
						// exists keeps reading its own stream.
						startReceiver();

						// Only one monitor is kept; checkSocketExist may replace it when it
						// reconnects.
						if (heartbeat == null) {
							heartbeat = new HeartbeatMonitor();
							heartbeat.start();
						}
					} catch (SocketTimeoutException e) {
						LoginRemoteFailed(LOGIN_SUCCESS);
					} catch (ConnectException e) {
						fireConnectionState(0);
					} catch (Exception e) {
						LoginRemoteFailed(LOGIN_FAIL);
						e.printStackTrace();
					}

				}
			}
		});
		loginThread.start();

	}

	/**
	 * 清空当前网关的远程信息
	 */
	private void setRemoteData() {
		// Clears only curServer's remote fields; bindGateWayList is kept.
		if (Parameter.curServer != null) {
			Parameter.curServer.remoteName = "";
			Parameter.curServer.remoteStatus = 0;
			Parameter.curServer.remoteId = "";
		}
	}

	/**
	 * 清空绑定网关列表及当前网关的远程信息
	 */
	private void gatewayListNone() {
		// Used before rebuilding the bound list and when the login ack carries no gateway node.
		Parameter.bindGateWayList.clear();
		if (Parameter.curServer != null) {
			Parameter.curServer.remoteName = "";
			Parameter.curServer.remoteStatus = 0;
			Parameter.curServer.remoteId = "";
		}
	}

	/**
	 * Opens a short-lived socket to the config host and sends BEFORE_LOGIN_REQ with type "2" and
	 * the gateway uuid. It reads one line and closes the socket. A reply with status 1 overwrites
	 * and saves the platform IP (0x203) and port (0x204) that it carries. Only a host-name lookup
	 * failure or a reply status other than 1 returns false.
	 */
	private boolean LoginRemoteByIp() {
		InetAddress ip;
		try {
			ip = InetAddress.getByName(Parameter.REMOTE_CONFIG_HOST); // 远程前置机地址
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, " 获得前置机ip失败");
			return false;
		}

		try {
			Log.e(TAG, " 获得前置机ip和端口:" + ip + ":" + Parameter.REMOTE_CONFIG_IP_PORT);
			Socket socket = new Socket(ip, Parameter.REMOTE_CONFIG_IP_PORT);

			OutputStream output = socket.getOutputStream();
			InputStream input = socket.getInputStream();

			RemoteMsg BEFORE_LOGIN_REQ = new RemoteMsg(); // 登录前的请求
			if (Parameter.curServer != null) {
				BEFORE_LOGIN_REQ.setSinkid(Parameter.curServer.uuid);
			}
			BEFORE_LOGIN_REQ.setCmdid(TCPControllSocket.BEFORE_LOGIN_REQ);

			TV tv = new TV(0x200, "2");     // 类型
			BEFORE_LOGIN_REQ.addTV(tv);
			tv = new TV(0x9001, Parameter.curServer.uuid); // 用户名
			BEFORE_LOGIN_REQ.addTV(tv);
			output.write((BEFORE_LOGIN_REQ.toString() + "\r\n").getBytes("UTF-8"));

			output.flush();

			BufferedReader bufReader = new BufferedReader(
					new InputStreamReader(input));
			String ack = bufReader.readLine();

			output.close();
			socket.close();

			if (ack != null) {
				RemoteMsg msg = RemoteMsgParser.parseFromString(ack);
				if (msg.getStatus() != 1) {
					LoginRemoteFailed(LOGIN_FAIL);
					return false;
				}

				TV comIpTv = msg.get(0x203); // IP配置
				TV comIpPortTv = msg.get(0x204);// Port配置

				if (comIpTv != null) {
					Parameter.REMOTE_COM_IP = comIpTv.getValue();
					KotiSuperApllication.getInstance().savePreference("remote_com_ip", Parameter.REMOTE_COM_IP);
				}
				if (comIpPortTv != null) {
					Parameter.REMOTE_COM_IP_PORT = Integer.parseInt(comIpPortTv.getValue());
					KotiSuperApllication.getInstance().savePreference("remote_com_ip_port",
							Parameter.REMOTE_COM_IP_PORT);
				}
			}
		} catch (ConnectException e) {
			//-- 远程不能连接，和网关状态一样，为本地连接
			fireConnectionState(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	/**
	 * 连接平台失败
	 */
	private void connectPlatformFailed() {
		// Does nothing when no handler is set.
		if (handler != null) {
			handler.sendEmptyMessage(CONNECT_PLATFORM_FAIL);
		}
	}


	/**
	 * Clears REMOTE_LOGIN_SUCCESS. Remote users with a handler get a LOGIN_FAIL message carrying
	 * value; with no handler, listeners get remoteLoginResult; a user who is not remote and has a
	 * handler gets neither. Reconnection is then marked as needed and state 11 fires.
	 */
	private void LoginRemoteFailed(int value) {
		Parameter.REMOTE_LOGIN_SUCCESS = false;

		if (Parameter.curAlmighty.user_remote && handler != null) {
			Message msg = new Message();
			msg.what = LOGIN_FAIL;
			msg.arg1 = value;
			handler.sendMessage(msg);
		} else if (handler == null) {
			// a saved account refused: the screens show the account error (remoteLoginResult)
			fireRemoteLoginResult(value);
		}
		Reconnection.isNeed = true;
		Reconnection.state = 5;//重连状态失败
		fireConnectionState(11);
	}

	/**
	 * Unlike a failure, a success fires no connection state here; dealWithLoginAckMsg handles that
	 * afterwards.
	 */
	private void LoginRemoteSuccess() {
		Parameter.REMOTE_LOGIN_SUCCESS = true;
		if (Parameter.curAlmighty.user_remote && handler != null) {
			handler.sendEmptyMessage(LOGIN_SUCCESS);
		}
		Reconnection.isNeed = false;
		Reconnection.state = 4;//重连状态成功
	}

	/**
	 * 获取历史警报信息
	 *
	 * @param position
	 */
	public void sendAlarmHistoryReq(int position) {
		// Asks for rows position through position + 4, so position 10 requests rows 10 to 14. The
		// reply arrives as ALARM_HISTORY_ACK and is handled by getHistoryAlarmList on the looper
		// thread.
		try {
			checkSocketExist();
			if (tcpOutput != null) {
				RemoteMsg ALARM_HISTORY_REQ = new RemoteMsg(); // 历史警报信息
				ALARM_HISTORY_REQ.setCmdid(TCPControllSocket.ALARM_HISTORY_REQ);
				if (Parameter.curServer != null) {
					ALARM_HISTORY_REQ.setSinkid(Parameter.curServer.uuid);
				}
				TV tv = new TV(0x903E, "4"); // 获取未解除警报
				ALARM_HISTORY_REQ.addTV(tv);
				TV startRow_TV = new TV(0x9039, position + "");
				ALARM_HISTORY_REQ.addTV(startRow_TV);
				TV endRow_TV = new TV(0x903A, (position + 4) + "");
				ALARM_HISTORY_REQ.addTV(endRow_TV);
				Log.i(TAG, "ALARM_HISTORY_REQ.toString() = " + ALARM_HISTORY_REQ.toString());
				tcpOutput.write((ALARM_HISTORY_REQ.toString() + "\r\n").getBytes("UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开启发送获取安全码、登陆线程、前置机的线程，10s/次
	 */
	public void startAutoTCPLink() {
		// Each pass clears handler, so failures go to listeners and credentials load from storage,
		// then calls linkServer and sleeps 10 s. Every call starts another loop, and all loops
		// share isStopAutoTCPLink.
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Holds when the thread was started, and throws if run() is called directly from
				// another thread.
				if (this != Thread.currentThread()) {
					throw new RuntimeException();
				}
				isStopAutoTCPLink = false;
				while (!isStopAutoTCPLink) {
					setHandler(null);
					linkServer();
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (isStopAutoTCPLink) {
						Log.i(TAG, "exit the thread of autoTCPLink");
					} else {
						Log.i(TAG, "continue the thread of autoTCPLink");
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * 停止获取安全码、登陆线程
	 */
	public void stopAutoTCPLink() {
		isStopAutoTCPLink = true;
	}

	public boolean getStopAutoTCPLink() {
		return isStopAutoTCPLink;
	}

	/**
	 * 接收远程数据的线程
	 *
	 */
	private final class Receiver extends Thread {
		private volatile boolean quit = false;

		Receiver() {
			super("ShcpNet/IP receiver");
			// Daemon threads do not keep the process alive.
			setDaemon(true);
		}

		@Override
		public void run() {
			try {

				if (tcpInput == null) {
					Log.i(TAG, "receive - > tcpInput == null");
					return;
				}

				// Reuses the reader the login thread handed over, so lines already buffered after
				// the login ack are not lost.
				if (reader == null) {
					reader = new BufferedReader(new InputStreamReader(tcpInput, "UTF-8"));
				}

				if (reader == null) {
					Log.i(TAG, "receive - > reader == null");
					return;
				}

				while (!quit) {

					if (reader == null) {
						Log.i(TAG, "receive - > reader == null");
						return;
					}


					Log.i(TAG, "等待接收TCP数据...");
					String receiveContent = reader.readLine();
					Log.d(TAG, "Receive Content:" + receiveContent);

					try {
						// End of stream. A relink starts only if the network type is not -1, no
						// logout is pending and a login had succeeded; the loop ends in every
						// case.
						if (receiveContent == null || receiveContent.length() == 0) {
							if (KotiSuperApllication.netType != -1) {
								if (!isPrepareLogout && Parameter.REMOTE_LOGIN_SUCCESS) { //手动退出远程账户时需要不能执行此语句
									setHandler(null);
									linkServer();
								}
							}
							break;

						}

						RemoteMsg revMsg = RemoteMsgParser
								.parseFromString(receiveContent);

						// Unparseable lines are skipped without stopping the read loop.
						if (revMsg == null) {
							continue;
						}
						Message message = new Message();
						message.obj = revMsg;
						// Parsing stays on this thread; handling moves to the looper thread, so a
						// slow handler does not delay reading.
						looperThread.handler.sendMessage(message);

					} catch (Exception e) {
						if (e.getMessage() != null) {
							Log.d(TAG, "received invalid frame, item "
									+ e.getMessage(), e);
						} else {
							Log.d(TAG, "received invalid frame", e);
						}
					}
				}
			} catch (InterruptedIOException ex) {
				// ignore, will terminate on next iteration
			} catch (IOException ex) {
				// A read error that is not caused by quit fires state 14.
				if (!quit) {
					//-- 用户连接远程时的监听
					fireConnectionState(14);
				}
			}
		}

		/**
		 * Waits at most 50 ms, so a readLine that is still blocked may keep the thread alive until
		 * disConnection closes the stream right afterwards.
		 */
		void quit() {
			quit = true;
			interrupt();
			if (currentThread() != this) {
				try {
					join(50);
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}

	}

	/**
	 * 远程心跳监测线程
	 *
	 */
	private final class HeartbeatMonitor extends Thread {
		/**
		 * Read and written only while holding this monitor's lock.
		 */
		private boolean received;
		private static final int MAX_REQUEST_ATTEMPTS = 4;
		private static final int CONNECTIONSTATE_REQ_TIMEOUT = 10; // seconds
		private static final int HEARTBEAT_INTERVAL = 25; // seconds

		HeartbeatMonitor() {
			super("Shcp Net/IP heartbeat monitor");
			setDaemon(true);
		}

		@Override
		public void run() {
			// Every 25 s it sends up to 4 requests and waits up to 10 one-second ticks for each.
			// In the worst case that is 25 + 4 × 10 = 65 s of silence before state 14 fires once
			// and the thread ends.
			RemoteMsg HEART_BEAT_REQ = new RemoteMsg(); // 心跳

			HEART_BEAT_REQ.setCmdid(TCPControllSocket.HEARTBEAT_REQ);
			if (Parameter.curServer != null) {
				HEART_BEAT_REQ.setSinkid(Parameter.curServer.uuid);
			}

			try {
				byte[] buf = (HEART_BEAT_REQ.toString() + "\r\n").getBytes("UTF-8");
				do {
					sleep(HEARTBEAT_INTERVAL * 1000);
					for (int attempt = 0; attempt < MAX_REQUEST_ATTEMPTS; attempt++) {
						Log.d(TAG, "sending connection state request, attempt "
								+ (attempt + 1));
						synchronized (this) {
							received = false;
							// May reopen the socket first when a stream field has been cleared.
							checkSocketExist();

							tcpOutput.write(buf);
							for (int n = 0; n < CONNECTIONSTATE_REQ_TIMEOUT; n++) {
								// wait releases the lock, so setResponse on the looper thread can
								// set received and wake this thread early.
								wait(1000);
								if (received) {
									break;
								}
							}

							if (received) {
								break;
							}
						}
					}
				} while (received);

				fireConnectionState(14);
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "send heartbeat error:" + e.toString());
			} catch (InterruptedException ex) {
			} catch (IOException ex) {
				fireConnectionState(14);
			}
		}

		/**
		 * The join has no timeout; the interrupt ends a sleep or wait in progress.
		 */
		void quit() {
			interrupt();
			if (currentThread() != this) {
				try {
					join();
				} catch (InterruptedException e) {
					// ignore
				}
			}
		}

		/**
		 * Only status 1 counts as received. Any status wakes the waiter, so a non-1 reply just
		 * shortens the current one-second tick.
		 */
		void setResponse(int status) {
			boolean ok = (status == 1);
			synchronized (this) {
				if (ok) {
					received = true;
				}
				notify();
			}

			if (!ok) {
				Log.d(TAG, "connection state response status: " + status);
			}
		}

	}

/**
 * Prepares a looper on its own thread and creates handler there, so handleMessage, and with it
 * parseService, always runs on this thread.
 */
private class LooperThread extends Thread {

	Handler handler;

	public LooperThread() {
	}

	@Override
	public void run() {
		Looper.prepare();

		handler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				// Only Receiver posts to this handler, and it always puts a RemoteMsg in obj.
				// Exceptions are logged so that the looper keeps running.
				RemoteMsg remoteMsg = (RemoteMsg) m.obj;
				try {
					parseService(remoteMsg);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		};
		Looper.loop();
	}

}
}
