/*
 * Maps the request codes 0 to 4 to Android runtime permissions and wraps checking and requesting
 * them, with each code also serving as the index into the permission array. A request first checks
 * the current grant. If it is missing, a per-code flag kept in the shared file decides the next
 * step: while the flag is still true, the system permission prompt is shown and the flag is
 * cleared; after that, a guide dialog pointing to the settings screen is shown instead. The
 * system's answer reaches the caller's onRequestPermissionsResult, which should forward it to
 * requestPermissionsResult so the PermissionGrant listener hears granted or denied.
 */
package com.android.bc.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.login.WelcomeActivity;

public class PermissionUtils {
    /**
     * Each code is both an index into requestPermissions and the Android request code passed to
     * the system, e.g. CODE_CAMERA = 1 selects CAMERA and comes back as requestCode 1.
     */
    public final static int CODE_RECORD_AUDIO = 0;
    public final static int CODE_CAMERA = 1;
    public final static int CODE_WRITE_EXTERNAL_STORAGE = 2;
    public final static int CODE_ACCESS_LOCATION = 3;
    public final static int CODE_READ_EXTERNAL_STORAGE = 4;

    private static final String TAG = PermissionUtils.class.getSimpleName();

    private static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    private static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;
    private static final String PERMISSION_WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PERMISSION_ACCESS_LOCATION=Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String PERMISSION_READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Order must match the CODE_ constants, since every method indexes this array by request code.
     */
    private final static String[] requestPermissions = new String[]{
            PERMISSION_RECORD_AUDIO, PERMISSION_CAMERA,PERMISSION_WRITE_EXTERNAL_STORAGE,PERMISSION_ACCESS_LOCATION,PERMISSION_READ_EXTERNAL_STORAGE
    };

    /**
     * Returns whether the permission was already held at call time, so false can mean a request is
     * still pending rather than denied. The listener is called here only when the permission is
     * already held; otherwise the answer arrives later through requestPermissionsResult or the
     * guide dialog buttons. Exceptions while requesting or showing the dialog are caught and
     * ignored, and the earlier check result is still returned.
     */
    public static boolean requestPermission(Activity context, int requestCode,
                                            PermissionGrant mPermissionGrant) {
        if (context == null) {
            return false;
        }

        // Guards the array index below, so an unknown code neither requests anything nor calls the
        // listener.
        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            Log.w(TAG, "requestPermission illegal requestCode:" + requestCode);
            return false;
        }

        String requestPermission = requestPermissions[requestCode];

        boolean hasPermission = checkPermission(context, requestCode);
        try {
            if (!hasPermission) {
                Log.i(TAG, "ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                // True when this code has never been sent to the system prompt, because the stored
                // flag defaults to true.
                if (getPermissionHistory(requestCode)) {
                    //NOTE:If you want to do anything after permission granted,rewrite the Activity's method
                    //'onRequestPermissionsResult' then invok the static method 'requestPermissionsResult'
                    ActivityCompat.requestPermissions(context, new String[] { requestPermission }, requestCode);
                    // Clearing the flag after the first prompt means a later call for a
                    // still-missing permission goes to the guide dialog instead.
                    setPermissionHistory(requestCode);
                }
                else {
                    // Only the storage and camera codes build a dialog, so for audio and location
                    // nothing is shown on this path.
                    makeGuideDialog(context, requestCode, mPermissionGrant);
                }
            }
            else {
                Log.d(TAG, "ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");

                if (mPermissionGrant != null) {
                    mPermissionGrant.onPermissionGranted(requestCode);
                }

            }
        }catch (Exception e){

        }

        return hasPermission;
    }


    /**
     * Fragment variant of the Activity overload: a fragment with no host activity returns false
     * without requesting anything.
     */
    public static boolean requestPermission(Fragment context, int requestCode,
                                            PermissionGrant mPermissionGrant) {
        if (context == null) {
            return false;
        }

        FragmentActivity activity = context.getActivity();
        if (activity == null) {
            return false;
        }

        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            Log.w(TAG, "requestPermission illegal requestCode:" + requestCode);
            return false;
        }

        String requestPermission = requestPermissions[requestCode];

