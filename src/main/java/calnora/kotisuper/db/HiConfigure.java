/*
 * Holds one configuration parameter: a numeric id and module, plus name, type, length, value and
 * remarks stored as text. getContentValues copies these seven fields into a map under the first
 * group of column-name constants. The second group of constants holds parameter-name strings, such
 * as ports, radio and infrared channels, serial settings, check interval, platform connection
 * details and defence delays. These are separate from the column names and are not written by
 * getContentValues. compareTo puts no order on instances.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

import java.io.Serializable;

public class HiConfigure implements Serializable,Comparable<HiConfigure>{
	public static final String ID = "id";
	public static final String MODULE = "module";
	public static final String PARAM_NAME = "param_name";
	public static final String PARAM_TYPE = "param_type";
	public static final String PARAM_LEN = "param_len";
	public static final String PARAM_VALUE = "param_value";
	/**
	 * getContentValues uses only ID through PARAM_REMARKS; the constants after this are
	 * parameter-name values, not columns of this row.
	 */
	public static final String PARAM_REMARKS = "param_remarks";
	
	// 系统编号
	public static final String GUID = "guid";

	// 以太网配置部分
	public static final String UDP_RECV_PORT = "udp_recv_port";
	public static final String UDP_SEND_PORT = "udp_send_port";

	// 射频信道配置
	public static final String RF_NETWORK_NUM = "rf_network_num";
	public static final String RF_FREQ_POINT = "rf_freq_point";
	public static final String RF_DRIVER = "rf_driver";
	

	public static final String UART_RF_NETWORK_NUM = "uart_rf_network_num";
	public static final String UART_RF_FREQ_POINT = "uart_rf_freq_point";

	// 红外信道配置
	 public static final String IR_DRIVER =
	 "ir_driver";
	
	// 自检周期
	public static final String SYSTEM_CHECK = "system_check";

	// 串口
	public static final String UART_DEVICE = "uart_device";
	public static final String UART_BAUD_RATE = "uart_baud_rate";
	
	public static final String MACHINE_CODE = "machine_code";
	
	// TCP传输平台连接信息
	public static final String TCP_PLATFORM_IP = "tcp_platform_ip";
	public static final String TCP_PLATFORM_PORT = "tcp_platform_port";
	
	// 系统布防延时
	public static final String SET_DEFENCE_DELAY = "set_defence_delay";
	public static final String DEFENCE_ALARM_DELAY = "defence_alarm_delay";
	
	// 平台连接用户名和密码
	public static final String TCP_PLATFORM_USER = "tcp_platform_user";
	public static final String TCP_PLATFORM_PASSWORD = "tcp_platform_password";
	
	// 平台连接域名
	public static final String TCP_PLATFORM_DOMAIN = "tcp_platform_domain";
	
	/**
	 * Only id and module are numbers; param_len and param_value are strings, so a numeric setting
	 * is stored as text and must be parsed by whoever reads it.
	 */
	public int id;
	public int module;
	public String param_name;
	public String param_type;
	public String param_len;
	public String param_value;
	public String param_remarks;

	/**
	 * Stores every argument unchanged, in the same order as the column constants, with no checks
	 * or trimming.
	 */
	public HiConfigure(int id, int module, String param_name,
			String param_type, String param_len, String param_value,
			String param_remaks) {
		super();
		this.id = id;
		this.module = module;
		this.param_name = param_name;
		this.param_type = param_type;
		this.param_len = param_len;
		this.param_value = param_value;
		this.param_remarks = param_remaks;
	}

	/**
	 * Leaves id and module at 0 and the five strings null, so getContentValues on a new instance
	 * puts 0 for both numbers and null for the rest.
	 */
	public HiConfigure() {
		super();
	}
	
	/**
	 * The map includes ID, so the caller's id value is always written rather than left for the
	 * database to assign.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(HiConfigure.ID, id);
		values.put(HiConfigure.MODULE, module);
		values.put(HiConfigure.PARAM_NAME, param_name);
		values.put(HiConfigure.PARAM_TYPE, param_type);
		values.put(HiConfigure.PARAM_LEN, param_len);
		values.put(HiConfigure.PARAM_VALUE, param_value);
		values.put(HiConfigure.PARAM_REMARKS, param_remarks);
		return values;
	}

	/**
	 * Returns 0 for every pair, so all instances compare as equal and a stable sort keeps the
	 * existing order.
	 */
	@Override
	public int compareTo(HiConfigure another) {
		return 0;
	}

}
