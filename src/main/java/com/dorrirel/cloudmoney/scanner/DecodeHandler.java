/*
 * Decodes camera frames with ZBar on the thread whose Looper this handler runs on. A decode
 * message carries a grayscale byte frame in obj, width in arg1 and height in arg2. The decoded
 * texts go back to the activity's handler as decode_succeeded with a list of strings, and an empty
 * scan goes back as decode_failed. A quit message stops all further handling and ends the thread's
 * loop.
 */
package com.dorrirel.cloudmoney.scanner;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

final class DecodeHandler extends Handler implements ZBarConstants {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final ZBarScannerActivity activity;
	private boolean running = true;
	private ImageScanner mScanner;

	DecodeHandler(ZBarScannerActivity activity) {
		this.activity = activity;
		setupScanner();
	}

	/**
	 * Density 1 on both axes scans every pixel row and column. When the SCAN_MODES extra is
	 * present, each listed type is disabled and QR code is then enabled, so QR stays on even if
	 * listed. Without the extra, ZBar's enabled set is left unchanged.
	 */
	public void setupScanner() {
		if (mScanner == null) {
			mScanner = new ImageScanner();
			mScanner.setConfig(0, Config.X_DENSITY, 1);
			mScanner.setConfig(0, Config.Y_DENSITY, 1);

			int[] symbols = activity.getIntent().getIntArrayExtra(SCAN_MODES);
			if (symbols != null) {
				for (int symbol : symbols) {
					mScanner.setConfig(symbol, Config.ENABLE, 0);
				}
				mScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
			}
		}
	}

	@Override
	public void handleMessage(Message message) {
		// Once running is false, every later message is ignored, including decode requests still
		// queued.
		if (running) {
			switch (message.what) {
			case R.id.decode:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case R.id.quit:
				running = false;
				Looper.myLooper().quit();
			}
		}
	}

	// Looks at the first high byte and checks whether the byte after it is a Big5 trail byte
	private static boolean text_is_big5(byte[] charByte) {
		boolean isBig5 = false;
		for (int i = 0; i < charByte.length; i++) {
			// Java bytes are signed, so -127 to -2 is unsigned 0x81 to 0xFE. The loop stops at the
			// first such byte, so later bytes are never examined.
			if (charByte[i] >= -127 && charByte[i] <= -2) {
				i++;
				// A high byte in the last position leaves isBig5 false.
				if (i < charByte.length && ((charByte[i] >= 64 && charByte[i] <= 126) || (charByte[i] >= 161 && charByte[i] <= 254)))
					isBig5 = true;
				break;
			}
		}
		return isBig5;
	}

	private void decode(byte[] data, int width, int height) {
		long start = System.currentTimeMillis();

		// Y800 makes ZBar read data as 8-bit grayscale, one byte per pixel in rows of width.
		Image barcode = new Image(width, height, "Y800");
		barcode.setData(data);

		String symData = "";

		int result = mScanner.scanImage(barcode);
		Utility.Log(TAG, "Scan result=" + result);

		Handler handler = activity.getHandler();
		// Any nonzero scan result takes the success path, and 0 sends decode_failed.
		if (result != 0) {
			SymbolSet syms = mScanner.getResults();
			List<String> list = new ArrayList<String>();
			for (Symbol sym : syms) {
				// Reset for each symbol, so one with null bytes or an encoding failure adds an
				// empty string rather than the previous symbol's text.
				symData = "";
				byte[] bytes;
				try {
					bytes = sym.getDataBytes();

					// Convert the raw bytes here: Big5 when detected, otherwise UTF-8
					if (bytes != null) {
						if (text_is_big5(bytes)) {
							symData = new String(bytes, "big5");
							Log.i("zbar byte big5:", symData);
						} else {
							symData = new String(bytes, "utf-8");
							Log.i("zbar byte utf8:", symData);
						}
					} else {
						Log.i("zbar byte :", "byte is null");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// trim drops leading and trailing characters up to and including space.
				list.add(symData.trim());
			}

			long end = System.currentTimeMillis();
			Log.d(TAG, "Found barcode in " + (end - start) + " ms");
			// Nothing is sent when the activity has no handler, so the result is dropped.
			if (handler != null) {
				Message message = Message.obtain(handler, R.id.decode_succeeded, list);
				message.sendToTarget();
			}
		} else if (handler != null) {
			Message message = Message.obtain(handler, R.id.decode_failed);
			message.sendToTarget();
		}
	}
}
