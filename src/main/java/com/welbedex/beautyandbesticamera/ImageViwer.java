package com.welbedex.beautyandbesticamera;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Shows the photo tapped in MyBeautyGallery (the static MyBeautyGallery.viewImagePath) full
 * screen. Back returns to the gallery.
 */
public class ImageViwer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView photo = new ImageView(this);
        photo.setBackgroundColor(Color.BLACK);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A plain path, as ShareAcivity shows its photo.
        photo.setImageURI(Uri.parse(MyBeautyGallery.viewImagePath));
        setContentView(photo);
    }
}
