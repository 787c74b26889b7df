/*
 * Broadcast receiver that, on any intent, reads the access token from the SDK held in Parameter,
 * sets that token string back on the SDK, and then opens the video control screen by its action
 * name.
 */
package calnora.kotisuper.ysy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.videogo.openapi.bean.EZAccessToken;

import calnora.kotisuper.macro.Parameter;

public class LoginYsySuccessReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		//更新accessToken  
		Log.i("aa", "11-收到LoginYsySuccessReceiver");
		 EZAccessToken token = Parameter.mEZOpenSDK.getEZAccessToken();  
	        Parameter.mEZOpenSDK.setAccessToken(token.getAccessToken());   
	        //token更新完成，进入视频控制界面  
	        Intent intentnext=new Intent("calnora.kotisuper.action.VideoControll");
			// A receiver's context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			intentnext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentnext);
	        
	}

}
