/*
 * Brings an existing SQLite database up to the expected schema and seeds default system settings.
 * repair checks five tables and creates any that are missing. For the device, room and floor
 * tables it also checks for one required column and, if that column is absent, rebuilds the table
 * and copies the old rows across. repairSystemData separately inserts each missing configuration
 * entry through DataManage, so running it again adds no duplicates.
 */
package calnora.kotisuper.db.repair;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiConfigure;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.Utils;

public class RepairData {

	private static final String TAG = "RepairData";

	private String GET_ALL_FORM_NAME = "select name from sqlite_master where type='table' order by name";
	private List<String> existFormsList = new ArrayList<String>();
	private List<String> nonExistFormsList = new ArrayList<String>();

	private SQLiteDatabase sqliteDB;

	public RepairData(SQLiteDatabase sqliteDB) {
		this.sqliteDB = sqliteDB;
	}

	/**
	 * Each table is handled in its own try block, so one failure is logged and the remaining
	 * tables are still repaired. If an existence check in the first block throws, the later flags
	 * stay false, and those tables' create statements fail inside their own catch blocks when the
	 * table already exists.
	 */
	public void repair() {
		boolean isExistDevice = false,
				isExistRoom = false,
				isExistFloor = false,
				isExistSceneLink = false,
				isExistBox = false;

		try {
			isExistDevice = isExistForm("device");
			isExistRoom = isExistForm("koti_room");
			isExistFloor = isExistForm("koti_floor");
			isExistSceneLink = isExistForm("scene_control_link");
			isExistBox = isExistForm("boxconfig");
			
			CreateForm("device", CreateFormData.DEVICE_DATABASE_CREATE, "room_guid", isExistDevice);
		} catch (Exception e) {
			Log.i("aa", "repairFloorRoom3");
			e.printStackTrace();
		}
		
		try {
			CreateForm("koti_room", CreateFormData.ROOM_DATABASE_CREATE, "icon", isExistRoom);
		} catch (Exception e) {
			Log.i("RepairData", "repairException" + " = " + "koti_room");
			e.printStackTrace();
		}

		try {
			CreateForm("koti_floor", CreateFormData.FLOOR_DATABASE_CREATE, "icon", isExistFloor);
		} catch (Exception e) {
			Log.i("RepairData", "repairException" + " = " + "koti_floor");
			e.printStackTrace();
		}
		
		try {
			CreateForm("scene_control_link", CreateFormData.SCENE_LINK_DATABASE_CREATE, null, isExistSceneLink);
		} catch (Exception e) {
			Log.i("RepairData", "repairException" + " = " + "scene_control_link");
			e.printStackTrace();
		}
		
		try {
			// No column to check, so an existing boxconfig table is left untouched even if its
			// columns differ from BOX_DATABASE_CREATE.
			CreateForm("boxconfig", CreateFormData.BOX_DATABASE_CREATE, null, isExistBox);
		} catch (Exception e) {
			Log.i("RepairData", "repairException" + " = " + "boxconfig");
			e.printStackTrace();
		}
	}

