package com.android.bc.global;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.sdkdata.device.BC_NET_TYPE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps live video from using mobile data without the user knowing. While the phone is on a
 * cellular network and the "remind on mobile network" setting is on, the player views registered
 * here are covered with a notice and a play button; the players do not start until the user
 * starts them. Once the user has chosen to play (or stop) on mobile data, the reminder stays quiet
 * until the phone leaves the cellular network or the app goes to the background.
 */
public class CellularDataReminder implements NetworkChangeReceiver.NetworkObserver, IBackgroundListener {
    private static final String TAG = "CellularDataReminder";

    public static final String SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK = "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK";

    public interface ReminderListener {
        /**
         * The notice was touched outside its play button.
         */
        void onBlankClicked();

        /**
         * The user chose to play on mobile data.
         */
        void onStartClicked();

        void onDismiss();

        void onRemind();
    }

    private static volatile CellularDataReminder sInstance;

    private final Map<View, ReminderListener> mViews = new LinkedHashMap<>();
    private final Map<View, View> mNoticeViews = new LinkedHashMap<>();
    private boolean mIsUserConfirmed;

    private CellularDataReminder() {
        NetworkChangeReceiver.getInstance().addNetworkObserver(this);
        GlobalApplication.getInstance().addBackgroundListener(this);
    }

    public static CellularDataReminder getInstance() {
        if (sInstance == null) {
            synchronized (CellularDataReminder.class) {
                if (sInstance == null) {
                    sInstance = new CellularDataReminder();
                }
            }
        }
        return sInstance;
    }

    public boolean shouldRemindCellularData() {
        if (mIsUserConfirmed || !getIsRemindEnabled()) {
            return false;
        }
        return GlobalApplication.getInstance().getNetworkType() == BC_NET_TYPE.BCSDK_NET_TYPE_3G4G;
    }

    /**
     * The user has played or stopped the video on purpose, so no reminder is needed any more on
     * this mobile connection.
     */
    public void userStop() {
        mIsUserConfirmed = true;
        hideAllNotices();
    }

    /**
     * @param view the player's content view; the notice is laid over it when it is a ViewGroup
     */
    public void registerView(View view, ReminderListener listener) {
        if (view == null || listener == null) {
            return;
        }
        mViews.put(view, listener);
        if (shouldRemindCellularData()) {
            showNotice(view, listener);
        }
    }

    public void unregisterView(View view) {
        hideNotice(view);
        mViews.remove(view);
    }

    public void unregisterAllViews() {
        hideAllNotices();
        mViews.clear();
    }

    @Override
    public void onNetworkChanged(BC_NET_TYPE netType) {
        if (netType != BC_NET_TYPE.BCSDK_NET_TYPE_3G4G) {
            // A new mobile connection asks again.
            mIsUserConfirmed = false;
            hideAllNotices();
            return;
        }
        if (!shouldRemindCellularData()) {
            return;
        }
        for (Map.Entry<View, ReminderListener> entry : new ArrayList<>(mViews.entrySet())) {
            showNotice(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void onApplicationGotoForegroud() {
    }

    @Override
    public void onApplicationGotoBackgroud() {
        mIsUserConfirmed = false;
    }

    private boolean getIsRemindEnabled() {
        Object value = Utility.getShareFileData(GlobalApplication.getInstance(),
                SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK, true);
        return !(value instanceof Boolean) || (Boolean) value;
    }

    private void showNotice(View view, ReminderListener listener) {
        if (mNoticeViews.containsKey(view)) {
            return;
        }
        if (view instanceof ViewGroup) {
            View notice = createNoticeView(view.getContext(), listener);
            ((ViewGroup) view).addView(notice, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mNoticeViews.put(view, notice);
        }
        listener.onRemind();
    }

    private void hideNotice(View view) {
        View notice = mNoticeViews.remove(view);
        if (notice == null) {
            return;
        }
        if (notice.getParent() instanceof ViewGroup) {
            ((ViewGroup) notice.getParent()).removeView(notice);
        }
        ReminderListener listener = mViews.get(view);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private void hideAllNotices() {
        List<View> views = new ArrayList<>(mNoticeViews.keySet());
        for (View view : views) {
            hideNotice(view);
        }
    }

    private View createNoticeView(Context context, ReminderListener listener) {
        FrameLayout notice = new FrameLayout(context);
        notice.setBackgroundColor(0xB3000000);
        notice.setClickable(true);
        notice.setOnClickListener(v -> listener.onBlankClicked());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView message = new TextView(context);
        message.setText(R.string.cellular_data_reminder_message);
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        content.addView(message);

        Button play = new Button(context);
        play.setText(R.string.cellular_data_reminder_play);
        play.setOnClickListener(v -> {
            mIsUserConfirmed = true;
            hideAllNotices();
            listener.onStartClicked();
        });
        content.addView(play);

        notice.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return notice;
    }
}
