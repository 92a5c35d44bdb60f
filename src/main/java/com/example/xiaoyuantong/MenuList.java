/*
 * Base activity that builds a four-entry bottom menu (home, notices, numbers, settings) and adds
 * it to a RelativeLayout in the subclass's own layout. buildCustomLayout inflates the menu, fills
 * the first four child rows with icon and label, highlights the row at menuId and wires clicks to
 * start activities. It then aligns the menu to the bottom left. It must run after setContentView,
 * since main_menu is looked up in this activity's layout.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.shenghuo.TelephoneActivity;

public class MenuList extends Activity{

	RelativeLayout customLayout=null;
	/**
	 * namelist and ridlist are parallel by index; the inflated menu must have at least as many
	 * child rows as names.
	 */
	private String []namelist={"主页","通知","号码","设置"};
	private int []ridlist={R.drawable.home,R.drawable.tongzhi,R.drawable.tel,R.drawable.shezhi};
	/**
	 * 自定义通用menu
	 * @param activity 当前活动的Activity
	 */
	
	protected void buildCustomLayout(final Activity activity,int main_menu,int menuId,int flag) {  
    	LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View menulistView=inflater.inflate(R.layout.menulist, null);
    	
    	LinearLayout llView = (LinearLayout)menulistView.findViewById(R.id.menu);	
    	LinearLayout mView=null;
    	 
    	
    	ImageView img;
    	TextView txt;
		for (int i = 0; i < namelist.length; ++i) {
			// Each child row is read as a LinearLayout holding an ImageView first and a TextView
			// second.
			mView = (LinearLayout)llView.getChildAt(i);
			img=(ImageView)mView.getChildAt(0);
			txt=(TextView) mView.getChildAt(1);
			img.setImageResource(ridlist[i]);
			txt.setText(namelist[i]);
			// The row whose index equals menuId gets the highlighted background; all others get
			// the plain one.
			if( menuId==i){
				mView.setBackgroundResource(R.drawable.menubg2);
			}
			else{
				mView.setBackgroundResource(R.drawable.menubg);
			}
			// index copies i so each listener keeps its own row number.
			final int index=i;
			mView.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					Intent pintent=new Intent();
					switch(index){
					case 0:
								pintent=new Intent(activity,MainActivity.class);
								activity.startActivity(pintent);
							break;
					case 1:
								pintent=new Intent(activity,InformationActivity.class);
								activity.startActivity(pintent);
								break;
					case 2:
								pintent=new Intent(activity,TelephoneActivity.class);
								activity.startActivity(pintent);
								break;
					// The settings entry starts nothing.
					case 3:
								break;
					}
				}
			});
		}
        
        customLayout=(RelativeLayout) findViewById(main_menu);  
       
        customLayout.addView(menulistView);  
        //动态调整菜单居于底部
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)llView.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);       
        llView.setLayoutParams(lp);
	}
	
	
	
}
