/*
 * Builds outgoing messages. Each one gets a fresh serial number and timestamp from BoxMsg, and all
 * but the search request carry the target box ID as DEVICEID. The search request keeps BoxMsg's
 * default DEVICEID.
 */
package calnora.kotisuper.repeaterBox.boxmsg;

/**
 * 用于产生与盒子网络通讯的消息
 * */
public class BoxMsgFactory {

	/**
	 * UDP搜索中继盒子
	 * */
	public static BoxMsg getSearchBoxReqMsg() {
		BoxMsg boxMsg = new BoxMsg();
		boxMsg.setINSTP(BoxInstp.DEVICE_FIND_REQ);
		return boxMsg;
	}
	
	/**
	 * UDP向中继盒子发送注册信息
	 * */
	public static BoxMsg getRegisterMagicTouchReqMsg(String boxId) {
		BoxMsg boxMsg = new BoxMsg();
		boxMsg.setDEVICEID(boxId);
		boxMsg.setINSTP(BoxInstp.REGISTER_MAGIC_TOUCH_REQ);
		return boxMsg;
	}
	
	/**
	 * UDP获取中继盒子的网络配置信息
	 * */
	public static BoxMsg getGatewayCFGMsg(String boxId) {
		BoxMsg boxMsg = new BoxMsg();
		boxMsg.setDEVICEID(boxId);
		boxMsg.setINSTP(BoxInstp.GATEWAY_CFG_GET);
		return boxMsg;
	}
	
	/**
	 * 发送心跳信息
	 * */
	public static BoxMsg getHeartBeatMsg(String boxId) {
		BoxMsg boxMsg = new BoxMsg();
		boxMsg.setDEVICEID(boxId);
		boxMsg.setINSTP(BoxInstp.HEARTBEAT);
		return boxMsg;
	}

}
