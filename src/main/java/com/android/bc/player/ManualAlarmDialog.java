/*
 * Wraps one confirmation dialog, which is built on the first show and kept for later ones. Its
 * button lambda reads the listener field when the button is clicked, so a listener set after the
 * first show still works. show, dismiss and isShowing each check the dialog's state first, so
 * calling any of them again does nothing extra.
 */
package com.android.bc.player;

import android.app.AlertDialog;
import android.content.Context;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;

/**
 * Asks the user to confirm before the camera's siren is sounded by hand. The dialog is built on
 * the first show and reused.
 */
public class ManualAlarmDialog {
    private static final String TAG = "ManualAlarmDialog";

    public interface OnAlarmTriggerListener {
        void onAlarmTrigger();
    }

    private final Context mContext;
    private AlertDialog mDialog;
    private OnAlarmTriggerListener mOnAlarmTriggerListener;

    public ManualAlarmDialog(Context context) {
        mContext = context;
    }

    public void setOnAlarmTriggerListener(OnAlarmTriggerListener listener) {
        mOnAlarmTriggerListener = listener;
    }

    public void show() {
        // Without a context nothing is built or shown.
        if (mContext == null) {
            return;
        }
        if (mDialog == null) {
            mDialog = new BCDialogBuilder(mContext)
                    .setTitle(R.string.player_manual_alarm_dialog_title)
                    .setMessage(R.string.player_manual_alarm_dialog_message)
                    .setPositiveButton(R.string.player_manual_alarm_dialog_sound_button, (dialog, which) -> {
                        // Only the sound button calls the listener; the cancel button just closes
                        // the dialog.
                        if (mOnAlarmTriggerListener != null) {
                            mOnAlarmTriggerListener.onAlarmTrigger();
                        }
                    })
                    .setNegativeButton(R.string.common_dialog_cancel_button, null)
                    .create();
        }
        // Stops the same dialog from being shown twice when show is called while it is open.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
