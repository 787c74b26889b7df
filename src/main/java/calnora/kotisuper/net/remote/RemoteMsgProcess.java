/*
 * Acts on acknowledgements of remote messages, first by status and then by cmdid. Only status 0 or
 * 1 leads to any work. A heartbeat reply updates the connection state. A pass-through reply is
 * decoded into a local Msg and handed to MsgProcess. A history-alarm reply is turned into a
 * broadcast, and a gateway-status reply stores the server's remote status. Other known cmdids are
 * accepted and ignored. The heartbeat branch depends on remoteStatus having been set earlier by a
 * gateway-status reply.
 */
package calnora.kotisuper.net.remote;

import Decoder.BASE64Decoder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE;
import calnora.kotisuper.msgRemote.RemoteMsg;
import calnora.kotisuper.msgRemote.TV;
import calnora.kotisuper.net.MessageParser;
import calnora.kotisuper.net.MsgProcess;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.utils.Utils;

public class RemoteMsgProcess {
	MsgProcess localMsgProcess;
	Map<Integer, RemoteMsg> deviceMsgs = new TreeMap<Integer, RemoteMsg>();
	Map<Integer, RemoteMsg> ackMsgs = new TreeMap<Integer, RemoteMsg>();
	Context context = KotiSuperApllication.getInstance();
	BASE64Decoder bASE64Decoder = new BASE64Decoder();
	
	/**
	 * Sends the logical-state query and then the device-state query through the application. It
	 * runs only on the first heartbeat reply, while REMOTE_HEART_COUNT is still 0.
	 */
	private void checkStates()
	{
		Msg msg = null;
		msg = MsgFactory.getCheckLogicalStateMsg("FFFFFFFF",
					Utils.getRfid());
		KotiSuperApllication.getInstance().sendMsg(msg);

		msg = MsgFactory.getCheckDeviceStateMsg("FFFFFFFF",
				Utils.getRfid());
		KotiSuperApllication.getInstance().sendMsg(msg);
	}
	
