package com.obvovel.Games101in1Anthology;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
