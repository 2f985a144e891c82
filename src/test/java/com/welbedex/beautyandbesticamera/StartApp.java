/*
 * Runs the app to take screenshots rather than to check anything. It starts StaterActivity and
 * saves a picture of it; then it can press one button, answer the picker, build whichever screen
 * was started and save that too. System properties choose the button, the photo and the output
 * folder, and with an empty or unknown screen the run stops after the first shot.
 */
package com.welbedex.beautyandbesticamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the program from StaterActivity under Robolectric, its host
 * here, and writes a screenshot of each screen it reaches to target/screen-NAME.png. With
 * -Dscreen=beauty|makeup|cosplay|gallery it presses that button; -Dphoto=FILE answers the photo picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The output folder comes from -Dshots, target by default, and is created at the first shot.
     */
    private final File out = new File(System.getProperty("shots", "target"));

    @Test
    public void run() throws Exception {
        Activity start = Robolectric.buildActivity(StaterActivity.class).setup().get();
        shot(start, "start");
        String screen = System.getProperty("screen", "");
        // An empty or unknown screen maps to 0, which ends the run after the start shot.
        int button = screen.equals("beauty") ? R.id.btBeauty
                : screen.equals("makeup") ? R.id.btMakeup
                : screen.equals("cosplay") ? R.id.btCosplay
                : screen.equals("gallery") ? R.id.btGallery : 0;
        if (button == 0) return;
        start.findViewById(button).performClick();
        // Gallery starts its screen directly; the other buttons open the picker first, which is
        // answered with the file given by -Dphoto.
        if (button != R.id.btGallery) {
            Intent pick = shadowOf(start).getNextStartedActivityForResult().intent;
            Uri photo = Uri.fromFile(new File(System.getProperty("photo")).getAbsoluteFile());
            shadowOf(start).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        }
        Intent next = shadowOf(start).getNextStartedActivity();
        // The class is read from the started intent, so one path builds any of the four screens.
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screenActivity = Robolectric.buildActivity(cls, next).setup().get();
        // About five seconds of sleeping and idling lets the screen finish loading before it is
        // drawn.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        shot(screenActivity, screen);
    }

    private void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each size is at least 1, because a bitmap can't be created with a zero width or height,
        // as when the window has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.mkdirs();
        try (FileOutputStream fos = new FileOutputStream(new File(out, "screen-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("screenshot: " + new File(out, "screen-" + name + ".png").getAbsolutePath());
    }
}
