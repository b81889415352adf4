/*
 * Adapts a list of DetailCategoryItem to rows that show each name, with the row background chosen
 * from the item's select flag. The list is held by reference, so changes its owner makes show up
 * after notifyDataSetChanged.
 */
package com.dorrirel.cloudmoney.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.models.DetailCategoryItem;

import java.util.ArrayList;

/**
 * 尚未分類的發票品項，直接顯示DetailCategoryActivity改動的同一個清單，選取的列以顏色標示
 */
public class DetailCategoryUnclassifiedItemAdapter extends BaseAdapter {
    Context context;

    private ArrayList<DetailCategoryItem> items;

    public DetailCategoryUnclassifiedItemAdapter(Context context, ArrayList<DetailCategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The count follows the shared list's size at each call, so items its owner adds or removes
     * change the row count.
     */
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids shift when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; the name and background are set on every call so a
        // reused row never keeps another item's text or highlight.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =
                    inflater.inflate(R.layout.module_detail_category_unclassified_list_item_adapter, parent, false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.textView_detail_category_unclassified_name);
        name.setText(items.get(position).getName());
        // Both branches set a background, which clears the highlight a recycled row may still
        // carry.
        convertView.setBackgroundResource(items.get(position).getSelect()
                ? R.color.deatil_category_listview_item_select_color : R.color.deatil_category_listview_item_color);
        return convertView;
    }
}
