/*
 * Lets the user sort the line items of one invoice into expense categories by dragging, then saves
 * them as expense records. Item strings from the launching intent fill an unclassified list, where
 * a tap toggles selection. Dragging the dot either onto a three-by-three category grid or onto one
 * of the two visible rows of the classified list adds the joined selection as a new classified
 * entry or appends it to an existing one. The touch listener drives this: moves update highlights
 * and auto scroll, and the release commits the change and removes the moved items from the
 * unclassified list. The save menu action parses each entry's "name  x qty   price" text and
 * writes either one record through a utility call or a main record with ordered detail rows
 * through the item DAO.
 */
package com.dorrirel.cloudmoney.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.adapters.DetailCategoryClassifiedItemAdapter;
import com.dorrirel.cloudmoney.adapters.DetailCategoryUnclassifiedItemAdapter;
import com.dorrirel.cloudmoney.models.DetailCategoryItem;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.utils.Utility;
import com.dorrirel.cloudmoney.views.ImageMoveDotView;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Unclassified items are kept in invoiceDetail and classified entries in selectInvoiceDetail. Both
 * adapters are built from these lists, and every change made to a list here is followed by
 * notifyDataSetChanged on its adapter.
 */
public class DetailCategoryActivity extends AppCompatActivity {
    /**
     * Drag marker. The touch listener gives it every event and the current list bounds, then reads
     * back its move and last points for the row and grid hit tests.
     */
    private ImageMoveDotView    moveImageView;
    /**
     * The nine category icons plus two row markers beside the classified list. The Y position of
     * imageViewListItemClass1 is the origin for both the row hit test and the auto scroll zones.
     */
    private ImageView           mainBackgroundImageView,
                                maskImageView,
                                imageViewDiet,
                                imageViewRecreation,
                                imageViewHealth,
                                imageViewTraffic,
                                imageViewLife,
                                imageViewBook,
                                imageViewApparel,
                                imageViewMaintenance,
                                imageViewFee,
                                imageViewListItemClass1,
                                imageViewListItemClass2;
    /**
     * The nine cells of the category grid. Only the diet cell's position and size are measured;
     * the rest of the grid is derived from them in getOnTouchMoveInWitchCategory.
     */
    private RelativeLayout      relativeLayoutLightsDotMain,
                                relativeLayoutBtnDiet,
                                relativeLayoutBtnRecreation,
                                relativeLayoutBtnHealth,
                                relativeLayoutBtnTraffic,
                                relativeLayoutBtnLife,
                                relativeLayoutBtnBook,
                                relativeLayoutBtnApparel,
                                relativeLayoutBtnMaintenance,
                                relativeLayoutBtnFee;
    private ListView                                mListViewCategory,
                                                    mListViewUnCategory;
    private DetailCategoryClassifiedItemAdapter     detailCategoryClassifiedItemAdapter;
    private DetailCategoryUnclassifiedItemAdapter   detailCategoryUnclassifiedItemAdapter;
    /**
     * invoiceDetail holds the items still to be sorted and is built in onCreate.
     * selectInvoiceDetail holds the classified entries, each of which may be several items joined
     * by " / ".
     */
    private ArrayList<DetailCategoryItem>           invoiceDetail,
                                                    selectInvoiceDetail;
    /**
     * Result of the last ACTION_MOVE. It is true when the finger was over a classified row, so
     * ACTION_UP hit-tests the list rows instead of the grid.
     */
    private boolean moveImageViewCategoryFlag;
    /**
     * invoiceNum is the key deleted from shared preferences after saving. invoiceCreateDate is
     * converted to a Western year in onCreate and then stored as the record date.
     */
    private String  invoiceNum,
                    invoiceCreateDate;
    /**
     * Ticks counted by timerRun. Auto scroll waits until the count is above 2 and resets it to 0
     * after each scroll.
     */
    private int m_nTime = 0;

    // Handler using delay time
    private Handler mHandlerTime = new Handler();

