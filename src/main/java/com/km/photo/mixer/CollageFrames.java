/*
 * Static lookup tables for a photo collage feature: texture drawable ids, effect icons with
 * matching names, and photo slot rectangles for each collage frame. getFrameRects turns a frame
 * drawable id into that frame's slot array. It uses a switch over five groups of six frames, and
 * each group reads from the frameRects array sized for its slot count. An instance holds only four
 * directory path strings, built once in the private constructor from the app's external pictures
 * directory, and create is the only way to get one. The two sticker lists are shared, mutable
 * static state; they start empty and nothing here fills them.
 */
package com.km.photo.mixer;

import android.content.Context;
import android.os.Environment;

import com.km.photo.mixer.stickers.CategoryItem;
import com.km.photo.mixer.stickers.SubCategoryItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CollageFrames {

    /**
     * Starts empty and is static, so every part of the process sees and changes the same list;
     * this class does not synchronize access to it.
     */
    public static ArrayList<CategoryItem> stickers = new ArrayList<>();
    /**
     * Each element is a map from a String key to a list of sub-items; it starts empty and is
     * shared like the stickers list.
     */
    public static ArrayList<HashMap<String, ArrayList<SubCategoryItem>>> stickerGroups = new ArrayList<>();

    /**
     * Eight drawable ids, addressed by index, so reordering them changes which texture an index
     * selects.
     */
    public static final int[] textures = new int[]{
            R.drawable.texture1,
            R.drawable.texture2,
            R.drawable.text_kid_1,
            R.drawable.text_kid_4,
            R.drawable.text_kid_5,
            R.drawable.texture_6,
            R.drawable.texture7,
            R.drawable.texture8,
    };

    /**
     * Twelve square texture ids, kept apart from textures, so an index into one array does not
     * point to the same texture in the other.
     */
    public static final int[] squareTextures = new int[]{
            R.drawable.tex_sq_1,
            R.drawable.tex_sq_2,
            R.drawable.tex_sq_3,
            R.drawable.tex_sq_4,
            R.drawable.tex_sq_5,
            R.drawable.tex_sq_6,
            R.drawable.tex_sq_7,
            R.drawable.tex_sq_8,
            R.drawable.tex_sq_9,
            R.drawable.tex_sq_10,
            R.drawable.tex_sq_11,
            R.drawable.tex_sq_12,
    };

    /**
     * Built once in the constructor and final afterwards; the path has no trailing separator, so a
     * file name needs File.separator before it.
     */
    public final String cutDir;
    /**
     * The only path built with a trailing File.separator, so a file name can be appended to it
     * directly.
     */
    public final String cacheDir;
    public final String collageDir;
    /**
     * Sits straight under the external pictures directory rather than under the studiomaker
     * subtree the other three paths share.
     */
    public final String effectDir;

    /**
     * Slot rectangles for two-photo frames: the outer index is the frame, in the same order as the
     * frame2 cases in getFrameRects, and each frame has exactly two rows of four floats. The array
     * is static and not final, and getFrameRects hands out its rows without copying, so a change
     * made through a returned row affects every later lookup of that frame.
     */
    static float[][][] frameRects2 = {
            {
                    {241.5f, 165.5f, 389.0f, 195.0f},
                    {235.0f, 414.0f, 400.0f, 289.0f}
            },
            {
                    {179.0f, 161.0f, 322.0f, 320.0f},
                    {308.5f, 450.0f, 303.0f, 273.0f}
            },
            {
                    {128.5f, 235.5f, 225.0f, 371.0f},
                    {353.5f, 365.5f, 225.0f, 380.0f}
            },
            {
                    {150.0f, 145.0f, 306.0f, 290.0f},
                    {308.3f, 430.0f, 307.0f, 290.0f}
            },
            {
                    {152.0f, 150.5f, 308.0f, 290.0f},
                    {300.4f, 438.5f, 328.0f, 295.0f}
            },
            {
                    {354.5f, 262.8f, 223.0f, 449.0f},
                    {125.5f, 360.0f, 223.0f, 427.0f}
            },
    };

    /**
     * Three-slot frames: six frames, each with three rows of four floats, indexed in the same
     * order as the frame3 cases in getFrameRects.
     */
    static float[][][] frameRects3 = {
            // 3_1
            {
                    {122.0f, 160.5f, 217.0f, 240.0f},
                    {122.5f, 428.0f, 228.0f, 285.0f},
                    {368.5f, 305.0f, 185.0f, 540.0f}
            },
            // 3_2
            {
                    {125.8f, 131.5f, 209.0f, 203.0f},
                    {357.0f, 131.5f, 209.0f, 203.0f},
                    {235.1f, 400.5f, 421.0f, 328.0f}
            },
            // 3_3
            {
                    {244.9f, 133.9f, 470.0f, 252.0f},
                    {120.9f, 420.4f, 248.0f, 308.0f},
                    {362.5f, 445.0f, 193.0f, 240.0f}
            },
            // 3_4
            {
                    {120.0f, 164.5f, 204.0f, 268.0f},
                    {347.5f, 180.0f, 233.0f, 203.0f},
                    {238.0f, 440.0f, 445.0f, 280.0f}
            },
            // 3_5
            {
                    {110.0f, 145.5f, 210.0f, 230.0f},
                    {120.0f, 445.5f, 210.0f, 230.0f},
                    {360.0f, 250.5f, 210.0f, 230.0f}
            },
            // 3_6
            {
                    {240.5f, 103.8f, 440.0f, 178.0f},
                    {240.5f, 295.9f, 440.0f, 180.0f},
                    {240.5f, 485.1f, 440.0f, 195.0f}
            }
    };

    /**
     * Four-slot frames: six frames of four rows each. The row count must stay equal to the number
     * of photos the frame drawable is meant to hold, because a caller receives the rows as they
     * are.
     */
    static float[][][] frameRects4 = {
            // 4_1
            {
                    {133.0f, 157.5f, 182.0f, 246.0f},
                    {347.0f, 157.5f, 182.0f, 246.0f},
                    {133.0f, 430.5f, 182.0f, 255.0f},
                    {347.0f, 430.5f, 182.0f, 255.0f},
            },
            // 4_2
            {
                    {123.5f, 160.0f, 225.0f, 256.0f},
                    {357.5f, 160.0f, 225.0f, 256.0f},
                    {123.5f, 435.0f, 223.0f, 260.0f},
                    {357.5f, 435.0f, 223.0f, 260.0f},
            },
            // 4_3
            {
                    {133.0f, 300.0f, 257.0f, 544.0f},
                    {368.5f, 111.0f, 212.0f, 162.0f},
                    {368.5f, 295.0f, 212.0f, 175.0f},
                    {368.5f, 485.0f, 212.0f, 178.0f},
            },
            // 4_4
            {
                    {132.0f, 146.9f, 222.0f, 222.0f},
                    {363.0f, 200.9f, 222.0f, 222.0f},
                    {118.0f, 420.9f, 222.0f, 228.0f},
                    {353.0f, 442.9f, 222.0f, 228.0f},
            },
            // 4_5
            {
                    {136.0f, 171.0f, 208.0f, 258.0f},
                    {345.0f, 172.0f, 212.0f, 258.0f},
                    {136.0f, 430.0f, 208.0f, 265.0f},
                    {345.0f, 430.0f, 214.0f, 264.0f},
            },
            // 4_6
            {
                    {133.0f, 170.0f, 235.0f, 230.0f},
                    {363.0f, 170.5f, 218.0f, 200.0f},
                    {133.0f, 450.0f, 235.0f, 245.0f},
                    {363.0f, 443.5f, 218.0f, 200.0f},
            }
    };

    /**
     * Five-slot frames: six frames of five rows each, indexed by the frame5 cases in
     * getFrameRects.
     */
    static float[][][] frameRects5 = {
            // 5_1
            {
                    {84.3f, 115.4f, 150.0f, 190.0f},
                    {233.7f, 115.4f, 150.0f, 190.0f},
                    {395.6f, 115.4f, 150.0f, 190.0f},
                    {240.0f, 315.9f, 468.0f, 175.0f},
                    {240.0f, 490.1f, 468.0f, 180.0f},
            },
            // 5_2
            {
                    {119.1f, 103.8f, 218.0f, 198.0f},
                    {353.0f, 103.8f, 218.0f, 198.0f},
                    {236.5f, 290.3f, 216.0f, 180.0f},
                    {127.9f, 485.1f, 216.0f, 210.0f},
                    {361.8f, 485.1f, 216.0f, 210.0f},
            },
            // 5_3
            {
                    {116.5f, 129.0f, 216.0f, 244.0f},
                    {350.0f, 126.0f, 244.0f, 238.0f},
                    {240.5f, 345.5f, 462.0f, 165.0f},
                    {117.5f, 515.0f, 217.0f, 155.0f},
                    {349.0f, 515.0f, 241.0f, 155.0f},
            },
            // 5_4
            {
                    {121.9f, 105.9f, 213.0f, 176.0f},
                    {362.0f, 105.9f, 213.0f, 176.0f},
                    {240.0f, 285.9f, 213.0f, 176.0f},
                    {125.9f, 465.9f, 213.0f, 180.0f},
                    {365.0f, 465.9f, 213.0f, 180.0f},
            },
            // 5_5
            {
                    {91.0f, 105.0f, 158.0f, 180.0f},
                    {91.0f, 299.0f, 158.0f, 180.0f},
                    {125.5f, 490.5f, 230.0f, 200.0f},
                    {324.0f, 204.0f, 289.0f, 370.0f},
                    {358.0f, 490.5f, 230.0f, 200.0f},
            },
            // 5_6
            {
                    {80.0f, 90.0f, 160.0f, 160.0f},
                    {235.0f, 90.0f, 160.0f, 160.0f},
                    {400.5f, 90.0f, 160.0f, 160.0f},
                    {235.5f, 263.5f, 470.0f, 184.0f},
                    {235.0f, 475.0f, 470.0f, 240.0f},
            },
    };

    /**
     * Six-slot frames: six frames of six rows each, indexed by the frame6 cases in getFrameRects.
     */
    static float[][][] frameRects6 = {
            // 6_1
            {
                    {127.0f, 115.0f, 225.0f, 174.0f},
                    {355.0f, 115.0f, 225.0f, 174.0f},
                    {127.0f, 305.5f, 225.0f, 180.0f},
                    {355.0f, 305.0f, 225.0f, 180.0f},
                    {127.0f, 490.0f, 225.0f, 190.0f},
                    {354.5f, 490.0f, 225.0f, 190.0f},
            },
            // 6_2
            {
                    {114.0f, 130.0f, 199.0f, 228.0f},
                    {338.0f, 70.0f, 257.0f, 114.0f},
                    {338.0f, 183.0f, 257.0f, 120.0f},
                    {241.0f, 340.5f, 462.0f, 180.0f},
                    {118.5f, 500.5f, 193.0f, 150.0f},
                    {339.5f, 500.0f, 242.0f, 150.0f},
            },
            // 6_3
            {
                    {126.0f, 110.3f, 191.0f, 185.0f},
                    {367.0f, 124.0f, 191.0f, 191.0f},
                    {368.5f, 300.9f, 191.0f, 190.0f},
                    {126.0f, 295.0f, 191.0f, 190.0f},
                    {121.0f, 490.6f, 191.0f, 196.0f},
                    {368.5f, 480.0f, 191.0f, 191.0f},
            },
            // 6_4
            {
                    {95.0f, 97.5f, 185.0f, 179.0f},
                    {331.5f, 98.5f, 288.0f, 165.0f},
                    {95.0f, 298.5f, 185.0f, 179.0f},
                    {331.5f, 290.5f, 288.0f, 185.0f},
                    {95.0f, 495.5f, 185.0f, 185.0f},
                    {331.5f, 485.5f, 288.0f, 185.0f},
            },
            // 6_5
            {
                    {241.0f, 92.0f, 440.0f, 134.0f},
                    {126.5f, 245.5f, 215.0f, 154.0f},
                    {353.5f, 245.5f, 224.0f, 154.0f},
                    {128.0f, 455.5f, 215.0f, 265.0f},
                    {354.5f, 400.0f, 224.0f, 125.0f},
                    {354.5f, 510.0f, 224.0f, 130.0f},
            },
            // 6_6
            {
                    {110.5f, 121.2f, 198.0f, 198.0f},
                    {342.5f, 110.8f, 242.0f, 187.0f},
                    {110.5f, 303.2f, 198.0f, 190.0f},
                    {342.5f, 295.2f, 242.0f, 187.0f},
                    {110.5f, 490.8f, 198.0f, 190.0f},
                    {342.5f, 480.1f, 242.0f, 187.0f},
            },
    };


    /**
     * Parallel to effectNames, position by position: index 1 pairs the blackwhite selector with
     * "GrayScale". A new effect needs an entry at the same index in both arrays, or icons and
     * labels will no longer match.
     */
    public static int[] effectIcons = new int[]{
            R.drawable.selector_effect_sepia,
            R.drawable.selector_effect_blackwhite,
            R.drawable.selector_effect_blue,
            R.drawable.selector_effect_green,
            R.drawable.selector_effect_red,
    };

    /**
     * Five labels, one per entry in effectIcons; this array is public, static and not final, like
     * effectIcons.
     */
    public static String[] effectNames = new String[]{
            "Retro",
            "GrayScale",
            "Blue",
            "Green",
            "Red",
    };


    // Returns the photo slot rectangles of the given frame drawable, or null for an unknown frame.
    public static float[][] getFrameRects(int drawable) {
        // Stays null when no case matches, for example for a texture id, so callers must handle a
        // null result.
        float[][] rects = null;

        // Case labels must be compile-time constants, so this switch compiles only where the
        // R.drawable fields are final constants. Each case selects a frame group by the digit
        // after "frame" and the position by the digit after the underscore, minus one.
        switch (drawable) {
            // Category 2
            case R.drawable.frame2_1:
                // For example, frame2_1 gives frameRects2[0], whose first row is {241.5, 165.5,
                // 389.0, 195.0}.
                rects = frameRects2[0];
                break;
            case R.drawable.frame2_2:
                rects = frameRects2[1];
                break;
            case R.drawable.frame2_3:
                // frame2_3 gives frameRects2[2]: two rows, the first {128.5, 235.5, 225.0, 371.0}
                // and the second {353.5, 365.5, 225.0, 380.0}.
                rects = frameRects2[2];
                break;
            case R.drawable.frame2_4:
                rects = frameRects2[3];
                break;
            case R.drawable.frame2_5:
                rects = frameRects2[4];
                break;
            case R.drawable.frame2_6:
                rects = frameRects2[5];
                break;

            // Category 3
            case R.drawable.frame3_1:
                // The groups for three to six photos follow the same pattern: the suffix n maps to
                // index n − 1 of that group's array.
                rects = frameRects3[0];
                break;
            case R.drawable.frame3_2:
                rects = frameRects3[1];
                break;
            case R.drawable.frame3_3:
                rects = frameRects3[2];
                break;
            case R.drawable.frame3_4:
                rects = frameRects3[3];
                break;
            case R.drawable.frame3_5:
                rects = frameRects3[4];
                break;
            case R.drawable.frame3_6:
                rects = frameRects3[5];
                break;

            // Category 4
            case R.drawable.frame4_1:
                rects = frameRects4[0];
                break;
            case R.drawable.frame4_2:
                rects = frameRects4[1];
                break;
            case R.drawable.frame4_3:
                // frame4_3 gives frameRects4[2], whose first row {133.0, 300.0, 257.0, 544.0} is
                // much taller than the other three rows.
                rects = frameRects4[2];
                break;
            case R.drawable.frame4_4:
                rects = frameRects4[3];
                break;
            case R.drawable.frame4_5:
                rects = frameRects4[4];
                break;
            case R.drawable.frame4_6:
                rects = frameRects4[5];
                break;

            // Category 5
            case R.drawable.frame5_1:
                rects = frameRects5[0];
                break;
            case R.drawable.frame5_2:
                rects = frameRects5[1];
                break;
            case R.drawable.frame5_3:
                rects = frameRects5[2];
                break;
            case R.drawable.frame5_4:
                rects = frameRects5[3];
                break;
            case R.drawable.frame5_5:
                rects = frameRects5[4];
                break;
            case R.drawable.frame5_6:
                rects = frameRects5[5];
                break;

            // Category 6
            case R.drawable.frame6_1:
                rects = frameRects6[0];
                break;
            case R.drawable.frame6_2:
                rects = frameRects6[1];
                break;
            case R.drawable.frame6_3:
                rects = frameRects6[2];
                break;
            case R.drawable.frame6_4:
                rects = frameRects6[3];
                break;
            case R.drawable.frame6_5:
                rects = frameRects6[4];
                break;
            case R.drawable.frame6_6:
                // The last index of each group is 5, which matches the six frames that every
                // frameRects array holds.
                rects = frameRects6[5];
                break;
        }
        // Returns the shared row array itself, not a copy.
        return rects;
    }

    /**
     * Only builds path strings; no directory is created or checked here, so code that writes to
     * these paths must create the folders itself.
     */
    private CollageFrames(Context applicationContext) {

        // For a pictures directory P, this yields P/studiomaker/PhotoBlendCollage/Cut.
        cutDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + File.separator + "studiomaker" + File.separator + "PhotoBlendCollage" + File.separator + "Cut";

        // Yields P/Effects.
        effectDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + File.separator + "Effects";

        // Yields P/studiomaker/collagephoto/cache/, with the trailing separator described at the
        // field.
        cacheDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + File.separator + "studiomaker" + File.separator + "collagephoto" + File.separator + "cache" + File.separator;

        // Yields P/studiomaker/collagephoto/.VIEW_CREATION_PATH. A name starting with a dot is
        // hidden from default listings on Unix-like filesystems.
        collageDir = applicationContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                + File.separator + "studiomaker" + File.separator + "collagephoto"
                + File.separator + ".VIEW_CREATION_PATH";

    }

    /**
     * Returns a new instance on every call, without caching, so each call queries the external
     * files directory again.
     */
    public static CollageFrames create(Context applicationContext) {
        return new CollageFrames(applicationContext);
    }



    /**
     * Public, static and not final, so any code can reassign this key; nothing in this class reads
     * it.
     */
    public static String orientationKey = "orientation";

}
