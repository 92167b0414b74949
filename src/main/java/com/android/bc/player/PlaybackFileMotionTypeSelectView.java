/*
 * Selectable card that shows a text label and an optional beta badge. A click first asks the
 * optional delegate, and the selection toggles only when there is no delegate or the delegate
 * returns true. Every selection change repaints the card border and label colour through
 * setStroke. Blue marks the selected state, and the unselected colours follow night mode.
 */
package com.android.bc.player;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class PlaybackFileMotionTypeSelectView extends LinearLayout {

    private TextView mMotionTypeTv;
    private LinearLayout mCardView;
    private View mBetaView;
    /**
     * Stays null for views inflated from XML, so on that path a click always toggles the
     * selection.
     */
    private PlaybackFileMotionTypeSelectViewDelegate mDelegate;

    public PlaybackFileMotionTypeSelectView(Context context) {
        this(context, null);
    }

    public PlaybackFileMotionTypeSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaybackFileMotionTypeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Views built from XML never show the beta badge.
        init(context, false);
        initListener();
    }

    public PlaybackFileMotionTypeSelectView(Context context,
                                            String itemTitle,
                                            boolean isSelected,
                                            PlaybackFileMotionTypeSelectViewDelegate delegate) {
        this(context,itemTitle,isSelected,false,delegate);
    }

    public PlaybackFileMotionTypeSelectView(Context context,
                                            String itemTitle,
                                            boolean isSelected,
                                            boolean showBetaTag,
                                            PlaybackFileMotionTypeSelectViewDelegate delegate) {
        super(context);
        init(context, showBetaTag);
        // Selection is applied after inflation because setSelected repaints through setStroke,
        // which needs mCardView. The delegate is assigned later and is not consulted for this
        // initial state.
        setSelected(isSelected);
        initListener();

        mMotionTypeTv.setText(itemTitle);
        mDelegate = delegate;
    }

    private void init(Context context, boolean showBetaTag) {
        View view = LayoutInflater.from(context).inflate(R.layout.playback_file_motion_type_select_view_layout, this, true);

        mMotionTypeTv = view.findViewById(R.id.motion_type_tv);
        mCardView = view.findViewById(R.id.card_view_layout);
        mBetaView = view.findViewById(R.id.beta_image_view);
        // The badge view may be absent from the layout, so a missing id is tolerated.
        if (mBetaView!=null) {
            mBetaView.setVisibility(showBetaTag ? VISIBLE:GONE);
        }
        setStroke();
    }

    private void initListener(){
        this.setOnClickListener(v -> {
            // The delegate receives the state the view is about to take. A false return keeps the
            // current state so the delegate can handle the click itself; for example, a selected
            // view whose delegate returns false stays selected.
            if ((mDelegate==null)||(mDelegate.onItemClick(!isSelected()))) {
                setSelected(!isSelected());

                setStroke();
            }
        });
    }

    private void setStroke(){
        // Any failure, such as a background that is not a GradientDrawable or a null card, is only
        // printed, and the previous look stays.
        try {
            // mutate() gives this view its own drawable state, so the 4 px stroke change does not
            // spill into other views that share the same background resource.
            if (isSelected()) {
                ((GradientDrawable)mCardView.getBackground().mutate()).setStroke(4,getContext().getResources().getColor(R.color.common_blue));
                mMotionTypeTv.setTextColor(Utility.getResColor(R.color.common_blue));
            } else {
                ((GradientDrawable)mCardView.getBackground().mutate()).setStroke(4,Utility.getIsNightMode() ? 0xFF424242: 0xFFFFFFFF);
                mMotionTypeTv.setTextColor(Utility.getResColor(Utility.getIsNightMode() ? R.color.divider_e1e1e1: R.color.text_color_title));
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Overridden so that every selection change, including one made in code, repaints the border
     * and the text.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setStroke();
    }

    public interface PlaybackFileMotionTypeSelectViewDelegate{

        /**
         * on item clicked
         * @param isSelected true selected ,false not selected
         * @return if we handled the click event,or we do nothing in our out delegate
         * if we handle click event,the selected status will be changed,
         * otherwise selected status will not changed, please do something in our out delegate.
         */
        boolean onItemClick(boolean isSelected);
    }
}
