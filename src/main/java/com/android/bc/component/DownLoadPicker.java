/*
 * Draws a horizontal time ruler about 130 seconds wide, with one recording's span as a coloured
 * bar, and lets the user pick a symmetric time range on it with a draggable bar or two end
 * handles. Every time is a float count of seconds from midnight of the day held in mDateToSet.
 * transformDateToSeconds turns a Calendar into that count, translateSecondsTimeToDate turns it
 * back, and getX maps it to pixels. The range is mMiddleTimeInSeconds plus the offsets
 * mBackwardSeconds and mForwardSeconds. onTouchEvent changes these fields, and calculateValues
 * then moves the visible window to centre on the middle time. OnStatusChangeListener is told as
 * the range changes, when a drag ends and when a tap moves the red play line.
 */
package com.android.bc.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 画图时已秒数作单位
 */
public class DownLoadPicker extends View {
    private static final String TAG = "DownLoadPicker";

    private static final int COLOR_MASK_TOP = 0x103499D5;
    private static final int COLOR_MASK_BOTTOM = 0x663499D5;

    /**
     * These static finals read night mode once, when the class is first loaded, while onDraw
     * checks night mode again on every frame.
     */
    private static final int COLOR_CONTROL_LINE = Utility.getIsNightMode() ? Color.rgb(0x42, 0x42, 0x42) : Color.rgb(0xe1, 0xe1, 0xe1);
    private static final int COLOR_CONTROL_LINE_PERIOD = Utility.getResColor(R.color.gradient_start);
    public static final int COLOR_CONTROL_EA = Utility.getIsNightMode() ? Color.rgb(0x42, 0x42, 0x42) : Color.rgb(0xea, 0xea, 0xea);

    private float mViewWidth;//控件宽度PX
    private float mViewHeight;//控件高度PX
    /**
     * SCROLL_SCALE, PULLP_ROD_LEFT and PULL_ROD_RIGHT are the three values of scrollType, so they
     * must stay distinct.
     */
    private static final int SCROLL_SCALE = 2;

    /**
     * calculateValues puts the window's left and right edges at the middle time minus and plus
     * half of this, 65 s each way.
     */
    private static final float SECONDS_TOTAL = 65 * 2;        // 控件宽度代表的总秒数
    private static final float MIN_DURATION = 3; // 最小范围值
    private static final float MAX_DURATION = 60;   //控件中心时间线左右显示的最大秒数
    private static final int SCALE_UNIT = 1;        // 小刻度的单位步长，1秒
    private static final int HIGH_SCALE_UNIT = 10;    // 大刻度的单位步长，10秒
    private static final int PULLP_ROD_LEFT = 0;
    private static final int PULL_ROD_RIGHT = 1;
    /**
     * This is static like CONTROL_TEXT_BASELINE, so every instance shares the value from the last
     * onMeasure.
     */
    private static float SCALE_BASELINE;        // 文件标尺底部距离
    private float mCircleRadius;        // 拉杆圆形的半径
    private float mTitleBaseLine;//标题文字基线
    private float CONTROL_BASELINE;
    private static float CONTROL_TEXT_BASELINE;

    /**
     * Marks the middle time as not yet set; calculateValues compares against it and then starts
     * the range at the current time.
     */
    private static final float MIDDLE_TIME_DEFAULT = -Float.MAX_VALUE;        //拉杆中间默认时间 -3.4028235E38
    private final float SCALE_HEIGIHT = dip2px(5); // 文件标尺高度

