/*
 * Covers a page with a dimmed message and one rounded button, both chosen by the current
 * EXCEPTION, and reports taps on that button to an IExceptionHandler. setException shows or hides
 * the cover and asks for a redraw. onDraw lays out mButtonRect, and onSingleTap tests taps against
 * that same rectangle, so the button only answers after a first draw.
 */
package com.android.bc.bcsurface;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.android.bc.R;

/**
 * A page-wide cover over the cells of a page whose device can't be shown (wrong password, not
 * initialised, or waiting for the user to allow mobile data). A tap on its button goes to the
 * exception handler.
 */
public class BCGLPlayerExceptionPage extends GLSurfaceMeta {
    private static final String TAG = "BCGLPlayerExceptionPage";

    public enum EXCEPTION {
        NONE,
        PASSWORD_ERROR,
        NOT_INIT,
        DATA_TRAFFIC
    }

    public interface IExceptionHandler {
        void onExceptionClick(BCGLPlayerExceptionPage page, EXCEPTION exception);
    }

    private EXCEPTION mException = EXCEPTION.NONE;
    private IExceptionHandler mExceptionHandler;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mButtonRect = new RectF();

    public BCGLPlayerExceptionPage() {
        super();
        // Starts hidden because the state starts at NONE.
        setHidden(true);
    }

    public void setException(EXCEPTION exception) {
        // A null argument counts as NONE, so the cover hides.
        mException = exception == null ? EXCEPTION.NONE : exception;
        // Without an exception the page is hidden, so it neither draws nor takes touches.
        setHidden(EXCEPTION.NONE == mException);
        setNeedsDisplay();
    }

    public EXCEPTION getException() {
        return mException;
    }

    public void setExceptionHandler(IExceptionHandler handler) {
        mExceptionHandler = handler;
    }

    @Override
    protected void onSingleTap(MotionEvent e, float x, float y) {
        // The rectangle is in this page's own coordinates, as onDraw set it, and is empty before
        // the first draw; taps elsewhere, or with no handler, go to the base tap listener.
        if (EXCEPTION.NONE != mException && mExceptionHandler != null && mButtonRect.contains(x, y)) {
            mExceptionHandler.onExceptionClick(this, mException);
            return;
        }
        super.onSingleTap(e, x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (EXCEPTION.NONE == mException) {
            return;
        }
        float width = mFrame.size.width;
        float height = mFrame.size.height;
        canvas.drawColor(0xe6000000);

        String message;
        String button;
        switch (mException) {
            case PASSWORD_ERROR:
                message = getContext().getString(R.string.common_password_error);
                button = getContext().getString(R.string.player_exception_page_login_button);
                break;
            case NOT_INIT:
                message = getContext().getString(R.string.common_not_init);
                button = getContext().getString(R.string.player_exception_page_setup_button);
                break;
            case DATA_TRAFFIC:
            default:
                message = getContext().getString(R.string.player_views_play_will_consume_the_traffic);
                button = getContext().getString(R.string.player_exception_page_play_button);
                break;
        }

        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(dp(14));
        canvas.drawText(message, width / 2, height / 2 - dp(12), mTextPaint);

        mTextPaint.setTextSize(dp(13));
        // At least 96 dp wide, else the label plus 16 dp a side; at density 2 a 100 px label gives
        // max(192, 164) = 192 px.
        float buttonWidth = Math.max(dp(96), mTextPaint.measureText(button) + dp(32));
        float buttonHeight = dp(32);
        mButtonRect.set(width / 2 - buttonWidth / 2, height / 2 + dp(4),
                width / 2 + buttonWidth / 2, height / 2 + dp(4) + buttonHeight);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xff00a8ff);
        canvas.drawRoundRect(mButtonRect, buttonHeight / 2, buttonHeight / 2, mPaint);
        // drawText places the baseline at y, so the 5 dp shift lowers the label toward the
        // button's middle.
        canvas.drawText(button, mButtonRect.centerX(), mButtonRect.centerY() + dp(5), mTextPaint);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        mException = EXCEPTION.NONE;
        mExceptionHandler = null;
        // The base onRecycled clears the hidden flag directly, so it is set again here; otherwise
        // a reused page in NONE would still catch touches.
        setHidden(true);
    }
}
