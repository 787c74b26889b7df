/*
 * Abstract base for a dialog that shows a caller-supplied ListAdapter in list_lv and hands each
 * item tap to the subclass's performItemClick.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import calnora.kotisuper.R;

public abstract class ListViewDialog extends BaseDialog implements AdapterView.OnItemClickListener{

    protected ListView list_lv;
    ListAdapter adapter;
    /**
     * Only this constructor sets the layout and the list. Called on its own, the (context, theme)
     * constructor leaves list_lv null and sets no content view.
     */
    public ListViewDialog(Context context,ListAdapter adapter) {
        this(context, R.style.Theme_base_Transparent);
        this.adapter = adapter;
        setContentView(R.layout.list_dialog);
        list_lv = (ListView) findViewById(R.id.list_lv);
        list_lv.setAdapter(adapter);
        list_lv.setOnItemClickListener(this);
    }

    public ListViewDialog(Context context, int theme) {
        super(context, theme);
    }
    /**
     * Passes the tap on unchanged, so subclasses don't have to implement OnItemClickListener
     * themselves.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        performItemClick(parent, view, position, id);
    }

    protected abstract void performItemClick(AdapterView<?> parent, View view, int position, long id);
}
