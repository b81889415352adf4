/*
 * Shows the expense records for one selected day and lets the user add new ones through a
 * sliding-up entry panel. That panel holds a name field, a cost field, a category keyboard and a
 * number keyboard. onCreate looks up the views, attaches the listeners and keyboards, and builds
 * the calendar module, optionally starting from a "select_date" extra. onResume loads the day's
 * items, rebuilds the list and header, and registers a receiver that reloads the list on request.
 * The save, list and broadcast paths share state: items, customListViewAdapter, mSumEditItemMoney,
 * budgetMoney and two touch flags, all of them reset by mCustomKeyboardSetToDefault. The order
 * matters: listViewInit must refresh the sum before listViewUpdate shows it, and listViewUpdate
 * relies on budgetMoney, which showViewInit sets.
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
import com.dorrirel.cloudmoney.keyboard.CustomKeyboardExpendCategory;
import com.dorrirel.cloudmoney.keyboard.CustomKeyboardNumber;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemAdapter;
import com.dorrirel.cloudmoney.utils.Utility;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.List;

/**
 * Activity holding the expense list, the entry panel, the inline calendar and the tab bar that
 * switches to budget (a fragment) or income (another activity).
 */
public class ExpendListActivity extends BaseActivity {
    // Property
    public static ExpendListActivity _this;

    // Layout
    private ImageView mainBackgroundImageView;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    private ImageButton mImageButtonExpendCategory;
    private RelativeLayout mKeyboardExpendCategoryView;
    private EditText mEditTextListName;
    private RelativeLayout mKeyboardCustomNumberView;
    private EditText mEditTextListCost;
    private Button mButtonSaveInformation;
    private Button mButtonNextRecord;
    private RelativeLayout mDateSwipe;
    private RelativeLayout mCalendarView;
    private TextView mTxtYearAndMonth;
    private TextView mTxtDay;
    private TextView mTxtWeekDay;

    private Button mButtonTabBarExpend;
    private Button mButtonTabBarBudget;
    private Button mButtonTabBarIncome;
    private ListView mListViewShowRecord;
    private TextView mTextViewShowTodayExpendMoney;
    private TextView mTextViewShowTodayExpendTitle;
    private Button mButtonDateSwitchNextDay;
    private Button mButtonDateSwitchPreviousDay;
    private RelativeLayout mShowInformationExpendMoneyProgress;

    /**
     * Covers the record list while the entry panel is open or sliding; tapping it collapses the
     * panel, and mCustomKeyboardSetToDefault hides it again.
     */
    private ImageButton mImageButtonMask;

    // Variable
    private boolean imageOnClickFlag;
    /**
     * True after the name or cost field was touched. The category button and back handling use it
     * to tell a text-entry state apart from a category-keyboard state.
     */
    private boolean editTextClickFlag;
    /**
     * Toggled by the edit action bar item; while true the adapter shows delete buttons on each
     * row.
     */
    private boolean itemEditFlag;
    /**
     * Total money of the rows in items. listViewInit recomputes it, onOptionsItemSelected
     * recomputes it when editing ends, and listViewUpdate displays it.
     */
    private long mSumEditItemMoney;
    /**
     * Budget string returned by Utility.customProgressBarInit in showViewInit. listViewUpdate
     * passes it back when redrawing the progress bar, so showViewInit must run first (it does, in
     * onResume).
     */
    private String budgetMoney;
    /**
     * Content root view. The custom keyboards, calendar module and progress bar helpers look up
     * their own child views under it.
     */
    private View thisView;

