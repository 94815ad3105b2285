/*
 * Lists the files in the thumbnail directory as a grid and opens the free-collage editor for a
 * tapped item. The directory is a fixed storage path on Android Q and later, or external storage
 * plus a string resource before that. onResume rebuilds the path list every time the screen
 * returns, so saved collages appear without restarting. A tap sends the path, and the layout index
 * and texture that CollagePrefs holds under that path, to the editor.
 */
package com.km.photo.mixer.autocollageservice;

import com.dexati.adclient.AdClient;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.km.photo.mixer.R;
import com.km.photo.mixer.freecollage.StickerActivityFreeCollage;
import com.km.photo.mixer.photocollagebuilder.model.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class GridViewImageThumbnails extends AppCompatActivity {
    /**
     * Set from the intent, else to the first directory entry's bare name; a tap replaces it with a
     * full path.
     */
    private String collagePath;
    private ThumbnailAdapter adapter;
    private ArrayList<String> imagePaths;
    private GridView gridView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_grid_view_thumbnails);

        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);

        // Null when the starting intent carries no collage_path extra.
        collagePath = getIntent().getStringExtra("collage_path");

        if (collagePath == null) {
            File dataDir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                dataDir = new File(StoragePaths.thumbnailDir);
            } else {
                dataDir = new File(Environment.getExternalStorageDirectory() + getString(R.string.image_path_thumbnail));
            }
            // list() returns null for a missing directory, hence the null check.
            String[] names = dataDir.list();
            if (names != null && names.length > 0) {
                collagePath = names[0];
            }
        }


        // Starts empty; the adapter shares this list and onResume fills it.
        imagePaths = new ArrayList<>();
        gridView = (GridView) findViewById(R.id.gridViewThumnails);
        adapter = new ThumbnailAdapter(this,
                R.layout.row_grid_selected_images, imagePaths);

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(GridViewImageThumbnails.this, StickerActivityFreeCollage.class);

                // The position indexes imagePaths, which onResume fills with absolute paths. The
                // editor lays the collage's photos out again with its layout and texture.
                collagePath = imagePaths.get(position);
                i.putExtra("collage_path", collagePath);
                // Either lookup returns -1 when nothing was saved for this path.
                i.putExtra("index", CollagePrefs.getIndex(GridViewImageThumbnails.this, collagePath));
                i.putExtra("texture", CollagePrefs.getTexture(GridViewImageThumbnails.this, collagePath));

                startActivity(i);
            }
        });

        // Starts the ad client with the application and asks it to show an ad on this screen.
        com.dexati.adclient.AdClient.init(getApplication());
        com.dexati.adclient.AdClient.showAd(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Cleared first so repeated resumes do not append duplicates.
        imagePaths.clear();
        File dataDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dataDir = new File(StoragePaths.thumbnailDir);
        } else {
            dataDir = new File(Environment.getExternalStorageDirectory() + getString(R.string.image_path_thumbnail));
        }

        // Null when the directory is missing, leaving the grid empty; the order of entries is
        // whatever the file system returns.
        File[] files = dataDir.listFiles();
        if (files != null) {
            for (File f : files) {
                imagePaths.add(f.getAbsolutePath());
            }
        }

        // Tells the grid its shared list changed.
        adapter.notifyDataSetChanged();
        super.onResume();
    }

}
