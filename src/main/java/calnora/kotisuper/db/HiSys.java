/*
 * Plain holder for gateway system settings: identifiers, gateway and Wi-Fi network fields,
 * per-feature ability ints, hardware and software version numbers and a connection type. It has no
 * methods, so callers read and write its public fields directly.
 */
package calnora.kotisuper.db;

//系统配置信息表
public class HiSys {
	public String guid;
	public String floor_guid;
	public String room_guid;
	public String gateway_id;
	public String per_gateway_id;
	public String gateway_type;
	public String name;
	public String gateway_ip;
	public String wifi_ssid;
	public String wifi_passwd;
	public String iscontrol;
	public int com_ability;
	public int gprs_ability;
	public int ir_ability;
	public int rf_ability;
	public int rfap_ability;
	public int scene_ability;
	public int logic_ability;
	public int security_ability;
	public int camera_ability;
	public int hard_version;
	public int soft_version;
	public int tcp_ability;
	public int udp_ability;
	public int uart_ability;
	public int connect_type;
}
