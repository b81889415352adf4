/*
 * Shows one imported invoice taken from a serialized list in the launching intent, with
 * previous/next navigation, a delete button and a menu action. detailInit rereads the whole list
 * from the extras on each call, fills the header and detail list for one index, and hides the
 * navigation controls at the ends. The menu action turns the invoice's lines and date into extras
 * for DetailCategoryActivity. The activity finishes itself on pause, so leaving it, including to
 * that next screen, closes it.
 */
package com.dorrirel.cloudmoney.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.adapters.InvoiceImportItemDetailAdapter;
import com.dorrirel.cloudmoney.models.InvoiceImportItem;
import com.dorrirel.cloudmoney.utils.Utility;

import java.util.ArrayList;

public class InvoiceImportDetailActivity extends AppCompatActivity {
    private int position;
    private ArrayList<InvoiceImportItem> invoiceImportItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_import_detail);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle bundle = getIntent().getExtras();
        // The extras must carry "position"; the bundle is used without a null check.
        position = bundle.getInt("position");
        // A failure during the first fill is ignored, which can leave the screen partly filled
        // while position keeps the value from the intent.
        try {
            detailInit(position);
        } catch (Exception e) {
        }
        ImageView imageViewDelete = (ImageView) findViewById(R.id.imageView_invoice_import_detail_delete);
        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the shared preference keyed by this invoice's number, then closes the
                // screen.
                Utility.deleteSharedPreference(invoiceImportItems.get(position).getInvoiceNumber());
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_import_icon, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item starts the category screen; the item is not checked.
        Intent intent = new Intent(InvoiceImportDetailActivity.this, DetailCategoryActivity.class);

        // Builds one string per detail line as "title  x quantity   sum", so title Tea, quantity 2
        // and sum 60 give "Tea  x 2   60".
        String detailLines[] = new String[invoiceImportItems.get(position).getCount()];
        for(int i = 0; i < invoiceImportItems.get(position).getCount(); i ++) {
            detailLines[i] = invoiceImportItems.get(position).getItem(i).getDetailTitle() + "  x "
                    + invoiceImportItems.get(position).getItem(i).getDetailQuanity() + "   " + invoiceImportItems.get(position).getItem(i).getDetailSum();
        }
        // Takes the first detail's date as an all-digit yyyyMMdd integer and subtracts 19110000.
        // This lowers the year by 1911 and leaves the month and day digits unchanged, giving a
        // Republic of China calendar date string. A date that is not all digits throws
        // NumberFormatException.
        String date_filter = String.valueOf(Integer.valueOf(invoiceImportItems.get(position).getItem(0).getDetailDate()) - 19110000);
        intent.putExtra("EXTRA_SESSION_ID", detailLines);
        intent.putExtra("EXTRA_SESSION_DATE", date_filter);
        intent.putExtra("InvoiceNum", invoiceImportItems.get(position).getInvoiceNumber());

        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the screen for the invoice at index. position is set only at the end, so an index that fails
     * part-way leaves the old value.
     */
    private void detailInit(int index) {
        Bundle bundle = getIntent().getExtras();
        // Unchecked cast: the extra must be an ArrayList of InvoiceImportItem.
        invoiceImportItems = (ArrayList<InvoiceImportItem>) bundle.getSerializable("InvoiceImportItems");
        TextView textViewNum = (TextView) findViewById(R.id.textView_invoice_import_number);
        TextView textViewLocate = (TextView) findViewById(R.id.invoice_detail_locate);
        TextView textViewDate = (TextView) findViewById(R.id.invoice_detail_date);
        TextView textViewTotal = (TextView) findViewById(R.id.textView_invoice_detail_total);
        textViewNum.setText(invoiceImportItems.get(index).getInvoiceNumber());

        String sumTotal = "$ " + String.valueOf(invoiceImportItems.get(index).getTotalSum());
        textViewTotal.setText(sumTotal);

        // The invoice date must be at least eight characters long in yyyyMMdd form; it is shown as
        // "yyyy / MM / dd".
        String displayDate = invoiceImportItems.get(index).getDate().substring(0, 4)+ " / "
                + invoiceImportItems.get(index).getDate().substring(4, 6)+ " / "
                + invoiceImportItems.get(index).getDate().substring(6, 8);
        textViewDate.setText(displayDate);

        // The location comes from the first detail line, so every invoice shown needs at least
        // one.
        textViewLocate.setText(invoiceImportItems.get(index).getItem(0).getDetailLocate());

        InvoiceImportItemDetailAdapter invoiceImportItemDetailAdapter = new InvoiceImportItemDetailAdapter(this, invoiceImportItems.get(index));
        ListView listView = (ListView) findViewById(R.id.listview_invoice_import_detail);
        final ImageButton imageButtonNext = (ImageButton) findViewById(R.id.imageButton_invoice_detail_next);
        final ImageButton imageButtonPrevious = (ImageButton) findViewById(R.id.imageButton_invoice_detail_previous);
        final TextView textViewNext = (TextView) findViewById(R.id.textView_invoice_detail_next);
        final TextView textViewPrevious = (TextView) findViewById(R.id.textView_invoice_detail_previious);
        listView.setAdapter(invoiceImportItemDetailAdapter);

        // A single invoice hides both directions, the first hides only previous, and the last
        // hides only next. Because index 0 is tested first, a one-item list is handled before the
        // first-item case.
        if (invoiceImportItems.size() == 1) {
            imageButtonPrevious.setVisibility(View.GONE);
            textViewPrevious.setVisibility(View.GONE);
            imageButtonNext.setVisibility(View.GONE);
            textViewNext.setVisibility(View.GONE);
        } else if (index == 0) {
            imageButtonPrevious.setVisibility(View.GONE);
            textViewPrevious.setVisibility(View.GONE);
            imageButtonNext.setVisibility(View.VISIBLE);
            textViewNext.setVisibility(View.VISIBLE);
        } else if (index == invoiceImportItems.size() - 1) {
            imageButtonNext.setVisibility(View.GONE);
            textViewNext.setVisibility(View.GONE);
            imageButtonPrevious.setVisibility(View.VISIBLE);
            textViewPrevious.setVisibility(View.VISIBLE);
        } else {
            imageButtonNext.setVisibility(View.VISIBLE);
            textViewNext.setVisibility(View.VISIBLE);
            imageButtonPrevious.setVisibility(View.VISIBLE);
            textViewPrevious.setVisibility(View.VISIBLE);
        }
        position = index;
    }

    /**
     * No bound check here; the button is hidden at index 0, so a visible button always has a page
     * to go to.
     */
    public void detailPrevious(View view) {
        detailInit(position - 1);
    }

    public void detailNext(View view) {
        detailInit(position + 1);
    }

    /**
     * Finishing on every pause means starting DetailCategoryActivity or leaving the app closes
     * this screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.finish();
    }
}
