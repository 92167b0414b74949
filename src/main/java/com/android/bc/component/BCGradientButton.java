/*
 * Draws a pill-shaped gradient behind the button's text, with a solid blur edge whose width comes
 * from a styled dimension. The constructor fixes the text style and reads that width, then init
 * builds the paints and the two palettes. onSizeChanged rebuilds the rounded path for the new
 * bounds. setEnabled and setPressed pick a palette through updateUserColors, which rebuilds the
 * shader and redraws.
 */
package com.android.bc.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class BCGradientButton extends AppCompatButton {

    private Paint mGradientPaint;
    private Paint mBlurPaint;
    private RectF mInnerRect;
    private Path mPath;
    private int[] mGradientColors;
    private int[] mGradientColorsSel;
    private int[] mUseColors;
    /**
     * Blur radius and inset on every side of the drawn shape, read from index 0 of the
     * BCGradientButton styleable; it stays 0 when the view is built without attributes.
     */
    private float mShineSize;

    public BCGradientButton(Context context) {
        this(context, null);
    }

    public BCGradientButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BCGradientButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER);
        int config = 0x000000;
        setTextColor(0xFFFFFFFF);
        setBackgroundColor(config);
        // Software layer so the BlurMaskFilter set in resetPaints is applied when the path is
        // drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        setTextSize(17);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BCGradientButton);
            mShineSize = a.getDimension(0, 0);
            a.recycle();
        }
        init();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            updateUserColors(mGradientColors);
        } else {
            updateUserColors(mGradientColorsSel);
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            updateUserColors(mGradientColorsSel);
        } else {
            // On release, a disabled button keeps the selected palette instead of going back to
            // the normal one.
            updateUserColors(isEnabled() ? mGradientColors : mGradientColorsSel);
        }
        super.setPressed(pressed);
    }

    /**
     * Replaces the active palette and rebuilds the shader from it, because the LinearGradient
     * copies its colors when it is created.
     */
    private void updateUserColors(int[] colors) {
        mUseColors = colors;
        resetPaints();
        invalidate();
    }

    /**
     * 初始化 Paint、Path 以及渐变颜色。
     */
    private void init() {
        mGradientPaint = new Paint();
        mGradientPaint.setAntiAlias(true);
        mBlurPaint = new Paint();
        mInnerRect = new RectF();
        mPath = new Path();
        mGradientColors = new int[] {
                Utility.getResColor(R.color.gradient_start), Utility.getResColor(R.color.common_blue),
                Utility.getResColor(R.color.gradient_end)};
        // The disabled and pressed palette has two stops while the normal one has three; with null
        // positions, LinearGradient spaces the stops evenly either way.
        mGradientColorsSel = new int[] {
                Utility.getResColor(R.color.gradient_start_sel),
                Utility.getResColor(R.color.gradient_end_sel)};
        mUseColors = mGradientColors;
    }

    /**
     * 当我们的容器大小发生改变时，我们需要重置 Path 的绘图指令
     * 并按照我们已有的大小重置绘图区域。
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insets the shape by mShineSize so the blur has room inside the view; for example w=200,
        // h=50 and shine 5 give the rect (5,5,195,45).
        mInnerRect.set(mShineSize, mShineSize, w - mShineSize, h - mShineSize);
        mPath.reset();
        // A corner radius of half the inner height makes the ends fully round; in that example the
        // height is 40, so the radius is 20.
        float rx = mInnerRect.height() / 2.f;
        float ry = rx;
        mPath.addRoundRect(mInnerRect, rx, ry, Path.Direction.CW);
        mPath.close();
        resetPaints();
    }

    private void resetPaints() {

        // 重置渐变 paint 的 shader 和 blur 效果.
        Shader gSearch = new LinearGradient(mInnerRect.left, mInnerRect.top, mInnerRect.left + (float) (mInnerRect.height() * Math.tan(Math.PI / 3)) * 1.5f, mInnerRect.top + mInnerRect.height() * 1.5f, mUseColors, null,
                Shader.TileMode.CLAMP);
        mGradientPaint.setShader(gSearch);
        mGradientPaint.setMaskFilter(new BlurMaskFilter(mShineSize, BlurMaskFilter.Blur.SOLID));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, mShineSize / 4);
        canvas.restore();
        canvas.drawPath(mPath, mGradientPaint);
        super.onDraw(canvas);
    }
}
