/*
 * Shows award messages in a RecyclerView, one card each with a title and description, grey when
 * the message is unselected and white when selected. Rows are bound from the list given to the
 * constructor. A tap on a card is passed, with its position and item, to the listener registered
 * through SetOnItemClickListener. DIFF_CALLBACK lets the ListAdapter base compare items by message
 * ID, and compare contents by title, text and creation date.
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
import com.selvevo.mobile.model.ItemAward;
import com.selvevo.mobile.model.ListItem;

import java.util.List;

public class AwardAdapter extends ListAdapter<ListItem, RecyclerView.ViewHolder> {

    private AwardAdapter.OnItemClickListener OnItemClickListener;
    private List<ListItem> consolidatedList;
    private Context context;

    /**
     * Casts both items to ItemAward, so every ListItem handed to the base class must be one.
     */
    private static final DiffUtil.ItemCallback<ListItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ListItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull ListItem oldItem,
                @NonNull ListItem newItem) {
            ItemAward oldAward = (ItemAward) oldItem;
            ItemAward newAward = (ItemAward) newItem;

            // Two items are the same row when their message IDs are equal, even if the text has
            // changed.
            return oldAward.getMessage().getMessageID().equals(newAward.getMessage().getMessageID());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ListItem oldItem,
                @NonNull ListItem newItem) {
            ItemAward oldAward = (ItemAward) oldItem;
            ItemAward newAward = (ItemAward) newItem;

            // Contents match only when the title, message text and creation date all match; a
            // change in any of the three marks the row for rebinding.
            return oldAward.getMessage().getTitle().equals(newAward.getMessage().getTitle()) &&
                    oldAward.getMessage().getMessage().equals(newAward.getMessage().getMessage()) &&
                    oldAward.getMessage().getDateCreated().equals(newAward.getMessage().getDateCreated());
        }
    };

    public AwardAdapter(Context context, List<ListItem> consolidatedList) {
        super(DIFF_CALLBACK);
        this.consolidatedList = consolidatedList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AwardViewHolder(LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.item_award, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads from consolidatedList rather than the base class's list, so rows and the count
        // follow the list passed to the constructor, including later changes its owner makes to
        // it.
        final ItemAward item = (ItemAward) consolidatedList.get(position);
        final AwardViewHolder vh  = (AwardViewHolder)holder;
        vh.tvAwardTitle.setText(item.getMessage().getTitle());
        vh.tvAwardDesc.setText(item.getMessage().getDescription());

        // The view type is not overridden here, so RecyclerView's default of 0 makes this case run
        // for every row.
        switch (holder.getItemViewType()) {
            case 0:
                vh.tvAwardTitle.setText(item.getMessage().getTitle());
                vh.tvAwardDesc.setText(item.getMessage().getDescription());

                System.out.println("SELECTED: "+item.getMessage().getMessageID()+"--"+item.getMessage().getSelected());

                // Unselected messages get the light grey background and selected ones white; both
                // are set on every bind so a recycled row doesn't keep the previous row's colour.
                if(!item.getMessage().getSelected()){

                    vh.llViewMain.setBackgroundColor( context.getResources().getColor(R.color.grey_light) );
                } else {

                    vh.llViewMain.setBackgroundColor( context.getResources().getColor(R.color.white) );
                }

                vh.llViewMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the position captured at bind time; the listener must be
                        // registered before the first tap.
                        OnItemClickListener.onItemClick(vh.itemView, position, item);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return consolidatedList.size();
    }

    private class AwardViewHolder extends RecyclerView.ViewHolder{
        private TextView tvAwardTitle, tvAwardDesc;
        private LinearLayout llViewMain;

        public AwardViewHolder(@NonNull View itemView) {
            super(itemView);

            tvAwardTitle = (TextView)itemView.findViewById(R.id.tv_item_award_title);
            tvAwardDesc = (TextView)itemView.findViewById(R.id.tv_item_award_description);
            llViewMain = (LinearLayout) itemView.findViewById(R.id.ll_view_main);
        }
    }

    /***
     * Contract between activity and adapter on item click.
     *
     */
    public void SetOnItemClickListener(final AwardAdapter.OnItemClickListener OnItemClickListener) {
        this.OnItemClickListener = OnItemClickListener;
    }

    public interface OnItemClickListener {

        public void onItemClick(View view, int position, ItemAward item);
    }
}
