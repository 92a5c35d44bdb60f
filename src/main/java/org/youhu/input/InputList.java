package org.youhu.input;

import android.app.Activity;

public class InputList extends Activity {
}
