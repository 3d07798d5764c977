package com.ralsavo.android.scoutlegend;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.ralsavo.android.scoutlegend";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "3.27.1";
    public static final int VERSION_CODE = 19143271;
}
