/*
 * Handles messages from the home host: processMsgFromServer dispatches on the INSTP of the first
 * body, updates the database through DataManage, notifies the UI with broadcasts limited to this
 * app's package, and replies with an ack that reuses the request's SERIALNUM over
 * UDPControllSocket to Parameter.curServer. processMsgString works on the raw text form instead,
 * pulling out SERIALNUM and sending acks for device-state and scene-report requests. A
 * registration ack, or DownloadDbFile, can start a delayed FTP download of the host database. The
 * counter Parameter.REGISTER_ACK_DOWNLOAD_FLAG gates that download. When the download finishes,
 * the listener compares the file's MD5 with the one stored for the server's uuid and then either
 * queries all states or records the new MD5.
 */
package calnora.kotisuper.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.download2.FTP;
import calnora.kotisuper.download.SimpleFtpUtil;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.msg.base.BODY;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.msg.body.DEVICE_CONTROL_ERROR_ACK;
import calnora.kotisuper.msg.body.DEVICE_STATE_UPDATE_ACK;
import calnora.kotisuper.msg.body.DEVICE_STATE_UPDATE_REQ;
import calnora.kotisuper.msg.body.EXEC_LOCAL_SCENE_REPORT_ACK;
import calnora.kotisuper.msg.body.EXEC_LOCAL_SCENE_REPORT_REQ;
import calnora.kotisuper.msg.body.HEARTBEAT_ACK;
import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE;
import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE_ACK;
import calnora.kotisuper.msg.body.IR_STUDY_DATA_ACK;
import calnora.kotisuper.msg.body.IR_STUDY_DATA_REQ;
import calnora.kotisuper.msg.body.REGISTER_DATA_ACK;
import calnora.kotisuper.msg.body.REGISTER_DATA_REQ;
import calnora.kotisuper.msg.body.REGISTER_MAGICTOUCH_ACK;
import calnora.kotisuper.msg.body.SECURITYAREA_UPDATE_ACK;
import calnora.kotisuper.ui.activity.DeviceControll;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.DateUtils;
import calnora.kotisuper.utils.MD5Util;
import calnora.kotisuper.utils.Utils;

public class MsgProcess {
	/** 系统中传感器类设备的状态值范围为0x00000000~0x000000FF*/
	private static final int STATE_CLOSE = 0x00000000;
	/**
	 * Ids starting with "13" are processed only when their parsed value equals STATE_CLOSE or
	 * STATE_OPEN; any other value ends a single-body update early.
	 */
	private static final int STATE_OPEN = 0x000000FF;
	/** 变频机设备状态定义 */
	private static final int AIRCONTION_CLOSE = 0x000000A0;
	/**
	 * For ids starting with "09", the close and unknown codes and their 0x50-prefixed variants map
	 * to state 0. In a single-body update every other value maps to 1. In a multi-body update only
	 * the two open codes map to 1, and other values keep their parsed number.
	 */
	private static final int AIRCONTION_OPEN = 0x000000AF;
	private static final int AIRCONTION_UNKNOW = 0x000000A8;
	private static final int AIRCONTION_CLOSE1 = 0x000050A0;
	private static final int AIRCONTION_OPEN1 = 0x000050AF;
	private static final int AIRCONTION_UNKNOW1 = 0x000050A8;


	/**
	 * 消息处理类 单例
	 */
	private static MsgProcess msgProcess;
	/**
	 * log调试标识
	 */
	private String TAG = "MsgProcess";
	/**
	 * 消息序号队列管理，判断是否为新消息序号
	 */
	private MsgSeriaNumQueue mSeriaNumQueue;
	/**
	 * The context from the first getInstance call; every broadcast, service start and preference
	 * read goes through it.
	 */
	Context context;

	/**
	 * 单例模式
	 */
	public static MsgProcess getInstance(Context context) {
		// The first call creates the instance with its context; later calls return that instance
		// and ignore the context they pass.
		if (msgProcess == null) {
			msgProcess = new MsgProcess(context);
		}
		return msgProcess;
	}

	MsgProcess(Context context) {
		this.context = context;
		// The queue comes from its own singleton, so every holder of it shares the same
		// seen-serial history.
		mSeriaNumQueue = MsgSeriaNumQueue.getInstance();
	}

	/**
	 * 功能：清空消息序号队列
	 */
	public void clearSeriaNumQueue() {
		// After clearing, serial numbers seen before count as new again in the
		// EXECLOCALSCENEREPORTREQ check.
		mSeriaNumQueue.clearSeriaNumQueue();
	}

