/*
 * Shows a bar chart of income totals per category for a date range. The user can step through
 * days, weeks or months from today, or pick a custom begin and end date. Preset ranges come from
 * loadChartDataFromDate, which offsets today by currDate in the unit held by dateUnitFlag. Custom
 * ranges come from the date picker listener. Both paths pass compact date strings to loadUserDate,
 * which fills userBudgetTypeIdSumMoney from ItemDAO. mChartAnalysisInit then builds a new BarChart
 * from that list and swaps it into the parent frame. Tapping the selected-bar summary passes the
 * shown range, amount and icon id on to ChartAnalysisSelectedEntryFragment.
 */
package com.dorrirel.cloudmoney.fragments;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.activities.BaseActivity;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.utils.Utility;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Registered by each chart it builds as the chart's gesture listener; the gesture callbacks do
 * nothing, and bar selection is handled by a separate value listener.
 */
public class ChartAnalysisIncomeFragment extends Fragment implements OnChartGestureListener {

    /**
     * Tag under which BaseActivity.replaceFragment files this fragment, so other screens can name
     * it when they swap back to it.
     */
    public static final String FRAGMENT_TAG = "com.dorrirel." +
            "cloudmoney.CHART_ANALYSIS_INCOME_FRAGMENT_TAG";
    //透明度140、寶石藍顏色RGB(0,181,192)、RGB(0,121,192)、RGB(0,181,255)、RGB(0,238,255)
    public static final int[] INCOME_LABEL_COLORS = {Color.argb(140, 0, 181, 192),
            Color.argb(140, 0, 121, 192), Color.argb(140, 0, 181, 255),
            Color.argb(140, 0, 238, 255)};
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Mirrors whether the setting bar overlay is open; the menu item flips it, and
     * customActionBarOverflow rewrites it on every call so the two stay in step.
     */
    private boolean settingBarFlag = false;
    private FrameLayout parent;
    private ImageView mainBackgroundImageView;
    private Button mChartAnalysisTabBarExpend;
    private Button mChartAnalysisTabBarIncome;
    private TextView mTextViewBudgetBeginDate;
    private TextView mTextViewBudgetEndDate;
    private LinearLayout linearLayoutBudgetShowDateMain;
    private LinearLayout dateSettingLinearLayout;
    private LinearLayout dateShowTextLayout;
    private LinearLayout chartSelectedEntryLinearLayout;
    private RelativeLayout relativeLayoutSettingBar;
    private Button buttonSettingBarCustom;
    private Button buttonSettingBarDay;
    private Button buttonSettingBarWeek;
    private Button buttonSettingBarMonth;
    private Button buttonDateSetBeginDate;
    private Button buttonDateSetEndDate;
    private ImageButton mImageButtonPreviousDate;
    private ImageButton mImageButtonNextDate;
    private ImageButton mImageButtonChartActionBarMask;
    private TextView chartSelectedEntryNameTextView;
    private TextView chartSelectedEntryMoneyTextView;
    private DatePickerDialog datePickerDialog;
    /**
     * Income totals for the current range, one per category, in the index order shared with
     * mLabels and getIconId. Null means no range has been loaded, and the chart is then built with
     * no bars.
     */
    private ArrayList<Float> userBudgetTypeIdSumMoney;
    private String mParam1;
    private String mParam2;
    /**
     * The value "-1" marks that no range text has been stored yet. menuDateSettingBarInit only
     * copies these strings into the date views when neither holds that marker.
     */
    private String beginDateFromSettingBarString = "-1";
    private String endDateFromSettingBarString = "-1";
    /**
     * Compact yyyyMMdd digits taken from the picker, used for the DAO query and for the
     * end-before-begin check.
     */
    private String beginDateFromSettingBarCustomString;
    private String endDateFromSettingBarCustomString;
    /**
     * Active range mode. The selected-entry handler uses it to decide whether to read dates from
     * the custom buttons or from the preset text views.
     */
    private String settingBarId = "setting_bar_custom";
    /**
     * Unit that the previous and next arrows step in; it keeps the last preset unit even while
     * custom mode is shown.
     */
    private String dateUnitFlag;
    /**
     * Number of bars and labels drawn. It must not exceed the length of mLabels or the size of the
     * list returned by the DAO.
     */
    private int DATA_COUNT = 4;
    private String[] mLabels = new String[]{"薪資", "獎金", "投資", "其他"};
    /**
     * Offset from today in units of the current preset. For example, two taps on previous in week
     * mode leave -2, which means two weeks back. Today mode and custom mode reset it to 0.
     */
    private int currDate;
    /**
     * One dialog is shared by both date buttons, so these flags record which button opened it;
     * onDateSet writes to whichever flag is set.
     */
    private boolean dateSetBeginDateFlag;
    private boolean dateSetEndDateFlag;
    /**
     * Set when a bar is selected and forwarded with the selected entry; it stays null until a bar
     * has been tapped.
     */
    private String iconId;
    private View.OnClickListener mChartAnalysisToolBarExpendOnClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replaces this fragment with the expense chart inside the activity's content
                    // container.
                    int containerViewId = ((BaseActivity) getActivity())
                            .getContentFragmentView();
                    ((BaseActivity) getActivity()).replaceFragment(containerViewId,
                            new ChartAnalysisExpendFragment(),
                            ChartAnalysisExpendFragment.FRAGMENT_TAG, null);
                }
            };
    private View.OnClickListener buttonSettingBarCustomOnClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enters custom mode: highlights the custom button, clears the chart and
                    // resets both date buttons to their placeholder text.
                    setButtonInSettingBar(buttonSettingBarCustom.getId());
                    // Nulling the totals makes getChartData return no entries, so the chart
                    // rebuilt on the next line is empty until both dates are picked.
                    userBudgetTypeIdSumMoney = null;
                    mChartAnalysisInit();
                    // onDateSet compares the button text with these placeholder strings to tell
                    // whether both dates have been chosen, so the text must be reset here.
                    buttonDateSetBeginDate.setText(getString(R.string.budget_start_date));
                    buttonDateSetEndDate.setText(getString(R.string.budget_end_date));
                    chartSelectedEntryNameTextView.setText("");
                    chartSelectedEntryMoneyTextView.setText("");
                    linearLayoutBudgetShowDateMain.setVisibility(View.GONE);
                    dateSettingLinearLayout.setVisibility(View.VISIBLE);
                    relativeLayoutSettingBar.setVisibility(View.GONE);
                    dateSetBeginDateFlag = false;
                    dateSetEndDateFlag = false;
                    // Drops the old begin date so that a leftover value cannot reject the next end
                    // date before a new begin date is picked.
                    beginDateFromSettingBarCustomString = null;
                    // Closes the setting bar overlay, which also makes the date buttons clickable
                    // again.
                    customActionBarOverflow(false);
                    settingBarId = "setting_bar_custom";
                    currDate = 0;
                }
            };
    private View.OnClickListener buttonSettingBarDayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Today mode resets currDate to 0 and loads today's range. Storing the unit afterwards
            // lets the arrows keep stepping in days; the week and month listeners below follow the
            // same pattern.
            loadChartDataFromDate("date_unit_day", "date_mode_today");
            dateUnitFlag = "date_unit_day";
            settingBarId = "setting_bar_day";
        }
    };
    private View.OnClickListener buttonSettingBarWeekOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadChartDataFromDate("date_unit_week", "date_mode_today");
            dateUnitFlag = "date_unit_week";
            settingBarId = "setting_bar_week";
        }
    };
    private View.OnClickListener buttonSettingBarMonthOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loadChartDataFromDate("date_unit_month", "date_mode_today");
            dateUnitFlag = "date_unit_month";
            settingBarId = "setting_bar_month";
        }
    };
    private View.OnClickListener buttonDateSetBeginDateOnClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the begin flag is set, so the shared dialog's result goes to the begin
                    // date.
                    dateSetBeginDateFlag = true;
                    dateSetEndDateFlag = false;
                    datePickerDialog.show();
                }
            };
    private View.OnClickListener buttonDateSetEndDateOnClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the end flag is set, so the shared dialog's result goes to the end
                    // date.
                    dateSetEndDateFlag = true;
                    dateSetBeginDateFlag = false;
                    datePickerDialog.show();
                }
            };
    private DatePickerDialog.OnDateSetListener datePickerDialogOnDateSetClickListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    String yearString = String.valueOf(year);
                    // DatePicker months count from zero, so adding 1 gives the calendar month. For
                    // example, index 2 becomes "3", and the padding below turns it into "03".
                    String monthString = String.valueOf((monthOfYear + 1));
                    String dayString = String.valueOf(dayOfMonth);
                    // Padding to two digits keeps every compact string eight digits long, which
                    // the integer comparison below depends on.
                    if (monthString.length() == 1) {
                        monthString = "0" + monthString;
                    }
                    if (dayString.length() == 1) {
                        dayString = "0" + dayString;
                    }
                    // Display form with " / " separators. The selected-entry handler later splits
                    // on that exact separator to rebuild the compact digits.
                    String date = yearString + " / " + monthString + " / " + dayString;
                    if (dateSetBeginDateFlag) {
                        buttonDateSetBeginDate.setText(date);
                        beginDateFromSettingBarString = date;
                        // Picking a begin date clears its flag, so a later pick from the same
                        // dialog cannot overwrite the begin date by accident.
                        beginDateFromSettingBarCustomString = yearString + monthString + dayString;
                        dateSetBeginDateFlag = false;
                    }
                    if (dateSetEndDateFlag) {
                        endDateFromSettingBarCustomString = yearString + monthString + dayString;
                        // Fixed-width yyyyMMdd strings compare correctly as integers. An end date
                        // before the begin date is rejected with a toast and its flag stays set,
                        // so the next pick still goes to the end date unless begin is tapped.
                        if (beginDateFromSettingBarCustomString != null
                                && Integer.valueOf(endDateFromSettingBarCustomString) < Integer
                                .valueOf(beginDateFromSettingBarCustomString)) {
                            Toast.makeText(view.getContext(),
                                    "結束日期需大於開始日期", Toast.LENGTH_SHORT).show();
                        } else {
                            buttonDateSetEndDate.setText(date);
                            endDateFromSettingBarString = date;
                            dateSetEndDateFlag = false;
                        }
                    }
                    // Data loads only once neither button shows its placeholder, meaning both
                    // dates have been picked. After that, each further pick reloads the range from
                    // the stored compact strings.
                    if (!buttonDateSetBeginDate.getText().equals(getString(R.string
                            .budget_start_date)) && !buttonDateSetEndDate.getText().equals
                            (getString(R
                            .string.budget_end_date))) {
                        loadUserDate(beginDateFromSettingBarCustomString,
                                endDateFromSettingBarCustomString);
                        mChartAnalysisInit();
                    }
                }
            };
    private View.OnClickListener imageButtonPreviousDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps back one unit of the current preset by calling loadChartDataFromDate in
            // previous mode.
            datePrevious(dateUnitFlag);
        }
    };
    private View.OnClickListener imageButtonNextDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Steps forward one unit of the current preset by calling loadChartDataFromDate in
            // next mode.
            dateNext(dateUnitFlag);
        }
    };
    private View.OnClickListener mImageButtonChartActionBarMaskOnClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mask covers the screen while the setting bar is open, so tapping
                    // anywhere outside the bar closes it.
                    customActionBarOverflow(false);
                }
            };
    private View.OnClickListener chartSelectedEntryLinearLayoutOnClickListener = new
            View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gathers the range, the amount and the icon of the selected bar and opens the
                    // detail fragment in the same container.
                    int containerViewId = ((BaseActivity) getActivity())
                            .getContentFragmentView();
                    ChartAnalysisSelectedEntryFragment chartAnalysisSelectedEntryFragment = new
                            ChartAnalysisSelectedEntryFragment();
                    /** 定義 **/
                    String beginDateString = null;
                    String endDateString = null;
                    String[] tmpBeginDate;
                    String[] tmpEndDate;
                    // In custom mode the dates are read from the picker buttons, and in preset
                    // modes from the date text views.
                    if (settingBarId.equals("setting_bar_custom")) {
                        // Splitting on " / " and joining the pieces turns text such as "YYYY / MM
                        // / DD" into "YYYYMMDD". Text without that separator passes through
                        // unchanged.
                        tmpBeginDate = buttonDateSetBeginDate.getText()
                                .toString().split(" / ");
                        tmpEndDate = buttonDateSetEndDate.getText()
                                .toString().split(" / ");
                    } else {
                        tmpBeginDate = mTextViewBudgetBeginDate.getText()
                                .toString().split(" / ");
                        tmpEndDate = mTextViewBudgetEndDate.getText()
                                .toString().split(" / ");
                    }
                    StringBuilder strBuilderBeginDate = new StringBuilder();
                    for (int i = 0; i < tmpBeginDate.length; i++) {
                        strBuilderBeginDate.append(tmpBeginDate[i]);
                    }
                    beginDateString = strBuilderBeginDate.toString();
                    StringBuilder strBuilderEndDate = new StringBuilder();
                    for (int i = 0; i < tmpEndDate.length; i++) {
                        strBuilderEndDate.append(tmpEndDate[i]);
                    }
                    endDateString = strBuilderEndDate.toString();
                    /* 資料傳遞 */
                    Bundle bundle = new Bundle();
                    bundle.putString("select_date_begin", beginDateString);
                    bundle.putString("select_date_end", endDateString);
                    // Passes the amount exactly as shown on screen, which is an empty string when
                    // nothing is selected.
                    bundle.putString("total_money", chartSelectedEntryMoneyTextView.getText()
                            .toString());
                    // Holds the id from the last bar tapped, or null if no bar has been tapped
                    // yet.
                    bundle.putString("icon_id", iconId);
                    chartAnalysisSelectedEntryFragment.setArguments(bundle);
                    /* 替換fragment */
                    ((BaseActivity) getActivity()).replaceFragment(containerViewId,
                            chartAnalysisSelectedEntryFragment,
                            ChartAnalysisSelectedEntryFragment.FRAGMENT_TAG, null);
                }
            };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChartAnalysisIncomeFragment.
     */
    public static ChartAnalysisIncomeFragment newInstance(String param1, String param2) {
        // Stores both parameters as fragment arguments, so they come back through onCreate even
        // after the system recreates the fragment.
        ChartAnalysisIncomeFragment fragment = new ChartAnalysisIncomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    // Required empty public constructor
    public ChartAnalysisIncomeFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is made with the bare constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this call the fragment's options-menu callbacks below would not be invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        getActivity().setTitle("圖表分析");
        View thisView = inflater.inflate(R.layout.fragment_chart_analysis_revenue, container,
                false);
        // Order matters here: listener and init dereference the views that findView assigns, and
        // init needs the listeners attached before its first range is loaded.
        findView(thisView);
        listener();
        init();
        mChartAnalysisInit();
        /** datePickerDialog初始化 **/
        GregorianCalendar calendar = new GregorianCalendar();
        // The dialog opens on the current date. It only needs to exist before a begin or end
        // button is tapped, since those listeners call show on it.
        datePickerDialog = new DatePickerDialog(getActivity(), datePickerDialogOnDateSetClickListener,
                calendar
                        .get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return thisView;
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX,
                             float velocityY) {
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides whichever item sits at index 0 of the menu after this fragment's items have been
        // added to it.
        menu.getItem(0).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds this fragment's items, including the setting button handled in
        // onOptionsItemSelected, to the activity's menu.
        inflater.inflate(R.menu.menu_chart_analysis_income, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The setting action toggles the overlay; any other item is passed to the superclass
        // unchanged.
        if (id == R.id.action_bar_chart_analysis_setting) {
            settingBarFlag = !settingBarFlag; // 顯示、隱藏切換
            customActionBarOverflow(settingBarFlag);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view field from the inflated layout. Later methods assume none of these lookups
     * returned null.
     */
    private void findView(View thisView) {
        mainBackgroundImageView = (ImageView) thisView.findViewById(R.id
                .imageView_main_background);
        parent = (FrameLayout) thisView.findViewById(R.id.parentLayout);
        mChartAnalysisTabBarExpend = (Button) thisView.findViewById(R.id
                .button_chart_analysis_tabbar_expend);
        mChartAnalysisTabBarIncome = (Button) thisView.findViewById(R.id
                .button_chart_analysis_tabbar_income);
        mTextViewBudgetBeginDate = (TextView) thisView.findViewById(R.id
                .textView_budget_show_bar_begin_date);
        mTextViewBudgetEndDate = (TextView) thisView.findViewById(R.id
                .textView_budget_show_bar_end_date);
        linearLayoutBudgetShowDateMain = (LinearLayout) thisView.findViewById(R.id
                .linearLayout_budget_date_show_bar_main);
        dateSettingLinearLayout = (LinearLayout) thisView.findViewById(R.id
                .relativeLayout_date_set_bar);
        relativeLayoutSettingBar = (RelativeLayout) thisView.findViewById(R.id
                .include_chart_action_bar);
        buttonSettingBarCustom = (Button) thisView.findViewById(R.id.button_chart_analysis_custom);
        buttonSettingBarDay = (Button) thisView.findViewById(R.id.button_chart_analysis_day);
        buttonSettingBarWeek = (Button) thisView.findViewById(R.id.button_chart_analysis_week);
        buttonSettingBarMonth = (Button) thisView.findViewById(R.id.button_chart_analysis_month);
        buttonDateSetBeginDate = (Button) thisView.findViewById(R.id
                .button_date_set_begin);
        buttonDateSetEndDate = (Button) thisView.findViewById(R.id
                .button_date_set_end);
        mImageButtonPreviousDate = (ImageButton) thisView.findViewById(R.id
                .imageButton_date_show_bar_previous_date);
        mImageButtonNextDate = (ImageButton) thisView.findViewById(R.id
                .imageButton_date_show_bar_next_date);
        mImageButtonChartActionBarMask = (ImageButton) thisView.findViewById(R.id
                .imageButton_chart_action_bar_mask);
        chartSelectedEntryNameTextView = (TextView) thisView.findViewById(R.id
                .textView_chart_analysis_highlight_show_name);
        chartSelectedEntryMoneyTextView = (TextView) thisView.findViewById(R.id
                .textView_chart_analysis_highlight_show_money);
        dateShowTextLayout = (LinearLayout) thisView.findViewById(R.id
                .linearLayout_date_show_bar_text_layout);
        chartSelectedEntryLinearLayout = (LinearLayout) thisView.findViewById(R.id
                .linearLayout_chart_analysis_selected_entry);

    }

    private void listener() {
        // Wires each button to its listener field. The fields are initialised at construction,
        // before this runs, so none of them is null here.
        mChartAnalysisTabBarExpend.setOnClickListener(mChartAnalysisToolBarExpendOnClickListener);
        buttonSettingBarCustom.setOnClickListener(buttonSettingBarCustomOnClickListener);
        buttonSettingBarDay.setOnClickListener(buttonSettingBarDayOnClickListener);
        buttonSettingBarMonth.setOnClickListener(buttonSettingBarMonthOnClickListener);
        buttonSettingBarWeek.setOnClickListener(buttonSettingBarWeekOnClickListener);
        buttonDateSetBeginDate.setOnClickListener(buttonDateSetBeginDateOnClickListener);
        buttonDateSetEndDate.setOnClickListener(buttonDateSetEndDateOnClickListener);
        mImageButtonPreviousDate.setOnClickListener(imageButtonPreviousDate);
        mImageButtonNextDate.setOnClickListener(imageButtonNextDate);
        mImageButtonChartActionBarMask.setOnClickListener
                (mImageButtonChartActionBarMaskOnClickListener);
        chartSelectedEntryLinearLayout.setOnClickListener
                (chartSelectedEntryLinearLayoutOnClickListener);
    }

    private void init() {
        // Loads the background bitmap through Utility.readBitMap.
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(getActivity(), R.drawable
                .shared_underlay_stveak_1152x1920));
        /** 調整TabBar表頭Button高度 **/
        ViewGroup.LayoutParams params = mChartAnalysisTabBarIncome.getLayoutParams();
        // Converts 33 dp to pixels for the income tab button's height; the change only takes
        // effect when setLayoutParams is called further down.
        params.height = (int) Utility.convertDpToPixel(33, getActivity());

        // Loads today as a one-day range. This path also builds the chart, fills the date text and
        // switches to the preset layout.
        loadChartDataFromDate("date_unit_day", "date_mode_today");
        dateUnitFlag = "date_unit_day";
        settingBarId = "setting_bar_day";
        // settingBarId was just set to day, so this takes the day branch and highlights the day
        // button.
        menuDateSettingBarInit();

        mChartAnalysisTabBarIncome.setLayoutParams(params);
        mChartAnalysisTabBarExpend.setBackgroundResource(R.drawable.button_border_drak);
        // Starts with the setting bar overlay and its mask hidden and the selection summary empty.
        relativeLayoutSettingBar.setVisibility(View.GONE);
        mImageButtonPreviousDate.setVisibility(View.VISIBLE);
        mImageButtonNextDate.setVisibility(View.VISIBLE);
        mImageButtonChartActionBarMask.setVisibility(View.GONE);
        chartSelectedEntryMoneyTextView.setText("");
        chartSelectedEntryNameTextView.setText("");
        dateShowTextLayout.setBackgroundResource(R.color.transparent);
        currDate = 0;

    }

    /**
     * Builds a new chart on every call instead of updating the old one, so it always reflects the
     * current userBudgetTypeIdSumMoney. Removing all children first keeps exactly one chart in the
     * parent.
     */
    private void mChartAnalysisInit() {
        BarChart mChart = new BarChart(getActivity());
        mChart.setDescription(""); /** 資訊 **/
        mChart.setOnChartGestureListener(this); /** Gesture **/
        mChart.setDrawGridBackground(false); /** 格線 **/
        mChart.setDrawBarShadow(false); /** 陰影 **/
        // Data is set before the axes and listener are configured; the chart is attached to the
        // layout only at the end.
        mChart.setData(getBarData()); /** 圖標資料 **/
        mChart.getAxisRight().setEnabled(false); /** 右側軸 **/

        /** listener **/
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // Ignores callbacks that carry no entry.
                if (e == null)
                    return;
                // The bar's x index selects both the label and the icon id. For example, tapping
                // the third bar uses mLabels[2] and "Income103", and the value is shown as float
                // text.
                String labelName = mLabels[e.getXIndex()] + " $ ";
                chartSelectedEntryNameTextView.setText(labelName);
                chartSelectedEntryMoneyTextView.setText(String.valueOf(e.getVal()));
                iconId = getIconId(e.getXIndex());
            }

            @Override
            public void onNothingSelected() {
                // Clears the summary when a tap selects no bar; iconId keeps its last value.
                chartSelectedEntryMoneyTextView.setText("");
                chartSelectedEntryNameTextView.setText("");
            }
        });

        /** 底軸 **/
        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true); /** 底軸顯示 **/
        xAxis.setDrawGridLines(false); /** 底軸要不要格線 **/
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); /** 底軸的位置 **/
        parent.removeAllViews();
        parent.addView(mChart);
    }

    /**
     * Queries per-category income totals for the range. The dates arrive as compact digit strings.
     */
    private void loadUserDate(String beginDate, String endDate) {
        /** clear data and make it initial **/
        if (userBudgetTypeIdSumMoney == null) {
            userBudgetTypeIdSumMoney = new ArrayList<>();
        } else {
            userBudgetTypeIdSumMoney.clear();
        }
        /** DAO **/
        ItemDAO itemDAO = new ItemDAO(getActivity());
        itemDAO.setUserBudgetBeginDate(beginDate);
        itemDAO.setUserBudgetEndDate(endDate);
        // getChartData expects this list to hold at least DATA_COUNT values in the category order
        // of mLabels.
        userBudgetTypeIdSumMoney = itemDAO.getBudgetDateIncomeTypeMoney();
    }

    private BarData getBarData() {
        // Wraps the entries in a single data set named with a fixed label; the colors apply bar by
        // bar in order.
        BarDataSet dataSetA = new BarDataSet(getChartData(), "收入統計");
        dataSetA.setColors(INCOME_LABEL_COLORS);
        dataSetA.setHighLightAlpha(255);
        // A selected bar is drawn in opaque orange, since the highlight alpha is full at 255.
        dataSetA.setHighLightColor(Color.rgb(248, 178, 45));

        List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSetA);

        // The x labels pair with the entries by index, so the number of labels and the number of
        // entries must both be DATA_COUNT.
        return new BarData(getLabels(), dataSets);
    }

    private List<BarEntry> getChartData() {
        List<BarEntry> chartData = new ArrayList<BarEntry>();
        // With no totals loaded the list stays empty, giving a chart with labels but no bars.
        if (userBudgetTypeIdSumMoney != null) {
            for (int i = 0; i < DATA_COUNT; i++) {
                // Each entry carries a one-element value array at x index i. With DATA_COUNT at 4,
                // indices 0 to 3 are read, and a shorter list would throw
                // IndexOutOfBoundsException.
                chartData.add(new BarEntry(new float[]{userBudgetTypeIdSumMoney.get(i)}, i));
            }
        }
        return chartData;
    }

    private List<String> getLabels() {
        List<String> chartLabels = new ArrayList<>();
        // Takes the first DATA_COUNT labels; subList throws if DATA_COUNT exceeds the length of
        // mLabels.
        chartLabels.addAll(Arrays.asList(mLabels).subList(0, DATA_COUNT));
        return chartLabels;
    }


    /**
     * Gives the chosen mode button the selected background and resets the other three to the bar
     * background. Any other id leaves all four unchanged.
     */
    private void setButtonInSettingBar(int id) {
        switch (id) {
            case R.id.button_chart_analysis_custom:
                buttonSettingBarCustom.setBackgroundResource(R.color
                        .deatil_category_listview_item_select_color);
                buttonSettingBarDay.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                buttonSettingBarWeek.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                buttonSettingBarMonth.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                break;
            case R.id.button_chart_analysis_day:
                buttonSettingBarCustom.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                buttonSettingBarDay.setBackgroundResource(R.color
                        .deatil_category_listview_item_select_color);
                buttonSettingBarWeek.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                buttonSettingBarMonth.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                break;
            case R.id.button_chart_analysis_week:
                buttonSettingBarCustom.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                buttonSettingBarDay.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                buttonSettingBarWeek.setBackgroundResource(R.color
                        .deatil_category_listview_item_select_color);
                buttonSettingBarMonth.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                break;
            case R.id.button_chart_analysis_month:
                buttonSettingBarCustom.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                buttonSettingBarDay.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                buttonSettingBarWeek.setBackgroundResource(R.color
                        .actionbar_chart_analysis_background);
                buttonSettingBarMonth.setBackgroundResource(R.color
                        .deatil_category_listview_item_select_color);
                break;
            default:
                break;
        }
    }

    /**
     * Opening the overlay shows the bar and the mask and makes the date buttons unclickable, so
     * taps behind the bar cannot open the picker. Closing reverses this, hiding the bar with
     * INVISIBLE rather than GONE.
     */
    private void customActionBarOverflow(boolean flag) {
        if (flag) {
            relativeLayoutSettingBar.setVisibility(View.VISIBLE);
            mImageButtonChartActionBarMask.setVisibility(View.VISIBLE);
            buttonDateSetBeginDate.setClickable(false);
            buttonDateSetEndDate.setClickable(false);
            settingBarFlag = true;
        } else {
            relativeLayoutSettingBar.setVisibility(View.INVISIBLE);
            mImageButtonChartActionBarMask.setVisibility(View.GONE);
            buttonDateSetBeginDate.setClickable(true);
            buttonDateSetEndDate.setClickable(true);
            settingBarFlag = false;
        }
    }

    /**
     * Switches the screen to the preset layout: the date display is shown, the custom date row is
     * gone and the overlay is closed.
     */
    private void chartAnalysisShowViewInit() {
        linearLayoutBudgetShowDateMain.setVisibility(View.VISIBLE);
        dateSettingLinearLayout.setVisibility(View.GONE);
        relativeLayoutSettingBar.setVisibility(View.GONE);
        customActionBarOverflow(false);
    }

    /**
     * @param dateMode <ul>
     *                 <li>date_mode_previous_day</li>
     *                 <li>date_mode_today</li>
     *                 <li>date_mode_next_day</li>
     *                 </ul>
     */
    private void loadChartDataFromDate(String dateUnit, String dateMode) {
        if (dateUnit == null) {
            dateUnit = "date_unit_day";
        }
        if (dateMode == null) {
            dateMode = "date_mode_today";
        }

        /** 定義 **/
        String beginDate;
        String endDate;
        //取得格式化的時間
        SimpleDateFormat sdf = new SimpleDateFormat("yyyMMdd", Locale.US);
        Calendar calendarBegin = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();

        /** dateMode **/
        switch (dateMode) {
            case "date_mode_previous_day":
                currDate--;
                break;
            case "date_mode_today":
                currDate = 0;
                break;
            case "date_mode_next_day":
                currDate++;
                break;
            default:
                break;
        }

        /** dateUnit **/
        int dateUnitIndex;
        // An unknown unit maps to -1, which leaves both calendars at the current moment, so begin
        // and end fall on today.
        switch (dateUnit) {
            case "date_unit_day":
                dateUnitIndex = 0;
                break;
            case "date_unit_week":
                dateUnitIndex = 1;
                break;
            case "date_unit_month":
                dateUnitIndex = 2;
                break;
            default:
                dateUnitIndex = -1;
        }

        switch (dateUnitIndex) {
            case 0:
                // setButton
                setButtonInSettingBar(buttonSettingBarDay.getId());
                // In day mode currDate counts days. For example, -1 moves the range to yesterday.
                calendarBegin.add(Calendar.DAY_OF_YEAR, currDate);
                // Both names now point to the same Calendar, so begin and end format to the same
                // day.
                calendarEnd = calendarBegin;
                break;
            case 1:
                // setButton
                setButtonInSettingBar(buttonSettingBarWeek.getId());
                // Adding to DAY_OF_WEEK_IN_MONTH shifts by whole weeks, so a currDate of -1 means
                // one week back. Setting DAY_OF_WEEK to SUNDAY on begin and SATURDAY on
                // end picks those days inside that week. Which week they fall in follows the
                // default locale's first day of week.
                calendarBegin.add(Calendar.DAY_OF_WEEK_IN_MONTH, currDate);
                calendarBegin.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                calendarEnd.add(Calendar.DAY_OF_WEEK_IN_MONTH, currDate);
                calendarEnd.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                break;
            case 2:
                // setButton
                setButtonInSettingBar(buttonSettingBarMonth.getId());
                // Shifts by currDate months, then clamps begin to the first day and end to the
                // last day of that month. For example, a 30-day month gives 1 and 30, and February
                // gives 28 or 29.
                calendarBegin.add(Calendar.MONTH, currDate);
                calendarBegin.set(Calendar.DATE, calendarBegin.getActualMinimum(Calendar
                        .DAY_OF_MONTH));
                calendarEnd.add(Calendar.MONTH, currDate);
                calendarEnd.set(Calendar.DATE, calendarEnd.getActualMaximum(Calendar
                        .DAY_OF_MONTH));
                break;
            default:
                break;
        }
        //format
        beginDate = sdf.format(calendarBegin.getTime());
        endDate = sdf.format(calendarEnd.getTime());
        /** chartDate更新 **/
        chartDateUpdate(beginDate, endDate);
    }

    /**
     * Null dates leave both the chart and the screen unchanged. Otherwise the data is reloaded
     * before the chart is rebuilt, since mChartAnalysisInit reads the totals list.
     */
    private void chartDateUpdate(String beginDate, String endDate) {
        if (beginDate != null && endDate != null) {
            //loadUserDate
            loadUserDate(beginDate, endDate);
            //mChart update
            mChartAnalysisInit();
            //update dateTextView
            mTextViewBudgetBeginDate.setText(Utility.getDateFormat(beginDate));
            // Remembers the shown text so that menuDateSettingBarInit can restore it later.
            beginDateFromSettingBarString = Utility.getDateFormat(beginDate).toString();
            mTextViewBudgetEndDate.setText(Utility.getDateFormat(endDate));
            endDateFromSettingBarString = Utility.getDateFormat(endDate).toString();
            //chartShowViewInit
            chartAnalysisShowViewInit();
        }
    }


    private void datePrevious(String dateUnit) {
        // Moves one unit back, since this mode decrements currDate.
        loadChartDataFromDate(dateUnit, "date_mode_previous_day");
    }

    private void dateNext(String dateUnit) {
        // Moves one unit forward, since this mode increments currDate.
        loadChartDataFromDate(dateUnit, "date_mode_next_day");
    }

    /**
     * Maps a bar position to the icon id passed to the detail fragment. Positions 0 to 3 give ids
     * ending 101 to 104, and any other position gives "-1".
     */
    private String getIconId(int position) {
        String tmpIconId;
        switch (position) {
            case 0:
                tmpIconId = "Income101";
                break;
            case 1:
                tmpIconId = "Income102";
                break;
            case 2:
                tmpIconId = "Income103";
                break;
            case 3:
                tmpIconId = "Income104";
                break;
            default:
                tmpIconId = "-1";
                break;
        }
        return tmpIconId;
    }

    /**
     * Restores the mode highlight and layout for settingBarId. Preset modes show the date display,
     * and custom shows the date buttons.
     */
    private void menuDateSettingBarInit() {
        switch (settingBarId) {
            case "setting_bar_day":
                setButtonInSettingBar(buttonSettingBarDay.getId());
                linearLayoutBudgetShowDateMain.setVisibility(View.VISIBLE);
                dateSettingLinearLayout.setVisibility(View.GONE);
                // Stored range text is copied back only once both strings have left the "-1"
                // marker.
                if (!beginDateFromSettingBarString.equals("-1") && !endDateFromSettingBarString.equals
                        ("-1")) {
                    mTextViewBudgetBeginDate.setText(beginDateFromSettingBarString);
                    mTextViewBudgetEndDate.setText(endDateFromSettingBarString);
                }
                break;
            case "setting_bar_week":
                setButtonInSettingBar(buttonSettingBarWeek.getId());
                linearLayoutBudgetShowDateMain.setVisibility(View.VISIBLE);
                dateSettingLinearLayout.setVisibility(View.GONE);
                if (!beginDateFromSettingBarString.equals("-1") && !endDateFromSettingBarString.equals
                        ("-1")) {
                    mTextViewBudgetBeginDate.setText(beginDateFromSettingBarString);
                    mTextViewBudgetEndDate.setText(endDateFromSettingBarString);
                }
                break;
            case "setting_bar_month":
                setButtonInSettingBar(buttonSettingBarMonth.getId());
                linearLayoutBudgetShowDateMain.setVisibility(View.VISIBLE);
                dateSettingLinearLayout.setVisibility(View.GONE);
                if (!beginDateFromSettingBarString.equals("-1") && !endDateFromSettingBarString.equals
                        ("-1")) {
                    mTextViewBudgetBeginDate.setText(beginDateFromSettingBarString);
                    mTextViewBudgetEndDate.setText(endDateFromSettingBarString);
                }
                break;
            case "setting_bar_custom":
                setButtonInSettingBar(buttonSettingBarCustom.getId());
                linearLayoutBudgetShowDateMain.setVisibility(View.GONE);
                dateSettingLinearLayout.setVisibility(View.VISIBLE);
                if (!beginDateFromSettingBarString.equals("-1") && !endDateFromSettingBarString.equals
                        ("-1")) {
                    // In custom mode the stored text goes onto the picker buttons instead of the
                    // text views, which also keeps onDateSet from treating them as placeholders.
                    buttonDateSetBeginDate.setText(beginDateFromSettingBarString);
                    buttonDateSetEndDate.setText(endDateFromSettingBarString);
                }
                break;
            default:
                // An unrecognised mode falls back to the custom layout and highlight.
                linearLayoutBudgetShowDateMain.setVisibility(View.GONE);
                dateSettingLinearLayout.setVisibility(View.VISIBLE);
                setButtonInSettingBar(buttonSettingBarCustom.getId());
                break;
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