    private float mSecondMargin = 5;        //每秒对应的像素距离，mViewWidth/SECONDS_TOTAL
    private float mMiddleTimeInSeconds = MIDDLE_TIME_DEFAULT;
    private float mLeftTimeInSeconds;
    private float mRightTimeInSeconds;
    /**
     * Every writer keeps mBackwardSeconds equal to -mForwardSeconds, so the range is always
     * centred on mMiddleTimeInSeconds.
     */
    private float mBackwardSeconds = -MAX_DURATION;
    private float mForwardSeconds = MAX_DURATION;
    /**
     * Pixels added to each handle's hit zone on its outer side only.
     */
    private float mPullrodWidth = 40;
    /**
     * Until setCurrentPlayTime runs, this sentinel puts the red line's x far to the left of the
     * view.
     */
    private float mPlayTime = MIDDLE_TIME_DEFAULT;       // 画图时间轴顶点的播放时间 位置
    private Paint mPaint;
    /**
     * Only element 0 is read, both for drawing and for the drag limits.
     */
    private List<RemoteFileInfo> mFlies;
    private RectF mLeftRect;
    private RectF mRightRect;
    //View绑定的背景颜色
    private int mTintColor;
    private float downX;//down手势时x坐标
    private Calendar mDateToSet; //设置的时间
    private SimpleDateFormat timeFormat;
    private float mShadowSize;

    private float lastX;// 移动的时候才用到
    private long downMillis;// 按下的时间戳，移动较小或者不移动的时候响应onResetPlayTime()
    private OnStatusChangeListener mListener;
    private RectF mBgRect;
    private TimeSeeker.ColorCapture mColorCapture;

