/*
 * Shows the detail screen for one chart category. onCreateView reads a date range, a category id
 * and a total from the fragment arguments, and loads the matching records through ItemDAO. It then
 * calls findView, init and listViewInit in that order to fill the widgets. The argument values are
 * kept in fields (entryIconId, entryTotalMoney, selectedEntryItems) so that init and listViewInit
 * can use them once findView has bound the views. iconInit maps a category id string to a
 * background drawable and a label, and the options menu hides its first item while this screen is
 * shown.
 */
package com.dorrirel.cloudmoney.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.adapters.ChartAnalysisSelectedEntryItemAdapter;
import com.dorrirel.cloudmoney.models.ChartAnalysisSelectedEntryItem;
import com.dorrirel.cloudmoney.sql.ItemDAO;
import com.dorrirel.cloudmoney.utils.Utility;

import java.util.ArrayList;

/**
 * Fragment whose display data comes from an arguments bundle with the keys select_date_begin,
 * select_date_end, icon_id and total_money, which are separate from the param1/param2 keys that
 * newInstance writes.
 */
public class ChartAnalysisSelectedEntryFragment extends Fragment {
    public static final String FRAGMENT_TAG = "com.dorrirel.cloudmoney.CHART_ANALYSIS_SELECTED_ENTRY_FRAGMENT_TAG";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * entryIconId stays null when no icon_id argument was given, and then init leaves the icon and
     * title untouched. entryTotalMoney is stored with its " $ " prefix already applied.
     */
    private String entryIconId, entryTotalMoney;
    /**
     * Null unless both date bounds were present. In that case listViewInit sets no adapter and
     * leaves the count text as the layout defines it.
     */
    private ArrayList<ChartAnalysisSelectedEntryItem> selectedEntryItems;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ImageView mainBackgroundImageView, selectedEntryIconImageView;
    private ListView selectedEntryDataListView;
    private TextView selectedEntrySumMoneyTextView, selectedEntryTotalTextView,
            selectedEntryTitleTextView;

    public ChartAnalysisSelectedEntryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChartAnalysisSelectedEntryFragment.
     */
    public static ChartAnalysisSelectedEntryFragment newInstance(String param1, String param2) {
        // The two values are stored under ARG_PARAM1 and ARG_PARAM2, and onCreate reads them back.
        // onCreateView looks for different keys, so a fragment built only through this method
        // shows no records, icon or total.
        ChartAnalysisSelectedEntryFragment fragment = new ChartAnalysisSelectedEntryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is retained by the framework when the fragment is recreated, so
        // these fields are refilled on each onCreate.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this flag the framework never calls onPrepareOptionsMenu, and the first menu
        // item would stay visible on this screen.
        setHasOptionsMenu(true);//invoke call onCreateOptionsMenu method
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title is set on every view creation, so it is set again when the fragment returns
        // from the back stack and its view is rebuilt.
        getActivity().setTitle("分類明細");
        // Inflate the layout for this fragment
        View thisView = inflater.inflate(R.layout.fragment_chart_analysis_selected_entry, container, false);
        Bundle bundle = getArguments();
        if(bundle!=null) {
            String selectDateBegin=bundle.getString("select_date_begin");
            String selectDateEnd = bundle.getString("select_date_end");
            String iconId = bundle.getString("icon_id");
            String totalMoney =bundle.getString("total_money");
            if(iconId!=null){
                Log.d(Utility.TAG, " chart analysis selected entry icon id:"+iconId);
                entryIconId = iconId;
            }
            // Records are loaded only when both bounds are present. iconId is passed as is, even
            // when it is null.
            if(selectDateBegin!=null && selectDateEnd!=null){
                Log.d(Utility.TAG, " chart analysis selected entry date:"+selectDateBegin+" to "+selectDateEnd);
                ItemDAO itemDAO = new ItemDAO(getActivity());
                selectedEntryItems = itemDAO.getChartAnalysisSelectedEntryData(selectDateBegin,selectDateEnd,iconId);
            }
            if(totalMoney!=null){
                Log.d(Utility.TAG, " chart analysis selected entry total money:"+totalMoney);
                // A total_money of "120" is stored as " $ 120".
                entryTotalMoney = " $ "+totalMoney;
            }
        }
        // findView must run first, because init and listViewInit dereference the view fields it
        // assigns.
        findView(thisView);
        init();
        listViewInit();
        return thisView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the item at index 0 of the menu, whichever item the host activity put first.
        menu.getItem(0).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private void findView(View thisView){
        // The casts assume the layout declares these ids with these widget types, otherwise a
        // ClassCastException is thrown.
        mainBackgroundImageView =(ImageView)thisView.findViewById(R.id.imageView_main_background);
        selectedEntryDataListView =(ListView)thisView.findViewById(R.id.listView_chart_analysis_selected_entry_data);
        selectedEntrySumMoneyTextView =(TextView)thisView.findViewById(R.id.textView_chart_analysis_highlight_show_money);
        selectedEntryTotalTextView =(TextView)thisView.findViewById(R.id.textView_chart_analysis_selected_entry_total);
        selectedEntryIconImageView=(ImageView)thisView.findViewById(R.id.imageView_chart_analysis_highlight_show_icon);
        selectedEntryTitleTextView=(TextView)thisView.findViewById(R.id.textView_chart_analysis_highlight_show_name);
    }
    private void init(){
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(getActivity(), R.drawable.shared_underlay_stveak_1152x1920));
        // The icon is made visible only when a category id was supplied. Otherwise the layout's
        // own visibility for the icon is kept.
        if(entryIconId!=null){
            selectedEntryIconImageView.setVisibility(View.VISIBLE);
            iconInit(selectedEntryIconImageView,selectedEntryTitleTextView,entryIconId);
        }
        if(entryTotalMoney!=null){
            selectedEntrySumMoneyTextView.setText(entryTotalMoney);
        }
    }
    private void listViewInit(){
        if(selectedEntryItems!=null){
            ChartAnalysisSelectedEntryItemAdapter chartAnalysisSelectedEntryItemAdapter=new ChartAnalysisSelectedEntryItemAdapter(getActivity(),selectedEntryItems);
            selectedEntryDataListView.setAdapter(chartAnalysisSelectedEntryItemAdapter);
            // The count text is the number of loaded records, so three records show "3".
            selectedEntryTotalTextView.setText(String.valueOf(selectedEntryItems.size()));
        }
    }
    private void iconInit(ImageView imageView,TextView imageText,String iconId){
        // A String switch compares with equals, so a null id would throw NullPointerException;
        // init calls this only after a null check. An id matching no case leaves both views
        // unchanged. For example, "Income102" sets the bonus icon as the background and writes its
        // label into imageText.
        switch(iconId){
            case "Expend101":
                imageView.setBackgroundResource(R.drawable.shared_icon_noword_category_diet);
                imageText.setText("飲食");
                break;
            case "Expend102":
                imageView.setBackgroundResource(R.drawable.shared_icon_noword_category_traffic);
                imageText.setText("交通");
                break;
            case "Expend103":
                imageView.setBackgroundResource(R.drawable.shared_icon_noword_category_apparel);
                imageText.setText("治裝");
                break;
            case "Expend104":
                imageView.setBackgroundResource(R.drawable.shared_icon_noword_category_recreation);
                imageText.setText("娛樂");
                break;
            case "Expend105":
                imageView.setBackgroundResource(R.drawable.shared_icon_noword_category_life);
                imageText.setText("生活");
                break;
            case "Expend106":
                imageView.setBackgroundResource(R.drawable.shared_icon_noword_category_maintenance);
                imageText.setText("保養");
                break;
            case "Expend107":
                imageView.setBackgroundResource(R.drawable.shared_icon_noword_category_health);
                imageText.setText("醫療");
                break;
            case "Expend108":
                imageView.setBackgroundResource(R.drawable.shared_icon_noword_category_books);
                imageText.setText("文書");
                break;
            case "Expend109":
                imageView.setBackgroundResource(R.drawable.shared_icon_noword_category_fee);
                imageText.setText("繳費");
                break;
            case "Income101":
                imageView.setBackgroundResource(R.drawable.income_category_button_noword_icon_payroll);
                imageText.setText("薪資");
                break;
            case "Income102":
                imageView.setBackgroundResource(R.drawable.income_category_button_noword_icon_bonus);
                imageText.setText("獎金");
                break;
            case "Income103":
                imageView.setBackgroundResource(R.drawable.income_category_button_noword_icon_investment);
                imageText.setText("投資");
                break;
            case "Income104":
                imageView.setBackgroundResource(R.drawable.income_category_button_noword_icon_other);
                imageText.setText("其他");
                break;
        }
    }
}
