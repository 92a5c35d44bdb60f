/*
 * Reuses the tuangou layout as a "my orders" screen. It hides the city, search and tg views and
 * loads the current user's order page into a WebView, and the back button simply finishes the
 * activity.
 */
package com.example.tuangou;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.R;

/**
 * 订单：团购网站上该用户（bstuserdata 的 bstuser_id）的订单页，界面同历史（TuangouHistory）。
 */
public class TuangouOrder extends TuangouMenu {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tuangou);
		AppManager.getAppManager().addActivity(this);
		buildCustomLayout(this,R.id.tuangougrid,4,0);
		((TextView)findViewById(R.id.histitle)).setText("我的订单");
		findViewById(R.id.tg_citych).setVisibility(View.INVISIBLE);
		findViewById(R.id.tg_search).setVisibility(View.INVISIBLE);
		findViewById(R.id.tg).setVisibility(View.GONE);
		findViewById(R.id.back_top).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The id from getUserDetail, inherited from TuangouMenu, is appended to the uid query as
		// it is; with no dialog passed, loads show no progress dialog.
		webview=XytUtil.getWV("http://wap.campusdeals.example/tuangou/orders.php?uid="+getUserDetail("id"), this, null);
		((LinearLayout)findViewById(R.id.tg_view)).addView(webview);
	}
}
