/*
 * Drives the record screens end to end under Robolectric. Each test starts a fresh budget service,
 * points ApiCall at it, creates a user whose token and id go into the application, and builds the
 * home activity; the test then clicks through the add screen, the expense and income day lists,
 * the calendar grid and the detail pages. Assertions check both the local SQLite rows read through
 * ItemDAO and the records the service received, using await wherever an upload finishes later than
 * the click. Helpers lay out lists so their rows exist, draw the window and advance the main
 * looper so the sliding panel can settle, and read and dismiss dialogs.
 */
package com.dorrirel.cloudmoney;

import static com.dorrirel.cloudmoney.Screens.await;
import static com.dorrirel.cloudmoney.Screens.click;
import static com.dorrirel.cloudmoney.Screens.day;
import static com.dorrirel.cloudmoney.Screens.dialogMessage;
import static com.dorrirel.cloudmoney.Screens.idle;
import static com.dorrirel.cloudmoney.Screens.next;
import static com.dorrirel.cloudmoney.Screens.put;
import static com.dorrirel.cloudmoney.Screens.shown;
import static com.dorrirel.cloudmoney.Screens.text;
import static com.dorrirel.cloudmoney.Screens.touch;
import static com.dorrirel.cloudmoney.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorrirel.cloudmoney.activities.AddExpendActivity;
import com.dorrirel.cloudmoney.activities.DetailListActivity;
import com.dorrirel.cloudmoney.activities.ExpendListActivity;
import com.dorrirel.cloudmoney.activities.IncomeListActivity;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.calendar.CalendarAdapter;
import com.dorrirel.cloudmoney.calendar.CalendarView;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.utils.ApiCall;
import com.dorrirel.cloudmoney.views.DetailListViewPager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import budgetservice.BudgetService;

