/*
 * Shows short messages in a custom centered toast and keeps at most one alive through the static
 * toast field. Each show overload calls initToast, which cancels and drops the previous toast,
 * then builds a new one with the inflated message view; the overload then shows it. cancel and
 * show are overridden to print and swallow any exception from the platform Toast.
 */
package com.android.bc.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCToast extends Toast {
    public BCToast(Context context) {
        super(context);
    }

    private static BCToast toast;

    private static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            // Clearing the field means that if the next setup fails before assignment, no old
            // toast is left to be shown.
            toast = null;
        }
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void initToast(Context context, String msg, int duration) {
        try {
            // The previous toast is cancelled before the new one is created, so rapid calls
            // replace messages instead of queueing them.
            cancelToast();
            toast = new BCToast(context);
            LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View view = inflate.inflate(R.layout.bc_toast_view, null);
            ((TextView) view.findViewById(R.id.toast_message_tv)).setText(msg);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showToast(Context context, String msg) {
        initToast(context, msg, LENGTH_SHORT);
        // A null toast means setup failed, so nothing is shown.
        if (toast == null) {
            return;
        }
        toast.show();
    }

    public static void showToast(Context context, @StringRes int msgId) {
        String msg = Utility.getResString(msgId);
        initToast(context, msg, LENGTH_SHORT);
        if (toast == null) {
            return;
        }
        toast.show();
    }

    public static void showToast(Context context, @StringRes int msgId, int duration) {
        String msg = Utility.getResString(msgId);
        initToast(context, msg, duration);
        if (toast == null) {
            return;
        }
        toast.show();
    }

    public static void showToast(Context context, String msg, int duration) {
        initToast(context, msg, duration);
        if (toast == null) {
            return;
        }
        toast.show();
    }

    public static void showBottomToast(Context context, String msg, int duration, boolean isLandscape) {
        // Only this overload checks the context for null; the others rely on initToast catching
        // the failure.
        if (context == null) {
            return;
        }
        initToast(context, msg, duration);
        if (toast == null) {
            return;
        }
        // Landscape replaces the centered gravity with bottom gravity raised 150 px; otherwise the
        // toast stays centered.
        if (isLandscape) {
            toast.setGravity(Gravity.BOTTOM, 0, 150);
        }
        toast.show();
    }
}
