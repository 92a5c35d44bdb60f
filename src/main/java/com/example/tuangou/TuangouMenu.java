package com.example.tuangou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.R;

public class TuangouMenu extends Activity {
	RelativeLayout customLinearLayout = null;
	/**
	 * Index i of namelist and ridlist describe the same tab. The loop expects the tuangoumenu
	 * layout to have at least this many children, each with the icon at child 0 and the label at
	 * child 1.
	 */
	private String[] namelist={"附近","全城","地图","历史","订单"};
	private int[] ridlist={
		R.drawable.fujin,
		R.drawable.quancheng,
		R.drawable.tuan_map,
		R.drawable.history,
		R.drawable.weam5};
	/**
	 * menupage is the highlighted tab index. When closeif is 0, taps on that tab are ignored, and
	 * the current activity finishes after moving to any tab except the map.
	 */
	protected void buildCustomLayout(final Activity activity,int id,final int menupage,final int closeif){
		LayoutInflater inflater= (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuview=inflater.inflate(R.layout.tuangoumenu, null);//导航平铺
		final LinearLayout menu=(LinearLayout) menuview.findViewById(R.id.tuangoumenu);
		for(int i=0;i<namelist.length;i++){
			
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
							String innow=XytUtil.getShareData("bstshopdata", "tuangou_keynow", "",activity);
							if(innow.equalsIgnoreCase("")){
								// An empty keyword becomes a placeholder, so input always has
								// three parts, e.g. "团购---全部分类---暂无数据".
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
						// The map opens on top, so the current page stays.
						if(closeif==0&&n!=2){
							activity.finish();
						}
					}
				}
			});
		}
		// Looks up the container on this, not on activity, so callers must pass themselves as
		// activity.
		customLinearLayout=(RelativeLayout) findViewById(id);//添加到当前页面指定的容器
		customLinearLayout.addView(menuview);
		// The cast assumes the menu's parent in the layout is a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)menu.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		menu.setLayoutParams(lp);
	}
}
