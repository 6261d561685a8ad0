package com.qs.qserp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.qs.qserp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sichuan";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "1.3.8";

  public static final String qiniuScope = "qserp";
  public static final String xmppServer = "im1.service.example";
  public static final String xmppResource = "SCQSErp";
  public static final String VERSION_URL = "http://erp.service.example/version/sun.js";
  public static final String IMAGE_URL = "http://cdn.service.example/";
  public static final String URL_INSPECT_REPORT = "http://erp.service.example/wx/record/detail/";//检修报告
}
