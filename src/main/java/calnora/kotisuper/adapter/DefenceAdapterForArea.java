/*
 * Builds one list row per Area, showing a state icon, a label, and arm and disarm buttons. A click
 * requires the app to be connected and registered. It then joins every area's state into one
 * string, sets the clicked area's character to "1" or "0", and converts the result with
 * Utils.reverse2 and Utils.BToH. When Parameter.SYSTEM_PASSWD is empty, the value goes to
 * AlarmPasswordService. Otherwise a control message is sent at once. Each row's list position is
 * its index in that combined string, so list order must match the gateway's area order.
 */
package calnora.kotisuper.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.db.Area;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.msg.base.Msg;
import calnora.kotisuper.msg.base.MsgFactory;
import calnora.kotisuper.utils.ScreenUtil;
import calnora.kotisuper.utils.Utils;

public class DefenceAdapterForArea extends BaseAdapter {
    /**
     * Position in this list is also the area's character index in the state string built on each
     * click.
     */
    private  List<Area> mList;
    private Context mContext;
    private   static final String TAG = "DefenceAdapter";
    /**
     * Passed as the "flag" extra for both arming and disarming.
     */
    private int BU_CE_FANG = 1;
    HashMap<Integer, View> lmap = new HashMap<Integer, View>();
    public DefenceAdapterForArea(Context context, List<Area> list) {
        mContext = context;
        mList = list;
    }
    /**
     * Only swaps the reference. Call notifyDataSetChanged afterwards for the list view to redraw.
     */
    public void setAreaList(List<Area> list) {
        mList = list;
    }
    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position,  View convertView, ViewGroup parent) {
        final Area area = mList.get(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.subdefence_listview_item, null);

        final DefenceItem defenceItem;
        defenceItem = new DefenceItem();
        defenceItem.itemLL = (LinearLayout) view.findViewById(R.id.defence_listview_item_ll);
        defenceItem.defenceState = (ImageView) view.findViewById(R.id.defencelv_state);
        defenceItem.defenceName = (TextView) view.findViewById(R.id.defencelv_name);
        defenceItem.defenceArmBT = (Button) view.findViewById(R.id.defencelv_armBT);
        defenceItem.defenceDisArmBT = (Button) view.findViewById(R.id.defencelv_disarmBT);
        //屏幕适配
        defenceItem.defenceName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
        defenceItem.defenceArmBT.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
        defenceItem.defenceDisArmBT.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_18SP);
        ScreenUtil.setViewSizeInScreen(defenceItem.defenceState, 130, 130, 20, 1);
        ScreenUtil.setViewSizeInScreen(defenceItem.defenceArmBT, 205, 94, 20, 3);
        ScreenUtil.setViewSizeInScreen(defenceItem.defenceDisArmBT, 205, 94, 20, 3);
        int SCREEN_HETGHT = Parameter.SCREEN_HEIGHT;
        // Row height scales with screen height by 186/1440, truncated by integer division. For
        // example, a 1920-pixel screen gives 1920*186/1440 = 248 px.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SCREEN_HETGHT * 186 / 1440);
        defenceItem.itemLL.setLayoutParams(lp);
        defenceItem.itemLL.setBackgroundResource(R.drawable.lamplv_bg);
        //设置状态
        if ("0".equals(area.state)) {
            defenceItem.defenceState.setImageResource(R.drawable.defence_disarm_state);
        } else if ("1".equals(area.state)) {
            defenceItem.defenceState.setImageResource(R.drawable.defence_arm_state);
        }
        //24小时防区和旁路防区不能布防/撤防
        if ("00000004".equals(area.nature) || "00000003".equals(area.nature)) {
            defenceItem.defenceState.setAlpha(100);
        } else {
            defenceItem.defenceState.setAlpha(0xFF);
        }
        String nature = getDefenceNature(area.nature);
        //24小时防区和旁路防区不能布防/撤防
        if (!"00000004".equals(area.nature) && !"00000003".equals(area.nature)) {
            //布防按钮
            defenceItem.defenceArmBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks connection first, then registration, showing a toast for whichever is
                    // missing.
                    if (KotiSuperApllication.isConnection) {
                        if (KotiSuperApllication.isRegistried) {
                            // Clicking arm on an area already in state "1" sends nothing.
                            if (!"1".equals(area.state)) {
                                //对一个网关做操作
                                String value = getAllDefenceState(mList);
                                StringBuffer buff = new StringBuffer(value);
                                buff = buff.replace(position, position + 1, "1");
                                value = buff.toString();
                                value = Utils.BToH(Utils.reverse2(value));
                                //系统密码为空
                                if ("".equals(Parameter.SYSTEM_PASSWD)) {
                                    //将输入密码框内容传到Service	,
                                    Intent intent = new Intent();
                                    intent.setAction("calnora.kotisuper.action.AlarmPasswordService");
                                    intent.setPackage("calnora.kotisuper");
                                    // The same converted value is sent twice: left-padded to 8
                                    // characters as deviceId and to at least 4 as value.
                                    intent.putExtra("deviceId", setLengthForEight(value));
                                    intent.putExtra("value", setLengthForFour(value));
                                    intent.putExtra("flag", BU_CE_FANG);
                                    mContext.startService(intent);
                                } else {
                                    Log.i(TAG, "send value==" + value);
                                    // The direct path adds the id from Utils.getRfid() as the
                                    // second argument.
                                    Msg msg = MsgFactory.getControllDefenceMsg(setLengthForEight(value), Utils.getRfid(), setLengthForFour(value));
                                    KotiSuperApllication.sendMsg(msg);
                                }
                            }
                        } else {
                            String str = mContext.getResources().getString(R.string.no_register);
                            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        String str = mContext.getResources().getString(R.string.no_connection);
                        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
                    }
                }
            });
            //撤防按钮
            defenceItem.defenceDisArmBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {     //若为连接，执行
                    if (KotiSuperApllication.isConnection) {
                            if (KotiSuperApllication.isRegistried) {
                                //网关对所有防区修改  //若处于撤销状态，不响应
                                if (!"0".equals(area.state)) {
                                    //对一个网关做操作
                                    String value = getAllDefenceState(mList);
                                    StringBuffer buff = new StringBuffer(value);
                                    buff = buff.replace(position, position + 1, "0");
                                    value = buff.toString();
                                    value = Utils.BToH(Utils.reverse2(value));
                                    //系统密码为空
                                    if ("".equals(Parameter.SYSTEM_PASSWD)) {
                                        //将输入密码框内容传到Service	,
                                        Intent intent = new Intent();
                                        intent.setAction("calnora.kotisuper.action.AlarmPasswordService");
                                        intent.setPackage("calnora.kotisuper");
                                        intent.putExtra("deviceId", setLengthForEight(value));
                                        intent.putExtra("value", setLengthForFour(value));
                                        // Disarming sends the same flag value, 1, as arming.
                                        intent.putExtra("flag", BU_CE_FANG);
                                        mContext.startService(intent);
                                    } else {
                                        Log.i(TAG, "send value==" + value);
                                        Msg msg = MsgFactory.getControllDefenceMsg(setLengthForEight(value), Utils.getRfid(), setLengthForFour(value));
                                        KotiSuperApllication.sendMsg(msg);
                                    }
                                }
                            } else {
                                String str = mContext.getResources().getString(R.string.no_register);
                                Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
                            }
                    } else {
                        String str = mContext.getResources().getString(R.string.no_connection);
                        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            // These natures get no listeners and disabled buttons, so they can never be armed or
            // disarmed from this list.
            defenceItem.defenceArmBT.setEnabled(false);
            defenceItem.defenceDisArmBT.setEnabled(false);
        }
        defenceItem.defenceName.setText(area.name + "  " + area.floor_name + area.room_name + "  " + area.property + "  " + nature);
        return view;
    }
    //网关对所有防区修改

    private String getAllDefenceState(List<Area> list) {
        String value = null;
        if (list.size() == 0) {
            return value;
        } else {
            value = "";
            for (int i = 0; i < list.size(); i++) {
                String state = list.get(i).state;
                value = value + state;
            }
        }
        return value;
    }

    /**
     * Left-pads with zeros to 8 characters. The loop bound reads the unchanged str, so exactly 8
     * minus length zeros are inserted. For example, "3A" becomes "0000003A". Strings longer than 8
     * pass through unchanged because the loop runs zero times.
     */
    private String setLengthForEight(String str) {
        if (str.length() != 8) {
            StringBuffer buff = new StringBuffer(str);
            for (int i = 0; i < 8 - str.length(); i++) buff.insert(0, "0");
            str = buff.toString();
        }
        return str;
    }

    /**
     * Left-pads to at least 4 characters, for example "3A" becomes "003A". Longer strings are
     * returned as they are.
     */
    private String setLengthForFour(String str) {
        if (str.length() < 4) {
            StringBuffer buff = new StringBuffer(str);
            for (int i = 0; i < 4 - str.length(); i++) buff.insert(0, "0");
            str = buff.toString();
        }
        return str;
    }

    //获取防区类型
    private String getDefenceNature(String nature) {
        String str = "";
        if ("00000001".equals(nature)) {
            str = mContext.getString(R.string.defence_liji);
        } else if ("00000002".equals(nature)) {
            str = mContext.getString(R.string.defence_delay);
        } else if ("00000003".equals(nature)) {
            str = mContext.getString(R.string.defence_stop);
        } else if ("00000004".equals(nature)) {
            str = mContext.getString(R.string.defence_24hour);
        } else if ("00000005".equals(nature)) {
            str = mContext.getString(R.string.defence_liandongliji);
        } else if ("00000006".equals(nature)) {
            str = mContext.getString(R.string.defence_liandong);
        }
        return str;
    }

    /**
     * Holds one row's views. It is built anew each time and is not stored as the row's tag.
     */
    static class DefenceItem {
        LinearLayout itemLL;
        ImageView defenceState;
        TextView defenceName;
        Button defenceArmBT;
        Button defenceDisArmBT;
    }
}
