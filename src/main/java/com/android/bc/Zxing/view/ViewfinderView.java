/*
 * Draws the scan overlay. onDraw darkens the view outside the framing rect. It then either fills
 * the rect and centers a note, when one of the two note flags is set, or draws the corners, a
 * moving line and a torch button. The line moves because each draw advances an offset and
 * schedules the next redraw. The button's rect is set while drawing, and onTouchEvent tests taps
 * against it, so the button can't be hit before its first draw. The strings come from
 * initAbnormalView and are null until it runs.
 */
package com.android.bc.Zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.android.bc.R;
import com.android.bc.Zxing.camera.CameraManager;

/**
 * Drawn over the camera preview of the scan page: darkens all but the framing square, draws its
 * corners and a moving scan line, a torch button under it, and the notes shown when the camera may
 * not be used or a picture held no code.
 */
public final class ViewfinderView extends View {
    /**
     * Delay between redraws of the square, in ms, which gives about 50 frames a second.
     */
    private static final long ANIMATION_DELAY = 20L;
    /**
     * Black at alpha 0x99, about 60% opacity, for everything outside the square.
     */
    private static final int MASK_COLOR = 0x99000000;
    private static final int CORNER_COLOR = 0xFF2D8CF0;

    public interface FlashLightDelegate {
        void onFlashLightClick();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set on every draw of the button and left as it was otherwise; it is empty until the first
     * draw, so no tap can hit it before then.
     */
    private final RectF mFlashButtonRect = new RectF();
    private FlashLightDelegate mFlashLightDelegate;
    private boolean mIsFlashLightSelected;
    private boolean mIsShowPermissionDenied;
    private boolean mIsShowDecodeFailed;
    /**
     * The scan line's distance below the square's top, in pixels; the modulo in onDraw keeps it
     * below the square's height.
     */
    private int mScanLineOffset;
    private String mPermissionDeniedText;
    private String mDecodeFailedText;
    private String mFlashOnText;
    private String mFlashOffText;

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Loads the notes for the abnormal states (no camera permission, no code in a picture); both
     * start hidden.
     */
    public void initAbnormalView() {
        mPermissionDeniedText = getResources().getString(R.string.scan_qrcode_camera_permission_denied_tip);
        mDecodeFailedText = getResources().getString(R.string.scan_qrcode_image_decode_failed_tip);
        mFlashOnText = getResources().getString(R.string.scan_qrcode_flash_light_on);
        mFlashOffText = getResources().getString(R.string.scan_qrcode_flash_light_off);
        mIsShowPermissionDenied = false;
        mIsShowDecodeFailed = false;
        invalidate();
    }

    /**
     * When both notes are set, the permission note is the one drawn.
     */
    public void setIsShowPermissionDenied(boolean isShow) {
        mIsShowPermissionDenied = isShow;
        invalidate();
    }

    public boolean isShowDecodeFailed() {
        return mIsShowDecodeFailed;
    }

    public void setIsShowDecodeFailed(boolean isShow) {
        mIsShowDecodeFailed = isShow;
        invalidate();
    }

    public boolean isFlashLightButtonSelected() {
        return mIsFlashLightSelected;
    }

    /**
     * Only records the state used for the button's label and outline color; the delegate is not
     * called here.
     */
    public void onFlashLightClick(boolean isSelected) {
        mIsFlashLightSelected = isSelected;
        invalidate();
    }

    public void setFlashLightDelegate(FlashLightDelegate delegate) {
        mFlashLightDelegate = delegate;
    }

    /**
     * Starts drawing the scan line again (after a code was handled).
     */
    public void drawViewfinder() {
        // Puts the line back at the square's top on the next draw.
        mScanLineOffset = 0;
        invalidate();
    }

