/*
 * Builds a scrolling list of purchase platforms, one tappable row for each entry of two parallel
 * arrays, and reports the tapped row through the callback. A tap calls onSelect with the row's
 * display text and code and then dismisses. The dismiss listener set in the constructor then calls
 * onDismiss, so a choice gives onSelect followed by onDismiss, while a tap outside the card gives
 * only onDismiss.
 */
package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Lets the user say where a product was bought. Each platform has the text shown and a code sent
 * with the registration; "others" asks for the name to be typed in.
 */
public class PlatformDialog extends Dialog {

    public interface PlatformSelectCallback {
        void onSelect(String platformDesc, String platform);

        void onDismiss();
    }

    /**
     * Paired by index with PLATFORM_TEXTS, since the loop reads PLATFORM_TEXTS[i] for each code;
     * both arrays must keep the same length and order.
     */
    private static final String[] PLATFORM_CODES = {
            "amazon", "official_store", "ebay", "bestbuy", "walmart", "others"};
    private static final int[] PLATFORM_TEXTS = {
            R.string.ui_platform_amazon, R.string.ui_platform_official_store, R.string.ui_platform_ebay,
            R.string.ui_platform_bestbuy, R.string.ui_platform_walmart, R.string.common_other};

    private PlatformSelectCallback mCallback;

    public PlatformDialog(Context context) {
        super(context);
        // Set here rather than in onCreate so onDismiss fires for every way the dialog closes,
        // including a row tap and a tap outside.
        setOnDismissListener(dialog -> {
            if (mCallback != null) {
                mCallback.onDismiss();
            }
        });
    }

    public void setCallback(PlatformSelectCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout card = DialogViews.card(context);
        card.addView(DialogViews.title(context,
                Utility.getResString(R.string.warranty_page_select_purchase_plarform)));

        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < PLATFORM_CODES.length; i++) {
            // Copied into final locals so each row's listener keeps its own pair; e.g. the third
            // row reports "ebay" together with its resolved text.
            final String code = PLATFORM_CODES[i];
            final String text = Utility.getResString(PLATFORM_TEXTS[i]);
            TextView row = DialogViews.choice(context, text, false);
            row.setOnClickListener(v -> {
                if (mCallback != null) {
                    mCallback.onSelect(text, code);
                }
                dismiss();
            });
            list.addView(row);
        }
        scroll.addView(list);
        card.addView(scroll);
        DialogViews.setContent(this, card);
        // Touching outside closes the dialog without a selection, which reaches the callback only
        // as onDismiss.
        setCanceledOnTouchOutside(true);
    }
}
