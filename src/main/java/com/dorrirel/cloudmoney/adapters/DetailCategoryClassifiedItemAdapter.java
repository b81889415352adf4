/*
 * Lists categories chosen by the user, each row with an icon, name and delete button, and keeps
 * them in step with a second "top" adapter of categories still available. The caller wires the
 * pieces with setSyncAdapter and the two setRightFunction setters. Deleting a row returns the
 * category to the top list, refreshes both adapters, hides right-side function views by position
 * and, once the list is empty, broadcasts a list-update action so other components can react. Rows
 * with an empty name are drawn as blank placeholders.
 */
package com.dorrirel.cloudmoney.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrirel.cloudmoney.R;
import com.dorrirel.cloudmoney.models.DetailCategoryItem;

import java.util.ArrayList;
import com.dorrirel.cloudmoney.utils.Utility;

public class DetailCategoryClassifiedItemAdapter extends BaseAdapter {
    Context context;

    /**
     * Selected categories, shared with the caller; the delete handler removes from it in place.
     */
    private ArrayList<DetailCategoryItem> items;
    /**
     * Backing list of the top adapter; deleted categories are appended here, so it must be the
     * list topAdapter reads for the refresh to show them.
     */
    private ArrayList<DetailCategoryItem> topAdapterItems;
    private BaseAdapter topAdapter;
    /**
     * Both setters must supply their views before a row at position 0 or 1 is deleted, since the
     * delete handler calls setVisibility on them directly.
     */
    private ImageView rightTopFunctionView;
    private ImageView rightBottomFunctionView;

    public DetailCategoryClassifiedItemAdapter(Context context, ArrayList<DetailCategoryItem> items){
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position){
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent){
        final ViewHolder mViewHolder;

        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =
                    inflater.inflate(R.layout.module_detail_category_classified_list_item_adapter, null);

            mViewHolder = new ViewHolder();
            mViewHolder.delete = (Button) convertView.findViewById(R.id.button_detail_category_classified_delete);
            mViewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView_detail_category_classified_icon);
            mViewHolder.name = (TextView) convertView.findViewById(R.id.textView_detail_category_classified_name);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // The listener is reattached on every getView, so a recycled button acts on the position
        // it currently shows.
        mViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (topAdapter != null) {
                    // Combined categories are split back into their parts for the top list
                    if (items.get(position).getName().contains(" / ")) {
                        // For example "A / B" becomes two new items "A" and "B", each unselected
                        // with select position 0; the combined item itself is not added to the top
                        // list.
                        String classArr[] = items.get(position).getName().split(" / ");

                        for (int i = 0; i < classArr.length; i++) {
                            DetailCategoryItem temp = new DetailCategoryItem();
                            temp.setName(classArr[i]);
                            temp.setSelect(false);
                            temp.setSelectItemPosition(0);
                            topAdapterItems.add(temp);
                        }
                    } else {
                        // A single category object is moved as is, after clearing its selection so
                        // it shows unselected in the top list.
                        DetailCategoryItem temp = items.get(position);
                        temp.setSelect(false);
                        temp.setSelectItemPosition(0);
                        topAdapterItems.add(temp);
                    }
                    topAdapter.notifyDataSetChanged();
                }
                items.remove(position);
                notifyDataSetChanged();
                // Deleting the first row hides both right-side function views and deleting the
                // second hides only the bottom one; deletions further down leave them unchanged.
                if (position == 0) {
                    rightTopFunctionView.setVisibility(View.INVISIBLE);
                    rightBottomFunctionView.setVisibility(View.INVISIBLE);
                } else if (position == 1) {
                    rightBottomFunctionView.setVisibility(View.INVISIBLE);
                }

                // Only the deletion that empties the list sends the broadcast.
                if (items.size() ==0) {
                    sendActionUpdateListView();
                }
            }
        });

        mViewHolder.name.setText(items.get(position).getName());
        iconInit(mViewHolder.icon, position);

        // An empty name marks a placeholder row, so it gets no delete button or icon, only the
        // name text.
        if (items.get(position).getName().equals("")) {
            mViewHolder.delete.setVisibility(View.GONE);
            mViewHolder.icon.setVisibility(View.GONE);
        } else {
            mViewHolder.delete.setVisibility(View.VISIBLE);
            mViewHolder.icon.setVisibility(View.VISIBLE);
        }

        // Both branches set text color and background, so a recycled row never keeps the previous
        // row's highlight.
        if (items.get(position).getSelect() == true) {
            mViewHolder.name.setTextColor(context.getResources().getColor(R.color.index_show_small_text_color));
            convertView.setBackgroundResource(R.color.detail_category_classified_item_select_color);
        }else {
            mViewHolder.name.setTextColor(Color.WHITE);
            convertView.setBackgroundResource(R.color.detail_category_classified_background_color);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private Button delete;
        private ImageView icon;
    }

    /**
     * Maps the item's icon code to a category drawable; an unknown code only logs and leaves the
     * view's current background as it is.
     */
    private void iconInit(ImageView view, int position) {
        switch(items.get(position).getIcon()) {

            case "Expend104":
                view.setBackgroundResource(R.drawable.shared_icon_noword_category_recreation);
                break;
            case "Expend102":
                view.setBackgroundResource(R.drawable.shared_icon_noword_category_traffic);
                break;
            case "Expend103":
                view.setBackgroundResource(R.drawable.shared_icon_noword_category_apparel);
                break;
            case "Expend105":
                view.setBackgroundResource(R.drawable.shared_icon_noword_category_life);
                break;
            case "Expend101":
                view.setBackgroundResource(R.drawable.shared_icon_noword_category_diet);
                break;
            case "Expend107":
                view.setBackgroundResource(R.drawable.shared_icon_noword_category_health);
                break;
            case "Expend106":
                view.setBackgroundResource(R.drawable.shared_icon_noword_category_maintenance);
                break;
            case "Expend108":
                view.setBackgroundResource(R.drawable.shared_icon_noword_category_books);
                break;
            case "Expend109":
                view.setBackgroundResource(R.drawable.shared_icon_noword_category_fee);
                break;
            default:
                Log.d("cloudmoney debug", "check touch not in keyboard category");
                break;
        }
    }

    /**
     * The adapter to refresh and the list it displays are given together, since the delete handler
     * adds to one and notifies the other.
     */
    public void setSyncAdapter(BaseAdapter topAdapter, ArrayList<DetailCategoryItem> topAdapterItems) {
        this.topAdapter = topAdapter;
        this.topAdapterItems = topAdapterItems;
    }

    public void setRightFunctionTopView(ImageView rightFunctionTopView) {
        this.rightTopFunctionView = rightFunctionTopView;
    }

    public void setRightFunctionBottomView(ImageView rightFunctionBottomView) {
        this.rightBottomFunctionView = rightFunctionBottomView;
    }

    /**
     * Sent only when a context is present; the action string is given both to the constructor and
     * again through setAction.
     */
    private void sendActionUpdateListView() {
        if (context != null) {
            Intent intent = new Intent(Utility.BROADCAST_ACTION_CATEGORY_LISTVIEW_UPDATE);
            intent.setAction(Utility.BROADCAST_ACTION_CATEGORY_LISTVIEW_UPDATE);
            context.sendBroadcast(intent);
        }
    }
}
