/*
 * Listener for relay boxes found by a search and for a box's network settings, both delivered
 * through BoxManageCallBack.
 */
package calnora.kotisuper.repeaterBox;

import calnora.kotisuper.db.BoxConfig;

public interface BoxCallBack {
	public void searchResult(BoxConfig boxConfig);

	public void getBoxNetworkMsg(BoxConfig boxConfig);
}
