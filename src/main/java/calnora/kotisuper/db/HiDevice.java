/*
 * Holds one device record: column-name keys, type, subtype and state codes, the row's fields, an
 * export to ContentValues for database writes, and a static lookup that turns a device's type,
 * subtype and state into a drawable id. Each constructor fills a different subset of fields, and
 * any field it skips keeps its declared default. Devices sort by their index field through
 * compareTo. getImgRes reads type, sub_type and state, so those should be set before an icon is
 * requested.
 */
package calnora.kotisuper.db;

import android.content.ContentValues;

import java.io.Serializable;

import calnora.kotisuper.R;

/**
 * Comparable on index alone, so two devices with the same index compare as equal even when every
 * other field differs.
 */
public class HiDevice implements Comparable<HiDevice>, Serializable {
	
	/**
	 * State codes read by getImgRes: 0 and 3 select the off image, 128 selects the stop image, and
	 * any other value, including 1, selects the on image.
	 */
	public static final int STATE_CLOSE = 0;
	public static final int STATE_ON = 1;
	public static final int STATE_UNKNOWN = 3;
	public static final int STATE_STOP = 128;
	
	/**
	 * Column names used as ContentValues keys by getContentValues; FLOOR_GUID,
	 * SOCKET_CONTROL_CHANNEL, REPEATER_CONTROL_CHANNEL and ICON are declared here but not written
	 * by it.
	 */
	public static final String GUID = "guid";// 设备全局ID
	public static final String FLOOR_GUID = "floor_guid";// 楼层ID
	public static final String ROOM_GUID = "room_guid";// 房间ID
	public static final String DEVICE_ID = "device_id";// 设备ID
	public static final String MODULE_ID = "module_id";// 模块ID
	public static final String CONTROL_CHANNEL = "control_channel";// 控制通道
	public static final String TYPE = "type";// 设备类型
	public static final String SUB_TYPE = "sub_type";// 设备子类型
	public static final String VALUE = "value";// 值
	public static final String LINK_ABILITY = "link_ability";// 联动能力
	public static final String SOCKET_LINK_ID = "socket_link_id";// 插座联动ID
	public static final String SOCKET_CONTROL_CHANNEL = "socket_control_channel";// 插座回路
	public static final String REPEATER_CONTROL_CHANNEL = "repeater_control_channel";// 中继控制通道
	public static final String NAME = "name";// 设备名称
	public static final String ICON = "icon";// 设备图标
	/**
	 * Wrapped in square brackets because index is an SQL keyword; SQLite accepts brackets as
	 * identifier quotes.
	 */
	public static final String INDEX = "[index]";// 索引
	
	public static final String[] LOCAL_CHANNELS = {"00000001", "00000002", "00000003", "00000004", "00000005", "00000006"};

	/* 设备逻辑类型 */
	// TODO 防区
	public static final int DEVICE_TYPE_DEFENCE = 0;
	// TODO 灯光
	public static final int DEVICE_TYPE_LAMP = 1;
	// TODO 窗帘
	public static final int DEVICE_TYPE_CURTAIN = 2;
	// TODO 插座
	public static final int DEVICE_TYPE_OUTLET = 3;
	// TODO 红外线接收
	public static final int DEVICE_TYPE_IR = 4; 
	// TODO 色彩通道
	public static final int DEVICE_TYPE_COM = 5;
	// TODO 传感器
	public static final int DEVICE_TYPE_SERSOR = 6;
	// TODO 红外通道
	public static final int DEVICE_TYPE_INFRARED = 7;
	//TODO 逻辑设备
	public static final int DEVICE_TYPE_LOGIC = 8;
	//TODO 逻辑场景
	public static final int DEVICE_TYPE_SCENE = 9;
	//TODO 情景控制器
	public static final int DEVICE_TYPE_SCENE_CONTROLLER = 11;
	//TODO 输入输出设别（入户门）
	public static final int DEVICE_TYPE_IO = 12;
	//TODO 绝对色彩
	public static final int DEVICE_TYPE_SKCOM = 13;
	//TODO RS485
	public static final int DEVICE_TYPE_COM_RS485 = 14;
	
