/*
 * Assembles the packets the app sends and the replies it returns. Each builder makes a fresh Msg,
 * adds one or more body objects filled from its arguments, and returns it. Request builders call
 * updateSERIALNUM, which consumes the next value of Msg's shared counter, and many also mark the
 * message for resending. Reply builders instead copy ID and SERIALNUM from the received message so
 * the answer matches it. Most device commands go through getDeviceControlReq and differ only in
 * the control type code and value passed.
 */
package calnora.kotisuper.msg.base;

import android.util.Log;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.body.DEVICE_CONTROL_REQ;
import calnora.kotisuper.msg.body.DEVICE_STATE_UPDATE_ACK;
import calnora.kotisuper.msg.body.EXEC_LOCAL_SCENE_REQ;
import calnora.kotisuper.msg.body.GATEWAY_NAME_SET_REQ;
import calnora.kotisuper.msg.body.GATEWAY_REMOTE_CONTROL_REQ;
import calnora.kotisuper.msg.body.HEARTBEAT_ACK;
import calnora.kotisuper.msg.body.HISTORY_ALARM_REQ;
import calnora.kotisuper.msg.body.IR_STUDY_DATA_ACK;
import calnora.kotisuper.msg.body.IR_STUDY_END_REQ;
import calnora.kotisuper.msg.body.IR_STUDY_START_REQ;
import calnora.kotisuper.msg.body.REGISTER_DATA_ACK;
import calnora.kotisuper.msg.body.REGISTER_END_REQ;
import calnora.kotisuper.msg.body.REGISTER_MAGICTOUCH_REQ;
import calnora.kotisuper.msg.body.REGISTER_START_REQ;
import calnora.kotisuper.msg.body.SYNC_DATA_REQ;
import calnora.kotisuper.msg.body.SYNC_DATE_TIME_REQ;
import calnora.kotisuper.utils.DateUtils;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

public class MsgFactory {
	private static String TAG = "MsgFactory";
	/**
	 * Fixed offset sent with every time-sync request, whatever the device's own zone is; getGMT
	 * computes the local offset separately.
	 */
	private static String GMT = "+08:00";
	/**
	 * Result code written into every ACK reply built here.
	 */
	private static String RECEIVE_SUCCESS = "0";
	private static String RECEIVE_FAIL = "1";

	public static Msg getSetTimeMsg(String TIME) {
		Msg msg = new Msg();
		SYNC_DATE_TIME_REQ req = new SYNC_DATE_TIME_REQ();
		req.setTIMESTAMP(TIME);
		req.setGMT(GMT);
		msg.add(req);
		msg.updateSERIALNUM();
		setNeedReSend(msg);
		Log.i("aa", "11-msg.toString() = "+msg.toString());
		return msg;
	}
	
	public static Msg getControllDeviveMsg(String deviceId, String rfId,String value) {
		// Delegates with control type "0"; the sibling builders below differ only in the type code
		// and value they pass.
		Msg msg = getDeviceControlReq("0", deviceId, rfId,value);
		setNeedReSend(msg);
		return msg;
	}
	
	public static Msg getControllJDQMsg(String deviceId, String rfId,String value) {
		Msg msg = getDeviceControlReq("9", deviceId, rfId,value);
		setNeedReSend(msg);
		return msg;
	}
	public static Msg getControllDefenceMsg(String deviceId, String rfId,String value) {
		Msg msg = getDeviceControlReq("11", deviceId, rfId,value);
		setNeedReSend(msg);
		return msg;
	}
	
	public static Msg getDeviveStateMsg(String deviceId, String rfId) {
		// Uses the variant that sets no VALUE, so the body carries only type, device id and RF id.
		Msg msg = getDeviceControlReqWithRfid("3", deviceId, rfId);
		setNeedReSend(msg);
		return msg;
	}
	
	public static Msg getControllIrDeviveMsg(String device_id, String socket_link_id,String rfId, String value) {
		String type;
		// A non-empty socket_link_id selects type "0". Otherwise an rfId starting with "00"
		// selects "6", and any other rfId selects "8". For example, an empty socket_link_id with
		// rfId "0012" gives "6". rfId must be non-null when socket_link_id is empty.
		boolean socketLinkId = NullUtils.isNotEmpty(socket_link_id);// 是否有电源键
		if (socketLinkId) {
			type = "0";
		} else {
			if(rfId.startsWith("00")){//如果是电视帽，发送电视码
				type = "6";
			}else{
				type = "8";
			}
		}
		Msg msg = getDeviceControlReq(type, device_id, rfId,value);
		setNeedReSend(msg);
		return msg;
	}
	
