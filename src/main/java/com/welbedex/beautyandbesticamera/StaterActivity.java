/*
 * Sets up the shared helpers and the data pack at launch, then sends each editor button to the
 * system photo picker with its own request code and routes the picked photo by that code. The
 * chosen Uri and its file path go into MyData's static fields before an editor starts, and the
 * makeup editor also gets the path and a mode string as extras. The gallery opens directly with no
 * pick. saveDir and the screen size are static fields filled here for other screens to read.
 */
package com.welbedex.beautyandbesticamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.sellelia.makeup.instaface.MainMakeupActivity;
import com.sellelia.makeup.instaface.libapi.BitmapHelper;
import com.sellelia.makeup.instaface.libapi.MyData;

import java.io.File;

/**
 * The program's start: loads the native library and the data pack, sets up the shared helpers,
 * and opens the beauty editor, the makeup editor (makeup or cosplay) or the gallery.
 */
public class StaterActivity extends Activity {
    /**
     * Request codes that onActivityResult uses to choose the editor; makeup and cosplay open the
     * same activity in different modes.
     */
    static final int requestBeauty = 1;
    static final int requestMakeup = 2;
    static final int requestCosplay = 3;

    /** The photo folder, with its trailing '/'; both editors save here and the gallery lists it. */
    public static String saveDir = "";
    public static int screenWidth;
    public static int screenHeight;

    /** There is no purchase anywhere in the program: the user is never gold. */
    public static boolean isGold() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stater);

        System.loadLibrary("nativefunc");
        Log.init(true, this);
        SavePreference.init(this);
        loadRawFile.init(this);
        shareUtil.init();
        // Both loaders read the header of the same raw data pack.
        loadFromRaw.loadHeader(this, R.raw.data_pack);
        MyData.loadHeader(this, R.raw.data_pack);
        // MyData holds this activity as a static Context.
        MyData.UniversalContex = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/BestieCam/";
        // mkdirs returns false without harm when the folder already exists; its result is not
        // checked.
        new File(saveDir).mkdirs();
        // The editors read the picked photo by its file path, which needs the read permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 13 image reads need READ_MEDIA_IMAGES in place of
            // READ_EXTERNAL_STORAGE. No answer to the request is awaited: the buttons are wired
            // right after.
            requestPermissions(new String[] {Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

        findViewById(R.id.btBeauty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto(requestBeauty);
            }
        });
        findViewById(R.id.btMakeup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto(requestMakeup);
            }
        });
        findViewById(R.id.btCosplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto(requestCosplay);
            }
        });
        findViewById(R.id.btGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StaterActivity.this, MyBeautyGallery.class));
            }
        });
    }

    private void pickPhoto(int request) {
        // The picker returns its choice to onActivityResult under the given request code.
        Intent pick = new Intent(Intent.ACTION_PICK);
        pick.setType("image/*");
        startActivityForResult(pick, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri opens nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        MyData.MainUri = uri;
        MyData.photoPath = BitmapHelper.getAbsolutePathFromUri(uri);
        if (requestCode == requestBeauty) {
            startActivity(new Intent(this, Mainactivity.class).putExtra("Mode", "PICK"));
        } else if (requestCode == requestMakeup || requestCode == requestCosplay) {
            // CoMode tells the shared activity its mode, e.g. request 3 sends PH_COSPLAY.
            startActivity(new Intent(this, MainMakeupActivity.class)
                    .putExtra("CoMode", requestCode == requestMakeup ? "PH_MAKEUP" : "PH_COSPLAY")
                    .putExtra("PhotoFile", MyData.photoPath));
        }
    }
}
