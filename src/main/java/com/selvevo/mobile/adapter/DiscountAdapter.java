/*
 * Shows discount entries as rows inflated from item_discount, each with a title, a description and
 * a background reflecting the entry's selected flag. Every ListItem is cast to ItemDiscount, both
 * in binding and in DIFF_CALLBACK, so the list must hold only ItemDiscount entries. Taps go to the
 * OnItemClickListener set through SetOnItemClickListener, together with the row view, position and
 * item. Row count and binding both read consolidatedList, the list given to the constructor.
 */
package com.selvevo.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ItemDiscount;
import com.selvevo.mobile.model.ListItem;

import java.util.List;

public class DiscountAdapter extends ListAdapter<ListItem , RecyclerView.ViewHolder> {
    private Context context;
    private OnItemClickListener onItemClickListener;
    private List<ListItem> consolidatedList;
    public DiscountAdapter(Context context, List<ListItem> consolidatedList) {
        super(DIFF_CALLBACK);
        this.consolidatedList = consolidatedList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DiscountViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discount , parent , false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DiscountViewHolder v = (DiscountViewHolder) holder;
        // The cast throws ClassCastException for any other ListItem subtype stored at this
        // position.
        ItemDiscount item = (ItemDiscount) consolidatedList.get(position);

        // getItemViewType is not overridden, so RecyclerView's default returns 0 for every row and
        // this case is the one that runs.
        switch (holder.getItemViewType()) {
            case 0:
                v.tvTitle.setText(item.getMessage().getTitle());
                v.tvDescription.setText(item.getMessage().getDescription());

                // Unselected entries get grey_light and selected ones white. The color is set on
                // every bind, so recycled rows never keep an earlier color.
                if(!item.getMessage().getSelected()){
                    v.viewMain.setBackgroundColor(context.getResources().getColor(R.color.grey_light));
                }else{
                    v.viewMain.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                // The listener is called without a null check, so SetOnItemClickListener must run
                // before the first tap. The v and position values are captured from this bind.
                v.viewMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(v.itemView, position,
                                item);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return consolidatedList.size();
    }

    private class DiscountViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle, tvDescription;
        private LinearLayout viewMain;

        public DiscountViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_item_discount_title);
            tvDescription = itemView.findViewById(R.id.tv_item_discount_description);
            viewMain = itemView.findViewById(R.id.ll_view_main);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeaderTitle;

        HeaderViewHolder(View view) {
            super(view);

            tvHeaderTitle = view.findViewById(R.id.section_text);
        }
    }

    public void SetOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Items match by the wrapped message's ID. Contents match when title, body and creation date
     * are equal, so none of these may be null on compared items. A change only to the selected
     * flag or the description is not seen as a content change.
     */
    private static final DiffUtil.ItemCallback<ListItem> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<ListItem>() {
                @Override
                public boolean areItemsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
                    ItemDiscount oi = (ItemDiscount) oldItem;
                    ItemDiscount ni = (ItemDiscount) newItem;
                    return oi.getMessage().getMessageID().equals(ni.getMessage().getMessageID());
                }
                @Override
                public boolean areContentsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
                    ItemDiscount oi = (ItemDiscount) oldItem;
                    ItemDiscount ni = (ItemDiscount) newItem;
                    return oi.getMessage().getTitle().equals(ni.getMessage().getTitle()) &&
                            oi.getMessage().getMessage().equals(ni.getMessage().getMessage()) &&
                            oi.getMessage().getDateCreated().equals(ni.getMessage().getDateCreated());
                }
            };

    /**
     * Receives the tapped row view, its bound position and the ItemDiscount shown there.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ItemDiscount item);
    }
}
