/*
 * Shows a month calendar in a dialog for choosing a playback day, and passes month changes, date
 * selections, confirm and cancel to a delegate that the caller sets. The caller should call
 * setPlaybackCalendarDelegate and setSelectedDate before the view is created, because
 * onViewCreated reads both of them. setHighlightDates can be called later. Its list is stored for
 * the confirm check, but it is pushed to the calendar view only if that view already exists. The
 * fragment never dismisses itself, so closing happens in the delegate's cancelClick and
 * confirmClick handling.
 */
package com.android.bc.playback;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.bc.R;
import com.android.bc.util.Utility;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.util.Calendar;
import java.util.List;

public class PlaybackCalendarFragment extends DialogFragment
        implements OnDateSelectedListener, OnMonthChangedListener
{
    private static final String TAG = "PlaybackCalendarFragment";

    /**
     * Days that may be confirmed. When this is null, confirm accepts any selected day. When it is
     * non-null, the selected day must be contained in it.
     */
    private List<CalendarDay> mHighlightDates;
    /**
     * The initial day to show and select. When it is null, onViewCreated falls back to today. It
     * is read only when the view is created, so setting it later does not change a dialog that is
     * already open.
     */
    private Calendar mSelectedDate;
    private Handler mUiHandler;

    private PlaybackCalendarView mMaterialCalendarView;
    private PlaybackCalendarDelegate mPlaybackCalendarDelegate;
    private View mLastMonthButton;
    private View mNextMonthButton;
    private View mConfirmButton;
    private View mCancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.playback_calendar_dialog, container, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Only a change to landscape closes the dialog. The showing check keeps the delegate's
        // cancelClick from firing when the dialog is not on screen.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if(getDialog() == null || !getDialog().isShowing())
            {
                return;
            }
            hideSelf();
        }
    }

    /**
     * Closing always goes through the delegate's cancelClick. Without a delegate, only the error
     * tag is shown and the dialog stays open.
     */
    private void hideSelf() {
        if(mPlaybackCalendarDelegate == null) {
            Utility.showErrorTag();
            return;
        }
        mPlaybackCalendarDelegate.cancelClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside cancels the dialog directly instead of going through hideSelf, so the
        // delegate's cancelClick is not called in that case.
        dialog.setCanceledOnTouchOutside(true);
        if(dialog.getWindow() != null)
        {
            // The transparent window background leaves only the inflated layout visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // This handler is created in onViewCreated and is used only for the delayed reselect
        // below.
        mUiHandler = new Handler();

        mMaterialCalendarView = (PlaybackCalendarView) view.findViewById(R.id.calendarView);
        mMaterialCalendarView.setSelectionColor(getResources().getColor(R.color.common_blue));
        mMaterialCalendarView.setNormalTextColor(Utility.getResColor(!Utility.getIsNightMode()?
                R.color.common_hint_text: R.color.text_hint_color_4d4d4d));
        mMaterialCalendarView.setHighLightTextColor(!Utility.getIsNightMode()?
                Utility.getResColor(R.color.text_color_333333):
                Utility.getResColor(R.color.text_color_e2e2e2));
        mMaterialCalendarView.setDynamicHeightEnabled(true);
        mMaterialCalendarView.setOnDateChangedListener(this);
        mMaterialCalendarView.setOnMonthChangedListener(this);
        mMaterialCalendarView.setWeekDayTextAppearance(R.style.playback_calendar_weekday);
        mMaterialCalendarView.setTitleColor(!Utility.getIsNightMode()?
                Utility.getResColor(R.color.text_color_333333):
                Utility.getResColor(R.color.text_color_e1e1e1));

        // If mSelectedDate is null, today is used. Otherwise the caller's own Calendar object is
        // used as is.
        Calendar calendar = Calendar.getInstance();
        if(mSelectedDate != null)
        {
            calendar = mSelectedDate;
        }
        final Calendar finalCalendar = calendar;
        mMaterialCalendarView.setCurrentDate(CalendarDay.from(calendar), false);
        // The month is positioned at once. After 800 ms, both the selected date and the shown
        // month are set again from the same Calendar.
        mUiHandler.postDelayed(() -> {
            mMaterialCalendarView.setSelectedDate(finalCalendar);
            mMaterialCalendarView.setCurrentDate(CalendarDay.from(finalCalendar), false);
        }, 800);
        // The starting month is reported through the same onMonthChanged call that later month
        // changes use, so the delegate hears about the first month too.
        if(mPlaybackCalendarDelegate != null) {
            mPlaybackCalendarDelegate.onMonthChanged(CalendarDay.from(calendar));
        } else {
            Log.e(TAG, "(onViewCreated) --- mPlaybackCalendarDelegate is null");
        }

        mConfirmButton = view.findViewById(R.id.done_btn);
        mConfirmButton.setOnClickListener(v -> {
            if(mPlaybackCalendarDelegate == null) {
                Log.e(TAG, "(onClick) ---mPlaybackCalendarDelegate is null");
                return;
            }
            // Example: the highlight list holds the 3rd and the 10th. Choosing the 5th shows the
            // no-file toast and keeps the dialog open. With a null list, whatever getSelectedDate
            // returns goes straight to confirmClick.
            if(mHighlightDates != null) {
                if(!mHighlightDates.contains(mMaterialCalendarView.getSelectedDate())) {
                    Utility.showToast(R.string.remote_playback_choose_file_bar_refresh_no_file);
                    return;
                }
            }
            CalendarDay selectedDate = mMaterialCalendarView.getSelectedDate();
            mPlaybackCalendarDelegate.confirmClick(selectedDate);
        });

        mCancelButton = view.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(v -> {
            hideSelf();
        });

        mLastMonthButton = view.findViewById(R.id.last_button);
        mNextMonthButton = view.findViewById(R.id.next_button);
        // These buttons page the calendar, and each resulting month change reaches the delegate
        // through onMonthChanged below.
        mLastMonthButton.setOnClickListener(v -> {
            mMaterialCalendarView.goToPrevious();
        });
        mNextMonthButton.setOnClickListener(v -> {
            mMaterialCalendarView.goToNext();
        });
    }

    /**
     * Month changes are dropped when no delegate is set.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date)
    {
        if(mPlaybackCalendarDelegate != null) {
            mPlaybackCalendarDelegate.onMonthChanged(date);
        }
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected)
    {
        if(mPlaybackCalendarDelegate != null) {
            mPlaybackCalendarDelegate.onDateSelected(date, selected);
        }
    }

    public void setPlaybackCalendarDelegate(PlaybackCalendarDelegate delegate) {
        this.mPlaybackCalendarDelegate = delegate;
    }

    /**
     * These are the host callbacks. Since the fragment never calls dismiss, cancelClick and
     * confirmClick are the only places where the dialog can be closed in response to the buttons.
     */
    public interface PlaybackCalendarDelegate {
        void onMonthChanged(CalendarDay date);
        void onDateSelected(CalendarDay date, boolean selected);
        void cancelClick();
        void confirmClick(CalendarDay date);
    }

    /**
     * Highlights the given dates; other dates become unclickable.
     */
    public void setHighlightDates(List<CalendarDay> highlightDates) {
        // The list is stored before the null check so that the confirm check can use it even
        // before the view exists. onViewCreated does not apply a stored list to the calendar,
        // however.
        this.mHighlightDates = highlightDates;

        if(mMaterialCalendarView == null) {
            Log.e(TAG, "(setHighlightDates) --- is null");
            return;
        }

        mMaterialCalendarView.setHighLightDate(highlightDates);
        // This replaces the highlight text color set in onViewCreated with black by day or light
        // grey at night. After that, days outside the list cannot be clicked.
        mMaterialCalendarView.setHighLightTextColor(
                !Utility.getIsNightMode()? Color.BLACK: Color.rgb(225, 225, 225));
        mMaterialCalendarView.setIsUnhighlightDatesClickable(false);
    }

    /**
     * This takes effect only if it is called before onViewCreated runs.
     */
    public void setSelectedDate(Calendar date) {
        mSelectedDate = date;
    }
}
