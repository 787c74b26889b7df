/*
 * Watches box state codes from the observer and, after each send, polls every 2 s for a reply,
 * asking for a re-search until a box answers or the retries run out. UDPBoxSocket reports state 1
 * after a send and state 3 when a datagram comes from another host. These codes reach
 * getUDPBoxState and are posted to the handler, which flips the shared searchResult flag or starts
 * a checker thread. On timeout the checker broadcasts state 4 through ConcreteBoxObservered.
 */
package calnora.kotisuper.repeaterBox;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import calnora.kotisuper.repeaterBox.boxobserver.BoxStateEvent;
import calnora.kotisuper.repeaterBox.boxobserver.ConcreteBoxObserver;
import calnora.kotisuper.repeaterBox.boxobserver.ConcreteBoxObservered;

/**
 * 该类负责中继盒子搜索状态的管理
 * */
public class BoxStateManager extends ConcreteBoxObserver {

	private static final String TAG = "BoxStateManager";

	// 2s的延时
	private static final int TIME_DOWN = 2000;

	private boolean searchResult;

	public BoxStateManager() {
	}

	/**
	 * Bound to the looper of the thread that constructs this object, so state changes are applied
	 * there. Codes other than 1 and 3, such as 4 and 5, fall through the switch and are ignored.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// 中继盒子返回结果
				searchResult = true;
				break;
			case 1:
				// 消息已发送，开始检查搜索结果
				searchResult = false;
				checkSearchResult();
				break;
			}
		}

	};

	@Override
	public void getUDPBoxState(BoxStateEvent event) {
		super.getUDPBoxState(event);
		int boxState = event.getBoxState();
		Log.i(TAG, "receive the box state : " + boxState);
		// The state code is used directly as the message's what value.
		mHandler.sendEmptyMessage(boxState);
	}

	/**
	 * 开始检查
	 * */
	private void checkSearchResult() {
		Log.i(TAG, "start to check search result");
		Thread thread = new Thread() {

			@Override
			public void run() {
				// run throws if it is called directly instead of through start.
				if (this != Thread.currentThread()) {
					throw new RuntimeException();
				}
				// 当失败次数到达一定次数后停止搜索并停止检查
				int count = 0;
				// count goes from 0 to 8, so there are nine 2 s waits and nine re-search requests,
				// about 18 s, before the timeout is reported.
				while (true) {
					try {
						Thread.sleep(TIME_DOWN);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.i(TAG, "the value of searchResult is " + searchResult);
					if (searchResult) {
						Log.i(TAG, "stop check search result");
						return;
					}
					// 开始重新发信息
					Log.i(TAG, "research");
					// Reaches every observer's needResearch; UDPBoxSocket answers by resending its
					// last sent message.
					ConcreteBoxObservered.getInstance().notifyNeedResearch();
					if (count == 8) {
						break;
					}
					count++;
				}
				// 搜索时间过期，返回搜索超时
				Log.i(TAG, "serach box --- time out");
				// 将超时状态通知给观察者
				ConcreteBoxObservered.getInstance().notifyBoxState(4);
			}
		};
		thread.start();
	}

}
