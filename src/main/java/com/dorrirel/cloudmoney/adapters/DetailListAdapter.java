/*
 * Shows line items with a name and money amount and keeps a running integer total in step with a
 * caller-supplied text view. In edit mode, switched by setEditItem, each row shows a delete
 * button; tapping it swaps in a confirmation button, and tapping that removes the item, subtracts
 * its amount and sets a flag callers can read. addItem and removeItem update the list, the total
 * and the text view together, so the total matches the list only if the caller seeds it with
 * setSumItemMoney for items already present.
 */
package com.dorrirel.cloudmoney.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.models.DetailListItem;

import java.util.ArrayList;

public class DetailListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DetailListItem> itemData;
    private boolean editFlag = false;

    /**
     * Must be set through setSyncTextViewShowSumItemMoney before addItem or removeItem, which
     * write the new total into it.
     */
    private TextView txtItemMoney;
    private int sumItemMoney = 0;
    /**
     * Becomes true after the first confirmed deletion and nothing here sets it back to false.
     */
    private boolean removeItemFlag = false;

    public DetailListAdapter(Context context, ArrayList<DetailListItem> itemData) {
        this.context = context;
        this.itemData = itemData;
    }

    public int getCount(){
        return itemData.size();
    }

    public Object getItem(int position){
        return itemData.get(position);
    }

    public long getItemId(int position){
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        final ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =
                    inflater.inflate(R.layout.module_detail_list_item_adapter, null);
            holder = new ViewHolder();
            holder.delete = (ImageButton) convertView.findViewById(R.id.imageButton_detail_list_item_delete);
            holder.name = (TextView) convertView.findViewById(R.id.textView_detail_list_item_name);
            holder.price = (TextView) convertView.findViewById(R.id.textView_detail_list_item_money);
            holder.delete_double_check = (Button) convertView.findViewById(R.id.button_detail_list_item_double_delete);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder)convertView.getTag();

        // Tapping the row while editing cancels a pending confirmation and brings back the first
        // delete button.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editFlag == true) {
                    holder.delete.setVisibility(View.VISIBLE);
                    holder.delete_double_check.setVisibility(View.GONE);
                }
            }
        });

        // First tap on delete asks for confirmation via the second button
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.delete.setVisibility(View.GONE);
                holder.delete_double_check.setVisibility(View.VISIBLE);

            }
        });

        holder.delete_double_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(position);
                removeItemFlag = true;
            }
        });

        // Every bind resets both buttons from editFlag, so a confirmation shown on one row does
        // not survive a refresh or recycling.
        if (editFlag == true) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete_double_check.setVisibility(View.GONE);
        } else {
            holder.delete.setVisibility(View.GONE);
            holder.delete_double_check.setVisibility(View.GONE);
        }

        holder.name.setText(itemData.get(position).getName());
        holder.price.setText(itemData.get(position).getMoney());
        return convertView;
    }

    public void setEditItem(boolean editFlag) {
        this.editFlag = editFlag;
        notifyDataSetChanged();
    }

    /**
     * The money text is parsed with Integer.valueOf, so a non-numeric or out-of-range string
     * throws NumberFormatException before anything changes; otherwise a total of 100 plus "25"
     * gives 125, which is shown before the item is inserted at position.
     */
    public void addItem(int position, String editTextItemName, String editTextItemMoney) {
        DetailListItem newDetailListItem = new DetailListItem();
        newDetailListItem.setName(editTextItemName);
        newDetailListItem.setMoney(editTextItemMoney);
        sumItemMoney = sumItemMoney + Integer.valueOf(editTextItemMoney);
        txtItemMoney.setText(String.valueOf(sumItemMoney));
        itemData.add(position, newDetailListItem);
        notifyDataSetChanged();
    }

    public int getSumItemMoney() {
        return sumItemMoney;
    }

    public void setSumItemMoney(int itemMoney) {
        this.sumItemMoney = itemMoney;
    }

    public void setSyncTextViewShowSumItemMoney(TextView txtItemMoney) {
        this.txtItemMoney = txtItemMoney;
    }

    public void removeItem(int position) {
        // An empty list is ignored; otherwise the item's amount is parsed and subtracted before
        // the item is removed, so a total of 125 minus "25" gives 100.
        if (itemData.isEmpty() == false) {
            sumItemMoney = sumItemMoney - Integer.valueOf(itemData.get(position).getMoney());
            txtItemMoney.setText(String.valueOf(sumItemMoney));
            itemData.remove(position);
            notifyDataSetChanged();
        }
    }

    public boolean getRemoveItemFlag() {
        return removeItemFlag;
    }

    /**
     * Returns this same adapter instance.
     */
    public DetailListAdapter getListAdapter() {
        return this;
    }

    public ArrayList<DetailListItem> getItemData() {
        return itemData;
    }

    private class ViewHolder {
        private TextView name;
        private TextView price;
        private ImageButton delete;
        private Button delete_double_check;
    }
}
