/*
 * Shows the browsing history of group-buying items in a WebView page. The page reads the history
 * through `getTuangouHis`, which returns the "|"-joined item list that `TuangouMenu.tuangouHis`
 * stores in the "bsttuangouhis" preferences. The city, search and filter bars are hidden, and the
 * bottom menu is attached. A clear button wipes both stored lists and reloads the page so it shows
 * the now-empty history.
 */
package com.example.tuangou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

public class TuangouHistory extends TuangouMenu {
	private WebView webView;
	private ImageView tg_search;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuangou);
		AppManager.getAppManager().addActivity(this);
		// Menu page 3 highlights the 历史 tab. closeif 0 makes tapping this tab again do nothing,
		// while other tabs start their page and finish this one, except the map tab.
		buildCustomLayout(TuangouHistory.this,R.id.tuangougrid,3,0);
		MobclickAgent.onEventBegin(this, "tuangou");
		TextView clear=(TextView) findViewById(R.id.clear);
		clear.setVisibility(TextView.VISIBLE);
		LinearLayout shopView=(LinearLayout) findViewById(R.id.tg_view);
		LinearLayout tg_citych=(LinearLayout) findViewById(R.id.tg_citych);
		tg_citych.setVisibility(LinearLayout.INVISIBLE);
		
		tg_search=(ImageView) findViewById(R.id.tg_search);
		tg_search.setVisibility(ImageView.INVISIBLE);

		LinearLayout zuoxi_loca=(LinearLayout) findViewById(R.id.tg);
		zuoxi_loca.setVisibility(ViewGroup.GONE);
		
		View zuoxi_back=findViewById(R.id.back_top);
		zuoxi_back.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				finish();
				
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Resources res=getResources();
				AlertDialog.Builder builder = new AlertDialog.Builder(TuangouHistory.this);
				builder.setMessage("确定要清空吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences tuangouhis = getSharedPreferences("bsttuangouhis",MODE_PRIVATE);
						SharedPreferences.Editor hiseditor =tuangouhis.edit();
						// Both keys are emptied together so the id list stays in step with the
						// item list; otherwise the stored ids would stop the same items from being
						// recorded again.
						hiseditor.putString("itemlist","");
						hiseditor.putString("idlist","");//id列表
						hiseditor.commit();
						// Reloading makes the page call `getTuangouHis` again, which now returns
						// "".
						webView.loadUrl("file:///android_asset/tuangouhis.html");
					}
				});
				builder.setNegativeButton(res.getString(R.string.cancel), null);
				builder.show();
			}
		});
		// This field is separate from the inherited `webview`, which the filter popups reload.
		webView=XytUtil.getWV("file:///android_asset/tuangouhis.html", this, null);
		shopView.addView(webView);
		
	}
	/**
	 * Exposed to page script; returns "" when no history has been recorded.
	 */
	@JavascriptInterface
	public String getTuangouHis(){
		SharedPreferences cs =getSharedPreferences("bsttuangouhis", MODE_PRIVATE);
		return cs.getString("itemlist", "");
	}
}
