/*
 * Robolectric tests that run the editor's Decor tools from the start screen's Beauty button, on a
 * grey 160x240 photo. Each test taps tool tiles, sends touches to the activity and moves the seek
 * bar. It then checks the result by drawing the editor into a padded bitmap and comparing renders
 * pixel by pixel, so the assertions rest on what is drawn. Tile loading and face detection finish
 * on later looper turns, so every step goes through waitFor, which sleeps and idles the main
 * looper until a condition holds. Every helper assumes openEditor has already found a face.
 */
package com.welbedex.beautyandbesticamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The Decor bar's stickers, fun faces, frames and scenes, from the start screen's Beauty. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecorTest {
    static final int PAD = 300; // renders get this margin, so stickers placed off the view count
    /**
     * Both fields are set again by openEditor before each test and read by every helper.
     */
    Mainactivity main;
    AllEditorView editor;

    @Before
    public void openEditor() throws Exception {
        Activity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        // The photo is written as a real PNG in the cache so the picker result can point at it
        // with a file Uri.
        File photo = new File(start.getCacheDir(), "photo.png");
        Bitmap grey = Bitmap.createBitmap(160, 240, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Beauty starts a pick for result; the next statement answers that pending request.
        start.findViewById(R.id.btBeauty).performClick();
        Mainactivity.firstLoad = false; // no first auto-beauty pass: its stars would show
        // Answering with RESULT_OK and the file Uri makes the start screen start Mainactivity,
        // whose intent is fetched and built just below.
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        main = Robolectric.buildActivity(Mainactivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // The editor is taken as the first child of photoLayout; the cast fails if that layout
        // puts another view first.
        editor = (AllEditorView) ((ViewGroup) main.findViewById(R.id.photoLayout)).getChildAt(0);
        // The fun-face test and the save test depend on the detected face, so setup waits for at
        // least one.
        waitFor(() -> editor.faceCount > 0);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with a 20 ms sleep, about 20 s in all, and idles the main looper
        // each round so posted work can run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Asserting after the loop makes a timeout fail the test instead of letting it go on with
        // stale state.
        assertTrue(done.getAsBoolean());
        // One more idle flushes work posted by the step that made the condition true.
        ShadowLooper.idleMainLooper();
    }

    /** Opens a Decor tool and waits for its tiles. */
    ViewGroup openTool(int toolId) throws InterruptedException {
        main.findViewById(toolId).performClick();
        ViewGroup tiles = main.findViewById(R.id.vItemsBox);
        // Waits for both tiles and a nonzero edit mode, which together mean the tool has fully
        // opened.
        waitFor(() -> tiles.getChildCount() > 0 && editor.getEtMode() != 0);
        return tiles;
    }

    void tap(ViewGroup tiles, int i) throws InterruptedException {
        tiles.getChildAt(i).performClick();
        // Idling after the click lets its posted work finish before the next render.
        ShadowLooper.idleMainLooper();
    }

    /** Taps sticker group tile i and then the panel's first sticker. */
    void addSticker(ViewGroup tiles, int group) throws InterruptedException {
        tap(tiles, group);
        GridView grid = main.findViewById(R.id.vQckGrid);
        // Waits for both the grid's items and the sticker bar being visible, because a click on an
        // empty or hidden grid would add nothing.
        waitFor(() -> grid.getAdapter().getCount() > 0
                && main.findViewById(R.id.vStickerBar).getVisibility() == View.VISIBLE);
        // Position 0 and id 0 pick the panel's first sticker.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
    }

    void done(boolean commit) {
        // True taps Done and keeps the session's edits; false taps Cancel.
        main.findViewById(commit ? R.id.btEtDone : R.id.btEtCancel).performClick();
        ShadowLooper.idleMainLooper();
    }

    Bitmap render() {
        // The bitmap is the view's size plus PAD on every side, so a 320x480 editor gives a
        // 920x1080 render.
        Bitmap shot = Bitmap.createBitmap(editor.getWidth() + 2 * PAD,
                editor.getHeight() + 2 * PAD, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // Translating by PAD keeps drawing at small negative view coordinates inside the bitmap.
        canvas.translate(PAD, PAD);
        editor.draw(canvas);
        return shot;
    }

    /** The box of the pixels that differ between two renders, in view coordinates. */
    static Rect changed(Bitmap a, Bitmap b) {
        // The Rect starts empty, and an empty result means no pixel differs; both renders must be
        // the same size.
        Rect box = new Rect();
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                // Counts a pixel only when the summed channel differences exceed 60: grey
                // (128,128,128) against (150,150,150) sums to 66 and counts. Alpha is ignored.
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.blue(p) - Color.blue(q))
                        + Math.abs(Color.green(p) - Color.green(q)) > 60) {
                    // Subtracting PAD turns bitmap positions back into view coordinates, and each
                    // 1x1 union grows the box to cover the pixel.
                    box.union(x - PAD, y - PAD, x - PAD + 1, y - PAD + 1);
                }
            }
        }
        return box;
    }

    /** A touch with one pointer per (x, y) pair. */
    void touch(int action, float... xy) {
        // Pointer ids equal their index, and an odd trailing value is dropped.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        int[] at = new int[2];
        // Positions are given in editor coordinates and shifted by the editor's window location,
        // because the event goes to the activity rather than the view.
        editor.getLocationInWindow(at);
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i] + at[0];
            coords[i].y = xy[2 * i + 1] + at[1];
        }
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are both now; meta state, buttons, device, edge flags, source and
        // flags are 0, and precision is 1.
        main.onTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                0, 0));
    }

    int pixelAt(Bitmap shot, float x, float y) {
        // Truncates the view position and shifts it by PAD into render coordinates.
        return shot.getPixel((int) x + PAD, (int) y + PAD);
    }

    @Test
    public void stickerGroupPanelAddsAStickerThatDragsPinchesAndDeletes() throws Exception {
        ViewGroup tiles = openTool(R.id.vDcSticker);
        View panel = main.findViewById(R.id.vStickerBar);
        Bitmap before = render();
        // Group 1's first sticker is added to a blank photo, so the diff against before is the
        // sticker alone.
        addSticker(tiles, 1);
        tap(tiles, 1); // the same group again closes the panel
        assertEquals(View.GONE, panel.getVisibility());

        Rect box = changed(before, render());
        // More than 20 px wide shows that a sticker was actually drawn.
        assertTrue(box.width() > 20);
        // Drags from the sticker's centre by (20, 15), and its drawn box must shift by the same
        // amount within 2 px.
        touch(MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
        touch(MotionEvent.ACTION_MOVE, box.centerX() + 20, box.centerY() + 15);
        touch(MotionEvent.ACTION_UP, box.centerX() + 20, box.centerY() + 15);
        Rect moved = changed(before, render());
        assertEquals(box.left + 20, moved.left, 2);
        assertEquals(box.top + 15, moved.top, 2);

        // Pinches about the moved sticker's centre: the fingers start 20 px apart and end 60 px
        // apart, so their gap grows by 40.
        float cx = moved.centerX(), cy = moved.centerY();
        touch(MotionEvent.ACTION_DOWN, cx - 10, cy);
        // Pointer index 1 is shifted into the action so the second finger is the one that goes
        // down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 10, cy, cx + 10, cy);
        touch(MotionEvent.ACTION_MOVE, cx - 30, cy, cx + 30, cy);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                cx - 30, cy, cx + 30, cy);
        touch(MotionEvent.ACTION_UP, cx - 30, cy);
        Rect pinched = changed(before, render());
        // The test expects the drawn width to grow by the same 40 px as the finger gap, within 4.
        assertEquals(moved.width() + 40, pinched.width(), 4);

        // the delete handle sits on the top-left corner, its circle reaching r px beyond it
        float r = loadRawFile.dp2Px(12.0F);
        // Since the box already includes the handle's circle, going r inside its top-left corner
        // lands on the handle's centre.
        touch(MotionEvent.ACTION_DOWN, pinched.left + r, pinched.top + r);
        touch(MotionEvent.ACTION_UP, pinched.left + r, pinched.top + r);
        // An empty diff against the blank render means the sticker was removed.
        assertTrue(changed(before, render()).isEmpty());
    }

    /** Also the face-box mend: the fun-face sticker is centred on the stand-in's face. */
    @Test
    public void funFaceStickerSitsOnTheFace() throws Exception {
        ViewGroup tiles = openTool(R.id.vDcFunFace);
        Bitmap before = render();
        addSticker(tiles, 0);
        Rect box = changed(before, render());
        // facePts holds the face box in photo pixels as left, top, right, bottom; mapRect moves it
        // into view coordinates.
        RectF face = new RectF(editor.facePts[0], editor.facePts[1], editor.facePts[2],
                editor.facePts[3]);
        editor.getPhotoMatrix().mapRect(face);
        float r = loadRawFile.dp2Px(12.0F);
        // group 0 widens the face by an eighth on each side; the delete handle adds r on the left
        assertEquals(face.centerX(), (box.left + r + box.right) / 2f, 4);
        // Widening by an eighth per side gives 1.25 times the face: an 80 px face gives a 100 px
        // sticker.
        assertEquals(face.width() * 1.25f, box.right - box.left - r, 6);
        // The sticker's top, past its handle, is above the face's top, and its bottom reaches
        // below it.
        assertTrue(box.top + r < face.top && box.bottom > face.top);
    }

    @Test
    public void framesLayOverThePhotoAndTileZeroRemovesThem() throws Exception {
        ViewGroup tiles = openTool(R.id.vDcFrame);
        Bitmap before = render();
        // Tile 1 applies a frame, and a pixel one step inside the photo's top-left corner must
        // change.
        tap(tiles, 1);
        // The new RectF keeps the photo's rectangle as it is now for the later check.
        RectF photo = new RectF(editor.getPhotoRect());
        assertTrue(pixelAt(render(), photo.left + 1, photo.top + 1)
                != pixelAt(before, photo.left + 1, photo.top + 1));
        // Tile 0 takes the frame off, leaving a render equal to the blank one.
        tap(tiles, 0);
        assertTrue(changed(before, render()).isEmpty());
        done(true);

        tiles = openTool(R.id.vDcFrmXmas);
        tap(tiles, 1);
        // The second frame tool stores its frame in frameBitmap, which must be set after tile 1.
        assertNotNull(editor.frameBitmap);
        assertTrue(pixelAt(render(), photo.left + 1, photo.top + 1)
                != pixelAt(before, photo.left + 1, photo.top + 1));
    }

    @Test
    public void cancelledFrameSessionKeepsTheCommittedFrame() throws Exception {
        // Commits frame 1, then picks frame 2 and cancels; the render must still match the
        // committed frame.
        tap(openTool(R.id.vDcFrame), 1);
        done(true);
        Bitmap committed = render();
        tap(openTool(R.id.vDcFrame), 2);
        done(false);
        assertTrue(changed(committed, render()).isEmpty());
    }

    @Test
    public void sceneBlendsOverThePhotoAtTheSeekBarsStrength() throws Exception {
        ViewGroup tiles = openTool(R.id.vDcFlare);
        // Strength 0 before any scene is picked gives the plain photo colour.
        int plain = seekTo(0);
        tap(tiles, 1);
        int full = seekTo(100);
        // Going back to 0 after picking the scene must give the plain colour again.
        assertEquals(plain, seekTo(0));
        // screen blend: the yellow scene lifts red and green and leaves the photo's blue
        assertTrue(Color.red(full) > Color.red(plain) + 60);
        assertEquals(Color.blue(plain), Color.blue(full), 3);
    }

    /** Moves the seek bar as a finger does; the shown colour at the photo's centre. */
    int seekTo(int p) {
        SeekBar seek = main.findViewById(R.id.sbMainVal);
        seek.setProgress(p);
        // The listener is called by hand with fromUser true and then told the drag stopped, so
        // both the progress path and the end-of-drag path run.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, p, true);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        RectF photo = editor.getPhotoRect();
        return pixelAt(render(), photo.centerX(), photo.centerY());
    }

    static boolean near(int p, int q) {
        // Each channel must differ by less than 10; alpha is ignored.
        return Math.abs(Color.red(p) - Color.red(q)) < 10
                && Math.abs(Color.green(p) - Color.green(q)) < 10
                && Math.abs(Color.blue(p) - Color.blue(q)) < 10;
    }

    @Test
    public void saveBakesStickersFrameAndSceneThenShowsThePhotoAgain() throws Exception {
        ViewGroup tiles = openTool(R.id.vDcSticker);
        Bitmap before = render();
        // Group 0 centres its sticker on the face, as the fun-face test shows.
        addSticker(tiles, 0);
        Rect box = changed(before, render());
        float r = loadRawFile.dp2Px(12.0F);
        float[] to = {80, 200}; // below the face: drags the sticker's centre there
        editor.getPhotoMatrix().mapPoints(to);
        // Presses the sticker's centre without the r-wide handle strip on its left and top, so the
        // press moves the sticker and does not hit delete.
        touch(MotionEvent.ACTION_DOWN, (box.left + r + box.right) / 2f,
                (box.top + r + box.bottom) / 2f);
        touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(MotionEvent.ACTION_UP, to[0], to[1]);
        done(true);
        // Frame 1 and scene 1 are each committed on top of the sticker.
        tap(openTool(R.id.vDcFrame), 1);
        done(true);
        tap(openTool(R.id.vDcFlare), 1);
        done(true);
        // What the editor shows before saving is the reference for the saved file.
        Bitmap shown = render();

        main.findViewById(R.id.btSave).performClick();
        // A one-slot array lets the lambda store the intent it found.
        Intent[] share = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            // Started activities without the imageVie extra are passed over; the share intent
            // carries the saved file's path there.
            if (next != null && next.hasExtra("imageVie")) share[0] = next;
            return share[0] != null;
        });
        Bitmap saved = BitmapFactory.decodeFile(share[0].getStringExtra("imageVie"));
        // the frame's corner, the scene above the face, the sticker: saved as they were shown
        for (float[] at : new float[][] {{4, 4}, {80, 40}, {80, 200}}) {
            // Reads the saved file in photo pixels, then mapPoints overwrites the same array with
            // view coordinates for the shown render.
            int pixel = saved.getPixel((int) at[0], (int) at[1]);
            editor.getPhotoMatrix().mapPoints(at);
            assertTrue(near(pixel, pixelAt(shown, at[0], at[1])));
            // Not grey shows the decoration was written into the saved pixels.
            assertTrue(!near(pixel, Color.GRAY));
        }
        // The editor's own photo is still plain grey, so saving left the photo that is shown again
        // unchanged.
        assertEquals(Color.GRAY, editor.photoBitmap.getPixel(80, 120));
    }
}
