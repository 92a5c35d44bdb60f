/*
 * File helpers rooted at the external storage directory, which is read once in the constructor.
 * Every path is joined to that root by plain string concatenation, so a path argument must end
 * with "/" to act as a folder. The two write methods first call createSDDir and createSDFile and
 * then copy the input into the new file, one as raw bytes and the other as text lines.
 */
package com.example.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * 文件操作工具包
 */

public class FileUtils {
	private String SDPATH;

	public String getSDPATH() {
		return SDPATH;
	}

	public FileUtils() {
		// 得到当前外部存储设备的目录
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	/**
	 * 在SD卡上创建文件
	 * 
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// If the file already exists, createNewFile leaves it in place and the same File is
		// returned. If the parent folder is missing, it throws IOException.
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 * 
	 * @param dirName
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdir makes only the last path level, and its result is ignored, so a folder that
		// already exists is fine.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件夹是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 删除SD卡上的文件
	 * 
	 * @param fileName
	 */
	public boolean deleteFile(String path, String fileName) {
		boolean result = false;
		File file = new File(SDPATH + path + fileName);
		if (file.exists()) {
			result = file.delete();
		}
		
		return result;
	}

	/**
	 * 读取文件的内容并返回字符串
	 * 
	 * @param path
	 *            文件路径
	 * @param fileName
	 *            文件名称
	 * @return
	 */
	public String getContentFromSDCard(String path, String fileName) {
		File file = new File(SDPATH + path + fileName);
		StringBuffer sb = new StringBuffer();
		String line;
		InputStream is;
		try {
			is = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			while ((line = br.readLine()) != null) {
				// readLine drops line endings, so the lines are joined with no separator: "a\nb"
				// comes back as "ab". A missing file yields an empty string.
				sb.append(line);
			}
			is.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 * 
	 * @param path
	 * @param fileName
	 * @param input
	 * @return
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		// On IOException this returns null. The input stream is read to its end but not closed
		// here.
		File file = null;
		OutputStream output = null;
		try {
			//先查看是否有这个文件夹，如果没有就创建
			createSDDir(path);
			//在创建文件
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int len;
			// The copy loop runs until read returns -1 and writes only the len bytes filled in
			// each 4 KB pass.
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (output != null) output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
	
	public File writeTxtFromInput(String path, String fileName,
		InputStream input) {
	File file = null;
	OutputStream output = null;
	try {
		createSDDir(path);
		file = createSDFile(path + fileName);
		output = new FileOutputStream(file);
		BufferedReader br = new BufferedReader(new InputStreamReader(input));
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(output));
		String temp;
		while((temp = br.readLine()) != null){
			// As in getContentFromSDCard, line endings are dropped, so the whole input ends up on
			// one line.
			bw.write(temp);
		}
		bw.flush();
	} catch (IOException e) {
		e.printStackTrace();
	} finally {
		try {
			if (output != null) output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	// Unlike write2SDFromInput, the File is still returned after an IOException.
	return file;
}
	
}
