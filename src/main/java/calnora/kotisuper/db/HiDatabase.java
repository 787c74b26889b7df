/*
 * Reads and writes the floor, room, device, IR and serial key, scene, logic, security, camera, box
 * and system tables of one SQLite file, mapping each row to a model object. Every public method
 * opens the shared sqliteDB handle through open(), does its work and closes it again in finally,
 * so no connection outlives a call and one method must not be run inside another on the same
 * instance. Writes run in a single transaction that commits only if every statement got through.
 * Exceptions are caught and printed, and the method returns 0, -1, false or a blank result
 * instead, after which most writes call Utils.saveMD5toFile. Deletes and some updates also remove
 * or rewrite dependent rows (IR keys, scene and logic commands, judges, links, rooms, devices) in
 * the same transaction as their owner.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import calnora.kotisuper.db.repair.RepairData;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.Utils;

public class HiDatabase {
	/**
	 * Name of the table that ties a scene to a device and a state. Unlike most table names here it
	 * is public, and insertSceneLink, delSceneLink, updateSceneLink, delScene and
	 * getAllSceneControlLink all use it.
	 */
	public static final String SCENE_CONTRIL_LINK = "scene_control_link";

	/**
	 * Type selectors for getColumnValue: CURSOR_STRING reads the named column as a String,
	 * CURSOR_INT reads it as an int, and any other value yields an empty string without touching
	 * the cursor.
	 */
	private static final int CURSOR_STRING = 0;
	private static final int CURSOR_INT = 1;

	private final static String TAG = "HiDatabase";
	/**
	 * Table names passed to query, insert, update and delete. Several raw SQL strings further down
	 * spell names out directly (ir_key, com_key, scene_command, device_subarea_key_value), so
	 * renaming a table means changing both the constant and those strings.
	 */
	public static final String TABLE_FLOOR = "koti_floor";
	public static final String TABLE_ROOM = "koti_room";
	public static final String TABLE_DEVICE = "device";
	private static final String TABLE_IR_KEY = "ir_key";
	private static final String TACLE_CONFIGURE = "configure";
	private static final String TABLE_SYS = "sys";
	private static final String TABLE_AREA = "area";
	private static final String TABLE_SECURITY = "security";
	private static final String TABLE_SECURITY_AREA = "security_area";
	private static final String TABLE_SENCE = "scene";
	private static final String TABLE_SCENE_COMMAND = "scene_command";
	private static final String TABLE_LOGICAL = "logic";
	private static final String TABLE_LOGICAL_COMMAND = "logic_command";
	private static final String TABLE_LOGICAL_JUDGE = "logic_judge";
	private static final String TABLE_DEVICE_LINK_SUBAREA = "device_link_subarea";
	private static final String TABLE_PROJECT = "project";

	private static final String TABLE_DEVICE_SUBAREA_KEY_VALUE = "device_subarea_key_value";
	private static final String TABLE_ALARM_RECORD = "alarm_record";
	private static final String TABLE_BACKGROUND = "background";
	private static final String TABLE_COM_KEY = "com_key";
	private static final String TABLE_COM_CONF = "com_conf";
	private static final String TABLE_COM_CONTROL_CODE = "com_control_code";

	public static final String TACLE_BOXCONFIG = "boxconfig";
	private static final String TABLE_CAMERA = "camera";
	private static final String TABLE_CAMERA_PLATFORM = "camera_platform";
	/**
	 * Holds the same value as TABLE_SYS, so both constants name the same "sys" table.
	 */
	private static final String TABLE_SYSCONF = "sys";

	/**
	 * Passed to SQLiteOpenHelper. Because onCreate and onUpgrade are empty, a file at a lower
	 * version is only stamped with 3 when opened, and a file that reports a higher version goes to
	 * the helper's default downgrade handling, which throws when the database is opened.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "SmartGateway.db";
	/**
	 * The file name the caller passes in. The helper opens exactly this name, not DATABASE_NAME.
	 */
	private String database_name = "";
	private DatabaseHelper DBHelper;
	/**
	 * The only handle the methods use. It is valid only between a method's open() and its close(),
	 * and every method on this instance shares it.
	 */
	private SQLiteDatabase sqliteDB;
	/**
	 * Both fields are static, so the most recently constructed HiDatabase sets them for every
	 * instance. The constructor assigns context, and DatabaseHelper's constructor assigns the same
	 * Context to mContext. Writes pass one or the other to Utils.saveMD5toFile, and insertIRDevice
	 * resolves string resources through mContext.
	 */
	public static Context context;
	public static Context mContext;

	/**
	 * Only builds the helper. The file is not opened until the first method calls open(), so a bad
	 * path or an unreadable file shows up there and is caught by that method.
	 */
	public HiDatabase(Context context, String database) {
		this.database_name = database;
		DBHelper = new DatabaseHelper(context, database_name);
		this.context = context;
		Log.i("aa", "11-HiDatabase");
	}

	/**
	 * Creates no tables and runs no migration, so the schema must already be in the file. On a
	 * file without it, every query and write fails with an SQLiteException, which each method
	 * catches, returning its empty or zero result.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
			// Fills the outer class's static mContext, so that field is set as soon as any
			// HiDatabase has been constructed.
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * Reuses the handle while it is still open and otherwise asks the helper for a writable
	 * database again. Reads get a writable handle too. getWritableDatabase throws if the file
	 * cannot be opened, and that exception reaches the calling method's catch.
	 */
	private void open() throws Exception {
		if (sqliteDB == null) {
			sqliteDB = DBHelper.getWritableDatabase();
		} else if (!sqliteDB.isOpen()) {
			sqliteDB = DBHelper.getWritableDatabase();
		}
	}

	public void close() throws Exception {
		// Does nothing when no handle was ever opened or it is already closed, so every finally
		// block can call it without checking first.
		if (sqliteDB != null && sqliteDB.isOpen()) {
			sqliteDB.close();
		}
	}

	/**
	 * Lets RepairData work directly on the open handle inside one transaction. Everything repair()
	 * writes commits together, or, if it throws, is rolled back and only the stack trace is
	 * printed. This method does not call saveMD5toFile.
	 */
	public void startRepair() {
		Log.i("aa", "11-startRepair");
		try {
			open();
			sqliteDB.beginTransaction();
			RepairData repair = new RepairData(sqliteDB);
			repair.repair();
			// The write methods all follow this pattern: setTransactionSuccessful is reached only
			// when every statement before it returned normally, and endTransaction in finally then
			// commits. If an exception skipped this line, endTransaction rolls back instead.
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/****************************************** insert operation **************************************************************/
	public long insertIrkey(IrKey irkey) throws Exception {
		// Returns the new row id, or -1 if SQLite rejected the row (insert reports that by its
		// return value without throwing), or 0 if an exception was caught first. "guid" is the
		// null-column hack: when the ContentValues are empty, SQLite inserts a row with guid NULL
		// instead of failing on an empty column list.
		long irKeyResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = irkey.getContentValues();
			irKeyResult = sqliteDB.insert(TABLE_IR_KEY, "guid", initialValues);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Runs after the transaction has ended, so it happens whether the insert committed or was
		// rolled back.
		Utils.saveMD5toFile(context);
		return irKeyResult;
	}

	public List<HiScene> getScene(int type) throws Exception {
		List<HiScene> sences = new ArrayList<HiScene>();
		Cursor mCursor = null;
		try {
			open();
			// The order of names in matter fixes the positions read below: position 0 is guid and
			// position 6 is [index]. Adding or reordering a column means shifting every getString
			// or getInt index that follows it.
			String[] matter = new String[] { "guid", "scene_id", "icon",
					"name", "type", "file", "[index]" };
			mCursor = sqliteDB.query(TABLE_SENCE, matter, "type=?",
					new String[] { type + "" }, null, null, "[index] asc");
			while (mCursor.moveToNext()) {
				HiScene sence = new HiScene();
				sence.setGuid(mCursor.getString(0));
				sence.setScene_id(mCursor.getString(1));
				sence.setIcon(mCursor.getString(2));
				sence.setName(mCursor.getString(3));
				sence.setType(mCursor.getInt(4));
				sence.setFile(mCursor.getString(5));
				sence.setIndex(mCursor.getInt(6));
				sences.add(sence);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();

		}
		return sences;

	}

	public List<HiScene> getScene() throws Exception {
		// Same columns and mapping as getScene(int) but with no type filter, so it returns every
		// scene ordered by index. An empty table gives an empty list, not null.
		List<HiScene> sences = new ArrayList<HiScene>();
		Cursor mCursor = null;
		try {
			open();
			String[] matter = new String[] { "guid", "scene_id", "icon",
					"name", "type", "file", "[index]" };
			mCursor = sqliteDB.query(TABLE_SENCE, matter, null, null, null,
					null, "[index] asc");
			while (mCursor.moveToNext()) {
				HiScene sence = new HiScene();
				sence.setGuid(mCursor.getString(0));
				sence.setScene_id(mCursor.getString(1));
				sence.setIcon(mCursor.getString(2));
				sence.setName(mCursor.getString(3));
				sence.setType(mCursor.getInt(4));
				sence.setFile(mCursor.getString(5));
				sence.setIndex(mCursor.getInt(6));
				sences.add(sence);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return sences;

	}

	public List<HiLogic> getLogic() throws Exception {
		// Reads the same seven logic columns as getLogical, but fills HiLogic objects through
		// setters where getLogical fills Logical's public fields.
		List<HiLogic> logics = new ArrayList<HiLogic>();
		Cursor mCursor = null;
		try {
			open();
			String[] matter = new String[] { "guid", "logic_id", "type",
					"activation", "remarks", "name", "[index]" };
			mCursor = sqliteDB.query(TABLE_LOGICAL, matter, null, null, null,
					null, "[index] asc");
			while (mCursor.moveToNext()) {
				HiLogic logic = new HiLogic();
				logic.setGuid(mCursor.getString(0));
				logic.setLogic_id(mCursor.getString(1));
				logic.setType(mCursor.getInt(2));
				logic.setActivation(mCursor.getInt(3));
				logic.setRemarks(mCursor.getString(4));
				logic.setName(mCursor.getString(5));
				logic.setIndex(mCursor.getInt(6));
				logics.add(logic);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return logics;

	}

	
	
	public List<Area> getAllArea() throws Exception {
		// Positions 0 to 11 follow the matter array. order is the only numeric field here;
		// everything else, including area_id, is read as a string.
		List<Area> areas = new ArrayList<Area>();
		Cursor mCursor = null;
		try {
			open();
			String[] matter = new String[] { "guid", "owner_guid",
					"floor_guid", "floor_name", "room_guid", "room_name",
					"name", "area_id", "property", "nature", "nature_name",
					"[order]" };
			mCursor = sqliteDB.query(TABLE_AREA, matter, null, null, null, null,
					"[order] asc");
			while (mCursor.moveToNext()) {
				Area area = new Area();
				area.guid = mCursor.getString(0);
				area.owner_guid = mCursor.getString(1);
				area.floor_guid = mCursor.getString(2);
				area.floor_name = mCursor.getString(3);
				area.room_guid = mCursor.getString(4);
				area.room_name = mCursor.getString(5);
				area.name = mCursor.getString(6);
				area.area_id = mCursor.getString(7);
				area.property = mCursor.getString(8);
				area.nature = mCursor.getString(9);
				area.nature_name = mCursor.getString(10);
				area.order = mCursor.getInt(11);
				areas.add(area);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return areas;

	}

	public long insertSceneLink(Scene_Control_Link scene_link) throws Exception {
		// Writes one scene_control_link row and returns its row id, -1 or 0, the same way
		// insertIrkey does.
		long irKeyResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = scene_link.getContentValues();
			irKeyResult = sqliteDB.insert(SCENE_CONTRIL_LINK, "guid",
					initialValues);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return irKeyResult;
	}

	public long insertDevice(HiDevice dev) throws Exception {
		// Writes only the device row. IR keys for it come from insertIRDevice or insertIrkey, and
		// delDevice later removes them by owner_guid.
		long deviceResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = dev.getContentValues();
			deviceResult = sqliteDB.insert(TABLE_DEVICE, "guid", initialValues);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return deviceResult;
	}

	/**
	 * 紅外一鍵設置參數
	 * */
	public boolean insertIRDevice(HiDevice dev, int[] nameArray,
			int[] canRenameArray) throws Exception {
		// Writes the device and one ir_key row per entry in nameArray in a single transaction, so
		// a failure on any key also rolls back the device row and the method returns false.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = dev.getContentValues();
			sqliteDB.insert(TABLE_DEVICE, "guid", initialValues);
			// nameArray holds string resource ids that mContext.getString turns into key names.
			// canRenameArray is read at the same i, so it must have at least as many entries; a
			// shorter array throws partway through, and everything is rolled back.
			int length = nameArray.length;
			for (int i = 0; i < length; i++) {
				IrKey irkey = null;
				// 前兩個按鍵共用按鈕索引1
				if (i == 0 || i == 1) {
					// Keys 0 and 1 both get 1 as the index argument, and from i = 2 the argument
					// equals i. With four names this gives indexes 1, 1, 2, 3, while the hex value
					// from DataUtil.toHexString(i + 1, 8) still runs 1, 2, 3, 4, so every row's
					// value is distinct.
					irkey = new IrKey(Utils.getUUID(), dev.guid,
							DataUtil.toHexString(i + 1, 8), 1, mContext
									.getString(nameArray[i]), canRenameArray[i]);
				} else {
					irkey = new IrKey(Utils.getUUID(), dev.guid,
							DataUtil.toHexString(i + 1, 8), i, mContext
									.getString(nameArray[i]), canRenameArray[i]);
				}
				initialValues = irkey.getContentValues();
				// The insert result is not checked, so a row SQLite rejects with -1 still leaves
				// isSucceed true. Only an exception sets it to false.
				sqliteDB.insert(TABLE_IR_KEY, "guid", initialValues);
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);

		return isSucceed;
	}
	
	/**
	 * 紅外一鍵設置參數
	 * */
	public boolean insertIRDevice(HiDevice dev, int[] nameArray,
			int[] canRenameArray, HashMap<Integer, ArrayList<Integer>> multiPlexX) throws Exception {
		// Works like the three-argument overload, but any name id that is a key in multiPlexX is
		// expanded into one ir_key row per name in its list. A null multiPlexX throws on the first
		// lookup, rolling back the device row as well.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = dev.getContentValues();
			sqliteDB.insert(TABLE_DEVICE, "guid", initialValues);
			// keyCount counts every row written, independent of i, so the hex values run 1, 2, 3 …
			// with no gaps even when one entry expands into several rows.
			int keyCount = 0;
			int length = nameArray.length;
			for (int i = 0; i < length; i++) {
				IrKey irkey = null;
				// Example: nameArray [A, B, C] with multiPlexX {B: [B1, B2]} gives A with value 1
				// and index 1, B1 with value 2 and index 2, B2 with value 3 and index 2, and C
				// with value 4 and index 3. B's own name is not written; only its list entries
				// are.
				if(multiPlexX.containsKey(nameArray[i])){//判斷是否有一鍵不同命令
					ArrayList<Integer> keyNameList = multiPlexX.get(nameArray[i]);
					int keysize = keyNameList.size();
					// Every row expanded from one entry shares index i + 1 and canRenameArray[i].
					// Only the hex value from keyCount tells them apart.
					int testKeyCount = i+1;
					for(int j = 0; j < keysize; j++){
						keyCount++;
						irkey = new IrKey(Utils.getUUID(), dev.guid,
								DataUtil.toHexString(keyCount, 8), testKeyCount, mContext
										.getString(keyNameList.get(j)), canRenameArray[i]);
						initialValues = irkey.getContentValues();
						sqliteDB.insert(TABLE_IR_KEY, "guid", initialValues);
					}
				}else{
					keyCount++;
					irkey = new IrKey(Utils.getUUID(), dev.guid,
							DataUtil.toHexString(keyCount, 8), i + 1, mContext
									.getString(nameArray[i]), canRenameArray[i]);
					initialValues = irkey.getContentValues();
					sqliteDB.insert(TABLE_IR_KEY, "guid", initialValues);
				}				
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);

		return isSucceed;
	}

	/****************************************** delete operation **************************************************************/
	public long delDevice(HiDevice dev) throws Exception {
		// Removes the device and, in the same transaction, its ir_key rows, scene and logic
		// commands, and logic judges. The return value counts only rows removed from the device
		// table, so 0 means no device had that guid, even though dependent rows with that guid may
		// still have been deleted.
		long deviceResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			String whereDevice = "guid = ?";
			deviceResult = sqliteDB.delete(TABLE_DEVICE, whereDevice,
					new String[] { dev.guid });
			// ir_key rows belong to their device through owner_guid, the same column that
			// insertIRDevice fills with dev.guid.
			whereDevice = "owner_guid = ?";
			// 刪除所有遙控按鍵的值
			sqliteDB.delete(TABLE_IR_KEY, whereDevice, new String[] { dev.guid });
			// 刪除所有場景關聯的設備
			whereDevice = "device_guid = ?";
			sqliteDB.delete(TABLE_SCENE_COMMAND, whereDevice,
					new String[] { dev.guid });
			whereDevice = "device_guid = ?";
			sqliteDB.delete(TABLE_LOGICAL_COMMAND, whereDevice,
					new String[] { dev.guid });
			// Judges are matched on device_id, not guid, so dev.device_id must be set. A null
			// value cannot be bound as an argument and throws, and that rolls back every delete
			// above.
			whereDevice = "device_id = ?";
			sqliteDB.delete(TABLE_LOGICAL_JUDGE, whereDevice,
					new String[] { dev.device_id });

			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return deviceResult;
	}

	public long delSceneLink(Scene_Control_Link scene_link) throws Exception {
		// Deletes one link row by its guid and returns how many rows went, 0 if none matched.
		long sceneDeviceResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			String whereScene = "guid = ?";
			sceneDeviceResult = sqliteDB.delete(SCENE_CONTRIL_LINK, whereScene,
					new String[] { scene_link.guid });
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return sceneDeviceResult;
	}

	public long delScene(HiScene scene) throws Exception {
		// Returns the count from the scene table alone. The command and link deletes below share
		// the transaction, so either all three run or none do.
		long sceneResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			String whereScene = "guid = ?";
			sceneResult = sqliteDB.delete(TABLE_SENCE, whereScene,
					new String[] { scene.guid });

			whereScene = "owner_guid = ?";
			sqliteDB.delete(TABLE_SCENE_COMMAND, whereScene,
					new String[] { scene.guid });
			// the scene's switch link goes with it
			sqliteDB.delete(SCENE_CONTRIL_LINK, "scene_guid = ?",
					new String[] { scene.guid });
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return sceneResult;
	}

	/****************************************** update operation **************************************************************/

	public long updateDevice(HiDevice device) throws Exception {
		// Writes the device row and then copies its name and control_channel into every scene and
		// logic command that points at it through device_guid. The return value counts only device
		// rows, 0 when the guid is unknown.
		long devResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = device.getContentValues();
			String whereDevice = "guid = ?";
			devResult = sqliteDB.update(TABLE_DEVICE, updateValues,
					whereDevice, new String[] { device.guid });

			// 同步更新場景和邏輯命令中的設備名稱與通道
			ContentValues updateContronValues = new ContentValues();
			// The commands keep their own copy of the name and channel, so without this step
			// getScList and getLcList would keep showing the old values.
			updateContronValues.put("device_name", device.name);
			updateContronValues.put("control_channel", device.control_channel);
			whereDevice = "device_guid = ?";
			sqliteDB.update(TABLE_SCENE_COMMAND, updateContronValues,
					whereDevice, new String[] { device.guid });

			// A fresh ContentValues with the same two fields is built for the logic command table.
			updateContronValues = new ContentValues();
			updateContronValues.put("device_name", device.name);
			updateContronValues.put("control_channel", device.control_channel);
			whereDevice = "device_guid = ?";
			sqliteDB.update(TABLE_LOGICAL_COMMAND, updateContronValues,
					whereDevice, new String[] { device.guid });

			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return devResult;
	}

	public long updateSceneLink(Scene_Control_Link scene_link) throws Exception {
		// Overwrites the link row with that guid using whatever columns getContentValues returns.
		// The count is 0 when no row matches; nothing is inserted in that case.
		long devResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = scene_link.getContentValues();
			String whereDevice = "guid = ?";
			devResult = sqliteDB.update(SCENE_CONTRIL_LINK, updateValues,
					whereDevice, new String[] { scene_link.guid });
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return devResult;
	}

	/****************************************** configure operation **************************************************************/
	public long insertConfigure(HiConfigure configure) throws Exception {
		// Uses "id" as the null-column hack because the configure table is keyed by an integer id
		// rather than a guid.
		long configureResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = configure.getContentValues();
			configureResult = sqliteDB.insert(TACLE_CONFIGURE, "id",
					initialValues);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return configureResult;
	}

	public long updateConfigure(HiConfigure configure) throws Exception {
		// The integer id is bound as a decimal string, for example 12 becomes "12". A result of 0
		// means no configure row had that id, and nothing is inserted.
		long devResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = configure.getContentValues();
			String whereDevice = "id = ?";
			devResult = sqliteDB.update(TACLE_CONFIGURE, updateValues,//配置項存在,則更新配置項信息
					whereDevice, new String[] { Integer.toString(configure.id) });
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return devResult;
	}

	public long delConfigure(HiConfigure configure) throws Exception {
		// Removes the configure row whose id matches and returns the number of rows deleted.
		long result = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			String whereDevice = "id = ?";
			result = sqliteDB.delete(TACLE_CONFIGURE, whereDevice, new String[] { Integer.toString(configure.id) });
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return result;
	}

	public long updatescene(HiScene editScene) throws Exception {
		// Rewrites only the scene row. Its commands are left as they are; updateSense replaces
		// them together with the scene.
		long sceneResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = editScene.getContentValues();
			String whereDevice = "guid = ?";
			sceneResult = sqliteDB.update(TABLE_SENCE, updateValues,
					whereDevice, new String[] { editScene.guid });
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return sceneResult;
	}

	public boolean updateFloors(ArrayList<Floor> floorList) {
		// All floors are updated in one transaction, so an exception on any of them rolls back the
		// whole batch. Update counts are not checked, so a guid with no row counts as success.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			int size = floorList.size();
			for (int i = 0; i < size; i++) {
				ContentValues updateValues = floorList.get(i).getContentValues();
				String whereDevice = "guid = ?";
				sqliteDB.update(TABLE_FLOOR, updateValues, whereDevice,
						new String[] { floorList.get(i).guid });
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucceed = false;
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public boolean updateRooms(ArrayList<Room> roomList) {
		// Same batch pattern as updateFloors, applied to the room table: one transaction, with
		// unmatched guids silently skipped.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			int size = roomList.size();
			for (int i = 0; i < size; i++) {
				ContentValues updateValues = roomList.get(i).getContentValues();
				String whereDevice = "guid = ?";
				sqliteDB.update(TABLE_ROOM, updateValues, whereDevice,
						new String[] { roomList.get(i).guid });
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucceed = false;
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public long updateIrKey(IrKey irKey) throws Exception {
		// Besides the key row, this writes irKey.name as action_name into every scene and logic
		// command whose device_guid is the key's owner and whose key_tag is this key's tag.
		// irKey.owner_guid and irKey.tag must be set for that part to match anything. The return
		// value counts ir_key rows only.
		long irKeyResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = irKey.getContentValues();
			String whereDevice = "guid = ?";
			irKeyResult = sqliteDB.update(TABLE_IR_KEY, updateValues, whereDevice,
					new String[] { irKey.guid });

			updateValues = new ContentValues();
			updateValues.put("action_name", irKey.name);
			// COLLATE NOCASE makes the key_tag comparison ignore ASCII case, so a stored tag "0a"
			// matches a key whose tag is "0A".
			whereDevice = "device_guid = ? and key_tag = ? COLLATE NOCASE";
			sqliteDB.update(TABLE_SCENE_COMMAND, updateValues, whereDevice,
					new String[] { irKey.owner_guid, irKey.tag });

			updateValues = new ContentValues();
			updateValues.put("action_name", irKey.name);
			whereDevice = "device_guid = ? and key_tag = ? COLLATE NOCASE";
			sqliteDB.update(TABLE_LOGICAL_COMMAND, updateValues, whereDevice,
					new String[] { irKey.owner_guid, irKey.tag });

			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return irKeyResult;
	}

	public boolean updateLogicals(Logical logical) {
		// Updates one logic row by guid. Unlike most writers here, it does not call
		// Utils.saveMD5toFile.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = logical.getContentValues();
			String whereDevice = "guid = ?";
			sqliteDB.update(TABLE_LOGICAL, updateValues, whereDevice,
					new String[] { logical.guid });
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucceed = false;
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isSucceed;
	}

	public boolean updateLogicals(ArrayList<Logical> logicalList) {
		// Batch form of the single-row update: one transaction for the whole list and no
		// saveMD5toFile call. Any exception rolls back every row and returns false.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			int size = logicalList.size();
			for (int i = 0; i < size; i++) {
				ContentValues updateValues = logicalList.get(i).getContentValues();
				String whereDevice = "guid = ?";
				sqliteDB.update(TABLE_LOGICAL, updateValues, whereDevice,
						new String[] { logicalList.get(i).guid });
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucceed = false;
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return isSucceed;
	}

	public ComKey getComKeyByTag(String guid, String tag) throws Exception {

		Cursor mCursor = null;
		// Created before the query so that a failed lookup still returns an object. Callers get a
		// ComKey with default fields rather than null.
		ComKey comkey = new ComKey();
		try {
			open();

			mCursor = sqliteDB
					.rawQuery(
							"select * from com_key  where owner_guid = ? and tag = ? COLLATE NOCASE",
							new String[] { guid, tag });
			// The result of moveToFirst is not checked. When no row matches, the first getString
			// throws, the exception is caught, and the blank ComKey from above is returned. When
			// several rows match, the one the query yields first is used, since there is no ORDER
			// BY.
			mCursor.moveToFirst();

			comkey.guid = mCursor.getString(mCursor.getColumnIndex("guid"));
			comkey.owner_guid = mCursor.getString(mCursor
					.getColumnIndex("owner_guid"));
			comkey.tag = mCursor.getString(mCursor.getColumnIndex("tag"));
			comkey.send_code = mCursor.getString(mCursor
					.getColumnIndex("send_code"));
			comkey.recv_code = mCursor.getString(mCursor
					.getColumnIndex("recv_code"));
			comkey.name = mCursor.getString(mCursor.getColumnIndex("name"));
			comkey.code_type = mCursor.getInt(mCursor.getColumnIndex("code_type"));
			comkey.is_show_name = mCursor.getInt(mCursor.getColumnIndex("is_show_name"));
			comkey.button_index = mCursor.getInt(mCursor.getColumnIndex("button_index"));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return comkey;
	}

	/**
	 * 批量更新设备
	 * */
	public boolean updateDevices(ArrayList<HiDevice> deviceList) {
		// Batch update of devices by guid in one transaction. Unlike updateDevice, it does not
		// copy names or channels into scene or logic commands.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			int size = deviceList.size();
			for (int i = 0; i < size; i++) {
				ContentValues updateValues = deviceList.get(i).getContentValues();
				String whereDevice = "guid = ?";
				sqliteDB.update(TABLE_DEVICE, updateValues, whereDevice,
						new String[] { deviceList.get(i).guid });
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucceed = false;
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	/**
	 * 批量更新场景
	 */
	public boolean updateScenes(ArrayList<HiScene> sceneList) {
		// Batch update of scene rows by guid in one transaction. The scene commands are not
		// touched.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			int size = sceneList.size();
			for (int i = 0; i < size; i++) {
				ContentValues updateValues = sceneList.get(i).getContentValues();
				String whereDevice = "guid = ?";
				sqliteDB.update(TABLE_SENCE, updateValues, whereDevice,
						new String[] { sceneList.get(i).guid });
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			isSucceed = false;
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	/**
	 * 更新逻辑
	 * */
	public long updateLogical(Logical logical, List<LogicalJudge> ljs)
			throws Exception {
		// Rewrites the logic row and replaces all of its judges: every logic_judge row owned by
		// logical.guid is deleted, then ljs is inserted. Returns the update count (0 when the guid
		// is unknown) or -1 after an exception, so callers can tell a missing row apart from a
		// rolled-back write.
		long result = 0;

		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = logical.getContentValues();
			String whereDevice = "guid = ?";
			result = sqliteDB.update(TABLE_LOGICAL, initialValues, whereDevice,
					new String[] { logical.guid });

			whereDevice = " owner_guid = ? ";
			// Because the delete runs before the inserts in the same transaction, an empty ljs
			// leaves the logic with no judges, and a failing insert restores the old judges
			// through the rollback.
			sqliteDB.delete(TABLE_LOGICAL_JUDGE, whereDevice,
					new String[] { logical.guid });
			int size = ljs.size();
			Log.i(TAG, "0000size==" + size);
			for (int i = 0; i < size; i++) {
				initialValues = ljs.get(i).getContentValues();
				Log.i(TAG, "ljs.get(i).judge_value==" + ljs.get(i).judge_value);
				sqliteDB.insert(TABLE_LOGICAL_JUDGE, "guid", initialValues);
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			result = -1;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return result;
	}

	/****************************************** query operation **************************************************************/

	public List<HiDevice> getAllDevices() throws Exception {
		// Reads every device ordered by index. Only SQLiteException is caught here, so any other
		// runtime exception leaves the method, although finally still closes the cursor and the
		// handle.
		List<HiDevice> devices = new ArrayList<HiDevice>();
		Cursor mCursor = null;
		String[] matter = new String[] { "guid", "device_id", "name",
				"control_channel", "type", "sub_type", "value",
				"link_ability", "socket_link_id", "module_id", "[index]",
				"room_guid" };
		try {
			open();
			mCursor = sqliteDB.query(TABLE_DEVICE, matter, null, null, null,
					null, "[index] asc");
			while (mCursor.moveToNext()) {
				HiDevice device = new HiDevice();
				device.guid = mCursor.getString(0);
				device.device_id = mCursor.getString(1);
				device.name = mCursor.getString(2);
				device.control_channel = mCursor.getString(3);
				device.type = mCursor.getInt(4);
				device.sub_type = mCursor.getInt(5);
				device.value = mCursor.getString(6);
				device.link_ability = mCursor.getInt(7);
				device.socket_link_id = mCursor.getString(8);
				device.module_id = mCursor.getInt(9);
				device.index = mCursor.getInt(10);
				device.room_guid = mCursor.getString(11);

				devices.add(device);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}

		return devices;
	}

	public List<Scene_Control_Link> getAllSceneControlLink() throws Exception {

		// Returns every link row with no ORDER BY, so the order is whatever SQLite produces. Each
		// row is also logged in full.
		List<Scene_Control_Link> links = new ArrayList<Scene_Control_Link>();
		Cursor mCursor = null;
		try {
			open();
			String[] matter = new String[] { "guid", "system_guid",
					"scene_guid", "scene_id", "device_guid", "device_id",
					"state" };
			mCursor = sqliteDB.query(SCENE_CONTRIL_LINK, matter, null, null,
					null, null, null);
			while (mCursor.moveToNext()) {
				Scene_Control_Link link = new Scene_Control_Link();
				link.guid = mCursor.getString(0);
				link.system_guid = mCursor.getString(1);
				link.scene_guid = mCursor.getString(2);
				link.scene_id = mCursor.getString(3);
				link.device_guid = mCursor.getString(4);
				link.device_id = mCursor.getString(5);
				link.state = mCursor.getString(6);
				Log.i("aa", "11-link.guid = " + link.guid
						+ ",link.system_guid = " + link.system_guid
						+ ",link.scene_guid = " + link.scene_guid
						+ ",link.scene_id = " + link.scene_id
						+ ",link.device_guid = " + link.device_guid
						+ ",link.device_id = " + link.device_id
						+ ",link.state = " + link.state);
				links.add(link);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return links;
	}

	public List<HiConfigure> getAllConfigure() throws Exception {

		// Passing null for the columns selects them all, and the fields are then read by position
		// 0 to 6, so this depends on the physical column order of the configure table. Unlike
		// getConfigureList, it reads param_len as a string.
		List<HiConfigure> configures = new ArrayList<HiConfigure>();
		Cursor mCursor = null;
		try {
			open();
			mCursor = sqliteDB.query(TACLE_CONFIGURE, null, null, null, null,
					null, null);
			while (mCursor.moveToNext()) {
				HiConfigure configure = new HiConfigure();
				configure.id = mCursor.getInt(0);
				configure.module = mCursor.getInt(1);
				configure.param_name = mCursor.getString(2);
				Log.i("aa", "configure.param_name = " + configure.param_name);
				configure.param_type = mCursor.getString(3);
				configure.param_len = mCursor.getString(4);
				configure.param_value = mCursor.getString(5);
				configure.param_remarks = mCursor.getString(6);
				configures.add(configure);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}

		return configures;
	}

	public List<BoxConfig> getAllBoxConfigs() throws Exception {
		// Fifteen named columns are mapped by position. port, serverport, platformport, isdhcp and
		// isdns are read as ints. As in getAllDevices, only SQLiteException is caught.
		List<BoxConfig> boxConfigs = new ArrayList<BoxConfig>();
		Cursor mCursor = null;
		try {
			open();
			String[] matter = new String[] { "guid", "boxName", "boxId",
					"owner_guid", "isdhcp", "ip", "port", "gateway", "mask",
					"serverip", "serverport", "isdns", "dnsserver",
					"platformaddr", "platformport" };
			mCursor = sqliteDB.query(TACLE_BOXCONFIG, matter, null, null, null,
					null, null);

			while (mCursor.moveToNext()) {
				BoxConfig boxconfig = new BoxConfig();
				boxconfig.guid = mCursor.getString(0);
				boxconfig.boxName = mCursor.getString(1);
				boxconfig.boxId = mCursor.getString(2);
				boxconfig.owner_guid = mCursor.getString(3);
				boxconfig.isdhcp = mCursor.getInt(4);
				boxconfig.ip = mCursor.getString(5);
				boxconfig.port = mCursor.getInt(6);
				boxconfig.gateway = mCursor.getString(7);
				boxconfig.mask = mCursor.getString(8);
				boxconfig.serverip = mCursor.getString(9);
				boxconfig.serverport = mCursor.getInt(10);
				boxconfig.isdns = mCursor.getInt(11);
				boxconfig.dnsserver = mCursor.getString(12);
				boxconfig.platformaddr = mCursor.getString(13);
				boxconfig.platformport = mCursor.getInt(14);
				boxConfigs.add(boxconfig);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return boxConfigs;

	}

	public long insertRepeaterBox(BoxConfig boxConfig) throws Exception {
		// Inserts a boxconfig row and returns its row id, -1 or 0 as the other inserts do. It
		// passes mContext to saveMD5toFile.
		long deviceResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = boxConfig.getContentValues();
			deviceResult = sqliteDB.insert(TACLE_BOXCONFIG, "guid",
					initialValues);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(mContext);
		return deviceResult;
	}

	public boolean delBoxConfig(BoxConfig boxconfig) {
		// Returns true only when at least one boxconfig row was deleted. A guid that matches
		// nothing commits an empty transaction and returns false.
		boolean isSucceed = false;
		try {
			open();
			sqliteDB.beginTransaction();
			String whereBoxConfig = "guid = ?";
			long count = sqliteDB.delete(TACLE_BOXCONFIG, whereBoxConfig,
					new String[] { boxconfig.guid });
			sqliteDB.setTransactionSuccessful();
			if (count > 0) {
				isSucceed = true;
			}
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public long updateBoxConfig(BoxConfig boxConfig) throws Exception {
		// Rewrites the boxconfig row with that guid and returns how many rows changed, 0 when none
		// matched.
		long flvResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = boxConfig.getContentValues();
			String where = "guid = ?";
			flvResult = sqliteDB.update(TACLE_BOXCONFIG, updateValues, where,
					new String[] { boxConfig.guid });
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return flvResult;
	}

	public List<HiScene> getAllScene() throws Exception {
		// Reads only five columns, so the HiScene objects returned here leave type and file unset,
		// unlike those from getScene.
		List<HiScene> sences = new ArrayList<HiScene>();
		Cursor mCursor = null;
		String[] matter = new String[] { "guid", "scene_id", "name", "icon",
				"[index]" };
		try {
			open();
			mCursor = sqliteDB.query(TABLE_SENCE, matter, null, null, null,
					null, "[index] asc");
			while (mCursor.moveToNext()) {
				HiScene sence = new HiScene();
				sence.guid = mCursor.getString(0);
				sence.scene_id = mCursor.getString(1);
				sence.name = mCursor.getString(2);
				sence.icon = mCursor.getString(3);
				sence.index = mCursor.getInt(4);
				sences.add(sence);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}

		return sences;
	}

	public boolean insertSense(HiScene scene, ArrayList<SceneCommand> mSCList) {
		// Inserts the scene and its commands in one transaction. The commands are written exactly
		// as given, so each must already carry owner_guid equal to scene.guid for getScList and
		// delScene to find it.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = scene.getContentValues();
			sqliteDB.insert(TABLE_SENCE, "guid", initialValues);

			int size = mSCList.size();
			for (int i = 0; i < size; i++) {
				initialValues = mSCList.get(i).getContentValues();
				sqliteDB.insert(TABLE_SCENE_COMMAND, "guid", initialValues);
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public boolean updateSense(HiScene scene, ArrayList<SceneCommand> mSCList) {
		// Replaces a scene's commands: the scene row is updated, every scene_command owned by
		// scene.guid is deleted, then mSCList is inserted. An empty list leaves the scene with no
		// commands, and a failure rolls back to the old set.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = scene.getContentValues();
			String where = " guid = ? ";
			sqliteDB.update(TABLE_SENCE, initialValues, where,
					new String[] { scene.guid });

			where = " owner_guid = ? ";
			sqliteDB.delete(TABLE_SCENE_COMMAND, where,
					new String[] { scene.guid });

			int size = mSCList.size();
			for (int i = 0; i < size; i++) {
				initialValues = mSCList.get(i).getContentValues();
				sqliteDB.insert(TABLE_SCENE_COMMAND, "guid", initialValues);
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public boolean insertLcList(Logical logical,
			ArrayList<LogicalCommand> mLCList) {
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues;
			String where = " owner_guid = ? ";
			sqliteDB.delete(TABLE_LOGICAL_COMMAND, where,
					new String[] { logical.guid });
			int size = mLCList.size();
			for (int i = 0; i < size; i++) {
				initialValues = mLCList.get(i).getContentValues();
				sqliteDB.insert(TABLE_LOGICAL_COMMAND, "guid", initialValues);
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public boolean insertLJList(Logical logical, List<LogicalJudge> mLJList) {

		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = logical.getContentValues();
			sqliteDB.insert(TABLE_LOGICAL, "guid", initialValues);
			int size = mLJList.size();
			for (int i = 0; i < size; i++) {
				initialValues = mLJList.get(i).getContentValues();
				sqliteDB.insert(TABLE_LOGICAL_JUDGE, "guid", initialValues);
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public boolean delLogic(Logical logic) {
		// Deletes the logic with its commands and judges, all at once. The result is true only if
		// the logic row itself existed.
		boolean isSucceed = false;
		try {
			open();
			sqliteDB.beginTransaction();
			String whereBoxConfig = "guid = ?";
			long count = sqliteDB.delete(TABLE_LOGICAL, whereBoxConfig,
					new String[] { logic.guid });

			whereBoxConfig = "owner_guid = ?";
			sqliteDB.delete(TABLE_LOGICAL_COMMAND, whereBoxConfig,
					new String[] { logic.guid });

			// 逻辑判断
			whereBoxConfig = "owner_guid = ?";
			sqliteDB.delete(TABLE_LOGICAL_JUDGE, whereBoxConfig,
					new String[] { logic.guid });

			sqliteDB.setTransactionSuccessful();
			if (count > 0) {
				isSucceed = true;
			}
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public long getScListSize(String guid) throws Exception {
		// Returns the number of scene commands owned by guid, or 0 if the query fails. The boxed
		// Long is unboxed on return.
		Cursor cursor = null;
		Long count = new Long(0);
		try {
			open();
			cursor = sqliteDB
					.rawQuery(
							"select count(*) from scene_command where  owner_guid=?",
							new String[] { guid });
			cursor.moveToFirst();
			count = cursor.getLong(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return count;
	}

	public long getIrKeySize() throws Exception {
		// Counts every ir_key row, across all devices, and returns 0 if the query fails.
		Cursor cursor = null;
		Long count = new Long(0);
		try {
			open();
			cursor = sqliteDB.rawQuery("select count(*) from ir_key", null);
			cursor.moveToFirst();
			count = cursor.getLong(0);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return count;
	}

	public ArrayList<SceneCommand> getScList(String owner_guid)
			throws Exception {
		ArrayList<SceneCommand> scList = new ArrayList<SceneCommand>();
		Cursor mCursor = null;
		// Positions 0 to 11 follow matter. device_name sits at 9 and device_id at 11 here, an
		// order that differs from getLcList and getLcListFromSc.
		String[] matter = new String[] { "guid", "owner_guid", "device_guid",
				"control_channel", "key_tag", "action", "action_name", "delay",
				"[index]", "device_name", "device_type", "device_id" };
		String selection = " owner_guid=? ";

		// The brackets are needed because index is an SQL keyword. Commands come back in the order
		// their index values give.
		String orderBy = " [index] ASC";

		try {
			open();
			mCursor = sqliteDB.query(TABLE_SCENE_COMMAND, matter, selection,
					new String[] { owner_guid }, null, null, orderBy);
			while (mCursor.moveToNext()) {
				SceneCommand sc = new SceneCommand();
				sc.guid = mCursor.getString(0);
				sc.owner_guid = mCursor.getString(1);
				sc.device_guid = mCursor.getString(2);
				sc.control_channel = mCursor.getString(3);
				sc.key_tag = mCursor.getString(4);
				sc.action = mCursor.getString(5);
				sc.action_name = mCursor.getString(6);
				sc.delay = mCursor.getInt(7);
				sc.index = mCursor.getInt(8);
				sc.device_name = mCursor.getString(9);
				sc.device_type = mCursor.getInt(10);
				sc.device_id = mCursor.getString(11);
				scList.add(sc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}

		return scList;
	}

	public ArrayList<LogicalCommand> getLcList(String owner_guid)
			throws Exception {
		// Reads logic commands owned by owner_guid in index order. This matter puts device_type at
		// 9, device_id at 10 and device_name at 11, and the reads below follow that order.
		ArrayList<LogicalCommand> scList = new ArrayList<LogicalCommand>();
		Cursor mCursor = null;
		String[] matter = new String[] { "guid", "owner_guid", "device_guid",
				"control_channel", "key_tag", "action", "action_name", "delay",
				"[index]", "device_type", "device_id", "device_name" };
		String selection = " owner_guid=? ";
		try {
			open();
			mCursor = sqliteDB.query(TABLE_LOGICAL_COMMAND, matter, selection,
					new String[] { owner_guid }, null, null, "[index] asc");
			while (mCursor.moveToNext()) {
				LogicalCommand sc = new LogicalCommand();
				sc.guid = mCursor.getString(0);
				sc.owner_guid = mCursor.getString(1);
				sc.device_guid = mCursor.getString(2);
				sc.control_channel = mCursor.getString(3);
				sc.key_tag = mCursor.getString(4);
				sc.action = mCursor.getString(5);
				sc.action_name = mCursor.getString(6);
				sc.delay = mCursor.getInt(7);
				sc.index = mCursor.getInt(8);
				sc.device_type = mCursor.getInt(9);
				sc.device_id = mCursor.getString(10);
				sc.device_name = mCursor.getString(11);
				scList.add(sc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}

		return scList;
	}

	public ArrayList<LogicalCommand> getLcListFromSc(String owner_guid)
			throws Exception {

		// Reads scene_command rows, but returns them as LogicalCommand objects, so a scene's
		// commands can be handled with the logic command type. Its column order is device_id,
		// device_type, device_name at 9 to 11.
		ArrayList<LogicalCommand> scList = new ArrayList<LogicalCommand>();
		Cursor mCursor = null;
		String[] matter = new String[] { "guid", "owner_guid", "device_guid",
				"control_channel", "key_tag", "action", "action_name", "delay",
				"[index]", "device_id", "device_type", "device_name" };
		String selection = " owner_guid=? ";
		try {
			open();
			mCursor = sqliteDB.query(TABLE_SCENE_COMMAND, matter, selection,
					new String[] { owner_guid }, null, null, "[index] asc");
			while (mCursor.moveToNext()) {
				LogicalCommand sc = new LogicalCommand();
				sc.guid = mCursor.getString(0);
				sc.owner_guid = mCursor.getString(1);
				sc.device_guid = mCursor.getString(2);
				sc.control_channel = mCursor.getString(3);
				sc.key_tag = mCursor.getString(4);
				sc.action = mCursor.getString(5);
				sc.action_name = mCursor.getString(6);
				sc.delay = mCursor.getInt(7);
				sc.index = mCursor.getInt(8);
				sc.device_id = mCursor.getString(9);
				sc.device_type = mCursor.getInt(10);
				sc.device_name = mCursor.getString(11);
				scList.add(sc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}

		return scList;
	}

	public IrKey getKeyByTag(String owner_guid, String tag) throws Exception {
		Cursor mCursor = null;
		// Created before the query so that a miss returns a blank IrKey rather than null: with no
		// matching row, moveToFirst fails silently and the first getString throws inside the try.
		IrKey irkey = new IrKey();
		try {
			open();
			mCursor = sqliteDB.rawQuery(
					"select * from ir_key  where owner_guid=? and tag=? COLLATE NOCASE",
					new String[] { owner_guid, tag });
			mCursor.moveToFirst();

			// tag is not read back here, so the returned key keeps whatever IrKey() gives that
			// field. The match on tag ignores case.
			irkey.guid = mCursor.getString(mCursor.getColumnIndex("guid"));
			irkey.owner_guid = mCursor.getString(mCursor
					.getColumnIndex("owner_guid"));
			irkey.key1 = mCursor.getString(mCursor.getColumnIndex("key1"));
			irkey.key2 = mCursor.getString(mCursor.getColumnIndex("key2"));
			irkey.name = mCursor.getString(mCursor.getColumnIndex("name"));
			irkey.button_index = mCursor.getInt(mCursor
					.getColumnIndex("button_index"));
			irkey.is_show_name = mCursor.getInt(mCursor
					.getColumnIndex("is_show_name"));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		// Calls saveMD5toFile even though this method only reads.
		Utils.saveMD5toFile(context);
		return irkey;
	}

	public IrKey getKeyByButton_index(String owner_guid, int button_index)
			throws Exception {

		Cursor mCursor = null;
		// Returns the key with the lowest tag among those sharing button_index. This matters
		// because insertIRDevice gives its first two keys the same index, and only the first of
		// them is found here.
		IrKey irkey = new IrKey();
		try {
			open();
			mCursor = sqliteDB
					.rawQuery(
							"select * from ir_key  where owner_guid=? and button_index =? order by tag limit 0,1",
							new String[] { owner_guid, button_index + "" });
			mCursor.moveToFirst();
			irkey.guid = mCursor.getString(mCursor.getColumnIndex("guid"));
			irkey.owner_guid = mCursor.getString(mCursor
					.getColumnIndex("owner_guid"));
			irkey.key1 = mCursor.getString(mCursor.getColumnIndex("key1"));
			irkey.key2 = mCursor.getString(mCursor.getColumnIndex("key2"));
			irkey.name = mCursor.getString(mCursor.getColumnIndex("name"));
			irkey.button_index = mCursor.getInt(mCursor
					.getColumnIndex("button_index"));
			irkey.tag = mCursor.getString(mCursor.getColumnIndex("tag"));
			irkey.is_show_name = mCursor.getInt(mCursor
					.getColumnIndex("is_show_name"));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return irkey;
	}

	public IrKey getKeyByButton_index2(String owner_guid, String name)
			throws Exception {

		Cursor mCursor = null;
		// Like getKeyByButton_index, but matches on the exact name, case-sensitively, and again
		// returns only the match with the lowest tag, or a blank IrKey when nothing matches.
		IrKey irkey = new IrKey();
		try {
			open();
			mCursor = sqliteDB
					.rawQuery(
							"select * from ir_key  where owner_guid=? and name =? order by tag limit 0,1",
							new String[] { owner_guid, name });
			mCursor.moveToFirst();
			irkey.guid = mCursor.getString(mCursor.getColumnIndex("guid"));
			irkey.owner_guid = mCursor.getString(mCursor
					.getColumnIndex("owner_guid"));
			irkey.key1 = mCursor.getString(mCursor.getColumnIndex("key1"));
			irkey.key2 = mCursor.getString(mCursor.getColumnIndex("key2"));
			irkey.name = mCursor.getString(mCursor.getColumnIndex("name"));
			irkey.button_index = mCursor.getInt(mCursor
					.getColumnIndex("button_index"));
			irkey.tag = mCursor.getString(mCursor.getColumnIndex("tag"));
			irkey.is_show_name = mCursor.getInt(mCursor
					.getColumnIndex("is_show_name"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return irkey;
	}

	// 根據設備查詢所有ir_key
	public ArrayList<IrKey> getKeyBydev(String owner_guid) throws Exception {
		// Returns all keys of one device, ordered by button_index. Keys that share an index come
		// back in no fixed order relative to each other.
		Cursor mCursor = null;
		ArrayList<IrKey> list = new ArrayList<IrKey>();
		try {
			open();
			mCursor = sqliteDB.rawQuery(
					"select * from ir_key  where owner_guid=?  order by button_index asc ",
					new String[] { owner_guid });

			while (mCursor.moveToNext()) {
				IrKey irkey = new IrKey();
				irkey.guid = mCursor.getString(mCursor.getColumnIndex("guid"));
				irkey.owner_guid = mCursor.getString(mCursor
						.getColumnIndex("owner_guid"));
				irkey.key1 = mCursor.getString(mCursor.getColumnIndex("key1"));
				irkey.key2 = mCursor.getString(mCursor.getColumnIndex("key2"));
				irkey.name = mCursor.getString(mCursor.getColumnIndex("name"));
				irkey.is_show_name = mCursor.getInt(mCursor
						.getColumnIndex("is_show_name"));
				irkey.button_index = mCursor.getInt(mCursor
						.getColumnIndex("button_index"));
				irkey.tag = mCursor.getString(mCursor.getColumnIndex("tag"));
				list.add(irkey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return list;

	}

	public long insertLogic(Logical logic) throws Exception {

		// Inserts only the logic row and returns its row id, -1 or 0. Commands and judges go in
		// through insertLcList, insertLJList or the three-argument insertLogic.
		long logicResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = logic.getContentValues();
			logicResult = sqliteDB.insert(TABLE_LOGICAL, "guid", initialValues);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(mContext);
		return logicResult;
	}

	public boolean insertLogic(Logical logic,
			ArrayList<LogicalCommand> mLCList, List<LogicalJudge> mLJList) {

		// Inserts the logic row, its commands and its judges in one transaction, so a failure in
		// any list leaves none of them behind. Returns false after an exception, while rows SQLite
		// merely rejects with -1 still count as success.
		boolean isSucceed = true;
		try {
			open();
			sqliteDB.beginTransaction();

			ContentValues initialValues = logic.getContentValues();
			sqliteDB.insert(TABLE_LOGICAL, "guid", initialValues);

			int size = mLCList.size();
			for (int i = 0; i < size; i++) {
				initialValues = mLCList.get(i).getContentValues();
				sqliteDB.insert(TABLE_LOGICAL_COMMAND, "guid", initialValues);
			}

			// 逻辑判断
			size = mLJList.size();
			for (int i = 0; i < size; i++) {
				initialValues = mLJList.get(i).getContentValues();
				sqliteDB.insert(TABLE_LOGICAL_JUDGE, "guid", initialValues);
			}

			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public List<Logical> getLogical() throws Exception {
		// Reads the same columns as getLogic, in index order, but fills Logical objects, the type
		// that the update and delete methods here accept.
		List<Logical> logicals = new ArrayList<Logical>();
		Cursor mCursor = null;
		String[] matter = new String[] { "guid", "logic_id", "type",
				"activation", "remarks", "name", "[index]" };
		try {
			open();
			mCursor = sqliteDB.query(TABLE_LOGICAL, matter, null, null, null,
					null, "[index] asc");
			while (mCursor.moveToNext()) {
				Logical logical = new Logical();
				logical.guid = mCursor.getString(0);
				logical.logic_id = mCursor.getString(1);
				logical.type = mCursor.getInt(2);
				logical.activation = mCursor.getInt(3);
				logical.remarks = mCursor.getString(4);
				logical.name = mCursor.getString(5);
				logical.index = mCursor.getInt(6);
				logicals.add(logical);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return logicals;
	}

	public List<LogicalJudge> getLjList(Logical logical) throws Exception {

		// Returns the judges of one logic, matched on logical.guid through owner_guid, in index
		// order. remarks is not read.
		List<LogicalJudge> ljs = new ArrayList<LogicalJudge>();
		Cursor mCursor = null;
		String[] matter = new String[] { "guid", "owner_guid", "judge_type",
				"judge", "judge_value", "operation", "device_id", "[index]" };
		try {
			open();
			mCursor = sqliteDB.query(TABLE_LOGICAL_JUDGE, matter,
					"owner_guid=?", new String[] { logical.guid }, null, null,
					"[index] asc");
			while (mCursor.moveToNext()) {
				LogicalJudge lj = new LogicalJudge();
				lj.guid = mCursor.getString(0);
				lj.owner_guid = mCursor.getString(1);
				lj.judge_type = mCursor.getInt(2);
				lj.judge = mCursor.getString(3);
				lj.judge_value = mCursor.getString(4);
				lj.operation = mCursor.getString(5);
				lj.device_id = mCursor.getString(6);
				lj.index = mCursor.getInt(7);
				ljs.add(lj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}

		return ljs;
	}

	public List<LogicJudge> getLjListDev(String id) throws Exception {

		// Finds judges by the device_id they refer to rather than by owner. This is the same
		// column delDevice clears, and it returns LogicJudge objects that also carry remarks.
		List<LogicJudge> ljs = new ArrayList<LogicJudge>();
		Cursor mCursor = null;
		String[] matter = new String[] { "guid", "owner_guid", "judge_type",
				"judge", "judge_value", "operation", "device_id", "remarks",
				"[index]" };
		try {
			open();
			mCursor = sqliteDB.query(TABLE_LOGICAL_JUDGE, matter,
					"device_id=?", new String[] { id }, null, null,
					"[index] asc");
			while (mCursor.moveToNext()) {
				LogicJudge lj = new LogicJudge();
				lj.guid = mCursor.getString(0);
				lj.owner_guid = mCursor.getString(1);
				lj.judge_type = mCursor.getInt(2);
				lj.judge = mCursor.getString(3);
				lj.judge_value = mCursor.getString(4);
				lj.operation = mCursor.getString(5);
				lj.device_id = mCursor.getString(6);
				lj.remarks = mCursor.getString(7);
				lj.index = mCursor.getInt(8);
				ljs.add(lj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return ljs;
	}
	
	public ArrayList<IrKey> getKey2Bydev(String owner_guid, String name)
			throws Exception {
		// Returns every key of a device with exactly this name, ordered by button_index. Useful
		// when one name maps to several rows, as the expanded entries in the four-argument
		// insertIRDevice produce.
		Cursor mCursor = null;
		ArrayList<IrKey> list = new ArrayList<IrKey>();
		try {
			open();
			mCursor = sqliteDB
					.rawQuery(
							"select * from ir_key  where owner_guid=? and name=? order by button_index asc ",
							new String[] { owner_guid, name });

			while (mCursor.moveToNext()) {
				IrKey irkey = new IrKey();
				irkey.guid = mCursor.getString(mCursor.getColumnIndex("guid"));
				irkey.owner_guid = mCursor.getString(mCursor
						.getColumnIndex("owner_guid"));
				irkey.tag = mCursor.getString(mCursor.getColumnIndex("tag"));
				irkey.key1 = mCursor.getString(mCursor.getColumnIndex("key1"));
				irkey.key2 = mCursor.getString(mCursor.getColumnIndex("key2"));
				irkey.name = mCursor.getString(mCursor.getColumnIndex("name"));
				irkey.is_show_name = mCursor.getInt(mCursor
						.getColumnIndex("is_show_name"));
				irkey.button_index = mCursor.getInt(mCursor
						.getColumnIndex("button_index"));
				list.add(irkey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();

		}
		return list;
	}

	public ArrayList<ComKey> getComKeyBydev(String owner_guid) throws Exception {
		// Reads a device's serial keys ordered by button_index, fetching each column by name, so
		// the com_key column order does not matter, but a missing column makes getColumnIndex
		// return -1 and the read throw.
		Cursor mCursor = null;
		ArrayList<ComKey> list = new ArrayList<ComKey>();
		try {
			open();
			mCursor = sqliteDB.rawQuery(
					"select * from com_key  where owner_guid=?  order by button_index asc ",
					new String[] { owner_guid });
			
			while (mCursor.moveToNext()) {
				ComKey comkey = new ComKey();
				comkey.guid = mCursor.getString(mCursor.getColumnIndex("guid"));
				comkey.owner_guid = mCursor.getString(mCursor
						.getColumnIndex("owner_guid"));
				comkey.tag = mCursor.getString(mCursor.getColumnIndex("tag"));
				comkey.send_code = mCursor.getString(mCursor.getColumnIndex("send_code"));
				comkey.recv_code = mCursor.getString(mCursor.getColumnIndex("recv_code"));
				comkey.name = mCursor.getString(mCursor.getColumnIndex("name"));
				comkey.code_type = mCursor.getInt(mCursor
						.getColumnIndex("code_type"));
				comkey.is_show_name = mCursor.getInt(mCursor
						.getColumnIndex("is_show_name"));
				comkey.button_index = mCursor.getInt(mCursor
						.getColumnIndex("button_index"));
				list.add(comkey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
			
		}
		return list;
		
	}
	
	public ArrayList<ComKey> getComKey2Bydev(String owner_guid, String name)
			throws Exception {
		// Same mapping as getComKeyBydev, further filtered to one exact name.
		Cursor mCursor = null;
		ArrayList<ComKey> list = new ArrayList<ComKey>();
		try {
			open();
			mCursor = sqliteDB
					.rawQuery(
							"select * from com_key  where owner_guid=? and name=? order by button_index asc ",
							new String[] { owner_guid, name });
			
			while (mCursor.moveToNext()) {
				ComKey comkey = new ComKey();
				comkey.guid = mCursor.getString(mCursor.getColumnIndex("guid"));
				comkey.owner_guid = mCursor.getString(mCursor
						.getColumnIndex("owner_guid"));
				comkey.tag = mCursor.getString(mCursor.getColumnIndex("tag"));
				comkey.send_code = mCursor.getString(mCursor.getColumnIndex("send_code"));
				comkey.recv_code = mCursor.getString(mCursor.getColumnIndex("recv_code"));
				comkey.name = mCursor.getString(mCursor.getColumnIndex("name"));
				comkey.code_type = mCursor.getInt(mCursor
						.getColumnIndex("code_type"));
				comkey.is_show_name = mCursor.getInt(mCursor
						.getColumnIndex("is_show_name"));
				comkey.button_index = mCursor.getInt(mCursor
						.getColumnIndex("button_index"));
				list.add(comkey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
			
		}
		return list;
		
	}

	public List<Security_Area> getAllSecurityArea() throws Exception {
		// Eleven columns mapped by position, ordered by [order]. security_guid is read as a string
		// and order as an int.
		List<Security_Area> security_areas = new ArrayList<Security_Area>();
		Cursor mCursor = null;
		try {
			open();
			String[] matter = new String[] { "guid", "floor_guid",
					"floor_name", "room_guid", "room_name", "security_guid",
					"area_id", "name", "property", "nature", "[order]" };
			mCursor = sqliteDB.query(TABLE_SECURITY_AREA, matter, null, null,
					null, null, "[order] asc");
			while (mCursor.moveToNext()) {
				Security_Area security_area = new Security_Area();
				security_area.guid = mCursor.getString(0);
				security_area.floor_guid = mCursor.getString(1);
				security_area.floor_name = mCursor.getString(2);
				security_area.room_guid = mCursor.getString(3);
				security_area.room_name = mCursor.getString(4);
				security_area.security_guid = mCursor.getString(5);
				security_area.area_id = mCursor.getString(6);
				security_area.name = mCursor.getString(7);
				security_area.property = mCursor.getString(8);
				security_area.nature = mCursor.getString(9);
				security_area.order = mCursor.getInt(10);
				security_areas.add(security_area);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return security_areas;

	}

	public List<Security> getAllSecurity() throws Exception {
		// Reads the four security columns ordered by [order]. An empty table gives an empty list.
		Cursor mCursor = null;
		List<Security> security_areas = new ArrayList<Security>();
		String[] matter = new String[] { "guid", "name", "value", "[order]" };
		try {
			open();
			mCursor = sqliteDB.query(TABLE_SECURITY, matter, null, null, null,
					null, "[order] asc");
			while (mCursor.moveToNext()) {
				Security security = new Security();
				security.guid = mCursor.getString(0);
				security.name = mCursor.getString(1);
				security.value = mCursor.getString(2);
				security.order = mCursor.getInt(3);
				security_areas.add(security);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return security_areas;

	}

	public List<Camera> getAllCamera() throws Exception {
		Cursor mCursor = null;
		List<Camera> security_areas = new ArrayList<Camera>();
		// port is read as a string here, while box configs read their ports as ints. The account
		// and passwd values are copied into the Camera objects as stored.
		String[] matter = new String[] { "guid", "floor_guid", "room_guid",
				"name", "account", "passwd", "ip", "port", "type",
				"url_format", "url_main", "url_sub", "[order]" };
		try {
			open();
			mCursor = sqliteDB.query(TABLE_CAMERA, matter, null, null, null,
					null, "[order] asc");
			while (mCursor.moveToNext()) {
				Camera camera = new Camera();
				camera.guid = mCursor.getString(0);
				camera.floor_guid = mCursor.getString(1);
				camera.room_guid = mCursor.getString(2);
				camera.name = mCursor.getString(3);
				camera.account = mCursor.getString(4);
				camera.passwd = mCursor.getString(5);
				camera.ip = mCursor.getString(6);
				camera.port = mCursor.getString(7);
				camera.type = mCursor.getInt(8);
				camera.url_format = mCursor.getString(9);
				camera.url_main = mCursor.getString(10);
				camera.url_sub = mCursor.getString(11);
				camera.order = mCursor.getInt(12);
				security_areas.add(camera);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return security_areas;

	}

	public List<HiSys> getAllSys() throws Exception {
		Cursor mCursor = null;
		// Twenty-six columns are mapped by position. The *_ability flags, soft_version,
		// hard_version and connect_type are ints; iscontrol and the rest are strings. The query
		// has no ORDER BY.
		List<HiSys> hisys_s = new ArrayList<HiSys>();
		try {
			open();
			String[] matter = new String[] { "guid", "floor_guid",
					"room_guid", "gateway_id", "name", "gateway_type",
					"rf_ability", "ir_ability", "com_ability", "udp_ability",
					"tcp_ability", "uart_ability", "camera_ability",
					"security_ability", "scene_ability", "logic_ability",
					"gprs_ability", "rfap_ability", "per_gateway_id",
					"soft_version", "hard_version", "iscontrol", "wifi_ssid",
					"wifi_passwd", "gateway_ip", "connect_type" };
			mCursor = sqliteDB.query(TABLE_SYS, matter, null, null, null, null,
					null);
			while (mCursor.moveToNext()) {
				HiSys sys = new HiSys();
				sys.guid = mCursor.getString(0);
				sys.floor_guid = mCursor.getString(1);
				sys.room_guid = mCursor.getString(2);
				sys.gateway_id = mCursor.getString(3);
				sys.name = mCursor.getString(4);
				sys.gateway_type = mCursor.getString(5);
				sys.rf_ability = mCursor.getInt(6);
				sys.ir_ability = mCursor.getInt(7);
				sys.com_ability = mCursor.getInt(8);
				sys.udp_ability = mCursor.getInt(9);
				sys.tcp_ability = mCursor.getInt(10);
				sys.uart_ability = mCursor.getInt(11);
				sys.camera_ability = mCursor.getInt(12);
				sys.security_ability = mCursor.getInt(13);
				sys.scene_ability = mCursor.getInt(14);
				sys.logic_ability = mCursor.getInt(15);
				sys.gprs_ability = mCursor.getInt(16);
				sys.rfap_ability = mCursor.getInt(17);
				sys.per_gateway_id = mCursor.getString(18);
				sys.soft_version = mCursor.getInt(19);
				sys.hard_version = mCursor.getInt(20);
				sys.iscontrol = mCursor.getString(21);
				sys.wifi_ssid = mCursor.getString(22);
				sys.wifi_passwd = mCursor.getString(23);
				sys.gateway_ip = mCursor.getString(24);
				sys.connect_type = mCursor.getInt(25);
				hisys_s.add(sys);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return hisys_s;

	}

	public List<Device_Link_SubArea> getAllDeviceHasSubArea() throws Exception {
		// Reads every device-to-subarea link without ordering. subarea_id and code_type are ints
		// here, while getDeviceSubareaKeyValueBydev reads its subarea_id as a string.
		Cursor mCursor = null;
		List<Device_Link_SubArea> devAreas = new ArrayList<Device_Link_SubArea>();
		try {
			open();
			String[] matter = new String[] { "guid", "device_guid",
					"subarea_id", "code_type", "floor_guid", "floor_name",
					"room_guid", "room_name", "remarks" };
			mCursor = sqliteDB.query(TABLE_DEVICE_LINK_SUBAREA, matter, null,
					null, null, null, null);
			while (mCursor.moveToNext()) {
				Device_Link_SubArea devArea = new Device_Link_SubArea();
				devArea.setGuid(mCursor.getString(0));
				devArea.setDevice_guid(mCursor.getString(1));
				devArea.setSubarea_id(mCursor.getInt(2));
				devArea.setCode_type(mCursor.getInt(3));
				devArea.setFloor_guid(mCursor.getString(4));
				devArea.setFloor_name(mCursor.getString(5));
				devArea.setRoom_guid(mCursor.getString(6));
				devArea.setRoom_name(mCursor.getString(7));
				devArea.setRemarks(mCursor.getString(8));
				devAreas.add(devArea);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return devAreas;

	}

	public List<CameraPlatform> getCameraPlatform() throws Exception {
		Cursor mCursor = null;
		// Maps the six platform columns through setters and returns them in table order.
		List<CameraPlatform> cameraPlatforms = new ArrayList<CameraPlatform>();
		try {
			open();
			String[] matter = new String[] { "guid", "platform_type",
					"platform_name", "account", "passwd", "phone" };
			mCursor = sqliteDB.query(TABLE_CAMERA_PLATFORM, matter, null, null,
					null, null, null);
			while (mCursor.moveToNext()) {
				CameraPlatform cameraPlatform = new CameraPlatform();
				cameraPlatform.setGuid(mCursor.getString(0));
				cameraPlatform.setPlatform_type(mCursor.getString(1));
				cameraPlatform.setPlatform_name(mCursor.getString(2));
				cameraPlatform.setAccount(mCursor.getString(3));
				cameraPlatform.setPasswd(mCursor.getString(4));
				cameraPlatform.setPhone(mCursor.getString(5));
				cameraPlatforms.add(cameraPlatform);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return cameraPlatforms;

	}

	public List<Configure> getConfigureList() throws Exception {
		Cursor mCursor = null;
		// Reads the configure table by named columns, unlike getAllConfigure, and stores param_len
		// as an int, not a string.
		List<Configure> configures = new ArrayList<Configure>();
		try {
			open();
			String[] matter = new String[] { "id", "module", "param_name",
					"param_type", "param_len", "param_value", "param_remarks" };
			mCursor = sqliteDB.query(TACLE_CONFIGURE, matter, null, null, null,
					null, null);
			while (mCursor.moveToNext()) {
				Configure configure = new Configure();
				configure.setId(mCursor.getInt(0));
				configure.setModule(mCursor.getInt(1));
				configure.setParam_name(mCursor.getString(2));
				configure.setParam_type(mCursor.getString(3));
				configure.setParam_len(mCursor.getInt(4));
				configure.setParam_value(mCursor.getString(5));
				configure.setParam_remarks(mCursor.getString(6));
				configures.add(configure);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return configures;

	}

	public List<Alarm_Record> getAlarmRecordList() throws Exception {
		Cursor mCursor = null;
		// Reads alarm records ordered by [order]. The time columns are read as strings, with no
		// parsing.
		List<Alarm_Record> records = new ArrayList<Alarm_Record>();
		try {
			open();
			String[] matter = new String[] { "guid", "info", "create_time",
					"release_time", "alarm_time", "[order]" };
			mCursor = sqliteDB.query(TABLE_ALARM_RECORD, matter, null, null,
					null, null, "[order] asc");
			while (mCursor.moveToNext()) {
				Alarm_Record record = new Alarm_Record();
				record.setGuid(mCursor.getString(0));
				record.setInfo(mCursor.getString(1));
				record.setCreate_time(mCursor.getString(2));
				record.setRelease_time(mCursor.getString(3));
				record.setAlarm_time(mCursor.getString(4));
				record.setOrder(mCursor.getInt(5));
				records.add(record);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return records;

	}

	/* *------------------------------- device_subarea_key_value --------------------------------- */
	public ArrayList<DeviceSubareaKeyValue> getDeviceSubareaKeyValueBydev(
			String owner_guid, int sub_areaId) throws Exception {
		// select * is read by position 0 to 9, so the mapping depends on the physical column order
		// of device_subarea_key_value. The subarea id is bound as text, for example 3 becomes "3".
		Cursor mCursor = null;
		ArrayList<DeviceSubareaKeyValue> list = new ArrayList<DeviceSubareaKeyValue>();
		try {
			open();
			mCursor = sqliteDB.rawQuery(
					"select * from device_subarea_key_value  where device_guid=? and subarea_id=?",
					new String[] { owner_guid, "" + sub_areaId });

			while (mCursor.moveToNext()) {
				DeviceSubareaKeyValue dskv = new DeviceSubareaKeyValue();
				dskv.guid = mCursor.getString(0);
				dskv.device_guid = mCursor.getString(1);
				dskv.device_id = mCursor.getString(2);
				dskv.subarea_guid = mCursor.getString(3);
				dskv.subarea_id = mCursor.getString(4);
				dskv.code_type = mCursor.getInt(5);
				dskv.key_guid = mCursor.getString(6);
				dskv.key_id = mCursor.getString(7);
				dskv.key_value1 = mCursor.getString(8);
				dskv.key_value2 = mCursor.getString(9);
				list.add(dskv);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return list;

	}

	public long updateScenes(ArrayList<HiScene> mItems, int from, int to) {
		// Updates items from to to inclusive, in one transaction, and returns the number of items
		// visited, not the rows actually changed. For example, from 2 to 5 returns 4. If to is
		// past the list end, the get throws, the transaction rolls back and 0 is returned. If from
		// is greater than to, nothing runs and 0 is returned.
		int result = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = null;
			for (int i = from; i <= to; i++) {
				result++;
				updateValues = mItems.get(i).getContentValues();
				String whereDevice = "guid = ?";
				sqliteDB.update(TABLE_SENCE, updateValues, whereDevice,
						new String[] { mItems.get(i).guid });
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = 0;
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return result;

	}

	public long updateLogicals(ArrayList<Logical> mItems, int from, int to) {
		// Same inclusive-range pattern as updateScenes with a range, applied to logic rows.
		// Example: from 0 to 0 updates one row and returns 1.
		int result = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = null;
			for (int i = from; i <= to; i++) {
				result++;
				updateValues = mItems.get(i).getContentValues();
				String whereDevice = "guid = ?";
				sqliteDB.update(TABLE_LOGICAL, updateValues, whereDevice,
						new String[] { mItems.get(i).guid });
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = 0;
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return result;
	}

	public long updateDevs(ArrayList<HiDevice> mItems, int from, int to) {
		// Inclusive-range update of device rows. The count is of items visited, and is reset to 0
		// if anything throws and the batch rolls back.
		int result = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = null;
			for (int i = from; i <= to; i++) {
				result++;
				updateValues = mItems.get(i).getContentValues();
				String whereDevice = "guid = ?";
				sqliteDB.update(TABLE_DEVICE, updateValues, whereDevice,
						new String[] { mItems.get(i).guid });
			}
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			result = 0;
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return result;
	}

	/***************************************************** floor operation **********************************************************************************/

	public List<Floor> getAllFloor() throws Exception {
		// Reads every floor ordered by [order], filling the objects through setters.
		List<Floor> floors = new ArrayList<Floor>();
		Cursor mCursor = null;
		try {
			open();
			String[] matter = new String[] { "guid", "name", "icon", "[order]" };
			mCursor = sqliteDB.query(TABLE_FLOOR, matter, null, null, null,
					null, "[order] asc");
			while (mCursor.moveToNext()) {
				Floor floor = new Floor();
				floor.setGuid(mCursor.getString(0));
				floor.setName(mCursor.getString(1));
				floor.setIcon(mCursor.getString(2));
				floor.setOrder(mCursor.getInt(3));
				floors.add(floor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return floors;

	}

	public List<Room> getAllRoom() throws Exception {
		// Reads every room ordered by [order] and logs how many rows the cursor holds before
		// mapping them.
		List<Room> rooms = new ArrayList<Room>();
		Cursor mCursor = null;
		String[] matter = new String[] { "guid", "floor_guid", "name", "icon",
				"[order]" };
		try {
			open();
			mCursor = sqliteDB.query(TABLE_ROOM, matter, null, null, null,
					null, "[order] asc");
			Log.i("aa", "11-mCursor.getCount() = " + mCursor.getCount());
			while (mCursor.moveToNext()) {
				Room room = new Room();
				room.setGuid(mCursor.getString(0));
				room.setFloorGuid(mCursor.getString(1));
				room.setName(mCursor.getString(2));
				room.setIcon(mCursor.getString(3));
				room.setOrder(mCursor.getInt(4));
				rooms.add(room);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}
		return rooms;
	}

	public ArrayList<Room> getRoomList(String owner_guid) throws Exception {
		Cursor mCursor = null;
		// Filters rooms by owner_guid and reads four columns, so icon stays unset, unlike in
		// getAllRoom. Each row and the final size are logged.
		ArrayList<Room> roomList = new ArrayList<Room>();
		try {
			open();
			String[] matter = new String[] { "guid", "floor_guid", "name",
					"[order]" };
			String selection = " owner_guid=? ";
			String orderBy = " [order] ASC";
			mCursor = sqliteDB.query(TABLE_ROOM, matter, selection,
					new String[] { owner_guid }, null, null, orderBy);
			while (mCursor.moveToNext()) {
				Room rm = new Room();
				rm.guid = mCursor.getString(0);
				rm.floor_guid = mCursor.getString(1);
				rm.name = mCursor.getString(2);
				rm.order = mCursor.getInt(3);
				Log.i("aa", "11-mCursor.getString(0) = "
						+ mCursor.getString(0) + ",mCursor.getString(1) = "
						+ mCursor.getString(1) + ",mCursor.getString(2) = "
						+ mCursor.getString(2) + ",mCursor.getInt(3) = "
						+ mCursor.getInt(3));
				roomList.add(rm);
			}
			Log.i("aa", "11-roomList.size() = " + roomList.size());
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			close();
		}

		return roomList;
	}

	public long insertFloor(Floor floor) throws Exception {
		// Inserts a floor and returns its row id, -1 or 0, passing mContext to saveMD5toFile.
		long roomResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = floor.getContentValues();
			roomResult = sqliteDB.insert(TABLE_FLOOR, "guid", initialValues);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(mContext);
		return roomResult;
	}

	public boolean delFloor(Floor floor) {
		// Deletes the floor and every room whose floor_guid matches, in one transaction. The
		// result is true only if the floor row itself existed.
		boolean isSucceed = false;
		try {
			open();
			sqliteDB.beginTransaction();
			String whereFloor = "guid = ?";
			long count = sqliteDB.delete(TABLE_FLOOR, whereFloor,
					new String[] { floor.guid });
			whereFloor = "floor_guid = ?";
			sqliteDB.delete(TABLE_ROOM, whereFloor,
					new String[] { floor.guid });
			sqliteDB.setTransactionSuccessful();
			if (count > 0) {
				isSucceed = true;
			}
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public long updateFloor(Floor floor) throws Exception {
		// Rewrites the floor row by guid and returns how many rows changed, 0 when none matched.
		long flvResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = floor.getContentValues();
			String whereFloor = "guid = ?";
			flvResult = sqliteDB.update(TABLE_FLOOR, updateValues, whereFloor,
					new String[] { floor.guid });
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return flvResult;
	}

	/***************************************************** room operation **********************************************************************************/

	public long insertRoom(Room room) throws Exception {
		// Inserts a room and returns its row id, -1 or 0, as insertFloor does.
		long roomResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues initialValues = room.getContentValues();
			roomResult = sqliteDB.insert(TABLE_ROOM, "guid", initialValues);
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(mContext);
		return roomResult;
	}

	public boolean delRoom(Room room) {
		// Deletes the room and every device whose room_guid matches, in one transaction. The
		// device count is only logged, and the result is true only when the room row itself
		// existed.
		boolean isSucceed = false;
		try {
			open();
			sqliteDB.beginTransaction();
			String whereRoom = "guid = ?";
			long count = sqliteDB.delete(TABLE_ROOM, whereRoom,
					new String[] { room.guid });
			whereRoom = "room_guid = ?";
			long a = sqliteDB.delete(TABLE_DEVICE, whereRoom,
					new String[] { room.guid });
			Log.i(TAG, "a = " + a);
			sqliteDB.setTransactionSuccessful();
			if (count > 0) {
				isSucceed = true;
			}
		} catch (Exception ex) {
			isSucceed = false;
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return isSucceed;
	}

	public long updateRoom(Room room) throws Exception {
		// Rewrites the room row by guid and returns how many rows changed. Devices in the room are
		// not touched.
		long flvResult = 0;
		try {
			open();
			sqliteDB.beginTransaction();
			ContentValues updateValues = room.getContentValues();
			String whereFloor = "guid = ?";
			flvResult = sqliteDB.update(TABLE_ROOM, updateValues, whereFloor,
					new String[] { room.guid });
			sqliteDB.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			sqliteDB.endTransaction();
			try {
				close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utils.saveMD5toFile(context);
		return flvResult;
	}

	private Object getColumnValue(Cursor cs, String column, int type) {
		// Returns an Integer for CURSOR_INT, a String for CURSOR_STRING, and "" for any other
		// type. The cursor must already sit on a row, and the column must exist, or the read
		// throws.
		return type == CURSOR_STRING ? cs.getString(cs
				.getColumnIndex(column)) : (type == CURSOR_INT ? cs.getInt(cs
				.getColumnIndex(column)) : "");
	}
}
