/*
 * Shows a week of hourly alarm settings as seven day lines, Sunday first, and reports taps on
 * them. init inflates the layout and tints each line. It places the 6/12/18/24 hour labels once
 * the Sunday line is measured, and gives every line its own gesture detector tagged with a day
 * index. setData hands each line its 24-hour slice of a 168-entry list. A tap on a line becomes
 * the run of neighbouring hours that share the tapped hour's value, passed to the listener set by
 * setOnDayClickListener.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.text.DecimalFormat;
import java.util.List;

public class AlarmOverviewView extends LinearLayout{

    private ScheduleDayLineShow mSundayLine, mMondayLine, mTuesdayLine, mWednesdayLine,  mThursdayLine, mFridayLine, mSaturdayLine;
    private TextView mNoteTv;
    private View mNewVersionTipsLayout;
    private View mTopTipsLayout;

    private View m6Layout, m12Layout, m18Layout, m24Layout;

    /**
     * Two-digit pattern: formats 5 as "05" and 12 as "12".
     */
    DecimalFormat df = new DecimalFormat("00");

    /**
     * Null until setOnDayClickListener is called; while null, onSingleTapUp ignores taps.
     */
    private OnDayClickListener mOnDayClickListener;

    public AlarmOverviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AlarmOverviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlarmOverviewView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Shared by all three constructors; the inflated layout must contain every id looked up here,
     * since the results are used directly.
     */
    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.alarm_overview_layout, this, true);

        mSundayLine = (ScheduleDayLineShow) findViewById(R.id.sunday_line);
        mMondayLine = (ScheduleDayLineShow) findViewById(R.id.monday_line);
        mTuesdayLine = (ScheduleDayLineShow) findViewById(R.id.tuesday_line);
        mWednesdayLine = (ScheduleDayLineShow) findViewById(R.id.wednesday_line);
        mThursdayLine = (ScheduleDayLineShow) findViewById(R.id.thursday_line);
        mFridayLine = (ScheduleDayLineShow) findViewById(R.id.friday_line);
        mSaturdayLine = (ScheduleDayLineShow) findViewById(R.id.saturday_line);

        mNoteTv = (TextView) findViewById(R.id.note_tv);

        mNewVersionTipsLayout = findViewById(R.id.new_version_tips_layout);
        mTopTipsLayout = findViewById(R.id.ll_tip);

        mSundayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mMondayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mTuesdayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mWednesdayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mThursdayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mFridayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));
        mSaturdayLine.setEnableZoneColor(Utility.getResColor(R.color.alarm_selected_zone_purple));

        m6Layout = findViewById(R.id.layout_6);
        m12Layout = findViewById(R.id.layout_12);
        m18Layout = findViewById(R.id.layout_18);
        m24Layout = findViewById(R.id.layout_24);

        // Align the hour labels with the 6/12/18/24 marks of the day lines once they are measured
        mSundayLine.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Early layout passes can report zero heights, so the listener stays registered
                // until both the day line and the 6 label have been measured.
                if(mSundayLine.getMeasuredHeight() > 0 && m6Layout.getMeasuredHeight() > 0){
                    Log.d(getClass().getName(), "fortest (onGlobalLayout) --- ");
                    int top = mSundayLine.getTop();
                    int height = mSundayLine.getMeasuredHeight();
                    // Each label is centred on the middle of the hour row that ends at its mark,
                    // and all four use the 6 label's height. With top 0, line height 480 and label
                    // height 20, a row is 20 px and the 6 label goes to 0 + 120 - 10 - 10 = 100,
                    // so its centre is at 110, the middle of row 5.
                    m6Layout.setY(top + height * 6 / 24 - m6Layout.getMeasuredHeight() / 2 - height / 24/2);
                    m12Layout.setY(top + height * 12 / 24 - m6Layout.getMeasuredHeight() / 2 - height / 24/2);
                    m18Layout.setY(top + height * 18 / 24 - m6Layout.getMeasuredHeight() / 2 - height / 24/2);
                    m24Layout.setY(top + height - m6Layout.getMeasuredHeight() / 2 - height / 24/2);
                    // Removed only after the positions are set, so later layouts do not move the
                    // labels again.
                    mSundayLine.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // Each line gets its own listener and detector, so a tap reports that line's day index and
        // reads that line's hours; index 0 is Sunday through 6 for Saturday, matching the setData
        // slice order.
        MyOnGestureListener listener1 = new MyOnGestureListener(0, mSundayLine);
        GestureDetector detector1 = new GestureDetector(getContext(), listener1);
        // The touch is consumed whenever the detector returns true, which onDown always does at
        // the start of a gesture.
        mSundayLine.setOnTouchListener((v, event) -> detector1.onTouchEvent(event));

        MyOnGestureListener listener2 = new MyOnGestureListener(1, mMondayLine);
        GestureDetector detector2 = new GestureDetector(getContext(), listener2);
        mMondayLine.setOnTouchListener((v, event) -> detector2.onTouchEvent(event));

        MyOnGestureListener listener3 = new MyOnGestureListener(2, mTuesdayLine);
        GestureDetector detector3 = new GestureDetector(getContext(), listener3);
        mTuesdayLine.setOnTouchListener((v, event) -> detector3.onTouchEvent(event));

        MyOnGestureListener listener4 = new MyOnGestureListener(3, mWednesdayLine);
        GestureDetector detector4 = new GestureDetector(getContext(), listener4);
        mWednesdayLine.setOnTouchListener((v, event) -> detector4.onTouchEvent(event));

        MyOnGestureListener listener5 = new MyOnGestureListener(4, mThursdayLine);
        GestureDetector detector5 = new GestureDetector(getContext(), listener5);
        mThursdayLine.setOnTouchListener((v, event) -> detector5.onTouchEvent(event));

        MyOnGestureListener listener6 = new MyOnGestureListener(5, mFridayLine);
        GestureDetector detector6 = new GestureDetector(getContext(), listener6);
        mFridayLine.setOnTouchListener((v, event) -> detector6.onTouchEvent(event));

        MyOnGestureListener listener7 = new MyOnGestureListener(6, mSaturdayLine);
        GestureDetector detector7 = new GestureDetector(getContext(), listener7);
        mSaturdayLine.setOnTouchListener((v, event)-> detector7.onTouchEvent(event));
    }

    /**
     * Expects seven days of 24 hourly values, Sunday to Saturday; a null list or any size other
     * than 168 leaves the lines unchanged. Each slice is a subList, which the List contract
     * defines as a view backed by the caller's list.
     */
    public void setData(List<Integer> list){
        if(list == null || list.size() != 168){
            return;
        }else{
            mSundayLine.setHoursOfDayEnableList(list.subList(0, 24));
            mMondayLine.setHoursOfDayEnableList(list.subList(24, 48));
            mTuesdayLine.setHoursOfDayEnableList(list.subList(48, 72));
            mWednesdayLine.setHoursOfDayEnableList(list.subList(72, 96));
            mThursdayLine.setHoursOfDayEnableList(list.subList(96, 120));
            mFridayLine.setHoursOfDayEnableList(list.subList(120, 144));
            mSaturdayLine.setHoursOfDayEnableList(list.subList(144, 168));
        }
    }

    public void setNote(String note){
        mNoteTv.setText(note);
    }

    /**
     * Turns taps on one day line into onDayClick calls for that line's day index.
     */
    private class MyOnGestureListener implements GestureDetector.OnGestureListener{
        private ScheduleDayLineShow operatingView;
        private int index;

        public MyOnGestureListener(int index, ScheduleDayLineShow view) {
            this.index = index;
            this.operatingView = view;
        }

        /**
         * Returning true here is what lets GestureDetector go on to deliver onSingleTapUp for this
         * gesture.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onSingleTapUp(MotionEvent e) {
            Log.d(getClass().getName(), "fortest (onSingleTapUp) --- ");
            if (mOnDayClickListener != null){
                List<Integer> hoursOfDayEnableList = operatingView.getHoursOfDayEnableList();
                // getHourIndex maps the tap's vertical position to an hour slot of this line,
                // which then indexes the line's list.
                int indexOfClick = operatingView.getHourIndex(e.getY());
                int mode = hoursOfDayEnableList.get(indexOfClick);

                // Find the run of hours around the tapped one that share its mode
                int start = 0;
                // Both scans start at the tapped hour, so start and end are inclusive. For hours
                // [0,0,1,1,1,0,...] and a tap on hour 3 (mode 1), the backward scan stops at hour
                // 1, giving start 2, and the forward scan stops at hour 5, giving end 4.
                for(int i=indexOfClick;i>=0;i--){
                    if (hoursOfDayEnableList.get(i) == mode){
                        start = i;
                    }else{
                        break;
                    }
                }
                int end = 0;
                for(int i = indexOfClick;i<hoursOfDayEnableList.size();i++){
                    if (hoursOfDayEnableList.get(i) == mode){
                        end = i;
                    }else{
                        break;
                    }
                }

                mOnDayClickListener.onDayClick(index, start, end, mode);
            }
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    public void setOnDayClickListener(OnDayClickListener listener){
        mOnDayClickListener = listener;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden tips block takes no space in the layout.
     */
    public void setNewVersionTipsLayoutVisible(boolean visible){
        if(visible){
            mNewVersionTipsLayout.setVisibility(View.VISIBLE);
        }else{
            mNewVersionTipsLayout.setVisibility(View.GONE);
        }
    }

    public void setTopTipsLayoutVisible(boolean visible){
        if(visible){
            mTopTipsLayout.setVisibility(View.VISIBLE);
        }else{
            mTopTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * day is 0 for Sunday through 6 for Saturday; start and end are the inclusive hours of the
     * tapped run, and mode is the value those hours share in the list given to setData.
     */
    public interface OnDayClickListener {
        void onDayClick(int day, int start, int end, int mode);
    }
}
