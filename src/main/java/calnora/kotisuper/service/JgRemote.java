/*
 * Drives remote access through the shared TCPControllSocket and the protocol service. Login and
 * logout first hand the caller's Handler to the socket; logout then sets the connection type to
 * none and broadcasts notify_message, unless the app is on a local connection. The time-down
 * methods start the service by action with a command extra. startRemoteControl launches a thread
 * that keeps calling loginRemote while the connection type stays remote.
 */
package calnora.kotisuper.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.net.TCPControllSocket;

public class JgRemote {
	private static final String PROTOCOL_SERVICE_TYPE = "protocol_service_type";
	private static final String START_LOGOUT_REMOTE_TIME_DOWN = "start_logout_remote_time_down";
	private static final String STOP_LOGOUT_REMOTE_TIME_DOWN = "stop_logout_remote_time_down";
	private static final String LOGOUT_REMOTE = "logout_remote";
	private static final String LOGIN_REMOTE = "login_remote";

	private Context mContext;

	private TCPControllSocket tCPControllSocket;
	
	private static final String ACTION = "calnora.kotisuper.action.ProtocolService";
	
	public JgRemote(Context context) {
		mContext = context;
		tCPControllSocket = TCPControllSocket.getInstance();
	}
	public void loginRemote(Handler handler) {

		tCPControllSocket.setHandler(handler);
		tCPControllSocket.linkServer();
	}

	public void logoutRemote(Handler handler) {
		tCPControllSocket.setHandler(handler);
		tCPControllSocket.quitCurrentRemoteAccount();
		if (KotiSuperApllication.connectionType != Parameter.LOCAL_CONNECTION) {
			KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
			Intent i = new Intent("notify_message");
			mContext.sendBroadcast(i);
		}

	}


	public void startLogoutTimeDown() {
		Log.i("ProtocolService", "startLogoutTimeDown");

		// The service chooses start or stop from the protocol_service_type extra.
		Intent intent = new Intent(ACTION);
		intent.putExtra(PROTOCOL_SERVICE_TYPE, START_LOGOUT_REMOTE_TIME_DOWN);
		mContext.startService(intent);

	}

	public void stopLogoutTimeDown() {
		Log.i("ProtocolService", "stopLogoutTimeDown");

		Intent intent = new Intent(ACTION);
		intent.putExtra(PROTOCOL_SERVICE_TYPE, STOP_LOGOUT_REMOTE_TIME_DOWN);
		mContext.startService(intent);
	}
	
	private class LoginRemoteThread extends Thread{
		/**
		 * Pause between login attempts: 24 seconds.
		 */
		private int intervalTime = 24*1000;
		public void run() {
			
			// The condition is checked before each attempt, so once the connection type leaves
			// remote the thread ends at the next check after the current pause.
			while(isExit()){
				try {
					loginRemote(null);
					Thread.sleep(intervalTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	public void startRemoteControl(){
		LoginRemoteThread loginRemoteThread = new LoginRemoteThread();
		loginRemoteThread.start();
	}
	/**
	 * True only while the connection type equals REMOTE_CONNECTION, which keeps the retry loop
	 * running.
	 */
	private boolean isExit(){
		boolean result = true;
		if(KotiSuperApllication.connectionType != Parameter.REMOTE_CONNECTION){
			result = false;
		}
		return result;
	}

	public void aa() {
		
	}
}
