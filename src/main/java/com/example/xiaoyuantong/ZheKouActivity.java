/*
 * Offers a discount-shopping search screen. The user types a keyword or taps one of six preset
 * groups of keywords. Each group is laid out as a three-column table, and any chosen keyword opens
 * GuangDetail on a local asset page with the keyword passed along. The analytics event opened in
 * onCreate is closed in onDestroy.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class ZheKouActivity extends Activity{
	/**
	 * Base of the app's bundled asset files; goShopCate appends the page name to it.
	 */
	final String BASEURL = "file:///android_asset/";  
	EditText shopsearch;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopcate);
		// Paired with onEventEnd in onDestroy, so the event covers the whole life of this screen.
		MobclickAgent.onEventBegin(this, "zhekoutmall");
		LinearLayout shopmain=(LinearLayout)findViewById(R.id.shopmain);
		shopmain.setPadding(0, 0, 0, 10);
		ScrollView shopcatelist=(ScrollView)findViewById(R.id.shopcatelist);
		shopcatelist.setLongClickable(true);
        shopsearch=(EditText)findViewById(R.id.shopsearch);
        View shopsubmit=findViewById(R.id.shopsubmit);
        shopsubmit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        String keyword = shopsearch.getText().toString();  
		        // An empty search box only shows a toast and opens nothing.
		        if (keyword==null||keyword.equalsIgnoreCase("")){
		        	Toast.makeText(ZheKouActivity.this, "请输入搜索关键词。", Toast.LENGTH_LONG).show();  
		        }else{
		        	goShopCate(keyword);
		        }
			}
        });
        //生成
        String catelist[]={"毛衣,羽绒,风衣,休闲,牛仔,外套,运动,卫衣,男装,女装,针织衫,童装",
        		"洁面,爽肤水,面膜,面霜,眼霜,BB霜,眼线,祛痘,祛斑,化妆水,彩妆,美甲",
        		"运动鞋,皮鞋,休闲鞋,靴子,短靴,女包,钱包,旅行箱,帽子,板鞋,公文包,潮流",
        		"沙发,床,衣柜,抱枕,电视柜,装饰画,摆件,十字绣,坐垫,墙纸,台灯,吊灯",
        		"儿童,婴儿,孕妇,牛奶粉,钙铁锌,玩具,童车,早教,婴儿床,纸尿裤,推车,胎教",
        		"首饰,手表,皮带,户外,电池,耳机,汽车,电脑,厨电,小家电,手机配件,相机"};
        // Each id is the container for the keyword group at the same index in catelist, so both
        // arrays must keep the same order and length.
        int[] cateviewlist={R.id.shopcate1,R.id.shopcate2,R.id.shopcate3,R.id.shopcate4,R.id.shopcate5,R.id.shopcate6};
        for (int i=0;i<cateviewlist.length;i++){
        	LinearLayout cateview=(LinearLayout)findViewById(cateviewlist[i]);
            TableLayout tl = new TableLayout(this);
            tl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            tl.setShrinkAllColumns(true);
            tl.setStretchAllColumns(true);
            final String catenowlist[]=catelist[i].split(",");
            int n;
            // Row count is the keyword count divided by three, rounded up; 12 keywords give 4 full
            // rows, and 13 would give 5 with one cell in the last row.
            if (catenowlist.length%3==0){
            	n=catenowlist.length/3;
            }else{
            	n=catenowlist.length/3+1;
            }
        	for(int x=0; x < n; x++) {
        		TableRow tr = new TableRow(this);
        		tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        		for(int y=0; y<3; y++) {
        			// j is the keyword's index in row-major order; the bound check below leaves
        			// the trailing cells of a short last row empty.
        			final int j=x*3+y; //获得当前坐标
        			if(j<catenowlist.length) {
            			TextView category = new TextView(this);
            			category.setText(catenowlist[j]);
            			category.setTextColor(Color.rgb(50,50,50));
            			category.setTextSize(16);
            			category.setPadding(0, 5, 0, 5);
            			if (catenowlist[j]!=""){
            				category.setBackgroundResource(R.drawable.keywordbg);
            			}
            			category.setOnClickListener(new OnClickListener(){
            				public void onClick(View v) {
            					if(catenowlist[j]!=""){
            						// A tapped keyword is also written into the search box, so it
            						// stays visible on return.
            						shopsearch.setText(catenowlist[j]);
            						goShopCate(catenowlist[j]);
            					}
            				}
            			});
            			tr.addView(category);
        			}
        		}
        		tl.addView(tr);
        	}
        	cateview.addView(tl);
        }
    	
		
	}
	
	public void goShopCate(String keyword){
        Intent intent=new Intent();
        // The target page is a local asset, and the keyword travels separately as the shopkeyword
        // extra.
        intent.putExtra("url", BASEURL+"zhekoutmall.html");
        intent.putExtra("shopkeyword", keyword);
		intent.setClass(ZheKouActivity.this, GuangDetail.class);
		startActivity(intent);
	}

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        System.gc();
    }
	
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        System.gc();
    }
	@Override
	protected void onDestroy() {
		MobclickAgent.onEventEnd(this, "zhekoutmall");
		super.onDestroy();
	}

	
	
}
