package com.km.drawonphotolib.brushstyles;

/**
 * The brush styles a DrawingObject carries and the drawing views compare with ==. The value of a
 * style is the place of its item in the brush menu (BrushPreset icons 1 to 18, see
 * DrawingController), and each view gives every value one brush of its own: the names a view
 * tests are distinct there, so any item picked in the menu starts a stroke in every view. Within
 * that rule the names sit, as far as the views' sets allow, on the menu item of their kind.
 */
public class BrushStyles {

	// menu item 1: Normal
	public static final int DRAWING = 0;

	// menu item 2: Blur
	public static final int AIR = 1;
	public static final int BASIC = 1;
	public static final int BLUR = 1;
	public static final int INK = 1;

	// menu item 3: Alpha
	public static final int DOT = 2;
	public static final int HIGHLIGHTER = 2;
	public static final int OPACITY = 2;
	public static final int SMOOTH = 2;
	public static final int WATER = 2;

	// menu item 4: Glow
	public static final int FLAT = 3;
	public static final int GLOW = 3;
	public static final int MOSAIC = 3;
	public static final int SOLID = 3;

	// menu item 5: Soft
	public static final int DASHED = 4;
	public static final int SOFT = 4;

	// menu item 6: StarLine
	public static final int EMBOSS = 5;
	public static final int PHOTO = 5;
	public static final int SCATTER = 5;
	public static final int STAR = 5;
	public static final int THICK = 5;

	// menu item 7: Candy
	public static final int CRAYON = 6;
	public static final int RIBBON = 6;
	public static final int TEXTURE = 6;

	// menu item 8: Neon
	public static final int NEON = 7;
	public static final int SQUARE = 7;

	// menu item 9: RainBow
	public static final int CHALK = 8;
	public static final int GRADIENT = 8;

	// menu item 10: TriangleLine
	public static final int SCRIBBLE = 9;
	public static final int SHAPE = 9;
	public static final int THIN = 9;
	public static final int WEB = 9;

	// menu item 11: Dash
	public static final int DASH = 10;
	public static final int DOTTED = 10;
	public static final int IMAGE = 10;
	public static final int ROUGH = 10;

	// menu item 12: Line
	public static final int PEN = 11;

	// menu item 13: DropShadow
	public static final int PATTERN = 12;
	public static final int PIXEL = 12;
	public static final int RECT = 12;
	public static final int SHADE = 12;
	public static final int SHADOW = 12;

	// menu item 14: Triangle
	public static final int MARKER = 13;

	// menu item 15: Ink
	public static final int FELT = 14;
	public static final int FUR = 14;
	public static final int PENCIL = 14;

	// menu item 16: Star
	public static final int SPRAY = 15;

	// menu item 17: Heart
	public static final int BITMAP = 16;
	public static final int CONTEXT = 16;
	public static final int RESOURCE = 16;
	public static final int STAMP = 16;

	// menu item 18: Circle
	public static final int CIRCLE = 17;
	public static final int ROUND = 17;
	public static final int SKETCH = 17;
	public static final int TEXT = 17;

}
