package com.example.util;

import android.webkit.WebChromeClient;

/**
 * 页面的 WebChromeClient，页面各自覆盖 onProgressChanged
 */
public class MyWebChromeClient extends WebChromeClient {
}
