package com.example.tuangou;

import android.app.Activity;

public class TuangouNear extends Activity {
}
