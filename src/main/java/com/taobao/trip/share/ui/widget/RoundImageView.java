/*
 * An ImageView that clips its drawable to a circle or a rounded rectangle. onDraw renders the
 * drawable into an off-screen ARGB bitmap using the view's scale type, then draws a black mask
 * over it with DST_IN so only pixels under the mask survive. The result is held through a weak
 * reference and drawn to the screen. createMaskBitmap builds the mask from the type, corner type
 * and radius, and invalidate and onSizeChanged drop both cached bitmaps. Radius and type come from
 * the RoundByXfermode attributes and default to 10dp and a circle.
 */
package com.taobao.trip.share.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.taobao.trip.share.R;

import java.lang.ref.WeakReference;

/**
 * 圆角矩形图片
 */
public class RoundImageView extends ImageView {
    /**
     * In dp; init converts it to pixels, so on a density of 3 it becomes 30px.
     */
    private static final int BODER_RADIUS_DEFAULT = 10;
    /**
     * Any value other than TYPE_ROUND gets the circle mask in createMaskBitmap.
     */
    private int type;
    //图片的类型，圆形or圆角
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;
    //圆角的半径
    private int mBorderRadius;
    private Paint mPaint;
    /**
     * DST_IN keeps the image's pixels scaled by the mask's alpha: opaque mask pixels leave the
     * image, transparent ones clear it.
     */
    private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * Owned by this view and recycled in invalidate; onDraw creates it only when it is null or
     * recycled.
     */
    private Bitmap mMaskBitmap;
    /**
     * Held weakly so the composed bitmap can be reclaimed; onDraw rebuilds it whenever get()
     * returns null.
     */
    private WeakReference<Bitmap> mWeakBitmap;
    private CornerType mCornerType = CornerType.ALL;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The TypedArray must be recycled after the reads, which happens at the end of init.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundByXfermode);
        int defaultRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                BODER_RADIUS_DEFAULT, getResources().getDisplayMetrics());
        mBorderRadius = a.getDimensionPixelSize(
                R.styleable.RoundByXfermode_borderRadius, defaultRadius);
        // With no type attribute the view draws a circle.
        type = a.getInt(R.styleable.RoundByXfermode_type, TYPE_CIRCLE);
        a.recycle();
    }

    public void setBorderRadius(int borderRadius) {
        // The cached mask is rebuilt only after the view is invalidated or resized, so a change
        // here may not show on a view that has already drawn until then.
        mBorderRadius = borderRadius;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void invalidate() {
        // A new image (set through setImageDrawable, setImageBitmap, setImageResource and the
        // like) invalidates the view, so the composed bitmap and the mask are dropped here and
        // rebuilt by the next draw.
        mWeakBitmap = null;
        // Recycled here because onDraw only replaces a null or recycled mask, and a mask of the
        // old size would clip wrongly.
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        super.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both cached bitmaps have the old size.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The composed bitmap is rebuilt after invalidate drops it, or after the weak reference is
        // cleared or the bitmap is recycled.
        Bitmap bitmap = (mWeakBitmap == null ? null : mWeakBitmap.get());
        if (bitmap == null || bitmap.isRecycled()) {
            Drawable drawable = getDrawable();
            if (drawable != null) {
                // Bitmap.createBitmap throws for a zero width or height, so this path needs a
                // laid-out view with a nonzero size.
                bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas drawCanvas = new Canvas(bitmap);
                drawCanvas.save();
                Matrix matrix = null;
                // FIT_XY stretches the drawable to the whole view; every other scale type
                // positions it through a matrix from configureBounds.
                if (getScaleType() == ScaleType.FIT_XY) {
                    drawable.setBounds(0, 0, getWidth(), getHeight());
                } else {
                    matrix = new Matrix();
                    configureBounds(drawable, matrix);
                }
                if (matrix != null) {
                    drawCanvas.concat(matrix);
                }
                drawable.draw(drawCanvas);
                drawCanvas.restore();
                // The mask is reused across redraws until invalidate recycles it.
                if (mMaskBitmap == null || mMaskBitmap.isRecycled()) {
                    mMaskBitmap = createMaskBitmap();
                }
                // Resetting clears any earlier paint state, and filtering is off so the mask edges
                // are copied as drawn.
                mPaint.reset();
                mPaint.setFilterBitmap(false);
                mPaint.setXfermode(mXfermode);
                // The mask matches the view's size, so drawing it at the origin covers the whole
                // composed bitmap.
                drawCanvas.drawBitmap(mMaskBitmap, 0, 0, mPaint);
                // Cleared so the plain draw below, and any later use of mPaint, is not composited
                // with DST_IN.
                mPaint.setXfermode(null);
                //将生成的图储存
                mWeakBitmap = new WeakReference<Bitmap>(bitmap);
            }
        }
        // With no drawable nothing is drawn at all, not even a background from this method.
        if (bitmap != null) {
            mPaint.setXfermode(null);
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
        }
    }

    /**
     * Builds the drawable-to-view matrix for each scale type from the drawable's intrinsic size
     * and the view's size. For MATRIX the new matrix stays the identity.
     */
    private void configureBounds(Drawable drawable, Matrix matrix) {
        float dx = 0;
        float dy = 0;
        final ScaleType scaleType = getScaleType();
        int dwidth = drawable.getIntrinsicWidth();
        int dheight = drawable.getIntrinsicHeight();
        int vwidth = getWidth();
        int vheight = getHeight();
        if (ScaleType.MATRIX == scaleType) {
            // Use the specified matrix as-is.
        } else {
            if (ScaleType.CENTER_CROP == scaleType) {
                float scale;
                // Scales by the side that makes the drawable cover the view and centres the
                // overflow. For example, a 200x100 drawable in a 100x100 view takes the first
                // branch because 20000 > 10000, giving scale 1 and dx -50, so 50px is cut from
                // each side.
                if (dwidth * vheight > vwidth * dheight) {
                    scale = (float) vheight / (float) dheight;
                    dx = (vwidth - dwidth * scale) * 0.5f;
                } else {
                    scale = (float) vwidth / (float) dwidth;
                    dy = (vheight - dheight * scale) * 0.5f;
                }
                matrix.setScale(scale, scale);
                matrix.postTranslate(Math.round(dx), Math.round(dy));
            } else if (ScaleType.CENTER_INSIDE == scaleType) {
                float scale = 1.0f;
                // Only shrinks and never enlarges. A 50x50 drawable in a 100x100 view keeps scale
                // 1 and gets dx = dy = 25.
                if (dwidth > vwidth || dheight > vheight) {
                    scale = Math.min((float) vwidth / (float) dwidth, (float) vheight / (float) dheight);
                }
                dx = Math.round((vwidth - dwidth * scale) * 0.5f);
                dy = Math.round((vheight - dheight * scale) * 0.5f);
                matrix.setScale(scale, scale);
                matrix.postTranslate(dx, dy);
            } else if (ScaleType.CENTER == scaleType) {
                // CENTER keeps the drawable's size and centres it.
                matrix.setTranslate(Math.round((vwidth - dwidth) * 0.5f), Math.round((vheight - dheight) * 0.5f));
            } else {
                // FIT_START, FIT_CENTER and FIT_END fit the drawable's current bounds inside the
                // view, keeping their aspect ratio, at the start, centre or end.
                matrix.setRectToRect(new RectF(drawable.getBounds()),
                        new RectF(0, 0, getWidth(), getHeight()), ScaleType.FIT_START == scaleType
                                ? Matrix.ScaleToFit.START : ScaleType.FIT_END == scaleType
                                ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER);
            }
        }
    }

    public Bitmap createMaskBitmap() {
        // The mask has the view's size, so the same precondition of a nonzero size applies.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(),
                getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        if (type == TYPE_ROUND) {
            RectF rectMain = null;
            RectF rectLeft = null;
            float srcWidth = getWidth();
            float srcHeight = getHeight();
            // Without a call to setCornerType all four corners are rounded.
            switch (mCornerType) {
                case ALL:
                    rectMain = new RectF(0, 0, srcWidth, srcHeight);
                    break;
                case TOP:
                    // The rounded rect of height 2r rounds the top corners, and the plain rect
                    // from r to the bottom squares off the lower ones. With a 100x80 view and r
                    // 10, that is a rounded rect over 0–20 and a plain rect over 10–80.
                    rectMain = new RectF(0, 0, srcWidth, mBorderRadius * 2);
                    rectLeft = new RectF(0, mBorderRadius, srcWidth, srcHeight);
                    break;
                case BOTTOM:
                    rectMain = new RectF(0, srcHeight - 2 * mBorderRadius, srcWidth, srcHeight);
                    rectLeft = new RectF(0, 0, srcWidth, srcHeight - mBorderRadius);
                    break;
                case LEFT:
                    rectMain = new RectF(0, 0, mBorderRadius * 2, srcHeight);
                    rectLeft = new RectF(mBorderRadius, 0, srcWidth, srcHeight);
                    break;
                case RIGHT:
                    rectMain = new RectF(srcWidth - mBorderRadius * 2, 0, srcWidth, srcHeight);
                    rectLeft = new RectF(0, 0, srcWidth - mBorderRadius, srcHeight);
                    break;
            }
            canvas.drawRoundRect(rectMain, mBorderRadius, mBorderRadius, paint);
            if (rectLeft != null) {
                canvas.drawRect(rectLeft, paint);
            }
        } else {
            // Centre and radius are both derived from the width alone, with integer division. A
            // width of 100 gives centre (50,50) and radius 50, and a width of 101 gives 50 as
            // well.
            canvas.drawCircle(getWidth() / 2,
                    getWidth() / 2,
                    getWidth() / 2, paint);
        }
        return bitmap;
    }

    /**
     * Used only when type is TYPE_ROUND, and it takes effect once the mask is rebuilt after an
     * invalidate or a resize.
     */
    public void setCornerType(CornerType cornerType) {
        mCornerType = cornerType;
    }

    /**
     * Each value except ALL pairs one rounded rect of depth 2r on that side with a plain rect
     * covering the rest.
     */
    public enum CornerType {
        ALL,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }
}