	/* 子类型 */
	public static final int DEVICE_LAMP_SUBTYPE_KT = 1 ;// 可调
	public static final int DEVICE_LAMP_SUBTYPE_BKT =2;// 不可调
	public static final int DEVICE_LOGIC_SUBTYPE_COMMON = 1 ;//逻辑普通
	public static final int DEVICE_LOGIC_SUBTYPE_SECURITY =2;//逻辑布防模式
	/**
	 * IR subtype codes that getImgRes tests one by one; AC and AC_CONTROL share one image, and 99
	 * marks other devices.
	 */
	public static final int DEVICE_IR_SUBTYPE_TV=1;//电视
	public static final int DEVICE_IR_SUBTYPE_PLAY=2;//播放器
	public static final int DEVICE_IR_SUBTYPE_GONGF=3;//功放
	public static final int DEVICE_IR_SUBTYPE_AC=4;//空调
	public static final int DEVICE_IR_SUBTYPE_AC_CONTROL=7;//空调控制
	public static final int DEVICE_IR_SUBTYPE_MUSIC=5;//音乐
	public static final int DEVICE_IR_SUBTYPE_TOUYJ=6;//投影机
	public static final int DEVICE_IR_SUBTYPE_QIT=99;//其他
	
	//TODO IO
	public static final int DEVICE_IO_GJD=1;//关节电
	public static final int DEVICE_IO_JDQ=2;
	//TODO  联动能力
	public static final int DEVICE_link_ability_NO = 0;
	public static final int DEVICE_link_ability_NOUSE = 1;
	public static final int DEVICE_link_ability_USED = 2;
	
	public String guid;// 全局ID
	public String floor_guid;//楼层ID
	public String room_guid;// 房间ID
	public String device_id;// 设备ID
	public String control_channel;// 控制通道
	/**
	 * Boxed, so it can be null; getImgRes unboxes it in its switch, where a null type throws
	 * NullPointerException.
	 */
	public Integer type;// 设备类型
	/**
	 * Defaults to 0, which matches no subtype constant; constructors that take an Integer sub_type
	 * overwrite it, possibly with null, which getImgRes would then unbox for lamp and IR types.
	 */
	public Integer sub_type = 0;// 设备子类型
	public String lock_code = "";
	public String value = "";// 值
	/**
	 * Holds one of the DEVICE_link_ability codes; the default 0 equals DEVICE_link_ability_NO.
	 */
	public int link_ability = 0;// 联动能力
	public String socket_link_id = "";// 插座联动ID
	/**
	 * Defaults to 1; the constructors with an int template parameter store that value here.
	 */
	public Integer module_id = 1;// 模板ID
	public String name;// 设备名称
	public String icon;// 图片
	public String socket_control_channel;// 插座回路
	public String repeater_control_channel;// 中继控制通道
	/**
	 * Sort key for compareTo, which unboxes it, so it must be non-null on both devices being
	 * compared.
	 */
	public Integer index;
	/**
	 * Starts closed, so getImgRes returns the off image until a constructor or setState stores
	 * another code.
	 */
	public int state = STATE_CLOSE;
	public String area_remarks = "";//区域备注
	public int subarea_id = 0;//分区编号
	public int code_type = 0;
	public float pm25Val = 0f;
	public float wdVal = 0f;
	public float sdVal = 0f;
	public float anisaldehydeVal = 0f;
	public float pm25AverageVal = 0f;
	public float pm25AvrVal = 0f; 
	
	public int modeResId = -1;
	public int fengsResId = -1;
	public int wendIndex = -1;
	
	/**
	 * Leaves every field at its declared default; type and index stay null.
	 */
	public HiDevice(){}
	
