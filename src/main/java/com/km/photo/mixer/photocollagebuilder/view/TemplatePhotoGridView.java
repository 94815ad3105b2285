/*
 * Builds a grid of collage templates from PNG files in a hidden template folder under the app's
 * external Pictures directory, newest first, and opens the template editor for the tapped one.
 * loadPhotos decodes each file into an ImageItem held in the shared photos list, which the inner
 * adapter reads directly for its count and its cells. The constructor loads photos before the
 * adapter exists, so the first load needs no refresh; later calls to loadPhotos notify the
 * adapter.
 */
package com.km.photo.mixer.photocollagebuilder.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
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

import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.R;
import com.km.photo.mixer.photocollagebuilder.EditScreenTemplate;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class TemplatePhotoGridView {

    private ArrayList<ImageItem> photos;
    private TemplatePhotoAdapter adapter;
    private GridView gridView;
    private RelativeLayout container;
    protected ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    /**
     * Wires the grid found inside the container to an adapter and a click handler. The photo list
     * is loaded first so the adapter sees the files the moment it is attached.
     */
    public TemplatePhotoGridView(
            final Context context, RelativeLayout container) {
        this.container = container;

        loadPhotos(context);

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();

        adapter = new TemplatePhotoAdapter(this.container.getContext(), null);
        gridView = (GridView) this.container.findViewById(R.id.gridview_template_photo);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent mCRImageIntent = new Intent(context, EditScreenTemplate.class);
                mCRImageIntent.putExtra("galleryPath", photos.get(arg2).getImagePath());
                mCRImageIntent.putExtra("isLocalPhotos", false);
                mCRImageIntent.putExtra("isFromTemplate", true);
                context.startActivity(mCRImageIntent);

            }
        });

    }

    /**
     * Replaces the photo list rather than appending, so each call reflects the folder as it is
     * now. A missing folder or a null listing leaves the list empty.
     */
    public void loadPhotos(Context context) {
        photos = new ArrayList<ImageItem>();

        String mTemplatePath = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "lumora"
                + File.separator + "collagephoto" + File.separator + ".template";


        final File templateDirectory = new File(mTemplatePath);
        if (templateDirectory.exists()) {
            FilenameFilter filenameFilter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".png");
                }
            };

            File[] files = templateDirectory.listFiles(filenameFilter);

            if (files != null) {
                // newest first
                Arrays.sort(files, new Comparator<File>() {
                    // Reversed order puts larger timestamps first: a file modified at 200 sorts
                    // before one modified at 100.
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    }
                });

                for (int i = 0; i < files.length; i++) {
                    Bitmap bmp = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and half height, a quarter of the pixels, since these
                    // bitmaps only fill grid thumbnails.
                    options.inSampleSize = 2;
                    InputStream in = null;
                    try {
                        in = context.getContentResolver().openInputStream(Uri.fromFile(files[i]));
                        // Any open or decode error is swallowed and bmp stays null. That file is
                        // then skipped, so it gets no grid cell.
                        bmp = BitmapFactory.decodeStream(in,
                                null, options);
                    } catch (Exception e) {
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    if (bmp != null) {
                        SimpleDateFormat mClickDate = new SimpleDateFormat("MMM dd hh:mm aaa");
                        DateFormat mInputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                        // the timestamp follows a 6-character prefix in the file name
                        String mDate = files[i].getName().substring(6, files[i].getName().lastIndexOf("."));
                        try {
                            mDate = mClickDate.format(mInputFormat.parse(mDate));
                        } catch (ParseException e) {
                        }

                        photos.add(new ImageItem(bmp, mDate, files[i].getAbsolutePath()));
                    }
                }
            }

        }
        // This is null during the constructor's call, so only later reloads trigger a redraw.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer photos field on every call, so a reload that swaps in a new list is picked
     * up after notifyDataSetChanged. The list argument to the constructor is not kept.
     */
    public class TemplatePhotoAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;

        public TemplatePhotoAdapter(Context context,
                                    ArrayList<String> photos) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return TemplatePhotoGridView.this.photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused; only the image is reset for the new position.
            if (convertView == null)
                convertView = this.inflater.inflate(R.layout.row_multiphoto_item_photocollages, null);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            imageView.setImageBitmap(TemplatePhotoGridView.this.photos.get(position).getImage());
            return convertView;
        }

    }

    /**
     * GONE rather than INVISIBLE, so a hidden grid takes no layout space.
     */
    public void setContainerVisible(boolean flag) {
        if (flag) {
            this.container.setVisibility(View.VISIBLE);
        } else {
            this.container.setVisibility(View.GONE);
        }
    }

}
