/*
 * Shows a prompt that can't be cancelled and names one device. refreshContent fills the text both
 * in onCreate and on every setDeviceName, so the name may be set before or after the dialog is
 * shown. show(maxTimes) unwraps the context to find the hosting Activity and refuses to show while
 * it is finishing or destroyed. Shows are counted in a static counter shared by every instance in
 * the process. Each button dismisses first and then calls the listener.
 */
package com.android.bc.CloudStorage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Asks whether to install an urgent firmware update that a device has already received. Each of
 * the two buttons closes the dialog and tells the listener.
 */
public class UrgentUploadUpdateDialog extends Dialog {
    private static final String TAG = "UrgentUploadUpdateDialog";

    /**
     * Starts empty, and setDeviceName maps null to empty, so the format call in refreshContent
     * never gets null.
     */
    private String mDeviceName = "";
    private TextView mContentTv;
    private OperationListener mOperationListener;
    /**
     * How often the prompt has been shown in this process; show(maxTimes) stops at maxTimes.
     */
    private static int mShownTimes;

    public UrgentUploadUpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.urgent_upload_update_dialog, null);
        setContentView(contentView);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Neither the back key nor a touch outside closes the prompt, so the two buttons are its
        // way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mContentTv = contentView.findViewById(R.id.urgent_update_content_tv);
        contentView.findViewById(R.id.urgent_update_start_btn).setOnClickListener(v -> {
            dismiss();
            if (mOperationListener != null) {
                mOperationListener.onStart();
            }
        });
        contentView.findViewById(R.id.urgent_update_ignore_btn).setOnClickListener(v -> {
            dismiss();
            if (mOperationListener != null) {
                mOperationListener.onIgnore();
            }
        });
        // Fills the text now in case setDeviceName ran before onCreate, while mContentTv was still
        // null.
        refreshContent();
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName == null ? "" : deviceName;
        refreshContent();
    }

    private void refreshContent() {
        // Null until onCreate has inflated the layout; the name is kept and shown once onCreate
        // calls this again.
        if (mContentTv != null) {
            mContentTv.setText(String.format(Utility.getResString(R.string.urgent_update_dialog_content), mDeviceName));
        }
    }

    /**
     * Shows the prompt unless it was already shown maxTimes times or its activity is gone.
     *
     * @return whether the dialog is now showing
     */
    public boolean show(int maxTimes) {
        // The counter is static, so the limit spans instances: with maxTimes 1, a second dialog
        // created later in the same process returns false.
        if (mShownTimes >= maxTimes) {
            return false;
        }
        Context context = getContext();
        // A dialog's context may be a wrapper such as a ContextThemeWrapper around the activity,
        // so base contexts are followed until an Activity or a plain context is reached.
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        // When no Activity is found, the check is skipped and the dialog is shown. A finishing one
        // returns false without counting.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return false;
        }
        // Counted only when the dialog is really shown.
        mShownTimes++;
        show();
        return true;
    }

    public void setOperationListener(OperationListener operationListener) {
        mOperationListener = operationListener;
    }

    public interface OperationListener {
        void onStart();

        void onIgnore();
    }
}
