/*
 * Lets the user pick one of two sensor kinds and registers the device given by devId and rfId
 * under that kind. A RadioGroup listener records the id of the checked button. The confirm button
 * turns that id into its position in sensorResIds, and this position becomes the device subtype.
 * Before inserting through DataManage, it scans the existing devices for the same device id.
 * Either way it announces the outcome with a "data_update" broadcast whose message_type tells
 * receivers which case happened, and the dialog closes after each confirm.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.utils.Utils;

public class SensorSelectDialog extends BaseDialog implements android.view.View.OnClickListener {
    private static final String TAG = "SensorSelectDialog";
    private Context context;
    private TextView title, sensor_ok;
    private RadioGroup group;
    private RadioButton sensor1, sensor2;
    private int[] sensorResIds = {R.id.sensor1, R.id.sensor2};
    private int tempInt = -1;
    private int index = -1;
    private String devId = null;
    private String rfId = null;

    public SensorSelectDialog(Context context, int theme, String devId, String rfId) {
        super(context, R.style.Theme_base_hostbg);
        this.context = context;
        this.devId = devId;
        this.rfId = rfId;
        initDialog();
    }

    public SensorSelectDialog(Context context, String devId, String rfId) {
        super(context, R.style.Theme_base_hostbg);
        this.context = context;
        this.devId = devId;
        this.rfId = rfId;
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.register_sensor_select, null);
        this.setContentView(view);
        title = (TextView) view.findViewById(R.id.sensor_title);
        group = (RadioGroup) view.findViewById(R.id.sensor_group);
        sensor1 = (RadioButton) view.findViewById(R.id.sensor1);
        sensor2 = (RadioButton) view.findViewById(R.id.sensor2);
        sensor_ok = (TextView) view.findViewById(R.id.sensor_ok);

        //默认选择第一个
        sensor1.setChecked(true);
        // Seeding tempInt with the first id matches the default check, because the group listener
        // is attached only afterwards and does not see the setChecked call above.
        tempInt = sensorResIds[0];
        sensor_ok.setOnClickListener(this);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Log.i(TAG, "checkedId==" + checkedId);
                tempInt = checkedId;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sensor_ok:
                // Maps the recorded id to a position: sensor1 gives 0 and sensor2 gives 1. Any
                // other id leaves index at -1, so nothing is registered and the dialog just
                // closes.
                for (int i = 0; i < sensorResIds.length; i++) {
                    if (tempInt == sensorResIds[i]) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    //传感器的设备类型
                    int type = 6;
                    int subType = index;
                    String name_prefix = context.getString(R.string.sensor_dev);
                    // This local index hides the field of the same name; it holds DataManage's
                    // current maximum, and the new device gets one more, so a maximum of 4 gives
                    // 5.
                    int index = DataManage.getMaxIndex();
                    String name = DataManage.getName(name_prefix);
                    boolean isReg = false;
                    try {
                        // If the scan throws, the exception is only printed and isReg keeps its
                        // value, so registration still goes ahead when no match was found before
                        // the failure.
                        int z = DataManage.getDeviceList().size();


                        //检查所注册的设备是否已经存在
                        for (int i = 0; i < z; i++) {
                            // Devices are matched by device_id alone; a match skips the insert and
                            // only reports a duplicate.
                            if (((HiDevice) DataManage.getDeviceList().get(i)).device_id
                                    .equals(devId)) {
                                isReg = true;

                                //发送数据刷新广播
                                Intent it = new Intent("data_update");
                                it.putExtra("message_type", "REG_DEV_DUPLICATE");
                                context.sendBroadcast(it);

                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!isReg) {

                        Log.i("aa", "11-R.id.sensor_ok-注册后更新数据");
                        // A fresh UUID identifies the record, devId and rfId come from the caller,
                        // and the name is built by DataManage.getName from the sensor prefix
                        // string.
                        HiDevice dev = new HiDevice(Utils.getUUID(), devId, name, rfId, subType, type, index + 1);

                        DataManage.insertDevice(dev, context);

                        //发送数据刷新广播
                        Intent it = new Intent("data_update");
                        it.putExtra("message_type", "reg_dev");
                        context.sendBroadcast(it);
                    }
                }
                // Reached after every confirm, whether the device was added, found to be a
                // duplicate, or no selection matched.
                dismiss();
                break;

            default:
                break;
        }
    }

}
