/*
 * Static helpers shared by the app's screens: string settings kept in the "cloudmoney" preference
 * file and in separate login and budget files, dialogs and the soft keyboard, conversions between
 * date strings and two-month ranges, a budget progress bar, grouping of record-detail rows, and
 * reads and writes through ItemDAO. Several methods reach the running screen through
 * MainActivity._this rather than a passed context, so they work only while that static holds an
 * activity. The budget bar runs in one chain: customProgressBarInit reads the budget settings and
 * compares the end date with getNowDate, then setCustomProgressBar computes the percentage and
 * sizes the bar with getCustomProgressBarWidth, which converts its margin with convertDpToPixel.
 */
package com.dorrirel.cloudmoney.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirel.cloudmoney.CloudMoneyApp;
import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.models.Installation;
import com.dorrirel.cloudmoney.models.InvoiceImportItemDetail;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.SerializationUtils;

public class Utility {

	static final boolean DEBUG = false;
	
	public static final String BROADCAST_ACTION_LISTVIEW_UPDATE = "com.dorrirel.cloudmoney.calendar.UPDATE";
	
	public static final int CALENDAR_SELECT_DATE = 32;
	
	public static final String BROADCAST_ACTION_CATEGORY_LISTVIEW_UPDATE = "com.dorrirel.cloudmoney.activities.DetailCategoryActivity.categoryListView.UPDATE";

	public static final String TAG = "CloudMoney Debug";
	/**
	 * Name of the preference file that getConfig, setConfig and rmvConfig share, so a value
	 * written by one is read by the others.
	 */
	public static final String SHARED_PREFERENCE_KEY = "cloudmoney";

	public static final String SETTING_BAR_DAY   = "setting_bar_day";
	public static final String SETTING_BAR_WEEK  = "setting_bar_week";
	public static final String SETTING_BAR_MONTH = "setting_bar_month";
	public static final String SETTING_BAR_CUSTOM = "setting_bar_custom";
	
	/**
	 * The KEY_ strings serve as names for passed values. KEY_EXPEND_MODULE and KEY_INCOME_MODULE
	 * are also the two type values that loadDBDate switches on.
	 */
	public static final String KEY_MODULE = "item_module";
	public static final String KEY_DETAIL_DATE = "detail_date";
	public static final String KEY_SELECT_DATE = "select_date";
	public static final String KEY_SELECT_DATE_BEGIN = "select_date_begin";
	public static final String KEY_SELECT_DATE_END = "select_date_end";
	public static final String KEY_EXPEND_MODULE = "expend_module";
	public static final String KEY_INCOME_MODULE = "income_module";
	public static final String KEY_RECORD_SUMMARY_EXPEND_MODULE = "record_summary_expend_module";
	public static final String KEY_RECORD_SUMMARY_INCOME_MODULE = "record_summary_income_module";
	public static final String KEY_ICON_ID = "icon_id";
	public static final String KEY_ITEM_POSITION = "item_position";
	public static final String KEY_ADD_EXPEND_MODULE = "add_expend_module";
	public static final String KEY_ITEM_TYPE_ID = "item_type_id";
	public static final String KEY_ITEM_DATE = "item_date";
	public static final String KEY_ITEM_DATE_WEEK = "item_week";
	public static final String KEY_ITEM_DATE_YEAR = "item_year";
	public static final String KEY_ITEM_DATE_MONTH = "item_month";
	public static final String KEY_ITEM_DATE_DAY = "item_day";
	public static final String KEY_ITEM_RECORD_DETAIL = "item_record_detail";
	public static final String KEY_TOTAL_MONEY = "total_money";
	public static final String KEY_FRAGMENT_ID = "fragment_id";
	public static final String KEY_FRAGMENT_CHART_ANALYSIS_EXPEND = "fragment_chart_analysis_expend";
	public static final String KEY_FRAGMENT_CHART_ANALYSIS_INCOME = "fragment_chart_analysis_income";
	public static final String KEY_FRAGMENT_RECORD_SUMMARY = "fragment_record_summary";
	public static final String KEY_FRAGMENT_BUDGET_SET = "fragment_budget_set";
	public static final String KEY_FRAGMENT_SETTING_PAGE = "fragment_setting_page";
	public static final String KEY_ACTIVITY_MAIN = "activity_main";
	
