/*
 * Shows a titled list of choices above a cancel button, built entirely in code in onCreate and
 * placed at the bottom of its window. The list is a RecyclerView run by the nested DialogAdapter,
 * which turns each DialogModel into a row with a title, an optional description and a mark.
 * Tapping a row runs only that model's own click listener; the dialog adds no dismiss or selection
 * change of its own. Callers that flip a model's selected flag call notifyDataSetChanged to redraw
 * the marks.
 */
package com.android.bc.remoteConfig;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Bottom dialog listing display choices (one row per choice, the chosen one marked). Its
 * DialogAdapter is shared by the other choice dialogs of the settings pages.
 */
public class RemoteDisplayDialog extends Dialog {
    private static final String TAG = "RemoteDisplayDialog";

    private final String mTitle;
    /**
     * Created in the constructor, before onCreate, so notifyDataSetChanged works even before the
     * dialog has been shown.
     */
    private final DialogAdapter mAdapter;

    public RemoteDisplayDialog(Context context, String title, ArrayList<DialogAdapter.DialogModel> models) {
        super(context);
        mTitle = title;
        mAdapter = new DialogAdapter(models);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because Android throws if a window feature is
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Utility.getResColor(R.color.white));

        TextView titleView = new TextView(context);
        titleView.setText(mTitle);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(Utility.getResColor(R.color.text_color_title));
        titleView.setGravity(Gravity.CENTER);
        int padding = Utility.dip2px(15);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancelView = new TextView(context);
        cancelView.setText(R.string.common_dialog_cancel_button);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancelView.setTextColor(Utility.getResColor(R.color.common_blue));
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setPadding(padding, padding, padding, padding);
        cancelView.setOnClickListener(v -> dismiss());
        root.addView(cancelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // The check is here because getWindow may return null, and calling the window setters on
        // null would crash.
        if (getWindow() != null) {
            // Bottom gravity, a match-parent width and a wrap-content height pin the dialog to the
            // bottom and size it to its content.
            getWindow().setGravity(Gravity.BOTTOM);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Rebinds every row from the same model list, which is how changes made through
     * DialogModel.setIsSelected become visible.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public static class DialogAdapter extends RecyclerView.Adapter<DialogAdapter.ViewHolder> {
        private final ArrayList<DialogModel> mModels;

        public DialogAdapter(ArrayList<DialogModel> models) {
            // A null list becomes an empty one, so getItemCount returns 0 instead of throwing. A
            // non-null list is kept by reference, so the caller's later edits appear after a
            // notify.
            mModels = models == null ? new ArrayList<>() : models;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(Utility.dip2px(50));
            int padding = Utility.dip2px(15);
            row.setPadding(padding, Utility.dip2px(8), padding, Utility.dip2px(8));
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // The text column has width 0 and weight 1, so it takes all the width left over after
            // the fixed 20 by 20 mark.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTextColor(Utility.getResColor(R.color.text_color_title));
            texts.addView(title);
            TextView description = new TextView(context);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            description.setTextColor(Utility.getResColor(R.color.divider_424242));
            texts.addView(description);

            ImageView mark = new ImageView(context);
            row.addView(mark, new LinearLayout.LayoutParams(Utility.dip2px(20), Utility.dip2px(20)));
            return new ViewHolder(row, title, description, mark);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DialogModel model = mModels.get(position);
            holder.mTitle.setText(model.getTitle());
            holder.mDescription.setText(model.getDescription());
            // A null or empty description is set to GONE, so a row with only a title takes no
            // space for it.
            holder.mDescription.setVisibility(TextUtils.isEmpty(model.getDescription()) ? View.GONE : View.VISIBLE);
            // A multi-choice row shows a mark in both states; a single-choice row only when chosen.
            if (model.getIsMultiSelect()) {
                holder.mMark.setImageResource(model.getIsSelected() ? R.drawable.radio_selected
                        : R.drawable.common_unselected);
                holder.mMark.setVisibility(View.VISIBLE);
            } else {
                holder.mMark.setImageResource(R.drawable.radio_selected);
                // INVISIBLE rather than GONE keeps the mark's space, so the titles do not shift
                // when the choice moves to another row.
                holder.mMark.setVisibility(model.getIsSelected() ? View.VISIBLE : View.INVISIBLE);
            }
            // The listener is set on every bind because rows are recycled; a null listener in the
            // model replaces the one left by an earlier row.
            holder.itemView.setOnClickListener(model.getOnClickListener());
        }

        @Override
        public int getItemCount() {
            return mModels.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView mTitle;
            final TextView mDescription;
            final ImageView mMark;

            ViewHolder(View itemView, TextView title, TextView description, ImageView mark) {
                super(itemView);
                mTitle = title;
                mDescription = description;
                mMark = mark;
            }
        }

        /**
         * Holds one choice. Only the selected flag can change after construction. The adapter
         * never reads modeIndex; callers get it back through getModeIndex.
         */
        public static class DialogModel {
            private final boolean mIsMultiSelect;
            private final String mTitle;
            private final String mDescription;
            private boolean mIsSelected;
            private final int mModeIndex;
            private final View.OnClickListener mOnClickListener;

            public DialogModel(boolean isMultiSelect, String title, String description, boolean isSelected,
                               int modeIndex, View.OnClickListener onClickListener) {
                mIsMultiSelect = isMultiSelect;
                mTitle = title;
                mDescription = description;
                mIsSelected = isSelected;
                mModeIndex = modeIndex;
                mOnClickListener = onClickListener;
            }

            /**
             * Shorthand for a single-choice row, with isMultiSelect set to false.
             */
            public DialogModel(String title, String description, boolean isSelected, int modeIndex,
                               View.OnClickListener onClickListener) {
                this(false, title, description, isSelected, modeIndex, onClickListener);
            }

            public boolean getIsMultiSelect() {
                return mIsMultiSelect;
            }

            public String getTitle() {
                return mTitle;
            }

            public String getDescription() {
                return mDescription;
            }

            public boolean getIsSelected() {
                return mIsSelected;
            }

            public void setIsSelected(boolean isSelected) {
                mIsSelected = isSelected;
            }

            public int getModeIndex() {
                return mModeIndex;
            }

            public View.OnClickListener getOnClickListener() {
                return mOnClickListener;
            }
        }
    }
}