	/**
	 * Fills every column that getContentValues writes, plus floor_guid, icon and the socket and
	 * repeater channels; state stays STATE_CLOSE.
	 */
	public HiDevice(String guid, String floor_guid, String room_guid,
			String device_id, String control_channel, Integer type,
			Integer sub_type, String value, int link_ability,
			String socket_link_id, Integer module_id, String name, String icon,
			String socket_control_channel,String repeater_control_channel, Integer index) {
		super();
		this.guid = guid;
		this.floor_guid = floor_guid;
		this.room_guid = room_guid;
		this.device_id = device_id;
		this.control_channel = control_channel;
		this.type = type;
		this.sub_type = sub_type;
		this.value = value;
		this.link_ability = link_ability;
		this.socket_link_id = socket_link_id;
		this.module_id = module_id;
		this.name = name;
		this.icon = icon;
		this.socket_control_channel = socket_control_channel;
		this.repeater_control_channel = repeater_control_channel;
		this.index = index;
	}
	
	/**
	 * Same as the previous constructor, but it also sets state, so the icon reflects the given
	 * code at once.
	 */
	public HiDevice(String guid, String floor_guid, String room_guid,
			String device_id, String control_channel, Integer type,
			Integer sub_type, String value, int link_ability,
			String socket_link_id, Integer module_id, String name, String icon,
			String socket_control_channel,
			 String repeater_control_channel, Integer index, int state) {
		super();
		this.guid = guid;
		this.floor_guid = floor_guid;
		this.room_guid = room_guid;
		this.device_id = device_id;
		this.control_channel = control_channel;
		this.type = type;
		this.sub_type = sub_type;
		this.value = value;
		this.link_ability = link_ability;
		this.socket_link_id = socket_link_id;
		this.module_id = module_id;
		this.name = name;
		this.icon = icon;
		this.socket_control_channel = socket_control_channel;
		this.repeater_control_channel = repeater_control_channel;
		this.index = index;
		this.state = state;
	}
	
	/**
	 * Leaves floor_guid, icon, value and module_id at their defaults; the parameter order puts
	 * name before room_guid and sub_type before type.
	 */
	public HiDevice(String guid, String device_id, String name,
			String room_guid, String control_channel,Integer sub_type, Integer type,
			Integer index) {
		super();
		this.guid = guid;
		this.device_id = device_id;
		this.control_channel = control_channel;
		this.name = name;
		this.sub_type=sub_type;
		this.type = type;
		this.room_guid = room_guid;
		this.index = index;
	}
	
	/**
	 * Here room_guid comes second, and template is stored in module_id.
	 */
	public HiDevice(String guid, String room_guid,
			String device_id, String name, String control_channel,Integer sub_type, Integer type,int state,
			Integer index,int template) {
		super();
		this.guid = guid;
		this.device_id = device_id;
		this.control_channel = control_channel;
		this.name = name;
		this.sub_type=sub_type;
		this.type = type;
		this.room_guid = room_guid;
		this.index = index;
		this.state = state;
		this.module_id = template;
	}
	/*
	 *ir
	 */
	public HiDevice(String guid,String device_id, String name, String control_channel,Integer sub_type, Integer type,
			Integer index) {
		super();
		this.guid = guid;
		this.device_id = device_id;
		this.control_channel = control_channel;
		this.name = name;
		this.sub_type=sub_type;
		this.type = type;
		this.index = index;
	}
	
	/**
	 * Like the constructor above it, but it also sets state and stores template in module_id;
	 * room_guid stays null.
	 */
	public HiDevice(String guid,String device_id, String name, String control_channel,Integer sub_type, Integer type,int state,
			Integer index,int template) {
		super();
		this.guid = guid;
		this.device_id = device_id;
		this.control_channel = control_channel;
		this.name = name;
		this.sub_type=sub_type;
		this.type = type;
		this.index = index;
		this.state = state;
		this.module_id = template;
	}
	/*
	 * iofc
	 */
	public HiDevice(String guid,String device_id, String name, String control_channel,Integer sub_type, Integer type,
			Integer index,String value,String room_guid,String socket_link_id) {
		super();
		// Sets value, room_guid and socket_link_id on top of the basic fields; module_id keeps its
		// default of 1.
		this.guid = guid;
		this.device_id = device_id;
		this.control_channel = control_channel;
		this.name = name;
		this.sub_type=sub_type;
		this.type = type;
		this.index = index;
		this.value = value;
		this.room_guid = room_guid;
		this.socket_link_id = socket_link_id;
	}
	