    /**
     * The camera manager's framing rect is used when get returns an instance. Otherwise a square
     * three fifths of the shorter side is centered across the view and placed a third of the way
     * down. A 1080 x 1920 view gives a 648 square at left 216, top 424.
     */
    private Rect getFrame() {
        CameraManager manager = CameraManager.get();
        if (manager != null) {
            return manager.getFramingRect();
        }
        int size = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 3;
        return new Rect(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFrame();
        int width = getWidth();
        int height = getHeight();

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(MASK_COLOR);
        // Four bands cover the view around the square: full width above and below, and the two
        // side pieces between them, so no pixel is darkened twice.
        canvas.drawRect(0, 0, width, frame.top, mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mPaint);
        canvas.drawRect(0, frame.bottom, width, height, mPaint);

        // With a note showing, the square is darkened too. The method then returns before the
        // corners, the button and the next redraw, so the line stays still until a setter
        // invalidates the view again.
        if (mIsShowPermissionDenied || mIsShowDecodeFailed) {
            canvas.drawRect(frame, mPaint);
            String text = mIsShowPermissionDenied ? mPermissionDeniedText : mDecodeFailedText;
            drawCenteredText(canvas, text, frame);
            return;
        }

        // Corners of the framing square.
        mPaint.setColor(CORNER_COLOR);
        // Each corner is two bars meeting at the square's corner, one across and one down, each 18
        // dp long and 4 dp thick.
        float cornerLength = dp(18);
        float cornerWidth = dp(4);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, mPaint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, mPaint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, mPaint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, mPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, mPaint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, mPaint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, mPaint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, mPaint);

        // The scan line runs down the square and starts again at the top.
        mScanLineOffset = (mScanLineOffset + (int) dp(3)) % Math.max(1, frame.height());
        // The line is inset by the corner thickness on both sides and is 2 dp tall.
        canvas.drawRect(frame.left + cornerWidth, frame.top + mScanLineOffset,
                frame.right - cornerWidth, frame.top + mScanLineOffset + dp(2), mPaint);

        // Torch button under the square.
        String flashText = mIsFlashLightSelected ? mFlashOffText : mFlashOnText;
        if (flashText != null) {
            float textWidth = mTextPaint.measureText(flashText);
            float buttonTop = frame.bottom + dp(24);
            // The button is the text width plus 12 dp on each side and 36 dp tall, centered across
            // the view, 24 dp below the square.
            mFlashButtonRect.set(width / 2f - textWidth / 2 - dp(12), buttonTop,
                    width / 2f + textWidth / 2 + dp(12), buttonTop + dp(36));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1));
            // The outline is blue like the corners while selected and white otherwise.
            mPaint.setColor(mIsFlashLightSelected ? CORNER_COLOR : 0xFFFFFFFF);
            canvas.drawRoundRect(mFlashButtonRect, dp(18), dp(18), mPaint);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Ascent is negative, so subtracting half of ascent plus descent from the center Y
            // puts the baseline where the glyphs straddle the button's middle.
            canvas.drawText(flashText, mFlashButtonRect.centerX() - textWidth / 2,
                    mFlashButtonRect.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
        }

        // Asks for the square's area to be drawn again in 20 ms, which keeps onDraw running and
        // the line moving while no note is shown.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    private void drawCenteredText(Canvas canvas, String text, Rect frame) {
        if (text == null) {
            return;
        }
        // Notes wrap at the square's width less 24 dp, kept at least 1 px so the layout width is
        // never zero or negative.
        int textWidth = Math.max(1, frame.width() - (int) dp(24));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), mTextPaint, textWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        canvas.save();
        // Centers the laid-out note in the square in both directions; save and restore undo the
        // translate for anything drawn later.
        canvas.translate(frame.left + (frame.width() - textWidth) / 2f, frame.centerY() - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * A tap on the torch button goes to the torch delegate; any other tap is a click of the view
     * (which the page enables only while a note is shown).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The button counts only while no note is shown, because it is not drawn then and its rect
        // may be stale.
        boolean isOnFlash = !mIsShowPermissionDenied && !mIsShowDecodeFailed
                && mFlashButtonRect.contains(event.getX(), event.getY());
        if (isOnFlash) {
            // The delegate is called only when the finger lifts. Every event inside the rect is
            // consumed, so the view's own click does not fire for a tap on the button.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && mFlashLightDelegate != null) {
                mFlashLightDelegate.onFlashLightClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
