/*
 * Shows a full-screen image ad over an activity. show decodes the item's local image, wires the
 * image and close button, and adds this view over the activity's content. onShow and onHide
 * forward to the callback listener, and onHide also finishes the activity. mActivity,
 * mCallbackListener and getItem come from FGScreenShowerBaseView.
 */
package com.lanvavo.diguogameshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class FGScreenShowerView extends FGScreenShowerBaseView {
  private ImageView mMainImageView;
  private Bitmap mMainBitmap = null;
  private ImageButton mCloseButton;

  public FGScreenShowerView(final Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  private void onShow() {
    if (mCallbackListener != null) {
      mCallbackListener.onDisplay();
    }
  }

  private void onHide() {
    if (mCallbackListener != null) {
      mCallbackListener.onClose();
    }
    mActivity.finish();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (mMainBitmap != null) {
      mMainBitmap.recycle();
      mMainBitmap = null;
    }
  }

  public void show() {
    super.show();

    if (getItem() != null && !TextUtils.isEmpty(getItem().localImagePath)) {
      // Decoding at two bytes per pixel lowers the memory needed, and with it the chance of the
      // OutOfMemoryError caught below.
      BitmapFactory.Options h_op = new BitmapFactory.Options();
      h_op.inJustDecodeBounds = false;
      h_op.inPreferredConfig = Bitmap.Config.RGB_565; // 默认是Bitmap.Config.ARGB_8888
      // 这个东西的意思是可以得到更清晰的图像
      h_op.inDither = true;
      try {
        mMainBitmap = BitmapFactory.decodeFile(getItem().localImagePath, h_op);
      } catch (OutOfMemoryError e) {
        // Running out of memory closes the ad and finishes the activity rather than showing an
        // empty view.
        onHide();
        return;
      }
    }

    // Also reached when there is no item or image path, or when the decode fails, since the bitmap
    // is then still null.
    if (mMainBitmap == null) {
      onHide();
      return;
    }

    mCloseButton = findViewById(R.id.interstitial_close);
    mMainImageView = findViewById(R.id.interstitial_imageView);
    // A tap on the image reports a click and then closes, so every click also ends the ad.
    mMainImageView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (mCallbackListener != null) {
          mCallbackListener.onClick();
        }

        onHide();
      }
    });

    mCloseButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        onHide();
      }
    });

    mMainImageView.setImageBitmap(mMainBitmap);

    // !!!: Add ourselves to main activity view
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);

    // Adds this view on top of the activity's existing content, filling it.
    mActivity.addContentView(this, params);

    onShow();
  }
}
