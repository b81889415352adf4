/*
 * Lets the user choose a budget begin and end date on an embedded calendar and type an amount on a
 * custom number keyboard, then stores all three as strings in the private SharedPreferences file
 * "UserInfoBudget". onCreateView binds the views, attaches the click listeners, sets the starting
 * panel visibility, hands the date buttons and panels to the calendar module, and finally reads
 * the saved values back into the buttons and the amount text. The calendar panel and the keyboard
 * panel take turns on screen: the amount row swaps in the keyboard, and save, the mask and the tab
 * buttons swap it back through mCustomKeyboardSetToDefault. Dates are stored as digits with their
 * slashes removed and get the slashes back from formatIntToDateString when loaded. The options
 * menu's clean item asks for confirmation, then wipes the file and resets the buttons.
 */
package com.dorrirel.cloudmoney.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.activities.ExpendListActivity;
import com.dorrirel.cloudmoney.activities.IncomeListActivity;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.calendar.CalendarView;
import com.dorrirel.cloudmoney.keyboard.CustomKeyboardNumber;
import com.dorrirel.cloudmoney.utils.Utility;

/**
 * A simple {@link Fragment} subclass for setting the budget period and amount.
 * Use the {@link BudgetSetFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BudgetSetFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public final static String FRAGMENT_TAG = "com.dorrirel.cloudmoney.BUDGET_SET_FRAGMENT_TAG";
    private ImageButton budgetSaveImageButton, mImageButtonMask;
    private RelativeLayout mKeyboardCustomNumberView, mCalendarView, mRelativeLayoutBtnSetBudgetMoney;
    private Button mButtonBudgetBeginDate, mButtonBudgetEndDate, mButtonTabBarBudget, mButtonTabBarIncome, mButtonTabBarExpense;
    private EditText mEditTextBudgetMoney;
    private TextView mTextViewBudgetMoneyShow;
    private CalendarView mCalendarViewModule;
    private ImageView mainBackgroundImageView;
    private String mParam1, mParam2;
    /**
     * Assigned only in onCreateView, so the save handler and clearBudgetSetUserInfo depend on the
     * view having been created first.
     */
    private SharedPreferences budgetSettings;
    private SharedPreferences.Editor budgetSettingsEditor;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BudgetSetFragment.
     */
    public static BudgetSetFragment newInstance(String param1, String param2) {
        // Both strings travel in the arguments bundle, which onCreate reads back under the same
        // two keys.
        BudgetSetFragment fragment = new BudgetSetFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected are not called, so the clean item would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("預算設定");
        View thisView = inflater.inflate(R.layout.fragment_budget_set, container, false);

        // findView must come first because listener and init dereference the fields it fills.
        findView(thisView);
        listener();
        init();
        CustomKeyboardNumber mCustomKeyboardNumber = new CustomKeyboardNumber(getActivity());
        // Binds the custom keyboard to the amount EditText, the same field the save handler later
        // reads.
        mCustomKeyboardNumber.init(thisView, mEditTextBudgetMoney);
        mCalendarViewModule = new CalendarView(getActivity());
        mCalendarViewModule.init(thisView);
        mCalendarViewModule.isShowBudgetInformation(true);
        mCalendarViewModule.setSyncShowBudgetInformation(mButtonBudgetBeginDate, mButtonBudgetEndDate);

        mCalendarViewModule.setUseCalendarView(mCalendarView);
        mCalendarViewModule.setUseCustomKeyboard(mKeyboardCustomNumberView, mImageButtonMask);

        //取出設定
        budgetSettings = getActivity().getSharedPreferences("UserInfoBudget", Context.MODE_PRIVATE);
        // Each key defaults to "", so an empty string below means that value was never saved or
        // was cleared.
        String bBeginDate = budgetSettings.getString("BudgetBeginDate","");
        String bEndDate = budgetSettings.getString("BudgetEndDate","");
        String bMoney = budgetSettings.getString("BudgetMoney","");
//取出設定------

        if (bBeginDate.equals("")) {
            // With no saved begin date, the begin button is highlighted and the module's
            // begin-date flag is switched on, the same state a click on the begin button produces.
            mButtonBudgetBeginDate.setTextColor(getResources().getColor(R.color.budget_date_highlight_color));
            mCalendarViewModule.isBudgetBeginDate(true);
        } else {
            mButtonBudgetBeginDate.setTextColor(getResources().getColor(R.color.show_view_font_color));
            // The stored value is plain digits; an 8-character value comes back as 4 characters,
            // slash, 2 characters, slash, 2 characters.
            mButtonBudgetBeginDate.setText(formatIntToDateString(bBeginDate));
        }
        if (!bEndDate.equals("")) {
            // With no saved end date, the button keeps its layout text, which the amount row's
            // listener treats as no end date chosen.
            mButtonBudgetEndDate.setText(formatIntToDateString(bEndDate));
        }
        if(!bMoney.equals("")){
            mTextViewBudgetMoneyShow.setText(bMoney);
        }


        return thisView;
    }

    /**
     * Prepare the Screen's standard options menu to be displayed.  This is
     * called right before the menu is shown, every time it is shown.  You can
     * use this method to efficiently enable/disable items or otherwise
     * dynamically modify the contents.
     *
     * @param menu The options menu as last shown or first initialized by
     *             onCreateOptionsMenu().
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the first item of the inflated menu each time the menu is shown; the menu needs at
        // least one item or getItem(0) throws.
        menu.getItem(0).setVisible(false);//設定第一個選項 Menu 關閉
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_budget_set, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the clean item is handled here; every selection is still passed on to super for its
        // return value.
        if (item.getItemId() == R.id.action_bar_menu_budget_set_clean) {
            mClearBudgetSetUserInfoAlertDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void findView(View thisView) {
        // Each cast assumes the layout's view type for that id; a different type in the layout
        // throws ClassCastException.
        mainBackgroundImageView = (ImageView) thisView.findViewById(R.id.imageView_main_background);
        mKeyboardCustomNumberView = (RelativeLayout) thisView.findViewById(R.id.include_keyboard_budget_number);
        mCalendarView = (RelativeLayout) thisView.findViewById(R.id.relative_layout_calendar_small_view);
        mButtonBudgetBeginDate = (Button) thisView.findViewById(R.id.button_budget_begin_date);
        mButtonBudgetEndDate = (Button) thisView.findViewById(R.id.button_budget_end_date);
        budgetSaveImageButton = (ImageButton) thisView.findViewById(R.id.button_keyboard_budget_save);
        mEditTextBudgetMoney = (EditText) thisView.findViewById(R.id.editText_keyboard_budget_money);

        mRelativeLayoutBtnSetBudgetMoney = (RelativeLayout) thisView.findViewById(R.id.relative_layout_btn_set_budget_money);
        mButtonTabBarBudget = (Button) thisView.findViewById(R.id.button_list_top_tabbar_budget);
        mButtonTabBarIncome = (Button) thisView.findViewById(R.id.button_list_top_tabbar_income);
        mButtonTabBarExpense = (Button) thisView.findViewById(R.id.button_list_top_tabbar_expense);

        mTextViewBudgetMoneyShow = (TextView) thisView.findViewById(R.id.textView_budget_money_show);
        mImageButtonMask = (ImageButton) thisView.findViewById(R.id.imageButton_budget_set_mask);

    }

    /**
     * The budget tab button gets no listener, since this screen is the budget tab.
     */
    private void listener() {
        mButtonBudgetBeginDate.setOnClickListener(mButtonBudgetBeginDateOnClickListener);
        mButtonBudgetEndDate.setOnClickListener(mButtonBudgetEndDateOnClickListener);
        budgetSaveImageButton.setOnClickListener(budgetSaveImageButtonOnClickListener);
        mRelativeLayoutBtnSetBudgetMoney.setOnClickListener(mRelativeLayoutBtnSetBudgetMoneyTouchListener);
        mButtonTabBarIncome.setOnClickListener(mButtonTabBarIncomeOnClickListener);
        mButtonTabBarExpense.setOnClickListener(mButtonTabBarExpenseOnClickListener);
        mImageButtonMask.setOnClickListener(mImageButtonMaskOnClickListener);
    }

    /**
     * Sets the starting state that mCustomKeyboardSetToDefault later restores: calendar shown,
     * keyboard and mask hidden.
     */
    private void init() {
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(getActivity(), R.drawable.shared_underlay_stveak_1152x1920));

        mKeyboardCustomNumberView.setVisibility(View.GONE);
        mImageButtonMask.setVisibility(View.GONE);
        mCalendarView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = mButtonTabBarBudget.getLayoutParams();
        // 33 dp is converted to pixels for the device density before being used as the budget
        // tab's height.
        params.height = (int) Utility.convertDpToPixel(33, getActivity());
        mButtonTabBarBudget.setLayoutParams(params);
        mButtonTabBarIncome.setBackgroundResource(R.drawable.button_border_drak);
        mButtonTabBarExpense.setBackgroundResource(R.drawable.button_border_drak);
    }

    /**
     * Opens the amount keyboard only once the end-date button no longer shows its placeholder
     * text, so an amount cannot be entered before an end date is chosen.
     */
    private View.OnClickListener mRelativeLayoutBtnSetBudgetMoneyTouchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mButtonBudgetEndDate.getText().equals(getString(R.string.budget_end_date))) {
                mCalendarView.setVisibility(View.GONE);
                mImageButtonMask.setVisibility(View.VISIBLE);
                mKeyboardCustomNumberView.setVisibility(View.VISIBLE);
                // Focus puts the custom keyboard's input into the amount field.
                mEditTextBudgetMoney.requestFocus();
            }

        }
    };

    private View.OnClickListener mButtonBudgetBeginDateOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Turning begin on also turns end off and dims it, so the two handlers never leave
            // both flags on; a second click on an active button turns it off.
            if (!mCalendarViewModule.getBudgetBeginDateSwitch()) {
                mButtonBudgetBeginDate.setTextColor(getResources().getColor(R.color.budget_date_highlight_color));
                mCalendarViewModule.isBudgetBeginDate(true);
                mCalendarViewModule.isBudgetEndDate(false);
                /*
                點選這個按鈕以後，點選月曆，要把資訊放在這裡
                 */
                mCalendarViewModule.fineTuneBudgetBeginDate(true);
                mButtonBudgetEndDate.setTextColor(getResources().getColor(R.color.show_date_small_text_color));
            } else {
                mButtonBudgetBeginDate.setTextColor(getResources().getColor(R.color.show_date_small_text_color));
                mCalendarViewModule.isBudgetBeginDate(false);
            }
        }
    };

    private View.OnClickListener mButtonBudgetEndDateOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Mirror of the begin-date listener with the roles of the two buttons swapped.
            if (!mCalendarViewModule.getBudgetEndDateSwitch()) {
                mButtonBudgetEndDate.setTextColor(getResources().getColor(R.color.budget_date_highlight_color));
                mCalendarViewModule.isBudgetEndDate(true);
                mCalendarViewModule.isBudgetBeginDate(false);
                /*
                點選這個按鈕以後，點選月曆，要把資訊放在這裡
                 */
                mCalendarViewModule.fineTuneBudgetEndDate(true);
                mButtonBudgetBeginDate.setTextColor(getResources().getColor(R.color.show_date_small_text_color));
            } else {
                mButtonBudgetEndDate.setTextColor(getResources().getColor(R.color.show_date_small_text_color));
                mCalendarViewModule.isBudgetEndDate(false);
            }
        }
    };

    private View.OnClickListener budgetSaveImageButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The typed amount is copied to the display before it is read, so saving with nothing
            // typed blanks the shown amount and triggers the empty-amount alert.
            mTextViewBudgetMoneyShow.setText(mEditTextBudgetMoney.getText().toString());
            Utility.hideSoftKeyboard(getActivity());
            // Slashes are stripped so the stored form is plain digits that formatIntToDateString
            // can reformat on the next load.
            String beginDate = mButtonBudgetBeginDate.getText().toString().replaceAll("/","");
            String endDate = mButtonBudgetEndDate.getText().toString().replaceAll("/","");
            String budgetMoney = mTextViewBudgetMoneyShow.getText().toString();
            // An empty amount shows an alert. A date button that still shows its placeholder
            // counts as not set and is rejected silently, and nothing is written in either case.
            if(budgetMoney.equals("")){
                Utility.mAlertDialog(getActivity(),"預算禁止為空白");

            }else if(beginDate.equals(getString(R.string.budget_start_date)) || endDate.equals(getString(R.string.budget_end_date))){

            }else {

                // All three keys go into one editor and are written together by apply, which
                // returns without waiting for the disk write.
                budgetSettingsEditor=budgetSettings.edit();//取得編輯器
                budgetSettingsEditor.putString("BudgetBeginDate", beginDate);//放進去
                budgetSettingsEditor.putString("BudgetEndDate", endDate);//放進去
                budgetSettingsEditor.putString("BudgetMoney", budgetMoney);//放進去
                budgetSettingsEditor.apply();//儲存

                // Only a successful save closes the keyboard; on either rejection the keyboard
                // stays open with the typed amount.
                mCustomKeyboardSetToDefault();


            }


        }
    };

    private View.OnClickListener mButtonTabBarIncomeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utility.hideSoftKeyboard(getActivity());
            // The keyboard is reset before leaving, so the calendar panel is showing when the user
            // returns.
            mCustomKeyboardSetToDefault();
            Intent intent = new Intent();
            // The intent's context comes from the static MainActivity._this field, not from this
            // fragment's activity.
            intent.setClass(MainActivity._this, IncomeListActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mButtonTabBarExpenseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utility.hideSoftKeyboard(getActivity());
            mCustomKeyboardSetToDefault();
            Intent intent = new Intent();
            // Same flow as the income tab, opening the expense list instead.
            intent.setClass(MainActivity._this, ExpendListActivity.class);
            startActivity(intent);

        }
    };

    private View.OnClickListener mImageButtonMaskOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the mask closes the keyboard and discards the typed amount without saving
            // it.
            Utility.hideSoftKeyboard(getActivity());
            mCustomKeyboardSetToDefault();
        }
    };

    /**
     * Clearing the EditText drops any unsaved amount; the visibility lines restore the starting
     * state set in init.
     */
    private void mCustomKeyboardSetToDefault() {
        mEditTextBudgetMoney.clearFocus();
        mEditTextBudgetMoney.setText("");
        mCalendarView.setVisibility(View.VISIBLE);
        mKeyboardCustomNumberView.setVisibility(View.GONE);
        mImageButtonMask.setVisibility(View.GONE);
    }

    /**
     * The input needs at least 7 characters or insert throws; tracing "ABCDEFGH": insert at 4
     * gives "ABCD/EFGH", then insert at 7 gives "ABCD/EF/GH".
     */
    private String formatIntToDateString(String date) {

        StringBuilder buf = new StringBuilder();
        buf.append(date);
        buf.insert(4, "/");
        buf.insert(7, "/");
        return buf.toString();
    }

    /**
     * Puts the buttons back to their placeholders and shows "0" as the amount; clear removes every
     * key in "UserInfoBudget", not only the three budget keys.
     */
    private void clearBudgetSetUserInfo() {
        mButtonBudgetBeginDate.setText(getString(R.string.budget_start_date));
        mButtonBudgetBeginDate.setTextColor(getResources().getColor(R.color.budget_date_highlight_color));
        mButtonBudgetEndDate.setText(getString(R.string.budget_end_date));
        mButtonBudgetEndDate.setTextColor(getResources().getColor(R.color.show_date_small_text_color));
        mTextViewBudgetMoneyShow.setText("0");
        budgetSettingsEditor=budgetSettings.edit();//取得編輯器
        budgetSettingsEditor.clear();
        budgetSettingsEditor.apply();//儲存
    }

    /**
     * Nothing changes unless the positive button is pressed; the negative button only dismisses
     * the dialog.
     */
    private void mClearBudgetSetUserInfoAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("警告");
        builder.setMessage("是否清除預算設定");
        builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearBudgetSetUserInfo();
                dialog.dismiss();//關閉對話框

                // These flags match the highlight colours clearBudgetSetUserInfo just set: begin
                // active, end inactive, as on a first start with nothing saved.
                mCalendarViewModule.isBudgetBeginDate(true);
                mCalendarViewModule.isBudgetEndDate(false);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
