/*
 * Places accessory bitmaps over a photo at positions worked out from face landmark coordinates,
 * keeping one committed layer per accessory type plus a static working pair for the type being
 * edited. setLandmarks builds anchor points and calls commit, which records the photo matrix in
 * baseMatrix and maps the anchors into view space. selectItem copies a committed layer into the
 * working accessories, applyStripData and applyBitmap load and size an image, the touch handlers
 * move it, and applySelection either copies it back or discards it. updateMatrix keeps anchors and
 * layers aligned when the photo matrix changes. Type 5 is shown as a frame cover on the main view
 * instead of a layer.
 */
package com.sellelia.makeup.instaface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sellelia.makeup.instaface.libapi.AppUtil;
import com.sellelia.makeup.instaface.libapi.BitmapHelper;
import com.sellelia.makeup.instaface.libapi.MyData;

public class AccesariesMain {

	/**
	 * Type under edit, or -1 for none; draw skips the committed layer of this type because the
	 * working copy is drawn in its place.
	 */
	private static int selectedType = -1;
	/**
	 * Static, so the view passed to the most recently built instance is the one every instance and
	 * the static noneAsscessaries use.
	 */
	private static MainViewForAll mainView = null;

	/**
	 * Working copies for the selected type; secondAccessory is drawn, filled and committed only
	 * for type 1, where it holds a flipped copy of the bitmap.
	 */
	private static MainViewForAssarys mainAccessory = new MainViewForAssarys();
	private static MainViewForAssarys secondAccessory = new MainViewForAssarys();
	/**
	 * Strip index last chosen for each type, in the slot from indexOf; 0 means no accessory.
	 */
	private static int[] savedIndexes = new int[6];

	/**
	 * Twelve x,y anchor pairs built by setLandmarks; in view coordinates after commit, switched to
	 * photo coordinates only inside applyBitmap.
	 */
	private float[] points = null;
	private float rotation = 0;

	private boolean hasSelection = false;

	/**
	 * Committed layers, one per type (type 1 uses two); drawn whenever they are not empty and
	 * their type is not selected.
	 */
	private MainViewForAssarys type1Main = new MainViewForAssarys();
	private MainViewForAssarys type1Second = new MainViewForAssarys();
	private MainViewForAssarys type3 = new MainViewForAssarys();
	private MainViewForAssarys type2 = new MainViewForAssarys();
	private MainViewForAssarys type4 = new MainViewForAssarys();
	private MainViewForAssarys type6 = new MainViewForAssarys();

	private int currentIndex = -1;

	private boolean editing = false;
	private boolean active = true;
	/**
	 * Photo matrix at the last commit or updateMatrix, used as the old matrix when re-expressing
	 * points and layers.
	 */
	private Matrix baseMatrix = null;

	private float left2;
	private float bottom2;
	private float cropLeft, cropRight, cropBottom, right2, cropBottom2;

	private float scale;
	private int activeHandle = -1;
	private int activeIndex = -1;

	private PointF touchDown = new PointF();
	/**
	 * 0 idle, 1 one finger down, 2 after a second pointer; onTouchMove only forwards drags while
	 * it is 1.
	 */
	private int touchMode = 0;
	private float moveDx = 0;
	private float moveDy = 0;

	private Paint paint;

	private float[] tmpValues;
	private float[] tmpPoints;

	public AccesariesMain(MainViewForAll mainView) {
		this.mainView = mainView;
		init();
	}

	public void init() {
		touchMode = 0;
		// Only the working accessories get options and handles; committed layers are set up with
		// just an alpha.
		mainAccessory.setOptions(false, true, true);
		mainAccessory.setHandleOptions(true, true, true);
		secondAccessory.setOptions(false, true, true);
		secondAccessory.setHandleOptions(true, true, true);

		// 250 out of 255, which selectItem reports back as 98 percent.
		type1Main.setAlpha(250);
		type1Second.setAlpha(250);
		type3.setAlpha(250);
		type2.setAlpha(250);
		type4.setAlpha(250);
		type6.setAlpha(250);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
	}