	/**
	 * Carries the link fields and module_id but no room_guid, so getContentValues writes a null
	 * room_guid for a device built this way.
	 */
	public HiDevice(String guid,String device_id, String name, String control_channel,Integer sub_type, Integer type,
			 String value,String socket_link_id,int link_ability,Integer module_id,Integer index) {
		super();
		this.guid = guid;
		this.device_id = device_id;
		this.name = name;
		this.control_channel = control_channel;
		this.sub_type=sub_type;
		this.type = type;
		this.value = value;
		this.socket_link_id = socket_link_id;
		this.link_ability = link_ability;
		this.module_id = module_id;
		this.index = index;
	}
	
	/**
	 * Minimal form: sub_type stays 0 and module_id stays 1.
	 */
	public HiDevice(String guid, String device_id, String name, String control_channel, Integer type, Integer index) {
		super();
		this.control_channel = control_channel;
		this.device_id = device_id;
		this.guid = guid;
		this.name = name;
		this.type = type;
		this.index = index;
	}
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getFloor_guid() {
		return floor_guid;
	}

	public void setFloor_guid(String floor_guid) {
		this.floor_guid = floor_guid;
	}

	public String getRoom_guid() {
		return room_guid;
	}

	public void setRoomGuid(String room_guid) {
		this.room_guid = room_guid;
	}
	

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getControl_channel() {
		return control_channel;
	}

