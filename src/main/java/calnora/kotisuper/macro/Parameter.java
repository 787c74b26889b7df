/*
 * Process-wide static state that screens, services and sockets read and write directly, with no
 * locking. It holds the selected and known gateways, remote platform login data, screen metrics,
 * security alarm flags and lists, and repeater boxes. curServer also decides the database name
 * given by FilePath. The three helper methods build preference keys and copy the gateway map into
 * a list.
 */
package calnora.kotisuper.macro;

import android.content.Context;
import android.os.Handler;

import com.videogo.openapi.EZOpenSDK;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import calnora.kotisuper.Almighty.AlmightyFunction;
import calnora.kotisuper.db.BoxConfig;
import calnora.kotisuper.db.GateWay;
import calnora.kotisuper.db.HiDevice;

/**
 * App-wide state shared by all screens, services and sockets.
 */
public class Parameter {

	// connection types held in KotiSuperApllication.connectionType
	public static final int NO_CONNECTION = 0;
	public static final int LOCAL_CONNECTION = 1;
	public static final int REMOTE_CONNECTION = 2;

	// prefix of the "localsets" keys that hold the added gateways (see getSpKey)
	public static final String GATEWAY_KEY_PREFIX = "gateway_";

	// gateways
	public static GateWay curServer;
	public static GateWay mEditGateWay;
	/**
	 * Gateways keyed by String; map2list copies the values in the map's unspecified iteration
	 * order.
	 */
	public static HashMap<String, GateWay> gatewayMap = new HashMap<String, GateWay>();
	public static List<GateWay> bindGateWayList = new ArrayList<GateWay>();
	public static AlmightyFunction curAlmighty = new AlmightyFunction();

	public static String CURRENT_LANGUAGE = "";
	public static Context CONTEXT_MAIN;
	public static Handler mHandData;

	// host password (md5) as pushed by the gateway / as verified by the user
	public static String SP_HOST_PASS = "";
	public static String SAVE_HOST_PASS = "";
	public static String SP_HOST_PASS_FOR_ALARM = "";
	public static String SYSTEM_PASSWD = "";
	public static boolean FIRST_CLICK = true;

	// remote platform
	public static String REMOTE_USERNAME = "";
	public static String REMOTE_PASSWORD = "";
	public static String REMOTE_AUTH_CODE;
	public static String REMOTE_COM_IP;
	public static int REMOTE_COM_IP_PORT;
	public static String REMOTE_CONFIG_HOST;
	public static String REMOTE_CONFIG_IP;
	// config port of the platform at REMOTE_CONFIG_HOST (the DB's tcp_platform_domain)
	public static int REMOTE_CONFIG_IP_PORT = 9901;
	// the platform's account server (host:port of http://.../apprequest)
	public static String REMOTE_TEMP_IP = "platform.example:8080";
	public static int REMOTE_KEEP;
	public static int REMOTE_HEART_COUNT;
	/**
	 * Starts false; nothing in this class changes it.
	 */
	public static boolean REMOTE_LOGIN_SUCCESS = false;
	public static boolean THE_WAY_OF_LOGIN_REMOTE_FLAG = false;
	public static boolean isRemoteConnectionErrShow = false;

	// screen
	public static int windowsW;
	public static int windowsH;
	public static int WINDOWS_WIDTH;
	public static float scaleX;
	public static float scaleY;
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static int SCREEN_DENSITY;
	public static int SCREEN_SCALE;
	/**
	 * Default sizes in sp; they are not final, so their values can be changed at run time.
	 */
	public static float TEXTSIZE_16SP = 16f;
	public static float TEXTSIZE_18SP = 18f;
	public static float TEXTSIZE_24SP = 24f;
	public static float TEXTSIZE_26SP = 26f;
	public static float TEXTSIZE_38SP = 38f;

	public static String REGISER_DEVICE_SELECED_ROOM_GUID = "";
	public static int REGISTER_ACK_DOWNLOAD_FLAG = 0;
	public static String YSY_USERNAME;
	public static String YSY_PASSWORD;
	/**
	 * getInstance() runs during class initialization of Parameter, that is, on first use of any
	 * member that is not a compile-time constant.
	 */
	public static EZOpenSDK mEZOpenSDK = EZOpenSDK.getInstance();
	public static String curSenceSerNum;
	public static String itemGjdText = "";

	// security
	public static String handlerAlarm;
	public static HiDevice addAreaData = new HiDevice();
	public static List<HiDevice> alarmList = new ArrayList<HiDevice>();
	public static List<HiDevice> listForXJorCF = new ArrayList<HiDevice>();
	public static List<HiDevice> allDefenceAreaList = new ArrayList<HiDevice>();
	public static List<Object> tempSubAreaList = new ArrayList<Object>();
	/**
	 * The only flag in this group that starts true.
	 */
	public static boolean receiverTemp = true;
	public static boolean isAlarm = false;
	public static boolean isAlarmResultDialogShow = false;
	public static boolean isClickXJorCFbtn = false;
	public static boolean isDefenceAlarmDialogShow = false;
	public static boolean isDefenceAlarmPasswordDialogShow = false;
	public static boolean isDefenceControlShow = false;
	public static boolean isGetDefenceCode = false;
	public static boolean isHideDefenceDataChangeedText = false;
	public static boolean isPlayAlarmAudio = false;
	public static boolean isTamperAlarmDialogShow = false;

	public static boolean isSceneProcessDialogShow = false;
	public static boolean isLocalDownloading = false;

	// repeater boxes
	public static List<BoxConfig> allRepeaterBoxList = new ArrayList<BoxConfig>();
	/**
	 * Starts null; no code in this class creates or closes it.
	 */
	public static DatagramSocket socket;

	/**
	 * "localsets" key of a gateway's FTP file info / last local change of its DB.
	 */
	public static String getDbFileSpKey(GateWay gateWay) {
		// For uuid "abc" the key is "abcFileInfo"; it is fixed per gateway, unlike getSpKey.
		return gateWay.uuid + "FileInfo";
	}

	/**
	 * New "localsets" key for a gateway entry; the application reloads every key with this prefix.
	 */
	public static String getSpKey() {
		// Every call gives a different key, "gateway_" followed by a random UUID, so calling it
		// twice for one gateway gives two keys.
		return GATEWAY_KEY_PREFIX + UUID.randomUUID().toString();
	}

	/**
	 * The added gateways as a list.
	 */
	public static ArrayList<GateWay> map2list() {
		// A new list on each call; changing it leaves gatewayMap as it is, but the GateWay objects
		// are shared.
		ArrayList<GateWay> list = new ArrayList<GateWay>();
		for (Map.Entry<String, GateWay> entry : gatewayMap.entrySet()) {
			list.add(entry.getValue());
		}
		return list;
	}
}
