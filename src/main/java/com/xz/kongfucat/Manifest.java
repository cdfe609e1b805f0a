/*
 * Exposes one permission name as a compile-time string constant, referenced as
 * Manifest.permission.BAIDU_LOCATION_SERVICE.
 */
package com.xz.kongfucat;

public final class Manifest {
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
  }
}
