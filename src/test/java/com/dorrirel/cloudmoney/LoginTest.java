/*
 * Walks the sign-in screens against a BudgetService started for each test, with ApiCall.baseUrl
 * pointed at it: the intro and login chooser, register and e-mail login with their format dialogs,
 * and the welcome/ask page with the profile form. Each test begins from a MainActivity built while
 * logged out, whose intro intent setUp takes; helpers rebuild the intro from that intent and
 * follow each started intent with next(). Results are checked in the cloudmoney shared
 * preferences, the MyDBHelper tables and the service itself, which post() reaches over HTTP. Steps
 * that wait on the server are polled with await.
 */
package com.dorrirel.cloudmoney;

import static com.dorrirel.cloudmoney.Screens.await;
import static com.dorrirel.cloudmoney.Screens.click;
import static com.dorrirel.cloudmoney.Screens.clickPositive;
import static com.dorrirel.cloudmoney.Screens.dialogMessage;
import static com.dorrirel.cloudmoney.Screens.idle;
import static com.dorrirel.cloudmoney.Screens.next;
import static com.dorrirel.cloudmoney.Screens.touch;
import static com.dorrirel.cloudmoney.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dorrirel.cloudmoney.activities.LoginActivity;
import com.dorrirel.cloudmoney.activities.LoginEmailActivity;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.activities.ProductShowActivity;
import com.dorrirel.cloudmoney.activities.RegisterActivity;
import com.dorrirel.cloudmoney.activities.SpecialtyRegisterActivity;
import com.dorrirel.cloudmoney.activities.WelcomeAndAskActivity;
import com.dorrirel.cloudmoney.sql.MyDBHelper;
import com.dorrirel.cloudmoney.utils.ApiCall;
import com.dorrirel.cloudmoney.utils.ApiCallCallback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import budgetservice.BudgetService;

