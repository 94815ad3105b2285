package com.km.photo.mixer.freecollage;

/**
 * Extra keys the editors send to the text art screen (TextArtActivity_New). Each editor names its
 * own set. The texture keys carry a drawable id and are the key the screen reads for its
 * background ("selectedTextureResId"); the screen reads none of the others.
 */
public final class TextArtExtras {

	public static final String ALLOW_ROTATE = "ALLOW_ROTATE";
	public static final String BACK_BUTTON = "BACK_BUTTON";
	public static final String BACK_BUTTON_ICON = "BACK_BUTTON_ICON";
	public static final String BACK_ICON = "BACK_ICON";
	public static final String DONE_BUTTON = "DONE_BUTTON";
	public static final String DONE_BUTTON_ICON = "DONE_BUTTON_ICON";
	public static final String DONE_ICON = "DONE_ICON";
	public static final String ENABLE_COLOR_PICKER = "ENABLE_COLOR_PICKER";
	public static final String EXTRA_BACKGROUND = "EXTRA_BACKGROUND";
	public static final String EXTRA_BACK_BUTTON = "EXTRA_BACK_BUTTON";
	public static final String EXTRA_DONE_BUTTON = "EXTRA_DONE_BUTTON";
	public static final String EXTRA_EDIT_MODE = "EXTRA_EDIT_MODE";
	public static final String EXTRA_FONT_SIZE_BACKGROUND = "EXTRA_FONT_SIZE_BACKGROUND";
	public static final String EXTRA_FONT_SIZE_BG = "EXTRA_FONT_SIZE_BG";
	public static final String EXTRA_FULL_SCREEN = "EXTRA_FULL_SCREEN";
	public static final String EXTRA_INPUT_FIELD = "EXTRA_INPUT_FIELD";
	public static final String EXTRA_INPUT_FIELD_BACKGROUND = "EXTRA_INPUT_FIELD_BACKGROUND";
	public static final String EXTRA_INPUT_FIELD_BG = "EXTRA_INPUT_FIELD_BG";
	public static final String EXTRA_MAIN_BACKGROUND = "EXTRA_MAIN_BACKGROUND";
	public static final String EXTRA_SEEKBAR_BACKGROUND = "EXTRA_SEEKBAR_BACKGROUND";
	public static final String EXTRA_SEEKBAR_BG = "EXTRA_SEEKBAR_BG";
	public static final String EXTRA_SEEKBAR_THUMB = "EXTRA_SEEKBAR_THUMB";
	public static final String EXTRA_SHOW_ADS = "EXTRA_SHOW_ADS";
	public static final String EXTRA_SHOW_PREVIEW = "EXTRA_SHOW_PREVIEW";
	public static final String EXTRA_SHOW_TEXTURE = "EXTRA_SHOW_TEXTURE";
	public static final String EXTRA_TAB_BACKGROUND = "EXTRA_TAB_BACKGROUND";
	public static final String EXTRA_TAB_BG = "EXTRA_TAB_BG";
	public static final String EXTRA_TAB_SELECTED = "EXTRA_TAB_SELECTED";
	public static final String EXTRA_TAB_SELECTED_BG = "EXTRA_TAB_SELECTED_BG";
	public static final String EXTRA_TEXTURE = "selectedTextureResId";
	public static final String EXTRA_TEXT_COLOR = TextArtActivity_New.EXTRA_TEXT_COLOR;
	public static final String FONT_SIZE_BACKGROUND = "FONT_SIZE_BACKGROUND";
	public static final String FULL_SCREEN = "FULL_SCREEN";
	public static final String INPUT_BACKGROUND = "INPUT_BACKGROUND";
	public static final String INPUT_FIELD_BACKGROUND = "INPUT_FIELD_BACKGROUND";
	public static final String IS_PREMIUM = "IS_PREMIUM";
	public static final String MAIN_BACKGROUND = "MAIN_BACKGROUND";
	public static final String SCREEN_BACKGROUND = "SCREEN_BACKGROUND";
	public static final String SEEKBAR_BACKGROUND = "SEEKBAR_BACKGROUND";
	public static final String SEEKBAR_THUMB = "SEEKBAR_THUMB";
	public static final String SHOW_ADS = "SHOW_ADS";
	public static final String SHOW_KEYBOARD = "SHOW_KEYBOARD";
	public static final String SHOW_TEXTURES = "SHOW_TEXTURES";
	public static final String SHOW_TITLE = "SHOW_TITLE";
	public static final String SHOW_WATERMARK = "SHOW_WATERMARK";
	public static final String TAB_BACKGROUND = "TAB_BACKGROUND";
	public static final String TAB_BACKGROUND_FOCUSED = "TAB_BACKGROUND_FOCUSED";
	public static final String TAB_BACKGROUND_SELECTED = "TAB_BACKGROUND_SELECTED";
	public static final String TAB_SELECTED = "TAB_SELECTED";
	public static final String TEXTURE = "selectedTextureResId";
	public static final String TEXTURE_RES_ID = "selectedTextureResId";
	public static final String THUMBNAIL_ICON = "THUMBNAIL_ICON";
	public static final String TOP_BAR_BACKGROUND = "TOP_BAR_BACKGROUND";
	public static final String USE_TEXTURE = "USE_TEXTURE";
	public static final String backButton = "backButton";
	public static final String bgColor = "selectedTextureResId";
	public static final String doneButton = "doneButton";
	public static final String editTextField = "editTextField";
	public static final String pageActiveIndicator = "pageActiveIndicator";
	public static final String pageIndicator = "pageIndicator";
	public static final String quickScrollColor = "quickScrollColor";
	public static final String selectedColor = "selectedColor";
	public static final String showBottomBar = "showBottomBar";
	public static final String showButtomyesnoBG = "showButtomyesnoBG";
	public static final String showThemes = "showThemes";
	public static final String topBar = "topBar";
	public static final String txtSize = "txtSize";
}
