/*
 * Listens for UDP datagrams on port 6899 on one shared background thread. It queues each complete
 * XML packet from the current server, and the queue's handler parses it and passes it to
 * MsgProcess. Right after queueing, the receiving thread also gives MsgProcess the packet's serial
 * number. Closing the socket broadcasts a data_update intent, whether the loop ended or failed.
 */
package calnora.kotisuper.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;

public class RegThreadListenerThread extends Thread {

	private static final String MSG_START = "<?xml";
	private static final String MSG_END = "</PACKET>";
	DatagramSocket mListenerSocket;
	boolean threadFlag = true;
	static RegThreadListenerThread regThreadListenerThread = null;
	private MsgProcess msgProcess;
	Context ctx;
	ManageMsgQueue manageMsgQueue;

	private RegThreadListenerThread(Context ctx) {
		msgProcess = MsgProcess.getInstance(ctx);
		manageMsgQueue = new ManageMsgQueue();
		this.ctx = ctx;
	}

	public static RegThreadListenerThread getInstance(Context ctx) {
		// a thread whose run has ended cannot start again: the next listener is a new one
		if (regThreadListenerThread == null || regThreadListenerThread.getState() == State.TERMINATED) {
			regThreadListenerThread = new RegThreadListenerThread(ctx);
		}
		return regThreadListenerThread;
	}

	class ManageMsgQueue extends MsgQueue {
		@Override
		public void dealWithMsg(String msg) {
			try {
				// Parse or processing failures are printed and swallowed here rather than
				// rethrown.
				processMsg(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void run() {
		super.run();
		try {
			mListenerSocket = new DatagramSocket(6899);
			while (threadFlag) {
				StringBuffer msgbuffer = null;
				// receive cuts off any payload beyond 10000 bytes, so this size bounds one packet.
				byte[] buf = new byte[10000];
				DatagramPacket dgp = new DatagramPacket(buf, buf.length);
				dgp.setLength(buf.length);
				mListenerSocket.receive(dgp);
				String xmlString = new String(dgp.getData(), 0, dgp.getLength());
				Log.e("RegThreadListenerThread", "6899:" + xmlString);

				// msgbuffer is recreated as null on each pass, so text is kept only from a
				// datagram that itself contains the start marker.
				if (xmlString.contains(MSG_START)) {
					msgbuffer = new StringBuffer();

				}
				if (msgbuffer != null)
					msgbuffer.append(xmlString);
				// A packet is queued only when that same datagram also holds the end marker and
				// came from Parameter.curServer.localIp; a datagram with both tags from another
				// host is ignored.
				if (xmlString.contains(MSG_END)
						&& dgp.getAddress().getHostAddress()
								.equals(Parameter.curServer.localIp)) {
					if (msgbuffer != null) {
						String msgString = msgbuffer.toString();
						manageMsgQueue.addMsg(msgString);
						String serialNum = msgProcess
								.getSerialNumber(msgString);
						msgProcess.dealMsgSerialNum(serialNum);
					}
				}
			}
			closeListenerSocket();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeListenerSocket();
		}
	}

	@Override
	public synchronized void start() {
		// Calling start on a running listener does nothing instead of throwing
		// IllegalThreadStateException.
		if (!isAlive()) {
			super.start();
		}

	}

	private void closeListenerSocket() {

		// The isClosed check means the two calls, from the loop exit and from finally, close the
		// socket and broadcast only once.
		if (mListenerSocket != null && !mListenerSocket.isClosed()) {
			Log.e("RegThreadListenerThread", "mListenerSocket.close()");
			mListenerSocket.close();
			Intent it = new Intent("data_update");
			it.putExtra("message_type",
					"message_type");
			ctx.sendBroadcast(it);
		}
	}

	private void processMsg(String xmlString) throws Exception {

		Msg msg = MessageParser.parseFromString(xmlString);
		Log.i("aa", "11-RegThreadListenerThread-processMsg");
		msgProcess.processMsgFromServer(msg);
	}

	public void setThreadFlag(boolean flag) {
		this.threadFlag = false;
	}

}
