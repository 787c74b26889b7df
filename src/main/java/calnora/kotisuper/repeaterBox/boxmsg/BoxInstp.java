/*
 * Message type names that go in a message body's INSTP field, mostly as request and
 * acknowledgement pairs. BoxMsgFactory uses the request names, and BoxMsgParser compares incoming
 * INSTP values against the acknowledgement names with equals.
 */
package calnora.kotisuper.repeaterBox.boxmsg;

public class BoxInstp {

	public static String DEVICE_FIND_REQ = "DEVICEFINDREQ";
	public static String DEVICE_FIND_ACK = "DEVICEFINDACK";

	public static String REGISTER_MAGIC_TOUCH_REQ = "REGISTERMAGICTOUCHREQ";
	public static String REGISTER_MAGIC_TOUCH_ACK = "REGISTERMAGICTOUCHACK";

	public static String HEARTBEAT = "HEARTBEAT";
	public static String HEARTBEAT_ACK = "HEARTBEATACK";

	public static String DEVICE_CONTROL_REQ = "DEVICECONTROLREQ";
	public static String DEVICE_CONTROL_ACK = "DEVICECONTROLACK";

	public static String DEVICE_STATE_UPDATE_REQ = "DEVICESTATEUPDATEREQ";

	public static String GATEWAY_CFG_GET = "GATEWAYCFGGET";
	public static String GATEWAY_CFG_GET_ACK = "GATEWAYCFGGETACK";

}
