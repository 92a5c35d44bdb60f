/*
 * Stand-in for the JPush push SDK (no registry serves it): the SDK's base Activity.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
