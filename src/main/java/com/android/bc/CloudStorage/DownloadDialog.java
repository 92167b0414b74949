/*
 * Shows the progress and outcome of a cloud file download in one of three modes: downloading,
 * failed or succeeded. onCreate inflates the layout once, choosing the landscape variant if
 * constructed with isLand, and wires buttons whose meaning depends on the stored mode. show(state,
 * message) shows the dialog and either applies the mode at once through realShow, or stores it and
 * replays it after onCreate when creation has not happened yet. While downloading, setProgress
 * updates the percentage text and bar. Clicks reach the owner through Callback for viewing or
 * sharing and through OnRetryListener for retrying; every constructor casts the context to
 * BaseActivity.
 */
package com.android.bc.CloudStorage;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DownloadDialog extends Dialog {

    /**
     * Source-retained IntDef lets lint restrict the annotated int parameters to the three mode
     * constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({DOWNLOADING, DOWNLOAD_FAILED, DOWNLOAD_SUCCEEDED})
    public @interface DownloadUiMode {
    }

    public static final int DOWNLOADING = 1;
    public static final int DOWNLOAD_FAILED = 2;
    public static final int DOWNLOAD_SUCCEEDED = 3;

    private Button mDismissBtn;
    private Button mRetryBtn;
    private View mBtnCenterDivider;
    private TextView mDownloadFileNameTv;
    private TextView mDownloadStateTv;
    private View mDownloadContentView;
    private ProgressBar mProgressBar;
    private LinearLayout mBottomBtnLayout;
    /**
     * Set only at the end of onCreate; show uses it to decide between applying the mode now and
     * deferring it.
     */
    private boolean mIsCreated;
    /**
     * Holds at most one pending realShow; a later show before creation replaces it, so only the
     * last requested mode is applied.
     */
    private Runnable mRunnableAfterCreated;
    /**
     * Current mode, read by the button listeners to decide whether a tap dismisses, retries or
     * opens the file.
     */
    private int mState;
    private View mShareCard;
    private View mShareCardWeb;
    /**
     * Passed to Utility.isHighQuality in realShow to decide whether the share-to-web card appears,
     * so set it before showing the succeeded mode.
     */
    private String mPath = "";

    private final BaseActivity mActivity;

    private DownloadDialog.Callback callback;
    private boolean mIsland;

    public DownloadDialog(@NonNull Context context) {
        super(context);
        // The cast throws ClassCastException unless the context is a BaseActivity, which realShow
        // needs for reportEvent.
        this.mActivity = (BaseActivity) context;
    }

    public DownloadDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.mActivity = (BaseActivity) context;
    }

    protected DownloadDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mActivity = (BaseActivity) context;
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public DownloadDialog(@NonNull Context context, boolean isLand) {
        super(context);
        this.mActivity = (BaseActivity) context;
        this.mIsland = isLand;
    }

    public boolean getIsland() {
        return mIsland;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView below, or the window rejects it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        int layoutRes = R.layout.download_cloud_file_dialog_layout;
        if (mIsland) {
            layoutRes = R.layout.download_cloud_file_dialog_layout_land;
        }
        // Make sure that there's no parent layout for mDownloadContentView
        if (null != mDownloadContentView
                && mDownloadContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mDownloadContentView.getParent()).removeView(mDownloadContentView);
        }
        // Inflation happens only the first time, so views and listeners are reused if onCreate
        // runs again, and the layout choice sticks from that first inflate.
        if (mDownloadContentView == null) {
            mDownloadContentView = LayoutInflater.from(getContext()).inflate(layoutRes, null);

            TextView textViewWeb = mDownloadContentView.findViewById(R.id.tv_share_web);
            String description = GlobalApplication.getInstance().isCaptureSalesOn()
                    ? Utility.getResString(R.string.capture_video_share_description) : Utility.getResString(R.string.capture_video_share_description_no_gift);
            // The chosen description is a format string filled with the app name; which one is
            // used depends on the capture-sales flag.
            textViewWeb.setText(String.format(description, AppClient.getAppName()));
            mProgressBar = mDownloadContentView.findViewById(R.id.progress_bar);
            mDownloadStateTv = mDownloadContentView.findViewById(R.id.state_tv);
            mDownloadFileNameTv = mDownloadContentView.findViewById(R.id.name_tv);
            mDismissBtn = mDownloadContentView.findViewById(R.id.left_btn);
            mShareCard = mDownloadContentView.findViewById(R.id.card_share);
            mShareCardWeb = mDownloadContentView.findViewById(R.id.card_share_web);
            mRetryBtn = mDownloadContentView.findViewById(R.id.right_btn);
            mBtnCenterDivider = mDownloadContentView.findViewById(R.id.btn_center_divider);
            mBottomBtnLayout = mDownloadContentView.findViewById(R.id.bottom_btn_layout);

            // Right button means OK in the succeeded mode, where it just closes, and Retry in the
            // other modes; with no retry listener set, Retry does nothing.
            mRetryBtn.setOnClickListener(v -> {
                if (mState == DOWNLOAD_SUCCEEDED) {
                    dismiss();
                } else {
                    if (null != mOnRetryListener) {
                        mOnRetryListener.onRetry();
                    }
                }
            });
            // Left button means "view video" on success, calling onViewFileClick before closing,
            // and Cancel otherwise.
            mDismissBtn.setOnClickListener(v -> {
                if (mState == DOWNLOAD_SUCCEEDED) {
                    if (callback != null) {
                        callback.onViewFileClick();
                    }
                    dismiss();
                } else {
                    dismiss();
                }
            });
            // Both share buttons close the dialog only when a callback is set; with a null
            // callback a tap has no effect.
            mDownloadContentView.findViewById(R.id.btn_share_2).setOnClickListener(v -> {
                if (callback != null) {
                    callback.onShareToWebClick();
                    dismiss();
                }
            });
            mDownloadContentView.findViewById(R.id.share).setOnClickListener(v -> {
                if (callback != null) {
                    callback.onShareToOthers();
                    dismiss();
                }
            });
        }

        setContentView(mDownloadContentView);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A full-screen transparent window lets the layout draw its own card and backdrop.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Back presses and outside taps cannot close the dialog, so only the buttons or code can
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        mIsCreated = true;
        Log.d(getClass().getName(), "fortest (onCreate) --- ");
        if (null != mRunnableAfterCreated) {
            Log.d(getClass().getName(), "fortest (onCreate) --- null != mRunnableAfterCreated");
            // Posting runs the deferred update after onCreate returns; clearing the field keeps it
            // from replaying on a later onCreate.
            new Handler().post(mRunnableAfterCreated);
            mRunnableAfterCreated = null;
        }
    }

    private OnRetryListener mOnRetryListener;

    public void setOnRetryListener(OnRetryListener mOnRetryListener) {
        this.mOnRetryListener = mOnRetryListener;
    }

    public void show(@DownloadUiMode int downloadState, CharSequence message) {
        // The dialog is shown first, and only then is the mode applied, either now or once
        // onCreate has run.
        if (!isShowing()) {
            Log.d(getClass().getName(), "fortest (realShow) --- show();");
            show();
        }
        Log.d(getClass().getName(), "fortest (show) --- downloadState , message= " + downloadState + message);
        if (!mIsCreated) {
            mRunnableAfterCreated = () -> {
                realShow(downloadState, message);
            };
        } else {
            Log.d(getClass().getName(), "fortest (show) --- realShow(downloadState, message);");
            realShow(downloadState, message);
        }

    }

    public void setPath(String path) {
        mPath = path;
    }

    private void realShow(@DownloadUiMode int downloadState, CharSequence message) {
        mState = downloadState;
        // The share card appears only on success; the web card also needs the app name to match a
        // fixed name, ignoring case, and a high-quality path.
        mShareCard.setVisibility(DOWNLOAD_SUCCEEDED == downloadState ? View.VISIBLE : View.GONE);
        mShareCardWeb.setVisibility(DOWNLOAD_SUCCEEDED == downloadState && AppClient.getAppName().equalsIgnoreCase("examplecam")  && Utility.isHighQuality(mPath) ? View.VISIBLE : View.GONE);
        // Failure shows both buttons with the divider between them, relabels them Retry and
        // Cancel, and switches to the failure progress drawable.
        if (DOWNLOAD_FAILED == downloadState) {
            mBottomBtnLayout.setVisibility(View.VISIBLE);

            mDismissBtn.setVisibility(View.VISIBLE);
            mBtnCenterDivider.setVisibility(View.VISIBLE);
            mRetryBtn.setVisibility(View.VISIBLE);

            mRetryBtn.setText(R.string.common_dialog_retry_button);
            mDismissBtn.setText(R.string.common_dialog_cancel_button);
            mDownloadStateTv.setText(R.string.common_view_download_failed);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar_fail));
        } else if (DOWNLOADING == downloadState) {
            // While downloading no buttons show, and setProgress(0) resets the bar and shows the
            // downloading text followed by " 0%".
            mBottomBtnLayout.setVisibility(View.GONE);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));
            setProgress(0);
        } else {
            // downloadState == DOWNLOAD_SUCCEEDED
            mBottomBtnLayout.setVisibility(View.VISIBLE);

            mDismissBtn.setVisibility(View.VISIBLE);
            // Success hides the divider but keeps both buttons, now labeled "view video" and OK,
            // and logs an analytics event through the activity.
            mBtnCenterDivider.setVisibility(View.GONE);
            mRetryBtn.setVisibility(View.VISIBLE);

            mDismissBtn.setText(R.string.common_view_video);
            mRetryBtn.setText(R.string.common_dialog_ok_button);
            mDownloadStateTv.setText(R.string.remote_playback_download_dialog_downloaded);
            mProgressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.downloaddialog_progressbar));

            mActivity.reportEvent("Cloud", "cloudDownloadShowShare");

        }
        // The message is written to the file-name line in every mode.
        mDownloadFileNameTv.setText(message);
    }

    /**
     * Before onCreate the views are null, so calls made then are ignored. Progress 42 gives the
     * downloading text plus " 42%" and sets the bar to 42. The current mode is not checked.
     */
    public void setProgress(final int progress) {
        if (mDownloadStateTv != null && mProgressBar != null) {
            mDownloadStateTv.setText(Utility.getResString(R.string.common_Downloading) + " " + progress + "%");
            mProgressBar.setProgress(progress);
        }
    }

    public interface OnRetryListener {
        void onRetry();
    }


    public interface Callback {
        void onShareToWebClick();

        void onViewFileClick();

        void onShareToOthers();
    }
}
