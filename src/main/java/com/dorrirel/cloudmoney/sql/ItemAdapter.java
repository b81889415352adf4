/*
 * Binds a list of Item to list rows, each showing a category icon chosen by typeID, the name, the
 * amount and a progress bar set up by Utility. Deleting takes two taps. The delete button, shown
 * only after setShowDeleteButton(true), reveals a confirm button over a mask, and tapping the mask
 * cancels. Confirming deletes the record from the local database through ItemDAO, asks ApiCall to
 * delete it remotely by recordKey, and removes it from the list. ArrayAdapter keeps the list
 * passed to the constructor, so items.remove and items.set change what is shown once
 * notifyDataSetChanged runs.
 */
package com.dorrirel.cloudmoney.sql;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.utils.ApiCall;
import com.dorrirel.cloudmoney.utils.ApiCallCallback;
import com.dorrirel.cloudmoney.utils.Utility;

import java.util.List;

import org.json.JSONObject;

public class ItemAdapter extends ArrayAdapter<Item> {

	/**
	 * Used to inflate rows and to open ItemDAO when a delete is confirmed.
	 */
	Context context;
	private int resource;
	private List<Item> items;
	/**
	 * Read only in getView, so a change shows when rows are rebound, for example after
	 * notifyDataSetChanged. setShowDeleteButton does not trigger that itself.
	 */
	private boolean deleteButtonShowFlag = false;

	public ItemAdapter(Context context, int resource, List<Item> items) {
		super(context, resource, items);
		this.context = context;
		this.resource = resource;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row reuses the ViewHolder kept in its tag, which skips the findViewById
		// calls.
		if (convertView == null) {
			LayoutInflater inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.module_list_item_adapter, null);

			viewHolder = new ViewHolder();
			viewHolder.delete = (ImageButton) convertView.findViewById(R.id.button_item_delete);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView_item_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.textView_item_title);
			viewHolder.price = (TextView) convertView.findViewById(R.id.textView_item_money);

			viewHolder.delete_double_check = (Button) convertView.findViewById(R.id.button_item_double_delete);
			viewHolder.delete_double_check_mask = (ImageButton) convertView.findViewById(R.id.imageButton_item_double_delete_mask);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Item item = getItem(position);

		// Both branches hide the confirm button and the mask, so a recycled row never shows a
		// half-finished delete from the item it held before.
		if (deleteButtonShowFlag) {
			viewHolder.delete.setVisibility(View.VISIBLE);
			viewHolder.delete_double_check.setVisibility(View.GONE);
			viewHolder.delete_double_check_mask.setVisibility(View.GONE);
		} else {
			viewHolder.delete.setVisibility(View.GONE);
			viewHolder.delete_double_check.setVisibility(View.GONE);
			viewHolder.delete_double_check_mask.setVisibility(View.GONE);
		}

		final ViewHolder holder = viewHolder;
		// Listeners are set again on every bind, so each refers to this row's position and item.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.delete.setVisibility(View.GONE);
				holder.delete_double_check.setVisibility(View.VISIBLE);
				holder.delete_double_check_mask.setVisibility(View.VISIBLE);
			}
		});

		viewHolder.delete_double_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Detail rows are deleted before the main record, both keyed by mainRecordID, and
				// the DAO is closed before the remote call starts.
				ItemDAO cloudMoneySQLTool = new ItemDAO(context);

				Item targetItem = items.get(position);
				cloudMoneySQLTool.deleteRecordDetail(targetItem.getMainRecordID());
				cloudMoneySQLTool.deleteMainRecord(targetItem.getMainRecordID());
				cloudMoneySQLTool.close();

				// All three callbacks are empty, so the server's answer is ignored and the local
				// delete stands either way.
				ApiCall.deleteRecord(item.getRecordKey(), new ApiCallCallback() {
					@Override
					public void success(JSONObject response) {

					}

					@Override
					public void error(JSONObject error) {

					}

					@Override
					public void httpError() {

					}
				});

				// Removing from the shared list and notifying redraws the list without this row.
				items.remove(position);
				notifyDataSetChanged();
			}
		});

		// The mask cancels a pending delete and brings back the plain delete button.
		viewHolder.delete_double_check_mask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.delete.setVisibility(View.VISIBLE);
				holder.delete_double_check.setVisibility(View.GONE);
				holder.delete_double_check_mask.setVisibility(View.GONE);

			}
		});

		// A switch on a String calls hashCode, so a null typeID throws here. Ids not listed fall
		// to default and hide the icon.
		switch (item.getTypeID()) {
		case "Expend101":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.shared_icon_noword_category_diet);
			break;
		case "Expend102":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.shared_icon_noword_category_traffic);
			break;
		case "Expend103":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.shared_icon_noword_category_apparel);
			break;
		case "Expend104":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.shared_icon_noword_category_recreation);
			break;
		case "Expend105":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.shared_icon_noword_category_life);
			break;
		case "Expend106":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.shared_icon_noword_category_maintenance);
			break;
		case "Expend107":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.shared_icon_noword_category_health);
			break;
		case "Expend108":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.shared_icon_noword_category_books);
			break;
		case "Expend109":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.shared_icon_noword_category_fee);
			break;
		case "Income101":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.income_category_button_noword_icon_payroll);
			break;
		case "Income102":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.income_category_button_noword_icon_bonus);
			break;
		case "Income103":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.income_category_button_noword_icon_investment);
			break;
		case "Income104":
			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.icon.setBackgroundResource(R.drawable.income_category_button_noword_icon_other);
			break;
		default:
			viewHolder.icon.setVisibility(View.GONE);
			break;
		}

		viewHolder.name.setText(item.getItemName());
		// String.valueOf returns the same text, or "null" when itemMoney is null.
		viewHolder.price.setText(String.valueOf(item.getItemMoney()));

		// Runs on every bind, recycled rows included, with this row and its amount text.
		Utility.customProgressBarInit(getContext(), convertView, item.getItemMoney(), Utility.PROGRESS_BAR_RIGHT);
		return convertView;
	}

	/**
	 * An index outside 0 to size-1 is ignored without an error. A valid one replaces the item and
	 * refreshes the list.
	 */
	public void set(int idx, Item item) {
		if (idx < 0 || idx >= items.size()) {
			return;
		}

		items.set(idx, item);
		notifyDataSetChanged();
	}

	/**
	 * No bounds check here, unlike set, so an index outside 0 to size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public Item get(int idx) {
		return items.get(idx);
	}

	public void setShowDeleteButton(boolean deleteButtonShowFlag) {
		this.deleteButtonShowFlag = deleteButtonShowFlag;
	}

	/**
	 * Caches one row's views and is stored as that row's tag.
	 */
	private class ViewHolder {
		private ImageButton delete;
		private Button delete_double_check;
		private ImageButton delete_double_check_mask;
		private ImageView icon;
		private TextView name;
		private TextView price;
	}
}
