/*
 * Stores and reads a personal income and expense ledger in SQLite, plus budgets, record types and
 * invoices, through one database handle obtained from MyDBHelper. A main record holds the date and
 * type, and one or more detail rows with the same RecordID hold item names and amounts. Most read
 * methods run an INNER JOIN of the two tables, then filter in Java by comparing yyyyMMdd date
 * strings and the six-character Expend or Income prefix of the type ID. State carries between
 * calls: the budget begin and end dates must be set through their setters before the budget-range
 * summaries run, and the daily record readers fill a running total that getSumItemMoney returns
 * afterward. The CREATE TABLE and query strings at the end fix the column orders that the
 * positional cursor reads depend on.
 */
package com.dorrirel.cloudmoney.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorrirel.cloudmoney.models.ChartAnalysisSelectedEntryItem;
import com.dorrirel.cloudmoney.utils.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Each instance keeps the handle it opened for its whole life; once close() has run, no other
 * method here has an open database to work with.
 */
public class ItemDAO 
{
    // 表格名稱
    //收入、支出主類別
    public static final String TABLE_NAME_MAIN_RECORD = "MainRecord";
    //收入、支出明細
    public static final String TABLE_NAME_RECORD_DETAIL = "RecordDetail"; 
    //預算資訊
    public static final String TABLE_NAME_BUDGET_TABLE = "BudgetTable";
    //收入、支出類別
    public static final String TABLE_NAME_RECORD_TYPE = "RecordType";
    //雲端發票
    public static final String TABLE_NAME_INVOICE = "Invoice";
    //欄位名稱
    public static final String RECORD_ID = "RecordID";       	//收入、支出聯集Table ID
    public static final String RECORD_DATE = "RecordDate";   	//收入、支出紀錄日期
    public static final String TYPE_ID = "TypeID";		    	//收入、支出類別ID
    public static final String RECORD_KEY = "RecordKey";     	//收入、支出回報資料Key
    public static final String ITEM_NAME = "ItemName";	    	//收入、支出紀錄之項目名稱
    public static final String ITEM_MONEY = "ItemMoney"; 	   	//收入、支出紀錄之金額
    public static final String MODIFY_DATE = "ModifyDate";   	//資料最後異動日期
    /**
     * Budget table columns; START_DATE also serves as the row key when updateBudget looks up an
     * existing budget.
     */
    public static final String BUDGET = "Budget";
    public static final String START_DATE = "StartDate";
    public static final String END_DATE = "EndDate";
    public static final String TYPE_NAME = "TypeName";	    	//收入、支出類別名稱
    public static final String SORT = "Sort";					//收入、支出類別顯示順序
    public static final String INVOICE_NUMBER = "InvoiceNumber";	//發票號碼
    public static final String INVOICE_YEAR = "InvoiceYear";		//發票哪一年
    public static final String INVOICE_PERIOD = "InvoicePeriod";	//發票期別
    public static final String INVOICE_AMOUNT = "InvoiceAmount";	//發票金額
    public static final String RANDOM_NUMBER = "RandomNumber";	//發票隨機碼
    public static final String SELLER_NAME = "SellerName";		//發票賣方名稱
    public static final String INVOICE_ID = "InvoiceID";		//雲端識別碼
    
    /**
     * Handle from the constructor, shared by every query and write in this object.
     */
    private SQLiteDatabase db;
    /**
     * Inclusive yyyyMMdd bounds of the budget period, read by
     * getAmountSummaryByTypeInBudgetDuration and getBudgetDateIncomeTypeMoney; the setters near
     * the end of the class must supply them before those summaries are requested.
     */
    private String userBudgetBeginDate = "";
    private String userBudgetEndDate = "";
    
    /**
     * Running total written by getTodayExpendRecord and getTodayIncomeRecord, each of which resets
     * it to zero first, so getSumItemMoney reports only whichever of the two ran last.
     */
    private long sumItemMoney;
 
    // 建構子
    public ItemDAO(Context context) 
    {
        // Every method of this object reads and writes through the handle obtained here.
        db = MyDBHelper.getDatabase(context);
    }
 
    // 關閉資料庫
    public void close() 
    {
        // Closes the handle from the constructor; call this only when the object is no longer
        // needed.
        db.close();
    }
 
    
    // 新增參數指定的物件
    public Item insertMainRecord(Item item) 
    {
        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();
 
        // RecordID is left out so SQLite assigns it (the column is INTEGER PRIMARY KEY
        // AUTOINCREMENT); the assigned value is written back into the item below.
        cv.put(RECORD_DATE, item.getRecordDate());
        cv.put(TYPE_ID, item.getTypeID());
        cv.put(MODIFY_DATE, item.getModifyDate());
        // RecordKey is a nullable column, so skipping it when null leaves the stored value NULL.
        if(item.getRecordKey() != null)
        	cv.put(RECORD_KEY, item.getRecordKey());
       
        // 新增一筆資料並取得編號
        // 第一個參數是表格名稱
        // 第二個參數是沒有指定欄位值的預設值
        // 第三個參數是包裝新增資料的ContentValues物件
        long id = db.insert(TABLE_NAME_MAIN_RECORD, null, cv);
        
        // 設定編號
        item.setMainRecordID(id);
        // 回傳結果
        return item;
    }
    
    /**
     * The detail row is joined to its main row only through RecordID, so getRecordDetailID must
     * hold the ID that insertMainRecord returned; otherwise the INNER JOIN readers will never see
     * this detail.
     */
    public Item insertRecordDetail(Item item) 
    {
        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();
 
        cv.put(RECORD_ID, item.getRecordDetailID());
        cv.put(ITEM_NAME, item.getItemName());
        cv.put(ITEM_MONEY, item.getItemMoney());
        // Sort is declared NOT NULL in the detail table, so the item must carry a sort value.
        cv.put(SORT, item.getSort());
        
        // 新增一筆資料並取得編號
        // 第一個參數是表格名稱
        // 第二個參數是沒有指定欄位值的預設值
        // 第三個參數是包裝新增資料的ContentValues物件
        long id = db.insert(TABLE_NAME_RECORD_DETAIL, null, cv);
        
        // 設定編號
        item.setMainRecordID(id);
        // 回傳結果
        return item;
    }
    
