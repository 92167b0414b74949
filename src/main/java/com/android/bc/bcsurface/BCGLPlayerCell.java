/*
 * Keeps a cell's overlay state in fields: the overlay setters store one value and call
 * setNeedsDisplay, and onDraw paints the overlays over what the GLImageSurfaceMeta superclass
 * draws. Drawing also records hit areas for the centre image, the sound mark and the HDD help
 * button in cell-local coordinates. The tap handlers test those areas, so taps follow the last
 * drawn layout. A pinch either zooms the picture, when it is already scaled or the delegate
 * accepts, or becomes one layout zoom in or out per pinch for the delegate. Drags move the picture
 * only while it is scaled. clear resets the overlay and zoom fields but keeps the listeners.
 */
package com.android.bc.bcsurface;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.android.bc.R;

import java.util.Locale;

/**
 * A player cell: the channel's picture with the overlays of its state drawn on top (centre image
 * for the cell status, progress, state string, record, sound, alarm, battery and HDD marks, and
 * the selection border).
 */
public class BCGLPlayerCell extends GLImageSurfaceMeta {
    private static final String TAG = "BCGLPlayerCell";

    /**
     * Delay in milliseconds between redraws while the record clock is shown.
     */
    private static final long RECORD_REFRESH_INTERVAL = 1000;
    /**
     * A pinch whose scale, multiplied over its events, goes above 1.3 asks the delegate for a
     * layout zoom in; below 0.75, for a zoom out.
     */
    private static final float PINCH_LAYOUT_ZOOM_IN = 1.3f;
    private static final float PINCH_LAYOUT_ZOOM_OUT = 0.75f;

    public enum CENTER_IMAGE_MODE {
        NONE,
        LOADING,
        PLAY,
        RELOAD,
        VIDEOLOST,
        PASSWORD,
        INITIALIZATION,
        CHECK
    }

    /**
     * Corner where the status marks (record, sound, alarm, battery) are drawn.
     */
    public enum STATUS_IMAGE_POS {
        RIGHT_TOP,
        RIGHT_BOTTOM
    }

    /**
     * Asked when two fingers pinch over the cell: either the picture is zoomed (electronic zoom),
     * or the pinch changes the number of cells of the player.
     */
    public interface IPlayerCellPinchDelegate {
        boolean acceptElectronicZoomIn();

        void onStartElectronicZoomIn();

        void playerCellPinchZoomIn();

        void playerCellPinchZoomOut();
    }

    /**
     * -1 until setIndex is called, and again after clear.
     */
    private int mIndex = -1;
    private boolean mIsSelected = false;
    private STATUS_IMAGE_POS mStatusImagePos = STATUS_IMAGE_POS.RIGHT_TOP;

    private CENTER_IMAGE_MODE mCenterImageMode = CENTER_IMAGE_MODE.NONE;
    private boolean mIsDarkBackgroundVisible = false;
    private boolean mIsProgressbarVisible = false;
    private String mStateString = "";
    private boolean mIsStateStringVisible = false;

    private boolean mIsRecording = false;
    /**
     * -1 at start and after clear; any value of 0 or less draws the record mark without the clock.
     */
    private long mRecordStartMillis = -1;
    private boolean mIsSoundImageVisible = false;
    private boolean mIsSoundOn = false;
    private boolean mIsAlarmVisible = false;
    private boolean mIsPeopleAlarmVisible = false;
    private boolean mIsVehicleAlarmVisible = false;
    private boolean mIsDogCatAlarmVisible = false;
    private boolean mIsLowBatteryVisible = false;
    private boolean mIsHddErrorVisible = false;
    private boolean mIsHddOffline = false;
    private String mHddErrorString = "";

    /**
     * clear leaves these listeners and the pinch delegate as they are.
     */
    private GLImageSurfaceMeta.OnClickListener mReconnectClickListener;
    private GLImageSurfaceMeta.OnClickListener mTalkClickListener;
    private IOnTapListener mHddErrorTipsButtonClickListener;
    private IPlayerCellPinchDelegate mPinchDelegate;

