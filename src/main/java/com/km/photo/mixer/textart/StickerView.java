/*
 * Draws a background bitmap fitted inside the view with a stack of TransformItem stickers on top,
 * and lets touch gestures pick and transform stickers. Touch events go to GestureHandler, which
 * calls back getObjectAt to hit-test and getPositionAndScale to read a sticker's current
 * transform. It then calls setPositionAndScale to apply a new one and selectObject to raise the
 * sticker. List order is drawing order, so the last sticker is drawn topmost and is checked first
 * by the hit test.
 */
package com.km.photo.mixer.textart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.photo.mixer.GestureHandler;
import com.km.photo.mixer.GestureHandler.GestureListener;
import com.km.photo.mixer.GestureHandler.TouchState;
import com.km.photo.mixer.ImageItem;
import com.km.photo.mixer.TransformItem;

import java.util.ArrayList;

public class StickerView extends View implements GestureListener {

  /**
   * Static, so every StickerView draws the same background, and setBitmap on one instance changes
   * them all.
   */
  public static Bitmap sourceBitmap;
  public Rect imageRect;
  public RectF imageBounds = new RectF();

  private ActionListener listener;
  private int touchX, touchY;
  private ArrayList<TransformItem> stickers = new ArrayList<>();
  private GestureHandler gestureHandler = new GestureHandler(this);
  private TouchState touchState = new TouchState();
  private boolean showHandles = true;
  /**
   * Bit flags read by getPositionAndScale; at the value 1 its three flags come out true, false and
   * true.
   */
  private int controlMode = 1;
  private Paint paint = new Paint();

  public interface ActionListener {
    void onAction(TransformItem sticker, TouchState touchState);
  }


  /**
   * Only this constructor, used from code, sets the black background. Each chained constructor
   * calls useSoftwareLayer again, which just repeats the same layer type.
   */
  public StickerView(Context context) {
    this(context, null);
    setBackgroundColor(Color.BLACK);
    useSoftwareLayer();
  }


