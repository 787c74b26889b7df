/*
 * Splash screen that prepares app state before opening the main screen. onCreate starts one
 * background thread that first registers this activity for UPnP search responses. It then runs, in
 * order, loadData (language, network type, a five-second gateway search over Wi-Fi and a host
 * database download), loadZipData (unpacks the bundled database on first run), linkServer (loads
 * stored data and connects to the current gateway) and goToHome. Search responses update
 * Parameter.curServer and Parameter.gatewayMap, which the later steps read. A finished download
 * triggers an MD5 check whose result, dataChangeMsg, goToHome passes on to the main screen.
 */
package calnora.kotisuper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.Map;

import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.download2.FTP;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.FileUtil;
import calnora.kotisuper.utils.MD5Util;
import calnora.kotisuper.utils.Utils;
import calnora.kotisuper.utils.ZipUtil;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;

import velsato.android.base.util.NullUtils;

public class LoadingPage extends Activity implements SearchResponseListener {
	private String TAG = LoadingPage.class.getSimpleName();
	private Context mContext;
	private SharedPreferences mPreferences;
	/**
	 * Stays null unless compareFtpDataByMD5 finds that the host database hash differs from the
	 * stored one; goToHome attaches it only when non-empty.
	 */
	private String dataChangeMsg;
	private boolean currentGatewayIsConnected;
	public static String zipName = "koti.zip";
	/**
	 * The bundled archive is copied here from assets before unpacking, so loadZipData creates the
	 * down directory first.
	 */
	public static String zipFliePath = "/data/data/calnora.kotisuper/down/"
			+ zipName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		Log.i(TAG, "LoadingPage - onCreate");
		mContext = LoadingPage.this;
		if (Parameter.curServer == null) {
			Log.d(TAG, "current server is null");
		} else {
			Log.d(TAG, "current server uuid=" + Parameter.curServer.uuid);
		}

		// Every step blocks on the network or file system, so all of them run off the UI thread,
		// and goToHome starts the next activity from this thread.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// The listener is registered before loadData starts the search, so no response
				// that arrives during the wait is lost.
				ControlPoint.getSingleTongle().addSearchResponseListener(
					(SearchResponseListener) LoadingPage.this);

