/*
 * Exercises the Beauty editor's slider, tile and touch tools and its filters under Robolectric.
 * open saves a 120x160 photo of one colour and goes through the start screen's Beauty button and
 * the picker. It then builds the editor and waits for the photo, a detected face and no showing
 * dialog before pressing the given buttons. Tests write MARK into native slot 2, row by row, and
 * then read the centre pixel. The checks are that MARK appears only after the tool acts, that Done
 * keeps it, and that Cancel, undo or tile 0 brings back PHOTO.
 */
package com.welbedex.beautyandbesticamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.prinotra.android.BestieCam.NativeFunc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The Beauty tools and filters, each from the start screen's Beauty button on a picked
 * photo. The native stand-in computes no effect, so where a tool's result is checked the test
 * plays the native side: it writes a mark into the working slot 2, which the tool must read back
 * into the photo, Done keep and Cancel drop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyToolsTest {
    /**
     * Two distinct colours, so one centre pixel tells whether the shown photo is the original or
     * the slot 2 result.
     */
    private static final int PHOTO = Color.rgb(200, 150, 120), MARK = Color.GREEN;
    private Mainactivity editor;
    private AllEditorView view;

    /** Opens the editor on a picked photo, then presses the given buttons and waits for the tool. */
    private void open(boolean firstLoad, int... buttons) throws Exception {
        StaterActivity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        File photo = new File(start.getCacheDir(), "face.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start.findViewById(R.id.btBeauty).performClick();
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Set before the editor is built, so the new activity sees it when it starts; the last
        // test shows that true leads to a twinkle animation.
        Mainactivity.firstLoad = firstLoad;
        editor = Robolectric.buildActivity(Mainactivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        view = AllEditorView.instance;
        // A face count above zero shows that detection has run; no showing dialog shows that
        // loading has ended.
        waitUntil(() -> view.photoBitmap != null && view.faceCount > 0 && !busy());
        for (int button : buttons) {
            editor.findViewById(button).performClick();
        }
        waitUntil(() -> !busy());
    }

    private static boolean busy() {
        // The most recent dialog, while showing, counts as work still in progress.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms real sleep, each followed by a main-looper drain.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** What a native effect would do: the working slot gets a new image. */
    private void markSlot2() {
        // One row of MARK, as wide as the photo, is reused for every row of slot 2.
        int[] row = new int[view.photoBitmap.getWidth()];
        Arrays.fill(row, MARK);
        for (int y = 0; y < view.photoBitmap.getHeight(); y++) {
            NativeFunc.setRowPixels(2, y, row);
        }
    }

    private int shown() {
        // The centre of the 120x160 photo.
        return view.photoBitmap.getPixel(60, 80);
    }

    private void tapTile(int index) {
        ((ViewGroup) editor.findViewById(R.id.vItemsBox)).getChildAt(index).performClick();
    }

    /** Moves the seek bar to value and lets go. */
    private void release(int value) {
        SeekBar seek = editor.findViewById(R.id.sbMainVal);
        assertEquals(View.VISIBLE, seek.getVisibility());
        // Each slider tool tested here opens at progress 2, so a different starting value fails
        // the test.
        assertEquals(2, seek.getProgress());
        seek.setProgress(value);
        // setProgress alone is not a release, so the stop-tracking listener is called directly.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
    }

    /** A touch at view point at, reaching the screen in window coordinates. */
    private void touch(int action, float[] at) {
        int[] o = new int[2];
        ((ViewGroup) editor.findViewById(R.id.photoLayout)).getChildAt(0).getLocationInWindow(o);
        editor.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + o[0], at[1] + o[1], 0));
    }

    /** Bitmap point (x, y) on the screen. */
    private float[] onScreen(float x, float y) {
        float[] at = {x, y};
        // The photo matrix maps bitmap coordinates to the view point.
        view.getPhotoMatrix().mapPoints(at);
        return at;
    }

    private boolean undoEnabled(int id) {
        ImageButton undo = editor.findViewById(id);
        assertEquals(View.VISIBLE, undo.getVisibility());
        // The undo button counts as enabled only when its lighting filter multiplies by rgb(72,
        // 72, 72).
        return ((LightingColorFilter) undo.getColorFilter()).getColorMultiply() == Color.rgb(72, 72, 72);
    }

    /** Slider tools: the value on release drives the effect, read back from slot 2; Done keeps it. */
    private void sliderTool(int mode, boolean done, int... buttons) throws Exception {
        open(false, buttons);
        assertEquals(mode, view.getEtMode());
        markSlot2();
        // Filling slot 2 alone must not change the shown photo; only the release reads it back.
        assertEquals(PHOTO, shown());
        release(40);
        waitUntil(() -> shown() == MARK);
        editor.findViewById(done ? R.id.btEtDone : R.id.btEtCancel).performClick();
        // Done must keep MARK; Cancel must restore PHOTO.
        assertEquals(done ? MARK : PHOTO, shown());
    }

    @Test
    public void smoothKeepsItsResultOnDone() throws Exception {
        sliderTool(21, true, R.id.vBbSmooth);
    }

    @Test
    public void whitenDropsItsResultOnCancel() throws Exception {
        sliderTool(22, false, R.id.vBbWhiten);
    }

    @Test
    public void exposureFromTheImageBar() throws Exception {
        sliderTool(4, true, R.id.vMbEdit, R.id.vImExposure);
    }

    @Test
    public void reshapeStartsAgainFromTheOpenedPhotoOnEachRelease() throws Exception {
        open(false, R.id.vBbReshape);
        assertEquals(23, view.getEtMode());
        // The shown photo is painted MARK, and the release must restore PHOTO from the photo as it
        // was opened.
        view.photoBitmap.eraseColor(MARK);
        release(60);
        waitUntil(() -> shown() == PHOTO);
    }

    @Test
    public void autoRetouchTilesChooseALevel() throws Exception {
        open(false, R.id.vBbAutoRet);
        assertEquals(20, view.getEtMode());
        ViewGroup tiles = editor.findViewById(R.id.vItemsBox);
        assertTrue(tiles.getChildCount() > 2);
        Bitmap preview = ((BitmapDrawable) ((ImageView) ((ViewGroup) tiles.getChildAt(0)).getChildAt(0)).getDrawable()).getBitmap();
        // The first tile's preview must show the photo's own colour.
        assertEquals(PHOTO, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
        markSlot2();
        tapTile(2);
        waitUntil(() -> shown() == MARK);
        editor.findViewById(R.id.btEtDone).performClick();
        assertEquals(MARK, shown());
    }

    @Test
    public void slimmingDragsAndUndoes() throws Exception {
        open(false, R.id.vBbSlim);
        assertEquals(24, view.getEtMode());
        assertFalse(undoEnabled(R.id.btEtExtra));
        markSlot2();
        // A drag along y = 100 in bitmap coordinates, from x = 30 to x = 45.
        touch(MotionEvent.ACTION_DOWN, onScreen(30, 100));
        touch(MotionEvent.ACTION_MOVE, onScreen(40, 100));
        touch(MotionEvent.ACTION_UP, onScreen(45, 100));
        assertEquals(MARK, shown());
        assertTrue(undoEnabled(R.id.btEtExtra));
        editor.findViewById(R.id.btEtExtra).performClick();
        assertEquals(PHOTO, shown());
        assertFalse(undoEnabled(R.id.btEtExtra));
    }

    @Test
    public void blemishTapsHealAndUndo() throws Exception {
        open(false, R.id.vBbBlemish);
        assertEquals(25, view.getEtMode());
        // The blemish tool opens with its slider at 60, unlike the slider tools.
        assertEquals(60, ((SeekBar) editor.findViewById(R.id.sbMainVal)).getProgress());
        assertFalse(undoEnabled(R.id.btEtExtra2));
        markSlot2();
        touch(MotionEvent.ACTION_DOWN, onScreen(60, 60));
        touch(MotionEvent.ACTION_UP, onScreen(60, 60));
        assertEquals(MARK, shown());
        assertTrue(undoEnabled(R.id.btEtExtra2));
        editor.findViewById(R.id.btEtExtra2).performClick();
        assertEquals(PHOTO, shown());
        assertFalse(undoEnabled(R.id.btEtExtra2));
    }

    @Test
    public void filterTileAppliesAndTileZeroIsThePhoto() throws Exception {
        open(false, R.id.vMbFilter, R.id.vFbSweet);
        assertEquals(60, view.getEtMode());
        markSlot2();
        tapTile(1);
        waitUntil(() -> shown() == MARK);
        tapTile(0);
        // Tile 0 restores PHOTO at once, with no wait needed.
        assertEquals(PHOTO, shown());
        editor.findViewById(R.id.btEtDone).performClick();
        assertEquals(PHOTO, shown());
    }

    @Test
    public void fantasyFiltersStayLockedUntilShared() throws Exception {
        open(false, R.id.vMbFilter, R.id.vFbInsta);
        View fantasy = editor.findViewById(R.id.vFbInsta);
        // While locked, the fantasy tab shows the lock background and enters no mode: currentMode
        // stays −1 and the editor mode stays 0.
        assertEquals(R.drawable.btn_lock_state, shadowOf(fantasy.getBackground()).getCreatedFromResId());
        assertEquals(-1, editor.currentMode);
        assertEquals(0, view.getEtMode());

        // Recording spareCount shares unlocks the fantasy filters for the next open.
        shareUtil.setShared(shareUtil.spareCount);
        open(false, R.id.vMbFilter, R.id.vFbInsta);
        assertEquals(62, view.getEtMode());
        markSlot2();
        tapTile(1);
        waitUntil(() -> shown() == MARK);
    }

    @Test
    public void firstLoadRunsTheAutoBeautyPass() throws Exception {
        // Opened with firstLoad true and no buttons; the auto-beauty pass leaves a twinkle
        // animation behind.
        open(true);
        assertNotNull(view.twinkleAnim);
    }
}
