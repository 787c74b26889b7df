/*
 * Edits two delay settings, the arming delay and the alarm delay, each with a seek bar whose
 * progress is the value in seconds minus one. On creation the stored values are read from
 * DataManage, and a missing key is inserted with default 5 or 1. The bars and their floating
 * labels are then set from these values. The title bar's right button opens a confirmation dialog.
 * Its right button posts SAVE_DEFENCE_SET_DATA to handler, which writes both values back and posts
 * UPDATE_MSG to Parameter.mHandData.
 */
package calnora.kotisuper.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import calnora.kotisuper.KotiSuperApllication;
import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiConfigure;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.net.DeviceStateUpdatedEvent;
import calnora.kotisuper.net.HistoryAlarmEvent;
import calnora.kotisuper.ui.dialog.CustomDialog;
import calnora.kotisuper.ui.view.layout.TitleBar;

public class DefenceSetting extends TemplateActivity {
	
	public static final int SAVE_DEFENCE_SET_DATA = 0;
	/**
	 * Also posted by DefenceSettingLayout after it saves the same two keys.
	 */
	public static final int UPDATE_MSG = 1;
	
    private Button mSaveBtn;
    private Button mCancelBtn;
    private SeekBar mAlarmSeekBar;
    private SeekBar mArmingSeekBar;
    private TextView mValue1;
    private TextView mValue2;
    private TextView mAlarmTv;
    private TextView mArmingTv;
    /**
     * Pixels of label offset per second of delay, set in initMoveStep and read by both
     * showSeekBarValue methods.
     */
    private float moveStep;
    /**
     * Divisor for moveStep, spreading the usable width over 255 steps.
     */
    private int TOTALDELAYTIME = 255;
    private Context mContext;
    private LinearLayout mLayout; 
    private int defenceArmingDelay = 5;//布防延时
    private int defenceAlarmDelay = 1;//报警延时
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_defence_set);
        mTitleBar.setTitle(R.string.set_defence);
        mContext = this;
        // The order matters: initView sets the bars from the values initData loads, and its label
        // placement needs the moveStep from initMoveStep.
        initData();
        initMoveStep();
        initView();
    }
    
    /**
     * 根据屏幕宽度算出seekBar的移动步长
     */
    private void initMoveStep() {
    	// With windowsW 1080: (1080 - 40) / 255 ≈ 4.078, times 0.85 ≈ 3.467 px per step.
    	moveStep = (float) ((Parameter.windowsW-40.0F)/TOTALDELAYTIME*0.85);
    }
    
    private void initData() {
    	// A load failure is only logged; the lookups below then use whatever DataManage already
    	// holds.
    	try {
			DataManage.loadAllConfigure();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	HiConfigure temp = DataManage.getConfigure("set_defence_delay");
    	if(temp != null) {
    		// Integer.parseInt throws NumberFormatException if the stored text is not a whole
    		// number.
    		defenceArmingDelay = Integer.parseInt(temp.param_value);
    	}else {
			// With no stored entry, "5" is inserted and the field keeps its initial 5, so the
			// screen and the store agree.
			HiConfigure con = new HiConfigure(18,6,"set_defence_delay","int",null,"5",KotiSuperApllication.getInstance().getStr(R.string.set_defence_delay_text));
			DataManage.insertCofigure(con);
		}
    	temp = DataManage.getConfigure("defence_alarm_delay");
    	if(temp != null) {
    		defenceAlarmDelay = Integer.parseInt(temp.param_value);
    	}else {
			HiConfigure con = new HiConfigure(19,6,"defence_alarm_delay","int",null,"1",KotiSuperApllication.getInstance().getStr(R.string.defence_alarm_delay_text));
			DataManage.insertCofigure(con);
		}
    }
    
    private void initView() {
    	mAlarmSeekBar = (SeekBar) findViewById(R.id.seekBar1);
		mArmingSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		mAlarmTv = (TextView) findViewById(R.id.delayTime1);
		mArmingTv = (TextView) findViewById(R.id.delayTime2);
		mValue1 = (TextView) findViewById(R.id.seekbar1_value);
		mValue2 = (TextView) findViewById(R.id.seekbar2_value);
		mAlarmSeekBar.setOnSeekBarChangeListener(new alarmSeekBarChangeListener());
		mArmingSeekBar.setOnSeekBarChangeListener(new armingSeekBarChangeListener());
		// Progress is the delay minus one, so a stored 1 puts the bar at 0 and a stored 5 at 4.
		mAlarmSeekBar.setProgress(defenceAlarmDelay-1);
		mArmingSeekBar.setProgress(defenceArmingDelay-1);
		// Called directly so the labels match the loaded values, not only values from later drags.
		showSeekBarValue1(defenceAlarmDelay-1);
		showSeekBarValue2(defenceArmingDelay-1);
    }
    
    @Override
    public void eventNotifyReceived(String deviceuuid, long deviceid,
    		String vairableUuids, String values) {
    }
    
    @Override
    public void deviceStateUpdated(DeviceStateUpdatedEvent e) {
    	super.deviceStateUpdated(e);
    }    
    
    @Override
    public void historyAlarmReceived(HistoryAlarmEvent e) {
    }
    
    /**
     * 设置标题栏
     * @param titleBar
     */
    @Override
	protected void setupTitleBar(TitleBar titleBar) {
    	titleBar.hideRightBtnRemote(R.string.save_defence_set_data);
		titleBar.setOnTitleClickListener(new TitleBar.OnTitleClickListener() {
			
			@Override
			public void onRightClick() {
				CustomDialog settingFinishDialog = new CustomDialog(
						mContext, false, true, false, true, true) {
					@Override
					protected void performRightBtn() {
						// Only the dialog's right button saves; the left button and a touch
						// outside just close it.
						DefenceSetting.this.handler.sendEmptyMessage(SAVE_DEFENCE_SET_DATA);
						dismiss();
					}

					@Override
					protected void performLeftBtn() {
						dismiss();
					}
				};
				settingFinishDialog.mMessage.setText(R.string.setting_content);
				settingFinishDialog.mLefterBtn.setText(R.string.cancel);
				settingFinishDialog.right_button
						.setText(R.string.reboot_now);
				settingFinishDialog.setCanceledOnTouchOutside(true);
				settingFinishDialog.show();
			}
			
			@Override
			public void onMoreBtClick() {

			}
			
			@Override
			public void onMiddleClick() {
			}
			
			@Override
			public void onLeftClick() {
				DefenceSetting.this.onBackPressed();
			}
		}, true, false, true);
		
	}
    
    /**
	 * 保存设置的data
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_DEFENCE_SET_DATA:
				// The keys are written in order. If only defence_alarm_delay is missing, the
				// arming delay is already saved when the failure tip shows, and UPDATE_MSG is not
				// sent.
				HiConfigure temp = DataManage
						.getConfigure("set_defence_delay");
				if (temp != null) {
					// Progress 4 is stored as "5", the reverse of the minus one applied when
					// loading.
					temp.param_value = Integer
							.toString(mArmingSeekBar
									.getProgress() + 1);
					DataManage
							.updateConfigure(temp, mContext);
					temp = DataManage
							.getConfigure("defence_alarm_delay");
					if (temp != null) {
						temp.param_value = Integer
								.toString(mAlarmSeekBar
										.getProgress() + 1);
						DataManage
								.updateConfigure(temp, mContext);
						// Reached only after both keys were updated.
						Parameter.mHandData.sendEmptyMessage(UPDATE_MSG);
					} else {
						ShowTip
								.showText(
										mContext,
										R.string.set_defence_value_fail);
					}
				} else {
					ShowTip
							.showText(
									mContext,
									R.string.set_defence_value_fail);
				}
				break;
			}
		}
	};
    
    private void showSeekBarValue1(int progress) {
		int seekbarLeft = progress;
		LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// With moveStep ≈ 3.467, progress 29 gives (int) 100.5, a left margin of 100 px.
		paramsStrength.leftMargin = (int)(moveStep * seekbarLeft);
		mValue1.setLayoutParams(paramsStrength);
		// Both labels show progress plus one; mValue1 adds an "s" suffix, mAlarmTv shows the bare
		// number.
		mValue1.setText(Integer.toString(progress + 1)+"s");
		mAlarmTv.setText(Integer.toString(progress + 1));
	}
	
	private void showSeekBarValue2(int progress) {
		int seekbarLeft = progress;
		LinearLayout.LayoutParams paramsStrength = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsStrength.leftMargin = (int)(moveStep * seekbarLeft);
		mValue2.setLayoutParams(paramsStrength);
		mValue2.setText(Integer.toString(progress + 1)+"s");
		mArmingTv.setText(Integer.toString(progress + 1));
	}
	
	private class alarmSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Fires for user drags and for the setProgress calls in initView, keeping the label
			// over the thumb.
			showSeekBarValue1(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	private class armingSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			showSeekBarValue2(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {
	}

}
