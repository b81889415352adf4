/*
 * Lists imported invoices under the navigation drawer, with a "共N筆" count and an empty-state
 * message. init builds a fresh InvoiceImportListAdapter and binds it to the list each time it
 * runs, from onCreate and again from onResume. The 編輯 menu item toggles the adapter between edit
 * and normal display, clearing its init flag. refresh and setCount rewrite the count text from the
 * adapter.
 */
package com.dorrirel.cloudmoney.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.adapters.InvoiceImportListAdapter;
import com.dorrirel.cloudmoney.utils.Utility;

public class InvoiceImportActivity extends BaseActivity {
    private InvoiceImportListAdapter invoiceImportListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_import);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        onNavigationDrawerInit();
        setContentFragmentView(R.id.invoice_container);
        init();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_expense_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fills the drawer with the nav_drawer_items titles; the second argument is passed as null.
     */
    private void onNavigationDrawerInit() {
        String navMenuTitles[] = getResources().getStringArray(R.array.nav_drawer_items);
        set(navMenuTitles, null);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The item is matched by its title text rather than its id, so only an item titled
            // exactly 編輯 toggles edit mode.
            if (item.getTitle().toString().equals("編輯"))
            {
                // Either direction clears the init flag before redrawing, so the adapter leaves
                // its just-built state once the user has toggled.
                if(!invoiceImportListAdapter.getIsEdit())
                {

                    invoiceImportListAdapter.setIsInit(false);
                    invoiceImportListAdapter.setIsEdit(true);
                    invoiceImportListAdapter.notifyDataSetChanged();
                }
                else
                {

                    invoiceImportListAdapter.setIsEdit(false);
                    invoiceImportListAdapter.setIsInit(false);
                    invoiceImportListAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {

        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // The adapter built by init is replaced on every resume, and its init flag is set after it
        // is bound, so a returning user sees a freshly loaded list.
        init();
        invoiceImportListAdapter.setIsInit(true);
    }

    public void setCount(View view)
    {
        TextView text = (TextView) findViewById(R.id.textViewInvoiceCount);

        String countString = "共" + invoiceImportListAdapter.getCount() + "筆";
        text.setText(countString);

    }

    public  void init(){
        ImageView imageView = (ImageView)findViewById(R.id.imageView_main_background);                          //取得drawable資源
        imageView.setImageBitmap(Utility.readBitMap(this, R.drawable.shared_underlay_stveak_1152x1920));

        // Import invoices adapter.
        invoiceImportListAdapter = new InvoiceImportListAdapter(this);

        final ListView listview = (ListView)findViewById(R.id.listViewInvoice);
        listview.setAdapter(invoiceImportListAdapter);

        // The empty message is only ever made visible here; it relies on the layout's initial
        // visibility otherwise.
        if(invoiceImportListAdapter.getInvoiceImportItems().size()==0){
            TextView nothingShow = (TextView)findViewById(R.id.textViewInvoiceNothingShow);
            nothingShow.setVisibility(View.VISIBLE);
        }
        TextView text = (TextView) findViewById(R.id.textViewInvoiceCount);
        // For example, an adapter count of 3 gives "共3筆".
        String countString = "共" + invoiceImportListAdapter.getCount() + "筆";
        text.setText(countString);

    }

    /**
     * Rewrites the count before redrawing, so the header matches the adapter after rows change.
     */
    public void refresh()
    {
        TextView text = (TextView) findViewById(R.id.textViewInvoiceCount);
        String countString = "共" + invoiceImportListAdapter.getCount() + "筆";
        text.setText(countString);

        invoiceImportListAdapter.notifyDataSetChanged();
    }
}
