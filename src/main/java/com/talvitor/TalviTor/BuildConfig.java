package com.talvitor.TalviTor;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talvitor.TalviTor";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "13.0";
    public static final String BASE_URL = "https://timing-service.example";
}
