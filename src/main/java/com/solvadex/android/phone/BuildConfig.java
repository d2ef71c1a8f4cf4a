package com.solvadex.android.phone;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
