/*
 * Shows a paged list of notices from the server and switches between a school-wide feed and the
 * feed of a college the user picks in a dialog. The chosen college is kept in shared data. Each
 * tab or college change makes a new list, resets paging, then calls bindData and init. bindData
 * downloads the first page on a worker thread, parseUser appends rows to list and sets p and tp,
 * and bindHandler builds the adapter on the UI thread. onScroll then fetches later pages one at a
 * time, and handler refreshes the view after each.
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
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InformationActivity extends Activity implements AbsListView.OnScrollListener {
	
	/**
	 * Feed address ending in "p=", to which the page number is appended at each download; set by
	 * getUrl or to the fixed school feed.
	 */
	String url;
	String baseurl;
	/**
	 * 布局控件的定义
	 */
	// 学校通知按钮
	private TextView informXuexiao;
	// 学院通知按钮
	private TextView informXueyuan;
	// 学校通知(selected)
	private TextView inforXueXiaoSelected;
	// 学院通知(selected)
	private TextView inforXueYuanSelected;
	// 标题栏
	private TextView titleTextView;
	// 默认标题布局
	private LinearLayout titleLL;
	// 返回主界面的按钮
	private ImageView inform_back;
	// 默认listview标签
	private ListView listView;
	// list与唯一标识符匹配的键值对
	List<Map<String, Object>> list;
	/**
	 * innerId keeps the id last read by parseUser so the following title field of the same item
	 * can be checked against read history.
	 */
	private String innerId, history;
	String title, time;
	/**
	 * 如果为true，则显示学校通知；如果为false，则显示学院通知
	 */
	private boolean flag;
	private ProgressBar progressBar;
	private ProgressDialog pDialog;
	SimpleAdapter adapter;
	// 当前页面和总页面数，用于加载
	int p = 1, tp = 1;
	/**
	 * At most one later-page load runs at a time; onScroll starts a new one only when this is null
	 * or no longer alive.
	 */
	private Thread mThread;
	/**
	 * 加载布局
	 */
	private LinearLayout loadingLayout;
	private int visibility, gone;
	// 获取学院院系信息
	private String strFlag;
	// 获取全局院系标识符
	private String globalflag;
	/**
	 * Threshold compared with DateTimeUtil.getDateCha of each item's adddate: larger values get
	 * the onepoint icon, others the newmessage icon.
	 */
	private long dateChazhi = 432000000;
	private LinearLayout.LayoutParams mLayoutParams;
	private LinearLayout.LayoutParams fLayoutParams;
	/**
	 * Starts on the college tab (flag false); the wrap parameters size the spinner and footer row,
	 * the fill parameters the footer text.
	 */
	public InformationActivity() {
		mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		fLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		flag = false;
	}
	// 子线程关于网络请求返回的响应（第一次）
	private Handler bindHandler = new Handler() {
		// Runs on the UI thread after the first page is parsed and builds a fresh adapter over the
		// current list, so each reload replaces the adapter rather than refreshing the old one.
		public void handleMessage(Message msg) {

				// parseUser fills exactly one of title1 and title2 per row and leaves the other
				// empty, so each row's title shows in only one of the two title views.
				adapter = new SimpleAdapter(InformationActivity.this, list,
						R.layout.newslist, new String[] { "img", "adddate",
								"title1", "title2"}, new int[] {
								R.id.news_newmessage, R.id.news_time,
								R.id.news_title, R.id.news_title2});
				listView.setAdapter(adapter);
				listView.setCacheColorHint(Color.TRANSPARENT);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long rowId) {
						// the loading footer is no row
						if (itemView != loadingLayout && XytUtil.ConnectNetwork(InformationActivity.this)) {
							// The clicked id is added to the comma-separated read history unless
							// hisExist finds it; the first id goes in without a comma, e.g. ""
							// then "12" then "12,15".
							HashMap<String, Object> map = (HashMap<String, Object>) parent
									.getItemAtPosition(position);
							String hisold = XytUtil.getShareData(
									"InformActivity", "id", "",
									InformationActivity.this);
							String id = (String) map.get("id");
							
							if (!XytUtil.hisExist(id, hisold)) {
								if (hisold.equalsIgnoreCase("")) {
									XytUtil.setShareData("InformActivity",
											"id", id, InformationActivity.this);
								} else {
									XytUtil.setShareData("InformActivity",
											"id", hisold + "," + id,
											InformationActivity.this);
								}
							}
							// Grays the tapped title at once; rows built later show read items
							// through title2 instead.
							TextView view = (TextView) itemView
									.findViewById(R.id.news_title);
							view.setTextColor(Color.GRAY);
							Intent intent = new Intent();
							intent.putExtra("id", id);
							intent.putExtra("titleshow",
									XytUtil.getDetailTitle("InformationActivity"));
							intent.setClass(InformationActivity.this,
									NewsDetail.class);
							startActivity(intent);
							
						}
					}
				});
				// 已到最后一页时,去掉自动加载
				if (tp == p) {
					// On the last page nothing more can load, so the footer goes; otherwise it
					// stays and reaching it triggers onScroll.
					listView.removeFooterView(loadingLayout);
				}

		}
	};
	// 子线程加载网络数据返回的处理事件（第二次）
	private Handler handler = new Handler() {
		// Gets what = 1 after every later-page attempt, failed ones too; the parse runnable was
		// queued on the same UI looper before this message, so new rows are in list before
		// notifyDataSetChanged.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (tp == p) {
					listView.removeFooterView(loadingLayout);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 去掉系统标题栏
		 */
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comuse_titlecanchange);
		// 在程序开始的时候进行默认设置
		visibility = View.VISIBLE;
		gone = View.GONE;
		// The first sub-item is the college tab and the second the school tab; only the selected
		// marker of the active tab is visible.
		inforXueYuanSelected = (TextView) findViewById(R.id.firstsubitem_selected_titlecanchange);
		inforXueXiaoSelected = (TextView) findViewById(R.id.secondsubitem_selected_titlecanchage);
		pDialog = new ProgressDialog(InformationActivity.this);
		// 将该Activity加入管理栈
		AppManager.getAppManager().addActivity(InformationActivity.this);
		baseurl = this.getResources().getString(R.string.baseUrl);
		// 取share中的全局参数
		globalflag = XytUtil.getShareData("globalparam", "yuanxi", "", this);
		strFlag = XytUtil.getShareData("globalparam", "title_change", "", this);
		// 根据用户设置的院系进行选择
		url = getUrl(globalflag);
		listView = (ListView) findViewById(R.id.dongtai_show);
		// 返回主界面按钮
		inform_back = (ImageView) findViewById(R.id.titlecanchange_back);
		inform_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 学校通知按钮添加事件处理
		informXuexiao = (TextView) findViewById(R.id.secondsubitem_tv_titlecanchange);
		informXuexiao.setText("学校通知");
		informXuexiao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断当前院系是否存在
				strFlag = XytUtil.getShareData("globalparam", "title_change", "",
						InformationActivity.this);
				// Tabs respond only after a college has been chosen; until then a toast asks for
				// one.
				if (strFlag.equals("0")) {
					inforXueYuanSelected.setVisibility(gone);
					inforXueXiaoSelected.setVisibility(visibility);
					// flag true selects the school feed; list is replaced before loading so a
					// reply still in flight for the old list is dropped by the identity checks.
					flag = true;
					// 再次加载
					list = new ArrayList<Map<String, Object>>();
					p = 1;
					tp = 1;
					// The school feed uses the fixed xid 100 whatever college is chosen.
					url = baseurl + "category.php?name=tongzhi&xid=100&p=";
					bindData();
					init();
				} else {
					Toast.makeText(InformationActivity.this, "请先在上方选择学院",
							Toast.LENGTH_SHORT).show();
				}
			}

		});
		// 学院通知按钮添加事件处理
		informXueyuan = (TextView) findViewById(R.id.firstsubitem_tv_titlecanchange);
		informXueyuan.setText("学院通知");
		informXueyuan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strFlag = XytUtil.getShareData("globalparam", "title_change", "",
						InformationActivity.this);
				if (strFlag.equals("0")) {
					inforXueXiaoSelected.setVisibility(gone);
					inforXueYuanSelected.setVisibility(visibility);
					flag = false;
					// 再次加载
					p = 1;
					tp = 1;
					// The college feed is rebuilt from the current globalflag, which the dialog
					// may have changed.
					url = getUrl(globalflag);
					list = new ArrayList<Map<String, Object>>();
					bindData();
					init();
				} else {
					Toast.makeText(InformationActivity.this, "请先在上方选择学院",
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		// 设置标题栏的院系标识
		titleTextView = (TextView) findViewById(R.id.titlename_titlecanchange);
		// 获取院系信息
		final String[] xueyuan = XytUtil.getYuanxiName();
		// 设置院系的事件处理(改变院系和分类根据所在院系选择界面状态)
		titleLL = (LinearLayout) findViewById(R.id.title_ll_titlecanchange);
		// 设置点击显示院系列表
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("[校院通知]请选择院系")
				.setItems(xueyuan, new DialogInterface.OnClickListener() {

					// which indexes the names array; it is saved as the college flag so getUrl and
					// onResume can map it back, and title_change becomes "0", which unlocks both
					// tabs.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						titleTextView.setText(xueyuan[which]);
						// 设置院系标识和title状态
						XytUtil.setShareData("globalparam", "yuanxi", which + "",
								InformationActivity.this);
						XytUtil.setShareData("globalparam", "title_change", "0",
								InformationActivity.this);
						globalflag = which + "";
						// Reloads whichever tab is showing, with paging reset to page 1.
						if (flag == true) {
							// 重新加载学校通知
							// 再次加载
							list = new ArrayList<Map<String, Object>>();
							p = 1;
							tp = 1;
							url = baseurl + "category.php?name=tongzhi&xid=100&p=";
							bindData();
							init();
						} else {
							// 重新加载学院通知
							p = 1;
							tp = 1;
							url = getUrl(globalflag);
							list = new ArrayList<Map<String, Object>>();
							bindData();
							init();
						}
						// The scroll listener is attached here too, because onCreate skips it when
						// no college was stored yet.
						listView.setOnScrollListener(InformationActivity.this);
					}
				});
		titleLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.show();
			}
		});
		// 如果本地已经存有院系信息，则直接加载相应界面，否则，弹出
		if (strFlag.equals("0")) {
			// 实例化数据列表
			list = new ArrayList<Map<String, Object>>();
			bindData();
			init();
			listView.setOnScrollListener(this);
		} else {
			// With no stored college the dialog opens at once and nothing loads until a choice is
			// made.
			builder.show();
		}
	}

	private void parseJson(String jsonStr) {
		JsonReader reader = new JsonReader(new StringReader(jsonStr));
		parse(reader);
	}

	/**
	 * 初次进行加载的数据绑定
	 */
	private void bindData() {
		// Without a network only a toast appears; no download starts and no adapter is built.
		if (!XytUtil.ConnectNetwork(InformationActivity.this)) {
			Toast.makeText(InformationActivity.this, "网络未连接",
					Toast.LENGTH_SHORT).show();
		} else {
			// 显示进度条
			pDialog.setMessage("加载中");
			pDialog.show();
			// mine captures the list this load belongs to; tab and college changes assign a new
			// list object, so the check after the download tells stale replies apart.
			final List<Map<String, Object>> mine = list;
			Thread thread = new Thread() {
				public void run() {
					// The page is appended to url, e.g. url ending "xid=3&p=" with p 1 requests
					// "...xid=3&p=1".
					String jsonData = HttpDownloader.download(url + p);
					// a tab or college chosen meanwhile has its own list and load: this reply is not for it
					if (list == mine) {
						parseJson(jsonData);
						Message msg = new Message();
						bindHandler.sendMessage(msg);
					}

					if (pDialog != null || pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * 初始化加载进度条(自动加载)
	 */
	private void init() {
		// Builds the footer row: a spinner followed by the loading text, centred.
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setPadding(15, 15, 15, 15);

		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		ll.addView(progressBar, mLayoutParams);

		TextView tv = new TextView(this);
		tv.setText("加载中...");
		tv.setGravity(Gravity.CENTER_VERTICAL);

		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// 添加底部加载布局
		
			if (p < tp) {
				// p and tp are written by parseUser on the download thread, so the footer is added
				// only if that reply was parsed before this check runs.
				ll.addView(tv, fLayoutParams);
				ll.setGravity(Gravity.CENTER);
				// The old footer is removed before a new one is made, so repeated reloads never
				// stack two footers.
				listView.removeFooterView(loadingLayout);
				loadingLayout = new LinearLayout(this);
				loadingLayout.addView(ll, mLayoutParams);
				loadingLayout.setGravity(Gravity.CENTER);
				listView.addFooterView(loadingLayout);
			}
	}

	/**
	 * 滚动在底部自动加载
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last row, footer included, is on screen; e.g. first 5 and 6 visible with
		// 11 total.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
			if (p < tp && XytUtil.ConnectNetwork(InformationActivity.this)) {
				if (mThread == null || !mThread.isAlive()) {
					// pageList plays the same role as mine in bindData: rows are added only if no
					// tab or college change replaced list meanwhile.
					final List<Map<String, Object>> pageList = list;
					mThread = new Thread() {
						public void run() {
							try {
								Thread.sleep(1000);
								// The next page; parseUser then sets p and tp to the values the
								// server sends, so a page that fails is asked for again.
								String jsonData = HttpDownloader.download(url
										+ (p + 1));
								JsonReader reader = new JsonReader(
										new StringReader(jsonData));
								// on the UI thread: the adapter's list may change only there; not
								// after a tab or college change, whose list is a new one
								runOnUiThread(new Runnable() {
									public void run() {
										if (list == pageList)
											parse(reader);
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Sent even after an exception, so the footer check and refresh still
							// run.
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						}
					};
					mThread.start();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Parse errors are printed and swallowed; rows appended before the error stay in list.
	 */
	private void parse(JsonReader reader) {
		try {
			this.parseUser(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析JSON数据
	 * 
	 * @param reader
	 * @throws Exception
	 */
	private void parseUser(JsonReader reader) throws Exception {
		// Expects an object with a list array of items plus integer p and tp; other keys and item
		// fields are skipped. Items are appended to list, so pages accumulate.
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("list")) {
				reader.beginArray();
				while (reader.hasNext()) {
					Map<String, Object> map = new HashMap<String, Object>();
					reader.beginObject();
					while (reader.hasNext()) {

						name = reader.nextName();
						if (name.equals("id")) {
							innerId = reader.nextString();
							map.put("id", innerId);
						} else if (name.equals("title")) {
							title = reader.nextString();
							history = XytUtil.getShareData("InformActivity","id", "", this);
							// Uses innerId, so it checks this item only when the server sends id
							// before title; read items go to title2, unread ones to title1.
							if (XytUtil.hisExist(innerId, history)) {
								map.put("title2", title);
								map.put("title1", "");
							} else {
								map.put("title1", title);
								map.put("title2", "");
							}
						} else if (name.equals("adddate")) {
							time = reader.nextString();
							map.put("adddate", time);
							// 与当前时间计算的差值为img赋值
							long cha = DateTimeUtil.getDateCha(time);
							if (cha > dateChazhi) {
								map.put("img", R.drawable.onepoint);
							} else {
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

			} else if (name.equals("p")) {
				// p and tp are replaced by the server's values, so the next onScroll asks for p +
				// 1 and the footer checks compare these.
				p = reader.nextInt();
			} else if (name.equals("tp")) {
				tp = reader.nextInt();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
	}

	/**
	 * 友盟统计
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// The title shows the chosen college's name only once title_change is "0".
		String titleYXname = XytUtil.getYuanxiName(globalflag);
		String scheck = XytUtil.getShareData("globalparam", "title_change", "",
				this);
		// 如果院系存在，就设置标题上的院系
		if (scheck.equals("0")) {
			titleTextView.setText(titleYXname);
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 根据院系的标识返回相应的url
	 * @param yuanxiFlag
	 * @return
	 */
	private String getUrl(String yuanxiFlag) {
		// 设置url
		int inforFlag = Integer.parseInt(yuanxiFlag.equals("") ? "0"
				: yuanxiFlag);
		// Index 0 to 7 maps to xid 1 to 8, e.g. "" becomes 0 and gives "...xid=1&p="; other
		// indexes add nothing after "xid=", and non-numeric text makes parseInt throw.
		String url = baseurl + "category.php?name=tongzhi&xid=";
		switch (inforFlag) {
		case 0:
			url += "1&p=";
			break;
		case 1:
			url += "2&p=";
			break;
		case 2:
			url += "3&p=";
			break;
		case 3:
			url += "4&p=";
			break;
		case 4:
			url += "5&p=";
			break;
		case 5:
			url += "6&p=";
			break;
		case 6:
			url += "7&p=";
			break;
		case 7:
			url += "8&p=";
			break;
		default:
			break;
		}
		return url;
	}

}