    /**
     * Returns one Item per detail row of the given main record, in RecordID order, each holding
     * only type ID, item name and money; the list is empty when the ID matches nothing or has no
     * details.
     */
    public List<Item> getRecordsByMainRecordId(long mainRecordId)
    {
    	List<Item> result = new ArrayList<Item>();
        // The ID is bound as a parameter to the ? in the ON clause rather than concatenated into
        // the SQL.
        Cursor cursor = db.rawQuery(MAIN_RECORD_QUERY_WITH_MAIN_RECORD_ID, new String[] { String.valueOf(mainRecordId) });
        while (cursor.moveToNext())
            result.add(getMainRecordData(cursor));
        cursor.close();
        cursor.close();
 
        return result;
    }
    
    /**
     * The record-type table has no primary key or unique constraint, so inserting the same TypeID
     * twice stores two rows; the item comes back unchanged.
     */
    public Item insertRecordType(Item item) 
    {
        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();
 
        cv.put(TYPE_ID, item.getTypeID());
        cv.put(TYPE_NAME, item.getTypeName());
        
        
        // 新增一筆資料
        // 第一個參數是表格名稱
        // 第二個參數是沒有指定欄位值的預設值
        // 第三個參數是包裝新增資料的ContentValues物件
        db.insert(TABLE_NAME_RECORD_TYPE, null, cv);
        
        // 回傳結果
        return item;
    }
    
    /**
     * Budgets are later found by their start date (see updateBudget), so the start date identifies
     * a budget period.
     */
    public Item insertBudget(Item item) 
    {
        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();
 
        cv.put(BUDGET, item.getBudget());
        cv.put(MODIFY_DATE, item.getModifyDate());
        cv.put(START_DATE, item.getStartDate());
        cv.put(END_DATE, item.getEndDate());
        
        // 新增一筆資料
        // 第一個參數是表格名稱
        // 第二個參數是沒有指定欄位值的預設值
        // 第三個參數是包裝新增資料的ContentValues物件
        db.insert(TABLE_NAME_BUDGET_TABLE, null, cv);
        
        // 回傳結果
        return item;
    }
    
    // 新增參數指定的物件
    public Item insertInvoice(Item item) 
    {
        // 建立準備新增資料的ContentValues物件
        ContentValues cv = new ContentValues();
 
        // All seven invoice columns are NOT NULL, so every getter must return a value for the
        // insert to succeed.
        cv.put(INVOICE_NUMBER, item.getInvoiceNumber());
        cv.put(INVOICE_YEAR, item.getInvoiceYear());
        cv.put(INVOICE_PERIOD, item.getInvoicePeriod());
        cv.put(INVOICE_AMOUNT, item.getInvoiceAmount());
        cv.put(RANDOM_NUMBER, item.getRandomNumber());
        cv.put(SELLER_NAME, item.getSellerName());
        cv.put(INVOICE_ID, item.getInvoiceID());
        
        db.insert(TABLE_NAME_INVOICE, null, cv);
        
        // 回傳結果
        return item;
    }
 
    
    	// 修改參數指定的物件，唯一的參數是 Item 物件
    	public boolean updateMainRecord(Item item)
    	{
    		// 建立準備修改資料的ContentValues物件
    		ContentValues cv = new ContentValues();

    		// Only ModifyDate changes; the date, type and key of the main record stay as stored.
    		cv.put(MODIFY_DATE, item.getModifyDate());

    		// 設定修改資料的條件為編號
    		// 格式為「欄位名稱=資料」
    		String where = RECORD_ID + "=" + item.getMainRecordID();

    		// 執行修改資料並回傳修改的資料數量是否成功
    		return db.update(TABLE_NAME_MAIN_RECORD, cv, where, null) > 0;
    	}
	
	/**
	 * Matches on RecordID, which every detail row of the same main record shares, so all of those
	 * rows receive the same name, money and sort values.
	 */
	public boolean updateRecordDetail(Item item)
    	{
    		// 建立準備修改資料的ContentValues物件
    		ContentValues cv = new ContentValues();

    		cv.put(RECORD_ID, item.getRecordDetailID());
    		cv.put(ITEM_NAME, item.getItemName());
    		cv.put(ITEM_MONEY, item.getItemMoney());
    		cv.put(SORT, item.getSort());

    		// 設定修改資料的條件為編號
    		// 格式為「欄位名稱=資料」
    		String where = RECORD_ID + "=" + item.getRecordDetailID();

    		// 執行修改資料並回傳修改的資料數量是否成功
    		return db.update(TABLE_NAME_RECORD_DETAIL, cv, where, null) > 0;
    	}
    	
    	/**
    	 * TypeID is bound as an argument; every row that has that TypeID is rewritten, and the
    	 * result is false when none does.
    	 */
    	public boolean updateRecordType(Item item)
    	{
    		// 建立準備修改資料的ContentValues物件
    		ContentValues cv = new ContentValues();
                
                cv.put(TYPE_ID, item.getTypeID());
    		cv.put(TYPE_NAME, item.getTypeName());

    		// 設定修改資料的條件為類別ID，以參數帶入
    		String where = TYPE_ID + "=?";
    		String[] whereArgs = { String.valueOf(item.getTypeID()) };

    		// 執行修改資料並回傳修改的資料數量是否成功
    		return db.update(TABLE_NAME_RECORD_TYPE, cv, where, whereArgs) > 0;
    	}
    	
    	/**
    	 * Returns false when no budget row starts on the given date; in that case nothing is
    	 * inserted.
    	 */
    	public boolean updateBudget(Item item)
    	{
    		// 建立準備修改資料的ContentValues物件
    		ContentValues cv = new ContentValues();
                
                cv.put(BUDGET, item.getBudget());
    		cv.put(MODIFY_DATE, item.getModifyDate());
    		cv.put(START_DATE, item.getStartDate());
    		cv.put(END_DATE, item.getEndDate());

    		// 設定修改資料的條件為開始日期，以參數帶入
    		String where = START_DATE + "=?";
    		// Rows are matched on the budget's start date, so a new amount or end date rewrites
    		// the budget that starts on that date.
    		String[] whereArgs = { String.valueOf(item.getStartDate()) };

    		// 執行修改資料並回傳修改的資料數量是否成功
    		return db.update(TABLE_NAME_BUDGET_TABLE, cv, where, whereArgs) > 0;
    	}
    	
