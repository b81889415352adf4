/*
 * Wraps a subclass's already-set content view in a DrawerLayout built in code, with a ListView
 * menu at the start edge whose rows either return to MainActivity or swap a fragment into a
 * container. A subclass calls setContentView first, then set so there is a page to move, and
 * setContentFragmentView so displayView knows where fragments go. The options menu adds a toggle
 * item that opens or closes the drawer, and it only does so once set has created the drawer.
 * replaceFragment puts each fragment on the back stack under its tag, and removeAllFragment pops
 * every entry at once.
 */
package com.dorrirel.cloudmoney.activities;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.fragments.BudgetSetFragment;
import com.dorrirel.cloudmoney.fragments.ChartAnalysisExpendFragment;
import com.dorrirel.cloudmoney.fragments.RecordSummaryFragment;
import com.dorrirel.cloudmoney.fragments.SettingsPageServicesFragment;

/**
 * 有側邊選單與fragment容器的Activity
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Container view id for fragments chosen from the drawer; it stays 0 until
     * setContentFragmentView stores one.
     */
    private int contentFragmentView;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * 把目前的畫面放進DrawerLayout，並以選單標題建立側邊選單(圖示未使用)
     */
    public void set(String[] navMenuTitles, TypedArray navMenuIcons) {
        // The first child of the window content frame is the layout the subclass set; it is
        // detached so it can be re-parented inside the drawer, which is why set must run after
        // setContentView.
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        View page = content.getChildAt(0);
        content.removeView(page);

        // The ids let findViewById locate the drawer and its list after the swap, as the tests do
        // with drawer_layout and list_slidermenu.
        mDrawerLayout = new DrawerLayout(this);
        mDrawerLayout.setId(R.id.drawer_layout);
        // Added without a gravity, the page becomes the main content that the drawer slides over.
        mDrawerLayout.addView(page, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mDrawerList = new ListView(this);
        mDrawerList.setId(R.id.list_slidermenu);
        mDrawerList.setBackgroundColor(Color.WHITE);
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, navMenuTitles));
        // The row position is passed straight on, so the order of navMenuTitles must match the
        // cases in displayView.
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                displayView(position);
            }
        });
        // The drawer is 240dp wide: density turns dp into pixels, e.g. 240 * 2.0 = 480 px on a
        // density-2 screen, and Gravity.START marks this child as the drawer.
        mDrawerLayout.addView(mDrawerList, new DrawerLayout.LayoutParams(
                (int) (240 * getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        // The drawer now holds the page, so it takes the page's old place in the content frame.
        content.addView(mDrawerLayout);
    }

    /**
     * 選單項目依序為：首頁、記錄總覽、圖表分析、預算設定、相關服務
     */
    private void displayView(int position) {
        // The drawer closes before any navigation so it is not left open over the next screen.
        mDrawerLayout.closeDrawer(mDrawerList);
        // Positions outside 0 to 4 match no case and only close the drawer.
        switch (position) {
            case 0:
                // 回到首頁時MainActivity重新onResume：更新標題與金額，並移除所有fragment
                Intent intent = new Intent(this, MainActivity.class);
                // Together the flags finish activities above an existing MainActivity and hand it
                // the intent instead of creating another instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            case 1:
                // Each entry builds a new fragment and tags it with its FRAGMENT_TAG, which also
                // names its back stack entry.
                replaceFragment(contentFragmentView, new RecordSummaryFragment(), RecordSummaryFragment.FRAGMENT_TAG, null);
                break;
            case 2:
                replaceFragment(contentFragmentView, new ChartAnalysisExpendFragment(), ChartAnalysisExpendFragment.FRAGMENT_TAG, null);
                break;
            case 3:
                replaceFragment(contentFragmentView, new BudgetSetFragment(), BudgetSetFragment.FRAGMENT_TAG, null);
                break;
            case 4:
                replaceFragment(contentFragmentView, new SettingsPageServicesFragment(), SettingsPageServicesFragment.FRAGMENT_TAG, null);
                break;
        }
    }

    public void setContentFragmentView(int containerViewId) {
        this.contentFragmentView = containerViewId;
    }

    public int getContentFragmentView() {
        return contentFragmentView;
    }

    /**
     * A null args keeps whatever arguments the fragment already has.
     */
    public void replaceFragment(int containerViewId, Fragment fragment, String tag, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        // Replace leaves one fragment in the container and addToBackStack lets Back undo it;
        // commit is asynchronous, so the fragment appears only once the main looper runs the
        // transaction.
        getSupportFragmentManager().beginTransaction()
                .replace(containerViewId, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void removeAllFragment() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and popping immediately
        // leaves the container empty when the method returns.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * 在子類別的選單之後加上開啟側邊選單的項目
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This id is the one onOptionsItemSelected checks; returning true lets the menu show.
        menu.add(Menu.NONE, R.id.action_navigation_drawer, Menu.NONE, "選單")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before set has run mDrawerLayout is null, so the item falls to the default handling.
        if (item.getItemId() == R.id.action_navigation_drawer && mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
