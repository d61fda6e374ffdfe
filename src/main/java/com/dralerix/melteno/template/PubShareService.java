package com.dralerix.melteno.template;

/**
 * Hands the game's host activity to the bridges that the game calls statically.
 */
public class PubShareService {
    private static final PubShareService sInstance = new PubShareService();

    /**
     * Null until the host activity sets it. DDJni.showExitConfirmDlg calls through it without a
     * check.
     */
    private GameHandlerInterface mGameHandler;

    public static PubShareService getInstance() {
        return sInstance;
    }

    public void setGameHandler(GameHandlerInterface handler) {
        mGameHandler = handler;
    }

    public GameHandlerInterface getGameHandler() {
        return mGameHandler;
    }
}
