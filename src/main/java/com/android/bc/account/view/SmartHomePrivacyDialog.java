/*
 * A bottom-anchored privacy dialog that stays disabled until the user ticks a select button.
 * Agreeing stores false under a shared-preferences key and dismisses. Every dismissal passes
 * through one listener, which sends the host fragment back a page while that stored value is still
 * true.
 */
package com.android.bc.account.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.util.Utility;

public class SmartHomePrivacyDialog extends Dialog {

    private final BCFragment mCurrentFragment;
    private ImageView mDialogCancel;
    private ImageView mSelectPrivacy;
    private RelativeLayout mAgreePrivacy;

    public SmartHomePrivacyDialog(Context context, BCFragment fragment) {
        super(context);
        mCurrentFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a window the method returns before initView and initListener, so no views are
        // found and no listeners are set.
        if (getWindow() == null) {
            return;
        }

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.smart_home_privacy_layout, null);
        setContentView(contentView);

        // A transparent window background, full width, wrapped height and bottom gravity make the
        // layout show as a sheet along the screen's bottom edge.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        initView();
        initListener();
    }

    private void initView() {
        mDialogCancel = findViewById(R.id.smart_home_privacy_cancel);
        mSelectPrivacy = findViewById(R.id.select_privacy_button);
        mAgreePrivacy = findViewById(R.id.smart_home_privacy_agree_button);
        // Agree starts disabled and dimmed to 40% opacity until the select button is ticked.
        mAgreePrivacy.setEnabled(false);
        mAgreePrivacy.setAlpha((float) 0.4);
    }

    private void initListener() {
        // Cancel dismisses only when a fragment was supplied. A null fragment makes this button do
        // nothing.
        mDialogCancel.setOnClickListener((v) -> {
            if (mCurrentFragment == null) {
                return;
            }
            dismiss();
        });

        // Both branches flip the selected flag. Agree is enabled at full opacity only while the
        // tick is set, and it falls back to disabled at 0.4 when cleared.
        mSelectPrivacy.setOnClickListener((v) -> {
            if (mSelectPrivacy.isSelected()) {
                mSelectPrivacy.setSelected(!mSelectPrivacy.isSelected());
                mAgreePrivacy.setEnabled(false);
                mAgreePrivacy.setAlpha((float) 0.4);
            } else {
                mSelectPrivacy.setSelected(!mSelectPrivacy.isSelected());
                mAgreePrivacy.setEnabled(true);
                mAgreePrivacy.setAlpha(1);
            }
        });

        mAgreePrivacy.setOnClickListener((v) -> {
            // The flag is written before dismiss() because the dismiss listener reads it next.
            // Writing false first keeps the user on the current page.
            Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_NEED_SHOW_SMART_HOME_PRIVACY", false);
            dismiss();
        });

        // Leaving without agreeing returns to the previous page
        setOnDismissListener((dialog) -> {
            // The default of true means a flag that was never written counts as not yet agreed.
            if (!(boolean) Utility.getShareFileData(getContext(),
                    "SHARE_FILE_KEY_IS_NEED_SHOW_SMART_HOME_PRIVACY", true)) {
                return;
            }
            mCurrentFragment.backToLastFragment();
        });
    }

}
