/*
 * Runs the screen for entering one expense: a category icon, a name, a cost, and a day picked
 * through the CalendarView module. Three panels take turns on screen: the category keyboard, the
 * custom number keyboard and the small calendar. Which one is showing is tracked by view
 * visibility and the two click flags, and a mask button shown over the screen closes whichever
 * keyboard is open. Saving first stores the item through Utility.saveDBData, then posts it with
 * ApiCall.addRecord and writes the key the server returns back to the local row. The save button
 * then returns to MainActivity, while the next-record button stays here, refreshes the day total
 * and clears the fields.
 */
package com.dorrirel.cloudmoney.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.calendar.CalendarView;
import com.dorrirel.cloudmoney.keyboard.CustomKeyboardExpendCategory;
import com.dorrirel.cloudmoney.keyboard.CustomKeyboardNumber;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.utils.ApiCall;
import com.dorrirel.cloudmoney.utils.ApiCallCallback;
import com.dorrirel.cloudmoney.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增支出 activity 的事件處理。
 */
public class AddExpendActivity extends AppCompatActivity {

    /**
     * Holds the selected day; it supplies the date stored with each item and the daily totals
     * shown.
     */
    private CalendarView mCalendarViewModule;
    private ImageView mainBackgroundImageView;
    /**
     * The mask is visible only while the category or number keyboard is in use; tapping it brings
     * back the category panel and clears focus.
     */
    private ImageButton mImageButtonExpendCategory,customKeyboardMaskImageButton;
    private EditText mEditTextListName, mEditTextListCost;
    private Button mButtonSaveInformation, mButtonNextRecord, mButtonDateSwitchNextDay, mButtonDateSwitchPreviousDay;
    private RelativeLayout mKeyboardExpenditureCategoryView ,mKeyboardCustomNumberView,mCalendarView, mButtonDaySwitch;
    private LinearLayout mLinearLayoutExpenseCategoryView;

    private TextView mTxtYearAndMonth,mTxtDay,mTxtWeekDay,mTextViewShowTodayExpendMoney;

