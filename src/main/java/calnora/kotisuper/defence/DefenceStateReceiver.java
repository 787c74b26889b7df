/*
 * Stops the alarm sound once no defence area is still in the alarm state. Each broadcast is acted
 * on only while Parameter.receiverTemp is set. It then reloads every defence area and checks its
 * value against DefenceState.ALARM. If none match and audio is marked as playing, it stops the
 * alarm service.
 */
package calnora.kotisuper.defence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import calnora.kotisuper.db.DataManage;
import calnora.kotisuper.db.HiDevice;
import calnora.kotisuper.macro.Parameter;

public class DefenceStateReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Parameter.receiverTemp){
			String alarm_devid = intent.getStringExtra("alarm_devid");
			String alarm_value = intent.getStringExtra("alarm_value");
			
			List<HiDevice> allDefencesList = DataManage.getAllDfenceAreas();
			boolean isAlarmDev = false;
			// A null or empty area list leaves the alarm audio as it is.
			if (allDefencesList != null && allDefencesList.size() > 0) {
				for (HiDevice mDevice : allDefencesList) {
					if(mDevice.value.equals(DefenceState.ALARM)){
						isAlarmDev = true;
					}
				}
				
				// Reached only when every area's value differs from the ALARM code; one alarming
				// area keeps the sound on.
				if(isAlarmDev==false){
					//关闭报警蜂鸣
					if(Parameter.isPlayAlarmAudio){
						stopAlarmAudio(context);
					}
					if( Parameter.isDefenceAlarmDialogShow==true){
					}
				}
			}
		}
		
	}
	
	/**
	 * Uses the receiver's context, since a BroadcastReceiver cannot call stopService itself.
	 */
	public void stopAlarmAudio(Context context){
		Intent intent = new Intent();
		intent.setAction("calnora.kotisuper.action.AlarmService");
		intent.setPackage("calnora.kotisuper");
		context.stopService(intent);
		Parameter.isPlayAlarmAudio = false;
	}
}
