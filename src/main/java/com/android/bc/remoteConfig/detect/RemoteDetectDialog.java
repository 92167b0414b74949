/*
 * Bottom-anchored dialog with a title, an optional description, a list of DialogModel rows, and
 * cancel and confirm buttons. The Builder constructor inflates the layout, fills the view fields
 * and wires both buttons; its setters fill the content, and create returns that same instance.
 * Choices are reported through DetectDialogListener, which must be set before the user can press a
 * button or cancel, since every handler calls it directly.
 */
package com.android.bc.remoteConfig.detect;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.bc.R;
import com.android.bc.component.MaxHeightRecyclerView;
import com.android.bc.remoteConfig.RemoteDisplayDialog;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class RemoteDetectDialog extends Dialog
{
    /**
     * Held per instance, so each dialog calls only the listener set on it.
     */
    private DetectDialogListener mListener;

    /**
     * The view fields are assigned by Builder after inflation and stay null if no inflater was
     * available.
     */
    protected TextView mTitleTv;

    protected TextView mDescriptionTv;

    protected MaxHeightRecyclerView mRecyclerView;

    protected RemoteDisplayDialog.DialogAdapter mDialogAdapter;

    protected TextView mCancelButton;

    protected TextView mConfirmButton;

    public RemoteDetectDialog(Context context)
    {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Transparent background
        if (getWindow() == null) {
            // Returning here also skips the outside-touch and cancel-listener setup below.
            return;
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Full width, content height and bottom gravity give a sheet along the screen's bottom
        // edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        setCanceledOnTouchOutside(true);
        // Back presses and outside touches cancel the dialog, and this reports them as onCancel.
        setOnCancelListener(dialog -> mListener.onCancel());
    }

    @Override
    public void show()
    {
        super.show();
    }

    /**
     * Works only after setRecyclerViewAdapter has created the adapter.
     */
    public void notifyDataSetChanged()
    {
        mDialogAdapter.notifyDataSetChanged();
    }

    /**
     * The disabled state greys the text and makes the button unclickable.
     */
    public void setConfirmButtonState(boolean canEnable)
    {
        if (canEnable) {
            mConfirmButton.setTextColor(Utility.getResColor(R.color.common_blue));
            mConfirmButton.setClickable(true);
        } else {
            mConfirmButton.setTextColor(Utility.getResColor(R.color.minor_2));
            mConfirmButton.setClickable(false);
        }
    }

    public void setDetectDialogListener(DetectDialogListener listener)
    {
        mListener = listener;
    }

    public interface DetectDialogListener
    {
        void onConfirm();
        void onCancel();
    }

    public static class Builder
    {
        private RemoteDetectDialog mDialog;

        public Builder(Context context)
        {
            mDialog = new RemoteDetectDialog(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Without an inflater, the dialog is returned with no content and null views.
            if (inflater == null) {
                return;
            }
            View view = inflater.inflate(R.layout.remote_detect_dialog_layout, null, false);

            mDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mDialog.mTitleTv = view.findViewById(R.id.detect_dialog_title);
            mDialog.mDescriptionTv = view.findViewById(R.id.detect_dialog_description);
            mDialog.mRecyclerView = view.findViewById(R.id.dialog_content_recycler_view);
            mDialog.mCancelButton = view.findViewById(R.id.detect_dialog_cancel);
            mDialog.mConfirmButton = view.findViewById(R.id.detect_dialog_confirm);

            mDialog.mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

            // Both buttons notify the listener and then dismiss; dismiss does not fire the cancel
            // listener, so onCancel is reported once.
            mDialog.mCancelButton.setOnClickListener(v -> {
                mDialog.mListener.onCancel();
                mDialog.dismiss();
            });

            mDialog.mConfirmButton.setOnClickListener(v -> {
                mDialog.mListener.onConfirm();
                mDialog.dismiss();
            });
        }

        public Builder setTitle(String title)
        {
            mDialog.mTitleTv.setText(title);
            return this;
        }

        public Builder setDescription(String description)
        {
            mDialog.mDescriptionTv.setText(description);
            // The description is made visible only when one is given.
            mDialog.mDescriptionTv.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setConfirmText(String confirmText)
        {
            mDialog.mConfirmButton.setText(confirmText);
            return this;
        }

        public Builder setRecyclerViewAdapter(ArrayList<RemoteDisplayDialog.DialogAdapter.DialogModel> contents)
        {
            // The adapter wraps the given list; later changes to it need notifyDataSetChanged.
            mDialog.mDialogAdapter = new RemoteDisplayDialog.DialogAdapter(contents);
            mDialog.mRecyclerView.setAdapter(mDialog.mDialogAdapter);
            return this;
        }

        /**
         * Returns the single instance built in the constructor; it does not create a new dialog
         * per call.
         */
        public RemoteDetectDialog create()
        {
            return mDialog;
        }
    }
}
