package com.sellelia.makeup.instaface;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welbedex.AdsIds;
import com.welbedex.beautyandbesticamera.R;
import com.welbedex.beautyandbesticamera.ShareAcivity;
import com.welbedex.beautyandbesticamera.StaterActivity;
import com.sellelia.makeup.instaface.libapi.AppUtil;
import com.sellelia.makeup.instaface.libapi.BitmapHelper;
import com.sellelia.makeup.instaface.libapi.MyData;
import com.sellelia.makeup.instaface.libapi.ShareMakeUp;
import com.sellelia.makeup.instaface.libapi.SysHelper;
import com.sellelia.makeup.instaface.libapi.util;
import com.prinotra.android.BestieCam.NativeFunc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainMakeupActivity
        extends Activity {
    /**
     * Set false in onCreate and true only when the user leaves through the No button of the save
     * dialog; being static, it keeps its value across activity instances.
     */
    public static boolean backAds;
    /**
     * Static click count for showAdIfDue, shared by every instance of this activity and starting
     * at 0 when the class loads; each call adds one, and a call that finds 8 resets it first.
     */
    static int counter;
    /**
     * Reset to false in onCreate and set true just before a save or share starts, or when the user
     * discards changes from the save dialog.
     */
    public static boolean distroyedads;
    /**
     * The most recently created instance, set first thing in onCreate and used throughout as the
     * Context for toasts, dialogs and the views built in code.
     */
    public static MainMakeupActivity instance;
    public static boolean unusedFlagB = true;
    /**
     * 1 for makeup and 2 for cosplay; onCreate sets it from the "CoMode" extra, and it chooses the
     * header, the second tab's bar, the look folders, the share type and which tool listeners are
     * attached.
     */
    public static int mode = 1;
    /**
     * Cleared once setFirstFilter has applied the default makeup look, and also when a photo is
     * loaded with the "EXTERNAL" path marker.
     */
    public static boolean makeupDefaultFilter = true;
    /**
     * Cleared once setFirstFilter has applied the default cosplay look in mode 2.
     */
    public static boolean cosplayDefaultFilter = true;
    public static boolean unusedFlagF;
    /**
     * Set by the save task to the PNG's full path and file name; the Instagram and share-more
     * buttons and sendNextactivity read the path, so it stays null until the first save has run.
     */
    public static String savedFilePath, savedFileName;
    /**
     * One flag per editor bar index, cleared in onCreate; openEditor sets a bar's flag after its
     * first opening, so later openings of some bars skip loading their default list.
     */
    public static boolean[] featureEnabled = new boolean[50];
    /**
     * Icons of the four main tabs, tinted with accentColor for the selected tab and greyColor for
     * the others.
     */
    ImageView ivMbLooksColor, ivMbMakeupcolor, ivMbBeautycolor, ivMbAccecolor;
    private AdView mAdView;
    private LinearLayout lipsLayout;
    /**
     * Tint and text colour for the selected main tab; greyColor below is the unselected colour for
     * icons and labels.
     */
    private final int accentColor = Color.rgb(252, 104, 114);
    private final int greyColor = Color.rgb(92, 92, 92);
    private ViewGroup mainBar, makeupBar, beautyBar, cosplayBar, acceBar;
    private ViewGroup looksTab;
    /**
     * The bar shown under the main tabs; each tab click hides it before showing its own bar, and a
     * click on the tab whose bar is already current returns early.
     */
    private ViewGroup currentBar = null;
    InterstitialAd mInterstitialAd;
    String intrestialid;
    /**
     * Becomes true when the photo changes or an edit is accepted with Done, and false after a
     * successful save; while true, the back key, vBack and vBack1 ask whether to save.
     */
    private boolean hasEdits = false;
    /**
     * Round 200 dp face thumbnail, created once by buildThumbnail and redrawn in place; the
     * details dialogs and the saved dialog show it.
     */
    private Bitmap thumbBitmap = null;
    /**
     * Marks thumbBitmap as stale; set on photo changes and accepted edits, cleared after
     * openDetails rebuilds the thumbnail, so the details dialog only rebuilds when something
     * changed.
     */
    private boolean thumbPending = true;
    /**
     * Lock overlays added by populateFilterBar for locked filter items; markFeatureShared clears
     * their backgrounds once the feature is shared.
     */
    private List<ImageView> lockOverlays = new ArrayList<ImageView>();
    /**
     * File names that onCreate turns into absolute paths under getFilesDir(); cropPath is the crop
     * output and snapPath the camera snapshot input.
     */
    private String cropPath = "cropPhoto";
    private String snapPath = "snapPhoto";
    /**
     * Last URI returned to onActivityResult for request 5001, reused by request 5005 when that
     * request does not return OK.
     */
    private Uri selectedUri = null;
    private ViewGroup topBar;
    private ViewGroup compareView;
    private ProgressDialog unusedProgress = null;
    /**
     * Covers the wait for an interstitial ad (ShowDialog, DissMissDialog); busyDialog below covers
     * background tasks (showLoading, hideLoading), so closing one does not close the other.
     */
    private Dialog loadingDialog;
    private Dialog busyDialog = null;
    private ImageButton subOkButton;
    private ImageButton subCancelButton;
    /**
     * The looks bar, looked up when setFirstFilter first finishes; null before that, which the
     * looks tab uses to decide between building the list and just showing the bar again.
     */
    private ViewGroup youLookBar = null;
    /**
     * Shows the live slider value while either slider moves and is hidden again when the slider is
     * released.
     */
    private TextView valueLabel;
    private SeekBar valueSeekBar;
    private ViewGroup itemsBar;
    private ViewGroup itemsBox;
    /**
     * Data for the item list currently shown in itemsBox; each load task recycles the old bitmaps
     * and refills it on a worker thread, and finishEditing empties it.
     */
    private List<MainStrinData> itemList = new ArrayList<MainStrinData>();
    private ViewGroup rightBar;
    /**
     * Right-hand slider with range 0 to 100, created in FindAllView; moving it previews through
     * setHairParams(1, value) and releasing it commits through setModeIntensity(1, value).
     */
    private VerticalSeekBar verticalSeekBar;
    private ViewGroup editTopBar;
    /**
     * Its tag holds the editor bottom bar that openEditor showed, which sub OK and sub Cancel
     * bring back after a sub-edit.
     */
    private TextView titleLabel;
    private TextView subLabel;
    /**
     * Its tag holds the selected sub-tab view of the open editor, so the next sub-tab click can
     * reset that tab's background.
     */
    private ViewGroup editBottomBar;
    private ViewGroup browBar;
    private ViewGroup eyesBar;
    private ViewGroup lipsBar;
    private ViewGroup hairBar;
    private ViewGroup jewelBar;
    private ViewGroup cosplayEditBar;
    private ViewGroup filterBar;
    private ViewGroup decoBar = null;
    private ViewGroup decorEditBar;
    private ViewGroup effectBar;
    private Button keyPointButton;
    private Button detailsButton;
    private TextView compareLabel;
    /**
     * Box and icon sizes in pixels for filter items, set from dp values in populateFilterBar.
     */
    private int itemSize;
    private int itemIconSize;
    public String unusedText = "";
    public int unusedIndexJ = 0;
    public int unusedIndexK = 0;
    /**
     * The photo view, created in InitVieww; most methods here reach the photo only through this
     * view and its bitmap field.
     */
    private MainViewForAll makeupView = null;
    public ViewGroup photoLayout;
    public ViewGroup mainLayout;
    public ViewGroup editorLayout;
    public ViewGroup saveLayout;
    public boolean faceDetected = false;
    /**
     * Filled in place by NativeFunc.facialDetect and read as x,y pairs, so the 140 floats hold 70
     * points, point k sitting at [2k] and [2k+1].
     */
    public float[] faceLandmarks = new float[140];
    /**
     * Cleared when the Facebook button stores a comment.
     */
    private boolean facebookReady = true;
    /**
     * Comment text for sharing; the Facebook button replaces an empty entry with the app's default
     * share message.
     */
    private String shareComment = "";
    /**
     * Slider track kept so openEditor and the hair-style list can put it back after the
     * hair-colour list removes it.
     */
    private Drawable sliderDrawable;
    private float[] unusedPoints = new float[8];
    ArrayList<Point> landmarks;
    /**
     * Filesystem path resolved in onActivityResult from the picked URI.
     */
    String path;

    /**
     * Sets up ads and helpers, reads the intent to choose a photo source, starts loading that
     * photo, then builds all views; an exception in the try block is printed and setup stops at
     * the step that failed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_makeup_photo);

        // Both ad flags are static, so they are reset here for each new instance.
        distroyedads = false;
        backAds = false;

        // instance is set before AdsIds, Helpers and the listeners receive it, because they use it
        // as their Context.
        instance = this;
        intrestialid = AdsIds.admobInterstialForBeauty;
        AdsIds.LoadBannerAll(instance, AdsIds.banner);
        ivMbLooksColor = findViewById(R.id.ivMbLooks);
        ivMbMakeupcolor = findViewById(R.id.ivMbMakeup);
        ivMbBeautycolor = findViewById(R.id.ivMbBeauty);
        ivMbAccecolor = findViewById(R.id.ivMbAcce);

        // MyData and Helpers receive this activity before the loading task makes any asset or
        // native call.
        MyData.UniversalContex = this;
        Helpers.Instance();
        Helpers.init(instance);
        // Sets the app's screen brightness to 0.6 through AppUtil.
        AppUtil.changeAppBrightness(instance, 0.6f);

        // Back button order: an open editor is closed without keeping its changes, else an open
        // save panel is hidden, else unsaved edits bring up the save prompt, else the activity
        // finishes; onKeyDown gives the back key the same order.
        findViewById(R.id.vBack1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (editorLayout.getVisibility() == View.VISIBLE) {
                    finishEditing(false);

                } else if (saveLayout.getVisibility() == View.VISIBLE) {

                    saveLayout.setVisibility(View.GONE);

                } else if (hasEdits) {

                    showSaveDialog();

                } else {

                    finish();
                }
            }
        });

        try {

            // Runs once per onCreate, so "snapPhoto" becomes getFilesDir() + "/snapPhoto" and
            // likewise for the crop file.
            snapPath = getFilesDir().getAbsolutePath() + "/" + snapPath;
            cropPath = getFilesDir().getAbsolutePath() + "/" + cropPath;
            // featureEnabled is static, so every flag is cleared here and a new photo starts each
            // editor with its default list.
            for (int i = 0; i < featureEnabled.length; i++) {

                featureEnabled[i] = false;
            }

            Intent intnt = getIntent();
            Bundle b = intnt.getExtras();
            // A missing extras bundle is replaced by an empty one so the two lookups below return
            // null instead of throwing.
            if (b == null) b = new Bundle();
            // Both extras are cast to String; a value of another type throws ClassCastException,
            // which the catch below prints, skipping the load and InitVieww.
            String coMode = (String) b.get("CoMode");
            String fileURI = (String) b.get("PhotoFile");

            // mode is reset to 1 on each create and becomes 2 only for "PH_COSPLAY".
            mode = 1;
            if ("PH_COSPLAY".equals(coMode)) mode = 2;

            // Source priority: the intent data URI first, then the "PhotoFile" path extra, then
            // MyData.photoPath through ImageFromGallery.
            Uri imageUri = intnt.getData();

            if (imageUri != null) {

                // With "EXTERNAL", the marker goes in as filePath, so the loader's onPreExecute
                // clears makeupDefaultFilter while the URI is still the one decoded.
                if (coMode != null && coMode.equals("EXTERNAL")) {

                    LoadingLibarary("EXTERNAL", imageUri);

                } else {

                    LoadingLibarary(null, imageUri);
                }

            } else if (fileURI != null) {

                LoadingLibarary(fileURI, null);

            } else {

                // ImageFromGallery does not read its argument; it loads MyData.photoPath.
                ImageFromGallery(5001);
            }

            // The photo loads in an AsyncTask. Its onPreExecute runs right away on this thread,
            // but its onPostExecute is posted to the main looper and runs only after onCreate
            // returns. That is why InitVieww can follow the load call: makeupView exists before
            // setPhotoBitmap and getPoints are reached.
            InitVieww();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Sets util.setfilter before the default back handling and finish().
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        util.setfilter = true;
        finish();

    }

    /**
     * Looks up the layout containers, creates makeupView, attaches the header, compare, save,
     * share and details controls, then calls the Load methods to attach tool listeners; it must
     * run after setContentView and before the photo-load task posts its result.
     */
    public void InitVieww() {

        // mainLayout, editorLayout and saveLayout are the screens that openEditor, finishEditing
        // and the save panel buttons switch between.
        photoLayout = (ViewGroup) findViewById(R.id.photoLayout);
        mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
        lipsLayout = (LinearLayout) findViewById(R.id.vEtBotLips);
        saveLayout = (ViewGroup) findViewById(R.id.saveLayout);

        editorLayout = (ViewGroup) findViewById(R.id.editorLayout);

        topBar = (ViewGroup) findViewById(R.id.vTopBar);
        compareView = (ViewGroup) findViewById(R.id.vCompare);
        mainBar = (ViewGroup) findViewById(R.id.vMainBar);
        makeupBar = (ViewGroup) findViewById(R.id.vMakeupBar);
        beautyBar = (ViewGroup) findViewById(R.id.vBeautyBar);
        cosplayBar = (ViewGroup) findViewById(R.id.vCosplayBar);
        acceBar = (ViewGroup) findViewById(R.id.vAcceBar);

        ImageView ivIcon = (ImageView) findViewById(R.id.ivIcon);
        TextView tvHeader = (TextView) findViewById(R.id.tvHeader);

        // The header icon and text follow mode: 2 shows the cosplay header, any other value the
        // makeup header.
        if (mode == 2) {

            ivIcon.setImageResource(R.drawable.icon_cosplay);

            tvHeader.setText("YouFace Cosplay");

        } else {

            ivIcon.setImageResource(R.drawable.icon_makeup);

            tvHeader.setText("YouFace Makeup");
        }

        // The view is created with the current instance; everything below, and the load and
        // detection tasks, reach the photo through it.
        makeupView = new MainViewForAll(instance);

        // Three star images for the twinkle animation that onPhotoChanged starts.
        makeupView.setAnimBitmaps(new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.star2_blue), BitmapFactory.decodeResource(getResources(), R.drawable.star2_red), BitmapFactory.decodeResource(getResources(), R.drawable.star2_yellow)});

        makeupView.setMoveIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_dragger));

        makeupView.setEtMode(MainViewForAll.ET_MODE_NORMAL);
        // onPhotoChanged is where view edits reach the activity: it starts a 20-step twinkle,
        // marks unsaved edits, marks the thumbnail stale, hides the details button and redraws the
        // photo layout.
        makeupView.setListener(new BeautyImageView.BeautyImageViewListener() {
            @Override
            public void onPhotoChanged() {

                makeupView.startTwinkle(20);
                hasEdits = true;
                thumbPending = true;
                detailsButton.setVisibility(View.GONE);
                photoLayout.invalidate();
            }

            @Override
            public void onActionStarted() {
            }

            @Override
            public void onActionFinished() {
            }
        });

        // -1 is MATCH_PARENT for both sides and rule 10 is RelativeLayout.ALIGN_PARENT_TOP, so the
        // photo view fills photoLayout from the top.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(10);
        photoLayout.addView(makeupView, params);

        // vBack checks only for unsaved edits; unlike vBack1, it does not close an open editor or
        // save panel first.
        ViewGroup vBack = (ViewGroup) findViewById(R.id.vBack);
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasEdits) {
                    showSaveDialog();
                } else {
                    util.setfilter = true;
                    finish();
                }
            }
        });

        ((ImageButton) findViewById(R.id.btShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // distroyedads is set before the save task starts, for both share and save.
                distroyedads = true;
                savePhoto(1);
            }
        });

        ((ImageButton) findViewById(R.id.btSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                distroyedads = true;
                savePhoto(0);
            }
        });

        this.compareLabel = (TextView) findViewById(R.id.tvCompare);
        this.valueLabel = (TextView) findViewById(R.id.tvShowVal);

        // Press and hold to compare: while held, compareLabel shows, makeupView stops drawing its
        // overlays and Helpers.nativeGetPhoto refills the bitmap with variant 0; on release
        // drawing resumes and the bitmap is refilled with variant 1.
        final Button button = (Button) findViewById(R.id.btCompare);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    compareLabel.setVisibility(View.VISIBLE);
                    button.setBackgroundResource(R.drawable.btn_round_on);
                    makeupView.setSkipDraw(true);
                    refreshPhoto(0);

                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                    compareLabel.setVisibility(View.GONE);
                    button.setBackgroundResource(R.drawable.btn_round_off);
                    makeupView.setSkipDraw(false);
                    refreshPhoto(1);
                }
                // Returning true keeps the button receiving the rest of the gesture, including the
                // ACTION_UP that restores the photo.
                return true;
            }
        });

        // Hidden by onPhotoChanged and by setFirstFilter; opens the makeup details when mode is 1
        // and the cosplay details otherwise.
        this.detailsButton = (Button) findViewById(R.id.btDetails);
        this.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetails(mode == 1);
            }
        });

        // The Load methods only attach click listeners; the item lists they lead to are built
        // later, when a tool is picked.
        LoadMainBar();
        LoadFaceData();
        LoadAccessaries();
        loadSharePanel();
        // FindAllView needs makeupView, which is created above. The listeners set up before it
        // reach its fields only when clicked.
        FindAllView();
        // Makeup-only tools get listeners only in mode 1 and cosplay tools only in mode 2; the
        // cosplay, hair, jewel, beauty and effect bars get listeners in both modes.
        if (mode == 1) {
            LoadMouthAndEyes();
            EeyBros();
            LoadEyeData();
            LoadLipsBar();
        } else {
            selectCosplayTools();
        }

        LoadCosplayBar();
        LoadHairBar();
        LoadJewelBar();
        LoadBeautyBar();
        LoadEffectBar();

    }


    /**
     * Moves the main-tab highlight from the previously selected tab to tab by recolouring the tab
     * labels.
     */
    public void selectTab(ViewGroup tab) {
        try {
            // Selection state lives in view tags, all set in LoadMainBar. mainBar's tag is the
            // selected tab, each tab's tag is its icon, and each icon's tag is its label. A tab
            // without that chain throws here; the exception is caught and the rest of the update
            // is skipped.
            ViewGroup prevTab = (ViewGroup) mainBar.getTag();
            if (prevTab != null) {
                // The old tab gets the normal item background and its label turns grey again.
                prevTab.setBackgroundResource(R.drawable.btn_item_state);
                ImageView oldIcon = (ImageView) prevTab.getTag();
                TextView oldText = (TextView) oldIcon.getTag();
                oldText.setTextColor(greyColor);
            }
            ImageView newIcon = (ImageView) tab.getTag();
            TextView newText = (TextView) newIcon.getTag();
            newText.setTextColor(accentColor);
            // Remembering the tab here lets the next call undo its highlight.
            mainBar.setTag(tab);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches click handlers to the four main tabs and the hair shortcut, and builds the tab,
     * icon, label tag chain that selectTab walks.
     */
    public void LoadMainBar() {

        looksTab = (ViewGroup) findViewById(R.id.vMbLooks);
        looksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every tab click counts toward the ad counter before any other work.
                showAdIfDue();

                // LightingColorFilter(color, 1) multiplies each channel by the colour, so a white
                // icon takes on accentColor and the others greyColor.
                ivMbLooksColor.setColorFilter(new LightingColorFilter(accentColor, 1));
                ivMbMakeupcolor.setColorFilter(new LightingColorFilter(greyColor, 1));
                ivMbBeautycolor.setColorFilter(new LightingColorFilter(greyColor, 1));
                ivMbAccecolor.setColorFilter(new LightingColorFilter(greyColor, 1));

                // Clicking the tab whose bar is shown returns here after the icons are recoloured,
                // so the bar does not re-animate.
                if (currentBar != null) {
                    if (currentBar == youLookBar) {
                        return;
                    }
                    currentBar.setVisibility(View.GONE);
                    ApplyAnimation.flyOut(currentBar, 500, ApplyAnimation.Direction.BOTTOM);

                }
                // First visit, before the looks bar exists, builds the looks list and applies the
                // default look. Later visits pass 12, which buildFilterList matches to no folder,
                // so no items are added and no look is loaded; showFilterList just shows the looks
                // and decor bars again.
                if (youLookBar == null) {

                    setFirstFilter(0);
                } else {
                    setFirstFilter(12);

                    // On the first-visit branch selectTab is not needed here, because
                    // setFirstFilter(0) selects the looks tab in its onPreExecute.
                    selectTab(looksTab);

                    currentBar = youLookBar;

                    youLookBar.setVisibility(View.VISIBLE);

                    ApplyAnimation.flyIn(currentBar, 500, ApplyAnimation.Direction.BOTTOM);
                }
            }
        });

        // Tag chain read by selectTab: tab view to its icon, icon to its label.
        ImageView ivTab = (ImageView) findViewById(R.id.ivMbLooks);
        looksTab.setTag(ivTab);
        TextView tvTab = (TextView) findViewById(R.id.tvMbLooks);
        ivTab.setTag(tvTab);
        ivTab.setColorFilter(new LightingColorFilter(greyColor, 1));

        final ViewGroup makeupTab = (ViewGroup) findViewById(R.id.vMbMakeup);


        // Startup tints: the makeup tab icon is accent-coloured and the other three grey.
        ivMbLooksColor.setColorFilter(new LightingColorFilter(greyColor, 1));
        ivMbMakeupcolor.setColorFilter(new LightingColorFilter(accentColor, 1));
        ivMbBeautycolor.setColorFilter(new LightingColorFilter(greyColor, 1));
        ivMbAccecolor.setColorFilter(new LightingColorFilter(greyColor, 1));

        makeupTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               showAdIfDue();

                ivMbLooksColor.setColorFilter(new LightingColorFilter(greyColor, 1));
                ivMbMakeupcolor.setColorFilter(new LightingColorFilter(accentColor, 1));
                ivMbBeautycolor.setColorFilter(new LightingColorFilter(greyColor, 1));
                ivMbAccecolor.setColorFilter(new LightingColorFilter(greyColor, 1));

                // The second tab shows makeupBar in mode 1 and cosplayBar otherwise; in the
                // cosplay branch the old bar is hidden without a fly-out animation.
                if (mode == 1) {
                    if (currentBar != null) {
                        if (currentBar == makeupBar) {
                            return;
                        }
                        currentBar.setVisibility(View.GONE);
                        ApplyAnimation.flyOut(currentBar, 500, ApplyAnimation.Direction.BOTTOM);
                    }
                    currentBar = makeupBar;
                } else {
                    if (currentBar != null) {
                        if (currentBar == cosplayBar) {
                            return;
                        }
                        currentBar.setVisibility(View.GONE);

                    }
                    currentBar = cosplayBar;
                }
                selectTab(makeupTab);
                currentBar.setVisibility(View.VISIBLE);

                ApplyAnimation.flyIn(currentBar, 500, ApplyAnimation.Direction.BOTTOM);
            }
        });
        ivTab = (ImageView) findViewById(R.id.ivMbMakeup);
        ivTab.setColorFilter(new LightingColorFilter(greyColor, 1));
        makeupTab.setTag(ivTab);
        tvTab = (TextView) findViewById(R.id.tvMbMakeup);
        ivTab.setTag(tvTab);
        // The second tab's icon and label follow mode, switching between the cosplay and makeup
        // resources.
        if (mode == 2) {
            ivTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_mbar_cosplay));
            tvTab.setText(AppUtil.getStringRS(R.string.mbar_cosplay));

        } else {
            ivTab.setImageDrawable(getResources().getDrawable(R.drawable.ic_mbar_makeup));
            tvTab.setText(AppUtil.getStringRS(R.string.mbar_makeup));

        }


        final ViewGroup beautyTab = (ViewGroup) findViewById(R.id.vMbBeauty);
        beautyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAdIfDue();

                ivMbLooksColor.setColorFilter(new LightingColorFilter(greyColor, 1));
                ivMbMakeupcolor.setColorFilter(new LightingColorFilter(greyColor, 1));
                ivMbBeautycolor.setColorFilter(new LightingColorFilter(accentColor, 1));
                ivMbAccecolor.setColorFilter(new LightingColorFilter(greyColor, 1));

                if (currentBar != null) {
                    if (currentBar == beautyBar) {
                        return;
                    }
                    currentBar.setVisibility(View.GONE);
                    ApplyAnimation.flyOut(currentBar, 500, ApplyAnimation.Direction.BOTTOM);
                }
                selectTab(beautyTab);
                currentBar = beautyBar;
                beautyBar.setVisibility(View.VISIBLE);
                ApplyAnimation.flyIn(currentBar, 500, ApplyAnimation.Direction.BOTTOM);
            }
        });
        ivTab = (ImageView) findViewById(R.id.ivMbBeauty);
        ivTab.setColorFilter(new LightingColorFilter(greyColor, 1));
        beautyTab.setTag(ivTab);
        tvTab = (TextView) findViewById(R.id.tvMbBeauty);
        ivTab.setTag(tvTab);

        final ViewGroup accTab = (ViewGroup) findViewById(R.id.vMbAcce);
        accTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAdIfDue();

                ivMbLooksColor.setColorFilter(new LightingColorFilter(greyColor, 1));
                ivMbMakeupcolor.setColorFilter(new LightingColorFilter(greyColor, 1));
                ivMbBeautycolor.setColorFilter(new LightingColorFilter(greyColor, 1));
                ivMbAccecolor.setColorFilter(new LightingColorFilter(accentColor, 1));

                if (currentBar != null) {
                    if (currentBar == acceBar) {
                        return;
                    }
                    currentBar.setVisibility(View.GONE);
                    ApplyAnimation.flyOut(currentBar, 500, ApplyAnimation.Direction.BOTTOM);
                }
                selectTab(accTab);
                currentBar = acceBar;
                acceBar.setVisibility(View.VISIBLE);
                ApplyAnimation.flyIn(currentBar, 500, ApplyAnimation.Direction.BOTTOM);
            }
        });
        ivTab = (ImageView) findViewById(R.id.ivMbAcce);
        ivTab.setColorFilter(new LightingColorFilter(greyColor, 1));
        accTab.setTag(ivTab);
        tvTab = (TextView) findViewById(R.id.tvMbAcce);
        ivTab.setTag(tvTab);


        ((ImageView) findViewById(R.id.ivMkHair)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(4, -1);
            }
        });
    }

    /**
     * Returns an unstarted animator that sets linearLayout's width to each value between start and
     * end; for 0 to 300 the layout widens frame by frame to 300 px. The caller must call start().
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout linearLayout){

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // update the width
                int value = (Integer) valueAnimator.getAnimatedValue();


                // The params are fetched, changed and set again, because setLayoutParams is what
                // requests a new layout pass with the new width.
                ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
                layoutParams.width = value;
                linearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Attaches the makeup tool buttons; each counts toward the ad counter and opens an editor by
     * bar index and sub-tab, where -1 lets the editor pick its own default.
     */
    public void LoadMouthAndEyes() {

        ((ViewGroup) findViewById(R.id.vMkBrow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(1, -1);
            }
        });
        ((ViewGroup) findViewById(R.id.vMkEyes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(2, -1);
            }
        });
        ((ViewGroup) findViewById(R.id.vMkLips)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                // Lips and blush share bar 3: tab 1 leads to the lipstick colour list and tab 3 to
                // the blusher images, through openEditor and selectLipSub.
                openEditor(3, 1);
            }
        });
        ((ViewGroup) findViewById(R.id.vMkBlush)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(3, 3);
            }
        });
        ((ViewGroup) findViewById(R.id.vMkHair)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(4, -1);
            }
        });
        ((ViewGroup) findViewById(R.id.vMkJewel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(5, -1);
            }
        });
    }

    /**
     * Attaches the accessory buttons; the four arrays are read in parallel by index: button id,
     * sub-tab code, title and subtitle.
     */
    public void LoadAccessaries() {
        final int[] acceCode = new int[]{R.id.vDcHairBand, R.id.vDcNeckle, R.id.vDcEyeglass, R.id.vDcMagaz};
        // When openEditor passes these codes to loadJewelItems, 2 picks jewel_hairband, 3
        // jewel_necklet, 4 jewel_glasses and 5 ic_main_covers.
        final int[] jbrCode = new int[]{2, 3, 4, 5};
        final String[] Title = new String[]{"Hairband", "Neckle", "Eye-Glass", "Magazine Covers"};
        final String[] Subtitle = new String[]{"Choose a Hairband to apply", "Choose a Neckle to apply", "Choose a Glass to apply", "Choose a Cover to apply"};
        ((ViewGroup) findViewById(acceCode[0])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                // Labels are set before openEditor so they are in place when the item list
                // appears.
                titleLabel.setText(Title[0]);
                subLabel.setText(Subtitle[0]);
                openEditor(5, jbrCode[0]);
            }
        });
        ((ViewGroup) findViewById(acceCode[1])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                titleLabel.setText(Title[1]);
                subLabel.setText(Subtitle[1]);
                openEditor(5, jbrCode[1]);
            }
        });
        ((ViewGroup) findViewById(acceCode[2])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                titleLabel.setText(Title[2]);
                subLabel.setText(Subtitle[2]);
                openEditor(5, jbrCode[2]);
            }
        });
        ((ViewGroup) findViewById(acceCode[3])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                titleLabel.setText(Title[3]);
                subLabel.setText(Subtitle[3]);
                openEditor(5, jbrCode[3]);
            }
        });
    }

    /**
     * Cosplay tool buttons for mode 2; tabs 1 to 4 lead through selectCosplaySub to the
     * cosplay_eyes, cosplay_lips, cosplay_draw and cosplay_hallo lists, and the last two open the
     * hair and jewel editors.
     */
    public void selectCosplayTools() {

        ((ViewGroup) findViewById(R.id.vCsEyesMask)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(10, 1);
            }
        });
        ((ViewGroup) findViewById(R.id.vCsMouLips)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(10, 2);
            }
        });
        ((ViewGroup) findViewById(R.id.vCsPaint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(10, 3);
            }
        });
        ((ViewGroup) findViewById(R.id.vCsAnimal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(10, 4);
            }
        });

        ((ViewGroup) findViewById(R.id.vCsHair)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(4, -1);
            }
        });
        ((ViewGroup) findViewById(R.id.vCsJewel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(5, -1);
            }
        });
    }

    /**
     * Attaches the face and skin tools; the face tabs reach loadFaceItems(15, tab), and the skin
     * and curve filter buttons reach loadBeautyFilters with tab 2 (ic_beauty_texfilter) and tab 3
     * (ic_beauty_curves).
     */
    public void LoadFaceData() {
        final int[] viewIds = new int[]{R.id.vBbFaceSmooth, R.id.vBbFaceWhiten, R.id.vBbFaceVLine, R.id.vBbSlim, R.id.vBbBlemish};
        // Only tab 3 builds a list in loadFaceItems, so these tabs show no items; the tab number
        // picks the slider handling instead: 5 hides the slider, 6 shows it, and 1, 2 and 4 show
        // it and reapply a stored intensity above 0.
        final int[] tabIds = new int[]{1, 2, 4, 5, 6};
        final String[] titles = new String[]{"Beauty Smooth", "Beauty Whitening", "Face shape", "Beauty Slimming", "Blemish Removal"};
        final String[] subtitles = new String[]{"Slide value to smooth", "Slide value to whiten", "Face shape", "Touch & drag to slim", "Drag & drop to remove blemish"};
        ((ViewGroup) findViewById(viewIds[0])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                titleLabel.setText(titles[0]);
                subLabel.setText(subtitles[0]);
                Log.e("enter in smooth:", "come");
                openEditor(15, tabIds[0]);
                Log.e("enter in smooth:", "over");
            }
        });
        ((ViewGroup) findViewById(viewIds[1])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                titleLabel.setText(titles[1]);
                subLabel.setText(subtitles[1]);
                openEditor(15, tabIds[1]);
            }
        });
        ((ViewGroup) findViewById(viewIds[2])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                titleLabel.setText(titles[2]);
                subLabel.setText(subtitles[2]);
                openEditor(15, tabIds[2]);
            }
        });
        ((ViewGroup) findViewById(viewIds[3])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                titleLabel.setText(titles[3]);
                subLabel.setText(subtitles[3]);
                openEditor(15, tabIds[3]);
            }
        });
        ((ViewGroup) findViewById(viewIds[4])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                titleLabel.setText(titles[4]);
                subLabel.setText(subtitles[4]);
                openEditor(15, tabIds[4]);
            }
        });

        ((ViewGroup) findViewById(R.id.vBbSkFilter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(16, 2);
            }
        });
        ((ViewGroup) findViewById(R.id.vBbCvFilter)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                openEditor(16, 3);
            }
        });
    }

    /**
     * Eye sub-tabs map to folders in loadEyeItems: 1 eyes_eyeline, 3 eyes_eyedlid, 2 eyes_eyelash,
     * 4 eyes_shadow, 5 eyes_eyeball; 6 matches no folder and gives an empty list.
     */
    public void LoadEyeData() {
        final int[] viewIds = new int[]{R.id.vEtEyeline, R.id.vEtEyedlid, R.id.vEtEyelash, R.id.vEtEyeshadow, R.id.vEtEyeball, R.id.vEtEyeBig};
        final int[] tabIds = new int[]{1, 3, 2, 4, 5, 6};
        final String[] titles = new String[]{"Eyeliner Makeup", "Double Eyelid", "Eyelash Makeup", "Eyes Shadow", "Eyeball Makeup", "Eye Enlarge"};
        ((ViewGroup) findViewById(viewIds[0])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                // Only subLabel changes; titleLabel keeps the editor title set by openEditor.
                subLabel.setText(titles[0]);
                loadEyeItems(2, tabIds[0]);
            }
        });
        ((ViewGroup) findViewById(viewIds[1])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                subLabel.setText(titles[1]);
                loadEyeItems(2, tabIds[1]);
            }
        });
        ((ViewGroup) findViewById(viewIds[2])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                subLabel.setText(titles[2]);
                loadEyeItems(2, tabIds[2]);
            }
        });
        ((ViewGroup) findViewById(viewIds[3])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                subLabel.setText(titles[3]);
                loadEyeItems(2, tabIds[3]);
            }
        });
        ((ViewGroup) findViewById(viewIds[4])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                subLabel.setText(titles[4]);
                loadEyeItems(2, tabIds[4]);
            }
        });
        ((ViewGroup) findViewById(viewIds[5])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                subLabel.setText(titles[5]);
                loadEyeItems(2, tabIds[5]);
            }
        });
    }


    /**
     * Brow sub-tabs: 1 loads eyes_eyebrow images, 2 the brow colours, 3 no list, and showBrowItems
     * hides the key-point button for 3.
     */
    public void EeyBros() {

        final int[] viewIds = new int[]{R.id.vEtBrowTexel, R.id.vEtBrowColor, R.id.vEtBrowClean};
        final int[] tabIds = new int[]{1, 2, 3};
        final String[] titles = new String[]{"Eyebrow", "Eyebrow Color", "Cleaning"};
        ((ViewGroup) findViewById(viewIds[0])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                // The tag is read and written back unchanged, so the remembered sub-tab and its
                // background stay as they were.
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                editBottomBar.setTag(prevTab);
                titleLabel.setText(titles[0]);
                loadBrowItems(1, tabIds[0]);
            }
        });
        ((ViewGroup) findViewById(viewIds[1])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                editBottomBar.setTag(prevTab);
                titleLabel.setText(titles[1]);
                loadBrowItems(1, tabIds[1]);
            }
        });
        ((ViewGroup) findViewById(viewIds[2])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                editBottomBar.setTag(prevTab);
                titleLabel.setText(titles[2]);
                loadBrowItems(1, tabIds[2]);
            }
        });

    }

    /**
     * Lip sub-tabs: 1 fills the lip colour list, 2 builds no list and showLipItems hides the
     * key-point button.
     */
    public void LoadLipsBar() {
        final int[] viewIds = new int[]{R.id.vEtLipColor, R.id.vEtTeethWhiten};
        final int[] tabIds = new int[]{1, 2};
        final String[] titles = new String[]{"Lipstick", "Teeth Whiten"};
        ((ViewGroup) findViewById(viewIds[0])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                editBottomBar.setTag(prevTab);
                titleLabel.setText(titles[0]);
                loadLipItems(3, tabIds[0]);
            }
        });
        ((ViewGroup) findViewById(viewIds[1])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                editBottomBar.setTag(prevTab);
                titleLabel.setText(titles[1]);
                loadLipItems(3, tabIds[1]);
            }
        });
    }

    /**
     * Unlike the brow, lips and hair bars, these sub-tabs move the selection frame: the old tab
     * gets the normal background, the clicked one border_barsel, and editBottomBar's tag records
     * the clicked one.
     */
    public void LoadJewelBar() {
        final int[] viewIds = new int[]{R.id.vEtJewelEar, R.id.vEtJewelHBand, R.id.vEtJewelNeckle};
        final int[] tabIds = new int[]{1, 2, 3};
        final String[] titles = new String[]{"Earrings", "Hair-bands", "Necklets"};
        ((ViewGroup) findViewById(viewIds[0])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                prevTab = (ViewGroup) view;
                editBottomBar.setTag(prevTab);
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.border_barsel);
                }

                subLabel.setText(titles[0]);

                // Tabs 1 to 3 load jewel_earring, jewel_hairband and jewel_necklet in
                // loadJewelItems.
                loadJewelItems(5, tabIds[0]);
            }
        });
        ((ViewGroup) findViewById(viewIds[1])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                prevTab = (ViewGroup) view;
                editBottomBar.setTag(prevTab);
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.border_barsel);
                }

                subLabel.setText(titles[1]);

                loadJewelItems(5, tabIds[1]);
            }
        });
        ((ViewGroup) findViewById(viewIds[2])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                prevTab = (ViewGroup) view;
                editBottomBar.setTag(prevTab);
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.border_barsel);
                }

                subLabel.setText(titles[2]);

                loadJewelItems(5, tabIds[2]);
            }
        });
    }


    /**
     * Hair sub-tabs: 1 lists hair style images, 2 lists hair colours with a hue gradient behind
     * the slider.
     */
    public void LoadHairBar() {
        final int[] viewIds = new int[]{R.id.vEtHairStyle, R.id.vEtHairColor};
        final int[] tabIds = new int[]{1, 2};
        final String[] titles = new String[]{"Hair style", "Hair color"};
        ((ViewGroup) findViewById(viewIds[0])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                editBottomBar.setTag(prevTab);
                titleLabel.setText(titles[0]);
                loadHairItems(4, tabIds[0]);
            }
        });
        ((ViewGroup) findViewById(viewIds[1])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                editBottomBar.setTag(prevTab);
                titleLabel.setText(titles[1]);
                loadHairItems(4, tabIds[1]);
            }
        });
    }

    /**
     * Same frame-moving pattern as the jewel bar; tabs 1 to 4 load the cosplay eyes, lips, draw
     * and hallo folders.
     */
    public void LoadCosplayBar() {
        final int[] viewIds = new int[]{R.id.vEtCospEyes, R.id.vEtCospLips, R.id.vEtCospDraw, R.id.vEtCospHallo};
        final int[] tabIds = new int[]{1, 2, 3, 4};
        final String[] titles = new String[]{"Eyes mask", "Lipstick", "Tattoo", "Faceart"};
        ((ViewGroup) findViewById(viewIds[0])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAdIfDue();

                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                prevTab = (ViewGroup) view;
                editBottomBar.setTag(prevTab);
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.border_barsel);
                }

                subLabel.setText(titles[0]);
                loadCosplayItems(10, tabIds[0]);
            }
        });
        ((ViewGroup) findViewById(viewIds[1])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                prevTab = (ViewGroup) view;
                editBottomBar.setTag(prevTab);
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.border_barsel);
                }

                subLabel.setText(titles[1]);
                loadCosplayItems(10, tabIds[1]);
            }
        });
        ((ViewGroup) findViewById(viewIds[2])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();

                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                prevTab = (ViewGroup) view;
                editBottomBar.setTag(prevTab);
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.border_barsel);
                }

                subLabel.setText(titles[2]);

                loadCosplayItems(10, tabIds[2]);
            }
        });
        ((ViewGroup) findViewById(viewIds[3])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("Coslaall date", "data");
                showAdIfDue();

                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                prevTab = (ViewGroup) view;
                editBottomBar.setTag(prevTab);
                prevTab.setBackgroundResource(R.drawable.border_barsel);

                subLabel.setText(titles[3]);

                loadCosplayItems(10, tabIds[3]);
                Log.e("Coslaall date", "data1111");
            }
        });
    }

    /**
     * Effect sub-tabs build no list; each shows the bottom and right bars and sets the slider to
     * the x of makeupView's feature point for that tab, so a stored x of 35 puts the slider at 35.
     */
    public void LoadEffectBar() {

        final int[] viewIds = new int[]{R.id.vEtEffBlur, R.id.vEtEffOil, R.id.vEtEffDisplace};
        final int[] tabIds = new int[]{1, 2, 3};
        final String[] titles = new String[]{"Posterize Effect", "Oil-Painting Effect", "Displace Effect"};

        ((ViewGroup) findViewById(viewIds[0])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                // The previous tab loses its frame but stays in the tag; the clicked tab gets no
                // frame here.
                editBottomBar.setTag(prevTab);

                subLabel.setText(titles[0]);

                Point p = makeupView.getFeaturePoint(tabIds[0]);

                editBottomBar.setVisibility(View.VISIBLE);

                rightBar.setVisibility(View.VISIBLE);
                verticalSeekBar.setNewProgress(p.x);
            }
        });
        ((ViewGroup) findViewById(viewIds[1])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                editBottomBar.setTag(prevTab);

                subLabel.setText(titles[1]);

                Point p = makeupView.getFeaturePoint(tabIds[1]);

                editBottomBar.setVisibility(View.VISIBLE);

                rightBar.setVisibility(View.VISIBLE);
                verticalSeekBar.setNewProgress(p.x);
            }
        });
        ((ViewGroup) findViewById(viewIds[2])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                editBottomBar.setTag(prevTab);
                subLabel.setText(titles[2]);

                Point p = makeupView.getFeaturePoint(tabIds[2]);

                editBottomBar.setVisibility(View.VISIBLE);

                rightBar.setVisibility(View.VISIBLE);
                verticalSeekBar.setNewProgress(p.x);
            }
        });
    }

    /**
     * Beauty sub-tabs: 2 lists ic_beauty_texfilter, 3 ic_beauty_curves, and 1 matches no folder,
     * so its list is empty and itemsBar is hidden.
     */
    public void LoadBeautyBar() {
        final int[] viewIds = new int[]{R.id.vEtBeRetouch, R.id.vEtBeFSkin, R.id.vEtBeFCurve};
        final int[] tabIds = new int[]{1, 2, 3};
        final String[] titles = new String[]{"Skin Retouch", "Beauty Filter", "Curve Filter"};
        ((ViewGroup) findViewById(viewIds[0])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                prevTab = (ViewGroup) view;
                editBottomBar.setTag(prevTab);
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.border_barsel);
                }

                subLabel.setText(titles[0]);

                loadBeautyFilters(16, tabIds[0]);
            }
        });
        ((ViewGroup) findViewById(viewIds[1])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                prevTab = (ViewGroup) view;
                editBottomBar.setTag(prevTab);
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.border_barsel);
                }

                subLabel.setText(titles[1]);

                loadBeautyFilters(16, tabIds[1]);
            }
        });
        ((ViewGroup) findViewById(viewIds[2])).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdIfDue();
                ViewGroup prevTab = (ViewGroup) editBottomBar.getTag();
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.btn_item_state);
                }
                prevTab = (ViewGroup) view;
                editBottomBar.setTag(prevTab);
                if (prevTab != null) {
                    prevTab.setBackgroundResource(R.drawable.border_barsel);
                }

                subLabel.setText(titles[2]);

                loadBeautyFilters(16, tabIds[2]);
            }
        });

    }

    /**
     * Attaches the buttons of the save panel (saveLayout), which showSavedDialog makes visible.
     */
    public void loadSharePanel() {

        ((ImageButton) findViewById(R.id.btSvBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdIfDue();
                // Back and Done both just hide the panel; Home finishes the activity.
                saveLayout.setVisibility(View.GONE);

            }
        });

        ((ImageButton) findViewById(R.id.btSvHome)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdIfDue();
                finish();

            }
        });

        ((ImageButton) findViewById(R.id.btSvDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdIfDue();
                saveLayout.setVisibility(View.GONE);

            }
        });

        final EditText editText = (EditText) findViewById(R.id.etSvComment);
        // The box starts with the stored comment, empty until the Facebook button has saved one.
        editText.setText(shareComment);

        Button fbBtn = (Button) findViewById(R.id.btSvFacebook);

        fbBtn.setVisibility(View.VISIBLE);
        fbBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without internet only a toast shows; with it, the typed comment, or the default
                // share message when blank, is stored and facebookReady is cleared.
                if (SysHelper.hasInternet()) {
                    try {
                        shareComment = editText.getText().toString();
                        if (shareComment.length() <= 0) {
                            shareComment = AppUtil.getStringRS(R.string.app_share_msg);
                        }
                        facebookReady = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(MainMakeupActivity.instance, "No Internet connection!", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button gpBtn = (Button) findViewById(R.id.btSvGPlus);
        // The Google+ button is kept in the layout but hidden.
        gpBtn.setVisibility(View.GONE);

        Button instaBtn = (Button) findViewById(R.id.btSvInsta);
        instaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both share buttons pass savedFilePath, which is null until a save has finished.
                SysHelper.shareToInstagram(MainMakeupActivity.instance, savedFilePath);
            }
        });

        Button moreBtn = (Button) findViewById(R.id.btSvShmore);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SysHelper.sharePhotoChooser(MainMakeupActivity.instance, savedFilePath);
            }
        });
    }

    /**
     * Looks up the editor views, creates the vertical slider and attaches the slider, key-point,
     * compare, sub OK/Cancel and Done/Cancel handlers; it needs makeupView to exist.
     */
    public void FindAllView() {
        editTopBar = (ViewGroup) findViewById(R.id.vEtTopBar);
        titleLabel = (TextView) findViewById(R.id.tvEtTitle);
        editBottomBar = (ViewGroup) findViewById(R.id.vEtBotSb);
        subLabel = (TextView) findViewById(R.id.tvEtLabel);
        browBar = (ViewGroup) findViewById(R.id.vEtBotBrow);
        eyesBar = (ViewGroup) findViewById(R.id.vEtBotEyes);
        lipsBar = (ViewGroup) findViewById(R.id.vEtBotLips);
        hairBar = (ViewGroup) findViewById(R.id.vEtBotHair);
        jewelBar = (ViewGroup) findViewById(R.id.vEtBotJewel);
        cosplayEditBar = (ViewGroup) findViewById(R.id.vEtBotCosplay);
        filterBar = (ViewGroup) findViewById(R.id.vEtBotFilter);
        decorEditBar = (ViewGroup) findViewById(R.id.vEtBotDecor);
        effectBar = (ViewGroup) findViewById(R.id.vEtBotEffect);
        itemsBar = (ViewGroup) findViewById(R.id.vEtItemsBar);
        itemsBox = (ViewGroup) findViewById(R.id.vEtItemsBox);
        makeupView.setHintView((ImageView) findViewById(R.id.ivEtHint));


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(10);

        // Kept in a field so the track can be restored after the hair-colour list removes it.
        sliderDrawable = getResources().getDrawable(R.drawable.scrubber_progress_horizontal_holo_light);

        // Built in code with the application context and a max of 100, so its values match the 0
        // to 100 intensities passed to makeupView.
        this.verticalSeekBar = new VerticalSeekBar(getApplicationContext());
        this.verticalSeekBar.setProgressDrawable(sliderDrawable);
        this.verticalSeekBar.setThumb(getResources().getDrawable(R.drawable.slider_thumb));
        this.verticalSeekBar.setMax(100);
        // Two-step protocol shared with valueSeekBar: moving previews through setHairParams,
        // release commits through setModeIntensity; slot 1 is this vertical slider and slot 0 the
        // horizontal one.
        this.verticalSeekBar.setListener(new VerticalSeekBar.ProgressListener() {
            @Override
            public void onReleased(int value) {
                valueLabel.setVisibility(View.GONE);
                makeupView.setModeIntensity(1, value);
            }

            @Override
            public void onProgressMoved(int value) {
                valueLabel.setText(value + "");
                valueLabel.setVisibility(View.VISIBLE);
                makeupView.setHairParams(1, value);
            }
        });
        rightBar = (ViewGroup) findViewById(R.id.vEtRightBar);
        rightBar.addView(this.verticalSeekBar, params);

        // The tag holds "ON" or "OFF"; a null tag counts as OFF, so the first press turns active
        // mode on.
        keyPointButton = (Button) findViewById(R.id.btKeyPoint);
        keyPointButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String modeOn = (String) keyPointButton.getTag();
                if (modeOn == null || modeOn.equals("OFF")) {
                    keyPointButton.setBackgroundResource(R.drawable.btn_round_on);
                    keyPointButton.setTag("ON");
                    makeupView.setActiveModeEnabled(true);
                } else {
                    keyPointButton.setBackgroundResource(R.drawable.btn_round_off);
                    keyPointButton.setTag("OFF");
                    makeupView.setActiveModeEnabled(false);
                }
            }
        });

        // Consuming every touch keeps touches on this bar from falling through to the activity's
        // onTouchEvent, which would forward them to the photo view.
        editBottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        // In-editor compare: holding asks native code for photo variant 1 with overlays off,
        // releasing restores overlays with variant 2; the main-screen compare uses 0 and 1.
        final ImageButton editCompareButton = (ImageButton) findViewById(R.id.btEtCompare);
        editCompareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    makeupView.setSkipDraw(true);
                    refreshPhoto(1);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    makeupView.setSkipDraw(false);
                    refreshPhoto(2);
                }
                return true;
            }
        });

        (this.valueSeekBar = (SeekBar) findViewById(R.id.sbEtVal)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                int progess = seekBar.getProgress();
                valueLabel.setVisibility(View.GONE);
                makeupView.setModeIntensity(0, progess);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags preview; progress set from code does not reach makeupView.
                if (fromUser) {

                    valueLabel.setText(progress + "");
                    valueLabel.setVisibility(View.VISIBLE);
                    makeupView.setHairParams(0, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });

        // Sub OK hides the sub-edit controls, brings back the bar saved in titleLabel's tag,
        // clears the sub-tab frame and keeps the sub-edit with applySubMode(true).
        subOkButton = (ImageButton) findViewById(R.id.btSubOK);
        subOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    showAdIfDue();

                    editBottomBar.setVisibility(View.GONE);
                    itemsBar.setVisibility(View.GONE);

                    rightBar.setVisibility(View.GONE);
                    keyPointButton.setVisibility(View.GONE);

                    // If titleLabel's tag is null this throws; the catch prints it and
                    // applySubMode is not reached.
                    ViewGroup bottom = (ViewGroup) titleLabel.getTag();
                    bottom.setVisibility(View.VISIBLE);
                    ApplyAnimation.flyIn(bottom, 600, ApplyAnimation.Direction.BOTTOM);
                    ViewGroup tab = (ViewGroup) editBottomBar.getTag();
                    if (tab != null) {
                        tab.setBackgroundResource(R.drawable.btn_item_state);
                    }
                    makeupView.applySubMode(true);

                    Toast.makeText(MainMakeupActivity.instance, "Applied", Toast.LENGTH_LONG).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same as sub OK without the toast, except applySubMode(false) drops the sub-edit.
        subCancelButton = (ImageButton) findViewById(R.id.btSubCancel);
        subCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    showAdIfDue();
                    editBottomBar.setVisibility(View.GONE);
                    itemsBar.setVisibility(View.GONE);
                    rightBar.setVisibility(View.GONE);
                    keyPointButton.setVisibility(View.GONE);

                    ViewGroup bottom = (ViewGroup) titleLabel.getTag();
                    bottom.setVisibility(View.VISIBLE);
                    ApplyAnimation.flyIn(bottom, 600, ApplyAnimation.Direction.BOTTOM);
                    ViewGroup tab = (ViewGroup) editBottomBar.getTag();
                    if (tab != null) {
                        tab.setBackgroundResource(R.drawable.btn_item_state);
                    }
                    makeupView.applySubMode(false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((ImageButton) findViewById(R.id.btEtDone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPointButton.setBackgroundResource(R.drawable.btn_round_off);
                keyPointButton.setTag("OFF");
                makeupView.setActiveModeEnabled(false);
                showAdIfDue();
                hasEdits = true;
                finishEditing(true);

                Toast.makeText(MainMakeupActivity.instance, "Done", Toast.LENGTH_LONG).show();

            }
        });
        ((ImageButton) findViewById(R.id.btEtCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyPointButton.setBackgroundResource(R.drawable.btn_round_off);
                keyPointButton.setTag("OFF");
                makeupView.setActiveModeEnabled(false);

                showAdIfDue();
                finishEditing(false);
            }
        });
    }

    public void ImageFromGallery(int reqCode) {

        // Both arguments come from MyData.photoPath. Because LoadingLibarary prefers the Uri, the string
        // is only logged and compared with "EXTERNAL".
        LoadingLibarary(MyData.photoPath, Uri.parse(MyData.photoPath));

    }

    /**
     * Asks native code to refill makeupView.bitmap with the given variant and redraws;
     * runOnUiThread runs the block at once when already on the main thread and posts it otherwise.
     */
    public void refreshPhoto(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Helpers.nativeGetPhoto(makeupView.bitmap, value);
                makeupView.invalidate();
            }
        });
    }

    /**
     * Draws eye markers and outlines straight into makeupView.bitmap, so they become part of the
     * photo bitmap. Stroke paint p has no colour set, so it draws in the Paint default, black.
     */
    public void drawFaceGuides(float[] pt68) {

        try {

            Canvas cvs = new Canvas(makeupView.bitmap);
            // Point k sits at [2k] and [2k+1]; points 36 to 41 outline one eye and 42 to 47 the
            // other. An eye centre is the midpoint of points 36 and 39: (100,200) and (140,204)
            // give (120,202).
            float x, y, x0, y0, x1, y1;
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setStrokeWidth(1.5f);
            p.setStyle(Paint.Style.STROKE);

            // dbg marks each point with a white dot inside the black circle drawn by p.
            Paint dbg = new Paint();
            dbg.setAntiAlias(true);
            dbg.setDither(true);
            dbg.setStyle(Paint.Style.STROKE);

            // drawing eye centers

            x0 = (pt68[36 * 2] + pt68[39 * 2]) / 2f;
            y0 = (pt68[36 * 2 + 1] + pt68[39 * 2 + 1]) / 2f;
            dbg.setColor(0xFFFFFFFF);
            cvs.drawCircle(x0, y0, 3, p);
            cvs.drawPoint(x0, y0, dbg);

            x1 = (pt68[42 * 2] + pt68[45 * 2]) / 2f;
            y1 = (pt68[42 * 2 + 1] + pt68[45 * 2 + 1]) / 2f;
            dbg.setColor(0xFFFFFFFF);
            cvs.drawCircle(x1, y1, 3, p);
            cvs.drawPoint(x1, y1, dbg);


            // Four midpoints: 37/38 and 40/41 on the first eye, 43/44 and 46/47 on the second.
            float[] pt8 = new float[8];

            pt8[0] = (pt68[37 * 2] + pt68[38 * 2]) / 2f;
            pt8[1] = (pt68[37 * 2 + 1] + pt68[38 * 2 + 1]) / 2f;

            pt8[2] = (pt68[40 * 2] + pt68[41 * 2]) / 2f;
            pt8[3] = (pt68[40 * 2 + 1] + pt68[41 * 2 + 1]) / 2f;

            pt8[4] = (pt68[43 * 2] + pt68[44 * 2]) / 2f;
            pt8[5] = (pt68[43 * 2 + 1] + pt68[44 * 2 + 1]) / 2f;

            pt8[6] = (pt68[46 * 2] + pt68[47 * 2]) / 2f;
            pt8[7] = (pt68[46 * 2 + 1] + pt68[47 * 2 + 1]) / 2f;

            dbg.setColor(0xFFFFFFFF);

            // Each midpoint gets a radius-3 circle and a white dot, as the centres did.
            for (int idx = 0; idx < 4; idx++) {
                x = pt8[idx * 2];
                y = pt8[idx * 2 + 1];
                cvs.drawCircle(x, y, 3, p);
                cvs.drawPoint(x, y, dbg);
            }

            // outline of the first eye

            List<PointF> plyline = new ArrayList<PointF>();
            // Each outline is the six points in order, closed back to the first by drawSmoothPath.
            for (int idx = 36; idx < 36 + 6; idx++) {
                plyline.add(new PointF(pt68[idx * 2], pt68[idx * 2 + 1]));
            }
            drawSmoothPath(cvs, plyline, p);

            // outline of the second eye
            plyline = new ArrayList<PointF>();
            for (int idx = 42; idx < 42 + 6; idx++) {
                plyline.add(new PointF(pt68[idx * 2], pt68[idx * 2 + 1]));
            }
            drawSmoothPath(cvs, plyline, p);

            // The guides are already in the bitmap; invalidate just redraws the view.
            makeupView.invalidate();


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Draws a closed curve through the points in list order, ending back at the first; an empty
     * list throws at get(0), which is only printed.
     */
    public void drawSmoothPath(Canvas c, List<PointF> ply, Paint p) {

        try {

            Path path = new Path();
            PointF p1 = ply.get(0);
            path.moveTo(p1.x, p1.y);

            // idx runs up to size inclusive, so the last segment goes from the last point back to
            // ply[0].
            for (int idx = 1; idx <= ply.size(); idx++) {
                PointF p2 = ply.get(idx - 1);
                PointF p3;
                if (idx == ply.size()) {
                    p3 = ply.get(0);
                } else {
                    p3 = ply.get(idx);
                }
                // Control points: the first sits on p2, the second halfway in x, with y the
                // smaller of the two ys when moving right and the larger when moving left. From
                // (0,10) to (10,0) this gives cubicTo(0,10, 5,0, 10,0).
                float cpx1 = p2.x;
                float cpx2 = (p2.x + p3.x) / 2;
                float cpy2;
                if (p3.x > p2.x) {
                    cpy2 = Math.min(p3.y, p2.y);
                } else {
                    cpy2 = Math.max(p3.y, p2.y);
                }
                float tox = p3.x;
                float toy = p3.y;
                path.cubicTo(cpx1, p2.y, cpx2, cpy2, tox, toy);
            }

            path.lineTo(p1.x, p1.y);
            c.drawPath(path, p);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs native face detection on a worker thread behind the loading dialog. On success, drawing
     * resumes and the default look list is built. With no face or on an exception, the error
     * dialog offers to pick another photo.
     */
    public void getPoints() {
        new AsyncTask<Void, Void, Boolean>() {
            private String errorMessage = "Error occurred! Please try again.";

            @Override
            protected Boolean doInBackground(Void[] params) {
                return detectFaces(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                finishDetection(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Detection state is cleared and overlay drawing paused until a face is found.
                faceDetected = false;
                makeupView.setSkipDraw(true);
                showLoading("Loading...  ");
            }

            protected Boolean detectFaces(Void... params) {
                try {

                    // Runs on the worker thread; faceLandmarks is filled in place and the return
                    // value is the number of faces found.
                    int numFaces = NativeFunc.facialDetect(faceLandmarks, faceLandmarks.length);

                    // With zero faces, the landmarks are not handed to the view, errorMessage is
                    // replaced, and the task returns false, so the error dialog shows it.
                    if (numFaces > 0) {
                        makeupView.setFaceLandmarks(faceLandmarks);
                        Log.e("Face Deteccr Thayu:", "ha");
                    } else {
                        errorMessage = AppUtil.getStringRS(R.string.detect_no_faces);
                        Log.e("Face Detenathi Thayu", "na");
                    }
                    return numFaces > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            protected void finishDetection(Boolean result) {
                // Hides the loader, then either re-enables drawing and builds the looks list or
                // shows the error dialog.
                super.onPostExecute(result);
                hideLoading();
                Log.e("finishDetection::", result + "");
                if (result) {
                    faceDetected = true;
                    makeupView.setSkipDraw(false);
                    // The default look is loaded only after detection succeeded, so the landmarks
                    // are already in makeupView.
                    setFirstFilter(0);
                } else {
                    showErrorDialog(errorMessage);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Scan the gallery after saving photo and, when asked, insert the photo
     * into the media store if it is not there yet.
     */
    private void scanPhoto(String filePath, boolean insertImageUri) {
        try {
            // The scan asks the media scanner to index the file; the media-store insert runs only
            // when requested and no content URI exists yet. savePhoto passes false, so it only
            // scans.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{filePath}, null, null);
            if (insertImageUri && !BitmapHelper.isExistContentUri(instance, new File(filePath))) {
                MediaStore.Images.Media.insertImage(getContentResolver(), filePath, "", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws a round face crop into thumbBitmap; it runs on a worker thread from openDetails and
     * savePhoto, and errors are printed, leaving the thumbnail as far as it got.
     */
    public void buildThumbnail(boolean forSaving) {
        try {

            // 200 dp converted to pixels; the thumbnail is square.
            int size = AppUtil.dp2Px(200);

            // Created once and reused, so its size is fixed at first creation.
            if (thumbBitmap == null) {
                thumbBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }

            Canvas cvs = new Canvas(thumbBitmap);
            // Cleared to transparent so pixels outside the oval do not keep an earlier face.
            thumbBitmap.eraseColor(0x00000000);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.FILL);

            RectF distRect = new RectF(0, 0, size, size);
            // The oval is drawn with the default opaque paint colour and serves only as the mask
            // for the SRC_IN draw below.
            cvs.drawOval(distRect, paint);

            // Centre is point 27 (indices 54, 55); the radius is 1.1 times the vertical distance
            // from it down to point 8's y (index 17). With y0 = 400 and [17] = 600 the radius is
            // 220, so a 440 px square around the centre is scaled into the thumbnail.
            int x0 = (int) faceLandmarks[54];
            int y0 = (int) faceLandmarks[55];
            int radius = (int) ((faceLandmarks[17] - y0) * 1.1f);
            Rect srcRect = new Rect(x0 - radius, y0 - radius, x0 + radius, y0 + radius);

            // SRC_IN keeps the photo only where the oval already has alpha, giving a round crop.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            // When saving, the save task has already baked the effects, so they are not baked
            // twice.
            if (!forSaving) {
                makeupView.bakeEffectsIntoBitmap();
            }

            cvs.drawBitmap(makeupView.bitmap, srcRect, distRect, paint);

            // Native code refills the photo bitmap with variant 1 after the crop is taken.
            Helpers.nativeGetPhoto(makeupView.bitmap, 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a stale thumbnail on a worker thread behind the loader, then shows the makeup or
     * cosplay details dialog; with a fresh thumbnail the dialog shows at once.
     */
    public void openDetails(final boolean makeup) {

        if (thumbPending) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void[] params) {
                    return buildThumbnailInBackground(params);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    finishThumbnail(result);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showLoading("Loading...  ");
                }

                protected Boolean buildThumbnailInBackground(Void... params) {
                    buildThumbnail(false);
                    // Cleared on the worker thread once the build has run.
                    thumbPending = false;
                    return true;
                }

                protected void finishThumbnail(Boolean result) {
                    super.onPostExecute(result);
                    hideLoading();
                    if (makeup) {
                        showMakeupDetails();
                    } else {
                        showCosplayDetails();
                    }
                }
            }.execute(new Void[0]);
        } else {
            if (makeup) {
                showMakeupDetails();
            } else {
                showCosplayDetails();
            }
        }
    }

    /**
     * Shows the thumbnail and the current choice for each makeup feature, each with a button that
     * closes the dialog and opens that feature's editor tab; any exception is printed and no
     * dialog appears.
     */
    public void showMakeupDetails() {
        try {

            final Dialog infoDialog = new Dialog(MainMakeupActivity.this);
            infoDialog.setContentView(R.layout.makeup_details_dialog);
            infoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            infoDialog.setCanceledOnTouchOutside(true);

            ImageView thumbView = (ImageView) infoDialog.findViewById(R.id.ivThumb);
            thumbView.setImageBitmap(thumbBitmap);

            ImageButton closeButton = (ImageButton) infoDialog.findViewById(R.id.btClose);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                }
            });

            ImageView eyelashView = (ImageView) infoDialog.findViewById(R.id.ivEyelash);
            // Images come from makeupView's eye, brow and lip data for the choices currently
            // applied.
            eyelashView.setImageBitmap(this.makeupView.eyesData.getEyelashBitmap());
            Button eyelashBtn = (Button) infoDialog.findViewById(R.id.btEyelash);
            eyelashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                    // Button targets are bar and sub-tab pairs: eyelash (2,2), eyeliner (2,1),
                    // eyelid (2,3), shadow (2,4), eyeball (2,5), brow (1,1), lipstick (3,1),
                    // blusher (3,3).
                    openEditor(2, 2);
                }
            });

            ImageView eyelineView = (ImageView) infoDialog.findViewById(R.id.ivEyeline);
            eyelineView.setImageBitmap(makeupView.eyesData.getEyelineBitmap());
            Button eyelineBtn = (Button) infoDialog.findViewById(R.id.btEyeline);
            eyelineBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                    openEditor(2, 1);
                }
            });

            ImageView eyelidView = (ImageView) infoDialog.findViewById(R.id.ivEyelid);
            eyelidView.setImageBitmap(makeupView.eyesData.getEyelidBitmap());
            Button eyelidBtn = (Button) infoDialog.findViewById(R.id.btEyelid);
            eyelidBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                    openEditor(2, 3);
                }
            });

            ImageView eyeshadowView = (ImageView) infoDialog.findViewById(R.id.ivEyeshadow);
            eyeshadowView.setImageBitmap(makeupView.eyesData.getEyeshadowBitmap());
            Button eyeshadowBtn = (Button) infoDialog.findViewById(R.id.btEyeshadow);
            eyeshadowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                    openEditor(2, 4);
                }
            });

            ImageView eyeballView = (ImageView) infoDialog.findViewById(R.id.ivEyeball);
            eyeballView.setImageBitmap(makeupView.eyesData.getEyeballBitmap());
            Button eyeballBtn = (Button) infoDialog.findViewById(R.id.btEyeball);
            eyeballBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                    openEditor(2, 5);
                }
            });

            ImageView browView = (ImageView) infoDialog.findViewById(R.id.ivEyebrow);
            browView.setImageBitmap(makeupView.browsData.getEyebrowBitmap());
            Button browBtn = (Button) infoDialog.findViewById(R.id.btEyebrow);
            browBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                    openEditor(1, 1);
                }
            });

            ImageView lipsView = (ImageView) infoDialog.findViewById(R.id.ivLips);
            // Lipstick has no image of its own; the icon is tinted with the current lip colour.
            lipsView.setColorFilter(new LightingColorFilter(makeupView.lipsData.getLipColor(), 1));
            Button lipsBtn = (Button) infoDialog.findViewById(R.id.btLips);
            lipsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                    openEditor(3, 1);
                }
            });

            ImageView blushView = (ImageView) infoDialog.findViewById(R.id.ivBlusher);
            blushView.setImageBitmap(makeupView.lipsData.getBlusherBitmap());
            Button blushBtn = (Button) infoDialog.findViewById(R.id.btBlusher);
            blushBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoDialog.dismiss();
                    openEditor(3, 3);
                }
            });

            infoDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cosplay version of the details dialog: eyes, lips, drawing and hallo open editor 10 with
     * tabs 1 to 4, and hair opens editor 4.
     */
    public void showCosplayDetails() {
        try {

            final Dialog dialog = new Dialog(MainMakeupActivity.this);
            dialog.setContentView(R.layout.cosplay_details_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(true);

            ImageView ivThumb = (ImageView) dialog.findViewById(R.id.ivThumb);
            ivThumb.setImageBitmap(thumbBitmap);

            ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            ImageView ivEyes = (ImageView) dialog.findViewById(R.id.ivCosEyes);
            ivEyes.setImageBitmap(this.makeupView.accesariesData.getEyesBitmap());
            Button btnEyes = (Button) dialog.findViewById(R.id.btCosEyes);
            btnEyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openEditor(10, 1);
                }
            });

            ImageView ivLips = (ImageView) dialog.findViewById(R.id.ivCosLips);
            ivLips.setImageBitmap(makeupView.accesariesData.getLipsBitmap());
            Button btnLips = (Button) dialog.findViewById(R.id.btCosLips);
            btnLips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openEditor(10, 2);
                }
            });

            ImageView ivDraw = (ImageView) dialog.findViewById(R.id.ivCosDaw);
            ivDraw.setImageBitmap(makeupView.accesariesData.getDrawBitmap());
            Button btnDraw = (Button) dialog.findViewById(R.id.btCosDaw);
            btnDraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openEditor(10, 3);
                }
            });

            ImageView ivHair = (ImageView) dialog.findViewById(R.id.ivCosHair);
            ivHair.setImageBitmap(makeupView.hairSet.getHairBitmap());
            Button btnHair = (Button) dialog.findViewById(R.id.btCosHair);
            btnHair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openEditor(4, -1);
                }
            });

            ImageView ivHallo = (ImageView) dialog.findViewById(R.id.ivCosHallo);
            ivHallo.setImageBitmap(makeupView.accesariesData.getHalloBitmap());
            Button btnHallo = (Button) dialog.findViewById(R.id.btCosHallo);
            btnHallo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openEditor(10, 4);
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Error dialog shown after a failed face detection; neither the back key nor outside touches
     * close it.
     */
    public void showErrorDialog(String message) {
        final Dialog dialog = new Dialog(MainMakeupActivity.this);
        dialog.setContentView(R.layout.app_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(AppUtil.getStringRS(R.string.app_header));

        ImageView ivIcon = (ImageView) dialog.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(R.drawable.ic_launcher);

        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        Button btnClose = (Button) dialog.findViewById(R.id.btClose);
        btnClose.setVisibility(View.GONE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        Button btnReselect = (Button) dialog.findViewById(R.id.btOK);
        // The dialog cannot be cancelled, and its Close button is hidden. The user must pick
        // Re-Select, which loads MyData.photoPath again, or Home, which finishes.
        btnReselect.setText("Re-Select");
        btnReselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ImageFromGallery(5001);
            }
        });

        Button btnHome = (Button) dialog.findViewById(R.id.btNo);
        btnHome.setText("Home");
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btCancel);
        btnCancel.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Ends the activity without saving; the No button of the save dialog uses it.
     */
    public void nextView() {

        finish();
    }


    /**
     * Yes saves and moves on to the share screen, No leaves without saving, Close and Cancel just
     * dismiss; outside touches are ignored, but setCancelable is left at its default, so the back
     * key still cancels it.
     */
    public void showSaveDialog() {
        final Dialog dialog = new Dialog(MainMakeupActivity.this, R.style.myBackgroundStyle);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.app_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        tvTitle.setText("Save change?");

        ImageView ivIcon = (ImageView) dialog.findViewById(R.id.ivIcon);
        ivIcon.setImageResource(R.drawable.icon_save);

        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(" Do you want to save the changes? ");

        Button btnClose = (Button) dialog.findViewById(R.id.btClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        Button btnOK = (Button) dialog.findViewById(R.id.btOK);
        btnOK.setText("Yes");
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                util.setfilter = true;

                distroyedads = true;
                // distroyedads and util.setfilter are set before the save starts.
                savePhoto(2);
            }
        });

        Button btnNo = (Button) dialog.findViewById(R.id.btNo);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                util.setfilter = true;
                distroyedads = true;
                // backAds records that the user left without saving.
                backAds = true;

                nextView();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Closes the ad-wait dialog; does nothing when none was created.
     */
    public void DissMissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shows the non-cancelable ad-wait dialog, first closing one that is still showing so only one
     * is on screen.
     */
    public void ShowDialog() {
        try {

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            loadingDialog = new Dialog(MainMakeupActivity.this, R.style.myBackgroundStyle);
            loadingDialog.setContentView(R.layout.load_dialog);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loadingDialog.setCancelable(false);
            loadingDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the edited photo on a worker thread; on success it scans the file, clears hasEdits and
     * loads an interstitial, and a shown-and-dismissed ad, a failed show and a failed load each
     * end in sendNextactivity. A failed save only hides the loader.
     */
    public void savePhoto(final int extra) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                return savePhotoInBackground(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onSavePhotoDone(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading("Loading");
            }

            protected Boolean savePhotoInBackground(Void... params) {
                try {

                    // The pattern is two-digit year, month, day, 24-hour hour (HH), minute and
                    // second, then a literal ".png". Names have one-second resolution, so two
                    // saves within the same second get the same path.
                    String timeStamp = new SimpleDateFormat("yyMMddHHmmss'.png'").format(new Date());
                    savedFileName = "IFace_" + timeStamp;
                    // saveDir is joined without a separator, so it must end with one: saveDir +
                    // "IFace_" + 12 digits + ".png".
                    savedFilePath = StaterActivity.saveDir + savedFileName;
                    // Effects are baked into the photo bitmap before writing so the PNG holds them.
                    // buildThumbnail then runs with forSaving true so the baking is not repeated.
                    makeupView.bakeEffectsIntoBitmap();
                    BitmapHelper.saveBitmapPNG(makeupView.bitmap, savedFilePath);
                    buildThumbnail(true);
                    Helpers.nativeGetPhoto(makeupView.bitmap, 1);

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On any exception the task returns false, and onSavePhotoDone then only hides the
                // loader.
                return false;
            }

            protected void onSavePhotoDone(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                if (result) {
                    // false means only the media scan runs, with no media-store insert.
                    scanPhoto(savedFilePath, false);
                    hasEdits = false;
                    makeupView.invalidate();

                    // The ad-wait dialog covers the ad load; each load callback dismisses it.
                    ShowDialog();


                    AdRequest adRequest = new AdRequest.Builder().build();

                    InterstitialAd.load(MainMakeupActivity.this, intrestialid, adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {

                            mInterstitialAd = interstitialAd;
                            if (mInterstitialAd != null) {
                                mInterstitialAd.show(MainMakeupActivity.this);
                            }
                            DissMissDialog();

                            // Dismissal of the ad, or a failure to show it, both continue to the
                            // share screen.
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    sendNextactivity();

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    mInterstitialAd = null;
                                    sendNextactivity();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                }
                            });


                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            DissMissDialog();
                            sendNextactivity();

                            String error =
                                    String.format(
                                            "domain: %s, code: %d, message: %s",
                                            loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        }
                    });

                }
            }


        }.execute(new Void[0]);
    }

    /**
     * Opens ShareAcivity with the saved path under the extra key "imageVie" and finishes this
     * activity.
     */
    public void sendNextactivity() {

        Toast.makeText(MainMakeupActivity.instance, "Saved Successfully", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getApplicationContext(), ShareAcivity.class);
        intent.putExtra("imageVie", savedFilePath);
        startActivity(intent);
        finish();
    }

    /**
     * Fills the save panel with the folder and file name, shows it, and opens a dialog with the
     * thumbnail and a Done button that only dismisses.
     */
    public void showSavedDialog() {
        try {
            TextView tvSvFile = (TextView) findViewById(R.id.tvSvFile);
            TextView tvSvFolder = (TextView) findViewById(R.id.tvSvFolder);
            tvSvFolder.setText("Saved in: " + StaterActivity.saveDir);
            tvSvFile.setText("File: " + savedFileName);
            saveLayout.setVisibility(View.VISIBLE);

            final Dialog dialog = new Dialog(MainMakeupActivity.this);
            dialog.setContentView(R.layout.app_dialog_ads);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            ImageView ivLogo = (ImageView) dialog.findViewById(R.id.ivLogo);
            ivLogo.setVisibility(View.VISIBLE);
            ivLogo.setImageBitmap(thumbBitmap);

            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
            tvMessage.setText("Your photo was saved.");

            Button btnDone = (Button) dialog.findViewById(R.id.btAct1);
            btnDone.setText("Done");
            btnDone.setVisibility(View.VISIBLE);
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes the photo on a worker thread, preferring uri when both are given, and passes it to
     * Helpers.nativeInitPhoto there; back on the main thread it gives the bitmap to makeupView and
     * starts face detection. A null result shows a toast and finishes.
     */
    public void LoadingLibarary(final String filePath, final Uri uri) {

        Log.e("MainMakeupActivity", "# String path  fileURI = " + filePath);
        Log.e("MainMakeupActivity", "# Uri path  fileURI = " + uri);
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void[] params) {
                return loadBitmapInBackground(params);
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                onBitmapLoaded(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (filePath != null) {

                    if (filePath.equals("EXTERNAL")) {
                        makeupDefaultFilter = false;
                    }
                }
                showLoading("Loading...  ");
            }

           protected Bitmap loadBitmapInBackground(Void... params) {
                try {
                    Bitmap bitmap = null;
                    // Target size passed to the decoders: 1200 by 1500 pixels.
                    int reqW = 1200;
                    int reqH = 1500;
                    if (uri != null) {
                        bitmap = BitmapHelper.decodeBitmapFromURI(uri, reqW, reqH);
                    } else {
                        bitmap = BitmapHelper.decodeBitmapFromFile(filePath, reqW, reqH);
                    }
                    bitmap = BitmapHelper.modifyOrientation(bitmap, filePath);
                    if (bitmap != null) {
                        Log.e("Main ma j error nathi", "ha");

                        // Native initialisation runs on the worker thread, before onBitmapLoaded
                        // hands the bitmap to the view.
                        Helpers.nativeInitPhoto(bitmap);
                        Log.e("Main ma j error nathi", "ha");
                    }

                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }   //  protected Bitmap loadBitmapInBackground( )

            protected void onBitmapLoaded(Bitmap result) {

                super.onPostExecute(result);
                hideLoading();
                if (result != null) {
                    // StaterActivity.isGold() is called before the view receives the photo.
                    StaterActivity.isGold();

                    makeupView.setPhotoBitmap(result);
                    // getPoints follows setPhotoBitmap because detection hands its landmarks to
                    // the view that now holds the photo.
                    getPoints();

                } else {

                    Log.e("Error in onBitmapLoaded:", result + "");
                    Toast.makeText(MainMakeupActivity.instance, "Error occurred!:LoadingLibarary", Toast.LENGTH_LONG).show();
                    finish();
                }
            }   //  protected void onBitmapLoaded( )
        }.execute(new Void[0]);
    }   //  public void LoadingLibarary( )

    /**
     * Pattern shared by every list loader here: onPreExecute shows the loader and empties itemsBox
     * on the main thread, the worker recycles the old item bitmaps and rebuilds itemList, and the
     * post-execute step fills itemsBox through populateItemBar and sets up the sliders and
     * key-point button.
     */
    public void loadFaceItems(final int tabType, final int colorType) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                return buildFaceItems(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showFaceItems(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading("Loading");
                itemsBox.removeAllViews();
                itemsBar.setVisibility(View.GONE);
            }

            protected Boolean buildFaceItems(Void... params) {
                // Old bitmaps are recycled before the list is cleared; their views were removed in
                // onPreExecute, so none is still drawn.
                for (int i = 0; i < itemList.size(); i++) {
                    try {
                        MainStrinData d = itemList.get(i);
                        if (d.bitmap != null) {
                            d.bitmap.recycle();
                        }
                        d.bitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                itemList.clear();

                // Only tab 3 builds items, one per Helpers.faceColors entry, labelled "Color" so
                // populateItemBar draws a tinted circle.
                if (colorType == 3) {
                    for (int i = 0; i < Helpers.faceColors.length; i++) {
                        MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                        d.index = i;
                        d.label = "Color";
                        d.colorValue = Helpers.faceColors[i];
                        d.bitmap = null;
                        itemList.add(d);
                    }
                }
                return true;
            }

            protected void showFaceItems(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                // The feature point holds the stored state for this tab: x is the slider value,
                // and in the other loaders y is the selected item index; here 0 is preselected
                // instead.
                Point ptOff = makeupView.getFeaturePoint(colorType);
                if (itemList.size() > 0) {
                    populateItemBar(tabType, colorType, 0);
                    itemsBar.setVisibility(View.VISIBLE);
                } else {
                    itemsBar.setVisibility(View.GONE);
                }
                // Face tools run without key-point mode, and the bottom bar, sub OK and sub Cancel
                // are hidden.
                makeupView.setActiveModeEnabled(false);
                keyPointButton.setVisibility(View.GONE);
                keyPointButton.setBackgroundResource(R.drawable.btn_round_off);

                keyPointButton.setTag("OFF");

                editBottomBar.setVisibility(View.GONE);

                ViewGroup bottom = (ViewGroup) titleLabel.getTag();
                if (bottom != null) {
                    bottom.setVisibility(View.GONE);
                }
                subOkButton.setVisibility(View.GONE);
                subCancelButton.setVisibility(View.GONE);

                // Tab 5: no slider. Tab 6: slider set to x. Others: slider set to x, and an x
                // above 0 is reapplied at once, so x = 30 sends setModeIntensity(1, 30).
                if (colorType == 5) {
                    rightBar.setVisibility(View.GONE);
                } else if (colorType == 6) {
                    rightBar.setVisibility(View.VISIBLE);
                    verticalSeekBar.setNewProgress(ptOff.x);
                } else {
                    verticalSeekBar.setNewProgress(ptOff.x);
                    rightBar.setVisibility(View.VISIBLE);
                    if (ptOff.x > 0) {
                        makeupView.setModeIntensity(1, ptOff.x);
                    }
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Brow list loader; tab 1 reads eyes_eyebrow images and tab 2 Helpers.browColors.
     */
    public void loadBrowItems(final int tabType, final int colorType) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                return buildBrowItems(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showBrowItems(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading("Loading");
                itemsBox.removeAllViews();
            }

            protected Boolean buildBrowItems(Void... params) {
                for (int i = 0; i < itemList.size(); i++) {
                    try {
                        MainStrinData d = itemList.get(i);
                        if (d.bitmap != null) {
                            d.bitmap.recycle();
                        }
                        d.bitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                itemList.clear();

                List<String> filesList = new ArrayList<String>();
                // Second argument to getBitmapPath: 1 for the first item and sampleRatio (4 for
                // eyebrows, 2 otherwise) for the rest.
                int sampleRatio = 2;
                if (colorType == 1) {
                    MyData.getFolderFiles("eyes_eyebrow", filesList);
                    sampleRatio = 4;
                } else if (colorType == 2) {
                    for (int i = 0; i < Helpers.browColors.length; i++) {
                        MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                        d.index = i;
                        d.label = "Color";
                        d.colorValue = Helpers.browColors[i];
                        d.bitmap = null;
                        itemList.add(d);
                    }
                }   //  if (colorType == 1)

                // For the colour tab filesList is empty, so this loop adds nothing.
                for (int i = 0; i < filesList.size(); i++) {
                    String filePath = filesList.get(i);
                    MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                    d.index = i;
                    d.path = filePath;
                    d.bitmap = MyData.getBitmapPath(filePath, i == 0 ? 1 : sampleRatio);
                    // The label is the file name without folder and extension: "x/brow03.png"
                    // gives "brow03"; a dot at position 0 is kept, so ".png" stays ".png".
                    String label = filePath.substring(filePath.lastIndexOf('/') + 1);
                    int idx = label.lastIndexOf('.');
                    if (idx > 0) {
                        label = label.substring(0, idx);
                    }   //  if (idx > 0)
                    d.label = label;
                    itemList.add(d);
                }   //  for (int i=0; i<filesList.size(); i++)
                return true;
            }   //  protected Boolean buildBrowItems( )

            protected void showBrowItems(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                Point ptOff = makeupView.getFeaturePoint(colorType);
                if (itemList.size() > 0) {
                    // ptOff.y preselects the stored item index.
                    populateItemBar(tabType, colorType, ptOff.y);
                    itemsBar.setVisibility(View.VISIBLE);
                } else {
                    itemsBar.setVisibility(View.GONE);
                }
                rightBar.setVisibility(View.VISIBLE);
                verticalSeekBar.setNewProgress(ptOff.x);
                makeupView.setActiveModeEnabled(false);
                keyPointButton.setTag("OFF");
                keyPointButton.setVisibility(View.VISIBLE);
                // Tab 3 builds no list and hides the key-point button.
                if (colorType == 3) {
                    keyPointButton.setVisibility(View.GONE);
                }
            }   //  protected void showBrowItems( )
        }.execute(new Void[0]);
    }

    /**
     * Eye list loader; the tab picks the folder, and tab 6 matches none.
     */
    public void loadEyeItems(final int tabType, final int colorType) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                return buildEyeItems(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showEyeItems(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading("Loading");
                itemsBox.removeAllViews();
                itemsBar.setVisibility(View.GONE);
            }

            protected Boolean buildEyeItems(Void... params) {
                for (int i = 0; i < itemList.size(); i++) {
                    try {
                        MainStrinData d = itemList.get(i);
                        if (d.bitmap != null) {
                            d.bitmap.recycle();
                        }
                        d.bitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                itemList.clear();

                List<String> filesList = new ArrayList<String>();
                if (colorType == 1) {
                    MyData.getFolderFiles("eyes_eyeline", filesList);
                } else if (colorType == 3) {
                    MyData.getFolderFiles("eyes_eyedlid", filesList);
                } else if (colorType == 2) {
                    MyData.getFolderFiles("eyes_eyelash", filesList);
                } else if (colorType == 4) {
                    MyData.getFolderFiles("eyes_shadow", filesList);
                } else if (colorType == 5) {
                    MyData.getFolderFiles("eyes_eyeball", filesList);
                }

                for (int i = 0; i < filesList.size(); i++) {
                    String filePath = filesList.get(i);
                    MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                    d.index = i;
                    d.path = filePath;
                    // The second argument is 1 for the first item and the tab number for the rest,
                    // e.g. 5 for every eyeball item after the first.
                    d.bitmap = MyData.getBitmapPath(filePath, i == 0 ? 1 : colorType);
                    String label = filePath.substring(filePath.lastIndexOf('/') + 1);
                    int idx = label.lastIndexOf('.');
                    if (idx > 0) {
                        label = label.substring(0, idx);
                    }
                    d.label = label;
                    itemList.add(d);
                }
                return true;
            }

            protected void showEyeItems(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                Point ptOff = makeupView.getFeaturePoint(colorType);
                if (itemList.size() > 0) {
                    populateItemBar(tabType, colorType, ptOff.y);
                    itemsBar.setVisibility(View.VISIBLE);
                } else {
                    itemsBar.setVisibility(View.GONE);
                }
                // Hides the horizontal slider and the bottom bar from titleLabel's tag, and shows
                // the vertical slider at the stored x.
                valueSeekBar.setVisibility(View.GONE);
                rightBar.setVisibility(View.VISIBLE);
                verticalSeekBar.setNewProgress(ptOff.x);
                editBottomBar.setVisibility(View.GONE);

                ViewGroup bottom = (ViewGroup) titleLabel.getTag();
                bottom.setVisibility(View.GONE);

                makeupView.setActiveModeEnabled(false);
                // The key-point button is shown but starts off.
                keyPointButton.setVisibility(View.VISIBLE);
                keyPointButton.setTag("OFF");
            }   //  protected void showEyeItems( )
        }.execute(new Void[0]);
    }   //  public void loadEyeItems( )

    /**
     * Hair loader: tab 1 reads hair style images from ic_face_hairs, tab 2 Helpers.hairColors.
     */
    public void loadHairItems(final int tabType, final int colorType) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                return buildHairItems(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showHairItems(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading("Loading");
                itemsBox.removeAllViews();
            }

            protected Boolean buildHairItems(Void... params) {
                for (int i = 0; i < itemList.size(); i++) {
                    try {
                        MainStrinData d = itemList.get(i);
                        if (d.bitmap != null) {
                            d.bitmap.recycle();
                        }
                        d.bitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                itemList.clear();
                List<String> filesList = new ArrayList<String>();
                if (colorType == 1) {
                    MyData.getFolderFiles("ic_face_hairs", filesList);
                } else if (colorType == 2) {
                    for (int i = 0; i < Helpers.hairColors.length; i++) {
                        MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                        d.index = i;
                        d.label = "Color";
                        d.colorValue = Helpers.hairColors[i];
                        d.bitmap = null;
                        itemList.add(d);
                    }
                }   //  if (colorType == 1)
                for (int i = 0; i < filesList.size(); i++) {
                    String filePath = filesList.get(i);
                    MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                    d.index = i;
                    d.path = filePath;
                    // Every file here, the first included, passes colorType, which is 1 on this
                    // path.
                    d.bitmap = MyData.getBitmapPath(filePath, colorType);
                    String label = filePath.substring(filePath.lastIndexOf('/') + 1);
                    int idx = label.lastIndexOf('.');
                    if (idx > 0) {
                        label = label.substring(0, idx);
                    }
                    d.label = label;
                    itemList.add(d);
                }
                return true;
            }

            protected void showHairItems(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                Point ptOff = makeupView.getFeaturePoint(colorType);
                if (itemList.size() > 0) {
                    populateItemBar(tabType, colorType, ptOff.y);
                    itemsBar.setVisibility(View.VISIBLE);
                } else {
                    itemsBar.setVisibility(View.GONE);
                }
                // Styles use the normal track; colours swap in a hue gradient background and drop
                // the track, which openEditor restores.
                if (colorType == 1) {
                    verticalSeekBar.setBackgroundDrawable(null);
                    verticalSeekBar.setProgressDrawable(sliderDrawable);
                } else {
                    verticalSeekBar.setBackgroundResource(R.drawable.hue_color);
                    verticalSeekBar.setProgressDrawable(null);
                }
                rightBar.setVisibility(View.VISIBLE);
                verticalSeekBar.setNewProgress(ptOff.x);
                // Hair editing starts with active mode on and the tag "ON", so the next key-point
                // press turns it off.
                makeupView.setActiveModeEnabled(true);
                keyPointButton.setTag("ON");
                keyPointButton.setVisibility(View.VISIBLE);
            }   //  protected void showHairItems( )
        }.execute(new Void[0]);
    }   //  public void loadHairItems( )

    /**
     * Lip loader: tab 1 Helpers.lipColors, tab 3 face_blusher images, tab 2 no items.
     */
    public void loadLipItems(final int tabType, final int colorType) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                return buildLipItems(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showLipItems(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading("Loading");
                itemsBox.removeAllViews();
            }

            protected Boolean buildLipItems(Void... params) {
                for (int i = 0; i < itemList.size(); i++) {
                    try {
                        MainStrinData d = itemList.get(i);
                        if (d.bitmap != null) {
                            d.bitmap.recycle();
                        }
                        d.bitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }   //  for (int i=0; i<itemList.size(); i++)
                itemList.clear();
                if (colorType == 1) {
                    for (int i = 0; i < Helpers.lipColors.length; i++) {
                        MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                        d.index = i;
                        d.label = "Color";
                        d.colorValue = Helpers.lipColors[i];
                        d.bitmap = null;
                        itemList.add(d);
                    }
                } else if (colorType == 3) {
                    List<String> filesList = new ArrayList<String>();
                    MyData.getFolderFiles("face_blusher", filesList);
                    for (int i = 0; i < filesList.size(); i++) {
                        String filePath = filesList.get(i);
                        MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                        d.index = i;
                        d.path = filePath;
                        // 1 for the first blusher, 4 for the rest.
                        d.bitmap = MyData.getBitmapPath(filePath, i == 0 ? 1 : 4);
                        String label = filePath.substring(filePath.lastIndexOf('/') + 1);
                        int idx = label.lastIndexOf('.');
                        if (idx > 0) {
                            label = label.substring(0, idx);
                        }   //  if (idx > 0)
                        d.label = label;
                        itemList.add(d);
                    }   //  for (int i=0; i<filesList.size(); i++)
                }
                return true;
            }   //  protected Boolean buildLipItems( )

            protected void showLipItems(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                Point ptOff = makeupView.getFeaturePoint(colorType);
                if (itemList.size() > 0) {
                    populateItemBar(tabType, colorType, ptOff.y);
                    itemsBar.setVisibility(View.VISIBLE);
                } else {
                    itemsBar.setVisibility(View.GONE);
                }

                rightBar.setVisibility(View.VISIBLE);
                verticalSeekBar.setNewProgress(ptOff.x);
                makeupView.setActiveModeEnabled(false);
                keyPointButton.setTag("OFF");
                keyPointButton.setVisibility(View.VISIBLE);
                // Tab 2 hides the key-point button.
                if (colorType == 2) {
                    keyPointButton.setVisibility(View.GONE);

                }
            }   //  protected void showLipItems( )
        }.execute(new Void[0]);
    }   //  public void loadLipItems( )

    /**
     * Jewelry and cover loader; tabs 1 to 5 map to the earring, hairband, necklet, glasses and
     * cover folders.
     */
    public void loadJewelItems(final int tabType, final int colorType) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                return buildJewelItems(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showJewelItems(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading("Loading");
                itemsBox.removeAllViews();
            }

            protected Boolean buildJewelItems(Void... params) {
                for (int i = 0; i < itemList.size(); i++) {
                    try {
                        MainStrinData d = itemList.get(i);
                        if (d.bitmap != null) {
                            d.bitmap.recycle();
                        }   //  if (d.bitmap != null)
                        d.bitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }   //  for (int i=0; i<itemList.size(); i++)
                itemList.clear();
                List<String> filesList = new ArrayList<String>();
                if (colorType == 1) {
                    MyData.getFolderFiles("jewel_earring", filesList);
                } else if (colorType == 2) {
                    MyData.getFolderFiles("jewel_hairband", filesList);
                } else if (colorType == 3) {
                    MyData.getFolderFiles("jewel_necklet", filesList);
                } else if (colorType == 4) {
                    MyData.getFolderFiles("jewel_glasses", filesList);
                } else if (colorType == 5) {
                    MyData.getFolderFiles("ic_main_covers", filesList);
                }   //  if (colorType == 1)
                for (int i = 0; i < filesList.size(); i++) {
                    String filePath = filesList.get(i);
                    MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                    d.index = i;
                    d.path = filePath;
                    // 1 for the first item, 0 for the rest.
                    d.bitmap = MyData.getBitmapPath(filePath, i == 0 ? 1 : 0);
                    String label = filePath.substring(filePath.lastIndexOf('/') + 1);
                    int idx = label.lastIndexOf('.');
                    if (idx > 0) {
                        label = label.substring(0, idx);
                    }   //  if (idx > 0)
                    d.label = label;
                    // Covers keep ic_main_covers thumbnails but point path at the full image: a
                    // file ending "/cover2.png" gets label "cover2" and path
                    // "main_covers/cover2.png", the same name FilterSet loads.
                    if (colorType == 5) {
                        d.path = "main_covers/" + d.label + ".png";
                    }
                    itemList.add(d);
                }   //  for (int i=0; i<filesList.size(); i++)
                return true;
            }   //  protected Boolean buildJewelItems( )

            protected void showJewelItems(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                Point ptOff = makeupView.getFeaturePoint(colorType);
                if (itemList.size() > 0) {
                    populateItemBar(tabType, colorType, ptOff.y);
                    itemsBar.setVisibility(View.VISIBLE);
                } else {
                    itemsBar.setVisibility(View.GONE);
                }
                editBottomBar.setVisibility(View.GONE);
                ViewGroup bottom = (ViewGroup) titleLabel.getTag();
                if (bottom != null) {
                    bottom.setVisibility(View.GONE);
                }
                subOkButton.setVisibility(View.GONE);
                subCancelButton.setVisibility(View.GONE);
                // Covers show no slider or key point; other jewelry starts with active mode on and
                // the key-point button framed as on.
                if (colorType != 5) {
                    rightBar.setVisibility(View.VISIBLE);
                    verticalSeekBar.setNewProgress(ptOff.x);

                    makeupView.setActiveModeEnabled(true);
                    keyPointButton.setBackgroundResource(R.drawable.btn_round_on);

                    keyPointButton.setTag("ON");
                    keyPointButton.setVisibility(View.VISIBLE);

                }   //  if (colorType != 5)
            }   //  protected void showJewelItems( )
        }.execute(new Void[0]);
    }   //  public void loadJewelItems( )

    /**
     * Filter list loader; tab 2 lists skin filters and tab 3 scene filters, and titleLabel shows
     * which.
     */
    public void loadBeautyFilters(final int tabType, final int colorType) {
        Log.e("MainMakeupActivity", "# doInitBarFilter... ");
        new AsyncTask<Void, Void, Boolean>() {
            String beautyTitle = "Beauty Filters";

            @Override
            protected Boolean doInBackground(Void[] params) {
                return buildBeautyFilters(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showBeautyFilters(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading("Loading");
                itemsBox.removeAllViews();
                itemsBar.setVisibility(View.GONE);
            }

            protected Boolean buildBeautyFilters(Void... params) {
                for (int i = 0; i < itemList.size(); i++) {
                    try {
                        MainStrinData d = itemList.get(i);
                        if (d.bitmap != null) {
                            d.bitmap.recycle();
                        }   //  if (d.bitmap != null)
                        d.bitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }   //  for (int i=0; i<itemList.size(); i++)
                itemList.clear();
                List<String> filesList = new ArrayList<String>();
                if (colorType == 2) {
                    // beautyTitle is written on the worker thread and read in the post-execute
                    // step.
                    beautyTitle = "Skin Filters";
                    MyData.getFolderFiles("ic_beauty_texfilter", filesList);
                } else if (colorType == 3) {
                    beautyTitle = "Scene Filters";
                    MyData.getFolderFiles("ic_beauty_curves", filesList);
                }
                for (int i = 0; i < filesList.size(); i++) {
                    String filePath = filesList.get(i);
                    MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                    d.index = i;
                    d.path = filePath;
                    d.bitmap = MyData.getBitmapPath(filePath, 1);
                    // The label skips the slash and the next three characters: "dir/ab_Soft.png"
                    // gives "Soft".
                    String label = filePath.substring(filePath.lastIndexOf('/') + 4);
                    int idx = label.lastIndexOf('.');
                    if (idx > 0) {
                        label = label.substring(0, idx);
                    }   //  if (idx > 0)
                    d.label = label;
                    itemList.add(d);
                }   //  for (int i=0; i<filesList.size(); i++)
                return true;
            }   //  protected Boolean buildBeautyFilters( )

            protected void showBeautyFilters(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                Point ptOff = makeupView.getFeaturePoint(colorType);
                if (itemList.size() > 0) {
                    // -1 preselects no item.
                    populateItemBar(tabType, colorType, -1);
                    itemsBar.setVisibility(View.VISIBLE);
                } else {
                    itemsBar.setVisibility(View.GONE);
                }
                titleLabel.setText(beautyTitle);

                rightBar.setVisibility(View.VISIBLE);
                verticalSeekBar.setNewProgress(ptOff.x);

                editBottomBar.setVisibility(View.GONE);
            }   //  protected void showBeautyFilters( )
        }.execute(new Void[0]);
    }   //  public void loadBeautyFilters( )

    /**
     * Cosplay loader; thumbnails after the first use ratio 8 for eyes, draw and hallo, 4 for lips,
     * 2 otherwise.
     */
    public void loadCosplayItems(final int tabType, final int colorType) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void[] params) {
                return buildCosplayItems(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showCosplayItems(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading("Loading");
                itemsBox.removeAllViews();
                itemsBar.setVisibility(View.GONE);
            }

            protected Boolean buildCosplayItems(Void... params) {
                Log.e("Coslaall date", "data222");
                for (int i = 0; i < itemList.size(); i++) {
                    try {
                        MainStrinData d = itemList.get(i);
                        if (d.bitmap != null) {
                            d.bitmap.recycle();
                        }   //  if (d.bitmap != null)
                        d.bitmap = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }   //  for (int i=0; i<itemList.size(); i++)
                itemList.clear();
                List<String> filesList = new ArrayList<String>();
                int ratio = 2;
                if (colorType == 1) {
                    MyData.getFolderFiles("cosplay_eyes", filesList);
                    ratio = 8;
                } else if (colorType == 2) {
                    MyData.getFolderFiles("cosplay_lips", filesList);
                    ratio = 4;
                } else if (colorType == 3) {
                    MyData.getFolderFiles("cosplay_draw", filesList);
                    ratio = 8;
                } else if (colorType == 4) {
                    MyData.getFolderFiles("cosplay_hallo", filesList);
                    ratio = 8;
                }   //  if (colorType == 1)
                for (int i = 0; i < filesList.size(); i++) {
                    Log.e("Coslaall date", "data6666");
                    String filePath = filesList.get(i);

                    // Each file is also decoded at ratio 1 and handed to MyData.savebitmap before
                    // its thumbnail is made, so each image is decoded twice while the list is
                    // built.
                    Bitmap bmp1 = MyData.getBitmapPath(filePath, 1);
                    MyData.savebitmap(bmp1);

                    MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                    d.index = i;
                    d.path = filePath;
                    d.bitmap = MyData.getBitmapPath(filePath, i == 0 ? 1 : ratio);
                    // Same three-character skip after the slash as the filter labels.
                    String label = filePath.substring(filePath.lastIndexOf('/') + 4);
                    int idx = label.lastIndexOf('.');
                    if (idx > 0) {
                        label = label.substring(0, idx);
                    }   //  if (idx > 0)
                    d.label = label;
                    itemList.add(d);
                }   //  for (int i=0; i<filesList.size(); i++)
                return true;
            }   //  protected Boolean buildCosplayItems( )

            protected void showCosplayItems(Boolean result) {
                super.onPostExecute(result);
                Log.e("Coslaall date", "data333");
                hideLoading();
                Point ptOff = makeupView.getFeaturePoint(colorType);
                if (itemList.size() > 0) {
                    Log.e("Coslaall date", "data444");
                    populateItemBar(tabType, colorType, ptOff.y);
                    itemsBar.setVisibility(View.VISIBLE);
                } else {
                    itemsBar.setVisibility(View.GONE);
                }
                Log.e("Coslaall date", "data222");
                editBottomBar.setVisibility(View.GONE);

                rightBar.setVisibility(View.VISIBLE);
                verticalSeekBar.setNewProgress(ptOff.x);
                // Cosplay editing starts with active mode on and the key-point button showing on.
                makeupView.setActiveModeEnabled(true);
                keyPointButton.setVisibility(View.VISIBLE);
                keyPointButton.setBackgroundResource(R.drawable.btn_round_on);

                keyPointButton.setTag("ON");
            }   //  protected void showCosplayItems( )
        }.execute(new Void[0]);
    }   //  public void loadCosplayItems( )

    /**
     * Builds one clickable box per itemList entry in itemsBox; barType picks sizes and styles,
     * tabType refines them, and curValue is the index to preselect (-1 for none). An exception is
     * printed and stops the rest of the list.
     */
    public void populateItemBar(int barType, int tabType, int curValue) {
        try {
            List<MainStrinData> itemData = this.itemList;
            final ViewGroup containerView = this.itemsBox;
            Integer txtSize = null;
            boolean liveImage = false;
            int itemSize = 0, imgSize = 0, margins = AppUtil.dp2Px(5);
            // Filter bars (15, 16) and the cover list (bar 5, tab 5) use round selection
            // backgrounds; other lists use bar backgrounds.
            if ( ( (barType == 5) && (tabType == 5) ) ||
                 (barType==16) || (barType==15)
            ) {
                liveImage = true;
            }
            // Filter bars get 60 dp boxes, 40 dp images and a text label; covers 56/50 dp; the
            // rest 52/48 dp.
            if ( (barType == 16) || (barType == 15) ) {
                itemSize = AppUtil.dp2Px(60);
                imgSize = AppUtil.dp2Px(40);
                margins = AppUtil.dp2Px(2);
                txtSize = 1;
            } else if ( (barType==5) && (tabType==5) ) {
                itemSize = AppUtil.dp2Px(56);
                imgSize = AppUtil.dp2Px(50);
                margins = AppUtil.dp2Px(2);
            } else {
                itemSize = AppUtil.dp2Px(52);
                imgSize = AppUtil.dp2Px(48);
            }
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(itemSize, itemSize);
            // Boxes are spaced 5 dp from the left; margins is the image padding, 2 dp for filters
            // and covers and 5 dp otherwise.
            lps.setMargins(AppUtil.dp2Px(5), 0, 0, 0);
            for (int i = 0; i < itemData.size(); i++) {
                MainStrinData d = itemData.get(i);
                final LinearLayout vgItemBox = new LinearLayout(instance);
                vgItemBox.setOrientation(LinearLayout.VERTICAL);
                vgItemBox.setGravity(Gravity.CENTER);
                vgItemBox.setLayoutParams(lps);
                vgItemBox.setClickable(true);
                if (liveImage) {
                    vgItemBox.setBackgroundResource(R.drawable.btn_item_state);
                } else {
                    vgItemBox.setBackgroundResource(R.drawable.btn_itembar_off);
                }
                final boolean circleImg = liveImage;
                vgItemBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showAdIfDue();
                        try {
                            // itemsBox's tag is the selected box; a second tap on it does nothing,
                            // otherwise the highlight moves and makeupView applies the item.
                            ViewGroup lastItmBox = (ViewGroup) containerView.getTag();
                            if (lastItmBox!=null) {
                                if (lastItmBox == vgItemBox) {
                                    return;
                                }   //  if (lastItmBox == vgItemBox)
                                if (circleImg) {
                                    lastItmBox.setBackgroundResource(R.drawable.btn_item_state);
                                } else {
                                    lastItmBox.setBackgroundResource(R.drawable.btn_itembar_off);
                                }   //  if (circleImg)
                            }   //  if (lastItmBox!=null)
                            containerView.setTag(vgItemBox);
                            if (circleImg) {
                                vgItemBox.setBackgroundResource(R.drawable.btn_itemsel);
                            } else {
                                vgItemBox.setBackgroundResource(R.drawable.btn_itembar_on);
                            }   //  if (circleImg)
                            makeupView.applyMakeupData(d);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("error in click:populateItemBar","" );
                        }   //  try ~ catch
                    }   //  public void onClick( )
                });
                // Preselection sets the highlight and the tag without calling applyMakeupData.
                if (curValue == i) {
                    if (circleImg) {
                        vgItemBox.setBackgroundResource(R.drawable.btn_itemsel);
                    } else {
                        vgItemBox.setBackgroundResource(R.drawable.btn_itembar_on);
                    }
                    containerView.setTag(vgItemBox);
                }   //  if (curValue == i)
                LinearLayout.LayoutParams lps2 = new LinearLayout.LayoutParams(imgSize, imgSize);
                ImageView img = new ImageView(instance);
                img.setLayoutParams(lps2);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                img.setPadding(margins, margins, margins, margins);
                // An item with no bitmap whose label is "Color" gets a circle tinted with
                // colorValue; bar 4 (hair) uses the hair-shaped circle.
                if (d.bitmap != null) {
                    img.setImageBitmap(d.bitmap);
                } else if (d.label.equals("Color")) {
                    if (barType == 3) {
                        img.setImageResource(R.drawable.ic_circle_white);
                        img.setColorFilter(new LightingColorFilter(d.colorValue, 1));
                    } else if (barType == 4) {
                        img.setImageResource(R.drawable.ic_circle_hair);
                        img.setColorFilter(new LightingColorFilter(d.colorValue, 1));
                    } else {
                        img.setImageResource(R.drawable.ic_circle_white);
                        img.setColorFilter(new LightingColorFilter(d.colorValue, 1));
                    }
                }   //  if (d.bitmap != null)
                // Each box's tag is its ImageView.
                vgItemBox.setTag(img);
                vgItemBox.addView(img);
                // Only the filter bars set txtSize, so only they show labels under the icons.
                if (txtSize != null) {
                    LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(-2, -2);
                    TextView tv = new TextView(instance);
                    tv.setLayoutParams(lp1);
                    tv.setMaxLines(1);
                    tv.setTextColor(Color.rgb(92, 92, 92));
                    tv.setTextSize(10);
                    tv.setText(d.label);
                    vgItemBox.addView(tv);
                }   //  if (txtSize!=null)
                containerView.addView(vgItemBox);
            }   //  for (int i=0; i<itemData.size(); i++)
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error click fct:populateItemBar","");
        }   //  try ~ catch
    }   //  public void populateItemBar( )

    /**
     * Checks the lock of the share type that belongs to the current mode; any mode other than 1 or
     * 2 returns false.
     */
    public boolean isFeatureLocked() {
        if ( (mode == 2) && ShareMakeUp.isFeaLock(ShareMakeUp.shareTypeCosplay) ) {
            return true;
        }
        if ( (mode == 1) && ShareMakeUp.isFeaLock(ShareMakeUp.shareCounter) ) {
            return true;
        }
        return false;
    }   //  public boolean isFeatureLocked( )

    /**
     * Marks the mode's share type as shared and clears the background of every recorded lock
     * overlay.
     */
    public void markFeatureShared() {
        try {
            if (mode == 2) {
                ShareMakeUp.setShared(ShareMakeUp.shareTypeCosplay);
            } else {
                ShareMakeUp.setShared(ShareMakeUp.shareCounter);
            }
            for (int i = 0; i < this.lockOverlays.size(); i++) {
                (this.lockOverlays.get(i)).setBackgroundDrawable(null);
            }   //  for (int i=0; i<this.lockOverlays.size(); i++)
        } catch (Exception e) {
            e.printStackTrace();
        }   //  try ~ catch
    }   //  public void markFeatureShared( )

    /**
     * Paints the face area of the photo into bitmap, keeping only the pixels where bitmap already
     * has alpha (SRC_IN).
     */
    public void drawFilterPreview(Bitmap bitmap) {
        try {
            Canvas cvs = new Canvas(bitmap);
            Paint p = new Paint();
            p.setFilterBitmap(true);
            p.setStyle(Paint.Style.FILL);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Points 68 and 69 (indices 136 to 139) give the source corners; the area grows by w/8
            // left and right, h/4 up and h/8 down, clamped to the photo. With (100,200) and
            // (300,400): w = h = 200, giving (75,150,325,425), stretched over the whole bitmap.
            int w = (int) (this.faceLandmarks[138] - this.faceLandmarks[136]);
            int h = (int) (this.faceLandmarks[139] - this.faceLandmarks[137]);
            Rect rctSrc = new Rect(Math.max((int) this.faceLandmarks[136] - (w / 8), 0),
                    Math.max((int) this.faceLandmarks[137] - (h / 4), 0),
                    Math.min((w / 8) + (int) this.faceLandmarks[138], this.makeupView.bitmap.getWidth()),
                    Math.min((h / 8) + (int) this.faceLandmarks[139], this.makeupView.bitmap.getHeight()) );
            Rect rctDest = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            cvs.drawBitmap(this.makeupView.bitmap, rctSrc, rctDest, p);
        } catch (Exception e) {
            e.printStackTrace();
        }   //  try ~ catch
    }   //  public void drawFilterPreview( )

    /**
     * Builds the looks list (0) or covers list (2) on a worker thread and appends it to the decor
     * bar. For type 0 it also applies the default look for the current mode and clears that mode's
     * default flag. currentBar ends up pointing at the looks bar, which holds the decor bar.
     */
    public void setFirstFilter(final int filterType) {
        new AsyncTask<Void, Void, Boolean>() {
            List<MainStrinData> filterList = new ArrayList<MainStrinData>();

            @Override
            protected Boolean doInBackground(Void[] params) {
                return buildFilterList(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                showFilterList(result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only the looks list selects the looks tab.
                if (filterType == 0) {

                    selectTab(looksTab);

                    mainBar.invalidate();
                }   //  if (filterType == 0)
                showLoading("Loading");
            }

            protected Boolean buildFilterList(Void... params) {
                try {
                    List<String> filesList = new ArrayList<String>();
                    if (filterType == 0) {
                        if (mode == 1) {
                            MyData.getFolderFiles("ic_youlook_makeup", filesList);
                        } else {
                            MyData.getFolderFiles("ic_youlook_cosplay", filesList);
                        }
                    } else if (filterType == 2) {
                        MyData.getFolderFiles("ic_main_covers", filesList);
                    }   //  if (filterType == 0)
                    for (int i = 0; i < filesList.size(); i++) {
                        String filePath = filesList.get(i);
                        MainStrinData d = new MainStrinData(MainMakeupActivity.this);
                        d.index = i;
                        d.path = filePath;
                        // Only item 0 gets a face preview drawn over its icon.
                        d.bitmap = MyData.getBitmapPath(filePath, 1);
                        if (i == 0) {
                            drawFilterPreview(d.bitmap);
                        }   //  if (i == 0)
                        // Same three-character skip after the slash as the filter labels.
                        String label = filePath.substring(4 + filePath.lastIndexOf('/'));
                        int idx = label.lastIndexOf('.');
                        if (idx > 0) {
                            label = label.substring(0, idx);
                        }
                        d.label = label;
                        // Every item is marked unlocked, so populateFilterBar's lock branch is not
                        // taken for these lists.
                        d.locked = false;
                        this.filterList.add(d);
                    }   //  for (int i=0; i<filesList.size(); i++)
                } catch (Exception e) {
                    e.printStackTrace();
                }   //  try ~ catch
                return true;
            }   //  protected Boolean buildFilterList( )

            protected void showFilterList(Boolean result) {
                super.onPostExecute(result);
                hideLoading();
                // selectedIndex is filterType, so type 0 preselects the first item and type 2 the
                // third.
                populateFilterBar(filterType, this.filterList, filterType);
                youLookBar = (ViewGroup) findViewById(R.id.vYouLookBar);
                detailsButton.setVisibility(View.GONE);
                if (filterType == 0) {
                    if (mode == 1) {
                        // The default looks are Lifetime for makeup and Carnival for cosplay,
                        // applied with index 0.
                        makeupView.loadMakeup(filterType, "youlook_makeup/" + "Lifetime" + ".yol");
                    } else {
                        makeupView.loadCosplayMakeup(filterType, "youlook_cosplay/" + "Carnival" + ".yol");
                    }   //  if (mode == 1) else
                    if (mode == 1) {
                        makeupDefaultFilter = false;
                    } else {
                        cosplayDefaultFilter = false;
                    }
                }   //  if (filterType == 0)
                // currentBar becomes the looks bar for every filter type, so the next tab click
                // hides it.
                currentBar = youLookBar;
                // Looked up once and reused.
                if (decoBar == null) {
                    decoBar = (ViewGroup) findViewById(R.id.vDecoBar);
                }
                decoBar.setVisibility(View.VISIBLE);

                currentBar.setVisibility(View.VISIBLE);

            }   //  protected void showFilterList( )
        }.execute(new Void[0]);
    }   //  public void setFirstFilter( )

    /**
     * Appends one box per entry to vDecoBox; the box is not cleared first, so each call adds to
     * what is there.
     */
    public void populateFilterBar(int barType, List<MainStrinData> itemData, int selectedIndex) {

        if (barType == 0) {
            try {
                int youLookItemSize = AppUtil.dp2Px(62);
                int youLookIconSize = AppUtil.dp2Px(46);
                ViewGroup containerForYouLook = (ViewGroup) findViewById(R.id.vYouLookBox);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // 50 dp boxes with 45 dp icons.
        this.itemSize = AppUtil.dp2Px(50);
        this.itemIconSize = AppUtil.dp2Px(45);
        final ViewGroup containerForDecor = (ViewGroup) findViewById(R.id.vDecoBox);

        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(this.itemSize, this.itemSize);

        int bleedPadding = AppUtil.dp2Px(2);

        lps.setMargins(AppUtil.dp2Px(5), 0, 0, 0);
        for (int i = 0; i < itemData.size(); i++) {
            MainStrinData d = itemData.get(i);
            final LinearLayout vgItemBox = new LinearLayout(instance);
            vgItemBox.setOrientation(LinearLayout.VERTICAL);
            vgItemBox.setGravity(Gravity.CENTER);
            vgItemBox.setLayoutParams(lps);
            vgItemBox.setClickable(true);
            vgItemBox.setBackgroundResource(R.drawable.btn_item_state);


            vgItemBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showAdIfDue();
                    try {
                        // vDecoBox's tag is the selected box; re-tapping it does nothing,
                        // otherwise the highlight moves and FilterSet applies the item for this
                        // barType.
                        ViewGroup lastItmBox = (ViewGroup) containerForDecor.getTag();
                        if (lastItmBox != null) {
                            if (lastItmBox == vgItemBox) {
                                return;
                            }   //  if (lastItmBox == vgItemBox)
                            lastItmBox.setBackgroundResource(R.drawable.btn_item_state);
                        }   //  if (lastItmBox!=null)
                        containerForDecor.setTag(vgItemBox);
                        vgItemBox.setBackgroundResource(R.drawable.btn_itemsel);
                        FilterSet(barType, d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }   //  public void onClick( )
            });
            // Preselection sets the highlight without applying the item, since FilterSet is not
            // called.
            if (selectedIndex == i) {
                containerForDecor.setTag(vgItemBox);
                vgItemBox.setBackgroundResource(R.drawable.btn_itemsel);
            }   //  if (selectedIndex == i)
            LinearLayout.LayoutParams lps2 = new LinearLayout.LayoutParams(this.itemIconSize, this.itemIconSize);
            ImageView img = new ImageView(instance);
            img.setLayoutParams(lps2);
            if (barType>=0) {
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                img.setPadding(0, bleedPadding, 0, bleedPadding);
                img.setImageBitmap(d.bitmap);
            }
            vgItemBox.addView(img);

            // Locked items get a lock overlay, recorded in lockOverlays so markFeatureShared can
            // clear it.
            if (d.locked) {

                RelativeLayout.LayoutParams lpsRelativeParam= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

                RelativeLayout relativeLayout = new RelativeLayout(instance);

                img.setLayoutParams(lps);


                ImageView ivOverlay = new ImageView(instance);
                ivOverlay.setBackgroundResource(R.drawable.bg_item_lock);
                this.lockOverlays.add(ivOverlay);

                relativeLayout.addView(vgItemBox,lpsRelativeParam);

                relativeLayout.addView(ivOverlay,lpsRelativeParam);

                containerForDecor.addView(img);
            } else {

                containerForDecor.addView(vgItemBox);
            }   //  if (d.locked) else


        }   //  for (int i=0; i<itemData.size(); i++)
    }   //  public void populateFilterBar( )

    /**
     * Applies a looks item (loadType 0) or a cover item (2); other types do nothing.
     */
    public void FilterSet(int loadType, MainStrinData mItemData) {
        if (loadType == 0) {
            try {
                detailsButton.setVisibility(View.GONE);


                // A locked item is applied only once the feature is unlocked; otherwise
                // showUnlockPrompt runs.
                if (mItemData.locked && isFeatureLocked()) {
                    Log.e("apply youlook makeup:","locked");
                    showUnlockPrompt();
                } else if (mItemData.index == 0) {
                    Log.e("apply youlook makeup:","plain");
                    makeupView.resetPhoto();
                    makeupView.invalidate();
                } else {
                    if (mode == 1) {
                        Log.e("apply youlook makeup:","makeup");
                        // Look files are found by label, e.g. "youlook_makeup/Lifetime.yol" in
                        // mode 1.
                        makeupView.loadMakeup(mItemData.index, "youlook_makeup/" + mItemData.label + ".yol");
                    } else {
                        makeupView.loadCosplayMakeup(mItemData.index, "youlook_cosplay/" + mItemData.label + ".yol");
                    }   //  if (mode == 1) else
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (loadType == 2) {
            // Cover 0 removes the frame; others load "main_covers/<label>.png" at ratio 1.
            if (mItemData.index == 0) {

                Log.e("setFrameCover::", "null");
                makeupView.setFrameCover(null);

            } else {

                Log.e("setFrameCover::", "not null");
                makeupView.setFrameCover(MyData.getBitmapPath(
                        "main_covers/" + mItemData.label + ".png", 1));
            }
            makeupView.invalidate();
        }
    }   //  public void FilterSet( )

    /**
     * Opens an eye sub-tab by code: 1 eyeliner, 2 eyelash, 3 eyelid, 4 shadow, 5 eyeball; other
     * codes do nothing. Codes 1 and 3 to 5 also frame the tab.
     */
    public void selectEyeSub(int index) {
        if (index == 2) {

            try {
                ViewGroup tab = (ViewGroup) findViewById(R.id.vEtEyelash);
                editBottomBar.setTag(tab);
                subLabel.setText("Eyelash Makeup");
                loadEyeItems(2, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (index == 1) {
            ViewGroup tab = (ViewGroup) findViewById(R.id.vEtEyeline);
            tab.setBackgroundResource(R.drawable.border_barsel);
            editBottomBar.setTag(tab);
            subLabel.setText("Eyeline Makeup");
            loadEyeItems(2, 1);
        } else if (index == 3) {
            ViewGroup tab = (ViewGroup) findViewById(R.id.vEtEyedlid);
            tab.setBackgroundResource(R.drawable.border_barsel);
            editBottomBar.setTag(tab);
            subLabel.setText("Double Eyelid");
            loadEyeItems(2, 3);
        } else if (index == 4) {
            ViewGroup tab = (ViewGroup) findViewById(R.id.vEtEyeshadow);
            tab.setBackgroundResource(R.drawable.border_barsel);
            editBottomBar.setTag(tab);
            subLabel.setText("Eye Shadow");
            loadEyeItems(2, 4);
        } else if (index == 5) {
            ViewGroup tab = (ViewGroup) findViewById(R.id.vEtEyeball);
            tab.setBackgroundResource(R.drawable.border_barsel);
            editBottomBar.setTag(tab);
            subLabel.setText("Eyeball Makeup");
            loadEyeItems(2, 5);
        }
    }

    /**
     * Code 1 records the lipstick tab and loads colours, 3 loads blushers, and other codes do
     * nothing.
     */
    public void selectLipSub(int index) {
        if (index == 1) {

            try {
                ViewGroup tab = (ViewGroup) findViewById(R.id.vEtLipColor);
                editBottomBar.setTag(tab);
                titleLabel.setText("Lipstick");
                loadLipItems(3, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (index == 3) {
            loadLipItems(3, 3);
        }
    }

    /**
     * Codes 1 to 3 frame and record their tab; 4 only changes the label before loading.
     */
    public void selectCosplaySub(int index) {
        if (index == 1) {

            try {
                ViewGroup tab = (ViewGroup) findViewById(R.id.vEtCospEyes);
                tab.setBackgroundResource(R.drawable.border_barsel);
                editBottomBar.setTag(tab);
                subLabel.setText("Eyes Cosplay");
                loadCosplayItems(10, index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (index == 2) {
            ViewGroup tab = (ViewGroup) findViewById(R.id.vEtCospLips);
            tab.setBackgroundResource(R.drawable.border_barsel);
            editBottomBar.setTag(tab);
            subLabel.setText("Lips Cosplay");
            loadCosplayItems(10, index);
        } else if (index == 3) {
            ViewGroup tab = (ViewGroup) findViewById(R.id.vEtCospDraw);
            tab.setBackgroundResource(R.drawable.border_barsel);
            editBottomBar.setTag(tab);
            subLabel.setText("Tattoo Cosplay");
            loadCosplayItems(10, index);
        } else if (index == 4) {
            subLabel.setText("Faceart Cosplay");
            loadCosplayItems(10, index);
        }
    }

    /**
     * Switches from the main screen to the editor for barIndex and opens sub-tab tabIndex, -1
     * meaning the editor's default; exceptions are printed and leave the screen as far as it got.
     */
    public void openEditor(int barIndex, int tabIndex) {
        Log.e("value of i::", "" + barIndex);
        Log.e("value of i2::", "" + tabIndex);
        try {
            mainLayout.setVisibility(View.GONE);
            editorLayout.setVisibility(View.VISIBLE);

            ApplyAnimation.fadeIn(editorLayout, 1200);

            // Every bottom bar and editor control is reset first; the case below shows only what
            // it needs.
            browBar.setVisibility(View.GONE);
            eyesBar.setVisibility(View.GONE);
            lipsBar.setVisibility(View.GONE);
            hairBar.setVisibility(View.GONE);
            jewelBar.setVisibility(View.GONE);
            cosplayEditBar.setVisibility(View.GONE);
            filterBar.setVisibility(View.GONE);
            decorEditBar.setVisibility(View.GONE);
            effectBar.setVisibility(View.GONE);
            rightBar.setVisibility(View.GONE);
            // Cleared because the hair colour list puts a hue gradient behind the slider and
            // removes its track, which is put back here.
            verticalSeekBar.setBackgroundDrawable(null);
            verticalSeekBar.setProgressDrawable(sliderDrawable);
            editBottomBar.setVisibility(View.GONE);
            valueSeekBar.setVisibility(View.GONE);
            subLabel.setVisibility(View.VISIBLE);
            itemsBar.setVisibility(View.GONE);
            keyPointButton.setVisibility(View.GONE);

            // Key-point mode starts off and the button is labelled "Fine tune".
            keyPointButton.setTag("OFF");
            keyPointButton.setText("Fine tune");

            subOkButton.setVisibility(View.VISIBLE);
            subCancelButton.setVisibility(View.VISIBLE);


            ViewGroup tab = (ViewGroup) editBottomBar.getTag();
            // Order: hand makeupView.bitmap to Helpers.nativeSetPhoto, switch the view into edit
            // mode for barIndex, then notify NativeFunc. finishEditing runs the closing calls in
            // turn. Every path that opens the editor ends there: Done, Cancel, vBack1 and the back
            // key.
            Helpers.nativeSetPhoto(makeupView.bitmap, 1);
            makeupView.enterEditMode(barIndex);
            NativeFunc.onStartEditor(barIndex);
            Log.e("start switch::", barIndex + "");


            switch (barIndex) {
                case MainViewForAll.ET_MODE_BROW:

                    titleLabel.setText("Eyebrow");
                    browBar.setVisibility(View.VISIBLE);
                    titleLabel.setTag(browBar);

                    ApplyAnimation.flyIn(browBar, 600, ApplyAnimation.Direction.BOTTOM);


                    // The eyebrow list loads on the first opening of this bar or when tab 1 is
                    // asked for; a later opening with -1 shows the bar with no list, since
                    // finishEditing emptied it.
                    if (!featureEnabled[barIndex] || (tabIndex == 1)) {

                        ViewGroup newTab = (ViewGroup) findViewById(R.id.vEtBrowTexel);
                        editBottomBar.setTag(newTab);
                        subLabel.setText("Eyebrow Makeup");
                        loadBrowItems(1, 1);
                    }
                    featureEnabled[barIndex] = true;
                    break;


                case MainViewForAll.ET_MODE_EYES:

                    titleLabel.setText("Eyes Makeup");
                    eyesBar.setVisibility(View.VISIBLE);
                    titleLabel.setTag(eyesBar);

                    ApplyAnimation.flyIn(eyesBar, 600, ApplyAnimation.Direction.BOTTOM);

                    // A given tab goes through selectEyeSub; -1 loads eyelash only on the first
                    // opening.
                    if (tabIndex != -1) {

                        selectEyeSub(tabIndex);
                    } else {


                        if (!featureEnabled[barIndex]) {

                            ViewGroup newTab = (ViewGroup) findViewById(R.id.vEtEyelash);
                            editBottomBar.setTag(newTab);
                            subLabel.setText("Eyelash Makeup");
                            loadEyeItems(2, 2);
                        }
                        featureEnabled[barIndex] = true;
                    }

                    break;


                case MainViewForAll.ET_MODE_LIPS:

                    titleLabel.setText("Lips Makeup");


                    // Tab 3 is the blusher: no lips bar, the bottom bar shows instead, without sub
                    // OK or Cancel.
                    if (tabIndex != 3) {
                        lipsBar.setVisibility(View.VISIBLE);
                        titleLabel.setTag(lipsBar);
                        ApplyAnimation.flyIn(lipsBar, 600, ApplyAnimation.Direction.BOTTOM);
                    } else {
                        editBottomBar.setVisibility(View.VISIBLE);
                        titleLabel.setText("Blusher Makeup");
                        subLabel.setText("Powder Blush");
                        subOkButton.setVisibility(View.GONE);
                        subCancelButton.setVisibility(View.GONE);


                    }

                    if (tabIndex != -1) {
                        selectLipSub(tabIndex);
                    } else {

                        // The flag is cleared right before the test, so a -1 opening loads the
                        // lipstick colours every time.
                        featureEnabled[barIndex] = false;
                        if (featureEnabled[barIndex] == false) {

                            ViewGroup newTab = (ViewGroup) findViewById(R.id.vEtLipColor);
                            editBottomBar.setTag(newTab);
                            titleLabel.setText("Lipstick");
                            loadLipItems(barIndex, 1);
                        }

                        featureEnabled[barIndex] = true;
                    }


                    break;


                case MainViewForAll.ET_MODE_HAIR:

                    titleLabel.setText("Hair Salon");
                    hairBar.setVisibility(View.VISIBLE);
                    titleLabel.setTag(hairBar);
                    ApplyAnimation.flyIn(hairBar, 600, ApplyAnimation.Direction.BOTTOM);

                    // Same for hair: every opening loads the hair styles.
                    featureEnabled[barIndex] = false;
                    if (!featureEnabled[barIndex]) {

                        ViewGroup newTab = (ViewGroup) findViewById(R.id.vEtHairStyle);
                        editBottomBar.setTag(newTab);
                        loadHairItems(barIndex, 1);
                    }

                    break;


                case MainViewForAll.ET_MODE_ACCESSORIES:

                    // -1 shows the jewelry bar; a tab code goes straight to its list with the
                    // title the caller set.
                    if (tabIndex == -1) {

                        titleLabel.setText("Jewelry Makeup");
                        jewelBar.setVisibility(View.VISIBLE);
                        titleLabel.setTag(jewelBar);
                        ApplyAnimation.flyIn(jewelBar, 600, ApplyAnimation.Direction.BOTTOM);

                        Log.e("Jewelry Makeup","Jewelry Makeup");


                    } else {
                        loadJewelItems(barIndex, tabIndex);
                    }
                    break;


                case MainViewForAll.ET_MODE_COSPLAY:

                    titleLabel.setText("Photo Cosplay");
                    cosplayEditBar.setVisibility(View.VISIBLE);
                    titleLabel.setTag(cosplayEditBar);
                    ApplyAnimation.flyIn(cosplayEditBar, 600, ApplyAnimation.Direction.BOTTOM);

                    // Cosplay shows its bar and loads a list only when a tab is given.
                    if (tabIndex != -1) {
                        selectCosplaySub(tabIndex);
                    }
                    break;


                case MainViewForAll.ET_MODE_COSEFFECT:

                    titleLabel.setText("Cosplay Effect");
                    effectBar.setVisibility(View.VISIBLE);
                    titleLabel.setTag(effectBar);
                    ApplyAnimation.flyIn(effectBar, 600, ApplyAnimation.Direction.BOTTOM);

                    break;

                case MainViewForAll.ET_MODE_FACE:

                    Log.e("Enter in case 15:", "");
                    // Face tools show no bar of their own; a tab other than -1 loads its list,
                    // which may be empty.
                    featureEnabled[barIndex] = true;
                    if (tabIndex != -1) {
                        loadFaceItems(15, tabIndex);
                    }
                    break;


                case MainViewForAll.ET_MODE_BEAUTY:

                    Log.e("Enter in case 16:", "");
                    titleLabel.setText("");

                    // -1 shows the filter bar; a tab loads its list directly with sub OK and
                    // Cancel hidden.
                    if (tabIndex == -1) {
                        filterBar.setVisibility(View.VISIBLE);
                        titleLabel.setTag(filterBar);
                        ApplyAnimation.flyIn(filterBar, 600, ApplyAnimation.Direction.BOTTOM);
                    } else {
                        editBottomBar.setVisibility(View.GONE);
                        subLabel.setText("Choose a Filter to apply");
                        subOkButton.setVisibility(View.GONE);
                        subCancelButton.setVisibility(View.GONE);

                    }
                    if (tabIndex != -1) {
                        loadBeautyFilters(16, tabIndex);
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Eroor in openEditor:",""+e.getMessage());
        }
    }   //  public void openEditor( )

    /**
     * Leaves the editor, commits or discards its changes, and frees the current item list.
     */
    public void finishEditing(boolean accepted) {
        try {
            editorLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
            ApplyAnimation.fadeIn(mainLayout, 1200);
            // commitEdit and NativeFunc.onEndEditor get the same decision, as a boolean and as 1
            // or 0. nativeGetPhoto is called on the photo bitmap only after the editor has ended.
            makeupView.commitEdit(accepted);
            NativeFunc.onEndEditor(accepted ? 1 : 0);
            Helpers.nativeGetPhoto(makeupView.bitmap, 1);

            // Only accepted edits mark the thumbnail stale.
            if (accepted) {
                thumbPending = true;
            }   //  if (accepted)

            // Item views are removed before their bitmaps are recycled, so no ImageView draws a
            // recycled bitmap.
            itemsBox.removeAllViews();
            for (int i = 0; i < itemList.size(); i++) {
                MainStrinData d = itemList.get(i);
                if (d.bitmap != null) {
                    d.bitmap.recycle();
                }
                d.bitmap = null;
            }   //  for (int i=0; i<itemList.size(); i++)
            itemList.clear();

            makeupView.invalidate();
            // Requests a collection after the bitmaps are released.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts calls in the static counter; a call that finds 8 tries an interstitial and resets it
     * to 0, then every call adds 1. From 0 the first ad comes on the ninth call, then every
     * eighth; with checkAds other than "true" the counter still resets.
     */
    public void showAdIfDue() {
        if (counter == 8) {
            if (AdsIds.checkAds.equals("true")) {
                // The ad-wait dialog shows while the ad loads; both load callbacks close it.
                ShowDialog();

                AdRequest adRequest = new AdRequest.Builder().build();

                InterstitialAd.load(MainMakeupActivity.this, intrestialid, adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {

                        mInterstitialAd = interstitialAd;
                        // The ad is shown straight from the load callback; its dismissal leads
                        // nowhere else.
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(MainMakeupActivity.this);
                        }
                        DissMissDialog();

                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        DissMissDialog();
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    }
                });
            }

            counter = 0;
        }
        counter = counter + 1;
    }


    /**
     * The back key follows the same order as vBack1 and is consumed; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (editorLayout.getVisibility() == View.VISIBLE) {
                    finishEditing(false);
                } else if (saveLayout.getVisibility() == View.VISIBLE) {
                    saveLayout.setVisibility(View.GONE);
                } else if (hasEdits) {
                    showSaveDialog();
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives touches that no view consumed; with makeupView at window (0, 120), a touch at y 500
     * reaches it as y 380. The event is shifted in place, so super receives the shifted event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The photo view reads its own coordinates, not the window's.
        int[] at = new int[2];
        makeupView.getLocationInWindow(at);
        event.offsetLocation(-at[0], -at[1]);
        makeupView.handleTouchEvent(event);

        return super.onTouchEvent(event);
    }

    public void releasePhoto() {
        try {
            // The photo view is detached before its bitmap is recycled, so it is never drawn with
            // a recycled bitmap. The bitmap is null afterwards, so anything touching makeupView.bitmap after
            // this sees null.
            photoLayout.removeAllViews();
            if (makeupView.bitmap != null) {
                makeupView.bitmap.recycle();
                makeupView.bitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The photo is released after the framework's own teardown.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();
        releasePhoto();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Starts the system crop action for srcFilePath with output to dstFilePath under request 100;
     * a missing crop activity gives a toast.
     */
    public void startCrop(String srcFilePath, String dstFilePath) {
        try {

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            File f = new File(srcFilePath);
            Uri contentUri = Uri.fromFile(f);
            cropIntent.setDataAndType(contentUri, "image/*");
            File f2 = new File(dstFilePath);
            Uri picUri = Uri.fromFile(f2);
            cropIntent.putExtra("return-data", false);
            cropIntent.putExtra("output", picUri);

            startActivityForResult(cropIntent, 100);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainMakeupActivity.instance, "Whoops - your device doesn't support the crop photo!", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(MainMakeupActivity.instance, "Error occurred", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }   //  public void startCrop( )

    /**
     * Resolves a content URI to a file path through the DATA column of its first row; with no
     * cursor it returns the URI's own path.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }   //  public static String getRealPathFromURI( )

    /**
     * Request 5001: non-OK finishes, a data URI is loaded; 5004 crops the camera snapshot or
     * finishes; 5005 loads the returned "FilePath" extra on OK or reloads selectedUri. Breaking
     * out of the labelled block skips the cropped-photo load at its end.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        Log.e("MainMakeupActivity", "# onActivityResult");
        handled:
        {
            switch (reqCode) {
                case 5001:
                    Log.e("enter in case::","select photo");
                    try {
                        Uri imageUri = data.getData();
                        selectedUri = imageUri;
                        if (resultCode != RESULT_OK) {
                            finish();
                            break handled;
                        }
                        if (imageUri != null) {
                            if (resultCode != RESULT_OK) {
                                path = getRealPathFromURI( getApplicationContext(), selectedUri);
                                Log.e("SelectedFilePath::",""+ path);
                                LoadingLibarary(path, null);
                                break handled;
                            }
                            LoadingLibarary(null, imageUri);
                            break handled;
                        }
                        if (resultCode != RESULT_OK) {
                            path = getRealPathFromURI( getApplicationContext(), selectedUri);
                            Log.e("SelectedFilePath::",""+ path);
                            LoadingLibarary(path, null);
                            break;
                        }
                        LoadingLibarary(null, imageUri);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }   //  try ~ catch
                case 5003:
                    break;
                case 5004:
                    if (resultCode == RESULT_OK) {
                        startCrop(snapPath, cropPath);
                    } else {
                        finish();
                    }
                    break handled;
                case 5005:
                    if (selectedUri != null) {
                        Log.e("Image Path main::",""+ BitmapHelper.getAbsolutePathFromUri( selectedUri ));
                    }
                    if (resultCode == RESULT_OK) {
                        LoadingLibarary( (String) data.getExtras().get("FilePath"), null );
                    } else {
                        LoadingLibarary( null, selectedUri );
                    }
                    break handled;
                default:
                    break handled;
            }
            // reached from 5003 and from 5001 without a data uri: load the cropped photo
            if (resultCode == RESULT_OK) {
                LoadingLibarary(cropPath, null);
            }
        }
        super.onActivityResult(reqCode, resultCode, data);
    }   //  protected void onActivityResult( )

    /**
     * One busyDialog serves every background task: a new call closes the one on screen, so with
     * two tasks running the first to finish closes the dialog for both.
     */
    public void showLoading(String message) {
        try {
            if ((this.busyDialog != null) && (this.busyDialog.isShowing())) {
                this.busyDialog.dismiss();
            }
            this.busyDialog = new Dialog(instance, R.style.myBackgroundStyle);
            this.busyDialog.setContentView(R.layout.load_dialog);
            this.busyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.busyDialog.setCancelable(false);
            this.busyDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   //  public void showLoading( )

    /**
     * Dismisses the last loader created, if any.
     */
    public void hideLoading() {
        if (this.busyDialog != null) {
            this.busyDialog.dismiss();
        }
    }   //  public void hideLoading( )

    /**
     * Called by FilterSet for locked items; the body is empty here.
     */
    protected void showUnlockPrompt() {
    }   //  protected void showUnlockPrompt( )

    /**
     * One entry of an item list: index is its position, colorValue with the label "Color" marks a
     * colour swatch, path names the asset and bitmap is its thumbnail, which the loaders recycle
     * before rebuilding. As an inner class, each entry holds this activity.
     */
    public class MainStrinData {
        public int index;
        public int colorValue;
        public String label;
        public boolean locked;
        public String path;
        public Bitmap bitmap;

        MainStrinData(MainMakeupActivity activity) {
        }
    }


    /**
     * Click listener that does nothing.
     */
    class NoOpClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

}
