/*
 * Stand-in for the Umeng update service (no registry serves it): it answers that there is no
 * update, so nothing is offered to the user.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
