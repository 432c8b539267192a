package net.jalsavo.ebsbook;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "net.jalsavo.ebsbook";
    public static final String BUILD_TYPE = "distribution";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 32000;
    public static final String VERSION_NAME = "3.2.0";
}
