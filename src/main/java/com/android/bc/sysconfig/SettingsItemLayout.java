/*
 * A custom settings row that inflates one of three child layouts into itself, chosen by the
 * viewMode styled attribute: 0 is check, 1 is sub and 2 is custom. The constructor reads that
 * attribute, and findViews inflates the matching layout and caches its text, red dot, right image,
 * left icon and end text children. Most setters and show/hide methods then act on those cached
 * children and do nothing when the chosen layout lacks that child. The selected state is mirrored
 * onto the right image and read back from it.
 */
package com.android.bc.sysconfig;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;

public class SettingsItemLayout extends RelativeLayout {

    /**
     * These are the values of the viewMode attribute; findViews compares mViewMode against them to
     * pick a layout.
     */
    private static int VIEW_MODE_CHECK = 0;
    private static int VIEW_MODE_SUB = 1;
    private static int VIEW_MODE_NORMAL = 2;

    /**
     * This is only assigned from the TypedArray, so it stays 0, the check mode, when the row is
     * built without attributes.
     */
    private int mViewMode;
    private TextView mTextView;
    private View mRedDotView;
    private ImageView mImageView;
    private ImageView mIconLeft;
    private TextView mTvEnd;

    public SettingsItemLayout(Context context) {
        this(context,null);
    }

    public SettingsItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With attrs null the mode keeps its default 0, so new SettingsItemLayout(context)
        // inflates the check layout.
        if(attrs!=null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingsItemLayout);

            // first attribute of the styleable holds the view mode
            mViewMode   = a.getInt  (R.styleable.SettingsItemLayout_viewMode, -1);

            // recycle hands the TypedArray back, so it must not be read after this line.
            a.recycle();
        }

        // A value of -1 means the XML gave no viewMode; the row stays empty, every child field
        // stays null, and later null-guarded setters do nothing.
        if (-1 == mViewMode) {
            return ;
        }

        findViews();
    }

    private void findViews() {

        View view;

        int layoutId;

        // Any mode outside 0 to 2, for example 5, returns below without inflating anything.
        if ( VIEW_MODE_CHECK == mViewMode) {
            layoutId = R.layout.app_settings_item_check;
        }
        else if ( VIEW_MODE_SUB == mViewMode) {
            layoutId = R.layout.app_settings_item_sub;
        }
        else if (VIEW_MODE_NORMAL == mViewMode) {
            layoutId = R.layout.app_settings_item_custom;
        }
        else {
            return ;
        }

        // With attachToRoot true, inflate returns this layout itself, so the lookups below search
        // the newly added children. An id that is missing from the chosen layout leaves its field
        // null.
        view = LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        if (null == view) {
            return ;
        }
        mTextView   = view.findViewById(R.id.text_view             );
        mRedDotView  = view.findViewById(R.id.red_dot_image           );
        mImageView = view.findViewById(R.id.right_image_view       );
        mIconLeft  = view.findViewById(R.id.item_icon_left  );
        mTvEnd = view.findViewById(R.id.tv_end);
    }

    public void setText(CharSequence text) {
        if (null != mTextView) {
            mTextView.setText(text);
        }
    }

    public void setText(int resId) {
        if (null != mTextView) {
            mTextView.setText(resId);
        }
    }
    /**
     * Setting end text also makes it visible, so callers need no separate showEndText call.
     */
    public void setEndText(CharSequence text) {
        if (null != mTvEnd) {
            mTvEnd.setVisibility(VISIBLE);
            mTvEnd.setText(text);
        }
    }

    public void setEndText(int text){
        if (null != mTvEnd) {
            mTvEnd.setVisibility(VISIBLE);
            mTvEnd.setText(text);
        }
    }

    /**
     * Keeps the row's own selected state and the right image's state in step.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(mImageView!=null){
            mImageView.setSelected(selected);
        }
    }

    /**
     * The right image decides the answer when it exists; rows without it fall back to the View's
     * own state.
     */
    @Override
    public boolean isSelected(){
        if (mImageView != null) {
            return  mImageView.isSelected();
        }
        else{
            return super.isSelected();
        }
    }

    public void showEndText() {
        if (null != mTvEnd) {
            mTvEnd.setVisibility(VISIBLE);
        }
    }

    public void hideEndText() {
        if (null != mTvEnd) {
            mTvEnd.setVisibility(GONE);
        }
    }

    public void showRedDot(){
        if(null != mRedDotView){
            mRedDotView.setVisibility(VISIBLE);
        }
    }

    public void hideRedDot(){
        if(mRedDotView!=null){
            mRedDotView.setVisibility(GONE);
        }
    }

    public void setEndImage(int resource) {
        if (null != mImageView) {
            mImageView.setImageResource(resource);
        }
    }

    public void showEndImage() {
        if (null != mImageView) {
            mImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Only check-mode rows may hide their right image; in any other mode this throws
     * IllegalArgumentException before touching a view.
     */
    public void hideEndImage() {
        if (VIEW_MODE_CHECK != mViewMode) {
            throw new IllegalArgumentException("you can hide the right image(that is toggle image)"
                                             + "only when the view mode is VIEW_MODE_CHECK");
        }

        if (null != mImageView) {
            mImageView.setVisibility(GONE);
        }
    }
    /**
     * Setting an icon also makes it visible.
     */
    public void setLeftIconImgRes(int res) {
        if (null != mIconLeft) {
            mIconLeft.setVisibility(VISIBLE);
            mIconLeft.setImageResource(res);
        }
    }

    /**
     * Looks up text_sub_view on each call instead of using a cached field, and makes the subtitle
     * visible before setting its text.
     */
    public void setSubtitle(String subTitle) {
        TextView tvSub = (TextView) findViewById(R.id.text_sub_view);
        tvSub.setVisibility(VISIBLE);
        tvSub.setText(subTitle);
    }
}
