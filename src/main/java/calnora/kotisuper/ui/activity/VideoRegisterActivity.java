/*
 * Shows the registration screen. The title is first set to a registration string, then replaced in
 * each onResume by the current server's name, or by the app name when no server is selected. The
 * title-bar, tip-view and event hooks that TemplateActivity requires are left empty.
 */
package calnora.kotisuper.ui.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.ui.view.layout.TitleBar;

public class VideoRegisterActivity extends TemplateActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_register_activity);
		initView();
	}
	
	private void initView() {
		mTitleBar.setTitle(R.string.js_remote_register);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Parameter.curServer == null)
			mTitleBar.setTitle(R.string.app_name);
		else
			mTitleBar.setTitle(Parameter.curServer.name);
	}
	
	@Override
	protected void setupTitleBar(TitleBar mTitleBar) {
		// nothing
	}

	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt, TextView tip_tv) {
		// nothing
	}

	@Override
	public void eventNotifyReceived(String uuid, long nSeq, String type, String value) {
		
	}
}