	/**
	 * Empties every committed layer and restores the default alpha; the working accessories are
	 * not touched.
	 */
	public void release() {
		try {
			type1Main.clear();
			type1Second.clear();
			type3.clear();
			type2.clear();
			type4.clear();
			type6.clear();

			type1Main.setAlpha(250);
			type1Second.setAlpha(250);
			type3.setAlpha(250);
			type2.setAlpha(250);
			type4.setAlpha(250);
			type6.setAlpha(250);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Committed layers go in the order type 1 pair, 2, 4, 6, 3, so type 3 covers the others; the
	 * working accessory is drawn last, on top of all of them.
	 */
	public void draw(Canvas canvas) {
		try {

			if (selectedType != 1 && !type1Main.isEmpty()) {

				type1Main.draw(canvas);
				type1Second.draw(canvas);
			}
			if (selectedType != 2 && !type2.isEmpty()) {
				type2.draw(canvas);
			}
			if (selectedType != 4 && !type4.isEmpty()) {
				type4.draw(canvas);
			}
			if (selectedType != 6 && !type6.isEmpty()) {
				type6.draw(canvas);
			}

			if (selectedType != 3 && !type3.isEmpty()) {
				type3.draw(canvas);
			}

			if (selectedType != -1) {
				mainAccessory.draw(canvas);
				if (selectedType == 1) {
					secondAccessory.draw(canvas);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns x as opacity percent and y as strip index for the caller's controls. With alpha 250,
	 * x = 250 / 255 * 100 = 98.03, cast to 98.
	 */
	public Point selectItem(int type) {
		Point p = new Point();

		selectedType = type;
		hasSelection = true;
		// Read before the switch so a later reject in applySelection can restore this index.
		currentIndex = savedIndexes[indexOf(type)];

		// Type 5 has no case, so the working accessories keep whatever they held.
		switch (selectedType) {
			case 2 :
				mainAccessory.loadFrom(type2);
				if (type2.isEmpty()) {
					hasSelection = false;
				}
				break;
			case 1 :
				mainAccessory.loadFrom(type1Main);
				secondAccessory.loadFrom(type1Second);
				if (type1Main.isEmpty()) {
					hasSelection = false;
				}
				break;
			case 4 :
				mainAccessory.loadFrom(type4);
				if (type4.isEmpty()) {
					hasSelection = false;
				}
				break;
			case 6 :
				mainAccessory.loadFrom(type6);
				if (type6.isEmpty()) {
					hasSelection = false;
				}
				break;
			case 3 :
				mainAccessory.loadFrom(type3);
				if (type3.isEmpty()) {
					hasSelection = false;
				}
				break;
		}

		p.x = (int) ((mainAccessory.getAlpha() / 255.0) * 100);
		if (selectedType == 5) {
			p.y = currentIndex;
		} else {
			// An empty layer reports index 0 so the caller shows no accessory chosen.
			p.y = mainAccessory.isEmpty() ? 0 : currentIndex;
		}
		return p;
	}

	/**
	 * With an empty working accessory, bounds come from the anchor points; otherwise the current
	 * left, right and bottom (or left, top and right) are kept and the remaining edge is
	 * recomputed from the new bitmap's aspect ratio. Example: left 100, right 300, bitmap 400x200
	 * gives height 200 / 400 * 200 = 100.
	 */
	public void applyBitmap(String path) {
		try {
			Bitmap bmpObj = MyData.getBitmapPath(path, 1);
			int bmpWidth = bmpObj.getWidth();
			int bmpHeight = bmpObj.getHeight();

			Matrix toPhotoInv = new Matrix();
			mainView.getPhotoMatrix().invert(toPhotoInv);
			// Anchors are converted in place into photo coordinates so the offsets below are in
			// image pixels; they are mapped back after the branches.
			toPhotoInv.mapPoints(points);

			if (selectedType == 1) {
				if (AccesariesMain.mainAccessory.isEmpty()) {

					// Type 1 uses anchor pairs 2 and 3 for the main box and pairs 10 and 11 for
					// the mirrored box, padded by fixed photo-space offsets, then mapped to view
					// space.
					tmpPoints = new float[]{points[4] - 60, points[5] + 60,
							points[6], points[7]};
					mainView.getPhotoMatrix().mapPoints(tmpPoints);
					AccesariesMain.mainAccessory.setBounds(tmpPoints[0],
							tmpPoints[1], tmpPoints[2], tmpPoints[3]);

					cropLeft = points[20];
					cropRight = points[21];
					cropBottom = points[22];
					cropBottom2 = points[23];

					tmpPoints = new float[]{cropLeft - 10, cropRight + 100,
							cropBottom + 40, cropBottom2 + 60,};
					mainView.getPhotoMatrix().mapPoints(tmpPoints);
					secondAccessory.setBounds(tmpPoints[0], tmpPoints[1],
							tmpPoints[2], tmpPoints[3]);
				} else {
					cropLeft = AccesariesMain.mainAccessory.getLeft();
					cropRight = AccesariesMain.mainAccessory.getRight();
					cropBottom = AccesariesMain.mainAccessory.getBottom();

					left2 = secondAccessory.getLeft();
					right2 = secondAccessory.getRight();
					bottom2 = secondAccessory.getBottom();

					AccesariesMain.mainAccessory.setBounds(cropLeft, cropBottom
							- (cropRight - cropLeft) / bmpWidth * bmpHeight,
							cropRight, cropBottom);

					secondAccessory.setBounds(left2, bottom2 - (right2 - left2)
							/ bmpWidth * bmpHeight, right2, bottom2);

				}
			} else if (selectedType == 2) {

				if (AccesariesMain.mainAccessory.isEmpty()) {
					cropLeft = points[8];
					cropRight = points[9];
					cropRight = points[10];
					cropBottom = points[11];
					// Box width is twice the span from anchor x 8 to anchor x 10, centred on x 10
					// and vertically on y 11. Example: x8 100, x10 150, bitmap 200x100 gives width
					// 100, scale 0.5, left 100, right 200, height 50.
					cropLeft = (cropRight - cropLeft) * 2;
					scale = cropLeft / bmpWidth;
					cropLeft = cropLeft / 2 + cropRight;

					tmpPoints = new float[]{2 * cropRight - cropLeft,
							cropBottom - bmpHeight * scale / 2, cropLeft,
							scale = bmpHeight * scale / 2 + cropBottom};
					mainView.getPhotoMatrix().mapPoints(tmpPoints);
					AccesariesMain.mainAccessory.setBounds(tmpPoints[0],
							tmpPoints[1], tmpPoints[2], tmpPoints[3]);

					// Tilts the accessory by the angle setLandmarks measured between anchor pairs
					// 8 and 9.
					AccesariesMain.mainAccessory.setRotation(
							rotation);
				} else {
					cropLeft = AccesariesMain.mainAccessory.getLeft();
					cropRight = AccesariesMain.mainAccessory.getRight();
					cropBottom = AccesariesMain.mainAccessory.getBottom();

					AccesariesMain.mainAccessory.setBounds(cropLeft, cropBottom
							- (cropRight - cropLeft) / bmpWidth * bmpHeight,
							cropRight, cropBottom);
				}

			} else if (selectedType == 3) {
				if (AccesariesMain.mainAccessory.isEmpty()) {
					cropLeft = points[12];
					cropRight = points[13];
					cropRight = points[14];
					// Same horizontal centring as type 2 around anchor x 14, but the box hangs
					// down from anchor y 15 with height bitmapHeight * scale.
					cropLeft = (cropRight - cropLeft) * 2;
					scale = cropLeft / bmpWidth;
					cropLeft = cropLeft / 2 + cropRight;
					scale = bmpHeight * scale + points[15];

					tmpPoints = new float[]{2 * cropRight - cropLeft, points[15],
							cropLeft, scale};
					mainView.getPhotoMatrix().mapPoints(tmpPoints);
					AccesariesMain.mainAccessory.setBounds(tmpPoints[0],
							tmpPoints[1], tmpPoints[2], tmpPoints[3]);
				} else {
					cropLeft = AccesariesMain.mainAccessory.getLeft();
					// Here the getters are read as left, top, right and the bottom edge is
					// recomputed, matching the top-anchored placement above.
					cropRight = AccesariesMain.mainAccessory.getTop();
					cropBottom = AccesariesMain.mainAccessory.getRight();
					AccesariesMain.mainAccessory.setBounds(cropLeft, cropRight,
							cropBottom, (cropBottom - cropLeft) / bmpWidth
									* bmpHeight + cropRight);
				}

			} else if (selectedType == 4) {
				if (AccesariesMain.mainAccessory.isEmpty()) {
					cropLeft = points[16];
					cropRight = points[17];
					cropBottom = points[18];

					// reference points inside the accessory image
					float[] targetValues = new float[]{92, 92, 245, 95};
					// Scale is the landmark distance between pairs 8 and 9 divided by the distance
					// between the two reference points, about 153 image pixels, so a landmark
					// distance of 76.5 gives a ratio near 0.5.
					float ratio = AppUtil.spacing(cropLeft, cropRight,
							cropBottom, points[19])
							/ AppUtil.spacing(targetValues[0], targetValues[1],
									targetValues[2], targetValues[3]);

					float targetCenterX = (targetValues[0] + targetValues[2]) / 2;
					cropLeft = (cropLeft + cropBottom) / 2;

					// Positions the image so the reference midpoint x lands on the landmark
					// midpoint x, the first reference y lands on anchor y 17 and the second on
					// anchor y 19.
					float[] bounds = new float[]{
							cropBottom = cropLeft - targetCenterX * ratio,
							cropRight -= targetValues[1] * ratio,
							scale = (bmpWidth - targetCenterX) * ratio + cropLeft,
							(bmpHeight - targetValues[3]) * ratio + points[19]};

					mainView.getPhotoMatrix().mapPoints(bounds);
					AccesariesMain.mainAccessory.setBounds(bounds[0],
							bounds[1], bounds[2], bounds[3]);
					AccesariesMain.mainAccessory.setRotation(
							rotation);
				} else {
					cropLeft = AccesariesMain.mainAccessory.getLeft();
					cropRight = AccesariesMain.mainAccessory.getTop();
					cropBottom = AccesariesMain.mainAccessory.getRight();
					AccesariesMain.mainAccessory.setBounds(cropLeft, cropRight,
							cropBottom, (cropBottom - cropLeft) / bmpWidth
									* bmpHeight + cropRight);
				}

			} else if (selectedType == 6) {
				if (AccesariesMain.mainAccessory.isEmpty()) {
					cropLeft = points[8];
					cropRight = points[9];
					cropRight = points[10];
					cropBottom = points[11];
					// Like type 2 but with four times the span, giving a box twice as wide around
					// the same centre.
					cropLeft = (cropRight - cropLeft) * 4;
					scale = cropLeft / bmpWidth;
					cropLeft = cropLeft / 2 + cropRight;

					tmpPoints = new float[]{2 * cropRight - cropLeft,
							cropBottom - bmpHeight * scale / 2, cropLeft,
							scale = bmpHeight * scale / 2 + cropBottom};
					mainView.getPhotoMatrix().mapPoints(tmpPoints);
					AccesariesMain.mainAccessory.setBounds(tmpPoints[0],
							tmpPoints[1], tmpPoints[2], tmpPoints[3]);
				} else {
					cropLeft = AccesariesMain.mainAccessory.getLeft();
					cropRight = AccesariesMain.mainAccessory.getRight();
					cropBottom = AccesariesMain.mainAccessory.getBottom();

					AccesariesMain.mainAccessory.setBounds(cropLeft, cropBottom
							- (cropRight - cropLeft) / bmpWidth * bmpHeight,
							cropRight, cropBottom);
				}

			}

			// Returns the anchors to view coordinates after the photo-space calculations.
			mainView.getPhotoMatrix().mapPoints(points);

			AccesariesMain.mainAccessory.setBitmap(bmpObj, false);
			if (selectedType == 1) {
				secondAccessory.setBitmap(
						BitmapHelper.getFlipBitmap(bmpObj, 1),
						false);
			}

			hasSelection = true;
			AccesariesMain.mainAccessory.setSelected(false);
			secondAccessory.setSelected(false);

		} catch (Exception ex) {
			// Any failure shows a short toast; fields assigned before the failure keep their new
			// values.
			Toast.makeText(mainView.context, "Error occurred!",
					Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}

	}

	/**
	 * Leaves edit mode, snapshots the photo matrix, empties all committed layers and maps the
	 * anchors from photo into view coordinates; points must be in photo coordinates on entry, as
	 * setLandmarks leaves them.
	 */
	public void commit() {
		try {
			touchMode = 0;
			active = false;
			editing = false;
			selectedType = -1;
			baseMatrix = new Matrix(mainView.getPhotoMatrix());
			release();
			baseMatrix.mapPoints(points);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clears the edit flags only; layers, anchors and baseMatrix stay as they are.
	 */
	public void resetState() {
		try {
			active = false;
			editing = false;
			selectedType = -1;
			touchMode = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void finishEdit(boolean accept) {
		try {
			active = true;
			editing = false;
			if (selectedType != -1) {
				applySelection(accept);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Accept copies the working accessories into the committed slot of the selected type and
	 * resets them. Reject leaves the committed layer as it was, restores the index read in
	 * selectItem and empties the working copies, or for type 5 drops the frame cover and stores 0.
	 */
	public void applySelection(boolean accept) {
		if (accept) {
			switch (selectedType) {
				case 2 :
					type2.copyFrom(mainAccessory);
					break;
				case 1 :
					type1Main.copyFrom(mainAccessory);
					type1Second.copyFrom(secondAccessory);
					break;
				case 4 :
					type4.copyFrom(mainAccessory);
					break;
				case 6 :
					type6.copyFrom(mainAccessory);
					break;
				case 3 :
					type3.copyFrom(mainAccessory);
					break;
			}
			mainAccessory.reset();
			secondAccessory.reset();

		} else {
			int index = indexOf(selectedType);
			if (selectedType == 5) {
				savedIndexes[index] = 0;
				mainView.setFrameCover(null);
			} else {
				savedIndexes[index] = currentIndex;
				mainAccessory.clear();
				secondAccessory.clear();
			}
		}
		selectedType = -1;
		editing = false;
		mainView.invalidate();
	}

	/**
	 * Works only on static state; with no selection indexOf(-1) returns 0, so the type 1 slot is
	 * cleared.
	 */
	public static void noneAsscessaries() {
		int index = indexOf(selectedType);
		savedIndexes[index] = 0;
		if (selectedType == 5) {
			mainView.setFrameCover(null);
		} else {
			mainAccessory.clear();
			secondAccessory.clear();
		}
		mainView.invalidate();
	}

	/**
	 * Strip index 0 means none and removes the accessory; any other index loads the image at
	 * selection.path, as a frame cover for type 5 or through applyBitmap otherwise.
	 */
	public void applyStripData(MainMakeupActivity.MainStrinData selection) {
		int index = indexOf(selectedType);
		if (selection.index == 0) {
			savedIndexes[index] = 0;
			if (selectedType == 5) {
				mainView.setFrameCover(null);
			} else {
				mainAccessory.clear();
				secondAccessory.clear();
			}
		} else {
			savedIndexes[index] = selection.index;

			if (selectedType == 5) {
				mainView.setFrameCover(MyData.getBitmapPath(
						selection.path, 1));
			} else {
				applyBitmap(selection.path);
			}
		}

		mainView.invalidate();
	}

	/**
	 * The editing flag gates onTouchDown, and selecting the working accessories shows their
	 * handles.
	 */
	public void setDragEnabled(boolean editing) {
		this.editing = editing;

		if (selectedType != -1) {
			mainAccessory.setSelected(editing);
			secondAccessory.setSelected(editing);
		}

		mainView.invalidate();
	}

	public void setOpacity(int position, int value) {
		if (selectedType != -1) {
			// Converts a percentage to 0..255, so 50 becomes 127; only the working accessories
			// change until applySelection copies them.
			int alpha = (int) ((value / 100.0) * 255.0);
			mainAccessory.setAlpha(alpha);
			secondAccessory.setAlpha(alpha);
		}
		mainView.invalidate();
	}

	/**
	 * Each layer receives the old and new matrices, and the anchors are taken back to photo space
	 * with the inverse of baseMatrix before mapping through the new one. baseMatrix is null until
	 * commit has run, in which case the exception is caught and printed.
	 */
	public void updateMatrix(Matrix newMatrix) {
		try {

			mainAccessory.updateMatrix(baseMatrix, newMatrix);
			secondAccessory.updateMatrix(baseMatrix, newMatrix);
			type1Main.updateMatrix(baseMatrix, newMatrix);
			type1Second.updateMatrix(baseMatrix, newMatrix);
			type3.updateMatrix(baseMatrix, newMatrix);
			type2.updateMatrix(baseMatrix, newMatrix);
			type4.updateMatrix(baseMatrix, newMatrix);
			type6.updateMatrix(baseMatrix, newMatrix);

			Matrix toBase = new Matrix();
			baseMatrix.invert(toBase);
			toBase.mapPoints(points);
			newMatrix.mapPoints(points);
			baseMatrix = new Matrix(newMatrix);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Draws only committed layers, handing each the inverse of the photo matrix; unaccepted
	 * working edits are not included.
	 */
	public void drawAllLayers(Canvas canvas) {
		try {

			Matrix toPhoto = new Matrix();
			mainView.getPhotoMatrix().invert(toPhoto);

			if (!type1Main.isEmpty()) {
				type1Main.drawWithMatrix(canvas, toPhoto);
				type1Second.drawWithMatrix(canvas, toPhoto);
			}

			if (!type2.isEmpty()) {
				type2.drawWithMatrix(canvas, toPhoto);
			}

			if (!type4.isEmpty()) {
				type4.drawWithMatrix(canvas, toPhoto);
			}

			if (!type6.isEmpty()) {
				type6.drawWithMatrix(canvas, toPhoto);
			}

			if (!type3.isEmpty()) {
				type3.drawWithMatrix(canvas, toPhoto);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * p is a flat x,y array and must hold at least 126 values, since p[125] is read. Pairs 0 to 3
	 * are copied, pairs 4 and 5 lie on a line above input pair 27 found with getXPos, pairs 6 and
	 * 7 combine input pairs 4 and 8, and pairs 8 and 9 are midpoints of input pairs 36/39 and
	 * 42/45.
	 */
	public void setLandmarks(float[] p) {
		try {
			points = new float[24];
			points[0] = p[0];
			points[1] = p[1];
			points[2] = p[2];
			points[3] = p[3];
			points[4] = p[4];
			points[5] = p[5];
			points[6] = p[6];
			points[7] = p[7];

			float spacing = AppUtil.spacing(p[54], p[55], p[0], p[1]);

			float cropY = p[55]
					- AppUtil.spacing(p[54], p[55], p[124], p[125]);
			float xPos = AppUtil.getXPos(cropY, p[54], p[55], p[124],
					p[125]);

			points[8] = xPos - (0.08f * spacing + spacing);
			points[9] = cropY;
			points[10] = xPos;
			points[11] = cropY;
			points[12] = p[8];
			points[13] = p[17];
			points[14] = p[16];
			points[15] = p[17];
			points[16] = (p[72] + p[78]) / 2;
			points[17] = (p[73] + p[79]) / 2;
			points[18] = (p[84] + p[90]) / 2;
			points[19] = (p[85] + p[91]) / 2;
			points[20] = p[28];
			points[21] = p[29];
			points[22] = p[30];
			points[23] = p[27];

			rotation = AppUtil.rotation(points[16], points[17], points[18],
					points[19]);
			// Converts the new anchors into view coordinates and empties every committed layer.
			commit();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Touches reach the working accessories only while editing a selection; for type 1 the
	 * mirrored accessory is fed only when the main one is not resizing or rotating.
	 */
	public void onTouchDown(float x, float y) {
		try {

			activeIndex = -1;
			activeHandle = -1;
			moveDy = 0;
			moveDx = 0;

			if (editing && selectedType != -1) {
				mainAccessory.onTouchDown(x, y);
				if (selectedType == 1 && !mainAccessory.isResizing()
						&& !mainAccessory.isRotating()) {
					secondAccessory.onTouchDown(x, y);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * With no selection only a drag offset from touchDown is recorded, and only while activeHandle
	 * is 0 or more.
	 */
	public void onTouchMove(float x, float y) {
		try {

			if (selectedType == -1) {
				float dx = x - touchDown.x;
				float dy = y - touchDown.y;
				if (activeHandle >= 0) {
					moveDx = dx;
					moveDy = dy;
				}
			} else {
				if (touchMode == 1) {
					mainAccessory.onTouchMove(x, y);
					if (selectedType == 1) {
						secondAccessory.onTouchMove(x, y);
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Both working accessories get the release even when type 1 is not selected.
	 */
	public void onTouchUp() {
		try {
			if (selectedType != -1) {
				mainAccessory.onTouchUp();
				secondAccessory.onTouchUp();
			} else {
				activeIndex = -1;
				activeHandle = -1;
				moveDy = 0;
				moveDx = 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void handleTouch(MotionEvent event) {
		try {
			int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN :
					// A second pointer leaves mode 1, so moves are ignored until the gesture ends.
					touchMode = 2;
					break;
				case MotionEvent.ACTION_DOWN :
					// touchDown must be set before onTouchDown, since onTouchMove measures offsets
					// from it.
					touchDown.set(event.getX(), event.getY());
					onTouchDown(event.getX(), event.getY());
					touchMode = 1;
					break;
				case MotionEvent.ACTION_CANCEL :
				case MotionEvent.ACTION_UP :
					onTouchUp();
					touchMode = 0;
					break;
				case MotionEvent.ACTION_MOVE :

					if (touchMode == 1) {
						onTouchMove(event.getX(), event.getY());
					}
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// Maps an accessory type to its slot in savedIndexes.
	public static int indexOf(int type) {
		// Types outside 1..6, including -1, fall through to slot 0, the slot type 1 uses.
		switch (type) {
			case 1 :
				return 0;
			case 2 :
				return 1;
			case 3 :
				return 2;
			case 4 :
				return 3;
			case 5 :
				return 4;
			case 6 :
				return 5;
		}

		return 0;
	}

}
