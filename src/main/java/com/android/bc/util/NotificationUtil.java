/*
 * Sets up notification channels whose sound the user can choose, and sends the user to system
 * settings when notifications are turned off. On Android O and later, adaptNotification fills the
 * sounds array with resource and system ringtone URIs, then restores the saved choice through
 * setChannelSound, which reads that array and so must not run before it exists. Each sound gets
 * its own channel, identified by the matching SOUNDS_EXACT entry, because a channel's sound cannot
 * be changed after creation; changing the sound therefore means deleting one channel and creating
 * another. checkPermissionAndGuideUser pairs the enabled check with the guide dialog.
 */
package com.android.bc.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;

import androidx.core.app.NotificationManagerCompat;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;

public class NotificationUtil {

    /**
     * Index-aligned with SOUNDS_EXACT and the first four entries of sounds; -1 marks the system
     * choice, which has no raw resource.
     */
    public static final int[] SOUNDS_ID = {R.raw.classic, R.raw.slight, R.raw.violent, -1};

    public static final String[] SOUNDS_EXACT = {"classic","slight","violent","system"};

    public static final String CHANNEL_NAME = Utility.getResString(R.string.remote_config_page_ipc_push_label);
    public static Uri[] sounds;
    public static final String CHANNEL_DESCRIPTION = "this is default channel!";
    private static final int IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;//重要性等级

    public static void adaptNotification(Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Indices 0 to 3 line up with SOUNDS_EXACT, and index 3 is the device's default
        // notification ringtone.
        sounds = new Uri[]{
                Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.classic),
                Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.slight),
                Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.violent),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ipc_nation_ring_mute)
        };
        // The stored index, defaulting to 0 (classic), selects the channel to create; passing -1
        // as the previous id means no old channel is deleted.
        if (sounds[0] != null){
            //读取之前设置的声音
            setChannelSound(context,-1, (Integer) Utility.getShareFileData(context,
                    "SHARE_FILE_KEY_PUSH_SOUND", Integer.valueOf(0)));
        }
    }


    //修改声音
    public static void setChannelSound(Context context,int beforeSetId, int afterSetId) {
        // The SDK check comes first, so sounds, which stays unset below O, is never read there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || sounds[afterSetId] == null) {
            return;
        }
        AudioAttributes audioAttributes =
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        //删除之前的渠道
        if (beforeSetId != -1){
            notificationManager.deleteNotificationChannel(SOUNDS_EXACT[beforeSetId]);
        }
        NotificationChannel channel = new NotificationChannel(SOUNDS_EXACT[afterSetId], CHANNEL_NAME, IMPORTANCE);
        channel.setSound(sounds[afterSetId], audioAttributes);
        notificationManager.createNotificationChannel(channel);
    }






    public static boolean checkPermissionAndGuideUser(Context context) {
        if (isNotificationEnabled(context)) {
            return true;
        } else {
            makeGuideDialog(context);
            return false;
        }
    }

    /**
     * A null context is reported as disabled instead of being passed to NotificationManagerCompat.
     */
    public static boolean isNotificationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }


    public static void makeGuideDialog(final Context context) {
        new BCDialogBuilder(context)
                .setTitle(Utility.getResString(R.string.common_no_permission_dialog_title))
                .setMessage(Utility.getResString(R.string.common_no_remote_notification_permission_dialog_message))
                .setMovementMethod(LinkMovementMethod.getInstance())
                .setPositiveButton(R.string.common_view_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // From O, the app's channel settings page is opened with the standard
                        // package extra; Lollipop through N use the same action with the
                        // "app_package" and "app_uid" extras, and older versions fall back to the
                        // app details page.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra("app_package", context.getPackageName());
                            intent.putExtra("app_uid", context.getApplicationInfo().uid);
                        } else {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        }
                        // The new-task flag lets the settings activity start even when the given
                        // context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .create().show();
    }
}