	public static Msg getControllIrDeviveMsg(boolean is_power_key,String device_id, String socket_link_id,String rfId, String value) {
		String type;
		boolean socketLinkId = NullUtils.isNotEmpty(socket_link_id);// 是否有电源键
		// Unlike the overload above, type "0" needs both a socket link and is_power_key. A power
		// key without a socket link falls through to the rfId test.
		if (socketLinkId && is_power_key) {
			type = "0";
		} else {
			if(rfId.startsWith("00")){//如果是电视帽，发送电视码
				type = "6";
			}else{
				type = "8";
			}
		}
		Msg msg = getDeviceControlReq(type, device_id, rfId,value);
		setNeedReSend(msg);
		return msg;
	}
	public static Msg getControllIrCKMsg(boolean is_power_key,String device_id, String socket_link_id,String rfId, String value) {
		// Always type "7"; is_power_key and socket_link_id are not read.
		String type = "7";
		Msg msg = getDeviceControlReq(type, device_id, rfId,value);
		setNeedReSend(msg);
		return msg;
	}
	
	private static void setNeedReSend(Msg msg) {
		msg.setNeedReSend(true);
	}
	
	
	/**
	 * 发送控制类型为2的控制信令，检查设备的逻辑状态
	 * @param deviceId
	 * @param rfId
	 * @return Msg
	 */
	public static Msg getCheckLogicalStateMsg(String deviceId, String rfId) {
		// The status checks send a fixed value of "0000"; only the defence-area check below sends
		// "0003".
		Msg msg = getDeviceControlReq("2", deviceId, rfId,"0000");
		setNeedReSend(msg);
		return msg;
	}
	
	public static Msg getCheckDeviceStateMsg(String deviceId, String rfId) {
		Msg msg = getDeviceControlReq("3", deviceId, rfId,"0000");
		setNeedReSend(msg);
		return msg;
	}
	
	public static Msg getCheckDefenceAreaStateMsg(String deviceId, String rfId) {
		// Same control type as getCheckDeviceStateMsg, with value "0003" instead of "0000".
		Msg msg = getDeviceControlReq("3", deviceId, rfId,"0003");
		setNeedReSend(msg);
		return msg;
	}
	public static Msg getDefenceControlMsg(String deviceId, String rfId,String value) {
		Msg msg = getDeviceControlReq("0", deviceId, rfId,value);
		setNeedReSend(msg);
		return msg;
	}
	public static Msg getDefenceControlMsg(List<HiDevice> mAlarmDeviceList,String value) {
		// One packet carries a command for every device in the list, all with type "0" and the
		// same value.
		Msg msg = getDeviceControlReq("0",mAlarmDeviceList,value);
		setNeedReSend(msg);
		return msg;
	}

	public static Msg getCheckPasswordStateMsg(String type, String deviceId, String rfId) {
		// The caller chooses the control type; the value is fixed at "0000".
		Msg msg = getDeviceControlReq(type, deviceId, rfId,"0000");
		setNeedReSend(msg);
		return msg;
	}
	
	public static Msg getCheckDefenceStateMsg(String deviceId, String rfId) {
		Msg msg = getDeviceControlReq("10", deviceId, rfId,"0000");
		setNeedReSend(msg);
		return msg;
	}
	
	public static Msg setXiaoJinStateMsg(String deviceId, String rfId) {
		Msg msg = getDeviceControlReq("12", deviceId, rfId,"0000");
		setNeedReSend(msg);
		return msg;
	}
	
	public static Msg getHistoryAlarmReq() {
		Msg msg = new Msg();
		HISTORY_ALARM_REQ req = new HISTORY_ALARM_REQ();
		// The query covers the span from one month before to now. Unlike the control builders, no
		// resend flag is set.
		req.setSTARTTIME(DateUtils.getOneMonthTimeBefore());
		req.setSTOPTIME(HISTORY_ALARM_REQ.getCurrentTime());
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}

