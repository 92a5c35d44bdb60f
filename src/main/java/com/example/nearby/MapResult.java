package com.example.nearby;

import android.app.Activity;

public class MapResult extends Activity {
}
