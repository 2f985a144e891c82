package com.sellelia.makeup.instaface;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.prinotra.android.BestieCam.NativeFunc;

/**
 * Cosplay effects (mode 11): 1 posterize, 2 oil painting, 3 displace, each with a strength from
 * the slider. The native effect runs on the editor's working copy (slot 2), restarted from the
 * image the editor opened with (slot 1) on every change.
 */
public class CosEffect {

	private MainViewForAll mainView;

	private int selectedType = -1;
	private int[] values = new int[4];
	private int startValue;

	public CosEffect(MainViewForAll mainView) {
		this.mainView = mainView;
	}

	public void resetState() {
		selectedType = -1;
	}

	public Point selectItem(int type) {
		selectedType = type;
		startValue = values[type];
		return new Point(values[type], 0);
	}

	// The effects list no items.
	public void applyStripData(MainMakeupActivity.MainStrinData data) {
	}

	public void setOpacity(int ptId, int value) {
		if (selectedType == -1) return;
		values[selectedType] = value;
		try {
			Bitmap photo = mainView.bitmap;
			Helpers.nativeGetPhoto(photo, 1);
			Helpers.nativeSetPhoto(photo, 2);
			// The whole picture, as in MainImageEdit's effects.
			NativeFunc.procImageEffect(selectedType, value, new byte[]{1, 0});
			Helpers.nativeGetPhoto(photo, 2);
			mainView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void applySelection(boolean accept) {
		if (selectedType == -1) return;
		if (!accept) {
			values[selectedType] = startValue;
			// The dropped work leaves the screen: back to the photo the sub-tool started from.
			Helpers.nativeGetPhoto(mainView.bitmap, 1);
			mainView.invalidate();
		}
		startValue = values[selectedType];
	}

	public void finishEdit(boolean accept) {
		applySelection(accept);
		selectedType = -1;
	}
}