    	/**
    	 * InvoiceAmount is not included, so an update keeps the stored amount; rows are found by
    	 * InvoiceID bound as an argument.
    	 */
    	public boolean updateInvoice(Item item)
    	{
    		// 建立準備修改資料的ContentValues物件
    		ContentValues cv = new ContentValues();
                
                cv.put(INVOICE_NUMBER, item.getInvoiceNumber());
    		cv.put(INVOICE_YEAR, item.getInvoiceYear());
    		cv.put(INVOICE_PERIOD, item.getInvoicePeriod());
    		cv.put(RANDOM_NUMBER, item.getRandomNumber());
    		cv.put(SELLER_NAME, item.getSellerName());
    		cv.put(INVOICE_ID, item.getInvoiceID());

    		// 設定修改資料的條件為雲端識別碼，以參數帶入
    		String where = INVOICE_ID + "=?";
    		String[] whereArgs = { String.valueOf(item.getInvoiceID()) };

    		// 執行修改資料並回傳修改的資料數量是否成功
    		return db.update(TABLE_NAME_INVOICE, cv, where, whereArgs) > 0;
    	}
    	
    	/**
    	 * Only the RecordKey of the main row is replaced; the ID is concatenated into the WHERE
    	 * text as a number.
    	 */
    	public boolean updateRecordKey(Item item)
    	{
    		// 建立準備修改資料的ContentValues物件
    		ContentValues cv = new ContentValues();

    		cv.put(RECORD_KEY, item.getRecordKey());

    		// 設定修改資料的條件為編號
    		// 格式為「欄位名稱=資料」
    		String where = RECORD_ID + "=" + item.getMainRecordID();

    		// 執行修改資料並回傳修改的資料數量是否成功
    		return db.update(TABLE_NAME_MAIN_RECORD, cv, where, null) > 0;
    	}	
		
    	
    	// 刪除參數指定編號的資料
        public boolean delete(long id)
        {
            // 設定條件為編號，格式為「欄位名稱=資料」
            String where = RECORD_ID + "=" + id;
            // 刪除指定編號資料並回傳刪除是否成功
            return db.delete(TABLE_NAME_RECORD_DETAIL, where , null) > 0;
        }
	//刪除參數指定編號的主資料
        public boolean deleteMainRecord(long id)
        {
            // 設定條件為編號，格式為「欄位名稱=資料」
            String where = RECORD_ID + "=" + id;
            // 刪除指定編號資料並回傳刪除是否成功
            return db.delete(TABLE_NAME_MAIN_RECORD, where , null) > 0;
        }
        
    	//刪除參數指定編號的散資料
        public boolean deleteRecordDetail(long id)
        {
            // 設定條件為編號，格式為「欄位名稱=資料」
            String where = RECORD_ID + "=" + id;
            // 刪除指定編號資料並回傳刪除是否成功
            return db.delete(TABLE_NAME_RECORD_DETAIL, where , null) > 0;
        }
        
        //	讀取所有收入、支出資料
        public List<Item> getAll()
        {
           // Yields one Item per joined main/detail row in RecordID order; main records without
           // details are dropped by the INNER JOIN, and each Item holds only type, name and money.
           List<Item> result = new ArrayList<Item>();
            Cursor cursor = db.rawQuery(MAIN_RECORD_QUERY, null);
            while (cursor.moveToNext())
                result.add(getMainRecordData(cursor));
            cursor.close();
            cursor.close();
     
            return result;
        }
        
        // 讀取當日所有支出資料
        public List<Item> getTodayExpendRecord(String selectDate)
        {
            // Reads every joined row and filters in Java through getExpendMainRecordData, which
            // returns null for rows not on selectDate or not of an Expend type.
            List<Item> result = new ArrayList<Item>();
            Cursor cursor = db.rawQuery(MAIN_RECORD_QUERY, null);
            // Resetting first makes the total cover only this call's rows.
            sumItemMoney = 0;
            while (cursor.moveToNext())
            {
            	Item raw = getExpendMainRecordData(cursor, selectDate);
            	if(raw != null)
            	{
            		result.add(raw);
            		// Column 5 of MAIN_RECORD_QUERY is ItemMoney, stored as TEXT and parsed as
            		// int; for example, two matching rows of 120 and 80 leave the total at 200.
            		// Text that is not an integer throws NumberFormatException.
            		sumItemMoney += Integer.parseInt(cursor.getString(5));
            	}
            }
            cursor.close();
     
            return result;
        }
        
        // 讀取當日所有收入資料
        public List<Item> getTodayIncomeRecord(String selectDate)
        {
            // Same flow as getTodayExpendRecord, but keeps rows whose type starts with Income, via
            // getIncomeMainRecordData.
            List<Item> result = new ArrayList<Item>();
            Cursor cursor = db.rawQuery(MAIN_RECORD_QUERY, null);
            sumItemMoney = 0;
            while (cursor.moveToNext())
            {
            	Item raw = getIncomeMainRecordData(cursor, selectDate);
            	if(raw != null)
            	{
            		result.add(raw);
            		// Column 5 is ItemMoney, as in the expense reader; the total is left in the
            		// field for getSumItemMoney.
            		sumItemMoney += Integer.parseInt(cursor.getString(5));
            	}
            }
            cursor.close();
     
            return result;
        }

    //今日支出金額加總
    public long getTodaySumExpendMoney()
    {
        // Scans every joined row rather than filtering in SQL, comparing each RecordDate to
        // today's date formatted as yyyyMMdd.
        Calendar nowDay = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd", Locale.US);
        Cursor sumCursor = db.rawQuery(SUM_ITEM_MONEY, null);
        String typePrefix;
        // This local total shadows the field, so the value kept for getSumItemMoney is not
        // changed.
        long sumItemMoney = 0;
	    while( sumCursor.moveToNext() )
	    {
	        // Column 1 of SUM_ITEM_MONEY is TypeID; its first six characters decide Expend versus
	        // Income, and an ID shorter than six characters throws
	        // StringIndexOutOfBoundsException.
	        typePrefix = sumCursor.getString(1).substring(0, 6);

            // Requires an exact text match, so a record counts only when its stored date uses the
            // same yyyyMMdd form.
            if(sdf.format(nowDay.getTime()).equals(sumCursor.getString(0))&&typePrefix.equals("Expend"))
            {
                // Column 2 is ItemMoney as text, parsed as int before being added to the long
                // total.
                sumItemMoney = sumItemMoney+ Integer.parseInt(sumCursor.getString(2));
            }
        }
	    sumCursor.close();
        return sumItemMoney;
    }
    
