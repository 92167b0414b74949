/*
 * Shows a horizontal RecyclerView of playback files above a 24-hour timeline strip, and keeps the
 * list and the base seek bar's current time in step. Scrolling the list sets the current time to
 * the start of the file in the middle of the visible items. A touch hands the time back to the
 * list by scrolling to the first file that starts after it. setFilesInfo loads the files and click
 * handling, and onMeasure must run before onDraw because it computes the strip bounds, view width
 * and hour spacing that drawing reads. Selecting a file stamps it with a number from a static
 * counter shared by all instances, then refreshes the rows and the time.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.devicemanager.RemoteFileInfo;
import com.android.bc.global.UIHandler;
import com.android.bc.playback.PlaybackFileTableAdapter;
import com.android.bc.util.Utility;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class FileListSeekBar extends AbstractSeekBar {
    private static final String TAG = "PlaybackSeekBar";
    /**
     * Height of the timeline strip; onMeasure adds it to the view height, and mBottomOfLine is
     * mTopOfLine plus this.
     */
    private static final float LINE_HEIGHT = Utility.getResDimention(R.dimen.dp_20);

    private final Path mFilesPath = new Path();
    private final Path mAlarmPath = new Path();
    /**
     * Shared by all instances and starts at 100, so the first file selected gets 101 and each
     * later selection gets a larger number.
     */
    public static AtomicInteger sSequence = new AtomicInteger(100);
    /**
     * Starts empty and is only ever replaced by a copy, so handleFilesPath can iterate it without
     * a null guard on the recording-file branch.
     */
    private List<RemoteFileInfo> mAdditionalAlarmFiles = new ArrayList<>();
    private RecyclerView mRecycler;
    private Paint mPaint;
    private boolean darkMode;
    private LinearLayoutManager layoutManager;
    private PlaybackFileTableAdapter mRecyclerAdapter;
    private Bitmap mShadowBitmap;
    private Rect mSrcRect;
    private Rect mDestRect;
    private SelectedListener mSelectedListener;
    private float mViewWidth;
    /**
     * Vertical bounds of the strip, set in onMeasure and read by every drawing helper; before the
     * first measure both are 0.
     */
    private float mTopOfLine;
    private float mBottomOfLine;
    private boolean mSimpleMode = false;

    public FileListSeekBar(Context context) {
        super(context);
    }

    public FileListSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(@Nullable AttributeSet attrs) {
        //绘制内容
        setWillNotDraw(false);

        // The styled attributes are obtained and released again without reading any value.
        if (attrs != null) {
            TypedArray a =
                    getContext().obtainStyledAttributes(attrs, R.styleable.SeekBarCommon);
            a.recycle();
        }
        // Falls back to the present moment when the base class has not set a time yet, so drawing
        // and list positioning always have a date to compare against.
        if (mCurrentTimeInSeconds == -Float.MAX_VALUE || mCurrentDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            setCurrentTime(calendar);
        }
        setClickable(true);
        mPaint = new Paint();
        mZoomFactor = 3.0f;
        addRecyclerView();

//        初始化进度绘制图片
        mShadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.playback_timelineicon_small);
//        图片的描画区域
        mSrcRect = new Rect();
        // The source rectangle covers the whole marker bitmap, so drawOnShowFrame scales all of it
        // into mDestRect.
        mSrcRect.set(0, 0, mShadowBitmap.getWidth(),
                mShadowBitmap.getHeight());
