/*
 * Static helpers shared by the app's screens: string preference wrappers, network checks, WebView
 * creation, intents for the group-buy and web screens, date and dp conversions, and file work. The
 * file helpers share one folder on external storage. donloadDB writes into it through a .part
 * file, decompZipFile unpacks archives, renameFile gives an extracted file a .db name, and
 * DBHelper opens databases from the same place. Network helpers report failure as "", "noweb" or
 * false instead of throwing.
 */
package com.example.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.example.tuangou.Tuangou;
import com.example.xiaoyuantong.DbVersionInfo;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.example.xiaoyuantong.WebViewActivity;
import com.google.gson.stream.JsonReader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 校园通公共方法
 */
public class XytUtil {

	/**
	 * Index i is the department number that getYuanxiName(String) looks up.
	 */
	private static final String[] yuanxi = { "建筑工程管理学院", "建筑工程技术学院", "建筑设计与装饰学院",
			"经济管理与人文学院", "机电工程学院", "建筑设备与市政工程学院", "信息传媒与艺术学院", "矿业与交通工程学院" };

	/** Asked by getServerDbver; replies {"ver":"..."} for the named database. */
	private static final String DBVER_URL = "http://wap.campusapp.example/getdbver.php?name=";

	/** 本地页面目录 */
	private static final String ASSET_URL = "file:///android_asset/";

