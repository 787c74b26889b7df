/*
 * Holds one gateway model's feature switches and device limit, read through getters by callers. It
 * also starts and stops the defence-state background service whenever the defence switch is set.
 * The field defaults match the full-feature profile that AlmightyType builds for SGW2000. The
 * service flag is static, so every instance shares it. That means setting the defence switch on
 * any instance can stop a service that another instance started.
 */
package calnora.kotisuper.Almighty;

import android.content.Intent;
import android.util.Log;

import calnora.kotisuper.KotiSuperApllication;

public class AlmightyFunction {

    private final static String TAG = "AlmightyFunction";
    /**
     * Tracks whether this class has already started the defence-state service. Only on/off
     * transitions send an Intent, so repeated enables or disables do nothing.
     */
    private static boolean isStart = false;

    public boolean user_remote = true;
    public boolean koti_update = true;
    public boolean defence_function = true;
    public boolean box_function = true;
    public boolean scene_controller = true;
    public boolean uid_confirm = true;
    public int device_num_max = 120;

    public boolean getUserRemote(){
        return this.user_remote;
    }

    public boolean getKotiUpdate(){
        return this.koti_update;
    }

    public boolean getDefenceFunction(){
        return this.defence_function;
    }

    public boolean getBoxFunction(){
        return this.box_function;
    }

    public boolean getSceneController(){
        return this.scene_controller;
    }

    public void setUserRemote(boolean input){
        this.user_remote = input;
        return;
    }

    public void setKotiUpdate(boolean input){
        this.koti_update = input;
        return;
    }

    /**
     * Besides storing the flag, this starts or stops the service. Building a profile with false
     * therefore stops a service that was started earlier.
     */
    public void setDefenceFunction(boolean input){
        this.defence_function = input;
        isStartDefenceStateService(input);
        return;
    }

    public void setBoxFunction(boolean input){
        this.box_function = input;
        return;
    }

    public void setSceneController(boolean input){
        this.scene_controller = input;
        return;
    }

    /**
     * Explicitly targets the app's own package. If the application instance is null, isStart is
     * left unchanged, so a later call with the same flag tries again instead of returning early.
     */
    public void isStartDefenceStateService(boolean flag) {
        Intent intent = new Intent();
        intent.setAction("calnora.kotisuper.action.DefenceStateService");
        intent.setPackage("calnora.kotisuper");
        if (flag) {
            if (!isStart) {
                if (KotiSuperApllication.getInstance() != null) {
                    isStart = true;
                    Log.i(TAG, "start defenceStateService");
                    KotiSuperApllication.getInstance().startService(intent);
                }
            } else {
                return;
            }
        } else {
            if (isStart) {
                if (KotiSuperApllication.getInstance() != null) {
                    isStart = false;
                    Log.i(TAG, "stop defenceStateService");
                    KotiSuperApllication.getInstance().stopService(intent);
                }
            } else {
                return;
            }
        }
    }

    public boolean isUidConfirm() {
        return uid_confirm;
    }

    public void setUidConfirm(boolean uid_confirm) {
        this.uid_confirm = uid_confirm;
    }

    public int getDeviceNumMax() {
        return device_num_max;
    }

    public void setDeviceNumMax(int device_num_max) {
        this.device_num_max = device_num_max;
    }
}
