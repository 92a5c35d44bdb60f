/*
 * Base activity for the group-buying pages. It builds the five-tab bottom menu and keeps the
 * current filter state (city, zone, category, range, sort and keyword) in protected fields. Its
 * dropdown popups update that state, save it through `XytUtil.setTuangouData`, and reload
 * tuangou.html in `webview`. The page then reads the state back through the `@JavascriptInterface`
 * methods, which also expose user data and record viewed items. Before any popup opens, subclasses
 * must set `webview`, `widthPixels` and `heightPixels`, and every popup binder calls `addPop`
 * first, because `addPop` replaces the shared `popwindow` and `listview`.
 */
package com.example.tuangou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.youhu.input.CityList;

public class TuangouMenu extends Activity {
	RelativeLayout customLayout = null;
	private String[] namelist={"附近","全城","地图","历史","订单"};
	private int[] ridlist={
		R.drawable.fujin,
		R.drawable.quancheng,
		R.drawable.tuan_map,
		R.drawable.history,
		R.drawable.weam5};
	// 以下为团购列表页（全城、附近、搜索）共用：筛选条件、弹窗和页面调用的方法
	protected int widthPixels=0,heightPixels=0;
	protected WebView webview;
    private LayoutInflater inflater;
	private View view;
	protected PopupWindow popwindow=null;
	protected ListView listview = null;
	protected String citynow="",zonenow="",flnow="",flshow="",wznow="",pxnow="",keynow="";
	/**
	 * `menupage` is the index of the tab to highlight, and `closeif` non-zero lets even the
	 * current tab relaunch and keeps this activity open. The container `id` is looked up in this
	 * activity, so `setContentView` must already have run.
	 */
	protected void buildCustomLayout(final Activity activity,int id,final int menupage,final int closeif){
		LayoutInflater inflater= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuview=inflater.inflate(R.layout.tuangoumenu, null);//导航平铺
		final LinearLayout menu=(LinearLayout) menuview.findViewById(R.id.tuangoumenu);
		for(int i=0;i<namelist.length;i++){
			
			// The menu layout needs at least five children, each holding an image at child 0 and
			// text at child 1, matched by index to `namelist` and `ridlist`.
			LinearLayout menunow=(LinearLayout) menu.getChildAt(i);
			final ImageView img=(ImageView) menunow.getChildAt(0);
			final TextView txt=(TextView) menunow.getChildAt(1);
			
			
			img.setImageResource(ridlist[i]);
			txt.setText(namelist[i]);
			if(menupage==i){
				menunow.setBackgroundResource(R.drawable.menubg4);
			}else{
				menunow.setBackgroundResource(R.drawable.menubg3);
			}
			final int n=i;
			menunow.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(n!=menupage||closeif!=0){
						switch(n){
						case 0:
							Intent intent0= new Intent(activity,TuangouNear.class);
							activity.startActivity(intent0);
							break;
						case 1:
							Intent intent1= new Intent(activity,Tuangou.class);
							activity.startActivity(intent1);
							break;
						case 2:
							// Builds a map query such as "团购---全部分类---暂无数据" when no keyword and no
							// category are saved.
							String innow=XytUtil.getShareData("bstshopdata", "tuangou_keynow", "",activity);
							if(innow.equalsIgnoreCase("")){
								innow="暂无数据";
							}
							String flnow=XytUtil.getShareData("bstshopdata", "tuangou_fenlei", TuangouCity.fenlei[0],activity);
							String input="团购---"+flnow+"---"+innow;
							Intent intent2;
							intent2 = new Intent();
							intent2.putExtra("input", input);
							intent2.setClass(activity, TuangouMapResult.class);
							activity.startActivity(intent2);
							break;
						case 3:
							Intent intent3= new Intent(activity,TuangouHistory.class);
							activity.startActivity(intent3);
							break;
						case 4:
							Intent intent4= new Intent(activity,TuangouOrder.class);
							activity.startActivity(intent4);
							break;
						}
						// The map tab never finishes the caller, so backing out of the map returns
						// to the same list page.
						if(closeif==0&&n!=2){
							activity.finish();
						}
					}
				}
			});
		}
		customLayout=(RelativeLayout) findViewById(id);//添加到当前页面指定的容器
		customLayout.addView(menuview);
		// The cast assumes the menu's parent in tuangoumenu is a RelativeLayout; the rule pins the
		// bar to the bottom.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)menu.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menu.setLayoutParams(lp);
	}

	//选择城市，回来时 onRestart 读取
	protected void bindCity(View tg_citych){
	    tg_citych.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				// Tells `CityList` which page asked for the city.
				intent.putExtra("page", "tuangou_city");
				intent.setClass(TuangouMenu.this, CityList.class); 
				startActivity(intent);
			}
		});	
	}
	//分类弹窗，有小类的再弹小类
	protected void bindFenlei(LinearLayout btn_fenlei,final TextView txt_fenlei){
	    btn_fenlei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPop(TuangouCity.fenlei,"fenlei");
				popwindow.showAsDropDown(v);
				// `addPop` overwrites `popwindow` when a subcategory popup opens, so the first
				// popup is kept here to dismiss it later.
				final PopupWindow popold = popwindow;
		        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        	@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		        		int[] location = new int[2]; 
		        		v.getLocationOnScreen(location); //获取在屏幕上的绝对坐标
		        		final String mcate = TuangouCity.fenlei[position];
		        		// Example: 美食 splits into 15 subitems, while 购物 has an empty list and is
		        		// applied at once. Nothing reloads when the same category is chosen again.
		        		if (TuangouCity.fl_d[position].equals("")) {
		        			if(!flnow.equalsIgnoreCase(mcate)){
				           		flnow = mcate;
				           		flshow = mcate;
				           		txt_fenlei.setText(flshow);
			        			XytUtil.setTuangouData("tuangou_fenlei",flnow,TuangouMenu.this);
			        			XytUtil.setTuangouData("tuangou_fenleishow",flshow,TuangouMenu.this);
			        			webview.loadUrl("file:///android_asset/tuangou.html");
		        			} 
		        			popold.dismiss();  
						}else{
							final String[] fl_dnow = TuangouCity.fl_d[position].split(",");
							addPop(fl_dnow,"fl_d");
							// Placed right of the button's left edge by the clicked row's width,
							// and just below the button.
							popwindow.showAtLocation(v, Gravity.NO_GRAVITY , location[0]+view.getWidth() , location[1]+v.getHeight());
							listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					        	@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					           		// Position 0 is the "select all" entry (全选, or 全部 for 酒店/旅游)
					           		// and means the whole category. Example: 美食 then 火锅 gives
					           		// flnow "美食 - 火锅" and shows "火锅".
					           		String dcate = position == 0 ? mcate : mcate+" - "+fl_dnow[position];
					           		if(!flnow.equalsIgnoreCase(dcate)){
					           			flnow = dcate;
					           			flshow = position == 0 ? mcate : fl_dnow[position];
				           				txt_fenlei.setText(flshow);
			        					XytUtil.setTuangouData("tuangou_fenlei",flnow,TuangouMenu.this);
			        					XytUtil.setTuangouData("tuangou_fenleishow",flshow,TuangouMenu.this);
			        					webview.loadUrl("file:///android_asset/tuangou.html");
					           		}
				        			popwindow.dismiss();
				        			popold.dismiss();
								}
					        }); 
						}
						
					}
		        }); 
			}
		});
	}
	//排序、范围弹窗，选中的存入 bstshopdata 的 key
	protected void bindList(LinearLayout btn,final TextView txt,final String[] items,final String key){
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addPop(items,"");
				popwindow.showAsDropDown(v);
		        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		        	@Override
		 			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
					           // The comparison uses the shown label, so re-picking the current
					           // value only closes the popup.
					           if(!txt.getText().toString().equalsIgnoreCase(items[position])){
									// Any key other than "tuangou_paixu" is treated as the range
									// filter.
									if(key.equals("tuangou_paixu")) pxnow = items[position]; else wznow = items[position];
									txt.setText(items[position]);
				        			XytUtil.setTuangouData(key,items[position],TuangouMenu.this);
				        			webview.loadUrl("file:///android_asset/tuangou.html");
					           }
					        	popwindow.dismiss();
					 }
			        }); 	
			}
		});
	}
	//点击按钮弹窗口
	public void addPop(String[] items,String type){ 
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		view = inflater.inflate(R.layout.popuplist, null); 
		listview = (ListView)view.findViewById(R.id.popup_list);  
		
		// Height is (min(287, n*41) − 1) dp, so 4 sort items give 163dp and the 15 food subitems
		// cap at 286dp. City and province lists instead use their full height, limited to two
		// thirds of `heightPixels`.
		int h=XytUtil.dip2px(this, Math.min(287,items.length*41) - 1);  
		if(type.equals("hotcity") || type.equals("prolist") || type.equals("citylist")){
				h = Math.min(heightPixels*2/3,XytUtil.dip2px(this, items.length*41 - 1));
		}
		// One third of `widthPixels` wide and focusable, so list taps reach `listview`.
		popwindow = new PopupWindow(view, widthPixels/3 , h , true);
		popwindow.setBackgroundDrawable(new BitmapDrawable()); //点击屏幕其他地方窗口关闭    
		 
        ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
        for(int i = 0;i<items.length;i++){
        	HashMap<String,Object> map = new HashMap<String,Object>(); 
        		map.put("str", items[i]); 
        		map.put("img",R.drawable.nullpic);
        		// Marks categories that open a subcategory popup. This indexes `fl_d` by row, so
        		// it only fits the 7-entry `fenlei` list.
        		if (type.equals("fenlei") && !TuangouCity.fl_d[i].equals("")){
        			map.put("img",R.drawable.gt);
        		}
        		if(type.equals("hotcity") && i==0){
        			map.put("img",R.drawable.gt);
        		}
        		if(type.equals("prolist")){
        			map.put("img",R.drawable.gt);
        		}
        		list.add(map);
        }
        SimpleAdapter adapter;
        // Subcategory and province lists use the second row layout.
        if(type.equals("fl_d") || type.equals("prolist")){
        	adapter= new SimpleAdapter(this, list, R.layout.tuangou_list_set2, new String[]{"str","img"}, new int[] {R.id.tg_listview,R.id.tg_listimg});
        }else{
        	adapter= new SimpleAdapter(this, list, R.layout.tuangou_list_set, new String[]{"str","img"}, new int[] {R.id.tg_listview,R.id.tg_listimg});
        }
         listview.setAdapter(adapter); 
	} 
	//供页面读取的参数
	@JavascriptInterface
	public String getTuangouData(String key) {
		SharedPreferences bstchuxingdata = getSharedPreferences("bstchuxingdata", MODE_PRIVATE);
		String returnstr = "";
		String lng=bstchuxingdata.getString("lng", "");
		String lat=bstchuxingdata.getString("lat", "");
		
		// "wangzhan" and "fanwei" both return the range, coordinates come from saved
		// "bstchuxingdata", and an unknown key returns "".
		if (key.equals("city")) {
			returnstr = citynow;
		}else if(key.equals("zone")){
			returnstr = zonenow;
		}else if(key.equals("fenlei")){
			returnstr = flnow;
		}else if(key.equals("wangzhan")){
			returnstr = wznow;
		}else if(key.equals("fanwei")){
			returnstr = wznow;
		}else if(key.equals("paixu")){
			returnstr = pxnow;
		}else if(key.equals("key")){
			returnstr = keynow;
		}else if(key.equals("lng")){
			returnstr = lng;
		}else if(key.equals("lat")){
			returnstr = lat;
		}
		return returnstr;
	}  
    //获取用户信息
	@JavascriptInterface
	public String getUserDetail(String type) {
		SharedPreferences userpref=getSharedPreferences("bstuserdata",MODE_PRIVATE);
		String uid = "";
		// Numeric ids default to "0" so the page gets a number before login; other fields default
		// to "".
		if(type.equalsIgnoreCase("id") || type.equalsIgnoreCase("tid")){
			uid = userpref.getString("bstuser_"+type, "0"); 
		}else{
			uid = userpref.getString("bstuser_"+type, "");
		}	
		return uid;
	}
	//转向页面
	@JavascriptInterface
	public void pageGo(String tourl,String fromurl){
		XytUtil.pageGo(tourl,fromurl, this);
	}
	@JavascriptInterface
	public void tuangouHis(String item,String id) {
		SharedPreferences tuangouhis=getSharedPreferences("bsttuangouhis",MODE_PRIVATE);
		String itemlist = tuangouhis.getString("itemlist", "");
		String idlist = tuangouhis.getString("idlist", "");		
		// Appends only when `hisExist` returns false, keeping items "|"-joined and ids ","-joined
		// in the same order. Example: empty history, then ("A","7") and ("B","9"), gives "A|B" and
		// "7,9".
		if(!XytUtil.hisExist(id,idlist)){
			SharedPreferences.Editor hiseditor = tuangouhis.edit();
			if(itemlist.equalsIgnoreCase("")){
				hiseditor.putString("itemlist",item);
			}else{
				hiseditor.putString("itemlist",itemlist+"|"+item);
			}
			if(idlist.equalsIgnoreCase("")){
				hiseditor.putString("idlist",id);
			}else{
				hiseditor.putString("idlist",idlist+","+id);
			}
			hiseditor.commit();
		} 	
	}
}
