package com.example.fankui;

import android.app.Activity;

public class FanKuiDetail extends Activity {
}
