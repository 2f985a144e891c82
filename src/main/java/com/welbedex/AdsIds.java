package com.welbedex;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.welbedex.beautyandbesticamera.R;

public class AdsIds {
   public static String AdmobNative1 = "";
   public static String admobInterstialForComman = "";
    public static String admobInterstialForMakeup = "";
    public static String admobInterstialForRecord = "";
    public static String admobInterstialForBeauty= "";
    public static String banner= "";
   public static String checkAds = "";
    /**
     * The activity's layout must contain R.id.banner_container, or linearLayout is null and this
     * throws.
     */
    public static void LoadBannerAll(final Activity activity, final String bannerId) {
        final LinearLayout linearLayout = activity.findViewById(R.id.banner_container);
        // The banner lives only in its activity's container, so it goes with that activity.
        final AdView adView = new AdView(activity);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });
        // The ad unit id is set before loadBanner, which sets the size and loads; AdView needs
        // both before loadAd.
        adView.setAdUnitId(bannerId);
        // Clearing the container first stops repeated calls from stacking banners.
        linearLayout.removeAllViews();
        linearLayout.addView(adView);
        loadBanner(activity, adView);
    }

    private static void loadBanner(Activity activity, AdView adView) {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the adaptive ad size.
        AdSize adSize = getAdSize(activity);
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Returns an anchored adaptive banner size as wide as the screen in the current orientation.
     */
    private static AdSize getAdSize(Activity activity) {
        // Determine the screen width in dp to use for the ad width.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels are converted to dp and truncated. For example, 1080 px at density 3.0 gives a
        // 360 dp width.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }
}
