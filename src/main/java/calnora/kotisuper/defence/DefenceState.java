package calnora.kotisuper.defence;

//基腔与子设备交互
public class DefenceState {
	/**
	 * 撤防
	 */
	public static  String DISARM = "0000";
	/**
	 * 布防
	 */
	public static  String ARM = "0001";
	/**
	 * 报警状态
	 */
	public static  String ALARM = "0002";
	/**
	 * 故障状态
	 */
	public static  String TROUBLE = "0004";
}