	/**
	 * 是否存在表表单
	 * 
	 * @param formName 表名
	 * @return 表存在时为true
	 */
	private boolean isExistForm(String formName) {
		boolean result = false;
		// Counts sqlite_master entries of type table with this exact name; any count above zero
		// means the table exists.
		String sql = "select count(*) as c from sqlite_master" + " where type ='table' and name ='" + formName.trim() + "' ";
		Cursor cursor = sqliteDB.rawQuery(sql, null);
		// A null cursor or an empty result leaves result false, so the table is treated as
		// missing.
		if (cursor != null && cursor.moveToNext()) {
			int count = cursor.getInt(0);
			Log.i("aa", "11-repairFloorRoom" + "-count = " + count);
			if (count > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * 创建一张表；表已存在时检查指定列是否存在
	 * 
	 * @param formName 表名
	 * @param dataBaseCreate 建表语句中表名之后的部分
	 * @param columnName 需要检查的列，为null时不检查
	 * @param isExistForm 表是否已存在
	 */
	private void CreateForm(String formName, String dataBaseCreate, String columnName, boolean isExistForm) {
		// An existing table with no column to check is left as is; a missing table is created from
		// the fragment.
		Log.i(TAG, formName + " : isExist = " + isExistForm);
		if (isExistForm) {
			if (columnName != null) {
				queryColumn(formName, dataBaseCreate, columnName);
			}
		} else {
			// 新生成表单
			Log.i(TAG, formName + " create ");
			sqliteDB.execSQL("create table " + formName.trim() + dataBaseCreate);
		}
	}

	/**
	 * 查询一个表，里面是否存在此列；不存在时重建该表并迁移旧数据
	 * @param formName 表名
	 * @param dataBaseCreate 建表语句中表名之后的部分
	 * @param columnName 需要检查的列
	 */
	private void queryColumn(String formName, String dataBaseCreate, String columnName) {
		// LIMIT 0 returns no rows but still exposes the column names, which is enough for both the
		// check and the copy.
		String sql = "SELECT * FROM " + formName.trim() + " LIMIT 0";
		Cursor cursor = sqliteDB.rawQuery(sql, null);
		boolean hasColumn = false;
		// getColumnIndex returns -1 when the column is absent, which triggers the rebuild below.
		if(cursor != null && cursor.getColumnIndex(columnName)!= -1){
			hasColumn = true;
		}
		Log.i(TAG, formName + " : Is the columnName exist ? " + hasColumn);
		if (!hasColumn) {		// 是否包含该列
			Log.i(TAG, formName + " need to create the  " + columnName);
			// The copy moves the old columns by name and gives the new column '', so every old
			// column must still exist in the new definition, or the insert fails.
			String columns = "[" + TextUtils.join("],[", cursor.getColumnNames()) + "]";
			// endTransaction without setTransactionSuccessful rolls back, so a failed step keeps
			// the original table and removes _temp_koti.
			sqliteDB.beginTransaction();
			try {
				sqliteDB.execSQL("alter table " + formName.trim() + " rename to _temp_koti");
				sqliteDB.execSQL("create table " + formName.trim() + dataBaseCreate);
				// For a room table lacking icon this becomes insert into koti_room
				// ([guid],[floor_guid],[name],[order],icon) select
				// [guid],[floor_guid],[name],[order],'' from _temp_koti; the empty string
				// satisfies icon not null.
				sqliteDB.execSQL("insert into " + formName.trim() + " (" + columns + "," + columnName + ") select " + columns + ",'' from _temp_koti");
				sqliteDB.execSQL("drop table _temp_koti");
				sqliteDB.setTransactionSuccessful();
			} finally {
				sqliteDB.endTransaction();
			}
		}
		if(cursor != null){
			cursor.close();			// 关闭Cursor
		}
	}

	/**
	 * 初始化系统参数表，删除旧参数项，补充缺失的系统参数
	 */
	public static void repairSystemData() {
		// 删除系统参数表中的0000000000000000项
		HiConfigure config = DataManage.getConfigure("0000000000000000");
		// Removes the entry stored under this key only when present.
		if (config != null) {
			DataManage.delConfigure(config);
		}
		// 系统自检
		config = DataManage.getConfigure("system_check");
		// Each setting is looked up by key and inserted only when absent, so existing values,
		// including user changes, are kept.
		if (config == null) {
			config = new HiConfigure(15, 255, "system_check", "string", "", "", KotiSuperApllication
					.getInstance().getStr(R.string.configure_system_check));
			DataManage.insertCofigure(config);
		}
		
		//平台域名
		config = DataManage.getConfigure("tcp_platform_domain");
		String platformDoaminAddr;
		// With no stored domain, the default is both saved and used; otherwise the stored value
		// wins. In both branches REMOTE_CONFIG_HOST is set before the method returns.
		if(config == null){
			platformDoaminAddr = "platform.example";
			config = new HiConfigure(16, 255, "tcp_platform_domain", "string", "", platformDoaminAddr, 
					KotiSuperApllication.getInstance().getStr(R.string.configure_tcp_platform_domain));
			DataManage.insertCofigure(config);
			//域名赋值
			Parameter.REMOTE_CONFIG_HOST = platformDoaminAddr;
		}else{
			platformDoaminAddr = config.param_value;
			//域名赋值
			Parameter.REMOTE_CONFIG_HOST = platformDoaminAddr;
		}
		
		//机器码
		config = DataManage.getConfigure("machine_code");
		// The code is computed only on first insert, so a later change in the server uuid does not
		// update the stored value.
		if(config == null){
			String machineCode = getMachineCode();
			config = new HiConfigure(17, 255,  "machine_code", "string", "", machineCode, 
					KotiSuperApllication.getInstance().getStr(R.string.configure_machine_code));
			DataManage.insertCofigure(config);
		}
		
		//设防延时
		config = DataManage.getConfigure("set_defence_delay");
		if(config == null){
			// Delay settings are stored as strings with type "int": 5 for arming and 1 for alarm.
			config = new HiConfigure(18, 6,  "set_defence_delay", "int", "", "5", 
					KotiSuperApllication.getInstance().getStr(R.string.set_defence_delay_text)); 
			DataManage.insertCofigure(config);
		}
		
		config = DataManage.getConfigure("defence_alarm_delay");
		if(config == null){
			config = new HiConfigure(19, 6,  "defence_alarm_delay", "int", "", "1"
					, KotiSuperApllication.getInstance().getStr(R.string.defence_alarm_delay_text));
			DataManage.insertCofigure(config);
		}
	}

	// 机器码取服务器uuid加"KOTI"后md5值的第8到13位，无法计算时为默认值
	private static String getMachineCode() {
		String machineCode = null;
		// Without a current server or its uuid the hash is skipped and the default below is
		// returned.
		if(Parameter.curServer != null && Parameter.curServer.uuid != null){
			machineCode = Utils.md5(Parameter.curServer.uuid + "KOTI");
		}
		String returnStr = "0000000000000000";
		// Only a 32-character hash is trusted; substring(8, 14) takes the six characters at
		// indices 8 to 13.
		if (machineCode != null && machineCode.length() == 32) {
			returnStr = machineCode.substring(8, 14);
		}
		return returnStr;
	}
}
