/*
 * Edits one timed sensitivity period with two time pickers and a seek bar. onViewCreated copies
 * the period's values into local fields; the pickers and the seek bar change only those fields.
 * Only save writes them into the period or into a new one, so leaving the page any other way
 * changes nothing. setSensitivity must be called before the view is created, because onViewCreated
 * reads the period once.
 */
package com.android.bc.remoteConfig.detect;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.Locale;

/**
 * Edits one timed sensitivity period: its start, its end and its value. The period object is
 * changed in place; the page that opened it sends the change when it is shown again. Without a
 * period (opened from the single-value page to add the first one) a new period is made and handed
 * to a new multi-period page, which sends it.
 */
public class EditSectionFragment extends BCFragment implements View.OnClickListener {
    private static final String TAG = "EditSectionFragment";
    // Device values run 1..50, smaller is more sensitive; the page shows 51 - value.
    private static final int MAX_VALUE = 50;
    // A period that has not been given a real priority yet; NewMultiSensitivityFragment drops it.
    private static final byte PRIORITY_UNSET = -128;

    /**
     * Null means the first period is being added; see save.
     */
    private Sensitivity mSensitivity;
    private boolean mIsAdding;

    /**
     * Defaults for a new period: 08:00 to 18:00 with value 26, which the page shows as 25.
     */
    private int mStartHour = 8;
    private int mStartMin = 0;
    private int mEndHour = 18;
    private int mEndMin = 0;
    private int mValue = 26;

    private BCNavigationBar mNav;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private TextView mValueTv;
    private SeekBar mSeekBar;
    private View mDeleteButton;

    public void setSensitivity(Sensitivity sensitivity) {
        mSensitivity = sensitivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_section_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNav = view.findViewById(R.id.edit_section_nav);
        mStartTimeTv = view.findViewById(R.id.edit_section_start_time);
        mEndTimeTv = view.findViewById(R.id.edit_section_end_time);
        mValueTv = view.findViewById(R.id.edit_section_value);
        mSeekBar = view.findViewById(R.id.edit_section_seek_bar);
        mDeleteButton = view.findViewById(R.id.edit_section_delete);

        // A period marked unset counts as new, even though it exists: it keeps the default times
        // and gets no delete button.
        mIsAdding = mSensitivity == null || mSensitivity.getPriority() == PRIORITY_UNSET;
        // The "other periods" row (start hour -1) only carries a value.
        boolean isOtherTime = mSensitivity != null && mSensitivity.getStartHour() == -1;
        if (mSensitivity != null) {
            // The value is taken even for a new or "other periods" row, so a new period starts
            // from the row's current value.
            mValue = mSensitivity.getSensitivity();
            if (!mIsAdding && !isOtherTime) {
                mStartHour = mSensitivity.getStartHour();
                mStartMin = mSensitivity.getStartMin();
                mEndHour = mSensitivity.getEndHour();
                mEndMin = mSensitivity.getEndMin();
            }
        }
        // An out-of-range value from the device, e.g. 0, falls back to 26.
        if (mValue < 1 || mValue > MAX_VALUE) {
            mValue = 26;
        }

        mNav.setTitle(R.string.edit_section_page_title);
        mNav.showEditMode(v -> onBackPressed(), v -> save());
        view.findViewById(R.id.edit_section_start_layout).setOnClickListener(this);
        view.findViewById(R.id.edit_section_end_layout).setOnClickListener(this);
        view.findViewById(R.id.edit_section_start_layout).setVisibility(isOtherTime ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.edit_section_end_layout).setVisibility(isOtherTime ? View.GONE : View.VISIBLE);
        mDeleteButton.setVisibility(mIsAdding || isOtherTime ? View.GONE : View.VISIBLE);
        mDeleteButton.setOnClickListener(this);

        // The bar runs 0..49 and progress = 50 - value. Value 50 gives progress 0; value 1 gives
        // progress 49.
        mSeekBar.setMax(MAX_VALUE - 1);
        mSeekBar.setProgress(MAX_VALUE - mValue);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above, so value stays within 1..50.
                mValue = MAX_VALUE - progress;
                refreshValue();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        refreshTimes();
        refreshValue();
    }

    private void refreshTimes() {
        mStartTimeTv.setText(String.format(Locale.US, "%02d:%02d", mStartHour, mStartMin));
        mEndTimeTv.setText(String.format(Locale.US, "%02d:%02d", mEndHour, mEndMin));
    }

    private void refreshValue() {
        // Because 51 - value equals progress + 1, the shown number rises as the bar moves right,
        // from 1 up to 50.
        mValueTv.setText(String.valueOf(51 - mValue));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_section_start_layout) {
            // A 24-hour picker starting at the current time; its result changes only the local
            // fields.
            new TimePickerDialog(getContext(), (picker, hour, minute) -> {
                mStartHour = hour;
                mStartMin = minute;
                refreshTimes();
            }, mStartHour, mStartMin, true).show();
        } else if (id == R.id.edit_section_end_layout) {
            new TimePickerDialog(getContext(), (picker, hour, minute) -> {
                mEndHour = hour;
                mEndMin = minute;
                refreshTimes();
            }, mEndHour, mEndMin, true).show();
        } else if (id == R.id.edit_section_delete) {
            // The multi-period page drops a period marked unset and sends the rest.
            mSensitivity.setPriority(PRIORITY_UNSET);
            // Returns without saving the time or value edits; only the unset mark reaches the
            // period.
            backToLastFragment();
        }
    }

    private void save() {
        boolean isOtherTime = mSensitivity != null && mSensitivity.getStartHour() == -1;
        // Rejects a zero-length span, e.g. 08:00 to 08:00 (480 = 480 minutes). An end earlier than
        // the start, such as 22:00 to 06:00, passes this check.
        if (!isOtherTime && mStartHour * 60 + mStartMin == mEndHour * 60 + mEndMin) {
            Utility.showToast(R.string.edit_section_same_time_tip);
            return;
        }
        if (mSensitivity == null) {
            // With no period to change, a new enabled period with priority 1 is built and handed
            // to a new multi-period page through setPendingAdd.
            Sensitivity sensitivity = new Sensitivity();
            sensitivity.setIsEnable(true);
            fill(sensitivity);
            sensitivity.setPriority((byte) 1);
            NewMultiSensitivityFragment multi = new NewMultiSensitivityFragment();
            multi.setPendingAdd(sensitivity);
            replaceWithFragment(multi);
            return;
        }
        if (isOtherTime) {
            // The "other periods" row has no times, so only its value is written.
            mSensitivity.setSensitivity(mValue);
        } else {
            fill(mSensitivity);
            if (mSensitivity.getPriority() == PRIORITY_UNSET) {
                // A real priority keeps the new period; the list renumbers all of them.
                mSensitivity.setPriority((byte) 1);
            }
        }
        backToLastFragment();
    }

    /**
     * Copies all five edited values into the given period.
     */
    private void fill(Sensitivity sensitivity) {
        sensitivity.setStartHour(mStartHour);
        sensitivity.setStartMin(mStartMin);
        sensitivity.setEndHour(mEndHour);
        sensitivity.setEndMin(mEndMin);
        sensitivity.setSensitivity(mValue);
    }

    @Override
    public boolean onBackPressed() {
        // Leaves without writing anything, so the period keeps its old values.
        backToLastFragment();
        return true;
    }
}
