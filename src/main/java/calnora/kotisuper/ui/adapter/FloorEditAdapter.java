/*
 * Edits a list of floors, one row each with Edit and Delete buttons. Edit opens Rename_dialog,
 * which checks the new name and saves it through DataManage.updateFloor. Delete opens Del_dialog,
 * which calls DataManage.delFloor. After a successful delete, it rewrites every floor's index in
 * floorList order through updateDSLIndex. Both dialogs refresh the list with notifyDataSetChanged
 * only when the DataManage call reports success.
 */
package calnora.kotisuper.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.Floor;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.dialog.CustomDialog;

import velsato.android.base.util.NullUtils;

public class FloorEditAdapter extends BaseAdapter
{
    private static final String TAG = "FloorEditAdapter";
    private Context context;
    private List<Floor> floorList;

    public FloorEditAdapter(Context c, List<Floor> l)
    {
        context = c;
        floorList = l;
    }

    /**
     * Replaces the list without notifying the view.
     */
    public void setFloorList(List<Floor> floorList) {
        this.floorList = floorList;
    }

    @Override
    public int getCount()
    {
        return floorList.size();
    }

    @Override
    public Object getItem(int pos)
    {
        return floorList.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup vg)
    {
        final Floor floor = floorList.get(pos);
        ViewHolder holder;

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.floor_edit_listview_item, null);
            holder = new ViewHolder();
            holder.flvLL = (LinearLayout)v.findViewById(R.id.flv_ll);
            holder.flvName = (TextView)v.findViewById(R.id.flv_name);
            holder.flvEdit = (Button)v.findViewById(R.id.flv_edit);
            holder.flvDel = (Button)v.findViewById(R.id.flv_delete);
            v.setTag(holder);
        }else {
            holder = (ViewHolder)v.getTag();
        }
        // The row height scales with screen height. For example, windowsH 2048 gives 150 px and
        // 1024 gives 75.
        LinearLayout.LayoutParams top_allparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (Parameter.windowsH*150)/2048);
        holder.flvLL.setLayoutParams(top_allparams);
        holder.flvName.setText(floor.name);
        holder.flvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Rename_dialog dialog = new Rename_dialog(context,floor, true, false, true, true, true);
                dialog.show();
            }
        });
        holder.flvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Del_dialog delDialog = new Del_dialog(context, false, true, false, true, true, pos);
                // Labels the left button "no" and the right button "yes". This matches Del_dialog,
                // where the left button cancels and the right button deletes.
                delDialog.mLefterBtn.setText(R.string.no);
                delDialog.right_button.setText(R.string.yes);
                delDialog.show();
            }
        });
        v.setBackgroundColor(context.getResources().getColor(R.color.lightsteelblue));
        return v;
    }

    static class ViewHolder{
        LinearLayout flvLL;
        TextView flvName;
        Button flvEdit;
        Button flvDel;
    }

    class Rename_dialog extends CustomDialog {
        private Floor floor;
        public Rename_dialog(Context context, Floor floor, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt) {
            super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
            this.floor = floor;
            mTitle.setText(R.string.rename_floor);
            mEditText.setText(floor.name);
        }
        @Override
        protected void performLeftBtn()
        {
            String fname = mEditText.getText().toString().trim();
            if (floor.name.equals(fname)) {
                dismiss();
            }else if (DataManage.isSameNameOfFloor(fname)) {
                mEditText.setText("");
                mEditText.setHint(R.string.duplicate_name);
            }else if (NullUtils.isEmpty(fname)) {
                mEditText.setHint(R.string.floor_name);
            }else {
                // The name is set on the shared Floor object before the save. If updateFloor
                // returns 0 or less, the object keeps the new name and the dialog stays open.
                floor.name = fname;
                long rowId = DataManage.updateFloor(floor);
                if (rowId > 0) {
                    this.dismiss();
                    notifyDataSetChanged();
                }
            }
        }
        @Override
        protected void performRightBtn()
        {
            this.dismiss();
        }
    }

    class Del_dialog extends CustomDialog {
        /**
         * This constructor leaves delPos null, so its right button only dismisses.
         */
        public Del_dialog(Context context, boolean isTitlell,
                          boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
                          boolean isRightBt) {
            super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg,
                    isRightBt);
        }
        Integer delPos;
        private Del_dialog(Context context, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt, int delPos) {
            super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
            this.delPos=delPos;
            // Reads the name at construction time, so delPos must be a valid index in floorList.
            mMessage.setText(context.getString(R.string.is_del_item) + floorList.get(delPos).name);
        }

        @Override
        protected void performLeftBtn()
        {
            this.dismiss();
        }

        @Override
        protected void performRightBtn()
        {
            if (delPos != null) {
                boolean bool = DataManage.delFloor(floorList.get(delPos));
                if (bool) {
                    this.dismiss();
                    // Renumbers floorList as it stands after delFloor, using 1-based indexes. For
                    // example, floors A, B and C get 1, 2 and 3. The third argument, 4, is passed
                    // to every call.
                    for (int i=0; i < floorList.size(); i++) {
                        Floor floor = floorList.get(i);
                        DataManage.updateDSLIndex(floor.guid, i+1, 4);
                    }
                    notifyDataSetChanged();
                }
            }else {
                this.dismiss();
            }
        }
    }
}
