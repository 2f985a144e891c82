/*
 * FrameLayout that passes its width measure spec in place of the height spec, so it and its
 * children are measured against identical constraints on both axes.
 */
package com.PrideTro.ImagePick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Height follows the width so the layout stays square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is discarded entirely.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
