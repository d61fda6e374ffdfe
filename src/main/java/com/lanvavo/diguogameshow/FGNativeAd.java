/*
 * Builds and drives one native ad panel: a lazily created outer RelativeLayout holding an inner
 * layout with the inflated title, text, call-to-action and image views, plus an optional
 * close-button strip. setItem fills those views from an FGAppNativeItem and decodes its local
 * picture. showNativeAd either shows the current item again or takes a new one, then reports the
 * presentation, and hideNativeAd hides the panel or tears it down. Geometry changes from setRect
 * and setEnableClose are merged through setNeedsLayout, which posts a single updateLayout call to
 * the handler. The constructor inflates the content, so the views exist before any setter runs.
 */
package com.lanvavo.diguogameshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FGNativeAd {

  final int SPACE_X=10;
  /**
   * Insets in dips, applied on every side of the inner layout by getNativeAdLayoutParams and
   * converted to pixels on each call.
   */
  final int MARGIN_X=5;
  final int MARGIN_Y=5;

  protected Context mContext = null;

  /**
   * Bitmap decoded from the item's local image path; it is recycled here when a new path replaces
   * it and on cleanup.
   */
  protected Bitmap mMainImage = null;

  protected FGAppNativeItem mItem = null;
  protected boolean mManaged = true;
  protected boolean mEnableClose = false;
  /**
   * True while an updateLayout run is posted but has not yet run, so repeated setNeedsLayout calls
   * queue only one run.
   */
  protected boolean mNeedsLayout = false;

  // Native Ad Present
  protected View mAdView = null;
  protected TextView mAdViewTitle = null;
  protected TextView mAdViewContent = null;
  protected Button mAdViewButton = null;
  protected ImageView mAdViewMainImage = null;

  protected ImageButton mCloseBt = null;
  protected RelativeLayout mCloseLayout = null;
  protected View.OnClickListener mCloseListener = null;

  // Native Layout Presentation
  protected RelativeLayout.LayoutParams mAdParams = null;
  protected RelativeLayout mAdLayout = null;
  protected RelativeLayout mNativeLayout = null;
  protected String mToken = "";
  /**
   * Created on the constructing thread's Looper, so the layout work posted by setNeedsLayout runs
   * on that thread.
   */
  protected final Handler mHandle;

  /**
   * Inflates the ad views at once, which also creates the outer and inner layouts; managed is only
   * stored and returned by isManaged.
   */
  public FGNativeAd(Context context, boolean managed) {
    mContext = context;
    mManaged = managed;
    mHandle = new Handler();

    inflateNative(context);
  }

  public FGNativeAd(Context context) {
    this(context, true);
  }

  public boolean isManaged() {
    return mManaged;
  }

  /**
   * showNativeAd refuses to resume an ad that has no item, or whose item reports itself empty.
   */
  public boolean isEmpty() {
    return mItem == null || mItem.isEmpty();
  }

  public String getToken() {
    return mToken;
  }

  public void setToken(String token) {
    // Null is stored as an empty string.
    mToken = token == null ? "" : token;
  }

  public boolean isVisible() {
    // Only the outer layout's own flag is read; an ancestor may still hide it.
    return getAdLayout().getVisibility() == View.VISIBLE;
  }

  public boolean isVisibleInParent() {
    // !!!: This could be visible in this layout, but not visible in parent.

    View parent = (View) getAdLayout().getParent();

    // A layout not yet attached to a parent counts as not visible, and only the direct parent is
    // checked.
    if (parent != null) {
      return parent.getVisibility() == View.VISIBLE;
    }

    return false;
  }

  public void setVisibility(final int value) {
    getAdLayout().setVisibility(value);
  }

  /**
   * Drops the item and bitmap and detaches both listeners, then removes the outer layout from its
   * parent; the views remain and setItem can fill them again.
   */
  public void cleanup() {
    mItem = null;
    if (mMainImage != null) {
      mMainImage.recycle();
      mMainImage = null;
    }
    setOnCloseListener(null);
    setOnInstallListener(null);
    FGHelper.removeView(getAdLayout());
  }

  public void setEnableClose(boolean enable) {
    // Only a real change schedules a relayout.
    if (mEnableClose != enable) {
      mEnableClose = enable;
      setNeedsLayout();
    }
  }

  public void setOnCloseListener(View.OnClickListener listener) {
    mCloseListener = listener;
    if (mCloseBt != null) {
      mCloseBt.setOnClickListener(listener);
    }
  }

  public void setOnInstallListener(View.OnClickListener listener) {
    // Taps anywhere on the inflated ad view go to this listener, since inflateNative makes the
    // call-to-action button non-clickable.
    mAdView.setClickable(true);
    mAdView.setOnClickListener(listener);
  }

  public FGAppNativeItem getItem() {
    return mItem;
  }

  /**
   * The item's fields are read directly, so item must not be null.
   */
  public void setItem(final FGAppNativeItem item) {
    mItem = item;
    mAdViewTitle.setText(mItem.name);
    mAdViewButton.setText(mItem.button);
    mAdViewContent.setText(mItem.description);
    // The previous picture is taken off the image view first, so an item without a picture, or
    // whose decode fails, shows none rather than the old, perhaps recycled, bitmap.
    mAdViewMainImage.setImageBitmap(null);
    if (mItem.localImagePath != null && !TextUtils.isEmpty(mItem.localImagePath)) {
      // The old bitmap is recycled only when the new item has a path; otherwise mMainImage still
      // holds the old bitmap, even though it is no longer shown.
      if (mMainImage != null) {
        mMainImage.recycle();
        mMainImage = null;
      }
      mMainImage = BitmapFactory.decodeFile(mItem.localImagePath);
      if (mMainImage != null) {
        mAdViewMainImage.setImageBitmap(mMainImage);
      }
    }
  }

  public RelativeLayout getAdLayout() {
    // Created on first use, hidden and transparent; its params come from setRect if that ran
    // first, otherwise from getAdLayoutParams as a centred square.
    if (mAdLayout == null) {
      mAdLayout = new RelativeLayout(mContext);
      mAdLayout.setVisibility(View.INVISIBLE);
      mAdLayout.setBackgroundColor(Color.TRANSPARENT);
      if (mAdParams == null) {
        mAdParams = getAdLayoutParams();
      }
      mAdLayout.setLayoutParams(mAdParams);
    }
    return mAdLayout;
  }

  public void setRect(final float x, final float y, final float w,
      final float h, final boolean isGLCoord) {
    // Width and height are cut to whole pixels, so a width of 120.7 becomes 120.
    mAdParams = new RelativeLayout.LayoutParams((int) w, (int) h);
    mAdParams.leftMargin = (int) x;
    // GL coordinates start at the bottom, so flip y against the parent height
    if (isGLCoord) {
      Point adParentSize = FGNativeHelper.getAdParentSize();
      // With a parent 1080 high and y of 300, topMargin is 780, so y gives the ad's top edge
      // measured up from the bottom.
      mAdParams.topMargin = adParentSize.y - (int) y;
    } else {
      mAdParams.topMargin = (int) y;
    }
    // These new params carry no rules, so the centring from getAdLayoutParams no longer applies.
    getAdLayout().setLayoutParams(mAdParams);
    setNeedsLayout();
  }

  public void setTheme(final String name) {
    // The theme name is ignored; every call paints the outer layout white.
    getAdLayout().setBackgroundColor(Color.WHITE);
  }

  public void showNativeAd(final boolean isResume, final String theme,
      final String token) {
    setTheme(theme);
    setToken(token);

    // Resuming shows the item already held and fetches nothing new.
    if (isResume) {
      if (!isEmpty()) {
        setVisibility(View.VISIBLE);

        FGAppNativeItem item = getItem();
        if (item.isValid()) {
          MeltenoGameShow.setNativeIsPresented(item.tag, item.appPackage,
              item.storeURL, getToken());
        }
      } else {
        Log.e("fungame", "Try to resume an empty naitve ad!");
      }
      return;
    }

    // A fresh show takes the item from FGAppNativeItem's static getItem and replaces whatever was
    // shown before.
    FGAppNativeItem item = FGAppNativeItem.getItem();
    if (item == null || item.isEmpty()) {
      Log.e("fungame", "No Native item!");
      return;
    }

    setItem(item);
    setVisibility(View.VISIBLE);

    if (item.isValid()) {
      MeltenoGameShow.setNativeIsPresented(item.tag, item.appPackage,
          item.storeURL, getToken());
    }
  }

  public void hideNativeAd(boolean destroyed) {
    // A destroyed ad becomes GONE, while a merely hidden one stays INVISIBLE and keeps its space;
    // the hide is reported before cleanup clears anything.
    setVisibility(destroyed ? View.GONE : View.INVISIBLE);
    MeltenoGameShowResponder.didHideNative(getToken());

    if (destroyed) {
      cleanup();
    }
  }

  /**
   * Created on first use and added to the outer layout, so the first call also creates the outer
   * layout.
   */
  protected RelativeLayout getNativeLayout() {
    if (mNativeLayout == null) {
      mNativeLayout = new RelativeLayout(mContext);
      mNativeLayout.setBackgroundColor(Color.TRANSPARENT);
      RelativeLayout.LayoutParams params = getNativeAdLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      mNativeLayout.setLayoutParams(params);
      getAdLayout().addView(mNativeLayout);
    }
    return mNativeLayout;
  }

  /**
   * Built only when the close button is first needed: a strip at the top holding the close button
   * at top right. A listener given earlier to setOnCloseListener is attached here, because
   * mCloseBt did not exist then.
   */
  protected RelativeLayout getCloseLayout() {
    if (mCloseLayout == null) {
      mCloseLayout = new RelativeLayout(mContext);
      mCloseLayout.setBackgroundColor(Color.TRANSPARENT);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      mCloseLayout.setLayoutParams(params);

      params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      mCloseBt = new ImageButton(mContext);
      mCloseBt.setLayoutParams(params);
      mCloseBt.setBackgroundResource(R.drawable.ui_x);
      if (mCloseListener != null) {
        mCloseBt.setOnClickListener(mCloseListener);
      }
      mCloseLayout.addView(mCloseBt);

      getAdLayout().addView(mCloseLayout);
    }
    return mCloseLayout;
  }

  protected void setNeedsLayout() {
    if (!mNeedsLayout) {
      mNeedsLayout = true;
      mHandle.post(new Runnable() {
        public void run() {
          // The flag is cleared before updateLayout runs, so a change made during that run
          // schedules another pass.
          mNeedsLayout = false;
          updateLayout();
        }
      });
    }
  }

  protected void updateLayout() {
    if (mAdView == null) {
      return;
    }

    if (mEnableClose) {
      getCloseLayout().setVisibility(View.VISIBLE);
      BitmapFactory.Options h_op = new BitmapFactory.Options();
      // The close drawable is decoded only to read its pixel height and is then recycled; the
      // inner layout is shortened by that height and moved down below the strip.
      Bitmap h_bm = BitmapFactory.decodeResource(mContext.getResources(),
          R.drawable.ui_x, h_op);
      int height = h_bm.getHeight();
      if (height > 0) {
        // With a 300-pixel-high ad and a 60-pixel icon, the inner layout is 240 high and its
        // topMargin is the top margin plus 60.
        RelativeLayout.LayoutParams params = getNativeAdLayoutParams(
            mAdParams.width, mAdParams.height - height);
        params.topMargin += height;
        getNativeLayout().setLayoutParams(params);
      } else {
        Log.e("fungame", "mCloseBt height == 0");
      }
      h_bm.recycle();
    } else {
      if (mCloseLayout != null) {
        mCloseLayout.setVisibility(View.GONE);
      }
      // Without a close button, the inner layout fills the outer one, inset by the margins.
      RelativeLayout.LayoutParams params = getNativeAdLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      getNativeLayout().setLayoutParams(params);
    }
  }

  /**
   * The content is inflated only once, but the install listener is set again on every call; the
   * button is made non-clickable so it does not take taps meant for the ad view.
   */
  protected void inflateNative(Context context) {
    if (mAdView == null) {
      mAdView = LayoutInflater.from(context).inflate(R.layout.nativead, null);
      getNativeLayout().addView(mAdView);
      mAdViewTitle = mAdView.findViewById(R.id.native_title);
      mAdViewContent = mAdView.findViewById(R.id.native_text);
      mAdViewButton = mAdView.findViewById(R.id.native_cta);
      mAdViewMainImage = mAdView.findViewById(R.id.native_main_image);
      mAdViewButton.setClickable(false);
    }

    setOnInstallListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // A click is reported only for a present, valid item, together with the current token.
        if (mItem != null && mItem.isValid()) {
          MeltenoGameShow.setNativeIsClicked(mItem.tag, mItem.appPackage,
              mItem.storeURL, getToken());
        }
      }
    });
  }

  protected RelativeLayout.LayoutParams getAdLayoutParams() {
    DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
    // The square's side is the shorter screen side less 10 dips; if those dips convert to 30
    // pixels, a 1080x1920 screen gives a side of 1050.
    int size = Math.min(dm.widthPixels, dm.heightPixels);
    size -= FGHelper.dipsToIntPixels(10.0f, mContext);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size,
        size);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    return params;
  }

  protected RelativeLayout.LayoutParams getNativeAdLayoutParams(int width,
      int height) {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
        height);
    int marginX = FGHelper.dipsToIntPixels(MARGIN_X, mContext);
    int marginY = FGHelper.dipsToIntPixels(MARGIN_Y, mContext);
    params.topMargin = marginY;
    params.bottomMargin = marginY;
    params.leftMargin = marginX;
    params.rightMargin = marginX;
    return params;
  }
}
