package com.example.tuangou;

import android.app.Activity;

public class TuangouMapResult extends Activity {
}