    /**
     * Per-pinch state set in onPinchBegin and used by onPinch. onPinchEnd resets the first two;
     * mIsPinchLayoutDone waits for the next onPinchBegin.
     */
    private boolean mIsElectronicZooming = false;
    private float mPinchScale = 1.0f;
    private boolean mIsPinchLayoutDone = false;

    /**
     * Reused by every draw step, so each step sets the style, color and size it needs before
     * drawing.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final Path mPath = new Path();

    /**
     * Hit areas in cell-local coordinates, written while drawing and read by the tap handlers. The
     * sound and HDD areas are emptied when their mark is hidden; the centre area is always set,
     * and isCenterImageClickable decides whether it counts.
     */
    private final RectF mCenterImageRect = new RectF();
    private final RectF mSoundImageRect = new RectF();
    private final RectF mHddButtonRect = new RectF();

    public BCGLPlayerCell() {
        super();
    }

    /* 【Setter & Getter】 */

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setSelected(boolean selected) {
        // No change, no redraw.
        if (mIsSelected == selected) {
            return;
        }
        mIsSelected = selected;
        setNeedsDisplay();
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setStatusImagePos(STATUS_IMAGE_POS pos) {
        // null falls back to RIGHT_TOP, the initial value.
        mStatusImagePos = pos == null ? STATUS_IMAGE_POS.RIGHT_TOP : pos;
        setNeedsDisplay();
    }

    public void setCenterImageMode(CENTER_IMAGE_MODE mode) {
        // null is stored as NONE.
        mCenterImageMode = mode == null ? CENTER_IMAGE_MODE.NONE : mode;
        setNeedsDisplay();
    }

    public CENTER_IMAGE_MODE getCenterImageMode() {
        return mCenterImageMode;
    }

    public void setDarkBackgroundVisible(boolean visible) {
        mIsDarkBackgroundVisible = visible;
        setNeedsDisplay();
    }

    public void setProgressbarVisible(boolean visible) {
        mIsProgressbarVisible = visible;
        setNeedsDisplay();
    }

    public void setStateString(String stateString) {
        // null is stored as the empty string, which drawStateString skips.
        mStateString = stateString == null ? "" : stateString;
        setNeedsDisplay();
    }

    public String getStateString() {
        return mStateString;
    }

    public void setStateStringVisible(boolean visible) {
        mIsStateStringVisible = visible;
        setNeedsDisplay();
    }

    /**
     * @param isRecording       whether the record mark is shown
     * @param recordStartMillis start of the recording, for the elapsed time beside the mark; 0 or
     *                          less shows the mark only
     */
    public void updateRecordSignalByRecordStatus(boolean isRecording, long recordStartMillis) {
        mIsRecording = isRecording;
        mRecordStartMillis = recordStartMillis;
        setNeedsDisplay();
    }

    public void setSoundImageIsVisible(boolean visible) {
        mIsSoundImageVisible = visible;
        setNeedsDisplay();
    }

    public void setIsSoundOn(boolean isSoundOn) {
        mIsSoundOn = isSoundOn;
        setNeedsDisplay();
    }

    public boolean getIsSoundOn() {
        return mIsSoundOn;
    }

    public void setAlarmImageIsVisible(boolean visible) {
        mIsAlarmVisible = visible;
        setNeedsDisplay();
    }

    public void setPeopleAlarmImageIsVisible(boolean visible) {
        mIsPeopleAlarmVisible = visible;
        setNeedsDisplay();
    }

    public void setVehicleAlarmImageIsVisible(boolean visible) {
        mIsVehicleAlarmVisible = visible;
        setNeedsDisplay();
    }

    public void setDogCatAlarmImageIsVisible(boolean visible) {
        mIsDogCatAlarmVisible = visible;
        setNeedsDisplay();
    }

    public void setLowBatteryIsVisible(boolean visible) {
        mIsLowBatteryVisible = visible;
        setNeedsDisplay();
    }

    /**
     * @param isHddError whether the storage tip and its help button are shown
     * @param isOffline  the storage is not reachable; the tip is then shown without the help button
     * @param hddError   the tip; empty shows the default one
     */
    public void setHddErrorIsVisible(boolean isHddError, boolean isOffline, String hddError) {
        mIsHddErrorVisible = isHddError;
        mIsHddOffline = isOffline;
        // null is stored as the empty string.
        mHddErrorString = hddError == null ? "" : hddError;
        setNeedsDisplay();
    }

    public void setReconnectClickListener(GLImageSurfaceMeta.OnClickListener listener) {
        mReconnectClickListener = listener;
    }

    public void setTalkClickListener(GLImageSurfaceMeta.OnClickListener listener) {
        mTalkClickListener = listener;
    }

    public void setHddErrorTipsButtonClickListener(IOnTapListener listener) {
        mHddErrorTipsButtonClickListener = listener;
    }

    public void setPinchDelegate(IPlayerCellPinchDelegate delegate) {
        mPinchDelegate = delegate;
    }

    @Override
    public void clear() {
        // The superclass state is cleared first. Listeners, the delegate and mIsPinchLayoutDone
        // are kept.
        super.clear();
        mIndex = -1;
        mIsSelected = false;
        mStatusImagePos = STATUS_IMAGE_POS.RIGHT_TOP;
        mCenterImageMode = CENTER_IMAGE_MODE.NONE;
        mIsDarkBackgroundVisible = false;
        mIsProgressbarVisible = false;
        mStateString = "";
        mIsStateStringVisible = false;
        mIsRecording = false;
        mRecordStartMillis = -1;
        mIsSoundImageVisible = false;
        mIsSoundOn = false;
        mIsAlarmVisible = false;
        mIsPeopleAlarmVisible = false;
        mIsVehicleAlarmVisible = false;
        mIsDogCatAlarmVisible = false;
        mIsLowBatteryVisible = false;
        mIsHddErrorVisible = false;
        mIsHddOffline = false;
        mHddErrorString = "";
        mIsElectronicZooming = false;
        mPinchScale = 1.0f;
    }

    /* 【Touch】 */

    @Override
    protected void onSingleTap(MotionEvent e, float x, float y) {
        // The areas are checked in order and the first hit wins: sound mark, HDD help button, then
        // the centre image. A tap on none of them goes to the superclass.
        if (mTalkClickListener != null && mIsSoundImageVisible && mSoundImageRect.contains(x, y)) {
            mTalkClickListener.onSingleTap();
            return;
        }
        // The help button answers only while it is drawn, which is while the tip shows and the
        // storage is online.
        if (mHddErrorTipsButtonClickListener != null && mIsHddErrorVisible && !mIsHddOffline
                && mHddButtonRect.contains(x, y)) {
            mHddErrorTipsButtonClickListener.onSingleTap(e);
            return;
        }
        if (mReconnectClickListener != null && isCenterImageClickable() && mCenterImageRect.contains(x, y)) {
            mReconnectClickListener.onSingleTap();
            return;
        }
        super.onSingleTap(e, x, y);
    }

    @Override
    protected void onDoubleTap(MotionEvent e, float x, float y) {
        // Only the centre image reacts to a double tap; it calls the reconnect listener's
        // onDoubleTap instead of the superclass.
        if (mReconnectClickListener != null && isCenterImageClickable() && mCenterImageRect.contains(x, y)) {
            mReconnectClickListener.onDoubleTap();
            return;
        }
        super.onDoubleTap(e, x, y);
    }

    /**
     * The centre image is a button while it asks the user to act: play, reload, log in again or
     * set the device up.
     */
    private boolean isCenterImageClickable() {
        // LOADING, VIDEOLOST, CHECK and NONE are not buttons, so taps on them go to the
        // superclass.
        switch (mCenterImageMode) {
            case PLAY:
            case RELOAD:
            case PASSWORD:
            case INITIALIZATION:
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean onPinchBegin() {
        // Each pinch starts from scale 1 and may change the layout again.
        mPinchScale = 1.0f;
        mIsPinchLayoutDone = false;
        // A picture that is already zoomed keeps zooming, even out, without asking the delegate;
        // otherwise the delegate decides.
        mIsElectronicZooming = isScaled()
                || (mPinchDelegate != null && mPinchDelegate.acceptElectronicZoomIn());
        // With no delegate and an unscaled picture the pinch is refused, and the player then sends
        // neither onPinch nor onPinchEnd.
        return mIsElectronicZooming || mPinchDelegate != null;
    }

    @Override
    protected boolean onPinch(float scale, float focusX, float focusY) {
        if (mIsElectronicZooming) {
            // Checked before and after scaling, so onStartElectronicZoomIn fires when the picture
            // goes from unscaled to scaled, not on every event.
            boolean wasScaled = isScaled();
            scaleImage(scale, focusX, focusY);
            if (!wasScaled && isScaled() && mPinchDelegate != null) {
                mPinchDelegate.onStartElectronicZoomIn();
            }
            return true;
        }
        if (mPinchDelegate == null) {
            return false;
        }
        // Event factors multiply: 1.1 three times gives 1.331, above 1.3, so the third event zooms
        // the layout in.
        mPinchScale *= scale;
        // At most one layout change per pinch; only onPinchBegin clears the flag.
        if (!mIsPinchLayoutDone) {
            if (mPinchScale > PINCH_LAYOUT_ZOOM_IN) {
                mIsPinchLayoutDone = true;
                mPinchDelegate.playerCellPinchZoomIn();
            } else if (mPinchScale < PINCH_LAYOUT_ZOOM_OUT) {
                mIsPinchLayoutDone = true;
                mPinchDelegate.playerCellPinchZoomOut();
            }
        }
        return true;
    }

    @Override
    protected void onPinchEnd() {
        mIsElectronicZooming = false;
        mPinchScale = 1.0f;
    }

    @Override
    protected boolean onDrag(float dx, float dy) {
        // Returning false for an unscaled picture lets the player use the drag for paging or a
        // swipe down.
        if (!isScaled()) {
            return false;
        }
        moveImage(dx, dy);
        return true;
    }

    /* 【Draw】 */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = mFrame.size.width;
        float height = mFrame.size.height;

        if (mIsDarkBackgroundVisible) {
            // Translucent black (alpha 0x99) dims the picture under the overlays.
            canvas.drawColor(0x99000000);
        }

        // The call order sets the stacking: centre, state string, status marks, HDD tip, then the
        // selection border on top.
        drawCenter(canvas, width, height);
        drawStateString(canvas, width, height);
        drawStatusImages(canvas, width, height);
        drawHddError(canvas, width, height);

        if (mIsSelected) {
            // Inset by half the stroke, so the whole border falls inside the cell.
            float border = dp(1.5f);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(border);
            mPaint.setColor(0xff00a8ff);
            canvas.drawRect(border / 2, border / 2, width - border / 2, height - border / 2, mPaint);
        }

        // Every draw during a timed recording queues the next one, and the player keeps only one
        // queued. The chain ends with the first draw after recording stops or the start time is
        // cleared.
        if (mIsRecording && mRecordStartMillis > 0) {
            // The elapsed time changes every second.
            BCGLPlayer player = getPlayer();
            if (player != null) {
                player.requestRenderDelayed(RECORD_REFRESH_INTERVAL);
            }
        }
    }

    private void drawCenter(Canvas canvas, float width, float height) {
        // Half-size of the icon box: 44 dp at most, or a third of the shorter side on small cells;
        // at dp = 1 a 90 by 60 cell gives 20.
        float size = Math.min(dp(44), Math.min(width, height) / 3);
        float cx = width / 2;
        float cy = height / 2;
        // The hit area is 2 * size wide, twice the icon, whose radius r is size / 2.
        mCenterImageRect.set(cx - size, cy - size, cx + size, cy + size);
        float r = size / 2;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(2));
        mPaint.setColor(Color.WHITE);

        String caption = null;
        // The arc follows mIsProgressbarVisible as well as LOADING, so it can be drawn behind
        // another mode's icon.
        if (mIsProgressbarVisible || CENTER_IMAGE_MODE.LOADING == mCenterImageMode) {
            // An open arc stands for the spinning progress bar.
            mRect.set(cx - r, cy - r, cx + r, cy + r);
            canvas.drawArc(mRect, -90, 270, false, mPaint);
        }
        switch (mCenterImageMode) {
            case PLAY: {
                // Style and color are set again at the top of each call, so FILL here does not
                // carry over to the next draw.
                mPaint.setStyle(Paint.Style.FILL);
                mPath.reset();
                mPath.moveTo(cx - r * 0.6f, cy - r);
                mPath.lineTo(cx + r, cy);
                mPath.lineTo(cx - r * 0.6f, cy + r);
                mPath.close();
                canvas.drawPath(mPath, mPaint);
                break;
            }
            case RELOAD: {
                mRect.set(cx - r, cy - r, cx + r, cy + r);
                // The circle is left open from 330° back to 30°, with 0° to the right and angles
                // going clockwise.
                canvas.drawArc(mRect, 30, 300, false, mPaint);
                mPaint.setStyle(Paint.Style.FILL);
                mPath.reset();
                // 0.87 and 0.5 are cos 30° and sin 30°, so the arrowhead sits at the arc's end at
                // 330°, above and to the right of the centre.
                mPath.moveTo(cx + r * 0.87f, cy - r * 0.5f - r * 0.45f);
                mPath.lineTo(cx + r * 0.87f + r * 0.4f, cy - r * 0.5f + r * 0.2f);
                mPath.lineTo(cx + r * 0.87f - r * 0.4f, cy - r * 0.5f + r * 0.2f);
                mPath.close();
                canvas.drawPath(mPath, mPaint);
                caption = getString(R.string.common_dialog_retry_button);
                break;
            }
            case VIDEOLOST: {
                mRect.set(cx - r, cy - r * 0.7f, cx + r, cy + r * 0.7f);
                canvas.drawRect(mRect, mPaint);
                canvas.drawLine(cx - r, cy + r, cx + r, cy - r, mPaint);
                caption = getString(R.string.player_cell_video_lost);
                break;
            }
            case PASSWORD: {
                mRect.set(cx - r * 0.7f, cy - r * 0.1f, cx + r * 0.7f, cy + r);
                canvas.drawRect(mRect, mPaint);
                mRect.set(cx - r * 0.45f, cy - r, cx + r * 0.45f, cy + r * 0.2f);
                canvas.drawArc(mRect, 180, 180, false, mPaint);
                caption = getString(R.string.common_password_error);
                break;
            }
            case INITIALIZATION: {
                canvas.drawCircle(cx, cy, r, mPaint);
                canvas.drawLine(cx, cy - r * 0.5f, cx, cy + r * 0.2f, mPaint);
                canvas.drawPoint(cx, cy + r * 0.5f, mPaint);
                caption = getString(R.string.common_not_init);
                break;
            }
            case CHECK: {
                // Drawn as an open, stroked polyline, with no caption.
                mPath.reset();
                mPath.moveTo(cx - r, cy);
                mPath.lineTo(cx - r * 0.25f, cy + r * 0.7f);
                mPath.lineTo(cx + r, cy - r * 0.6f);
                canvas.drawPath(mPath, mPaint);
                break;
            }
            default:
                break;
        }
        // The caption is drawn only when the cell is taller than the icon box plus 20 dp; at size
        // 44 and dp = 1 the cell must be taller than 108.
        if (caption != null && height > size * 2 + dp(20)) {
            drawCenteredText(canvas, caption, cx, cy + size + dp(14), dp(12), Color.WHITE, width);
        }
    }

    private void drawStateString(Canvas canvas, float width, float height) {
        if (!mIsStateStringVisible || TextUtils.isEmpty(mStateString)) {
            return;
        }
        // Raised above the HDD tip, whose baseline is 16 dp from the bottom, so the two do not
        // overlap.
        float y = mIsHddErrorVisible ? height - dp(40) : height - dp(12);
        drawCenteredText(canvas, mStateString, width / 2, y, dp(12), Color.WHITE, width);
    }

    private void drawStatusImages(Canvas canvas, float width, float height) {
        float mark = dp(8);
        float gap = dp(6);
        // y is the centre line of the mark row, 10 dp plus one mark from the top or bottom edge.
        float y = STATUS_IMAGE_POS.RIGHT_TOP == mStatusImagePos ? dp(10) + mark : height - dp(10) - mark;
        // Marks go right to left, and each shown mark moves x left by 2 * mark + gap, in the order
        // sound, battery, pet, vehicle, people, alarm.
        float x = width - dp(10) - mark;

        if (mIsSoundImageVisible) {
            // A speaker; a cross over it while the sound is off.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            mPath.reset();
            mPath.moveTo(x - mark, y - mark * 0.4f);
            mPath.lineTo(x - mark * 0.3f, y - mark * 0.4f);
            mPath.lineTo(x + mark * 0.5f, y - mark);
            mPath.lineTo(x + mark * 0.5f, y + mark);
            mPath.lineTo(x - mark * 0.3f, y + mark * 0.4f);
            mPath.lineTo(x - mark, y + mark * 0.4f);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
            if (!mIsSoundOn) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(1.5f));
                mPaint.setColor(Color.RED);
                canvas.drawLine(x - mark, y - mark, x + mark, y + mark, mPaint);
            }
            // The tap area is a 5 * mark square, larger than the speaker.
            mSoundImageRect.set(x - mark * 2.5f, y - mark * 2.5f, x + mark * 2.5f, y + mark * 2.5f);
            x -= mark * 2 + gap;
        } else {
            // An empty area contains no point, so a hidden speaker cannot catch a tap.
            mSoundImageRect.setEmpty();
        }

