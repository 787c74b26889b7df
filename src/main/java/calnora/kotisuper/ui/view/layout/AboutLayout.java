/*
 * Shows the app's about screen inside a SystemSetting activity: the constructor inflates
 * infoaboutus, then adapterWindowSize scales paddings and text sizes by Parameter.scaleX and
 * scaleY, fills in the version text and wires the update button. The button shows a loading
 * indicator, starts UpdataService and registers this layout as its callback, and checkFinish later
 * hides the indicator and reports the result.
 */
package calnora.kotisuper.ui.view.layout;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.Parameter;
import calnora.kotisuper.macro.ShowTip;
import calnora.kotisuper.service.UpdataService;
import calnora.kotisuper.ui.activity.SystemSetting;

public class AboutLayout extends FrameLayout implements UpdataService.UpdateCallBack{
	private static final String TAG ="AboutLayout";
	private SystemSetting mContext;
	private LinearLayout mLayout;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private Button check_update_bt;

	public AboutLayout(SystemSetting context) {
		super(context);
		mContext = context;
		android.widget.FrameLayout.LayoutParams param =
				new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLayout = (LinearLayout)LinearLayout.inflate(mContext, R.layout.infoaboutus, null);
		addView(mLayout, param);
		// Must run after addView, because its findViewById calls search this layout's children.
		adapterWindowSize();
	}
	
	private void adapterWindowSize(){
		LinearLayout about = (LinearLayout)findViewById(R.id.about);
		text1 = (TextView)findViewById(R.id.text1);
		text2 = (TextView)findViewById(R.id.text2);
		text3 = (TextView)findViewById(R.id.text3);
		check_update_bt = (Button)findViewById(R.id.check_update_bt);
		mLayout.setPadding((int)(20*Parameter.scaleX),(int)(20*Parameter.scaleY), 
				(int)(20*Parameter.scaleX), (int)(40*Parameter.scaleY));
		text1.setPadding((int)(40*Parameter.scaleX), 0,0,(int)(10*Parameter.scaleY));
		// Sizes are raw pixels: with a scaleX of 1.5, text1 is 75 px and text2 60 px.
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(50*Parameter.scaleX));
		text2.setPadding((int)(40*Parameter.scaleX),(int)(20*Parameter.scaleY),0,0);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(40*Parameter.scaleX));
		text3.setPadding((int)(40*Parameter.scaleX), (int)(10*Parameter.scaleY), 0,0);
		text3.setGravity(Gravity.CENTER_HORIZONTAL);
		text3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(36*Parameter.scaleX));
		setVersion();
		check_update_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.showLoding (mContext.getString (R.string.wait_check_updateing), null);
				UpdataService.startService(mContext);
				UpdataService.setCallBack(AboutLayout.this);
				
			}
		});
	}
	
	private void setVersion(){
		PackageManager manager = mContext.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The versioninfo string serves as the format pattern, with the package's versionName
		// filling its placeholder.
		String ver = String.format(mContext.getString(R.string.versioninfo), info.versionName);
		text2.setText(ver);
	}

	@Override
	public void checkFinish(boolean isNetWorkFine, boolean isLastest) {
		mContext.hideLoding ();
		Log.i(TAG, "Is the lastest version ? " + isLastest);
		// A missing network shows one message and an up-to-date app another; when the network
		// works and a newer version exists, no dialog is shown here.
		if(!isNetWorkFine)ShowTip.showMessageDialog(mContext, R.string.network_unavailable);
		else if(isLastest)ShowTip.showMessageDialog(mContext, R.string.lastest_version_app);
		
	}
}
