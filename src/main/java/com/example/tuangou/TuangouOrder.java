package com.example.tuangou;

import android.app.Activity;

public class TuangouOrder extends Activity {
}