        if (mIsLowBatteryVisible) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1.2f));
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(x - mark, y - mark * 0.5f, x + mark * 0.8f, y + mark * 0.5f, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.RED);
            canvas.drawRect(x - mark * 0.8f, y - mark * 0.3f, x - mark * 0.4f, y + mark * 0.3f, mPaint);
            x -= mark * 2 + gap;
        }

        x = drawAlarmMark(canvas, mIsDogCatAlarmVisible, "PET", x, y, mark, gap);
        x = drawAlarmMark(canvas, mIsVehicleAlarmVisible, "CAR", x, y, mark, gap);
        x = drawAlarmMark(canvas, mIsPeopleAlarmVisible, "P", x, y, mark, gap);
        if (mIsAlarmVisible) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xffff9800);
            canvas.drawCircle(x, y, mark * 0.8f, mPaint);
            x -= mark * 2 + gap;
        }

        // The record mark sits at the left edge, apart from the right-to-left row.
        if (mIsRecording) {
            float left = dp(10);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.RED);
            canvas.drawCircle(left + mark * 0.6f, y, mark * 0.6f, mPaint);
            if (mRecordStartMillis > 0) {
                // Elapsed seconds, 0 if the clock is behind the start. 125 s gives 02:05, and
                // minutes do not wrap, so 3700 s gives 61:40. Locale.US keeps the digits ASCII
                // whatever the device locale.
                long seconds = Math.max(0, (System.currentTimeMillis() - mRecordStartMillis) / 1000);
                String text = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
                mTextPaint.setTextSize(dp(11));
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(text, left + mark * 1.6f, y + dp(4), mTextPaint);
            }
        }
    }

    /**
     * Draws one rounded badge whose right edge is x + mark, and returns the x for the next mark,
     * or x unchanged when the badge is hidden.
     */
    private float drawAlarmMark(Canvas canvas, boolean visible, String text, float x, float y, float mark, float gap) {
        if (!visible) {
            return x;
        }
        mTextPaint.setTextSize(dp(9));
        float textWidth = mTextPaint.measureText(text);
        // The badge is at least 2 * mark wide, or the text width plus 3 dp on each side. At mark 8
        // and text width 20 the half width is max(8, 13) = 13, so the badge is 26 wide and the
        // next x is x - 26 - gap.
        float halfWidth = Math.max(mark, textWidth / 2 + dp(3));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xffff9800);
        mRect.set(x + mark - halfWidth * 2, y - mark, x + mark, y + mark);
        canvas.drawRoundRect(mRect, dp(3), dp(3), mPaint);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, mRect.centerX(), y + dp(3), mTextPaint);
        return x - halfWidth * 2 - gap;
    }

    private void drawHddError(Canvas canvas, float width, float height) {
        if (!mIsHddErrorVisible) {
            mHddButtonRect.setEmpty();
            return;
        }
        // An empty tip falls back to the default string from resources.
        String tip = TextUtils.isEmpty(mHddErrorString) ? getString(R.string.live_no_sd_card_tip) : mHddErrorString;
        float y = height - dp(16);
        // The text is limited to the cell width less 40 dp, which leaves room for the help button.
        drawCenteredText(canvas, tip, width / 2, y, dp(12), 0xffffc107, width - dp(40));
        if (!mIsHddOffline) {
            mTextPaint.setTextSize(dp(12));
            // The button sits 12 dp right of the text's right edge, using the same width limit as
            // the text.
            float textWidth = Math.min(mTextPaint.measureText(tip), width - dp(40));
            float bx = width / 2 + textWidth / 2 + dp(12);
            float r = dp(8);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1.2f));
            mPaint.setColor(0xffffc107);
            canvas.drawCircle(bx, y - dp(4), r, mPaint);
            mTextPaint.setColor(0xffffc107);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("?", bx, y, mTextPaint);
            // The tap area is a 5 * r square around the circle, which is centred 4 dp above the
            // baseline.
            mHddButtonRect.set(bx - r * 2.5f, y - dp(4) - r * 2.5f, bx + r * 2.5f, y - dp(4) + r * 2.5f);
        } else {
            // Offline storage has no button, so the area is emptied and taps fall through.
            mHddButtonRect.setEmpty();
        }
    }

    private void drawCenteredText(Canvas canvas, String text, float cx, float baseline, float textSize,
                                  int color, float maxWidth) {
        mTextPaint.setTextSize(textSize);
        mTextPaint.setColor(color);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        String shown = text;
        // A maxWidth of zero or less turns truncation off; on a cell no wider than 40 dp the HDD
        // tip is drawn in full.
        if (maxWidth > 0 && mTextPaint.measureText(shown) > maxWidth) {
            // Keeps as many characters as fit in maxWidth less the ellipsis width, then appends
            // the ellipsis; if 10 characters fit, the first 10 plus … are drawn.
            int count = mTextPaint.breakText(shown, true, maxWidth - mTextPaint.measureText("…"), null);
            shown = shown.substring(0, Math.max(0, count)) + "…";
        }
        canvas.drawText(shown, cx, baseline, mTextPaint);
    }

    private String getString(int resId) {
        return getContext().getString(resId);
    }
}
