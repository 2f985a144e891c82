/*
 * Checks the start screen's routing: each photo button opens an ACTION_PICK for images, and the
 * picked file decides what the next screen receives. Beauty passes the photo through static MyData
 * fields and makeup through a PhotoFile extra, gallery skips the picker, and a cancelled pick
 * starts nothing.
 */
package com.welbedex.beautyandbesticamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.sellelia.makeup.instaface.MainMakeupActivity;
import com.sellelia.makeup.instaface.libapi.MyData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaterActivityTest {

    /** Presses a button, answers the photo picker with a file, and returns the screen started. */
    private static Intent pickAndStart(Activity start, int button, File photo) {
        ShadowActivity shadow = shadowOf(start);
        start.findViewById(button).performClick();
        // The picker is started for a result, so its answer comes back to the start screen.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadow.getNextStartedActivity();
    }

    @Test
    public void startOpensAndEachButtonStartsItsScreen() {
        Activity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        // saveDir exists as soon as the start screen has been set up.
        assertTrue(new File(StaterActivity.saveDir).isDirectory());
        // The file is never written here; the routing uses only its path and Uri.
        File photo = new File(start.getCacheDir(), "face.png");

        Intent beauty = pickAndStart(start, R.id.btBeauty, photo);
        assertEquals(Mainactivity.class.getName(), beauty.getComponent().getClassName());
        assertEquals(photo.getPath(), MyData.photoPath);
        assertEquals(Uri.fromFile(photo), MyData.MainUri);

        Intent makeup = pickAndStart(start, R.id.btMakeup, photo);
        assertEquals(MainMakeupActivity.class.getName(), makeup.getComponent().getClassName());
        assertEquals(photo.getPath(), makeup.getStringExtra("PhotoFile"));

        start.findViewById(R.id.btGallery).performClick();
        assertEquals(MyBeautyGallery.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());

        start.findViewById(R.id.btBeauty).performClick();
        Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
        // Anything already queued is cleared, so the null check below sees only what the cancel
        // starts.
        shadowOf(start).clearNextStartedActivities();
        // A cancelled picker answers with RESULT_CANCELED and no data.
        shadowOf(start).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
