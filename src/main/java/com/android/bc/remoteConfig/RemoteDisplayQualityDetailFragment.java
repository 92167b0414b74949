/*
 * Builds a scrolling page of three grid sections for one stream of a channel, each filled by a
 * QualityDetailRecyclerViewAdapter of one kind. Before any adapter is attached, it keeps a clone
 * of the channel's current encode selection as mBackupSel. Picking a resolution rebuilds the frame
 * rate and bit rate grids. Save posts a command that sends whatever selection the channel holds at
 * that moment. An OK response replaces the backup and closes the page, while back puts the backup
 * into the channel in place of whatever it then holds.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCFG;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeCurrentSel;
import com.android.bc.sdkdata.remoteConfig.encode.EncodeSel;
import com.android.bc.util.Utility;

/**
 * Detail page of one stream (0 clear, 1 fluent, 2 balanced): pick its resolution, frame rate and
 * maximum bit rate, then save all three streams to the device.
 */
public class RemoteDisplayQualityDetailFragment extends BCFragment {
    private static final String TAG = "RemoteDisplayQualityDetailFragment";
    private static final String KEY_STREAM_TYPE = "STREAM_TYPE";

    /**
     * Read from the arguments; 0 and 1 get their own titles, and any other value gets the balanced
     * title.
     */
    private int mStreamType;
    /**
     * Only the stream type is stored in the arguments; the device and channel are plain fields
     * that newInstance sets directly on the instance.
     */
    private Device mDevice;
    private Channel mChannel;
    private BCNavigationBar mNavigationBar;
    private RecyclerView mFpsRecyclerView;
    private RecyclerView mKbpsRecyclerView;
    // The selection the page edits; it is written back to the channel only after a save succeeds.
    private EncodeCurrentSel mBackupSel;

    public static RemoteDisplayQualityDetailFragment newInstance(int streamType, Device device, Channel channel) {
        RemoteDisplayQualityDetailFragment fragment = new RemoteDisplayQualityDetailFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_STREAM_TYPE, streamType);
        fragment.setArguments(args);
        fragment.mDevice = device;
        fragment.mChannel = channel;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Falls back to stream 0 when there are no arguments.
        mStreamType = getArguments() == null ? 0 : getArguments().getInt(KEY_STREAM_TYPE);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClickable(true);
        root.setBackgroundColor(Utility.getResColor(R.color.common_page_gray_bg));

        mNavigationBar = new BCNavigationBar(inflater.getContext());
        root.addView(mNavigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int titleRes = mStreamType == 0 ? R.string.common_clarity_stream_clear
                : mStreamType == 1 ? R.string.common_clarity_stream_fluent : R.string.common_clarity_stream_balanced;
        mNavigationBar.setTitle(titleRes);

        ScrollView scrollView = new ScrollView(inflater.getContext());
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content);
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        // With no channel or no loaded selection, the page shows only the bar and an empty scroll
        // area; mBackupSel and the grids stay null, so back has nothing to restore.
        if (mChannel == null || mChannel.getChannelRemoteManager().getEncodeCurrentSel() == null) {
            Utility.showErrorTag();
            return root;
        }
        // Taken before any adapter is attached, so the backup is the selection as it was when the
        // page opened.
        mBackupSel = (EncodeCurrentSel) mChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();

        RecyclerView resolutionRecyclerView = addSection(content, R.string.remote_config_quality_resolution_label);
        mFpsRecyclerView = addSection(content, R.string.remote_config_quality_frame_rate_label);
        mKbpsRecyclerView = addSection(content, R.string.remote_config_quality_max_bitrate_label);

