/*
 * Shows a product or shop page in a WebView with back, forward, share, favourite and my-favourites
 * buttons. Missing url, title and pic extras become empty strings, and a missing id becomes "0".
 * getTitleNow picks the label used by both share and favourite. Favourites live in the
 * youhushopfav preferences: tbfav_idlist is a comma-separated id list, and each id has its own
 * title, picture and url keys. The hardware back key and the back button both use back_do, which
 * walks back through the WebView history before closing.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.util.XytUtil;

/**
 * 商店浏览：在 WebView 中打开商品或店铺页面，可后退、前进、分享、收藏，收藏存于 youhushopfav
 */
public class ShopDetail extends Activity {

	private WebView webview;
	private String url;
	private String id;
	private String title;
	private String pic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopdetail);

		Intent intent = this.getIntent();
		url = (intent.getStringExtra("url") != null) ? intent.getStringExtra("url") : "";
		id = (intent.getStringExtra("id") != null) ? intent.getStringExtra("id") : "0";
		title = (intent.getStringExtra("title") != null) ? intent.getStringExtra("title") : "";
		pic = (intent.getStringExtra("pic") != null) ? intent.getStringExtra("pic") : "";

		// The dialog lets getWV show it while each page loads and dismiss it when loading
		// finishes.
		webview = XytUtil.getWV(url, this, new ProgressDialog(this));
		LinearLayout shop_main = (LinearLayout) findViewById(R.id.shop_main);
		shop_main.addView(webview);

		findViewById(R.id.pageback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				back_do();
			}
		});
		findViewById(R.id.pageforward).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (webview.canGoForward()) {
					webview.goForward();
				}
			}
		});
		findViewById(R.id.pageshare).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, getTitleNow());
				// Shares the url the screen was opened with, not whatever page the user has moved
				// to since.
				share.putExtra(Intent.EXTRA_TEXT, getTitleNow() + " " + url);
				startActivity(Intent.createChooser(share, "分享到"));
			}
		});
		findViewById(R.id.pagefav).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String idlist = XytUtil.getShareData("youhushopfav", "tbfav_idlist", "", ShopDetail.this);
				// hisExist compares whole ids, so the same id is listed only once; with idlist "5"
				// and id "12", the list becomes "5,12".
				if (!XytUtil.hisExist(id, idlist)) {
					idlist = idlist.equals("") ? id : idlist + "," + id;
					XytUtil.setShareData("youhushopfav", "tbfav_idlist", idlist, ShopDetail.this);
				}
				// Details are rewritten on every tap, so tapping again updates the title, picture
				// and url for that id.
				XytUtil.setShareData("youhushopfav", "tbfav_t_" + id, getTitleNow(), ShopDetail.this);
				XytUtil.setShareData("youhushopfav", "tbfav_p_" + id, pic, ShopDetail.this);
				XytUtil.setShareData("youhushopfav", "tbfav_u_" + id, url, ShopDetail.this);
				Toast.makeText(ShopDetail.this, "已加入收藏", Toast.LENGTH_SHORT).show();
			}
		});
		//我的收藏
		findViewById(R.id.pageuser).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent fav = new Intent(ShopDetail.this, WebViewActivity.class);
				fav.putExtra("url", "file:///android_asset/myfav.html");
				fav.putExtra("title", "我的收藏");
				startActivity(fav);
			}
		});
	}

	//没有标题时用页面标题，再没有用 id
	private String getTitleNow() {
		// The page title is read at call time, so it follows navigation when no title extra was
		// given.
		if (!title.equals("")) {
			return title;
		}
		String pagetitle = webview.getTitle();
		return (pagetitle != null && !pagetitle.equals("")) ? pagetitle : id;
	}

	public void back_do() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	/**
	 * Returning true consumes the back key, so the activity is not closed while WebView history
	 * remains.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back_do();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}
}
