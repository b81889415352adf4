/*
 * Displays the detail lines of one imported invoice in a list, reading the count and each line
 * straight from that invoice object rather than from a separate list. Each row shows the line
 * title with its quantity as "title * quantity" and the sum prefixed with "$ ". isEnabled returns
 * false for every position, so rows cannot be selected or clicked.
 */
package com.dorrirel.cloudmoney.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.models.InvoiceImportItem;
import com.dorrirel.cloudmoney.models.InvoiceImportItemDetail;

public class InvoiceImportItemDetailAdapter extends BaseAdapter {

    private Context context;
    private InvoiceImportItem invoiceImportItem;

    public InvoiceImportItemDetailAdapter(Context context, InvoiceImportItem invoiceImportItem) {
        this.context = context;
        this.invoiceImportItem = invoiceImportItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused, but their text views are looked up again on each call because
        // no holder is kept.
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view =
                    inflater.inflate(R.layout.module_invoice_import_detail_item, null);
        }

        TextView textViewItemTitle = (TextView) view.findViewById(R.id.textView_invoice_detail_item_title);
        TextView textViewItemSum = (TextView) view.findViewById(R.id.textView_invoice_detail_item_sum);

        String detailSum = "$ " + String.valueOf(invoiceImportItem.getItem(position).getDetailSum()) ;
        textViewItemSum.setText(detailSum);

        String detailTitle_Quantity =  invoiceImportItem.getItem(position).getDetailTitle()
                                    + " * "
                                    + invoiceImportItem.getItem(position).getDetailQuanity();
        textViewItemTitle.setText(detailTitle_Quantity);

        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Narrows the return type to InvoiceImportItemDetail, so callers need no cast.
     */
    @Override
    public InvoiceImportItemDetail getItem(int position) {
        return this.invoiceImportItem.getItem(position);
    }

    @Override
    public int getCount() {
        return this.invoiceImportItem.getCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
