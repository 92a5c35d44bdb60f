/*
 * Shows a tabbed, paged list of articles that the server sends as JSON, and opens NewsDetail for a
 * tapped row. Each tab click resets list, p and tp, points url at that tab's category and calls
 * bindData, which downloads page 1 on a worker thread, parses it on the UI thread and lets
 * bindHandler build a fresh SimpleAdapter with a loading footer. Scrolling to the end while p < tp
 * starts mThread to fetch the next page, which parse appends to the same list before handler
 * refreshes the adapter. list, p and tp change only on the UI thread, and each download keeps the
 * list it started for, so a reply meant for an earlier tab is dropped.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import com.example.util.AsynImageLoader;
import com.example.util.XytUtil;
import com.google.gson.stream.JsonReader;
import com.umeng.analytics.MobclickAgent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own scroll listener, so onScroll can start next-page loads with direct
 * access to p, tp and url.
 */
public class MoodActivity extends Activity implements AbsListView.OnScrollListener{
    private ImageView mood_back;
    //文本
    private TextView knowledge,readbook,film,essay,jianwen;   
    private TextView knoSelected,reaSelected,filSelected,essSelected,jwSelected;
	/**
	 * Set in onCreate to View.VISIBLE and View.GONE; each tab click shows its own marker and hides
	 * the other four.
	 */
	private int visibility,gone;    //用于设置textView中指示标识的出现
	private AsynImageLoader asynImageLoader;
	private ListView listView;
	private ProgressDialog pDialog;
	//定义list，用于绑定数据
	List<Map<String, Object>> list;
	private SimpleAdapter adapter;
	private String url,baseUrl;
	/**
	 * Counts rows inside one "list" array and is reset at each array, so only the first row of
	 * every page keeps its "file" as a picture.
	 */
	private int iflag;  //判断是否为第一条记录
	private LinearLayout loadingLayout;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams fLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private ProgressBar progressBar;
	/**
	 * Current page; it starts at 1, each tab click resets it to 1, and parse overwrites it with
	 * the server's "p".
	 */
	private int p = 1;
	/**
	 * Total pages from the server's "tp"; paging continues only while p < tp.
	 */
	private int tp = 1;
	/**
	 * Holds the running next-page load, so that at most one runs at a time.
	 */
	private Thread mThread;
	
