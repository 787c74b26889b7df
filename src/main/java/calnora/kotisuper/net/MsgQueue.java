/*
 * Polling worker: addMsg appends serial-number strings to a queue, and the thread started by
 * startDealWithThread removes one entry per 5 ms pass and hands it to the subclass's dealWithMsg.
 * The queue is static, so all instances share it and any instance's thread may consume entries
 * added through another. stopDealWithThread clears the flag and waits for the loop to exit.
 */
package calnora.kotisuper.net;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public abstract class MsgQueue {
	private static ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<String>();
	volatile boolean flag;
	private Thread mThread;
	private String TAG = "MsgQueue";

	public void startDealWithThread() {
		if (mThread == null || mThread.isAlive() == false) {
			flag = true;
			mThread = new DealWithThread();
			mThread.start();
		}
	}

	public void stopDealWithThread() {
		flag = false;
		if (mThread != null && mThread.isAlive()) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void addMsg(String seriaNum) {
		queue.add(seriaNum);
	}

	public void clearQueue() {
		queue.clear();
	}

	public abstract void dealWithMsg(String seriaNum);

	class DealWithThread extends Thread {
		@Override
		public void run() {
			String msg;
			Log.e(TAG, "startDealWithThread");
			while (flag == true) {
				if (!queue.isEmpty()) {
					msg = queue.poll();
					Log.d("DealWithThread", msg);
					dealWithMsg(msg);

				}
				try {
					TimeUnit.MILLISECONDS.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.e(TAG, "DealWithThread  end");
		}
	}
}