        boolean hasPermission = checkPermission(activity, requestCode);
        try {
            if (!hasPermission) {
                Log.d(TAG, "PERMISSION_NOT_GRANTED---requestPermission=" + requestPermission);
                if (getPermissionHistory(requestCode)) {
                    // From API 23, the fragment's own requestPermissions delivers the result to
                    // the fragment's onRequestPermissionsResult; below that, the request goes
                    // through the host activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        context.requestPermissions(new String[]{requestPermission}, requestCode);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{requestPermission}, requestCode);
                    }
                    setPermissionHistory(requestCode);
                } else {
                    makeGuideDialog(activity, requestCode, mPermissionGrant);
                }
            } else {
                Log.d(TAG, "PERMISSION_GRANTED---requestPermission=" + requestPermission);
                if (mPermissionGrant != null) {
                    mPermissionGrant.onPermissionGranted(requestCode);
                }
            }
        }catch (Exception e){

        }

        return hasPermission;
    }

    /**
     * Any RuntimeException from the check is logged and counted as not granted, so callers then
     * take the request path.
     */
    public static boolean checkPermission(Context context, int requestCode) {
        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            Log.w(TAG, "checkPermission illegal requestCode:" + requestCode);
            return false;
        }

        String requestPermission = requestPermissions[requestCode];
        try {
            return ActivityCompat.checkSelfPermission(
                    context, requestPermission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            Log.e(TAG, "RuntimeException:" + e.getMessage());
            return false;
        }
    }

    /**
     * Listener-free form: true only when the permission is already granted; otherwise it prompts
     * or shows the guide dialog and returns false, and any exception also yields false.
     */
    public static boolean checkAndRequestPermission(Activity context, int requestCode) {
        if (context == null) {
            return false;
        }

        if (requestCode < 0 || requestCode >= requestPermissions.length) {
            return false;
        }
        try{
            if (ActivityCompat.checkSelfPermission(context,
                    requestPermissions[requestCode]
            ) != PackageManager.PERMISSION_GRANTED) {
                if (getPermissionHistory(requestCode)) {
                    ActivityCompat
                            .requestPermissions(
                                    context,
                                    new String[]{
                                            requestPermissions[requestCode]},
                                    requestCode);
                    setPermissionHistory(requestCode);
                } else {
                    makeGuideDialog(context, requestCode, null);
                }

                return false;
            }
        }catch(Exception e){
            return false;
        }
        return true;
    }

    /**
     * Forwards a system permission answer to the listener. It counts as granted only when there is
     * exactly one result and it is PERMISSION_GRANTED; an empty result array is reported as a
     * denial with isCancel false. The listener is called without a null check, and every exception
     * is caught and ignored.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults
            , PermissionGrant mPermissionGrant) {
        if (activity == null) {

            return;
        }

        try {
            Log.d(TAG, "requestPermissionsResult r--equestCode:"+requestCode);
            if (requestCode < 0 || requestCode >= requestPermissions.length) {
                Log.w(TAG, "requestPermissionsResult illegal requestCode:" + requestCode);

                return;
            }

            Log.i(TAG, "onRequestPermissionsResult requestCode:" + requestCode
                    + ",permissions:" + permissions.toString()
                    + ",grantResults:" + grantResults.toString()
                    + ",length:" + grantResults.length);

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult PERMISSION_GRANTED");

                mPermissionGrant.onPermissionGranted(requestCode);
            } else {
                Log.i(TAG, "onRequestPermissionsResult PERMISSION NOT GRANTED");
                mPermissionGrant.onPermissionDenied(requestCode,false);
            }
        }catch(Exception e){

        }
    }

    /**
     * On API 22 and below, opens the general settings screen. Newer versions open this app's
     * details page, and if that launch throws, they fall back to general settings.
     */
    public static void toPermissionSetting(Activity activity) {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            toSystemConfig(activity);
        }else{
            try {
                toApplicationInfo(activity);
            }catch(Exception e){
                e.printStackTrace();
                toSystemConfig(activity);
            }
        }
    }

    /**
     * 打开App具体设置
     */
    public static void toApplicationInfo(Activity activity) {
        Intent intent = new Intent();
        // NEW_TASK lets the settings screen open as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme URI picks this app's own entry on the application details screen.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivity(intent);
    }


    /**
     * 打开手机设置
     */
    public static void toSystemConfig(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Save the permission history and used to judge weather jump system settings
    public static void setPermissionHistory(int requestCode) {
        // Writes false under the per-code key so getPermissionHistory later reports that the
        // prompt was already used; codes without a case are ignored.
        switch(requestCode)
        {
            case CODE_RECORD_AUDIO:
                Utility.setShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_PERMISSION_RECORD_AUDIO_FIRST", false);
                break;
            case CODE_CAMERA:
                Utility.setShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_PERMISSION_CAMERA_FIRST", false);
                break;
            case CODE_WRITE_EXTERNAL_STORAGE:
                Utility.setShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_PERMISSION_WRITE_EXTERNAL_STORAGE_FIRST", false);
                break;
            case CODE_ACCESS_LOCATION:
                Utility.setShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_PERMISSION_ACCESS_LOCATION_FIRST", false);
                break;
            case CODE_READ_EXTERNAL_STORAGE:
                Utility.setShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_PERMISSION_READ_EXTERNAL_STORAGE_FIRST", false);
                break;
        }

    }


    /**
     * Reads the per-code flag with a default of true, so the first call for each code counts as a
     * first request, and codes without a case also return true.
     */
    public static boolean getPermissionHistory(int requestCode ){
        switch(requestCode)
        {
            case CODE_RECORD_AUDIO:
                return (boolean)Utility.getShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_PERMISSION_RECORD_AUDIO_FIRST", true);
            case CODE_CAMERA:
                return (boolean)Utility.getShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_PERMISSION_CAMERA_FIRST", true);
            case CODE_WRITE_EXTERNAL_STORAGE:
                return (boolean)Utility.getShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_PERMISSION_WRITE_EXTERNAL_STORAGE_FIRST", true);
            case CODE_ACCESS_LOCATION:
                return (boolean)Utility.getShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_PERMISSION_ACCESS_LOCATION_FIRST", true);
            case CODE_READ_EXTERNAL_STORAGE:
                return (boolean)Utility.getShareFileData(Utility.getApplicationContext(),
                        "SHARE_FILE_KEY_PERMISSION_READ_EXTERNAL_STORAGE_FIRST", true);
        }

        return true;
    }


    /**
     * Shows a settings-guide dialog for a permission the system prompt will no longer be used for.
     * The context is cast to Activity, and nothing is shown while it is a WelcomeActivity.
     */
    public static void makeGuideDialog(final Context context
            , final int requestCode, final PermissionGrant mPermissionGrant) {
        if((Activity) context instanceof WelcomeActivity){
            return;
        }

        // Guide the user to the system settings to grant the missing permission
        if(requestCode==CODE_WRITE_EXTERNAL_STORAGE || requestCode==CODE_READ_EXTERNAL_STORAGE) {
            new BCDialogBuilder(context)
                    .setTitle(Utility.getResString(R.string.common_no_permission_dialog_title))
                    .setMessage(Utility.getResString(R.string.common_no_album_permission_dialog_message))
                    .setMovementMethod(LinkMovementMethod.getInstance())
                    .setPositiveButton(R.string.common_view_settings, (dialog, which)-> {
                        toPermissionSetting((Activity) context);
                    }).setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which)-> {
                        if (mPermissionGrant != null) {
                            mPermissionGrant.onPermissionDenied(requestCode, true);
                        }
                    }).create().show();
        }

        // For the camera, both buttons report a denial, and the hard-coded 1 equals CODE_CAMERA.
        // The settings button passes isCancel false and then opens settings, while cancel passes
        // true.
        if(requestCode==CODE_CAMERA) {
            new BCDialogBuilder(context)
                    .setTitle(Utility.getResString(R.string.common_no_permission_dialog_title))
                    .setMessage(Utility.getResString(R.string.common_no_camera_permission_dialog_message))
                    .setMovementMethod(LinkMovementMethod.getInstance())
                    .setPositiveButton(R.string.common_view_settings, (dialog, which)-> {
                        if (mPermissionGrant != null) {
                            mPermissionGrant.onPermissionDenied(1, false);
                        }
                        toPermissionSetting((Activity) context);
                    }).setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which)-> {
                        if (mPermissionGrant != null) {
                            mPermissionGrant.onPermissionDenied(1, true);
                        }
                    }).create().show();
        }
    }

    /**
     * isCancel is true only when the user pressed cancel on the guide dialog; it is false for a
     * system denial or for the camera dialog's settings button.
     */
    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
        void onPermissionDenied(int requestCode, boolean isCancel);
    }
}
