package com.selronex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
