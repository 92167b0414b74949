/*
 * Renders a recorded file as a card with a preview image, start time, length and alarm-kind icons,
 * and ties the preview fetch to whether the card is on screen. On attach, a command is queued on
 * the item unless a preview is already cached under the item's cache file name; on detach, that
 * command is removed. A full bind fills every part of the card. The Object-payload bind only
 * refreshes the selected state, so text, icons and preview keep their previous values. A nested
 * item decoration spaces cards by their adapter position.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.util.PlaybackGifCacheHelper;
import com.android.bc.util.Utility;

import java.text.DateFormat;
import java.util.Calendar;

public class PlaybackFileListModeWithCoverHolder extends AbsViewHolder<RemoteFileInfo>{
    private static String TAG = "PlaybackFileWithCoverHolder";
    private TextView mFileStartTime;
    private TextView mFileDuringTime;
    private ImageView mPreviewImageView;
    private View mBackground;
    private ImageView mImPfType;
    private LinearLayout mAiTypeImageLayout;

    public PlaybackFileListModeWithCoverHolder(View itemView) {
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

        // The length is computed only while its label is visible.
        if(mFileDuringTime.getVisibility() == View.VISIBLE){
            long totalTime = data.getFileEndTime().getTimeInMillis() - startTime.getTimeInMillis();

            // A negative length is clamped to zero, so the label shows "0:00" rather than a
            // negative value.
            if(totalTime < 0){
                Log.d(TAG, "bindViewData: totalTime < 0");
                totalTime = 0;
            }

            // Hours are converted to minutes and the remaining minutes added, with seconds taken
            // from the remainder within the minute. For example, 125,000 ms gives 0 + 2 minutes
            // and 5 seconds, shown as "2:05"; minutes are not padded.
            long totalTimeMinutes = totalTime / 3600000 * 60;
            totalTimeMinutes += ((totalTime % 3600000) / 60000);
            String during = totalTimeMinutes + ":" + String.format("%02d",(totalTime % 60000) / 1000);
            mFileDuringTime.setText(during);
        }

        Log.d(TAG, "bindViewData: isPeopleAlarm = " + data.isPeopleAlarm() + " isVehicleAlarm = " + data.isVehicleAlarm());

        // The row is cleared before the context check, so no icons from a previously bound file
        // survive an early return.
        mAiTypeImageLayout.removeAllViews();

        // Returning here also skips the selection state and the preview set at the end, so the
        // card keeps its earlier background and image.
        if(mFileStartTime.getContext() == null) {
            return;
        }

        // One icon is added per set flag in a fixed order: motion or other AI, person, vehicle,
        // pet. There is no fallback icon, so a file with no alarm flags shows an empty row.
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
            aiTypeImage.setImageResource(R.drawable.ai_pet_s);
            mAiTypeImageLayout.addView(aiTypeImage);
        }

        mBackground.setSelected(data.isSelected());
        // The helper is given both the item and the target view to fill the preview.
        PlaybackGifCacheHelper.setGifToImageView(data, mPreviewImageView);
    }

    @Override
    public void bindViewData(RemoteFileInfo data, Object payload) {
        // This is a light update: only the selected background changes, and the preview is not set
        // again.
        super.bindViewData(data, payload);
        mBackground.setSelected(data.isSelected());
        Log.d(TAG, "bindViewData payload: ");
    }

    @Override
    public void bindViewData(RemoteFileInfo item, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(RemoteFileInfo data) {
        // Removes the command queued on attach, so a card that has scrolled away no longer has a
        // pending fetch.
        data.removeCommandInTheQueue();
    }

    @Override
    public void onViewAttachedToWindow(RemoteFileInfo module) {
        super.onViewAttachedToWindow(module);
        // The cache is looked up by the item's cache file name. A miss queues a command on the
        // item; a hit queues nothing.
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

    /**
     * Puts a 9dp gap on the right of cards at even adapter positions (0, 2, 4 …) and none on odd
     * ones. A view without an adapter position gets -1, and -1 % 2 is -1, so it gets no gap
     * either.
     */
    public static class MyItemDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if(position % 2 == 0){
                outRect.right = (int) Utility.getResDimention(R.dimen.dp_9);
            }
        }
    }
}