  public StickerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
    useSoftwareLayer();

  }

  public StickerView(Context context, final AttributeSet attrs,
                     final int defStyle) {
    super(context, attrs, defStyle);
    useSoftwareLayer();

  }


  @SuppressLint("NewApi")
  void useSoftwareLayer() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
  }


  public Bitmap getBitmap() {
    return sourceBitmap;
  }

  public void setBitmap(Bitmap bitmap) {
    sourceBitmap = bitmap;
  }


  public ArrayList<TransformItem> getImages() {
    return stickers;
  }

  /**
   * Renders the view into a new bitmap, including any touch handles currently shown. The view
   * needs a non-zero laid-out size because Bitmap.createBitmap rejects zero dimensions.
   */
  public Bitmap getTextureBitmap() {
    Bitmap bitmap = Bitmap.createBitmap(getWidth(),
        getHeight(), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmap);
    draw(canvas);
    return bitmap;
  }


  @Override
  protected void onDraw(final Canvas canvas) {

    super.onDraw(canvas);

    if (sourceBitmap != null) {
      // Fits the bitmap to the view width first: a 400x200 bitmap in a 1000x800 view gives height
      // 500 and imageRect (0, 150, 1000, 650).
      float ratio = sourceBitmap.getWidth() * 1.0f / sourceBitmap.getHeight() * 1.0f;
      float newHeight = (float) (getWidth() * 1.0) / ratio;
      float newWidth = getWidth();
      imageBounds.left = 0;
      imageBounds.top = (getHeight() - newHeight) / 2;
      imageBounds.bottom = (getHeight() - newHeight) / 2;

      // When the width fit is too tall, the height is fitted instead: a 200x400 bitmap in the same
      // view gives imageRect (300, 0, 700, 800). Only left and top of imageBounds feed imageRect.
      if (newHeight > getHeight() * 1.0) {
        newHeight = getHeight();
        newWidth = (float) (getHeight() * 1.0) * ratio;

        imageBounds.left = (getWidth() - newWidth) / 2;
        imageBounds.right = (getWidth() - newWidth) / 2;
        imageBounds.top = 0;
        imageBounds.bottom = 0;

        Log.e("View", getHeight() + " height : newHeight" + newHeight);
      }
      imageRect = new Rect((int) imageBounds.left, (int) imageBounds.top, (int) (newWidth + imageBounds.left), (int) (newHeight + imageBounds.top));
      canvas.drawBitmap(sourceBitmap, null, imageRect, null);
      paint.setColor(Color.BLUE);
    }

    int n = stickers.size();
    canvas.save();
    // Stickers are clipped to the image only when imageRect exists and is wider than 10 pixels.
    // Handles are drawn after restore, so they are never clipped.
    if (imageRect != null && imageRect.width() > 10)
      canvas.clipRect(imageRect);
    for (int i = 0; i < n; ++i) {
      stickers.get(i).draw(canvas);
    }
    canvas.restore();
    if (showHandles)
      drawHandles(canvas);
  }


  private void drawHandles(Canvas canvas) {
    if (touchState.isDown()) {

      paint.setColor(Color.GREEN);
      paint.setStrokeWidth(1);
      paint.setStyle(Paint.Style.STROKE);
      paint.setAntiAlias(true);

      final float[] handleX = touchState.getXs();
      final float[] handleY = touchState.getYs();
      final float[] handleRadius = touchState.getSizes();

      // At most two touch points get a circle, each with a radius of size times 40, and two points
      // are joined by a line.
      final int num = Math.min(touchState.getPointCount(), 2);
      for (int i = 0; i < num; i++)
        canvas.drawCircle(handleX[i], handleY[i], handleRadius[i] * 20.0f
            * 2.0f, paint);

      if (num == 2) {
        paint.setStrokeWidth(2);
        canvas
            .drawLine(handleX[0], handleY[0], handleX[1], handleY[1], paint);
      }
    }
  }


  @Override
  public void onObjectTapped(final Object sticker,
                           final TouchState touchState) {
    // setOnActionListener must be called before the first tap, since listener is used without a
    // null check.
    listener.onAction((TransformItem) sticker, touchState);
  }


  @Override
  public void selectObject(final Object sticker,
                            final TouchState touchState) {
    this.touchState.set(touchState);

    // Move the touched sticker to the top of the drawing order
    if (sticker != null) {
      // Removing and re-adding puts the sticker at the end of the list, so it is drawn last and
      // found first by getObjectAt.
      stickers.remove(sticker);
      stickers.add((TransformItem) sticker);
    }

    this.invalidate();
  }


  @Override
  public void onObjectReleased(Object sticker, TouchState touchState) {
  }


  @Override
  public void onTouchStateUpdated(TouchState touchState) {
  }


  @Override
  public void getPositionAndScale(final Object item,
                              ImageItem.TouchInfo params) {
    TransformItem sticker = (TransformItem) item;
    // The single scale passed is the mean of both axes, e.g. scaleX 2 and scaleY 1 give 1.5.
    params.set(sticker.getCenterX(), sticker.getCenterY(),
        (controlMode & 2) == 0, (sticker.getScaleX() + sticker
            .getScaleY()) / 2.0f, (controlMode & 2) != 0,
        sticker.getScaleX(), sticker.getScaleY(), (controlMode & 1) != 0,
        sticker.getAngle());
  }


  @Override
  public Object getObjectAt(TouchState state) {
    TransformItem selectedSticker = null;
    float x = state.getX();
    float y = state.getY();
    int n = stickers.size();

    // The search runs from the top down, so the topmost hit wins.
    for (int i = n - 1; i >= 0; --i) {
      TransformItem sticker = stickers.get(i);

      if (sticker.containsPoint(x, y)) {
          selectedSticker = sticker;
          break;
      }
    }

    return selectedSticker;
  }


  @Override
  public boolean setPositionAndScale(Object sticker, ImageItem.TouchInfo params,
                                TouchState state) {
    boolean result;

    // The view redraws only when setPosition reports that the sticker accepted the new values; the
    // result goes back to GestureHandler.
    touchState.set(state);

    result = ((TransformItem) sticker).setPosition(params);

    if (result)
      this.invalidate();

    return result;
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    touchX = (int) event.getX();
    touchY = (int) event.getY();
    // GestureHandler's result tells Android whether the event was consumed.
    return gestureHandler.onTouchEvent(event);
  }


  public void setOnActionListener(ActionListener listener) {
    this.listener = listener;
  }
}
