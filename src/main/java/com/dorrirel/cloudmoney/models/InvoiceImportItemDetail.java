/*
 * A plain serializable value for one imported invoice line, with a no-argument constructor for
 * filling it field by field and a full constructor that takes every field at once.
 */
package com.dorrirel.cloudmoney.models;

import java.io.Serializable;

/**
 * One line of an imported invoice. Date, number and location repeat on every line.
 * InvoiceImportItem takes them from its first line and adds up detailSum times detailQuantity.
 */
public class InvoiceImportItemDetail implements Serializable {
	private String detailTitle;
	/**
	 * Whole-unit price that InvoiceImportItem multiplies by detailQuantity in int arithmetic, so a
	 * very large product wraps around.
	 */
	private int detailSum;
	private String detailDate;
	private String detailNum;
	private String detailLocate;
	private int detailQuantity;

	/**
	 * Every field starts as an empty string or 0, so such a line adds 0 to an invoice total until
	 * both sum and quantity are set.
	 */
	public InvoiceImportItemDetail() {
		this.detailTitle = "";
		this.detailSum = 0;
		this.detailDate = "";
		this.detailNum = "";
		this.detailLocate = "";
		this.detailQuantity = 0;
	}

	/**
	 * Stores each argument as given with no checks, so a null string passed here stays null.
	 */
	public InvoiceImportItemDetail(String detailTitle, int detailSum, String detailDate, String detailNum, String detailLocate, int detailQuantity) {
		this.detailTitle = detailTitle;
		this.detailSum = detailSum;
		this.detailDate = detailDate;
		this.detailNum = detailNum;
		this.detailLocate = detailLocate;
		this.detailQuantity = detailQuantity;
	}

	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	public void setDetailSum(int detailSum) {
		this.detailSum = detailSum;
	}

	public void setDetailDate(String detailDate) {
		this.detailDate = detailDate;
	}

	public void setDetailNum(String detailNum) {
		this.detailNum = detailNum;
	}

	public void setDetailLocate(String detailLocate) {
		this.detailLocate = detailLocate;
	}

	/**
	 * InvoiceImportItem calls getDetailQuanity by this name, so renaming this pair means changing
	 * that caller too.
	 */
	public void setDetailQuanity(int detailQuantity) {
		this.detailQuantity = detailQuantity;
	}

	public String getDetailTitle() {
		return detailTitle;
	}

	public int getDetailSum() {
		return detailSum;
	}

	public String getDetailDate() {
		return detailDate;
	}

	public String getDetailNum() {
		return detailNum;
	}

	public String getDetailLocate() {
		return detailLocate;
	}

	public int getDetailQuanity() {
		return detailQuantity;
	}
}
