/*
 * Outgoing box message that holds header fields and a message type and serializes them to JSON in
 * toString. Each construction takes the next value from a class-wide counter and stamps the time
 * in seconds. Factories then set INSTP, and often DEVICEID, before the text is sent.
 */
package calnora.kotisuper.repeaterBox.boxmsg;

import android.util.Log;

import org.json.JSONObject;

public class BoxMsg {

	/**
	 * Shared by all instances and never reset, so serial numbers run 1, 2, 3 across every message
	 * made in the process.
	 */
	private static int SERIAL_NUM = 0;

	private long TIMESTAMP = 0; // 消息创建时的时间戳
	private String SERVICEID = "12345678"; // 消息所属的服务
	private String VERSION = "V0.01"; // 消息的版本
	private String DEVICEID = "0000000000000000"; // 设备ID
	private int SERIALNUM; // 消息序列号
	private String INSTP; // 消息类型

	public BoxMsg() {
		updateSERIALNUM();
		// Stored in seconds, not milliseconds: 12345 ms becomes 12.
		TIMESTAMP = System.currentTimeMillis() / 1000;
		Log.i("aa", "11-BoxMsg-TIMESTAMP = " + TIMESTAMP + ",SERIALNUM = " + SERIALNUM);
	}

	@Override
	public String toString() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();

			JSONObject head = new JSONObject();
			head.put("TIMESTAMP", TIMESTAMP);
			head.put("SERVICEID", SERVICEID);
			head.put("VERSION", VERSION);
			head.put("DEVICEID", DEVICEID);
			head.put("SERIALNUM", SERIALNUM);
			obj.put("HEAD", head);

			JSONObject body = new JSONObject();
			body.put("INSTP", INSTP);
			obj.put("BODY", body);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private void updateSERIALNUM() {
		SERIAL_NUM++;
		SERIALNUM = SERIAL_NUM;
		Log.i("aa", "11-SERIAL_NUM = " + SERIAL_NUM);
	}

	public long getTIMESTAMP() {
		return TIMESTAMP;
	}

	public String getSERVICEID() {
		return SERVICEID;
	}

	public String getVERSION() {
		return VERSION;
	}

	public String getDEVICEID() {
		return DEVICEID;
	}

	public int getSERIALNUM() {
		return SERIALNUM;
	}

	public String getINSTP() {
		return INSTP;
	}

	public void setTIMESTAMP(long tIMESTAMP) {
		TIMESTAMP = tIMESTAMP;
	}

	public void setSERVICEID(String sERVICEID) {
		SERVICEID = sERVICEID;
	}

	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}

	public void setDEVICEID(String dEVICEID) {
		DEVICEID = dEVICEID;
	}

	public void setSERIALNUM(int sERIALNUM) {
		SERIALNUM = sERIALNUM;
	}

	public void setINSTP(String iNSTP) {
		INSTP = iNSTP;
	}

}
