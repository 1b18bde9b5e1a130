/*
 * Keeps the bitmap, a base matrix that fits it to the padded content area, and the crop frame in
 * bitmap pixels. Drawing and hit-testing map the frame to the screen through that matrix with
 * cropRectOnScreen, and drag distances are scaled back to bitmap pixels before moveBy or growBy
 * change the frame, so a refit on layout leaves the frame where it was on the image. A bitmap
 * given before the view has a width waits in a runnable that onLayout runs.
 */
package com.dorritec.hrvv.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted to the view with a square crop frame over it. Dragging inside the frame
 * moves it; dragging one of its edges resizes it about its centre. The frame is kept in bitmap
 * coordinates.
 */
public class CropImageView extends ImageView {

    /**
     * Hit flags are single bits that getHit ORs together; MOVE is set only when no edge is hit.
     */
    private static final int GROW_NONE = 0;
    private static final int GROW_LEFT_EDGE = 1 << 1;
    private static final int GROW_RIGHT_EDGE = 1 << 2;
    private static final int GROW_TOP_EDGE = 1 << 3;
    private static final int GROW_BOTTOM_EDGE = 1 << 4;
    private static final int MOVE = 1 << 5;

    private static final float MIN_CROP_SIZE = 25f;

    private final Matrix baseMatrix = new Matrix();
    private final Paint outlinePaint = new Paint();
    private final Paint dimPaint = new Paint();
    /**
     * How far from an edge, in pixels (20dp), a touch still grabs it.
     */
    private final float hysteresis;

    private Bitmap bitmap;
    private RectF imageRect;
    private RectF cropRect;
    private Runnable onLayoutRunnable;

