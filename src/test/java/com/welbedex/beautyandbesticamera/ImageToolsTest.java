/*
 * Robolectric tests for the editor's Image tools and Taller. Each test opens a 200x300 photo from
 * the start screen's Beauty button; the photo is split into four coloured quarters, so corner
 * pixels show where each quarter went after a crop, turn or stretch. Checks read the Java
 * photoBitmap and also rows of native slots through NativeFunc: slot 1 after Done, while slot 2 is
 * filled with a marker colour to show that a tool's result came from there. until advances the
 * main looper in 16 ms steps, and idle treats a showing dialog as work still running. Tests that
 * change the photo's size clear the faces and wait for detection to run again.
 */
package com.welbedex.beautyandbesticamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.prinotra.android.BestieCam.NativeFunc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The Image tools and Taller, each from the start screen's Beauty button on a 200x300 photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageToolsTest {
    // The photo's quarters: top-left, top-right, bottom-left, bottom-right.
    static final int RED = 0xffc83232, GREEN = 0xff32c832, BLUE = 0xff3232c8, YELLOW = 0xffc8c832;
    static final int MARK = 0xff808080; // stands for a result native wrote into slot 2
    /**
     * Set by open from the editor's static instance rather than from the layout.
     */
    AllEditorView v;

    Mainactivity open() throws Exception {
        Activity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        // Rows above 150 are the top quarters and columns below 100 the left ones.
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 200; x++)
                b.setPixel(x, y, y < 150 ? (x < 100 ? RED : GREEN) : (x < 100 ? BLUE : YELLOW));
        File photo = new File(start.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start.findViewById(R.id.btBeauty).performClick();
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Mainactivity a = Robolectric.buildActivity(Mainactivity.class, shadowOf(start).getNextStartedActivity())
                .setup().get();
        v = AllEditorView.instance;
        // Waits for the photo, a laid-out view, exactly one face and no dialog showing.
        until(() -> v.photoBitmap != null && v.getWidth() > 0 && v.faceCount == 1 && idle());
        return a;
    }

    static boolean idle() {
        // No dialog ever shown, or the latest one hidden, counts as idle.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing();
    }

    static void until(BooleanSupplier done) throws Exception {
        // Up to 1000 rounds, each a 10 ms sleep plus 16 ms of looper time.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // a frame: layout runs
        }
        assertTrue(done.getAsBoolean());
    }

    void tool(Mainactivity a, int button, int mode) throws Exception {
        a.findViewById(button).performClick();
        // The caller passes the edit mode it expects the button to set, such as 1 for crop or 2
        // for rotate.
        until(() -> v.etMode == mode && idle());
    }

    static void tile(Mainactivity a, int i) throws Exception {
        ((ViewGroup) a.findViewById(R.id.vItemsBox)).getChildAt(i).performClick();
        until(ImageToolsTest::idle);
    }

    static void click(Mainactivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        until(ImageToolsTest::idle);
    }

    static void seek(Mainactivity a, int p) {
        SeekBar sb = a.findViewById(R.id.sbMainVal);
        sb.setProgress(p);
        // The listener is called by hand with fromUser true and then told the drag stopped, as a
        // finger does.
        shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, p, true);
        shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
    }

    /** One touch event with a finger at each x, y pair. */
    static void touch(Mainactivity a, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        int[] at = new int[2];
        ((ViewGroup) a.findViewById(R.id.photoLayout)).getChildAt(0).getLocationInWindow(at);
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i] + at[0];
            pc[i].y = xy[2 * i + 1] + at[1];
        }
        // downTime and eventTime are 0; the fingers are placed relative to the editor's window
        // location.
        a.onTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void drag(Mainactivity a, float x0, float y0, float x1, float y1) {
        touch(a, MotionEvent.ACTION_DOWN, x0, y0);
        touch(a, MotionEvent.ACTION_MOVE, x1, y1);
        touch(a, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Two fingers on a line through (cx, cy), from d0 to d1 apart each side. */
    static void pinch(Mainactivity a, float cx, float cy, float d0, float d1) {
        touch(a, MotionEvent.ACTION_DOWN, cx - d0, cy);
        touch(a, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - d0, cy, cx + d0, cy);
        touch(a, MotionEvent.ACTION_MOVE, cx - d1, cy, cx + d1, cy);
        touch(a, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - d1, cy, cx + d1, cy);
        touch(a, MotionEvent.ACTION_UP, cx - d1, cy);
    }

    static int[] slotRow(int slot, int y, int width) {
        int[] row = new int[width];
        // Fills the array with row y of the given native slot.
        NativeFunc.getRowPixels(slot, y, row);
        return row;
    }

    static void markSlot2(int width, int height, int color) {
        int[] row = new int[width];
        java.util.Arrays.fill(row, color);
        // Every row of slot 2 is written, so any pixel the editor reads back from it has this
        // colour.
        for (int y = 0; y < height; y++) NativeFunc.setRowPixels(2, y, row);
    }

    /** Face detection ran again after the test cleared the faces, on the photo's new size. */
    void facesFoundAgainIn(Bitmap p) throws Exception {
        // A face box inside the new width and height shows detection ran on the resized photo.
        until(() -> v.faceCount == 1 && v.facePts[2] <= p.getWidth() && v.facePts[3] <= p.getHeight());
    }

    static float[] toneMatrix(AllEditorView v) {
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) v.getColorFilter()).getColorMatrix(m);
        // The 4x5 matrix is row-major: index 0 is the red scale and index 4 the red offset.
        return m.getArray();
    }

    @Test
    public void cropRatioTileAndDragThenDoneCropsPhotoAndNative() throws Exception {
        Mainactivity a = open();
        tool(a, R.id.vImCrop, 1);
        RectF r = new RectF(v.getPhotoRect());
        // The Free frame is inset a sixth on each side: on the 200 px photo it spans about 33 to
        // 167, 133 px wide.
        float left = r.left + r.width() / 6, top = r.top + r.height() / 6, side = r.width() * 2 / 3;
        tile(a, 2); // 1:1 keeps the Free frame's width
        // Moves the right edge from left+side to left+3/4 side, so 133 px times 3/4 is the
        // expected width of 100.
        drag(a, left + side, top + side / 2, left + side * 3 / 4, top + side / 2); // right edge in
        // Clearing the faces lets facesFoundAgainIn see detection run again after the crop.
        v.setFacePoints(0, null);
        click(a, R.id.btEtDone);
        Bitmap p = v.photoBitmap;
        assertEquals(100, p.getWidth(), 2);
        assertEquals(p.getWidth(), p.getHeight(), 1);
        // The crop spans about x 33 to 133, so its left end is in the red quarter and its right
        // end in the green one.
        assertEquals(RED, p.getPixel(0, 0));
        assertEquals(GREEN, p.getPixel(p.getWidth() - 1, 0));
        // Native slot 1 holds the cropped photo too.
        assertEquals(GREEN, slotRow(1, 0, p.getWidth())[p.getWidth() - 1]);
        facesFoundAgainIn(p);
    }

    @Test
    public void rotateTilesTurnAndFlipAndDoneReinitsNative() throws Exception {
        Mainactivity a = open();
        tool(a, R.id.vImRotate, 2);
        // Each tile acts on the current preview; tile 0 makes the photo 300 wide with the blue
        // quarter at the top left.
        tile(a, 0);
        assertEquals(300, v.photoBitmap.getWidth());
        assertEquals(BLUE, v.photoBitmap.getPixel(0, 0));
        tile(a, 1);
        assertEquals(RED, v.photoBitmap.getPixel(0, 0));
        tile(a, 2);
        assertEquals(GREEN, v.photoBitmap.getPixel(0, 0));
        tile(a, 3);
        assertEquals(YELLOW, v.photoBitmap.getPixel(0, 0));
        // Tile 0 again moves the top-left corner from yellow to green, and Done keeps that state.
        tile(a, 0);
        click(a, R.id.btEtDone);
        assertEquals(300, v.photoBitmap.getWidth());
        assertEquals(GREEN, v.photoBitmap.getPixel(0, 0));
        // Done also writes the turned photo into native slot 1.
        assertEquals(GREEN, slotRow(1, 0, 300)[0]);
    }

    @Test
    public void rotateCancelGivesBackThePhoto() throws Exception {
        Mainactivity a = open();
        tool(a, R.id.vImRotate, 2);
        tile(a, 0);
        // Cancel restores width, corners and slot 1 as they were before the tool opened.
        click(a, R.id.btEtCancel);
        assertEquals(200, v.photoBitmap.getWidth());
        assertEquals(RED, v.photoBitmap.getPixel(0, 0));
        assertEquals(BLUE, v.photoBitmap.getPixel(0, 299));
        assertEquals(RED, slotRow(1, 0, 200)[0]);
    }

    @Test
    public void adjustSeekShowsLiveDoneBakesCancelDrops() throws Exception {
        Mainactivity a = open();
        tool(a, R.id.vImAdjust, 3);
        tile(a, 0); // brightness
        // Brightness opens with the seek bar at its middle, 50.
        assertEquals(50, ((SeekBar) a.findViewById(R.id.sbMainVal)).getProgress());
        seek(a, 80);
        // Progress 80 gives a red offset of about 76 in the view's colour filter.
        assertEquals(76, toneMatrix(v)[4], 1);
        assertEquals(RED, v.photoBitmap.getPixel(0, 0)); // live: only the view's filter
        click(a, R.id.btEtDone);
        // Done bakes the offset: the red quarter's green channel, 50, plus 76 gives 126.
        assertEquals(126, Color.green(v.photoBitmap.getPixel(0, 0)), 2);
        // After baking, the filter goes back to no offset, so the shift is not shown twice.
        assertEquals(0, toneMatrix(v)[4], 0.01);
        tool(a, R.id.vImAdjust, 3);
        tile(a, 1); // contrast
        seek(a, 90);
        click(a, R.id.btEtCancel);
        // Cancelled contrast leaves the baked value, and the red scale stays 1.
        assertEquals(126, Color.green(v.photoBitmap.getPixel(0, 0)), 2);
        assertEquals(1, toneMatrix(v)[0], 0.01);
    }

    @Test
    public void hueTurnsColoursAndDoneResetsToNeutral() throws Exception {
        Mainactivity a = open();
        tool(a, R.id.vImAdjust, 3);
        tile(a, 3); // hue
        seek(a, 50); // 90 degrees
        float[] m = toneMatrix(v);
        for (int row = 0; row < 3; row++) // grey stays grey
            assertEquals(1, m[row * 5] + m[row * 5 + 1] + m[row * 5 + 2], 0.01);
        click(a, R.id.btEtDone);
        int px = v.photoBitmap.getPixel(0, 0); // (200, 50, 50) turned by 90 degrees
        assertEquals(50, Color.red(px), 3);
        assertEquals(103, Color.green(px), 3);
        assertEquals(0, Color.blue(px), 3);
        // Done resets hueColor to 0 and the filter to the identity matrix.
        assertEquals(0, v.hueColor, 0);
        float[] id = new ColorMatrix().getArray();
        m = toneMatrix(v);
        for (int i = 0; i < 20; i++) assertEquals(id[i], m[i], 0.001);
    }

    @Test
    public void focusRegionTakesPinchAndSwapBringsSlot2() throws Exception {
        Mainactivity a = open();
        tool(a, R.id.vImFocus, 5);
        RectF r = new RectF(v.getPhotoRect());
        pinch(a, r.centerX(), r.centerY(), 20, 40); // inside the oval around the face
        // Scale 1 shows the pinch went to the focus region instead of zooming the view.
        assertEquals(1, v.getScale(), 0.001);
        markSlot2(200, 300, MARK);
        // Extra2 shows the marked slot 2 as the photo, and Done then writes it into slot 1.
        click(a, R.id.btEtExtra2);
        assertEquals(MARK, v.photoBitmap.getPixel(10, 10));
        click(a, R.id.btEtDone);
        assertEquals(MARK, slotRow(1, 0, 200)[0]);
    }

    @Test
    public void splashTipSeekWidthAndDoneStrokesOutline() throws Exception {
        Mainactivity a = open();
        tool(a, R.id.vImSplash, 7);
        tile(a, 0);
        // Tile 0 shows the splash tip as a toast.
        assertEquals(a.getString(R.string.image_tips_splash), ShadowToast.getTextOfLatestToast());
        seek(a, 100);
        click(a, R.id.btEtDone);
        // The region is the template face box (50, 90, 150, 210) widened: its left edge is x 40.
        assertEquals(Color.WHITE, v.photoBitmap.getPixel(40, 150));
        assertEquals(Color.WHITE, v.photoBitmap.getPixel(44, 150));
        // A pixel inside the region keeps the photo's red.
        assertEquals(RED, v.photoBitmap.getPixel(80, 100));
    }

    @Test
    public void brushStrokePreviewsThenMaskResultComesFromSlot2() throws Exception {
        Mainactivity a = open();
        // Each row holds the tool's button, its edit mode and its tip string.
        int[][] tools = {{R.id.vImWhiten, 8, R.string.image_tips_whiten}, {R.id.vImBlur, 9, R.string.image_tips_blur}};
        for (int[] t : tools) {
            tool(a, t[0], t[1]);
            tile(a, 0);
            assertEquals(a.getString(t[2]), ShadowToast.getTextOfLatestToast());
            seek(a, 0); // a brush of no width, then back to the middle
            seek(a, 50);
            RectF r = new RectF(v.getPhotoRect());
            float x = r.left + 20, y = r.top + 20;
            Bitmap before = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(before));
            // Stroking 60 px right without lifting lets the test see the stroke preview drawn.
            touch(a, MotionEvent.ACTION_DOWN, x, y);
            touch(a, MotionEvent.ACTION_MOVE, x + 60, y);
            Bitmap during = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(during));
            // The preview at x+10 must add blue compared with the render before the stroke.
            assertTrue(Color.blue(during.getPixel((int) x + 10, (int) y)) > Color.blue(before.getPixel((int) x + 10, (int) y)));
            // Adding the mode makes each tool's marker differ, so the second pass cannot pass on
            // the first pass's value.
            int mark = MARK + t[1];
            // Slot 2 is marked before the finger lifts, and the lift's result is taken from it.
            markSlot2(200, 300, mark);
            touch(a, MotionEvent.ACTION_UP, x + 60, y);
            // Waits until the bottom-right quarter of the photo shows the marker.
            until(() -> v.photoBitmap.getPixel(150, 250) == mark);
            click(a, R.id.btEtDone);
            // After Done, the marker is in native slot 1 at the last pixel of the bottom row.
            assertEquals(mark, slotRow(1, 299, 200)[199]);
        }
    }

    @Test
    public void tallerBandDragsAndDoneStretchesIt() throws Exception {
        Mainactivity a = open();
        tool(a, R.id.vBbTaller, 26);
        RectF r = new RectF(v.getPhotoRect());
        // View pixels per photo row, used to turn 50 photo rows into a drag distance.
        float scale = r.height() / 300;
        float y = r.top + r.height() * 5 / 8; // the band is 1/2 to 3/4 of the height
        // Dragging the band's middle up by 50 rows moves the band from rows 150-225 to rows
        // 100-175.
        drag(a, r.centerX(), y, r.centerX(), y - 50 * scale); // to rows 100-175
        seek(a, 40);
        v.setFacePoints(0, null);
        click(a, R.id.btEtDone);
        // The 75-row band grown by 40 percent, 30 rows, gives a height of 330.
        assertEquals(330, v.photoBitmap.getHeight(), 1);
        // Rows 100-149 of the band were red, so after stretching, red reaches row 160.
        assertEquals(RED, v.photoBitmap.getPixel(10, 160)); // the red half reaches into the stretch
        // The blue part has moved down, so row 215 is blue.
        assertEquals(BLUE, v.photoBitmap.getPixel(10, 215));
        facesFoundAgainIn(v.photoBitmap);
    }

    @Test
    public void pinchZoomsCropFrameFollowsAndSmallScaleRecentres() throws Exception {
        Mainactivity a = open();
        tool(a, R.id.vImCrop, 1);
        // Pinches about the view's centre.
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // The fingers go from 80 to 160 apart, doubling the gap, and the scale becomes 2.
        pinch(a, cx, cy, 40, 80);
        assertEquals(2, v.getScale(), 0.01);
        click(a, R.id.btEtDone);
        // Zooming leaves the Free frame at two thirds of the photo, 133x200 after Done.
        assertEquals(133, v.photoBitmap.getWidth(), 2); // the Free frame, two thirds of the photo
        assertEquals(200, v.photoBitmap.getHeight(), 2);
        // Halving the gap, 160 down to 80, gives scale 0.5 on the cropped photo.
        pinch(a, cx, cy, 80, 40);
        RectF r = v.getPhotoRect();
        assertEquals(0.5, v.getScale(), 0.01);
        // Below scale 1 the photo is centred in the view instead of staying where the pinch put
        // it.
        assertEquals(cx, r.centerX(), 1);
        assertEquals(cy, r.centerY(), 1);
    }
}