    //本月支出金額加總
    public long getMonthSumExpendMoney()
    {
        // Matches on the first six characters (yyyyMM) of each RecordDate against the current year
        // and month, so every day of this month is included.
        Calendar nowDay = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMM", Locale.US);
        Cursor sumCursor = db.rawQuery(SUM_ITEM_MONEY, null);
        long sumItemMoney = 0;
        while( sumCursor.moveToNext() )
        {
            // Record dates shorter than six characters throw here; dates are expected in yyyyMMdd
            // form.
            if(sdf.format(nowDay.getTime()).equals(sumCursor.getString(0).substring(0, 6)))
            {
                if(sumCursor.getString(1).substring(0, 6).equals("Expend"))
                {
                    sumItemMoney = sumItemMoney + Integer.parseInt(sumCursor.getString(2));
                }
            }
        }
        sumCursor.close();
        return sumItemMoney;
    }
    
    //selectDate(date的格式是yyyyMMdd為start) search one month have record day 
    public ArrayList<String> getMonthExpendDate(String date)
    {
        // Lists the RecordDate of every expense detail in the month that contains the given date.
        String typePrefix;
        Calendar calendar = Calendar.getInstance();
        // A null date leaves the calendar at the current time, so the current month is used.
        if(date!=null)
        {
            // Splits yyyyMMdd into year, month and day; the month is reduced by one because
            // Calendar months count from zero, so 03 becomes index 2.
            calendar.set(Integer.valueOf(date.substring(0,4)), Integer.valueOf(date.substring(4,6))-1, Integer.valueOf(date.substring(6,8)));
        }

        SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMM", Locale.US);

        // Returns date and type for each detail row, with no ORDER BY, so the result order follows
        // whatever order SQLite returns.
        Cursor cusorSearchRecordDay = db.rawQuery(SEARCH_RECORD_DAY, null);
        ArrayList<String> monthAllExpendDay = new ArrayList<String>(0);
        while( cusorSearchRecordDay.moveToNext() )
        {
            if(sdf.format(calendar.getTime()).equals(cusorSearchRecordDay.getString(0).substring(0, 6)))
            {

                typePrefix = cusorSearchRecordDay.getString(1).substring(0, 6);

                if(typePrefix.equals("Expend"))
                {
                    // One entry is added per detail row, so a day with three expense details
                    // appears three times; callers receive duplicates as they are.
                    monthAllExpendDay.add(cusorSearchRecordDay.getString(0));

                }
            }
        }
        cusorSearchRecordDay.close();
        return monthAllExpendDay;
    }
    
    //selectDate(date的格式是yyyyMMdd為start) search one month have record day 
    public ArrayList<String> getMonthIncomeDate(String date)
    {
        // Mirror of getMonthExpendDate that keeps dates of rows whose type starts with Income.
        String typePrefix;
        Calendar calendar = Calendar.getInstance();
        if(date!=null)
        {
            // Calendar months count from zero, hence the minus one on the two-digit month.
            calendar.set(Integer.valueOf(date.substring(0,4)), Integer.valueOf(date.substring(4,6))-1, Integer.valueOf(date.substring(6,8)));
        }

        SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMM", Locale.US);

        Cursor cusorSearchRecordDay = db.rawQuery(SEARCH_RECORD_DAY, null);
        ArrayList<String> monthAllIncomeDay = new ArrayList<String>(0);
        while( cusorSearchRecordDay.moveToNext() )
        {
            if(sdf.format(calendar.getTime()).equals(cusorSearchRecordDay.getString(0).substring(0, 6)))
            {

                typePrefix = cusorSearchRecordDay.getString(1).substring(0, 6);

                // Only the six-character prefix is compared; the numeric code after it plays no
                // part here.
                if(typePrefix.equals("Income"))
                {
                    monthAllIncomeDay.add(cusorSearchRecordDay.getString(0));

                }
            }
        }
        cusorSearchRecordDay.close();
        return monthAllIncomeDay;
    }

