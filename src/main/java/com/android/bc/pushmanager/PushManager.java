/*
 * Decides from a received push intent whether its device is gone or muted here, and if so asks the
 * push server, on a background thread, to stop sending for it. A lookup by handle gives a first
 * answer, which a lookup by a non-empty UID then overrides. Also hands out one shared push
 * adapter.
 */
package com.android.bc.pushmanager;

import android.content.Intent;

import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.example.pushinterface.PushAdapter;

public class PushManager {
    public static final String PUSH_DATA_KEY_TYPE = "PUSH_DATA_KEY_TYPE";
    public static final String PUSH_DATA_TYPE_CHECK = "check_push";
    private static PushAdapter mAdapter = null;

    public static boolean closePushIfDeviceNotExisted(Intent intent) {
        final String uid = intent.getStringExtra("UID");
        final String handle = intent.getStringExtra("handle");
        final String uk = intent.getStringExtra("UK");
        final boolean udpSupport = handle != null &&
                uk != null;
        boolean result;
        int handleInt=-1;
        try{
            // A missing handle, the literal text "null" or text that fails to parse all leave
            // handleInt at -1; for example "12" gives 12 but "abc" gives -1.
            handleInt = ("null".equals(handle)||handle==null) ? -1 : Integer.valueOf(handle);
        }catch(Exception e){
            e.printStackTrace();
        }
        if(udpSupport && -1 != handleInt){
            result = !GlobalAppManager.getInstance().isDeviceExistByHandle(handleInt);
        }
        else{
            result = false;
        }
        if (uid!=null&&uid.length() > 0){
            final Device d = GlobalAppManager.getInstance().getDeviceByPushUID(uid);
            // Only devices with push type 0 are switched back on and saved, and a failed save is
            // ignored.
            if(d != null&&d.getPushType()==0){
                if(!d.getIsPushOn()){
                    try {
                        d.setIsPushOn(true);
                        GlobalAppManager.getInstance().updateDeviceInDB(d);
                    } catch (Exception ignored) { }
                }
            }
            // Overrides the handle result: true when no device has this push UID or its push is
            // still off.
            result = (d == null) || !d.getIsPushOn();
        }
        if(result) {
            final int finalHandleInt = handleInt;
            // The removal runs on its own thread, so the method returns without waiting for the
            // server.
            new Thread(()->{
                // A temporary Device carrying only the push identifiers is enough to send the
                // removal; UDP is used when a handle and UK were given, HTTP otherwise.
                Device device = new Device();
                device.setIsPushOn(true);
                device.setPushUID(uid);
                device.setPushUIDKey(uk);
                device.setPushHandle(finalHandleInt);
                if(udpSupport && -1 != finalHandleInt)
                    device.UDPRemovePushFromServer(false);
                else
                    device.HTTPRemovePushTokenFromServer(false);
            }).start();
        }
        return result;
    }

    /**
     * Created on the first call and reused on later calls.
     */
    public static PushAdapter getPushAdapter(){
        if(mAdapter == null)
            mAdapter = new MyPushAdapterImpl();
        return mAdapter;
    }
}