	public void processACK(RemoteMsg ack)
	{
		if(ack.getStatus() == 1 || ack.getStatus() == 0){
			if(ack.getCmdid() == 0x8003){
				Log.e("TCPControllSocket","11-远程心跳回复:连接上远程");
				// An existing local connection takes priority, so a remote heartbeat leaves every
				// connection flag unchanged.
				if (KotiSuperApllication.connectionType != Parameter.LOCAL_CONNECTION)
				{
					// The connection becomes remote only when the current server's remoteStatus
					// equals 1. A null server or null status falls to NO_CONNECTION.
					if(Parameter.curServer != null&&Parameter.curServer.remoteStatus!= null&&
							Parameter.curServer.remoteStatus== 1)
						KotiSuperApllication.connectionType = Parameter.REMOTE_CONNECTION;
					else
					KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
					KotiSuperApllication.isRegistried = KotiSuperApllication.connectionType == Parameter.REMOTE_CONNECTION;
					// The counter is checked before it is incremented, so the state queries go out
					// once per counter reset and not on every heartbeat.
					if (Parameter.REMOTE_HEART_COUNT == 0)
					{
						checkStates();
					}
					Parameter.REMOTE_HEART_COUNT++;
					Intent intent = new Intent("notify_message");
					context.sendBroadcast(intent);
					TCPControllSocket.count=0;
				}
			}else if(ack.getCmdid() == 0x8005){
			}else if(ack.getCmdid() == 0x8004){
				
			}else if (ack.getCmdid() == 4)//透传回复
			{
				TV tv = ack.get(39); 
				if (tv != null)
				{
					try
					{
						// The decoded payload is XML, and only the text between the first
						// "<value>" and "</value>" is parsed. For example,
						// "<a><value>XYZ</value></a>" yields "XYZ". Any failure is printed and the
						// ack is dropped.
						String value = new String(bASE64Decoder.decodeBuffer(tv.getValue()), "utf-8");
						int start = value.indexOf("<value>") + "<value>".length();
						
						Log.e("RemoteMsgProcess", "value=" + value);
						
						int end = value.indexOf("</value>");
						String msg = value.substring(start, end);
						
						
						Log.e("RemoteMsgProcess", "远程透传ack=" + msg);
						
						Msg m = MessageParser.parseFromString(msg);
						localMsgProcess = MsgProcess.getInstance(context);
						Log.i("aa", "11-processACK-processMsgFromServer");
						localMsgProcess.processMsgFromServer(m);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}else if(ack.getCmdid() == 0x8011){ //历史告警查询回复
				// 处理数据
				getAlarmHistory(ack);
				Log.i("aa", "11-ALARM_HISTORY_ACK-ack = "+ack.toString());
			}else if(ack.getCmdid() == 0x800D){
				
			}else if(ack.getCmdid() == 0x8007){
				
			}else if(ack.getCmdid() == 0x8008){
			}else if(ack.getCmdid() == 0x0b){
			}else if(ack.getCmdid() == 0x0c){ //查询网关状态回复
				Log.e("RemoteMsgProcess", "网关状态=" + ack.toString());
				// Stores the tag 0x900E value, which the heartbeat branch reads to choose the
				// remote connection.
				Parameter.curServer.remoteStatus = Integer.parseInt(ack.get(0x900E).getValue());
			}else if(ack.getCmdid() == 0x8002){
			}
		}else if(ack.getStatus() == 2){
			
		}else if(ack.getStatus() == 3){
			
		}
	}
	
	/**
	 * 获取告警历史的数据并广播
	 */
	private void getAlarmHistory(RemoteMsg ack) {
		
		List<TV> tvs = ack.getBodylist();
		List<String> totalItems = new ArrayList<String>();
		List<String> states = new ArrayList<String>();
		List<String> alarmTimes = new ArrayList<String>();
		List<String> disalarmTimes = new ArrayList<String>();
		List<String> contents = new ArrayList<String>();
		
		Log.i("aa", "11-tvs.size:"+tvs.size());
		for(int i = 0;i<tvs.size();i++){
			if(tvs.get(i).getTag()==36923){
				totalItems.add(tvs.get(i).getValue());
			}else if(tvs.get(i).getTag()==36926){
				
				states.add(tvs.get(i).getValue());
				
			}else if(tvs.get(i).getTag() == 36919){
				String at = tvs.get(i).getValue();
				if(!"".equals(at)&&at.length()>=14){
					String at_ymd = at.substring(0, 4)+"-"+at.substring(4, 6)+"-"+at.substring(6, 8);
					String at_hms = at.substring(8, 10)+":"+at.substring(10, 12)+":"+at.substring(12, 14);
					at = at_ymd+" "+at_hms;
				}
				alarmTimes.add(at);
				
			}else if(tvs.get(i).getTag() == 36945){
				String dat = tvs.get(i).getValue();
				if(!"".equals(dat)&&dat.length()>=14){
					String dat_ymd = dat.substring(0, 4)+"-"+dat.substring(4, 6)+"-"+dat.substring(6, 8);
					String dat_hms = dat.substring(8, 10)+":"+dat.substring(10, 12)+":"+dat.substring(12, 14);
					dat = dat_ymd+" "+dat_hms;
				}
				disalarmTimes.add(dat);
				
			}else if (tvs.get(i).getTag() == 36920) // 具体告警内容
			{
				// The content is base64-decoded as UTF-8. If decoding fails, that entry is
				// skipped, so contents can end up shorter than the other lists.
				try {
					String value = new String(bASE64Decoder.decodeBuffer(tvs.get(i).getValue()),"utf-8");
					Log.i("aa", "11-具体警报内容-value = "+value);
					contents.add(value);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
																					
			}
		
		}
		
		// A missing count tag or a first count of "0" sends the empty-history broadcast, with no
		// records attached.
		if(totalItems.isEmpty() || totalItems.get(0).equals("0")) // 给的告警记录条目为0，即为没有历史告警
		{
			Intent i = new Intent(ReceiverAction.BC_OF_HISTORYALARMREPONSE_0);
			context.sendBroadcast(i);
		}else{
			List<HISTORY_ALARM_RESPONSE>body= new ArrayList<HISTORY_ALARM_RESPONSE>();
			// Records are paired by index up to the shortest of the four lists, so uneven lists
			// never index out of range. For example, 3 states, 3 alarm times, 3 clear times and 2
			// contents give 2 records.
			int count = Math.min(Math.min(states.size(), contents.size()),
					Math.min(alarmTimes.size(), disalarmTimes.size()));
			for (int m = 0 ; m < count ; m++)
			{
				HISTORY_ALARM_RESPONSE h_Res = new HISTORY_ALARM_RESPONSE();
				h_Res.setDESCRIPTION(contents.get(m));
				h_Res.setALARMTIME(alarmTimes.get(m));
				h_Res.setDISALARMTIME(disalarmTimes.get(m));
				
				body.add(h_Res);
				}
				
			Intent i = new Intent(ReceiverAction.BC_OF_HISTORYALARMREPONSE);
			i.putExtra("id",2);
			Bundle bundle = new Bundle();
			// The ArrayList is passed as Serializable under "state", along with extra "id" 2.
			bundle.putSerializable("state",(Serializable)body);
			i.putExtras(bundle);
			context.sendBroadcast(i);
		}
		
	}

}