    // Listener
    private SlidingUpPanelLayout.PanelSlideListener mSlidingUpPanelLayoutListener
            = new SlidingUpPanelLayout.PanelSlideListener()
    {

        // Fully open panel: drops focus from both fields so neither the soft keyboard nor the
        // number keyboard stays tied to them, and shows the category keyboard as the default
        // input.
        @Override
        public void onPanelExpanded(View view) {
            mEditTextListName.clearFocus();
            mEditTextListName.setCursorVisible(true);
            mEditTextListCost.clearFocus();
            mEditTextListCost.setCursorVisible(true);
            mKeyboardExpendCategoryView.setVisibility(View.VISIBLE);
        }

        public void onPanelAnchored(View view) {
        }

        @Override
        public void onPanelCollapsed(View view) {
            // Any collapse, including one started by the mask or the back key, clears the typed
            // entry and restores the default category.
            mCustomKeyboardSetToDefault();
        }

        @Override
        public void onPanelHidden(View view) {

        }

        // Runs on every drag step. It hides the soft keyboard, the number keyboard and the list,
        // and shows the mask, so the list stays covered until a collapse resets it.
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            Utility.hideSoftKeyboard(ExpendListActivity.this);
            mKeyboardCustomNumberView.setVisibility(View.GONE);
            mListViewShowRecord.setVisibility(View.GONE);
            mImageButtonMask.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Toggle driven by imageOnClickFlag. The first tap opens the panel on the category keyboard
     * and sets the flag. The second tap collapses the panel if no field was touched; if one was,
     * it only swaps the number keyboard back to the category keyboard and clears
     * editTextClickFlag. Either way it clears imageOnClickFlag, so in the swap case the next tap
     * runs the "open" branch on an already expanded panel.
     */
    private View.OnClickListener mKeyboardBtnExpendCategoryListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            if (imageOnClickFlag != true) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                mKeyboardExpendCategoryView.setVisibility(View.VISIBLE);

                imageOnClickFlag = true;
            }
            else {
                if (editTextClickFlag != true) {
                    mKeyboardExpendCategoryView.setVisibility(View.GONE);
                    mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                else {
                    mKeyboardCustomNumberView.setVisibility(View.GONE);
                    mKeyboardExpendCategoryView.setVisibility(View.VISIBLE);

                    editTextClickFlag = false;
                }
                imageOnClickFlag = false;
            }
            mEditTextListName.clearFocus();
            Utility.hideSoftKeyboard(ExpendListActivity.this);
        }

    };

    /**
     * Returns false so the EditText still handles the touch itself, gains focus and can raise the
     * soft keyboard. Both custom keyboards are hidden so only the system keyboard shows for the
     * name.
     */
    private View.OnTouchListener mEditTextProductNameTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                mKeyboardExpendCategoryView.setVisibility(View.GONE);
                mKeyboardCustomNumberView.setVisibility(View.GONE);
                mEditTextListName.setCursorVisible(true);
                editTextClickFlag = true;
            }
            return false;
        }
    };

    /**
     * Only IME_ACTION_DONE is handled: it moves focus from name to cost and shows the number
     * keyboard in place of the soft keyboard. Other actions return false and get default handling.
     */
    private TextView.OnEditorActionListener mEditTextProductNameActionListener = new TextView.OnEditorActionListener()
    {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mKeyboardCustomNumberView.setVisibility(View.VISIBLE);
                mEditTextListName.clearFocus();
                mEditTextListCost.requestFocus();
                mEditTextListCost.setCursorVisible(true);
                Utility.hideSoftKeyboard(ExpendListActivity.this);
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Consumes ACTION_DOWN (returns true) so the cost field's own touch handling does not see it.
     * Focus is then requested by hand and the custom number keyboard shown, with the soft keyboard
     * hidden, so the cost is typed only through the number keyboard.
     */
    private View.OnTouchListener mEditTextProductPriceTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean handled = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handled = true;
                Utility.hideSoftKeyboard(ExpendListActivity.this);
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                mKeyboardExpendCategoryView.setVisibility(View.GONE);
                mKeyboardCustomNumberView.setVisibility(View.VISIBLE);
                mEditTextListName.clearFocus();
                mEditTextListCost.requestFocus();
                mEditTextListCost.setCursorVisible(true);
                editTextClickFlag = true;
            }
            return handled;
        }
    };

    /**
     * Saves the entry for the selected date with a type ID made of "Expend" plus the category
     * button tag, e.g. tag 101 gives "Expend101". On success it reloads the day, rebuilds the list
     * and sum, redraws the total, then collapses and resets the panel. When saveDBData returns
     * null nothing changes, and the panel keeps the typed input.
     */
    private View.OnClickListener mButtonSaveInformationOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            Item item;
            item = Utility.saveDBData(ExpendListActivity.this, mCalendarViewModule.getSelectDate(),
                    "Expend" + mImageButtonExpendCategory.getTag(),
                    mEditTextListName.getText().toString(),
                    mEditTextListCost.getText().toString()
            );
            if (item != null) {
                items = Utility.loadDBDate(ExpendListActivity.this, mCalendarViewModule.getSelectDate(), Utility.KEY_EXPEND_MODULE);
                listViewInit(items);
                listViewUpdate();

                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                mCustomKeyboardSetToDefault();
            }
        }
    };

    /**
     * Like save, but keeps the panel open for the next entry. The keyboards are swapped to the
     * category view before saving, so that happens even when the save fails. The mask is shown
     * again after the reset because mCustomKeyboardSetToDefault hides it while the panel is still
     * expanded.
     */
    private View.OnClickListener mButtonNextRecordOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            Item item;
            mKeyboardCustomNumberView.setVisibility(View.GONE);
            mKeyboardExpendCategoryView.setVisibility(View.VISIBLE);

            item = Utility.saveDBData(ExpendListActivity.this, mCalendarViewModule.getSelectDate(),
                    "Expend" + mImageButtonExpendCategory.getTag(),
                    mEditTextListName.getText().toString(),
                    mEditTextListCost.getText().toString()
            );

            if (item != null) {
                items = Utility.loadDBDate(ExpendListActivity.this, mCalendarViewModule.getSelectDate(), Utility.KEY_EXPEND_MODULE);
                listViewInit(items);
                listViewUpdate();
                mCustomKeyboardSetToDefault();
                mImageButtonMask.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Shows either the inline calendar or the entry panel, never both. The calendar module is
     * reconfigured on every tap in both directions.
     */
    private View.OnClickListener mDateSwipeOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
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

    /**
     * Clears pending input before the budget fragment replaces the list container content;
     * onPostResume removes fragments on the next resume.
     */
    private View.OnClickListener mButtonTabBarBudgetOnClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v) {
            Utility.hideSoftKeyboard(ExpendListActivity.this);
            mCustomKeyboardSetToDefault();
            replaceFragment(R.id.expend_list_container, new BudgetSetFragment(),
                    BudgetSetFragment.FRAGMENT_TAG, null);
        }
    };

    /**
     * Passes the selected date under "select_date", the key onCreate reads, so the income screen
     * opens on the same day. finish() keeps expense and income screens from stacking up on
     * repeated tab switches.
     */
    private View.OnClickListener mButtonTabBarIncomeOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            Utility.hideSoftKeyboard(ExpendListActivity.this);
            mCustomKeyboardSetToDefault();
            Bundle bundle = new Bundle();
            bundle.putString("select_date", mCalendarViewModule.getSelectDate());
            Log.d(Utility.TAG, " expend list selectDate :" + mCalendarViewModule.getSelectDate());
            Intent intent = new Intent();
            intent.setClass(ExpendListActivity.this, IncomeListActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Builds parallel arrays of record IDs and type IDs for every row of the day, in list order,
     * plus the tapped position. The detail screen gets the whole day, not just one record.
     */
    private AdapterView.OnItemClickListener mListViewShowRecordOnItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            long [] sharedRecordID = new long[items.size()];
            String [] shareTypeID = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                sharedRecordID[i] = items.get(i).getRecordDetailID();
                shareTypeID[i] = items.get(i).getTypeID();
            }
            Intent intent = new Intent();
            intent.setClass(ExpendListActivity.this, DetailListActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("item_date", mCalendarViewModule.getSelectDate());
            bundle.putLongArray("item_record_detail", sharedRecordID);
            bundle.putStringArray("item_type_id", shareTypeID);
            bundle.putInt("item_position", position);
            bundle.putString("item_module", Utility.KEY_EXPEND_MODULE);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    /**
     * Collapsing here triggers onPanelCollapsed, which resets the input.
     */
    private View.OnClickListener mImageButtonMaskOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    };

    /**
     * Acts only on BROADCAST_ACTION_LISTVIEW_UPDATE: it reloads the selected day, rebuilds the
     * list and total, and resets the entry panel. Other registered actions such as
     * ACTION_TIME_TICK fail the check and change nothing.
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utility.BROADCAST_ACTION_LISTVIEW_UPDATE.equals(intent.getAction())) {
                items = Utility.loadDBDate(ExpendListActivity.this,
                        mCalendarViewModule.getSelectDate(), Utility.KEY_EXPEND_MODULE);
                listViewInit(items);
                listViewUpdate();
                mCustomKeyboardSetToDefault();
            }
        }
    };

    /**
     * findView must run before listener, init and the keyboard setup, because they all use the
     * fields it fills. The calendar module is created last and may be seeded from the extra before
     * onResume first reads its date.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expend_list);
        // Captured right after setContentView so the decor view already contains the inflated
        // layout.
        thisView = this.getWindow().getDecorView().findViewById(android.R.id.content);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        onNavigationDrawerInit();
        setContentFragmentView(R.id.expend_list_container);
        findView();
        listener();
        init();
        CustomKeyboardNumber mCustomKeyboardNumber = new CustomKeyboardNumber(this);
        mCustomKeyboardNumber.init(thisView, mEditTextListCost);
        CustomKeyboardExpendCategory mCustomKeyboardExpendCategory = new CustomKeyboardExpendCategory(this);
        mCustomKeyboardExpendCategory.init(thisView, mImageButtonExpendCategory);

        mCalendarViewModule = new CalendarView(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String inputDate = bundle.getString("select_date");
            if (inputDate != null) {
                Log.d(Utility.TAG, " expend list get select date:" + inputDate);
                // The extra is split as four year, two month and two day characters. A string
                // shorter than eight characters would throw StringIndexOutOfBoundsException here.
                mCalendarViewModule.setSelectDate(inputDate.substring(0, 4),
                        inputDate.substring(4, 6), inputDate.substring(6, 8));
            }
        }
    }

    /**
     * Every resume re-reads the database, so records changed in the detail or income screens
     * appear on return. The receiver registered here is paired with the unregister in onPause. The
     * header total is set by showViewInit from the calendar module rather than by listViewUpdate.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTitle("支出列表");
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Utility.BROADCAST_ACTION_LISTVIEW_UPDATE);
        registerReceiver(mBroadcast, intentFilter);
        items = Utility.loadDBDate(this, mCalendarViewModule.getSelectDate(), Utility.KEY_EXPEND_MODULE);
        listViewInit(items);
        calendarReload();
        showViewInit();
    }

    /**
     * Drops any budget fragment left from a tab switch, so the list is what shows after returning.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        removeAllFragment();
    }

    /**
     * Unregisters before super.onPause, matching the single registration done in each onResume.
     */
    @Override
    protected void onPause() {
        unregisterReceiver(mBroadcast);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_expense_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The edit item toggles delete-button mode. Leaving it recomputes the total from items with
     * Integer.valueOf and redraws the header. For example, rows of "120" and "35" give 155, which
     * is shown as text and passed to the progress bar. A non-numeric money string would throw
     * NumberFormatException.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_bar_menu_expense_list_edit) {
            itemEditFlag = !itemEditFlag;
            if (itemEditFlag == true) {
                item.setTitle("完成");
                customListViewAdapter.setShowDeleteButton(true);
            }
            else {
                item.setTitle("編輯");
                customListViewAdapter.setShowDeleteButton(false);
                int sum = 0;
                for (int i = 0; i < items.size(); i++) {
                    sum += Integer.valueOf(items.get(i).getItemMoney());
                }
                mSumEditItemMoney = sum;
                listViewUpdate();
            }
            customListViewAdapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each press undoes one layer, checked in order: open calendar, expanded panel, touched text
     * field, visible number keyboard. Only when none applies does the default back action run. The
     * title reset for a single back-stack entry happens before the chain and runs whatever branch
     * is taken.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            setTitle("支出列表");
        }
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
        else if (editTextClickFlag == true) {
            mEditTextListName.clearFocus();
            mEditTextListName.setCursorVisible(false);
            Utility.hideSoftKeyboard(ExpendListActivity.this);
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            editTextClickFlag = false;
        }
        else if (mKeyboardCustomNumberView.getVisibility() == View.VISIBLE) {
            mKeyboardCustomNumberView.setVisibility(View.GONE);
            mKeyboardExpendCategoryView.setVisibility(View.GONE);
            mEditTextListCost.clearFocus();
            mEditTextListCost.setCursorVisible(false);
            Utility.hideSoftKeyboard(ExpendListActivity.this);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Binds every view field from activity_expend_list; each cast assumes the layout uses that
     * widget type for the ID.
     */
    private void findView() {
        mainBackgroundImageView = (ImageView)findViewById(R.id.imageView_main_background);
        mImageButtonExpendCategory = (ImageButton)findViewById(R.id.imgBtn_keyboard_toolbar_icon);
        mSlidingUpPanelLayout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
        mKeyboardExpendCategoryView = (RelativeLayout)findViewById(R.id.keyboard_expenditure_category_view);
        mEditTextListName = (EditText)findViewById(R.id.editText_keyboard_text);
        mKeyboardCustomNumberView = (RelativeLayout)findViewById(R.id.keyboard_custom_number_view);
        mEditTextListCost = (EditText)findViewById(R.id.editText_keyboard_cost);
        mButtonSaveInformation = (Button)findViewById(R.id.keyboard_button_save);
        mButtonNextRecord = (Button)findViewById(R.id.keyboard_button_next_record);
        mDateSwipe = (RelativeLayout) findViewById(R.id.relative_layout_btn_day_switch);
        mCalendarView = (RelativeLayout) findViewById(R.id.relative_layout_calendar_small_view);
        mTxtYearAndMonth = (TextView) findViewById(R.id.txt_calendar_year);
        mTxtDay = (TextView) findViewById(R.id.txt_calendar_day);
        mTxtWeekDay = (TextView) findViewById(R.id.txt_calendar_week_day);
        mButtonTabBarExpend = (Button)findViewById(R.id.button_list_top_tabbar_expense);
        mButtonTabBarBudget = (Button)findViewById(R.id.button_list_top_tabbar_budget);
        mButtonTabBarIncome = (Button)findViewById(R.id.button_list_top_tabbar_income);
        mListViewShowRecord = (ListView)findViewById(R.id.listView);
        mTextViewShowTodayExpendMoney = (TextView)findViewById(R.id.txt_today_expend_or_income_money);
        mTextViewShowTodayExpendTitle = (TextView)findViewById(R.id.txt_today_expend_or_income_title);
        mButtonDateSwitchNextDay = (Button)findViewById(R.id.button_day_switch_next);
        mButtonDateSwitchPreviousDay = (Button)findViewById(R.id.button_day_switch_previous);
        mShowInformationExpendMoneyProgress = (RelativeLayout)findViewById(R.id.relativeLayout_progress_bar_left_main);
        mImageButtonMask = (ImageButton)findViewById(R.id.imageButton_expend_view_mask);
    }

    /**
     * Attaches the listener fields above to their views; it must follow findView, or these calls
     * hit null fields.
     */
    private void listener() {
        mImageButtonExpendCategory.setOnClickListener(mKeyboardBtnExpendCategoryListener);
        mSlidingUpPanelLayout.setPanelSlideListener(mSlidingUpPanelLayoutListener);
        mEditTextListName.setOnTouchListener(mEditTextProductNameTouchListener);
        mEditTextListName.setOnEditorActionListener(mEditTextProductNameActionListener);
        mEditTextListCost.setOnTouchListener(mEditTextProductPriceTouchListener);
        mButtonSaveInformation.setOnClickListener(mButtonSaveInformationOnClickListener);
        mButtonNextRecord.setOnClickListener(mButtonNextRecordOnClickListener);
        mDateSwipe.setOnClickListener(mDateSwipeOnClickListener);
        mButtonTabBarBudget.setOnClickListener(mButtonTabBarBudgetOnClickListener);
        mButtonTabBarIncome.setOnClickListener(mButtonTabBarIncomeOnClickListener);
        mListViewShowRecord.setOnItemClickListener(mListViewShowRecordOnItemClickListener);
        mImageButtonMask.setOnClickListener(mImageButtonMaskOnClickListener);
    }

    /**
     * Sets the starting visual state. Category tag 101 with the diet icon is the same default that
     * mCustomKeyboardSetToDefault restores. The expense tab is shrunk to 33dp and the other two
     * tabs get the dark border, marking expense as the current tab.
     */
    private void init() {
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.shared_underlay_stveak_1152x1920));
        mImageButtonExpendCategory.setBackgroundResource(R.drawable.shared_icon_noword_category_diet);
        mImageButtonExpendCategory.setTag(101);
        mKeyboardExpendCategoryView.setVisibility(View.GONE);
        mKeyboardCustomNumberView.setVisibility(View.GONE);
        mCalendarView.setVisibility(View.GONE);
        mTextViewShowTodayExpendTitle.setText("今日已消費");

        ViewGroup.LayoutParams param = mButtonTabBarExpend.getLayoutParams();
        param.height = (int)Utility.convertDpToPixel(33.0f, this);
        mButtonTabBarExpend.setLayoutParams(param);
        mButtonTabBarBudget.setBackgroundResource(R.drawable.button_border_drak);
        mButtonTabBarIncome.setBackgroundResource(R.drawable.button_border_drak);

        mImageButtonMask.setVisibility(View.GONE);
    }

    /**
     * Returns the entry panel to its default: empty fields, default category and tag, both touch
     * flags cleared, list visible and mask hidden. It does not change the panel state, so callers
     * collapse it themselves when needed.
     */
    private void mCustomKeyboardSetToDefault() {
        mEditTextListName.clearFocus();
        mEditTextListName.setText("");
        mEditTextListCost.clearFocus();
        mEditTextListCost.setText("");
        mImageButtonExpendCategory.setBackgroundResource(R.drawable.shared_icon_noword_category_diet);
        mImageButtonExpendCategory.setTag(101);
        imageOnClickFlag = false;
        editTextClickFlag = false;
        mListViewShowRecord.setVisibility(View.VISIBLE);
        mImageButtonMask.setVisibility(View.GONE);
    }

    private List<Item> items;
    private ItemAdapter customListViewAdapter;

    /**
     * Replaces items with the converted list and a fresh adapter, then sums the row money with
     * Long.valueOf. A zero total, as on an empty day, hides the progress area with INVISIBLE,
     * which keeps its layout space. The text view is not touched here; listViewUpdate does that.
     */
    private void listViewInit(List<Item> inputItems) {
        mSumEditItemMoney = 0;
        items = Utility.convertRecordDetail(inputItems);
        customListViewAdapter = new ItemAdapter(this, R.layout.module_list_item_adapter, items);
        mListViewShowRecord.setAdapter(customListViewAdapter);

        for (int i = 0; i < items.size(); i++) {
            mSumEditItemMoney += Long.valueOf(items.get(i).getItemMoney());
        }
        if (mSumEditItemMoney == 0) {
            mShowInformationExpendMoneyProgress.setVisibility(View.INVISIBLE);
        }
        else {
            mShowInformationExpendMoneyProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the current sum and redraws the left progress bar against budgetMoney. Called after
     * listViewInit, so the sum is fresh.
     */
    private void listViewUpdate() {
        mTextViewShowTodayExpendMoney.setText(String.valueOf(mSumEditItemMoney));
        Utility.setCustomProgressBar(ExpendListActivity.this, thisView, budgetMoney, String.valueOf(mSumEditItemMoney), Utility.PROGRESS_BAR_LEFT);
    }

    /**
     * Splits the selected date string into year, month and day, asks the calendar module for the
     * weekday and the day's expense total, and fills the header. A total of "0" hides the progress
     * area. The budget string returned by customProgressBarInit is kept for later listViewUpdate
     * calls. showYear is reused to build the "year / month" label.
     */
    private void showViewInit() {
        String tempDate = mCalendarViewModule.getSelectDate();
        String showYear = tempDate.substring(0, 4);
        String showMonth = tempDate.substring(4, 6);
        String showDay = tempDate.substring(6, 8);
        String showWeekDay = mCalendarViewModule.getWeekDay(showYear + showMonth + showDay);
        String showTodayExpendMoney = String.valueOf(mCalendarViewModule.getSelectDateExpendItemMoney(showYear, showMonth, showDay));
        if (showTodayExpendMoney.equals("0")) {
            mShowInformationExpendMoneyProgress.setVisibility(View.INVISIBLE);
        }
        else {
            mShowInformationExpendMoneyProgress.setVisibility(View.VISIBLE);
        }
        mTextViewShowTodayExpendMoney.setText(showTodayExpendMoney);
        budgetMoney = Utility.customProgressBarInit(ExpendListActivity.this, thisView, showTodayExpendMoney, Utility.PROGRESS_BAR_LEFT);
        showYear += " / " + showMonth;
        mTxtYearAndMonth.setText(showYear);
        mTxtDay.setText(showDay);
        mTxtWeekDay.setText(showWeekDay);
    }

    private CalendarView mCalendarViewModule;
    /**
     * Called from onResume and every date-swipe tap, so the module is reconfigured each time. It
     * shows expense icons, drives the next and previous day buttons, and writes the date and the
     * money total into this screen's header views.
     */
    private void calendarReload() {
        mCalendarViewModule.isShowExpendIcon(true);
        mCalendarViewModule.isDateChangeButton(true);
        mCalendarViewModule.setShowRecordListView(mListViewShowRecord);
        mCalendarViewModule.setSyncDateChangeButton(mButtonDateSwitchNextDay, mButtonDateSwitchPreviousDay);
        mCalendarViewModule.init(thisView);
        mCalendarViewModule.isShowDateInformation(true);
        mCalendarViewModule.setSyncDateInformationTextView(mTxtYearAndMonth, mTxtDay, mTxtWeekDay,
                mTextViewShowTodayExpendMoney);
        mCalendarViewModule.setShowRecordMode(Utility.KEY_EXPEND_MODULE);
    }

    /**
     * Loads the drawer titles from resources and passes them to the base class set method with a
     * null second argument.
     */
    private void onNavigationDrawerInit() {
        String title[] = getResources().getStringArray(R.array.nav_drawer_items);
        set(title, null);
    }
}
