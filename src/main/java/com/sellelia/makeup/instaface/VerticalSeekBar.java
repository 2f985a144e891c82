/*
 * An upright seek bar, with 0 at the bottom and max at the top. It swaps width and height when it
 * measures and sizes itself, then rotates the canvas so the horizontal bar it extends draws
 * vertically. Touches map the finger's height to progress, which setNewProgress also sets without
 * notifying the listener.
 */
package com.sellelia.makeup.instaface;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: the bottom is 0 and the top is max. Only the user's drags reach the
 * listener; setNewProgress moves the thumb quietly.
 */
public class VerticalSeekBar extends SeekBar {

	public interface ProgressListener {
		void onReleased(int value);

		void onProgressMoved(int value);
	}

	private ProgressListener listener = null;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}

	public void setNewProgress(int value) {
		setProgress(value);
		// Calling onSizeChanged again makes the superclass lay out the thumb for the new progress
		// in the swapped geometry.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass sees the view turned on its side, so its length is our height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The superclass measured with swapped specs, so its result is swapped back for the real
		// layout.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		// After the -90 degree turn, the bar's x axis runs bottom to top, so the shift by the
		// height brings it back into view.
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				int height = Math.max(getHeight() - getPaddingLeft() - getPaddingRight(), 1);
				// The left padding sits at the bottom once the bar is turned. For example, with a
				// height of 200, paddings of 10 and max 100, a touch at y=10 gives 180/180, which
				// is 100, and y=190 gives 0.
				float y = getHeight() - getPaddingLeft() - event.getY();
				int value = Math.round(Math.max(0f, Math.min(1f, y / height)) * getMax());
				setProgress(value);
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				if (listener != null) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						listener.onReleased(getProgress());
					} else {
						listener.onProgressMoved(getProgress());
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		return true;
	}
}
