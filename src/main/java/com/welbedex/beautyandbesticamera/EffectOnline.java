package com.welbedex.beautyandbesticamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick-sticker grid's adapter: one square cell per sticker of the open group, in the order of
 * the paths it was given (a tap reads the same position from Mainactivity.quickPaths).
 */
public class EffectOnline extends BaseAdapter {

    private final Context context;
    private final List<Bitmap> thumbs = new ArrayList<>();

    public EffectOnline(Context ctx) {
        context = ctx;
    }

    /** The side of one cell in px. */
    public int getItemSize() {
        return loadRawFile.dp2Px(56.0F);
    }

    /** Shows the stickers at paths, each decoded at 1/sampleSize of its size. */
    public void setItems(List<String> paths, int sampleSize) {
        for (Bitmap bmp : thumbs) {
            if (bmp != null) bmp.recycle();
        }
        thumbs.clear();
        for (String path : paths) {
            thumbs.add(loadFromRaw.getBitmapPath(path, sampleSize));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return thumbs.size();
    }

    @Override
    public Object getItem(int position) {
        return thumbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = (ImageView) convertView;
        if (cell == null) {
            int size = getItemSize();
            int pad = loadRawFile.dp2Px(6.0F);
            cell = new ImageView(context);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.setPadding(pad, pad, pad, pad);
        }
        cell.setImageBitmap(thumbs.get(position));
        return cell;
    }
}
