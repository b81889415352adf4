/*
 * Plain pair of name and amount strings, both null until their setters run.
 */
package com.dorrirel.cloudmoney.models;

/**
 * 明細頁中的一個項目：名稱與金額
 */
public class DetailListItem {
	private String name;
	private String money;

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