	/**
	 * Every value is stored as a string in private preferences named by file, and defValue is
	 * returned when the key is missing.
	 */
	public static String getShareData(String file, String key, String defValue, Context context) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setShareData(String file, String key, String value, Context context) {
		// commit writes synchronously, so a read right afterwards, even from another screen, sees
		// the new value.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 0 无网络，1 wifi，2 移动网络
	 */
	@SuppressWarnings("deprecation")
	public static int Networkif(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network both give 0.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, such as mobile or ethernet, counts as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static boolean ConnectNetwork(Context context) {
		return Networkif(context) != 0;
	}

	/**
	 * 检查网络，无网络时提示用户设置
	 */
	public static boolean connectNetwork(final Context context) {
		// When offline this shows a dialog, so the context must be able to show one, such as an
		// Activity.
		if (ConnectNetwork(context)) {
			return true;
		}
		new AlertDialog.Builder(context).setTitle(R.string.networkFailTittle).setMessage(R.string.networkFail)
				.setPositiveButton(R.string.setNetwork, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton(R.string.cancel, null).show();
		// Returns false as soon as the dialog is shown and does not wait for the user's choice.
		return false;
	}

	public static boolean hisExist(String item, String list) {
		// list is a comma-separated id string. For "3,17,42", item "17" matches but "1" does not,
		// because whole parts are compared.
		if (item == null || list == null || list.equals("")) {
			return false;
		}
		for (String s : list.split(",")) {
			if (s.equals(item)) {
				return true;
			}
		}
		return false;
	}

	public static int inArray(String item, String[] arr) {
		for (int i = 0; i < arr.length; i++) {
			// Returns the first matching index; a null item simply matches nothing, but every
			// element of arr must be non-null.
			if (arr[i].equals(item)) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().equals("");
	}

	public static String[] stringToArray(String str, String delimiter) {
		// Quoting makes delimiters like "|" or "." literal; "a|b||" split on "|" gives [a, b],
		// because split drops trailing empty strings.
		return str.split(java.util.regex.Pattern.quote(delimiter));
	}

	/**
	 * 建立页面，页面通过 xytjs 调用 activity 的方法
	 */
	public static WebView getWV(String url, Activity activity, final ProgressDialog pd) {
		WebView wv = new WebView(activity);
		wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		// The activity itself is exposed to page script under the name xytjs, so the page can call
		// its methods.
		wv.addJavascriptInterface(activity, "xytjs");
		wv.setWebViewClient(new WebViewClient() {
			// Every link opens in this same WebView instead of an outside browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			// pd is optional; with a null pd, page loads show no dialog.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (pd != null) {
					pd.setMessage("加载中");
					pd.show();
				}
			}

			public void onPageFinished(WebView view, String url) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		});
		wv.loadUrl(url);
		return wv;
	}

	/**
	 * Any name not listed gives an empty title.
	 */
	public static String getDetailTitle(String name) {
		if (name.equals("FAQActivity")) {
			return "常见问题";
		} else if (name.equals("EmploymentActivity")) {
			return "就业信息";
		} else if (name.equals("MoodActivity")) {
			return "心情";
		} else if (name.equals("NewsActivity")) {
			return "校园动态";
		} else if (name.equals("InformationActivity")) {
			return "通知公告";
		} else if (name.equals("XinRen")) {
			return "新人看过来";
		}
		return "";
	}

	public static String[] getYuanxiName() {
		return yuanxi;
	}

	/**
	 * index is a decimal string; "2" gives the third department, while "8" or a non-number gives
	 * "" instead of throwing.
	 */
	public static String getYuanxiName(String index) {
		try {
			return yuanxi[Integer.parseInt(index)];
		} catch (Exception e) {
			return "";
		}
	}

	public static void setTuangouData(String key, String value, Context context) {
		setShareData("bstshopdata", key, value, context);
	}

	public static String getTuangouCity(Context context) {
		// Falls back to a fixed city when none has been chosen; CityList writes this key when it
		// is opened with page set to tuangou_city.
		return getShareData("bstshopdata", "tuangou_city", "徐州", context);
	}

	public static String getCurrentCity(Context context) {
		// Reads a different preference file, bstchuxingdata, so it is separate from the group-buy
		// city.
		return getShareData("bstchuxingdata", "city", "", context);
	}

	public static void goTuangou(String city, String cate, Activity activity) {
		Intent intent = new Intent(activity, Tuangou.class);
		intent.putExtra("city", city);
		intent.putExtra("cate", cate);
		activity.startActivity(intent);
	}

	/**
	 * 转向页面
	 */
	public static void pageGo(String url, String from, Activity activity) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", url.contains("http://") ? url : ASSET_URL + url);
		intent.putExtra("menupage", from);
		activity.startActivity(intent);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel; 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * n may be negative for past days, and an empty pattern means yyyy-MM-dd; n = 1 gives
	 * tomorrow's date.
	 */
	public static String getNextNDay(int n, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, n);
		return new SimpleDateFormat(pattern.equals("") ? "yyyy-MM-dd" : pattern).format(c.getTime());
	}

	public static String getDate(int n, String pattern) {
		return getNextNDay(n, pattern);
	}

	public static void outMessage(final String msg, final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 数据文件目录：外部存储/xiaoyuantong/
	 */
	public static String getPathCommonlyUse() {
		// Always ends with a slash so getDBPath can append a bare file name.
		return Environment.getExternalStorageDirectory() + "/xiaoyuantong/";
	}

	public static String getDBPath(String name) {
		return getPathCommonlyUse() + name;
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 下载文件到数据目录
	 */
	public static boolean donloadDB(String url, String fileName) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// The data folder may not exist yet, so it is created before writing.
			new File(getPathCommonlyUse()).mkdirs();
			// Writing to name.part and renaming only after the full copy means the final name
			// never points to a half-written file; the method returns whether the rename
			// succeeded.
			File tmp = new File(getDBPath(fileName + ".part"));
			InputStream in = conn.getInputStream();
			copy(in, new FileOutputStream(tmp));
			in.close();
			return tmp.renameTo(new File(getDBPath(fileName)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 写完后关闭 out，in 由调用者关闭 */
	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		out.close();
	}

	/**
	 * 服务器上数据库的版本，无网络时为 "noweb"
	 */
	public static String getServerDbver(String name) {
		String result = HttpDownloader.download(DBVER_URL + name);
		// An empty reply means the request failed, and it is reported as noweb, like a parse error
		// or a missing ver member.
		if (result.equals("")) {
			return "noweb";
		}
		DbVersionInfo info = new DbVersionInfo();
		try {
			JsonReader reader = new JsonReader(new StringReader(result));
			reader.beginObject();
			while (reader.hasNext()) {
				if (reader.nextName().equals("ver")) {
					info.setver(reader.nextString());
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			return "noweb";
		}
		// A well-formed reply without ver also gives noweb.
		return info.getver() == null ? "noweb" : info.getver();
	}

	/**
	 * 解压到目录
	 */
	public static void decompZipFile(File zip, String folder) {
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Entry names are resolved relative to folder, and parent folders are created
				// because a file entry can come before its directory entry.
				File out = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					// copy closes only the file stream; zis stays open for the next entry.
					copy(zis, new FileOutputStream(out));
				}
			}
			// Errors are printed and end the loop; files written so far stay in place, and nothing
			// is reported to the caller.
			zis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解压出的数据库文件改名为 name.db
	 */
	public static void renameFile(File file, String name) {
		if (file.exists()) {
			// The file stays in its folder; for example, a file renamed with name "news" becomes
			// news.db next to where it was.
			file.renameTo(new File(file.getParentFile(), name + ".db"));
		}
	}

	public static void deleteFile(File file) {
		// Folders are emptied depth-first before they are deleted, since a non-empty folder cannot
		// be deleted.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	/**
	 * multipart/form-data 上传，返回服务器的回复，出错时为 ""
	 */
	public static String formUpload(String urlStr, Map<String, String> textMap, Map<String, String> fileMap) {
		// The boundary is time-based, so it differs per call; each part starts with -- plus the
		// boundary, and the body ends with -- boundary --.
		String boundary = "----xytboundary" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (textMap != null) {
				for (Map.Entry<String, String> e : textMap.entrySet()) {
					// Text parts are written before any file parts, each as a name header, a blank
					// line, then the value.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			if (fileMap != null) {
				for (Map.Entry<String, String> e : fileMap.entrySet()) {
					File file = new File(e.getValue());
					// Only .png files are labelled image/png; every other file is sent as
					// image/jpeg.
					String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n")
							.getBytes("UTF-8"));
					FileInputStream in = new FileInputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// The reply is read as trimmed UTF-8 text through HttpDownloader.read, which also
			// closes the stream.
			return HttpDownloader.read(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