    /**
     * 取得預算區間內對應支出類別的加總金額列表
     * @return
     *         各支出類別對應的加總資料陣列
     */
    public List<Float> getAmountSummaryByTypeInBudgetDuration(){
        // Unlike the other readers, this filters the date range in SQL; yyyyMMdd text sorts in the
        // same order as the dates, so >= and <= give an inclusive range.
        final String QUERY_EXPEND_ALL_JOIN = String.format(
                "SELECT * FROM %s AS MainRecord INNER JOIN %s AS DetailRecord ON MainRecord.RecordID = DetailRecord.RecordID WHERE MainRecord.RecordDate >= ? AND MainRecord.RecordDate <= ?",
                TABLE_NAME_MAIN_RECORD, TABLE_NAME_RECORD_DETAIL);

        List<Float> amountSummaryWholeList = new ArrayList<Float>();
        // When either budget date is null the method skips the query and returns an empty list.
        if(this.userBudgetBeginDate!=null && this.userBudgetEndDate!=null){

            // Uses the same yyyyMMdd pattern as the stored dates; a parse error is only logged and
            // the loop still runs.
            SimpleDateFormat dateFormatStore = new SimpleDateFormat("yyyyMMdd");
            Calendar budgetDurationStart = Calendar.getInstance();
            Calendar budgetDurationEnd = Calendar.getInstance();
            Calendar targetRecordDate = Calendar.getInstance();
            String[] queryParams = {this.userBudgetBeginDate, this.userBudgetEndDate};
            Cursor cursor = db.rawQuery(QUERY_EXPEND_ALL_JOIN, queryParams);

            try {
                budgetDurationStart.setTime(dateFormatStore.parse(this.userBudgetBeginDate));
                budgetDurationEnd.setTime(dateFormatStore.parse(this.userBudgetEndDate));
            } catch (ParseException e) {
                Utility.LogError(ItemDAO.class.getSimpleName(), "parse user budget time error", e);
            }

            // 分別建立9個記錄項目的總加總結果浮點數指標陣列，初始值為0
            final int EXPEND_RECORD_TYPE_COUNT = 9;
            // Boxed Float slots, each set to zero below so that += can unbox them without a
            // NullPointerException.
            Float[] amountSummaryArray = new Float[EXPEND_RECORD_TYPE_COUNT];

            for (int i = 0; i < EXPEND_RECORD_TYPE_COUNT; i++) {
                amountSummaryArray[i] = new Float(0);
            }

            while (cursor.moveToNext()) {
                String targetRecordDateStr = cursor.getString(cursor.getColumnIndex(RECORD_DATE));
                try {
                    targetRecordDate.setTime(dateFormatStore.parse(targetRecordDateStr));
                } catch (ParseException e) {
                    Utility.LogError(ItemDAO.class.getSimpleName(), "parse record date error:" + targetRecordDateStr, e);
                }

                // Type IDs are text such as Expend103; only those starting with Expend are summed,
                // and Income rows are skipped.
                String targetTypeIDStr = cursor.getString(cursor.getColumnIndex(TYPE_ID));
                // 只處理支出紀錄
                if (targetTypeIDStr.startsWith("Expend")) {
                    // 取得類別編號與對應的加總結果指標陣列編號
                    int typeIDIndex = Integer.parseInt(targetTypeIDStr.replace("Expend", ""));
                    // Expense type codes 101 to 109 map to array slots 0 to 8: for "Expend103" the
                    // number is 103 and the slot is 103 - 101 = 2.
                    int IDPositionInArray = typeIDIndex - 101;
                    // 取得紀錄項目金額
                    int targetRecordAmount = cursor.getInt(cursor.getColumnIndex(ITEM_MONEY));

                    // Only codes 101 to 109 have a slot; any other Expend code throws
                    // ArrayIndexOutOfBoundsException. The int amount is added to the unboxed float
                    // and stored back as a new Float.
                    amountSummaryArray[IDPositionInArray] += targetRecordAmount;
                }
            }

            // The returned list always has nine entries when the dates are set, with zero for
            // types that had no spending.
            cursor.close();
            // Slot i of the list is the total for type code 101 + i.
            amountSummaryWholeList = new ArrayList<Float>(Arrays.asList(amountSummaryArray));

        }

        // An empty list means the budget dates were not set.
        return amountSummaryWholeList;

        }

    //取得區間與icon對應的資料
    public ArrayList<ChartAnalysisSelectedEntryItem> getChartAnalysisSelectedEntryData(String beginDate, String endDate, String iconId)
    {
        // Fetches every joined row and does the date and type filtering in Java below.
        Cursor entryCursor = db.rawQuery(CHART_ANALYSIS_ENTRY, null);

        ArrayList<ChartAnalysisSelectedEntryItem> chartAnalysisSelectedEntryItems = new ArrayList<ChartAnalysisSelectedEntryItem>();

        DateFormat df = new SimpleDateFormat ("yyyyMMdd", Locale.US);
        Calendar cBeginDate = Calendar.getInstance();
        Calendar cEndDate = Calendar.getInstance();
        Calendar cGetDate = Calendar.getInstance();

        // Both bounds are required; otherwise the cursor is closed and an empty list is returned
        // after a debug log.
        if(beginDate != null && endDate != null)
        {
            // If either bound fails to parse, the message is printed and that calendar keeps the
            // current time.
            try{
                cBeginDate.setTime(df.parse(beginDate));
                cEndDate.setTime(df.parse(endDate));
            }catch (ParseException e){
                System.err.println("格式不正確");
            }
            while (entryCursor.moveToNext())
            {
                boolean sumBeginFlag;
                boolean sumEndFlag;

                try{
                    // If a row's date fails to parse, cGetDate keeps its previous value, the prior
                    // row's date or, for the first row, the current time.
                    cGetDate.setTime(df.parse(entryCursor.getString(0)));
                }catch (ParseException e){
                    System.err.println("格式不正確");
                }

                // All three calendars come from the same yyyyMMdd parser, so each sits at
                // midnight; a record dated exactly on beginDate or endDate compares as 0 and is
                // included.
                int resultBegin = cGetDate.compareTo(cBeginDate);
                int resultEnd = cGetDate.compareTo(cEndDate);

                if(resultBegin >= 0) sumBeginFlag = true;
                else sumBeginFlag = false;

                if(resultEnd <= 0) sumEndFlag = true;
                else sumEndFlag = false;


                if(sumBeginFlag && sumEndFlag)
                {
                    // iconId is compared to the full TypeID string, so it must carry both the
                    // prefix and the code, for example Expend103.
                    if(entryCursor.getString(1).equals(iconId))
                    {
                        ChartAnalysisSelectedEntryItem chartAnalysisSelectedEntryItem = new ChartAnalysisSelectedEntryItem();
                        // Columns 0 to 3 of CHART_ANALYSIS_ENTRY are date, type ID, item name and
                        // money, in that order.
                        chartAnalysisSelectedEntryItem.setDate(entryCursor.getString(0));
                        chartAnalysisSelectedEntryItem.setIconId(entryCursor.getString(1));
                        chartAnalysisSelectedEntryItem.setName(entryCursor.getString(2));
                        chartAnalysisSelectedEntryItem.setMoney(entryCursor.getString(3));

                        chartAnalysisSelectedEntryItems.add(chartAnalysisSelectedEntryItem);
                    }
                }
            }
            entryCursor.close();
        }else {
            entryCursor.close();
            Log.d("cloudmoney debug","please set Budget BeginDate and EndDate");
        }
        return chartAnalysisSelectedEntryItems;
    }

