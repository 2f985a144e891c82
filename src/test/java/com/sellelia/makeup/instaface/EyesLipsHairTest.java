/*
 * Drives the makeup screen end to end under Robolectric, from a striped, skin-coloured photo
 * picked through the start screen. Each test opens the eyebrow, eye, lips, blusher, hair or jewel
 * editor, picks list items and drags the vertical slider. It then reads pixels from the makeup
 * view, as drawn, at points taken from the view's own landmark arrays. The checks are that Done or
 * Sub OK keeps an edit and that Cancel or Sub Cancel restores the earlier pixels. After every tap,
 * pick or slide, settle drains the main looper and the AsyncTask pool, so each read sees finished
 * work. The helpers share the activity in screen and the view singleton captured once setup has
 * settled.
 */
package com.sellelia.makeup.instaface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welbedex.beautyandbesticamera.R;
import com.welbedex.beautyandbesticamera.StaterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

/** The eyebrow, eye, lips, blusher and hair editors, from the start screen's Makeup button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyesLipsHairTest {
	/**
	 * Fill colour of the test photo; the stripes add 0x1000, which lifts only the green byte from
	 * 0xb0 to 0xc0, so a stripe differs from the fill in green alone.
	 */
	private static final int SKIN = 0xffe0b090;
	private Activity screen;
	/**
	 * The live makeup view, taken from its static instance after the screen settles; tests draw it
	 * and read its point arrays as screen coordinates.
	 */
	private MainViewForAll view;

	@Before
	public void openMakeupScreen() throws Exception {
		// The photo reaches the makeup screen through the real flow: it is saved as a PNG in the
		// cache, Makeup is clicked, the picker is answered with the file Uri, and the activity is
		// built from the intent that this answer started.
		Activity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
		File photo = new File(start.getCacheDir(), "face.png");
		Bitmap bitmap = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(SKIN);
		// faint stripes, so that a warp of the photo shows
		Paint stripe = new Paint();
		stripe.setColor(SKIN + 0x1000);
		for (int y = 0; y < 500; y += 8) {
			// Bands 4 rows high every 8 rows, starting at y = 0, 8, … 496, so 63 bands in all.
			new Canvas(bitmap).drawRect(0, y, 400, y + 4, stripe);
		}
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		start.findViewById(R.id.btMakeup).performClick();
		Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
		shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// setup takes the activity through create, start and resume, so the view exists and its
		// loading work is queued before settle runs it.
		screen = Robolectric.buildActivity(MainMakeupActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		settle();
		view = MainViewForAll.instance;
		// the default look is on and its twinkle over
		for (int i = 0; i < 50 && (view.twinkleAnim == null || !view.twinkleAnim.isAllFinished()); i++) {
			settle();
		}
		// Every test starts with the Makeup tab open and its editor buttons shown.
		tap(R.id.vMbMakeup);
	}

	/** Runs the main looper until it and the AsyncTask threads have been idle for a while. */
	private static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A round advances the main looper by 20 ms of fake time and sleeps 5 ms of real time so
		// pool threads can progress. A round is quiet only when no task is active or queued and
		// the looper is idle. Five quiet rounds in a row end the loop, and 2000 rounds end it
		// without failing.
		for (int quiet = 0, i = 0; quiet < 5 && i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
		}
		// A final drain, for anything posted during the last quiet round.
		ShadowLooper.idleMainLooper();
	}

	private void tap(int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
	}

	/**
	 * Clicks the child at index in the item list and lets its work finish.
	 */
	private void pickItem(int index) throws Exception {
		((ViewGroup) screen.findViewById(R.id.vEtItemsBox)).getChildAt(index).performClick();
		settle();
	}

	private VerticalSeekBar slider() {
		return (VerticalSeekBar) ((ViewGroup) screen.findViewById(R.id.vEtRightBar)).getChildAt(0);
	}

	/** Drags the vertical slider to percent: a move, or a release when up is true. */
	private void slide(int percent, boolean up) throws Exception {
		VerticalSeekBar bar = slider();
		// A fixed 40x200 layout, so a touch maps to a known value whatever size the screen gave
		// the bar.
		bar.layout(0, 0, 40, 200);
		// The track runs from y = 200 − paddingLeft at 0% up to y = paddingRight at 100%; with no
		// padding, 90% gives y = 200 − 200·0.9 = 20.
		float y = 200 - bar.getPaddingLeft() - (200 - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
		bar.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), up ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 20, y, 0));
		// The bar must report exactly the requested percent before the effect is checked.
		assertEquals(percent, bar.getProgress());
		settle();
	}

	/** The makeup view as drawn, read at a point in its own coordinates. */
	private int pixel(float x, float y) {
		// Draws the whole view into a new bitmap on each call, so the value includes every layer
		// the view paints over the photo.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot.getPixel((int) x, (int) y);
	}

	private boolean visible(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void eyebrowShapeAndColourKeptByDoneDroppedByCancel() throws Exception {
		float[] p = view.browsData.browPoints;
		// The probe is the midpoint of the first two brow points, stored as x,y pairs.
		float x = (p[0] + p[2]) / 2, y = (p[1] + p[3]) / 2;
		int skin = pixel(x, y);
		tap(R.id.vMkBrow);
		pickItem(1);
		slide(90, true);
		assertNotEquals(skin, pixel(x, y));
		tap(R.id.btEtCancel);
		// Cancel must bring back the exact pixel from before the editor opened.
		assertEquals(skin, pixel(x, y));

		tap(R.id.vMkBrow);
		tap(R.id.vEtBrowTexel);
		pickItem(1);
		int shape = pixel(x, y);
		tap(R.id.vEtBrowColor);
		pickItem(Helpers.browColors.length - 1);
		int coloured = pixel(x, y);
		assertNotEquals(shape, coloured);
		// cleaning covers the photo around the brow with the skin found below it
		tap(R.id.vEtBrowClean);
		// A probe below the brow midpoint by 1.2 × 0.18 = 0.216 of the brow segment's length; for
		// a 100-pixel segment, that is 21.6 pixels down.
		float below = y + (float) Math.hypot(p[2] - p[0], p[3] - p[1]) * 1.2f * 0.18f;
		int uncleaned = pixel(x, below);
		slide(90, true);
		int cleaned = pixel(x, below);
		assertNotEquals(uncleaned, cleaned);
		tap(R.id.btEtDone);
		// Done must keep the cleaned pixel below the brow as well as the coloured shape at the
		// brow.
		assertEquals(cleaned, pixel(x, below));
		assertNotEquals(shape, pixel(x, y));
		assertNotNull(view.browsData.getEyebrowBitmap());
	}

	@Test
	public void eyesOpenWithTheirListAndCancelDropsTheLayer() throws Exception {
		float[] p = view.eyesData.facePoints;
		// The probe is the midpoint of eye points 0,1 and 4,5.
		float x = (p[0] + p[4]) / 2, y = (p[1] + p[5]) / 2;
		int skin = pixel(x, y);
		tap(R.id.vMkEyes);
		assertTrue(visible(R.id.vEtItemsBar));
		// More than one item shows that the list was filled when the editor opened.
		assertTrue(((ViewGroup) screen.findViewById(R.id.vEtItemsBox)).getChildCount() > 1);
		pickItem(2);
		slide(80, true);
		assertNotEquals(skin, pixel(x, y));
		tap(R.id.btEtCancel);
		assertEquals(skin, pixel(x, y));

		// an item after None keeps the layer's opacity
		tap(R.id.vMkEyes);
		tap(R.id.vEtEyeshadow);
		pickItem(1);
		int shadow = pixel(x, y);
		pickItem(0);
		pickItem(1);
		assertEquals(shadow, pixel(x, y));
	}

	@Test
	public void eyeLayerKeptBySubOkAndSaved() throws Exception {
		float[] p = view.eyesData.facePoints;
		float x = (p[0] + p[4]) / 2, y = (p[1] + p[5]) / 2;
		int look = pixel(x, y);
		tap(R.id.vMkEyes);
		pickItem(2);
		int lash = pixel(x, y);
		assertNotEquals(look, lash);
		// Sub OK confirms the eye sub-editor, and Done then leaves the editor; the lash pixel must
		// survive both.
		tap(R.id.btSubOK);
		assertEquals(lash, pixel(x, y));
		tap(R.id.btEtDone);
		assertEquals(lash, pixel(x, y));

		tap(R.id.btSave);
		float[] photoPoint = { x, y };
		// Inverting the photo matrix maps the screen probe back into photo coordinates, which is
		// where it lies in the saved file.
		Matrix inverse = new Matrix();
		view.getPhotoMatrix().invert(inverse);
		inverse.mapPoints(photoPoint);
		int saved;
		try (FileInputStream in = new FileInputStream(MainMakeupActivity.savedFilePath)) {
			saved = BitmapFactory.decodeStream(in).getPixel((int) photoPoint[0], (int) photoPoint[1]);
		}
		// Only the red and blue channels are compared, each within 3 levels; green is not checked.
		assertEquals(Color.red(lash), Color.red(saved), 3);
		assertEquals(Color.blue(lash), Color.blue(saved), 3);
	}

	@Test
	public void eyeEnlargeWarpsThePhotoDroppedBySubCancelKeptByDone() throws Exception {
		// Compares the photo bitmap itself, not the drawing, because enlarging warps the photo and
		// the stripes make any warp change its pixels.
		int[] before = photoPixels();
		tap(R.id.vMkEyes);
		tap(R.id.vEtEyeBig);
		slide(90, true);
		assertFalse(Arrays.equals(before, photoPixels()));
		tap(R.id.btSubCancel);
		// Sub Cancel must restore every photo pixel exactly.
		assertArrayEquals(before, photoPixels());
		tap(R.id.vEtEyeBig);
		slide(90, true);
		int[] enlarged = photoPixels();
		tap(R.id.btEtDone);
		assertFalse(Arrays.equals(before, enlarged));
		// Done must keep the warped photo unchanged.
		assertArrayEquals(enlarged, photoPixels());
	}

	private int[] photoPixels() {
		// Reads the view's photo bitmap, so overlay layers drawn on top do not count.
		Bitmap photo = view.bitmap;
		int[] pixels = new int[photo.getWidth() * photo.getHeight()];
		photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
		return pixels;
	}

	@Test
	public void eyeLayerIsPlacedWhenAShadowCameFirst() {
		float[] landmarks = ((MainMakeupActivity) screen).faceLandmarks;
		// A separate view with a blank photo and a copy of the screen's landmarks, so only the eye
		// layers paint into the target bitmap.
		MainViewForAll fresh = new MainViewForAll(screen);
		fresh.setPhotoBitmap(Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888));
		fresh.setFaceLandmarks(landmarks.clone());
		// The probe is the midpoint of two landmark points, at array indices 72,73 and 78,79.
		int x = (int) ((landmarks[72] + landmarks[78]) / 2), y = (int) ((landmarks[73] + landmarks[79]) / 2);
		Bitmap drawn = Bitmap.createBitmap(400, 500, Bitmap.Config.ARGB_8888);
		fresh.eyesData.setEyeLayer(4, 1, "eyes_shadow/01-Violet.png", 70);
		fresh.eyesData.draw(new Canvas(drawn));
		int shadow = drawn.getPixel(x, y);
		// An eyeline is set after the shadow; the second draw must change the probe pixel, which
		// shows the later layer was placed.
		fresh.eyesData.setEyeLayer(1, 1, "eyes_eyeline/01-Classic.png", 70);
		// Cleared to transparent, so the second read reflects only the second draw.
		drawn.eraseColor(0);
		fresh.eyesData.draw(new Canvas(drawn));
		assertNotEquals(0, shadow);
		assertNotEquals(shadow, drawn.getPixel(x, y));
	}

	@Test
	public void lipColourAndTeethWhitening() throws Exception {
		float[] m = view.lipsData.mouthPoints;
		// between the upper outer lip (51) and the upper inner lip (62); inside the mouth (62-66)
		float lx = (m[6] + m[28]) / 2, ly = (m[7] + m[29]) / 2;
		float tx = (m[28] + m[36]) / 2, ty = (m[29] + m[37]) / 2;
		int lipSkin = pixel(lx, ly);
		int teethSkin = pixel(tx, ty);
		tap(R.id.vMkLips);
		pickItem(1);
		slide(90, true);
		int lips = pixel(lx, ly);
		// The lip pixel must be clearly red: its red channel more than 60 above its green.
		assertTrue(Color.red(lips) > Color.green(lips) + 60);
		tap(R.id.vEtTeethWhiten);
		slide(90, true);
		int teeth = pixel(tx, ty);
		// Whitening must raise blue by more than 40 over the untouched mouth pixel.
		assertTrue(Color.blue(teeth) > Color.blue(teethSkin) + 40);
		tap(R.id.btEtDone);
		// Done must keep both the lip colour and the whitening.
		assertEquals(lips, pixel(lx, ly));
		assertEquals(teeth, pixel(tx, ty));
		assertNotEquals(lipSkin, lips);
	}

	@Test
	public void blusherKeptByDoneDroppedByCancel() throws Exception {
		float[] c = view.lipsData.cheekPoints;
		// The probe is the midpoint of the first two cheek points.
		float x = (c[0] + c[2]) / 2, y = (c[1] + c[3]) / 2;
		int skin = pixel(x, y);
		tap(R.id.vMkBlush);
		pickItem(1);
		slide(90, true);
		assertNotEquals(skin, pixel(x, y));
		tap(R.id.btEtCancel);
		assertEquals(skin, pixel(x, y));
		tap(R.id.vMkBlush);
		pickItem(1);
		int blush = pixel(x, y);
		tap(R.id.btEtDone);
		assertEquals(blush, pixel(x, y));
		assertNotNull(view.lipsData.getBlusherBitmap());
	}

	@Test
	public void hairStyleAndColourFollowTheSlider() throws Exception {
		float[] h = view.hairSet.headPoints;
		// the top band of the hair frame, above the forehead and left of the move icon
		float faceWidth = (float) Math.hypot(h[2] - h[0], h[3] - h[1]);
		float x = (h[0] + h[2]) / 2 - faceWidth / 2, y = h[5] - faceWidth * 0.6f + faceWidth * 0.05f;
		int photo = pixel(x, y);
		tap(R.id.vMkHair);
		pickItem(1);
		int styled = pixel(x, y);
		assertNotEquals(photo, styled);
		tap(R.id.vEtHairColor);
		// A move without release: the colour must follow the slider while it is still being
		// dragged.
		slide(30, false);
		int hue30 = pixel(x, y);
		slide(70, false);
		int hue70 = pixel(x, y);
		assertNotEquals(styled, hue30);
		assertNotEquals(hue30, hue70);
		tap(R.id.btEtDone);
		// Done keeps the colour from the last drag position, 70.
		assertEquals(hue70, pixel(x, y));
		assertNotNull(view.hairSet.getHairBitmap());
	}

	@Test
	public void sliderKeepsItsTrackAfterHairColour() throws Exception {
		// The slider is shared by the editors; switching between hair colour and style, and then
		// to the brows, must leave it with a track drawable.
		tap(R.id.vMkHair);
		tap(R.id.vEtHairColor);
		tap(R.id.vEtHairStyle);
		assertNotNull(slider().getProgressDrawable());
		tap(R.id.vEtHairColor);
		tap(R.id.btEtDone);
		tap(R.id.vMkBrow);
		assertNotNull(slider().getProgressDrawable());
	}

	@Test
	public void jewelSubTabHighlightsTheTappedTab() throws Exception {
		tap(R.id.vMkJewel);
		View ear = screen.findViewById(R.id.vEtJewelEar), band = screen.findViewById(R.id.vEtJewelHBand);
		// Reference colours from the selected and normal tab backgrounds, read the same way as the
		// tab backgrounds.
		int selected = fill(screen.getDrawable(R.drawable.border_barsel));
		int normal = fill(screen.getDrawable(R.drawable.btn_item_state));
		tap(R.id.vEtJewelHBand);
		assertEquals(selected, fill(band.getBackground()));
		tap(R.id.vEtJewelEar);
		assertEquals(selected, fill(ear.getBackground()));
		// Tapping Ear must move the selected look from the headband tab back to normal.
		assertEquals(normal, fill(band.getBackground()));
	}

	/** The colour a background drawable paints in its middle. */
	private static int fill(Drawable drawable) {
		// Draws the drawable at 8x8 and reads the centre pixel (4,4), so edge borders do not
		// decide the colour.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 8, 8);
		drawable.draw(new Canvas(bitmap));
		return bitmap.getPixel(4, 4);
	}
}
