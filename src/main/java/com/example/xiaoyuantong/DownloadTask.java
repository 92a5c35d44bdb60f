/*
 * Downloads a file on a background thread while an ongoing notification shows a progress bar, then
 * unpacks it as a zip on the UI thread. The constructor posts the notification under the given id.
 * doInBackground also fetches a comma-separated hot-topic list, asks the server for the file size,
 * and streams the file into XytUtil.getPathCommonlyUse(), publishing percentages that
 * onProgressUpdate draws. onPostExecute marks statuskey as "ok", extracts and deletes the archive
 * on success, cancels the progress notice, and may post a hot-topic notice.
 */
package com.example.xiaoyuantong;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.example.shenghuo.ShenghuoActivity;
import com.example.util.XytUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * 异步下载数据库类
 */

public class DownloadTask extends AsyncTask<String, Integer, String> {
	private Context context;
	/**
	 * Set as a side effect of getDownloadFileSize during doInBackground, and read in onPostExecute
	 * to find the archive.
	 */
	private String filename;
	private int NOTIFICATION_ID;

	private Notification notification;
	private NotificationManager manager;
	private String hotlist = "";
	/**
	 * This key in bstshezhi is set to "ok" when the task ends, whether it succeeded or not.
	 */
	private String statuskey = "";

	public DownloadTask(int notification_id, Context c, String dtitle, String k) {
		notification = new Notification(R.drawable.app, dtitle,
				System.currentTimeMillis());
		notification.icon = R.drawable.app;

		notification.contentView = new RemoteViews(c.getPackageName(),
				R.layout.down_notification);

		// Tapping the progress notification opens ShenghuoActivity.
		notification.contentIntent = PendingIntent.getActivity(c, 0, new Intent(
				c, ShenghuoActivity.class), 0);

		notification.contentView.setProgressBar(R.id.downloadBar, 100, 0,
				false);
		notification.contentView.setViewVisibility(R.id.downloadBar,
				View.VISIBLE);
		notification.contentView.setTextViewText(R.id.noti_t, dtitle);
		manager = (NotificationManager) c
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NOTIFICATION_ID = notification_id;

		context = c;
		statuskey = k;
		// open download_notification one time
		manager.notify(notification_id, notification);

	}

	/**
	 * params[0] is the download URL and params[1] the file name to save as. Returns that name on
	 * success, and "0" on any exception or when the size lookup gives 0.
	 */
	protected String doInBackground(String... params) {
		String urlString = params[0];// 下载地址
		String dbname = params[1];// 该数据库存储名
		try {

			// 获取热点列表
			hotlist = HttpDownloader
					.download("http://wap.campus-app.example/getword.php?word=hotnew");
			String PATH;
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			// The size comes from a separate server query, not from the connection headers; if
			// that query fails, fileLength is 0 and nothing is written.
			int fileLength = getDownloadFileSize(urlString);
			int downLoadPresent = 0;
			int flag = 0;
			int fraction = 0;
			// 写到读取的目录（XytUtil.getDBPath）
			PATH = XytUtil.getPathCommonlyUse();
			if (fileLength != 0) {
				File file = new File(PATH);
				file.mkdirs();
				File outputFile = new File(file, dbname);
				FileOutputStream fileOutputStream = new FileOutputStream(
						outputFile);
				InputStream inputStream = connection.getInputStream();
				try {
					byte[] buffer = new byte[512 * 1024];// 512KB缓冲区
					while ((flag = inputStream.read(buffer)) != -1) {
						downLoadPresent += flag;
						fraction += flag;
						fileOutputStream.write(buffer, 0, flag);
						// 修改通知栏
						if (fraction > 100000) {
							publishProgress(downLoadPresent * 100 / fileLength);
							fraction = 0;
						}
					}
				} finally {
					fileOutputStream.close();
					inputStream.close();
					connection.disconnect();
				}
				return dbname;
			} else {
				return "0";
			}
		} catch (Exception e) {

			return "0";
		}
	}