//       在view中选取描画区域
        mDestRect = new Rect();
        if (Utility.getIsNightMode()) {
            setDarkMode(true);
        }
    }

    private void addRecyclerView() {
        mRecyclerAdapter = new PlaybackFileTableAdapter(mFiles, false);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecycler = new BounceRecyclerView(getContext());
        mRecycler.addItemDecoration(new SimpleDividerDecoration());
        mRecycler.setItemAnimator(null);
        // The recycler's height is left to its content; onMeasure uses the measured result as the
        // top band of this view.
        mRecycler.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRecycler.setNestedScrollingEnabled(false);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(mRecyclerAdapter);
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scroll callbacks can come in before setFilesInfo, and while the base class is
                // locked, the list must not move the time.
                if (mFiles == null) {
                    return;
                }
                if (mLocked) {
                    return;
                }
                // 计算时间线的指针位置
                super.onScrolled(recyclerView, dx, dy);
                refreshBelowPosition();
            }

            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        addView(mRecycler);
    }

    public void setPreloadCount(int mPreloadCount) {
        mRecyclerAdapter.setPreloadCount(mPreloadCount);
    }

    /**
     * 添加recyclerview 的滑动监听
     */
    public void addScrollListener() {
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 停止滚动
                    mRecyclerAdapter.setIsScrolling(false);
                } else {
                    // 正在滚动
                    mRecyclerAdapter.setIsScrolling(true);
                }
            }
        });
    }

    private void refreshBelowPosition() {
        // Both lookups return -1 when nothing is visible, giving a center of -1, which the range
        // check below rejects.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // Takes the middle visible index: with items 3 to 6 visible, (3 + 6) / 2 = 4, and the
        // current time becomes file 4's start time.
        int centerPosition = (firstVisibleItemPosition + lastVisibleItemPosition) / 2;
        if (mFiles == null || centerPosition > mFiles.size() - 1 || centerPosition < 0) {
            return;
        }
        super.setCurrentTime(mFiles.get(centerPosition).getFileStartTime());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class handles the touch first; the loop then reads whatever time it left in
        // mCurrentDate.
        boolean handled = super.onTouchEvent(event);
        if (mFiles != null) {
            // 列表滚动到第一个开始时间晚于当前时间的文件，没有则滚动到最后一个
            for (RemoteFileInfo fileInfo : mFiles) {
                if (fileInfo.getFileStartTime().compareTo(mCurrentDate) > 0) {
                    // indexOf returns the first equal entry, so with duplicates this may point at
                    // an earlier copy than the one matched.
                    mRecycler.scrollToPosition(mFiles.indexOf(fileInfo));
                    return handled;
                }
            }
            // No file starts later, so the list goes to the last item; with an empty list this
            // passes -1.
            mRecycler.scrollToPosition(mFiles.size() - 1);
        }
        return handled;
    }


    /**
     * @param filesInfo 回看文件
     */
    @Override
    public void setFilesInfo(@Nullable List<? extends RemoteFileInfo> filesInfo, List<RemoteFileInfo> alarmFiles, @NonNull Calendar currentTime) {
        // A null alarm list keeps the previous extra alarm files rather than clearing them.
        if (alarmFiles != null) {
            mAdditionalAlarmFiles = new ArrayList<>(alarmFiles);
        }
        // The incoming Calendar is cloned so later changes by the caller don't change the stored
        // date.
        mDateToSet = (Calendar) currentTime.clone();
        mFiles = filesInfo;
        // Delegates are attached before the adapter loads, so cover updates for a file refresh the
        // row at that file's index.
        initFilesDelegate(mFiles);
        refreshBelowPosition();
        mRecyclerAdapter.loadData(mFiles);
        mRecyclerAdapter.setOnItemClickListener((view, position) -> {
            refreshSelectedUI(position);
            if (mSelectedListener != null) {
                // The listener gets the selection flag read after refreshSelectedUI has run for
                // this position.
                mSelectedListener.onSelect(position, mFiles.get(position).isSelected());
            }
        });
        invalidate();
    }

    /**
     * 初始化选中的物品的监听
     */
    private void initFilesDelegate(List<? extends RemoteFileInfo> filesInfo) {
        if (filesInfo == null) {
            return;
        }
        for (RemoteFileInfo fileInfo : filesInfo) {
            // indexOf is used for the position, so equal entries in the list all get the first
            // match's index, and the loop costs quadratic time on long lists.
            fileInfo.setFileListSeekPlayBackCoversDelegate(new CoversDelegate(mRecyclerAdapter, filesInfo.indexOf(fileInfo)));
        }
    }

    public boolean refreshSelectedUI(int position) {
        // Rejects -1 and any index past the end, so callers can pass the result of a failed lookup
        // and read false back.
        if (position >= 0 && position < mFiles.size()) {
            mFiles.get(position).setSequence(sSequence.addAndGet(1));
            // The whole range is refreshed with the "onlyRefreshSelect" payload so the adapter can
            // redraw just the selection state of every row.
            mRecyclerAdapter.notifyItemRangeChanged(0, mFiles.size(), "onlyRefreshSelect");
            setCurrentTime(mFiles.get(position).getFileStartTime());
            return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int optWidth = 0;
        int optHeight = 0;
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        float paddingLeft = Utility.getResDimention(R.dimen.dp_11);
        float paddingRight = Utility.getResDimention(R.dimen.dp_10);
        float paddingBottom = Utility.getResDimention(R.dimen.dp_5);
        //Measure Child
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        //最小宽高，处理wrap_content的情况
        float recyclerMeasureHeight = mRecycler.getMeasuredHeight();
        // When the recycler has no height yet, dp_90 stands in for it so the strip still gets a
        // position.
        float textViewHeight = recyclerMeasureHeight > 0 ? recyclerMeasureHeight : Utility.getResDimention(R.dimen.dp_90);
        float defaultMinWidth = Utility.getResDimention(R.dimen.dp_374);
        if (widthSpecMode == MeasureSpec.AT_MOST) {//warp_content
            optWidth = (int) defaultMinWidth;
        } else {
            optWidth = widthSpecSize;
        }
        //if SimpleMode, Shadow will not display.
        if (mSimpleMode) {
            optHeight = (int) (textViewHeight);
        } else {
            // The full height stacks the list band, a dp_10 gap, the dp_20 strip, then dp_5 and
            // dp_11 under it for the hour labels; simple mode keeps only the list band.
            optHeight = (int) (textViewHeight + paddingRight + LINE_HEIGHT + paddingBottom + paddingLeft);
        }

        // These bounds are computed in simple mode too, even though nothing that uses them is
        // drawn there.
        mTopOfLine = textViewHeight + paddingRight;
        mBottomOfLine = mTopOfLine + LINE_HEIGHT;
        setMeasuredDimension(optWidth, optHeight);
        mViewWidth = getMeasuredWidth();
        // Re-running calculateValues on each measure keeps the hour spacing matched to the current
        // width.
        calculateValues();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = resetPaint(mPaint);
        drawBackground(canvas, paint);
        // The empty-state text shows only when there are neither list files nor extra alarm files.
        if (Utility.isEmpty(mFiles) && Utility.isEmpty(mAdditionalAlarmFiles)) {
            drawNoFileTag(canvas, paint);
        }
        // Simple mode stops after the background and empty-state text; the strip, labels, shadow
        // and marker are skipped.
        if (mSimpleMode) {
            return;
        }
        //draw Record file line and alarm line
        drawUnderFiles(canvas, paint);
        //draw hour aka time
        drawUnderScale(canvas, paint);
        //draw Shadow
        drawShadow(canvas, paint);
        // The marker is drawn last so it sits on top of the strip and the shadow.
        drawOnShowFrame(canvas, paint);
    }

    private void drawNoFileTag(Canvas canvas, Paint paint) {
        paint.setColor(darkMode ? Color.WHITE : Color.rgb(153, 153, 153));
        paint.setTextSize(Utility.dip2px(13));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // resetPaint sets center alignment, so this x centers the text across the width.
        float noFileX = getWidth() / 2;
        // Outside simple mode the strip's height is taken off before halving, so the text sits
        // higher in the view.
        float noFileY = (getHeight() - (mSimpleMode ? 0 : LINE_HEIGHT)) / 2;
        canvas.drawText(Utility.getResString(R.string.sidebar_cloud_video_page_no_file), noFileX, noFileY, paint);
    }

    private void drawBackground(Canvas canvas, Paint paint) {
        if (darkMode) {
            canvas.drawColor(Color.rgb(17, 17, 17));
        }
    }

    public void setSimpleMode(boolean simpleMode) {
        mSimpleMode = simpleMode;
        requestLayout();
    }

    private void drawOnShowFrame(Canvas canvas, Paint paint) {
        float scalePerHour = mHourMargin;
        // Hour h maps to mHourMargin * (h + 1); with a margin of 40 px, 12:00 (43200 s) gives 40 *
        // 12 + 40 = 520 px.
        float onShowFramePointX = scalePerHour * (mCurrentTimeInSeconds / 3600) + scalePerHour * 1f;
        // The marker box is dp_20 wide, centered on that x, and runs up dp_26 from the bottom of
        // the strip.
        mDestRect.set((int) (onShowFramePointX - Utility.getResDimention(R.dimen.dp_10)),
                (int) (mBottomOfLine - Utility.getResDimention(R.dimen.dp_26)),
                (int) (onShowFramePointX + Utility.getResDimention(R.dimen.dp_10)),
                (int) mBottomOfLine);
        // A box past either edge is shifted back inside with its width kept; near 00:00 on a
        // narrow view, left becomes 0.
        if (mDestRect.left < 0) {
            mDestRect.set(0, mDestRect.top, mDestRect.width(), mDestRect.bottom);
        } else if (mDestRect.right > mViewWidth) {
            mDestRect.set((int) mViewWidth - mDestRect.width(), mDestRect.top, (int) mViewWidth, mDestRect.bottom);
        }
        canvas.drawBitmap(mShadowBitmap, mSrcRect, mDestRect, paint);
    }


    private void drawShadow(Canvas canvas, Paint paint) {
        int shadowTopStart = Color.rgb(193, 194, 194);
        int shadowTopEnd = Color.rgb(229, 230, 230);
        int shadowTopStartDark = Color.rgb(0, 0, 0);
        // Both dark colors are black, so in night mode the gradient draws flat black.
        int shadowTopEndDark = Color.rgb(0, 0, 0);
        int[] color = new int[]{shadowTopStart, shadowTopEnd};
        int[] colorDark = new int[]{shadowTopStartDark, shadowTopEndDark};
        int[] selectColor = Utility.getIsNightMode() ? colorDark : color;

        /**
         * x0, y0为渐变开始的坐标 x1, y1为渐变结束的坐标
         */
        LinearGradient lg = new LinearGradient(getMeasuredWidth() / 2, mBottomOfLine, getMeasuredWidth() / 2, mBottomOfLine + Utility.getResDimention(R.dimen.dp_3), selectColor, null, Shader.TileMode.MIRROR);
        paint.setShader(lg);
        canvas.drawRect(8, mBottomOfLine, mViewWidth - 8, mBottomOfLine + Utility.getResDimention(R.dimen.dp_3), paint);
        // Clears the shader set above so later drawing with this Paint is not filled with the
        // gradient.
        resetPaint(paint);
    }

    @Override
    protected void calculateValues() {
        //这里进行时间线相关的属性赋值
        mHourMargin = mViewWidth / 26F;
    }

    private Paint resetPaint(Paint paint) {
        // Every drawing helper starts from these defaults, so colors, styles and sizes set by one
        // helper do not carry into the next.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(dip2px(1));
        paint.setColor(mTintColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Utility.getResDimention(R.dimen.dp_11));
        return paint;
    }

    /**
     * 绘制录像文件和警报文件所在的行
     */
    private void drawUnderFiles(Canvas canvas, Paint paint) {
        paint.setColor(darkMode ? Color.rgb(34, 34, 34) : Color.WHITE);
        // The strip background is drawn before both paths so the file rectangles land on top of
        // it.
        canvas.drawRect(0, mTopOfLine, mViewWidth, mBottomOfLine, paint);
        handleFilesPath();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Utility.getResColor(R.color.playback_timing_type_file));
        // Recording rectangles are painted before alarm rectangles, so alarm color wins where the
        // two overlap.
        canvas.drawPath(mFilesPath, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Utility.getResColor(R.color.playback_alarm_type_color));
        canvas.drawPath(mAlarmPath, paint);
    }

    /**
     * 把文件中的位置绘制进path中
     */
    private void handleFilesPath() {
        // Both paths are rebuilt from scratch on every draw, so removed files vanish on the next
        // invalidate.
        mFilesPath.reset();
        mAlarmPath.reset();
        if (mFiles != null) {
            // The mask holds every bit except BC_ALARM_IN_TIMING, so plain timed recordings do not
            // match it.
            int alarmFilter = ~ALARM_DEF.BC_ALARM_IN_TIMING;
            for (RemoteFileInfo file : mFiles) {
                Calendar startTime = file.getFileStartTime();
                Calendar endTime = file.getFileEndTime();
                //获取绘制的起始
                float fileStart = getHourX(startTime);
                float fileEnd = getHourX(endTime);
                //如果文件的长度太短，那么就给一个默认的长度
                if (fileEnd - fileStart < 4.0f) {
                    fileEnd = fileStart + 4.0f;
                }
                // List files go into the alarm path only while there are no extra alarm files;
                // once any exist, all list files draw as recordings and the alarm color comes from
                // the extra list alone.
                if (mAdditionalAlarmFiles.isEmpty() && file.fileTypeIsContain(alarmFilter)) {
                    // The start is raised to 0 and the end lowered to the view width, so files
                    // crossing midnight stay within the strip.
                    mAlarmPath.addRect(fileStart < 0 ? 0 : fileStart, mTopOfLine, Math.min(fileEnd, mViewWidth), mBottomOfLine, Path.Direction.CW);
                } else {
                    mFilesPath.addRect(fileStart < 0 ? 0 : fileStart, mTopOfLine, Math.min(fileEnd, mViewWidth), mBottomOfLine, Path.Direction.CW);
                }
            }
        }
        if (mAdditionalAlarmFiles != null) {
            for (RemoteFileInfo file : mAdditionalAlarmFiles) {
                Calendar startTime = file.getFileStartTime();
                Calendar endTime = file.getFileEndTime();
                //获取绘制的起始
                float fileStart = getHourX(startTime);
                float fileEnd = getHourX(endTime);
                //如果文件的长度太短，那么就给一个默认的长度
                if (fileEnd - fileStart < 4.0f) {
                    fileEnd = fileStart + 4.0f;
                }
                // Extra alarm files are always added to the alarm path, whatever their type.
                mAlarmPath.addRect(fileStart < 0 ? 0 : fileStart, mTopOfLine, Math.min(fileEnd, mViewWidth), mBottomOfLine, Path.Direction.CW);
            }
        }
    }

    private void drawFile(Canvas canvas, Paint paint, RemoteFileInfo file) {
        // The color comes from the bound color capturer when one is set, otherwise from the fixed
        // blue.
        paint.setColor(mColorCapture != null ? mColorCapture.getColorByFile(file) : 0xFF009DE1);//如果没有绑定颜色抓取器则使用默认颜色
        Calendar startTime = file.getFileStartTime();
        Calendar endTime = file.getFileEndTime();
        //获取绘制的起始
        float fileStart = getHourX(startTime);
        float fileEnd = getHourX(endTime);
        //如果文件的长度太短，那么就给一个默认的长度
        if (fileEnd - fileStart < 4.0f) {
            fileEnd = fileStart + 4.0f;
        }
        canvas.drawRect(fileStart < 0 ? 0 : fileStart, mTopOfLine, Math.min(fileEnd, mViewWidth), mBottomOfLine, paint);
    }


    private void drawUnderScale(Canvas canvas, Paint paint) {
        int white = darkMode ? Color.WHITE : Color.rgb(51, 51, 51);
        paint.setColor(white);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(Utility.dip2px(10));
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        Calendar calendar = Calendar.getInstance();
        boolean is24HourFormat = android.text.format.DateFormat.is24HourFormat(getContext());
        float textY = getMeasuredHeight() - Utility.getResDimention(R.dimen.dp_2);
        if (is24HourFormat) {
            // Labels at 0, 6, 12, 18 and 24 hours sit at 1, 7, 13, 19 and 25 hour parts from the
            // left.
            for (int i = 0; i < 25; i = i + 6) {
                float textX = mHourMargin * (i + 1f);
                canvas.drawText(i + ":00", textX, textY, paint);
            }
        } else {
            // The 12-hour labels use slightly different positions from the 24-hour ones: 2, 7, 13,
            // 19 and 24 parts.
            float textX = mHourMargin * 2f;
            // Only the hour of this Calendar matters; the rest just gives the locale time
            // formatter a complete value.
            calendar.set(2020, 4, 30, 0, 0);
            canvas.drawText(dateFormat.format(calendar.getTime()), textX, textY, paint);

            textX = mHourMargin * 7f;
            calendar.set(2020, 4, 30, 6, 0);
            canvas.drawText(dateFormat.format(calendar.getTime()), textX, textY, paint);

            textX = mHourMargin * 13f;
            calendar.set(2020, 4, 30, 12, 0);
            canvas.drawText(dateFormat.format(calendar.getTime()), textX, textY, paint);

            textX = mHourMargin * 19f;
            calendar.set(2020, 4, 30, 18, 0);
            canvas.drawText(dateFormat.format(calendar.getTime()), textX, textY, paint);

            textX = mHourMargin * 24f;
            // A lenient Calendar rolls hour 24 over to midnight of the next day, so this label
            // shows as midnight.
            calendar.set(2020, 4, 30, 24, 0);
            canvas.drawText(dateFormat.format(calendar.getTime()), textX, textY, paint);
        }
    }

    private float dip2px(float dpValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 is for rounding when the caller truncates; the value is returned as a float,
        // so here it only adds half a pixel.
        return dpValue * scale + 0.5f;
    }

    /**
     * 设置所选择的事件的监听
     */
    public void setSelectedListener(SelectedListener selectedListener) {
        mSelectedListener = selectedListener;
    }

    /**
     * 选中要选择的文件
     */
    public boolean setSelectedFile(@Nullable RemoteFileInfo selectFile, boolean needRefresh) {
        if (selectFile == null) {
            // A null file or an empty file set both return true, so callers treat "nothing to
            // select" as success.
            return true;
        }
        if (mFiles == null) {
            return true;
        }
        // First tries indexOf; when that finds nothing, a file with the same start and end times
        // counts as a match.
        int position = mFiles.indexOf(selectFile);
        // 找不到同一对象时，按开始和结束时间匹配
        if (-1 == position) {
            Calendar startTime = selectFile.getFileStartTime();
            Calendar endTime = selectFile.getFileEndTime();
            for (int i = 0; i < mFiles.size(); i++) {
                if (mFiles.get(i).getFileStartTime().compareTo(startTime) == 0 && mFiles.get(i).getFileEndTime().compareTo(endTime) == 0) {
                    position = i;
                    break;
                }
            }
        }
        boolean select = refreshSelectedUI(position);
        if (select) {
            // needRefresh jumps straight to the item and sets the time from selectFile; otherwise
            // moveToPosition scrolls there and sets the time after layout.
            if (needRefresh) {
                mRecycler.scrollToPosition(position);
                setCurrentTime(selectFile.getFileStartTime());
            } else {
                moveToPosition(position);
            }
            return true;
        }
        return false;
    }

    /**
     * recyclerView 滚动到指定item
     */
    public void moveToPosition(final int mPosition) {
        // Requests that arrive while the list is animating or not idle are dropped, not queued.
        if (mRecycler.isAnimating() || mRecycler.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
            return;
        // Posted so it runs after pending layout, when the visible positions and child sizes are
        // known.
        mRecycler.post(() -> {
            // 没有数据的情况下，屏蔽掉滑动
            if (mRecycler.getChildAt(0) == null) {
                return;
            }
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            int lastItem = layoutManager.findLastVisibleItemPosition();
            // Only targets strictly between the first and last visible items are smooth-scrolled;
            // edge and off-screen targets jump.
            if (mPosition > firstItem && mPosition < lastItem) {
                // 可见范围内，平滑滚动使目标item居中
                int movePosition = (firstItem + lastItem) / 2;
                // Uses the first child's width for every item: with items 2 to 6 visible, target 5
                // and 100 px wide children, top = 100 * (4 - 5) = -100, so the list scrolls 100 px
                // toward the end.
                int top = mRecycler.getChildAt(0).getWidth() * (movePosition - mPosition);
                mRecycler.smoothScrollBy(-top, 0);
            } else if (mPosition >= 0 && mPosition < mFiles.size()) {
                mRecycler.scrollToPosition(mPosition);
            }
            if (mPosition >= 0 && mPosition < mFiles.size())
                setCurrentTime(mFiles.get(mPosition).getFileStartTime());
        });
    }

    /**
     * 获取列表的引导区域（和时间线标签的间隙区域）
     */
    public int[] getGuideRect() {
        int[] recyclerLocation = new int[2];
        mRecycler.getLocationInWindow(recyclerLocation);
        int[] seekBarLocation = new int[2];
        getLocationInWindow(seekBarLocation);
        int top = recyclerLocation[1];
        // Returns window y values: the recycler's top, its bottom twice, then the bottom of this
        // whole view, which spans the strip and label area below the list.
        return new int[]{top, mRecycler.getHeight() + top, top + mRecycler.getHeight(), seekBarLocation[1] + getMeasuredHeight()};
    }

    public void setDarkMode(boolean darkMode) {
        // Changes only the flag; no redraw is requested, so the new colors appear at the next
        // draw.
        this.darkMode = darkMode;
    }

    public void refreshList() {
        mRecyclerAdapter.notifyDataSetChanged();
    }

    public void makeItemClicked(int index) {
        if (mSelectedListener != null) {
            // The listener gets false for the selection flag and runs before any scrolling.
            mSelectedListener.onSelect(index, false);
            moveToPosition(index);
        }
    }

    /**
     * 在选择滑动单个可回看文件触发的事件
     */
    public interface SelectedListener {
        /**
         * 选中触发的事件，在{@link FileListSeekBar#setSelectedListener(SelectedListener)}中绑定
         */
        void onSelect(int optionalRemoteFileInfoIndex, boolean isSelected);
    }


    /**
     * Holds the adapter through a WeakReference, so a file keeping this delegate does not keep the
     * adapter reachable.
     */
    private static class CoversDelegate implements RemoteFileInfo.PlaybackCoversDelegate {
        private WeakReference<PlaybackFileTableAdapter> mRecyclerAdapter;
        private int mPosition;

        CoversDelegate(PlaybackFileTableAdapter recyclerAdapter, int position) {
            mRecyclerAdapter = new WeakReference<>(recyclerAdapter);
            this.mPosition = position;
        }

        @Override
        public void notifyPlaybackCovers() {
            // The notify is deferred through UIHandler, and the adapter is looked up again at that
            // time in case it was collected in between.
            UIHandler.post(() -> {
                if (mRecyclerAdapter != null && mRecyclerAdapter.get() != null) {
                    mRecyclerAdapter.get().notifyItemChanged(mPosition);
                }
            });
        }
    }

    public static class SimpleDividerDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Each item gets a dp_4 gap on its right; moveToPosition's width math uses child
            // widths, which leave this gap out.
            outRect.right = (int) Utility.getResDimention(R.dimen.dp_4);
        }
    }
}
