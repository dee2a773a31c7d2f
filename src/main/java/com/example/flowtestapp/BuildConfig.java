package com.example.flowtestapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.flowtestapp";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1263;
  public static final String VERSION_NAME = "1.263";
  public static final String FLOW_TEST_VERIFICATION_API_KEY = "YOUR_API_KEY";
  public static final String FLOW_TEST_VERIFICATION_URL = "https://flowtest.example/api_check_flow_test/check_flow_test.php";
}
