package org.youhu.input;

import android.app.Activity;

public class CityList extends Activity {
}
