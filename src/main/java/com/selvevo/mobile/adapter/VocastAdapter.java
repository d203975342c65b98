package com.selvevo.mobile.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.selvevo.mobile.model.HeaderItem;
import com.selvevo.mobile.model.Item;
import com.selvevo.mobile.model.ListItem;
import com.selvevo.mobile.model.Vocast;

import java.util.List;

/**
 * <h1>VocastAdapter</h1>
 * It uses {@link DiffUtil.ItemCallback} to compare two items and check if they are the same and their contents
 * before applying any updates to the RecyclerView.
 */
public class VocastAdapter extends ListAdapter<ListItem, RecyclerView.ViewHolder> {

    private OnSelectVocast callback;

    public interface OnSelectVocast {
        void onSelectVocast(Vocast vocast);
    }

    private List<ListItem> consolidatedList;

    /**
     * Both checks cast to Item and read its Vocast, so every entry that is compared must be an
     * Item.
     */
    private static final DiffUtil.ItemCallback<ListItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ListItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
            Item item1 = (Item) oldItem;
            Item item2 = (Item) newItem;
            // Two entries are the same row when their message IDs are equal.
            return item1.getVocast().getMessageID().equals(item2.getVocast().getMessageID());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
            Item item1 = (Item) oldItem;
            Item item2 = (Item) newItem;
            // Only title, message and creation date count as content. A change to the read flag or
            // the selection alone is not reported as a content change.
            return (item1.getVocast().getTitle().equals(item2.getVocast().getTitle()) &&
                    item1.getVocast().getMessage().equals(item2.getVocast().getMessage()) &&
                    item1.getVocast().getDateCreated().equals(item2.getVocast().getDateCreated()));
        }
    };

    /**
     * The view type, the binding and the row count are all read from consolidatedList, not from
     * the list held by ListAdapter.
     */
    public VocastAdapter(List<ListItem> consolidatedList, OnSelectVocast callback) {
        super(DIFF_CALLBACK);
        this.consolidatedList = consolidatedList;
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // 0: section header, 1: vocast item
        switch (viewType) {
            case 0: {
                v = inflater.inflate(R.layout.section_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            }
            case 1: {
                v = inflater.inflate(R.layout.item_wave_file, parent, false);
                holder = new ItemViewHolder(v);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's type comes from getItemViewType, so the cast below matches the entry at the
        // same position in consolidatedList.
        switch (holder.getItemViewType()) {
            case 0:
                HeaderItem header = (HeaderItem) consolidatedList.get(position);
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.tvHeaderTitle.setText(header.getHeader());
                break;
            case 1:
                Item generalItem = (Item) consolidatedList.get(position);
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                if (generalItem.getVocast().isSelected()) {
                    itemViewHolder.viewMain.setBackgroundResource(R.color.accent);
                } else {
                    itemViewHolder.viewMain.setBackground(itemViewHolder.defaultBackground);
                }

                String desc = generalItem.getVocast().getMessage();
                String title = generalItem.getVocast().getTitle();

                itemViewHolder.filename.setText(title);
                itemViewHolder.description.setText(desc);
                itemViewHolder.tvDate.setText(generalItem.getVocast().getDateCreated());
                itemViewHolder.viewMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onSelectVocast(generalItem.getVocast());
                    }
                });
                // Unread items show the bullet and a bold title.
                if (generalItem.getVocast().getIsRead() == 0) {
                    itemViewHolder.tvBullet.setVisibility(View.VISIBLE);
                    itemViewHolder.filename.setTypeface(null, Typeface.BOLD);
                } else {
                    itemViewHolder.tvBullet.setVisibility(View.GONE);
                    itemViewHolder.filename.setTypeface(null, Typeface.NORMAL);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the entry itself. It must be 0 for a HeaderItem and 1 for an Item.
        return consolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (consolidatedList != null) ? consolidatedList.size() : 0;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tvHeaderTitle;

        HeaderViewHolder(View view) {
            super(view);
            tvHeaderTitle = view.findViewById(R.id.section_text);
        }
    }

    /**
     * Uses the same item_wave_file layout as WaveFileAdapter. It also binds the date and the
     * unread bullet.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView filename;
        public TextView description;
        public TextView tvDate;
        public TextView tvBullet;
        public LinearLayout viewMain;
        private final Drawable defaultBackground;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            filename = itemView.findViewById(R.id.tv_wave_title);
            viewMain = itemView.findViewById(R.id.view_main);
            description = itemView.findViewById(R.id.tv_wave_description);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvBullet = itemView.findViewById(R.id.tv_bullet);
            defaultBackground = viewMain.getBackground();
        }
    }
}
