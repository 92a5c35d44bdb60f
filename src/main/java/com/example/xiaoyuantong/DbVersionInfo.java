/*
 * Holds a database version string with a plain getter and setter.
 */
package com.example.xiaoyuantong;

/**
 * 数据库版本信息类
 * 
 */
public class DbVersionInfo {
	private String ver; // 版本号

	public String getver() {
		return ver;
	}

	public void setver(String ver) {
		this.ver = ver;
	}

}
