/*
 * Shows a paged list of FAQ entries fetched as JSON from the server, by category or by search
 * keyword, and opens a detail screen for a tapped entry. bindData downloads page p on a worker
 * thread. On the UI thread partJsonParse appends rows to list and sets p and tp, then bindHandler
 * builds a new SimpleAdapter over list, with a loading footer from init. onScroll fetches the next
 * page when the last row is visible, appends it to the same list and signals handler to refresh
 * the adapter. A category tap or a search resets p, tp and list, and the checks against the
 * captured list drop replies meant for a list that was replaced.
 */
package com.example.xiaoyuantong;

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
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.DateTimeUtil;
import com.example.util.XytUtil;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FAQActivity extends Activity implements AbsListView.OnScrollListener {
	private int num = 0;
	/**
	 * p is the page last loaded and tp is the total page count. Both are overwritten whenever
	 * the response carries "p" or "tp" keys.
	 */
	int p = 1, tp = 1;
	/**
	 * 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, compared in partJsonParse with the age from
	 * DateTimeUtil.getDateCha to choose the row icon.
	 */
	private long dateChazhi = 3 * 24 * 60 * 60 * 1000;// 设置日期差值为3天
	private TextView faq_xuexi, faq_jiuye, faq_dangtuan, faq_qita,
			faq_shenghuo, title;
	private TextView xuexiSelected, shenghuoSelected, jiuyeSelected,
			dangtuanSelected, qitaSelected;
	SimpleAdapter adapter;
	private ListView listView;
	/**
	 * url is a prefix ending in "&p=", and the page number is appended at request time, e.g.
	 * baseurl + "category.php?name=xuexi&p=" + 2.
	 */
	String url, addtime;
	private Thread mThread;
	private ProgressDialog pDialog;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams fLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	// 存放列表项的List列表
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LinearLayout parentSubItem, loadingLayout, searchLL;
	private ProgressBar progressBar;
	private ImageView faq_back;
	private EditText faq_search_content;
	private ImageView faq_search2;
	/**
	 * Set to View.VISIBLE and View.GONE in onCreate.
	 */
	private int visual, gone;
	String baseurl;
	/**
	 * innerId holds the id read last in partJsonParse, so a row's title is checked against history
	 * only when "id" comes before "title" in its object.
	 */
	private String history, innerId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comuse);
		title = (TextView) findViewById(R.id.title_tv);
		title.setText(XytUtil.getDetailTitle("FAQActivity"));
		parentSubItem = (LinearLayout) findViewById(R.id.subitem_parent_ll);
		parentSubItem.setVisibility(visual);
		searchLL = (LinearLayout) findViewById(R.id.search_ll);
		searchLL.setVisibility(visual);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		AppManager.getAppManager().addActivity(this);
		visual = View.VISIBLE;
		gone = View.GONE;
		XytUtil.connectNetwork(FAQActivity.this);
		baseurl = getResources().getString(R.string.baseUrl);
		// The screen opens on the xuexi category.
		url = baseurl + "category.php?name=xuexi&p=";
		pDialog = new ProgressDialog(this);
		listView = (ListView) findViewById(R.id.faq_list);
		faq_back = (ImageView) findViewById(R.id.comuse_back);
		faq_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// subitems_selected
		xuexiSelected = (TextView) findViewById(R.id.firstsubitem_selected);
		shenghuoSelected = (TextView) findViewById(R.id.secondsubitem_selected);
		jiuyeSelected = (TextView) findViewById(R.id.thirdsubitem_selected);
		dangtuanSelected = (TextView) findViewById(R.id.fourthsubitem_selected);
		qitaSelected = (TextView) findViewById(R.id.fifthsubitem_selected);

		faq_xuexi = (TextView) findViewById(R.id.firstsubitem_name);
		faq_xuexi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xuexiSelected.setVisibility(visual);
				shenghuoSelected.setVisibility(gone);
				jiuyeSelected.setVisibility(gone);
				dangtuanSelected.setVisibility(gone);
				qitaSelected.setVisibility(gone);
				// Resetting p and tp to 1 and swapping in a new list restarts paging from page 1
				// for the chosen category, and the new list object makes any reply still pending
				// for the old one fail its identity check.
				p = 1;
				tp = 1;
				list = new ArrayList<Map<String, Object>>();
				url = baseurl + "category.php?name=xuexi&p=";
				bindData();
			}
		});
		faq_shenghuo = (TextView) findViewById(R.id.secondsubitem_name);
		faq_shenghuo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				xuexiSelected.setVisibility(gone);
				shenghuoSelected.setVisibility(visual);
				jiuyeSelected.setVisibility(gone);
				dangtuanSelected.setVisibility(gone);
				qitaSelected.setVisibility(gone);
				p = 1;
				tp = 1;
				list = new ArrayList<Map<String, Object>>();
				url = baseurl + "category.php?name=shenghuo&p=";
				bindData();
			}
		});
		faq_jiuye = (TextView) findViewById(R.id.thirdsubitem_name);
		faq_jiuye.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				xuexiSelected.setVisibility(gone);
				shenghuoSelected.setVisibility(gone);
				jiuyeSelected.setVisibility(visual);
				dangtuanSelected.setVisibility(gone);
				qitaSelected.setVisibility(gone);
				p = 1;
				tp = 1;
				list = new ArrayList<Map<String, Object>>();
				url = baseurl + "category.php?name=faq_jiuye&p=";
				bindData();
			}
		});
		faq_dangtuan = (TextView) findViewById(R.id.fourthsubitem_name);
		faq_dangtuan.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				xuexiSelected.setVisibility(gone);
				shenghuoSelected.setVisibility(gone);
				jiuyeSelected.setVisibility(gone);
				dangtuanSelected.setVisibility(visual);
				qitaSelected.setVisibility(gone);
				p = 1;
				tp = 1;
				list = new ArrayList<Map<String, Object>>();
				url = baseurl + "category.php?name=faq_dangtuan&p=";
				bindData();
			}
		});
		faq_qita = (TextView) findViewById(R.id.fifthsubitem_name);
		faq_qita.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				xuexiSelected.setVisibility(gone);
				shenghuoSelected.setVisibility(gone);
				jiuyeSelected.setVisibility(gone);
				dangtuanSelected.setVisibility(gone);
				qitaSelected.setVisibility(visual);
				p = 1;
				tp = 1;
				list = new ArrayList<Map<String, Object>>();
				url = baseurl + "category.php?name=faq_qita&p=";
				bindData();
			}
		});
		faq_search_content = (EditText) findViewById(R.id.faq_search_content);
		faq_search2 = (ImageView) findViewById(R.id.faq_search2);
		faq_search2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				list = new ArrayList<Map<String, Object>>();
				p = 1;
				tp = 1;
				// The typed text is URL-encoded with the platform default charset, so "a b"
				// becomes "a+b", and the page number is appended later, as for categories.
				url = baseurl
						+ "search.php?name=faq&key="
						+ URLEncoder.encode(faq_search_content.getText()
								.toString()) + "&p=";
				bindData();
			}
		});
		// First load, for xuexi. The scroll listener is attached after it, so paging only starts
		// once a list is shown.
		bindData();
		listView.setOnScrollListener(this);
	}

	private void bindData() {
		// When offline, only a toast appears, and p, tp and list stay as they were.
		if (!XytUtil.ConnectNetwork(FAQActivity.this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			pDialog.setMessage("加载中");
			pDialog.show();
			// The download runs off the main thread. The parse and views then run on it, through
			// bindHandler, which runs on the thread that created it.
			final List<Map<String, Object>> shown = list;
			Thread thread = new Thread() {
				public void run() {
					// The request is url + p, e.g. "...&p=1" for a fresh category.
					String json = HttpDownloader.download(url + p);
					// on the UI thread: the adapter's list may change only there; a later tap
					// has its own list, and this reply is not its
					runOnUiThread(new Runnable() {
						public void run() {
							if (shown == list) {
								parseJson(json);
								Message msg = new Message();
								// The handler runs on the main thread after this runnable returns,
								// so the adapter is built from the fully parsed list.
								bindHandler.sendMessage(msg);
							}
						}
					});
					if (pDialog != null || pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
			};
			thread.start();
		}
	}

	private void parseJson(String jsonString) {
		JsonReader reader = new JsonReader(new StringReader(jsonString));
		partJsonParse(reader);
	}

	/**
	 * 绑定list适配数据源
	 */
	private Handler bindHandler = new Handler() {
		public void handleMessage(Message msg) {
			// init runs before setAdapter, because on older Android releases a footer can only be
			// added before the adapter is set.
			init();
			// The from-keys map in order onto the to-ids: img to faq_image, adddate to faq_time,
			// title1 to faq_title, title2 to faq_title2.
			adapter = new SimpleAdapter(FAQActivity.this, list,
					R.layout.comuse_list, new String[] { "img", "adddate",
							"title1", "title2" }, new int[] { R.id.faq_image,
							R.id.faq_time, R.id.faq_title, R.id.faq_title2 });
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.TRANSPARENT);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the loading footer is no row
					if (XytUtil.ConnectNetwork(FAQActivity.this) && view != loadingLayout) {
						// The history is "" when no id has been stored yet.
						String hisold = XytUtil.getShareData("FAQActivity",
								"id", "", FAQActivity.this);
						// The tapped row's id is appended to the comma-separated history under
						// "FAQActivity"/"id". parseJson uses that history to place the title in
						// title2 instead of title1. The row is the tapped adapter's: after a
						// category tap list is already the new one's.
						String hisnew = (String) ((Map<?, ?>) parent
								.getItemAtPosition(position)).get("id");
						// flag为false，说明新闻历史表里没有找到
						boolean flag = XytUtil.hisExist(hisnew, hisold);

						if (!flag) {
							// The first id is stored without a leading comma, so "" becomes "12"
							// and then "12" becomes "12,15". Ids already present are not added
							// again.
							if (hisold.equalsIgnoreCase("")) {
								XytUtil.setShareData("FAQActivity", "id",
										hisnew, FAQActivity.this);
							} else {
								XytUtil.setShareData("FAQActivity", "id",
										hisold + "," + hisnew,
										FAQActivity.this);
							}
						}
						TextView tv1 = (TextView) view
								.findViewById(R.id.faq_title);
						// Greys the tapped title at once, before any reparse moves it to title2.
						tv1.setTextColor(android.graphics.Color.GRAY);
						Intent intent = new Intent();
						// NewsDetail receives the row's id and the same screen title.
						intent.putExtra("id", hisnew);
						intent.putExtra("titleshow",
								XytUtil.getDetailTitle("FAQActivity"));
						intent.setClass(FAQActivity.this, NewsDetail.class);
						startActivity(intent);
					}
				}
			});
			// 已到最后一页时移除底部的加载提示
			if (tp == p) {
				listView.removeFooterView(loadingLayout);
			}
		}
	};
	// 滚动到底部加载下一页时用的handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// what == 1 is the only message, and onScroll's thread sends it after every
				// attempt, whether or not a page was added.
				switch (msg.what) {
				case 1:
					if (tp == p) {
						listView.removeFooterView(loadingLayout);
					}
					// This refresh shows the new rows because partJsonParse appended them to the
					// same list object the adapter holds.
					adapter.notifyDataSetChanged();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 初始化加载列表
	private void init() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// Padding is in pixels.
		layout.setPadding(15, 15, 15, 15);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView loadedit = new TextView(this);
		loadedit.setText("加载中...");
		loadedit.setGravity(Gravity.CENTER_VERTICAL);
		// bindHandler calls this once the page is parsed. The "加载中..." footer is only added
		// while pages remain, that is, while p < tp.
		if (p < tp) {
			layout.addView(loadedit, fLayoutParams);
			layout.setGravity(Gravity.CENTER);
			// the footer of the list shown before goes, or nothing could remove it later
			listView.removeFooterView(loadingLayout);
			loadingLayout = new LinearLayout(this);
			loadingLayout.addView(layout, mLayoutParams);
			loadingLayout.setGravity(Gravity.CENTER);
			listView.addFooterView(loadingLayout);
		}
	}

	/**
	 * 这里改变可视列表的第一条数据索引值和可视列表长度的总和，来与数据总和比较
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// totalItemCount counts the footer, so this fires once the footer row is in view, e.g.
		// first 0 + visible 10 == total 10.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			boolean b = XytUtil.ConnectNetwork(FAQActivity.this);
			if (b && p < tp) {
				// Only one page load runs at a time, and scroll events during the running load
				// start nothing new.
				if (mThread == null || !mThread.isAlive()) {
					// the list this load is for and the page it asks for; p and list change only
					// on the UI thread
					final List<Map<String, Object>> shown = list;
					final int next = p + 1;
					mThread = new Thread() {
						public void run() {
							try {
								Thread.sleep(1000);
								// p is advanced, on the UI thread, only when the next page came
								// and is still the next one of the list shown, so a failed page
								// is asked again. If the response carries "p", partJsonParse then
								// overwrites it with the server's value.
								String jsonString2 = HttpDownloader
										.download(url + next);
								JsonReader reader2 = new JsonReader(
										new StringReader(jsonString2));
								// on the UI thread: the adapter's list may change only there
								runOnUiThread(new Runnable() {
									public void run() {
										// Example: with p = 2 the thread asked for next = 3. If a
										// category tap replaced list, another load already
										// advanced p, or the reply is empty, the page is dropped.
										if (shown == list && p + 1 == next && !jsonString2.equals("")) {
											p = next;
											partJsonParse(reader2);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sent even after an exception, so the handler still refreshes and
							// rechecks the footer.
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

	// 不需要更改，这里不用计算
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * json的解析过程
	 * 
	 * @param reader
	 */
	private void partJsonParse(JsonReader reader) {
		// Expects an object with a "list" array of entries holding id, title and adddate, plus
		// integer "p" and "tp" keys, and skips every other key. Rows are appended to the field
		// list. On malformed input the exception is printed, the rows parsed before it stay in
		// list, and the half-read row is not added.
		String title;
		Map<String, Object> map;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String tagName = reader.nextName();
				if (tagName.equals("list")) {
					// 开始解析列表内容
					reader.beginArray();
					while (reader.hasNext()) {
						map = new HashMap<String, Object>();
						// 开始解析array中的内容
						reader.beginObject();
						while (reader.hasNext()) {
							// 开始解析object中的内容，也就是内部的键值对
							String tag = reader.nextName();
							if (tag.equals("id")) {
								innerId = reader.nextString();
								map.put("id", innerId);
							} else if (tag.equals("title")) {
								title = reader.nextString();
								// History is reread for every title, so ids stored by taps appear
								// on the next parse.
								history = XytUtil.getShareData("FAQActivity",
										"id", "", FAQActivity.this);
								// flag为true，说明新闻历史表里找到了相应的新闻
								boolean flag = XytUtil.hisExist(innerId,
										history);
								// The other title key is set to "" so both TextViews of the row
								// are always bound.
								if (flag) {
									map.put("title2", title);
									map.put("title1", "");
								} else {
									map.put("title1", title);
									map.put("title2", "");
								}
							} else if (tag.equals("adddate")) {
								addtime = reader.nextString();
								map.put("adddate", "发布时间:" + addtime);
								// 得到发表时间与系统当前时间的差值
								long datasource = DateTimeUtil
										.getDateCha(addtime);
								// 判断这个差值如果大于3天，说明不是新文章
								if (datasource > dateChazhi) {
									map.put("img", R.drawable.onepoint);
								} else {
									map.put("img", R.drawable.newmessage);
								}
							} else {// 处理所有没有想要的值
								reader.skipValue();
							}
						}
						reader.endObject();
						list.add(map);
					}
					reader.endArray();
				} else if (tagName.equals("p")) {
					// The server's page values overwrite the local ones, and removing the footer
					// depends on them being equal on the last page.
					p = reader.nextInt();
				} else if (tagName.equals("tp")) {
					tp = reader.nextInt();
				} else {// 处理所有没有想要的值
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 友盟统计
	public void onResume() {
		super.onResume();
		// Analytics calls paired with onPause for each visible period.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
