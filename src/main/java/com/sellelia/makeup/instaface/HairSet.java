package com.sellelia.makeup.instaface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.view.MotionEvent;

import com.sellelia.makeup.instaface.libapi.AppUtil;
import com.sellelia.makeup.instaface.libapi.MyData;

/**
 * The hair editor: a hair texture from face_hairs (the list shows its icons from ic_face_hairs)
 * placed over the head and coloured with a Helpers.hairColors swatch or a hue from the slider.
 * Sub-tools: 1 style, 2 colour. The layer is edited in place; selectItem keeps a backup that
 * applySelection(false) puts back.
 */
public class HairSet {

	private MainViewForAll view;
	// jaw ends (landmarks 0 and 16) and the middle of the brows (19, 24), screen coordinates
	public float[] headPoints = null;
	private Matrix savedMatrix = null;

	private int selectedType = -1;
	private boolean touchEnabled = false;
	private int touchMode = 0;
	private Bitmap moveIcon = null;

	private MainViewForAssarys hair = new MainViewForAssarys();
	private MainViewForAssarys backup = new MainViewForAssarys();

	// texture path, style index (0 = none), colour index (-1 = none), hue percent (-1 = none),
	// tint colour (0 = the texture's own), alpha 0..255
	private String hairPath = null;
	private int hairId = -1, colorId = -1, hue = -1, hairColor = 0, hairAlpha = 230;
	private Bitmap hairTexture = null;
	private String backupPath = null;
	private Bitmap backupTexture = null;
	private int[] backupValues = new int[5];

	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public HairSet(MainViewForAll view) {
		this.view = view;
		hair.setTouchOptions(false, true, true);
		hair.setTransformOptions(true, true, true);
		release();
	}

	public void setMoveIcon(Bitmap bmp) {
		moveIcon = bmp;
	}

	public Bitmap getHairBitmap() {
		return hair.getBitmap();
	}

	public void release() {
		hair.release();
		hairPath = null;
		hairTexture = null;
		hairId = colorId = hue = -1;
		hairColor = 0;
		hairAlpha = 230;
		hair.setAlpha(hairAlpha);
	}

	public void draw(Canvas canvas) {
		try {
			if (!hair.isEmpty()) {
				hair.draw(canvas);
				// the move icon marks the layer that a drag moves
				if (touchEnabled && moveIcon != null) {
					canvas.drawBitmap(moveIcon, (hair.getLeft() + hair.getRight() - moveIcon.getWidth()) / 2,
							hair.getTop(), paint);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void drawAllLayers(Canvas canvas) {
		try {
			Matrix inverse = new Matrix();
			view.getPhotoMatrix().invert(inverse);
			hair.drawAdjusted(canvas, inverse);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Selects sub-tool 1 (style) or 2 (colour); x is its slider percent, y its selected item. */
	public Point selectItem(int type) {
		Point point = new Point();
		selectedType = type;
		backupPath = hairPath;
		backupTexture = hairTexture;
		backupValues[0] = hairId;
		backupValues[1] = colorId;
		backupValues[2] = hue;
		backupValues[3] = hairColor;
		backupValues[4] = hairAlpha;
		backup.copyFrom(hair);

		point.x = type == 2 ? Math.max(hue, 0) : hairAlpha * 100 / 255;
		point.y = type == 2 ? colorId : hairId;
		view.invalidate();
		return point;
	}

	public void applyStripData(MainMakeupActivity.MainStrinData strinData) {
		try {
			if (selectedType == 1) {
				// item 0 takes the hair off; the texture has the icon's name in face_hairs
				hairId = strinData.index;
				hairPath = strinData.index == 0 ? null
						: "face_hairs/" + strinData.path.substring(strinData.path.lastIndexOf('/') + 1);
				loadHair();
			} else if (selectedType == 2) {
				colorId = strinData.index;
				hue = -1;
				hairColor = strinData.colorValue;
				tintHair();
			}
			view.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The slider while it moves: style sets the opacity, colour the hue. */
	public void setHairParams(int ptId, int val) {
		if (selectedType == 1) {
			hairAlpha = val * 255 / 100;
			hair.setAlpha(hairAlpha);
		} else if (selectedType == 2) {
			hue = val;
			hairColor = Color.HSVToColor(new float[] { val * 3.6f, 0.7f, 0.6f });
			tintHair();
		}
		view.invalidate();
	}

	public void setOpacity(int ptId, int percent) {
		setHairParams(ptId, percent);
	}

	/** A look's hair: texture name in face_hairs, style index and colour index. */
	public void setHair(int tid, String name, int color) {
		try {
			hairId = tid;
			hairPath = "face_hairs/" + name;
			colorId = color;
			hairColor = color >= 0 && color < Helpers.hairColors.length ? Helpers.hairColors[color] : 0;
			loadHair();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadHair() {
		if (hairPath == null) {
			hair.release();
			hairTexture = null;
			return;
		}
		hairTexture = MyData.getBitmapPath(hairPath, 1);
		tintHair();
		if (!hair.isPositioned()) {
			// over the head: 1.6 face widths wide, its top 0.6 face widths above the brows
			float[] p = headPoints;
			float faceWidth = AppUtil.spacing(p[0], p[1], p[2], p[3]);
			float w = faceWidth * 1.6f;
			float h = w * hairTexture.getHeight() / hairTexture.getWidth();
			float cx = (p[0] + p[2]) / 2;
			float top = p[5] - faceWidth * 0.6f;
			hair.setBounds(cx - w / 2, top, cx + w / 2, top + h);
			hair.setRotation(AppUtil.rotation(p[0], p[1], p[2], p[3]));
		}
		hair.setAlpha(hairAlpha);
	}

	// Shows the texture with the tint colour laid over its opaque parts.
	private void tintHair() {
		if (hairTexture == null) {
			return;
		}
		Bitmap shown = hairTexture;
		if (hairColor != 0) {
			shown = hairTexture.copy(Bitmap.Config.ARGB_8888, true);
			new Canvas(shown).drawColor((hairColor & 0x00ffffff) | 0xb0000000, PorterDuff.Mode.SRC_ATOP);
		}
		hair.setBitmap(shown, false);
	}

	public void setLandmarks(float[] p) {
		try {
			headPoints = new float[] { p[0], p[1], p[32], p[33], (p[38] + p[48]) / 2, (p[39] + p[49]) / 2 };
			savedMatrix = new Matrix(view.getPhotoMatrix());
			savedMatrix.mapPoints(headPoints);
			resetState();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMatrix(final Matrix toMatrix) {
		try {
			hair.updateMatrix(savedMatrix, toMatrix);
			backup.updateMatrix(savedMatrix, toMatrix);
			Matrix inverse = new Matrix();
			savedMatrix.invert(inverse);
			inverse.mapPoints(headPoints);
			toMatrix.mapPoints(headPoints);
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
		touchEnabled = value && selectedType != -1;
		hair.setTouchEnabled(touchEnabled);
		view.invalidate();
	}

	public void applySelection(boolean commit) {
		if (!commit && selectedType != -1) {
			hairPath = backupPath;
			hairTexture = backupTexture;
			hairId = backupValues[0];
			colorId = backupValues[1];
			hue = backupValues[2];
			hairColor = backupValues[3];
			hairAlpha = backupValues[4];
			hair.restoreFrom(backup);
		}
		selectedType = -1;
		touchEnabled = false;
		hair.setTouchEnabled(false);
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
				hair.onTouchDown(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				touchMode = 2;
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchMode == 1) {
					hair.onTouchMove(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				hair.onTouchUp();
				touchMode = 0;
				break;
			}
			view.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
