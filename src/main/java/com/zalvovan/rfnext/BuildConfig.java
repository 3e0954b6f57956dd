package com.zalvovan.rfnext;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalvovan.rfnext";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 103204;
    public static final String VERSION_NAME = "1.32.4";
}
