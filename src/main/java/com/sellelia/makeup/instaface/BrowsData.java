package com.sellelia.makeup.instaface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;

import com.sellelia.makeup.instaface.libapi.AppUtil;
import com.sellelia.makeup.instaface.libapi.BitmapHelper;
import com.sellelia.makeup.instaface.libapi.MyData;

/**
 * The eyebrow editor. A brow shape from eyes_eyebrow is placed on both brows (mirrored for the
 * second one) and tinted with one of Helpers.browColors; under it a cleaning layer covers the
 * photo's own brows with the skin colour found between brow and eye. Sub-tools: 1 shape, 2
 * colour, 3 cleaning. Like EyesData, the layers are edited in place and selectItem keeps a
 * backup, so applySelection(false) can put them back.
 */
public class BrowsData {

	private MainViewForAll view;
	// per brow: the outer and the inner end (x, y), screen coordinates
	public float[] browPoints = null;
	private int[] skinColors = new int[2];
	private Matrix savedMatrix = null;

	private int selectedType = -1;
	private boolean touchEnabled = false;
	private int touchMode = 0;

	private MainViewForAssarys browLeft = new MainViewForAssarys();
	private MainViewForAssarys browRight = new MainViewForAssarys();
	private MainViewForAssarys cleanLeft = new MainViewForAssarys();
	private MainViewForAssarys cleanRight = new MainViewForAssarys();
	private MainViewForAssarys backupLeft = new MainViewForAssarys();
	private MainViewForAssarys backupRight = new MainViewForAssarys();

	// shape path, shape index (0 = none), colour index (-1 = the shape's own), alpha 0..255,
	// cleaning 0..255
	private String browPath = null;
	private int shapeId = -1, colorId = -1, browAlpha = 125, cleanAlpha = 0;
	private String backupPath = null;
	private int[] backupValues = new int[4];

	public BrowsData(MainViewForAll view) {
		this.view = view;
		browLeft.setTouchOptions(false, true, true);
		browLeft.setTransformOptions(true, false, true);
		browRight.setTouchOptions(false, true, true);
		browRight.setTransformOptions(true, false, true);
		release();
	}

