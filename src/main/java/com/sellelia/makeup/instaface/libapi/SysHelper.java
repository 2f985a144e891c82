package com.sellelia.makeup.instaface.libapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import com.welbedex.beautyandbesticamera.loadRawFile;

import java.io.File;

/**
 * System helpers shared by the beauty editor and the makeup module: network state and sharing a
 * saved photo.
 */
public class SysHelper {

    // Sticker paths that start with this are files on the device; all others are pack paths.
    public static String filePrefix = "/";

    // Makeup: the app's data folder, with a trailing '/'; set by Helpers.init.
    public static String appDir = "";

    public static boolean hasInternet() {
        return loadRawFile.hasInternet();
    }

    private static Intent photoIntent(String path) {
        // file:// Uris are handed on as ShareAcivity does, with the VM policy that forbids them off.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return intent;
    }

    public static void sharePhotoChooser(Activity activity, String path) {
        activity.startActivity(Intent.createChooser(photoIntent(path), "Share Image"));
    }

    public static void shareToInstagram(Activity activity, String path) {
        Intent intent = photoIntent(path);
        intent.setPackage("com.instagram.android");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            sharePhotoChooser(activity, path);
        }
    }
}
