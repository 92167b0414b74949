/*
 * Renders one recorded file as a card showing its start time of day, an optional minutes:seconds
 * length, a different background when the file is selected, and a row of small icons for the alarm
 * kinds the file carries. The constructor caches the child views, and the full bind then rebuilds
 * every part of the card. The Object-payload bind lets the base class handle the payload and then
 * runs the same full bind. The icon row is cleared and refilled on each bind because a holder is
 * reused for other files.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.util.Utility;

import java.text.DateFormat;
import java.util.Calendar;

public class PlaybackFileHolder extends AbsViewHolder<RemoteFileInfo>{
    private TextView mFileStartTime;
    private TextView mFileDuringTime;
    private View mContainer;
    private LinearLayout mRecordTypeLayout;

    public PlaybackFileHolder(View itemView) {
        super(itemView);
        initView();
    }

    @Override
    public void bindViewData(RemoteFileInfo data) {
        // Selection swaps the whole card background between the playing and normal drawables.
        if (data.isSelected()) {
            mContainer.setBackgroundResource(R.drawable.playback_card_playing);
        } else {
            mContainer.setBackgroundResource(R.drawable.playback_card);
        }
        Calendar startTime = data.getFileStartTime();
        // Only the time of day is shown, in the default time style and locale.
        DateFormat df = DateFormat.getTimeInstance();
        String fileTime = df.format(startTime.getTime());
        mFileStartTime.setText(fileTime);

        // The length is computed only while its label is visible, so a hidden label keeps whatever
        // text it had before.
        if(mFileDuringTime.getVisibility() == View.VISIBLE){
            long totalTime = data.getFileEndTime().getTimeInMillis() - startTime.getTimeInMillis();

            // An end time before the start time leaves the duration label empty. The icon row is
            // still rebuilt below.
            if(totalTime < 0){
                mFileDuringTime.setText("");
            } else {
                // Whole hours become minutes, and the minutes left within the hour are added, so
                // the total is not capped at 59. For example, 3,725,000 ms gives 60 + 2 = 62
                // minutes.
                long totalTimeMinutes = totalTime / 3600000 * 60;
                totalTimeMinutes += ((totalTime % 3600000) / 60000);
                // Seconds are the remainder within the minute and are zero-padded; minutes are not
                // padded. So 3,725,000 ms shows "62:05" and 65,000 ms shows "1:05".
                String during = totalTimeMinutes + ":" + String.format("%02d",(totalTime % 60000) / 1000);
                mFileDuringTime.setText(during);
            }
        }

        // The row is cleared before the context check, so even the early return leaves no icons
        // from the previously bound file.
        mRecordTypeLayout.removeAllViews();

        // Without a context no icon views can be created, so the row stays empty.
        if(mFileStartTime.getContext() == null) {
            return;
        }

        // If any alarm flag is set, one icon is added per kind in a fixed order: motion or other
        // AI, person, vehicle, pet. Motion and the other AI alarm share one icon, so a file with
        // both still gets it once.
        if(data.isMdAlarm() || data.isAIOtherAlarm() || data.isPeopleAlarm() || data.isVehicleAlarm() || data.isDogCatAlarm()) {
            if(data.isMdAlarm() || data.isAIOtherAlarm()) {
                ImageView recordTypeImageView = new ImageView(mFileStartTime.getContext());
                // Each icon is 15dp square with 2.5dp on its start and end sides, so neighbouring
                // icons sit 5dp apart.
                recordTypeImageView.setLayoutParams(new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15)));
                ((LinearLayout.LayoutParams) recordTypeImageView.getLayoutParams()).setMarginStart((int) Utility.getResDimention(R.dimen.dp_2_5));
                ((LinearLayout.LayoutParams) recordTypeImageView.getLayoutParams()).setMarginEnd((int) Utility.getResDimention(R.dimen.dp_2_5));
                recordTypeImageView.setImageResource(R.drawable.ai_filelist_md);
                mRecordTypeLayout.addView(recordTypeImageView);
            }

            if(data.isPeopleAlarm()) {
                ImageView recordTypeImageView = new ImageView(mFileStartTime.getContext());
                recordTypeImageView.setLayoutParams(new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15)));
                ((LinearLayout.LayoutParams) recordTypeImageView.getLayoutParams()).setMarginStart((int) Utility.getResDimention(R.dimen.dp_2_5));
                ((LinearLayout.LayoutParams) recordTypeImageView.getLayoutParams()).setMarginEnd((int) Utility.getResDimention(R.dimen.dp_2_5));
                recordTypeImageView.setImageResource(R.drawable.ai_filelist_human);
                mRecordTypeLayout.addView(recordTypeImageView);
            }

            if(data.isVehicleAlarm()) {
                ImageView recordTypeImageView = new ImageView(mFileStartTime.getContext());
                recordTypeImageView.setLayoutParams(new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15)));
                ((LinearLayout.LayoutParams) recordTypeImageView.getLayoutParams()).setMarginStart((int) Utility.getResDimention(R.dimen.dp_2_5));
                ((LinearLayout.LayoutParams) recordTypeImageView.getLayoutParams()).setMarginEnd((int) Utility.getResDimention(R.dimen.dp_2_5));
                recordTypeImageView.setImageResource(R.drawable.ai_filelist_car);
                mRecordTypeLayout.addView(recordTypeImageView);
            }

            if(data.isDogCatAlarm()) {
                ImageView recordTypeImageView = new ImageView(mFileStartTime.getContext());
                recordTypeImageView.setLayoutParams(new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15)));
                ((LinearLayout.LayoutParams) recordTypeImageView.getLayoutParams()).setMarginStart((int) Utility.getResDimention(R.dimen.dp_2_5));
                ((LinearLayout.LayoutParams) recordTypeImageView.getLayoutParams()).setMarginEnd((int) Utility.getResDimention(R.dimen.dp_2_5));
                recordTypeImageView.setImageResource(R.drawable.ai_filelist_pet);
                mRecordTypeLayout.addView(recordTypeImageView);
            }
        }else{
            // With no alarm flag set, a single plain recording icon is shown, so after a bind that
            // has a context the row is never empty.
            ImageView recordTypeImageView = new ImageView(mFileStartTime.getContext());
            recordTypeImageView.setLayoutParams(new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15)));
            ((LinearLayout.LayoutParams) recordTypeImageView.getLayoutParams()).setMarginStart((int) Utility.getResDimention(R.dimen.dp_2_5));
            ((LinearLayout.LayoutParams) recordTypeImageView.getLayoutParams()).setMarginEnd((int) Utility.getResDimention(R.dimen.dp_2_5));
            recordTypeImageView.setImageResource(R.drawable.ai_filelist_record);
            mRecordTypeLayout.addView(recordTypeImageView);
        }
    }

    /**
     * Updates that carry the Payload type change nothing in this holder.
     */
    @Override
    public void bindViewData(RemoteFileInfo item, Payload payload) {

    }

    /**
     * A payload update still redraws the whole card here, including the icon row.
     */
    @Override
    public void bindViewData(RemoteFileInfo data, Object payload) {
        super.bindViewData(data, payload);
        bindViewData(data);
    }

    @Override
    public void onViewDetachedFromWindow(RemoteFileInfo data) {

    }

    /**
     * Runs in the constructor because every bind method reads these fields directly.
     */
    private void initView() {
        mFileStartTime = mItemView.findViewById(R.id.file_start_time);
        mContainer = mItemView.findViewById(R.id.playback_horizon_file_item_content);
        mFileDuringTime = mItemView.findViewById(R.id.file_during_time);
        mRecordTypeLayout = mItemView.findViewById(R.id.record_file_type_layout);
    }
}
