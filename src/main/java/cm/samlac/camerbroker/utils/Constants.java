/*
 * Shared string keys for preferences, arguments and a debug tag, plus two category integers; all
 * are compile-time constants, so callers get them inlined.
 */
package cm.samlac.camerbroker.utils;

public class Constants {

	public static final String PREFS_NAME = "MyPrefsFile";

	public static final String ARG_FEED_URL = "feed_url";

	public static final String DEBUG_MESSAGE = "cm.samlac.camerbroker.debug";

	public static final String ARG_SOURCE_NAME = "source_name";

	public static final String ARG_FEED_ID = "feedId";

	public static final String ARG_IS_MAIN = "main";

	public static final int OFFSET_CATEGORY = 200;

	public static final int MAX_CATEGORY = 20;

}
