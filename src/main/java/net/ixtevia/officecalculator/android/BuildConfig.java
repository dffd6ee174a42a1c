package net.ixtevia.officecalculator.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "net.ixtevia.officecalculator.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "googlePlayFree";
    public static final int VERSION_CODE = 43;
    public static final String VERSION_NAME = "5.3.9";
}
