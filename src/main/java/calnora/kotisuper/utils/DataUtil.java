/*
 * Registers devices that sit behind an RF module into the device store and applies incoming
 * device-state update messages, then tells the UI by broadcasting Intents. insertRfDevs is static;
 * it reads the first two characters of a device id to pick type, subtype and name prefix, and the
 * third character to decide how many child devices to create. dealWithDeviceStateUpdateReq looks
 * at the TYPE of the message's first body, writes the new state through DataManage and sends it
 * out through the private send helpers. All of those helpers use the Context given to the
 * constructor. Small static helpers build padded id and hex strings and find the phone's IP
 * address.
 */
package calnora.kotisuper.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.db.Logical;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ReceiverAction;
import calnora.kotisuper.msg.base.BODY;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.body.DEVICE_STATE_UPDATE_REQ;

public class DataUtil {
    /**
     * Target of every sendBroadcast and startService call in the instance methods. Only the
     * one-argument constructor sets it, so an instance built with the no-argument constructor is
     * only fit for the static methods.
     */
    private Context context;
    /**
     * Also the normalised "off" value written for air-conditioner ids, whatever raw closed code
     * arrived.
     */
    private static final int STATE_CLOSE = 0;
    private static final String TAG = "DataUtil";

    public DataUtil() {
    }

    public DataUtil(Context context) {
        super();
        this.context = context;
    }

    /**
     * 得到随机设备ID
     */
    public static String getRandomNumId(String devType) {
        // Math.random() * 999999 truncates to 0..999998, and the loop left-pads to six digits
        // after the prefix; e.g. 4217 gives devType + "004217". Nothing checks the result for
        // uniqueness.
        StringBuilder sb = new StringBuilder();
        Integer number = (int) (Math.random() * 999999); // 不用加1，得到的是大于等于0小于1的小数
        String str = number.toString(); // 将数字变成字符串
        int i = str.length(); // 得到字符串的长度
        sb.append(devType);
        while (i < 6) {
            sb.append(0); // 若生成的数字不足六位，则通过字符的拼接获得六位
            i++;
        }
        str = sb.append(str).toString(); // 最终所得到的id
        return str;
    }

    /**
     * 整形转十六进制
     * @param i 整形
     * @param max 十六进制的最大长度
     */
    public static String toHexString(Integer i,int max){
        // Pads on the left only and never truncates, so a longer hex string comes back whole; e.g.
        // 10 with max 4 gives "000a". A negative int yields its eight-digit two's-complement form.
        String str = Integer.toHexString(i); // 将数字变成字符串
        int count = str.length(); // 得到字符串的长度
        StringBuilder sb = new StringBuilder();
        while (count < max) {
            sb.append("0"); // 若不足max位，则在前面补零
            count++;
        }
        String result = sb.append(str).toString(); // 最终所得到的十六进制串
        return result;
    }

