package com.example.scanner;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
