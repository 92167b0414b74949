/*
 * Shows a date header with navigation buttons and a mode toggle above a horizontal list with one
 * item per day of the current month. Every date change goes through setCurrentDate, which rebuilds
 * the list, scrolls to the day and reformats the header, and is then reported to the Delegate. A
 * change can come from tapping a day, stepping to the previous or next highlighted date, or
 * confirming in the calendar dialog. Dates given to setEnabledDates are cached to enable matching
 * day items and to seed the dialog. No days are listed until setCurrentDate has been called with a
 * non-null calendar.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.DateItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.playback.PlaybackCalendarFragment;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BCDatePicker extends FrameLayout implements View.OnClickListener {

    private View mDiv;
    private RecyclerView mRecycler;
    private LinearLayoutManager layoutManager;
    private BCRecyclerAdapter mRecyclerAdapter;
    private View mCancel;
    private TextView mTvDate;
    private View mTitleView;
    private Delegate mDelegate;
    /**
     * Shared, mutable current date: setCurrentDate keeps the caller's instance and DateListener
     * shifts that same instance in place, so changes made by either side are seen by the other.
     */
    private Calendar mCurrentDate;
    private ImageView mShowLastDayButton;
    private ImageView mImgShowNextDay;
    private View mSelectedPlaybackModeButton;
    /**
     * Range of day numbers listed by getItems, taken from the current month's actual minimum and
     * maximum in setCurrentDate; both are 0 until then.
     */
    private int mMinDay;
    private int mMaxDay = 0;
    private boolean mIsListMode;
    /**
     * Chooses the header format in setCurrentDate: "MM-dd" when true, "yyyy-MM" when false.
     */
    private boolean mIsMonthDayStyle = false;//关联mIsListMode

    /**
     * Cleared by hideDate and set by showDate; while false, setEnabledDates, setPlaybackListMode,
     * setModeListButtonVisibility and setTitleTextViewVisibility return without doing anything.
     */
    private boolean onShow = true;

    private List<CalendarDay> mhighlightDates;//先将日历的数据缓存起来，在日期列表右上角弹窗是的世界更新

    /**
     * Kept so that later setEnabledDates calls reach the dialog and the dialog callbacks can
     * dismiss it; it is not cleared after dismissal.
     */
    private PlaybackCalendarFragment mCalendarFragment;

    public BCDatePicker(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BCDatePicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BCDatePicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The recycler is set up before the header views are found; mCurrentDate is still null
        // here, so the adapter starts with a null item list.
        View view = View.inflate(context, R.layout.timepicker_layout, this);
        initRecycler(view);
        findViews(view);
        initEvent();
    }

    private void findViews(View view) {
        mTitleView = view.findViewById(R.id.head_title_tv);
        mTvDate = view.findViewById(R.id.head_tv_date);
        mCancel = view.findViewById(R.id.head_cancel);
        mImgShowNextDay = view.findViewById(R.id.img_back);
        mShowLastDayButton = view.findViewById(R.id.img_last_day);
        mSelectedPlaybackModeButton = view.findViewById(R.id.playback_list_mode_button);
        mDiv = view.findViewById(R.id.v_div);

    }

    private void initEvent() {
        mCancel.setOnClickListener(this);
        mTvDate.setOnClickListener(this);
        mShowLastDayButton.setOnClickListener(this);
        mImgShowNextDay.setOnClickListener(this);
        mSelectedPlaybackModeButton.setOnClickListener(this);
    }

    public void hideCancel() {
        mCancel.setVisibility(GONE);
    }

    private void initRecycler(View view) {
        mRecycler = view.findViewById(R.id.rcy_date_pick);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecyclerAdapter = new BCRecyclerAdapter(getItems());
        mRecycler.setAdapter(mRecyclerAdapter);
    }

    /**
     * Builds one DateItem per day from mMinDay to mMaxDay and marks the item equal to the current
     * day of month as selected. With cached highlight dates, every item is first disabled and then
     * only days in the current year and month are enabled again; without a cache, all items stay
     * enabled.
     */
    private List<Viewable> getItems() {
        if (mCurrentDate == null) {
            return null;
        }
        ArrayList<Viewable> viewables = new ArrayList<>();
        int currentDay = mCurrentDate.get(Calendar.DATE);
        boolean selected;
        int day;
        for (day = mMinDay; day <= mMaxDay; day++) {
            selected = day == currentDay;
            DateItem dateItem = new DateItem(false, selected, "" + day);
            dateItem.setListener(new DateListener(day));
            viewables.add(dateItem);
        }
        if (mhighlightDates != null) {
            for (int i = 0; i < viewables.size(); i++) {
                ((DateItem) viewables.get(i)).setDisable(true);
            }
            for (CalendarDay calendarDay : mhighlightDates) {
                if (calendarDay.getCalendar().get(Calendar.YEAR) == this.mCurrentDate.get(Calendar.YEAR)
                        && calendarDay.getCalendar().get(Calendar.MONTH) == this.mCurrentDate.get(Calendar.MONTH)) {
                    // The item index is the day minus one, which matches the list position when
                    // mMinDay is 1: a highlighted day 15 re-enables index 14.
                    day = calendarDay.getDay() - 1;
                    if (viewables.get(day) != null) {
                        ((DateItem) viewables.get(day)).setDisable(false);
                    }
                }
            }
        }
        return viewables;
    }

    /**
     * Click handler bound to one day number of the month being shown.
     */
    private class DateListener implements View.OnClickListener {
        private int date;

        private DateListener(int date) {
            this.date = date;
        }

        @Override
        public void onClick(View v) {
            // Tapping the day that is already current does nothing and reports nothing.
            if (date - mCurrentDate.get(Calendar.DATE) == 0) {
                return;
            }
            // Moves mCurrentDate by the difference in days, staying inside the shown month: from
            // day 10, tapping day 3 adds -7.
            mCurrentDate.add(Calendar.DATE, date - mCurrentDate.get(Calendar.DATE));
            setCurrentDate(mCurrentDate);
            if (mDelegate != null) {
                mDelegate.onDatePicked(CalendarDay.from(mCurrentDate));
            }
        }
    }

    /**
     * Opens the calendar dialog seeded with the current date and the cached highlight dates, then
     * tells the delegate it opened. getContext() must be a FragmentActivity, or the cast fails.
     */
    private void showDialog() {
        FragmentActivity context = (FragmentActivity) getContext();
        mCalendarFragment = new PlaybackCalendarFragment();
        mCalendarFragment.setSelectedDate(mCurrentDate);
        mCalendarFragment.setHighlightDates(mhighlightDates);
        mCalendarFragment.setPlaybackCalendarDelegate(new PlaybackCalendarFragment.PlaybackCalendarDelegate() {

            @Override
            public void onMonthChanged(CalendarDay date) {
                if (mDelegate != null) {
                    mDelegate.onMonthChanged(date);
                }
            }

            // Single selections inside the dialog are ignored; only confirmClick changes the date.
            @Override
            public void onDateSelected(CalendarDay date, boolean selected) {

            }

            @Override
            public void confirmClick(CalendarDay date) {
                // The confirmed date is applied before it is reported, so the delegate sees the
                // list already updated.
                setCurrentDate(date.getCalendar());
                if (mDelegate != null) {
                    mDelegate.onDatePicked(date);
                }
                mCalendarFragment.dismiss();
            }

            @Override
            public void cancelClick() {
                mCalendarFragment.dismiss();
                // While the dialog was open, month browsing may have replaced the cached dates
                // with another month's. If the cache is empty or starts in a different month or
                // year, the current month is requested again.
                if (mhighlightDates == null || mhighlightDates.isEmpty() || mhighlightDates.get(0).getCalendar().get(Calendar.MONTH) != mCurrentDate.get(Calendar.MONTH)
                        || mhighlightDates.get(0).getCalendar().get(Calendar.YEAR) != mCurrentDate.get(Calendar.YEAR)) {
                    mDelegate.onMonthChanged(CalendarDay.from(mCurrentDate));
                }
            }
        });
        // Shown through the activity's framework fragment manager and retained across
        // configuration changes.
        mCalendarFragment.setRetainInstance(true);
        mCalendarFragment.show(context.getFragmentManager(), "dialog");
        if (mDelegate != null) {
            mDelegate.onCalendarOpen();
        }
    }

    public void setCurrentDate(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        // Stores the given instance, not a copy, and recomputes the month's day range from it
        // before the items are rebuilt.
        mCurrentDate = calendar;
        mMaxDay = mCurrentDate.getActualMaximum(Calendar.DATE);
        mMinDay = mCurrentDate.getActualMinimum(Calendar.DATE);
        mRecyclerAdapter.loadData(getItems());
        // The list position is the day minus one; for example, day 20 is item 19.
        moveToPosition(mCurrentDate.get(Calendar.DATE) - 1);
        SimpleDateFormat simpleDateFormat;
        if (mIsMonthDayStyle) {
            simpleDateFormat = new SimpleDateFormat("MM-dd", Locale.US);
        } else {
            simpleDateFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
        }
        String format = simpleDateFormat.format(calendar.getTime());
        mTvDate.setText(format);
    }

    /**
     * Scrolls item n into view, then, after layout, nudges it toward the middle of the visible
     * range.
     */
    private void moveToPosition(int n) {
        mRecycler.scrollToPosition(n);
        mRecycler.post(() -> {
            // Skips the adjustment when no item has been laid out yet, since there is no width to
            // measure.
            if (mRecycler.getChildAt(0) == null) {
                return;
            }
            // Example: n = 20 with items 15 to 21 visible gives center 18 and deltaX = width × (18
            // − 20) = −2 widths, so the list scrolls two item widths forward. The first child's
            // width stands for every item.
            int center = (layoutManager.findFirstVisibleItemPosition() + layoutManager.findLastVisibleItemPosition()) / 2;
            int deltaX = mRecycler.getChildAt(0).getWidth() * (center - n);
            mRecycler.smoothScrollBy(-deltaX, 0);
        });
    }

    @Override
    public void onClick(View v) {
        // In list mode, tapping the header text does not open the calendar.
        if (v == mTvDate) {
            if (!mIsListMode) {
                showDialog();
            }
        } else if (v == mCancel) {
            if (mDelegate != null) {
                mDelegate.onCancelButtonClick();
            }
        } else if (v == mShowLastDayButton) {
            // Steps back to the last earlier entry in the highlight list; nothing happens when
            // there is none.
            Calendar calendar = getLastDayFromHighLightDates();
            if (calendar == null) {
                return;
            }
            mCurrentDate = calendar;
            setCurrentDate(mCurrentDate);
            mDelegate.onDatePicked(CalendarDay.from(mCurrentDate));
        } else if (v == mImgShowNextDay) {
            // In list mode this button steps forward to the next highlighted date; in the other
            // mode it carries the calendar image and opens the dialog.
            if (mIsListMode) {
                if (mDelegate != null) {
                    Calendar calendar = getNextDayFromHighLightDates();
                    if (calendar == null) {
                        return;
                    }
                    mCurrentDate = calendar;
                    setCurrentDate(mCurrentDate);
                    mDelegate.onDatePicked(CalendarDay.from(mCurrentDate));
                }
            } else {
                showDialog();
            }
        } else if (v == mSelectedPlaybackModeButton) {
            // Toggles the button's selected state and uses the new state as the mode, so list mode
            // always follows the button.
            mSelectedPlaybackModeButton.setSelected(!mSelectedPlaybackModeButton.isSelected());
            setPlaybackListMode(mSelectedPlaybackModeButton.isSelected());
            if (mDelegate != null) {
                mDelegate.onModeListButtonClick(mSelectedPlaybackModeButton.isSelected());
            }
        }
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Ignored while the date is hidden. The list is stored by reference and also passed to the
     * dialog if one was created. The day items are rebuilt now only when the day list is visible,
     * otherwise on the next setCurrentDate.
     */
    public void setEnabledDates(List<CalendarDay> highlightDates) {
        if (!onShow) {
            return;
        }
        if (mCalendarFragment != null) {
            mCalendarFragment.setHighlightDates(highlightDates);
        }
        mhighlightDates = highlightDates;
        if (mRecycler.getVisibility() == View.VISIBLE) {
            mRecyclerAdapter.loadData(getItems());
        }
    }

    /**
     * True when no highlight dates are cached or the cached list is empty.
     */
    public boolean isNoFile() {
        return mhighlightDates == null || mhighlightDates.isEmpty();
    }

    public void hideDate() {
        onShow = false;
        mTvDate.setVisibility(GONE);
        mImgShowNextDay.setVisibility(GONE);
        mShowLastDayButton.setVisibility(INVISIBLE);
        mSelectedPlaybackModeButton.setVisibility(INVISIBLE);
    }

    public void showDate() {
        // Restores only the date text and the next button; the previous-day and mode buttons keep
        // the visibility hideDate gave them.
        onShow = true;
        mTvDate.setVisibility(VISIBLE);
        mImgShowNextDay.setVisibility(VISIBLE);
    }

    public void hideDateList() {
        mRecycler.setVisibility(View.GONE);
        mDiv.setVisibility(View.GONE);
    }

    public void showDateList() {
        mRecycler.setVisibility(View.VISIBLE);
        mDiv.setVisibility(View.VISIBLE);
    }

    /**
     * List mode hides the day list and both arrow buttons and switches the header to month-day;
     * the other mode shows the day list and the next button with the calendar image. Either way
     * setCurrentDate re-renders at the end, which does nothing if no date has been set yet.
     */
    public void setPlaybackListMode(boolean showList) {
        if (!onShow) {
            return;
        }
        mIsListMode = showList;
        if (showList) {
            mIsMonthDayStyle = true;
            mRecycler.setVisibility(View.GONE);
            mShowLastDayButton.setVisibility(View.GONE);
            mImgShowNextDay.setImageResource(R.drawable.playback_next_day_selector);
            mImgShowNextDay.setVisibility(View.GONE);
        } else {
            mIsMonthDayStyle = false;
            mRecycler.setVisibility(View.VISIBLE);
            mShowLastDayButton.setVisibility(View.GONE);
            mImgShowNextDay.setImageResource(R.drawable.open_calendar_bg);
            mImgShowNextDay.setVisibility(View.VISIBLE);
        }
        setCurrentDate(mCurrentDate);
    }

    /**
     * Returns the first entry, in list order, that is after the current date, so it is the nearest
     * one only if the list is sorted ascending; null when there is none or no list.
     */
    public Calendar getNextDayFromHighLightDates() {
        CalendarDay next;
        CalendarDay current = CalendarDay.from(mCurrentDate);
        if (mhighlightDates == null) {
            return null;
        }
        for (CalendarDay day : mhighlightDates) {
            next = day;
            if (next.isAfter(current)) {
                return next.getCalendar();
            }
        }
        return null;
    }

    /**
     * Scans from the end for the first entry before the current date, which is the nearest earlier
     * one when the list is ascending; null when there is none or no list.
     */
    public Calendar getLastDayFromHighLightDates() {
        CalendarDay current = CalendarDay.from(mCurrentDate);
        if (mhighlightDates == null) {
            return null;
        }
        for (int i = mhighlightDates.size() - 1; i >= 0; i--) {
            if (mhighlightDates.get(i).isBefore(current)) {
                return mhighlightDates.get(i).getCalendar();
            }
        }
        return null;
    }

    /**
     * Callbacks to the host for picked dates, mode toggles, cancel taps, dialog opening, and month
     * changes from the dialog or after a cancel when the cache holds another month.
     */
    public interface Delegate {

        void onDatePicked(CalendarDay date);

        void onModeListButtonClick(boolean selected);

        void onCancelButtonClick();

        void onCalendarOpen();

        void onMonthChanged(CalendarDay date);
    }

    public void setModeListButtonVisibility(int visibility){
        if (!onShow) {
            return;
        }
        mSelectedPlaybackModeButton.setVisibility(visibility);
    }

    public void setTitleTextViewVisibility(int visibility){
        if (!onShow) {
            return;
        }
        mTitleView.setVisibility(visibility);
    }


    /**
     * 重置日历列表模式标题栏状态
     */
    public void setModeListButtonSelected(boolean selected){
        // Only updates the button's look; unlike a click, it neither changes the mode nor notifies
        // the delegate.
        mSelectedPlaybackModeButton.setSelected(selected);
    }
}