	public static Msg getDeviceControlReq(String type, String deviceId,String rfId,String value) {
		Msg msg = new Msg();
		DEVICE_CONTROL_REQ req = new DEVICE_CONTROL_REQ();
		req.setCONTROLTYPE(type);
		req.setDEVICEID(deviceId);
		req.setRFID(rfId);
		req.setVALUE(value);
		// CHANNELID always mirrors the RF id.
		req.setCHANNELID(rfId);
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}
	public static Msg getDeviceControlReq(String type,List<HiDevice> mAlarmDeviceList,String value) {
		Msg msg = new Msg();
		// Each device supplies its control_channel as both RF id and channel id. The whole packet
		// takes a single serial, and an empty list still consumes one while producing a packet
		// with no bodies.
		for(int i=0;i<mAlarmDeviceList.size();i++){
			DEVICE_CONTROL_REQ req = new DEVICE_CONTROL_REQ();
			req.setCONTROLTYPE(type);
			req.setDEVICEID(mAlarmDeviceList.get(i).device_id);
			req.setRFID(mAlarmDeviceList.get(i).control_channel);
			req.setVALUE(value);
			req.setCHANNELID(mAlarmDeviceList.get(i).control_channel);
			msg.add(req);
		}
		msg.updateSERIALNUM();
		return msg;
	}
	
	public static Msg getDeviceControlReqWithRfid(String type, String deviceId,String rfId) {
		Msg msg = new Msg();
		DEVICE_CONTROL_REQ req = new DEVICE_CONTROL_REQ();
		req.setCONTROLTYPE(type);
		req.setDEVICEID(deviceId);
		req.setRFID(rfId);
		req.setCHANNELID(rfId);
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}
	public static Msg getDeviceControlReqWithVal(String type, String deviceId,String value,String rFID) {
		Msg msg = new Msg();
		DEVICE_CONTROL_REQ req = new DEVICE_CONTROL_REQ();
		req.setCONTROLTYPE(type);
		req.setDEVICEID(deviceId);
		req.setVALUE(value);
		req.setRFID(rFID);
		req.setCHANNELID(rFID);
		
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}

	public static Msg getExecSceneReq(String id, String action) {
		// id is parsed as a decimal integer and sent in lowercase hex without a prefix, so "26"
		// becomes "1a". A non-numeric id throws NumberFormatException.
		String sceneId = Integer.toHexString(Integer.valueOf(id));

		Msg msg = new Msg();
		EXEC_LOCAL_SCENE_REQ req = new EXEC_LOCAL_SCENE_REQ();
		req.setSCENEID(sceneId);
		req.setSENCEACTION(action);
		msg.add(req);
		msg.updateSERIALNUM();
		setNeedReSend(msg);
		return msg;
	}
	public static Msg getExecSceneReqCheckAll() {

		Msg msg = new Msg();
		EXEC_LOCAL_SCENE_REQ req = new EXEC_LOCAL_SCENE_REQ();
		// The all-scenes id is a literal with a "0x" prefix, unlike the plain hex that
		// getExecSceneReq produces.
		req.setSCENEID("0xFFFFFFFF");
		req.setSENCEACTION("CHECKSTATE");
		msg.add(req);
		msg.updateSERIALNUM();
		setNeedReSend(msg);
		return msg;
	}

	public static Msg getRegisterMsg(int LOCAL_PORT) {
		Msg msg = new Msg();
		REGISTER_MAGICTOUCH_REQ req = new REGISTER_MAGICTOUCH_REQ();
		  // The local port number travels as the request's name, in decimal text.
		  req.setName(String.valueOf(LOCAL_PORT));
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}
	
	public static Msg getstartRegDeviveMsg(String link) {
		Msg msg = new Msg();
		REGISTER_START_REQ req = new REGISTER_START_REQ();
		req.setLINK(link);
		// The RF id comes from Utils.getRfid, not from the caller; the same holds for the stop
		// request below.
		req.setRFID(Utils.getRfid());
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}
	

	public static Msg getStopRegDeviveMsg(int link) {
		Msg msg = new Msg();
		REGISTER_END_REQ req = new REGISTER_END_REQ();
		req.setRFID(Utils.getRfid());
		req.setLINK(link);
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}
	
