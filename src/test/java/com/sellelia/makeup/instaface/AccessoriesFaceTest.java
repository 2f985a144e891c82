package com.sellelia.makeup.instaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinotra.android.BestieCam.NativeFunc;
import com.welbedex.beautyandbesticamera.R;
import com.welbedex.beautyandbesticamera.StaterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Jewelry and accessories, face retouch, beauty filters and fine-tune, and the
 * cosplay mode's looks and items, each from the start screen's Makeup or Cosplay button on a
 * picked 1000x1250 photo with the stand-in's template face. Where the native side computes the effect, the test plays it by writing a mark into the
 * working slot 2.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccessoriesFaceTest {
    private static final int W = 1000, H = 1250, MARK = Color.GREEN, RED = 0xFFE53935;
    private MainMakeupActivity act;
    private MainViewForAll view;
    // The template face's 68 landmarks (photo pixels).
    private final float[] p = new float[140];

    private void open() throws Exception {
        open(R.id.btMakeup);
    }

    private void open(int button) throws Exception {
        StaterActivity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        File photo = new File(start.getCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 150, 120));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start.findViewById(button).performClick();
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        act = Robolectric.buildActivity(MainMakeupActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        view = MainViewForAll.instance;
        settle();
        NativeFunc.facialDetect(p, 140);
    }

    /** Runs posted and background work until no loading dialog has shown for a while. */
    private void settle() throws Exception {
        for (int quiet = 0, i = 0; quiet < 30 && i < 2000; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            quiet = d != null && d.isShowing() ? 0 : quiet + 1;
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void click(int id) throws Exception {
        act.findViewById(id).performClick();
        settle();
    }

    private void tapItem(int i) throws Exception {
        ((ViewGroup) act.findViewById(R.id.vEtItemsBox)).getChildAt(i).performClick();
        settle();
    }

    /** Moves the strength slider to the top and lets go. */
    private void slideToTop() throws Exception {
        ViewGroup bar = act.findViewById(R.id.vEtRightBar);
        bar.getChildAt(bar.getChildCount() - 1).dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, -10000));
        settle();
    }

    private static MotionEvent event(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** A one-finger drag between two photo points, reaching the activity in window coordinates. */
    private void drag(float x1, float y1, float x2, float y2) throws Exception {
        float[] pts = {x1, y1, (x1 + x2) / 2, (y1 + y2) / 2, x2, y2};
        view.getPhotoMatrix().mapPoints(pts);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int i = 0; i < pts.length; i++) pts[i] += at[i % 2];
        act.onTouchEvent(event(MotionEvent.ACTION_DOWN, pts[0], pts[1]));
        act.onTouchEvent(event(MotionEvent.ACTION_MOVE, pts[2], pts[3]));
        act.onTouchEvent(event(MotionEvent.ACTION_MOVE, pts[4], pts[5]));
        act.onTouchEvent(event(MotionEvent.ACTION_UP, pts[4], pts[5]));
        settle();
    }

    /** Plays the native side: the working copy (slot 2) becomes one colour. */
    private static void markWorkingCopy(int color) {
        int[] row = new int[W];
        Arrays.fill(row, color);
        for (int y = 0; y < H; y++) NativeFunc.setRowPixels(2, y, row);
    }

    /** Saves the photo and returns the saved PNG. */
    private Bitmap save() throws Exception {
        click(R.id.btSave);
        try (FileInputStream in = new FileInputStream(MainMakeupActivity.savedFilePath)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), near(expected, actual));
    }

    /** The photo view as drawn on screen. */
    private Bitmap screen() {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** The photo view as drawn on screen, at a photo point. */
    private int onScreen(float x, float y) {
        float[] pt = {x, y};
        view.getPhotoMatrix().mapPoints(pt);
        return screen().getPixel((int) pt[0], (int) pt[1]);
    }

    @Test
    public void cosplayButtonOpensCosplayWhoseLookAndEachItemKindReachThePhoto() throws Exception {
        open(R.id.btCosplay);
        assertEquals("YouFace Cosplay", ((TextView) act.findViewById(R.id.tvHeader)).getText().toString());
        assertEquals("Carnival", view.makeupState.name);
        int plain = view.bitmap.getPixel(5, 5);
        // A Rosy skin filter kept, then a scene filter, which stages that photo in native slot 3.
        click(R.id.vBbSkFilter);
        tapItem(1);
        click(R.id.btEtDone);
        click(R.id.vBbCvFilter);
        tapItem(1);
        click(R.id.btEtDone);
        assertNotEquals(plain, view.bitmap.getPixel(5, 5));
        ((ViewGroup) act.findViewById(R.id.vDecoBox)).getChildAt(1).performClick();
        settle();
        assertEquals(plain, view.bitmap.getPixel(5, 5));

        click(R.id.vMbMakeup);
        assertEquals(android.view.View.VISIBLE, act.findViewById(R.id.vCosplayBar).getVisibility());
        Bitmap shown = screen();
        for (int kind : new int[] {R.id.vCsEyesMask, R.id.vCsMouLips, R.id.vCsPaint, R.id.vCsAnimal}) {
            click(kind);
            tapItem(1);
            click(R.id.btEtDone);
            Bitmap next = screen();
            assertFalse(shown.sameAs(next));
            shown = next;
        }
        // An item chosen again after None shows where and as it did.
        click(R.id.vCsMouLips);
        tapItem(0);
        tapItem(1);
        click(R.id.btEtDone);
        assertTrue(shown.sameAs(screen()));
        Bitmap saved = save();
        Bitmap photo = saved.copy(Bitmap.Config.ARGB_8888, true);
        photo.eraseColor(plain);
        assertFalse(photo.sameAs(saved));
    }

    @Test
    public void accessoriesTabGlassesAndCoverCancelDropsDoneKeepsSaveShows() throws Exception {
        open();
        // The glasses' reference points (92,92) and (245,95) land on the eye centres; the left
        // rim is 19 px of the 340 px picture wide.
        float eyeY = (p[73] + p[79]) / 2;
        float ratio = (p[84] + p[90] - p[72] - p[78]) / 2 / (float) Math.hypot(153, 3);
        float rim = (p[72] + p[78] + p[84] + p[90]) / 4 - 168.5f * ratio + 9 * ratio;
        int before = view.bitmap.getPixel(W / 2, H - 200), screenBefore = onScreen(rim, eyeY);
        click(R.id.vDcEyeglass);
        tapItem(1);
        assertNear(0xFF212121, onScreen(rim, eyeY));
        click(R.id.btEtCancel);
        assertEquals(screenBefore, onScreen(rim, eyeY));

        click(R.id.vDcEyeglass);
        tapItem(1);
        click(R.id.btEtDone);
        click(R.id.vDcMagaz);
        tapItem(1);
        click(R.id.btEtDone);
        Bitmap saved = save();
        assertNear(0xFF212121, saved.getPixel((int) rim, (int) eyeY));
        assertEquals(0xFF3949AB, saved.getPixel(5, H / 2));
        assertEquals(before, saved.getPixel(W / 2, H - 200));
    }

    @Test
    public void hairbandIsCentredOnTheFace() throws Exception {
        open();
        // The box is twice 1.08 times the jaw-to-nose spacing wide, centred on the nose line,
        // at the nose-to-mouth distance above the nose bridge.
        float half = 1.08f * (float) Math.hypot(p[54] - p[0], p[55] - p[1]);
        float y = p[55] - (float) Math.hypot(p[54] - p[124], p[55] - p[125]);
        click(R.id.vDcHairBand);
        tapItem(1);
        click(R.id.btEtDone);
        Bitmap saved = save();
        assertTrue(!near(RED, saved.getPixel((int) (p[54] - half - 20), (int) y)));
        assertNear(RED, saved.getPixel((int) (p[54] - half + 20), (int) y));
        assertNear(RED, saved.getPixel((int) (p[54] + half - 20), (int) y));
        assertTrue(!near(RED, saved.getPixel((int) (p[54] + half + 20), (int) y)));
    }

    @Test
    public void earringsHangBelowBothEars() throws Exception {
        open();
        click(R.id.vMkJewel);
        click(R.id.vEtJewelEar);
        tapItem(1);
        click(R.id.btEtDone);
        Bitmap saved = save();
        int gold = 0xFFFFC107;
        // First earring: from 60 px left of and 60 px below point 2 to point 3.
        assertNear(gold, saved.getPixel((int) (p[4] - 60 + p[6]) / 2, (int) (p[5] + 60 + p[7]) / 2));
        // Second: from 100 px below point 14 to 60 px below point 13, beside points 14 and 15.
        assertNear(gold, saved.getPixel((int) (p[28] - 10 + p[30] + 40) / 2, (int) (p[29] + 100 + p[27] + 60) / 2));
    }

    @Test
    public void fineTuneOnDragsTheLayerOffLeavesIt() throws Exception {
        open();
        float y = p[55] - (float) Math.hypot(p[54] - p[124], p[55] - p[125]);
        click(R.id.vMkJewel);
        click(R.id.vEtJewelHBand);
        tapItem(1);
        android.widget.Button fineTune = act.findViewById(R.id.btKeyPoint);
        assertEquals("ON", fineTune.getTag());
        // a freshly applied accessory takes no drag until fine-tune is switched on
        fineTune.performClick();
        assertEquals("OFF", fineTune.getTag());
        assertEquals(R.drawable.btn_round_off, shadowOf(fineTune.getBackground()).getCreatedFromResId());
        assertNear(RED, onScreen(p[54], y));
        drag(p[54], y, p[54], y + 300);
        assertNear(RED, onScreen(p[54], y));

        fineTune.performClick();
        assertEquals("ON", fineTune.getTag());
        drag(p[54], y, p[54], y + 300);
        assertTrue(!near(RED, onScreen(p[54], y)));
        assertNear(RED, onScreen(p[54], y + 300));
    }

    @Test
    public void faceRetouchBlemishAndSlimShowTheWorkDoneKeepsCancelDrops() throws Exception {
        open();
        click(R.id.vBbBlemish);
        markWorkingCopy(MARK);
        drag(W / 2f - 50, H / 2f, W / 2f, H / 2f);
        assertEquals(MARK, view.bitmap.getPixel(W / 2, H / 2));
        click(R.id.btEtDone);
        assertEquals(MARK, view.bitmap.getPixel(W / 2, H / 2));

        click(R.id.vBbSlim);
        markWorkingCopy(Color.BLUE);
        drag(p[8], p[9], p[8] + 40, p[9]);
        assertEquals(Color.BLUE, view.bitmap.getPixel(W / 2, H / 2));
        click(R.id.btEtCancel);
        assertEquals(MARK, view.bitmap.getPixel(W / 2, H / 2));

        // Smoothing strength: Cancel forgets it, Done keeps it for the next opening.
        click(R.id.vBbFaceSmooth);
        slideToTop();
        click(R.id.btEtCancel);
        click(R.id.vBbFaceSmooth);
        ViewGroup bar = act.findViewById(R.id.vEtRightBar);
        android.widget.SeekBar slider = (android.widget.SeekBar) bar.getChildAt(bar.getChildCount() - 1);
        assertEquals(0, slider.getProgress());
        slideToTop();
        click(R.id.btEtDone);
        click(R.id.vBbFaceSmooth);
        assertEquals(99, slider.getProgress());
    }

    @Test
    public void skinFilterTintsCancelDropsDoneKeepsSceneFilterStartsFromKept() throws Exception {
        open();
        int x = W / 2, y = H - 100, before = view.bitmap.getPixel(x, y), rosy = 0xFFF06292;
        click(R.id.vBbSkFilter);
        tapItem(1);
        int half = view.bitmap.getPixel(x, y);
        assertNotEquals(before, half);
        slideToTop();
        assertNear(rosy, view.bitmap.getPixel(x, y));
        click(R.id.btEtCancel);
        assertEquals(before, view.bitmap.getPixel(x, y));

        click(R.id.vBbSkFilter);
        tapItem(1);
        click(R.id.btEtDone);
        assertEquals(half, view.bitmap.getPixel(x, y));
        click(R.id.vBbCvFilter);
        tapItem(1);
        click(R.id.btEtDone);
        assertEquals(half, view.bitmap.getPixel(x, y));
    }
}
