/*
 * Two-tab bar for a left and a right camera. Clicking a tab selects it, which shows that tab's
 * card, hides the other one and notifies the listener. The constructor inflates base_binocular_bar
 * into this layout and looks up the views before it attaches the click handlers, because initViews
 * uses the views that findViews fills in.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Binocular tab bar.
 */
public class BCBinocularBar extends BaseLayout {
    // Variables
    private int mCurrentTab = 0;

    // Controls
    private View mLeftView;
    /**
     * Shown while tab 0 is selected; while tab 1 is selected it is made INVISIBLE, so it keeps its
     * space in the layout.
     */
    private View mLeftCard;
    private View mRightView;
    private View mRightCard;

    // Listener
    private BCBinocularBarListener mListener;

    public BCBinocularBar(Context context) {
        this(context, null);
    }

    public BCBinocularBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BCBinocularBar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        findViews();
        initViews();
    }

    /**
     * Interface definition the listener when the current selected tab changed.
     */
    public interface BCBinocularBarListener {
        /**
         * Called when the current selected tab changed.
         *
         * @param index the changed selected tab's index.
         */
        void onSelectedTabChanged(int index);
    }

    /**
     * If inflation gives null, the error tag is shown and no views are looked up.
     */
    public void findViews() {
        mInflateLayout =  mLayoutInflater.inflate(R.layout.base_binocular_bar, this);
        if(mInflateLayout == null) {
            Utility.showErrorTag();
            return;
        }
        mLeftView = mInflateLayout.findViewById(R.id.left_camera_tab);
        mLeftCard = mInflateLayout.findViewById(R.id.left_camera_card);
        mRightView = mInflateLayout.findViewById(R.id.right_camera_tab);
        mRightCard = mInflateLayout.findViewById(R.id.right_camera_card);
    }

    private void initViews() {
        mLeftView.setOnClickListener(v ->  {
            setCurrentTab(0);
        });
        mRightView.setOnClickListener(v -> {
            setCurrentTab(1);
        });
    }


    /**
     * Selecting the current tab does nothing and fires no callback; since mCurrentTab starts at 0,
     * calling this with 0 on a new bar leaves the cards as the layout defines them. An index other
     * than 0 or 1 is still stored and passed to the listener, with only the error tag shown.
     */
    public void setCurrentTab(final int index) {
        if(index == mCurrentTab) {
            return;
        }
        mCurrentTab = index;
        switch (mCurrentTab) {
            case 0: {
                mLeftCard.setVisibility(VISIBLE);
                mRightCard.setVisibility(INVISIBLE);
                break;
            }
            case 1: {
                mLeftCard.setVisibility(INVISIBLE);
                mRightCard.setVisibility(VISIBLE);
                break;
            }
            default: {
                Utility.showErrorTag();
                break;
            }
        }
        if (mListener != null) {
            mListener.onSelectedTabChanged(mCurrentTab);
        }
    }

    public void setListener(final BCBinocularBarListener listener) {
        mListener = listener;
    }
}
