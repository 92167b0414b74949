/*
 * Builds a horizontal card entirely in code, with a fixed-size device picture on the left and,
 * beside it, a weighted column of text rows above a slim horizontal bar. Callers get the card's
 * single Builder through getBuilder(), chain its setters and then call apply(). apply() runs
 * refresh(), which copies every staged value onto the views in one pass. The picture is loaded
 * through Glide only when an activity was given through setContext and is still alive; in every
 * other case a built-in default is shown.
 */
package com.android.bc.remoteConfig;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;
import com.bumptech.glide.Glide;

/**
 * Card at the top of a device's settings: picture, name, model, UID and, for a device with a
 * disk, the used space with a bar. Values are staged through its Builder and shown by apply().
 */
public class RemoteSettingTopCard extends LinearLayout {
    private static final String TAG = "RemoteSettingTopCard";

    private final ImageView mDeviceImage;
    private final TextView mNameText;
    private final TextView mTypeText;
    private final TextView mUidText;
    private final TextView mStorageText;
    private final ProgressBar mStorageBar;
    /**
     * One Builder is created with the card and never replaced, so its fields last across apply()
     * calls. A later apply shows the old value for any setter that was not called again.
     */
    private final Builder mBuilder = new Builder();
    private Activity mActivity;

    public RemoteSettingTopCard(Context context) {
        this(context, null);
    }

    public RemoteSettingTopCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Utility.getResColor(R.color.white));
        int padding = Utility.dip2px(15);
        setPadding(padding, padding, padding, padding);

        mDeviceImage = new ImageView(context);
        mDeviceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams imageParams = new LayoutParams(Utility.dip2px(72), Utility.dip2px(72));
        imageParams.rightMargin = Utility.dip2px(15);
        addView(mDeviceImage, imageParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        // Zero width with weight 1 lets the text column take all the width left after the picture
        // and its margin. Long text is then cut with an ellipsis instead of widening the card.
        addView(texts, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mNameText = addText(context, texts, 17, R.color.text_color_title);
        mTypeText = addText(context, texts, 13, R.color.divider_424242);
        mUidText = addText(context, texts, 13, R.color.divider_424242);
        mStorageText = addText(context, texts, 13, R.color.divider_424242);
        mStorageBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mStorageBar.setMax(100);
        texts.addView(mStorageBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utility.dip2px(6)));
        // The bar starts hidden; only setIsProgressBarVisible(true) followed by apply() shows it.
        mStorageBar.setVisibility(GONE);
    }

    /**
     * Adds one single-line text row to the column and cuts it with an ellipsis when it is too
     * long. The size is in sp, so it follows the user's font scale.
     */
    private static TextView addText(Context context, LinearLayout parent, int sizeSp, int colorRes) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(Utility.getResColor(colorRes));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        parent.addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * The activity the picture is loaded for; no picture is loaded without a live one.
     */
    public void setContext(Activity activity) {
        mActivity = activity;
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    /**
     * A null or empty text hides the row entirely, so an unused row leaves no blank gap in the
     * column.
     */
    private static void showText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    private void refresh() {
        showText(mNameText, mBuilder.mDeviceName);
        showText(mTypeText, mBuilder.mDeviceType);
        // The UID is formatted through a string resource only when one is set; otherwise null is
        // passed so showText hides the row.
        showText(mUidText, TextUtils.isEmpty(mBuilder.mUid) ? null
                : String.format(Utility.getResString(R.string.remote_config_top_card_uid), mBuilder.mUid));
        showText(mStorageText, mBuilder.mStorageString);
        mStorageBar.setVisibility(mBuilder.mIsProgressBarVisible ? VISIBLE : GONE);
        // The progress is clamped into the bar's 0 to 100 range, so 150 shows as 100 and -5 as 0.
        mStorageBar.setProgress(Math.max(0, Math.min(100, mBuilder.mProgress)));

        // mIsIpc defaults to true, so a card whose kind was never set falls back to the camera
        // picture.
        int defaultImage = mBuilder.mIsIpc ? R.drawable.cloud_adddevice_deviceicon
                : R.drawable.nvr_dvr_common_device_pic;
        // Glide is not started on a finishing or destroyed activity, and an empty URL has nothing
        // to load, so both cases set the default picture directly and stop.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()
                || TextUtils.isEmpty(mBuilder.mImageUrl)) {
            mDeviceImage.setImageResource(defaultImage);
            return;
        }
        // The default picture also serves as the placeholder while loading and as the image shown
        // when the load fails.
        Glide.with(mActivity).load(mBuilder.mImageUrl).placeholder(defaultImage).error(defaultImage)
                .into(mDeviceImage);
    }

    /**
     * This is a non-static inner class, so apply() can reach the card's refresh(). Each setter
     * returns this same Builder for chaining and changes nothing on screen by itself.
     */
    public class Builder {
        private String mDeviceName;
        private String mDeviceType;
        private String mUid;
        private String mImageUrl;
        private String mStorageString;
        private boolean mIsIpc = true;
        private boolean mIsProgressBarVisible;
        private int mProgress;

        public Builder setDeviceName(String deviceName) {
            mDeviceName = deviceName;
            return this;
        }

        public Builder setDeviceType(String deviceType) {
            mDeviceType = deviceType;
            return this;
        }

        public Builder setUid(String uid) {
            mUid = uid;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            mImageUrl = imageUrl;
            return this;
        }

        public Builder setIsIpc(boolean isIpc) {
            mIsIpc = isIpc;
            return this;
        }

        public Builder setDeviceStorageString(String storageString) {
            mStorageString = storageString;
            return this;
        }

        public Builder setIsProgressBarVisible(boolean isVisible) {
            mIsProgressBarVisible = isVisible;
            return this;
        }

        public Builder setProgress(int progress) {
            mProgress = progress;
            return this;
        }

        /**
         * Renders every value staged so far. It touches views, so it has to be called on the UI
         * thread.
         */
        public void apply() {
            refresh();
        }
    }
}
