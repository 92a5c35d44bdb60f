/*
 * Reads and writes files under the external storage root. Every path is SDPATH joined directly
 * with the given strings, so callers supply their own separators, e.g. path "docs/" and name
 * "a.txt". The write methods create the directory, then the file, then copy an InputStream into
 * it, either as raw bytes or line by line.
 */
package com.example.xiaoyuantong;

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

public class FileUtils {
	private String SDPATH;

	public FileUtils() {
		// SDPATH always ends with "/", so relative names are appended without one.
		SDPATH = Environment.getExternalStorageDirectory() + "/";
	}

	public String getSDPATH() {

		return SDPATH;
	}

	/**
	 * 创建一个新文件
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// An existing file is kept, and the stream opened on it later truncates it. A missing
		// parent directory makes this throw.
		file.createNewFile();
		return file;
	}

	/**
	 * 创建一个新目录
	 * 
	 * @param dirName
	 * @return
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		// mkdir creates only the last level, and its result is ignored, so an existing directory
		// is fine.
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 删除指定的文件
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean deleteFile(String filePath, String fileName) {
		boolean b = false;
		File file = new File(SDPATH + filePath + fileName);
		if (file.exists()) {
			b = file.delete();
		}
		return b;
	}

	/**
	 * 通过路径读取文件
	 * 
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public String getContentFromSDCard(String filePath, String fileName) {
		File file = new File(SDPATH + filePath + fileName);
		StringBuffer sb = new StringBuffer();
		try {
			InputStream is = new FileInputStream(file);
			BufferedReader br = new BufferedReader(
					new InputStreamReader(is));
			String str = "";
			while (true) {
				str = br.readLine();
				if (str == null) {
					break;
				} else {
					// Lines are joined without separators, so "a\nb" reads as "ab". A missing file
					// or a read error returns whatever was read, possibly "".
					sb.append(str);
				}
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
	 * 将一个InputStream写入到SD中
	 * 
	 * @param path
	 * @param fileName
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			file = createSDFile(path + fileName);
			// Only output is closed here, and the caller keeps ownership of input.
			output = new FileOutputStream(file);
			// 4 KB buffer. Only the len bytes actually read are written on each pass.
			byte byt[] = new byte[1024 * 4];
			int len = 0;
			while ((len = input.read(byt)) != -1) {
				output.write(byt, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// null if creating the file threw. Otherwise the file, even when the copy stopped on an
		// error.
		return file;
	}

	/**
	 * 将输入流按行写入到SD中的TXT文件
	 * 
	 * @param path
	 * @param fileName
	 * @param input
	 * @return
	 */
	public File writeTxtFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			file = createSDFile(path + fileName);
			output = new FileOutputStream(file);
			// Decodes and re-encodes with the platform default charset.
			BufferedReader bf = new BufferedReader(new InputStreamReader(input));
			BufferedWriter ow = new BufferedWriter(new OutputStreamWriter(output));
			String str="";
			while(true){
				str=bf.readLine();
				if(str==null){
					break;
				}else{
					// readLine strips line terminators and none are written back, so the lines end
					// up joined.
					ow.write(str);
				}
			}
			// The flush pushes buffered characters into output before the finally block closes it
			// directly.
			ow.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (output != null) output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
