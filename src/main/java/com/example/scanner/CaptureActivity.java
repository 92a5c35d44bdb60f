/*
 * Scans a barcode from the camera preview and returns its text and format to the caller. Once the
 * preview surface exists, the camera is opened and a one-shot preview callback is armed, so one
 * frame at a time is delivered. onPreviewFrame decodes that frame on a worker thread and posts the
 * outcome to decodeHandler. On success the result goes into the reply intent and the activity
 * finishes; on failure the callback is re-armed for the next frame. surfaceDestroyed stops the
 * preview and releases the camera.
 */
package com.example.scanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.TextView;

import com.example.xiaoyuantong.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * 扫描条码：相机预览，逐帧解码，返回 SCAN_RESULT 与 SCAN_RESULT_FORMAT
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private TextView txtResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainscan);
		txtResult = (TextView) findViewById(R.id.txtResult);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			// With a one-shot callback, at most one decode thread runs at a time; the next frame
			// is requested only after a decode has failed.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			txtResult.setText("无法打开相机");
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			// Clearing camera makes decodeHandler skip re-arming when a failure arrives after the
			// surface is gone.
			camera = null;
		}
	}

	/** 预览帧（NV21）在线程中解码 */
	public void onPreviewFrame(final byte[] data, Camera cam) {
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// The crop covers the whole frame; the reader uses the luminance plane at the
					// start of the NV21 data.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false);
					msg.obj = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
					msg.what = R.id.decode_succeeded;
				} catch (Exception e) {
					// Any exception, including no barcode being found, counts as a failure and
					// leads to another frame being requested.
					msg.what = R.id.decode_failed;
				}
				decodeHandler.sendMessage(msg);
			}
		}.start();
	}

	private Handler decodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == R.id.decode_succeeded) {
				Result result = (Result) msg.obj;
				txtResult.setText(result.getText());
				Intent intent = new Intent();
				intent.putExtra("SCAN_RESULT", result.getText());
				intent.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
				setResult(RESULT_OK, intent);
				finish();
			} else if (camera != null) {
				// The null check skips re-arming once the camera has been released.
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			}
		}
	};
}
