/*
 * Lets the user type text, style it with a font, a solid colour, a tiled texture shader or a
 * preset shadow, and preview it on a TextView laid over a background picture. On save it renders
 * the preview to a cropped PNG on external storage and returns the file path to the caller.
 * onCreate reads either a texture drawable id or an image file path from the launching intent, and
 * builds the background from it. It then wires four bottom buttons that each show one editing
 * panel. The panels all write into the shared preview view's paint, so the most recent choice of
 * colour, shader or shadow wins.
 */
package com.km.photo.mixer.freecollage;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photo.mixer.ApplicationController;
import com.km.photo.mixer.R;
import com.km.photo.mixer.textart.FontManager;
import com.km.photo.mixer.textart.PreferenceUtil;
import com.km.photo.mixer.textart.StickerView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Activity showing activity_text_art_2. Saving returns RESULT_OK with a "textimgurl" extra. Back
 * returns RESULT_CANCELED carrying IS_LIST_ITEM_SELECTED only when that flag arrived in the
 * launching intent.
 */
public class TextArtActivity_New extends Activity {

	private Button mBtnColor, mBtnFont, mBtnShades;
	private EditText edtText;
	private LinearLayout mLayoutShades;
	private Typeface tf;
	/**
	 * Static, so it points at the preview of the most recently created instance. Every colour,
	 * shader, font and shadow handler in this class writes to it or to its paint.
	 */
	public static TextView mTxtPreview;
	private GridView gridViewColor, shaderGridView;
	/**
	 * Last colour taken from the colour grid or from either picker dialog. The shadow picker
	 * writes it too, so it does not always hold the text colour.
	 */
	private int color = 0;
	private ListView mListFontFace;
	/**
	 * Font names in display order. Its indices line up with checked_pos and with the positions the
	 * font list adapter binds.
	 */
	private ArrayList<String> mListFontFaceName;
	private ArrayList<Integer> mListShades;
	private static Context mContext;
	/**
	 * Maps a font display name to the path handed to Typeface.createFromAsset or
	 * FontManager.getTypeFace.
	 */
	private HashMap<String, String> mHashmap;
	private CustomShadesAdapter fontShadesAdapter;
	private InputMethodManager imanager;
	private String mFilePath;

	// Tabhost
	private TextView candyTab;
	private TextView hotMetalTab;
	private TextView textTab;
	private View shaderView;
	/**
	 * One-hot state of the three shader tabs. Candy starts selected to match the candy shades
	 * loaded in initialiseTabHost, so the first tap on the candy tab does nothing.
	 */
	private boolean candyTabSelected = true;
	private boolean hotMetalTabSelected = false;
	private boolean textTabSelected = false;
	private View container;

	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_TEXT_COLOR = "text color";
	public static final String EXTRA_TEXT_SIZE = "text size";
	public static final String EXTRA_TEXT_TYPE_FACE = "type face";
	public static final String EXTRA_TEXT_SHADDER = "text shadder";
	/**
	 * Shares the key "text" with EXTRA_TEXT, so either constant reads and writes the same intent
	 * extra.
	 */
	public static final String Extra_TEXT = "text";
	public static final String Extra_Paint = "paint";
	/**
	 * Texture drawable id from the "selectedTextureResId" extra. getInt yields 0 when the extra is
	 * absent, and any value not above 0 selects the file-path route instead.
	 */
	int bgResID;
	private ListView mListViewStyle;
	private View mViewStyle;
	private int[] mTextStyleArray;
	private Button mBtnStyle;
	private String[] mTextStyleName;
	private String customFontName[];
	private String customFontPath[];

