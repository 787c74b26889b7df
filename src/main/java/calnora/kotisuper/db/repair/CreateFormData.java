/*
 * SQL fragments that follow "create table <name>" to give each table's columns. RepairData appends
 * them to the table name both when creating a missing table and when rebuilding one that lacks a
 * required column. Each fragment must therefore start with the opening parenthesis and end with
 * the closing one and a semicolon.
 */
package calnora.kotisuper.db.repair;

public class CreateFormData {

	//建立BoxConfig表
	public static final String BOX_DATABASE_CREATE =
		" (guid varchar(36) not null primary key," +
		"boxName nvarchar(64) not null default ''," +
		"boxId varchar(20) not null default ''," +
		"owner_guid varchar(36) not null," +
		"isdhcp int not null default 0," +
		"ip varchar(16) not null," +
		"port int not null," +
		"gateway varchar(16) not null," +
		"mask varchar(16) not null," +
		"serverip varchar(16) not null," +
		"serverport int not null," +
		"isdns int not null," +
		"dnsserver varchar(16) not null," +
		"platformaddr varchar(500) not null,"+
		"platformport int not null);";
	
	//建立Device表
	public static final String DEVICE_DATABASE_CREATE =
		" (guid nvarchar(36) not null primary key," +
		"device_id varchar(8) not null,"+	//设备地址
		"control_channel varchar(16) not null," +//设备控制通道
		"type int not null,"+	//设备类型
		"sub_type int not null,"+
		"value varchar(64)," +	//设备数值
		"link_ability int," +//联动能力（如：1为联动)
		"socket_link_id varchar(8)," +//插座所挂的ID
		"module_id int," +
		"name nvarchar(32) not null," +	//名字
		"[index] int not null," + 		//序号
		"room_guid varchar(36));";		//房间号
	
	
	/**
	 * Floor table; unlike the room and device tables it declares no primary key, so guid alone
	 * does not stop duplicate rows.
	 */
	public static final String FLOOR_DATABASE_CREATE=" (guid nvarchar(36) not null, name nvarchar(64) not null, icon nvarchar(64)," +
		"[order] int not null);";
	
	//建立Room表
	public static final String ROOM_DATABASE_CREATE=" (guid nvarchar(36) not null primary key, floor_guid nvarchar(36) not null, " +
			"name nvarchar(4) not null," +
			"icon nvarchar(255) not null, [order] int not null);";
	
	/**
	 * Column names here match the constants in Scene_Control_Link, which getContentValues uses as
	 * keys; only guid is not null.
	 */
	public static final String SCENE_LINK_DATABASE_CREATE = 
			" (guid nvarchar(36) not null," +
			"system_guid nvarchar(36),"+
			"scene_guid nvarchar(36),"+//情景组guid
			"scene_id nvarchar(8)," +//情景id
			"device_guid nvarchar(36)," +
			"device_id nvarchar(8),"+
			"state nvarchar(8));";
	
}
