package com.example.gongjiao;

import android.app.Activity;

public class BusChezhanResult extends Activity {
}