    /**
     * Filled in onCreate with the selected day's expense records; listViewUpdate appends each
     * newly saved item.
     */
    private List<Item> items;
    /**
     * True after a category-button tap opened the category panel; the next tap uses it to close
     * the panel instead.
     */
    private boolean imageclickflag;
    /**
     * Set when the name or cost field is touched; onBackPressed and the category button read it to
     * decide whether to bring the category panel back.
     */
    private boolean editTextClickFlag;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expend);



        // The content root is passed to both keyboard helpers and to the calendar module's init.
        View thisView = getWindow().getDecorView().findViewById(android.R.id.content);
        // 全螢幕顯示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // findView must run before listener and init, because both use the view fields it fills;
        // in the other order they would be null.
        findView();
        listener();
        init();

        // 初始化客製化鍵盤的資料，包括綁定的 edit text 的資料
        CustomKeyboardNumber mCustomKeyboardNumber;
        mCustomKeyboardNumber = new CustomKeyboardNumber(this);
        // The number keyboard is bound to the cost field, which it fills in place of the system
        // keyboard.
        mCustomKeyboardNumber.init(thisView,mEditTextListCost);

        // 初始化客製化鍵盤的資料，包括綁定的 edit text 的資料
        CustomKeyboardExpendCategory mCustomKeyboardExpenseCategory = new CustomKeyboardExpendCategory(this);
        // The category keyboard gets the category button, whose tag later becomes part of the
        // saved type id.
        mCustomKeyboardExpenseCategory.init(thisView, mImageButtonExpendCategory);

        mCalendarViewModule = new CalendarView(this);
        // This option is set before init, while the date-information options are set after it.
        mCalendarViewModule.isShowExpendIcon(true);       // 選擇日期時，是否需要顯示支出圖示
        mCalendarViewModule.init(thisView);
        mCalendarViewModule.isShowDateInformation(true);  // 是否要顯示 年、月、 日的資訊!
        // These are the same four text views this activity also writes directly, below and in the
        // day switch listeners.
        mCalendarViewModule.setSyncDateInformationTextView(mTxtYearAndMonth,mTxtDay,mTxtWeekDay,mTextViewShowTodayExpendMoney);
        mCalendarViewModule.setShowRecordMode(Utility.KEY_ADD_EXPEND_MODULE);
        mCalendarViewModule.setUseCustomKeyboard(mLinearLayoutExpenseCategoryView);

        // 顯示目前選擇的日期
        String date = mCalendarViewModule.getYear() + " / " + mCalendarViewModule.getMonth();
        mTxtYearAndMonth.setText(date);
        mTxtDay.setText(mCalendarViewModule.getDay());
        mTxtWeekDay.setText(mCalendarViewModule.getWeekDay());
        // The day total is looked up from the year, month and day strings the module reports for
        // its current selection.
        mTextViewShowTodayExpendMoney.setText(String.valueOf(mCalendarViewModule.getSelectDateExpendItemMoney(
                mCalendarViewModule.getYear(),mCalendarViewModule.getMonth(),mCalendarViewModule.getDay())));

        // 初始化待會 new listView 的資料來源。
        items = Utility.loadDBDate(this,mCalendarViewModule.getSelectDate(),Utility.KEY_EXPEND_MODULE);
    }

    /**
     * Back closes the innermost open state first. For example, with the cost keyboard open, the
     * first press hides it and moves focus to the name field. editTextClickFlag is still true from
     * the cost touch, so the second press shows the category panel and clears the flag. If the
     * calendar is hidden, the third press leaves the screen.
     */
    @Override
    public void onBackPressed() {

        if(mKeyboardCustomNumberView.getVisibility() == View.VISIBLE)
        {
            mKeyboardCustomNumberView.setVisibility(View.GONE);
            mEditTextListCost.clearFocus();
            mEditTextListName.requestFocus();
        }
        else if(editTextClickFlag) {
            mEditTextListName.clearFocus();
            mKeyboardExpenditureCategoryView.setVisibility(View.VISIBLE);
            editTextClickFlag=false;
        }
        else if(mCalendarView.getVisibility()== View.VISIBLE)
        {
            // Closing the calendar with back also wipes the typed name, the cost and the chosen
            // category.
            mCalendarView.setVisibility(View.GONE);
            mLinearLayoutExpenseCategoryView.setVisibility(View.VISIBLE);
            mCustomKeyboardSetToDefault();
        }
        else{

            super.onBackPressed();
        }
    }

    /**
     * 初始化 findViewById 的東西。
     */
    private void findView()
    {
        mainBackgroundImageView = (ImageView) this.findViewById(R.id.imageView_main_background);
        mImageButtonExpendCategory = (ImageButton) this.findViewById(R.id.imgBtn_keyboard_toolbar_icon);


        mLinearLayoutExpenseCategoryView = (LinearLayout) this.findViewById(R.id.liner_layout_expense_category_view);
        mKeyboardExpenditureCategoryView = (RelativeLayout) this.findViewById(R.id.keyboard_expenditure_category_view);
        mEditTextListName = (EditText) this.findViewById(R.id.editText_keyboard_text);
        mKeyboardCustomNumberView = (RelativeLayout) this.findViewById(R.id.keyboard_custom_number_view);
        mEditTextListCost = (EditText) this.findViewById(R.id.editText_keyboard_cost);
        mButtonSaveInformation = (Button) this.findViewById(R.id.keyboard_button_save);

        mButtonNextRecord = (Button) this.findViewById(R.id.keyboard_button_next_record);

        // A RelativeLayout serves as the button that toggles the small calendar.
        mButtonDaySwitch = (RelativeLayout) this.findViewById(R.id.relative_layout_btn_day_switch);
        mCalendarView = (RelativeLayout) this.findViewById(R.id.relative_layout_calendar_small_view);
        //  顯示今日資料的 TextView 在這裡!
        mTxtYearAndMonth = (TextView) this.findViewById(R.id.txt_calendar_year);
        mTxtDay = (TextView) this.findViewById(R.id.txt_calendar_day);
        mTxtWeekDay = (TextView) this.findViewById(R.id.txt_calendar_week_day);

        mTextViewShowTodayExpendMoney = (TextView) this.findViewById(R.id.txt_today_expend_or_income_money);
        mButtonDateSwitchNextDay = (Button) this.findViewById(R.id.button_day_switch_next);
        mButtonDateSwitchPreviousDay = (Button) this.findViewById(R.id.button_day_switch_previous);

        this.customKeyboardMaskImageButton = (ImageButton) this.findViewById(R.id.imageButton_add_expend_view_mask);
    }

    /**
     * 放置所有的 listener。
     */
    private void listener()
    {
        // 點擊類別按鈕 所觸發的事件。
        this.mImageButtonExpendCategory.setOnClickListener(mKeyboardBtnExpendCategoryListener);
        // 左邊的 名稱 edit text 所觸發的事件。
        this.mEditTextListName.setOnTouchListener(mEditTextProductNameTouchListener);
        // Pressing Done on the name field moves input on to the cost field.
        this.mEditTextListName.setOnEditorActionListener(mEditTextProductNameActionListener);
        // 右邊的 價格 edit text 所觸發的事件。
        this.mEditTextListCost.setOnTouchListener(mEditTextProductPriceTouchListener);
        // 按鈕 save_information 所觸發的事件。
        this.mButtonSaveInformation.setOnClickListener(mButtonSaveInformationOnClickListener);
        // 按鈕 next_record 所觸發的事件。
        this.mButtonNextRecord.setOnClickListener(mButtonNextRecordOnClickListener);

        // The day-switch area toggles the calendar, and the next and previous buttons step the
        // selected day.
        this.mButtonDaySwitch.setOnClickListener(mButtonDaySwitchOnClickListener);
        this.mButtonDateSwitchNextDay.setOnClickListener(mButtonDaySwitchNextOnClickListener);
        this.mButtonDateSwitchPreviousDay.setOnClickListener(mButtonDaySwitchPreviousOnClickListener);
        this.customKeyboardMaskImageButton.setOnClickListener(customKeyboardMaskImageButtonOnClickListener);
    }

    /**
     * 放置要給予預設值的 變數 init function。
     */
    private void init()
    {
        // The background is decoded through Utility.readBitMap instead of being set as a plain
        // drawable.
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(this,R.drawable.shared_underlay_stveak_1152x1920));
        this.mImageButtonExpendCategory.setBackgroundResource(R.drawable.shared_icon_noword_category_diet);
        // This background and tag pair is the default category; mCustomKeyboardSetToDefault
        // restores the same pair, so keep the two places in step.
        this.mImageButtonExpendCategory.setTag(101);
        // The number keyboard, calendar and mask start hidden, while the category panel keeps its
        // layout visibility.
        this.mKeyboardCustomNumberView.setVisibility(View.GONE);
        this.mCalendarView.setVisibility(View.GONE);
        this.customKeyboardMaskImageButton.setVisibility(View.GONE);

    }

    /**
     * 將編輯的資料都設為預設值。
     */
    private void mCustomKeyboardSetToDefault()
    {
        this.mEditTextListName.clearFocus();
        this.mEditTextListName.setText("");
        this.mEditTextListCost.clearFocus();
        this.mEditTextListCost.setText("");
        this.mImageButtonExpendCategory.setBackgroundResource(R.drawable.shared_icon_noword_category_diet);
        this.mImageButtonExpendCategory.setTag(101);
        // Clearing both flags means the next category tap opens the panel and back no longer
        // treats a field as being edited.
        this.imageclickflag = false;
        this.editTextClickFlag = false;
    }


    // 類別按鈕觸發的事件
    private View.OnClickListener mKeyboardBtnExpendCategoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The first tap opens the category panel and the mask. On a second tap, if no field
            // was touched in between, the panel and mask close. If a field was touched, the panel
            // is shown again and the edit flag is cleared instead. Either way imageclickflag ends
            // false.
            if(!imageclickflag)
            {
                mKeyboardExpenditureCategoryView.setVisibility(View.VISIBLE);
                customKeyboardMaskImageButton.setVisibility(View.VISIBLE);
                mKeyboardCustomNumberView.setVisibility(View.GONE);
                imageclickflag = true;
            }
            else if(imageclickflag)
            {
                if(!editTextClickFlag){
                    mKeyboardExpenditureCategoryView.setVisibility(View.GONE);
                    customKeyboardMaskImageButton.setVisibility(View.GONE);
                }
                else
                {
                    mKeyboardExpenditureCategoryView.setVisibility(View.VISIBLE);
                    customKeyboardMaskImageButton.setVisibility(View.VISIBLE);
                    mKeyboardCustomNumberView.setVisibility(View.GONE);
                    editTextClickFlag=false;
                }
                imageclickflag=false;
            }

            // 清除兩個 edit text 的 focus 並隱藏系統軟鍵盤
            mEditTextListName.clearFocus();
            mEditTextListCost.clearFocus();
            Utility.hideSoftKeyboard(AddExpendActivity.this);
        }
    };
    // 備註 按下彈出軟鍵盤的 事件
    private View.OnTouchListener mEditTextProductNameTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Only ACTION_DOWN changes the panels. Returning false on every event lets the
            // EditText handle the touch itself, so it takes focus and opens the system keyboard.
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                return false;
            else{
                customKeyboardMaskImageButton.setVisibility(View.VISIBLE);
                mKeyboardExpenditureCategoryView.setVisibility(View.GONE);
                mKeyboardCustomNumberView.setVisibility(View.GONE);
                editTextClickFlag=true;
            }
            return false;

        }
    };
    // 按下 完成 後 讓 focus 去到價格欄位！
    private TextView.OnEditorActionListener mEditTextProductNameActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // DONE is consumed and the soft keyboard is hidden explicitly; any other action
            // returns false and gets the default editor handling.
            boolean handled = false;

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // 切換到客製化的數字鍵盤。
                mKeyboardCustomNumberView.setVisibility(View.VISIBLE);
                customKeyboardMaskImageButton.setVisibility(View.VISIBLE);
                mEditTextListName.clearFocus();
                mEditTextListCost.requestFocus();

                handled = true;
                Utility.hideSoftKeyboard(AddExpendActivity.this);
            }

            return handled;

        }
    };
    // 價格。
    private View.OnTouchListener mEditTextProductPriceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Events other than ACTION_DOWN pass through to the EditText.
            if (event.getAction() != MotionEvent.ACTION_DOWN)
                return false;
            else{
                // 顯示客製化的鍵盤
                Utility.hideSoftKeyboard(AddExpendActivity.this);
                mKeyboardExpenditureCategoryView.setVisibility(View.GONE);
                mKeyboardCustomNumberView.setVisibility(View.VISIBLE);
                customKeyboardMaskImageButton.setVisibility(View.VISIBLE);

                mEditTextListName.clearFocus();
                mEditTextListCost.requestFocus();
                editTextClickFlag=true;
            }
            // Consuming ACTION_DOWN keeps the EditText from handling that touch itself, so focus
            // is moved by hand above and the system keyboard is hidden in favour of the custom
            // one.
            return true;
        }
    };

    // 儲存資料按鈕觸發事件
    private View.OnClickListener mButtonSaveInformationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Item item = saveDataToDBAndServer();
            if(item != null)
            {
                customKeyboardMaskImageButton.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                // MainActivity receives the target fragment id and the selected day as extras.
                bundle.putString("fragment_id", "fragment_record_summary");
                bundle.putString("select_date", mCalendarViewModule.getSelectDate());
                Log.d(Utility.TAG, " add expend list selectDate :" + mCalendarViewModule.getSelectDate());
                Intent intent = new Intent();
                intent.setClass(AddExpendActivity.this, MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so back from MainActivity
                // does not return to the entered form.
                AddExpendActivity.this.finish();
            }
        }
    };

    // 儲存資料 並新增資料按鈕觸發事件
    private View.OnClickListener mButtonNextRecordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Here the screen stays open for another entry. The selected day is kept, because
            // mCustomKeyboardSetToDefault leaves the calendar alone.
            Item item = saveDataToDBAndServer();

            if(item != null){
                mKeyboardCustomNumberView.setVisibility(View.GONE);
                customKeyboardMaskImageButton.setVisibility(View.GONE);
                // 切換到 類別選單
                mKeyboardExpenditureCategoryView.setVisibility(View.VISIBLE);
                listViewUpdate(item);
                mCustomKeyboardSetToDefault();
            }
        }
    };


    private View.OnClickListener mButtonDaySwitchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tap shows the category panel, then swaps between the calendar and the expense
            // category layout.
            mKeyboardExpenditureCategoryView.setVisibility(View.VISIBLE);
            if(mCalendarView.getVisibility() == View.GONE)
            {
                mLinearLayoutExpenseCategoryView.setVisibility(View.GONE);
                mCalendarView.setVisibility(View.VISIBLE);
            }
            else{
                mCalendarView.setVisibility(View.GONE);
                mLinearLayoutExpenseCategoryView.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener mButtonDaySwitchNextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The returned list is read as year, month, day and weekday at indexes 0 to 3.
            ArrayList<String> nextDate = mCalendarViewModule.getNextDate();

            String date = nextDate.get(0) + " / " + nextDate.get(1);
            mTxtYearAndMonth.setText(date);
            mTxtDay.setText(nextDate.get(2));
            mTxtWeekDay.setText(nextDate.get(3));

            // The total is recomputed for the newly selected day from the same list values.
            String selectDateExpendMoney = String.valueOf(mCalendarViewModule.getSelectDateExpendItemMoney(nextDate.get(0),nextDate.get(1),nextDate.get(2)));
            mTextViewShowTodayExpendMoney.setText(selectDateExpendMoney);
        }
    };

    private View.OnClickListener mButtonDaySwitchPreviousOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The same index order applies as for the next-day list: year, month, day, then
            // weekday.
            ArrayList<String> previousDate = mCalendarViewModule.getPreviousDate();

            String date = previousDate.get(0) + " / " + previousDate.get(1);
            mTxtYearAndMonth.setText(date);
            mTxtDay.setText(previousDate.get(2));
            mTxtWeekDay.setText(previousDate.get(3));

            String selectDateExpendMoney = String.valueOf(mCalendarViewModule.getSelectDateExpendItemMoney(previousDate.get(0),previousDate.get(1),previousDate.get(2)));
            mTextViewShowTodayExpendMoney.setText(selectDateExpendMoney);
        }
    };

    private View.OnClickListener customKeyboardMaskImageButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the mask returns to the category panel and ends field editing;
            // imageclickflag is left unchanged.
            Utility.hideSoftKeyboard(AddExpendActivity.this);
            mKeyboardExpenditureCategoryView.setVisibility(View.VISIBLE);
            mKeyboardCustomNumberView.setVisibility(View.GONE);
            customKeyboardMaskImageButton.setVisibility(View.GONE);

            mEditTextListName.clearFocus();
            mEditTextListCost.clearFocus();
            editTextClickFlag=false;
        }
    };

    /**
     * Returns the locally stored item however the server call ends, so the caller's screen changes
     * depend only on the local save.
     */
    private Item saveDataToDBAndServer(){
        // The type id is "Expend" followed by the category button's tag, so the default tag 101
        // gives "Expend101". A null item means nothing was stored, and both save buttons then
        // leave the screen as it is.
        final Item item = Utility.saveDBData(this,
                mCalendarViewModule.getSelectDate(),
                "Expend" + mImageButtonExpendCategory.getTag(),
                mEditTextListName.getText().toString(),
                mEditTextListCost.getText().toString());

        if(item!=null) {
            // The modify date is treated as epoch milliseconds and sent as a 14-digit string in
            // the device's default time zone, with the hour in 24-hour form.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // The DAO is final because the success callback reuses it to store the key the server
            // returns.
            final ItemDAO itemDAO = new ItemDAO(getApplicationContext());
            // Along with the item's own fields, all records that share its main record id are
            // sent.
            ApiCall.addRecord(item.getRecordKey(),
                    item.getRecordDate(),
                    formatter.format(new Date(item.getModifyDate())),
                    item.getTypeID(),
                    itemDAO.getRecordsByMainRecordId(item.getMainRecordID()),
                    new ApiCallCallback() {
                        @Override
                        public void httpError() {
                        }

                        @Override
                        public void success(JSONObject data) {
                            try {
                                // The server's "key" replaces the item's record key and is written
                                // back through updateRecordKey. If the key is missing, the
                                // JSONException is only printed and the stored key stays as it
                                // was.
                                item.setRecordKey(data.getString("key"));
                                itemDAO.updateRecordKey(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void error(JSONObject jsonObject) {
                        }
                    });
        }

        return item;
    }

    /**
     * Appends the saved item to items and refreshes the day total; it is called only after a
     * successful next-record save.
     */
    private void listViewUpdate(Item item) {

        items.add(item);
        // Shows the selected day's stored expense total, read as the day switch buttons read it.
        String selectDate = mCalendarViewModule.getSelectDate();
        // The select date is cut at positions 0–4, 4–6 and 6–8 into year, month and day, so it
        // needs at least eight characters, or substring throws.
        mTextViewShowTodayExpendMoney.setText(String.valueOf(mCalendarViewModule.getSelectDateExpendItemMoney(
                selectDate.substring(0, 4), selectDate.substring(4, 6), selectDate.substring(6, 8))));
    }

}
