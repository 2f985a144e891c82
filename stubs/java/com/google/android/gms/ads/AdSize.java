/* Stand-in for Google Mobile Ads, which is not served here; ad services are not rebuilt. It serves no ad. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