	/**
	 * The lookaheads require at least one digit and one lowercase letter somewhere, and .{6,12}
	 * limits the whole text to 6 to 12 characters, so "abc123" matches and "abcdef" does not.
	 */
	public static final String REGULAR_EXPRESSION_PASSWORD = "^(?=.*[0-9])(?=.*[a-z]).{6,12}$";

	public static final int MIN_DISTANCE = 100;
	
	/**
	 * Flags for the progress-bar methods: they pick the margin in getCustomProgressBarWidth and
	 * which pair of views setCustomProgressBar fills.
	 */
	public static final int PROGRESS_BAR_LEFT = 0;
	public static final int PROGRESS_BAR_RIGHT = 1;

	public static void Log(String message) {
	}

	public static void LogError(String packageName, String funcName, Throwable t) {
	}

	/**
	 * Both overloads build a "[package] [function] message" prefix and hand the text to
	 * Log(String).
	 */
	public static void Log(String packageName, String funcName) {
		Log("[" + packageName + "] " + funcName);
	}

	public static void Log(String packageName, String funcName, String message) {
		Log("[" + packageName + "] [" + funcName + "] " + message);
	}

	/**
	 * commit writes synchronously, so the key is gone from storage before this returns.
	 */
	public static void rmvConfig(Context activity, String name) {
		SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(name);
		editor.commit();
	}

	/**
	 * Returns null when the key was never set; getUserLogin relies on that and on the empty string
	 * that setUserLogout stores.
	 */
	public static String getConfig(Context activity, String name) {
		SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		String value = prefs.getString(name, null);
		Log("Utility.getConfig", name + "=" + value);
		return value;
	}

