package calnora.kotisuper.db;

/**
 *网关的配置文件
 */
public class HiSysConfig {
	
	/**
	 * Field-only holder with no constructor, so every int starts at 0 and every String at null.
	 * gateway_type is an int here but text in HiSys.
	 */
	public int id;
	//标识wifi板块通讯或者是sps通讯
	public String iscontrol; 
	//网关的序列号 
    public String gateway_id;
    //智信的序列号
    public String per_gateway_id;
    public int gateway_type;
    public String guid;
    //表示版本通讯，根据网关版本判断目前是什么版本，来得到不一样的效果
    public int module;
    
    public int hard_version;
    public int soft_version;
    
    
    //自定义区域
    public int com_ability;//无意义
    public int ir_ability;//是否有红外功能
    public int rf_ability;//是否有射频功能
    public int rfap_ability;//是否有RFAP功能
    public int camera_ability;//是否有摄像头
    public int security_ability;//是否有安防功能
    public int scene_ability;//是否可以是情景
    public int logic_ability;//是否可以是逻辑
    public int gprs_ability;
    public int tcp_ability;//无意义
    public int udp_ability;//无意义
    public int uart_ability;//无意义
    
	
}
