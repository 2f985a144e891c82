/*
 * Places eye makeup layers over a photo as left/right pairs (eye parts, shadow and eyeball), where
 * each right half uses the bitmap returned by BitmapHelper.getFlipBitmap, and runs an eye-enlarge
 * pixel warp. setLandmarks must run first: it builds the 16-float facePoints, sets the eyeball
 * boxes and, through saveState, moves facePoints into view coordinates and records savedMatrix. A
 * layer is then chosen with selectItem, filled by setEyeLayer, applyStripData or loadEyeImage,
 * tuned by setOpacity and touch input, and closed by finishEdit or applySelection, which either
 * keep it or restore the snapshot taken at selection. updateMatrix keeps every layer and
 * facePoints in step when the photo matrix changes.
 */
package com.sellelia.makeup.instaface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.sellelia.makeup.instaface.libapi.AppUtil;
import com.sellelia.makeup.instaface.libapi.BitmapHelper;
import com.sellelia.makeup.instaface.libapi.MyData;

/**
 * Layer types map to storage slots through getEyeId: 5 to 0, 4 to 1, 1 to 2, 3 to 3 and 2 to 4.
 * The per-slot arrays below are indexed by that slot, so only indexes 0 to 4 are reached.
 */
public class EyesData {

	private MainViewForAll view;
	/**
	 * 0 when no finger is down, 1 for a single-finger drag and 2 once a second pointer lands; only
	 * 1 lets moves through.
	 */
	private int touchMode = 0;
	public float[] facePoints = null;
	public boolean pointsMapped = false;
	// 4 shadow, 5 eyeball, other values select an eye layer
	private int selectedEye = -1;
	/**
	 * Passed to MyData.getBitmapPath for the visible bitmaps; setLandmarks sets it to 1 or 2 from
	 * the eye width. The bitmaps used only to measure placement are always loaded with 1.
	 */
	private int imageType = 1;

	private boolean touchEnabled = false;
	private boolean ready = true;
	private Paint paint;
	private PointF lastTouch = new PointF();

	/**
	 * Null until saveState runs. After that it is the photo matrix under which facePoints were
	 * last mapped, so updateMatrix can undo it before applying the new one.
	 */
	private Matrix savedMatrix = null;

	/**
	 * All eye-part slots are shown through this one pair: it takes the whole eyeBitmaps /
	 * eyeFlipBitmaps arrays with eyeAlpha, not a single bitmap.
	 */
	private MainViewForAssarys eyeLeft = new MainViewForAssarys();
	private MainViewForAssarys eyeRight = new MainViewForAssarys();

	/**
	 * Item id, position and alpha (0 to 255) per slot; -1 marks an unset id or position.
	 */
	private int eyeItemIds[] = new int[10];
	private int eyeY[] = new int[10];
	private int eyeAlpha[] = new int[10];
	private String eyePaths[] = new String[10];
	private Bitmap eyeBitmaps[] = new Bitmap[10];
	private Bitmap eyeFlipBitmaps[] = new Bitmap[10];

	private MainViewForAssarys shadowLeft = new MainViewForAssarys();
	private MainViewForAssarys shadowRight = new MainViewForAssarys();

	private MainViewForAssarys eyeballLeft = new MainViewForAssarys();
	private MainViewForAssarys eyeballRight = new MainViewForAssarys();

	/**
	 * Copies of the selected pair taken by selectItem; restoreBackup writes them back on cancel,
	 * and a commit releases them.
	 */
	private MainViewForAssarys backupLeft = new MainViewForAssarys();
	private MainViewForAssarys backupRight = new MainViewForAssarys();
	/**
	 * Holds id, position and alpha of the selected slot, in that order, as read back by
	 * restoreBackup.
	 */
	private int backupValues[] = new int[3];
	private String backupPath = null;

	public EyesData(MainViewForAll view) {
		this.view = view;
		init();
	}

