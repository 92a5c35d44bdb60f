/*
 * Stand-in for the JPush push SDK (no registry serves it). No push server is reached: alias and
 * tags are kept on this device, and a callback reports 0 once init has run, else 6002 (not
 * ready), as the SDK's result codes do.
 */
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;

import java.util.Set;

public class JPushInterface {

	private static boolean initialized;
	private static String alias;
	private static Set<String> tags;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static void setLatestNotifactionNumber(Context context, int maxNum) {
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		if (initialized) {
			alias = newAlias;
		}
		// The callback runs at once on the calling thread here, unlike JPush, which reports later,
		// once its server answers.
		callback.gotResult(initialized ? 0 : 6002, newAlias, tags);
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			TagAliasCallback callback) {
		if (initialized) {
			if (newAlias != null) {
				alias = newAlias;
			}
			if (newTags != null) {
				tags = newTags;
			}
		}
		callback.gotResult(initialized ? 0 : 6002, alias, tags);
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
