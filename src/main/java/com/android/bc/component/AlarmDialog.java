package com.android.bc.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * The alarm control of a device in the list: a switch for the arming mode and a button that
 * disarms the device. Mode numbers, as the list reports them: 1 night, 2 away, 3 home; 0 shows
 * none selected. A device with an arming schedule is told apart by a note under the switch.
 */
public class AlarmDialog extends Dialog {
    private static final String TAG = "AlarmDialog";

    private final boolean mHasSchedule;
    private final int mRfStatus;
    private ThreeWayToggle mToggle;
    private ThreeWayToggle.ToggleListener mToggleListener;
    private View.OnClickListener mOnArmClickListener;

    public AlarmDialog(Context context, boolean hasSchedule, int rfStatus) {
        super(context);
        mHasSchedule = hasSchedule;
        mRfStatus = rfStatus;
    }

    public void setOnArmClickListener(View.OnClickListener listener) {
        mOnArmClickListener = listener;
    }

    public void setToggleListener(ThreeWayToggle.ToggleListener listener) {
        mToggleListener = listener;
        if (mToggle != null) {
            mToggle.setToggleListener(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = (int) Utility.dip2px(20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(Utility.dip2px(12));
        background.setColor(Color.WHITE);
        root.setBackground(background);

        TextView title = new TextView(context);
        title.setText(R.string.ui_alarm_dialog_title);
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        root.addView(title);

        mToggle = new ThreeWayToggle(context);
        mToggle.setLabels(Utility.getResString(R.string.ui_alarm_dialog_night),
                Utility.getResString(R.string.ui_alarm_dialog_away),
                Utility.getResString(R.string.ui_alarm_dialog_home));
        mToggle.setState(mRfStatus);
        mToggle.setToggleListener(mToggleListener);
        LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) Utility.dip2px(36));
        toggleParams.topMargin = padding;
        root.addView(mToggle, toggleParams);

        if (mHasSchedule) {
            TextView note = new TextView(context);
            note.setText(R.string.ui_alarm_dialog_schedule_note);
            note.setTextColor(0xFF999999);
            note.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams noteParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            noteParams.topMargin = padding / 2;
            root.addView(note, noteParams);
        }

        TextView disarm = new TextView(context);
        disarm.setText(R.string.ui_alarm_dialog_disarm);
        disarm.setTextColor(Color.WHITE);
        disarm.setGravity(Gravity.CENTER);
        disarm.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        GradientDrawable disarmBackground = new GradientDrawable();
        disarmBackground.setCornerRadius(Utility.dip2px(20));
        disarmBackground.setColor(Utility.getResColor(R.color.red));
        disarm.setBackground(disarmBackground);
        disarm.setOnClickListener(v -> {
            if (mOnArmClickListener != null) {
                mOnArmClickListener.onClick(v);
            }
        });
        LinearLayout.LayoutParams disarmParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) Utility.dip2px(40));
        disarmParams.topMargin = padding;
        root.addView(disarm, disarmParams);

        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout((int) Utility.dip2px(300), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
