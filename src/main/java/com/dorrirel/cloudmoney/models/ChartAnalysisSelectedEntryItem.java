/*
 * Plain holder whose setters store date, category icon id, name and amount as strings without
 * checking them; each stays null until set.
 */
package com.dorrirel.cloudmoney.models;

/**
 * 圖表中選取分類的一筆記錄：日期(yyyyMMdd)、分類、名稱與金額
 */
public class ChartAnalysisSelectedEntryItem {
	private String date;
	private String iconId;
	private String name;
	private String money;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIconId() {
		return iconId;
	}

	public void setIconId(String iconId) {
		this.iconId = iconId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
