package com.tinypiece.android.common.support;

import android.view.View;

import com.ixnotia.admediation.common.DGAdUtils;

/**
 * Holds the game's main view and keeps the system bars hidden over it.
 */
public class UISupport {
    private static UISupport sInstance;
    private View mMainView;

    public static synchronized UISupport getInstance() {
        if (sInstance == null) {
            sInstance = new UISupport();
        }
        return sInstance;
    }

    public void setMainView(View view) {
        mMainView = view;
        // The ad utility gets the same view as its content view.
        DGAdUtils.setContentView(view);
    }

    public void hideSystemUI() {
        // Does nothing until a main view has been set.
        if (mMainView != null) {
            DGAdUtils.hideSystemUI(mMainView);
        }
    }
}
