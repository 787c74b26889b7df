/*
 * Owns the UDP socket on port 6902 used to broadcast requests to relay boxes and to receive their
 * replies. run binds the socket and then blocks in a receive loop that passes every datagram's
 * text to the parser handler, while sendBoxMsg sends from short-lived threads. Progress goes out
 * as state codes through ConcreteBoxObservered: 0 socket ready, 1 message sent, 3 reply from
 * another host, 5 disconnected. As an observer it resends the last sent message whenever a
 * re-search is requested.
 */
package calnora.kotisuper.repeaterBox.boxnet;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.repeaterBox.boxobserver.ConcreteBoxObserver;
import calnora.kotisuper.repeaterBox.boxobserver.ConcreteBoxObservered;
import calnora.kotisuper.utils.DataUtil;

/**
 * 通过UDP广播与中继盒子通讯
 */
public class UDPBoxSocket extends ConcreteBoxObserver implements Runnable {

	private static final String TAG = "UDPBoxSocket";

	/**
	 * Serves as both the bound port and the default destination port, so the socket also receives
	 * its own broadcasts.
	 */
	public static final int DEFAULT_PORT = 6902;
	private static final int TIMEOUT = 15000;
	private static final int MAX_DATA_PACKET_LENGTH = 8192;
	/**
	 * Buffer used by receives; each datagram is turned into a string before the next receive
	 * overwrites it.
	 */
	private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];

	// 用于结束线程中的接收循环
	private boolean start = true;

	private DatagramSocket udpSocket;
	private WifiManager manager;
	private WifiManager.MulticastLock lock;
	private Handler parserHandler;

	private String phoneIp;

	public UDPBoxSocket(Context context, Handler parserHandler) {
		this.parserHandler = parserHandler;
		manager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
		// Taken when receiving starts, so the Wi-Fi stack passes broadcast datagrams to the app.
		lock = manager.createMulticastLock("test wifi");
		// 获取手机的ip地址
		phoneIp = DataUtil.getPhoneIPAddress();
	}

	@Override
	public void run() {
		createSocket();
	}

	private void createSocket() {
		Log.i(TAG, "createSocket()");
		try {
			// If binding fails, the socket kept in Parameter.socket is reused. If there is none,
			// udpSocket stays null, the first receive throws, and the loop ends.
			udpSocket = new DatagramSocket(DEFAULT_PORT);
			if (udpSocket != null) {
				Parameter.socket = udpSocket;
			}
		} catch (Exception e) {
			if (Parameter.socket != null) {
				udpSocket = Parameter.socket;
			}
		}
		// 通知UDP 连接情况
		notifyBoxState(0);
		// Blocks this thread until the receive loop ends.
		receiver();// 等待接收信息
	}

	private void closeSocket() {
		if (udpSocket != null) {
			udpSocket.close();
		}
	}

	/**
	 * true acquires the lock. false releases it and drops the reference, so later calls do nothing
	 * and this instance cannot take the lock again.
	 */
	public void setLock(boolean isStartLock) {
		if (lock != null) {
			if (isStartLock) {
				lock.acquire();
			} else {
				lock.release();
				lock = null;
			}
		}
	}

	/**
	 * 断开通讯，关闭UDPSocket
	 */
	public void disconnect() {
		// Closing the socket makes the blocked receive throw, and that is what ends the loop;
		// clearing start alone would not wake it.
		Log.i(TAG, "断开中继盒子通讯");
		// 断开子线程中的接收数据循环
		start = false;
		// 关闭UDPSocket
		closeSocket();
		// 释放锁
		setLock(false);
		// 通知状态，断开连接
		notifyBoxState(5);
	}

	// 存放需要发送的数据
	public void sendBoxMsg(final String broadcastData) {
		// The send runs on the worker thread below, whichever thread calls this
		new Thread() {
			@Override
			public void run() {
				if (this != Thread.currentThread()) {
					throw new RuntimeException();
				}
				send(broadcastData);
			}
		}.start();
	}

	/**
	 * Needs run to have bound the socket first. Without a socket, the lock is released and nothing
	 * is sent or reported.
	 */
	private void send(String broadcastData) {
		DatagramPacket dataPacket = null;
		// 判断socket是否已经被关闭
		if (udpSocket == null) {
			if (lock != null && lock.isHeld()) {
				setLock(false);
			}
			closeSocket();
		} else {
			try {
				dataPacket = new DatagramPacket(buffer,
						MAX_DATA_PACKET_LENGTH);
				// 确定要发送包的实际长度，这样接收方才不会收到空数据
				byte[] data = broadcastData.getBytes();
				dataPacket.setData(data);
				dataPacket.setLength(data.length);
				// "host:port" of the boxes; a run on one machine points it at a stand-in
				String[] target = System.getProperty("kotisuper.box.target",
						"255.255.255.255:" + DEFAULT_PORT).split(":");
				dataPacket.setPort(Integer.parseInt(target[1]));
				InetAddress broadcastAddr = InetAddress
						.getByName(target[0]);
				dataPacket.setAddress(broadcastAddr);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			try {
				udpSocket.send(dataPacket);
				// Recorded only after a successful send, so needResearch resends the last message
				// that actually went out. The field is static and shared by all instances. The
				// state 1 that follows makes BoxStateManager start checking for replies.
				boxMsg = broadcastData;
				// 通知状态，数据已经发送
				notifyBoxState(1);
				Log.i(TAG, "11-dataPacket地址为："
						+ dataPacket.getAddress().toString());
				Log.i(TAG, "11-dataPacketsock地址为："
						+ dataPacket.getSocketAddress().toString());
			} catch (Exception e) {
				// 表示套接字拒绝访问该网络或者目标主机和网络不可达
				Log.e(TAG, e.toString());
			}
		}
	}

	private void receiver() {
		DatagramPacket recivedata = new DatagramPacket(buffer,
				MAX_DATA_PACKET_LENGTH);
		// Reset on every run, so a run after disconnect can loop again.
		start = true;
		setLock(true);
		while (start) {
			try {
				Log.i(TAG, "等待接收中继盒子相关数据...");
				// Blocks until a datagram arrives or the socket is closed.
				udpSocket.receive(recivedata);
				if (recivedata.getLength() != 0) {
					Log.i(TAG, "11-recivedata.getLength() != 0");
					String codeString = new String(buffer, 0,
							recivedata.getLength());
					Log.i(TAG, "receive msg : " + codeString);
					Log.i(TAG, "11recivedata" + "IP地址为："
							+ recivedata.getAddress().toString());
					Log.i(TAG, "11-recivedata_sock地址为："
							+ recivedata.getSocketAddress().toString());
					// 得到发送消息的ip地址，与本手机的ip地址相比较，如果相同则不通知结果
					String receiveIp = recivedata.getAddress().getHostAddress();
					// Datagrams from the phone's own address, such as its echoed broadcasts, do
					// not count as a box reply, but they are still handed to the parser.
					if (receiveIp != null && !receiveIp.equals(phoneIp)) {
						// 通知状态，中继盒子返回结果
						notifyBoxState(3);
					}

					// 发消息给handle解析发回的数据
					Message receiveMsg = new Message();
					// parserHandler must be non-null here, or the send throws and the catch ends
					// the loop.
					receiveMsg.obj = codeString;
					parserHandler.sendMessage(receiveMsg);
				} else {
					Log.i(TAG, "11-recivedata.getLength() == 0");
				}
			} catch (Exception e) {
				// 接收出错时结束接收循环
				start = false;
				// Any failure, including the close done by disconnect, ends the loop for good;
				// receiving again needs another run.
				Log.e(TAG, "11-e.toString() = " + e.toString());
				break;
			}
		}
	}

	/**
	 * Delivered to every registered observer, including BoxStateManager's getUDPBoxState.
	 */
	private void notifyBoxState(int state) {
		ConcreteBoxObservered.getInstance().notifyBoxState(state);
	}

	// 最近一次发送的消息，重新搜索时再次发送
	private static String boxMsg;

	@Override
	public void needResearch() {
		super.needResearch();
		Log.i(TAG, "need to research");
		// Resends the last successfully sent message on a new thread. BoxStateManager asks for
		// this every 2 s while no reply has come.
		sendBoxMsg(boxMsg);
	}
}
