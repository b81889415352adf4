package com.dorrirel.cloudmoney.scanner;

import android.app.Activity;
import android.os.Handler;

/** TODO(issue 7): camera preview scanner. */
public class ZBarScannerActivity extends Activity {
	public Handler getHandler() {
		return null;
	}
}
