/*
 * Supplies category titles to an AdapterView as rows inflated from item_categories_not_used, one
 * per entry in categoryTitles. getView inflates a row only when no recycled view is passed in. It
 * stores the row's view references in an ItemViewHolder set as the view's tag and reads that tag
 * back on reuse. Tapping a row shows a short toast, and the badge text is cleared on every bind.
 */
package com.selvevo.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvevo.mobile.R;

import java.util.List;

public class GridProviderAdapter extends BaseAdapter {

    private Context context;

    private List<String> categoryTitles;
    private List<String> categories;

    public GridProviderAdapter(Context context, List<String> categoryTitles, List<String> categories) {
        this.context = context;
        this.categoryTitles = categoryTitles;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        // A null title list yields zero rows, so getView is never asked for a position. getItem
        // still expects a non-null list.
        return categoryTitles != null ? categoryTitles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return categoryTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so item IDs cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ItemViewHolder itemViewHolder = new ItemViewHolder();

        // The click listener and tag are set only on first inflation. A recycled view keeps both,
        // which is why the else branch reads the holder back from the tag.
        if (view == null) {
            LayoutInflater li = LayoutInflater.from(context);
            view = li.inflate(R.layout.item_categories_not_used, viewGroup, false);

            itemViewHolder.llCategoryHolder = view.findViewById(R.id.ll_category_holder);
            itemViewHolder.tvCategoryTitle = view.findViewById(R.id.tv_category_title);
            itemViewHolder.tvBadgeCount = view.findViewById(R.id.tv_badge_count);

            itemViewHolder.llCategoryHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Show List", Toast.LENGTH_SHORT).show();
                }
            });
            view.setTag(itemViewHolder);
        }else {
            itemViewHolder = (ItemViewHolder) view.getTag();
        }

        // Bind on every call so recycled views show the current item
        itemViewHolder.tvCategoryTitle.setText(categoryTitles.get(position));
        itemViewHolder.tvBadgeCount.setText("");
        return view;
    }

    /**
     * A plain bundle of view references cached in the row's tag to skip findViewById on reuse.
     */
    private static class ItemViewHolder{
        LinearLayout llCategoryHolder;
        TextView tvCategoryTitle, tvBadgeCount;
    }
}
