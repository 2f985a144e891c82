/*
 * Runs the photo editor's tools on top of AllEditorView, one at a time, each picked by an integer
 * mode. setEditMode enters a tool and prepares it. onTouchEvent, onOptionSelected, setAdjustValue
 * and onSeekChanged feed it input, onDraw paints its overlay, and applyEdit either commits into
 * the photo bitmap or cancels. Crop and shape frames live in screen coordinates inside OtherEffect
 * objects and are mapped to bitmap pixels through the inverted photo matrix when used. Region and
 * brush tools rasterise a path into an ALPHA_8 mask whose bytes go to NativeFunc.procImageEffect,
 * after which the photo bitmap is read back with Mainactivity.getBitmapPixel.
 */
package com.welbedex.beautyandbesticamera;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.widget.Toast;

import com.prinotra.android.BestieCam.NativeFunc;
import com.sellelia.makeup.instaface.libapi.BitmapHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Holds one tool session at a time; applyEdit sets mode to -1, so no dispatch branch matches until
 * setEditMode runs again.
 */
public class MainImageEdit {
    /**
     * Full brush width in pixels. It is static, so every instance shares it, and initPaints
     * replaces the 60 with the density-scaled value; brush strokes are a percentage of it.
     */
    private static float brushSize = 60.0f;
    /**
     * Only modes 5 and 7 use it: a move posts a mask refresh at most once per 1000 ms.
     */
    private long lastMillis = 0; // throttles mask refresh while moving
    /**
     * lastTouchPoint is the previous brush point, which moves only after a 4 px step; pinchMiddle
     * is the midpoint of the two fingers when a pinch starts.
     */
    private PointF lastTouchPoint = new PointF(), touch = new PointF(), pinchMiddle = new PointF();
    /**
     * Finger spacing when the second pointer went down; the pinch scale is the current spacing
     * divided by it.
     */
    private float pinchSpace = 1.0f;
    private float pinchStartRotation = 0.0f;
    /**
     * mode selects the tool and subMode the chosen option id, with -1 meaning no option.
     */
    private int mode = 0, subMode = -1;
    private AllEditorView editorView;
    private OtherEffect cropEffect = new OtherEffect();
    private OtherEffect shapeEffect = new OtherEffect();
    /**
     * The value is a percentage of the shape frame's height to add below it. At 0 the frame
     * handles are drawn instead of the stretched preview.
     */
    private int expandV = 0; // stretch shape
    private StickerRegionView regionView = new StickerRegionView();
    /**
     * Flipped by toggleSwap and sent to the native effect as 0 when set, -1 otherwise.
     */
    private boolean swapRegions = false;
    /**
     * Photo-sized mask, created on first use and reused. applyEdit recycles it so the next mask
     * matches the size of a photo that may have been cropped, rotated or stretched.
     */
    private Bitmap maskBmp = null;
    /**
     * Grows only: it is reallocated when a mask needs more bytes than its capacity.
     */
    private ByteBuffer maskBuff = null;
    /**
     * selectionPath is the screen-space region outline drawn in mode 7. drawPath is the brush
     * stroke in progress, and it is null when no stroke is under way.
     */
    private Path selectionPath = new Path(), drawPath = null;
    /**
     * Brush stroke width in screen pixels; the progress percentage times brushSize, e.g. 50 of 120
     * px gives 60 px.
     */
    private float brushWidth = 0.0f;
    /**
     * Scratch rectangles reused by expandBottom and drawShapePreview for source and destination
     * bands.
     */
    private Rect r1 = new Rect(), r2 = new Rect(), r3 = new Rect();
    /**
     * tempRect holds the crop frame during setCropRatio; bandDst and belowDst are the screen
     * destinations of the stretch preview.
     */
    private RectF tempRect, bandDst = new RectF(), belowDst = new RectF();
    private float tempF;
    /**
     * Photo matrix as of the last setEditMode or onMatrixChanged; overlays are moved by the change
     * from it to the new matrix.
     */
    private Matrix lastMatrix = null;
    private Paint bitmapPaint, fillPaint, strokePaint;
    private Paint textPaint;
    // touch
    private int touchState = 0;
    private int rotateW, rotateH; // photo size when Rotate opened
    /**
     * Shared between the live overlay, at alpha 100, and mask rasterisation, at alpha 255, with
     * the blur radius tied to its width.
     */
    private Paint brushPaint;

    /**
     * Paints are built here so they exist before the first onDraw or setEditMode.
     */
    public MainImageEdit(AllEditorView parent) {
        editorView = parent;
        initPaints();
    }

