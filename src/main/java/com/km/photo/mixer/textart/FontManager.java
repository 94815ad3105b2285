package com.km.photo.mixer.textart;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * The fonts the text screens offer: the device's own font files, listed by the full name each
 * TrueType file carries, and the typeface of a font path (an app asset, or a file when the path
 * is absolute).
 */
public class FontManager {

	private static final String[] FONT_DIRS = { "/system/fonts", "/system/font", "/data/fonts" };

	/**
	 * Font name to font file path, for every .ttf/.otf file in the system font folders. A file
	 * whose name table can't be read is listed under its file name.
	 */
	public static HashMap<String, String> enumerateFonts() {
		HashMap<String, String> fonts = new HashMap<String, String>();
		for (String dir : FONT_DIRS) {
			File[] files = new File(dir).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				String name = file.getName().toLowerCase();
				if (!name.endsWith(".ttf") && !name.endsWith(".otf")) {
					continue;
				}
				String fontName = readFontName(file);
				if (fontName == null) {
					fontName = file.getName().substring(0, file.getName().length() - 4);
				}
				fonts.put(fontName, file.getAbsolutePath());
			}
		}
		return fonts;
	}

	/**
	 * The typeface of path, or null when path is empty or the font can't be loaded.
	 */
	public static Typeface getTypeFace(Context context, String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			if (path.startsWith("/")) {
				return Typeface.createFromFile(path);
			}
			return Typeface.createFromAsset(context.getAssets(), path);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The full font name (name id 4) from the 'name' table of a TrueType/OpenType file, or null.
	 */
	static String readFontName(File file) {
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(4);
			int numTables = in.readUnsignedShort();
			in.seek(12);
			long nameOffset = -1;
			for (int i = 0; i < numTables; i++) {
				byte[] tag = new byte[4];
				in.readFully(tag);
				in.readInt(); // checksum
				long offset = in.readInt() & 0xFFFFFFFFL;
				in.readInt(); // length
				if (new String(tag, "US-ASCII").equals("name")) {
					nameOffset = offset;
					break;
				}
			}
			if (nameOffset < 0) {
				return null;
			}
			in.seek(nameOffset + 2);
			int count = in.readUnsignedShort();
			int stringOffset = in.readUnsignedShort();
			for (int i = 0; i < count; i++) {
				in.seek(nameOffset + 6 + i * 12L);
				int platformId = in.readUnsignedShort();
				in.readUnsignedShort(); // encoding
				in.readUnsignedShort(); // language
				int nameId = in.readUnsignedShort();
				int length = in.readUnsignedShort();
				int offset = in.readUnsignedShort();
				if (nameId != 4 || (platformId != 1 && platformId != 3)) {
					continue;
				}
				byte[] bytes = new byte[length];
				in.seek(nameOffset + stringOffset + offset);
				in.readFully(bytes);
				String name = platformId == 3 ? new String(bytes, "UTF-16BE") : new String(bytes, "ISO-8859-1");
				if (name.length() > 0) {
					return name;
				}
			}
		} catch (IOException e) {
			// not a font file we can read
		}
		return null;
	}
}
