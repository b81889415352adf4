/*
 * Tests the record summary, budget, chart analysis and services screens of MainActivity under
 * Robolectric, with records written straight into SQLite through ItemDAO before the screen is
 * built. Each test first calls home(), which builds a fresh MainActivity into the shared main
 * field; every private helper reads that field, so home() must come before any click, view or text
 * call. Screens are reached through the app's own routes: drawer item clicks, view clicks, taps on
 * the calendar GridView, DatePickerDialog picks and touch events dispatched to the chart. Results
 * are read back from view texts, the "UserInfoBudget" SharedPreferences and the shadow's queue of
 * started intents.
 */
package com.dorrirel.cloudmoney;

import static com.dorrirel.cloudmoney.Screens.clickPositive;
import static com.dorrirel.cloudmoney.Screens.day;
import static com.dorrirel.cloudmoney.Screens.dialogMessage;
import static com.dorrirel.cloudmoney.Screens.format;
import static com.dorrirel.cloudmoney.Screens.idle;
import static com.dorrirel.cloudmoney.Screens.shownFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.cloudmoney.activities.AddExpendActivity;
import com.dorrirel.cloudmoney.activities.ExpendListActivity;
import com.dorrirel.cloudmoney.activities.IncomeListActivity;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.adapters.RecordSummaryViewPagerAdapter;
import com.dorrirel.cloudmoney.calendar.CalendarAdapter;
import com.dorrirel.cloudmoney.fragments.BudgetSetFragment;
import com.dorrirel.cloudmoney.fragments.ChartAnalysisExpendFragment;
import com.dorrirel.cloudmoney.fragments.ChartAnalysisIncomeFragment;
import com.dorrirel.cloudmoney.fragments.ChartAnalysisSelectedEntryFragment;
import com.dorrirel.cloudmoney.fragments.RecordSummaryFragment;
import com.dorrirel.cloudmoney.fragments.SettingsPageServicesFragment;
import com.dorrirel.cloudmoney.scanner.ZBarScannerActivity;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Record summary, budget, chart analysis and services screens (issue 6), each opened from the home
 * screen as the app opens it, on records put in SQLite through ItemDAO.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SummaryChartTest {

    /**
     * Positions in the drawer list passed to open(); the tests assert that position 2 shows
     * ChartAnalysisExpendFragment and position 4 shows SettingsPageServicesFragment.
     */
    private static final int DRAWER_CHARTS = 2, DRAWER_SERVICES = 4;

    /**
     * The activity under test, replaced by each home() call; view(), text(), open() and next() all
     * read it.
     */
    private MainActivity main;

    @Test
    public void recordSummaryShowsTheTappedDayAndOpensItsListsAndThePanelButtons() {
        // other is another day of the current month: day 15, or day 14 when today is the 15th, so
        // it never equals today and stays in the month the calendar shows.
        String today = day(0), other = today.substring(0, 6) + (today.endsWith("15") ? "14" : "15");
        record(today, "Expend101", "午餐", "120");
        record(other, "Expend102", "車票", "80");
        record(other, "Income101", "薪水", "500");
        home();
        click(R.id.imgBtn_startActivity);
        assertTrue(shownFragment(main) instanceof RecordSummaryFragment);
        ViewPager pager = view(R.id.viewPager_record_summary);
        // Page 0 of the summary pager shows expenses and page 1 income; before any tap the pager
        // shows today, whose only expense is 120.
        assertEquals("120", pageText(pager, 0, R.id.record_summary_txt_total_cost));
        assertEquals("已消費", pageText(pager, 0, R.id.expend_or_income_textview));

        tapDay(other);
        // substring(6) keeps the dd part of yyyyMMdd, the form the day label uses.
        assertEquals(other.substring(6), pageText(pager, 0, R.id.record_summary_txt_day));
        assertEquals("80", pageText(pager, 0, R.id.record_summary_txt_total_cost));
        assertEquals("500", pageText(pager, 1, R.id.record_summary_txt_total_cost));
        // A record added after the pager was filled only counts after reload(), which makes the
        // expense total 80 + 20 = 100.
        record(other, "Expend103", "外套", "20");
        ((RecordSummaryViewPagerAdapter) pager.getAdapter()).reload();
        idle();
        assertEquals("100", pageText(pager, 0, R.id.record_summary_txt_total_cost));
        // The pages are found by their tags 0 and 1; clicking one starts the expense or income
        // list with the tapped day in the select_date extra.
        pager.findViewWithTag(0).performClick();
        Intent list = next(ExpendListActivity.class);
        assertEquals(other, list.getStringExtra("select_date"));
        pager.findViewWithTag(1).performClick();
        assertEquals(other, next(IncomeListActivity.class).getStringExtra("select_date"));

        // include5 is the overflow panel, hidden until the overflow icon is clicked; Screens.click
        // looks the icon up in the activity directly instead of through view().
        View panel = view(R.id.include5);
        assertEquals(View.GONE, panel.getVisibility());
        Screens.click(main, R.id.action_bar_overflow_icon);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.imageButton_action_bar_overflow_camera);
        next(ZBarScannerActivity.class);
        // Starting the scanner hides the panel again, so the icon is clicked a second time before
        // the add-expense button.
        assertEquals(View.GONE, panel.getVisibility());
        Screens.click(main, R.id.action_bar_overflow_icon);
        click(R.id.imageButton_action_bar_overflow_add_expend);
        next(AddExpendActivity.class);
    }

    @Test
    public void budgetDatesArePickedOnItsCalendarAnEmptyAmountIsRefusedAndTheTypedOneSaved() {
        // first is day 01 of this month and last its final day from getActualMaximum, which is 28
        // to 31 and so always two digits.
        String first = day(0).substring(0, 6) + "01";
        String last = first.substring(0, 6) + Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        home();
        // The budget date bar on home opens BudgetSetFragment, whose calendar takes the begin date
        // on the first tap and the end date on the second.
        click(R.id.linearLayout_budget_date_show_bar_main);
        assertTrue(shownFragment(main) instanceof BudgetSetFragment);
        tapDay(first);
        tapDay(last);
        // The date buttons show yyyy/MM/dd; once both dates are set the number keyboard is shown.
        assertEquals(slashed(first), text(R.id.button_budget_begin_date));
        assertEquals(slashed(last), text(R.id.button_budget_end_date));
        assertEquals(View.VISIBLE, view(R.id.include_keyboard_budget_number).getVisibility());

        // Saving with no amount typed shows the refusal dialog and writes no BudgetMoney key.
        click(R.id.button_keyboard_budget_save);
        assertEquals("預算禁止為空白", dialogMessage());
        assertFalse(budget().contains("BudgetMoney"));

        // The keys 5, 0, point, 5 build 50.5, which is stored and shown as that string.
        for (int key : new int[]{R.id.keyboard_button_num5, R.id.keyboard_button_num0,
                R.id.keyboard_button_decimal_point, R.id.keyboard_button_num5}) {
            click(key);
        }
        click(R.id.button_keyboard_budget_save);
        assertEquals(first, budget().getString("BudgetBeginDate", null));
        assertEquals(last, budget().getString("BudgetEndDate", null));
        assertEquals("50.5", budget().getString("BudgetMoney", null));
        assertEquals("50.5", text(R.id.textView_budget_money_show));
        assertEquals(View.GONE, view(R.id.include_keyboard_budget_number).getVisibility());

        // Back pops the budget fragment, leaving home, which shows the saved amount and the begin
        // date in yyyy / MM / dd form.
        main.onBackPressed();
        idle();
        assertNull(shownFragment(main));
        assertEquals("50.5", text(R.id.textView_index_show_budget_money));
        assertEquals(spaced(first), text(R.id.textView_budget_show_bar_begin_date));
    }

    @Test
    public void budgetWithOnlyAnEndDateIsNotSavedAndHomeStillShowsNoBudget() {
        home();
        click(R.id.linearLayout_budget_date_show_bar_main);
        // Only the end button is pressed before the calendar tap, so the begin date is never set.
        click(R.id.button_budget_end_date);
        tapDay(day(0));
        click(R.id.relative_layout_btn_set_budget_money);
        click(R.id.keyboard_button_num5);
        click(R.id.button_keyboard_budget_save);
        // After the save the begin button still shows its placeholder string.
        assertEquals(main.getString(R.string.budget_start_date), text(R.id.button_budget_begin_date));
        // the end date alone is kept as the calendar picks it; the save stores nothing
        assertFalse(budget().contains("BudgetBeginDate") || budget().contains("BudgetMoney"));

        // A second home() builds a new MainActivity over the same preferences, so what it shows
        // comes only from what the save stored.
        home();
        assertEquals(main.getString(R.string.budget_start_date), text(R.id.textView_budget_show_bar_begin_date));
        assertEquals("已消費", text(R.id.textView_index_show_msg_title));
    }

    @Test
    public void budgetClearEmptiesItAfterItsConfirmDialogAndHomeThenShowsNoBudget() {
        // The budget is written into the preferences and committed before home() so the new
        // activity reads it at start; last lies 40 days ahead.
        String first = day(0).substring(0, 6) + "01", last = day(40);
        budget().edit().putString("BudgetBeginDate", first).putString("BudgetEndDate", last)
                .putString("BudgetMoney", "3000").commit();
        home();
        assertEquals("3000", text(R.id.textView_index_show_budget_money));
        click(R.id.linearLayout_budget_date_show_bar_main);
        assertEquals(slashed(first), text(R.id.button_budget_begin_date));
        assertEquals("3000", text(R.id.textView_budget_money_show));

        // The clean item sits in the action bar; its confirm dialog must be accepted before
        // anything is cleared.
        Screens.click(main, R.id.action_bar_menu_budget_set_clean);
        assertEquals("是否清除預算設定", dialogMessage());
        clickPositive();
        // The positive button removes every key, and the budget screen falls back to the
        // placeholder date and an amount of 0.
        assertTrue(budget().getAll().isEmpty());
        assertEquals(main.getString(R.string.budget_start_date), text(R.id.button_budget_begin_date));
        assertEquals("0", text(R.id.textView_budget_money_show));

        main.onBackPressed();
        idle();
        assertEquals(main.getString(R.string.budget_start_date), text(R.id.textView_budget_show_bar_begin_date));
        assertEquals("已消費", text(R.id.textView_index_show_msg_title));
    }

    @Test
    public void expenseChartTotalsEachCategoryForTheDayWeekAndMonthAndMovesThePeriod() {
        // lastMonth is day 01 of the previous month: the month is moved back first, then the day
        // set to 1.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 1);
        String lastMonth = format(c);
        // Per the assertions, Expend101 lands in bar 0, Expend103 in bar 2, Expend105 in bar 4 and
        // Expend109 in bar 8 of 9; the two details of one record add up, 100 + 50 = 150.
        record(day(0), "Expend101", "午餐", "100", "晚餐", "50");
        record(day(0), "Expend109", "電費", "30");
        record(day(-1), "Expend103", "外套", "40");
        record(lastMonth, "Expend105", "洗衣", "70");
        home();
        // Charts open in day mode on today, so only today's records count at first.
        assertTrue(open(DRAWER_CHARTS) instanceof ChartAnalysisExpendFragment);
        assertEquals(spaced(day(0)), text(R.id.textView_budget_show_bar_begin_date));
        assertSelected(0, 9, "飲食 $ ", "150.0");
        assertSelected(8, 9, "繳費 $ ", "30.0");
        assertSelected(2, 9, "治裝 $ ", "0.0");
        // x = 0.5 / 9 * 2 = 1/9, the edge between bar 0 and bar 1, and the test expects both
        // highlight texts empty.
        tap(0.5f / 9 * 2, 0.5f); // between the first two bars
        assertEquals("", text(R.id.textView_chart_analysis_highlight_show_name));
        assertEquals("", text(R.id.textView_chart_analysis_highlight_show_money));

        // Previous moves one day back, where yesterday's 40 fills bar 2; next returns to today.
        click(R.id.imageButton_date_show_bar_previous_date);
        assertEquals(spaced(day(-1)), text(R.id.textView_budget_show_bar_end_date));
        assertSelected(2, 9, "治裝 $ ", "40.0");
        click(R.id.imageButton_date_show_bar_next_date);
        assertEquals(spaced(day(0)), text(R.id.textView_budget_show_bar_end_date));

        c = Calendar.getInstance();
        // DAY_OF_WEEK counts from SUNDAY = 1, so moving back DAY_OF_WEEK - 1 days reaches this
        // week's Sunday; a Wednesday (4) moves back 3 days.
        c.add(Calendar.DAY_OF_YEAR, 1 - c.get(Calendar.DAY_OF_WEEK));
        Screens.click(main, R.id.action_bar_chart_analysis_setting);
        // The settings icon shows include_chart_action_bar with the mode buttons; choosing month
        // hides it again.
        assertEquals(View.VISIBLE, view(R.id.include_chart_action_bar).getVisibility());
        click(R.id.button_chart_analysis_week);
        assertEquals(spaced(format(c)), text(R.id.textView_budget_show_bar_begin_date));
        // Week mode is expected to end six days after its Sunday, on Saturday.
        c.add(Calendar.DAY_OF_YEAR, 6);
        assertEquals(spaced(format(c)), text(R.id.textView_budget_show_bar_end_date));

        Screens.click(main, R.id.action_bar_chart_analysis_setting);
        click(R.id.button_chart_analysis_month);
        assertTrue(view(R.id.include_chart_action_bar).getVisibility() != View.VISIBLE);
        // Month mode starts on day 01 and still totals today's 150 in bar 0.
        assertEquals(spaced(day(0).substring(0, 6) + "01"), text(R.id.textView_budget_show_bar_begin_date));
        assertSelected(0, 9, "飲食 $ ", "150.0");
        click(R.id.imageButton_date_show_bar_previous_date);
        // One step back shows last month, where only the 70 record counts, so bar 4 holds 70 and
        // bar 0 holds 0.
        assertEquals(spaced(lastMonth), text(R.id.textView_budget_show_bar_begin_date));
        assertSelected(4, 9, "生活 $ ", "70.0");
        assertSelected(0, 9, "飲食 $ ", "0.0");
    }

    @Test
    public void customRangeRefusesAnEarlierEndAndTheSelectedBarOpensThatCategorysEntries() {
        record(day(-1), "Expend101", "早餐", "60");
        record(day(0), "Expend101", "午餐", "100");
        record(day(0), "Expend102", "公車", "15");
        // The 999 record on day -5 lies outside the range picked below, so bar 0 ends at 60 + 100
        // = 160; the Expend102 amount goes to another bar.
        record(day(-5), "Expend101", "宵夜", "999");
        home();
        open(DRAWER_CHARTS);
        Screens.click(main, R.id.action_bar_chart_analysis_setting);
        click(R.id.button_chart_analysis_custom);
        assertEquals(View.VISIBLE, view(R.id.relativeLayout_date_set_bar).getVisibility());
        pick(R.id.button_date_set_begin, day(-1));
        // An end of day -2 before the begin of day -1 is refused with a toast, and the end button
        // keeps its placeholder.
        pick(R.id.button_date_set_end, day(-2));
        assertEquals("結束日期需大於開始日期", ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.budget_end_date), text(R.id.button_date_set_end));
        pick(R.id.button_date_set_begin, day(-2));      // after a refused end, a begin pick sets the begin only
        assertEquals(main.getString(R.string.budget_end_date), text(R.id.button_date_set_end));
        // The range is now day -2 to today.
        pick(R.id.button_date_set_end, day(0));
        assertSelected(0, 9, "飲食 $ ", "160.0");

        // The highlight strip opens the entries of the selected bar: its name, its total with a "
        // $ " prefix and the count 2 of the two matching details.
        click(R.id.linearLayout_chart_analysis_selected_entry);
        assertTrue(shownFragment(main) instanceof ChartAnalysisSelectedEntryFragment);
        assertEquals("飲食", text(R.id.textView_chart_analysis_highlight_show_name));
        assertEquals(" $ 160.0", text(R.id.textView_chart_analysis_highlight_show_money));
        assertEquals("2", text(R.id.textView_chart_analysis_selected_entry_total));
        ListView rows = view(R.id.listView_chart_analysis_selected_entry_data);
        // Row 0 is built straight from the adapter, and its first entry is the earlier, day -1
        // one.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(slashed(day(-1)), Screens.text(row, R.id.textView_chart_analysis_selected_entry_item_adapter_date));
        assertEquals("早餐", Screens.text(row, R.id.textView_chart_analysis_selected_entry_item_adapter_name));
        assertEquals("60", Screens.text(row, R.id.textView_chart_analysis_selected_entry_item_adapter_money));
    }

    @Test
    public void incomeTabChartsIncomeByCategoryAndItsBarOpensTheEntries() {
        // Per the assertions the income chart has 4 bars, Income101 in bar 0 and Income102 in bar
        // 1; the 66 record only counts after moving one day ahead.
        record(day(0), "Income101", "薪水", "500");
        record(day(0), "Income102", "獎金", "200");
        record(day(1), "Income102", "紅包", "66");
        record(day(0), "Expend101", "午餐", "100");
        home();
        open(DRAWER_CHARTS);
        // The charts open on the expense tab, where today's 100 fills bar 0.
        assertSelected(0, 9, "飲食 $ ", "100.0");
        click(R.id.button_chart_analysis_tabbar_income);
        assertTrue(shownFragment(main) instanceof ChartAnalysisIncomeFragment);
        assertSelected(1, 4, "獎金 $ ", "200.0");
        click(R.id.imageButton_date_show_bar_next_date);
        assertSelected(1, 4, "獎金 $ ", "66.0");
        click(R.id.imageButton_date_show_bar_previous_date);
        // The bar's name is the category's, not the detail name typed with the record.
        assertSelected(0, 4, "薪資 $ ", "500.0");

        click(R.id.linearLayout_chart_analysis_selected_entry);
        assertTrue(shownFragment(main) instanceof ChartAnalysisSelectedEntryFragment);
        assertEquals("薪資", text(R.id.textView_chart_analysis_highlight_show_name));
        assertEquals("1", text(R.id.textView_chart_analysis_selected_entry_total));
        // Back leaves the entries fragment for the income chart, where the settings icon is
        // clicked again.
        main.onBackPressed();
        idle();
        Screens.click(main, R.id.action_bar_chart_analysis_setting);
        click(R.id.button_chart_analysis_custom);
        click(R.id.button_date_set_begin);
        ShadowDialog.getLatestDialog().cancel();        // the end pick below must not set the begin too
        pick(R.id.button_date_set_end, day(1));
        // The begin picker was cancelled, so the end pick leaves the begin button at its
        // placeholder.
        assertEquals(main.getString(R.string.budget_start_date), text(R.id.button_date_set_begin));
        click(R.id.button_chart_analysis_tabbar_expend);
        assertTrue(shownFragment(main) instanceof ChartAnalysisExpendFragment);
    }

    @Test
    public void servicesPageShowsTheVersionTogglesAboutAndOpensShareFanPageAndMail() {
        home();
        assertTrue(open(DRAWER_SERVICES) instanceof SettingsPageServicesFragment);
        // The same version label is expected on the services button and inside the about panel,
        // which a click on the panel hides.
        assertEquals("版本號 1.0", text(R.id.button_setting_services_version_code));
        click(R.id.button_setting_services_call_us);
        assertEquals(View.VISIBLE, view(R.id.relative_layout_about_us).getVisibility());
        assertEquals("版本號 1.0", text(R.id.textView_about_as_version_code));
        click(R.id.relative_layout_about_us);
        assertEquals(View.GONE, view(R.id.relative_layout_about_us).getVisibility());

        // Share starts a chooser wrapping an ACTION_SEND intent with the greeting text in
        // EXTRA_TEXT.
        click(R.id.button_setting_services_share_friend);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("歡迎使用雲端記帳", share.getStringExtra(Intent.EXTRA_TEXT));

        // The fan page button starts ACTION_VIEW on a web address, the mail button ACTION_SENDTO
        // on a mailto address with a subject.
        click(R.id.button_setting_services_fb_cloud);
        Intent fan = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fan.getAction());
        assertEquals("https://www.facebook.com/ExamplePage", fan.getDataString());

        click(R.id.button_setting_services_sept_email);
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertEquals("使用者建議", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    // ---- helpers: the app's own routes (home buttons, drawer, menu, taps) ----

    private void home() {
        // setup() takes the activity through create, start and resume before the test touches it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clearing the queue means later reads of started intents see only the ones the test's own
        // clicks start.
        shadowOf(main).clearNextStartedActivities(); // the introduction for a user not logged in
    }

    private Fragment open(int drawerPosition) {
        // performItemClick on the drawer's shadow runs its item click listener as a tap would.
        shadowOf((ListView) view(R.id.list_slidermenu)).performItemClick(drawerPosition);
        idle();
        return shownFragment(main);
    }

    /**
     * Looking up through view() means an id found in both the fragment and home resolves to the
     * fragment's view.
     */
    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void tapDay(String yyyyMMdd) {
        GridView grid = view(R.id.gridview);
        // CalendarAdapter.dayString holds the grid's days as yyyy-MM-dd, so the date is reshaped
        // and its index taken as the adapter position; the day must be in the month the grid
        // shows.
        int position = CalendarAdapter.dayString.indexOf(
                yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6));
        // GridView children cover only the visible rows, so the child index is the position minus
        // the first visible position.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        idle();
    }

    /** Taps the chart at a fraction of its width and height. */
    private void tap(float x, float y) {
        // The chart is the first child of parentLayout, and the tap fractions are taken of its
        // measured size.
        View chart = ((FrameLayout) view(R.id.parentLayout)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A DOWN then an UP at the same time and point make a tap rather than a drag.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            chart.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    chart.getWidth() * x, chart.getHeight() * y, 0));
        }
        idle();
    }

    private void assertSelected(int bar, int bars, String name, String money) {
        // The tap goes to the centre of the bar, (bar + 0.5) / bars of the width; bar 8 of 9 gives
        // 8.5 / 9, about 0.944.
        tap((bar + 0.5f) / bars, 0.5f);
        assertEquals(name, text(R.id.textView_chart_analysis_highlight_show_name));
        assertEquals(money, text(R.id.textView_chart_analysis_highlight_show_money));
    }

    private void pick(int button, String yyyyMMdd) {
        click(button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so the yyyyMMdd month is lowered by one, 12
        // becoming 11.
        dialog.updateDate(Integer.parseInt(yyyyMMdd.substring(0, 4)),
                Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1, Integer.parseInt(yyyyMMdd.substring(6)));
        // The date only applies when the positive button is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private Intent next(Class<?> activity) {
        // getNextStartedActivity takes the oldest unread start, so next() calls must follow the
        // order of the starts.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A view of the shown screen: the fragment's (home shares some ids with it), else home's. */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        Fragment shown = shownFragment(main);
        // The fragment's view is searched first; when it lacks the id the lookup falls back to the
        // whole activity.
        View found = shown == null ? null : shown.getView().findViewById(id);
        return (T) (found != null ? found : main.findViewById(id));
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String pageText(ViewPager pager, int page, int id) {
        return Screens.text(pager.findViewWithTag(page), id);
    }

    private static SharedPreferences budget() {
        // Mode 0 is MODE_PRIVATE; the tests read and write the same file the budget screens use.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfoBudget", 0);
    }

    /** One record of the given date and type with its detail rows (name, money, name, money ...). */
    private static void record(String date, String typeId, String... namesAndMoney) {
        ItemDAO dao = new ItemDAO(RuntimeEnvironment.getApplication());
        // The main record's id links each detail row; detail arguments are read two at a time,
        // name then money.
        long id = dao.insertMainRecord(new Item(date, typeId, 0)).getMainRecordID();
        for (int i = 0; i < namesAndMoney.length; i += 2) {
            Item detail = new Item();
            detail.setRecordDetailID(id);
            detail.setItemName(namesAndMoney[i]);
            detail.setItemMoney(namesAndMoney[i + 1]);
            dao.insertRecordDetail(detail);
        }
    }

    private static String slashed(String d) {
        // yyyyMMdd to yyyy/MM/dd, the form of the date buttons.
        return d.substring(0, 4) + "/" + d.substring(4, 6) + "/" + d.substring(6);
    }

    private static String spaced(String d) {
        // yyyyMMdd to yyyy / MM / dd, the form of the date show bars.
        return d.substring(0, 4) + " / " + d.substring(4, 6) + " / " + d.substring(6);
    }
}
