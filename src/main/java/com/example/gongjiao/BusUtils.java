package com.example.gongjiao;

import android.content.Context;

import java.util.HashMap;

public class BusUtils {

	public BusUtils(Context context, String dbName) {
	}

	public boolean dbExist(String city) {
		return false;
	}

	public String[] getCity(int province) {
		return new String[0];
	}

	public String getBusDbVersion() {
		return "";
	}

	public String[] getCheciSelection(String checi) {
		return new String[0];
	}

	public HashMap<String, Object> getCheciResult(String checi, int kind) {
		return null;
	}

	public boolean hisExist(String item, String list) {
		return false;
	}

	public String getAirout(String city) {
		return "";
	}

	public String getChcitycode(String city) {
		return "";
	}
}
