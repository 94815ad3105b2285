/*
 * Serves as the home menu: each public handler taking a View opens one feature activity with the
 * extras it needs. The collage, grid and free-collage handlers finish this screen, while the
 * cover, film-strip, frames and mirror handlers leave it on the back stack. The mirror path picks
 * one image from the gallery for a result and then forwards its path to the crop screen. An ad is
 * shown on creation and on back whenever the ad client reports one available.
 */
package com.km.photo.mixer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dexati.adclient.AdClient;
import com.km.photo.mixer.crop.CropImage;
import com.km.photo.mixer.fbcover.FacebookCoverActivity;
import com.km.photo.mixer.freecollage.StickerActivityFreeCollage;
import com.km.photo.mixer.multiImagePicker.GalleryActivity;
import com.km.photo.mixer.multiImagePicker.GalleryConstants;
import com.km.photo.mixer.photocollagebuilder.TabActivity;

public class StartScreen extends Activity {


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or results without data are ignored.
        if ((resultCode == Activity.RESULT_OK) && (data != null)) {

            // Request code 1 is the one onPhotoMirrors uses, so this handles the single image
            // chosen for mirroring.
            if (requestCode == 1) {

                String path = data.getStringExtra("path");

                if (path != null) {

                    try {
                        Intent myIntent = new Intent(this,
                                CropImage.class);
                        myIntent.putExtra("image-path", path);
                        // The square-crop extra is sent as a string whose value equals its key.
                        myIntent.putExtra("squareCrop", "squareCrop");
                        startActivity(myIntent);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void onBackClick(View v) {

        onBackPressed();
    }

    public void onBackPressed() {

        if (AdClient.isAdAvailable(getApplication())) {

            AdClient.showAd(this);
        }
        // The ad is shown before super.onBackPressed, so the activity closes whether or not an ad
        // was displayed.
        super.onBackPressed();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start2);

        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd(StartScreen.this);
        }
    }

    public void onFBCover(View v) {

        Intent i = new Intent();

        i.setClass(this, FacebookCoverActivity.class);
        i.putExtra("url", "");
        i.putExtra("titleKey", getString(R.string.fb_cover_title));
        i.putExtra("iscut", false);
        i.putExtra("iscollage", true);
        startActivity(i);
    }


    public void onFilmStrip(View v) {

        Intent i = new Intent().setClass(this, GalleryActivity.class);
        i.putExtra(GalleryConstants.EXTRA_TITLE, getString(R.string.txt_maximum_count_message));
        i.putExtra(GalleryConstants.EXTRA_DONE_ICON, R.drawable.selector_done_btn_large);
        i.putExtra(GalleryConstants.EXTRA_SHOW_DONE_BUTTON, true);
        // Caps multi-selection at 10 images; the title is the maximum-count message string.
        i.putExtra(GalleryConstants.EXTRA_MAX_COUNT, 10);
        i.putExtra(GalleryConstants.EXTRA_SHOW_ADS, false);
        startActivity(i);
    }


    public void onFree(View v) {

        Intent i = new Intent();

        i.setClass(this, StickerActivityFreeCollage.class);
        i.putExtra("url", "");
        i.putExtra("titleKey", getString(R.string.create_collage_title));
        i.putExtra("iscut", false);
        i.putExtra("iscollage", true);
        startActivity(i);
        // Finishing removes this menu from the back stack once the free collage opens.
        finish();
    }

    public void onframes(View v) {

        Intent i = new Intent(this, FramesActivity.class);
        startActivity(i);
    }


    public void onGrid(View v) {
        Intent i = new Intent().setClass(
                this, StyleChooserActivity.class);
        startActivity(i);
        finish();
    }

    public void onPhotoCollages(View v) {


        Intent i = new Intent(this, TabActivity.class);
        startActivity(i);
        finish();
    }

    public void onPhotoMirrors(View v) {

        Intent i = new Intent(this, GalleryActivity.class);
        i.putExtra(GalleryConstants.EXTRA_TITLE, "Choose An Image");
        i.putExtra(GalleryConstants.EXTRA_SHOW_STICKERS, false);
        i.putExtra(GalleryConstants.EXTRA_SHOW_CAMERA, false);
        i.putExtra(GalleryConstants.EXTRA_SHOW_ADS, false);
        // Started for a result so onActivityResult receives the picked image under request code 1.
        startActivityForResult(i, 1);
    }
}