    /**
     * Sums income amounts within the budget period for type codes 101 to 104 and returns them as a
     * four-entry list.
     */
    public ArrayList<Float> getBudgetDateIncomeTypeMoney()
    {
        Cursor sumCursor = db.rawQuery(SUM_ITEM_MONEY, null);
        ArrayList<Float> sumTypeIdItemMoney = new ArrayList<Float>();
        DateFormat df = new SimpleDateFormat ("yyyyMMdd", Locale.US);
        Calendar cBeginDate = Calendar.getInstance();
        Calendar cEndDate = Calendar.getInstance();
        Calendar cGetDate = Calendar.getInstance();

        try{
            // The budget dates are parsed without a null check; a parse failure is printed and
            // leaves the calendar at the current time.
            cBeginDate.setTime(df.parse(this.userBudgetBeginDate));
            cEndDate.setTime(df.parse(this.userBudgetEndDate));
        }catch (ParseException e){
            System.err.println("格式不正确");
        }

        // One float total per supported income code; codes above 104 are not counted.
        float sumItemMoney101 = 0;
        float sumItemMoney102 = 0;
        float sumItemMoney103 = 0;
        float sumItemMoney104 = 0;

        while (sumCursor.moveToNext())
        {
            boolean sumBeginFlag;
            boolean sumEndFlag;

            try{
                cGetDate.setTime(df.parse(sumCursor.getString(0)));
            }catch (ParseException e){
                System.err.println("格式不正确");
            }

            // Inclusive on both ends, as in getChartAnalysisSelectedEntryData, because every
            // calendar is parsed at midnight from yyyyMMdd.
            int resultBegin = cGetDate.compareTo(cBeginDate);
            int resultEnd = cGetDate.compareTo(cEndDate);

            if(resultBegin >= 0) sumBeginFlag = true;
            else sumBeginFlag = false;

            if(resultEnd <= 0) sumEndFlag = true;
            else sumEndFlag = false;


            if(sumBeginFlag && sumEndFlag)
            {
                if(sumCursor.getString(1).substring(0,6).equals("Income"))
                {
                    // Characters 6 to 8 of the type ID are its three-digit code: Income102 gives
                    // 102, which selects the second total. The ID must be at least nine characters
                    // long.
                    switch (Integer.valueOf(sumCursor.getString(1).substring(6,9)))
                    {
                        case 101:
                            sumItemMoney101 += Integer.parseInt(sumCursor.getString(2));
                            break;
                        case 102:
                            sumItemMoney102 += Integer.parseInt(sumCursor.getString(2));
                            break;
                        case 103:
                            sumItemMoney103 += Integer.parseInt(sumCursor.getString(2));
                            break;
                        case 104:
                            sumItemMoney104 += Integer.parseInt(sumCursor.getString(2));
                            break;
                        // Income codes outside 101 to 104 are ignored.
                        default:
                            break;

                    }
                }
            }else{
                // Logged once for each joined row that falls outside the budget period.
                Log.d("cloudmoney debug", " sum flag false");
            }
        }
        sumCursor.close();
        // Position i holds the total for income code 101 + i; all four entries are present even
        // when zero.
        sumTypeIdItemMoney.add(0, sumItemMoney101);
        sumTypeIdItemMoney.add(1, sumItemMoney102);
        sumTypeIdItemMoney.add(2, sumItemMoney103);
        sumTypeIdItemMoney.add(3, sumItemMoney104);
        return sumTypeIdItemMoney;
    }
  
    //	讀取指定編號之收入、支出資料
    public Item get(long id)
    {
        // 準備回傳結果用的物件
        Item item = null;
        // 使用編號為查詢條件
        String where = RECORD_ID + "=" + id;
        // 執行查詢
        Cursor cursor = db.query(
                TABLE_NAME_MAIN_RECORD, null, where, null, null, null, null, null);
 
        // 如果有查詢結果
        if (cursor.moveToFirst()) {
            // 讀取包裝一筆收入、支出資料的物件
            item = getRecord(cursor);
        }
 
        // 關閉Cursor物件
        cursor.close();
        // 回傳結果
        return item;
    }
    
    
    // 從主類別Cursor自動讀取記錄資料
    public Item getMainRecordData(Cursor cursor)
    {
        // 準備回傳結果用的物件
        Item result = new Item();
 
        // Reads by column name, which works for MAIN_RECORD_QUERY because TypeID, ItemName and
        // ItemMoney each appear only once in its result.
        result.setTypeID(cursor.getString(cursor.getColumnIndex(TYPE_ID)));
        result.setItemName(cursor.getString(cursor.getColumnIndex(ITEM_NAME)));
        result.setItemMoney(cursor.getString(cursor.getColumnIndex(ITEM_MONEY)));
 
        // 回傳結果
        return result;
    }
    
    //從主類別Cursor自動讀取當日支出紀錄
    public Item getExpendMainRecordData(Cursor cursor, String selectDate)
    {
        // Reads by position, matching the column order of MAIN_RECORD_QUERY: 0 main RecordID, 1
        // date, 2 type, 3 detail RecordID, 4 name, 5 money, 6 record key. Returns null when the
        // row is on another date or is not an expense.
        Item result = new Item();
 
        // The prefix is taken before the date check, so a type ID shorter than six characters
        // throws even for rows on other dates.
        String typePrefix = cursor.getString(2).substring(0, 6);
        
        // An exact string comparison, so selectDate must match the stored RecordDate format
        // character for character.
        if(selectDate.equals(cursor.getString(1)))
        {
        	if(typePrefix.equals("Expend"))
        	{
        		result.setMainRecordID(cursor.getInt(0));
        		result.setTypeID(cursor.getString(2));
        		result.setRecordDetailID(cursor.getInt(3));
        		result.setItemName(cursor.getString(4));
        		result.setItemMoney(cursor.getString(5));
        		result.setRecordKey(cursor.getString(6));
        	}
        	else result = null;
        }else result = null;
 
        // 回傳結果
        return result;
    }
    
