/*
 * Holds process-wide static state for one native ad: the layout that ads are added to, that
 * layout's measured size, and the lazily created FGNativeAd. setAdParentLayout must run before
 * showNativeAd, which adds the ad's layout to that parent the first time it is shown.
 * setNativeAdRect relies on the parent height to flip GL-style y values. A tap on the ad's close
 * button reaches the singleton's onCloseNative, which destroys the shared ad and tells the
 * listener.
 */
package com.lanvavo.diguogameshow;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class FGNativeHelper {
  private FGNativeHelperListener mListener = null;
  static private FGNativeHelper mInstance = null;

  static private RelativeLayout sAdParentLayout = null;
  /**
   * Set from the parent's first global layout pass and null until then.
   */
  static private Point mAdParentSize = null;
  
  static private FGNativeAd mNativeAd = null;

  /**
   * The synchronization covers only the lazy creation of the instance.
   */
  static public synchronized FGNativeHelper getInstance() {
    if (mInstance == null) {
      mInstance = new FGNativeHelper();
    }
    return mInstance;
  }

  public FGNativeHelperListener getListener() {
    return mListener;
  }

  public void setListener(FGNativeHelperListener mListener) {
    this.mListener = mListener;
  }

  static public RelativeLayout getAdParentLayout() {
    return sAdParentLayout;
  }

  static public void setAdParentLayout(RelativeLayout layout) {
    sAdParentLayout = layout;
    if (layout != null) {
      layout.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
              // The listener removes itself on its first callback, so the size is captured once
              // and later resizes are not tracked.
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                sAdParentLayout.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
              } else {
                sAdParentLayout.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
              }
              int width = sAdParentLayout.getMeasuredWidth();
              int height = sAdParentLayout.getMeasuredHeight();
              mAdParentSize = new Point(width, height);
            }
          });
    }
  }

  static public Point getAdParentSize() {
    Point size = mAdParentSize;
    // Until the parent layout is measured, fall back to the display size
    if (size == null) {
      size = new Point();
      Display display = MeltenoGameShow.getMainActivity().getWindowManager()
          .getDefaultDisplay();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // On API 17 and later getRealSize is used, which includes the system decoration areas that
        // getSize leaves out.
        display.getRealSize(size);
      } else {
          display.getSize(size);
      }
     
    }
    return size;
  }

  static public boolean hasNative() {
    return MeltenoGameShow.hasNative();
  }
  
  /**
   * Created on the main activity on first use; the close listener reads mNativeAd when it is
   * clicked, not when it is created.
   */
  static public FGNativeAd getNativeAd() {
    if (mNativeAd == null) {
      mNativeAd = new FGNativeAd(MeltenoGameShow.getMainActivity());
      mNativeAd.setOnCloseListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getInstance().onCloseNative(mNativeAd);
        }
      });
    }
    return mNativeAd;
  }

  static public void setNativeAdRect(final float x, final float y,
      final float w, final float h, final boolean isGL) {
    FGNativeAd nativeAd = getNativeAd(); 
    nativeAd.setRect(x, y, w, h, isGL);
  }

  static public void showNativeAd(final boolean isResume, final String theme,
      final String token) {
    FGNativeAd nativeAd = getNativeAd();
    nativeAd.showNativeAd(isResume, theme, token);
    // The layout is attached only when it has no parent, as on first show or after a destroy, and
    // sAdParentLayout must already be set here.
    if (nativeAd.getAdLayout().getParent() == null) {
      FGNativeHelper.sAdParentLayout.addView(nativeAd.getAdLayout());
    }
  }

  static public void hideNativeAd(boolean destroyed) {
    if (mNativeAd == null) {
      return;
    }
    mNativeAd.hideNativeAd(destroyed);
    // Once this is cleared, the next getNativeAd builds a fresh ad.
    if (destroyed) {
      // !!! Destroy it
      mNativeAd = null;
    }
  }

  public void onCloseNative(FGNativeAd nativeAd) {
    // Only the current shared ad is destroyed, but the listener hears about any ad passed in.
    if (nativeAd == mNativeAd) {
      hideNativeAd(true);
    }
    if (mListener != null) {
      mListener.onCloseNative(nativeAd);
    }
  }
}
