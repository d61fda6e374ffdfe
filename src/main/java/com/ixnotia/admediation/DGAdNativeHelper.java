/*
 * Keeps one lazily created NativeAd and routes the static calls to it, with the singleton helper
 * set as that ad's listener so a close click hides and destroys the ad before it reaches the
 * helper's own listener. NativeAd builds a view tree of an outer ad layout placed by a rect, which
 * holds a native layout for the ad view and, when closing is enabled, a close-button layout on
 * top. showNativeAd either re-attaches the view it already has or fetches an adapter for the
 * placement from the mediation manager, then creates, prepares, renders and attaches the ad view.
 * setNativeTheme styles that view from JSON. setRect and setEnableClose only mark the layout
 * dirty, and one queued UI-thread pass of updateLayout sizes the native layout around the close
 * button.
 */
package com.ixnotia.admediation;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotia.admediation.adapter.DGAdNativeAdapter;
import com.ixnotia.admediation.base.R;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.natives.DGAdNativeAd;
import com.ixnotia.admediation.placement.DGAdNativePlacement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The singleton is the listener of the NativeAd that getNativeAd creates, so close clicks pass
 * through onCloseNative here before reaching mListener.
 */
public class DGAdNativeHelper implements DGAdNativeHelperListener {

  /**
   * Stays null until getNativeAd first runs; hideNativeAd and doPresentAnimation test it directly
   * so they never create an ad just to hide or animate it.
   */
  private static NativeAd mNativeAd = null;

  private static DGAdNativeHelper mInstance = null;

  /**
   * 默认的theme：
   */
  public final static String nativeTheme = "{\"color\":{\"bg\":1776411,\"title\":12500670,\"content\":9145227,\"cta\":1923343,\"margin\":12632256},\"font\":{\"title\":13,\"content\":9,\"cta\":15},\"layout\":{\"cta\":1,\"sx\":10,\"sy\":10,\"margin\":2,\"header\":0.1,\"middle\":0.68,\"tails\":0.22,\"model\":1}}";

  /**
   * Outside listener, told of a close only after the helper has hidden and cleaned up the ad.
   */
  private DGAdNativeHelperListener mListener = null;

  /**
   * Lazy singleton; the lock covers only this creation, not getNativeAd.
   */
  public static synchronized DGAdNativeHelper getInstance() {
    if (mInstance == null) {
      mInstance = new DGAdNativeHelper();
    }
    return mInstance;
  }

  public DGAdNativeHelperListener getListener() {
    return mListener;
  }

  public void setListener(DGAdNativeHelperListener listener) {
    mListener = listener;
  }

  /**
   * Built with the default managed mode, so its ad layout joins the ad parent layout the first
   * time getAdLayout runs.
   */
  public static NativeAd getNativeAd() {
    if (mNativeAd == null) {
      mNativeAd = new NativeAd();
      mNativeAd.setListener(getInstance());
    }
    return mNativeAd;
  }

  /**
   * The new placement takes effect on the next fresh fetch in showNativeAd and in hasNativeAd; a
   * view already on screen is left as it is.
   */
  public static void setNativeAdPlacement(String pos) {
    final NativeAd nativeAd = getNativeAd();
    nativeAd.setPlacement(pos);
  }

  /**
   * Creates the shared NativeAd as a side effect if none exists yet, but builds no views.
   */
  public static boolean hasNativeAd() {
    final NativeAd nativeAd = getNativeAd();
    return nativeAd.hasNativeAd();
  }

  /**
   * 设置native ad 的rect
   */
  public static void setNativeAdRect(final float x, final float y, final float w, final float h, final boolean isOpengl) {
    final NativeAd nativeAd = getNativeAd();
    nativeAd.setRect(x, y, w, h, isOpengl);
  }

  /**
   * 创建adview
   *
   * @param isAdRestore 是否需要复用已有的ad
   * @param nativeTheme native ad的style
   * @param keyToken 用来复用的key
   */
  public static void showNativeAd(final boolean isAdRestore, final String nativeTheme, final String keyToken) {
    final NativeAd nativeAd = getNativeAd();
    nativeAd.showNativeAd(isAdRestore, nativeTheme, keyToken);
  }

