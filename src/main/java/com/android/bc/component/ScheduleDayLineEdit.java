/*
 * Draws a vertical 24-hour bar whose rows are coloured by a per-hour value list, with tick marks
 * and time labels to its left, and lets the user drag over the bar to pick a contiguous range of
 * hours. Touch handling builds mSelList, redraws a blue outline and reports the range and its
 * centre to the listener. enableSelectedHours and disableSelectedHours then write into the hour
 * list the caller supplied. That list must hold exactly 24 entries and the view must be measured;
 * otherwise nothing is drawn and the row height is zero.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.remoteConfig.OutputSchedule.BaseScheduleFragment;
import com.android.bc.util.Utility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleDayLineEdit extends View {

    private static final String TAG = "ScheduleDayLine";
    private boolean mIsInChoosing;
    private Paint mPaint;
    private Paint mDatePaint;
    private float radius = Utility.getResDimention(R.dimen.dp_12);
    private float mBubbleWidth;

    public final static int PADDING = 2;
    public final static float ONE_HOUR_WIDTH = Utility.getResDimention(R.dimen.dp_100);

    public final static float mShadowSize = Utility.getResDimention(R.dimen.dp_3);
    public final static int SHADOW_COLOR= Utility.getResColor(R.color.shadow_color);
    public final static float RADIUS = Utility.dip2px(12);
    /**
     * Static and rewritten on every draw, so all instances share the last computed value; touch
     * hit-testing and getLineLocation use the margin from the most recent onDraw.
     */
    public static float HOUR_ZONE_MARGIN_LEFT = Utility.getResDimention(R.dimen.dp_120);

    private List<Integer> mHoursOfDayEnableList;
    private OnSelHourChangeListener mOnSelHourChangeListener;
    private List<Integer> mSelList = new ArrayList<>();
    private Path mPath;

    Calendar calendar = Calendar.getInstance();

    public static int getDarkerColor(int color) {
        float [] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        return Color.HSVToColor(hsv);
    }

    public ScheduleDayLineEdit(Context context) {
        super(context);
        initView();
    }

    public ScheduleDayLineEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduleDayLineEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mDatePaint = new Paint();
        mPaint.setAntiAlias(true);
        mDatePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Row positions assume one row per hour, so nothing is drawn unless exactly 24 values are
        // present.
        if (null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()) {
            Log.e(TAG, "(onDraw) --- null == mHoursOfDayEnableList || 24 != mHoursOfDayEnableList.size()");
            return;
        }

        int oneHourHeight = getOneHourHeight();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        float leftPadding = Utility.getResDimention(R.dimen.dp_12);
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        calendar.clear();
        calendar.set(2020, 4, 30, 0, 0);
        int measureText = (int)mDatePaint.measureText(format.format(calendar.getTime()));
        // The bar starts after the left padding, plus the width of the midnight label in the
        // locale's short time style, plus a further gap, so wider time labels push the bar to the
        // right.
        HOUR_ZONE_MARGIN_LEFT = leftPadding + measureText + Utility.getResDimention(R.dimen.dp_30);

        //draw total timing zone
        resetPaint(mPaint);
        for (int i = 0; i < mHoursOfDayEnableList.size(); i++) {
            int timeLineTop = i * oneHourHeight;
            // Row colour by value: 0 gets the neutral hint colour, 3 the timing colour, 5 the
            // enable colour, and any other value the alarm colour.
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
            // Each row is inset by PADDING at top and bottom, which leaves a gap between adjacent
            // hours; e.g. with 40px rows, hour 2 fills y 82 to 118.
            canvas.drawRect(HOUR_ZONE_MARGIN_LEFT, timeLineTop + PADDING,HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH,
                    timeLineTop + oneHourHeight - PADDING, mPaint);
        }

        //draw selection zone
        if (mSelList != null && mSelList.size() > 0) {
            float borderWidth = Utility.getResDimention(R.dimen.dp_2);
            float priSelStartPost = mSelList.get(0) * oneHourHeight;
            // The outline runs from the top of the first selected hour to the bottom of the last,
            // with half the stroke kept inside so the border is not clipped; e.g. hours 2 to 4
            // with 40px rows span y 80 to 200 before the half-stroke insets.
            float priSelEndPost = (mSelList.get(mSelList.size() - 1) + 1) * oneHourHeight - borderWidth / 2;
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(borderWidth);
            mPaint.setColor(Utility.getResColor(R.color.common_blue));

            canvas.drawRect(HOUR_ZONE_MARGIN_LEFT, priSelStartPost + borderWidth / 2, HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH,
                    priSelEndPost, mPaint);
        }

        //draw the divider of the left
        for(int i=0;i<25;i++){
            // Draws 25 ticks, one on each hour boundary from top to bottom; boundaries 0, 6, 12,
            // 18 and 24 are major ticks, drawn longer and thicker.
            boolean isMajorTick = i%6==0;
            mPaint.setColor(isMajorTick?(Utility.getIsNightMode()?-1973791:-13421773):
                    Utility.getResColor(R.color.black_level_5_e1e1e1));
            float stopX = HOUR_ZONE_MARGIN_LEFT - Utility.getResDimention(R.dimen.dp_7);
            float startX = stopX-Utility.getResDimention(isMajorTick?R.dimen.dp_17:R.dimen.dp_10);
            float y = i*oneHourHeight;
            float strokeWidth = isMajorTick?Utility.getResDimention(R.dimen.dp_1):2;
            mPaint.setStrokeWidth(strokeWidth);
            canvas.drawLine(startX,y,stopX,y,mPaint);
        }

        //draw the text of time
        resetPaint(mDatePaint);
        float mTextSize = Utility.sp2px(11);
        mDatePaint.setColor(Utility.getIsNightMode()?-1:-13421773);
        mDatePaint.setTextSize(mTextSize);
        calendar.set(2020, 4, 30, 0, 0);
        // The first label's baseline sits one text height down so the label is not cut off at the
        // top, the middle labels sit half a text height below their ticks, and the last sits on
        // the bottom edge.
        canvas.drawText(format.format(calendar.getTime()), leftPadding, mTextSize , mDatePaint);
        calendar.set(2020, 4, 30, 6, 0);
        canvas.drawText(format.format(calendar.getTime()), leftPadding, oneHourHeight * 6+ mTextSize/2 , mDatePaint);
        calendar.set(2020, 4, 30, 12, 0);
        canvas.drawText(format.format(calendar.getTime()), leftPadding, oneHourHeight * 12+ mTextSize/2 , mDatePaint);
        calendar.set(2020, 4, 30, 18, 0);
        canvas.drawText(format.format(calendar.getTime()), leftPadding, oneHourHeight * 18+ mTextSize/2 , mDatePaint);
        // The lenient Calendar rolls hour 24 over to midnight of the next day, so the bottom label
        // shows the same time as the top one.
        calendar.set(2020, 4, 30, 24, 0);
        canvas.drawText(format.format(calendar.getTime()), leftPadding, oneHourHeight * 24 , mDatePaint);
    }

    /**
     * Returns the bar's bounds in window coordinates as left, top, right and bottom, with the same
     * PADDING insets as the drawn rows.
     */
    public int[] getLineLocation(){
        int[] location = new int[2];
        getLocationInWindow(location);
        int[] loc = new int[4];
        loc[0] = (int) (location[0] + HOUR_ZONE_MARGIN_LEFT);
        loc[1] = location[1] + PADDING;
        loc[2] = (int) (location[0] + HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH);
        loc[3] = location[1] + getOneHourHeight() * 24 - PADDING;
        return loc;
    }

    public int getOneHourHeight(){
        if(mHoursOfDayEnableList == null || mHoursOfDayEnableList.size() != 24){
            return 0;
        }
        // Integer division, so any remainder is left empty at the bottom; e.g. a 1000px view gives
        // 41px rows covering 984px.
        return getMeasuredHeight()/mHoursOfDayEnableList.size();
    }



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a press outside the bar lets the event go to other views,
                // and this view then gets no further events for that gesture.
                if (!isInHourZone(event.getX(), event.getY())){
                    return false;
                }
                mSelList.clear();
                mIsInChoosing = true;
                selectHour(event.getY());
                // Keeps a scrolling parent from taking over the drag while hours are being chosen;
                // the parent is released again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsInChoosing) {
                    return false;
                }
                selectHour(event.getY());
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsInChoosing = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return true;
    }

    /**
     * Only the horizontal position is tested; the vertical limits are kept later, because
     * selectHour ignores indices outside 0 to 23.
     */
    private boolean isInHourZone(float curX, float curY) {
        //去掉上下只取中间
        return curX > HOUR_ZONE_MARGIN_LEFT && curX < HOUR_ZONE_MARGIN_LEFT + ONE_HOUR_WIDTH;
    }

    private void selectHour(float curY) {

        int oneHourHeight = getOneHourHeight();

        // Maps the touch height to an hour row; e.g. y 130 with 40px rows gives hour 3.
        int hourIndex = (int) (curY / oneHourHeight);
        if (hourIndex < 0 || hourIndex >= 24) {
            return;
        }
        // Only an hour not yet in the list changes the selection, so dragging back inside the
        // range never shrinks it.
        if (!mSelList.contains(hourIndex)) {

            // Inserts the hour before the first larger entry so the list stays ascending; if no
            // entry is larger, the next check appends the hour at the end.
            for (int i = 0; i < mSelList.size(); i++) {
                if (mSelList.get(i) > hourIndex) {
                    mSelList.add(i, hourIndex);
                    break;
                }
            }
            if (!mSelList.contains(hourIndex)) {
                mSelList.add(hourIndex);
            }
            if (mSelList.size() > 1) {
                int last = mSelList.get(mSelList.size() - 1);
                int first = mSelList.get(0);
                // A fast drag can skip rows, so gaps are filled: e.g. [2, 3] plus 6 becomes [2, 3,
                // 6], whose size 3 differs from 6 - 2 + 1 = 5, so the list is rebuilt as 2 through
                // 6.
                if (mSelList.size() != last - first + 1) {
                    mSelList.clear();
                    for (int i = first; i <= last; i++) {
                        mSelList.add(i);
                    }
                }
            }
            invalidate();

            if (null != mOnSelHourChangeListener) {
                mOnSelHourChangeListener.onSelHourChange(mSelList, getSelCenter());
            }
        }
    }

    /**
     * Writes enableValue into each selected hour of the stored list, which is the caller's own
     * list object, so the caller sees the change; indices outside the list are skipped.
     */
    public void enableSelectedHours(int enableValue) {
        for (int i = 0; i < mSelList.size(); i++) {

            if(mSelList.get(i)<0||mSelList.get(i)>=mHoursOfDayEnableList.size()){
                continue;
            }

            mHoursOfDayEnableList.set(mSelList.get(i), enableValue);
        }
        invalidate();
    }

    public void disableSelectedHours() {
        for (int i = 0; i < mSelList.size(); i++) {

            if(mSelList.get(i)<0||mSelList.get(i)>=mHoursOfDayEnableList.size()){
                continue;
            }

            // Works like enableSelectedHours with the value 0, which onDraw shows in the neutral
            // colour.
            mHoursOfDayEnableList.set(mSelList.get(i), 0);
        }
        invalidate();
    }

    public void setOnSelHourChangeListener(OnSelHourChangeListener onSelHourChangeListener) {
        mOnSelHourChangeListener = onSelHourChangeListener;
    }

    public interface OnSelHourChangeListener {
        public void onSelHourChange(List<Integer> selList, int bubbleMarginCenter);
    }

    private void resetPaint(Paint paint) {
        paint.reset();
        paint.setAntiAlias(true);
    }

    public List<Integer> getHoursOfDayEnableList() {
        return mHoursOfDayEnableList;
    }

    public void setHoursOfDayEnableList(List<Integer> hoursOfDayEnableList) {
        mHoursOfDayEnableList = hoursOfDayEnableList;
    }

    public int getSelCenter() {
        int mHeight = getMeasuredHeight() / 2;
        int oneHourHeight = getOneHourHeight();
        int selCenter = mHeight;
        if (mSelList.size() > 0 && mSelList.size() <= 24) {
            // Averages the tops of the first and last selected rows; e.g. hours 2 to 6 with 40px
            // rows give (80 + 240) / 2 = 160. With no selection, the result is half the measured
            // height.
            selCenter = (mSelList.get(0) * oneHourHeight + mSelList.get(mSelList.size() - 1) * oneHourHeight) / 2;
        }
        return selCenter;
    }

    public List<Integer> getSelList() {
        return mSelList;
    }

    public void setSelList(List<Integer> selList) {
        // The list is stored without copying and without a redraw, so later touches modify the
        // given list, and its outline appears only on the next invalidate.
        mSelList = selList;
    }

    public float getBubbleRectWidth() {
        return mBubbleWidth;
    }
}
