/*
 * Maps Chinese weather descriptions to icon drawable ids. The constructor fills one map per
 * instance. getWeatherImg passes the text through trueweather to keep the part after any "转",
 * looks that up, and falls back to the sunny icon.
 */
package com.example.util;

import android.content.Context;

import com.example.xiaoyuantong.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherUtil {
	
	HashMap<String, Object> tianqi = new HashMap<String, Object>();
	public WeatherUtil(Context context){
		tianqi.put("", R.drawable.tq_qing);
		tianqi.put("晴", R.drawable.tq_qing);
		tianqi.put("多云", R.drawable.tq_duoyun);
		tianqi.put("阴", R.drawable.tq_yin);
		tianqi.put("阵雨", R.drawable.tq_leizhenyu);
		tianqi.put("雷阵雨", R.drawable.tq_leizhenyu);
		tianqi.put("雷阵雨伴有冰雹", R.drawable.tq_leizhenyu);
		tianqi.put("小雨", R.drawable.tq_xiaoyu);
		tianqi.put("中雨", R.drawable.tq_xiaoyu);
		tianqi.put("大雨", R.drawable.tq_zhongyu);
		tianqi.put("暴雨", R.drawable.tq_zhongyu);
		tianqi.put("大暴雨", R.drawable.tq_zhongyu);
		tianqi.put("特大暴雨", R.drawable.tq_zhongyu);
		tianqi.put("阵雪", R.drawable.tq_xiaoxue);
		tianqi.put("小雪", R.drawable.tq_xiaoxue);
		tianqi.put("中雪", R.drawable.tq_xiaoxue);
		tianqi.put("大雪", R.drawable.tq_daxue);
		tianqi.put("暴雪", R.drawable.tq_daxue);
		tianqi.put("雾", R.drawable.tq_wumai);
		tianqi.put("冻雨", R.drawable.tq_xiaoyu);
		tianqi.put("沙尘暴", R.drawable.tq_wumai);
		tianqi.put("小到中雨", R.drawable.tq_zhongyu);
		tianqi.put("中到大雨", R.drawable.tq_zhongyu);
		tianqi.put("大到暴雨", R.drawable.tq_zhongyu);
		tianqi.put("暴雨到大暴雨", R.drawable.tq_zhongyu);
		tianqi.put("大暴雨到特大暴雨", R.drawable.tq_zhongyu);
		tianqi.put("小到中雪", R.drawable.tq_xiaoxue);
		tianqi.put("中到大雪", R.drawable.tq_daxue);
		tianqi.put("大到暴雪", R.drawable.tq_daxue);
		tianqi.put("浮尘", R.drawable.tq_wumai);
		tianqi.put("扬沙", R.drawable.tq_wumai);
		tianqi.put("强沙尘暴", R.drawable.tq_wumai);
		tianqi.put("霾", R.drawable.tq_wumai);
		tianqi.put("无", R.drawable.tq_qing);
		
	}
	
	public int getWeatherImg(String wea) {
		int i = R.drawable.tq_qing;
		try {
			// A description that is not in the map returns null, and unboxing it throws a
			// NullPointerException, which is caught below. A null argument fails in trueweather
			// and is caught the same way. Either way the result is tq_qing.
			i = (Integer) tianqi.get(trueweather(wea));
		} catch (Exception e) {
			i = R.drawable.tq_qing;
		}
		return i;
	}
	
	
	public static String trueweather(String v) {
		// The greedy (.*) before 转 matches up to the last 转, so replaceAll keeps only the text
		// after it: "多云转小雨" becomes "小雨", and "晴" is unchanged.
		Pattern pattern = Pattern.compile("(.*)[转]");
		Matcher matcher = pattern.matcher(v);
		return matcher.replaceAll("");
	}
	
	

}
