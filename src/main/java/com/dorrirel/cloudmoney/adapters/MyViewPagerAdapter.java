/*
 * A ViewPager adapter that builds one detail page per DetailViewPagerAdapterItem. instantiateItem
 * inflates the page, fills the date header, loads the matching records into a DetailListAdapter
 * with their money total, sets the category icon and shows or hides the next/previous buttons.
 * Fields such as AdapterItemPosition, AdapterItemRecordDetailId and the button references are
 * overwritten on every instantiateItem call, so they describe the most recently built page.
 * editPress and addByEdit act on a page view the caller passes in, and report back through
 * getIsRemove, getIsItemAdded and getItemData.
 */
package com.dorrirel.cloudmoney.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.calendar.CalendarAdapter;
import com.dorrirel.cloudmoney.models.DetailListItem;
import com.dorrirel.cloudmoney.models.DetailViewPagerAdapterItem;
import com.dorrirel.cloudmoney.sql.Item;
import com.dorrirel.cloudmoney.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
    /**
     * Total money of the records matched by getSelectItemData for the page being built, reset to 0
     * on each call.
     */
    private int itemSumMoney = 0;
    /**
     * Index into AdapterItemRecordDetailId for the last built page; reloadFunctionBarPositionView
     * compares it with the array ends.
     */
    private int AdapterItemPosition;
    private long[] AdapterItemRecordDetailId;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private LinearLayout linearLayoutDateShowView;
    private LinearLayout linearLayoutEditMain;
    private DetailListAdapter detailListAdapter;
    private ArrayList<DetailViewPagerAdapterItem> detailViewPagerAdapterItem;
    private ImageButton imageButtonNextPosition;
    private ImageButton imageButtonPreviousPosition;
    /**
     * Edited list captured only when editPress leaves edit mode; null until then, and returned as
     * is by getItemData.
     */
    private ArrayList<DetailListItem> tempItemData;
    private ArrayList<DetailListItem> itemData;
    /**
     * Result of the last addByEdit call: true only when both input fields were non-empty and an
     * item was appended.
     */
    private boolean newEditItemFlag = false;
    /**
     * Copy of the list adapter's remove flag, refreshed on every editPress call in either mode.
     */
    private boolean isRemove = false;
    /*
    * ViewPager Adapter Constructor
    */
    public MyViewPagerAdapter(Context context, ArrayList<DetailViewPagerAdapterItem> detailViewPagerAdapterItem) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        this.detailViewPagerAdapterItem = detailViewPagerAdapterItem;
    }
    /*Removes the page view at the given position*/
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the inflated view itself (see instantiateItem), so removing it from
        // the container is the whole teardown.
        container.removeView((View) object);
        Log.i(Utility.TAG, "destroyItem() [position: " + position + "] childCount:" + container.getChildCount());
    }
    /*
     * Creates the page view for the given position and adds it to the container
     * @param:
     *  position - int : A integer value represents the position of the page
     * @return : Object - Returns the page view for the given position
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // position must be below getCount(); the list is not copied, so changes to it by the
        // caller show up here.
        DetailViewPagerAdapterItem DetailItem = detailViewPagerAdapterItem.get(position);
        String adapterItemDate = DetailItem.getAdapterItemDate();
        // These shared fields are read later by reloadFunctionBarPositionView and by editPress,
        // which therefore see the values of the last built page.
        AdapterItemPosition = DetailItem.getAdapterItemPosition();
        String[] AdapterItemIcon = DetailItem.getAdapterItemIcon();
        AdapterItemRecordDetailId = DetailItem.getAdapterItemRecordDetailId();
        String adapterMode = DetailItem.getAdapterMode();
        // Inflated without a parent so the view is attached only once, by container.addView at the
        // end.
        View view = mLayoutInflater.inflate(R.layout.activity_detail_item, null);
        linearLayoutDateShowView = (LinearLayout) view.findViewById(R.id.linearLayout_date_switch_category_main);
        linearLayoutEditMain = (LinearLayout) view.findViewById(R.id.linearLayout_function_bar_edit_main);
        imageButtonNextPosition = (ImageButton) view.findViewById(R.id.imageButton_function_bar_next_position);
        imageButtonPreviousPosition = (ImageButton) view.findViewById(R.id.imageButton_function_bar_perious_position);
        TextView textViewSumItemMoney = (TextView) view.findViewById(R.id.textView_detail_list_item_sum_money);
        ImageView imageViewIcon = (ImageView) view.findViewById(R.id.imageView_date_switch_category_icon);
        TextView textViewIconTitle = (TextView) view.findViewById(R.id.textView_date_switch_category_text);
        ListView mListViewShowRecord = (ListView) view.findViewById(R.id.listView_detail_list_main);
        TextView textViewDateShowViewYear = (TextView) view.findViewById(R.id.txt_calendar_year);
        TextView textViewDateShowViewDay = (TextView) view.findViewById(R.id.txt_calendar_day);
        TextView textViewDateShowViewWeek = (TextView) view.findViewById(R.id.txt_calendar_week_day);
        // Each new page starts with the date header shown and the edit bar hidden, whatever the
        // layout defaults are.
        setDefaultProperty();
        // adapterItemDate must be in yyyyMMdd form with at least 8 characters, or substring
        // throws; for example "20150307" gives "2015 / 03", day "07".
        String dateYearAndMonth = adapterItemDate.substring(0, 4) + " / " + adapterItemDate.substring(4, 6);

        textViewDateShowViewYear.setText(dateYearAndMonth);
        textViewDateShowViewDay.setText(adapterItemDate.substring(6,8));
        textViewDateShowViewWeek.setText(CalendarAdapter.getWeekDay(adapterItemDate.substring(0, 4),adapterItemDate.substring(4, 6) ,adapterItemDate.substring(6,8) ));
        // Must run before the next lines, since it fills itemData and itemSumMoney that the text
        // view and list adapter read.
        getSelectItemData(adapterItemDate, AdapterItemRecordDetailId, AdapterItemPosition, adapterMode);
        textViewSumItemMoney.setText(String.valueOf(itemSumMoney));
        detailListAdapter = new DetailListAdapter(mContext,itemData);
        detailListAdapter.setSumItemMoney(itemSumMoney);
        // Gives the list adapter the sum text view so it can update the total shown when its items
        // change.
        detailListAdapter.setSyncTextViewShowSumItemMoney(textViewSumItemMoney);
        mListViewShowRecord.setAdapter(detailListAdapter);
        // Only the first icon entry is used, so the icon array must have at least one element.
        setItemIcon(AdapterItemIcon[0], imageViewIcon, textViewIconTitle);
        reloadFunctionBarPositionView();
        // The tag holds the page position that getItemPosition reads back.
        view.setTag(position);
        container.addView(view);
        Log.i(Utility.TAG, "instantiateItem() [position: " + position + "]" + " childCount:" + container.getChildCount());
        Log.i(Utility.TAG, "view Tag:" + view.getTag().toString() + ",view:" + view.toString());
        return view;
    }
    /*
    * Gets the position stored in the page view's tag
    * @param:
    * @return: int - Returns the position of the page, or POSITION_NONE for a negative tag
    */
    @Override
    public int getItemPosition(Object object) {
        // A non-negative tag is returned unchanged, so after notifyDataSetChanged the pager keeps
        // each page where it was; only a negative tag yields POSITION_NONE and makes the pager
        // destroy and rebuild that page.
        int position = ((Integer) ((View) object).getTag()).intValue();
        if (position < 0) {
            position = POSITION_NONE;
        }
        return position;
    }
    public int getCount() {
        // One page per adapter item; the list must not be null.
        return detailViewPagerAdapterItem.size();
    }
    /*
    * Checks if the page is from the specified object;
    * @param:
    * @return: boolean;
    */
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by reference, as instantiateItem returns the view itself.
        return view == ((View) object);
    }

    private void setDefaultProperty() {
        linearLayoutDateShowView.setVisibility(View.VISIBLE);
        linearLayoutEditMain.setVisibility(View.GONE);
    }
    /*
    * get select date items information into itemData and itemSumMoney
    * @param: Date, itemRecordId, position, mode
    * @return: void
    */
    public void getSelectItemData (String date, long[] record_detail_id, int position, String mode) {
        // position must be a valid index into record_detail_id, or this throws
        // ArrayIndexOutOfBoundsException.
        long memory_record_item_id = record_detail_id[position];
        // All records for the date and mode are loaded, then filtered by record detail id.
        List<Item> item = Utility.loadDBDate(mContext, date, mode);
        int tempSumMoney = 0;
        itemSumMoney = 0;
        itemData = new ArrayList<DetailListItem>();
        int length = 0;
        // Example: loaded records with ids 5, 7, 5 and money "100", "50", "30", and a selected id
        // of 5, give itemData with two entries and itemSumMoney 130; no match leaves an empty list
        // and a sum of 0.
        for (int i = 0; i < item.size(); i++) {
            if (item.get(i).getRecordDetailID() == memory_record_item_id) {
                DetailListItem tempItem = new DetailListItem();
                tempItem.setName(item.get(i).getItemName());
                tempItem.setMoney(item.get(i).getItemMoney());
                // Money is stored as text and parsed here; a non-integer string throws
                // NumberFormatException.
                tempSumMoney += Integer.valueOf(item.get(i).getItemMoney());
                itemSumMoney = tempSumMoney;
                // length always equals the current size, so each match is appended in load order.
                itemData.add(length, tempItem);
                length++;
            }
        }
    }

    /**
     * Maps a category code to a drawable and a fixed label; ItemType must not be null, as a string
     * switch on null throws NullPointerException.
     */
    private void setItemIcon (String ItemType, ImageView itemIcon, TextView itemText) {
        switch (ItemType) {
            case "Income101" :
                itemIcon.setBackgroundResource(R.drawable.income_category_button_noword_icon_payroll);
                itemText.setText("薪資");
                break;
            case "Income102" :
                itemIcon.setBackgroundResource(R.drawable.income_category_button_noword_icon_bonus);
                itemText.setText("獎金");
                break;
            case "Income103" :
                itemIcon.setBackgroundResource(R.drawable.income_category_button_noword_icon_investment);
                itemText.setText("投資");
                break;
            case "Income104" :
                itemIcon.setBackgroundResource(R.drawable.income_category_button_noword_icon_other);
                itemText.setText("其他");
                break;
            case "Expend101" :
                itemIcon.setBackgroundResource(R.drawable.shared_icon_noword_category_diet);
                itemText.setText("飲食");
                break;
            case "Expend102" :
                itemIcon.setBackgroundResource(R.drawable.shared_icon_noword_category_traffic);
                itemText.setText("交通");
                break;
            case "Expend103" :
                itemIcon.setBackgroundResource(R.drawable.shared_icon_noword_category_apparel);
                itemText.setText("治裝");
                break;
            case "Expend104" :
                itemIcon.setBackgroundResource(R.drawable.shared_icon_noword_category_recreation);
                itemText.setText("娛樂");
                break;
            case "Expend105" :
                itemIcon.setBackgroundResource(R.drawable.shared_icon_noword_category_life);
                itemText.setText("生活");
                break;
            case "Expend106" :
                itemIcon.setBackgroundResource(R.drawable.shared_icon_noword_category_maintenance);
                itemText.setText("保養");
                break;
            case "Expend107" :
                itemIcon.setBackgroundResource(R.drawable.shared_icon_noword_category_health);
                itemText.setText("醫療");
                break;
            case "Expend108" :
                itemIcon.setBackgroundResource(R.drawable.shared_icon_noword_category_books);
                itemText.setText("文書");
                break;
            case "Expend109" :
                itemIcon.setBackgroundResource(R.drawable.shared_icon_noword_category_fee);
                itemText.setText("繳費");
                break;
            default:
                // Unknown codes hide both views; each page has freshly inflated views, so other
                // pages are not affected.
                itemIcon.setVisibility(View.GONE);
                itemText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Example: with 3 ids, position 2 shows only previous, 0 shows only next, and 1 shows both; a
     * single id hides both, and a null array leaves both as they already are.
     */
    private void reloadFunctionBarPositionView () {
        if (AdapterItemRecordDetailId != null) {
            if (AdapterItemRecordDetailId.length > 1) {
                // The last-index check comes first; with more than one id the last index is never
                // 0, so the two ends never overlap.
                if (AdapterItemPosition == (AdapterItemRecordDetailId.length - 1)) {
                    imageButtonNextPosition.setVisibility(View.GONE);
                    imageButtonPreviousPosition.setVisibility(View.VISIBLE);
                } else if (AdapterItemPosition == 0) {
                    imageButtonNextPosition.setVisibility(View.VISIBLE);
                    imageButtonPreviousPosition.setVisibility(View.GONE);
                } else {
                    imageButtonNextPosition.setVisibility(View.VISIBLE);
                    imageButtonPreviousPosition.setVisibility(View.VISIBLE);
                }
            } else {
                imageButtonNextPosition.setVisibility(View.GONE);
                imageButtonPreviousPosition.setVisibility(View.GONE);
            }
        }
    }
    /*
    * onClick Edit Button Setting
    * @param:
    *         isEdit : Boolean
    * @return: void
    */
    public void editPress (Boolean isEdit, View view) {
        // Looks the views up inside the passed page view instead of using the fields, which may
        // belong to another page.
        LinearLayout linearLayoutEditMain = (LinearLayout) view.findViewById(R.id.linearLayout_function_bar_edit_main);
        RelativeLayout relativeLayoutPositionControlMain = (RelativeLayout) view.findViewById(R.id.relativeLayout_function_bar_position_control);
        ListView mListViewShowRecord = (ListView) view.findViewById(R.id.listView_detail_list_main);
        // Assumes the list adapter is the DetailListAdapter set in instantiateItem; anything else
        // throws ClassCastException.
        DetailListAdapter detailListAdapter = (DetailListAdapter)mListViewShowRecord.getAdapter();
        if (isEdit) {

            linearLayoutEditMain.setVisibility(View.VISIBLE);
            relativeLayoutPositionControlMain.setVisibility(View.GONE);
            detailListAdapter.setEditItem(true);
            isRemove = detailListAdapter.getRemoveItemFlag();
            // Uses the shared position fields of the last built page, not necessarily the page
            // passed in.
            reloadFunctionBarPositionView();
            // Because getItemPosition returns each page's non-negative tag, this does not rebuild
            // the pages, so the list adapter keeps its edit state.
            notifyDataSetChanged();
        } else {
            linearLayoutEditMain.setVisibility(View.GONE);
            relativeLayoutPositionControlMain.setVisibility(View.VISIBLE);
            detailListAdapter.setEditItem(isEdit);
            isRemove = detailListAdapter.getRemoveItemFlag();
            reloadFunctionBarPositionView();
            // The edited list is captured only here, when leaving edit mode, for callers of
            // getItemData.
            tempItemData = detailListAdapter.getItemData();
            notifyDataSetChanged();
        }
    }

    public void addByEdit (View view, Activity activity, long recordId) {
        EditText editTextItemName = (EditText) view.findViewById(R.id.editText_detail_list_item_name);
        EditText editTextItemMoney = (EditText) view.findViewById(R.id.editText_detail_list_item_money);
        String newItemName = editTextItemName.getText().toString();
        String newItemMoney = editTextItemMoney.getText().toString();
        // Both fields must be non-empty; otherwise nothing is added, the inputs keep their text
        // and the flag becomes false.
        if (!newItemName.equals("") && !newItemMoney.equals("")) {
            Utility.hideSoftKeyboard(activity);
            ListView mListViewShowRecord = (ListView) view.findViewById(R.id.listView_detail_list_main);
            DetailListAdapter detailListAdapter = (DetailListAdapter)mListViewShowRecord.getAdapter();
            // Appends at index getCount(), so the new item goes after all existing ones.
            detailListAdapter.addItem(detailListAdapter.getCount(), editTextItemName.getText().toString(), editTextItemMoney.getText().toString());
            editTextItemName.setText("");
            editTextItemName.clearFocus();
            editTextItemMoney.setText("");
            editTextItemMoney.clearFocus();
            newEditItemFlag = true;
        } else {
            newEditItemFlag = false;
        }
    }
    public boolean getIsItemAdded() {
        // Reflects only the most recent addByEdit call.
        return newEditItemFlag;
    }

    public boolean getIsRemove () {
        // Value copied in the last editPress call, not read live from the list adapter.
        return isRemove;

    }

    public ArrayList<DetailListItem> getItemData () {
        // Null until editPress has been called with isEdit false.
        return  tempItemData;
    }
}
