package com.dorrirel.cloudmoney.activities;

import android.app.Activity;

/** TODO(issue 4): login chooser. */
public class LoginActivity extends Activity {
}
