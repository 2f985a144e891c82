/*
 * Adapts a list of image file paths for a grid, inflating one gallery_item cell per row and
 * loading each path into it with Glide. Only the three-argument constructor sets the inflater and
 * the screen width that getView relies on. Cells are reused through a ViewHolder stored in the
 * view's tag.
 */
package com.welbedex.beautyandbesticamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    String applicationname;
    File[] listFile;
    int width;
    class ViewHolder {
        ImageView imageview;
        CardView cardView;
    }

    /**
     * Empty by default; the three-argument constructor replaces it with the caller's own list, not
     * a copy.
     */
    ArrayList<String> paths = new ArrayList<String>();

    public GalleryAdapter(Context c) {
        this.context = c;
    }

    public GalleryAdapter(Context applicationContext, ArrayList<String> items, Activity activity) {
        inflater = (LayoutInflater) applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = applicationContext;
        paths = items;
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Display width in pixels, later used to size every card.
        width = screenSize.x;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public String getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    final int THUMBSIZE = 110;

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gallery_item, null);
            holder.cardView = convertView.findViewById(R.id.cardView);
            // Each card is as wide as the screen and half as tall, so a 1080 screen gives
            // 1080x540.
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, width / 2);
            holder.cardView.setLayoutParams(rlp);

            holder.imageview = convertView.findViewById(R.id.grid_item123951);


            convertView.setTag(holder);

        }
        // Fresh and recycled cells both get their holder from the tag.
        holder = (ViewHolder) convertView.getTag();
        // Loads on every bind; a new Glide load into a reused ImageView replaces the load it had
        // before.
        Glide.with(context)
                .load(paths.get(position))
                .into(holder.imageview);
        return convertView;
    }

}
