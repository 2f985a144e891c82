/*
 * Keeps one rectangle in view coordinates, turns touch gestures into edge drags or whole moves of
 * it, and paints it with shading, grid, handles and a label. onTouchDown picks the edges a gesture
 * holds and records the starting frame and finger point. Each onTouchMove rebuilds the frame from
 * that start plus the total finger offset, so a rejected step leaves no drift, and onTouchUp ends
 * the gesture. onMatrixChanged carries frame and bounds along when the photo is zoomed or panned,
 * and updateFrame sets the ratio that later resizes keep.
 */
package com.welbedex.beautyandbesticamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * A rectangular frame with edge handles over the photo, in view coordinates: the crop frame
 * (mode 1) and the band of the Taller tool (mode 26) in MainImageEdit. A drag near an edge moves
 * that edge (two edges at a corner), a drag inside moves the whole frame. With a ratio kept
 * (updateFrame(.., true)) a resize keeps the frame's shape.
 */
public class OtherEffect {
    /**
     * Bit flags held in touchEdges: a corner grab ORs one side flag with one end flag, e.g.
     * LEFT|TOP = 3, while MOVE is only ever set alone.
     */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private final RectF frame = new RectF();
    private final RectF bounds = new RectF();
    /**
     * The frame and finger position at touch down; every move is measured from these, not from the
     * previous move.
     */
    private final RectF downFrame = new RectF();
    private final PointF downPoint = new PointF();
    /**
     * Inner grid lines each way; 2 splits the frame into thirds.
     */
    private int gridLines = 2;
    private boolean shadeOutside = true;
    private boolean sideHandles = true, endHandles = true;
    private boolean limitInBounds = false, showGrid = false;
    /** Width / height kept while resizing; 0 for a free frame. */
    private float ratio = 0;
    private String label = null;
    /**
     * Edge flags of the gesture in progress; 0 makes onTouchMove ignore the touch until the next
     * down.
     */
    private int touchEdges = 0;
    private Bitmap heightIcon = null, widthIcon = null;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OtherEffect() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3.0f);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0xb0ffffff);
        gridPaint.setStrokeWidth(1.5f);
        shadePaint.setColor(0x99000000);
        handlePaint.setColor(0xfffc6872);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(26.0f);
        textPaint.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
    }

    /** lines grid lines across each way (0: thirds), dashed or solid, shade outside the frame. */
    public void initGrid(int lines, boolean dashed, boolean shade) {
        // Zero or negative counts fall back to 2 lines, the thirds grid.
        gridLines = (lines > 0) ? lines : 2;
        // Dashes of 10 px drawn and 5 px skipped; null gives solid lines.
        gridPaint.setPathEffect(dashed ? new DashPathEffect(new float[]{10, 5}, 0) : null);
        shadeOutside = shade;
    }

    /** Handles on the left and right edges (sides) and on the top and bottom edges (ends). */
    public void setHandleOptions(boolean sides, boolean ends) {
        sideHandles = sides;
        endHandles = ends;
    }

    /** Icons drawn on the top/bottom handles (height) and the left/right handles (width). */
    public void setBitmaps(Bitmap height, Bitmap width) {
        heightIcon = height;
        widthIcon = width;
    }

    public void reset() {
        frame.setEmpty();
        ratio = 0;
        label = null;
        touchEdges = 0;
    }

    public void setBounds(float l, float t, float r, float b) {
        bounds.set(l, t, r, b);
    }

    public void setLimitInBounds(boolean limit) {
        limitInBounds = limit;
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setFrame(float l, float t, float r, float b) {
        frame.set(l, t, r, b);
    }

    /** A copy: callers map it in place. */
    public RectF getFrame() {
        return new RectF(frame);
    }

    public void setLabel(String text) {
        label = text;
    }

    /**
     * Fits the frame into the bounds (when limited and fit is set), keeping its shape when
     * keepRatio is set, and from then on resizes keep (or no longer keep) that shape.
     */
    public void updateFrame(boolean fit, boolean keepRatio) {
        if (fit && limitInBounds && !bounds.isEmpty()) {
            // s shrinks both sides to fit and is capped at 1 so the frame never grows: a 400x300
            // frame in 200x600 bounds gives s = min(1, 0.5, 2) = 0.5 and becomes 200x150.
            float s = Math.min(1.0f, Math.min(bounds.width() / frame.width(), bounds.height() / frame.height()));
            if (keepRatio) {
                frame.right = frame.left + frame.width() * s;
                frame.bottom = frame.top + frame.height() * s;
            } else {
                // Without a kept ratio each side is clamped on its own, so the shape may change.
                frame.right = frame.left + Math.min(frame.width(), bounds.width());
                frame.bottom = frame.top + Math.min(frame.height(), bounds.height());
            }
            // Each max term is the overhang past one side of the bounds, so a frame 30 px past the
            // left edge shifts 30 px right; the size is already fitted, so one shift per axis is
            // enough.
            frame.offset(Math.max(0, bounds.left - frame.left) - Math.max(0, frame.right - bounds.right),
                    Math.max(0, bounds.top - frame.top) - Math.max(0, frame.bottom - bounds.bottom));
        }
        // A zero-height frame gives ratio 0, a free frame, instead of a division by zero.
        ratio = (keepRatio && frame.height() > 0) ? frame.width() / frame.height() : 0;
    }

    /** Follows a change of the photo matrix from old to now. */
    public void onMatrixChanged(Matrix old, Matrix now) {
        Matrix m = new Matrix();
        // Without an invertible old matrix there is no way back to photo coordinates, so frame and
        // bounds stay as they are.
        if (old == null || !old.invert(m)) return;
        // m now maps old view coordinates to photo coordinates and on to new view coordinates.
        m.postConcat(now);
        if (!frame.isEmpty()) m.mapRect(frame);
        m.mapRect(bounds);
    }

    public void onTouchDown(float x, float y) {
        touchEdges = 0;
        if (frame.isEmpty()) return;
        // Grab tolerance: 20 dp in pixels, never below 10 px.
        float tol = Math.max(loadRawFile.dp2Px(20.0f), 10);
        // A handle is hit only within the tolerance band around the frame along the other axis.
        boolean inY = y > frame.top - tol && y < frame.bottom + tol;
        boolean inX = x > frame.left - tol && x < frame.right + tol;
        if (sideHandles && inY) {
            // Left is tested first, so on a frame narrower than twice the tolerance a touch near
            // both sides takes the left edge.
            if (Math.abs(x - frame.left) <= tol) touchEdges |= LEFT;
            else if (Math.abs(x - frame.right) <= tol) touchEdges |= RIGHT;
        }
        if (endHandles && inX) {
            if (Math.abs(y - frame.top) <= tol) touchEdges |= TOP;
            else if (Math.abs(y - frame.bottom) <= tol) touchEdges |= BOTTOM;
        }
        // Only a touch inside the frame and away from every handle moves the whole frame.
        if (touchEdges == 0 && frame.contains(x, y)) touchEdges = MOVE;
        downPoint.set(x, y);
        downFrame.set(frame);
    }

    public void onTouchMove(float x, float y) {
        if (touchEdges == 0) return;
        float dx = x - downPoint.x, dy = y - downPoint.y;
        RectF f = new RectF(downFrame);
        if (touchEdges == MOVE) {
            f.offset(dx, dy);
            if (limitInBounds) {
                // A move keeps the size and shifts back by the overhang, so the frame slides along
                // a border of the bounds.
                f.offset(Math.max(0, bounds.left - f.left) - Math.max(0, f.right - bounds.right),
                        Math.max(0, bounds.top - f.top) - Math.max(0, f.bottom - bounds.bottom));
            }
            frame.set(f);
            return;
        }
        if ((touchEdges & LEFT) != 0) f.left += dx;
        if ((touchEdges & RIGHT) != 0) f.right += dx;
        if ((touchEdges & TOP) != 0) f.top += dy;
        if ((touchEdges & BOTTOM) != 0) f.bottom += dy;
        if (ratio > 0) {
            if ((touchEdges & (LEFT | RIGHT)) != 0) {
                float h = f.width() / ratio;
                // With a kept ratio the new width sets the height: ratio 1.5 and a width dragged
                // to 300 give height 200, grown upward when TOP is held, else downward.
                if ((touchEdges & TOP) != 0) f.top = f.bottom - h;
                else f.bottom = f.top + h;
            } else {
                // A top or bottom drag sets the width from the new height by moving only the right
                // edge.
                float w = f.height() * ratio;
                f.right = f.left + w;
            }
        } else if (limitInBounds) {
            // A free resize is clipped to the bounds.
            f.intersect(bounds);
        }
        // Minimum side of 30 dp, at least 20 px; a smaller step is dropped, so the frame stops at
        // its last valid size.
        float min = Math.max(loadRawFile.dp2Px(30.0f), 20);
        if (f.width() < min || f.height() < min) return;
        // A kept-ratio resize is not clipped, so a step that leaves the bounds is dropped whole to
        // keep the shape.
        if (limitInBounds && !bounds.contains(f)) return;
        frame.set(f);
    }

    public void onTouchUp() {
        touchEdges = 0;
    }

    public void draw(Canvas c) {
        if (frame.isEmpty()) return;
        if (shadeOutside) {
            c.save();
            // The DIFFERENCE clip leaves only the area outside the frame for the shade; restore
            // drops the clip before the grid and border are drawn.
            c.clipRect(frame, Region.Op.DIFFERENCE);
            c.drawRect(bounds, shadePaint);
            c.restore();
        }
        if (showGrid) {
            for (int i = 1; i <= gridLines; i++) {
                // Line i sits at i/(gridLines+1) of the size: with 2 lines, at 1/3 and 2/3.
                float fx = frame.left + frame.width() * i / (gridLines + 1);
                float fy = frame.top + frame.height() * i / (gridLines + 1);
                c.drawLine(fx, frame.top, fx, frame.bottom, gridPaint);
                c.drawLine(frame.left, fy, frame.right, fy, gridPaint);
            }
        }
        c.drawRect(frame, framePaint);
        if (sideHandles) {
            drawHandle(c, widthIcon, frame.left, frame.centerY());
            drawHandle(c, widthIcon, frame.right, frame.centerY());
        }
        if (endHandles) {
            drawHandle(c, heightIcon, frame.centerX(), frame.top);
            drawHandle(c, heightIcon, frame.centerX(), frame.bottom);
        }
        if (label != null) {
            // Lowering the baseline by a third of the text size brings the centred text near the
            // frame's middle.
            c.drawText(label, frame.centerX(), frame.centerY() + textPaint.getTextSize() / 3, textPaint);
        }
    }

    private void drawHandle(Canvas c, Bitmap icon, float x, float y) {
        // A missing or recycled icon falls back to an 8 px dot in the handle colour.
        if (icon != null && !icon.isRecycled()) {
            c.drawBitmap(icon, x - icon.getWidth() / 2.0f, y - icon.getHeight() / 2.0f, null);
        } else {
            c.drawCircle(x, y, 8.0f, handlePaint);
        }
    }
}
