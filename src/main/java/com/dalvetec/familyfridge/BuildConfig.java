package com.dalvetec.familyfridge;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
