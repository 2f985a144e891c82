/*
 * Displays a photo with makeup, hair, accessory and frame layers drawn over it. It sends each
 * editing call to one of nine helper objects, chosen by the current edit mode. enterEditMode sets
 * the mode and resets that helper, so the routed calls (touch, intensity, strip data, feature
 * points) reach it, and commitEdit finishes it and returns to normal mode. The photo matrix, built
 * from the superclass's baseMatrix and suppMatrix, changes with pinch zoom or setZoomVal, and
 * refreshPhotoMatrices passes it to the layer helpers so overlays stay aligned. Colour adjustments
 * are merged into one ColorMatrix filter, and presets are loaded from JSON on a background task
 * while drawing is paused.
 */
package com.sellelia.makeup.instaface;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welbedex.beautyandbesticamera.R;
import com.sellelia.makeup.instaface.libapi.AppUtil;
import com.sellelia.makeup.instaface.libapi.MyData;
import com.texfilter.BeautyFilter;
import com.prinotra.android.BestieCam.NativeFunc;

import org.json.JSONObject;

/**
 * Each helper gets this view in its constructor and reads or changes the shared bitmap, matrices
 * and mode through it.
 */
public class MainViewForAll extends BeautyImageView {
	public Context context = null;
	
	private Dialog loadingDialog = null;
	
	public ImageView hintView = null;
	Animation hintAnimation = null;
	
	public TwinkleAnim twinkleAnim = null;
	public Bitmap[] animBitmaps = null;
	
	/**
	 * Set in the constructor, so it refers to the most recently built view. Each helper is
	 * constructed with this value.
	 */
	public static MainViewForAll instance = null;
	
	/**
	 * The frame cover is drawn last, stretched from frameRect (the whole cover bitmap) onto the
	 * current photo rectangle.
	 */
	public Bitmap frameCover = null;
	public Paint framePaint; 
	public Rect frameRect = new Rect();
	public Bitmap overlayBitmap = null;
	public Paint defaultPaint = new Paint();
	/**
	 * Reset to 128 whenever the overlay is cleared through setOverlayBitmap(null).
	 */
	public int overlayAlpha = 128;
	
	/**
	 * The four tone values below are combined by getToneColor. Contrast 0, brightness 0,
	 * saturation 1 and hue 0 together leave colours unchanged.
	 */
	public float contrast = 0.0f;
	public float brightness = 0.0f;
	public float saturation = 1.0f;
	public float hue = 0.0f;
	/**
	 * Rebuilt on every createHueMatrix call with a non-zero angle, and kept only until the next
	 * call.
	 */
	private float[] hueMatrixValues;
	private float[] scratchFloats = new float[4];
	
	public boolean skipDraw = false;
	public  LipsData lipsData;
	public EyesData eyesData;
	public BrowsData browsData;
	public ApplyBeautFace applyBeautFace;
	public HairSet hairSet;
	public AccesariesMain accesariesMain;
	public AccesariesData accesariesData;
	public CosEffect cosEffect;
	public ApplyBeautyPlus applyBeautyPlus;
	
	/**
	 * The codes are not contiguous. Each isXxxMode method below compares etMode with exactly one
	 * of them, so a new mode needs its own check and its own branch in every router.
	 */
	public static final int ET_MODE_NORMAL = 0;
	public static final int ET_MODE_BROW = 1;
	public static final int ET_MODE_EYES = 2;
	public static final int ET_MODE_LIPS = 3;
	public static final int ET_MODE_HAIR = 4;
	public static final int ET_MODE_ACCESSORIES = 5;
	public static final int ET_MODE_COSPLAY = 10;
	public static final int ET_MODE_COSEFFECT = 11;
	public static final int ET_MODE_FACE = 15;
	public static final int ET_MODE_BEAUTY = 16;
	public static final int ET_MODE_IDLE = 17;
	/**
	 * Decides which helper receives routed calls. Only setEtMode writes it, and both enterEditMode
	 * and commitEdit go through setEtMode.
	 */
	public int etMode = ET_MODE_NORMAL;
	
	/**
	 * Holds the preset values read by loadMakeup or loadCosplayMakeup. resetPhoto clears it.
	 */
	public MakeupState makeupState = new MakeupState();
	
	/**
	 * A copy of suppMatrix taken when a gesture starts. Each zoom move rebuilds suppMatrix from
	 * this copy, so scale factors are measured from the start of the gesture and do not compound.
	 */
	private Matrix savedMatrix = new Matrix();
	
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
    private int touchMode = NONE;
    private PointF lastTouchPoint = new PointF();
    private PointF pinchMidPoint = new PointF();
    /**
     * Finger spacing when the second pointer went down. It is the divisor of the zoom factor and
     * is only trusted when it is above 10 pixels.
     */
    private float initialPinchDistance = 1f;
    private float initialPinchAngle = 0f;
	
	/**
	 * instance is assigned before the helpers are created because each helper constructor receives
	 * it. Creating a second view replaces the static reference.
	 */
	public MainViewForAll(Context context) {
		super(context);
		etMode = ET_MODE_NORMAL;
		this.context = context;
		instance = this;
		framePaint = new Paint();
		framePaint.setAntiAlias(true);
		framePaint.setDither(true);
		framePaint.setFilterBitmap(true); 
		// The hint animation is loaded once and replayed by every showHint call.
		hintAnimation = AnimationUtils.loadAnimation(this.context, R.anim.twinkle);
		lipsData = new  LipsData(instance);
		eyesData = new EyesData(instance);
		browsData =new BrowsData(instance);
		applyBeautFace = new ApplyBeautFace(instance);
		hairSet = new HairSet(instance);
		accesariesMain = new AccesariesMain(instance);
		accesariesData = new AccesariesData(instance);
		cosEffect = new CosEffect(instance);
		applyBeautyPlus = new ApplyBeautyPlus(instance);
		
	}
	