  /**
   * 隐藏AdView
   *
   * @param isCleanup 是否需要清除adview
   */
  public static void hideNativeAd(boolean isCleanup) {
    if (mNativeAd != null) {
      // only cleanup when mNativeAd is created
      final NativeAd nativeAd = getNativeAd();
      nativeAd.hideNativeAd(isCleanup);
    }
  }

  public static void doPresentAnimation(int ani,long duration) {
    if (mNativeAd != null) {
      // only animate when mNativeAd is created
      final NativeAd nativeAd = getNativeAd();
      nativeAd.doPresentAnimation(ani,duration);
    }
  }

  /**
   * Hides with cleanup first, so the listener gets a NativeAd whose view, ad and adapter are
   * already released.
   */
  @Override
  public void onCloseNative(NativeAd nativeAd) {
    nativeAd.hideNativeAd(true);
    DGAdNativeHelperListener listener = this.mListener;
    if (listener != null) {
      listener.onCloseNative(nativeAd);
    }
  }

  /**
   * Owns one ad view at a time together with its ad object and adapter; these three are set
   * together by showNativeAd and released together by cleanup.
   */
  public static class NativeAd {

    private final int SPACE_X = 10;

    /**
     * Survives hideNativeAd(false), which is what lets a later restoring showNativeAd re-attach it
     * without fetching again.
     */
    private View mAdView = null;

    private DGAdNativeAd mNativeAd = null;

    /**
     * Outer container placed by mAdParams; its visibility is what isVisible reports and what the
     * present animation moves.
     */
    private RelativeLayout mAdLayout = null;

    /**
     * Child of the ad layout that holds the ad view; it fills the ad layout unless the close
     * button is enabled.
     */
    private RelativeLayout mNativeLayout = null;

    /**
     * Holds the rect from setRect, or full-parent defaults if the ad layout was built first;
     * updateLayout and the animation read its size and margins.
     */
    private RelativeLayout.LayoutParams mAdParams = null;

    private ImageButton mCloseBt = null;

    private RelativeLayout mCloseLayout = null;

    private DGAdNativeAdapter mAdAdapter = null;

    private String mAdPlacement = "native_0";

    /**
     * When true, getAdLayout attaches the ad layout to the ad parent layout; when false the caller
     * has to attach it.
     */
    private boolean mManaged = true;

    private boolean mEnableClose = false;

    /**
     * Set while an updateLayout pass is queued on the UI thread, so that repeated changes queue
     * only one pass.
     */
    private boolean mNeedsLayout = false;

    private DGAdNativeHelperListener mListener = null;

    public NativeAd() {
      this(true);
    }

    public NativeAd(boolean managed) {
      mManaged = managed;
    }

    public String getPlacement() {
      return mAdPlacement;
    }

    public void setPlacement(String pos) {
      mAdPlacement = pos;
    }

    /**
     * Re-layout is queued only when the value actually changes.
     */
    public void setEnableClose(boolean enable) {
      if (mEnableClose != enable) {
        mEnableClose = enable;
        setNeedsLayout();
      }
    }

    public DGAdNativeAdapter getAdapter() {
      return mAdAdapter;
    }

    public DGAdNativeHelperListener getListener() {
      return mListener;
    }

    public void setListener(DGAdNativeHelperListener listener) {
      this.mListener = listener;
    }

    /**
     * 广告是否有缓存可用
     */
    public boolean hasNativeAd() {
      // A null placement answers false without asking the mediation manager.
      if (mAdPlacement != null) {
        return DGAdMediationManager.getInstance().hasCached(mAdPlacement);
      } else {
        return false;
      }
    }

    /**
     * 广告是否可见
     */
    public boolean isVisible() {
      // Builds the ad layout if needed; after hideNativeAd it is GONE, and after a show that found
      // no ad it is INVISIBLE, so both give false.
      return (getAdLayout().getVisibility() == View.VISIBLE);
    }

