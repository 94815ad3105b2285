package com.km.drawonphotolib.brushstyles;

/**
 * The brush styles a DrawingObject carries and the drawing views compare with ==. The value of a
 * style is the place of its item in the brush menu (BrushPreset icons 1 to 18, see
 * DrawingController), and each view gives every value one brush of its own: the names a view
 * tests are distinct there, so any item picked in the menu starts a stroke in every view.
 */
public class BrushStyles {

	// menu item 1: Normal
	public static final int DRAWING = 0;

	// menu item 2: Blur
	public static final int AIR = 1;
	public static final int CHALK = 1;

	// menu item 3: Alpha
	public static final int MARKER = 2;

	// menu item 4: Glow
	public static final int DASH = 3;
	public static final int MOSAIC = 3;
	public static final int PENCIL = 3;

	// menu item 5: Soft
	public static final int DASHED = 4;
	public static final int SOFT = 4;

	// menu item 6: StarLine
	public static final int SPRAY = 5;

	// menu item 7: Candy
	public static final int BASIC = 6;
	public static final int CRAYON = 6;
	public static final int FUR = 6;

	// menu item 8: Neon
	public static final int NEON = 7;
	public static final int SQUARE = 7;

	// menu item 9: RainBow
	public static final int BLUR = 8;
	public static final int CIRCLE = 8;
	public static final int PATTERN = 8;

	// menu item 10: TriangleLine
	public static final int FLAT = 9;
	public static final int GLOW = 9;
	public static final int PHOTO = 9;
	public static final int RIBBON = 9;

	// menu item 11: Dash
	public static final int GRADIENT = 10;
	public static final int ROUGH = 10;
	public static final int SKETCH = 10;

	// menu item 12: Line
	public static final int PEN = 11;

	// menu item 13: DropShadow
	public static final int EMBOSS = 12;
	public static final int HIGHLIGHTER = 12;
	public static final int IMAGE = 12;
	public static final int PIXEL = 12;
	public static final int RECT = 12;

	// menu item 14: Triangle
	public static final int ROUND = 13;
	public static final int SCRIBBLE = 13;
	public static final int SHAPE = 13;
	public static final int WEB = 13;

	// menu item 15: Ink
	public static final int FELT = 14;
	public static final int INK = 14;
	public static final int OPACITY = 14;
	public static final int SHADE = 14;
	public static final int TEXTURE = 14;
	public static final int THICK = 14;

	// menu item 16: Star
	public static final int SCATTER = 15;
	public static final int SHADOW = 15;
	public static final int SOLID = 15;
	public static final int STAR = 15;
	public static final int TEXT = 15;
	public static final int THIN = 15;

	// menu item 17: Heart
	public static final int BITMAP = 16;
	public static final int CONTEXT = 16;
	public static final int RESOURCE = 16;
	public static final int STAMP = 16;

	// menu item 18: Circle
	public static final int DOT = 17;
	public static final int DOTTED = 17;
	public static final int SMOOTH = 17;
	public static final int WATER = 17;

}
