/*
 * Process-wide relay that forwards box search results and network settings from the message parser
 * to one registered listener.
 */
package calnora.kotisuper.repeaterBox;

import calnora.kotisuper.db.BoxConfig;

public class BoxManageCallBack {

	private volatile static BoxManageCallBack instance;
	private BoxCallBack mBoxCallBack;

	private BoxManageCallBack() {

	}

	/**
	 * Double-checked locking: the volatile field makes the fully built instance visible to other
	 * threads.
	 */
	public static BoxManageCallBack getInstance() {
		if (instance == null) {
			synchronized (BoxManageCallBack.class) {
				if (instance == null) {
					instance = new BoxManageCallBack();
				}
			}
		}
		return instance;
	}

	/**
	 * Replaces any earlier listener. It must be set before a box reply arrives, because the
	 * forwarding methods call it directly.
	 */
	public void setBoxCallBack(BoxCallBack mBoxCallBack) {
		this.mBoxCallBack = mBoxCallBack;
	}

	/**
	 * Called from the parser's looper thread, so the listener runs there and not on the UI thread.
	 */
	public void searchResult(BoxConfig boxConfig) {
		mBoxCallBack.searchResult(boxConfig);
	}

	public void getBoxNetworkMsg(BoxConfig boxConfig) {
		mBoxCallBack.getBoxNetworkMsg(boxConfig);
	}
}
