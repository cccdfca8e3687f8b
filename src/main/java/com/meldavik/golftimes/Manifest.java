package com.meldavik.golftimes;

/**
 * Convenience class for accessing permission names declared in the AndroidManifest.
 */
public final class Manifest {
  /**
   * The string must match the permission name declared in the manifest.
   */
  public static final class permission {
    public static final String MAPS_RECEIVE =
        "com.meldavik.golftimes.permission.MAPS_RECEIVE";
  }
}
