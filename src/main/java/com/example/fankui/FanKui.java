package com.example.fankui;

import android.app.Activity;

public class FanKui extends Activity {
}
