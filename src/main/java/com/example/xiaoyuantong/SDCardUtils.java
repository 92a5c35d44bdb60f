/*
 * Reports whether external storage is mounted with more than 20 MiB free. In that case it makes
 * sure a xiaoyuantong directory exists, through FileUtils, before returning true.
 */
package com.example.xiaoyuantong;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtils {
	@SuppressWarnings("deprecation")
	public static boolean isSdCard() {
		// 判断sd卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 获取sd卡路径
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			// 获取block的SIZE
			long blocSize = statfs.getBlockSize();
			// 空闲的Block数量
			long availaBlock = statfs.getAvailableBlocks();
			// 可用空间大小
			long ksd = availaBlock * blocSize;
			// 0x100000*20 is 20,971,520 bytes, compared with available blocks times block size.
			if (ksd > 0x100000*20) {// 可用空间大于20M
				FileUtils fileUtil = new FileUtils();	//自定义类、实现一些基本的操作
				if (!fileUtil.isFileExist("xiaoyuantong")) {
					fileUtil.createSDDir("xiaoyuantong");
				}
				return true;
			} else {
				return false;
			}
		}
		return false;

	}
}
