package com.sellelia.makeup.instaface;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.prinotra.android.BestieCam.NativeFunc;
import com.sellelia.makeup.instaface.libapi.MyData;
import com.texfilter.BeautyFilter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Beauty filters of the makeup editor (mode 16): 2 skin filters, colour lookup tables
 * beauty_texfilter/<name>.png, and 3 scene filters, tone curves beauty_curves/<name>. Item 0 of
 * each list is the original. Every change starts again from the image the editor opened with
 * (slot 1) and leaves its result in the working copy (slot 2), which Done keeps and Cancel drops.
 */
public class ApplyBeautyPlus {

	private MainViewForAll mainView;

	private int selectedType = -1;
	// Label of the applied item, null for the original.
	private String filterName = null;
	// Slider value (strength in percent) per filter type.
	private int[] strengths = {50, 50, 50, 50};
	private int startStrength;

	public ApplyBeautyPlus(MainViewForAll mainView) {
		this.mainView = mainView;
	}

	public void resetState() {
		selectedType = -1;
		filterName = null;
	}

	public Point selectItem(int type) {
		selectedType = type;
		filterName = null;
		startStrength = strengths[type];
		return new Point(strengths[type], 0);
	}

	public void applyStripData(MainMakeupActivity.MainStrinData data) {
		if (selectedType == -1) return;
		filterName = data.index == 0 ? null : data.label;
		applyFilter();
	}

	public void setOpacity(int ptId, int value) {
		if (selectedType == -1) return;
		strengths[selectedType] = value;
		applyFilter();
	}

	public void applySelection(boolean accept) {
		if (selectedType == -1) return;
		if (!accept) {
			strengths[selectedType] = startStrength;
			// The dropped work leaves the screen: back to the photo the sub-tool started from.
			Helpers.nativeGetPhoto(mainView.bitmap, 1);
			mainView.invalidate();
		}
		startStrength = strengths[selectedType];
		filterName = null;
	}

	public void finishEdit(boolean accept) {
		applySelection(accept);
		selectedType = -1;
	}

	private void applyFilter() {
		try {
			Bitmap photo = mainView.bitmap;
			Helpers.nativeGetPhoto(photo, 1);
			if (filterName != null) {
				int value = strengths[selectedType];
				if (selectedType == 2) {
					applyFilterOnImage(getLoopkupFilter("beauty_texfilter/" + filterName + ".png", value / 100.0f), photo);
				} else if (selectedType == 3) {
					Helpers.nativeSetPhoto(photo, 3);
					nativeCurveFilter("beauty_curves/" + filterName, value * 255 / 100);
					Helpers.nativeGetPhoto(photo, 3);
				}
			}
			Helpers.nativeSetPhoto(photo, 2);
			mainView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Runs a filter over the pixels of a mutable bitmap, in place. */
	public static void applyFilterOnImage(BeautyFilter filter, Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		filter.apply(pixels, w, h);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/** The lookup-table filter of the picture at path in the data pack, mixed in by intensity (0..1). */
	public static BeautyFilter getLoopkupFilter(String path, float intensity) {
		return new LookupFilter(MyData.getBitmapPath(path, 1), intensity);
	}

	/**
	 * Tone curves of a Photoshop .acv file in the data pack (big-endian shorts: version, curve
	 * count, then per curve a point count and (output, input) pairs in 0..255). The native side
	 * filters the staged image (slot 3) in place, strength 0..255; the curves go to it as
	 * {count, input, output, ...} per curve, scaled to 0..1.
	 */
	public static void nativeCurveFilter(String path, int strength) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(MyData.getDataPath(path)));
		in.readShort();
		int curves = in.readShort();
		float[] data = new float[0];
		for (int c = 0; c < curves; c++) {
			int n = in.readShort();
			float[] grown = new float[data.length + 1 + 2 * n];
			System.arraycopy(data, 0, grown, 0, data.length);
			grown[data.length] = n;
			for (int i = 0; i < n; i++) {
				float output = in.readShort() / 255.0f;
				grown[data.length + 1 + 2 * i] = in.readShort() / 255.0f;
				grown[data.length + 2 + 2 * i] = output;
			}
			data = grown;
		}
		NativeFunc.procCurveFilter(data, data.length, strength, curves);
	}

	/**
	 * A colour lookup table: 8 x 8 tiles, the tile chosen by blue, the place in it by red (x) and
	 * green (y).
	 */
	static class LookupFilter extends BeautyFilter {
		private final Bitmap table;
		private final float intensity;

		LookupFilter(Bitmap table, float intensity) {
			super(0);
			this.table = table;
			this.intensity = intensity;
		}

		@Override
		public void apply(int[] pixels, int width, int height) {
			int tile = table.getWidth() / 8;
			int[] lut = new int[table.getWidth() * table.getHeight()];
			table.getPixels(lut, 0, table.getWidth(), 0, 0, table.getWidth(), table.getHeight());
			for (int i = 0; i < pixels.length; i++) {
				int c = pixels[i];
				int blue = (c & 255) * 63 / 255;
				int x = (blue % 8) * tile + ((c >> 16) & 255) * (tile - 1) / 255;
				int y = (blue / 8) * tile + ((c >> 8) & 255) * (tile - 1) / 255;
				pixels[i] = mix(c, lut[y * table.getWidth() + x], intensity);
			}
		}

		/** Mixes colour to into from by t (0..1), keeping from's alpha. */
		private static int mix(int from, int to, float t) {
			int r = (int) (((from >> 16) & 255) * (1 - t) + ((to >> 16) & 255) * t);
			int g = (int) (((from >> 8) & 255) * (1 - t) + ((to >> 8) & 255) * t);
			int b = (int) ((from & 255) * (1 - t) + (to & 255) * t);
			return (from & 0xFF000000) | r << 16 | g << 8 | b;
		}
	}
}
