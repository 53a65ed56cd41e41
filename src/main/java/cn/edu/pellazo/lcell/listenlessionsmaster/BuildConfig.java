package cn.edu.pellazo.lcell.listenlessionsmaster;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.edu.pellazo.lcell.listenlessionsmaster";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "v5.12.8";
  public static final String ACCESS_TOKEN_URL = "https://lessons.example/v2/uc/oauth/token";
  public static final String API_URL = "https://lessons.example/v2/api";
  public static final String CLIENT_ID = "YOUR_CLIENT_ID";
  public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
  public static final String TOKEN_URL = "https://lessons.example/v2/uc/";
}
