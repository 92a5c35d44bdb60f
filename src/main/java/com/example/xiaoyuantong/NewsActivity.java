/*
 * Shows a paged list of news items, either for a chosen college or for a fixed news feed, fetched
 * as JSON over HTTP, and opens a detail screen when an item is tapped. onCreate wires up the two
 * tab labels and a college picker dialog. Each choice resets p, tp and list, rebuilds url, then
 * calls bindData. bindData downloads page p on a worker thread, parse fills list, and bindHandler
 * attaches a fresh SimpleAdapter on the main thread. Reaching the end of the list makes onScroll
 * fetch page p+1 into the same list and signal handler to refresh. The parsed p and tp decide
 * whether the loading footer built by init stays.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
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
import android.widget.Toast;

import com.example.util.DateTimeUtil;
import com.example.util.XytUtil;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsActivity extends Activity implements AbsListView.OnScrollListener {
	private ProgressDialog pDialog;
	String baseurl;
	/**
	 * Age window that parse uses to pick the row icon: 3 days in milliseconds, 3*24*60*60*1000 =
	 * 259,200,000, which fits in int arithmetic. parseJson overwrites it with the window each full
	 * load passes in.
	 */
	private long dateChazhi = 3 * 24 * 60 * 60 * 1000;
	/**
	 * Rows behind the adapter. Every tab or college change replaces it with a new list, and
	 * pending loads compare against the instance they started with.
	 */
	List<Map<String, Object>> list;
	SimpleAdapter adapter;
	private int iInt = 0;
	/**
	 * Id of the item currently being parsed. parse reads it when the title arrives, so within an
	 * item the id key must come before title.
	 */
	private String innerId = "";
	/**
	 * Comma-separated history of clicked ids, reread for each title in parse.
	 */
	private String history = "";
	private ListView listView;
	String url;
	/**
	 * Current page and total pages. Both are reset to 1 before each new load and then overwritten
	 * from the reply's p and tp keys; while p < tp another page can be fetched.
	 */
	int p = 1;
	int tp = 1;
	private LinearLayout loadingLayout;
	private ProgressBar progressBar;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams fLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * True while the news tab (fixed xid 100) is active, so a college pick reloads that feed
	 * instead of the college one.
	 */
	private boolean flag = false;
	private TextView dongtai_news, dongtai_activity;
	private ImageView dongtai_back;
	private TextView title;
	private LinearLayout titleLL;
	private String globalflag;
	private TextView dongtaiSelected;
	private TextView newsSelected;
	private String strFlag;
	private int visibility;
	private int gone;
	private  int iFlag=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView; the layout carries its own title row.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comuse_titlecanchange);
		
		AppManager.getAppManager().addActivity(this);
		
         iFlag=iFlag+1;
         
		strFlag = XytUtil.getShareData("globalparam", "title_change", "", this); // 从globalparam文件中获取title的值，标记是否点击新闻和活动
		visibility = View.VISIBLE;
		gone = View.GONE;

		dongtaiSelected = (TextView) findViewById(R.id.firstsubitem_selected_titlecanchange); // 活动的颜色凸显出来
		newsSelected = (TextView) findViewById(R.id.secondsubitem_selected_titlecanchage);
		pDialog = new ProgressDialog(this);
		baseurl = this.getResources().getString(R.string.baseUrl);

		globalflag = XytUtil.getShareData("globalparam", "yuanxi", "", this); // 全局变量，定义的院系

		// An empty stored index is treated as the first college; see getUrl.
		url = getUrl(globalflag);

		listView = (ListView) findViewById(R.id.dongtai_show);

		dongtai_back = (ImageView) findViewById(R.id.titlecanchange_back);
		dongtai_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 校园新闻
		dongtai_news = (TextView) findViewById(R.id.secondsubitem_tv_titlecanchange);
		dongtai_news.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				strFlag = XytUtil.getShareData("globalparam", "title_change",
						"", NewsActivity.this); // 从globalparam文件中获取title的值，标记是否点击新闻和活动
				// Only "0", which is written when a college is picked in the dialog, allows
				// switching tabs; otherwise the user is asked to pick one first.
				if (strFlag.equals("0")) {
					dongtaiSelected.setVisibility(gone);
					newsSelected.setVisibility(visibility);

					flag = true;
					list = new ArrayList<Map<String, Object>>();
					p = 1;
					tp = 1;
					// The news tab uses a 3-day window for the new-item icon.
					long dateChazhi = 3 * 24 * 60 * 60 * 1000;

					url = baseurl + "category.php?name=news&xid=" + "100"
							+ "&p=";

					// bindData must come after the list, page and url reset, because its worker
					// reads url and p and appends into list. init adds a footer only if p < tp at
					// that moment.
					bindData(dateChazhi);
					init();

				} else {
					Toast.makeText(NewsActivity.this, "请先在上方选择学院", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 校园活动
		dongtai_activity = (TextView) findViewById(R.id.firstsubitem_tv_titlecanchange);
		dongtai_activity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				strFlag = XytUtil.getShareData("globalparam", "title_change",
						"", NewsActivity.this); // 从globalparam文件中获取title的值，标记是否点击新闻和活动
				if (strFlag.equals("0")) {
					dongtaiSelected.setVisibility(visibility);
					newsSelected.setVisibility(gone);
					flag = false;
					p = 1;
					tp = 1;
					url = getUrl(globalflag);
					list = new ArrayList<Map<String, Object>>();

					// The activity tab uses 5 days, 432,000,000 ms, which still fits in int.
					long dateChazhi = 5 * 24 * 60 * 60 * 1000;
					bindData(dateChazhi);
					init();
				} else {
					Toast.makeText(NewsActivity.this, "请先在上方选择学院", Toast.LENGTH_SHORT).show();
				}

			}
		});

		title = (TextView) findViewById(R.id.titlename_titlecanchange);
		// The dialog's item index is stored as the college index, so the order of these names must
		// line up with getUrl's cases.
		final String xueyuan[] = XytUtil.getYuanxiName();

		titleLL = (LinearLayout) findViewById(R.id.title_ll_titlecanchange);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("[校园动态]请选择院系")
				.setItems(xueyuan, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						title.setText(xueyuan[which]);
						XytUtil.setShareData("globalparam", "yuanxi", which
								+ "", NewsActivity.this);
						XytUtil.setShareData("globalparam", "title_change",
								"0", NewsActivity.this); // 标记已选择院系
						// The stored index is reused later by the activity tab and by onResume.
						globalflag = which + "";
						
						if (flag == true) {
							

							p = 1;
							tp = 1;

							url = baseurl + "category.php?name=news&xid="
									+ "100" + "&p=";

							list = new ArrayList<Map<String, Object>>();
							long dateChazhi = 3 * 24 * 60 * 60 * 1000;
							bindData(dateChazhi);
							init();
						}

						else {
							p = 1;
							tp = 1;
							url = getUrl(globalflag);

							list = new ArrayList<Map<String, Object>>();
							long dateChazhi = 5 * 24 * 60 * 60 * 1000;
							bindData(dateChazhi);
							init();
						}
						// Scroll paging is attached here as well, because with no college picked
						// at start the listener is not set in onCreate.
						listView.setOnScrollListener(NewsActivity.this);
					}
				});
		titleLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.show();

			}
		});

		// With a college already picked, the college feed loads at once with the 3-day default.
		// Otherwise the picker opens, and picking an item starts the load.
		if (strFlag.equals("0")) {
			list = new ArrayList<Map<String, Object>>();
			bindData(dateChazhi);
			init();
			listView.setOnScrollListener(this);
		}
		else{
			builder.show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		String titleYXname = XytUtil.getYuanxiName(globalflag);
		
		
		strFlag = XytUtil.getShareData("globalparam", "title_change", "",
				this); // 从globalparam文件中获取title的值，标记是否点击新闻和活动
		// The title is taken from the stored index only after a college has been picked.
		if (strFlag.equals("0")) {
			
			title.setText(titleYXname);
		}

	}

	/**
	 * 初始化查询数据
	 * 
	 * @param dateChazhi
	 * */
	private void bindData(long dateChazhi) {
		// With no network no request is sent, and p, tp and list stay as the caller reset them.
		if (!XytUtil.ConnectNetwork(this)) {
			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		pDialog.setMessage("\u52A0\u8F7D\u4E2D");
		pDialog.show();
		// Captures the list that this load belongs to.
		final List<Map<String, Object>> mine = list;
		Thread thread = new Thread() {

			public void run() {

				// Fetches page p of the current url; for example, a url ending in "&p=" with p = 1
				// requests "...&p=1".
				String strResult = HttpDownloader.download(url + p);
				// a tab or college chosen meanwhile has its own list and load: this reply is not for it
				if (list == mine) {
					parseJson(strResult, dateChazhi);

					Message msg = new Message();
					// bindHandler runs on the main thread, where the adapter is built.
					bindHandler.sendMessage(msg);
				}
				if ((pDialog != null) || pDialog.isShowing())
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
	private void parseJson(String strResult, long dateChazhi) {
		JsonReader reader = new JsonReader(new StringReader(strResult));
		// Kept in the field because parse also handles scroll pages, which reuse the last window.
		this.dateChazhi = dateChazhi;
		parse(reader);
	}

	/**
	 * Maps college index 0..7 to xid 1..8; for example, "3" gives baseurl +
	 * "category.php?name=news&xid=4&p=". An empty flag counts as 0. An index outside 0..7 leaves
	 * the prefix with no id or page parameter, and a non-numeric flag makes parseInt throw
	 * NumberFormatException.
	 */
	private String getUrl(String flag) {
		int flag2;
		flag2 = Integer.parseInt(flag.equals("") ? "0" : flag);
		actUrl = baseurl + "category.php?name=news&xid=";
		switch (flag2) {
		case 0:
			actUrl = actUrl + "1" + "&p=";
			break;
		case 1:
			actUrl = actUrl + "2" + "&p=";
			break;
		case 2:
			actUrl = actUrl + "3" + "&p=";
			break;
		case 3:
			actUrl = actUrl + "4" + "&p=";
			break;
		case 4:
			actUrl = actUrl + "5" + "&p=";
			break;
		case 5:
			actUrl = actUrl + "6" + "&p=";
			break;
		case 6:
			actUrl = actUrl + "7" + "&p=";
			break;
		case 7:
			actUrl = actUrl + "8" + "&p=";
			break;
		default:
			break;
		}
		return actUrl;

	}

	String actUrl;

	/**
	 * 初始化可视组件
	 */
	private void init() {

		// Footer row with a spinner and a text label, rebuilt on every call.
		LinearLayout tLinearLayout = new LinearLayout(this);
		tLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		tLinearLayout.setPadding(15, 15, 15, 15);

		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);

		tLinearLayout.addView(progressBar, mLayoutParams);
		TextView textTextView = new TextView(this);
		textTextView.setText("加载中...");
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		textTextView.setGravity(Gravity.CENTER_VERTICAL);
		// Adds the footer only while more pages remain. The old footer is removed first so that
		// repeated calls do not stack footers.
		if(p<tp){
		tLinearLayout.addView(textTextView, fLayoutParams);

		tLinearLayout.setGravity(Gravity.CENTER);
		listView.removeFooterView(loadingLayout);
		loadingLayout = new LinearLayout(this);

		loadingLayout.addView(tLinearLayout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		listView.addFooterView(loadingLayout);
		}
	}

	private Thread mThread;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// The last row is visible, so the next page may be fetched.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (p >= tp)
				return;
			if (!XytUtil.ConnectNetwork(this))// 网络状态
				return;
			// Only one page fetch runs at a time.
			if (mThread != null && mThread.isAlive())// 加载线程是否存活
				return;
			final List<Map<String, Object>> pageList = list;
			mThread = new Thread() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						// the next page; parse sets p from the reply, so a page that fails is asked for again
						String strResult = HttpDownloader.download(url
								+ (p + 1));
						JsonReader reader = new JsonReader(
								new StringReader(strResult));
						// on the UI thread: the adapter's list may change only there; not after a
						// tab or college change, whose list is a new one
						runOnUiThread(new Runnable() {
							public void run() {
								if (list == pageList)
									parse(reader);
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}

					Message msg = new Message();
					msg.what = 1;
					// Sent even when the fetch fails, so the refresh and the footer check run
					// anyway.
					handler.sendMessage(msg);
				}
			};
			mThread.start();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The footer goes once the last page has been parsed; for example, with tp = 3, p
				// goes 1, 2, 3 and is then removed.
				if (p==tp)
					listView.removeFooterView(loadingLayout);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	private Handler bindHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A new adapter over the current list on each full load. Scroll pages append to the
			// same list and only notify.
			adapter = new SimpleAdapter(NewsActivity.this, list,
					R.layout.newslist, new String[] { "img", "adddate",
							"title1", "title2" }, new int[] {
							R.id.news_newmessage, R.id.news_time,
							R.id.news_title, R.id.news_title2 });
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.TRANSPARENT);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {

					// the loading footer is no row
					if (view != loadingLayout && XytUtil.ConnectNetwork(NewsActivity.this)) {

						// Rows are the HashMaps built in parse.
						HashMap<String, Object> item = (HashMap<String, Object>) parent
								.getItemAtPosition(position);

						String hisold = ""; // 获得历史点击过的新闻id的数组
						hisold = XytUtil.getShareData("clickedTogray", "id",
								"", NewsActivity.this);
						String id = (String) item.get("id");
						// The history is a comma-separated id string and each id is appended once,
						// e.g. "" becomes "12", then "12,15".
						if (!XytUtil.hisExist(id, hisold)) { // 如果这个id不存在那么就执行下面的语句
							if (hisold.equals("")) { // 如果id不存在，且是第一次
														// 没有点击过新闻，那么就赋值给key：id
								// 历史点击过的新闻,是""
								XytUtil.setShareData("clickedTogray", "id", id,
										NewsActivity.this);
							} else // 如果点击过新闻，这把新的id加入到hisold中。
								XytUtil.setShareData("clickedTogray", "id",
										hisold + "," + id, NewsActivity.this);
						}

						/* 实现点击后变颜色效果 */
						TextView titleTV = (TextView) view
								.findViewById(R.id.news_title);
						// Greys the tapped row at once; on later loads parse moves clicked titles
						// into title2.
						titleTV.setTextColor(Color.GRAY);

						Intent intent = new Intent();
						intent.putExtra("id", id);
						// NewsDetail reads "id" to fetch the article and "titleshow" for its
						// header.
						intent.putExtra("titleshow", XytUtil.getDetailTitle("NewsActivity"));

						intent.setClass(NewsActivity.this, NewsDetail.class);
						startActivity(intent);
					}
				}
			});
			listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {

				}
			});

			// A single-page reply (p = tp = 1) drops the footer here.
			if (p==tp)
				listView.removeFooterView(loadingLayout);

		}

	};

	/**
	 * Expects an object with a "list" array of item objects and integer "p" and "tp" keys; other
	 * keys are skipped. Each item becomes a HashMap appended to list, and keys missing from an
	 * item are simply absent from its map. An error stops the walk, but rows already appended
	 * stay.
	 */
	private void parse(JsonReader reader) {
		try {
			reader.beginObject();
			while (reader.hasNext()) { // 判断循环是否结束
				String tagName = reader.nextName(); // 获取标签
				if (tagName.equals("list")) {
					// 遇见数组开始标志使用的方法
					reader.beginArray();
					while (reader.hasNext()) // 内部值遍历
					{
						Map<String, Object> map = new HashMap<String, Object>();
						// 遇见数组内部的json对象的开始标志
						reader.beginObject();
						while (reader.hasNext()) {
							String tagName2 = reader.nextName(); // 与父循环一样获取标签
							// 下面根据标签的两个值获得相应的值
							if (tagName2.equals("id")) {
								innerId = reader.nextString();
								map.put("id", innerId);
							} else if (tagName2.equals("title")) {

								String title = reader.nextString();
								history = XytUtil.getShareData("clickedTogray",
										"id", "", this);

								// 此处根据历史是否存在值来设置title1和2
								if (XytUtil.hisExist(innerId, history)) {
									map.put("title2", title);
									map.put("title1", "");
								} else {
									map.put("title1", title);
									map.put("title2", "");
								}

							} else if (tagName2.equals("adddate")) {
								String addate = reader.nextString();
								map.put("adddate", addate);

								long cha = DateTimeUtil.getDateCha(addate);
								// A date older than the window gets the onepoint icon, otherwise
								// newmessage.
								if (cha > dateChazhi) {
									map.put("img", R.drawable.onepoint);
								} else {
									map.put("img", R.drawable.newmessage);
								}
							} else
								reader.skipValue();
						}
						reader.endObject();
						list.add(map);
					}
					reader.endArray();
				} else if (tagName.equals("p")) {
					// The reply's page number becomes p, which the next scroll fetch increments.
					p = reader.nextInt();
				} else if (tagName.equals("tp")) {
					tp = reader.nextInt();
				} else {
					reader.skipValue(); // 跳过 不在以上标签中的 值。
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
