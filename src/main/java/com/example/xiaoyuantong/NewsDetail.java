/*
 * Shows one article whose id arrives in the starting Intent. onCreate reads the id and an optional
 * header text, then bindData downloads article.php?id=… on a worker thread. parseJson fills the
 * title, image path, HTML content, date and count fields, and bindHandler, running on the main
 * thread, copies them into the views. The worker writes these fields before it sends the message,
 * so the handler sees the finished parse. Analytics session calls are paired in onResume and
 * onPause.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.AsynImageLoader;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;

/**
 * @描述 新闻详情
 */
public class NewsDetail extends Activity {
	String id;

	private ProgressDialog pDialog;
	private String baseUrl;
	private ImageView newsdetail_back;
	private TextView newsdetail_title;
	private TextView newsdetail_count;
	private TextView newsdetail_time;
	private ImageView news_img;
	private WebView newsdetail_content;
	String title;
	String imgurl;
	String content ;
	String time ;
	String count ;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window features are requested before setContentView, as the platform requires.
		requestWindowFeature(Window.FEATURE_PROGRESS);//进度条
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsdetail);
		
		AppManager.getAppManager().addActivity(this);

		pDialog = new ProgressDialog(this);
		baseUrl = this.getResources().getString(R.string.baseUrl);

		newsdetail_back = (ImageView) findViewById(R.id.newsdetail_back);
		newsdetail_title = (TextView) findViewById(R.id.newsdetail_title);
		newsdetail_count = (TextView) findViewById(R.id.newsdetail_count);
		newsdetail_time = (TextView) findViewById(R.id.newsdetail_time);
		news_img = (ImageView) findViewById(R.id.news_img);
		newsdetail_content = (WebView) findViewById(R.id.newsdetail_content);
		
		Intent intent = this.getIntent();
		id = intent.getStringExtra("id");
		
		// 从上一个页面传过来的标题值
		String titleshow=intent.getStringExtra("titleshow");
		
		// The header keeps the layout's text when the caller sends no titleshow or an empty one.
		if (titleshow!=null && !titleshow.equalsIgnoreCase("")){
			TextView main_t=(TextView)findViewById(R.id.newsdetail_titlename);
			main_t.setText(titleshow);
		}

		newsdetail_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsDetail.this.finish();
			}
		});

		// Loading starts as soon as the views and id are in place.
		bindData();

	}

	private AsynImageLoader asynImageLoader = new AsynImageLoader();

	/**
	 * 初始化查询数据
	 * */
	private void bindData() {

		pDialog.setMessage("\u52A0\u8F7D\u4E2D");
		pDialog.show();
		Thread thread = new Thread() {

			public void run() {
				String strResult = HttpDownloader.download(baseUrl
						+ "article.php?id=" + id);
				// Parse errors are caught and printed, leaving the unread fields null.
				parseJson(strResult);

				Message msg = new Message();
				// Handing off to bindHandler moves the view updates onto the main thread.
				bindHandler.sendMessage(msg);
				if ((pDialog != null) && pDialog.isShowing())
					pDialog.dismiss();
			}
		};
		thread.start();

	}

	/**
	 * 解析json
	 * 
	 * @param strResult
	 */
	private void parseJson(String strResult) {
		JsonReader reader = new JsonReader(new StringReader(strResult));
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("title")) { 
					title = reader.nextString();
				} else if (tagName.equals("file")) {
					imgurl = reader.nextString();
				} else if (tagName.equals("content")) {
					content = reader.nextString();
				} else if (tagName.equals("adddate")) {
					time = reader.nextString();
				} else if (tagName.equals("count")) {
					count = reader.nextString();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	private Handler bindHandler = new Handler() {

		public void handleMessage(Message msg) {
			// no article body: the download or its parsing failed
			if (content == null) {
				Toast.makeText(NewsDetail.this, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			newsdetail_title.setText(title);
			newsdetail_time.setText(time);
			// The read count is shown only when it is neither "0" nor empty; for example, "25"
			// shows 阅读(25).
			if(!"0".equals(count)&&!"".equals(count)){
				newsdetail_count.setText("阅读("+count+")");
			}
          // A missing or empty file path hides the image. Otherwise the image is loaded
          // asynchronously from baseUrl plus the path, with a placeholder meanwhile.
          if(imgurl == null || imgurl.equals("")){
            	news_img.setVisibility(View.GONE);	
            }else {
            	asynImageLoader.showImageAsyn(news_img, baseUrl + imgurl, R.drawable.imgloading);
            }
			// Content is rendered as HTML in UTF-8 with no base URL.
			newsdetail_content.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

		}

	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