    /**
     * Edges grabbed by the current gesture and its previous touch point, so each move applies only
     * the distance since the last event.
     */
    private int motionEdge = GROW_NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        float density = getResources().getDisplayMetrics().density;
        hysteresis = 20 * density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setColor(0xFFFFFFFF);
        outlinePaint.setAntiAlias(true);
        dimPaint.setColor(0x99000000);
    }

    public void clear() {
        cropRect = null;
        setImageBitmapResetBase(null, true);
    }

    /**
     * Shows the bitmap fitted to the view, once the view has a size. The view has no zoom of its
     * own, so there is nothing for resetSupp to reset.
     */
    public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
        if (getWidth() <= 0) {
            onLayoutRunnable = new Runnable() {
                @Override
                public void run() {
                    setImageBitmapResetBase(bitmap, resetSupp);
                }
            };
            return;
        }
        this.bitmap = bitmap;
        if (bitmap != null) {
            imageRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            computeBaseMatrix(bitmap);
        } else {
            imageRect = null;
            baseMatrix.reset();
        }
        setImageBitmap(bitmap);
        setImageMatrix(baseMatrix);
        invalidate();
    }

    void setCropRect(RectF rect) {
        // Copies the rect, and getCropRect returns a copy, so callers never share the frame object
        // with this view.
        cropRect = rect == null ? null : new RectF(rect);
        invalidate();
    }

    RectF getCropRect() {
        return cropRect == null ? null : new RectF(cropRect);
    }

    private void computeBaseMatrix(Bitmap bitmap) {
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        // Each axis ratio is capped at 2 and the smaller wins, then the image is centred; a 1080
        // by 1920 area and a 400 by 300 bitmap give ratios 2.7 and 6.4, scale 2, offsets 140 and
        // 660.
        float scale = Math.min(Math.min(viewWidth / w, 2f), Math.min(viewHeight / h, 2f));
        baseMatrix.reset();
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Runnable r = onLayoutRunnable;
        if (r != null) {
            onLayoutRunnable = null;
            r.run();
        } else if (changed && bitmap != null) {
            computeBaseMatrix(bitmap);
            setImageMatrix(baseMatrix);
        }
    }

    private RectF cropRectOnScreen() {
        RectF r = new RectF(cropRect);
        baseMatrix.mapRect(r);
        r.offset(getPaddingLeft(), getPaddingTop());
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect == null || imageRect == null || onLayoutRunnable != null) {
            return;
        }
        RectF r = cropRectOnScreen();
        int w = getWidth();
        int h = getHeight();
        // Four dim bands cover everything outside the frame: full-width strips above and below it,
        // and side strips only between its top and bottom, so no area is darkened twice.
        canvas.drawRect(0, 0, w, r.top, dimPaint);
        canvas.drawRect(0, r.bottom, w, h, dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, dimPaint);
        canvas.drawRect(r, outlinePaint);
    }

    private int getHit(float x, float y) {
        RectF r = cropRectOnScreen();
        int retval = GROW_NONE;
        // An edge is hit when the touch is within hysteresis of its line and within the frame's
        // span widened by hysteresis; near a corner both edges are hit.
        boolean verticalCheck = (y >= r.top - hysteresis) && (y < r.bottom + hysteresis);
        boolean horizCheck = (x >= r.left - hysteresis) && (x < r.right + hysteresis);
        if (Math.abs(r.left - x) < hysteresis && verticalCheck) {
            retval |= GROW_LEFT_EDGE;
        }
        if (Math.abs(r.right - x) < hysteresis && verticalCheck) {
            retval |= GROW_RIGHT_EDGE;
        }
        if (Math.abs(r.top - y) < hysteresis && horizCheck) {
            retval |= GROW_TOP_EDGE;
        }
        if (Math.abs(r.bottom - y) < hysteresis && horizCheck) {
            retval |= GROW_BOTTOM_EDGE;
        }
        if (retval == GROW_NONE && r.contains(x, y)) {
            retval = MOVE;
        }
        return retval;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropRect == null || imageRect == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                motionEdge = getHit(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                // Declining a down that misses the frame leaves the rest of that gesture to other
                // views.
                return motionEdge != GROW_NONE;
            case MotionEvent.ACTION_MOVE:
                if (motionEdge != GROW_NONE) {
                    handleMotion(motionEdge, event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                motionEdge = GROW_NONE;
                return true;
            default:
                return true;
        }
    }

    private void handleMotion(int edge, float dx, float dy) {
        RectF screen = cropRectOnScreen();
        // Screen-to-bitmap ratio; the base matrix scales both axes alike, so at scale 2 a 10 pixel
        // drag is 5 bitmap pixels.
        float xScale = cropRect.width() / screen.width();
        float yScale = cropRect.height() / screen.height();
        if (edge == MOVE) {
            moveBy(dx * xScale, dy * yScale);
            return;
        }
        if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
            dx = 0;
        }
        if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
            dy = 0;
        }
        // Outward drags of the left or top edge are negative, so their sign is flipped to make
        // growth positive.
        float xDelta = dx * xScale * ((edge & GROW_LEFT_EDGE) != 0 ? -1 : 1);
        float yDelta = dy * yScale * ((edge & GROW_TOP_EDGE) != 0 ? -1 : 1);
        growBy(xDelta, yDelta);
    }

    private void moveBy(float dx, float dy) {
        cropRect.offset(dx, dy);
        // Then pushed back inside the image on each axis; a left of 10 moved by -30 reaches -20
        // and is shifted 20 back to 0.
        cropRect.offset(Math.max(0, imageRect.left - cropRect.left), Math.max(0, imageRect.top - cropRect.top));
        cropRect.offset(Math.min(0, imageRect.right - cropRect.right), Math.min(0, imageRect.bottom - cropRect.bottom));
    }

    private void growBy(float dx, float dy) {
        if (dx != 0) {
            // One delta drives both axes, keeping the frame square; when both are set the
            // horizontal one wins.
            dy = dx;
        } else {
            dx = dy;
        }
        RectF r = new RectF(cropRect);
        float maxSide = Math.min(imageRect.width(), imageRect.height());
        // Growth is limited to the image's shorter side: width 200, shorter side 300 and dx 80
        // would give 360, so dx becomes 50 and the width 300.
        if (dx > 0 && r.width() + 2 * dx > maxSide) {
            dx = (maxSide - r.width()) / 2f;
            dy = dx;
        }
        // A negative inset moves every side outward by the delta, so the frame changes by twice
        // the delta about its centre.
        r.inset(-dx, -dy);
        if (r.width() < MIN_CROP_SIZE) {
            // A frame shrunk below MIN_CROP_SIZE is widened back to it about the same centre.
            r.inset(-(MIN_CROP_SIZE - r.width()) / 2f, -(MIN_CROP_SIZE - r.height()) / 2f);
        }
        if (r.left < imageRect.left) {
            r.offset(imageRect.left - r.left, 0);
        } else if (r.right > imageRect.right) {
            r.offset(imageRect.right - r.right, 0);
        }
        if (r.top < imageRect.top) {
            r.offset(0, imageRect.top - r.top);
        } else if (r.bottom > imageRect.bottom) {
            r.offset(0, imageRect.bottom - r.bottom);
        }
        cropRect.set(r);
    }
}
