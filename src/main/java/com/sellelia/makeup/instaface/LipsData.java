/*
 * Holds the mouth outline and the cheek anchors in screen coordinates, and draws the three lip
 * layers from them. setLandmarks maps the detected points through the view's photo matrix.
 * updateMatrix carries the points and the blusher layers along on pan and zoom. drawAllLayers maps
 * everything back to photo pixels. A session runs selectItem, then strip picks, opacity changes
 * and touches, and ends with applySelection or finishEdit; setLipColor, setTeethWhiten and
 * setBlusher write values without a session or a redraw.
 */
package com.sellelia.makeup.instaface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.sellelia.makeup.instaface.libapi.AppUtil;
import com.sellelia.makeup.instaface.libapi.BitmapHelper;
import com.sellelia.makeup.instaface.libapi.MyData;

/**
 * The lips editor: 1 lip colour (a Helpers.lipColors tint over the lips, outer lip line 48-59
 * less the mouth opening 60-67), 2 teeth whitening (the mouth opening lightened) and 3 blusher
 * (a face_blusher texture on both cheeks, mirrored for the second). Layers are edited in place;
 * selectItem keeps a backup that applySelection(false) puts back.
 */
public class LipsData {

	private MainViewForAll view;
	// landmarks 48-67 (x, y), screen coordinates
	public float[] mouthPoints = null;
	// per cheek: the jaw point (2 and 14) and the nostril (31 and 35), screen coordinates
	public float[] cheekPoints = null;
	/**
	 * The photo matrix the stored points were last mapped with; updateMatrix measures from it, so
	 * setLandmarks must run first.
	 */
	private Matrix savedMatrix = null;

	private int selectedType = -1;
	private boolean touchEnabled = false;
	/**
	 * 0 no finger, 1 one finger down, 2 a second finger arrived; only mode 1 moves anything.
	 */
	private int touchMode = 0;
	private float lastX, lastY;

	// lip colour index (-1 = none) and colour, strengths 0..255, blusher path and index (0 = none)
	private int lipColorId = -1, lipColor = Color.WHITE, lipAlpha = 125, teethAlpha = 0;
	private String blusherPath = null;
	private int blusherId = -1, blusherAlpha = 125;
	/**
	 * Filled by selectItem in the order lipColorId, lipColor, lipAlpha, teethAlpha, blusherId,
	 * blusherAlpha; applySelection reads the same indices back.
	 */
	private int[] backupValues = new int[6];
	private String backupPath = null;
	private float[] backupMouth = null;

	private MainViewForAssarys blushLeft = new MainViewForAssarys();
	private MainViewForAssarys blushRight = new MainViewForAssarys();
	/**
	 * Snapshots share bitmaps with the live layers and follow pan and zoom, so a cancel puts them
	 * back at the current screen spot.
	 */
	private MainViewForAssarys backupLeft = new MainViewForAssarys();
	private MainViewForAssarys backupRight = new MainViewForAssarys();

	private Paint lipPaint = new Paint();
	private Paint teethPaint = new Paint();

	public LipsData(MainViewForAll view) {
		this.view = view;
		lipPaint.setAntiAlias(true);
		teethPaint.setAntiAlias(true);
		// SCREEN with white only lightens what lies under the opening, so teethAlpha sets how
		// strongly the teeth whiten.
		teethPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		blushLeft.setTouchOptions(false, true, true);
		blushLeft.setTransformOptions(true, false, true);
		blushRight.setTouchOptions(false, true, true);
		blushRight.setTransformOptions(true, false, true);
		release();
	}