	/**
	 * Defaults every layer to alpha 125 of 255. The eyeball pair differs from the other pairs only
	 * in the second transform option.
	 */
	public void init() {

		touchMode = 0;

		eyeLeft.setTouchOptions(false, true, true);
		eyeLeft.setTransformOptions(true, false, true);
		eyeLeft.setAlpha(125);

		eyeRight.setTouchOptions(false, true, true);
		eyeRight.setTransformOptions(true, false, true);
		eyeRight.setAlpha(125);

		eyeballLeft.setTouchOptions(false, true, true);
		eyeballLeft.setTransformOptions(true, true, true);
		eyeballLeft.setAlpha(125);

		eyeballRight.setTouchOptions(false, true, true);
		eyeballRight.setTransformOptions(true, true, true);
		eyeballRight.setAlpha(125);

		shadowLeft.setTouchOptions(false, true, true);
		shadowLeft.setTransformOptions(true, false, true);
		shadowLeft.setAlpha(125);

		shadowRight.setTouchOptions(false, true, true);
		shadowRight.setTransformOptions(true, false, true);
		shadowRight.setAlpha(125);

		// Clears all ten slots, although only 0 to 4 are used.
		int cnt = 0;
		for (cnt = 0; cnt < 10; cnt++) {
			eyeItemIds[cnt] = eyeY[cnt] = -1;
			eyeAlpha[cnt] = 125;
			eyeBitmaps[cnt] = null;
			eyeFlipBitmaps[cnt] = null;
		}

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	/**
	 * Frees the eyeball and shadow bitmaps and every slot bitmap, then resets their alpha to 125.
	 * The eye pair's placement and pointsMapped are left as they are.
	 */
	public void release() {

		try {
			eyeballLeft.release();
			eyeballLeft.setAlpha(125);
			eyeballRight.release();
			eyeballRight.setAlpha(125);

			shadowLeft.release();
			shadowLeft.setAlpha(125);
			shadowRight.release();
			shadowRight.setAlpha(125);

			int cnt = 0;
			for (cnt = 0; cnt < 10; cnt++) {
				eyeItemIds[cnt] = eyeY[cnt] = -1;
				eyeAlpha[cnt] = 125;
				if (eyeBitmaps[cnt] != null) {
					eyeBitmaps[cnt].recycle();
					eyeFlipBitmaps[cnt].recycle();
				}
				eyeBitmaps[cnt] = null;
				eyeFlipBitmaps[cnt] = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void draw(Canvas canvas) {
		try {

			// The right eyeball and shadow are drawn only when their left partner has content. Eyes
			// are drawn last, so they sit on top.
			if (!eyeballLeft.isEmpty()) {
				// draw eyeball
				eyeballLeft.draw(canvas);
				eyeballRight.draw(canvas);
			}
			if (!shadowLeft.isEmpty()) {
				// draw shadow
				shadowLeft.draw(canvas);
				shadowRight.draw(canvas);
			}
			// draw eye
			eyeLeft.draw(canvas);
			eyeRight.draw(canvas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Point selectItem(int layerType) {
		Point point = new Point();
		try {
			// Selecting a layer also snapshots its values and its left/right state, so
			// applySelection can put them back on cancel.
			selectedEye = layerType;
			int eyeType = getEyeId(layerType);
			backupValues[0] = eyeItemIds[eyeType];
			backupValues[1] = eyeY[eyeType];
			backupValues[2] = eyeAlpha[eyeType];
			backupPath = eyePaths[eyeType];
			if (selectedEye == 4) {
				backupLeft.copyFrom(shadowLeft);
				backupRight.copyFrom(shadowRight);
			} else if (selectedEye == 5) {
				backupLeft.copyFrom(eyeballLeft);
				backupRight.copyFrom(eyeballRight);
			} else {
				backupLeft.copyFrom(eyeLeft);
				backupRight.copyFrom(eyeRight);
			}

			// set seek to alpha
			double progreess = eyeAlpha[eyeType];
			// Converts 0 to 255 into a 0 to 100 seek position; the default 125 gives 125 / 255 *
			// 100 = 49.0, so 49.
			progreess /= 255;
			progreess *= 100;
			point.x = (int) progreess;
			// point.y carries eyeItemIds, which setEyeLayer fills from its itemId argument and
			// applyStripData fills from the chosen value.
			point.y = eyeItemIds[eyeType];
			// invalidate view
			view.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return point;
	}

	/**
	 * Slot 2 is where getEyeId stores layer type 1.
	 */
	public Bitmap getEyelineBitmap() {
		return eyeBitmaps[2];
	}

	/**
	 * Slot 4 holds layer type 2.
	 */
	public Bitmap getEyelashBitmap() {
		return eyeBitmaps[4];
	}

	/**
	 * Slot 3 holds layer type 3.
	 */
	public Bitmap getEyelidBitmap() {
		return eyeBitmaps[3];
	}

	/**
	 * Only the left half is returned; the right half is its flipped copy.
	 */
	public Bitmap getEyeshadowBitmap() {
		return shadowLeft.getBitmap();
	}

	public Bitmap getEyeballBitmap() {
		return eyeballLeft.getBitmap();
	}

	/**
	 * Fits a template bitmap over each eye and writes its box and rotation into left and right.
	 * points are first taken into photo coordinates. Then the template's eye width is scaled to
	 * the measured eye width, and its height is stretched by how far the midpoint at indexes 2/3
	 * lies from the eye centre compared with the template.
	 */
	private void mapFacePoints(Bitmap bitmap, float[] points, MainViewForAssarys left, MainViewForAssarys right) {
		try {

			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			// the points are mapped into photo coordinates in place and mapped back at the end
			float[] thisFacePoints = points;
			Matrix tempInvert = new Matrix();
			view.getPhotoMatrix().invert(tempInvert);
			tempInvert.mapPoints(thisFacePoints);

			float leftEye[] = { 81, 112, 178, 80, 275, 125, 172, 141 };
			float maskLeftEye[] = { 111, 132, 207, 100, 305, 146, 203, 161 };

			// Wider bitmaps use the second set of template points.
			if (bitmap.getWidth() >= 400) {
				leftEye = maskLeftEye;
			}

			// The template's eye centre is the midpoint of its points 0/1 and 4/5; the measured
			// centre is found the same way from the face points.
			float maskCenterOriginX = (leftEye[0] + leftEye[4]) / 2;
			float maskCenterOriginY = (leftEye[1] + leftEye[5]) / 2;
			float cfpCenterX = (thisFacePoints[0] + thisFacePoints[4]) / 2;
			float cfpCenterY = (thisFacePoints[1] + thisFacePoints[5]) / 2;
			// Example: an eye 100 px wide against a template span of 200 gives widthScale 0.5, so
			// the box comes out at half the bitmap width.
			float widthScale = AppUtil.spacing(thisFacePoints[0], thisFacePoints[1], thisFacePoints[4], thisFacePoints[5])
					/ AppUtil.spacing(leftEye[0], leftEye[1], leftEye[4], leftEye[5]);
			// Divided by widthScale, so scale2 is only the extra vertical stretch on top of the
			// uniform scale.
			float scale2 = AppUtil.spacing(thisFacePoints[2], thisFacePoints[3], cfpCenterX, cfpCenterY)
					/ AppUtil.spacing(leftEye[2], leftEye[3], maskCenterOriginX, maskCenterOriginY) / widthScale;
			float angle = AppUtil.rotation(thisFacePoints[0], thisFacePoints[1], thisFacePoints[4], thisFacePoints[5])
					- AppUtil.rotation(leftEye[0], leftEye[1], leftEye[4], leftEye[5]);
			// Puts the template centre on the eye centre: r - l equals bitmapWidth * widthScale
			// and b - t equals bitmapHeight * widthScale * scale2.
			float l = cfpCenterX - maskCenterOriginX * widthScale;
			float t = cfpCenterY - maskCenterOriginY * widthScale * scale2;
			float r = (bitmapWidth - maskCenterOriginX) * widthScale + cfpCenterX;
			float b = ((bitmapHeight - maskCenterOriginY) * widthScale) * scale2 + cfpCenterY;

			if (left != null) {
				float points2[] = { l, t, r, b };
				// Only the two corners are mapped back to view space; the rotation is set apart
				// from them.
				view.getPhotoMatrix().mapPoints(points2);
				left.setBounds(points2[0], points2[1], points2[2], points2[3]);
				left.setRotation(angle);
			}

			// The right eye repeats the fit with face points 8 to 15 and its own template.
			float rightEye[] = { 86, 128, 191, 83, 283, 114, 194, 144 };
			float maskRightEye[] = { 117, 148, 220, 103, 313, 135, 224, 164 };

			if (bitmap.getWidth() >= 400) {
				rightEye = maskRightEye;
			}

			maskCenterOriginX = (rightEye[0] + rightEye[4]) / 2;
			maskCenterOriginY = (rightEye[1] + rightEye[5]) / 2;
			cfpCenterX = (thisFacePoints[8] + thisFacePoints[12]) / 2;
			cfpCenterY = (thisFacePoints[9] + thisFacePoints[13]) / 2;
			widthScale = AppUtil.spacing(thisFacePoints[8], thisFacePoints[9], thisFacePoints[12], thisFacePoints[13])
					/ AppUtil.spacing(rightEye[0], rightEye[1], rightEye[4], rightEye[5]);
			scale2 = AppUtil.spacing(thisFacePoints[10], thisFacePoints[11], cfpCenterX, cfpCenterY)
					/ AppUtil.spacing(rightEye[2], rightEye[3], maskCenterOriginX, maskCenterOriginY) / widthScale;
			angle = AppUtil.rotation(thisFacePoints[8], thisFacePoints[9], thisFacePoints[12], thisFacePoints[13])
					- AppUtil.rotation(rightEye[0], rightEye[1], rightEye[4], rightEye[5]);
			l = cfpCenterX - maskCenterOriginX * widthScale;
			t = cfpCenterY - maskCenterOriginY * widthScale * scale2;
			r = (bitmapWidth - maskCenterOriginX) * widthScale + cfpCenterX;
			b = ((bitmapHeight - maskCenterOriginY) * widthScale) * scale2 + cfpCenterY;

			if (right != null) {
				float points2[] = { l, t, r, b };
				view.getPhotoMatrix().mapPoints(points2);
				right.setBounds(points2[0], points2[1], points2[2], points2[3]);
				right.setRotation(angle);
			}
			// update points
			view.getPhotoMatrix().mapPoints(points);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the selected layer from path without touching its stored id or alpha. Placement is
	 * computed only when the layer has none yet: the shadow checks its own position, and the eye
	 * parts share one placement that pointsMapped guards.
	 */
	public void loadEyeImage(String path) {
		try {
			if (selectedEye == 5) {
				// Eyeball
				Bitmap tempBitmap = MyData.getBitmapPath(path, imageType);
				eyeballLeft.setBitmap(tempBitmap, false);
				eyeballRight.setBitmap(BitmapHelper.getFlipBitmap(tempBitmap, 1), false);
			} else if (selectedEye == 4) {
				// Shadow
				if (!shadowLeft.isPositioned()) {
					// load curr bitmap and map
					Bitmap tempBitmap = MyData.getBitmapPath(path, 1);
					mapFacePoints(tempBitmap, facePoints, shadowLeft, shadowRight);
					tempBitmap.recycle();
				}

				Bitmap tempBitmap = MyData.getBitmapPath(path, imageType);
				shadowLeft.setBitmap(tempBitmap, false);
				shadowRight.setBitmap(BitmapHelper.getFlipBitmap(tempBitmap, 1), false);
			} else {
				// Eye
				if (!pointsMapped) {
					// load curr bitmap and map
					Bitmap tempBitmap = MyData.getBitmapPath(path, 1);
					mapFacePoints(tempBitmap, facePoints, eyeLeft, eyeRight);
					tempBitmap.recycle();
					pointsMapped = true;
				}

				eyeLeft.setBitmaps(eyeBitmaps, eyeAlpha);
				eyeRight.setBitmaps(eyeFlipBitmaps, eyeAlpha);

				// The old bitmaps of this slot are recycled before being replaced, so the pair
				// never keeps two images for one slot.
				int eyeType = getEyeId(selectedEye);
				if (eyeBitmaps[eyeType] != null) {
					eyeBitmaps[eyeType].recycle();
					eyeFlipBitmaps[eyeType].recycle();
				}
				Bitmap tempBitmap = MyData.getBitmapPath(path, imageType);
				eyeBitmaps[eyeType] = tempBitmap;
				eyeFlipBitmaps[eyeType] = BitmapHelper.getFlipBitmap(tempBitmap, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores id, path and alpha for layerType, loads its bitmaps, and returns false if any step
	 * throws. alpha is a 0 to 100 percentage.
	 */
	public boolean setEyeLayer(int layerType, int itemId, String path, int alpha) {
		try {
			int eyeType = getEyeId(layerType);
			eyeItemIds[eyeType] = itemId;
			eyePaths[eyeType] = path;
			// 50 percent becomes 50 / 100 * 255 = 127.5, truncated to 127.
			float alphaFloat = alpha;
			alphaFloat /= 100;
			alphaFloat *= 255;
			eyeAlpha[eyeType] = (int) alphaFloat;

			if (layerType == 5) {
				// Eyeball
				Bitmap tempBitmap = MyData.getBitmapPath(path, imageType);
				eyeballLeft.setBitmap(tempBitmap, false);
				eyeballRight.setBitmap(BitmapHelper.getFlipBitmap(tempBitmap, 1), false);
				eyeballLeft.setAlpha(eyeAlpha[eyeType]);
				eyeballRight.setAlpha(eyeAlpha[eyeType]);
			} else if (layerType == 4) {
				// Shadow
				if (!shadowLeft.isPositioned()) {
					// load curr bitmap and map
					Bitmap tempBitmap = MyData.getBitmapPath(path, 1);
					mapFacePoints(tempBitmap, facePoints, shadowLeft, shadowRight);
					tempBitmap.recycle();
				}

				Bitmap tempBitmap = MyData.getBitmapPath(path, imageType);
				shadowLeft.setBitmap(tempBitmap, false);
				shadowRight.setBitmap(BitmapHelper.getFlipBitmap(tempBitmap, 1), false);
				shadowLeft.setAlpha(eyeAlpha[eyeType]);
				shadowRight.setAlpha(eyeAlpha[eyeType]);
			} else {
				// Eye
				if (!pointsMapped) {
					// load curr bitmap and map
					Bitmap tempBitmap = MyData.getBitmapPath(path, 1);
					mapFacePoints(tempBitmap, facePoints, eyeLeft, eyeRight);
					eyeLeft.setBitmaps(eyeBitmaps, eyeAlpha);
					eyeRight.setBitmaps(eyeFlipBitmaps, eyeAlpha);
					tempBitmap.recycle();
					pointsMapped = true;
				}

				if (eyeBitmaps[eyeType] != null) {
					eyeBitmaps[eyeType].recycle();
					eyeFlipBitmaps[eyeType].recycle();
				}
				Bitmap tempBitmap = MyData.getBitmapPath(path, imageType);
				eyeBitmaps[eyeType] = tempBitmap;
				eyeFlipBitmaps[eyeType] = BitmapHelper.getFlipBitmap(tempBitmap, 1);
				eyeLeft.setAlpha(eyeAlpha[eyeType]);
				eyeRight.setAlpha(eyeAlpha[eyeType]);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Returns -1 for any other type, including the eye-enlarge type 6.
	 */
	public static int getEyeId(int layerType) {
		if (layerType == 5)
			return 0;
		if (layerType == 4)
			return 1;

		if (layerType == 1)
			return 2;
		if (layerType == 3)
			return 3;
		if (layerType == 2)
			return 4;

		return -1;
	}

	/**
	 * Must be called while facePoints are still in photo coordinates, as setLandmarks does: after
	 * this they are in view coordinates under savedMatrix, which mapFacePoints and updateMatrix
	 * rely on.
	 */
	public void saveState() {
		try {
			ready = false;
			touchEnabled = false;
			selectedEye = -1;

			savedMatrix = new Matrix(view.getPhotoMatrix());
			touchMode = 0;
			// map the face points with the saved matrix
			savedMatrix.mapPoints(facePoints);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears selection and touch state but leaves savedMatrix and facePoints as they are.
	 */
	public void resetState() {
		try {
			ready = false;
			touchEnabled = false;
			selectedEye = -1;
			touchMode = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A pending selection is closed first with the same commit choice, so a cancel also restores
	 * its snapshot.
	 */
	public void finishEdit(boolean isApply) {
		try {
			if (selectedEye != -1) {
				applySelection(isApply);
			}

			// save modified bitmap to photo
			if (isApply) {
				// Only an apply writes view.bitmap to photo slot 2.
				Helpers.nativeSetPhoto(view.bitmap, 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A commit keeps the current layer and drops the snapshot; a cancel puts the snapshot back.
	 * Either way nothing stays selected and no pair accepts touch.
	 */
	public void applySelection(boolean commit) {

		// recycle backup bitmaps
		if (commit) {
			try {
				backupLeft.release();
				backupRight.release();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else {
			// only a cancel puts the layer back as it was before the selection
			restoreBackup();
		}

		selectedEye = -1;
		touchEnabled = false;
		eyeLeft.setTouchEnabled(false);
		eyeRight.setTouchEnabled(false);

		eyeballLeft.setTouchEnabled(false);
		eyeballRight.setTouchEnabled(false);

		shadowLeft.setTouchEnabled(false);
		shadowRight.setTouchEnabled(false);

		view.invalidate();
	}

	private void restoreBackup() {
		// This writes back the values captured by selectItem, so selectedEye must still be the
		// layer that selectItem set.
		int eyeType = getEyeId(selectedEye);
		if (eyeType < 0) {
			// eye enlarge (6) changed the photo, not a layer: the committed photo comes back
			Helpers.nativeGetPhoto(view.bitmap, 1);
			return;
		}
		// The values put back here are those selectItem copied into backupValues and backupPath.
		eyeItemIds[eyeType] = backupValues[0];
		eyeY[eyeType] = backupValues[1];
		eyeAlpha[eyeType] = backupValues[2];

		eyePaths[eyeType] = backupPath;

		if (selectedEye == 4) {
			// shadow
			shadowLeft.restoreFrom(backupLeft);
			shadowRight.restoreFrom(backupRight);
		} else if (selectedEye == 5) {
			// eyeball
			eyeballLeft.restoreFrom(backupLeft);
			eyeballRight.restoreFrom(backupRight);
		} else {
			// eye
			eyeLeft.restoreFrom(backupLeft);
			eyeRight.restoreFrom(backupRight);
			// a layer that had no placement before the selection is placed again on its next load
			pointsMapped = eyeLeft.isPositioned();
			if (eyeBitmaps[eyeType] != null) {
				eyeBitmaps[eyeType].recycle();
				eyeFlipBitmaps[eyeType].recycle();
			}
			eyeBitmaps[eyeType] = null;
			eyeFlipBitmaps[eyeType] = null;
			// If the slot was empty before selection, backupPath is null and the slot stays empty.
			if (backupPath != null) {
				Bitmap tempBitmap2 = MyData.getBitmapPath(backupPath, imageType);
				eyeBitmaps[eyeType] = tempBitmap2;
				eyeFlipBitmaps[eyeType] = BitmapHelper.getFlipBitmap(tempBitmap2, 1);
			}
		}
	}

	/**
	 * Index 0 clears the selected layer; any other index loads strinData.path and keeps the index
	 * as the item id. The selected layer must be one that getEyeId maps to a slot.
	 */
	public void applyStripData(MainMakeupActivity.MainStrinData strinData) {
		try {
			// Both branches index the slot arrays with this value, so selectedEye must be a layer
			// type from 1 to 5.
			int eye = getEyeId(selectedEye);
			if (strinData.index == 0) {
				// Reset
				eyePaths[eye] = null;
				eyeItemIds[eye] = 0;
				if (selectedEye == 4) {
					// shadow
					shadowLeft.release();
					shadowRight.release();
				} else if (selectedEye == 5) {
					// eyeball
					eyeballLeft.release();
					eyeballRight.release();
				} else {
					// eye
					if (eyeBitmaps[eye] != null) {
						eyeBitmaps[eye].recycle();
						eyeFlipBitmaps[eye].recycle();
					}
					eyeBitmaps[eye] = null;
					eyeFlipBitmaps[eye] = null;
				}
			} else {
				// Apply for eye, shadow, eyeball
				eyePaths[eye] = strinData.path;
				eyeItemIds[eye] = strinData.index;
				loadEyeImage(strinData.path);
			}
			view.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the selected pair gets the new flag; the flag itself is stored even with nothing
	 * selected.
	 */
	public void setDragEnabled(boolean value) {
		touchEnabled = value;

		if (selectedEye == 4) {
			shadowLeft.setTouchEnabled(value);
			shadowRight.setTouchEnabled(value);
		} else if (selectedEye == 5) {
			eyeballLeft.setTouchEnabled(value);
			eyeballRight.setTouchEnabled(value);
		} else if (selectedEye != -1) {
			eyeLeft.setTouchEnabled(value);
			eyeRight.setTouchEnabled(value);
		}

		view.invalidate();
	}

	/**
	 * For eye enlarge (6), progress is the warp strength and is run in the background; for the
	 * other layers it is a 0 to 100 opacity. seekType is not read.
	 */
	public void setOpacity(int seekType, int progress) {
		if (selectedEye == 6) {
			loadInBackground(progress);
		} else if (selectedEye == -1) {
			// do nothing
		} else {
			int eye = getEyeId(selectedEye);
			double progissDouble = progress;
			progissDouble /= 100;
			progissDouble *= 255;
			eyeAlpha[eye] = (int) progissDouble;
			// The shadow and eyeball pairs get their alpha directly. For eye parts, only the value
			// in eyeAlpha changes, and that array is the one the eye pair was given through
			// setBitmaps.
			if (selectedEye == 4) {
				// shadow
				shadowLeft.setAlpha(eyeAlpha[eye]);
				shadowRight.setAlpha(eyeAlpha[eye]);
			} else if (selectedEye == 5) {
				// eyeball
				eyeballLeft.setAlpha(eyeAlpha[eye]);
				eyeballRight.setAlpha(eyeAlpha[eye]);
			}
		}
		view.invalidate();
	}

	/**
	 * Requires saveState to have set savedMatrix. The backup pair is moved too, so a later cancel
	 * restores the layer at the new view position.
	 */
	public void updateMatrix(final Matrix toMatrix) {
		try {
			eyeLeft.updateMatrix(savedMatrix, toMatrix);
			eyeRight.updateMatrix(savedMatrix, toMatrix);

			eyeballLeft.updateMatrix(savedMatrix, toMatrix);
			eyeballRight.updateMatrix(savedMatrix, toMatrix);

			shadowLeft.updateMatrix(savedMatrix, toMatrix);
			shadowRight.updateMatrix(savedMatrix, toMatrix);

			backupLeft.updateMatrix(savedMatrix, toMatrix);
			backupRight.updateMatrix(savedMatrix, toMatrix);

			// Moves facePoints from view to photo coordinates with the old matrix, then back to
			// view with the new one.
			Matrix tempMatix = new Matrix();
			savedMatrix.invert(tempMatix);
			tempMatix.mapPoints(facePoints);
			toMatrix.mapPoints(facePoints);

			// A copy is kept, so later changes to toMatrix by the caller do not reach savedMatrix.
			savedMatrix = new Matrix(toMatrix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The loading indicator is shown on the UI thread before the work and hidden after it. The
	 * warp and the copy of photo slot 2 into view.bitmap run off that thread.
	 */
	public void loadInBackground(final int percent) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				return runLoad(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				finishLoad(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				AppUtil.showLoading(view.context);
			}

			protected Boolean runLoad(Void... params) {
				// updateEye writes its result to slot 2, and this call then reads slot 2 back into
				// view.bitmap.
				updateEye(percent);
				Helpers.nativeGetPhoto(view.bitmap, 2);
				return true;
			}

			protected void finishLoad(Boolean result) {
				super.onPostExecute(result);
				AppUtil.hideLoading();
				view.invalidate();
			}
		}.execute();
	}

	/**
	 * Eye enlarge: the working copy (slot 2) becomes the committed photo (slot 1) with each eye
	 * magnified around its centre, over a circle as wide as the eye; percent is the strength.
	 */
	public void updateEye(int percent) {
		// Works on a mutable copy, so view.bitmap is not changed until the background task reads
		// slot 2.
		Bitmap photo = view.bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Helpers.nativeGetPhoto(photo, 1);
		int w = photo.getWidth(), h = photo.getHeight();
		int[] src = new int[w * h];
		photo.getPixels(src, 0, w, 0, 0, w, h);
		int[] dst = src.clone();
		// Cloned, so moving the points into photo coordinates leaves facePoints in view
		// coordinates.
		float[] corners = facePoints.clone();
		Matrix inverse = new Matrix();
		view.getPhotoMatrix().invert(inverse);
		inverse.mapPoints(corners);
		// 100 percent gives strength about 0.33, so the centre samples from one third closer in.
		float strength = percent / 300f;
		// Runs twice, for points 0 to 7 and 8 to 15, one eye each.
		for (int i = 0; i < 16; i += 8) {
			float cx = (corners[i] + corners[i + 4]) / 2, cy = (corners[i + 1] + corners[i + 5]) / 2;
			float radius = AppUtil.spacing(corners[i], corners[i + 1], corners[i + 4], corners[i + 5]);
			// The loop covers the square around the circle, clamped to the image; the radius
			// equals the distance between the eye's two end points.
			for (int y = Math.max(0, (int) (cy - radius)); y < Math.min(h, cy + radius); y++) {
				for (int x = Math.max(0, (int) (cx - radius)); x < Math.min(w, cx + radius); x++) {
					float dx = x - cx, dy = y - cy;
					float r2 = (dx * dx + dy * dy) / (radius * radius);
					if (r2 < 1) {
						// nearer the centre the source point is pulled in further
						float f = 1 - strength * (1 - r2);
						// Samples from the unwarped src, so each pixel is warped from the original
						// photo. Example: strength 0.2 at the centre gives f 0.8, so a pixel 10 px
						// out reads from 8 px out, a 1.25x zoom; at the rim f is 1 and pixels stay
						// put.
						dst[y * w + x] = src[(int) (cy + dy * f) * w + (int) (cx + dx * f)];
					}
				}
			}
		}
		photo.setPixels(dst, 0, w, 0, 0, w, h);
		Helpers.nativeSetPhoto(photo, 2);
		photo.recycle();
	}

	/**
	 * Draws the same order as draw (eyeball, shadow, eyes) but without the emptiness checks. Each
	 * layer gets the inverse photo matrix, the same view-to-photo mapping mapFacePoints uses.
	 */
	public void drawAllLayers(Canvas canvas) {
		try {
			Matrix inverse = new Matrix();
			view.getPhotoMatrix().invert(inverse);

			eyeballLeft.drawAdjusted(canvas, inverse);
			eyeballRight.drawAdjusted(canvas, inverse);

			shadowLeft.drawAdjusted(canvas, inverse);
			shadowRight.drawAdjusted(canvas, inverse);

			// draw pan eye
			eyeLeft.drawAdjusted(canvas, inverse);
			eyeRight.drawAdjusted(canvas, inverse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * p must hold at least 96 floats. For each eye, facePoints keeps two landmark points as they
	 * are and two as averages of landmark pairs, all in photo coordinates until saveState maps
	 * them to the view.
	 */
	public void setLandmarks(float[] p) {
		try {

			facePoints = new float[16];
			facePoints[0] = p[72];
			facePoints[1] = p[73];
			facePoints[2] = (p[74] + p[76]) / 2;
			facePoints[3] = (p[75] + p[77]) / 2;

			facePoints[4] = p[78];
			facePoints[5] = p[79];
			facePoints[6] = (p[80] + p[82]) / 2;
			facePoints[7] = (p[81] + p[83]) / 2;

			facePoints[8] = p[84];
			facePoints[9] = p[85];
			facePoints[10] = (p[86] + p[88]) / 2;
			facePoints[11] = (p[87] + p[89]) / 2;

			facePoints[12] = p[90];
			facePoints[13] = p[91];
			facePoints[14] = (p[92] + p[94]) / 2;
			facePoints[15] = (p[93] + p[95]) / 2;

			// pick the image type from the eye width
			if (Math.abs(facePoints[4] - facePoints[0]) >= 200) {
				imageType = 1;
			} else {
				imageType = 2;
			}

			// eyeball left
			float centerx = (facePoints[2] + facePoints[6]) / 2;
			float centery = (facePoints[3] + facePoints[7]) / 2;
			float radx = AppUtil.spacing(centerx, centery, p[74], p[75]);
			// The eyeball box is 3*radx wide and 2*radx high around the center. For example, radx 20
			// gives a 60 x 40 box before mapping to the view.
			RectF rectFactual = new RectF(centerx - radx * 3f / 2f, centery - radx, centerx + radx * 3f / 2f, centery + radx);
			view.getPhotoMatrix().mapRect(rectFactual);
			eyeballLeft.setBounds(rectFactual.left, rectFactual.top, rectFactual.right, rectFactual.bottom);

			// eyeball right
			float centerxii = (facePoints[10] + facePoints[14]) / 2;
			float centeryii = (facePoints[11] + facePoints[15]) / 2;
			float radxii = AppUtil.spacing(centerxii, centeryii, p[86], p[87]);
			rectFactual = new RectF(centerxii - radxii * 3f / 2f, centeryii - radxii, centerxii + radxii * 3f / 2f, centeryii + radxii);
			view.getPhotoMatrix().mapRect(rectFactual);
			eyeballRight.setBounds(rectFactual.left, rectFactual.top, rectFactual.right, rectFactual.bottom);

			saveState();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ignored unless dragging is enabled. The right half gets the touch only when the left half
	 * did not start a drag or resize from it, so one finger moves at most one half.
	 */
	public void onTouchDown(float x, float y) {
		try {
			if (!touchEnabled) {
				return;
			}

			if (selectedEye == 5) {
				eyeballLeft.onTouchDown(x, y);
				if (!eyeballLeft.isDragging() && !eyeballLeft.isResizing()) {
					eyeballRight.onTouchDown(x, y);
				}
			} else if (selectedEye == 4) {
				shadowLeft.onTouchDown(x, y);
				if (!shadowLeft.isDragging() && !shadowLeft.isResizing()) {
					shadowRight.onTouchDown(x, y);
				}
			} else if (selectedEye != -1) {
				eyeLeft.onTouchDown(x, y);
				if (!eyeLeft.isDragging() && !eyeLeft.isResizing()) {
					eyeRight.onTouchDown(x, y);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Moves are passed to both halves of the selected pair, and only during a single-finger
	 * gesture.
	 */
	public void onTouchMove(float x, float y) {
		try {
			if (touchMode != 1) {
				return;
			}
			if (selectedEye == 5) {
				eyeballLeft.onTouchMove(x, y);
				eyeballRight.onTouchMove(x, y);
			} else if (selectedEye == 4) {
				shadowLeft.onTouchMove(x, y);
				shadowRight.onTouchMove(x, y);
			} else if (selectedEye != -1) {
				eyeLeft.onTouchMove(x, y);
				eyeRight.onTouchMove(x, y);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Always passed on, even when dragging is disabled, so a gesture begun before disabling still
	 * ends.
	 */
	public void onTouchUp() {
		try {
			if (selectedEye == 5) {
				eyeballLeft.onTouchUp();
				eyeballRight.onTouchUp();
			} else if (selectedEye == 4) {
				shadowLeft.onTouchUp();
				shadowRight.onTouchUp();
			} else if (selectedEye != -1) {
				eyeLeft.onTouchUp();
				eyeRight.onTouchUp();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Turns raw events into the touch calls above and keeps touchMode in step.
	 */
	public void handleTouch(MotionEvent event) {
		try {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastTouch.set(event.getX(), event.getY());
				onTouchDown(event.getX(), event.getY());
				// Set after onTouchDown, so the mode from the previous gesture is still in place
				// during that call.
				touchMode = 1;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger stops moves until the next down event; the drag is not resumed
				// when that finger lifts.
				touchMode = 2;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				onTouchUp();
				touchMode = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
					onTouchMove(event.getX(), event.getY());
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
