package com.welvatro.hxl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.welvatro.hm_FrameWork.HemaNetTask;
import com.welvatro.hm_FrameWork.result.HemaBaseResult;
import com.welvatro.hxl.BaseActivity;
import com.welvatro.hxl.R;
import com.welvatro.stubs.camera.CameraFrames;

/**
 * 扫一扫：逐帧识别相机画面中的二维码，网址在内置网页中打开，其他内容直接显示。
 */
public class CodeCaptureActivity extends BaseActivity implements CameraFrames.FrameCallback {
	private TextView left;
	private TextView text_result;
	private CameraFrames camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_codecapture);
		super.onCreate(savedInstanceState);
		camera = CameraFrames.open();
		// Without a camera only the dialog appears, and no frame is ever requested.
		if (camera == null)
			showTextDialog("无法打开相机");
		else
			camera.requestFrame(this);
	}

	@Override
	public void onFrame(byte[] luminance, int width, int height) {
		// Decodes the whole frame, from offset 0,0 at full width and height, without mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
				luminance, width, height, 0, 0, width, height, false);
		String text;
		try {
			text = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// 这一帧没有可识别的码，继续扫描
			camera.requestFrame(this);
			return;
		}
		// No further frame is requested after a hit, so scanning stops at the first code.
		camera.release();
		text_result.setText(text);
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent it = new Intent(mContext, ShowInternetPageActivity.class);
			it.putExtra("name", "扫描结果");
			it.putExtra("path", text);
			startActivity(it);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the camera when the screen closes before any code was found.
		if (camera != null)
			camera.release();
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		left = (TextView) findViewById(R.id.title_btn_left);
		text_result = (TextView) findViewById(R.id.textview);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
