package solitaire.card.free.plus;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "solitaire.card.free.plus";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 69;
    public static final String VERSION_NAME = "1.6.6";
}