    /**
     * Extras are read before the views are set up because init hands invoiceDetail to the
     * unclassified adapter. findView, listener and init must run in that order, since each uses
     * fields set by the one before.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_category);
        // 隱藏狀態列 --------- WINDOW_FULL_SCREEN
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getIntent().getExtras();        // 綁定Bundle

        if (bundle != null) {
            // Get data via the key
            String[]    inputString = bundle.getStringArray("EXTRA_SESSION_ID");
            String      yearChange;

            // Get Invoice Create Date
            invoiceCreateDate = bundle.getString("EXTRA_SESSION_DATE");
            // Get Invoice Number
            invoiceNum = bundle.getString("InvoiceNum");
            // 日期前三碼年份加上1911轉換
            if (invoiceCreateDate != null) {
                // The date needs at least seven characters: three year digits that get 1911 added,
                // then four characters kept as they are. For example, "1050312" gives "105" + 1911
                // = "2016" and the result "20160312". Any characters past the seventh are dropped,
                // and a year part that is not a number makes Integer.valueOf throw.
                yearChange = invoiceCreateDate.substring(0,3);
                yearChange = String.valueOf(Integer.valueOf(yearChange) + 1911);
                invoiceCreateDate = yearChange + invoiceCreateDate.substring(3,7);
            }

            if (inputString != null) {
                DetailCategoryItem item;

                invoiceDetail = new ArrayList<>();
                // Null array entries are skipped, so an index in invoiceDetail can differ from the
                // index in the input array.
                for (String anInputString : inputString) {
                    item = new DetailCategoryItem();

                    if (anInputString != null) {
                        item.setName(anInputString);
                        invoiceDetail.add(item);
                    }
                }
            }
        }

        findView();
        listener();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_category, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save action is handled here. Every other item, and this one after saving, falls
        // through to super.
        if (item.getItemId() == R.id.action_bar_menu_detail_category_save) {
            // With no classified entry, nothing is written; an alert is shown and the activity
            // stays open.
            if (selectInvoiceDetail.size() > 0) {
                Item mainItem;

                for (int i = 0; i < selectInvoiceDetail.size(); i++) {
                    // An entry without the separator is a single item, saved in one call with the
                    // amount quantity times price. An entry containing " / " came from a merge on
                    // a classified row and is saved as one main record plus one detail row per
                    // item.
                    if (!selectInvoiceDetail.get(i).getName().contains(" / ")) {
                        ArrayList<String> cutSelectString = cutItemSelectName(selectInvoiceDetail.get(i).getName());
                        String invoiceCreateDate = this.invoiceCreateDate,
                               categoryIcon = selectInvoiceDetail.get(i).getIcon(),
                               itemName = cutSelectString.get(0),
                               itemAmount = cutSelectString.get(1);

                        int     itemPrice = Integer.valueOf(cutSelectString.get(2));

                        // For "Tea  x 2   30", the quantity is 2 and the price is 30, so the saved
                        // amount is "60". Either part that is not a whole number makes
                        // Integer.valueOf throw.
                        itemAmount = String.valueOf(Integer.valueOf(itemAmount) * itemPrice);
                        Utility.saveDBData(DetailCategoryActivity.this, invoiceCreateDate, categoryIcon, itemName, itemAmount);
                    } else {
                        // Tokens keep their joined order, and the loop index t becomes each row's
                        // sort value, so the first item gets sort 0.
                        String[] tokens = selectInvoiceDetail.get(i).getName().split(" / ");
                        int     mainRecordId = 0;

                        for (int t = 0; t < tokens.length; t++) {
                            ArrayList<String> cutSelectString = cutItemSelectName(tokens[t]);

                            // Only the first token creates the main record and reads back its id.
                            // Every later token reuses mainRecordId, so all detail rows of the
                            // entry point to that same record.
                            if (t == 0) {
                                // The modify date is the current time in milliseconds, while the
                                // record date is the converted invoice date.
                                Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                                ItemDAO cloudMoneySQLTool = new ItemDAO(DetailCategoryActivity.this);
                                mainItem = new Item();
                                mainItem.setRecordDate(invoiceCreateDate);
                                mainItem.setModifyDate(timestamp.getTime());
                                mainItem.setTypeID(selectInvoiceDetail.get(i).getIcon());
                                mainItem.setSort(t);
                                cloudMoneySQLTool.insertMainRecord(mainItem);
                                // The id is read right after the insert and stored as
                                // recordDetailID on this detail row and on the rows for the
                                // following tokens.
                                mainRecordId = cloudMoneySQLTool.getMainRecordID();
                                mainItem.setRecordDetailID(mainRecordId);
                                mainItem.setItemName(cutSelectString.get(0));
                                int quantity = Integer.valueOf(cutSelectString.get(1));
                                mainItem.setItemMoney(String.valueOf(Integer.valueOf(cutSelectString.get(2)) * quantity));
                                cloudMoneySQLTool.insertRecordDetail(mainItem);
                            } else {
                                ItemDAO cloudMoneySQLTool = new ItemDAO(DetailCategoryActivity.this);
                                Item detailItem = new Item();
                                detailItem.setRecordDetailID(mainRecordId);
                                detailItem.setItemName(cutSelectString.get(0));
                                int quantity = Integer.valueOf(cutSelectString.get(1));
                                detailItem.setItemMoney(String.valueOf(Integer.valueOf(cutSelectString.get(2)) * quantity));
                                detailItem.setSort(t);
                                cloudMoneySQLTool.insertRecordDetail(detailItem);
                            }
                        }
                    }

                    // This runs at the end of every loop pass, after each entry is saved. finish()
                    // only asks the activity to close, so the loop still goes on to save the
                    // remaining entries.
                    Utility.deleteSharedPreference(invoiceNum);
                    finish();
                }
            } else {
                Log.d("cloudmoney debug", "not select anyone");
                Utility.mAlertDialog(DetailCategoryActivity.this, "商品未分類.");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // 接受回傳訊息(Broadcast)
    @Override
    public void onResume() {
        super.onResume();

        // The time-tick action is in the filter, but onReceive acts only on the category update
        // action.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Utility.BROADCAST_ACTION_CATEGORY_LISTVIEW_UPDATE);
        // Registered here and unregistered in onPause, so the receiver is active only while the
        // activity is in the foreground; the two calls must stay paired.
        registerReceiver(mBroadcast, filter);
    }

    @Override
    protected void onPause() {
        // 移除註冊
        unregisterReceiver(mBroadcast);
        super.onPause();
    }

    /**
     * timerRun reposts itself every second and is stopped nowhere else, so removing it here is
     * what ends that chain.
     */
    @Override
    public void onDestroy()
    {
        // 移除handler
        mHandlerTime.removeCallbacks(timerRun);
        super.onDestroy();
    }

