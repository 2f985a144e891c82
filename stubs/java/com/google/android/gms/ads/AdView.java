/* Stand-in for Google Mobile Ads, which is not served here; ad services are not rebuilt. It serves no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/** An empty view: loadAd answers onAdFailedToLoad on the main looper. */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /** No ad is ever shown, so the view takes no height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void setAdUnitId(String id) {}

    public void setAdSize(AdSize size) {}

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(3, "No ad: the ads stand-in serves none", "stand-in"));
            }
        });
    }
}
