package com.android.bc.component.Cruise;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog that edits one stop of a cruise and tells, when it closes, whether the stop was kept
 * (with its new values written into it) or deleted.
 */
public abstract class EditCruiseDialog extends Dialog {

    public interface OnFinishListener {
        void onFinishEdit(CruiseItemData item, boolean isDelete);
    }

    protected OnFinishListener mOnFinishListener;

    public EditCruiseDialog(Context context) {
        super(context);
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mOnFinishListener = listener;
    }

    /**
     * Opens the dialog on this stop.
     */
    public abstract void show(CruiseItemData item);

    protected void finishEdit(CruiseItemData item, boolean isDelete) {
        dismiss();
        if (mOnFinishListener != null) {
            mOnFinishListener.onFinishEdit(item, isDelete);
        }
    }
}
