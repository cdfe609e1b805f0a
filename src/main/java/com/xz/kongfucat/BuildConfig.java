package com.xz.kongfucat;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
