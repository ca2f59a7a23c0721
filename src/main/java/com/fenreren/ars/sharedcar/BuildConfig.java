package com.fenreren.ars.sharedcar;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
