/*
 * Receives push messages as service start commands and routes them. The intent extras become a
 * string map, and messages marked as checks or lacking a UID are dropped. A UID with no matching
 * device triggers an HTTP DELETE asking the push server to stop sending for it. For a known
 * device, a message with an "alert" is handled on the UI thread: rebroadcast inside the app while
 * it is in the foreground, or shown as a system notification otherwise. Network calls run one at a
 * time on a single background executor, which is shut down with the service.
 */
package com.android.bc.pushmanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.UIHandler;
import com.android.bc.info.AppClient;
import com.android.bc.login.WelcomeActivity;
import com.android.bc.util.NotificationUtil;
import com.android.bc.util.Utility;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Request;

public class ThirdReceiveService extends Service {

    private static final String TAG = "ThirdReceiveService";
    public static final String PUSH_DATA_KEY_TYPE = "PUSH_DATA_KEY_TYPE";
    public static final String PUSH_DATA_TYPE_CHECK = "check_push";

    /**
     * Keeps the unregister requests off the main thread and runs them one after another, so
     * sendDisablePushAgain may block on the network.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.d(TAG, "onStartCommand: ");
        Bundle bundle = intent.getExtras();
        // Every extra value is cast to String, so senders must put only string extras; an intent
        // without extras still reaches onMessage, with an empty map.
        ArrayMap<String,String> result = new ArrayMap<>();
        if(bundle != null) {
            for(String key : bundle.keySet()) {
                result.put(key,(String)bundle.get(key));
            }
        }
        onMessage(result);
        // The system does not recreate the service after killing it, since each push arrives with
        // its own start command.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        singleThreadExecutor.shutdown();
        super.onDestroy();
    }

    protected void onMessage(Map<String, String> data) {
        // 消息的内容
        if((data.get(PUSH_DATA_KEY_TYPE) != null) && ( PUSH_DATA_TYPE_CHECK.equals(data.get(PUSH_DATA_KEY_TYPE)))) {
            return;
        }
        final String uid = data.get("UID");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        final Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
        // An unknown UID means the server still pushes for a device this app no longer lists, so
        // the listener is deleted again.
        if (device == null) {
            singleThreadExecutor.execute(()->{
                sendDisablePushAgain(uid);
            });
            return;
        }

        // The foreground check and the UI work happen on the UI thread; messages without "alert"
        // end here with nothing shown.
        UIHandler.post(() -> {
            if (data.get("alert") != null) {
                // 当前用户在前台不会再通知栏显示，而是发出一个广播
                if (GlobalApplication.getInstance().isForeground()) {
                    Log.d(TAG, "is Foreground");
                    sendAlarmBroadcast(data);
                } else {
                    Log.d(TAG, "is Background");
                    sendNotify(data);
                }
            }
        });
    }

    // 在前台收到消息发广播
    private void sendAlarmBroadcast(Map<String, String> data) {
        final Intent mIntent = new Intent();
        //设置标记
        mIntent.setAction(AppClient.getBroadcastName());
        for (String dataKey : data.keySet()) {
            mIntent.putExtra(dataKey, data.get(dataKey));
        }
        // Marks the copied data as delivered while the app was in the foreground.
        mIntent.putExtra("RECEIVE_PUSH_ON_FOREGROUND", true);
        sendBroadcast(mIntent);
    }

    // 在后台时发通知
    private void sendNotify(Map<String, String> data) {
        NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Prefers the activity the app recorded on going to the background; a null or unloadable
        // name falls back to WelcomeActivity.
        String goBackgroundActivityName = GlobalApplication.getInstance().getGoBackgroundActivityName();
        Class<?> goBackgroundActivity = null;
        if (goBackgroundActivityName != null) {
            try {
                goBackgroundActivity = Class.forName(goBackgroundActivityName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (goBackgroundActivity == null)
            goBackgroundActivity = WelcomeActivity.class;

        final Intent mIntent = new Intent(this, goBackgroundActivity);
        mIntent.setAction(AppClient.getBroadcastName());
        mIntent.addCategory("android.intent.category.LAUNCHER");
        // setFlags replaces any earlier flags, and the other two are then added, so the target
        // starts in a fresh task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        for (String dataKey : data.keySet()) {
            mIntent.putExtra(dataKey, data.get(dataKey));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras are
        // replaced by those of the newest push.
        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The stored sound choice picks both the channel and the sound, so it must be a valid
        // index of SOUNDS_EXACT; for example 1 selects SOUNDS_EXACT[1] and the bundled
        // SOUNDS_ID[1], while 3 or more uses the system default notification sound.
        int id = (int) Utility.getShareFileData(this, "SHARE_FILE_KEY_PUSH_SOUND", 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, NotificationUtil.SOUNDS_EXACT[id])
                        .setAutoCancel(true)
                        .setContentTitle(data.get("title"))
                        .setContentText(data.get("alert"))
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.push)
                        .setWhen(System.currentTimeMillis());

        mBuilder.setShowWhen(true);

        Notification notification = mBuilder.build();
        // 点击清除通知栏
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Without an AudioManager the method returns before notify, so no notification is shown.
        if (audioMgr == null) {
            return;
        }
        // Silent mode clears vibration, while vibrate and normal modes both add the default
        // vibration.
        switch (audioMgr.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                // 静音
                notification.vibrate = null;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                notification.defaults |= Notification.DEFAULT_VIBRATE;
                break;
        }
        if (id < 3) {
            notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + NotificationUtil.SOUNDS_ID[id]);
        } else {
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // 呼吸灯
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;
        // The fixed id 0 makes each new notification replace the previous one.
        mNM.notify(0, notification);// 显示通知栏
    }

    private void sendDisablePushAgain(String uid){
        final String number = GlobalApplication.getInstance().get32SerialNumber();
        // The path names the device UID and the serial from get32SerialNumber as the listener to
        // delete.
        String url = BaseRequest.URL_PUSH + "/devices/"+uid+"/notifications/listeners/"+number;
        okhttp3.Request request = new okhttp3.Request.Builder()
                       .url(url)
                       .method("DELETE",null)
                       .build();
        Call call = GlobalApplication.getInstance().getGlobalOkHttpClient().newCall(request);
        Log.d(TAG,"sendDisablePushAgain serialNumber:"+number);
        try {
            // A blocking call, which is acceptable because it runs on the executor thread; success
            // or failure is only logged and nothing retries.
            okhttp3.Response response = call.execute();
            if(response.isSuccessful()){
                Log.d(TAG,"sendDisablePushAgain() success");
            }
            else{
                Log.d(TAG,"sendDisablePushAgain() fail");
            }
            // Closing releases the response body and its connection back to the shared client.
            response.close();
        } catch (IOException e) {
            Log.e(TAG,"sendDisablePushAgain() IOException");
            e.printStackTrace();
        }
    }
}