    /**
     * 创建AdView
     *
     * @param isAdRestore 是否尽量复用menu ad？
     * @param nativeTheme native ad的style
     * @param keyToken 用来复用的key
     */
    public void showNativeAd(final boolean isAdRestore, final String nativeTheme, final String keyToken) {

      // Made visible up front; the branch that finds no cached ad sets it back to INVISIBLE.
      getAdLayout().setVisibility(View.VISIBLE);


      // The restore path needs a view that has not been cleaned up; it reuses the current ad and
      // adapter and fetches nothing.
      if (isAdRestore && mAdView != null) {
        // 复用历史的nativeAd view
        if (keyToken != null && !keyToken.isEmpty()) {
          if (mNativeAd != null) {
            // 将广告添加到当前token中
            mNativeAd.getTokens().push(keyToken);
          }
        }
        // A theme of two characters or fewer, such as "{}" or "", holds no keys, so it is skipped.
        if (nativeTheme != null && nativeTheme.length() > 2) {
          setNativeTheme(nativeTheme);
        }
        // A view can have only one parent, so it is detached before re-adding; after
        // hideNativeAd(false) it is already detached.
        DGAdUtils.removeView(mAdView);
        DGAdUtils.addView(getNativeLayout(), mAdView);
        return;
      }

      // Releases any previous ad, view and adapter before the new fetch, so a failed fetch leaves
      // nothing shown.
      cleanup();

      // Null means nothing is cached for the placement; the layout is hidden and the fields stay
      // cleared.
      DGAdNativeAdapter adAdapter = DGAdMediationManager.getInstance().getNativeAd(mAdPlacement);
      if (adAdapter == null) {
        getAdLayout().setVisibility(View.INVISIBLE);
        return;
      }

      mAdAdapter = adAdapter;
      mNativeAd = mAdAdapter.getNativeAd();

      // 标识ad view所对应的token
      mNativeAd.getTokens().set(keyToken);

      // Create, prepare and render run before the view is attached; the theme comes after, because
      // setNativeTheme needs mAdView and searches inside it.
      mAdView = mNativeAd.createAdView(DGAdUtils.getContext(), getNativeLayout());
      mNativeAd.prepare(mAdView);
      mNativeAd.renderAdView(mAdView);

      DGAdUtils.addView(getNativeLayout(), mAdView);

      if (nativeTheme != null && nativeTheme.length() > 2) {
        setNativeTheme(nativeTheme);
      }

      // Queues updateLayout so the native layout fits the close button state for the new view.
      setNeedsLayout();
    }

    /**
     * 隐藏或者清除AdView
     *
     * @param isCleanup 是否需要清除adview
     */
    public void hideNativeAd(boolean isCleanup) {
      // With cleanup the ad, view and adapter are destroyed; without it the view is only detached
      // and all three are kept for a restoring show.
      getAdLayout().setVisibility(View.GONE);
      if (isCleanup) {
        cleanup();
      } else {
        if (mAdView != null) {
          DGAdUtils.removeView(mAdView);
        }
      }
    }

    /**
     * 做出场动画：0 从上，1 从左，2 从下，3 从右
     */
    public void doPresentAnimation(int ani,long dur){
      // A non-null view means showNativeAd has run, and so has getAdLayout, which guarantees
      // mAdParams is set.
      if(mAdView == null)
        return;
      // Values of ani other than 0 to 3 leave both positions at 0, so the animation runs from 0 to
      // 0 and nothing moves.
      int startPos = 0;
      int endPos = 0;

      switch (ani)
      {
        case 0:
          // Vertical slides end at the rect's top margin; starting at minus the height places the
          // view just above the top edge, e.g. height 120 starts at -120.
          endPos = mAdParams.topMargin;
          startPos = -mAdParams.height;
          break;
        // Starts at the screen's bottom edge; for example, height 1920 and top margin 1500 give a
        // translationY running from 420 to 0.
        case 2:
          endPos = mAdParams.topMargin;
          startPos = DGAdUtils.getContext().getResources().getDisplayMetrics().heightPixels;
          break;
        // Starts at the screen's right edge, measured against the left margin in the same way as
        // the bottom slide.
        case 3:
          endPos = mAdParams.leftMargin;
            startPos = DGAdUtils.getContext().getResources().getDisplayMetrics().widthPixels;
          break;
        case 1:
          endPos = mAdParams.leftMargin;
          // Sliding from the left starts just past the left edge, at minus the width.
          startPos = -mAdParams.width;
          break;
      }

      // Positions are on screen, and the layout already stands at its margins, so the translation
      // runs from the start position less the margin to 0, where the view rests at the end position.
      ObjectAnimator objectAnimator = null;
      if(ani == 0||ani == 2){
        objectAnimator = ObjectAnimator.ofFloat(getAdLayout(), "translationY", startPos - endPos, 0);
      }
      else{
        objectAnimator = ObjectAnimator.ofFloat(getAdLayout(), "translationX", startPos - endPos, 0);
      }
      // The duration is dur times 20 milliseconds; for example, dur 30 gives 600 ms.
      objectAnimator.setDuration(dur * 20);
      objectAnimator.start();
    }

