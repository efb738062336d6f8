package com.pritara.P714CalendarHD;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pritara.P714CalendarHD";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 51;
  public static final String VERSION_NAME = "4.5";
  public static final String BASE64_ENCODED_PUBLIC_KEY = "[YOUR_BASE64_ENCODED_PUBLIC_KEY]";
}
