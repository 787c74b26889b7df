/*
 * Right-hand side bar that inflates R.layout.rightbar and sizes its parts from the screen
 * dimensions in Parameter. Two panels, hiright_ll and hiright_unshow_ll, are switched by the show
 * and unshow buttons through OnRightClickListener. setOnRightClickListener either wires those
 * buttons or hides both panels.
 */
package calnora.kotisuper.ui.base;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.ScreenUtil;

public class HiRightLayout extends RelativeLayout {
	private static final String TAG = "HiRightLayout";

	public ListView listView;
	public Button hiright_showBT;
	public Button hiright_unshowBT;
	/**
	 * Static so that the static nested listener can reach them; each new HiRightLayout overwrites
	 * them, so the listener acts on the most recently built bar.
	 */
	public static LinearLayout hiright_ll;
	public static LinearLayout hiright_unshow_ll;
	public static LinearLayout hiright_ll2;

	public HiRightLayout(Context context) throws Settings.SettingNotFoundException {
		super(context);
		initViews(context);
	}

	public void initViews(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rightbar = mInflater.inflate(R.layout.rightbar, null);
		this.addView(rightbar);
		hiright_ll = (LinearLayout) rightbar.findViewById(R.id.hiright_ll);
		hiright_ll2 = (LinearLayout) rightbar.findViewById(R.id.hiright_ll2);
		hiright_showBT = (Button) rightbar.findViewById(R.id.hiright_showBT);
		hiright_unshowBT = (Button) rightbar.findViewById(R.id.hiright_unshowBT);
		hiright_unshow_ll = (LinearLayout) rightbar.findViewById(R.id.hiright__unshow_ll);
		// Height scales a 1127-of-1440 reference; on a screen 1920 px high this is 1920*1127/1440
		// = 1502 px after integer division.
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				Parameter.SCREEN_HEIGHT * 1127 / 1440);
		hiright_unshow_ll.setLayoutParams(lp0);
		listView = (ListView) rightbar.findViewById(R.id.hiright_listview);
		// Width is 250/2048 of the screen width, for example 1080*250/2048 = 131 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Parameter.SCREEN_WIDTH * 250 / 2048,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		listView.setLayoutParams(lp);
		listView.setPadding(0, Parameter.SCREEN_HEIGHT * 10 / 1440, 0, 0);
		ScreenUtil.setllViewSizeInScreen(hiright_ll, 342, 1127);
		ScreenUtil.setllViewSizeInScreen(hiright_ll2, 342, 994);
		ScreenUtil.setllViewSizeInScreen(hiright_showBT, 72, 133);
		ScreenUtil.setllViewSizeInScreen(hiright_unshowBT, 72, 133);
	}

	/**
	 * A click on hiright_showBT shows the unshow panel and hides the main one, and
	 * hiright_unshowBT does the reverse; other ids are ignored. Subclasses supply listViewClick,
	 * which this class does not call.
	 */
	public abstract static class OnRightClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.hiright_showBT:
					hiright_ll.setVisibility(View.GONE);
					hiright_unshow_ll.setVisibility(View.VISIBLE);
					Log.i(TAG, "11111");
					break;
				case R.id.hiright_unshowBT:
					hiright_ll.setVisibility(View.VISIBLE);
					hiright_unshow_ll.setVisibility(View.GONE);

					Log.i(TAG, "22222");
					break;
			}
		}

		public abstract void listViewClick();

	}

	/**
	 * When hasSwitch is false, both panels are hidden instead of the buttons being wired, and
	 * isNoData hides them in either case. INVISIBLE keeps their space in the layout.
	 */
	public void setOnRightClickListener(OnRightClickListener listener, boolean hasSwitch, boolean isNoData) {
		if (hasSwitch) {
			hiright_showBT.setOnClickListener(listener);
			hiright_unshowBT.setOnClickListener(listener);
		} else {
			hiright_ll.setVisibility(View.INVISIBLE);
			hiright_unshow_ll.setVisibility(View.INVISIBLE);
		}

		if (isNoData) {
			hiright_ll.setVisibility(View.INVISIBLE);
			hiright_unshow_ll.setVisibility(View.INVISIBLE);
		}
	}
}
