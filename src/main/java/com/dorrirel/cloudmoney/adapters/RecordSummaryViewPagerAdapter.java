package com.dorrirel.cloudmoney.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.activities.ExpendListActivity;
import com.dorrirel.cloudmoney.activities.IncomeListActivity;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.calendar.CalendarView;
import com.dorrirel.cloudmoney.utils.Utility;

/**
 * Two-page adapter showing the expend and income summary of the selected date
 */
public class RecordSummaryViewPagerAdapter extends PagerAdapter {
    // Context
    private Context mContext;
    // LayoutInflater for the page layouts
    private LayoutInflater mLayoutInflater;
    /**
     * The mTxt fields are filled only by findView. instantiateItem uses locals of the same names,
     * which hide these fields.
     */
    private CalendarView mCalendarView;
    private TextView mTxtDay;//XX day
    private TextView mTxtYearAndMonth;//XXXX/XX
    private TextView mTxtWeekDay;//Monday, Sunday ...
    private TextView mTxtTotalCost; //total cost of expend or income
    private ViewGroup mContainer;
    /**
     * ViewPager Adapter Constructor
     * @param context Context
     */
    public RecordSummaryViewPagerAdapter(Context context, CalendarView calendarView) {
        mCalendarView = calendarView;
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Removes the page view at the given position
     * @param container
     * @param position position of the page which will be removed
     * @param object page view which will be removed
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        Log.i(Utility.TAG, "destroyItem() [position: " + position + "] childCount:" + container.getChildCount());
    }

    /**
     * Creates the page view for the given position and adds it to the container
     * @param container
     * @param position position of the page
     * @return Object Returns the page view for the given position
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Page 0 is the expend summary and page 1 is the income summary.
        final View view = mLayoutInflater.inflate(R.layout.module_summary_show, null);
        TextView textViewExpendOrIncome = (TextView) view.findViewById(R.id.expend_or_income_textview);
        TextView mTxtYearAndMonth = (TextView) view.findViewById(R.id.record_summary_txt_year_month);
        TextView mTxtDay = (TextView) view.findViewById(R.id.record_summary_txt_day);
        TextView mTxtWeekDay = (TextView) view.findViewById(R.id.record_summary_txt_week);
        TextView mTxtTotalCost = (TextView) view.findViewById(R.id.record_summary_txt_total_cost);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The date is read when the page is clicked, so it follows later calendar
                // selections.
                bundle.putString("select_date", mCalendarView.getSelectDate());
                Log.d(Utility.TAG, " record summary selectDate :" + mCalendarView.getSelectDate());
                Intent intent = new Intent();
                if (position == 0) {
                    // The class is resolved against MainActivity._this, but the activity is
                    // started from mContext.
                    intent.setClass(MainActivity._this, ExpendListActivity.class);
                } else {
                    intent.setClass(MainActivity._this, IncomeListActivity.class);
                }
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        // calendarViewReload points the calendar at this page's text views and mode before the
        // texts are filled. The page instantiated last is the one the calendar keeps updating.
        switch (position) {
            case 0:
                textViewExpendOrIncome.setText("已消費");
                calendarViewReload(0, mTxtYearAndMonth, mTxtDay, mTxtWeekDay, mTxtTotalCost);
                recordSummaryShowViewInit(0, mTxtYearAndMonth, mTxtDay, mTxtWeekDay, mTxtTotalCost);
                break;
            case 1:
                textViewExpendOrIncome.setText("已收入");
                calendarViewReload(1, mTxtYearAndMonth, mTxtDay, mTxtWeekDay, mTxtTotalCost);
                recordSummaryShowViewInit(1, mTxtYearAndMonth, mTxtDay, mTxtWeekDay, mTxtTotalCost);
                break;
        }
        view.setTag(position);
        container.addView(view);
        mContainer = container;
        return view;
    }

    /**
     * Gets the position stored in the page view's tag
     * @param object page view
     * @return position index, or POSITION_NONE for a negative tag
     */
    @Override
    public int getItemPosition(Object object) {
        // The tag is the position set in instantiateItem. Only a negative tag makes the ViewPager
        // recreate the page.
        int position = (Integer) ((View) object).getTag();
        if (position < 0) {
            position = POSITION_NONE;
        }
        return position;
    }

    /**
     * Gets the count of the pages
     * @return int - Returns the count of the pages
     */
    @Override
    public int getCount() {
        // Fixed at two pages, matching the 0/1 cases in instantiateItem, calendarViewReload and
        // recordSummaryShowViewInit.
        return 2;
    }

