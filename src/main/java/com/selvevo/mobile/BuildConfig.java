package com.selvevo.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.unionactive.unionreach";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unionReach";
  public static final int VERSION_CODE = 753;
  public static final String VERSION_NAME = "2.10.4";
  public static final String BASE_VOBO_API_DOMAIN = "api-v2.example";
  public static final String BASE_VOBO_URL = "https://api-v2.example/";
  public static final String ADMIN_VOBO_URL = "https://admin-v2.example/";
  public static final String COMPANY_ID = "vobour";
  public static final String DAILY_DEALS_TOPIC = "vobo-android-dailydeals";
  public static final String FIREBASE_TOPIC = "vobo-android";
  public static final String PROVIDER_TOPIC = "-android";
  public static final String _PROVIDER_TOPIC = "-android-develop";
  public static final String REPLICA_BUILD_ID = "";
}
