package com.example.gongjiao;

import android.app.Activity;

public class BusHuanchengActivity extends Activity {
}
