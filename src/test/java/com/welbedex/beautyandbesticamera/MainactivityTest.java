/*
 * Drives the beauty editor end to end under Robolectric with native graphics. open() goes through
 * the start screen and the picker as a user would, then polls the shared AllEditorView.instance
 * until the photo is decoded and a face is counted. The helpers press bar buttons, drag the seek
 * bar and idle the main looper, because results are not ready when a click returns. Each test
 * checks pixels of the working bitmap or the saved file against the two known half colours.
 */
package com.welbedex.beautyandbesticamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The beauty editor, opened from the start screen's Beauty button on a picked photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainactivityTest {
    /**
     * The two colours differ in every channel, so one pixel read shows whether an edit changed it;
     * pixel() samples (5, 5), which lies in the LEFT half.
     */
    private static final int LEFT = Color.rgb(128, 64, 32), RIGHT = Color.rgb(32, 64, 160);
    private Mainactivity editor;
    private AllEditorView view;

    /** Start screen → Beauty → the picker answered with a photo, left half LEFT, right half RIGHT. */
    private void open() throws Exception {
        Activity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(RIGHT);
        // Columns 0 to 19 become LEFT, so the left half of the 40-by-30 photo is LEFT and columns
        // 20 to 39 stay RIGHT.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 30; y++) photo.setPixel(x, y, LEFT);
        File file = new File(start.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at quality 100 is lossless, so the editor reads back exactly LEFT and RIGHT.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start.findViewById(R.id.btBeauty).performClick();
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        // Answering the picker with the file's Uri makes the start screen launch the editor intent
        // that the next line builds.
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        editor = Robolectric.buildActivity(Mainactivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        while (shadowOf(start).getNextStartedActivity() != null) ; // the picker's intent
        // The view is reached through a static instance, so it is read after setup and read again
        // after every open().
        view = AllEditorView.instance;
        waitFor(() -> view.photoBitmap != null && view.faceCount > 0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds, idling the main looper each round so
        // posted work runs; the final assert fails the test on timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private ViewGroup tiles() {
        return editor.findViewById(R.id.vItemsBox);
    }

    /** Opens a tool from its bar button and waits for its tiles. */
    private void openTool(int id) throws InterruptedException {
        editor.findViewById(id).performClick();
        // A tool counts as open once its tiles appear in vItemsBox.
        waitFor(() -> tiles().getChildCount() > 0);
    }

    private void click(int id) {
        editor.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void touch(int id, int action) {
        // A single event at (1, 1); the tests send DOWN and then UP to press and release a button.
        editor.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private int pixel() {
        return view.photoBitmap.getPixel(5, 5);
    }

    /** Adjust: brightness tile, the seek bar dragged to 100, Done. */
    private void brighten() throws InterruptedException {
        openTool(R.id.vImAdjust);
        tiles().getChildAt(0).performClick();
        SeekBar seek = editor.findViewById(R.id.sbMainVal);
        seek.setProgress(100);
        // setProgress reports fromUser as false, so the listener is called directly with true and
        // then told the drag ended, the same calls a finger drag makes.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 100, true);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        click(R.id.btEtDone);
    }

    private Intent waitForStarted() throws InterruptedException {
        // peek waits without taking the intent; get then takes it off the queue.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void compareShowsTheOriginalWhilePressed() throws Exception {
        open();
        brighten();
        int edited = pixel();
        // Brightening must change the sample pixel, or the compare checks below would prove
        // nothing.
        assertNotEquals(LEFT, edited);
        // While compare is held the unedited photo shows; on release the edit comes back.
        touch(R.id.btCompare, MotionEvent.ACTION_DOWN);
        assertEquals(LEFT, pixel());
        touch(R.id.btCompare, MotionEvent.ACTION_UP);
        assertEquals(edited, pixel());

        // Inside a tool, release gives back the tool's working image (slot 2).
        openTool(R.id.vImAdjust);
        touch(R.id.btEtCompare, MotionEvent.ACTION_DOWN);
        assertEquals(LEFT, pixel());
        touch(R.id.btEtCompare, MotionEvent.ACTION_UP);
        assertEquals(edited, pixel());
    }

    @Test
    public void saveWritesThePhotoWithItsFrameAndOpensTheShareScreen() throws Exception {
        open();
        openTool(R.id.vDcFrame);
        tiles().getChildAt(1).performClick(); // the pink frame
        click(R.id.btEtDone);
        click(R.id.btSave);
        Intent share = waitForStarted();
        assertEquals(ShareAcivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("imageVie"));
        assertEquals(new File(StaterActivity.saveDir), saved.getParentFile());
        // The name is Photo_, twelve digits and .png.
        assertTrue(saved.getName().matches("Photo_\\d{12}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The frame colour sits on the border at (0, 0), while (10, 15) inside still shows the
        // photo.
        assertEquals(Color.parseColor("#F06292"), png.getPixel(0, 0));
        assertEquals(LEFT, png.getPixel(10, 15));
        // Saving also finishes the editor once the share screen is started.
        assertTrue(editor.isFinishing());

        Activity shareScreen = Robolectric.buildActivity(ShareAcivity.class, share).setup().get();
        ImageView shown = shareScreen.findViewById(R.id.viewImage);
        // The share screen shows the saved image at the photo's 30-pixel height.
        assertEquals(30, shown.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void shareSavesThenOffersTheFileToSend() throws Exception {
        open();
        click(R.id.btShare);
        Intent chooser = waitForStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is the file the editor saved, so sharing writes the photo before offering it.
        assertEquals(editor.savedPath, stream.getPath());
        assertTrue(new File(editor.savedPath).isFile());
    }

    @Test
    public void backCancelsAToolElseAsksToSave() throws Exception {
        open();
        openTool(R.id.vImRotate);
        // The third rotate tile changes the image; back must then undo it and hide the edit panel.
        tiles().getChildAt(2).performClick();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(LEFT, pixel());
        assertEquals(View.GONE, editor.findViewById(R.id.editLayout).getVisibility());

        click(R.id.vBack);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Save change?", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        // Cancel only closes the dialog and leaves the editor open.
        dialog.findViewById(R.id.btCancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(editor.isFinishing());

        click(R.id.vBack);
        // No leaves without saving and starts no other screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btNo).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(null, shadowOf(editor).peekNextStartedActivity());

        // A fresh editor is needed because the previous one has finished.
        open();
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // OK saves and opens the share screen, as the Save button does.
        ShadowDialog.getLatestDialog().findViewById(R.id.btOK).performClick();
        assertEquals(ShareAcivity.class.getName(), waitForStarted().getComponent().getClassName());
        assertTrue(new File(editor.savedPath).isFile());
    }

    /** Another app hands over a photo (Mode EXTERNAL) from Downloads by a "raw:" id; EXIF turns it. */
    @Test
    public void externalDownloadsPhotoLoadsUpright() throws Exception {
        Activity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        File file = new File(start.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Orientation 90 turns the 40-by-30 JPEG upright to 30 by 40, which the size checks below
        // confirm.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        // A documents provider is registered under the Downloads authority so the document Uri
        // built below names a provider the package manager knows.
        shadowOf(start.getPackageManager()).addResolveInfoForIntent(
                new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        Intent external = new Intent().putExtra("Mode", "EXTERNAL")
                .setData(DocumentsContract.buildDocumentUri(downloads, "raw:" + file.getPath()));
        editor = Robolectric.buildActivity(Mainactivity.class, external).setup().get();
        view = AllEditorView.instance;
        // There is no open() here, so the same wait for a decoded photo and a face is done
        // directly.
        waitFor(() -> view.photoBitmap != null && view.faceCount > 0);
        assertEquals(30, view.photoBitmap.getWidth());
        assertEquals(40, view.photoBitmap.getHeight());
    }

    /** Slip: the tile clean-up loop tested the mode, not the index, and spun once tiles existed. */
    @Test
    public void reopeningAToolWhoseTilesExistReloadsThem() throws Exception {
        open();
        openTool(R.id.vImCrop);
        // The first crop tile's bitmap, kept so the test can check that it is recycled when the
        // tiles reload.
        Bitmap oldTile = ((BitmapDrawable) ((ImageView) ((ViewGroup) tiles().getChildAt(0)).getChildAt(0))
                .getDrawable()).getBitmap();
        editor.findViewById(R.id.vImCrop).performClick(); // a second tap before the bar is gone
        // Exactly five tiles after the second tap shows the old tiles were cleared, not added to.
        waitFor(() -> tiles().getChildCount() == 5);
        assertTrue(oldTile.isRecycled());
    }
}
