package com.vellarex.huahui;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
