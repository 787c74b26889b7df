/*
 * Embeds the delay-setting layout in a SystemSetting screen as a FrameLayout. Both bars start at
 * progress 29, shown as 30, instead of stored values. Cancel posts ENTER_SEARCH_UI to the handler
 * given through setHandler. Save opens a host password dialog that is handed mHandler; when
 * mHandler gets code 212, it writes both bars to DataManage, posts UPDATE_MSG and shows a finished
 * dialog wired to the outer handler. setHandler must be called before Cancel is tapped or the
 * finished dialog is shown.
 */
package calnora.kotisuper.ui.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiConfigure;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.dialog.HostPwdDialog1;
import calnora.kotisuper.ui.dialog.SettingFinishedDialog;

/**
 * 防盗设防延时设置、入侵警报延时设置
 */
public class DefenceSettingLayout extends FrameLayout implements
		View.OnClickListener {

	private SystemSetting mContext;
	private LinearLayout mLayout; 
	private SeekBar mDenfAreaSeekBar;//设防延时
	private SeekBar mArmingSeekBar;//警报延时
	private TextView mValue1;
	private TextView mDenfAreaTv;
	private TextView mArmingTv;
	private Button mSaveBtn;
	private Button mCancelBtn;
	private int moveStep;
	private int defAreaDelayTime = 29;
	private int armingDelayTime = 29;
	private int TOTALDELAYTIME = 255;
	/**
	 * Outer screen's handler, null until setHandler is called.
	 */
	private Handler handler;
	/**
	 * The only message code mHandler reacts to.
	 */
	private static final int SYS_DEFENCE_FLAG = 212;//防盗延时设置
	public static final int ENTER_SEARCH_UI = 7;//切换到区域搜索界面
	
	public DefenceSettingLayout(SystemSetting context) {
		super(context);
		mContext = context;
		mLayout = (LinearLayout) LinearLayout.inflate(context,
				R.layout.info_defence_set, null);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.addView(mLayout, layoutParams);
		initMoveStep();
		initView();
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 根据屏幕宽度算出seekBar的移动步长
	 */
	private void initMoveStep() {
		// Whole pixels per step from integer division: windowsW 1080 gives 1040 / 255 = 4.
		moveStep = ((Parameter.windowsW-40)/TOTALDELAYTIME);
	}
	
	private void initView() {
		mSaveBtn = (Button) mLayout.findViewById(R.id.save);
		mCancelBtn = (Button) mLayout.findViewById(R.id.cancel);
		mDenfAreaSeekBar = (SeekBar) mLayout.findViewById(R.id.seekBar1);
		mArmingSeekBar = (SeekBar) mLayout.findViewById(R.id.seekBar2);
		mDenfAreaTv = (TextView) mLayout.findViewById(R.id.delayTime1);
		mArmingTv = (TextView) mLayout.findViewById(R.id.delayTime2);
		mValue1 = (TextView) mLayout.findViewById(R.id.seekbar1_value);
		mSaveBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mDenfAreaSeekBar.setOnSeekBarChangeListener(new denfAreaSeekBarChangeListener());
		mArmingSeekBar.setOnSeekBarChangeListener(new armingSeekBarChangeListener());
		// Fixed start of 29, so both bars show 30 whatever is stored.
		mDenfAreaSeekBar.setProgress(defAreaDelayTime);
		mArmingSeekBar.setProgress(armingDelayTime);
		showSeekBarValue(29);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel:
			// Leaves the page by asking the outer handler to switch to the search screen; nothing
			// is saved.
			handler.sendEmptyMessage(ENTER_SEARCH_UI);
			break;
		case R.id.save:
			// Saving waits for the host password dialog, which reports back through mHandler.
			startDialog("SYS_DEFENCE");
			break;
		}
	}

	/**
	 * 打开主机密码的dialog
	 */
	private void startDialog(String type) {
		HostPwdDialog1 dialog = new HostPwdDialog1(mContext, type,mHandler);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The dialog scales with the screen: 871 px wide on a 1440 px width, 923 px high on a 2048
		// px height.
		lp.width = Parameter.windowsW*871/1440;
        lp.height = Parameter.windowsH*923/2048;
        dialogWindow.setAttributes(lp);
		dialog.show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SYS_DEFENCE_FLAG:
				// the password matched: the delays are stored and uploaded, as DefenceSetting does
				saveDelay("set_defence_delay", mDenfAreaSeekBar);
				saveDelay("defence_alarm_delay", mArmingSeekBar);
				Parameter.mHandData.sendEmptyMessage(DefenceSetting.UPDATE_MSG);
				SettingFinishedDialog finishedDialog = new SettingFinishedDialog(
						mContext) {

					@Override
					protected void cancelDialog() {
						dismiss();
					}
				};
				// The finished dialog gets the outer handler, not mHandler.
				finishedDialog.setHandler(handler);
				finishedDialog.show();
				break;
			}
		}
	};
	
	private void saveDelay(String name, SeekBar bar) {
		HiConfigure delay = DataManage.getConfigure(name);
		// A missing key is skipped without notice, and the caller still posts UPDATE_MSG.
		if (delay != null) {
			// Stores progress plus one, so progress 29 is saved as "30".
			delay.param_value = Integer.toString(bar.getProgress() + 1);
			DataManage.updateConfigure(delay, mContext);
		}
	}

	/**
	 * @param position
	 *            seekBar 拖动位置的值 更新seekBar上值的显示
	 */
	private void showSeekBarValue(int position) {
		int progress = position + 1;
		int seekbarLeft = progress;
		LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Position 29 on a 1080 px screen gives progress 30, a margin of 4 * 30 + 20 = 140 px and
		// the text "30".
		paramsStrength.leftMargin = moveStep * seekbarLeft+20;
		mValue1.setLayoutParams(paramsStrength);
		mValue1.setText(Integer.toString(progress));
	}

	private class armingSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mArmingTv.setText(Integer.toString(progress + 1));
			// Only this bar moves the shared mValue1 label; the other bar's listener just updates
			// its own number.
			showSeekBarValue(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	private class denfAreaSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			mDenfAreaTv.setText(Integer.toString(progress + 1));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}
}
