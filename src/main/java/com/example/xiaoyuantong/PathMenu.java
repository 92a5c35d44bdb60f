/*
 * Base activity that supplies a three-entry bottom navigation bar and an exit confirmation shown
 * on the back key. buildCustomLayout inflates the menu, marks the current page's entry and adds
 * the bar to a RelativeLayout container; its click handlers open the life, main or teacher screen.
 * createExitDialog puts the static appName in its title, and only onCreate sets that field.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.shenghuo.ShenghuoActivity;
import com.example.teacher.TeacherActivity;
import com.example.util.XytUtil;

public class PathMenu extends Activity{
	RelativeLayout customLayout = null;
	/**
	 * namelist, ridlist and ridlist2 are indexed together: entry i shows name i with icon
	 * ridlist[i], or ridlist2[i] when selected. The xytmenu layout must have at least three
	 * children, each holding an icon first and a text second.
	 */
	private String[] namelist = {"我的生活","回到主页","教师入口"};
	private int[] ridlist = {R.drawable.shenghuo,R.drawable.zhuye,R.drawable.jiaoshirukou};
	private int[] ridlist2 = {R.drawable.shenghuo2,R.drawable.zhuye2,R.drawable.jiaoshirukou2};
	private static String appName;
	
	/**
	 * menupage is the index of the entry for the page already shown. A nonzero closeif keeps the
	 * calling activity open after navigating and also lets a tap on the current entry reopen it.
	 * Call this only after setContentView, because the container is looked up with this activity's
	 * findViewById(id).
	 */
	protected void buildCustomLayout(final Activity activity,int id,
			final int menupage, final int closeif) {
		LayoutInflater factory = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
		final View menuview = factory.inflate(R.layout.mainmenu, null);	
		LinearLayout menu = (LinearLayout) menuview.findViewById(R.id.xytmenu);
		for (int i=0; i<namelist.length; i++) {
			LinearLayout menunow = (LinearLayout) menu.getChildAt(i);
			ImageView img = (ImageView) menunow.getChildAt(0);
			final TextView txt = (TextView) menunow.getChildAt(1);
			txt.setText(namelist[i]);
			if (menupage==i) {
				txt.setTextColor(0xff0099ff);
				img.setImageResource(ridlist2[i]);
			}
			else {
				txt.setTextColor(0xff666666);
				img.setImageResource(ridlist[i]);
			}
			final int position = i;
			menunow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int cif = closeif;
					// A tap on the current page's entry does nothing unless closeif is set. For
					// example, with menupage 1 and closeif 0, a tap on 回到主页 is ignored, while a
					// tap on 我的生活 opens that page and finishes the caller.
					if (position!=menupage || cif!=0) {
						switch(position) {
							case 0: {
								Intent intent = new Intent(activity,ShenghuoActivity.class);
								activity.startActivity(intent);
								break;
							}
							case 1: {
								Intent intent = new Intent(activity,MainActivity.class);
								activity.startActivity(intent);
								break;
							}
							case 2: {
								// Opening the teacher entry never finishes the caller, whatever
								// closeif was.
								cif = 1;
								Intent intent = new Intent(activity,TeacherActivity.class);
								activity.startActivity(intent);
								break;
							}
						}
						if (cif==0) activity.finish();
					}
				}
			});
		}
		
		customLayout = (RelativeLayout) findViewById(id);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        customLayout.addView(menuview,lp);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	appName = getResources().getString(R.string.app_name);
	
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super.onKeyDown is skipped for the back key, so here the key only shows the dialog.
			PathMenu.createExitDialog(PathMenu.this).show();
			
			return false; 
        }
        return super.onKeyDown(keyCode, event); 
	}
	public static AlertDialog createExitDialog(final Activity activity) {  
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Resources res = activity.getResources();
        builder.setTitle("退出"+appName);
        builder.setIcon(R.drawable.ic_menu_question);
        builder.setMessage("是否确认退出");
        builder.setPositiveButton(res.getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Confirming clears the stored teacher id before AppManager ends the app.
                	XytUtil.setShareData("teacherinfo", "teacherid", "", activity);
                	AppManager.getAppManager().AppExit(activity.getApplicationContext());
                	activity.finish();
                }
        });
        builder.setNegativeButton(res.getString(android.R.string.no), null);
        return builder.create();
	}
}
