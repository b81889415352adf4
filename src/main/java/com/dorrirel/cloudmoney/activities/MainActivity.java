/*
 * Runs the home screen: it shows today's and this month's spending, or, while a saved budget is
 * still running, the amount spent and the amount left for that budget period. It also fills a wave
 * gauge and opens the other screens from the bottom buttons. Each resume calls indexShowViewInit,
 * which reads the budget settings first (getBudgetMoney), then queries the totals
 * (getExpendOnSQL), then draws the gauge. That order matters because the later steps read the
 * fields the earlier ones set. Fragments opened from the start button or the budget bar are placed
 * in R.id.container over the home view.
 */
package com.dorrirel.cloudmoney.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirel.cloudmoney.CloudMoneyApp;
import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.fragments.BudgetSetFragment;
import com.dorrirel.cloudmoney.fragments.RecordSummaryFragment;
import com.dorrirel.cloudmoney.models.Installation;
import com.dorrirel.cloudmoney.models.InvoiceImportItemDetail;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.utils.Utility;
import com.dorrirel.cloudmoney.views.WaveView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final double doubleZero = 0.0;
    private static final String sharedPrefObject = "MyObject";

    private String userBudgetMoney = "";
    private String userBudgetBeginDate = "";
    private String userBudgetEndDate = "";

    private RelativeLayout relativeLayoutMainView;
    private LinearLayout linearLayoutBudgetShowDateMain;

    private ImageButton mImageButtonAddExpenditure;
    private ImageButton mImageButtonScannerInvoice;
    private ImageButton mImageButtonLinkCloudInvoice;
    private ImageButton mImageButtonStart;

    private TextView mTextViewTodayExpend;
    private TextView mTextViewMonthExpend;
    private TextView mTextViewBudgetBeginDate;
    private TextView mTextViewBudgetEndDate;

    private ImageView mainBackgroundImageView;

    private boolean loadBudgetMoneyFlag = false;

    private double budgetMoneyPercent = doubleZero;

    private int num = 0;

    /**
     * Static handle to the live home screen, set in onCreate. ProductShowActivity uses it to close
     * this screen when the user backs out of the introduction, and the cloud-invoice button uses
     * it as the intent context.
     */
    public static MainActivity _this;

    public Installation installation = new Installation();

    /**
     * Builds the screen in this order: layout, full-screen flag, navigation drawer, fragment
     * container, view lookup, listeners, then the default bitmaps. findView must run before
     * setListener and init, because both use the fields that findView assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        installation.id(this);
        _this = this;
        setContentView(R.layout.activity_main);

        // Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        onNavigationDrawerInit();
        setContentFragmentView(R.id.container);

        findView();
        setListener();
        init();

        // Show the product introduction when no user is logged in
        if (!((CloudMoneyApp)this.getApplication()).isUserLogin()) {
            Intent openProductShowIntent = new Intent();
            openProductShowIntent.setClass(MainActivity.this, com.dorrirel.cloudmoney.activities.ProductShowActivity.class);
            startActivity(openProductShowIntent);
        }
    }

    /**
     * Passes the drawer titles from resources to the base class's set method, with null as the
     * second argument.
     */
    private void onNavigationDrawerInit() {

        String[] navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        set(navMenuTitles, null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * When exactly one fragment is on the back stack, this press is about to pop it and reveal the
     * home view, so the figures are refreshed first. With more than one entry, another fragment
     * will still cover the home view, so only a log line is written.
     */
    @Override
    public void onBackPressed() {
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            indexShowViewInit();
        } else {
            Log.i(Utility.TAG, "Back Pressed, Fragment child is not only one.");
        }

        super.onBackPressed();
    }

    /**
     * Refreshes the budget, the totals and the gauge every time the screen returns, for example
     * after AddExpendActivity closes, so newly added expenses show at once.
     */
    @Override
    public void onResume() {

        super.onResume();
        indexShowViewInit();

    }

    /**
     * After each resume, removeAllFragment from the base class is called, so the home view is what
     * shows when the user comes back.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();
        removeAllFragment();
    }

    private void findView() {

        relativeLayoutMainView = (RelativeLayout) findViewById(R.id.mainView);
        mainBackgroundImageView = (ImageView) this.findViewById(R.id.imageView_main_background);
        mImageButtonAddExpenditure = (ImageButton) this.findViewById(R.id.imgBtn_add_expense);
        mImageButtonScannerInvoice = (ImageButton) this.findViewById(R.id.imgBtn_sacnner_invoice);
        mImageButtonLinkCloudInvoice = (ImageButton) this.findViewById(R.id.imgBtn_link_cloudinvoice);
        mImageButtonStart = (ImageButton) this.findViewById(R.id.imgBtn_startActivity);
        mTextViewTodayExpend = (TextView) this.findViewById(R.id.txt_main_today_expend);
        mTextViewMonthExpend = (TextView) this.findViewById(R.id.txt_main_month_expend);
        mTextViewBudgetBeginDate = (TextView) this.findViewById(R.id.textView_budget_show_bar_begin_date);
        mTextViewBudgetEndDate = (TextView) this.findViewById(R.id.textView_budget_show_bar_end_date);
        linearLayoutBudgetShowDateMain = (LinearLayout) this.findViewById(R.id.linearLayout_budget_date_show_bar_main);
    }

    private void setListener() {

        mImageButtonAddExpenditure.setOnClickListener(imgBtnAddExpenseOnClickListener);
        mImageButtonAddExpenditure.setOnTouchListener(imgBtnAddOnTouchListener);
        mImageButtonScannerInvoice.setOnClickListener(imgBtnSacnnerInvoiceOnClickListener);
        mImageButtonScannerInvoice.setOnTouchListener(imgBtnScannerOnTouchListener);
        mImageButtonLinkCloudInvoice.setOnClickListener(imgBtnLinkCloudOnClickListener);
        mImageButtonLinkCloudInvoice.setOnTouchListener(imgBtnLinkOnTouchListener);
        mImageButtonStart.setOnClickListener(imgBtnStartOnClickListener);
        linearLayoutBudgetShowDateMain.setOnClickListener(layoutBudgetShowDateMainOnClickListener);
    }

    /**
     * Loads the background and the three bottom-button images through Utility.readBitMap. The
     * released images used by the touch listeners below are the same three button drawables.
     */
    private void init() {

        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.shared_underlay_stveak_1152x1920));
        mImageButtonAddExpenditure.setImageBitmap(Utility.readBitMap(this, R.drawable.home_bottom_button_icon_add_expenditure_small));
        mImageButtonLinkCloudInvoice.setImageBitmap(Utility.readBitMap(this, R.drawable.home_bottom_button_icon_link_cloudinvoice_small_notice));
        mImageButtonScannerInvoice.setImageBitmap(Utility.readBitMap(this, R.drawable.home_bottom_button_icon_link_scanning_small));
    }

    /**
     * Each touch listener swaps in the pressed image on ACTION_DOWN and restores the normal image
     * on ACTION_UP. They return false so the event is not consumed and the button's click listener
     * still fires.
     */
    private View.OnTouchListener imgBtnAddOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mImageButtonAddExpenditure.setImageBitmap(Utility.readBitMap(MainActivity.this, R.drawable.home_bottom_button_focused_add_expenditure_press));
                    break;
                case MotionEvent.ACTION_UP:
                    mImageButtonAddExpenditure.setImageBitmap(Utility.readBitMap(MainActivity.this, R.drawable.home_bottom_button_icon_add_expenditure_small));
                    break;
            }
            return false;
        }
    };

    private View.OnTouchListener imgBtnScannerOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mImageButtonScannerInvoice.setImageBitmap(Utility.readBitMap(MainActivity.this, R.drawable.home_bottom_button_focused_link_scanning_1152x1920));
                    break;
                case MotionEvent.ACTION_UP:
                    mImageButtonScannerInvoice.setImageBitmap(Utility.readBitMap(MainActivity.this, R.drawable.home_bottom_button_icon_link_scanning_small));
                    break;
            }
            return false;
        }
    };

    private View.OnTouchListener imgBtnLinkOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mImageButtonLinkCloudInvoice.setImageBitmap(Utility.readBitMap(MainActivity.this, R.drawable.home_bottom_button_focused_link_cloudinvoice_1152x1920_press));
                    break;
                case MotionEvent.ACTION_UP:
                    mImageButtonLinkCloudInvoice.setImageBitmap(Utility.readBitMap(MainActivity.this, R.drawable.home_bottom_button_icon_link_cloudinvoice_small_notice));
                    break;
            }
            return false;
        }
    };

    private View.OnClickListener imgBtnAddExpenseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent openAddExpenditureIntent = new Intent();
            openAddExpenditureIntent.setClass(MainActivity.this, com.dorrirel.cloudmoney.activities.AddExpendActivity.class);
            startActivity(openAddExpenditureIntent);
        }
    };

    private View.OnClickListener imgBtnSacnnerInvoiceOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent openZBarScannerActivityIntent = new Intent();
            openZBarScannerActivityIntent.setClass(MainActivity.this, com.dorrirel.cloudmoney.scanner.ZBarScannerActivity.class);
            startActivity(openZBarScannerActivityIntent);
        }
    };

    private View.OnClickListener imgBtnLinkCloudOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent openInvoiceImportIntent = new Intent(MainActivity._this, com.dorrirel.cloudmoney.activities.InvoiceImportActivity.class);
            startActivity(openInvoiceImportIntent);

        }
    };

    /**
     * Puts a new RecordSummaryFragment in R.id.container, tagged with its FRAGMENT_TAG. The back
     * press above refreshes the home view when that single fragment is popped.
     */
    private View.OnClickListener imgBtnStartOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            replaceFragment(
                    R.id.container,
                    new RecordSummaryFragment(),
                    RecordSummaryFragment.FRAGMENT_TAG,
                    null);
        }
    };

    private View.OnClickListener layoutBudgetShowDateMainOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            replaceFragment(R.id.container, new BudgetSetFragment(), BudgetSetFragment.FRAGMENT_TAG, null);
        }
    };

    /**
     * Reads the saved budget. Index 0 of the list is the begin date, index 1 the end date and
     * index 2 the amount. The fields and loadBudgetMoneyFlag that getExpendOnSQL reads next are
     * set here.
     */
    private void getBudgetMoney() {

        ArrayList<String> budgetDate = Utility.getUserSettingBudgetMoney(this);

        int today = Integer.valueOf(Utility.getNowDate());

        // A budget applies only while its end date has not passed
        if ((budgetDate != null) && (Integer.valueOf(budgetDate.get(1)) >= today)) {

            StringBuilder beginDateText = new StringBuilder();
            userBudgetBeginDate = budgetDate.get(0);
            beginDateText.append(userBudgetBeginDate);
            // The second insert index already counts the first separator. For example, "20160101"
            // becomes "2016 / 0101" and then "2016 / 01 / 01".
            beginDateText.insert(4, " / ");
            beginDateText.insert(9, " / ");

            StringBuilder endDateText = new StringBuilder();
            userBudgetEndDate = budgetDate.get(1);
            endDateText.append(userBudgetEndDate);
            endDateText.insert(4, " / ");
            endDateText.insert(9, " / ");

            mTextViewBudgetBeginDate.setText(beginDateText);
            mTextViewBudgetEndDate.setText(endDateText);

            userBudgetMoney = budgetDate.get(2);

            TextView budgetMoneyShow = (TextView) findViewById(R.id.textView_index_show_budget_money);
            budgetMoneyShow.setText(userBudgetMoney);

            indexTextShowInit(true);

            loadBudgetMoneyFlag = true;
        } else

        {
            mTextViewBudgetBeginDate.setText(getString(R.string.budget_start_date));
            mTextViewBudgetEndDate.setText(getString(R.string.budget_end_date));

            indexTextShowInit(false);

            loadBudgetMoneyFlag = false;

        }
    }

    /**
     * Switches the centre panel between two layouts. The budget layout shows the budget bar and
     * expense text, hides the month and today labels and uses the budget circle image. The other
     * layout reverses those visibilities and uses the plain circle button image.
     */
    private void indexTextShowInit(boolean loadBudgetMoneySuccessFlag) {

        RelativeLayout budgetShow = (RelativeLayout) findViewById(R.id.relativeLayout_index_show_budget_bar);
        TextView msgTitle = (TextView) findViewById(R.id.textView_index_show_msg_title);
        TextView monthShow = (TextView) findViewById(R.id.textView_index_show_month);
        TextView expendShow = (TextView) findViewById(R.id.textView_index_show_expend);
        TextView todayShow = (TextView) findViewById(R.id.textView_index_show_today);
        ImageView homeCircleImageView = (ImageView) findViewById(R.id.imageView_home_circle);

        if (loadBudgetMoneySuccessFlag) {
            msgTitle.setText("剩餘");
            monthShow.setVisibility(View.GONE);
            budgetShow.setVisibility(View.VISIBLE);
            expendShow.setVisibility(View.VISIBLE);
            todayShow.setVisibility(View.GONE);
            homeCircleImageView.setImageBitmap(Utility.readBitMap(MainActivity.this, R.drawable.home_central_budget));
        } else {
            msgTitle.setText("已消費");
            monthShow.setVisibility(View.VISIBLE);
            budgetShow.setVisibility(View.GONE);
            expendShow.setVisibility(View.GONE);
            todayShow.setVisibility(View.VISIBLE);
            homeCircleImageView.setImageBitmap(Utility.readBitMap(MainActivity.this, R.drawable.home_central_circle_button));
        }
    }

    /**
     * Fills the two numeric text views. In budget mode they get the amount spent in the budget
     * period and the amount left. Otherwise they get today's and this month's totals. It also sets
     * budgetMoneyPercent for the gauge.
     */
    private void getExpendOnSQL() {

        ItemDAO itemDAO = new ItemDAO(this);

        if (loadBudgetMoneyFlag) {
            float sumBudgetMoney = 0;
            itemDAO.setUserBudgetBeginDate(userBudgetBeginDate);
            itemDAO.setUserBudgetEndDate(userBudgetEndDate);

            // The DAO returns one summed amount per type within the dates set just above. They are
            // added together to get the total spent in the period.
            List<Float> loadBudgetMoney = itemDAO.getAmountSummaryByTypeInBudgetDuration();

            for (int i = 0; i < loadBudgetMoney.size(); i++) {
                sumBudgetMoney += loadBudgetMoney.get(i);
            }

            // Both values are cast from float to long, which drops the fraction. For example, a
            // budget of "5000" with 1234.5 spent shows 1234 spent and 3765 left, and 3765.5 is
            // truncated.
            long expendMoney = (long) sumBudgetMoney;
            long lostBudgetMoney = (long) (Float.valueOf(userBudgetMoney) - sumBudgetMoney);

            mTextViewTodayExpend.setText(String.valueOf(expendMoney));
            mTextViewMonthExpend.setText(String.valueOf(lostBudgetMoney));

            // The share of the budget already spent, e.g. 1234.5 / 5000 = 0.2469. This becomes the
            // gauge's water level, and it exceeds 1 once spending passes the budget.
            budgetMoneyPercent = sumBudgetMoney / Float.valueOf(userBudgetMoney);

        } else {
            long sumTodayExpend = itemDAO.getTodaySumExpendMoney();
            long sumMonthExpend = itemDAO.getMonthSumExpendMoney();

            mTextViewTodayExpend.setText(String.valueOf(sumTodayExpend));
            mTextViewMonthExpend.setText(String.valueOf(sumMonthExpend));

            // Without a budget there is no ratio to show, so the gauge uses a fixed level of 0.3.
            budgetMoneyPercent = 0.3;

        }
    }

    /**
     * Configures the wave gauge with a border of width 10 in white at alpha 0x44, turns the wave
     * on, and sets the water level to the given ratio as a float.
     */
    private void indexShowCircleImage(double budgetPercent) {
        WaveView waveView = (WaveView) this.findViewById(R.id.wave);
        waveView.setBorder(10, Color.parseColor("#44FFFFFF"));
        waveView.setShowWave(true);
        waveView.setWaterLevelRatio((float) budgetPercent);
    }

    /**
     * The null check skips the refresh if findView has not assigned the main view yet. The three
     * steps must run in this order, since each one reads state set by the step before it.
     */
    private void indexShowViewInit() {
        if (relativeLayoutMainView != null) {
            this.setTitle("雲端記帳");

            getBudgetMoney();
            getExpendOnSQL();
            indexShowCircleImage(budgetMoneyPercent);
        }


    }

    /**
     * Writes 16 sample invoice item details to this activity's private preferences. Each one is
     * stored as Gson JSON under the keys "MyObject0" through "MyObject15", and the count is stored
     * under "detailQuantity".
     */
    public void setSharedPreferences() {

        // Create some sample items
        final SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        Gson gson = new Gson();

        int detailQuantity = 16;
        InvoiceImportItemDetail[] invoiceImportItemDetails = new InvoiceImportItemDetail[detailQuantity];

        invoiceImportItemDetails[0] = new InvoiceImportItemDetail("雨傘", 10, "20160125", "AP12345678", "理想大地", 3);
        invoiceImportItemDetails[1] = new InvoiceImportItemDetail("蜂巢糕", 20, "20160125", "AP12345678", "理想大地", 1);
        invoiceImportItemDetails[2] = new InvoiceImportItemDetail("自製優格", 30, "20160125", "AP12345678", "理想大地", 2);
        invoiceImportItemDetails[3] = new InvoiceImportItemDetail("火山歷險", 40, "20160116", "DO28392038", "六福村", 1);
        invoiceImportItemDetails[4] = new InvoiceImportItemDetail("大怒神", 50, "20160116", "DO28392038", "六福村", 1);
        invoiceImportItemDetails[5] = new InvoiceImportItemDetail("八爪章魚", 60, "20160116", "DO28392038", "六福村", 3);
        invoiceImportItemDetails[6] = new InvoiceImportItemDetail("Sukiya", 70, "20160121", "QI28371839", "台北車站", 1);
        invoiceImportItemDetails[7] = new InvoiceImportItemDetail("金子半之助", 80, "20160121", "QI28371839", "台北車站", 2);
        invoiceImportItemDetails[8] = new InvoiceImportItemDetail("台灣鐵路", 90, "20160121", "QI28371839", "台北車站", 2);
        invoiceImportItemDetails[9] = new InvoiceImportItemDetail("Boost Juice", 100, "20160121", "QI28371839", "台北車站", 1);
        invoiceImportItemDetails[10] = new InvoiceImportItemDetail("Gogoro", 110, "20160121", "ZZ23048273", "信義區", 1);
        invoiceImportItemDetails[11] = new InvoiceImportItemDetail("但仔麵", 35, "20140203", "WP30293810", "台南", 1);
        invoiceImportItemDetails[12] = new InvoiceImportItemDetail("烤雞腿", 200, "20161221", "QQ27364819", "Costco", 1);
        invoiceImportItemDetails[13] = new InvoiceImportItemDetail("排骨便當", 95, "20150304", "IO29381044", "悟饕便當", 1);
        invoiceImportItemDetails[14] = new InvoiceImportItemDetail("Galaxy Note 3", 15900, "20130103", "PM20384716", "三爽", 1);
        invoiceImportItemDetails[15] = new InvoiceImportItemDetail("Play station 4 Limit Edition", 10900, "20160128", "PS29374618", "信義區", 1);

        // Save to Shared Preferences
        for (int i = 0; i < detailQuantity; i++) {
            String json = gson.toJson(invoiceImportItemDetails[i]);
            prefsEditor.putString(sharedPrefObject + i, json);
        }


        // A single apply on the shared editor saves the count together with all 16 strings put in
        // the loop above.
        prefsEditor.putInt("detailQuantity", detailQuantity).apply();

    }
}
