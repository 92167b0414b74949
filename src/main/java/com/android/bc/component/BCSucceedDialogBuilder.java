package com.android.bc.component;

import android.content.Context;
import android.content.DialogInterface;

import com.android.bc.R;

/**
 * The plain "it worked" dialog: a success title and one OK button.
 */
public class BCSucceedDialogBuilder extends BCDialogBuilder {

    public BCSucceedDialogBuilder(Context context) {
        super(context);
        setTitle(R.string.ui_succeed_dialog_title);
    }

    /**
     * Adds the OK button; the listener may be null, and the dialog closes either way.
     */
    public BCDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
        return setPositiveButton(R.string.common_dialog_ok_button, listener);
    }
}
