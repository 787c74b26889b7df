/*
 * Lists floors for editing: each row shows a floor's name beside an edit button and a delete
 * button, and each button opens a CustomDialog subclass. Rows are recycled through a ViewHolder
 * kept in the view's tag, so the row height, the listeners and the background are set again on
 * every bind. Rename_dialog checks the new name against the current name, against existing names
 * and for emptiness before writing through DataManage. Del_dialog deletes through DataManage and
 * then renumbers the floors in list order. Both redraw the adapter only after a successful
 * database write.
 */
package calnora.kotisuper.adapter;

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

public class FloorEditAdapter extends BaseAdapter {
    private static final String TAG = FloorEditAdapter.class.getSimpleName();
    private Context context;
    private List<Floor> floorList;

    /**
     * Replaces the list reference without calling notifyDataSetChanged; the caller must refresh.
     */
    public void setFloorList(List<Floor> floorList) {
        this.floorList = floorList;
    }

    public FloorEditAdapter(Context context, List<Floor> floorList) {
        this.context = context;
        this.floorList = floorList;
    }

    @Override
    public int getCount() {
        return floorList.size();
    }

    @Override
    public Object getItem(int position) {
        return floorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Floor floor = floorList.get(position);
        ViewHolder viewHolder;
        // A new row is inflated and its child lookups are cached in a ViewHolder; a recycled row
        // reuses the holder from its tag. This relies on every row coming from the same layout.
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.floor_edit_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.flvLL = (LinearLayout) convertView.findViewById(R.id.flv_ll);
            viewHolder.flvName = (TextView) convertView.findViewById(R.id.flv_name);
            viewHolder.flvEdit = (Button) convertView.findViewById(R.id.flv_edit);
            viewHolder.flvDel = (Button) convertView.findViewById(R.id.flv_delete);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row height scales with window width: a width of 2048 gives 150 px, and 1080 gives
        // 1080*150/2048 = 79 px after integer division.
        LinearLayout.LayoutParams top_allparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Parameter.WINDOWS_WIDTH*150/2048);
        viewHolder.flvLL.setLayoutParams(top_allparams);
        viewHolder.flvName.setText(floor.name);
        // Listeners are set on every bind because a recycled row would otherwise keep the previous
        // floor's listeners; floor and position are captured as final for the callbacks.
        viewHolder.flvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Rename_dialog dialog = new Rename_dialog(context, floor, true, false, true, true, true);
                dialog.show();
            }
        });
        viewHolder.flvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor that takes a position is used so delPos is set. The buttons are
                // relabelled so the left one ("no") cancels and the right one ("yes") deletes.
                Del_dialog delDialog = new Del_dialog(context, false, true, false, true, true, position);
                delDialog.mLefterBtn.setText(R.string.no);
                delDialog.right_button.setText(R.string.yes);
                delDialog.show();
            }
        });
        convertView.setBackgroundColor(context.getResources().getColor(R.color.lightsteelblue));
        return convertView;
    }

    static class ViewHolder{
        LinearLayout flvLL;
        TextView flvName;
        Button flvEdit;
        Button flvDel;
    }

    /**
     * The left button commits the new name and the right button cancels; the field starts with the
     * current name.
     */
    class Rename_dialog extends CustomDialog {
        private Floor floor;

        public Rename_dialog(Context context, Floor floor, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt) {
            super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
            this.floor = floor;
            mTitle.setText(R.string.rename_floor);
            mEditText.setText(floor.name);
        }

        @Override
        protected void performLeftBtn() {
            // The trimmed text is compared with the current name first, so keeping the same name
            // closes the dialog with no write and no duplicate check.
            String text = mEditText.getText().toString().trim();
            if (floor.name.equals(text)){
                this.dismiss();
            }else {
                // On a duplicate name the field is cleared so its hint can show the duplicate
                // message, and the dialog stays open.
                if (DataManage.isSameNameOfFloor(text)){
                    mEditText.setText("");
                    mEditText.setHint(R.string.duplicate_name);
                }else{
                    // The empty check runs only after the duplicate check; an empty name restores
                    // the floor-name hint and keeps the dialog open.
                    if (NullUtils.isEmpty(text)){
                        mEditText.setHint(R.string.floor_name);
                    }else{
                        // The name is assigned to the Floor object before the write. The dialog
                        // closes and the list redraws only when updateFloor reports a count above
                        // zero.
                        floor.name = text;
                        if (DataManage.updateFloor(floor) > 0){
                            this.dismiss();
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        protected void performRightBtn() {
            this.dismiss();
        }
    }


    class Del_dialog extends CustomDialog{
        /**
         * delPos stays null when the public constructor is used; pressing the right button then
         * only closes the dialog.
         */
        Integer delPos;
        public Del_dialog(Context context, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt) {
            super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
        }

        private Del_dialog(Context context, boolean isTitlell, boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg, boolean isRightBt, int delPos) {
            super(context, isTitlell, isMessageTv, isContentEt, isVerLineMsg, isRightBt);
            this.delPos = delPos;
            // The prompt is the is_del_item string followed by the floor's name, read when the
            // dialog is built.
            mMessage.setText(context.getString(R.string.is_del_item) + floorList.get(delPos).name);
        }

        @Override
        protected void performLeftBtn() {
            this.dismiss();
        }

        @Override
        protected void performRightBtn() {
            if (delPos != null){
                boolean isDel = DataManage.delFloor(floorList.get(delPos));
                if (isDel){
                    this.dismiss();
                    // Renumbers every floor in floorList with 1-based indices in list order: three
                    // floors get 1, 2 and 3.
                    for (int i = 0; i < floorList.size(); i++) {
                        DataManage.updateDSLIndex(floorList.get(i).guid, i + 1, 4);
                    }
                    notifyDataSetChanged();
                }
            }else{
                this.dismiss();
            }
        }
    }

}