    /**
     * The ad is cleared and destroyed while its view is still attached, then the view is detached,
     * then the adapter is destroyed through the placement; each field is nulled, so a repeated
     * call does nothing.
     */
    private void cleanup() {

      if (mNativeAd != null) {
        /**
         * AdAdapter添加到这个layout中，因此这个layout无需清除，否则child无法重新添加
         */
        mNativeAd.clear(mAdView);
        mNativeAd.destroy();
        mNativeAd = null;
      }

      if (mAdView != null) {
        DGAdUtils.removeView(mAdView);
        mAdView = null;
      }

      if (mAdAdapter != null) {
        DGAdNativePlacement.destroyNativeAd(mAdAdapter);
        mAdAdapter = null;
      }
    }

    /**
     * Width, height and position are truncated to whole pixels, and a new params object replaces
     * the old one.
     */
    public void setRect(final float x, final float y, final float w, final float h, final boolean isOpengl) {

      mAdParams = new RelativeLayout.LayoutParams((int) w, (int) h);

      mAdParams.leftMargin = (int) x;
      // In OpenGL mode y is counted up from the bottom of the ad parent; for example, parent
      // height 1080 and y 300 give a top margin of 780.
      if (isOpengl) {
        Point adPos = DGAdUtils.getAdParentSize();
        mAdParams.topMargin = adPos.y - (int) y;
      } else {
        mAdParams.topMargin = (int) y;
      }

      // The ad layout is built here if needed, so a rect set before the first show is applied once
      // that layout exists.
      getAdLayout().setLayoutParams(mAdParams);

      setNeedsLayout();
    }

