/*
 * Builds its view in code on creation: a card with a title and a scrolling column holding one
 * choice row per product object in the array. Each row carries that entry's model name and id.
 * Tapping a row passes both strings to the listener, if one was given, and closes the dialog.
 * Tapping outside also closes it, with no callback.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user pick which recorder model a registered product is. The choices come as a JSON
 * array of {"id": ..., "product": model name}.
 */
public class NVRModelDialog extends Dialog {
    private static final String TAG = "NVRModelDialog";

    public interface OnModelSelectListener {
        void onSelect(String model, String id);
    }

    private final JSONArray mProducts;
    private final OnModelSelectListener mListener;

    public NVRModelDialog(Context context, JSONArray products, OnModelSelectListener listener) {
        super(context);
        mProducts = products;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout card = DialogViews.card(context);
        card.addView(DialogViews.title(context, Utility.getResString(R.string.ui_nvr_model_dialog_title)));

        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // A null array gives no rows, so the dialog shows only its title.
        int count = mProducts == null ? 0 : mProducts.length();
        for (int i = 0; i < count; i++) {
            JSONObject product = mProducts.optJSONObject(i);
            // Entries that are not JSON objects are logged and skipped, so they leave no gap in
            // the list.
            if (product == null) {
                Log.e(TAG, "(onCreate) --- product " + i + " is not an object");
                continue;
            }
            // optString gives an empty string when a key is missing, so a row may show no name and
            // report an empty id.
            final String model = product.optString("product");
            final String id = product.optString("id");
            TextView row = DialogViews.choice(context, model, false);
            row.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSelect(model, id);
                }
                // The dialog closes after a tap even when no listener is set.
                dismiss();
            });
            list.addView(row);
        }
        scroll.addView(list);
        card.addView(scroll);
        DialogViews.setContent(this, card);
        setCanceledOnTouchOutside(true);
    }
}
