/*
 * Shows a full-screen confirmation dialog on a transparent background, with a message chosen by
 * the wifi flag given at construction, and hands both of its buttons to one click listener.
 * onCreate reads that listener only once, so setOnClickListener must be called before the dialog
 * is first shown.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.bc.R;

public class RestoreDialog extends Dialog {

    public View cancelButton;
    public View saveButton;
    private View.OnClickListener onClickListener;

    private boolean wifi;

    public RestoreDialog(Context context,boolean wifi) {
        super(context);
        this.wifi = wifi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, because Android rejects window features
        // requested after the content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.restore_dialog_layout, null));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ((TextView) findViewById(R.id.message_tv)).setText(wifi?R.string.restore_device_msg_erase_info_support_wifi
                :R.string.restore_device_msg_erase_info_not_support_wifi);
        cancelButton = findViewById(R.id.cancel_button);
        saveButton = findViewById(R.id.sure_button);
        // Both buttons share one listener, which can tell them apart by comparing the clicked view
        // with cancelButton or saveButton.
        cancelButton.setOnClickListener(onClickListener);
        saveButton.setOnClickListener(onClickListener);
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.onClickListener = listener;
    }
}
