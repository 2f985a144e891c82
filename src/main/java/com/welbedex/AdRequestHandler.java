/*
 * Manages one interstitial ad for each of three screen flows (the makeup screen, the Mainactivity
 * screen and the record screen), all using the same ad unit id. For each flow, the request handler
 * method creates a main-looper Handler and a show Runnable and begins the first load; the show
 * method posts that Runnable. The Runnable shows the loaded ad, or navigates straight away when
 * none is ready, and then loads a replacement unless the flow's static flag is set. Navigation,
 * whether after dismissal or in the fallback, depends on two static boolean flags owned by other
 * classes, which pick between nextView and sendNextactivity.
 */
package com.welbedex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welbedex.beautyandbesticamera.Mainactivity;
import com.welbedex.beautyandbesticamera.shareUtil;
import com.sellelia.makeup.instaface.MainMakeupActivity;
import com.trinity.sample.RecordActivity;

public class AdRequestHandler {
    /**
     * Each flow keeps its own ad slot, so a load in one flow never replaces the ad of another.
     */
    InterstitialAd mInterstitialAd,mInterstitialMainmakeup,mInterstitialBeautymakeup,mInterstitialRecord;
    private Handler mHandler,mHandlerMainMakeup,mHandlerBeautyMakeup,mHandlerRecord;
    private Runnable displayAd,displayAdMainMakeup,displayAdBeautyMakeup,displayAdRecord;
    Context ctx;
    Activity activity;
    /**
     * intrestialid is the only unit id passed to the three load calls.
     */
    String intrestialid, banerid;

    /**
     * Only stores its arguments; nothing loads until a requestIntrestial_handler method is called.
     */
    public AdRequestHandler(String intrestialid, Context mctx, Activity activity) {
        this.ctx = mctx;
        this.intrestialid = intrestialid;
        this.activity = activity;
    }

