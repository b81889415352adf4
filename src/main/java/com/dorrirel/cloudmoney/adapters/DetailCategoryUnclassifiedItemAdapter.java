package com.dorrirel.cloudmoney.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrirel.cloudmoney.models.DetailCategoryItem;

import java.util.ArrayList;

/** TODO(issue 7): unclassified invoice lines. */
public class DetailCategoryUnclassifiedItemAdapter extends BaseAdapter {
	private final ArrayList<DetailCategoryItem> items;

	public DetailCategoryUnclassifiedItemAdapter(Context context, ArrayList<DetailCategoryItem> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return new View(parent.getContext());
	}
}
