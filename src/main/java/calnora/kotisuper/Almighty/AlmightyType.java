/*
 * Chooses a feature profile for the currently selected gateway. It reads characters 4 to 6 of
 * Parameter.curServer.uuid and builds a fresh AlmightyFunction with that model's switches and
 * device limit. Each call creates a new object. Because the factories call setDefenceFunction,
 * each call also starts or stops the defence-state service. The uuid must be at least 7 characters
 * long, or substring throws.
 */
package calnora.kotisuper.Almighty;

import android.util.Log;

import calnora.kotisuper.macro.Parameter;

public class AlmightyType {
    static public String SGW1000 = "SGW1000";
    static public String SGW1000S = "SGW1000S";
    static public String SGW1000SP = "SGW1000SP";
    static public String SGW2000 = "SGW2000";

    /**
     * Uses the model code to pick a profile: "111" gives the SGW1000S profile and "115" gives the
     * SGW1000SP profile. Any other code, or no current server, falls back to SGW2000. For example,
     * a uuid "ABCD115XYZ" has substring(4,7) equal to "115", so it gets the SP profile with scenes
     * and uid confirmation on and 60 devices.
     */
    public static AlmightyFunction getAlmighty(){
        if(Parameter.curServer != null){
            Log.i("aa","11-getAlmighty-Parameter.curServer.uuid = " + Parameter.curServer.uuid);
            if(isSGW1000S()){
                Log.i("aa","11-getAlmighty-2代");
                return SGW1000SDATA();
            }
            else if(isSGW1000SP()){
                Log.i("aa","11-getAlmighty-2.5代");
                return SGW1000SPDATA();
            }
        }
        Log.i("aa","11-getAlmighty-3代");
        return SGW2000DATA();
    }

    /**
     * Tests the same code "111" as isSGW1000S, so both return true for the same gateway.
     */
    public static boolean isSGW1000(){
        if(Parameter.curServer != null)
            if("111".equals(Parameter.curServer.uuid.substring(4,7)))
                return true;
        return false;
    }

    public static boolean isSGW1000S(){
        if(Parameter.curServer != null)
            if("111".equals(Parameter.curServer.uuid.substring(4,7)))
                return true;
        return false;
    }

    public static boolean isSGW1000SP(){
        if(Parameter.curServer != null)
            if("115".equals(Parameter.curServer.uuid.substring(4,7)))
                return true;
        return false;
    }

    /**
     * getAlmighty does not call this. It reaches the SGW2000 profile by default rather than by
     * matching "114".
     */
    public static boolean isSGW2000(){
        if(Parameter.curServer != null){
            Log.i("aa","11-Parameter.curServer.uuid.substring(4,7) = " + Parameter.curServer.uuid.substring(4,7));
            if("114".equals(Parameter.curServer.uuid.substring(4,7)))
                return true;
        }
        return false;
    }

    /**
     * Every feature is off and the device limit is 60. The setDefenceFunction(false) call stops
     * the defence-state service if this class had started it.
     */
    private static AlmightyFunction SGW1000SDATA(){
        AlmightyFunction almightyFunction = new AlmightyFunction();
        almightyFunction.setBoxFunction(false);
        almightyFunction.setDefenceFunction(false);
        almightyFunction.setKotiUpdate(false);
        almightyFunction.setSceneController(false);
        almightyFunction.setUserRemote(false);
        almightyFunction.setUidConfirm(false);
        almightyFunction.setDeviceNumMax(60);
        return almightyFunction;
    }

    /**
     * Differs from the SGW1000S profile only in turning on the scene controller and uid
     * confirmation.
     */
    private static AlmightyFunction SGW1000SPDATA(){
        AlmightyFunction almightyFunction = new AlmightyFunction();
        almightyFunction.setBoxFunction(false);
        almightyFunction.setDefenceFunction(false);
        almightyFunction.setKotiUpdate(false);
        almightyFunction.setSceneController(true);
        almightyFunction.setUserRemote(false);
        almightyFunction.setUidConfirm(true);
        almightyFunction.setDeviceNumMax(60);
        return almightyFunction;
    }

    /**
     * Public because it is also the fallback profile. It turns every feature on, so building it
     * starts the defence-state service if it isn't already running.
     */
    public static AlmightyFunction SGW2000DATA(){
        AlmightyFunction almightyFunction = new AlmightyFunction();
        almightyFunction.setBoxFunction(true);
        almightyFunction.setDefenceFunction(true);
        almightyFunction.setKotiUpdate(true);
        almightyFunction.setSceneController(true);
        almightyFunction.setUserRemote(true);
        almightyFunction.setUidConfirm(true);
        almightyFunction.setDeviceNumMax(120);
        return almightyFunction;
    }
}
