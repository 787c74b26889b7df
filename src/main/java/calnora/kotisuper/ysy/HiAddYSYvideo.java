/*
 * Screen built on TemplateActivity that, when created, only stores the shared EzvizAPI instance in
 * a field. Its title bar, tip view and event callbacks are left empty.
 */
package calnora.kotisuper.ysy;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.videogo.openapi.EzvizAPI;

import calnora.kotisuper.base.activity.TemplateActivity;
import calnora.kotisuper.ui.view.layout.TitleBar;

public class HiAddYSYvideo extends TemplateActivity{
	/**
	 * Stays null until onCreate calls initData, and nothing else in this class reads it.
	 */
	private EzvizAPI mEzvizAPI=null;
	private void initData(){
		mEzvizAPI=EzvizAPI.getInstance();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The superclass setup runs before initData, so the field is assigned only after it
		// returns.
		super.onCreate(savedInstanceState);
		initData();
	}

	@Override
	protected void setupTitleBar(TitleBar titleBar) {
	}

	@Override
	protected void setTipView(Button tip_left_bt, Button tip_right_bt,
			TextView tip_tv) {
		
	}

	@Override
	public void eventNotifyReceived(String eventID, long timeStamp,
			String mode, String state) {
		
	}

}
