/*
 * A photo view that sends each edit to one of three helper editors (image tools, filters and
 * effects, stickers), chosen by the integer etMode. It handles frame and scene overlays, a tone
 * color matrix, pinch zoom and face boxes itself. A tool opens through setModeParams and closes
 * through setEditing, which commits or rolls back and returns etMode to 0. Every router tests the
 * mode predicates in the same order, and their value sets do not overlap, so at most one helper
 * gets each call. Whenever zoomMatrix changes, refreshMatrix passes the new photo matrix to the
 * helpers and the listener, and onDraw layers the overlays over the photo the base class draws.
 */
package com.welbedex.beautyandbesticamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sellelia.makeup.instaface.TwinkleAnim;

/**
 * Reads and writes the base class's zoomMatrix, baseMatrix, photoBitmap and listener, and uses
 * getPhotoMatrix as the mapping from bitmap to view coordinates.
 */
public class AllEditorView extends beautyMakeupImage {
    /**
     * Set by each constructor call, so it holds the most recently built view; the static
     * getFacePts and setFacePoints both go through it.
     */
    public static AllEditorView instance = null;

    public Context context = null;
    public ImageView hintView = null;
    Animation hintAnimation = null;
    public TwinkleAnim twinkleAnim = null;
    public Bitmap []animBitmaps = null;

    /**
     * Reused by getPhotoRect on every call, so a caller that keeps the returned rect sees it
     * overwritten by the next call.
     */
    public RectF photoRect = new RectF();
    public RectF faceRect = new RectF();
    public int faceCount = 0;
    /**
     * Face boxes in bitmap coordinates, four floats each (left, top, right, bottom); onDraw reads
     * faceCount boxes, so this must hold at least 4 × faceCount values.
     */
    public float []facePts = null;
    public Paint bitmapPaint;
    public Paint facePaint;
    public Rect srcRect = new Rect();
    public Bitmap frameBitmap = null;
    public Bitmap sceneBitmap = null;
    /** A copy of the frame or scene shown when its tool opened, and the scene's alpha. */
    private Bitmap overlayBackup = null;
    private int sceneAlphaBackup = 128;
    /**
     * Scene opacity as a 0–255 paint alpha; setSceneAlpha maps a 0–100 slider onto it, and the
     * default of 128 is about half.
     */
    public int sceneAlpha = 128;
    /**
     * Tone state read by getToneColor: contrast and brightness span -128..127 from their sliders,
     * saturation spans 0..2 with 1 meaning unchanged, and hueColor spans 0..180 degrees.
     */
    public float contrast = 0.0F;
    public float brightness = 0.0F;
    public float saturation = 1.0F;
    public float hueColor = 0.0F;
    /**
     * Filled by saveAdjustments in the order contrast, brightness, saturation, hue, and read back
     * by restoreAdjustments in that same order.
     */
    private float[] savedAdjust = new float[4];
    /**
     * Scratch array for createHueMatrix, allocated again for each nonzero angle.
     */
    private float[] hueMatrixValues;

    /**
     * When true, onDraw still lets the base class draw the photo but skips every overlay.
     */
    public boolean skipDraw = false;

    public FrameLayout stickerLayout;


    /**
     * Mode 0 matches none of the predicates, so no helper gets input and onDraw draws no tool
     * overlay.
     */
    public int etMode = 0;
    public MainImageEdit mainEditor;
    public BeautyImage beautyEditor;
    public int spareMode = 0;

    /**
     * Copy of zoomMatrix taken when a gesture starts; each pinch move rebuilds the zoom from it,
     * so moves don't compound.
     */
    private Matrix savedMatrix = new Matrix();
    public Paint sceneBlendPaint;
    /**
     * 0 means idle, 1 means one finger down, and 2 means a pinch started by ACTION_POINTER_DOWN.
     */
    private int touchMode = 0;
    private PointF downPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Spacing recorded at ACTION_POINTER_DOWN, used as the denominator of the pinch scale.
     */
    private float oldDist = 1f;
    private float rotation = 0.0f;

