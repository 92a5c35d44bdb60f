package com.example.xiaoyuantong;

import android.app.Activity;

public class ShopDetail extends Activity {
}