	/**
	 * 功能：处理服务器发来的消息对象，按第一个包体的指令类型分别处理并回复应答
	 *
	 * @param msg
	 */
	public void processMsgFromServer(Msg msg) {
		// The reply starts empty; each answering branch adds one ack body and copies the incoming
		// SERIALNUM so the server can pair reply and request.
		Msg result = new Msg();
		List<BODY> list = msg.getBodylist();
		Log.i("UDPControllSocket", "processMsgFromServer");

		// A message with no bodies is ignored completely, with no ack and no heartbeat hook.
		if (list.size() > 0) {
			BODY firstBody = list.get(0);
			String intpStr = firstBody.getINSTP();

			Log.i("aa", "11-instp = " + intpStr);

			// Registration ack: syncs the host clock if it drifts, asks for the password state,
			// and counts this ack toward the one-time database download.
			if (intpStr.equals("REGISTERMAGICTOUCHACK")) {

				REGISTER_MAGICTOUCH_ACK registerAck = (REGISTER_MAGICTOUCH_ACK) firstBody;
				String name = registerAck.getName();
				saveName(name);
				Log.i(TAG, "msg.getTIMESTAMP()==" + msg.getTIMESTAMP());
				compareTime(msg.getTIMESTAMP());

				Msg ss = MsgFactory.getCheckPasswordStateMsg(Utils.getTypeOfHost(), Utils.getRfid(), Utils.getRfid());
				KotiSuperApllication.sendMsg(ss);
				// The counter is shared with DownloadDbFile. Only the increment that makes it
				// exactly 1 starts a download, so later registration acks only count.
				Parameter.REGISTER_ACK_DOWNLOAD_FLAG++;

				if (Parameter.REGISTER_ACK_DOWNLOAD_FLAG == 1) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								// The download runs on its own thread after a two second pause, so
								// this handler returns at once.
								Thread.sleep(2000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							try {
								File mFile = new File(
										"/data/data/calnora.kotisuper/Md5Host/koti.db");
								// The old copy is removed so that the MD5 check afterwards reads
								// only a freshly downloaded file.
								if(mFile.exists()){
									mFile.delete();
								}
								FTP.DownLoadProgressListener listener = new MyDownLoadProgressListener();
								FTP ftp = new FTP(Parameter.curServer.localIp);
								// Remote "koti.kotix" is saved locally as koti.db; the listener
								// reacts when the transfer reports back.
								ftp.downloadSingleFile("koti.kotix",
										"/data/data/calnora.kotisuper/Md5Host/", "koti.db",
										listener);
							} catch (Exception e) {
								Log.i(TAG, "new method downfailed!");
								e.printStackTrace();
							}
						}
					}).start();

				}
				// Resetting to 3 keeps the counter above 1, so no new download starts, and it
				// stops growing without bound.
				if (Parameter.REGISTER_ACK_DOWNLOAD_FLAG == 1000000) {
					Parameter.REGISTER_ACK_DOWNLOAD_FLAG = 3;
				}
			}
			// 可以一次处理多个包体，这里处理第一个
			Log.i("aa", "11-processMsgFromServer");

			// 处理心跳消息
			dealHeartbeatMsg(msg);

			// A heartbeat from the host marks the app as connected over the local link and tells
			// listeners via notify_message.
			if (intpStr.equals("HEARTBEAT")) {

				HEARTBEAT_ACK heartbeat_ack = new HEARTBEAT_ACK();
				result.add(heartbeat_ack);
				result.setSERIALNUM(msg.getSERIALNUM());
				UDPControllSocket.getInstance().sendMsg(result,
						Parameter.curServer);

				KotiSuperApllication.isConnection = true;
				KotiSuperApllication.connectionType = Parameter.LOCAL_CONNECTION;

				Intent heartbeatIntent = new Intent(
						"notify_message");
				heartbeatIntent.setPackage(context.getPackageName());
				context.sendBroadcast(heartbeatIntent);

			} else if (intpStr.equals("DEVICECONTROLACK")) {
				// 设备控制应答，不做处理
			} else if (intpStr.equals("DEVICESTATEUPDATEREQ")) {
				// This branch sends no ack itself; DEVICE_STATE_UPDATE_ACK is sent from
				// processMsgString for the same text.
				Log.e(TAG, msg.toString());
				dealWithDeviceStateUpdateReq(msg, result, list, firstBody);
			} else if (intpStr.equals("DEVICECONTROLERRORREQ")) {
				// 本地控制错误应答
				DEVICE_CONTROL_ERROR_ACK deviceControlErrorAck = new DEVICE_CONTROL_ERROR_ACK();
				deviceControlErrorAck.setINSTP("DEVICECONTROLERRORACK");
				deviceControlErrorAck.setRESULT("0");
				result.add(deviceControlErrorAck);
				result.setSERIALNUM(msg.getSERIALNUM());
				// 处理后再发回给服务器
				UDPControllSocket.getInstance().sendMsg(result, Parameter.curServer);
			} else if (intpStr.equals("EXECLOCALSCENEACK")) {
				// 场景手动操作下发应答，不做处理
			} else if (intpStr.equals("EXECLOCALSCENEREPORTREQ")) {
				// 本地执行场景联动执行结果上报

				// 只处理新的消息序号，忽略重复序号
				if (mSeriaNumQueue.isNewSeriaNum(msg.getSERIALNUM())){

					// With one report, SCENEID is read as hex and STATE as decimal. For example
					// "1A" and "5" give scene 26, state 5: a calendar_update broadcast and a
					// database update under "26". States below 5 are dropped. A malformed number
					// throws out of this method.
					if (list.size() == 1) {

						EXEC_LOCAL_SCENE_REPORT_REQ firstreq = (EXEC_LOCAL_SCENE_REPORT_REQ) firstBody;
						String sceneIdStr = firstreq.getSCENEID();
						String Statestr = firstreq.getSTATE();
						int sceneid = Integer.valueOf(sceneIdStr, 16);
						int state = Integer.valueOf(Statestr);
						if (state >= 5) {
							// 日历定时界面调用，刷新日历界面的任务显示
							Intent mIntent = new Intent(
									"calendar_update");
							mIntent.putExtra("", sceneid);
							mIntent.putExtra(
									"state", state);
							mIntent.setPackage(context.getPackageName());
							context.sendBroadcast(mIntent);
							DataManage.updateLogicalState(
									Integer.toString(sceneid), state);

						}
					}else if (list.size() > 1) {
						// With several reports, every body is cast to EXEC_LOCAL_SCENE_REPORT_REQ
						// and every scene state is stored, whatever its value.
						HashMap<String, String> hashmap = new HashMap<String, String>();
						for (BODY mBody : list) {
							EXEC_LOCAL_SCENE_REPORT_REQ sceneReq = (EXEC_LOCAL_SCENE_REPORT_REQ) mBody;
							String sceneIdStr = sceneReq.getSCENEID();
							String Statestr = sceneReq.getSTATE();
							int sceneid = Integer.valueOf(sceneIdStr, 16);
							int state = Integer.valueOf(Statestr);
							DataManage.updateLogicalState(
									Integer.toString(sceneid), state);
						}
						if (hashmap.size() != 0) {
							Intent mIntent = new Intent(
									"calendar_update");
							mIntent.putExtra("", 999);
							mIntent.putExtra("state",
									5);
							mIntent.setPackage(context.getPackageName());
							context.sendBroadcast(mIntent);
						}
					}
				}

			} else if (intpStr.equals("REGISTERSTARTACK")) {
				// 无线串口指令绑定开始请求应答 客户端注册无线串口通信开始请求应答

			} else if (intpStr.equals("REGISTERDATAREQ")) {
				// 服务器推送无线串口通信绑定结果请求
				REGISTER_DATA_REQ reg_dat_req = (REGISTER_DATA_REQ) firstBody;
				// 获取设备ID 主机提供
				String deviceId = reg_dat_req.getDEVICEID();

				// When DeviceControll.is_RegRFDev is set, the pair is stored as a new RF device.
				// Otherwise it binds the socket on DeviceControll.editHiDevice and broadcasts
				// data_update with bind_socket. The ack is sent in both cases.
				String rfid = reg_dat_req.getRFID();
				// 进入RF绑定界面 手动添加无线设备
				if (DeviceControll.is_RegRFDev) {
					DataUtil.insertRfDevs(rfid, deviceId, context);
				} else {
					dealWithBindSocket(deviceId, rfid);
					// 配对结束 通知界面刷新数据
					Intent registerdatareqIntent = new Intent(
							"data_update");
					registerdatareqIntent.putExtra(
							"message_type", "bind_socket");
					registerdatareqIntent.putExtra("bind_socket", true);
					registerdatareqIntent.setPackage(context.getPackageName());
					context.sendBroadcast(registerdatareqIntent);
				}

				// 构造应答 REGISTERDATAACK
				REGISTER_DATA_ACK registerDataAck = new REGISTER_DATA_ACK();
				result.add(registerDataAck);
				result.setSERIALNUM(msg.getSERIALNUM());
				// 处理后再发回给服务器
				UDPControllSocket.getInstance().sendMsg(result, Parameter.curServer);
			} else if (intpStr.equals("REGISTERSTARTACK")
					|| intpStr.equals("IRSTUDYENDACK")) {
				// 红外学习请求应答

			} else if ("IRSTUDYDATAREQ".equals(intpStr)) {
				// 服务器推送红外学习码请求
				IR_STUDY_DATA_REQ req = (IR_STUDY_DATA_REQ) firstBody;
				// 红外码
				Intent irLearnIntent = new Intent("ir_learn");
				// The learned IR code is passed to the UI unchanged, then acknowledged.
				irLearnIntent.putExtra("ir_code",
						req.getIRCODE());
				irLearnIntent.setPackage(context.getPackageName());
				context.sendBroadcast(irLearnIntent);
				IR_STUDY_DATA_ACK ack = new IR_STUDY_DATA_ACK();
				result.add(ack);
				result.setSERIALNUM(msg.getSERIALNUM());
				UDPControllSocket.getInstance().sendMsg(result, Parameter.curServer);

			} else if ("SYNCDATAACK".equals(intpStr)) {

				// 同步数据请求应答

				SimpleFtpUtil mFtpUtil = new SimpleFtpUtil(Parameter.curServer);
				// ftpGetFileInfo runs on the calling thread; on IOException nothing is stored and
				// only the trace is printed.
				try {
					String dbFileInfo = mFtpUtil
							.ftpGetFileInfo(Parameter.curServer);
					// 记录下载的数据库的相关信息
					KotiSuperApllication.getInstance().savePreference(
							Parameter.getDbFileSpKey(Parameter.curServer),
							dbFileInfo);

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if ("GATEWAYNAMESETACK".equals(intpStr)) {
				// 网关名称设置命令应答 通知界面刷新

				Intent mIntent = new Intent("gateway_update");
				mIntent.setPackage(context.getPackageName());
				context.sendBroadcast(mIntent);

			} else if ("GATEWAYREMOTECONTROLACK".equals(intpStr)) {
				// 通知界面刷新
				Intent mIntent = new Intent("gateway_update");
				// Unlike the name-set ack, this broadcast carries message_type gateway_state so
				// receivers can tell the two apart.
				mIntent.putExtra("message_type",
						"gateway_state");
				mIntent.setPackage(context.getPackageName());
				context.sendBroadcast(mIntent);
			} else if ("SECURITYAREAUPDATEREQ".equals(intpStr)) {
				// 本地安防分区更新请求 回复应答
				SECURITYAREA_UPDATE_ACK ack = new SECURITYAREA_UPDATE_ACK();
				ack.setINSTP("SECURITYAREAACK");
				ack.setRESULT("0");
				result.add(ack);
				result.setSERIALNUM(msg.getSERIALNUM());
				UDPControllSocket.getInstance().sendMsg(result, Parameter.curServer);
			} else if ("HISTORYALARMACK".equals(intpStr)) {

			} else if ("HISTORYALARMRESPONSE".equals(intpStr)) {
				// The ack goes out before the bodies are broadcast, so a failure while
				// broadcasting does not hold back the reply.
				HISTORY_ALARM_RESPONSE_ACK ack = new HISTORY_ALARM_RESPONSE_ACK();
				ack.setINSTP("HISTORYALARMRESPONSEACK");
				ack.setRESULT("0");
				result.add(ack);
				result.setSERIALNUM(msg.getSERIALNUM());
				UDPControllSocket.getInstance().sendMsg(result,
						Parameter.curServer);
				dealWithHistoryAlarmResponse(msg, result, list, firstBody);
			}
		}
	}

	/**
	 * 功能：处理主机应答的历史报警记录
	 */
	private void dealWithHistoryAlarmResponse(Msg msg, Msg result,
											  List<BODY> list, BODY firstBody) {

		// Receivers read an int flag: 1 means "state" holds one HISTORY_ALARM_RESPONSE, and 2
		// means it holds an ArrayList of them. Every body must be that type or the cast throws.
		Log.i(TAG, "---" + "list.size:" + list.size());

		if (list.size() == 1) {
			HISTORY_ALARM_RESPONSE history_alarm_response = (HISTORY_ALARM_RESPONSE) firstBody;
			Intent mIntent = new Intent(
					ReceiverAction.BC_OF_HISTORYALARMREPONSE);
			mIntent.putExtra("", 1);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable(
					"state",
					history_alarm_response);
			mIntent.putExtras(mBundle);
			mIntent.setPackage(context.getPackageName());
			context.sendBroadcast(mIntent);

		} else if (list.size() > 1) {
			List<HISTORY_ALARM_RESPONSE> lists = new ArrayList<HISTORY_ALARM_RESPONSE>();
			for (BODY mBody : list) {
				HISTORY_ALARM_RESPONSE history_alarm_response = (HISTORY_ALARM_RESPONSE) mBody;
				lists.add(history_alarm_response);
			}
			Intent mIntent = new Intent(
					ReceiverAction.BC_OF_HISTORYALARMREPONSE);
			mIntent.putExtra("", 2);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable(
					"state",
					(Serializable) lists);
			mIntent.putExtras(mBundle);
			mIntent.setPackage(context.getPackageName());
			context.sendBroadcast(mIntent);
		}

	}

	/**
	 * 功能：处理添加了一个Socket设备后，保存到数据库的设备表中
	 */
	private void dealWithBindSocket(String deviceId, String rfid) {
		// Needs DeviceControll.editHiDevice to have been set by the device screen; the new socket
		// id is written into it and then persisted.
		DeviceControll.editHiDevice.socket_link_id = deviceId;
		DataManage.updateDevice(DeviceControll.editHiDevice, context);
	}

	/**
	 * Both times use the pattern "yyyy-MM-dd HH:mm:ss". A difference of 61 or -61 sends a set-time
	 * message with the phone's current time; exactly 60 does not.
	 */
	private void compareTime(String str) {
		SimpleDateFormat formater = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String time2 = DateUtils.formatDate(new Date(),
				"yyyy-MM-dd HH:mm:ss");
		Log.i(TAG, "time2==" + time2);
		long valtwo = DateUtils.compareTime(str, time2, formater);
		Log.i(TAG, valtwo + "");
		// 差距超过一分钟就修改时间
		if (valtwo > 60 || valtwo < -60) {
			Msg mSetTimeMsg = MsgFactory.getSetTimeMsg(DateUtils
					.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
			UDPControllSocket.getInstance().sendMsg(mSetTimeMsg, Parameter.curServer);

		}
	}

	private void saveName(String name) {
	}

	/**
	 * 功能：处理设备状态变化的消息
	 */
	private void dealWithDeviceStateUpdateReq(Msg msg, Msg result,
											  List<BODY> list, BODY firstBody) {
		// The TYPE of the first body sets the meaning of the whole message: 0 device states, 1
		// alarm bits, 2 defence areas, 3 and 4 ignored, and 111/114/115 the host password MD5.
		DEVICE_STATE_UPDATE_REQ firstreq = (DEVICE_STATE_UPDATE_REQ) firstBody;
		Log.i("aa",
				"11-DEVICE_STATE_UPDATE_REQ-firstreq.getTYPE() = "
						+ firstreq.getTYPE());
		// 根据类型分别处理消息

		if ("0".equals(firstreq.getTYPE())) {
			// 设备状态更新
			Log.i("aa", "11-list.size() = " + list.size());
			if (list.size() == 1) {
				DEVICE_STATE_UPDATE_REQ req = (DEVICE_STATE_UPDATE_REQ) firstBody;
				String deviceId = req.getDEVICEID();
				String value = req.getVALUE();
				// 保存数据库
				DataManage.updateDeviceValue(deviceId, value);
				Log.i(TAG, "11-deviceId=" + deviceId + ";value=" + value);
				int state = 0;
				// A value that does not parse leaves state at 0.
				try {
					// 十六进制状态值转为整数
					state = Utils.tranferHexStringToInt(value);
				} catch (Exception e) {

				}

				if (deviceId.startsWith("09")) {

					// Example: "50A0" parses to 0x50A0 and gives 0; "AF" gives 1, and so does an
					// unrelated value such as "01".
					if (state == AIRCONTION_CLOSE || state == AIRCONTION_UNKNOW
							|| state == AIRCONTION_CLOSE1
							|| state == AIRCONTION_UNKNOW1 || state == 0x0000) {
						state = 0;
					} else {
						state = 1;
					}

				} else if (deviceId.startsWith("13")) {
					// 只处理开、关两种状态
					if (state != STATE_OPEN && state != STATE_CLOSE) {
						// Returning here skips the database write and every broadcast for this
						// device.
						return;
					}

				} else if (deviceId
						.startsWith("89")
						|| deviceId
						.startsWith("84")) {
					// Ids "89" and "84" get their raw value broadcast on data_com_update, then
					// still pass through the generic state update below.
					sendComDevcieUpdateBroadcast(deviceId, value);
				} else if (deviceId.startsWith("00")) {
					// Defence-area ids start DefenceStateService and broadcast
					// defence_data_update, and are also stored by the generic update below.
					defenceAreaState(deviceId, value);

				}

				// Sensors keep their reading in the sensor table; their generic state is forced to
				// 0xFF.
				if (deviceId.startsWith("70")) {// 传感器类型
					// 处理传感器数据
					state = 0XFF;

					DataManage.updateSenSorDevice(deviceId, value);
					sendSensorValUpdateBroadcast();

				}

				// Logical ids go only to the logical table: "0001" means on and anything else
				// means off. The device table is not touched.
				if (deviceId.startsWith("50")) {// 更新逻辑设备值

					if ("0001".equals(value)) {
						state = Logical.STATE_ON;
					} else {
						state = Logical.STATE_OFF;
					}
					DataManage.updateLogical(deviceId, state);
					sendLogicalUpdateBroadcast(deviceId, state);
				} else { // 更新设备的值
					DataManage.updateDevice(deviceId, state);
					Log.i(TAG, "" + deviceId + ";state=" + state);
					sendDeviceUpdateBroadcast(deviceId, state);
					// When the id equals the server uuid from index 8 on, the host's own switch
					// changed, and the raw value is sent on remote_onoff_update. A uuid shorter
					// than 8 characters throws here.
					if (Parameter.curServer.uuid.substring(8,
							Parameter.curServer.uuid.length()).equals(deviceId)) {
						Intent mIntent = new Intent(
								"remote_onoff_update");
						mIntent.putExtra("", deviceId);
						mIntent.putExtra("state",
								value);
						mIntent.setPackage(context.getPackageName());
						context.sendBroadcast(mIntent);
					}
				}
			} else if (list.size() > 1) {
				// For a batch, the map collects id to state for non-logical devices and is sent
				// once with id "ffffffff". In this branch only "00" ids get their raw value
				// stored.
				HashMap<String, Integer> hashmap = new HashMap<String, Integer>();
				boolean isHaveSensor = false;
				for (BODY mreq : list) {
					DEVICE_STATE_UPDATE_REQ req = (DEVICE_STATE_UPDATE_REQ) mreq;
					String deviceId = req.getDEVICEID();
					String value = req.getVALUE();
					if (deviceId.startsWith("00")) {
						DataManage.updateDeviceValue(deviceId, value);
					}
					Log.i("aa", "11-list.size() > 1-deviceId = " + deviceId
							+ ",value = " + value);
					int state = 0;
					try {
						// 十六进制状态值转为整数
						state = Utils.tranferHexStringToInt(value);
					} catch (Exception e) {

					}

					if (deviceId.startsWith("09")){

						// Values matching none of the air-conditioner codes keep their parsed
						// number as the state.
						if (state == AIRCONTION_CLOSE
								|| state == AIRCONTION_UNKNOW
								|| state == AIRCONTION_CLOSE1
								|| state == AIRCONTION_UNKNOW1) {
							state = 0;
						} else if (state == AIRCONTION_OPEN
								|| state == AIRCONTION_OPEN1) {
							state = 1;
						}
					} else if (deviceId.startsWith("00")) {
						defenceAreaState(deviceId, value);

					}
					if (deviceId.startsWith("70")) {// 传感器类型
						isHaveSensor = true;
						state = 0XFF;
						Log.i("aa", "11-value = " + value);
					}
					// After each logical update, if this id is the last logic_id in DataManage's
					// list, the map built so far is broadcast early. The continue keeps logical
					// ids out of the map.
					if (deviceId.startsWith("50")) {// 逻辑设备

						if ("0001".equals(value)) {
							state = Logical.STATE_ON;
						} else {
							state = Logical.STATE_OFF;
						}
						DataManage.updateLogical(deviceId, state);
						List<Logical> logicalList = DataManage.getLogicalList();
						if (logicalList.get(logicalList.size() - 1).logic_id
								.equals(deviceId)) {
							sendDeviceUpdateBroadcast("ffffffff", hashmap);
							Log.i(TAG, "sendDeviceUpdateBroadcast...................");
						}
						continue;
					}

					// 数据库处理
					DataManage.updateDevice(deviceId, state);
					hashmap.put(deviceId, state);
					Log.e(TAG, "deviceId:" + deviceId + "state:" + state
							+ "value:" + value);
				}
				Log.i(TAG, "hashmap.size==" + hashmap.size());
				// This broadcast is sent even when the map is empty, for example when every body
				// was a logical device.
				sendDeviceUpdateBroadcast("ffffffff", hashmap);
				if (isHaveSensor) {
					sendSensorValUpdateBroadcast();
				}
			}
		} else if ("1".equals(firstreq.getTYPE())) {
			// 报警信息更新
			DEVICE_STATE_UPDATE_REQ req = (DEVICE_STATE_UPDATE_REQ) firstBody;
			Log.i("aa", "11-报警信息-req.toString() = " + req.toString());
			// The hex value becomes a binary string left-padded to 16 digits; for example "101"
			// becomes "0000000000000101". Longer strings stay as they are. Only logging follows.
			String value = req.getVALUE();
			value = Utils.HToB(value);
			if (value.length() != 16) {
				StringBuilder builder = new StringBuilder(value);
				for (int i = 0; i < 16 - value.length(); i++) {
					builder.insert(0, "0");
				}
				value = builder.toString();
			}
			Log.i(TAG, value + Parameter.isDefenceAlarmDialogShow);

			if (Parameter.isDefenceAlarmDialogShow) {
			} else {

			}

		} else if ("2".equals(firstreq.getTYPE())) {
			// 安防更新
			DEVICE_STATE_UPDATE_REQ req = (DEVICE_STATE_UPDATE_REQ) firstBody;
			String deviceId = req.getDEVICEID();
			String value = req.getVALUE();

			// Same 16-digit padding as the alarm case, then reverse2 flips the bit order before
			// the area states are stored and broadcast.
			value = Utils.HToB(value);
			if (value.length() != 16) {
				StringBuilder builder = new StringBuilder(value);
				for (int i = 0; i < 16 - value.length(); i++) {
					builder.insert(0, "0");
				}
				value = builder.toString();
			}
			// 高低位反转
			value = Utils.reverse2(value);
			DataManage.updateArea(value);

			Intent mIntent = new Intent(
					ReceiverAction.DEFENCE_STATE_UPDATE);
			mIntent.putExtra("", deviceId);
			mIntent.putExtra("state",
					value);
			mIntent.setPackage(context.getPackageName());
			context.sendBroadcast(mIntent);
		} else if ("3".equals(firstreq.getTYPE())) {
			// 防区分区信息 不做处理
			Log.i("aa", "11-DEVICE_STATE_UPDATE_REQ-firstreq.getTYPE() = 3");
		} else if ("4".equals(firstreq.getTYPE())) {

		} else if ("111".equals(firstreq.getTYPE())
				|| "114".equals(firstreq.getTYPE())
				|| "115".equals(firstreq.getTYPE())) {
			DEVICE_STATE_UPDATE_REQ req = (DEVICE_STATE_UPDATE_REQ) firstBody;
			req.getDEVICEID();
			String value = req.getVALUE();
			// For these types VALUE carries the host password MD5; the device id is read but not
			// used.
			saveHostPwdMD5(value);
		}

	}

	/**
	 * 功能：通知其他activity传感器数据更新
	 *
	 */
	private void sendSensorValUpdateBroadcast() {
		// The broadcast carries no data, so receivers must reload sensor values from the database.
		Intent mIntent = new Intent(ReceiverAction.SENSOR_DATA_UPDATE);
		mIntent.setPackage(context.getPackageName());
		context.sendBroadcast(mIntent);
		Log.i(TAG, "sendSensorValUpdateBroadcast......");
	}

	private void saveHostPwdMD5(String value) {
		// 如果GUI里面密码已经被设置
		if (!"".equals(Parameter.SP_HOST_PASS)) {
			if (value.equals(Parameter.SP_HOST_PASS)) {
				Parameter.FIRST_CLICK = false;
			} else {
				Parameter.FIRST_CLICK = true;
			}
			if (!Parameter.isTamperAlarmDialogShow) {
				Intent intent1 = new Intent();
				intent1.setAction("calnora.kotisuper.action.TamperAlarmService");
				intent1.setPackage(context.getPackageName());
				context.startService(intent1);
			}
		}
		Log.i("aa", "" + value);

		Parameter.SP_HOST_PASS = value;
		// 防撬的密码
		Parameter.SP_HOST_PASS_FOR_ALARM = value;

	}

	/**
	 * 通知其他Activity更新数据
	 *
	 */
	private void sendDeviceUpdateBroadcast(String deviceId, int state) {
		// Single-device form: "state" holds an int. The map overload uses the same action with a
		// HashMap, so receivers must check the id to know which type to read.
		Intent mIntent = new Intent("data_update");
		mIntent.putExtra("", deviceId);
		mIntent.putExtra("state", state);
		mIntent.setPackage(context.getPackageName());
		context.sendBroadcast(mIntent);

	}

	/**
	 * 通知其他Activity逻辑设备状态更新
	 */
	private void sendLogicalUpdateBroadcast(String deviceId, int state) {
		Intent mIntent = new Intent("logical_data_update");
		mIntent.putExtra("", deviceId);
		mIntent.putExtra("state", state);
		mIntent.setPackage(context.getPackageName());
		context.sendBroadcast(mIntent);

	}

	/**
	 * 通知其他activity更新数据
	 *
	 */
	private void sendDeviceUpdateBroadcast(String deviceId,
										   HashMap<String, Integer> hashmap) {
		// Callers pass "ffffffff" as the id here to mark a batch.
		Intent mIntent = new Intent("data_update");
		mIntent.putExtra("", deviceId);
		mIntent.putExtra("state", hashmap);
		mIntent.setPackage(context.getPackageName());
		context.sendBroadcast(mIntent);
	}

	/**
	 * 功能：通知其他activity窗帘类型数据更新
	 *
	 */
	private void sendComDevcieUpdateBroadcast(String deviceId, String value) {
		Log.i(TAG, "sendComDevcieUpdateBroadcast->" + deviceId + "->" + value);
		// Curtain-type devices get the raw hex value, not a parsed state.
		Intent mIntent = new Intent("data_com_update");
		mIntent.putExtra("", deviceId);
		mIntent.putExtra("value", value);
		mIntent.setPackage(context.getPackageName());
		context.sendBroadcast(mIntent);
	}

	/**
	 * 功能：子类实现，处理主机心跳消息
	 */
	protected void dealHeartbeatMsg(Msg msg) {

	}

	/**
	 * 功能：处理接收到的消息字符串
	 *
	 * @param msgStr
	 */
	public void processMsgString(String msgStr) {
		// Matching is by substring, checked in order, so any text containing a token counts. A
		// message holding both tokens is acked only as a device-state update.
		String recString = msgStr;

		// 获取消息序号
		String msgNum = getSerialNumber(msgStr);

		// 处理消息序号
		dealMsgSerialNum(msgNum);

		if (recString.contains("DEVICESTATEUPDATEREQ")) {
			// 设备状态更新
			Msg result = new Msg();
			DEVICE_STATE_UPDATE_ACK ack = new DEVICE_STATE_UPDATE_ACK();
			ack.setRESULT("0");
			result.add(ack);
			result.setSERIALNUM(getSerialNumber(msgStr));

			// 发回给服务器
			UDPControllSocket.getInstance().sendMsg(result, Parameter.curServer);
		} else if (recString.contains("EXECLOCALSCENEREPORTREQ")) {
			// 本地执行场景联动执行结果上报
			Msg result = new Msg();
			EXEC_LOCAL_SCENE_REPORT_ACK exec_local_scene_report_ack = new EXEC_LOCAL_SCENE_REPORT_ACK();
			exec_local_scene_report_ack.setRESULT("0");
			result.add(exec_local_scene_report_ack);
			result.setSERIALNUM(getSerialNumber(recString));

			// 发回给服务器
			UDPControllSocket.getInstance().sendMsg(result, Parameter.curServer);
		} else if (recString.contains("DEVICECONTROLERRORREQ")) {

		}
	}

	/**
	 * 功能：处理消息序号，请子类实现
	 */
	protected void dealMsgSerialNum(String msgNum) {

	}

	/**
	 * 功能：获取消息中的消息序号,用于判断消息是否已经收过
	 *
	 * @param msg
	 * @return
	 */
	public String getSerialNumber(String msg) {

		// For example "x<SERIALNUM>12</SERIALNUM>y" gives "12". Each tag must appear exactly once,
		// and text must follow the closing tag, because split drops trailing empty strings.
		// Otherwise the result is empty.
		String rel = "";
		String[] str = msg.split("<SERIALNUM>");
		if (str.length == 2) {
			String[] str1 = str[1].split("</SERIALNUM>");
			if (str1.length == 2) {
				rel = str1[0];
			}
		}
		return rel;
	}

	/**
	 * Uses the same counter gate as the registration-ack path, so only the first call across both
	 * paths downloads.
	 */
	public void DownloadDbFile() {
		Parameter.REGISTER_ACK_DOWNLOAD_FLAG++;
		if (Parameter.REGISTER_ACK_DOWNLOAD_FLAG == 1) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					try {
						File mFile = new File("/data/data/calnora.kotisuper/Md5Host/koti.db");
						if(mFile.exists()){
							mFile.delete();
						}
						FTP.DownLoadProgressListener myListener = new MyDownLoadProgressListener();
						FTP ftp = new FTP(Parameter.curServer.localIp);
						ftp.downloadSingleFile("koti.kotix",
								"/data/data/calnora.kotisuper/Md5Host/", "koti.db", myListener);
					} catch (Exception e) {
						Log.i("down", "new method downfailed!");
						e.printStackTrace();
					}
				}

			}).start();
		}
		if (Parameter.REGISTER_ACK_DOWNLOAD_FLAG == 1000000) {
			Parameter.REGISTER_ACK_DOWNLOAD_FLAG = 3;
		}
	}

	private String hostMD5;

	/**
	 * 功能：检查本地数据库与主机的数据版本是否一致，一致则查询状态，不一致则保存主机数据库的MD5
	 */
	private void compareMD5AndGotoPage() {
		// The check is skipped while a local download is running or when no server with a uuid is
		// selected.
		if (Parameter.isLocalDownloading) {
			return;
		}
		if (Parameter.curServer == null ||Parameter.curServer.uuid == null) {
			return;
		}
		SharedPreferences mPreferences = context.getSharedPreferences(
				"localsets", Context.MODE_PRIVATE);
		// The MD5 is stored per server, under the server's uuid in the "localsets" preferences.
		String localMd5 = mPreferences.getString("" + Parameter.curServer.uuid, "");

		File mFile = new File("/data/data/calnora.kotisuper/Md5Host/koti.db");
		// If the file is missing, hostMD5 keeps its value from an earlier call, and may be null.
		if (mFile.exists()) {
			hostMD5 = MD5Util.getMd5ByFile(new File(
					"/data/data/calnora.kotisuper/Md5Host/koti.db"));
		}
		Log.i(TAG, "hostMD5=" + hostMD5 + ">>" + "localMD5=" + localMd5);
		// Matching versions mean the local data is current, so only states are queried. Otherwise
		// the host MD5 is saved, so the same file matches next time.
		if (hostMD5 != null && hostMD5.equals(localMd5)) {
			checkStates();

		} else {

			SharedPreferences.Editor edit = context.getSharedPreferences(
					"localsets", Context.MODE_PRIVATE)
					.edit();
			edit.putString(Parameter.curServer.uuid + "", hostMD5);
			edit.commit();

		}
	}

	/**
	 * 查询设备、逻辑设备和防区的状态
	 */
	private void checkStates() {
		// Sends three queries: all devices ("FFFFFFFF"), all logical devices, then defence areas.
		String rfid = Utils.getRfid();
		Msg mCheckDeviceStateMsg = MsgFactory.getCheckDeviceStateMsg(
				"FFFFFFFF", rfid);
		KotiSuperApllication.sendMsg(mCheckDeviceStateMsg);

		mCheckDeviceStateMsg = MsgFactory.getCheckLogicalStateMsg(
				"FFFFFFFF", rfid);
		KotiSuperApllication.sendMsg(mCheckDeviceStateMsg);

		mCheckDeviceStateMsg = MsgFactory.getCheckDefenceStateMsg("", rfid);
		KotiSuperApllication.sendMsg(mCheckDeviceStateMsg);
	}

	/**
	 * Every progress callback is logged by file name; depending on fileName it runs
	 * compareMD5AndGotoPage or checkStates.
	 */
	class MyDownLoadProgressListener implements
	FTP.DownLoadProgressListener {
		@Override
		public void onDownLoadProgress(String fileName, long nowSize, File file) {
			Log.d(TAG, fileName);

			if (fileName.equals("")) {
				Log.d(TAG, "-----xiazai--successful");

				compareMD5AndGotoPage();
			} else if (fileName.equals("")) {
				Log.d(TAG, "" + nowSize + "%");
			} else if (fileName.equals("")
					|| fileName.equals("")
					|| fileName.equals("")) {

				Log.d(TAG, "");
				checkStates();
			}
		}
	}

	/**
	 * One defence-area change both starts DefenceStateService with the alarm extras and broadcasts
	 * defence_data_update with the same id and value.
	 */
	private void defenceAreaState(String devId, String value) {
		Intent intent = new Intent();
		intent.putExtra("alarm_value", value);
		intent.putExtra("alarm_devid", devId);
		intent.setAction("calnora.kotisuper.action.DefenceStateService");
		intent.setPackage(context.getPackageName());
		context.startService(intent);
		sendDefenceUpdateBroadcast(devId, value);
	}

	private void sendDefenceUpdateBroadcast(String devId, String value) {
		Intent intent = new Intent("defence_data_update");
		intent.putExtra(
				"defence_message_type",
				"update_defence_area_state");
		intent.putExtra("defence_devid", devId);
		intent.putExtra("defence_value", value);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

	}

}
