/*
 * Runs a photo beauty editor. It takes a photo from the launch intent or from the stored default,
 * decodes it off the UI thread, turns it upright by its EXIF tag, copies its pixels into native
 * slot 0 and hands it to an AllEditorView. The main bar opens one sub-bar at a time, and each tool
 * button calls openEditMode. That method stores the current bitmap in native slot 1, starts the
 * native editor for a mode number and loads that mode's tiles through loadModeItems and
 * buildItemViews. Done and Cancel both end in saveBackFunction, which ends the native edit and, on
 * cancel, copies slot 1 back into the bitmap. Saving writes a PNG, asks the media scanner to index
 * it, and then moves to a share screen or the share chooser. Most taps also pass through
 * maybeShowAd, which loads an interstitial on every ninth call.
 */
package com.welbedex.beautyandbesticamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.welbedex.AdsIds;
import com.sellelia.makeup.instaface.ApplyAnimation;
import com.sellelia.makeup.instaface.libapi.BitmapHelper;
import com.sellelia.makeup.instaface.libapi.MyData;
import com.sellelia.makeup.instaface.libapi.SysHelper;
import com.prinotra.android.BestieCam.NativeFunc;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Mainactivity extends Activity {
	
	
	 /**
	  * Counts maybeShowAd calls since the last ad slot. It starts at 0 for each new activity and
	  * climbs to 8 before it resets.
	  */
	 int adCounter;
	
	/**
	 * Parts of a document id split on ':', written by resolveImagePath. Index 0 picks the storage
	 * volume or media type, and index 1 is the relative path or the row id.
	 */
	private String[] splitParts;
	/**
	 * These static flags are set to false in onCreate and to true on the save and discard paths.
	 * This class only writes them and never reads them.
	 */
	public static boolean MainMakeupbackAds=false;
	public static boolean MainMakeupdistroyedads=false;
	/**
	 * Static, so it outlives this activity within the process. Only the first photo loaded runs
	 * runFirstBeautyPass, and every later load, including one in a new activity, only runs
	 * startFaceDetection.
	 */
	public static boolean firstLoad = true;
	/**
	 * Set in onCreate and used as the Context for the editor view, dialogs, toasts and loading
	 * indicators. A newer instance of the activity replaces it.
	 */
	public static Mainactivity instance = null;
	
	/**
	 * photoUri is where the photo came from. resolveImagePath turns it into photoPath, a file path
	 * that loadPhoto decodes with BitmapFactory.decodeFile and reads EXIF from.
	 */
	private String photoPath;
	private Uri photoUri;
	/**
	 * mainLayout and editLayout are shown one at a time: openEditMode hides the first and shows
	 * the second, and saveBackFunction does the reverse. While saveLayout is visible, onTouchEvent
	 * stops passing touches to the editor.
	 */
	private ViewGroup photoLayout, mainLayout, editLayout, saveLayout;
	private ViewGroup topBar, mainBar, imageBar;
	private ViewGroup beautyBar,etTopBar, itemsBar, stickerBar;
	private ViewGroup filterBar,decorBar;
	/**
	 * Holds the tiles built by buildItemViews. Its tag is the highlighted tile, or null when none
	 * is highlighted.
	 */
	private ViewGroup itemsBox;
	private AllEditorView editorView = null;

	private ImageView autoRetouchIcon = null;
	private ImageButton extraButton = null;
	private ImageButton extraButton2 = null;
	private GridView quickGrid = null;

	private TextView titleText,valueText,messageText, quickTitle = null;
	/**
	 * Tiles of the current mode. Each owns a thumbnail bitmap, which loadModeItems and
	 * saveBackFunction recycle before clearing the list.
	 */
	private List<EditOption> items = new ArrayList<EditOption>();
	/**
	 * Sticker paths for the quick grid. showStickerPanel fills this list on a worker thread, and
	 * the grid's click handler reads it by position.
	 */
	private List<String> quickPaths = new ArrayList<String>();
	private EffectOnline quickAdapter = null;

	private SeekBar mainSeekBar;

	private boolean useRawThumb;
	private Dialog loadDialog;
	
	/**
	 * highlightColor marks an open bar, normalColor an idle icon or label, and lightColor a
	 * disabled extra button. Each is applied as the multiplier of a LightingColorFilter with an
	 * add of 1.
	 */
	private final int highlightColor = Color.rgb(252, 104, 114);
	private final int normalColor = Color.rgb(72, 72, 72);
	private final int lightColor = Color.rgb(145, 145, 145);
	/**
	 * Set to true when a text or sticker is placed and after Done. Set back to false after a
	 * successful save.
	 */
	private boolean hasEdits = false;
	/**
	 * savedName is built once from the clock and reused on every later save. savedPath is saveDir
	 * plus savedName and is what the share actions and the next screen receive. ResetClickListener
	 * nulls both.
	 */
	public String savedPath = null;
	public String savedName = null;
	public boolean isEditing = false;

	/**
	 * These are matched as switch cases in onActivityResult. That compiles only because they are
	 * final fields with constant initializers, so they must stay that way.
	 */
	public final int requestPick = 5001;
	public final int requestAsset = 5002;
	public final int requestText = 5003;
	public final int requestExtra = 5004;

	// State
	public int currentMode = -1; // -1: no editor mode running
	private boolean shareTextPending = true;
	
	// Save Layout
	private String comment = "";
	
	/**
	 * The interstitial unit id is read from AdsIds in onCreate. mInterstitialAd holds the last
	 * interstitial that loaded.
	 */
	String intrestialid;
	InterstitialAd mInterstitialAd;

	/**
	 * NativeFunc.facialDetect fills facePoints and its result becomes faceCount. drawEditedOnto
	 * reads facePoints[0..3] as the left, top, right and bottom of the first face.
	 */
	private int faceCount = 0;
	private float[] facePoints = new float[20]; // 4 point x 5 face
	
	/**
	 * Called instead of opening the locked filter mode. It is empty here, so a tap on a locked
	 * filter does nothing beyond the ad counter.
	 */
	protected void onFeatureLocked() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymakeup_acttivity);
		// The static flags keep their values from an earlier instance, so each new activity clears
		// them.
		MainMakeupdistroyedads=false;
		MainMakeupbackAds=false;
		
		AdsIds.LoadBannerAll(this,AdsIds.banner);
		intrestialid=AdsIds.admobInterstialForMakeup;

		// instance must be set before initViews, which builds the AllEditorView with it, and
		// before any async load that shows a loading dialog on it.
		instance = this;
		initViews();
		
		loadRawFile.changeAppBrightness(instance, 0.60f);
		
		try{
			Intent starterIntent = getIntent();
			// getExtras() returns null when the intent carries no extras. The NullPointerException
			// that follows is caught below, and then no photo is loaded at all.
			String temp = (String) starterIntent.getExtras().get("Mode");
			// Mode EXTERNAL means the photo arrives as the intent's data uri. Any other mode, or
			// EXTERNAL without a uri, loads the photo stored in MyData.
			if(temp!=null && temp.equals("EXTERNAL")){
				Uri uri = starterIntent.getData();
				if(uri!=null) {
					// The uri is resolved to a file path as a picked photo's is.
					photoUri = uri;
					resolveImagePath();
					loadPhoto(photoPath, uri);
				} else
					loadDefaultImage(requestPick);
			}
			else{
				loadDefaultImage(requestPick);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Looks up the layouts, attaches the editor view to photoLayout and wires every bar. The bind
	 * calls must come after editorView exists because they call its setters, starting with
	 * setHintView.
	 */
	public void initViews() {
		photoLayout = (ViewGroup) findViewById(R.id.photoLayout);
		mainLayout = (ViewGroup) findViewById(R.id.mainLayout);
		editLayout = (ViewGroup) findViewById(R.id.editLayout);
		saveLayout = (ViewGroup) findViewById(R.id.saveLayout);
		topBar = (ViewGroup) findViewById(R.id.vTopBar);
		mainBar = (ViewGroup) findViewById(R.id.vMainBar);
		beautyBar = (ViewGroup) findViewById(R.id.vBeautyBar);
		imageBar = (ViewGroup) findViewById(R.id.vImageBar);
		decorBar = (ViewGroup) findViewById(R.id.vDecorBar);
		filterBar = (ViewGroup) findViewById(R.id.vFilterBar);
		

		// EditorView - Focus animImages
		editorView = new AllEditorView(instance);
		// Three star images are decoded from resources and handed to the editor for its animation.
		editorView.setAnimBitmaps(new Bitmap[] {
				BitmapFactory.decodeResource(getResources(),R.drawable.star2_blue),
				BitmapFactory.decodeResource(getResources(),R.drawable.star2_red),
				BitmapFactory.decodeResource(getResources(),R.drawable.star2_yellow) });
		editorView.setEtMode(0);
		// EditorListener's two callbacks are empty, so the editor's update and completion events
		// cause no action in this activity.
		editorView.setListener(new EditorListener(this));
		// The editor fills photoLayout and is pinned to its top.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(	ViewGroup.LayoutParams.MATCH_PARENT,	ViewGroup.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		photoLayout.addView(editorView,lp);
		
		ViewGroup vBack = (ViewGroup) findViewById(R.id.vBack);		
		vBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Inside an edit mode, back counts as Cancel. If the save layout is up,
						// back closes it. Otherwise back asks whether to save. onKeyDown gives the
						// hardware back key the same three cases.
						if (editLayout.getVisibility() == View.VISIBLE) {
							saveBackFunction(false);
						}
						else if (saveLayout.getVisibility() == View.VISIBLE) {
							saveLayout.setVisibility(View.GONE);
						}else {
							if (hasEdits) {
								showSaveDialog();
							} else {
								showSaveDialog();
							}
						}
					}
		});

		ImageButton btShare = (ImageButton) findViewById(R.id.btShare);
		btShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share saves first with action 1. onSaved then opens the system share chooser
				// with the saved file.
				maybeShowAd();
				savePhoto(1);
			}
		});

		ImageButton btSave = (ImageButton) findViewById(R.id.btSave);
		btSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Action 0 saves, shows the loading dialog while an interstitial loads, and then
				// moves to the share screen.
				maybeShowAd();
				MainMakeupdistroyedads=true;
				savePhoto(0);
			}
		});

		final Button button = (Button) findViewById(R.id.btCompare);
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				// While pressed, the view draws native slot 0, the pixels loaded by initNative. On
				// release it goes back to slot 1, the current working image. Returning true
				// consumes ACTION_DOWN, which is what lets ACTION_UP reach this listener.
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					button.setBackgroundResource(R.drawable.btn_round_on);
					editorView.setSkipDraw(true);
					setCompareMode(0);
				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					button.setBackgroundResource(R.drawable.btn_round_off);
					editorView.setSkipDraw(false);
					setCompareMode(1);
				}
				return true;
			}
		});
		
		
		bindEditBar();
		bindMainBar();
		bindBeautyButtons();
		bindImageButtons(); 
		bindDecorButtons(); 
		bindFilterButtons();
		bindSaveButtons();
		setupQuickGrid();
	}

	/**
	 * Wires the edit-mode bars: a compare button, two extra buttons whose meaning is set per mode,
	 * the value seek bar, and Cancel and Done.
	 */
	public void bindEditBar() {
		// EditingTopbar
		etTopBar = (ViewGroup) findViewById(R.id.vEtTopBar);
		titleText = (TextView) findViewById(R.id.tvEtTitle);
		itemsBar = (ViewGroup) findViewById(R.id.vItemsBar);
		itemsBox = (ViewGroup) findViewById(R.id.vItemsBox);
		stickerBar = (ViewGroup) findViewById(R.id.vStickerBar);
		valueText = (TextView) findViewById(R.id.tvShowVal);
		messageText = (TextView) findViewById(R.id.tvShowMsg);
		editorView.setHintView((ImageView) findViewById(R.id.ivEtHint));

		// MiddleBar
		final Button button = (Button) findViewById(R.id.btEtCompare);
		// Press shows native slot 0, as the main compare does. Release reads slot 2 here, where
		// the main-bar compare reads slot 1, the image as it stood when the mode opened.
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if (me.getAction() == MotionEvent.ACTION_DOWN) {
					button.setBackgroundResource(R.drawable.btn_round_on);
					editorView.setSkipDraw(true);
					setCompareMode(0);
				} else if (me.getAction() == MotionEvent.ACTION_UP) {
					button.setBackgroundResource(R.drawable.btn_round_off);
					editorView.setSkipDraw(false);
					setCompareMode(2);
				}
				return true;
			}
		});

		extraButton = (ImageButton) findViewById(R.id.btEtExtra);
		extraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				// The index 1 or 2 passed to onExtraButton is the same index that setExtraButton
				// uses to style this button.
				editorView.onExtraButton(1);
			}
		});
		extraButton2 = (ImageButton) findViewById(R.id.btEtExtra2);
		extraButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				editorView.onExtraButton(2);
			}
		});

		// ColorButton
		extraButton.setColorFilter(new LightingColorFilter(normalColor, 1));
		// Both extra buttons start in the idle colour. loadModeItems later shows and restyles them
		// per mode.
		extraButton2.setColorFilter(new LightingColorFilter(normalColor, 1));

		// MainSeekBar
		mainSeekBar = (SeekBar) findViewById(R.id.sbMainVal);
		mainSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int var = seekBar.getProgress();
				valueText.setVisibility(View.GONE);
				editorView.onSeekStop(var);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Only drags by the user reach the editor. setProgress calls made in code report
				// fromUser false, so they change the bar without calling onSeekChange. The value
				// label shows during a drag and is hidden in onStopTrackingTouch, which also
				// passes the final value to onSeekStop.
				if (fromUser) {
					valueText.setText("" + progress);
					valueText.setVisibility(View.VISIBLE);
					editorView.onSeekChange(progress);
				}
			}
		});

		// Bottombar
		ImageButton btCancel = (ImageButton) findViewById(R.id.btEtCancel);
		// Cancel and Done are small listener classes holding this activity, both ending in
		// saveBackFunction.
		btCancel.setOnClickListener(new CancelClickListener(this));
		ImageButton btOK = (ImageButton) findViewById(R.id.btEtDone);
		btOK.setOnClickListener(new DoneClickListener(this));
	}

	/**
	 * Pairs each sub-bar with its icon and label through view tags, then gives each main-bar entry
	 * a toggle. A second tap on the same entry closes its bar, and a tap on a different entry
	 * closes the old bar first. loadPhoto and ResetClickListener rely on the same tag chain.
	 */
	public void bindMainBar() {
		// Functionbar
		ImageView ivImage = (ImageView) findViewById(R.id.ivMbEdit);
		TextView tvTitle = (TextView) findViewById(R.id.tvMbEdit);
		// Tag chain for the edit entry: imageBar's tag is its icon and the icon's tag is its
		// label.
		imageBar.setTag(ivImage);
		ivImage.setTag(tvTitle);

		ImageView ivPretty = (ImageView) findViewById(R.id.ivMbBeauty);
		TextView tvPretty = (TextView) findViewById(R.id.tvMbBeauty);
		beautyBar.setTag(ivPretty);
		ivPretty.setTag(tvPretty);

		ImageView ivDecor = (ImageView) findViewById(R.id.ivMbDecor);
		TextView tvDecor = (TextView) findViewById(R.id.tvMbDecor);
		decorBar.setTag(ivDecor);
		ivDecor.setTag(tvDecor);

		ImageView ivFilter = (ImageView) findViewById(R.id.ivMbFilter);
		TextView tvFilter = (TextView) findViewById(R.id.tvMbFilter);
		filterBar.setTag(ivFilter);
		ivFilter.setTag(tvFilter);

		// On/Off - beatybar, effectsbar, extrabar, ...
		findViewById(R.id.vMbEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				// mainBar's tag holds the sub-bar that is open, or null. Each sub-bar's tag is its
				// icon and each icon's tag is its label, which is how the previously open bar is
				// un-highlighted here and in ResetClickListener. bindMainBar sets up this chain.
				ViewGroup oldContain = (ViewGroup) mainBar.getTag();
				if (oldContain == imageBar) { // hide
					imageBar.setVisibility(View.GONE);
					ivImage.setColorFilter(new LightingColorFilter(normalColor,	1));
					tvTitle.setTextColor(normalColor);
					mainBar.setTag(null);
				} else { // show + hide Tag
					// Hide oldContain 
					if (oldContain != null) {
						oldContain.setVisibility(View.GONE);
						ImageView oivTag = (ImageView) oldContain.getTag();
						oivTag.setColorFilter(new LightingColorFilter(normalColor, 1));
						TextView otvTag = (TextView) oivTag.getTag();
						otvTag.setTextColor(normalColor);
					}
					// Show New oldContain
					imageBar.setVisibility(View.VISIBLE);
					ivImage.setColorFilter(new LightingColorFilter(highlightColor, 1));
					tvTitle.setTextColor(highlightColor);
					mainBar.setTag(imageBar);
				}
			}
		});

		// Same toggle as the edit entry, applied to beautyBar. mainBar's tag is read before any
		// change, so closing the old bar and opening the new one happen in one tap.
		findViewById(R.id.vMbBeauty).setOnClickListener(new View.OnClickListener() { // BeautyBar
					@Override
					public void onClick(View v) {
						maybeShowAd();
						ViewGroup oldView = (ViewGroup) mainBar.getTag();
						if (oldView == beautyBar) { // hide
							beautyBar.setVisibility(View.GONE);
							ivPretty.setColorFilter(new LightingColorFilter(normalColor, 1));
							tvPretty.setTextColor(normalColor);
							mainBar.setTag(null);
						} else { // show + hide Tag
							if (oldView != null) {
								oldView.setVisibility(View.GONE);
								ImageView oIv = (ImageView) oldView.getTag();
								oIv.setColorFilter(new LightingColorFilter(normalColor, 1));
								TextView oTv = (TextView) oIv.getTag();
								oTv.setTextColor(normalColor);
							}
							// Show Change
							beautyBar.setVisibility(View.VISIBLE);
							ivPretty.setColorFilter(new LightingColorFilter(highlightColor, 1));
							tvPretty.setTextColor(highlightColor);
							mainBar.setTag(beautyBar);
						}
					}
		});

		findViewById(R.id.vMbDecor).setOnClickListener(new View.OnClickListener() { // DecorBar
					@Override
					public void onClick(View v) {
						maybeShowAd();
						ViewGroup oldView = (ViewGroup) mainBar.getTag();
						if (oldView == decorBar) { // hide
							decorBar.setVisibility(View.GONE);
							ivDecor.setColorFilter(	new LightingColorFilter(normalColor, 1));
							tvDecor.setTextColor(normalColor);
							mainBar.setTag(null);
						} else { // show + hide Tag
							if (oldView != null) {
								oldView.setVisibility(View.GONE);
								ImageView oIv = (ImageView) oldView.getTag();
								oIv.setColorFilter(new LightingColorFilter(normalColor, 1));
								TextView oTv = (TextView) oIv.getTag();
								oTv.setTextColor(normalColor);
							}
							// Show
							decorBar.setVisibility(View.VISIBLE);
							ivDecor.setColorFilter(new LightingColorFilter(highlightColor, 1));
							tvDecor.setTextColor(highlightColor);
							mainBar.setTag(decorBar);
						}
					}
		});

		findViewById(R.id.vMbFilter).setOnClickListener(new View.OnClickListener() { // FilterBar
					@Override
					public void onClick(View v) {
						maybeShowAd();
						ViewGroup oldContain = (ViewGroup) mainBar.getTag();
						if (oldContain == filterBar) { // hide
							filterBar.setVisibility(View.GONE);
							ivFilter.setColorFilter(new LightingColorFilter(normalColor, 1));
							tvFilter.setTextColor(normalColor);
							mainBar.setTag(null);
						} else { // show + hide
							if (oldContain != null) {
								oldContain.setVisibility(View.GONE);
								ImageView oIv = (ImageView) oldContain.getTag();
								oIv.setColorFilter(new LightingColorFilter(normalColor, 1));
								TextView oTv = (TextView) oIv.getTag();
								oTv.setTextColor(normalColor);
							}
							// Show New oldContain
							filterBar.setVisibility(View.VISIBLE);
							ivFilter.setColorFilter(new LightingColorFilter(highlightColor, 1));
							tvFilter.setTextColor(highlightColor);
							mainBar.setTag(filterBar);
						}
					}
			});

		// ColorFilter
		ivImage.setColorFilter(new LightingColorFilter(normalColor, 1));
		// All four icons start unhighlighted. loadPhoto later highlights the beauty entry once a
		// photo is in.
		ivPretty.setColorFilter(new LightingColorFilter(normalColor, 1));
		ivDecor.setColorFilter(new LightingColorFilter(normalColor, 1));
		ivFilter.setColorFilter(new LightingColorFilter(normalColor, 1));
	}

	/**
	 * Wires the save layout: back, start over, home, a comment field and the share targets, most
	 * of which use savedPath.
	 */
	public void bindSaveButtons() {
		ImageButton ibBack = (ImageButton) findViewById(R.id.btSvBack);
		ibBack.setOnClickListener(new HideSaveListener(this));

		ImageButton ibBeauty = (ImageButton) findViewById(R.id.btSvBeauty);

		// The beauty button on the save layout starts over. ResetClickListener clears the saved
		// name, resets the editor and reloads the default photo.
		ibBeauty.setOnClickListener(new ResetClickListener(this));
		
		ImageButton ibHome = (ImageButton) findViewById(R.id.btSvHome);
		ibHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				maybeShowAd();
				// The editor is reset before the activity finishes.
				editorView.resetEditor();
				finish();
			}
		});

		final EditText etComment = (EditText) findViewById(R.id.etSvComment);
		etComment.setText(comment);

		Button btFacebook = (Button) findViewById(R.id.btSvFacebook);
		btFacebook.setVisibility(View.VISIBLE);
		btFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a connection, this only records the comment and clears shareTextPending. An
				// empty field falls back to the app_share_msg string. Without a connection it
				// shows a toast.
				if (SysHelper.hasInternet()) {
					try {
						comment = etComment.getText().toString();
						if (comment.length() <= 0)
							comment = loadRawFile	.getStringRS(R.string.app_share_msg);
						shareTextPending = false;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else
					Toast.makeText(instance, "No Internet connection!",	Toast.LENGTH_LONG).show();					
			}
		});

		final Button btGooglePlus = (Button) findViewById(R.id.btSvGPlus);
		btGooglePlus.setVisibility(View.GONE);

		Button btInstagram = (Button) findViewById(R.id.btSvInsta);
		btInstagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// savedPath is null until a save has succeeded, so sharing from here expects an
				// earlier save.
				SysHelper.shareToInstagram(instance, savedPath);
			}
		});

		Button btShmore = (Button) findViewById(R.id.btSvShmore);
		btShmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysHelper.sharePhotoChooser(instance, savedPath);
			}
		});
	}

	/**
	 * The beauty buttons open modes 20 to 26 with -1 as the extra, so no tile is preselected.
	 */
	public void bindBeautyButtons() {
		// Quick function
		autoRetouchIcon = (ImageView) findViewById(R.id.ivBbAutoRet);
		findViewById(R.id.vBbAutoRet).setOnClickListener(new View.OnClickListener() { // AutoRetouch
						@Override
						public void onClick(View v) {
							maybeShowAd();
							openEditMode(20, -1);
						}
		});
		// The auto retouch icon gets its own purple tint instead of normalColor.
		autoRetouchIcon.setColorFilter(new LightingColorFilter(Color.parseColor("#9051db"), 1));

		findViewById(R.id.vBbSmooth).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(21, -1);
			}
		});
		findViewById(R.id.vBbWhiten).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(22, -1);
			}
		});
		findViewById(R.id.vBbReshape).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(23, -1);
			}
		});

		findViewById(R.id.vBbSlim).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(24, -1);
			}
		});
		findViewById(R.id.vBbBlemish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(25, -1);
			}
		});

		View vBbTaller = findViewById(R.id.vBbTaller);
		vBbTaller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(26, -1);
			}
		});
		
		// Gives the taller button the normal background at bind time. markShared sets the same
		// background again later.
		vBbTaller.setBackgroundResource(R.drawable.b_all_btn);
			}

	/**
	 * The image buttons open modes 1 to 5 and 7 to 9. Crop preselects tile 1 and focus preselects
	 * tile 0. The others pass -1.
	 */
	public void bindImageButtons() {
		
		findViewById(R.id.vImCrop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				// The second argument becomes the extra in loadModeItems, and buildItemViews
				// highlights the tile whose index equals it.
				openEditMode(1, 1);
			}
		});
		
		findViewById(R.id.vImRotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(2, -1);
			}
		});
		
		findViewById(R.id.vImAdjust).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(3, -1);
			}
		});
		
		findViewById(R.id.vImExposure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(4, -1);
			}
		});

		findViewById(R.id.vImFocus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(5, 0);
			}
		});

		findViewById(R.id.vImSplash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(7, -1);
			}
		});
		findViewById(R.id.vImWhiten).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(8, -1);
			}
		});
		findViewById(R.id.vImBlur).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(9, -1);
			}
		});
	}

	/**
	 * The decor buttons open modes 45, 42, 50, 43 and 40 with no preselected tile. The text and
	 * draw entries only advance the ad counter.
	 */
	public void bindDecorButtons(){
		findViewById(R.id.vDcFunFace).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(45, -1);
			}
		});

		findViewById(R.id.vDcFrame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(42, -1);
			}
		});

		findViewById(R.id.vDcFrmXmas).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(50, -1);
			}
		});

		findViewById(R.id.vDcFlare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(43, -1);
			}
		});

		findViewById(R.id.vDcSticker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(40, -1);
			}
		});

		findViewById(R.id.vDcText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
			}
		});

		findViewById(R.id.vDcDraw).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
			}
		});
	}	
		
	/**
	 * The filter buttons open modes 60, 61 and 62, each with tile 0 preselected. That tile is the
	 * one drawEditedOnto turns into a preview of the photo.
	 */
	public void bindFilterButtons() {
		findViewById(R.id.vFbSweet).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(60, 0);
			}
		});

		findViewById(R.id.vFbSpark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				openEditMode(61, 0);
			}
		});
		
		View vFbInsta = findViewById(R.id.vFbInsta);
		vFbInsta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				maybeShowAd();
				// When shareUtil reports spareCount as locked, the tap goes to onFeatureLocked
				// instead of mode 62.
				if (shareUtil.isFeaLock(shareUtil.spareCount)) 
					onFeatureLocked();
				else
					openEditMode(62, 0);
			}
		});
		// The lock state picks the button background only once, at bind time. markShared switches
		// it to the unlocked look afterwards.
		if (shareUtil.isFeaLock(shareUtil.spareCount))
			vFbInsta.setBackgroundResource(R.drawable.btn_lock_state);
		else
			vFbInsta.setBackgroundResource(R.drawable.b_all_btn);
	}
	
	// #########################################
	// ALL FUNCTIONS
	// #########################################
	
	public void runFirstBeautyPass(final Bitmap bitmap) {
		// Runs only for the first photo in the process. A worker thread detects faces and applies
		// the automatic retouch natively. The UI thread then gives the face points to the editor
		// and enters mode 20 through applyMode.
		Log.debug("Mainactivity", "# doBeautyFirstLaunch... ");
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadRawFile.showLoading(instance);
			}
			@Override
			protected Integer doInBackground(Void params[]) {
				return detectFaces(params);
			}
			@Override
			protected void onPostExecute(Integer faces) {
				applyFaces(faces);
			}
			protected Integer detectFaces(Void params[]) {
				try {
					// facialDetect takes no bitmap. It works on the pixels loaded into the native
					// side, which loadPhoto's worker thread did through initNative before this
					// task ran. It looks for at most 5 faces.
					faceCount = NativeFunc.facialDetect(facePoints, 5);
					// Mode 20 is started, the retouch runs on the bitmap argument, and the mode is
					// ended with 1, the value saveBackFunction passes on commit.
					NativeFunc.onStartEditor(20);
					BeautyImage.nativeAutoRetouch(bitmap, 2, BeautyImage.autoStrength);
					NativeFunc.onEndEditor(1);
					return faceCount;
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception counts as zero faces, so the editor is given no face points.
					return 0;
				}
			}
			protected void applyFaces(Integer faceCount) {
				super.onPostExecute(faceCount);
				loadRawFile.hideLoading();
				if (faceCount.intValue() > 0) {
					// This reads the field faceCount, which detectFaces set to the same value as
					// the argument.
					editorView.setFacePoints(Mainactivity.this.faceCount, facePoints);
				} else {
					editorView.setFacePoints(0, null);
				}
					editorView.applyMode(20); 
					mainLayout.invalidate();
			}
		}.execute(new Void[0]);
	}
	
