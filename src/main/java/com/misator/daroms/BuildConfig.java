package com.misator.daroms;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
