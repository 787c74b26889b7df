/*
 * Application singleton that, on start, loads screen metrics, the saved gateways, the remembered
 * host password and the remote platform address into the static fields of Parameter, then starts
 * ConnectService. Other classes reach it through getInstance and read its public static flags for
 * the link state. Every outgoing message passes through sendMsg, which queues it on one background
 * HandlerThread and picks UDP or TCP from connectionType at the moment of the call. Settings live
 * in the "localsets" preferences file, and the remote account lives in a second file.
 */
package calnora.kotisuper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Map;

import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.SaveLocalDataSharePre;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.net.TCPControllSocket;
import calnora.kotisuper.net.UDPControllSocket;
import calnora.kotisuper.service.AlarmPasswordService;
import calnora.kotisuper.service.DefenceStateService;
import calnora.kotisuper.service.UpdataService;
import calnora.kotisuper.utils.Utils;

/**
 * The application: holds the saved gateways and settings ("localsets"), the connection state,
 * and sends messages to the current gateway over LAN (UDP) or through the remote platform (TCP).
 */
public class KotiSuperApllication extends Application {

	private static final String TAG = "KotiSuperApllication";
	private static final String LOCAL_SETS = "localsets";
	// remote login data kept by SystemSetting
	private static final String LOGIN_DATA_SHARE = "login_data_share";
	private static final String LOGIN_DATA_REMOTE_ACCOUNT = "login_data_remote_account";
	private static final String LOGIN_DATA_REMOTE_PASSWORD = "login_data_remote_password";
	private static final String SERVER_IP = "serverIp";
	// suffix of the key holding the host password the user verified
	private static final String SAVED_HOST_PASS = "HostPwd";

	/**
	 * Set in onCreate, so getInstance returns null only before the Application object has been
	 * created.
	 */
	private static KotiSuperApllication instance;

	public static int connectionType = Parameter.NO_CONNECTION;
	public static boolean isConnection = false;
	// gates device control (callers toast no_register while false); nothing in the app sets it
	public static boolean isRegistried = false;
	public static boolean isRememberPassword = false;
	public static boolean appIsLoading = true;
	// ConnectivityManager type of the active network, -1 for none
	public static int netType = -1;
	public static Drawable bgBitmap;

	// one worker thread sends all messages in order, off the UI thread
	private static Handler sendHandler;

	private SharedPreferences mLocalSets;

