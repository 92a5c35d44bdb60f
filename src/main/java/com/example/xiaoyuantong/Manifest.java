/*
 * Holds string constants for two permission names used by the app.
 */
package com.example.xiaoyuantong;

public final class Manifest {
	public  Manifest() {
	}

	public static final class permission {
		public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
		public static final String JPUSH_MESSAGE="com.example.xiaoyuantong.permission.JPUSH_MESSAGE";
	}
}
