package com.PelvoDor.international.PacManMoga;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