	public void release() {
		try {
			lipColorId = -1;
			lipColor = Color.WHITE;
			lipAlpha = 125;
			teethAlpha = 0;
			blusherPath = null;
			blusherId = -1;
			blusherAlpha = 125;
			blushLeft.release();
			blushRight.release();
			// Needed because the layers' own release leaves their alpha as it was.
			blushLeft.setAlpha(blusherAlpha);
			blushRight.setAlpha(blusherAlpha);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getLipColor() {
		return lipColor;
	}

	public Bitmap getBlusherBitmap() {
		return blushLeft.getBitmap();
	}

	public void draw(Canvas canvas) {
		try {
			drawMouth(canvas, mouthPoints);
			if (!blushLeft.isEmpty()) {
				blushLeft.draw(canvas);
				blushRight.draw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawAllLayers(Canvas canvas) {
		try {
			Matrix inverse = new Matrix();
			view.getPhotoMatrix().invert(inverse);
			if (mouthPoints != null) {
				// Cloned so the points used by draw and handleTouch stay in screen coordinates.
				float[] photoPoints = mouthPoints.clone();
				inverse.mapPoints(photoPoints);
				drawMouth(canvas, photoPoints);
			}
			if (!blushLeft.isEmpty()) {
				blushLeft.drawAdjusted(canvas, inverse);
				blushRight.drawAdjusted(canvas, inverse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void drawMouth(Canvas canvas, float[] p) {
		if (p == null) {
			return;
		}
		Path inner = pathOf(p, 12, 20);
		if (lipColorId >= 0 && lipAlpha > 0) {
			// With EVEN_ODD fill, the inner loop of points 12-19 added to the outer one is left
			// unpainted.
			Path lips = pathOf(p, 0, 12);
			lips.addPath(inner);
			lips.setFillType(Path.FillType.EVEN_ODD);
			lipPaint.setColor(lipColor);
			// setAlpha must follow setColor, which replaces the paint's alpha with the colour's
			// own.
			lipPaint.setAlpha(lipAlpha);
			canvas.drawPath(lips, lipPaint);
		}
		if (teethAlpha > 0) {
			teethPaint.setColor(Color.WHITE);
			teethPaint.setAlpha(teethAlpha);
			canvas.drawPath(inner, teethPaint);
		}
	}

	// closed path through points from..to-1
	private Path pathOf(float[] p, int from, int to) {
		Path path = new Path();
		path.moveTo(p[from * 2], p[from * 2 + 1]);
		for (int i = from + 1; i < to; i++) {
			path.lineTo(p[i * 2], p[i * 2 + 1]);
		}
		path.close();
		return path;
	}

	/** Selects sub-tool 1, 2 or 3; x is its slider percent, y its selected item. */
	public Point selectItem(int type) {
		Point point = new Point();
		selectedType = type;
		backupValues[0] = lipColorId;
		backupValues[1] = lipColor;
		backupValues[2] = lipAlpha;
		backupValues[3] = teethAlpha;
		backupValues[4] = blusherId;
		backupValues[5] = blusherAlpha;
		backupPath = blusherPath;
		// Cloned so lip drags during the session leave the backup untouched.
		backupMouth = mouthPoints == null ? null : mouthPoints.clone();
		backupLeft.copyFrom(blushLeft);
		backupRight.copyFrom(blushRight);

		// Integer division both ways: lipAlpha 125 gives 12500 / 255 = 49, and setOpacity(49)
		// stores 49 * 255 / 100 = 124.
		point.x = (type == 1 ? lipAlpha : (type == 2 ? teethAlpha : blusherAlpha)) * 100 / 255;
		point.y = type == 1 ? lipColorId : (type == 3 ? blusherId : 0);
		view.invalidate();
		return point;
	}

	public void applyStripData(MainMakeupActivity.MainStrinData strinData) {
		try {
			if (selectedType == 1) {
				lipColorId = strinData.index;
				lipColor = strinData.colorValue;
			} else if (selectedType == 3) {
				// item 0 takes the blusher off
				blusherId = strinData.index;
				// With a null path, loadBlusher releases both layers.
				blusherPath = strinData.index == 0 ? null : strinData.path;
				loadBlusher();
			}
			view.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOpacity(int ptId, int percent) {
		int alpha = percent * 255 / 100;
		if (selectedType == 1) {
			lipAlpha = alpha;
		} else if (selectedType == 2) {
			teethAlpha = alpha;
		} else if (selectedType == 3) {
			blusherAlpha = alpha;
			blushLeft.setAlpha(alpha);
			blushRight.setAlpha(alpha);
		}
		view.invalidate();
	}

	public void setLipColor(int id, int val) {
		// An id at or past the end of lipColors leaves all three values unchanged.
		if (id < Helpers.lipColors.length) {
			lipColorId = id;
			lipColor = Helpers.lipColors[id];
			lipAlpha = val * 255 / 100;
		}
	}

	public void setTeethWhiten(int val) {
		teethAlpha = val * 255 / 100;
	}

	public void setBlusher(int tid, String path, int val) {
		try {
			blusherId = tid;
			blusherPath = path;
			blusherAlpha = val * 255 / 100;
			loadBlusher();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadBlusher() {
		if (blusherPath == null) {
			blushLeft.release();
			blushRight.release();
			return;
		}
		Bitmap bitmap = MyData.getBitmapPath(blusherPath, 1);
		blushLeft.setBitmap(bitmap, false);
		blushRight.setBitmap(BitmapHelper.getFlipBitmap(bitmap, 1), false);
		// Placed from the landmarks only once; afterwards a new texture keeps the bounds the user
		// set, since release leaves bounds alone.
		if (!blushLeft.isPositioned()) {
			// Offset 0 reads jaw 2 and nostril 31, offset 4 nostril 35 and jaw 14.
			placeCheek(blushLeft, 0, bitmap);
			placeCheek(blushRight, 4, bitmap);
		}
		blushLeft.setAlpha(blusherAlpha);
		blushRight.setAlpha(blusherAlpha);
	}

	// Centred between the jaw point and the nostril, as wide as their distance.
	private void placeCheek(MainViewForAssarys layer, int i, Bitmap bitmap) {
		float[] p = cheekPoints;
		float w = AppUtil.spacing(p[i], p[i + 1], p[i + 2], p[i + 3]);
		// Keeps the texture's aspect: w 100 with a 200x100 bitmap gives h 50.
		float h = w * bitmap.getHeight() / bitmap.getWidth();
		float cx = (p[i] + p[i + 2]) / 2;
		float cy = (p[i + 1] + p[i + 3]) / 2;
		layer.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
	}

	public void setLandmarks(float[] p) {
		try {
			// p holds x, y pairs, so landmark 48 starts at index 96 and the 20 mouth points take
			// 40 floats.
			mouthPoints = new float[40];
			System.arraycopy(p, 96, mouthPoints, 0, 40);
			cheekPoints = new float[] { p[4], p[5], p[62], p[63], p[70], p[71], p[28], p[29] };
			savedMatrix = new Matrix(view.getPhotoMatrix());
			savedMatrix.mapPoints(mouthPoints);
			savedMatrix.mapPoints(cheekPoints);
			resetState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMatrix(final Matrix toMatrix) {
		try {
			blushLeft.updateMatrix(savedMatrix, toMatrix);
			blushRight.updateMatrix(savedMatrix, toMatrix);
			backupLeft.updateMatrix(savedMatrix, toMatrix);
			backupRight.updateMatrix(savedMatrix, toMatrix);

			Matrix inverse = new Matrix();
			savedMatrix.invert(inverse);
			// Inverse of the old matrix, then the new one: with the old one identity and the new
			// one a 2x scale, (50, 40) becomes (100, 80).
			inverse.postConcat(toMatrix);
			inverse.mapPoints(mouthPoints);
			inverse.mapPoints(cheekPoints);
			if (backupMouth != null) {
				inverse.mapPoints(backupMouth);
			}
			savedMatrix = new Matrix(toMatrix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetState() {
		selectedType = -1;
		touchEnabled = false;
		touchMode = 0;
	}

	public void setDragEnabled(boolean value) {
		touchEnabled = value;
		if (selectedType == 3) {
			blushLeft.setTouchEnabled(value);
			blushRight.setTouchEnabled(value);
		}
		view.invalidate();
	}

	public void applySelection(boolean commit) {
		try {
			// Only a cancel with an open selection restores; a commit keeps the edited values.
			if (!commit && selectedType != -1) {
				lipColorId = backupValues[0];
				lipColor = backupValues[1];
				lipAlpha = backupValues[2];
				teethAlpha = backupValues[3];
				blusherId = backupValues[4];
				blusherAlpha = backupValues[5];
				// The path returns without a reload, since restoreFrom already brings back the
				// earlier bitmaps.
				blusherPath = backupPath;
				if (backupMouth != null) {
					mouthPoints = backupMouth;
				}
				blushLeft.restoreFrom(backupLeft);
				blushRight.restoreFrom(backupRight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the selection ends and touch turns off even when the restore throws.
		selectedType = -1;
		touchEnabled = false;
		blushLeft.setTouchEnabled(false);
		blushRight.setTouchEnabled(false);
		view.invalidate();
	}

	public void finishEdit(boolean isApply) {
		if (selectedType != -1) {
			applySelection(isApply);
		}
		if (isApply) {
			// Only a commit writes view.bitmap into slot 2.
			Helpers.nativeSetPhoto(view.bitmap, 2);
		}
	}

	/** Fine-tune: the blusher layers take the touches; for the lip colour a drag moves the lips. */
	public void handleTouch(MotionEvent event) {
		try {
			float x = event.getX(), y = event.getY();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchMode = 1;
				lastX = x;
				lastY = y;
				if (touchEnabled && selectedType == 3) {
					blushLeft.onTouchDown(x, y);
					// The left layer is tried first; the right one only when the left caught no
					// drag or resize, so one touch moves one layer.
					if (!blushLeft.isDragging() && !blushLeft.isResizing()) {
						blushRight.onTouchDown(x, y);
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// After a second finger, nothing moves until every finger lifts.
				touchMode = 2;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1 && selectedType == 3) {
					blushLeft.onTouchMove(x, y);
					blushRight.onTouchMove(x, y);
				} else if (touchMode == 1 && touchEnabled && selectedType == 1 && mouthPoints != null) {
					// Shifts every point by the step since the last event, so the outline moves
					// without changing shape.
					for (int i = 0; i < mouthPoints.length; i += 2) {
						mouthPoints[i] += x - lastX;
						mouthPoints[i + 1] += y - lastY;
					}
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				blushLeft.onTouchUp();
				blushRight.onTouchUp();
				touchMode = 0;
				break;
			}
			view.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
