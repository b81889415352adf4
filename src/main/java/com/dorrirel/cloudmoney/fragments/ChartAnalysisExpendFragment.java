/*
 * Shows a bar chart of expense totals in nine fixed categories for a chosen date range. The range
 * is either a day, week or month offset from today, or two dates picked in a dialog. Every range
 * change follows one path: loadChartDataFromDate or onDateSet works out the begin and end strings,
 * loadUserDate fetches the per-category sums into a shared list, and mChartAnalysisInit rebuilds
 * the chart from that list. The fields currDate, dateUnitFlag and settingBarId carry the current
 * mode between clicks. Tapping a bar fills a summary row, and tapping that row opens a detail
 * fragment with the range, amount and icon id.
 */
package com.dorrirel.cloudmoney.fragments;

import android.app.DatePickerDialog;
import android.graphics.Color;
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
 * The gesture listener is implemented only so the chart has something to register; bar selection
 * is handled by a separate anonymous listener in mChartAnalysisInit.
 */
public class ChartAnalysisExpendFragment extends Fragment implements OnChartGestureListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final String FRAGMENT_TAG = "com.dorrirel.cloudmoney.CHART_ANALYSIS_EXPEND_FRAGMENT_TAG";

    /**
     * Nine semi-transparent colours (alpha 140), one for each of the nine bars, in the same order
     * as mLabels.
     */
    public static final int[] EXPEND_LABEL_COLORS = new int[]{
            Color.argb(140, 0, 181, 192),
            Color.argb(140, 0, 121, 192),
            Color.argb(140, 0, 181, 255),
            Color.argb(140, 0, 233, 192),
            Color.argb(140, 0, 174, 151),
            Color.argb(140, 59, 213, 222),
            Color.argb(140, 0, 138, 162),
            Color.argb(140, 0, 238, 255),
            Color.argb(140, 0, 199, 194)
    };

    /**
     * settingBarFlag tracks whether the options setting bar is open. The two dateSet flags tell
     * the shared date dialog which button the next picked date belongs to.
     */
    private boolean settingBarFlag = false, dateSetBeginDateFlag, dateSetEndDateFlag;
    private DatePickerDialog datePickerDialog;
    /**
     * currDate is the signed offset from today, counted in the current date unit (days, weeks or
     * months). DATA_COUNT is how many bars, labels and sums are used.
     */
    private int currDate, DATA_COUNT = 9;
    /**
     * dateUnitFlag is the unit the previous and next buttons step by. settingBarId is the active
     * setting-bar mode and decides where the detail row reads its dates from. iconId is the icon
     * of the last tapped bar.
     */
    private String dateUnitFlag, settingBarId, iconId;
    private String beginDateFromSettingBarCustomString, endDateFromSettingBarCustomString;
    /**
     * "-1" marks that no range has been shown yet, so menuDateSettingBarInit leaves the date texts
     * alone until chartDateUpdate or onDateSet stores real strings.
     */
    private String beginDateFromSettingBarString = "-1", endDateFromSettingBarString = "-1";
    /**
     * Category index i here matches index i of the summed amounts, the colour table and the icon
     * id returned by getIconId(i).
     */
    private String[] mLabels = {"飲食", "交通", "治裝", "娛樂", "生活", "保養", "醫療", "文書", "繳費"};

    private ImageView mainBackgroundImageView;
    private FrameLayout parent;
    private LinearLayout dateSettingLinearLayout,
            chartSelectedEntryLinearLayout,
            linearLayoutBudgetShowDateMain,
            dateShowTextLayout;
    private ImageButton mImageButtonPreviousDate,
            mImageButtonNextDate,
            mImageButtonChartActionBarMask;
    private Button mChartAnalysisTabBarIncome,
            mChartAnalysisTabBarExpend,
            buttonSettingBarMonth,
            buttonSettingBarDay,
            buttonSettingBarWeek,
            buttonSettingBarCustom,
            buttonDateSetBeginDate,
            buttonDateSetEndDate;
    private TextView mTextViewBudgetBeginDate, mTextViewBudgetEndDate;
    private TextView chartSelectedEntryNameTextView, chartSelectedEntryMoneyTextView;
    private RelativeLayout relativeLayoutSettingBar;
    /**
     * Amount per category for the current range, read by position 0 to DATA_COUNT-1. A null value
     * makes getChartData return no bars.
     */
    private List<Float> userBudgetTypeIdSumMoney;

    private String mParam1, mParam2;

    /**
     * The two strings go into the argument Bundle so that onCreate can read them back, including
     * after the fragment is recreated.
     */
    public static ChartAnalysisExpendFragment newInstance(String param1, String param2) {
        ChartAnalysisExpendFragment fragment = new ChartAnalysisExpendFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ChartAnalysisExpendFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Needed so the options-menu callbacks below are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("圖表分析");
        View thisView = inflater.inflate(R.layout.fragment_chart_analysis_expense
                , container, false);

        // View lookup must come first, because listener() and init() use the fields that findView
        // fills.
        findView(thisView);
        listener();
        init();
        mChartAnalysisInit();

        // DatePickerDialog初始化
        GregorianCalendar calendar = new GregorianCalendar();
        // One dialog, opened at today's date, serves both the begin and end buttons; the dateSet
        // flags decide which one a picked date goes to.
        datePickerDialog = new DatePickerDialog(getActivity()
                , datePickerDialogOnDateSetClickListener
                , calendar.get(Calendar.YEAR)
                , calendar.get(Calendar.MONTH)
                , calendar.get(Calendar.DAY_OF_MONTH));

        return thisView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the first item of the options menu each time the menu is prepared, so the menu
        // must contain at least one item.
        menu.getItem(0).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chart_analysis_expend, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_bar_chart_analysis_setting) {
            // Each tap on the setting action flips the bar between open and closed.
            settingBarFlag = !settingBarFlag;
            customActionBarOverflow(settingBarFlag);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * None of the chart gesture callbacks does anything.
     */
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

    /**
     * Binds every view field from the inflated layout; all the other methods assume these fields
     * are set.
     */
    private void findView(View thisView) {
        mainBackgroundImageView = (ImageView) thisView
                .findViewById(R.id.imageView_main_background);
        parent = (FrameLayout) thisView.findViewById(R.id.parentLayout);
        mTextViewBudgetBeginDate = (TextView) thisView
                .findViewById(R.id.textView_budget_show_bar_begin_date);
        mTextViewBudgetEndDate = (TextView) thisView
                .findViewById(R.id.textView_budget_show_bar_end_date);
        linearLayoutBudgetShowDateMain = (LinearLayout) thisView
                .findViewById(R.id.linearLayout_budget_date_show_bar_main);
        relativeLayoutSettingBar = (RelativeLayout) thisView
                .findViewById(R.id.include_chart_action_bar);
        dateSettingLinearLayout = (LinearLayout) thisView
                .findViewById(R.id.relativeLayout_date_set_bar);
        mChartAnalysisTabBarIncome = (Button) thisView
                .findViewById(R.id.button_chart_analysis_tabbar_income);
        mChartAnalysisTabBarExpend = (Button) thisView
                .findViewById(R.id.button_chart_analysis_tabbar_expend);
        buttonSettingBarCustom = (Button) thisView
                .findViewById(R.id.button_chart_analysis_custom);
        buttonSettingBarDay = (Button) thisView
                .findViewById(R.id.button_chart_analysis_day);
        buttonSettingBarWeek = (Button) thisView
                .findViewById(R.id.button_chart_analysis_week);
        buttonSettingBarMonth = (Button) thisView
                .findViewById(R.id.button_chart_analysis_month);
        buttonDateSetBeginDate = (Button) thisView
                .findViewById(R.id.button_date_set_begin);
        buttonDateSetEndDate = (Button) thisView
                .findViewById(R.id.button_date_set_end);
        chartSelectedEntryNameTextView = (TextView) thisView
                .findViewById(R.id.textView_chart_analysis_highlight_show_name);
        chartSelectedEntryMoneyTextView = (TextView) thisView
                .findViewById(R.id.textView_chart_analysis_highlight_show_money);
        mImageButtonPreviousDate = (ImageButton) thisView
                .findViewById(R.id.imageButton_date_show_bar_previous_date);
        mImageButtonNextDate = (ImageButton) thisView
                .findViewById(R.id.imageButton_date_show_bar_next_date);
        mImageButtonChartActionBarMask = (ImageButton) thisView
                .findViewById(R.id.imageButton_chart_action_bar_mask);
        dateShowTextLayout = (LinearLayout) thisView
                .findViewById(R.id.linearLayout_date_show_bar_text_layout);
        chartSelectedEntryLinearLayout = (LinearLayout) thisView
                .findViewById(R.id.linearLayout_chart_analysis_selected_entry);
    }

    /**
     * Wires each button to its anonymous listener field, which is already set up when the fragment
     * object is constructed.
     */
    private void listener() {
        mChartAnalysisTabBarIncome
                .setOnClickListener(mChartAnalysisTabBarIncomeOnClickListener);
        buttonSettingBarCustom
                .setOnClickListener(buttonSettingBarCustomOnClickListener);
        buttonSettingBarDay
                .setOnClickListener(buttonSettingBarDayOnClickListener);
        buttonSettingBarMonth
                .setOnClickListener(buttonSettingBarMonthOnClickListener);
        buttonSettingBarWeek
                .setOnClickListener(buttonSettingBarWeekOnClickListener);
        buttonDateSetBeginDate
                .setOnClickListener(buttonDateSetBeginDateOnClickListener);
        buttonDateSetEndDate
                .setOnClickListener(buttonDateSetEndDateOnClickListener);
        mImageButtonPreviousDate
                .setOnClickListener(imageButtonPreviousDate);
        mImageButtonNextDate
                .setOnClickListener(imageButtonNextDate);
        mImageButtonChartActionBarMask
                .setOnClickListener(mImageButtonChartActionBarMaskOnClickListener);
        chartSelectedEntryLinearLayout
                .setOnClickListener(chartSelectedEntryLinearLayoutOnClickListener);
    }

    private void init() {
        mainBackgroundImageView.setImageBitmap(Utility
                .readBitMap(getActivity(),
                        R.drawable.shared_underlay_stveak_1152x1920));
        // The expense tab is set to 33dp high here, and the new params are applied after the first
        // data load.
        ViewGroup.LayoutParams params = mChartAnalysisTabBarExpend.getLayoutParams();
        params.height = (int) Utility.convertDpToPixel(33f, getActivity());
        // The first screen shows today in day mode, which loads data and draws the chart before
        // the mode fields are set.
        loadChartDataFromDate("date_unit_day", "date_mode_today");
        dateUnitFlag = "date_unit_day";
        settingBarId = "setting_bar_day";
        // settingBarId must already be set, because menuDateSettingBarInit switches on it and a
        // switch on a null String throws.
        menuDateSettingBarInit();
        mChartAnalysisTabBarExpend.setLayoutParams(params);
        mChartAnalysisTabBarIncome
                .setBackgroundResource(R.drawable.button_border_drak);
        // 主選單日期設定列
        relativeLayoutSettingBar.setVisibility(View.GONE);
        // 切換日期按鈕
        mImageButtonPreviousDate.setVisibility(View.VISIBLE);
        mImageButtonNextDate.setVisibility(View.VISIBLE);
        mImageButtonChartActionBarMask.setVisibility(View.GONE);
        chartSelectedEntryMoneyTextView.setText("");
        chartSelectedEntryNameTextView.setText("");
        dateShowTextLayout.setBackgroundResource(R.color.transparent);
        // Resets the offset so the first previous or next tap steps from today.
        currDate = 0;
    }

    private void mChartAnalysisInit() {
        // A new chart is built on every call and replaces whatever is in parent, so a redraw
        // always reflects the current userBudgetTypeIdSumMoney.
        BarChart mChart = new BarChart(getActivity());

        //no description text
        mChart.setDescription("");

        mChart.setOnChartGestureListener(this);

        // no grid background
        mChart.setDrawGridBackground(false);

        mChart.setDrawBarShadow(false);

        // The data is read from userBudgetTypeIdSumMoney at this point, so loadUserDate must run
        // before this method for the new range to show.
        mChart.setData(getBarData());

        mChart.getAxisRight().setEnabled(false);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // e.getXIndex() is the bar position 0 to 8, used to pick both the label and the
                // icon id. For example, tapping the fourth bar shows mLabels[3] and sets iconId to
                // "Expend104".
                if (e != null) {
                    String labelName = mLabels[e.getXIndex()] + " $ ";
                    chartSelectedEntryNameTextView.setText(labelName);
                    chartSelectedEntryMoneyTextView.setText(String.valueOf(e.getVal()));
                    iconId = getIconId(e.getXIndex());
                }
            }

            @Override
            public void onNothingSelected() {
                // Will be called when no value is selected.
                chartSelectedEntryMoneyTextView.setText("");
                // iconId is not reset here, so it still holds the last tapped bar's id after a
                // deselection.
                chartSelectedEntryNameTextView.setText("");
            }
        });

        XAxis xAxis = mChart.getXAxis();
        xAxis.setEnabled(true);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Removing the old children first keeps exactly one chart in the frame.
        parent.removeAllViews();
        parent.addView(mChart);
    }

    /**
     * Sets the begin and end dates on a new ItemDAO, then keeps the list it returns as the
     * per-category sums; the date strings are in the compact yyyyMMdd form made by
     * loadChartDataFromDate or onDateSet.
     */
    private void loadUserDate(String beginDate, String endDate) {
        if (userBudgetTypeIdSumMoney == null) {
            userBudgetTypeIdSumMoney = new ArrayList<Float>();
        } else {
            userBudgetTypeIdSumMoney.clear();
        }
        ItemDAO itemDAO = new ItemDAO(getActivity());
        itemDAO.setUserBudgetBeginDate(beginDate);
        itemDAO.setUserBudgetEndDate(endDate);
        userBudgetTypeIdSumMoney = itemDAO
                .getAmountSummaryByTypeInBudgetDuration();
    }

    /**
     * Wraps the entries in one data set with the fixed colours and a fully opaque orange
     * highlight, paired with the nine category labels for the x axis.
     */
    private BarData getBarData() {

        BarDataSet dataSetA = new BarDataSet(getChartData(), "支出統計");
        dataSetA.setColors(EXPEND_LABEL_COLORS);
        dataSetA.setHighLightAlpha(255);
        dataSetA.setHighLightColor(Color.rgb(248, 178, 45));

        List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSetA);

        return new BarData(getLabels(), dataSets);
    }

    /**
     * Builds one bar per category from the summed amounts. The list must hold at least DATA_COUNT
     * values, and a null list gives an empty chart.
     */
    private List<BarEntry> getChartData() {

        List<BarEntry> chartData = new ArrayList<BarEntry>();

        if (userBudgetTypeIdSumMoney != null) {
            // Entry i stands for category i, which keeps each bar aligned with the label and
            // colour at the same index.
            for (int i = 0; i < DATA_COUNT; i++) {
                chartData.add(new BarEntry(
                        new float[]{userBudgetTypeIdSumMoney.get(i)}, i));
            }
        }
        return chartData;
    }

    private List<String> getLabels() {

        List<String> chartLabels = new ArrayList<String>();
        // Takes the first DATA_COUNT labels so the axis has exactly as many labels as there are
        // bars.
        chartLabels.addAll(Arrays.asList(mLabels).subList(0, DATA_COUNT));

        return chartLabels;
    }

    /**
     * Gives the button matching id the selected colour and the other three the plain bar colour.
     * An unknown id changes nothing.
     */
    private void setButtonInSettingBar(int id) {
        switch (id) {
            case R.id.button_chart_analysis_custom:
                buttonSettingBarCustom
                        .setBackgroundResource(R.color.deatil_category_listview_item_select_color);
                buttonSettingBarDay
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                buttonSettingBarWeek
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                buttonSettingBarMonth
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                break;
            case R.id.button_chart_analysis_day:
                buttonSettingBarCustom
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                buttonSettingBarDay
                        .setBackgroundResource(R.color.deatil_category_listview_item_select_color);
                buttonSettingBarWeek
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                buttonSettingBarMonth
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                break;
            case R.id.button_chart_analysis_week:
                buttonSettingBarCustom
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                buttonSettingBarDay
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                buttonSettingBarWeek
                        .setBackgroundResource(R.color.deatil_category_listview_item_select_color);
                buttonSettingBarMonth
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                break;
            case R.id.button_chart_analysis_month:
                buttonSettingBarCustom
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                buttonSettingBarDay
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                buttonSettingBarWeek
                        .setBackgroundResource(R.color.actionbar_chart_analysis_background);
                buttonSettingBarMonth
                        .setBackgroundResource(R.color.deatil_category_listview_item_select_color);
                break;
            default:
                break;
        }
    }

    /**
     * Opening shows the bar and a mask button over the content, and blocks the custom begin and
     * end buttons so they can't be tapped under the bar. settingBarFlag is set here too, so calls
     * from elsewhere keep it in step with the toggle.
     */
    private void customActionBarOverflow(boolean flag) {
        if (flag) {
            relativeLayoutSettingBar.setVisibility(View.VISIBLE);
            mImageButtonChartActionBarMask.setVisibility(View.VISIBLE);
            buttonDateSetBeginDate.setClickable(false);
            buttonDateSetEndDate.setClickable(false);
            settingBarFlag = true;
        } else {
            // INVISIBLE hides the bar but keeps its space in the layout, while the other hiding
            // calls in this class use GONE.
            relativeLayoutSettingBar.setVisibility(View.INVISIBLE);
            mImageButtonChartActionBarMask.setVisibility(View.GONE);
            buttonDateSetBeginDate.setClickable(true);
            buttonDateSetEndDate.setClickable(true);
            settingBarFlag = false;
        }
    }

    // 轉換圖表後，圖示顯示的日期設定的畫面狀態
    private void chartAnalysisShowViewInit() {
        // Switches back to the read-only date display and closes the setting bar along with its
        // mask.
        linearLayoutBudgetShowDateMain.setVisibility(View.VISIBLE);
        dateSettingLinearLayout.setVisibility(View.GONE);
        relativeLayoutSettingBar.setVisibility(View.GONE);
        customActionBarOverflow(false);
    }

    // 圖表按日期模式(日模式，周模式，月模式)載入資料
    private void loadChartDataFromDate(String dateUnit, String dateMode) {

        // Null arguments fall back to today in day mode.
        if (dateUnit == null) {
            dateUnit = "date_unit_day";
        }
        if (dateMode == null) {
            dateMode = "date_mode_today";
        }

        String beginDate, endDate;
        // Produces the compact date the DAO receives, e.g. 20240305 for 5 March 2024.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyMMdd", Locale.US);
        Calendar calendarBegin = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();

        // today resets the offset; previous and next move it by one unit; any other mode leaves
        // currDate as it is.
        switch (dateMode) {
            case "date_mode_today":
                currDate = 0;
                break;
            case "date_mode_previous_day":
                currDate--;
                break;
            case "date_mode_next_day":
                currDate++;
                break;
        }

        switch (dateUnit) {
            case "date_unit_week":
                setButtonInSettingBar(buttonSettingBarWeek.getId());
                // Adding to DAY_OF_WEEK_IN_MONTH moves by whole weeks. Setting Sunday and Saturday
                // then picks the two ends of the shifted week; for example, currDate = -1 moves
                // both calendars back seven days first.
                calendarBegin.add(Calendar.DAY_OF_WEEK_IN_MONTH, currDate);
                calendarBegin.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                calendarEnd.add(Calendar.DAY_OF_WEEK_IN_MONTH, currDate);
                calendarEnd.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                break;
            case "date_unit_day":
                setButtonInSettingBar(buttonSettingBarDay.getId());
                calendarBegin.add(Calendar.DAY_OF_YEAR, currDate);
                // Both names now refer to one calendar, so begin and end format to the same day,
                // e.g. 20240305 for both.
                calendarEnd = calendarBegin;
                break;
            case "date_unit_month":
                setButtonInSettingBar(buttonSettingBarMonth.getId());
                // Shifts by currDate months, then pins the days to the first and last day of that
                // month. For example, from any day in March with currDate = -1, the range is the
                // 1st of February to the 28th, or to the 29th in a leap year.
                calendarBegin.add(Calendar.MONTH, currDate);
                calendarBegin.set(Calendar.DATE,
                        calendarBegin.getActualMinimum(Calendar.DAY_OF_MONTH));
                calendarEnd.add(Calendar.MONTH, currDate);
                calendarEnd.set(Calendar.DATE,
                        calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
        }

        // Both ends are formatted after all calendar changes, so the day-mode alias gives
        // identical strings.
        beginDate = sdf.format(calendarBegin.getTime());
        endDate = sdf.format(calendarEnd.getTime());

        // Loading, drawing and the date labels all happen through chartDateUpdate.
        chartDateUpdate(beginDate, endDate);
    }

    /**
     * Runs only when both dates are given: it loads the sums, redraws, and shows the dates in the
     * form Utility.getDateFormat returns. It also stores that form so menuDateSettingBarInit can
     * show it again later.
     */
    private void chartDateUpdate(String beginDate, String endDate) {
        if (beginDate != null && endDate != null) {
            loadUserDate(beginDate, endDate); // 載入區間日期資料
            mChartAnalysisInit();
            mTextViewBudgetBeginDate.setText(Utility.getDateFormat(beginDate));
            // Overwriting the "-1" marker here is what enables the text restore in
            // menuDateSettingBarInit.
            beginDateFromSettingBarString = Utility.getDateFormat(beginDate)
                    .toString();
            mTextViewBudgetEndDate.setText(Utility.getDateFormat(endDate));
            endDateFromSettingBarString = Utility.getDateFormat(endDate)
                    .toString();
            chartAnalysisShowViewInit();
        }
    }

    /**
     * Steps one unit back in the given unit. Because currDate keeps its value between calls, three
     * taps in week mode show the week three weeks before the current one.
     */
    private void datePrevious(String dateUnit) {
        loadChartDataFromDate(dateUnit, "date_mode_previous_day");
    }

    /**
     * Steps one unit forward; combined with datePrevious, currDate can go negative or positive
     * without limit.
     */
    private void dateNext(String dateUnit) {
        loadChartDataFromDate(dateUnit, "date_mode_next_day");
    }

    /**
     * Maps bar positions 0 to 8 to "Expend101" to "Expend109"; any other position gives "-1".
     */
    private String getIconId(int position) {
        String tmpIconId;
        switch (position) {
            case 0:
                tmpIconId = "Expend101";
                break;
            case 1:
                tmpIconId = "Expend102";
                break;
            case 2:
                tmpIconId = "Expend103";
                break;
            case 3:
                tmpIconId = "Expend104";
                break;
            case 4:
                tmpIconId = "Expend105";
                break;
            case 5:
                tmpIconId = "Expend106";
                break;
            case 6:
                tmpIconId = "Expend107";
                break;
            case 7:
                tmpIconId = "Expend108";
                break;
            case 8:
                tmpIconId = "Expend109";
                break;
            default:
                tmpIconId = "-1";
                break;
        }
        return tmpIconId;
    }

    /**
     * Highlights the button for settingBarId and shows either the fixed date display (day, week,
     * month) or the custom begin/end buttons.
     */
    private void menuDateSettingBarInit () {
        // 依選項設定上方日期顯示
        switch (settingBarId) {
            case "setting_bar_day":
                setButtonInSettingBar(buttonSettingBarDay.getId());
                linearLayoutBudgetShowDateMain.setVisibility(View.VISIBLE);
                dateSettingLinearLayout.setVisibility(View.GONE);
                // The stored strings are shown only after a range has been set, i.e. once neither
                // holds the "-1" marker.
                if (!beginDateFromSettingBarString.equals("-1") && !endDateFromSettingBarString.equals("-1")) {
                    mTextViewBudgetBeginDate.setText(beginDateFromSettingBarString);
                    mTextViewBudgetEndDate.setText(endDateFromSettingBarString);
                }
                break;
            case "setting_bar_week":
                setButtonInSettingBar(buttonSettingBarWeek.getId());
                linearLayoutBudgetShowDateMain.setVisibility(View.VISIBLE);
                dateSettingLinearLayout.setVisibility(View.GONE);
                if (!beginDateFromSettingBarString.equals("-1") && !endDateFromSettingBarString.equals("-1")) {
                    mTextViewBudgetBeginDate.setText(beginDateFromSettingBarString);
                    mTextViewBudgetEndDate.setText(endDateFromSettingBarString);
                }
                break;
            case "setting_bar_month":
                setButtonInSettingBar(buttonSettingBarMonth.getId());
                linearLayoutBudgetShowDateMain.setVisibility(View.VISIBLE);
                dateSettingLinearLayout.setVisibility(View.GONE);
                if (!beginDateFromSettingBarString.equals("-1") && !endDateFromSettingBarString.equals("-1")) {
                    mTextViewBudgetBeginDate.setText(beginDateFromSettingBarString);
                    mTextViewBudgetEndDate.setText(endDateFromSettingBarString);
                }
                break;
            case "setting_bar_custom":
                // 自訂日期，若有設定日期記錄則顯示於按鈕
                setButtonInSettingBar(buttonSettingBarCustom.getId());
                linearLayoutBudgetShowDateMain.setVisibility(View.GONE);
                dateSettingLinearLayout.setVisibility(View.VISIBLE);
                if (!beginDateFromSettingBarString.equals("-1") && !endDateFromSettingBarString.equals("-1")) {
                    buttonDateSetBeginDate.setText(beginDateFromSettingBarString);
                    buttonDateSetEndDate.setText(endDateFromSettingBarString);
                }
                break;
            // Any unknown settingBarId falls back to the custom layout and highlight, without
            // restoring any dates.
            default:
                linearLayoutBudgetShowDateMain.setVisibility(View.GONE);
                dateSettingLinearLayout.setVisibility(View.VISIBLE);
                setButtonInSettingBar(buttonSettingBarCustom.getId());
                break;
        }
    }

    /**
     * Swaps this fragment for the income chart in the activity's content container.
     */
    private View.OnClickListener mChartAnalysisTabBarIncomeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The host activity must be a BaseActivity, or this cast throws.
            int containerViewId = ((BaseActivity) getActivity())
                    .getContentFragmentView();
            ((BaseActivity) getActivity()).replaceFragment(containerViewId,
                    new ChartAnalysisIncomeFragment(),
                    ChartAnalysisIncomeFragment.FRAGMENT_TAG, null);
        }
    };

    /**
     * Enters custom mode: the chart is redrawn empty, the begin and end buttons go back to their
     * default prompts, and the display waits for two picked dates.
     */
    private View.OnClickListener buttonSettingBarCustomOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            setButtonInSettingBar(buttonSettingBarCustom.getId());
            // A null list makes getChartData return no bars, so the chart below draws empty until
            // both dates are picked.
            userBudgetTypeIdSumMoney = null;
            mChartAnalysisInit();
            buttonDateSetBeginDate.setText(getString(R.string.budget_start_date));
            buttonDateSetEndDate.setText(getString(R.string.budget_end_date));
            chartSelectedEntryNameTextView.setText("");
            chartSelectedEntryMoneyTextView.setText("");
            linearLayoutBudgetShowDateMain.setVisibility(View.GONE);
            dateSettingLinearLayout.setVisibility(View.VISIBLE);
            relativeLayoutSettingBar.setVisibility(View.GONE);
            // Both pick flags and the earlier range are cleared so the next picked date is routed
            // by whichever button is tapped next and checked only against this range.
            dateSetBeginDateFlag = false;
            dateSetEndDateFlag = false;
            beginDateFromSettingBarCustomString = null;
            customActionBarOverflow(false);
            // Switching to custom makes the detail row read its dates from the begin and end
            // buttons.
            settingBarId = "setting_bar_custom";
            currDate = 0;
        }
    };

    /**
     * Reloads today in day mode and records the unit so the previous and next buttons step by
     * days.
     */
    private View.OnClickListener buttonSettingBarDayOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadChartDataFromDate("date_unit_day", "date_mode_today");
            dateUnitFlag = "date_unit_day";
            settingBarId = "setting_bar_day";
        }
    };

    /**
     * Same as the day button but for the week containing today, with later steps by whole weeks.
     */
    private View.OnClickListener buttonSettingBarWeekOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadChartDataFromDate("date_unit_week", "date_mode_today");
            dateUnitFlag = "date_unit_week";
            settingBarId = "setting_bar_week";
        }
    };

    /**
     * Same as the day button but for the current calendar month, with later steps by whole months.
     */
    private View.OnClickListener buttonSettingBarMonthOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadChartDataFromDate("date_unit_month", "date_mode_today");
            dateUnitFlag = "date_unit_month";
            settingBarId = "setting_bar_month";
        }
    };

    /**
     * Marks the next picked date as the begin date and clears the end flag, so only one branch of
     * onDateSet runs.
     */
    private View.OnClickListener buttonDateSetBeginDateOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dateSetBeginDateFlag = true;
            dateSetEndDateFlag = false;
            datePickerDialog.show();
        }
    };

    /**
     * Marks the next picked date as the end date, so onDateSet checks it against the stored begin
     * date.
     */
    private View.OnClickListener buttonDateSetEndDateOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dateSetEndDateFlag = true;
            dateSetBeginDateFlag = false;
            datePickerDialog.show();
        }
    };

    /**
     * Uses dateUnitFlag so the step size follows the last chosen day, week or month button.
     */
    private View.OnClickListener imageButtonPreviousDate = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            datePrevious(dateUnitFlag);
        }
    };

    /**
     * Moves one unit forward in the current unit, the mirror of the previous-date button.
     */
    private View.OnClickListener imageButtonNextDate = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dateNext(dateUnitFlag);
        }
    };

    /**
     * Routes each picked date to the begin or end button according to the flags, and reloads the
     * chart once both buttons show real dates.
     */
    private DatePickerDialog.OnDateSetListener datePickerDialogOnDateSetClickListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String yearString = String.valueOf(year);
            // DatePicker months start at 0, so one is added; for example, March arrives as 2 and
            // becomes "3".
            String monthString = String.valueOf(monthOfYear + 1);
            String dayString = String.valueOf(dayOfMonth);

            // Padding to two digits keeps the compact string eight digits long, so its numeric
            // order matches date order; 5 March becomes "03" and "05".
            if (monthString.length() == 1) {
                monthString = "0" + monthString;
            }

            if (dayString.length() == 1) {
                dayString = "0" + dayString;
            }

            // The display form, e.g. "2024 / 03 / 05". The detail row later splits on " / " to
            // turn it back into "20240305".
            String date = yearString + " / " + monthString + " / " + dayString;

            // Only the end date is checked against the other date; a begin date is accepted as
            // picked.
            if (dateSetBeginDateFlag) {
                buttonDateSetBeginDate.setText(date);
                beginDateFromSettingBarString = date;
                // The compact form, e.g. "20240305", is what loadUserDate and the end-date check
                // use.
                beginDateFromSettingBarCustomString = yearString + monthString
                        + dayString;
                dateSetBeginDateFlag = false;
            }

            // A rejected end date leaves this flag set and the button text unchanged, until a
            // button is tapped again.
            if (dateSetEndDateFlag) {
                // 比較結束與開始日期
                endDateFromSettingBarCustomString = yearString + monthString
                        + dayString;

                // Compares the dates as integers, e.g. an end date of 20240301 against a begin
                // date of 20240315 shows the toast and keeps the old text. With no begin date
                // stored, any end date is accepted.
                if (beginDateFromSettingBarCustomString != null
                        && Integer.valueOf(endDateFromSettingBarCustomString) < Integer
                        .valueOf(beginDateFromSettingBarCustomString)) {
                    // 結束日期小於開始日期的狀態，提示錯誤
                    Toast.makeText(view.getContext(), "結束日期需大於開始日期",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Setting the text here is what lets the reload check below see a real end
                    // date.
                    buttonDateSetEndDate.setText(date);
                    endDateFromSettingBarString = date;
                    dateSetEndDateFlag = false;
                }
            }

            // Reloads only when neither button still shows its default prompt, so picking only one
            // date leaves the chart as it is.
            if (!buttonDateSetBeginDate.getText().equals(
                    getString(R.string.budget_start_date))
                    && !buttonDateSetEndDate.getText().equals(
                    getString(R.string.budget_end_date))) {
                // 開始與結束鈕上文字都有變動
                loadUserDate(beginDateFromSettingBarCustomString,
                        endDateFromSettingBarCustomString);
                mChartAnalysisInit();
            }
        }
    };

    /**
     * The mask covers the screen while the setting bar is open; tapping it closes the bar.
     */
    private View.OnClickListener mImageButtonChartActionBarMaskOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            customActionBarOverflow(false);
        }
    };

    /**
     * Opens the detail fragment for the tapped bar, passing the range, the amount shown and iconId
     * in the arguments.
     */
    private View.OnClickListener chartSelectedEntryLinearLayoutOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int containerViewId = ((BaseActivity) getActivity())
                    .getContentFragmentView();
            ChartAnalysisSelectedEntryFragment chartAnalysisSelectedEntryFragment = new ChartAnalysisSelectedEntryFragment();

            String beginDateString;
            String endDateString;
            String[] tmpBeginDate;
            String[] tmpEndDate;

            // In custom mode the dates come from the begin and end buttons; otherwise they come
            // from the fixed date display.
            if (settingBarId.equals("setting_bar_custom")) {
                tmpBeginDate = buttonDateSetBeginDate.getText().toString().split(" / ");
                tmpEndDate = buttonDateSetEndDate.getText().toString().split(" / ");
            } else {
                tmpBeginDate = mTextViewBudgetBeginDate.getText().toString().split(" / ");
                tmpEndDate = mTextViewBudgetEndDate.getText().toString().split(" / ");
            }

            // Joining the pieces drops the " / " separators, so "2024 / 03 / 05" becomes
            // "20240305". Text without the separator passes through unchanged.
            StringBuilder strBuilderBeginDate = new StringBuilder();
            for (String aTmpBeginDate : tmpBeginDate) {
                strBuilderBeginDate.append(aTmpBeginDate);
            }
            beginDateString = strBuilderBeginDate.toString();

            StringBuilder strBuilderEndDate = new StringBuilder();
            for (String aTmpEndDate : tmpEndDate) {
                strBuilderEndDate.append(aTmpEndDate);
            }
            endDateString = strBuilderEndDate.toString();

            Bundle bundle = new Bundle();
            bundle.putString("select_date_begin", beginDateString);
            bundle.putString("select_date_end", endDateString);
            // The amount is the text shown for the last tapped bar, which is empty if nothing is
            // selected.
            bundle.putString("total_money", chartSelectedEntryMoneyTextView
                    .getText().toString());
            // iconId is null if no bar has been tapped since the fragment was created, and it
            // keeps the last bar's id after a deselection.
            bundle.putString("icon_id", iconId);
            chartAnalysisSelectedEntryFragment.setArguments(bundle);

            ((BaseActivity) getActivity()).replaceFragment(containerViewId,
                    chartAnalysisSelectedEntryFragment,
                    ChartAnalysisSelectedEntryFragment.FRAGMENT_TAG, null);
        }
    };

    /**
     * Declares no methods, and nothing in this class refers to it.
     */
    public interface OnFragmentInteractionListener {
    }

}