	/**
	 * 获取要下载文件的大小
	 */
	private int getDownloadFileSize(String urlString) {
		int fileSize = 0;
		// Takes the text after the last slash, for example bus.zip, and sends it to the size
		// service. A non-numeric reply leaves the size at 0.
		String[] path = urlString.split("/");
		filename = path[path.length - 1];
		try {
			urlString = "http://wap.campus-app.example/getdbsize.php?name="
					+ filename;
			String xls = HttpDownloader.download(urlString);
			fileSize = Integer.parseInt(xls);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileSize;
	}

	@Override
	protected void onPostExecute(String result) {

		SharedPreferences bstshezhi = context.getSharedPreferences("bstshezhi",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor bstshezhieditor = bstshezhi.edit();
		bstshezhieditor.putString(statuskey, "ok");
		bstshezhieditor.commit();
		String showstr;
		// doInBackground returns only the saved name or "0".
		if (result == "0") {
			showstr = "下载失败，请检查网络连接后重试。";
		} else {
			showstr = "下载完毕";
		}
		if (showstr.contains("完毕")) {
			// 进行解压
			String path = XytUtil.getDBPath(filename);
			String folderPath = XytUtil.getPathCommonlyUse();
			File zipFile = new File(path);
			XytUtil.decompZipFile(zipFile, folderPath);

			// Base name before the first dot; for example, bus.zip gives bus.
			String wjm = filename.split("\\.")[0];
			// 功能key
			if (statuskey.equalsIgnoreCase("gongjiao_db_status")) {
				String lujing = XytUtil.getDBPath(wjm);
				File wenjian = new File(lujing);
				try {
					XytUtil.renameFile(wenjian, wjm);
					XytUtil.deleteFile(wenjian);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			// 删除zip
			XytUtil.deleteFile(zipFile);
		}
		Toast.makeText(context, showstr, 100).show();
		manager.cancel(NOTIFICATION_ID);
		// 热点提示
		String bstshezhi_downloadad = bstshezhi.getString(
				"bstshezhi_downloadad", "0");
		// The hot-topic notice is skipped when the list is empty or when bstshezhi_downloadad is
		// anything but "0".
		if (hotlist.equals("")
				|| !bstshezhi_downloadad.equalsIgnoreCase("0")) {
			return;
		} else {
			// 随机选取一个广告
			String adlist[] = hotlist.split(",");
			// Picks an index from 0 to 9; if the list is shorter than that, showad stays empty and
			// no notice appears.
			int ad = (int) (Math.random() * 10);
			String showad = "";
			if (adlist.length > ad) {
				showad = adlist[ad];
			}
			// Each entry is title---url; for example, "T---U" gives the title T and the URL U
			// passed to WebViewActivity.
			String datanow[] = showad.split("---");
			if (datanow.length > 1) {
				notification = new Notification(R.drawable.app,
						"下载完成。" + "今日热点：" + datanow[0], System.currentTimeMillis());
				// 设置显示图标
				notification.icon = R.drawable.app;
				// 如果后面的参数不设置FLAG_AUTO_CANCEL，那么在响应后就不会自己去消失
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				// 设置intent，点击后打开热点网页
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", datanow[1]);
				intent.putExtra("menupage", "2");
				notification.contentView = new RemoteViews(
						context.getPackageName(), R.layout.down_notification);
				notification.contentView.setTextViewText(R.id.noti_t, "今日热点："
						+ datanow[0]);
				notification.contentView.setViewVisibility(R.id.downloadBar,
						View.GONE);

				notification.contentIntent = PendingIntent.getActivity(context,
						NOTIFICATION_ID, intent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				// The post-increment passes the current value, so this notice reuses the id of the
				// progress notification.
				manager.notify(NOTIFICATION_ID++, notification);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// 更新状态栏上的下载进度信息
		notification.contentView.setProgressBar(R.id.downloadBar, 100,
				values[0], false);

		// Reposting under the same id updates the existing notification instead of adding a new
		// one.
		manager.notify(NOTIFICATION_ID, notification);
	}

}