	/**
	 * commit rather than apply, so a getConfig right after this sees the new value and the write
	 * is finished when it returns.
	 */
	public static void setConfig(Context activity, String name, String value) {
		SharedPreferences prefs = activity.getSharedPreferences(SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(name, value);
		editor.commit();
		Log("Utility.setConfig", name + "=" + value);
	}

	/**
	 * getLine1Number can return null or an empty string when the SIM does not expose a number, so
	 * callers must handle both.
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE); 
		return mTelephonyMgr.getLine1Number();
	}

    /**
     * Builds a 32-character uppercase hex ID. It joins the IMEI, a digit string derived from build
     * fields, the Android ID and the Wi-Fi MAC, then takes the MD5 digest of the result. A null
     * part joins as the text "null", so the same device still gives the same hash.
     */
    public static String getDeviceId(Context context) {
        String m_szAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Each build field adds one digit, its length mod 10. A brand of length 7 adds "7" and a
        // model of length 12 adds "2".
        String m_szDevIDShort = "" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;//13	digits

        TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String m_szImei = TelephonyMgr.getDeviceId();//15 digits

        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();//17 digits

        String m_szLongID = m_szImei + m_szDevIDShort + m_szAndroidID + m_szWLANMAC;

        // compute md5
        Utility.Log("Utility", "getUUID", "m_szImei=" + m_szImei);
        Utility.Log("Utility", "getUUID", "m_szDevIDShort=" + m_szDevIDShort);
        Utility.Log("Utility", "getUUID", "m_szAndroidID=" + m_szAndroidID);
        Utility.Log("Utility", "getUUID", "m_szWLANMAC=" + m_szWLANMAC);
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        assert md5 != null;
        // The byte count passed is the string length, and getBytes uses the platform default
        // charset.
        md5.update(m_szLongID.getBytes(), 0, m_szLongID.length());

        // get md5 bytes
        byte p_md5Data[] = md5.digest();

        // create a hex string
        String m_szUniqueID = "";
        for (byte aP_md5Data : p_md5Data) {
            // Masking with 0xFF turns a negative byte into 0 to 255. Values up to 15 get a leading
            // zero so every byte gives two hex characters: byte 10 becomes "0a", then "0A" after
            // toUpperCase.
            int b = (0xFF & aP_md5Data);
            // if it is a single digit, make sure it have 0 in front (proper
            // padding)
            if (b <= 0xF) m_szUniqueID += "0";
            // add number to string
            m_szUniqueID += Integer.toHexString(b);
        }   // hex string to uppercase
        m_szUniqueID = m_szUniqueID.toUpperCase();
        return m_szUniqueID;
    }

    /**
     * Takes a zero-based pair index 0 to 5. Index 2 gives "5-6", and anything outside 0 to 5
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String numberToMonth(int index) {
        String[] monRange = {"1-2", "3-4", "5-6", "7-8", "9-10", "11-12"};
        return monRange[index];
    }

    /**
     * Takes the even month that ends a pair. Month 4 gives 4/2-1 = 1, which is "3-4". Values 0 to
     * 3 give 0 or less, so they clamp to "1-2", and 12 gives "11-12".
     */
    public static String numberToMonth1(int index) {
        index = index / 2 - 1;
        if (index < 0) {
            index = 0;
        }
        String[] monRange = {"1-2", "3-4", "5-6", "7-8", "9-10", "11-12"};
        return monRange[index];
    }

    /**
     * Takes a one-based month. Adding 1 before the integer halving puts both months of a pair
     * together: 3 gives 4/2-1 = 1 ("3-4"), 4 gives 5/2-1 = 1 ("3-4"), and 1 gives 0 ("1-2").
     */
    public static String numberToMonth2(int index) {
        index = ((index + 1) / 2 - 1);
        String[] monRange = {"1-2", "3-4", "5-6", "7-8", "9-10", "11-12"};
        return monRange[index];
    }

    /**
     * Parses the month text and halves it minus one, so "04" becomes "1" and "12" becomes "5".
     * Text that is not a number throws NumberFormatException.
     */
    public static String numberToGovFormat(String date) {
        int dateInt = (Integer.parseInt(date)) / 2 - 1;
        return "" + dateInt;
    }

    /**
     * Maps a zero-based month (as Calendar.MONTH gives it) to its pair index: 0 and 1 map to 0,
     * and 10 and 11 map to 5. Any value outside 0 to 11 falls through the switch and returns 0.
     */
    public static int monthToNumber(int index) {
        int monthIdx = 0;
        switch (index) {
            case 0:
            case 1:
                monthIdx = 0;
                break;
            case 2:
            case 3:
                monthIdx = 1;
                break;
            case 4:
            case 5:
                monthIdx = 2;
                break;
            case 6:
            case 7:
                monthIdx = 3;
                break;
            case 8:
            case 9:
                monthIdx = 4;
                break;
            case 10:
            case 11:
                monthIdx = 5;
                break;
        }
        return monthIdx;
    }
    
    public static void showDialog(Activity activity, String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	// Not cancelable, so the back key does not close it and only OK dismisses it.
    	builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }


    /**
     * The OK button closes the main activity through MainActivity._this instead of just
     * dismissing, so this is meant for failures the app cannot continue after.
     */
    public static void showNetworkFailDialog(Context activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("離開");
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainActivity._this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showDialog(Activity activity, String title, String message) {
    	// Any exception while building or showing is swallowed, so the call then returns with no
    	// dialog and no error.
    	try {
        	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        	builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
        	alert.show();
    	} catch (Exception ex) {
    	}
    }

    public static void hideSoftKeyboard(Activity activity) { 
    	InputMethodManager inputMethodManager = (InputMethodManager)
    			activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    	// The window token comes from the focused view. With no focus there is nothing to hide,
    	// and the call would otherwise fail on null.
    	if (activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    	}
    }

    public static void showSoftKeyboard(Activity activity, EditText useEditText) {
    	InputMethodManager inputMethodManager = (InputMethodManager)
    			activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    	// SHOW_IMPLICIT is a soft request, so the system may decline to show the keyboard.
    	inputMethodManager.showSoftInput(useEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Both dates are "y-M-d" with months starting at 1, hence the -1. Each Calendar keeps the
     * current time of day, so those parts cancel out. The difference is rounded to whole days, so
     * a daylight-saving hour doesn't cut one: the 1st to the 31st of a month gives 30, and the
     * reverse gives -30.
     */
    public static int countDays(String date1, String date2) {
        int days = 0;
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        
        // Any part that is not a number throws NumberFormatException, and fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        String[] date1Arr = date1.split("-");
        String[] date2Arr = date2.split("-");
        
        cal1.set(Integer.parseInt(date1Arr[0]), Integer.parseInt(date1Arr[1])-1, Integer.parseInt(date1Arr[2]));
        cal2.set(Integer.parseInt(date2Arr[0]), Integer.parseInt(date2Arr[1])-1, Integer.parseInt(date2Arr[2]));

        // get the represented date in milliseconds
        long milis1 = cal1.getTimeInMillis();
        long milis2 = cal2.getTimeInMillis();

        // calculate difference in milliseconds
        long diff = milis2 - milis1;

        // calculate difference in days
        long diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));
        days = (int)diffDays;
        return days;
    }

    /**
     * Parses "y-M-d" with the month shifted to zero-based, then lets Calendar carry any overflow
     * into the next month and year. The 30th of the last month plus 3 days gives "01-02". The year
     * is dropped, and a negative add moves backward.
     */
    public static String dateAddMMDD(String date1, int add) {
        Calendar cal1 = Calendar.getInstance();
        String[] date1Arr = date1.split("-");
        cal1.set(Integer.parseInt(date1Arr[0]), Integer.parseInt(date1Arr[1])-1, Integer.parseInt(date1Arr[2]));
        cal1.add(Calendar.DATE, add);
        SimpleDateFormat df = new SimpleDateFormat("MM-dd");
        return df.format(cal1.getTime());
    }

    public static String getYYYYMMDD(String date) {
        // Expects at least 12 characters laid out yyyyMMddHHmm and cuts them into "yyyy/MM/dd
        // HH:mm". Shorter text throws StringIndexOutOfBoundsException.
        String resultDate = date.substring(0,4)+"/"+date.substring(4,6)+"/"+date.substring(6,8)+" "+date.substring(8,10)+":"+date.substring(10,12);
        return resultDate;
    }
    
    public static void callFacebook() {
    	try{
    	    // getPackageInfo throws when the app package is not installed, which moves control to
    	    // the catch. The page URI is tried first, then the profile URI, and finally a plain
    	    // web URL opened in whatever handles ACTION_VIEW.
    	    MainActivity._this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
    	    Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
    	    MainActivity._this.startActivity(fbIntent);
    	} 
    	catch (Exception e) {
    		try {
    			MainActivity._this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
    		    Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/100000000000001"));
    			MainActivity._this.startActivity(fbIntent);
    		} catch (Exception ex) {
    			Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage"));
    			MainActivity._this.startActivity(fbIntent);
    	    }
    	}
    }
    
    /**
     * Returns "" when the package lookup fails, never null from this path.
     */
    public static String getVersionName(Context context) {
    	String versionName = "";
    	try{
    		PackageManager manager = context.getPackageManager();
    		PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
    		versionName = info.versionName;
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return versionName;
    }
    
    public static String getUdid() {
    	String udid = "";
    	try {
    		// Leaves the result "" until the main activity holds an installation object. Any
    		// failure while reading the ID also leaves "".
    		if(MainActivity._this.installation != null) {
        		udid = Installation.id(MainActivity._this);
        	}
    	}catch(Exception ex) {
    			ex.printStackTrace();
    	}
    	return udid;
    }
    
    /**
     * Both getters read fields off the application object through MainActivity._this, so they need
     * that activity to exist.
     */
    public static String getAccessToken() {
    	return ((CloudMoneyApp)MainActivity._this.getApplication()).accessToken;
    }
    
    public static String getUserId() {
    	return ((CloudMoneyApp)MainActivity._this.getApplication()).userId;
    }

    /**
     * DENSITY_DEFAULT is 160 dpi, so the factor is densityDpi/160. At 480 dpi, 25 dp becomes 75
     * px, and convertPixelsToDp divides by the same factor.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
    
    public static float convertPixelsToDp(float px, Context context){
    	Resources resources = context.getResources();
    	DisplayMetrics metrics = resources.getDisplayMetrics();
    	return px / ((float)metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static ArrayList<String> getUserLoginInformation(Context context) {
    	ArrayList<String> userInformation = new ArrayList<String>();
    	SharedPreferences userLogin = context.getSharedPreferences("UserInfoLogin", Context.MODE_PRIVATE);
    	String userName = userLogin.getString("UserLoginName", "");
    	String userPassword = userLogin.getString("UserLoginPassword", "");
    	// Null means "no saved login" when either field is missing or blank. Otherwise the list
    	// holds the name at index 0 and the password at index 1.
    	if(userName.equals("") || userPassword.equals("")) {
    		userInformation = null;
    	} else {
    		userInformation.add(0, userLogin.getString("UserLoginName", ""));
    		userInformation.add(1, userLogin.getString("UserLoginPassword", ""));
    	}
    	return userInformation;
    }

    public static String getUserLogin(Context context) {
        String accessToken = getConfig(context, "access_token");
        // Treats both an absent key and the "" that setUserLogout writes as logged out and returns
        // null.
        if(accessToken == null || accessToken.equals("")) {
            accessToken = null;
        } else {
            accessToken = getConfig(context, "access_token");
        }
        return accessToken;
    }

    public static void setUserLogout(Context context) {
    	//將帳號密碼資料移除
    	SharedPreferences sharedpreferences = context.getSharedPreferences("UserInfoLogin", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedpreferences.edit();
    	// clear removes every key in the login file, not only the name and password.
    	editor.clear();
    	editor.commit();
    	//將ACCESS_TOKEN資料的value設為空白
    	setConfig(MainActivity._this, "access_token", "");	
    }

    /**
     * Null unless all three budget values are stored. Otherwise index 0 is the begin date, 1 the
     * end date and 2 the amount, all as stored strings.
     */
    public static ArrayList<String> getUserSettingBudgetMoney(Context context) {
        ArrayList<String> stringArrayList = new ArrayList<String>();
        SharedPreferences budgetSettings = context.getSharedPreferences("UserInfoBudget", Context.MODE_PRIVATE);
        String loadBeginDate = budgetSettings.getString("BudgetBeginDate", "");
        String loadEndDate = budgetSettings.getString("BudgetEndDate", "");
        String loadBudgetMoney = budgetSettings.getString("BudgetMoney", "");

        if(loadBeginDate.equals("") || loadBudgetMoney.equals("") || loadEndDate.equals("")) {
            stringArrayList = null;
        } else {
            stringArrayList.add(0, budgetSettings.getString("BudgetBeginDate", ""));
            stringArrayList.add(1, budgetSettings.getString("BudgetEndDate", ""));
            stringArrayList.add(2, budgetSettings.getString("BudgetMoney", ""));
        }
        return stringArrayList;
    }

    /**
     * The usable width is the screen width minus 25 dp for the left bar or 65 dp for the right
     * bar, and any other flag subtracts nothing. The percent is clamped to 0.15..1 so the bar
     * stays visible and never overflows, then 5 px is added. On a 1080 px, 480 dpi screen, the
     * left bar at 0.5 gives (1080-75)*0.5 = 502, plus 5 = 507.
     */
    public static int getCustomProgressBarWidth(Context context, double percent, int progressBarLeftOrRightFlag) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        float progressBarAnotherObjectWidth = 0;
        int layout_margin = 0;
        if(progressBarLeftOrRightFlag == PROGRESS_BAR_LEFT) {
            layout_margin = 25;
        } else if (progressBarLeftOrRightFlag == PROGRESS_BAR_RIGHT) {
            layout_margin = 65;
        }
        progressBarAnotherObjectWidth = convertDpToPixel(layout_margin, context);

        if(percent >= 1) {
            percent = 1;
        } else if(percent <= 0.15) {
            percent = 0.15;
        }
        return (int) ((width - progressBarAnotherObjectWidth) * percent) + 5;
    }

    public static String customProgressBarInit(Context context, View useView, String expendMoney, int progressBarLeftOrRightFlag){
        String budgetMoney = "";
        ArrayList<String> userSetting = Utility.getUserSettingBudgetMoney(context);

        // getNowDate gives yyyyMMdd, so comparing it as an int with the stored end date works only
        // if that date is stored as the same digits.
        int formattedDate = Integer.valueOf(Utility.getNowDate());

        // An empty budget or one whose end date is before today leaves the bar untouched and
        // returns "". An end date equal to today still counts as active.
        if (userSetting == null || Integer.valueOf(userSetting.get(1)) < formattedDate) {
        } else {
            budgetMoney = userSetting.get(2);
            Utility.setCustomProgressBar(context, useView, budgetMoney, expendMoney, progressBarLeftOrRightFlag);
        }
        return budgetMoney;
    }

    public static void setCustomProgressBar(Context context, View useView, String budgetMoney, String expendMoney, int progressBarLeftOrRightFlag) {
        ImageView mProgressBarLeftBody = (ImageView) useView.findViewById(R.id.imageView_progress_bar_left_body);
        ImageView mProgressBarRightBody = (ImageView) useView.findViewById(R.id.imageView_progress_bar_right_body);
        TextView mProgressBarLeftText = (TextView) useView.findViewById(R.id.textView_progress_bar_left_text);
        TextView mProgressBarRightText = (TextView) useView.findViewById(R.id.textView_progress_bar_right_text);
        if(budgetMoney.equals("") || expendMoney.equals("")) {
        }else {
            // The ratio of spent to budget. "#.#" keeps at most one decimal, so 0.456 shows as
            // "45.6%" and 1.5 as "150%", while the bar width is clamped separately.
            double percentOfBudgetMoney = Double.valueOf(expendMoney)/Double.valueOf(budgetMoney);
            DecimalFormat df = new DecimalFormat("#.#");
            String percentOfBudgetMoneyText = df.format(percentOfBudgetMoney*100) + "%";

            // The null check on the text view lets layouts that include only one of the two bars
            // pass either flag without failing.
            if(progressBarLeftOrRightFlag == PROGRESS_BAR_LEFT && mProgressBarLeftText != null) {
                mProgressBarLeftBody.setVisibility(View.VISIBLE);
                mProgressBarLeftText.setVisibility(View.VISIBLE);
                mProgressBarLeftText.setText(percentOfBudgetMoneyText);
                mProgressBarLeftText.setWidth(getCustomProgressBarWidth(context, percentOfBudgetMoney, progressBarLeftOrRightFlag));
            }
            if(progressBarLeftOrRightFlag == PROGRESS_BAR_RIGHT && mProgressBarRightText != null) {
                mProgressBarRightBody.setVisibility(View.VISIBLE);
                mProgressBarRightText.setVisibility(View.VISIBLE);
                mProgressBarRightText.setText(percentOfBudgetMoneyText);
                mProgressBarRightText.setWidth(getCustomProgressBarWidth(context, percentOfBudgetMoney, progressBarLeftOrRightFlag));
            }
        }
    }

    /**
     * Merges runs of adjacent items that share a record-detail ID into one entry. Names are joined
     * with " / " and money, parsed as integers, is summed. For IDs 5,5,7 with names A,B,C and
     * money 10,20,30, the result holds one entry "A / B" with 30, then the C item. The merged
     * entry reuses one Item from the run, the one just before its last, so the input items are
     * changed. The list must accept add and remove.
     */
    public static List<Item> convertRecordDetail(List<Item> olderItem){
        int arrayIndex = 0;
        String tmpItemMoney = "";
        String tmpItemName = "";
        boolean countItemFlag = false;
        Item tmpItem = new Item();
        List<Item> newItemList = new ArrayList<Item>();

        // sentinel so the last real item is compared against something; removed again below
        olderItem.add(olderItem.size(), tmpItem);
        // The bound is size-1 of the enlarged list, so each real item is compared with the one
        // after it, the last real one with the sentinel.
        for(int i=0; i<olderItem.size()-1; i++){
            if (olderItem.get(i).getRecordDetailID() == olderItem.get(i + 1).getRecordDetailID()) {
                tmpItem = olderItem.get(i);
                if(!tmpItemName.equals("")) {
                    tmpItemName = tmpItemName + " / " + olderItem.get(i + 1).getItemName();
                } else {
                    tmpItemName = olderItem.get(i).getItemName() + " / " + olderItem.get(i + 1).getItemName();
                }
                if(!tmpItemMoney.equals("")) {
                    tmpItemMoney = String.valueOf(Integer.valueOf(tmpItemMoney) + Integer.valueOf(olderItem.get(i + 1).getItemMoney()));
                } else {
                    tmpItemMoney = String.valueOf(Integer.valueOf(olderItem.get(i).getItemMoney()) + Integer.valueOf(olderItem.get(i + 1).getItemMoney()));
                }
                countItemFlag = true;
            } else {
                Item newItem;
                // The ID changed, so the run or single item ending at i is complete. It is
                // emitted, and the accumulators are reset for the next run.
                if(countItemFlag) {
                    newItem = tmpItem;
                    newItem.setItemName(tmpItemName);
                    newItem.setItemMoney(tmpItemMoney);
                } else {
                    newItem = olderItem.get(i);
                }
                tmpItemName = "";
                tmpItemMoney = "";
                countItemFlag = false;
                newItemList.add(arrayIndex, newItem);
                arrayIndex++;
            }
        }
        // Drops the sentinel again so the caller's list has its original length.
        olderItem.remove(olderItem.size() - 1);
        return newItemList;
    }

    
    public static Long getSumItemMoney(Context context) {
    	// Each DB helper opens its own ItemDAO and closes it before returning.
    	ItemDAO cloudMoneySQLTool = new ItemDAO(context);
    	Long sum = cloudMoneySQLTool.getSumItemMoney();
    	cloudMoneySQLTool.close();
    	return sum;
    }

    public static List<Item> loadDBDate(Context context, String getItemDate,  String type) {
    	ItemDAO cloudMoneySQLTool = new ItemDAO(context);
    	List<Item> items = null;
        // Any type other than the two module keys leaves items null.
        switch(type) {
    		case KEY_EXPEND_MODULE:
    			items = cloudMoneySQLTool.getTodayExpendRecord(getItemDate);
    			break;
    		case KEY_INCOME_MODULE:
    			items = cloudMoneySQLTool.getTodayIncomeRecord(getItemDate);
    			break;
    	}
    	cloudMoneySQLTool.close();
    	return items;
    }
    
    public static Item saveDBData(Context context, String selectDate, String categoryImageID, String itemName, String itemMoney) {
    	Item item = null;
    	// An empty date or category returns null with no message. An empty name or amount shows a
    	// prompt and also returns null, so null means nothing was saved.
    	if (!selectDate.equals("") && !categoryImageID.equals("")) {
    		if (itemName.equals("")) {
    			mAlertDialog(context, "商品名稱不能為空白");
    		} else if (itemMoney.equals("")) {
    			mAlertDialog(context, "金額不能為空白");
    		} else {
    			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
    			ItemDAO cloudMoneySQLTool = new ItemDAO(context);
    			Item item1 = new Item();
    			item1.setRecordDate(selectDate);
    			item1.setModifyDate(timestamp.getTime());
    			item1.setTypeID(categoryImageID);
    			// 新增一筆主表資料
    			item = cloudMoneySQLTool.insertMainRecord(item1);
    			// The returned item is cloned by serialization so the detail fields set below do
    			// not change the item that is returned.
    			Item detailItem = SerializationUtils.clone(item);
    			// 新增一筆明細表資料
    			detailItem.setRecordDetailID(item.getMainRecordID());
    			detailItem.setItemName(itemName);
    			detailItem.setItemMoney(itemMoney);
    			detailItem.setSort(0);
    			cloudMoneySQLTool.insertRecordDetail(detailItem);
    			cloudMoneySQLTool.close();
    		}
    	}
		return item;
    }
    
    public static void mAlertDialog(Context context, String msg) {
    	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
    	builder.setTitle("提示");
    	builder.setMessage(msg);
    	builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    	android.support.v7.app.AlertDialog alert = builder.create();
    	alert.show();
    }
    
	/**
	 * Inserts at 4 and then at 9, since the first insert adds 3 characters and the month digits
	 * now start at 7. So "yyyyMMdd" becomes "yyyy / MM / dd".
	 */
	public static StringBuilder getDateFormat(String date) {
	    StringBuilder formatted = new StringBuilder();
	    formatted.append(date);
	    formatted.insert(4, " / ");
	    formatted.insert(9, " / ");
	    return formatted;
	}

    public static boolean isValidEmailFormat(String emailText) {
    	boolean validated = false;
    	// A null address gives false instead of throwing.
    	if (emailText != null) {
    		validated = Patterns.EMAIL_ADDRESS.matcher(emailText).matches();
    	}
    	return validated;
    }
    
    public static String getNowDate(){
        Calendar c = Calendar.getInstance();
        Date todayDay = c.getTime();
        // Locale.US keeps the digits ASCII, which customProgressBarInit needs when it parses this
        // text as an int.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
        
        return df.format(todayDay);
    }

    public static void customActionBarOverflow(View view) {
        // Only VISIBLE counts as shown, so an INVISIBLE view becomes VISIBLE, not GONE.
        if (view.getVisibility()==View.VISIBLE) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entries live in the main activity's own preferences as JSON under
     * "MyObject0".."MyObject{n-1}", with n stored under "detailQuantity". All entries are loaded,
     * the ones whose detail number matches are nulled, and the rest are rewritten from index 0.
     * With 4 entries and a match at index 1, entries 0, 2 and 3 become MyObject0..2 and the count
     * becomes 3. MyObject3 stays stored but falls outside the count.
     */
    public static void deleteSharedPreference(String invoiceNum) {
        SharedPreferences mPrefs = MainActivity._this.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();

        int detailQuantity = mPrefs.getInt("detailQuantity", 0);
        int deleteCount = 0;
        InvoiceImportItemDetail[] details = new InvoiceImportItemDetail[detailQuantity];

        for(int i=0; i<detailQuantity; i++){
            String json = mPrefs.getString("MyObject" + i,"");
            details[i] = gson.fromJson(json, InvoiceImportItemDetail.class);
        }

        for(int i=0; i<detailQuantity; i++){
            if(details[i].getDetailNum().equals(invoiceNum)){
                details[i] = null;
                deleteCount++;
            }
        }

        // rewrite the remaining entries contiguously
        int j=0;
        for (int i = 0; i < detailQuantity; i++) {
            if (null != details[i]) {
                String json = gson.toJson(details[i]);
                prefsEditor.putString("MyObject" + j, json);
                j++;
            }
        }

        prefsEditor.putInt("detailQuantity", detailQuantity - deleteCount);
        // apply writes in the background, unlike the commit used by setConfig.
        prefsEditor.apply();
    }

    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 takes 2 bytes per pixel and has no alpha, so transparent areas in the resource
        // are not kept.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
        // A failure to close the stream is ignored because the bitmap has already been decoded.
        try {
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * The view is created with the given scale type and holds the bitmap decoded by readBitMap, so
     * the same memory settings apply.
     */
    public static ImageView getBitMapImageView(Context context, int resId, ImageView.ScaleType scaleType){
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(scaleType);
        imageView.setImageBitmap(readBitMap(context, resId));
        return imageView;
    }
}
