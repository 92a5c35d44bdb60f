/*
 * Holds a static string array; getInstance builds a new instance per call.
 */
package com.example.util;

public class FanKuiUtil {
	public static String[] xuexiao={""};

	public FanKuiUtil getInstance(){
		return new FanKuiUtil();
		
	}

}