    /**
     * Loads one ad into mInterstitialMainmakeup. The field is nulled on dismiss or failed show
     * (unless a newer ad has replaced it meanwhile) and on failed load, so the show path falls back
     * to navigation instead of showing a used ad. A failed show navigates as a dismiss does.
     */
    public void loadrequestIntrestialMainMakeup(MainMakeupActivity ctx) {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous: until a callback fires, the field keeps whatever it held
        // before, possibly an ad already shown and not yet dismissed.
        InterstitialAd.load(ctx, intrestialid, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialMainmakeup = interstitialAd;


                        mInterstitialMainmakeup.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Example: ad A is shown, and because the flag was clear the
                                // runnable reloads at once; if ad B loads before A is dismissed,
                                // the field holds B at A's dismissal, the check fails, and B stays
                                // ready for the next show.
                                if (mInterstitialMainmakeup == interstitialAd) mInterstitialMainmakeup = null;
                                // Navigation is tied to MainMakeupActivity.distroyedads; when it
                                // is clear, dismissing the ad leaves the activity where it was,
                                // and backAds picks nextView over sendNextactivity.
                                if (MainMakeupActivity.distroyedads) {
                                    if (MainMakeupActivity.backAds) {
                                        ctx.nextView();
                                    } else {
                                        ctx.sendNextactivity();
                                    }
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialMainmakeup = null;
                        Log.e("AdRequestHandler", "onload");

                    }
                });
    }

    /**
     * requestIntrestial_handlerMainMakeup must have run first, because it creates the handler and
     * runnable posted here; posting with a 1 ms delay queues the show on the main looper instead
     * of running it inside the caller.
     */
    public void showInterstitialMainMakeup() {

        mHandlerMainMakeup.postDelayed(displayAdMainMakeup, 1);
    }

    /**
     * Builds the main-looper handler and the show runnable, then starts the first load so an ad
     * may be ready by the first show. Calling it again replaces both and starts another load.
     */
    public void requestIntrestial_handlerMainMakeup(MainMakeupActivity ctx) {

        mHandlerMainMakeup = new Handler(Looper.getMainLooper());
        displayAdMainMakeup = new Runnable() {
            @Override
            public void run() {
                // The handler already runs on the main looper, so runOnUiThread executes this at
                // once on the UI thread.
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With an ad ready, navigation waits for the dismiss callback; with none,
                        // the screen moves on right away under the same flag pair.
                        if (mInterstitialMainmakeup != null) {

                            mInterstitialMainmakeup.show(ctx);
                        } else {

                            if (MainMakeupActivity.distroyedads) {
                                if (MainMakeupActivity.backAds) {
                                    ctx.nextView();
                                } else {
                                    ctx.sendNextactivity();
                                }

                            }
                        }
                        // Runs after either branch: while the flag is clear a fresh ad is
                        // requested for the next show; when it is set, the screen navigates now or
                        // on dismiss and no reload is made.
                        if (!MainMakeupActivity.distroyedads) {

                            loadrequestIntrestialMainMakeup(ctx);
                        }
                    }

                });
            }

        };
        loadrequestIntrestialMainMakeup(ctx);

    }

    /**
     * Mirrors loadrequestIntrestialMainMakeup for the Mainactivity flow: the ad goes into
     * mInterstitialBeautymakeup and navigation reads Mainactivity's MainMakeup-prefixed flags.
     */
    public void loadrequestIntrestialBeautyMakeup(Mainactivity ctx) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(ctx, intrestialid, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialBeautymakeup = interstitialAd;


                        mInterstitialBeautymakeup.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Same identity check as the makeup flow, so a replacement that
                                // arrived during display survives.
                                if (mInterstitialBeautymakeup == interstitialAd) mInterstitialBeautymakeup = null;
                                // Mainactivity's own flag pair decides here; the
                                // MainMakeupActivity flags play no part in this flow.
                                if (Mainactivity.MainMakeupdistroyedads) {
                                    if (Mainactivity.MainMakeupbackAds) {
                                        ctx.nextView();
                                    } else {
                                        ctx.sendNextactivity();
                                    }
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialBeautymakeup = null;
                        Log.e("AdRequestHandler", "onload");

                    }
                });
    }

    /**
     * Like showInterstitialMainMakeup, this needs requestIntrestial_handlerBeautyMakeup to have
     * run first.
     */
    public void showInterstitialBeautyMakeup() {

        mHandlerBeautyMakeup.postDelayed(displayAdBeautyMakeup, 1);
    }

    /**
     * Sets up this flow's handler and runnable, then requests its first ad.
     */
    public void requestIntrestial_handlerBeautyMakeup(Mainactivity ctx) {

        mHandlerBeautyMakeup = new Handler(Looper.getMainLooper());
        displayAdBeautyMakeup = new Runnable() {
            @Override
            public void run() {
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mInterstitialBeautymakeup != null) {

                            mInterstitialBeautymakeup.show(ctx);
                        } else {

                            if (Mainactivity.MainMakeupdistroyedads) {
                                if (Mainactivity.MainMakeupbackAds) {
                                    ctx.nextView();
                                } else {
                                    ctx.sendNextactivity();
                                }

                            }
                        }
                        // The reload rule matches the makeup flow, keyed on
                        // Mainactivity.MainMakeupdistroyedads.
                        if (!Mainactivity.MainMakeupdistroyedads) {

                            loadrequestIntrestialBeautyMakeup(ctx);
                        }
                    }

                });
            }

        };
        loadrequestIntrestialBeautyMakeup(ctx);

    }

    //////////////////////////////////////////////////////Record

    public void loadrequestIntrestialRecord(RecordActivity ctx) {
        // Record flow, same scheme again: the ad is kept in mInterstitialRecord and navigation
        // reads shareUtil.Recorddistroyedads and shareUtil.RecordbackAds, calling back into
        // RecordActivity.
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(ctx, intrestialid, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialRecord = interstitialAd;


                        mInterstitialRecord.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // The identity check keeps a replacement ad that loaded while this
                                // one was on screen.
                                if (mInterstitialRecord == interstitialAd) mInterstitialRecord = null;
                                if (shareUtil.Recorddistroyedads) {
                                    if (shareUtil.RecordbackAds) {
                                        ctx.nextView();
                                    } else {
                                        ctx.sendNextactivity();
                                    }
                                }
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {

                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialRecord = null;
                        Log.e("AdRequestHandler", "onload");

                    }
                });
    }

    /**
     * Needs requestIntrestial_handlerRecord first, which creates the handler and runnable posted
     * here.
     */
    public void showInterstitialRecord() {

        mHandlerRecord.postDelayed(displayAdRecord, 1);
    }

    /**
     * Creates this flow's handler and runnable and starts its first load.
     */
    public void requestIntrestial_handlerRecord(RecordActivity ctx) {

        mHandlerRecord = new Handler(Looper.getMainLooper());
        displayAdRecord = new Runnable() {
            @Override
            public void run() {
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the ad if one is loaded, else falls back to navigation under
                        // shareUtil's Record flags.
                        if (mInterstitialRecord != null) {

                            mInterstitialRecord.show(ctx);
                        } else {

                            if (shareUtil.Recorddistroyedads) {
                                if (shareUtil.RecordbackAds) {
                                    ctx.nextView();
                                } else {
                                    ctx.sendNextactivity();
                                }

                            }
                        }
                        // A new ad is requested only while shareUtil.Recorddistroyedads is clear.
                        if (!shareUtil.Recorddistroyedads) {

                            loadrequestIntrestialRecord(ctx);
                        }
                    }

                });
            }

        };
        loadrequestIntrestialRecord(ctx);

    }
}
