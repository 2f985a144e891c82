package com.welbedex.beautyandbesticamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One sticker of the sticker layer (FrameLayout): a bitmap placed by its centre, size and tilt in
 * screen coordinates. While selected it shows a border, a delete handle on its top-left corner and,
 * if enabled, a resize handle on its bottom-right corner.
 */
public class StickerViewForAll {

    private Bitmap bitmap;
    private boolean ownsBitmap;
    private String name;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float cx, cy, width, height, rotation;
    private boolean movable = true, scalable = true, rotatable = true;
    private boolean showBorder = true, showDelete = true, showResize = false;
    private boolean selected;

    /// touch state: the size and tilt when the gesture began, the last touch point
    private float startWidth, startHeight, startRotation, lastX, lastY;
    private boolean touched, removeHit, resizing;

    public StickerViewForAll() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2.0F);
    }

    public void setFlags(boolean canMove, boolean canScale, boolean canRotate) {
        movable = canMove;
        scalable = canScale;
        rotatable = canRotate;
    }

    public void setOptions(boolean border, boolean deleteHandle, boolean resizeHandle) {
        showBorder = border;
        showDelete = deleteHandle;
        showResize = resizeHandle;
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setName(String stickerName) {
        name = stickerName;
    }

    public void setBounds(float l, float t, float r, float b) {
        cx = (l + r) / 2;
        cy = (t + b) / 2;
        width = Math.abs(r - l);
        height = Math.abs(b - t);
        finishTouch();
    }

    /** With owned true, release() recycles the bitmap. */
    public void setBitmap(Bitmap bmp, boolean owned) {
        bitmap = bmp;
        ownsBitmap = owned;
    }

    public void setRotation(float deg) {
        rotation = deg;
        startRotation = deg;
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    public void release() {
        if (ownsBitmap && bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        bitmap = null;
    }

    /** Draws on the screen, with the handles while selected. */
    public void draw(Canvas canvas) {
        drawSticker(canvas, selected);
    }

    /** Draws into the photo: inverse maps the screen onto the photo's own pixels. */
    public void draw(Canvas canvas, Matrix inverse) {
        canvas.save();
        canvas.concat(inverse);
        drawSticker(canvas, false);
        canvas.restore();
    }

    private void drawSticker(Canvas canvas, boolean handles) {
        if (bitmap == null || bitmap.isRecycled()) return;
        RectF rect = new RectF(-width / 2, -height / 2, width / 2, height / 2);
        canvas.save();
        canvas.translate(cx, cy);
        canvas.rotate(rotation);
        canvas.drawBitmap(bitmap, null, rect, paint);
        if (handles) {
            float r = handleRadius();
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            if (showBorder) canvas.drawRect(rect, linePaint);
            linePaint.setStyle(Paint.Style.FILL);
            if (showDelete) {
                linePaint.setColor(Color.RED);
                canvas.drawCircle(rect.left, rect.top, r, linePaint);
            }
            if (showResize) {
                linePaint.setColor(Color.BLUE);
                canvas.drawCircle(rect.right, rect.bottom, r, linePaint);
            }
        }
        canvas.restore();
    }

    private float handleRadius() {
        return loadRawFile.dp2Px(12.0F);
    }

    /** Moves the sticker from the old photo matrix to the new one (pan and zoom). */
    public void transform(Matrix from, Matrix to) {
        Matrix change = new Matrix();
        if (from == null || !from.invert(change)) return;
        change.postConcat(to);
        float[] pt = {cx, cy};
        change.mapPoints(pt);
        float s = change.mapRadius(1.0F);
        cx = pt[0];
        cy = pt[1];
        width *= s;
        height *= s;
        finishTouch();
    }

    /** The point in the sticker's own unrotated frame, relative to its centre. */
    private float[] toLocal(float x, float y) {
        Matrix m = new Matrix();
        m.setRotate(-rotation, cx, cy);
        float[] pt = {x, y};
        m.mapPoints(pt);
        pt[0] -= cx;
        pt[1] -= cy;
        return pt;
    }

    public void onTouchDown(float x, float y) {
        finishTouch();
        lastX = x;
        lastY = y;
        float[] p = toLocal(x, y);
        float r = handleRadius();
        removeHit = showDelete && Math.hypot(p[0] + width / 2, p[1] + height / 2) <= r;
        resizing = showResize && scalable && Math.hypot(p[0] - width / 2, p[1] - height / 2) <= r;
        boolean inside = Math.abs(p[0]) <= width / 2 && Math.abs(p[1]) <= height / 2;
        touched = removeHit || resizing || inside;
    }

    public boolean isTouched() {
        return touched;
    }

    public boolean shouldRemove() {
        return removeHit;
    }

    public void onTouchMove(float x, float y) {
        if (resizing) {
            float[] p = toLocal(x, y);
            float s = Math.max(Math.abs(p[0]) * 2 / startWidth, Math.abs(p[1]) * 2 / startHeight);
            resize(s);
        } else if (movable) {
            cx += x - lastX;
            cy += y - lastY;
        }
        lastX = x;
        lastY = y;
    }

    /**
     * A pinch: dSpacing is how many px the fingers have moved apart since the gesture began, and
     * the sticker's width grows by as much; dRotation is the turn in degrees since then.
     */
    public void scale(float dSpacing, float dRotation) {
        if (scalable) resize((startWidth + dSpacing) / startWidth);
        if (rotatable) rotation = startRotation + dRotation;
    }

    private void resize(float s) {
        float min = loadRawFile.dp2Px(20.0F);
        if (startWidth * s < min || startHeight * s < min) return;
        width = startWidth * s;
        height = startHeight * s;
    }

    /** Ends a gesture: the next one starts from the present size and tilt. */
    public void finishTouch() {
        startWidth = width;
        startHeight = height;
        startRotation = rotation;
        resizing = false;
    }
}
