/*
 * Shows a list of entries, each with a date, name and money amount, as rows of a list view.
 * getView inflates the row layout only for a new row, caches its three text views in a ViewHolder
 * stored as the view's tag, and refills them from the item at the given position. The caller owns
 * the item list and the adapter reads it directly, so changes to it appear once the list
 * refreshes.
 */
package com.dorrirel.cloudmoney.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.models.ChartAnalysisSelectedEntryItem;

import java.util.ArrayList;

public class ChartAnalysisSelectedEntryItemAdapter extends BaseAdapter {

    /**
     * Needed only to obtain the layout inflater when a new row is created.
     */
    Context context;
    private ArrayList<ChartAnalysisSelectedEntryItem> items;

    public ChartAnalysisSelectedEntryItemAdapter(Context context, ArrayList<ChartAnalysisSelectedEntryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cached views let recycled rows skip the findViewById lookups.
        ViewHolder mViewHolder;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =
                    inflater.inflate(R.layout.module_chart_analysis_selected_entry_item_adapter, null);

            mViewHolder = new ViewHolder();
            mViewHolder.date = (TextView) convertView.findViewById(R.id.textView_chart_analysis_selected_entry_item_adapter_date);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.textView_chart_analysis_selected_entry_item_adapter_name);
            mViewHolder.money = (TextView) convertView.findViewById(R.id.textView_chart_analysis_selected_entry_item_adapter_money);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // yyyyMMdd -> yyyy/MM/dd
        StringBuilder buf = new StringBuilder();
        buf.append(items.get(position).getDate());
        buf.insert(4, "/");
        // The first insert shifts month and day one place right, so the second slash goes at index
        // 7 (four year digits, a slash, two month digits) rather than 6; a stored date shorter
        // than six characters makes insert throw StringIndexOutOfBoundsException.
        buf.insert(6+1, "/");
        mViewHolder.date.setText(buf.toString());
        mViewHolder.name.setText(items.get(position).getName());
        mViewHolder.money.setText(items.get(position).getMoney());

        return convertView;
    }

    private class ViewHolder {
        private TextView date;
        private TextView name;
        private TextView money;
    }
}
