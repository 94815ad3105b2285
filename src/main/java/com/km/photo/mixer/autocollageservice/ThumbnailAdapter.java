/*
 * Supplies image file paths to an AdapterView, inflating layoutResId for each cell and loading
 * each picture asynchronously through the shared Universal Image Loader instance. A ViewHolder is
 * stored in the tag of each inflated view, so recycled views skip the item_image lookup.
 */
package com.km.photo.mixer.autocollageservice;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.km.photo.mixer.R;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {

    private int layoutResId;
    private Context context;
    private ArrayList<String> paths;
    private ImageLoader imageLoader;

    public ThumbnailAdapter(Context context, int layoutResId, ArrayList<String> paths) {
        this.layoutResId = layoutResId;
        this.context = context;
        this.paths = paths;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int i) {
        return paths.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so only the position tells items apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The cast requires the adapter's context to be an Activity; passing the parent with
            // false applies its layout params without attaching the view.
            view = ((Activity) context).getLayoutInflater().inflate(layoutResId, viewGroup, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.item_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        imageLoader.displayImage("file:///" + paths.get(i), holder.imageView);
        return view;
    }

    class ViewHolder {
        ImageView imageView;
    }
}
