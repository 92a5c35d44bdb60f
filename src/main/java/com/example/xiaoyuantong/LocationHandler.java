package com.example.xiaoyuantong;

import android.os.Handler;

/**
 * 定位结果的 Handler
 */
public class LocationHandler extends Handler {
}
