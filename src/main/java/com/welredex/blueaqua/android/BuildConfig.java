package com.welredex.blueaqua.android;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
