/*
 * Full-screen activity that lists every entry in the DCIM/BestieCam folder in a grid and shows a
 * banner ad. Tapping an entry stores its path in the static viewImagePath and starts ImageViwer,
 * so the path is passed through that field rather than through the intent. getFromSdcard fills
 * imagePaths before the adapter is attached, so the first layout already has the full list.
 */
package com.welbedex.beautyandbesticamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welbedex.AdsIds;

import java.io.File;
import java.util.ArrayList;

public class MyBeautyGallery extends Activity {

    GridView gridView;
    ArrayList<String> imagePaths = new ArrayList<String>();
    /**
     * Static, so it keeps the most recent listing across instances of this activity.
     */
    static File[] listFile;
    public static String viewImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_gallery);
        AdsIds.LoadBannerAll(MyBeautyGallery.this, AdsIds.banner);
        getFromSdcard();
        gridView = findViewById(R.id.GridView);
        // The adapter gets this same imagePaths list, so grid positions match its indexes.
        gridView.setAdapter(new GalleryAdapter(MyBeautyGallery.this,
                imagePaths, MyBeautyGallery.this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // position indexes imagePaths, the list the adapter reads, so it picks the tapped
                // image's path.
                viewImagePath = imagePaths.get(position);
                Intent intent = new Intent(getApplicationContext(),
                        ImageViwer.class);
                startActivity(intent);
            }
        });
        // The on-screen back button takes the same route as the system back key.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Every entry in DCIM/BestieCam is added unfiltered, in whatever order listFiles returns.
     * Nothing is added if the directory does not exist or cannot be listed.
     */
    public void getFromSdcard() {
        // The folder lies under the shared public DCIM directory, not under app-private storage.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "BestieCam");
        if (file.isDirectory()) {
            listFile = file.listFiles();

            // For each image add that image to the gridview
            if (listFile != null) for (File f : listFile) {
                imagePaths.add(f.getAbsolutePath());
            }

        }
    }


    @Override
    public void onBackPressed() {
        // Closes this activity and returns to the one below it.
        finish();
    }
}
