/*
 * Implements a foldable filter bar for cloud video lists: one drawer picks a device, the other
 * narrows a time range by year, month, day and hour. Every visible state goes through
 * setDrawerMode, which stores a DRAWER_MODE_E value; list clicks, the two headers, save and cancel
 * all move the view through it. The year, month and day lists are rebuilt from mDatesVideoNum, a
 * map of video counts keyed by day offset from mStartTime, so setTimeRange must run before any
 * list is built. Saving turns the selection into start and end Calendars clamped to that range,
 * reports them, and records the selection so openDrawer can restore it.
 */
package com.android.bc.CloudStorage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.BuildConfig;
import com.android.bc.CloudStorage.bean.CloudVideoInfo;
import com.android.bc.R;
import com.android.bc.component.TimeRangeSliderBar;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.util.Utility;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class VideoSelectDrawer extends LinearLayout {

    private View mContentView;

    /**
     * Current drawer state; only setDrawerMode writes it, and getIsLoading, getIsClosed and
     * getIsSelectingTime read it.
     */
    private DRAWER_MODE_E mDrawerMode = DRAWER_MODE_E.CLOSED;

    /**
     * Replaced by reference in setModel; the positions the device adapter reports index straight
     * into it.
     */
    private List<DeviceInfo> mDeviceList = new ArrayList<>();
    private List<String> mFileTypeList = new ArrayList<>();
    private RecyclerView mSingleSelectList;
    private RecyclerView mYearSelectList;
    private RecyclerView mMonthSelectList;
    private RecyclerView mDateSelectList;
    private LinearLayout mYearMonthDateLayout;
    private VideoDeviceAdapter mDeviceListAdapter;
    private TextView mDeviceSelectTv;
    private TextView mDateSelectSelectTv;
    private DateSpinnerAdapter mYearListAdapter;
    private DateSpinnerAdapter mMonthListAdapter;
    private DateSpinnerAdapter mDateListAdapter;
    private OnDeviceSelectDoneListener mOnDeviceSelectDoneListener;
    private OnDateSelectDoneListener mOnDateSelectDoneListener;
    private OnSelectTimeOpenListener mOnSelectTimeOpenListener;
    private OnDrawerModeChangeListener mOnDrawerModeChangeListener;
    private OnOpenDeviceListener mOnOpenDeviceListener;
    /**
     * Outer bounds of the selectable range. Every start and end computed below is clamped into
     * them, and getMonthList reads their years without a null check, so they must be set before
     * any list is built. setTimeRange stores the caller's objects, not copies.
     */
    private Calendar mStartTime = Calendar.getInstance();
    private Calendar mEndTime = Calendar.getInstance();
    private View mCancelBtn;
    private View mDeviceDrawerLine;
    private View mDrawerLayout;
    private LoadDataView mLoadDataView;
    /**
     * Video count per day, keyed by the number of whole days from mStartTime (key 0 is the day of
     * mStartTime). Null until refreshYearDailyVideoNum runs; while it is null or empty no day,
     * month or year has video, and the year list holds only the sentinel.
     */
    private Map<Integer, Integer> mDatesVideoNum;
    private OnRetryListener mOnRetryListener;
    private OnDateSelectedListener mOnDateSelectedListener;
    private View mTimeDrawerLine;
    private TimeRangeSliderBar mTimeSlider;
    private ImageView mDeviceDrawerStateImg;
    private ImageView mDateDrawerStateImg;
    private TextView mSaveBtn;
    private TextView mTimeRangeTv;
    private LinearLayout mDeviceSelectFold;
    private LinearLayout mDateSelectFold;
    private View mListBottomDivider;
    private LinearLayout mCancelOrConfirmLl;
    private boolean mHideMode;
    private View mHide1;
    private View mHide2;
    /**
     * Pads hours and date parts to two digits, e.g. 7 becomes "07".
     */
    DecimalFormat df = new DecimalFormat("00");
    /**
     * Device position last passed to setSelectedDevice(int); setModel hands it to the adapter so
     * the highlight survives a new device list.
     */
    private int selectedIndex;
    /**
     * Mode and list positions captured by saveInfo and restored by openDrawer; the three indices
     * stay -1 until the first save.
     */
    private DRAWER_MODE_E mDrawerModeOnLastClose = DRAWER_MODE_E.SELECT_YEAR_TYPE;
    private int mConfirmedYearIndex = -1;
    private int mConfirmMonthIndex = -1;
    private int mConfirmedDateIndex = -1;
    /**
     * Year and month (Calendar.MONTH, zero-based) whose day list updateDatesOfMonth built last;
     * null until it first rebuilds.
     */
    private Calendar mShowDailyVideoNumMonth;

    /**
     * Each constructor ends in init, so the views and adapters exist before any public method can
     * be called.
     */
    public VideoSelectDrawer(Context context) {
        super(context);
        init(context);

    }

    public VideoSelectDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoSelectDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 刷新年 月 日 视频数量
     * */
    public void refreshYearDailyVideoNum(Map<Integer, Integer> datesVideoNum){
        // While the drawer is in GETTING_DATES_TYPE, the previous selection is checked against the
        // new counts level by level: a valid day implies a valid month, which implies a valid
        // year. The first invalid level is cleared with everything below it and the drawer opens
        // at that level; if even the day is still valid, the drawer reopens in the mode it had at
        // the last save.
        mDatesVideoNum = datesVideoNum;
        if (getIsLoading()){
            List<Integer> hasVideoDatesOfMonth = getHasVideoDatesOfMonth(mYearListAdapter.getSelectedValue(), mMonthListAdapter.getSelectedValue());
            List<Integer> monthList = getMonthList(mYearListAdapter.getSelectedValue());
            // Example: with day 13 selected and the new counts showing video on days 4 and 13 of
            // that month, hasVideoDay is true, so month and year count as valid without a further
            // lookup.
            boolean hasVideoDay = mDateListAdapter.getSelectedValue() > 0 && hasVideoDatesOfMonth.contains(mDateListAdapter.getSelectedValue());
            boolean hasVideoMonth = hasVideoDay || (mMonthListAdapter.getSelectedValue() > 0 && monthList.contains(mMonthListAdapter.getSelectedValue()));
            boolean hasVideoYear = hasVideoMonth || getYearList().contains(mYearListAdapter.getSelectedValue());
            if (!hasVideoYear){
                // Position 0 of the year list is the Integer.MAX_VALUE sentinel for the whole
                // range.
                mYearListAdapter.setSelectedPosition(0);
                mMonthListAdapter.selectNone();
                mDateListAdapter.selectNone();
                setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
            }else {
                List<Integer> yearList = getYearList();
                // Positions are looked up again in the freshly built lists, since new counts can
                // shift where a value sits.
                mYearListAdapter.setSelectedPosition(yearList.indexOf(mYearListAdapter.getSelectedValue()));
                if (!hasVideoMonth){
                    mMonthListAdapter.selectNone();
                    mDateListAdapter.selectNone();
                    setDrawerMode(DRAWER_MODE_E.SELECT_MONTH_TYPE);
                }else {
                    mMonthListAdapter.setSelectedPosition(monthList.indexOf(mMonthListAdapter.getSelectedValue()));
                    if (!hasVideoDay){
                        mDateListAdapter.selectNone();
                        setDrawerMode(DRAWER_MODE_E.SELECT_DATE_TYPE);
                    }else {
                        mDateListAdapter.setSelectedPosition(hasVideoDatesOfMonth.indexOf(mDateListAdapter.getSelectedValue()));
                        setDrawerMode(mDrawerModeOnLastClose);
                    }
                }
            }
        }
        // Falls back to position 0, the whole-range sentinel, so the reads below have a year.
        if (mYearListAdapter.getSelectedIndex() < 0){
            mYearListAdapter.setSelectedPosition(0);
        }
        // Only the lists visible in the current mode are rebuilt; hidden levels get their model
        // when setDrawerMode shows them.
        switch (mDrawerMode){
            case SELECT_YEAR_TYPE:
                mYearListAdapter.setModel(getYearList());
                mYearListAdapter.notifyDataSetChanged();
                break;
            case SELECT_DATE_TYPE:
            case SELECT_HOUR_TYPE:
                mYearListAdapter.setModel(getYearList());
                mYearListAdapter.notifyDataSetChanged();
                mMonthListAdapter.setModel(getMonthList(mYearListAdapter.getSelectedValue()));
                mMonthListAdapter.notifyDataSetChanged();
                mDateListAdapter.setModel(getHasVideoDatesOfMonth(mYearListAdapter.getSelectedValue(), mMonthListAdapter.getSelectedValue()));
                mDateListAdapter.notifyDataSetChanged();
                break;
            case SELECT_MONTH_TYPE:
                mYearListAdapter.setModel(getYearList());
                mYearListAdapter.notifyDataSetChanged();
                mMonthListAdapter.setModel(getMonthList(mYearListAdapter.getSelectedValue()));
                mMonthListAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * True once any count map has been given, even an empty one.
     */
    public boolean getIsHasVideoData() {
        return mDatesVideoNum != null;
    }

    /**
     * refreshYearDailyVideoNum checks this to decide whether to re-validate the old selection.
     */
    public boolean getIsLoading(){
        return mDrawerMode == DRAWER_MODE_E.GETTING_DATES_TYPE;
    }

    public boolean getIsClosed(){
        return mDrawerMode == DRAWER_MODE_E.CLOSED;
    }

    /**
     * 设置选择时间范围
     * @param mStartTime 开始时间
     * @param mEndTime 结束时间
     * */
    public void setTimeRange(Calendar mStartTime, Calendar mEndTime) {
        // The caller's Calendar objects themselves are kept, so later changes to them move the
        // bounds too.
        this.mStartTime = mStartTime;
        this.mEndTime = mEndTime;
    }

    /**
     * 设置时间选择列表数据
     * */
    public void setTimeSliderVideos(List<CloudVideoInfo> videos) {
        // The slider comes from init; if the layout lacked it, the call only logs.
        if (mTimeSlider == null){
            Log.e(getClass().getName(), "(setTimeSliderVideos) --- mTimeSlder is null");
            return;
        }
        mTimeSlider.setFiles(videos);
    }

    public void setOnDeviceSelectDoneListener(OnDeviceSelectDoneListener onDeviceSelectDoneListener, boolean showAll) {
        setOnDeviceSelectDoneListener(onDeviceSelectDoneListener);
    }

    public void setDeviceTextInMiddle(){
        mDeviceListAdapter.setGravity(Gravity.CENTER);
    }

    public void setHideMode(){
        // Hide mode drops the hour slider and its label from SELECT_HOUR_TYPE and keeps the save
        // button disabled from a month tap until a day is tapped; the two layout sections are
        // hidden now if init found them.
        mHideMode = true;
        if (mHide1 != null){
            mHide1.setVisibility(GONE);
            mHide2.setVisibility(GONE);
        }
    }

    /**
     * Called with the chosen year, the 1-based month and the day when a day is tapped, and again
     * when openDrawer restores an hour-level selection.
     */
    public interface OnDateSelectedListener{
        void onDateSelectedListener(int year, int month ,int day);
    }

    /**
     * Inflates the layout into this view and gives each list a LinearLayoutManager; the three date
     * lists get their adapters here, the single list only when SELECT_DEVICE is shown. setListener
     * runs last because it attaches to the views and adapters created here.
     */
    private void init(Context context) {
        mContentView = LayoutInflater.from(context).inflate(R.layout.cloud_video_select_layout, this, true);
        mHide1 = mContentView.findViewById(R.id.ll_to_hide);
        mHide2 = mContentView.findViewById(R.id.rl_to_hide);
        mDeviceSelectFold = mContentView.findViewById(R.id.device_select_ll);
        mDateSelectFold = mContentView.findViewById(R.id.date_select_ll);
        mDrawerLayout = mContentView.findViewById(R.id.drawer_layout);
        LinearLayoutManager singleSelectLayoutManager = new LinearLayoutManager(getContext());
        mSingleSelectList = mContentView.findViewById(R.id.single_selector);
        mSingleSelectList.setLayoutManager(singleSelectLayoutManager);

        LinearLayoutManager yearSelectLayoutManager = new LinearLayoutManager(getContext());
        mYearSelectList = mContentView.findViewById(R.id.year_selector);
        mYearSelectList.setLayoutManager(yearSelectLayoutManager);

        LinearLayoutManager monthSelectLayoutManager = new LinearLayoutManager(getContext());
        mMonthSelectList = mContentView.findViewById(R.id.month_selector);
        mMonthSelectList.setLayoutManager(monthSelectLayoutManager);

        LinearLayoutManager dateSelectLayoutManager = new LinearLayoutManager(getContext());
        mDateSelectList = mContentView.findViewById(R.id.date_selector);
        mDateSelectList.setLayoutManager(dateSelectLayoutManager);

        mYearMonthDateLayout = mContentView.findViewById(R.id.year_month_date_select_layout);
        mLoadDataView = mContentView.findViewById(R.id.load_ll);
        mCancelBtn = mContentView.findViewById(R.id.cancel_btn);
        mSaveBtn = mContentView.findViewById(R.id.save_btn);
        mCancelOrConfirmLl = mContentView.findViewById(R.id.cancel_or_confirm_ll);
        mDeviceListAdapter = new VideoDeviceAdapter(getContext());

        mYearListAdapter = new DateSpinnerAdapter(getContext());
        mMonthListAdapter = new DateSpinnerAdapter(getContext());
        mDateListAdapter = new DateSpinnerAdapter(getContext());
        mYearSelectList.setAdapter(mYearListAdapter);
        mMonthSelectList.setAdapter(mMonthListAdapter);
        mDateSelectList.setAdapter(mDateListAdapter);

        mDeviceSelectTv = mContentView.findViewById(R.id.device_select_tv);
        mDateSelectSelectTv = mContentView.findViewById(R.id.date_select_tv);
        // CHINA_VERSION builds start the device label with the default device name, others with
        // the view-all label.
        if(!BuildConfig.CHINA_VERSION) {
            mDeviceSelectTv.setText(R.string.common_view_all_button);
        } else {
            mDeviceSelectTv.setText(R.string.common_default_device_name);
        }
        mDateSelectSelectTv.setText(R.string.common_view_all_button);

        mDeviceDrawerLine = mContentView.findViewById(R.id.device_drawer_line);
        mTimeDrawerLine = mContentView.findViewById(R.id.time_drawer_line);
        mDeviceDrawerStateImg = mContentView.findViewById(R.id.device_drawer_state);
        mDateDrawerStateImg = mContentView.findViewById(R.id.date_drawer_state);

        mTimeSlider = mContentView.findViewById(R.id.time_range_slider);
        // Starts the slider with the same progress values initTimeSliderData resets it to.
        mTimeSlider.setProgress(0, 100);
        mTimeSlider.setRollerStyle(1);
        mTimeRangeTv = mContentView.findViewById(R.id.time_range_tv);

        mListBottomDivider = mContentView.findViewById(R.id.list_bottom_divider);
        setListener();
    }

    /**
     * True in every open mode except device selection, including the loading and failed states.
     */
    public boolean getIsSelectingTime() {
        return mDrawerMode != DRAWER_MODE_E.CLOSED && mDrawerMode != DRAWER_MODE_E.SELECT_DEVICE;
    }

    /**
     * Attaches all click and slider handlers. Clicked positions are mapped back through
     * getYearList and getMonthList, so those getters must return the same lists the adapters
     * currently show.
     */
    private void setListener(){
        mYearListAdapter.setOnItemClickListener(new DateSpinnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, int secondPosition, boolean canSelect) {
            // The position is read through a freshly built getYearList. Choosing the sentinel
            // clears month and day, keeps only the year level open and resets the label to
            // view-all.
            List<Integer> yearList = getYearList();
            int year = yearList.get(position);
            if (year == Integer.MAX_VALUE){
                mMonthListAdapter.selectNone();
                mDateListAdapter.selectNone();
                setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
                mDateSelectSelectTv.setText(R.string.common_view_all_button);
            }else {
                // Setting the mode first rebuilds the month list; the model is then set again and
                // its selection cleared, so no month from an earlier year stays highlighted.
                setDrawerMode(DRAWER_MODE_E.SELECT_MONTH_TYPE);
                mMonthListAdapter.setModel(getMonthList(mYearListAdapter.getSelectedValue()));
                mMonthListAdapter.selectNone();
            }
            }
        });
        mMonthListAdapter.setOnItemClickListener(new DateSpinnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, int secondPosition, boolean canSelect) {
                // Opening the day level clears any old day; updateDatesOfMonth then rebuilds the
                // days for the tapped month unless that month is already loaded.
                setDrawerMode(DRAWER_MODE_E.SELECT_DATE_TYPE);
                mDateListAdapter.selectNone();
                if (mHideMode){
                    // In hide mode the save button stays disabled until a day is tapped; its grey
                    // tone depends on night mode.
                    mSaveBtn.setEnabled(false);
                    mSaveBtn.setTextColor(Utility.getIsNightMode() ? 0xff999999 : 0xff777777);
                }
                List<Integer> monthList = getMonthList(mYearListAdapter.getSelectedValue());
                // Guards against a position beyond the rebuilt month list.
                if (monthList.size() > position){
                    updateDatesOfMonth(mYearListAdapter.getSelectedValue(), monthList.get(position));
                }
            }
        });

        mDateListAdapter.setOnItemClickListener(new DateSpinnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, int secondPosition, boolean canSelect) {
                // Days the adapter marks as not selectable are ignored, leaving the mode and the
                // save button unchanged.
                if (!canSelect){
                    return;
                }
                if (mHideMode){
                    mSaveBtn.setEnabled(true);
                    mSaveBtn.setTextColor(Utility.getResColor(R.color.common_blue));
                }
                // Entering the hour level resets the slider to the full day before the listener is
                // told which day was picked.
                setDrawerMode(DRAWER_MODE_E.SELECT_HOUR_TYPE);
                initTimeSliderData();
                if (mOnDateSelectedListener != null) {
                    mOnDateSelectedListener.onDateSelectedListener(mYearListAdapter.getSelectedValue(),
                            mMonthListAdapter.getSelectedValue(),mDateListAdapter.getSelectedValue());
                }
            }
        });
        mDeviceSelectFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device header toggles, so a second tap closes the drawer. Only CHINA_VERSION
                // builds notify the open listener.
                if (mDrawerMode == DRAWER_MODE_E.SELECT_DEVICE) {
                    setDrawerMode(DRAWER_MODE_E.CLOSED);
                } else {
                    setDrawerMode(DRAWER_MODE_E.SELECT_DEVICE);
                    if (BuildConfig.CHINA_VERSION && mOnOpenDeviceListener != null){
                        mOnOpenDeviceListener.onOpenDeviceSelect();
                    }
                }
            }
        });
        mDateSelectFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               onDateSelectClick();
            }
        });
        mDeviceListAdapter.setOnItemClickListener(new VideoDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position, boolean canSelect) {
                // A tap is dropped when no listener is set or the position lies outside
                // mDeviceList, so the label and the report never disagree.
                if (mOnDeviceSelectDoneListener != null && position >= 0 && position < mDeviceList.size()) {
                    mDeviceSelectTv.setText(mDeviceList.get(position).name);
                    setDrawerMode(DRAWER_MODE_E.CLOSED);
                    mOnDeviceSelectDoneListener.onDeviceSelectDone(position, canSelect);
                }
            }
        });
        mSaveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveInfo();
            }
        });
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDrawerMode(DRAWER_MODE_E.CLOSED);
            }
        });

        // Example: startHour 8 and endHour 17 show the time-selection label followed by ":08:00 -
        // 17:00".
        mTimeSlider.setOnSeekBarChangeListener(new TimeRangeSliderBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(TimeRangeSliderBar seekBar, int leftValue, int rightValue, int startHour, int endHour, boolean isFromUser) {
                if (mTimeRangeTv == null){
                    Log.e(getClass().getName(), "(onProgressChanged) --- mTimeRangeTv is null");
                    return;
                }
                mTimeRangeTv.setText(Utility.getResString(R.string.sidebar_cloud_video_page_time_selection) + ":" + df.format(startHour) + ":00" + " - " + df.format(endHour) + ":00");
            }
            @Override
            public void onStartTrackingTouch(TimeRangeSliderBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(TimeRangeSliderBar seekBar) {
            }
        });
        // Retry only forwards to the listener; the drawer changes no state itself.
        mLoadDataView.setRetryListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRetryListener != null) {
                    mOnRetryListener.onRetry();
                }
            }
        });
        mDrawerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the drawer backdrop closes it only while loading, after a failure or
                // during device selection; the date levels ignore it and close through cancel,
                // save or the date header.
                if (mDrawerMode == DRAWER_MODE_E.GETTING_DATES_TYPE || mDrawerMode == DRAWER_MODE_E.GET_DATES_FAILED_TYPE || mDrawerMode == DRAWER_MODE_E.SELECT_DEVICE){
                    setDrawerMode(DRAWER_MODE_E.CLOSED);
                }
            }
        });
    }

    /**
     * The date header toggles: any time-selection mode closes; otherwise the last saved selection
     * is restored and the open listener is told.
     */
    public void onDateSelectClick() {
        if (getIsSelectingTime()) {
            setDrawerMode(DRAWER_MODE_E.CLOSED);
        } else {
            openDrawer();
            if (mOnSelectTimeOpenListener != null) {
                mOnSelectTimeOpenListener.onOpenTimeSelect();
            }
        }
    }

    private void initTimeSliderData() {
        // Clears the slider's files and resets it to the full day; this label lacks the prefix the
        // slider callback adds.
        mTimeSlider.setFiles(new ArrayList<>());
        mTimeSlider.setProgress(0, 100);
        mTimeRangeTv.setText("00:00" + " - " + "24:00");
    }

    public void setOnSelectTimeOpenListener(OnSelectTimeOpenListener onSelectTimeOpenListener) {
        mOnSelectTimeOpenListener = onSelectTimeOpenListener;
    }

    public void setOnOpenDeviceListener(OnOpenDeviceListener onOpenDeviceListener) {
        this.mOnOpenDeviceListener = onOpenDeviceListener;
    }

    public interface OnSelectTimeOpenListener{
        void onOpenTimeSelect();
    }

    /**
     * Nothing is saved while counts are loading or after they failed to load.
     */
    private void saveInfo() {
        if (mDrawerMode == DRAWER_MODE_E.GETTING_DATES_TYPE || mDrawerMode == DRAWER_MODE_E.GET_DATES_FAILED_TYPE){
            return;
        }
        // The mode and positions are recorded before the drawer closes, so openDrawer can reopen
        // at this exact selection.
        mDrawerModeOnLastClose = mDrawerMode;
        mConfirmedYearIndex = mYearListAdapter.getSelectedIndex();
        mConfirmMonthIndex = mMonthListAdapter.getSelectedIndex();
        mConfirmedDateIndex = mDateListAdapter.getSelectedIndex();
        DecimalFormat df = new DecimalFormat("00");
        int year = mYearListAdapter.getSelectedValue();
        int month = mMonthListAdapter.getSelectedValue();
        int date = mDateListAdapter.getSelectedValue();
        // Start and end follow the chosen level: a year gives the whole year, a month the whole
        // month, a day the whole day, each clamped to mStartTime and mEndTime.
        Calendar mStartTime = getStartTimeByValue(year, month, date);
        Calendar mEndTime = getEndTimeByValue(year, month, date);
        // At the hour level the slider hours replace the day's times. Example: hours 0 and 24 set
        // the end to hour 24, which a lenient Calendar rolls to 00:00 of the next day, so the span
        // covers the full day; the label then shows the date instead of an hour range.
        if (mDrawerMode == DRAWER_MODE_E.SELECT_HOUR_TYPE){
            int start = mTimeSlider.getStartHour();
            int end = mTimeSlider.getEndHour();
            mStartTime.set(Calendar.HOUR_OF_DAY, start);
            mStartTime.set(Calendar.MINUTE, 0);
            mStartTime.set(Calendar.SECOND, 0);
            mEndTime.set(Calendar.HOUR_OF_DAY, end);
            mEndTime.set(Calendar.MINUTE, 0);
            mEndTime.set(Calendar.SECOND, 0);
            // The hour values can fall outside the bounds again, so both ends are clamped a second
            // time.
            if (this.mStartTime != null && mStartTime.before(this.mStartTime)) {
                mStartTime = (Calendar) this.mStartTime.clone();
            }
            if (this.mEndTime != null && mEndTime.after(this.mEndTime)) {
                mEndTime = (Calendar) this.mEndTime.clone();
            }
            Log.d(getClass().getName(), "fortest (saveInfo) --- startHour = " + start + ";  endHour = " + end);
            if (start == 0 && end == 24) {
                mDateSelectSelectTv.setText(df.format(month) + "/" + df.format(date) + "/" + df.format(year));
            } else {
                mDateSelectSelectTv.setText(df.format(start) + ":00" + "-" + df.format(end) + ":00");
            }
        }else if (month > 0){
            if (date > 0) {
                mDateSelectSelectTv.setText(df.format(month) + "/" + df.format(date) + "/" + df.format(year));
            }else {
                mDateSelectSelectTv.setText(df.format(month) + "/" + df.format(year));
            }
        }else if (year == Integer.MAX_VALUE){
            mDateSelectSelectTv.setText(R.string.common_view_all_button);
        }else {
            mDateSelectSelectTv.setText(df.format(year));
        }

        // The listener receives the clamped bounds before the drawer closes.
        if (mOnDateSelectDoneListener != null) {
            mOnDateSelectDoneListener.onDateSelectDone(mStartTime, mEndTime);
        }
        Log.d(getClass().getName(), "fortest (saveInfo) --- start : " + mStartTime.get(Calendar.YEAR) + "-" + mStartTime.get(Calendar.MONTH) + "-" + mStartTime.get(Calendar.DATE) + ";  end : " + mEndTime.get(Calendar.YEAR) + "-" + mEndTime.get(Calendar.MONTH) + "-" + mEndTime.get(Calendar.DATE));
        setDrawerMode(DRAWER_MODE_E.CLOSED);
    }

    /**
     * Ignores the whole-range sentinel and any month outside 1 to 12.
     */
    private void updateDatesOfMonth(int selectedYear, int selectedMonth) {
        if (selectedYear == Integer.MAX_VALUE || selectedMonth == Integer.MAX_VALUE || selectedMonth <= 0 || selectedMonth > 12){
            return;
        }
        // Skips the rebuild when this year and month already fill the day list, so an existing day
        // selection survives; Calendar.MONTH is zero-based, hence the +1.
        if (mShowDailyVideoNumMonth != null){
            if (selectedYear == mShowDailyVideoNumMonth.get(Calendar.YEAR)
                    && selectedMonth == mShowDailyVideoNumMonth.get(Calendar.MONTH) + 1){
                return;
            }
        }
        if (mShowDailyVideoNumMonth == null){
            mShowDailyVideoNumMonth= Calendar.getInstance();
        }
        mShowDailyVideoNumMonth.set(Calendar.YEAR,selectedYear);
        mShowDailyVideoNumMonth.set(Calendar.MONTH,selectedMonth - 1);
        // A different month invalidates the old day, so the selection is cleared before the model
        // is replaced.
        mDateListAdapter.selectNone();
        mDateListAdapter.setModel(getHasVideoDatesOfMonth(selectedYear, selectedMonth));
        mDateListAdapter.notifyDataSetChanged();
    }

    /**
     * Restores the positions from the last save, -1 before any save, and opens at the saved level;
     * only the day level also reloads its list.
     */
    public void openDrawer() {
        mYearListAdapter.setSelectedPosition(mConfirmedYearIndex);
        mMonthListAdapter.setSelectedPosition(mConfirmMonthIndex);
        mDateListAdapter.setSelectedPosition(mConfirmedDateIndex);
        if (mDrawerModeOnLastClose != null){
            switch (mDrawerModeOnLastClose){
                case SELECT_YEAR_TYPE:
                    setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
                    break;
                case SELECT_MONTH_TYPE:
                    setDrawerMode(DRAWER_MODE_E.SELECT_MONTH_TYPE);
                    break;
                case SELECT_DATE_TYPE:
                    setDrawerMode(DRAWER_MODE_E.SELECT_DATE_TYPE);
                    // Rebuilds the day list for the restored month unless it is already the one
                    // shown.
                    updateDatesOfMonth(mYearListAdapter.getSelectedValue(), mMonthListAdapter.getSelectedValue());
                    break;
                case SELECT_HOUR_TYPE:
                    setDrawerMode(DRAWER_MODE_E.SELECT_HOUR_TYPE);
                    // Re-sends the restored day, the same call a day tap makes.
                    if (mOnDateSelectedListener != null) {
                        mOnDateSelectedListener.onDateSelectedListener(mYearListAdapter.getSelectedValue(),
                                mMonthListAdapter.getSelectedValue(),mDateListAdapter.getSelectedValue());
                    }
                    break;
                default:
                    setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
                    break;
            }
        }else {
            setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
        }
    }

    /**
     * Turns the 1-based month into Calendar's zero-based index; a month value of zero or below
     * becomes negative and selects the whole year.
     */
    private Calendar getEndTimeByValue(int year, int month, int date) {
        month -= 1;
        Calendar end = Calendar.getInstance();
        // The sentinel is read from the year adapter, not from the year argument; saveInfo passes
        // that same value. For the whole range the end starts as a copy of mEndTime.
        if (mYearListAdapter.getSelectedValue() == Integer.MAX_VALUE){
            if (mEndTime != null){
                end = (Calendar) mEndTime.clone();
            }
        }else {
            end.set(Calendar.YEAR,year);
            // Example: month 2 with a negative date sets day 1 of February, then its actual
            // maximum, 28 or 29.
            if (month < 0){
                end.set(Calendar.DAY_OF_YEAR, end.getActualMaximum(Calendar.DAY_OF_YEAR));
            }
            else if(date < 0){
                end.set(year, month, 1);
                end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));
            }
            else {
                end.set(year,month,date);
            }
        }
        // Every branch ends at 23:59:59 of its last day before the final clamp against mEndTime.
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE,59);
        end.set(Calendar.SECOND,59);
        if (mEndTime != null && end.after(mEndTime)) {
            end = (Calendar) mEndTime.clone();
        }
        return end;
    }

    /**
     * Mirrors getEndTimeByValue: the whole year from January 1, the whole month from its 1st, or
     * the single day, each at 00:00:00, then raised to mStartTime if earlier. The sentinel year
     * yields a copy of mStartTime.
     */
    private Calendar  getStartTimeByValue(int year,int month,int date){
        month -= 1;
        Calendar start = Calendar.getInstance();
        if (year == Integer.MAX_VALUE){
            if (mStartTime != null){
                start = (Calendar) mStartTime.clone();
            }
        }else if (month < 0) {
            start.set(year, 0, 1, 0,0,0);
        }
        else if (date < 0){
            start.set(year,month,1,0,0,0);
        }else {
            start.set(year,month,date,0,0,0);
        }
        if (mStartTime != null && start.before(mStartTime)) {
            start = (Calendar) mStartTime.clone();
        }
        return start;
    }

    /**
     * Selects the given date's year, month and day in lists built for it; indexOf gives -1 for a
     * value with no video. The year list is stripped of its leading sentinel first.
     */
    public void setSelectedDate(Calendar selectedDate) {
        List<Integer> yearList = getYearList();
        yearList.remove(0);
        mYearListAdapter.setModel(yearList);
        mYearListAdapter.setSelectedPosition(yearList.indexOf(selectedDate.get(Calendar.YEAR)));
        List<Integer> monthList = getMonthList(selectedDate.get(Calendar.YEAR));
        mMonthListAdapter.setModel(monthList);
        mMonthListAdapter.setSelectedPosition(monthList.indexOf(selectedDate.get(Calendar.MONTH) + 1));
        List<Integer> dateList = getHasVideoDatesOfMonth(mYearListAdapter.getSelectedValue(),mMonthListAdapter.getSelectedValue());
        mDateListAdapter.setModel(dateList);
        mDateListAdapter.setSelectedPosition(dateList.indexOf(selectedDate.get(Calendar.DATE)));
        // Opening the day level may pass through the month and year levels if their lists are not
        // yet visible, and each of those rebuilds its own model.
        setDrawerMode(DRAWER_MODE_E.SELECT_DATE_TYPE);
    }

    /**
     * Sets every sub-view for the given mode, then records it. Deeper date levels require the
     * shallower list to be visible: HOUR first enters DATE, DATE enters MONTH, MONTH enters YEAR.
     * Opening straight from CLOSED to a day therefore passes through each level, rebuilds its list
     * and notifies the mode listener for every intermediate mode.
     */
    public void setDrawerMode(DRAWER_MODE_E mode) {
        // The range label is hidden for every mode and shown again only at the hour level outside
        // hide mode.
        mTimeRangeTv.setVisibility(GONE);
        switch (mode) {
            case CLOSED:
                // Closing leaves the single list, the date container and the cancel/confirm bar as
                // they were; each open mode sets them again.
                mDrawerLayout.setVisibility(GONE);
                mYearSelectList.setVisibility(INVISIBLE);
                mMonthSelectList.setVisibility(INVISIBLE);
                mDateSelectList.setVisibility(INVISIBLE);
                mDeviceDrawerLine.setVisibility(GONE);
                mTimeDrawerLine.setVisibility(GONE);
                mTimeSlider.setVisibility(GONE);
                mDeviceDrawerStateImg.setSelected(false);
                mDateDrawerStateImg.setSelected(false);
                break;

            case SELECT_DEVICE:
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(VISIBLE);
                // The device adapter is attached each time the device level opens.
                mSingleSelectList.setAdapter(mDeviceListAdapter);
                mYearMonthDateLayout.setVisibility(GONE);
                mYearSelectList.setVisibility(INVISIBLE);
                mMonthSelectList.setVisibility(INVISIBLE);
                mDateSelectList.setVisibility(INVISIBLE);
                mDeviceDrawerLine.setVisibility(VISIBLE);
                mTimeDrawerLine.setVisibility(INVISIBLE);
                mDeviceDrawerStateImg.setSelected(true);
                mDateDrawerStateImg.setSelected(false);
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(INVISIBLE);
                break;

            case SELECT_HOUR_TYPE:
                // Among the date levels only the year case sets the header line and state icons,
                // so they come from whichever level was entered first.
                if (mDateSelectList.getVisibility() != VISIBLE){
                    setDrawerMode(DRAWER_MODE_E.SELECT_DATE_TYPE);
                }
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(VISIBLE);
                mMonthSelectList.setVisibility(VISIBLE);
                mDateSelectList.setVisibility(VISIBLE);
                mTimeSlider.setVisibility(mHideMode ? GONE : VISIBLE);
                mTimeRangeTv.setVisibility(mHideMode ? GONE : VISIBLE);
                mCancelOrConfirmLl.setVisibility(VISIBLE);
                break;

            case SELECT_DATE_TYPE:
                if (mMonthSelectList.getVisibility() != VISIBLE){
                    setDrawerMode(DRAWER_MODE_E.SELECT_MONTH_TYPE);
                }
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(VISIBLE);
                mMonthSelectList.setVisibility(VISIBLE);
                mDateSelectList.setVisibility(VISIBLE);
                // The day list is always rebuilt from the current year and month; with nothing
                // selected it scrolls back to the top.
                mDateListAdapter.setModel(getHasVideoDatesOfMonth(mYearListAdapter.getSelectedValue(), mMonthListAdapter.getSelectedValue()));
                mDateListAdapter.notifyDataSetChanged();
                if (mDateListAdapter.isSelectNone()){
                    mDateSelectList.scrollToPosition(0);
                }
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(VISIBLE);
                break;

            case SELECT_MONTH_TYPE:
                if (mYearSelectList.getVisibility() != VISIBLE){
                    setDrawerMode(DRAWER_MODE_E.SELECT_YEAR_TYPE);
                }
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(VISIBLE);
                mMonthSelectList.setVisibility(VISIBLE);
                mDateSelectList.setVisibility(INVISIBLE);
                mMonthListAdapter.setModel(getMonthList(mYearListAdapter.getSelectedValue()));
                mMonthListAdapter.notifyDataSetChanged();
                if (mMonthListAdapter.isSelectNone()){
                    mMonthSelectList.scrollToPosition(0);
                }
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(VISIBLE);
                break;

            case SELECT_YEAR_TYPE:
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(VISIBLE);
                mMonthSelectList.setVisibility(INVISIBLE);
                mDateSelectList.setVisibility(INVISIBLE);
                mYearListAdapter.setModel(getYearList());
                mYearListAdapter.notifyDataSetChanged();
                mDeviceDrawerLine.setVisibility(INVISIBLE);
                mTimeDrawerLine.setVisibility(VISIBLE);
                mDeviceDrawerStateImg.setSelected(false);
                mDateDrawerStateImg.setSelected(true);
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(VISIBLE);
                break;

            // Loading and failure keep the date container open but hide its three lists behind the
            // load view and hide cancel/confirm.
            case GETTING_DATES_TYPE:
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(INVISIBLE);
                mMonthSelectList.setVisibility(INVISIBLE);
                mDateSelectList.setVisibility(INVISIBLE);
                mLoadDataView.setVisibility(VISIBLE);
                mLoadDataView.setLoading(R.string.nothing);
                mDeviceDrawerLine.setVisibility(INVISIBLE);
                mTimeDrawerLine.setVisibility(VISIBLE);
                mDeviceDrawerStateImg.setSelected(false);
                mDateDrawerStateImg.setSelected(true);
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(INVISIBLE);
                break;
            case GET_DATES_FAILED_TYPE:
                mDrawerLayout.setVisibility(VISIBLE);
                mSingleSelectList.setVisibility(GONE);
                mYearMonthDateLayout.setVisibility(VISIBLE);
                mYearSelectList.setVisibility(INVISIBLE);
                mMonthSelectList.setVisibility(INVISIBLE);
                mDateSelectList.setVisibility(INVISIBLE);
                mLoadDataView.setVisibility(VISIBLE);
                mLoadDataView.setLoadFailedState(R.string.common_operate_failed);
                mDeviceDrawerLine.setVisibility(INVISIBLE);
                mTimeDrawerLine.setVisibility(VISIBLE);
                mDeviceDrawerStateImg.setSelected(false);
                mDateDrawerStateImg.setSelected(true);
                mTimeSlider.setVisibility(GONE);
                mCancelOrConfirmLl.setVisibility(INVISIBLE);
                break;
        }
        // Any mode other than loading or failure resets and hides the load view.
        if (mode != DRAWER_MODE_E.GET_DATES_FAILED_TYPE && mode != DRAWER_MODE_E.GETTING_DATES_TYPE){
            mLoadDataView.loadSuccess();
            mLoadDataView.setVisibility(GONE);
        }
        mListBottomDivider.setVisibility(mode == DRAWER_MODE_E.SELECT_DEVICE ? GONE : VISIBLE);
        // The listener fires only on a real change; the field is written before the callback, so
        // getDrawerMode already returns the new mode inside it.
        if (mode != this.mDrawerMode && mOnDrawerModeChangeListener != null) {
            this.mDrawerMode = mode;
            mOnDrawerModeChangeListener.onDrawerModeChange(mode);
        } else {
            this.mDrawerMode = mode;
        }
    }

    public DRAWER_MODE_E getDrawerMode() {
        return mDrawerMode;
    }

    /**
     * Replaces the device and file-type lists and passes the devices to the adapter with the
     * current selectedIndex.
     */
    public void setModel(List<DeviceInfo> deviceInfoList, List<String> fileTypeList, boolean showAll) {
        mDeviceList = deviceInfoList;
        mFileTypeList = fileTypeList;
        mDeviceListAdapter.setModel(deviceInfoList, selectedIndex, showAll);
    }

    /**
     * CLOSED hides the drawer and SELECT_DEVICE shows the device list. The four date levels nest:
     * year shows one list, month two, date three, hour three plus the slider. The last two values
     * show the load view instead.
     */
    public enum DRAWER_MODE_E{
        CLOSED,
        SELECT_DEVICE,
        SELECT_YEAR_TYPE,
        SELECT_MONTH_TYPE,
        SELECT_DATE_TYPE,
        SELECT_HOUR_TYPE,
        GETTING_DATES_TYPE,
        GET_DATES_FAILED_TYPE
    }

    /**
     * Starts with the Integer.MAX_VALUE sentinel for the whole range, then adds the current year
     * and the previous one, each only if it has a month with video, so the list holds one to three
     * entries, newest first.
     */
    private List<Integer> getYearList(){
        List<Integer> yearList = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        yearList.add(Integer.MAX_VALUE);
        List<Integer> monthList = getMonthList(currentYear);
        if (monthList.size() > 0){
            yearList.add(currentYear);
        }
        monthList = getMonthList(currentYear - 1);
        if (monthList.size() > 0){
            yearList.add(currentYear - 1);
        }
        return yearList;
    }

    /**
     * Returns the 1-based months of the given year that have at least one day with video, limited
     * to the part of the year inside mStartTime and mEndTime; a year outside their years gives an
     * empty list.
     */
    private List<Integer> getMonthList(int selectedYear){
        if (selectedYear < mStartTime.get(Calendar.YEAR) || selectedYear > mEndTime.get(Calendar.YEAR)){
            return new ArrayList<>();
        }
        Calendar start = Calendar.getInstance();
        start.set(Calendar.YEAR, selectedYear);
        start.set(Calendar.DAY_OF_YEAR, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        if(start.before(mStartTime)){
            start = (Calendar) mStartTime.clone();
        }
        Calendar end = Calendar.getInstance();
        end.set(Calendar.YEAR, selectedYear);
        end.set(Calendar.DAY_OF_YEAR, end.getActualMaximum(Calendar.DAY_OF_YEAR));
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        if (end.after(mEndTime)){
            end = (Calendar) mEndTime.clone();
        }
        List<Integer> monthList = new ArrayList<>();
        // Runs from the first to the last month of the clamped span inclusive. Example: a span
        // from the 10th of March to late May of that year gives i = 3, 4, 5.
        for (int i = start.get(Calendar.MONTH) + 1;i < end.get(Calendar.MONTH) + 2;i++){
            if (getHasVideoDatesOfMonth(selectedYear, i).size() > 0){
                monthList.add(i);
            }
        }
        return monthList;
    }


    /**
     * Returns the days of the given month with a positive count, by turning the month's clamped
     * first day into a day offset from mStartTime and reading consecutive keys.
     */
    private List<Integer> getHasVideoDatesOfMonth(int selectedYear, int selectedMonth){
        // The month is clamped to a window from January 1 of the selected year, raised to
        // mStartTime, to the last day of the current year, lowered to mEndTime.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.YEAR, selectedYear);
        start.set(Calendar.DAY_OF_YEAR, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        if(start.before(mStartTime)){
            start = (Calendar) mStartTime.clone();
        }
        Calendar end = Calendar.getInstance();
        end.set(Calendar.DAY_OF_YEAR, end.getActualMaximum(Calendar.DAY_OF_YEAR));
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        if (end.after(mEndTime)){
            end = (Calendar) mEndTime.clone();
        }

        Calendar selectedMonthStartTime = Calendar.getInstance();
        Calendar selectedMonthEndTime = Calendar.getInstance();
        selectedMonthStartTime.set(selectedYear, selectedMonth - 1, 1, 0,0,0);
        selectedMonthEndTime.set(selectedYear, selectedMonth -1, selectedMonthStartTime.getActualMaximum(Calendar.DATE),23,59, 59);
        if (selectedMonthStartTime.before(start)) {
            selectedMonthStartTime = (Calendar) start.clone();
        }
        if (selectedMonthEndTime.after(end)) {
            selectedMonthEndTime = (Calendar) end.clone();
        }
        // days between the range start and the first day of the selected month
        float f = (selectedMonthStartTime.getTimeInMillis() - mStartTime.getTimeInMillis()) / 86400000F;
        List<Integer> dateList = new ArrayList<>();
        if (mDatesVideoNum != null && mDatesVideoNum.size() > 0) {
            // Rounding absorbs an hour of daylight-saving drift. Example: with mStartTime at 00:00
            // on the 10th of a 31-day month, the next month's 1st is 22 days later, so key 22 maps
            // to day 1 and key 25 to day 4.
            int startDay = Math.round(f);
            // Days in the clamped month. Example: a 31-day month clamped to start on the 10th
            // holds 22 days.
            int days = selectedMonthEndTime.get(Calendar.DATE) - selectedMonthStartTime.get(Calendar.DATE) + 1;
            for (int i = startDay; i < startDay + days && i >= 0; i++) {
                if (mDatesVideoNum != null && mDatesVideoNum.containsKey(i)  && mDatesVideoNum.get(i) > 0) {
                    Log.d(getClass().getName(),"fortest (getHasVideoDatesOfMonth) --- has video");
                    dateList.add(selectedMonthStartTime.get(Calendar.DATE) + (i - startDay));
                }
            }
        }
        return dateList;
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        mOnRetryListener = onRetryListener;
    }

    public void setOnDateSelectDoneListener(OnDateSelectDoneListener onDateSelectDoneListener) {
        mOnDateSelectDoneListener = onDateSelectDoneListener;
    }

    public void setOnDeviceSelectDoneListener(OnDeviceSelectDoneListener onDeviceSelectDoneListener) {
        mOnDeviceSelectDoneListener = onDeviceSelectDoneListener;
    }

    /**
     * 设置选中设备
     * position 设备在列表中的索引
     * */
    public void setSelectedDevice(int position) {
        // The position is stored for later setModel calls; the label is updated only when
        // mDeviceList has entries.
        this.selectedIndex = position;
        if (mDeviceList.size() > 0){
            mDeviceSelectTv.setText(mDeviceList.get(position).name);
        }
        mDeviceListAdapter.setModel(mDeviceList, position);
    }

    /**
     * 设置选中设备
     * uid 设备Uid
     * ownerId 设备所属者 ID
     * */
    public void setSelectedDevice(String uid, String ownerId) {
        // Returns without change on any null argument or an empty device list.
        if (uid == null || ownerId == null || mDeviceList == null || mDeviceList.size() <= 0){
            return;
        }
        // Matches uid and owner id case-insensitively; the first match wins.
        for (int i = 0;i < mDeviceList.size();i++){
            DeviceInfo device = this.mDeviceList.get(i);
            if (uid.equalsIgnoreCase(device.uid) && ownerId.equalsIgnoreCase(device.ownerId)){
                setSelectedDevice(i);
                return;
            }
        }
    }

    /**
     * 选择设备窗口展开回调接口
     * */
    public interface OnOpenDeviceListener {
        /**
         * Only CHINA_VERSION builds call it, each time the device header opens the list.
         */
        void onOpenDeviceSelect();
    }

    /**
     * 日期选择完成回调接口
     * */
    public interface OnDateSelectDoneListener {
        /**
         * Both Calendars are already clamped to the range set by setTimeRange.
         */
        void onDateSelectDone(Calendar startTime, Calendar endTime);
    }

    /**
     * 显示模式变化监听回调接口
     * */
    public interface OnDrawerModeChangeListener {
        /**
         * Fired only on a real change, including each intermediate mode when setDrawerMode passes
         * through shallower levels.
         */
        void onDrawerModeChange(DRAWER_MODE_E mode);
    }

    /**
     * 重试按钮点击监听器
     * */
    public interface OnRetryListener {
        /**
         * Called when the load view's retry is tapped; the drawer changes no state itself.
         */
        void onRetry();
    }


    /**
     * 设备选择完成回调接口
     * */
    public interface OnDeviceSelectDoneListener {
        /**
         * Receives the tapped position and the adapter's canSelect flag unchanged.
         */
        void onDeviceSelectDone(int selectedIndex, boolean canSelect);
    }

    public void setOnDrawerModeChangeListener(OnDrawerModeChangeListener listener){
        mOnDrawerModeChangeListener = listener;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener){
        mOnDateSelectedListener = listener;
    }

    /**
     * Holder for one device-list entry: name fills the device label, and uid with ownerId identify
     * the device in setSelectedDevice(String, String).
     */
    public static class DeviceInfo {
        public String name;
        public boolean isBindDevice;
        public boolean isPlanDevice;
        public boolean isShareDevice;
        public String uid;
        public String ownerId;
        public String nickname;

        public DeviceInfo(String name, boolean isBindDevice, boolean isPlanDevice, boolean isShareDevice, String uid, String ownerId, String nickname) {
            this.name = name;
            this.isBindDevice = isBindDevice;
            this.isPlanDevice = isPlanDevice;
            this.isShareDevice = isShareDevice;
            this.uid = uid;
            this.ownerId = ownerId;
            this.nickname = nickname;
        }
    }

}
