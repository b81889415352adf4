/*
 * Backs a list of imported invoices: it rebuilds invoice items from per-line JSON records kept in
 * the main activity's preferences, groups them by invoice number, sorts them by date and binds
 * each to an alternating row layout. Shared boolean flags decide in getView whether each row's
 * delete icon and confirm button show, and whether taps open the detail screens. A delete tap
 * swaps in a confirm button; confirming calls remove, which deletes the stored records, reloads
 * the list from preferences and redraws. Only the context-only constructor loads data; the other
 * uses the given list as is.
 */
package com.dorrirel.cloudmoney.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.activities.DetailCategoryActivity;
import com.dorrirel.cloudmoney.activities.InvoiceImportActivity;
import com.dorrirel.cloudmoney.activities.InvoiceImportDetailActivity;
import com.dorrirel.cloudmoney.activities.MainActivity;
import com.dorrirel.cloudmoney.models.InvoiceImportItem;
import com.dorrirel.cloudmoney.models.InvoiceImportItemDetail;
import com.dorrirel.cloudmoney.utils.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class InvoiceImportListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<InvoiceImportItem> invoiceImportItems;
	private InvoiceImportListAdapter adapter;
	/**
	 * When set, rows slide their delete icon in, and taps on the row body no longer open the
	 * detail screen.
	 */
	private boolean isEdit;
	/**
	 * Set while a row shows its confirm button instead of its delete icon; getView clears it
	 * whenever it draws rows outside edit mode.
	 */
	private boolean isDelete;
	/**
	 * Starts true so the first drawing hides the delete controls without animation; it is tested
	 * before isEdit, so a caller must clear it before edit-mode animations apply.
	 */
	private boolean isInit = true;
	
	private InvoiceImportItemDetail[] invoiceImportItemDetails;
	private InvoiceImportItemDetail[] details;
	/**
	 * While true, getView leaves delete-control visibility as it is; remove resets it to false.
	 */
	private boolean isDeleteDouble;
	/**
	 * Raised when a confirm button appears and lowered on confirm; this class reads it only
	 * through its getter.
	 */
	private boolean isLock = false;
	
	/**
	 * Loads items from preferences through MainActivity._this, so that activity must already be
	 * set.
	 */
	public InvoiceImportListAdapter(Context context) {
		this.context = context;
		loadInvoiceImportItems();
		adapter = this;
	}
	
	/**
	 * Takes the caller's list as is, with no load from preferences.
	 */
	public InvoiceImportListAdapter(Context context, ArrayList<InvoiceImportItem> invoiceImportItems) {
		this.context = context;
		this.invoiceImportItems = invoiceImportItems;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    
		// Only a new row is inflated; a recycled view keeps its layout and whatever delete-control
		// visibility it had.
		if (convertView == null) {
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        // The layout is picked only when a new row is inflated: even positions, 0 included,
	        // use the "odd" layout. getItemViewType hands back only rows of the same parity.
	        if (position == 0 || position % 2 == 0) 
	        	convertView = inflater.inflate(R.layout.module_invoice_import_odd, null);
	        else
	        	convertView = inflater.inflate(R.layout.module_invoice_import_even, null);
	    }
		
		// A fresh holder is built on each call rather than cached on the view, so every bind
		// repeats the findViewById lookups; the listeners below capture this holder and this
		// position.
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.check = (Button) convertView.findViewById(R.id.buttonInvoiceCheck);
		viewHolder.date = (TextView) convertView.findViewById(R.id.textViewInvoiceDate);
		viewHolder.number = (TextView) convertView.findViewById(R.id.textViewInvoiceNumber);
		viewHolder.sum = (TextView) convertView.findViewById(R.id.textViewInvoiceTotalSum);
		viewHolder.delete = (ImageView) convertView.findViewById(R.id.textViewIncoieDelete);
		viewHolder.category = (ImageButton) convertView.findViewById(R.id.imageButton_invoice_detail);
		viewHolder.bottomRight = (LinearLayout) convertView.findViewById(R.id.invoice_bottom_right);
		viewHolder.bottom = (LinearLayout) convertView.findViewById(R.id.invoice_bottom);
		viewHolder.doubleDelete = (Button) convertView.findViewById(R.id.button_invoice_import_double_delete);		
		
		// Dates are stored as yyyyMMdd and need at least eight characters, else substring throws;
		// 20140315 shows as 2014 / 03 / 15.
		String dateText = invoiceImportItems.get(position).getDate().substring(0, 4) + " / " +
				invoiceImportItems.get(position).getDate().substring(4, 6) + " / " +
				invoiceImportItems.get(position).getDate().substring(6, 8);
		viewHolder.date.setText(dateText);
		viewHolder.number.setText(invoiceImportItems.get(position).getInvoiceNumber());

		AnimationSet animationSlideInFromLeft = (AnimationSet) AnimationUtils.loadAnimation(convertView.getContext(),
				R.anim.slide_in_fromleft);
		Animation animationSlideInFromLeftLinear = AnimationUtils.loadAnimation(convertView.getContext(),
				R.anim.slide_in_fromleft_linear);
		Animation animationSlideOut = AnimationUtils.loadAnimation(convertView.getContext(),
				R.anim.slide_out_toleft);
		Animation animationSlideOutLinear = AnimationUtils.loadAnimation(convertView.getContext(),
				R.anim.slide_out_toleft_llinear);
		
		// The branches run in order init, edit, leave-edit; when isDeleteDouble is set, the row
		// keeps its current visibility.
		if (!isDeleteDouble) {
			if (isInit) {
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.doubleDelete.setVisibility(View.GONE);
			} else if(isEdit) {
				viewHolder.delete.setAnimation(animationSlideInFromLeft);
				viewHolder.bottomRight.setAnimation(animationSlideInFromLeftLinear);
				viewHolder.delete.setVisibility(View.VISIBLE);
				viewHolder.doubleDelete.setVisibility(View.GONE);
			} else {
				viewHolder.delete.setAnimation(animationSlideOut);
				viewHolder.bottomRight.setAnimation(animationSlideOutLinear);
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.doubleDelete.setVisibility(View.GONE);
				// Leaving edit mode also drops any pending confirmation.
				setIsDelete(false);
			}	
		}

		// First tap on the delete icon hides it, slides in the confirm button and marks a
		// confirmation as pending.
		viewHolder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animationSlideOut =  AnimationUtils.loadAnimation(v.getContext(),
							R.anim.slide_out_toleft);
				Animation animationSlideOutLinear = AnimationUtils.loadAnimation(v.getContext(),
							R.anim.slide_out_toleft_llinear);
				Animation animationSlideInFromRight = AnimationUtils.loadAnimation(v.getContext(),
							R.anim.slide_in_fromright);

				viewHolder.delete.setAnimation(animationSlideOut);
				viewHolder.bottomRight.setAnimation(animationSlideOutLinear);
				viewHolder.delete.setVisibility(View.GONE);
				viewHolder.doubleDelete.setVisibility(View.VISIBLE);
				viewHolder.doubleDelete.setAnimation(animationSlideInFromRight);
				setIsDelete(true);
				setIsLock(true);

				// Replaces this row's normal bottomRight handler, so tapping there while pending
				// cancels the confirmation and brings the delete icon back; the next getView for
				// the row restores the normal handler.
				viewHolder.bottomRight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isDelete) {
							Animation animationSlideIn =  AnimationUtils.loadAnimation(v.getContext(),
									R.anim.slide_in_fromleft);
							Animation animationSlideInLinear = AnimationUtils.loadAnimation(v.getContext(),
									R.anim.slide_in_fromleft_linear);
							Animation animationSlideOutToRight = AnimationUtils.loadAnimation(v.getContext(),
									R.anim.slide_out_toright);

							viewHolder.delete.setAnimation(animationSlideIn);
							viewHolder.bottomRight.setAnimation(animationSlideInLinear);
							viewHolder.delete.setVisibility(View.VISIBLE);
							viewHolder.doubleDelete.setVisibility(View.GONE);
							viewHolder.doubleDelete.setAnimation(animationSlideOutToRight);
							setIsDelete(false);
						}
					}
				});
			}
		});
		
		// Confirming restores the icon and flags, then removes by position; remove sets
		// isDeleteDouble back to false before it calls notifyDataSetChanged.
		viewHolder.doubleDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation animationSlideIn =  AnimationUtils.loadAnimation(v.getContext(),
						R.anim.slide_in_fromleft);
				Animation animationSlideInLinear = AnimationUtils.loadAnimation(v.getContext(),
						R.anim.slide_in_fromleft_linear);
				Animation animationSlideOutToRight = AnimationUtils.loadAnimation(v.getContext(),
						R.anim.slide_out_toright);

				viewHolder.delete.setAnimation(animationSlideIn);
				viewHolder.bottomRight.setAnimation(animationSlideInLinear);
				viewHolder.delete.setVisibility(View.VISIBLE);
				viewHolder.doubleDelete.setVisibility(View.GONE);
				viewHolder.doubleDelete.setAnimation(animationSlideOutToRight); 
				setIsDelete(false);
				setIsEdit(true);
				setIsDeleteDouble(true);
				setIsLock(false);
				remove(position);
			}
		});
		
		String sum = "$ " + String.valueOf(invoiceImportItems.get(position).getTotalSum());
		viewHolder.sum.setText(sum);
		
		viewHolder.check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Opening details is blocked in edit mode or while a confirmation is pending; the
				// whole list plus this item and its index are passed, so InvoiceImportItem must be
				// Serializable for putSerializable to compile.
				if (!isEdit && !isDelete) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("InvoiceImportItems", invoiceImportItems);
					bundle.putSerializable("InvoiceImportItem", getItem(position));
					bundle.putInt("position", position);
					Intent intent = new Intent(context, InvoiceImportDetailActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		viewHolder.bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit or delete mode the tap only re-sets a flag that is already true, so the
				// row does nothing; otherwise it opens the same detail screen as the check button.
				if (isEdit)
					setIsEdit(true);
				else if (isDelete)
					setIsDelete(true);
				else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("InvoiceImportItems", invoiceImportItems);
					bundle.putSerializable("InvoiceImportItem", getItem(position));
					bundle.putInt("position", position);
					Intent intent = new Intent(context, InvoiceImportDetailActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		// Same behaviour as bottom; a delete tap on this row swaps this handler out until the row
		// is bound again.
		viewHolder.bottomRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEdit)
					setIsEdit(true);
				else if (isDelete)
					setIsDelete(true);
				else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("InvoiceImportItems", invoiceImportItems);
					bundle.putSerializable("InvoiceImportItem", getItem(position));
					bundle.putInt("position", position);
					Intent intent = new Intent(context, InvoiceImportDetailActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});
		
		viewHolder.category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (!isEdit && !isDelete) {
					Intent intent = new Intent(context, DetailCategoryActivity.class);
				    // Each line reads title, "  x ", quantity, three spaces, then sum, one line
				    // per detail of this invoice.
				    String[] detailLines = new String[getItem(position).getCount()];
				    for (int i = 0; i < getItem(position).getCount(); i++)
				    	detailLines[i] = getItem(position).getItem(i).getDetailTitle() + "  x " + 
				    				  getItem(position).getItem(i).getDetailQuanity() + "   " + 
				    			 	  getItem(position).getItem(i).getDetailSum();
				    // yyyyMMdd minus 1911 years gives the ROC calendar date
				    String date_filter = String.valueOf(Integer.valueOf(invoiceImportItems.get(position).getItem(0).getDetailDate())-19110000);
					// The date comes from the invoice's first detail, so the invoice needs at
					// least one; 20140315 minus 19110000 gives 1030315.
					intent.putExtra("EXTRA_SESSION_ID", detailLines);
					intent.putExtra("EXTRA_SESSION_DATE", date_filter);
					intent.putExtra("InvoiceNum", getItem(position).getInvoiceNumber());
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	
	
	/**
	 * Ids are row positions, so they shift after a removal.
	 */
	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	@Override
	public InvoiceImportItem getItem(int position) {
	    return invoiceImportItems.get(position);
	}
	
	@Override
	public int getCount() {
	    return invoiceImportItems.size();
	}

	@Override
	public int getViewTypeCount() {
	    return 2;
	}

	/**
	 * Gives type 0 for even rows and 1 for odd rows, matching the layout picked in getView, so
	 * recycled rows keep their parity.
	 */
	@Override
	public int getItemViewType(int position) {
	    return position % 2;
	}
	
	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	
	public boolean getIsEdit() {
		return isEdit;
	}
	
	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	
	public boolean getIsDelete() {
		return isDelete;
	}
	
	public void setIsInit(boolean isInit) {
		this.isInit = isInit;
	}
	
	public boolean getIsInit() {
		return isInit;
	}
	
	public void setIsDeleteDouble(boolean isDeleteDouble) {
		this.isDeleteDouble = isDeleteDouble;
	}
	
	public boolean getIsDeleteDouble() {
		return isDeleteDouble;
	}
	
	public void setIsLock(boolean isLock) {
		this.isLock = isLock;
	}
	
	public boolean getIsLock() {
		return isLock;
	}
	
	/**
	 * Rebuilds the whole list from preferences: detailQuantity gives the count of JSON records
	 * stored under MyObject0, MyObject1 and so on, each one invoice line.
	 */
	public void loadInvoiceImportItems() {
		SharedPreferences mPrefs =  MainActivity._this.getPreferences(Context.MODE_PRIVATE);
        Gson gson = new Gson();
        int detailQuantity = mPrefs.getInt("detailQuantity", 0);
		InvoiceImportItemDetail[] details = new InvoiceImportItemDetail[detailQuantity];
		for (int i = 0; i < detailQuantity; i++) {
			String json = mPrefs.getString("MyObject" + i, "");
			details[i] = gson.fromJson(json, InvoiceImportItemDetail.class);
		}
		// The TreeSet yields the distinct invoice numbers in string order; a number's index in it
		// becomes its group's index below.
		Set<String> invoiceNum = new TreeSet<String>();
		for (int i = 0; i < details.length; i++)
			invoiceNum.add(details[i].getDetailNum());
		
		Object[] invoiceNumArray = invoiceNum.toArray();
		List<ArrayList<InvoiceImportItemDetail>> invoiceImportItemDetailsList =  new ArrayList<ArrayList<InvoiceImportItemDetail>>(invoiceNum.size());
		// A new empty list is appended on every match, but details go only to get(i). Each number
		// came from at least one detail, so at the first match for number i at least i+1 lists
		// exist and list i is still empty. For details A1, A2, B1 this gives [A1, A2], [B1] and
		// one surplus empty list after the used ones.
		for (int i = 0; i < invoiceNum.size(); i++) {
			for (int j = 0; j < detailQuantity; j++)
				if (details[j].getDetailNum().equals(invoiceNumArray[i])) {
					invoiceImportItemDetailsList.add(new ArrayList<InvoiceImportItemDetail>());
					invoiceImportItemDetailsList.get(i).add(details[j]);
				}
		}
		
		// Only the first invoiceNum.size() groups become items.
		InvoiceImportItem[] invoiceImportItems = new InvoiceImportItem[invoiceNum.size()];
		for (int i = 0; i < invoiceNum.size(); i++)
			invoiceImportItems[i] = new InvoiceImportItem(invoiceImportItemDetailsList.get(i));
		
		// Items are ordered by their date parsed as an int, oldest first; invoices of the same date
		// compare equal and keep their order. A non-numeric date throws NumberFormatException.
		Arrays.sort(invoiceImportItems, new Comparator<InvoiceImportItem>() {
			@Override
			public int compare(InvoiceImportItem lhs, InvoiceImportItem rhs) {
				// Ties return 0, and Arrays.sort on objects is stable, so same-date invoices stay
				// in the invoice-number order of the TreeSet.
				int order = 0;
				if (Integer.valueOf(lhs.getDate()) <= Integer.valueOf(rhs.getDate()))
					if (Integer.valueOf(lhs.getDate()) < Integer.valueOf(rhs.getDate()))
						order = -1;
					else
						order = 0;
				else
					order = 1;
				return order;
			}
		});
		
		// The sorted array is copied into a new list that replaces the field, so lists handed out
		// earlier by getInvoiceImportItems keep the old contents.
		ArrayList<InvoiceImportItem> invoiceImportItemArrayList = new ArrayList<InvoiceImportItem>();
		for (int i = 0; i < invoiceImportItems.length; i++)
			invoiceImportItemArrayList.add(invoiceImportItems[i]);

        this.invoiceImportItems = invoiceImportItemArrayList;
	}
		
	/**
	 * Row view bundle; its fields are reached only through getView and its listeners.
	 */
	public class ViewHolder {
		private ImageButton category;
		private ImageView delete;
		private Button check;
		private Button doubleDelete;
		private TextView date;
		private TextView number;
		private TextView sum;
		private LinearLayout bottomRight;
		private LinearLayout bottom;
	}
	
	/**
	 * The position indexes the list as it was before this call. The invoice's records are deleted
	 * from storage and the list is reloaded, so the row disappears because storage changed, not by
	 * removal from the list. Edit mode stays on afterwards.
	 */
	public void remove(int position) {
		Utility.deleteSharedPreference(getItem(position).getInvoiceNumber());
		loadInvoiceImportItems();
		setIsEdit(true);
		setIsDeleteDouble(false);
		notifyDataSetChanged();
		// Only an InvoiceImportActivity host gets a refresh; other hosts only see the adapter
		// change.
		if (context instanceof InvoiceImportActivity)
			((InvoiceImportActivity) context).refresh();
	}
	
	/**
	 * Returns the current field, which loadInvoiceImportItems replaces rather than updates.
	 */
	public ArrayList<InvoiceImportItem> getInvoiceImportItems() {
		return invoiceImportItems;
	}
}
