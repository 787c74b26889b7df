/*
 * Lists alarm-history records with a description, an alarm time and a disarm time, each formatted
 * from a string resource. A row is filled only when both times pass getContext's length test. Its
 * delete button then asks for confirmation and removes the record from the in-memory list. No
 * storage call is made on delete, so a removed record only leaves this adapter's list.
 */
package calnora.kotisuper.ui.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.msg.body.HISTORY_ALARM_RESPONSE;

public class DefenceHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<HISTORY_ALARM_RESPONSE> mList ;
    public DefenceHistoryAdapter(Context mContext , List<HISTORY_ALARM_RESPONSE> list) {
        this.mContext = mContext;
        this.mList = list;
    }
    /**
     * Swaps the list without notifying the view. The caller must call notifyDataSetChanged.
     */
    public void setList(List<HISTORY_ALARM_RESPONSE> list){
        this.mList = list;
    }

    private class ViewHolder{
        TextView contentTV;
        TextView alarmTimeTV;
        TextView disarmingTimeTV;
        Button delBtn;
    }
    /**
     * Returns null for a non-null string shorter than 10 characters, so an 8-character time yields
     * null and clears its row. A null str is not caught here; it is passed to String.format.
     */
    private String getContext(int resId ,String str) {
        String preString = mContext.getResources().getString(resId);
        String context = null;
        if (str != null && str.length() <10){
            context = null;
        }else {
            context = String.format(preString , str);
        }
        return context;
    }

    @Override
    public long getItemId(int position) {
        return position;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Read before the view is set up, so getView needs a valid position in mList.
        final HISTORY_ALARM_RESPONSE response = mList.get(position);
        ViewHolder holder = null;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.defence_history_item,null);
            holder.contentTV = (TextView)convertView.findViewById(R.id.defence_history_info_tv);
            holder.alarmTimeTV = (TextView) convertView.findViewById(R.id.defence_history_alarm_time_tv);
            holder.disarmingTimeTV = (TextView) convertView.findViewById(R.id.defence_history_disarm_time_tv);
            holder.delBtn = (Button) convertView.findViewById(R.id.defence_history_del_btn);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        if (response != null){
            String alarmTimeStr = getContext(R.string.defence_history_item_alarmtime,response.getALARMTIME());
            String disarmTimeStr = getContext(R.string.defence_hitory_item_disalarmtime,response.getDISALARMTIME());
            // The row is filled only when both times formatted. Otherwise the row is cleared and
            // its delete button does nothing.
            if (alarmTimeStr != null && alarmTimeStr.length()>0 && disarmTimeStr != null && disarmTimeStr.length()>0) {
                // 设置每个view的具体内容
                holder.contentTV.setText(response.getDESCRIPTION());
                holder.alarmTimeTV.setText(alarmTimeStr);
                holder.disarmingTimeTV.setText(disarmTimeStr);
                // 为删除按钮设置监听事件，删除Item
                holder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("aa" , "position==" +position);
                        // A plain TextView stands in as the dialog title to show the confirmation
                        // text.
                        TextView tv = new TextView(mContext);
                        tv.setText(R.string.defence_hitory_delete_dialog);
                        Dialog dialog = new AlertDialog.Builder(mContext)
                                .setCustomTitle(tv)
                                .setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Removes by the position captured at bind time. The
                                        // following notifyDataSetChanged rebinds every row, so
                                        // later rows take fresh positions.
                                        mList.remove(position);
                                        notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    }
                });
            } else {
                holder.contentTV.setText(null);
                holder.alarmTimeTV.setText(null);
                holder.disarmingTimeTV.setText(null);
                // Clears any listener left from a recycled row, so an unfilled row cannot delete
                // anything.
                holder.delBtn.setOnClickListener(null);
            }
        }else {
            Log.i("aa","11-response == null");
        }
        return convertView;
    }
}
