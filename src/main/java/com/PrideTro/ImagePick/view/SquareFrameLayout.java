package com.PrideTro.ImagePick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout whose height is measured from its width. All three FrameLayout constructors are
 * kept so the view can be inflated from XML.
 */
public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context paramContext) {
        super(paramContext);
    }

    public SquareFrameLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public SquareFrameLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    // Height follows the width so the layout stays square
    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        // The parent's height constraint is ignored because the width spec is passed for both
        // dimensions.
        super.onMeasure(paramInt1, paramInt1);
    }
}