    /**
     * Checks if the page is from the specified object;
     * @param view page view
     * @param object page object
     * @return boolean;
     */
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }
    /*
    * find the view's item view
    * @param: view
    * @return: none
    * */
    public void findView(View v) {
        mTxtYearAndMonth = (TextView) v.findViewById(R.id.record_summary_txt_year_month);
        mTxtDay = (TextView) v.findViewById(R.id.record_summary_txt_day);
        mTxtWeekDay = (TextView) v.findViewById(R.id.record_summary_txt_week);
        mTxtTotalCost = (TextView) v.findViewById(R.id.record_summary_txt_total_cost);
    }
    /*
   * get mTxtDay item
   * @param: none
   * @return: TextView
   * */
    public TextView getTxtDay() {
        return mTxtDay;
    }
    /*
  * get mTxtYearAndMonth item
  * @param: none
  * @return: TextView
  * */
    public TextView getTxtYearAndMonth() {
        return mTxtYearAndMonth;
    }
    /*
 * get mTxtWeekDay item
 * @param: none
 * @return: TextView
 * */
    public TextView getTxtWeekDay() {
        return mTxtWeekDay;
    }
    /*
* get mTxtTotalCost item
* @param: none
* @return: TextView
* */
    public TextView getmTxtTotalCost() {
        return mTxtTotalCost;
    }
    /*record_summary_show view init*/
    public void recordSummaryShowViewInit(int position, TextView mTxtYearAndMonth, TextView mTxtDay, TextView mTxtWeekDay, TextView mTxtTotalCost) {

        //get show view String datas
        String selectDate = mCalendarView.getSelectDate();
        // The selected date must be yyyyMMdd with at least 8 characters. For example, "20150307"
        // gives "2015 / 03", day "07".
        String selectYear = selectDate.substring(0, 4);
        String selectMonth = selectDate.substring(4, 6);
        String selectDay = selectDate.substring(6, 8);
        String selectWeekDay = mCalendarView.getWeekDay(selectYear + selectMonth + selectDay);
        switch(position) {
            case 0:
                String selectDateMoney = String.valueOf(mCalendarView.getSelectDateExpendItemMoney(selectYear, selectMonth, selectDay));
                mTxtYearAndMonth.setText(selectYear + " / " + selectMonth);
                mTxtDay.setText(selectDay);
                mTxtWeekDay.setText(selectWeekDay);
                mTxtTotalCost.setText(selectDateMoney);
                break;
            case 1:
                String selectDateMoney2 = String.valueOf(mCalendarView.getSelectDateIncomeItemMoney(selectYear, selectMonth, selectDay));
                mTxtYearAndMonth.setText(selectYear + " / " + selectMonth);
                mTxtDay.setText(selectDay);
                mTxtWeekDay.setText(selectWeekDay);
                mTxtTotalCost.setText(selectDateMoney2);
                break;
        }

    }

    /**
     * get expend or not
     * @return true / false
     */
    private boolean isExpend() {
        return mCalendarView.getExpendOrNot();
    }

    private void calendarViewReload(int position, TextView mTxtYearAndMonth, TextView mTxtDay, TextView mTxtWeekDay, TextView mTxtTotalCost) {
        switch (position) {
            case 0:
                // Only the expend page turns off the tab bar date switch button. The income page
                // leaves it as it was.
                mCalendarView.isShowExpendIcon(true);
                mCalendarView.isShowIncomeIcon(false);
                mCalendarView.isShowDateInformation(true);
                mCalendarView.isTabBarSwitchDateButton(false);
                mCalendarView.setSyncDateInformationTextView(mTxtYearAndMonth, mTxtDay, mTxtWeekDay, mTxtTotalCost);
                mCalendarView.setShowRecordMode(Utility.KEY_RECORD_SUMMARY_EXPEND_MODULE);
                break;
            case 1:
                mCalendarView.isShowIncomeIcon(true);
                mCalendarView.isShowExpendIcon(false);
                mCalendarView.isShowDateInformation(true);
                mCalendarView.setSyncDateInformationTextView(mTxtYearAndMonth, mTxtDay, mTxtWeekDay, mTxtTotalCost);
                mCalendarView.setShowRecordMode(Utility.KEY_RECORD_SUMMARY_INCOME_MODULE);
                break;
        }
    }
    /**
     * when finish add item reload data information
     */
    public void reload() {
        // The shown pages are tagged POSITION_NONE, so getItemPosition has the pager rebuild them
        // with fresh texts.
        for (int i = 0; mContainer != null && i < mContainer.getChildCount(); i++)
            mContainer.getChildAt(i).setTag(POSITION_NONE);
        this.notifyDataSetChanged();

    }
}
