/*
 * Shows a paged list of items from the "xinren" category endpoint and opens an item's detail
 * screen when it is tapped. bindData downloads page p on a worker thread, and parse appends the
 * rows to the shared list and updates p and tp. bindHandler then adds the footer, builds the
 * adapter and wires the clicks on the UI thread. When the last row is visible and p<tp, onScroll
 * fetches the next page, parses it on the UI thread, and handler refreshes the adapter and removes
 * the footer on the last page. Opened ids are kept as a comma-joined string in shared data
 * "XinRen"/"id", and that decides whether a title lands in title1 or title2.
 */
package com.example.shenghuo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.util.DateTimeUtil;
import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.NewsDetail;
import com.example.xiaoyuantong.R;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XinRen extends Activity implements AbsListView.OnScrollListener{
	private ProgressDialog pDialog;
	private ListView listView;
	private ImageView employment_back;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	/**
	 * p is the last page loaded and tp the total page count; parse overwrites both from the
	 * response's "p" and "tp" fields, and starting both at 1 makes the first request ask for page
	 * 1.
	 */
	int p=1,tp=1;
	private String url,innerId,yxname,history;
	SimpleAdapter adapter;
	List<Map<String, Object>> list;
	/**
	 * Compared with DateTimeUtil.getDateCha of an item's adddate: a larger result gets the
	 * onepoint icon, anything else the newmessage icon.
	 */
	private long dateChazhi = 432000000;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 进度条子项生成时的参数
	private LinearLayout.LayoutParams fLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);// 进度条子项textview生成时的参数
	/**
	 * While false, titles get the item's "col" value as a 【】 prefix; it is set false in onCreate
	 * and nothing shown sets it again.
	 */
	private boolean bflag;// 标题控制标志
	private String globalflag;
	private String baseUrl;
	Map<String, Object> map = new HashMap<String, Object>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comuse_titlecanchange);
		baseUrl=getResources().getString(R.string.baseUrl);
		AppManager.getAppManager().addActivity(this);
		// The page number is appended directly, so page 2 is requested as url+2.
		url=baseUrl+"category.php?name=xinren&p=";
		globalflag = XytUtil.getShareData("globalparam", "yuanxi", "", XinRen.this);
		pDialog = new ProgressDialog(this);
		listView = (ListView) findViewById(R.id.dongtai_show);
		employment_back = (ImageView) findViewById(R.id.titlecanchange_back);
		employment_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XinRen.this.finish();
			}
		});
		View total_t=findViewById(R.id.titlecanchange_total_ll);
		total_t.setVisibility(View.GONE);
		TextView titleShow=(TextView) findViewById(R.id.titlename_titlecanchange);
		titleShow.setText("新人看过来");
		ImageView downPic=(ImageView) findViewById(R.id.prompt_change_titlecanchange);
		downPic.setVisibility(View.GONE);
		bflag=false;
		// The list has to exist before bindData, because its worker thread appends to it through
		// parse.
		list = new ArrayList<Map<String, Object>>();
		bindData();
		// Until the first page is parsed, p and tp are both 1, so onScroll starts no load.
		listView.setOnScrollListener(this);
	}

	// 解析json
	@SuppressWarnings("unchecked")
	private void parseJson(String jsonStr) {
		JsonReader reader = new JsonReader(new StringReader(jsonStr));
		parse(reader);
	}

	/**
	 * Walks the top-level object. Each element of "list" becomes one row map, "p" and "tp" update
	 * the page fields, and any other key is skipped. On any exception parsing stops and the trace
	 * is printed. Rows added before the failure stay in the list, but the row being read is
	 * dropped, because it is added only after its object closes.
	 */
	private void parse(JsonReader reader) {
		Map<String, Object> map;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("list")) {
					reader.beginArray();
					while (reader.hasNext()) {
						map = new HashMap<String, Object>();
						reader.beginObject();
						while (reader.hasNext()) {
							String title = reader.nextName();
							if (title.equals("id")) {
								// innerId and yxname are fields read later by the title branch, so
								// an item whose "title" comes before its "id" or "col" uses the
								// previous item's values.
								innerId=reader.nextString();
								map.put("id", innerId);
							} else if (title.equals("col")) {
								yxname=reader.nextString();
							} else if (title.equals("title")) {
								String tit=reader.nextString();
								// The comma-joined history of opened ids, as written by the click
								// handler.
								history=XytUtil.getShareData("XinRen", "id", "", XinRen.this); 
								if(bflag){
									// An id that was already opened puts the title in title2 and
									// leaves title1 empty. continue moves on to the next field, so
									// the unopened branch below is not applied.
									if(XytUtil.hisExist(innerId, history)){
										map.put("title2", tit);
										map.put("title1", "");
										continue;
									}
									map.put("title1", tit);
									map.put("title2", "");
								}else{
									if(XytUtil.hisExist(innerId, history)){
										// For example, col "A" and title "B" give "【A】B".
										map.put("title2", "【"+yxname+"】"+tit);
										map.put("title1", "");
										continue;
									}
									map.put("title1", "【"+yxname+"】"+tit);
									map.put("title2", "");
								}
							} else if (title.equals("adddate")) {
								String addate=reader.nextString();
								map.put("adddate", addate);
								long cha=DateTimeUtil.getDateCha(addate);
								if(cha>dateChazhi){
									map.put("img", R.drawable.onepoint);
								}else{
									map.put("img", R.drawable.newmessage);
								}
							} else {
								reader.skipValue();
							}
						}
						reader.endObject();
						list.add(map);
					}
					reader.endArray();
				} else if (tagName.equals("p")) {
					p = reader.nextInt();
				} else if (tagName.equals("tp")) {
					tp = reader.nextInt();
				} else {
					reader.skipValue();
				}

			}
			reader.endObject();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the dialog, then downloads and parses page p off the UI thread. The empty message
	 * makes bindHandler build the adapter only after the list is filled.
	 */
	private void bindData() {
		pDialog.setMessage("加载中");
		pDialog.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				String jsonstr = HttpDownloader.download(url+p);
				parseJson(jsonstr);
				Message m = new Message();
				bindHandler.sendMessage(m);
				if ((pDialog != null)|| pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		};
		thread.start();
	}

	@SuppressWarnings("unchecked")
	private Handler bindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// init comes first so that the footer is attached before setAdapter, which older
			// ListView versions require.
			init();
			adapter = new SimpleAdapter(XinRen.this, list,R.layout.newslist, new String[] { "img", "adddate","title1","title2"},
					new int[] { R.id.news_newmessage,R.id.news_time, R.id.news_title,R.id.news_title2});
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(view==loadingLayout){
						return;// the loading footer is no row
					}
					// Appends the tapped id to the stored history unless it is already there, so
					// "3" becomes "3,7" after opening 7; an empty history stores the id alone.
					String hisold=XytUtil.getShareData("XinRen", "id", "", XinRen.this); 
					// position indexes list directly; this works because there is no header and
					// the footer row was rejected above.
					String id_=(String)((HashMap<String, Object>)list.get(position)).get("id");
					if(!XytUtil.hisExist(id_, hisold)){
						if(hisold.equalsIgnoreCase("")){
							XytUtil.setShareData("XinRen", "id", id_, XinRen.this); 
					    }else{
							XytUtil.setShareData("XinRen", "id", hisold+","+id_, XinRen.this); 
					    }
					}
					TextView t1=(TextView) view.findViewById(R.id.news_title);
					// Grays the title at once; the stored history puts it in title2 when the list
					// is next parsed.
					t1.setTextColor(Color.GRAY);
					Intent intent = new Intent();
					intent.putExtra("id", id_);
					intent.putExtra("from_where", "activity");
					intent.putExtra("titleshow", XytUtil.getDetailTitle("XinRen"));
					intent.setClass(XinRen.this, NewsDetail.class);
					startActivity(intent);

				}
			});
			// When the first page is already the last one, no further loads happen, so the footer
			// goes here.
			if (tp == p) {
				listView.removeFooterView(loadingLayout);
			}
		}
	};

	/**
	 * 当滚动到底部的时候显示进度条
	 */
	private void init() {
		// Builds a footer holding a spinner and "加载中..." text; it is attached only while more
		// pages remain.
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(15, 15, 15, 15);

		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);

		TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		// bindHandler calls this once the first page is parsed, so p and tp are the server's.
		if (p<tp) {
			layout.addView(textView, fLayoutParams);
			layout.setGravity(Gravity.CENTER);
			loadingLayout = new LinearLayout(this);
			loadingLayout.addView(layout, mLayoutParams);
			loadingLayout.setGravity(Gravity.CENTER);
			listView.addFooterView(loadingLayout);
		}
	}

	private Thread mThread;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//最后一项可见，也就是全部可见，firstVisibleItem+visibleItemCount==totalItemCount
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if(p<tp){
				// Allows at most one page load at a time; scroll events that arrive during a load
				// are ignored.
				if (mThread == null || !mThread.isAlive()) {
					// 首先要判断线程是否为空或者未开启
					// the page this load asks for; p changes only on the UI thread
					final int next=p+1;
					mThread = new Thread() {
						@Override
						public void run() {
							try {
								// Waits one second before requesting, which keeps the footer on
								// screen.
								Thread.sleep(1000);
								// p is advanced only when the page came and is still the next one,
								// so a failed one is asked again; parse may then replace it with
								// the server's value.
								String result = HttpDownloader.download(url+next);
								JsonReader reader = new JsonReader(new StringReader(result));
								// on the UI thread: the adapter's list may change only there
								runOnUiThread(new Runnable() {
									public void run() {
										if (p+1==next && !result.equals("")) {
											p=next;
											parse(reader);
										}
									}
								});
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sent even after a failure, so the footer check and refresh still
							// run. It is posted after the runOnUiThread runnable to the same main
							// looper, so it is handled after the parse.
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					};
					mThread.start();
				}
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Once the last page has been merged, the footer is removed; notifyDataSetChanged
				// then shows the appended rows.
				if (tp == p) {
					listView.removeFooterView(loadingLayout);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reports the session resume to the Umeng analytics SDK, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Builds a category URL from a numeric flag and a type; a non-numeric flag throws
	 * NumberFormatException. For example, flag "2" with type "x" gives
	 * baseUrl+"category.php?name=jiuye_sheji_x&p=". Flag 0 with a type other than "zhaopin" gets
	 * no "&p=" suffix, and flags outside 0–7 return just "category.php?name=".
	 */
	private String getUrl(String flag,String type){
		int i=Integer.parseInt(flag);
		String url=baseUrl+"category.php?name=";
		switch (i) {
		case 0:
			if(type.equals("zhaopin")){
				url=baseUrl+"category.php?name=jiuye&p=";
			}else{
				url=url+"jiuye_"+type;
			}
			break;
		case 1:
			url=url+"jiuye_jiangong_"+type+"&p=";
			break;
		case 2:
			url=url+"jiuye_sheji_"+type+"&p=";
			break;
		case 3:
			url=url+"jiuye_jingguan_"+type+"&p=";
			break;
		case 4:
			url=url+"jiuye_jidian_"+type+"&p=";
			break;
		case 5:
			url=url+"jiuye_shebei_"+type+"&p=";
			break;
		case 6:
			url=url+"jiuye_chuanmei_"+type+"&p=";
			break;
		case 7:
			url=url+"jiuye_kuangye_"+type+"&p=";
			break;
		default:
			break;
		}
		return url;
	}
}
