/*
 * Renders a recorded file as a card with a preview image, start time, zero-padded length and
 * alarm-kind icons. The preview fetch follows the card's visibility: on attach, a command is
 * queued on the item unless its preview is already cached; on detach, that command is removed. The
 * full bind applies the selection state and the preview before the icon row's context check, so
 * both are set even when the icons are skipped. The Object-payload bind only refreshes the
 * selected state.
 */
package com.android.bc.deviceList.viewholder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.util.PlaybackGifCacheHelper;
import com.android.bc.util.Utility;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PlaybackFileWithCoverHolder extends AbsViewHolder<RemoteFileInfo>{
    private static String TAG = "PlaybackFileWithCoverHolder";
    private TextView mFileStartTime;
    private TextView mFileDuringTime;
    private ImageView mPreviewImageView;
    private View mBackground;
    private ImageView mImPfType;
    private LinearLayout mAiTypeImageLayout;

    public PlaybackFileWithCoverHolder(View itemView) {
        super(itemView);
        initView();
    }

    @Override
    public void bindViewData(RemoteFileInfo data) {
        Log.d(TAG, "bindViewData: " + data.getFileName());
        Calendar startTime = data.getFileStartTime();

        DateFormat df = DateFormat.getTimeInstance();
        String fileTime = df.format(startTime.getTime());
        mFileStartTime.setText(fileTime);

        if(mFileDuringTime.getVisibility() == View.VISIBLE){
            long totalTime = data.getFileEndTime().getTimeInMillis() - startTime.getTimeInMillis();

            // A negative length is clamped to zero, so the label shows "00:00".
            if(totalTime < 0){
                Log.d(TAG, "bindViewData: totalTime < 0");
                totalTime = 0;
            }

            // The total is split into whole hours, minutes within the hour and seconds within the
            // minute. For example, 3,725,000 ms gives hour 1, min 2 and second 5.
            long hour = totalTime / (1000 * 60 * 60);
            long min = totalTime % (1000 * 60 * 60) / 60000;
            long second = totalTime % 60000 / 1000;

            // Hours are folded into minutes, and both fields are padded to at least two digits:
            // 3,725,000 ms shows "62:05", 65,000 ms shows "01:05", and 6,000,000 ms shows
            // "100:00". Locale.US keeps the digits ASCII.
            String during = String.format(Locale.US,"%02d:%02d", hour * 60 + min, second);
            mFileDuringTime.setText(during);
        }

        // These two steps come before the context check, so they are applied even when the icon
        // row is skipped.
        mBackground.setSelected(data.isSelected());
        PlaybackGifCacheHelper.setGifToImageView(data, mPreviewImageView);
        Log.d(TAG, "bindViewData: isPeopleAlarm = " + data.isPeopleAlarm() + " isVehicleAlarm = " + data.isVehicleAlarm());

        // The row is cleared before the context check, so no icons from a previously bound file
        // survive an early return.
        mAiTypeImageLayout.removeAllViews();

        if(mFileStartTime.getContext() == null) {
            return;
        }

        // One icon is added per set flag in a fixed order: motion or other AI, person, vehicle,
        // pet. With no flags set, the row stays empty.
        if(data.isMdAlarm() || data.isAIOtherAlarm()) {
            ImageView aiTypeImage = new ImageView(mFileStartTime.getContext());
            // Each icon is 15dp square, and both its right margin and its end margin are set to
            // 5dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
            layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
            layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
            aiTypeImage.setLayoutParams(layoutParams);
            aiTypeImage.setImageResource(R.drawable.ai_md_s);
            mAiTypeImageLayout.addView(aiTypeImage);
        }

        if(data.isPeopleAlarm()) {
            ImageView aiTypeImage = new ImageView(mFileStartTime.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
            layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
            layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
            aiTypeImage.setLayoutParams(layoutParams);
            aiTypeImage.setImageResource(R.drawable.ai_human_s);
            mAiTypeImageLayout.addView(aiTypeImage);
        }

        if(data.isVehicleAlarm()) {
            ImageView aiTypeImage = new ImageView(mFileStartTime.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
            layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
            layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
            aiTypeImage.setLayoutParams(layoutParams);
            aiTypeImage.setImageResource(R.drawable.ai_car_s);
            mAiTypeImageLayout.addView(aiTypeImage);
        }

        if(data.isDogCatAlarm()) {
            ImageView aiTypeImage = new ImageView(mFileStartTime.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
            layoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
            layoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
            aiTypeImage.setLayoutParams(layoutParams);
            aiTypeImage.setImageResource(R.drawable.ai_pet);
            mAiTypeImageLayout.addView(aiTypeImage);
        }
    }

    @Override
    public void bindViewData(RemoteFileInfo data, Object payload) {
        super.bindViewData(data, payload);
        // Only the selected background is refreshed; the text, icons and preview keep their
        // previous values.
        mBackground.setSelected(data.isSelected());
        Log.d(TAG, "bindViewData payload: ");
    }

    @Override
    public void bindViewData(RemoteFileInfo item, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(RemoteFileInfo data) {
        // Removes the command queued on attach, so a detached card has no pending fetch left.
        data.removeCommandInTheQueue();
    }

    @Override
    public void onViewAttachedToWindow(RemoteFileInfo module) {
        super.onViewAttachedToWindow(module);
        // A cached preview means no command is queued; only a cache miss adds one to the item.
        boolean result = PlaybackGifCacheHelper.isHaveCache(module.getCacheFileName());
        if (!result) {
            module.addCommandToTheQueue();
        }
    }

    private void initView() {
        mBackground = mItemView.findViewById(R.id.playback_file_with_cover_background);
        mFileStartTime = mItemView.findViewById(R.id.file_start_time);
        mFileDuringTime = mItemView.findViewById(R.id.file_during_time);
        mPreviewImageView = mItemView.findViewById(R.id.playback_preview_image_view);
        mAiTypeImageLayout = itemView.findViewById(R.id.ai_alarm_image_layout);
    }
}
