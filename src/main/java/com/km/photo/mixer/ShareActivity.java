/*
 * Shows a finished image and lets the user share it, either with a general send intent or pinned
 * to one of several social apps whose buttons appear only when that app is installed. While the
 * image still sits in the collage directory and no purchase is recorded, an upgrade box and a
 * free-trial button are shown. The upgrade box is aligned to the bottom edge of the fitted image
 * once the view has been laid out. Tapping the trial starts a Google Play Billing purchase:
 * onPurchasesUpdated stores the response code and a purchased flag, and
 * onAcknowledgePurchaseResponse reads both, records the purchase, removes ads and copies the image
 * to the public gallery. The copy runs in a background task chosen by Android version; each task
 * deletes the collage copy, and the newer one also swaps the shared URI for the gallery entry.
 */
package com.km.photo.mixer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dexati.adclient.AdClient;
import com.dexati.adclient.BannerAdLoader;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.photo.mixer.filmstrips.BitmapLoader;
import com.km.photo.mixer.iap.BillingHelper;
import com.km.photo.mixer.iap.DetailsCallback;
import com.km.photo.mixer.layers.ProgressIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements both billing listener interfaces; initBilling passes this activity to the client
 * builder as the purchase listener, so purchase updates land in onPurchasesUpdated.
 */
