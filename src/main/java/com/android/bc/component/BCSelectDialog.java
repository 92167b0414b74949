/*
 * Shows a bottom-anchored dialog with an optional title, a RecyclerView of Viewable items and a
 * cancel button. The constructor inflates the layout and looks up the views. Builder then
 * configures that single dialog instance directly through its protected fields, and create returns
 * the same object. onCreate makes the window full width, transparent and gravity bottom. The
 * adapter must be set before its listener.
 */
package com.android.bc.component;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.OnItemEventListener;
import com.android.bc.deviceList.bean.Viewable;

import java.util.ArrayList;

public class BCSelectDialog extends Dialog{

    protected RecyclerView mContentRecyclerView;
    protected TextView mTitleTv;
    protected View mCancelButton;
    protected BCRemoteRecyclerAdapter mRecyclerAdapter;

    /**
     * Each setter changes the dialog immediately, so call order matters, and setters called after
     * create still affect the returned dialog.
     */
    public static class Builder {
        private BCSelectDialog dialog;

        public Builder(@NonNull Context context) {
            dialog = new BCSelectDialog(context);
        }

        public Builder setTitle(String title) {
            dialog.mTitleTv.setText(title);
            return this;
        }

        public Builder setRecyclerViewLayoutManager(RecyclerView.LayoutManager layoutManager) {
            dialog.mContentRecyclerView.setLayoutManager(layoutManager);
            return this;
        }

        public Builder setRecyclerViewAdapter(ArrayList<Viewable> list) {
            dialog.mRecyclerAdapter = new BCRemoteRecyclerAdapter(list);
            dialog.mContentRecyclerView.setAdapter(dialog.mRecyclerAdapter);
            return this;
        }

        /**
         * Requires setRecyclerViewAdapter to be called first, because mRecyclerAdapter is only
         * assigned there; before that the field is null.
         */
        public Builder setRecyclerViewAdapterEventListener(OnItemEventListener listener) {
            dialog.mRecyclerAdapter.setOnItemEventListener(listener);
            return this;
        }

        public Builder setRecyclerViewHeight(int height) {
            // The cast holds only while the RecyclerView's layout params are LinearLayout params,
            // and the height is in pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialog.mContentRecyclerView.getLayoutParams();
            params.height = height;
            dialog.mContentRecyclerView.setLayoutParams(params);
            return this;
        }

        public Builder hideTitle() {
            dialog.mTitleTv.setVisibility(View.GONE);
            return this;
        }

        public BCSelectDialog create() {
            return dialog;
        }

    }

    public BCSelectDialog(@NonNull Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater no layout is added, and every view field stays null.
        if (inflater == null) {
            return;
        }
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.remote_display_setting_dialog_layout, null, false);
        // The layout is inflated with a null root and added here, so the explicit match-parent
        // width and wrap-content height decide its size.
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTitleTv = view.findViewById(R.id.dialog_title_text_view);
        mContentRecyclerView = view.findViewById(R.id.dialog_content_recycler_view);
        mCancelButton = view.findViewById(R.id.dialog_cancel_button);
        // Cancel only dismisses the dialog; no item callback fires.
        mCancelButton.setOnClickListener(v -> dismiss());

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getWindow() == null) {
            return;
        }
        // The transparent background lets the layout's own drawing show, and setLayout replaces
        // the default dialog width with match parent.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        // Touching outside the dialog dismisses it, like the cancel button.
        setCanceledOnTouchOutside(true);
    }

}