/**
 * Issue 5: the add screen, the expense and income day lists with their calendar, and the detail
 * pages, driven through the screens on SQLite and against the budget-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RecordTest {

    /**
     * The login values are written onto this application object in the setup method before
     * MainActivity is built, so the activity starts already logged in.
     */
    private final CloudMoneyApp app = (CloudMoneyApp) RuntimeEnvironment.getApplication();
    private BudgetService service;
    private String userId;
    private MainActivity home;

    @Before
    public void logInAndStartHome() throws Exception {
        // A new service per test means the server's record list starts empty; onlyServerRecord and
        // the length checks rely on that.
        service = BudgetService.start();
        // baseUrl is a static field, so it has to be re-pointed at each new service's address or
        // calls would go to the previous, stopped one.
        ApiCall.baseUrl = service.baseUrl();
        // The returned pair is used as index 0 = access token, index 1 = user id.
        String[] login = service.createUser("a@example.com", "pw");
        app.accessToken = login[0];
        app.userId = userId = login[1];
        // setup() takes the activity through create, start and resume; it comes last so the
        // activity sees the token and user id set above.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopService() {
        // Paired with the start in the setup method, so each test's service is shut down even when
        // its assertions fail.
        service.stop();
    }

    /**
     * A new ItemDAO is made on every call, so when this is used inside an await lambda each poll
     * re-reads the database instead of reusing an earlier list.
     */
    private static List<Item> expenses(String date) {
        return new ItemDAO(RuntimeEnvironment.getApplication()).getTodayExpendRecord(date);
    }

    /**
     * Same as expenses but for the income rows of the given date.
     */
    private static List<Item> incomes(String date) {
        return new ItemDAO(RuntimeEnvironment.getApplication()).getTodayIncomeRecord(date);
    }

    /** The amount typed on the on-screen number keyboard. */
    private static void keyIn(Activity a, String digits) {
        // The array index equals the digit, so keys[c - '0'] turns the character '7' into the id
        // of the 7 key.
        int[] keys = {R.id.keyboard_button_num0, R.id.keyboard_button_num1, R.id.keyboard_button_num2,
                R.id.keyboard_button_num3, R.id.keyboard_button_num4, R.id.keyboard_button_num5,
                R.id.keyboard_button_num6, R.id.keyboard_button_num7, R.id.keyboard_button_num8,
                R.id.keyboard_button_num9};
        // Digits are pressed in order, so "15" clicks 1 then 5; any non-digit character gives an
        // index outside 0..9 and throws.
        for (char c : digits.toCharArray()) {
            click(a, keys[c - '0']);
        }
    }

    /** The latest dialog's message; the dialog must be showing and is dismissed. */
    private static String dismissDialog() {
        // If no dialog has been shown, this is null and the next line fails with a
        // NullPointerException rather than an assertion message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = dialogMessage();
        // Dismissing it means a later isShowing check applies to a newly shown dialog, not this
        // one.
        dialog.dismiss();
        return message;
    }

    private AddExpendActivity openAdd() {
        click(home, R.id.imgBtn_add_expense);
        // The click starts the add screen from home; next returns that started activity.
        return next(home, AddExpendActivity.class);
    }

    /** The record summary's page 0 (expense) or 1 (income) opens the day list, as the app does. */
    private <T extends Activity> T openList(int page, Class<T> cls) {
        click(home, R.id.imgBtn_startActivity);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPager_record_summary);
        // Summary pages are tagged with their Integer index, so the autoboxed page number finds
        // the page view, and clicking it starts the matching list activity.
        pager.findViewWithTag(page).performClick();
        return next(home, cls);
    }

    /**
     * Exactly one record must be on the server; callers use this both to check a single upload
     * happened and to read its fields.
     */
    private JSONObject onlyServerRecord() throws Exception {
        JSONArray records = service.records(userId);
        assertEquals(1, records.length());
        return records.getJSONObject(0);
    }

    private static View row(android.widget.AbsListView list, int position) {
        // A list creates child views only during layout, so it is measured and laid out at 1080 by
        // 1920 px before a child is fetched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Child views are indexed from the first visible position, so adapter position 12 with
        // first visible 0 is child 12; a position outside the laid-out range gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Lets the sliding panel move as on a device: lays out and draws the window, then runs the clock on, a few times. */
    private static void settle(Activity a) {
        View root = a.getWindow().getDecorView();
        // The bitmap is sized from the decor view, so the window must already have a non-zero
        // width and height.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Each round measures, lays out, draws, then advances the main looper by 100 ms; ten
        // rounds give the panel one second of clock time to finish moving.
        for (int i = 0; i < 10; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            root.draw(new Canvas(frame));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The list's category button opens the panel, which settles EXPANDED with the whole category keyboard in the window. */
    private static void openPanel(Activity list, int keyboardId) {
        click(list, R.id.imgBtn_keyboard_toolbar_icon);
        settle(list);
        // The panel must have reached EXPANDED after settling, not just started to open.
        assertEquals(PanelState.EXPANDED, ((SlidingUpPanelLayout) list.findViewById(R.id.sliding_layout)).getPanelState());
        View keyboard = list.findViewById(keyboardId);
        int[] at = new int[2];
        // at[1] is the keyboard's top in window coordinates; top plus height must not pass the
        // window's bottom, e.g. a top of 300 px with a height of 500 px needs a window at least
        // 800 px tall.
        keyboard.getLocationInWindow(at);
        assertTrue(keyboard.isShown());
        assertTrue(at[1] + keyboard.getHeight() <= list.getWindow().getDecorView().getHeight());
    }

    @Test
    public void addExpenseStoresUploadsAndKeepsTheKey() throws Exception {
        // Day strings are sliced as year in 0..4, month in 4..6 and day of month from 6, so
        // substring(6) is the day shown on the date bar.
        String today = day(0);
        AddExpendActivity add = openAdd();
        assertEquals(today.substring(6), text(add, R.id.txt_calendar_day));
        assertEquals("0", text(add, R.id.txt_today_expend_or_income_money));

        // Empty name, then empty amount: each has its dialog and nothing is stored
        click(add, R.id.keyboard_button_next_record);
        // Next record with nothing typed gives the name dialog first; only after a name is typed
        // does the amount dialog appear.
        assertEquals("商品名稱不能為空白", dismissDialog());
        type(add, R.id.editText_keyboard_text, "公車");
        click(add, R.id.keyboard_button_next_record);
        assertEquals("金額不能為空白", dismissDialog());
        // Both failed attempts leave the database untouched.
        assertEquals(0, expenses(today).size());

        // 交通 from the category keyboard, 15 on the number keyboard, next record
        click(add, R.id.relative_layout_btn_expense_category_traffic);
        keyIn(add, "15");
        click(add, R.id.keyboard_button_next_record);
        // After a successful next record the day total becomes 15 and the name field is cleared
        // for the following entry.
        assertEquals("15", text(add, R.id.txt_today_expend_or_income_money));
        assertEquals("", text(add, R.id.editText_keyboard_text));
        final List<Item> stored = expenses(today);
        assertEquals(1, stored.size());
        // The traffic category button picked earlier decides the stored type.
        assertEquals("Expend102", stored.get(0).getTypeID());
        // The record key is written back locally only after the upload succeeds, so waiting for it
        // also waits for the server record.
        await(() -> expenses(today).get(0).getRecordKey() != null);
        JSONObject uploaded = onlyServerRecord();
        // The key saved locally is the same one the server holds for the record.
        assertEquals(expenses(today).get(0).getRecordKey(), uploaded.getString("key"));
        assertEquals("Expend102", uploaded.getString("category"));
        assertEquals(today, uploaded.getString("date"));
        // The name and amount are sent as the first entry of the record's detail array.
        assertEquals("公車", uploaded.getJSONArray("detail").getJSONObject(0).getString("description"));
        assertEquals("15", uploaded.getJSONArray("detail").getJSONObject(0).getString("amount"));

        // The default category is 飲食 = Expend101; save leads home
        type(add, R.id.editText_keyboard_text, "午餐");
        type(add, R.id.editText_keyboard_cost, "120");
        click(add, R.id.keyboard_button_save);
        // get(1) is the second record saved today, the first being the bus entry.
        assertEquals("Expend101", expenses(today).get(1).getTypeID());
        // Saving starts MainActivity and finishes the add screen.
        Intent back = shadowOf(add).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(add.isFinishing());
        // Both records must end on the server and the second must get its key back.
        await(() -> service.records(userId).length() == 2 && expenses(today).get(1).getRecordKey() != null);
    }

    @Test
    public void addExpenseDaySwitchAndCalendarChooseTheDay() throws Exception {
        String yesterday = day(-1);
        // Seeded directly: 70 yesterday and 45 today, so each day's total starts from a known
        // value.
        put(yesterday, "Expend101", "早餐", "70");
        put(day(0), "Expend101", "豆漿燒餅", "45");
        AddExpendActivity add = openAdd();
        // Only today's 45 counts; yesterday's 70 is not in this total.
        assertEquals("45", text(add, R.id.txt_today_expend_or_income_money));

        // 下一筆 shows the selected day's stored total, the new record included
        type(add, R.id.editText_keyboard_text, "電影票");
        type(add, R.id.editText_keyboard_cost, "320");
        click(add, R.id.keyboard_button_next_record);
        // The total is re-read after the new record is stored: 45 + 320 = 365.
        assertEquals("365", text(add, R.id.txt_today_expend_or_income_money));

        // The previous button moves the selected day back one, and the total follows that day: 70,
        // then 70 + 200 = 270 after a new record.
        click(add, R.id.button_day_switch_previous);
        assertEquals(yesterday.substring(6), text(add, R.id.txt_calendar_day));
        assertEquals("70", text(add, R.id.txt_today_expend_or_income_money));
        type(add, R.id.editText_keyboard_text, "計程車");
        type(add, R.id.editText_keyboard_cost, "200");
        click(add, R.id.keyboard_button_next_record);
        assertEquals("270", text(add, R.id.txt_today_expend_or_income_money));
        click(add, R.id.button_day_switch_next);
        assertEquals(day(0).substring(6), text(add, R.id.txt_calendar_day));

        // The date bar swaps the category area for this month's calendar; a day is picked there
        click(add, R.id.relative_layout_btn_day_switch);
        assertTrue(shown(add, R.id.relative_layout_calendar_small_view));
        assertTrue(!shown(add, R.id.liner_layout_expense_category_view));
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        String pickedDay = day(0).endsWith("15") || day(0).endsWith("16") ? "10" : "15";   // neither today nor yesterday
        // The grid starts on Sunday, so the first of the month sits after DAY_OF_WEEK - SUNDAY
        // leading cells; e.g. a month starting on Wednesday (4) has 3 leading cells and day 15
        // lands at 3 + 14 = 17.
        int position = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Integer.parseInt(pickedDay) - 1;
        String picked = day(0).substring(0, 6) + pickedDay;
        // Seeded after the calendar is open, so the 149 seen after picking comes from reading the
        // picked day when it is chosen.
        put(picked, "Expend104", "電影", "149");
        GridView grid = (GridView) add.findViewById(R.id.gridview);
        // The click is given the real child view, which row lays out first.
        grid.performItemClick(row(grid, position), position, position);
        idle();
        assertEquals(pickedDay, text(add, R.id.txt_calendar_day));
        // The week-day text is compared with what CalendarAdapter.getWeekDay returns for the
        // picked date.
        assertEquals(CalendarAdapter.getWeekDay(picked.substring(0, 4), picked.substring(4, 6), pickedDay),
                text(add, R.id.txt_calendar_week_day));
        assertEquals("149", text(add, R.id.txt_today_expend_or_income_money));
        // Picking a day closes the calendar and brings the category area back.
        assertTrue(!shown(add, R.id.relative_layout_calendar_small_view));
        assertTrue(shown(add, R.id.liner_layout_expense_category_view));

        type(add, R.id.editText_keyboard_text, "書");
        type(add, R.id.editText_keyboard_cost, "300");
        click(add, R.id.keyboard_button_save);
        // The last record on the picked day is the one just saved, so saving uses the day chosen
        // in the calendar, not today.
        assertEquals("書", expenses(picked).get(expenses(picked).size() - 1).getItemName());
    }

    /** The grid holds whole weeks from Sunday, the neighbour months' days included. */
    private static List<String> grid(int year, int month) {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1; day 10 is just any day inside that
        // month.
        c.set(year, month - 1, 10);
        new CalendarAdapter(RuntimeEnvironment.getApplication(), c);
        // Building the adapter fills the static dayString, which this returns; any later adapter,
        // including the list screens' calendars, overwrites it.
        return CalendarAdapter.dayString;
    }

    @Test
    public void calendarGridHoldsWholeWeeksWithNeighbourDaysAndMarks() {
        // February 2015 begins on a Sunday and has 28 days, so it fills exactly four weeks with no
        // neighbour days.
        List<String> feb = grid(2015, 2);       // starts on a Sunday, 28 days
        assertEquals(28, feb.size());
        assertEquals("2015-02-01", feb.get(0));
        assertEquals("2015-02-28", feb.get(27));
        List<String> aug = grid(2015, 8);       // starts on a Saturday, 31 days
        // August 2015 begins on a Saturday: 6 July days (26 to 31) + 31 August days = 37, padded
        // with September 1 to 5 to 42 cells, six whole weeks.
        assertEquals(42, aug.size());
        assertEquals("2015-07-26", aug.get(0));
        assertEquals("2015-08-01", aug.get(6));
        assertEquals("2015-09-05", aug.get(41));
        assertEquals("週六", CalendarAdapter.getWeekDay("2015", "08", "01"));

        // On the expense list only days with expenses carry a mark
        String today = day(0);
        put(today, "Expend101", "早餐", "70");
        // Both an expense and an income are stored for today, so the mark check can tell them
        // apart.
        put(today, "Income101", "薪水", "900");
        ExpendListActivity list = openList(0, ExpendListActivity.class);
        click(list, R.id.relative_layout_btn_day_switch);
        GridView grid = (GridView) list.findViewById(R.id.gridview);
        // dayString entries use dashes, so the yyyyMMdd day string is rebuilt in that form to find
        // today's cell.
        int todayCell = CalendarAdapter.dayString.indexOf(
                today.substring(0, 4) + "-" + today.substring(4, 6) + "-" + today.substring(6));
        View cell = row(grid, todayCell);
        assertTrue(cell.findViewById(R.id.view_calendar_item_expend_mark).getVisibility() == View.VISIBLE);
        assertTrue(cell.findViewById(R.id.view_calendar_item_income_mark).getVisibility() != View.VISIBLE);
        // Cell 10 is taken as the other cell unless it is today's, in which case 11 is used; only
        // today has a record, so that cell has no mark.
        View other = row(grid, todayCell == 10 ? 11 : 10);
        assertTrue(other.findViewById(R.id.view_calendar_item_expend_mark).getVisibility() != View.VISIBLE);

        // From the 31st, the month buttons land on February's last day
        CalendarView calendar = ReflectionHelpers.getField(list, "mCalendarViewModule");
        Calendar month = ReflectionHelpers.getField(calendar, "month");
        // From January 31 the next button lands on February 28, as 2015 has no 29th; from March 31
        // previous lands on the same day.
        month.set(2015, Calendar.JANUARY, 31);
        click(list, R.id.relative_layout_btn_calendar_toolbar_next);
        assertEquals("20150228", calendar.getSelectDate());
        month.set(2015, Calendar.MARCH, 31);
        click(list, R.id.relative_layout_btn_calendar_toolbar_previous);
        assertEquals("20150228", calendar.getSelectDate());
    }

    @Test
    public void expenseListShowsTheDayAddsAndFollowsTheCalendar() throws Exception {
        String today = day(0), yesterday = day(-1);
        put(today, "Expend101", "早餐", "100");
        put(today, "Expend102", "公車", "30");
        put(yesterday, "Expend104", "電影", "250");
        ExpendListActivity list = openList(0, ExpendListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals("支出列表", list.getTitle().toString());
        assertEquals("今日已消費", text(list, R.id.txt_today_expend_or_income_title));
        // Today's two seeded expenses give two rows and a total of 100 + 30 = 130.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("130", text(list, R.id.txt_today_expend_or_income_money));

        // Add through the sliding panel: it opens on the category keyboard, and 金額 swaps in the number pad
        openPanel(list, R.id.keyboard_expenditure_category_view);
        click(list, R.id.relative_layout_btn_expense_category_health);
        type(list, R.id.editText_keyboard_text, "藥");
        // Touching the amount field swaps in the number pad while the panel stays EXPANDED, so the
        // keyed digits go into the amount.
        touch(list.findViewById(R.id.editText_keyboard_cost));
        settle(list);
        assertTrue(shown(list, R.id.keyboard_custom_number_view));
        assertEquals(PanelState.EXPANDED, ((SlidingUpPanelLayout) list.findViewById(R.id.sliding_layout)).getPanelState());
        keyIn(list, "45");
        click(list, R.id.keyboard_button_save);
        assertEquals(3, rows.getAdapter().getCount());
        // The list and total update on save: three rows and 130 + 45 = 175.
        assertEquals("175", text(list, R.id.txt_today_expend_or_income_money));
        assertEquals("Expend107", expenses(today).get(2).getTypeID());

        // Previous day, next day
        click(list, R.id.button_day_switch_previous);
        assertEquals(yesterday.substring(6), text(list, R.id.txt_calendar_day));
        assertEquals(1, rows.getAdapter().getCount());
        // Yesterday holds only the 250 expense.
        assertEquals("250", text(list, R.id.txt_today_expend_or_income_money));
        click(list, R.id.button_day_switch_next);
        assertEquals(3, rows.getAdapter().getCount());

        // The calendar: picking another day of this month shows its list
        String picked = today.substring(0, 6) + (today.endsWith("15") ? "16" : "15");
        put(picked, "Expend105", "燈泡", "60");
        click(list, R.id.relative_layout_btn_day_switch);
        assertTrue(shown(list, R.id.relative_layout_calendar_small_view));
        // Unlike the add-screen test, the cell is found by searching dayString rather than
        // computing it from the first weekday.
        int position = CalendarAdapter.dayString.indexOf(
                picked.substring(0, 4) + "-" + picked.substring(4, 6) + "-" + picked.substring(6));
        GridView grid = (GridView) list.findViewById(R.id.gridview);
        grid.performItemClick(row(grid, position), position, position);
        idle();
        // Choosing a day hides the calendar and shows the sliding layout with that day's single
        // row.
        assertTrue(!shown(list, R.id.relative_layout_calendar_small_view));
        assertTrue(shown(list, R.id.sliding_layout));
        assertEquals(picked.substring(6), text(list, R.id.txt_calendar_day));
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("60", text(list, R.id.txt_today_expend_or_income_money));
    }

    @Test
    public void editModeDeletesAnUploadedExpenseHereAndOnTheServer() throws Exception {
        String today = day(0);
        AddExpendActivity add = openAdd();
        type(add, R.id.editText_keyboard_text, "午餐");
        type(add, R.id.editText_keyboard_cost, "120");
        // Next record stores the expense and starts its upload; the await below makes sure its key
        // is back before deleting.
        click(add, R.id.keyboard_button_next_record);
        await(() -> expenses(today).get(0).getRecordKey() != null);
        onlyServerRecord();

        ExpendListActivity list = openList(0, ExpendListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The menu item puts the list into edit mode, which shows the row delete buttons.
        shadowOf(list).clickMenuItem(R.id.action_bar_menu_expense_list_edit);
        idle();
        View first = row(rows, 0);
        // The first press only reveals the confirming button; the second press deletes.
        first.findViewById(R.id.button_item_delete).performClick();
        assertTrue(first.findViewById(R.id.button_item_double_delete).getVisibility() == View.VISIBLE);
        first.findViewById(R.id.button_item_double_delete).performClick();
        idle();
        // The row is removed from the list, the database and, once the call completes, the server.
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, expenses(today).size());
        await(() -> service.records(userId).length() == 0);
    }

    @Test
    public void tabsLeadBetweenExpenseIncomeAndBudget() {
        put(day(0), "Income102", "年終", "5000");
        ExpendListActivity expense = openList(0, ExpendListActivity.class);
        // Switching tabs finishes the current list and starts the other one, in both directions.
        click(expense, R.id.button_list_top_tabbar_income);
        assertTrue(expense.isFinishing());
        IncomeListActivity income = next(expense, IncomeListActivity.class);
        assertEquals("收入列表", income.getTitle().toString());
        // The income list shows today's seeded income.
        assertEquals("5000", text(income, R.id.txt_today_expend_or_income_money));
        click(income, R.id.button_list_top_tabbar_expense);
        assertTrue(income.isFinishing());
        ExpendListActivity again = next(income, ExpendListActivity.class);

        click(again, R.id.button_list_top_tabbar_budget);
        // The budget tab's fragment is committed asynchronously, so pending transactions are run
        // before it is looked up by tag.
        again.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(again.getSupportFragmentManager().findFragmentByTag("com.dorrirel.cloudmoney.BUDGET_SET_FRAGMENT_TAG"));
    }

    @Test
    public void incomeListUploadsAsItSavesAndDeletesOnTheServer() throws Exception {
        String today = day(0);
        IncomeListActivity list = openList(1, IncomeListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals("今日已收入", text(list, R.id.txt_today_expend_or_income_title));
        // The panel opens on the income category keyboard; the bonus button selects Income102.
        openPanel(list, R.id.keyboard_revenue_category_view);
        click(list, R.id.relative_layout_btn_revenue_category_bonus);
        type(list, R.id.editText_keyboard_text, "年終");
        keyIn(list, "3000");
        click(list, R.id.keyboard_button_save);
        assertEquals(1, rows.getAdapter().getCount());
        // One income row and a 3000 total show right after saving.
        assertEquals("3000", text(list, R.id.txt_today_expend_or_income_money));
        // As with expenses, the key written back after upload shows the server has the record.
        await(() -> incomes(today).get(0).getRecordKey() != null);
        JSONObject uploaded = onlyServerRecord();
        assertEquals("Income102", uploaded.getString("category"));
        assertEquals(incomes(today).get(0).getRecordKey(), uploaded.getString("key"));

        // The rows shown hold the key once the day is loaded again
        click(list, R.id.button_day_switch_next);
        click(list, R.id.button_day_switch_previous);
        // Edit mode, then the two-step delete, on the row loaded after the switch.
        shadowOf(list).clickMenuItem(R.id.action_bar_menu_income_list_edit);
        idle();
        View first = row(rows, 0);
        first.findViewById(R.id.button_item_delete).performClick();
        first.findViewById(R.id.button_item_double_delete).performClick();
        idle();
        assertEquals(0, incomes(today).size());
        // The deletion also reaches the server, which ends with no records.
        await(() -> service.records(userId).length() == 0);
    }

    @Test
    public void aRowOpensItsDetailPagesWhichEditSaveAndUpload() throws Exception {
        String today = day(0);
        // put returns the main record id; this record holds two items, 80 and 20, so its sum is
        // 100.
        long lunch = put(today, "Expend101", "飯", "80", "湯", "20");
        put(today, "Expend103", "外套", "900");
        ExpendListActivity list = openList(0, ExpendListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Clicking the first row opens the detail screen, with one pager page per record of the
        // day.
        rows.performItemClick(row(rows, 0), 0, 0);
        DetailListActivity detail = next(list, DetailListActivity.class);
        DetailListViewPager pager = (DetailListViewPager) detail.findViewById(R.id.vPager);
        assertEquals(2, pager.getAdapter().getCount());

        View page = pager.findViewWithTag(0);
        ListView items = (ListView) page.findViewById(R.id.listView_detail_list_main);
        assertEquals(2, items.getAdapter().getCount());
        // The page shows the item sum, the category name for Expend101 and today's day of month.
        assertEquals("100", text(page, R.id.textView_detail_list_item_sum_money));
        assertEquals("飲食", text(page, R.id.textView_date_switch_category_text));
        assertEquals(today.substring(6), text(page, R.id.txt_calendar_day));

        // Buttons page through the records
        page.findViewById(R.id.imageButton_function_bar_next_position).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("治裝", text(pager.findViewWithTag(1), R.id.textView_date_switch_category_text));
        pager.findViewWithTag(1).findViewById(R.id.imageButton_function_bar_perious_position).performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());

        // Edit: add one item, delete another, leave edit mode
        shadowOf(detail).clickMenuItem(R.id.action_bar_menu_detail_list_edit);
        idle();
        assertTrue(page.findViewById(R.id.linearLayout_function_bar_edit_main).getVisibility() == View.VISIBLE);
        View coat = row((ListView) pager.findViewWithTag(1).findViewById(R.id.listView_detail_list_main), 0);
        // Edit mode is on for page 0, yet the item on page 1 keeps its delete button hidden.
        assertEquals(View.GONE, coat.findViewById(R.id.imageButton_detail_list_item_delete).getVisibility());
        ((EditText) page.findViewById(R.id.editText_detail_list_item_name)).setText("茶");
        ((EditText) page.findViewById(R.id.editText_detail_list_item_money)).setText("35");
        page.findViewById(R.id.button_detail_list_item_add).performClick();
        idle();
        // Adding the third item raises the sum to 80 + 20 + 35 = 135.
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("135", text(page, R.id.textView_detail_list_item_sum_money));
        // Items keep insertion order, so position 1 is the 20 item added second.
        View soup = row(items, 1);
        soup.findViewById(R.id.imageButton_detail_list_item_delete).performClick();
        soup.findViewById(R.id.button_detail_list_item_double_delete).performClick();
        idle();
        assertEquals(2, items.getAdapter().getCount());
        // Leaving edit mode stores the edited items and uploads the record.
        shadowOf(detail).clickMenuItem(R.id.action_bar_menu_detail_list_edit);
        idle();

        List<Item> saved = new ItemDAO(app).getRecordsByMainRecordId(lunch);
        // The stored items are the first and the added one; the deleted middle item is gone.
        assertEquals(2, saved.size());
        assertEquals("飯", saved.get(0).getItemName());
        assertEquals("茶", saved.get(1).getItemName());
        // Only the edited record reaches the server, so the count is one and its detail has the
        // two remaining items.
        await(() -> service.records(userId).length() == 1);
        JSONObject uploaded = onlyServerRecord();
        assertEquals("Expend101", uploaded.getString("category"));
        assertEquals(2, uploaded.getJSONArray("detail").length());
        // The key the server gave back is written onto the local record.
        await(() -> uploaded.getString("key").equals(expenses(today).get(0).getRecordKey()));
    }
}
