/*
 * Runs a scan loop: each one-shot preview frame is posted to decodeHandler on a worker looper
 * thread, and decode results come back as messages to handler on the main thread, which either
 * saves the invoice and opens InvoiceImportActivity or asks for the next frame. onResume starts a
 * new worker and opens the camera; onPause sends the worker R.id.quit and releases the camera. The
 * preview starts only when both the camera and the surface exist, whichever arrives second. Parsed
 * items are appended as JSON to MainActivity's preferences.
 */
package com.dorrirel.cloudmoney.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.activities.InvoiceImportActivity;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.models.InvoiceImportItemDetail;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 掃描電子發票左側QR Code：後鏡頭預覽畫面交給DecodeHandler(自己的looper執行緒)解碼，
 * 讀到發票就把品項加入發票清單並開啟InvoiceImportActivity
 */
public class ZBarScannerActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private Handler decodeHandler;

	// 接收DecodeHandler的結果：失敗就讀下一張畫面，成功就解析發票
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			// Results can arrive after onPause released the camera; returning then leaves the null
			// camera alone and ends the loop.
			if (mCamera == null)
				return;
			// On success obj is a list of decoded strings; the first that parses as an invoice
			// wins, and if none does, the first string is shown as a toast before scanning goes
			// on.
			if (message.what == R.id.decode_succeeded) {
				for (String code : (List<String>) message.obj) {
					if (saveInvoice(code)) {
						startActivity(new Intent(ZBarScannerActivity.this, InvoiceImportActivity.class));
						finish();
						return;
					}
				}
				Toast.makeText(ZBarScannerActivity.this, ((List<String>) message.obj).get(0), Toast.LENGTH_SHORT).show();
			}
			// A one-shot callback delivers a single frame, so re-arming it after each result keeps
			// at most one frame being decoded at a time.
			mCamera.setOneShotPreviewCallback(ZBarScannerActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zbar_scanner);
		((SurfaceView) findViewById(R.id.surfaceView_scanner_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The latch makes onResume wait until the worker has created decodeHandler, because
		// onPreviewFrame posts to it once the camera runs.
		final CountDownLatch ready = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				decodeHandler = new DecodeHandler(ZBarScannerActivity.this);
				ready.countDown();
				Looper.loop();
			}
		}).start();
		try {
			ready.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
		// Camera.open with no id opens the first back-facing camera.
		mCamera = Camera.open();
		// If the surface already exists the preview starts now; otherwise surfaceCreated starts
		// it.
		if (mHolder != null)
			startPreview();
		mCamera.setOneShotPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		// The worker is told to quit first; clearing the callback before release stops frames
		// arriving for a released camera, and the null camera tells handler to drop late results.
		Message.obtain(decodeHandler, R.id.quit).sendToTarget();
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
		super.onPause();
	}

	Handler getHandler() {
		return handler;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Width and height travel in arg1 and arg2, the raw frame bytes in obj.
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps the holder for onResume, and starts the preview now if the camera opened first.
		mHolder = holder;
		if (mCamera != null)
			startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHolder = null;
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 電子發票左側QR Code：字軌號碼10、民國日期7、隨機碼4、銷售額8、總計額8(16進位)、買方統編8、賣方統編8、
	 * 驗證資訊24，之後以":"分隔營業人自行使用區10、本條碼品目筆數、總品目筆數、編碼，與每個品目的品名:數量:單價。
	 * 品目依MainActivity.setSharedPreferences的格式接在已存的發票明細之後
	 * @return	false: 不是電子發票左側QR Code
	 */
	private boolean saveInvoice(String code) {
		// The head is 77 fixed characters (10 + 7 + 4 + 16 + 16 + 24), then a colon, 10 characters
		// and another colon, so the item count begins at index 89.
		if (!code.matches("[A-Z]{2}\\d{8}\\d{7}\\d{4}[0-9A-Fa-f]{16}\\d{16}.{24}:.{10}:\\d+:\\d+:\\d:.*"))
			return false;
		// Number is characters 0 to 9; the ROC year in 10 to 12 plus 1911 gives the western year,
		// e.g. 105 and 0125 give 20160125; locate is 45 to 52, the second eight-digit id.
		String number = code.substring(0, 10),
			   date = (Integer.parseInt(code.substring(10, 13)) + 1911) + code.substring(13, 17),
			   locate = code.substring(45, 53);
		// Limit -1 keeps empty trailing fields; e.g. 2:2:1:A:1:30:B:2:15 gives 9 fields, exactly 3
		// + 2 * 3.
		String[] fields = code.substring(89).split(":", -1);
		int count = Integer.parseInt(fields[0]);
		// Too few fields for the stated count rejects the code before anything is written.
		if (fields.length < 3 + count * 3)
			return false;

		// Items go to MainActivity's activity preferences through its static instance, so
		// MainActivity must already exist in this process.
		SharedPreferences mPrefs = MainActivity._this.getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = mPrefs.edit();
		Gson gson = new Gson();
		int detailQuantity = mPrefs.getInt("detailQuantity", 0);
		try {
			for (int i = 0; i < count; i++) {
				// Field 3 + 3i is the name, 5 + 3i the price and 4 + 3i the quantity, both
				// rounded, e.g. 29.5 becomes 30.
				InvoiceImportItemDetail detail = new InvoiceImportItemDetail(fields[3 + i * 3],
						(int) Math.round(Double.parseDouble(fields[5 + i * 3])), date, number, locate,
						(int) Math.round(Double.parseDouble(fields[4 + i * 3])));
				// Keys continue from the stored count, e.g. with 3 stored the items become
				// MyObject3, MyObject4 and so on.
				prefsEditor.putString("MyObject" + (detailQuantity + i), gson.toJson(detail));
			}
		} catch (NumberFormatException e) {
			return false;
		}
		// The new count and all items are applied together in one asynchronous write.
		prefsEditor.putInt("detailQuantity", detailQuantity + count).apply();
		return true;
	}
}
