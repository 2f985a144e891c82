/*
 * Robolectric tests for My gallery, the photo viewer and the share screen. Each test writes solid
 * red or blue PNGs into StaterActivity.saveDir under names shaped like the editors' saves, then
 * opens a screen from a started intent. shownColor polls until an ImageView has a drawable and
 * reads its centre pixel, so each check compares the shown colour with the colour of the file the
 * screen was given. The tests also check which activity each button starts and that back finishes
 * the screen.
 */
package com.welbedex.beautyandbesticamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** My gallery, the photo viewer and the share screen, from the start screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryShareTest {
    /**
     * Photo i is filled with COLORS[i] and saved as NAMES[i], so a path's name tells which colour
     * it should show.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE};
    /** Named as the beauty and the makeup editor name their saves. */
    private static final String[] NAMES = {"Photo_261216010101.png", "IFace_261216010102.png"};

    /** Starts the app, saves {@code photos} PNGs in StaterActivity.saveDir (the editors' folder). */
    private StaterActivity start(int photos) throws Exception {
        StaterActivity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        // At most two photos can be written, one per name.
        for (int i = 0; i < photos; i++) {
            Bitmap photo = Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLORS[i]);
            // saveDir is joined to the name with no separator added, so it must already end with
            // one.
            try (FileOutputStream out = new FileOutputStream(StaterActivity.saveDir + NAMES[i])) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return start;
    }

    /** Taps My gallery on the start screen and opens the gallery it starts. */
    private MyBeautyGallery openGallery(int photos) throws Exception {
        StaterActivity start = start(photos);
        start.findViewById(R.id.btGallery).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        // The intent is checked for its target class before it is used to build the gallery.
        assertEquals(MyBeautyGallery.class.getName(), next.getComponent().getClassName());
        MyBeautyGallery gallery = Robolectric.buildActivity(MyBeautyGallery.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    /** The colour shown by an ImageView, once its image has loaded. */
    private static int shownColor(ImageView view) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, idling the looper so a background load can
        // post its result.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("no image shown", view.getDrawable());
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The centre pixel is used because the photo is one solid colour.
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    private static int colorOf(String path) {
        // Any path not ending in the first name is taken as the blue photo.
        return COLORS[path.endsWith(NAMES[0]) ? 0 : 1];
    }

    @Test
    public void galleryShowsBothSavedPhotos() throws Exception {
        GridView first = openGallery(1).findViewById(R.id.GridView);
        // The second call writes both files again, so this gallery sees two photos while the first
        // already read one.
        GridView grid = openGallery(2).findViewById(R.id.GridView);
        assertEquals(1, first.getAdapter().getCount()); // a later gallery leaves its count alone
        assertEquals(2, grid.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // The cell's expected colour comes from the adapter's path at the same position, so
            // the test does not assume a file order.
            ImageView cell = grid.getChildAt(i).findViewById(R.id.grid_item123951);
            assertEquals(colorOf((String) grid.getAdapter().getItem(i)), shownColor(cell));
        }
    }

    @Test
    public void tappedPhotoOpensInViewerAndBackLeavesTheGallery() throws Exception {
        MyBeautyGallery gallery = openGallery(2);
        GridView grid = gallery.findViewById(R.id.GridView);
        // Clicking position 1 must start the viewer with that item's photo.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageViwer.class.getName(), next.getComponent().getClassName());
        ImageViwer viewer = Robolectric.buildActivity(ImageViwer.class, next).setup().get();
        // The viewer's image is taken as the first child of its content view.
        ViewGroup content = viewer.findViewById(android.R.id.content);
        assertEquals(colorOf((String) grid.getAdapter().getItem(1)),
                shownColor((ImageView) content.getChildAt(0)));
        assertFalse(gallery.isFinishing());
        // Back finishes the gallery rather than only closing the viewer.
        gallery.findViewById(R.id.back).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryOpensEmptyWithNoSavedPhoto() throws Exception {
        GridView grid = openGallery(0).findViewById(R.id.GridView);
        assertEquals(0, grid.getAdapter().getCount());
        // With no saved photo the grid has no items and lays out no cells.
        assertEquals(0, grid.getChildCount());
    }

    /** Opens the share screen as the editors' Save does, with the saved photo's path. */
    private ShareAcivity openShare() throws Exception {
        start(1);
        // The imageVie extra carries the path, as the editors' Save passes it.
        Intent saved = new Intent().putExtra("imageVie", StaterActivity.saveDir + NAMES[0]);
        return Robolectric.buildActivity(ShareAcivity.class, saved).setup().get();
    }

    @Test
    public void shareButtonStartsChooserForThePhoto() throws Exception {
        ShareAcivity share = openShare();
        assertEquals(Color.RED, shownColor(share.findViewById(R.id.viewImage)));
        share.findViewById(R.id.btShare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream is a file Uri for the same path the share screen was given.
        assertEquals(Uri.fromFile(new File(StaterActivity.saveDir + NAMES[0])),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareBackButtonLeaves() throws Exception {
        ShareAcivity share = openShare();
        share.findViewById(R.id.back).performClick();
        assertTrue(share.isFinishing());
    }
}
