/*
 * Drives a month calendar grid whose cells are marked with the days that have expense or income
 * records, and reacts to taps, toolbar and swipe month changes, and next or previous day buttons.
 * init loads the current month's marked days through ItemDAO, builds a CalendarAdapter and posts
 * calendarUpdater, which turns those days into marker strings for the adapter. selectDate, kept as
 * an eight-character yyyyMMdd string, is the state shared by month paging, day stepping, grid taps
 * and the database loads. Call order matters: swipe, icon and date-button switches, and
 * setSyncDateChangeButton, are read inside init. setDefaultProperty then resets the information
 * and budget switches, so isShowDateInformation, setSyncDateInformationTextView,
 * isShowBudgetInformation and the setUse* view setters only take effect when called after init.
 */
package com.dorrirel.cloudmoney.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemAdapter;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.utils.Utility;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarView {

	// 日期單位(日, 週, 月)
	public static final String DATE_UNIT_DAY = "date_unit_day";
	public static final String DATE_UNIT_WEEK = "date_unit_week";
	public static final String DATE_UNIT_MONTH = "date_unit_month";

	// 調整日期類型(到今天, 前一天, 後一天)
	public static final String DATE_MODE_TODAY = "date_mode_today";
	public static final String DATE_MODE_PREVIOUS_DAY = "date_mode_previous_day";
	public static final String DATE_MODE_NEXT_DAY = "date_mode_next_day";

	/**
	 * Holds strings of the form "Eyyyy-MM-dd" or "Iyyyy-MM-dd"; calendarUpdater rebuilds it on
	 * each run and hands it to the adapter.
	 */
	public ArrayList<String> items; // container for the expense/income day markers
	public CalendarAdapter adapter;// 日曆轉接器
	public Calendar month;
	public Handler handler;
	public Calendar itemmonth;// calendar instance for the month for viewing

	/**
	 * Days with expense and income records in the loaded month, as filled by calendarLoadDBDate.
	 * calendarUpdater only logs, and adds no markers of that kind, when one of them is null.
	 */
	public ArrayList<String> monthExpendDay;
	public ArrayList<String> monthIncomeDay;

	// Y position where the swipe started
	private float swipeStartY;

	/**
	 * Both switches are forced to false by setDefaultProperty, so they must be turned on after
	 * init for grid taps to update the information views or pick budget dates.
	 */
	private boolean isShowInformationEnable;
	private boolean isShowBudgetInformationEnable;

	/**
	 * While true, the next valid grid tap in budget mode becomes the begin date; the tap handler
	 * clears it after use.
	 */
	private boolean isBudgetBeginDateEnable;
	/**
	 * When set, the chosen begin date is also written to the "UserInfoBudget" preferences, and the
	 * flag is cleared after that single write.
	 */
	private boolean fineTuneBudgetBeginDateFlag;

	/**
	 * Enabled either by the caller or by the tap handler after a begin date is picked while the
	 * end button still shows its placeholder text.
	 */
	private boolean isBudgetEndDateEnable;
	private boolean fineTuneBudgetEndDateFlag;

	/**
	 * Read only once, in init, to configure the adapter, so changes made after init do not reach
	 * the calendar.
	 */
	private boolean isShowExpendIconEnable = false;
	private boolean isShowIncomeIconEnable = false;

	/**
	 * Must be true before both setSyncDateChangeButton and init; otherwise the buttons are not
	 * stored or get no listeners.
	 */
	private boolean isDateChangeButtonEnable = false;

	/**
	 * Stored as plain yyyyMMdd without separators; the matching button text uses "yyyy/MM/dd".
	 */
	private String budgetBeginDate;
	private String budgetEndDate;

	/**
	 * Root view passed to init; findView searches it, and dateNext and datePrevious pass it to
	 * Utility.setCustomProgressBar.
	 */
	View thisView;

	/**
	 * listener reads this before setDefaultProperty resets it to false, so swipe paging is decided
	 * by the value set before init.
	 */
	private boolean isCalendarSwipeEnable;

	private TextView mCalendarTitleYearAndMonth;
	private TextView mCalendarTopToolbarTxtPrevious;
	private TextView mCalendarTopToolbarTxtNext;
	private RelativeLayout mCalendarTopToolbarBtnPrevious;
	private RelativeLayout mCalendarTopToolbarBtnNext;

	/**
	 * Only assigned by setSyncDateChangeButton while isDateChangeButtonEnable is true.
	 */
	private Button nextDateButton;
	private Button previousDateButton;

	private TextView showYearAndMonthTextView;
	private TextView showDayTextView;
	private TextView showWeekDayTextView;
	private TextView showSumMoneyTextView;

	private Button mButtonBudgetBeginDate;
	private Button mButtonBudgetEndDate;

	private RelativeLayout useCalendarView;
	private ImageButton mUseCustomKeyboardMask;
	private View mUseCustomKeyboard;
	private SlidingUpPanelLayout customKeyboardModuleSlidingUpPanelLayout;
	private RelativeLayout showSumMoneyProportionRelativeLayout;

	/**
	 * Always handled as eight digits; getNextDate, getPreviousDate, getSpecificDate and
	 * getWeekDay(String) cut it at fixed offsets 0-4, 4-6 and 6-8.
	 */
	private String selectDate;
	/**
	 * Used as the selector of string switches; a switch on a null String throws
	 * NullPointerException, so setShowRecordMode must be called before grid taps in information
	 * mode or before date stepping.
	 */
	private String showRecordMode;

	private ListView showRecordListView;
	private ItemAdapter showRecordListViewAdapter;
	private List<Item> showRecordListViewItems;

	private LinearLayout addExpendCustomKeyboard;

	private GridView mCalendarGridView;

	private ImageView flipImage;

	/**
	 * Only stores the activity; init must run before any listener, refresh or view method is used.
	 */
	public CalendarView(Activity activity) {
		actActivity = activity;
	}

	Activity actActivity;

	/**
	 * Runs on the Handler created in init and rebuilds the day markers from monthExpendDay and
	 * monthIncomeDay before asking the adapter to redraw.
	 */
	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			// Clearing first keeps markers from the previously shown month out of the new list.
			items.clear();

			if (monthExpendDay != null) {

				for (int i = 0; i < monthExpendDay.size(); i++) {
					StringBuilder buf = new StringBuilder();
					buf.append(monthExpendDay.get(i));
					// Inserts the prefix and then the separators, so "yyyyMMdd" becomes
					// "Eyyyy-MM-dd": after the prefix the year spans indexes 1-4, so the first
					// dash goes at 5, and after that the month spans 6-7, so the second dash goes
					// at 8.
					buf.insert(0, "E");// Expense of the day
					buf.insert(5, "-");
					buf.insert(8, "-");
					items.add(buf.toString());

				}
			} else
				Log.d("cloudmoney debug",
						"please check was loadDB() in onCreate()");

			if (monthIncomeDay != null) {
				for (int i = 0; i < monthIncomeDay.size(); i++) {
					StringBuilder buf = new StringBuilder();
					buf.append(monthIncomeDay.get(i));
					// Same transformation with an "I" prefix, giving "Iyyyy-MM-dd" for days with
					// income.
					buf.insert(0, "I");// Income of the day
					buf.insert(5, "-");
					buf.insert(8, "-");
					items.add(buf.toString());

				}
			} else
				Log.d("cloudmoney debug",
						"please check was loadDB() in onCreate()");

			// Both lists go into one marker list; expense markers come first, then income markers.
			adapter.setItems(items);
			adapter.notifyDataSetChanged();

		}
	};

	/*************************************************************
	 * Main to call Calendar View
	 * 
	 * @param useView
	 *************************************************************/
	public void init(View useView) {

		// Order matters: data is loaded before the updater is posted, views are found before
		// listeners are attached, and the defaults are applied last because they reset several
		// switches.
		thisView = useView;
		// selectDate is still whatever setSpecificDate or an earlier call stored, and may be null
		// if neither ran.
		calendarLoadDBDate(selectDate);

		// The calendar opens on the current system date; month is the same object later moved by
		// setNextMonth and setPreviousMonth.
		month = Calendar.getInstance();
		itemmonth = (Calendar) month.clone();

		items = new ArrayList<String>();
		adapter = new CalendarAdapter(actActivity, month);

		if (isShowExpendIconEnable) {
			adapter.setExpendIconShow(true);
		}
		if (isShowIncomeIconEnable) {
			adapter.setIncomeIconShow(true);
		}
		handler = new Handler();
		// post only queues calendarUpdater, so the markers are filled in after init returns, once
		// the handler's thread processes its queue.
		handler.post(calendarUpdater);

		/**
		 * 以下為呼叫所建立的外部日曆 函式
		 */
		findView(thisView); // 載入xml calendar layout & 最上面的功能按鈕
		listener(); // 按鈕功能監聽
		setDefaultProperty(); // 日曆 setting

	}

	/*************************************************************
	 * Load xml Calendar files
	 *************************************************************/
	private void findView(View thisView) {

		// These lookups overwrite useCalendarView and the other fields here, so setUseCalendarView
		// called before init is replaced by the layout's own view.
		mCalendarGridView = (GridView) thisView.findViewById(R.id.gridview);
		mCalendarTitleYearAndMonth = (TextView) thisView
				.findViewById(R.id.txt_small_calendar_title);
		mCalendarTopToolbarTxtPrevious = (TextView) thisView
				.findViewById(R.id.txt_small_calendar_previous_month);
		mCalendarTopToolbarTxtNext = (TextView) thisView
				.findViewById(R.id.txt_small_calendar_next_month);
		mCalendarTopToolbarBtnPrevious = (RelativeLayout) thisView
				.findViewById(R.id.relative_layout_btn_calendar_toolbar_previous);
		mCalendarTopToolbarBtnNext = (RelativeLayout) thisView
				.findViewById(R.id.relative_layout_btn_calendar_toolbar_next);

		useCalendarView = (RelativeLayout) thisView
				.findViewById(R.id.relative_layout_calendar_small_view);
		customKeyboardModuleSlidingUpPanelLayout = (SlidingUpPanelLayout) thisView
				.findViewById(R.id.sliding_layout);
		showSumMoneyProportionRelativeLayout = (RelativeLayout) thisView
				.findViewById(R.id.relativeLayout_progress_bar_left_main);
		addExpendCustomKeyboard = (LinearLayout) thisView
				.findViewById(R.id.liner_layout_expense_category_view);

	}

	/*************************************************************
	 * Call listener function
	 *************************************************************/
	private void listener() {
		// The grid tap, both toolbar buttons and the optional swipe and date buttons all end up
		// changing selectDate.
		mCalendarGridView.setOnItemClickListener(mCalendarGridviewItemClickListener);

		mCalendarTopToolbarBtnPrevious
				.setOnClickListener(mCalendarTopToolbarBtnPreviousOnClickListener);
		mCalendarTopToolbarBtnNext
				.setOnClickListener(mCalendarTopToolbarBtnNextOnClickListener);

		if (isCalendarSwipeEnable) {
			mCalendarGridView.setOnTouchListener(mCalendarSwipeOnTouchListener);
		}

		// With this switch on, both buttons must already have been given through
		// setSyncDateChangeButton, since setOnClickListener is called on them directly.
		if (isDateChangeButtonEnable) {
			nextDateButton.setOnClickListener(nextDateButtonOnClickListener);
			previousDateButton
					.setOnClickListener(previousDateButtonOnClickListener);
		}

	}

	/*************************************************************
	 * Show date of calendar layout compass
	 *************************************************************/
	private void setDefaultProperty() {

		// The title uses today's year and month from the system clock rather than from month; at
		// init time the two agree.
		mCalendarGridView.setAdapter(adapter);

		String dateYearAndMonth = getYear() + " / " + getMonth();
		mCalendarTitleYearAndMonth.setText(dateYearAndMonth);
		setCalendarTopToolbarTxt(month.get(Calendar.MONTH));

		// These resets discard any values set before init, so the information, budget and swipe
		// switches set earlier do not survive this call.
		isShowInformationEnable = false;
		isShowBudgetInformationEnable = false;

		isBudgetBeginDateEnable = false;
		fineTuneBudgetBeginDateFlag = false;

		isBudgetEndDateEnable = false;
		fineTuneBudgetEndDateFlag = false;

		isCalendarSwipeEnable = false;
	}

	/*************************************************************
	 * setCalendarTopToolbarTxt
	 *************************************************************/
	private void setCalendarTopToolbarTxt(int nowMonth) {
		// nowMonth is zero-based as in Calendar.MONTH. For January (0) the count is 1, so previous
		// becomes 0 and is shown as "12", and next is shown as "02"; for December (11) previous is
		// "11" and next 13 is shown as "01".
		int nowMonthCount = nowMonth + 1;
		int nextMonth = nowMonthCount + 1;
		int previousMonth = nowMonthCount - 1;
		String showPreviousMonthString = "";
		String showNextMonthString = "";
		if (previousMonth < 10) {
			if (previousMonth == 0) {
				previousMonth = 12;
				showPreviousMonthString = String.valueOf(previousMonth);
			} else {
				showPreviousMonthString = "0"
						+ String.valueOf(previousMonth);
			}
		} else {
			if (previousMonth == 13) {
				previousMonth = 1;
				showPreviousMonthString = "0" + String.valueOf(previousMonth);
			} else {
				showPreviousMonthString = String.valueOf(previousMonth);
			}
		}

		if (nextMonth < 10) {
			if (nextMonth == 0) {
				nextMonth = 12;
				showNextMonthString = String.valueOf(nextMonth);
			} else {
				showNextMonthString = "0" + String.valueOf(nextMonth);
			}
		} else {
			if (nextMonth == 13) {
				nextMonth = 1;
				showNextMonthString = "0" + String.valueOf(nextMonth);
			} else {
				showNextMonthString = String.valueOf(nextMonth);
			}
		}

		mCalendarTopToolbarTxtPrevious.setText(showPreviousMonthString);
		mCalendarTopToolbarTxtNext.setText(showNextMonthString);
	}

	/*************************************************************
	 * 點選月曆中的日期 gridview listener
	 *************************************************************/
	private AdapterView.OnItemClickListener mCalendarGridviewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The budget amount is taken from index 2 of the user settings list and stays empty
			// when no settings exist.
			ArrayList<String> userSetting = Utility
					.getUserSettingBudgetMoney(actActivity);
			String budgetMoney = "";
			if (userSetting != null) {
				budgetMoney = userSetting.get(2);
			}

			int gridvalue;
			// CalendarAdapter.dayString maps grid positions to "yyyy-MM-dd" strings, which are
			// split here into year, month and day.
			String selectedGridDate = CalendarAdapter.dayString.get(position);
			String[] separatedTime = selectedGridDate.split("-");
			String selectYear = separatedTime[0];
			String selectMonth = separatedTime[1];
			String selectDay = separatedTime[2];

			// Strips leading zeros so "05" parses as 5; the unstripped selectDay is still used for
			// display and queries.
			String gridvalueString = separatedTime[2].replaceFirst("^0*", "");// 去除前導零
			String selectWeekDay = CalendarAdapter.getWeekDay(selectYear,
					selectMonth, selectDay);
			// Cells before position 8 holding a day above 10 belong to the previous month's tail,
			// and cells after 28 holding a day below 7 belong to the next month's head; for
			// example position 2 showing 30 is ignored.
			gridvalue = Integer.parseInt(gridvalueString);

			// 判斷月份格子: 點到上個月或下個月的日期時不處理

			if ((gridvalue > 10) && (position < 8)) {
			} else if ((gridvalue < 7) && (position > 28)) {
			} else {

				// Requires the four text views from setSyncDateInformationTextView and a non-null
				// showRecordMode.
				if (isShowInformationEnable) {
					((CalendarAdapter) parent.getAdapter()).setSelected(v);

					showYearAndMonthTextView.setText(selectYear + " / " + selectMonth);
					showDayTextView.setText(selectDay);
					showWeekDayTextView.setText(selectWeekDay);

					// Each mode picks what the tap shows: a plain sum, a sum plus the budget
					// progress bar, or a reload broadcast for summary screens.
					switch (showRecordMode) {
					case Utility.KEY_ADD_EXPEND_MODULE:
						showSumMoneyTextView.setText(String
								.valueOf(getSelectDateExpendItemMoney(
										selectYear, selectMonth, selectDay)));
						break;
					case Utility.KEY_EXPEND_MODULE:
						String itemMoney = String
								.valueOf(getSelectDateExpendItemMoney(
										selectYear, selectMonth, selectDay));
						showSumMoneyTextView.setText(itemMoney);
						Utility.setCustomProgressBar(actActivity, thisView,
								budgetMoney, itemMoney, Utility.PROGRESS_BAR_LEFT);
						break;
					case Utility.KEY_INCOME_MODULE:
						itemMoney = String.valueOf(getSelectDateIncomeItemMoney(
								selectYear, selectMonth, selectDay));
						showSumMoneyTextView.setText(itemMoney);
						Utility.setCustomProgressBar(actActivity, thisView,
								budgetMoney, itemMoney, Utility.PROGRESS_BAR_LEFT);
						break;
					// The summary modes only broadcast "RELOAD_VIEW"; the receivers decide what to
					// reload.
					case Utility.KEY_RECORD_SUMMARY_EXPEND_MODULE:
						actActivity.sendBroadcast(new Intent("RELOAD_VIEW"));
						break;
					case Utility.KEY_RECORD_SUMMARY_INCOME_MODULE:
						Intent reloadIntent = new Intent("RELOAD_VIEW");
						reloadIntent.putExtra("STR_PARAM1", "廣播訊息");
						actActivity.sendBroadcast(reloadIntent);
						break;
					default:
						break;
					}

					// Stored as yyyyMMdd because the grid strings are already zero padded.
					setSelectDate(selectYear, selectMonth, selectDay);

					// After a pick the calendar closes and the entry panel or keyboard opens in
					// its place.
					if (useCalendarView.getVisibility() == View.VISIBLE) {
						if (showRecordMode
								.equals(Utility.KEY_EXPEND_MODULE)
								|| showRecordMode
										.equals(Utility.KEY_INCOME_MODULE)) {
							useCalendarView.setVisibility(View.GONE);
							customKeyboardModuleSlidingUpPanelLayout
									.setVisibility(View.VISIBLE);
							// Reads the sum text that the switch above just set, so this call must
							// stay after it.
							updateShowRecordListView(actActivity);
						}
						if (showRecordMode
								.equals(Utility.KEY_ADD_EXPEND_MODULE)) {
							useCalendarView.setVisibility(View.GONE);
							addExpendCustomKeyboard.setVisibility(View.VISIBLE);
						}
					}
				}
				// Picks budget begin and end dates in two steps: one tap sets the begin date and
				// may arm the end date for the next tap.
				if (isShowBudgetInformationEnable) {
					// Set when this tap chose the begin date, so the same tap does not fall
					// through and also set the end date that was just enabled.
					boolean dateSetCheckFlag = false;

					if (isBudgetBeginDateEnable && !isBudgetEndDateEnable) {
						((CalendarAdapter) parent.getAdapter()).setSelected(v);
						mButtonBudgetBeginDate
								.setTextColor(actActivity.getResources()
										.getColor(R.color.show_view_font_color));

						String dateYearAndMonthAndDay = selectYear + "/" + selectMonth
								+ "/" + selectDay;

						mButtonBudgetBeginDate.setText(dateYearAndMonthAndDay);
						budgetBeginDate = selectYear + selectMonth + selectDay;
						dateSetCheckFlag = true;
						isBudgetBeginDateEnable = false;

						// If the end button still shows its placeholder string, no end date has
						// been chosen yet, so it is highlighted and armed for the next tap.
						if (mButtonBudgetEndDate
								.getText()
								.toString()
								.equals(actActivity
										.getString(R.string.budget_end_date))) {
							mButtonBudgetEndDate.setTextColor(actActivity
									.getResources()
									.getColor(R.color.budget_date_highlight_color));
							isBudgetEndDateEnable = true;
						}

						if (fineTuneBudgetBeginDateFlag) {

							// Writes through MainActivity._this rather than actActivity, into the
							// "UserInfoBudget" preferences file; apply saves asynchronously.
							SharedPreferences userDBbudgetData = MainActivity._this
									.getSharedPreferences("UserInfoBudget",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor budgetSettingsEditor = userDBbudgetData
									.edit();
							budgetSettingsEditor.putString("BudgetBeginDate",
									budgetBeginDate);
							budgetSettingsEditor.apply();

							fineTuneBudgetBeginDateFlag = false;
						}
					}
					// Only runs when the begin-date step is not active and the end date is armed.
					if (!isBudgetBeginDateEnable
							&& isBudgetEndDateEnable
							&& (dateSetCheckFlag == false)) {
						((CalendarAdapter) parent.getAdapter()).setSelected(v);
						mButtonBudgetEndDate
								.setTextColor(actActivity.getResources()
										.getColor(R.color.show_view_font_color));

						String dateYearAndMonthAndDay = selectYear + "/" + selectMonth
								+ "/" + selectDay;

						mButtonBudgetEndDate.setText(dateYearAndMonthAndDay);
						budgetEndDate = selectYear + selectMonth + selectDay;
						isBudgetEndDateEnable = false;

						if (fineTuneBudgetEndDateFlag) {
							SharedPreferences userDB = MainActivity._this
									.getSharedPreferences("UserInfoBudget",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor budgetSettingsEditor = userDB
									.edit();
							budgetSettingsEditor.putString("BudgetEndDate",
									budgetEndDate);
							budgetSettingsEditor.apply();

							fineTuneBudgetEndDateFlag = false;
						}

						// With no saved budget amount, the calendar is replaced by the number
						// keyboard and its mask so the amount can be entered; this only happens
						// when all three views were registered.
						SharedPreferences userDB = MainActivity._this
								.getSharedPreferences("UserInfoBudget",
										Context.MODE_PRIVATE);
						String cloudMoneyBudgetMoneyCheck = userDB.getString(
								"BudgetMoney", "");
						if (cloudMoneyBudgetMoneyCheck.equals("")) {
							if (useCalendarView != null
									&& mUseCustomKeyboard != null
									&& mUseCustomKeyboardMask != null) {
								useCalendarView.setVisibility(View.GONE);
								mUseCustomKeyboardMask
										.setVisibility(View.VISIBLE);
								mUseCustomKeyboard.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
	};

	/*************************************************************
	 * 切換日曆的（上一個月）按鈕 listener
	 *************************************************************/
	private View.OnClickListener mCalendarTopToolbarBtnPreviousOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// setPreviousMonth moves month and selectDate, then the grid is refreshed and the
			// month's data reloaded. The posted updater runs after this handler returns on the
			// same thread that ran init, so it sees the reloaded lists.
			setPreviousMonth();
			refreshCalendar();
			calendarLoadDBDate(selectDate);
		}
	};

	/*************************************************************
	 * 切換日曆的（下一個月）按鈕 listener
	 *************************************************************/
	private View.OnClickListener mCalendarTopToolbarBtnNextOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setNextMonth();
			refreshCalendar();
			calendarLoadDBDate(selectDate);
		}
	};

	/*************************************************************
	 * 手指滑動日曆
	 *************************************************************/
	private View.OnTouchListener mCalendarSwipeOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: // 滑首次點到螢幕
				// The start point is kept in a field because each touch event arrives in a
				// separate call.
				swipeStartY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:

				// Dragging more than 80 pixels shows the flip image as a hint, before the
				// 150-pixel page threshold is reached.
				final float MIN_DISTANCE = 80;

				if (flipImage != null) {

					if (Math.abs(event.getY() - swipeStartY) > MIN_DISTANCE) {

						flipImage.setVisibility(View.VISIBLE);

					} else {
						flipImage.setVisibility(View.GONE);

					}
				}
				break;
			// For example a start at y 100 and an end at y 300 is a 200-pixel drag downward, which
			// passes 150 and pages to the previous month.
			case MotionEvent.ACTION_UP: // 滑動結束後離開螢幕
				float swipeEndY = event.getY();
				final float MIN_DISTANCE_SWIPE = 150;
				// 判斷是否為有效的滑動距離，有效值為 > MIN_DISTANCE_SWIPE 像素
				if (Math.abs(swipeEndY - swipeStartY) > MIN_DISTANCE_SWIPE) {

					// 向下滑動切換到上個月, 向上滑動切換到下個月
					if (swipeEndY > swipeStartY) {
						setPreviousMonth();
						refreshCalendar();
						calendarLoadDBDate(selectDate);

					} else {
						setNextMonth();
						refreshCalendar();
						calendarLoadDBDate(selectDate);
					}
				}

				if (flipImage != null) {
					flipImage.setVisibility(View.GONE);
				}
				break;
			}
			// Returning false leaves the event unconsumed, so the grid still handles it and item
			// clicks keep working.
			return false;
		}
	};

	/*************************************************************
	 * next date button listener
	 *************************************************************/
	private View.OnClickListener nextDateButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

			dateNext();

		}
	};

	/*************************************************************
	 * previous date button listener
	 *************************************************************/
	private View.OnClickListener previousDateButtonOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			datePrevious();

		}
	};

	protected void setNextMonth() {
		// From December the calendar moves to January of the next year, day 1. Otherwise the
		// month moves on and the day of month is kept, or cut to the new month's last day.
		if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
			// From December this jumps to January of the next year on day 1, as the existing
			// comment describes.
			month.set((month.get(Calendar.YEAR) + 1),
					month.getActualMinimum(Calendar.MONTH), 1);
		} else {
			month.add(Calendar.MONTH, 1);

		}
		// The toolbar neighbours and selectDate follow month so the later data load targets the
		// shown month.
		setCalendarTopToolbarTxt(month.get(Calendar.MONTH));

		// Pads to two digits, so day 5 becomes "05" and selectDate stays eight characters.
		String day = String.valueOf(month.get(Calendar.DAY_OF_MONTH)); // 保持日期
		// 00
		if (day.length() == 1) {
			day = "0" + day;
		}
		String newmonth = String.valueOf(month.get(Calendar.MONTH) + 1); // 保持日期
		// 00
		if (newmonth.length() == 1) {
			newmonth = "0" + newmonth;
		}
		setSelectDate(String.valueOf(month.get(Calendar.YEAR)), newmonth, day);
	}

	protected void setPreviousMonth() {
		// From January this jumps to December of the previous year on day 1. Otherwise
		// Calendar.add keeps the day of month, or clamps it to the end of a shorter month, such as
		// 31 becoming the last day of February.
		if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
			month.set((month.get(Calendar.YEAR) - 1),
					month.getActualMaximum(Calendar.MONTH), 1);
		} else {
			month.add(Calendar.MONTH, -1);
		}
		setCalendarTopToolbarTxt(month.get(Calendar.MONTH));

		String day = String.valueOf(month.get(Calendar.DAY_OF_MONTH)); // 保持日期
		// 00
		if (day.length() == 1) {
			day = "0" + day;
		}
		String newmonth = String.valueOf(month.get(Calendar.MONTH) + 1); // 保持日期
		// 00
		if (newmonth.length() == 1) {
			newmonth = "0" + newmonth;
		}
		setSelectDate(String.valueOf(month.get(Calendar.YEAR)), newmonth, day);
	}

	public void refreshCalendar() {
		// Rebuilds the grid days and queues the marker update, then sets the title from month,
		// unlike setDefaultProperty, which uses today's date.
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items
		mCalendarTitleYearAndMonth.setText(DateFormat
				.format("yyyy / MM", month));
	}

	/**
	 * getYear, getMonth and getDay read the current clock and use Locale.US so the digits stay
	 * ASCII for building yyyyMMdd strings.
	 */
	public String getYear() {
		Calendar nowDay = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.US);
		return sdf.format(nowDay.getTime());
	}

	public String getMonth() {
		Calendar nowDay = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MM", Locale.US);
		return sdf.format(nowDay.getTime());
	}

	public String getDay() {
		Calendar nowDay = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd", Locale.US);
		return sdf.format(nowDay.getTime());
	}

	public String getWeekDay() {
		Calendar nowDay = Calendar.getInstance();
		// Formats the short weekday name with Traditional Chinese (Taiwan) locale conventions.
		SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.TAIWAN);
		return sdf.format(nowDay.getTime());
	}

	public String getWeekDay(String date) {
		// 設定Calendar的年月日
		Calendar c = Calendar.getInstance();
		// Expects a yyyyMMdd string; the month is reduced by 1 because Calendar months start at 0.
		c.set(Integer.valueOf(date.substring(0, 4)),
				Integer.valueOf(date.substring(4, 6)) - 1,
				Integer.valueOf(date.substring(6, 8)));

		Date day = c.getTime();

		// 顯示
		SimpleDateFormat dfWeekDay = new SimpleDateFormat("EE", Locale.TAIWAN); // 選取的時間日期
		return dfWeekDay.format(day);
	}

	public String getSelectDate() {
		// Falls back to today, built as yyyyMMdd, when no date has been chosen yet.
		if (selectDate == null) {
			selectDate = getYear() + getMonth() + getDay();
		}

		return selectDate;
	}

	public void setSelectDate(String selectYear, String selectMonth,
			String selectDay) {
		// Callers must pass a 4-digit year and 2-digit month and day, because readers cut
		// selectDate at fixed offsets.
		selectDate = selectYear + selectMonth + selectDay;
	}

	public long getSelectDateExpendItemMoney(String selectYear,
			String selectMonth, String selectDay) {

		// Queries the given day's expense records on a new ItemDAO and then reads the total from
		// that same instance.
		ItemDAO itemDAO = new ItemDAO(actActivity);

		itemDAO.getTodayExpendRecord(selectYear + selectMonth + selectDay);

		return itemDAO.getSumItemMoney();

	}

	public long getSelectDateIncomeItemMoney(String selectYear,
			String selectMonth, String selectDay) {
		// Same pattern for income records of the given day.
		ItemDAO itemDAO = new ItemDAO(actActivity);

		itemDAO.getTodayIncomeRecord(selectYear + selectMonth + selectDay);

		return itemDAO.getSumItemMoney();

	}

	public String getBudgetBeginDate() {

		return budgetBeginDate;

	}

	public String getBudgetEndDate() {

		return budgetEndDate;

	}

	public void isBudgetBeginDate(boolean flag) {

		// Only has an effect on taps while isShowBudgetInformation is on.
		isBudgetBeginDateEnable = flag;
	}

	public void isBudgetEndDate(boolean flag) {

		isBudgetEndDateEnable = flag;
	}

	/**
	 * Returns [year, month, day, first two characters of the weekday] for the day after
	 * selectDate, and moves selectDate to that day as a side effect.
	 */
	public ArrayList<String> getNextDate() {
		ArrayList<String> nextDate = new ArrayList<String>();
		// 設定Calendar的年月日
		Calendar c = Calendar.getInstance();
		c.set(Integer.valueOf(selectDate.substring(0, 4)),
				Integer.valueOf(selectDate.substring(4, 6)) - 1,
				Integer.valueOf(selectDate.substring(6, 8)));

		// 進行運算
		c.add(Calendar.DATE, 1);
		Date tomorrow = c.getTime();

		// 顯示
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String formattedDate = df.format(tomorrow);

		SimpleDateFormat dfWeekDay = new SimpleDateFormat("EE", Locale.TAIWAN);
		String formattedDateWeekDay = dfWeekDay.format(tomorrow);

		nextDate.add(0, formattedDate.substring(0, 4)); // 年, index 0
		nextDate.add(1, formattedDate.substring(4, 6)); // 月, index 1
		nextDate.add(2, formattedDate.substring(6, 8)); // 日, index 2
		// The weekday is cut to two characters, so its short name must have at least two.
		nextDate.add(3, formattedDateWeekDay.substring(0, 2)); // 星期X, index
		// 3

		setSelectDate(nextDate.get(0), nextDate.get(1), nextDate.get(2));

		return nextDate;
	}

	/**
	 * Mirror of getNextDate one day back, also moving selectDate; stepping back from the 1st lands
	 * on the previous month's last day.
	 */
	public ArrayList<String> getPreviousDate() {
		ArrayList<String> previousDate = new ArrayList<String>();
		// 設定Calendar的年月日
		Calendar c = Calendar.getInstance();
		c.set(Integer.valueOf(selectDate.substring(0, 4)),
				Integer.valueOf(selectDate.substring(4, 6)) - 1,
				Integer.valueOf(selectDate.substring(6, 8)));

		// 進行運算
		c.add(Calendar.DATE, -1);
		Date previousDay = c.getTime();

		// 顯示
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US); // 選取的時間日期
		String formattedDate = df.format(previousDay);

		SimpleDateFormat dfWeekDay = new SimpleDateFormat("EE", Locale.TAIWAN); // 選取的時間日期
		String formattedDateWeekDay = dfWeekDay.format(previousDay);

		previousDate.add(0, formattedDate.substring(0, 4)); // 年, index 0
		previousDate.add(1, formattedDate.substring(4, 6)); // 月, index 1
		previousDate.add(2, formattedDate.substring(6, 8)); // 日, index 2
		previousDate.add(3, formattedDateWeekDay.substring(0, 2)); // 星期X, index
		// 3

		setSelectDate(previousDate.get(0), previousDate.get(1),
				previousDate.get(2));

		return previousDate;
	}

	/**
	 * Passes selectDate through Calendar without shifting it, so the result has the same four
	 * parts and selectDate is re-stored in padded form.
	 */
	public ArrayList<String> getSpecificDate() {
		ArrayList<String> specificDate = new ArrayList<String>();
		// 設定Calendar的年月日
		Calendar c = Calendar.getInstance();
		c.set(Integer.valueOf(selectDate.substring(0, 4)),
				Integer.valueOf(selectDate.substring(4, 6)) - 1,
				Integer.valueOf(selectDate.substring(6, 8)));

		Date specificDay = c.getTime();

		// 顯示
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String formattedDate = df.format(specificDay); // 選取的時間日期

		SimpleDateFormat dfWeekDay = new SimpleDateFormat("EE", Locale.TAIWAN); // 選取的時間日期
		String formattedDateWeekDay = dfWeekDay.format(specificDay);

		specificDate.add(0, formattedDate.substring(0, 4)); // 年, index 0
		specificDate.add(1, formattedDate.substring(4, 6)); // 月, index 1
		specificDate.add(2, formattedDate.substring(6, 8)); // 日, index 2
		specificDate.add(3, formattedDateWeekDay.substring(0, 2)); // 星期X, index
		// 3

		setSelectDate(specificDate.get(0), specificDate.get(1),
				specificDate.get(2));

		return specificDate;
	}

	public void setSpecificDate(String specificDate) {
		// Stored as given; it must already be yyyyMMdd for the parsers and the database load.
		selectDate = specificDate;
	}

	/*************************************************************
	 * Show information in another views
	 *************************************************************/
	public void setSyncShowBudgetInformation(Button buttonBudgetBeginDate,
			Button buttonBudgetEndDate) {

		// These buttons are only written to when taps happen in budget mode, so they must be set
		// before isShowBudgetInformation takes effect.
		mButtonBudgetBeginDate = buttonBudgetBeginDate;
		mButtonBudgetEndDate = buttonBudgetEndDate;

	}

	public void setSyncDateInformationTextView(TextView txtYear,
			TextView txtDay, TextView txtWeekDay, TextView txtMoney) {
		// Only stores the views when the information switch is already on, and that switch must be
		// set after init because setDefaultProperty clears it.
		if (isShowInformationEnable) {
			showYearAndMonthTextView = txtYear;
			showDayTextView = txtDay;
			showWeekDayTextView = txtWeekDay;
			showSumMoneyTextView = txtMoney;

		}
	}

	public void setSyncDateChangeButton(Button nextButton, Button previousButton) {

		// Stores nothing unless isDateChangeButton(true) was called first.
		if (isDateChangeButtonEnable) {
			nextDateButton = nextButton;
			previousDateButton = previousButton;
		}

	}

	public void isShowDateInformation(boolean type) {

		isShowInformationEnable = type;

	}

	public void isDateChangeButton(boolean type) {

		isDateChangeButtonEnable = type;

	}

	public void isShowBudgetInformation(boolean type) {

		isShowBudgetInformationEnable = type;

	}

	private void calendarLoadDBDate(String date) {
		// Replaces both day lists for the month containing date; the markers change only on the
		// next run of calendarUpdater.
		ItemDAO itemDAO = new ItemDAO(actActivity);

		/** For CalendarView **/
		monthExpendDay = itemDAO.getMonthExpendDate(date);
		monthIncomeDay = itemDAO.getMonthIncomeDate(date);
	}

	private void updateShowRecordListView(Activity activity) {

		// Long.valueOf needs the sum text to be a plain integer, so the text must have been set
		// from a long before this runs.
		long mSumEditItemMoney = Long.valueOf(showSumMoneyTextView.getText()
				.toString());
		Intent intent = new Intent(Utility.BROADCAST_ACTION_LISTVIEW_UPDATE);
		intent.setAction(Utility.BROADCAST_ACTION_LISTVIEW_UPDATE);
		activity.sendBroadcast(intent);

		// A zero total hides the proportion bar; any other total shows it.
		if (mSumEditItemMoney == 0) {
			showSumMoneyProportionRelativeLayout.setVisibility(View.INVISIBLE);
		} else {
			showSumMoneyProportionRelativeLayout.setVisibility(View.VISIBLE);
		}

	}

	public void isShowExpendIcon(boolean type) {

		isShowExpendIconEnable = type;

	}

	public void isShowIncomeIcon(boolean type) {

		isShowIncomeIconEnable = type;

	}

	/**
	 * findView in init overwrites this field, so this only sticks when called after init.
	 */
	public void setUseCalendarView(RelativeLayout calendarView) {

		useCalendarView = calendarView;

	}

	public void setUseCustomKeyboard(View useNumberKeyboard) {

		mUseCustomKeyboard = useNumberKeyboard;

	}

	/**
	 * Registering both views, together with useCalendarView, lets a budget end-date pick swap to
	 * the keyboard when no budget amount is saved.
	 */
	public void setUseCustomKeyboard(View useNumberKeyboard,
			ImageButton useNumberKeyboardMask) {

		mUseCustomKeyboard = useNumberKeyboard;
		mUseCustomKeyboardMask = useNumberKeyboardMask;

	}

	/**
	 * Must be called before init, because listener reads it before setDefaultProperty resets it.
	 */
	public void isCalendarSwipe(boolean type) {

		isCalendarSwipeEnable = type;

	}

	public void setShowRecordListView(ListView listView) {

		showRecordListView = listView;

	}

	public void setShowRecordMode(String mode) {

		// Must be one of the Utility mode keys used by the tap handler and by dateNext and
		// datePrevious; other values fall through to their default branches.
		showRecordMode = mode;

	}

	public void fineTuneBudgetBeginDate(boolean flag) {

		fineTuneBudgetBeginDateFlag = flag;
	}

	/**
	 * Makes the next end-date pick also persist to preferences; cleared after one write.
	 */
	public void fineTuneBudgetEndDate(boolean flag) {

		fineTuneBudgetEndDateFlag = flag;
	}

	public boolean getBudgetBeginDateSwitch() {

		return isBudgetBeginDateEnable;

	}

	public boolean getBudgetEndDateSwitch() {

		return isBudgetEndDateEnable;

	}

	public boolean getExpendOrNot() {

		return isShowExpendIconEnable;

	}

	public void setExpendOrNot(boolean type) {

		// Changes only the stored switch; the adapter's icon setting is applied just once, in
		// init.
		isShowExpendIconEnable = type;

	}

	/**
	 * Steps selectDate forward one day and refreshes the date texts, the day's sum, the budget
	 * progress bar and the record list.
	 */
	private void dateNext() {
		if (actActivity != null) {
			ArrayList<String> nextDate = getNextDate();
			String itemMoney;
			String budgetMoney = "";
			ArrayList<String> userSetting = Utility
					.getUserSettingBudgetMoney(actActivity);
			if (userSetting != null) {
				budgetMoney = userSetting.get(2);
			}

			setSelectDate(nextDate.get(0), nextDate.get(1), nextDate.get(2));

			String dateYearAndMonth = nextDate.get(0) + " / " + nextDate.get(1);

			// The text views are optional; they stay null unless registered while the information
			// switch was on.
			if ((showYearAndMonthTextView != null)
					&& (showDayTextView != null)
					&& (showWeekDayTextView != null)) {
				showYearAndMonthTextView.setText(dateYearAndMonth);
				showDayTextView.setText(nextDate.get(2));
				showWeekDayTextView.setText(nextDate.get(3));
			}

			// Modes other than expense and income show "0" as the sum.
			switch (showRecordMode) {
			case Utility.KEY_EXPEND_MODULE:
				itemMoney = String.valueOf(getSelectDateExpendItemMoney(
						nextDate.get(0), nextDate.get(1), nextDate.get(2)));
				break;
			case Utility.KEY_INCOME_MODULE:
				itemMoney = String.valueOf(getSelectDateIncomeItemMoney(
						nextDate.get(0), nextDate.get(1), nextDate.get(2)));
				break;
			default:
				itemMoney = "0";
				break;
			}

			if (showSumMoneyTextView != null) {
				showSumMoneyTextView.setText(itemMoney);
			}

			if (thisView != null) {
				Utility.setCustomProgressBar(actActivity, thisView, budgetMoney,
						itemMoney, Utility.PROGRESS_BAR_LEFT);
			}

			// Reads back the sum text, so showSumMoneyTextView must be registered by this point.
			updateShowRecordListView(actActivity);

		}
	}

	/**
	 * Same steps as dateNext, but uses getPreviousDate to move one day back.
	 */
	private void datePrevious() {
		if (actActivity != null) {
			ArrayList<String> previousDate = getPreviousDate();
			String itemMoney;
			String budgetMoney = "";
			ArrayList<String> userSetting = Utility
					.getUserSettingBudgetMoney(actActivity);
			if (userSetting != null) {
				budgetMoney = userSetting.get(2);
			}

			setSelectDate(previousDate.get(0), previousDate.get(1),
					previousDate.get(2));

			String dateYearAndMonth = previousDate.get(0) + " / "
					+ previousDate.get(1);

			if ((showYearAndMonthTextView != null)
					&& (showDayTextView != null)
					&& (showWeekDayTextView != null)) {
				showYearAndMonthTextView.setText(dateYearAndMonth);
				showDayTextView.setText(previousDate.get(2));
				showWeekDayTextView.setText(previousDate.get(3));
			}
			switch (showRecordMode) {
			case Utility.KEY_EXPEND_MODULE:
				itemMoney = String.valueOf(getSelectDateExpendItemMoney(
						previousDate.get(0), previousDate.get(1),
						previousDate.get(2)));
				break;
			case Utility.KEY_INCOME_MODULE:
				itemMoney = String.valueOf(getSelectDateIncomeItemMoney(
						previousDate.get(0), previousDate.get(1),
						previousDate.get(2)));
				break;
			default:
				itemMoney = "0";
				break;
			}

			if (showSumMoneyTextView != null) {
				showSumMoneyTextView.setText(itemMoney);
			}

			if (thisView != null) {
				Utility.setCustomProgressBar(actActivity, thisView, budgetMoney,
						itemMoney, Utility.PROGRESS_BAR_LEFT);
			}

			updateShowRecordListView(actActivity);

		}
	}

	public void setFlipImage(ImageView flipImageView) {

		// Shown during a drag longer than 80 pixels and hidden again when the finger lifts.
		flipImage = flipImageView;

	}

	public void isTabBarSwitchDateButton(boolean type) {

		// Works on views found in init, so it must be called after init.
		if (type) {
			mCalendarTopToolbarBtnNext.setVisibility(View.VISIBLE);
			mCalendarTopToolbarBtnPrevious.setVisibility(View.VISIBLE);
		} else {
			mCalendarTopToolbarBtnNext.setVisibility(View.GONE);
			mCalendarTopToolbarBtnPrevious.setVisibility(View.GONE);
		}

	}
}
