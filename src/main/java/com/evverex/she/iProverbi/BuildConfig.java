package com.evverex.she.iProverbi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
