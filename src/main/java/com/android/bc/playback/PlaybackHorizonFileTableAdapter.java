/*
 * Feeds a RecyclerView with playback recording files, one row per file, showing its start time,
 * its length as minutes and seconds, whether it is selected, and icons for its alarm flags. Each
 * file picks one of two row layouts: a plain row, or a cover row that also shows a cover image. A
 * cover row registers a delegate on its file, and that delegate later asks this adapter to redraw
 * the row on the UI handler. The selected row is tracked as an index into the shared file list;
 * updating it by position redraws only the selected state through a payload. setModel swaps the
 * list without notifying, so a notify call must follow it. SpaceItemDecoration adds top and bottom
 * space to the first and last rows of a grid.
 */
package com.android.bc.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCRoundImageView;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.UIHandler;
import com.android.bc.util.PlaybackGifCacheHelper;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PlaybackHorizonFileTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = PlaybackHorizonFileTableAdapter.class.getSimpleName();

    private Context mContext = null;
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater inf;
    /**
     * The same list object the caller passed to setModel; it is not copied, so changes the caller
     * makes appear here once a notify call runs.
     */
    List<RemoteFileInfo> mFileList = new ArrayList<>();
    /**
     * Index into mFileList of the highlighted row, or -1 when nothing is selected or the selected
     * file was not found.
     */
    private int mSelectedIndex = -1;
    DecimalFormat df = new DecimalFormat();

    // ViewType
    private static int NORMAL_TYPE = 0; // old
    /**
     * These values are returned by getItemViewType and matched in onCreateViewHolder; any type
     * other than COVER_TYPE gets the plain layout.
     */
    private static int COVER_TYPE = 1;

    /**
     * The inflater is built once here and reused for every row; the context is also used later to
     * create the icons for cover rows.
     */
    public PlaybackHorizonFileTableAdapter(Context context) {
        this.mContext = context;
        inf = LayoutInflater.from(context);
    }

    /**
     * Inflates the layout for the view type without attaching it, because RecyclerView adds the
     * row itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == COVER_TYPE) {
            View view = inf.inflate(R.layout.playback_horizon_file_item_with_cover, parent, false);
            return new ViewHolderWithPlaybackCover(view);
        }

        View view = inf.inflate(R.layout.playback_horizon_file_item, parent, false);
        return new ViewHolder(view);

    }

    /**
     * Full bind. It formats the start time and length shared by both row kinds, then fills
     * whichever holder type was created and rebuilds its icon row from the file's alarm flags.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RemoteFileInfo fileInfo = mFileList.get(position);

        Calendar fileStartTime = fileInfo.getFileStartTime();
        @SuppressLint("SimpleDateFormat") DateFormat format = DateFormat.getTimeInstance();
        String startTimeStr = format.format(fileStartTime.getTime());
        // If the end time is before the start time, the length is clamped to zero, so the row
        // shows 00:00 instead of a negative value.
        long diff = fileInfo.getFileEndTime().getTimeInMillis() - fileStartTime.getTimeInMillis();
        if (diff < 0) {
            diff = 0;
        }
        // Hours are folded into minutes, so the text is never shown as hours. For example,
        // 3,903,000 ms is 1 h, 5 min and 3 s, which is shown as "65:03".
        long hours = diff / (60 * 60 * 1000);
        long minutes = ((diff / (60 * 1000)) % 60);
        long seconds = ((diff / 1000) % 60);
        if (hours > 0) {
            minutes += hours * 60;
        }

        // The click listener is attached only when one is already set at bind time, so rows bound
        // before setOnItemClickListener is called stay unclickable until they are bound again.
        if (mOnItemClickListener != null) {
            itemOnClick(holder);
        }

        if (holder instanceof ViewHolder) {
            Log.d(TAG, "onBindViewHolder old : position = " + position);
            ViewHolder oldHolder = (ViewHolder) holder;
            oldHolder.fileStartTime.setText(startTimeStr);
            oldHolder.fileTotalTime.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
            // true 时选中效果， false 时未选中效果
            oldHolder.content.setSelected(position == mSelectedIndex);

            // Holders are recycled, so icons from an earlier file must be cleared first or they
            // would pile up.
            oldHolder.mRecordTypeLayout.removeAllViews();
            if (oldHolder.fileStartTime.getContext() == null) {
                return;
            }

            // In a plain row, each set flag adds one icon, in the order motion, person, vehicle,
            // pet. A file with none of these flags gets the single record icon instead.
            if (fileInfo.isMdAlarm() || fileInfo.isPeopleAlarm() || fileInfo.isVehicleAlarm() || fileInfo.isDogCatAlarm()) {
                if (fileInfo.isMdAlarm()) {
                    ImageView imageView = new ImageView(oldHolder.fileStartTime.getContext());
                    imageView.setImageResource(R.drawable.ai_filelist_md);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                    params.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                    params.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                    imageView.setLayoutParams(params);
                    oldHolder.mRecordTypeLayout.addView(imageView);
                }
                if (fileInfo.isPeopleAlarm()) {
                    ImageView imageView = new ImageView(oldHolder.fileStartTime.getContext());
                    imageView.setImageResource(R.drawable.ai_filelist_human);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                    params.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                    params.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                    imageView.setLayoutParams(params);
                    oldHolder.mRecordTypeLayout.addView(imageView);
                }
                if (fileInfo.isVehicleAlarm()) {
                    ImageView imageView = new ImageView(oldHolder.fileStartTime.getContext());
                    imageView.setImageResource(R.drawable.ai_filelist_car);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                    params.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                    params.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                    imageView.setLayoutParams(params);
                    oldHolder.mRecordTypeLayout.addView(imageView);
                }
                if (fileInfo.isDogCatAlarm()) {
                    ImageView imageView = new ImageView(oldHolder.fileStartTime.getContext());
                    imageView.setImageResource(R.drawable.ai_filelist_pet);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                    params.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                    params.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                    imageView.setLayoutParams(params);
                    oldHolder.mRecordTypeLayout.addView(imageView);
                }
            } else {
                ImageView imageView = new ImageView(oldHolder.fileStartTime.getContext());
                imageView.setImageResource(R.drawable.ai_filelist_record);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                params.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                params.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                imageView.setLayoutParams(params);
                oldHolder.mRecordTypeLayout.addView(imageView);
            }
        } else if (holder instanceof ViewHolderWithPlaybackCover) {
            Log.d(TAG, "onBindViewHolder new : position = " + position + " " + fileInfo.getFileName());
            ViewHolderWithPlaybackCover newHolder = (ViewHolderWithPlaybackCover) holder;
            newHolder.fileStartTime.setText(startTimeStr);
            newHolder.fileTotalTime.setText(String.format(Locale.US, "%02d:%02d", minutes, seconds));
            newHolder.content.setSelected((position == mSelectedIndex));

            // Set the Listener to be notified when a cover is downloaded
            fileInfo.setLandscapeFilePlayBackCoversDelegate(new PlaybackHorizonFileTableAdapter.CoversDelegate(PlaybackHorizonFileTableAdapter.this,
                    mFileList.indexOf(fileInfo)));
            // The delegate set above stores the index found by indexOf, not the bind position.
            // When a cover arrives, it asks for a rebind of that index, which runs this branch
            // again and loads the image into the cover view.
            PlaybackGifCacheHelper.setGifToImageView(fileInfo, newHolder.mCoverImageView);

            Log.d(TAG, "bindViewData: isPeopleAlarm = " + fileInfo.isPeopleAlarm() + " isVehicleAlarm = " + fileInfo.isVehicleAlarm());
            newHolder.mAiTypeImageLayout.removeAllViews();

            // With no context, the row keeps the cleared icon layout and shows no icons at all.
            if (mContext == null) {
                return;
            }
            // In a cover row, motion and other AI alarms share one icon. Unlike the plain row, a
            // file with no flags gets no fallback icon.
            if (fileInfo.isMdAlarm() || fileInfo.isAIOtherAlarm()) {
                ImageView aiMdImage = new ImageView(mContext);
                aiMdImage.setImageResource(R.drawable.ai_md_s);
                LinearLayout.LayoutParams aiMdLayoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                aiMdLayoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                aiMdLayoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                aiMdImage.setLayoutParams(aiMdLayoutParams);
                newHolder.mAiTypeImageLayout.addView(aiMdImage);
            }
            if (fileInfo.isPeopleAlarm()) {
                ImageView aiHumanImage = new ImageView(mContext);
                aiHumanImage.setImageResource(R.drawable.ai_human_s);
                LinearLayout.LayoutParams aiHumanLayoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                aiHumanLayoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                aiHumanLayoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                aiHumanImage.setLayoutParams(aiHumanLayoutParams);
                newHolder.mAiTypeImageLayout.addView(aiHumanImage);
            }
            if (fileInfo.isVehicleAlarm()) {
                ImageView aiCarImage = new ImageView(mContext);
                aiCarImage.setImageResource(R.drawable.ai_car_s);
                LinearLayout.LayoutParams aiCarLayoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                aiCarLayoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                aiCarLayoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                aiCarImage.setLayoutParams(aiCarLayoutParams);
                newHolder.mAiTypeImageLayout.addView(aiCarImage);
            }
            if (fileInfo.isDogCatAlarm()) {
                ImageView aiPetImage = new ImageView(mContext);
                aiPetImage.setImageResource(R.drawable.ai_pet);
                LinearLayout.LayoutParams aiPetLayoutParams = new LinearLayout.LayoutParams((int) Utility.getResDimention(R.dimen.dp_15), (int) Utility.getResDimention(R.dimen.dp_15));
                aiPetLayoutParams.rightMargin = (int) Utility.getResDimention(R.dimen.dp_5);
                aiPetLayoutParams.setMarginEnd((int) Utility.getResDimention(R.dimen.dp_5));
                aiPetImage.setLayoutParams(aiPetLayoutParams);
                newHolder.mAiTypeImageLayout.addView(aiPetImage);
            }
        }
    }

    /**
     * Any non-empty payload, such as the one sent by updateSelectedFile(int), only refreshes the
     * selected state. This skips rebuilding the icons and the cover. An empty payload list goes to
     * super, which runs the full bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.size() == 0) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (holder instanceof ViewHolder) {
                ViewHolder oldHolder = (ViewHolder) holder;
                // true 时选中效果， false 时未选中效果
                oldHolder.content.setSelected((position == mSelectedIndex));
            } else if (holder instanceof ViewHolderWithPlaybackCover){
                ViewHolderWithPlaybackCover newHolder = (ViewHolderWithPlaybackCover) holder;
                // true 时选中效果， false 时未选中效果
                newHolder.content.setSelected((position == mSelectedIndex));
            }
            Log.d(TAG, "onBindViewHolder: payloads position = " + position);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * The layout position can be -1, or past the end after the list has changed, so it is
     * bounds-checked before use. For cover rows, the row's file is then told to remove its queued
     * command.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.getLayoutPosition() < 0 || holder.getLayoutPosition() + 1 > mFileList.size()) {
            return;
        }
        if (holder instanceof ViewHolderWithPlaybackCover) {
            mFileList.get(holder.getLayoutPosition()).removeCommandInTheQueue();
        }
    }

    /**
     * The layout is chosen for each item from its getShowFileCover flag, so one list can mix plain
     * rows and cover rows.
     */
    @Override
    public int getItemViewType(int position) {
        // 如果 RemoteFileInfo fileInfo 需要显示 cover
        boolean isShowCover = mFileList.get(position).getShowFileCover();
        return isShowCover ? COVER_TYPE : NORMAL_TYPE;
    }

    @Override
    public int getItemCount() {
        // setModel can store a null list, and this check makes that show as an empty list.
        if (mFileList == null) {
            return 0;
        }

        return mFileList.size();
    }

    /**
     * No bounds check is done here. The payload rebinds every row, so the old selection is cleared
     * and the new one is set. For example, moving from index 1 to index 3 changes both rows, and
     * only their selected state is redrawn.
     */
    public void updateSelectedFile(int position) {
        mSelectedIndex = position;
        notifyItemRangeChanged(0, mFileList.size(), "onlyRefreshSelect");
    }

    /**
     * indexOf compares with equals, so a file missing from the list gives -1. This runs a full
     * rebind without a payload, which also rebuilds icons and covers.
     */
    public void updateSelectedFile(RemoteFileInfo selected) {
        if (mFileList != null && selected != null) {
            mSelectedIndex = mFileList.indexOf(selected);
        } else {
            mSelectedIndex = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views of the plain row layout: the time, the length, the selectable content
     * container and the icon row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileStartTime;
        TextView fileTotalTime;
        ViewGroup content;
        LinearLayout mRecordTypeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            fileStartTime = (TextView) itemView.findViewById(R.id.file_start_time);
            fileTotalTime = (TextView) itemView.findViewById(R.id.file_during_time);
            content = (ViewGroup) itemView.findViewById(R.id.playback_horizon_file_item_content);
            mRecordTypeLayout = (LinearLayout) itemView.findViewById(R.id.record_file_type_layout);
        }
    }

    /**
     * Holds the views of the cover row layout: the same views as the plain row, plus the round
     * cover image and the AI alarm icon row.
     */
    static class ViewHolderWithPlaybackCover extends RecyclerView.ViewHolder {
        TextView fileStartTime;
        TextView fileTotalTime;
        ViewGroup content;
        BCRoundImageView mCoverImageView;
        LinearLayout mAiTypeImageLayout;

        ViewHolderWithPlaybackCover(View itemView) {
            super(itemView);
            fileStartTime = (TextView) itemView.findViewById(R.id.file_start_time);
            fileTotalTime = (TextView) itemView.findViewById(R.id.file_during_time);
            content = (ViewGroup) itemView.findViewById(R.id.playback_horizon_file_item_content);
            mCoverImageView = (BCRoundImageView) itemView.findViewById(R.id.playback_cover_image_view);
            mAiTypeImageLayout = (LinearLayout) itemView.findViewById(R.id.ai_alarm_image_layout);
        }
    }

    /**
     * Holds the adapter only weakly, so a file that keeps this delegate does not keep the adapter
     * alive. The index is fixed when the row is bound.
     */
    private static class CoversDelegate implements RemoteFileInfo.PlaybackCoversDelegate {
        private final WeakReference<PlaybackHorizonFileTableAdapter> mRecyclerAdapter;
        private final int mPosition;

        CoversDelegate(PlaybackHorizonFileTableAdapter recyclerAdapter, int position) {
            mRecyclerAdapter = new WeakReference<>(recyclerAdapter);
            mPosition = position;
        }

        @Override
        public void notifyPlaybackCovers() {
            // The refresh is posted through UIHandler so notifyItemChanged is not run on the
            // calling thread. If the adapter has already been collected, nothing happens.
            UIHandler.post(() -> {
                if (mRecyclerAdapter.get() == null) {
                    return;
                }
                mRecyclerAdapter.get().notifyItemChanged(mPosition);
            });
        }
    }

    /**
     * The position is read when the click happens, not when the row is bound, so a row that has
     * moved still reports its current index.
     */
    private void itemOnClick(@NonNull final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener((v) -> {
            int position = holder.getLayoutPosition();
            mOnItemClickListener.onItemClickListener(holder.itemView, position);
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    /**
     * Only the fields are set here; no notify call is made, so the caller must refresh the view
     * afterwards. A selected file that is not in the list, or a null argument, leaves the
     * selection at -1.
     */
    public void setModel(List<RemoteFileInfo> fileList, RemoteFileInfo selected) {
        if (fileList != null && selected != null) {
            mSelectedIndex = fileList.indexOf(selected);
        } else {
            mSelectedIndex = -1;
        }
        mFileList = fileList;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * True when an index is selected. The index is not checked against the current list size.
     */
    public boolean isAnySelected() {
        return mSelectedIndex != -1;
    }

    /**
     * mRow is the number of items in each row. The first row gets top space and the last row, even
     * if partly filled, gets bottom space.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mListTopBottomSpace;
        int mRow;

        public SpaceItemDecoration(int topBottom, int row) {
            this.mListTopBottomSpace = topBottom;
            this.mRow = row;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // A row size of zero would divide by zero below, so no space is added.
            if (mRow == 0) {
                return;
            }

            int position = parent.getChildAdapterPosition(view);
            int itemCount = parent.getAdapter().getItemCount();
            if (itemCount == 0) {
                return;
            }

            // Space is added below the last row and above the first row
            int fullRowCount = itemCount / mRow;
            boolean isLastRow;
            // A partial last row holds the leftover items. For example, 7 items with mRow 3 give
            // fullRowCount 2, and only position 6 is in the last row. With 6 items, the else
            // branch treats positions 3 to 5 as the last row, because 6 minus the position is at
            // most 3 for them.
            if (itemCount > (fullRowCount * mRow)) {
                isLastRow = position >= (mRow * fullRowCount);
            } else {
                isLastRow = (itemCount - position) <= mRow;
            }
            if (isLastRow) {
                outRect.bottom = mListTopBottomSpace;
            }
            // Positions below mRow form the first row; in a single row this also applies to the
            // items that got bottom space.
            if (position < mRow) {
                outRect.top = mListTopBottomSpace;
            }
        }
    }
}
