/*
 * Loads the saved access token and user id from private shared preferences when the process
 * starts, then gives the application instance to ApiCall; isUserLogin reports whether both values
 * were found.
 */
package com.dorrirel.cloudmoney;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorrirel.cloudmoney.utils.ApiCall;
import com.dorrirel.cloudmoney.utils.Utility;

public class CloudMoneyApp extends Application{
	public String accessToken;
	public String userId;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		loadSharedPreferences();
		
		ApiCall.context = this;
	}
	
	private void loadSharedPreferences()
	{
		SharedPreferences prefs = getSharedPreferences(Utility.SHARED_PREFERENCE_KEY,Context.MODE_PRIVATE);
		
		accessToken = prefs.getString("access_token",null);
		userId = prefs.getString("user_id",null);
	}
	
	public boolean isUserLogin()
	{
		// A token stored without a user id, or the reverse, still counts as logged out.
		return !(userId == null || accessToken == null);
	}
}