public class ShareActivity extends AppCompatActivity
    implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener
 {
  /**
   * Built from the imagePath extra in onCreate and null when that extra is absent; FileSaveTask
   * deletes it after a successful copy.
   */
  private File imageFile;
  /**
   * Path passed by the caller as the imagePath extra; when it is null, updateUpgradeVisibility
   * changes nothing.
   */
  private String imagePath;

  /**
   * Last path segment of imagePath, used both to find the source in the collage directory and as
   * the gallery display name on the MediaStore path.
   */
  private String fileName;
  /**
   * Image currently shown and shared; it starts as the intent data and is replaced by the gallery
   * URI after a successful MediaStore save. Every share method does nothing while it is null.
   */
  private Uri imageUri;
  private ImageView imageView;

  private LinearLayout facebookLayout, instagramLayout, twitterLayout, whatsappLayout, snapchatLayout;

  private AppCompatImageView curvedArrow;

  private FrameLayout adContainer;
  private LinearLayout upgradeLayout, freeTrialLayout;
  private TextView upgradeNowText, priceText;

  /**
   * Set only when a successful purchase update carries at least one purchase;
   * onAcknowledgePurchaseResponse counts it as success even when the acknowledgement itself did
   * not return OK.
   */
  private boolean purchased;
  /**
   * Response code of the latest purchase update, forwarded together with the acknowledgement code
   * to the server log task.
   */
  private int responseCode;
  /**
   * Created by initBilling during onCreate, so later click handlers normally find it set.
   */
  private BillingClient billingClient;





  // Fits the image into the view and moves the upgrade box to the bottom of the shown image.
  private void positionUpgradeLayout() {
    try {
      // The bitmap is loaded only to learn its aspect ratio, scaled to the view, so the view must
      // already be measured; that is why onCreate calls this from a one-shot layout listener. A
      // null or failed load ends in the catch below.
      final Bitmap tempBitmap = BitmapLoader.loadScaledBitmap(this,imageUri, imageView.getWidth(), imageView.getHeight());

      final float aspectRatio = 1.0f * tempBitmap.getWidth() / tempBitmap.getHeight();

      // First assume the image fills the view's width, so its height is width / aspect. Example: a
      // 1080x1500 view and a 2:1 image give 540, centred with top = (1500 - 540) / 2 = 480.
      final float heightRatio = 1.0f * (imageView.getWidth() / aspectRatio);
      final float widthRatio = 1.0f * imageView.getWidth();
      RectF cr = new RectF();
      float top   = (imageView.getHeight() - heightRatio) / 2;
      float bottom   = (imageView.getHeight() - heightRatio) / 2;
      cr.top = top;
      cr.bottom = bottom;
      float right = 0, left = 0;

      float crHeight = heightRatio;
      float crWidth = widthRatio;

      // If the width-fitted height overflows the view, fit to the height instead. Example: a
      // 1080x1200 view and a 1:2 image give 2160 > 1200, so the width becomes 600, left = (1080 -
      // 600) / 2 = 240 and top is 0.
      if (heightRatio > (1.0f * imageView.getHeight())) {
        crWidth = imageView.getHeight() * 1.0f * aspectRatio;
        crHeight = imageView.getHeight();

        left   = (imageView.getWidth() - crWidth) / 2;
        right   = (imageView.getWidth() - crWidth) / 2;
        cr.left = left;
        cr.right = right;
        cr.top = 0;
        cr.bottom = 0;
      }

      final RectF collageRect = new RectF();
      // Rectangle of the image as drawn inside the view: (0, 480, 1080, 1020) for the first
      // example and (240, 0, 840, 1200) for the second.
      collageRect.set(cr.left, cr.top, cr.left + crWidth, cr.top + crHeight);

      // Only an unpaid user gets the box moved; after a purchase the arrow that points at it is
      // hidden instead.
      if (BillingHelper.isInAppPurchased(ShareActivity.this) == false) {
        LinearLayout subLayout = findViewById(R.id.layout_upgrade_sub);
        if (collageRect.height() > collageRect.width()) {
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subLayout.getLayoutParams();
          // The top margin places the box, its bottom margin and the arrow just above the image's
          // bottom edge. Example: bottom 1020, box height 200, bottom margin 16 and arrow height
          // 48 give a top margin of 756 pixels.
          layoutParams.topMargin = (int) (collageRect.bottom - subLayout.getHeight() - layoutParams.bottomMargin - curvedArrow.getHeight());
          subLayout.setLayoutParams(layoutParams);
        } else {
          LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) subLayout.getLayoutParams();
          layoutParams.topMargin = (int) (collageRect.bottom - subLayout.getHeight() - layoutParams.bottomMargin - curvedArrow.getHeight());
          subLayout.setLayoutParams(layoutParams);
        }
      } else {
        curvedArrow.setVisibility(View.GONE);
      }
    } catch (Exception exception) {
     // Any failure, including a missing bitmap or layout params of another type, is reported to
     // Crashlytics and leaves the layout unchanged.
     FirebaseCrashlytics.getInstance().recordException(exception);
    }
  }


  private void updateUpgradeVisibility() {
    if(imagePath != null){
      final boolean inAppPurchased = BillingHelper.isInAppPurchased(ShareActivity.this);
      final File storageImage = new File(imagePath);
      // Upgrade and trial are offered only while a file with the passed image's name still exists
      // in the collage directory and nothing is purchased. Both save tasks delete that file, so
      // after a save this branch hides them.
      if(new File(CollageFrames.create(ShareActivity.this).collageDir, storageImage.getName()).exists() && !inAppPurchased){
        upgradeLayout.setVisibility(View.VISIBLE);
        freeTrialLayout.setVisibility(View.VISIBLE);
      } else {
        upgradeLayout.setVisibility(View.GONE);
        freeTrialLayout.setVisibility(View.GONE);
        curvedArrow.setVisibility(View.GONE);
      }
    }

  }


  private void launchReviewFlow(final ReviewManager reviewManager, Task<ReviewInfo> task) {
    // A failed review request is ignored; the flow is launched only with the ReviewInfo from a
    // successful task.
    if (task.isSuccessful()) {
      // We can get the ReviewInfo object
      ReviewInfo reviewInfo = task.getResult();
      Task<Void> flow = reviewManager.launchReviewFlow(ShareActivity.this, reviewInfo);
      flow.addOnCompleteListener(task1 -> {
      });
    }
  }


  private void saveImage() {
    final int osVersion = Build.VERSION.SDK_INT;

    // Android 10 (API 29) and above write through MediaStore with a relative path; older versions
    // copy to a file and then register its path. Both tasks run on the shared thread pool rather
    // than AsyncTask's serial default executor.
    if (osVersion >= Build.VERSION_CODES.Q) {
      new MediaStoreSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      new FileSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

  }

  /**
   * Called once from onCreate, so the buttons reflect what was installed when the screen opened.
   */
  public void updateShareButtons() {
    if (isFacebookInstalled()) {
      facebookLayout.setVisibility(View.VISIBLE);
    } else {
      facebookLayout.setVisibility(View.GONE);
    }

    if (isInstagramInstalled()) {
      instagramLayout.setVisibility(View.VISIBLE);
    } else {
      instagramLayout.setVisibility(View.GONE);
    }

    if (isTwitterInstalled()) {
      twitterLayout.setVisibility(View.VISIBLE);
    } else {
      twitterLayout.setVisibility(View.GONE);
    }

    if (isWhatsappInstalled()) {
      whatsappLayout.setVisibility(View.VISIBLE);
    } else {
      whatsappLayout.setVisibility(View.GONE);
    }

    if (isSnapchatInstalled()) {
      snapchatLayout.setVisibility(View.VISIBLE);
    } else {
      snapchatLayout.setVisibility(View.GONE);
    }
  }

  public Boolean isFacebookInstalled(){
    // getPackageInfo throws when the package is absent; because Throwable is caught, any failure
    // at all also counts as not installed. The four checks below follow the same pattern with
    // their own package names.
    try{
      getPackageManager().getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
      return true;
    } catch (Throwable e){}

    return false;
  }

  public Boolean isInstagramInstalled(){
    try{
      getPackageManager().getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
      return true;
    } catch (Throwable e){}

    return false;
  }

  public Boolean isSnapchatInstalled(){
    try{
      getPackageManager().getPackageInfo("com.snapchat.android", PackageManager.GET_ACTIVITIES);
      return true;
    } catch (Throwable e){}

    return false;
  }

  public Boolean isTwitterInstalled(){
    try{
      getPackageManager().getPackageInfo( "com.twitter.android", PackageManager.GET_ACTIVITIES);
      return true;
    } catch (Throwable e){}

    return false;
  }

  public Boolean isWhatsappInstalled(){
    try{
      getPackageManager().getPackageInfo( "com.whatsapp", PackageManager.GET_ACTIVITIES);
      return true;
    } catch (Throwable e){}

    return false;
  }

  public void initBilling(){

    // Pending purchases are enabled and this activity is the listener, so every purchase update
    // from this client reaches onPurchasesUpdated.
    billingClient = BillingClient.newBuilder(ShareActivity.this)
              .enablePendingPurchases()
              .setListener(ShareActivity.this)
              .build();

    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingServiceDisconnected() {

      }

      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // Product details are queried as soon as setup finishes, whatever result code
        // billingResult carries.
        refreshPurchases();
      }
    });
  }

  private void refreshPurchases() {
    BillingHelper.queryOneTimeDetails(billingClient, ShareActivity.this, new DetailsCallback() {
      @Override
      public void onComplete() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {

          }
        });
      }
    });
  }

  private void updatePriceText(){
    // Inserts the price of the same weekly product that onStartFreeTrial buys into the format
    // string; BillingHelper supplies a default when it has no price. Called once from onCreate,
    // right after initBilling.
    priceText = findViewById(R.id.tv_price);
    priceText.setText(String.format(getString(R.string.then_price_weekly), BillingHelper.getProductPriceOrDefault(ShareActivity.this, "photomixer.subscription.weekly01")));
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
    // A null result is logged and ignored, so responseCode and purchased keep their earlier
    // values.
    if (billingResult == null) {
      Log.wtf("KM", "onPurchasesUpdated: null BillingResult");
      return;
    }

    // Stored in the field before the switch so that a later acknowledgement callback can report
    // it.
    responseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();

    switch (responseCode) {
      case BillingClient.BillingResponseCode.OK:
        // A successful update can still arrive without a purchase list; BillingHelper is called
        // anyway, with null.
        if (purchases == null) {
          BillingHelper.processPurchases(billingClient, null, ShareActivity.this);
        } else {
          // The code only ever sets this flag to true and never resets it, so once set it stays
          // true for the life of this activity.
          if (purchases.size() > 0) {
            purchased = true;
          }
          BillingHelper.processPurchases(billingClient, purchases, ShareActivity.this);
        }
        break;
      // The remaining codes are only logged; any code without a case leaves the switch with no
      // action.
      case BillingClient.BillingResponseCode.USER_CANCELED:
        Log.i("KM", "onPurchasesUpdated: User canceled the purchase");
        break;
      case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
        Log.i("KM", "onPurchasesUpdated: The feature is not supported");
        break;
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        Log.e("KM", "onPurchasesUpdated: Developer error means that Google Play " +
                "does not recognize the configuration. If you are just getting started, " +
                "make sure you have configured the application correctly in the " +
                "Google Play Console. The SKU product ID must match and the APK you " +
                "are using must be signed with release keys."
        );
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
        Log.i("KM", "onPurchasesUpdated: The user already owns this item");
        break;
      case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
        Log.i("KM", "onPurchasesUpdated: The user does not own this item");
        break;
    }

  }

  public void showDeleteDialog() {
    // The dialog uses this screen's own style; the negative button has a null listener, so it only
    // dismisses.
    AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this,R.style.share_activity_AlertDialogStyle);
    builder.setIconAttribute(android.R.attr.alertDialogIcon)
            .setTitle(getString(R.string.share_activity_delete_dialog_title))
            .setMessage(getString(R.string.share_activity_delete_dialog_delete_msg))
            .setPositiveButton(getString(R.string.share_activity_delete_dialog_yes), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {

              }
            })
            .setNegativeButton(getString(R.string.share_activity_delete_dialog_no), null)
            .show();

  }

  public void shareToFacebook() {
    // Sharing needs a URI; when imageUri is null the method does nothing.
    if (imageUri != null) {
      try {
        Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
        emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app read a content URI, such as the MediaStore entry, without holding
        // storage permission itself.
        emailIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The message is the localized prefix, the app name, and a store link built from this
        // package name.
        emailIntent1.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_dexati_app) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        emailIntent1.putExtra(Intent.EXTRA_STREAM, imageUri);
        emailIntent1.setType("image/*");

        PackageManager pm = getPackageManager();
        // Lists every activity that accepts this send intent and pins the first whose package
        // starts with either checked prefix, in the order the resolver returns them. If none
        // matches, the intent stays unpinned and the system resolves it like a general share.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent1, 0);
        for (ResolveInfo ri : resInfo) {
          if (ri.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
            emailIntent1.setPackage(ri.activityInfo.packageName);
            break;
          } else if (ri.activityInfo.packageName.toLowerCase().startsWith("com.facebook.orca")) {
            emailIntent1.setPackage(ri.activityInfo.packageName);
            break;
          }
        }

        startActivity(emailIntent1);

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  public void shareToInstagram() {
    if (imageUri != null) {
      try {
        Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
        emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        emailIntent1.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_dexati_app) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        emailIntent1.putExtra(Intent.EXTRA_STREAM, imageUri);
        emailIntent1.setType("image/*");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent1, 0);
        // Same resolution as shareToFacebook, but with a single package prefix.
        for (ResolveInfo ri : resInfo) {
          if (ri.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
            emailIntent1.setPackage(ri.activityInfo.packageName);
            break;
          }
        }

        startActivity(emailIntent1);

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }


  @Override
  public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
    // Acknowledgements are ignored unless BillingHelper's shared payload names this class, so
    // purchases started from another screen do not trigger a save here.
    if (BillingHelper.developerPayload.equals(ShareActivity.class.getSimpleName()) == false) {
      return;
    }

    int acknowledgeResponseCode = billingResult.getResponseCode();
    String acknowledgeDebugMessage = billingResult.getDebugMessage();

    // Both outcomes are sent to the server log with the stored purchase code and this
    // acknowledgement code; only success changes state.
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || purchased) {
      new BillingHelper.ServerLogTask(ShareActivity.this, responseCode, acknowledgeResponseCode, true).execute();
      // The flag is stored before saveImage so that the positionUpgradeLayout call in
      // FileSaveTask's completion hides the arrow instead of moving the box.
      BillingHelper.setInAppPurchased(ShareActivity.this, true);
      AdClient.setAdsRemoved(true);
      saveImage();
    } else {
      new BillingHelper.ServerLogTask(ShareActivity.this, responseCode, acknowledgeResponseCode, false).execute();
    }
  }

  public void shareToSnapchat() {
    if (imageUri != null) {
      try {
        Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
        emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        emailIntent1.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_dexati_app) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        emailIntent1.putExtra(Intent.EXTRA_STREAM, imageUri);
        emailIntent1.setType("image/*");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent1, 0);
        // Same package-prefix pinning as the other pinned shares.
        for (ResolveInfo ri : resInfo) {
          if (ri.activityInfo.packageName.toLowerCase().startsWith("com.snapchat.android")) {
            emailIntent1.setPackage(ri.activityInfo.packageName);
            break;
          }
        }
        startActivity(emailIntent1);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }


  public void shareToTwitter() {
    if (imageUri != null) {
      try {
        Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
        emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        emailIntent1.putExtra(Intent.EXTRA_TEXT, getString(R.string.shared_by_dexati_app) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        emailIntent1.putExtra(Intent.EXTRA_STREAM, imageUri);
        emailIntent1.setType("image/*");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent1, 0);
        // Same package-prefix pinning as the other pinned shares.
        for (ResolveInfo ri : resInfo) {
          if (ri.activityInfo.packageName.toLowerCase().startsWith("com.twitter.android")) {
            emailIntent1.setPackage(ri.activityInfo.packageName);
            break;
          }
        }

        startActivity(emailIntent1);

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }


  public void shareToWhatsapp() {
    if (imageUri != null) {
      try {
        Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
        emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        emailIntent1.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.shared_by_dexati_app) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        emailIntent1.putExtra(Intent.EXTRA_STREAM, imageUri);
        emailIntent1.setType("image/*");

        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent1, 0);
        // Same package-prefix pinning as the other pinned shares.
        for (ResolveInfo ri : resInfo) {
          if (ri.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")) {
            emailIntent1.setPackage(ri.activityInfo.packageName);
            break;
          }
        }

        startActivity(emailIntent1);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  @Override
  public void onBackPressed() {
    
    // Shows an interstitial if one is ready and then finishes at once; the ad is not waited for.
    if(AdClient.isAdAvailable(ShareActivity.this.getApplication())){
      AdClient.showAd(this);
    }
    
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.share_activity);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);

    getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

    upgradeLayout = findViewById(R.id.layout_upgrade);
    freeTrialLayout = findViewById(R.id.layout_free_trail);
    freeTrialLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onStartFreeTrial(v);
      }
    });
    curvedArrow = findViewById(R.id.iv_curved_arrow);
    upgradeNowText = findViewById(R.id.txt_upgrade_now);

    imageView = findViewById(R.id.iv);
    // The image to display and share comes from the intent data; imagePath is a separate extra
    // that names the file on disk.
    imageUri = getIntent().getData();

    imagePath = getIntent().getStringExtra("imagePath");
    if(imagePath != null){
      // Keeps the text after the last separator: "/x/y/pic.jpg" gives "pic.jpg". A path with no
      // separator is kept whole, because lastIndexOf returns -1.
      fileName = imagePath.substring(imagePath.lastIndexOf(File.separatorChar) + 1);
      imageFile = new File(imagePath);
    }

    if (imageUri != null) {

      // Waits for the first layout pass so imageView has a real width and height, which
      // positionUpgradeLayout divides by and fits to. The listener removes itself so this runs
      // only once.
      imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          try {
            imageView.setImageURI(imageUri);
            positionUpgradeLayout();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

    }

  facebookLayout    = (LinearLayout) findViewById(R.id.lyt_fb);
  instagramLayout   = (LinearLayout) findViewById(R.id.lyt_insta);
  twitterLayout     = (LinearLayout) findViewById(R.id.lyt_twitter);
  whatsappLayout    = (LinearLayout) findViewById(R.id.lyt_whatsapp);
  snapchatLayout    = (LinearLayout) findViewById(R.id.lyt_snapchat);

    updateShareButtons();

    adContainer = findViewById(R.id.adViewBottom);

    // Purchase state is read once here and drives both the banner and the final upgrade check
    // below.
    final boolean inAppPurchased = BillingHelper.isInAppPurchased(ShareActivity.this);
    if (!inAppPurchased) {
      adContainer.setVisibility(View.VISIBLE);
      BannerAdLoader.loadBanner(adContainer, ShareActivity.this);
    } else {
      adContainer.setVisibility(View.GONE);
    }

    updateUpgradeVisibility();


    // On arrival the screen shows either an interstitial or the in-app review request, not both.
    if (AdClient.isAdAvailable(ShareActivity.this.getApplication())) {
      AdClient.showAd(this);
    } else {
      // Google Rate
      final ReviewManager reviewManager = ReviewManagerFactory.create(ShareActivity.this);
      Task<ReviewInfo> request = reviewManager.requestReviewFlow();
      request.addOnCompleteListener(task -> launchReviewFlow(reviewManager, task));
    }

    initBilling();

    updatePriceText();

    // updateUpgradeVisibility does nothing without imagePath, so this hides the upgrade box for a
    // paying user in that case as well.
    if(inAppPurchased){
      upgradeLayout.setVisibility(View.GONE);
    }


  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_share_screen, menu);
    return super.onCreateOptionsMenu(menu);
  }

  public void onFbClick(View view) {
    shareToFacebook();
  }

  public void onInstaClick(View view) {
    shareToInstagram();
  }

  /**
   * Saves on Android 10 and above: creates a gallery row under DCIM/<app name>, streams the
   * collage file into it, and deletes the collage file. The fields carry the progress dialog and
   * the resulting URI over to onPostExecute.
   */
  private class MediaStoreSaveTask extends AsyncTask<Void, Void, Void> {
    private ProgressIndicator progressDialog;
    private Uri savedUri;

    @Override
    protected void onPreExecute() {
      progressDialog = new ProgressIndicator(ShareActivity.this);
      progressDialog.show(getString(R.string.save_progress_msg));
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {

      final ContentResolver resolver = getContentResolver();

      final ContentValues contentValues = new ContentValues();

      contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
      // The MIME type and album are fixed; the display name is the collage file's own name.
      contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
      contentValues.put(MediaStore.MediaColumns.ALBUM, getString(R.string.app_name));
      contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + getString(R.string.app_name));

      // Inserting first yields a URI to write into; if anything below fails, the catch deletes
      // that row so no empty entry is left in the gallery.
      savedUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);

      // The source is looked up by name in the collage directory, not by imagePath itself.
      File sourceImage = new File(CollageFrames.create(ShareActivity.this.getBaseContext()).collageDir, fileName);

      try (InputStream inputStream = new FileInputStream(sourceImage);
           OutputStream outputStream = resolver.openOutputStream(savedUri)) {
        byte[] buffer = new byte[1024];
        int length;

        // Copies in 1 KB chunks until read returns -1 at end of file.
        while ((length = inputStream.read(buffer)) > 0) {
          outputStream.write(buffer, 0, length);
        }

        inputStream.close();
        outputStream.close();

        // The collage copy is removed only after every byte has been written;
        // updateUpgradeVisibility relies on its absence.
        sourceImage.delete();

        getContentResolver().notifyChange(savedUri, null);
      } catch (Exception e) {
        e.printStackTrace();
        if (savedUri != null) {
          resolver.delete(savedUri, null, null);
          // Cleared so that onPostExecute reports the failure with a toast.
          savedUri = null;
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      if(savedUri != null){
        // The gallery URI replaces the original, so later shares send the saved image.
        imageUri = savedUri;
        imageView.setImageURI(imageUri);
      } else {
        Toast.makeText(ShareActivity.this, R.string.saving_failed, Toast.LENGTH_SHORT).show();
      }

      super.onPostExecute(aVoid);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int itemId = menuItem.getItemId();
    // Close and the toolbar home arrow both go through onBackPressed, so they may also show an
    // interstitial; delete opens the confirmation dialog.
    if (itemId != R.id.action_close) {
      if (itemId == R.id.action_delete) {
        showDeleteDialog();
      } else if (itemId == android.R.id.home) {
        onBackPressed();
      }
    }else {
      onBackPressed();
       }
    return super.onOptionsItemSelected(menuItem);
  }

  public void onShareClick(View view) {
    // A general share with no pinned package, so the system picks the target. Its text uses a
    // different prefix string from the pinned shares.
    if (imageUri != null) {
      try {
        Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
        emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        emailIntent1.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_activity_shared_via_app_prefix) + " : " + getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        emailIntent1.putExtra(Intent.EXTRA_STREAM, imageUri);
        emailIntent1.setType("image/*");
        startActivity(emailIntent1);

      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void onSnapchatClick(View view) {
    shareToSnapchat();
  }

  public void onStartFreeTrial(View view) {
    // Buys the same weekly product id that updatePriceText prices; the guard skips the call if
    // billing has not been set up.
    if (billingClient != null) {
      BillingHelper.launchPurchaseFlow(billingClient, ShareActivity.this, "photomixer.subscription.weekly01", ShareActivity.this);
    }
  }

  public void  onTwitterClick(View view) {
    shareToTwitter();
  }

  public void onWhatsappClick(View view) {
    shareToWhatsapp();
  }

  /**
   * Saves below Android 10: copies the collage file to a timestamp-named JPEG in the save
   * directory, deletes the originals, and registers the new file in MediaStore by its path.
   */
  private class FileSaveTask extends AsyncTask<Void, Void, Void> {
    private ProgressIndicator progressDialog;

    private File sourceFile, destFile;

    @Override
    protected void onPreExecute() {
      progressDialog = new ProgressIndicator(ShareActivity.this);
      progressDialog.show(getString(R.string.save_progress_msg));
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
      // The name is the current time to the second, fourteen digits, followed by ".jpg".
      String ts = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

      destFile = new File(SaveImageTask.getSaveDirectory(), ts);
      // Uses imageFile, so this path requires that an imagePath extra was passed.
      sourceFile = new File(CollageFrames.create(ShareActivity.this).collageDir, imageFile.getName());

      try (InputStream inputStream = new FileInputStream(sourceFile);
           OutputStream outputStream = new FileOutputStream(destFile)) {
        byte[] buffer = new byte[1024];
        int length;

        while ((length = inputStream.read(buffer)) > 0) {
          outputStream.write(buffer, 0, length);
        }

        inputStream.close();
        outputStream.close();

        // Deletes the file at imagePath and the collage copy once the copy is complete; the two
        // may be the same file.
        imageFile.delete();
        sourceFile.delete();

        ContentValues values = new ContentValues();

        // Registers the file by absolute path and modification time so that it appears in the
        // gallery.
        values.put(MediaStore.Images.Media.DATA, destFile.getPath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, destFile.lastModified());

        // Add a new record (identified by uri)
        final ContentResolver resolver = getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // The authority must match the FileProvider declared for this package with the
        // ".FileProvider" suffix; otherwise getUriForFile throws and the error goes to
        // Crashlytics.
        Uri photoUri = FileProvider.getUriForFile(ShareActivity.this, ShareActivity.this.getPackageName() + ".FileProvider", destFile);

        getContentResolver().notifyChange(photoUri, null);
      } catch (Exception e) {
          // Errors are recorded rather than shown; onPostExecute decides success only by whether
          // destFile exists.
          FirebaseCrashlytics.getInstance().recordException(e);
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
        // On success the layout is recomputed, which now hides the arrow for a purchased user, and
        // the upgrade box is hidden. imageUri is left unchanged on this path.
        if(destFile != null && destFile.exists()){

          positionUpgradeLayout();

          upgradeLayout.setVisibility(View.GONE);
        }




      super.onPostExecute(aVoid);
    }
  }
}
