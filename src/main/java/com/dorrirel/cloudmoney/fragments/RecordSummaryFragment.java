/*
 * Builds the record summary screen: a background, a page-flip hint image, a CalendarView, and a
 * ViewPager whose adapter is built from that calendar. It also has an overflow panel whose buttons
 * open the scanner activity or AddExpendActivity. onCreateView binds and wires the views, creates
 * and initialises the calendar, applies an optional preselected date from the arguments, then
 * attaches the adapter and the hint animations. While the fragment is resumed, a receiver
 * registered on MainActivity._this listens for "RELOAD_VIEW" broadcasts and re-attaches the
 * adapter to refresh the pages; onPause unregisters it. The overflow panel is passed to
 * Utility.customActionBarOverflow from the menu item and after either button starts its activity.
 */
package com.dorrirel.cloudmoney.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.activities.AddExpendActivity;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.adapters.RecordSummaryViewPagerAdapter;
import com.dorrirel.cloudmoney.calendar.CalendarView;
import com.dorrirel.cloudmoney.scanner.ZBarScannerActivity;
import com.dorrirel.cloudmoney.utils.Utility;

public class RecordSummaryFragment extends Fragment {
    public static final String FRAGMENT_TAG = "com.dorrirel.cloudmoney.RECORD_SUMMARY_FRAGMENT_TAG";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the receiver created in onResume, so onPause unregisters that same instance.
     */
    private BroadcastReceiver reloadReceiver;
    private View thisView;
    private TableLayout mTableLayoutShowMain;
    private ImageView mainBackgroundImageView,flipImageView;
    private TextView mTxtYearAndMonth,
            mTxtTotalCost,
            mTxtDay,
            mTxtWeekDay,
            mExpendOrIncome;
    private ImageButton mImageButtonCamera, mImageButtonAddExpend;
    /**
     * Starts GONE in init. The overflow menu item and both panel buttons pass it to
     * Utility.customActionBarOverflow.
     */
    private RelativeLayout mRelativeLayoutActionBarOverflowMain;
    private CalendarView mCalendarView;
    private RecordSummaryViewPagerAdapter recordSummaryViewPagerAdapter;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View.OnClickListener mTableLayoutShowMainOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Starts ZBarScannerActivity through the host activity, then hands the overflow panel to
     * customActionBarOverflow.
     */
    private View.OnClickListener mImageButtonCameraOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), ZBarScannerActivity.class);
            getActivity().startActivity(intent);
            Utility.customActionBarOverflow(mRelativeLayoutActionBarOverflowMain);
        }
    };

    private View.OnClickListener mImageButtonAddExpendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The intent uses MainActivity._this as its context but is started through the
            // fragment's own startActivity.
            intent.setClass(MainActivity._this, AddExpendActivity.class);
            startActivity(intent);
            Utility.customActionBarOverflow(mRelativeLayoutActionBarOverflowMain);
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RecordSummaryFragment.
     */
    public static RecordSummaryFragment newInstance(String param1, String param2) {
        RecordSummaryFragment fragment = new RecordSummaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RecordSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);//invoke call onCreateOptionsMenu method
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("記錄總覽");
        // Inflate the layout for this fragment
        thisView = inflater.inflate(R.layout.fragment_record_summary, container, false);
        // findView must run first, since listener and init use the fields it sets. The
        // CalendarView is created only after init and is set up before the date argument is
        // applied.
        findView();
        listener();
        init();
        mCalendarView = new CalendarView(getActivity());
        calendarViewInit();
        Bundle bundle = getArguments();
        if(bundle!=null){
            String selectDate = bundle.getString("select_date");
            if(selectDate!=null) {
                Log.d(Utility.TAG, " record summary get select date:"+selectDate);
                // The date is expected as at least eight characters in yyyyMMdd form. The code
                // splits it into year (characters 0 to 3), month (4 to 5) and day (6 to 7); a
                // shorter string throws StringIndexOutOfBoundsException. This runs before the
                // adapter is built, so the adapter receives a calendar that already holds the
                // selected date.
                mCalendarView.setSelectDate(selectDate.substring(0,4),selectDate.substring(4,6),selectDate.substring(6,8));
            }
        }
        mViewPager= (ViewPager) thisView.findViewById(R.id.viewPager_record_summary);
        // Kept in a field so the reload receiver can re-attach this same adapter, which wraps the
        // same CalendarView instance.
        recordSummaryViewPagerAdapter = new RecordSummaryViewPagerAdapter(MainActivity._this,mCalendarView);
        mViewPager.setAdapter(recordSummaryViewPagerAdapter);
        ImageView imageViewFlip=(ImageView)thisView.findViewById(R.id.imageView_record_summary_flip);
        ImageView imageViewSwitch=(ImageView)thisView.findViewById(R.id.imageView_summary_switch_next);
        Animation an = AnimationUtils.loadAnimation(thisView.getContext(), R.anim.alpha_animation);
        Animation anDelay = AnimationUtils.loadAnimation(thisView.getContext(),R.anim.alpha_animation_once);
        // The one-shot flip animation begins 4000 ms after it starts, while the switch hint's
        // looping animation has no offset.
        anDelay.setStartOffset(4000);
        imageViewSwitch.setAnimation(an);
        imageViewFlip.setAnimation(anDelay);
        imageViewFlip.setVisibility(View.VISIBLE);
        imageViewFlip.setVisibility(View.INVISIBLE);
        return thisView;
    }

    /**
     * Assigned in onCreateView and read later by the reload receiver.
     */
    private ViewPager mViewPager;
    private float x1;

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
        // Hides whatever item is at index 0 of the menu after menu_record_summary has been
        // inflated into it.
        menu.getItem(0).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_record_summary, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_bar_overflow_icon:
                // Toggles nothing itself; it passes the panel to the utility. The super result is
                // returned for every item.
                Utility.customActionBarOverflow(mRelativeLayoutActionBarOverflowMain);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 建立廣播事件的"接收者(receiver)"
        IntentFilter reloadFilter = new IntentFilter("RELOAD_VIEW");
        // A new receiver is built on each resume, and the field is updated at the end of onResume
        // so that onPause unregisters the latest one.
        BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mCalendarView.getSelectDate();
                //預設Fragment會位於首頁,為避免此情況,這邊保留上次的選取的頁面
                if (mViewPager.getCurrentItem() == 0) {
                    mViewPager.setAdapter(recordSummaryViewPagerAdapter);
                    recordSummaryViewPagerAdapter.notifyDataSetChanged();
                } else {
                    // The page shown before the reload is tracked only as first page or not. Any
                    // page other than 0, including pages above 1, ends up on page 1 after the
                    // adapter is re-attached.
                    mViewPager.setAdapter(recordSummaryViewPagerAdapter);
                    recordSummaryViewPagerAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(1);
                }
            }
        };
        MainActivity._this.registerReceiver(reloadReceiver, reloadFilter);//記得註冊!!
        this.reloadReceiver = reloadReceiver;
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example when it is null; any such exception is swallowed here.
        try {
            MainActivity._this.unregisterReceiver(reloadReceiver);
        } catch (Exception e) {
        }
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private void findView() {
        mRelativeLayoutActionBarOverflowMain = (RelativeLayout) thisView.findViewById(R.id.include5);
        mImageButtonAddExpend = (ImageButton) thisView.findViewById(R.id.imageButton_action_bar_overflow_add_expend);
        mImageButtonCamera = (ImageButton) thisView.findViewById(R.id.imageButton_action_bar_overflow_camera);
        flipImageView=(ImageView)thisView.findViewById(R.id.imageView_record_summary_flip);
        mainBackgroundImageView=(ImageView)thisView.findViewById(R.id.imageView_main_background);
    }

    private void listener() {
        mImageButtonAddExpend.setOnClickListener(mImageButtonAddExpendOnClickListener);
        mImageButtonCamera.setOnClickListener(mImageButtonCameraOnClickListener);
    }

    private void init() {
        mainBackgroundImageView.setImageBitmap(Utility.readBitMap(getActivity(), R.drawable.shared_underlay_stveak_1152x1920));
        // The overflow panel and the flip hint image both start GONE. The flip image gets its
        // bitmap here before the calendar receives it.
        mRelativeLayoutActionBarOverflowMain.setVisibility(View.GONE);
        flipImageView.setImageBitmap(Utility.readBitMap(getActivity(), R.drawable.total_preview_bottom_right_turn_page_1152x1920));
        flipImageView.setVisibility(View.GONE);
    }

    private void calendarViewInit() {
        // Must run after the layout is inflated, because the calendar binds itself to the
        // fragment's root view and receives the flip image that findView bound.
        mCalendarView.isCalendarSwipe(true);
        mCalendarView.init(thisView);
        mCalendarView.setFlipImage(flipImageView);
    }

    /**
     * Returns the calendar's expend flag as is; it reads mCalendarView, so it only works after
     * onCreateView has created it.
     */
    private boolean isExpend() {
        return mCalendarView.getExpendOrNot();
    }
}