	public static KotiSuperApllication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		// instance is set before anything else so that code reached from the later steps can
		// already call getInstance.
		instance = this;
		appIsLoading = true;
		connectionType = Parameter.NO_CONNECTION;
		isConnection = false;
		// mLocalSets must be open before loadGateWays and getStrPreference run below, because both
		// read through it.
		mLocalSets = getSharedPreferences(LOCAL_SETS, Context.MODE_PRIVATE);
		initScreen();
		loadGateWays();
		// This needs loadGateWays to run first, because the remembered password key is built from
		// Parameter.curServer's uuid; a missing key leaves SAVE_HOST_PASS as "" rather than null.
		isRememberPassword = SaveLocalDataSharePre.getInstance(this).getbooleanValue("remember_password");
		if (isRememberPassword && Parameter.curServer != null) {
			String saved = getStrPreference(Parameter.curServer.uuid + SAVED_HOST_PASS);
			Parameter.SAVE_HOST_PASS = saved == null ? "" : saved;
		}
		// REMOTE_COM_IP is null when it was never saved, and the port falls back to 0.
		Parameter.REMOTE_COM_IP = getStrPreference("remote_com_ip");
		Parameter.REMOTE_COM_IP_PORT = mLocalSets.getInt("remote_com_ip_port", 0);
		// network watcher, page watcher and link state managers
		startService(new Intent(this, ConnectService.class));
	}

	/**
	 * Screen size and text sizes for the layouts sized against a 2048x1440 screen.
	 */
	private void initScreen() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Parameter.SCREEN_WIDTH = dm.widthPixels;
		Parameter.SCREEN_HEIGHT = dm.heightPixels;
		Parameter.SCREEN_DENSITY = dm.densityDpi;
		// Integer division truncates, so 480 dpi gives 3 and 420 dpi gives 2.
		Parameter.SCREEN_SCALE = dm.densityDpi / 160;
		// Text sizes scale linearly with the width against 1080 pixels; for example, a screen 720
		// pixels wide gives a scale of 0.667 and TEXTSIZE_16SP = 12.0.
		float scale = dm.widthPixels / 1080f;
		Parameter.TEXTSIZE_16SP = 18f * scale;
		Parameter.TEXTSIZE_18SP = 20f * scale;
		Parameter.TEXTSIZE_24SP = 26f * scale;
		Parameter.TEXTSIZE_26SP = 28f * scale;
		Parameter.TEXTSIZE_38SP = 40f * scale;
	}

	/**
	 * Reads the added gateways into Parameter.gatewayMap and the current one into
	 * Parameter.curServer.
	 */
	private void loadGateWays() {
		// Cleared first so that a reload drops gateways that have been removed from the
		// preferences.
		Parameter.gatewayMap.clear();
		for (Map.Entry<String, ?> entry : mLocalSets.getAll().entrySet()) {
			// Only String values under the gateway prefix count; other settings in the same file,
			// and entries that parseGateWay rejects, are skipped silently.
			if (entry.getKey().startsWith(Parameter.GATEWAY_KEY_PREFIX)
					&& entry.getValue() instanceof String) {
				GateWay gateWay = parseGateWay((String) entry.getValue());
				if (gateWay != null) {
					Parameter.gatewayMap.put(entry.getKey(), gateWay);
				}
			}
		}
		// The current gateway is parsed again into its own object, so it is a different object
		// from the matching entry of gatewayMap.
		String server = getStrPreference(SERVER_IP);
		Parameter.curServer = server == null ? null : parseGateWay(server);
		Log.i(TAG, "gateways: " + Parameter.gatewayMap.size() + ", current: " + Parameter.curServer);
	}

	/**
	 * Parses GateWay.toString(): uuid#localIp#name#remoteTag#isBindStr#isBindByOther.
	 */
	private static GateWay parseGateWay(String str) {
		// The -1 limit keeps trailing empty fields, so an empty last field still counts toward the
		// six parts.
		String[] parts = str.split("#", -1);
		int n = parts.length;
		// The entry is rejected when the uuid is empty or the literal "null", or when there are
		// fewer than six parts.
		if (n < 6 || "null".equals(parts[0]) || parts[0].length() == 0) {
			Log.i(TAG, "not a gateway: " + str);
			return null;
		}
		// a name holding '#' spans several parts
		StringBuilder name = new StringBuilder(parts[2]);
		// The last three parts are always the tag and the two flags, so everything between the IP
		// and them is the name; for example, "u1#ip#Home#A#t#1#0" has seven parts and gives the
		// name "Home#A".
		for (int i = 3; i < n - 3; i++) {
			name.append('#').append(parts[i]);
		}
		return new GateWay(parts[0], nullable(name.toString()), nullable(parts[1]),
				parts[n - 3], parts[n - 2], parts[n - 1]);
	}

	/**
	 * Turns the literal text "null" back into null; any other text, including "", is kept
	 * unchanged.
	 */
	private static String nullable(String s) {
		return "null".equals(s) ? null : s;
	}

	/**
	 * Loads the current gateway's data, links to it on the LAN (states 21/22 report success) and logs in to the
	 * remote platform, as ConnectService does when Wi-Fi comes up.
	 */
	public void connectHost() {
		// All the steps run on a new thread, so connectHost returns at once and the caller learns
		// nothing of the outcome.
		new Thread() {
			@Override
			public void run() {
				// curServer is read when the thread runs, not when connectHost was called.
				if (Parameter.curServer == null) {
					Log.i(TAG, "connectHost: no current gateway");
					return;
				}
				Log.i(TAG, "connectHost: " + Parameter.curServer.localIp);
				// The old LAN link is dropped before a new one is made; an exception anywhere in
				// this block is only logged, and the remote login below still runs.
				try {
					DataManage.load();
					UDPControllSocket.getInstance().disConnection();
					UDPControllSocket.getInstance().linkServer();
				} catch (Exception e) {
					Log.e(TAG, "link gateway failed: " + e.toString());
				}
				TCPControllSocket.getInstance().setHandler(null);
				TCPControllSocket.getInstance().linkServer();
			}
		}.start();
	}

	/**
	 * synchronized so that two first callers cannot create two threads; every message then goes
	 * through the same looper in the order it was posted.
	 */
	private static synchronized Handler getSendHandler() {
		if (sendHandler == null) {
			HandlerThread thread = new HandlerThread("KotiSendThread");
			// A daemon thread does not keep the JVM alive on its own.
			thread.setDaemon(true);
			thread.start();
			sendHandler = new Handler(thread.getLooper());
		}
		return sendHandler;
	}

	/**
	 * Sends a message to the current gateway: over UDP on a LAN connection, through the platform
	 * on a remote one. Without a connection the message is dropped.
	 */
	public static void sendMsg(final Msg msg) {
		// The route is fixed when the message is queued: a message queued on a LAN link still goes
		// over UDP even if the link changes before it runs, while curServer is read only when it
		// runs.
		final int type = connectionType;
		getSendHandler().post(new Runnable() {
			@Override
			public void run() {
				if (type == Parameter.LOCAL_CONNECTION) {
					UDPControllSocket.getInstance().sendMsg(msg, Parameter.curServer);
				} else if (type == Parameter.REMOTE_CONNECTION) {
					TCPControllSocket.getInstance().sendMsg(msg, Parameter.curServer);
				} else {
					Log.i(TAG, "no connection, message not sent");
				}
			}
		});
	}

	/**
	 * Same route as sendMsg; used for periodic queries and alarm replies.
	 */
	public static void sendMsg2(Msg msg) {
		sendMsg(msg);
	}

	/** Asks the gateway for the state of every device. */
	public void checkAllState() {
		sendMsg(MsgFactory.getCheckDeviceStateMsg("FFFFFFFF", Utils.getRfid()));
	}

	/** Asks the gateway for the state of every logic rule. */
	public void checkAllLogicDate() {
		sendMsg(MsgFactory.getCheckLogicalStateMsg("FFFFFFFF", Utils.getRfid()));
	}

	/**
	 * True when the host password must be typed: not yet typed in this session, unless
	 * checkRemember is set and the remembered password is still the gateway's.
	 */
	public boolean isInputHostPassword(boolean checkRemember) {
		// Example: with remember on and SP_HOST_PASS equal to the saved value, the result is false
		// whatever FIRST_CLICK holds; an empty SP_HOST_PASS never takes this shortcut.
		if (checkRemember && isRememberPassword && Parameter.SP_HOST_PASS.length() > 0
				&& Parameter.SP_HOST_PASS.equals(Parameter.SAVE_HOST_PASS)) {
			return false;
		}
		return Parameter.FIRST_CLICK;
	}

	/** Keeps the host password (md5) the user verified for the current gateway. */
	public void saveHostPassword(String password) {
		if (Parameter.curServer != null) {
			// Parameter.SAVE_HOST_PASS is filled from this key only in onCreate; this call writes
			// only the preference.
			savePreference(Parameter.curServer.uuid + SAVED_HOST_PASS, password);
		}
	}

	public void savePreference(String key, String value) {
		// commit writes the change synchronously on the calling thread.
		mLocalSets.edit().putString(key, value).commit();
	}

	public void savePreference(String key, int value) {
		mLocalSets.edit().putInt(key, value).commit();
	}

	/** null when the key was never saved */
	public String getStrPreference(String key) {
		return mLocalSets.getString(key, null);
	}

	public SharedPreferences getmPreferences() {
		// This is a separate preferences file from localsets, and the remote account keys are read
		// from it.
		return getSharedPreferences(LOGIN_DATA_SHARE, Context.MODE_PRIVATE);
	}

	/** Loads the saved remote platform account. */
	public void getRemoteUserAndPass() {
		SharedPreferences sp = getmPreferences();
		Parameter.REMOTE_USERNAME = sp.getString(LOGIN_DATA_REMOTE_ACCOUNT, "");
		Parameter.REMOTE_PASSWORD = sp.getString(LOGIN_DATA_REMOTE_PASSWORD, "");
		Log.i(TAG, "remote account: " + Parameter.REMOTE_USERNAME);
	}

	/** Saves the current gateway as the one to use on the next start. */
	public void saveCurServerIpToSP() {
		if (Parameter.curServer != null) {
			// Stored as the gateway's string form, which loadGateWays reads back through
			// parseGateWay on the next start.
			savePreference(SERVER_IP, Parameter.curServer.toString());
		}
	}

	/** The gateway DB file info saved for this gateway. */
	public String getLocalFileInfo(GateWay gateWay) {
		// The key comes from Parameter.getDbFileSpKey; the result is null when nothing was saved
		// for this gateway.
		return getStrPreference(Parameter.getDbFileSpKey(gateWay));
	}

	/**
	 * The push tag of this phone is the current gateway's uuid; no push service is built in, so
	 * it is only logged.
	 */
	public void getBaiduTag(Context context) {
		if (Parameter.curServer != null) {
			Log.i(TAG, "push tag: " + Parameter.curServer.uuid);
		} else {
			Log.i(TAG, "push tag: none");
		}
	}

	public String getStr(int resId) {
		return getString(resId);
	}

	/** Stops the services, closes the links and ends the process. */
	public void exitApllication() {
		Log.i(TAG, "exitApllication");
		// The services are stopped and both links closed before killProcess, since nothing after
		// killProcess runs.
		stopService(new Intent(this, ConnectService.class));
		stopService(new Intent(this, DefenceStateService.class));
		stopService(new Intent(this, AlarmPasswordService.class));
		UpdataService.stopService(this);
		UDPControllSocket.getInstance().disConnection();
		TCPControllSocket.getInstance().disConnection();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
