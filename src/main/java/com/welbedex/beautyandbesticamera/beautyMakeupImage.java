package com.welbedex.beautyandbesticamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * The photo view of the beauty editor. The photo is shown through baseMatrix, which fits it
 * into the view, followed by zoomMatrix, the user's zoom and pan.
 */
public class beautyMakeupImage extends ImageView {

    public interface OnMatrixChangeListener {
        void onMatrixChanged();
    }

    /** The editor screen's callback; a change of the photo matrix is an update. */
    public interface EditorCallback extends OnMatrixChangeListener {
        void onUpdate();

        void onComplete();

        default void onMatrixChanged() {
            onUpdate();
        }
    }

    public Bitmap photoBitmap = null;
    protected Matrix baseMatrix = new Matrix();
    protected Matrix zoomMatrix = new Matrix();
    protected OnMatrixChangeListener listener = null;
    private final float[] matrixValues = new float[9];

    public beautyMakeupImage(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap fitted into the view; reset also drops the user zoom. */
    public void loadPhotoBitmap(Bitmap bitmap, boolean reset) {
        photoBitmap = bitmap;
        super.setImageBitmap(bitmap);
        if (reset)
            zoomMatrix = new Matrix();
        fitBaseMatrix();
        onContentChanged();
    }

    public Bitmap getBitmap() {
        return photoBitmap;
    }

    /** A new matrix from bitmap to view coordinates. */
    public Matrix getPhotoMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        return matrix;
    }

    public float getMatrixScale(Matrix matrix) {
        matrix.getValues(matrixValues);
        return (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
    }

    /** The user zoom: 1 is the fitted photo, below 1 it is smaller than the view. */
    public float getScale() {
        return getMatrixScale(zoomMatrix);
    }

    /**
     * Moves the photo so that, along each chosen axis, it is centred when smaller than the view
     * and leaves no gap at an edge when larger.
     */
    public void centerPhoto(boolean horizontal, boolean vertical) {
        if (photoBitmap == null)
            return;
        RectF rect = new RectF(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
        getPhotoMatrix().mapRect(rect);
        float dx = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
        float dy = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
        zoomMatrix.postTranslate(dx, dy);
        setImageMatrix(getPhotoMatrix());
    }

    private static float centerDelta(float start, float end, int size) {
        if (end - start < size)
            return (size - (end - start)) / 2 - start;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }

    /** Called when the bitmap or its fit changes. */
    protected void onContentChanged() {
    }

    private void fitBaseMatrix() {
        baseMatrix.reset();
        if (photoBitmap != null && getWidth() > 0 && getHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(getPhotoMatrix());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBaseMatrix();
        onContentChanged();
    }
}