    /**
     *   頁面UI物件初使化
     */
    private void findView() {
        // The casts must match the view types in activity_detail_category; the lights dot is the
        // custom ImageMoveDotView.
        mainBackgroundImageView = (ImageView) findViewById(R.id.imageView_main_background);
        mListViewCategory = (ListView) findViewById(R.id.listView_detail_category_classified);
        mListViewUnCategory = (ListView) findViewById(R.id.listView_detail_category_unclassified);
        moveImageView = (ImageMoveDotView) findViewById(R.id.imageView_lights_dot);
        relativeLayoutLightsDotMain = (RelativeLayout) findViewById(R.id.relativeLayout_lights_dot_main);
        relativeLayoutBtnDiet = (RelativeLayout) findViewById(R.id.relative_layout_btn_expense_category_diet);
        relativeLayoutBtnRecreation = (RelativeLayout) findViewById(R.id.relative_layout_btn_expense_category_recreation);
        relativeLayoutBtnHealth = (RelativeLayout) findViewById(R.id.relative_layout_btn_expense_category_health);
        relativeLayoutBtnTraffic = (RelativeLayout) findViewById(R.id.relative_layout_btn_expense_category_traffic);
        relativeLayoutBtnLife = (RelativeLayout) findViewById(R.id.relative_layout_btn_expense_category_life);
        relativeLayoutBtnBook = (RelativeLayout) findViewById(R.id.relative_layout_btn_expense_category_book);
        relativeLayoutBtnApparel = (RelativeLayout) findViewById(R.id.relative_layout_btn_expense_category_apparel);
        relativeLayoutBtnMaintenance = (RelativeLayout) findViewById(R.id.relative_layout_btn_expense_category_maintenance);
        relativeLayoutBtnFee = (RelativeLayout) findViewById(R.id.relative_layout_btn_expense_category_fee);
        imageViewDiet = (ImageView) findViewById(R.id.imageView_expense_category_diet);
        imageViewRecreation = (ImageView) findViewById(R.id.imageView_expense_category_recreation);
        imageViewHealth = (ImageView) findViewById(R.id.imageView_expense_category_health);
        imageViewTraffic = (ImageView) findViewById(R.id.imageView_expense_category_traffic);
        imageViewLife = (ImageView) findViewById(R.id.imageView_expense_category_life);
        imageViewBook = (ImageView) findViewById(R.id.imageView_expense_category_book);
        imageViewApparel = (ImageView) findViewById(R.id.imageView_expense_category_apparel);
        imageViewMaintenance = (ImageView) findViewById(R.id.imageView_expense_category_maintenance);
        imageViewFee = (ImageView) findViewById(R.id.imageView_expense_category_fee);
        imageViewListItemClass1 = (ImageView) findViewById(R.id.imageView_expend_list_item_class_1);
        imageViewListItemClass2 = (ImageView) findViewById(R.id.imageView_expend_list_item_class_2);
        maskImageView = (ImageView) findViewById(R.id.imageView_detail_category_mask);
    }

    /**
     *   頁面UI監聽初使化
     */
    private void listener() {
        // The grid cells get no click listeners. A category is chosen only by dragging on
        // relativeLayoutLightsDotMain, and items are selected only by tapping the unclassified
        // list.
        mListViewUnCategory.setOnItemClickListener(listViewUnCategoryOnItemListener);
        relativeLayoutLightsDotMain.setOnTouchListener(relativeLayoutLightsDotMainOnTouchListener);
    }

    /*
    *   頁面資料初使化
    * */
    private void init() {
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(this, R.drawable.shared_underlay_stveak_1152x1920));
        // Reused if it already exists; otherwise it is created here before the classified adapter
        // is built from it.
        if (selectInvoiceDetail == null)
            selectInvoiceDetail = new ArrayList<DetailCategoryItem>();

        detailCategoryUnclassifiedItemAdapter = new DetailCategoryUnclassifiedItemAdapter(DetailCategoryActivity.this, invoiceDetail);
        mListViewUnCategory.setAdapter(detailCategoryUnclassifiedItemAdapter);

