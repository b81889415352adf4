/*
 * Shows the activity_manul_invoice layout full screen and stores itself in the static _this so
 * other code can reach the running instance.
 */
package com.dorrirel.cloudmoney.scanner;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.dorrirel.cloudmoney.R;

public class ManulInvoiceActivity extends ActionBarActivity {

	/**
	 * Assigned in onCreate, so it holds whichever instance was created last.
	 */
	public static ManulInvoiceActivity _this;

	private ImageButton imageButtonPreviousStage;
	private ImageButton imageButtonSave;
	private ImageButton imageButtonNextStage;

	// invoice value
	private String invoice_year = "";
	private String invoice_issue = "";
	private String invoice_no = "";
	private String invoice_rnd = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manul_invoice);

		_this = this;

		// FLAG_FULLSCREEN hides the status bar for this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu holds no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();

		return super.onOptionsItemSelected(item);
	}

	private void findView() {
	}
}
