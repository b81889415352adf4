/*
 * Exercises MainActivity under Robolectric: each test seeds SQLite records through put and budget
 * preferences through budget, starts the home, and checks its figures, view visibility, wave
 * level, buttons, drawer and fragment back stack. startHome drives the activity to resumed and
 * removes the intro launch it records, which tests need before checking other launches. Order
 * matters: data is written before the activity reads it on resume, and fragment changes are
 * checked only after idle lets pending transactions run.
 */
package com.dorrirel.cloudmoney;

import static com.dorrirel.cloudmoney.Screens.click;
import static com.dorrirel.cloudmoney.Screens.day;
import static com.dorrirel.cloudmoney.Screens.format;
import static com.dorrirel.cloudmoney.Screens.idle;
import static com.dorrirel.cloudmoney.Screens.put;
import static com.dorrirel.cloudmoney.Screens.shown;
import static com.dorrirel.cloudmoney.Screens.shownFragment;
import static com.dorrirel.cloudmoney.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import com.dorrirel.cloudmoney.activities.AddExpendActivity;
import com.dorrirel.cloudmoney.activities.InvoiceImportActivity;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.activities.ProductShowActivity;
import com.dorrirel.cloudmoney.fragments.BudgetSetFragment;
import com.dorrirel.cloudmoney.fragments.ChartAnalysisExpendFragment;
import com.dorrirel.cloudmoney.fragments.RecordSummaryFragment;
import com.dorrirel.cloudmoney.fragments.SettingsPageServicesFragment;
import com.dorrirel.cloudmoney.scanner.ZBarScannerActivity;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.views.WaveView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The home screen (issue 3): its figures from SQLite with and without a budget, its buttons, its
 * drawer, and back from a fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private void budget(String begin, String end, String money) {
        // commit writes synchronously, so the values are in place before the activity next reads
        // them.
        app.getSharedPreferences("UserInfoBudget", Context.MODE_PRIVATE).edit()
                .putString("BudgetBeginDate", begin).putString("BudgetEndDate", end)
                .putString("BudgetMoney", money).commit();
    }

    /** MainActivity as the app starts it; the intro it opens on top (not logged in) is taken off. */
    private ActivityController<MainActivity> startHome() {
        // setup runs create, start and resume; reading the next started activity removes the intro
        // from the queue, so later getNextStartedActivity calls see only launches made by clicks.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent intro = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ProductShowActivity.class.getName(), intro.getComponent().getClassName());
        return controller;
    }

    private static float wave(MainActivity home) {
        // Reads the private ratio by reflection, since WaveView has no getter.
        return ReflectionHelpers.getField((WaveView) home.findViewById(R.id.wave), "waterLevelRatio");
    }

    @Test
    public void withoutBudgetShowsTodayAndMonthSpending() {
        String today = day(0);
        // Another date in the same month that is not today: the 1st, or the 2nd when today is the
        // 1st.
        String otherDayThisMonth = today.substring(0, 6) + (today.endsWith("01") ? "02" : "01");
        put(today, "Expend101", "x", "100");
        put(today, "Expend109", "x", "30");
        put(otherDayThisMonth, "Expend102", "x", "200");
        put(today, "Income101", "x", "500");
        // Last month's expense must not count in this month's total.
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        put(format(lastMonth), "Expend101", "x", "1000");

        ActivityController<MainActivity> controller = startHome();
        MainActivity home = controller.get();
        assertEquals("雲端記帳", home.getTitle().toString());
        assertEquals("已消費", text(home, R.id.textView_index_show_msg_title));
        // Today's expenses 100 + 30 give 130; the month adds the other day's 200 for 330; the
        // income of 500 and last month's 1000 count in neither.
        assertEquals("130", text(home, R.id.txt_main_today_expend));
        assertEquals("330", text(home, R.id.txt_main_month_expend));
        assertTrue(shown(home, R.id.textView_index_show_today) && shown(home, R.id.textView_index_show_month));
        assertTrue(!shown(home, R.id.relativeLayout_index_show_budget_bar) && !shown(home, R.id.textView_index_show_expend));
        assertEquals(home.getString(R.string.budget_start_date), text(home, R.id.textView_budget_show_bar_begin_date));
        assertEquals(0.3f, wave(home), 1e-6);

        // A budget whose end date has passed is ignored
        budget(day(-10), day(-1), "50");
        // The pause and resume make the home read the new budget; unchanged figures show a budget
        // whose end date has passed is ignored.
        controller.pause().resume().postResume();
        assertEquals("已消費", text(home, R.id.textView_index_show_msg_title));
        assertEquals("130", text(home, R.id.txt_main_today_expend));
        assertEquals("330", text(home, R.id.txt_main_month_expend));
    }

    @Test
    public void withBudgetShowsSpentLeftAndWaveForThePeriod() {
        // The period runs from yesterday to tomorrow, both ends included, with 960 to spend.
        budget(day(-1), day(1), "960");
        put(day(0), "Expend109", "x", "50");     // 繳費
        put(day(-1), "Expend101", "x", "150");   // 飲食, on the first day
        put(day(1), "Expend103", "x", "40");     // on the last day
        put(day(-2), "Expend101", "x", "1000");  // before the period
        put(day(0), "Income101", "x", "999");

        MainActivity home = startHome().get();
        assertEquals("剩餘", text(home, R.id.textView_index_show_msg_title));
        // Spent in the period: 50 + 150 + 40 = 240; the expense two days ago and the income are
        // outside it. Left: 960 - 240 = 720.
        assertEquals("240", text(home, R.id.txt_main_today_expend));
        assertEquals("720", text(home, R.id.txt_main_month_expend));
        assertEquals("960", text(home, R.id.textView_index_show_budget_money));
        String begin = day(-1);
        // The begin date is shown as yyyy / MM / dd built from the stored yyyyMMdd string.
        assertEquals(begin.substring(0, 4) + " / " + begin.substring(4, 6) + " / " + begin.substring(6),
                text(home, R.id.textView_budget_show_bar_begin_date));
        assertTrue(shown(home, R.id.relativeLayout_index_show_budget_bar) && shown(home, R.id.textView_index_show_expend));
        assertTrue(!shown(home, R.id.textView_index_show_today) && !shown(home, R.id.textView_index_show_month));
        // 0.25 matches the share spent, 240 / 960.
        assertEquals(0.25f, wave(home), 1e-6);

        // the chart reads the same list: slot 0 is 飲食 (Expend101) ... slot 8 is 繳費 (Expend109)
        ItemDAO dao = new ItemDAO(app);
        dao.setUserBudgetBeginDate(day(-1));
        dao.setUserBudgetEndDate(day(1));
        assertEquals(Arrays.asList(150f, 0f, 40f, 0f, 0f, 0f, 0f, 0f, 50f), dao.getAmountSummaryByTypeInBudgetDuration());
    }

    @Test
    public void closingOneDaoLeavesTheOthersOpen() {
        // kept opens its database first; closing a second DAO must release only that DAO's
        // reference, so kept still sees the record written after the close.
        ItemDAO kept = new ItemDAO(app);
        new ItemDAO(app).close();
        put(day(0), "Expend101", "x", "20");
        assertEquals(20, kept.getTodaySumExpendMoney());
    }

    @Test
    public void budgetAndInvoiceRowsAreStoredAndUpdated() {
        // Each update is made on the object just inserted, and the test checks that it reports
        // success.
        ItemDAO dao = new ItemDAO(app);
        Item budget = new Item();
        budget.setBudget("5000");
        budget.setStartDate(20160101);
        budget.setEndDate(20160131);
        dao.insertBudget(budget);
        budget.setBudget("6000");
        assertTrue(dao.updateBudget(budget));
        Item invoice = new Item();
        invoice.setInvoiceNumber("AB12345678");
        invoice.setInvoiceAmount("150");
        invoice.setRandomNumber("5566");
        invoice.setSellerName("87654321");
        invoice.setInvoiceID("AB12345678-1050125");
        dao.insertInvoice(invoice);
        invoice.setSellerName("12345678");
        assertTrue(dao.updateInvoice(invoice));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity home = startHome().get();
        // buttons and screens are parallel arrays: the button at index i must launch the screen at
        // index i.
        int[] buttons = {R.id.imgBtn_add_expense, R.id.imgBtn_sacnner_invoice, R.id.imgBtn_link_cloudinvoice};
        Class<?>[] screens = {AddExpendActivity.class, ZBarScannerActivity.class, InvoiceImportActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so each check sees only the
            // click just made.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // This button shows a fragment instead of starting an activity; the tag and a back stack
        // count of 1 match one tagged, back-stacked transaction like replaceFragment's.
        click(home, R.id.imgBtn_startActivity);
        Fragment summary = shownFragment(home);
        assertTrue(summary instanceof RecordSummaryFragment);
        assertEquals(RecordSummaryFragment.FRAGMENT_TAG, summary.getTag());
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void budgetBarOpensBudgetSetAndBackShowsRefreshedFigures() {
        MainActivity home = startHome().get();
        // No records are stored yet, so today starts at 0.
        assertEquals("0", text(home, R.id.txt_main_today_expend));

        click(home, R.id.linearLayout_budget_date_show_bar_main);
        assertEquals(BudgetSetFragment.FRAGMENT_TAG, shownFragment(home).getTag());
        assertTrue(shownFragment(home) instanceof BudgetSetFragment);

        // The record is written while the fragment covers the home, so 75 after Back shows the
        // home refreshes its figures on return.
        put(day(0), "Expend101", "x", "75");
        home.onBackPressed();
        // idle lets the back stack pop and the refresh finish before the checks.
        idle();
        assertNull(shownFragment(home));
        assertEquals("75", text(home, R.id.txt_main_today_expend));
        assertEquals("雲端記帳", home.getTitle().toString());
    }

    @Test
    public void drawerOpensFromTheMenuAndEachEntryOpensItsScreen() {
        ActivityController<MainActivity> controller = startHome();
        MainActivity home = controller.get();
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        ListView list = (ListView) home.findViewById(R.id.list_slidermenu);
        // clickMenuItem returns the handler's result, so true means the toggle ran with the drawer
        // already set up.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_navigation_drawer));
        // the drawer slides in as frames are drawn
        View screen = home.getWindow().getDecorView();
        // Opening the drawer animates, so the loop draws a frame and advances the clock 100 ms at
        // a time, at most 20 times or 2 seconds, until the drawer reports open.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(list); i++) {
            screen.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(drawer.isDrawerOpen(list));

        Class<?>[] fragments = {RecordSummaryFragment.class, ChartAnalysisExpendFragment.class,
                BudgetSetFragment.class, SettingsPageServicesFragment.class};
        String[] titles = {"記錄總覽", "圖表分析", "預算設定", "相關服務"};
        // Rows 1 to 4 follow displayView's cases; each click replaces the previous fragment, and
        // idle runs the commit before the fragment class and title are checked.
        for (int i = 1; i <= 4; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            idle();
            assertSame(fragments[i - 1], shownFragment(home).getClass());
            assertEquals(titles[i - 1], home.getTitle().toString());
        }

        // Row 0 starts MainActivity instead of showing a fragment; Robolectric only records the
        // intent.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Comparing with equals checks that exactly these two flags are set and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, intent.getFlags());
        // delivered to this top instance as Android does: paused, new intent, resumed
        controller.pause().newIntent(intent).resume().postResume();
        // After the new intent and resume, no fragment from the four drawer clicks is left and the
        // home title is back.
        assertNull(shownFragment(home));
        assertEquals("雲端記帳", home.getTitle().toString());
    }
}