        QualityDetailRecyclerViewAdapter resolutionAdapter = new QualityDetailRecyclerViewAdapter(mStreamType,
                QualityDetailRecyclerViewAdapter.resolutionType, mChannel);
        // A new resolution has its own frame rates and bit rates, so both lists are built again.
        resolutionAdapter.setResolutionChangeDelegate(this::refreshFpsAndKbps);
        resolutionRecyclerView.setAdapter(resolutionAdapter);
        // Fills the frame rate and bit rate grids once for the starting resolution; after that,
        // only the resolution delegate calls it.
        refreshFpsAndKbps();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        mNavigationBar.showRightTextView(Utility.getResString(R.string.common_dialog_save_button), v -> save());
    }

    /**
     * Adds a grey caption with a white three-column grid below it. Nested scrolling is turned off,
     * so the grid scrolls with the outer ScrollView and does not scroll on its own.
     */
    private RecyclerView addSection(LinearLayout content, int titleRes) {
        TextView title = new TextView(content.getContext());
        title.setText(titleRes);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        title.setTextColor(Utility.getResColor(R.color.divider_424242));
        int padding = Utility.dip2px(15);
        title.setPadding(padding, padding, padding, Utility.dip2px(6));
        content.addView(title);
        RecyclerView recyclerView = new RecyclerView(content.getContext());
        recyclerView.setBackgroundColor(Utility.getResColor(R.color.white));
        recyclerView.setLayoutManager(new GridLayoutManager(content.getContext(), 3));
        recyclerView.setNestedScrollingEnabled(false);
        content.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return recyclerView;
    }

    private void refreshFpsAndKbps() {
        // mFpsRecyclerView is null when onCreateView returned early, so there are no grids to
        // fill.
        if (mFpsRecyclerView == null) {
            return;
        }
        // Each grid gets a new adapter built from the channel's state at this moment, not a notify
        // on the old adapter.
        mFpsRecyclerView.setAdapter(new QualityDetailRecyclerViewAdapter(mStreamType,
                QualityDetailRecyclerViewAdapter.fpsType, mChannel));
        mKbpsRecyclerView.setAdapter(new QualityDetailRecyclerViewAdapter(mStreamType,
                QualityDetailRecyclerViewAdapter.kbpsType, mChannel));
    }

    /**
     * Sends all three streams, each with its audio flag, in the same order as the audio setting of
     * the advanced page.
     */
    private void save() {
        // mDevice is only checked here; the command itself does not use it.
        if (mChannel == null || mDevice == null) {
            Utility.showErrorTag();
            return;
        }
        // The progress is stopped either in onSaveFailed or in the success branch of the response.
        mNavigationBar.showProgress();
        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Sends the channel's live selection, not mBackupSel; a null selection returns -1
                // without calling into the device.
                EncodeCurrentSel cfg = mChannel.getChannelRemoteManager().getEncodeCurrentSel();
                if (cfg == null) {
                    return -1;
                }
                EncodeSel mainSel = cfg.getMainEncodeSel();
                EncodeCFG mainCfg = mainSel.getEncodeCFG();
                EncodeSel subSel = cfg.getSubEncodeSel();
                EncodeCFG subCfg = subSel.getEncodeCFG();
                EncodeSel extSel = cfg.getExtendsEncodeSel();
                EncodeCFG extCfg = extSel.getEncodeCFG();
                // Six values per stream, in the order main, sub, then extended: audio, resolution
                // id, frame rate, bit rate, width, height.
                return mChannel.remoteSetEncodeCfgJni(mainCfg.getAudio(),
                        mainCfg.getResolutionID(), mainCfg.getFrameRate(), mainCfg.getBitRate(), mainSel.getWidth(), mainSel.getHeight(),
                        subCfg.getAudio(), subCfg.getResolutionID(), subCfg.getFrameRate(), subCfg.getBitRate(), subSel.getWidth(), subSel.getHeight(),
                        extCfg.getAudio(), extCfg.getResolutionID(), extCfg.getFrameRate(), extCfg.getBitRate(), extSel.getWidth(), extSel.getHeight());
            }

            @Override
            public void onFail(com.android.bc.sdkdata.device.BC_DEVICE_STATE_E state, int error) {
                onSaveFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_COMPRESS, (sender, rspCode, bundle) -> {
            // Any response code other than OK counts as a failure and leaves the backup unchanged,
            // so a later back still restores the selection from when the page opened.
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                onSaveFailed();
                return;
            }
            // The saved selection becomes the new backup before the page closes.
            mBackupSel = (EncodeCurrentSel) mChannel.getChannelRemoteManager().getEncodeCurrentSel().clone();
            mChannel.updateClearName();
            mNavigationBar.stopProgress();
            backToLastFragment();
        });
    }

    private void onSaveFailed() {
        // Both failure paths run the view updates through runOnUiThread.
        runOnUiThread(() -> {
            mNavigationBar.stopProgress();
            Utility.showToast(R.string.common_setting_info_failed);
        });
    }

    @Override
    public boolean onBackPressed() {
        // Leaving without a save puts back the selection the page started with.
        if (mChannel != null && mBackupSel != null) {
            // mBackupSel is null only when onCreateView returned before cloning.
            mChannel.getChannelRemoteManager().setEncodeCurrentSel(mBackupSel);
        }
        backToLastFragment();
        return true;
    }
}
