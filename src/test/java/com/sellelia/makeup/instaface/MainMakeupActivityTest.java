package com.sellelia.makeup.instaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMakeupActivityTest {
    private Bitmap photo;

    /** Start screen, Makeup button, picker answered with a photo; the editor as started. */
    private MainMakeupActivity open(boolean waitForLook) throws Exception {
        Activity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFFE0B090);
        File file = new File(start.getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start.findViewById(R.id.btMakeup).performClick();
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent next = shadowOf(start).getNextStartedActivity();
        if (!waitForLook) return Robolectric.buildActivity(MainMakeupActivity.class, next).create().get();
        MainMakeupActivity act = Robolectric.buildActivity(MainMakeupActivity.class, next).setup().get();
        waitFor(() -> MainViewForAll.instance.twinkleAnim != null);
        return act;
    }

    /** Runs posted work until the condition holds (background tasks post their results). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap draw(View view) {
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bmp));
        return bmp;
    }

    @Test
    public void photoOpensWithFaceAndDefaultLook() throws Exception {
        MainMakeupActivity act = open(true);
        MainViewForAll view = MainViewForAll.instance;
        assertEquals(240, view.bitmap.getWidth());
        assertEquals("Lifetime", view.makeupState.name);
        assertEquals(Helpers.lipColors[0], view.decodelips.getLipColor());
        assertNotNull(view.decodelips.getBlusherBitmap());
        assertNotNull(view.decidebrowobg.getEyebrowBitmap());
        assertNotNull(view.decodeeyeobg.getEyelineBitmap());
        // The layers are placed on the template face: drawn, they change the screen.
        Bitmap withLayers = draw(view);
        view.setSkipDraw(true);
        assertFalse(withLayers.sameAs(draw(view)));
    }
}
