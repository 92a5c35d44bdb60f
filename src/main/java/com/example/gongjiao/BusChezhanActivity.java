package com.example.gongjiao;

import android.app.Activity;

public class BusChezhanActivity extends Activity {
}
