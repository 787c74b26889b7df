/*
 * Top status bar that inflates R.layout.statusbar, finds its icons and title, and sizes them from
 * the screen metrics in Parameter. Pages choose which controls appear and route clicks through
 * setOnTitleClickListener. The OnTitleClickListener they pass dispatches by view id to abstract
 * callbacks, while the return icon finishes the hosting activity. The connection icon is not wired
 * here; HiBasePage sets its click handler and changes its image through setConnectionImage. The
 * title size comes from Parameter.TEXTSIZE_24SP, so the screen values must be set before
 * construction.
 */
package calnora.kotisuper.ui.base;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.utils.ScreenUtil;

public class HiStatusBarLayout extends RelativeLayout {
	private static final String TAG = "HiStatusBarLayout";

	public ImageView returnbackIV;
	public LinearLayout statusMiddleLL;
	public TextView titleTV;
	public ImageView connectionIV;// 连接状态

	public ImageView statusDefenceIV;
	public ImageView statusVideoIV;
	public ImageView statusSceneIV;
	public ImageView statusRoomIV;

	public LinearLayout statusLL;

	public HiStatusBarLayout(Context context) throws Settings.SettingNotFoundException {
		super(context);
		Log.i(TAG, "");
		initViews(context);
	}

	/**
	 * 设置标题文本，单行显示，超出部分以省略号结尾
	 * 
	 * @param titleText
	 */
	public void setTitleText(String titleText) {
		// One line capped at 16 ems and cut with a trailing ellipsis; valueOf("END") resolves to
		// TruncateAt.END.
		titleTV.setSingleLine(true);
		titleTV.setMaxEms(16);
		titleTV.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		titleTV.setText(titleText);
		
	}
	
	public void setTitleText(int resId) {
		titleTV.setSingleLine(true);
		titleTV.setMaxEms(16);
		titleTV.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		titleTV.setText(resId);
	}

	public void setReturnVisibity(boolean isVisibity) {
		// A false value uses GONE, so the icon gives up its space, unlike the INVISIBLE used by
		// setOnTitleClickListener.
		returnbackIV.setVisibility(isVisibity == true ? View.VISIBLE : View.GONE);
	}

	public void setDefenceVisibity(boolean isVisibity) {
		statusDefenceIV.setVisibility(isVisibity == true ? View.VISIBLE : View.GONE);
	}

	public void setVideoVisibity(boolean isVisibity) {
		statusVideoIV.setVisibility(isVisibity == true ? View.VISIBLE : View.GONE);
	}

	public void setSceneVisibity(boolean isVisibity) {
		statusSceneIV.setVisibility(isVisibity == true ? View.VISIBLE : View.GONE);
	}

	/**
	 * Changes only the image of statusSceneIV.
	 */
	public void setImage(int id) {
		statusSceneIV.setImageResource(id);
	}
	
	public void setConnectionImage(int id) {
		connectionIV.setImageResource(id);
	}

	private void initViews(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View statusbar = mInflater.inflate(R.layout.statusbar, null);
		this.addView(statusbar);
		// findViewById on this layout searches the inflated child added above, so every id looked
		// up here must exist in R.layout.statusbar.
		statusLL = (LinearLayout) findViewById(R.id.status_ll);
		statusMiddleLL = (LinearLayout) findViewById(R.id.status_middleLL);

		connectionIV = (ImageView) findViewById(R.id.connectionIV);
		returnbackIV = (ImageView) findViewById(R.id.returnbackIV);
		
		statusDefenceIV = (ImageView) findViewById(R.id.status_defencehistoryIV);
		statusVideoIV = (ImageView) findViewById(R.id.status_videoIV);
		statusSceneIV = (ImageView) findViewById(R.id.status_sceneIV);

		statusRoomIV = (ImageView) findViewById(R.id.status_roomselectIV);

		titleTV = (TextView) findViewById(R.id.status_text);
		// The float is cast to int before use as pixels, so 26*0.6667 = 17.33 becomes 17 px.
		titleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Parameter.TEXTSIZE_24SP);

