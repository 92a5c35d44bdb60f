/*
 * Lets a signed-in user change their password. onCreate loads the id and name that LoginActivity
 * saved in login_user_info. A click checks that all three fields are filled, that the new and
 * confirm values match, and that the new password differs from the old one. Only then does
 * confirm() send the id and both passwords to the server on a worker thread. The reply goes into
 * result, and bindHandler then turns it into a toast, returning to MainActivity on success.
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

public class ResetActivity extends Activity{

	private EditText old_password,new_password,confirm_password;
	private String oldpwd,newpwd,confirmpwd;
	private Button user_confirm;
	private ImageView back;
	private String baseUrl;
	private String username;
	private String uid;
	private String result;
	private SharedPreferences loginsharedPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.reset);
		AppManager.getAppManager().addActivity(this);//添加活动管理器
		back=(ImageView) findViewById(R.id.reset_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loginsharedPreferences=getSharedPreferences("login_user_info",Context.MODE_PRIVATE);
		// Falls back to the empty string when no login has stored a value yet.
		uid=loginsharedPreferences.getString("uId", "");
		username=loginsharedPreferences.getString("uname", "");
		baseUrl=this.getResources().getString(R.string.baseUrl);
		old_password=(EditText) findViewById(R.id.old_password);
		new_password=(EditText) findViewById(R.id.new_password);
		confirm_password=(EditText) findViewById(R.id.confirm_password);
		user_confirm=(Button) findViewById(R.id.user_confirm);
		user_confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oldpwd=old_password.getText().toString();
				newpwd=new_password.getText().toString();
				confirmpwd=confirm_password.getText().toString();
				// If any field is empty, one generic toast is shown. Otherwise the mismatch check
				// comes before the same-password check. For example, old "a", new "b", confirm "c"
				// gives the mismatch toast, while "a", "a", "a" gives the same-password toast.
				if(!(oldpwd.equalsIgnoreCase(""))&&
						(!newpwd.equalsIgnoreCase(""))&&
						(!confirmpwd.equalsIgnoreCase("")))
						{
						if(!(confirmpwd.equals(newpwd))){
							Toast.makeText(ResetActivity.this, "新密码和确认密码不一致", Toast.LENGTH_LONG)
							.show();
						}
						else if(oldpwd.equals(newpwd))
						{
							Toast.makeText(ResetActivity.this, "新旧密码不能相同", Toast.LENGTH_LONG)
							.show();
						}
						else{
							confirm();
						}
						}
				else{
				Toast.makeText(ResetActivity.this, "请输入密码", Toast.LENGTH_SHORT)
				.show();
				}
			}
		});	
		
	}
	// 确认
	private void confirm() {
		new Thread() {
			public void run() {
				try {
					// The old and new passwords are URL-encoded as UTF-8, and uid is added as read
					// from preferences.
					String urlUser = baseUrl + "/confirm.php?username="
							+ uid
							+ "&oldpwd="
							+ URLEncoder.encode(oldpwd, "UTF-8")
							+"&newpwd="
							+URLEncoder.encode(newpwd, "UTF-8");
					// Stored before the message is sent, so the handler sees this reply.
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
	    * Created on the main thread during field setup, so its handler runs where UI calls are
	    * allowed.
	    */
	   private Handler bindHandler = new Handler(){
	    	public void handleMessage(Message msg){
	    		// Connectivity is checked only when the reply arrives. If the device is offline at
	    		// that point, the network toast is shown and the reply is ignored.
	    		if (XytUtil.ConnectNetwork(ResetActivity.this))
	    		{
				   // Success is matched case-insensitively, while the error codes below must match
				   // exactly.
				   if(result.equalsIgnoreCase("success")){
					   Toast.makeText(ResetActivity.this, "密码修改成功", Toast.LENGTH_SHORT)
					   .show();
					Intent intent=new Intent();
					// MainActivity is started without extras after a successful change.
					intent.setClass(ResetActivity.this,MainActivity.class);
					ResetActivity.this.startActivity(intent);
					}
					else if(result.equals("error_update")){
						Toast.makeText(ResetActivity.this, "密码修改失败", Toast.LENGTH_SHORT)
								.show();
					}
					else if(result.equals("error_oldpwd")){
						Toast.makeText(ResetActivity.this, "旧密码有误", Toast.LENGTH_SHORT)
								.show();
					}else if(result.equals("error_nulluser")){
						Toast.makeText(ResetActivity.this, "用户名不存在", Toast.LENGTH_SHORT)
								.show();
					}
				}else{
				Toast.makeText(ResetActivity.this, "网络未连接", Toast.LENGTH_SHORT)
				.show();
				}
	    	}
	    };
	
//===========友盟计数系统回调===========// 
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with onPause below so analytics can count time spent on this screen.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);  
	}
}