    /**
     * Rebuilds every paint and resets both OtherEffect helpers. An exception is only printed, and
     * it stops the rest of the setup.
     */
    public void initPaints() {
        try {
            touchState = 0; // re-init
            cropEffect.initGrid(0, false, true);
            cropEffect.setHandleOptions(true, true);
            shapeEffect.initGrid(5, false, true);
            shapeEffect.setHandleOptions(false, true);
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setDither(true);
            bitmapPaint.setFilterBitmap(true);
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setColor(0xffffffff);
            fillPaint.setStyle(Paint.Style.FILL);
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(0xffffffff);
            strokePaint.setStrokeWidth(5.0f);
            strokePaint.setStyle(Paint.Style.STROKE);
            textPaint = new Paint();
            textPaint.setColor(0xffffffff);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(26.0f);
            // pen config
            brushSize = loadRawFile.dp2Px(60.0f);
            brushPaint = new Paint();
            brushPaint.setColor(0xffffffff);
            brushPaint.setAntiAlias(true);
            brushPaint.setDither(true);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeJoin(Paint.Join.ROUND);
            brushPaint.setStrokeCap(Paint.Cap.ROUND);
            // Setup default brush
            brushWidth = brushSize / 2.0f;
            setBrushRadius(brushWidth);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draw image processing
     */
    public void onDraw(Canvas c) {
        try {
            if (mode == 1) { // crop
                cropEffect.draw(c);
            } else if (mode == 26) { // shape
                drawShapePreview(c);
            } else {
                if (mode == 8 || mode == 9) { // brushes
                    // Reset on every frame because applyBrushMask raises the alpha to 255 while it
                    // builds the mask.
                    brushPaint.setAlpha(100);
                    if (drawPath != null) c.drawPath(drawPath, brushPaint);
                } else if (mode == 5 || mode == 7) { // splash
                    // Mode 7 outlines the selection with strokePaint, whose width follows the seek
                    // bar.
                    if (mode == 7 && selectionPath != null) {
                        c.drawPath(selectionPath, strokePaint);
                    }
                    regionView.draw(c);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Enters a tool. It stores the mode and option, snapshots the photo matrix, and sets up that
     * tool's state from the editor's main progress, then redraws.
     */
    public void setEditMode(int mode, int option) {
        this.mode = mode;
        subMode = option;
        lastMatrix = new Matrix(editorView.getPhotoMatrix());
        // -- switch to function
        touchState = 0;
        // Read before any setMainProgress below, so modes 7, 8 and 9 size their stroke from the
        // bar value shown on entry.
        int progress = editorView.getEditor().getMainProgress();
        if (mode == 1) { // crop
            initCropFrame();
        } else if (this.mode == 2) { // rotation: keep the size the native slots hold
            // On cancel, applyEdit rebuilds a bitmap of this size when the width has changed.
            rotateW = editorView.photoBitmap.getWidth();
            rotateH = editorView.photoBitmap.getHeight();
        } else if (this.mode == 3) { // color adjust
            // Saved before the slider is loaded, so a cancel in applyEdit can restore the
            // adjustments.
            editorView.saveAdjustments();
            if (subMode >= 0) {
                // Options outside 0 to 3 put the slider at 50.
                int val = 50;
                if (subMode == 0) val = editorView.getBrightness();
                else if (subMode == 1) val = editorView.getContrast();
                else if (subMode == 2) val = editorView.getSaturation();
                else if (subMode == 3) val = editorView.getHueColor();
                editorView.getEditor().setMainProgress(val);
            }
        } else if (this.mode == 5) {
            initStickerRegion(true);
        } else if (this.mode == 7) {
            initStickerRegion(false);
            // The width is a percentage of 15 dp, e.g. progress 50 gives 7.5 dp.
            strokePaint.setStrokeWidth(progress / 100.0f * loadRawFile.dp2Px(15.0f));
        } else if (this.mode == 8) {
            // Starts native effect 3 with value 60 in the background; mode 9 uses effect 1.
            runImageEffectAsync(3, 60);
            brushWidth = progress / 100.0f * brushSize;
            setBrushRadius(brushWidth);
        } else if (this.mode == 9) {
            runImageEffectAsync(1, 60);
            brushWidth = progress / 100.0f * brushSize;
            setBrushRadius(brushWidth);
        } else if (mode == 26) { // shape
            // The photo matrix is reset first because initShapeRect builds the frame from the
            // photo rect. Slider and stretch both start at 0.
            editorView.resetMatrix();
            editorView.getEditor().setMainProgress(0);
            expandV = 0;
            initShapeRect();
        }
        editorView.invalidate();
    }

    /**
     * applyBrushMask calls this with a photo-space width for the mask and then again with the
     * screen width, so both the stroke and its blur follow the change.
     */
    public void setBrushRadius(float br) {
        brushPaint.setStrokeWidth(br);
        // The blur radius is a quarter of the stroke width, e.g. 40 px gives 10 px; BlurMaskFilter
        // needs a radius above zero, so a zero width has no blur.
        brushPaint.setMaskFilter(br > 0 ? new BlurMaskFilter(br / 4.0f, BlurMaskFilter.Blur.NORMAL) : null);
    }

    /**
     * alsoSave true commits the tool's result into the photo and the native side, and false
     * cancels. Both paths end with mode -1 and cleared region and selection.
     */
    public void applyEdit(boolean alsoSave) {
        if (maskBmp != null) maskBmp.recycle();
        maskBmp = null;
        // The rotation was already applied to photoBitmap; Done re-initialises the native side with
        // it. Cancel gives the photo back its size, and saveBackFunction fills it from slot 1.
        if (mode == 2 && alsoSave) {
            Mainactivity.initNative(editorView.photoBitmap);
            editorView.getEditor().startFaceDetection(editorView.photoBitmap);
        } else if (mode == 2 && editorView.photoBitmap.getWidth() != rotateW) {
            editorView.setPhotoBitmap(Bitmap.createBitmap(rotateW, rotateH, Bitmap.Config.ARGB_8888));
        }
        if (alsoSave) {
            if (mode == 3) {
                // The tone colour matrix is baked in by drawing the photo over itself through the
                // filter, then the pixels are handed to native slot 2 and the sliders reset.
                Canvas c = new Canvas(editorView.photoBitmap);
                Paint p = new Paint();
                p.setColorFilter(new ColorMatrixColorFilter(editorView.getToneColor()));
                c.drawBitmap(editorView.photoBitmap, 0.0f, 0.0f, p);
                Mainactivity.setBitmapPixel(editorView.photoBitmap, 2);
                editorView.resetAdjustments();
            } else if (mode == 1) {
                // getSelectedRect gives the frame in bitmap pixels. When cropBitmap returns null,
                // the photo and native state stay as they were.
                Bitmap cropBmp = cropBitmap(editorView.photoBitmap, getSelectedRect());
                if (cropBmp != null) {
                    editorView.setPhotoBitmap(cropBmp);
                    Mainactivity.initNative(cropBmp);
                    editorView.getEditor().startFaceDetection(cropBmp);
                }
            } else if (mode == 26) {
                // expandBottom does nothing when the stretch is 0.
                expandBottom();
            } else if (mode == 7) { // apply splash
                Canvas c = new Canvas(editorView.photoBitmap);
                Matrix mat = new Matrix();
                // The outline is in screen coordinates, so it is mapped into bitmap pixels. The
                // stroke width is scaled the same way: a photo shown at 2x halves a 10 px stroke
                // to 5 px.
                editorView.getPhotoMatrix().invert(mat);
                selectionPath.transform(mat);
                float strokeLen = strokePaint.getStrokeWidth();
                strokePaint.setStrokeWidth(mat.mapRadius(strokeLen));
                c.drawPath(selectionPath, strokePaint);
                // The screen width is restored so the overlay keeps its on-screen thickness.
                strokePaint.setStrokeWidth(strokeLen);
                Mainactivity.setBitmapPixel(editorView.photoBitmap, 2);
            }
            this.mode = -1;
            regionView.reset();
            selectionPath.reset();
        } else {
            if (this.mode == 3) {
                editorView.restoreAdjustments();
            }
            this.mode = -1;
            regionView.reset();
            selectionPath.reset();
        }
    }

    /**
     * Flips the swap flag, shows the region outline and hides it after 3 s, and recomputes the
     * mask with the new flag.
     */
    public void toggleSwap(int type) {
        swapRegions = !swapRegions; // toggle
        // refresh
        hideRegionAfter(false, 3000);
        postRefresh();
    }

    /**
     * Stores the tapped option as subMode and reacts according to the tool. Modes 7, 26, 8 and 9
     * only show tips.
     */
    public void onOptionSelected(final Mainactivity.EditOption item) {
        subMode = item.id;
        editorView.getEditor().getMainProgress();

        if (this.mode == 1) {
            setCropRatio(subMode);
        } else if (this.mode == 2) {
            rotateOrFlip(subMode);
        } else if (this.mode == 3) {
            int val = 50;
            if (subMode == 0) val = editorView.getBrightness();
            else if (subMode == 1) val = editorView.getContrast();
            else if (subMode == 2) val = editorView.getSaturation();
            else if (subMode == 3) val = editorView.getHueColor();
            editorView.getEditor().setMainProgress(val);
        } else if (this.mode == 5) {
            // Option 0 selects shape 1 and option 1 selects shape 0.
            if (subMode == 0) regionView.shape = 1;
            else if (subMode == 1) regionView.shape = 0;
            editorView.invalidate();
            hideRegionAfter(false, 3000);
            postRefresh();
        } else if (this.mode == 7) {
            Toast.makeText(editorView.context,
                    loadRawFile
                            .getStringRS(
                                    R.string.image_tips_splash),
                    Toast.LENGTH_LONG).show();
        } else if (this.mode == 26) {
            // The tips title and image are fixed for the shape tool.
            Mainactivity.showTipsDialog("Shape Leg Taller - Tips", R.drawable.img_tips_taller);
        } else if (this.mode == 8) {
            Toast.makeText(editorView.context,
                    loadRawFile
                            .getStringRS(
                                    R.string.image_tips_whiten),
                    Toast.LENGTH_LONG).show();
        } else if (this.mode == 9) {
            Toast.makeText(editorView.context,
                    loadRawFile
                            .getStringRS(
                                    R.string.image_tips_blur),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Routes the slider value by tool. In mode 26 it only stores the stretch, which onDraw
     * previews and applyEdit bakes in through expandBottom.
     */
    public void setAdjustValue(int v) {
        if (mode == 3) {
            if (subMode == 0) editorView.setBrightness(v);
            else  if (subMode == 1) editorView.setContrast(v);
            else if (subMode == 2) editorView.setSaturation(v);
            else if (subMode == 3) editorView.setHueColor(v);
        } else if (mode == 26) {
            expandV = v;
        } else if (mode == 7) {
            strokePaint.setStrokeWidth(v / 100.0f * loadRawFile.dp2Px(15.0f));
        }
        editorView.invalidate();
    }

    /** Called for the scene tool's opacity; none of the tools here has one. */
    public void setOpacity(int value) {
    }

    /**
     * In mode 5 the outline is hidden and native effect 1 is rerun with the new strength, and the
     * mask refresh follows when the task finishes. A progress of 0 reruns nothing, because
     * runImageEffectAsync returns early.
     */
    public void onSeekChanged(int progress) {
        if (mode == 5) {
            regionView.setVisible(false);
            runImageEffectAsync(1, progress);
        } else if (mode == 8 || mode == 9) { // brush size
            brushWidth = progress / 100.0f * brushSize;
            setBrushRadius(brushWidth);
        }
        editorView.invalidate();
    }

    /**
     * Bakes the stretch in. A bitmap extra rows taller is made, the photo is copied in, the
     * frame's band is stretched over itself plus the extra rows, and the rows below are shifted
     * down. Native and face detection are then restarted with the new bitmap.
     */
    public void expandBottom() {
        try {
            if (expandV != 0) {
                // The frame is in screen coordinates; the inverse photo matrix brings it to bitmap
                // pixels.
                RectF sect = shapeEffect.getFrame();
                Matrix mat = new Matrix();
                editorView.getPhotoMatrix().invert(mat);
                mat.mapRect(sect);
                // The cast comes before the integer division: a 201.5 row band at 30 gives 6045,
                // then 60 extra rows.
                int extra = (int) (sect.height() * expandV) / 100;
                int w = editorView.photoBitmap.getWidth(), h = editorView.photoBitmap.getHeight();
                Bitmap nbmp = Bitmap.createBitmap(w, h + extra,
                        editorView.photoBitmap.getConfig()); // new Bitmap
                Canvas c = new Canvas(nbmp);
                // A full copy first leaves everything above the frame untouched; the two draws
                // below overwrite from the frame's top down.
                c.drawBitmap(editorView.photoBitmap, 0.0f, 0.0f, null);
                r1.set((int) sect.left, (int) sect.top, (int) sect.right, (int) sect.bottom);
                r2.set((int) sect.left, (int) sect.top, (int) sect.right, (int) sect.bottom + extra);
                // Stretches the frame band to extra rows taller; e.g. a 200 row band at expandV 30
                // becomes 260 rows.
                c.drawBitmap(editorView.photoBitmap, r1, r2, bitmapPaint);
                r1.set((int) sect.left, (int) sect.bottom, (int) sect.right, h);
                r2.set((int) sect.left, (int) sect.bottom + extra, (int) sect.right, h + extra);
                // Everything below the frame is copied unscaled, shifted down by extra, which fills
                // the extra height of nbmp.
                c.drawBitmap(editorView.photoBitmap, r1, r2, bitmapPaint);
                Mainactivity.initNative(nbmp);
                editorView.getEditor().startFaceDetection(nbmp);
                editorView.setPhotoBitmap(nbmp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Screen-space preview of the stretch. The band and the rows below are read from the photo in
     * bitmap pixels and drawn into screen rectangles, the band extra pixels taller and the rest
     * moved down by extra.
     */
    public void drawShapePreview(Canvas c) {
        try {
            if (expandV == 0) {
                shapeEffect.draw(c);
                return;
            }
            RectF rect = editorView.getPhotoRect();
            RectF frame = shapeEffect.getFrame();
            // Here extra is in screen pixels, e.g. a 150 px frame at 20 gives 30 px; expandBottom
            // computes it again in bitmap rows.
            float extra = frame.height() * expandV / 100.0f;
            bandDst.set(frame.left, frame.top, frame.right, frame.bottom + extra);
            // Starts one pixel above the stretched band's bottom, so the two draws overlap by a
            // row.
            belowDst.set(frame.left, frame.bottom + extra - 1, frame.right, rect.bottom + extra); // offset, expand
            Matrix mat = new Matrix();
            editorView.getPhotoMatrix().invert(mat);
            // The destinations were set first because the frame is now mapped in place to bitmap
            // pixels for the source rectangles.
            mat.mapRect(frame);
            r1.set((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom); // band (src)
            // The source runs to the bitmap's last row, while its destination ends at the photo
            // rect's bottom plus extra.
            r2.set((int) frame.left, (int) frame.bottom, (int) frame.right, editorView.photoBitmap.getHeight()); // below
            c.drawBitmap(editorView.photoBitmap, r1, bandDst, bitmapPaint);
            c.drawBitmap(editorView.photoBitmap, r2, belowDst, bitmapPaint);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts back the bitmap that BitmapHelper holds.
     */
    public void restoreLoadedPhoto() {
        editorView.setPhotoBitmap(BitmapHelper.bitmap);
    }

    /**
     * Option 0 rotates by 90 and option 1 by -90, each producing a new bitmap. Options 2 and 3
     * flip the current bitmap horizontally or vertically, and any other value does nothing.
     */
    public void rotateOrFlip(int r) {
        if (r == 0) {
            try {
                Bitmap tmp = BitmapHelper.getRotate(editorView.photoBitmap, 90);
                if (tmp != null) editorView.setPhotoBitmap(tmp);
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return; // a failed rotation leaves the photo as it is
        } else if (r == 2) {
            BitmapHelper.flipH(editorView.photoBitmap);
            editorView.invalidate();
            return;
        } else if (r == 3) {
            BitmapHelper.flipV(editorView.photoBitmap);
            editorView.invalidate();
            return;
        } else if (r != 1) {
            return;
        }
        Bitmap tmp = BitmapHelper.getRotate(editorView.photoBitmap, -90);
        if (tmp != null) editorView.setPhotoBitmap(tmp);
    }

    /**
     * The frame spans the photo's full width from its vertical middle to three quarters down; e.g.
     * top 0 and height 800 give rows 400 to 600.
     */
    public void initShapeRect() {
        try {
            RectF rect = editorView.getPhotoRect();
            shapeEffect.reset();
            shapeEffect.setBounds(rect.left, rect.top, rect.right, rect.bottom);
            shapeEffect.setLimitInBounds(true);
            shapeEffect.setShowGrid(false);
            shapeEffect.setFrame(rect.left, rect.top + rect.height() / 2.0f, rect.right,
                    rect.bottom - rect.height() / 4.0f);
            shapeEffect.updateFrame(true, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The frame is inset by a sixth on each side, e.g. 600 px wide gives 100 to 500; then the
     * option's ratio is applied.
     */
    public void initCropFrame() {
        try {
            RectF rect = editorView.getPhotoRect();
            cropEffect.reset();
            cropEffect.setBounds(rect.left, rect.top, rect.right, rect.bottom);
            cropEffect.setLimitInBounds(true);
            cropEffect.setShowGrid(true);
            cropEffect.setFrame(rect.left + rect.width() / 6.0f, rect.top + rect.height() / 6.0f,
                    rect.right - rect.width() / 6.0f, rect.bottom - rect.height() / 6.0f);
            cropEffect.updateFrame(true, false);
            setCropRatio(subMode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a four-corner quad as eight floats, clockwise from top-left, and hands it to the
     * region view. The quad wraps the first face when one was found, otherwise it is a centred
     * box.
     */
    public void initStickerRegion(boolean focus) {
        try {
            float[] array = null;
            if (editorView.faceCount > 0) {
                // region around the detected face
                float space = (editorView.facePts[2] - editorView.facePts[0]) / 10.0f;
                float vspace = (editorView.facePts[3] - editorView.facePts[1]) / 4.0f;
                float cx = editorView.facePts[0];
                float cy = editorView.facePts[1];
                float cx2 = editorView.facePts[2] + space;
                float cy2 = editorView.facePts[3] + vspace;
                float[] myrect = new float[]{cx - space, cy - vspace, cx2, cy - vspace, cx2, cy2, cx - space, cy2};
                editorView.getPhotoMatrix().mapPoints(myrect);
                array = myrect;
            }
            if (array == null) {
                // The photo rect is already in screen coordinates and is inset by a fifth on each
                // side.
                RectF rect = editorView.getPhotoRect();
                float space = rect.width() / 5.0f, vspace = rect.height() / 5.0f;
                float cx = rect.left, cy = rect.top;
                float cx2 = rect.right, cy2 = rect.bottom;
                float[] myrect = new float[]{cx + space, cy + vspace, cx2 - space, cy + vspace, cx2 - space, cy2 - vspace, cx + space, cy2 - vspace};
                array = myrect;
            }

            if (focus) {
                regionView.setPoints(array, 8, 1);
                regionView.rotatable = true; // unlocked: a pinch scales and turns it
                regionView.translatable = true;
                // Not in stroke mode, since focus is true: a dashed outline.
                regionView.dashed = focus;
                // The effect runs only once an option has been chosen, at the slider's strength.
                if (subMode >= 0) {
                    runImageEffectAsync(1,
                            editorView.getEditor().getMainProgress());
                }
            } else {
                regionView.setPoints(array, 8, 0);
                regionView.rotatable = true;
                regionView.translatable = true;
                regionView.dashed = false; // stroke mode: a solid outline
                // Effect 2 at 100. Its completion calls postRefresh because the mode is 7.
                runImageEffectAsync(2, 100);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With show false the outline appears now and hides after the delay; with show true it is left
     * as is now and shown after the delay. The runnable is posted to the view.
     */
    public void hideRegionAfter(final boolean show, int delayMs) {
        if (!show) {
            regionView.setVisible(true);
        }
        editorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                regionView.setVisible(show);
                editorView.invalidate();
            }
        }, delayMs);
    }

    /**
     * Rasterises the path into the photo-sized ALPHA_8 mask, cleared to 0 first, then copies its
     * bytes into maskBuff for the native call. The bitmap and buffer are reused between calls.
     */
    public void computeMaskBuffer(Path p, Paint pnt) {
        Log.debug("MainImageEdit", "## calcImageMaskBuff...");
        try {
            int w = editorView.photoBitmap.getWidth();
            int h = editorView.photoBitmap.getHeight();
            if (maskBmp == null) maskBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
            Canvas c = new Canvas(maskBmp);
            maskBmp.eraseColor(0);
            c.drawPath(p, pnt);
            // About one byte per pixel for ALPHA_8, e.g. 1000x800 is roughly 800000 bytes.
            int bufLen = maskBmp.getByteCount();
            if (maskBuff == null || bufLen > maskBuff.capacity()) {
                maskBuff = ByteBuffer.allocate(bufLen);
            }
            ((Buffer) maskBuff).rewind();
            maskBmp.copyPixelsToBuffer(maskBuff);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The crop frame is mapped to bitmap pixels and truncated to ints; a frame from 100 to 500
     * over a photo shown at half size from the origin gives 200 to 1000.
     */
    public Rect getSelectedRect() {
        final RectF sect = cropEffect.getFrame();
        Matrix mat = new Matrix();
        editorView.getPhotoMatrix().invert(mat);
        mat.mapRect(sect);
        return new Rect((int) sect.left, (int) sect.top, (int) sect.right, (int) sect.bottom);
    }

    /**
     * Copies rect out of bmp into a new bitmap of its size. If creating the bitmap fails, for
     * example on a zero-width rect or out of memory, it returns null. A failure while drawing is
     * only printed, and the new bitmap is returned.
     */
    public Bitmap cropBitmap(Bitmap bmp, Rect rect) {
        Bitmap rbmp = null;
        try {
            int w = rect.width(), h = rect.height();
            rbmp = Bitmap.createBitmap(w, h, bmp.getConfig());
            Canvas c = new Canvas(rbmp);
            Rect dst = new Rect(0, 0, w, h);
            try {
                c.drawBitmap(bmp, rect, dst, null);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            rbmp = null;
        } catch (Exception ex) {
            ex.printStackTrace();
            rbmp = null;
        }
        return rbmp;
    }

    /**
     * Both effects get the same two icons.
     */
    public void setEffectBitmaps(Bitmap heightIcon, Bitmap widthIcon) {
        cropEffect.setBitmaps(heightIcon, widthIcon);
        shapeEffect.setBitmaps(heightIcon, widthIcon);
    }

    /**
     * Reshapes the crop frame for an option. Options 3 and 4 keep the frame's top-left corner and
     * fit the ratio inside the current frame. Options outside 0 to 4 only redraw.
     */
    public void setCropRatio(final int r) {
        if (r == 0) {
            try {
                RectF rect = editorView.getPhotoRect();
                float insetX = rect.width() / 6.0f;
                // Works out to a sixth of the height, so the frame keeps the photo's aspect:
                // 600x900 gives insets of 100 and 150 and a 400x600 frame.
                float insetY = rect.height() * insetX / rect.width();
                cropEffect.setFrame(rect.left + insetX, rect.top + insetY, rect.right - insetX, rect.bottom - insetY);
                cropEffect.updateFrame(true, true);
                cropEffect.setLabel("Original"); // show crop ratio
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        } else if (r == 2) {
            final RectF sect = cropEffect.getFrame();
            // The square uses the shorter side, anchored at the frame's top-left.
            float width = Math.min(sect.width(), sect.height());
            cropEffect.setFrame(sect.left, sect.top, sect.left + width, sect.top + width);
            cropEffect.updateFrame(true, true);
            cropEffect.setLabel("1:1");
        } else if (r == 3) {
            editorView.getPhotoRect();
            tempRect = cropEffect.getFrame();
            float my = tempRect.height();
            float tempH = tempRect.height(), tempW = tempRect.width(); // h, w
            tempF = tempH * 3.0f / 4.0f; // t.w
            // The width is three quarters of the height unless that exceeds the current width. A
            // 300x600 frame gives width 450, which is too wide, so it becomes 300x400. A 500x400
            // frame becomes 300x400.
            if (tempF > tempW) {
                tempF = tempW;
                tempH = tempF * 4.0f / 3.0f;
            } else {
                tempH = my;
            }
            cropEffect.setFrame(tempRect.left, tempRect.top, tempF + tempRect.left, tempH + tempRect.top);
            cropEffect.updateFrame(true, true);
            cropEffect.setLabel("3:4");
        } else if (r == 4) {
            editorView.getPhotoRect();
            tempRect = cropEffect.getFrame();
            float my = tempRect.height();
            float tempH = tempRect.height(), tempW = tempRect.width(); // h, w
            tempF = tempH * 2.0f / 3.0f; // t.w
            // The same fit with 2:3, e.g. a 300x600 frame becomes 300x450.
            if (tempF > tempW) {
                tempF = tempW;
                tempH = tempF * 3.0f / 2.0f;
            } else {
                tempH = my;
            }
            cropEffect.setFrame(tempRect.left, tempRect.top, tempF + tempRect.left, tempH + tempRect.top);
            cropEffect.updateFrame(true, true);
            cropEffect.setLabel("4:6");
        } else if (r == 1) {
            cropEffect.updateFrame(true, false);
            cropEffect.setLabel("Free X:Y");
        }
        editorView.invalidate();
    }

    /**
     * Moves the active overlay by the change from lastMatrix to the new photo matrix, so it
     * follows pans and zooms.
     */
    public void onMatrixChanged(final Matrix mat) {
        if (mode == 1) {
            cropEffect.onMatrixChanged(lastMatrix, mat);
        } else if (mode == 5 || mode == 7) {
            regionView.transformBounds(lastMatrix, mat);
        } else if (mode == 26) {
            shapeEffect.onMatrixChanged(lastMatrix, mat);
        }
        // A copy, so later changes to mat do not alter the stored matrix.
        lastMatrix = new Matrix(mat);
        if (mode == 7) {
            selectionPath.set(regionView.getPath());
        }
        editorView.invalidate();
    }

    /**
     * Posts a MaskRefresher to the UI thread; the call is synchronized on this instance.
     */
    public synchronized void postRefresh() {
        editorView.getEditor().runOnUiThread(new MaskRefresher(this));
    }

    /**
     * Rebuilds the region mask in bitmap pixels, runs the native region effect with it and reads
     * the result back into the photo.
     */
    class MaskRefresher implements Runnable {
        final MainImageEdit outer;

        MaskRefresher(MainImageEdit i) {
            outer = i;
        }

        @Override
        public void run() {
            try {
                Path path = outer.regionView.getPath();
                // Copied before the transform, so the overlay outline stays in screen coordinates.
                outer.selectionPath.set(path);
                Matrix mat = new Matrix();
                outer.editorView.getPhotoMatrix().invert(mat);
                path.transform(mat);
                // The blur is a tenth of the region's half width in photo pixels. A 400 px wide
                // region on a photo shown at 2x gives a mapped radius of 100 and a 10 px blur.
                outer.fillPaint.setMaskFilter(new BlurMaskFilter(mat.mapRadius(outer.regionView.getWidth() / 2.0f) / 10.0f,
                        BlurMaskFilter.Blur.NORMAL));
                outer.computeMaskBuffer(path, outer.fillPaint);
                // The swap flag is passed as 0 when set and -1 when not.
                NativeFunc.procImageEffect(-1, outer.swapRegions ? 0 : -1, outer.maskBuff.array());
                // Reads the processed pixels from slot 2 into the photo bitmap before redrawing.
                Mainactivity.getBitmapPixel(outer.editorView.photoBitmap, 2);
                outer.editorView.invalidate();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Applies a finished stroke on the UI thread. The stroke is copied and mapped into bitmap
     * pixels, masked at full alpha with a brush width mapped the same way, then native effect -2
     * runs and the photo is read back.
     */
    public synchronized void applyBrushMask(final Path path) {
        editorView.getEditor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A copy, so the transform leaves the caller's path in screen space.
                    Path path2 = new Path(path);
                    Matrix m = new Matrix();
                    editorView.getPhotoMatrix().invert(m);
                    path2.transform(m);
                    setBrushRadius(m.mapRadius(brushWidth));
                    brushPaint.setAlpha(255);
                    computeMaskBuffer(path2, brushPaint);
                    // Puts the screen-space width back for the live overlay.
                    setBrushRadius(brushWidth);
                    NativeFunc.procImageEffect(-2, 0, maskBuff.array());
                    Mainactivity.getBitmapPixel(editorView.photoBitmap, 2);
                    editorView.invalidate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs a native effect off the UI thread with a loading indicator. A value of 0 or below
     * returns before anything starts.
     */
    public void runImageEffectAsync(final int effectType, final int value) {
        Log.debug("MainImageEdit", "# procImageEffect...");
        if (value <= 0) return;
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                loadRawFile.showLoading(editorView.context);
            }

            @Override
            protected Boolean doInBackground(Void... params)
            {
                NativeFunc.procImageEffect(effectType, value, new byte[] {1,0});
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                loadRawFile.hideLoading();
                // The mode is checked when the task finishes, so a tool left meanwhile gets no
                // refresh.
                if (mode == 5 || mode == 7) {
                    postRefresh();
                }
            }
        }.execute();
    }

    public boolean isSelectionActive() {
        if (mode == 5 || mode == 7) {
            return regionView.isEditing();
        }
        return false;
    }

    /**
     * Routes touches to the active tool. One finger drags (state 1), and a second finger more than
     * 10 px away starts a pinch (state 2). A lifted finger ends the drag, commits a region or
     * applies a brush stroke.
     */
    public void onTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchPoint.set(ev.getX(), ev.getY());
                    if (mode == 1) {
                        cropEffect.onTouchDown(lastTouchPoint.x, lastTouchPoint.y);
                    } else if (mode == 26) {
                        shapeEffect.onTouchDown(lastTouchPoint.x, lastTouchPoint.y);
                        // Touching the shape frame drops any stretch and resets the slider, so the
                        // frame handles show again.
                        expandV = 0;
                        editorView.getEditor().setMainProgress(0);
                    } else if (mode == 5 || mode == 7) {
                        regionView.onTouchDown(lastTouchPoint.x, lastTouchPoint.y);
                        if (regionView.isEditing()) {
                            regionView.setVisible(true);
                        }
                    } else if (mode == 8 || mode == 9) {
                        drawPath = new Path();
                        drawPath.moveTo(lastTouchPoint.x, lastTouchPoint.y);
                    }
                    touchState = 1; // mode drag
                    break;
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // The do-while lets break skip the pinch setup when fingers are 10 px apart or
                    // less; the state then stays as it was.
                    do {
                        if ((pinchSpace = loadRawFile.spacing(ev)) <= 10.0f)
                            break;
                        pinchStartRotation = loadRawFile.rotation(ev);
                        loadRawFile.midPoint(pinchMiddle, ev);
                        touchState = 2; // mode zoom and rotate
                    } while (false);
                    // A second finger discards any brush stroke in progress.
                    drawPath = null;
                }
                break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == 1) {
                        if (mode == 1) {
                            cropEffect.onTouchMove(ev.getX(), ev.getY());
                        } else if (mode == 26) {
                            shapeEffect.onTouchMove(ev.getX(), ev.getY());
                        } else if (mode == 5 || mode == 7) {
                            regionView.onTouchMove(ev.getX(), ev.getY());
                        } else if (mode == 8 || mode == 9) {
                            if (drawPath != null) {
                                float dx = Math.abs(ev.getX() - lastTouchPoint.x), dy = Math.abs(ev.getY() - lastTouchPoint.y);
                                // Points closer than 4 px are skipped. Each kept step curves
                                // through the previous point and ends midway to the new one, which
                                // smooths the stroke.
                                if (dx >= 4 || dy >= 4) {
                                    drawPath.quadTo(lastTouchPoint.x, lastTouchPoint.y, (ev.getX() + lastTouchPoint.x) / 2,
                                            (ev.getY() + lastTouchPoint.y) / 2);
                                    lastTouchPoint.x = ev.getX();
                                    lastTouchPoint.y = ev.getY();
                                }
                            }
                        }
                    } else if (touchState == 2) {
                        float scale = 1.0f;
                        float space = loadRawFile.spacing(ev);
                        // Entering state 2 needs a spacing above 10 px, so the divisor is above
                        // 10. A smaller current spacing keeps the scale at 1. Going from 100 to
                        // 150 px gives 1.5.
                        if (space > 10.0f) {
                            scale = space / pinchSpace; // scale
                        }
                        float newRotation = loadRawFile.rotation(ev);
                        // The angle is measured from the pinch start and not accumulated, so
                        // onScale receives the total turn since the pinch began.
                        newRotation -= pinchStartRotation; // deg
                        if (mode == 5 || mode == 7) {
                            regionView.onScale(scale, newRotation, pinchMiddle);
                        }
                    }

                    // Throttled to one refresh per second, in both drag and pinch.
                    if (mode == 5 || mode == 7) {
                        long ms = System.currentTimeMillis();
                        if (ms - lastMillis >= 1000) {
                            lastMillis = System.currentTimeMillis();
                            postRefresh();
                        }
                    }
                    if(regionView.isEditing()) {
                        if(mode == 7) {
                            selectionPath.set(regionView.getPath());
                        }
                    }
                    editorView.invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if (mode == 1) {
                        cropEffect.onTouchUp();
                    } else if (mode == 26) {
                        shapeEffect.onTouchUp();
                    } else if (mode == 5 || mode == 7) {
                        // Read before commit, so the refresh and delayed hide follow only if
                        // editing was active when the finger lifted.
                        boolean active = regionView.isEditing();
                        regionView.commit();
                        if (active) {
                            hideRegionAfter(false, 3000);
                            postRefresh();
                        }
                    } else if (mode == 8 || mode == 9) {
                        if (drawPath != null) {
                            // The last midpoint curve stops short of the finger, so a line
                            // finishes the stroke at the lift point.
                            drawPath.lineTo(ev.getX(), ev.getY());
                            applyBrushMask(drawPath);
                        }
                        drawPath = null;
                    }
                    touchState = 0; // reset touch state
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