/**
 * Intro, login chooser, e-mail login, register, welcome/ask and the profile form, driven from a
 * started MainActivity against the budget-service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * One service per test, started in setUp and stopped in tearDown.
     */
    private BudgetService service;
    private MainActivity home;
    /**
     * The intent home started for the intro; intro() builds a new intro from it on each call.
     */
    private Intent introIntent;

    @Before
    public void setUp() throws Exception {
        service = BudgetService.start();
        // Set before home is built, so any call home makes goes to this service;
        // aReplyThatIsNotJson repoints it, and the next setUp resets it.
        ApiCall.baseUrl = service.baseUrl();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logged out, home opens the intro; taken here so later checks see only what each screen starts.
        introIntent = shadowOf(home).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    // ---- intro and chooser ----

    @Test
    public void introFlipsWithItsDotAndATouchOpensLogin() {
        ProductShowActivity intro = (ProductShowActivity) intro();
        assertLit(intro, 0);
        showWindow(intro);
        // The flipper advances only once its window counts as visible, hence showWindow first;
        // three seconds on the main looper then move the lit dot from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertLit(intro, 1);

        // A touch on the flipper closes the intro and opens the login chooser.
        touch(intro.findViewById(R.id.intro_flipper));
        assertTrue(intro.isFinishing());
        assertEquals(LoginActivity.class, next(intro).getClass());
    }

    @Test
    public void backFromIntroLeavesTheApp() {
        Activity intro = intro();
        // Back on the intro finishes home too, so the app closes instead of showing the logged-out
        // home.
        intro.onBackPressed();
        assertTrue(intro.isFinishing());
        assertTrue(home.isFinishing());
    }

    // ---- register ----

    @Test
    public void registerRefusesBadFormatsWithTheirDialogs() {
        Activity register = fromLogin(R.id.button_login_register);
        assertEquals(RegisterActivity.class, register.getClass());

        // Each invalid submit shows its own dialog and sends nothing; as abcdef shows, the
        // password rule rejects letters without digits.
        fillRegister(register, "not-an-email", "abc123", "abc123");
        assertEquals("E-Mail格式錯誤", dialogMessage());
        fillRegister(register, "a@cloud.tw", "abcdef", "abcdef");
        assertEquals("密碼格式錯誤，必須為6-12位英文和數字組合.", dialogMessage());
        fillRegister(register, "a@cloud.tw", "abc123", "abc124");
        assertEquals("兩次密碼輸入不同，請再次確認密碼", dialogMessage());

        // Nothing was sent: the e-mail is still free on the server.
        assertNotNull(service.createUser("a@cloud.tw", "abc123"));
    }

    @Test
    public void registerStoresTheTokenAsksForTheProfileThenOpensHomeLoggedIn() throws Exception {
        Activity register = fromLogin(R.id.button_login_register);
        fillRegister(register, "new@cloud.tw", "abc123", "abc123");
        // The success dialog appears only after the server replies, so it is awaited.
        await(() -> "註冊成功".equals(dialogMessage()));

        // The stored session is the one the server gave: it reads this user's (empty) records.
        String[] stored = {prefs().getString("access_token", null), prefs().getString("user_id", null)};
        // The stored session is sent with an empty start_date, and the reply lists no records for
        // this new user.
        assertEquals("{\"data\":[]}", post("/account/getByDateRange", stored, "start_date", ""));
        // The dialog's positive button moves on to the ask panel of the welcome screen.
        clickPositive();
        Activity ask = next(register, WelcomeAndAskActivity.class);
        assertTrue(register.isFinishing());
        assertPanels(ask, false);
        ask.findViewById(R.id.button_welcome_goto).performClick();
        Activity form = next(ask, SpecialtyRegisterActivity.class);
        // A complete profile finishes the form and reopens the welcome screen, this time with the
        // welcome panel shown.
        fillProfile(form, "王小明", "0912345678");
        assertTrue(form.isFinishing());
        Activity welcome = next(form, WelcomeAndAskActivity.class);
        assertPanels(welcome, true);
        welcome.findViewById(R.id.linearLayout_welcome_page).performClick();
        assertTrue(welcome.isFinishing());
        Activity newHome = next(welcome, MainActivity.class);
        assertTrue(((CloudMoneyApp) newHome.getApplication()).isUserLogin());
        assertNull("home shows no intro after registering", shadowOf(newHome).getNextStartedActivity());
    }

    @Test
    public void registeringATakenEmailOffersEmailLogin() {
        // The e-mail is registered on the server before the app tries it.
        service.createUser("taken@cloud.tw", "abc123");
        Activity register = fromLogin(R.id.button_login_register);
        fillRegister(register, "taken@cloud.tw", "abc123", "abc123");
        await(() -> ShadowDialog.getLatestDialog() != null);

        // A refused registration stores no token.
        assertNull(prefs().getString("access_token", null));
        clickPositive();
        // The dialog's positive button opens e-mail login and closes the register screen.
        assertEquals(LoginEmailActivity.class, next(register).getClass());
        assertTrue(register.isFinishing());
    }

    // ---- e-mail login ----

    @Test
    public void emailLoginRefusesBadInputWithItsDialogs() {
        Activity login = fromLogin(R.id.button_login_email);
        assertEquals(LoginEmailActivity.class, login.getClass());

        // The checks run in this order: empty account, empty password, account format, then
        // password format; 123456 fails because it has digits but no letters.
        fillLogin(login, "", "abc123");
        assertEquals("帳號不能為空", dialogMessage());
        fillLogin(login, "me@cloud.tw", "");
        assertEquals("密碼不能為空", dialogMessage());
        fillLogin(login, "me@", "abc123");
        assertEquals("帳號格式錯誤", dialogMessage());
        fillLogin(login, "me@cloud.tw", "123456");
        assertEquals("密碼格式錯誤", dialogMessage());
        // None of these inputs starts a screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emailLoginStoresTheSessionImportsRecordsAndOpensHome() throws Exception {
        // createUser returns the session as token then user id, the pair post() sends as headers.
        String[] session = service.createUser("me@cloud.tw", "abc123");
        // One record with one detail line is created on the server so that login has something to
        // import.
        post("/account/create", session, "data",
                "{\"date\":\"20240105\",\"category\":\"Expend101\",\"update_time\":\"20240105120000\","
                        + "\"detail\":[{\"row_num\":1,\"description\":\"午餐\",\"amount\":\"120\"}]}");
        // The server assigns the record's key, and the imported row must carry it.
        String key = service.records(session[1]).getJSONObject(0).getString("key");

        Activity login = fromLogin(R.id.button_login_email);
        fillLogin(login, "me@cloud.tw", "abc123");
        // Starting home and importing the records complete separately, so both are awaited before
        // checking.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        await(() -> importedRows().length() > 0);

        assertEquals(session[0], prefs().getString("access_token", null));
        assertEquals(session[1], prefs().getString("user_id", null));
        // The columns are RecordKey, TypeID, RecordDate, ItemName and ItemMoney joined with |, and
        // the single detail gives a single row.
        assertEquals(key + "|Expend101|20240105|午餐|120", importedRows());
        Activity newHome = next(login);
        assertEquals(MainActivity.class, newHome.getClass());
        assertTrue(login.isFinishing());
        assertTrue(((CloudMoneyApp) newHome.getApplication()).isUserLogin());
        assertNull(shadowOf(newHome).getNextStartedActivity());
    }

    @Test
    public void emailLoginWithAWrongPasswordShowsTheUserInformationError() {
        service.createUser("me@cloud.tw", "abc123");
        Activity login = fromLogin(R.id.button_login_email);
        fillLogin(login, "me@cloud.tw", "abc999");
        // The expected text comes from the app's own string resource, so the test follows its
        // wording.
        String expected = login.getString(R.string.user_information_error);
        await(() -> expected.equals(dialogMessage()));

        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(((CloudMoneyApp) login.getApplication()).isUserLogin());
    }

    // ---- welcome/ask and the profile form ----

    @Test
    public void askPageNextTimeShowsTheWelcomePage() {
        // Built directly from a plain intent so the ask page is tested on its own.
        WelcomeAndAskActivity ask = Robolectric.buildActivity(WelcomeAndAskActivity.class,
                new Intent(home, WelcomeAndAskActivity.class)).setup().get();
        // Choosing next time switches to the welcome panel in place rather than starting a screen.
        ask.findViewById(R.id.button_welcome_next_time).performClick();
        assertPanels(ask, true);
        assertNull(shadowOf(ask).getNextStartedActivity());
    }

    @Test
    public void profileFormRefusesEmptyNameOrPhoneAndCancelReturnsToTheAskPage() {
        Activity ask = Robolectric.buildActivity(WelcomeAndAskActivity.class,
                new Intent(home, WelcomeAndAskActivity.class)).setup().get();
        ask.findViewById(R.id.button_welcome_goto).performClick();
        Activity form = next(ask);

        // The name is checked before the phone; fillProfile always fills e-mail and birthday.
        fillProfile(form, "", "0912345678");
        assertEquals("請輸入使用者名稱", dialogMessage());
        fillProfile(form, "王小明", "");
        assertEquals("請輸入電話號碼", dialogMessage());
        assertNull(shadowOf(form).getNextStartedActivity());

        // The cancel button finishes the form and reopens the welcome screen on its ask panel.
        form.findViewById(R.id.imageButton_specialty_register_no).performClick();
        assertTrue(form.isFinishing());
        assertPanels(next(form, WelcomeAndAskActivity.class), false);
    }

    @Test
    public void aReplyThatIsNotJsonReachesTheCallerAsAnHttpError() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress; the server
        // answers every path with status 200 and an HTML page.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            byte[] page = "<html>busy</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        busy.start();
        // The API points at this server for this test only; the next setUp resets it.
        ApiCall.baseUrl = "http://127.0.0.1:" + busy.getAddress().getPort();
        final boolean[] failed = {false};
        // A 200 reply whose body is not JSON must end in httpError, not in error or success.
        ApiCall.deleteRecord("key", new ApiCallCallback() {
            public void success(JSONObject result) { }
            public void error(JSONObject errorResult) { }
            public void httpError() { failed[0] = true; }
        });
        // The one-element array lets the anonymous callback set a flag that the lambda can read;
        // await polls it until httpError has run.
        await(() -> failed[0]);
        // stop(0) closes the server without waiting for open exchanges.
        busy.stop(0);
    }

    // ---- helpers ----

    /** Main → intro → touch → LoginActivity → the given button; the chooser finishes. */
    private Activity fromLogin(int buttonId) {
        Activity intro = intro();
        touch(intro.findViewById(R.id.intro_flipper));
        Activity chooser = next(intro);
        chooser.findViewById(buttonId).performClick();
        assertTrue(chooser.isFinishing());
        // Returns the activity that the chosen button started.
        return next(chooser);
    }

    private Activity intro() {
        // Fails early if home started anything other than the intro.
        assertEquals(ProductShowActivity.class.getName(), introIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ProductShowActivity.class, introIntent).setup().get();
    }

    /** What the window manager does on a device and Robolectric's stand-in leaves out: it marks the window visible. */
    private static void showWindow(Activity screen) {
        // The decor view's parent is the view root; its dispatchAppVisibility is not public, so it
        // is called by reflection, and idle then runs the messages it posts.
        ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        idle();
    }

    private static void assertLit(Activity intro, int index) {
        int[] dots = {R.id.imageProductFeaturesLights01, R.id.imageProductFeaturesLights02, R.id.imageProductFeaturesLights03};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = intro.findViewById(dots[i]);
            // The lit dot has presence_online as its background and the others presence_invisible;
            // the resource id is read from View's private mBackgroundResource, since a drawable
            // cannot be compared by id.
            assertEquals("dot " + i, i == index ? android.R.drawable.presence_online : android.R.drawable.presence_invisible,
                    (int) ReflectionHelpers.getField(dot, "mBackgroundResource"));
        }
    }

    private static void assertPanels(Activity screen, boolean welcome) {
        // The two panels are exclusive: one is visible and the other gone.
        assertEquals(welcome ? View.VISIBLE : View.GONE, screen.findViewById(R.id.linearLayout_welcome_page).getVisibility());
        assertEquals(welcome ? View.GONE : View.VISIBLE, screen.findViewById(R.id.linearLayout_ask_page).getVisibility());
    }

    /**
     * All three fields are typed before submitting, so each call replaces the previous attempt's
     * input.
     */
    private static void fillRegister(Activity screen, String email, String password, String again) {
        type(screen, R.id.editText_register_username, email);
        type(screen, R.id.editText_register_password, password);
        type(screen, R.id.editText_register_password_double_check, again);
        click(screen, R.id.imageButton_register_yes);
    }

    private static void fillLogin(Activity screen, String email, String password) {
        type(screen, R.id.editText_login_email_username, email);
        type(screen, R.id.editText_login_email_password, password);
        click(screen, R.id.imageButton_login_email_yes);
    }

    /**
     * E-mail and birthday are fixed, so only the name and phone vary between calls.
     */
    private static void fillProfile(Activity screen, String name, String phone) {
        type(screen, R.id.editText_specialty_register_name, name);
        type(screen, R.id.editText_specialty_register_phone, phone);
        type(screen, R.id.editText_specialty_register_email, "me@cloud.tw");
        type(screen, R.id.editText_specialty_register_birthday, "19900101");
        click(screen, R.id.imageButton_specialty_register_yes);
    }

    private SharedPreferences prefs() {
        // The app's named preferences file, where login stores access_token and user_id.
        return home.getSharedPreferences("cloudmoney", Context.MODE_PRIVATE);
    }

    private String importedRows() {
        // Rows are joined with newlines and columns with |; with no rows the result is an empty
        // string, which the login test's await treats as not yet imported.
        StringBuilder rows = new StringBuilder();
        try (Cursor c = MyDBHelper.getDatabase(home).rawQuery(
                "SELECT m.RecordKey, m.TypeID, m.RecordDate, d.ItemName, d.ItemMoney FROM MainRecord m"
                        + " JOIN RecordDetail d ON d.RecordID = m.RecordID", null)) {
            while (c.moveToNext()) {
                rows.append(rows.length() > 0 ? "\n" : "").append(c.getString(0)).append('|').append(c.getString(1))
                        .append('|').append(c.getString(2)).append('|').append(c.getString(3)).append('|').append(c.getString(4));
            }
        }
        return rows.toString();
    }

    private String post(String path, String[] session, String field, String value) throws Exception {
        // Talks to the service directly, not through ApiCall, sending the session as access_token
        // and user_id headers and one form-encoded field.
        HttpURLConnection connection = (HttpURLConnection) new URL(service.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("access_token", session[0]);
        connection.setRequestProperty("user_id", session[1]);
        try (OutputStream out = connection.getOutputStream()) {
            out.write((field + "=" + URLEncoder.encode(value, "UTF-8")).getBytes("UTF-8"));
        }
        try (java.util.Scanner in = new java.util.Scanner(connection.getInputStream(), "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body as one token.
            return in.useDelimiter("\\A").next();
        }
    }
}
