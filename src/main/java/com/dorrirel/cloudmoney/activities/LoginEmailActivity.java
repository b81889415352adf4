/*
 * Collects an email and password, checks them locally and then sends them to the server through
 * ApiCall.login along with the app version, OS version and device id. On success it stores the
 * returned token and user id in config and on the application object, imports the user's server
 * records into the local database, then opens MainActivity. The Cancel button and Back both return
 * to LoginActivity. The callbacks reach the screen through the static _this, which onCreate sets.
 */
package com.dorrirel.cloudmoney.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dorrirel.cloudmoney.CloudMoneyApp;
import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.utils.ApiCall;
import com.dorrirel.cloudmoney.utils.ApiCallCallback;
import com.dorrirel.cloudmoney.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginEmailActivity extends Activity {
	Context context = this;
	/**
	 * Holds the most recently created instance; the login callbacks use it to write config, show
	 * dialogs and finish the screen.
	 */
	public static LoginEmailActivity _this;
	private ImageView logoImageView;
	private ImageView mainBackgroundImageView;
	private ImageButton imageButtonYes;
	private ImageButton imageButtonNo;
	private EditText editTextUserName;
	private EditText editTextUserPassword;
	/**
	 * Replaced in onCreate with the stored login information from Utility.
	 */
	private ArrayList<String> userInfo = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_email);
		_this = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		userInfo = Utility.getUserLoginInformation(LoginEmailActivity.this);
		// findView must run before setEventListener and init, because both use the view fields it
		// assigns; in any other order they would be null.
		findView();
		setEventListener();
		init();
	}

	private void findView() {
		mainBackgroundImageView = (ImageView) findViewById(R.id.imageView_main_background);
		logoImageView = (ImageView) findViewById(R.id.imageView_login_email_logo);
		imageButtonYes = (ImageButton) findViewById(R.id.imageButton_login_email_yes);
		imageButtonNo = (ImageButton) findViewById(R.id.imageButton_login_email_no);
		editTextUserName = (EditText) findViewById(R.id.editText_login_email_username);
		editTextUserPassword = (EditText) findViewById(R.id.editText_login_email_password);
	}

	private void setEventListener() {
		imageButtonYes.setOnClickListener(imageButtonYesOnClickListener);
		imageButtonNo.setOnClickListener(imageButtonNoOnClickListener);
	}

	/**
	 * Each image is decoded from a drawable resource with Utility.readBitMap rather than set from
	 * the layout.
	 */
	private void init() {
		mainBackgroundImageView.setImageBitmap(Utility.readBitMap(
				LoginEmailActivity.this,
				R.drawable.shared_underlay_stveak_1152x1920));
		logoImageView.setImageBitmap(Utility.readBitMap(LoginEmailActivity.this,
				R.drawable.initial_cloud_charge_icon_logo_320x480));
		imageButtonYes.setImageBitmap(Utility.readBitMap(
				LoginEmailActivity.this,
				R.drawable.initial_bottom_right_enter_user_data_icon_determine_1152x1920));
		imageButtonNo.setImageBitmap(Utility.readBitMap(
				LoginEmailActivity.this,
				R.drawable.initial_bottom_left_enter_user_data_icon_cancel_1152x1920));
	}

	private View.OnClickListener imageButtonYesOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String loginUserName = editTextUserName.getText()
					.toString();
			String loginUserPassword = editTextUserPassword.getText()
					.toString();
			String app_version = Utility.getVersionName(context);
			String os_version =  android.os.Build.VERSION.RELEASE;
			String udid = Utility.getUdid();

			// The checks run in order and only the first failure is shown, so an empty account
			// with a bad password reports only the empty account.
			if (loginUserName.equals("")) {
				Utility.mAlertDialog(context, "帳號不能為空");
			} else if (loginUserPassword.equals("")) {
				Utility.mAlertDialog(context, "密碼不能為空");
			} else if (!Utility.isValidEmailFormat(loginUserName)) {
				Utility.mAlertDialog(context, "帳號格式錯誤");
			// 6 to 12 characters with at least one digit and one letter
			} else if (!loginUserPassword.matches("^(?=.*[0-9])(?=.*[a-zA-Z]).{6,12}$")) {
				Utility.mAlertDialog(context, "密碼格式錯誤");
			} else {
				// ApiCall keeps a static context, so it is set to the application context before
				// the call.
				ApiCall.context = getApplicationContext();
				// The password is passed before the user name, followed by two empty strings and
				// the fixed value "g".
				ApiCall.login(LoginEmailActivity.this, loginUserPassword, loginUserName, "", "", "g", udid, app_version, os_version, new ApiCallCallback() {
					@Override
					public void success(JSONObject obj) {
						try {
							// getString throws if a key is missing; the catch below then logs the
							// whole response and the user stays on this screen.
							String token = obj.getString("access_token");
							// The config is written through this screen, so it does not depend on
							// MainActivity._this being set.
							Utility.setConfig(_this, "access_token", token);
							String user_id = obj.getString("user_id");
							Utility.setConfig(_this, "user_id", user_id);
							((CloudMoneyApp)getApplication()).userId = user_id;
							((CloudMoneyApp)getApplication()).accessToken = token;
							// The import is started before MainActivity opens and this screen
							// finishes.
							importDateFromServer();
							context.startActivity(new Intent(context, MainActivity.class));
							_this.finish();
						}
						catch (Exception ex) {
							Log.e(LoginEmailActivity.class.getSimpleName(), obj.toString(), ex);
						}
					}

					@Override
					public void httpError() {
					}

					@Override
					public void error(JSONObject response) {
						// Any error response gets the same generic user-information message.
						Utility.mAlertDialog(_this, _this.getResources().getString(R.string.user_information_error));
					}
				});
			}
		}
	};

	private View.OnClickListener imageButtonNoOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Finishing after the start keeps this screen out of the back stack.
			intent.setClass(LoginEmailActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	private void importDateFromServer()
	{
		// Both range bounds are empty strings; the response carries the records in a "data" array.
		ApiCall.getRecordsByDateRange("", "", new ApiCallCallback() {

			@Override
			public void success(JSONObject response) {
				try {
					ItemDAO itemDAO = new ItemDAO(getApplicationContext());
					JSONArray recordsData = response.getJSONArray("data");
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					for(int i = 0; i < recordsData.length(); i++){
						JSONObject recordObj = recordsData.getJSONObject(i);
						Item mainItem = new Item();
						mainItem.setRecordKey(recordObj.getString("key"));
						// Without "update_time" the modify date keeps the Item default.
						if(recordObj.has("update_time")) {
							mainItem.setModifyDate(format.parse(recordObj.getString("update_time")).getTime());
						}
						mainItem.setRecordDate(recordObj.getString("date"));
						mainItem.setTypeID(recordObj.getString("category"));
						// The Item returned by the insert is kept, because its main record id is
						// what each detail row links to.
						mainItem = itemDAO.insertMainRecord(mainItem);

						// each detail row is stored as a copy of the main record linked to it
						JSONArray mainDetails = recordObj.getJSONArray("detail");
						for(int j = 0; j < mainDetails.length(); j++){
							JSONObject detObj = mainDetails.getJSONObject(j);
							// The serialization clone gives each detail its own copy of the main
							// fields; the name, amount and link are then overwritten.
							Item item = SerializationUtils.clone(mainItem);
							item.setItemName(detObj.getString("description"));
							item.setRecordDetailID(mainItem.getMainRecordID());
							item.setItemMoney(detObj.getString("amount"));
							itemDAO.insertRecordDetail(item);
						}
					}
				} catch (Exception e) {
					// An exception ends the whole import, but records inserted before it stay in
					// the database.
					Utility.LogError(LoginEmailActivity.class.getSimpleName(), "migrating error", e);
				}
			}

			@Override
			public void error(JSONObject response) {

			}

			@Override
			public void httpError() {

			}
		});
	}
}