// ----- setCompareMode -----
	public void setCompareMode(final int mode) {
		// Posting to the UI thread lets any thread call this. The slot given by mode overwrites
		// editorView.photoBitmap, and then the view redraws.
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					Mainactivity.getBitmapPixel(Mainactivity.this.editorView.photoBitmap, mode);
					Mainactivity.this.editorView.invalidate();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
		
	// ----- markShared -----
	public void markShared() {
		// Records the share for shareUtil.spareCount and gives the taller and Insta filter buttons
		// their unlocked background. Any failure is printed and the backgrounds may stay as they
		// were.
		try {
			shareUtil.setShared(shareUtil.spareCount);
			findViewById(R.id.vBbTaller).setBackgroundResource(R.drawable.b_all_btn);
			findViewById(R.id.vFbInsta).setBackgroundResource(R.drawable.b_all_btn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----- getMainProgress -----
	public int getMainProgress() {
		return this.mainSeekBar.getProgress();
	}

	// ----- setMainProgress -----
	public void setMainProgress(int progress) {
		// setMainProgress also shows the bar, unlike a plain setProgress on it.
		this.mainSeekBar.setProgress(progress);
		this.mainSeekBar.setVisibility(View.VISIBLE);
	}

	// ----- setExtraButton -----
	public void setExtraButton(int index, boolean enabled) {
		// Index 1 picks extraButton and any other value picks extraButton2. Enabled uses the dark
		// tint with a pressable background, and disabled uses the light tint with a flat
		// background.
		ImageButton button = index == 1 ? this.extraButton : this.extraButton2;
		if (enabled) {
			button.setColorFilter(new LightingColorFilter(this.normalColor, 1));
			button.setBackgroundResource(R.drawable.light_btn_state);
		} else {
			button.setColorFilter(new LightingColorFilter(this.lightColor, 1));
			button.setBackgroundResource(R.drawable.light_btn);
		}
	}

	// ----- showMainSeek -----
	public void showMainSeek(boolean visible) {
		if (visible) {
			this.mainSeekBar.setVisibility(View.VISIBLE);
		} else {
			this.mainSeekBar.setVisibility(View.GONE);
		}
	}

	// ----- showMessage -----
	public void showMessage(String message) {
		this.messageText.setText(message);
		// The message text fades out over 1200 ms.
		ApplyAnimation.fadeOut(this.messageText, 1200);
	}

	// ----- loadDefaultImage -----
	public void loadDefaultImage(int requestCode) {
		try {
			// requestCode is ignored. The photo always comes from MyData.photoPath and
			// MyData.MainUri.
			loadPhoto(MyData.photoPath, MyData.MainUri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// ----- drawEditedOnto -----
	public void drawEditedOnto(Bitmap target) {
		// Turns target into a preview thumbnail by painting the editor's photo over it. SRC_IN
		// keeps target's alpha and replaces its colour, so only opaque thumbnail pixels show the
		// photo. target must be mutable, since Canvas throws otherwise; that throw is caught and
		// target is left as it was.
		try {
			Canvas canvas = new Canvas(target);
			Paint paint = new Paint();
			paint.setFilterBitmap(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			Rect src = new Rect(0, 0, this.editorView.photoBitmap.getWidth(), this.editorView.photoBitmap.getHeight());
			// With a face found, only the first face's box is drawn and scaled to fill target. For
			// example, points 100, 150, 300, 350 give a 200 by 200 source area stretched over a
			// 120 by 120 thumbnail.
			if (this.faceCount > 0) {
				src.set((int) this.facePoints[0], (int) this.facePoints[1], (int) this.facePoints[2],(int) this.facePoints[3]);
			}

			Rect dst = new Rect(0, 0, target.getWidth(), target.getHeight());
			canvas.drawBitmap(this.editorView.photoBitmap, src, dst, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// ----- loadModeItems -----
	public void loadModeItems(final int cmd, final int extra) {
		// Rebuilds the tile list for mode cmd on a worker thread. Then, on the UI thread, it
		// builds the tile views, sets the seek bar and extra buttons, and calls setModeParams.
		// extra is either the tile to preselect or, for stickers, the group to open.
		Log.debug("Mainactivity", "# doInitSubItems... ");
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Tile views are removed before the worker recycles their bitmaps, so no visible
				// view is left drawing a recycled bitmap. The seek bar stays hidden unless the
				// mode shows it again.
				Mainactivity.this.itemsBox.removeAllViews();
				Mainactivity.this.mainSeekBar.setVisibility(View.GONE);
				loadRawFile.showLoading(Mainactivity.instance);
			}
			
			@Override
			protected Boolean doInBackground(Void params[]) {
				return loadItemsInBackground(params); 
			}
			
			@Override
			protected void onPostExecute(Boolean success) {
				onItemsLoaded(success);
			}
			
			protected Boolean loadItemsInBackground(Void params[]) {
				int index = 0;
				// index only advances when the body succeeds. Old thumbnails are recycled before
				// the list is cleared, since each tile owns its bitmap.
				while (index < Mainactivity.this.items.size()) {
					try {
						EditOption item = items.get(index);
						if (item.bitmap != null) {
							item.bitmap.recycle();
						}
						item.bitmap = null;
						index = index + 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Mainactivity.this.items.clear();
				List<String> files = new ArrayList<String>();
				// Each mode reads a named asset folder. A cmd with no branch leaves files empty,
				// which gives no tiles, and onItemsLoaded then skips buildItemViews.
				if (cmd == 20) {
					loadFromRaw.getFolderFiles("beauty_retouch_ics", files);
				} else if ((cmd == 21) || 
						(cmd == 22) ||
						(cmd == 24) || 
						(cmd == 23) || 
						(cmd == 25) || 
						(cmd == 26) || 
						(cmd == 4) || 
						(cmd == 8) || 
						(cmd == 9) || 
						(cmd == 7)) {
					loadFromRaw.getFolderFiles("beauty_help_ics", files);
				} else if (cmd == 1) {
					loadFromRaw.getFolderFiles("image_crop_ics", files);
				} else if (cmd == 2) {
					loadFromRaw.getFolderFiles("image_rotate_ics", files);
				} else if (cmd == 3) {
					loadFromRaw.getFolderFiles("image_adjust_ics", files);
				} else if (cmd == 5) {
					loadFromRaw.getFolderFiles("image_focus_ics", files);
				} else if (cmd == 60) {
					loadFromRaw.getFolderFiles("texfilter_beauty1_ics", files);
				} else if (cmd == 61) {
					loadFromRaw.getFolderFiles("texfilter_beauty2_ics", files);
				} else if (cmd == 62) {
					loadFromRaw.getFolderFiles("texfilter_insta_ics", files);
				} else if (cmd == 40) {
					loadFromRaw.getFolderFiles("decor_stickers", files);
				} else if (cmd == 45) {
					loadFromRaw.getFolderFiles("decor_funface", files);
				} else if (cmd == 42) {
					loadFromRaw.getFolderFiles("decor_frames", files);
				} else if (cmd == 50) {
					loadFromRaw.getFolderFiles("decor_frames_xmas", files);
				} else if (cmd == 43) {
					loadFromRaw.getFolderFiles("decor_scenes", files);
				}

				// One tile per file, in the order loadFromRaw returns them. The id is the
				// position, so it lines up with the extra index used for preselection.
				for (int i = 0; i < files.size(); i++) {
					String path = files.get(i);
					EditOption item = new EditOption(Mainactivity.this);
					item.id = i;
					item.path = path;
					item.bitmap = loadFromRaw.getBitmapPath(item.path,
							(i == 0) && (Mainactivity.this.useRawThumb) ? 1 : 0);
					
					// Draw effected thumb
					if (i == 0) {
						// Only the first tile of a filter mode or of auto retouch gets the photo
						// painted in, as a preview of that effect.
						if (AllEditorView.isModeFilter(cmd) || (cmd == 20)) {
							drawEditedOnto(item.bitmap);
						}
					}

					// The title is the file name without its folder and extension, minus a
					// two-character prefix and dash. For example, "beauty_help_ics/03-Smooth.png"
					// becomes "03-Smooth" and then "Smooth". A name whose only dot is at position
					// 0 keeps that dot.
					String name = path.substring(path.lastIndexOf('/') + 1);
					int extPos = name.lastIndexOf('.');
					if (extPos > 0)
						item.title = name.substring(0, extPos);
					else
						item.title = name;
					if ((item.title.length() > 2) && (item.title.charAt(2) == '-'))
						item.title = item.title.substring(3);
					Mainactivity.this.items.add(item);
				}
				// The background step always reports success. Per-item errors are only printed.
				return true;
			}

			protected void onItemsLoaded(Boolean success) {
				super.onPostExecute(success);
				loadRawFile.hideLoading();
				// With no items no tiles are built, but the seek bar, extra buttons and
				// setModeParams still run for the mode.
				if (Mainactivity.this.items.size() > 0) {
					buildItemViews(cmd, extra);
				}
				// Every mode starts at 50, but the bar stays hidden from onPreExecute. Only
				// branches that call setMainProgress show it, some with another value.
				Mainactivity.this.mainSeekBar.setProgress(50);

				// These modes show the bar starting at 2.
				if ((cmd == 21) || (cmd == 22) || (cmd == 23) || (cmd == 26) || (cmd == 4)) {
					setMainProgress(2);
				} else if (cmd == 24) { // Slimming
					// Slimming uses extraButton as an undo button, shown but styled as disabled at
					// first.
					extraButton.setVisibility(View.VISIBLE);
					extraButton.setImageResource(R.drawable.app_beauty_bttn_undo);
					setExtraButton(1, false);
				} else if (cmd == 25) {
					// Blemish removal starts the bar at 60 and puts a disabled undo on
					// extraButton2.
					setMainProgress(60);
					extraButton2.setVisibility(View.VISIBLE);
					extraButton2.setImageResource(R.drawable.app_beauty_bttn_undo);
					setExtraButton(2, false);
				} else if ((cmd == 5) || (cmd == 7)) {
					// Focus and splash get an enabled swap button on extraButton2 and the bar at
					// 50.
					setMainProgress(50);
					extraButton2.setVisibility(View.VISIBLE);
					extraButton2.setImageResource(R.drawable.app_beauty_bttn_swap);
					setExtraButton(2, true);
				} else if ((cmd == 8) || (cmd == 9)
						|| (cmd == 43)) {
					// Whitening, blurring and flare show the bar at 50 with no extra buttons.
					setMainProgress(50);
				} else if ((cmd == 40) || (cmd == 45)) {
					// Stickers and fun faces open the quick panel for group extra. The decor
					// buttons pass -1, so the panel stays closed until a group is chosen.
					if (extra >= 0) showStickerPanel(extra);	
				} 
				// setModeParams runs last, after the item views exist, so any selection the editor
				// makes on start has tiles to reflect.
				editorView.setModeParams(cmd, extra);
			}
		}.execute(new Void[0]);
	}

	// ----- buildItemViews -----
	public void buildItemViews(int cmd, int extra) {
		// Adds one tile per item to itemsBox: a horizontal container with the thumbnail and, in
		// most modes, the title under a one-line limit.
		try {
			int iconH = loadRawFile.dp2Px(55.0F);
			int iconS = loadRawFile.dp2Px(35.0F);
			int iconW;
			boolean flagText;
			// Frames, Christmas frames and flare get fixed 55 dp wide tiles with 45 dp icons and
			// no title. Filter modes get 60 dp high tiles with 40 dp icons. Every other mode wraps
			// its width at 55 dp high with 35 dp icons.
			if ((cmd == 42) || (cmd == 50) || (cmd == 43)) {
				iconW = loadRawFile.dp2Px(55.0F);
				iconS = loadRawFile.dp2Px(45.0F);
				flagText = false;
			} else {
				if (AllEditorView.isModeFilter(cmd)) {
					iconH = loadRawFile.dp2Px(60.0F);
					iconS = loadRawFile.dp2Px(40.0F);
				}
				iconW = ViewGroup.LayoutParams.WRAP_CONTENT;
				flagText = true;
			}

			// In these modes the tiles act as plain buttons. They get a pressable background,
			// never keep a highlight, and every tap goes straight to applyOption.
			boolean notSelected = (cmd == 2)
					|| (cmd == 4)
					|| (cmd == 7)
					|| (cmd == 8)
					|| (cmd == 9)
					|| (cmd == 21)
					|| (cmd == 22)
					|| (cmd == 24)
					|| (cmd == 23)
					|| (cmd == 25)
					|| (cmd == 26);
			// For stickers and fun faces, tapping the highlighted tile again removes the highlight
			// but still passes the item to the editor. In other modes a second tap on the same
			// tile returns before applyOption.
			boolean reselect = (cmd == 40)
					|| (cmd == 45);

			// All containers share one LayoutParams object and 10 dp side padding.
			int iconP = loadRawFile.dp2Px(10.0F);
			LinearLayout.LayoutParams lpContain = new LinearLayout.LayoutParams(iconW, iconH);

			for (int i = 0; i < items.size(); i++) {
				final EditOption item = items.get(i);
				final LinearLayout linearLayout = new LinearLayout(instance); // Contain
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.setLayoutParams(lpContain);
				linearLayout.setPadding(iconP, 0, iconP, 0);
				linearLayout.setClickable(true);
				if (notSelected) {
					linearLayout.setBackgroundResource(R.drawable.b_all_btn);
				}
				linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						maybeShowAd();
						try {
							// For stickers: the first tap on tile A highlights it and sets it as
							// the tag. A second tap on A clears the highlight and the tag without
							// re-highlighting, because oldContain equals A. A third tap finds the
							// tag null and highlights A again. applyOption runs on all three taps.
							if (!notSelected) {
								ViewGroup oldContain = (ViewGroup) itemsBox.getTag();
								if (oldContain != null) {
									if ((oldContain == linearLayout)&& (!reselect)) {
										return;
									}
									oldContain.setBackgroundDrawable(null);
									itemsBox.setTag(null);
								}
								// Show
								if (oldContain != linearLayout) {
									itemsBox.setTag(linearLayout);
									linearLayout.setBackgroundResource(R.drawable.icon_selected);
								}
							}
							 editorView.applyOption(item);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

				// Preselection only highlights the tile and sets the tag. It does not call
				// applyOption. An extra of -1 matches no index.
				if (extra == i) {
					linearLayout.setBackgroundResource(R.drawable.icon_selected);
					itemsBox.setTag(linearLayout);
				}

				LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(	iconS, iconS);
				ImageView imageView = new ImageView(instance); // icon
				imageView.setLayoutParams(lpImage);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				// Frame tiles after the first sit on decore_btn_bg. Every other icon gets 2 dp
				// padding instead.
				if ((i > 0) && (cmd == 42))
					imageView.setBackgroundResource(R.drawable.decore_btn_bg);
				else {
					int imagePadding = loadRawFile.dp2Px(2.0F);
					imageView.setPadding(imagePadding, imagePadding, imagePadding,	imagePadding);
				}
				// A thumbnail that failed to load leaves the icon empty, but the tile still works.
				if (item.bitmap != null) {
					imageView.setImageBitmap(item.bitmap);
				}
				linearLayout.addView(imageView);

				if (flagText) {
					LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,	ViewGroup.LayoutParams.WRAP_CONTENT);
					TextView textView = new TextView(instance);
					textView.setLayoutParams(lpText);
					textView.setMaxLines(1);
					textView.setTextColor(normalColor);
					textView.setTextSize(11.0f);
					textView.setText(item.title);
					linearLayout.addView(textView);
				}
				itemsBox.addView(linearLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the quick sticker grid. A tap looks up quickPaths at that position and passes the
	 * path to editorView.selectPath, so the adapter and the list must stay in the same order.
	 */
	public void setupQuickGrid() {
		try {
			this.quickAdapter = new EffectOnline(instance);
			this.quickTitle = (TextView) findViewById(R.id.tvQckTitle);
			this.quickGrid = (GridView) findViewById(R.id.vQckGrid);
			this.quickGrid.setAdapter(this.quickAdapter);
			this.quickGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
					Mainactivity.this.maybeShowAd();
					try {
						String path = Mainactivity.this.quickPaths.get(position);
						Log.debug("Mainactivity", "Item path: " + path);
						Mainactivity.this.editorView.selectPath(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// set height quickgrid layout 
			ViewGroup.LayoutParams gridParams = this.quickGrid.getLayoutParams();
			gridParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			// The grid is two and a half item heights plus 20 dp. For example, with an item size
			// of 100 and dp2Px(20) returning 40, it is 290 high.
			gridParams.height = (int) (this.quickAdapter.getItemSize() * 2.5F	+ loadRawFile.dp2Px(20.0F));
			this.quickGrid.setLayoutParams(gridParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// showStickerPanel(#Quickbar)
	public void showStickerPanel(final int group) {
		// A group of -1 only toggles the panel's visibility with a 500 ms slide. Any other group
		// loads that group's paths in the background and then slides the panel in with its title.
		if (group != -1) {
			(new AsyncTask<Void, Void, Boolean>() {
				String title = "";
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					loadRawFile.showLoading(Mainactivity.instance);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					return loadQuickInBackground(params);
				}

				@Override
				protected void onPostExecute(Boolean success) {
					onQuickLoaded(success);
				}

				protected Boolean loadQuickInBackground(Void... params) {
					try {
						quickPaths.clear();
						// The folder depends on currentMode, so openEditMode must have set it. An
						// unknown mode or group leaves quickPaths empty and the title blank, and
						// the panel opens empty.
						if (currentMode == 40) {
							if (group == 0) {
								this.title = "Lovely Stickers";
								loadFromRaw.getFolderFiles("sticker_lovely", quickPaths);
							} else if (group == 1) {
								this.title = "Hand Stickers";
								loadFromRaw.getFolderFiles("sticker_hand", quickPaths);
							} else if (group == 2) {
								this.title = "Funny Stickers";
								loadFromRaw.getFolderFiles("sticker_funny",	quickPaths);
							}
						} else if (currentMode == 45) {
							if (group == 0) {
								this.title = "Face Funny";
								loadFromRaw.getFolderFiles("funface_animal", quickPaths);
							} else if (group == 1) {
								this.title = "Face Masks";
								loadFromRaw.getFolderFiles("funface_mask", quickPaths);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				protected void onQuickLoaded(Boolean success) {
					super.onPostExecute(success);
					loadRawFile.hideLoading();
					// This runs on the UI thread after the worker has finished filling quickPaths,
					// so the adapter gets the complete list.
					quickAdapter.setItems(quickPaths, 4);
					stickerBar.setVisibility(View.VISIBLE);
					ApplyAnimation.flyIn(stickerBar, 500L, ApplyAnimation.Direction.BOTTOM);
					quickTitle.setText(this.title);
				}
			}).execute(new Void[0]);
		} else if (this.stickerBar.getVisibility() == View.VISIBLE) {
			// The panel is marked gone before the fly-out animation starts.
			this.stickerBar.setVisibility(View.GONE);
			ApplyAnimation.flyOut(this.stickerBar, 500L, ApplyAnimation.Direction.BOTTOM);
		} else {
			this.stickerBar.setVisibility(View.VISIBLE);
			ApplyAnimation.flyIn(this.stickerBar, 500L, ApplyAnimation.Direction.BOTTOM);
		}

	}

	/**
	 * Flattens the editor's content into photoBitmap with drawToBitmap, then writes it as PNG when
	 * format is 1 and as JPEG otherwise. Afterwards it reloads native slot 1 into photoBitmap. It
	 * returns false on any failure, including running out of memory.
	 */
	public boolean saveImageFile(String path, int format) {
		try {
			editorView.drawToBitmap();
			if (format == 1) {
				BitmapHelper.saveBitmapPNG(editorView.photoBitmap, path);
			} else {
				BitmapHelper.saveBitmapJPG(editorView.photoBitmap, path);
			}
			Mainactivity.getBitmapPixel(editorView.photoBitmap, 1);
			hasEdits = false;
			return true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs on the UI thread. It asks the media scanner to index path, and when insert is true and
	 * no content uri exists yet for the file, it also inserts the file into MediaStore images.
	 * savePhoto passes false, so it only scans.
	 */
	private void scanAndInsert(final String path, final boolean insert) {
		instance.runOnUiThread(new Runnable() {
			public void run() {
				try {
					MediaScannerConnection.scanFile(Mainactivity.this.getApplicationContext(),
							new String[]{path}, null,
							null);
					if (insert && !BitmapHelper.isExistContentUri(Mainactivity.instance, new File(path))) {
						MediaStore.Images.Media.insertImage(Mainactivity.this.getContentResolver(),
								path, "", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	// ####### Dialog
	// ----- showSaveDialog -----
	public void showSaveDialog() {
		// Offers four choices. Close and Cancel only dismiss. Yes saves as the Save button does.
		// No resets the editor and finishes the activity through nextView.
		final Dialog dialog = new Dialog(this, R.style.myBackgroundStyle);
		dialog.setContentView(R.layout.app_dialog);
		// Touching outside does not dismiss it, so the user must pick a button.
		dialog.setCanceledOnTouchOutside(false);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
		tvTitle.setText("Save change?");

		ImageView imageView = (ImageView) dialog.findViewById(R.id.ivIcon);
		imageView.setImageResource(R.drawable.btn_save);

		TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
		tvMessage.setText(" Do you want to save the changes? ");
		Button btClose = (Button) dialog.findViewById(R.id.btClose);
		btClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btOK = (Button) dialog.findViewById(R.id.btOK);
		btOK.setText("Yes");
		btOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				MainMakeupdistroyedads=true;
				savePhoto(0);
			}
		});


		Button btNo = (Button) dialog.findViewById(R.id.btNo);
		btNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editorView.resetEditor();
				dialog.dismiss();
				MainMakeupdistroyedads=true;
				MainMakeupbackAds=true;
				nextView();
			}
		});

		Button btCancel = (Button) dialog.findViewById(R.id.btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Renders text with a font from assets into a bitmap and places it as a sticker. fontName is a
	 * path in assets, which onActivityResult builds as "fonts/" plus the chosen name. A null
	 * bitmap places nothing and leaves hasEdits as it was.
	 */
	public void addTextSticker(String text, String fontName,int color, boolean shadow) {
		Bitmap bitmap;
		try {
			bitmap = BitmapHelper.text2Bitmap(text, Typeface.createFromAsset(instance.getAssets(), fontName),	color, shadow);
			if (bitmap != null) {
				editorView.stickerLayout.setBitmap(bitmap, text);
				hasEdits = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(instance, "Error occurred", Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Paths starting with SysHelper.filePrefix are decoded from the file system, and all others
	 * are loaded through loadFromRaw. Both decode with flag 1.
	 */
	public void loadStickerFromPath(String filePath) {
		try {
			Bitmap bitmap; // sticker
			if (filePath.startsWith(SysHelper.filePrefix))
				bitmap = BitmapHelper.decodeBitmapFromFile(filePath, 1);
			else
				bitmap = loadFromRaw.getBitmapPath(filePath, 1);
			if (bitmap != null) {
				editorView.stickerLayout.setBitmap(bitmap, filePath);
				hasEdits = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(instance, "Error occurred", Toast.LENGTH_LONG).show();
		}
	}

	public void loadPhoto(final String filePath, final Uri uri) {
		// Decodes on a worker thread and copies the pixels into native slot 0 with initNative. On
		// the UI thread it then opens the beauty bar, hands the bitmap to the editor and starts
		// face detection.
		Log.debug("Mainactivity", "# doLoadNewPhoto  filePath = " + filePath);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadRawFile.showLoading(Mainactivity.instance);
			}
			@Override
			protected Bitmap doInBackground(Void params[]) {
				return decodeInBackground(params);
			}
			@Override
			protected void onPostExecute(Bitmap bitmap) {
				onImageLoaded(bitmap);
			}
			protected Bitmap decodeInBackground(Void... params) {
				try {
					// A null path or a file that cannot be decoded gives null here. That skips
					// rotation and native setup and ends in the error toast.
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					// The photo is turned upright as its EXIF orientation says.
					int rotate = getExifRotation(getApplicationContext(), uri, filePath);
					if (bitmap != null && rotate != 0)
						bitmap = BitmapHelper.getRotate(bitmap, rotate);
					// BitmapHelper.bitmap is assigned even when decoding failed, so it can be null
					// before setddata is called.
					BitmapHelper.bitmap = bitmap;
					editorView.setddata();
					if (bitmap != null) {
						try {
							// initNative runs here, before the UI thread sees the bitmap, so
							// native slot 0 is ready for the compare buttons and for face
							// detection.
							initNative(bitmap);
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			protected void onImageLoaded(Bitmap loadBitmap) {
				super.onPostExecute(loadBitmap);
				loadRawFile.hideLoading();
				if (loadBitmap != null) {
					// The size message is shown only to users who are not gold.
					if (!StaterActivity.isGold()) {
						String msg = String.format("Image W=%d, H=%d",	loadBitmap.getWidth(), loadBitmap.getHeight());
						Log.showMsg(msg);
					}
					// Opens the beauty bar as if its main-bar entry had been tapped. Because
					// mainBar's tag is set, the next tap on that entry closes it.
					ImageView ivPretty = (ImageView) findViewById(R.id.ivMbBeauty);
					TextView tvPretty = (TextView) findViewById(R.id.tvMbBeauty);
					beautyBar.setVisibility(View.VISIBLE);
					ivPretty.setColorFilter(new LightingColorFilter(highlightColor,	1));
					tvPretty.setTextColor(highlightColor);
					mainBar.setTag(beautyBar);
					ApplyAnimation.flyIn(beautyBar, 500L, ApplyAnimation.Direction.BOTTOM);
					editorView.setPhotoBitmap(loadBitmap);
					// Rotate by 90 degrees four times
					Bitmap rotated = BitmapHelper.getRotate(editorView.photoBitmap, 90f);
					editorView.setPhotoBitmap(rotated);
					rotated = BitmapHelper.getRotate(editorView.photoBitmap, 90f);
					editorView.setPhotoBitmap(rotated);
					rotated = BitmapHelper.getRotate(editorView.photoBitmap, 90f);
					editorView.setPhotoBitmap(rotated);
					rotated = BitmapHelper.getRotate(editorView.photoBitmap, 90f);
					editorView.setPhotoBitmap(rotated);
					// Face detection in both branches reads the native pixels that initNative
					// loaded in the worker.
					if (firstLoad) {
						runFirstBeautyPass(loadBitmap);
						firstLoad = false;
					} else {
						startFaceDetection(loadBitmap);
					}
				} else {
					Toast.makeText(instance, "Error occurred!", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(new Void[0]);
	}

	public void startFaceDetection(final Bitmap bitmap) {
		// Runs on a plain thread with no loading dialog. The editor can already be in use when the
		// face points arrive.
		Log.debug("Mainactivity", "# doThreadFaceDetection... ");
		(new Thread() {
			public void run() {
				try {
					// setFacePoints is called from this worker thread, not the UI thread.
					faceCount = NativeFunc.facialDetect(facePoints, 5);
					if (faceCount > 0) {
						editorView.setFacePoints(faceCount, facePoints);						
					} else {
						editorView.setFacePoints(0, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	

	// #########################################
	// NATIVE FUNCTIONS
	// #########################################

	// ----- initNative -----
	public static void initNative(Bitmap bitmap) {
		// Sizes the native buffers to the bitmap and copies it in row by row, reusing one
		// width-long array. For example, a 1080 by 1440 photo takes 1440 setRowPixels calls of
		// 1080 ints each.
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			NativeFunc.init(width, height);
			int[] row = new int[width];
			for (int y = 0; y < height; y++) {
				bitmap.getPixels(row, 0, width, 0, y, width, 1);
				NativeFunc.setRowPixels(0, y, row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----- setBitmapPixel -----
	public static void setBitmapPixel(Bitmap bitmap, int flag) {
		// Same row copy as initNative, into the slot given by flag, without re-initialising the
		// native side. The bitmap must match the size passed to NativeFunc.init.
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] row = new int[width];
			for (int y = 0; y < height; y++) {
				bitmap.getPixels(row, 0, width, 0, y, width, 1);
				NativeFunc.setRowPixels(flag, y, row);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ----- getBitmapPixel -----
	public static void getBitmapPixel(Bitmap bitmap, int flag) {
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] row = new int[w];
			// Reads the native pixel slot back into the bitmap one row at a time. Slot 0 is the
			// one initNative fills; openEditMode stores the bitmap in slot 1 before
			// each edit. setPixels needs a mutable bitmap, and any exception is only printed,
			// which leaves the bitmap partly overwritten.
			for (int y = 0; y < h; y++) {
				NativeFunc.getRowPixels(flag, y, row);
				bitmap.setPixels(row, 0, w, 0, y, w, 1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	// ##########

	public void savePhoto(final int action) {
		// Saves on a worker thread. In onSaved, action 0 goes to the share screen through an
		// interstitial, 1 opens the share chooser, and 2 shows a toast and resets the editor.
		Log.debug("Mainactivity", "# procSaveSharePhoto... ");
		(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadRawFile.showLoading(Mainactivity.instance);
			}
			@Override
			protected Boolean doInBackground(Void params[]) {
				return saveInBackground(params);
			}
			@Override
			protected void onPostExecute(Boolean success) {
				onSaved(success);
			}
			protected Boolean saveInBackground(Void... params) {
				try {
					if (savedName == null) {
						// HH is the 24-hour field, so the name is "Photo_" followed by 12 digits
						// and ".png". savedName is reused once set, so later saves overwrite the
						// same file until ResetClickListener clears it.
						SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss'.png'");
						savedName = ("Photo_" + formatter.format(new Date()));
					}
					// saveDir is joined to the name with no separator added, so it must already
					// end with one.
					savedPath = (StaterActivity.saveDir + savedName);
					// Format 1 writes PNG, which matches the .png name.
					return saveImageFile(savedPath, 1);
				} catch (Exception ex) {
					ex.printStackTrace();
					return false;
				}
			}
			protected void onSaved(Boolean success) {
				super.onPostExecute(success);
				loadRawFile.hideLoading();
				if (success.booleanValue()) { // Saved
					hasEdits = false;
					editorView.invalidate();
					// The file is only scanned, not inserted. The insert branch of scanAndInsert
					// is not used here.
					scanAndInsert(savedPath, false);
					if (action == 0) {
						MainMakeupdistroyedads=true;
						// The loading dialog stays up until the ad loads or fails.
						// sendNextactivity runs right away if loading fails, and otherwise when
						// the shown ad is dismissed or fails to show.
						ShowDialog();
						AdRequest adRequest = new AdRequest.Builder().build();
				        InterstitialAd.load(Mainactivity.this, intrestialid, adRequest,new InterstitialAdLoadCallback() {
							@Override
							public void onAdLoaded(InterstitialAd interstitialAd) {
								mInterstitialAd=interstitialAd;
								if(mInterstitialAd!=null)
								{
									mInterstitialAd.show(Mainactivity.this);
								}
								DissMissDialog();
								interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
									@Override
									public void onAdShowedFullScreenContent() {

									}
									@Override
									public void onAdDismissedFullScreenContent() {
										sendNextactivity();
									}

									@Override
									public void onAdFailedToShowFullScreenContent(AdError adError) {
										mInterstitialAd = null;
										sendNextactivity();
									}
								});
							  }

							@Override
							public void onAdFailedToLoad(LoadAdError loadAdError) {
								DissMissDialog();
								sendNextactivity();
							}
						});
					} else if (action == 1) {
						SysHelper.sharePhotoChooser(instance, savedPath);
					} else if (action == 2) {
						Toast.makeText(instance, "Saved Successfully", Toast.LENGTH_LONG).show();
						editorView.resetEditor();	
					}
				} else
					Toast.makeText(instance, "Error occurred",	Toast.LENGTH_LONG).show();
			}
		}).execute(new Void[0]);
	}
	/**
	 * Passes savedPath under the key "imageVie" to ShareAcivity and finishes this activity, so
	 * going back from there does not return here.
	 */
	public void sendNextactivity() {
		Toast.makeText(getApplicationContext(),"Saved Successfully",Toast.LENGTH_SHORT).show();
		Intent sh=new Intent(getApplicationContext(),ShareAcivity.class);
		sh.putExtra("imageVie",savedPath);
		startActivity(sh);
		finish();
	}


	/**
	 * Any dialog still showing is dismissed first, so only one exists at a time. It cannot be
	 * cancelled with back, only by DissMissDialog.
	 */
	public void ShowDialog() {
		try {
			if (loadDialog != null && loadDialog.isShowing())
				loadDialog.dismiss();
			loadDialog = new Dialog(this, R.style.myBackgroundStyle);
			loadDialog.setContentView(R.layout.load_dialog);
			loadDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			loadDialog.setCancelable(false);
			loadDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing if no dialog has been created yet.
	 */
	public void DissMissDialog() {
		if (loadDialog != null)
			loadDialog.dismiss();
	}
	// Shows an interstitial on every ninth call
	public void maybeShowAd() {
		// adCounter counts 0 to 8, so with a fresh activity the ninth call loads the ad. The counter
		// resets even when ads are turned off, so a skipped slot is not retried on the next call.
		if (adCounter == 8) {
			// The ad loads only when AdsIds.checkAds is the string "true". It shows as soon as it
			// loads, on top of whatever the tap has already started, since the caller goes on
			// without waiting.
			if (AdsIds.checkAds.equals("true")) {
				ShowDialog();
				AdRequest adRequest = new AdRequest.Builder().build();
				InterstitialAd.load(Mainactivity.this, intrestialid, adRequest,new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd interstitialAd) {
						mInterstitialAd=interstitialAd;
						if(mInterstitialAd!=null)
						{
							mInterstitialAd.show(Mainactivity.this);
						}
						DissMissDialog();
						interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdShowedFullScreenContent() {
							}

							@Override
							public void onAdDismissedFullScreenContent() {
							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								mInterstitialAd = null;
							}
						});
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						DissMissDialog();
					}
				});

			}
			adCounter = 0;
		}
		else
		{
			adCounter++;
		}
	}



	// #########################################
	// MAIN ACTIVITY - EVENTS
	// #########################################
	
	// ----- openEditMode -----
		public void openEditMode(final int cmd, final int par) {
			// Switches to the edit layout for mode cmd: the extra buttons and sticker panel are
			// hidden, and the native editor is started. par is handed through to loadModeItems as
			// the tile to preselect or the sticker group.
			try {
				currentMode = cmd;
				mainLayout.setVisibility(View.GONE);
				editLayout.setVisibility(View.VISIBLE);
				ApplyAnimation.fadeIn(editLayout, 1200);

				extraButton.setVisibility(View.GONE);
				extraButton2.setVisibility(View.GONE);
				stickerBar.setVisibility(View.GONE);

				// Slot 1 must be written before the native editor starts. Cancel restores the
				// bitmap from it, and the main compare button shows it on release.
				setBitmapPixel(editorView.photoBitmap, 1); // Set initial bitmap
				NativeFunc.onStartEditor(cmd);

				// Each listed mode sets its title and loads its tiles. An unlisted cmd still
				// switches layouts and starts the native editor, but keeps the previous title and
				// loads no tiles.
				if (cmd == 1) {
					titleText.setText("Image Crop");
					loadModeItems(cmd, par);
				} else if (cmd == 2) {
					titleText.setText("Image Rotate/Flip");
					loadModeItems(cmd, par);
				} else if (cmd == 3) {
					titleText.setText("Image Adjust");
					loadModeItems(cmd, par);
				} else if (cmd == 4) {
					titleText.setText("Image Exposure");
					loadModeItems(cmd, par);
				} else if (cmd == 5) {
					titleText.setText("Image Focus");
					loadModeItems(cmd, par);
				} else if (cmd == 7) {
					titleText.setText("Image Splash");
					loadModeItems(cmd, par);
				} else if (cmd == 8) {
					titleText.setText("Image Whiten");
					loadModeItems(cmd, par);
				} else if (cmd == 9) {
					titleText.setText("Image Blurring");
					loadModeItems(cmd, par);
				} else if (cmd == 60) {
					titleText.setText("Bestie Filters");
					loadModeItems(cmd, par);
				} else if (cmd == 61) {
					titleText.setText("Galaxy Filters");
					loadModeItems(cmd, par);
				} else if (cmd == 62) {
					titleText.setText("Fantasy Filters");
					loadModeItems(cmd, par);
				} else if (cmd == 20) {
					titleText.setText("Auto Beauty Retouch");
					loadModeItems(cmd, par);
				} else if (cmd == 21) {
					titleText.setText("Beauty Smooth");
					loadModeItems(cmd, par);
				} else if (cmd == 22) {
					titleText.setText("Beauty Whitening");
					loadModeItems(cmd, par);
				} else if (cmd == 24) {
					titleText.setText("Beauty Slimming");
					loadModeItems(cmd, par);
				} else if (cmd == 23) {
					titleText.setText("Face Reshape");
					loadModeItems(cmd, par);
				} else if (cmd == 25) {
					titleText.setText("Blemish Removal");
					loadModeItems(cmd, par);
				} else if (cmd == 26) {
					titleText.setText("Shape Leg - Taller");
					loadModeItems(cmd, par);
				} else if (cmd == 40) {
					titleText.setText("Sticker Decoration");
					loadModeItems(cmd, par);
				} else if (cmd == 45) {
					titleText.setText("Funny Face");
					loadModeItems(cmd, par);
				} else if (cmd == 42) {
					titleText.setText("Frame Decoration");
					loadModeItems(cmd, par);
				} else if (cmd == 50) {
					titleText.setText("Christmas Frame");
					loadModeItems(cmd, par);
				} else if (cmd == 43) {
					titleText.setText("Flare Decoration");
					loadModeItems(cmd, par);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	
		/**
		 * Leaves edit mode. With bCommit true the edit is kept, and with false the bitmap is
		 * restored from slot 1. In both cases the tiles are removed, their thumbnails recycled and
		 * the list emptied.
		 */
		public void saveBackFunction(boolean bCommit) {
			try {
				isEditing = false;
				editLayout.setVisibility(View.GONE);
				mainLayout.setVisibility(View.VISIBLE);
				ApplyAnimation.fadeIn(mainLayout, 1200);
				// setEditing runs before the native end call and before the slot 1 restore, so the
				// editor view settles its own state first.
				editorView.setEditing(bCommit);

				// For modes 26, 2 and 1 the native end call is skipped. The other modes get
				// onEndEditor with 1 on commit and 0 on cancel.
				boolean isDynamic = (currentMode == 26)
						|| (currentMode == 2)
						|| (currentMode == 1);
				if (!isDynamic)
					NativeFunc.onEndEditor(bCommit ? 1 : 0);

				// On cancel the pixels stored when the mode opened are copied back into
				// photoBitmap. On commit photoBitmap keeps the edited pixels.
				if (!bCommit)
					getBitmapPixel(editorView.photoBitmap, 1);
				currentMode = -1; // No mode running
				// Common
				itemsBox.removeAllViews();
				// Views are removed before their bitmaps are recycled, so nothing draws a recycled
				// bitmap.
				for (int j = 0; j < items.size(); j++) {
					EditOption itemExe = items.get(j);
					if (itemExe.bitmap != null) {
						itemExe.bitmap.recycle();
					}
					itemExe.bitmap = null;
				}
				items.clear();
				editorView.invalidate();

				// Asks the runtime to collect garbage after the thumbnails are released.
				System.gc();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		public void nextView()
		{
			finish();
		}
		
		//hardware back clicking
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back follows the same three cases as the on-screen back button and returns true, so
			// the activity never closes by default on back. Other keys go to the superclass.
			switch (keyCode) {
			case  KeyEvent.KEYCODE_BACK:
				if (editLayout.getVisibility() == View.VISIBLE) {
					saveBackFunction(false);
				}
				else if (saveLayout.getVisibility() == View.VISIBLE) {
					saveLayout.setVisibility(View.GONE);
				}else {
					if (hasEdits) {
						showSaveDialog();
					} else {
						showSaveDialog();
					}
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

		// =========== onTouchEvent ===========
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches reach the editor only while the save layout is hidden, moved from the
			// window's coordinates into the editor's.
			if (saveLayout.getVisibility() == View.GONE){
				// For example, with the editor at window position (0, 120), a touch at (50, 300)
				// reaches the editor as (50, 180).
				int[] at = new int[2];
				editorView.getLocationInWindow(at);
				event.offsetLocation(-at[0], -at[1]);
				editorView.handleTouch(event);
			}
			return super.onTouchEvent(event);
		}
		
		// ----- releaseBitmaps -----
		public void releaseBitmaps() {
			// Detaches the editor and recycles its photo. It is called from onDestroy, after which
			// the editor holds no bitmap.
			try {
				photoLayout.removeAllViews();
				if (editorView.photoBitmap != null) {
					editorView.photoBitmap.recycle();
					editorView.photoBitmap = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// ----- Life Cycle -----
		@Override
		protected void onStart() {
			super.onStart();
			Log.debug("Mainactivity", "### onStart().....");
		}

		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			releaseBitmaps();
		}

		@Override
		protected void onPause() {
			super.onPause();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			Log.debug("Mainactivity", "### onResume().....");
		}

		// ----- resolveImagePath -----
		public void resolveImagePath() {
			// Maps photoUri to a file path in photoPath for the document providers and schemes it
			// knows. Any other uri leaves photoPath as it was.
			Context context = getApplicationContext();
			Uri uri = photoUri;

			final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
			if (Build.VERSION.SDK_INT >= 19) {
				// needToCheckUri is always true inside this block. Below API 19 nothing is
				// resolved and photoPath keeps its previous value.
				if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
					if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
						splitParts = DocumentsContract.getDocumentId(uri).split(":");
						// Only the primary volume is mapped to a path. Other volumes leave
						// photoPath unchanged.
						if ("primary".equalsIgnoreCase(splitParts[0])) {
							// For example, the id "primary:DCIM/a.jpg" gives the external storage
							// directory followed by "/DCIM/a.jpg".
							photoPath = (Environment.getExternalStorageDirectory() + "/" + splitParts[1]);
						}
					}

					else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
						// Newer versions give "raw:<path>" or other non-numeric ids; one that is
						// neither a path nor a number resolves to no file.
						String id = DocumentsContract.getDocumentId(uri);
						if (id.startsWith("raw:")) {
							photoPath = id.substring(4);
						} else if (id.matches("\\d+")) {
							Uri contentUri = ContentUris.withAppendedId(
									Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
							photoPath =  getDataColumn(context, contentUri, null, null);
						} else {
							photoPath = null;
						}
					}
					else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
						String docId = DocumentsContract.getDocumentId(uri);
						splitParts = docId.split(":");
						String type = splitParts[0];
						Uri contentUri = null;
						// For example, "image:1234" queries the external images table with _id =
						// 1234. An unknown type leaves contentUri null, the query then fails
						// inside getDataColumn, and it returns null.
						if ("image".equals(type)) {
							contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						} else if ("video".equals(type)) {
							contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						} else if ("audio".equals(type)) {
							contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
						}
						String selection = "_id=?";
						String[] selectionArgs = new String[] { splitParts[1] };
						photoPath =  getDataColumn(context, contentUri, selection, selectionArgs);
					}
				} else if ("content".equalsIgnoreCase(uri.getScheme())) {
					// Plain content uris are queried directly for their data column.
					photoPath = getDataColumn(context, uri, null, null);
				} else if ("file".equalsIgnoreCase(uri.getScheme())) {
					photoPath = uri.getPath();
				}
			}
		}
		
		// ----- getExifRotation -----
		private static int getExifRotation(Context context, Uri photoUri, String filePath) {
			// Returns 90, 180 or 270 for the matching EXIF rotation tags. Normal, mirrored and
			// unknown orientations, and any read error, give 0.
			int rotate = 0;
			try {
				context.getContentResolver().notifyChange(photoUri, null);
				File imgFile = new File(filePath);
				ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);

				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				}
				try {
					android.util.Log.i("RotateImage", "Exif orientation: " + orientation);
					android.util.Log.i("RotateImage", "Rotate value: " + rotate);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return rotate;
		}
		
		// ----- getDataColumn -----
				private static String getDataColumn(Context context, Uri contentUri,
						String selection, String[] selectionArgs) {
					Cursor cursor = null;
					try {
						// Asks only for the DATA column, the file path, and reads it from the
						// first matching row.
						String[] proj = new String[] { MediaStore.Images.Media.DATA };
						cursor = context.getContentResolver().query(
								contentUri, proj, selection, selectionArgs, null);
						// The cursor is closed on every path. An empty result returns null.
						if (cursor != null && cursor.moveToFirst()) {
							int column_index = cursor
									.getColumnIndexOrThrow(proj[0]);
							return cursor.getString(column_index);
						}
						return null;
					} catch (Throwable t) {
						// No path: the caller's load fails and says so.
						return null;
					} finally {
						if (cursor != null)
							cursor.close();
					}
				}
		
				
				// ----- onActivityResult -----
				@Override
				protected void onActivityResult(int requestCode, int resultCode, Intent data) {
					// requestPick loads the chosen photo, or finishes the activity if the pick was
					// cancelled. requestAsset places a sticker from its FilePath extra.
					// requestText builds a text sticker from its extras.
					super.onActivityResult(requestCode, resultCode, data);
					Log.debug("Mainactivity", "# onActivityResult");
					switch (requestCode) {
					case requestPick:
						if (resultCode == RESULT_OK) {
								photoUri = data.getData();
								resolveImagePath();
								loadPhoto(photoPath, data.getData());
							} else {
								finish();
						}
						break;					
					case requestAsset:
						if (resultCode == RESULT_OK) {
							try {
								Bundle bundleVal = data.getExtras();
								String assetType = (String) bundleVal.get("AssetType");
								String filePath = (String) bundleVal.get("FilePath");
								loadStickerFromPath(filePath);
							} catch (Exception ex2) {
								Toast.makeText(instance, "Error occurred!",	Toast.LENGTH_LONG).show();
							}
						}
						break;
					case requestText:
						  if (resultCode == RESULT_OK) {
						   try {
						    Bundle t = data.getExtras();
						    String txt = (String) t.get("Text");
						    String font = (String) t.get("Font");
						    String color = (String) t.get("Color");
						    String shadow = (String) t.get("Shadow");
						
						    // Color arrives as a decimal string parsed to an int colour. Shadow
						    // "1" turns the shadow on and any other value turns it off. A missing
						    // extra throws and ends in the error toast.
						    addTextSticker(txt, "fonts/" + font, Integer.parseInt(color), shadow.equals("1")?true:false);
						   } catch (Exception e) {
						    e.printStackTrace();
						    Toast.makeText(instance, "Error occurred",Toast.LENGTH_LONG).show();
						   }
						  }
						break;	
					default:
						break;
					}
					super.onActivityResult(requestCode, resultCode, data);
				}

				
				 public static void showTipsDialog(String msg, int style) {
						} 




			
			// ####### PRIVATE LCLASSES
			class EditOption {
				/**
				 * One tile. id is its index in items, path its asset path, title the cleaned file
				 * name, and bitmap its thumbnail, which the tile owns until it is recycled.
				 */
				final Mainactivity owner;
				public int id;
				public String path;
				public String title;
				public Bitmap bitmap;
				EditOption(Mainactivity activity) {
					owner = activity;
				}
			}
			
			/**
			 * Starts over: forgets the saved file name, closes the save layout and any open
			 * sub-bar, resets the editor and reloads the default photo.
			 */
			class ResetClickListener implements View.OnClickListener {
				final Mainactivity owner;
				ResetClickListener(Mainactivity activity) {
										owner = activity;
									}
				public void onClick(View view){
					owner.maybeShowAd();
					// Reset Save Data
					owner.savedName = null;
					// With both cleared, the next save builds a new time-based name instead of
					// overwriting the last file.
					owner.savedPath = null;
					owner.saveLayout.setVisibility(View.GONE);
					ViewGroup vgContainer = (ViewGroup) owner.mainBar.getTag();
					if (vgContainer != null) {
						vgContainer.setVisibility(View.GONE);
						ImageView imageView = (ImageView) vgContainer.getTag();
						imageView.setColorFilter(new LightingColorFilter(owner.normalColor, 1));
						TextView textView = (TextView) imageView.getTag();
						textView.setTextColor(owner.normalColor);
					}
					owner.mainBar.setTag(null);
					owner.editorView.resetEditor();
					// The reload goes through loadPhoto, which reopens the beauty bar. firstLoad
					// is already false by then, so only face detection runs.
					owner.loadDefaultImage(requestPick);
				
					}
		         }

			/**
			 * Closes the save layout and leaves the editor and saved file as they are.
			 */
			class HideSaveListener implements View.OnClickListener {
				final Mainactivity owner;
				
				HideSaveListener(Mainactivity activity) {
					owner = activity;
				}
				public void onClick(View view){
					owner.maybeShowAd();
					owner.saveLayout.setVisibility(View.GONE);
				}
			}
			
			//save done action
			class DoneClickListener implements View.OnClickListener {
				final Mainactivity owner;
				
				DoneClickListener(Mainactivity activity) {
					owner = activity;
				}
				public void onClick(View view){
					owner.maybeShowAd();
					// Commits the mode first and then marks the photo as changed.
					owner.saveBackFunction(true);
					owner.hasEdits = true;
					Toast.makeText(instance, "Done", Toast.LENGTH_LONG).show();
				}
			}
			/**
			 * Discards the current mode's changes through saveBackFunction(false), which restores
			 * native slot 1 into the bitmap.
			 */
			class CancelClickListener implements View.OnClickListener {
				final Mainactivity owner;
				CancelClickListener(Mainactivity activity) {
					owner = activity;
				}
				public void onClick(View view){
					owner.maybeShowAd();
					owner.saveBackFunction(false);
				}
			}

			/**
			 * Receives the editor's callbacks. Both are empty, so updates and completion cause no
			 * action here.
			 */
			class EditorListener implements beautyMakeupImage.EditorCallback {
				final Mainactivity owner;
				EditorListener(Mainactivity activity) {
					owner = activity;
				}
				@Override
				public void onUpdate() {}
				@Override
				public void onComplete() {}
			}
	
}
