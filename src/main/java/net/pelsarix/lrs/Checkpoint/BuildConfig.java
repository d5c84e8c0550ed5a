package net.pelsarix.lrs.Checkpoint;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.pelsarix.lrs.Checkpoint";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "connect";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.0.0-7471459 ";
}
