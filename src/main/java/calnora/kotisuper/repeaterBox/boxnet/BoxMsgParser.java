/*
 * Runs a looper thread that decodes JSON datagram text handed over by UDPBoxSocket and acts on box
 * replies according to their INSTP. Find replies and configuration replies become BoxConfig
 * objects passed to BoxManageCallBack. A registration reply makes it send a configuration request
 * and a heartbeat back through the UDPBoxSocket given to setUDPSocket. Start the thread and wait
 * until parserHandler is non-null before handing it to UDPBoxSocket.
 */
package calnora.kotisuper.repeaterBox.boxnet;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import calnora.kotisuper.db.BoxConfig;
import calnora.kotisuper.repeaterBox.BoxManageCallBack;
import calnora.kotisuper.repeaterBox.boxmsg.BoxInstp;
import calnora.kotisuper.repeaterBox.boxmsg.BoxMsg;
import calnora.kotisuper.repeaterBox.boxmsg.BoxMsgFactory;
import calnora.kotisuper.repeaterBox.boxmsg.body.GATEWAY_CFG_GET_ACK;
import calnora.kotisuper.utils.DataUtil;

import org.json.JSONObject;

/**
 * 解析从UDPSocket传递过来的消息
 * */
public class BoxMsgParser extends Thread {

	/**
	 * Null until run has prepared the looper; volatile so that other threads see the assignment.
	 */
	public volatile Handler parserHandler;

	private UDPBoxSocket mUDPBoxSocket;
	private static final String TAG = "BoxMsgParser";

	public void setUDPSocket(UDPBoxSocket udpBoxSocket) {
		mUDPBoxSocket = udpBoxSocket;
	}

	@Override
	public void run() {
		Looper.prepare();
		// Created after Looper.prepare, so messages are handled one at a time on this thread.
		// msg.obj must be the received string.
		parserHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "开始解析与中继盒子有关的数据");
				parseMsg((String) msg.obj);
			}
		};
		Looper.loop();
	}

	/**
	 * Expects HEAD.DEVICEID and BODY.INSTP. A missing key, or text that is not JSON, throws and is
	 * only logged. Unknown INSTP values are ignored, including this app's own requests when they
	 * are echoed back.
	 */
	private void parseMsg(String msg) {
		try {
			JSONObject obj = new JSONObject(msg);
			String bodyStr = obj.get("BODY").toString();
			JSONObject bodyObj = new JSONObject(bodyStr);
			String instp = bodyObj.get("INSTP").toString();
			String headStr = obj.get("HEAD").toString();
			String boxId = new JSONObject(headStr).get("DEVICEID").toString();
			Log.i(TAG, "receive the box msg is " + instp);
			if (instp.equals(BoxInstp.DEVICE_FIND_ACK)) {
				// 处理查找中继盒子的回应
				dealWithDeviceFindAckMsg(bodyObj, boxId);
			} else if (instp.equals(BoxInstp.REGISTER_MAGIC_TOUCH_ACK)) {
				// 成功连上中继盒子，开始发送获取中继盒子网络连接信息的消息
				dealWithRegisterMagicTouchAck(boxId);
			} else if (instp.equals(BoxInstp.GATEWAY_CFG_GET_ACK)) {
				// 将获取到的中继盒子网络信息传递到UI层
				dealWithGatewayCFGGetAck(bodyObj, boxId);
			} else if (instp.equals(BoxInstp.HEARTBEAT_ACK)) {
				// 收到中心盒子心跳包的处理
				dealWithHeartBeatAck();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dealWithDeviceFindAckMsg(JSONObject bodyObj, String boxId) {
		try {
			// A reply whose body IP equals the phone's address is dropped. Otherwise the box is
			// reported with its name first set to its ID.
			String ip = bodyObj.get("IP").toString();
			Log.i("aa", "11-ip = " + ip);
			String phoneIp = DataUtil.getPhoneIPAddress();
			if (!ip.equals(phoneIp)) {
				BoxConfig boxConfig = new BoxConfig();
				boxConfig.setIp(ip);
				boxConfig.setBoxId(boxId);
				boxConfig.setBoxName(boxId);
				BoxManageCallBack.getInstance().searchResult(boxConfig);
				Log.i(TAG, "11-deviceId = " + boxId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dealWithRegisterMagicTouchAck(String boxId) {
		// 连接成功后，自动向中继盒子发送获取网络配置的消息
		Log.i(TAG, "发送获取中继盒子网络配置信息的信息");
		// Each send runs on its own thread, so the configuration request and the heartbeat have no
		// fixed order on the wire. Whichever goes out last becomes the message resent on a
		// re-search.
		BoxMsg boxMsg = BoxMsgFactory.getGatewayCFGMsg(boxId);
		mUDPBoxSocket.sendBoxMsg(boxMsg.toString());
		Log.i(TAG, "发送获取中继盒子心跳的信息");
		boxMsg = BoxMsgFactory.getHeartBeatMsg(boxId);
		mUDPBoxSocket.sendBoxMsg(boxMsg.toString());
	}

	private void dealWithGatewayCFGGetAck(JSONObject bodyObj, String boxId) {
		BoxConfig boxConfig = new BoxConfig();
		boxConfig.setBoxId(boxId);
		boxConfig.setIp(getJsonBodyValue(bodyObj, GATEWAY_CFG_GET_ACK.IP));
		// A missing PORT or PLATFPORT gives an empty string, so parseInt throws
		// NumberFormatException and parseMsg's catch swallows it; no callback is made then.
		// Missing text fields are stored as empty strings.
		boxConfig.setPort(Integer.parseInt((getJsonBodyValue(bodyObj, GATEWAY_CFG_GET_ACK.PORT))));
		boxConfig.setMask(getJsonBodyValue(bodyObj, GATEWAY_CFG_GET_ACK.MASK));
		boxConfig.setPlatformaddr(getJsonBodyValue(bodyObj, GATEWAY_CFG_GET_ACK.PLATF));
		boxConfig.setPlatformport(Integer.parseInt((getJsonBodyValue(bodyObj, GATEWAY_CFG_GET_ACK.PLATFPORT))));
		BoxManageCallBack.getInstance().getBoxNetworkMsg(boxConfig);
	}

	/**
	 * Returns the value as text, or an empty string when the key is absent, since JSONObject.get
	 * throws for a missing key.
	 */
	private String getJsonBodyValue(JSONObject bodyObj, String key) {
		String value = "";
		try {
			value = bodyObj.get(key).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	private void dealWithHeartBeatAck() {
		
	}
}