	public void setPhotoBitmap(Bitmap bitmap) {
		setPhoto(bitmap,true);
	}
	
	// Set listener
	public void setListener(BeautyImageViewListener listener) {
		try {
			this.listener = listener;
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}

		
	public void setHintView(ImageView imageView) {
		hintView = imageView;
    }
	
	public void setAnimBitmaps(Bitmap[] bmps) {
		animBitmaps = bmps;
	}
	
	/**
	 * The move icon is used by the hair helper only.
	 */
	public void setMoveIcon(Bitmap bmp) {
		hairSet.setMoveIcon(bmp);
	}
	
	public void setEtMode(int val) {
		etMode = val;
	}
	
	public int getEtMode() {
		return etMode;
	}
	
	/**
	 * The total on-screen scale is the product of the base and supplementary scales, shown as a
	 * percentage. For example, a base of 0.5 and a supplementary scale of 2 give 100.
	 */
	public int getZoomVal() {
		return Math.round(getMatrixScale(baseMatrix)*getMatrixScale(suppMatrix)*100.0f);
	}
	
	// Set zoom value
	public void setZoomVal(int val) {
		try {
			// The factor is the ratio of the target percentage to the current one, taken before
			// center runs. For example, a current 50 and a target 100 give 2, and a target 25
			// gives 0.5. The scale is applied about the view centre.
			float scale = val/(getMatrixScale(baseMatrix)*getMatrixScale(suppMatrix)*100.0f);
			
			center(true, true);
			suppMatrix.postScale(scale, scale, getWidth()/2.0f, getHeight()/2.0f);
			
			// Pushes the combined matrix to the ImageView and then realigns the overlay helpers.
			// Without the refresh, the layers would stay at the old zoom.
			setImageMatrix(getPhotoMatrix());
			refreshPhotoMatrices();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each of these predicates is true for exactly one mode code. ET_MODE_IDLE and ET_MODE_NORMAL
	 * match none of the helper branches in the routers below.
	 */
	public boolean isNormalMode() {
		return etMode == MainViewForAll.ET_MODE_NORMAL;
	}
	
	public boolean isLipsMode() {
		return etMode == MainViewForAll.ET_MODE_LIPS;
	}
	
	public boolean isBrowMode() {
		return etMode == MainViewForAll.ET_MODE_BROW;
	}
	
	public boolean isEyeMode() {
		return etMode == MainViewForAll.ET_MODE_EYES;
	}
	
	public boolean isFaceMode() {
		return etMode == MainViewForAll.ET_MODE_FACE;
	}
	
	public boolean isHairMode() {
		return etMode == MainViewForAll.ET_MODE_HAIR;
	}
	
	public boolean isAccessoriesMode() {
		return etMode == MainViewForAll.ET_MODE_ACCESSORIES;
	}
	
	public boolean isCosplayMode() {
		return etMode == MainViewForAll.ET_MODE_COSPLAY;
	}
	
	public boolean isCosEffectMode() {
		return etMode == MainViewForAll.ET_MODE_COSEFFECT;
	}
	
	public boolean isBeautyPlusMode() {
		return etMode == MainViewForAll.ET_MODE_BEAUTY;
	}
	
	public boolean isIdleMode() {
		return etMode == MainViewForAll.ET_MODE_IDLE;
	}
	
	/**
	 * Maps the bitmap bounds through the current photo matrix into view coordinates. For example,
	 * a 1000x800 bitmap with scale 0.5 and translation (20,40) gives (20,40,520,440). bitmap must
	 * be set first.
	 */
	public RectF getPhotoRect() {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		Matrix curM = getPhotoMatrix();
		Rect rect = new Rect(0, 0, w, h);
		RectF rectf = new RectF(rect);
		curM.mapRect(rectf);
		
		return rectf;
	}
	
	/**
	 * Same mapping as getPhotoRect, but the int casts truncate each edge toward zero, so a left
	 * edge of 20.7 becomes 20.
	 */
	public Rect getBoundsRect() {
		Matrix curM = getPhotoMatrix();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectf = new RectF(rect);
		curM.mapRect(rectf);
		
		return new Rect((int)rectf.left, 
				(int)rectf.top, 
				(int)rectf.right, 
				(int)rectf.bottom);
	}
	
	/**
	 * Asks the active helper for the point of the given feature type. The cosplay mode calls
	 * selectLayer instead. In normal or idle mode the freshly made Point (0,0) is returned. The
	 * view redraws in every case.
	 */
	public Point getFeaturePoint(int type) {
		Point pt = new Point();
		
		if (isFaceMode()) {
			pt = applyBeautFace.selectItem(type);
		} else if (isBrowMode()) {
			pt = browsData.selectItem(type);
		} else if (isEyeMode()) {
			pt = eyesData.selectItem(type);
		} else if (isLipsMode()) {
			pt = lipsData.selectItem(type);
		} else if (isHairMode()) {
			pt = hairSet.selectItem(type);
		} else if (isAccessoriesMode()) {
			pt = accesariesMain.selectItem(type);
		} else if (isCosplayMode()) {
			pt = accesariesData.selectLayer(type);
		} else if (isCosEffectMode()) {
			pt = cosEffect.selectItem(type);
		} else if (isBeautyPlusMode()) {
			pt = applyBeautyPlus.selectItem(type);
		}
		
		invalidate();
		return pt;
	}
	
	/**
	 * Only seven modes are routed here. In the cosplay-effect, beauty-plus, normal and idle modes,
	 * nothing changes except the redraw.
	 */
	public void setActiveModeEnabled(boolean enabled) {
		if (isFaceMode()) applyBeautFace.setDragEnabled(enabled);
		else if (isBrowMode()) browsData.setDragEnabled(enabled);
		else if (isEyeMode()) eyesData.setDragEnabled(enabled);
		else if (isLipsMode()) lipsData.setDragEnabled(enabled);
		else if (isHairMode()) hairSet.setDragEnabled(enabled);
		else if (isAccessoriesMode()) accesariesMain.setDragEnabled(enabled);
		else if (isCosplayMode()) accesariesData.setDragEnabled(enabled);
		
		invalidate();
	}
	
	/**
	 * The hint is hidden first. After the active helper applies or drops its selection, the native
	 * side is told of the outcome as 1 or 0, whatever the mode.
	 */
	public void applySubMode(boolean acceptChanges) {
		hideHint();
		
		if (isFaceMode()) applyBeautFace.applySelection(acceptChanges);
		else if (isBrowMode()) browsData.applySelection(acceptChanges);
		else if (isEyeMode()) eyesData.applySelection(acceptChanges);
		else if (isLipsMode()) lipsData.applySelection(acceptChanges);
		else if (isHairMode()) hairSet.applySelection(acceptChanges);
		else if (isAccessoriesMode()) accesariesMain.applySelection(acceptChanges);
		else if (isCosplayMode()) accesariesData.applySelection(acceptChanges);
		else if (isCosEffectMode()) cosEffect.applySelection(acceptChanges);
		else if (isBeautyPlusMode()) applyBeautyPlus.applySelection(acceptChanges);
		
		NativeFunc.onEndSubMode(acceptChanges ? 1 : 0);
	}
	
	/**
	 * Passes a strip entry to the active helper. Normal and idle mode ignore it.
	 */
	public void applyMakeupData(MainMakeupActivity.MainStrinData data) {
		if (isFaceMode()) applyBeautFace.applyStripData(data);
		else if (isBrowMode()) browsData.applyStripData(data);
		else if (isEyeMode()) eyesData.applyStripData(data);
		else if (isLipsMode()) lipsData.applyStripData(data);
		else if (isHairMode()) hairSet.applyStripData(data);
		else if (isAccessoriesMode()) accesariesMain.applyStripData(data);
		else if (isCosplayMode()) accesariesData.applyStripData(data);
		else if (isCosEffectMode()) cosEffect.applyStripData(data);
		else if (isBeautyPlusMode()) applyBeautyPlus.applyStripData(data);
		else if (isIdleMode()) {
		}
	}
	
	/**
	 * Has an effect only in hair mode. Other modes drop the call.
	 */
	public void setHairParams(int ptId, int val) {
		if (isHairMode()) {
			hairSet.setHairParams(ptId, val);
		}
	}
	
	public void setModeIntensity(int ptId, int val) {
		// The value is passed through AppUtil.clamp with bounds 1 and 99 before it reaches any
		// helper.
		val = AppUtil.clamp(val, 1, 99);
		
		if (isFaceMode()) applyBeautFace.setOpacity(ptId, val);
		else if (isBrowMode()) browsData.setOpacity(ptId, val);
		else if (isEyeMode()) eyesData.setOpacity(ptId, val);
		else if (isLipsMode()) lipsData.setOpacity(ptId, val);
		else if (isHairMode()) hairSet.setOpacity(ptId, val);
		else if (isAccessoriesMode()) accesariesMain.setOpacity(ptId, val);
		else if (isCosplayMode()) accesariesData.setOpacity(ptId, val);
		else if (isCosEffectMode()) cosEffect.setOpacity(ptId, val);
		else if (isBeautyPlusMode()) applyBeautyPlus.setOpacity(ptId, val);
	}
	
	/**
	 * All six layer helpers always get the new matrix. The face helper gets it only in face mode,
	 * and the cosplay-effect and beauty-plus helpers never get it. The listener is told after the
	 * helpers are updated.
	 */
	public void refreshPhotoMatrices() {
		Matrix curM = getPhotoMatrix();
		
		lipsData.updateMatrix(curM);
		browsData.updateMatrix(curM);
		eyesData.updateMatrix(curM);
		
		hairSet.updateMatrix(curM);
		accesariesMain.updateMatrix(curM);
		accesariesData.updateMatrix(curM);
		
		if (isFaceMode()) applyBeautFace.updateMatrix(curM);
		
		if (listener != null) listener.onMatrixChanged();
		invalidate();
	}
	
	/**
	 * The same landmark array goes to seven helpers. The cosplay-effect and beauty-plus helpers
	 * are not given it.
	 */
	public void setFaceLandmarks(float[] landmarks) {
		applyBeautFace.setLandmarks(landmarks);
		browsData.setLandmarks(landmarks);
		lipsData.setLandmarks(landmarks);
		eyesData.setLandmarks(landmarks);
		hairSet.setLandmarks(landmarks);
		accesariesMain.setLandmarks(landmarks);
		accesariesData.setLandmarks(landmarks);
	}
	
	/**
	 * Places the hint by using x and y as left and top margins under a parent-top rule, which
	 * assumes hintView sits in a RelativeLayout. If hintView was never set, the exception is
	 * caught and printed.
	 */
	public void showHint(float x, float y, int imgId) {
		try {
			hintView.setImageResource(imgId);
			
			RelativeLayout.LayoutParams hintvLP = new RelativeLayout.LayoutParams
					(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			hintvLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			
			hintvLP.setMargins((int)x, (int)y, 0, 0);
			hintView.setLayoutParams(hintvLP);
			
			hintView.setVisibility(View.VISIBLE);
			hintView.startAnimation(hintAnimation);
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}
	
	/**
	 * Clears the animation before hiding, so a running twinkle does not keep the view animating
	 * while it is gone.
	 */
	public void hideHint() {
		try {
			hintView.setAnimation(null);
			hintView.setVisibility(View.GONE);
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}
	
	// Begin edit mode
	public void enterEditMode(int mode) {
		setEtMode(mode);
		if (isLipsMode()) {
			lipsData.resetState();
		} else if (isBrowMode()) {
			browsData.resetState();
		} else if (isEyeMode()) {
			eyesData.resetState();
		} else if (isFaceMode()) {
			applyBeautFace.resetState();
		} else if (isHairMode()) {
			hairSet.resetState();
		} else if (isAccessoriesMode()) {
			accesariesMain.resetState();
		} else if (isCosplayMode()) {
			accesariesData.resetState();
		} else if (isCosEffectMode()) {
			cosEffect.resetState();
		} else if (isBeautyPlusMode()) {
			applyBeautyPlus.resetState();
		}
		
		invalidate();
	}
	
	// Commit edit
	public void commitEdit(boolean result) {
		try {
			if (isLipsMode()) {
				lipsData.finishEdit(result);
			} else if (isBrowMode()) {
				browsData.finishEdit(result);
			} else if (isEyeMode()) {
				eyesData.finishEdit(result);
			} else if (isFaceMode()) {
				applyBeautFace.finishEdit(result);
			} else if (isHairMode()) {
				hairSet.finishEdit(result);
			} else if (isAccessoriesMode()) {
				accesariesMain.finishEdit(result);
			} else if (isCosplayMode()) {
				accesariesData.finishEdit(result);
			} else if (isCosEffectMode()) {
				cosEffect.finishEdit(result);
			} else if (isBeautyPlusMode()) {
				applyBeautyPlus.finishEdit(result);
			}
			
			setEtMode(MainViewForAll.ET_MODE_NORMAL);
			hideHint();
			
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}
	
	/**
	 * Each tone setter rebuilds the whole filter from all four fields, so the order in which they
	 * are set does not matter.
	 */
	public void setContrast(float val) {
		contrast = val;
		applyColorFilter();	
	}
	
	public void setBrightness(float val) {
		brightness = val;
		applyColorFilter();	
	}
	
	public void setSaturation(float val) {
		saturation = val;
		applyColorFilter();
	}
	
	public void setHueColor(float val) {
		hue = val;
		applyColorFilter();
	}
	
	public ColorMatrix createHueMatrix(float hueVal) {
		// The hue is clamped to the range -180 to 180 and turned into radians. For example, 90
		// gives π/2 and 270 is clamped to 180, which gives π.
		float v = clampValue(hueVal, 180.0f)/180f*(float)Math.PI;
    	
    	ColorMatrix colorMat = new ColorMatrix();
    	// An angle of exactly zero returns the identity matrix and leaves hueMatrixValues
    	// unchanged.
    	if (v == 0) return colorMat;
    	
    	float cosVal = (float)Math.cos(v);
    	float sinVal = (float)Math.sin(v);
    	float lumialR = 0.213f;
    	float lumialG = 0.715f;
    	float lumialB = 0.072f;
    	
    	// Standard hue rotation: each row is lumial + cos * (...) + sin * (...), so greys stay grey
    	hueMatrixValues = new float[]{
    		lumialR+cosVal*(1-lumialR)+sinVal*(-lumialR), lumialG+cosVal*(-lumialG)+sinVal*(-lumialG), lumialB+cosVal*(-lumialB)+sinVal*(1-lumialB), 0, 0,
    		lumialR+cosVal*(-lumialR)+sinVal*(0.143f), lumialG+cosVal*(1-lumialG)+sinVal*(0.140f), lumialB+cosVal*(-lumialB)+sinVal*(-0.283f), 0, 0,
    		lumialR+cosVal*(-lumialR)+sinVal*(-0.787f), lumialG+cosVal*(-lumialG)+sinVal*(lumialG), lumialB+cosVal*(0.928f)+sinVal*(lumialB), 0, 0,
    		0,0,0,1,0,
    		0,0,0,0,1
    	};  

    	// Concatenating onto an identity matrix gives a matrix equal to hueMatrixValues.
    	colorMat.postConcat(new ColorMatrix(hueMatrixValues));
    	
    	return colorMat;
    }
	
	/**
	 * A symmetric clamp: clampValue(250,180) is 180 and clampValue(-200,180) is -180.
	 */
	private float clampValue(float v, float max) {
    	return Math.min(max, Math.max(-max, v));
    }
	
	// Get tone color
	public ColorMatrix getToneColor() {
		ColorMatrix cm = new ColorMatrix();		
		
		// The scale is contrast/100 + 1, and the offset (0.5 - scale/2)*255 keeps the mid value
		// 127.5 fixed. For example, contrast 50 gives scale 1.5 and offset -63.75, and 127.5 maps
		// to 127.5. Contrast -100 gives scale 0 and offset 127.5, which turns every channel to mid
		// grey.
		float val00 = contrast/100 + 1f;
		float val01 = 0;
		float val02 = 0;
		float val03 = 0;
		float val04 = ((contrast/100 + 1f)*-0.5f+0.5f)*255;
		
		float val10 = 0;
		float val11 = contrast/100 + 1f;
		float val12 = 0;
		float val13 = 0;
		float val14 = ((contrast/100 + 1f)*-0.5f+0.5f)*255;
		
		float val20 = 0;
		float val21 = 0;
		float val22 = contrast/100 + 1f;
		float val23 = 0;
		float val24 = ((contrast/100 + 1f)*-0.5f+0.5f)*255;
		
		float val30 = 0;
		float val31 = 0;
		float val32 = 0;
		float val33 = 1;
		float val34 = 0;
		
		cm.set(new float[]{val00, val01, val02, val03, val04,
						   val10, val11, val12, val13, val14,
						   val20, val21, val22, val23, val24,
						   val30, val31, val32, val33, val34});
		
		// Brightness is added as a plain offset to red, green and blue on the 0–255 scale. Alpha
		// is not changed.
		ColorMatrix cmBrightness = new ColorMatrix();
		val00 = 1; val01 = 0; val02 = 0; val03 = 0; val04 = brightness;
		val10 = 0; val11 = 1; val12 = 0; val13 = 0; val14 = brightness;
		val20 = 0; val21 = 0; val22 = 1; val23 = 0; val24 = brightness;
		val30 = 0; val31 = 0; val32 = 0; val33 = 1; val34 = 0;
				
		cmBrightness.set(new float[]{val00, val01, val02, val03, val04,
				   val10, val11, val12, val13, val14,
				   val20, val21, val22, val23, val24,
				   val30, val31, val32, val33, val34});
		
		cm.postConcat(cmBrightness);
		
		ColorMatrix saturationMatrix = new ColorMatrix();
		// ColorMatrix.setSaturation treats 1 as unchanged and 0 as greyscale.
		saturationMatrix.setSaturation(saturation);
		cm.postConcat(saturationMatrix);
		
		ColorMatrix hueMatrix = createHueMatrix(hue);
		cm.postConcat(hueMatrix);
		
		return cm;
	}
	
	/**
	 * The matrix is rebuilt from the current tone fields each time, so the fields are the only
	 * stored state of the filter.
	 */
	public void applyColorFilter() {
		clearColorFilter();
		setColorFilter(new ColorMatrixColorFilter(getToneColor()));
	}
	
	/**
	 * The previous cover is recycled before it is replaced, so callers must not draw it
	 * afterwards. frameRect is updated only for a non-null cover.
	 */
	public void setFrameCover(Bitmap cover) {
		try {
			if(frameCover != null) {
				frameCover.recycle();
			}
			frameCover = cover;
			if(frameCover != null) {
				frameRect.set(0, 0, frameCover.getWidth(), frameCover.getHeight());
			}
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}
	
	/**
	 * The swap happens before the old overlay is recycled. Clearing the overlay also sets the
	 * alpha back to its default of 128.
	 */
	public void setOverlayBitmap(Bitmap overlay) {
		try {
			Bitmap oldBmp = overlayBitmap;
			overlayBitmap = overlay;
			if(overlayBitmap == null) {
				overlayAlpha = 128;
			}
			if(oldBmp != null) {
				oldBmp.recycle();
			}
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}
	
	/**
	 * Each call builds a new animation that replaces any one still running. Stars are laid out
	 * over the current photo rectangle, so bitmap must be set.
	 */
	public void startTwinkle(int templateIndex) { 
		try {
			twinkleAnim = new TwinkleAnim(context);
			
			if (animBitmaps != null) {
				twinkleAnim.setBitmaps(animBitmaps);
			}
			
			twinkleAnim.setupStars(templateIndex, getPhotoRect());
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}
	
	/**
	 * Invalidates so that the change shows at once. Both loaders turn this on while they load and
	 * off when they finish.
	 */
	public void setSkipDraw(boolean val) {
		skipDraw = val;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The superclass draws the photo first. skipDraw suppresses only the layers drawn below.
		super.onDraw(canvas);
		
		try {
			if (skipDraw) return;
			
			// While any star is still running, invalidating from inside onDraw asks for another
			// frame, which keeps the animation going.
			if (twinkleAnim != null && !twinkleAnim.isAllFinished()) {
				twinkleAnim.draw(canvas);
				invalidate();
			}
			
			// Later helpers draw on top. The order is lips, brows, eyes, cosplay layers, hair,
			// then accessories.
			lipsData.draw(canvas);
			browsData.draw(canvas);
			eyesData.draw(canvas);
			accesariesData.draw(canvas);
			hairSet.draw(canvas);
			accesariesMain.draw(canvas);
			
			if (isFaceMode()) applyBeautFace.draw(canvas);
			else if (isNormalMode()) {
			}
			
			// The frame goes on top of every layer and is stretched to the photo's current
			// on-screen rectangle.
			if(frameCover != null) {
				canvas.drawBitmap(frameCover, frameRect, getPhotoRect(), framePaint);
			}
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}
	
	/**
	 * Frees the helper layers and the frame cover. The cosplay helper is cleared with resetLayers.
	 * The face, cosplay-effect and beauty-plus helpers are not touched here.
	 */
	public void releaseResources() {
		try {
			lipsData.release();
			browsData.release();
			eyesData.release();
			hairSet.release();
			accesariesMain.release();
			accesariesData.resetLayers();
			if (frameCover != null) frameCover.recycle();
			frameCover = null;
		} catch (Exception exe) {
			exe.printStackTrace();
		}
	}
	
	/**
	 * Clears the recorded preset and the layers first, then makes two native photo calls on bitmap
	 * with modes 0 and 1. Both loaders call this at the start.
	 */
	public void resetPhoto() {
		try {
			makeupState.reset();
			releaseResources();
			Helpers.nativeGetPhoto(bitmap, 0);
			Helpers.nativeSetPhoto(bitmap, 1);
			invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The preset is read off the UI thread. onPreExecute and onPostExecute run on the UI thread,
	 * and the loading dialog covers the whole load; the layers that the worker changes are not
	 * drawn until it ends.
	 */
	public void loadMakeup(final int atId, final String atDataPath) {
		new AsyncTask<Void, Void, Boolean>() {
			
			// Runs on the UI thread before the worker starts: reset, start the native editor
			// session, pause layer drawing, then show the dialog.
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				resetPhoto();
				NativeFunc.onStartEditor(20);
				setSkipDraw(true);
				showLoading("Loading");
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// org.json optInt returns 0 for a missing key. For example, a preset without
					// beauty_level still passes the >= 0 test below and runs the filter at level
					// 0.
					String config = new String(MyData.getDataPath(atDataPath));
					JSONObject joConfig = new JSONObject(config);
					
					makeupState.id = atId;
					makeupState.name = joConfig.optString("name");
					makeupState.type = joConfig.optString("type");
				
					makeupState.beautyLevel = joConfig.optInt("beauty_level");
					if (makeupState.beautyLevel >= 0) {
						ApplyBeautyPlus.applyFilterOnImage(new BeautyFilter(makeupState.beautyLevel), bitmap);
					}
					
					makeupState.filterName = joConfig.optString("filter_name");
					makeupState.filterVal = joConfig.optInt("filter_val");
					
					if (!makeupState.filterName.equals("none")) {
						// filter_val is read as a percentage: 80 becomes a strength of 0.8.
						ApplyBeautyPlus.applyFilterOnImage(ApplyBeautyPlus.getLoopkupFilter(String.format("beauty_texfilter/%s.png", 
								makeupState.filterName), makeupState.filterVal / 100.0f), bitmap);
					}
					
					// The photo goes to the native side only after both filters have changed
					// bitmap. The layer setters that follow come after this call.
					Helpers.nativeSetPhoto(bitmap, 3);
					
					makeupState.lipColorId = joConfig.optInt("lipcolor_id");
					makeupState.lipColorVal = joConfig.optInt("lipcolor_val");
					if (makeupState.lipColorId >= 0) {
						lipsData.setLipColor(makeupState.lipColorId, makeupState.lipColorVal);
					}
					
					makeupState.teethWhiten = joConfig.optInt("teeth_whiten");
					if (makeupState.teethWhiten > 0) {
						lipsData.setTeethWhiten(makeupState.teethWhiten);
					}
					
					makeupState.blusherTex = joConfig.optString("blusher_tex");
					makeupState.blusherTid = joConfig.optInt("blusher_tid");
					makeupState.blusherVal = joConfig.optInt("blusher_val");
						
					if (!makeupState.blusherTex.equals("none")) {
						// Each layer is skipped when its texture field equals "none". Otherwise
						// the texture name is prefixed with its asset folder.
						String blserTheme = "face_blusher/" + makeupState.blusherTex;
						lipsData.setBlusher(makeupState.blusherTid, blserTheme, makeupState.blusherVal);
					}
					
					makeupState.eyebrowTex = joConfig.optString("eyebrow_tex");
					makeupState.eyebrowTid = joConfig.optInt("eyebrow_tid");
					makeupState.eyebrowCid = joConfig.optInt("eyebrow_cid");
					makeupState.eyebrowVal = joConfig.optInt("eyebrow_val");
					makeupState.eyebrowClean = joConfig.optInt("eyebrow_clean");
				
					if (!makeupState.eyebrowTex.equals("none")) {
						String browTheme = "eyes_eyebrow/" + makeupState.eyebrowTex;
						browsData.setEyebrow(browTheme, makeupState.eyebrowTid, makeupState.eyebrowCid, makeupState.eyebrowVal, makeupState.eyebrowClean);
					}
					
					makeupState.eyelineTex = joConfig.optString("eyeline_tex");
					makeupState.eyelineTid = joConfig.optInt("eyeline_tid");
					makeupState.eyelineVal = joConfig.optInt("eyeline_val");
						
					if (!makeupState.eyelineTex.equals("none")) {
						String eyelnTheme = "eyes_eyeline/" + makeupState.eyelineTex;
						// Eye layers use fixed slots: 1 for eyeline, 2 for eyelash, 3 for eyelid,
						// 4 for shadow and 5 for eyeball.
						eyesData.setEyeLayer(1, makeupState.eyelineTid, eyelnTheme, makeupState.eyelineVal);
					}
					
					// The keys are read as spelled, eyedlid_*, so a preset must use that spelling.
					makeupState.eyelidTex = joConfig.optString("eyedlid_tex");
					makeupState.eyelidTid = joConfig.optInt("eyedlid_tid");
					makeupState.eyelidVal = joConfig.optInt("eyedlid_val");
					
					if (!makeupState.eyelidTex.equals("none")) {
						String eydlTheme = "eyes_eyedlid/" + makeupState.eyelidTex;
						eyesData.setEyeLayer(3, makeupState.eyelidTid, eydlTheme, makeupState.eyelidVal);
					}
					
					makeupState.eyelashTex = joConfig.optString("eyelash_tex");
					makeupState.eyelashTid = joConfig.optInt("eyelash_tid");
					makeupState.eyelashVal = joConfig.optInt("eyelash_val");
						
					if (!makeupState.eyelashTex.equals("none")) {
						String eylsTheme = "eyes_eyelash/" + makeupState.eyelashTex;
						eyesData.setEyeLayer(2, makeupState.eyelashTid, eylsTheme, makeupState.eyelashVal);
					}
						
					makeupState.eyeshadowTex = joConfig.optString("eyeshadow_tex");
					makeupState.eyeshadowTid = joConfig.optInt("eyeshadow_tid");
					makeupState.eyeshadowVal = joConfig.optInt("eyeshadow_val");
					
					if (!makeupState.eyeshadowTex.equals("none")) {
						String eydwTheme = "eyes_shadow/" + makeupState.eyeshadowTex;
						eyesData.setEyeLayer(4, makeupState.eyeshadowTid, eydwTheme, makeupState.eyeshadowVal);
					}
					
					makeupState.eyeballTex = joConfig.optString("eyeball_tex");
					makeupState.eyeballTid = joConfig.optInt("eyeball_tid");
					makeupState.eyeballVal = joConfig.optInt("eyeball_val");
						
					if (!makeupState.eyeballTex.equals("none")) {
						String eybtTheme = "eyes_eyeball/" + makeupState.eyeballTex;
						eyesData.setEyeLayer(5, makeupState.eyeballTid, eybtTheme, makeupState.eyeballVal);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the UI thread after the worker: close the dialog, end the editor
				// session, make the native photo call with mode 1, resume drawing, then notify the
				// listener.
				super.onPostExecute(result);
				
				hideLoading();
				NativeFunc.onEndEditor(1);
				Helpers.nativeGetPhoto(bitmap, 1);
				setSkipDraw(false);
				
				if (listener != null) listener.onPhotoChanged();
			}
			
		}.execute();
	}
	
	public void loadCosplayMakeup(final int atId, final String atDataPath) {
		new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				resetPhoto();
				NativeFunc.onStartEditor(20);
				setSkipDraw(true);
				showLoading("Loading");
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// Cosplay presets skip the beauty and lookup filters and use a curve filter
					// instead.
					String config = new String(MyData.getDataPath(atDataPath));
					JSONObject joConfig = new JSONObject(config);
					
					makeupState.id = atId;
					makeupState.name = joConfig.optString("name");
					makeupState.type = joConfig.optString("type");
				
					makeupState.filterName = joConfig.optString("filter_name");
					makeupState.filterVal = joConfig.optInt("filter_val");
					
					if (!makeupState.filterName.equals("none")) {
						// filter_val is turned from a percentage to the 0–255 range with
						// truncation. For example, 50 becomes (int)127.5, which is 127.
						ApplyBeautyPlus.nativeCurveFilter(String.format("beauty_curves/%s", makeupState.filterName), 
								(int) (makeupState.filterVal / 100.0 * 255));
					}
					
					// Here the get call with mode 3 comes after the filter. loadMakeup uses the
					// set call with mode 3 at this point.
					Helpers.nativeGetPhoto(bitmap, 3);
					
					makeupState.cosEyesTex = joConfig.optString("cos_eyes_tex");
					makeupState.cosEyesTid = joConfig.optInt("cos_eyes_tid");
					makeupState.cosEyesVal = joConfig.optInt("cos_eyes_val");
					
					if (!makeupState.cosEyesTex.equals("none")) {
						String eysTheme = "cosplay_eyes/" + makeupState.cosEyesTex;
						// Cosplay layers use slots 1 for eyes, 2 for lips, 3 for drawing and 4 for
						// the hallo layer.
						accesariesData.setLayer(1, makeupState.cosEyesTid, eysTheme, makeupState.cosEyesVal);
					}
					
					makeupState.cosLipsTex = joConfig.optString("cos_lips_tex");
					makeupState.cosLipsTid = joConfig.optInt("cos_lips_tid");
					makeupState.cosLipsVal = joConfig.optInt("cos_lips_val");
					
					if (!makeupState.cosLipsTex.equals("none")) {
						String lpsTheme = "cosplay_lips/" + makeupState.cosLipsTex;
						accesariesData.setLayer(2, makeupState.cosLipsTid, lpsTheme, makeupState.cosLipsVal);
					}
					
					makeupState.cosDrawTex = joConfig.optString("cos_draw_tex");
					makeupState.cosDrawTid = joConfig.optInt("cos_draw_tid");
					makeupState.cosDrawVal = joConfig.optInt("cos_draw_val");
						
					if (!makeupState.cosDrawTex.equals("none")) {
						String dwsTheme = "cosplay_draw/" + makeupState.cosDrawTex;
						accesariesData.setLayer(3, makeupState.cosDrawTid, dwsTheme, makeupState.cosDrawVal);
					}
						
					makeupState.cosHalloTex = joConfig.optString("cos_hallo_tex");
					makeupState.cosHalloTid = joConfig.optInt("cos_hallo_tid");
					makeupState.cosHalloVal = joConfig.optInt("cos_hallo_val");
					
					if (!makeupState.cosHalloTex.equals("none")) {
						String hlsTheme = "cosplay_hallo/" + makeupState.cosHalloTex;
						accesariesData.setLayer(4, makeupState.cosHalloTid, hlsTheme, makeupState.cosHalloVal);
					}
					
					makeupState.hairTex = joConfig.optString("hair_tex");
					makeupState.hairTid = joConfig.optInt("hair_tid");
					makeupState.hairColor = joConfig.optInt("hair_color");
						
					if (!makeupState.hairTex.equals("none")) {
						// The hair texture name is used as given, with no folder prefix.
						String hairTheme = makeupState.hairTex;
						hairSet.setHair(makeupState.hairTid, hairTheme, makeupState.hairColor);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				hideLoading();
				NativeFunc.onEndEditor(1);
				// The finishing native calls are the reverse of loadMakeup's: this one uses
				// nativeSetPhoto with mode 1.
				Helpers.nativeSetPhoto(bitmap, 1);
				setSkipDraw(false);
				
				if (listener != null) listener.onPhotoChanged();
			}
			
		}.execute();
	}
	
	/**
	 * Draws every layer into bitmap itself, so the result no longer needs the overlays.
	 * Canvas(bitmap) throws if bitmap is immutable, and that exception is caught and printed.
	 */
	public void bakeEffectsIntoBitmap() {
		try {
			Canvas canvas = new Canvas(bitmap);
			
			lipsData.drawAllLayers(canvas);
			browsData.drawAllLayers(canvas);
			eyesData.drawAllLayers(canvas);
			accesariesData.drawAllLayers(canvas);
			hairSet.drawAllLayers(canvas);
			accesariesMain.drawAllLayers(canvas);
			
			if(frameCover != null) {
				// This canvas uses bitmap coordinates, so the frame is stretched to the full
				// bitmap rather than to the on-screen photo rectangle.
				canvas.drawBitmap(frameCover, frameRect, 
						new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), framePaint);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Ontouch event
	public void handleTouchEvent(MotionEvent event) {
		if (isLipsMode()) {
			lipsData.handleTouch(event);
		} else if (isBrowMode()) {
			browsData.handleTouch(event);
		} else if (isEyeMode()) {
			eyesData.handleTouch(event);
		} else if (isFaceMode()) {
			applyBeautFace.handleTouch(event);
		} else if (isHairMode()) {
			hairSet.handleTouch(event);
		} else if (isAccessoriesMode()) {
			accesariesMain.handleTouch(event);
		} else if (isCosplayMode()) {
			accesariesData.onTouchEvent(event);
		}
		
		try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:  
                    // The first finger's position is stored here, and zoom moves later translate
                    // by the offset from this point.
                    lastTouchPoint.set(event.getX(), event.getY());
                    savedMatrix.set(suppMatrix);                
                    touchMode = DRAG;
                    
                    hideHint();
                    break;
                    
                case MotionEvent.ACTION_POINTER_DOWN:
                    initialPinchDistance = getPinchSpacing(event);
                    // Pinches closer than 10 pixels do not enter zoom, which keeps the divisor of
                    // the zoom factor away from zero.
                    if (initialPinchDistance > 10f) {
                    	savedMatrix.set(suppMatrix);
                        calcMidpoint(pinchMidPoint, event);
                        touchMode = ZOOM;
                    }
                    
                    initialPinchAngle = getPinchAngle(event);
                    break;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // When the total scale is at or below 1 after lifting a finger, the photo is
                    // re-centred and the overlays are realigned.
                    if (getScale() <= 1.0f) {
                    	center(true, true);
                    	refreshPhotoMatrices();
                    }
                    touchMode = NONE;
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == DRAG) {
                    } else if (touchMode == ZOOM) {
                        float newDist = getPinchSpacing(event);
                        if (newDist > 10f) {
                            // The factor is measured from the start of the pinch. For example, a
                            // spacing of 200 that grows to 300 gives 1.5.
                            float scale = newDist / initialPinchDistance;
                            
                            // Rebuilding from the saved matrix, then translating and scaling about
                            // the first midpoint, keeps each move relative to the state at the
                            // start of the gesture.
                            suppMatrix.set(savedMatrix);
                            
                            suppMatrix.postTranslate(event.getX(0) - lastTouchPoint.x, 
                            		event.getY(0) - lastTouchPoint.y);
                            
                            suppMatrix.postScale(scale, scale, pinchMidPoint.x, pinchMidPoint.y);
                            
                            setImageMatrix(getPhotoMatrix());
                            refreshPhotoMatrices();
                        }
                    }
                    
                    break;
            }
            
            // The parent is invalidated too, so sibling views drawn over this one refresh.
            invalidate();
            if (getParent() != null) {
            	((ViewGroup)getParent()).invalidate();
            }
        } catch (Exception exe) {
        	exe.printStackTrace();
        }
	}
	
	/**
	 * The straight-line distance between the first two pointers. For example, (0,0) and (30,40)
	 * give 50. The event must carry at least two pointers.
	 */
	private float getPinchSpacing(MotionEvent event) {
		double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
	}
	
	/**
	 * For example, pointers at (0,0) and (30,40) give the midpoint (15,20).
	 */
	private void calcMidpoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
	}
	
	/**
	 * Uses atan2 of the difference from pointer 1 to pointer 0, in degrees. For example, a dx of 0
	 * and a dy of 10 give 90.
	 */
	private float getPinchAngle(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
	}
	
	// Show loading
	public void showLoading(String strMess) {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(context, R.style.myBackgroundStyle);
			loadingDialog.setContentView(R.layout.load_dialog);
			loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			loadingDialog.setCancelable(false);
		}
		
		loadingDialog.show();
	}
	
	// Hide loading
	public void hideLoading() {
		// Does nothing if the dialog was never created.
		if (loadingDialog != null)
		loadingDialog.dismiss();
	}
}