		// 状态栏背景
		ScreenUtil.setllViewSizeInScreen(statusLL, 2048, 205);
		// 房间选择图标
		ScreenUtil.setllViewSizeInScreen(statusRoomIV, 100, 100);
		// 网络状态指示图标
		ScreenUtil.setllViewSizeInScreen(connectionIV, 140, 140);
		// 返回按钮
		ScreenUtil.setllViewSizeInScreen(returnbackIV, 140, 140);
		// 报警按钮
		ScreenUtil.setllViewSizeInScreen(statusDefenceIV, 140, 140);
		// 视频按钮
		ScreenUtil.setllViewSizeInScreen(statusVideoIV, 140, 140);
		// 场景按钮
		ScreenUtil.setllViewSizeInScreen(statusSceneIV, 140, 140);

		// The first two icons get left padding and the other three right padding, each 10/2048 of
		// the screen width: 1080*10/2048 = 5 px.
		connectionIV.setPadding(Parameter.SCREEN_WIDTH * 10 / 2048, 0, 0, 0);
		returnbackIV.setPadding(Parameter.SCREEN_WIDTH * 10 / 2048, 0, 0, 0);
		statusDefenceIV.setPadding(0, 0, Parameter.SCREEN_WIDTH * 10 / 2048, 0);
		statusVideoIV.setPadding(0, 0, Parameter.SCREEN_WIDTH * 10 / 2048, 0);
		statusSceneIV.setPadding(0, 0, Parameter.SCREEN_WIDTH * 10 / 2048, 0);
	}

	/**
	 * Dispatches by the id of the clicked view; the return icon is handled here, and other ids
	 * such as connectionIV fall through with no action.
	 */
	public abstract static class OnTitleClickListener implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.returnbackIV:
					onReturnClick(v);
					break;

				case R.id.status_middleLL:
					onRoomSelectClick();
					break;
				case R.id.status_defencehistoryIV:
					onDefenceClick();
					break;
				case R.id.status_videoIV:
					onVideoClick();
					break;
				case R.id.status_sceneIV:
					onSceneClick();
					break;
			}

		}

		public abstract void onRoomSelectClick();

		public abstract void onDefenceClick();

		public abstract void onVideoClick();

		public abstract void onSceneClick();

		/**
		 * Finishes only when the view's context is an Activity; with a wrapped context the screen
		 * stays open.
		 */
		private void onReturnClick(View v) {
			Context context = v.getContext();
			if (context instanceof Activity) {
				((Activity) context).finish();
			}

		}

	}

	/**
	 * Each control is wired and shown only when its flag asks for it, and hidden controls use
	 * INVISIBLE and keep their space. The exception is the room icon, which is GONE on the home
	 * page, where the middle area also gets no listener, so onRoomSelectClick never fires there.
	 */
	public void setOnTitleClickListener(OnTitleClickListener listener,
			boolean isShowReturnBack, boolean isHomePage, boolean isHaveDefence, boolean isHaveVideo, boolean isHaveScene) {
		if (isShowReturnBack) {
			returnbackIV.setOnClickListener(listener);
			returnbackIV.setVisibility(View.VISIBLE);
		} else {
			returnbackIV.setVisibility(View.INVISIBLE);
		}

		if (!isHomePage) {
			statusMiddleLL.setOnClickListener(listener);
			statusRoomIV.setVisibility(View.VISIBLE);
		} else {
			statusRoomIV.setVisibility(View.GONE);
		}

		if (isHaveDefence) {
			statusDefenceIV.setOnClickListener(listener);
			statusDefenceIV.setVisibility(View.VISIBLE);
		} else {
			statusDefenceIV.setVisibility(View.INVISIBLE);
		}
		if (isHaveVideo) {
			statusVideoIV.setOnClickListener(listener);
			statusVideoIV.setVisibility(View.VISIBLE);
		} else {
			statusVideoIV.setVisibility(View.INVISIBLE);
		}

		if (isHaveScene) {
			statusSceneIV.setOnClickListener(listener);
			statusSceneIV.setVisibility(View.VISIBLE);
		} else {
			statusSceneIV.setVisibility(View.INVISIBLE);
		}
	}

}