    private int scrollType;        //拉杆滑动类型

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mListener = listener;
    }

    public DownLoadPicker(Context context) {
        super(context);
        mShadowSize = dip2px(2);
        timeFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);
        init(null);
    }

    public DownLoadPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowSize = dip2px(2);
        timeFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);
        init(attrs);
    }

    public DownLoadPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShadowSize = dip2px(2);
        timeFormat = new SimpleDateFormat("HH : mm : ss", Locale.US);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // A software layer is used so that setShadowLayer shows on the handle circles, which
        // hardware-accelerated drawing does not support on every platform version.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mPaint = new Paint();
        resetViewPaint();

        mTintColor = Utility.getIsNightMode() ? Color.WHITE : Color.BLACK;
        mLeftRect = new RectF();
        mRightRect = new RectF();

        mBgRect = new RectF();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        /* 重新给View的宽和高设置大小*/
        int width = widthSize;
        int height = heightSize;

        // With a wrap_content style height the view asks for 100 dp. An exact spec or unspecified
        // mode keeps the given size.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = (int) dip2px(100);
        }

        //再把测量后的view的宽度和高度设置做具体设置
        setMeasuredDimension(width, height);

        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();

        // Vertical positions are fractions of a 127-unit height. For example, a 200 px height puts
        // CONTROL_BASELINE at 83*200/127 ≈ 130.7 px.
        float count = 127;
        mCircleRadius = 14 * mViewHeight/count;        // 拉杆圆形的半径
        mTitleBaseLine = 25 * mViewHeight/count;//标题文字基线
        SCALE_BASELINE = 44 * mViewHeight/count;        // 文件标尺底部距离
        CONTROL_BASELINE = 83 * mViewHeight/count;
        CONTROL_TEXT_BASELINE = 114 * mViewHeight/count;

        // For a 1080 px width this gives 1080/130 ≈ 8.31 px per second.
        mSecondMargin = mViewWidth / SECONDS_TOTAL;        //每秒对应的像素距离

        calculateValues();

        mBgRect.set(0, 0, mViewWidth, mViewHeight);
    }

    private void calculateValues() {
        // setTimeOnPickStart calls calculateValues again, but by then the middle time is no longer
        // the sentinel, so this recursion stops after one level.
        if (mMiddleTimeInSeconds == MIDDLE_TIME_DEFAULT) {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            setTimeOnPickStart(c, true);
        }
        mLeftTimeInSeconds = mMiddleTimeInSeconds - SECONDS_TOTAL/2;
        mRightTimeInSeconds = mMiddleTimeInSeconds + SECONDS_TOTAL/2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (Utility.getIsNightMode()) {
            canvas.drawColor(Color.rgb(0x2a, 0x2a, 0x2b));
        }
        drawTotalTimeText(canvas, mPaint);

        // Paint state carries over between these steps; only drawMask and drawControlArea reset it
        // partway through.
        drawFilesAndScales(canvas, mPaint);

        // 画控制阴影
        drawMask(canvas, mPaint);

        // 当前播放位置的红色线，要在屏幕中间置灰层之上
        mPaint.setColor(Color.RED);
        // Drawn after drawMask so the red line stays on top of the tinted range.
        canvas.drawLine(getX(mPlayTime), 0, getX(mPlayTime), CONTROL_BASELINE, mPaint);

        //绘制底部控制区域
        drawControlArea(canvas, mPaint);

        // A 2 dp strip along the bottom edge.
        mPaint.setColor(COLOR_CONTROL_EA);
        canvas.drawRect(0, mViewHeight - dip2px(2), mViewWidth, mViewHeight, mPaint);
    }

    private void drawMask(Canvas canvas, Paint mPaint) {
        // The gradient runs down to CONTROL_TEXT_BASELINE, but the rectangle ends at
        // CONTROL_BASELINE, so only the upper part of the gradient is shown.
        Shader shader = new LinearGradient(0, 0, 0, CONTROL_TEXT_BASELINE, new int[]{
                COLOR_MASK_TOP, COLOR_MASK_BOTTOM}, null,
                Shader.TileMode.CLAMP);
        // The shader stays on the shared paint until resetViewPaint clears it below.
        mPaint.setShader(shader);
        float left = getX(mMiddleTimeInSeconds + mBackwardSeconds);
        float right = getX(mMiddleTimeInSeconds + mForwardSeconds);
        float contronlBaseline = CONTROL_BASELINE;
        canvas.drawRect(left, 0, right, contronlBaseline, mPaint);

        resetViewPaint();
    }

    private void drawControlArea(Canvas canvas, Paint mPaint) {
        float left;
        float right;
        float contronlBaseline;
        mPaint.setStrokeWidth(dip2px(4));
        mPaint.setColor(COLOR_CONTROL_LINE);
        contronlBaseline = CONTROL_BASELINE;
        // A full-width grey track is drawn first, then the selected part is painted over it.
        canvas.drawLine(0, contronlBaseline, mViewWidth, contronlBaseline, mPaint);
        mPaint.setColor(COLOR_CONTROL_LINE_PERIOD);
        left = getX(mMiddleTimeInSeconds + mBackwardSeconds);
        right = getX(mMiddleTimeInSeconds + mForwardSeconds);
        contronlBaseline = CONTROL_BASELINE;
        canvas.drawLine(left, contronlBaseline, right, contronlBaseline, mPaint);

        float cx;

        // This resets the shared mPaint and returns it, so its stroke width and colour are gone
        // after this call.
        Paint shadowPaint = setShadowPaint(mPaint);
        // 画初始圆
        cx = getX(mMiddleTimeInSeconds + mBackwardSeconds);
        canvas.drawCircle(cx, CONTROL_BASELINE, mCircleRadius, shadowPaint);

        // 画结束点
        cx = getX(mMiddleTimeInSeconds + mForwardSeconds);
        canvas.drawCircle(cx, CONTROL_BASELINE, mCircleRadius, shadowPaint);
        // Needed so the time labels don't inherit the white fill and the shadow layer.
        resetViewPaint();

        //左右拉杆处的时间文字显示
        String startTime = timeFormat.format(translateSecondsTimeToDate(mMiddleTimeInSeconds + mBackwardSeconds).getTime());
        String endTime = timeFormat.format(translateSecondsTimeToDate(mMiddleTimeInSeconds + mForwardSeconds).getTime());


        //画左右拉杆处的时间显示
        mPaint.setTextSize(dip2px(8));
        left = getX(mMiddleTimeInSeconds + mBackwardSeconds);
        right = getX(mMiddleTimeInSeconds + mForwardSeconds);
        mPaint.setTextSize(dip2px(8));
        // The text is centred on each handle, because resetViewPaint set the alignment to CENTER.
        canvas.drawText(startTime, left, CONTROL_TEXT_BASELINE, mPaint);
        canvas.drawText(endTime, right, CONTROL_TEXT_BASELINE, mPaint);
    }

    private Paint setShadowPaint(Paint mPaint) {
        boolean isMode = Utility.getIsNightMode();
        mPaint.reset();
        mPaint.setColor(isMode ? Color.rgb(0xe0, 0xe0, 0xe0) : Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        // The shadow is offset left by a quarter and down by a half of mShadowSize, which is 2 dp.
        mPaint.setShadowLayer(mShadowSize, -mShadowSize/4, mShadowSize/2,
                getDarkerColor(isMode ? Color.rgb(0xe0, 0xe0, 0xe0) : COLOR_CONTROL_EA));
        return mPaint;
    }

    /**
     * 获取颜色深一点的颜色
     */
    public static int getDarkerColor(int color) {
        // Converts to HSV, raises saturation by 0.1 and lowers brightness by 0.1. For example,
        // grey 0xEAEAEA (S 0, V ≈ 0.92) becomes S 0.1 and V ≈ 0.82, about rgb(209,188,188).
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] += 0.1f;
        hsv[2] -= 0.1f;
        return Color.HSVToColor(hsv);
    }

    private void drawTotalTimeText(Canvas canvas, Paint mPaint) {
        float left;
        // 画上方控件层的总时间段
        String text = Math.round(mForwardSeconds - mBackwardSeconds) + "s";
        left = mViewWidth / 2;
        mPaint.setColor(Utility.getIsNightMode() ? Color.WHITE : Color.BLACK);

        mPaint.setTextSize(dip2px(12));
        canvas.drawText(text, left, mTitleBaseLine, mPaint);
    }


    /**
     * 恢复mPaint为初始值，为其他画图做准备
     */
    private void resetViewPaint() {
        if (mPaint != null) {
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(mTintColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private void drawFilesAndScales(Canvas canvas, Paint mPaint) {
        // With no files, no bar or ticks are drawn; the mask, handles and labels still are.
        if (mFlies == null || mFlies.isEmpty()) {
            return;
        }
        //画一整个录像文件片段
        RemoteFileInfo actualFileInfo = mFlies.get(0);
        //mColorCapture == null时，默认颜色为绿色
        mPaint.setColor(mColorCapture != null ? mColorCapture.getColorByFile(actualFileInfo) : Color.GREEN);

        Calendar c1 = actualFileInfo.getFileStartTime();
        Calendar c2 = actualFileInfo.getFileEndTime();
        float timeStart = transformDateToSeconds(c1);//相对当天的起始秒数（包括带小数位）
        float timeEnd = transformDateToSeconds(c2);//终点秒数（包括带小数位）
        // The bar is clamped to the view so a long recording does not draw past either edge.
        float x = (getX(timeStart) < 0) ? 0 : getX(timeStart);//起始点的x坐标（左边）
        float y = SCALE_BASELINE - SCALE_HEIGIHT + dip2px(1);//起始点的y坐标（上边）
        float x2 = (getX(timeEnd) > mViewWidth) ? mViewWidth : getX(timeEnd);//设置x坐标不超过大边界
        float y2 = SCALE_BASELINE;//（下边）
        canvas.drawRect(x, y, x2, y2, mPaint);


        mPaint.setStrokeWidth(2);
        mPaint.setColor(mTintColor);
        // 画小刻度线，一秒画一个
        for (float i = Math.round(mLeftTimeInSeconds); i <= mRightTimeInSeconds; i++) {
            // Ticks are drawn only for seconds from one hour before the reference day to one hour
            // after it, the same band the scale drag clamps to.
            if ( (i < 0 - 60 * 60) || (i > 25*60*60)) {//(-1小时, 25小时)
                continue;
            }
            // With SCALE_UNIT 1 every whole-second value passes this test.
            if (i % SCALE_UNIT != 0) {
                continue;
            }
            if (Utility.getIsNightMode()) {
                mPaint.setColor(Color.rgb(0x42, 0x42, 0x42));
            } else {
                mPaint.setColor(Color.rgb(0xe1, 0xe1, 0xe1));
            }
            // Ticks inside the recording use the tint colour; ticks outside it stay grey.
            if(i >= timeStart && i <= timeEnd){
                mPaint.setColor(mTintColor);
            }

            float startX = (i- mLeftTimeInSeconds) * mSecondMargin;

                mPaint.setStrokeWidth(2);
                canvas.drawLine(startX, SCALE_BASELINE, startX, SCALE_BASELINE - SCALE_HEIGIHT, mPaint);
            // 画大刻度线，10秒画一个
            if (i % HIGH_SCALE_UNIT == 0) {
                mPaint.setStrokeWidth(3);
                canvas.drawLine(startX, SCALE_BASELINE, startX, SCALE_BASELINE - SCALE_HEIGIHT * 2, mPaint);
            }
        }
    }

    /**
     * 将时间转换为X轴上的x点位置，以mLeftTimeInSeconds对应的位置为坐标原点
     */
    private float getX(float time) {
        // For example, with the left edge at 1000 s and 8 px per second, time 1012.5 maps to x =
        // 100.
        return (time - mLeftTimeInSeconds) * mSecondMargin;
    }


    /**
     * If the file is shorter than 120 s, the whole file becomes the selection. Otherwise a 120 s
     * selection is centred on selectedDate and shifted back inside the file. With no file, the
     * selection is centred on selectedDate. With isTimeReset false, the current day reference is
     * kept.
     */
    public void setTimeOnPickStart(Calendar selectedDate, boolean isTimeReset) {
        if (selectedDate == null) {
            return;
        }
        // When false, mDateToSet keeps its earlier day, so selectedDate is measured against that
        // day.
        if (isTimeReset) {
            mDateToSet = selectedDate;
        }

        if (mFlies != null && !mFlies.isEmpty()) {
            RemoteFileInfo fileInfo = mFlies.get(0);
            Calendar c1 = fileInfo.getFileStartTime();
            Calendar c2 = fileInfo.getFileEndTime();
            float leftSeconds = transformDateToSeconds(c1);
            float rightSeconds = transformDateToSeconds(c2);
            float duration = rightSeconds - leftSeconds;
            // For example, a file from 100 s to 190 s (90 s long) gives middle 145 and forward 45,
            // so the range is exactly the file.
            if (duration < MAX_DURATION*2) {
                mMiddleTimeInSeconds = (leftSeconds + rightSeconds) / 2;
                mForwardSeconds = duration/2;
                mBackwardSeconds = -mForwardSeconds;
            } else {
                mBackwardSeconds = -MAX_DURATION;
                mForwardSeconds = MAX_DURATION;
                mMiddleTimeInSeconds = transformDateToSeconds(selectedDate);

                // For example, with a file from 0 to 600 s and a selected time of 590, 650 is past
                // 600 so the middle becomes 540. A selected time of 20 would move the middle to
                // 60.
                if (mMiddleTimeInSeconds + mForwardSeconds > rightSeconds) {
                    // 始化位置，超出片段时间范围的右边界始化位移
                    mMiddleTimeInSeconds = rightSeconds - mForwardSeconds;
                } else if (mMiddleTimeInSeconds + mBackwardSeconds < leftSeconds) {
                    // 始化位置，超出片段时间范围的左边界始化位移
                    mMiddleTimeInSeconds = leftSeconds + mForwardSeconds;
                }
            }
        } else {
            mMiddleTimeInSeconds = transformDateToSeconds(selectedDate);
        }

        // This moves the visible window so it centres on the new middle time.
        calculateValues();

        if(mListener != null) {
            // The listener receives range ends rounded to whole seconds. Drag callbacks pass
            // unrounded values.
            Calendar c1 = translateSecondsTimeToDate(Math.round(mMiddleTimeInSeconds + mBackwardSeconds));
            Calendar c2 = translateSecondsTimeToDate(Math.round(mMiddleTimeInSeconds + mForwardSeconds));
            mListener.onTimeRangeSelected(c1, c2);
        }
    }

    /**
     * 进度条上红色线，代表播放进度,获取seconds时间代表的X轴上的位置
     *
     * @param current 播放时间段
     */
    public void setCurrentPlayTime(Calendar current) {
        if (current == null) {
            return;
        }
        // This uses the same day reference as the range, so a playback time on the next day maps
        // past 86400.
        mPlayTime = transformDateToSeconds(current);
        invalidate();
    }

    /**
     * 将date对象转化为当天（相对于mDateToSet的天数）的相对时间秒，单位为秒
     *
     * @param date 源日期
     */
    private float transformDateToSeconds(Calendar date) {
        float result = 0;
        if (date == null) {
            return 0;
        }
        float day = 0;
        // With no reference day, only the time of day counts, so dates on different days collapse
        // onto one day.
        if (mDateToSet != null)
            day = AbstractSeekBar.differentDays(mDateToSet, date);
        result += date.get(Calendar.SECOND);
        result += (date.get(Calendar.MINUTE) * 60);
        result += (date.get(Calendar.HOUR_OF_DAY) * 60 * 60);
        result += (day * 24 * 60 * 60);
        // For example, 01:02:03.500 on the reference day gives 3600+120+3+0.5 = 3723.5.
        result += date.get(Calendar.MILLISECOND) / 1000.0f;
        return result;
    }

    /**
     * 录像的List
     *
     * @param flies         录像文件List
     * @param currentPlayTimeDate 默认设置时间
     */
    public void setFilesInfo(List<RemoteFileInfo> flies, Calendar currentPlayTimeDate) {
        //置默认时间
        this.mDateToSet = currentPlayTimeDate;

        // The list is copied, so later edits to the caller's list don't show here. flies must not
        // be null, because the ArrayList copy constructor rejects null. The selection is not
        // recomputed until setTimeOnPickStart runs.
        this.mFlies = new ArrayList<>(flies);

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every action so this view keeps receiving the whole gesture.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 调用起始方法
                if(mListener != null) {
                    mListener.onBeginSelectTimeRange();
                }

                downMillis = System.currentTimeMillis();
                lastX = event.getX();
                downX = event.getX();
                // The hit test uses the handles' current x positions.
                float leftx = getX(mMiddleTimeInSeconds + mBackwardSeconds);
                float rightx = getX(mMiddleTimeInSeconds + mForwardSeconds);
                // The left handle is checked first, so where the two zones overlap on a narrow
                // range the left handle wins. Both zones need y near or below the control line.
                if (lastX > leftx - mPullrodWidth - mCircleRadius && lastX < leftx + mCircleRadius &&
                        event.getY() > CONTROL_BASELINE - mCircleRadius) {
                    scrollType = PULLP_ROD_LEFT;
                } else if (lastX > rightx - mCircleRadius && lastX < rightx + mPullrodWidth + mCircleRadius &&
                        event.getY() > CONTROL_BASELINE - mCircleRadius) {
                    scrollType = PULL_ROD_RIGHT;
                } else {
                    // Any other touch drags the whole range.
                    scrollType = SCROLL_SCALE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float deltaDistance = x - lastX;
                // lastX is updated before the early returns below, so moves that are ignored are
                // not added to a later delta.
                lastX = event.getX();
                // With no files the method returns here, so calculateValues and invalidate are
                // skipped.
                if(mFlies == null || mFlies.isEmpty()) {
                    return true;
                }
                RemoteFileInfo actualFileInfo = mFlies.get(0);

                Calendar c2 = actualFileInfo.getFileEndTime();
                Calendar c1 = actualFileInfo.getFileStartTime();

                if (scrollType == SCROLL_SCALE) {
                    // 按下80ms以内不触发滑动
                    if (System.currentTimeMillis() - downMillis < 80) {
                        return true;
                    }
                    float deltaSeconds = deltaDistance / mSecondMargin;        //mSecondMargin代表每秒多少像素距离
                    // Moving the finger right moves the middle to an earlier time, like dragging
                    // the ruler.
                    float time = mMiddleTimeInSeconds - deltaSeconds;
                    float endTime = transformDateToSeconds(c2);//终点秒数（包括带小数位）
                    // The scale stops when the range end would pass the file end while moving
                    // later, or when its start would pass the file start while moving earlier. A
                    // range already outside the file can still move back toward it.
                    if ((endTime < time + mForwardSeconds) && deltaSeconds < 0) {
                        // 超出片段时间范围,不能再右滑，超出右边就不滑动了
                        return true;
                    }

                    float startTime = transformDateToSeconds(c1);//起始秒数（包括带小数位）
                    if (startTime > time + mBackwardSeconds && deltaSeconds > 0) {
                        // 超出片段时间范围,不能再左滑，超出左边不滑动了
                        return true;
                    }


                    mMiddleTimeInSeconds = mMiddleTimeInSeconds - deltaSeconds;

                    // The middle time is clamped to one hour before and one hour after the
                    // reference day.
                    if (mMiddleTimeInSeconds > 24 * 60 * 60 + 60*60) {
                        mMiddleTimeInSeconds = 24 * 60 * 60 + 60 * 60;
                    }
                    if (mMiddleTimeInSeconds < -60 * 60) {
                        mMiddleTimeInSeconds = -60 * 60;
                    }
                } else if (scrollType == PULLP_ROD_LEFT) {
                    // A true result ends this event with no callback and no redraw.
                    boolean canbreak = pullRodLeft(deltaDistance, c1);
                    if(canbreak) {
                        return true;
                    }
                } else {
                    boolean canbreak = pullRodRight(deltaDistance, c2);
                    if(canbreak) {
                        return true;
                    }
                }

                // The current range is reported even when a handle refused an out-of-range change.
                Calendar c11 = translateSecondsTimeToDate(mMiddleTimeInSeconds + mBackwardSeconds);
                Calendar c22 = translateSecondsTimeToDate(mMiddleTimeInSeconds + mForwardSeconds);
                if(mListener != null) {
                    mListener.onSelectingTimeRange(c11, c22);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A press shorter than 300 ms that moved less than 10 px counts as a tap. Anything
                // else ends a drag and reports the final range.
                if (System.currentTimeMillis() - downMillis < 300 && Math.abs(downX - event.getX()) < 10) {
                    // 点击时，播放提示线跳到画播放点的位置
                    float time = mLeftTimeInSeconds + event.getX() / mSecondMargin ;
                    if(time < mMiddleTimeInSeconds + mBackwardSeconds
                            || time > mMiddleTimeInSeconds + mForwardSeconds) {
                        break;
                    }
                    mPlayTime = time;
                    if(mListener != null) {
                        mListener.onResetPlayTime(translateSecondsTimeToDate(time));
                    }
                } else {
                    if(mListener != null) {
                        c11 = translateSecondsTimeToDate(mMiddleTimeInSeconds + mBackwardSeconds);
                        c22 = translateSecondsTimeToDate(mMiddleTimeInSeconds + mForwardSeconds);
                        mListener.onTimeRangeSelected(c11, c22);
                    }
                }
                break;
            default:
        }
        // Recentres the window on any new middle time before the redraw.
        calculateValues();
        invalidate();
        return true;
    }

    private boolean pullRodRight(float dx, Calendar c2) {
        float endTime;
        // The middle moves by the same amount as the offset, so the left end stays fixed while the
        // right end moves twice dx/mSecondMargin. For example, with dx 10 px at 5 px/s, forward 30
        // and middle 100, the result is forward 32 and middle 102, so the end moves from 130 to
        // 134 while the start stays at 70.
        float forwardSecond = mForwardSeconds + dx / mSecondMargin;//代表播放时间轴右拉杆代表几秒
        float middleTemp = mMiddleTimeInSeconds + dx / mSecondMargin;

        endTime = transformDateToSeconds(c2);//终点秒数（包括带小数位）
        // When growing past the file end, the step is halved and tried again while dx > 2, so 8 px
        // tries 4 and then 2. If it still does not fit, true stops the event.
        if ((endTime < middleTemp + forwardSecond) && forwardSecond > mForwardSeconds) {//终点时间
            if (dx > 2) {
                return pullRodRight(dx / 2, c2);
            }
            return true;
        }
        // A half-width outside 3 to 60 s leaves the range unchanged but returns false, so the
        // caller still reports the range.
        if (forwardSecond > MAX_DURATION || forwardSecond < MIN_DURATION) {
            // 超出3-60秒范围时不更新拉杆
            return false;
        }
        mForwardSeconds = forwardSecond;
        mBackwardSeconds = -forwardSecond;
        mMiddleTimeInSeconds = middleTemp;
        return false;
    }

    /**
     * @param  dx 向左拉杆的X轴方向的位移
     * @param  c1 当前展示的第一个视频的开始时间点
     * @return true代表停止本次滑动处理，false代表继续处理
     */
    private boolean pullRodLeft(float dx, Calendar c1) {
        float startTime;
        // This mirrors pullRodRight: the right end stays fixed and the left end moves by twice
        // dx/mSecondMargin.
        float backSecond = mBackwardSeconds + dx / mSecondMargin;//代表播放时间轴左拉杆代表几秒
        float middleTemp = mMiddleTimeInSeconds + dx / mSecondMargin;

        startTime = transformDateToSeconds(c1);//起始秒数（包括带小数位）
        // The step is halved while dx < -2 when growing past the file start.
        if ((startTime > middleTemp + backSecond) && backSecond < mBackwardSeconds) {//起点时间
            if (dx < -2) {
                return pullRodLeft(dx / 2, c1);
            }
            return true;
        }
        if (backSecond < -MAX_DURATION || backSecond > -MIN_DURATION) {
            // 超出3-60秒范围时不更新拉杆
            return false;
        }
        mBackwardSeconds = backSecond;
        mForwardSeconds = -backSecond;
        mMiddleTimeInSeconds = middleTemp;
        return false;
    }

    /**
     * 将时间段转化为时间点
     *
     * @param seconds 时间段的秒数，包括小数部位
     */
    private Calendar translateSecondsTimeToDate(float seconds) {
        // The clone keeps the reference day's date so that only the time fields change; without a
        // reference day, today is used.
        Calendar c = mDateToSet == null ? Calendar.getInstance() : (Calendar) mDateToSet.clone();
        int hour = 0;
        int min = 0;
        int sen = 0;
        int mil = 0;

        // Only one day is shifted. For example, -30 becomes 86370 on the day before, which is
        // 23:59:30. Exactly 86400 is not shifted, and with the default lenient Calendar hour 24
        // rolls over to the next midnight.
        if (seconds < 0) {
            c.add(Calendar.DAY_OF_MONTH, -1);
            seconds += 24 * 60 * 60;
        } else if (seconds > 24 * 60 * 60) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            seconds -= 24 * 60 * 60;
        }

        // For example, 3723.5 gives 500 ms, 3 s, 2 min and 1 h, which is 01:02:03.500.
        mil = (int) ((seconds * 1000) % 1000);
        sen = (int) (seconds % 60);
        min = (int) ((seconds % (60 * 60) / 60));
        hour = (int) (seconds / (60 * 60));
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sen);
        c.set(Calendar.MILLISECOND, mil);
        return c;
    }

    public void setColorCapture(TimeSeeker.ColorCapture colorCapture) {
        mColorCapture = colorCapture;
    }

    /**
     * onBeginSelectTimeRange fires on every press. onSelectingTimeRange fires on each handled
     * move. onTimeRangeSelected fires when a drag ends and from setTimeOnPickStart.
     * onResetPlayTime fires on a tap inside the range.
     */
    public interface OnStatusChangeListener {

        void onSelectingTimeRange(Calendar startTime, Calendar endTime);

        void onTimeRangeSelected(Calendar startTime, Calendar endTime);

        void onResetPlayTime(Calendar playTime);

        void onBeginSelectTimeRange();
    }

    private float dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 for rounding when callers cast to int. For example, at density 3, 2 dp gives
        // 6.5.
        return dpValue * scale + 0.5f;
    }
}
