/*
 * Binds a mixed list of section headers and messages into two kinds of rows, reading the type, the
 * entry and the count straight from consolidatedList at each call. getItemViewType decides the
 * holder class, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts both
 * the holder and the list entry by that same type, so the list must not change between those calls
 * without the adapter being notified. Each message row hands its Message to the OnSelectMessage
 * callback when tapped. The selection and read state are redrawn on every bind, so a recycled row
 * carries nothing over.
 */
package com.selvevo.mobile.adapter;

import android.content.Context;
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
import com.selvevo.mobile.model.Message;

import java.util.List;

/**
 * <h1>MessageAdapter</h1>
 * Text messages grouped under section headers: view type 0 is a {@link HeaderItem}, 1 an
 * {@link Item} holding a {@link Message}. Like VocastAdapter, the view type, the binding and the
 * row count are read from the list given to the constructor, so MessageFragment's own list is
 * what is shown.
 */
public class MessageAdapter extends ListAdapter<ListItem, RecyclerView.ViewHolder> {

    /**
     * Source of the LayoutInflater in onCreateViewHolder, used in place of the parent's context.
     */
    private Context context;
    /**
     * Held by reference, not copied: the owner changes this list and then notifies the adapter,
     * and every position passed to the binding and view-type methods indexes into it.
     */
    private List<ListItem> consolidatedList;
    private OnSelectMessage callback;

    /**
     * Receives the Message behind a tapped row; what selecting it does is up to the implementer.
     */
    public interface OnSelectMessage {
        void onSelectMessage(Message message);
    }

    /**
     * Headers match by their text, messages by message ID. Contents are title, body and date, so a
     * change only to the read flag or the selection is not a content change.
     */
    private static final DiffUtil.ItemCallback<ListItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<ListItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
            // Entries of different types are never the same item. This also lets
            // areContentsTheSame, which DiffUtil calls only after this returns true, cast both
            // sides to the same class.
            if (oldItem.getType() != newItem.getType()) {
                return false;
            }
            if (oldItem.getType() == ListItem.TYPE_HEADER) {
                return equalsOrBothNull(((HeaderItem) oldItem).getHeader(), ((HeaderItem) newItem).getHeader());
            }
            return equalsOrBothNull(((Item) oldItem).getMessage().getMessageID(),
                    ((Item) newItem).getMessage().getMessageID());
        }

        @Override
        public boolean areContentsTheSame(@NonNull ListItem oldItem, @NonNull ListItem newItem) {
            if (oldItem.getType() == ListItem.TYPE_HEADER) {
                return equalsOrBothNull(((HeaderItem) oldItem).getHeader(), ((HeaderItem) newItem).getHeader());
            }
            Message m1 = ((Item) oldItem).getMessage();
            Message m2 = ((Item) newItem).getMessage();
            return equalsOrBothNull(m1.getTitle(), m2.getTitle()) &&
                    equalsOrBothNull(m1.getMessage(), m2.getMessage()) &&
                    equalsOrBothNull(m1.getDateCreated(), m2.getDateCreated());
        }
    };

    /**
     * Null-safe string equality: (null, null) gives true, ("a", null) and (null, "a") give false,
     * and otherwise String.equals decides.
     */
    private static boolean equalsOrBothNull(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public MessageAdapter(Context context, List<ListItem> consolidatedList, OnSelectMessage callback) {
        super(DIFF_CALLBACK);
        this.context = context;
        this.consolidatedList = consolidatedList;
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // 0: section header, 1: message item
        if (viewType == ListItem.TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.section_header, parent, false));
        }
        // Any view type other than the header, not only TYPE_ITEM, gets the message layout.
        return new ItemViewHolder(inflater.inflate(R.layout.item_wave_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's view type came from getItemViewType for this position, so the casts below
        // match the entry as long as the list has not changed since; a type other than the two
        // cases leaves the row unbound.
        switch (holder.getItemViewType()) {
            case ListItem.TYPE_HEADER:
                HeaderItem header = (HeaderItem) consolidatedList.get(position);
                ((HeaderViewHolder) holder).tvHeaderTitle.setText(header.getHeader());
                break;
            case ListItem.TYPE_ITEM:
                Message message = ((Item) consolidatedList.get(position)).getMessage();
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                // A recycled holder gets its own background back when this message is not the
                // selected one.
                if (message.isSelected()) {
                    itemViewHolder.viewMain.setBackgroundResource(R.color.accent);
                } else {
                    // defaultBackground was captured when the holder was built, before any bind,
                    // so this restores the layout's own background rather than the accent left by
                    // an earlier selected message.
                    itemViewHolder.viewMain.setBackground(itemViewHolder.defaultBackground);
                }

                itemViewHolder.title.setText(message.getTitle());

                // As in ContentMessageAdapter: the push text when there is one, else the body with
                // its "<...>" tags removed.
                if (message.getPushMessage() != null && !message.getPushMessage().isEmpty()) {
                    itemViewHolder.description.setText(message.getPushMessage());
                } else if (message.getMessage() != null) {
                    // The pattern is lazy, so each tag is removed on its own: "<b>Hi</b> there"
                    // becomes "Hi there" instead of losing everything between the first '<' and
                    // the last '>'.
                    itemViewHolder.description.setText(message.getMessage().replaceAll("<.*?>", ""));
                } else {
                    // Cleared explicitly so a recycled row does not keep the previous message's
                    // text.
                    itemViewHolder.description.setText("");
                }
                itemViewHolder.tvDate.setText(message.getDateCreated());

                // Unread messages show the bullet and a bold title.
                if (message.getIsRead() == 0) {
                    // Only an isRead of exactly 0 counts as unread; any other value is drawn as
                    // read.
                    itemViewHolder.tvBullet.setVisibility(View.VISIBLE);
                    itemViewHolder.title.setTypeface(null, Typeface.BOLD);
                } else {
                    itemViewHolder.tvBullet.setVisibility(View.GONE);
                    itemViewHolder.title.setTypeface(null, Typeface.NORMAL);
                }

                // The listener is replaced on every bind and captures this bind's message, so a
                // recycled row reports the message it now shows.
                itemViewHolder.viewMain.setOnClickListener(v -> callback.onSelectMessage(message));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry's getType is expected to be TYPE_HEADER or TYPE_ITEM, the two values that
        // onCreateViewHolder and onBindViewHolder handle.
        return consolidatedList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no binding call ever reads it.
        return (consolidatedList != null) ? consolidatedList.size() : 0;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tvHeaderTitle;

        HeaderViewHolder(View view) {
            super(view);
            tvHeaderTitle = view.findViewById(R.id.section_text);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView description;
        TextView tvDate;
        TextView tvBullet;
        LinearLayout viewMain;
        /**
         * Kept so onBindViewHolder can undo the selected-row accent when the holder is reused.
         */
        Drawable defaultBackground;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_wave_title);
            viewMain = itemView.findViewById(R.id.view_main);
            description = itemView.findViewById(R.id.tv_wave_description);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvBullet = itemView.findViewById(R.id.tv_bullet);
            defaultBackground = viewMain.getBackground();
        }
    }
}
