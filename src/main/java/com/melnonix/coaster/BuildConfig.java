package com.melnonix.coaster;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
