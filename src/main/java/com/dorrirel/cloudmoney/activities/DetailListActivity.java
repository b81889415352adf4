/*
 * Shows one swipeable page per record-detail id passed in the launching intent's extras, starting
 * on the tapped position. Tapping the edit menu item hides the keyboard and calls
 * invalidateOptionsMenu, which reruns onPrepareOptionsMenu. Each run of onPrepareOptionsMenu flips
 * between entering edit mode (paging locked) and leaving it (paging unlocked). On leaving, if the
 * adapter reports added or removed rows, saveDBData rewrites the current page's rows in the local
 * database and then posts the record to the remote API, storing the key the API returns.
 */
package com.dorrirel.cloudmoney.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.adapters.MyViewPagerAdapter;
import com.dorrirel.cloudmoney.models.DetailListItem;
import com.dorrirel.cloudmoney.models.DetailViewPagerAdapterItem;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.utils.ApiCall;
import com.dorrirel.cloudmoney.utils.ApiCallCallback;
import com.dorrirel.cloudmoney.utils.Utility;
import com.dorrirel.cloudmoney.views.DetailListViewPager;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.SerializationUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailListActivity extends AppCompatActivity {

    /**
     * Not "currently editing": it picks the branch the next onPrepareOptionsMenu call takes. It
     * starts false, so the first menu preparation shows 編輯 and sets it true, and the next tap on
     * the edit item enters edit mode.
     */
    private Boolean isEdit = false;
    private String mode;
    private String itemDate;                               //日期
    private int itemPosition = 0;                          //listView的所點位置
    /**
     * One id per pager page, indexed by page position; saving and adding rows read the id at
     * pager.getCurrentItem().
     */
    private long itemRecordDetailId[];                      //RecordDetailId
    /**
     * Parallel to itemRecordDetailId and read with the same index, so it must be at least as long.
     */
    private String itemIcon[];
    private DetailListViewPager pager = null;
    private MyViewPagerAdapter pagerAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_list);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView imageView = (ImageView)findViewById(R.id.imageView_main_background);                          //取得drawable資源
        imageView.setImageBitmap(Utility.readBitMap(this, R.drawable.shared_underlay_stveak_1152x1920));

        pager = (DetailListViewPager)findViewById(R.id.vPager);

        // The extras must carry item_record_detail and item_type_id, because the loop below reads
        // their lengths and elements without a null check.
        final Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            itemPosition = bundle.getInt("item_position");         //點選到的item位置
            itemRecordDetailId = bundle.getLongArray("item_record_detail");
            mode = bundle.getString("item_module");
            itemDate = bundle.getString("item_date");
            itemIcon = bundle.getStringArray("item_type_id");
        }

        // Creating The MyViewPagerAdapter
        ArrayList<DetailViewPagerAdapterItem> pageItems = new ArrayList<>();
        for(int i = 0; i < itemRecordDetailId.length; i++) {
            // Every page item receives the whole id array, then its own id and index, so page i is
            // bound to itemRecordDetailId[i].
            DetailViewPagerAdapterItem detailViewPagerAdapterItem = new DetailViewPagerAdapterItem(itemRecordDetailId);
            detailViewPagerAdapterItem.setAdapterItemDate(itemDate);
            detailViewPagerAdapterItem.setAdapterItemRecordDetailId(itemRecordDetailId[i], i);             //adapterItemId
            detailViewPagerAdapterItem.setAdapterMode(mode);
            detailViewPagerAdapterItem.setAdapterItemPosition(i);
            detailViewPagerAdapterItem.setAdapterItemIcon(itemIcon[i],0);
            pageItems.add(i,detailViewPagerAdapterItem);
        }

        //這裡用internal arrayList
        ArrayList<DetailViewPagerAdapterItem> newArrayList = new ArrayList<>();
        newArrayList.addAll(pageItems);

        pagerAdapter = new MyViewPagerAdapter(DetailListActivity.this,newArrayList);
        pager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        // The adapter is set before selecting the page, so the pager can jump straight to the row
        // tapped in the list.
        pager.setCurrentItem(itemPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_bar_menu_detail_list_edit) {
            Utility.hideSoftKeyboard(DetailListActivity.this);
            invalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Finds the current page's view by tag, so the adapter must tag each page view with its
        // position as an Integer; getCurrentItem is autoboxed here to match it.
        final View v = pager.findViewWithTag(pager.getCurrentItem());

        if(isEdit){
            menu.getItem(0).setTitle("完成");                    //menu得到底下的按鈕
            pagerAdapter.editPress(isEdit,v);
            pagerAdapter.notifyDataSetChanged();
            pager.setPagingEnabled(false);                                 //關閉pager換item的功能
            isEdit = false;
        }else{
            menu.getItem(0).setTitle("編輯");
            pagerAdapter.editPress(isEdit, v);
            pagerAdapter.notifyDataSetChanged();
            // Saves only when leaving edit mode with changes, and only for the page currently
            // shown.
            if(pagerAdapter.getIsItemAdded()||pagerAdapter.getIsRemove()){    //若點選完成後有修改的就更新進資料庫
                saveDBData(pagerAdapter.getItemData(),String.valueOf(itemRecordDetailId[pager.getCurrentItem()]));
            }
            pager.setPagingEnabled(true);                                  //開啟pager換item的功能
            isEdit = true;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Adds a row on the currently shown page through the adapter, passing that page's record id.
     */
    public void addingItem(View view){
        View v = pager.findViewWithTag(pager.getCurrentItem());

        pagerAdapter.addByEdit(v,DetailListActivity.this,itemRecordDetailId[pager.getCurrentItem()]);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * No bound check here; ViewPager keeps the requested index within its page count.
     */
    public void nextPage(View view){
        pager.setCurrentItem(pager.getCurrentItem() + 1,true);
    }

    public void previousPage(View view){
        pager.setCurrentItem(pager.getCurrentItem() - 1,true);
    }

    /**
     * Uses the id string three ways: it parses it as a long to load the main record, and as an int
     * to delete the detail rows and, when no rows remain, the main record too.
     */
    private void saveDBData(final ArrayList<DetailListItem> itemData,String itemMainRecordID){
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        ItemDAO cloudMoneySQLTool = new ItemDAO(this);

        final Item item = cloudMoneySQLTool.get(Long.parseLong(itemMainRecordID));
        // The modify time is set and saved before any rows are touched, so it is updated even when
        // the record is deleted below.
        item.setModifyDate(timestamp.getTime());
        cloudMoneySQLTool.updateMainRecord(item);

        if(itemData == null){
            Log.d(Utility.TAG, "item data is null");
        }

        // A non-empty list replaces all detail rows (delete, then re-insert). A null or empty list
        // removes the details and the main record.
        if(itemData!=null && itemData.size()>0) {
            cloudMoneySQLTool.deleteRecordDetail(Integer.valueOf(itemMainRecordID));
            for (int i = 0; i < itemData.size(); i++) {
                // SerializationUtils.clone makes a deep copy by serializing, so Item must be
                // Serializable. Each row starts from the main record's fields and then overrides
                // name, money and sort.
                Item detailItem = SerializationUtils.clone(item);  //主類別的共同名字，all copied
                detailItem.setRecordDetailID(Integer.valueOf(itemMainRecordID));
                detailItem.setItemName(itemData.get(i).getName());
                detailItem.setItemMoney(itemData.get(i).getMoney());
                // The sort value is the list index, so rows reload in the order the adapter held
                // them.
                detailItem.setSort(i);
                cloudMoneySQLTool.insertRecordDetail(detailItem);
            }
        }else{
            cloudMoneySQLTool.deleteRecordDetail(Integer.valueOf(itemMainRecordID));
            cloudMoneySQLTool.deleteMainRecord(Integer.valueOf(itemMainRecordID));
        }
        // This DAO is closed before the network call. The callback uses its own DAO, which each of
        // the three callback paths closes.
        cloudMoneySQLTool.close();

        /*****call API*****/
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        final ItemDAO itemDAO = new ItemDAO(getApplicationContext());

        // The modify time is sent as a 14-digit year-to-second string. The rows sent are whatever
        // getRecordsByMainRecordId returns after the rewrite above.
        ApiCall.addRecord(item.getRecordKey(), item.getRecordDate(), timeFormat.format(new Date(item.getModifyDate())), item.getTypeID(), itemDAO.getRecordsByMainRecordId(item.getMainRecordID()), new ApiCallCallback() {
            @Override
            public void success(JSONObject response) {
                try {
                    // The key from the response replaces the record key. If "key" is missing, the
                    // JSONException skips the update, and the DAO is still closed after the catch.
                    item.setRecordKey(response.getString("key"));
                    itemDAO.updateRecordKey(item);
                    pagerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                itemDAO.close();
            }

            @Override
            public void error(JSONObject error) {
                itemDAO.close();
            }

            @Override
            public void httpError() {
                itemDAO.close();
            }
        });
        /*****call API end*****/
    }
}
