package com.lanvavo.diguogameshow;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A full-screen self-promo view, shown in an activity of its own for one item.
 */
public class FGScreenShowerBaseView extends RelativeLayout {
	public interface CallbackListener {
		void onDisplay();

		void onClick();

		void onClose();
	}

	/**
	 * Null before setup and after onDestroy; subclasses check before calling it.
	 */
	protected CallbackListener mCallbackListener;
	protected Activity mActivity;
	private FGAppItem mItem;

	public FGScreenShowerBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before show(); the activity is the one that hosts the view.
	 */
	public void setup(Activity activity, FGAppItem item, CallbackListener listener) {
		mActivity = activity;
		mItem = item;
		mCallbackListener = listener;
	}

	public FGAppItem getItem() {
		return mItem;
	}

	/**
	 * Subclasses lay the item out and add themselves to the activity.
	 */
	public void show() {
	}

	public void onDestroy() {
		mCallbackListener = null;
	}
}
