/*
 * Shows the signed-in student's profile page in a WebView and lets the user change the password,
 * send feedback, log out and replace the avatar. The user id comes from the login_user_info
 * preferences and keys both the profile URL and the upload. Avatar replacement runs through
 * startActivityForResult: an album pick or a camera shot goes to the system crop screen, and the
 * cropped result is resolved to a file path. reUploadInfo then posts that file on a worker thread.
 * The outcome comes back to loadPicToastHandler as a code, and a success sets a reload flag that
 * onResume uses to refresh the profile.
 */
package com.example.xiaoyuantong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fankui.FanKuiDetail;
import com.example.login.ResetActivity;
import com.example.util.XytUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *	个人信息
 */
public class PersonalInfo extends Activity {
	/**
	 * Last server reply of the avatar upload; the worker thread in reUploadInfo writes it.
	 */
	String response = "";
    private WebView baseInformation;
    private TextView uploadPicture;
    private TextView modifyPass;
    private ImageView toBack;
    private Button logout;
    private String userId;
    private String baseUrl;
    private String updateImg;
    
    /** 请求码 */
    public static final int NONE = 0;
    /**
     * Request codes that onActivityResult uses to tell the album, camera and crop results apart.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; //相册
    public static final int PHOTORESOULT = 3;// 结果 
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private String picturePath = null;// 图片的地址
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_information);
		AppManager.getAppManager().addActivity(this);
		baseUrl = this.getResources().getString(R.string.baseUrl);
		uploadPicture = (TextView)findViewById(R.id.base_upload_picture);// 添加上传照片和重新上传功能
		modifyPass = (TextView)findViewById(R.id.base_modify_password);// 修改新密码
		baseInformation = (WebView)findViewById(R.id.base_info_wv);// 个人信息加载body,以及上传照片
		toBack = (ImageView)findViewById(R.id.base_to_back);// 返回
		logout = (Button)findViewById(R.id.log_out);// 注销
		
		// An empty uId still builds the profile URL and the upload fields, with an empty sid and
		// uid.
		SharedPreferences sharedPreferences = getSharedPreferences("login_user_info",Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("uId", "");
		
		// 用户第一次上传头像、重新上传头像时选择的操作
		final AlertDialog.Builder imgDialog = new AlertDialog.Builder(PersonalInfo.this)
		.setTitle("")
		.setItems(new String[] {"相册", "拍照"},
		new DialogInterface.OnClickListener() { // 事件设置
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == 0) {
					//调用相册
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
					// The album result returns to onActivityResult under PHOTOZOOM, and its data
					// Uri is handed to the crop screen.
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,IMAGE_UNSPECIFIED);
					startActivityForResult(intent, PHOTOZOOM);
				}else if(which == 1) {
					//调用系统相机
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
					// The camera writes its shot to xiaoyuantong/photo.jpg on external storage.
					// onActivityResult reads that same file back under PHOTOHRAPH, so the two
					// paths must stay in step.
					intent.putExtra(MediaStore.EXTRA_OUTPUT,  
							Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/xiaoyuantong/",  
									"photo.jpg")));  
					startActivityForResult(intent, PHOTOHRAPH);  //拍照截取
				}
			}
		}); 
		
		uploadPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				imgDialog.show();
			}

		});
		
		modifyPass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(PersonalInfo.this, ResetActivity.class);
				startActivity(intent);
			}
			
		});
		
		toBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
			
		});
		
		View fankui = findViewById(R.id.base_fankui_error);
		fankui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PersonalInfo.this, FanKuiDetail.class);
				startActivity(intent);
			}
			
		});
		
		// With caching off, every load of stuinfo2.php goes to the network. Without a connection
		// nothing is loaded.
		baseInformation.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if(XytUtil.ConnectNetwork(this)) {
			baseInformation.loadUrl(baseUrl+"stuinfo2.php?sid="+userId);
		}
		
		final AlertDialog alertDialog = new AlertDialog.Builder(PersonalInfo.this)   
		.setTitle("注销")   
		.setMessage("注销后将不能查看相关的个人信息")
		.setIcon(R.drawable.umeng_xp_x_button)   
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {   
		public void onClick(DialogInterface dialog, int which) {  
			Intent intent = new Intent();
			// Logging out only starts MainActivity with the extra logout=1; this activity is not
			// finished here.
			intent.putExtra("logout", "1");
			intent.setClass(PersonalInfo.this, MainActivity.class);
			startActivity(intent);
		}   
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {   
		@Override
		public void onClick(DialogInterface dialog, int which) {   
		}   
		}).create();//创建对话框
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				alertDialog.show();
			}
			
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A successful upload sets the wxjg isReload flag to yes. While it reads yes, every resume
		// reloads the profile page.
		if(XytUtil.getShareData("wxjg", "isReload", "", this).equals("yes")) {
			if(XytUtil.ConnectNetwork(this)) {
				baseInformation.loadUrl(baseUrl+"stuinfo2.php?sid="+userId);
			}
		}
	}

	// 截取图片
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a crop with a 1:1 aspect, returned inline as a bitmap
		// (return-data) under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// Decodes the whole image only to read its size. The call returns null when decoding
		// fails; the crop is then asked at 200x200.
		Bitmap nowPicture = getBitmapFromUri(uri);
		int trueWidth = nowPicture == null ? 200 : nowPicture.getWidth();
		int trueHeight = nowPicture == null ? 200 : nowPicture.getHeight();
		int pictureWidth = 200;
		int pictureHeight = 200;
		// A narrower source is cropped at its own size, at most 200 high. For example, a 150x120
		// image gives outputX 150 and outputY 120, a 150x900 one 150 and 200.
		if(trueWidth < pictureHeight) {
			pictureWidth = trueWidth;
			pictureHeight = Math.min(trueHeight, pictureHeight);
		}
		// aspectX aspectY 是宽高的比例
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", pictureWidth);
		intent.putExtra("outputY", pictureHeight);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	/**
	 * Returns null instead of throwing when the Uri cannot be opened or decoded, and logs the Uri.
	 */
	public Bitmap getBitmapFromUri (Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		} catch (Exception e) {
			Log.e("输出","目录为："+uri);
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled picks, shots and crops are ignored.
		if(resultCode != RESULT_CANCELED) {
			// The camera case comes before the data null check because the shot is read from the
			// fixed file, not from the returned Intent.
			if(requestCode == PHOTOHRAPH) { //调用系统相机
				startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"/xiaoyuantong/photo.jpg")));
			}
			if(data != null)
			{
				if(requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}
				if(requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					String url = baseUrl + "userimg.php";
					File path = new File(Environment.getExternalStorageDirectory()+"/xiaoyuantong");
					if(!path.exists()) {
						path.mkdir();
					}
					// tPath is the same file that reUploadInfo deletes after a successful upload.
					String tPath = path+ "/"+userId+".jpg";
					// The cropped bitmap travels in the data extra; bm stays null when there are
					// no extras.
					Bitmap bm = extras == null ? null : (Bitmap) extras.get("data");

					if (extras != null) {
						picturePath = null;
						try {// 从系统表中查询指定Uri对应的照片
							Uri originalUri = data.getData();
							// When the crop returns no Uri, the bitmap is inserted into
							// MediaStore's image table to obtain one, and the DATA column of that
							// row gives the file path to upload. Any failure here, including a
							// null insert result, is caught and leaves picturePath null for the
							// fallback below.
							if(originalUri == null) {
								originalUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bm, null,null));
							}
							String[] proj = {MediaStore.Images.Media.DATA};
							Cursor cursor = managedQuery(originalUri, proj, null, null, null);
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							picturePath = cursor.getString(column_index);
							
						} catch (Exception e) {
							e.printStackTrace();

						}
						// If no path was found, the returned bitmap is written as JPEG at quality
						// 80 to tPath and uploaded from there; if that fails, code 5 says so and
						// nothing is uploaded.
						if(picturePath == null) {
							try {
								File savePath = new File(tPath);
								Bitmap photo = extras.getParcelable("data");
								BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(savePath));
								try {
									photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
									bos.flush();
								} finally {
									bos.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
								loadPicToastHandler.sendEmptyMessage(5);
								return;
							}
							picturePath = tPath;
						}

						// The form sends action=save and uid as text fields, and the image file
						// under userimg, to userimg.php.
						Map<String,String> textMap = new HashMap<String,String>(); 
						textMap.put("action", "save");
						textMap.put("uid", userId);
						Map<String,String> fileMap = new HashMap<String,String>(); 
						fileMap.put("userimg", picturePath); 
						reUploadInfo(url, textMap, fileMap);
					}
				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/** 
	 * Handler消息传递
	 * 
	 */
	private Handler loadPicToastHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 2 to 6 come from reUploadInfo's reply matching; code 5 is also sent directly
			// when the cropped bitmap cannot be saved. The handler is created with the activity on
			// the main thread, so these toasts run on the UI thread even when the message comes
			// from the upload thread.
			switch (msg.what) {
			case 1:
				Toast.makeText(PersonalInfo.this, "上传成功", Toast.LENGTH_SHORT).show();

				XytUtil.setShareData("wxjg", "isReload", "yes", PersonalInfo.this);

				break;
			case 2:
				Toast.makeText(PersonalInfo.this, "图片上传失败，请检查你的用户名是否为空", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(PersonalInfo.this, "更新数据库出错，图片上传失败。你可以通过反馈将问题告诉我们", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(PersonalInfo.this, "图片类型错误。请选择JPG/JPEG类型的图片上传", Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(PersonalInfo.this, "系统找不到所提供的图片", Toast.LENGTH_LONG).show();
				break;
			case 6:
				Toast.makeText(PersonalInfo.this, "由于网络原因，图片上传失败，请稍候重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 
	 * 修改个人头像
	 * 
	 */
	private void reUploadInfo(final String urlStr,final Map<String,String> textMap,final Map<String,String> fileMap) {
		// Uploads off the main thread and maps the reply to a handler code by substring, first
		// match wins: success gives 1, error_uid_null 2, error_update 3, error_imgtype 4,
		// error_img_null 5, and anything else 6.
		new Thread() {//开启新线程防止主线程被阻塞，造成界面卡死
			@Override
			public void run() {
				super.run();
				response = XytUtil.formUpload(urlStr, textMap, fileMap);
				Message msg = new Message();
				if(response.contains("success")){
					
					// Removes the xiaoyuantong/<userId>.jpg copy written by the fallback save; a
					// gallery file that was uploaded directly is not touched.
					File file = new File(Environment.getExternalStorageDirectory()+File.separator+"xiaoyuantong/"+userId+".jpg");
					file.delete();
					
					msg.what =1;
					
					// 保存服务器返回的头像地址
					XytUtil.setShareData("xytuserdata", "xytuser_img", response.replace("success_", "").trim(), PersonalInfo.this);
					
				} else if(response.contains("error_uid_null")) {
					msg.what = 2;
				} else if(response.contains("error_update")) {
					msg.what = 3;
				} else if(response.contains("error_imgtype")) {
					msg.what = 4;
				} else if(response.contains("error_img_null")) {
					msg.what = 5;
				} else {
					msg.what = 6;
				}
				//将服务器返回的消息发送到Handler中
				loadPicToastHandler.sendMessage(msg);
			}
		}.start();

	}
}
