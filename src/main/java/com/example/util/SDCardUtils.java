/*
 * Reports whether external storage is mounted with more than 20 MB free. When it is, it also
 * ensures a xiaoyuantong folder exists at the storage root.
 */
package com.example.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 判断sd卡
 *
 */
public class SDCardUtils {
	/**
	 * //判断SD是否可用
	 * @return
	 */
	public static boolean isSdCard(){
		if (Environment.getExternalStorageState().equals(
			Environment.MEDIA_MOUNTED)) {  
			
			File path = Environment.getExternalStorageDirectory();   //取得sdcard文件路径  
			StatFs statfs = new StatFs(path.getPath());  
			long blocSize = statfs.getBlockSize();  
			long availaBlock = statfs.getAvailableBlocks();  
			//判断SDcard上的空间
			if(availaBlock*blocSize>20*1024*1024){
				FileUtils fileUtil = new FileUtils();
				if(!fileUtil.isFileExist("xiaoyuantong")){
					fileUtil.createSDDir("xiaoyuantong");

				}
				
				return true;
			}else {
				return false;
			}
			
		} else {								
			return false;
		}
	}
}
