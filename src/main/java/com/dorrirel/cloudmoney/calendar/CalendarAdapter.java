/*
 * Builds a month grid that starts on Sunday and is padded to whole weeks with days of the previous
 * and next month, then draws each cell with its day number, a dim color outside the month, expense
 * and income markers, and a highlight on the selected date. The dates live in the static
 * dayString, so every instance shares it and refreshDays overwrites it. Markers come from setItems
 * and the two show flags and take effect on the next getView, so the caller refreshes the grid
 * after changing them. The selection is kept as a date string so the highlight follows the date,
 * not a recycled view.
 */
package com.dorrirel.cloudmoney.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Month grid of CalendarView. It keeps CalendarView's own month object: CalendarView moves that
 * month and then calls refreshDays().
 */
public class CalendarAdapter extends BaseAdapter {
	// 每一格的日期 yyyy-MM-dd，含前後月份補滿整週的日期
	public static List<String> dayString = new ArrayList<String>();

	private Context mContext;
	private Calendar month;
	private ArrayList<String> items = new ArrayList<String>();
	private boolean expendIconShow;
	private boolean incomeIconShow;
	private View previousView;
	private String selectedDate;

	public CalendarAdapter(Context context, Calendar month) {
		mContext = context;
		this.month = month;
		refreshDays();
	}

	/**
	 * month is 1-based here and converted to Calendar's 0-based month; a non-numeric argument
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static String getWeekDay(String year, String month, String day) {
		// 設定Calendar的年月日
		Calendar c = Calendar.getInstance();
		c.set(Integer.valueOf(year), Integer.valueOf(month) - 1,
				Integer.valueOf(day));

		SimpleDateFormat dfWeekDay = new SimpleDateFormat("EE", Locale.TAIWAN);
		return dfWeekDay.format(c.getTime());
	}

	public void setExpendIconShow(boolean show) {
		expendIconShow = show;
	}

	public void setIncomeIconShow(boolean show) {
		incomeIconShow = show;
	}

	// "E" / "I" + yyyy-MM-dd
	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	/**
	 * Clears the previous cell before marking the new one, so at most one tracked cell is
	 * highlighted; the date tag set in getView becomes the selection.
	 */
	public View setSelected(View view) {
		if (previousView != null) {
			previousView.setBackgroundColor(Color.TRANSPARENT);
		}
		previousView = view;
		view.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
		selectedDate = (String) view.getTag();
		return view;
	}

	public void refreshDays() {
		dayString.clear();
		// Works on a clone so the shared month object is not moved.
		Calendar day = (Calendar) month.clone();
		day.set(Calendar.DAY_OF_MONTH, 1);
		// 週日開始，前面補上個月的日期
		int leading = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Rounds up to whole weeks: with 3 leading days and 31 days, (3 + 31 + 6) / 7 * 7 = 40 / 7
		// * 7 = 35 cells, five rows.
		int cells = (leading + day.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;
		// Steps back to the Sunday of the first week, so the first cells are the last days of the
		// previous month.
		day.add(Calendar.DAY_OF_MONTH, -leading);

		// Locale.US keeps the digits ASCII, since getView splits these strings and parses the
		// parts as numbers.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (int i = 0; i < cells; i++) {
			dayString.add(df.format(day.getTime()));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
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
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.module_calendar_item, parent, false);
		}
		String date = dayString.get(position);
		String[] separated = date.split("-");

		TextView dayView = (TextView) v.findViewById(R.id.txt_calendar_item_day);
		// Strips leading zeros, e.g. 05 becomes 5.
		dayView.setText(separated[2].replaceFirst("^0*", ""));
		// 上個月或下個月的日期以淡色顯示
		boolean thisMonth = Integer.parseInt(separated[1]) == month.get(Calendar.MONTH) + 1;
		// Only the month number is compared, so the padding days from neighbouring months get the
		// small-text color.
		dayView.setTextColor(mContext.getResources().getColor(thisMonth
				? R.color.show_view_font_color : R.color.show_date_small_text_color));

		// A marker shows only when its flag is on and items holds the prefixed date, e.g.
		// E2016-01-05; INVISIBLE keeps the cell layout steady.
		v.findViewById(R.id.view_calendar_item_expend_mark).setVisibility(
				expendIconShow && items.contains("E" + date) ? View.VISIBLE : View.INVISIBLE);
		v.findViewById(R.id.view_calendar_item_income_mark).setVisibility(
				incomeIconShow && items.contains("I" + date) ? View.VISIBLE : View.INVISIBLE);

		// The tag carries the date for setSelected.
		v.setTag(date);
		// Recycled views are re-checked here: a view that no longer shows the selected date stops
		// being previousView, so setSelected will not clear a cell that moved to another date.
		if (date.equals(selectedDate)) {
			previousView = v;
			v.setBackgroundResource(R.color.keyboard_custom_number_background_on_click_color);
		} else {
			if (v == previousView) {
				previousView = null;
			}
			v.setBackgroundColor(Color.TRANSPARENT);
		}
		return v;
	}
}
