/*
 * Binds a mixed list of section headers and video message rows to a RecyclerView, choosing each
 * row's layout from its entry's type code. The item count, view types and bound data are all read
 * from the list handed to the constructor, which the fragment below edits and then notifies about.
 * The DiffUtil callback only comes into play when a list is submitted. A tap on a video row
 * reports that row's Vocast and current adapter position through OnSelectVideoCastListener. Each
 * bind redraws the selection, the unread bullet and the title weight from the Vocast.
 */
package com.selvevo.mobile.fragments.videocast;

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

public class VideoCastAdapter extends ListAdapter<ListItem, RecyclerView.ViewHolder> {

    /**
     * getItemCount, getItemViewType and onBindViewHolder read this list directly rather than
     * ListAdapter's own current list, so edits to this list object show up after a notify call.
     */
    private List<ListItem> consolidatedList;
    private OnSelectVideoCastListener callback;

    public VideoCastAdapter(List<ListItem> consolidatedList, OnSelectVideoCastListener callback) {
        super(DIFF_CALLBACK);
        this.consolidatedList = consolidatedList;
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // 1 = video item, 0 = section header
        switch(viewType) {
            case 1:
                // Video rows use the item_wave_file layout, and ItemViewHolder captures that
                // layout's original background so a selection can be undone.
                View viewItem = inflater.inflate(R.layout.item_wave_file, parent, false);
                holder = new ItemViewHolder(viewItem);
                break;
            case 0:
                View viewHeader = inflater.inflate(R.layout.section_header, parent, false);
                holder = new HeaderViewHolder(viewHeader);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The holder's view type was fixed in onCreateViewHolder from getItemViewType, so the
        // casts below match the entry at this position.
        switch (holder.getItemViewType()) {
            case 1:
                Item item = (Item) consolidatedList.get(position);
                ItemViewHolder vocastVideoHolder = (ItemViewHolder) holder;
                // Both branches are needed because holders are recycled: without restoring
                // defaultBackground, a row reused after showing a selected item would keep the
                // accent colour.
                if (item.getVocast().isSelected()) {
                    vocastVideoHolder.viewMain.setBackgroundResource(R.color.accent);
                } else {
                    vocastVideoHolder.viewMain.setBackground(vocastVideoHolder.defaultBackground);
                }
                String message = item.getVocast().getMessage();
                String title = item.getVocast().getTitle();
                vocastVideoHolder.filename.setText(title);
                vocastVideoHolder.description.setText(message);
                vocastVideoHolder.tvDate.setText(item.getVocast().getDateCreated());
                // getAdapterPosition is read when the tap happens, not when the row is bound, so
                // the index stays right after rows above it are removed.
                vocastVideoHolder.viewMain.setOnClickListener(view -> {
                    callback.onSelectVideo(item.getVocast(), vocastVideoHolder.getAdapterPosition());
                });
                // An isRead of 0 means unread, which shows the bullet and bolds the title. Any
                // other value hides the bullet and restores normal weight. Both are set every time
                // because holders are recycled.
                if (item.getVocast().getIsRead() == 0) {
                    vocastVideoHolder.tvBullet.setVisibility(View.VISIBLE);
                    vocastVideoHolder.filename.setTypeface(null, Typeface.BOLD);
                } else {
                    vocastVideoHolder.tvBullet.setVisibility(View.GONE);
                    vocastVideoHolder.filename.setTypeface(null, Typeface.NORMAL);
                }
                break;

            case 0:
                HeaderItem header = (HeaderItem) consolidatedList.get(position);
                HeaderViewHolder itemController = (HeaderViewHolder) holder;
                itemController.tvHeaderTitle.setText(header.getHeader());
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry supplies its own type code, 1 for a video Item and 0 for a HeaderItem,
        // matching the cases in onCreateViewHolder and onBindViewHolder.
        return consolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return consolidatedList != null ? consolidatedList.size() : 0;
    }

    private static final DiffUtil.ItemCallback<ListItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ListItem>() {

        @Override
        public boolean areItemsTheSame(ListItem oldItem, ListItem newItem) {
            // Two entries are the same row when their Vocast message IDs are equal, so a row keeps
            // its identity when its text changes.
            return ((Item) oldItem).getVocast().getMessageID()
                    .equals(((Item) newItem).getVocast().getMessageID());
        }

        @Override
        public boolean areContentsTheSame(ListItem oldItem, ListItem newItem) {
            // Contents match when the title, message and creation date are all equal. Read state
            // and selection are not compared, so changes to them need an explicit notify, as the
            // fragment does with notifyItemChanged.
            return ((Item) oldItem).getVocast().getTitle().equals(((Item) newItem).getVocast().getTitle())
                    && ((Item) oldItem).getVocast().getMessage().equals(((Item) newItem).getVocast().getMessage())
                    && ((Item) oldItem).getVocast().getDateCreated().equals(((Item) newItem).getVocast().getDateCreated());
        }
    };

    /**
     * Implemented by the owner to react to a tapped video; position is the adapter position at the
     * moment of the tap.
     */
    public interface OnSelectVideoCastListener {
        void onSelectVideo(Vocast vocast, int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView filename;
        public LinearLayout viewMain;
        public TextView description;
        public TextView tvDate;
        public TextView tvBullet;
        private Drawable defaultBackground;

        public ItemViewHolder(View view) {
            super(view);
            filename = view.findViewById(R.id.tv_wave_title);
            viewMain = view.findViewById(R.id.view_main);
            // This must run after viewMain is found and before any bind changes its background,
            // otherwise the accent colour could be captured as the default.
            defaultBackground = viewMain.getBackground();
            description = view.findViewById(R.id.tv_wave_description);
            tvDate = view.findViewById(R.id.tv_date);
            tvBullet = view.findViewById(R.id.tv_bullet);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvHeaderTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            tvHeaderTitle = itemView.findViewById(R.id.section_text);
        }
    }
}
