/*
 * Lets the user write a feedback entry, optionally pick a department and a problem type from
 * dialogs, add contact details, and send it to the server. The submit click checks that the
 * content is not blank and builds a fankuiadd.php GET URL with every field URL-encoded. submit
 * then sends it on a worker thread. submitHandler receives the raw reply on the main thread, shows
 * a success or failure toast and closes the screen either way, which returns to the list that
 * reloads on resume.
 */
package com.example.fankui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.XytUtil;
import com.example.xiaoyuantong.AppManager;
import com.example.xiaoyuantong.HttpDownloader;
import com.example.xiaoyuantong.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 意见反馈：内容、院系、问题类型、联系方式，提交到服务器
 */
public class FanKuiDetail extends Activity {
	/**
	 * Choices for the problem-type dialog; the chosen text itself, not its index, is sent as
	 * wenti.
	 */
	private static final String[] wenti = { "程序出错", "信息有误", "功能建议", "其他问题" };
	private ImageView back;
	private EditText content, contact;
	private TextView xueyuanTV, wentiTV;
	private Button submmit;
	private String baseUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fankuidetail);
		AppManager.getAppManager().addActivity(this);
		baseUrl = getResources().getString(R.string.baseUrl);

		back = (ImageView) findViewById(R.id.back_fankuidetai);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content = (EditText) findViewById(R.id.content_enter_fankuidetai);
		contact = (EditText) findViewById(R.id.contact_fankuidetai);
		// 未选择时文字为空，显示的是提示
		xueyuanTV = (TextView) findViewById(R.id.select_xueyuan_fankuidetai);
		xueyuanTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whatever department is picked is copied into the text view, and the request
				// later reads it back from there.
				choose("请选择院系", XytUtil.getYuanxiName(), xueyuanTV);
			}
		});
		wentiTV = (TextView) findViewById(R.id.select_wenti_fankuidetai);
		wentiTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choose("请选择问题类型", wenti, wentiTV);
			}
		});
		submmit = (Button) findViewById(R.id.submmit_fankuidetai);
		submmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				// Only the content is required; department, problem type and contact may be empty
				// and are then sent as empty parameters.
				if (text.equals("")) {
					Toast.makeText(FanKuiDetail.this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
				} else {
					// The uid is the stored login id only when autolog is "yes", the same rule
					// FanKui uses for the list, so a submission made while logged out carries an
					// empty uid.
					submit(baseUrl + "fankuiadd.php?uid="
							+ Uri.encode("yes".equals(XytUtil.getShareData("globalparam", "autolog", "", FanKuiDetail.this))
									? XytUtil.getShareData("login_user_info", "uId", "", FanKuiDetail.this) : "")
							+ "&content=" + Uri.encode(text)
							+ "&xueyuan=" + Uri.encode(xueyuanTV.getText().toString())
							+ "&wenti=" + Uri.encode(wentiTV.getText().toString())
							+ "&contact=" + Uri.encode(contact.getText().toString().trim()));
				}
			}
		});
	}

	private void choose(String title, final String[] items, final TextView tv) {
		new AlertDialog.Builder(this).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped entry in items, so it always lies
						// within the array.
						tv.setText(items[which]);
					}
				}).show();
	}

	private void submit(final String url) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				// The reply text is passed on unchanged; the handler compares it with "success".
				msg.obj = HttpDownloader.download(url);
				submitHandler.sendMessage(msg);
			}
		}.start();
	}

	// 服务器回复 success 或 error_...
	private Handler submitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if ("success".equals(msg.obj)) {
				Toast.makeText(FanKuiDetail.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(FanKuiDetail.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			// finish runs on both outcomes, so a failed submission discards what the user typed.
			finish();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
