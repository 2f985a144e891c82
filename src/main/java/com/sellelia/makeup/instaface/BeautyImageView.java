package com.sellelia.makeup.instaface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * The photo view under the makeup layers: it shows one mutable photo bitmap through a base
 * matrix, which fits the photo into the view, followed by a support matrix for the user's zoom
 * and pan. It takes no touches itself; the activity hands them on.
 */
public class BeautyImageView extends ImageView {

	public interface BeautyImageViewListener {
		/** The photo's pixels changed. */
		void onPhotoChanged();

		/** The photo's zoom or position changed; nothing to do unless a listener needs it. */
		default void onMatrixChanged() {
		}

		void onActionStarted();

		void onActionFinished();
	}

	/** The photo; editors draw into it and the native slots are copied in and out of it. */
	public Bitmap bitmap = null;
	protected Matrix baseMatrix = new Matrix();
	protected Matrix suppMatrix = new Matrix();
	protected BeautyImageViewListener listener = null;
	private final float[] matrixValues = new float[9];

	public BeautyImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	/** Shows the photo fitted to the view; reset also drops the user's zoom and pan. */
	public void setPhoto(Bitmap photo, boolean reset) {
		bitmap = photo;
		setImageBitmap(photo);
		if (reset) {
			suppMatrix.reset();
		}
		fitBaseMatrix();
		setImageMatrix(getPhotoMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitBaseMatrix();
			setImageMatrix(getPhotoMatrix());
		}
	}

	private void fitBaseMatrix() {
		baseMatrix.reset();
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		baseMatrix.setScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
				(getHeight() - bitmap.getHeight() * scale) / 2f);
	}

	/** Photo to view coordinates: the base matrix, then the support matrix. A new copy each call. */
	public Matrix getPhotoMatrix() {
		Matrix m = new Matrix(baseMatrix);
		m.postConcat(suppMatrix);
		return m;
	}

	public float getMatrixScale(Matrix matrix) {
		matrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/** The user's zoom; 1 is the fitted photo. */
	public float getScale() {
		return getMatrixScale(suppMatrix);
	}

	/**
	 * Moves the support matrix so the photo is centred along an axis where it is smaller than the
	 * view, and leaves no gap at the edges along an axis where it is larger.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getPhotoMatrix().mapRect(rect);
		float dx = 0, dy = 0;
		if (vertical) {
			if (rect.height() < getHeight()) {
				dy = (getHeight() - rect.height()) / 2f - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < getHeight()) {
				dy = getHeight() - rect.bottom;
			}
		}
		if (horizontal) {
			if (rect.width() < getWidth()) {
				dx = (getWidth() - rect.width()) / 2f - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < getWidth()) {
				dx = getWidth() - rect.right;
			}
		}
		suppMatrix.postTranslate(dx, dy);
		setImageMatrix(getPhotoMatrix());
	}
}
