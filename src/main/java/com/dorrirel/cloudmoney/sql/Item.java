/*
 * A serializable record shared by several kinds of data. One set of fields covers a money record
 * line (ids, date, type, name, amount, sort), one a budget with start and end times, and one an
 * invoice. Each kind is filled by its own constructor plus setters, and fields a constructor does
 * not touch keep their defaults: null for strings, 0 for numbers. ItemAdapter shows lists of
 * these, choosing an icon by typeID, showing itemName and itemMoney, and deleting by mainRecordID
 * and recordKey.
 */
package com.dorrirel.cloudmoney.sql;

import java.io.Serializable;

public class Item implements Serializable {
	/**
	 * ItemAdapter passes this id to both deleteRecordDetail and deleteMainRecord, so it keys a
	 * record together with its detail rows.
	 */
	private long mainRecordID;
	private long recordDetailID;
	private long modifyDate;
	/**
	 * ItemAdapter sends this key to ApiCall.deleteRecord. No constructor sets it, so it stays null
	 * until setRecordKey.
	 */
	private String recordKey;
	private String recordDate;
	private String itemName;
	/**
	 * Kept as text; ItemAdapter shows it as is and hands it to Utility.customProgressBarInit.
	 */
	private String itemMoney;
	/**
	 * Selects the list icon in ItemAdapter, such as Expend101 or Income104, and any other value
	 * hides the icon. ItemAdapter switches on it, so a null here throws NullPointerException
	 * there.
	 */
	private String typeID;
	private String typeName;
	private String invoiceNumber;
	private String randomNumber;
	private String sellerName;
	private String invoiceID;
	private String budget;
	private long startDate;
	private long endDate;
	private int invoiceYear, invoicePeriod;
	private String invoiceAmount;
	private int sort;

	/**
	 * The empty strings keep ItemAdapter's switch and text views clear of null. recordKey, budget
	 * and the invoice strings still stay null.
	 */
	public Item() {
		mainRecordID = 0;
		recordDetailID = 0;
		recordDate = "";
		typeID = "";
		modifyDate = 0;
		itemName = "";
		itemMoney = "";
		sort = 0;
		typeName = "";
	}

	/**
	 * Leaves itemName, itemMoney and typeName null, so set them before the item reaches
	 * ItemAdapter.
	 */
	public Item(String recordDate, String itemTypeID, long modifyDate) {
		this.recordDate = recordDate;
		this.typeID = itemTypeID;
		this.modifyDate = modifyDate;
	}

	/**
	 * Budget form, with the period as two longs like modifyDate. typeID and the name fields stay
	 * null.
	 */
	public Item(String budget, long modifyDate, long startDate, long endDate) {
		this.budget = budget;
		this.modifyDate = modifyDate;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	/**
	 * Invoice form: the record ids stay 0 and typeID stays null.
	 */
	public Item(String invoiceNumber, int invoiceYear, int invoicePeriod, String invoiceAmount, String randomNumber, String sellerName, String invoiceID) {
		this.invoiceNumber = invoiceNumber;
		this.invoiceYear = invoiceYear;
		this.invoicePeriod = invoicePeriod;
		this.invoiceAmount = invoiceAmount;
		this.randomNumber = randomNumber;
		this.sellerName = sellerName;
		this.invoiceID = invoiceID;
	}

	public long getMainRecordID() {
		return mainRecordID;
	}

	public void setMainRecordID(long mainRecordID) {
		this.mainRecordID = mainRecordID;
	}

	public long getRecordDetailID() {
		return recordDetailID;
	}

	public void setRecordDetailID(long recordDetailID) {
		this.recordDetailID = recordDetailID;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public String getTypeID() {
		return typeID;
	}

	public void setTypeID(String typeID) {
		this.typeID = typeID;
	}

	public long getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(long modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemMoney() {
		return itemMoney;
	}

	public void setItemMoney(String itemMoney) {
		this.itemMoney = itemMoney;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getBudget() {
		return budget;
	}

	public void setBudget(String budget) {
		this.budget = budget;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public int getInvoiceYear() {
		return invoiceYear;
	}

	public void setInvoiceYear(int invoiceYear) {
		this.invoiceYear = invoiceYear;
	}

	public int getInvoicePeriod() {
		return invoicePeriod;
	}

	public void setInvoicePeriod(int invoicePeriod) {
		this.invoicePeriod = invoicePeriod;
	}

	public String getInvoiceAmount() {
		return invoiceAmount;
	}

	public void setInvoiceAmount(String invoiceAmount) {
		this.invoiceAmount = invoiceAmount;
	}

	public String getRandomNumber() {
		return randomNumber;
	}

	public void setRandomNumber(String randomNumber) {
		this.randomNumber = randomNumber;
	}

	public String getSellerName() {
		return sellerName;
	}

	public void setSellerName(String sellerName) {
		this.sellerName = sellerName;
	}

	public String getInvoiceID() {
		return invoiceID;
	}

	public void setInvoiceID(String invoiceID) {
		this.invoiceID = invoiceID;
	}

	public String getRecordKey() {
		return recordKey;
	}

	public void setRecordKey(String recordKey) {
		this.recordKey = recordKey;
	}
}