    /**
     * Each key is optional and every lookup stays inside the native ad view; a JSON error stops
     * the remaining keys, but values already applied stay.
     */
    public void setNativeTheme(String theme) {
      if (mAdView == null) {
        DGAdLog.e("mAdView is null!");
        return;
      }

      try {
        JSONObject jsonObject = new JSONObject(theme);
        View nativeAdview = getNativeAdView();
        if (nativeAdview == null) {
          DGAdLog.e("nativeAdview is null!");
          return;
        }

        if (jsonObject.has("color")) {
          JSONObject clrObj = jsonObject.getJSONObject("color");
          if (clrObj.has("bg")) {
            // The background color goes to the ad, the outer layout and the native layout, so the
            // strip left above the ad for the close button matches too.
            int clr = DGAdUtils.colorFromHexRGB(clrObj.getInt("bg"));
            mNativeAd.setBackgroundColor(mAdView, clr);
            getAdLayout().setBackgroundColor(clr);

            // 同时设置背景
            getNativeLayout().setBackgroundColor(clr);

          }
          if (clrObj.has("title")) {
            TextView title = nativeAdview.findViewById(R.id.native_title);
            if (title != null) {
              int clr = DGAdUtils.colorFromHexRGB(clrObj.getInt("title"));
              title.setTextColor(clr);
            }
          }
          if (clrObj.has("content")) {
            TextView content = nativeAdview.findViewById(R.id.native_text);
            if (content != null) {
              int clr = DGAdUtils.colorFromHexRGB(clrObj.getInt("content"));
              content.setTextColor(clr);
            }
          }
          if (clrObj.has("cta")) {
            Button btn = nativeAdview.findViewById(R.id.native_cta);
            if (btn != null) {
              int clr = DGAdUtils.colorFromHexRGB(clrObj.getInt("cta"));
              btn.setTextColor(clr);
            }
          }
          if (clrObj.has("cta_bg")) {
            Button btn = nativeAdview.findViewById(R.id.native_cta);
            if (btn != null) {
              int clr = DGAdUtils.colorFromHexRGB(clrObj.getInt("cta_bg"));
              btn.setBackgroundColor(clr);
            }
          }
          // The margin color fills the middle container's background.
          if (clrObj.has("margin")) {
            LinearLayout layout = nativeAdview.findViewById(R.id.native_middle);
            if (layout != null) {
              int clr = DGAdUtils.colorFromHexRGB(clrObj.getInt("margin"));
              layout.setBackgroundColor(clr);
            }
          }
        }
        if (jsonObject.has("font")) {
          JSONObject fontObj = jsonObject.getJSONObject("font");
          if (fontObj.has("title")) {
            TextView title = nativeAdview.findViewById(R.id.native_title);
            if (title != null) {
              float size = (float) fontObj.getDouble("title");
              title.setTextSize(size);
            }
          }
          if (fontObj.has("content")) {
            TextView content = nativeAdview.findViewById(R.id.native_text);
            if (content != null) {
              float size = (float) fontObj.getDouble("content");
              content.setTextSize(size);
            }
          }
          if (fontObj.has("cta")) {
            Button btn = nativeAdview.findViewById(R.id.native_cta);
            if (btn != null) {
              float size = (float) fontObj.getDouble("cta");
              btn.setTextSize(size);
            }
          }
        }
        // Section weights and button placement change only when "model" is missing or is not 1;
        // the default theme sets model 1, so its layout values are not applied.
        if (jsonObject.has("layout")) {
          JSONObject layoutObj = jsonObject.getJSONObject("layout");
          if (layoutObj.has("sx")) {
          }
          if (layoutObj.has("sy")) {
          }
          if (layoutObj.has("model") && layoutObj.optInt("model", 1) == 1) {
          } else {
            // needs adjust layout
            if (layoutObj.has("header")) {
              // The fallback is used only when the key is present but not numeric; the weight is
              // written into the existing params object.
              float val = (float) layoutObj.optDouble("header", 0.2);
              LinearLayout header = nativeAdview.findViewById(R.id.native_header);
              if (header != null) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) header.getLayoutParams();
                param.weight = val;
              }
            }
            if (layoutObj.has("middle")) {
              float val = (float) layoutObj.optDouble("middle", 0.6);
              LinearLayout middle = nativeAdview.findViewById(R.id.native_middle);
              if (middle != null) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) middle.getLayoutParams();
                param.weight = val;
              }
            }
            if (layoutObj.has("tails")) {
              float val = (float) layoutObj.optDouble("tails", 0.2);
              LinearLayout tails = nativeAdview.findViewById(R.id.native_tails);
              if (tails != null) {
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) tails.getLayoutParams();
                param.weight = val;
              }
            }
            if (layoutObj.has("cta")) {
              Button btn = nativeAdview.findViewById(R.id.native_cta);
              if (btn != null) {
                // Style 0 puts the button at the start at its own width, 1 centers it filling the
                // width, and any other value puts it at the end at its own width.
                int nStyle = layoutObj.optInt("cta", 1);
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btn.getLayoutParams();
                if (nStyle == 0) {
                  param.gravity = Gravity.START;
                  param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                  param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else if (nStyle == 1) {
                  param.gravity = Gravity.CENTER;
                  param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                  param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                  param.gravity = Gravity.END;
                  param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                  param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                }
              }
            }
          }
        }
      } catch (JSONException e) {
        // A malformed theme is logged along with the full theme text.
        DGAdLog.e("setNativeTheme:%s", theme);
      }

    }

    /**
     * Fill-parent params, used only when the ad layout is built before any setRect call.
     */
    protected RelativeLayout.LayoutParams getDefaultLayoutParams() {
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      return params;
    }

    /**
     * Built on first use and kept INVISIBLE until showNativeAd runs, so a managed layout can sit
     * in the ad parent without showing.
     */
    public RelativeLayout getAdLayout() {
      if (mAdLayout == null) {
        mAdLayout = new RelativeLayout(DGAdUtils.getContext());
        mAdLayout.setVisibility(View.INVISIBLE);
        mAdLayout.setBackgroundColor(Color.TRANSPARENT);
        if (mManaged) {
          // 预置到父层
          DGAdUtils.getAdParentLayout().addView(mAdLayout);
        }

        // create default params
        if (mAdParams == null) {
          mAdParams = getDefaultLayoutParams();
        }
        mAdLayout.setLayoutParams(mAdParams);
      }
      return mAdLayout;
    }

    /**
     * 生成nativelayout
     */
    protected RelativeLayout getNativeLayout() {
      // Added to the ad layout the first time; every ad view is attached inside it.
      if (mNativeLayout == null) {
        mNativeLayout = new RelativeLayout(DGAdUtils.getContext());
        mNativeLayout.setBackgroundColor(Color.TRANSPARENT);

        // 添加ad默认添加到全屏
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mNativeLayout.setLayoutParams(params);

        getAdLayout().addView(mNativeLayout);
      }
      return mNativeLayout;
    }

    /**
     * 生成closelayout
     */
    protected RelativeLayout getCloseLayout() {
      // Added after the native layout, so the RelativeLayout draws it on top; a click only calls
      // the listener, which for the helper's instance is the helper itself.
      if (mCloseLayout == null) {
        mCloseLayout = new RelativeLayout(DGAdUtils.getContext());
        mCloseLayout.setBackgroundColor(Color.TRANSPARENT);

        // 关闭按钮布局置于顶部
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseLayout.setLayoutParams(params);

        // 添加关闭button
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mCloseBt = new ImageButton(DGAdUtils.getContext());
        mCloseBt.setLayoutParams(closeBtnParams);
        mCloseBt.setBackgroundResource(R.drawable.ui_x);
        mCloseBt.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mListener != null) {
              mListener.onCloseNative(NativeAd.this);
            }
          }
        });
        mCloseLayout.addView(mCloseBt);

        getAdLayout().addView(mCloseLayout);
      }
      return mCloseLayout;
    }

    /**
     * 寻找NativeAdView
     */
    protected View getNativeAdView() {
      // Returns mAdView when it holds the call-to-action button, else its first direct child that
      // holds one, else mAdView itself.
      if (!isNativeAdView(mAdView)) {
        if (mAdView instanceof ViewGroup) {
          ViewGroup parent = (ViewGroup) mAdView;
          int count = parent.getChildCount();
          for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (isNativeAdView(child)) {
              DGAdLog.d("getNativeAdView success");
              return child;
            }
          }
        }
      } else {
        DGAdLog.d("getNativeAdView success");
      }
      return mAdView;
    }

    /**
     * findViewById checks the view itself and all its descendants.
     */
    protected boolean isNativeAdView(View view) {
      return (view.findViewById(R.id.native_cta) != null);
    }

    /**
     * 标识需要布局
     */
    protected void setNeedsLayout() {
      // The flag is cleared before updateLayout runs, so a change made during the pass queues
      // another one.
      if (!mNeedsLayout) {
        mNeedsLayout = true;
        DGAdUtils.runOnUIThread(new Runnable() {
          @Override
          public void run() {
            mNeedsLayout = false;
            updateLayout();
          }
        });
      }
    }

    /**
     * 更新布局
     */
    protected void updateLayout() {
      // With no view there is nothing to size; showNativeAd queues another pass once a view
      // exists.
      if (mAdView == null) {
        return;
      }
      // The bitmap is decoded only to read the close icon's height; for example, a 600x400 rect
      // with a 48-pixel icon gives a 600x352 native layout at top margin 48.
      if (mEnableClose) {
        getCloseLayout().setVisibility(View.VISIBLE);

        // 更新nativelayout，调整上移
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeResource(DGAdUtils.getContext().getResources(), R.drawable.ui_x, options);
        int h = bitmap.getHeight();
        if (h > 0) {
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mAdParams.width, mAdParams.height - h);
          params.leftMargin = 0;
          params.topMargin = h;
          getNativeLayout().setLayoutParams(params);
        } else {
          DGAdLog.d("mCloseBt height == 0");
        }
        bitmap.recycle();
      } else {
        // The close layout is hidden only if it was ever built, and the native layout returns to
        // filling the ad layout.
        if (mCloseLayout != null) {
          mCloseLayout.setVisibility(View.GONE);
        }
        // 更新nativelayout，恢复默认值
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        getNativeLayout().setLayoutParams(params);

      }
    }
  }
}
