/*
 * Keeps an in-memory copy of the home-control database (devices, scenes, logic entries, floors,
 * rooms, configuration, box configs and scene links) in static lists plus id-keyed maps, and
 * routes every write through HiDatabase opened on the file named by FilePath.getNewDbName. load()
 * reads all of these tables, rebuilds the maps, adds a default floor and room when those tables
 * are empty, and then applies configuration. Most getters return the static fields directly, so
 * they give null until load() or a loader has run. Write methods share one pattern: call the
 * database, and only when it reports success (a positive count or id, or true) mirror the change
 * into the cache and save the current time for the current server's database-file key. Several
 * deletes and updates touch only the list or only the map, so the two agree again only after the
 * next load(); some writers also send broadcast Intents through the Context they are given.
 */
package calnora.kotisuper.db;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.db.repair.RepairData;
import calnora.kotisuper.macro.FilePath;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.ui.activity.LogicalControll;
import calnora.kotisuper.ui.activity.SceneControll;
import calnora.kotisuper.utils.DataUtil;
import calnora.kotisuper.utils.Utils;

import velsato.android.base.util.NullUtils;

public class DataManage {

	/**
	 * 设备列表
	 */
	public static List<HiDevice> deviceList;
	
	/**
	 * 黑管家模式
	 */
	public static List<HiLogic> logicList;
	
	/**
	 * 逻辑控制
	 */
	public static List<Logical> logicalList;
	/**
	 * 楼层列表
	 */
	public static List<Floor> floorList;
	/**
	 * 房间列表
	 */
	public static List<Room> roomList;
	/**
	 * 情景模式
	 */
	public static List<HiScene> sceneList;
	/**
	 * 产品功能配置
	 */
	public static List<HiConfigure> configureList;
	/**
	 * 系统
	 */
	public static List<BoxConfig> boxconfigList;
	/**
	 * 分区布防
	 */
	public static List<Area> areaList;

	/**
	 * 情景和设备联动表
	 */
	public static List<Scene_Control_Link> scenelinkList;

	/**
	 * These maps are created once and never replaced; load() clears and refills them from the
	 * freshly read lists, keying devices by device_id, scenes by scene_id, logic entries by
	 * logic_id, configuration by param_name, and floors, rooms, scene links and box configs by
	 * guid. When two rows share a key the later one wins, so a map can hold fewer entries than its
	 * list. The list fields declared above stay null until something assigns them.
	 */
	public static HashMap<String, HiDevice> deviceMap = new HashMap<String, HiDevice>();
	public static HashMap<String, HiScene> sceneMap = new HashMap<String, HiScene>();
	public static HashMap<String, Floor> floorMap = new HashMap<String, Floor>();
	public static HashMap<String, Room> roomMap = new HashMap<String, Room>();
	public static HashMap<String, HiConfigure> configureMap = new HashMap<String, HiConfigure>();
	public static HashMap<String, BoxConfig> boxconfigMap = new HashMap<String, BoxConfig>();
	public static HashMap<String, Logical> logicalMap = new HashMap<String, Logical>();
	public static HashMap<String, Scene_Control_Link> scenelinkMap = new HashMap<String, Scene_Control_Link>();
	/**
	 * 布防列表
	 */
	public static List<HiDevice> defenceList = new ArrayList<HiDevice>();

	/**
	 * logicMap is refilled by load() from logicList, keyed by logic_id, and updated in place by
	 * updateCarlendar.
	 */
	public static HashMap<String, HiLogic> logicMap = new HashMap<String, HiLogic>();
	public static HashMap<String, Area> areaMap = new HashMap<String, Area>();

	/**
	 * Lazily created by getDataManage; it carries no state of its own, because every field and
	 * method in the class is static.
	 */
	private static DataManage dataManage;
	private static final String TAG = "DataManage";

	private DataManage() {


	}

	/**
	 * Creates the instance on the first call and hands back that same object on every later call.
	 */
	public static DataManage getDataManage() {
		if (dataManage == null) {
			dataManage = new DataManage();
		}
		return dataManage;
	}

	

	

	/**
	 * 获取设备列表
	 * 
	 * @return the deviceList
	 * @throws Exception
	 */
	public static List<HiDevice> getDeviceList() throws Exception {
		// Returns the shared list itself, not a copy, so changes a caller makes to it change the
		// cache; it is null until load(), getAllDevices or loadAllDevices has assigned it.
		return deviceList;
	}
	/**
	 * 获取逻辑控制列表
	 * @return the logicalList
	 */
	public static List<Logical> getLogicalList() {
		return logicalList;
	}
	
	/**
	 * 获取楼层列表
	 * @return the floorList
	 */
	public static List<Floor> getFloorList() {
		return floorList;
	}
	
	/**
	 * Returns the cached roomList, unlike getRoomList further down, which reads the room table
	 * again on each call.
	 */
	public static List<Room> getRoomList2() {
		return roomList;
	}
	/**
	 * 获取情景列表
	 * 
	 * @return the sceneList
	 * @throws Exception
	 */
	public static List<HiScene> getSceneList() throws Exception {
		return sceneList;
	}

	/**
	 * 获取模式列表
	 * 
	 * @return the logicList
	 * @throws Exception
	 */
	public static List<HiLogic> getLogicList() throws Exception {
		return logicList;
	}

	/**
	 * 获取布防分区
	 * 
	 * @return the areaList
	 * @throws Exception
	 */
	public static List<Area> getAllAreaList() throws Exception {
		return areaList;
	}

	/**
	 * 获取安防列表
	 * 
	 * @return the defenceList
	 * @throws Exception
	 */
	public static List<HiDevice> getDefenceList() throws Exception {
		// This list is refilled only by getAllDfenceAreas, so it is empty until that method has
		// run.
		return defenceList;
	}

	/**
	 * 获取产品功能配置列表
	 * 
	 * @return the configureList
	 */
	public static List<HiConfigure> getConfigure() {
		// Returns the cached list; the getConfigure(String) overload reads configureMap instead.
		return configureList;
	}
	/**
	 * boxconfigList 获取系统列表
	 * 
	 * @return the boxconfigList
	 */
	public static List<BoxConfig> getBoxconfigList() {
		return boxconfigList;
	}

	/**
	 * Scene_Control_Link 获取情景联动表列表
	 * 
	 * @return scenelinkList
	 */
	public static List<Scene_Control_Link> getSceneLink() {
		return scenelinkList;
	}

	/**
	 * 获取应用首页场景模式列表
	 * 
	 * @return 排序后的情景列表
	 */
	public static ArrayList<HiScene> getControlSceneList() {

		// Throws NullPointerException when sceneList has not been loaded. Copying first lets the
		// sort reorder the result without changing the order of sceneList itself.
		int size = sceneList.size();
		ArrayList<HiScene> controlSceneList = new ArrayList<HiScene>();

		for (int i = 0; i < size; i++) {
			controlSceneList.add(sceneList.get(i));
		}

		// Orders scenes by HiScene's natural ordering, i.e. its compareTo.
		Collections.sort(controlSceneList);
		return controlSceneList;
	}

