package fr.sytavio.lifetrack;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "fr.sytavio.lifetrack";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.35.0";
  public static final int VERSION_CODE = 35;

  // Fields from build type: release
  /**
   * URL du serveur par défaut.
   */
  public static final String DEFAULT_SERVER_URL = "https://api.example";
}
