/*
 * Holds one page of a detail pager: a position, a mode string, a date string and two parallel
 * arrays of record detail ids and icon strings. The constructor sizes both arrays, and the indexed
 * setters then fill them slot by slot.
 */
package com.dorrirel.cloudmoney.models;

public class DetailViewPagerAdapterItem {
	private int AdapterItemPosition = 0;
	private long AdapterItemRecordDetailId[];
	private String AdapterMode;
	private String AdapterItemDate;
	private String AdapterItemIcon[];

	/**
	 * Only the length of the given array is used. Both arrays get that many slots, ids starting at
	 * 0 and icons at null, and mode and date start empty.
	 */
	public DetailViewPagerAdapterItem(long itemRecordDetailId[]) {
		AdapterItemRecordDetailId = new long[itemRecordDetailId.length];
		AdapterMode = "";
		AdapterItemDate = "";
		AdapterItemIcon = new String[itemRecordDetailId.length];
	}

	public int getAdapterItemPosition() {
		return AdapterItemPosition;
	}

	public void setAdapterItemPosition(int AdapterItemPosition) {
		this.AdapterItemPosition = AdapterItemPosition;
	}

	/**
	 * Returns the internal array itself, so writing through it changes this item.
	 */
	public long[] getAdapterItemRecordDetailId() {
		return AdapterItemRecordDetailId;
	}

	/**
	 * position must lie in 0 to length-1 of the constructor's array, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public void setAdapterItemRecordDetailId(long AdapterItemRecordDetailIdIndividual, int position) {
		this.AdapterItemRecordDetailId[position] = AdapterItemRecordDetailIdIndividual;
	}

	public String getAdapterMode() {
		return AdapterMode;
	}

	public void setAdapterMode(String AdapterMode) {
		this.AdapterMode = AdapterMode;
	}

	public String getAdapterItemDate() {
		return AdapterItemDate;
	}

	public void setAdapterItemDate(String AdapterItemDate) {
		this.AdapterItemDate = AdapterItemDate;
	}

	public String[] getAdapterItemIcon() {
		return AdapterItemIcon;
	}

	public void setAdapterItemIcon(String AdapterItemIconIndividual, int position) {
		this.AdapterItemIcon[position] = AdapterItemIconIndividual;
	}
}