    /**
     * Maps a newly reported id to one or more HiDevice rows under rfId, skipping and announcing
     * duplicates. Sensor ids and unknown prefixes are handed off by broadcast instead of being
     * inserted.
     */
    public static void insertRfDevs(String rfId, String devId, Context context) {
        // 将射频模块下的子设备添加到设备列表中
        int count = 0;
        int type = 0;
        int subType = 0;
        String devPrefix = null;
        // devId needs at least two characters here, and at least three in the branches that parse
        // a count. Uppercasing makes letter prefixes such as "0b" match "0B".
        String devIdentifier = devId.substring(0, 2).toUpperCase();
        Log.i("aa", "11-identifer = " + devIdentifier);
        if ("01".equals(devIdentifier)) {
            type = 1;
            subType = 1;
            devPrefix = context.getString(R.string.led_dev);
            try {
                // The third character is the number of child channels; a non-digit leaves count at
                // 0, so the id is registered as a single device.
                count = Integer.parseInt(devId.substring(2, 3));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if ("02".equals(devIdentifier) || "62".equals(devIdentifier)) {
            type = 1;
            subType = 2;
            devPrefix = context.getString(R.string.lamp_dev);
            try {
                count = Integer.parseInt(devId.substring(2, 3));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if ("13".equals(devIdentifier) || "03".equals(devIdentifier)) {
            type = 3;
            subType = 1;
            devPrefix = context.getString(R.string.outlet_dev);
            try {
                count = Integer.parseInt(devId.substring(2, 3));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if ("70".equals(devIdentifier)) {
            // 传感器设备注册时要选定传感器的品牌
            boolean isExist = false;
            // Only a duplicate check: a new sensor is not inserted here. The dialog broadcast
            // carries devId and rfId so registration can continue once a brand is chosen.
            try {
                int size = DataManage.getDeviceList().size();
                for (int i = 0; i < size; i++) {
                    if (DataManage.getDeviceList().get(i).device_id.equals(devId)) {
                        isExist = true;
                        Intent exist_intent = new Intent("data_update");
                        exist_intent.putExtra("message_type", "REG_DEV_DUPLICATE");
                        context.sendBroadcast(exist_intent);
                        break;
                    }

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            if (!isExist) {
                Intent select_sensor_brand_intent = new Intent("data_update");
                select_sensor_brand_intent.putExtra("message_type", "show_sensor_brand_dialog");
                select_sensor_brand_intent.putExtra("devId", devId);
                select_sensor_brand_intent.putExtra("rfId", rfId);
                context.sendBroadcast(select_sensor_brand_intent);
            }
            return;
        } else if ("71".equals(devIdentifier) || "76".equals(devIdentifier)) {
            // 红外对射
            type = 7;
            devPrefix = context.getString(R.string.infrared_dev);
            subType = 1;
        } else if ("0B".equals(devIdentifier) || "0b".equals(devIdentifier)) {
            // 窗帘
            type = 2;
            subType = 1;
            devPrefix = context.getString(R.string.curtain_dev);
            try {
                count = Integer.parseInt(devId.substring(2, 3));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if ("09".equals(devIdentifier)) {
            // ac 空调
            type = 4;
            subType = 7;
            devPrefix = context.getString(R.string.ac);
        } else if ("73".equals(devIdentifier)) {
            //开关面板
            type = 11;
            subType = 1;
            // Digit character minus 48 gives its value, e.g. '3' becomes 3, without the
            // parse-failure fallback used above.
            count = devId.charAt(2) - 48;
            Log.i("aa", "11-count = " + count);
            devPrefix = context.getString(R.string.scene_switch);
        } else {
            // Any other prefix becomes a defence area only while the defence-code capture flag is
            // set; otherwise it is dropped. Either way nothing is inserted.
            if (Parameter.isGetDefenceCode) {

                Intent i = new Intent("defence_data_update");
                i.putExtra("defence_message_type", "add_defence_area");
                i.putExtra("defence_socket_link_id", devId);
                i.putExtra("defence_rf_id", rfId);
                context.sendBroadcast(i);
            }

            return;
        }

        // Read once before insertion; new devices take consecutive sort indices after the current
        // maximum.
        int maxIndex = DataManage.getMaxIndex();

        String roomId = Parameter.REGISER_DEVICE_SELECED_ROOM_GUID;
        // 单一设备表示添加设备的过程
        if (count == 0) {
            String devName = DataManage.getName(devPrefix);

            boolean isExist = false;
            // Any exception during the scan is swallowed and leaves isExist false, so the device
            // is still inserted.
            try {
                int size = DataManage.getDeviceList().size();
                for (int i = 0; i < size; i++) {
                    if (DataManage.getDeviceList().get(i).device_id.equals(devId)) {
                        isExist = true;
                        Intent exist_intent = new Intent("data_update");
                        exist_intent.putExtra("message_type", "REG_DEV_DUPLICATE");
                        context.sendBroadcast(exist_intent);
                        break;
                    }
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

            if (!isExist) { // 判断设备是否存在
                Log.i("aa", "11-insertRfDevs-注册后更新数据");
                HiDevice dev = new HiDevice(Utils.getUUID(), devId, devName, roomId, rfId, subType, type, maxIndex + 1);
                Log.i("aa", "11-Utils.getUUID() = " + Utils.getUUID() + ",devId = " + devId
                        + ",name = " + devName + ",rfId = " + rfId + ",subType = " + subType
                        + ",type = " + type + ",maxIndex" + maxIndex);
                DataManage.insertDevice(dev, context);
                Intent refresh_devices_intent = new Intent("data_update");
                refresh_devices_intent.putExtra("message_type", "reg_dev");
                context.sendBroadcast(refresh_devices_intent);
            }
        } else { // 多个设备的情况
            for (int i = 0; i < count; i++) {
                // Replaces the third character with a 1-based channel number; e.g. "013ABC" with
                // count 3 yields "011ABC", "012ABC" and "013ABC".
                String devSonId = devId.substring(0, 2) + (i + 1) + devId.substring(3);
                // Each child asks DataManage for its own name from the same prefix.
                String devSonName = DataManage.getName(devPrefix);
                boolean isExist = false;
                try {
                    int size = DataManage.getDeviceList().size();
                    for (int j = 0; j < size; j++) {
                        if (DataManage.getDeviceList().get(j).device_id.equals(devSonId)) {
                            isExist = true;
                            Intent exist_intent = new Intent("data_update");
                            exist_intent.putExtra("message_type", "REG_DEV_DUPLICATE");
                            context.sendBroadcast(exist_intent);
                            break;
                        }
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                if (isExist) {
                    continue;
                }
                Log.i("aa", "11-insertRfDevs-注册后更新数据22");
                // The pre-increment runs only for children actually inserted, so skipped
                // duplicates leave no gap in the indices.
                HiDevice devSon = new HiDevice(Utils.getUUID(), devSonId, devSonName, roomId, rfId, subType, type, ++maxIndex);
                Log.i("aa", "11-Utils.getUUID() = " + Utils.getUUID() + ",devId = " + devSonId
                        + ",name = " + devSonName + ",rfId = " + rfId + ",subType = " + subType
                        + ",type = " + type + ",maxIndex" + maxIndex);
                DataManage.insertDevice(devSon, context);
                // One refresh broadcast per inserted child, not one per call.
                Intent refresh_devices_intent = new Intent("data_update");
                refresh_devices_intent.putExtra("message_type", "reg_dev");
                context.sendBroadcast(refresh_devices_intent);
            }
        }
    }

    /**
     * Full-on state. For ids starting "13" only this or STATE_CLOSE is accepted, and sensor ids
     * are always reported with it.
     */
    private static final int STATE_OPEN = 0XFF;
    private static final int AIRCONTION_OPEN = 0X00AF;//十进制为175
    private static final int AIRCONTION_CLOSE = 0X00A0;//十进制为160
    private static final int AIRCONTION_UNKNOW = 0X00A8;//十进制为168

    private static final int AIRCONTION_OPEN1 = 0X50AF;//十进制为20655
    private static final int AIRCONTION_CLOSE1 = 0X50A0;//十进制为20640
    private static final int AIRCONTION_UNKNOW1 = 0X50A8;//十进制为20648

    /**
     * 设备状态更新包处理
     */
    public void dealWithDeviceStateUpdateReq(Msg msg) {
        Log.i("UDPControllSocket", "DataUtil-dealWithDeviceStateUpdateReq");
        List<BODY> list = msg.getBodylist();


        // An empty body list is ignored, so list.get(0) below always has an element.
        if (list.size() == 0) {
            return;
        }
        BODY body = list.get(0);
        if ("0".equals(((DEVICE_STATE_UPDATE_REQ) body).getTYPE())) {
            Log.i("UDPControllSocket", "11-list.size() = " + list.size());
            if (list.size() == 1) {


                DEVICE_STATE_UPDATE_REQ req = (DEVICE_STATE_UPDATE_REQ) body;
                String deviceId = req.getDEVICEID();
                String tempValue = req.getVALUE();

                // In the single-update path the raw hex string is stored for every id before it is
                // parsed.
                DataManage.updateDeviceValue(deviceId, tempValue);
                int value = 0;
                try {
                    // Unparseable hex leaves value at 0, which the air-conditioner check below
                    // treats as closed.
                    value = Utils.tranferHexStringToInt(tempValue);
                } catch (Exception e) {

                }
                if (deviceId.startsWith("09")) {
                    // Air-conditioner codes are collapsed to 0 (closed, unknown or zero) or 1
                    // (anything else).
                    boolean ac = (value == AIRCONTION_CLOSE || value == AIRCONTION_UNKNOW
                            || value == AIRCONTION_CLOSE1 || value == AIRCONTION_UNKNOW1
                            || value == STATE_CLOSE);
                    if (ac) {
                        value = STATE_CLOSE;
                    } else {
                        value = 1;
                    }
                } else if (deviceId.startsWith("13")) {
                    // 只处理全开或全关的状态
                    if (value != STATE_OPEN && value != STATE_CLOSE) {
                        // Partial switch states return before any broadcast or device update.
                        return;
                    }
                } else if (deviceId.startsWith("89") || deviceId.startsWith("84")) {
                    // Falls through to the generic data_update broadcast with the parsed value,
                    // but without an updateDevice call.
                    sendComDevcieUpdateBroadcast(deviceId, tempValue);

                } else if (deviceId.startsWith("00")) {

                    // Defence areas also fall through to the generic broadcast after the service
                    // start and defence broadcast.
                    defenceAreaState(deviceId, tempValue);


                } else if (deviceId.startsWith("70")) {
                    // The numeric state is forced to STATE_OPEN; the actual reading goes to the
                    // store as the raw string.
                    value = STATE_OPEN;
                    DataManage.updateSenSorDevice(deviceId, tempValue);
                    sendSensorValUpdateBroadcast();
                } else if (deviceId.startsWith("50")) {
                    // Only the exact string "0001" means on; every other value, including an
                    // unparsed one, means off.
                    if ("0001".equals(tempValue)) {
                        value = Logical.STATE_ON;
                    } else {
                        value = Logical.STATE_OFF;
                    }
                    DataManage.updateLogical(deviceId, value); //逻辑
                    sendLogicalUpdateBroadcast(deviceId, value);
                    // Returns so logical ids get neither a data_update broadcast nor the remote
                    // on/off check.
                    return;
                } else {

                    // The only branch in this path that writes the numeric state through
                    // updateDevice.
                    DataManage.updateDevice(deviceId, value);
                }
                Log.i("DataUtil", "00000000deviceId=" + deviceId + ";" + "state=" + value);
                sendDeviceUpdateBroadcast(deviceId, value);

                // Compares the device id with the current server uuid from its ninth character on;
                // e.g. a 16-character uuid matches its last 8. The broadcast carries the raw hex
                // value, not the parsed state.
                if (Parameter.curServer.uuid.substring(8, Parameter.curServer.uuid.length()).equals(deviceId)) {
                    Intent udp_message_intent = new Intent("remote_onoff_update");
                    udp_message_intent.putExtra("id", deviceId);
                    udp_message_intent.putExtra("state", tempValue);
                    context.sendBroadcast(udp_message_intent);
                }
            } else if (list.size() > 1) {

                // Batch path: states are collected into one map keyed by device id and broadcast
                // under the id "ffffffff" instead of one broadcast per device.
                HashMap<String, Integer> hashmap = new HashMap<String, Integer>();
                boolean isHaveSensor = false;
                for (BODY _body : list) {
                    DEVICE_STATE_UPDATE_REQ _req = (DEVICE_STATE_UPDATE_REQ) _body;
                    String deviceId = _req.getDEVICEID();
                    String value = _req.getVALUE();
                    // In the batch path only defence-area ids have their raw value stored.
                    if (deviceId.startsWith("00")) {
                        DataManage.updateDeviceValue(deviceId, value);
                    }
                    Log.i("aa", "11-list.size() > 1-deviceId = " + deviceId + ",value = " + value);
                    int state = 0;
                    try {
                        state = Utils.tranferHexStringToInt(value);
                    } catch (Exception e) {

                    }
                    if (deviceId.startsWith("09")) {
                        // Unlike the single path, an air-conditioner value that is neither an open
                        // nor a closed code keeps its parsed number instead of becoming 1.
                        if (state == AIRCONTION_CLOSE || state == AIRCONTION_UNKNOW
                                || state == AIRCONTION_CLOSE1 || state == AIRCONTION_UNKNOW1) {
                            state = STATE_CLOSE;
                        } else if (state == AIRCONTION_OPEN || state == AIRCONTION_OPEN1) {
                            state = 1;
                        }

                    } else if (deviceId.startsWith("00")) {

                        defenceAreaState(deviceId, value);

                    }
                    // A separate if rather than part of the chain above, so it runs after the
                    // prefix checks; a sensor's state is recorded as STATE_OPEN in the map.
                    if (deviceId.startsWith("70")) {
                        isHaveSensor = true;
                        state = STATE_OPEN;
                        Log.i("aa", "11-value = " + value);
                    }
                    if (deviceId.startsWith("50")) {
                        if ("0001".equals(value)) {
                            state = Logical.STATE_ON;
                        } else {
                            state = Logical.STATE_OFF;
                        }
                        DataManage.updateLogical(deviceId, state); //逻辑

                        // When this logical is the last in the stored list, the map collected so
                        // far is broadcast at once. Logical states themselves never enter the map,
                        // because continue skips the put.
                        List<Logical> logicalList = DataManage.getLogicalList();
                        String id = logicalList.get(logicalList.size() - 1).logic_id;
                        if (id.equals(deviceId)) {
                            deviceId = "ffffffff";
                            sendDeviceUpdateBroadcast(deviceId, hashmap);
                            Log.i("DataUtil", "sendDeviceUpdateBroadcast...................");
                        }
                        continue;
                    }

                    DataManage.updateDevice(deviceId, state);

                    hashmap.put(deviceId, state);
                    Log.e("DataUtil", "deviceId:" + deviceId + "state:" + state + "value:" + value);
                }
                Log.i("DataUtil", "hashmap.size==" + hashmap.size());
                // A final flush of the map; when the last logical was met it follows an earlier
                // broadcast carrying the same entries plus any added after it.
                sendDeviceUpdateBroadcast("ffffffff", hashmap);
                if (isHaveSensor) {
                    sendSensorValUpdateBroadcast();
                }

            }
        } else if ("111".equals(((DEVICE_STATE_UPDATE_REQ) body).getTYPE())
                || "114".equals(((DEVICE_STATE_UPDATE_REQ) body).getTYPE())
                || "115".equals(((DEVICE_STATE_UPDATE_REQ) body).getTYPE())) {
            DEVICE_STATE_UPDATE_REQ req = (DEVICE_STATE_UPDATE_REQ) body;
            req.getDEVICEID();
            String value = req.getVALUE();

            // For these TYPEs only the VALUE matters; it is treated as the host password digest.
            saveHostPwdMD5(value);


        } else if ("1".equals(((DEVICE_STATE_UPDATE_REQ) body).getTYPE())) {
            DEVICE_STATE_UPDATE_REQ req = (DEVICE_STATE_UPDATE_REQ) body;

            Log.i("aa", "11-报警信息-req.toString() = " + req.toString());

            String value = req.getVALUE();
            // The converted string is left-padded with zeros to 16 characters; the loop bound uses
            // the unchanged value, so a 10-character result gets 6 zeros.
            value = Utils.HToB(value);
            if (value.length() != 16) {//补零方法
                StringBuilder sb = new StringBuilder(value);
                for (int i = 0; i < 16 - value.length(); i++) {
                    sb.insert(0, "0");
                }
                value = sb.toString();
            }
            Log.i("DataUtil", "\ufffd\ufffd\ufffd\ufffdvalue==" + value + Parameter.isDefenceAlarmDialogShow);
            if (!Parameter.isDefenceAlarmDialogShow) {

            }
        } else if ("2".equals(((DEVICE_STATE_UPDATE_REQ) body).getTYPE())) {

            DEVICE_STATE_UPDATE_REQ req = (DEVICE_STATE_UPDATE_REQ) body;
            String deviceId = req.getDEVICEID();

            String value = req.getVALUE();
            value = Utils.HToB(value);
            if (value.length() != 16) {//补零方法
                StringBuilder sb = new StringBuilder(value);
                for (int i = 0; i < 16 - value.length(); i++) {
                    sb.insert(0, "0");
                }
                value = sb.toString();
            }
            // Same 16-character padding as above, then reverse2 before the string is stored as the
            // area states and broadcast.
            value = Utils.reverse2(value);

            //更新数据库
            DataManage.updateArea(value);
            // 更新界面，发送广播
            Intent intent = new Intent(ReceiverAction.DEFENCE_STATE_UPDATE);
            intent.putExtra("id", deviceId);
            intent.putExtra("state", value);
            context.sendBroadcast(intent);


        } else if ("3".equals(((DEVICE_STATE_UPDATE_REQ) body).getTYPE())) {

            Log.i("aa", "11-DEVICE_STATE_UPDATE_REQ-firstreq.getTYPE() = 3");
        } else if ("4".equals(((DEVICE_STATE_UPDATE_REQ) body).getTYPE())) {

        }
    }


    /**
     * Sends the raw hex string, not the parsed state, for ids starting "89" or "84".
     */
    private void sendComDevcieUpdateBroadcast(String deviceId, String tempValue) {
        Log.i("DataUtil", "sendComDevcieUpdateBroadcast->" + deviceId + "->" + tempValue);
        Intent intent = new Intent("data_com_update");
        intent.putExtra("id", deviceId);
        intent.putExtra("value", tempValue);
        context.sendBroadcast(intent);
    }

    /**
     * Starts the defence-state service through an implicit action Intent, then broadcasts the same
     * raw value so open screens update too.
     */
    private void defenceAreaState(String deviceId, String value) {
        // 布防区域信息
        Log.i("UDPControllSocket", "defenceAreaState-deviceId = " + deviceId
                + ",value = " + value);
        Intent intent = new Intent();
        intent.putExtra("alarm_value", value);
        intent.putExtra("alarm_devid", deviceId);
        intent.setAction("calnora.kotisuper.action.DefenceStateService");
        context.startService(intent);

        sendDefenceUpdateBroadcast(deviceId, value);
    }


    private void sendDefenceUpdateBroadcast(String deviceId, String value) {
        Intent intent = new Intent("defence_data_update");
        intent.putExtra("defence_message_type", "update_defence_area_state");
        intent.putExtra("defence_devid", deviceId);
        intent.putExtra("defence_value", value);
        context.sendBroadcast(intent);

    }

    private void sendSensorValUpdateBroadcast() {
        Intent intent = new Intent(ReceiverAction.SENSOR_DATA_UPDATE);
        context.sendBroadcast(intent);
        Log.i("DataUtil", "sendSensorValUpdateBroadcast......");
    }

    /**
     * Stores a host password digest from the device and records whether it differs from the one
     * already known.
     */
    public void saveHostPwdMD5(String value) {

        // An empty stored value means no earlier password is known, so FIRST_CLICK keeps its
        // current value. Otherwise FIRST_CLICK becomes true exactly when the new digest differs.
        if (!"".equals(Parameter.SP_HOST_PASS)) {
            if (value.equals(Parameter.SP_HOST_PASS)) {
                Parameter.FIRST_CLICK = false;
            } else {
                Parameter.FIRST_CLICK = true;
            }
        }
        Log.i("aa", "11-pwdStrOfMD5-value = " + value);
        Parameter.SP_HOST_PASS = value;
        Parameter.SP_HOST_PASS_FOR_ALARM = value;
        // Persisted under the current server's uuid, so each host keeps its own digest.
        KotiSuperApllication.getInstance().savePreference(Parameter.curServer.uuid, value);
    }


    private void sendLogicalUpdateBroadcast(String deviceId, int value) {
        Intent intent = new Intent("logical_data_update");
        intent.putExtra("id", deviceId);
        intent.putExtra("state", value);
        context.sendBroadcast(intent);

    }

    /**
     * Same action as the int overload, but "state" holds the whole map; receivers tell the two
     * apart by the id "ffffffff".
     */
    private void sendDeviceUpdateBroadcast(String deviceId,
                                           HashMap<String, Integer> value) {
        Intent intent = new Intent("data_update");
        intent.putExtra("id", deviceId);
        intent.putExtra("state", value);
        context.sendBroadcast(intent);
    }

    private void sendDeviceUpdateBroadcast(String deviceId, int value) {
        Intent intent = new Intent("data_update");
        intent.putExtra("id", deviceId);
        intent.putExtra("state", value);
        context.sendBroadcast(intent);
    }

    /**
     * 获得手机IP地址
     */
    public static String getPhoneIPAddress() {
        // Returns the first non-loopback address in enumeration order, IPv4 or IPv6, or "" when
        // there is none or the interface query throws.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("aa", ex.toString());
        }
        return "";
    }
}