  //從主類別Cursor自動讀取當日收入紀錄
    public Item getIncomeMainRecordData(Cursor cursor, String selectDate)
    {
        // Same filtering as getExpendMainRecordData for Income rows, but reads columns by name;
        // null marks a row that is filtered out.
        Item result = new Item();
 
        String typePrefix = cursor.getString(2).substring(0, 6);
        
        if(selectDate.equals(cursor.getString(1)))
        {
        	if(typePrefix.equals("Income"))
        	{
        		// RecordID appears twice in the joined result; the join makes both copies equal,
        		// so either index returned by getColumnIndex gives the same value.
        		result.setMainRecordID(cursor.getInt(cursor.getColumnIndex(RECORD_ID)));
        		result.setTypeID(cursor.getString(cursor.getColumnIndex(TYPE_ID)));
        		result.setRecordDetailID(cursor.getInt(cursor.getColumnIndex(RECORD_ID)));
        		result.setItemName(cursor.getString(cursor.getColumnIndex(ITEM_NAME)));
        		result.setItemMoney(cursor.getString(cursor.getColumnIndex(ITEM_MONEY)));
        		result.setRecordKey(cursor.getString(cursor.getColumnIndex(RECORD_KEY)));
        	}
        	else result = null;
        }
        else result = null;

     
 
        // 回傳結果
        return result;
    }
    
    // 從散類別Cursor自動讀取記錄資料
    public Item getRecordDetailData(Cursor cursor)
    {
        // 準備回傳結果用的物件
        Item result = new Item();
 
        // Positional reads that follow the RecordDetail column order: RecordID, ItemName,
        // ItemMoney.
        result.setMainRecordID(cursor.getInt(0));
        result.setItemName(cursor.getString(1));
        result.setItemMoney(cursor.getString(2));
 
        // 回傳結果
        return result;
    }
    
    
    
    
    // 把Cursor目前的資料包裝為物件
    public Item getRecord(Cursor cursor)
    {
        // 準備回傳結果用的物件
        Item result = new Item();
 
        // Expects a cursor over the whole MainRecord table, as produced by get(); ModifyDate is an
        // INTEGER column and is read as long.
        result.setMainRecordID(cursor.getInt(cursor.getColumnIndex(RECORD_ID)));
        result.setRecordDate(cursor.getString(cursor.getColumnIndex(RECORD_DATE)));
        result.setTypeID(cursor.getString(cursor.getColumnIndex(TYPE_ID)));
        result.setModifyDate(cursor.getLong(cursor.getColumnIndex(MODIFY_DATE)));
        result.setRecordKey(cursor.getString(cursor.getColumnIndex(RECORD_KEY)));
        
        
        // 回傳結果
        return result;
    }
 
    // 取得資料數量
    public int getCount()
    {
        // Counts main records only; detail rows are not included.
        int result = 0;
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME_MAIN_RECORD, null);
        
