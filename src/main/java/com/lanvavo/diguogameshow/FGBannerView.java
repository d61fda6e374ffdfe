/*
 * Shows one ad banner as a fixed 320 by 50 dp RelativeLayout, placed at a parent edge that
 * setPosition chooses. Construction inflates R.layout.banner, starts in the empty state and wires
 * a click handler that reports clicks to MeltenoGameShow. setItem fills the title, first
 * description and icon from an FGAppBannerItem. It switches between the empty and filled states
 * through setNoContent, which keeps mHasData, clickability and child visibility in step.
 * mShowBackground decides whether the background stays visible while the banner is empty.
 */
package com.lanvavo.diguogameshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FGBannerView extends RelativeLayout {

	// vertical RelativeLayout rule
	private int mLayoutV = ALIGN_PARENT_BOTTOM;
	// horizontal RelativeLayout rule
	private int mLayoutH = ALIGN_PARENT_RIGHT;
	private Context mContext = null;
	protected boolean mHasData = false;
	protected boolean mShowBackground = true;

	private RelativeLayout mBannerLayout = null;
	protected Bitmap mAdImage = null;

	protected FGAppBannerItem mItem = null;

	private TextView mTitle, mContent;
	private ImageView mIcon;
	private Button mInstall;
	private LinearLayout mBgLayout;

	private static FGBannerView mInstance = null;

	/**
	 * Creates one shared instance with the first caller's Context and ignores later contexts. The
	 * view starts INVISIBLE, so the caller must make it visible to show it.
	 */
	public static synchronized FGBannerView getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new FGBannerView(context);
			mInstance.setVisibility(View.INVISIBLE);
		}
		return mInstance;
	}

	public FGBannerView(Context context) {
		super(context);
		inflateBanner(context);
	}

	/**
	 * @Description: 设置展示位置
	 * @param bToTop
	 *            true:set to the top; false:set to the bottom;
	 * @param alignStyle
	 *            0:set to left; 1:set to center; otherwise set to right;
	 */
	public void setPosition(boolean bToTop, int alignStyle) {
		// A new LayoutParams is applied only when a rule changes.
		int v = bToTop ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM;
		int h = (0 == alignStyle ? ALIGN_PARENT_LEFT : (1 == alignStyle ? CENTER_IN_PARENT : ALIGN_PARENT_RIGHT));
		if (mLayoutV != v || mLayoutH != h) {
			this.mLayoutV = v;
			this.mLayoutH = h;
			setLayoutParams(getBannerLayoutParams());
		}
	}

	protected LayoutParams getBannerLayoutParams() {
		// Converts dp to pixels with the display density, so at density 2.0 the banner is 640 by
		// 100 px. The int cast drops any fraction.
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, mContext.getResources().getDisplayMetrics());
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, mContext.getResources().getDisplayMetrics());
		LayoutParams params = new LayoutParams(w, h);
		params.addRule(mLayoutV);
		// The vertical rule uses the one-argument form, which means the same as TRUE.
		params.addRule(mLayoutH, TRUE);
		return params;
	}

	private void inflateBanner(Context context) {
		mContext = context;

		// The null check stops a second call from adding another copy of the layout.
		if (mBannerLayout == null) {
			mBannerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.banner, null);
			this.addView(mBannerLayout);
			mTitle = mBannerLayout.findViewById(R.id.title);
			mContent = mBannerLayout.findViewById(R.id.content);
			mIcon = mBannerLayout.findViewById(R.id.icon);
			mInstall = mBannerLayout.findViewById(R.id.install);
			mBgLayout = mBannerLayout.findViewById(R.id.bg);

			// A non-clickable install button does not consume taps, so they reach this view's own
			// click listener.
			mInstall.setClickable(false);
		}

		// Starts empty, with children hidden and the view not clickable until setItem supplies
		// data.
		this.setNoContent(true);
		// Needs mContext, which is assigned at the top of this method.
		this.setLayoutParams(getBannerLayoutParams());
		this.setOnInstallListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MeltenoGameShow.setBannerIsClicked();
			}
		});

	}

	public FGAppBannerItem getItem() {
		return mItem;
	}

	public void setItem(final FGAppBannerItem item) {
		this.mItem = item;

		// item must not be null. Its isEmpty result alone decides whether the banner becomes
		// clickable and visible.
		this.setNoContent(item.isEmpty());

		mTitle.setText(mItem.name);

		if (item.descriptions != null && item.descriptions.length > 0) {
			mContent.setText(mItem.descriptions[0]);
		} else {
			mContent.setText("");
		}

		// When the path is empty or decoding fails, the previous item's icon stays in place.
		if (mItem.localImagePath != null && !TextUtils.isEmpty(mItem.localImagePath)) {
			Bitmap bitmap = BitmapFactory.decodeFile(mItem.localImagePath);
			if (bitmap != null) {
				setAppIconBitmap(bitmap);
			} else {
				Log.e("fungame", "FGBannerView:Bitmap failed!");
			}
		}
	}

	public void switchContent(final String disc) {
		if (disc != null) {
			this.mContent.setText(disc);
		}
	}

	/**
	 * Recycles the previous bitmap before replacing it. Callers must not keep drawing a bitmap
	 * after passing a newer one here.
	 */
	public void setAppIconBitmap(Bitmap bmp) {
		if (this.mAdImage != null)
			this.mAdImage.recycle();
		this.mAdImage = bmp;
		mIcon.setImageBitmap(bmp);
	}

	/**
	 * With the background off, it follows mHasData: visible with content, invisible without.
	 */
	public void setShowBackground(boolean showBackground) {
		mShowBackground = showBackground;
		if (showBackground) {
			mBgLayout.setVisibility(View.VISIBLE);
		} else {
			mBgLayout.setVisibility(mHasData ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void setOnInstallListener(OnClickListener l) {
		// setOnClickListener makes the view clickable, so clickability is set after it.
		this.setOnClickListener(l);
		this.setClickable(mHasData);
	}

	private void setNoContent(boolean bNoContent) {
		// Assigns mHasData and applies it as clickability in one step. For example, bNoContent
		// true gives mHasData false and a non-clickable view.
		this.setClickable(this.mHasData = !bNoContent);
		int visible = mHasData ? View.VISIBLE : View.INVISIBLE;
		mIcon.setVisibility(visible);
		mTitle.setVisibility(visible);
		mContent.setVisibility(visible);
		mInstall.setVisibility(visible);

		if (mShowBackground) {
			mBgLayout.setVisibility(View.VISIBLE);
		} else {
			mBgLayout.setVisibility(visible);
		}
	}
}