	/**
	 * Activity创建
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mood);
		AppManager.getAppManager().addActivity(this);
		visibility = View.VISIBLE;
		gone = View.GONE;
		knoSelected = (TextView)findViewById(R.id.knowledge_selected);
		reaSelected = (TextView)findViewById(R.id.read_selected);
		filSelected = (TextView)findViewById(R.id.film_selected);
		essSelected = (TextView)findViewById(R.id.essay_selected);
		jwSelected = (TextView)findViewById(R.id.jianwen_selected);
		baseUrl = this.getResources().getString(R.string.baseUrl);
		// The jianwen tab is the default; its own click handler sets the same url.
		url = baseUrl+"category.php?name=xinqing_jianwen&p=";
		pDialog = new ProgressDialog(MoodActivity.this);   //初始化ProgressDialog的创建
		
		mood_back = (ImageView)findViewById(R.id.mood_back);
		listView = (ListView)findViewById(R.id.mood_list);
		mood_back.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{			 
				finish();				
			}
		});
		//“知识”点击
		knowledge = (TextView)findViewById(R.id.mood_knowledge);
		knowledge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				knoSelected.setVisibility(visibility);
				reaSelected.setVisibility(gone);
				filSelected.setVisibility(gone);
				essSelected.setVisibility(gone);
				jwSelected.setVisibility(gone);
				// A new list object rather than a cleared one: pending downloads compare the list
				// they captured with this field, so replies for the previous tab are discarded.
				// The old adapter keeps showing the old rows until bindHandler replaces it.
				list = new ArrayList<Map<String, Object>>();
				p = 1;
				tp = 1;
				url = baseUrl+"category.php?name=xinqing_zhishi&p=";
				bindData();
			}
		});
		//“读书”点击
		readbook = (TextView)findViewById(R.id.mood_read);
		readbook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				knoSelected.setVisibility(gone);
				reaSelected.setVisibility(visibility);
				filSelected.setVisibility(gone);
				essSelected.setVisibility(gone);
				jwSelected.setVisibility(gone);
				list = new ArrayList<Map<String, Object>>();
				p = 1;
				tp = 1;
				url = baseUrl+"category.php?name=xinqing_dushu&p=";
				bindData();
			}
		});
		//“电影”点击
		film = (TextView)findViewById(R.id.mood_film);
		film.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				knoSelected.setVisibility(gone);
				reaSelected.setVisibility(gone);
				filSelected.setVisibility(visibility);
				essSelected.setVisibility(gone);
				jwSelected.setVisibility(gone);
				list = new ArrayList<Map<String, Object>>();
				p = 1;
				tp = 1;
				url = baseUrl+"category.php?name=xinqing_dianying&p=";
				bindData();
			}
		});
		//“美文”点击
		essay = (TextView)findViewById(R.id.mood_essay);
		essay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				knoSelected.setVisibility(gone);
				reaSelected.setVisibility(gone);
				filSelected.setVisibility(gone);
				essSelected.setVisibility(visibility);
				jwSelected.setVisibility(gone);
				list = new ArrayList<Map<String, Object>>();
				p = 1;
				tp = 1;
				url = baseUrl+"category.php?name=xinqing_meiwen&p=";
				bindData();
			}
		});
		//jianwen 点击
		jianwen = (TextView)findViewById(R.id.mood_jianwen);
		jianwen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				knoSelected.setVisibility(gone);
				reaSelected.setVisibility(gone);
				filSelected.setVisibility(gone);
				essSelected.setVisibility(gone);
				jwSelected.setVisibility(visibility);
				list = new ArrayList<Map<String, Object>>();
				p = 1;
				tp = 1;
				url = baseUrl+"category.php?name=xinqing_jianwen&p=";
				bindData();
			}
		});
		list = new ArrayList<Map<String, Object>>();
		// First load of the default tab, with p still 1.
		bindData();
		listView.setOnScrollListener(this);//listView滚动监听
	}

	private void bindData()
	{
		// When offline only a toast is shown: no adapter is set, so after a tab click the view
		// still shows the previous tab's rows.
		if(!XytUtil.ConnectNetwork(MoodActivity.this)) //判断网络连接
		{
			Toast.makeText(MoodActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
		}
		else
		{
			pDialog.setMessage("加载中");   //设置progressDialog的消息
		    pDialog.show();  //progressDialog显示
			// Captured so the UI-thread step can tell whether a newer tab click has replaced list
			// meanwhile.
			final List<Map<String, Object>> shown = list;
			Thread downloadThread = new Thread()
			{
				@Override
				public void run() 
				{
						// Network access runs off the UI thread. The parse and the adapter then run
						// on the UI thread, the adapter through bindHandler; a later tab tap has
						// its own list, and this reply is not its.
						String resultData = HttpDownloader.download(url+p);
						runOnUiThread(new Runnable() {
							public void run() {
								if (shown == list) {
									parseJson(resultData);
									Message msg = new Message();
									// bindHandler belongs to the main looper, so handleMessage
									// runs after this runnable finishes, with the page already
									// parsed into list.
									bindHandler.sendMessage(msg);
								}
							}
						});
						if(pDialog!=null || pDialog.isShowing())
						{
							pDialog.dismiss(); //关闭progressDialog
						} 
				}
			};
			downloadThread.start();
		}
	}
	
	/**
	 * Any error while reading is caught inside parse, so an empty or malformed reply only leaves
	 * list as it was.
	 */
	private void parseJson(String str)   //进行json解析
	{	
		JsonReader reader = new JsonReader(new StringReader(str));   //新建JsonReader
		parse(reader);
	}
	
