/*
 * Creates an empty, uniquely named .jpg file in a named subfolder of the public Pictures
 * directory, returning null if either the folder or the file cannot be created.
 */
package com.PrideTro.ImagePick.ImagePickerUtil;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class Util {
    private static final String TAG = "Util";

    public static File createImageFile(String folderName) {
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);

        if (!storageDir.exists() && !storageDir.mkdirs()) {
            Log.d(TAG, "Oops! Failed create " + folderName + " directory");
            return null;
        }

        File file = null;
        try {
            // createTempFile adds a generated middle part to the name, so each call yields a new
            // file.
            file = File.createTempFile("abc", ".jpg", storageDir);
        } catch (IOException e) {
            Log.d(TAG, "Oops! Failed create " + "abc" + " file");
        }
        return file;
    }
}
