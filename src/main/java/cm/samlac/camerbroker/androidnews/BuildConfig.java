package cm.samlac.camerbroker.androidnews;

/**
 * Automatic BuildConfig used to check if app is under DEBUG or RELEASE mode
 *
 */
public final class BuildConfig {
    public final static boolean DEBUG = true;
}
