/*
 * Signs a user in with a student number and password, then opens the main screen. A button click
 * checks the network and the two fields, and login() sends both values to the login endpoint on a
 * worker thread. The reply is kept in the shared field result, and an empty Message wakes
 * bindHandler on the main thread to read it. On success the user name taken from the reply and the
 * typed id are saved to login_user_info and passed to MainActivity; the known error replies show
 * toasts.
 */
package com.example.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.MainActivity;
import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginActivity extends Activity{
	private SharedPreferences his;
	private SharedPreferences getResetInfo;
	
	private String baseUrl;
	
	private EditText username,password;
	private Button user_login;
	private ImageView back;
	private String result="0";
	private String user;
	private String user_password;
	private String xytuser_img;
	private String updateImg;
	private boolean isLogout;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		AppManager.getAppManager().addActivity(this);//添加活动管理器
		back=(ImageView) findViewById(R.id.login_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		xytuser_img=XytUtil.getShareData("xytuserdata", "xytuser_img", "", LoginActivity.this);
		his=getSharedPreferences("login_user_info", Context.MODE_PRIVATE);
		getResetInfo=getSharedPreferences("reset_info", Context.MODE_PRIVATE);//重置
		
		// Server root that login() adds the login path and query to.
		baseUrl=this.getResources().getString(R.string.baseUrl);
		
		username=(EditText) findViewById(R.id.username);
		password=(EditText) findViewById(R.id.password);
		user_login=(Button) findViewById(R.id.user_login);
		
		user_login.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The typed values are copied into fields here so the worker thread in login() can
				// read them after this handler returns.
				user=username.getText().toString();
				user_password=password.getText().toString();
				if(!XytUtil.ConnectNetwork(LoginActivity.this)){
					Toast.makeText(LoginActivity.this, "网络未连接", Toast.LENGTH_SHORT)
							.show();
				}else{
					// Checks run in a fixed order: network first, then id, then password, so only
					// one toast shows per click. Only the exact empty string is refused, so a
					// value of spaces still reaches login().
					if(user.equalsIgnoreCase(""))
					{
						Toast.makeText(LoginActivity.this, "请输入学号", Toast.LENGTH_SHORT)
						.show();
					}else if(user_password.equalsIgnoreCase("")){
						Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT)
						.show();
					}else{
						login();
					}
					
				}
			}
		});		
	
	
	}
	
	// 登录
	private void login() {
		new Thread() {
			public void run() {
				try {
					// Both values are URL-encoded as UTF-8 so characters such as & or spaces
					// cannot split the query. UTF-8 is always supported, so the catch below does
					// not fire in practice.
					String urlUser = baseUrl + "/login.php?username="
							+ URLEncoder.encode(user, "UTF-8")
							+ "&password="
							+ URLEncoder.encode(user_password, "UTF-8");
					// result is assigned before the message is sent, so the handler always reads
					// this request's reply.
					result=HttpDownloader.download(urlUser);
					Message msg=new Message();
					bindHandler.sendMessage(msg);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	   /**
	    * Built during field setup on the main thread, so handleMessage runs on the UI thread,
	    * where toasts and startActivity are allowed.
	    */
	   private Handler bindHandler = new Handler(){
	    	public void handleMessage(Message msg){
				// 成功时返回 "success_用户名..."
				if(result.contains("success")){
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT)
					.show();
					
					// A reply of "success_abc" splits into ["success", "abc"], so temp[1] is "abc"
					// and becomes the user name.
					String[] temp=result.split("_");
					Intent intent=new Intent();
					intent.putExtra("flag_login", "success_login");
					intent.putExtra("user_name", temp[1]);
					intent.putExtra("userId",user);
					// These two keys are read back by ResetActivity to know who is changing the
					// password.
					XytUtil.setShareData("login_user_info", "uname", temp[1], LoginActivity.this);
					XytUtil.setShareData("login_user_info", "uId", user, LoginActivity.this);
					intent.setClass(LoginActivity.this,MainActivity.class);
					LoginActivity.this.startActivity(intent);		
		
				}else if(result.equals("error_pwd")){
					Toast.makeText(LoginActivity.this, "密码错误", Toast.LENGTH_SHORT)
							.show();
				}else if(result.equals("error_nulluser")){
					Toast.makeText(LoginActivity.this, "用户名不存在", Toast.LENGTH_SHORT)
					.show();
				}
	    	}
	    };


	//===========友盟计数系统回调===========//	
	@Override
	public void onResume() {
	    super.onResume();
	    // MobclickAgent.onResume and onPause are called as a pair so analytics can time each visit
	    // to this screen.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);  
	}
}
