package com.sellelia.makeup.instaface;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sellelia.makeup.instaface.libapi.AppUtil;
import com.sellelia.makeup.instaface.libapi.PrefrenshData;
import com.sellelia.makeup.instaface.libapi.ShareMakeUp;
import com.sellelia.makeup.instaface.libapi.SysHelper;
import com.welbedex.beautyandbesticamera.Mainactivity;

/**
 * The makeup screen's set-up, its colour swatches, and the photo's copies in the native pixel
 * slots (0 original, 1 committed, 2 the open editor's working copy, 3 a preset's stage).
 */
public class Helpers {
	private static Helpers instance = null;

	public static final int[] faceColors = {
		0xFFF6D7C3, 0xFFEFC3A4, 0xFFE3AC88, 0xFFD29A73, 0xFFB97F5A, 0xFF9C6644 };
	public static final int[] browColors = {
		0xFF2B1D14, 0xFF4A3222, 0xFF6B4A32, 0xFF8C6446, 0xFFA9835C, 0xFF3A3A3A, 0xFF000000 };
	public static final int[] hairColors = {
		0xFF1C1410, 0xFF5A3825, 0xFF8E5B3A, 0xFFC08A4E, 0xFFE6C27A, 0xFFA3342B, 0xFF7B4EA8, 0xFF3E6FB0 };
	public static final int[] lipColors = {
		0xFFD6455B, 0xFFB0213B, 0xFFE0707A, 0xFFF08A8A, 0xFF9B2335, 0xFFC94F7C, 0xFFE5533D, 0xFF7A1F2B };

	public static Helpers Instance() {
		if (instance == null) {
			instance = new Helpers();
		}
		return instance;
	}

	/** Preferences first: AppUtil and ShareMakeUp read their stored settings from them. */
	public static void init(Activity activity) {
		PrefrenshData.init(activity.getApplicationContext());
		AppUtil.init(activity);
		ShareMakeUp.init();
		SysHelper.appDir = activity.getFilesDir().getParent() + "/";
	}

	/** Sizes the native slots to the photo and stores it as the original (slot 0). */
	public static void nativeInitPhoto(Bitmap bitmap) {
		Mainactivity.initNative(bitmap);
	}

	/** Copies the bitmap, row by row, into the slot; the bitmap has the size given to init. */
	public static void nativeSetPhoto(Bitmap bitmap, int slot) {
		Mainactivity.setBitmapPixel(bitmap, slot);
	}

	/** Copies the slot back into the bitmap, which must be mutable. */
	public static void nativeGetPhoto(Bitmap bitmap, int slot) {
		Mainactivity.getBitmapPixel(bitmap, slot);
	}
}