        detailCategoryClassifiedItemAdapter = new DetailCategoryClassifiedItemAdapter(DetailCategoryActivity.this, selectInvoiceDetail);
        // The classified adapter is given the unclassified adapter and list. The touch listener
        // repeats this call after every committed drop.
        detailCategoryClassifiedItemAdapter.setSyncAdapter(detailCategoryUnclassifiedItemAdapter, invoiceDetail);
        detailCategoryClassifiedItemAdapter.setRightFunctionTopView(imageViewListItemClass1);
        detailCategoryClassifiedItemAdapter.setRightFunctionBottomView(imageViewListItemClass2);
        mListViewCategory.setAdapter(detailCategoryClassifiedItemAdapter);
        // The dot starts hidden and the mask shown; the first drag with a selection hides the
        // mask.
        moveImageView.setVisibility(View.GONE);
        maskImageView.setVisibility(View.VISIBLE);
        mListViewUnCategory.setBackgroundColor(getResources().getColor(R.color.deatil_category_listview_item_color));
        // With an empty classified list, this hides both row markers and uses the plain list
        // color.
        categoryListViewInit();
    }

    /**
     *   上層發票點選物件監聽事件
     */
    private ListView.OnItemClickListener listViewUnCategoryOnItemListener = new ListView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Selecting stores the item's current index as selectItemPosition, and deselecting
            // resets it to -1. The release handler later removes items from invoiceDetail by that
            // stored index.
            DetailCategoryItem  item = invoiceDetail.get(position);

            if (!invoiceDetail.get(position).getSelect()) {
                item.setSelect(true);
                item.setSelectItemPosition(position);
                invoiceDetail.set(position, item);
            } else {
                item.setSelect(false);
                item.setSelectItemPosition(-1);
                invoiceDetail.set(position, item);
            }

            detailCategoryUnclassifiedItemAdapter.notifyDataSetChanged();
        }
    };

    /**
     *   底層上的點選後滑動監聽 & 抬起後檢查訊息合併
     */
    private View.OnTouchListener relativeLayoutLightsDotMainOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false when nothing is selected leaves the event unconsumed, so no drag
            // starts.
            boolean handled = true;

            // Dragging works only while at least one unclassified item is selected.
            if (!areAllFalse(invoiceDetail)) {
                // Bounds are refreshed on every event before followTouch, so the dot follows the
                // current heights of both lists.
                moveImageView.setLayoutMarginWidth(mListViewUnCategory.getWidth());
                moveImageView.setLayoutMarginHeight(mListViewUnCategory.getHeight() + mListViewCategory.getHeight());
                moveImageView.setListViewMarginHeight(mListViewUnCategory.getHeight());
                moveImageView.followTouch(event);
                maskImageView.setVisibility(View.GONE);

                // ACTION_DOWN does nothing beyond the followTouch call above. ACTION_MOVE updates
                // highlights, and ACTION_UP commits the drop.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        boolean itemAddFlag = false,
                                saveChangeFlag;
                        int		checkpoint,
                                selectItemFirst;
                        // Selected names are joined with " / " in list order, so selecting "A" and
                        // "B" gives "A / B". This is the separator the save action splits on.
                        String itemsNameFormat = "";
                        DetailCategoryItem  item = new DetailCategoryItem(),
                                            classNewItem = new DetailCategoryItem();

                        // Concatenate strings
                        for (int i = 0; i < invoiceDetail.size(); i++) {
                            if (invoiceDetail.get(i).getSelect()) {
                                if (itemsNameFormat.equals(""))
                                    itemsNameFormat = invoiceDetail.get(i).getName();
                                else
                                    itemsNameFormat = itemsNameFormat + " / " + invoiceDetail.get(i).getName();
                            }
                        }

                        item.setName(itemsNameFormat);

                        // The drop target is decided by the last move. If it ended over a
                        // classified row, the drop merges into that entry; otherwise it is checked
                        // against the grid.
                        if (moveImageViewCategoryFlag) {
                            checkpoint = getOnTouchMoveInWitchListItem(moveImageView.getListItemLastPoint());

                            switch (checkpoint) {
                                case CLASS_ITEM_1:
                                    Log.d("cloudmoney debug", "check touch in list view item top");

                                    // Top row: merge into the first visible classified entry. Its
                                    // name becomes the existing name + " / " + the selection, it
                                    // keeps its icon, and it is replaced at that same index.
                                    // classNewItem is the same object as item here.
                                    if (!selectInvoiceDetail.isEmpty()) {
                                        selectItemFirst = mListViewCategory.getFirstVisiblePosition();
                                        classNewItem = item;
                                        classNewItem.setName(selectInvoiceDetail.get(selectItemFirst).getName() + " / " + item.getName());
                                        classNewItem.setIcon(selectInvoiceDetail.get(selectItemFirst).getIcon());
                                        classNewItem.setSelectItemPosition(selectItemFirst);
                                        itemAddFlag = true;
                                        saveChangeFlag = true;
                                    } else
                                        saveChangeFlag = false;
                                    break;
                                case CLASS_ITEM_2:
                                    Log.d("cloudmoney debug", "check touch in list view item bottom");

                                    // The bottom row counts only when another entry follows the
                                    // first visible one; otherwise the drop is ignored.
                                    if (mListViewCategory.getFirstVisiblePosition() + 1 < selectInvoiceDetail.size()) {
                                        selectItemFirst = mListViewCategory.getFirstVisiblePosition() + 1;
                                        classNewItem = item;
                                        classNewItem.setName(selectInvoiceDetail.get(selectItemFirst).getName() + " / " + item.getName());
                                        classNewItem.setIcon(selectInvoiceDetail.get(selectItemFirst).getIcon());
                                        classNewItem.setSelectItemPosition(selectItemFirst);
                                        itemAddFlag = true;
                                        saveChangeFlag = true;
                                    } else
                                        saveChangeFlag = false;
                                    break;
                                default:
                                    saveChangeFlag = false;
                                    break;
                            }
                        } else {
                            checkpoint = getOnTouchMoveInWitchCategory(moveImageView.getLastPoint());

                            // Grid codes are a column digit followed by a row digit. The icon ids
                            // are numbered in a different order, for example 102 maps to
                            // "Expend104". The icon string is saved as the record's type id.
                            switch (checkpoint) {
                                case 101:
                                    Log.d("cloudmoney debug", "check touch in diet");
                                    item.setIcon("Expend101");
                                    saveChangeFlag = true;
                                    break;
                                case 102:
                                    Log.d("cloudmoney debug", "check touch in recreation");
                                    item.setIcon("Expend104");
                                    saveChangeFlag = true;
                                    break;
                                case 103:
                                    Log.d("cloudmoney debug", "check touch in health");
                                    item.setIcon("Expend107");
                                    saveChangeFlag = true;
                                    break;
                                case 201:
                                    Log.d("cloudmoney debug", "check touch in traffic");
                                    item.setIcon("Expend102");
                                    saveChangeFlag = true;
                                    break;
                                case 202:
                                    Log.d("cloudmoney debug", "check touch in life");
                                    item.setIcon("Expend105");
                                    saveChangeFlag = true;
                                    break;
                                case 203:
                                    Log.d("cloudmoney debug", "check touch in book");
                                    item.setIcon("Expend108");
                                    saveChangeFlag = true;
                                    break;
                                case 301:
                                    Log.d("cloudmoney debug", "check touch in apparel");
                                    item.setIcon("Expend103");
                                    saveChangeFlag = true;
                                    break;
                                case 302:
                                    Log.d("cloudmoney debug", "check touch in maintenance");
                                    item.setIcon("Expend106");
                                    saveChangeFlag = true;
                                    break;
                                case 303:
                                    Log.d("cloudmoney debug", "check touch in fee");
                                    item.setIcon("Expend109");
                                    saveChangeFlag = true;
                                    break;
                                default:
                                    saveChangeFlag = false;
                                    break;
                            }
                        }

                        // When the drop hit nothing, both lists stay unchanged, but the highlights
                        // below are still reset.
                        if (saveChangeFlag) {
                            if (!itemAddFlag)
                                selectInvoiceDetail.add(item);
                            else
                                selectInvoiceDetail.set(classNewItem.getSelectItemPosition(), classNewItem);

                            // The walk goes backward so that removing at a higher index does not
                            // shift entries still to be visited. Each selected item is removed by
                            // the position stored when it was tapped.
                            for (int j = invoiceDetail.size() - 1; j > -1; j--) {
                                if (invoiceDetail.get(j).getSelect()) {
                                    if (invoiceDetail.get(j).getSelectItemPosition() >= 0) {
                                        invoiceDetail.remove(invoiceDetail.get(j).getSelectItemPosition());
                                    }
                                }
                            }

                            detailCategoryUnclassifiedItemAdapter.notifyDataSetChanged();
                            detailCategoryClassifiedItemAdapter.notifyDataSetChanged();
                            // The classified adapter is given the list again after both lists have
                            // changed.
                            detailCategoryClassifiedItemAdapter.setSyncAdapter(detailCategoryUnclassifiedItemAdapter, invoiceDetail);
                        }

                        // This runs after every release, whether or not the drop was saved, so no
                        // highlight outlives the gesture.
                        setKeyboardCategoryDefault();
                        categoryListViewInit();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Each move first checks the classified rows. The grid is highlighted only
                        // when the finger is not over a row; over a row, the list may auto scroll
                        // instead.
                        moveImageViewCategoryFlag = changeListItemIcon(moveImageView.getListItemMovePoint());

                        if (!moveImageViewCategoryFlag)
                            changeCategoryShow(moveImageView.getMovePoint());
                        else
                            categoryListViewAutoScroll(moveImageView.getListItemMovePoint());
                        break;
                }
            } else
                handled = false;

            return handled;
        }
    };

    /**
     *   班級分類別判斷結果
     */
    private final int
                    CLASS_ITEM_1 = 901,
                    CLASS_ITEM_2 = 902;

    /**
     *   用戶點選所有節點是否都為false
     * 	 @param mInvoiceDetail   全部資料
     * 	 @return booleaan   true: 全部為false  false: 至少有一個節點为true
     */
    public static boolean areAllFalse(ArrayList<DetailCategoryItem> mInvoiceDetail) {
        // Counts the selected items; an empty list returns true.
        int selectedCount = 0;

        for (int i = 0; i < mInvoiceDetail.size(); i++) {
            if (mInvoiceDetail.get(i).getSelect())
                selectedCount++;
        }
        return selectedCount <= 0 ? true : false;
    }

    /**
     *   依底層移動節點所在位置改變費用分類顯示
     *   @param onTouchPoint	 目前滑動的X、Y軸
     */
    private void changeCategoryShow(ArrayList<Integer> onTouchPoint) {
        // All nine cells are reset first, so only the cell under the finger is highlighted. A code
        // of -1 leaves every cell in its default state.
        final int   checkpoint = getOnTouchMoveInWitchCategory(onTouchPoint);

        setKeyboardCategoryDefault();

        switch (checkpoint) {
            case 101:
                // 飲食
                relativeLayoutBtnDiet.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
                imageViewDiet.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
                break;
            case 102:
                // 娛樂
                relativeLayoutBtnRecreation.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
                imageViewRecreation.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
                break;
            case 103:
                // 醫療
                relativeLayoutBtnHealth.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
                imageViewHealth.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
                break;
            case 201:
                // 交通
                relativeLayoutBtnTraffic.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
                imageViewTraffic.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
                break;
            case 202:
                // 生活
                relativeLayoutBtnLife.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
                imageViewLife.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
                break;
            case 203:
                // 書報雜誌
                relativeLayoutBtnBook.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
                imageViewBook.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
                break;
            case 301:
                // 服飾
                relativeLayoutBtnApparel.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
                imageViewApparel.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
                break;
            case 302:
                // 修繕
                relativeLayoutBtnMaintenance.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
                imageViewMaintenance.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
                break;
            case 303:
                // 繳費
                relativeLayoutBtnFee.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
                imageViewFee.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
                break;
            default:
                break;
        }
    }

    /**
     *   判斷底層移動節點所在位置
     *   @param touchPoint	 目前滑動的X、Y軸
     * 	 @return int	         判斷	分類代碼
     */
    @SuppressLint("NewApi")
    private int getOnTouchMoveInWitchListItem(ArrayList<Integer> touchPoint) {
        // Only the Y coordinate is used, measured against the top marker's Y. For example, with a
        // list height of 600 and marker Y 100, y in (-100,200) gives CLASS_ITEM_1 and y in
        // (200,500) gives CLASS_ITEM_2.
        int checkpoint = -1,
            touchPointY = touchPoint.get(1);
        // getHeight() / 2 is integer division, so an odd height rounds the midpoint down.
        float	categoryClassYRang1 = 0 - imageViewListItemClass1.getY(),
                categoryClassYRang2 = mListViewCategory.getHeight() / 2 - imageViewListItemClass1.getY(),
                categoryClassYRangEnd = mListViewCategory.getHeight() - imageViewListItemClass1.getY();

        // The comparisons are strict, so a point exactly on a bound returns -1.
        if ((touchPointY > categoryClassYRang1) && (touchPointY < categoryClassYRang2)) {
            // 上層
            checkpoint = CLASS_ITEM_1;
        } else if ((touchPointY > categoryClassYRang2) && (touchPointY < categoryClassYRangEnd)) {
            // 下層
            checkpoint = CLASS_ITEM_2;
        }

        return checkpoint;
    }

    /**
     *   改變班級分類節點顯示狀態
     *   @param onTouchPoint	 目前滑動的X、Y軸
     * 	 @return boolean	 點選任一班級結果
     */
    private boolean changeListItemIcon(ArrayList<Integer> onTouchPoint) {
        // Marker icons and any row highlight are cleared before the row under the finger is
        // marked, so at most one row is highlighted per move.
        boolean listMoveFlag = false;
        int     checkpoint = getOnTouchMoveInWitchListItem(onTouchPoint);

        categoryListViewInit();
        categoryListViewItemsInit();

        if (checkpoint == CLASS_ITEM_1) {
            listMoveFlag = true;
            detailCategoryClassifiedItemHighlight(checkpoint);
            imageViewListItemClass1.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
        } else if (checkpoint == CLASS_ITEM_2) {
            listMoveFlag = true;
            detailCategoryClassifiedItemHighlight(checkpoint);
            imageViewListItemClass2.setBackgroundResource(R.drawable.classification_bottom_category_genius_move_change);
        } else {
            listMoveFlag = false;
            detailCategoryClassifiedItemHighlight(-1);
        }

        return listMoveFlag;
    }

    /**
     *   班級分類點選物件原件高亮顯示
     *   @param checkpoint	 被点选的位置
     */
    private void detailCategoryClassifiedItemHighlight(int checkpoint) {
        // Rows are addressed from the first visible position: the top marker means that entry, and
        // the bottom marker means the one after it.
        int selectItemPoint = mListViewCategory.getFirstVisiblePosition();
        DetailCategoryItem item;

        if ((checkpoint == CLASS_ITEM_1) && (selectInvoiceDetail.size() > 0)) {
            item = selectInvoiceDetail.get(selectItemPoint);
            item.setSelect(true);
            item.setSelectItemPosition(selectItemPoint);
            selectInvoiceDetail.set(selectItemPoint, item);
            detailCategoryClassifiedItemAdapter.notifyDataSetChanged();
        }

        // The bottom case needs at least two entries before it highlights the entry after the
        // first visible one.
        if ((checkpoint == CLASS_ITEM_2) && (selectInvoiceDetail.size() > 1)) {
            item = selectInvoiceDetail.get(selectItemPoint + 1);
            item.setSelect(true);
            item.setSelectItemPosition(selectItemPoint + 1);
            selectInvoiceDetail.set(selectItemPoint + 1, item);
            detailCategoryClassifiedItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     *   恢復費用顯示預設值
     */
    private void setKeyboardCategoryDefault() {
        // Restores the default background and plain icon of all nine grid cells.
        relativeLayoutBtnDiet.setBackgroundResource(R.drawable.custom_keyboard_expense_category_style);
        relativeLayoutBtnRecreation.setBackgroundResource(R.drawable.custom_keyboard_expense_category_style);
        relativeLayoutBtnHealth.setBackgroundResource(R.drawable.custom_keyboard_expense_category_style);
        relativeLayoutBtnTraffic.setBackgroundResource(R.drawable.custom_keyboard_expense_category_style);
        relativeLayoutBtnLife.setBackgroundResource(R.drawable.custom_keyboard_expense_category_style);
        relativeLayoutBtnBook.setBackgroundResource(R.drawable.custom_keyboard_expense_category_style);
        relativeLayoutBtnApparel.setBackgroundResource(R.drawable.custom_keyboard_expense_category_style);
        relativeLayoutBtnMaintenance.setBackgroundResource(R.drawable.custom_keyboard_expense_category_style);
        relativeLayoutBtnFee.setBackgroundResource(R.drawable.custom_keyboard_expense_category_style);
        imageViewDiet.setBackgroundResource(R.drawable.shared_icon_noword_category_diet);
        imageViewRecreation.setBackgroundResource(R.drawable.shared_icon_noword_category_recreation);
        imageViewHealth.setBackgroundResource(R.drawable.shared_icon_noword_category_health);
        imageViewTraffic.setBackgroundResource(R.drawable.shared_icon_noword_category_traffic);
        imageViewLife.setBackgroundResource(R.drawable.shared_icon_noword_category_life);
        imageViewBook.setBackgroundResource(R.drawable.shared_icon_noword_category_books);
        imageViewApparel.setBackgroundResource(R.drawable.shared_icon_noword_category_apparel);
        imageViewMaintenance.setBackgroundResource(R.drawable.shared_icon_noword_category_maintenance);
        imageViewFee.setBackgroundResource(R.drawable.shared_icon_noword_category_fee);
    }

    /**
     *   班級分類初使畫面狀態，
     *   若有選取至少一項資料則顯示上下層級圖示
     *   若無選取任何資料清空上下層級圖示
     */
    private void categoryListViewInit() {
        // The markers follow the entry count. With no entries, both are hidden and the list gets
        // the plain color. With one entry, only the top marker shows, and with two or more, both
        // show.
        if (selectInvoiceDetail != null && selectInvoiceDetail.size() > 0) {
            imageViewListItemClass1.setBackgroundResource(R.drawable.classification_right_item_icon_genius_normal);
            imageViewListItemClass2.setBackgroundResource(R.drawable.classification_right_item_icon_genius_normal);
            mListViewCategory.setBackgroundResource(R.drawable.detail_category_list_view_background);

            if (selectInvoiceDetail.size() == 1) {
                imageViewListItemClass1.setVisibility(View.VISIBLE);
                imageViewListItemClass2.setVisibility(View.INVISIBLE);
            } else {
                imageViewListItemClass1.setVisibility(View.VISIBLE);
                imageViewListItemClass2.setVisibility(View.VISIBLE);
            }
        } else {
            imageViewListItemClass1.setVisibility(View.INVISIBLE);
            imageViewListItemClass2.setVisibility(View.INVISIBLE);
            mListViewCategory.setBackgroundColor(getResources().getColor(R.color.deatil_category_listview_item_color));
        }
    }

    /**
     *   切割ListItem字串的View
     * 	 @param selectString	 帶切割的字串內容
     * 	 @return ArrayList<String>	 字串陣列結果
     */
    private ArrayList<String> cutItemSelectName(String selectString) {
        ArrayList<String>   cutSelectString = new ArrayList<>();

        // Expects the form "name  x qty   price". For "Tea  x 2   30": "  x " is at 3, giving the
        // name "Tea"; the quantity runs from 7 to the first triple space at 8, giving "2"; the
        // price starts at 11, giving "30". If either marker is missing, substring throws, and a
        // name with three spaces in a row cuts at the wrong place.
        cutSelectString.add(0, selectString.substring(0, selectString.indexOf("  x ")));
        cutSelectString.add(1, selectString.substring(selectString.indexOf("  x ") + 4, selectString.indexOf("   ")));
        cutSelectString.add(2, selectString.substring(selectString.indexOf("   ") + 3));
        return cutSelectString;
    }

    /**
     *   分類清單樣式回復
     */
    private void categoryListViewItemsInit() {
        DetailCategoryItem item;

        // Clears the selection flags on classified entries, which are used here only for row
        // highlighting; both null checks let it run before init.
        if ((selectInvoiceDetail != null) && (detailCategoryClassifiedItemAdapter != null)) {
            for (int i = 0; i < selectInvoiceDetail.size(); i++) {
                if (selectInvoiceDetail.get(i).getSelect()) {
                    item = selectInvoiceDetail.get(i);
                    item.setSelect(false);
                    item.setSelectItemPosition(-1);
                    selectInvoiceDetail.set(i, item);
                    detailCategoryClassifiedItemAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     *   廣播方式自動更新班級分類表單清單顏色
     */
    private BroadcastReceiver mBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the custom action resets the classified list background; time ticks pass
            // through unchanged.
            if (Utility.BROADCAST_ACTION_CATEGORY_LISTVIEW_UPDATE.equals(intent.getAction())) {
                mListViewCategory.setBackgroundColor(getResources().getColor(R.color.deatil_category_listview_item_color));
            }
        }
    };

    /**
     *   班級分類表單自動捲動用的計時器，
     *   每秒累計一次呼叫次數
     */
    private final Runnable timerRun = new Runnable() {
        @Override
        public void run() {
            // Adds one tick and reposts itself every second until onDestroy removes it.
            ++m_nTime; // 累計呼叫次數
            // 延遲時間後再執行
            mHandlerTime.postDelayed(this, 1000); // 每延遲1秒執行一次
        }
    };

    /**
     *   觸控式螢幕移動分類清單自動上下滑動
     *   @param onTouchPoint	觸碰點
     */
    @SuppressLint("NewApi")
    private void categoryListViewAutoScroll(ArrayList<Integer> onTouchPoint) {
        // The zones are measured from the top marker's Y, as in the row hit test.
        int touchPointY = onTouchPoint.get(1);
        float	categoryClassYRang1 = 0 - imageViewListItemClass1.getY(),
                categoryClassYRang2 = mListViewCategory.getHeight() / 2 - imageViewListItemClass1.getY(),
                categoryClassYRangEnd = mListViewCategory.getHeight() - imageViewListItemClass1.getY();
        final int   firstItemPosition = mListViewCategory.getFirstVisiblePosition();
        final int categoryListViewSize = selectInvoiceDetail.size();

        // Scrolling up is allowed in the first third of the top half, and only when the list is
        // not already at its first entry. For example, with a height of 600 and marker Y 0, the
        // midpoint is 300 and the zone is y in (0,100).
        if ((touchPointY > categoryClassYRang1) && (touchPointY < (categoryClassYRang2 / 3.0f))
            && (firstItemPosition > 0)) {
            // 向上滑動
            final int position = firstItemPosition - 1;

            // 設定執行的間隔時間
            mHandlerTime.postDelayed(timerRun, 1000);	// 1秒執行一次
            // The scroll happens only after the counter passes 2. It runs on the list's message
            // queue and resets the counter. Each call inside a zone posts timerRun again, so the
            // count can climb faster than once per second.
            if (m_nTime > 2)
            {
                Log.d(Utility.TAG, "detail category list view scroll up.");
                mListViewCategory.post(new Runnable() {
                    @Override
                    public void run() {
                        mListViewCategory.smoothScrollToPosition(position);
                        m_nTime = 0;
                    }
                });
            }
        }

        // Scrolling down triggers only in the last third of the list, and only when more than two
        // rows remain from the first visible one. For example, with a height of 600 the zone is y
        // in (400,600). The list scrolls to the row after the last visible one.
        if ((touchPointY > (2.0f * categoryClassYRangEnd / 3.0f)) && (touchPointY < categoryClassYRangEnd)
            && ((categoryListViewSize - firstItemPosition) > 2)) {
            // 向下滑動
            final int position = mListViewCategory.getLastVisiblePosition() + 1;

            // 設定執行的間隔時間
            mHandlerTime.postDelayed(timerRun, 1000);	// 1秒執行一次
            // Uses the same counter gate as scrolling up, and the scroll to the next row also
            // resets the count.
            if (m_nTime > 2)
            {
                Log.d(Utility.TAG, "detail category list view scroll down.");
                mListViewCategory.post(new Runnable() {
                    @Override
                    public void run() {
                        mListViewCategory.smoothScrollToPosition(position);
                        m_nTime = 0;
                    }
                });
            }
        }
    }

    /**
     * 判斷底層移動節點所在位置
     * @param touchPoint	 目前滑動的X、Y軸
     * @return	int	         判斷	分類代碼
     */
    @SuppressLint("NewApi")
    private int getOnTouchMoveInWitchCategory(ArrayList<Integer> touchPoint) {
        // The grid is derived from the diet cell, assuming all cells are equal. The first column
        // and row start at that cell's X and Y, but later bounds are multiples of its width and
        // height counted from 0.
        int checkpoint = -1,
            touchPointX = touchPoint.get(0),
            touchPointY = touchPoint.get(1);
        // For example, with a cell of 200 by 150 at (0,0), the point (250,320) falls in the second
        // column (200 to 400) and the third row (300 to 450), giving 203.
        float	categoryXRange1 = relativeLayoutBtnDiet.getX(),
                categoryXRange2 = relativeLayoutBtnDiet.getWidth(),
                categoryXRange3 = relativeLayoutBtnDiet.getWidth() * 2,
                categoryXRangeEnd = relativeLayoutBtnDiet.getWidth() * 3,
                categoryYRange1 = relativeLayoutBtnDiet.getY(),
                categoryYRange2 = relativeLayoutBtnDiet.getHeight(),
                categoryYRange3 = relativeLayoutBtnDiet.getHeight() * 2,
                categoryYRangeEnd = relativeLayoutBtnDiet.getHeight() * 3;

        // 第一排
        if ((touchPointX > categoryXRange1) && (touchPointX < categoryXRange2)) {
            // The first digit of the code is the column (X range) and the second digit is the row
            // (Y range).
            if ((touchPointY > categoryYRange1) && (touchPointY < categoryYRange2)) {
                checkpoint = 101;
            } else if ((touchPointY > categoryYRange2) && (touchPointY < categoryYRange3)) {
                checkpoint = 102;
            } else if ((touchPointY > categoryYRange3) && (touchPointY < categoryYRangeEnd)) {
                checkpoint = 103;
            }
        } else if ((touchPointX > categoryXRange2) && (touchPointX < categoryXRange3)) {
            // 第二排
            if ((touchPointY > categoryYRange1) && (touchPointY < categoryYRange2)) {
                checkpoint = 201;
            } else if ((touchPointY > categoryYRange2) && (touchPointY < categoryYRange3)) {
                checkpoint = 202;
            } else if ((touchPointY > categoryYRange3) && (touchPointY < categoryYRangeEnd)) {
                checkpoint = 203;
            }
        } else if ((touchPointX > categoryXRange3) && (touchPointX < categoryXRangeEnd)) {
            // 第三排
            if ((touchPointY > categoryYRange1) && (touchPointY < categoryYRange2)) {
                checkpoint = 301;
            } else if ((touchPointY > categoryYRange2) && (touchPointY < categoryYRange3)) {
                checkpoint = 302;
            } else if ((touchPointY > categoryYRange3) && (touchPointY < categoryYRangeEnd)) {
                checkpoint = 303;
            }
        }

        // Returns -1 outside the three-by-three area or exactly on a bound, because every
        // comparison is strict.
        return checkpoint;
    }
}
