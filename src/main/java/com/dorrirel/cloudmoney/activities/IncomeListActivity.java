/*
 * Lists the income records of one selected date and lets the user add records through a sliding-up
 * entry panel that holds a name field, a cost field, a custom number keyboard and a category
 * keyboard. onCreate wires the views, listeners and both keyboards, and can preset the calendar's
 * date from a "select_date" extra. onResume reloads that day's records from the database, rebuilds
 * the list, reconfigures the calendar and refreshes the date labels and total. The fields items,
 * mSumEditItemMoney and budgetMoney are shared: listViewInit rebuilds the list and its sum, and
 * listViewUpdate then shows that sum against budgetMoney, so the two run in that order after each
 * reload. Three flags record which input the user opened last, and the back key and the category
 * button read them.
 */
package com.dorrirel.cloudmoney.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.calendar.CalendarView;
import com.dorrirel.cloudmoney.fragments.BudgetSetFragment;
import com.dorrirel.cloudmoney.keyboard.CustomKeyboardIncomeCategory;
import com.dorrirel.cloudmoney.keyboard.CustomKeyboardNumber;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemAdapter;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.utils.ApiCall;
import com.dorrirel.cloudmoney.utils.ApiCallCallback;
import com.dorrirel.cloudmoney.utils.Utility;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeListActivity extends BaseActivity {

    public static IncomeListActivity _this;

    private ImageView mainBackgroundImageView;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private EditText mEditTextListName;
    private ImageButton mImageButtonIncomeCategory;
    private RelativeLayout mKeyboardIncomeCategoryView;
    private RelativeLayout mKeyboardCustomNumberView;
    private Button mButtonSaveInformation;
    private Button mButtonNextRecord;
    private RelativeLayout mCalendarView;
    private TextView mTxtYearAndMonth;
    private TextView mTxtDay;
    private TextView mTxtWeekDay;
    private Button mButtonTabBarBudget;
    private Button mButtonTabBarIncome;
    private Button mButtonTabBarExpense;
    private ListView mListViewShowRecord;
    private TextView mTextViewShowTodayIncomeTitle;
    private TextView mTextViewShowTodayIncomeMoney;
    private Button mButtonDateSwitchNextDay;
    private Button mButtonDateSwitchPreviousDay;
    private RelativeLayout mShowInformationIncomeMoneyProgress;
    private ImageButton mImageButtonMask;
    private RelativeLayout mDateSwipe;
    private EditText mEditTextListCost;

    /**
     * Set by Utility.customProgressBarInit in showViewInit and handed back to setCustomProgressBar
     * in listViewUpdate; it stays null until showViewInit has run in onResume.
     */
    private String budgetMoney;

    /**
     * The day's records after Utility.convertRecordDetail. The adapter is built on this same list,
     * and the sum, the edit toggle and the row click all index it, so a new list goes through
     * listViewInit to keep adapter and sum in step.
     */
    private List<Item> items;
    private ItemAdapter customListViewAdapter;

    private View thisView;

    /**
     * Total of getItemMoney over items. listViewInit resets it to 0 and rebuilds it, and leaving
     * edit mode recomputes it from scratch.
     */
    private long mSumEditItemMoney;

    /**
     * Holds the selected date; the first eight characters of getSelectDate are read as year, month
     * and day, and the same string keys every database load and save.
     */
    private CalendarView mCalendarViewModule;

    private boolean imageClickFlag; // check this image button is click or not
    private boolean editTextClickFlag; // check this edit text is click or not
    private boolean itemEditFlag; // item edit or click

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_incmoe_list);

        // Root content view, passed to the keyboards, the calendar and the progress-bar helpers so
        // they can find their own child views.
        thisView = this.getWindow().getDecorView().findViewById(android.R.id.content);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // findView must run before listener and init, because both dereference the fields it
        // fills; the keyboards below are attached only after those fields exist.
        onNavigationDrawerInit();
        setContentFragmentView(R.id.income_list_container);
        findView();
        listener();
        init();

        CustomKeyboardNumber mCustomKeyboardNumber = new CustomKeyboardNumber(this);
        mCustomKeyboardNumber.init(thisView, mEditTextListCost);
        CustomKeyboardIncomeCategory mCustomKeyboardIncomeCategory = new CustomKeyboardIncomeCategory(this);
        mCustomKeyboardIncomeCategory.init(thisView, mImageButtonIncomeCategory);

        // Created after listener(), which is fine because the listeners read this field only when
        // they fire, and onResume always follows onCreate.
        mCalendarViewModule = new CalendarView(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String selectDateString = bundle.getString("select_date");
            if (selectDateString != null) {
                Log.d(Utility.TAG, " income list get select date:" + selectDateString);

                // Characters 0 to 3 are taken as the year, 4 to 5 as the month and 6 to 7 as the
                // day, so a value shorter than eight characters throws
                // StringIndexOutOfBoundsException here.
                String year = selectDateString.substring(0, 4);
                String month = selectDateString.substring(4, 6);
                String day = selectDateString.substring(6, 8);
                mCalendarViewModule.setSelectDate(year, month, day);
            }
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        // Runs each time the activity returns to the foreground, after onResume.
        removeAllFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle("\u6536\u5165\u5217\u8868");

        // The receiver hears both the minute tick and the app's list-update action, but onReceive
        // acts only on the update action, so ticks change nothing.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Utility.BROADCAST_ACTION_LISTVIEW_UPDATE);
        // Registered here and unregistered in onPause so every registration has a matching
        // unregister.
        registerReceiver(mBroadcast, intentFilter);

        // Reloaded on every resume, so changes made while this screen was hidden show up.
        items = Utility.loadDBDate(this, mCalendarViewModule.getSelectDate(), Utility.KEY_INCOME_MODULE);
        // listViewInit must run before showViewInit, because showViewInit and the calendar's list
        // view both depend on the rebuilt adapter; showViewInit also sets budgetMoney for later
        // listViewUpdate calls.
        listViewInit(items);
        calendarReload();
        showViewInit();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mBroadcast);

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_income_list, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_bar_menu_income_list_edit) {
            // Each press flips edit mode. Entering it shows the adapter's delete buttons; leaving
            // it hides them and resums the list, because rows may have been removed while in edit
            // mode.
            itemEditFlag = !itemEditFlag;
            if (itemEditFlag) {
                item.setTitle("\u5b8c\u6210");
                customListViewAdapter.setShowDeleteButton(true);
            }
            else {
                item.setTitle("\u7de8\u8f2f");
                customListViewAdapter.setShowDeleteButton(false);
                // For example, rows with money "100" and "250" give 350, which listViewUpdate then
                // shows as "350"; a money string that is not an integer makes Integer.valueOf
                // throw NumberFormatException.
                int money = 0;
                for (int i = 0; i < items.size(); i++) {
                    money += Integer.valueOf(items.get(i).getItemMoney());
                }
                mSumEditItemMoney = money;
                listViewUpdate();
            }
            customListViewAdapter.notifyDataSetChanged();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With exactly one fragment on the back stack, the pop brings back the plain list, so the
        // list title is restored first.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            setTitle("\u6536\u5165\u5217\u8868");
        }

        // Back closes the innermost open layer first, in this order: calendar, expanded panel,
        // name editing, number keyboard. Only when none is open does the default back run.
        if (mCalendarView.getVisibility() == View.VISIBLE) {
            mCustomKeyboardSetToDefault();
            mCalendarView.setVisibility(View.GONE);
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            mSlidingUpPanelLayout.setVisibility(View.VISIBLE);
        }
        else if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mCustomKeyboardSetToDefault();
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else if (editTextClickFlag) {
            mEditTextListName.clearFocus();
            mEditTextListName.setCursorVisible(false);
            Utility.hideSoftKeyboard(this);
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            editTextClickFlag = false;
        }
        else if (mKeyboardCustomNumberView.getVisibility() == View.VISIBLE) {
            mKeyboardCustomNumberView.setVisibility(View.GONE);
            mKeyboardIncomeCategoryView.setVisibility(View.GONE);
            mEditTextListCost.clearFocus();
            mEditTextListCost.setCursorVisible(false);
            Utility.hideSoftKeyboard(this);
        }
        else
            super.onBackPressed();
    }

    /**
     * Each cast must match the widget type declared for that id in the layout, or a
     * ClassCastException is thrown at startup.
     */
    private void findView() {
        mainBackgroundImageView = (ImageView)findViewById(R.id.imageView_main_background);
        mImageButtonIncomeCategory = (ImageButton)findViewById(R.id.imgBtn_keyboard_toolbar_icon);
        mSlidingUpPanelLayout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
        mKeyboardIncomeCategoryView = (RelativeLayout)findViewById(R.id.keyboard_revenue_category_view);

        mEditTextListName = (EditText)findViewById(R.id.editText_keyboard_text);
        mKeyboardCustomNumberView = (RelativeLayout)findViewById(R.id.keyboard_custom_number_view);
        mEditTextListCost = (EditText)findViewById(R.id.editText_keyboard_cost);

        mButtonSaveInformation = (Button)findViewById(R.id.keyboard_button_save);
        mButtonNextRecord = (Button)findViewById(R.id.keyboard_button_next_record);
        mCalendarView = (RelativeLayout)findViewById(R.id.relative_layout_calendar_small_view);
        mTxtYearAndMonth = (TextView)findViewById(R.id.txt_calendar_year);
        mTxtDay = (TextView)findViewById(R.id.txt_calendar_day);
        mTxtWeekDay = (TextView)findViewById(R.id.txt_calendar_week_day);
        mButtonTabBarIncome = (Button)findViewById(R.id.button_list_top_tabbar_income);
        mButtonTabBarBudget = (Button)findViewById(R.id.button_list_top_tabbar_budget);
        mButtonTabBarExpense = (Button)findViewById(R.id.button_list_top_tabbar_expense);
        mListViewShowRecord = (ListView)findViewById(R.id.listView);
        mTextViewShowTodayIncomeMoney = (TextView)findViewById(R.id.txt_today_expend_or_income_money);
        mTextViewShowTodayIncomeTitle = (TextView)findViewById(R.id.txt_today_expend_or_income_title);
        mButtonDateSwitchNextDay = (Button)findViewById(R.id.button_day_switch_next);
        mButtonDateSwitchPreviousDay = (Button)findViewById(R.id.button_day_switch_previous);
        mShowInformationIncomeMoneyProgress = (RelativeLayout)findViewById(R.id.relativeLayout_progress_bar_left_main);
        mImageButtonMask = (ImageButton)findViewById(R.id.imageButton_income_view_mask);
        mDateSwipe = (RelativeLayout)findViewById(R.id.relative_layout_btn_day_switch);
    }

    private void listener() {
        mImageButtonIncomeCategory.setOnClickListener(mKeyboardBtnIncomeCategoryListener);
        mSlidingUpPanelLayout.setPanelSlideListener(mSlidingUpPanelLayoutListener);
        mEditTextListName.setOnTouchListener(mEditTextProductNameTouchListener);
        mEditTextListName.setOnEditorActionListener(mEditTextProductNameActionListener);
        mEditTextListCost.setOnTouchListener(mEditTextProductPriceTouchListener);
        mButtonSaveInformation.setOnClickListener(mButtonSaveInformationOnClickListener);
        mButtonNextRecord.setOnClickListener(mButtonNextRecordOnClickListener);
        mDateSwipe.setOnClickListener(mDateSwipeOnClickListener);
        mButtonTabBarBudget.setOnClickListener(mButtonTabBarBudgetOnClickListener);
        mButtonTabBarExpense.setOnClickListener(mButtonTabBarExpenseOnClickListener);
        mListViewShowRecord.setOnItemClickListener(mListViewShowRecordOnItemClickListener);
        mImageButtonMask.setOnClickListener(mImageButtonMaskOnClickListener);
    }

    private void init() {
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.shared_underlay_stveak_1152x1920));
        mImageButtonIncomeCategory.setBackgroundResource(R.drawable.income_category_button_noword_icon_payroll);
        // The tag holds the selected category number; saveDataToDBAndServer appends it to "Income"
        // to build the type id, and mCustomKeyboardSetToDefault restores this same image and tag.
        mImageButtonIncomeCategory.setTag(101);
        mKeyboardIncomeCategoryView.setVisibility(View.GONE);
        mKeyboardCustomNumberView.setVisibility(View.GONE);
        mCalendarView.setVisibility(View.GONE);

        mTextViewShowTodayIncomeTitle.setText("\u4eca\u65e5\u5df2\u6536\u5165");

        ViewGroup.LayoutParams param = mButtonTabBarIncome.getLayoutParams();
        // The income tab is the current one, so it is set to 33dp converted to pixels, and the
        // other two tabs get the dark border below.
        param.height = (int)Utility.convertDpToPixel(33, this);
        mButtonTabBarIncome.setLayoutParams(param);

        // Change button background
        mButtonTabBarBudget.setBackgroundResource(R.drawable.button_border_drak);
        mButtonTabBarExpense.setBackgroundResource(R.drawable.button_border_drak);

        mImageButtonMask.setVisibility(View.GONE);
    }

    /**
     * Returns the entry panel to a blank state: both fields cleared, the default category
     * restored, both click flags reset, the list shown and the mask hidden. Collapse, back, both
     * tab switches, both saves and the update broadcast all call it.
     */
    private void mCustomKeyboardSetToDefault() {
        mEditTextListName.clearFocus();
        mEditTextListName.setText("");
        mEditTextListCost.clearFocus();
        mEditTextListCost.setText("");
        mImageButtonIncomeCategory.setBackgroundResource(R.drawable.income_category_button_noword_icon_payroll);
        mImageButtonIncomeCategory.setTag(101);
        imageClickFlag = false;
        editTextClickFlag = false;
        mListViewShowRecord.setVisibility(View.VISIBLE);
        mImageButtonMask.setVisibility(View.GONE);
    }

    // Save information to (local)database and server
    private Item saveDataToDBAndServer() {
        // The type id is "Income" plus the category tag, and the name and cost are taken straight
        // from the two fields. A null result means nothing was saved, which skips the server call
        // and leaves both save buttons doing nothing more.
        final Item item = Utility.saveDBData(IncomeListActivity.this, mCalendarViewModule.getSelectDate(), "Income" + mImageButtonIncomeCategory.getTag(), mEditTextListName.getText().toString(), mEditTextListCost.getText().toString());

        if (item != null) {
            // The modify date is stored in milliseconds and sent to the API as yyyyMMddHHmmss
            // text.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // Opened here and closed inside each callback branch, so it has to stay open until the
            // server answers.
            final ItemDAO itemDAO = new ItemDAO(getApplicationContext());

            // The server call is asynchronous. On success the server's key is written back to the
            // local record. On error or an HTTP failure only the DAO is closed, and the record keeps
            // the key it was saved with.
            ApiCall.addRecord(item.getRecordKey(), item.getRecordDate(), simpleDateFormat.format(new Date(item.getModifyDate())), item.getTypeID(), itemDAO.getRecordsByMainRecordId(item.getMainRecordID()), new ApiCallCallback() {
                @Override
                public void success(JSONObject response) {
                    try {
                        item.setRecordKey(response.getString("key"));
                        itemDAO.updateRecordKey(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    itemDAO.close();
                }

                @Override
                public void error(JSONObject response) { itemDAO.close(); }

                @Override
                public void httpError() { itemDAO.close(); }
            });
        }

        // Returned at once with the local key, before the server call has finished.
        return item;
    }

    private void listViewInit(List<Item> productList) {
        // Reset first so repeated calls, one per reload, don't add onto the previous total.
        mSumEditItemMoney = 0;
        items = Utility.convertRecordDetail(productList);

        // A new adapter is built on each call, so an adapter reference taken earlier no longer
        // drives the list.
        customListViewAdapter = new ItemAdapter(this, R.layout.module_list_item_adapter, items);
        mListViewShowRecord.setAdapter(customListViewAdapter);

        for (int i=0; i < items.size(); i++)
            mSumEditItemMoney += Long.valueOf(items.get(i).getItemMoney());

        // With a total of 0 the progress block is hidden but still takes its space (INVISIBLE, not
        // GONE).
        if (mSumEditItemMoney == 0)
            mShowInformationIncomeMoneyProgress.setVisibility(View.INVISIBLE);
        else
            mShowInformationIncomeMoneyProgress.setVisibility(View.VISIBLE);
    }

    private void listViewUpdate() {
        // Shows mSumEditItemMoney and redraws the progress bar against budgetMoney; this uses the
        // sum from the last listViewInit or edit toggle, so those must run first.
        mTextViewShowTodayIncomeMoney.setText(String.valueOf(mSumEditItemMoney));

        Utility.setCustomProgressBar(this, thisView, budgetMoney, String.valueOf(mSumEditItemMoney), Utility.PROGRESS_BAR_LEFT);
    }

    private void showViewInit() {
        String selectDateString = mCalendarViewModule.getSelectDate();
        String year = selectDateString.substring(0, 4);
        String month = selectDateString.substring(4, 6);
        String day = selectDateString.substring(6, 8);
        String weekDay = mCalendarViewModule.getWeekDay(year + month + day);
        // The day's total comes from the calendar module, not from items, and a total of "0" hides
        // the progress block just as listViewInit does.
        String selectMoneyString = String.valueOf(mCalendarViewModule.getSelectDateIncomeItemMoney(year, month, day));

        if (selectMoneyString.equals("0"))
            mShowInformationIncomeMoneyProgress.setVisibility(View.INVISIBLE);
        else
            mShowInformationIncomeMoneyProgress.setVisibility(View.VISIBLE);

        mTextViewShowTodayIncomeMoney.setText(selectMoneyString);

        budgetMoney = Utility.customProgressBarInit(this, thisView, selectMoneyString, Utility.PROGRESS_BAR_LEFT);

        // Builds the header label as year, " / ", then month.
        year += " / ";
        year += month;
        mTxtYearAndMonth.setText(year);
        mTxtDay.setText(day);
        mTxtWeekDay.setText(weekDay);
    }

    /**
     * Options and views are handed to the calendar before init(thisView), and the date-label sync
     * and income mode are set after it. Runs on every resume and on every tap of the date area.
     */
    private void calendarReload() {
        mCalendarViewModule.isShowIncomeIcon(true);
        mCalendarViewModule.isDateChangeButton(true);
        mCalendarViewModule.setShowRecordListView(mListViewShowRecord);
        mCalendarViewModule.setSyncDateChangeButton(mButtonDateSwitchNextDay, mButtonDateSwitchPreviousDay);
        mCalendarViewModule.init(thisView);

        mCalendarViewModule.isShowDateInformation(true);
        mCalendarViewModule.setSyncDateInformationTextView(mTxtYearAndMonth, mTxtDay, mTxtWeekDay, mTextViewShowTodayIncomeMoney);

        mCalendarViewModule.setShowRecordMode(Utility.KEY_INCOME_MODULE);
    }

    private void onNavigationDrawerInit() {
        String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);

        // Passes the drawer titles to the base class, with null as the second argument.
        this.set(navMenuTitles, null);
    }

    private SlidingUpPanelLayout.PanelSlideListener mSlidingUpPanelLayoutListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float slideOffset) {
            Utility.hideSoftKeyboard(IncomeListActivity.this);
            mKeyboardCustomNumberView.setVisibility(View.GONE);
            mListViewShowRecord.setVisibility(View.GONE);
            mImageButtonMask.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPanelCollapsed(View view) {
            // Collapsing always clears the entry, so closing the panel by any route drops unsaved
            // input.
            mCustomKeyboardSetToDefault();
        }

        @Override
        public void onPanelExpanded(View view) {
            mEditTextListName.clearFocus();
            // Both cursors are re-enabled because back and collapse may have hidden the name
            // cursor.
            mEditTextListName.setCursorVisible(true);
            mEditTextListCost.clearFocus();
            mEditTextListCost.setCursorVisible(true);
            mKeyboardIncomeCategoryView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPanelAnchored(View view) {

        }

        @Override
        public void onPanelHidden(View view) {

        }
    };

    private View.OnClickListener mKeyboardBtnIncomeCategoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // imageClickFlag alternates with each press. The first press opens the panel with the
            // category keyboard. The second press collapses the panel if no field was touched, or,
            // if the number keyboard was up, swaps it back to the category keyboard and leaves the
            // panel open.
            if (imageClickFlag == false) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                mKeyboardIncomeCategoryView.setVisibility(View.VISIBLE);
                imageClickFlag = true;
            } else {
                if (!editTextClickFlag) {
                    mKeyboardIncomeCategoryView.setVisibility(View.GONE);
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                else {
                    mKeyboardCustomNumberView.setVisibility(View.GONE);
                    mKeyboardIncomeCategoryView.setVisibility(View.VISIBLE);
                    editTextClickFlag = false;
                }
                imageClickFlag = false;
            }
            // Runs on every press in either branch, so the name field never keeps focus after the
            // category button.
            mEditTextListName.clearFocus();
            Utility.hideSoftKeyboard(IncomeListActivity.this);
        }
    };

    private View.OnTouchListener mEditTextProductNameTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                mKeyboardIncomeCategoryView.setVisibility(View.GONE);
                mKeyboardCustomNumberView.setVisibility(View.GONE);
                editTextClickFlag = true;
            }

            // Returns false so the EditText still handles the touch itself and takes focus.
            return false;
        }
    };

    private TextView.OnEditorActionListener mEditTextProductNameActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            boolean handled = false;
            // Done in the name field moves focus on to the cost field instead of closing the
            // panel.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mEditTextListName.clearFocus();
                mEditTextListCost.requestFocus();
                Utility.hideSoftKeyboard(IncomeListActivity.this);
                handled = true;
            }
            return handled;
        }
    };

    private View.OnTouchListener mEditTextProductPriceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            boolean handled = false;

            // ACTION_DOWN is consumed (true), so the EditText's own touch handling does not run
            // for it; the custom number keyboard is shown instead of the system one.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Utility.hideSoftKeyboard(IncomeListActivity.this);
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                mKeyboardIncomeCategoryView.setVisibility(View.GONE);
                mKeyboardCustomNumberView.setVisibility(View.VISIBLE);
                mEditTextListName.clearFocus();
                mEditTextListCost.requestFocus();
                editTextClickFlag = true;
                handled = true;
            }
            return handled;
        }
    };

    private View.OnClickListener mButtonSaveInformationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The panel is collapsed before saving; on success the day's records are reloaded and
            // the total refreshed in the same order as the update broadcast.
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            Item newItem = saveDataToDBAndServer();
            if (newItem != null) {
                items = Utility.loadDBDate(IncomeListActivity.this, mCalendarViewModule.getSelectDate(), Utility.KEY_INCOME_MODULE);
                listViewInit(items);
                listViewUpdate();
                mCustomKeyboardSetToDefault();
            }
        }
    };

    private View.OnClickListener mButtonNextRecordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike Save, the panel stays open for another entry, with the category keyboard
            // showing.
            mKeyboardCustomNumberView.setVisibility(View.GONE);
            mKeyboardIncomeCategoryView.setVisibility(View.VISIBLE);

            Item newItem = saveDataToDBAndServer();
            if (newItem != null) {
                items = Utility.loadDBDate(IncomeListActivity.this, mCalendarViewModule.getSelectDate(), Utility.KEY_INCOME_MODULE);
                listViewInit(items);
                listViewUpdate();
                mCustomKeyboardSetToDefault();
                // Shown again after the reset, which hides it, so the list stays covered while the
                // next record is entered.
                mImageButtonMask.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener mDateSwipeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only one of the calendar and the entry panel is visible at a time; each tap swaps
            // them, then the calendar is reconfigured.
            if (mCalendarView.getVisibility() == View.GONE) {
                mSlidingUpPanelLayout.setVisibility(View.GONE);
                mCalendarView.setVisibility(View.VISIBLE);
            }
            else {
                mCalendarView.setVisibility(View.GONE);
                mSlidingUpPanelLayout.setVisibility(View.VISIBLE);
            }

            calendarReload();
        }
    };

    private View.OnClickListener mButtonTabBarBudgetOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utility.hideSoftKeyboard(IncomeListActivity.this);
            mCustomKeyboardSetToDefault();
            // Puts the budget fragment into this activity's container instead of starting a new
            // screen.
            replaceFragment(R.id.income_list_container, new BudgetSetFragment(), BudgetSetFragment.FRAGMENT_TAG, null);
        }
    };

    private View.OnClickListener mButtonTabBarExpenseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utility.hideSoftKeyboard(IncomeListActivity.this);
            mCustomKeyboardSetToDefault();

            Bundle bundle = new Bundle();
            // Uses the same "select_date" key this activity reads in onCreate, so the date carries
            // across; finish() makes the two list screens replace each other instead of stacking.
            bundle.putString("select_date", mCalendarViewModule.getSelectDate());
            Log.d(Utility.TAG, " income list selectDate :" + mCalendarViewModule.getSelectDate());
            Intent intent = new Intent();
            intent.setClass(IncomeListActivity.this, ExpendListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    };

    private AdapterView.OnItemClickListener mListViewShowRecordOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Parallel arrays: index i of both holds the detail id and type id of items.get(i),
            // and the tapped position indexes into them.
            long[] sharedRecordID = new long[items.size()];
            String[] shareTypeID = new String[items.size()];

            for (int i = 0; i < items.size(); i++) {
                sharedRecordID[i] = items.get(i).getRecordDetailID();
                shareTypeID[i] = items.get(i).getTypeID();
            }

            Intent intent = new Intent();
            intent.setClass(IncomeListActivity.this, DetailListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("item_date", mCalendarViewModule.getSelectDate());
            bundle.putLongArray("item_record_detail", sharedRecordID);
            bundle.putStringArray("item_type_id", shareTypeID);
            bundle.putInt("item_position", position);
            bundle.putString("item_module", Utility.KEY_INCOME_MODULE);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    private View.OnClickListener mImageButtonMaskOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Collapsing fires onPanelCollapsed, which resets the entry panel.
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    };

    private BroadcastReceiver mBroadcast = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent){
            // Reloads and refreshes in the same order as the save buttons; minute-tick broadcasts
            // fail this check and are ignored.
            if (Utility.BROADCAST_ACTION_LISTVIEW_UPDATE.equals(intent.getAction())){
                items = Utility.loadDBDate(IncomeListActivity.this, mCalendarViewModule.getSelectDate(), Utility.KEY_INCOME_MODULE);
                listViewInit(items);
                listViewUpdate();
                mCustomKeyboardSetToDefault();
            }
        }
    };
}
