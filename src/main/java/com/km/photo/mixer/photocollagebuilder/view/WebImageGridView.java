/*
 * Downloads a JSON list of background images on a background thread and shows their thumbnails in
 * a grid. Tapping a cell opens the editor with the full-size image URL and closes the tab
 * activity. The JSON gives a base URL plus relative thumbnail and full-image names. After a good
 * load, items holds the entries and baseUrl holds the base, which the click handler and adapter
 * join into complete URLs. If the load yields nothing, a message view replaces the grid.
 */
package com.km.photo.mixer.photocollagebuilder.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.km.photo.mixer.R;
import com.km.photo.mixer.framedownload.HttpRequester;
import com.km.photo.mixer.photocollagebuilder.EditScreen;
import com.km.photo.mixer.photocollagebuilder.TabActivity;
import com.km.photo.mixer.photocollagebuilder.model.PermissionHelper;
import com.km.photo.mixer.photocollagebuilder.model.TemplateArea;
import com.km.photo.mixer.photocollagebuilder.model.TemplateData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebImageGridView {

    private ImageLoader imageLoader;
    private Context context;
    private RelativeLayout container;
    private TextView messageView;
    private DisplayImageOptions displayOptions;

    private GridView gridView;
    private ArrayList<TemplateArea> items = new ArrayList<>();
    private String baseUrl;

    /**
     * Views and the click listener are set up before loadImages runs, so the task's result always
     * has a grid and message view to update.
     */
    public WebImageGridView(Context context, RelativeLayout container) {
        this.context = context;
        this.container = container;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();

        gridView = (GridView) this.container.findViewById(R.id.gridview_web_images);
        messageView = (TextView) this.container.findViewById(R.id.textview_msg);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long id) {
                if (isNetworkAvailable()) {
                    // The full-size name is appended to the base: a base B and an image name N
                    // give the string B followed by N. baseUrl is set when the adapter is built,
                    // and the grid only has cells after that.
                    String fullimageUri = baseUrl + items.get(position).areaValue;
                    Intent intent = new Intent(WebImageGridView.this.context, EditScreen.class);
                    intent.putExtra("galleryPath", fullimageUri);
                    intent.putExtra("isLocalPhotos", false);
                    intent.putExtra("isFromTemplate", false);
                    WebImageGridView.this.context.startActivity(intent);
                    // Closes the hosting tab screen through its static reference, so going back
                    // from the editor does not return here.
                    TabActivity.currentActivity.finish();
                } else {
                    Toast.makeText(WebImageGridView.this.context,
                            WebImageGridView.this.context.getString(R.string.lable_check_internet), Toast.LENGTH_SHORT).show();
                }

            }
        });

        loadImages();

    }

    /**
     * Returns null when the request yields no text. If a key is missing or the JSON is malformed
     * after the object is created, the partly filled TemplateData is still returned, possibly with
     * null areas. onPostExecute guards against both cases.
     */
    private TemplateData parseImageList(String url) {
        HttpRequester requester = new HttpRequester();
        String jsonString = requester.request(url, 1);
        TemplateData templateData = null;
        ArrayList<TemplateArea> imageList = new ArrayList<>();

        if (jsonString != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                templateData = new TemplateData();
                String base = jsonObj.getString("base");
                templateData.templateId = base;
                // Getting JSON Array node
                JSONArray images = jsonObj.getJSONArray("images");

                // looping through all images
                for (int i = 0; i < images.length(); i++) {
                    JSONObject c = images.getJSONObject(i);

                    String fullsize = c.getString("image");
                    String thumb = c.getString("thumbnail");

                    TemplateArea area = new TemplateArea();
                    // areaName holds the thumbnail name for grid cells and areaValue holds the
                    // full-size name for the editor. Both are relative to the base stored in
                    // templateId.
                    area.areaName = thumb;
                    area.areaValue = fullsize;
                    imageList.add(area);
                }
                templateData.areas = imageList;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return templateData;
    }

    /**
     * True only when an active network exists and reports itself connected. No active network
     * gives false rather than an exception.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private class LoadImageListTask extends AsyncTask<Void, Void, TemplateData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected TemplateData doInBackground(Void... params) {
            TemplateData data = null;
            // The request is made only when both permission checks pass; otherwise null is
            // returned and the message view is shown.
            if (PermissionHelper.checkPermission(context) && PermissionHelper.checkNetworkPolicy()) {
                data = parseImageList(
                        "https://cdn3.media.example/photomixer/backgrounds.json");
            }
            return data;
        }

        @Override
        protected void onPostExecute(TemplateData data) {
            // Runs on the UI thread. A result counts as usable only with a base URL and at least
            // one image.
            if (data != null && data.templateId != null && data.areas != null && data.areas.size() > 0) {

                // This local shadows the field. The field is set inside the adapter's constructor
                // on the next line, before any cell or click can use it.
                String baseUrl = data.templateId;
                items = data.areas;
                WebImageAdapter adapter = new WebImageAdapter(context, baseUrl, items);
                gridView.setVisibility(View.VISIBLE);
                messageView.setVisibility(View.GONE);
                gridView.setAdapter(adapter);
            } else {
                // With a connection the fetch message is shown, otherwise the check-internet
                // prompt. Either way the grid is hidden.
                if (true == isNetworkAvailable()) {
                    messageView.setText(context.getString(R.string.lable_fetching_image));
                } else {
                    messageView.setText(context.getString(R.string.lable_check_internet));
                }
                messageView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }
            super.onPostExecute(data);
        }

    }

    /**
     * Holds the list handed over by onPostExecute, the same list as the outer items, and writes
     * the base URL into the outer class for URL building.
     */
    public class WebImageAdapter extends BaseAdapter {

        LayoutInflater inflater;
        Context context;
        ArrayList<TemplateArea> items = new ArrayList<>();

        public WebImageAdapter(Context context, String baseUrl, ArrayList<TemplateArea> items) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.items = items;
            WebImageGridView.this.baseUrl = baseUrl;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public TemplateArea getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = this.inflater.inflate(R.layout.item_web_image, null);


            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview_web_image);

            // Thumbnails load asynchronously through the shared ImageLoader with memory and disk
            // caching, showing the loader drawable until done. When each image arrives, it fades
            // in.
            imageLoader.displayImage(baseUrl + this.items.get(position).areaName,
                    imageView, displayOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
                            imageView.setAnimation(animation);
                            animation.start();
                        }
                    });

            return convertView;
        }

    }

    /**
     * A new fetch starts only while items is empty. Once a load succeeds, repeated calls reuse the
     * grid; after a load that returned nothing, calling again retries.
     */
    public void loadImages() {
        if (items.size() < 1) {
            new LoadImageListTask().execute();
        }
    }

    /**
     * GONE removes the container from layout entirely, unlike INVISIBLE.
     */
    public void setContainerVisible(boolean flag) {
        if (flag) {
            this.container.setVisibility(View.VISIBLE);
        } else {
            this.container.setVisibility(View.GONE);
        }
    }
}
