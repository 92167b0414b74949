/*
 * Binds a slider row. The model's start, end and progress set the seek bar's range and position,
 * and the divider is hidden for the bottom item. When the model asks for it, a description and a
 * right button are shown, and both call the listener's sync handler. A new value is sent to the
 * listener only when the user releases the slider.
 */
package com.android.bc.remoteConfig.RemoteConfigList.Holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.remoteConfig.RemoteConfigList.Model.RemoteProgressModel;
import com.android.bc.util.Utility;

public class RemoteProgressHolder extends RemoteListAbstractHolder<RemoteProgressModel> implements BCSeekBar.OnSeekBarChangeListener{
    private TextView mProgressTitle;
    private BCSeekBar mProgress;
    private View mBottomLine;
    private TextView mDescription;
    private ImageView mRightButton;
    /**
     * Kept from the last bind so the seek bar callbacks can reach the current model's listener.
     */
    private RemoteProgressModel mModel;

    public RemoteProgressHolder(View itemView) {
        super(itemView);
        mProgressTitle = itemView.findViewById(R.id.remote_config_progress_title);
        mProgress = itemView.findViewById(R.id.remote_config_progress_seek_bar);
        mBottomLine = itemView.findViewById(R.id.remote_config_bottom_line);

        mDescription = itemView.findViewById(R.id.remote_config_progress_description);
        mRightButton = itemView.findViewById(R.id.remote_config_progress_right_button);
    }

    @Override
    public void initHolder(RemoteProgressModel itemModel) {
        mProgressTitle.setText(itemModel.getTitle());
        mProgress.setMinProgress(itemModel.getStart());
        mProgress.setMax(itemModel.getEnd());
        // The range is set before the position. The listener is attached only afterwards, further
        // down.
        mProgress.setProgress(itemModel.getProgress());
        mProgress.setUnpressedRollerHeight((int)Utility.dip2px(26));
        mProgress.setIsMagnifyWhenTouched(false);
        mProgress.setRollerStyle(1);
        mProgress.setOnSeekBarChangeListener(this);
        mBottomLine.setVisibility(itemModel.isIsBottomItem() ? View.GONE : View.VISIBLE);
        mModel = itemModel;
        // Visibility of the description and button is changed only in this branch.
        if (mModel.isIsNeedRightButton()) {
            mDescription.setText(mModel.getDescription());
            mDescription.setVisibility(View.VISIBLE);
            mRightButton.setVisibility(View.VISIBLE);
            // The description text and the button share one action.
            mDescription.setOnClickListener(v -> mModel.getListener().onBrightSyncClick());
            mRightButton.setOnClickListener(v -> mModel.getListener().onBrightSyncClick());
        }
    }

    /**
     * Intermediate values are ignored; only onStopTrackingTouch reports progress.
     */
    @Override
    public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(BCSeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(BCSeekBar seekBar) {
        // The seek bar's progress is cast to int before it is passed on. The listener must be
        // non-null here.
        mModel.getListener().onProgress((int) seekBar.getProgress());
    }
}