    @Override
    public Bitmap getBitmap() {
        return super.getBitmap();
    }

    @Override
    public float getScale() {
        return super.getScale();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    public AllEditorView(Context _context) {
        super(_context);

        etMode = 0;

        context = _context;
        // instance is assigned before the helpers are built because each helper is handed it.
        instance = this;

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);

        facePaint = new Paint();
        facePaint.setStrokeWidth(2.0F);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setAntiAlias(true);
        facePaint.setColor(Color.WHITE);

        sceneBlendPaint = new Paint();
        sceneBlendPaint.setAntiAlias(true);
        sceneBlendPaint.setDither(true);
        sceneBlendPaint.setFilterBitmap(true);
        // SCREEN blending only lightens, since each channel becomes 1 − (1 − a)(1 − b), so a scene
        // never darkens the photo; the alpha is set from sceneAlpha at each draw.
        sceneBlendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        hintAnimation = AnimationUtils.loadAnimation(context, R.anim.twinkle);

        Bitmap heightIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_beauty_bttn_height);
        Bitmap widthIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_beauty_bttn_width);

        stickerLayout = new FrameLayout(instance);
        mainEditor = new MainImageEdit(instance);
        // The two decoded icons go only to mainEditor.
        mainEditor.setEffectBitmaps(heightIcon, widthIcon);
        beautyEditor = new BeautyImage(instance);
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        try {
            invalidate();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void  setddata(){}

    public void setPhotoBitmap(Bitmap bitmap) {
        loadPhotoBitmap(bitmap, true);
    }

    public void setListener(beautyMakeupImage.OnMatrixChangeListener _listener) {
        this.listener = _listener;
    }

    public void setHintView(ImageView _hintView) {
        hintView = _hintView;
    }

    public void setAnimBitmaps(Bitmap []_animBitmaps) {
        animBitmaps = _animBitmaps;
    }

    public void setEtMode(int _editMode) {
        etMode = _editMode;
    }

    public int getEtMode() {
        return etMode;
    }

    /**
     * The view must be created with a Mainactivity context, or this cast throws, and nothing here
     * catches that.
     */
    public Mainactivity getEditor() {
        return (Mainactivity)context;
    }

    /**
     * Drops all zoom and pan and starts at 90% of the base fit, scaled about the view centre; with
     * a base scale of 0.5, getZoomVal then reports 45.
     */
    public void resetMatrix() {
        try {
            float halfX = getWidth() / 2.0F;
            float halfY = getHeight() / 2.0F;
            zoomMatrix = new Matrix();
            zoomMatrix.postScale(0.9F, 0.9F, halfX, halfY);
            setImageMatrix(getPhotoMatrix());
            refreshMatrix();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Total display scale as a percent: a base of 0.5 and a zoom of 0.9 give round(0.5 × 0.9 ×
     * 100) = 45.
     */
    public int getZoomVal() {
        return Math.round(getMatrixScale(baseMatrix) * getMatrixScale(zoomMatrix) * 100.0F);
    }

    public void setZoomVal(int zoom) {
        try {
            // The factor is the target over the current percent and is taken before centerPhoto
            // runs; going from 45 to 90 gives 2, applied about the view centre.
            float scaleFactor = zoom / (getMatrixScale(baseMatrix) * getMatrixScale(zoomMatrix) * 100.0F);
            centerPhoto(true, true);
            zoomMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2.0F, getHeight() / 2.0F);
            setImageMatrix(getPhotoMatrix());
            refreshMatrix();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isFrameOrSceneMode() {
        // Frame modes 42 and 50 use frameBitmap and scene mode 43 uses sceneBitmap; these modes
        // are handled here, not by a helper.
        return etMode == 42 || etMode == 50 || etMode == 43;
    }

    public boolean isImageToolMode() {
        boolean isRotateOrAdjustMode = (etMode == 2 || etMode == 3);
        boolean isFrameToolMode = (etMode == 1 || etMode == 26);
        boolean isMaskToolMode = (etMode == 5 || etMode == 7 || etMode == 8 || etMode == 9);
        return (isRotateOrAdjustMode || isFrameToolMode) || isMaskToolMode;
    }

    public boolean isFilterOrEffectMode() {
        boolean isExposureMode = (etMode == 4);
        boolean isSkinToolMode = (etMode == 20 || etMode == 21 || etMode == 22);
        boolean isShapeOrSpotMode = (etMode == 24 || etMode == 23 || etMode == 25);
        // Filter modes 60, 61 and 62 also count, through isModeFilter.
        return isExposureMode || isSkinToolMode || isShapeOrSpotMode || isModeFilter(etMode);
    }

    public boolean isStickerMode() {
        return etMode == 40 || etMode == 45;
    }

    public RectF getPhotoRect() {
        // Maps the bitmap bounds through the current photo matrix into view coordinates, which the
        // overlays and the twinkle stars use as their target; photoBitmap must already be loaded.
        int width = photoBitmap.getWidth();
        int height = photoBitmap.getHeight();
        Matrix matrix = getPhotoMatrix();
        photoRect.set(0.0F, 0.0F, width, height);
        matrix.mapRect(photoRect);
        return photoRect;
    }

    /**
     * Same mapping as getPhotoRect, but it returns a new Rect with each edge truncated toward
     * zero, so an edge at 10.7 becomes 10.
     */
    public Rect getBoundsRect() {
        Matrix matrix = getPhotoMatrix();
        Rect bounds = new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
        RectF rectF = new RectF(bounds);
        matrix.mapRect(rectF);
        return new Rect((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
    }

    public static float[] getFacePts() {
        return instance.facePts;
    }

    public void setFacePoints(int count, float []pts) {
        try {
            // count is the number of four-float boxes in pts, and pts is kept by reference;
            // postInvalidate queues the redraw, so this may be called off the UI thread.
            faceCount = count;
            facePts = pts;
            instance.postInvalidate();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setLevel(int level) {
        // Passes the live slider value to whichever helper owns the mode; sticker, frame and scene
        // modes ignore it here.
        if(isImageToolMode()) {
            mainEditor.setAdjustValue(level);
        }
        else if (isFilterOrEffectMode()) {
            beautyEditor.setLevel(level);
        }
    }

    public void setStickerText(String text) {
        if(isStickerMode()) {
            stickerLayout.setText(text);
        }
    }

    public void applyOption(Mainactivity.EditOption editOption) {
        if(isImageToolMode()) {
            mainEditor.onOptionSelected(editOption);
        }
        else if (isFilterOrEffectMode()) {
            beautyEditor.applyOption(editOption);
        }
        else if (isStickerMode()) {
            stickerLayout.applyOption(editOption);
        }

        // After the helper routing, frame and scene modes handle the option here: id 0 recycles
        // and drops the overlay, any other id loads editOption.path, and the setter recycles the
        // bitmap it replaces.
        if(etMode == 42 || etMode == 50) {
            if(editOption.id == 0) {
                if(frameBitmap != null)
                    frameBitmap.recycle();
                frameBitmap = null;
            }
            else {
                setFrameBitmap(loadFromRaw.getBitmapPath(editOption.path, 1));
            }
        } else if (etMode == 43) {
            if (editOption.id == 0) {
                if(sceneBitmap != null) {
                    sceneBitmap.recycle();
                }
                sceneBitmap = null;
            }
            else {
                setSceneBitmap(loadFromRaw.getBitmapPath(editOption.path, 1));
            }
        }
    }

    public void setSceneAlpha(int alpha) {
        // Helpers get the raw 0–100 value; only scene mode converts it to paint alpha, so 50
        // becomes (int)127.5 = 127 and 100 becomes 255.
        if(isImageToolMode()) {
            mainEditor.setOpacity(alpha);
        }
        else if (isFilterOrEffectMode()) {
            beautyEditor.setOpacity(alpha);
        }

        if(etMode == 43) {
            sceneAlpha = (int)(alpha / 100.0F * 255.0F);
            invalidate();
        }
    }

    public void setIntensity(int intensity) {
        // Values of 100 and above are sent as 99; lower values, negative ones included, pass
        // through unchanged.
        if(intensity >= 100) intensity = 99;
        if(isImageToolMode()) {
            mainEditor.onSeekChanged(intensity);
        }
        else if (isFilterOrEffectMode()) {
            beautyEditor.setIntensity(intensity);
        }
    }

    /**
     * Call this after any change to zoomMatrix. The sticker layer always gets the new matrix, and
     * the active tool helper gets it too, before the listener is notified and the view redraws.
     */
    public void refreshMatrix() {
        Matrix matrix = getPhotoMatrix();
        stickerLayout.setPhotoMatrix(matrix);

        if(isImageToolMode()) {
            mainEditor.onMatrixChanged(matrix);
        }
        else if(isFilterOrEffectMode()) {
            beautyEditor.setPhotoMatrix(matrix);
        }

        if (listener != null) {
            listener.onMatrixChanged();
        }
        invalidate();
    }

    public void showHint(float posX, float posY, int resourceId) {
        try {
            hintView.setImageResource(resourceId);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, 
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // The hint is placed by top and left margins in RelativeLayout params pinned to the
            // parent's top; any failure, such as hintView never having been set, is caught and
            // logged.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.setMargins((int)posX, (int)posY, 0, 0);
            hintView.setLayoutParams(layoutParams);
            hintView.setVisibility(View.VISIBLE);
            hintView.startAnimation(hintAnimation);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideHint() {
        try {
            // Clears the animation that showHint started, then hides the view so it takes no
            // layout space.
            hintView.setAnimation(null);
            hintView.setVisibility(View.GONE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setModeParams(int mode, int parameter) {
        // The mode must be set first because every predicate reads etMode.
        setEtMode(mode);
        if(isImageToolMode()) {
            mainEditor.setEditMode(mode, parameter);
        }
        else if(isFilterOrEffectMode()) {
            beautyEditor.setMode(mode, parameter);
        }
        else if (isStickerMode()) {
            stickerLayout.setMode(mode, parameter);
        }
        else if (isFrameOrSceneMode()) {
            // Frame and scene modes take a mutable copy rather than a reference, because
            // applyOption and the setters recycle the bitmap they replace, which would also
            // destroy a shared backup.
            Bitmap overlay = (mode == 43) ? sceneBitmap : frameBitmap;
            overlayBackup = (overlay != null) ? overlay.copy(overlay.getConfig(), true) : null;
            sceneAlphaBackup = sceneAlpha;
        }
        invalidate();
    }

    /**
     * The routing checks must run before setEtMode(0) at the end, or no helper would receive
     * finishEditing. Passing false puts back the frame or scene shown when the tool opened.
     */
    public void setEditing(boolean isEditing) {
        try {
            if(isImageToolMode()) {
                mainEditor.applyEdit(isEditing);
            }
            else if(isFilterOrEffectMode()) {
                beautyEditor.finishEditing(isEditing);
            }
            else if (isStickerMode()) {
                stickerLayout.finishEditing(isEditing);
            }

            // On cancel in frame or scene mode, the backup becomes the live overlay, so it is not
            // recycled, and a null backup clears the overlay. On every other path the backup is
            // recycled.
            if(!isEditing && isFrameOrSceneMode()) {
                if(etMode == 42 || etMode == 50) {
                    setFrameBitmap(overlayBackup);
                }
                else if(etMode == 43) {
                    setSceneBitmap(overlayBackup);
                    sceneAlpha = sceneAlphaBackup;
                }
            }
            else if(overlayBackup != null) {
                overlayBackup.recycle();
            }
            overlayBackup = null;

            setEtMode(0);
            hideHint();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getBrightness() {
        // The getters invert the setters as 0–100 percents truncated toward zero; brightness -0.5
        // gives (127.5 / 255) × 100 = 50.
        return (int)((brightness + 128.0F) / 255.0F * 100.0F);
    }

    public int getContrast() {
        return (int)((contrast + 128.0F) / 255.0F * 100.0F);
    }

    public int getSaturation() {
        return (int)(saturation / 2.0F * 100.0F);
    }

    public int getHueColor() {
        return (int)(hueColor / 180.0F * 100.0F);
    }

    public void setBrightness(int progress) {
        // Maps 0–100 onto -128..127, so 0 gives -128, 50 gives -0.5 and 100 gives 127; each setter
        // rebuilds the whole filter through applyColorFilter.
        brightness = progress / 100.0F * 255.0F - 128.0F;
        applyColorFilter();
    }

    public void setContrast(int progress) {
        contrast = progress / 100.0F * 255.0F - 128.0F;
        applyColorFilter();
    }

    public void setSaturation(int progress) {
        // Maps 0–100 onto 0..2, so 50 gives 1, the unchanged saturation.
        saturation = progress / 100.0F * 2.0F;
        applyColorFilter();
    }

    public void setHueColor(int progress) {
        // Maps 0–100 onto 0..180 degrees of hue rotation.
        hueColor = progress / 100.0F * 180.0F;
        applyColorFilter();
    }

    public ColorMatrix createHueMatrix(float angle) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Degrees are clamped to ±180 and converted to radians; an angle of 0 skips the block and
        // returns the identity matrix.
        float hueAngle = clamp(angle, 180.0F) / 180.0F * 3.1415927F;
        if (hueAngle != 0.0F) {
            double angleRad = hueAngle;
            float cosAngle = (float)Math.cos(angleRad);
            float sinAngle = (float)Math.sin(angleRad);

            // The fresh array leaves the offset columns and the alpha-from-color entries at zero,
            // and the alpha row passes alpha straight through. At 180° cos is -1 and sin is 0, so
            // the red-from-red entry is 0.213 − 0.787 = -0.574.
            hueMatrixValues = new float[25];
            hueMatrixValues[0] = -0.213F * sinAngle + (0.213F + 0.787F * cosAngle);
            hueMatrixValues[1] = -0.715F * sinAngle + (0.715F + -0.715F * cosAngle);
            hueMatrixValues[2] = 0.928F * sinAngle + (0.072F + -0.072F * cosAngle);
            hueMatrixValues[5] = 0.143F * sinAngle + (0.213F + -0.213F * cosAngle);
            hueMatrixValues[6] = 0.140F * sinAngle + (0.715F + 0.285F * cosAngle);
            hueMatrixValues[7] = -0.283F * sinAngle + (0.072F + -0.072F * cosAngle);
            hueMatrixValues[10] = -0.787F * sinAngle + (0.213F + -0.213F * cosAngle);
            hueMatrixValues[11] = 0.715F * sinAngle + (0.715F + -0.715F * cosAngle);
            hueMatrixValues[12] = 0.072F * sinAngle + (0.072F + cosAngle * 0.928F);
            hueMatrixValues[13] = 0.0F;
            hueMatrixValues[14] = 0.0F;
            hueMatrixValues[15] = 0.0F;
            hueMatrixValues[16] = 0.0F;
            hueMatrixValues[17] = 0.0F;
            hueMatrixValues[18] = 1.0F;
            hueMatrixValues[19] = 0.0F;
            hueMatrixValues[20] = 0.0F;
            hueMatrixValues[21] = 0.0F;
            hueMatrixValues[22] = 0.0F;
            hueMatrixValues[23] = 0.0F;
            hueMatrixValues[24] = 1.0F;
            
            ColorMatrix hueMatrix = new ColorMatrix(hueMatrixValues);
            colorMatrix.postConcat(hueMatrix);
        }
        return colorMatrix;
    }

    private float clamp(float value, float threshold) {
        // Limits value to the range from -threshold to threshold, so 200 with a threshold of 180
        // becomes 180.
        return Math.min(threshold, Math.max(-threshold, value));
    }

    public void resetAdjustments() {
        // These neutral values make getToneColor produce an identity filter: contrast 0 gives
        // factor 1 with offset 0, and saturation 1 and hue 0 change nothing.
        contrast = 0.0F;
        brightness = 0.0F;
        saturation = 1.0F;
        hueColor = 0.0F;
        applyColorFilter();
    }

    public void restoreAdjustments() {
        contrast = savedAdjust[0];
        brightness = savedAdjust[1];
        saturation = savedAdjust[2];
        hueColor = savedAdjust[3];
        applyColorFilter();
    }

    public void saveAdjustments() {
        // Pairs with restoreAdjustments, which reads the four slots in the same order.
        savedAdjust[0] = contrast;
        savedAdjust[1] = brightness;
        savedAdjust[2] = saturation;
        savedAdjust[3] = hueColor;
    }

    public ColorMatrix getToneColor() {
        // Contrast scales about mid grey. A contrast of 50 gives factor 1.5 and offset 255 × (0.5
        // − 0.75) = -63.75, so 127.5 stays 127.5 while 200 becomes 236.25.
        ColorMatrix contrastMatrix = new ColorMatrix();
        float midPoint = 255.0F * (0.5F + -0.5F * (1.0F + contrast / 100.0F));
        float contrastValue = 1.0F + contrast / 100.0F;
        contrastMatrix.set(new float[]{
            contrastValue, 0.0F, 0.0F, 0.0F, midPoint,
            0.0F, contrastValue, 0.0F, 0.0F, midPoint,
            0.0F, 0.0F, contrastValue, 0.0F, midPoint,
            0.0F, 0.0F, 0.0F, 1.0F, 0.0F
        });

        ColorMatrix brightnessMatrix = new ColorMatrix();
        brightnessMatrix.set(new float[]{
            1.0F, 0.0F, 0.0F, 0.0F, brightness,
            0.0F, 1.0F, 0.0F, 0.0F, brightness,
            0.0F, 0.0F, 1.0F, 0.0F, brightness,
            0.0F, 0.0F, 0.0F, 1.0F, 0.0F
        });

        // postConcat applies each later matrix after the earlier ones, so a pixel goes through
        // contrast, brightness, saturation and hue in that order.
        contrastMatrix.postConcat(brightnessMatrix);

        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(saturation);
        contrastMatrix.postConcat(saturationMatrix);

        contrastMatrix.postConcat(createHueMatrix(hueColor));

        return contrastMatrix;
    }

    public void applyColorFilter() {
        // The filter is rebuilt from the four fields every time, so repeated setter calls never
        // stack.
        clearColorFilter();
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(getToneColor());
        setColorFilter(colorFilter);
    }

    /**
     * Takes ownership of the new bitmap: the previous frame is recycled, so no caller may keep
     * drawing it, and null clears the frame.
     */
    public void setFrameBitmap(Bitmap bitmap) {
        try {
            if(frameBitmap != null)
                frameBitmap.recycle();
            frameBitmap = bitmap;
            invalidate();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same ownership rule as setFrameBitmap, applied to the scene layer.
     */
    public void setSceneBitmap(Bitmap bitmap) {
        try {
            if(sceneBitmap != null)
                sceneBitmap.recycle();
            sceneBitmap = bitmap;
            invalidate();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startTwinkle(int animationType) {
        try {
            // Replaces any running animation with a new one laid out over the current photo rect;
            // animBitmaps, when set, are handed over before setupStars.
            twinkleAnim = new TwinkleAnim(context);
            if(animBitmaps != null) {
                twinkleAnim.setBitmaps(animBitmaps);
            }
            twinkleAnim.setupStars(animationType, getPhotoRect());
            invalidate();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setSkipDraw(boolean shouldSkip) {
        skipDraw = shouldSkip;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base class draws the photo first. The layers then go twinkle, active tool overlay,
        // stickers, scene, frame, and finally face boxes unless StaterActivity.isGold() is true;
        // the frame comes after the scene so it covers it.
        super.onDraw(canvas);
        try {
            if(skipDraw) {
                return;
            }
            
            if(twinkleAnim != null) {
                if(!twinkleAnim.isAllFinished()) {
                    twinkleAnim.draw(canvas);
                    // Asks for another frame while any star is still running, which drives the
                    // animation.
                    invalidate();
                }
            }

            if (isImageToolMode()) {
                mainEditor.onDraw(canvas);
            }
            else if (isFilterOrEffectMode()) {
                beautyEditor.draw(canvas);
            }

            stickerLayout.draw(canvas);

            if(sceneBitmap != null) {
                RectF destRect = getPhotoRect();
                // srcRect is shared by both layers, so it is reset to each bitmap's full size
                // before that bitmap is stretched onto the photo's on-screen rect.
                srcRect.set(0, 0, sceneBitmap.getWidth(), sceneBitmap.getHeight());
                sceneBlendPaint.setAlpha(sceneAlpha);
                canvas.drawBitmap(sceneBitmap, srcRect, destRect, sceneBlendPaint);
            }

            if(frameBitmap != null) {
                RectF destRect = getPhotoRect();
                srcRect.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
                canvas.drawBitmap(frameBitmap, srcRect, destRect, bitmapPaint);
            }

            if(!StaterActivity.isGold()) {
                for(int index = 0; index < faceCount; index++) {
                    int offset = index * 4;
                    // Box index i reads facePts from i × 4 onward, so box 2 reads facePts[8..11];
                    // each box is mapped from bitmap to view coordinates.
                    faceRect.set(facePts[offset], facePts[offset + 1], facePts[offset + 2], facePts[offset + 3]);
                    Matrix matrix = getPhotoMatrix();
                    matrix.mapRect(faceRect);
                    canvas.drawRect(faceRect, facePaint);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void drawToBitmap() {
        try {
            // Bakes stickers, scene and frame into photoBitmap in bitmap coordinates rather than
            // the on-screen rect. Canvas needs a mutable bitmap; otherwise its constructor throws
            // and the catch leaves the photo untouched. The twinkle, tool overlays and face boxes
            // are not baked.
            Canvas canvas = new Canvas(photoBitmap);
            stickerLayout.drawToCanvas(canvas);

            if(sceneBitmap != null) {
                RectF destRect = new RectF(0.0F, 0.0F, photoBitmap.getWidth(), photoBitmap.getHeight());
                srcRect.set(0, 0, sceneBitmap.getWidth(), sceneBitmap.getHeight());
                sceneBlendPaint.setAlpha(sceneAlpha);
                canvas.drawBitmap(sceneBitmap, srcRect, destRect, sceneBlendPaint);
            }

            if(frameBitmap != null) {
                RectF destRect = new RectF(0.0F, 0.0F, photoBitmap.getWidth(), photoBitmap.getHeight());
                srcRect.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
                canvas.drawBitmap(frameBitmap, srcRect, destRect, bitmapPaint);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void releaseBitmaps() {
        // Releases the sticker layer and recycles both overlays, leaving the fields null so onDraw
        // skips them.
        stickerLayout.release();
        
        if(frameBitmap != null) {
            frameBitmap.recycle();
        }
        frameBitmap = null;

        if(sceneBitmap != null) {
            sceneBitmap.recycle();
        }
        sceneBitmap = null;
    }

    public void handleTouch(MotionEvent motionEvent) {
        try {
            boolean shouldReturn = false;
            
            // The active helper sees the event first. If it reports the touch handled, the view's
            // own pan and zoom are skipped and only the sticker path redraws here; otherwise the
            // view runs its pinch zoom and redraws itself and its parent.
            if(isImageToolMode()) {
                mainEditor.onTouchEvent(motionEvent);
                if(mainEditor.isSelectionActive()) {
                    shouldReturn = true;
                }
            }
            else if(isFilterOrEffectMode()) {
                beautyEditor.onTouch(motionEvent);
                if(beautyEditor.isTouchHandled()) {
                    shouldReturn = true;
                }
            }
            else if (isStickerMode()) {
                stickerLayout.onTouch(motionEvent);
                if(stickerLayout.isTouchHandled()) {
                    invalidate();
                    if(getParent() != null) {
                        ((ViewGroup)getParent()).invalidate();
                    }
                    shouldReturn = true;
                }
            }

            if(!shouldReturn) {
                // ACTION_MASK strips the pointer index, so a second finger's down and up events
                // match their cases.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        savedMatrix.set(zoomMatrix);
                        downPoint.set(motionEvent.getX(), motionEvent.getY());
                        hideHint();
                        touchMode = 1;
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP: // 6
                    case MotionEvent.ACTION_UP: // 1
                        // Releasing at a getScale() of 1 or less snaps the photo back to centre.
                        if(getScale() <= 1.0F) {
                            centerPhoto(true, true);
                            refreshMatrix();
                        }
                        touchMode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE: // 2
                        // A single finger only records the down point and does not pan.
                        if(touchMode == 1) {
                            // Single touch move - no action needed
                        }
                        else if (touchMode == 2) {
                            // Two touch move - scaling
                            float newDist = loadRawFile.spacing(motionEvent);
                            // Both spacings are above 10 when this runs, so the ratio never
                            // divides by a tiny value.
                            if (newDist > 10.0F) {
                                // Each move starts again from savedMatrix, so the scale is always
                                // relative to the spacing at POINTER_DOWN: 100 then 150 gives 1.5,
                                // not a product of moves. The first pointer's offset from the
                                // ACTION_DOWN point is applied, then the scale about the saved
                                // midpoint.
                                float scale = newDist / oldDist;
                                zoomMatrix.set(savedMatrix);
                                zoomMatrix.postTranslate(
                                    motionEvent.getX(0) - downPoint.x, 
                                    motionEvent.getY(0) - downPoint.y
                                );
                                zoomMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                setImageMatrix(getPhotoMatrix());
                                refreshMatrix();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN: // 5
                        oldDist = loadRawFile.spacing(motionEvent);
                        // The pinch starts only when the spacing is above 10; otherwise touchMode
                        // keeps its value and two-finger moves do nothing.
                        if (oldDist > 10.0F) {
                            savedMatrix.set(zoomMatrix);
                            loadRawFile.midPoint(midPoint, motionEvent);
                            touchMode = 2;
                        }
                        rotation = loadRawFile.rotation(motionEvent);
                        break;
                }
            }

            if(shouldReturn) {
                return;
            }

            invalidate();
            if(getParent() != null) {
                ((ViewGroup)getParent()).invalidate();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears what the editing left on the view before it closes or reloads the photo: stickers,
     * frame and scene, tone and zoom.
     */
    public void resetEditor() {
        setEtMode(0);
        releaseBitmaps();
        resetAdjustments();
        // A fresh zoomMatrix removes all zoom, unlike resetMatrix, which starts at 0.9.
        zoomMatrix = new Matrix();
        setImageMatrix(getPhotoMatrix());
        refreshMatrix();
    }

    /** The seek bar while it moves: the scene's opacity in mode 43, else the tool's level. */
    public void onSeekChange(int progress) {
        if (etMode == 43) {
            setSceneAlpha(progress);
        }
        else {
            setLevel(progress);
        }
    }

    /** The seek bar on release: the tool's heavy work runs at this strength. */
    public void onSeekStop(int progress) {
        setIntensity(progress);
    }

    /** Extra button 1 or 2: swap of the focus and splash regions, undo of slimming and blemish. */
    public void onExtraButton(int which) {
        if (isImageToolMode()) {
            mainEditor.toggleSwap(which);
        }
        else if (isFilterOrEffectMode()) {
            beautyEditor.onExtraButton(which);
        }
        invalidate();
    }

    /**
     * Shows a mode that native ran and committed outside an open tool (the first auto beauty
     * pass, 20): the committed slot 1 goes into the photo, and the stars twinkle over it.
     */
    public void applyMode(int mode) {
        Mainactivity.getBitmapPixel(photoBitmap, 1);
        startTwinkle(mode);
    }

    /** A cell of the quick sticker grid: adds that sticker. */
    public void selectPath(String path) {
        // Outside sticker modes the path is ignored.
        if (isStickerMode()) {
            stickerLayout.addSticker(path);
        }
    }

    public static boolean isModeFilter(int mode) {
        // Filter modes, also counted by isFilterOrEffectMode.
        return mode == 60 || mode == 61 || mode == 62;
    }
}
