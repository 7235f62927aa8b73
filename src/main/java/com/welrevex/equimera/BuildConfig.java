package com.welrevex.equimera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