	public static Msg getStartIRLearnMsg(String devChannel) {
		Msg msg = new Msg();
		IR_STUDY_START_REQ req = new IR_STUDY_START_REQ();
		req.setRFID(devChannel);
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}
	public static Msg getStopIRLearnMsg(String devChannel) {
		Msg msg = new Msg();
		IR_STUDY_END_REQ req = new IR_STUDY_END_REQ();
		req.setRFID(devChannel);
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}
	public static Msg getUploadDBMsg(String dbName, String fILEMD5) {
		Msg msg = new Msg();
		SYNC_DATA_REQ req = new SYNC_DATA_REQ();
		req.setFILENAME(dbName);
		req.setFILEMD5(fILEMD5);
		req.setTIMESTAMP(getCurrentTime());
		// Parameter.curAlmighty must be set before this is called. The update file name is added
		// only when its koti_update flag is true.
		if(Parameter.curAlmighty.koti_update) req.setUPDATEFILE("update.kotix");
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}
	public static Msg getUpdateGatewayNameMsg(String nAME) {
		Msg msg = new Msg();
		GATEWAY_NAME_SET_REQ req = new GATEWAY_NAME_SET_REQ();
		req.setNAME(nAME);
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}

	public static Msg getRemoteControlMsg(String vALUE) {
		Msg msg = new Msg();
		GATEWAY_REMOTE_CONTROL_REQ req = new GATEWAY_REMOTE_CONTROL_REQ();
		req.setVALUE(vALUE);
		msg.add(req);
		msg.updateSERIALNUM();
		return msg;
	}
	/**
	 * 心跳包 - 回复
	 * 
	 * @param heartReqMsg
	 *            - 要回复的心跳包,拷贝消息ID与消息序列号
	 * @return msg
	 */
	public static Msg getUdpHeartAckMsg(Msg heartReqMsg) {

		// There is no updateSERIALNUM here. The reply reuses the request's ID and serial so the
		// two can be paired, and it leaves the shared counter and the resend flag untouched.
		Msg msg = new Msg();
		HEARTBEAT_ACK ack = new HEARTBEAT_ACK();
		msg.add(ack);
		msg.setID(heartReqMsg.getID());
		msg.setSERIALNUM(heartReqMsg.getSERIALNUM());

		return msg;
	}
	/**
	 * 设备状态改变 - 回复
	 * @param req
	 *            - 要回复的消息
	 * @return msg
	 */
	public static Msg getDeviceStateUpdateAckMsg(Msg req) {

		// Same pairing as the heartbeat reply, with a success result code added; the two replies
		// below follow the same pattern.
		Msg msg = new Msg();
		DEVICE_STATE_UPDATE_ACK ack = new DEVICE_STATE_UPDATE_ACK();
		ack.setRESULT(RECEIVE_SUCCESS);
		msg.add(ack);
		msg.setID(req.getID());
		msg.setSERIALNUM(req.getSERIALNUM());
		return msg;
	}
	/**
	 * 红外码库更新 - 回复
	 * @param req
	 *            - 要回复的消息
	 * @return msg
	 */
	public static Msg getIrStudyDataAckMsg(Msg req) {

		Msg msg = new Msg();
		IR_STUDY_DATA_ACK ack = new IR_STUDY_DATA_ACK();
		ack.setRESULT(RECEIVE_SUCCESS);
		msg.add(ack);
		msg.setID(req.getID());
		msg.setSERIALNUM(req.getSERIALNUM());
		return msg;
	}
	/**
	 * 设备注册回应- 回复
	 * @param req
	 *            - 要回复的消息
	 * @return msg
	 */
	public static Msg getRegisterDataAckMsg(Msg req) {

		Msg msg = new Msg();
		REGISTER_DATA_ACK ack = new REGISTER_DATA_ACK();
		ack.setRESULT(RECEIVE_SUCCESS);
		msg.add(ack);
		msg.setID(req.getID());
		msg.setSERIALNUM(req.getSERIALNUM());
		return msg;
	}
	
	/**
	 * Same pattern and formatting helper as Msg.getCurrentTime.
	 */
	public static String getCurrentTime() {
		Date date = new Date();
		String GMT = DateUtils.formatDate(date,"yyyy-MM-dd HH:mm:ss");
		return GMT;
	}

	public static String getGMT() {
		TimeZone tz = TimeZone.getDefault();
		// getOffset includes daylight saving at the current instant. Dividing milliseconds by
		// 3,600,000 gives hours as a float, so UTC+8 yields "8.0" and UTC+5:30 yields "5.5".
		int n = tz.getOffset(System.currentTimeMillis());
		float m = n;
		float u = m / 60.0f / 60.0f / 1000;
		return u + "";
	}

}
