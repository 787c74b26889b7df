/*
 * Key names for the body of a gateway configuration reply; the trailing comments give each value's
 * type. INSTP has the same text as BoxInstp.GATEWAY_CFG_GET_ACK.
 */
package calnora.kotisuper.repeaterBox.boxmsg.body;

/**
 * 获取网关配置的返回包【键值对】
 */

public class GATEWAY_CFG_GET_ACK {
	
	public final static String INSTP = "GATEWAYCFGGETACK";//string  消息类型
	/**
	 * BoxMsgParser reads IP, PORT, MASK, PLATF and PLATFPORT from the reply body, and parses PORT
	 * and PLATFPORT as integers.
	 */
	public final static String IP = "IP";//string  网络ip
	public final static String MASK = "MASK";//string  子网掩码
	public final static String GWIP = "GWIP";//string  网关IP
	public final static String PORT = "PORT";//int    网络上的默认端口
	public final static String PLATF = "PLATF";//string  云服务器地址
	public final static String PLATFPORT = "PLATFPORT";//int  云端任务端口
	public final static String MYPORT = "MYPORT";//int
	public final static String RFFRE = "RFFRE";//int    RF频道
	public final static String RFNET = "RFNET";//int    RF网络号
	
	/**
	 * These getters return the key names themselves, not values from a reply.
	 */
	public static String getIP() {
		return IP;
	}
	public static String getMASK() {
		return MASK;
	}
	public static String getGWIP() {
		return GWIP;
	}
	public static String getPORT() {
		return PORT;
	}
	public static String getPLATF() {
		return PLATF;
	}
	public static String getPLATFPORT() {
		return PLATFPORT;
	}
	public static String getMYPORT() {
		return MYPORT;
	}
	public static String getRFFRE() {
		return RFFRE;
	}
	public static String getRFNET() {
		return RFNET;
	}
	
	
	

}
