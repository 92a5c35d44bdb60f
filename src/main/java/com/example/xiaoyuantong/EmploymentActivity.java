/*
 * Shows a paged list of news items from two server categories, switched by two tabs, and loads
 * further pages as the user scrolls to the end. bindData downloads the current page on a
 * background thread, parse appends one row map per entry to the shared list and updates p and tp,
 * and bindHandler then builds the adapter and the click handling. onScroll fetches page p+1 the
 * same way, and handler refreshes the adapter. A tab change swaps in a new list object, which
 * makes any load still running for the old tab drop its reply. Read item ids are kept as a
 * comma-separated string in shared data and decide whether a title goes to the title2 or the
 * title1 slot.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

public class EmploymentActivity extends Activity implements OnScrollListener{
	/**
	 * Current page and total page count. Both start at 1 and are overwritten by the "p" and "tp"
	 * fields of each parsed response, so more pages exist only while p < tp.
	 */
	int p=1;
	int tp=1;
	private String url;
	private ProgressDialog pDialog;
	/**
	 * Scratch values that parse carries from one field of an entry to a later one: the title is
	 * placed using the id and column read before it.
	 */
	private String innerId;
	private String history;
	List<Map<String, Object>> list;
	private TextView title;
	private ListView listView;
	private ProgressBar progressBar;
	private LinearLayout loadingLayout;
	private ImageView employment_back;
	private TextView employment_zhaopin;
	private TextView employment_jiuchuang;	
	/**
	 * Footer sizes: the spinner and the footer box wrap their content, while the loading text
	 * fills its parent.
	 */
	private LayoutParams mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LayoutParams fLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
	private String baseUrl;
	private String childUrl;
	private String yxname;
	private String globalflag;
	private long dateChazhi=432000000;//设置为五天间隔
	private boolean bflag;//bflag标志表示连接哪个网址，true为招生,false为就业
	private TextView zhaopinSelected;
	private TextView jiuchuangSelected;
	private int visibility;
	private int gone;
	private ImageView downPic;//点击标题栏下的箭头图片
	Map<String, Object> map=new HashMap<String, Object>();
	SimpleAdapter adapter;
	/**
	 * Thread of the running next-page load. onScroll starts a new one only when this is null or
	 * finished, so scrolling never starts a second next-page load while one runs.
	 */
	private Thread mThread;
	
	/**
	 * Runs on the UI thread after bindData's download is parsed. It builds a new adapter over the
	 * current list, mapping the keys img, adddate, title1 and title2 to the row views, and drops
	 * the loading footer once the last page (p equal to tp) is shown.
	 */
	private Handler bindHandler=new Handler(){
		public void handleMessage(Message msg){		
			adapter = new SimpleAdapter(EmploymentActivity.this, list, R.layout.newslist,     
                    new String[]{ "img", "adddate","title1","title2" },     
                    new int[] { R.id.news_newmessage,R.id.news_time, R.id.news_title,R.id.news_title2});
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.TRANSPARENT);//去除下划过程中的黑色背景
			listView.setOnItemClickListener(new OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long rowId) {
					// the loading footer is no row
					if(view!=loadingLayout && XytUtil.ConnectNetwork(EmploymentActivity.this)){
						String hisold="";
						hisold=XytUtil.getShareData("EmploymentActivity", "id", "", EmploymentActivity.this);
						String id=(String)((Map<?, ?>)parent.getItemAtPosition(position)).get("id");				
						// Marks the item read: its id is appended to the stored history unless
						// already present, e.g. history "3,7" and id "9" gives "3,7,9". An empty
						// history stores just the id, so no leading comma appears.
						if(!XytUtil.hisExist(id, hisold)){
							if(hisold.equalsIgnoreCase(""))
							XytUtil.setShareData("EmploymentActivity", "id", id, EmploymentActivity.this);							
							else XytUtil.setShareData("EmploymentActivity", "id", hisold + "," + id, EmploymentActivity.this);
						}
						//设置标题颜色的变化
						TextView tv=(TextView)view.findViewById(R.id.news_title);
						// Tints the clicked row's title at once, so it looks read without
						// rebuilding the list.
						tv.setTextColor(Color.GRAY);
						
						// Opens the detail screen with the item id and the same title text this
						// screen shows.
						Intent intent=new Intent();
						intent.putExtra("id", id);//传递的参数是id
						intent.putExtra("titleshow", XytUtil.getDetailTitle("EmploymentActivity"));
						intent.setClass(EmploymentActivity.this, NewsDetail.class);
						startActivity(intent);
					}		
				}			
			});
			if(tp==p)listView.removeFooterView(loadingLayout);
			
		}
	};	
	@Override  
    public void onCreate(Bundle savedInstanceState) {     
        super.onCreate(savedInstanceState);  
        // Window features must be requested before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_PROGRESS);  
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
        setContentView(R.layout.comuse_titlecanchange);  
        visibility=View.VISIBLE;
        gone=View.GONE;
        title=(TextView)findViewById(R.id.titlename_titlecanchange);
        title.setText(XytUtil.getDetailTitle("EmploymentActivity"));
        downPic=(ImageView)findViewById(R.id.prompt_change_titlecanchange);
        downPic.setVisibility(gone);
        zhaopinSelected=(TextView)findViewById(R.id.firstsubitem_selected_titlecanchange);
        jiuchuangSelected=(TextView)findViewById(R.id.secondsubitem_selected_titlecanchage);
        baseUrl=getResources().getString(R.string.baseUrl);
        AppManager.getAppManager().addActivity(this);
		
        // Starts on the 就业 category; url ends in "p=" so the page number can be appended when
        // loading.
        url=baseUrl+"category.php?name=jiuye_zhaopin&p=";
        globalflag=XytUtil.getShareData("globalparam", "yuanxi", "", this);
        pDialog=new ProgressDialog(this);
        listView=(ListView)findViewById(R.id.dongtai_show);
        employment_back=(ImageView)findViewById(R.id.titlecanchange_back);
        employment_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}        	
        });
        employment_zhaopin=(TextView)findViewById(R.id.firstsubitem_tv_titlecanchange);
        employment_zhaopin.setText("招生");
        employment_zhaopin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bflag=true;
				zhaopinSelected.setVisibility(visibility);
				jiuchuangSelected.setVisibility(gone);	
				// A new list object, not a cleared one: downloads still running compare their
				// captured list with this field and discard their reply when it differs. Paging
				// restarts at page 1.
				list=new ArrayList<Map<String,Object>>();
    			p=1;
    			tp=1;
    			url=baseUrl+"category.php?name=zhaosheng&p=";
    			bindData();
    			init();   			
			}        	
        });
        
        employment_jiuchuang=(TextView)findViewById(R.id.secondsubitem_tv_titlecanchange);
        employment_jiuchuang.setText("就业");
        employment_jiuchuang.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				bflag=false;
				jiuchuangSelected.setVisibility(visibility);
				zhaopinSelected.setVisibility(gone);
				list=new ArrayList<Map<String,Object>>();
    			p=1;
    			tp=1;
    			url=baseUrl+"category.php?name=jiuye_zhaopin&p=";
    			bindData();
    			init();   			
			}        	
        });
        bflag=false;//默认显示就业页
        list=new ArrayList<Map<String,Object>>();
        jiuchuangSelected.setVisibility(visibility);
        zhaopinSelected.setVisibility(gone);
        bindData();
        init();    
        listView.setOnScrollListener(this); 	 
    }   
	
	private void parseJson(String str){
		JsonReader reader=new JsonReader(new StringReader(str));
		parse(reader);
	}
	/**
	 * Reads the response object: "list" entries become row maps appended to list, "p" and "tp" set
	 * the paging, and any other field is skipped. An exception is only printed, so rows added
	 * before it stay in the list and p and tp keep whatever was read so far.
	 */
	private void parse(JsonReader reader){
		try{
			reader.beginObject();
			while(reader.hasNext()){
				String name=reader.nextName();
				if(name.equals("list")){
					reader.beginArray();
					while(reader.hasNext()){
						//每条记录都新建一个map，避免列表中的项共用同一个对象
						Map<String, Object> map=new HashMap<String, Object>();
						reader.beginObject();
						while(reader.hasNext()){
							String tag=reader.nextName();
							if(tag.equals("id")){
								innerId=reader.nextString();
								map.put("id", innerId);
							}
							else if(tag.equals("col")){
								yxname=reader.nextString();	
								if(yxname.equals("学校"))
									yxname="就业办";
							}				
							else if(tag.equals("title")){
								String tit=reader.nextString();
								history="";
								history=XytUtil.getShareData("EmploymentActivity", "id", "", EmploymentActivity.this);
								// Read items go to title2 with title1 empty, unread ones the other
								// way round. This depends on "id" coming before "title" in the
								// entry, because innerId holds the id last read. In the 就业 tab the
								// title also gets the column name, e.g. column 学校 and title X
								// shows as 【就业办】X.
								if(bflag){//招生类			
									//读取已读历史，已读的标题放在title2
									if(XytUtil.hisExist(innerId, history)){
										map.put("title2", tit);
										map.put("title1", "");
									}
									else {
										map.put("title1", tit);
										map.put("title2", "");
									}
								}
								else{
									if(XytUtil.hisExist(innerId, history)){
										map.put("title2", "【"+ yxname + "】" + tit);
										map.put("title1", "");
									}
									else {
										map.put("title1", "【" + yxname + "】" + tit);
										map.put("title2", "");
									}	
								}							
							}
							else if(tag.equals("adddate")){
								String addate=reader.nextString();
								map.put("adddate", addate);
								// Items whose age exceeds dateChazhi get the onepoint icon, newer
								// ones the newmessage icon; 432000000 is 5 × 86400000, five days
								// in milliseconds.
								long cha=DateTimeUtil.getDateCha(addate);
								if(cha>dateChazhi)
									map.put("img", R.drawable.onepoint);
								else map.put("img", R.drawable.newmessage);
							}
							else reader.skipValue();
						}
						reader.endObject();
						list.add(map);
					}
					reader.endArray();
				}
				else if(name.equals("p"))
					p=reader.nextInt();
				else if(name.equals("tp"))
					tp=reader.nextInt();
				else reader.skipValue();
			}
			reader.endObject();
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	/**
	 * Shows a toast and loads nothing when offline. Otherwise it shows the progress dialog and
	 * downloads page p of url on a new thread. The parsed rows are appended to list on that
	 * thread, and bindHandler is then told to rebuild the adapter.
	 */
	private void bindData(){
		if(!XytUtil.ConnectNetwork(this)){
		Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
		}
		else{
			pDialog.setMessage("加载中");
			pDialog.show();
			// Captures the list this load belongs to, for the check after the download.
			final List<Map<String, Object>> mine=list;
			Thread downloadThread=new Thread(){
				@Override
				public void run() {
					String resultData=HttpDownloader.download(url+p);
					// a tab chosen meanwhile has its own list and load: this reply is not for it
					if(list==mine){
						parseJson(resultData);
						Message msg=new Message();
						bindHandler.sendMessage(msg);
					}
					if(pDialog!=null || pDialog.isShowing()){
						pDialog.dismiss();
					}				
				}			
			};
			downloadThread.start();
		}
	}
	/**
	 * Builds the "加载中..." footer and attaches it only when more pages exist, removing any previous
	 * footer first so only one is attached. It runs right after bindData starts its download, so
	 * after the 500 ms pause p < tp holds only if that download has already been parsed; otherwise
	 * no footer is added.
	 */
	private void init(){
		LinearLayout tmp = new LinearLayout(this);    
		tmp.setOrientation(LinearLayout.HORIZONTAL);     
		tmp.setPadding(15, 15, 15, 15);     
		progressBar = new ProgressBar(this);    
		progressBar.setPadding(0, 0, 15, 0);     
		tmp.addView(progressBar, mLayoutParams);     
		TextView tmpTv = new TextView(this); 
		tmpTv.setText("加载中..."); 
		tmpTv.setGravity(Gravity.CENTER_VERTICAL);   
		try{
			Thread.sleep(500);
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		if(p<tp){
			tmp.addView(tmpTv, fLayoutParams);     
			tmp.setGravity(Gravity.CENTER);     
			listView.removeFooterView(loadingLayout);
			loadingLayout = new LinearLayout(this);     
			loadingLayout.addView(tmp, mLayoutParams);  
			loadingLayout.setGravity(Gravity.CENTER); 
			listView.addFooterView(loadingLayout);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// True when the last row, footer included, is visible, e.g. rows 10 to 19 shown of 20
		// gives 10 + 10 = 20.
		if (firstVisibleItem+visibleItemCount==totalItemCount){
			if(p<tp){			
				if(XytUtil.ConnectNetwork(this)){	
					if(mThread==null || !mThread.isAlive()){
						// The list this page belongs to; a tab change replaces the field, and the
						// parse below is then skipped.
						final List<Map<String, Object>> pageList=list;
						mThread=new Thread(){
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
									// The next page; the response's own "p" field then sets p, so
									// a page that fails is asked for again.
									String result = HttpDownloader.download(url+(p+1));
									JsonReader reader=new JsonReader(new StringReader(result));
									// on the UI thread: the adapter's list may change only there;
									// not after a tab change, whose list is a new one
									runOnUiThread(new Runnable() {
										public void run() {
											if(list==pageList)parse(reader);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Sent after the parse was queued on the UI thread, so both run
								// there in that order and the adapter is notified after the rows
								// are added. It is also sent when the download or reading fails.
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
	}	
	/**
	 * Handles message 1 from a next-page load: drops the footer once the last page is reached and
	 * redraws the rows.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
		    switch(msg.what){
		    case 1:
		    	if(tp==p)listView.removeFooterView(loadingLayout);
		    	adapter.notifyDataSetChanged();
		    	break;
		    default: break;
		    }
		}
	};

	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
	 /**
	  * Forwards the screen's resume and pause to the analytics agent.
	  */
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
	 /**
	  * Builds a category url from a numeric department flag and a suffix. Flags 1 to 7 give
	  * "jiuye_<dept>_<suffix>&p=", e.g. ("3", "zhaopin") gives baseUrl +
	  * "category.php?name=jiuye_jingguan_zhaopin&p=". Flag 0 gives "jiuye&p=" for "zhaopin" and
	  * "jiuye_<suffix>" otherwise, and any other number leaves only "category.php?name=". A
	  * non-numeric flag makes parseInt throw NumberFormatException.
	  */
	 private String getUrl(String yuanxiFlag,String suffix){
			int param=Integer.parseInt(yuanxiFlag);
			String actUrl=baseUrl+"category.php?name=";
			switch(param){
				case 0:if(suffix.equals("zhaopin"))actUrl=baseUrl+"category.php?name=jiuye&p=";
				else {
					actUrl+="jiuye_";
					actUrl+=suffix;
				}
				break;
				case 1:actUrl+="jiuye_jiangong_";actUrl+=suffix;actUrl+="&p=";break;
				case 2:actUrl+="jiuye_sheji_";actUrl+=suffix;actUrl+="&p=";break;
				case 3:actUrl+="jiuye_jingguan_";actUrl+=suffix;actUrl+="&p=";break;
				case 4:actUrl+="jiuye_jidian_";actUrl+=suffix;actUrl+="&p=";break;
				case 5:actUrl+="jiuye_shebei_";actUrl+=suffix;actUrl+="&p=";break;
				case 6:actUrl+="jiuye_chuanmei_";actUrl+=suffix;actUrl+="&p=";break;
				case 7:actUrl+="jiuye_kuangye_";actUrl+=suffix;actUrl+="&p=";break;
			}
			return actUrl;
	}
}
