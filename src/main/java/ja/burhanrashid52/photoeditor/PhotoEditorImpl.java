/*
 * Manages the stickers layered on a PhotoEditorView. It inflates text, emoji and image views and
 * attaches gesture listeners so the user can drag them. A sticker dropped over the builder's root
 * view is removed. mAddedViews and mRedoViews act as undo and redo stacks shared by sticker
 * actions and by brush-stroke callbacks from BrushDrawingView. Text gets clickable spans for words
 * starting with @ or #. getViewsAsJson walks the added views to export them together with the
 * transformed corner points of those words or text boxes. Instances come from PhotoEditorBuilder,
 * and saveImageAsFile hands off to BitmapSaveCallback and SaveFileTask.
 */
package ja.burhanrashid52.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoEditorImpl implements BrushViewChangeListener {

  private final LayoutInflater mLayoutInflater;
  /**
   * Redo stack, newest last: views taken off by undo, drop-removal or a brush-stroke removal.
   * onViewAdd drops its newest entry.
   */
  private final List<View> mRedoViews;
  /**
   * Used to get the layout inflater and as the Glide context for image stickers.
   */
  private Context mContext;
  PhotoEditorView mPhotoEditorView;
  private ImageView mSourceImageView;
  private BrushDrawingView mBrushDrawingView;
  /**
   * Passed to every MultiTouchListener created for a sticker.
   */
  private boolean mIsTextPinchZoomable;
  private Typeface mTextTypeface;
  private Typeface mEmojiTypeface;
  private OnPhotoEditorListener mOnPhotoEditorListener;
  private View mViewGroupParent;
  /**
   * Hidden while a sticker is dragged and shown again when the drag ends. Also shown for the
   * length of a brush stroke.
   */
  private View mDeleteView;

  /**
   * Shown while a sticker is dragged. When the drag ends, a sticker whose tested area intersects
   * this view's bounds is removed.
   */
  private View mRootView;

  /**
   * Undo stack, newest last. Holds stickers inflated here and the BrushDrawingView once per
   * onViewAdd call, so the brush view can appear several times.
   */
  private List<View> mAddedViews;

  /**
   * Keyed by the image view itself; holds the index into the url list of the image shown.
   */
  private HashMap mImageIndexes;

  /**
   * The brush view must be non-null. The constructor registers itself as its change listener right
   * away, so stroke events reach onViewAdd and onViewRemoved.
   */
  private PhotoEditorImpl(PhotoEditorBuilder builder) {
    mContext = builder.mContext;
    mPhotoEditorView = builder.mPhotoEditorView;
    mSourceImageView = builder.mSourceImageView;
    mViewGroupParent = builder.mViewGroupParent;
    mBrushDrawingView = builder.mBrushDrawingView;
    mIsTextPinchZoomable = builder.mIsTextPinchZoomable;
    mTextTypeface = builder.mTextTypeface;
    mEmojiTypeface = builder.mEmojiTypeface;
    mDeleteView = builder.mDeleteView;
    mRootView = builder.getRootView();
    mImageIndexes = new HashMap();

    mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mBrushDrawingView.setBrushViewChangeListener(this);

    mAddedViews = new ArrayList<>();
    mRedoViews = new ArrayList<>();
  }

  /**
   * Called when a drag ends. Removal goes through removeAddedView, so the sticker lands on the
   * redo stack.
   */
  private void removeIfOverlapping(View child) {
    if(isViewOverlappingRoot(child))
      removeAddedView(child);
  }

  /**
   * Returns the four corners of the view's box in parent coordinates after translation, rotation
   * and scale, as x,y pairs ordered top-left, top-right, bottom-right, bottom-left. The pivot is
   * offset by left/top plus translation so it lives in the same space as the corners. Example: a
   * 100x40 view at 0,0 with no translation, pivot 50,20, rotation 90 and scale 1 maps its top-left
   * corner 0,0 to 70,-30.
   */
  private float[] getViewPoints(ViewGroup childView) {
    float vleft, vright, vtop, vbottom;

    vleft = childView.getLeft() + childView.getTranslationX();
    vright = childView.getRight() + childView.getTranslationX();
    vtop = childView.getTop() + childView.getTranslationY();
    vbottom = childView.getBottom() + childView.getTranslationY();

    float px = childView.getPivotX() +  childView.getLeft() + childView.getTranslationX();
    float py = childView.getPivotY() +  childView.getTop() + childView.getTranslationY();

    float[] points = new float[] { vleft, vtop, vright, vtop, vright, vbottom, vleft, vbottom };
    Matrix matrix = new Matrix();

    // Rotation first, then scale, both about the same pivot. With equal scaleX and scaleY the two
    // steps commute.
    matrix.postRotate(childView.getRotation(), px, py);
    matrix.postScale(childView.getScaleX(), childView.getScaleY(), px, py);

    matrix.mapPoints(points);
    return points;
  }

  /**
   * Maps points given in the parent's space before the view's transform through the view's
   * rotation and scale about its pivot. The given array is updated in place and returned.
   */
  private float[] transformPoints(float[] points, ViewGroup childView) {
    float px = childView.getPivotX() + childView.getLeft() + childView.getTranslationX();
    float py = childView.getPivotY() + childView.getTop() + childView.getTranslationY();
    float rotation = childView.getRotation();
    Matrix matrix = new Matrix();
    matrix.reset();

    matrix.postScale(childView.getScaleX(), childView.getScaleY(), px, py);
    // preRotate puts the rotation before the scale in the combined matrix, so points are rotated,
    // then scaled, as in getViewPoints.
    matrix.preRotate(rotation, px, py);

    matrix.mapPoints(points);

    return points;
  }

  /**
   * Tag -1 means no rtype, so a TEXT request would get the plain text layout. Used for emoji and
   * image stickers.
   */
  private View createView(ViewType viewType) {
    return inflateView(viewType, -1);
  }

  /**
   * Inflates a sticker layout without a parent, so its layout params are set later in
   * addViewInternal. For TEXT the tag selects the layout: 4 and 5 have their own layouts, and any
   * other value gets the plain layout, which is also centered. Types not handled here, such as
   * BRUSH_DRAWING, return null.
   */
  private View inflateView(ViewType viewType, int tag) {
    View rootView = null;
    switch (viewType) {
      case IMAGE:
        rootView = mLayoutInflater.inflate(R.layout.view_sticker_editor_image, null);
        break;
      case TEXT:
        // The builder's text typeface is applied here. addTextWithTag can still override it with
        // its own typeface.
        if(tag == 4) {
          rootView = mLayoutInflater.inflate(R.layout.view_photo_editor_text_recipe, null);
          TextView textInputTv = rootView.findViewById(R.id.tvPhotoEditorText);
          if (textInputTv != null && mTextTypeface != null) {
            textInputTv.setTypeface(mTextTypeface);
          }
        } else if(tag == 5) {
          rootView = mLayoutInflater.inflate(R.layout.view_photo_editor_text_location, null);
          TextView textInputTv = rootView.findViewById(R.id.tvPhotoEditorText);
          if (textInputTv != null && mTextTypeface != null) {
            textInputTv.setTypeface(mTextTypeface);
          }
        } else {
          rootView = mLayoutInflater.inflate(R.layout.view_photo_editor_text, null);
          TextView textInputTv = rootView.findViewById(R.id.tvPhotoEditorText);
          if (textInputTv != null && mTextTypeface != null) {
            textInputTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            if (mTextTypeface != null) {
              textInputTv.setTypeface(mTextTypeface);
            }
          }
        }
        break;
      // Emoji reuse the plain text layout. The builder's emoji typeface is the default, and
      // addEmojiWithFont may replace it.
      case EMOJI:
        rootView = mLayoutInflater.inflate(R.layout.view_photo_editor_text, null);
        TextView emojiTextView = rootView.findViewById(R.id.tvPhotoEditorText);
        if (emojiTextView != null) {
          if (mEmojiTypeface != null) {
            emojiTextView.setTypeface(mEmojiTypeface);
          }
          emojiTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
          emojiTextView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        break;
    }
    return rootView;
  }

  private MultiTouchListener createGestureListener() {
    return new MultiTouchListener(mViewGroupParent,
            mPhotoEditorView,
            mSourceImageView,
            mIsTextPinchZoomable,
            mOnPhotoEditorListener
    );
  }

  /**
   * Luminance runs from 0 for black to 1 for white, so Color.BLACK counts as dark and Color.WHITE
   * does not. Callers use the result to pick white or black text over a colored background.
   */
  private boolean isColorDark(int color) {
    return ColorUtils.calculateLuminance(color) < 0.5;
  }

  private void prepareLayout(ViewGroup relativeLayout) {
  }

  /**
   * Sets the text as a SpannableString with a ClickableSpan over each word that starts with @ or #
   * and has at least one more character. The span begins after the sign and ends at the next
   * separator. Example: "hi #cat dog" splits into "hi", " ", "#cat", " dog" at offsets 0, 2, 3, 7.
   * The span on "#cat" runs from 4 to 7 and covers "cat". The spans' onClick is empty; they set
   * how the words are drawn and let getTextSpanPoints locate them.
   */
  private void applyHashtagSpans(String text, TextView textView, int color, int rtype, boolean hasBackground){
    SpannableString spannable = new SpannableString(text);

    // Split before each separator so that every part keeps its offset in the text
    String[] arr = text.split("(?=(@|#| |\n|\\||/|:|;|,))");

    // Tracks each part's offset in the original text. This works because the parts concatenate
    // back to the whole string.
    int start = 0;
    for ( String part : arr ) {
        if(part.startsWith("@")) {
            if(part.length() > 1) {
              int finalColor = color;
              int finalRtype = rtype;
              boolean finalHasBackground = hasBackground;
              spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {                    // override updateDrawState
                  super.updateDrawState(ds);
                  // For rtype 1, tagged words are underlined. With a background they are drawn
                  // white or black depending on the color's darkness; without one they use the
                  // given color. Any other rtype draws them in the given color with no underline.
                  if(finalRtype != 1) {
                    ds.setColor(finalColor);       // set text color
                    ds.setUnderlineText(false);      // remove underline
                  }
                  else {
                    if(finalHasBackground) {
                      if (isColorDark(finalColor)) ds.setColor(Color.WHITE);
                      else ds.setColor(Color.BLACK);
                    } else ds.setColor(finalColor);       // set text color

                    ds.setUnderlineText(true);      // underline
                  }
                }
              }, start + 1, part.length() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        } else {
          if(part.startsWith("#")) {
            if(part.length() > 1) {
              int finalColor1 = color;
              int finalRtype1 = rtype;
              boolean finalHasBackground1 = hasBackground;
              spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {                    // override updateDrawState
                  super.updateDrawState(ds);
                  // Same coloring rules as for the @ words above.
                  if(finalRtype1 != 1) {
                    ds.setColor(finalColor1);       // set text color
                    ds.setUnderlineText(false);      // remove underline
                  }
                  else {
                    if(finalHasBackground1) {
                      if (isColorDark(finalColor1)) ds.setColor(Color.WHITE);
                      else ds.setColor(Color.BLACK);
                    } else ds.setColor(finalColor1);       // set text color

                    ds.setUnderlineText(true);      // underline
                  }
                }
              }, start + 1, part.length() + start, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
          }
        }
      start += part.length();
    }
    textView.setText(spannable);
  }

  /**
   * Builds one JSON object per ClickableSpan. Each holds the span's text and the four corners of
   * its box on its first line, in the sticker's parent space after the sticker's rotation and
   * scale. Returns null when there are no spans or no layout yet, or when any step throws. For
   * example, the cast needs getText to return a SpannedString, and any other type ends in null.
   */
  private JSONArray getTextSpanPoints(TextView textView, ViewGroup ll, int rtype) {
    try {
        JSONArray array = new JSONArray();
        Rect bounds = new Rect();
        SpannedString spannedText = (SpannedString) textView.getText();

        prepareLayout(ll);

        Layout textViewLayout = textView.getLayout();
        ViewGroup.MarginLayoutParams topMargin = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();

        if (textViewLayout != null) {
          for (Object span : spannedText.getSpans(0, spannedText.length(), ClickableSpan.class)) {
            JSONObject jsonObject = new JSONObject();
            double start = spannedText.getSpanStart(span);
            double end = spannedText.getSpanEnd(span);

            // Spans start after the @ or # sign, so stepping back one offset includes the sign in
            // the exported text and the measured box.
            if(start > 0) start--;
            double startOffset = textViewLayout.getPrimaryHorizontal((int)start);
            double endOffset = textViewLayout.getPrimaryHorizontal((int)end);
            int startOffsetLine = textViewLayout.getLineForOffset((int)start);
            int endOffsetLine = textViewLayout.getLineForOffset((int)end);

            // Keep the span's bounds on its first line
            for(int i = (int)end; i > (int)start; i--) {
              // Walks the end offset back one character at a time until it lies on the start's
              // line, so a wrapped word is measured only to the end of its first line. If the walk
              // reaches start + 1 first, the start moves there instead. That happens, for example,
              // when the sign ends one line and the word begins on the next.
              if(i == (int)start + 1) {
                startOffset = textViewLayout.getPrimaryHorizontal((int)start + 1);
                startOffsetLine = textViewLayout.getLineForOffset((int)start + 1);
                break;
              }
              if(endOffsetLine == startOffsetLine) break;

              endOffsetLine = textViewLayout.getLineForOffset(i);
              endOffset = textViewLayout.getPrimaryHorizontal(i);
            }

            // Gets the first line's box in layout coordinates. The next steps shift it into the
            // sticker's parent by adding the sticker's position and translation, the text view's
            // margins and compound padding, and subtracting scroll.
            textViewLayout.getLineBounds(startOffsetLine, bounds);
            double childCenterY = ll.getTop() + ll.getTranslationY() + topMargin.topMargin - textView.getScrollY() + textView.getCompoundPaddingTop();
            bounds.top += childCenterY;
            bounds.bottom += childCenterY;

            bounds.left += (ll.getLeft() + ll.getTranslationX() + topMargin.leftMargin + startOffset + textView.getCompoundPaddingLeft() - textView.getScrollX());
            // The width comes from the two horizontal offsets, so the box covers only the span's
            // characters, while top and bottom cover the whole line.
            bounds.right = (int)(bounds.left + endOffset - startOffset);

            // Corners go in the same order as getViewPoints, then through the sticker's rotation
            // and scale.
            float[] points = transformPoints(new float[] { bounds.left, bounds.top, bounds.right, bounds.top, bounds.right, bounds.bottom, bounds.left, bounds.bottom }, ll);
            jsonObject.put("text", spannedText.subSequence((int)start, (int)end));

            JSONArray pointsArray = new JSONArray();
            // Packs the eight values into four [x, y] arrays. The count is even, so every pair is
            // complete.
            for(int i = 0, n = points.length; i < n; i += 2) {
              JSONArray p = new JSONArray();
              p.put(points[i]);
              if(i + 1 < n) p.put(points[i + 1]);
              pointsArray.put(p);
            }
            jsonObject.put("points", pointsArray);

            array.put(jsonObject);
          }
        }
        // An empty result becomes null, which getViewsAsJson skips.
        return array.length() > 0 ? array:null;
    } catch(Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Describes the whole sticker as one clickable region: its full text plus the four corners from
   * getViewPoints. Returns null if anything throws.
   */
  private JSONArray getTextPoints(TextView textView, ViewGroup ll) {
    try {
      JSONArray array = new JSONArray();
      JSONObject jsonObject = new JSONObject();

      JSONArray pointsArray = new JSONArray();
      float[] points = getViewPoints(ll);

      for(int i = 0, n = points.length; i < n; i += 2) {
        JSONArray p = new JSONArray();
        p.put(points[i]);
        if(i + 1 < n) p.put(points[i + 1]);
        pointsArray.put(p);
      }
      jsonObject.put("points", pointsArray);

      jsonObject.put("text", textView.getText().toString());
      array.put(jsonObject);

      return array;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Acts only on views still in mAddedViews. The view moves to the redo stack, so a drop-removal
   * can be redone like an undo, and the listener receives the new count.
   */
  private void removeAddedView(View removedView) {
    if (mAddedViews.size() > 0 && mAddedViews.contains(removedView)) {
      mPhotoEditorView.removeView(removedView);
      mAddedViews.remove(removedView);
      mRedoViews.add(removedView);
      if (null != mOnPhotoEditorListener) {
        mOnPhotoEditorListener.onRemoveViewListener(mAddedViews.size());
      }
    }
  }

  private void addViewWithType(View rootView, ViewType pinchTextScalable) {
    addViewWithTag(rootView, pinchTextScalable, null, null);
  }

  /**
   * Font size and color are passed as -1 placeholders with no background and no extra.
   * addViewInternal stores them only for TEXT.
   */
  private void addViewWithTag(View rootView, ViewType pinchTextScalable, String imageUrl, Object tagObj) {
    addViewInternal(rootView, pinchTextScalable, imageUrl, tagObj, -1, -1, false, null);
  }

  /**
   * Adds the view at wrap-content size, centered in the PhotoEditorView, and tags it with a
   * ViewTag. The tag records the kind and a value: the image url, or for text the rtype as a
   * string. The view is then pushed onto mAddedViews. For TEXT the tag also keeps font size,
   * color, the background flag and textPattern as the extra. getViewsAsJson and
   * removeLocationItems read the value and extra back.
   */
  private void addViewInternal(View rootView, ViewType pinchTextScalable, String imageUrl, Object tagObj, int fontSize, int color, boolean hasBackground, String textPattern) {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // -1 is RelativeLayout.TRUE, which turns the centering rule on.
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    mPhotoEditorView.addView(rootView, layoutParams);
    if(pinchTextScalable == ViewType.TEXT) {
      rootView.setTag(new ViewTag.Builder()
              .setViewType(pinchTextScalable)
              .setValue(imageUrl)
              .setTagObject(tagObj)
              .setFontSize(fontSize)
              .setColor(color)
              .setHasBackground(hasBackground)
              .setExtra(textPattern)
              .build());
    } else {
      rootView.setTag(new ViewTag.Builder()
              .setViewType(pinchTextScalable)
              .setValue(imageUrl)
              .setTagObject(tagObj)
              .build());
    }
    mAddedViews.add(rootView);
    if (null != mOnPhotoEditorListener) {
      mOnPhotoEditorListener.onAddViewListener(pinchTextScalable, mAddedViews.size());
    }
  }

  /**
   * Tests a box inside the view, shifted by the view's translation, against the root view's
   * bounds. Each axis is sized separately. If the root is larger, the view's full extent is used.
   * If the root is larger than a quarter of the view, a centered band as wide as the root is used.
   * Otherwise the middle quarter, from 3/8 to 5/8, is used. Example: view width 400 and root width
   * 200 give a band from left+100 to left+300; a root width of 80 gives left+150 to left+250.
   */
  private boolean isViewOverlappingRoot(View view) {
    int left = 0, top = 0, right = 0, bottom = 0;

    int viewWidth = view.getRight() - view.getLeft();
    int viewHeight = view.getBottom() - view.getTop();
    int rootViewWidth = mRootView.getRight() - mRootView.getLeft();
    int rootViewHeight = mRootView.getBottom() - mRootView.getTop();

    // Test only a central part of large views against the root view
    if(rootViewWidth > viewWidth) {
      left = view.getLeft();
      right = view.getRight();
    } else if(rootViewWidth > viewWidth / 4){
      left = view.getLeft() + (viewWidth - rootViewWidth) / 2;
      right = view.getLeft() + (viewWidth + rootViewWidth) / 2;
    } else {
      left = view.getLeft() + viewWidth * 3 / 8;
      right = view.getLeft() + viewWidth * 5 / 8;
    }

    if(rootViewHeight > viewHeight) {
      top = view.getTop();
      bottom = view.getBottom();
    } else if(rootViewHeight > viewHeight / 4){
      top = view.getTop() + (viewHeight - rootViewHeight) / 2;
      bottom = view.getTop() + (viewHeight + rootViewHeight) / 2;
    } else {
      top = view.getTop() + viewHeight * 3 / 8;
      bottom = view.getTop() + viewHeight * 5 / 8;
    }

    RectF viewRect = new RectF(left, top, right, bottom);

    Matrix matrix = new Matrix();
    matrix.setTranslate(view.getTranslationX(), view.getTranslationY());
    matrix.mapRect(viewRect);
    RectF parentRect = new RectF(
            mRootView.getLeft(),
            mRootView.getTop(),
            mRootView.getRight(),
            mRootView.getBottom()
    );

    // RectF.intersect needs an overlap of positive area, so rectangles that only share an edge do
    // not count.
    boolean m = parentRect.intersect(viewRect);

    return m;
  }

  private void stopBrushDrawing() {
    if (mBrushDrawingView != null) {
      mBrushDrawingView.stopDrawing();
    }
  }

  /**
   * Removes the first added view whose ViewTag value parses to 5, the value addTextWithTag stores
   * for rtype 5 text. Values that are not numbers, such as image urls or null, throw in parseInt
   * and are skipped by the catch. The loop stops after one removal, because removeAddedView
   * changes mAddedViews while it is being iterated.
   */
  public void removeLocationItems() {
    for (View addedView : mAddedViews) {
      try {
        if (addedView.getTag() != null && addedView.getTag() instanceof ViewTag && Integer.parseInt(((ViewTag) addedView.getTag()).getValue()) == 5) {
          removeAddedView(addedView);
          break;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Reapplies text, size, color and typeface to a text sticker already in mAddedViews. Nothing
   * happens when the text is empty, when the view was not added here, or when it has no text view
   * with that id. Spans are rebuilt from the new text, and rtype 1 gets the same background and
   * contrast choice as in addTextWithTag.
   */
  public void editTextView(boolean hasBackground, View rootView, Typeface typeface, String text, int colorCode, int textSize, int rType) {
    TextView textInputTv = rootView.findViewById(R.id.tvPhotoEditorText);
    if (textInputTv != null && mAddedViews.contains(rootView) && !TextUtils.isEmpty(text)) {
      textInputTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
      applyHashtagSpans(text, textInputTv, colorCode, rType, hasBackground);

      if (typeface != null) {
        textInputTv.setTypeface(typeface);
      }

      if(rType == 1) {
        if (hasBackground) {
          if (isColorDark(colorCode)) textInputTv.setTextColor(Color.WHITE);
          else textInputTv.setTextColor(Color.BLACK);

          textInputTv.setBackgroundResource(R.drawable.rounded_text);
          GradientDrawable drawable = (GradientDrawable) textInputTv.getBackground();
          drawable.setColor(colorCode);
        } else {
          textInputTv.setTextColor(colorCode);
          textInputTv.setBackgroundColor(Color.TRANSPARENT);
        }
      } else textInputTv.setTextColor(colorCode);

      // Makes the parent lay the sticker out again so its size follows the new text and text size.
      mPhotoEditorView.updateViewLayout(rootView, rootView.getLayoutParams());
      int i = mAddedViews.indexOf(rootView);
      if (i > -1) mAddedViews.set(i, rootView);

    }
  }

  /**
   * A null typeface keeps whatever typeface the text view already has.
   */
  public void editTextWithoutTypeface(boolean hasBackground, View rootView, String text, int colorCode, int textSize, int rtype) {
    editTextView(hasBackground , rootView, null, text, colorCode, textSize, rtype);
  }

  /**
   * The count includes one entry per brush stroke that is still recorded.
   */
  public int getAddedViewsCount() {
    return mAddedViews != null ? mAddedViews.size() : 0;
  }

  /**
   * Exports the stickers as a JSON object. on_screen_items has one entry per image, emoji or text;
   * clickables lists tappable regions with text and four corner points. Each key is present only
   * when its array is non-empty. Type codes are 1 for text, 2 for image and 3 for emoji. Views
   * that are not ViewGroups or have no ViewTag are skipped. An exception inside one view drops
   * only the rest of that view. Null is returned only if building the outer object fails.
   */
  public JSONObject getViewsAsJson() {
    try {
      JSONArray clickables = new JSONArray();
      JSONArray items = new JSONArray();

      for (View view : mAddedViews) {
        try {
          if (view.getTag() == null || !(view.getTag() instanceof ViewTag)) continue;
          if(!(view instanceof  ViewGroup)) continue;

          ViewGroup ll = (ViewGroup)view;
          ViewTag tag = (ViewTag) view.getTag();
          switch (tag.getViewType()) {
            case IMAGE: {
              // One item per ImageView child. The url is the ViewTag value, which addImage's tap
              // handler updates as images cycle.
              for(int i = 0; i < ll.getChildCount(); i++){
                if(ll.getChildAt(i) instanceof ImageView) {
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("type", 2);
                  jsonObject.put("url", tag.getValue());
                  items.put(jsonObject);
                }
              }
              break;
            }
            case EMOJI: {
              for(int i = 0; i < ll.getChildCount(); i++){
                View innerView = ll.getChildAt(i);
                if(innerView instanceof TextView) {
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("type", 3);
                  jsonObject.put("text", ((TextView) innerView).getText().toString());
                  items.put(jsonObject);
                }
              }
              break;
            }
            // The rtype is the ViewTag value parsed back to an int. For rtype 4 and 5 the child is
            // itself a group, and the first TextView inside it is used. If parsing or the cast
            // fails, rtype is reset to -1 and the child is handled like plain text.
            case TEXT: {
              for(int i = 0; i < ll.getChildCount(); i++){
                View innerView = ll.getChildAt(i);

                int rtype = -1;

                try {
                  rtype = Integer.parseInt(tag.getValue());
                  if(rtype == 4 || rtype == 5) {
                    ViewGroup l = (ViewGroup) innerView;
                    for (int j = 0; j < l.getChildCount(); j++) {
                      if (l.getChildAt(j) instanceof TextView) {
                        innerView = l.getChildAt(j);
                        break;
                      }
                    }
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                  rtype = -1;
                }

                if(innerView instanceof TextView) {
                  TextView textView = (TextView) innerView;
                  JSONObject jsonObject = new JSONObject();
                  jsonObject.put("type", 1);
                  jsonObject.put("text", textView.getText().toString());
                  if(tag.getValue() != null)
                    jsonObject.put("text_type", tag.getValue());
                  // For rtypes other than 4 the extra is parsed as a JSON place object; an extra
                  // that is not JSON is logged and left out. For rtype 4 the extra is exported as
                  // item_id, unchanged.
                  if(tag.getExtra() != null) {
                    if(rtype != 4) {
                      try {
                        JSONObject place = new JSONObject(tag.getExtra());
                        jsonObject.put("place", place);
                      } catch (Exception e) {
                        e.printStackTrace();
                      }
                    } else jsonObject.put("item_id", tag.getExtra());
                  }
                  items.put(jsonObject);

                  // Rtypes 4 and 5 export the whole sticker box as one region. Other text exports
                  // one region per tagged word, and a null result adds no clickables for that
                  // child.
                  JSONArray arr = rtype == 4 || rtype == 5 ? getTextPoints(textView, ll) : getTextSpanPoints(textView, ll, rtype);
                  if(arr == null) continue;

                  // Each region carries the same text_type and place or item_id as its on-screen
                  // item.
                  for(int j = 0; j < arr.length(); j++) {
                    JSONObject o = arr.getJSONObject(j);
                    if(tag.getValue() != null)
                      o.put("text_type", tag.getValue());
                    if(tag.getExtra() != null) {
                      if (rtype != 4) {
                        try {
                          JSONObject place = new JSONObject(tag.getExtra());
                          o.put("place", place);
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      } else o.put("item_id", tag.getExtra());
                    }
                    clickables.put(o);
                  }
                }
              }
              break;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      JSONObject jsonObject = new JSONObject();
      if (clickables.length() > 0)
        jsonObject.put("clickables", clickables);
      if (items.length() > 0)
        jsonObject.put("on_screen_items", items);
      return jsonObject;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Looks at the newest redo entry. A brush entry is handed to BrushDrawingView.redo and stays on
   * this stack; onViewAdd drops the newest entry when the brush view reports a stroke. Any other
   * view is popped, attached to the editor again, pushed onto mAddedViews and reported to the
   * listener. Returns the brush result, or whether redo entries remain.
   */
  public boolean redoView() {
    if (mRedoViews.size() > 0) {
      View redoView = mRedoViews.get(mRedoViews.size() - 1);
      if(redoView instanceof  BrushDrawingView) {
        return mBrushDrawingView != null && mBrushDrawingView.redo();
      } else {
        mRedoViews.remove(mRedoViews.size() - 1);
        mPhotoEditorView.addView(redoView);
        mAddedViews.add(redoView);
        if (null != mOnPhotoEditorListener && redoView.getTag() instanceof ViewTag) {
          mOnPhotoEditorListener.onAddViewListener(((ViewTag) redoView.getTag()).getViewType(), mAddedViews.size());
        }
      }
    }
    return mRedoViews.size() != 0;
  }

  /**
   * Asks the editor view for a bitmap. The callback then starts a SaveFileTask, which writes the
   * file and reports to onSaveListener on the main thread.
   */
  public void saveImageAsFile(String filePath, SaveSettings saveSettings, Bitmap.CompressFormat format, int quality, OnSaveListener onSaveListener) {
    mPhotoEditorView.requestBitmap(new BitmapSaveCallback(this, filePath, saveSettings, format, quality, onSaveListener));
  }

  public void setBrushColor(int color) {
    if (mBrushDrawingView != null) {
      mBrushDrawingView.setBrushColor(color);
    }
  }

  public void setBrushDrawingMode(boolean brushDrawingMode) {
    if (mBrushDrawingView != null) {
      mBrushDrawingView.setBrushDrawingMode(brushDrawingMode);
    }
  }

  public void setBrushSize(float size) {
    if (mBrushDrawingView != null) {
      mBrushDrawingView.setBrushSize(size);
    }
  }

  public void setOnPhotoEditorListener(OnPhotoEditorListener onPhotoEditorListener) {
    mOnPhotoEditorListener = onPhotoEditorListener;
  }

  /**
   * Converts a 0–100 percentage to the 0–255 alpha range, truncating: 50 gives 127.5, stored as
   * 127, and 100 gives 255.
   */
  public void setBrushOpacity(int opacity) {
    if (mBrushDrawingView != null) {
      opacity = (int) ((double) opacity / 100.0 * 255.0);
      mBrushDrawingView.setOpacity(opacity);
    }
  }

  /**
   * When the newest entry is a brush stroke, the undo is handed to BrushDrawingView and the entry
   * stays here; onViewRemoved pops it once the brush view reports the removal. Otherwise the
   * sticker is popped, detached from the editor and pushed to mRedoViews. Returns the brush
   * result, or whether anything is left to undo.
   */
  public boolean undoView() {
    if (mAddedViews.size() > 0) {
      View removedView = mAddedViews.get(mAddedViews.size() - 1);
      if(removedView instanceof BrushDrawingView) {
        return mBrushDrawingView != null && mBrushDrawingView.undo();
      } else {
        mAddedViews.remove(mAddedViews.size() - 1);
        mPhotoEditorView.removeView(removedView);
        mRedoViews.add(removedView);
        if (null != mOnPhotoEditorListener) {
          mOnPhotoEditorListener.onRemoveViewListener(mAddedViews.size());
        }
      }
    }
    return mAddedViews.size() != 0;
  }

  /**
   * The delete view stays visible for the length of the stroke, until onStopDrawing hides it.
   */
  @Override
  public void onStartDrawing() {
    if (mOnPhotoEditorListener != null) {
      mOnPhotoEditorListener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
    }
    if (mDeleteView != null) {
      mDeleteView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onStopDrawing() {
    if (mOnPhotoEditorListener != null) {
      mOnPhotoEditorListener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
    }
    if (mDeleteView != null) {
      mDeleteView.setVisibility(View.GONE);
    }
  }

  /**
   * A new stroke discards the newest redo entry, whatever its kind. The brush view is then
   * recorded as the newest added entry.
   */
  @Override
  public void onViewAdd(BrushDrawingView brushDrawingView) {
    if (mRedoViews.size() > 0) {
      mRedoViews.remove(mRedoViews.size() - 1);
    }
    mAddedViews.add(brushDrawingView);
    if (null != mOnPhotoEditorListener) {
      mOnPhotoEditorListener.onAddViewListener(ViewType.BRUSH_DRAWING, mAddedViews.size());
    }
  }

  /**
   * Pops the newest entry and pushes it onto mRedoViews. Only entries that are not the brush view
   * are detached from the editor. The listener is told the new count even when nothing was popped.
   */
  @Override
  public void onViewRemoved(BrushDrawingView brushDrawingView) {
    if (mAddedViews.size() > 0) {
      View removeView = mAddedViews.remove(mAddedViews.size() - 1);
      if (!(removeView instanceof BrushDrawingView)) {
        mPhotoEditorView.removeView(removeView);
      }
      mRedoViews.add(removeView);
    }
    if (null != mOnPhotoEditorListener) {
      mOnPhotoEditorListener.onRemoveViewListener(mAddedViews.size());
    }
  }


  /**
   * Turns off brush mode and inflates an emoji sticker at 56sp. It uses the given typeface, or
   * keeps the builder's emoji typeface when t is null. The sticker is draggable but has no tap or
   * long-press action.
   */
  public void addEmojiWithFont(Typeface t, String emoji) {
    mBrushDrawingView.setBrushDrawingMode(false);
    final ViewType emojiView = ViewType.EMOJI;
    final View rootView = createView(emojiView);
    final TextView emojiTextView = rootView.findViewById(R.id.tvPhotoEditorText);

    if (t != null) {
    emojiTextView.setTypeface(t);
  }

    emojiTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
    emojiTextView.setText(emoji);

    final MultiTouchListener touchListener = createGestureListener();
    touchListener.setOnGestureControl(new MultiTouchListener.OnGestureControl() {
      @Override
      public void onClick() {
      }

      @Override
      public void onLongClick() { }
    });
    // The same drag handling is used for all three sticker kinds. On drag start the delete view is
    // hidden and the root view shown. On drag end the sticker is removed if it overlaps the root
    // view, which is then hidden again.
    touchListener.setOnMoveListener(new ViewMoveListener() {
      @Override
      public void onMoveFinished(View view) {
        if (mDeleteView != null) {
          mDeleteView.setVisibility(View.VISIBLE);
        }
        removeIfOverlapping(view);
        if (mRootView != null) {
          mRootView.setVisibility(View.GONE);
        }
      }

      @Override
      public void onMoveStarted(View view) {
        if (mDeleteView != null) {
          mDeleteView.setVisibility(View.GONE);
        }
        if (mRootView != null) {
          mRootView.setVisibility(View.VISIBLE);
        }
      }
    });
    rootView.setOnTouchListener(touchListener);
    addViewWithType(rootView, emojiView);
  }

  public void addEmoji(String emoji) {
    addEmojiWithFont(null, emoji);
  }

  /**
   * Loads the first url into a new image sticker through Glide with a maxLen by maxLen target
   * size, and preloads the second url. Each tap moves to the next url, wrapping around, and
   * preloads the one after it. The shown index per image lives in mImageIndexes, and the shown url
   * in the sticker's ViewTag value. If the first url can't be read, the tag value stays null.
   */
  public void addImage(JSONArray urls, int maxLen) {
    final View rootView = createView(ViewType.IMAGE);
    final ImageView imgPhoto = rootView.findViewById(R.id.imgPhotoEditorImage);
    // The tap handler reads the ViewTag from this parent, so it must be the view that
    // addViewWithTag tags.
    final ViewGroup parentView = (ViewGroup)imgPhoto.getParent();

    String imageUrl = null;
    try {
      Glide.with(mContext)
              .load(urls.getString(0))
              .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(maxLen, maxLen))
              .into(imgPhoto);
      imageUrl = urls.getString(0);
    } catch (Exception e) {
      e.printStackTrace();
    }
    mImageIndexes.put(imgPhoto, 0);

    if(urls.length() > 1) {
      try {
        Glide.with(mContext)
                .load(urls.getString(1))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(maxLen, maxLen))
                .preload();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    final MultiTouchListener touchListener = createGestureListener();
    touchListener.setOnGestureControl(new MultiTouchListener.OnGestureControl() {
      @Override
      public void onClick() {
        // Cycle to the next image and load the one after it ahead of time
        if(urls.length() > 1) {
          try {
            // Example with three urls: from index 2 the next index wraps to 0, and then url 1 is
            // preloaded.
            int idx = (((int)mImageIndexes.get(imgPhoto)) + 1) % urls.length();
            Glide.with(mContext)
                    .load(urls.getString(idx))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(maxLen, maxLen))
                    .into(imgPhoto);
            ViewTag viewTag = (ViewTag)parentView.getTag();
            viewTag.setValue(urls.getString(idx));

            mImageIndexes.put(imgPhoto, idx);

            Glide.with(mContext)
                    .load(urls.getString((idx + 1) % urls.length()))
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).override(maxLen, maxLen))
                    .preload();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onLongClick() { }
    });
    // Same drag handling as for emoji stickers.
    touchListener.setOnMoveListener(new ViewMoveListener() {
      @Override
      public void onMoveFinished(View view) {
        if (mDeleteView != null) {
          mDeleteView.setVisibility(View.VISIBLE);
        }
        removeIfOverlapping(view);
        if (mRootView != null) {
          mRootView.setVisibility(View.GONE);
        }
      }

      @Override
      public void onMoveStarted(View view) {
        if (mDeleteView != null) {
          mDeleteView.setVisibility(View.GONE);
        }
        if (mRootView != null) {
          mRootView.setVisibility(View.VISIBLE);
        }
      }
    });
    rootView.setOnTouchListener(touchListener);
    addViewWithTag(rootView, ViewType.IMAGE, imageUrl, null);
  }

  public void addText(boolean hasBackground, Typeface textTypeface, String text, int colorCode, int fontSize, int rtype) {
    addTextWithTag(hasBackground, textTypeface, text, colorCode, fontSize, rtype, null);
  }

  /**
   * Creates a text sticker whose layout and styling depend on rtype. Rtype 1 supports a colored
   * rounded background with black or white text chosen by the color's darkness. Rtypes 2 and 3 get
   * a white rounded background with colored text. Rtypes 4 and 5 use their own layouts. The rtype
   * is stored as the ViewTag value and tag as the extra; getViewsAsJson exports the extra as a
   * place object, or as item_id for rtype 4. Brush mode is turned off first.
   */
  public void addTextWithTag(boolean hasBackground, Typeface textTypeface, String text, int colorCode, int fontSize, int rtype, String tag) {
    mBrushDrawingView.setBrushDrawingMode(false);
    final ViewType textView = ViewType.TEXT;
    final View rootView = inflateView(textView, rtype);
    final TextView textInputTv = rootView.findViewById(R.id.tvPhotoEditorText);
    textInputTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
    // Spans are set before the view's colors. Words outside the spans take the text color chosen
    // below.
    applyHashtagSpans(text, textInputTv, colorCode, rtype, hasBackground);
    if(rtype == 1) {
      if (hasBackground) {
        if (isColorDark(colorCode)) textInputTv.setTextColor(Color.WHITE);
        else textInputTv.setTextColor(Color.BLACK);
        textInputTv.setBackgroundResource(R.drawable.rounded_text);
        GradientDrawable drawable = (GradientDrawable) textInputTv.getBackground();
        drawable.setColor(colorCode);
      } else {
        textInputTv.setTextColor(colorCode);
        textInputTv.setBackgroundColor(Color.TRANSPARENT);
      }
    } else textInputTv.setTextColor(colorCode);

    if (textTypeface != null) {
      textInputTv.setTypeface(textTypeface);
    }

    final MultiTouchListener touchListener = createGestureListener();

    touchListener.setOnGestureControl(new MultiTouchListener.OnGestureControl() {
      @Override
      public void onClick() {
        // Tapping reports the sticker for editing except for rtype 5. The color, size and
        // background flag passed are the ones captured at creation.
        if (mOnPhotoEditorListener != null && rtype != 5) {
          mOnPhotoEditorListener.onEditTextChangeListener(rootView, textInputTv.getText().toString(), colorCode, fontSize, hasBackground);
        }
      }

      @Override
      public void onLongClick() { }
    });

    // Same drag handling as for emoji stickers.
    touchListener.setOnMoveListener(new ViewMoveListener() {
      @Override
      public void onMoveFinished(View view) {
        if (mDeleteView != null) {
          mDeleteView.setVisibility(View.VISIBLE);
        }
        removeIfOverlapping(view);
        if (mRootView != null) {
          mRootView.setVisibility(View.GONE);
        }
      }

      @Override
      public void onMoveStarted(View view) {
        if (mDeleteView != null) {
          mDeleteView.setVisibility(View.GONE);
        }
        if (mRootView != null) {
          mRootView.setVisibility(View.VISIBLE);
        }
      }
    });

    // Rtypes 2 and 3 reach the plain branch above, which sets only the text color. Here they also
    // get a white rounded background.
    if(rtype == 2 || rtype == 3) {
      textInputTv.setBackgroundResource(R.drawable.rounded_text);
      GradientDrawable drawable = (GradientDrawable) textInputTv.getBackground();
      drawable.setColor(Color.WHITE);
      textInputTv.setTextColor(colorCode);
    }

    rootView.setOnTouchListener(touchListener);
    // The rtype is stored as a string so that getViewsAsJson and removeLocationItems can parse it
    // back.
    addViewInternal(rootView, textView,"" + rtype, null, fontSize, colorCode, hasBackground, tag);
  }

  /**
   * Uses rtype 1 and keeps the layout's default typeface.
   */
  public void addTextDefault(boolean hasBackground, String text, int colorCode, int fontSize) {
    addText(hasBackground, null, text, colorCode, fontSize, 1);
  }

  public void clearBrush() {
    if (mBrushDrawingView != null) {
      mBrushDrawingView.clearDrawing();
    }
  }

  /**
   * Detaches every added view, then attaches the brush view again if it was among them, so the
   * brush layer stays in the editor. Both stacks are emptied, and brush drawing is stopped.
   */
  public void clearAllViews() {
    for (int i = 0; i < mAddedViews.size(); i++) {
      mPhotoEditorView.removeView(mAddedViews.get(i));
    }
    if (mAddedViews.contains(mBrushDrawingView)) {
      mPhotoEditorView.addView(mBrushDrawingView);
    }
    mAddedViews.clear();
    mRedoViews.clear();

    stopBrushDrawing();
  }

  public void prepareForSave() {
    for (int i = 0; i < mPhotoEditorView.getChildCount(); i++) {
      View childView = mPhotoEditorView.getChildAt(i);
    }
  }

  /**
   * Receives the outcome of saveImageAsFile: the written path from SaveFileTask, or an exception
   * from the bitmap request or the file write.
   */
  public interface OnSaveListener {

    void onSuccess(String imagePath);

    void onFailure(Exception exception);
  }

  /**
   * Collects the editor's dependencies. The constructor takes the source image view and brush view
   * from the PhotoEditorView, and rootView is the view that stickers are dropped onto for removal.
   * Text pinch-zoom defaults to true.
   */
  public static class PhotoEditorBuilder {

    private Context mContext;
    private ImageView mSourceImageView;
    private View mViewGroupParent;
    private boolean mIsTextPinchZoomable = true;
    private Typeface mTextTypeface;
    private Typeface mEmojiTypeface;
    private View mDeleteView;
    private View mRootView;
    private BrushDrawingView mBrushDrawingView;

    private PhotoEditorView mPhotoEditorView;

    public PhotoEditorBuilder(Context context, PhotoEditorView photoEditorView, View rootView) {
      mContext = context;
      mPhotoEditorView = photoEditorView;
      mSourceImageView = photoEditorView.getSource();
      mBrushDrawingView = photoEditorView.getBrushDrawingView();
      mRootView = rootView;
    }

    public PhotoEditorBuilder setDeleteView(View deleteView) {
      mDeleteView = deleteView;
      return this;
    }


    public PhotoEditorBuilder setTextPinchZoomable(boolean isTextPinchZoomable) {
      mIsTextPinchZoomable = isTextPinchZoomable;
      return this;
    }

    public View getRootView() {
      return mRootView;
    }

    public PhotoEditorImpl build() {
      return new PhotoEditorImpl(this);
    }
  }


}
