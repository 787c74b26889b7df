/*
 * Singleton that sends a message once, records it by serial number, and, while some thread runs
 * its run loop, retries pending messages. The two static maps hold each message and its pass
 * counter under the same key, and deleteMsg removes both. If a tracked message is the current
 * scene's, giving up on it broadcasts a "scene_state" intent with state "2".
 */
package calnora.kotisuper.net;

import android.content.Intent;
import android.util.Log;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;

public class MsgReSendManager implements MsgReSend,Runnable {

	
	private String TAG="MsgReSendManager";
	
	private static ConcurrentHashMap<String, Msg> msgMap = new ConcurrentHashMap<String, Msg>();
	private static ConcurrentHashMap<String, Integer> msgNumberMap=new ConcurrentHashMap<String, Integer>();
	private final int SLEEP_TIEM=1000;
	private static final int MAX_RESEND_COUNT = 3;
	private static final int NEED_SEND_NUMBER = 3; 
	private static final int MAX_NUMBER = 9; 
	public static MsgReSendManager mReSendManager=new MsgReSendManager();
	private Thread mReSendThread;
	private MsgReSendManager(){
		
		
	}
	public static MsgReSendManager getInstance(){
		return mReSendManager;
	}
	
	
	
	@Override
	public void reSendMsg(String serverIP, int port, Msg msg) {
		NetworkUtils.send(serverIP, port, msg.toString());
		addMsgToMap(msg);
	}

	@Override
	public void deleteMsg(String serialNUM) {
		deleteMsgToMap(serialNUM);
	}

	private void addMsgToMap(Msg msg){
		msgMap.put(msg.getSERIALNUM(), msg);
		// Re-adding a serial number that is already tracked replaces the stored message and resets
		// its count to 0.
		msgNumberMap.put(msg.getSERIALNUM(), 0);
	}
	
	private void deleteMsgToMap(String serialNUM){
		if(msgNumberMap.containsKey(serialNUM)){
				msgMap.remove(serialNUM);
				msgNumberMap.remove(serialNUM);
				Log.e(TAG, "delete end"+serialNUM);
		}
	}
	
	
	private void addMsgNumber(String serialNUM){
		int number; 
		if(msgNumberMap.containsKey(serialNUM)){
			Log.e(TAG, "重发次数+1");
			number=msgNumberMap.get(serialNUM);
			number++;
			msgNumberMap.put(serialNUM, number);
		}
	}
	
	/**
	 * Runs once per second. Each pass raises a message's count, and it is resent when the new
	 * count is a multiple of three. Starting from 0, resends happen on passes 3, 6 and 9; on pass
	 * 10 the count is 9, which meets MAX_NUMBER, so the message is dropped instead.
	 */
	private void sendAllMsg(){
		if(!msgMap.isEmpty()){
			Set<String> keys = msgMap.keySet();
			for(String serialNUM:keys){
				Integer count=msgNumberMap.get(serialNUM);
				if(count!=null){
					int number;
					number=count;
					if(number>=MAX_NUMBER){
						Log.e(TAG, "重发次数大于9");
						deleteMsgToMap(serialNUM);
						if(serialNUM.equals(Parameter.curSenceSerNum)){
							sendNoSceneACK();
						}
						continue;
					}else {
						Log.e(TAG, "重发次数="+number);
						addMsgNumber(serialNUM);
						number++;
					}
					if(number%NEED_SEND_NUMBER == 0){
						sendMsgForSeriaNumber(serialNUM);
					}
				}
			}
		}
	}
	
	
	private void sendNoSceneACK() {
		Intent intent = new Intent(
				"scene_state");
		intent.putExtra("state", "2");
		KotiSuperApllication.getInstance().sendBroadcast(intent);
		Log.e("TAG", "sendNoSceneACK");
		
	}
	private void sendMsgForSeriaNumber(String serialNUM){
		Msg msg=msgMap.get(serialNUM);
		if(msg==null){
			return;
		}
		// Resends go to curServer.localIp on port 6877, whatever serverIP and port were first
		// passed to reSendMsg.
		NetworkUtils.send(Parameter.curServer.localIp, 6877, msg.toString());
		Log.e(TAG, "reSendMsg : "+serialNUM);
	}
	
	
	
	
	
	

	@Override
	public void run() {
		while(true){
			sendAllMsg();
			try {
				Thread.sleep(SLEEP_TIEM);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	

}
