package com.dorrirel.cloudmoney.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** TODO(issue 5): month grid. */
public class CalendarAdapter extends BaseAdapter {
	public static List<String> dayString = new ArrayList<String>();

	public CalendarAdapter(Context context, Calendar month) {
	}

	public static String getWeekDay(String year, String month, String day) {
		return "";
	}

	public void setExpendIconShow(boolean show) {
	}

	public void setIncomeIconShow(boolean show) {
	}

	public void setItems(ArrayList<String> items) {
	}

	public void setSelected(View view) {
	}

	public void refreshDays() {
	}

	public int getCount() {
		return dayString.size();
	}

	public Object getItem(int position) {
		return dayString.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return new View(parent.getContext());
	}
}