	public void setControl_channel(String control_channel) {
		this.control_channel = control_channel;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getSub_type() {
		return sub_type;
	}

	public void setSub_type(Integer sub_type) {
		this.sub_type = sub_type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getLink_ability() {
		return link_ability;
	}

	public void setLink_ability(int link_ability) {
		this.link_ability = link_ability;
	}

	public String getSocket_link_id() {
		return socket_link_id;
	}

	public void setSocket_link_id(String socket_link_id) {
		this.socket_link_id = socket_link_id;
	}

	public Integer getModule_id() {
		return module_id;
	}

	public void setModule_id(Integer module_id) {
		this.module_id = module_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSocket_control_channel() {
		return socket_control_channel;
	}

	public void setSocket_control_channel(String socket_control_channel) {
		this.socket_control_channel = socket_control_channel;
	}

	public String getRepeater_control_channel() {
		return repeater_control_channel;
	}

	public void setRepeater_control_channel(String repeater_control_channel) {
		this.repeater_control_channel = repeater_control_channel;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	@Override
	public int compareTo(HiDevice another) {
		// Sorts ascending by index: a device with index 2 compared with one with index 5 gives -3,
		// so it comes first. Both indexes are unboxed, so a null index throws
		// NullPointerException.
		return index - another.index;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public String getArea_remarks() {
		return area_remarks;
	}

	public void setArea_remarks(String area_remarks) {
		this.area_remarks = area_remarks;
	}
	
	public float getWdVal() {
		return wdVal;
	}

	public void setWdVal(float wdVal) {
		this.wdVal = wdVal;
	}
	
	public float getSdVal() {
		return sdVal;
	}

	public void setSdVal(float sdVal) {
		this.sdVal = sdVal;
	}

	/**
	 * Builds the row for the device table from twelve fields: guid, device_id, name,
	 * control_channel, sub_type, type, value, socket_link_id, link_ability, module_id, index and
	 * room_guid. floor_guid, icon, the socket and repeater channels, state and the float readings
	 * are not included, and a null field is put as SQL NULL.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(GUID, guid);
		values.put(DEVICE_ID, device_id);
		values.put(NAME, name);
		values.put(CONTROL_CHANNEL, control_channel);
		values.put(SUB_TYPE, sub_type);
		values.put(TYPE, type);
		values.put(VALUE, value);
		values.put(SOCKET_LINK_ID, socket_link_id);
		values.put(LINK_ABILITY, link_ability);
		values.put(MODULE_ID, module_id);
		values.put(INDEX, index);
		values.put(ROOM_GUID, room_guid);
		return values;
	}
	//根据设备类型获取到图片资源
	public static int getImgRes(HiDevice hDevice ){
		// All three ids start at 0, so a type with no case, or an IR subtype with no match,
		// returns 0. Only curtains set res_sel, so STATE_STOP on any other type also returns 0.
		int res_sel = 0 ;
		int res_on = 0 ;
		int res_off = 0 ;
		// Switching on the boxed type unboxes it, so a null type throws NullPointerException.
		switch (hDevice.type) {
		//灯类
		case DEVICE_TYPE_LAMP:  
			// Subtype 1 gets the dimmable pair; every other subtype, including the default 0, gets
			// the plain lamp pair.
			if(hDevice.sub_type == DEVICE_LAMP_SUBTYPE_KT )
		       {
		    	res_off = R.drawable.device_dimmable ;
		    	res_on = R.drawable.device_dimmable1 ;   
		       }else{
				res_off = R.drawable.device_lamp ;
		        res_on = R.drawable.device_lamp1 ;
		       }
		//窗帘板块
		  break;
		  // The only case with a stop image, which is returned when state is 128.
		  case DEVICE_TYPE_CURTAIN:  
			  res_off = R.drawable.device_curtain_close1 ;
			  res_on = R.drawable.device_curtain_open1 ;   
			  res_sel =  R.drawable.device_curtain_stop ;
		      break;
		      //插座板块
		  case DEVICE_TYPE_OUTLET:
			  res_off = R.drawable.device_cz ;
			  res_on = R.drawable.device_cz1 ;   
		      break;
		  case DEVICE_TYPE_SERSOR:
			  res_off = R.drawable.sensor ;
			  res_on = R.drawable.sensor01 ;
			  break;
		  // Uses the same image for on and off, so state does not change this icon.
		  case DEVICE_TYPE_INFRARED:
			  res_off = R.drawable.device_outchannel1 ;
			  res_on = R.drawable.device_outchannel1 ;
			  break;
		  case DEVICE_TYPE_IR:
			  // Each if tests a different constant, so at most one matches. Every IR image is the
			  // same for on and off.
			  if(hDevice.sub_type == DEVICE_IR_SUBTYPE_AC 
			  || hDevice.sub_type == DEVICE_IR_SUBTYPE_AC_CONTROL)
			  {
				  res_off = R.drawable.device_ac1 ;
				  res_on = R.drawable.device_ac1 ;   
			  }
			  if(hDevice.sub_type == DEVICE_IR_SUBTYPE_MUSIC)
			  {
				  res_off = R.drawable.device_music1 ;
				  res_on = R.drawable.device_music1 ;   
			  }
			  if(hDevice.sub_type == DEVICE_IR_SUBTYPE_PLAY)
			  {
				  res_off = R.drawable.device_play1 ;
				  res_on = R.drawable.device_play1 ; 
			  }
			  if(hDevice.sub_type == DEVICE_IR_SUBTYPE_GONGF)
			  {
				  res_off = R.drawable.device_gongf1 ;
				  res_on = R.drawable.device_gongf1 ; 
			  }
			  if(hDevice.sub_type == DEVICE_IR_SUBTYPE_TOUYJ)
			  {
				  res_off = R.drawable.device_tyy ;
				  res_on = R.drawable.device_tyy ; 
			  }
			  if(hDevice.sub_type == DEVICE_IR_SUBTYPE_TV)
			  {
				  res_off = R.drawable.device_tv1 ;
				  res_on = R.drawable.device_tv1 ; 
			  }
			  if(hDevice.sub_type == DEVICE_IR_SUBTYPE_QIT)
			  {
				  res_off = R.drawable.device_qit ;
				  res_on = R.drawable.device_qit ; 
			  }
			  break;
			  // Scene controllers show device_qit1 when off or unknown, and device_qit otherwise.
			  case DEVICE_TYPE_SCENE_CONTROLLER:
				  res_off = R.drawable.device_qit1 ;
				  res_on = R.drawable.device_qit ; 
				  break;
	      default:
		         break;
		}
		// 关闭和未知状态显示关闭图，停止状态显示停止图，其余显示打开图
		return (hDevice.state == STATE_CLOSE || hDevice.state == STATE_UNKNOWN) ?  res_off : (hDevice.state == STATE_STOP ? res_sel : res_on);
		
	}
 
}
