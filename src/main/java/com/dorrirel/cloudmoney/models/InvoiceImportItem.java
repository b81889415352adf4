package com.dorrirel.cloudmoney.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One invoice, built from its detail lines.
 */
public class InvoiceImportItem implements Serializable {
	private String date;
	private String invoiceNumber;
	private int totalSum;
	private String locate;
	private ArrayList<InvoiceImportItemDetail> invoiceImportItemDetails;

	/**
	 * The list must hold at least one detail, because date, number and location come from the
	 * first one. The list itself is kept, not copied. totalSum adds up every line's detailSum (its
	 * unit price) times its quantity in an int, so 2 x 35 + 1 x 120 gives 190.
	 */
	public InvoiceImportItem(ArrayList<InvoiceImportItemDetail> invoiceImportItemDetailArrayList) {
		invoiceImportItemDetails = invoiceImportItemDetailArrayList;
		this.date = getItem(0).getDetailDate();
		this.invoiceNumber = getItem(0).getDetailNum();
		this.locate = getItem(0).getDetailLocate();
		int sum = 0;
		for (int i = 0; i < invoiceImportItemDetailArrayList.size(); i++) {
			sum += invoiceImportItemDetailArrayList.get(i).getDetailSum() * invoiceImportItemDetailArrayList.get(i).getDetailQuanity();
		}
		this.totalSum = sum;
	}

	/**
	 * This constructor and the next one leave the detail list null, so getItem and getCount throw
	 * on such items.
	 */
	public InvoiceImportItem() {
		this.date = "";
		this.invoiceNumber = "";
		this.totalSum = 0;
	}

	public InvoiceImportItem(String date, String invoiceNumber, int totalSum) {
		this.date = date;
		this.invoiceNumber = invoiceNumber;
		this.totalSum = totalSum;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return date;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setTotalSum(int totalSum) {
		this.totalSum = totalSum;
	}

	public int getTotalSum() {
		return totalSum;
	}

	public InvoiceImportItemDetail getItem(int i) {
		return invoiceImportItemDetails.get(i);
	}

	public int getCount() {
		return this.invoiceImportItemDetails.size();
	}
}
