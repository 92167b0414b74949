/*
 * Draws a four-step wizard progress header and marks steps as reached by setting the selected
 * state on each step's image and number views; step four is highlighted by text color. showStep
 * selects every step up to the given one and never clears a selection, so going backwards needs
 * the getters. hideStepThree collapses the third step, and after it showStep(SHOW_STEP_FOUR)
 * lights the third number view in place of the hidden fourth one. hideStepThree must therefore be
 * called before that step is shown.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class SwannWifiSetUpWizardIndicator extends RelativeLayout
{
    /**
     * These are the values showStep acts on; any other value leaves the views unchanged.
     */
    public static final int SHOW_STEP_ONE = 1;
    public static final int SHOW_STEP_TWO = 2;
    public static final int SHOW_STEP_THREE = 3;
    public static final int SHOW_STEP_FOUR = 4;

    private ImageView mStepOneImage;
    private ImageView mStepTwoImage;
    private ImageView mStepThreeImage;
    private TextView mStepFour;

    private ImageView mStepOneNum;
    private ImageView mStepTwoNum;
    private ImageView mStepThreeNum;
    private ImageView mStepFourNum;
    
    private View mStepThreeDivider;

    public SwannWifiSetUpWizardIndicator(Context context)
    {
        super(context);
        init();
    }

    public SwannWifiSetUpWizardIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public SwannWifiSetUpWizardIndicator(Context context, AttributeSet attrs, int theme)
    {
        super(context, attrs, theme);
        init();
    }
    
    private void init()
    {
        // Inflating without a parent drops the layout's root parameters, so explicit full-width,
        // wrap-height parameters are supplied when adding it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.swann_wifi_set_up_wizard_title, null);
        addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mStepOneImage = (ImageView)view.findViewById(R.id.wizard_step_one);
        mStepTwoImage = (ImageView)view.findViewById(R.id.wizard_step_two);
        mStepThreeImage = (ImageView)view.findViewById(R.id.wizard_step_three);
        mStepFour = (TextView)view.findViewById(R.id.wizard_step_four);

        mStepOneNum = (ImageView)view.findViewById(R.id.step_one_num);
        mStepTwoNum = (ImageView)view.findViewById(R.id.step_two_num);
        mStepThreeNum = (ImageView)view.findViewById(R.id.step_three_num);
        mStepFourNum = (ImageView)view.findViewById(R.id.step_four_num);
        
        mStepThreeDivider = (View)view.findViewById(R.id.step_three_divider);

        // Every constructor starts with step three visible and counted.
        mIsStepThreeHidden = false;
    }
    
    public void showStep(int step)
    {
        // Selection is cumulative. For example, showStep(SHOW_STEP_THREE) selects the image and
        // number of steps one, two and three, and leaves step four's text color and number
        // unchanged.
        switch (step) {
            case SHOW_STEP_ONE:
                mStepOneImage.setSelected(true);
                mStepOneNum.setSelected(true);
                break;
            case SHOW_STEP_TWO:
                mStepOneImage.setSelected(true);
                mStepOneNum.setSelected(true);
                mStepTwoImage.setSelected(true);
                mStepTwoNum.setSelected(true);
                break;
            case SHOW_STEP_THREE:
                mStepOneImage.setSelected(true);
                mStepOneNum.setSelected(true);
                mStepTwoImage.setSelected(true);
                mStepTwoNum.setSelected(true);
                mStepThreeImage.setSelected(true);
                mStepThreeNum.setSelected(true);
                break;

            case SHOW_STEP_FOUR:
                mStepOneImage.setSelected(true);
                mStepOneNum.setSelected(true);
                mStepTwoImage.setSelected(true);
                mStepTwoNum.setSelected(true);
                mStepFour.setTextColor(Utility.getResColor(R.color.text_highlight_color));
                // When step three is hidden, its number view stands in for step four, since
                // hideStepThree removed mStepFourNum. Otherwise the third image and number and the
                // fourth number are all selected.
                if(mIsStepThreeHidden) {
                    mStepThreeNum.setSelected(true);
                } else {
                    mStepFourNum.setSelected(true);
                    mStepThreeImage.setSelected(true);
                    mStepThreeNum.setSelected(true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Set only by hideStepThree; nothing resets it, so the collapse is permanent for this view.
     */
    private boolean mIsStepThreeHidden;
    public void hideStepThree()
    {
        mIsStepThreeHidden = true;
        mStepThreeImage.setVisibility(View.GONE);
        mStepThreeDivider.setVisibility(View.GONE);
        mStepFourNum.setVisibility(View.GONE);
    }

    /**
     * The getters expose the raw views so callers can restyle or deselect steps directly.
     */
    public ImageView getStepTwoImage() {
        return mStepTwoImage;
    }

    public ImageView getStepOneImage() {
        return mStepOneImage;
    }

    public ImageView getStepThreeImage() {
        return mStepThreeImage;
    }

    public TextView getStepFour() {
        return mStepFour;
    }

    public ImageView getStepOneNum() {
        return mStepOneNum;
    }

    public ImageView getStepTwoNum() {
        return mStepTwoNum;
    }

    public ImageView getStepThreeNum() {
        return mStepThreeNum;
    }

    public ImageView getStepFourNum() {
        return mStepFourNum;
    }
}