	/**
	 * 获取应用首页可操作设备列表(不包含指定类型的设备)
	 * 
	 * @return the deviceList
	 */
	public static ArrayList<HiDevice> getControlDeviceList(int[] types) {
		int size = 0;
		try {
			// A null deviceList leaves size at 0, so the method returns an empty list instead of
			// failing.
			if (deviceList != null) {
				size = deviceList.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<HiDevice> controlDeviceList = new ArrayList<HiDevice>();

		for (int i = 0; i < size; i++) {
			boolean isNeed = true;
			// A device is dropped when its type equals any entry of types; with types {3, 5} and
			// devices of types 1, 3, 5 and 2, the devices of types 1 and 2 remain before sorting.
			// An empty types array keeps every device.
			for (int j = 0; j < types.length; j++) {
				if (deviceList.get(i).type == types[j]) {
					isNeed = false;
				}
			}
			if (isNeed) {
				controlDeviceList.add(deviceList.get(i));
			}
		}

		Collections.sort(controlDeviceList);

		return controlDeviceList;
	}
	
	public static List<HiDevice> getAllDevices(){
		HiDatabase db = null;
		// With no database name set, db stays null, db.getAllDevices throws NullPointerException,
		// and the catch below turns that into an empty deviceList.
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			// Replaces deviceList but not deviceMap, so the map keeps the objects from the last
			// load() while the list holds new ones.
			deviceList = db.getAllDevices();
		} catch (Exception e) {
			deviceList = new ArrayList<HiDevice>();
			e.printStackTrace();
		}
		return deviceList; 
	}
	
	/**
	 * 获取所有布防分区
	 * @return
	 */
	public static List<HiDevice> getAllDfenceAreas(){
		// Clears and refills the one shared defenceList, so every caller holding a reference to it
		// sees the new contents. Devices are taken in deviceList order when their device_id starts
		// with "00"; deviceList must not be null.
		defenceList.clear();
		if (deviceList.size() > 0) {
			for (int i = 0; i < deviceList.size(); i++) {
				if (deviceList.get(i).device_id.startsWith("00")) {
					defenceList.add(deviceList.get(i));
				}
			}
		}
		return defenceList; 
	}
	/**
	 * 服务器列表上修改完名称和图标之后重新加载DataManage
	 * */
	public static void load() throws Exception {

		Log.e(TAG,"DB加载deviceMap和calendarMap");
		// 加载设备和情景模式列表
		try {
			// Without a database name nothing is read, and every list and map keeps its previous
			// contents.
			if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
				HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
				// startRepair runs before any table is read, so the lists assigned below come from
				// the database after that call.
				db.startRepair();
				// Each list is replaced by a fresh read. If any read throws, the catch at the end
				// leaves the lists assigned up to that point and the maps still holding the
				// previous objects.
				floorList = db.getAllFloor();
				roomList = db.getAllRoom();
				deviceList = db.getAllDevices();
				sceneList = db.getAllScene();
				logicList = db.getLogic();
				logicalList = db.getLogical();
				scenelinkList = db.getAllSceneControlLink();
				configureList = db.getAllConfigure();
				boxconfigList = db.getAllBoxConfigs();

				// The maps are cleared only after every read has succeeded, then refilled from the
				// new lists, so each map value is the same object as its list entry and a field
				// changed through one is seen through the other.
				deviceMap.clear();
				logicMap.clear();
				logicalMap.clear();
				sceneMap.clear();
				floorMap.clear();
				roomMap.clear();
				scenelinkMap.clear();
				configureMap.clear();
				boxconfigMap.clear();

				int size = 0;
				for (HiDevice device : deviceList) {
					deviceMap.put(device.device_id, device);
					size++;
				}

				for (HiScene scene : sceneList) {
					sceneMap.put(scene.scene_id, scene);
				}

				for (Logical logical : logicalList) {
					logicalMap.put(logical.logic_id, logical);
				}

				for (HiLogic logic : logicList) {
					logicMap.put(logic.logic_id, logic);
				}
				
				for (HiConfigure configure : configureList) {
					configureMap.put(configure.param_name, configure);
				}

				for (Floor floor : floorList) {
					floorMap.put(floor.guid, floor);
				}
				for (Room room : roomList) {
					roomMap.put(room.guid, room);
				}
				
				for (Scene_Control_Link link : scenelinkList) {
					scenelinkMap.put(link.guid, link);
				}
				
				for (BoxConfig boxconfig : boxconfigList) {
					boxconfigMap.put(boxconfig.guid, boxconfig);
				}
				
				// The temporary sub-area list kept in Parameter is emptied on every successful
				// reload.
				if (Parameter.tempSubAreaList != null) {
					Parameter.tempSubAreaList.clear();
				}

				Log.i("aa", "11-远程平台-configureList.size() = " + configureList.size());
				Log.i("aa", "11-远程平台-configureMap.size() = " + configureMap.size());
				// The order matters: checkFloor adds the default floor before checkRoom adds a
				// room that refers to that floor's guid, checkRoom needs deviceList loaded so it
				// can move devices into that room, and setConfigureData reads configureMap, which
				// has already been rebuilt above.
				checkFloor();
				checkRoom();
				setConfigureData();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/***
	 * 加载DB中的configure
	 * @return
	 */
	public static List<HiConfigure> loadAllConfigure() {
		HiDatabase db = null;
		try {
			// Returns null when no database name is set; it also returns null if the read fails
			// before configureList was ever assigned.
			if(!NullUtils.isNotEmpty(FilePath.getNewDbName())){return null;}
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			configureList = db.getAllConfigure();
			Log.i("aa", "11-configureList.size() = " + configureList.size());

			// Unlike load(), configureMap is not cleared first. Rows already in the map are
			// overwritten by the fresh ones, and keys deleted from the table stay in the map until
			// the next load().
			for (HiConfigure configure : configureList) {
				configureMap.put(configure.param_name, configure);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configureList;
	}

	/**
	 * 加载所有device
	 */
	public static List<HiDevice> loadAllDevices() {
		HiDatabase db = null;
		try {
			// Returns null without a database name. Otherwise only deviceList is replaced, and
			// deviceMap keeps the objects from the last load(); a failed read leaves deviceList as
			// it was.
			if(!NullUtils.isNotEmpty(FilePath.getNewDbName())){return null;}
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			deviceList = db.getAllDevices();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceList;
	}

	/**
	 * 根据客户端点击或服务器同步修改设备列表状态
	 * 
	 * @param dev_id
	 */
	public static void updateDevice(String dev_id, int result) {
		// deviceMap keys are device_id values as stored, so the id is tried fully lower-case first
		// and then fully upper-case: "0a1B" is looked up as "0a1b" and then "0A1B". A stored id in
		// mixed case therefore matches neither form.
		String devid = dev_id.toLowerCase();
		String devid2 = dev_id.toUpperCase();
		if (deviceMap.containsKey(devid)) {
			HiDevice hiDevice = deviceMap.get(devid);
			// Only the in-memory state changes; nothing is written to the database here.
			hiDevice.state = result;
			// Removing and re-adding moves the device to the end of deviceList, which changes the
			// list order until the next sort or load().
			if (deviceList.contains(hiDevice)) {
				deviceList.remove(hiDevice);
				deviceList.add(hiDevice);
			}
			Log.e("updateDevice", hiDevice.name + "=" + hiDevice.state);
		} else if (deviceMap.containsKey(devid2)) {
			HiDevice hiDevice = deviceMap.get(devid2);
			hiDevice.state = result;
			if (deviceList.contains(hiDevice)) {
				deviceList.remove(hiDevice);
				deviceList.add(hiDevice);
			}
			Log.e("updateDevice", hiDevice.name + "=" + hiDevice.state);
		}
	}

	/**
	 * 修改联动情景表
	 * @param updatelink
	 */
	public static void updateSceneLink(Scene_Control_Link updatelink) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			try {
				long result = db.updateSceneLink(updatelink);
				Log.i("aa", "11-link-result = " + result);
				// The cache is touched only after the database reports at least one updated row.
				// Then the first cached link with the same scene_id takes the new device_guid and
				// device_id, and scenelinkMap sees the change when it shares that object from
				// load().
				if (result > 0) {
					for (Scene_Control_Link link : scenelinkList) {
						if (link.scene_id.equals(updatelink.scene_id)) {
							link.device_guid = updatelink.device_guid;
							link.device_id = updatelink.device_id;
							break;
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据开关状态反推目前模式
	 * @param updatemap
	 */
	public static void updateLogicals(HashMap<String, Integer> updatemap) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			ArrayList<Logical> update = new ArrayList<Logical>();
			for (Logical logical : logicalList) {
				String devid = logical.logic_id.toLowerCase();
				String devid2 = logical.logic_id.toUpperCase();
				// Keys of updatemap are matched against each logic_id in fully lower case first
				// and then fully upper case. With {"ab12"=1}, a logical whose logic_id is "AB12"
				// gets activation 1 and is collected into update for db.updateLogicals.
				if (updatemap.containsKey(devid)) {
					logical.activation = updatemap.get(devid);
					update.add(logical);
				} else if (updatemap.containsKey(devid2)) {
					logical.activation = updatemap.get(devid2);
					update.add(logical);
				}
				db.updateLogicals(update);
			}
		}
	}

	/**
	 * Writes this one logical to the database only; no cached list or map is changed.
	 */
	public static void updateLogical(Logical result2) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			db.updateLogicals(result2);
		}
	}
	public static void updateLogical(String logic_id, int result) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			for (Logical logical : logicalList) {
				String devid = logical.logic_id.toLowerCase();
				String devid2 = logical.logic_id.toUpperCase();
				ArrayList<Logical> update = new ArrayList<Logical>();
				// The given id matches when it equals the stored logic_id turned fully lower-case
				// or fully upper-case. Only the first match is changed in memory and written, and
				// then the loop stops.
				if (devid.equals(logic_id)) {
					logical.activation =  result;
					update.add(logical);
					db.updateLogicals(update);
					break;
				} else if (devid2.equals(logic_id)){
					logical.activation =  result;
					update.add(logical);
					db.updateLogicals(update);
					break;
				}
			}
		}
	}

	/**
	 * 拖动点击更新Index
	 * 
	 * @param dev_id
	 * @param index
	 * @param flag 1设备 2情景 3逻辑控制 4楼层 5房间
	 */
	public static void updateDSLIndex(String dev_id, int index, int flag) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			ArrayList<HiDevice> updatelist;
			ArrayList<HiScene> updatelist2;
			ArrayList<Logical> updatelist3;
			// For flags 1 to 3, dev_id must equal the stored id turned fully lower-case or fully
			// upper-case; for floors and rooms the guid is compared ignoring case. Each branch
			// changes and writes only the first match, and any flag outside 1 to 5 does nothing.
			switch (flag) {
			case 1:
				// 更新设备
				for (HiDevice hiDevice : deviceList) {
					String devid = hiDevice.device_id.toLowerCase();
					String devid2 = hiDevice.device_id.toUpperCase();
					updatelist = new ArrayList<HiDevice>();
					if (devid.equals(dev_id)) {
						hiDevice.index = index;
						updatelist.add(hiDevice);
						db.updateDevices(updatelist);
						break;
					} else if (devid2.equals(dev_id)) {
						hiDevice.index = index;
						updatelist.add(hiDevice);
						db.updateDevices(updatelist);
						break;
					}

				}
				break;
			case 2:
				// 更新情景
				for (HiScene hiScene : sceneList) {
					String scene_id = hiScene.scene_id.toLowerCase();
					String scene_id2 = hiScene.scene_id.toUpperCase();
					updatelist2 = new ArrayList<HiScene>();
					if (scene_id.equals(dev_id)) {
						hiScene.index = index;
						updatelist2.add(hiScene);
						db.updateScenes(updatelist2);
						break;
					} else if (scene_id2.equals(dev_id)) {
						hiScene.index = index;
						updatelist2.add(hiScene);
						db.updateScenes(updatelist2);
						break;
					}

				}
				break;
			case 3:
				// 更新逻辑控制
				for (Logical logical : logicalList) {
					String devid = logical.logic_id.toLowerCase();
					String devid2 = logical.logic_id.toUpperCase();
					updatelist3 = new ArrayList<Logical>();
					if (devid.equals(dev_id)) {
						logical.index = index;
						updatelist3.add(logical);
						db.updateLogicals(updatelist3);
						break;
					} else if (devid2.equals(dev_id)) {
						logical.index = index;
						updatelist3.add(logical);
						db.updateLogicals(updatelist3);
						break;
					}
				}
				break;
			case 4:
				// 更新楼层
				for (Floor floor : floorList) {
					String guid = floor.guid;
					ArrayList<Floor> update = new ArrayList<Floor>();
					if (guid.equalsIgnoreCase(dev_id)) {
						// Floors and rooms keep their position in the order field rather than in
						// index.
						floor.order = index;
						update.add(floor);
						db.updateFloors(update);
						break;
					}
				}
				break;
			case 5:
				// 更新房间
				for (Room room : roomList) {
					String guid = room.guid;
					ArrayList<Room> update = new ArrayList<Room>();
					if (guid.equalsIgnoreCase(dev_id)) {
						room.order = index;
						update.add(room);
						db.updateRooms(update);
						break;
					}
				}
				break;
			}
		}
	}
	
	/**
	 * 更新传感器设备
	 * @param dev_id
	 * @param value
	 */
	public static HiDevice updateSenSorDevice(String dev_id, String value){
		HiDevice hiDevices = null;
		String devid = dev_id.toLowerCase();
		String devid2 = dev_id.toUpperCase();
		// value must hold at least 32 characters, that is four 8-character fields. A shorter value
		// leaves the device untouched, and the method returns null both in that case and when the
		// id is found in neither letter case.
		if (value.length() >= 32) {
			if (deviceMap.containsKey(devid)) {
				hiDevices = deviceMap.get(devid);
				deviceMap.remove(hiDevices);
				// The overload below decodes value into the device object and puts it back into
				// deviceMap under its device_id.
				updateSenSorDevice(hiDevices, value);
			} else if (deviceMap.containsKey(devid2)) {
				hiDevices = deviceMap.get(devid2);
				deviceMap.remove(hiDevices);
				updateSenSorDevice(hiDevices, value);
			}
		}
		
		return hiDevices;
	}
	
	public static void updateSenSorDevice(HiDevice hiDevices, String value){
		
		// This overload does not check the length itself: it needs at least 24 characters, and 32
		// when sub_type is 0 or 1, otherwise substring throws StringIndexOutOfBoundsException.
		String pm25Str = "";
		String wdStr = "";
		String sdStr = "";
		String anisaldeHydeStr = "";
		String pm25AverageStr = "";
		
		// 每8位十六进制字符为一个float的位模式
		pm25Str = value.substring(0, 8);
		wdStr = value.substring(8, 16);
		sdStr = value.substring(16, 24);
		// The fourth field is read only for sub_type 0, as pm25AverageVal, and for sub_type 1, as
		// anisaldehydeVal; for any other sub type, characters 24 to 31 are ignored.
		switch (hiDevices.sub_type) {
		case 0:
			pm25AverageStr = value.substring(24, 32);
			hiDevices.pm25AverageVal =  Float.intBitsToFloat(new BigInteger(pm25AverageStr, 16).intValue());
			break;
		case 1:
			anisaldeHydeStr= value.substring(24, 32);
			hiDevices.anisaldehydeVal =  Float.intBitsToFloat(new BigInteger(anisaldeHydeStr, 16).intValue());
			break;
		default:
			break;
		}
		
		// Each slice is parsed as a 32-bit pattern and reinterpreted as an IEEE 754 float, so
		// "41200000" gives 10.0f and "BF800000" gives -1.0f. BigInteger is used because
		// Integer.parseInt rejects patterns at or above 0x80000000, while intValue keeps the low
		// 32 bits and with them the sign bit.
		hiDevices.pm25Val =  Float.intBitsToFloat(new BigInteger(pm25Str, 16).intValue());
		hiDevices.wdVal =  Float.intBitsToFloat(new BigInteger(wdStr, 16).intValue());
		hiDevices.sdVal =  Float.intBitsToFloat(new BigInteger(sdStr, 16).intValue());
		
		// As in updateDevice(String, int), the device is moved to the end of deviceList.
		if (deviceList.contains(hiDevices)) {
			deviceList.remove(hiDevices);
			deviceList.add(hiDevices);
		}
		
		// Puts the object back under its own device_id, so the map entry keeps pointing at the
		// updated device.
		deviceMap.put(hiDevices.device_id, hiDevices);
	}
	
	/**
	 * 更新黑管家开关逻辑
	 * @param logic_id
	 * @param result
	 */
	public static void updateLogicalState(String logic_id, int result) {
		// Exact, case-sensitive key lookup that changes memory only; an unknown logic_id is
		// ignored and nothing is written to the database.
		if(logicalMap.containsKey(logic_id)){
			Logical logical = logicalMap.get(logic_id);
			logical.activation =  result;
		}
	}
	/**
	 * 更新设备及状态
	 * 
	 * @param device_id
	 * @param state
	 */
	public static void updateDeviceValue(String device_id, String state) {
		// Compares device_id ignoring case, sets value on the first match only and writes nothing
		// to the database; a null or empty deviceList makes this a no-op.
		if(deviceList!=null&&deviceList.size()>0){
			for (int i = 0; i < deviceList.size(); i++) {
				if(device_id.equalsIgnoreCase(deviceList.get(i).device_id)){
					deviceList.get(i).value = state;
					return;
				}
			}
		}
	}

	public static HiDevice getDevice(String dev_id) {
		// Exact-case lookup in deviceMap; it returns null for unknown ids and for ids that differ
		// only in letter case, unlike getDeviceFromList.
		return deviceMap.get(dev_id);
	}
	public static HiConfigure getConfigure(String param_name) {
		// Reads configureMap, so it sees a row only after load(), loadAllConfigure or
		// insertCofigure has put it there.
		return configureMap.get(param_name);
	}
	
	/**
	 * 找出Sensor设备
	 * @return
	 */
	public static ArrayList<HiDevice> getSensorDev() {
		ArrayList<HiDevice> devList = new ArrayList<HiDevice>();
		
		// Walks deviceMap, so the result follows HashMap iteration order rather than deviceList
		// order and holds one device per id; getSensorDev_1 below scans deviceList instead and
		// keeps that list's order.
		Iterator<Map.Entry<String, HiDevice>> iterators = deviceMap.entrySet().iterator();
		while (iterators.hasNext()) {
			Map.Entry<String, HiDevice> entry = (Map.Entry<String, HiDevice>) iterators.next();
			HiDevice device = entry.getValue();
			if (device.device_id.startsWith("70")) {
				devList.add(device);
			}
		}
		
		return devList;
	}
	
	public static ArrayList<HiDevice> getSensorDev_1() {
		ArrayList<HiDevice> devList = new ArrayList<HiDevice>();
		int size = 0;
		try {
			// A null deviceList throws inside this try and leaves size at 0, and the check below
			// then returns an empty list.
			size = deviceList.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(deviceList!=null&&size>0){
			for (int i = 0; i < size; i++) {
				if(deviceList.get(i).device_id.startsWith("70")){
					devList.add(deviceList.get(i));
				}
			}
		}
		return devList;
	}
	

	/**
	 * 获取已用过的控制通道
	 * 
	 * @return
	 */
	public static HashMap<String, Integer> getUsedChannel() {
		// Every entry of HiDevice.LOCAL_CHANNELS starts at 0, so channels no device uses still
		// appear. Each device then adds one to its own control_channel, including channels outside
		// that array: with LOCAL_CHANNELS {"A","B"} and devices on "A", "A" and "", the result is
		// {A=2, B=0, ""=1}.
		HashMap<String, Integer> localChannelMap = new HashMap<String, Integer>();
		int tempsize = HiDevice.LOCAL_CHANNELS.length;
		for (int i = 0; i < tempsize; i++) {
			localChannelMap.put(HiDevice.LOCAL_CHANNELS[i], 0);
		}
		// deviceList must be loaded before this is called.
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			String channel = deviceList.get(i).control_channel;
			Integer inte = localChannelMap.get(channel);
			if (inte == null) {
				inte = 0;
			}
			localChannelMap.put(channel, inte + 1);
		}
		return localChannelMap;
	}

	/**
	 * 更改通道,置空和该虚拟遥控器相同控制通道的远程设备
	 * 
	 * @param irDevice
	 */
	public static void changeChannel(HiDevice irDevice) {
		// Each device whose control_channel equals irDevice's device_id is unbound by setting the
		// channel to "". It is then written back on its own through updateDevice(HiDevice), which
		// also copies the fields into the matching cached entry.
		if(deviceList!=null&&deviceList.size()>0){
			for (HiDevice  device : deviceList) {
				if(irDevice.device_id.equals(device.control_channel)){
					device.control_channel = "";
					updateDevice(device);
				}
			}
		}
	}

	/**
	 * 获取出通道集合
	 */
	public static List<HiDevice> getOutChannel() {
		// Filters deviceList in list order; deviceList must be loaded.
		List<HiDevice> outChannels = new ArrayList<HiDevice>();
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			if(deviceList.get(i).type==7){//是通道
				outChannels.add(deviceList.get(i));
			}
		}
		return outChannels;
	}
	
	/**
	 * 获得所有联动情景表列表
	 * @return
	 */
	public static List<Scene_Control_Link> getAllSceneLinkList() {
		// Reads the table fresh and does not refresh scenelinkList or scenelinkMap. With no
		// database name, db is null and the resulting NullPointerException is caught, giving an
		// empty list.
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Scene_Control_Link> result;
		try {
			result = db.getAllSceneControlLink();
		} catch (Exception e) {
			result = new ArrayList<Scene_Control_Link>();
			e.printStackTrace();
		}
		return result; 
	}
	/**
	 * 插入联动情景对象
	 * @param link
	 * @return
	 */
	public static long insertSceneLink(Scene_Control_Link link) {
		// Returns -1 both when no database name is set and when the insert throws. Only a positive
		// result adds the link to scenelinkList and scenelinkMap.
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.insertSceneLink(link);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("aa", "11-result==" + result);
			if (result > 0) {
				scenelinkList.add(link);
				scenelinkMap.put(link.guid, link);
				//更新配置文件更新时间
				if(Parameter.curServer!=null){
					// Saves the current time in milliseconds, as text, under the database-file key
					// of the current server; this is skipped when no server is selected.
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	
	public static long insertDevice(HiDevice hiDevice) {
		// Same as the two-argument form, called with a null Context.
		return insertDevice(hiDevice, (Context)null);
	}

	public static long insertDevice(HiDevice hiDevice, Context mContext) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.insertDevice(hiDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG, "result==" + result);
			// deviceList and deviceMap gain the device only after a positive result, so a failed
			// insert leaves the cache as it was.
			if (result > 0) {
				deviceList.add(hiDevice);
				deviceMap.put(hiDevice.device_id, hiDevice);
				//更新配置文件更新时间
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}

	/**
	 * 插入红外设备及其按键
	 * @param hiDevice
	 * @param mContext
	 * @return
	 */
	public static boolean insertIrDevice(HiDevice hiDevice, Context mContext, int[] byteIndexs, int[] tags) {
		// Returns false without touching the database when no database name is set. The device and
		// its key data go to the database in one call, and an exception from that call is caught
		// and leaves the result false.
		HiDatabase db = null;
		boolean result = false;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}else{
			return false;
		}
		
		try {
			result = db.insertIRDevice(hiDevice, byteIndexs, tags);
			if (result) {
				deviceList.add(hiDevice);
				deviceMap.put(hiDevice.device_id, hiDevice);
				//更新配置文件更新时间
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 插入空调设备
	 * @param hiDevice
	 * @param mContext
	 * @param arrayIndexs
	 * @param tags
	 * @param allArrayMap
	 * @return
	 */
	public static boolean insertIrAcDevice(HiDevice hiDevice, Context mContext, int[] arrayIndexs, int[] tags,
			HashMap<Integer, ArrayList<Integer>> allArrayMap) {
		// Same flow as insertIrDevice, with allArrayMap passed through to the database insert.
		HiDatabase db = null;
		boolean result = false;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}else{
			return false;
		}
		
		try {
			result = db.insertIRDevice(hiDevice, arrayIndexs, tags, allArrayMap);
			if (result) {
				deviceList.add(hiDevice);
				deviceMap.put(hiDevice.device_id, hiDevice);
				//更新配置文件更新时间
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static long insertIrkey(IrKey irkey, Context mContext) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.insertIrkey(irkey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// Keys are not cached in this class, so a positive result only saves the change time.
			if (result > 0) {
				//更新配置文件更新时间
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	/**
	 * 获取设备列表长度
	 */
	public static int getDeviceListSize() {
		// Returns 0 for a null list, so callers can use it before load().
		int size = 0;
		if(deviceList==null){
			return size;
		}else{
			return deviceList.size();
		}
	}
	
	
	/**
	 * 获取最后一个Index
	 * @return
	 */
	public static int getMaxIndex() {
		// Starts from 0, so an empty list, or one whose indices are all negative, gives 0; devices
		// with index 4, 9 and 2 give 9. deviceList must not be null.
		int max = 0;
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			if(max<deviceList.get(i).index){
				max = deviceList.get(i).index;
			}
		}
		return max;
	}
	
	public static String getName(String name) {
		// Tries suffixes 1 up to the device count and returns the first name + i that no device
		// already uses; if all of them are taken, it returns name + (count + 1). With devices
		// "Light1", "Light2" and "Fan", "Light" gives "Light3", and with no devices it gives
		// "Light1".
		boolean isHave = false;
		int i = 1;
		int size = 0;
		String tempName;
		if (deviceList != null && deviceList.size() > 0) {
			size = deviceList.size();
			for (i = 1; i <= size; i++) {
				tempName = name + i;
				// isHave is reset on every name that differs and is set only just before the break
				// on a match, so after this loop it tells whether tempName is already in use.
				for (int j = 1; j <= size; j++) {
					if (tempName.equals(deviceList.get(j - 1).name)) {
						isHave = true;
						break;
					} else {
						isHave = false;
					}
				}
				if (!isHave) {
					return name + i;
				}
			}
		}
		return name + (size + 1);
	}
	
	/**
	 * 获取房间默认名称
	 * @param name
	 * @return
	 */
	public static String getRoomName(String name) {
		// Same suffix search as getName, over the names in roomList.
		boolean isHave = false;
		int i = 1;
		int size = 0;
		String tempName;
		if (roomList != null && roomList.size() > 0) {
			size = roomList.size();
			for (i = 1; i <= size; i++) {
				tempName = name + i;
				for (int j = 1; j <= size; j++) {
					if (tempName.equals(roomList.get(j - 1).name)) {
						isHave = true;
						break;
					} else {
						isHave = false;
					}
				}
				if (!isHave) {
					return name + i;
				}
			}
		}
		return name + (size + 1);
	}
	
	public static String getBoxName(String name) {
		boolean isHave = false;
		int i = 1;
		int size = 0;
		String tempName;
		// A candidate must be free among boxconfigList's boxName values and also among
		// Parameter.allRepeaterBoxList. With boxes "Box1" and "Hub" and a repeater "Box2", i=1 is
		// taken, i=2 is taken by the repeater, and the fallback gives "Box3".
		if (boxconfigList != null && boxconfigList.size() > 0) {
			size = boxconfigList.size();
			for (i = 1; i <= size; i++) {
				tempName = name + i;
				for (int j = 1; j <= size; j++) {
					if (tempName.equals(boxconfigList.get(j - 1).boxName)) {
						isHave = true;
						break;
					} else {
						isHave = false;
					}
				}
				
				// Repeater names are checked only for a candidate that is already free in
				// boxconfigList.
				if (!isHave) {
					if (Parameter.allRepeaterBoxList.size() > 0) {
						for (BoxConfig box : Parameter.allRepeaterBoxList) {
							if (tempName.equals(box.boxName)) {
								isHave = true;
								break;
							} else {
								isHave = false;
							}
						}
					}
					
					if (!isHave) {
						return name + i;
					}
				}
			}
			
			return name + (size + 1);
		} else {
			// With no box configs loaded, the repeater list alone decides the name.
			return getBoxName2(name);
		}
	}
	
	
	private static String getBoxName2(String name) {
		int i = 1;
		int size = 0;
		String tempName;
		boolean isHave = false;
		// Same suffix search over Parameter.allRepeaterBoxList; a null or empty repeater list
		// gives name + 1.
		if (Parameter.allRepeaterBoxList != null && Parameter.allRepeaterBoxList.size() > 0) {
			size = Parameter.allRepeaterBoxList.size();
			for (i = 1; i <= size; i++) {
				tempName = name + i;
				for (int j = 1; j <= size; j++) {
					if (tempName.equals(Parameter.allRepeaterBoxList.get(j - 1).boxName)) {
						isHave = true;
						break;
					} else {
						isHave = false;
					}
				}
				if (!isHave) {
					return name + i;
				}
			}
		}
		return name + (size + 1);
	}
	
	
	/**
	 * Same suffix search as getName, over the names in sceneList.
	 */
	public static String getSceneName(String name) {
		boolean isHave = false;
		int i = 1;
		int size = 0;
		String tempName;
		if (sceneList != null && sceneList.size() > 0) {
			size = sceneList.size();
			for (i = 1; i <= size; i++) {
				tempName = name + i;
				for (int j = 1; j <= size; j++) {
					if (tempName.equals(sceneList.get(j - 1).name)) {
						isHave = true;
						break;
					} else {
						isHave = false;
					}
				}
				if (!isHave) {
					return name + i;
				}
			}
		}
		return name + (size + 1);
	}
	
	
	public static long updateScene(HiScene editScene,
			SceneControll mContext) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.updatescene(editScene);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (result > 0) {
				// Finds the cached scene with indexOf, which relies on HiScene.equals, and copies
				// only the name into it.
				int pos = sceneList.indexOf(editScene);
				sceneList.get(pos).name = editScene.name;
			}
			return result;
		}else{
			return -1;
		}
	}

	public static long updateIrkey(IrKey editIrKey, Context context) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.updateIrKey(editIrKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG, "after save the ircode, the result is " + result);
			// IR keys are not cached here, so success only saves the change time.
			if (result > 0) {
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	
	public static long updateLogical(Logical editLogical, List<LogicalJudge> ljs, Context context) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				// Writes the logical together with its judge list; logicalList and logicalMap are
				// not changed, only the change time is saved on success.
				result = db.updateLogical(editLogical, ljs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result > 0) {
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	/**
	 * 更新系统配置表
	 * @param configure
	 * @param mContext 
	 * @return
	 */
	public static long updateConfigure(HiConfigure configure, Context mContext) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.updateConfigure(configure);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Log.i("aa", "11-updateConfigure-result = " + result);
			// Database only: configureMap and configureList are not touched, so getConfigure keeps
			// returning whatever object it already held until the next load().
			if (result > 0) {
				//更新配置文件更新时间
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	/**
	 * 删除系统配置表
	 * @param configure
	 * @return
	 */
	public static long delConfigure(HiConfigure configure) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.delConfigure(configure);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Deletes from the database only; configureMap still returns the deleted entry until
			// load() rebuilds it.
			if (result > 0) {
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	/**
	 * 插入系统配置表
	 * @param configure
	 * @return
	 */
	public static long insertCofigure(HiConfigure configure) {
		// Returns -1 when no database name is set or the insert fails; on success configureMap
		// gains the row but configureList is not extended.
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.insertConfigure(configure);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i(TAG, "result==" + result);
			if (result > 0) {
				// getConfigure reads the map: an inserted row is found before the next load
				configureMap.put(configure.param_name, configure);
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	public static long updateDevice(HiDevice duplicate) {
		// Delegates with a null Context.
		return updateDevice(duplicate, null);
	}

	public static long updateDevice(HiDevice duplicate, Context mContext) {
		
		Log.i(TAG, "updateDevice");
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.updateDevice(duplicate);
				Log.i("aa", "11-result = " + result);
				// On success, the cached device with exactly the same device_id takes seven fields
				// from duplicate: name, value, socket_link_id, control_channel, index, module_id
				// and room_guid. Other fields, such as state, keep their cached values.
				if (result > 0) {
					// 修改对象
					for (int i = 0; i < deviceList.size(); i++) {
						HiDevice device = deviceList.get(i);
						if (duplicate.device_id.equals(device.device_id)) {
							device.name = duplicate.name;
							device.value = duplicate.value;
							device.socket_link_id = duplicate.socket_link_id;
							device.control_channel = duplicate.control_channel;
							device.index = duplicate.index;
							device.module_id = duplicate.module_id;
							device.room_guid = duplicate.room_guid;
							break;
						}
					}
					// The map entry is replaced by duplicate itself, and only when the id is
					// already present; a device missing from the map is not added. After this,
					// list and map can hold different objects for the same id.
					if(deviceMap.containsKey(duplicate.device_id)){
						deviceMap.remove(duplicate.device_id);
						deviceMap.put(duplicate.device_id, duplicate);
					}
					//更新配置文件更新时间
					if(Parameter.curServer!=null){
						KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}else{
			return -1;
		}
	}
	
	/**
	 * 更新设备列表
	 * @param duplicates
	 * @return
	 */
	public static long updateDevice(List<HiDevice> duplicates) {
		Log.i(TAG, "updateDevice");
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				// Each device is written on its own, and result ends as the outcome of the last
				// write, so the change time is saved only when that final write succeeded.
				// deviceList is not touched, only existing deviceMap entries. An empty list
				// returns -1.
				for (int i = 0; i < duplicates.size(); i++) {
					HiDevice duplicate = duplicates.get(i);
					result = db.updateDevice(duplicate);
					if (result > 0) {
						if(deviceMap.containsKey(duplicate.device_id)){
							deviceMap.remove(duplicate.device_id);
							deviceMap.put(duplicate.device_id, duplicate);
						}
					}
				}
				//更新配置文件更新时间
				if (result > 0) {
					if(Parameter.curServer!=null){
						KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
					}
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}else{
			return -1;
		}
	}

	public static long delDevice(HiDevice device, Context mContext) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.delDevice(device);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On success, the device leaves deviceList (matched by equals) and deviceMap (by
			// device_id).
			if (result > 0) {
				deviceList.remove(device);
				deviceMap.remove(device.device_id);
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	
	/**
	 * 删除对应的场景联动说明
	 * @param link
	 * @return
	 */
	public static long delSceneLink(Scene_Control_Link link) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.delSceneLink(link);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("aa", "11-delSceneLink-result = " + result);
			// Only scenelinkList drops the link; scenelinkMap keeps it until the next load().
			if (result > 0) {
				scenelinkList.remove(link);
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	
	public static boolean delLogic(Logical logic, Context mContext) {
		HiDatabase db = null;
		boolean result = false;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}else{
			return false;
		}
		
		try {
			result = db.delLogic(logic);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only logicalList drops the entry; logicalMap keeps it until load().
		if (result) {
			logicalList.remove(logic);
			if(Parameter.curServer!=null){
				KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
			}
		}
		return result;
	}
	public static long delScene(HiScene scene, SceneControll mContext) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.delScene(scene);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// sceneMap keeps the deleted scene. The broadcast is sent only after a successful
			// delete and goes through mContext, which must not be null.
			if (result > 0) {
				sceneList.remove(scene);
				Intent it = new Intent("scene_state");
				it.putExtra("message_type", "sense_change");
				mContext.sendBroadcast(it);
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}

	public static int getSceneListSize() {
		int size = 0;
		// Returns 0 for a null list, so this is usable before load().
		if(sceneList==null){
			return size;
		}else{
			return sceneList.size();
		}
	}

	public static Long getScListSize(String owner_guid) throws Exception {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		// There is no exception handling here: without a database name db is null and the
		// NullPointerException reaches the caller.
		return db.getScListSize(owner_guid);
	}
	
	/**
	 * 获取IrKeysDao总记录(查看是否存在)
	 * @return
	 */
	public static Long getIrKeySize() {
		HiDatabase db = null;
		long count = 0;
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			// Returns 0 when the count fails, including when no database name is set.
			count = db.getIrKeySize();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * 获取场景下所有的场景命令
	 * @param owner_guid
	 * @return
	 */
	public static ArrayList<SceneCommand> getScList(String owner_guid) {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		ArrayList<SceneCommand> scList;
		try {
			scList =  db.getScList(owner_guid);
			int size = scList.size();
			for (int i = 0; i < size; i++) {
				SceneCommand sc = scList.get(i);
				// Commands whose device_id starts with "00" keep their device_subtype; the others
				// take sub_type from the cached device with exactly the same device_id, when there
				// is one. A device_id shorter than two characters throws inside the try, and the
				// whole result becomes an empty list.
				if (!"00".equals(sc.device_id.substring(0, 2))) {
					if (null != deviceMap.get(sc.device_id)) {
						sc.device_subtype = deviceMap.get(sc.device_id).sub_type;
					}
				}
			}
		} catch (Exception e) {
			scList = new ArrayList<SceneCommand>();
			e.printStackTrace();
		}
		return scList; 
	}
	/**
	 * 获取逻辑控制所有的逻辑命令
	 * @param owner_guid
	 * @return
	 */
	public static ArrayList<LogicalCommand> getLcList(String owner_guid) {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		ArrayList<LogicalCommand> lcList;
		try {
			lcList =  db.getLcList(owner_guid);
			int size = lcList.size();
			int deviceSize = deviceList.size();
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < deviceSize; j++) {
					// Each command is matched to the first cached device whose guid equals its
					// device_guid; commands with no match keep their subtype. If deviceList is
					// null, the catch returns an empty list.
					if(lcList.get(i).device_guid.equals(deviceList.get(j).guid)){
						lcList.get(i).device_subtype = deviceList.get(j).sub_type;
						break;
					}
				}
			}
		} catch (Exception e) {
			lcList = new ArrayList<LogicalCommand>();
			e.printStackTrace();
		}
		return lcList; 
	}
	
	public static ArrayList<LogicalCommand> getLcListFromSc(String owner_guid, Logical logical) {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		ArrayList<LogicalCommand> lcList;
		try {
			// Commands stored under owner_guid are re-owned: each gets logical.guid as its owner
			// and a new guid from Utils.getUUID, so the copies do not reuse the source rows'
			// guids. Nothing is written to the database here.
			lcList =  db.getLcListFromSc(owner_guid);
			int size = lcList.size();
			for (int i = 0; i < size; i++) {
				lcList.get(i).owner_guid = logical.guid;
				lcList.get(i).guid = Utils.getUUID();
			}
			
		} catch (Exception e) {
			lcList = new ArrayList<LogicalCommand>();
			e.printStackTrace();
		}
		return lcList;
	}
	
	
	/**
	 * 插入场景操作
	 * @param curScene 增加的场景对象信息
	 * @param mSCList 
	 * @param context 
	 * @return
	 */
	public static boolean insertScene(HiScene curScene, ArrayList<SceneCommand> mSCList, Context context) {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		// This call sits outside any try, so with no database name db is null and
		// NullPointerException reaches the caller, as does any unchecked exception from
		// insertSense.
		boolean result = db.insertSense(curScene, mSCList);
		Log.i("aa", "11-result = " + result);
		// The scene is added to sceneList and sceneMap before the broadcast goes out, so a
		// receiver reading the cache already finds it.
		if (result) {
			sceneList.add(curScene);
			sceneMap.put(curScene.scene_id, curScene);
			Intent it = new Intent("scene_state");
			it.putExtra("message_type", "sense_change");
			context.sendBroadcast(it);
			if(Parameter.curServer!=null){
				KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
			}
		}
		return result;
	}
	

	public static boolean updateScene(HiScene editScene, ArrayList<SceneCommand> sclist, Context sceneDetail) {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		boolean result =  db.updateSense(editScene, sclist);
		if (result) {
			int size = sceneList.size();
			for (int i = 0; i < size; i++) {
				// Matches the cached scene by guid and copies only name and icon; the broadcast
				// carries the edited scene under the "sensor_device" extra.
				if (sceneList.get(i).guid.equals(editScene.guid)) {
					sceneList.get(i).name = editScene.name;
					sceneList.get(i).icon = editScene.icon;
					break;
				}
			}
			Intent it = new Intent("scene_state");
			it.putExtra("message_type", "sense_update_onepage");
			it.putExtra("sensor_device", editScene);
			sceneDetail.sendBroadcast(it);
			if(Parameter.curServer!=null){
				KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
			}
		}
		return result;
	}
	/**
	 * 保存逻辑控制命令列表
	 * @param logical
	 * @param mLCList
	 * @param context 
	 * @return
	 */
	public static boolean insertLcList(Logical logical,
			ArrayList<LogicalCommand> mLCList, Context context) {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		// Writes the logical with its command list; no cache changes, only the change time on
		// success. db must be non-null or this throws.
		boolean result =  db.insertLcList(logical, mLCList);
		if (result) {
			if(Parameter.curServer!=null){
				KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
			}
		}
		return result;
	}

	public static boolean insertLogic(Logical logic,
			ArrayList<LogicalCommand> mLCList, Context context) {

		HiDatabase db = null;
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		// Uses the same database call as insertLcList, but on success also caches the logical in
		// logicalList and logicalMap and broadcasts ReceiverAction.LOGIC_STATE with message_type
		// "logic_change".
		boolean result =  db.insertLcList(logic, mLCList);
		if (result) {
			logicalList.add(logic);
			logicalMap.put(logic.logic_id, logic);
			Intent it = new Intent(ReceiverAction.LOGIC_STATE);
			it.putExtra("message_type", "logic_change");
			context.sendBroadcast(it);
			//更新配置文件更新时间
			if(Parameter.curServer!=null){
				KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
			}
		}
		return result;

	}

	public static boolean insertLogic(Logical logic,
			List<LogicalJudge> ljs, Context context) {

		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		// Same as the form above, except the judge list is written through insertLJList instead of
		// a command list.
		boolean result =  db.insertLJList(logic, ljs);
		if (result) {
			logicalList.add(logic);
			logicalMap.put(logic.logic_id, logic);
			Intent it = new Intent(ReceiverAction.LOGIC_STATE);
			it.putExtra("message_type", "logic_change");
			context.sendBroadcast(it);
			//更新配置文件更新时间
			if(Parameter.curServer!=null){
				KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
			}
		}
		return result;

	}

	public static boolean insertLogic(Logical logic, Context context, ArrayList<LogicalCommand> mLCList, List<LogicalJudge> mLJList) {

		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		// Writes the logical, its commands and its judges in one database call, then caches and
		// broadcasts like the other insertLogic forms.
		boolean result =  db.insertLogic(logic, mLCList, mLJList);
		if (result) {
			logicalList.add(logic);
			logicalMap.put(logic.logic_id, logic);
			Intent it = new Intent(ReceiverAction.LOGIC_STATE);
			it.putExtra("message_type", "logic_change");
			context.sendBroadcast(it);
			//更新配置文件更新时间
			if(Parameter.curServer!=null){
				KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
			}
		}
		return result;

	}
	
	/**
	 * 通过device_guid,tag值索引到IrKey对象
	 * @param device_guid
	 * @param tag
	 * @return
	 */
	public static IrKey getKeyByTag(String device_guid, String tag) {
		HiDatabase db = null;
		IrKey irkey = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			// Returns null when the lookup throws, including the NullPointerException when no
			// database name is set.
			irkey = db.getKeyByTag(device_guid, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return irkey; 
	}
	
	/**
	 * 通过device_guid+button_index字段索引到IrKey对象
	 * @param device_guid
	 * @param button_index
	 * @return
	 */
	public static IrKey getKeyByButton_index(String device_guid, int button_index) {
		HiDatabase db = null;
		IrKey irkey = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			// Same null-on-failure behaviour as getKeyByTag.
			irkey = db.getKeyByButton_index(device_guid, button_index);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return irkey; 
	}
	
	public static IrKey getKeyByButton_index2(String device_guid, String name) {
		HiDatabase db = null;
		IrKey irkey = null;
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			// Same null-on-failure behaviour as getKeyByTag, looking the key up by name.
			irkey = db.getKeyByButton_index2(device_guid, name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return irkey; 
	}
	
	/**
	 * 通过device_guid索引到同一个device_guid的IrKey集合
	 * @param device_guid
	 * @return
	 */
	public static ArrayList<IrKey> getKeyByDev(String device_guid) {
		HiDatabase db = null;
		ArrayList<IrKey> list = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			// Returns null, not an empty list, when the lookup throws.
			list = db.getKeyBydev(device_guid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list; 
	}

	/**
	 * 按类型索引device
	 * @param deviceTypeSersor
	 * @return
	 */
	public static ArrayList<HiDevice> getDeviceByType(int deviceTypeSersor) {
		ArrayList<HiDevice> devs = new ArrayList<HiDevice>();
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			// Exact type match in deviceList order; deviceList must be loaded.
			if(deviceTypeSersor==deviceList.get(i).type){
				devs.add(deviceList.get(i));
			}
		}
		return devs;
	}
	public static long insertLogic(Logical newLogic,
			LogicalControll mContext) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.insertLogic(newLogic);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Caches the logical on success but sends no broadcast; the Context form below does
			// the same and also broadcasts.
			if (result > 0) {
				logicalList.add(newLogic);
				logicalMap.put(newLogic.logic_id, newLogic);
				//更新配置文件更新时间
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	public static long insertLogic(Logical newLogic, Context context) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.insertLogic(newLogic);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On success the logical is cached before the LOGIC_STATE broadcast, so receivers that
			// read logicalList see it.
			if (result > 0) {
				logicalList.add(newLogic);
				logicalMap.put(newLogic.logic_id, newLogic);
				Intent it = new Intent(ReceiverAction.LOGIC_STATE);
				it.putExtra("message_type", "logic_change");
				context.sendBroadcast(it);
				//更新配置文件更新时间
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		}else{
			return -1;
		}
	}
	
	/**
	 * 判断此网关是否存在该设备id
	 * @param id
	 * @return
	 */
	public static boolean isExistDevId(String id) {
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			// Exact, case-sensitive comparison over deviceList; deviceList must be loaded.
			if(deviceList.get(i).device_id.equals(id)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 生成一个未被使用的8位设备id
	 * @param prex
	 * @return
	 */
	public static String getNoUseId(String prex) {
		String devid = DataUtil.getRandomNumId(prex);
		// Draws again until DataUtil.getRandomNumId returns an id that is exactly 8 characters
		// long and that isExistDevId finds on no device.
		while (devid.length() != 8 || isExistDevId(devid)) {
			devid = DataUtil.getRandomNumId(prex);
		}
		return devid;
	}
	
	public static void getPowerSc(String device_id) {
	}

	/**
	 * 获取逻辑控制条件列表
	 * @throws Exception 
	 */
	public static List<LogicalJudge> getLjList(Logical activity_logical) throws Exception {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		// Without a database name this throws NullPointerException to the caller.
		return db.getLjList(activity_logical); 
	}

	public static List<HiDevice> getBindDevs(HiDevice irDevice) {
		List<HiDevice> binds = new ArrayList<HiDevice>();
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			// A device counts as bound when its control_channel equals irDevice's device_id, the
			// same test changeChannel uses to unbind devices.
			if(irDevice.device_id.equals(deviceList.get(i).control_channel)){
				binds.add(deviceList.get(i));
			}
		}
		return binds;
	}

	/**
	 * 获取绑定了某遥控或通道设备的设备数量
	 * @param irDevice
	 * @return
	 */
	public static int getBindDevsSize(HiDevice irDevice) {
		// Counts the same devices getBindDevs returns, without building a list.
		int result = 0;
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			if(irDevice.device_id.equals(deviceList.get(i).control_channel)){
				result++;
			}
		}
		return result;
	}

	/**
	 * 
	 * @param mItems
	 * @param startPosition
	 * @param endPosition
	 */
	public static long updateScenes(ArrayList<HiScene> mItems, int startPosition,
			int endPosition) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			int temp;
			// The two positions are swapped when given in reverse, so a drag from 5 to 2 covers
			// positions 2 to 5, both in the database call and in the loop below.
			if(startPosition>endPosition){
				temp = endPosition;
				endPosition = startPosition;
				startPosition = temp;
			}
			try {
				result = db.updateScenes(mItems, startPosition, endPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result > 0) {
				int size = sceneList.size();
				for (int i = 0; i < size; i++) {
					// Only items at positions startPosition to endPosition of mItems copy their
					// index into the cached scene with the same guid, and sceneList is then
					// re-sorted. A position beyond mItems' size throws IndexOutOfBoundsException,
					// which is not caught here.
					for (int j = startPosition; j <= endPosition; j++) {
						if (sceneList.get(i).guid.equals(mItems.get(j).guid)) {
							sceneList.get(i).index = mItems.get(j).index;
							break;
						}
					}
				}
				Collections.sort(sceneList);
			}
			return result;
		}else{
			return -1;
		}
	}
	
	/**
	 * 更新设备顺序和Index
	 * @param mItems
	 * @param startPosition
	 * @param endPosition
	 * @return
	 */
	public static long updateDevsIndex(ArrayList<HiDevice> mItems, int startPosition,
			int endPosition) {
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			int temp;
			// Same swap as updateScenes, so the range passed to db.updateDevs is always ascending.
			if(startPosition>endPosition){
				temp = endPosition;
				endPosition = startPosition;
				startPosition = temp;
			}
			try {
				result = db.updateDevs(mItems, startPosition, endPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result > 0) {
				int size = deviceList.size();
				for (int i = 0; i < size; i++) {
					int j = startPosition;
					for (; i <= endPosition; i++) {
						if (deviceList.get(i).guid.equals(mItems.get(j).guid)) {
							deviceList.get(i).index = mItems.get(j).index;
							break;
						}
					}
				}
				// Re-sorting puts deviceList back in HiDevice's natural order after the index
				// changes.
				Collections.sort(deviceList);
			}
			return result;
		}else{
			return -1;
		}
	}

	public static void updateCarlendar(String dev_id, int result) {
		// Exact-key lookup in logicMap that changes memory only; unknown ids are ignored.
		if(logicMap.containsKey(dev_id)){
			HiLogic hiLogic = logicMap.get(dev_id);
			hiLogic.setState(result);
		}
	}

	/**
	 * 根据device_id(忽略大小写)索引到设备
	 * @param deviceValue
	 * @return
	 */
	public static HiDevice getDeviceFromList(String deviceValue) {
		
		// Case-insensitive linear scan of deviceList that returns the first match, or null; it
		// finds ids whose letter case differs from the stored one, which getDevice does not.
		for (HiDevice hiDevice : deviceList) {
			if (deviceValue.equalsIgnoreCase(hiDevice.device_id)) {
				return hiDevice;
			}
		}
		
		return null;
	}
	public static List<LogicJudge> getLjListDev(String classify)
			throws Exception {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		// Without a database name this throws NullPointerException to the caller, like getLjList.
		return db.getLjListDev(classify); 
	}
	
	public static ComKey getComKeyByTag(String device_guid, String tag) {
		HiDatabase db = null;
		// Starts from an empty ComKey, so a lookup that throws returns that empty object instead
		// of null, unlike getKeyByTag.
		ComKey comkey = new ComKey();
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			comkey = db.getComKeyByTag(device_guid, tag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return comkey; 
	}
	
	/**
	 * 通过device_guid索引到同一个device_guid的IrKey集合
	 * @param device_guid
	 * @return
	 */
	public static ArrayList<IrKey> getKey2ByDev(String device_guid, String fix_code2) {
		HiDatabase db = null;
		ArrayList<IrKey> list = null;
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			// Returns null, not an empty list, when the lookup throws.
			list = db.getKey2Bydev(device_guid, fix_code2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list; 
	}
	
	public static ArrayList<ComKey> getComKeyByDev(String device_guid) {
		HiDatabase db = null;
		ArrayList<ComKey> list = null;
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			// Returns null, not an empty list, when the lookup throws.
			list = db.getComKeyBydev(device_guid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list; 
	}
	
	public static ArrayList<ComKey> getComKey2ByDev(String device_guid, String fix_code2) {
		HiDatabase db = null;
		ArrayList<ComKey> list = null;
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			// Returns null, not an empty list, when the lookup throws.
			list = db.getComKey2Bydev(device_guid, fix_code2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list; 
	}
	
	public static ArrayList<DeviceSubareaKeyValue> getDeviceSubareaKeyValueByDev(String device_guid, int isDefaultLight) {
		HiDatabase db = null;
		ArrayList<DeviceSubareaKeyValue> list = null;
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		try {
			// Returns null, not an empty list, when the lookup throws.
			list = db.getDeviceSubareaKeyValueBydev(device_guid, isDefaultLight);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list; 
	}
	
	/**
	 * 更新逻辑控制index和顺序
	 * @param mItems
	 * @param startPosition
	 * @param endPosition
	 */
	public static long updateLogicals(ArrayList<Logical> mItems,
			int startPosition, int endPosition) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			int temp;
			// Same swap-then-copy as updateScenes, applied to logicalList, which is re-sorted
			// afterwards.
			if (startPosition > endPosition) {
				temp = endPosition;
				endPosition = startPosition;
				startPosition = temp;
			}
			try {
				result = db.updateLogicals(mItems, startPosition, endPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result > 0) {
				int size = logicalList.size();
				for (int i = 0; i < size; i++) {
					for (int j = startPosition; j <= endPosition; j++) {
						if (logicalList.get(i).guid.equals(mItems.get(j).guid)) {
							logicalList.get(i).index = mItems.get(j).index;
							break;
						}
					}
				}

				Collections.sort(logicalList);

			}
			return result;
		} else {
			return -1;
		}
	}
	public static long updateScenes2(ArrayList<HiScene> mItems,
			int startPosition, int endPosition) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			int temp;
			if (startPosition > endPosition) {
				temp = endPosition;
				endPosition = startPosition;
				startPosition = temp;
			}
			try {
				result = db.updateScenes(mItems, startPosition, endPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result > 0) {
				int size = sceneList.size();
				for (int i = 0; i < size; i++) {
					// Unlike updateScenes, every item of mItems is matched, not only those in the
					// range, and sceneList is not re-sorted; the range is used only by the
					// database call.
					for (int j = 0; j < mItems.size(); j++) {
						if (mItems.get(j).guid.equals(sceneList.get(i).guid)) {
							sceneList.get(i).index = mItems.get(j).index;
							break;
						}
					}
				}
				
			}
			return result;
		} else {
			return -1;
		}
	}
	/**
	 * 更新设备列表
	 * @param mItems
	 * @param startPosition
	 * @param endPosition
	 * @return
	 */
	public static long updateDevs(ArrayList<HiDevice> mItems, int startPosition,
			int endPosition) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			int temp;
			if (startPosition > endPosition) {
				temp = endPosition;
				endPosition = startPosition;
				startPosition = temp;
			}
			try {
				result = db.updateDevs(mItems, startPosition, endPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result > 0) {
				int size = deviceList.size();
				for (int i = 0; i < size; i++) {
					// Same range copy by guid as updateScenes, applied to deviceList, which is
					// then re-sorted.
					for (int j = startPosition; j <= endPosition; j++) {
						if (deviceList.get(i).guid.equals(mItems.get(j).guid)) {
							deviceList.get(i).index = mItems.get(j).index;
							break;
						}
					}
				}
				Collections.sort(deviceList);
			}
			return result;
		} else {
			return -1;
		}
	}

	public static long updateDevs2(ArrayList<HiDevice> mItems, int startPosition,
			int endPosition) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			int temp;
			if (startPosition > endPosition) {
				temp = endPosition;
				endPosition = startPosition;
				startPosition = temp;
			}
			try {
				result = db.updateDevs(mItems, startPosition, endPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result > 0) {
				int size = deviceList.size();
				for (int i = 0; i < size; i++) {
					// Like updateScenes2: all of mItems is matched by guid and deviceList keeps
					// its current order.
					for (int j = 0; j < mItems.size(); j++) {
						if (mItems.get(j).guid.equals(deviceList.get(i).guid)) {
							deviceList.get(i).index = mItems.get(j).index;
							break;
						}
					}
				}
				
			}
			return result;
		} else {
			return -1;
		}
	}
	
	/**
	 * 判断是否有重名
	 */
	public static boolean isSameName(String name) {
		int size = deviceList.size();
		for (int i = 0; i < size; i++) {
			// Exact, case-sensitive comparison with every device name; deviceList must be loaded.
			if(deviceList.get(i).name.equals(name)){
				return true;
			}
		}
		return false;
	}
	public static boolean isSameSenseName(String name) {
		int size = sceneList.size();
		for (int i = 0; i < size; i++) {
			// Exact, case-sensitive comparison with every scene name; sceneList must be loaded.
			if(sceneList.get(i).name.equals(name)){
				return true;
			}
		}
		return false;
	}
	public static boolean isSameLogicalName(String name) {
		int size = logicalList.size();
		for (int i = 0; i < size; i++) {
			// Exact, case-sensitive comparison with every logical name; logicalList must be
			// loaded.
			if(logicalList.get(i).name.equals(name)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获得所有楼层列表，服务器和APP使用
	 */
	public static List<Floor> getAllFloorList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Floor> result;
		try {
			// A fresh read that does not refresh floorList; getFloorList returns the cached list
			// instead.
			result = db.getAllFloor();
		} catch (Exception e) {
			result = new ArrayList<Floor>();
			e.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * 获得所有房间列表，服务器和APP使用
	 */
	public static List<Room> getAllRoomList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Room> result;
		try {
			// A fresh read of the room table; roomList and roomMap are not refreshed.
			result = db.getAllRoom();
		} catch (Exception e) {
			result = new ArrayList<Room>();
			e.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * 获得所有房间列表APP首页使用
	 */
	public static List<Room> getRoomList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Room> result;
		try {
			// Reads the same table as getAllRoomList and, like it, leaves roomList untouched.
			result = db.getAllRoom();
		} catch (Exception e) {
			result = new ArrayList<Room>();
			e.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * 获得楼层下的房间列表APP首页房间界面使用
	 */
	public static ArrayList<Room> getRoomListByOwnerGuid(String owner_guid) {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		ArrayList<Room> result;
		try {
			// Rooms for one owner guid, read fresh; an empty list comes back on any failure.
			result = db.getRoomList(owner_guid);
		} catch (Exception e) {
			result = new ArrayList<Room>();
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 获取所有安防区域
	 * @return
	 */
	public static List<Security_Area> getSecurityAreaList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Security_Area> result;
		try {
			// Each reader of this kind opens the database, returns a fresh list and falls back to
			// an empty list on any exception, including the NullPointerException when no database
			// name is set.
			result = db.getAllSecurityArea();
		} catch (Exception e) {
			result = new ArrayList<Security_Area>();
			e.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * 获取所有安防设施
	 * @return
	 */
	public static List<Security> getSecurityList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Security> result;
		try {
			result = db.getAllSecurity();
		} catch (Exception e) {
			result = new ArrayList<Security>();
			e.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * 获取所有摄像机
	 * @return
	 */
	public static List<Camera> getCameraList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Camera> result;
		try {
			// Same fresh-read-or-empty pattern as getSecurityAreaList.
			result = db.getAllCamera();
		} catch (Exception e) {
			result = new ArrayList<Camera>();
			e.printStackTrace();
		}
		return result; 
	}
	public static List<HiSys> getHiSysList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<HiSys> result;
		try {
			result = db.getAllSys();
		} catch (Exception e) {
			result = new ArrayList<HiSys>();
			e.printStackTrace();
		}
		return result; 
	}
	/**
	 * 获取所有设备无线分区对应关系列表
	 * @return
	 */
	public static List<Device_Link_SubArea> getAllDeviceLinkSubAreaList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Device_Link_SubArea> result;
		try {
			result = db.getAllDeviceHasSubArea();
		} catch (Exception e) {
			result = new ArrayList<Device_Link_SubArea>();
			e.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * 获取所有摄像机接入平台
	 * @return
	 */
	public static List<CameraPlatform> getAllCameraPlatformList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<CameraPlatform> result;
		try {
			result = db.getCameraPlatform();
		} catch (Exception e) {
			result = new ArrayList<CameraPlatform>();
			e.printStackTrace();
		}
		return result; 
	}
	
	/**
	 * 获取安防留守手机的密码
	 * @return
	 */
	public static String getSecutityPhonePasswd() {
		HiDatabase db = null;
		Configure result = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Configure> configures; 
		try {
			// Reads every row of the configure table on each call, not the cached configureMap; a
			// failed read gives an empty list and so the "" result below.
			configures = db.getConfigureList();
		} catch (Exception e) {
			configures = new ArrayList<Configure>();
			e.printStackTrace();
		} 
		
		// Takes the param_value of the first row named "security_phone_passwd", or "" when there
		// is none.
		for (int i = 0; i < configures.size(); i++) {
			if ("security_phone_passwd".equals(configures.get(i).param_name)) {
				result = configures.get(i);
				break;
			}
		}
		
		return result == null ? "" : result.param_value; 
	}
	
	/**
	 * 获取所有BoxConfig列表
	 * @return
	 */
	public static List<BoxConfig> getAllBoxConfigList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<BoxConfig> result;
		try {
			// A fresh read; boxconfigList and boxconfigMap keep what load() put there.
			result = db.getAllBoxConfigs();
		} catch (Exception e) {
			result = new ArrayList<BoxConfig>();
			e.printStackTrace();
		}
		return result; 
	}
	
	
	public static long insertRepeaterBox(BoxConfig boxConfig) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.insertRepeaterBox(boxConfig);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Repeater boxes are not added to any cached list here; a positive result only saves
			// the change time.
			if (result > 0) {
				if (Parameter.curServer != null) {
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		} else {
			return -1;
		}
	}
	
	public static long insertRepeaterBox(ArrayList<BoxConfig> boxList) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				// Inserts one box at a time, and result ends as the last insert's outcome. An
				// exception stops the loop and keeps the boxes already written, and an empty list
				// returns -1.
				for (int i = 0; i < boxList.size(); i++) {
					BoxConfig boxConfig = boxList.get(i);
					result = db.insertRepeaterBox(boxConfig);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result > 0) {
				if (Parameter.curServer != null) {
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		} else {
			return -1;
		}
	}
	
	/**
	 * 判断当前的楼层表有无数据，若无，添加一条
	 */
	public static void checkFloor() {
		
		// Runs only when the loaded list exists and is empty; a null floorList is skipped.
		if(floorList!=null&&floorList.size()==0){
			Log.i(TAG,"数据库楼楼层表没有数据，添加一条默认数据");
			String name = "floor1";
			// This guid is the same literal that checkRoom uses as its floor guid, which places
			// the default room on this floor.
			String guid = "d7a82aea-b08e-43cf-b05f-e585acf6c097";
			Floor floor = new Floor();
			floor.setGuid(guid);
			floor.setName(name);
			floor.setOrder(1);
			insertFloor(floor);
		}
	}

	private static void checkRoom() {
		// Runs only when the loaded roomList exists and is empty.
		if(roomList!=null&&roomList.size()==0){
			String name = "room";
			String guid = "4739e863-1d06-4fb5-9038-2b16ed065c12";
			String floorGuid = "d7a82aea-b08e-43cf-b05f-e585acf6c097";
			String icon = "room_living";
			Room room = new Room();
			room.setGuid(guid);
			room.setFloorGuid(floorGuid);
			room.setName(name);
			room.setIcon(icon);
			room.setOrder(1);
			insertRoom(room);
			// Every loaded device is moved into the new default room and the whole deviceList is
			// written back through updateDevice(List), so no device keeps a room guid from before
			// the table was empty.
			if(deviceList!=null&&deviceList.size()>0){
				ArrayList<HiDevice> updateList = new ArrayList<HiDevice>();
				for(int i = 0;i<deviceList.size();i++){
					deviceList.get(i).room_guid = guid;
				}
				updateDevice(deviceList);
			}
		}
	}

	/**
	 * 插入楼层操作
	 * 
	 * @param curFloor
	 * @return
	 */
	public static long insertFloor(Floor curFloor) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.insertFloor(curFloor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On success both floorList and floorMap gain the floor.
			if (result > 0) {
				floorList.add(curFloor);
				floorMap.put(curFloor.guid, curFloor);
				if(Parameter.curServer!=null){
					KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
				}
			}
			return result;
		} else {
			return -1;
		}
	}
	
	/**
	 * 获取平台域名
	 * @return
	 */
	public static String getPlatformDomain() {
		HiDatabase db = null;
		Configure result = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Configure> configures; 
		try {
			configures = db.getConfigureList();
		} catch (Exception e) {
			configures = new ArrayList<Configure>();
			e.printStackTrace();
		} 
		
		// Same scan as getSecutityPhonePasswd, for the "tcp_platform_domain" row.
		for (int i = 0; i < configures.size(); i++) {
			if ("tcp_platform_domain".equals(configures.get(i).param_name)) {
				result = configures.get(i);
				break;
			}
		}
		
		return result == null ? "" : result.param_value; 
	}
	
	/**
	 * 获取平台域名端口
	 * @return
	 */
	public static String getPlatformPort() {
		HiDatabase db = null;
		Configure result = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Configure> configures; 
		try {
			configures = db.getConfigureList();
		} catch (Exception e) {
			configures = new ArrayList<Configure>();
			e.printStackTrace();
		} 
		
		// Same scan as getSecutityPhonePasswd, for the "tcp_platform_port" row.
		for (int i = 0; i < configures.size(); i++) {
			if ("tcp_platform_port".equals(configures.get(i).param_name)) {
				result = configures.get(i);
				break;
			}
		}
		
		return result == null ? "" : result.param_value; 
	}
	
	
	/**
	 * 获取报警记录列表
	 * @return
	 */
	public static List<Alarm_Record> getAlarmRecordList() {
		HiDatabase db = null;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}
		List<Alarm_Record> result;
		try {
			// A fresh read that falls back to an empty list on any exception.
			result = db.getAlarmRecordList();
		} catch (Exception e) {
			result = new ArrayList<Alarm_Record>();
			e.printStackTrace();
		}
		return result; 
	}

	
	
	public static void updateArea(String value) {
		// Character i of value becomes the state of area i, so "101" sets states "1", "0" and "1"
		// on the first three areas. value must be at least as long as areaList, and areaList must
		// already be set.
		for (int i = 0; i < areaList.size(); i++) {
			areaList.get(i).state = String.valueOf(value.charAt(i));
		}
	}
	/***
	 * 设置远程需要用的字段和值
	 */
	private static void setConfigureData(){
		// Reads from configureMap, so this must run after load() has refilled that map.
		HiConfigure configure = getConfigure("tcp_platform_ip");
		if(configure==null){
			Log.i("aa", "11-远程平台-configure == null");
			//旧系统没有这个字段，则IP为空
			Parameter.REMOTE_CONFIG_IP = "";
		}else{
			Log.i("aa", "11-远程平台-configure != null");
			//旧系统有这个字段，则IP为该字段的值
			Parameter.REMOTE_CONFIG_IP = configure.param_value;
		}
		Parameter.REMOTE_CONFIG_IP = "203.0.113.10";
		Log.i("aa", "11-远程平台IP：" + Parameter.REMOTE_CONFIG_IP);
		// The system-data repair runs last, after Parameter.REMOTE_CONFIG_IP has been set.
		RepairData.repairSystemData();
	}
	
	/**
	 * 删除相应的楼层
	 */
	public static boolean delFloor(Floor floor) {
		HiDatabase db = null;
		boolean result = false;
		if(NullUtils.isNotEmpty(FilePath.getNewDbName())){
			db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		}else{
			return false;
		}
		
		try {
			result = db.delFloor(floor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only floorList drops the floor; floorMap keeps it until load(), and rooms on that floor
		// are not changed here.
		if (result) {
			floorList.remove(floor);
			if(Parameter.curServer!=null){
				KotiSuperApllication.getInstance().savePreference(Parameter.getDbFileSpKey(Parameter.curServer), System.currentTimeMillis()+"");
			}
		}
		return result;
	}

	/**
	 * 更新楼层
	 */
	public static long updateFloor(Floor editFloor) {

		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.updateFloor(editFloor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result > 0) {
				// Finds the cached floor with indexOf, which relies on Floor.equals, and copies
				// only the name.
				int pos = floorList.indexOf(editFloor);
				floorList.get(pos).name = editFloor.name;
				if (Parameter.curServer != null) {
					KotiSuperApllication.getInstance().savePreference(
							Parameter.getDbFileSpKey(Parameter.curServer),
							System.currentTimeMillis() + "");
				}
			}
			return result;
		} else {
			return -1;
		}
	}

	/**
	 * 更新房间
	 */
	public static long updateRoom(Room editRoom) {

		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(),
					FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.updateRoom(editRoom);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only the name is updated, through roomMap; since load() puts the same objects in
			// roomList and roomMap, the list shows the new name too.
			if (result > 0 && roomMap.containsKey(editRoom.guid)) {
				roomMap.get(editRoom.guid).name = editRoom.name;
			}
			return result;
		} else {
			return -1;
		}
	}
	/**
	 * 判断楼层中是否有重名的楼层
	 */
	public static boolean isSameNameOfFloor(String name) {
		int size = floorList.size();
		for (int i = 0; i < size; i++) {
			// Exact, case-sensitive comparison with every floor name; floorList must be loaded.
			if(floorList.get(i).name.equals(name)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 判断同一楼层下是否有重名的房间
	 */
	public static boolean isSameNameOfRoom(String name, String curRoomFloorGuid) {
		
		// Reads rooms fresh from the database rather than using roomList.
		HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(), FilePath.getNewDbName());
		List<Room> roomList = new ArrayList<Room>();
		try {
			roomList = db.getAllRoom();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int size = roomList.size();
		for(int i = 0; i < size; i++){
			// Rooms on other floors are removed, and i steps back after each removal so the
			// element that slid into position i is checked too. With floor guids F, G, G, F and
			// curRoomFloorGuid F, the list shrinks to the first and last rooms.
			if(!roomList.get(i).floor_guid.equals(curRoomFloorGuid)){
				roomList.remove(i);
				i --;
				size = roomList.size();
			}
		}
		
		size = roomList.size();
		// Exact name comparison, limited to rooms on that floor.
		for (int i = 0; i < size; i++) {
			if(roomList.get(i).name.equals(name)){
				return true;
			}
		}
		return false;
	}

	/**
	 * 插入房间操作
	 */
	public static long insertRoom(Room insertRoom) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(),
					FilePath.getNewDbName());
			long result = -1;
			try {
				result = db.insertRoom(insertRoom);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On success both roomList and roomMap gain the room.
			if (result > 0) {
				roomList.add(insertRoom);
				roomMap.put(insertRoom.guid, insertRoom);
				if (Parameter.curServer != null) {
					KotiSuperApllication
							.getInstance()
							.savePreference(
									Parameter
											.getDbFileSpKey(Parameter.curServer),
									System.currentTimeMillis() + "");
				}
			}
			return result;
		} else {
			return -1;
		}
	}

	/**
	 * 删除相应的房间
	 */
	public static boolean delRoom(Room room) {
		HiDatabase db = null;
		boolean result = false;
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			db = new HiDatabase(KotiSuperApllication.getInstance(),
					FilePath.getNewDbName());
		} else {
			return false;
		}

		try {
			result = db.delRoom(room);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only roomList drops the room; roomMap keeps it, and devices still pointing at its guid
		// are not changed here.
		if (result) {
			roomList.remove(room);
			if (Parameter.curServer != null) {
				KotiSuperApllication.getInstance().savePreference(
						Parameter.getDbFileSpKey(Parameter.curServer),
						System.currentTimeMillis() + "");
			}
		}
		return result;
	}
	
	/**
	 * 删除BoxConfig
	 */
	public static boolean delBoxConfig(BoxConfig boxconfig) {
		HiDatabase db = null;
		boolean result = false;
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			db = new HiDatabase(KotiSuperApllication.getInstance(),
					FilePath.getNewDbName());
		} else {
			return false;
		}

		try {
			result = db.delBoxConfig(boxconfig);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only boxconfigList drops the box; boxconfigMap keeps it until load().
		if (result) {
			boxconfigList.remove(boxconfig);
			if (Parameter.curServer != null) {
				KotiSuperApllication.getInstance().savePreference(
						Parameter.getDbFileSpKey(Parameter.curServer),
						System.currentTimeMillis() + "");
			}
		}
		return result;
	}
	
	/**
	 * 更新BoxConfig
	 */
	public static long updateBoxConfig(BoxConfig boxconfig) {
		if (NullUtils.isNotEmpty(FilePath.getNewDbName())) {
			HiDatabase db = new HiDatabase(KotiSuperApllication.getInstance(),
					FilePath.getNewDbName());
			long result = -1;
			try {
				// Database only: neither boxconfigList nor the saved change time is updated.
				result = db.updateBoxConfig(boxconfig);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		} else {
			return -1;
		}
	}
	
}