	/**
	 * Runs once per first page: it rebuilds the footer, then wraps the current list in a new
	 * adapter and sets it. init runs before setAdapter, since a ListView before KitKat accepts
	 * footers only while it has no adapter.
	 */
	private Handler bindHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{	
			init();
			// SimpleAdapter(调用环境,List的数据,与list项对应的View,
			//               简单适配器指定Map中的key，指定的code对应于R，即id)
			adapter = new SimpleAdapter(MoodActivity.this, list, R.layout.moodlist,
					      new String[]{"img","adddate","title","content"}, 
					      new int[]{R.id.moodlist_newmessage,R.id.moodlist_time,R.id.moodlist_title,R.id.moodlist_content});
			
			// Only the picture view with a String value is handled here; returning false lets
			// SimpleAdapter bind the date, title and content text itself.
			adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(final View view, final Object data,
						String textRepresentation) 
				{
					if((view instanceof ImageView) && (data instanceof String))   //setVieBinder()设置ViewBinder接口，绑定View和数据值
					{	//强制转换为ImageView
						ImageView iv = (ImageView)view;
						// Rows after the first of a page carry "" from parse: the picture shrinks
						// to 1px wide and 20dp high with no padding, so it takes no room but keeps
						// the row's height.
						if(data.toString().equalsIgnoreCase(""))
						{
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)iv.getLayoutParams(); 
							int heightnow = XytUtil.dip2px(MoodActivity.this, 20);
							layoutParams.width = 1;	
							layoutParams.height = heightnow;	
					        iv.setLayoutParams(layoutParams); 
					        iv.setPadding(0, 0, 0, 0);
						}
						else
						{
							// Non-empty paths are relative and are loaded from baseUrl, with
							// imgloading shown until the image arrives. A recycled row gets back
							// the size moodlist.xml gives the picture.
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)iv.getLayoutParams();
							layoutParams.width = XytUtil.dip2px(MoodActivity.this, 96);
							layoutParams.height = XytUtil.dip2px(MoodActivity.this, 72);
							iv.setLayoutParams(layoutParams);
							// A new loader for every bound picture.
							asynImageLoader = new AsynImageLoader(); 
							asynImageLoader.showImageAsyn(iv,baseUrl+data.toString(), R.drawable.imgloading);
						}
						return true;
					}
					else
					{
						return false;
					}
				}
			});
			
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.TRANSPARENT);
			// 为每一个item项设定点击事件(参数 AbsListView parent即listView, 被选择的item项的View(用于获取item的各个组件), 被选择的item项, 这行数据的id(这里id和selectedPosition一样))
			// 实现OnItemclickListener方法，onItemlClick(),在此内部，单击事件可以直接传点击的具体位置，判断并调用另外的activity
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{ 
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)   
				{
					// Offline taps do nothing, since the detail screen would need the network.
					if(XytUtil.ConnectNetwork(MoodActivity.this) && view != loadingLayout)  //the loading footer is no row
					{
						// Every row map is built as a HashMap in parse, and its "id" is the string
						// passed on to NewsDetail. The row is the tapped adapter's: after a tab tap
						// list is already the new tab's.
						String id = (String) ((HashMap<?, ?>)parent.getItemAtPosition(position)).get("id");
						Intent intent = new Intent();
				        intent.putExtra("id", id);
				        intent.putExtra("titleshow",XytUtil.getDetailTitle("MoodActivity"));
				        intent.setClass(MoodActivity.this, NewsDetail.class);
				        startActivity(intent);
					}				
				}
			});
			// Example: an earlier tab with 3 pages added a footer; the new tab has tp = p = 1, so
			// init adds none and this removes the old one.
			if(tp == p)
			{
				listView.removeFooterView(loadingLayout);
			}
		}
	};	
	
	
	/**
	 * Builds a progress bar and a "加载中..." text in a horizontal row; the row is only attached as
	 * the list footer when more pages remain.
	 */
	private void init()        //初始化底部加载提示
	{		
		LinearLayout layout = new LinearLayout(this);//悬浮上面的加载数据		
		layout.setOrientation(LinearLayout.HORIZONTAL);  //设置成水平模式
		layout.setPadding(15, 15, 15, 15);
		progressBar = new ProgressBar(this);		
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar,mLayoutParams);
		TextView textView = new TextView(this);     //底部加载的文字
		textView.setText("加载中...");
		textView.setGravity(android.view.Gravity.CENTER_VERTICAL);
		// bindHandler calls this once the tab's first page is parsed, so p and tp are the server's.
		if (p < tp)     //还有下一页时添加底部加载提示
		{
			layout.addView(textView,fLayoutParams);
			layout.setGravity(Gravity.CENTER);
			// the footer of the tab shown before goes, or nothing could remove it later
			listView.removeFooterView(loadingLayout);
			loadingLayout = new LinearLayout(this);
			loadingLayout.addView(layout,mLayoutParams);
			loadingLayout.setGravity(Gravity.CENTER);
			listView.addFooterView(loadingLayout);     //滚动到底部时显示的内容         		
		}	
	}

	///listView监听 用于滚动到底部时加载下一页	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
			// 判断滚动到底部
			if (firstVisibleItem + visibleItemCount == totalItemCount && p < tp 
					&& XytUtil.ConnectNetwork(MoodActivity.this)) 
			{
				// onScroll fires many times during one fling; this check keeps those calls from
				// starting parallel loads.
				if(mThread == null || !mThread.isAlive())  //判断mThread是否isAlive
				{
					// the list this load is for and the page it asks for; p and list change only
					// on the UI thread
					final List<Map<String, Object>> shown = list;
					// Computed on the UI thread, so the worker never reads p.
					final int next = p+1;
					mThread = new Thread() 
					{
						@Override
						public void run()
						{
							try 
							{
								// Waits a second before fetching, which keeps the loading footer
								// on screen at least that long.
								Thread.sleep(1000);
								// The next page: next=2 fetches url+"2". Paging only runs while
								// p < tp; p is raised, on the UI thread, only when the page came
								// and is still the next one of the tab shown, so a failed page is
								// asked again.
								String result = HttpDownloader.download(url+next);
								// Only built here; it is consumed on the UI thread, where parse
								// may touch list.
								JsonReader reader = new JsonReader(new StringReader(result));
								// on the UI thread: the adapter's list may change only there
								runOnUiThread(new Runnable() {
									public void run() {
										// Example: p = 2 and next = 3; if another load already
										// raised p to 3, then 3 + 1 ≠ 3 and this duplicate is
										// dropped. An empty reply leaves p at 2, so the next
										// scroll to the end asks for page 3 again.
										if (shown == list && p + 1 == next && !result.equals("")) {
											p = next;
											parse(reader);
										}
									}
								});
							} catch (Exception e) 
							{
								e.printStackTrace();
							}	
							// Sent whether the page came, failed or was dropped. Both this message
							// and the runnable above go to the main looper in order, so the
							// refresh sees the appended rows.
							Message msg = new Message();	
							msg.what = 1;
							handler.sendMessage(msg);
						}
					};
					mThread.start();
				}			
			}					
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		
	}
	
	/**
	 * Handles what == 1 from the next-page load: it drops the footer once the last page is shown,
	 * then redraws the rows.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			
			case 1:
				// Example: tp = 3, and page 3 just set p to 3, so nothing remains to load and the
				// footer goes.
				if(tp==p)
				{
					listView.removeFooterView(loadingLayout);
				}
				adapter.notifyDataSetChanged();	//通知数据发生了变化				
				break;
				
			}	
		}
	};	
	
	/**
	 * Reads one top-level object: the "list" array becomes row maps appended to list, "p" and "tp"
	 * set the counters, and any other key is skipped. Row keys are id, title, img, adddate and
	 * content. An error part-way stops the read but keeps the rows already added.
	 */
	private void parse(JsonReader reader)
	{
		String nextNameStr = null;
		try
		{
			reader.beginObject();
			while(reader.hasNext())   //判断是否还有下一项
			{
				nextNameStr = reader.nextName();
				if(nextNameStr.equals("list"))
				{
					reader.beginArray();
					iflag = 0;
					while(reader.hasNext())
					{
						// 使用map，绑定key 和 value  （此为String, Object，Object主要可以传入String类型，int类型等等）
						Map<String, Object> map = new HashMap<String, Object>();
						reader.beginObject();
						iflag++;
						while(reader.hasNext())
						{
							nextNameStr = reader.nextName();
							if(nextNameStr.equals("id"))
							{
								map.put("id", reader.nextString());   //为每个key绑定value
							}
							else if(nextNameStr.equals("title"))
							{
								String title = reader.nextString();
								map.put("title", title);
							}
							else if(nextNameStr.equals("file"))
							{
								String file = reader.nextString();
								// Only the first row of each page gets its file path as "img"; the
								// rest get "", which the view binder collapses.
								if(iflag==1)
								{
									map.put("img", file);
								}
								else
								{
									map.put("img", ""); 
								}
							}
							else if(nextNameStr.equals("adddate"))
							{
								String addate = reader.nextString();
								map.put("adddate", addate);
							}
							else if(nextNameStr.equals("content"))
							{
								String content = reader.nextString();
								// Html.fromHtml turns the server's HTML into text, so the tags do
								// not show in the row.
								CharSequence cstr = Html.fromHtml(content);
								map.put("content", cstr);
							}
							else
							{
								reader.skipValue();
							}
						}
						reader.endObject();							
						// Appends to the list field, not to a captured copy, which is why callers
						// check that list is still theirs before calling parse.
						list.add(map);	  
					}								
					reader.endArray();
				}
				else if(nextNameStr.equals("p"))
				{
					// Replaces the p just set by the paging code with the page number the server
					// reports.
					p = reader.nextInt();
				}
				else if(nextNameStr.equals("tp"))
				{
					tp = reader.nextInt();
				}
				else
				{
					reader.skipValue();
				}					
			}
			reader.endObject();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
        // Tells the analytics agent the activity is in front; it is paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
	    
	}

	@Override
	public void onPause()
	{
		super.onPause();           
        // Paired with the onResume call, so the agent can measure the time this activity stays in
        // front.
        MobclickAgent.onPause(this);
	}
}