				loadData();
				loadZipData();
				linkServer();
				goToHome(dataChangeMsg);
			}
		});
		t.start();
	}

	

	/**
	 * Wi-Fi counts as connected only when its NetworkInfo is both available and connected. A
	 * missing ConnectivityManager or Wi-Fi info leaves the flag false, which skips both the search
	 * and the host download.
	 */
	private void loadData() {
		Parameter.CURRENT_LANGUAGE = Utils.getCurrentSystemLanguage(LoadingPage.this);
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isWifiConnected = false;
		if (null != conn) {
			NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null) {
				Log.d(TAG,
						"isAvailable=" + wifiInfo.isAvailable() + ",isConnected"
								+ wifiInfo.isConnected() + ",State=" + wifiInfo.getState());
				if (wifiInfo.isAvailable() && wifiInfo.isConnected()) {
					isWifiConnected = true;
				} else {
					isWifiConnected = false;
				}
			} else {
				isWifiConnected = false;
			}
		}

		KotiSuperApllication.netType = Utils.getNetworkType(mContext);

		if (isWifiConnected) {
			// isSearch is never changed inside the loop, so the thread always waits the full 5000
			// ms from startTime while replies arrive through deviceSearchResponseReceived.
			long startTime = System.currentTimeMillis();

			try {
				boolean isSearch = true;
				ControlPoint.getSingleTongle().start();
				ControlPoint.getSingleTongle().search();

				// 等待最多5秒以接收搜索响应
				while (isSearch && (System.currentTimeMillis() - startTime <= 5000)) {
					
				}

			} catch (Exception ex) {
				System.out.println("Exception");
				ex.printStackTrace();

			} finally {
				// stop runs even when start or search throws, so the control point does not keep
				// running after the wait.
				if (ControlPoint.getSingleTongle() != null) {
					ControlPoint.getSingleTongle().stop();
				}
			}
			// curServer may have just been refreshed by a search reply, so the download uses its
			// latest localIp.
			if (NullUtils.isNotNull(Parameter.curServer)) {
				downLoadHostDB(Parameter.curServer);
			}
		}

	}

	/**
	 * The Runnable is invoked with run rather than start, so the FTP download executes on the
	 * calling loading thread and loadData returns only after it ends. The file is saved as
	 * tempHost/<uuid>.db, the same path compareFtpDataByMD5 later hashes.
	 */
	private void downLoadHostDB(final GateWay gateWay) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					FTP ftp = new FTP(gateWay.localIp);
					ftp.downloadSingleFile("koti.kotix", "/data/data/calnora.kotisuper/tempHost/", gateWay.uuid
							+ ".db",
							new MyDownLoadProgressListener());
				} catch (Exception e) {
					Log.i(TAG, "new method downfailed!");
					e.printStackTrace();
				}

			}
		}).run();
	}

	/**
	 * A DataManage.load failure is only logged, so connecting still goes ahead. The connection
	 * flags are reset to no connection before connectHost is called; with no current server the
	 * app stays disconnected.
	 */
	private void linkServer() {

		try {
			DataManage.load();
		} catch (Exception e) {
			e.printStackTrace();
		}
		KotiSuperApllication.connectionType = Parameter.NO_CONNECTION;
		// 设置当前为无连接
		KotiSuperApllication.isConnection = false;
		if (Parameter.curServer != null) {
			Log.i(TAG, "the Parameter.curServer is not null, so start link host");
			KotiSuperApllication.getInstance().connectHost();
		} else {
			Log.i(TAG, "the Parameter.curServer is null, so do nothing");
		}
	}

	/**
	 * Runs only when databases/koti.db is missing, so an existing database is never overwritten.
	 * The asset zip is copied into down/ and unpacked into databases/, and unzip errors are only
	 * logged.
	 */
	private void loadZipData() {
		String path = "/data/data/calnora.kotisuper/databases/koti.db";
		File file = new File(path);
		if (!file.exists()) {
			File down = new File("/data/data/calnora.kotisuper/down/");
			if (!down.exists()) {
				down.mkdir();
			}

			FileUtil.copyFromAssets(LoadingPage.this, zipName,
					zipFliePath);
			try {
				ZipUtil zipp = new ZipUtil(2049);
				zipp.unZip(zipFliePath, "/data/data/calnora.kotisuper/databases/");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 对比数据库文件对应的md5码是否相同，如果不同则设置dataChangeMsg，用于之后界面提示
	private void compareFtpDataByMD5() {		
		// 得到服务器的md5
		String hostMD5 = MD5Util.getMd5ByFile(new File("/data/data/calnora.kotisuper/tempHost/" + Parameter.curServer.uuid + ".db"));
		// 得到本地的md5
		mPreferences = getSharedPreferences("localsets", Activity.MODE_WORLD_READABLE);
		// The key is the gateway uuid followed by MD5. This method only reads it and never stores
		// hostMD5.
		String localMD5 = mPreferences.getString(Parameter.curServer.uuid + "MD5", ""); 
		Log.i(TAG, "hostMD5==" + hostMD5);
		Log.i(TAG, "localMD5==" + localMD5);
		// Only a mismatch sets the message; equal hashes leave dataChangeMsg unchanged.
		if(!localMD5.equals(hostMD5)) {
			dataChangeMsg = getString(R.string.data_changed);
		}
	}
	
	/**
	 * When called from onCreate, msg and dataChangeMsg hold the same value. The "download" extra
	 * is added only when that message is non-empty, and finish removes the splash from the back
	 * stack.
	 */
	private void goToHome(String msg) {
		Intent intent = new Intent(LoadingPage.this, kotisuperMain.class);
		if(NullUtils.isNotEmpty(dataChangeMsg)) {
			intent.putExtra("download", msg);
		}
		startActivity(intent);
		LoadingPage.this.finish();
	}
	
	/**
	 * Called by the control point for each search reply. A reply whose uuid matches the current
	 * server updates its name, address and remote tag and saves it under "serverIp". Every
	 * gatewayMap entry with the same uuid is updated the same way and saved under its own map key.
	 */
	@Override
	public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
		String uuid = ssdpPacket.getUuid();
		String name = ssdpPacket.getName();
		String url = ssdpPacket.getRemoteAddress();
		String remoteTag = ssdpPacket.getRemoteControlTag();
		if ((Parameter.curServer != null) && (Parameter.curServer.uuid.equals(uuid))) {
			currentGatewayIsConnected = true;
			Parameter.curServer.name = name;
			Parameter.curServer.localIp = url;
			Parameter.curServer.remoteTag = remoteTag;
			KotiSuperApllication.getInstance().savePreference("serverIp",
					Parameter.curServer.toString());
		}
		for (Map.Entry<String, GateWay> localEntry : Parameter.gatewayMap.entrySet()) {

			if (localEntry.getValue().uuid.equals(uuid)) {
				localEntry.getValue().name = name;
				localEntry.getValue().localIp = url;
				localEntry.getValue().remoteTag = remoteTag;
				KotiSuperApllication.getInstance().savePreference(localEntry.getKey(),
						localEntry.getValue().toString());
			}

		}

	}

	// 自定义进度提醒对象
	class MyDownLoadProgressListener implements FTP.DownLoadProgressListener {

		@Override
		public void onDownLoadProgress(String currentStep, long downProcess, File file) {
			Log.d(TAG, currentStep);
			// Only this first step string triggers the MD5 comparison; the other recognized steps
			// do nothing beyond the log line above.
			if (currentStep.equals("ftp\u6587\u4ef6\u4e0b\u8f7d\u6210\u529f")) {
				runnable.run();
			} else if (currentStep.equals("ftp\u6587\u4ef6\u6b63\u5728\u4e0b\u8f7d")) {
			} else if (currentStep.equals("ftp\u4e0a\u6587\u4ef6\u4e0d\u5b58\u5728")) {
			} else if (currentStep.equals("ftp\u8fde\u63a5\u5931\u8d25")) {
			} else if (currentStep.equals("ftp\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25")) {
			}
		}
	}
	
	 private Handler myHandler = new Handler();
	 /**
	  * Wraps compareFtpDataByMD5 and is run directly, on whatever thread reports the download
	  * progress.
	  */
	 private Runnable runnable = new Runnable() {
		 
		 @Override
		 public void run() {
			 compareFtpDataByMD5();
			 
		 }
	 };
}
