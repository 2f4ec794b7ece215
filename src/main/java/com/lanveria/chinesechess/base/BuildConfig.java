package com.lanveria.chinesechess.base;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.lanveria.chinesechess.platform91.yyh.mi";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "mi";
    public static final int VERSION_CODE = 414;
    public static final String VERSION_NAME = "4.1.4";
    public static final boolean SUPPORT_SHARED = true;
    public static final String gameAct = "com.lanveria.chinesechess.mi.Game";
}
