package com.sellelia.makeup.instaface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One movable overlay of the makeup layers (an eye layer, a cosplay layer, an accessory): a bitmap,
 * or a stack of bitmaps each with its own alpha, drawn into bounds given in view coordinates and
 * turned by a rotation about their centre. While touch is enabled it shows a frame with a resize
 * handle (bottom right) and, when rotation is allowed, a rotate handle (top right), and follows
 * drags. The layer never recycles a bitmap: copies of a layer share the same bitmaps, and the
 * editors that load them free them.
 *
 * The three editors that use it name some calls differently; each such name is listed beside the
 * call it stands for.
 */
public class MainViewForAssarys {
	private static final float HANDLE = 30f;

	private Bitmap bitmap = null;
	private Bitmap[] bitmaps = null;
	private int[] alphas = null;
	private final RectF bounds = new RectF();
	private float rotation = 0f;
	private int alpha = 255;
	private boolean positioned = false;

	private boolean movable = true, resizable = true, rotatable = false, showFrame = true;
	private boolean touchEnabled = false;
	private boolean dragging = false, resizing = false, rotating = false;
	private float lastX, lastY;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MainViewForAssarys() {
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2f);
		framePaint.setColor(Color.WHITE);
	}

	/** (fixed, movable, resizable): a fixed layer takes no drag at all. */
	public void setTouchOptions(boolean fixed, boolean movable, boolean resizable) {
		this.movable = !fixed && movable;
		this.resizable = !fixed && resizable;
	}

	public void setModeFlags(boolean fixed, boolean movable, boolean resizable) {
		setTouchOptions(fixed, movable, resizable);
	}

	public void setOptions(boolean fixed, boolean movable, boolean resizable) {
		setTouchOptions(fixed, movable, resizable);
	}

	/** (showFrame, rotatable, keepRatio): the frame and handles show while touch is enabled. */
	public void setTransformOptions(boolean showFrame, boolean rotatable, boolean keepRatio) {
		this.showFrame = showFrame;
		this.rotatable = rotatable;
	}

	public void setEditFlags(boolean showFrame, boolean rotatable, boolean keepRatio) {
		setTransformOptions(showFrame, rotatable, keepRatio);
	}

	public void setHandleOptions(boolean showFrame, boolean rotatable, boolean keepRatio) {
		setTransformOptions(showFrame, rotatable, keepRatio);
	}

	/** 0 to 255. */
	public void setAlpha(int value) {
		alpha = Math.max(0, Math.min(255, value));
	}

	public void setOpacity(int value) {
		setAlpha(value);
	}

	public int getAlpha() {
		return alpha;
	}

	public int getOpacity() {
		return alpha;
	}

	/** recycleOld frees the bitmap shown so far, when it is another one. */
	public void setBitmap(Bitmap bmp, boolean recycleOld) {
		if (recycleOld && bitmap != null && bitmap != bmp && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = bmp;
		bitmaps = null;
		alphas = null;
	}

	/** A stack drawn bottom first, each with its alpha; the caller's arrays are kept, not copied. */
	public void setBitmaps(Bitmap[] bmps, int[] layerAlphas) {
		bitmap = null;
		bitmaps = bmps;
		alphas = layerAlphas;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isEmpty() {
		if (bitmap != null) {
			return false;
		}
		if (bitmaps != null) {
			for (Bitmap b : bitmaps) {
				if (b != null) return false;
			}
		}
		return true;
	}

	/** True once bounds have been set. */
	public boolean isPositioned() {
		return positioned;
	}

	public void setBounds(float left, float top, float right, float bottom) {
		bounds.set(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
		positioned = true;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public float getLeft() {
		return bounds.left;
	}

	public float getTop() {
		return bounds.top;
	}

	public float getRight() {
		return bounds.right;
	}

	public float getBottom() {
		return bounds.bottom;
	}

	/** Takes the other layer's content, placement and alpha (not its options). */
	public void copyFrom(MainViewForAssarys other) {
		bitmap = other.bitmap;
		bitmaps = other.bitmaps;
		alphas = other.alphas;
		bounds.set(other.bounds);
		rotation = other.rotation;
		alpha = other.alpha;
		positioned = other.positioned;
	}

	public void restoreFrom(MainViewForAssarys other) {
		copyFrom(other);
	}

	public void applyFrom(MainViewForAssarys other) {
		copyFrom(other);
	}

	public void loadFrom(MainViewForAssarys other) {
		copyFrom(other);
	}

	/**
	 * Drops the content (without recycling) and ends any gesture. The placement and alpha stay, so
	 * the next content shows where and as strongly as the layer's last one.
	 */
	public void release() {
		bitmap = null;
		bitmaps = null;
		alphas = null;
		dragging = resizing = rotating = false;
	}

	public void clear() {
		release();
	}

	public void reset() {
		release();
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
		if (!enabled) {
			dragging = resizing = rotating = false;
		}
	}

	public void setDragEnabled(boolean enabled) {
		setTouchEnabled(enabled);
	}

	public void setSelected(boolean selected) {
		setTouchEnabled(selected);
	}

	public void draw(Canvas canvas) {
		if (isEmpty() || !positioned) {
			return;
		}
		drawContent(canvas);
		if (touchEnabled && showFrame) {
			canvas.save();
			canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
			canvas.drawRect(bounds, framePaint);
			canvas.drawCircle(bounds.right, bounds.bottom, HANDLE / 2, framePaint);
			if (rotatable) {
				canvas.drawCircle(bounds.right, bounds.top, HANDLE / 2, framePaint);
			}
			canvas.restore();
		}
	}

	/** Draws into the photo itself: inverse maps view coordinates to photo pixels. No frame. */
	public void drawAdjusted(Canvas canvas, Matrix inverse) {
		if (isEmpty() || !positioned) {
			return;
		}
		canvas.save();
		canvas.concat(inverse);
		drawContent(canvas);
		canvas.restore();
	}

	public void drawToPhoto(Canvas canvas, Matrix inverse) {
		drawAdjusted(canvas, inverse);
	}

	public void drawWithMatrix(Canvas canvas, Matrix inverse) {
		drawAdjusted(canvas, inverse);
	}

	private void drawContent(Canvas canvas) {
		canvas.save();
		canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
		if (bitmap != null && !bitmap.isRecycled()) {
			paint.setAlpha(alpha);
			canvas.drawBitmap(bitmap, null, bounds, paint);
		} else if (bitmaps != null) {
			for (int i = 0; i < bitmaps.length; i++) {
				if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
					paint.setAlpha(alphas != null && i < alphas.length ? Math.max(0, Math.min(255, alphas[i])) : alpha);
					canvas.drawBitmap(bitmaps[i], null, bounds, paint);
				}
			}
		}
		canvas.restore();
	}

	/** Moves the placement from the old photo matrix to the new one (pan and zoom). */
	public void updateMatrix(Matrix from, Matrix to) {
		if (from == null || to == null || !positioned) {
			return;
		}
		Matrix change = new Matrix();
		if (!from.invert(change)) {
			return;
		}
		change.postConcat(to);
		change.mapRect(bounds);
	}

	public void onTouchDown(float x, float y) {
		dragging = resizing = rotating = false;
		if (!touchEnabled || !positioned || isEmpty()) {
			return;
		}
		float[] p = {x, y};
		Matrix unrotate = new Matrix();
		unrotate.setRotate(-rotation, bounds.centerX(), bounds.centerY());
		unrotate.mapPoints(p);
		if (resizable && Math.hypot(p[0] - bounds.right, p[1] - bounds.bottom) <= HANDLE) {
			resizing = true;
		} else if (rotatable && Math.hypot(p[0] - bounds.right, p[1] - bounds.top) <= HANDLE) {
			rotating = true;
		} else if (movable && bounds.contains(p[0], p[1])) {
			dragging = true;
		}
		lastX = x;
		lastY = y;
	}

	public void onTouchMove(float x, float y) {
		float cx = bounds.centerX(), cy = bounds.centerY();
		if (dragging) {
			bounds.offset(x - lastX, y - lastY);
		} else if (resizing) {
			double before = Math.hypot(lastX - cx, lastY - cy);
			double after = Math.hypot(x - cx, y - cy);
			if (before > 1 && after > 1) {
				float s = (float) (after / before);
				float hw = bounds.width() / 2 * s, hh = bounds.height() / 2 * s;
				bounds.set(cx - hw, cy - hh, cx + hw, cy + hh);
			}
		} else if (rotating) {
			rotation += (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
		}
		lastX = x;
		lastY = y;
	}

	public void onTouchUp() {
		dragging = resizing = rotating = false;
	}

	public boolean isDragging() {
		return dragging;
	}

	public boolean isResizing() {
		return resizing;
	}

	public boolean isRotating() {
		return rotating;
	}
}
