package com.example.gongjiao;

import android.app.Activity;

public class BusHistory extends Activity {
}
