package com.km.photo.mixer.photocollagebuilder.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.km.photo.mixer.R;
import com.km.photo.mixer.photocollagebuilder.EditScreen;
import com.km.photo.mixer.photocollagebuilder.TabActivity;

import java.util.ArrayList;

public class LocalPhotoPicker {

    private DisplayImageOptions displayOptions;

    protected ImageLoader imageLoader;

    private PhotoGridAdapter adapter;

    private GridView gridView;

    private RelativeLayout container;


    /**
     * Grid order follows this array; a tapped position sends the resource id at the same index.
     */
    private int[] colorDrawableIds =
            {
                    R.drawable.color_1, R.drawable.color_2, R.drawable.color_3, R.drawable.color_4, R.drawable.color_5,
                    R.drawable.color_6, R.drawable.color_7, R.drawable.color_8, R.drawable.color_9, R.drawable.color_10, R.drawable.color_11, R.drawable.color_12, R.drawable.color_13, R.drawable.color_14,  R.drawable.color_16
            };

    /**
     * The grid is found inside the given container, so that layout must contain
     * gridview_local_photo.
     */
    public LocalPhotoPicker(Context context, RelativeLayout container) {
        this.container = container;

        //initialize image loader

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        imageLoader = ImageLoader.getInstance();

        adapter = new PhotoGridAdapter(this.container.getContext(), null);
        gridView = (GridView) this.container.findViewById(R.id.gridview_local_photo);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                    // The resource id is sent as its decimal string, not as a file path.
                    String path = String.valueOf(colorDrawableIds[position]);

                    Intent intent = new Intent(context, EditScreen.class);
                    intent.putExtra("galleryPath", path);
                    intent.putExtra("isLocalPhotos", true);
                    intent.putExtra("isFromTemplate", false);
                    context.startActivity(intent);
                    TabActivity.currentActivity.finish();


            }
        });
    }

    public void setVisible(boolean visible) {
        container.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }


    /**
     * Ignores its photo list argument; the grid content comes only from colorDrawableIds, and
     * getItem always returns null.
     */
    public class PhotoGridAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        public PhotoGridAdapter(Context context, ArrayList<String> photos) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            return colorDrawableIds.length;
        }

        @Override
        public Object getItem(int i) {
            return null;

        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Recycled rows are reused and only the image source is replaced.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_multiphoto_item_photocollages, null);
            }
            ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1);
            imageLoader.displayImage("drawable://" + colorDrawableIds[i], imageView, displayOptions);

            return convertView;
        }
    }
}
