/*
 * Runs one update check each time the service is created. A background thread asks the Http
 * singleton for update data; if a JSON object comes back, its fields are copied into extras and
 * UpdateActivity is launched in a new task. If the check returns null or throws, the service
 * records whether any network is connected and stops itself. In every case, a registered static
 * UpdateCallBack is then told on the main thread whether the network was up and whether Http
 * reports the latest version, so callers should call setCallBack before the check finishes.
 */
package calnora.kotisuper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import calnora.kotisuper.UpdateActivity;
import calnora.kotisuper.net.http.Http;

import org.json.JSONException;
import org.json.JSONObject;

import velsato.android.base.exception.HttpException;

/**
 * @ClassName: UpdataService
 */
public class UpdataService extends Service {
	
	private static final String TAG = "UpdataService";
	
	/** 当前有无网络的标记 */
	private boolean isNetWorkAvailable = true;
	/** 更新回调接口 */
	static UpdateCallBack updateCallBack;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is used only through startService
		// and stopService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Because the check starts in onCreate, a second startService while the service is still
		// alive does not run another check.
		updata();
	}
	/** 启动当前服务 */
	public static void startService(Context c){
		Log.i(TAG, "start the update service");
		Intent iService = new Intent(c,UpdataService.class);
		iService.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startService(iService);
	}
	/** 停止当前服务 */
	public static void stopService(Context c){
		Log.i(TAG, "stop the update service");
		Intent iService = new Intent(c,UpdataService.class);
		iService.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.stopService(iService);
	}
	/**
	 * 检查更新数据
	 */
	private void updata() {
		new Thread(){
			public void run() {
				isNetWorkAvailable = true;
					try {
						// A null result takes the same path as a failed request: the network is
						// probed and the service stops.
						JSONObject jo = Http.getSingleTongle(getApplicationContext()).checkUpdate(getApplicationContext());
						if(jo!=null){
							Log.i(TAG, "jo != null");
							String downloadAddress = jo.getString("downloadAddress");
							String ver = jo.getString("ver");
							String verName = jo.getString("verName");
							String releaseNote = jo.getString("releaseNote");
							// getString and getBoolean throw JSONException when a key is missing,
							// so an incomplete reply goes to the catch branch and no activity is
							// launched.
							Boolean forceUpdate = jo.getBoolean("forceUpdate");
							String versionData = jo.getString("versionData");  
							Intent updateIntent = new Intent(getApplicationContext(), UpdateActivity.class);
							updateIntent.putExtra("downloadAddress", downloadAddress);
							updateIntent.putExtra("ver", ver);
							updateIntent.putExtra("verName", verName);
							updateIntent.putExtra("releaseNote", releaseNote);
							updateIntent.putExtra("forceUpdate", forceUpdate);
							updateIntent.putExtra("versionData", versionData);
							Log.i("aa", "11-downloadAddress = "+downloadAddress+",ver = "+ver+",verName = "+verName+",releaseNote = "+releaseNote+",forceUpdate = "+forceUpdate+",versionData = "+versionData);
							// NEW_TASK is required because the activity is started from a service
							// context rather than from an activity.
							updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(updateIntent);
						}else{
							// The network is probed only on failure, so the callback can tell a
							// lost connection apart from a server that returned nothing.
							isNetWorkAvailable = checkNetword();
							stopService(getApplicationContext());
			            	}		
						} catch (HttpException e) {
							isNetWorkAvailable = checkNetword();
							stopService(getApplicationContext());
							e.printStackTrace();
						} catch (IOException e) {
							isNetWorkAvailable = checkNetword();
							stopService(getApplicationContext());
							e.printStackTrace();
						} catch (JSONException e) {
							isNetWorkAvailable = checkNetword();
							stopService(getApplicationContext());
							e.printStackTrace();
						}
					// report once the check has run, on the main thread
					if(updateCallBack != null){
						// Posting to the main looper lets the callback touch the UI, because this
						// code runs on the worker thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								updateCallBack.checkFinish(isNetWorkAvailable,Http.getSingleTongle(getApplicationContext()).isLastestVersion());
							}
						});
					}
					}
			}.start();
	}
	/**
	 * 判断有没有网络
	 */
	private boolean checkNetword() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
		// Returns true as soon as any interface reports CONNECTED, whatever its type.
		NetworkInfo []networkInfos =connectivityManager.getAllNetworkInfo();
		for(int i = 0;i < networkInfos.length; i++){
			if(networkInfos[i].getState()==NetworkInfo.State.CONNECTED){
				return true;
			}
		}
		return false;
	}
	/** 
	 * 设置数据回调接口 
	 * @param callBack */
	public static void setCallBack(UpdateCallBack callBack){
		updateCallBack = callBack;
	}
	/**
	 * 版本更新回调接口
	 *@ClassName	UpdateCallBack
	 */
	public interface UpdateCallBack{
		/** 检查更新结束，参数为是否有网络和是否为最新版本 */
		public void checkFinish(boolean isNetWork,boolean isNew);
	}
}
