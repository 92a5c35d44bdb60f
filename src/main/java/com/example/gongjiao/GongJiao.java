package com.example.gongjiao;

import com.example.xiaoyuantong.R;

public class GongJiao {

	public static String[] plist;
	public static String[] busmethod = { "在线查询", "离线查询" };
	public static int[] busmethodimg = { R.drawable.online, R.drawable.offline };

	public String getCity(String cityName) {
		return null;
	}
}
