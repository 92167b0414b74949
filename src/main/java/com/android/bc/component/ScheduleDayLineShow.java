/*
 * Draws a read-only 24-row bar that fills the view's width, with each row coloured by its hourly
 * value using the same mapping as the editable bar, and converts touch heights into hour indices.
 * Setting the hour list requests a redraw. A list that is null or not 24 long makes onDraw report
 * an error and draw nothing.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.android.bc.R;
import com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment;
import com.android.bc.util.Utility;

import java.util.List;

public class ScheduleDayLineShow extends View {

    private static final String TAG = "ScheduleDayLine";

    private Paint mPaint;


    private List<Integer> mHoursOfDayEnableList;
    private int mEnableZoneColor;

    public ScheduleDayLineShow(Context context) {
        super(context);
        initView();
    }

    public ScheduleDayLineShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduleDayLineShow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()) {
            Utility.showErrorTag();
            return;
        }

        int oneHourHeight = getOneHourHeight();

        for (int i = 0; i < mHoursOfDayEnableList.size(); i++) {
            int timeLineTop = i * oneHourHeight;
            if (mHoursOfDayEnableList.get(i) == 0) {
                mPaint.setColor(Utility.getResColor(Utility.getIsNightMode()?R.color.text_hint_color_4d4d4d:R
                        .color.text_hint_from_e1e1e1_to_4d4d4d));
            }else if (mHoursOfDayEnableList.get(i) == 3){
                mPaint.setColor(BaseScheduleFragment.TIMING_ZONE_COLOR);
            }else if(mHoursOfDayEnableList.get(i) == 5){
                mPaint.setColor(BaseScheduleFragment.ENABLE_COLOR);
            }else {
                mPaint.setColor(BaseScheduleFragment.ALARM_ZONE_COLOR);
            }
            // Rows have no padding between them and span the full measured width.
            canvas.drawRect(0, timeLineTop,getMeasuredWidth(),
                    timeLineTop + oneHourHeight, mPaint);
        }
    }


    public int getOneHourHeight(){
        // Integer division of the measured height by the list size; e.g. 480px over 24 hours gives
        // 20px rows.
        return getMeasuredHeight()/mHoursOfDayEnableList.size();
    }

    public int getHourIndex(float curY){
        // The result is clamped to 0 through 23, so touches above or below the bar map to the
        // first or last hour; e.g. y 500 with 20px rows gives 25, which is clamped to 23.
        int hourIndex = (int)(curY / getOneHourHeight());
        if (hourIndex < 0) {
            hourIndex = 0;
        } else if (hourIndex > 23) {
            hourIndex = 23;
        }

        return hourIndex;
    }

    public int getEnableZoneColor() {
        return mEnableZoneColor;
    }

    public void setEnableZoneColor(int enableZoneColor) {
        mEnableZoneColor = enableZoneColor;
    }

    public List<Integer> getHoursOfDayEnableList() {
        return mHoursOfDayEnableList;
    }

    public void setHoursOfDayEnableList(List<Integer> hoursOfDayEnableList) {
        mHoursOfDayEnableList = hoursOfDayEnableList;
        // postInvalidate queues the redraw through the view's message queue, so this setter can be
        // called from a non-UI thread.
        postInvalidate();
    }

}