        if(cursor.moveToNext())
        {
            result = cursor.getInt(0);
        }
        cursor.close();
        return result;
    }
    
    /**
     * Holds whatever total the last getTodayExpendRecord or getTodayIncomeRecord call computed;
     * the sum methods do not change it.
     */
    public long getSumItemMoney()
    {
    	return sumItemMoney;
    }
    
    // 取得記錄ID最大值
    public int getMainRecordID()
    {
        // Returns the highest RecordID now present in the main table, read from the single-row MAX
        // result.
        int result = 0;
        Cursor cursor = db.rawQuery(
                "SELECT MAX(" + RECORD_ID + ") FROM " + TABLE_NAME_MAIN_RECORD, null);
 
        if (cursor.moveToNext())
            result = cursor.getInt(0);
        cursor.close();
 
        return result;
    }
    
    
    /**
     * With AUTOINCREMENT, SQLite never reuses a RecordID, even after rows are deleted.
     */
    public static final String DATABASE_MAIN_RECORD =
            "CREATE TABLE " + TABLE_NAME_MAIN_RECORD + " (" +
            RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +       //1
            RECORD_DATE + " TEXT NOT NULL, " +			//2
            TYPE_ID + " TEXT NOT NULL, " +       	//3
            MODIFY_DATE + " INTEGER NOT NULL, " +     	//4
            RECORD_KEY + " TEXT" + ")";    		//5
            
    /**
     * Has no key of its own; RecordID links each detail to its main record, and ItemMoney is TEXT,
     * which is why the readers parse it as int.
     */
    public static final String DATABASE_RECORD_DETAIL =
            "CREATE TABLE " + TABLE_NAME_RECORD_DETAIL + " (" +
            RECORD_ID + " INTEGER NOT NULL, " +     //1
            ITEM_NAME + " TEXT NOT NULL, " +		//2
            ITEM_MONEY + " TEXT NOT NULL, " +       //3
            SORT + " INTEGER NOT NULL" + ")";    	//4
            
    /**
     * Budget amounts are stored as TEXT, and StartDate is the column updateBudget matches on.
     */
    public static final String DATABASE_BUDGET_TABLE =
            "CREATE TABLE " + TABLE_NAME_BUDGET_TABLE + " (" +
            BUDGET + " TEXT NOT NULL, " +			// 1
            MODIFY_DATE + " DATETIME NOT NULL, " + 	// 2
            START_DATE + " DATETIME NOT NULL," +    // 3
            END_DATE + " DATETIME NOT NULL " + ")";	// 4
    
    /**
     * No primary key, so the same TypeID can appear more than once.
     */
    public static final String DATABASE_RECORD_TYPE =
           "CREATE TABLE " + TABLE_NAME_RECORD_TYPE + " (" +
           TYPE_ID + " TEXT NOT NULL, " +     		//1
           TYPE_NAME + " TEXT NOT NULL" + ")";		//2
    
    
    /**
     * InvoiceID is the column updateInvoice matches on.
     */
    public static final String DATABASE_INVOICE =
           "CREATE TABLE " + TABLE_NAME_INVOICE + " (" +
           INVOICE_NUMBER + " TEXT NOT NULL,"	+	//1
           INVOICE_YEAR + " INTEGER NOT NULL," +	//2
           INVOICE_PERIOD + " INTEGER NOT NULL," + 	//3
           INVOICE_AMOUNT + " TEXT NOT NULL," + 	//4
           RANDOM_NUMBER + " TEXT NOT NULL," + 		//5
           SELLER_NAME + " TEXT NOT NULL," + 		//6
           INVOICE_ID + " TEXT NOT NULL "+ ")"; 		//7
    
    /**
     * Yields one (date, type) pair per detail row, which the month-date methods filter in Java.
     */
    public static final String SEARCH_RECORD_DAY =
    		"SELECT " +
    		TABLE_NAME_MAIN_RECORD + "." + RECORD_DATE + ", " +
    		TABLE_NAME_MAIN_RECORD + "." + TYPE_ID + " " +
    		"FROM " + TABLE_NAME_MAIN_RECORD + " " +
    		"INNER JOIN " + TABLE_NAME_RECORD_DETAIL + " ON " + TABLE_NAME_MAIN_RECORD + "." +
    		RECORD_ID + " = " + TABLE_NAME_RECORD_DETAIL + "." + RECORD_ID;
    
    /**
     * The seven-column order here is what getExpendMainRecordData reads by index and what the
     * daily readers' cursor.getString(5) assumes is ItemMoney.
     */
    public static final String MAIN_RECORD_QUERY =
    		"SELECT " +
    		TABLE_NAME_MAIN_RECORD + "." + RECORD_ID + ", " +
    		TABLE_NAME_MAIN_RECORD + "." + RECORD_DATE + ", " +
    		TABLE_NAME_MAIN_RECORD + "." + TYPE_ID + ", " +
    		TABLE_NAME_RECORD_DETAIL + "." + RECORD_ID + "," + 
    		TABLE_NAME_RECORD_DETAIL + "." + ITEM_NAME + ", " +
    		TABLE_NAME_RECORD_DETAIL + "." + ITEM_MONEY + ", " +
    		TABLE_NAME_MAIN_RECORD + "." + RECORD_KEY + " " +
    		"FROM " + TABLE_NAME_MAIN_RECORD + " " + 
    		"INNER JOIN " + TABLE_NAME_RECORD_DETAIL + " ON " + TABLE_NAME_MAIN_RECORD + "." +
    		RECORD_ID + " = " + TABLE_NAME_RECORD_DETAIL + "." + RECORD_ID + " " + "ORDER BY " + TABLE_NAME_MAIN_RECORD + "." + RECORD_ID;

    /**
     * Placing the ID test in the ON clause of an INNER JOIN gives the same rows as a WHERE clause
     * would; the ? is bound by getRecordsByMainRecordId.
     */
    public static final String MAIN_RECORD_QUERY_WITH_MAIN_RECORD_ID =
            "SELECT " +
                    TABLE_NAME_MAIN_RECORD + "." + RECORD_ID + ", " +
                    TABLE_NAME_MAIN_RECORD + "." + RECORD_DATE + ", " +
                    TABLE_NAME_MAIN_RECORD + "." + TYPE_ID + ", " +
                    TABLE_NAME_RECORD_DETAIL + "." + RECORD_ID + "," +
                    TABLE_NAME_RECORD_DETAIL + "." + ITEM_NAME + ", " +
                    TABLE_NAME_RECORD_DETAIL + "." + ITEM_MONEY + ", " +
                    TABLE_NAME_MAIN_RECORD + "." + RECORD_KEY + " " +
                    "FROM " + TABLE_NAME_MAIN_RECORD + " " +
                    "INNER JOIN " + TABLE_NAME_RECORD_DETAIL + " ON " + TABLE_NAME_MAIN_RECORD + "." +
                    RECORD_ID + " = " + TABLE_NAME_RECORD_DETAIL + "." + RECORD_ID + " " +
                    "AND " + TABLE_NAME_MAIN_RECORD + "." + RECORD_ID + "=? " +
                    "ORDER BY " + TABLE_NAME_MAIN_RECORD + "." + RECORD_ID;

    /**
     * Columns are used by position: 0 RecordDate, 1 TypeID, 2 ItemMoney.
     */
    public static final String SUM_ITEM_MONEY =
    		"SELECT " +
    		TABLE_NAME_MAIN_RECORD + "." + RECORD_DATE + ", " +
    		TABLE_NAME_MAIN_RECORD + "." + TYPE_ID + ", " +
    		TABLE_NAME_RECORD_DETAIL + "." + ITEM_MONEY + " " +
    		"FROM " + TABLE_NAME_MAIN_RECORD + " " +
    		"INNER JOIN " + TABLE_NAME_RECORD_DETAIL + " ON " + TABLE_NAME_MAIN_RECORD + "." +
    		RECORD_ID + " = " + TABLE_NAME_RECORD_DETAIL + "." + RECORD_ID;



    /**
     * Column order date, type, name, money is read by index in getChartAnalysisSelectedEntryData.
     */
    public static final String CHART_ANALYSIS_ENTRY =
            "SELECT " +
                    TABLE_NAME_MAIN_RECORD + "." + RECORD_DATE + ", " +
                    TABLE_NAME_MAIN_RECORD + "." + TYPE_ID + ", " +
                    TABLE_NAME_RECORD_DETAIL + "." + ITEM_NAME + ", " +
                    TABLE_NAME_RECORD_DETAIL + "." + ITEM_MONEY + " " +
                    "FROM " + TABLE_NAME_MAIN_RECORD + " " +
                    "INNER JOIN " + TABLE_NAME_RECORD_DETAIL + " ON " + TABLE_NAME_MAIN_RECORD + "." +
                    RECORD_ID + " = " + TABLE_NAME_RECORD_DETAIL + "." + RECORD_ID;

    /**
     * The value should be yyyyMMdd, because it is parsed with that pattern and compared as text in
     * SQL.
     */
    public void setUserBudgetBeginDate(String userBudgetBeginDate){
        this.userBudgetBeginDate = userBudgetBeginDate;
    }

    /**
     * Same yyyyMMdd form as the begin date; the end date is inclusive in the summaries.
     */
    public void setUserBudgetEndDate(String userBudgetEndDate){
        this.userBudgetEndDate = userBudgetEndDate;
    }

    /**
     * Clears budgets, invoices, details and main records but keeps the record types; the
     * AUTOINCREMENT counter is not reset, so new RecordIDs continue from the highest ever used.
     */
    public boolean emptyRecordTable(){
        try {
            // If any delete throws, the exception is logged, the remaining deletes are skipped,
            // and the method still returns true.
            db.delete(TABLE_NAME_BUDGET_TABLE, null,null);
            db.delete(TABLE_NAME_INVOICE, null, null);
            db.delete(TABLE_NAME_RECORD_DETAIL, null, null);
            db.delete(TABLE_NAME_MAIN_RECORD, null, null);
        } catch (Exception ex){
            Log.e(ItemDAO.class.getSimpleName(), "emptyRecordTable error", ex);
        }
        return true;
    }

}
