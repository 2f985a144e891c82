package com.sellelia.makeup.instaface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.prinotra.android.BestieCam.NativeFunc;

/**
 * Face retouch of the makeup editor (mode 15): 1 smooth and 2 whiten (native procBeautySkin with
 * smoothing strength and whitening level), 4 face shape (the jaw pulled toward the face's middle
 * with procImageSlim), 5 slim (drag from where the finger goes down to where it comes up) and 6
 * blemish (drag a clean patch of skin onto the blemish; the slider sets the brush). The native
 * side works on the editor's working copy (slot 2), which Done keeps and Cancel drops.
 */
public class ApplyBeautFace {

	private MainViewForAll mainView;

	private int selectedType = -1;
	// Slider value per tool; for 6 it is the brush size.
	private int[] values = {0, 0, 0, 0, 0, 0, 50};
	private int startValue;

	// 68 landmarks in photo coordinates.
	private float[] landmarks = null;

	// Screen points of the running one-finger touch, null when none.
	private PointF touchDown = null;
	private PointF touchNow = new PointF();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ApplyBeautFace(MainViewForAll mainView) {
		this.mainView = mainView;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(0xFFFFFFFF);
	}

	public void setLandmarks(float[] points) {
		landmarks = points.clone();
	}

	public void resetState() {
		selectedType = -1;
		touchDown = null;
	}

	public Point selectItem(int type) {
		selectedType = type;
		startValue = values[type];
		return new Point(values[type], 0);
	}

	// The face tools have no layer to move.
	public void setDragEnabled(boolean enabled) {
	}

	// No face tool lists items (only tool 3 would, and no tab opens it).
	public void applyStripData(MainMakeupActivity.MainStrinData data) {
	}

	public void setOpacity(int ptId, int value) {
		if (selectedType == -1) return;
		values[selectedType] = value;
		if (selectedType != 1 && selectedType != 2 && selectedType != 4) return;
		try {
			// Start again from the image the editor opened with, so strengths don't add up.
			Bitmap photo = mainView.bitmap;
			Helpers.nativeGetPhoto(photo, 1);
			Helpers.nativeSetPhoto(photo, 2);
			if (selectedType == 1) {
				NativeFunc.procBeautySkin(2, value, 0);
			} else if (selectedType == 2) {
				NativeFunc.procBeautySkin(2, 0, value);
			} else if (landmarks != null) {
				// Jaw points 3-5 and 11-13 move toward the nose line by up to a tenth of their
				// distance to it.
				float middle = landmarks[27 * 2];
				for (int i : new int[]{3, 4, 5, 11, 12, 13}) {
					float x = landmarks[i * 2], y = landmarks[i * 2 + 1];
					NativeFunc.procImageSlim(2, (int) x, (int) y, (int) (x + (middle - x) * value / 1000f), (int) y);
				}
			}
			showWork();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void applySelection(boolean accept) {
		if (selectedType == -1) return;
		if (!accept) {
			values[selectedType] = startValue;
			// The dropped work leaves the screen: back to the photo the sub-tool started from.
			Helpers.nativeGetPhoto(mainView.bitmap, 1);
			mainView.invalidate();
		}
		startValue = values[selectedType];
	}

	public void finishEdit(boolean accept) {
		applySelection(accept);
		resetState();
	}

	// A zoom or pan moves the photo under a running touch, so that touch is dropped.
	public void updateMatrix(Matrix matrix) {
		touchDown = null;
	}

	public void draw(Canvas canvas) {
		if (touchDown == null) return;
		if (selectedType == 5) {
			canvas.drawLine(touchDown.x, touchDown.y, touchNow.x, touchNow.y, paint);
		}
		canvas.drawCircle(touchNow.x, touchNow.y, brushRadius() * mainView.getMatrixScale(mainView.getPhotoMatrix()), paint);
	}

	public void handleTouch(MotionEvent event) {
		if (selectedType != 5 && selectedType != 6) return;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchDown = new PointF(event.getX(), event.getY());
				touchNow.set(touchDown);
				break;
			case MotionEvent.ACTION_MOVE:
				touchNow.set(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				touchDown = null;
				break;
			case MotionEvent.ACTION_UP:
				if (touchDown != null) {
					touchNow.set(event.getX(), event.getY());
					retouch();
				}
				touchDown = null;
				break;
		}
		mainView.invalidate();
	}

	// Brush radius in photo pixels: 1% to 5% of the photo's width.
	private float brushRadius() {
		return mainView.bitmap.getWidth() * (1 + values[6] * 4 / 100f) / 100f;
	}

	private void retouch() {
		try {
			float[] pts = {touchDown.x, touchDown.y, touchNow.x, touchNow.y};
			Matrix toPhoto = new Matrix();
			mainView.getPhotoMatrix().invert(toPhoto);
			toPhoto.mapPoints(pts);
			if (selectedType == 5) {
				NativeFunc.procImageSlim(2, (int) pts[0], (int) pts[1], (int) pts[2], (int) pts[3]);
			} else {
				// The patch under the finger's start goes, as ARGB bytes, onto the drop point.
				Bitmap photo = mainView.bitmap;
				int r = Math.max(1, (int) brushRadius());
				int left = Math.max(0, Math.min((int) pts[0] - r, photo.getWidth() - 2 * r));
				int top = Math.max(0, Math.min((int) pts[1] - r, photo.getHeight() - 2 * r));
				int w = Math.min(2 * r, photo.getWidth()), h = Math.min(2 * r, photo.getHeight());
				int[] patch = new int[w * h];
				photo.getPixels(patch, 0, w, left, top, w, h);
				byte[] bytes = new byte[patch.length * 4];
				for (int i = 0; i < patch.length; i++) {
					bytes[i * 4] = (byte) (patch[i] >>> 24);
					bytes[i * 4 + 1] = (byte) (patch[i] >> 16);
					bytes[i * 4 + 2] = (byte) (patch[i] >> 8);
					bytes[i * 4 + 3] = (byte) patch[i];
				}
				NativeFunc.procImageHeal(2, 100, (int) pts[2], (int) pts[3], w, h, bytes);
			}
			showWork();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Shows the working copy.
	private void showWork() {
		Helpers.nativeGetPhoto(mainView.bitmap, 2);
		mainView.invalidate();
	}
}