	/**
	 * Mirror of the edit field's text, pushed to the preview by changePreviewText. It stays null
	 * while the field starts empty and the user has not typed.
	 */
	String quotes;
	StickerView mStickerView;
	boolean isListItemSelected;
	/**
	 * One flag per entry in mListFontFaceName. Set at startup from the saved position, then by
	 * font clicks; each click leaves only that index true.
	 */
	private boolean[] checked_pos;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_art_2);

		mContext = this;

		// The watcher is attached before the initial text is read, so later edits keep quotes and
		// the preview in sync.
		edtText = (EditText) findViewById(R.id.editText);
		addTextWatcher();
		String text = edtText.getText().toString();

		if (text != null && text.length() > 0) {
			quotes = text;
		}
		

		// The caller is expected to pass a texture id or a file path, plus the list-selected flag
		// used when going back.
		Bundle extras = getIntent().getExtras();
		bgResID = extras.getInt("selectedTextureResId");
		url = extras.getString("url");
		
		// The file is decoded on a background task, so the photo appears only after onCreate has
		// returned.
		if (bgResID <= 0 && url != null) loadBitmap(url);

		isListItemSelected = extras.getBoolean("IS_LIST_ITEM_SELECTED");

		imanager = (InputMethodManager) getBaseContext().getSystemService(
				INPUT_METHOD_SERVICE);
		mBtnFont = (Button) findViewById(R.id.btnFonts);
		mBtnShades = (Button) findViewById(R.id.btnShader);
		mBtnColor = (Button) findViewById(R.id.btnColor);
		mListFontFace = (ListView) findViewById(R.id.lstFonts);
		mLayoutShades = (LinearLayout) findViewById(R.id.tabhost);
		mTxtPreview = (TextView) findViewById(R.id.txtPreview);
		gridViewColor = (GridView) findViewById(R.id.gridview_color);

		// Starting typeface shown before any font is picked from the list.
		String mPath = "fonts/AlexBrush-Regular.ttf";
		tf = Typeface.createFromAsset(getAssets(), mPath);
		mTxtPreview.setTypeface(tf);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Starting text colour comes from the default preferences key "color_2", falling back to
		// opaque white when it is unset.
		int mColor = prefs.getInt("color_2", 0xFFFFFFFF);
		this.initialValue = mColor;
		mTxtPreview.setTextColor(initialValue);
		mListViewStyle = (ListView) findViewById(R.id.listView_style);
		mViewStyle = (View) findViewById(R.id.linearLayout_style);
		mBtnStyle = (Button) findViewById(R.id.btnStyle);

		// populateFontFaceData must run before initFontFaceSpinner, because the spinner indexes
		// checked_pos, which is created there.
		initListeners();

		populateFontFaceData();

		initFontFaceSpinner();

		// Marks the Font button as the selected tab on entry; the other three are drawn as
		// unselected.
		mBtnFont.setTextColor(Color.WHITE);
		mBtnShades.setTextColor(Color.GRAY);
		mBtnColor.setTextColor(Color.GRAY);
		mBtnStyle.setTextColor(Color.GRAY);

		mBtnFont.setBackgroundResource(R.drawable.tab_selectbackground_selected);
		mBtnShades.setBackgroundResource(R.drawable.bg_bottomicons);
		mBtnColor.setBackgroundResource(R.drawable.bg_bottomicons);
		mBtnStyle.setBackgroundResource(R.drawable.bg_bottomicons);

		// initialiseTabHost loads the candy shades, setSelectedPhoto needs bgResID read above, and
		// changePreviewText pushes quotes to the preview. loadShadowColors fills the shadow swatch
		// row.
		initialiseTabHost();
		setSelectedPhoto();
		initColors();
		initTextStyle();
		changePreviewText();
		loadShadowColors();

		// Sends an analytics screen view for this screen, then shows an interstitial if AdClient
		// reports one is ready.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("TextArtActivity_New");
		t.send(new HitBuilders.AppViewBuilder().build());
		if (AdClient.isAdAvailable(getApplication())) {
			AdClient.showAd(TextArtActivity_New.this);
		}

	}

	/**
	 * Runs on every edit. It copies the whole field into quotes and redraws, so deleting
	 * everything leaves quotes as an empty string rather than null.
	 */
	private void addTextWatcher() {
		edtText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = edtText.getText().toString();
				if (text != null) {
					quotes = text;
				}
				changePreviewText();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Sets up the solid colour grid. Cell 0 opens the colour picker; every other cell applies
	 * mTextColor at the same index.
	 */
	private void initColors() {

		CustomColorGridAdapter customColorGridAdapter = new CustomColorGridAdapter(
				this);
		gridViewColor.setAdapter(customColorGridAdapter);

		gridViewColor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 0) {
					openColorPickerDialog();
				} else {

					color = Color.parseColor(mTextColor[position]);
					// Clearing the shader is needed because a shader on the paint overrides the
					// paint colour, so a texture chosen earlier would otherwise hide the new
					// colour.
					mTxtPreview.getPaint().setShader(null);
					mTxtPreview.setTextColor(color);
					mTxtPreview.invalidate();
				}

			}
		});
	}

	/**
	 * Builds the background for the texture route and shows the static StickerView.sourceBitmap in
	 * the photo view. A null tiled bitmap means it ran out of memory and the activity finishes,
	 * but the lines below still run.
	 */
	private void setSelectedPhoto() {

		// for Drawable
		if (bgResID > 0) {
			Bitmap bgBitmap = doSomeTricks(bgResID);
			if (bgBitmap != null) {
				mStickerView = new StickerView(mContext);
				mStickerView.setBitmap(bgBitmap);
				mStickerView.invalidate();
			} else {
				finish();
			}
		} 
		// The photo view reads the static StickerView.sourceBitmap rather than bgBitmap, so it shows
		// whatever that field holds at this point.
		if (StickerView.sourceBitmap != null) {
			final ImageView mImageView = (ImageView) findViewById(R.id.imageview_photo);
			mImageView.setImageBitmap(StickerView.sourceBitmap);
		}
	}

	/**
	 * Fills a bitmap the size of the screen by tiling the drawable. A 1080x1920 screen needs
	 * 1080*1920*4 = 8,294,400 bytes in ARGB_8888. Returns null, after a toast, when that
	 * allocation fails.
	 */
	protected Bitmap doSomeTricks(int resourceId) {
		
		// need to figure out width and height of the canvas i.e: the device display
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point p = getDisplaySize(display);
        int width = p.x, height = p.y;
        
        Rect mImageBounds = new Rect(0, 0, width, height);

        // create background for entire layout
        BitmapDrawable tile = (BitmapDrawable) getResources().getDrawable(resourceId);
        // REPEAT on both axes makes the drawable tile across the bounds instead of stretching over
        // them.
        tile.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        Bitmap mFogOfWar; 
        try {
        	mFogOfWar = Bitmap.createBitmap(
        	        mImageBounds.width(), mImageBounds.height(),
        	        Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			Toast.makeText(mContext, getString(R.string.msg_low_memory_on_TextArtActivity), Toast.LENGTH_SHORT).show();
			return null;
		}
        Canvas mFogOfWarCanvas = new Canvas(mFogOfWar);
        tile.setBounds(mImageBounds);
        tile.draw(mFogOfWarCanvas);
        return mFogOfWar;
	}
    
	
    /**
     * Reads the display size with Display.getSize. Where that method is missing it falls back to
     * the deprecated getWidth and getHeight pair.
     */
    @Deprecated
    @SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
        	point.x = display.getWidth();
        	point.y = display.getHeight();
        }
        return point;
    }
    
	/**
	 * Each of the four buttons shows its own panel, hides the others and restyles all four buttons
	 * so only the chosen one looks selected. Every button also hides the soft keyboard. The style
	 * button shows two views, the style list and its surrounding layout.
	 */
	private void initListeners() {

		mBtnColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gridViewColor.setVisibility(View.VISIBLE);
				mListViewStyle.setVisibility(View.GONE);
				mViewStyle.setVisibility(View.GONE);
				mListFontFace.setVisibility(View.GONE);
				mLayoutShades.setVisibility(View.GONE);

				mBtnFont.setTextColor(Color.GRAY);
				mBtnShades.setTextColor(Color.GRAY);
				mBtnColor.setTextColor(Color.WHITE);
				mBtnStyle.setTextColor(Color.GRAY);

				mBtnStyle.setBackgroundResource(R.drawable.bg_bottomicons);
				mBtnColor.setBackgroundResource(R.drawable.tab_selectbackground_selected);
				mBtnFont.setBackgroundResource(R.drawable.bg_bottomicons);
				mBtnShades.setBackgroundResource(R.drawable.bg_bottomicons);
				imanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		mBtnFont.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gridViewColor.setVisibility(View.GONE);
				mListViewStyle.setVisibility(View.GONE);
				mViewStyle.setVisibility(View.GONE);
				mListFontFace.setVisibility(View.VISIBLE);
				mLayoutShades.setVisibility(View.GONE);

				mBtnFont.setTextColor(Color.WHITE);
				mBtnShades.setTextColor(Color.GRAY);
				mBtnColor.setTextColor(Color.GRAY);
				mBtnStyle.setTextColor(Color.GRAY);

				mBtnStyle.setBackgroundResource(R.drawable.bg_bottomicons);
				mBtnColor.setBackgroundResource(R.drawable.bg_bottomicons);
				mBtnFont.setBackgroundResource(R.drawable.tab_selectbackground_selected);
				mBtnShades.setBackgroundResource(R.drawable.bg_bottomicons);
				imanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		mBtnShades.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gridViewColor.setVisibility(View.GONE);
				mListFontFace.setVisibility(View.GONE);
				mLayoutShades.setVisibility(View.VISIBLE);
				mListViewStyle.setVisibility(View.GONE);
				mViewStyle.setVisibility(View.GONE);

				mBtnFont.setTextColor(Color.GRAY);
				mBtnShades.setTextColor(Color.WHITE);
				mBtnColor.setTextColor(Color.GRAY);
				mBtnColor.setBackgroundResource(R.drawable.bg_bottomicons);
				mBtnFont.setBackgroundResource(R.drawable.bg_bottomicons);
				mBtnShades.setBackgroundResource(R.drawable.tab_selectbackground_selected);
				mBtnStyle.setTextColor(Color.GRAY);
				mBtnStyle.setBackgroundResource(R.drawable.bg_bottomicons);
				imanager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		mBtnStyle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gridViewColor.setVisibility(View.GONE);
				mListViewStyle.setVisibility(View.VISIBLE);
				mViewStyle.setVisibility(View.VISIBLE);
				mListFontFace.setVisibility(View.GONE);
				mLayoutShades.setVisibility(View.GONE);

				mBtnFont.setTextColor(Color.GRAY);
				mBtnShades.setTextColor(Color.GRAY);
				mBtnColor.setTextColor(Color.GRAY);
				mBtnColor.setBackgroundResource(R.drawable.bg_bottomicons);
				mBtnFont.setBackgroundResource(R.drawable.bg_bottomicons);
				mBtnShades.setBackgroundResource(R.drawable.bg_bottomicons);
				mBtnStyle.setTextColor(Color.WHITE);
				mBtnStyle.setBackgroundResource(R.drawable.tab_selectbackground_selected);
				imanager.hideSoftInputFromWindow(v.getWindowToken(), 0);

			}
		});
	}

	/**
	 * Builds the sorted list of usable font names. It starts from FontManager's enumeration, which
	 * replaces the empty map created just above. Under an English locale it adds bundled fonts
	 * from two resource arrays paired by index; a name already present has its path overwritten.
	 */
	private void populateFontFaceData() {

		mListFontFaceName = new ArrayList<String>();

		mHashmap = new HashMap<String, String>();

		mHashmap = FontManager.enumerateFonts();
		String currentLanguage = Locale.getDefault().getLanguage();
				
		if (currentLanguage.equals("en")) {
			customFontName = mContext.getResources().getStringArray(R.array.font_names);
			customFontPath = mContext.getResources().getStringArray(R.array.font_path);
			for(int i=0; i<customFontName.length; i++) {
				// Requires font_path to have at least as many entries as font_names, since both
				// are read with the same index.
				mHashmap.put(customFontName[i], customFontPath[i]);
			}
		}
		

		Set<String> s = mHashmap.keySet();
		Iterator<String> it = s.iterator();

		while (it.hasNext()) {
			String key = it.next();
			String value = mHashmap.get(key);
			
			// Drops five names, compared case-insensitively, and any entry whose path is null or
			// empty; TextUtils.isEmpty covers both cases.
			if (!key.equalsIgnoreCase("3Dumb")
					&& !key.equalsIgnoreCase("AndroidClock-Large Regular")
					&& !key.equalsIgnoreCase("MIUI EX Bold")
					&& !key.equalsIgnoreCase("MIUI EX Light")
					&& !key.equalsIgnoreCase("MIUI EX Normal")
					&& !TextUtils.isEmpty(value)) {
				mListFontFaceName.add(key);
			}
		}

		// Natural String order is case-sensitive, so "Zeta" sorts before "alpha".
		Collections.sort(mListFontFaceName);

		// Sized after filtering so it matches the list exactly, with every entry false.
		checked_pos = new boolean[mListFontFaceName.size()];
	}

	/**
	 * The saved position must be below the list size, or the checked_pos lookup throws. The same
	 * position also scrolls the list to that entry.
	 */
	private void initFontFaceSpinner() {

		checked_pos[PreferenceUtil.getFontFaceSpinnerPosition(mContext)] = true;
		CustomAdapter fontFaceAdapter = new CustomAdapter(mContext,
				R.layout.spinner_row, mListFontFaceName, true, mHashmap);
		mListFontFace.setAdapter(fontFaceAdapter);
		mListFontFace.setSelection(PreferenceUtil
				.getFontFaceSpinnerPosition(mContext));
	}

	/**
	 * setText with a null quotes shows an empty preview.
	 */
	private void changePreviewText() {
		mTxtPreview.setText(quotes);
		mTxtPreview.invalidate();
	}

	/**
	 * Text made only of whitespace counts as empty and shows a toast. The snapshot uses the
	 * preview's laid-out size, so the view must already be measured, because a zero width or
	 * height makes createBitmap throw.
	 */
	public void saveArt(View v) {
		if (mTxtPreview.getText() != null && mTxtPreview.getText().toString().trim().length() > 0) {
			Bitmap artBitmap = Bitmap.createBitmap(mTxtPreview.getWidth(),
					mTxtPreview.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(artBitmap);
			// Draws the preview with its current typeface, colour, shader and shadow, which is
			// exactly what the user sees.
			mTxtPreview.draw(canvas);
			mFilePath = null;
			saveImageInBitmap(artBitmap);
			// mFilePath is set only after a successful write, so a failed save stays on this
			// screen after its toast.
			if (mFilePath == null) {
				return;
			}

			Intent returnIntent = new Intent();
			returnIntent.putExtra("textimgurl", mFilePath);
			setResult(RESULT_OK, returnIntent);

			// The result is set before finish, so the caller receives the path whether or not an
			// ad is shown.
			if (AdClient.isAdAvailable(getApplication()))
			{
				   // Show Interstitial Ad
				   AdClient.showAd(TextArtActivity_New.this);
			} 
			finish();
		} else {
			Toast.makeText(TextArtActivity_New.this,
					getString(R.string.msg_enter_some_txt), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Crops the snapshot to its non-transparent bounds and writes it as PNG into a TextArt folder
	 * at the external storage root. Any exception is shown as a toast with its message, and
	 * mFilePath is left null.
	 */
	private void saveImageInBitmap(Bitmap bitmap) {

		Bitmap b = cropTransparentArea(bitmap);

		String root = Environment.getExternalStorageDirectory().toString();
		File myDir = new File(root + "/TextArt/");
		myDir.mkdirs();
		// The name carries the current time in milliseconds, so the delete below only matters when
		// two saves share the same millisecond.
		String fname = "MyArt_" + System.currentTimeMillis() + ".jpg";
		File file = new File(myDir, fname);
		if (file.exists())
			file.delete();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);

			b.compress(Bitmap.CompressFormat.PNG, 90, out);

			out.flush();
			out.close();

			mFilePath = file.getPath();

		} catch (Exception e) {
			Toast toast = Toast.makeText(mContext, (CharSequence) e.getMessage(),
					Toast.LENGTH_LONG);
			toast.show();

		} finally {
			if (out != null) {
				closeQuietly(out);
			}
		}

	}

	/**
	 * Closes a stream and swallows any IOException. It is used for the save output and for both
	 * decode inputs.
	 */
	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Finds the bounding box of pixels whose ARGB value is not 0, scanning column by column. It
	 * calls getPixel once per pixel, so a 500x200 snapshot takes 100,000 calls.
	 */
	private static Bitmap cropTransparentArea(Bitmap source) {

		int firstX = source.getWidth();
		int lastX = 0;
		int firstY = source.getHeight();
		int lastY = 0;
		for (int x = 0; x < source.getWidth(); x++) {
			for (int y = 0; y < source.getHeight(); y++) {
				int color = source.getPixel(x, y);
				// Only fully transparent black, value 0, counts as empty. A transparent pixel with
				// any colour bits set is kept inside the crop.
				if (color != 0) {
					if (firstY > y)
						firstY = y;
					if (lastY < y)
						lastY = y;
					if (firstX > x)
						firstX = x;
					if (lastX < x)
						lastX = x;
				}
			}
		}
		// The size spans the outermost non-zero columns and rows inclusively. For example,
		// non-zero pixels spanning x=10..49 give a width of 40.
		int width = lastX - firstX + 1;
		int height = lastY - firstY + 1;
		// If no pixel is non-zero, firstX stays at the bitmap width and lastX at 0, so the width
		// is not positive. That case returns the source uncropped.
		if (width > 0 && height > 0) {
			Bitmap b = Bitmap.createBitmap(source, firstX, firstY, width,
					height);
			return b;
		} else {
			return source;
		}
	}

	/**
	 * When the list-item flag was passed in, it returns that flag with RESULT_CANCELED and shows
	 * no ad. Otherwise it may show an ad and finishes without setting a result, which leaves the
	 * platform default RESULT_CANCELED.
	 */
	public void onClickBack(View v) {

		if (isListItemSelected) {

			Intent resultIntent = new Intent();
			resultIntent.putExtra("IS_LIST_ITEM_SELECTED", isListItemSelected);
			setResult(RESULT_CANCELED, resultIntent);

			finish();
		} else {
			if (AdClient.isAdAvailable(getApplication()))
			{
				   // Show Interstitial Ad
				   AdClient.showAd(TextArtActivity_New.this);
			} 
			finish();
		}
	}

	/**
	 * The back key takes the same route as the back button; the view argument is not read.
	 */
	@Override
	public void onBackPressed() {
		onClickBack(null);
	}

	/**
	 * Row adapter for the font list. The map passed to the constructor is not stored; rows read
	 * the activity's mHashmap and checked_pos directly.
	 */
	public class CustomAdapter extends ArrayAdapter<String> {

		private Activity activity;
		private ArrayList<String> data;
		LayoutInflater inflater;
		boolean isFont;

		public CustomAdapter(Context context, int resourceId,
				ArrayList<String> objects, boolean isFont, String[] array_paths) {
			super(context, resourceId, objects);
			this.activity = (Activity) context;
			data = objects;
			this.inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.isFont = isFont;
		}

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> listFontFaceName, boolean isFont,
				HashMap<String, String> mHashmap) {

			super(context, textViewResourceId, listFontFaceName);
			this.activity = (Activity) context;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = listFontFaceName;
			this.isFont = isFont;
		}

		public CustomAdapter(Context context, int textViewResourceId,
				ArrayList<String> listFontFaceName, boolean isFont) {
			super(context, textViewResourceId, listFontFaceName);
			this.activity = (Activity) context;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			data = listFontFaceName;
			this.isFont = isFont;
		}

		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * One holder field shared by all binds, reassigned on each call to getCustomView.
		 */
		ViewHolder holder;

		/**
		 * Binds one font row. Recycled rows reuse the holder kept in their tag. The checkbox shows
		 * only on the selected row, and a tap on the name applies that font to the preview and
		 * moves the selection.
		 */
		public View getCustomView(int position, View row, ViewGroup parent) {

			Typeface tf = null;

			holder = new ViewHolder();
			final int pos = position;
			final String fontname = data.get(position);

			if (row == null) {

				row = inflater.inflate(R.layout.spinner_row, null);
				holder.code = (TextView) row.findViewById(R.id.textViewFont);

				holder.name = (CheckBox) row.findViewById(R.id.fontcheckbox);
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			// Tags carry the position, which changes whenever a recycled row is bound again.
			holder.code.setTag(Integer.valueOf(pos));

			holder.name.setTag(Integer.valueOf(pos));

			if (checked_pos[pos]) {
				row.setBackgroundResource(R.drawable.listview_selected);
				holder.code.setTextColor(Color.WHITE);
				holder.name.setVisibility(View.VISIBLE);

			} else {
				row.setBackgroundResource(R.drawable.listview_normal);
				holder.code.setTextColor(Color.WHITE);
				holder.name.setVisibility(View.GONE);

			}

			holder.name.setChecked(checked_pos[pos]);
			
			holder.code.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String fontpath = (String) mHashmap.get(fontname);
					if (fontpath == null) {
						// Names with no path fall back to the path stored under "2Dumb".
						fontpath = (String) mHashmap.get("2Dumb");
					}

					Typeface taFromAsset = FontManager.getTypeFace(mContext, fontpath);

					if (taFromAsset != null)
						mTxtPreview.setTypeface(taFromAsset);

					// Keeps exactly one font checked, then notifyDataSetChanged redraws the rows
					// so the highlight moves.
					for (int i = 0; i < checked_pos.length; i++) {
						if (i == pos) {
							checked_pos[i] = true;

						} else {
							checked_pos[i] = false;
						}

					}

					notifyDataSetChanged();

				}
			});

			// Each bind loads the row's own typeface from assets so the name is shown in its font.
			// A load failure leaves tf null and the name drawn with no custom typeface.
			if (isFont) {

				String fontPath = (String) mHashmap.get(fontname);

				try {
					tf = Typeface
							.createFromAsset(getAssets(), fontPath);
				} catch (RuntimeException re) {

				}
				holder.code.setTypeface(tf);
				holder.code.setText(fontname.trim());
			}

			return row;
		}
	}

	/**
	 * Caches a row's name label and checkbox so they need not be looked up on every bind.
	 */
	static class ViewHolder {
		TextView code;
		CheckBox name;
	}

	// ///CANDY TABHOST METHODS////////

	private void initialiseTabHost() {
		candyTab = (TextView) findViewById(R.id.candyTab);
		hotMetalTab = (TextView) findViewById(R.id.hotMetalTab);
		textTab = (TextView) findViewById(R.id.textTab);

		if (shaderView == null) {
			shaderView = ((LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.page, null);
			shaderGridView = (GridView) shaderView.findViewById(R.id.gridShader);
			candyTab.setBackgroundResource(R.drawable.tab_selectbackground_selected);
			populateShadesData(1);
			initFontShades();
			container = (View) findViewById(R.id.container);
			((ViewGroup) container).addView(shaderView, 0,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

		}

		candyTab.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!candyTabSelected) {
					candyTabSelected = true;
					hotMetalTabSelected = false;
					textTabSelected = false;
					candyTab.setBackgroundResource(R.drawable.tab_selectbackground_selected);
					hotMetalTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					textTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					populateShadesData(1);
					initFontShades();
				}
			}
		});

		hotMetalTab.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!hotMetalTabSelected) {
					candyTabSelected = false;
					hotMetalTabSelected = true;
					textTabSelected = false;
					hotMetalTab.setBackgroundResource(R.drawable.tab_selectbackground_selected);
					candyTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					textTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					populateShadesData(2);
					initFontShades();
				}
			}
		});

		textTab.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!textTabSelected) {
					candyTabSelected = false;
					hotMetalTabSelected = false;
					textTabSelected = true;
					textTab.setBackgroundResource(R.drawable.tab_selectbackground_selected);
					candyTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					hotMetalTab.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					populateShadesData(3);
					initFontShades();
				}
			}
		});
	}

	/**
	 * Loads drawable ids for one set: 1 candy, 2 hot metal, 3 text, and any other value falls back
	 * to candy. An entry that is not a resource reference becomes candy1.
	 */
	private void populateShadesData(int categoryFlag) {

		mListShades = new ArrayList<Integer>();
		TypedArray ta = null;
		switch (categoryFlag) {
		case 1:
			ta = getResources().obtainTypedArray(R.array.image_ids_candy);
			break;
		case 2:
			ta = getResources().obtainTypedArray(R.array.image_ids_hot_metal);
			break;
		case 3:
			ta = getResources().obtainTypedArray(R.array.image_ids_text);
			break;

		default:
			ta = getResources().obtainTypedArray(R.array.image_ids_candy);
			break;
		}
		for (int i = 0; i < ta.length(); i++) {
			mListShades.add(ta.getResourceId(i, R.drawable.candy1));
		}

		// Sorting orders by numeric resource id, so the grid follows id order rather than the
		// order of the array.
		Collections.sort(mListShades);

		// The TypedArray is recycled only after every id has been copied into mListShades.
		ta.recycle();
	}

	/**
	 * Gives the grid a fresh adapter over the current shade list. A tap decodes that drawable at
	 * full size and uses it as a shader on the preview paint, which replaces the solid colour
	 * while leaving any shadow layer in place.
	 */
	private void initFontShades() {

		fontShadesAdapter = new CustomShadesAdapter(this, mListShades);
		shaderGridView.setAdapter(fontShadesAdapter);
		shaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						mListShades.get(position));
				// MIRROR flips each repeat, so with a 100 px wide texture, text from x=100 to 199
				// shows it mirrored.
				BitmapShader shader = new BitmapShader(bitmap,
						Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
				mTxtPreview.getPaint().setShader(shader);
				mTxtPreview.invalidate();
			}

		});

	}

	/**
	 * Grid adapter showing each shade id as a square image. Every item reports id 0.
	 */
	public class CustomShadesAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<Integer> data;

		public CustomShadesAdapter(Context context, ArrayList<Integer> objects) {
			activity = (Activity) context;
			data = objects;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			if (convertView == null) {
				view = new ImageView(activity);

				// Cells are 185x185 raw pixels with 5 px padding, not scaled for screen density;
				// new cells get this setup only when first created.
				view.setLayoutParams(new GridView.LayoutParams(185, 185));
				((ImageView) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
				((ImageView) view).setPadding(5, 5, 5, 5);
			}

			((ImageView) view).setImageResource(data.get(position));
			return view;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

	}

	// ///CANDY TAB HOST METHODS FINISHED////

	private String[] mTextColor = { "#f44236", "#e91d62", "#9b27b0",
			"#3e50b4", "#2095f2", "#019587", "#4baf4f", "#fdc006" };
	/**
	 * Starting text colour read from preferences in onCreate and applied to the preview there.
	 */
	private int initialValue;

	/**
	 * Colour grid adapter with one cell per mTextColor entry. Cell 0 shows the palette icon
	 * instead of its colour.
	 */
	private class CustomColorGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CustomColorGridAdapter(Context context) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View vi = convertView;
			if (vi == null) {
				vi = inflater.inflate(R.layout.grid_item_text, null);
			}

			ImageView image = (ImageView) vi.findViewById(R.id.imageViewColor);

			// Every bind of position 0 shows the palette icon. Other positions paint their
			// mTextColor entry as background.
			if (position == 0) {
				image.setImageResource(R.drawable.selector_color_pallete);
			} else {

				image.setBackgroundColor(Color.parseColor(mTextColor[position]));
			}
			return vi;
		}

		public int getCount() {
			return mTextColor.length;
		}

		public Object getItem(int position) {
			return mTextColor[position];
		}

		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Caches a style row's name label and checkbox.
	 */
	static class ViewHolderStyle {
		TextView textViewStyleName;
		CheckBox checkBoxSelected;
	}

	/**
	 * The two arrays are paired by index, and that index is also the case number used by
	 * setShadowRadiusColor; all three must stay in the same order. The list's own item-click
	 * handler does nothing, because selection is handled by the row's name click in the adapter.
	 */
	private void initTextStyle() {
		mTextStyleArray = new int[] { R.style.soft_shadow,
				R.style.soft_shadow_below, R.style.glowing_text1,
				R.style.glowing_text2, R.style.spooky_text1,
				R.style.spooky_text2, R.style.outer_shadow };

		mTextStyleName = new String[] { "Soft Shadow", "Soft Shadow Below",
				"Glowing Text 1", "Glowing Text 2", "Spooky Text 1",
				"Spooky Text 2", "Outer Shadow" };

		CustomTextStyleAdapter customStyleGridAdapter = new CustomTextStyleAdapter(
				this);
		mListViewStyle.setAdapter(customStyleGridAdapter);

		mListViewStyle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Adapter for the shadow style list. It highlights the row at selectedPostion and previews
	 * each style on its own name.
	 */
	public class CustomTextStyleAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public CustomTextStyleAdapter(Context context) {

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			return getCustomView(position, convertView, parent);
		}

		ViewHolderStyle holderStyle;

		/**
		 * Builds or reuses a spinner_row for a style. Tapping the name clears any shader, records
		 * the position and applies that shadow to the preview, then redraws the list so the
		 * highlight moves.
		 */
		public View getCustomView(final int position, View row, ViewGroup parent) {

			holderStyle = new ViewHolderStyle();
			final int pos = position;
			int styleResId = mTextStyleArray[pos];

			if (row == null) {
				int resource = R.layout.spinner_row;
				row = inflater.inflate(resource, null);
				holderStyle.textViewStyleName = (TextView) row
						.findViewById(R.id.textViewFont);
				holderStyle.checkBoxSelected = (CheckBox) row
						.findViewById(R.id.fontcheckbox);
				row.setTag(holderStyle);
			} else {
				holderStyle = (ViewHolderStyle) row.getTag();
			}

			holderStyle.textViewStyleName.setTag(Integer.valueOf(pos));
			holderStyle.textViewStyleName.setTag(Integer.valueOf(pos));
			if (pos == selectedPostion) {
				row.setBackgroundResource(R.drawable.listview_selected);
				holderStyle.textViewStyleName.setTextColor(Color.WHITE);
				holderStyle.checkBoxSelected.setVisibility(View.VISIBLE);
				holderStyle.checkBoxSelected.setChecked(true);
			} else {
				row.setBackgroundResource(R.drawable.listview_normal);
				holderStyle.textViewStyleName.setTextColor(Color.WHITE);
				holderStyle.checkBoxSelected.setVisibility(View.GONE);
				holderStyle.checkBoxSelected.setChecked(false);
			}

			holderStyle.textViewStyleName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mTxtPreview.getPaint().setShader(null);
					selectedPostion = pos;
					setDefaultShadow(selectedPostion);
					notifyDataSetChanged();
				}

			});

			// setTextAppearance applies the style resource to the row label as a sample. The white
			// colour set after it must stay afterwards, or the style's own colour would replace
			// it.
			holderStyle.textViewStyleName.setTextAppearance(TextArtActivity_New.this,
					mTextStyleArray[pos]);
			holderStyle.textViewStyleName.setTextColor(Color.WHITE);
			holderStyle.textViewStyleName.setText(mTextStyleName[pos]);

			return row;
		}

		public int getCount() {
			return mTextStyleArray.length;
		}

		public Object getItem(int position) {
			return mTextStyleArray[position];
		}

		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Index of the chosen style, starting at 0, the first style. Both the style rows and the
	 * shadow colour handlers read it when reapplying the shadow.
	 */
	int selectedPostion = 0;

	/**
	 * Colour used by every shadow layer until a shadow swatch or the shadow picker replaces it.
	 */
	private int mShadowColor = 0xFF00FF00; // default

	/**
	 * Clears any shader first, so a texture is dropped whenever a shadow style or shadow colour is
	 * applied.
	 */
	protected void setDefaultShadow(int selectedPosition) {

		mTxtPreview.getPaint().setShader(null);
		setShadowRadiusColor(selectedPosition);
	}

	/**
	 * Builds one row of shadow swatches, one more than there are colours. Clearing the layout
	 * first keeps a repeat call from adding duplicates.
	 */
	private void loadShadowColors() {

		int size = (int) getResources().getDimension(R.dimen.color_view_size);
		LinearLayout.LayoutParams params;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_color);

		if (linearLayout != null) {
			linearLayout.removeAllViewsInLayout();
		}

		// index 0 opens the picker, the rest map to mTextColor[n - 1]
		for (int n = 0; n < mTextColor.length + 1; n++) {

			params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(5, 5, 5, 5);
			ImageView imageView = new ImageView(this);

			imageView.setLayoutParams(params);
			if (n == 0) {
				imageView.setImageResource(R.drawable.selector_color_pallete);
			} else {
				imageView.setBackgroundColor(Color
						.parseColor(mTextColor[n - 1]));
			}

			// The view id carries n so the click handler can map back to its colour. A view with
			// id 3 picks mTextColor[2] and reapplies the current style.
			imageView.setId(n);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = v.getId();
					if (id == 0) {
						openShadowColorPickerDialog();
					} else {
						mShadowColor = Color.parseColor(mTextColor[id - 1]);
						setDefaultShadow(selectedPostion);
					}

				}
			});

			linearLayout.addView(imageView);
		}

	}

	/**
	 * Arguments are radius, x offset, y offset and colour, in pixels. Case 1 uses y = -3, placing
	 * the shadow 3 px above the text, while case 0 puts it 3 px below. Positions outside 0 to 6
	 * fall back to the case 0 layer.
	 */
	private void setShadowRadiusColor(int position) {

		switch (position) {
		case 0:
			mTxtPreview.setShadowLayer(1.5f, 3, 3, mShadowColor);
			break;
		case 1:
			mTxtPreview.setShadowLayer(1.5f, 3, -3, mShadowColor);
			break;
		case 2:
			mTxtPreview.setShadowLayer(10, 0, 0, mShadowColor);
			break;
		case 3:
			mTxtPreview.setShadowLayer(15, 0, 0, mShadowColor);
			break;
		case 4:
			mTxtPreview.setShadowLayer(2, 0, 0, mShadowColor);
			break;
		case 5:
			mTxtPreview.setShadowLayer(7, 5, 9, mShadowColor);
			break;
		case 6:
			mTxtPreview.setShadowLayer(20, 0, 0, mShadowColor);
			break;
		default:
			mTxtPreview.setShadowLayer(1.5f, 3, 3, mShadowColor);
			break;
		}
	}

	// /// DEFAULT TEXT PROP START //////
	public void openShadowColorPickerDialog() {

		final ColorPickerDialog colorDialog = new ColorPickerDialog(this,
				PreferenceUtil.getShadowColor(mContext));

		colorDialog.setTitle("Pick a Color!");

		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						color = colorDialog.getColor();
						PreferenceUtil.setShadowColor(mContext, color);
						mTxtPreview.getPaint().setShader(null);
						mShadowColor = color;
						setDefaultShadow(selectedPostion);
					}
				});
		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		colorDialog.show();
	}

	/**
	 * Opens the picker starting at the saved text colour. OK saves the choice and applies it as a
	 * solid colour, clearing any shader so the colour is visible.
	 */
	public void openColorPickerDialog() {

		final ColorPickerDialog colorDialog = new ColorPickerDialog(this,
				PreferenceUtil.getColor(mContext));

		colorDialog.setTitle("Pick a Color!");

		colorDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						color = colorDialog.getColor();
						PreferenceUtil.setColor(mContext, color);
						mTxtPreview.getPaint().setShader(null);
						mTxtPreview.setTextColor(color);
						mTxtPreview.invalidate();
					}
				});
		colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		colorDialog.show();
	}
	
	/**
	 * Shows a spinner dialog on the UI thread, decodes the file in the background, then dismisses
	 * the dialog and builds the background on the UI thread. A decode failure is printed and gives
	 * null, so no StickerView is made.
	 */
	private void loadBitmap(String url) {
		new AsyncTask<String, Integer, Bitmap>() {
			
			ProgressDialog progressDialog;
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(TextArtActivity_New.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			};

			@Override
			protected Bitmap doInBackground(String... params) {
				
				Bitmap bitmap = null;
				try {
					bitmap = decodeUri(params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				
				progressDialog.dismiss();

				if (bitmap != null) {
					mStickerView = new StickerView(mContext);
					mStickerView.setBitmap(bitmap);
					mStickerView.invalidate();
				}
				// Runs even when decoding failed, so the photo view shows whatever
				// StickerView.sourceBitmap already holds.
				if (StickerView.sourceBitmap != null) {
					final ImageView mImageView = (ImageView) findViewById(R.id.imageview_photo);
					mImageView.setImageBitmap(StickerView.sourceBitmap);

				}

			};

		}.execute(url);
	}
	
	/**
	 * Decodes in two passes. The first reads only the bounds, then a power-of-two sample size is
	 * chosen against the smaller screen side, and the second decodes at that size. The result is
	 * then rotated to match its EXIF orientation.
	 */
	private Bitmap decodeUri(String imageUrl) throws FileNotFoundException {

		@SuppressWarnings("deprecation")
		int width = getWindowManager().getDefaultDisplay().getWidth();
		@SuppressWarnings("deprecation")
		int height = getWindowManager().getDefaultDisplay().getHeight();
		File f = new File(imageUrl);
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		dbo.inJustDecodeBounds = true;
		FileInputStream in = new FileInputStream(f);
		try {
			BitmapFactory.decodeStream(in, null, dbo);
		} finally {
			closeQuietly(in);
		}

		// Stays 0 when EXIF reading fails or reports any orientation other than the three
		// rotations, including the mirrored ones.
		int rotate = 0;
		try {

			ExifInterface exif = new ExifInterface(imageUrl);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 1);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}
		} catch (IOException e) {
			
		}
		
		// The target is the smaller screen dimension; on a 1080x1920 screen that is 1080.
		int REQUIRED_SIZE = 0;
        if (width<height) {
            REQUIRED_SIZE =  width;
        } else {
            REQUIRED_SIZE =  height;
        }

		// Find the correct scale value. It should be the power of 2.
		int width_tmp = dbo.outWidth;
		int height_tmp = dbo.outHeight;
		int scale = 1;
		// Halves while both halves still reach the target. A 4000x3000 image on that screen gives
		// 2000x1500 with scale 2, then stops because 3000/4 = 750 is below 1080.
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE
					|| height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The decoder may round this down to a power of two; the loop above only ever produces
		// powers of two.
		o2.inSampleSize = scale;
		Bitmap bitmap;
		in = new FileInputStream(f);
		try {
			bitmap = BitmapFactory.decodeStream(in, null, o2);
		} finally {
			closeQuietly(in);
		}
		// A 90 or 270 degree turn swaps width and height. The source bitmap is recycled once the
		// rotated copy exists.
		if (rotate != 0) {
			Matrix mx = new Matrix();
			mx.postRotate(rotate);
			Bitmap wantedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), mx, true);
			bitmap.recycle();
			return wantedBitmap;
		}

		return bitmap;
	}
}
