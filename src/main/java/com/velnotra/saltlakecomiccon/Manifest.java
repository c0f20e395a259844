package com.velnotra.saltlakecomiccon;

/**
 * The permission string must match the one declared in the app manifest.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required for the GCM Push Notification library
     */
    public static final String C2D_MESSAGE = "com.reedpop.keystonecc.permission.C2D_MESSAGE";
  }
}