	public void release() {
		try {
			browLeft.release();
			browRight.release();
			browPath = null;
			shapeId = colorId = -1;
			browAlpha = 125;
			cleanAlpha = 0;
			browLeft.setAlpha(browAlpha);
			browRight.setAlpha(browAlpha);
			cleanLeft.setAlpha(cleanAlpha);
			cleanRight.setAlpha(cleanAlpha);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void draw(Canvas canvas) {
		try {
			if (cleanAlpha > 0 && !cleanLeft.isEmpty()) {
				cleanLeft.draw(canvas);
				cleanRight.draw(canvas);
			}
			if (!browLeft.isEmpty()) {
				browLeft.draw(canvas);
				browRight.draw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawAllLayers(Canvas canvas) {
		try {
			Matrix inverse = new Matrix();
			view.getPhotoMatrix().invert(inverse);
			if (cleanAlpha > 0 && !cleanLeft.isEmpty()) {
				cleanLeft.drawAdjusted(canvas, inverse);
				cleanRight.drawAdjusted(canvas, inverse);
			}
			if (!browLeft.isEmpty()) {
				browLeft.drawAdjusted(canvas, inverse);
				browRight.drawAdjusted(canvas, inverse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getEyebrowBitmap() {
		return browLeft.getBitmap();
	}

	/** Selects sub-tool 1, 2 or 3; x is its slider percent, y its selected item. */
	public Point selectItem(int type) {
		Point point = new Point();
		selectedType = type;
		backupPath = browPath;
		backupValues[0] = shapeId;
		backupValues[1] = colorId;
		backupValues[2] = browAlpha;
		backupValues[3] = cleanAlpha;
		backupLeft.copyFrom(browLeft);
		backupRight.copyFrom(browRight);

		point.x = (type == 3 ? cleanAlpha : browAlpha) * 100 / 255;
		point.y = type == 1 ? shapeId : (type == 2 ? colorId : 0);
		view.invalidate();
		return point;
	}

	public void applyStripData(MainMakeupActivity.MainStrinData strinData) {
		try {
			if (selectedType == 1) {
				// item 0 takes the brows off
				shapeId = strinData.index;
				browPath = strinData.index == 0 ? null : strinData.path;
				loadBrow();
			} else if (selectedType == 2) {
				colorId = strinData.index;
				loadBrow();
			}
			view.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOpacity(int ptId, int percent) {
		int alpha = percent * 255 / 100;
		if (selectedType == 3) {
			cleanAlpha = alpha;
			cleanLeft.setAlpha(alpha);
			cleanRight.setAlpha(alpha);
		} else if (selectedType != -1) {
			browAlpha = alpha;
			browLeft.setAlpha(alpha);
			browRight.setAlpha(alpha);
		}
		view.invalidate();
	}

	/** A look's brows: shape path, shape and colour index, opacity and cleaning in percent. */
	public void setEyebrow(String path, int tid, int cid, int val, int clean) {
		try {
			browPath = path;
			shapeId = tid;
			colorId = cid;
			browAlpha = val * 255 / 100;
			cleanAlpha = clean * 255 / 100;
			loadBrow();
			cleanLeft.setAlpha(cleanAlpha);
			cleanRight.setAlpha(cleanAlpha);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Loads the shape, tints it with the chosen colour and puts it on both brows.
	private void loadBrow() {
		if (browPath == null) {
			browLeft.release();
			browRight.release();
			return;
		}
		Bitmap shape = MyData.getBitmapPath(browPath, 1);
		if (colorId >= 0 && colorId < Helpers.browColors.length) {
			Bitmap tinted = Bitmap.createBitmap(shape.getWidth(), shape.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint();
			paint.setColorFilter(new PorterDuffColorFilter(Helpers.browColors[colorId], PorterDuff.Mode.SRC_IN));
			new Canvas(tinted).drawBitmap(shape, 0, 0, paint);
			shape.recycle();
			shape = tinted;
		}
		browLeft.setBitmap(shape, false);
		browRight.setBitmap(BitmapHelper.getFlipBitmap(shape, 1), false);
		if (!browLeft.isPositioned()) {
			placeLayer(browLeft, 0, shape, 0.25f);
			placeLayer(browRight, 4, shape, 0.25f);
		}
		browLeft.setAlpha(browAlpha);
		browRight.setAlpha(browAlpha);
	}

	// Box along one brow (points from index i), 1.2 times as long, heightRatio times the width
	// when no bitmap gives the ratio.
	private void placeLayer(MainViewForAssarys layer, int i, Bitmap bitmap, float heightRatio) {
		float[] p = browPoints;
		float w = AppUtil.spacing(p[i], p[i + 1], p[i + 2], p[i + 3]) * 1.2f;
		float h = bitmap != null ? w * bitmap.getHeight() / bitmap.getWidth() : w * heightRatio;
		float cx = (p[i] + p[i + 2]) / 2;
		float cy = (p[i + 1] + p[i + 3]) / 2;
		layer.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
		// the second brow runs from its inner to its outer end, like the mirrored bitmap
		layer.setRotation(i == 0 ? AppUtil.rotation(p[0], p[1], p[2], p[3]) : AppUtil.rotation(p[6], p[7], p[4], p[5]));
	}

	public void setLandmarks(float[] p) {
		try {
			// brows are landmarks 17-21 and 22-26; the skin is sampled halfway to the upper lids
			// (37-38 and 43-44)
			browPoints = new float[] { p[34], p[35], p[42], p[43], p[52], p[53], p[44], p[45] };
			skinColors[0] = sampleSkin((p[38] + p[74]) / 2, (p[39] + p[75]) / 2);
			skinColors[1] = sampleSkin((p[48] + p[86]) / 2, (p[49] + p[87]) / 2);
			savedMatrix = new Matrix(view.getPhotoMatrix());
			savedMatrix.mapPoints(browPoints);

			for (int side = 0; side < 2; side++) {
				Bitmap oval = Bitmap.createBitmap(64, 24, Bitmap.Config.ARGB_8888);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(skinColors[side]);
				new Canvas(oval).drawOval(0, 0, 64, 24, paint);
				MainViewForAssarys clean = side == 0 ? cleanLeft : cleanRight;
				clean.setBitmap(oval, false);
				placeLayer(clean, side * 4, null, 0.45f);
				clean.setAlpha(cleanAlpha);
			}
			resetState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Mean colour of the 5x5 pixels of the photo around (x, y), in photo coordinates.
	private int sampleSkin(float x, float y) {
		Bitmap photo = view.bitmap;
		long r = 0, g = 0, b = 0, n = 0;
		for (int dy = -2; dy <= 2; dy++) {
			for (int dx = -2; dx <= 2; dx++) {
				int px = (int) x + dx, py = (int) y + dy;
				if (photo != null && px >= 0 && py >= 0 && px < photo.getWidth() && py < photo.getHeight()) {
					int c = photo.getPixel(px, py);
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
			}
		}
		if (n == 0) {
			return 0xffe0b89c;
		}
		return 0xff000000 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
	}

	public void updateMatrix(final Matrix toMatrix) {
		try {
			browLeft.updateMatrix(savedMatrix, toMatrix);
			browRight.updateMatrix(savedMatrix, toMatrix);
			cleanLeft.updateMatrix(savedMatrix, toMatrix);
			cleanRight.updateMatrix(savedMatrix, toMatrix);
			backupLeft.updateMatrix(savedMatrix, toMatrix);
			backupRight.updateMatrix(savedMatrix, toMatrix);

			Matrix inverse = new Matrix();
			savedMatrix.invert(inverse);
			inverse.mapPoints(browPoints);
			toMatrix.mapPoints(browPoints);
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
		if (selectedType != -1) {
			browLeft.setTouchEnabled(value);
			browRight.setTouchEnabled(value);
		}
		view.invalidate();
	}

	public void applySelection(boolean commit) {
		try {
			if (!commit && selectedType != -1) {
				browPath = backupPath;
				shapeId = backupValues[0];
				colorId = backupValues[1];
				browAlpha = backupValues[2];
				cleanAlpha = backupValues[3];
				browLeft.restoreFrom(backupLeft);
				browRight.restoreFrom(backupRight);
				cleanLeft.setAlpha(cleanAlpha);
				cleanRight.setAlpha(cleanAlpha);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		selectedType = -1;
		touchEnabled = false;
		browLeft.setTouchEnabled(false);
		browRight.setTouchEnabled(false);
		view.invalidate();
	}

	public void finishEdit(boolean isApply) {
		if (selectedType != -1) {
			applySelection(isApply);
		}
		if (isApply) {
			Helpers.nativeSetPhoto(view.bitmap, 2);
		}
	}

	public void handleTouch(MotionEvent event) {
		try {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchMode = 1;
				if (touchEnabled && selectedType != -1) {
					browLeft.onTouchDown(event.getX(), event.getY());
					if (!browLeft.isDragging() && !browLeft.isResizing()) {
						browRight.onTouchDown(event.getX(), event.getY());
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				touchMode = 2;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1 && selectedType != -1) {
					browLeft.onTouchMove(event.getX(), event.getY());
					browRight.onTouchMove(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				browLeft.onTouchUp();
				browRight.onTouchUp();
				touchMode = 0;
				break;
			}
			view.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
