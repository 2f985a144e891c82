/*
 * Checks the makeup screen as a whole under Robolectric. It covers opening from the start flow or
 * from a bare Uri intent, the default look and the four looks, a tap on the photo, and the back
 * button with its save dialog. It also covers saving and then opening the share screen, switching
 * tabs, and the skin filter icons. Each test gets a 240x320 skin-coloured photo through open,
 * which either only creates the activity or runs full setup and waits for the twinkle animation.
 * The twinkle animation is the sign that the look's background work has posted its result. waitFor
 * alternates real sleeps with main-looper drains and fails the test if its condition never holds.
 */
package com.sellelia.makeup.instaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbedex.beautyandbesticamera.R;
import com.welbedex.beautyandbesticamera.ShareAcivity;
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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMakeupActivityTest {
    /**
     * The original pixels, kept so tests can compare the shown, restored or saved image against
     * them.
     */
    private final Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);

    /**
     * Start screen, Makeup button, picker answered with a photo: the makeup screen as started,
     * just created, or shown with its default look applied.
     */
    private MainMakeupActivity open(boolean withLook) throws Exception {
        Activity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        photo.eraseColor(0xFFE0B090);
        File file = new File(start.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start.findViewById(R.id.btMakeup).performClick();
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent next = shadowOf(start).getNextStartedActivity();
        // create only: the screen exists but has not been set up and no look has been applied.
        if (!withLook) return Robolectric.buildActivity(MainMakeupActivity.class, next).create().get();
        MainMakeupActivity act = Robolectric.buildActivity(MainMakeupActivity.class, next).setup().get();
        waitFor(() -> MainViewForAll.instance.twinkleAnim != null);
        return act;
    }

    /** Runs posted work until the condition holds (background tasks post their results). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms real time; after them, a one-second fake-time drain runs
        // delayed posts before the final check.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap draw(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    private static int differingPixels(Bitmap a, Bitmap b) {
        // Counts positions whose ARGB values differ; it walks a's size, so b must be at least that
        // large.
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++)
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
        return n;
    }

    @Test
    public void photoOpensWithFaceAndDefaultLook() throws Exception {
        // Started with only the photo's Uri, without extras, the screen opens it too.
        Activity act = open(true);
        // A second activity, from an intent that carries only the data Uri.
        Intent bare = new Intent().setData(Uri.fromFile(new File(act.getCacheDir(), "face.png")));
        Activity other = Robolectric.buildActivity(MainMakeupActivity.class, bare).setup().get();
        // The first activity also set the singleton, so this waits until the singleton belongs to
        // the second activity.
        waitFor(() -> MainViewForAll.instance.context == other && MainViewForAll.instance.twinkleAnim != null);
        MainViewForAll view = MainViewForAll.instance;
        assertEquals("Lifetime", view.makeupState.name);
        assertNotEquals(photo.getPixel(5, 5), view.bitmap.getPixel(5, 5)); // its Rosy filter
        assertEquals(Helpers.lipColors[0], view.lipsData.getLipColor());
        assertNotNull(view.lipsData.getBlusherBitmap());
        assertNotNull(view.browsData.getEyebrowBitmap());
        assertNotNull(view.eyesData.getEyelineBitmap());
        assertNotNull(view.eyesData.getEyeshadowBitmap());
        // The layers sit on the template face: drawn, they change the photo on screen.
        Bitmap withLayers = draw(view);
        view.setSkipDraw(true);
        // setSkipDraw(true) must drop the layers, so the two drawings must differ in at least one
        // pixel.
        assertNotEquals(0, differingPixels(withLayers, draw(view)));
    }

    @Test
    public void eachLookAppliesItsPresetAndTheFirstGivesBackThePhoto() throws Exception {
        MainMakeupActivity act = open(true);
        MainViewForAll view = MainViewForAll.instance;
        ViewGroup looks = act.findViewById(R.id.vDecoBox);
        assertEquals(4, looks.getChildCount());
        int rosy = view.bitmap.getPixel(5, 5);
        // Clearing the twinkle makes its return mark that the newly chosen look has finished
        // applying.
        view.twinkleAnim = null;
        looks.getChildAt(2).performClick();
        waitFor(() -> view.twinkleAnim != null);
        assertEquals("Party", view.makeupState.name);
        // Party keeps the same filtered pixel that the default look produced.
        assertEquals(rosy, view.bitmap.getPixel(5, 5));
        assertEquals(Helpers.lipColors[4], view.lipsData.getLipColor());
        assertNull(view.eyesData.getEyelidBitmap());
        assertNotNull(view.eyesData.getEyeballBitmap());

        looks.getChildAt(0).performClick();
        // A plain drain is enough here: going back to the photo posts no background work that the
        // checks wait on.
        ShadowLooper.idleMainLooper();
        assertNull(view.browsData.getEyebrowBitmap());
        assertNull(view.lipsData.getBlusherBitmap());
        assertNull(view.eyesData.getEyeballBitmap());
        // The first look clears every layer and leaves the photo identical to the original.
        assertEquals(0, differingPixels(photo, view.bitmap));

        view.twinkleAnim = null;
        looks.getChildAt(3).performClick();
        waitFor(() -> view.twinkleAnim != null);
        assertEquals("Natural", view.makeupState.name);
        // Natural also leaves every photo pixel as it was.
        assertEquals(0, differingPixels(photo, view.bitmap));
    }

    @Test
    public void aTapOnThePhotoIsNoEditAndReplaysNoTwinkle() throws Exception {
        MainMakeupActivity act = open(true);
        MainViewForAll view = MainViewForAll.instance;
        view.twinkleAnim = null;
        // A down and an up at the same point form a tap, which must not start a new twinkle.
        act.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        act.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
        ShadowLooper.idleMainLooper();
        assertNull(view.twinkleAnim);
    }

    @Test
    public void saveWritesThePhotoWithMakeupAndOpensShare() throws Exception {
        MainMakeupActivity act = open(true);
        act.findViewById(R.id.btSave).performClick();
        // A one-slot array lets the lambda keep the first started intent that names a component,
        // skipping any started without one.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(act).getNextStartedActivity();
            if (next != null && next.getComponent() != null) started[0] = next;
            return started[0] != null;
        });
        Intent share = started[0];
        assertEquals(ShareAcivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("imageVie");
        // The saved path must be the save directory followed by IFace_, twelve digits and .png.
        assertTrue(path, path.matches(StaterActivity.saveDir + "IFace_\\d{12}\\.png"));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        }
        assertEquals(photo.getWidth(), saved.getWidth());
        // The saved image must keep the photo's width and carry the look's changes.
        assertNotEquals(0, differingPixels(photo, saved));
        assertNotEquals(photo.getPixel(5, 5), saved.getPixel(5, 5)); // Lifetime's Rosy filter
        assertTrue(act.isFinishing());
    }

    @Test
    public void backCancelsAnEditorAsksToSaveEditsAndLeavesWithout() throws Exception {
        MainMakeupActivity fresh = open(false);
        // With no look applied, back finishes the screen at once.
        fresh.findViewById(R.id.vBack1).performClick();
        assertTrue(fresh.isFinishing());

        MainMakeupActivity act = open(true);
        act.findViewById(R.id.vMbMakeup).performClick();
        act.findViewById(R.id.vMkBrow).performClick();
        assertEquals(View.VISIBLE, act.editorLayout.getVisibility());
        // While an editor is open, back only closes the editor and shows the main layout again.
        act.findViewById(R.id.vBack1).performClick();
        assertEquals(View.GONE, act.editorLayout.getVisibility());
        assertEquals(View.VISIBLE, act.mainLayout.getVisibility());

        // Back from the main layout after a look has been applied asks to save: Cancel stays on
        // the screen, No leaves without saving.
        act.findViewById(R.id.vBack1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Save change?", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        dialog.findViewById(R.id.btCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(act.isFinishing());
        act.findViewById(R.id.vBack1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btNo).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void otherTabsHideTheLooksBar() throws Exception {
        MainMakeupActivity act = open(true);
        View looksBar = act.findViewById(R.id.vYouLookBar);
        act.findViewById(R.id.vMbMakeup).performClick();
        // A one-second fake-time drain runs timed posts before visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, looksBar.getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.vMakeupBar).getVisibility());
        act.findViewById(R.id.vMbLooks).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, looksBar.getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.vMakeupBar).getVisibility());
    }

    @Test
    public void beautyFilterIconsAreDecodedAtFullSize() throws Exception {
        MainMakeupActivity act = open(true);
        act.findViewById(R.id.vBbSkFilter).performClick();
        ViewGroup items = act.findViewById(R.id.vEtItemsBox);
        // The filter items are filled later, so the test waits for all three to appear.
        waitFor(() -> items.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            ImageView icon = (ImageView) ((ViewGroup) items.getChildAt(i)).getChildAt(0);
            // Each icon's bitmap must be 48 pixels wide.
            assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        }
    }
}
